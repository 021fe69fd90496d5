package com.talrero.process.editor.properties.ui;

import com.talrero.process.connection.is.WmISTypes;
import com.talrero.process.editor.figures.AbstractStepPart;
import com.talrero.process.editor.properties.ui.editors.LoggedFieldsCellModifier;
import com.talrero.process.editor.utils.DataTypeEnum;
import com.talrero.process.editor.utils.IPropertiesConstants;
import com.talrero.process.editor.utils.ProcessEditorUtils;
import com.talrero.process.model.BpdUtil;
import com.talrero.process.model.IBpdFactory;
import com.talrero.process.model.IDataItemWrapper;
import com.talrero.process.model.IDataItemWrapper.Mode;
import com.talrero.process.model.IInputProvider;
import com.talrero.process.model.IInvokeReceiveStep;
import com.talrero.process.model.IInvokeSendStep;
import com.talrero.process.model.ILogicalDataItem;
import com.talrero.process.model.IOutputProvider;
import com.talrero.process.model.IStep;
import com.talrero.process.properties.util.LoggedFieldUtils;
import com.talrero.process.properties.util.LoggedFields;
import com.talrero.process.properties.util.LoggedFieldsRootNode;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import javax.xml.namespace.QName;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeViewerListener;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.TreeExpansionEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.tabbed.AbstractPropertySection;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

/**
 * Logged Fields property section for BP
 */
public class LoggedFieldsPropertySection extends AbstractPropertySection implements IPropertiesConstants, PropertyChangeListener{

	private CheckboxTreeViewer loggedFieldsViewer;
	private Tree loggedFieldsTree;
	private AbstractStepPart step = null; //step editpart
	private IStep stepmodel = null;

	private List<ILogicalDataItem> availableLogicalDataItems; //list of available logical data items for the given step   
	private String[] dataItemStringArray; //list of data item names as strings   
	private Composite parent = null;

	Label lblWarning = null;

	LoggedFieldsRootNode rootNode = null;//tree viewer root node
	Composite tableComposite = null;

	//data types
	private DataTypeEnum dataTypes[];
	private Image dataTypeImages[];
	private Image dataItemImages[];
	private String dataTypeStrings[];

	//logged fields
	private ArrayList<IDataItemWrapper> inputLoggedFields = null;
	private ArrayList<IDataItemWrapper> outputLoggedFields = null;
	private HashMap<String/*key*/, IDataItemWrapper/*value*/> inputLoggedFieldsMap = null;
	private HashMap<String/*key*/, IDataItemWrapper/*value*/> outputLoggedFieldsMap = null;

	private IBpdFactory bpdFactory;

	String[] columnHeaders = {
			Messages.getString(
			"LoggedFields.column.FieldName.label"), //$NON-NLS-1$
			Messages.getString(
			"LoggedFields.column.Alias.label")}; //$NON-NLS-1$


	public LoggedFieldsPropertySection() {
		super();
	}


	@Override
	public void createControls(Composite parent,
			TabbedPropertySheetPage aTabbedPropertySheetPage) {
		super.createControls(parent, aTabbedPropertySheetPage);
		this.parent = parent;
		this.parent.setLayout (new GridLayout());

		// These minimum sizes keep the section at least 300 by 200 pixels when the property page
		// is small.
		GridData data = new GridData(SWT.FILL,SWT.FILL, true, true);
		data.minimumHeight = 200;
		data.minimumWidth = 300;

		parent.setLayoutData(data);
	}


	@Override
	public void refresh() {
		// Each refresh disposes and rebuilds the whole section.
		createLoggedFieldsSection();
		parent.layout();
	}


	/**
	 * Reads the selected step and its logged input and output fields
	 **/
	@Override
	public void setInput(IWorkbenchPart part, ISelection selection) {

		Object selected = null;
		super.setInput(part, selection);

		if(selection instanceof IStructuredSelection){
			selected = ((IStructuredSelection)selection).getFirstElement();

			if (selected == null){
				return;
			} else if (selected instanceof AbstractStepPart){

				step = (AbstractStepPart) selected;
				//step model 
				stepmodel = ((AbstractStepPart) selected).getStepModel();

				// Receive steps never log inputs and send steps never log outputs, even when their
				// models provide them. createTreeViewerInput applies the same rule.
				if (  (stepmodel instanceof IInputProvider) && 
						(!(stepmodel instanceof IInvokeReceiveStep )) 
				){
					inputLoggedFields = (ArrayList<IDataItemWrapper>)((IInputProvider) stepmodel).getInputLoggedFields();
					// The lookup map is rebuilt on every selection, so it always reflects the list
					// of the step that is currently selected.
					inputLoggedFieldsMap = new HashMap<String, IDataItemWrapper>();

					// When the model has no list yet, an empty one is created and set on the
					// model. Later additions then reach the model directly.
					if(inputLoggedFields == null){					

						inputLoggedFields = new ArrayList<IDataItemWrapper>();
						((IInputProvider) stepmodel).setInputLoggedFields(inputLoggedFields);

					} else {
						populateMap(inputLoggedFields, inputLoggedFieldsMap);
					}//end if

				}//end if

				if((stepmodel instanceof IOutputProvider) &&
						(!(stepmodel instanceof IInvokeSendStep ))
				) {

					// The cast assumes the model returns an ArrayList, or null.
					outputLoggedFields = (ArrayList<IDataItemWrapper>)((IOutputProvider) stepmodel).getOutputLoggedFields();
					outputLoggedFieldsMap = new HashMap<String, IDataItemWrapper>();

					if(outputLoggedFields == null) {						
						outputLoggedFields = new ArrayList<IDataItemWrapper>();
						((IOutputProvider) stepmodel).setOutputLoggedFields(outputLoggedFields);
					} else {
						populateMap(outputLoggedFields, outputLoggedFieldsMap);
					}//end if

				}//end if

				//get the BpdFactory
				bpdFactory = stepmodel.getParentContainer().getBpdFactory();

			}//end if

		}//end if

	}//end method


	/**
	 * Marks the document as dirty when a property changes
	 */
	public void propertyChange(PropertyChangeEvent arg0) {
		// Any property change marks the editor dirty.
		LoggedFieldUtils.setDocAsDirty(this.getPart());
	}//end method


	/**
	 * Gets all the logical data items for the step
	 */
	protected String[] getAllLogicalDataItems() {

		// Returns null when no step has been selected.
		if(step == null){
			return null;
		}

		// Upstream inputs and outputs come first, followed by the remaining process data. The name
		// and icon arrays run parallel to this list, and a null entry leaves null in both.
		availableLogicalDataItems = new LinkedList<ILogicalDataItem>();

		//Adding the upstream inputs/outputs and the remaining non-upstream process data to the list 
		availableLogicalDataItems.addAll(BpdUtil.getUpstreamInputsOutputs(stepmodel));
		availableLogicalDataItems.addAll(BpdUtil.getRemainingNonUpstreamProcessData(stepmodel));

		dataItemStringArray = new String[availableLogicalDataItems.size()];
		dataItemImages = new Image[availableLogicalDataItems.size()];

		for (int i=0; i < availableLogicalDataItems.size(); i++){
			if(availableLogicalDataItems.get(i) != null){
				dataItemStringArray[i] = availableLogicalDataItems.get(i).getDisplayName();
				dataItemImages[i] = DataTypeEnum.iconForWmISType(availableLogicalDataItems.get(i).getType());
			}
		}

		return dataItemStringArray;

	}


	/**
	 * Creates the CheckBoxTreeViewer 
	 */
	private void createDataItemTree() {

		loggedFieldsViewer = new CheckboxTreeViewer (this.parent, SWT.FULL_SELECTION | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);

		loggedFieldsViewer.getTree().setLayoutData(gridData);

		Tree tree = loggedFieldsViewer.getTree();
		TreeColumn col1 = new TreeColumn(tree, SWT.LEFT);

		//column - fieldname 
		col1.setWidth(200);
		col1.setResizable(true);
		col1.setText(Messages.getString(
		"LoggedFields.column.FieldName.label")); //$NON-NLS-1$
		col1.setToolTipText(Messages.getString(
		"LoggedFields.column.FieldName.tooltip")); //$NON-NLS-1$

		//column - alias
		TreeColumn col3 = new TreeColumn(tree, SWT.LEFT);
		col3.setWidth(250); 
		col3.setResizable(true);
		col3.setText(Messages.getString(
		"LoggedFields.column.Alias.label")); //$NON-NLS-1$
		col3.setToolTipText(Messages.getString(
		"LoggedFields.column.Alias.tooltip")); //$NON-NLS-1$

		tree.setHeaderVisible(true);
		tree.setLinesVisible(true);

		loggedFieldsViewer.refresh();
		tree.pack();
		tree.layout();

		setCellEditors();

		loggedFieldsViewer.addCheckStateListener(new ICheckStateListener(){

			public void checkStateChanged (CheckStateChangedEvent event) {

				Object element = event.getElement();
				boolean checked = event.getChecked();

				if (element == null) {
					return;
				}

				TreeItem item = null;
				Widget w =  loggedFieldsViewer.testFindItem(element);
				if (w != null) {
					item = (TreeItem) w;
					handleItemCheck(element, item, checked);
				} else {
					return;
				}

			}//end method 

			private void handleItemCheck(Object element, TreeItem item, boolean checked) {

				if (element instanceof IDataItemWrapper) {
					IDataItemWrapper dataItem = (IDataItemWrapper) element;
					checkItem(item, checked);

					handleParent(item, checked);
					if (isRecord(dataItem)) { //Check if the dataItem is a Record
						handleChildren(item, checked, null);
					}

				} else if (element  instanceof LoggedFields) {
					handleChildren(item, checked, null);
				}

			}//end method


			// Items that canLogItem rejects are forced unchecked and the model is left alone.
			// Otherwise the item is added to or removed from the logged lists before its flag and
			// alias are updated.
			private void checkItem(TreeItem item, boolean checked) {
				Object obj = item.getData();

				if (obj instanceof IDataItemWrapper) {
					IDataItemWrapper dataItem = (IDataItemWrapper)obj;
					if(!canLogItem(dataItem)) {
						item.setChecked(false);
						return;
					}

					if (checked) 	{
						addDataItem(dataItem);
					} else {
						removeDataItem(dataItem);
					}

					item.setChecked(checked);
					dataItem.setLogged(checked);
					updateItemAlias(dataItem, item, checked);
				}

			}//end method


			// Applies the check state to every descendant of a record or root node, depth first. A
			// null map starts a fresh recursion guard.
			private void handleChildren(TreeItem item, boolean checked, Map<String, String> doctypes) {

				String fieldName=null;

				Object obj = item.getData();

				//Prevent infinite recursion
				if (obj instanceof IDataItemWrapper) {
					// The doctypes map links a field name to the record reference seen on the
					// current path. If the same field with the same record reference appears again
					// lower down, the walk stops there and leaves that item unchecked. This keeps
					// a self-referencing document type from recursing without end.
					if(doctypes == null)
						doctypes = new HashMap<String, String>();
					IDataItemWrapper dataItem = (IDataItemWrapper) obj;
					String recrefName = dataItem.getRecordRefQualifiedName();
					if(recrefName != null && recrefName.length() > 0) {
						fieldName = dataItem.getFieldName();
						String value = doctypes.get(fieldName);
						if(value != null && recrefName.equals(value)) {
							item.setChecked(false);
							return;
						} else {
							doctypes.put(fieldName, recrefName);
						}//end if
					}//end if
				}//end if

				// Setting the expanded state makes the viewer create the child TreeItems, so
				// getItems() below sees every child. The local holds the expanded state, not the
				// collapsed one, and an item that was collapsed before is collapsed again after
				// the loop.
				boolean iscollapsed = item.getExpanded();
				loggedFieldsViewer.setExpandedState(item.getData(), true);
				for (TreeItem child : item.getItems()) {
					Object childObject = child.getData();
					if (childObject instanceof IDataItemWrapper) {
						IDataItemWrapper dataItem = (IDataItemWrapper) childObject;

						checkItem(child, checked);
						if (isRecord(dataItem)) {
							handleChildren(child, checked, doctypes);
						}

					}

				}//end for
				if(!iscollapsed) {
					loggedFieldsViewer.setExpandedState(item.getData(), iscollapsed);
				}

				//prevent infinite recursion
				if(fieldName != null) {
					// The entry is removed on the way back up, so it only guards the current
					// ancestor chain. Siblings that share the field name and record reference are
					// still walked.
					doctypes.remove(fieldName);
				}

			}


			// Checking a child checks every unchecked ancestor, up to the root. Unchecking clears
			// a parent only when none of its children is still checked, and then carries on
			// upward. The LoggedFields root just mirrors the state without touching the model.
			private void handleParent(TreeItem item, boolean checked){

				TreeItem parent = item.getParentItem();

				if (parent != null) {
					Object data = parent.getData();

					if (data instanceof IDataItemWrapper) {
						boolean parentChecked = parent.getChecked();

						if (checked && !parentChecked) {

							checkItem(parent, checked);
							handleParent(parent, checked);

						} else if (!checked && parentChecked) {
							boolean allUnchecked = true;
							//Check all siblings, if all are unchecked, uncheck the parent
							for (TreeItem sibling : parent.getItems()) {
								if (sibling.getChecked()) {
									allUnchecked = false;
									break;
								}

							}

							if(allUnchecked){
								checkItem(parent, checked);
								handleParent(parent, checked);
							}

						}//end if

					} else if (data instanceof LoggedFields) {
						parent.setChecked(checked);
					}

				}

			}


			// A record gets an alias on the model but no text in the alias column, because that
			// column shows aliases on its children. Unchecking clears only the column text, and
			// the stored alias stays as it is.
			private void updateItemAlias(IDataItemWrapper dataItem, TreeItem item,boolean checked){
				String alias="";
				if (checked) {
					alias = getAlias(dataItem);

					if (alias == null || alias.length()==0) {
						alias = computeAlias(item);
					}

					dataItem.setAlias(alias);
					if(!isRecord(dataItem)) //If the field is a record, don't set column text for it, rather for its children
						item.setText(1, alias);

				} else {
					//remove the alias only from the table and not from the map, remove happens when it is removed from the map.
					if(item != null){
						item.setText(1, "");
					}
				}

			}//end method

			/**
			 * Gets alias of the data item 
			 * @param dataItem - data item whose alias is to get
			 * @return alias - alias for the given data item
			 */
			private String getAlias(IDataItemWrapper dataItem) {
				if (dataItem == null) {
					return "";
				}

				return dataItem.getAlias();
			
			}//end method

		});

	}//end method


	/**
	 * Creates warning label, if there are no logical dataItems for a given step
	 */
	private void createWarningLabel(){

		lblWarning = new Label(parent, 2049);
		lblWarning.setText(Messages.getString(
		"LoggedFields.noinputs.warning")); //$NON-NLS-1$

	}//end method


	/**
	 * Disposes all the UI elements inside the parent
	 */
	private void disposeControls() {

		if (lblWarning != null && !lblWarning.isDisposed()) {
			lblWarning.dispose();
		}

		if(loggedFieldsViewer != null && !loggedFieldsViewer.getControl().isDisposed()){
			loggedFieldsViewer.getControl().dispose();
			loggedFieldsViewer = null;
		}
		

		if(tableComposite != null && !tableComposite.isDisposed()) {
			tableComposite.dispose();
		}

	}//end method


	private void getStepInputs() {

		LoggedFields inputFields = new LoggedFields();
		inputFields.setDataType(LoggedFields.type.INPUT);

		// The input root is attached even when the step has no inputs, so the tree still shows an
		// empty Inputs node.
		rootNode.setInputFields(inputFields);

		List<ILogicalDataItem> inputs = getInputList();

		if(inputs == null || inputs.size() == 0) {
			return; //no inputs defined for this step. no need to add any items to treeviewer
		}

		Iterator<ILogicalDataItem> it = inputs.iterator();
		ArrayList<IDataItemWrapper> inputData = new ArrayList<IDataItemWrapper>();

		while (it.hasNext()) {

			ILogicalDataItem dataItem = it.next();
			IDataItemWrapper dataItemWrapper = bpdFactory.newDataItemWrapper();
			dataItemWrapper.setDataItem(dataItem);
			dataItemWrapper.setParent(step);
			dataItemWrapper.setFieldType(dataItem.getType());
			dataItemWrapper.setFieldDimension(dataItem.getDimension());
			// Each wrapper gets its record reference from the item type, which isRecord later uses
			// to decide whether to descend.
			dataItemWrapper.setRecordRefQualifiedName(ProcessEditorUtils.formatQNameType(dataItem.getType()));
			dataItemWrapper.setMode(Mode.INPUT);
			inputData.add(dataItemWrapper);

		}//end while

		inputFields.setData(inputData);

	}//end method


	private void getStepOutputs() {

		List<ILogicalDataItem> outputs = getOutputList();
		LoggedFields outputFields = new LoggedFields();
		outputFields.setDataType(LoggedFields.type.OUTPUT);

		// The output root is attached before the empty check, so an empty Outputs node still
		// appears.
		rootNode.setOutputFields(outputFields);

		if(outputs == null || outputs.size() == 0) {
			return; //no outputs defined for this step. no need to add any items to treeviewer
		}

		ArrayList<IDataItemWrapper> outputData = new ArrayList<IDataItemWrapper>();
		Iterator<ILogicalDataItem> it = outputs.iterator();
		while (it.hasNext()) {
			ILogicalDataItem dataItem = it.next();
			IDataItemWrapper dataItemWrapper = bpdFactory.newDataItemWrapper();
			dataItemWrapper.setDataItem(dataItem);
			dataItemWrapper.setParent(step);
			dataItemWrapper.setFieldType(dataItem.getType());
			dataItemWrapper.setFieldDimension(dataItem.getDimension());
			dataItemWrapper.setRecordRefQualifiedName(ProcessEditorUtils.formatQNameType(dataItem.getType()));
			dataItemWrapper.setMode(Mode.OUTPUT);
			outputData.add(dataItemWrapper);

		}//end while

		outputFields.setData(outputData);

	}//end method


	/**
	 * Builds the view tree model - data provider for TreeViewer
	 */
	protected LoggedFieldsRootNode createTreeViewerInput() {

		rootNode = new LoggedFieldsRootNode();

		if (stepmodel == null) {
			return rootNode;
		}

		if ( !(stepmodel instanceof IInvokeReceiveStep))
		{
			if(stepmodel instanceof IInputProvider) { //if this step has inputs
				getStepInputs();
			}//end if

		}

		if(!(stepmodel instanceof IInvokeSendStep)) {
			if(stepmodel instanceof IOutputProvider) { //if this step has outputs
				getStepOutputs();
			}//end if
		}

		return rootNode;

	}//end method


	/**
	 * Gets inputs for the given step
	 */
	private List<ILogicalDataItem> getInputList() {

		// Both lists are read through the step's IPropertySource, which is assumed to be present.
		// A missing property value gives null.
		IPropertySource properties = (IPropertySource) step.getAdapter(IPropertySource.class);
		Object value = properties.getPropertyValue("inputDataItems");

		if (value != null) {
			return (List<ILogicalDataItem>)value ;
		} else {
			return null;
		}

	}//end method


	/**
	 * Gets outputs for the given step
	 */
	private List<ILogicalDataItem> getOutputList() {

		IPropertySource properties = (IPropertySource) step.getAdapter(IPropertySource.class);
		Object value = properties.getPropertyValue("outputDataItems");

		if (value != null) {
			return (List<ILogicalDataItem>)value;
		} else {
			return null;
		}

	}//end method


	/**
	 * Initializes the names and icons of all the data types
	 */
	protected void initDataTypes() {
		dataTypes = DataTypeEnum.values();
		dataTypeStrings = new String[dataTypes.length];
		dataTypeImages = new Image[dataTypes.length];

		for(int i=0; i < dataTypes.length; i++) {
			dataTypeStrings[i] = dataTypes[i].toString();
			dataTypeImages[i] = dataTypes[i].getIcon();
		}//end for

	}//end method


	/**
	 * Sets cell editors for the tree columns. 
	 * Sets cell modifier for the tree columns
	 */
	private void setCellEditors() {

		// Slot 0 stays null, so the field name column cannot be edited and only the alias column
		// can.
		CellEditor[] tableCellEditors = new CellEditor[2]; //There are two editors to edit the two columns of treeviewer

		TextCellEditor textCellEditor;

		//cell editor 2 - alias
		textCellEditor = new TextCellEditor(loggedFieldsViewer.getTree()); 
		tableCellEditors[1] = textCellEditor;

		loggedFieldsViewer.setCellModifier(new LoggedFieldsCellModifier(getColumnNames(), loggedFieldsViewer, this.getPart(), this));

		// The column properties and the names given to the cell modifier both come from
		// columnHeaders, so the modifier can match on them.
		loggedFieldsViewer.setColumnProperties(columnHeaders);
		loggedFieldsViewer.setCellEditors(tableCellEditors);

	}//end method


	private List getColumnNames() {
		return Arrays.asList(this.columnHeaders);
	}


	/**
	 * Updates the checked state of logged data items
	 * 
	 * @param element - the data item for which treeviewer the checked state is appropriately updated
	 */
	protected void updateCheckedState(Object element) {

		Widget w =  loggedFieldsViewer.testFindItem(element);
		if (w != null) {
			updateCheckedState((TreeItem)w);
		}

	}//end method


	protected void updateCheckedState(TreeItem item) {

		TreeItem[] items = item.getItems();
		// Returns when there are no children. Items whose data item is null are skipped.
		if (item == null || items.length == 0) {
			return;
		}

		for (TreeItem childItem : items) {

			Object obj = childItem.getData();

			if(obj != null && obj instanceof IDataItemWrapper) {

				IDataItemWrapper dataItemWrapper = (IDataItemWrapper) obj;
				ILogicalDataItem dataItem = dataItemWrapper.getDataItem();

				if (dataItem != null) {

					// Unloggable items are shown grayed and unchecked. Logged ones get their
					// stored alias, with null treated as "". Items that are not logged are left
					// unchanged.
					if(!canLogItem(dataItemWrapper)) {
						childItem.setGrayed(true);
						childItem.setChecked(false);
					} else {
						IDataItemWrapper loggedDataItem = getLoggedDataItem(dataItemWrapper);
						if (loggedDataItem != null) {
							String alias = (loggedDataItem.getAlias() == null) ? "" : loggedDataItem.getAlias();
							dataItemWrapper.setAlias(alias);
							childItem.setChecked(true);
							if(!isRecord(dataItemWrapper)) {
								childItem.setText(1, alias);
							}
						}
					}//end if

				}

			}//end if

		}//end for

	}//end method

	/**
	 * A two-dimensional string field is never loggable. Every other type and dimension is.
	 */
	private boolean canLogItem(IDataItemWrapper dataItem) {
		boolean canLog = true;
		if((dataItem.getFieldDimension() == 2) && 
				(dataItem.getQName().equals(WmISTypes.STRING))) {
			canLog = false;
		}
		return canLog;
	}
	
	/**
	 * Find and returns the alias of the given Data item
	 */
	protected String computeAlias(TreeItem theItem) {
		// Walks up from the item, pushing each ancestor until the next step up would reach a
		// LoggedFields root or run out of parents. Popping then yields the path from the top down.
		// For fields a > b > c under the Inputs root, the result is "a/b/c".
		TreeItem item = theItem;

		Stack<TreeItem> stack = new Stack<TreeItem>();
		stack.push(item);

		boolean done = false;
		while(!done) {

			TreeItem parentItem = item.getParentItem();
			Object parentData = null;
			if(parentItem == null) {
				break;
			} else {
				parentData = parentItem.getData();
				TreeItem grandParentItem = parentItem.getParentItem();

				if(grandParentItem != null) {
					parentData = grandParentItem.getData();
				}

				if(parentData != null && !(parentData instanceof LoggedFields)) {
					stack.push(parentItem);
					item = parentItem;
				}else {
					done = true;
					break;
				}

			}//end if

		}//end while

		done = false;
		StringBuffer aliasBuff = new StringBuffer();
		int count=0;
		String fieldSeperator = "/";
		while(!done && !stack.isEmpty()) {
			TreeItem t = stack.pop();
			if(t == null) {
				done = true;
				break;
			} else {
				if(count > 0) {
					aliasBuff.append(fieldSeperator);
				}//end if

				if ((t.getData() instanceof IDataItemWrapper)) {
					IDataItemWrapper w = ((IDataItemWrapper)t.getData());
					// A segment is the wrapper's field name, or "" when the data item has no
					// alias. The separator is still written in that case.
					String alias = (w.getDataItem().getAlias() == null) ? "" : w.getFieldName();
					aliasBuff.append(alias);
				}//end if
			}//

			count++;
		}//end while

		return aliasBuff.toString();

	}//end method


	/**
	 * Populates the inputs or outputs in a hash map
	 * 
	 * @param list
	 * @param map
	 */
	private void populateMap(ArrayList<IDataItemWrapper> list, HashMap<String, IDataItemWrapper> map) {

		// Null entries are skipped. When two wrappers share a key, the later one replaces the
		// earlier one in the map.
		if( list == null || list.size() == 0) {
			//nothing to do return
			return;
		}//end if

		Iterator<IDataItemWrapper> it = list.iterator();
		while(it.hasNext()) {
			IDataItemWrapper dataItemWrapper = it.next();
			if(dataItemWrapper == null) {
				continue;
			}

			String key = getKey(dataItemWrapper);
			map.put(key, dataItemWrapper);

		}//end while

	}//end method


	/**
	 * Gets a unique key for composing a list of IDataItemWrapper object.
	 *  
	 *  @param dataItemWrapper the IDataItemWrapper object to compose a key for.
	 *  @return key as a String
	 */
	private String getKey(IDataItemWrapper dataItemWrapper) {

		// The key is the data item's QName string, then the field path, then the mode, with a null
		// QName or path taken as "". For example, QName "{ns}Order", path "/a/b" and mode INPUT
		// give "{ns}Order/a/bINPUT". Because the mode is part of the key, the same field as input
		// and as output gets two separate entries. The null test is always true, so the key is
		// always built.
		String key = null;

		//get the field path
		if(key == null || key.trim().length() == 0) {
			String fieldPath = dataItemWrapper.getFieldPath();
			fieldPath = (fieldPath == null) ? "" : fieldPath;

			ILogicalDataItem logicalDataItem  = dataItemWrapper.getDataItem();
			String logicalDataItemQName = "" ;
			if(logicalDataItem != null) {
				QName qName = logicalDataItem.getQName();
				logicalDataItemQName = (qName == null) ? "" : qName.toString();
			}
			String mode = dataItemWrapper.getMode().toString();
			key = (logicalDataItemQName + fieldPath + mode);
		}
		return key;
	}


	/**
	 * Retrieves which (if any) IDataItemWrapper object represents the given IDataItemWrapper dataItemWrapper, as a logged field.
	 * 
	 * @param dataItemWrapper the IDataItemWrapper to compare against the ones in the list.
	 * @return IDataItemWrapper object already logged if one match found, otherwise returns null.
	 */
	public IDataItemWrapper getLoggedDataItem(IDataItemWrapper dataItemWrapper) {

		// The map is picked by mode: INPUT uses the input map and every other mode uses the output
		// map. That map must already exist, which means setInput has run for a step with that kind
		// of field.
		IDataItemWrapper existingDataItemWrapper = null;
		Mode mode = dataItemWrapper.getMode();
		String key = getKey(dataItemWrapper); 
		HashMap<String/*key*/, IDataItemWrapper/*value*/> map = (mode == Mode.INPUT) ? inputLoggedFieldsMap : outputLoggedFieldsMap;

		Object obj = map.get(key);
		if(obj != null && obj instanceof IDataItemWrapper) {
			existingDataItemWrapper = (IDataItemWrapper) obj;
		}
		return existingDataItemWrapper;

	}//end method


	/**
	 * Adds the given IDataItemWrapper to the model. 
	 * The given IDataItemWrapper is logged. 
	 * The given IDataItemWrapper may be an input or an output
	 * 
	 * @param dataItemWrapper {@link IDataItemWrapper} object to add to the model.
	 */
	private void addDataItem(IDataItemWrapper dataItemWrapper) {

		// Adding an item that is already logged does nothing. Otherwise the map and the model's
		// list both receive the item, and the two stay in step.
		IDataItemWrapper loggedDataItem = getLoggedDataItem(dataItemWrapper);

		if(loggedDataItem == null) {

			String key = getKey(dataItemWrapper);

			if(dataItemWrapper.getMode() == Mode.INPUT) {				
				inputLoggedFieldsMap.put(key, dataItemWrapper);
				inputLoggedFields.add(dataItemWrapper);

			} else {
				outputLoggedFieldsMap.put(key, dataItemWrapper);
				outputLoggedFields.add(dataItemWrapper);
			}//end if			

			//mark document as dirty
			LoggedFieldUtils.setDocAsDirty(this.getPart());

		}//end if

	}//end method


	/**
	 * Removes the given IDataItemWrapper from the model. 
	 * The given IDataItemWrapper may be an input or an output
	 * 
	 * @param dataItemWrapper The dataItemWrapper of which its related data item 
	 * will get removed from the list. {@link IDataItemWrapper} The IDataItemWrapper to be removed from the model.
	 */
	private void removeDataItem(IDataItemWrapper dataItemWrapper) {

		IDataItemWrapper loggedDataItem = getLoggedDataItem(dataItemWrapper);

		if(loggedDataItem != null) {

			// The map key comes from the stored wrapper. The list entry is found by key match on
			// the given wrapper, so the two only have to share a key, not be the same object.
			String key = getKey(loggedDataItem);

			if(loggedDataItem.getMode() == Mode.INPUT) {
				inputLoggedFieldsMap.remove(key);
				removeDataItemFromList(inputLoggedFields, dataItemWrapper);
			} else {
				outputLoggedFieldsMap.remove(key);
				removeDataItemFromList(outputLoggedFields, dataItemWrapper);
			}//end if

			//mark document as dirty
			LoggedFieldUtils.setDocAsDirty(this.getPart());

		}//end if

	}//end method


	/**
	 * Creates Logged Fields Property Section for the given step
	 */
	protected void createLoggedFieldsSection() {

		//Disposing any logged fields UI components created (when changing the selection from one step to another step)
		disposeControls();

		// Called only to fill availableLogicalDataItems. Whether that list is empty decides
		// between the warning label and the tree.
		getAllLogicalDataItems();

		if (availableLogicalDataItems == null || availableLogicalDataItems.size() == 0) {
			//No inputs or outputs for this step
			createWarningLabel();
			return;

		} else {

			createDataItemTree();

			loggedFieldsViewer.setContentProvider(new LoggedFieldsContentProvider(stepmodel));
			loggedFieldsViewer.setLabelProvider(new LoggedFieldsLabelProvider());

			LoggedFieldsRootNode rootNode = createTreeViewerInput();
			loggedFieldsViewer.setInput(rootNode);

			loggedFieldsTree = loggedFieldsViewer.getTree();

			//checking the input and output root nodes that have logged fields
			for (TreeItem root : loggedFieldsTree.getItems()) {

				Object obj = root.getData();

				if (obj instanceof LoggedFields) {
					boolean childLogged = false;
					List<IDataItemWrapper> dataItems = ((LoggedFields) obj).getData();
					if (dataItems != null) {
						Iterator<IDataItemWrapper> iter = dataItems.iterator();

						while (iter.hasNext()) {
							IDataItemWrapper item = iter.next();
							IDataItemWrapper loggedItem = getLoggedDataItem(item);

							if (loggedItem != null) {
								childLogged = true;
								break;
							}
						}

						if (childLogged) {
							root.setChecked(true);
						} else {
							root.setChecked(false);
						}
					}
				}
			}

			loggedFieldsViewer.addTreeListener(new ITreeViewerListener(){

				public void treeCollapsed(TreeExpansionEvent event) {}


				// Child items are created only when a node expands, so their check state, grayed
				// state and alias text are applied then.
				public void treeExpanded(TreeExpansionEvent arg0) {
					updateCheckedState(arg0.getElement());
				}
			});
			

		}
	}


	/**
	 * Removes the given IDataItemWrapper object in a list.
	 * 
	 * @param list The list to remove IDataItemWrapper object from.
	 * @param dataItemWrapper IDataItemWrapper object to be removed from the list.
	 */
	private void removeDataItemFromList(ArrayList<IDataItemWrapper> list, 
			IDataItemWrapper dataItemWrapper) {

		if(list == null || list.size() == 0 || dataItemWrapper == null) {
			return; //Nothing to do
		}

		String key1 = getKey(dataItemWrapper);

		// Only the first entry with a matching key is removed, because entries with equal keys are
		// treated as one logged field.
		for(int i=0; i < list.size(); i++) {
			IDataItemWrapper dItemWrapper = list.get(i);
			String key2 = getKey(dItemWrapper);
			if(key1.equals(key2)) {
				list.remove(i);
				break;
			}
		}//end for

	}//end method


	/**
	 * Check if the given data item is a record
	 * 
	 * @param dataItem the data item to test if it is a record.
	 * @return boolean - <code>true</code> if dataItem is a record, otherwise <code>false</code> 
	 */
	private boolean isRecord(IDataItemWrapper dataItem) {
		// Anything typed as RECORD, or carrying a non-empty record reference, counts as a record
		// and has its children walked when checked.
		if(WmISTypes.RECORD.equals(dataItem.getFieldType()) ||
				(dataItem.getRecordRefQualifiedName() != null  
						&& dataItem.getRecordRefQualifiedName().length() > 0))
			return true;
		else 
			return false;
	}


}//end class
