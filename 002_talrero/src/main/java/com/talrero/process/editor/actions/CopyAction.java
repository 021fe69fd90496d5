/*
 * Copies the diagram elements selected in a process editor into the shared CutCopyPasteManager for
 * a later paste. run collects the selected edit parts, drops boundary events that were selected on
 * their own, and adds the boundary events attached to each selected step. executeCopy then resets
 * the manager, records the source diagram and editor, and hands steps, transitions, message flows,
 * annotations, boundary parents and annotation flows to CommandUtil. When a step is being edited
 * in place, only the cell editor's text is copied. calculateEnabled enables the action only while
 * the active part is a ProcessEditor whose selection holds a step, pool, annotation or annotation
 * node.
 */
package com.talrero.process.editor.actions;

import com.talrero.process.editor.ProcessEditor;
import com.talrero.process.editor.ProcessEditorPlugin;
import com.talrero.process.editor.commands.CommandUtil;
import com.talrero.process.editor.commands.CutCopyPasteManager;
import com.talrero.process.editor.figures.AbstractStepPart;
import com.talrero.process.editor.figures.AnnotationNodePart;
import com.talrero.process.editor.figures.AnnotationPart;
import com.talrero.process.editor.figures.PoolEditPart;
import com.talrero.process.model.IEvent;
import com.talrero.process.model.IStep;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.editparts.AbstractGraphicalEditPart;
import org.eclipse.gef.ui.actions.SelectionAction;
import org.eclipse.swt.SWT;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;

@SuppressWarnings("unchecked")
public class CopyAction extends SelectionAction {

	private ProcessEditor processEditor = null;
	/**
	 * Edit parts selected in the viewer when run was last called; copyAnnotations reads this raw
	 * list, not the expanded one.
	 */
	protected List selectedObjects = null;
	/**
	 * Selection actually copied: the selected parts without standalone boundary events, plus each
	 * boundary event of a selected step, each added once.
	 */
	protected List modifiedSelectedObjects = new LinkedList();
	/**
	 * Set by isDirectEditing to the viewer's focus edit part; executeCopy reads it right after
	 * that call.
	 */
	private EditPart focusEditPart = null;

	public CopyAction(IWorkbenchPart part) {
		super(part);
		if (part instanceof ProcessEditor) {
			processEditor = processEditor;
		}
		setId(ActionFactory.COPY.getId());
	}

	/**
	 * Called while SelectionAction is being constructed; gives the action the standard copy id,
	 * label, workbench copy icons and the Ctrl+C accelerator.
	 */
	protected void init() {
		setId(ActionFactory.COPY.getId());
		setText(Messages.getString("CopyAction.title")); //$NON-NLS-1$
		ISharedImages sharedImages = PlatformUI.getWorkbench()
				.getSharedImages();
		setImageDescriptor(sharedImages
				.getImageDescriptor(ISharedImages.IMG_TOOL_COPY));
		setDisabledImageDescriptor(sharedImages
				.getImageDescriptor(ISharedImages.IMG_TOOL_COPY_DISABLED));
		setAccelerator(SWT.CTRL | 'C');

	}

	/**
	 * One matching part is enough: a pool selected together with a part of any other kind still
	 * enables copy, while a selection with none of the four kinds does not. The action bars are
	 * refreshed on both exits so menus and toolbars show the new state.
	 */
	@SuppressWarnings("rawtypes")
	protected boolean calculateEnabled() {
		IWorkbenchPart workBenchPart = getWorkbenchPart();

		ProcessEditor processEditor = null;
		GraphicalViewer viewer = null;
		List selectedParts = null;

		if (workBenchPart == null) {
			return false;
		}

		if (!(workBenchPart instanceof ProcessEditor)) {
			return false;
		}

		processEditor = (ProcessEditor) workBenchPart;

		viewer = processEditor.getViewer();
		if (viewer == null) {
			return false;
		}

		selectedParts = viewer.getSelectedEditParts();

		if (selectedParts == null || selectedParts.isEmpty()) {
			return false;
		}

		for (Iterator it = selectedParts.iterator(); it.hasNext();) {
			Object obj = it.next();

			if (obj != null
					&& (obj instanceof AbstractStepPart
							|| obj instanceof PoolEditPart
							|| obj instanceof AnnotationPart || obj instanceof AnnotationNodePart)) {
				// Selected component is from the diagram. Enable Copy
				((ProcessEditor) getWorkbenchPart()).getEditorSite()
						.getActionBars().updateActionBars();
				return true;
			}
		}

		((ProcessEditor) getWorkbenchPart()).getEditorSite().getActionBars()
				.updateActionBars();
		return false;
	}

	@SuppressWarnings("rawtypes")
	private void executeCopy() {

		if (modifiedSelectedObjects == null || modifiedSelectedObjects.isEmpty()) {
			return;
		}

		// The manager is reset and given its source before the in-place check, so even a text-only
		// copy clears what the manager held before.
		CutCopyPasteManager ccpManager = CutCopyPasteManager.getInstance();
		ccpManager.initialize();

		ccpManager.setSourceBpd(((ProcessEditor) getWorkbenchPart())
				.getBusinessProcessDiagram());
		ccpManager.setSourceProcessEditor(processEditor);

		// Edit-In-Place field. Copy string from it.
		if (isDirectEditing()
				&& ((AbstractStepPart) focusEditPart).getDirectEditManager() != null) {
			((AbstractStepPart) focusEditPart).getDirectEditManager()
					.getCellEditor().performCopy();
			return;
		}
		CommandUtil commandUtil = new CommandUtil();

		// If CommandUtil reports that the steps could not be copied, the copy time and the
		// connection maps are left unset.
		if (!(commandUtil.copySteps(modifiedSelectedObjects, processEditor, false))) {
			return;
		}

		ccpManager.setCopyTime(System.currentTimeMillis());

		// These run only after copySteps succeeded. Transition, message flow and annotation flow
		// maps are built from the whole source diagram, not from the selection, while annotations
		// come from selectedObjects.
		copyTransitions();
		copyMessageFlows();
		copyAnnotations();
		commandUtil.populateBoundaryParentMap(modifiedSelectedObjects,processEditor);
		copyAnnotationFlows();
	}

	/**
	 * Looks at the paste target editor first and falls back to the active workbench editor, then
	 * reports whether that editor's focused part is a step in in-place editing.
	 */
	private boolean isDirectEditing() {
		GraphicalViewer temp = null;
		CutCopyPasteManager ccpManager = CutCopyPasteManager.getInstance();

		ProcessEditor editor = ccpManager.getTargetProcessEditor();
		if (editor == null) {
			editor = getActiveEditor();
		}
		if (editor != null) {
			temp = editor.getViewer();
			if (temp != null) {
				focusEditPart = temp.getFocusEditPart();
			}
		}
		if (focusEditPart != null
				&& focusEditPart instanceof AbstractStepPart) {
			if (((AbstractStepPart) focusEditPart).isDirectEditing()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the active ProcessEditor
	 * 
	 * @return The active ProcessEditor
	 */
	private ProcessEditor getActiveEditor() {
		// Returns null when there is no active window, page or editor, or when the active editor
		// is not a ProcessEditor.
		IWorkbenchWindow window = ProcessEditorPlugin.getDefault()
				.getWorkbench().getActiveWorkbenchWindow();
		if (window != null) {
			IWorkbenchPage page = window.getActivePage();
			if (page != null) {
				IEditorPart editorPart = page.getActiveEditor();
				if ((editorPart != null)
						&& (editorPart instanceof ProcessEditor)) {
					return (ProcessEditor) editorPart;
				}
			}
		}
		return null;
	}

	private void copyAnnotations() {
		CommandUtil commandUtil = new CommandUtil();
		commandUtil.copyAnnotation(selectedObjects, processEditor);
	}

	private void copyMessageFlows() {
		CommandUtil commandUtil = new CommandUtil();
		commandUtil.populateMessageFlowMaps(processEditor
				.getBusinessProcessDiagram());
	}

	private void copyTransitions() {
		CommandUtil commandUtil = new CommandUtil();
		commandUtil.populateTransitionMaps(processEditor
				.getBusinessProcessDiagram());
	}

	private void copyAnnotationFlows() {
		CommandUtil commandUtil = new CommandUtil();
		commandUtil.populateAnnotationFlowMaps(processEditor
				.getBusinessProcessDiagram());
	}

	public void run() {
		IWorkbenchPart workBenchPart = getWorkbenchPart();
		if (workBenchPart == null
				|| !(workBenchPart instanceof ProcessEditor)) {
			return;
		}

		// The editor is taken from the workbench part on every run, so processEditor is set before
		// executeCopy and the helper methods use it.
		processEditor = (ProcessEditor) workBenchPart;
		// These are the currently selected objects
		selectedObjects = ((ProcessEditor) getWorkbenchPart()).getViewer()
				.getSelectedEditParts();
		// Cleared first so parts from an earlier copy do not carry over into this one.
		modifiedSelectedObjects.clear();

		// Boundary events selected on their own are skipped; they come back only through their
		// host step below, so a selection holding only boundary events copies nothing.
		for (Object part : selectedObjects) {
			if (part instanceof AbstractGraphicalEditPart
					&& ((AbstractGraphicalEditPart) part).getModel() instanceof IEvent) {
				IEvent evtStep = (IEvent) ((AbstractGraphicalEditPart) part).getModel();
				if (evtStep.getEventType().equals(
								IEvent.EventType.INTERMEDIATE_BOUNDARY_INTERRUPTING)
						|| evtStep
								.getEventType()
								.equals(IEvent.EventType.INTERMEDIATE_BOUNDARY_NONINTERRUPTING)) {
					continue;
				}
			}
			// add boundary events (attached to activities) to modifiedSelectedObjects List
			modifiedSelectedObjects.add(part);
			// Boundary events are looked up in the viewer's registry by model object; ones with no
			// edit part or already in the list are skipped.
			if (part instanceof AbstractGraphicalEditPart
					&& ((AbstractGraphicalEditPart) part).getModel() instanceof IStep
					&& ((IStep) ((AbstractGraphicalEditPart) part).getModel())
							.getBoundaryEvents() != null) {
				for (IStep evt : (((IStep) ((AbstractGraphicalEditPart) part).getModel())
						.getBoundaryEvents()).values()) {
					Object obj = processEditor.getViewer()
							.getEditPartRegistry().get(evt);
					if (obj != null && !modifiedSelectedObjects.contains(obj)) {
						modifiedSelectedObjects.add(obj);
					}
				}
			}
		}
		executeCopy();
	}

	/**
	 * Recomputes enablement on every query and refreshes the action bars again afterwards.
	 */
	public boolean isEnabled() {
		boolean enabled = calculateEnabled();
		((ProcessEditor) getWorkbenchPart()).getEditorSite().getActionBars()
				.updateActionBars();
		return enabled;
	}

	protected void setWorkbenchPart(IWorkbenchPart part) {
		super.setWorkbenchPart(part);
	}
}
