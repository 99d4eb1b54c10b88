package com.lanvebex.ExportPPRServices;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.lanvebex.vplm.config.nav.interfaces.entity.IConfigurationEntity;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Runs in its own surefire execution, with ADL_ODT_UUID set: no unit or build is read from the database. */
class DummyModeTest
{
	@Test
	void unitsBuildsAndFiltersInDummyMode() throws Exception
	{
		assertEquals("AirplaneX/Cargo/1", UnitsTest.text(Arrays.asList(VPLMJExportServices.getUnitInfos("Unit2", null))));
		assertEquals("Family_Rear/Version_Rear/1", UnitsTest.text(Arrays.asList(VPLMJExportServices.getUnitInfos("Rear", null))));

		List<VPLMJExportUnitInfos> units = new EffectivityManager(null, Arrays.asList("Cargo"), null).getConfigInfos("Cargo[2-3]");
		assertEquals("Family/Version/1", UnitsTest.text(units));

		// a configuration whose name starts with the filter name is accepted
		Fixture f = new Fixture();
		List filters = VPLMJExportServices.getFiltersID(f.session, f.context, f.context.entities.get(f.logical), Arrays.asList("NoFast"));
		assertEquals("NoFastener", ((IConfigurationEntity) filters.get(0)).getAttributes().get("PLM_ExternalID"));
	}
}
