/* Stand-in for the PLM platform, not its code (see README.md). */
package matrix.db;

import java.util.ArrayList;

public class BusinessObjectWithSelectList extends ArrayList<BusinessObjectWithSelect>
{
}
