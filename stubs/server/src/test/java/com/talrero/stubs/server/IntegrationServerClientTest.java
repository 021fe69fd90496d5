/*
 * Each test starts a StandInServer on port "0" and stops it afterwards, reading back the port that
 * start returns, and reaches it through the connection classes by mapping a logical server name to
 * localhost and that port. The tests create, read back, list, delete and invoke nodes, check that
 * copying or moving onto an existing node fails with an IntegrationServerConnectionException, and
 * check that a port whose socket has already been closed makes getConnectionToIS throw and
 * getISClientByLogicalServer return null.
 */
package com.talrero.stubs.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.softwareag.is.core.logicalservers.LogicalServer;
import com.softwareag.is.core.servers.ServerConfigurationManager;
import com.talrero.process.connection.is.IIntegrationServerClient;
import com.talrero.process.connection.is.ISConnectionUtil;
import com.talrero.process.connection.is.IntegrationServerClient;
import com.talrero.process.connection.is.IntegrationServerConnectionException;
import com.talrero.process.connection.is.IntegrationServerConnectionManager;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.flow.FlowInvoke;
import com.wm.lang.flow.FlowMap;
import com.wm.lang.flow.FlowRoot;
import com.wm.lang.flow.FlowService;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSInterface;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSPackage;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSService;
import com.wm.lang.ns.NSServiceType;
import com.wm.lang.ns.NSSignature;

/** Drives the stand-in Integration Server through 001's connection classes. */
public class IntegrationServerClientTest {

    private StandInServer server;
    private int port;

    @Before
    public void startServer() throws Exception {
        Properties settings = new Properties();
        settings.setProperty("port", "0");
        server = new StandInServer(settings);
        port = server.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** 001's client for the stand-in, reached as the logical server "Default". */
    private IIntegrationServerClient defaultClient() throws Exception {
        Properties servers = new Properties();
        servers.setProperty("Default", "localhost:" + port);
        return new IntegrationServerConnectionManager(servers).getConnectionToIS("Default");
    }

    @Test
    public void createReadListDeleteAndInvoke() throws Exception {
        IIntegrationServerClient client = defaultClient();

        NSPackage pkg = client.createPackage("OrderProcess");
        assertNotNull(pkg);
        assertEquals("OrderProcess", pkg.getName());

        NSInterface folder = client.createInterface(pkg, NSName.create("orders.flows"));
        client.makeNode(folder);
        NSName svcName = NSName.create("orders.flows", "approve");
        NSService svc = client.createFlowService(pkg, svcName, NSServiceType.create("flow", null));
        NSRecord in = new NSRecord(client.getNamespace());
        in.addField("orderId", NSField.FIELD_STRING, 0);
        NSRecord out = new NSRecord(client.getNamespace());
        ((NSRecord) out.addField("approval", NSField.FIELD_RECORD, 0)).addField("approved", NSField.FIELD_STRING, 0);
        svc.setSignature(new NSSignature(in, out));
        FlowRoot root = new FlowRoot(null);
        FlowInvoke call = new FlowInvoke(null);
        call.setService(NSName.create("orders.util", "check"));
        root.addNode(call);
        root.addNode(new FlowMap(null));
        ((FlowService) svc).setFlowRoot(root);
        client.makeNode(svc);

        client.clearCache();
        NSNode read = client.getNode(svcName);
        assertTrue(read instanceof FlowService);
        FlowRoot readRoot = ((FlowService) read).getFlowRoot();
        assertEquals(2, readRoot.getNodeCount());
        assertEquals("orders.util:check", ((FlowInvoke) readRoot.getNodeAt(0)).getService().getFullName());
        assertEquals("orderId", ((NSService) read).getSignature().getInput().getField(0).getName());
        assertNotNull(((IntegrationServerClient) client).getInPlaceRecord("orders.flows:approve", "approval"));

        List<String> names = new ArrayList<String>();
        for (NSNode n : client.getNodes(pkg)) {
            names.add(n.getNSName().getFullName());
        }
        assertTrue(names.contains("orders") && names.contains("orders.flows") && names.contains("orders.flows:approve"));

        client.deleteNode(read);
        assertFalse(client.nodeExists("orders.flows:approve"));
        assertTrue(client.nodeExists("orders.flows"));

        // a named service whose answer comes from an earlier call
        IData qos = IDataFactory.create();
        IDataUtil.put(qos.getCursor(), "ModelID", "proc1");
        IDataUtil.put(qos.getCursor(), "ModelVersion", "3");
        IDataUtil.put(qos.getCursor(), "LoggingLevel", "5");
        IData change = IDataFactory.create();
        IDataUtil.put(change.getCursor(), "wm.prt.model:QoSChange", qos);
        client.invoke("wm.prt.monitor", "changeModelQoS", change);
        IData ask = IDataFactory.create();
        IDataUtil.put(ask.getCursor(), "ModelID", "proc1");
        IDataUtil.put(ask.getCursor(), "ModelVersion", "3");
        IData answer = client.invoke("wm.prt.monitor", "getModelQoS", ask);
        IData readQos = IDataUtil.getIData(answer.getCursor(), "wm.prt.model:QoSChange");
        assertEquals("5", IDataUtil.getString(readQos.getCursor(), "LoggingLevel"));

        ServerConfigurationManager.addLogicalServer(new LogicalServer("StandIn", "localhost", String.valueOf(port), false));
        IntegrationServerClient byLogicalName = ISConnectionUtil.getISClientByLogicalServer("StandIn", false);
        assertTrue(byLogicalName.nodeExists("orders.flows"));
    }

    @Test
    public void copyOrMoveOntoAnExistingNodeFails() throws Exception {
        IIntegrationServerClient client = defaultClient();
        NSPackage pkg = client.createPackage("OrderProcess");
        client.makeNode(client.createInterface(pkg, NSName.create("orders")));
        NSService approve = client.createFlowService(pkg, NSName.create("orders", "approve"), NSServiceType.create("flow", null));
        client.makeNode(approve);
        client.makeNode(client.createFlowService(pkg, NSName.create("orders", "ship"), NSServiceType.create("flow", null)));
        try {
            client.copyNode(approve, pkg, NSName.create("orders", "ship"));
            fail("copied onto an existing node");
        } catch (IntegrationServerConnectionException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("already exists"));
        }
        try {
            client.moveNode(approve, pkg, NSName.create("orders", "ship"), true);
            fail("moved onto an existing node");
        } catch (IntegrationServerConnectionException e) {
            assertTrue(client.nodeExists("orders:approve"));
        }
    }

    @Test
    public void closedPortFails() throws Exception {
        int closed;
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        Properties servers = new Properties();
        servers.setProperty("Gone", "localhost:" + closed);
        try {
            new IntegrationServerConnectionManager(servers).getConnectionToIS("Gone");
            fail("connected to a closed port");
        } catch (IntegrationServerConnectionException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("java.net.ConnectException"));
        }
        ServerConfigurationManager.addLogicalServer(new LogicalServer("Gone", "localhost", String.valueOf(closed), false));
        assertNull(ISConnectionUtil.getISClientByLogicalServer("Gone", false));
    }
}
