package com.talrero.process.generator;

import static org.junit.Assert.assertTrue;

import com.softwareag.is.core.logicalservers.LogicalServer;
import com.softwareag.is.core.servers.ServerConfigurationManager;
import com.talrero.process.generator.connection.GeneratorConnectionManager;
import com.talrero.process.generator.model.ILogicProcessModel;
import com.talrero.process.generator.model.impl.LogicServerConnectionModel;
import com.talrero.process.generator.plugins.parsers.modelerfile.ModelerFileParser;
import com.talrero.process.generator.util.GeneratorUtils;
import com.talrero.process.model.IBusinessProcessDiagram;
import com.talrero.process.model.IReceiveStep;
import com.talrero.process.model.INoneEventStep;
import com.talrero.process.model.IStep;
import com.talrero.stubs.server.StandInServer;

import java.util.Collections;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A process started by JMS through an alias whose JNDI provider is a messaging realm ("nsp://"):
 * generating its destinations creates the subscription queue's channel on the realm.
 */
public class RealmDestinationTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Test
	public void subscriptionQueueBecomesARealmChannel() throws Exception {
		Properties realmSettings = new Properties();
		realmSettings.setProperty("port", "0");
		StandInServer realm = new StandInServer(realmSettings);
		Properties settings = new Properties();
		settings.setProperty("port", "0");
		settings.setProperty("jms.alias.REALM_ALIAS.associationType", "0");
		settings.setProperty("jms.alias.REALM_ALIAS.jndi_jndiAliasName", "REALM_JNDI");
		settings.setProperty("jndi.alias.REALM_JNDI.providerURL", "nsp://localhost:" + realm.start());
		settings.setProperty("jndi.alias.REALM_JNDI.otherProps", "");
		StandInServer server = new StandInServer(settings);
		try {
			int port = server.start();
			ServerConfigurationManager.addLogicalServer(new LogicalServer("IS_1", "localhost", String.valueOf(port), false));
			Properties servers = new Properties();
			servers.setProperty("IS_1", "localhost:" + port);
			GeneratorConnectionManager cm = new GeneratorConnectionManager(servers, new Properties());

			IBusinessProcessDiagram bpd = TestProcesses.orderProcess(dir.getRoot());
			// Only the step named Start is switched to JMS receipt on the realm alias.
			for (IStep s : bpd.getCanvasPool().getMasterStepsMap().values())
				if ("Start".equals(s.getName())) {
					((INoneEventStep) s).setReceiveProtocol(IReceiveStep.ReceiveProtocol.JMS);
					((INoneEventStep) s).setJMSAliasConnection("REALM_ALIAS");
				}
			ILogicProcessModel lpm = new ModelerFileParser(new TestProcesses.Log(), cm).parseProcessModel(bpd);
			// One connection model, keyed IS_1, the logical server every step of the order process
			// runs on.
			lpm.setLogicServerModels(Collections.singletonMap("IS_1", new LogicServerConnectionModel()));
			GeneratorUtils.createJNDIDestinations(lpm, cm, null);

			// The channel is the process id plus _SUBQUEUE with a leading slash, as NirvanaUtils
			// builds channel names; the listing doubles as the failure message.
			assertTrue(realm.listing(), realm.listing().contains("Realm channels: [/OrderProcess_SUBQUEUE]"));
		} finally {
			// Both servers are stopped in the finally block, even when an assertion fails.
			server.stop();
			realm.stop();
		}
	}
}
