/*
 * Tests the export services against the Fixture: finding filters by name, the full getConfigInfos
 * expansion with its units, filters, detail level and exclusion flags, identifier sets, XML
 * escaping, PLMID parsing and version lookup. configInfos always expands the logical and physical
 * roots with the PRODUCTCFG prefix. ranks reduces the result to each registered key with its unit
 * ranks joined, so "12" means Unit1 and Unit2. map builds the expected TreeMap from alternating
 * key and value arguments, so both sides compare equal whatever order the keys were added in.
 */
package com.lanvebex.ExportPPRServices;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvebex.vplm.config.nav.interfaces.entity.IConfigurationEntity;
import com.lanvebex.vplm.modeler.entity.PLMxEntityDef;
import com.lanvebex.vplm.modeler.interfaces.IPLMCoreExpand;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.Test;

class VPLMJExportServicesTest
{
	private final Fixture f = new Fixture();
	/**
	 * getConfigInfos fills this list with the resolved units, and because it is a field, a test
	 * can check it after the call.
	 */
	private final List<VPLMJExportUnitInfos> units = new ArrayList<VPLMJExportUnitInfos>();

	private PLMxEntityDef entity(String plmid)
	{
		return f.context.entities.get(plmid);
	}

	/** Runs getConfigInfos on the fixture's logical and physical roots. */
	private VPLMJExportConfigInfos configInfos(List<String> unitNames, List<String> filters, String detail, boolean removeMaterial,
			boolean removeFasten, boolean aeDetailDataset, boolean standardAttributes) throws Exception
	{
		IPLMCoreExpand expand = (IPLMCoreExpand) f.session.getModeler("com.lanvebex.vplm.modeler.implementation.PLMCoreExpand");
		// The third argument is null and the flag after standardAttributes is always true in these
		// tests.
		return VPLMJExportServices.getConfigInfos(f.session, f.context, null, new PLMxEntityDef[] { entity(f.logical), entity(f.root) }, expand,
				new String[] { "PRODUCTCFG" }, unitNames, units, filters, detail, standardAttributes, true,
				removeMaterial, removeFasten, aeDetailDataset);
	}

	/** Each registered PLMID with the ranks of its units. */
	private Map<String, String> ranks(VPLMJExportConfigInfos infos)
	{
		Map<String, String> ranks = new TreeMap<String, String>();
		for (Map.Entry<String, List<VPLMJExportUnitInfos>> entry : infos.InstListMap.entrySet())
		{
			String text = "";
			for (VPLMJExportUnitInfos unit : entry.getValue())
				text += unit.unitRank;
			ranks.put(entry.getKey(), text);
		}
		return ranks;
	}

	private Map<String, String> map(String... pairs)
	{
		Map<String, String> map = new TreeMap<String, String>();
		for (int i = 0; i < pairs.length; i += 2)
			map.put(pairs[i], pairs[i + 1]);
		return map;
	}

	@Test
	void filtersAreFoundByName() throws Exception
	{
		// Names are matched in the order given, and names that match no configuration are dropped,
		// so NoFastener and All come back in that order.
		List filters = VPLMJExportServices.getFiltersID(f.session, f.context, entity(f.logical), Arrays.asList("NoFastener", "", "All", "None"));
		assertEquals(2, filters.size());
		assertEquals("NoFastener", ((IConfigurationEntity) filters.get(0)).getAttributes().get("PLM_ExternalID"));
		assertEquals("All", ((IConfigurationEntity) filters.get(1)).getAttributes().get("PLM_ExternalID"));
		// root owns no configuration, so asking it for filters throws.
		assertEquals("The root has no filters associated",
				assertThrows(Exception.class, () -> VPLMJExportServices.getFiltersID(f.session, f.context, entity(f.root), Arrays.asList("All"))).getMessage());
	}

	@Test
	void applicableFiltersAreListedByName() throws Exception
	{
		assertEquals(new HashSet<Object>(Arrays.asList("All", "NoFastener")),
				VPLMJExportServices.getApplicableFilters(f.session, f.context, null, f.logical).keySet());
		// Giving the user name instead of a context yields the same filter names, and a root with
		// no configuration gives an empty map.
		assertEquals(new HashSet<Object>(Arrays.asList("All", "NoFastener")),
				VPLMJExportServices.getApplicableFilters(f.session, null, "tester", f.logical).keySet());
		assertTrue(VPLMJExportServices.getApplicableFilters(f.session, f.context, null, f.root).isEmpty());
	}

	@Test
	void fullExpandRegistersEachPathAgainstEachUnitOfItsFilter() throws Exception
	{
		// Unit1 and Unit2 use All, and Unit3 uses NoFastener. partInst and the cut under it are
		// registered against all three units (123), while fastenerInst gets only 12 because
		// NoFastener leaves it out. In Parts mode the cut's key is the path partInst\cutInst,
		// refPLMIDList collects every reference reached including root, and the filter All may
		// appear more than once.
		VPLMJExportConfigInfos infos = configInfos(Arrays.asList("Unit1", "Unit2", "Unit3"), Arrays.asList("All", "All", "NoFastener"), "Parts",
				false, false, false, true);
		assertEquals(map(f.partInst, "123", f.fastenerInst, "12", f.partInst + "\\" + f.cutInst, "123"), ranks(infos));
		assertEquals(new HashSet<String>(Arrays.asList(f.root, f.part, f.fastener, f.cut)), infos.refPLMIDList);
		assertEquals("123", units.get(0).unitRank + units.get(1).unitRank + units.get(2).unitRank);

		// In Instances mode the cut is keyed by its own instance id instead of a path.
		infos = configInfos(Arrays.asList("Unit1"), Arrays.asList("All"), "Instances", false, false, false, true);
		assertEquals(map(f.partInst, "1", f.fastenerInst, "1", f.cutInst, "1"), ranks(infos));
	}

	@Test
	void simplifiedDatasetLeavesOutRemovedMaterialAndFasteners() throws Exception
	{
		// With removeMaterial and aeDetailDataset on, cut (discipline RemoveMaterial) disappears
		// from both the keys and the references, and the fastener stays because removeFasten is
		// off.
		VPLMJExportConfigInfos infos = configInfos(Arrays.asList("Unit1"), Arrays.asList("All"), "Parts", true, false, true, true);
		assertEquals(map(f.partInst, "1", f.fastenerInst, "1"), ranks(infos));
		assertEquals(new HashSet<String>(Arrays.asList(f.root, f.part, f.fastener)), infos.refPLMIDList);

		// removeFasten drops fastenerInst under every unit, while the cut stays because
		// removeMaterial is off.
		infos = configInfos(Arrays.asList("Unit1", "Unit2"), Arrays.asList("All", "NoFastener"), "Instances", false, true, true, true);
		assertEquals(map(f.partInst, "12", f.cutInst, "12"), ranks(infos));
		// without standard attributes the fastener's discipline is 'Fastener', so 'Fasten' stays
		infos = configInfos(Arrays.asList("Unit1"), Arrays.asList("All"), "Instances", false, true, true, false);
		assertEquals(map(f.partInst, "1", f.fastenerInst, "1", f.cutInst, "1"), ranks(infos));
	}

	@Test
	void expandWithExclusionsWalksTheTree() throws Exception
	{
		// Without aeDetailDataset, removeMaterial still drops cut and the filters still apply, so
		// fastenerInst has only Unit1 while partInst has both units.
		VPLMJExportConfigInfos infos = configInfos(Arrays.asList("Unit1", "Unit2"), Arrays.asList("All", "NoFastener"), "Parts", true, false, false, true);
		assertEquals(map(f.partInst, "12", f.fastenerInst, "1"), ranks(infos));
		assertEquals(new HashSet<String>(Arrays.asList(f.root, f.part, f.fastener)), infos.refPLMIDList);
	}

	@Test
	void unitsAndFiltersMustMatch() throws Exception
	{
		// Units and filters pair by position, so their counts must match.
		assertEquals("The number of units does not match the number of filters",
				assertThrows(Exception.class, () -> configInfos(Arrays.asList("Unit1"), Arrays.asList("All", "All"), "Parts", false, false, false, true)).getMessage());
		// A filter name that matches no configuration fails the whole call.
		assertEquals("The filter's name may be incorrect or incompatible with data",
				assertThrows(Exception.class, () -> configInfos(Arrays.asList("Unit1"), Arrays.asList("Nothing"), "Parts", false, false, false, true)).getMessage());
	}

	@Test
	void identifierSetOfThePublicType() throws Exception
	{
		// A PRODUCTCFG reference's identifier set is PLM_ExternalID plus majorrevision, and since
		// the fixture sets no revision, it reads as the text null; a production system reference
		// has no such set and throws.
		assertEquals(map("PLM_ExternalID", "Part", "majorrevision", "null"), VPLMJExportServices.getIdentifierSet(f.context, entity(f.part)));
		assertThrows(Exception.class, () -> VPLMJExportServices.getIdentifierSet(f.context, entity(f.system)));
	}

	@Test
	void escapeXml()
	{
		// Quotes become the numeric references &#034; and &#039;.
		assertEquals("a&lt;b&gt; &amp; &#034;c&#039;", VPLMJExportServices.escapeXml("a<b> & \"c'"));
		String plain = "plain é text";
		// Text with nothing to escape is returned as the same object, non-ASCII characters
		// included, and null becomes an empty string.
		assertSame(plain, VPLMJExportServices.escapeXml(plain));
		assertEquals("", VPLMJExportServices.escapeXml(null));
	}

	@Test
	void plmidsAreTakenApart()
	{
		// Inside PLMIDv2(...) come a physical id, a type and a major id, and anything after the
		// closing parenthesis is ignored.
		String plmid = "PLMIDv2(97E4F8C500000B580DC86260000006D1,DELLmiFunction,97E4F8C500000B580DC8644F00000FCF)@08@9iPK0500@@";
		assertEquals("97E4F8C500000B580DC86260000006D1", VPLMJExportServices.getPhysicalID(plmid));
		assertEquals("97E4F8C500000B580DC8644F00000FCF", VPLMJExportServices.getMajorID(plmid));
		// split returns at most the given count of parts and drops the rest, here 'e'; it does not
		// split inside a quoted field and keeps the quotes around it.
		assertEquals(Arrays.asList("a", "\"b,c\"", "d"), VPLMJExportServices.split("a,\"b,c\",d,e", ',', 3));
		assertEquals(Arrays.asList(""), VPLMJExportServices.split("", ',', 5));
		// An unclosed quote gives null instead of a partial list.
		assertNull(VPLMJExportServices.split("a,\"b,c", ',', 5));
	}

	@Test
	void minorVersionsShareTheMajorId() throws Exception
	{
		HashMap<String, PLMxEntityDef> versions = new HashMap<String, PLMxEntityDef>();
		// Given only functionV2, both versions of Weld are added to the caller's map, keyed by
		// PLMID and holding the context's own entity objects.
		VPLMJExportServices.getMinorVersions(f.access, new HashSet<String>(Arrays.asList(f.functionV2)), versions, f.context);
		assertEquals(new HashSet<String>(Arrays.asList(f.function, f.functionV2)), versions.keySet());
		assertSame(entity(f.function), versions.get(f.function));
		// An id not in PLMID form fails with this message even though access is null.
		assertEquals("PLMID format error: Weld",
				assertThrows(Exception.class, () -> VPLMJExportServices.getMinorVersions(null, new HashSet<String>(Arrays.asList("Weld")), versions, f.context)).getMessage());
	}

	@Test
	void processInstanceOfAndValidPLMID() throws Exception
	{
		// functionInst is an instance of function, while a reference id has nothing it
		// instantiates and gives null.
		assertEquals(f.function, VPLMJExportServices.getProcessInstanceOf(f.access, f.functionInst, f.context));
		assertNull(VPLMJExportServices.getProcessInstanceOf(f.access, f.function, f.context));
		assertTrue(VPLMJExportServices.isValidPLMID(f.access, f.part, f.context));
		// Swapping the physical id, the 32 characters just after 'PLMIDv2(', for an unknown one
		// leaves a well-formed PLMID that matches no object.
		assertFalse(VPLMJExportServices.isValidPLMID(f.access, f.part.replace(f.part.substring(8, 40), "0000000000000000000000000000FFFF"), f.context));
	}
}
