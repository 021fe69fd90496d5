/*
 * Builds diagrams for the generator tests with the process model factory. Each step is named, put
 * on logical server IS_1 and added to a container. Each transition is stored on the least common
 * ancestor of its two ends. orderProcess saves the chained Start, Check, Ship and End diagram to a
 * file and returns the copy loaded back, so tests see what a stored process holds. Log gathers the
 * generator's messages as text.
 */
package com.talrero.process.generator;

import com.talrero.process.generator.common.IGeneratorLog;
import com.talrero.process.model.IBusinessProcessDiagram;
import com.talrero.process.model.IContainer;
import com.talrero.process.model.IEvent;
import com.talrero.process.model.IInvokeStep;
import com.talrero.process.model.INoneEventStep;
import com.talrero.process.model.IPool;
import com.talrero.process.model.IStep;
import com.talrero.process.model.ITransition;
import com.talrero.process.model.ITransitionSource;
import com.talrero.process.model.ITransitionTarget;
import com.talrero.process.model.impl.BpdFactory;
import com.talrero.process.model.impl.BusinessProcessDiagram;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds the process the generator tests work on with part 001, saved and loaded back.
 */
public class TestProcesses {

	/**
	 * Shared factory; the parser tests also build their diagrams through this field.
	 */
	public static final BpdFactory FACTORY = new BpdFactory();

	/** Start event, two steps invoking wm.server:ping and end event in a chain, all on logical server IS_1, in package OrderPackage. */
	public static IBusinessProcessDiagram orderProcess(File dir) throws Exception {
		IBusinessProcessDiagram bpd = FACTORY.newBusinessProcessDiagram();
		bpd.setProcessName("Order");
		bpd.setPackageName("OrderPackage");
		IPool pool = bpd.getCanvasPool();
		IStep start = add(pool, FACTORY.newNoneStartEventStep(), "Start");
		IStep check = add(pool, pingStep(), "Check");
		IStep ship = add(pool, pingStep(), "Ship");
		// The end event is made from a none start event step and then given the END event type.
		INoneEventStep end = FACTORY.newNoneStartEventStep();
		end.setEventType(IEvent.EventType.END);
		add(pool, end, "End");
		connect(start, check);
		connect(check, ship);
		connect(ship, end);
		// The file goes into the directory the caller passes, such as a JUnit temporary folder.
		File file = new File(dir, "Order.process");
		((BusinessProcessDiagram) bpd).saveToFile(file);
		BusinessProcessDiagram loaded = (BusinessProcessDiagram) FACTORY.newBusinessProcessDiagram();
		loaded.loadFromFilePath(file.getAbsolutePath());
		// the id is not kept in the file; the editor and the tool set it from the file's place
		loaded.setProcessId("OrderProcess");
		return loaded;
	}

	/**
	 * An invoke step calling wm.server:ping; it gets its name and server only when passed to add.
	 */
	public static IStep pingStep() {
		IInvokeStep step = FACTORY.newInvokeStep();
		step.setInvokeId("wm.server:ping");
		return step;
	}

	/**
	 * Sets the name and the IS_1 logical server before adding the step, and returns the same step
	 * so calls can be nested in connect.
	 */
	public static IStep add(IContainer container, IStep step, String name) {
		step.setName(name);
		step.setLogicalServer("IS_1");
		container.addChild(step);
		return step;
	}

	public static ITransition connect(IStep source, IStep target) {
		ITransition t = FACTORY.newTransition();
		t.setSource((ITransitionSource) source);
		t.setTarget((ITransitionTarget) target);
		// The transition is added to the least common ancestor that the model computes for its
		// source and target, not to either step.
		t.calculateLeastCommonAncestor((ITransitionSource) source, (ITransitionTarget) target).addTransition(t);
		return t;
	}

	/**
	 * Searches only the canvas pool's master steps map and returns the uid as a string of a step
	 * with that name, or null when none matches.
	 */
	public static String uid(IBusinessProcessDiagram bpd, String name) {
		for (IStep s : bpd.getCanvasPool().getMasterStepsMap().values())
			if (name.equals(s.getName()))
				return s.getUid().toString();
		return null;
	}

	/** Keeps the generator's messages. */
	public static class Log implements IGeneratorLog {
		public final List<String> messages = new ArrayList<String>();

		public void log(CodeGenMessage msg) {
			// Each message is kept as its type, a colon and a space, then its text.
			messages.add(msg.getMessageType() + ": " + msg.getMessage());
		}

		/**
		 * Progress updates and the log-none switch are ignored.
		 */
		public void updateProgress() {
		}

		public void setLogNone(boolean logNone) {
		}
	}
}
