/* Stand-in for the PLM platform, not its code (see README.md): event content holding a PLMID. */
package matrix.db;

public class RelationshipWithSelect
{
	public final String plmid;

	public RelationshipWithSelect(String plmid)
	{
		this.plmid = plmid;
	}
}
