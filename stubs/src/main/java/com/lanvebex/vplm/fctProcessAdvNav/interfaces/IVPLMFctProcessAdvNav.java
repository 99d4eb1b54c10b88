/* Stand-in for the PLM platform, not its code (see README.md). */
package com.lanvebex.vplm.fctProcessAdvNav.interfaces;

import com.lanvebex.vplm.modeler.entity.PLMxRefInstanceEntity;

import java.util.HashMap;
import java.util.List;

public interface IVPLMFctProcessAdvNav
{
	HashMap<String, PLMxRefInstanceEntity> openEntitiesWithAllExtensions(List<String> plmids) throws Exception;
}
