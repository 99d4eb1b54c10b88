/* Stand-in for the PLM platform, not its code (see README.md). */
package com.matrixone.event;

public interface OperationListener extends EventListener
{
	void onStart(OperationEvent event) throws ListenerException;

	void onEnd(OperationEvent event) throws ListenerException;

	void onError(OperationEvent event) throws ListenerException;
}
