/*
 * Edit part for reply steps on the diagram, with a fixed reply icon and a canvas image picked from
 * the step's computed position. It adds container, layout and selection-feedback policies over the
 * superclass ones. It also supplies an EndStepPropertySource to the properties view.
 */
package com.talrero.process.editor.figures;

import com.talrero.process.editor.ProcessEditorPlugin;
import com.talrero.process.editor.figures.EventStepImageFigure.Position;
import com.talrero.process.editor.policies.EndStepContainerEditPolicy;
import com.talrero.process.editor.policies.StepHighlightEditPolicy;
import com.talrero.process.editor.policies.StepLayoutEditPolicy;
import com.talrero.process.editor.properties.EndStepPropertySource;
import com.talrero.process.model.IBpdFactory;

import org.eclipse.draw2d.ImageFigure;
import org.eclipse.gef.EditPolicy;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.views.properties.IPropertySource;

public class ReplyStepPart extends EventStepEditPart {

	public ReplyStepPart(IBpdFactory factory) {
		super(factory);
	}

	@Override
	protected void createEditPolicies() {
		super.createEditPolicies();
		installEditPolicy(EditPolicy.CONTAINER_ROLE, new EndStepContainerEditPolicy());
		installEditPolicy(EditPolicy.LAYOUT_ROLE, new StepLayoutEditPolicy());
		installEditPolicy(EditPolicy.SELECTION_FEEDBACK_ROLE, new StepHighlightEditPolicy());
	}

	@Override
	public Object getAdapter(Class adapter) {
		// A fresh property source wraps the current step model on each request.
		if (adapter == IPropertySource.class)
			return new EndStepPropertySource(getStepModel());
		return super.getAdapter(adapter);
	}

	@Override
	public Image getStepTypeIcon() {
		return ProcessEditorPlugin.getDefault().getImage("16.reply.png"); //$NON-NLS-1$
	}

	@Override
	protected Image getCenterImage() {
		return null;
	}

	@Override
	protected String getImageUri() {
		// The image follows the position from calculatePosition rather than a model field: only
		// INTERMEDIATE gets the throw image, while END and every other position get the end image.
		Position position = calculatePosition();
		switch (position) {
		case INTERMEDIATE:
			return "35.message.intermediate.throw.png"; //$NON-NLS-1$
		case END:
			return "35.message.end.png"; //$NON-NLS-1$
		default:
			return "35.message.end.png"; //$NON-NLS-1$
			
		}
	}

	@Override
	public ImageFigure getOrnamentFigure() {
		return null;
	}

}
