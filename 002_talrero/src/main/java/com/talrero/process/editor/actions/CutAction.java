/*
 * Implements Cut for the process diagram editor as a GEF selection action. Enablement is
 * recomputed from the viewer selection and requires at least one step, pool, annotation or
 * annotation node. When run, a step being edited in place gets the cut text operation instead.
 * Otherwise the selection is copied through CopyAction first, and then one cut command is executed
 * that combines each selected part's cut command. isDirectEditing shares the focused part with run
 * through the focusEditPart field.
 */
package com.talrero.process.editor.actions;

import com.talrero.process.editor.ProcessEditor;
import com.talrero.process.editor.ProcessEditorPlugin;
import com.talrero.process.editor.commands.CutCopyPasteManager;
import com.talrero.process.editor.commands.ICommandConstants;
import com.talrero.process.editor.figures.AbstractStepPart;
import com.talrero.process.editor.figures.AnnotationNodePart;
import com.talrero.process.editor.figures.AnnotationPart;
import com.talrero.process.editor.figures.PoolEditPart;

import java.util.Iterator;
import java.util.List;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CompoundCommand;
import org.eclipse.gef.editparts.AbstractEditPart;
import org.eclipse.gef.requests.GroupRequest;
import org.eclipse.gef.ui.actions.SelectionAction;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;

/**
 * Cut Action class.
 */
public class CutAction extends SelectionAction {

	/** Process Editor reference variable. */
	private ProcessEditor processEditor = null;
	
	/**
	 * Focused edit part, refreshed by isDirectEditing and read by run right after that call
	 * returns true.
	 */
	private EditPart focusEditPart = null;

	/**
	 * Constructor.
	 * 
	 * @param part
	 *            - Workbench Part.
	 */
	public CutAction(IWorkbenchPart part) {

		super(part);

		// The editor is kept only for ProcessEditor parts, and createCutCommand reads it to record
		// the source diagram. The two-argument constructor leaves it null.
		if (part instanceof ProcessEditor) {

			processEditor = (ProcessEditor) part;
		}
	}

	/**
	 * Constructor.
	 * 
	 * @param part -
	 *            Workbench Part.
	 * @param options -
	 *            Action style.
	 */
	public CutAction(IWorkbenchPart part, int options) {

		super(part, options);
	}

	/**
	 * Initializes the Action.
	 */
	protected void init() {

		// Using the workbench CUT id lets this action serve the global Cut command for the editor.
		setId(ActionFactory.CUT.getId());

		setText(Messages.getString("CutAction.titile"));

		ISharedImages sharedImages = PlatformUI.getWorkbench()
				.getSharedImages();

		setImageDescriptor(sharedImages.getImageDescriptor(ISharedImages.IMG_TOOL_CUT));

		setDisabledImageDescriptor(sharedImages.getImageDescriptor(ISharedImages.IMG_TOOL_CUT_DISABLED));
	}

	/**
	 * Is Cut action enabled for this selection.
	 */
	protected boolean calculateEnabled() {

		IWorkbenchPart workBenchPart = getWorkbenchPart();

		ProcessEditor processEditor = null;

		GraphicalViewer viewer = null;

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

		// The enablement check only passes for a non-empty selection.
		List selectedParts = ((ProcessEditor) getWorkbenchPart()).getViewer()
				.getSelectedEditParts();

		if ((selectedParts == null) || (selectedParts.isEmpty())) {

			return false;
		}

		Iterator it = selectedParts.iterator();

		while (it.hasNext()) {

			Object obj = it.next();

			if (obj == null) {

				continue;
			}

			// One matching part is enough. A selection of a transition plus a step is enabled,
			// while one holding only transitions is not. Null entries are skipped.
			if (obj instanceof AbstractStepPart || obj instanceof PoolEditPart || obj instanceof AnnotationPart || obj instanceof AnnotationNodePart) {

				return true;
			}
		}

		return false;
	}

	/**
	 * Creates the Cut Command.
	 * 
	 * @param selectedObjects Selected EditParts.
	 * 
	 * @return Command Cut Command.
	 */
	private Command createCutCommand(List selectedObjects) {

		// An empty selection gives no command at all rather than an empty compound.
		if (selectedObjects.isEmpty()) {

			return null;
		}

		CutCopyPasteManager cutCopyPasteManager = CutCopyPasteManager.getInstance();

		// All per-part cut commands go into one compound under the action title, so the whole cut
		// is undone as a single step.
		CompoundCommand compoundCmd = new CompoundCommand(Messages.getString("CutAction.titile"));

		Object[] models = new Object[selectedObjects.toArray().length];

		for (int i = 0; i < models.length; i++) {

			if (models[i] instanceof AbstractEditPart) {

				models[i] = ((AbstractEditPart) models[i]).getModel();
			}
		}

		// Records which diagram the cut came from in the shared cut/copy/paste manager.
		cutCopyPasteManager.setSourceBpd(processEditor.getBusinessProcessDiagram());

		// The same REQUEST_CUT request, listing the whole selection, is sent to every selected
		// part, so each part sees the full group.
		GroupRequest deleteReq = new GroupRequest(ICommandConstants.REQUEST_CUT);

		deleteReq.setEditParts(selectedObjects);

		for (int i = 0; i < selectedObjects.size(); i++) {

			if (selectedObjects.get(i) instanceof EditPart) {

				EditPart object = (EditPart) selectedObjects.get(i);

				Command cmd = object.getCommand(deleteReq);

				// Parts that do not handle the request return null and add nothing. If none handle
				// it, the compound stays empty.
				if (cmd != null) {

					compoundCmd.add(cmd);
				}
			}
		}

		return compoundCmd;
	} // eof method createCutCommand()

	/**
	 * Executes the cut action.
	 */
	public void run() {

		IWorkbenchPart workBenchPart = getWorkbenchPart();

		if (workBenchPart != null && workBenchPart instanceof ProcessEditor) {
			
			// check for direct editing and if it is in the direct editing
			// then delegate the action to cell editor
			if (isDirectEditing() && ((AbstractStepPart)focusEditPart).getDirectEditManager() != null) {
				((AbstractStepPart)focusEditPart).getDirectEditManager().getCellEditor().performCut();
				return;
			}

			List selectedEditParts = ((ProcessEditor) getWorkbenchPart())
					.getViewer().getSelectedEditParts();
			// The copy runs before the cut command so that it captures the selected parts while
			// they are still in the diagram.
			CopyAction copy = new CopyAction((ProcessEditor) getWorkbenchPart());
			copy.run();
			execute(createCutCommand(selectedEditParts));
		}
	}
	
	private boolean isDirectEditing() {
		CutCopyPasteManager ccpManager = CutCopyPasteManager.getInstance();
		// The manager's target editor is preferred, and the active workbench editor is used only
		// when there is none.
		ProcessEditor editor = ccpManager.getTargetProcessEditor();
		if(editor == null) {
			editor = getActiveEditor();
		}
		if(editor != null) {
			GraphicalViewer viewer = editor.getViewer();
			if (viewer != null) {
				// The focus part changes only when a viewer is found. Otherwise the value from the
				// previous call remains.
				focusEditPart = viewer.getFocusEditPart();
			}
		}
		
		// Only a step part that reports in-place editing counts. Any other focus part, or none,
		// means no direct editing.
		if (focusEditPart != null && focusEditPart instanceof AbstractStepPart
				&& ((AbstractStepPart)focusEditPart).isDirectEditing())
			return true;
		
		return false;
	}
	
	private ProcessEditor getActiveEditor() {
		ProcessEditor editor = null;
		// Walks from the active window to its active page to its active editor. If any link is
		// missing, or the editor is not a ProcessEditor, null is returned.
		IWorkbenchWindow window = ProcessEditorPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow();
        if (window != null) {
            IWorkbenchPage page = window.getActivePage();
            if (page != null) {
                IEditorPart e = page.getActiveEditor();
                if (e != null && e instanceof ProcessEditor) {
                    editor = (ProcessEditor)e;
                }
            }
        }
		
		return editor;
	}
}
