/*
 * Checks the multi-root navigation helpers against a seeded Fixture: opening a session, deep and
 * flat expansion of production systems, materialization outputs of functions, one-level
 * representation and process expansion, and how an unknown root is reported. Paths are compared as
 * sets wherever the helpers' output order is not asserted. Tests that add connections do so on
 * their own Fixture, so none of them sees another's data.
 */
package com.lanvebex.ExportPPRServices;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.lanvebex.vplm.fctProcessAdvNav.interfaces.IVPLMFctProcessAdvNav;
import com.lanvebex.vplm.modeler.PLMCoreModelerSession;
import com.lanvebex.vplm.modeler.entity.PLMxRefInstanceEntity;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class ExpandAndNavigateMultiRootTest
{
	/**
	 * JUnit creates a new instance for each test method, so every test gets its own context and
	 * session.
	 */
	private final Fixture f = new Fixture();

	private static HashSet<String> set(String... values)
	{
		return new HashSet<String>(Arrays.asList(values));
	}

	@Test
	void sessionOpensForAKnownUserOnly()
	{
		PLMCoreModelerSession session = SessionService.openSession("tester");
		assertNotNull(session.getVPLMAccess());
		// Closing the session clears its context, and an unknown user gets null back instead of an
		// exception.
		SessionService.closeSession(session);
		assertNull(session.getContext());
		assertNull(SessionService.openSession("nobody"));
	}

	@Test
	void systemsExpandDeep() throws Exception
	{
		// Each array is one path from a system root, with reference and instance ids alternating
		// and a reference at the end, and every prefix that ends at an operation counts as a path
		// of its own. Both systems instantiate the same operation, so 2 systems times 2 depths
		// gives 4 paths.
		List<String[]> deep = ExpandAndNavigateMultiRoot.expandSystemsDeep(f.access, null, set(f.system, f.system2));
		// The arrays are turned into lists so the set compares paths by content.
		HashSet<List<String>> paths = new HashSet<List<String>>();
		for (String[] path : deep)
			paths.add(Arrays.asList(path));
		assertEquals(4, deep.size());
		assertEquals(new HashSet<Object>(Arrays.asList(Arrays.asList(f.system, f.operationInst, f.operation),
				Arrays.asList(f.system, f.operationInst, f.operation, f.subOperationInst, f.subOperation),
				Arrays.asList(f.system2, f.operationInst2, f.operation),
				Arrays.asList(f.system2, f.operationInst2, f.operation, f.subOperationInst, f.subOperation))), paths);
	}

	@Test
	void systemsExpandFlat() throws Exception
	{
		HashSet<String> references = set(f.part);
		HashSet<String> instances = new HashSet<String>();
		// Flat expansion adds to the caller's sets instead of returning them: part, already
		// present, stays, the system and every operation reached are added to references, and the
		// instances go into the second set.
		ExpandAndNavigateMultiRoot.expandSystemsFlat(f.access, null, set(f.system), references, instances);
		assertEquals(set(f.part, f.system, f.operation, f.subOperation), references);
		assertEquals(set(f.operationInst, f.subOperationInst), instances);
	}

	@Test
	void productOutputsFollowMaterializationTargets() throws Exception
	{
		String type = "DELFmiFunctionalModelPrereqMatCnx/DELFmiProcessPrereqMaterializationCnx";
		// Only links from a queried function with role DELFmiPrereq_Materialization_Target count.
		// The Other_Role link and the process's link are ignored, functionV2 has none and gets no
		// entry, and part and cut stay in the order they were added.
		f.context.addConnection(type, f.function, "DELFmiPrereq_Materialization_Target", f.part);
		f.context.addConnection(type, f.function, "DELFmiPrereq_Materialization_Target", f.cut);
		f.context.addConnection(type, f.function, "Other_Role", f.fastener);
		f.context.addConnection(type, f.process, "DELFmiPrereq_Materialization_Target", f.fastener);
		HashMap<String, List<String>> outputs = ExpandAndNavigateMultiRoot.getProductOutputs(f.access, set(f.function, f.functionV2));
		assertEquals(1, outputs.size());
		assertEquals(Arrays.asList(f.part, f.cut), outputs.get(f.function));
	}

	@Test
	void representationsAreOneLevelDown() throws Exception
	{
		String shape = f.context.addReference("PLMCORE/PLMCoreRepReference", "PLM_ExternalID", "Shape");
		f.context.addInstance("PLMCORE/PLMCoreRepInstance", f.root, shape);
		// root has one representation instance, while part has none and is absent from the map
		// rather than mapped to an empty list.
		Map<String, List<String>> representations = ExpandAndNavigateMultiRoot.expandProductsRepOneLevel(f.access, set(f.root, f.part));
		assertEquals(Arrays.asList(shape), representations.get(f.root));
		assertEquals(1, representations.size());
	}

	@Test
	void processesExpandOneLevelToOpenedChildren() throws Exception
	{
		IVPLMFctProcessAdvNav navigator = (IVPLMFctProcessAdvNav) f.session
				.getModeler("com.lanvebex.vplm.fctProcessAdvNav.implementation.VPLMFctProcessAdvNav");
		// The array for process holds the entity of the function reference it instantiates.
		HashMap<String, PLMxRefInstanceEntity[]> children = ExpandAndNavigateMultiRoot.expandProcessOneLevel(f.access, navigator, Arrays.asList(f.process));
		assertEquals(1, children.size());
		assertArrayEquals(new Object[] { f.context.entities.get(f.function) }, children.get(f.process));
	}

	@Test
	void unknownRootReachesTheCaller()
	{
		// The id is well formed but matches no seeded object.
		String unknown = "PLMIDv2(0000000000000000000000000000FFFF,VPMReference,0000000000000000000000000000FFFF)";
		// The message keeps its query-error text intact on its way to the caller.
		assertEquals("1: ERROR: PLMQL. Unknown root " + unknown,
				assertThrows(Exception.class, () -> ExpandAndNavigateMultiRoot.expandSystemsDeep(f.access, null, set(unknown))).getMessage());
		assertThrows(Exception.class, () -> ExpandAndNavigateMultiRoot.expandSystemsFlat(f.access, null, set(unknown), set(), set()));
		// One unknown id among known ones is enough to fail the whole call.
		assertThrows(Exception.class, () -> ExpandAndNavigateMultiRoot.getProductOutputs(f.access, set(f.part, unknown)));
	}
}
