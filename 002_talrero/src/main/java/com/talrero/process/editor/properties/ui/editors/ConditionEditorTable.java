/*
 * Builds and runs an SWT/JFace table that edits the rows of an IWmExpression condition. Each row
 * holds a left operand picked from a process data tree, an operator, a right operand that is
 * either a data item or literal text, and an and/or chain operator. The constructor only stores
 * state and the operator names; createTableComposite must be called next to build the toolbar,
 * table, viewer, cell editors and columns, and to load the condition's expression as the model.
 * Each editor's listener writes the chosen value into the selected row and refreshes the viewer.
 * The instance listens to the step, the model and the selected row, refreshes on any change and
 * passes a "conditionEditorTable" event on to its own listeners.
 */
package com.talrero.process.editor.properties.ui.editors;

import com.talrero.expression.IExpression;
import com.talrero.process.connection.is.WmISTypes;
import com.talrero.process.editor.ProcessEditorPlugin;
import com.talrero.process.editor.utils.DataTypeEnum;
import com.talrero.process.editor.utils.ProcessEditorUtils;
import com.talrero.process.editor.widgets.ComboBoxCellEditor;
import com.talrero.process.model.ICondition;
import com.talrero.process.model.IDataItemWrapper;
import com.talrero.process.model.ILogicalDataItem;
import com.talrero.process.model.IStep;
import com.talrero.process.model.IWmExpression;
import com.talrero.process.model.IWmExpression.IWmExpressionRow;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ICellEditorListener;
import org.eclipse.jface.viewers.ICellEditorValidator;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.TreeItem;

public class ConditionEditorTable implements PropertyChangeListener
{

	/**
	 * Listeners registered here receive the events that propertyChange forwards, with this table
	 * as the event source.
	 */
	private PropertyChangeSupport listeners = new PropertyChangeSupport(this);

	public void addPropertyChangeListener(final PropertyChangeListener listener)
	{

		listeners.addPropertyChangeListener(listener);

	}

	public void removePropertyChangeListener(final PropertyChangeListener listener)
	{

		listeners.removePropertyChangeListener(listener);

	}

	/**
	 * PropertyChangeSupport suppresses an event only when old and new values are equal and
	 * non-null, so with the null old value passed by propertyChange every call is delivered.
	 */
	protected void firePropertyChange(final String prop, final Object old, final Object newValue)
	{
		listeners.firePropertyChange(prop, old, newValue);
	}

	/**
	 * Separates the segments of a field path; the column 0 listener uses it to locate an array
	 * field's segment and insert "[0]" after it.
	 */
	private static String SEPERATOR = "/"; //$NON-NLS-1$

	/** Step will be passed to the cell editors and the label provider */
	private IStep step;

	/**
	 * Shared by the combo-tree editors of column 0 and column 2, so both offer the same process
	 * data, built with the filter-condition flag.
	 */
	private IStructuredContentProvider comboTreeContentProvider;

	/**
	 * Its rows are the table's elements. The content provider is built with whatever value this
	 * holds when setTableViewer runs, and setModel later makes the model the viewer's input.
	 */
	protected IWmExpression tableModel;

	private ConditionEditorContentProvider contentProvider;

	private boolean isFilterCondition;

	private Composite parent;

	private ICondition condition;

	private TableViewer tableViewer;

	private Table conditionTable;

	private TableColumn conditionTableColumn;

	/**
	 * SWT.SINGLE allows at most one selected row, which is why the editors and validators read
	 * only getSelection()[0].
	 */
	private int tableStyle = SWT.SINGLE | SWT.BORDER | SWT.HIDE_SELECTION | SWT.FULL_SELECTION;

	/**
	 * Pixel height given to the table's FormData; the table does not grow with the composite.
	 */
	private int tableHeight = 102;

	private CellEditor[] tableCellEditors;

	/**
	 * The order fixes the column indices used throughout: 0 field, 1 operator, 2 comparison value,
	 * 3 and/or. The strings also serve as the viewer's column properties, and the array length
	 * sizes the cell editor array.
	 */
	private String[] columnHeaders =
	{ Messages.getString("ConditionEditorTable.FieldName"), //$NON-NLS-1$
			Messages.getString("ConditionEditorTable.Operator"), //$NON-NLS-1$
			Messages.getString("ConditionEditorTable.ComparisonValueField"), //$NON-NLS-1$
			Messages.getString("ConditionEditorTable.AndOr") //$NON-NLS-1$
	};

	/**
	 * Each width is parsed from a message string and unboxed to int, so a non-numeric message
	 * throws NumberFormatException when the instance is created.
	 */
	private int[] columnWidths =
	{ new Integer(Messages.getString("ConditionEditorTable.FieldNameColumnWidth")), new Integer( //$NON-NLS-1$
			Messages.getString("ConditionEditorTable.OperatorColumnWidth")), new Integer( //$NON-NLS-1$
			Messages.getString("ConditionEditorTable.ComparisonValueFieldColumnWidth")), new Integer( //$NON-NLS-1$
			Messages.getString("ConditionEditorTable.AndOrColumnWidth")) }; //$NON-NLS-1$

	/**
	 * Filled in OperatorEnum declaration order, so an index into this array equals the enum
	 * ordinal; the operator listener relies on this when the row has no left type.
	 */
	private String[] operators;

	/**
	 * Filled in ChainOperatorEnum declaration order, so the and/or combo's selection index maps
	 * directly to values()[index].
	 */
	private String[] andOr;

	private Action addAction;

	private Action removeAction;

	/***
	 * Validate the comparison value, it depends on the operator of the selected row
	 */
	private ICellEditorValidator operatorValidator = new ICellEditorValidator()
	{

		// Returns null when the value is acceptable, otherwise a message. It reads the operator of
		// the first selected row. For example, STARTS with a non-String value is rejected, while
		// EXISTS with null or "" passes. With no row selected, every value passes.
		public String isValid(final Object value)
		{
			TableItem[] selectedRows = conditionTable.getSelection();

			if (selectedRows != null && selectedRows.length > 0)
			{
				switch (((IWmExpressionRow) selectedRows[0].getData()).getOperator())
				{
					case CONTAINS:
					case NOT_CONTAIN:
					case STARTS:
					case NOT_START:
					case ENDS:
					case NOT_END:
						if (!(value instanceof String))
						{
							return ((IWmExpressionRow) selectedRows[0].getData()).getOperator().toString() + " can only be compared with literal values."; //$NON-NLS-1$
						}
						break;

					case EXISTS:
					case NOT_EXIST:
						// An empty string counts as having no comparison value, so it is accepted
						// for EXISTS and NOT_EXIST.
						if (value != null && !value.equals("")) //$NON-NLS-1$
						{
							return ((IWmExpressionRow) selectedRows[0].getData()).getOperator().toString()
									+ " cannot have comparison value."; //$NON-NLS-1$
						}
						break;
					default:
						break;
				}
			}

			// No error found
			return null;
		}

	};

	/**
	 * The single row this instance currently listens to; setSelection moves the listener when the
	 * focus row changes.
	 */
	private IWmExpressionRow selectedTableRow;

	private Composite tableComposite;

	private ToolBar toolBar;

	/**
	 * The step must be non-null because this instance registers itself as the step's listener, so
	 * step changes refresh the table. No widgets are created here; createTableComposite builds
	 * them afterwards.
	 */
	public ConditionEditorTable(final Composite parent, final IStep step, final ICondition condition, final boolean isFilterCondition)
	{

		this.isFilterCondition = isFilterCondition;
		comboTreeContentProvider = new ProcessDataTreeContentProvider(isFilterCondition);
		this.cleanup();

		this.parent = parent;
		this.condition = condition;
		this.step = step;

		this.step.addPropertyChangeListener(this);

		// Put operators into the form of an array
		operators = new String[IWmExpression.OperatorEnum.values().length];
		// Copies the display names in enum order, keeping index equal to ordinal.
		for (int i = 0; i < IWmExpression.OperatorEnum.values().length; i++)
		{
			operators[i] = IWmExpression.OperatorEnum.values()[i].toString();
		}

		// Put chain operators into the form of an array
		andOr = new String[IWmExpression.ChainOperatorEnum.values().length];
		for (int i = 0; i < IWmExpression.ChainOperatorEnum.values().length; i++)
		{
			andOr[i] = IWmExpression.ChainOperatorEnum.values()[i].toString();
		}
	}

	private MouseListener mouseListener = new MouseListener()
	{
		// Walks the rows from the top visible one. If the click falls in any cell, it returns and
		// leaves editing to the viewer. If it reaches a row with no cell inside the client area,
		// it stops without adding. Only when every remaining row is visible and none was hit does
		// it add a row. For example, with two visible rows and a double-click below them, rows 0
		// and 1 miss, the index reaches 2, and addAction runs. Each scanned row also becomes the
		// listened selection.
		public void mouseDoubleClick(final MouseEvent e)
		{
			Rectangle clientArea = conditionTable.getClientArea();
			Point pt = new Point(e.x, e.y);
			int index = conditionTable.getTopIndex();
			while (index < conditionTable.getItemCount())
			{
				boolean visible = false;
				TableItem item = conditionTable.getItem(index);
				setSelection(item);
				for (int i = 0; i < columnHeaders.length; i++)
				{
					Rectangle rect = item.getBounds(i);
					if (rect.contains(pt))
					{
						return;
					}
					if (!visible && rect.intersects(clientArea))
						visible = true;
				}
				if (!visible)
					return;
				index++;
			}
			addAction.run();
		}

		// Does nothing without a selection. For a DATE left operand clicked in the
		// comparison-value column, it opens a calendar instead of the text editor.
		public void mouseDown(final MouseEvent e)
		{
			if (((Table) e.getSource()).getSelection() == null || ((Table) e.getSource()).getSelection().length <= 0)
			{ return;
			}
			TableItem tableItem = ((Table) e.getSource()).getSelection()[0];
			setSelection(tableItem);

			Point pt = new Point(e.x, e.y);
			// Index 2 is the comparison-value column, so the calendar opens only for clicks in
			// that cell.
			Rectangle rect = tableItem.getBounds(2);
			if (rect.contains(pt))
			{
				// we are in the right-side column, check for the type
				IWmExpressionRow tableRow = (IWmExpressionRow) tableItem.getData();
				// Only rows whose left operand is set and whose left type is DATE get the
				// calendar.
				if (tableRow.getLeftOperand() == null || !WmISTypes.DATE.equals(tableRow.getLeftType()))
				{ return;
				}
				// Stays 0 when the right operand is absent, is a data item, or is not a parsable
				// long.
				long initialTime = 0;
				if (tableRow.getRightOperand() != null
						&& (!(tableRow.getRightOperand() instanceof ILogicalDataItem)))
				{
					try
					{
						initialTime = new Long(tableRow.getRightOperand().toString()).longValue();
					} catch (Exception exc)
					{
						// ignore
					}
				}

				CalendarDialog dialog = new CalendarDialog(tableViewer.getTable().getParent().getShell(),
						initialTime);
				dialog.open();

				if (dialog.getReturnCode() == Window.OK)
				{
					// The date is stored as decimal milliseconds text, for example 1000 becomes
					// "1000". The type and path are cleared so the right side is read as a literal
					// rather than a data item.
					tableRow.setRightOperand(Long.toString(dialog.getDateInMillisecond()));
					// also reset other right-side data
					tableRow.setRightType(null);
					tableRow.setRightFieldPath("");
				}
			}

		}

		public void mouseUp(final MouseEvent e)
		{}
	};

	/**
	 * Call once, after the constructor. The toolbar is created first because the table's FormData
	 * attaches to it. setTableViewer needs conditionTable. The model is set last because setModel
	 * only sets the viewer input once the viewer exists.
	 */
	public Composite createTableComposite()
	{
		FormData data;

		tableComposite = new Composite(parent, SWT.NONE);
		tableComposite.setBackground(ColorConstants.white);
		tableComposite.setBackgroundMode(SWT.INHERIT_FORCE);

		FormLayout dialogFormLayout = new FormLayout();
		tableComposite.setLayout(dialogFormLayout);

		data = new FormData();
		data.left = new FormAttachment(0, 6);
		data.right = new FormAttachment(100, -6);
		data.bottom = new FormAttachment(100, -6);
		// The negative top offset pulls the composite 4 pixels above the parent's top edge.
		data.top = new FormAttachment(0, -4);
		tableComposite.setLayoutData(data);

		// create toolbar
		tableToolbar(tableComposite);

		conditionTable = new Table(tableComposite, tableStyle);
		conditionTable.addMouseListener(mouseListener);

		data = new FormData();

		// The table sits directly below the toolbar, left-aligned with it, and stretches to the
		// right edge.
		data.left = new FormAttachment(toolBar, 0, SWT.LEFT);
		data.right = new FormAttachment(100);
		data.top = new FormAttachment(toolBar, 0, SWT.BOTTOM);
		data.height = tableHeight;

		conditionTable.setLayoutData(data);

		setTableViewer();

		// Only IWmExpression expressions are loaded; any other expression leaves the table without
		// input.
		IExpression expression = condition.getExpression();
		if (expression instanceof IWmExpression)
		{
			setModel((IWmExpression) expression);
		}

		conditionTable.setLinesVisible(true);
		conditionTable.setHeaderVisible(true);

		// Add tooltip to the Logical Data Item row
		fakeConditionTableRowToolTip();

		return tableComposite;
	}

	/**
	 * Hash lookup makes the viewer map elements to items through a hash table, so rows need
	 * consistent equals and hashCode. Column properties are set before the editors and columns
	 * because the cell modifier maps properties to column indices.
	 */
	private void setTableViewer()
	{

		tableViewer = new TableViewer(conditionTable);
		tableViewer.setUseHashlookup(true);

		contentProvider = new ConditionEditorContentProvider(tableModel);
		tableViewer.setContentProvider(contentProvider);
		tableViewer.setLabelProvider(new ConditionEditorLabelProvider(step));

		// The cell modifier receives the same strings through getColumnNames, so the properties
		// and that list must stay identical.
		tableViewer.setColumnProperties(columnHeaders);

		hookContextMenu();

		setTableCellEditors();

		setTableColumns();

	}

	/**
	 * Creates one editor per column. The array index must match the column index and the header
	 * order because setCellEditors binds them by position.
	 */
	private void setTableCellEditors()
	{
		tableCellEditors = new CellEditor[columnHeaders.length];
		tableCellEditors[0] = new ProcessDataComboBoxTreeCellEditor(conditionTable, step,
				comboTreeContentProvider);

		// disable editing; extracting the text value from the combo has
		// different SWT quirks on different OSs
		((ProcessDataComboTree) (tableCellEditors[0].getControl())).setEditable(false);

		// Select values from cell editor
		tableCellEditors[0].addListener(new ICellEditorListener()
		{

			// The editor value is a TreeItem. When its data is an IDataItemWrapper, the row takes
			// that data item, the indexed field path, its dimension and its type. Any other choice
			// clears the left side. This relies on a row being selected.
			public void applyEditorValue()
			{
				TableItem[] tableItems = conditionTable.getSelection();

				IWmExpressionRow tableRow = (IWmExpressionRow) tableItems[0].getData();
				if (tableCellEditors[0].getValue() != null
						&& ((TreeItem) tableCellEditors[0].getValue()).getData() != null
						&& ((TreeItem) tableCellEditors[0].getValue()).getData() instanceof IDataItemWrapper)
				{
					// User selected an entry from the combo, so proceed with
					// data item processing
					IDataItemWrapper dmWrapper = (IDataItemWrapper) ((TreeItem) tableCellEditors[0].getValue()).getData();

					tableRow.setLeftOperand(dmWrapper.getDataItem());

					// Index every array field on the path with [0]
					String fieldPath = dmWrapper.getFieldPath();
					IDataItemWrapper dmWrapperCur = dmWrapper;
					while (dmWrapperCur != null && dmWrapperCur.getFieldPath() != null
							&& !dmWrapperCur.getFieldPath().equals(""))
					{
						// A last segment has no trailing separator, so an array leaf such as
						// "orders/id" with id as the array keeps its path unchanged.
						// String.replace changes every occurrence of the matched segment.
						if (dmWrapperCur.getFieldDimension() > 0 && dmWrapperCur.getFieldName() != null
								&& !dmWrapperCur.getFieldName().equals(""))
						{
							if (fieldPath.startsWith(dmWrapperCur.getFieldName() + SEPERATOR))
							{
								fieldPath = fieldPath.replace(dmWrapperCur.getFieldName() + SEPERATOR,
										dmWrapperCur.getFieldName() + "[0]" + SEPERATOR);
							}
							else
							{
								fieldPath = fieldPath.replace(SEPERATOR + dmWrapperCur.getFieldName()
										+ SEPERATOR, SEPERATOR + dmWrapperCur.getFieldName() + "[0]"
										+ SEPERATOR);
							}
						}

						// The climb ends at a wrapper with an empty or null path, or at a parent
						// that is not a wrapper.
						if (dmWrapperCur.getParent() instanceof IDataItemWrapper)
						{
							dmWrapperCur = (IDataItemWrapper) dmWrapperCur.getParent();
						}
						else
						{
							dmWrapperCur = null;
						}
					}

					tableRow.setLeftFieldPath(fieldPath);
					tableRow.setLeftFieldDimension(dmWrapper.getFieldDimension());
					tableRow.setLeftType(dmWrapper.getFieldType());
					// Set operator
					// if the type is a reference, change it to "exists" or
					// "not_exist"
					DataTypeEnum dataType = DataTypeEnum.forWmISType(tableRow.getLeftType());
					// A reference type allows only EXISTS and NOT_EXIST, matching the default
					// branch of getOperatorsByDataType. Any other current operator is switched to
					// EXISTS so the row never holds an operator that its type's combo cannot show.
					if (DataTypeEnum.REFERENCE == dataType)
					{
						IWmExpression.OperatorEnum operatorEnum = tableRow.getOperator();
						if (!(IWmExpression.OperatorEnum.EXISTS == operatorEnum || IWmExpression.OperatorEnum.NOT_EXIST == operatorEnum))
						{
							tableRow.setOperator(IWmExpression.OperatorEnum.EXISTS);
						}

					}
				}
				else
				{
					// User selected blank, clear out the cell
					tableRow.setLeftOperand(null);
					tableRow.setLeftFieldPath("");
					tableRow.setLeftType(null);
				}

				// Refreshing lets the label provider redraw the updated row.
				tableViewer.refresh();
			}

			public void cancelEditor()
			{}

			public void editorValueChanged(final boolean oldValidState, final boolean newValidState)
			{}

		});

		// Starts with the full operator list; focusGained narrows it for each row.
		tableCellEditors[1] = new ComboBoxCellEditor(conditionTable, operators);
		((CCombo) (tableCellEditors[1].getControl())).addFocusListener(new FocusListener()
		{

			// Replaces the combo items on every focus gain, according to the row's left type. An
			// array left operand (dimension above 0) is treated as REFERENCE and gets only EXISTS
			// and NOT_EXIST. A boolean type gets four operators. With no left type, the full list
			// is restored.
			public void focusGained(final FocusEvent e)
			{
				TableItem[] tableItems = conditionTable.getSelection();
				IWmExpressionRow tableRow = (IWmExpressionRow) tableItems[0].getData();
				if (tableRow.getLeftType() != null) // left operand set
				{
					DataTypeEnum dataType = DataTypeEnum.forWmISType(tableRow.getLeftType());
					CCombo combo = (CCombo) e.getSource();
					// The items are replaced on every focus gain, so the combo reflects the
					// current left operand type; with no left type it is reset to the full list.
					if (tableRow.getLeftFieldDimension() > 0)
					{
						combo.setItems(getOperatorsByDataType(DataTypeEnum.REFERENCE));
					}
					else
					{
						combo.setItems(getOperatorsByDataType(dataType));
					}
					combo.update();
				}
				else
				{
					((CCombo) e.getSource()).setItems(operators);
				}

			}

			public void focusLost(final FocusEvent e)
			{}

		});

		// disable editing for operator combo
		((CCombo) (tableCellEditors[1].getControl())).setEditable(false);

		// Select values from cell editor
		tableCellEditors[1].addListener(new ICellEditorListener()
		{

			// Rebuilds the same list that focusGained put into the combo and maps the selection
			// index back to an operator by name. For example, with a BOOLEAN left type, index 2
			// gives EXISTS. Without a left type, the combo holds all operators in enum order, so
			// the index is the ordinal. Both methods must produce identical lists, or the index
			// will select the wrong operator.
			public void applyEditorValue()
			{
				TableItem[] tableItems = conditionTable.getSelection();
				IWmExpressionRow tableRow = (IWmExpressionRow) tableItems[0].getData();

				CCombo combo = (CCombo) tableCellEditors[1].getControl();
				// An index of -1 means nothing was chosen, so the operator stays unchanged.
				if (combo.getSelectionIndex() > -1)
				{
					// With a left operand type the combo holds the operators for that type
					if (tableRow.getLeftType() != null)
					{
						DataTypeEnum dataType = DataTypeEnum.forWmISType(tableRow.getLeftType());
						if (tableRow.getLeftFieldDimension() > 0)
						{
							tableRow.setOperator(IWmExpression.OperatorEnum.fromString(getOperatorsByDataType(DataTypeEnum.REFERENCE)[combo.getSelectionIndex()]));
						}
						else
						{
							tableRow.setOperator(IWmExpression.OperatorEnum.fromString(getOperatorsByDataType(dataType)[combo.getSelectionIndex()]));
						}

					}
					else
					{
						// otherwise the combo holds all operators
						tableRow.setOperator(IWmExpression.OperatorEnum.values()[combo.getSelectionIndex()]);
					}

				}

				tableViewer.refresh();
			}

			public void cancelEditor()
			{}

			public void editorValueChanged(final boolean oldValidState, final boolean newValidState)
			{}

		});

		// Unlike column 0, this combo stays editable, so typed text can become a literal right
		// operand.
		tableCellEditors[2] = new ProcessDataComboBoxTreeCellEditor(conditionTable, step,
				comboTreeContentProvider);
		tableCellEditors[2].addListener(new ICellEditorListener()
		{

			// Handles two cases. If a tree item was chosen, its wrapper is validated and stored
			// with its path, dimension and type, an error dialog reports a rejection, and a
			// non-wrapper item clears the right side. If no tree item was chosen, the typed text
			// becomes a literal after validation, and a rejected literal leaves the row unchanged
			// without a message.
			public void applyEditorValue()
			{
				TableItem[] tableItems = conditionTable.getSelection();
				IWmExpressionRow tableRow = (IWmExpressionRow) tableItems[0].getData();

				((ProcessDataComboTree) tableCellEditors[2].getControl()).clearSelection();

				if (tableCellEditors[2].getValue() != null)
				{
					if (tableItems != null && tableItems[0].getData() != null) // row selected
					{
						if (((TreeItem) tableCellEditors[2].getValue()).getData() instanceof IDataItemWrapper)
						{
							// validate the right operand
							String errorMsg = validateRightOperand(((TreeItem) tableCellEditors[2].getValue()).getData());
							if (errorMsg == null)
							{
								IDataItemWrapper dmWrapper = (IDataItemWrapper) ((TreeItem) tableCellEditors[2].getValue()).getData();
								tableRow.setRightOperand(dmWrapper.getDataItem());
								tableRow.setRightFieldPath(dmWrapper.getFieldPath());
								tableRow.setRightFieldDimension(dmWrapper.getFieldDimension());
								tableRow.setRightType(dmWrapper.getFieldType());
							}
							else
							{
								MessageDialog.openError(conditionTable.getShell(),
										"Error", errorMsg); //$NON-NLS-1$
							}
						}
						else
						{
							// No data item was selected, remove all entries
							tableRow.setRightOperand(null);
							tableRow.setRightFieldPath("");
							tableRow.setRightType(null);
						}
					}
				}
				else
				{
					// No tree item selected, use the typed text as a literal value
					if (((ProcessDataComboTree) tableCellEditors[2].getControl()).getText() != null)
					{
						String textValue = ((ProcessDataComboTree) tableCellEditors[2].getControl()).getText();

						// validate the right operand
						String errorMsg = validateRightOperand(textValue);
						if (errorMsg == null)
						{
							// For DATE rows the stored value comes from the current right operand,
							// which the calendar set, rather than from the typed text, and the
							// combo shows it through Date.toString. For example, an operand "1000"
							// is kept as "1000". If the operand is null, the exception fires
							// before the reassignment and the typed text is stored.
							if (tableRow.getLeftType() != null && tableRow.getLeftType().equals(WmISTypes.DATE))
							{
								try
								{
									textValue = tableRow.getRightOperand().toString();
									String dateValue = new Date(new Long(textValue).longValue()).toString();
									((ProcessDataComboTree) tableCellEditors[2].getControl()).setText(dateValue);
								} catch (Exception e)
								{}
							}
							// Clearing path and type marks the right side as a plain literal
							// string.
							tableRow.setRightOperand(textValue);
							tableRow.setRightFieldPath("");
							tableRow.setRightType(null);
							((ProcessDataComboTree) tableCellEditors[2].getControl()).clearSelection();
						}
					}
				}

				tableViewer.refresh();
			}

			public void cancelEditor()
			{}

			public void editorValueChanged(final boolean oldValidState, final boolean newValidState)
			{}

		});

		// The and/or combo holds ChainOperatorEnum names in enum order, so its index is used
		// directly as the ordinal.
		tableCellEditors[3] = new ComboBoxCellEditor(conditionTable, andOr);
		// disable editing for and/or combo
		((CCombo) (tableCellEditors[3].getControl())).setEditable(false);

		// Select values from cell editor
		tableCellEditors[3].addListener(new ICellEditorListener()
		{

			public void applyEditorValue()
			{
				TableItem[] tableItems = conditionTable.getSelection();
				IWmExpressionRow tableRow = (IWmExpressionRow) tableItems[0].getData();
				CCombo combo = (CCombo) tableCellEditors[3].getControl();
				if (combo.getSelectionIndex() > -1)
				{
					tableRow.setChainOperator(IWmExpression.ChainOperatorEnum.values()[combo.getSelectionIndex()]);
				}

				tableViewer.refresh();

			}

			public void cancelEditor()
			{}

			public void editorValueChanged(final boolean oldValidState, final boolean newValidState)
			{}

		});

		// Editors are bound to columns by array position. The cell modifier receives the column
		// names to translate property strings back to columns.
		tableViewer.setCellEditors(tableCellEditors);

		tableViewer.setCellModifier(new ConditionEditorTableCellModifier(this.tableViewer, this
				.getColumnNames()));
	}

	/**
	 * Applies the same rules as operatorValidator, with localized messages, against the first
	 * selected row's operator. For example, CONTAINS with a data item wrapper returns the
	 * onlyLiteralValue message, EXISTS with "abc" returns noComparisonValue, and EXISTS with ""
	 * returns null.
	 */
	private String validateRightOperand(final Object value)
	{
		TableItem[] selectedRows = conditionTable.getSelection();

		if (selectedRows != null && selectedRows.length > 0)
		{
			switch (((IWmExpressionRow) selectedRows[0].getData()).getOperator())
			{
				case CONTAINS:
				case NOT_CONTAIN:
				case STARTS:
				case NOT_START:
				case ENDS:
				case NOT_END:
					if (!(value instanceof String))
					{ return Messages
							.getString("ConditionEditorTable.errorMessage.onlyLiteralValue", //$NON-NLS-1$
									new Object[]
									{ ((IWmExpressionRow) selectedRows[0].getData()).getOperator().toString() });
					}
					break;

				case EXISTS:
				case NOT_EXIST:
					if (value != null && !value.equals("")) //$NON-NLS-1$
					{ return Messages.getString(
							"ConditionEditorTable.errorMessage.noComparisonValue", //$NON-NLS-1$
							new Object[]
							{ ((IWmExpressionRow) selectedRows[0].getData()).getOperator().toString() });
					}
					break;
				default:
					break;
			}
		}

		// No error found
		return null;
	}

	/**
	 * Each column is inserted at an explicit index, 0 to 3, matching the header, width and editor
	 * order. The single field is reused and ends up pointing at the last column.
	 */
	private void setTableColumns()
	{
		conditionTableColumn = new TableColumn(conditionTable, SWT.LEFT, 0);
		conditionTableColumn.setText(columnHeaders[0]);
		conditionTableColumn.setResizable(true);
		conditionTableColumn.setWidth(columnWidths[0]);

		conditionTableColumn = new TableColumn(conditionTable, SWT.LEFT, 1);
		conditionTableColumn.setText(columnHeaders[1]);
		conditionTableColumn.setResizable(true);
		conditionTableColumn.setWidth(columnWidths[1]);

		conditionTableColumn = new TableColumn(conditionTable, SWT.LEFT, 2);
		conditionTableColumn.setText(columnHeaders[2]);
		conditionTableColumn.setResizable(true);
		conditionTableColumn.setWidth(columnWidths[2]);

		conditionTableColumn = new TableColumn(conditionTable, SWT.LEFT, 3);
		conditionTableColumn.setText(columnHeaders[3]);
		conditionTableColumn.setResizable(true);
		conditionTableColumn.setWidth(columnWidths[3]);
	}

	/**
	 * Before createTableComposite has built the viewer, this only stores the model and registers
	 * the listener. Afterwards the model also becomes the viewer's input and is redrawn.
	 */
	public void setModel(final IWmExpression tableModel)
	{
		this.tableModel = tableModel;
		this.tableModel.removePropertyChangeListener(this);
		this.tableModel.addPropertyChangeListener(this);
		if (tableViewer == null)
		{ return; }
		tableViewer.setInput(tableModel);

		tableViewer.refresh();

	}

	/**
	 * The actions must exist before the manager adds them. The toolbar is pinned to the top-left
	 * so the table can attach below it.
	 */
	private void tableToolbar(final Composite composite)
	{
		// Create Actions
		makeActions();
		FormData data;
		toolBar = new ToolBar(composite, SWT.FLAT);
		data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(0);
		toolBar.setLayoutData(data);

		ToolBarManager manager = new ToolBarManager(toolBar);
		manager.add(addAction);
		manager.add(removeAction);

		manager.update(true);
	}

	private void createTableRow()
	{
		// Asks the model for the row at index getRowCount(), one past the current last row, and
		// treats the returned object as the new row.
		IWmExpressionRow newRow = tableModel.getRowAt(tableModel.getRowCount());

		tableViewer.add(newRow);
		// Opens the field-name editor on the new row right away.
		tableViewer.editElement(newRow, 0);
		tableViewer.refresh();
	}

	/**
	 * The returned index is what the remove action selects afterwards.
	 */
	private int deleteRow(final IWmExpressionRow aRow)
	{
		// delete the row from the tableModel
		return tableModel.deleteTableRow(aRow);
	}

	private void makeActions()
	{
		addAction = new Action()
		{
			@Override
			public void run()
			{
				createTableRow();
			}
		};

		addAction.setText(Messages.getString("ConditionEditorTable.Add")); //$NON-NLS-1$
		addAction.setImageDescriptor(ProcessEditorPlugin.getDefault().getImageDescriptor("table_addrow.gif")); //$NON-NLS-1$

		removeAction = new Action()
		{
			@Override
			public void run()
			{
				// An editor still open on the row being removed is cancelled first, so it cannot
				// apply its value afterwards.
				if (tableViewer.isCellEditorActive())
				{
					tableViewer.cancelEditing();
				}
				TableItem[] items = conditionTable.getSelection();
				if (items == null)
				{ return; }

				// Defaults to the last row. Each deleteRow call overwrites it, so the index
				// returned for the final removed row wins. Table.select ignores an out-of-range
				// index, which leaves nothing selected.
				int deleteIndex = tableModel.getRowCount() - 1;

				for (int i = 0; i < items.length; i++)
				{
					IWmExpressionRow row = (IWmExpressionRow) items[i].getData();
					deleteIndex = deleteRow(row);
				}

				// Select the adjacent entry
				conditionTable.select(deleteIndex);
				// Moves the row listener to the newly selected row when there is one.
				if (conditionTable.getSelection().length > 0)
				{
					setSelection(conditionTable.getSelection()[0]);
				}

				tableViewer.refresh();
			}
		};

		removeAction.setText(Messages.getString("ConditionEditorTable.Remove")); //$NON-NLS-1$
		removeAction.setImageDescriptor(ProcessEditorPlugin.getDefault().getImageDescriptor("table_deleterow.gif")); //$NON-NLS-1$

	}

	// add a context menu with the add row and remove row actions to the table
	private void hookContextMenu()
	{
		// Removing all items before each show makes fillContextMenu rebuild the menu every time it
		// opens.
		MenuManager menuMgr = new MenuManager();
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener()
		{
			public void menuAboutToShow(final IMenuManager manager)
			{
				fillContextMenu(manager);
			}
		});
		Menu menu = menuMgr.createContextMenu(tableViewer.getControl());
		tableViewer.getControl().setMenu(menu);
	}

	private void fillContextMenu(final IMenuManager manager)
	{
		manager.add(addAction);
		manager.add(removeAction);

		// "additions" is the conventional Eclipse group name where other contributions can add
		// items to the menu.
		manager.add(new Separator("additions")); //$NON-NLS-1$
	}

	public ICondition getCondition()
	{
		return condition;
	}

	/**
	 * @return a list of the column headers
	 */
	public List getColumnNames()
	{
		// Arrays.asList returns a fixed-size list backed by columnHeaders, so it cannot be resized
		// and changes write through to the headers.
		return Arrays.asList(columnHeaders);
	}

	/**
	 * The order of each returned list matters because the operator listener maps combo indices
	 * back through this method. STRING returns the shared operators array itself, so callers must
	 * not modify it. Numeric, character, date and object types get eight comparison operators,
	 * BOOLEAN gets four, and every other type gets only EXISTS and NOT_EXIST. Passing null to the
	 * switch throws NullPointerException.
	 */
	public String[] getOperatorsByDataType(final DataTypeEnum dataType)
	{
		String[] array;
		switch (dataType)
		{
			// All the operators
			case STRING:
				return this.operators;
			// Operators except contains, starts, ends
			case OBJECT:
			case CHAR:
			case DOUBLE:
			case FLOAT:
			case INTEGER:
			case LONG:
			case SHORT:
			case DATE:
			{

				List<String> operatorList = new LinkedList<String>();
				operatorList.add(IWmExpression.OperatorEnum.EQUALS.toString());
				operatorList.add(IWmExpression.OperatorEnum.NOT_EQUAL.toString());
				operatorList.add(IWmExpression.OperatorEnum.GREATER_THAN.toString());
				operatorList.add(IWmExpression.OperatorEnum.GREATER_THAN_EQUAL_TO.toString());
				operatorList.add(IWmExpression.OperatorEnum.LESS_THAN.toString());
				operatorList.add(IWmExpression.OperatorEnum.LESS_THAN_EQUAL_TO.toString());
				operatorList.add(IWmExpression.OperatorEnum.EXISTS.toString());
				operatorList.add(IWmExpression.OperatorEnum.NOT_EXIST.toString());
				array = new String[operatorList.size()];
				return operatorList.toArray(array);
			}
			// Operators except >, <, >=, <=, contains, starts, ends
			case BOOLEAN:
			{

				List<String> operatorList = new LinkedList<String>();
				operatorList.add(IWmExpression.OperatorEnum.EQUALS.toString());
				operatorList.add(IWmExpression.OperatorEnum.NOT_EQUAL.toString());
				operatorList.add(IWmExpression.OperatorEnum.EXISTS.toString());
				operatorList.add(IWmExpression.OperatorEnum.NOT_EXIST.toString());
				array = new String[operatorList.size()];
				return operatorList.toArray(array);
			}

			default:

				List<String> operatorList = new LinkedList<String>();

				operatorList.add(IWmExpression.OperatorEnum.EXISTS.toString());
				operatorList.add(IWmExpression.OperatorEnum.NOT_EXIST.toString());

				array = new String[operatorList.size()];
				return operatorList.toArray(array);

		}
	}

	/**
	 * Keeps exactly one row listened to. The previous row's listener is removed before a new row
	 * is registered. A null item or non-row data leaves no row selected.
	 */
	private void setSelection(final TableItem tableItem)
	{
		if (selectedTableRow != null)
		{
			selectedTableRow.removePropertyChangeListener(this);
		}

		if (tableItem != null && tableItem.getData() != null
				&& (tableItem.getData() instanceof IWmExpression.IWmExpressionRow))
		{
			this.selectedTableRow = (IWmExpressionRow) tableItem.getData();
			this.selectedTableRow.addPropertyChangeListener(this);
		}
		else
		{
			selectedTableRow = null;
		}
	}

	/**
	 * Called for changes on the step, the model or the selected row. The step listener can outlive
	 * the widgets, so refresh runs only while the viewer's control is not disposed. The event is
	 * forwarded either way.
	 */
	@Override
	public void propertyChange(final PropertyChangeEvent evt)
	{
		if (tableViewer != null && !tableViewer.getControl().isDisposed())
		{
			tableViewer.refresh();
		}
		firePropertyChange("conditionEditorTable", null, this.conditionTable); //$NON-NLS-1$
	}

	public IWmExpression getTableModel()
	{
		return tableModel;
	}

	/**
	 * This method implements a fake tool tip for the rows of the Condition. Hovering over the field
	 * name or the comparison value column shows the full field path, literal value or document type
	 */
	protected void fakeConditionTableRowToolTip()
	{
		conditionTable.setToolTipText(""); //$NON-NLS-1$
		// A click on the tip label selects the row stored under "_TABLEITEM" and notifies the
		// table's Selection listeners as if the click had reached the table. It then closes the
		// tip and refocuses the table. Leaving the label closes the tip.
		Listener labelListener = new Listener()
		{
			public void handleEvent(final Event event)
			{
				Label label = (Label) event.widget;
				Shell shell = label.getShell();
				switch (event.type)
				{
					case SWT.MouseDown:
						Event e = new Event();
						e.item = (TableItem) label.getData("_TABLEITEM"); //$NON-NLS-1$
						// Assuming table is single select, set the selection as
						// if
						// the mouse down event went through to the table
						conditionTable.setSelection(new TableItem[]
						{ (TableItem) e.item });
						conditionTable.notifyListeners(SWT.Selection, e);
						shell.dispose();
						conditionTable.setFocus();
						break;
					case SWT.MouseExit:
						shell.dispose();
						break;

					default:
						break;
				}
			}
		};

		// The tip and label fields persist between events. A dispose, key press or mouse move
		// closes any open tip, so only a hover keeps it shown.
		Listener tableListener = new Listener()
		{
			Shell tip = null;

			Label label = null;

			public void handleEvent(final Event event)
			{
				switch (event.type)
				{
					case SWT.Dispose:
					case SWT.KeyDown:
					case SWT.MouseMove:
					{
						if (tip == null)
							break;
						tip.dispose();
						tip = null;
						label = null;
						break;
					}
					case SWT.MouseHover:
					{
						// getItem(Point) gives null when no row lies under the pointer, and then
						// no tip is shown.
						TableItem item = conditionTable.getItem(new Point(event.x, event.y));

						// Column hits are computed from the widths. For example, with client x 0
						// and widths 150, 80 and 150: x=100 is column 0, x=260 is column 2
						// (between 230 and 380), and x=200 is the operator column, which gets no
						// tip. Strict comparisons exclude the boundary pixels.
						TableColumn leftOperandColumn = conditionTable.getColumn(0);
						int tableLocationX = conditionTable.getClientArea().x;
						int colIdx = -1;
						// Is this LHS column?
						if (event.x > tableLocationX && //
								event.x < tableLocationX + leftOperandColumn.getWidth())
						{
							colIdx = 0;
						}
						else
						{
							// Tests - Are we in the RHS column?
							TableColumn rightOperandColumn = conditionTable.getColumn(2);
							tableLocationX += (leftOperandColumn.getWidth() + conditionTable
									.getColumn(1).getWidth()); // LHS + Operator
							if (event.x > tableLocationX
									&& event.x < tableLocationX + rightOperandColumn.getWidth())
							{
								colIdx = 2;
							}
						}

						if (item != null && colIdx >= 0 && item.getData() != null
								&& (item.getData() instanceof IWmExpression.IWmExpressionRow))
						{
							IWmExpressionRow tableRow = (IWmExpressionRow) item.getData();
							String fieldPath = "";
							ILogicalDataItem dataItem = null;
							// The left column shows the full path. The right column shows the full
							// path, or the right-side string when the operand is a literal.
							if (colIdx == 0)
							{
								dataItem = tableRow.getLeftOperand();
								// to include field exposed within document ref
								fieldPath = tableRow.getLeftFullPath();
							}
							else if (colIdx == 2)
							{
								if (tableRow.getRightOperand() instanceof ILogicalDataItem)
								{
									dataItem = (ILogicalDataItem) tableRow.getRightOperand();
								}
								// to include field exposed within document ref
								fieldPath = tableRow.getRightFullPath();
								// if it's a literal etc.
								if (fieldPath == null || fieldPath.equals(""))
								{
									fieldPath = tableRow.getRightSideString();
								}

							}

							String tooltipText = "";
							if (dataItem != null)
							{
								dataItem.getType().getLocalPart();
								// For a document-type data item, the formatted type name is the
								// fallback text; a non-empty field path overrides it.
								if (WmISTypes.isISDocumentType(dataItem.getType()))
								{
									tooltipText = ProcessEditorUtils.formatQNameType(dataItem
											.getType());
								}
							}

							if (!fieldPath.equals(""))
							{
								tooltipText = fieldPath;
							}

							// With nothing to show, no tip shell is created.
							if (tooltipText.equals(""))
							{ return; }

							if (tip != null && !tip.isDisposed())
								tip.dispose();
							// ON_TOP, NO_FOCUS and TOOL give a borderless shell that stays above
							// the table without taking focus. It is placed 15 pixels right of the
							// pointer and sized to its label.
							tip = new Shell(conditionTable.getShell(), SWT.ON_TOP | SWT.NO_FOCUS | SWT.TOOL);
							tip.setBackground(conditionTable.getDisplay().getSystemColor(
									SWT.COLOR_INFO_BACKGROUND));
							FillLayout layout = new FillLayout();
							layout.marginWidth = 2;
							tip.setLayout(layout);
							label = new Label(tip, SWT.NONE);
							label.setForeground(conditionTable.getDisplay().getSystemColor(
									SWT.COLOR_INFO_FOREGROUND));
							label.setBackground(conditionTable.getDisplay().getSystemColor(
									SWT.COLOR_INFO_BACKGROUND));
							// The stored item lets the label's MouseDown handler select the
							// hovered row.
							label.setData("_TABLEITEM", item); //$NON-NLS-1$

							label.setText(tooltipText);
							label.addListener(SWT.MouseExit, labelListener);
							label.addListener(SWT.MouseDown, labelListener);
							Point size = tip.computeSize(SWT.DEFAULT, SWT.DEFAULT);
							Point pt = conditionTable.toDisplay(event.x + 15, event.y);
							tip.setBounds(pt.x, pt.y, size.x, size.y);
							tip.setVisible(true);
						}

						break;
					}

					default:
						break;
				}
			}
		};

		// One listener handles all four events and tells them apart by event.type.
		conditionTable.addListener(SWT.Dispose, tableListener);
		conditionTable.addListener(SWT.KeyDown, tableListener);
		conditionTable.addListener(SWT.MouseMove, tableListener);
		conditionTable.addListener(SWT.MouseHover, tableListener);
	}

	/**
	 * The constructor calls this before any field is set, and finalize calls it too; its body is
	 * empty.
	 */
	public void cleanup()
	{}

	@Override
	protected void finalize() throws Throwable
	{
		super.finalize();
		cleanup();
	}
}
