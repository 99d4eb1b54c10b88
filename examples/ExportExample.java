/*
 * Runs one export end to end on seeded data. It creates a product line, model and product with two
 * hardware builds, plus a logical root and a wing whose rivet instance is left out by
 * configuration NoFastener. It then opens a modeler session, creates a log marked running and asks
 * VPLMJExportServices.getConfigInfos to expand the roots under each unit paired with a filter.
 * Each registered key is written to the log with its units, after which the log is marked
 * completed and the session closed. The session must be open before the expand modeler can be
 * fetched from it.
 */
import com.lanvebex.ExportPPRServices.FileService;
import com.lanvebex.ExportPPRServices.LogService;
import com.lanvebex.ExportPPRServices.SessionService;
import com.lanvebex.ExportPPRServices.VPLMJExportConfigInfos;
import com.lanvebex.ExportPPRServices.VPLMJExportServices;
import com.lanvebex.ExportPPRServices.VPLMJExportUnitInfos;
import com.lanvebex.vplm.modeler.PLMCoreModelerSession;
import com.lanvebex.vplm.modeler.entity.PLMxEntityDef;
import com.lanvebex.vplm.modeler.interfaces.IPLMCoreExpand;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import matrix.db.Context;

/**
 * An export program's use of the library, on the platform stand-in (stubs/):
 * java -cp target/classes examples/ExportExample.java
 */
public class ExportExample
{
	public static void main(String[] args) throws Exception
	{
		// The caller's data: two units of one model, and a wing with two parts, one of them a
		// fastener that configuration "NoFastener" leaves out.
		Context context = new Context("exporter");
		// The line, model and product chain is what lets a build name resolve to a unit; in the
		// tests Unit2 under line Airplane and model Cargo resolves to Airplane/Cargo/2.
		String line = context.addObject("Product Line", "Airplane", "A");
		String model = context.addObject("Model", "Cargo", "A");
		String product = context.addObject("Hardware Product", "Plane", "A");
		context.connect("Product Line Models", line, model);
		context.connect("Products", model, product);
		// Each build carries its Build Unit Number, which becomes the unit's rank: Unit1 gets 1
		// and Unit2 gets 2.
		for (String unit : Arrays.asList("1", "2"))
			context.connect("Product Build", product, context.addObject("Hardware Build", "Unit" + unit, "A", "Build Unit Number", unit));

		String reference = "PRODUCTCFG/VPMReference";
		String instance = "PRODUCTCFG/VPMInstance";
		// The logical root has no instance under it; it only owns the configurations used as
		// filters.
		String logical = context.addReference(reference, "PLM_ExternalID", "Airplane");
		String wing = context.addReference(reference, "PLM_ExternalID", "Wing");
		String spar = context.addReference(reference, "PLM_ExternalID", "Spar");
		String rivet = context.addReference(reference, "PLM_ExternalID", "Rivet");
		context.addInstance(instance, wing, spar);
		String rivetInstance = context.addInstance(instance, wing, rivet);
		// All lists no instance, while NoFastener lists the rivet instance, which is left out
		// under that configuration.
		context.addConfiguration(logical, "All");
		context.addConfiguration(logical, "NoFastener", rivetInstance);

		PLMCoreModelerSession session = SessionService.openSession("exporter");
		String logFile = LogService.createLogFile(FileService.getLogFileName("example"));
		LogService.writeStatus(logFile, LogService.Status.RUNNING);

		// The expand modeler is looked up on the open session by its implementation class name.
		IPLMCoreExpand expand = (IPLMCoreExpand) session.getModeler("com.lanvebex.vplm.modeler.implementation.PLMCoreExpand");
		// The logical root comes first, matching the tests, since only it owns configurations; the
		// wing is the structure that gets expanded.
		PLMxEntityDef[] roots = { context.entities.get(logical), context.entities.get(wing) };
		List<VPLMJExportUnitInfos> units = new ArrayList<VPLMJExportUnitInfos>();
		// Units and filters pair by position, so Unit1 uses All and Unit2 uses NoFastener, and the
		// call throws if the two lists differ in length. units receives the resolved unit infos.
		// The spar instance should end up registered against both units and the rivet instance
		// against Unit1 only.
		VPLMJExportConfigInfos infos = VPLMJExportServices.getConfigInfos(session, context, null, roots, expand, new String[] { "PRODUCTCFG" },
				Arrays.asList("Unit1", "Unit2"), units, Arrays.asList("All", "NoFastener"), "Parts", true, true, false, false, false);
		// An empty map means nothing was registered under any unit, so the run ends with an
		// exception and the log stays at running.
		if (infos.InstListMap.isEmpty())
			throw new IllegalStateException("No part was registered against a unit");

		for (Map.Entry<String, List<VPLMJExportUnitInfos>> entry : infos.InstListMap.entrySet())
		{
			StringBuilder unitText = new StringBuilder();
			// Each unit is appended as family/version/rank, giving a line such as 'key:
			// Airplane/Cargo/1 Airplane/Cargo/2'.
			for (VPLMJExportUnitInfos unit : entry.getValue())
				unitText.append(' ').append(unit.unitFamilly).append('/').append(unit.unitVersion).append('/').append(unit.unitRank);
			LogService.writeLine(logFile, entry.getKey() + ":" + unitText);
		}
		// The completed status is written only after every key has been logged, and the session is
		// closed afterwards.
		LogService.writeStatus(logFile, LogService.Status.COMPLETED);
		SessionService.closeSession(session);
	}
}
