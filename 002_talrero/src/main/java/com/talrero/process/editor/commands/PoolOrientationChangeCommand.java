/*
 * Flips a pool between horizontal and vertical layout as an undoable GEF command. execute records,
 * in three maps keyed by uid, each swimlane's size, the location of each pool child, annotation
 * and annotation node, and each transition label's location. It then transposes those sizes and
 * locations, resets the labels and toggles the pool orientation, updating the combo when it is
 * still alive. undo writes the recorded values back and toggles the orientation again, and redo
 * reruns execute, which first clears the maps so that each run records the state current at that
 * moment.
 */
package com.talrero.process.editor.commands;

import com.softwareag.process.common.model.INode;
import com.talrero.process.model.IAnnotation;
import com.talrero.process.model.IAnnotationNode;
import com.talrero.process.model.IPool;
import com.talrero.process.model.IPoolStep;
import com.talrero.process.model.ISwimlane;
import com.talrero.process.model.ITransition;
import com.talrero.process.model.IUid;
import com.talrero.process.model.IUidAble;

import java.util.HashMap;
import java.util.List;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.commands.Command;
import org.eclipse.swt.widgets.Combo;

public class PoolOrientationChangeCommand extends Command {

	private IPoolStep poolStep;
	/**
	 * Combo whose text follows the new orientation; when it is null or disposed, only the model
	 * changes.
	 */
	private Combo orientation;

	/**
	 * Locations of pool children, annotations and annotation nodes, keyed by uid. A later item
	 * with a uid already present replaces the earlier entry, so undo restores only the last one
	 * recorded.
	 */
	HashMap<IUid, LocalStep> localStepSet = new HashMap<IUid, LocalStep>();

	/**
	 * Swimlane sizes from before the swap; undo reads only the size, not the stored location.
	 */
	HashMap<IUid, LocalSwimlane> localSwimlaneSet = new HashMap<IUid, LocalSwimlane>();

	/**
	 * Transition label locations from before they are reset.
	 */
	HashMap<IUid, LocalTransition> localTransitionSet = new HashMap<IUid, LocalTransition>();

	public PoolOrientationChangeCommand(IPoolStep poolStep, Combo orientation) {

		super(Messages.getString("PoolOrientationChangeCommand.0")); //$NON-NLS-1$

		// Debug label only; the user-visible label comes from Messages.
		setDebugLabel("Change Pool Orientation"); //$NON-NLS-1$

		this.poolStep = poolStep;
		this.orientation = orientation;
	}

	public void execute() {

		// Cleared so that a redo, which reruns this method, records only the state that exists now
		// and not entries from an earlier run.
		this.localSwimlaneSet.clear();
		this.localTransitionSet.clear();
		this.localStepSet.clear();

		List<ISwimlane> swimlanes = this.poolStep.getPool().listSwimlanes();

		for (ISwimlane s : swimlanes) {
			// Width and height are read before setSize and passed in swapped order, so a 300 by
			// 100 lane becomes 100 by 300.
			Dimension size = new Dimension(s.getSize().width, s.getSize().height);
			LocalSwimlane ls = new LocalSwimlane(s.getUid(), s.getSize(), s.getLocation(), s);
			this.localSwimlaneSet.put(s.getUid(), ls);
			s.setSize(new com.softwareag.process.common.geometry.Dimension(size.height, size.width));
		}

		List<INode> poolChildrenBase = this.poolStep.getPool().getChildren();
		for (int i = 0; i < poolChildrenBase.size(); i++) {
			INode node = poolChildrenBase.get(i);
			// x and y are copied out before the move and passed swapped, so a child at (40, 120)
			// goes to (120, 40).
			Point location = new Point(node.getLocation().x, node.getLocation().y);
			LocalStep lstp = new LocalStep(((IUidAble) node).getUid(), node.getSize(), new com.softwareag.process.common.geometry.Point(
					location.x, location.y), node);
			this.localStepSet.put(lstp.getUid(), lstp);
			node.setLocation(new com.softwareag.process.common.geometry.Point(location.y, location.x));
		}

		List<ITransition> transitions = this.poolStep.getPool().listTransitions();
		for (ITransition transition : transitions) {
			transition.getLabelLayout().getLocation();
			LocalTransition lt = new LocalTransition(transition.getUid(), transition.getLabelLayout().getLocation(), transition);
			this.localTransitionSet.put(transition.getUid(), lt);
			// Labels are set to (-1, -1) rather than transposed; undo puts back the recorded
			// point.
			transition.getLabelLayout().setLocation(new com.softwareag.process.common.geometry.Point(-1, -1));
		}

		List<IAnnotation> annotations = this.poolStep.getPool().listAnnotations();
		for (IAnnotation annotation : annotations) {
			com.softwareag.process.common.geometry.Point pt = annotation.getLocation();
			LocalStep lstp = new LocalStep(((IUidAble) annotation).getUid(), annotation.getSize(), annotation.getLocation(), annotation);
			this.localStepSet.put(lstp.getUid(), lstp);
			// Annotations are transposed the same way as pool children, and annotation nodes
			// follow below.
			annotation.setLocation(new com.softwareag.process.common.geometry.Point(pt.y, pt.x));
		}

		List<IAnnotationNode> annotationNodes = this.poolStep.getPool().listAnnotationNodes();
		for (IAnnotationNode annotation : annotationNodes) {
			com.softwareag.process.common.geometry.Point pt = annotation.getLocation();
			LocalStep lstp = new LocalStep(((IUidAble) annotation).getUid(), annotation.getSize(), annotation.getLocation(), annotation);
			this.localStepSet.put(lstp.getUid(), lstp);
			annotation.setLocation(new com.softwareag.process.common.geometry.Point(pt.y, pt.x));
		}

		// Toggles whatever orientation the pool has now: HORIZONTAL becomes VERTICAL and anything
		// else becomes HORIZONTAL.
		if (this.poolStep.getPool().getOrientation() == IPool.Orientation.HORIZONTAL) {
			if (this.orientation != null && !this.orientation.isDisposed())
				this.orientation.setText(Messages.getString("PoolOrientationChangeCommand.2")); //$NON-NLS-1$
			this.poolStep.getPool().setOrientation(IPool.Orientation.VERTICAL);
		} else {
			if (this.orientation != null && !this.orientation.isDisposed())
				this.orientation.setText(Messages.getString("PoolOrientationChangeCommand.3")); //$NON-NLS-1$
			this.poolStep.getPool().setOrientation(IPool.Orientation.HORIZONTAL);
		}
	}

	/**
	 * Both re-records the state and transposes again, starting from the layout that undo left.
	 */
	public void redo() {
		execute();
	}

	/**
	 * Writes back the recorded values, then toggles the orientation exactly as execute does.
	 * Because execute toggled it once, this returns it to its earlier value.
	 */
	public void undo() {
		for (LocalSwimlane ls : this.localSwimlaneSet.values()) {
			// Applied without swapping, since the record holds the size taken before execute
			// changed it.
			Dimension size = new Dimension(ls.getSize().width, ls.getSize().height);
			ISwimlane s = ls.getSwimlane();
			s.setSize(new com.softwareag.process.common.geometry.Dimension(size.width, size.height));
		}

		// Covers pool children, annotations and annotation nodes, because all three are stored in
		// localStepSet.
		for (LocalStep ls : this.localStepSet.values()) {
			Point location = new Point(ls.getLocation().x, ls.getLocation().y);
			INode node = ls.getStep();
			node.setLocation(new com.softwareag.process.common.geometry.Point(location.x, location.y));
		}

		// Restores each label to the point recorded before execute set it to (-1, -1).
		for (LocalTransition lt : this.localTransitionSet.values()) {
			com.softwareag.process.common.geometry.Point pt = lt.getLocation();
			lt.getTransition().getLabelLayout().setLocation(new com.softwareag.process.common.geometry.Point(pt.x, pt.y));
		}

		if (this.poolStep.getPool().getOrientation() == IPool.Orientation.HORIZONTAL) {
			if (this.orientation != null && !this.orientation.isDisposed())
				this.orientation.setText(Messages.getString("PoolOrientationChangeCommand.2")); //$NON-NLS-1$
			this.poolStep.getPool().setOrientation(IPool.Orientation.VERTICAL);
		} else {
			if (this.orientation != null && !this.orientation.isDisposed())
				this.orientation.setText(Messages.getString("PoolOrientationChangeCommand.3")); //$NON-NLS-1$
			this.poolStep.getPool().setOrientation(IPool.Orientation.HORIZONTAL);
		}

	}

	/**
	 * Record of one node's uid, size, location and node reference, built in execute before the
	 * node moves; undo uses only the location and the reference.
	 */
	public class LocalStep {

		IUid uid;
		com.softwareag.process.common.geometry.Dimension size;
		com.softwareag.process.common.geometry.Point location;
		INode step;

		public LocalStep(IUid uid, com.softwareag.process.common.geometry.Dimension size, com.softwareag.process.common.geometry.Point location,
				INode step) {
			this.uid = uid;
			this.size = size;
			this.location = location;
			this.step = step;
		}

		public IUid getUid() {
			return this.uid;
		}

		public com.softwareag.process.common.geometry.Dimension getSize() {
			return this.size;
		}

		public com.softwareag.process.common.geometry.Point getLocation() {
			return this.location;
		}

		public INode getStep() {
			return this.step;
		}

		/**
		 * Prints the step and its recorded location; the uid and size are left out.
		 */
		public String toString() {
			return new StringBuilder("STEP: ").append(this.step).append(" location: ").append(this.location).toString(); //$NON-NLS-1$
		}
	}

	/**
	 * Record of one swimlane built before its size is swapped.
	 */
	public class LocalSwimlane {

		IUid uid;
		com.softwareag.process.common.geometry.Dimension size;
		com.softwareag.process.common.geometry.Point location;
		ISwimlane swimlane;

		public LocalSwimlane(IUid uid, com.softwareag.process.common.geometry.Dimension size, com.softwareag.process.common.geometry.Point location,
				ISwimlane swimlane) {
			this.uid = uid;
			this.size = size;
			this.location = location;
			this.swimlane = swimlane;
		}

		public IUid getUid() {
			return this.uid;
		}

		public com.softwareag.process.common.geometry.Dimension getSize() {
			return this.size;
		}

		public com.softwareag.process.common.geometry.Point getLocation() {
			return this.location;
		}

		public ISwimlane getSwimlane() {
			return this.swimlane;
		}
	}

	/**
	 * Record of one transition holding only its label location, which is the one value execute
	 * changes.
	 */
	public class LocalTransition {

		IUid uid;
		com.softwareag.process.common.geometry.Point location;
		ITransition transition;

		public LocalTransition(IUid uid, com.softwareag.process.common.geometry.Point location, ITransition transition) {
			this.uid = uid;
			this.location = location;
			this.transition = transition;
		}

		public IUid getUid() {
			return this.uid;
		}

		public com.softwareag.process.common.geometry.Point getLocation() {
			return this.location;
		}

		public ITransition getTransition() {
			return this.transition;
		}
	}
}
