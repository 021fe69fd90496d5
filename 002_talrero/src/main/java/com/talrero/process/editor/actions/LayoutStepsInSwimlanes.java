/*
 * Re-lays out a pool after XPDL import so that each swimlane is tall enough to hold the figures
 * and labels of the steps listed for it. It then pushes the steps of later lanes down by the
 * growth accumulated so far. After that it places each step's boundary events along the edges of
 * the step's base figure, and stacks the diagram's pools vertically if two or more sit at the
 * origin. Pool, pool edit part and canvas part are captured in the constructor only for a
 * PoolEditPart. For any other edit part they stay null and run() does nothing. Figures are forced
 * to update before their bounds are read, so the sizes reflect the current model.
 */
package com.talrero.process.editor.actions;

import com.softwareag.process.common.geometry.Point;
import com.talrero.process.editor.figures.AbstractStepPart;
import com.talrero.process.editor.figures.ContainerPart;
import com.talrero.process.editor.figures.PoolEditPart;
import com.talrero.process.editor.figures.StepLabelEditPart;
import com.talrero.process.editor.figures.SwimlaneFigure;
import com.talrero.process.editor.figures.SwimlaneFigures;
import com.talrero.process.model.IBusinessProcessDiagram;
import com.talrero.process.model.IPool;
import com.talrero.process.model.IPoolStep;
import com.talrero.process.model.IStep;
import com.talrero.process.model.ISwimlane;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.editparts.AbstractGraphicalEditPart;
import org.eclipse.jface.action.Action;

public class LayoutStepsInSwimlanes extends Action {
	
	private PoolEditPart editPart;
	private IPool pool;
	private ContainerPart canvasEditPart;
		
	public LayoutStepsInSwimlanes(EditPart editpart){
		super(Messages.getString("LayoutStepsInSwimlanes.actionLabel"));
		if(editpart instanceof PoolEditPart)
		{
			this.editPart = (PoolEditPart)editpart;	
			pool = ((IPoolStep) this.editPart.getModel()).getPool();
			// The pool's parent is the canvas part, whose viewer is used later to find pool edit
			// parts.
			canvasEditPart = (ContainerPart)this.editPart.getParent();			
		}
	}
	
	
	public void run() {	
		adjustSwimlanesForXpdlImport();	
	}
	
	private void adjustSwimlanesForXpdlImport() {
		if (pool == null || editPart == null) return;

		if( pool.getLaneChildrenMap().size() > 0 ){
			Map<String, List<String>> laneMap = pool.getLaneChildrenMap();
			SwimlaneFigures figs = editPart.getSwimlanesFigure();
			
			// Returning here also skips the boundary-event and pool-stacking passes at the end.
			if( figs == null ) return;
			
			int i = 0;
			// i counts lanes that have an ID, so the first such lane never shifts its steps.
			// shiftVal is the total height added to lanes so far.
			int shiftVal = 0;
			for (Object obj : figs.getChildren()) {
				SwimlaneFigure swimlaneFig = (SwimlaneFigure) obj;
				ISwimlane lane = swimlaneFig.getModel();								
				
				if (lane.getID() != null) {
							
					Rectangle minLaneBounds = new Rectangle();					
					List<String> laneChildren = laneMap.get(lane.getID());
					
					if (laneChildren != null) {
						for (String stepId : laneChildren) {						
							
							// This is a linear search of the master steps for each child ID, and
							// the break stops at the first UID match.
							for (IStep step : pool.getMasterStepsMap().values()) {								
								if (step.getUid().toString().equals(stepId)) {
									AbstractGraphicalEditPart ep = (AbstractGraphicalEditPart) editPart.getViewer().getEditPartRegistry().get (step);
									// performUpdate flushes pending layout so that getBounds
									// reflects the step's current position.
									ep.getFigure().getUpdateManager().performUpdate();
									
									Rectangle figureBounds = ((AbstractStepPart)ep).getFigure().getBounds().getCopy();
									if ( !figureBounds.isEmpty()) {
										minLaneBounds.union(figureBounds);
									}	
									
									// getStepLabelModels rebuilds its map on every call, so a
									// label is found by the UID of its step.
									if(getStepLabelModels().containsKey(stepId))
									{
										StepLabelEditPart labelEP = getStepLabelModels().get(stepId);
										labelEP.getFigure().getUpdateManager().performUpdate();
										figureBounds = labelEP.getFigure().getBounds().getCopy();
										if ( !figureBounds.isEmpty()) {
											minLaneBounds.union(figureBounds);
										}	
									}
									break;
								}
							}							
						}						
					}	
					
					if (!minLaneBounds.isEmpty()) {
						
						AbstractGraphicalEditPart laneEP = (AbstractGraphicalEditPart) editPart.getViewer().getEditPartRegistry().get (lane);
						// The lane's client area is made relative to the pool top. origH is the
						// lane bottom minus growth already applied. For example, with y=150,
						// height=100 and poolY=50, origH=200. A union height of 220 gives 270 >
						// 200, so the lane grows by 70.
						Rectangle parentRect = laneEP.getFigure().getClientArea().getCopy();
						int poolY = this.editPart.getFigure().getBounds().getCopy().y;
						parentRect.y -= poolY;
						int origH = parentRect.y + parentRect.height - shiftVal;
						
						int adjustment = 0;
						// This is the lane figure's client-area top, which shiftLaneChildren uses
						// as the lowest y a moved step may take.
						int laneY = swimlaneFig.getClientArea().getCopy().y;						

						if (minLaneBounds.height + poolY > origH) {
							adjustment = ((minLaneBounds.height + poolY) - origH);						
							int newH = lane.getSize().height + adjustment;
							lane.setSize( new com.softwareag.process.common.geometry.Dimension(lane.getSize().width, newH));
							shiftVal += adjustment;							
						} 	
						// shiftVal already includes this lane's own adjustment, so every later
						// lane moves its steps by the cumulative growth.
						if (i > 0) shiftLaneChildren (lane.getID(), shiftVal, laneY); 
					}
					
					i++;
					// Processed lanes are removed from the map returned by getLaneChildrenMap.
					laneMap.remove(lane.getID());
				}				

			}	
		}
		layoutBoundaryEvents();
		layoutOverlapPools();

	}
	
	private Map<String,StepLabelEditPart> getStepLabelModels()
	{
		Map<String,StepLabelEditPart> labelParts = new HashMap<String,StepLabelEditPart>();
		if(this.editPart!=null)
		{
			for(Object child : this.editPart.getChildren())
			{
				if(child instanceof StepLabelEditPart)
				{
					labelParts.put(((StepLabelEditPart)child).getStepModel().getUid().toString(), (StepLabelEditPart)child);
				}
			}
			return labelParts;
		}
		return labelParts;
	}
	
	private void shiftLaneChildren(String laneId, int shift, int laneY) {
		// laneChildren is non-null here, because the caller only gets this far after building a
		// non-empty union from that same list.
		if (shift == 0) return;
		
		Map<String, List<String>> laneMap = pool.getLaneChildrenMap();
		List<String> laneChildren = laneMap.get(laneId);
		for (String stepId : laneChildren) {
			
			for (IStep step : pool.getMasterStepsMap().values()) {		
				
				if (step.getUid().toString().equals(stepId)) {					
					int newY = shift + step.getLocation().y;
					// The step is clamped 2 pixels below the lane top. For example, y=100 shifted
					// by 30 gives 130, but with laneY=140 it becomes 142.
					if (newY < laneY + 2) newY = laneY + 2;
					step.setLocation( new com.softwareag.process.common.geometry.Point( step.getLocation().x, newY ));
					break;
				}
			}			
		}
	}
	
	private void layoutBoundaryEvents() {
		for (IStep step : pool.getMasterStepsMap().values()) {
			if (step.getBoundaryEvents() != null) {
				// The inner loop re-places every event of the step, and this outer loop repeats
				// that once per event, so the last pass decides the positions.
				for (IStep eventStep : step.getBoundaryEvents().values()) {
					AbstractStepPart stepPart = (AbstractStepPart)editPart.getViewer().getEditPartRegistry().get (step);
					stepPart.getFigure().getUpdateManager().performUpdate();
					org.eclipse.draw2d.geometry.Point loc = stepPart.getFigure().getBounds().getLocation().getCopy();
					// The anchor is the base figure's bottom-right corner less 12, half of the
					// 24-pixel event size.
					Point evtLoc = new Point (loc.x + stepPart.getBaseFigure().getSize().width - 12, loc.y + stepPart.getBaseFigure().getSize().height - 12);
					eventStep.setLocation (evtLoc.getCopy());
					boolean bottom = true;
					for (IStep event : step.getBoundaryEvents().values()) {
						// Events step left by 24 along the bottom edge while their 24x24 box still
						// overlaps the base figure. The first event that clears it is moved to 24
						// above the anchor, and later events climb by 24.
						if (bottom) {
							evtLoc.x -= 24;

						} else evtLoc.y -= 24;
						
						Rectangle bounds = new Rectangle(evtLoc.x, evtLoc.y, 24, 24);
						if ( !stepPart.getBaseFigure().getBounds().intersects(bounds)) {
							
							bottom = false;
							evtLoc = new Point (loc.x + stepPart.getBaseFigure().getSize().width - 12, loc.y + stepPart.getBaseFigure().getSize().height - 12 - 24);
						}
						event.setLocation (evtLoc.getCopy());
					}
				}
			}
		}
	}
	
	private void layoutOverlapPools(){
				
		IBusinessProcessDiagram  bpd = pool.getBusinessProcessDiagram();
		Object[] poolsArray = bpd.getCanvasPool().getPoolList().toArray();
		if(poolsArray.length>1)
		{
			int poolAtSameLoc = 0;
			// The scan stops as soon as a second pool at (0,0) is found.
			for(int i=0; i<poolsArray.length;i++ )
			{
				IStep p1 = (IStep)poolsArray[i];
				if(p1.getLocation().equals(new com.softwareag.process.common.geometry.Point (0,0)))
				{
					poolAtSameLoc++;
					if(poolAtSameLoc>1)
					{
						break;
					}
				}
			}
			
			if(poolAtSameLoc>1)
			{
				int poolYCoord = 0;
				
				// Pools are stacked from y=0 by the height of each one's figure, e.g. heights 300
				// and 200 give y values of 0, 300 and 500.
				for(int i=0; i<poolsArray.length;i++)
				{
					IStep aPool = (IStep)poolsArray[i];
					aPool.setLocation(new com.softwareag.process.common.geometry.Point(0,poolYCoord));
					AbstractGraphicalEditPart ep = (AbstractGraphicalEditPart) canvasEditPart.getViewer().getEditPartRegistry().get (aPool);	
					poolYCoord = poolYCoord + ep.getFigure().getBounds().getCopy().height;
				}				
			}
		}	
		
	}
}
