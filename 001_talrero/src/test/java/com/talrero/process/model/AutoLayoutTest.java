/*
 * Checks ModelAutoLayout on the order process: after all steps are moved to one point, the layout
 * must separate them, place Start, Check, Ship and End left to right, and attach every transition
 * from its source's right side to its target's left. A second test checks that a container grows
 * wide enough for a chain of five steps.
 */
package com.talrero.process.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.softwareag.process.common.geometry.Point;
import com.softwareag.process.common.model.ILink;
import com.talrero.process.model.layout.ModelAutoLayout;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class AutoLayoutTest {

	private static boolean overlap(IStep a, IStep b) {
		Point p = a.getLocation(), q = b.getLocation();
		// Two rectangles overlap only when they intersect on both axes; touching edges do not
		// count, e.g. a at x 0 with width 50 and b at x 50 fail the test 50 < 50.
		return p.x < q.x + b.getSize().width && q.x < p.x + a.getSize().width
				&& p.y < q.y + b.getSize().height && q.y < p.y + a.getSize().height;
	}

	@Test
	public void layoutPlacesTheStepsApartInFlowOrder() {
		IBusinessProcessDiagram bpd = Models.orderProcess();
		IPool pool = bpd.getCanvasPool();
		List<IStep> steps = new ArrayList<IStep>(pool.getMasterStepsMap().values());
		// Stacking every step at the origin makes each pair overlap, so a passing test shows that
		// the layout moved them apart.
		for (IStep s : steps)
			s.setLocation(new Point(0, 0));

		new ModelAutoLayout(pool).execute();

		for (int i = 0; i < steps.size(); i++)
			for (int j = i + 1; j < steps.size(); j++)
				assertFalse(steps.get(i).getName() + "/" + steps.get(j).getName(), overlap(steps.get(i), steps.get(j)));
		String[] order = { "Start", "Check", "Ship", "End" };
		for (int i = 1; i < order.length; i++)
			assertTrue(Models.step(bpd, order[i - 1]).getLocation().x < Models.step(bpd, order[i]).getLocation().x);
		for (ITransition t : pool.listTransitions()) {
			assertEquals(ILink.Terminal.RIGHT, t.getSourceTerminal());
			assertEquals(ILink.Terminal.LEFT, t.getTargetTerminal());
		}
	}

	@Test
	public void layoutSizesAnExpandedContainerToHoldAWideShortChain() {
		IBusinessProcessDiagram bpd = Models.orderProcess();
		IContainerStep batch = Models.FACTORY.newContainerStep();
		Models.add(bpd.getCanvasPool(), batch, "Batch");
		IStep previous = null;
		for (int i = 1; i <= 5; i++) {
			IStep task = Models.add(batch, Models.FACTORY.newInvokeStep(), "Task " + i);
			if (previous != null)
				Models.connect(previous, task);
			previous = task;
		}

		new ModelAutoLayout(bpd.getCanvasPool()).execute();

		for (Object child : batch.getChildren()) {
			IStep step = (IStep) child;
			assertTrue(step.getName() + " at " + step.getLocation() + " in " + batch.getSize(),
					step.getLocation().x + step.getSize().width <= batch.getSize().width);
		}
	}
}
