/*
 * Test helper that builds small process models through one shared model factory. orderProcess
 * chains a start event, two tasks and an end event in the canvas pool of a new diagram. It uses
 * add to name each step, give it a logical server and place it in a container, and connect to link
 * two steps. step finds a step again by its name.
 */
package com.talrero.process.model;

import com.talrero.process.model.impl.BpdFactory;

/**
 * Builds small process models through the model factory, the way the editor's commands do.
 */
public class Models {

	/**
	 * Shared by every helper here and by the tests, which also call it directly for steps they
	 * build themselves.
	 */
	public static final IBpdFactory FACTORY = new BpdFactory();

	/** A diagram whose canvas pool holds start event, two tasks and end event, in a chain. */
	public static IBusinessProcessDiagram orderProcess() {
		IBusinessProcessDiagram bpd = FACTORY.newBusinessProcessDiagram();
		bpd.setProcessName("Order");
		IPool pool = bpd.getCanvasPool();
		IStep start = add(pool, FACTORY.newNoneStartEventStep(), "Start");
		IStep check = add(pool, FACTORY.newInvokeStep(), "Check");
		IStep ship = add(pool, FACTORY.newInvokeStep(), "Ship");
		// The end event is made as a none start event and then turned into an end event by its
		// event type.
		INoneEventStep end = FACTORY.newNoneStartEventStep();
		end.setEventType(IEvent.EventType.END);
		add(pool, end, "End");
		connect(start, check);
		connect(check, ship);
		connect(ship, end);
		return bpd;
	}

	public static IStep add(IContainer container, IStep step, String name) {
		step.setName(name);
		// Every step added here gets the same logical server name.
		step.setLogicalServer("IS_1");
		container.addChild(step);
		return step;
	}

	/**
	 * Both steps are cast to transition ends, so a step that is not a transition source or target
	 * fails here with a ClassCastException.
	 */
	public static ITransition connect(IStep source, IStep target) {
		ITransition t = FACTORY.newTransition();
		t.setSource((ITransitionSource) source);
		t.setTarget((ITransitionTarget) target);
		// The transition is added to the container that the model computes for its two ends, not
		// always to the pool.
		t.calculateLeastCommonAncestor((ITransitionSource) source, (ITransitionTarget) target).addTransition(t);
		return t;
	}

	/**
	 * Searches the master steps of each pool for an exact name match and returns the first one
	 * found.
	 */
	public static IStep step(IBusinessProcessDiagram bpd, String name) {
		for (IPool pool : bpd.listPools())
			for (IStep s : pool.getMasterStepsMap().values())
				if (name.equals(s.getName()))
					return s;
		// No pool holds a step with that name.
		return null;
	}
}
