/* Stand-in for the PLM platform, not its code (see README.md): event content holding a PLMID. */
package matrix.db;

public class ErrorObject
{
	public final String plmid;

	public ErrorObject(String plmid)
	{
		this.plmid = plmid;
	}
}
