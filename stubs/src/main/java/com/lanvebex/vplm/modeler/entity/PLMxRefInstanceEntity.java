/* Stand-in for the PLM platform, not its code (see README.md): a reference, instance or connection as opened. */
package com.lanvebex.vplm.modeler.entity;

public class PLMxRefInstanceEntity extends PLMxEntityDef
{
	public PLMxRefInstanceEntity(String plmid, String plmType, String majorId, String parent, String target, String role)
	{
		super(plmid, plmType, majorId, parent, target, role);
	}
}
