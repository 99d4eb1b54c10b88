/* Stand-in for the PLM platform, not its code (see README.md). */
package com.matrixone.event;

public interface BrowseRelationshipListener extends EventListener
{
	void onRelationship(RelationshipEvent event) throws ListenerException;
}
