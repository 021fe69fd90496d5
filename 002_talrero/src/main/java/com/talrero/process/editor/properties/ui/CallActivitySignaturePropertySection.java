package com.talrero.process.editor.properties.ui;

import com.talrero.process.connection.is.WmISTypes;
import com.talrero.process.editor.ProcessEditorPlugin;
import com.talrero.process.editor.dialogs.ISAssetBrowserDialog;
import com.talrero.process.editor.dialogs.ISNamespaceTree;
import com.talrero.process.editor.figures.ContainerPart;
import com.talrero.process.editor.properties.ui.editors.CallActivityInputOutputTableCellModifier;
import com.talrero.process.editor.properties.ui.editors.ComboWithImageCellEditor;
import com.talrero.process.editor.properties.ui.editors.ImageCombo;
import com.talrero.process.editor.properties.ui.editors.InputOutputTableLabelProvider;
import com.talrero.process.editor.properties.ui.editors.InputTableContentProvider;
import com.talrero.process.editor.properties.ui.editors.OutputTableContentProvider;
import com.talrero.process.editor.utils.BoldFontHolder;
import com.talrero.process.editor.utils.DataTypeEnum;
import com.talrero.process.editor.utils.IPropertiesConstants;
import com.talrero.process.editor.utils.ProcessEditorUtils;
import com.talrero.process.model.IBusinessProcessDiagram;
import com.talrero.process.model.ILogicalDataItem;
import com.talrero.process.model.IStep;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.List;

import javax.xml.namespace.QName;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CheckboxCellEditor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.views.properties.tabbed.AbstractPropertySection;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

/**
 * CallActivitySignaturePropertySection PropertySection for Call step Inputs
 * and Outputs editing
 * 
 */
public class CallActivitySignaturePropertySection extends AbstractPropertySection
		implements IPropertiesConstants, PropertyChangeListener {

	/**
	 * Inputs and outputs tables
	 */
	private Table input, output;

	private ContainerPart processEditor;
	private IBusinessProcessDiagram bpd;

	// Viewers
	private TableViewer inputTableViewer;
	private TableViewer outputTableViewer;

	private MouseListener inputMouseListener;
	private MouseListener outputMouseListener;

	// Table headers
	private String[] columnHeaders = new String[] {
			Messages.getString("InputsOutputsPropertySection.ColumnHeader.FieldName"), //$NON-NLS-1$
			Messages.getString("InputsOutputsPropertySection.ColumnHeader.FieldType"), //$NON-NLS-1$
			Messages.getString("InputsOutputsPropertySection.ColumnHeader.Dimension"), //$NON-NLS-1$
			Messages.getString("InputsOutputsPropertySection.ColumnHeader.Description") }; //$NON-NLS-1$

	// Columns width
	private int[] columnWidth;
	// Layout flag
	private boolean leftRightLayout = true;
	// Types
	private DataTypeEnum[] dataTypes;
	// Type icons for combobox
	private Image[] dataTypeImages;
	// Type strings for combobox
	private String[] dataTypeStrings;
	// Style used for table creation
	private int tableStyle = SWT.BORDER | SWT.MULTI | SWT.FULL_SELECTION
			| SWT.HIDE_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL;
	// Actions
	protected Action addInputAction;
	protected Action addDocRefInputAction;
	protected Action removeInputAction;
	private Action addOutputAction;
	private Action addDocRefOutputAction;
	private Action removeOutputAction;

	// Groups
	private Group inputGroup;
	private Group outputGroup;

	// Default Table height
	private int tableHeight = 200;

	private int tableWidth = 300;

	private Composite parent;

	// Table font
	private BoldFontHolder boldFontHolder;

	private CLabel nullMessage;

	private TabbedPropertySheetPage page;

	private Action layoutOption;

	private ILogicalDataItem newDataItem;
	private String lastExpansionPath;
	

	/**
	 * Function inherited from AbstractPropertySection. Creates the controls
	 * used by the property sheet page
	 * 
	 * @param parent
	 *            TabbedPropertySheetPage parent component
	 * @param aTabbedPropertySheetPage
	 *            TabbedPropertySheetPage parent page
	 */
	@Override
	public void createControls(Composite parent,
			TabbedPropertySheetPage aTabbedPropertySheetPage) {
		super.createControls(parent, aTabbedPropertySheetPage);
		this.parent = getWidgetFactory().createFlatFormComposite(parent);

		page = aTabbedPropertySheetPage;
		// Create font for table title
		boldFontHolder = new BoldFontHolder(this.parent.getDisplay());

		// compute data types
		dataTypes = DataTypeEnum.values();
		// The string and image arrays run parallel to DataTypeEnum.values(); the combo's selection
		// index depends on this order.
		dataTypeStrings = new String[dataTypes.length];
		dataTypeImages = new Image[dataTypes.length];
		for (int i = 0; i < dataTypes.length; i++) {
			dataTypeStrings[i] = dataTypes[i].toString();
			dataTypeImages[i] = dataTypes[i].getIcon();
		}

		setActionBars();
	}

	private void createInputGroup(FormData formData) {
		inputGroup = getWidgetFactory().createGroup(
				parent,
				Messages.getString("CallActivitySignature.properties.inputGroupLabel")); //$NON-NLS-1$
		inputGroup.setBackgroundMode(SWT.INHERIT_FORCE);
		GridLayout gridLayout = new GridLayout();
		inputGroup.setLayout(gridLayout);
		inputGroup.setLayoutData(formData);

		createInputComposite();
	}

	private void createOutputGroup(FormData fromData) {
		outputGroup = getWidgetFactory().createGroup(
				parent,
				Messages.getString("CallActivitySignature.properties.outputGroupLabel")); //$NON-NLS-1$
		outputGroup.setBackgroundMode(SWT.INHERIT_FORCE);
		GridLayout gridLayout = new GridLayout();
		outputGroup.setLayout(gridLayout);
		outputGroup.setLayoutData(fromData);

		createOutputComposite();
	}

	/**
	 * Creates table header and table input
	 */
	private void createInputComposite() {
		// Composite to hold the table and the toolbar
		Composite tableComposite = getWidgetFactory().createComposite(inputGroup);
		tableComposite.setBackgroundMode(SWT.INHERIT_FORCE);

		// The layout is grid with one column
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 1;
		gridLayout.makeColumnsEqualWidth = false;
		tableComposite.setLayout(gridLayout);

		// The layout data is grid data
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		tableComposite.setLayoutData(gridData);

		inputTableToolbar(tableComposite);

		// Create input table
		input = getWidgetFactory().createTable(tableComposite, tableStyle);

		// Create grid data for the input table
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.minimumHeight = tableHeight;
		gd.minimumWidth = tableWidth;
		input.setLayoutData(gd);

		// editors
		setInputTableCellEditors();

		input.setLinesVisible(true);
		input.setHeaderVisible(true);

		// Create Columns
		TableColumn col;
		col = new TableColumn(input, SWT.LEFT, 0);
		col.setText(columnHeaders[0]);
		col.setResizable(true);
		col.setWidth(columnWidth[0]);

		col = new TableColumn(input, SWT.LEFT, 1);
		col.setText(columnHeaders[1]);
		col.setResizable(true);
		col.setWidth(columnWidth[1]);

		col = new TableColumn(input, SWT.LEFT, 2);
		col.setToolTipText(Messages
				.getString("InputsOutputsPropertySection.ColumnToolTip.Dimension")); //$NON-NLS-1$
		col.setText(columnHeaders[2]);
		col.setResizable(true);
		col.setWidth(columnWidth[2]);

		col = new TableColumn(input, SWT.LEFT, 3);
		col.setText(columnHeaders[3]);
		col.setResizable(true);
		col.setWidth(columnWidth[3]);

		// The remove action is always enabled, whatever the selection; removeInput itself checks
		// focus and selection.
		removeInputAction.setEnabled(true);

		configureInputTableViewer();
		inputTableViewer.refresh();
		configureInputListener();

		fakeInputTableRowToolTip();
	}

	private void createOutputComposite() {
		Composite tableComposite = getWidgetFactory().createComposite(
				outputGroup);
		tableComposite.setBackgroundMode(SWT.INHERIT_FORCE);

		// The layout is grid with one column
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 1;
		gridLayout.makeColumnsEqualWidth = false;
		tableComposite.setLayout(gridLayout);

		// The layout data is grid data
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		tableComposite.setLayoutData(gridData);

		outputTableToolbar(tableComposite);

		// Create Output table
		output = getWidgetFactory().createTable(tableComposite, tableStyle);

		// Create grid data for the Output table
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.minimumHeight = tableHeight;
		gd.minimumWidth = tableWidth;
		output.setLayoutData(gd);

		// editors
		setOutputTableCellEditors();

		output.setLinesVisible(true);
		output.setHeaderVisible(true);

		// Create Columns
		TableColumn outputCol;
		outputCol = new TableColumn(output, SWT.LEFT, 0);
		outputCol.setText(columnHeaders[0]);
		outputCol.setResizable(true);
		outputCol.setWidth(columnWidth[0]);

		outputCol = new TableColumn(output, SWT.LEFT, 1);
		outputCol.setText(columnHeaders[1]);
		outputCol.setResizable(true);
		outputCol.setWidth(columnWidth[1]);

		outputCol = new TableColumn(output, SWT.LEFT, 2);
		outputCol.setToolTipText(Messages
				.getString("InputsOutputsPropertySection.ColumnToolTip.Dimension")); //$NON-NLS-1$
		outputCol.setText(columnHeaders[2]);
		outputCol.setResizable(true);
		outputCol.setWidth(columnWidth[2]);

		outputCol = new TableColumn(output, SWT.LEFT, 3);
		outputCol.setText(columnHeaders[3]);
		outputCol.setResizable(true);
		outputCol.setWidth(columnWidth[3]);

		removeOutputAction.setEnabled(true);

		configureOutputTableViewer();
		outputTableViewer.refresh();
		configureOutputListener();

		fakeOutputTableRowToolTip();
	}

	private void disposeComposites() {
		if (inputGroup != null && !inputGroup.isDisposed())
			inputGroup.dispose();

		if (outputGroup != null && !outputGroup.isDisposed())
			outputGroup.dispose();

		if (nullMessage != null && !nullMessage.isDisposed())
			nullMessage.dispose();
	}

	/**
	 * Depending on the layout flag situates the inputs and outputs tables one
	 * on the left and one on the right or on top of each other
	 * 
	 * @return FormData object
	 */
	private FormData getInputFormLayout() {
		if (leftRightLayout)
			return formLeft();
	
		return formTop();
	}

	/**
	 * Depending on the layout flag situates the inputs and outputs tables one
	 * on the left and one on the right or on top of each other
	 * 
	 * @return FormData object
	 */
	private FormData getOutputFormLayout() {
		if (leftRightLayout)
			return formRight();
	
		return formBottom();
	}

	private FormData formLeft() {
		// Sets up the default column width
		columnWidth = new int[] { 125, 100, 35, 200 };
		tableHeight = 200;
		FormData data = new FormData();
		data.left = new FormAttachment(0, 0); // input group touches left side
		// of parent
		data.right = new FormAttachment(49); // right side of group near the
		// middle of display
		data.top = new FormAttachment(0, 4); // input group touches top of
		// parent
		data.bottom = new FormAttachment(100, 0); // input group touches bottom
		// of parent
		return data;
	}

	private FormData formRight() {
		// Sets up the default column width
		columnWidth = new int[] { 125, 100, 35, 200 };
		tableHeight = 200;
		FormData data = new FormData();
		data.left = new FormAttachment(51); // left side of table near the
		// middle of display
		data.right = new FormAttachment(100);
		// This attaches to the live inputGroup widget, so it is only valid after createInputGroup
		// has assigned the current group.
		data.top = new FormAttachment(inputGroup, 0, SWT.TOP); // output group
		// touches the
		// top of the
		// input group
		data.bottom = new FormAttachment(inputGroup, 0, SWT.BOTTOM); // output
		// group
		// touches
		// the
		// bottom
		// of
		// the
		// input
		// group
		return data;
	}

	private FormData formTop() {
		// Sets up the default column width
		columnWidth = new int[] { 300, 300, 35, 400 };
		tableHeight = 70;
		FormData data = new FormData();
		data.left = new FormAttachment(0, 0); // group touches left side of
		// parent
		data.right = new FormAttachment(100); // group touches right side of
		// parent
		data.top = new FormAttachment(0, 4); // group touches the top of the
		// parent
		return data;
	}

	private FormData formBottom() {
		// Sets up the default column width
		columnWidth = new int[] { 300, 300, 35, 400 };
		tableHeight = 70;
		FormData data = new FormData();
		data.left = new FormAttachment(0, 0); // group touches left side of
		// parent
		data.right = new FormAttachment(100); // group touches right side of
		// parent
		data.bottom = new FormAttachment(100, 0); // contributions touch the
		// bottom of the parent
		data.top = new FormAttachment(inputGroup, 4); // outputGroup touches the
		// bottom of the
		// inputGroup
		return data;
	}

	/**
	 * Creates the action bars for the properties view
	 */
	public void setActionBars() {
		// Menu, toolbar and status line contributions are cleared first, since the page's action
		// bars are shared and would otherwise build up entries.
		IActionBars actionBars = page.getSite().getActionBars();

		// Clean up old actions
		actionBars.getMenuManager().removeAll();
		actionBars.getToolBarManager().removeAll();
		actionBars.getStatusLineManager().removeAll();

		fillLocalPullDown(actionBars.getMenuManager());
		fillLocalToolBar(actionBars.getToolBarManager());

		// Populate the current tab from those action classes
		page.makeContributions(actionBars.getMenuManager(), actionBars
				.getToolBarManager(), actionBars.getStatusLineManager());

		actionBars.getToolBarManager().update(true);
	}

	private void fillLocalPullDown(IMenuManager manager) {
		manager.add(createTopBottomViewAction());
	}

	private void fillLocalToolBar(IToolBarManager manager) {
		manager.add(createTopBottomViewAction());
	}

	private Action createTopBottomViewAction() {
		// A single Action instance is reused. Each call resets its icon and text to the horizontal
		// state, while run() toggles leftRightLayout and rebuilds through refresh().
		if (layoutOption == null) {
			layoutOption = new Action() {
				@Override
				public void run() {
					if (leftRightLayout) {
						leftRightLayout = false;
						layoutOption.setImageDescriptor(ProcessEditorPlugin
								.getDefault().getImageDescriptor("show_vertical.png")); //$NON-NLS-1$
						layoutOption
								.setText(Messages
										.getString("InputsOutputsPropertySection.showVerticalPanelText")); //$NON-NLS-1$
					} else {
						leftRightLayout = true;
						layoutOption.setImageDescriptor(ProcessEditorPlugin
								.getDefault().getImageDescriptor("show_horizontal.png")); //$NON-NLS-1$
						layoutOption
								.setText(Messages
										.getString("InputsOutputsPropertySection.showHorizontalPanelText")); //$NON-NLS-1$
					}
					refresh();
				}
			};
		}

		layoutOption.setImageDescriptor(ProcessEditorPlugin.getDefault()
				.getImageDescriptor("show_horizontal.png")); //$NON-NLS-1$
		layoutOption
				.setText(Messages
						.getString("InputsOutputsPropertySection.showHorizontalPanelText")); //$NON-NLS-1$

		return layoutOption;
	}

	private void makeInputActions() {
		// Add Action
		addInputAction = new Action() {
			/** Ads a new field */
			@Override
			public void run() {
				createNewInputRow();
			}
		};
		addInputAction
				.setToolTipText(Messages
						.getString("InputsOutputsPropertySection.AddInputButtonToolTip")); //$NON-NLS-1$
		addInputAction.setImageDescriptor(ProcessEditorPlugin.getDefault().getImageDescriptor(
				"table_addrow.gif")); //$NON-NLS-1$

		// Document reference Action
		addDocRefInputAction = new Action() {
			/**
			 * Add a document reference input, the new input is of type
			 * document
			 */
			@Override
			public void run() {
				openDocumentBrowser(inputTableViewer, null);
			}
		};
		addDocRefInputAction
				.setToolTipText(Messages
						.getString("InputsOutputsPropertySection.AddDocRefInputButtonToolTip")); //$NON-NLS-1$
		addDocRefInputAction.setImageDescriptor(ProcessEditorPlugin.getDefault().getImageDescriptor(
				"btn_add.gif")); //$NON-NLS-1$

		// Remove Action
		removeInputAction = new Action() {
			/** Removes selected field */
			@Override
			public void run() {
				removeInput();
			}
		};
		removeInputAction.setToolTipText(Messages
				.getString("InputsOutputsPropertySection.RemoveInputButtonToolTip")); //$NON-NLS-1$
		removeInputAction.setImageDescriptor(ProcessEditorPlugin.getDefault().getImageDescriptor(
				"table_deleterow.gif")); //$NON-NLS-1$
	}

	private void makeOutputActions() {
		// Add Action
		addOutputAction = new Action() {
			/** Ads a new field */
			@Override
			public void run() {
				createNewOutputRow();
			}
		};
		addOutputAction
				.setToolTipText(Messages
						.getString("InputsOutputsPropertySection.AddOutputButtonToolTip")); //$NON-NLS-1$
		addOutputAction.setImageDescriptor(ProcessEditorPlugin.getDefault().getImageDescriptor(
				"table_addrow.gif")); //$NON-NLS-1$

		// Document reference Action
		addDocRefOutputAction = new Action() {
			/**
			 * Add a document reference output, the new output is of type
			 * document
			 */
			@Override
			public void run() {
				openDocumentBrowser(outputTableViewer, null);
			}
		};
		addDocRefOutputAction
				.setToolTipText(Messages
						.getString("InputsOutputsPropertySection.AddDocRefOutputButtonToolTip")); //$NON-NLS-1$
		addDocRefOutputAction.setImageDescriptor(ProcessEditorPlugin.getDefault().getImageDescriptor(
				"btn_add.gif")); //$NON-NLS-1$

		// Remove Action
		removeOutputAction = new Action() {
			/** Removes selected field */
			@Override
			public void run() {
				removeOutput();
			}
		};
		removeOutputAction.setToolTipText(Messages
				.getString("InputsOutputsPropertySection.RemoveOutputButtonToolTip")); //$NON-NLS-1$
		removeOutputAction.setImageDescriptor(ProcessEditorPlugin.getDefault().getImageDescriptor(
				"table_deleterow.gif")); //$NON-NLS-1$
	}

	/**
	 * Attach a context menu to the tree/table.
	 * 
	 */
	private void hookContextMenu(Viewer viewer) {
		// The viewerId ("input" or "output") becomes the menu text, which fillContextMenu compares
		// to choose its actions. The id must therefore be set on the viewer before this is called.
		MenuManager menuMgr = new MenuManager(viewer.getData("viewerId")
				.toString());
		// The menu is emptied and refilled by fillContextMenu each time it is shown.
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				fillContextMenu(manager);
			}
		});
		Menu menu = menuMgr.createContextMenu(viewer.getControl());
		viewer.getControl().setMenu(menu);

		// The site id plus the viewerId gives a distinct registration id for each table.
		String menuId = getPart().getSite().getId()
				+ viewer.getData("viewerId");
		// register context menu so it can be used by other plug-ins
		getPart().getSite().registerContextMenu(menuId, menuMgr, viewer);
	}

	/**
	 * Populate the context menu with desired actions
	 * 
	 * @param manager
	 */
	private void fillContextMenu(IMenuManager manager) {
		// two menus are possible
		if (((MenuManager) manager).getMenuText().equals("input")) {
			manager.add(addInputAction);
			manager.add(addDocRefInputAction);
			manager.add(removeInputAction);
		} else if (((MenuManager) manager).getMenuText().equals("output")) {
			manager.add(addOutputAction);
			manager.add(addDocRefOutputAction);
			manager.add(removeOutputAction);
		}

		// The "additions" group is where other plug-ins place contributions to the registered
		// menu.
		manager.add(new Separator("additions")); //$NON-NLS-1$
	}

	/**
	 * Creates the toolbar for the input table
	 * 
	 * @param composite
	 */
	private void inputTableToolbar(Composite composite) {
		makeInputActions();

		ToolBar toolBar = new ToolBar(composite, SWT.FLAT);

		ToolBarManager manager = new ToolBarManager(toolBar);
		manager.add(addInputAction);
		manager.add(addDocRefInputAction);
		manager.add(removeInputAction);

		manager.update(true);
	}

	/**
	 * Creates the toolbar for the output table
	 * 
	 * @param composite
	 */
	private void outputTableToolbar(Composite composite) {
		makeOutputActions();

		ToolBar toolBar = new ToolBar(composite, SWT.FLAT);

		ToolBarManager manager = new ToolBarManager(toolBar);
		manager.add(addOutputAction);
		manager.add(addDocRefOutputAction);
		manager.add(removeOutputAction);

		manager.update(true);
	}

	private ILogicalDataItem createNewDataItem(String displayName, QName type) {
		ILogicalDataItem dataItem = bpd.getBpdFactory().newLogicalDataItem();
		dataItem.setType(type);
		dataItem.setLogicalDataItemName(displayName);
		dataItem.setDisplayName(displayName);
		
		return dataItem;
	}

	/**
	 * Function inherited from AbstractPropertySection.Refresh component
	 */
	@Override
	public void refresh() {
		// The whole UI is rebuilt on every refresh: old groups are disposed and new tables,
		// viewers, actions and listeners are created. State kept in widgets, such as selection or
		// an open cell editor, does not survive a refresh or a layout toggle.
		disposeComposites();
		// The input group must be built before the output group, because formRight and formBottom
		// attach the output group to inputGroup. The getInputFormLayout call also sets columnWidth
		// and tableHeight, which the composite code reads next.
		createInputGroup(getInputFormLayout());

		// Output layouts attach to the inputGroup field, so it must already point at the group
		// just created. Otherwise it would point at a disposed one.
		createOutputGroup(getOutputFormLayout());

		parent.pack();
		parent.layout(true, true);
	}

	/**
	 * Configure the table view with data
	 * 
	 */
	private void configureInputTableViewer() {
		inputTableViewer.setContentProvider(new InputTableContentProvider(bpd));
		inputTableViewer.setLabelProvider(new InputOutputTableLabelProvider());
		inputTableViewer.setColumnProperties(columnHeaders);
		inputTableViewer.setInput(getInputList());
		
		hookContextMenu(inputTableViewer);
	}

	/**
	 * Configure the table view with data
	 * 
	 */
	private void configureOutputTableViewer() {
		outputTableViewer.setContentProvider(new OutputTableContentProvider(
				bpd));
		outputTableViewer
				.setLabelProvider(new InputOutputTableLabelProvider());
		outputTableViewer.setColumnProperties(columnHeaders);
		outputTableViewer.setInput(getOutputList());
		
		hookContextMenu(outputTableViewer);
	}

	/**
	 * Sets the table cell editors and modifiers that allow in-place editting of
	 * the tree.
	 */
	private void setInputTableCellEditors() {
		if (input != null) {
			// Create viewer
			inputTableViewer = new TableViewer(input);
			inputTableViewer.setData("viewerId", "input"); //$NON-NLS-1$
			inputTableViewer.setUseHashlookup(true);
			// Set editors for each cell
			CellEditor[] tableCellEditors = new CellEditor[columnHeaders.length];

			// Text editor for first cell name
			TextCellEditor textCellEditor;
			textCellEditor = new TextCellEditor(input);
			tableCellEditors[0] = textCellEditor;

			// Data type editor
			tableCellEditors[1] = new ComboWithImageCellEditor(input,
					dataTypeStrings, dataTypeImages);
			((ImageCombo) tableCellEditors[1].getControl()).setEditable(false);
			((ImageCombo) tableCellEditors[1].getControl())
					.addSelectionListener(new SelectionListener() {
						public void widgetDefaultSelected(SelectionEvent e) {
						}

						public void widgetSelected(SelectionEvent e) {
							// The combo index maps straight to DataTypeEnum.values(), which holds
							// only because dataTypeStrings was built from values() in the same
							// order in createControls.
							int index = ((ImageCombo) e.getSource())
									.getSelectionIndex();
							QName dataType = DataTypeEnum.values()[index]
									.getQName();
							// The row being edited is taken to be the first selected element. With
							// no selection it is null and dataItem.setType would fail.
							ILogicalDataItem dataItem = (ILogicalDataItem) ((IStructuredSelection) inputTableViewer
									.getSelection()).getFirstElement();
							// process document type differently
							if (WmISTypes
									.isISDocumentType(dataType))
								openDocumentBrowser(inputTableViewer, dataItem);
							else
								dataItem.setType(dataType);

							inputTableViewer.refresh();
						}
					});

			// Checkbox editor for array
			tableCellEditors[2] = new CheckboxCellEditor(input);
			// Description editor
			tableCellEditors[3] = new TextCellEditor(input);

			// Associate the editors with the viewer
			inputTableViewer.setCellEditors(tableCellEditors);

			// Set the cell modifier for in-place editting
			inputTableViewer
					.setCellModifier(new CallActivityInputOutputTableCellModifier(
							inputTableViewer, getColumnNames(), bpd, true));
		}
	}

	/**
	 * Sets the table cell editors and modifiers that allow in-place editting of
	 * the tree.
	 */
	private void setOutputTableCellEditors() {
		if (output != null) {
			outputTableViewer = new TableViewer(output);
			outputTableViewer.setData("viewerId", "output"); //$NON-NLS-1$
			outputTableViewer.setUseHashlookup(true);
			// Set editors for each cell
			CellEditor[] tableCellEditors = new CellEditor[columnHeaders.length];

			// Text editor for first cell name
			tableCellEditors[0] = new TextCellEditor(output);

			// Data type editor
			tableCellEditors[1] = new ComboWithImageCellEditor(output,
					dataTypeStrings, dataTypeImages);
			((ImageCombo) tableCellEditors[1].getControl()).setEditable(false);
			((ImageCombo) tableCellEditors[1].getControl())
					.addSelectionListener(new SelectionListener() {
						public void widgetDefaultSelected(SelectionEvent e) {
						}

						public void widgetSelected(SelectionEvent e) {
							int index = ((ImageCombo) e.getSource())
									.getSelectionIndex();
							// The index maps to DataTypeEnum.values() in the same order as
							// dataTypeStrings, which is built from values() in createControls.
							QName dataType = DataTypeEnum.values()[index]
									.getQName();
							ILogicalDataItem dataItem = (ILogicalDataItem) ((IStructuredSelection) outputTableViewer
									.getSelection()).getFirstElement();
							// process document type differently
							if (WmISTypes
									.isISDocumentType(dataType))
								openDocumentBrowser(outputTableViewer, dataItem);
							else
								dataItem.setType(dataType);

							outputTableViewer.refresh();
						}
					});

			// Checkbox editor for array
			tableCellEditors[2] = new CheckboxCellEditor(output);
			// Description editor
			tableCellEditors[3] = new TextCellEditor(output);

			// Associate the editors with the viewer
			outputTableViewer.setCellEditors(tableCellEditors);

			// Set the cell modifier for in-place editing
			outputTableViewer
					.setCellModifier(new CallActivityInputOutputTableCellModifier(
							outputTableViewer, getColumnNames(), bpd, false));
		}
	}

	/**
	 * Collects all process inputs
	 * 
	 * @return list of input data items that fill the input table
	 */
	private List<ILogicalDataItem> getInputList() {
		return this.bpd.listInputLogicalData();
	}

	/**
	 * Collects all process outputs to populate the output table
	 * 
	 * @return list of output data items that fill the output table
	 */
	private List<ILogicalDataItem> getOutputList() {
		return this.bpd.listOutputLogicalData();
	}

	/**
	 * Configures a mouse listener for the data lists table. Used for creating
	 * new items when the focus is on the table but not on the elements.
	 */
	private void configureInputListener() {
		inputMouseListener = new MouseListener() {
			public void mouseDoubleClick(MouseEvent e) {
				Rectangle clientArea = input.getClientArea();
				Point pt = new Point(e.x, e.y);
				// The loop scans the visible rows. A double-click on any cell returns without
				// adding, and so does reaching the first row that is not visible. A new row is
				// created only when the click falls below the last row.
				int index = input.getTopIndex();
				while (index < input.getItemCount()) {
					boolean visible = false;
					TableItem item = input.getItem(index);
					for (int i = 0; i < columnHeaders.length; i++) {
						Rectangle rect = item.getBounds(i);
						if (rect.contains(pt)) {
							return;
						}
						// A row counts as visible if any of its cells overlaps the client area.
						// The first row with no visible cell ends the search, since rows further
						// down are off-screen too.
						if (!visible && rect.intersects(clientArea)) {
							visible = true;
						}
					}
					if (!visible) {
						return;
					}
					index++;
				}
				createNewInputRow();
			}

			public void mouseDown(MouseEvent e) {
			}

			public void mouseUp(MouseEvent e) {
			}
		};

		if (input != null) {
			input.addMouseListener(inputMouseListener);
		}
	}

	/**
	 * Configures a mouse listener of the mouse for the data lists table.
	 */
	private void configureOutputListener() {
		outputMouseListener = new MouseListener() {
			public void mouseDoubleClick(MouseEvent e) {
				Rectangle clientArea = output.getClientArea();
				Point pt = new Point(e.x, e.y);
				// The same hit test as the input table: only a double-click on empty space below
				// the rows adds an output.
				int index = output.getTopIndex();
				while (index < output.getItemCount()) {
					boolean visible = false;
					TableItem item = output.getItem(index);
					for (int i = 0; i < columnHeaders.length; i++) {
						Rectangle rect = item.getBounds(i);
						if (rect.contains(pt)) {
							return;
						}
						if (!visible && rect.intersects(clientArea)) {
							visible = true;
						}
					}
					if (!visible) {
						return;
					}
					index++;
				}
				createNewOutputRow();
			}

			public void mouseDown(MouseEvent e) {
			}

			public void mouseUp(MouseEvent e) {
			}
		};

		if (output != null)
			output.addMouseListener(outputMouseListener);
	}

	/**
	 * Adds a new data item to the input table
	 */
	private void createNewInputRow() {
		inputTableViewer.refresh();
		// The new item is only added to the viewer, not to bpd; it is expected to be committed by
		// the cell modifier once a name is entered in column 0.
		newDataItem = createNewDataItem("", WmISTypes.STRING);
		// The refresh comes first so any earlier uncommitted placeholder row is dropped before the
		// new one is shown.
		inputTableViewer.add(newDataItem);
		inputTableViewer.editElement(newDataItem, 0);
	}

	/**
	 * Adds a new data item to the output table
	 */
	private void createNewOutputRow() {
		outputTableViewer.refresh();
		newDataItem = createNewDataItem("", WmISTypes.STRING);

		outputTableViewer.add(newDataItem);
		outputTableViewer.editElement(newDataItem, 0);
	}

	private void openDocumentBrowser(TableViewer viewer, ILogicalDataItem dm) {
		final ISAssetBrowserDialog dialog = new ISAssetBrowserDialog(viewer
				.getControl().getShell(), null, ISNamespaceTree.AssetType.DOCUMENT_TYPE);
		dialog.open();

		if (dialog.getReturnCode() == Dialog.OK) {
			String nsName = dialog.getResult();
			// The dialog result is expected to look like "namespace:localName". A result without a
			// colon would make nameParts[1] throw ArrayIndexOutOfBoundsException, and any extra
			// colons are dropped from the name.
			String[] nameParts = nsName.split(":");//$NON-NLS-1$
			// if no data item selected then create a new one
			if (dm == null) {
				dm = createNewDataItem(nameParts[1], new QName(nameParts[0],
						nameParts[1]));
				// The item is registered in the diagram only if no item with the same QName exists
				// yet, which avoids duplicates when the same document type is added twice. It is
				// still added to the input or output list either way.
				if (bpd.getLogicalDataItem(dm.getQName()) == null) {
					bpd.addLogicalDataItem(dm);
				}
				
				// add to the process as input/output
				if (viewer == inputTableViewer) {
					bpd.addInputLogicalData(dm);
				} else {
					bpd.addOutputLogicalData(dm);
				}
			} else {
				// set the type of the data selected
				dm
						.setType(new QName(nameParts[0], nameParts[1]));
			}
			lastExpansionPath = ProcessEditorUtils.formatQNameType(dm
					.getType());
			viewer.refresh();
		}
	}

	private void removeInput() {
		// An open editor is cancelled first so it cannot write back into an item that is about to
		// be removed.
		if (inputTableViewer.isCellEditorActive())
			inputTableViewer.cancelEditing();
		// Removal only happens while the table has focus. A toolbar click that takes focus away
		// therefore does nothing.
		if (input.isFocusControl()) {
			TableItem[] items = input.getSelection();
			int deleteIndex;
			if (items != null) {
				// Default target if the selection is empty: the last row.
				deleteIndex = input.getItemCount() - 1;
				for (int i = 0; i < items.length; i++) {
					ILogicalDataItem dataItem = (ILogicalDataItem) items[i].getData();
					// Each deletion points the next selection at the row just above the removed
					// one. After the loop that is the row above the last selected item, or -1 if
					// it was the top row.
					deleteIndex = input.indexOf(items[i]) - 1;
					bpd.removeInputLogicalData(dataItem);
					inputTableViewer.remove(dataItem);
				}
				// keep the selection inside the table bounds
				if (deleteIndex < 0 || deleteIndex >= input.getItemCount())
					deleteIndex = input.getItemCount() > 0 ? input.getItemCount() - 1
							: 0;

				input.select(deleteIndex);
				inputTableViewer.refresh();
			}
		}
	}

	private void removeOutput() {
		if (outputTableViewer.isCellEditorActive())
			outputTableViewer.cancelEditing();
		if (output.isFocusControl()) {
			TableItem[] items = output.getSelection();
			int deleteIndex;
			if (items != null) {
				deleteIndex = output.getItemCount() - 1;
				for (int i = 0; i < items.length; i++) {
					ILogicalDataItem dataItem = (ILogicalDataItem) items[i].getData();
					// This mirrors removeInput: the selection moves to the row above the last
					// removed item, and is clamped after the loop.
					deleteIndex = output.indexOf(items[i]) - 1;
					bpd.removeOutputLogicalData(dataItem);
					outputTableViewer.remove(dataItem);
				}
				// keep the selection inside the table bounds
				if (deleteIndex < 0 || deleteIndex >= output.getItemCount())
					deleteIndex = output.getItemCount() > 0 ? output.getItemCount() - 1
							: 0;

				output.select(deleteIndex);
				outputTableViewer.refresh();
			}
		}
	}

	public List getColumnNames() {
		return Arrays.asList(columnHeaders);
	}

	@SuppressWarnings("synthetic-access")
	protected void fakeInputTableRowToolTip() {
		// The native table tooltip is cleared so it does not show on top of the custom hover shell
		// built below.
		input.setToolTipText(""); //$NON-NLS-1$
		// listener for the tooltip label
		Listener labelListener = new Listener() {
			public void handleEvent(Event event) {
				Label label = (Label) event.widget;
				Shell shell = label.getShell();
				switch (event.type) {
				case SWT.MouseDown:
					Event e = new Event();
					// The label stores the hovered TableItem under "_TABLEITEM". A click on the
					// tooltip is passed on as a table selection so the row is selected as if
					// clicked directly.
					e.item = (TableItem) label.getData("_TABLEITEM"); //$NON-NLS-1$
					// set the selection as if the mouse down event went
					// through to the table
					input.setSelection(new TableItem[] { (TableItem) e.item });
					input.notifyListeners(SWT.Selection, e);
					// The tooltip shell is disposed before focus returns to the table, so it does
					// not stay over the row.
					shell.dispose();
					input.setFocus();
					break;
				case SWT.MouseExit:
					shell.dispose();
					break;
				}
			}
		};

		// set the event listener and show tooltip if in cell
		Listener tableListener = new Listener() {
			Shell tip = null;

			Label label = null;

			public void handleEvent(Event event) {
				switch (event.type) {
				// Dispose, key press or mouse movement closes any open tooltip. Clearing tip and
				// label lets the next hover start fresh.
				case SWT.Dispose:
				case SWT.KeyDown:
				case SWT.MouseMove: {
					if (tip == null)
						break;
					tip.dispose();
					tip = null;
					label = null;
					break;
				}
				case SWT.MouseHover: {
					TableItem item = input.getItem(new Point(event.x, event.y));
					if (item != null && item.getData() != null
							&& item.getData() instanceof ILogicalDataItem) {
						ILogicalDataItem dataItem = (ILogicalDataItem) item.getData();
						// The tooltip shows the type's local part, or the formatted full QName for
						// document types so the namespace is visible.
						String tooltipText = dataItem.getType().getLocalPart();

						if (WmISTypes
								.isISDocumentType(dataItem.getType()))
							tooltipText = ProcessEditorUtils.formatQNameType(dataItem
									.getType());

						// Only one tooltip shell exists at a time; an older one is disposed before
						// a new one is made.
						if (tip != null && !tip.isDisposed())
							tip.dispose();

						tip = new Shell(input.getShell(), SWT.ON_TOP | SWT.NO_FOCUS
								| SWT.TOOL);

						tip.setBackground(input.getDisplay().getSystemColor(
								SWT.COLOR_INFO_BACKGROUND));
						FillLayout layout = new FillLayout();
						layout.marginWidth = 2;
						tip.setLayout(layout);

						label = new Label(tip, SWT.NONE);
						label.setForeground(input.getDisplay().getSystemColor(
								SWT.COLOR_INFO_FOREGROUND));
						label.setBackground(input.getDisplay().getSystemColor(
								SWT.COLOR_INFO_BACKGROUND));

						label.setData("_TABLEITEM", item); //$NON-NLS-1$
						label.setText(tooltipText);
						label.addListener(SWT.MouseExit, labelListener);
						label.addListener(SWT.MouseDown, labelListener);
						Point size = tip.computeSize(SWT.DEFAULT, SWT.DEFAULT);
						// The tooltip sits 15 pixels right of the pointer, so it is not under the
						// cursor and does not swallow hover and move events.
						Point pt = input.toDisplay(event.x + 15, event.y);
						tip.setBounds(pt.x, pt.y, size.x, size.y);
						tip.setVisible(true);
					}
					break;
				}
				}
			}
		};

		// add listener
		input.addListener(SWT.Dispose, tableListener);
		input.addListener(SWT.KeyDown, tableListener);
		input.addListener(SWT.MouseMove, tableListener);
		input.addListener(SWT.MouseHover, tableListener);

	}

	@SuppressWarnings("synthetic-access")
	protected void fakeOutputTableRowToolTip() {
		output.setToolTipText(""); //$NON-NLS-1$
		// listener for the tooltip label
		Listener labelListener = new Listener() {
			public void handleEvent(Event event) {
				Label label = (Label) event.widget;
				Shell shell = label.getShell();
				switch (event.type) {
				case SWT.MouseDown:
					Event e = new Event();
					e.item = (TableItem) label.getData("_TABLEITEM"); //$NON-NLS-1$
					// set the selection as if the mouse down event went
					// through to the table
					output.setSelection(new TableItem[] { (TableItem) e.item });
					output.notifyListeners(SWT.Selection, e);
					shell.dispose();
					output.setFocus();
					break;
				case SWT.MouseExit:
					shell.dispose();
					break;
				}
			}
		};

		// set the event listener and show tooltip if in cell
		Listener tableListener = new Listener() {
			Shell tip = null;

			Label label = null;

			public void handleEvent(Event event) {
				switch (event.type) {
				case SWT.Dispose:
				case SWT.KeyDown:
				case SWT.MouseMove: {
					if (tip == null)
						break;
					tip.dispose();
					tip = null;
					label = null;
					break;
				}
				case SWT.MouseHover: {
					TableItem item = output.getItem(new Point(event.x, event.y));
					if (item != null && item.getData() != null
							&& item.getData() instanceof ILogicalDataItem) {
						ILogicalDataItem dataItem = (ILogicalDataItem) item.getData();
						String tooltipText = dataItem.getType().getLocalPart();

						if (WmISTypes
								.isISDocumentType(dataItem.getType()))
							tooltipText = ProcessEditorUtils.formatQNameType(dataItem
									.getType());

						if (tip != null && !tip.isDisposed())
							tip.dispose();

						tip = new Shell(output.getShell(), SWT.ON_TOP
								| SWT.NO_FOCUS | SWT.TOOL);

						tip.setBackground(output.getDisplay().getSystemColor(
								SWT.COLOR_INFO_BACKGROUND));
						FillLayout layout = new FillLayout();
						layout.marginWidth = 2;
						tip.setLayout(layout);

						label = new Label(tip, SWT.NONE);
						label.setForeground(output.getDisplay().getSystemColor(
								SWT.COLOR_INFO_FOREGROUND));
						label.setBackground(output.getDisplay().getSystemColor(
								SWT.COLOR_INFO_BACKGROUND));

						label.setData("_TABLEITEM", item); //$NON-NLS-1$
						label.setText(tooltipText);
						label.addListener(SWT.MouseExit, labelListener);
						label.addListener(SWT.MouseDown, labelListener);
						Point size = tip.computeSize(SWT.DEFAULT, SWT.DEFAULT);
						Point pt = output.toDisplay(event.x + 15, event.y);
						tip.setBounds(pt.x, pt.y, size.x, size.y);
						tip.setVisible(true);
					}
					break;
				}
				}
			}
		};

		// add listener
		output.addListener(SWT.Dispose, tableListener);
		output.addListener(SWT.KeyDown, tableListener);
		output.addListener(SWT.MouseMove, tableListener);
		output.addListener(SWT.MouseHover, tableListener);

	}

	/**
	 * set the working selection
	 */
	@Override
	public void setInput(IWorkbenchPart part, ISelection selection) {
		super.setInput(part, selection);
		if (selection instanceof IStructuredSelection) {
			Object inputSelection = ((IStructuredSelection) selection)
					.getFirstElement();

			// The first selected element is cast to ContainerPart and its model to IStep without a
			// check, so this section must only be registered for selections whose first element is
			// a ContainerPart wrapping an IStep; anything else throws a ClassCastException here.
			processEditor = (ContainerPart) inputSelection;

			// bpd is taken from the step's parent pool, so every add and remove in both tables
			// edits that diagram's input and output lists, not data held on the step itself.
			bpd = ((IStep)processEditor.getModel()).getParentPool().getBusinessProcessDiagram();
		}
	}

	@Override
	public void dispose() {
		super.dispose();
		disposeComposites();
		// dispose font holder
		if (boldFontHolder != null)
			boldFontHolder.dispose();
	}

	/**
	 * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		// Any observed property change marks the current process dirty; the event contents are not
		// looked at.
		ProcessEditorUtils.setCurrentProcessDirty();
	}
}
