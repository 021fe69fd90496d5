/*
 * Starts a local test server on a free port before each test, registers it as logical server IS_1,
 * and stops it afterwards. The tests parse a diagram into a logic process model with
 * ModelerFileParser, and run the flow service, trigger and PRT fragment generators against the
 * server through GeneratorConnectionManager. They then read back nodes, a trigger report and the
 * server's listing. Other tests check the text of CodeGenMessage, the errors
 * ProcessGenerationValidator reports for one bad transition, and the folders listed for a package
 * through IntegrationServerClient.
 */
package com.talrero.process.generator;

import static com.talrero.process.generator.TestProcesses.uid;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.softwareag.is.core.logicalservers.LogicalServer;
import com.softwareag.is.core.servers.ServerConfigurationManager;
import com.talrero.process.connection.is.IIntegrationServerClient;
import com.talrero.process.connection.is.WmISTypes;
import com.talrero.process.generator.connection.GeneratorConnectionManager;
import com.talrero.process.generator.model.ILogicProcessGeneratedComponentsModel;
import com.talrero.process.generator.model.ILogicProcessGeneratedTriggerModel;
import com.talrero.process.generator.model.ILogicProcessModel;
import com.talrero.process.generator.model.ILogicServerConnectionModel;
import com.talrero.process.generator.model.impl.LogicServerConnectionModel;
import com.talrero.process.generator.plugins.parsers.modelerfile.ModelerFileParser;
import com.talrero.process.generator.util.ConnectionData;
import com.talrero.process.generator.util.IntegrationServerClient;
import com.talrero.process.generator.util.PasswordData;
import com.talrero.process.model.IBusinessProcessDiagram;
import com.talrero.process.model.IEvent;
import com.talrero.process.model.IJoin;
import com.talrero.process.model.ILogicalDataItem;
import com.talrero.process.model.IReceiveStep;
import com.talrero.process.model.IStep;
import com.talrero.process.model.ITransition;
import com.talrero.process.model.ITransitionTarget;
import com.talrero.process.model.IWmExpression.OperatorEnum;
import com.talrero.process.model.IWmExpression;
import com.talrero.stubs.server.StandInServer;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.flow.FlowElement;
import com.wm.lang.flow.FlowInvoke;
import com.wm.lang.flow.FlowService;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSPackage;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import javax.xml.namespace.QName;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Generates flow services, triggers and the PRT fragment of a parsed process on the stand-in
 * Integration Server and reads them back from it.
 */
public class GenerationTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	private StandInServer server;
	private int port;

	@Before
	public void startServer() throws Exception {
		Properties settings = new Properties();
		// Port 0 lets the server pick any free port. start returns the port it bound, and every
		// connection below uses it.
		settings.setProperty("port", "0");
		server = new StandInServer(settings);
		port = server.start();
		// Registers the logical name IS_1, which the diagrams and generators refer to, against
		// this run's port.
		ServerConfigurationManager.addLogicalServer(new LogicalServer("IS_1", "localhost", String.valueOf(port), false));
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void generatedAssetsStandOnTheServer() throws Exception {
		TestProcesses.Log log = new TestProcesses.Log();
		Properties servers = new Properties();
		servers.setProperty("IS_1", "localhost:" + port);
		// Maps the logical name IS_1 to host:port. The second Properties is passed empty.
		GeneratorConnectionManager cm = new GeneratorConnectionManager(servers, new Properties());

		IBusinessProcessDiagram bpd = TestProcesses.orderProcess(dir.getRoot());
		ILogicProcessModel lpm = new ModelerFileParser(log, cm).parseProcessModel(bpd);
		// These flags mark a first generation with changed subscription and transition triggers.
		// The JMS test below sets only the first two.
		lpm.setIsModelFirstGeneration(true);
		lpm.setIsSubscriptionTriggerChange(true);
		lpm.setIsTransitionTriggerChange(true);
		ILogicServerConnectionModel connection = new LogicServerConnectionModel();
		connection.setHost("localhost");
		connection.setPort(String.valueOf(port));
		Map<String, ILogicServerConnectionModel> logicServers = new HashMap<String, ILogicServerConnectionModel>();
		logicServers.put("IS_1", connection);
		// Connection settings keyed by logical server name, here IS_1 alone.
		lpm.setLogicServerModels(logicServers);

		// All three generators share the logic process model. Its generated-components model
		// collects the names that are checked below.
		new FlowServiceGenerator(cm, new LinkedList(), log).generateFlowServices(lpm, null);
		new TriggerGenerator(cm, new LinkedList(), log).generateTriggers(lpm, null);
		new PRTFragmentGenerator(cm, new LinkedList(), log, null).generatePRTFragments(lpm, null);

		IIntegrationServerClient client = cm.getConnectionToIS("IS_1");
		// Clears what the client may have cached before generation, so getNode reads the nodes as
		// they now stand on the server.
		client.clearCache();
		ILogicProcessGeneratedComponentsModel receipt = lpm.getLogicProcessGeneratedComponentsModel();
		for (String step : new String[] { "Check", "Ship" }) {
			// Each step's generated flow is found in the receipt by the step's uid, then fetched
			// from the server by its qualified name.
			String flow = receipt.getProcessStepGeneratedComponentModel(uid(bpd, step)).getGeneratedComponentQualifiedName();
			NSNode node = client.getNode(NSName.create(flow));
			assertTrue(flow + " " + log.messages, node instanceof FlowService);
			FlowElement invoke = ((FlowService) node).getFlowRoot().getNodeAt(0);
			// The first node of each generated flow must invoke wm.server:ping. The server listing
			// is used as the failure message, so a mismatch shows what the server holds.
			assertEquals(server.listing(), "wm.server:ping", ((FlowInvoke) invoke).getService().getFullName());
		}
		assertFalse(log.messages.toString(), receipt.getGeneratedTriggerModels().isEmpty());
		for (ILogicProcessGeneratedTriggerModel trigger : receipt.getGeneratedTriggerModels().values())
			assertNotNull(trigger.getGeneratedTriggerQualName(), client.getNode(NSName.create(trigger.getGeneratedTriggerQualName())));
		// The PRT fragment must have registered the model on the server, which lists it by process
		// id and version.
		assertTrue(server.listing(), server.listing().contains("model " + lpm.getProcessId() + " version " + lpm.getProcessVersion()));
	}

	@Test
	public void aMessageReadsTheSameEachTimeWithItsArgumentsSubstituted() throws Exception {
		CodeGenMessage error = new CodeGenMessage(1, "S1", "Service not found", "Error");
		// The message text is the severity, a colon, the message, then Step ID with the id in
		// quotes. toString returns the same text.
		assertEquals("Error: Service not found Step ID: \"S1\"", error.getMessage());
		assertEquals(error.getMessage(), error.toString());

		Vector args = new Vector(Collections.singletonList("a:b"));
		// {0} takes the first vector element. The exception's message and the start of a stack
		// trace follow on new lines: "No service a:b", then "down", then "at ...".
		String failed = new CodeGenMessage(2, "", "No service {0}", args, "Error", new Exception("down")).getMessage();
		assertTrue(failed, failed.startsWith("Error: No service a:b\ndown\nat "));
	}

	@Test
	public void anInvalidTransitionFailsValidationThoughALaterOneIsValid() throws Exception {
		IBusinessProcessDiagram bpd = TestProcesses.orderProcess(dir.getRoot());
		// Check -> Ship, the second of the three transitions, leaves a multi-merge OR join by an
		// unsatisfied-join transition, which is an error; Ship -> End after it is valid
		IJoin join = TestProcesses.FACTORY.newJoin();
		join.setType(IJoin.JoinType.PRT_MULTIMERGE_OR);
		// The join is set on Check, the transition's source, seen through its transition-target
		// view.
		ITransition checkToShip = bpd.getCanvasPool().listTransitions().get(1);
		((ITransitionTarget) checkToShip.getSource()).setJoin(join);
		checkToShip.setType(ITransition.TransitionType.UNSATISFIEDJOIN);

		ProcessGenerationValidator validator = new ProcessGenerationValidator(bpd, new TestProcesses.Log());
		assertFalse(validator.validate());
		// Exactly one error: validation goes on past the bad transition and reports nothing for
		// the valid one after it.
		assertEquals(1, validator.getErrors().size());
	}

	@Test
	public void aJMSDocumentReceivedWithAndWithoutFilterIsRoutedUnfiltered() throws Exception {
		TestProcesses.Log log = new TestProcesses.Log();
		Properties servers = new Properties();
		servers.setProperty("IS_1", "localhost:" + port);
		GeneratorConnectionManager cm = new GeneratorConnectionManager(servers, new Properties());

		IBusinessProcessDiagram bpd = TestProcesses.FACTORY.newBusinessProcessDiagram();
		bpd.setProcessName("Orders");
		bpd.setPackageName("OrderPackage");
		bpd.setProcessId("OrdersProcess");
		// The first receive step is typed as a start event. Both steps below receive orders:Order
		// over JMS.
		IStep any = TestProcesses.add(bpd.getCanvasPool(), TestProcesses.FACTORY.newReceiveStep(IEvent.EventType.START), "Any order");
		IStep open = TestProcesses.add(bpd.getCanvasPool(), TestProcesses.FACTORY.newReceiveStep(), "Open order");
		TestProcesses.connect(any, open);
		for (IStep s : new IStep[] { any, open }) {
			((IReceiveStep) s).setOutputMessageType(new QName("orders", "Order"));
			((IReceiveStep) s).setReceiveProtocol(IReceiveStep.ReceiveProtocol.JMS);
		}
		IWmExpression filter = (IWmExpression) TestProcesses.FACTORY.newExpression();
		ILogicalDataItem order = TestProcesses.FACTORY.newLogicalDataItem();
		// The data item has an empty namespace and the record type. The row compares its status
		// field, as a string, for equality with open.
		order.setQName(new QName("", "Order"));
		order.setType(WmISTypes.RECORD);
		IWmExpression.IWmExpressionRow row = TestProcesses.FACTORY.newExpressionRow();
		row.setLeftOperand(order);
		row.setLeftFieldPath("status");
		row.setLeftType(WmISTypes.STRING);
		row.setOperator(OperatorEnum.EQUALS);
		row.setRightOperand("open");
		// Only the second step gets this filter, so the same document type is received both with
		// and without a filter.
		filter.addTableRow(row);
		((IReceiveStep) open).getFilterCondition().setExpression(filter);
		ILogicProcessModel lpm = new ModelerFileParser(log, cm).parseProcessModel(bpd);
		lpm.setIsModelFirstGeneration(true);
		lpm.setIsSubscriptionTriggerChange(true);
		// An empty connection model for IS_1, since this test generates only triggers.
		lpm.setLogicServerModels(Collections.singletonMap("IS_1", new LogicServerConnectionModel()));

		new TriggerGenerator(cm, new LinkedList(), log).generateTriggers(lpm, null);

		// The subscription trigger is found in the receipt under the logical server name followed
		// by -SubscriptionTrigger.
		IData in = IDataFactory.create();
		IDataUtil.put(in.getCursor(), "triggerName", lpm.getLogicProcessGeneratedComponentsModel()
				.getGeneratedTriggerModels().get("IS_1-SubscriptionTrigger").getGeneratedTriggerQualName());
		// The trigger report comes from the server through a generic invoke, and the filters of
		// its routing rules are joined one per line.
		IData trigger = IDataUtil.getIData(cm.getConnectionToIS("IS_1").invoke("wm.server.jms", "getTriggerReport", in).getCursor(), "trigger");
		String filters = "";
		for (IData rule : IDataUtil.getIDataArray(trigger.getCursor(), "routingRules"))
			filters += IDataUtil.getString(rule.getCursor(), "filter") + "\n";
		// One routing rule must match on the document type alone, so the receive without a filter
		// is routed without the status condition.
		assertTrue(filters, filters.contains("%properties/documentType% = \"orders:Order\"\n"));
	}

	@Test
	public void aPackageTreeListsTheFoldersOfItsPackage() throws Exception {
		IntegrationServerClient client = new IntegrationServerClient(false);
		client.connect(new ConnectionData("localhost:" + port, "Administrator"), new PasswordData("manage", null, null));
		NSPackage pkg = client.createPackage("OrderPackage");
		// Creates the folder OrderPackage.flows in the package, which gives one child when the
		// package is listed with SERVICE_INT.
		client.makeNode(client.createInterface(pkg, NSName.create("OrderPackage.flows")));
		assertEquals(1, client.getFullListOfDataTypes("IS_1", IntegrationServerClient.SERVICE_INT, "OrderPackage").getChildCount());
	}
}
