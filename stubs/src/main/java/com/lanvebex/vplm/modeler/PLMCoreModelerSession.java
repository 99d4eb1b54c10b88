/* Stand-in for the PLM platform, not its code (see README.md): a session on the database that Context registered for its user. */
package com.lanvebex.vplm.modeler;

import com.lanvebex.vplm.interfaces.access.IPLMxCoreAccess;
import com.lanvebex.vplm.interfaces.access.implementation.PLMxCoreAccess;
import com.lanvebex.vplm.modeler.exception.PLMxModelerException;

import matrix.db.Context;

public class PLMCoreModelerSession
{
	private final String user;
	private Context context;

	private PLMCoreModelerSession(String user)
	{
		this.user = user;
	}

	public static PLMCoreModelerSession getPLMCoreModelerSession(String user)
	{
		return new PLMCoreModelerSession(user);
	}

	public void openSession() throws PLMxModelerException
	{
		context = Context.getDatabase(user);
		if (context == null)
			throw new PLMxModelerException("No database for user " + user);
	}

	public void closeSession(boolean commit) throws PLMxModelerException
	{
		if (context == null)
			throw new PLMxModelerException("Session is not open");
		context = null;
	}

	/** The database of an open session, else null. */
	public Context getContext()
	{
		return context;
	}

	public IPLMxCoreAccess getVPLMAccess()
	{
		return new PLMxCoreAccess(context);
	}

	/** Makes the modeler of that class name, given this session. */
	public Object getModeler(String className) throws Exception
	{
		return Class.forName(className).getConstructor(PLMCoreModelerSession.class).newInstance(this);
	}
}
