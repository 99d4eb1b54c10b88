/* Stand-in for the PLM platform, not its code (see README.md). */
package matrix.util;

import java.util.ArrayList;

public class StringList extends ArrayList<String>
{
	public StringList()
	{
	}

	public StringList(int capacity)
	{
		super(capacity);
	}

	public StringList(String value)
	{
		add(value);
	}

	public void addElement(String value)
	{
		add(value);
	}
}
