/*
 * Holds one unit's family, version and rank strings, and orders units by family, then version,
 * then rank as an integer.
 */
package com.lanvebex.ExportPPRServices;

public class VPLMJExportUnitInfos implements Comparable
{
	public String unitFamilly;
	public String unitVersion;
	public String unitRank;

	public VPLMJExportUnitInfos(String UnitFamilly, String UnitVersion, String UnitRank)
	{
		unitFamilly = UnitFamilly;
		unitVersion = UnitVersion;
		unitRank = UnitRank;
	}

	public int compareTo(Object o) {
		int retour = 0;
		VPLMJExportUnitInfos u = (VPLMJExportUnitInfos)o;
		retour = unitFamilly.compareTo(u.unitFamilly);
		if (retour != 0)
			return (retour);

		retour = unitVersion.compareTo(u.unitVersion);
		if (retour != 0)
			return (retour);	

		// rank is compared numerically
		int rank = Integer.parseInt(unitRank);
		// Both ranks must parse as int or NumberFormatException is thrown; ranks "9" and "10"
		// order 9 first, where string order would put "10" first.
		int uRank = Integer.parseInt(u.unitRank);

		if (rank < uRank )
			retour = -1;
		else if (rank > uRank)
			retour = 1;

		return retour;
	}

}
