/*
 * Rejects lane, pool, annotation, transition and label parts, and also manual invoke steps. Any
 * other object is accepted whenever advanced properties are shown. Because it works as an
 * exclusion list, a part type not named in the first test is accepted by default.
 */
package com.talrero.process.editor.properties.filters;

import com.talrero.process.editor.figures.AnnotationNodePart;
import com.talrero.process.editor.figures.AnnotationPart;
import com.talrero.process.editor.figures.ConnectionLabelEditPart;
import com.talrero.process.editor.figures.InvokeStepPart;
import com.talrero.process.editor.figures.PoolEditPart;
import com.talrero.process.editor.figures.StepLabelEditPart;
import com.talrero.process.editor.figures.SwimlanePart;
import com.talrero.process.editor.figures.TransitionEditPart;
import com.talrero.process.editor.utils.ProcessEditorUtils;
import com.talrero.process.model.IInvokeStep;

import org.eclipse.jface.viewers.IFilter;

public class ProcessAndAllStepsDevPerspectiveFilter implements IFilter {

    @Override
    public boolean select(Object toTest) {
    	
    	if (toTest instanceof SwimlanePart   ||
                toTest instanceof PoolEditPart ||
                toTest instanceof AnnotationPart || 
                toTest instanceof AnnotationNodePart || 
                toTest instanceof TransitionEditPart || 
                toTest instanceof ConnectionLabelEditPart || 
                toTest instanceof StepLabelEditPart ) {
            return false;
        } 
    	// The model is checked to be an IInvokeStep before the cast. An invoke part with another
    	// kind of model therefore skips this exclusion and goes on to the settings check.
    	if (toTest instanceof InvokeStepPart && (((InvokeStepPart) toTest).getStepModel() instanceof IInvokeStep && ((IInvokeStep)(((InvokeStepPart) toTest).getStepModel())).getInvokeType().equals(IInvokeStep.InvokeType.MANUAL))) {
        	return false;
        }
    	// Objects that are not edit parts at all, such as null, also reach this line and are
    	// accepted whenever the setting allows.
    	return ProcessEditorUtils.shouldShowAdvancedProperties();
    	
    }

}
