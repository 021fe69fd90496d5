/*
 * Builds small diagrams in memory, each with Start and End events, and parses each one with
 * ModelerFileParser without a connection manager. The tests then inspect the logic process model,
 * where step models are keyed by uid string and output transitions by the target's uid string. The
 * cases are an exclusive gateway with a conditional and an else branch meeting in an or-join, a
 * container step with two children, a cancel handler, a loop maximum field that names no data
 * item, and a throw event carrying a Trading Networks document type.
 */
package com.talrero.process.generator.plugins.parsers.modelerfile;

import static com.talrero.process.generator.TestProcesses.add;
import static com.talrero.process.generator.TestProcesses.connect;
import static com.talrero.process.generator.TestProcesses.pingStep;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talrero.process.connection.is.WmISTypes;
import com.talrero.process.generator.TestProcesses;
import com.talrero.process.generator.model.ILogicGatewayStepModel;
import com.talrero.process.generator.model.ILogicProcessModel;
import com.talrero.process.generator.model.ILogicProcessStepDocumentModel;
import com.talrero.process.generator.model.ILogicProcessStepModel;
import com.talrero.process.generator.model.ILogicProcessStepOutputTransitionModel;
import com.talrero.process.generator.model.ILogicProcessStepTNDocumentModel;
import com.talrero.process.generator.model.ILogicSubprocessStepModel;
import com.talrero.process.model.IBusinessProcessDiagram;
import com.talrero.process.model.IContainer;
import com.talrero.process.model.IEvent;
import com.talrero.process.model.IGatewayStep;
import com.talrero.process.model.IJoin;
import com.talrero.process.model.ILogicalDataItem;
import com.talrero.process.model.INoneEventStep;
import com.talrero.process.model.IReceiveStep;
import com.talrero.process.model.IStep;
import com.talrero.process.model.ITransition;
import com.talrero.process.model.ITransitionTarget;
import com.talrero.process.model.IWmExpression;
import com.talrero.process.model.IWmExpression.OperatorEnum;
import com.talrero.process.model.impl.BpdFactory;

import java.util.Collections;

import javax.xml.namespace.QName;

import org.junit.Before;
import org.junit.Test;

/**
 * The parser on a split by a gateway with a conditional and an else transition that meet again in
 * a join, and on a subprocess holding steps of its own.
 */
public class ParserBranchesTest {

	private static final BpdFactory F = TestProcesses.FACTORY;

	/**
	 * Rebuilt before each test, so every test adds its own steps to a fresh diagram.
	 */
	private IBusinessProcessDiagram bpd;
	private IStep start, end;

	@Before
	public void diagram() {
		bpd = F.newBusinessProcessDiagram();
		bpd.setProcessName("Order");
		bpd.setPackageName("OrderPackage");
		start = add(bpd.getCanvasPool(), F.newNoneStartEventStep(), "Start");
		// End is made from a none start event step and then given the END event type.
		end = add(bpd.getCanvasPool(), F.newNoneStartEventStep(), "End");
		((INoneEventStep) end).setEventType(IEvent.EventType.END);
	}

	/**
	 * Looks up a step's model by the uid's string form; the map values need a cast.
	 */
	private ILogicProcessStepModel model(ILogicProcessModel lpm, IStep step) {
		return (ILogicProcessStepModel) lpm.getLogicProcessSteps().get(step.getUid().toString());
	}

	/**
	 * Returns the output transition of the from step to the target, or null when there is none,
	 * which the subprocess test checks for.
	 */
	private static ILogicProcessStepOutputTransitionModel out(ILogicProcessStepModel from, IStep to) {
		return (ILogicProcessStepOutputTransitionModel) from.getLogicProcessStepOutputTransitionModel().get(to.getUid().toString());
	}

	@Test
	public void gatewayBranchesCarryTheConditionAndItsNegationAndMeetInAJoin() {
		IGatewayStep gate = (IGatewayStep) add(bpd.getCanvasPool(), F.newGatewayStep(), "Big order?");
		gate.setGatewayType(IGatewayStep.GatewayType.EXCLUSIVE);
		IStep approve = add(bpd.getCanvasPool(), pingStep(), "Approve");
		IStep check = add(bpd.getCanvasPool(), pingStep(), "Check");
		IStep ship = add(bpd.getCanvasPool(), pingStep(), "Ship");
		connect(start, gate);
		// Builds a one-row condition: field amount, an integer, greater than 100.
		IWmExpression big = ConditionGeneratorTest.expression();
		ConditionGeneratorTest.row(big, "amount", WmISTypes.INTEGER, OperatorEnum.GREATER_THAN, "100", null);
		// The branch to Approve carries the expression; the branch to Check is the else branch and
		// gets no expression of its own.
		connect(gate, approve).getCondition().setExpression(big);
		connect(gate, check).setType(ITransition.TransitionType.ELSE);
		connect(approve, ship);
		connect(check, ship);
		IJoin join = F.newJoin();
		join.setType(IJoin.JoinType.BOOLEAN_OR);
		((ITransitionTarget) ship).setJoin(join);
		connect(ship, end);

		ILogicProcessModel lpm = new ModelerFileParser(new TestProcesses.Log(), null).parseProcessModel(bpd);

		ILogicProcessStepModel gateModel = model(lpm, gate);
		assertEquals(ILogicProcessStepModel.StepType.GATEWAY, gateModel.getStepType());
		assertEquals(IGatewayStep.GatewayType.EXCLUSIVE, ((ILogicGatewayStepModel) gateModel).getGatewayType());
		// The field appears as %Order/amount%, the process name then the field, and the else
		// branch gets the other branch's condition wrapped in !( ).
		assertEquals("%Order/amount% > 100", out(gateModel, approve).getConditionExpression());
		assertEquals("!(%Order/amount% > 100)", out(gateModel, check).getConditionExpression());
		assertTrue(out(gateModel, check).isElseTransition());

		ILogicProcessStepModel shipModel = model(lpm, ship);
		assertEquals("or", shipModel.getJoinType());
		// Each join operand names an incoming transition as TX-FROM- plus the source step's uid;
		// the operand order is not fixed, so both orders are accepted.
		String a = "TX-FROM-" + approve.getUid(), c = "TX-FROM-" + check.getUid();
		String joinExpression = shipModel.getJoinExpression();
		assertTrue(joinExpression, joinExpression.equals("(or " + a + " " + c + ")") || joinExpression.equals("(or " + c + " " + a + ")"));
		// a step with a single input gets no join
		assertEquals(null, model(lpm, check).getJoinType());
	}

	@Test
	public void subprocessStartsItsFirstChildAndItsChildrenReportBackToIt() {
		// A container step, which the parser turns into a subprocess; Pick and Pack are added to
		// the container rather than to the pool.
		IStep handle = add(bpd.getCanvasPool(), F.newContainerStep(), "Handle");
		IStep pick = add((IContainer) handle, pingStep(), "Pick");
		IStep pack = add((IContainer) handle, pingStep(), "Pack");
		connect(start, handle);
		// Pick has no incoming transition inside the container, so it is the only start activity;
		// Pack follows it.
		connect(pick, pack);
		connect(handle, end);

		ILogicProcessModel lpm = new ModelerFileParser(new TestProcesses.Log(), null).parseProcessModel(bpd);

		ILogicProcessStepModel handleModel = model(lpm, handle);
		assertEquals(ILogicProcessStepModel.StepType.SUBPROCESS, handleModel.getStepType());
		// Start activities hold uid values, not the uid strings used as map keys elsewhere in
		// these tests.
		assertEquals(Collections.singletonList(pick.getUid().getValue()), ((ILogicSubprocessStepModel) handleModel).getStartActivities());
		assertTrue(out(handleModel, end) != null);
		// the container's link to its first child is no ordinary flow edge
		assertEquals(null, out(handleModel, pick));

		for (IStep child : new IStep[] { pick, pack }) {
			ILogicProcessStepModel childModel = model(lpm, child);
			// Every child records the container's uid, and its subprocess transition targets that
			// uid; the child's name is the failure message.
			assertEquals(child.getName(), handle.getUid().toString(), childModel.getContainerId());
			assertEquals(child.getName(), handle.getUid().toString(), childModel.getSubprocessTransition().getTargetStepId());
		}
		// The Pick to Pack edge appears on both ends: as Pick's output and as Pack's input keyed
		// by Pick's uid.
		assertTrue(out(model(lpm, pick), pack) != null);
		assertTrue(model(lpm, pack).getLogicProcessStepInputTransitionModel().containsKey(pick.getUid().toString()));
	}

	@Test
	public void cancelHandlerWithoutErrorHandlerGetsTheExceptionDocument() {
		// The cleanup step stands on the pool with no transitions, and no error handler is set on
		// this diagram.
		IStep cleanup = add(bpd.getCanvasPool(), pingStep(), "Cleanup");
		bpd.setCancelHandlerStep(cleanup);
		connect(start, end);

		ILogicProcessModel lpm = new ModelerFileParser(new TestProcesses.Log(), null).parseProcessModel(bpd);

		// The handler's input pipeline documents must include the one keyed by
		// ModelerFileParserUtil.EXCEPTIONTRANSITION_DATA.
		assertTrue(model(lpm, cleanup).getProcessStepInputPipelineDocumentModels().containsKey(ModelerFileParserUtil.EXCEPTIONTRANSITION_DATA));
	}

	@Test
	public void loopMaximumFieldNamingNoDataItemAddsNoPipelineKey() {
		IStep check = add(bpd.getCanvasPool(), pingStep(), "Check");
		// No data item named Count is declared on this diagram.
		check.setLoopMaximumField("Count");
		connect(start, check);
		connect(check, end);

		ILogicProcessModel lpm = new ModelerFileParser(new TestProcesses.Log(), null).parseProcessModel(bpd);

		// The transition into Check is read from Start's output transitions; its pipeline keys
		// stay null rather than becoming an empty collection.
		assertEquals(null, out(model(lpm, start), check).getPipeKeys());
	}

	@Test
	public void throwEventOfATnDocumentGetsTheTnModelWithTheFieldsALaterConditionReads() {
		// An intermediate throw event whose output message type is a QName in the TN type
		// namespace with local name PO.
		IReceiveStep notify = (IReceiveStep) add(bpd.getCanvasPool(), F.newReceiveStep(IEvent.EventType.INTERMEDIATE_THROW), "Notify");
		QName po = new QName(WmISTypes.WM_TN_TYPE_NS, "PO");
		notify.setOutputMessageType(po);
		// The data item has the same PO type and is the condition's left operand, so the condition
		// on Notify's outgoing transition reads field total of that document.
		ILogicalDataItem poItem = ConditionGeneratorTest.item("PO");
		poItem.setType(po);
		IWmExpression big = ConditionGeneratorTest.expression();
		ConditionGeneratorTest.row(big, "total", WmISTypes.INTEGER, OperatorEnum.GREATER_THAN, "100", null).setLeftOperand(poItem);
		connect(start, notify);
		connect(notify, end).getCondition().setExpression(big);

		ILogicProcessModel lpm = new ModelerFileParser(new TestProcesses.Log(), null).parseProcessModel(bpd);

		ILogicProcessStepDocumentModel message = model(lpm, notify).getLogicProcessMessageDocumentModel();
		assertTrue(String.valueOf(message), message instanceof ILogicProcessStepTNDocumentModel);
		// The TN model's attributes must be exactly the one-element array holding PO.
		assertArrayEquals(new String[] { "PO" }, ((ILogicProcessStepTNDocumentModel) message).getAttributes());
	}
}
