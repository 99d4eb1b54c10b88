/*
 * Groups export unit infos into one list per PLM id key, dropping units already listed under that
 * key, and holds a set of reference PLM ids.
 */
package com.lanvebex.ExportPPRServices;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class VPLMJExportConfigInfos
{
	 public HashMap<String,List<VPLMJExportUnitInfos>> InstListMap;
	 public HashSet<String> refPLMIDList;

	 public VPLMJExportConfigInfos()
	 {
		 InstListMap = new HashMap<String,List<VPLMJExportUnitInfos>>();
		 refPLMIDList  = new HashSet<String>();
	 }

	 public void addUnitConfigInfos(String plmid, VPLMJExportUnitInfos unitInfos)
	 {
		 List<VPLMJExportUnitInfos> list = InstListMap.get(plmid);
		 if (list == null)
		 {
			 list = new ArrayList<VPLMJExportUnitInfos>();
			 InstListMap.put(plmid, list);
		 }

		 // skip units already registered with the same family, version and rank
		 boolean found = false;
		 // Stored units' family, version and rank must be non-null, since equals is called on
		 // them; the loop stops at the first match.
		 int count = list.size();
		 for(int i=0; !found && i<count ; i++)
		 {
			 VPLMJExportUnitInfos current = list.get(i);
			 if ( current.unitFamilly.equals(unitInfos.unitFamilly) &&
					 current.unitVersion.equals(unitInfos.unitVersion) && 
					 current.unitRank.equals(unitInfos.unitRank))
				 found = true;
		 }
		 if (!found)
			 list.add(unitInfos);
	 }
	
	 public void addUnitConfigInfosList(String plmid, List<VPLMJExportUnitInfos> infoslist)
	 {
		// Replaces any existing list for this id without the duplicate check, and keeps the
		// caller's list itself, so later addUnitConfigInfos calls append to it.
		InstListMap.put(plmid, infoslist);
	 }
}
