/*
 * Covers the ordering of VPLMJExportUnitInfos, registration in VPLMJExportConfigInfos, resolving a
 * build name into a unit, and EffectivityManager's formulas and model errors. text prints units as
 * family/version/rank separated by spaces, and DummyModeTest uses it too. Each test that needs
 * data builds its own Fixture, and the effectivity tests give the manager a log file in a
 * temporary directory so that logged errors can be read back.
 */
package com.lanvebex.ExportPPRServices;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvebex.vplm.config.nav.interfaces.services.IConfigEffectivityRetrieveBuildsServices.ConfigRetrieveBuildsInitWithModelsDataWarningException;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UnitsTest
{
	@TempDir
	Path dir;

	static String text(List<VPLMJExportUnitInfos> units)
	{
		StringBuilder text = new StringBuilder();
		for (VPLMJExportUnitInfos unit : units)
			text.append(unit.unitFamilly).append('/').append(unit.unitVersion).append('/').append(unit.unitRank).append(' ');
		return text.toString().trim();
	}

	@Test
	void unitsAreOrderedAndRegisteredOnce()
	{
		List<VPLMJExportUnitInfos> units = new ArrayList<VPLMJExportUnitInfos>(Arrays.asList(new VPLMJExportUnitInfos("B", "A", "1"),
				new VPLMJExportUnitInfos("A", "B", "1"), new VPLMJExportUnitInfos("A", "A", "10"), new VPLMJExportUnitInfos("A", "A", "9")));
		// Units sort by family, then version, then rank compared as a number, so rank 9 comes
		// before rank 10, the reverse of string order.
		Collections.sort(units);
		assertEquals("A/A/9 A/A/10 A/B/1 B/A/1", text(units));

		VPLMJExportConfigInfos infos = new VPLMJExportConfigInfos();
		// A unit equal to one already registered under the key is not added again: the second
		// A/A/9 is skipped and A/A/10 is appended.
		infos.addUnitConfigInfos("P", units.get(0));
		infos.addUnitConfigInfos("P", new VPLMJExportUnitInfos("A", "A", "9"));
		infos.addUnitConfigInfos("P", units.get(1));
		assertEquals("A/A/9 A/A/10", text(infos.InstListMap.get("P")));
		// addUnitConfigInfosList replaces the key's list instead of extending it, so P ends up
		// holding only B/A/1.
		infos.addUnitConfigInfosList("P", units.subList(3, 4));
		assertEquals("B/A/1", text(infos.InstListMap.get("P")));
	}

	@Test
	void unitNameResolvesThroughBuildProductModelAndLine() throws Exception
	{
		Fixture f = new Fixture();
		// Unit2 resolves to its line Airplane, its model Cargo and its Build Unit Number 2.
		assertEquals("Airplane/Cargo/2", text(Arrays.asList(VPLMJExportServices.getUnitInfos("Unit2", f.context))));

		// An unknown build name fails with a message starting Bad Inputs, and so does Unit2 once a
		// second revision B exists, since the name then matches two builds.
		assertTrue(assertThrows(Exception.class, () -> VPLMJExportServices.getUnitInfos("Unit9", f.context)).getMessage().startsWith("Bad Inputs"));
		f.context.addObject("Hardware Build", "Unit2", "B");
		assertTrue(assertThrows(Exception.class, () -> VPLMJExportServices.getUnitInfos("Unit2", f.context)).getMessage().startsWith("Bad Inputs"));
		// A build with no product link gets past the name lookup and fails at the product lookup.
		f.context.addObject("Hardware Build", "Orphan", "A");
		assertEquals("Unable to find a unique Product from unit Orphan",
				assertThrows(Exception.class, () -> VPLMJExportServices.getUnitInfos("Orphan", f.context)).getMessage());
	}

	@Test
	void effectivityFormulaGivesOneUnitPerBuild() throws Exception
	{
		Fixture f = new Fixture();
		String log = LogService.createLogFile(dir.resolve("log.xml").toString());
		EffectivityManager manager = new EffectivityManager(f.context, Arrays.asList("Cargo"), log);
		// Cargo[2-3] is a range that gives one unit per build of model Cargo, here builds 2 and 3
		// in rank order.
		List<VPLMJExportUnitInfos> units = manager.getConfigInfos("Cargo[2-3]");
		assertEquals("Airplane/Cargo/2 Airplane/Cargo/3", text(units));
		// The manager reuses unit objects per build, so build 3 from Cargo[1,3] is the same object
		// that the range returned.
		assertSame(units.get(1), manager.getConfigInfos("Cargo[1,3]").get(1));

		// a formula that does not parse is logged and gives no unit
		assertEquals(0, manager.getConfigInfos("Cargo[2-").size());
		// The unfinished range is caught and logged with this prefix instead of being thrown.
		assertTrue(new String(Files.readAllBytes(dir.resolve("log.xml"))).contains("Error in GetRelatedBuilds: "));
	}

	@Test
	void effectivityModelErrors() throws Exception
	{
		Fixture f = new Fixture();
		String log = LogService.createLogFile(dir.resolve("log.xml").toString());
		// Each of these model problems is raised by the constructor and not later by
		// getConfigInfos: an unknown model, a model with no product line, a model with no builds
		// and a null context.
		assertEquals("Unable to retrieve model Unknown",
				assertThrows(Exception.class, () -> new EffectivityManager(f.context, Arrays.asList("Unknown"), log)).getMessage());
		f.context.addObject("Model", "Lonely", "A");
		assertEquals("Unable to find a unique product line from model",
				assertThrows(Exception.class, () -> new EffectivityManager(f.context, Arrays.asList("Lonely"), log)).getMessage());
		String empty = f.context.addObject("Model", "Empty", "A");
		f.context.connect("Product Line Models", f.productLine, empty);
		assertThrows(ConfigRetrieveBuildsInitWithModelsDataWarningException.class, () -> new EffectivityManager(f.context, Arrays.asList("Empty"), log));
		assertEquals("Null Context in Effectivity Manager",
				assertThrows(Exception.class, () -> new EffectivityManager(null, Arrays.asList("Cargo"), log)).getMessage());

		// a Last Build Unit Number below the highest build is only logged
		String late = f.context.addObject("Model", "Late", "A", "Last Build Unit Number", "1");
		f.context.connect("Product Line Models", f.productLine, late);
		f.context.connect("Model Build", late, f.context.addObject("Hardware Build", "Late2", "A", "Build Unit Number", "2"));
		// Late's Last Build Unit Number 1 is below its build 2, but the constructor only logs this
		// and still succeeds.
		EffectivityManager manager = new EffectivityManager(f.context, Arrays.asList("Late"), log);
		assertTrue(new String(Files.readAllBytes(dir.resolve("log.xml"))).contains("Model Late"));
		// The range asks for builds 1 to 5, but Late has only build Late2, so one unit comes back.
		assertEquals("Airplane/Late/2", text(manager.getConfigInfos("Late[1-5]")));
	}
}
