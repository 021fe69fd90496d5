/*
 * Supports cut, copy and paste in the process diagram editor. The copy side walks the selected
 * edit parts and clones their models, recursing into containers. It records originals, clones,
 * annotations, annotation nodes and connections in the CutCopyPasteManager singleton. The paste
 * side turns the queued clones into PasteCommands appended to a CompoundCommand. The reset methods
 * then re-create transitions, message flows, annotation flows and boundary-event links between the
 * pasted items, moving connection end points by the distance between each original figure and its
 * pasted figure. Shared state lives almost entirely in the manager. The populate and reset methods
 * depend on its selections, its step map from old uid to new uid, its clone-step map and its
 * old-step map having been filled first. The instance itself only keeps the primary selection and
 * that selection's original position.
 */
package com.talrero.process.editor.commands;

import com.softwareag.process.common.model.ILink;
import com.softwareag.process.common.model.INode;
import com.talrero.process.editor.ProcessEditor;
import com.talrero.process.editor.ProcessEditorPlugin;
import com.talrero.process.editor.figures.AbstractStepPart;
import com.talrero.process.editor.figures.AnnotationNodePart;
import com.talrero.process.editor.figures.AnnotationPart;
import com.talrero.process.editor.figures.PoolEditPart;
import com.talrero.process.editor.figures.StepConnectionAnchor;
import com.talrero.process.editor.figures.SwimlanePart;
import com.talrero.process.editor.figures.TransitionEditPart;
import com.talrero.process.editor.utils.ProcessEditorUtils;
import com.talrero.process.model.ConnectionBendpoint;
import com.talrero.process.model.IAnnotation;
import com.talrero.process.model.IAnnotationFlow;
import com.talrero.process.model.IAnnotationNode;
import com.talrero.process.model.IBpdFactory;
import com.talrero.process.model.IBusinessProcessDiagram;
import com.talrero.process.model.IContainer;
import com.talrero.process.model.IContainerStep;
import com.talrero.process.model.IEvent;
import com.talrero.process.model.IMessageFlow;
import com.talrero.process.model.IPool;
import com.talrero.process.model.IPoolStep;
import com.talrero.process.model.IStep;
import com.talrero.process.model.ITransition;
import com.talrero.process.model.ITransitionTarget;
import com.talrero.process.model.IUid;
import com.talrero.process.model.IUidAble;
import com.talrero.sc.eclipse.graph.parts.DefaultNodePart;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.RootEditPart;
import org.eclipse.gef.commands.CompoundCommand;
import org.eclipse.gef.editparts.AbstractGraphicalEditPart;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;

/**
 * Holds only the state that lets pasted steps keep their spacing around one primary step. The
 * addCreateAnnotation and addCreateAnnotationNode methods work through fresh instances, so that
 * state does not reach them.
 */
public class CommandUtil {
	/**
	 * Step that anchors the others during paste. When set, createAddToCanvasOrContainerCommand
	 * places the other steps with the same parent container at their original distance from it.
	 */
	private IStep primarySelection = null;

	/**
	 * Original location of the primary selection, copied from the old step map when the primary
	 * itself is pasted, or when any step is pasted while no primary is set. Starts at (0,0).
	 */
	private Point primaryLocation = new Point(0, 0);

	public CommandUtil() {
		super();
	}

	/**
	 * A null value makes every pasted step store its own original position into primaryLocation
	 * instead of being placed relative to a primary.
	 */
	public void setPrimarySelection(IStep selection) {
		primarySelection = selection;
	}

	public IStep getPrimarySelection() {
		return primarySelection;
	}

	/**
	 * Returns the point with the smallest y, ties broken by the smallest x, over all copied items.
	 * A model with a parent is represented by the parent's location, otherwise by its own. Copied
	 * annotations and annotation nodes from the manager are also included. A null list gives null.
	 */
	private Point getTopLeftLocation(List<ClonedModel> selections) {
		if (selections == null) {
			return null;
		}

		List<Point> coordinates = new ArrayList<Point>();

		Point location = null;
		try {
			for (int i = 0; i < selections.size(); i++) {
				ClonedModel clonedModel = selections.get(i);
				if (clonedModel != null) {
					Point childLocation = null;
					Point parentLocation = null;
					Object child = clonedModel.getModel();
					// A model that is none of these three types and has no parent adds a null
					// point; both comparators below read a null point as (0,0).
					if (child instanceof INode) {
						childLocation = new Point(
								((INode) child).getLocation().x, ((INode) child)
										.getLocation().y);
					} else if (child instanceof IAnnotation) {
						childLocation = new Point(
								((IAnnotation) child).getLocation().x,
								((IAnnotation) child).getLocation().y);
					} else if (child instanceof IAnnotationNode) {
						childLocation = new Point(
								((IAnnotationNode) child).getLocation().x,
								((IAnnotationNode) child).getLocation().y);
					}

					IStep parent = clonedModel.getParent();
					if (parent != null) {
						parentLocation = new Point(parent.getLocation().x,
								parent.getLocation().y);
					}
					// A nested step counts at its container's position, so the top-left corner is
					// computed from top-level positions only.
					location = (parent) == null ? childLocation
							: parentLocation;
					coordinates.add(location);
				}
			}

			// The manager's copied annotations and annotation nodes join the candidates even
			// though they are not in the selections list.
			List<IAnnotation> annotations = CutCopyPasteManager.getInstance()
					.getAnnotations();
			if (annotations != null) {
				for (IAnnotation annotation : annotations) {
					coordinates.add(new Point(annotation.getLocation().x,
							annotation.getLocation().y));
				}
			}

			List<IAnnotationNode> annotationNodes = CutCopyPasteManager
					.getInstance().getAnnotationNodes();
			if (annotationNodes != null) {
				for (IAnnotationNode annotationNode : annotationNodes) {
					coordinates.add(new Point(annotationNode.getLocation().x,
							annotationNode.getLocation().y));
				}
			}

			Point[] points = new Point[coordinates.size()];

			// Sorting by x first matters because Collections.sort is stable. Example: (40,10),
			// (20,10), (5,30) becomes (5,30), (20,10), (40,10) here, then (20,10), (40,10), (5,30)
			// after the y sort, so (20,10) is returned.
			Collections.sort(coordinates, new Comparator<Point>() {
				@Override
				public int compare(Point arg0, Point arg1) {
					int x1 = 0;
					int x2 = 0;
					int y1 = 0;
					int y2 = 0;
					if (arg0 != null) {
						x1 = arg0.x;
						y1 = arg0.y;
					}
					if (arg1 != null) {
						x2 = arg1.x;
						y2 = arg1.y;
					}
					if (x1 < x2) {
						return -1;
					} else if (x1 > x2)
						return 1;
					return 0;
				}
			});

			// The second sort orders the points by y and keeps the x order for equal y.
			Collections.sort(coordinates, new Comparator<Point>() {
				
				@Override
				public int compare(Point arg0, Point arg1) {
					int y1 = 0;
					int y2 = 0;
					if (arg0 != null)
						y1 = arg0.y;
					if (arg1 != null)
						y2 = arg1.y;
					if (y1 < y2) {
						return -1;
					} else if (y1 > y2) {
						return 1;
					}
					return 0;
				}
			});

			// The result is whatever heads the list after the second sort.
			return coordinates.get(0);
		} catch (Throwable t) {
			// Any failure, including IndexOutOfBoundsException from get(0) when no point was
			// collected, is printed and the method returns null.
			t.printStackTrace();
		}
		return null;
	}

	/**
	 * Pastes one copied step. selectedObject must be a ClonedModel, or the cast throws
	 * ClassCastException. The PasteCommand itself is built and appended to compoundCmd by
	 * createAddToCanvasOrContainerCommand.
	 */
	public void addCreateStep(ProcessEditor processEditor,
			IContainer targetContainer, Object selectedObject,
			CompoundCommand compoundCmd, Point offset,
			boolean explicitMouseLocation) {
		ClonedModel clonedModel = (ClonedModel) selectedObject;
		INode child = clonedModel.getModel();
		IContainer parent = (IContainer) clonedModel.getParent();
		createAddToCanvasOrContainerCommand(processEditor, targetContainer,
				selectedObject, compoundCmd, offset, explicitMouseLocation);
	}

	/**
	 * Appends a PasteCommand for a clone of one copied annotation. An annotation found in the
	 * manager's selections at the same location is first repositioned. Otherwise the target
	 * becomes the pasted clone of the annotation's own parent.
	 */
	public void addAnnotation(ProcessEditor processEditor,
			IContainer targetContainer, IAnnotation annotation,
			CompoundCommand compoundCmd, Point offset,
			boolean explicitMouseLocation) {
		INode child = (INode) annotation;
		IContainer parentContainer = annotation.getParent();
		CutCopyPasteManager cutCopyPasteManager = CutCopyPasteManager
				.getInstance();
		IContainer containerToBeConsidered;
		// A null target falls back to the annotation's current parent.
		containerToBeConsidered = (targetContainer == null) ? parentContainer
				: targetContainer;
		List selections = CutCopyPasteManager.getInstance().getSelections();
		Iterator modelIterator;
		modelIterator = selections.iterator();
		boolean isSelected = false;
		// Matching is by equal x and y, not identity. Only IAnnotation entries are examined, the
		// loop stops at the first match, and isSelected stays false when nothing matches.
		while (modelIterator.hasNext()) {
			Object sel = modelIterator.next();
			if (sel instanceof IAnnotation) {
				IAnnotation ann = (IAnnotation) sel;
				if (ann == null) {
					continue;
				}
				if (ann == null || ann.getLocation() == null
						|| annotation.getLocation() == null) {
					continue;
				}
				com.softwareag.process.common.geometry.Point loc1 = ann.getLocation();
				com.softwareag.process.common.geometry.Point loc2 = annotation.getLocation();
				if (loc1.x == loc2.x && loc1.y == loc2.y) {
					isSelected = true;
					break;
				} else {
					isSelected = false;
				}
			}
		}
		if (isSelected) {
			com.softwareag.process.common.geometry.Point loc = child.getLocation();
			int newX;
			int newY;
			// With an explicit mouse location the annotation goes to the mouse point. Inside a
			// pool step or container step that point is converted to the target's content-pane
			// coordinates. Without it the annotation moves by (10,10), for example (200,90) to
			// (210,100).
			if (explicitMouseLocation) {
				Point mouseLoc = processEditor.getMouseLocation();
				newX = mouseLoc.x;
				newY = mouseLoc.y;
				if (containerToBeConsidered instanceof IPoolStep
						|| containerToBeConsidered instanceof IContainerStep) {

					EditPart ep = cutCopyPasteManager.getTargetEditPart();
					// The swimlane's parent edit part is used, so the coordinates become relative
					// to the enclosing part's content pane.
					if (ep instanceof SwimlanePart) {
						ep = ep.getParent();
					}

					IFigure ifig = ((GraphicalEditPart) ep).getContentPane();
					// Draw2d's translateToRelative changes mouseLoc in place, which is why x and y
					// are read again right after.
					ifig.translateToRelative(mouseLoc);
					newX = mouseLoc.x;
					newY = mouseLoc.y;
				}
			} else {
				newX = loc.x + 10;
				newY = loc.y + 10;
			}
			// The location is written to the annotation that is cloned below, so the clone is
			// taken from the moved annotation.
			child.setLocation(new com.softwareag.process.common.geometry.Point(
					newX, newY));

		} else {
			// An unmatched annotation goes into the pasted copy of its parent when the clone-step
			// map has one, otherwise into its original parent container.
			Object parent = annotation.getParent();
			if (parent != null) {
				IStep cParent = cutCopyPasteManager.getFromCloneStepMap(
						(IStep) parent);
				if (cParent != null) {
					containerToBeConsidered = (IContainer) cParent;
				} else {
					containerToBeConsidered = parentContainer;
				}
			}
		}

		PasteCommand pasteCommand = new PasteCommand();
		pasteCommand.setUseColorsFromPreference(false);
		IStep cParent;

		Object cModel;
		try {
			cModel = null;
			cModel = processEditor.getBpdFactory().clone(annotation);
			pasteCommand.setChild((INode) cModel);
			// Parent choice: no parent means containerToBeConsidered; a parent with a pasted clone
			// means that clone; otherwise containerToBeConsidered.
			Object parent = annotation.getParent();
			cParent = null;
			if (parent == null) {
				pasteCommand.setParent(containerToBeConsidered);
			} else {
				cParent = cutCopyPasteManager.getFromCloneStepMap((IStep) parent);
				if (cParent == null) {
					pasteCommand.setParent(containerToBeConsidered);
				} else {
					pasteCommand.setParent((IContainer) cParent);
				}
			}
			compoundCmd.add(pasteCommand);
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Appends a PasteCommand for a clone of one copied annotation node. Unlike addAnnotation, the
	 * node's own parent wins over targetContainer, and only parentless nodes are shifted, by the
	 * given offset. Example: a parentless node at (100,50) with offset (30,-20) is moved to
	 * (130,30) before it is cloned.
	 */
	public void addAnnotationNode(ProcessEditor processEditor,
			IContainer targetContainer, IAnnotationNode annotationNode,
			CompoundCommand compoundCmd, Point offset) {
		INode child = (INode) annotationNode;
		IContainer parentContainer = annotationNode.getParent();
		IContainer containerToBeConsidered = (parentContainer == null) ? targetContainer
				: parentContainer;
		// A null offset leaves the node where it is.
		if (parentContainer == null && offset != null) {
			int newX = child.getLocation().x + offset.x;
			int newY = child.getLocation().y + offset.y;

			child.setLocation(new com.softwareag.process.common.geometry.Point(
					newX, newY));
		}

		PasteCommand pasteCommand = new PasteCommand();
		pasteCommand.setUseColorsFromPreference(false);
		IStep cParent;
		Object cModel;
		try {
			CutCopyPasteManager cutCopyPasteManager = CutCopyPasteManager
					.getInstance();
			cModel = null;
			cModel = processEditor.getBpdFactory().clone(
					annotationNode);
			pasteCommand.setChild((INode) cModel);
			// A parent that has a pasted clone receives the node in that clone; otherwise
			// containerToBeConsidered is used.
			Object parent = annotationNode.getParent();
			cParent = null;
			if (parent == null) {
				pasteCommand.setParent(containerToBeConsidered);
			} else {
				cParent = cutCopyPasteManager
						.getFromCloneStepMap((IStep) parent);
				if (cParent == null) {
					pasteCommand.setParent(containerToBeConsidered);
				} else {
					pasteCommand.setParent((IContainer) cParent);
				}
			}
			compoundCmd.add(pasteCommand);
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the PasteCommand for one ClonedModel. It picks the target container and positions the
	 * step at the mouse point, relative to the primary selection, or 10 pixels down and right. It
	 * moves the step's boundary events by the same amount. It then either clones again or reuses a
	 * container already recorded in the clone-step map.
	 */
	private void createAddToCanvasOrContainerCommand(
			ProcessEditor processEditor, IContainer targetContainer,
			Object selectedObject, CompoundCommand compoundCmd, Point offset,
			boolean explicitMouseLocation) {
		ClonedModel clonedModel = (ClonedModel) selectedObject;
		INode child = clonedModel.getModel();
		IContainer parentContainer = (IContainer) clonedModel.getParent();

		IContainer containerToBeConsidered = (targetContainer == null) ? parentContainer
				: targetContainer;

		// A pool step pasted onto a pool step is redirected to the diagram's canvas pool, and the
		// mouse point is ignored for it.
		if ((containerToBeConsidered instanceof IPoolStep && child instanceof IPoolStep)) {
			containerToBeConsidered = processEditor
					.getBusinessProcessDiagram().getCanvasPool();
			explicitMouseLocation = false;
		}

		// Ends true when the selections hold no IUidAble entry, or hold one whose uid is the same
		// object as the model's uid (compared with ==); otherwise false. A false value sends the
		// step into the pasted clone of its parent instead of repositioning it.
		boolean isSelected = true;
		List lstModelsToBeCopied = CutCopyPasteManager.getInstance()
				.getSelections();
		Iterator modelIterator;
		modelIterator = lstModelsToBeCopied.iterator();
		while (modelIterator.hasNext()) {
			Object model = modelIterator.next();
			if (model instanceof IUidAble) {
				if (clonedModel.getModel() == null) {
					continue;
				}
				if (((IUidAble) model).getUid() == clonedModel.getModel()
						.getUid()) {
					isSelected = true;
					break;
				} else {
					isSelected = false;
				}
			}
		}
		PasteCommand pasteCommand = new PasteCommand();
		if (selectedObject instanceof IAnnotation) {
			pasteCommand.setUseColorsFromPreference(false);
		}

		Object cModel;
		try {
			CutCopyPasteManager cutCopyPasteManager = CutCopyPasteManager
					.getInstance();
			IStep model = clonedModel.getModel();
			boolean clone = true;
			if (isSelected) {
				Point loc = new Point(child.getLocation().x, child
						.getLocation().y);

				Point oldStepLoc = new Point(child.getLocation().x, child
						.getLocation().y);
				int newX;
				int newY;
				// With a usable mouse point the step is placed there, converted to content-pane
				// coordinates when the target is a pool step or container step. Otherwise it
				// shifts by (10,10), for example (40,60) to (50,70).
				if (explicitMouseLocation
						&& processEditor.getMouseLocation() != null) {
					loc = processEditor.getMouseLocation();
					newX = loc.x;
					newY = loc.y;
					if (containerToBeConsidered instanceof IPoolStep
							|| containerToBeConsidered instanceof IContainerStep) {

						EditPart ep = cutCopyPasteManager
								.getTargetEditPart();
						if (ep instanceof SwimlanePart) {
							ep = ep.getParent();
						}

						IFigure ifig = ((GraphicalEditPart) ep)
								.getContentPane();
						ifig.translateToRelative(loc);
						newX = loc.x;
						newY = loc.y;
					}
				} else {
					newX = loc.x + 10;
					newY = loc.y + 10;
				}

				// keep the position relative to the primary selection
				IStep origModel = cutCopyPasteManager
						.getOldStepMap().get(model.getUid());
				// A non-primary step in the primary's parent container keeps its original distance
				// from the primary. Example: primary originally at (100,100) and now at (300,250),
				// this step originally at (140,120). Then newX = 300 - (100 - 140) = 340 and newY
				// = 250 - (100 - 120) = 270. primaryLocation is only set in the else branch, so
				// the primary must be handled before the others.
				if (getPrimarySelection() != null
						&& !model.equals(getPrimarySelection())) {
					if (model.getParentContainer().equals(
							getPrimarySelection().getParentContainer())) {
						newX = getPrimarySelection().getLocation().getCopy().x
								- (primaryLocation.x - origModel.getLocation()
										.getCopy().x);
						newY = getPrimarySelection().getLocation().getCopy().y
								- (primaryLocation.y - origModel.getLocation()
										.getCopy().y);
					}
				} else {
					// Reached for the primary itself and for every step while no primary is set;
					// the last such step's original position is kept.
					primaryLocation = new Point(origModel.getLocation()
							.getCopy().x, origModel.getLocation().getCopy().y);
				}
				child
						.setLocation(new com.softwareag.process.common.geometry.Point(
								newX, newY));
				// stepLocDiff is old minus new, so subtracting it moves each boundary event by the
				// step's own move. Example: a step moved from (100,100) to (150,120) gives
				// (-50,-20), and an event at (180,130) goes to (230,150).
				Point stepLocDiff = new Point(oldStepLoc.x - newX,
						oldStepLoc.y - newY);
				if (((IStep) child).getBoundaryEvents() != null) {
					for (IStep boundaryEvent : ((IStep) child)
							.getBoundaryEvents().values()) {
						boundaryEvent
								.setLocation(new com.softwareag.process.common.geometry.Point(
										boundaryEvent.getLocation().x
												- stepLocDiff.x,
										boundaryEvent.getLocation().y
												- stepLocDiff.y));
					}
				}
			} else {
				// The parent recorded on the ClonedModel is swapped for its pasted clone when the
				// clone-step map has one.
				Object parent = clonedModel.getParent();
				if (parent != null) {
					IStep cParent2 = cutCopyPasteManager
							.getFromCloneStepMap((IStep) parent);
					if (cParent2 != null) {
						containerToBeConsidered = (IContainer) cParent2;
					} else {
						containerToBeConsidered = parentContainer;
					}
				}
			}

			// A container already in the clone-step map is pasted as the ClonedModel's own model.
			// Every other model is cloned once more and the pair is recorded, so its children and
			// annotations can later find this clone as their parent.
			if (model instanceof IContainer) {
				IStep cModel2 = cutCopyPasteManager
						.getFromCloneStepMap(model);
				if (cModel2 != null) {
					clone = false;
				}
			}

			cModel = null;

			if (clone) {
				cModel = processEditor.getBpdFactory().clone(
						clonedModel.getModel());
				cutCopyPasteManager.addToCloneStepMap(model, (IStep) cModel);
				pasteCommand.setChild((INode) cModel);
			} else {
				pasteCommand.setChild((INode) clonedModel.getModel());
			}
			pasteCommand.setParent(containerToBeConsidered);
			compoundCmd.add(pasteCommand);
		} catch (CloneNotSupportedException e) {
			// A failed clone is printed and no command is appended for this step.
			e.printStackTrace();
		}
	}

	/**
	 * Returns the paste offset from the top-left copied item to the mouse point. The mouse point
	 * counts only when the last mouse-down came after the copy. When it does not, or when either
	 * point is missing, the offset is (10,10). A zero component is also replaced by 10, so no
	 * returned component is 0. Example: mouse (200,150) and top-left (50,150) give (150,0),
	 * returned as (150,10).
	 */
	public Point calculateOffSet(ProcessEditor processEditor,
			List<ClonedModel> selectedObjects) {
		Point mouseLocation = null;
		Point pt;
		CutCopyPasteManager ccpManager = CutCopyPasteManager.getInstance();

		if (processEditor.getMouseDownTime() > CutCopyPasteManager
				.getInstance().getCopyTime()) {
			mouseLocation = processEditor.getMouseLocation();
			Point prevMouseLocation = ccpManager.getPrevPasteLocation();
			// The current point is stored before the comparison, so the next paste is compared
			// against it.
			ccpManager.setPrevPasteLocation(mouseLocation);
			
			// check if there is a repeated paste.
			if (prevMouseLocation != null && mouseLocation != null
					&& prevMouseLocation == mouseLocation) {
				// The test uses ==, so only the same Point object as last time counts as a repeat;
				// dropping the mouse point then yields the default offset.
				mouseLocation = null;
			}
		}

		Point topLeftNode = getTopLeftLocation(selectedObjects);
		int offsetX = 0;
		int offsetY = 0;

		if (topLeftNode != null && mouseLocation != null) {
			offsetX = mouseLocation.x - topLeftNode.x;
			offsetY = mouseLocation.y - topLeftNode.y;
		}

		// avoid zero offsets
		if (offsetX == 0) {
			offsetX = 10;
		}
		if (offsetY == 0) {
			offsetY = 10;
		}

		pt = new Point(offsetX, offsetY);
		return pt;
	}

	/**
	 * Shows both points in the status line. For mouse (5,7) and corner (1,2) the text is
	 * "MouseLocation:  X:5 Y:7topLeftNode:  X:1 Y:2". Both points must be non-null.
	 */
	private void writeToStatusLine(ProcessEditor processEditor,
			Point mouseLocation, Point topLeftNode) {
		StringBuffer buff = new StringBuffer();
		buff.append("MouseLocation: ");
		buff.append(" X:" + mouseLocation.x);
		buff.append(" Y:" + mouseLocation.y);
		buff.append("topLeftNode: ");
		buff.append(" X:" + topLeftNode.x);
		buff.append(" Y:" + topLeftNode.y);
		processEditor.getEditorSite().getActionBars().getStatusLineManager()
				.setMessage(buff.toString());
	}

	/**
	 * Re-creates each stored annotation flow between pasted items. The stored flow is cloned and
	 * its ends are rebound to the pasted annotation node and pasted step through the step map.
	 * Both end points are moved by the shift between original and pasted figures, and a
	 * ConnectionCreateCommand is run. targetBpd is used only when the manager has no target
	 * diagram.
	 */
	public void resetAnnotationFlows(IBusinessProcessDiagram targetBpd) {
		CutCopyPasteManager cutCopyPasteManager = CutCopyPasteManager
				.getInstance();
		HashMap<IUid, IAnnotationFlow> oldAnnoFlows = cutCopyPasteManager
				.getOldAnnFlowMap();
		if (oldAnnoFlows == null) {
			return;
		}
		Set<IUid> annoFlowUids = oldAnnoFlows.keySet();
		if (annoFlowUids == null || annoFlowUids.isEmpty()) {
			return;
		}
		Iterator uidIterator = annoFlowUids.iterator();
		IBusinessProcessDiagram businessProcess = cutCopyPasteManager
				.getTargetBpd();
		while (uidIterator.hasNext()) {
			IUid annoFlowUid = (IUid) uidIterator.next();
			IAnnotationFlow annoFlow = oldAnnoFlows.get(annoFlowUid);
			Object transSource = annoFlow.getSource();
			Object transTarget = annoFlow.getTarget();
			// A flow with a missing end ends the whole method, so flows later in the map's
			// iteration order are not re-created.
			if (transSource == null || transTarget == null) {
				return;
			}
			IUid sourceUid = ((IUidAble) transSource).getUid();
			IUid targetUid = ((IUidAble) transTarget).getUid();
			IAnnotationFlow clonedAnnoFlow = null;
			try {
				if (businessProcess == null) {
					businessProcess = targetBpd;
				}
				clonedAnnoFlow = (IAnnotationFlow) businessProcess
						.getBpdFactory().clone(annoFlow);
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}
			IUid mappedSourceUid = cutCopyPasteManager.getFromStepMap(
					sourceUid);
			IUid mappedTargetUid = cutCopyPasteManager.getFromStepMap(
					targetUid);
			// The end that is an annotation node is searched among the copied annotation nodes by
			// mapped uid; the other end is looked up as a step. If neither end is an annotation
			// node, the clone keeps its own ends.
			if (clonedAnnoFlow.getSource() instanceof IAnnotationNode) {
				for (IAnnotationNode annoNode : cutCopyPasteManager
						.getAnnotationNodes()) {
					if (annoNode.getUid().equals(mappedSourceUid)) {
						clonedAnnoFlow.setSource(annoNode);
						break;
					}
				}
				clonedAnnoFlow.setTarget(cutCopyPasteManager
						.getStepFromStepMap(mappedTargetUid));

			} else if (clonedAnnoFlow.getTarget() instanceof IAnnotationNode) {
				clonedAnnoFlow.setSource(cutCopyPasteManager
						.getStepFromStepMap(mappedSourceUid));
				for (IAnnotationNode annoNode : cutCopyPasteManager
						.getAnnotationNodes()) {
					if (annoNode.getUid().equals(mappedTargetUid)) {
						clonedAnnoFlow.setTarget(annoNode);
						break;
					}
				}
			}
			Object source = clonedAnnoFlow.getSource();
			Object target = clonedAnnoFlow.getTarget();
			ProcessEditor editor = cutCopyPasteManager
					.getTargetProcessEditor();
			// Without a target editor in the manager, the active workbench editor is used when it
			// is a ProcessEditor.
			if (editor == null) {
				IEditorPart activeEditor = ProcessEditorPlugin.getDefault()
						.getWorkbench().getActiveWorkbenchWindow()
						.getActivePage().getActiveEditor();
				if (activeEditor != null
						&& activeEditor instanceof ProcessEditor) {
					editor = (ProcessEditor) activeEditor;
				}
			}
			Map tgtEditPartReg = editor.getViewer().getEditPartRegistry();

			AbstractGraphicalEditPart srcPart = (AbstractGraphicalEditPart) tgtEditPartReg
					.get(source);
			AbstractGraphicalEditPart tgtPart = (AbstractGraphicalEditPart) tgtEditPartReg
					.get(target);

			// A pasted end with no edit part yet keeps the position (0,0).
			Point newSrcPartLoc = new Point(0, 0);
			if (srcPart == null) {
				clonedAnnoFlow.getSourceLocation();
			} else {
				newSrcPartLoc = srcPart.getFigure().getBounds().getLocation()
						.getCopy();
			}
			Point newTgtPartLoc = new Point(0, 0);
			if (tgtPart == null) {
				clonedAnnoFlow.getTargetLocation();
			} else {
				newTgtPartLoc = tgtPart.getFigure().getBounds().getLocation()
						.getCopy();
			}
			ProcessEditor srcEditor = cutCopyPasteManager
					.getSourceProcessEditor();

			Point origSrcPartLoc;
			Point origTgtPartLoc;

			DefaultNodePart origSrcPart;
			DefaultNodePart origTgtPart;
			// The original positions start equal to the new ones, so without a source editor the
			// shift below is zero and the stored end points stay as they are.
			origSrcPartLoc = new Point(newSrcPartLoc.x, newSrcPartLoc.y);
			origTgtPartLoc = new Point(newTgtPartLoc.x, newTgtPartLoc.y);

			Point srcLoc = new Point(clonedAnnoFlow.getSourceLocation().x,
					clonedAnnoFlow.getSourceLocation().y);
			Point tgtLoc = new Point(clonedAnnoFlow.getTargetLocation().x,
					clonedAnnoFlow.getTargetLocation().y);

			if (srcEditor != null) {

				Map editPartReg = srcEditor.getViewer()
						.getEditPartRegistry();
				origSrcPart = (DefaultNodePart) (editPartReg
						.get(transSource));
				origTgtPart = (DefaultNodePart) (editPartReg
						.get(transTarget));

				if (origSrcPart == null) {
					annoFlow.getSourceLocation();
				} else {
					origSrcPartLoc = origSrcPart.getFigure().getBounds()
							.getLocation().getCopy();
				}

				if (origTgtPart == null) {
					annoFlow.getTargetLocation();
				} else {
					origTgtPartLoc = origTgtPart.getFigure().getBounds()
							.getLocation().getCopy();
				}

				Map srcPartReg = cutCopyPasteManager
						.getSourceProcessEditor().getViewer()
						.getEditPartRegistry();
				Object obj = srcPartReg.get((Object) annoFlow);
				if (obj != null && obj instanceof TransitionEditPart) {

					TransitionEditPart transEP = (TransitionEditPart) obj;
					// A stored end point of (-1,-1) is replaced by the terminal location computed
					// by the original part's StepConnectionAnchor in the source editor.
					if (srcLoc.equals(new Point(-1, -1))) {
						srcLoc = ((StepConnectionAnchor) origSrcPart
								.getSourceConnectionAnchor(transEP))
								.getTerminalLocation(
										(ILink.Terminal) annoFlow
												.getSourceTerminal()).getCopy();
					}
					if (tgtLoc.equals(new Point(-1, -1))) {
						tgtLoc = ((StepConnectionAnchor) origTgtPart
								.getTargetConnectionAnchor(transEP))
								.getTerminalLocation(
										(ILink.Terminal) annoFlow
												.getTargetTerminal()).getCopy();
					}
				}
			}

			// Each end keeps its offset from its own part: end - original part + pasted part.
			// Example: end (120,80), original part (100,60) and pasted part (300,200) give
			// (320,220).
			srcLoc.x = srcLoc.x - origSrcPartLoc.x;
			srcLoc.y = srcLoc.y - origSrcPartLoc.y;

			srcLoc.x = srcLoc.x + newSrcPartLoc.x;
			srcLoc.y = srcLoc.y + newSrcPartLoc.y;

			tgtLoc.x = tgtLoc.x - origTgtPartLoc.x;
			tgtLoc.y = tgtLoc.y - origTgtPartLoc.y;

			tgtLoc.x = tgtLoc.x + newTgtPartLoc.x;
			tgtLoc.y = tgtLoc.y + newTgtPartLoc.y;

			ConnectionCreateCommand connectionCreateCommand = new ConnectionCreateCommand(
					businessProcess.getBpdFactory());
			connectionCreateCommand
					.setConnection(clonedAnnoFlow);
			connectionCreateCommand
					.setSourceTerminal(clonedAnnoFlow.getSourceTerminal());
			connectionCreateCommand.setSourceLocation(srcLoc);
			connectionCreateCommand.setSource(clonedAnnoFlow.getSource());
			connectionCreateCommand.setTarget(clonedAnnoFlow.getTarget());
			connectionCreateCommand
					.setTargetTerminal(clonedAnnoFlow.getTargetTerminal());
			connectionCreateCommand.setTargetLocation(tgtLoc);
			connectionCreateCommand.setDescription(clonedAnnoFlow
					.getDescription());
			connectionCreateCommand.setClearExistingTargets(true);
			try {
				// The command runs immediately rather than being added to a CompoundCommand. A
				// failure is printed and the loop moves on to the next flow.
				connectionCreateCommand.execute();
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}

	/**
	 * Re-creates stored sequence transitions between pasted steps, following the steps of
	 * resetAnnotationFlows with four differences. Transitions whose ends fail
	 * validInboundTransition are skipped. Missing edit parts fall back to model locations.
	 * Bendpoints move with the source end, and the condition is carried over.
	 */
	public void resetConnections(IBusinessProcessDiagram targetBpd) {
		CutCopyPasteManager cutCopyPasteManager = CutCopyPasteManager
				.getInstance();
		HashMap<IUid, ITransition> oldTransitionMap = cutCopyPasteManager
				.getOldTransitionsMap();
		if (oldTransitionMap == null) {
			return;
		}
		Set<IUid> transitionUids = oldTransitionMap.keySet();
		if (transitionUids == null || transitionUids.isEmpty()) {
			return;
		}

		Iterator uidIterator = transitionUids.iterator();
		IBusinessProcessDiagram businessProcess = cutCopyPasteManager
				.getTargetBpd();
		while (uidIterator.hasNext()) {
			IUid transitionUid = (IUid) uidIterator.next();
			ITransition transition = oldTransitionMap
					.get((Object) transitionUid);
			Object transSource = transition.getSource();
			Object transTarget = transition.getTarget();
			// As in resetAnnotationFlows, a missing end stops the whole method rather than
			// skipping this transition.
			if (transSource == null || transTarget == null) {
				return;
			}
			IUid sourceUid = ((IUidAble) transSource).getUid();
			IUid targetUid = ((IUidAble) transTarget).getUid();
			if (!cutCopyPasteManager.validInboundTransition(sourceUid)
					|| !cutCopyPasteManager.validInboundTransition(targetUid)) {
				continue;
			}
			ITransition clonedTransition = null;
			try {
				if (businessProcess == null) {
					businessProcess = targetBpd;
				}
				clonedTransition = (ITransition) businessProcess
						.getBpdFactory().clone(transition);
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}
			IUid mappedSourceUid = cutCopyPasteManager.getFromStepMap(sourceUid);
			IUid mappedTargetUid = cutCopyPasteManager.getFromStepMap(targetUid);
			IStep source = cutCopyPasteManager
					.getStepFromStepMap(mappedSourceUid);
			IStep target = cutCopyPasteManager
					.getStepFromStepMap(mappedTargetUid);
			clonedTransition.setSource(source);
			clonedTransition.setTarget(target);
			ProcessEditor editor = cutCopyPasteManager
					.getTargetProcessEditor();
			if (editor == null) {
				IEditorPart activeEditor = ProcessEditorPlugin.getDefault()
						.getWorkbench().getActiveWorkbenchWindow()
						.getActivePage().getActiveEditor();
				if (activeEditor != null
						&& activeEditor instanceof ProcessEditor) {
					editor = (ProcessEditor) activeEditor;
				}
			}

			Map tgtEditPartReg = editor.getViewer().getEditPartRegistry();

			AbstractStepPart srcPart = (AbstractStepPart) tgtEditPartReg
					.get((Object) source);
			AbstractStepPart tgtPart = (AbstractStepPart) tgtEditPartReg
					.get((Object) target);

			Point newSrcPartLoc = new Point(0, 0);
			// Before a pasted step has an edit part, its model location stands in for the figure
			// position.
			if (srcPart == null) {
				newSrcPartLoc = new Point(source.getLocation().x, source
						.getLocation().y);

			} else {
				newSrcPartLoc = srcPart.getFigure().getBounds().getLocation()
						.getCopy();
			}

			Point newTgtPartLoc = new Point(0, 0);
			if (tgtPart == null) {
				newTgtPartLoc = new Point(target.getLocation().x, target
						.getLocation().y);

			} else {
				newTgtPartLoc = tgtPart.getFigure().getBounds().getLocation()
						.getCopy();
			}

			ProcessEditor srcEditor = cutCopyPasteManager
					.getSourceProcessEditor();

			Point origSrcPartLoc = new Point(newSrcPartLoc.x, newSrcPartLoc.y);
			Point origTgtPartLoc = new Point(newTgtPartLoc.x, newTgtPartLoc.y);
			Point srcLoc = new Point(clonedTransition.getSourceLocation().x,
					clonedTransition.getSourceLocation().y);
			Point tgtLoc = new Point(clonedTransition.getTargetLocation().x,
					clonedTransition.getTargetLocation().y);

			if (srcEditor != null) {

				Map editPartReg = srcEditor.getViewer()
						.getEditPartRegistry();
				AbstractStepPart origSrcPart = (AbstractStepPart) editPartReg
						.get(transSource);
				AbstractStepPart origTgtPart = (AbstractStepPart) editPartReg.get(transTarget);

				if (origSrcPart == null) {
					// Without an original edit part, the old step map supplies the model location,
					// so the source uid must be present there; the same holds for the target
					// below.
					origSrcPartLoc = new Point(cutCopyPasteManager
							.getOldStepMap().get(sourceUid).getLocation().x,
							cutCopyPasteManager.getOldStepMap().get(sourceUid)
									.getLocation().y);
				} else {
					origSrcPartLoc = origSrcPart.getFigure().getBounds()
							.getLocation().getCopy();
				}

				if (origTgtPart == null) {
					origTgtPartLoc = new Point(cutCopyPasteManager
							.getOldStepMap().get(targetUid).getLocation().x,
							cutCopyPasteManager.getOldStepMap().get(targetUid)
									.getLocation().y);
				} else {
					origTgtPartLoc = origTgtPart.getFigure().getBounds()
							.getLocation().getCopy();
				}
				Map srcPartReg = cutCopyPasteManager
						.getSourceProcessEditor().getViewer()
						.getEditPartRegistry();
				Object obj = srcPartReg.get(transition);
				if (obj != null && obj instanceof TransitionEditPart) {

					TransitionEditPart transEP = (TransitionEditPart) obj;
					if (srcLoc.equals(new Point(-1, -1))) {
						srcLoc = ((StepConnectionAnchor) origSrcPart
								.getSourceConnectionAnchor(transEP))
								.getTerminalLocation(
										(ILink.Terminal) transition
												.getSourceTerminal()).getCopy();
					}
					if (tgtLoc.equals(new Point(-1, -1))) {
						tgtLoc = ((StepConnectionAnchor) origTgtPart
								.getTargetConnectionAnchor(transEP))
								.getTerminalLocation(
										(ILink.Terminal) transition
												.getTargetTerminal()).getCopy();
					}
				}
			}

			srcLoc.x = srcLoc.x - origSrcPartLoc.x;
			srcLoc.y = srcLoc.y - origSrcPartLoc.y;
			srcLoc.x = srcLoc.x + newSrcPartLoc.x;
			srcLoc.y = srcLoc.y + newSrcPartLoc.y;
			tgtLoc.x = tgtLoc.x - origTgtPartLoc.x;
			tgtLoc.y = tgtLoc.y - origTgtPartLoc.y;
			tgtLoc.x = tgtLoc.x + newTgtPartLoc.x;
			tgtLoc.y = tgtLoc.y + newTgtPartLoc.y;
			// All bendpoints move by the source part's shift, so the route keeps its shape
			// relative to the source. Example: source moved from (100,60) to (300,200) takes a
			// bendpoint at (150,90) to (350,230).
			List<ConnectionBendpoint> shiftedBp = new LinkedList<ConnectionBendpoint>();
			for (ConnectionBendpoint bp : clonedTransition.getBendpoints()) {
				int x = bp.getLocation().x;
				int y = bp.getLocation().y;
				x = x - origSrcPartLoc.x;
				x = x + newSrcPartLoc.x;
				y = y - origSrcPartLoc.y;
				y = y + newSrcPartLoc.y;
				bp.setLocation(new com.softwareag.process.common.geometry.Point(
						x, y));
				shiftedBp.add(bp);
			}
			clonedTransition.setBendpoints(shiftedBp);

			ConnectionCreateCommand connectionCreateCommand = new ConnectionCreateCommand(
					businessProcess.getBpdFactory());
			connectionCreateCommand
					.setConnection(clonedTransition);
			connectionCreateCommand
					.setSourceTerminal(clonedTransition.getSourceTerminal());
			connectionCreateCommand.setSourceLocation(srcLoc);
			connectionCreateCommand.setSource(clonedTransition.getSource());

			connectionCreateCommand.setTarget(clonedTransition.getTarget());
			connectionCreateCommand
					.setTargetTerminal(clonedTransition.getTargetTerminal());
			connectionCreateCommand.setTargetLocation(tgtLoc);
			connectionCreateCommand.setCondition(clonedTransition
					.getCondition());
			connectionCreateCommand.setDescription(clonedTransition
					.getDescription());
			connectionCreateCommand.setClearExistingTargets(true);
			try {
				connectionCreateCommand.execute();
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}

	/**
	 * Re-creates stored message flows between pasted steps. Each flow with valid ends is cloned,
	 * its ends are swapped for the pasted steps through the step map, and a
	 * ConnectionCreateCommand runs. The stored end points are copied without the figure-based
	 * shift used in resetConnections.
	 */
	public void resetMessageFlows(IBusinessProcessDiagram targetBpd) {
		CutCopyPasteManager cutCopyPasteManager = CutCopyPasteManager
				.getInstance();
		HashMap<IUid, IMessageFlow> oldMsgFlowMap = cutCopyPasteManager
				.getOldMsgFlowMap();
		IBusinessProcessDiagram businessProcess = cutCopyPasteManager
				.getTargetBpd();
		for (IMessageFlow transition : oldMsgFlowMap.values()) {
			Object transSource = transition.getSource();
			Object transTarget = transition.getTarget();
			// A missing end ends the whole method here too.
			if (transSource == null || transTarget == null) {
				return;
			}
			IUid sourceUid = ((IUidAble) transSource).getUid();
			IUid targetUid = ((IUidAble) transTarget).getUid();
			if (!cutCopyPasteManager.validInboundTransition(sourceUid)
					|| !cutCopyPasteManager.validInboundTransition(targetUid)) {
				continue;
			}
			IMessageFlow clonedTransition = null;
			try {
				if (businessProcess == null) {
					businessProcess = targetBpd;
				}
				clonedTransition = (IMessageFlow) businessProcess
						.getBpdFactory().clone(transition);
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}
			IUid mappedSourceUid = cutCopyPasteManager.getFromStepMap(sourceUid);
			IUid mappedTargetUid = cutCopyPasteManager.getFromStepMap(targetUid);
			IStep source = cutCopyPasteManager
					.getStepFromStepMap(mappedSourceUid);
			IStep target = cutCopyPasteManager
					.getStepFromStepMap(mappedTargetUid);
			clonedTransition.setSource(source);
			clonedTransition.setTarget(target);
			ConnectionCreateCommand connectionCreateCommand = new ConnectionCreateCommand(
					businessProcess.getBpdFactory());
			connectionCreateCommand
					.setConnection(clonedTransition);
			connectionCreateCommand
					.setSourceTerminal(clonedTransition.getSourceTerminal());
			connectionCreateCommand.setSourceLocation(new Point(
					clonedTransition.getSourceLocation().x, clonedTransition
							.getSourceLocation().y));
			connectionCreateCommand.setSource(clonedTransition.getSource());
			connectionCreateCommand.setTarget(clonedTransition.getTarget());
			connectionCreateCommand
					.setTargetTerminal(clonedTransition.getTargetTerminal());
			connectionCreateCommand.setTargetLocation(new Point(
					clonedTransition.getTargetLocation().x, clonedTransition
							.getTargetLocation().y));
			connectionCreateCommand.setClearExistingTargets(true);
			try {
				connectionCreateCommand.execute();
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}

	/**
	 * Scans each pool's master transition map and stores in the old transitions map every
	 * transition whose ends both pass validInboundTransition, keyed by its uid. A clone is made
	 * first, but the original is what gets stored, and only when cloning does not throw.
	 */
	public void populateTransitionMaps(
			IBusinessProcessDiagram businessProcessDiagram) {
		Set<IPool> pools = businessProcessDiagram.listPools();
		if (pools == null || pools.size() == 0) {
			return;
		}
		Iterator poolIterator = pools.iterator();
		while (poolIterator.hasNext()) {
			IPool pool = (IPool) poolIterator.next();
			Map<IUid, ITransition> transitionMap = pool
					.getMasterTransitionsMap();
			if (transitionMap == null || transitionMap.size() == 0) {
				continue;
			}
			CutCopyPasteManager cutCopyPasteManager = CutCopyPasteManager
					.getInstance();
			Set<IUid> keys = transitionMap.keySet();
			Iterator transitionUidIterator = keys.iterator();
			while (transitionUidIterator.hasNext()) {
				IUid uid = (IUid) transitionUidIterator.next();
				// Null keys and transitions with a missing end are skipped rather than stopping
				// the scan.
				if (uid == null) {
					continue;
				}
				ITransition transition = transitionMap.get(uid);

				Object transSource = transition.getSource();
				Object transTarget = transition.getTarget();
				if (transSource == null || transTarget == null) {
					continue;
				}
				IUid sourceUid = ((IUidAble) transSource).getUid();
				IUid targetUid = ((IUidAble) transTarget).getUid();
				if (!cutCopyPasteManager.validInboundTransition(sourceUid)
						|| !cutCopyPasteManager
								.validInboundTransition(targetUid)) {
					continue;
				}
				ITransition transition1;
				try {
					transition1 = (ITransition) businessProcessDiagram
							.getBpdFactory().clone(transition);
					cutCopyPasteManager.addtoOldTransitionsMap(
							transition.getUid(), transition);
				} catch (CloneNotSupportedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Stores a clone of the annotation flows in every pool, keyed by the clone's uid, when both
	 * ends pass validInboundTransition.
	 */
	public void populateAnnotationFlowMaps(
			IBusinessProcessDiagram businessProcessDiagram) {
		CutCopyPasteManager cutCopyPasteManager = CutCopyPasteManager
				.getInstance();
		Set<IPool> pools = businessProcessDiagram.listPools();
		if (pools == null || pools.size() == 0) {
			return;
		}
		Iterator poolIterator = pools.iterator();
		while (poolIterator.hasNext()) {
			IPool pool = (IPool) poolIterator.next();
			List<IAnnotationFlow> annoFlows = pool.listAnnotationFlows();
			for (IAnnotationFlow annoFlow : annoFlows) {
				Object transSource = annoFlow.getSource();
				Object transTarget = annoFlow.getTarget();
				if (transSource == null || transTarget == null) {
					continue;
				}
				IUid sourceUid = ((IUidAble) transSource).getUid();
				IUid targetUid = ((IUidAble) transTarget).getUid();
				if (!cutCopyPasteManager.validInboundTransition(sourceUid)
						|| !cutCopyPasteManager.validInboundTransition(targetUid)) {
					continue;
				}
				IAnnotationFlow clonedAnnoFlow;
				try {
					clonedAnnoFlow = (IAnnotationFlow) businessProcessDiagram
							.getBpdFactory().clone(annoFlow);
					// Unlike populateTransitionMaps, the clone is stored here, keyed by its own
					// uid; resetAnnotationFlows later clones this clone again.
					cutCopyPasteManager.addToOldAnnFlowMap(
							clonedAnnoFlow.getUid(), clonedAnnoFlow);
				} catch (CloneNotSupportedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Reads message flows from the diagram itself rather than from pools. For each flow whose ends
	 * both pass validInboundTransition, a clone keyed by the clone's uid is stored for
	 * resetMessageFlows.
	 */
	public void populateMessageFlowMaps(
			IBusinessProcessDiagram businessProcessDiagram) {
		CutCopyPasteManager cutCopyPasteManager = CutCopyPasteManager
				.getInstance();
		Set<IMessageFlow> messageFlows = businessProcessDiagram
				.getMessageFlows();
		for (IMessageFlow messageFlow : messageFlows) {
			Object transSource = messageFlow.getSource();
			Object transTarget = messageFlow.getTarget();
			if (transSource == null || transTarget == null) {
				continue;
			}
			IUid sourceUid = ((IUidAble) transSource).getUid();
			IUid targetUid = ((IUidAble) transTarget).getUid();
			if (!cutCopyPasteManager.validInboundTransition(sourceUid)
					|| !cutCopyPasteManager.validInboundTransition(targetUid)) {
				continue;
			}
			IMessageFlow clonedMessageFlow;
			try {
				clonedMessageFlow = (IMessageFlow) businessProcessDiagram
						.getBpdFactory().clone(messageFlow);
				cutCopyPasteManager.addToOldMsgFlowMap(
						clonedMessageFlow.getUid(), clonedMessageFlow);
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * For each interrupting or non-interrupting boundary event in the manager's selections, finds
	 * the host step whose boundary events include one with the same uid. It then records event uid
	 * to host uid in the boundary parent map, which resetBoundaryParent reads after paste.
	 * selectedInstances is only checked for null or empty.
	 */
	public void populateBoundaryParentMap(List selectedInstances,
			ProcessEditor processEditor) {
		if (selectedInstances == null || selectedInstances.isEmpty()) {
			return;
		}
		CutCopyPasteManager cutCopyPasteManager = CutCopyPasteManager
				.getInstance();
		List selections = cutCopyPasteManager.getSelections();
		for (Object obj : selections) {
			if (obj instanceof IEvent) {
				IEvent evtStep = (IEvent) obj;
				if (evtStep.getEventType().equals(IEvent.EventType.INTERMEDIATE_BOUNDARY_INTERRUPTING) || evtStep.getEventType().equals(IEvent.EventType.INTERMEDIATE_BOUNDARY_NONINTERRUPTING)) {
					// Only the event's own parent container is searched for the host.
					for (IStep step : ((IStep) evtStep).getParentContainer().getMasterStepsMap().values()) {
						if (!step.equals(evtStep) && step.getBoundaryEvents() != null) {
							for (IStep evt : step.getBoundaryEvents().values()) {
								if (evt.getUid().equals(((IStep) evtStep).getUid())) {
									cutCopyPasteManager.addToBoundaryParentMap(
											evt.getUid(), step.getUid());
									// The break leaves only this host's event loop; later steps in
									// the container are still checked.
									break;
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Copy phase for steps. After the swimlane check, decideStepsToBeCloned fills the manager's
	 * selections. Each non-connection model is cloned, its original goes into the old step map,
	 * and the clone is queued as a ClonedModel. Containers and pool steps also get their contents
	 * cloned. Returns false for an empty selection, a rejected swimlane or the first clone
	 * failure; items queued before a failure remain in the manager.
	 */
	public boolean copySteps(List selectedInstances, ProcessEditor processEditor, boolean isCutOperation) {

		if (selectedInstances == null || selectedInstances.isEmpty()) {
			return false;
		}

		CutCopyPasteManager cutCopyPasteManager = CutCopyPasteManager
				.getInstance();
		IBpdFactory bpdFactory = processEditor.getBpdFactory();

		// Error dialog will be popped. swimlane should not be copied.
		if(!validateSelection(selectedInstances)) 
			return false;

		decideStepsToBeCloned(selectedInstances, processEditor);
		List lstModelsToBeCopied = cutCopyPasteManager.getSelections();
		Iterator modelIterator = lstModelsToBeCopied.iterator();
		Object model;
		ClonedModel cModel = null;
		while (modelIterator.hasNext()) {
			model = modelIterator.next();
			// Connections are handled by the populate and reset methods, so only nodes are cloned
			// here.
			if (model != null && !(model instanceof ITransition)
					&& !(model instanceof IMessageFlow)
					&& !(model instanceof IAnnotationFlow)) {
				Object clonedModel = null;
				try {
					clonedModel = bpdFactory.clone(model);
					if (clonedModel instanceof IStep) {
						cutCopyPasteManager.addToOldStepMap(((IUidAble) model).getUid(), (IStep) model);
						cModel = new ClonedModel();
						cModel.setModel((IStep) clonedModel);
						IContainer parentContainer = ((IStep) clonedModel).getParentContainer();
						boolean directOnCanvas = isParentCanvasPool(parentContainer,processEditor);
						EditPart targetEditPart = cutCopyPasteManager.getTargetEditPart();
						if (targetEditPart != null) {
							if (targetEditPart instanceof AbstractStepPart) {
								IStep targetParentStep = ((AbstractStepPart) targetEditPart).getStepModel();
							} else if (targetEditPart instanceof PoolEditPart) {
								IPool targetPool = ((PoolEditPart) targetEditPart).getPool().getPool();
							}
						}
						// A clone without a parent container, or whose container belongs to the
						// canvas pool, gets a null parent, so at paste time only the target
						// container decides where it goes.
						if (directOnCanvas) {
							cModel.setParent((IStep) (null));
						} else {
							cModel.setParent((IStep) ((IStep) clonedModel).getParentContainer());
						}
					}
					cutCopyPasteManager.addStepToBeCloned(cModel);
					// IContainer is tested first, so the IPoolStep branch only receives pool steps
					// that are not IContainers.
					if (model instanceof IContainer) {
						cloneContainer((IContainer) model,(IContainer) clonedModel, processEditor.getBpdFactory());
					} else if (model instanceof IPoolStep) {
						cloneContainer((IPoolStep) model,
								(IContainer) clonedModel, processEditor
										.getBpdFactory());
					}
				} catch (CloneNotSupportedException e) {
					e.printStackTrace();
					
					String errorDialogTitle = (isCutOperation ? "CutAction.error" : "CopyAction.error");
					// The same message key serves as both the dialog title and its text.
					MessageDialog.openError(new Shell(), Messages.getString(errorDialogTitle), Messages.getString(errorDialogTitle));
					return false;
				}
			}
		}
		return true;
	}
	/**
	 * A swimlane edit part selected without its parent edit part fails with an error dialog. A
	 * null or empty list also fails, without a dialog.
	 */
	private boolean validateSelection(List selectedInstances) {
		if (selectedInstances == null || selectedInstances.isEmpty())
			return false;
		
		// a swimlane may only be copied together with its pool
		for(Object editPart : selectedInstances) {
			if(editPart instanceof SwimlanePart) {
				if (!selectedInstances.contains(((SwimlanePart)editPart).getParent())) {
					MessageDialog.openError(new Shell(), Messages
							.getString("CopyAction.error"),
							Messages.getString("err.copySwimLane")); 	//$NON-NLS-1$
					return false;
				}
			}
		}
		return true;
	}
	
	/**
	 * True when there is no parent container, or when its pool is the diagram's canvas pool,
	 * compared by reference.
	 */
	private boolean isParentCanvasPool(IContainer parentContainer,
			ProcessEditor processEditor) {
		if (parentContainer == null) {
			return true;
		}
		IPool parentPool = parentContainer.getParentPool();
		IPool canvasPool = processEditor.getBusinessProcessDiagram()
				.getCanvasPool();
		if (parentPool == canvasPool) {
			return true;
		}
		return false;
	}

	/**
	 * Turns selected edit parts into models to copy. Connections are skipped, each part is
	 * replaced by its nearest selected ancestor, and a model already in the selections is not
	 * added twice. Example: a task and its pool are both selected with nothing selected between
	 * them; both resolve to the pool, whose model is added once. Each list item must be an
	 * EditPart.
	 */
	public void decideStepsToBeCloned(List selectedInstances,
			ProcessEditor processEditor) {
		CutCopyPasteManager cutCopyPasteManager = CutCopyPasteManager
				.getInstance();
		Iterator editPartsIterator;
		editPartsIterator = selectedInstances.iterator();
		while (editPartsIterator.hasNext()) {
			EditPart editPart = (EditPart) editPartsIterator.next();
			Object model = editPart.getModel();
			if (model == null || model instanceof ITransition
					|| model instanceof IMessageFlow
					|| model instanceof IAnnotationFlow) {
				continue;
			}
			Object editPartToBeCopied = isParenSelected(editPart,
					processEditor);
			if (cutCopyPasteManager.getSelections() != null) {
				if (cutCopyPasteManager.getSelections().contains(
						((EditPart) editPartToBeCopied).getModel())) {
					continue;
				}
			}
			cutCopyPasteManager
					.addObjectToBeCopied(((EditPart) editPartToBeCopied)
							.getModel());
		}
	}

	/**
	 * Walks up from the edit part and returns the first ancestor whose selection state is above
	 * SELECTED_NONE (0). Returns the part itself when none is found before the root edit part or a
	 * null parent. A part without a model, or with a connection model, gives null.
	 */
	private Object isParenSelected(Object editPart, ProcessEditor editor) {
		Object model = ((EditPart) editPart).getModel();
		Object selectedEditPart = null;
		if (model == null || model instanceof ITransition
				|| model instanceof IMessageFlow
				|| model instanceof IAnnotationFlow) {
			return null;
		}

		selectedEditPart = editPart;
		EditPart temp = (EditPart) editPart;
		RootEditPart rootEditPart = editor.getRootEditPart();
		boolean done = false;
		while (!done) {
			EditPart parentEditPart = temp.getParent();
			if (parentEditPart == rootEditPart || parentEditPart == null) {
				done = true;
			} else {
				if (parentEditPart.getSelected() > 0) {
					selectedEditPart = parentEditPart;
					done = true;
				}
			}
			temp = parentEditPart;
		}
		return selectedEditPart;
	}

	/**
	 * Recursively clones the steps of orgContainer and queues each clone as a ClonedModel whose
	 * parent is clonedContainer. A nested container gets its own children queued under its clone.
	 * Annotations and annotation nodes are cloned, re-parented to clonedContainer and added to the
	 * manager. A failed clone is printed and skipped.
	 */
	private void cloneContainer(IContainer orgContainer,
			IContainer clonedContainer, IBpdFactory bpdFactory) {
		CutCopyPasteManager cutCopyPasteManager = CutCopyPasteManager
				.getInstance();
		if (clonedContainer == null || clonedContainer == null
				|| bpdFactory == null) {
			return;
		}
		Object clonedModel = null;
		List<IStep> lstSteps = orgContainer.listSteps();
		if (lstSteps == null) {
			return;
		}
		Iterator stepIterator = lstSteps.listIterator();
		while (stepIterator.hasNext()) {
			IStep step = (IStep) stepIterator.next();
			if (step == null) {
				continue;
			}
			if (step instanceof IContainer) {
				IContainer container = null;
				try {
					container = (IContainer) bpdFactory
							.clone((IContainer) step);
					ClonedModel cModel = null;
					cModel = new ClonedModel();
					cModel.setModel((IStep) container);
					cModel.setParent((IStep) clonedContainer);
					cutCopyPasteManager.addStepToBeCloned(cModel);
				} catch (CloneNotSupportedException e) {
					e.printStackTrace();
				}
				// If cloning this nested container failed, the call receives a null clone and
				// returns at once.
				cloneContainer((IContainer) step, container, bpdFactory);
			} else {
				try {
					clonedModel = bpdFactory.clone(step);
					ClonedModel cModel = null;
					cModel = new ClonedModel();
					cModel.setModel((IStep) clonedModel);
					cModel.setParent((IStep) clonedContainer);
					cutCopyPasteManager.addStepToBeCloned(cModel);
				} catch (CloneNotSupportedException e) {
					e.printStackTrace();
				}
			}
			// The original goes into the old step map when clonedModel holds an IStep; clonedModel
			// is assigned only in the non-container branch above.
			if (clonedModel instanceof IStep) {
				cutCopyPasteManager.addToOldStepMap(step.getUid(),
						step);
			}
		}
		List<IAnnotation> lstAnnotations = orgContainer.listAnnotations();
		if (lstAnnotations != null && lstAnnotations.size() > 0) {
			Iterator it = lstAnnotations.iterator();
			while (it.hasNext()) {
				try {
					IAnnotation orgAnnotation = (IAnnotation) it.next();
					IAnnotation clonedAnnotation = (IAnnotation) bpdFactory
							.clone(orgAnnotation);
					clonedAnnotation.setParent(clonedContainer);
					cutCopyPasteManager.addAnnotation(clonedAnnotation);
				} catch (CloneNotSupportedException e) {
					e.printStackTrace();
				}
			}
		}

		List<IAnnotationNode> lstAnnotationNodes = orgContainer
				.listAnnotationNodes();
		if (lstAnnotationNodes != null && lstAnnotationNodes.size() > 0) {
			Iterator it = lstAnnotationNodes.iterator();
			while (it.hasNext()) {
				try {
					IAnnotationNode orgAnnotationNode = (IAnnotationNode) it
							.next();
					IAnnotationNode clonedAnnotationNode = (IAnnotationNode) bpdFactory
							.clone(orgAnnotationNode);
					clonedAnnotationNode.setParent(clonedContainer);
					cutCopyPasteManager.addAnnotationNode(clonedAnnotationNode);
				} catch (CloneNotSupportedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Clones the model of each AnnotationPart in the selection and adds it to the manager's
	 * annotations; other parts are ignored and a failed clone is skipped. The parent is not
	 * changed here, unlike in cloneContainer.
	 */
	public void copyAnnotation(List selectedInstances,
			ProcessEditor processEditor) {
		if (selectedInstances == null || selectedInstances.isEmpty()) {
			return;
		}
		CutCopyPasteManager cutCopyPasteManager = CutCopyPasteManager
				.getInstance();
		Iterator it = selectedInstances.iterator();
		Object editPart;
		while (it.hasNext()) {
			editPart = it.next();
			if (!(editPart instanceof AnnotationPart)) {
				continue;
			}
			Object annotation;
			try {
				IAnnotation orgAnnotation = ((AnnotationPart) editPart)
						.getModel();
				annotation = processEditor.getBpdFactory().clone(
						orgAnnotation);
				cutCopyPasteManager.addAnnotation((IAnnotation) annotation);
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Clones the model of each AnnotationNodePart in the selection into the manager's annotation
	 * nodes; other parts are ignored and a failed clone is skipped.
	 */
	public void copyAnnotationNode(List selectedInstances,
			ProcessEditor processEditor) {
		if (selectedInstances == null || selectedInstances.isEmpty()) {
			return;
		}
		CutCopyPasteManager cutCopyPasteManager = CutCopyPasteManager
				.getInstance();
		Iterator it = selectedInstances.iterator();
		Object editPart;
		while (it.hasNext()) {
			editPart = it.next();
			if (!(editPart instanceof AnnotationNodePart)) {
				continue;
			}
			Object annotationNode;
			try {
				IAnnotationNode orgAnnotationNode = ((AnnotationNodePart) editPart)
						.getModel();
				annotationNode = processEditor.getBpdFactory().clone(
						orgAnnotationNode);
				cutCopyPasteManager
						.addAnnotationNode((IAnnotationNode) annotationNode);
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Appends one paste command per copied annotation node through addAnnotationNode, using a new
	 * CommandUtil so this instance's primary selection plays no part. Does nothing when the
	 * manager holds no nodes.
	 */
	public void addCreateAnnotationNode(ProcessEditor processEditor,
			IContainer targetContainer, CompoundCommand compoundCmd, Point offset) {
		CutCopyPasteManager cutCoptPasteManager = CutCopyPasteManager
				.getInstance();
		List<IAnnotationNode> lstAnnotationNodes = cutCoptPasteManager
				.getAnnotationNodes();
		if (lstAnnotationNodes == null || lstAnnotationNodes.isEmpty()) {
			return;
		}

		Iterator it = lstAnnotationNodes.iterator();
		CommandUtil cmdUtil = new CommandUtil();
		while (it.hasNext()) {
			IAnnotationNode annotationNode = (IAnnotationNode) it.next();
			cmdUtil.addAnnotationNode(processEditor, targetContainer,
					annotationNode, compoundCmd, offset);
		}
	}

	/**
	 * Appends one paste command per copied annotation through addAnnotation, using a new
	 * CommandUtil. Does nothing when the manager holds no annotations.
	 */
	public void addCreateAnnotation(ProcessEditor processEditor,
			IContainer targetContainer, CompoundCommand compoundCmd,
			Point offset, boolean explicitMouseLocation) {
		CutCopyPasteManager cutCoptPasteManager = CutCopyPasteManager
				.getInstance();
		List<IAnnotation> lstAnnotations = cutCoptPasteManager
				.getAnnotations();
		if (lstAnnotations == null || lstAnnotations.isEmpty()) {
			return;
		}

		Iterator it = lstAnnotations.iterator();

		CommandUtil cmdUtil = new CommandUtil();
		while (it.hasNext()) {
			IAnnotation annotation = (IAnnotation) it.next();
			cmdUtil.addAnnotation(processEditor, targetContainer, annotation,
					compoundCmd, offset, explicitMouseLocation);
		}
	}

	/**
	 * After paste, attaches each pasted boundary event to the pasted copy of its original host.
	 * The step map is searched for the entry whose value is the new uid, giving the old event uid.
	 * The boundary parent map then gives the old host uid, and the step map gives its new uid. The
	 * host must have been pasted as well so each lookup finds an entry.
	 */
	public void resetBoundaryParent() {
		CutCopyPasteManager cutCopyPasteManager = CutCopyPasteManager.getInstance();
		List<IUid> newStepList = cutCopyPasteManager.getNewSteps();
		if (newStepList == null || newStepList.isEmpty()) {
			return;
		}
		Iterator uidIterator = newStepList.iterator();
		while (uidIterator.hasNext()) {
			IUid uid = (IUid) uidIterator.next();
			if (uid == null || uid.getValue() == null) {
				continue;
			}
			IStep step = cutCopyPasteManager.getStepFromStepMap(uid);
			if (step == null || !(step instanceof IEvent)) {
				continue;
			}
			if ((((IEvent) step).getEventType().equals(IEvent.EventType.INTERMEDIATE_BOUNDARY_INTERRUPTING))
					|| (((IEvent) step).getEventType().equals(IEvent.EventType.INTERMEDIATE_BOUNDARY_NONINTERRUPTING))) {
				for (Map.Entry<IUid, IUid> ent : cutCopyPasteManager.getStepMap().entrySet()) {
					if (ent.getValue().equals(uid)) {
						IUid oldStepUid = ent.getKey();
						IUid boundaryParentOldUid = cutCopyPasteManager.getBoundaryParenMap().get(oldStepUid);
						IUid boundaryParentNewUid = cutCopyPasteManager.getFromStepMap(boundaryParentOldUid);
						IStep newParentStep = cutCopyPasteManager.getStepFromStepMap(boundaryParentNewUid);
						newParentStep.addBoundaryEvent(step);
						break;
					}
				}
			}
		}
	}

	/**
	 * Selects the pasted steps in the target editor. It builds a comma-terminated uid list, such
	 * as "A,B," for two steps, clears the viewer selection and hands the list to
	 * ProcessEditorUtils.selectStep.
	 */
	public void selectAddedSteps() {

		CutCopyPasteManager cutCopyPasteManager = CutCopyPasteManager
				.getInstance();
		List<IUid> newStepList = cutCopyPasteManager.getNewSteps();
		if (newStepList == null || newStepList.isEmpty()) {
			return;
		}
		String lstUid = "";
		Iterator uidIterator = newStepList.iterator();
		while (uidIterator.hasNext()) {
			IUid uid = (IUid) uidIterator.next();
			if (uid == null || uid.getValue() == null) {
				continue;
			}
			IStep step = cutCopyPasteManager.getStepFromStepMap(uid);
			if (step == null) {
				continue;
			}
			IPool pool = step.getParentPool();
			if (pool != null) {
				IUid poolUid = pool.getUid();
				// A step is skipped when its pool's uid already appears in the list, so a listed
				// pasted pool's contents are not added separately; the check is a substring match
				// on the string.
				if (poolUid != null && lstUid.contains(poolUid.getValue())) {
					continue;
				}
			}
			// When more than one step was pasted and this one is a pool step or container step,
			// the list is emptied and the loop stops, so an empty string is passed on.
			if (newStepList.size() > 1
					&& (step instanceof IPoolStep || step instanceof IContainerStep)) {
				lstUid = "";
				break;
			}
			lstUid = lstUid + uid.getValue() + ",";
		}
		ProcessEditor editor = cutCopyPasteManager
				.getTargetProcessEditor();
		if (editor == null) {
			IEditorPart activeEditor = ProcessEditorPlugin.getDefault()
					.getWorkbench().getActiveWorkbenchWindow().getActivePage()
					.getActiveEditor();
			if (activeEditor != null && activeEditor instanceof ProcessEditor) {
				editor = (ProcessEditor) activeEditor;
			}
		}

		try {
			// A failure while clearing is printed and the new selection is still applied.
			editor.getViewer().deselectAll();
		} catch (Throwable t) {
			t.printStackTrace();
		}

		ProcessEditorUtils.selectStep(lstUid, editor.getViewer());
	}

	/**
	 * Returns the cursor position in the viewer control's coordinates, converted from the
	 * display-relative cursor location by SWT's toControl. Returns null when there is no editor or
	 * viewer.
	 */
	public Point getMousePosition(ProcessEditor editor) {
		if (editor == null) {
			return null;
		}
		GraphicalViewer viewer = editor.getViewer();
		Point dPoint = null;
		if (viewer != null) {
			org.eclipse.swt.graphics.Point point = viewer.getControl()
					.toControl(
							viewer.getControl().getDisplay()
									.getCursorLocation());
			if (point != null)
				dPoint = new Point(point);
		} else {
			return null;
		}

		return dPoint;
	}

	/**
	 * Returns the edit part found by findObjectAt at the editor's stored mouse location, or null
	 * when the editor or that location is missing.
	 */
	public EditPart getTargetEditPart(ProcessEditor editor) {
		EditPart editPart = null;
		if (editor == null) {
			return editPart;
		}
		Point pt = editor.getMouseLocation();
		if (pt == null) {
			return editPart;
		}
		editPart = editor.getViewer().findObjectAt(pt);
		return editPart;
	}

	/**
	 * Clears the join setting of each transition target in a pool's step list that has fewer than
	 * two inbound transitions or a null list. Any exception is printed and ends the scan.
	 */
	public void validateJoins(IBusinessProcessDiagram bpd) {
		if (bpd == null)
			return;
		Set<IPool> pools = bpd.listPools();
		if (pools == null)
			return;

		try {
			for (Iterator<IPool> it = pools.iterator(); it.hasNext();) {
				IPool pool = it.next();
				if (pool == null)
					continue;
				List<IStep> steps = pool.listSteps();
				if (steps == null || steps.isEmpty())
					continue;

				for (Iterator<IStep> itStep = steps.iterator(); itStep
						.hasNext();) {
					IStep step = itStep.next();
					if (step instanceof ITransitionTarget) {
						List<ITransition> transitions = ((ITransitionTarget) step)
								.getInboundTransitions();
						if ((transitions == null) || (transitions.size() < 2))
							((ITransitionTarget) step).setJoin(null);
					}
				}
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
}
