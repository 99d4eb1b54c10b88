/*
 * Builds one seeded context and an open session for user tester, which the service tests share.
 * Each new Fixture starts from an empty Context, so tests that add objects to it do not affect one
 * another. Field initializers run in declaration order before the constructor body, so every
 * reference and instance exists by the time the constructor links the builds, adds the
 * configurations and opens the session.
 */
package com.lanvebex.ExportPPRServices;

import com.lanvebex.vplm.interfaces.access.IPLMxCoreAccess;
import com.lanvebex.vplm.modeler.PLMCoreModelerSession;

import matrix.db.Context;

/**
 * Seeds the stand-in's database for user "tester": a Product Line, Model and Hardware Product with
 * builds Unit1 to Unit3; a logical root with configurations "All" and "NoFastener" (which leaves out
 * the fastener); a physical root root -> part -> cut (RemoveMaterial), root -> fastener (Fasten);
 * a function with two versions and an instance; two systems with operations.
 */
class Fixture
{
	static final String REF = "PRODUCTCFG/VPMReference";
	static final String INST = "PRODUCTCFG/VPMInstance";
	static final String FUNCTION = "DELFmiFunctionalModel/DELFmiFunctionReference";

	final Context context = new Context("tester");
	final String productLine = context.addObject("Product Line", "Airplane", "A");
	/**
	 * Last Build Unit Number 3 matches the highest build made in the constructor, whereas
	 * UnitsTest's Late model shows that a lower value is only logged.
	 */
	final String model = context.addObject("Model", "Cargo", "A", "Last Build Unit Number", "3");
	final String product = context.addObject("Hardware Product", "Plane", "A");

	/**
	 * logical has no instance under it and serves only to own the configurations.
	 */
	final String logical = context.addReference(REF, "PLM_ExternalID", "Logical");
	final String root = context.addReference(REF, "PLM_ExternalID", "Root");
	/**
	 * V_discipline is what the exclusion flags look at: RemoveMaterial on cut and Fasten on
	 * fastener.
	 */
	final String part = context.addReference(REF, "PLM_ExternalID", "Part", "V_discipline", "Part");
	final String fastener = context.addReference(REF, "PLM_ExternalID", "Fastener", "V_discipline", "Fasten");
	final String cut = context.addReference(REF, "PLM_ExternalID", "Cut", "V_discipline", "RemoveMaterial");
	final String partInst = context.addInstance(INST, root, part);
	final String fastenerInst = context.addInstance(INST, root, fastener);
	/**
	 * cut sits under part, so in Parts mode its key is the path partInst\cutInst.
	 */
	final String cutInst = context.addInstance(INST, part, cut);

	final String function = context.addReference(FUNCTION, "PLM_ExternalID", "Weld");
	/**
	 * functionV2 is a second version of Weld that shares its major id, which is what
	 * getMinorVersions uses to find both versions.
	 */
	final String functionV2 = context.addVersion(function, "PLM_ExternalID", "Weld");
	final String process = context.addReference(FUNCTION, "PLM_ExternalID", "Assemble");
	/**
	 * process instantiates function, so getProcessInstanceOf on functionInst yields function.
	 */
	final String functionInst = context.addInstance("DELFmiFunctionalModel/DELFmiFunctionInstance", process, function);

	final String system = context.addReference("DELLmiProductionSystem/DELLmiProductionSystemReference");
	final String system2 = context.addReference("DELLmiProductionSystem/DELLmiProductionSystemReference");
	final String operation = context.addReference("DELLmiProductionOperation/DELLmiOperationReference");
	final String subOperation = context.addReference("DELLmiProductionOperation/DELLmiOperationReference");
	/**
	 * operation is instantiated under both systems, so expanding both systems reaches it and its
	 * sub-operation twice.
	 */
	final String operationInst = context.addInstance("DELLmiProductionSystem/DELLmiProductionSystemInstance", system, operation);
	final String subOperationInst = context.addInstance("DELLmiProductionOperation/DELLmiOperationInstance", operation, subOperation);
	final String operationInst2 = context.addInstance("DELLmiProductionSystem/DELLmiProductionSystemInstance", system2, operation);

	/**
	 * Both fields are set in the constructor only after all the data is seeded, and the access
	 * object is read once so tests use the same one as the session.
	 */
	final PLMCoreModelerSession session;
	final IPLMxCoreAccess access;

	Fixture()
	{
		context.connect("Product Line Models", productLine, model);
		context.connect("Products", model, product);
		for (int unit = 1; unit <= 3; unit++)
		{
			// The Product Build link lets a build name resolve to its product, while the Model
			// Build link gives the model the builds that effectivity formulas select from.
			String build = context.addObject("Hardware Build", "Unit" + unit, "A", "Build Unit Number", String.valueOf(unit));
			context.connect("Product Build", product, build);
			context.connect("Model Build", model, build);
		}
		context.addConfiguration(logical, "All");
		// NoFastener names fastenerInst, so that instance is left out under this filter.
		context.addConfiguration(logical, "NoFastener", fastenerInst);
		session = SessionService.openSession("tester");
		access = session.getVPLMAccess();
	}
}
