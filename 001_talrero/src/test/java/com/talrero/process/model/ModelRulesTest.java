/*
 * Checks rules of the process model that need no file: version comparison in
 * Utils.isPreviousVersion, encoding of process ids in ProcessIDUtil, cycle detection and default
 * names in BpdUtil, the duplicate step-name check in ProcessGraphUIValidator, cloning of gateway
 * and timer steps, a receive step's data interests, and the messages of LocalizedException. Each
 * test builds its own diagram, so tests share no model state.
 */
package com.talrero.process.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.talrero.exceptions.LocalizedException;
import com.talrero.process.model.impl.ReceiveStep;
import com.talrero.process.model.validator.ProcessGraphUIValidator;

import java.util.Collections;

import javax.xml.namespace.QName;

import org.junit.Test;

public class ModelRulesTest {

	@Test
	public void versionsCompareNumericallyBySegment() {
		IBusinessProcessDiagram bpd = Models.FACTORY.newBusinessProcessDiagram();
		bpd.setModelVersion("9.2");
		// Segments compare as numbers, so 9.2 comes before 9.12 (2 < 12). Compared as text, "2"
		// would sort after "1".
		assertTrue(Utils.isPreviousVersion(bpd, "9.12"));
		// A segment missing from 9.2 counts as 0, so 9.2 equals 9.2.0 and is not earlier.
		assertFalse(Utils.isPreviousVersion(bpd, "9.2.0"));
		// The first segment decides here: 9 > 8, so 9.2 is not earlier than 8.2.5.
		assertFalse(Utils.isPreviousVersion(bpd, "8.2.5"));
		bpd.setModelVersion("9.2beta");
		// A version with a non-numeric suffix such as 9.2beta counts as earlier than plain 9.2.
		assertTrue(Utils.isPreviousVersion(bpd, "9.2"));
	}

	@Test
	public void processIdOfAWorkspacePathLeadsBackToThePath() throws Exception {
		// The leading slash and the .process extension are dropped. A path with no space or other
		// special character keeps its text.
		String plain = ProcessIDUtil.getProcessIDFromWorkspacePath("/Sales/orders/Order_2.process");
		assertEquals("Sales/orders/Order_2", plain);
		assertFalse(ProcessIDUtil.isPunyCoded(plain));

		// The space forces an encoded id. It differs from the plain form, yet it decodes back to
		// the exact workspace path, including the leading slash and the extension.
		String path = "/Sales/orders/Order entry.process";
		String id = ProcessIDUtil.getProcessIDFromWorkspacePath(path);
		assertNotEquals("Sales/orders/Order entry", id);
		assertTrue(ProcessIDUtil.isPunyCoded(id));
		assertEquals(path, ProcessIDUtil.getWorkspacePathFromProcessId(id));
	}

	@Test
	public void cyclesAreFoundOnlyWhenATransitionLeadsBack() {
		IBusinessProcessDiagram bpd = Models.orderProcess();
		// The order process has no loop. Adding Ship -> Check closes one with the existing Check
		// -> Ship.
		assertFalse(BpdUtil.containsCyclicGraph(bpd.getCanvasPool()));
		Models.connect(Models.step(bpd, "Ship"), Models.step(bpd, "Check"));
		assertTrue(BpdUtil.containsCyclicGraph(bpd.getCanvasPool()));
	}

	@Test
	public void defaultNamesCountOnFromTheHighestNumberUsed() {
		IBusinessProcessDiagram bpd = Models.orderProcess();
		// When no step name starts with the prefix, numbering starts at 1.
		assertEquals("Step1", BpdUtil.uniqueDefaultName(bpd, "Step"));
		Models.add(bpd.getCanvasPool(), Models.FACTORY.newInvokeStep(), "Step 7");
		Models.add(bpd.getCanvasPool(), Models.FACTORY.newInvokeStep(), "Step2");
		// The highest number after the prefix wins, with or without a space before it. "Step 7"
		// and "Step2" give 7, so the next name is Step8, not Step3.
		assertEquals("Step8", BpdUtil.uniqueDefaultName(bpd, "Step"));
		// A number after a trailing underscore is raised by one. A name with no trailing number
		// gets _1 added.
		assertEquals("Step_3", BpdUtil.incrementName("Step_2"));
		assertEquals("Step_x_1", BpdUtil.incrementName("Step_x"));
	}

	@Test
	public void repeatedStepNamesAreReportedOnce() {
		IBusinessProcessDiagram bpd = Models.orderProcess();
		ProcessGraphUIValidator unique = new ProcessGraphUIValidator(bpd);
		assertTrue(unique.checkStepNames());

		Models.add(bpd.getCanvasPool(), Models.FACTORY.newInvokeStep(), "Check");
		ProcessGraphUIValidator validator = new ProcessGraphUIValidator(bpd);
		// Two steps named Check give a single error rather than one per step, and that error's
		// code contains the repeated name.
		assertFalse(validator.checkStepNames());
		assertEquals(1, validator.getErrorStack().size());
		assertTrue(validator.getErrorStack().get(0).getErrorCode().contains("Check"));
	}

	@Test
	public void aModelVersionWithFewerSegmentsIsEarlierWhenTheExtraSegmentIsNonZero() {
		IBusinessProcessDiagram bpd = Models.FACTORY.newBusinessProcessDiagram();
		bpd.setModelVersion("8.2");
		// The segment missing from 8.2 counts as 0. Since 0 < 5, 8.2 is earlier than 8.2.5, but it
		// equals 8.2.0.
		assertTrue(Utils.isPreviousVersion(bpd, "8.2.5"));
		assertFalse(Utils.isPreviousVersion(bpd, "8.2.0"));
	}

	@Test
	public void aClonedGatewayKeepsItsOutputType() throws Exception {
		IGatewayStep gateway = (IGatewayStep) Models.add(Models.orderProcess().getCanvasPool(), Models.FACTORY.newGatewayStep(), "Route");
		// The output message type given here is the value the clone must keep.
		gateway.preconfigure("Route", "IS_1", null, new QName("orders.docs", "Order"));
		assertEquals(new QName("orders.docs", "Order"), ((IGatewayStep) Models.FACTORY.clone(gateway)).getOutputMessageType());
	}

	@Test
	public void aClonedTimerHasATimeoutOfItsOwn() throws Exception {
		ITimerEventStep timer = (ITimerEventStep) Models.add(Models.orderProcess().getCanvasPool(), Models.FACTORY.newTimerEventStep(), "Wait");
		timer.getTimeout().setTimeoutValue(5);
		// The clone must get its own timeout object. Setting the copy to 9 must leave the original
		// at 5, which fails if the two share one timeout.
		ITimerEventStep copy = (ITimerEventStep) Models.FACTORY.clone(timer);
		copy.getTimeout().setTimeoutValue(9);
		assertEquals(5, timer.getTimeout().getTimeoutValue());
	}

	@Test
	public void aReceiveStepIsInterestedOnlyInAConfiguredOutputType() {
		ReceiveStep receive = (ReceiveStep) Models.add(Models.orderProcess().getCanvasPool(), Models.FACTORY.newReceiveStep(), "Receive");
		assertEquals(Collections.emptyList(), receive.getDataDefinitionInterests());
		// An output type made only of the local name Unconfigured, with no namespace, is not
		// reported as an interest. The namespace-qualified type below is reported.
		receive.setOutputMessageType(new QName("Unconfigured"));
		assertEquals(Collections.emptyList(), receive.getDataDefinitionInterests());
		receive.setOutputMessageType(new QName("orders.docs", "Order"));
		assertEquals(Collections.singletonList(new QName("orders.docs", "Order")), receive.getDataDefinitionInterests());
	}

	@Test
	public void anExceptionWithoutAMessageKeyKeepsItsMessage() {
		assertEquals("no order", new LocalizedException("no order").getMessage());
		// Given a cause and no message key, the message is the cause's toString: class name,
		// colon, then the cause's message.
		assertEquals("java.io.IOException: disk", new LocalizedException(new java.io.IOException("disk")).getMessage());
	}
}
