package com.talrero.process.editor.properties.ui.editors;

import com.talrero.process.connection.is.WmISTypes;
import com.talrero.process.editor.widgets.ComboBoxCellEditor;
import com.talrero.process.model.IDataItemWrapper;
import com.talrero.process.model.IWmExpression;

import java.util.List;
import java.util.StringTokenizer;

import javax.xml.namespace.QName;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Supplies editor values for the condition table; modify does nothing, so changes are not written
 * back through this class.
 */
public class ConditionEditorTableCellModifier implements ICellModifier {

	private List columnHeaders;
	private IWmExpression.IWmExpressionRow aRow;
	private TableViewer tableViewer;

	public ConditionEditorTableCellModifier(TableViewer tableViewer, List columnHeaders) {
		this.tableViewer = tableViewer;
		this.columnHeaders = columnHeaders;
	}
	
	/**
	 * All cells are editable.
	 */
	public boolean canModify(Object element, String property) {
		return true;
	}

	/**
	 * Returns the value for the cell 
	 */
	public Object getValue(Object element, String property) {
		// Turn the value into the appropriate types
		if(element instanceof IWmExpression.IWmExpressionRow){
			aRow = (IWmExpression.IWmExpressionRow) element;
			// Determine which column you are editing
			int colIdx = columnHeaders.indexOf(property);
			CellEditor ce[] = tableViewer.getCellEditors();
			
			switch (colIdx) {
			case 0:
				// Columns 0 and 2 are expected to use ProcessDataComboBoxTreeCellEditor, and
				// column 1 a ComboBoxCellEditor.
				ProcessDataComboBoxTreeCellEditor tce = ((ProcessDataComboBoxTreeCellEditor) ce[colIdx]);
				ProcessDataComboTree tree = (ProcessDataComboTree) tce.getControl();

				String left = "";
				if (aRow.getLeftFieldPath() != null && !aRow.getLeftFieldPath().equals("")) { //$NON-NLS-1$
					left = aRow.getLeftFieldPath();
					left = left.substring(left.lastIndexOf("/") + 1);//$NON-NLS-1$
				} else if (aRow.getLeftOperand() != null) { 
					left = ((Object) aRow.getLeftOperand()).toString();
                }

				// When the full path matches a node in the tree, that tree item is returned;
				// otherwise the tree text is set and the short name is returned.
				String[] pathArray = fieldPathToArray(aRow.getLeftFullPath());

				if (pathArray != null) {
					// expand tree to the level of the reference so that
					// traversal of the tree against the reference string
					// will work
					tree.getTreeViewer().expandToLevel(pathArray.length);
					TreeItem treeItem = traverseDepthFirst(tree.getTreeViewer(),
							tree.getItems(), pathArray, pathArray.length);
					if (treeItem != null) {
						return treeItem;
					}
				}
				tree.setText(left);
				return left;
				
			case 1:
				// Return the index of the selected item in the Combo
				ComboBoxCellEditor cce = (ComboBoxCellEditor) ce[colIdx];
				CCombo combo = (CCombo) cce.getControl();
				String[] operators = combo.getItems();
				for (int i = 0; i < operators.length; i++) {
					// Returns the operator's index in the combo, or -1 when it is not one of the
					// listed items.
					if(aRow.getOperator().toString().equals(operators[i])) {
						return i;
					}
				}
				return -1;
			case 2:
				
				tce = ((ProcessDataComboBoxTreeCellEditor) ce[colIdx]);
				tree = (ProcessDataComboTree) tce.getControl();

				String right = "";
				// A missing right operand gives null before any tree lookup is done.
				if (aRow.getRightOperand() == null) { 
					return null;
				}
				if (aRow.getRightFieldPath() != null && !aRow.getRightFieldPath().equals("")) { //$NON-NLS-1$
					right = aRow.getRightFieldPath();
					right = right.substring(right.lastIndexOf("/") + 1);//$NON-NLS-1$
				} else if (aRow.getRightOperand() != null) {
					right = aRow.getRightOperand().toString();
                }

				pathArray = fieldPathToArray(aRow.getRightFullPath());

				if (pathArray != null) {
					// expand tree to the level of the reference so that
					// traversal of the tree against the reference string
					// will work
					tree.getTreeViewer().expandToLevel(pathArray.length);
					TreeItem treeItem = traverseDepthFirst(tree.getTreeViewer(),
							tree.getItems(), pathArray, pathArray.length);
					if (treeItem != null) {
						return treeItem;
					}
				}
				tree.setText(right);
				return right;
			case 3:
				// The chain operator is returned as an enum ordinal for its combo.
				return aRow.getChainOperator().ordinal();
			}
		}
		return null;
	}

	/**
	 * Makes a string array from the given field path.
	 * 
	 * @param fieldPath
	 *            The field path
	 * @return A string array
	 */
	private String[] fieldPathToArray(String fieldPath) {
		if (fieldPath == null) {
			return null;
		}

		// Empty segments are dropped by the tokenizer; for example "/a//b" gives {"a", "b"}.
		if (fieldPath.contains("/")) { //$NON-NLS-1$
			StringTokenizer tokens = new StringTokenizer(fieldPath, "/"); //$NON-NLS-1$
			String[] array = new String[tokens.countTokens()];
			int i = 0;
			while (tokens.hasMoreElements()) {
				array[i] = (String) tokens.nextElement();
				i++;
			}
			return array;
		} else {
			// return String Array
			return new String[] { fieldPath };
		}
	}

	/** traverse the given tree items and return the item that matches the
	 *  the items in the given string array for the given depth of 
	 *  traversal
	 * @param viewer
	 * @param treeItems
	 * @param toMatch
	 * @param level
	 * @return the matching tree item, or null if none matches
	 */
	private TreeItem traverseDepthFirst(TreeViewer viewer, TreeItem[] treeItems,
			String[] toMatch, int level) {

		// Matches one path segment per level. Items whose data is not an IDataItemWrapper are
		// passed through with the same segments, so wrapper nodes do not use up a level. A match
		// on the last segment returns that item, and the parents along the found path are expanded
		// as the recursion unwinds.
		if (toMatch != null && toMatch.length > 0) {
			String findItem = toMatch[0];
			for(int i =0; i<treeItems.length; i++) {
				TreeItem treeItem = treeItems[i];
				String[] matchStringArray = toMatch;
				if (treeItem.getData() instanceof IDataItemWrapper) {
					IDataItemWrapper dm = (IDataItemWrapper) treeItem.getData();
					if (findItem.equals(dm.getFieldName())) {
						if (toMatch.length == 1) {
							return treeItem;
						}
					}
					else {
					    continue;
					}
					// assign a string array to the next level
					matchStringArray = new String[toMatch.length - 1];
					for (int s = 1; s < toMatch.length; s++) {
						matchStringArray[s-1] = toMatch[s];
					}
					
				}
				
				
				TreeItem selection = traverseDepthFirst(viewer, treeItem
						.getItems(), matchStringArray, level - 1);
				if (selection != null) {
					selection.setExpanded(true);
					return selection;
				}
			}

		}
		return null;
	}

	public void modify(Object element, String property, Object value) {
	}
	
	/**
	 * Validates based on the given input values 
	 * @param leftDataType left side data type of the condition
	 * @param rightDataTypeOrValue right side data type or fixed value | condition
	 * @return true if given input values are valid
	 */
	public boolean dataTypeValidation(QName leftDataType, Object rightDataTypeOrValue) {

		boolean valid = true;
		
		if(leftDataType == null || rightDataTypeOrValue == null) {
			return valid;
		}
		
		if(rightDataTypeOrValue instanceof String) {
			String rightValue = rightDataTypeOrValue.toString();
			
			if(rightValue == null || rightValue.equals("")) { //$NON-NLS-1$
				valid = true;
				return valid;
			} else if(leftDataType.equals(WmISTypes.INTEGER)) {
			
				try {
					Integer.parseInt(rightValue);
					valid = true;
				} catch (NumberFormatException nfe) {
					valid = false;
					return valid;
				}
			}else if(leftDataType.equals(WmISTypes.LONG)) {
				try {
					Long.parseLong(rightValue);
					valid = true;
				} catch (NumberFormatException nfe) {
					valid = false;
					return valid;
				}
			}else if(leftDataType.equals(WmISTypes.DOUBLE)) {				
				try {
					Double.parseDouble(rightValue);
					valid = true;
				} catch (NumberFormatException nfe) {
					valid = false;
					return valid;
				}
			}else if(leftDataType.equals(WmISTypes.FLOAT)) {				
				try {
					Float.parseFloat(rightValue);
					valid = true;
				} catch (NumberFormatException nfe) {
					valid = false;
					return valid;
				}
			}else if(leftDataType.equals(WmISTypes.BOOLEAN)) {				
				
				if(rightValue.equalsIgnoreCase("true") || rightValue.equalsIgnoreCase("false")){ //$NON-NLS-1$ //$NON-NLS-2$
					valid = true;
					return valid;
				} else {
					valid = false;
					return valid;
				}
			}			
			
			
		} else if(rightDataTypeOrValue instanceof QName){
			QName rightDataType = (QName) rightDataTypeOrValue;
			
			if (WmISTypes.isISDocumentType(leftDataType) && WmISTypes.isISDocumentType(rightDataType)) {
				valid = true;
			} else {
				valid = leftDataType.equals(rightDataType);
			}
			return valid;
		}

		return valid;
	}
}
