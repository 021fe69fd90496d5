/*
 * Parses the saved order process and takes the receipt model the parser built. The test fills it
 * with what the generators would add: a server, step inputs and outputs, two triggers, a PRT
 * fragment and a business calendar. It writes the receipt to XML bytes, parses them with Xerces
 * and reads the document element back. It then compares the copy's process data, servers, step
 * entries, triggers, fragments and calendars with the original.
 */
package com.talrero.process.generator.receipt.persist;

import static com.talrero.process.generator.TestProcesses.uid;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.talrero.process.generator.TestProcesses;
import com.talrero.process.generator.model.ILogicProcessGeneratedTriggerModel;
import com.talrero.process.generator.model.ILogicProcessModel;
import com.talrero.process.generator.model.ILogicProcessStepGeneratedComponentModel;
import com.talrero.process.generator.model.impl.LogicProcessGeneratedComponentsModel;
import com.talrero.process.generator.model.impl.LogicProcessGeneratedPRTFragmentModel;
import com.talrero.process.generator.model.impl.LogicProcessGeneratedTriggerModel;
import com.talrero.process.generator.model.impl.LogicServerConnectionModel;
import com.talrero.process.generator.plugins.parsers.modelerfile.ModelerFileParser;
import com.talrero.process.model.IBusinessProcessDiagram;

import java.io.ByteArrayInputStream;
import java.util.Collections;
import java.util.Map;

import org.apache.xerces.parsers.DOMParser;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.xml.sax.InputSource;

/**
 * The generation receipt of a parsed process, written as the receipt table keeps it and read back
 * as the next generation reads it to find what the previous one left on the servers.
 */
public class ReceiptRoundTripTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	/**
	 * Makes a trigger model on IS_1 with the given qualified name and trigger type.
	 */
	private static LogicProcessGeneratedTriggerModel trigger(String name, String type) {
		LogicProcessGeneratedTriggerModel t = new LogicProcessGeneratedTriggerModel();
		t.setGeneratedTriggerQualName(name);
		t.setLogicServer("IS_1");
		t.setTriggerType(type);
		return t;
	}

	@Test
	public void receiptReadsBackWithItsStepsServersTriggersAndFragments() throws Exception {
		IBusinessProcessDiagram bpd = TestProcesses.orderProcess(dir.getRoot());
		ILogicProcessModel lpm = new ModelerFileParser(new TestProcesses.Log(), null).parseProcessModel(bpd);
		// The receipt is the parser's own model object, so everything added below goes into the
		// XML it writes.
		LogicProcessGeneratedComponentsModel receipt = (LogicProcessGeneratedComponentsModel) lpm.getLogicProcessGeneratedComponentsModel();
		// JMS is set and EDA is left untouched, so the read-back must show true and false.
		receipt.setIsJMS(true);
		// what the generators add to it
		LogicServerConnectionModel server = new LogicServerConnectionModel();
		server.setHost("localhost");
		server.setPort("5555");
		receipt.set_serverMap(Collections.singletonMap("IS_1", server));
		// Check's step entry already exists from parsing and is found by the step's uid string.
		ILogicProcessStepGeneratedComponentModel check = receipt.getProcessStepGeneratedComponentModel(uid(bpd, "Check"));
		check.addInput("order", "OrderPackage.docs:Order");
		check.addOutput("status", "string");
		check.addInputSubscribedDoc("OrderPackage.docs:Order");
		check.setIsTask(true);
		// the transition trigger is kept under the bare server name, the subscription trigger under server-type
		receipt.addGeneratedTriggerModel("IS_1", trigger("OrderPackage.Order.IS_1:transitionTrigger", "TransitionTrigger"));
		receipt.addGeneratedTriggerModel("IS_1-SubscriptionTrigger", trigger("OrderPackage.Order.IS_1:subscriptionTrigger", "SubscriptionTrigger"));
		LogicProcessGeneratedPRTFragmentModel fragment = new LogicProcessGeneratedPRTFragmentModel();
		fragment.setFragmentQualifiedName("OrderPackage.Order:fragment");
		receipt.addGeneratedPRTFragmentModel("IS_1", fragment);
		// Maps the calendar Office to server IS_1; it reads back as a one-entry map.
		receipt.add_processBusinessCalendars("Office", "IS_1");

		// writeObject yields the XML as a byte stream; readXML is called on the receipt object but
		// is handed only the parsed element, and its result is compared with the receipt.
		byte[] xml = receipt.writeObject().toByteArray();
		DOMParser parser = new DOMParser();
		parser.parse(new InputSource(new ByteArrayInputStream(xml)));
		LogicProcessGeneratedComponentsModel back = receipt.readXML(parser.getDocument().getDocumentElement());

		// The id comes from setProcessId in TestProcesses, the label from the process name and the
		// package from the package name.
		assertEquals("OrderProcess", back.get_processId());
		// The version is set by the parser, so it is only compared, not given a fixed value.
		assertEquals(receipt.get_processVersion(), back.get_processVersion());
		assertEquals("Order", back.get_processLabel());
		assertEquals("OrderPackage", back.getGeneratedPackage());
		assertTrue(back.getIsJMS());
		assertFalse(back.getIsEDA());
		// Only the port string is checked for the server read back under IS_1.
		assertEquals("5555", ((LogicServerConnectionModel) back.get_serverMap().get("IS_1")).getPort());

		// Both sides must hold the same step ids, one entry for each step the parser created.
		assertEquals(receipt.getProcessStepGeneratedComponentModels().keySet(), back.getProcessStepGeneratedComponentModels().keySet());
		for (ILogicProcessStepGeneratedComponentModel step : receipt.getProcessStepGeneratedComponentModels().values()) {
			ILogicProcessStepGeneratedComponentModel read = back.getProcessStepGeneratedComponentModel(step.getProcessStepId());
			assertEquals(step.getGeneratedComponentQualifiedName(), read.getGeneratedComponentQualifiedName());
			// IS_1 is the logical server TestProcesses sets on every step.
			assertEquals("IS_1", read.getLogicServer());
			assertEquals(step.getStepType(), read.getStepType());
			assertEquals(step.isTask(), read.isTask());
		}
		// Only Check was given inputs, outputs and a subscribed document, so only its lists are
		// compared.
		ILogicProcessStepGeneratedComponentModel readCheck = back.getProcessStepGeneratedComponentModel(uid(bpd, "Check"));
		assertEquals(check.getInputs(), readCheck.getInputs());
		assertEquals(check.getOutputs(), readCheck.getOutputs());
		assertEquals(check.getInputSubscribedDocs(), readCheck.getInputSubscribedDocs());

		// read back, every trigger is keyed server-type, as the next generation looks them up
		Map<String, ILogicProcessGeneratedTriggerModel> triggers = back.getGeneratedTriggerModels();
		// The transition trigger was added under IS_1 and reads back under IS_1-TransitionTrigger;
		// a count of two shows no extra entry under the bare name remains.
		assertEquals(2, triggers.size());
		assertEquals("OrderPackage.Order.IS_1:transitionTrigger", triggers.get("IS_1-TransitionTrigger").getGeneratedTriggerQualName());
		assertEquals("OrderPackage.Order.IS_1:subscriptionTrigger", triggers.get("IS_1-SubscriptionTrigger").getGeneratedTriggerQualName());
		// Fragments stay keyed by the bare server name.
		assertEquals("OrderPackage.Order:fragment", back.getPRTFragments().get("IS_1").getFragmentQualifiedName());
		assertEquals(Collections.singletonMap("Office", "IS_1"), back.get_processBusinessCalendarList());
	}
}
