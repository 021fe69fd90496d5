/*
 * Tests the two model validators on the order process and on small variants of it. Each test first
 * checks that an unchanged model validates with no errors. It then makes one change and expects
 * exactly one error. The error should be of type ERROR, and where it is checked, it should be tied
 * to the changed step by its uid string.
 */
package com.talrero.process.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.talrero.process.model.impl.WmExpression;
import com.talrero.process.model.impl.WmExpressionRow;
import com.talrero.process.model.validator.ModelErrorInfo;
import com.talrero.process.model.validator.ProcessGraphUIValidator;
import com.talrero.process.model.validator.ProcessModelValidator;

import java.util.Arrays;

import javax.xml.namespace.QName;

import org.junit.Test;

public class ValidateTest {

	@Test
	public void modelValidatorReportsAnEndEventWithoutInboundTransition() {
		// Baseline: the unchanged order process must pass, so the later failure can only come from
		// the added step.
		ProcessModelValidator sound = new ProcessModelValidator(Models.orderProcess());
		assertTrue(sound.validate());
		assertEquals(0, sound.getModelErrors().size());

		IBusinessProcessDiagram bpd = Models.orderProcess();
		INoneEventStep loose = Models.FACTORY.newNoneStartEventStep();
		loose.setEventType(IEvent.EventType.END);
		// The extra end event is never connected, so it is the only step with no inbound
		// transition.
		Models.add(bpd.getCanvasPool(), loose, "Loose end");
		ProcessModelValidator validator = new ProcessModelValidator(bpd);

		assertFalse(validator.validate());
		assertEquals(1, validator.getModelErrors().size());
		ModelErrorInfo error = validator.getModelErrors().get(0);
		assertEquals(ModelErrorInfo.ErrorType.ERROR, error.getErrorType());
		// Errors point at their model element by the element's uid as a string.
		assertEquals(loose.getUid().toString(), error.getModelId());
		// The assertion message is the error text itself, so a failing run shows what the
		// validator reported.
		assertTrue(error.getLocalizedErrorMsg(), error.getLocalizedErrorMsg().contains("Loose end"));
	}

	@Test
	public void graphValidatorReportsAnOversizedProcessName() {
		ProcessGraphUIValidator sound = new ProcessGraphUIValidator(Models.orderProcess());
		assertTrue(sound.validate());
		assertEquals(0, sound.getErrorStack().size());

		IBusinessProcessDiagram bpd = Models.orderProcess();
		// A process name of 1025 'n' characters is expected to produce exactly one graph error.
		char[] name = new char[1025];
		Arrays.fill(name, 'n');
		bpd.setProcessName(new String(name));
		ProcessGraphUIValidator validator = new ProcessGraphUIValidator(bpd);

		assertFalse(validator.validate());
		assertEquals(1, validator.getErrorStack().size());
		assertEquals(ModelErrorInfo.ErrorType.ERROR, validator.getErrorStack().get(0).getErrorType());
	}

	@Test
	public void modelValidatorRejectsADocumentTypedTermInAReceiveFilter() {
		// A fresh diagram, because the filter needs a receive step with a message type of its own.
		IBusinessProcessDiagram bpd = Models.FACTORY.newBusinessProcessDiagram();
		bpd.setProcessName("Orders");
		IReceiveStep receive = (IReceiveStep) Models.add(bpd.getCanvasPool(), Models.FACTORY.newReceiveStep(), "Receive order");
		receive.setOutputMessageType(new QName("orders.docs", "Order"));
		INoneEventStep end = Models.FACTORY.newNoneStartEventStep();
		end.setEventType(IEvent.EventType.END);
		Models.connect(receive, Models.add(bpd.getCanvasPool(), end, "End"));
		ProcessModelValidator sound = new ProcessModelValidator(bpd);
		// On failure, the message shows the errors the sound model reported.
		assertTrue(String.valueOf(sound.getModelErrors()), sound.validate());

		// The filter row's left operand is a data item typed with the same document type as the
		// receive step's output message.
		ILogicalDataItem order = Models.FACTORY.newLogicalDataItem();
		order.setType(new QName("orders.docs", "Order"));
		WmExpressionRow row = new WmExpressionRow();
		row.setLeftOperand(order);
		WmExpression filter = new WmExpression();
		filter.addTableRow(row);
		receive.getFilterCondition().setExpression(filter);
		ProcessModelValidator validator = new ProcessModelValidator(bpd);

		assertFalse(validator.validate());
		assertEquals(1, validator.getModelErrors().size());
		// The error is tied to the receive step that owns the filter.
		assertEquals(receive.getUid().toString(), validator.getModelErrors().get(0).getModelId());
	}
}
