package com.talrero.process.model;

import static org.junit.Assert.assertEquals;

import com.talrero.process.model.validator.ModelErrorInfo;
import com.talrero.process.model.validator.ProcessModelValidator;

import org.junit.Before;
import org.junit.Test;

/**
 * The model validator's rules for a step that two transitions lead into: it needs a join, and a
 * complex join's condition must be balanced and name only the steps that lead into it.
 */
public class JoinValidationTest {

	private IBusinessProcessDiagram bpd;
	private IStep check, ship, pack;

	/** Order process with a second branch Check -> Pack -> Ship, so Ship has two inbound transitions. */
	@Before
	public void merge() {
		bpd = Models.orderProcess();
		check = Models.step(bpd, "Check");
		ship = Models.step(bpd, "Ship");
		pack = Models.add(bpd.getCanvasPool(), Models.FACTORY.newInvokeStep(), "Pack");
		Models.connect(check, pack);
		Models.connect(pack, ship);
	}

	/**
	 * Replaces any earlier join on Ship, so each case in a test stands alone.
	 */
	private void join(IJoin.JoinType type, String condition) {
		IJoin join = Models.FACTORY.newJoin();
		join.setType(type);
		join.setJoinCondition(condition);
		((ITransitionTarget) ship).setJoin(join);
	}

	private static String from(IStep step) {
		// The name a complex join condition uses for the transition coming from a step.
		return "Transition-From-" + step.getUid().getValue();
	}

	/** Validates the process and returns the errors (not the warnings) reported on Ship. */
	private int errorsOnShip(boolean expectValid) {
		ProcessModelValidator validator = new ProcessModelValidator(bpd);
		boolean valid = validator.validate();
		// The message lists the reported problems when the validity is not as expected.
		assertEquals(String.valueOf(validator.getModelErrors()), expectValid, valid);
		int errors = 0;
		for (ModelErrorInfo e : validator.getModelErrors())
			if (e.getErrorType() == ModelErrorInfo.ErrorType.ERROR && ship.getUid().toString().equals(e.getModelId()))
				errors++;
		return errors;
	}

	@Test
	public void aStepWithTwoInboundTransitionsNeedsAJoin() {
		// Two inbound transitions and no join give exactly one error on Ship.
		assertEquals(1, errorsOnShip(false));
		join(IJoin.JoinType.BOOLEAN_OR, null);
		assertEquals(0, errorsOnShip(true));
	}

	@Test
	public void complexJoinConditionMustBeBalancedAndNameOnlyInboundSteps() {
		// Balanced, and names both steps that lead into Ship.
		join(IJoin.JoinType.PRT_COMPLEX, "(" + from(check) + " and " + from(pack) + ")");
		assertEquals(0, errorsOnShip(true));

		// The closing parenthesis is missing.
		join(IJoin.JoinType.PRT_COMPLEX, "(" + from(check) + " and " + from(pack));
		assertEquals(1, errorsOnShip(false));

		IStep start = Models.step(bpd, "Start");
		// Start does not lead into Ship, so naming it is an error.
		join(IJoin.JoinType.PRT_COMPLEX, from(check) + " and " + from(start));
		assertEquals(1, errorsOnShip(false));

		// "not" with no operator before it is rejected, while "and not" is accepted.
		join(IJoin.JoinType.PRT_COMPLEX, from(check) + " not " + from(pack));
		assertEquals(1, errorsOnShip(false));
		join(IJoin.JoinType.PRT_COMPLEX, from(check) + " and not " + from(pack));
		assertEquals(0, errorsOnShip(true));
	}
}
