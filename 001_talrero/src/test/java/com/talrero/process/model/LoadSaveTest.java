/*
 * Saves process diagrams built by Models.orderProcess into a temporary folder with saveToFile,
 * reads them back with loadFromFilePath, and checks what comes back: step names and kinds, the set
 * of transitions, receive types, resubmit settings, negated filter rows and retry values. One test
 * also writes the diagram as BPMN XML and looks for a few fragments in that text. Another checks
 * that a zero-byte file fails with its own exception. The transitions helper turns a diagram into
 * strings that can be compared, and saveAndLoad does the write-then-read step that several tests
 * share.
 */
package com.talrero.process.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talrero.process.model.impl.BusinessProcessDiagram;
import com.talrero.process.model.impl.WmExpression;
import com.talrero.process.model.impl.WmExpressionRow;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Set;
import java.util.TreeSet;

import javax.xml.namespace.QName;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LoadSaveTest {

	/**
	 * JUnit creates a new empty folder before each test and deletes it afterwards, so the fixed
	 * file name Order.process never clashes between tests.
	 */
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	/**
	 * Turns each transition of the canvas pool into a "source->target" string of step names, for
	 * example Check->Ship, and collects them in a TreeSet. Two diagrams then compare equal
	 * whatever order listTransitions returns and whatever objects hold the steps. Two transitions
	 * joining the same pair of names collapse into one entry.
	 */
	private static Set<String> transitions(IBusinessProcessDiagram bpd) {
		Set<String> names = new TreeSet<String>();
		for (ITransition t : bpd.getCanvasPool().listTransitions())
			names.add(t.getSource().getName() + "->" + t.getTarget().getName());
		return names;
	}

	/**
	 * Writes through the concrete class, then reads the file into a new diagram taken from the
	 * factory, so nothing carries over in memory from the original object.
	 */
	private BusinessProcessDiagram saveAndLoad(IBusinessProcessDiagram bpd) throws Exception {
		File file = new File(dir.getRoot(), "Order.process");
		((BusinessProcessDiagram) bpd).saveToFile(file);
		BusinessProcessDiagram loaded = (BusinessProcessDiagram) Models.FACTORY.newBusinessProcessDiagram();
		loaded.loadFromFilePath(file.getAbsolutePath());
		return loaded;
	}

	@Test
	public void savedProcessLoadsBackWithItsStepsAndTransitions() throws Exception {
		IBusinessProcessDiagram bpd = Models.orderProcess();
		File file = new File(dir.getRoot(), "Order.process");
		((BusinessProcessDiagram) bpd).saveToFile(file);
		// The save also writes a .config file with the same base name next to the .process file.
		assertTrue(new File(dir.getRoot(), "Order.config").isFile());

		BusinessProcessDiagram loaded = (BusinessProcessDiagram) Models.FACTORY.newBusinessProcessDiagram();
		loaded.loadFromFilePath(file.getAbsolutePath());

		assertEquals("Order", loaded.getProcessName());
		// The master steps map has one entry per step, so its size counts the steps that came back
		// from the file.
		assertEquals(4, loaded.getCanvasPool().getMasterStepsMap().size());
		assertEquals(IInvokeStep.class.isInstance(Models.step(loaded, "Ship")), true);
		assertEquals(transitions(bpd), transitions(loaded));
		// Check must have exactly one outgoing transition after the reload, so the load adds no
		// second link on the source side.
		assertEquals(1, ((ITransitionSource) Models.step(loaded, "Check")).getOutboundTransitions().size());
	}

	@Test
	public void exportsBpmnDefinitionsAndTheNextSaveLoadsBack() throws Exception {
		BusinessProcessDiagram bpd = (BusinessProcessDiagram) Models.orderProcess();
		File file = new File(dir.getRoot(), "Order.bpmn");
		bpd.saveAsBPMN(file);
		String xml = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		// The export writes the definitions root with its default namespace, sequence flows that
		// point at Check and Ship through sourceRef and targetRef, and diagram shapes keyed by
		// BPMNElement.
		assertTrue(xml.contains("<definitions xmlns=\"http://www.trisotech.com/definitions/_1275486223307\""));
		assertTrue(xml.contains("sourceRef=\"Check\" targetRef=\"Ship\""));
		assertTrue(xml.contains("<BPMNShape BPMNElement=\"Ship\""));

		// A save in the process format made after the BPMN export must give back the same
		// transitions as the diagram in memory, so the export leaves the graph unchanged.
		File process = new File(dir.getRoot(), "Order.process");
		bpd.saveToFile(process);
		BusinessProcessDiagram loaded = (BusinessProcessDiagram) Models.FACTORY.newBusinessProcessDiagram();
		loaded.loadFromFilePath(process.getAbsolutePath());
		assertEquals(transitions(bpd), transitions(loaded));
	}

	/**
	 * A zero-byte file must raise EmptyFileBpdSerializationException. The test fails if any other
	 * exception is thrown, or if none is.
	 */
	@Test(expected = EmptyFileBpdSerializationException.class)
	public void emptyFileIsReportedAsEmpty() throws Exception {
		File file = dir.newFile("Empty.process");
		((BusinessProcessDiagram) Models.FACTORY.newBusinessProcessDiagram()).loadFromFilePath(file.getAbsolutePath());
	}

	@Test
	public void receiveTypeOfASendStepLoadsBack() throws Exception {
		IBusinessProcessDiagram bpd = Models.orderProcess();
		IInvokeSendStep send = Models.FACTORY.newInvokeSendStep();
		// The step gets a send invoke type and also a receive type. Only the receive type is
		// checked after the reload.
		send.setInvokeType(IInvokeStep.InvokeType.SEND);
		send.setReceiveType(IReceiveStep.ReceiveType.ADAPTERNOTIFICATION);
		Models.add(bpd.getCanvasPool(), send, "Notify");
		BusinessProcessDiagram loaded = saveAndLoad(bpd);
		assertEquals(IReceiveStep.ReceiveType.ADAPTERNOTIFICATION, ((IInvokeSendStep) Models.step(loaded, "Notify")).getReceiveType());
	}

	@Test
	public void resubmitSettingOfAStepIsKeptWhenAnotherStepsIdIsPartOfIt() throws Exception {
		IBusinessProcessDiagram bpd = Models.orderProcess();
		IBusinessProcessConfig config = bpd.getBusinessProcessConfig();
		// The id S1 is a prefix of S12. Reading the settings back by matching ids on their leading
		// characters would mix the two entries, so each must return with its own step name and
		// flag.
		config.modifyStepEnabledForResubmitInTarget("S12", "Ship", true);
		config.modifyStepEnabledForResubmitInTarget("S1", "Check", false);
		BusinessProcessDiagram loaded = saveAndLoad(bpd);
		// Both sides are compared as sets, so the order in which the entries are stored does not
		// matter. Each entry reads id:name:flag.
		assertEquals(new TreeSet<String>(java.util.Arrays.asList("S12:Ship:true", "S1:Check:false")),
				new TreeSet<String>(loaded.getBusinessProcessConfig().getStepsEnabledForResubmitInTarget()));
	}

	@Test
	public void negatedFilterRowLoadsBackNegated() throws Exception {
		IBusinessProcessDiagram bpd = Models.orderProcess();
		IReceiveStep receive = (IReceiveStep) Models.add(bpd.getCanvasPool(), Models.FACTORY.newReceiveStep(), "Receive");
		ILogicalDataItem order = Models.FACTORY.newLogicalDataItem();
		order.setQName(new QName("orders.docs", "Order"));
		WmExpressionRow row = new WmExpressionRow();
		row.setLeftOperand(order);
		row.setNegated(true);
		WmExpression filter = new WmExpression();
		filter.addTableRow(row);
		// Sets the one-row expression as the receive step's filter. After the reload, the first
		// row must still carry the negated flag.
		receive.getFilterCondition().setExpression(filter);
		IWmExpression loaded = (IWmExpression) ((IReceiveStep) Models.step(saveAndLoad(bpd), "Receive")).getFilterCondition().getExpression();
		assertTrue(loaded.getTableRows().get(0).isNegated());
	}

	@Test
	public void receiveStepRetryCountSurvivesSaveAndLoad() throws Exception {
		IBusinessProcessDiagram bpd = Models.orderProcess();
		IStep receive = Models.add(bpd.getCanvasPool(), Models.FACTORY.newReceiveStep(), "Receive order");
		((ITransitionSource) receive).setRetryValue(3);
		// The retry value is read through the transition-source view of the reloaded step, the
		// same view used to set it to 3.
		assertEquals(3, ((ITransitionSource) Models.step(saveAndLoad(bpd), "Receive order")).getRetryValue());
	}
}
