package com.talrero.eclipse.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.junit.Test;

import com.talrero.process.connection.is.IntegrationServerClient;
import com.talrero.process.model.IModelerConstants;
import com.talrero.stubs.server.StandInServer;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSRecord;

/**
 * On a receive step with EDA chosen, the IDE's event-type support (the stand-in registered at the
 * editor's event-type extension point) makes an event type with its wizard and offers it in the asset
 * browser's event-store tab; the picked event becomes the step's subscription, and its document type is
 * made on the stand-in Integration Server.
 */
public class EventTypeTest {

	@Test
	public void newAndBrowseMakeTheStepSubscribeToTheEvent() throws Exception {
		HostLauncher host = new HostLauncher("event-type");
		host.addFile("p", "/fixtures/EventProcess.process");
		Properties serverSettings = new Properties();
		serverSettings.setProperty("port", "0");
		StandInServer server = new StandInServer(serverSettings);
		try {
			IntegrationServerClient client = host.defaultLogicalServer(server);
			// the event types of the project "orders" go to its package
			client.createPackage("orders");
			Map<String, String> settings = new HashMap<>();
			settings.put("file", "EventProcess.process");
			settings.put("step", "step1");
			settings.put("eventProject", "orders");
			settings.put("event", "OrderPlaced");
			Properties result = host.run("EventTypeScenario", settings);

			// The event name carries the model's EDA namespace prefix in front of the given name.
			assertEquals(IModelerConstants.EDA_NAMESPACE_PREFIX + "OrderPlaced", result.getProperty("eventName"));
			assertEquals("EventTypes:OrderPlaced", result.getProperty("documentType"));
			// The document type was made by the workbench process, so this JVM's cache is cleared
			// before the look-up.
			client.clearCache();
			assertTrue(server.listing(), client.getNode(NSName.create("EventTypes:OrderPlaced")) instanceof NSRecord);
			// The destination is "Event::" followed by the event name.
			assertEquals("Event::OrderPlaced", result.getProperty("jmsDestination"));
			String dialogs = result.getProperty("dialogs");
			assertFalse(dialogs, dialogs.contains("Error"));
		} finally {
			server.stop();
		}
	}
}
