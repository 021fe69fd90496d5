/*
 * Swaps a swimlane with the lane at another index of its pool as an undoable editor command,
 * moving the steps of both lanes so each step keeps its offset inside its lane's new place.
 * execute records each moved step's prior location in oldPoints and shifts the steps by pool
 * orientation and move direction. It then has the pool model switch the lane and relayouts the
 * lane figures. Next it moves the labels of transitions that touch a moved step, keeping their
 * offset from a moved endpoint, and saves each label's prior position. undo puts back lane order,
 * step locations and labels from those two maps, and redo reruns execute.
 */
package com.talrero.process.editor.commands;

import com.talrero.process.editor.figures.ConnectionLabelEditPart;
import com.talrero.process.editor.figures.PoolEditPart;
import com.talrero.process.editor.figures.SwimlaneFigure;
import com.talrero.process.editor.figures.SwimlaneFigures;
import com.talrero.process.editor.figures.SwimlanePart;
import com.talrero.process.model.IPool;
import com.talrero.process.model.IStep;
import com.talrero.process.model.ISwimlane;
import com.talrero.process.model.ITransition;
import com.talrero.process.model.IUid;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.commands.Command;

public class SwimlaneMoveCommand extends Command {
	
	/**
	 * Indices into the children of the pool's lane figure; execute compares them to tell whether
	 * the lane moves forward or back.
	 */
	private int oldIndex;
	private int newIndex;
	/**
	 * Holds every step execute moves, with its location before the move; its keys also decide
	 * which transition labels are touched.
	 */
	private Map<IStep, Point> oldPoints = new HashMap<IStep, Point>();	
	/**
	 * Label snapshots keyed by transition uid, filled by execute and read back by undo.
	 */
	private Map<IUid, LocalLabelPart> localLabelPartSet = new HashMap<IUid, LocalLabelPart>();
	private SwimlanePart swimlane;
	private PoolEditPart pool;
	
	/**
	 * Snapshot of a transition label's edit part and its figure's top-left corner before the move.
	 */
	public class LocalLabelPart {
		IUid uid;
		com.softwareag.process.common.geometry.Point location;
		ConnectionLabelEditPart lp;

		public LocalLabelPart(IUid uid, com.softwareag.process.common.geometry.Point loc, ConnectionLabelEditPart lp) {
			this.uid = uid;
			this.location = loc;
			this.lp = lp;
		}

		public IUid getUid() { return uid; }
		public com.softwareag.process.common.geometry.Point getLocation() { return location; }
		public ConnectionLabelEditPart getConnectionLabelEditPart() { return lp; }
	}
	
	/**
	 * Only stores its arguments; nothing is read from the figures until execute runs.
	 */
	public SwimlaneMoveCommand(SwimlanePart swimlanePart, PoolEditPart poolEditPart, int oldIndex, int newIndex) {
		this.swimlane = swimlanePart;
		this.pool = poolEditPart;
		this.oldIndex = oldIndex;
		this.newIndex = newIndex;
	}
	
	@Override
	public void execute() {
		
		// Taken before the swap, so it later tells whether one or both ends of a transition lie in
		// the moved lane.
		List<IStep> thisLaneChildren = ((SwimlaneFigure)swimlane.getFigure()).listChildSteps();
		Map partRegistry = pool.getViewer().getEditPartRegistry();
		try {
			//bounds of the lanes at the old and the new index
			SwimlaneFigures swimlanes = pool.getSwimlanesFigure();
			// Both bounds are read before switchSwimlane, so they describe the layout before the
			// swap; a bad index throws and is caught below.
			Rectangle oldRect = ((SwimlaneFigure) swimlanes.getChildren().get(this.oldIndex)).getBounds();
			Rectangle newRect = ((SwimlaneFigure) swimlanes.getChildren().get(this.newIndex)).getBounds();

			if (pool.getPool().getPool().getOrientation() == IPool.Orientation.HORIZONTAL) {
				
				//Moving the lane down: its steps shift down by the swapped lane's height and the swapped 
				//lane's steps move into the old lane's position.
				if (this.newIndex > this.oldIndex) {
					List<IStep> newChildSteps = ((SwimlaneFigure)swimlane.getFigure()).getChildSteps();
					SwimlaneFigure childSwapped = ((SwimlaneFigure) swimlanes.getChildren().get(newIndex));
					List<IStep> oldChildSteps = childSwapped.getChildSteps();
					// Steps of the moved lane shift by the target lane's height, e.g. height 150
					// takes y 40 to 190.
					for (int i = 0; i < newChildSteps.size(); i++) {
						IStep step = newChildSteps.get(i);
						this.oldPoints.put(step, new Point(step.getLocation().x,  step.getLocation().y));
						step.setLocation(new com.softwareag.process.common.geometry.Point(step.getLocation().x, step.getLocation().y + newRect.height));
					}
					for (int i = 0; i < oldChildSteps.size(); i++) {
						IStep step = oldChildSteps.get(i);
						this.oldPoints.put(step, new Point(step.getLocation().x,  step.getLocation().y));
						// Keeps the step's offset inside its lane, e.g. with oldRect.y 0 and
						// newRect.y 150, y 200 becomes 50.
						step.setLocation(new com.softwareag.process.common.geometry.Point(step.getLocation().x, oldRect.y + (step.getLocation().y - newRect.y)));
					}
				} else {
					SwimlaneFigure childSwapped = ((SwimlaneFigure) swimlanes.getChildren().get(this.newIndex));
					
					List<IStep> newChildSteps = ((SwimlaneFigure)swimlane.getFigure()).getChildSteps();
					List<IStep> oldChildSteps = childSwapped.getChildSteps();
					
					// Moving up: the target lane's steps shift down by the moved lane's height,
					// while the moved lane's steps take the target lane's top, e.g. oldRect.y 300,
					// newRect.y 100 turns y 320 into 120.
					for (int i = 0; i < oldChildSteps.size(); i++) {
						IStep step = oldChildSteps.get(i);
						this.oldPoints.put(step, new Point(step.getLocation().x,  step.getLocation().y));
						step.setLocation(new com.softwareag.process.common.geometry.Point(step.getLocation().x, step.getLocation().y + oldRect.height));
					}
					for (int i = 0; i < newChildSteps.size(); i++) {
						IStep step = newChildSteps.get(i);
						this.oldPoints.put(step, new Point(step.getLocation().x,  step.getLocation().y));
						step.setLocation(new com.softwareag.process.common.geometry.Point(step.getLocation().x, newRect.y + (step.getLocation().y - oldRect.y)));
					}
				} 
				
			} else { //pool is vertical
				
				//Moving the lane to the right: its steps shift right by the swapped lane's width and the swapped 
				//lane's steps move into the old lane's position.
				if (this.newIndex > this.oldIndex) {
					List<IStep> newChildSteps = ((SwimlaneFigure)swimlane.getFigure()).getChildSteps();
					SwimlaneFigure childSwapped = ((SwimlaneFigure) swimlanes.getChildren().get(newIndex));
					List<IStep> oldChildSteps = childSwapped.getChildSteps();
					for (int i = 0; i < newChildSteps.size(); i++) {
						IStep step = newChildSteps.get(i);
						this.oldPoints.put(step, new Point(step.getLocation().x,  step.getLocation().y));
						step.setLocation(new com.softwareag.process.common.geometry.Point(step.getLocation().x + newRect.width, step.getLocation().y));
					}
					for (int i = 0; i < oldChildSteps.size(); i++) {
						IStep step = oldChildSteps.get(i);
						this.oldPoints.put(step, new Point(step.getLocation().x,  step.getLocation().y));
						step.setLocation(new com.softwareag.process.common.geometry.Point(oldRect.x + (step.getLocation().x - newRect.x), step.getLocation().y));
					}
				} else {
					SwimlaneFigure childSwapped = ((SwimlaneFigure) swimlanes.getChildren().get(this.newIndex));
					
					List<IStep> newChildSteps = ((SwimlaneFigure)swimlane.getFigure()).getChildSteps();
					List<IStep> oldChildSteps = childSwapped.getChildSteps();
					
					// Vertical pool moving left: the same rule as the horizontal case, applied to
					// x and widths.
					for (int i = 0; i < oldChildSteps.size(); i++) {
						IStep step = oldChildSteps.get(i);
						this.oldPoints.put(step, new Point(step.getLocation().x,  step.getLocation().y));
						step.setLocation(new com.softwareag.process.common.geometry.Point(step.getLocation().x + oldRect.width, step.getLocation().y));
					}
					for (int i = 0; i < newChildSteps.size(); i++) {
						IStep step = newChildSteps.get(i);
						this.oldPoints.put(step, new Point(step.getLocation().x,  step.getLocation().y));
						step.setLocation(new com.softwareag.process.common.geometry.Point(newRect.x + (step.getLocation().x - oldRect.x), step.getLocation().y));
					}
				}				
			}
			
			// The model switch comes after the steps are moved; revalidate then lays out the lane
			// figures again.
			pool.getPool().getPool().switchSwimlane((ISwimlane) this.swimlane.getModel(), this.newIndex);
			swimlanes.revalidate();
			
			//deal with the transition labels. Get a set of transitions which have either the target or the source in the box 
			//that has been moved and shift the transition labels by the same amount as the boxes have also been shifted by.
			List<ITransition> transSet = pool.getPool().getPool().listTransitions();
			Iterator<ITransition> it = transSet.iterator();
			while (it.hasNext()) {
				ITransition t = it.next();

				// Labels are found by their layout object in the viewer's registry; a transition
				// without a ConnectionLabelEditPart is skipped.
				Object ep = partRegistry.get(t.getLabelLayout());
				if (ep != null && ep instanceof ConnectionLabelEditPart && (
						(t.getSource() != null && this.oldPoints.containsKey(t.getSource()))
						|| (t.getTarget() != null && this.oldPoints.containsKey(t.getTarget())))) {

					// Saves the label figure's top-left before it changes so undo can put it back.
					LocalLabelPart llp = new LocalLabelPart(t.getUid(), new com.softwareag.process.common.geometry.Point(((ConnectionLabelEditPart)ep).getFigure().getBounds().x, ((ConnectionLabelEditPart)ep).getFigure().getBounds().y), ((ConnectionLabelEditPart)ep));
					localLabelPartSet.put(t.getUid(), llp);
					
					// The source serves as reference step when it was moved, otherwise the target,
					// which the filter above ensures was moved.
					Point oldStepLoc = this.oldPoints.get(t.getSource());
					IStep relativeStep = t.getSource();
					if (oldStepLoc == null) {
						oldStepLoc = this.oldPoints.get(t.getTarget());
						relativeStep = t.getTarget();
					}
					
					// Offset of the label from the reference step's old spot, e.g. label (130,60)
					// and step (100,40) give dx 30, dy 20; with the step now at (100,190) the
					// label goes to (130,210).
					int dx = ((ConnectionLabelEditPart)ep).getFigure().getBounds().x - oldStepLoc.x;
					int dy = ((ConnectionLabelEditPart)ep).getFigure().getBounds().y - oldStepLoc.y;
					
					//if only one of the source and the target is in the moved swimlane
					if ((!thisLaneChildren.contains(t.getSource()) && thisLaneChildren.contains(t.getTarget())) 
							|| (thisLaneChildren.contains(t.getSource()) && !thisLaneChildren.contains(t.getTarget()))){
						((ConnectionLabelEditPart)ep).getModel().setLocation(new com.softwareag.process.common.geometry.Point(relativeStep.getLocation().x + dx, relativeStep.getLocation().y - dy));
					} else {
						((ConnectionLabelEditPart)ep).getModel().setLocation(new com.softwareag.process.common.geometry.Point(relativeStep.getLocation().x + dx, relativeStep.getLocation().y + dy));
					}
					
					((ConnectionLabelEditPart)ep).snapToMidpoint();
				}
			}
			
			
			
		} catch (Exception e) {
			// Any exception is printed to standard output and execute returns normally.
			e.printStackTrace(System.out);
		}
		
	}
	
	@Override
	public void undo() {
		// The lane is switched back to oldIndex before step locations are restored.
		pool.getPool().getPool().switchSwimlane((ISwimlane) this.swimlane.getModel(), this.oldIndex);
		SwimlaneFigures swimlanes = pool.getSwimlanesFigure();
		swimlanes.revalidate();
		
		Set<IStep> steps = oldPoints.keySet();
		Iterator<IStep> it = steps.iterator();
		while (it.hasNext()) {
			IStep step = it.next();
			// Each moved step gets the exact location saved by execute.
			step.setLocation(new com.softwareag.process.common.geometry.Point(oldPoints.get(step).x, oldPoints.get(step).y));
		}	
		
		Map partRegistry = pool.getViewer().getEditPartRegistry();
		List<ITransition> transSet = pool.getPool().getPool().listTransitions();
		Iterator<ITransition> it2 = transSet.iterator();
		while (it2.hasNext()) {
			ITransition t = it2.next();

			Object ep = partRegistry.get(t.getLabelLayout());
			// The same test as in execute, so each label matched here has a snapshot saved under
			// its transition uid.
			if (ep != null && ep instanceof ConnectionLabelEditPart && (
					(t.getSource() != null && this.oldPoints.containsKey(t.getSource()))
					|| (t.getTarget() != null && this.oldPoints.containsKey(t.getTarget())))) {
				LocalLabelPart llp = localLabelPartSet.get(t.getUid());
				llp.getConnectionLabelEditPart().getModel().setLocation(llp.getLocation());
				((ConnectionLabelEditPart)ep).snapToMidpoint();
			}
		}
		
	}
	
	@Override
	public void redo() {
		// Rerunning execute reads the current lane bounds again and records the step and label
		// positions afresh.
		execute();
	}
}
