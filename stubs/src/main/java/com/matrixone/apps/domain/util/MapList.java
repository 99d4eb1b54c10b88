/* Stand-in for the PLM platform, not its code (see README.md): a list of maps. */
package com.matrixone.apps.domain.util;

import java.util.ArrayList;
import java.util.Map;

@SuppressWarnings("rawtypes")
public class MapList extends ArrayList<Map>
{
}
