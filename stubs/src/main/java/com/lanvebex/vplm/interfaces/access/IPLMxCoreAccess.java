/* Stand-in for the PLM platform, not its code (see README.md): sends PLMQL statements. */
package com.lanvebex.vplm.interfaces.access;

import com.matrixone.event.EventListener;

public interface IPLMxCoreAccess
{
	String sendPLMQLMessage(String statement, String contextStatement) throws Exception;

	void sendPLMQLMessage(String statement, String contextStatement, EventListener[] listeners) throws Exception;

	String[] convertObjectinPLMID(Object[] contents) throws Exception;
}
