/*
 * Places a new node (step, container step, annotation or annotation node) into a pool step's
 * container as an undoable GEF command. Callers set the child and parent, and optionally bounds or
 * a point, before execute; the parent must be an IPoolStep. primExecute snapshots every swimlane's
 * size into localSwimlaneSet, grows the last swimlane when a new annotation or container would
 * overflow the pool, pulls ordinary steps back inside the swimlane they were dropped on, then adds
 * the child by kind. undo deletes the child and writes the snapshot sizes back, and redo after an
 * undo replays the delete's undo instead of rerunning primExecute.
 */
package com.talrero.process.editor.commands;

import com.softwareag.process.common.model.INode;
import com.talrero.core.xml.XmlColor;
import com.talrero.process.editor.ProcessEditorPlugin;
import com.talrero.process.editor.figures.PoolEditPart;
import com.talrero.process.editor.figures.SwimlaneFigure;
import com.talrero.process.model.IAnnotation;
import com.talrero.process.model.IAnnotationNode;
import com.talrero.process.model.IContainer;
import com.talrero.process.model.IContainerStep;
import com.talrero.process.model.IPool;
import com.talrero.process.model.IPoolStep;
import com.talrero.process.model.ISwimlane;
import com.talrero.process.model.IUid;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.commands.Command;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.swt.graphics.RGB;

/* Command for the creation of a new step.
 */
public class PoolCreateCommand extends Command
{
	/*
	 *  The Step (part) to add.
	 */
	private INode child;

	/*
	 * The PoolEditPart on which to add the child.
	 */
	private PoolEditPart part;

	/*
	 * The bounds of the new child.
	 */
	private Rectangle location;
	
	/*
	 * Location used for the child when no bounds are given.
	 */
	private Point childLocation;
	
	/*
	 * The Pool on which to add the child.
	 */
	private IContainer parent;
	
	/**
	 * Swimlane area size recorded by primExecute from the pool's getSwimlanesSize.
	 */
	private Dimension poolSize;
	
	/**
	 * Swimlane sizes to restore on undo, keyed by uid so a later snapshot of the same swimlane
	 * replaces the earlier one.
	 */
	private HashMap<IUid, LocalSwimlane> localSwimlaneSet = new HashMap<IUid,LocalSwimlane>();

	/**
	 * Space in pixels reserved past the drop point for a new container (width and height) when
	 * deciding whether the pool must grow.
	 */
	private int CONTAINER_WIDTH_OFFSET = 425;
	private int CONTAINER_HEIGHT_OFFSET = 175;
	/**
	 * Margin used to pull a step back inside its swimlane; STEP_LOC_OFFSET is the fallback
	 * coordinate when that pull would go negative.
	 */
	private int STEP_OFFSET = 85;
	private int ANNOTATION_OFFSET = 125;
	private int STEP_LOC_OFFSET = 25;

	/**
	 * Created by undo; once set, redo replays its undo instead of building the child again.
	 */
	private DeleteCommand deleteCmd;

	public PoolCreateCommand(PoolEditPart part){
		// Uses the localized label from Messages so the command reads well in the undo and redo
		// menus.
		super(com.talrero.process.editor.Messages.getString("Commands.createStep")); //$NON-NLS-1$
		setDebugLabel("Pool Create Step Command"); //$NON-NLS-1$
		this.part = part;
	}
	
	/**
	 * Leaves part null; the annotation, container and step branches of primExecute read part, so
	 * this form suits only IAnnotationNode children.
	 */
	public PoolCreateCommand() {
		super();
	}

	public void execute() {
		primExecute();
	}
	
	/**
	 * Shared by execute and by redo before any undo. The outcome depends on the child's kind,
	 * checked in order: IAnnotation, then IAnnotationNode, then all other nodes.
	 */
	public void primExecute()
	{
		// Full bounds take precedence over childLocation; with neither set, the child keeps
		// whatever location it already has.
		if(location != null) {
			child.setLocation(new com.softwareag.process.common.geometry.Point(location.getLocation().x, location.getLocation().y));
		}
		else if (childLocation != null) {
			child.setLocation(new com.softwareag.process.common.geometry.Point(childLocation.x, childLocation.y));
		}
		IPreferenceStore store = ProcessEditorPlugin.getDefault().getPreferenceStore();
		com.softwareag.process.common.geometry.Dimension dim = ((IPoolStep) parent).getPool().getSwimlanesSize();
		poolSize = new Dimension(dim.width, dim.height);
		// Remember the current swimlane sizes so undo can restore them
		List<ISwimlane> swimlanes =((IPoolStep) parent).getPool().listSwimlanes();
		LocalSwimlane ls;
		// Copies each width, height, x and y into new objects so the snapshot keeps the
		// pre-execute values after the swimlanes are resized below.
		for(ISwimlane swimlane: swimlanes) {
			ls = new LocalSwimlane(
					swimlane.getUid(),
					new com.softwareag.process.common.geometry.Dimension(
							swimlane.getSize().width,
							swimlane.getSize().height
							),
					new com.softwareag.process.common.geometry.Point(
							swimlane.getLocation().x,
							swimlane.getLocation().y
							),
					swimlane
					)	;
			localSwimlaneSet.put(ls.getUid(), ls);
		}
		if(child instanceof IAnnotation) {		
			RGB color = PreferenceConverter.getColor(store, "pref_annotation_color");
			((IAnnotation)child).setColor(new XmlColor(color.red, color.green, color.blue));
			
			// Horizontal pools stack swimlanes vertically, so an overflowing annotation grows the
			// last swimlane's height; vertical pools grow its width instead.
			if (part.getPool().getPool().getOrientation() == IPool.Orientation.HORIZONTAL){
				// Example: child y 300, pool figure y 50 and offset 125 give 475; if the swimlane
				// height is below that and the pool figure's bottom is 400, delta is 75 and the
				// last swimlane gains 75 pixels.
				if ((child.getLocation().y + part.getPoolFigure().getBounds().y + ANNOTATION_OFFSET) > part.getPool().getPool().getSwimlanesSize().height) {
					List swChildren = part.getSwimlanesFigure().getChildren();
					// The last child of the swimlanes figure is taken as the last swimlane, so at
					// least one swimlane figure is assumed.
					SwimlaneFigure swf = (SwimlaneFigure)swChildren.get(swChildren.size()-1);
					ISwimlane s = swf.getModel();

					ls = new LocalSwimlane(
							s.getUid(),
							s.getSize(),
							s.getLocation(),
							s
					);
					// Replaces the earlier snapshot for this uid with the swimlane's current size
					// and location objects.
					localSwimlaneSet.put(ls.getUid(), ls);
					// Grow the last swimlane so the annotation fits
					int delta = (child.getLocation().y + part.getPoolFigure().getBounds().y + ANNOTATION_OFFSET) - part.getPoolFigure().getBounds().getBottom().y; 
					// A drop that crosses the swimlane height but not the figure's edge yields a
					// negative delta, which is clamped so the swimlane never shrinks.
					if (delta < 0)
						delta = 0;
					s.setSize(new com.softwareag.process.common.geometry.Dimension(s.getSize().width, s.getSize().height + delta) );						

				}
			} else {
				if ((child.getLocation().x + part.getPoolFigure().getBounds().x + ANNOTATION_OFFSET) > part.getPool().getPool().getSwimlanesSize().width) {
					List swChildren = part.getSwimlanesFigure().getChildren();
					SwimlaneFigure swf = (SwimlaneFigure)swChildren.get(swChildren.size()-1);
					ISwimlane s = swf.getModel();

					ls = new LocalSwimlane(
							s.getUid(),
							s.getSize(),
							s.getLocation(),
							s
					);
					localSwimlaneSet.put(ls.getUid(), ls);
					int delta = (child.getLocation().x + part.getPoolFigure().getBounds().x + ANNOTATION_OFFSET) - part.getPoolFigure().getBounds().getRight().x; 
					if (delta < 0)
						delta = 0;
					s.setSize(new com.softwareag.process.common.geometry.Dimension(s.getSize().width + delta, s.getSize().height) );						
				}
			}
			parent.addAnnotation((IAnnotation)child);
		}
		else if(child instanceof IAnnotationNode) {
			parent.addAnnotationNode((IAnnotationNode)child);
		}
		else {
			if(child instanceof IContainerStep) {		
				RGB color = PreferenceConverter.getColor(store, "pref_container_color");
				((IContainerStep)child).setColor(new XmlColor(color.red, color.green, color.blue));
				
				if (part.getPool().getPool().getOrientation() == IPool.Orientation.HORIZONTAL){
					// widthDelta is only applied inside the height-overflow block, so a horizontal
					// container that overflows in width alone leaves the swimlanes unchanged.
					int widthDelta = 0;
					if ((child.getLocation().x + part.getPoolFigure().getBounds().x + CONTAINER_WIDTH_OFFSET) > part.getPool().getPool().getSwimlanesSize().width) {
						widthDelta = (child.getLocation().x + part.getPoolFigure().getBounds().x + CONTAINER_WIDTH_OFFSET) - part.getPoolFigure().getBounds().getRight().x;
						if (widthDelta < 0)
							widthDelta= 0;				
					}

					if ((child.getLocation().y + part.getPoolFigure().getBounds().y + CONTAINER_HEIGHT_OFFSET) > part.getPool().getPool().getSwimlanesSize().height) {
						List swChildren = part.getSwimlanesFigure().getChildren();
						SwimlaneFigure swf = (SwimlaneFigure)swChildren.get(swChildren.size()-1);
						ISwimlane s = swf.getModel();
						ls = new LocalSwimlane(
								s.getUid(),
								s.getSize(),
								s.getLocation(),
								s
						);
						localSwimlaneSet.put(ls.getUid(), ls);
						
						// Grow the last swimlane so the container fits
						int delta = (child.getLocation().y + part.getPoolFigure().getBounds().y + CONTAINER_HEIGHT_OFFSET) - part.getPoolFigure().getBounds().getBottom().y; 
						if (delta < 0)
							delta = 0; 
						s.setSize(new com.softwareag.process.common.geometry.Dimension(s.getSize().width + widthDelta, s.getSize().height + delta) );						
					}
				} else {
					// Mirror of the horizontal case: heightDelta is applied only when the width
					// also overflows.
					int heightDelta = 0;
					if ((child.getLocation().y + part.getPoolFigure().getBounds().y + CONTAINER_HEIGHT_OFFSET) > part.getPool().getPool().getSwimlanesSize().height) {
						heightDelta = (child.getLocation().y + part.getPoolFigure().getBounds().y + CONTAINER_HEIGHT_OFFSET) - part.getPoolFigure().getBounds().getBottom().y;
						if (heightDelta < 0)
							heightDelta= 0;
					}
					if ((child.getLocation().x + part.getPoolFigure().getBounds().x + CONTAINER_WIDTH_OFFSET) > part.getPool().getPool().getSwimlanesSize().width) {
						List swChildren = part.getSwimlanesFigure().getChildren();
						SwimlaneFigure swf = (SwimlaneFigure)swChildren.get(swChildren.size()-1);
						ISwimlane s = swf.getModel();
						
						ls = new LocalSwimlane(
								s.getUid(),
								s.getSize(),
								s.getLocation(),
								s
						);
						localSwimlaneSet.put(ls.getUid(), ls);
	
						// Grow the last swimlane so the container fits
						int delta = (child.getLocation().x + part.getPoolFigure().getBounds().x + CONTAINER_WIDTH_OFFSET) - part.getPoolFigure().getBounds().getRight().x;
						if (delta < 0)
							delta = 0;
						s.setSize(new com.softwareag.process.common.geometry.Dimension(s.getSize().width + delta, s.getSize().height + heightDelta) );						
					}
				}
			}
			
			// Keep the new step inside the swimlane it was dropped on
			if(!(child instanceof IContainerStep)) {
				List swimlaneChildren = part.getSwimlanesFigure().getChildren();
				// With a single swimlane, no clamping takes place.
				if (swimlaneChildren.size() > 1) {
					for (int i=0; i < swimlaneChildren.size(); i++) {
						SwimlaneFigure swf = (SwimlaneFigure)swimlaneChildren.get(i);
						// The child location is relative to the pool, so the pool figure's
						// location is added before testing against each swimlane's client area.
						Point childLoc = new Point(child.getLocation().x, child.getLocation().y);
						Point poolLoc = part.getPoolFigure().getLocation();
						childLoc.x = childLoc.x + poolLoc.x;
						childLoc.y = childLoc.y + poolLoc.y;
	
						if (part.getPool().getPool().getOrientation() == IPool.Orientation.HORIZONTAL){
							if (swf.getClientArea().contains(new Point(childLoc.x, childLoc.y))) {
								Point childLoc1 = new Point(childLoc.x + STEP_OFFSET, childLoc.y + STEP_OFFSET);
								// Applies only when the child's bottom edge passes the bottom of
								// the swimlane that contains its top-left corner.
								if (swf.getClientArea().getBottomLeft().y < (childLoc.y + child.getSize().height)) {
									Rectangle clientArea = swf.getClientArea();
									// Converts back to pool-relative: bottom 500, pool y 40 and
									// offset 85 give y 375; a negative result falls back to 25.
									int childY = (clientArea.getBottomLeft().y - poolLoc.y) - STEP_OFFSET;
									if (childY < 0)
										childY = STEP_LOC_OFFSET;
									child.setLocation(new com.softwareag.process.common.geometry.Point(childLoc.x  - poolLoc.x, childY));
								}
							}					
						} else {
							if (swf.getClientArea().contains(new Point(childLoc.x, childLoc.y))) {
								Point childLoc1 = new Point(childLoc.x + STEP_OFFSET, childLoc.y + STEP_OFFSET);
								// Vertical pools clamp along x against the swimlane's right edge,
								// keeping the child's y.
								if (swf.getClientArea().getBottomRight().x < (childLoc.x + child.getSize().width)) {
									Rectangle clientArea = swf.getClientArea();
									int childX = (clientArea.getRight().x - poolLoc.x) - STEP_OFFSET;
									if (childX < 0)
										childX = STEP_LOC_OFFSET;
									child.setLocation(new com.softwareag.process.common.geometry.Point(childX, childLoc.y - poolLoc.y));
								}
							}					
						}
					}
				}
			}
			// Apply the size only if bounds are specified
			if(location != null)
				child.setSize(new com.softwareag.process.common.geometry.Dimension(location.getSize().width, location.getSize().height));
			// The child is added last, after its location and any size are settled.
			parent.addChild(child);
		}
	}
	
	public IContainer getParent() {
		return parent;
	}

	/**
	 * Before any undo, deleteCmd is null and the full create runs; afterwards the recorded delete
	 * is reversed, so the swimlane growth in primExecute is not applied again.
	 */
	public void redo() {
		if (deleteCmd != null)
			deleteCmd.undo();
		else
			primExecute();
	}
	
	public void setChild(INode subpart) {
		child = subpart;
	}
	
	/*
	 * Specify a location for newly created object.
	 */
	public void setLocation(Rectangle loc) {
		location = loc;
	}
	
	/*
	 * Specify a parent for newly created object.
	 */
	public void setParent(IContainer newParent) {
		parent = newParent;
	}

	/**
	 * @return Returns the childLocation.
	 */
	public Point getChildLocation() {
		return childLocation;
	}
	/**
	 * @param childLocation The childLocation to set.
	 */
	public void setChildLocation(Point childLocation) {
		this.childLocation = childLocation;
	}
	/*
	 * @see org.eclipse.gef.commands.Command#undo()
	 */
	public void undo() {
		// A fresh DeleteCommand on each undo, kept so redo can reverse it.
		deleteCmd = new DeleteCommand();
		deleteCmd.setParent(parent);
		deleteCmd.setChild(child);
		deleteCmd.execute();
		// Also detaches the child from parent, choosing the remove method by the same kind order
		// primExecute used to add it.
		if (child instanceof IAnnotation)
			parent.removeAnnotation((IAnnotation)child);
		else if(child instanceof IAnnotationNode)
			parent.removeAnnotationNode((IAnnotationNode)child);
		else	
			parent.removeChild(child);
		Collection<LocalSwimlane> swimlanes = localSwimlaneSet.values();
		// Writes back every saved size, including the last swimlane's, undoing any growth; saved
		// locations are not applied.
		for(LocalSwimlane swimlane: swimlanes) {
			swimlane.getSwimlane().setSize(swimlane.getSize());
		}
	}
	
	/**
	 * Snapshot of one swimlane, pairing its uid, size and location with the live swimlane that
	 * undo resizes.
	 */
	public class LocalSwimlane {
		IUid uid;
		com.softwareag.process.common.geometry.Dimension size;
		com.softwareag.process.common.geometry.Point location;
		ISwimlane swimlane;
		
		public LocalSwimlane(
				IUid uid,
				com.softwareag.process.common.geometry.Dimension size,
				com.softwareag.process.common.geometry.Point location,
				ISwimlane swimlane
		) {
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
		
		public com.softwareag.process.common.geometry.Point getLocation() {
			return location;
		}
		
		public ISwimlane getSwimlane() {
			return swimlane;
		}
	}
}
