/* Stand-in for the PLM platform, not its code (see README.md): a PLM entity. */
package com.lanvebex.vplm.modeler.entity;

import java.util.Hashtable;

public class PLMxEntityDef
{
	private final String plmid;
	private final String plmType;
	private final Hashtable<String, Object> attributes = new Hashtable<String, Object>();
	/** The id shared by every version of a reference. */
	public final String majorId;
	/** The owning reference of an instance or connection, else null. */
	public final String parent;
	/** The reference an instance instantiates, or the entity a connection points at. */
	public final String target;
	/** The role of a connection, else null. */
	public final String role;

	public PLMxEntityDef(String plmid, String plmType, String majorId, String parent, String target, String role)
	{
		this.plmid = plmid;
		this.plmType = plmType;
		this.majorId = majorId;
		this.parent = parent;
		this.target = target;
		this.role = role;
	}

	public String getPLMIdentifier()
	{
		return plmid;
	}

	public String getPLMType()
	{
		return plmType;
	}

	public Hashtable<String, Object> getAttributes()
	{
		return attributes;
	}
}
