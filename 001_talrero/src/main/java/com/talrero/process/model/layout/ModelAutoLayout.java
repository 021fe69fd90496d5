/*
 * Lays out one container automatically. execute first places the steps through AutoLayout with the
 * chosen direction, then sets connection terminals. For every message flow in the whole business
 * process diagram and every transition of the container, it tries each pair of source and target
 * sides. It keeps the pair whose anchor distance, as measured by ConnectionLayout, is smallest.
 * Terminals are chosen after the step pass, so they are measured against wherever that pass left
 * the steps.
 */
package com.talrero.process.model.layout;

import com.softwareag.process.common.model.ILink;
import com.talrero.process.model.IContainer;
import com.talrero.process.model.IMessageFlow;
import com.talrero.process.model.IStep;
import com.talrero.process.model.ITransition;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ModelAutoLayout {

	private IContainer parent;
	/**
	 * Passed unchanged to AutoLayout on every execute; this class itself never reads the value.
	 */
	private int layoutDirection = 16;

	public ModelAutoLayout(IContainer parent) {
		this.parent = parent;
	}
	
	public int getLayoutDirection() {
		return layoutDirection;
	}

	public void setLayoutDirection(int layoutDirection) {
		this.layoutDirection = layoutDirection;
	}
	
	/**
	 * Steps are laid out before connections, because the terminal choice reads the steps as the
	 * step pass leaves them.
	 */
	public void execute() {
		autoLayoutSteps();
		autoLayoutConnections();
	}

	/*
	 * Update the anchor points on all connections based on connections distance
	 * between the connection anchor points
	 */
	private void autoLayoutConnections() {

		// Message flows are taken from the whole diagram, not only from parent, so every run
		// touches all of them.
		Iterable<IMessageFlow> messageFlows = parent.getBusinessProcessDiagram()
				.getMessageFlows();
		for (IMessageFlow messageFlow : messageFlows) {
			if (messageFlow != null) {
				// Any failure on one connection is printed and skipped; its terminals stay as they
				// were, and the loop goes on with the next one.
				try {
					ConnectionTerminal terminal = findShortestConnectionAnchorPoints(
							messageFlow.getSource(), messageFlow.getTarget());
					// Null comes back only when a step at either end is missing, and then the
					// connection is left unchanged.
					if (terminal != null) {
						messageFlow.setSourceTerminal(terminal
								.getSrcTerminal());
						messageFlow.setTargetTerminal(terminal
								.getTargetTerminal());
					}
				} catch (Throwable th) {
					th.printStackTrace();
				}
			}
		}

		// Transitions come from parent's own list only.
		List<ITransition> transitions = parent.listTransitions();
		for (ITransition transition : transitions) {
			if (transition != null) {
				try {
					ConnectionTerminal terminal = findShortestConnectionAnchorPoints(
							transition.getSource(), transition.getTarget());
					if (terminal != null) {
						transition.setSourceTerminal(terminal.getSrcTerminal());
						transition.setTargetTerminal(terminal
								.getTargetTerminal());
					}
				} catch (Throwable th) {
					th.printStackTrace();
				}
			}
		}
	}

	private void autoLayoutSteps() {
		AutoLayout autoLayout = new AutoLayout(parent);
		autoLayout.setLayoutDirection(layoutDirection);
		autoLayout.layout();
	}

	/**
	 * Measures all 16 combinations of top, right, bottom and left on each end, keyed by distance.
	 * When two combinations give the same distance, the later put overwrites the earlier, so the
	 * one tried last wins; for example, if TOP-TOP and LEFT-LEFT both measure 50.0, LEFT-LEFT is
	 * kept.
	 */
	private ConnectionTerminal findShortestConnectionAnchorPoints(
			IStep srcStep, IStep targetStep) {
		if (srcStep == null || targetStep == null)
			return null;

		Map<Double, ConnectionTerminal> distanceList = new HashMap<Double, ConnectionTerminal>();
		ConnectionLayout connectionLayout = new ConnectionLayout();
		double distance = 0;

		distance = connectionLayout.getAnchorDistance(srcStep, ILink.Terminal.TOP,
				targetStep, ILink.Terminal.TOP);
		distanceList.put(distance, new ConnectionTerminal(ILink.Terminal.TOP, ILink.Terminal.TOP));

		distance = connectionLayout.getAnchorDistance(srcStep, ILink.Terminal.TOP,
				targetStep, ILink.Terminal.RIGHT);
		distanceList
				.put(distance, new ConnectionTerminal(ILink.Terminal.TOP, ILink.Terminal.RIGHT));

		distance = connectionLayout.getAnchorDistance(srcStep, ILink.Terminal.TOP,
				targetStep, ILink.Terminal.BOTTOM);
		distanceList.put(distance, new ConnectionTerminal(ILink.Terminal.TOP, ILink.Terminal.BOTTOM));

		distance = connectionLayout.getAnchorDistance(srcStep, ILink.Terminal.TOP,
				targetStep, ILink.Terminal.LEFT);
		distanceList.put(distance, new ConnectionTerminal(ILink.Terminal.TOP, ILink.Terminal.LEFT));

		distance = connectionLayout.getAnchorDistance(srcStep, ILink.Terminal.RIGHT,
				targetStep, ILink.Terminal.TOP);
		distanceList.put(distance, new ConnectionTerminal(ILink.Terminal.RIGHT, ILink.Terminal.TOP));

		distance = connectionLayout.getAnchorDistance(srcStep, ILink.Terminal.RIGHT,
				targetStep, ILink.Terminal.RIGHT);
		distanceList.put(distance, new ConnectionTerminal(ILink.Terminal.RIGHT,
				ILink.Terminal.RIGHT));

		distance = connectionLayout.getAnchorDistance(srcStep, ILink.Terminal.RIGHT,
				targetStep, ILink.Terminal.BOTTOM);
		distanceList.put(distance, new ConnectionTerminal(ILink.Terminal.RIGHT,
				ILink.Terminal.BOTTOM));

		distance = connectionLayout.getAnchorDistance(srcStep, ILink.Terminal.RIGHT,
				targetStep, ILink.Terminal.LEFT);
		distanceList.put(distance, new ConnectionTerminal(ILink.Terminal.RIGHT, ILink.Terminal.LEFT));

		distance = connectionLayout.getAnchorDistance(srcStep, ILink.Terminal.BOTTOM,
				targetStep, ILink.Terminal.TOP);
		distanceList
				.put(distance, new ConnectionTerminal(ILink.Terminal.BOTTOM, ILink.Terminal.TOP));

		distance = connectionLayout.getAnchorDistance(srcStep, ILink.Terminal.BOTTOM,
				targetStep, ILink.Terminal.RIGHT);
		distanceList.put(distance, new ConnectionTerminal(ILink.Terminal.BOTTOM,
				ILink.Terminal.RIGHT));

		distance = connectionLayout.getAnchorDistance(srcStep, ILink.Terminal.BOTTOM,
				targetStep, ILink.Terminal.BOTTOM);
		distanceList.put(distance, new ConnectionTerminal(ILink.Terminal.BOTTOM,
				ILink.Terminal.BOTTOM));

		distance = connectionLayout.getAnchorDistance(srcStep, ILink.Terminal.BOTTOM,
				targetStep, ILink.Terminal.LEFT);
		distanceList
				.put(distance, new ConnectionTerminal(ILink.Terminal.BOTTOM, ILink.Terminal.LEFT));

		distance = connectionLayout.getAnchorDistance(srcStep, ILink.Terminal.LEFT,
				targetStep, ILink.Terminal.TOP);
		distanceList.put(distance, new ConnectionTerminal(ILink.Terminal.LEFT, ILink.Terminal.TOP));

		distance = connectionLayout.getAnchorDistance(srcStep, ILink.Terminal.LEFT,
				targetStep, ILink.Terminal.RIGHT);
		distanceList.put(distance, new ConnectionTerminal(ILink.Terminal.LEFT,
				ILink.Terminal.RIGHT));

		distance = connectionLayout.getAnchorDistance(srcStep, ILink.Terminal.LEFT,
				targetStep, ILink.Terminal.BOTTOM);
		distanceList.put(distance, new ConnectionTerminal(ILink.Terminal.LEFT,
				ILink.Terminal.BOTTOM));

		distance = connectionLayout.getAnchorDistance(srcStep, ILink.Terminal.LEFT,
				targetStep, ILink.Terminal.LEFT);
		distanceList.put(distance, new ConnectionTerminal(ILink.Terminal.LEFT, ILink.Terminal.LEFT));

		// The array is sized to the number of distinct distances, so toArray fills this same
		// array, and the sort orders it ascending.
		Double[] items = new Double[distanceList.size()];
		Arrays.sort(distanceList.keySet().toArray(items));

		// items[0] is the smallest distance, so this is the terminal pair with the shortest anchor
		// distance.
		return distanceList.get(items[0]);
	}

	/**
	 * Pairs a source side with a target side. The RIGHT and LEFT field defaults are always
	 * replaced by the constructor's arguments.
	 */
	class ConnectionTerminal {
		private ILink.Terminal srcTerminal = ILink.Terminal.RIGHT;
		private ILink.Terminal targetTerminal = ILink.Terminal.LEFT;

		public ConnectionTerminal(ILink.Terminal source, ILink.Terminal target) {
			this.srcTerminal = source;
			this.targetTerminal = target;
		}

		public ILink.Terminal getSrcTerminal() {
			return srcTerminal;
		}

		public void setSrcTerminal(ILink.Terminal srcTerminal) {
			this.srcTerminal = srcTerminal;
		}

		public ILink.Terminal getTargetTerminal() {
			return targetTerminal;
		}

		public void setTargetTerminal(ILink.Terminal targetTerminal) {
			this.targetTerminal = targetTerminal;
		}

	}

}
