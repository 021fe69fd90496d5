/*
 * Starts drawing a connection from the edit part under the mouse. run builds a
 * ProcessConnectionCreationTool whose SimpleFactory produces the class of an annotation flow when
 * the part is an annotation node and of a transition otherwise. It then makes that tool the
 * viewer's active tool and anchors it at the part. The tooltip follows the same choice between the
 * two kinds.
 */
package com.talrero.process.editor.actions;

import com.talrero.process.editor.ProcessConnectionCreationTool;
import com.talrero.process.editor.ProcessEditorPlugin;
import com.talrero.process.editor.figures.AnnotationNodePart;
import com.talrero.process.model.IBpdFactory;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.requests.SimpleFactory;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;

/**
 * Creates a connection using {@link ProcessConnectionCreationTool}.
 */
public class CreateConnectionAction extends Action {
	/** The connection tool. */
	private ProcessConnectionCreationTool linkConnectionTool;
	/** The model object under the mouse pointer. */
	protected final Object modelObject;
	/** The edit part, under the mouse pointer. */
	protected final EditPart editPart;
	/** The selection viewer. */
	protected final EditPartViewer viewer;

	/**
	 * Used only to learn a model class: each run creates one annotation flow or transition and
	 * passes its runtime class to SimpleFactory.
	 */
	protected IBpdFactory bpdFactory;

	public CreateConnectionAction(EditPart editPart, IBpdFactory bpdFactory) {
		// Tooltip and icon come from static methods because the superclass constructor must be
		// called before any field is assigned.
		super(getToolTip(editPart), getIcon());

		this.bpdFactory = bpdFactory;
		// The model, part and viewer are captured once, so the tool always starts on the viewer
		// the part belonged to at construction.
		modelObject = editPart.getModel();
		this.editPart = editPart;
		viewer = editPart.getViewer();
	}

	public static ImageDescriptor getIcon() {
		return ProcessEditorPlugin.getDefault().getImageDescriptor(
				"16.line.curved.png"); //$NON-NLS-1$
	}

	public Image getIconImg() {
		return ProcessEditorPlugin.getDefault().getImage(
				"16.line.curved.png");
	}

	public void run() {
		if (editPart instanceof AnnotationNodePart) {
			linkConnectionTool = new ProcessConnectionCreationTool(
					new SimpleFactory(bpdFactory.newAnnotationFlow()
							.getClass()));
		} else {
			linkConnectionTool = new ProcessConnectionCreationTool(
					new SimpleFactory(bpdFactory.newTransition().getClass()));
		}
		ProcessConnectionCreationTool tool = linkConnectionTool;
		viewer.getEditDomain().setActiveTool(tool);
		tool.setInitialAnchor(editPart, viewer);
	}

	public static String getToolTip(EditPart ep) {
		if (ep instanceof AnnotationNodePart) {
			return Messages
					.getString("CreateConnectionAction.AddAnnotationFlow"); //$NON-NLS-1$
		} else {
			return Messages
					.getString("CreateConnectionAction_Add_Transition_0"); //$NON-NLS-1$
		}
	}

	public ImageDescriptor getDisabledIcon() {
		return ImageDescriptor.getMissingImageDescriptor();
	}

	/**
	 * Always enabled; no check is made on the part or the selection.
	 */
	public boolean isEnabled() {
		return true;
	}
}
