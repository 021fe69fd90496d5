package com.talrero.process.generator;

import com.softwareag.is.core.servers.ServerConfigurationManager;
import com.talrero.process.connection.is.IIntegrationServerClient;
import com.talrero.process.editor.generation.IWrapperServiceGenerator;
import com.talrero.process.generator.common.IGeneratorLog;
import com.talrero.process.generator.connection.GeneratorConnectionManager;
import com.talrero.process.generator.model.ILogicProcessModel;
import com.talrero.process.generator.plugins.parsers.modelerfile.ModelerFileParser;
import com.talrero.process.generator.util.GeneratorConstants;
import com.talrero.process.model.IBusinessProcessDiagram;
import com.talrero.process.model.IContainerStep;
import com.talrero.process.model.IInvokeStep;
import com.talrero.process.model.IStep;
import com.wm.lang.ns.NSName;

import java.util.LinkedList;

/**
 * The editor's wrapper service generator (contributed at com.talrero.process.editor.GenerateWrapperService):
 * parses the step and generates its services on the step's logical server, as the command-line tool
 * generates one step, and tells whether the wrapper service that the editor opens for the map type now
 * stands there.
 */
public class WrapperServiceGenerator implements IWrapperServiceGenerator {

	/** The generator's messages go to the workbench's console output. */
	private static final IGeneratorLog LOG = new IGeneratorLog() {
		public void log(CodeGenMessage msg) {
			// Every message is printed whole, with no level filter.
			System.out.println(msg);
		}

		// Progress and the no-log switch are ignored.
		public void updateProgress() {
		}

		public void setLogNone(boolean logNone) {
		}
	};

	public boolean createWrapperService(IStep step, IBusinessProcessDiagram bpd, String mapType) throws Exception {
		// A new connection manager per call, over all configured logical servers.
		GeneratorConnectionManager cm = new GeneratorConnectionManager(ServerConfigurationManager.listLogicalServers(), null);
		ILogicProcessModel lpm = new ModelerFileParser(LOG, cm).parseProcessStep(bpd, step);
		// no generation receipt is read here: the step's services are made, or updated where they stand
		lpm.setIsModelFirstGeneration(true);
		// Generates for this step only, chosen by its uid; the null receipt goes with the
		// first-generation flag.
		new FlowServiceGenerator(cm, new LinkedList(), LOG).generateFlowService(lpm, null, step.getUid().toString(), mapType);

		// the service the editor's action opens: the step's own wrapper service, else the generated one
		String service = step.getWrapperService();
		if (service == null || service.equals(""))
			service = step.getGeneratedWrapperService();
		// These branches replace the name read above whenever the step is a container or the map
		// type is input or output map.
		if (step instanceof IContainerStep) {
			IContainerStep container = (IContainerStep) step;
			service = GeneratorConstants.INPUT_MAP.equals(mapType) ? container.getInputWrapperServiceName() : container.getOutputWrapperServiceName();
		} else if (GeneratorConstants.INPUT_MAP.equals(mapType)) {
			// A step that is not a container must be an invoke step here, or the cast throws.
			service = ((IInvokeStep) step).getInputWrapperService();
		} else if (GeneratorConstants.OUTPUT_MAP.equals(mapType)) {
			service = ((IInvokeStep) step).getOutputWrapperService();
		}
		IIntegrationServerClient client = cm.getConnectionToIS(step.getLogicalServer());
		// The cache is cleared before the lookup, so a node made in this call is looked up afresh.
		client.clearCache();
		// True only when the service now stands on the step's logical server.
		return client.getNode(NSName.create(service)) != null;
	}
}
