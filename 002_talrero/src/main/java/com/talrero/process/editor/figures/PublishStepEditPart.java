package com.talrero.process.editor.figures;

import com.talrero.process.editor.ProcessEditorPlugin;
import com.talrero.process.editor.policies.StepHighlightEditPolicy;
import com.talrero.process.editor.policies.StepLayoutEditPolicy;
import com.talrero.process.editor.properties.PublishStepPropertySource;
import com.talrero.process.model.IBpdFactory;

import org.eclipse.draw2d.ImageFigure;
import org.eclipse.gef.EditPolicy;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.views.properties.IPropertySource;

/**
 * Draws a publish event step
 * 
 */
public class PublishStepEditPart extends EventStepEditPart {

	public PublishStepEditPart(IBpdFactory bpdFactory) {
		super(bpdFactory);
	}

	/**
	 * Creates edit policies and associates these with roles.
	 */
    protected void createEditPolicies() {

        // The parent's policies go in first; the roles below then replace any the parent set for
        // the same role.
        super.createEditPolicies();
        
        // selection handle edit policy
        installEditPolicy(EditPolicy.SELECTION_FEEDBACK_ROLE,
                          new StepHighlightEditPolicy());
        // step layout edit policy
        installEditPolicy(EditPolicy.LAYOUT_ROLE,
                new StepLayoutEditPolicy());
    }

    /**
	 * @param type
	 *            the type of <code>IPropertySource</code> object. The result
	 *            is dependent on that type.
	 * @return the IPropertySource associated with this event step. Otherwise,
	 *         null.
	 * @see org.eclipse.core.runtime.IAdaptable#getAdapter(java.lang.Class)
	 */
    public Object getAdapter(Class type) {
        if (type == IPropertySource.class) {
        	// A new property source is made on each request, built over the current step model.
        	return new PublishStepPropertySource(getStepModel());
        }
        return super.getAdapter(type);
    }

	public Image getStepTypeIcon() {
		return ProcessEditorPlugin.getDefault().getImage("16.publish.png");
	}


	@Override
	protected Image getCenterImage() {
		// No centre image or ornament is drawn for this step; the outer event icon alone shows it.
		return null;
	}

	@Override
	protected String getImageUri() {
		// Any other position, including start, falls back to the end icon because a publish step
		// can only throw.
		switch (this.calculatePosition()) {
		case END:
			return "35.message.end.png";
		case INTERMEDIATE:
			return "35.message.intermediate.throw.png";
		default:
			return "35.message.end.png";
		}
	}
	@Override
	public ImageFigure getOrnamentFigure() {
		return null;
	}
}
