package com.talrero.process.editor.properties.filters;

import com.talrero.process.editor.figures.InvokeStepPart;
import com.talrero.process.editor.utils.ProcessEditorUtils;
import com.talrero.process.model.IInvokeStep;
import com.talrero.process.model.IInvokeStep.InvokeSubType;
import com.talrero.process.model.IInvokeStep.InvokeType;

import org.eclipse.gef.editparts.AbstractEditPart;
import org.eclipse.jface.viewers.IFilter;

//**************************************************************************
//    This is the IFilter class for Task section that is
//    displayed in the Properties view only when an activity type of "user task" is
//    being shown for an object. 
//    
//**************************************************************************
public class TaskSectionFilter implements IFilter {
			  /**
			   * Requires both invoke type TASK and subtype TASK; the perspective is checked before
			   * the model is read.
			   */
			  public boolean select(Object toTest) {

							boolean show = false;

				   	      if (toTest instanceof InvokeStepPart) {

				   	     
				   	    	  // With advanced properties off this returns false early, before any
				   	    	  // cast of the model.
				   	    	  if (!ProcessEditorUtils.shouldShowAdvancedProperties()){
									return false;
								}
				   	    	if (((IInvokeStep)((AbstractEditPart)toTest).getModel()).getInvokeType().equals(InvokeType.TASK) && 
				   	                  (((IInvokeStep)((AbstractEditPart)toTest).getModel()).getInvokeSubType().equals(InvokeSubType.TASK)))
							{
				   	    		show = true;
							}
				   	     		   	     	
			   	    	 }
					return show;
				}
}
