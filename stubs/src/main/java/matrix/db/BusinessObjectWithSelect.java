/* Stand-in for the PLM platform, not its code (see README.md): a business object's selected values, or event content holding a PLMID. */
package matrix.db;

import java.util.Map;

public class BusinessObjectWithSelect
{
	public final String plmid;
	/** Each select's value: a String, or a StringList for a select over relationships. */
	public final Map<String, Object> selectData;

	public BusinessObjectWithSelect(String plmid, Map<String, Object> selectData)
	{
		this.plmid = plmid;
		this.selectData = selectData;
	}
}
