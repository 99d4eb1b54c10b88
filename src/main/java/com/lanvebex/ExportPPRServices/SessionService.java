/*
 * Opens and closes a PLMCoreModelerSession for a user name, printing any failure's stack trace
 * instead of throwing it.
 */
package com.lanvebex.ExportPPRServices;

import com.lanvebex.vplm.modeler.PLMCoreModelerSession;
import com.lanvebex.vplm.modeler.exception.PLMxModelerException;

public class SessionService 
{

	public static PLMCoreModelerSession openSession(String username) 
	{
		PLMCoreModelerSession mSess = PLMCoreModelerSession.getPLMCoreModelerSession(username);
		
		try 
		{
			mSess.openSession();
			return mSess;
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}

		// Reached only when openSession threw, so callers must check for null.
		return null;
	}

	public static void closeSession(PLMCoreModelerSession session) 
	{
		try 
		{
			session.closeSession(false);
		} 
		catch (PLMxModelerException e) 
		{
			e.printStackTrace();
		}
	}
}
