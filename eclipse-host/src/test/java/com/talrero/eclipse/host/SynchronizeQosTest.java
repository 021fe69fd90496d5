package com.talrero.eclipse.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.junit.Test;

import com.talrero.process.model.ProcessIDUtil;
import com.talrero.stubs.server.StandInServer;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;

/**
 * The stand-in Integration Server holds QoS settings of the process (stored with
 * changeModelQoS, as the tool stores them); the Synchronize button of the process's Runtime tab reads
 * them through the generator's settings manager, and the process config takes the server's events.
 */
public class SynchronizeQosTest {

	@Test
	public void synchronizeTakesTheServersEvents() throws Exception {
		HostLauncher host = new HostLauncher("synchronize-qos");
		host.addFile("p", "/fixtures/OrderProcess.process");
		Properties serverSettings = new Properties();
		serverSettings.setProperty("port", "0");
		StandInServer server = new StandInServer(serverSettings);
		try {
			// process and process error events (0x01 | 0x40)
			IData qos = IDataFactory.create();
			IDataCursor c = qos.getCursor();
			IDataUtil.put(c, "ModelID", ProcessIDUtil.getProcessIDFromWorkspacePath("/p/OrderProcess.process"));
			IDataUtil.put(c, "ModelVersion", "1");
			IDataUtil.put(c, "EventLoggingLevel", 65);
			IData in = IDataFactory.create();
			IDataUtil.put(in.getCursor(), "wm.prt.model:QoSChange", qos);
			host.defaultLogicalServer(server).invoke("wm.prt.monitor", "changeModelQoS", in);
			Map<String, String> settings = new HashMap<>();
			settings.put("file", "OrderProcess.process");
			Properties result = host.run("SynchronizeQosScenario", settings);

			assertEquals("Synchronize", result.getProperty("button"));
			assertEquals("0", result.getProperty("events.before"));
			assertEquals("false", result.getProperty("dirty.before"));
			// the settings differ: the confirmation is answered OK
			assertTrue(result.getProperty("dialogs"), result.getProperty("dialogs").contains("Runtime Event Settings"));
			assertEquals("65", result.getProperty("events"));
			assertEquals("true", result.getProperty("dirty"));
		} finally {
			server.stop();
		}
	}
}
