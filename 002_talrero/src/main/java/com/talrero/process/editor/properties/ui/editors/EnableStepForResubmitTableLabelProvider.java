/*
 * Gives the cell images and text for the resubmit steps table, whose rows are StepResubmitDetails.
 * Column 0 shows only a checked or unchecked icon taken from the plugin. Columns 1 and 2 show the
 * step ID and step name. Any other element or column gets no image and empty text.
 */
package com.talrero.process.editor.properties.ui.editors;

import com.talrero.process.editor.ProcessEditorPlugin;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Label provider class for the table of steps enabled for resubmit.
 * Column 0 shows a checked/unchecked icon, columns 1 and 2 show the step ID and step name.
 *
 */
public class EnableStepForResubmitTableLabelProvider extends LabelProvider implements ITableLabelProvider
{
	   @Override
	public Image getColumnImage(final Object element, final int columnIndex)
	   {
           if (element instanceof StepResubmitDetails)
           {
               	StepResubmitDetails dataItem = (StepResubmitDetails) element;
                   if (dataItem != null)
                   {
                   	switch (columnIndex)
                       {
                       case 0:
                    	   // The icon follows the row's resubmit flag, and the cell modifier's
                    	   // refresh after an edit causes it to be chosen again.
                    	   return (dataItem.isEnabledForResubmit()) ? ProcessEditorPlugin.getDefault().getImage("checked.gif") : ProcessEditorPlugin.getDefault().getImage("unchecked.gif"); //$NON-NLS-1$ //$NON-NLS-2$                      
                       default:
                           break;
                       }
                   }            
               }
	           // Columns 1 and 2, and non-row elements, have no image.
	           return null;
	   }
	   
	   @Override
	public String getColumnText(final Object element, final int columnIndex)
	   {
		   if (element instanceof StepResubmitDetails)
           {
			   StepResubmitDetails dataItem = (StepResubmitDetails) element;
               if (dataItem != null)
               {
               	switch (columnIndex)
                {
                case 1:
                    return dataItem.getStepID();
                case 2:
                    return dataItem.getStepName();
                default:
                    break;
                }
            }
           }
		   
		   // Column 0 gets empty text so that only the icon appears there.
		   return "";
	   }
	
}
