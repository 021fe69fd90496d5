package com.talrero.eclipse.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.junit.Test;

import com.talrero.process.connection.is.IntegrationServerClient;
import com.talrero.stubs.server.StandInServer;
import com.wm.lang.flow.FlowService;
import com.wm.lang.ns.NSName;

/**
 * The "Edit Data Mapping" entry of a service step's context menu has the generator's wrapper
 * service generator make the step's wrapper service on the stand-in Integration Server, then shows the
 * pipeline view and opens the service.
 */
public class DataMappingTest {

	@Test
	public void dataMappingEntryGeneratesTheWrapperService() throws Exception {
		HostLauncher host = new HostLauncher("data-mapping");
		host.addFile("p", "/fixtures/OrderProcess.process");
		Properties serverSettings = new Properties();
		// Port 0 lets the server take a free port; start() reports the port it actually took.
		serverSettings.setProperty("port", "0");
		StandInServer server = new StandInServer(serverSettings);
		try {
			IntegrationServerClient client = host.defaultLogicalServer(server);
			Map<String, String> settings = new HashMap<>();
			settings.put("file", "OrderProcess.process");
			settings.put("step", "step2");
			Properties result = host.run("DataMappingScenario", settings);

			assertEquals("Edit Data Mapping", result.getProperty("entry"));
			// The service was made by the workbench process, so this JVM's cached nodes are
			// dropped before asking the server.
			client.clearCache();
			String service = result.getProperty("service");
			// The server's listing goes into the message, so a failure shows what the server does
			// hold.
			assertTrue(service + "\n" + server.listing(), client.getNode(NSName.create(service)) instanceof FlowService);
			assertEquals("true", result.getProperty("pipelineView"));
			// no error dialog; the flow editor stand-in tells which service it opens
			String dialogs = result.getProperty("dialogs");
			assertFalse(dialogs, dialogs.contains("Error"));
			// "Flow service" is the text of the dialog that reports the service being opened.
			assertTrue(dialogs, dialogs.contains("Flow service"));
		} finally {
			// Stopped in finally so the port is freed even when an assertion fails.
			server.stop();
		}
	}
}
