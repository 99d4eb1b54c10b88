/* Stand-in for the PLM platform, not its code (see README.md). */
package com.lanvebex.vplm.fctProcessAdvNav.implementation;

import com.lanvebex.vplm.fctProcessAdvNav.interfaces.IVPLMFctProcessAdvNav;
import com.lanvebex.vplm.modeler.PLMCoreModelerSession;
import com.lanvebex.vplm.modeler.entity.PLMxRefInstanceEntity;

import java.util.HashMap;
import java.util.List;

public class VPLMFctProcessAdvNav implements IVPLMFctProcessAdvNav
{
	private final PLMCoreModelerSession session;

	public VPLMFctProcessAdvNav(PLMCoreModelerSession session)
	{
		this.session = session;
	}

	/** The stored entities by PLMID; unknown ones are absent. */
	public HashMap<String, PLMxRefInstanceEntity> openEntitiesWithAllExtensions(List<String> plmids)
	{
		HashMap<String, PLMxRefInstanceEntity> entities = new HashMap<String, PLMxRefInstanceEntity>();
		for (String plmid : plmids)
			if (session.getContext().entities.containsKey(plmid))
				entities.put(plmid, session.getContext().entities.get(plmid));
		return entities;
	}
}
