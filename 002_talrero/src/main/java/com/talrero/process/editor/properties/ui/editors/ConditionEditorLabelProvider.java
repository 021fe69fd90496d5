/*
 * Supplies text and icons for a condition table, where column 0 holds the left operand, 1 the
 * operator and 2 the right operand. Icons come only for columns 0 and 2, chosen from the operand's
 * type and whether it is a list. The text starts from the row's column value and is then replaced
 * per column: field paths show only their last segment, and the operator uses its string form. A
 * literal right operand beside a DATE left operand is shown as a date.
 */
package com.talrero.process.editor.properties.ui.editors;

import com.talrero.process.connection.is.WmISTypes;
import com.talrero.process.editor.utils.DataTypeEnum;
import com.talrero.process.model.ILogicalDataItem;
import com.talrero.process.model.IStep;
import com.talrero.process.model.IWmExpression;

import java.util.Date;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class ConditionEditorLabelProvider extends LabelProvider implements
		ITableLabelProvider {
	private IStep step;
	
	public ConditionEditorLabelProvider(IStep step) {
		this.step = step;
	}

	/**
	 * Returns the cell image
	 */
	public Image getColumnImage(Object element, int columnIndex) {
		if (element instanceof IWmExpression.IWmExpressionRow) {
			IWmExpression.IWmExpressionRow tableRow = (IWmExpression.IWmExpressionRow) element;
			switch(columnIndex) {
				case 0 :
					// Icon for the left operand's type and dimension
					if (tableRow.getLeftType() != null) { 
						// A field dimension above 0 asks for the list form of the type icon.
						return DataTypeEnum.iconForWmISType(tableRow.getLeftType(),
	                                                        tableRow.getLeftFieldDimension() > 0);
                    }
					break;
				case 2 :
					// Icon for the right operand's type and dimension
					if (tableRow.getRightType() != null) {
						return DataTypeEnum.iconForWmISType(tableRow.getRightType(),
	                                                        tableRow.getRightFieldDimension() > 0);
                    }
					break;
			}
		}
		return null;
	}

	/**
	 * Returns the text for the cell
	 */
	public String getColumnText(Object element, int columnIndex) {
		// Elements that are not rows, and rows with a null column value, show empty text.
		String returnValue = ""; //$NON-NLS-1$
		if (element instanceof IWmExpression.IWmExpressionRow) {
			IWmExpression.IWmExpressionRow tableRow = (IWmExpression.IWmExpressionRow) element;
			
			Object value = tableRow.getValueAtColumn(columnIndex);

			if (value != null) { 
				returnValue = value.toString();
            }
			
			
			if (columnIndex == 0) {
				
				String leftFieldPath = tableRow.getLeftFieldPath();
				if (leftFieldPath != null && !leftFieldPath.equals("")){ //$NON-NLS-1$
					// Keeps the last path segment; e.g. "order/items/id" gives "id", and a path
					// with no slash is kept whole because lastIndexOf returns -1.
					returnValue = leftFieldPath.substring(leftFieldPath.lastIndexOf("/")+1); //$NON-NLS-1$
				} else if (tableRow.getLeftOperand() != null) { 
					returnValue = ((Object) tableRow.getLeftOperand()).toString();
                }
			} else if (columnIndex == 1) {
				if(tableRow.getOperator() != null)
					returnValue = tableRow.getOperator().toString();
			} else if (columnIndex == 2) {
				
				if (tableRow.getRightFieldPath() != null && !tableRow.getRightFieldPath().equals("")) {
					returnValue = tableRow.getRightFieldPath();
					returnValue = returnValue.substring(returnValue.lastIndexOf("/")+1);
				} else if (tableRow.getRightOperand() != null) {
					returnValue = tableRow.getRightOperand().toString();
					value = null;
				}
				
				
				// With a DATE left type and a right operand that is not a data item, the text is
				// read as epoch milliseconds, e.g. "0" shows the epoch as a Date string in the
				// default zone. Text that is not a number stays as it is because the exception is
				// swallowed.
				if (!(tableRow.getRightOperand() instanceof ILogicalDataItem)) {
					if (tableRow.getLeftType() != null && tableRow.getLeftType().equals(WmISTypes.DATE)) {
						try {
							Date date = new Date(new Long(returnValue.toString()).longValue());
							returnValue = date.toString();
						} catch (Exception e) {
						}
					}
				}
				
				
			}
		}
		return returnValue;
	}
}
