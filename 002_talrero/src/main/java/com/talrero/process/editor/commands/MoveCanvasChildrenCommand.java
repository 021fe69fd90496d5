/*
 * Shifts every non-pool step whose top-left corner falls inside a pool's resize delta rectangle so
 * the steps clear the newly sized area, and restores them on undo. The constructor captures the
 * pool, the delta rectangle, the size delta and the resize direction. primExecute first snapshots
 * each swimlane of the resized pool into localSwimlaneSet. It then asks collectSteps for the
 * affected steps, records each step's pre-move geometry in localStepSet keyed by uid, and moves
 * the step by the delta plus or minus a 20-unit gap. undo reads both maps back, writing swimlane
 * sizes and step locations from the snapshots, and redo simply runs primExecute again.
 */
package com.talrero.process.editor.commands;

import com.softwareag.process.common.geometry.Point;
import com.talrero.process.model.IPool;
import com.talrero.process.model.IPoolStep;
import com.talrero.process.model.IStep;
import com.talrero.process.model.ISwimlane;
import com.talrero.process.model.IUid;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.draw2d.PositionConstants;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.commands.Command;

public class MoveCanvasChildrenCommand extends Command {

	/**
	 * Snapshot of every step moved so far, keyed by uid; each LocalStep holds the location the
	 * step had before the shift, and undo writes that location back. A re-run overwrites an entry
	 * with the step's current position.
	 */
	HashMap<IUid,LocalStep> localStepSet = new HashMap<IUid,LocalStep>();
	HashMap<IUid,LocalSwimlane> localSwimlaneSet = new HashMap<IUid,LocalSwimlane>();
	 
	/**
	 * Pool whose master step map supplies both the candidates to move and the steps to restore in
	 * undo; it is derived from the resized pool's diagram.
	 */
	IPool canvasPool;
	IPool expandingPool;

	/**
	 * Only a step whose location point lies inside this rectangle is moved; origRectangle is
	 * stored but not read in this class.
	 */
	Rectangle deltaRectangle;
	Rectangle origRectangle;
	
	/**
	 * Width and height added to step coordinates; the sign of each component decides the direction
	 * of the shift.
	 */
	Dimension deltaSize;
	
	/**
	 * Chooses the single bucket collectSteps fills and hence the offset formula; EAST is used when
	 * the no-argument constructor leaves it unchanged.
	 */
	int resizeDirection = PositionConstants.EAST;

	public MoveCanvasChildrenCommand() {
	}

	/**
	 * The pool must already belong to a diagram, because the canvas pool is looked up through it
	 * here.
	 */
	public MoveCanvasChildrenCommand(IPool pool,
			Rectangle oldRectangle, Rectangle delta,Dimension deltaSize,int resizeDirection) {
		canvasPool = pool.getBusinessProcessDiagram().getCanvasPool();
		expandingPool = pool;
		deltaRectangle = delta;
		origRectangle = oldRectangle;
		this.deltaSize = deltaSize;	
		this.resizeDirection = resizeDirection;
		
		localStepSet.clear();
	}

	public void setPool(IPool model) {
		expandingPool = model;
	}

	/**
	 * No precondition is checked, so the command is always reported as runnable.
	 */
	public boolean canExecute() {
		return true;
	}
	

	public void execute() {
		
		primExecute();
	}

	/**
	 * Each run re-snapshots swimlanes and steps from their current state, so a redo after undo
	 * records the restored positions before moving them again.
	 */
	protected void primExecute() {
		canvasPool.getPoolList();
		List<ISwimlane> swimlanes = expandingPool.listSwimlanes();
		
		//Copy the swimlane list, and restore it in undo
		for(ISwimlane swimlane: swimlanes) {
			// The size and location are copied into new geometry objects, so later changes to the
			// swimlane do not alter the snapshot.
			LocalSwimlane ls = new LocalSwimlane(swimlane.getUid(),new com.softwareag.process.common.geometry.Dimension(swimlane.getSize().width,swimlane.getSize().height),new Point(swimlane.getLocation().x,swimlane.getLocation().y),swimlane);
			localSwimlaneSet.put(ls.getUid(),ls);
		}


		// collectSteps returns all eight direction keys, but only the key equal to resizeDirection
		// can hold steps; the others stay empty and are skipped by the size check.
		Map<Integer,List<IStep>> collectedSteps = this.collectSteps();

		for(Integer direction: collectedSteps.keySet()){
			List<IStep> steps = collectedSteps.get(direction);
			
			if (steps.size() > 0) {
				switch(direction) {
					case PositionConstants.SOUTH:
						for(IStep s: steps) {
							
							// The snapshot is taken from copies before setLocation runs, so it
							// keeps the old position. Example: deltaSize height 50 and a step at
							// (30,200) moves to (30,270).
							LocalStep ls = new LocalStep(s.getUid(),new org.eclipse.draw2d.geometry.Dimension(s.getSize().getCopy().width,s.getSize().getCopy().height),new org.eclipse.draw2d.geometry.Point(s.getLocation().getCopy().x,s.getLocation().getCopy().y),s);
							
							s.setLocation(new Point(s.getLocation().x,s.getLocation().y+deltaSize.height+20));
							localStepSet.put(s.getUid(),ls);
						}
						break;
					case PositionConstants.EAST:	
						for(IStep s: steps) {
							
							LocalStep ls = new LocalStep(s.getUid(),new org.eclipse.draw2d.geometry.Dimension(s.getSize().getCopy().width,s.getSize().getCopy().height),new org.eclipse.draw2d.geometry.Point(s.getLocation().getCopy().x,s.getLocation().getCopy().y),s);
							s.setLocation(new Point(s.getLocation().x+deltaSize.width+20,s.getLocation().y));
							localStepSet.put(s.getUid(),ls);
						}
						break;	
					case PositionConstants.WEST:
						for(IStep s: steps) {
							
							LocalStep ls = new LocalStep(s.getUid(),new org.eclipse.draw2d.geometry.Dimension(s.getSize().getCopy().width,s.getSize().getCopy().height),new org.eclipse.draw2d.geometry.Point(s.getLocation().getCopy().x,s.getLocation().getCopy().y),s);
							// Unlike EAST, the 20-unit gap is subtracted here. Example: width
							// delta 100 and x 300 give x 380, while a width delta of -100 gives
							// 180.
							s.setLocation(new Point(s.getLocation().x+deltaSize.width-20,s.getLocation().y));
							localStepSet.put(s.getUid(),ls);
						}
						break;	
					case PositionConstants.NORTH_WEST:
						for(IStep s: steps) {
							
							LocalStep ls = new LocalStep(s.getUid(),new org.eclipse.draw2d.geometry.Dimension(s.getSize().getCopy().width,s.getSize().getCopy().height),new org.eclipse.draw2d.geometry.Point(s.getLocation().getCopy().x,s.getLocation().getCopy().y),s);
							// Same offset as EAST: only x shifts, by width plus 20, and the height
							// delta is ignored.
							s.setLocation(new Point(s.getLocation().x+deltaSize.width+20,s.getLocation().y));
							localStepSet.put(s.getUid(),ls);
						}
						break;	
					case PositionConstants.NORTH:
						for(IStep s: steps) {
					
							LocalStep ls = new LocalStep(s.getUid(),new org.eclipse.draw2d.geometry.Dimension(s.getSize().getCopy().width,s.getSize().getCopy().height),new org.eclipse.draw2d.geometry.Point(s.getLocation().getCopy().x,s.getLocation().getCopy().y),s);
							s.setLocation(new Point(s.getLocation().x,s.getLocation().y+deltaSize.height-20));
							localStepSet.put(s.getUid(),ls);
						}
						break;	
					case PositionConstants.NORTH_EAST:
						for(IStep s: steps) {
					
							LocalStep ls = new LocalStep(s.getUid(),new org.eclipse.draw2d.geometry.Dimension(s.getSize().getCopy().width,s.getSize().getCopy().height),new org.eclipse.draw2d.geometry.Point(s.getLocation().getCopy().x,s.getLocation().getCopy().y),s);
							// Both axes shift: x by width plus 20, y by height minus 20. Example:
							// delta (40,30) moves (100,100) to (160,110).
							s.setLocation(new Point(s.getLocation().x+deltaSize.width+20,s.getLocation().y+deltaSize.height-20));
							localStepSet.put(s.getUid(),ls);
						}
						break;
					case PositionConstants.SOUTH_WEST:
						for(IStep s: steps) {
					
							LocalStep ls = new LocalStep(s.getUid(),new org.eclipse.draw2d.geometry.Dimension(s.getSize().getCopy().width,s.getSize().getCopy().height),new org.eclipse.draw2d.geometry.Point(s.getLocation().getCopy().x,s.getLocation().getCopy().y),s);
							s.setLocation(new Point(s.getLocation().x+deltaSize.width+20,s.getLocation().y+deltaSize.height+20));
							localStepSet.put(s.getUid(),ls);
						}
						break;
						
					case PositionConstants.SOUTH_EAST:
						for(IStep s: steps) {
					
							LocalStep ls = new LocalStep(s.getUid(),new org.eclipse.draw2d.geometry.Dimension(s.getSize().getCopy().width,s.getSize().getCopy().height),new org.eclipse.draw2d.geometry.Point(s.getLocation().getCopy().x,s.getLocation().getCopy().y),s);
							// Both axes get plus 20, giving the same formula as SOUTH_WEST.
							s.setLocation(new Point(s.getLocation().x+deltaSize.width+20,s.getLocation().y+deltaSize.height+20));
							localStepSet.put(s.getUid(),ls);
						}
						break;
						
					default:
						break;
					}
				} 
			}
		}
	
	public void redo() {
		primExecute();
	}

	/**
	 * Steps are looked up again through the canvas pool's master map by uid rather than through
	 * the stored IStep reference. Any exception ends the remaining restores and is only printed to
	 * standard output.
	 */
	public void undo() {
		try {
			//Restore the steps
			Map<IUid,IStep> masterSteps = canvasPool.getMasterStepsMap();
			Collection<LocalSwimlane> swimlanes = localSwimlaneSet.values();
			for(LocalSwimlane ls:swimlanes) {
				// Only swimlane size is written back; the recorded swimlane location is not
				// reapplied.
				ls.getSwimlane().setSize(ls.getSize());
			}
			Set<IUid> localSteps = localStepSet.keySet();
			for(IUid uid:localSteps) {
				IStep s = masterSteps.get(uid);
				LocalStep ls = localStepSet.get(uid);
				s.setLocation(new Point(ls.getLocation().x,ls.getLocation().y));
			}
		} catch (Exception e) {
			e.printStackTrace(System.out);
		}
	}
		
	/**
	 * Immutable snapshot of one step's uid, size, location and model object, built from copies
	 * taken before the move.
	 */
	public class LocalStep {
		IUid uid;
		Dimension size;
		org.eclipse.draw2d.geometry.Point location;
		IStep step;

		public LocalStep(IUid uid,Dimension size,org.eclipse.draw2d.geometry.Point location,IStep step) {
			this.uid = uid;
			this.size = size;
			this.location = location;
			this.step = step;
		}

		public Dimension getSize() {
			return size;
		}
			

		public org.eclipse.draw2d.geometry.Point getLocation() {
			return location;
		}

		public IStep getStep() {
			return step;
		}
	}
	
	/**
	 * Snapshot of one swimlane's uid, size and location, taken before steps are shifted so undo
	 * can reapply the size.
	 */
	public class LocalSwimlane {
		IUid uid;
		com.softwareag.process.common.geometry.Dimension size;
		Point location;
		ISwimlane swimlane;
		
		public LocalSwimlane(IUid uid,com.softwareag.process.common.geometry.Dimension size,Point location,ISwimlane swimlane) {
			this.uid = uid;
			this.size = size;
			this.location = location;
			this.swimlane = swimlane;
		}
		
		public IUid getUid() {
			return uid;
		}
		
		public com.softwareag.process.common.geometry.Dimension getSize() {
			return size;
		}
		
		public Point getLocation() {
			return location;
		}
		
		public ISwimlane getSwimlane() {
			return swimlane;
		}
	}

	/**
	 * Returns the live internal map, so callers see entries added by later executions.
	 */
	public HashMap<IUid, LocalStep> getStepsToBeMoved() {
		return localStepSet;
	}

	public void setStepsToBeMoved(
			HashMap<IStep, org.eclipse.draw2d.geometry.Point> stepsToBeMoved) {
	}
	
	/**
	 * Builds the direction buckets for primExecute by scanning every step in the canvas pool's
	 * master map.
	 */
	private Map<Integer,List<IStep>> collectSteps() {
		
			Map<Integer,List<IStep>> steps = new HashMap<Integer,List<IStep>>();
			// All eight keys are pre-filled with empty lists, so get for any handled direction
			// never returns null.
			steps.put(new Integer(PositionConstants.WEST),new LinkedList<IStep>());
			steps.put(new Integer(PositionConstants.SOUTH),new LinkedList<IStep>());
			steps.put(new Integer(PositionConstants.EAST),new LinkedList<IStep>());
			steps.put(new Integer(PositionConstants.NORTH),new LinkedList<IStep>());
			steps.put(new Integer(PositionConstants.NORTH_EAST),new LinkedList<IStep>());
			steps.put(new Integer(PositionConstants.SOUTH_EAST),new LinkedList<IStep>());
			steps.put(new Integer(PositionConstants.NORTH_WEST),new LinkedList<IStep>());
			steps.put(new Integer(PositionConstants.SOUTH_WEST),new LinkedList<IStep>());
			
			Map<IUid,IStep> canvasSteps = canvasPool.getMasterStepsMap();
			Collection<IStep> stepList = canvasSteps.values();
			Iterator<IStep> it = stepList.iterator();
			while(it.hasNext()) {
				IStep step = it.next();
				
				// Pool steps are skipped, so pools themselves are never shifted by this command.
				if(step instanceof IPoolStep) continue;
				
				org.eclipse.draw2d.geometry.Point p = new org.eclipse.draw2d.geometry.Point(step.getLocation().getCopy().x,step.getLocation().getCopy().y);
				// Only the step's top-left corner is tested with draw2d's contains, so a step that
				// overlaps the rectangle but starts outside it is not moved.
				if(deltaRectangle.contains(p)) {
					// Each contained step goes into the bucket named by resizeDirection; any other
					// direction value leaves the step unmoved.
					switch(resizeDirection) {
					case PositionConstants.NORTH:
						steps.get(new Integer(PositionConstants.NORTH)).add(step);
						break;
					case PositionConstants.SOUTH:
						steps.get(new Integer(PositionConstants.SOUTH)).add(step);
						break;	
					case PositionConstants.WEST:
						steps.get(new Integer(PositionConstants.WEST)).add(step);
						break;	
					case PositionConstants.NORTH_WEST:
						steps.get(new Integer(PositionConstants.NORTH_WEST)).add(step);
						break;	
					case PositionConstants.SOUTH_WEST:
						steps.get(new Integer(PositionConstants.SOUTH_WEST)).add(step);
						break;	
					case PositionConstants.EAST:
						steps.get(new Integer(PositionConstants.EAST)).add(step);
						break;
					case PositionConstants.NORTH_EAST:
						steps.get(new Integer(PositionConstants.NORTH_EAST)).add(step);
						break;
					case PositionConstants.SOUTH_EAST:
						steps.get(new Integer(PositionConstants.SOUTH_EAST)).add(step);
						break;
					
					default:
						break;
					}
				} 
			}
		return steps;
	}
}
