package com.talrero.process.editor.wmeda.ui;

import com.softwareag.is.ui.editor.editabletableviewer.TableDataList;
import com.softwareag.is.ui.jmstriggereditor.JMSTriggerEditor;
import com.softwareag.is.ui.jmstriggereditor.l10n.Messages;
import com.softwareag.is.ui.jmstriggereditor.model.JMSTriggerModel;
import com.softwareag.is.ui.jmstriggereditor.utils.AliasDestination;
import com.softwareag.is.ui.utils.errorhandling.ErrorHandler;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.PlatformUI;

/**
 * A dialog that presents a list of available Administered Destination Objects.
 */
public class DestinationPickerDialog extends TrayDialog {
	private Table table;

	private TableViewer tableViewer;

	private String title;

	private String[] itemSel;

	private AliasDestination modelSel;

	private String[][] aliasData;

	private String[] columnNames;

	private int[] columnWidths;

	private String lblText;

	private String buttonName = ""; //$NON-NLS-1$

	private JMSTriggerModel triggerModel;

	private List<AliasDestination> destinationsModel;

	protected boolean exceptionOccurred;

	private DestinationComparator comparator;

	/**
	 * Creates a new <code>DestinationPickerDialog</code>
	 * 
	 * @param parentShell
	 *            The parent shell.
	 * @param titleText
	 *            The text to display in the title bar.
	 * @param aliasData
	 *            A <code>String[][]</code> representing the JNDI alias objects.
	 * @param labelText
	 *            Additional text that describes the dialog.
	 * @param columnNames
	 *            An array containing the column headers for the table.
	 * @param columnWidths
	 *            The width of each column in percent.
	 * @param buttonName
	 *            An optional button name (i.e. Create New) if alternate button
	 *            functionality is required.
	 */
	public DestinationPickerDialog(Shell parentShell, String titleText,
			JMSTriggerModel triggerModel, String[][] aliasData,
			String labelText, String[] columnNames, int[] columnWidths,
			String buttonName) {
		super(parentShell);
		this.title = titleText;
		this.aliasData = aliasData;
		this.lblText = labelText;
		this.columnNames = columnNames;
		this.columnWidths = columnWidths;
		setShellStyle(getShellStyle() | SWT.PRIMARY_MODAL | SWT.BORDER
				| SWT.TITLE | SWT.DIALOG_TRIM | SWT.RESIZE);
		this.triggerModel = triggerModel;
		this.buttonName = buttonName;
	}

	/**
	 * Creates a new <code>DestinationPickerDialog</code>
	 * 
	 * @param parentShell
	 *            The parent shell.
	 * @param titleText
	 *            The text to display in the title bar.
	 * @param destinationsModel
	 *            A <code>List</code> of alias destination objects.
	 * @param labelText
	 *            Additional text that describes the dialog.
	 * @param columnNames
	 *            An array containing the column headers for the table.
	 * @param columnWidths
	 *            The width of each column in percent.
	 * @param buttonName
	 *            An optional button name (i.e. Create New) if alternate button
	 *            functionality is required.
	 */
	public DestinationPickerDialog(Shell parentShell, String titleText,
			JMSTriggerModel triggerModel,
			List<AliasDestination> destinationsModel, String labelText,
			String[] columnNames, int[] columnWidths, String buttonName) {
		super(parentShell);
		this.title = titleText;
		this.destinationsModel = destinationsModel;
		this.lblText = labelText;
		this.columnNames = columnNames;
		this.columnWidths = columnWidths;
		setShellStyle(getShellStyle() | SWT.PRIMARY_MODAL | SWT.BORDER
				| SWT.TITLE | SWT.DIALOG_TRIM | SWT.RESIZE);
		this.triggerModel = triggerModel;
		this.buttonName = buttonName;
	}

	@Override
	protected void okPressed() {
		// Only one row is read even though the table allows multiple selection. The OK button is
		// disabled whenever the selection is empty, so a row is normally selected here; with no
		// selection the index would be -1.
		final TableItem itm = table.getItem(table.getSelectionIndex());
		final Object data = itm.getData();

		// Rows built from aliasData hold an Object[] whose entries must all be Strings. Rows from
		// the destination list hold an AliasDestination, and only that case also sets modelSel.
		if (data instanceof Object[]) {
			final Object[] objList = (Object[]) itm.getData();
			itemSel = new String[objList.length];
			for (int i = 0; i < objList.length; i++) {
				itemSel[i] = (String) objList[i];
			}
		} else if (data instanceof AliasDestination) {
			final AliasDestination dest = (AliasDestination) data;
			itemSel = dest.getData();
			modelSel = dest;
		}
		super.okPressed();
	}

	@Override
	protected void cancelPressed() {
		// A null selection tells callers of getSelectedItem that the dialog was cancelled.
		itemSel = null;
		super.cancelPressed();
	}

	@Override
	protected void configureShell(Shell newShell) {
		newShell.setText(title);

		final int parentWidth = newShell.getClientArea().width;
		final int parentHeight = newShell.getClientArea().height;
		// position the dialog relative to the shell's client area rather
		// than centering it
		final Point p = new Point(newShell.getClientArea().x + parentWidth,
				newShell.getClientArea().y + parentHeight);
		// The dialog is placed at the bottom-right corner of the new shell's client area. For
		// example, a client area at 0,0 that is 400 by 300 gives the point 400,300.
		newShell.setLocation(p);
		super.configureShell(newShell);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		parent.setLayout(new GridLayout(1, true));
		final GridData plData = new GridData(GridData.FILL_BOTH);
		plData.heightHint = 250;
		parent.setLayoutData(plData);
		// The label is added before the base dialog area, so it appears above the table.
		final Label lbl = new Label(parent, SWT.H_SCROLL);
		lbl.setText(lblText);
		lbl.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		final Composite composite = (Composite) super.createDialogArea(parent);
		createTable(composite);
		// set context help
		PlatformUI.getWorkbench().getHelpSystem()
				.setHelp(composite, "JMS_help_aliasdialog"); //$NON-NLS-1$

		return composite;

	}

	/**
	 * Create the table containing a list of JNDI alias.
	 */
	private void createTable(Composite parent) {
		tableViewer = new TableViewer(parent, SWT.MULTI | SWT.BORDER
				| SWT.FULL_SELECTION);

		table = tableViewer.getTable();
		final GridData gridData = new GridData(GridData.FILL_BOTH);
		table.setLayoutData(gridData);

		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		comparator = new DestinationComparator();
		tableViewer.setComparator(comparator);

		for (int i = 0; i < columnNames.length; i++) {
			final TableColumn column = new TableColumn(table, SWT.LEFT);
			column.setText(columnNames[i]);
			if (i == 0) {
				// Only the first column gets a sort listener. It also starts as the sort column.
				column.addSelectionListener(getSelectionAdapter(column, i));
				table.setSortColumn(column);
			}

		}

		// The viewer was created just above and has no input yet, so a new list is built here.
		TableDataList list = (TableDataList) tableViewer.getInput();

		if (list == null) {
			list = new TableDataList();
		}
		if (aliasData != null) {
			for (int i = 0; i < aliasData.length; i++) {
				// Each copied row has one entry more than there are columns, so every aliasData
				// row must have at least that many values. With four column names a row carries
				// five values, and the label provider reads the key from index 4.
				final Object[] data = new Object[columnNames.length + 1];

				for (int j = 0; j < columnNames.length + 1; j++) {
					data[j] = aliasData[i][j];
				}
				list.addRow(data);
			}
		}
		final TableColumnLayout columnLayout = new TableColumnLayout();
		// TableColumnLayout replaces the composite's layout and sizes only the table. The table
		// must stay the composite's only child, and columnWidths needs an entry for every column.
		parent.setLayout(columnLayout);

		final TableColumn[] columns = table.getColumns();
		for (int i = 0; i < columns.length; i++) {
			// initially specify the
			// columnWidth as weight
			columnLayout.setColumnData(columns[i], new ColumnWeightData(
					columnWidths[i]));
		}
		tableViewer.setContentProvider(new DestinationPickerDialog.TableContentProvider());

		tableViewer.setLabelProvider(new DestinationPickerDialog.TableLabelProvider(
				triggerModel));

		// A destination list takes precedence over the alias rows. Each constructor fills only one
		// of the two.
		if (destinationsModel != null) {
			tableViewer.setInput(destinationsModel);
		} else {
			tableViewer.setInput(list);
		}
		tableViewer.setColumnProperties(columnNames);

		// Add a selection listener
		tableViewer
				.addSelectionChangedListener(new ISelectionChangedListener() {
					@Override
					public void selectionChanged(SelectionChangedEvent event) {
						final boolean empty = tableViewer.getSelection()
								.isEmpty();
						if (empty) {
							getButton(IDialogConstants.OK_ID).setEnabled(false);
						} else {
							getButton(IDialogConstants.OK_ID).setEnabled(true);
						}

					}

				});
		setHelpAvailable(false);

		// A programmatic select does not notify the selection listener, so the OK state here is
		// decided by createButtonBar.
		table.select(0);
	}

	/**
	 * Returns a selection adapter for the given column widget.
	 * 
	 * @param column
	 *            selected column.
	 * @param index
	 *            index to be sorted.
	 * 
	 * @return the SWT selection adapter
	 */
	private SelectionAdapter getSelectionAdapter(final TableColumn column,
			final int index) {
		final SelectionAdapter selectionAdapter = new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Sorting is done by the comparator. The table's sort indicator is only updated to
				// match it before the refresh.
				comparator.setColumn(index);
				final int dir = comparator.getDirection();
				tableViewer.getTable().setSortDirection(dir);
				tableViewer.getTable().setSortColumn(column);
				tableViewer.refresh();

			}
		};
		return selectionAdapter;
	}

	@Override
	protected Control createButtonBar(Composite parent) {

		final Control buttonBar = super.createButtonBar(parent);

		// This runs after createDialogArea, so the viewer input is already set. An empty input
		// leaves nothing to select, and OK is disabled so okPressed is never reached without a
		// row.
		final Object input = tableViewer.getInput();
		if (input instanceof TableDataList) {
			TableDataList list = (TableDataList) input;

			if (list == null) {
				list = new TableDataList();
			}

			if (list.getSize() == 0) {
				getButton(IDialogConstants.OK_ID).setEnabled(false);
			}
		} else if (input instanceof ArrayList) {
			final List<?> list = (List<?>) input;
			if (list == null || list.size() == 0) {
				getButton(IDialogConstants.OK_ID).setEnabled(false);
			}
		}

		return buttonBar;
	}

	/**
	 * @return The text/values of each column that comprise the selected row.
	 */
	public String[] getSelectedItem() {
		return itemSel;
	}

	/**
	 * @return The selected alias destination object
	 */
	public AliasDestination getSelectedModel() {
		return modelSel;
	}

	/**
	 * Content provider implementation for the TableViewer.
	 */
	public static class TableContentProvider implements
			IStructuredContentProvider {
		@Override
		public Object[] getElements(Object inputElement) {
			if (inputElement instanceof TableDataList) {
				final TableDataList list = (TableDataList) inputElement;
				return list.getData().toArray();
			} else if (inputElement instanceof List<?>) {
				final List<?> list = (List<?>) inputElement;
				return list.toArray(new AliasDestination[0]);
			} else {
				return new Object[0];
			}
		}

		@Override
		public void dispose() {
		}

		@Override
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}

	}

	/**
	 * Label display implementation for the TableViewer.
	 */
	public static class TableLabelProvider extends LabelProvider implements
			ITableLabelProvider {
		private JMSTriggerModel model;

		public TableLabelProvider(JMSTriggerModel model) {
			this.model = model;
		}

		@Override
		public String getColumnText(Object element, int columnIndex) {
			if (element instanceof AliasDestination) {
				final AliasDestination dest = (AliasDestination) element;

				switch (columnIndex) {
				case 0:// destination name
					// With no trigger model, or on a JNDI alias connection, the column shows key
					// and name together.
					if (model != null && !model.isJNDIAliasConnection()) {
						return dest.getDestinationName();
					} else {
						// key should not equal null, we need to force
						// this in case destination does not have a
						// defined key yet i.e.created outside of
						// IS
						if (dest.getKey() == null
								|| dest.getKey().trim().length() == 0) {
							dest.setKey(dest.getDestinationName());
						}
						final Object[] args = { dest.getKey(),
								dest.getDestinationName() };
						String displayText = Messages.DestinationPickerDialog_DestinationName_Key_DisplayText;
						return Messages.bind(displayText, args);
					}

				case 1:// destination type
					return dest.getDestinationType();
				case 2:// Shared State - only query if Queue
					if (dest.getDestinationType().equals(Messages.QUEUE)) {
						final String sharedState = dest.getSharedState();
						// Only the text "true", in any case, shows as shared. Any other value,
						// including null, shows as not shared.
						if (Boolean.toString(true).equalsIgnoreCase(sharedState)) {
							return Messages.DestinationPickerDialog_SharedState_True;
						} else {
							return Messages.DestinationPickerDialog_SharedState_False;
						}
					} else {
						return ""; //$NON-NLS-1$
					}
				case 3:// Ordering
					return dest.getOrderBy();
				default:
					return null;
				}
			} else {
				final Object object = ((Object[]) element)[columnIndex];
				if (columnIndex == 0) {
					final String dname = (String) (((Object[]) element)[0]);
					// Raw rows use index 0 for the name, 1 for the type, 2 for the shared state
					// and 4 for the key.
					String key = (String) (((Object[]) element)[4]);

					if (model != null && !model.isJNDIAliasConnection()) {
						return dname;
					} else {
						// key should not equal null, we need to force
						// this in case destination does not have a
						// defined key yet i.e.created outside of
						// IS
						if (key == null || key.trim().length() == 0) {
							key = dname;
						}
						final Object[] args = { key, dname };
						String displayText = Messages.DestinationPickerDialog_DestinationName_Key_DisplayText;
						return Messages.bind(displayText, args);
					}
				} else if (columnIndex == 2) {
					final String dtype = (String) (((Object[]) element)[1]);
					if (dtype.equals(Messages.QUEUE)) {
						final String sharedState = (String) object;
						if (Boolean.toString(true).equalsIgnoreCase(sharedState)) {
							return Messages.DestinationPickerDialog_SharedState_True;
						} else {
							return Messages.DestinationPickerDialog_SharedState_False;
						}
					} else {
						return ""; //$NON-NLS-1$
					}
				} else {
					return object.toString();
				}
			}
		}

		@Override
		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}
	}

	/**
	 * Simulates pressing the OK button.
	 */
	public void testDialog() {
		// A row must be selected, as in a real OK press.
		okPressed();
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		super.createButtonsForButtonBar(parent);

		if (buttonName.equals(Messages.DestListDialog_create_new_dest)) {
			final Button extraButton = createButton(parent, 200,
					buttonName, false);
			// The extra button is created only when buttonName equals the create-new text, and it
			// is enabled only if the trigger model allows creating destinations.
			boolean canCreateDestinations = triggerModel.canCreateDestinations();
			extraButton.setEnabled(canCreateDestinations);

			extraButton.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent event) {
					final CreateDestinationDialog dlg = new CreateDestinationDialog(
							getShell(), Messages.DestListDialog_create_new_dest,
							!triggerModel.isJNDIAliasConnection());
					if (dlg.open() == Dialog.OK) {
						itemSel = dlg.getValues();
						// A result with a single value skips the server call but is still added to
						// the table below.
						if (itemSel.length > 1) {
							try {
								IData result = null;
								// The flag is cleared before each attempt and again afterwards, so
								// a failure only suppresses adding this one row.
								exceptionOccurred = false;
								if (itemSel[1]
										.equalsIgnoreCase(Messages.QUEUE)) {
									final String sharedStateOrdering = itemSel[3];
									// Ordering is requested only when the fourth value equals the
									// publisher text. The shared flag is true only for "true", in
									// any case.
									final boolean ordering = Messages.Publisher
											.equals(sharedStateOrdering);
									result = triggerModel.getDefaultTriggerAPI()
											.createQueue(itemSel[4],
													triggerModel.getAliasName(),
													itemSel[0],
													Boolean.parseBoolean(itemSel[2]),
													ordering, false);
								} else {
									result = triggerModel.getDefaultTriggerAPI()
											.createTopic(itemSel[4],
													triggerModel.getAliasName(),
													itemSel[0]);
								}
								if (result != null) {
									IDataCursor cursor = result.getCursor();
									// update the key with the value returned
									// for the created destination
									itemSel[4] = IDataUtil.getString(cursor,
											"key"); //$NON-NLS-1$
									cursor.destroy();
								}
							} catch (Exception e) {
								exceptionOccurred = true;
								ErrorHandler.showError(e);
							}
						}
						final Object data = itemSel;
						Object added = null;
						if (!exceptionOccurred) {
							// The added element must match the type of the viewer input:
							// AliasDestination for a destination list, a raw array for alias rows.
							if (JMSTriggerEditor.hastreecontrol) {
								added = new AliasDestination(itemSel);
								tableViewer.add(added);
							} else {
								added = data;
								tableViewer.add(data);
							}
						}
						exceptionOccurred = false;// reset
						// The selection moves to the new row, or to the last row when creation
						// failed. itemSel keeps the dialog values until OK or Cancel overwrites it.
						if (added != null) {
							tableViewer.setSelection(new StructuredSelection(added), true);
						} else {
							tableViewer
									.getTable()
									.setSelection(
											tableViewer.getTable().getItemCount() - 1);
						}
						// to navigate to the newly created dest
					}
				}
			});
		}
	}

	/**
	 * The widths are read only when the table is created, so this takes effect only before the
	 * dialog is opened.
	 */
	protected void setColumnWidths(int[] columnWidths) {
		this.columnWidths = columnWidths;
	}
}
