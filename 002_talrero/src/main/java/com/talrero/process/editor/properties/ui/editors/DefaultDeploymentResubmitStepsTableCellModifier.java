/*
 * Backs the editable table of steps enabled for resubmit, where each row is a StepResubmitDetails
 * and the column is found by where the property name sits in the header list. Only the first
 * column, the resubmit flag, can be edited. An edit updates the row, pushes the new flag into the
 * business process configuration when a diagram is set, and then refreshes the viewer so the
 * labels are redrawn.
 */
package com.talrero.process.editor.properties.ui.editors;

import com.talrero.process.model.IBusinessProcessDiagram;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.widgets.TableItem;

/*
 * 
 * The Cell Modifier class handles the operations like whether the cell of the table can be modified/editable
 * or not, getting & modifying the value of the cell etc.
 *
 */

public class DefaultDeploymentResubmitStepsTableCellModifier implements ICellModifier
{
	/**
	 * Copy of the headers given to the constructor. Properties are matched to columns with
	 * indexOf, so a property must equal its header exactly; an unknown property gives -1 and
	 * matches no case.
	 */
	List<String> columnNames;
	
	private TableViewer tableViewer;
	/**
	 * May be null, in which case an edit changes only the row object; setBPD can supply or replace
	 * it later.
	 */
	private IBusinessProcessDiagram bpd;

	public DefaultDeploymentResubmitStepsTableCellModifier(TableViewer inTableViewer, List<String> inColumnHeaders, IBusinessProcessDiagram inBpd)
	{
		this.tableViewer = inTableViewer;
    	
		// Locate the column names
        this.columnNames = new ArrayList<String>(inColumnHeaders);
        this.bpd = inBpd;
	}

	@Override
	public boolean canModify(Object element, String property)
	{
		// Only column 0 is editable; columns 1 and 2 are read-only.
		if ((element instanceof StepResubmitDetails) && (this.columnNames.indexOf(property) == 0))
		{
			return true;
		}
		// We cant modify any other column (like StepId, StepName)
		return false;
	}

	@Override
	public Object getValue(Object element, String property)
	{
		if (element instanceof StepResubmitDetails)
		{
			StepResubmitDetails dataItem = (StepResubmitDetails) element;
        	int colIdx = this.columnNames.indexOf(property);
            switch (colIdx)
            {            	
            	case 0:
            		// Column 0 returns a boxed Boolean; modify casts the edited value back to
            		// Boolean for this same column.
            		return new Boolean(dataItem.isEnabledForResubmit());
            	case 1:
                    return dataItem.getStepID();
                case 2:
                    return dataItem.getStepName();
                default:
                	break;
            }
		}		
		return null;
	}

	@Override
	public void modify(Object element, String property, Object value)
	{
		if (element instanceof TableItem)
		{			
			// JFace passes the TableItem to modify rather than the element passed to canModify and
			// getValue, so the row object is read from the item's data.
			StepResubmitDetails dataItem = (StepResubmitDetails) ((TableItem) element).getData();			
			int colIdx = this.columnNames.indexOf(property);
			switch (colIdx) {            	
			case 0:
				if((Boolean) value == true ) {
				dataItem.setEnabledForResubmit(true);
				} else {
					dataItem.setEnabledForResubmit(false);
				}
				// Add this isolated override to the BPD
				if (this.bpd != null)
				{
					// Records the override in the diagram's configuration by step ID and name, so
					// the flag outlives this table.
					this.bpd.getBusinessProcessConfig().modifyStepEnabledForResubmitInTarget(dataItem.getStepID(), dataItem.getStepName(), dataItem.isEnabledForResubmit());					
				}
								
				break;
            default:
            	break;
          }			
			// Refresh so the label provider redraws the checked or unchecked icon for the changed
			// row.
			this.tableViewer.refresh();			
		}
	}
	
	/**
	 * Replaces the diagram that later edits are written to; passing null makes edits update only
	 * the table rows.
	 */
	public void setBPD(IBusinessProcessDiagram inBpd)
	{
		this.bpd = inBpd;
	}

}
