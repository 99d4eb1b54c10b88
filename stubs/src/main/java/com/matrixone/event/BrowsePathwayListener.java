/* Stand-in for the PLM platform, not its code (see README.md). */
package com.matrixone.event;

public interface BrowsePathwayListener extends EventListener
{
	void onPathway(PathwayEvent event) throws ListenerException;
}
