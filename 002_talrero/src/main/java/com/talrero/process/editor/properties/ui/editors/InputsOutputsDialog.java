/*
 * Presents a JFace dialog in which a user picks logical data items for a process step and assigns
 * them as the step's inputs, outputs or both. The constructors read the step from the edit part's
 * model. createDialogArea builds a left list of available items, loaded lazily into listContent,
 * and, outside master-list mode, a right sash with input and output lists backed by assignedInputs
 * and assignedOutputs. The Add, Remove, New and Delete buttons change only these in-memory lists
 * and refresh their widgets. okPressed writes the lists back to the step and replaces the
 * diagram's logical data items; in master-list mode only the source list is shown, and OK adds the
 * selection to inputs or outputs according to viewerId.
 */
package com.talrero.process.editor.properties.ui.editors;

import com.talrero.process.connection.is.WmISTypes;
import com.talrero.process.editor.figures.AbstractStepPart;
import com.talrero.process.model.IBpdFactory;
import com.talrero.process.model.IInputProvider;
import com.talrero.process.model.ILogicalDataItem;
import com.talrero.process.model.IOutputProvider;
import com.talrero.process.model.IPool;
import com.talrero.process.model.IStep;
import com.talrero.widgets.DialogFactory;
import com.talrero.widgets.ListWidget;
import com.talrero.widgets.WidgetFactory;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.xml.namespace.QName;

import org.eclipse.gef.EditPart;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;

public class InputsOutputsDialog extends Dialog {

	/**
	 * Built by the constructors from the step's provider types and name, and applied to the shell
	 * in configureShell.
	 */
	private String title = null;
	private ListWidget sourceList = null;
	/**
	 * Backing list of sourceList; null until getAvailableLogicalDataList first runs, after which
	 * New and Delete edit it and then refresh sourceList to show the change.
	 */
	private List<ILogicalDataItem> listContent;
	private ListWidget selectedInputList = null;
	/**
	 * Working list of the step's inputs, filled lazily by loadInputs; the step itself receives it
	 * only in updateStepInputsOutputs.
	 */
	private List<ILogicalDataItem> assignedInputs;
	private ListWidget selectedOutputList = null;
	/**
	 * Working list of the step's outputs, filled lazily by loadOutputs and written to the step
	 * only on OK.
	 */
	private List<ILogicalDataItem> assignedOutputs;
	private Group groupLeft;
	private Group outputsGroup;
	private Group inputsGroup;

	private Button addInputButton = null;
	private Button removeInputButton = null;

	private Button addOutputButton = null;
	private Button removeOutputButton = null;

	// Data members
	private IStep theStep;
	private IPool pool;
	/**
	 * Held as Object; it is used only when it is an AbstractStepPart, to collect upstream process
	 * data.
	 */
	private Object editPart;
	/**
	 * Set only by the second constructor; it hides the input and output panels and makes OK assign
	 * the current source selection.
	 */
	private boolean showMasterListOnly = false;
	/**
	 * Compared with "input" and "output" in createButtonsForButtonBar and okPressed, so it must be
	 * non-null whenever showMasterListOnly is true.
	 */
	private String viewerId;
	/**
	 * Kept so the source-list selection listener can relabel it.
	 */
	private Button okButton;
	private String okLabel;

	private IBpdFactory bpdFactory;

	/**
	 * The part's model must be an IStep whose container reaches a parent pool. For a step named
	 * "Review" that provides only inputs, the title becomes "Assign Inputs for Review Step"; a
	 * step that provides both gets "Assign Inputs Outputs for Review Step".
	 */
	public InputsOutputsDialog(Shell shell, EditPart part,
			IBpdFactory theFactory) {

		super(shell);

		this.editPart = part;
		this.theStep = (IStep) part.getModel();
		this.pool = theStep.getParentContainer().getParentPool();
		this.bpdFactory = theFactory;
		// Adds resize and maximize to the default style so the sash panels can be enlarged.
		setShellStyle(this.getShellStyle() | SWT.RESIZE | SWT.MAX);

		title = "Assign";
		if (theStep instanceof IInputProvider)
			title = title + " Inputs";
		if (theStep instanceof IOutputProvider)
			title = title + " Outputs";
		if (theStep.getName() != null && !theStep.getName().equals(""))
			title = title + " for " + theStep.getName() + " Step";

	}

	/**
	 * Same setup as the first constructor, but can switch on master-list mode, in which the title
	 * is fixed and the button label depends on viewerId.
	 */
	public InputsOutputsDialog(Shell shell, EditPart part,
			IBpdFactory theFactory, boolean showMasterListOnly, String viewerId) {

		super(shell);
		this.showMasterListOnly = showMasterListOnly;
		this.viewerId = viewerId;
		this.editPart = part;
		this.theStep = (IStep) part.getModel();
		this.pool = theStep.getParentContainer().getParentPool();
		this.bpdFactory = theFactory;
		setShellStyle(this.getShellStyle() | SWT.RESIZE | SWT.MAX);

		if (showMasterListOnly) {
			title = "Select Process Data";
		} else {
			title = "Assign";
			if (theStep instanceof IInputProvider)
				title = title + " Inputs";
			if (theStep instanceof IOutputProvider)
				title = title + " Outputs";
			if (theStep.getName() != null && !theStep.getName().equals(""))
				title = title + " for " + theStep.getName() + " Step";

		}

	}

	/**
	 * Configures the dialog to provide a title
	 */
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(title);
	}

	/**
	 * The minimum width is halved in master-list mode because only the left panel is built. The
	 * method returns parent itself, so the sash form sits directly in the area JFace passed in.
	 */
	@Override
	public Control createDialogArea(Composite parent) {

		if (showMasterListOnly)
			parent.getShell().setMinimumSize(250, 400);
		else
			parent.getShell().setMinimumSize(500, 400);
		/*
		 * Create main sash form that will have two children - One for the
		 * available logical data and one for the step inputs and outputs
		 */
		SashForm mainPanel = new SashForm(parent, SWT.NONE);
		mainPanel.setOrientation(SWT.HORIZONTAL);
		mainPanel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		// Start off with the left panel - the available logical data
		createLogicalDataSourceList(mainPanel);

		// With no assigned-list widgets, the step's current bindings are still loaded, so that
		// okPressed appends the selection to them.
		if (showMasterListOnly) {
			// obtain existing bindings
			if (theStep instanceof IInputProvider) {
				getAssignedInputs();
			}
			if (theStep instanceof IOutputProvider) {
				getAssignedOutputs();
			}

		} else {

			// Add a second sash on the right with the inputs and outputs inside

			SashForm rightPanel = new SashForm(mainPanel, SWT.NONE);
			rightPanel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
					true));
			// Vertical orientation stacks the inputs group above the outputs group.
			rightPanel.setOrientation(SWT.VERTICAL);

			// Each group is created only for the matching provider type, so the list widget of the
			// other type stays null.
			if (theStep instanceof IInputProvider) {
				createInputComposite(rightPanel);
			}
			if (theStep instanceof IOutputProvider) {
				createOutputComposite(rightPanel);
			}

		}
		return parent;
	}

	/**
	 * Create buttons for the buttonbar.
	 * 
	 */
	protected void createButtonsForButtonBar(Composite parent) {

		// In master-list mode the label becomes "Assign Input" for viewerId "input" and "Assign
		// Output" for "output"; any other viewerId leaves "Assign ".
		okLabel = IDialogConstants.OK_LABEL;
		/* figure out the right ok label */
		if (showMasterListOnly) {
			okLabel = "Assign ";
			if (viewerId.equals("input"))
				okLabel += "Input";
			else if (viewerId.equals("output"))
				okLabel += "Output";
		}

		// The button is created with the standard OK label; the source-list listener switches it
		// to okLabel while something is selected.
		okButton =

		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL,
				true);
		createButton(parent, IDialogConstants.CANCEL_ID,
				IDialogConstants.CANCEL_LABEL, false);
	}

	/*
	 * Private method to create the list of available logical data for the left
	 * hand side sash form
	 */
	private void createLogicalDataSourceList(Composite parent) {

		// A single-column grid, so the New/Delete button row is placed above the list.
		groupLeft = new Group(parent, SWT.NONE);
		groupLeft.setText("Available Logical Data");
		GridLayout gridLayout = new GridLayout();
		groupLeft.setLayout(gridLayout);
		groupLeft.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, true));

		// new and delete buttons
		createNewDeleteLogicalDataButtons(groupLeft);

		/* Create the list where the data can be selected from */
		sourceList = WidgetFactory.createList(groupLeft,
		 		getAvailableLogicalDataList());
		// Acts only in master-list mode, showing okLabel while the selection is non-empty and the
		// plain OK label when it becomes empty.
		sourceList.addSelectionChangedListener(new ISelectionChangedListener() {

			public void selectionChanged(SelectionChangedEvent event) {
				if (showMasterListOnly) {
					if (event.getSelection().isEmpty())
						okButton.setText(IDialogConstants.OK_LABEL);
					else
						okButton.setText(okLabel);
				}
			}

		});
		sourceList.setLayoutData(new GridData(GridData.FILL, GridData.FILL,
				true, true));

	}

	/*
	 * Private method to create the group holding the step inputs
	 */
	private void createInputComposite(Composite parent) {

		inputsGroup = new Group(parent, SWT.NONE);
		inputsGroup.setText("Inputs");
		// Two columns: the Add/Remove button column on the left and the assigned list on the
		// right, spanning two rows.
		GridLayout gridLayout = new GridLayout(2, false);
		inputsGroup.setLayout(gridLayout);
		inputsGroup.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));

		// add and remove buttons
		createInputAddRemoveButtons(inputsGroup);

		selectedInputList = WidgetFactory.createList(inputsGroup,
				getAssignedInputs());
		selectedInputList.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true, 1, 2));
	}

	/*
	 * Private method to create the group holding the step outputs
	 */
	private void createOutputComposite(Composite parent) {

		outputsGroup = new Group(parent, SWT.NONE);
		outputsGroup.setText("Outputs");
		GridLayout gridLayout = new GridLayout(2, false);
		outputsGroup.setLayout(gridLayout);
		outputsGroup.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));

		// add and remove buttons
		createOutputAddRemoveButtons(outputsGroup);

		selectedOutputList = WidgetFactory.createList(outputsGroup,
				getAssignedOutputs());

		selectedOutputList.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true, 1, 2));
	}

	/*
	 * Private method to create the add and remove buttons for the step inputs
	 */
	private void createInputAddRemoveButtons(Composite parent) {
		Composite buttonRowLayout = new Composite(parent, SWT.NONE);
		// A vertical row layout with fill set gives both buttons the width of the wider one.
		RowLayout rowLayout = new RowLayout(SWT.VERTICAL);
		rowLayout.fill = true;
		buttonRowLayout.setLayout(rowLayout);
		buttonRowLayout.setLayoutData(new GridData(GridData.FILL,
				GridData.CENTER, false, true));
		addInputButton = new Button(buttonRowLayout, SWT.PUSH);
		addInputButton
				.setToolTipText("Select available logical to add to step input");
		addInputButton.setText("Add >>");
		// Copies the source-list selection into assignedInputs and then redraws the input list.
		addInputButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				addInput();
				selectedInputList.refresh();
			}
		});

		removeInputButton = new Button(buttonRowLayout, SWT.PUSH);
		removeInputButton.setToolTipText("Remove logical data from step input");
		removeInputButton.setText("Remove <<");
		removeInputButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {

				// Removes each selected item from assignedInputs only; the item stays in the
				// available list and in the outputs.
				StructuredSelection selection = (StructuredSelection) selectedInputList
						.getSelection();
				if (!selection.isEmpty()) {
					Iterator iter = selection.iterator();
					while (iter.hasNext()) {
						ILogicalDataItem dataItem = (ILogicalDataItem) iter
								.next();
						assignedInputs.remove(dataItem);
					}
					selectedInputList.refresh();
				}

			}
		});

	}

	/*
	 * Private method to create the add and remove buttons for the step outputs
	 */
	private void createOutputAddRemoveButtons(Composite parent) {
		Composite buttonRowLayout = new Composite(parent, SWT.NONE);
		buttonRowLayout.setLayoutData(new GridData(GridData.FILL,
				GridData.CENTER, false, true));
		// Same button column as for inputs, acting on assignedOutputs and the output list.
		RowLayout rowLayout = new RowLayout(SWT.VERTICAL);
		rowLayout.fill = true;
		buttonRowLayout.setLayout(rowLayout);

		addOutputButton = new Button(buttonRowLayout, SWT.PUSH);
		addOutputButton
				.setToolTipText("Select available logical data to add to step output");
		addOutputButton.setText("Add >>");
		addOutputButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {

				addOutput();
				selectedOutputList.refresh();
			}
		});

		removeOutputButton = new Button(buttonRowLayout, SWT.PUSH);
		removeOutputButton
				.setToolTipText("Remove logical data from step output");
		removeOutputButton.setText("Remove <<");
		// Removes the selected items from assignedOutputs only; refresh runs only when something
		// was selected.
		removeOutputButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {

				StructuredSelection selection = (StructuredSelection) selectedOutputList
						.getSelection();
				if (!selection.isEmpty()) {
					Iterator iter = selection.iterator();
					while (iter.hasNext()) {
						ILogicalDataItem dataItem = (ILogicalDataItem) iter
								.next();
						assignedOutputs.remove(dataItem);
					}
					selectedOutputList.refresh();
				}

			}
		});

	}

	/*
	 * Private method to create the new and delete buttons for the available
	 * logical data
	 */
	private void createNewDeleteLogicalDataButtons(Composite parent) {

		Composite buttonRowLayout = new Composite(parent, SWT.NONE);
		// Horizontal row, so New and Delete sit side by side above the source list.
		RowLayout rowLayout = new RowLayout(SWT.HORIZONTAL);
		rowLayout.fill = true;
		buttonRowLayout.setLayout(rowLayout);
		Button newButton = new Button(buttonRowLayout, SWT.PUSH);
		newButton.setToolTipText("Create new logical data");
		newButton.setText("New...");
		// A cancelled name dialog returns null, which createNewLogicalData ignores.
		newButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// ask for the name of the logical data, then create the item
				createNewLogicalData(showLogicalDataCreateDialog());
			}
		});

		Button deleteButton = new Button(buttonRowLayout, SWT.PUSH);
		deleteButton
				.setToolTipText("Delete logical data from process model");
		deleteButton.setText("Delete");
		// Removes the selected items from the dialog's lists; the diagram changes only when OK is
		// pressed.
		deleteButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {

				StructuredSelection selection = (StructuredSelection) sourceList
						.getSelection();
				deleteDataItemsFromSourceList(selection);
			}
		});

	}

	/**
	 * Blocks until the name dialog closes. JFace InputDialog returns null from getValue when
	 * cancelled, and otherwise the entered text, prefilled with a sample name; no validator is
	 * passed.
	 */
	private String showLogicalDataCreateDialog() {
		// shows a dialog asking for the name of the logical data item to
		// create
		InputDialog dialog = new InputDialog(getShell(),
				"Create New Logical Data", "Logical Data Name",
				"Sample_Logical_Data", null);
		dialog.open();

		return dialog.getValue();
	}

	private void createNewLogicalData(String displayName) {
		// the dialog was cancelled
		if (displayName == null)
			return;

		// New items created from this dialog are always typed as a string.
		ILogicalDataItem dataItem = createNewDataItem(displayName,
				WmISTypes.STRING);
		addDataItemToSourceList(dataItem);
	}

	/**
	 * The given text becomes both the display name and the logical data item name.
	 */
	private ILogicalDataItem createNewDataItem(String displayName, QName type) {
		ILogicalDataItem dataItem = bpdFactory.newLogicalDataItem();

		String dataItemDisplayName = displayName;

		dataItem.setType(type);
		dataItem.setDisplayName(dataItemDisplayName);
		dataItem.setLogicalDataItemName(displayName);

		return dataItem;
	}

	/**
	 * Each selected item is matched by display name, not by identity. The match is removed from
	 * listContent and from both assigned lists, and the result is true if at least one was
	 * removed; for example, selecting "A" and "B" when only "A" matches removes "A" and returns
	 * true.
	 */
	private boolean deleteDataItemsFromSourceList(StructuredSelection selection) {

		boolean deleted = false;
		// verify if any selections made - if not allowed, a button
		// should've been disabled
		if (listContent != null && !selection.isEmpty()) {
			Iterator iter = selection.iterator();

			while (iter.hasNext()) {
				ILogicalDataItem selectedDataItem = (ILogicalDataItem) iter
						.next();
				ILogicalDataItem dm = getDataItemByDisplayName(selectedDataItem
						.getDisplayName());
				if (dm != null) {
					listContent.remove(dm);
					// delete from both list widgets if exists
					getAssignedInputs().remove(dm);
					getAssignedOutputs().remove(dm);
					deleted = true;
				}
			}

			// do any refresh
			if (deleted) {
				// Widgets are refreshed only when something was actually removed.
				sourceList.refresh();
				// The assigned list widgets exist only outside master-list mode. A step that is
				// not both an input and an output provider leaves one of them null, and that one
				// is skipped.
				if (!showMasterListOnly) {
					if (selectedInputList != null)
						selectedInputList.refresh();
					if (selectedOutputList != null)
						selectedOutputList.refresh();
				}
			}

		}
		return deleted;
	}

	/**
	 * Linear scan that returns the first item with an equal display name, skipping null entries,
	 * or null when none matches.
	 */
	private ILogicalDataItem getDataItemByDisplayName(String dataItemName) {
		// return a logical data item which matches the given name

		for (int i = 0; i < listContent.size(); i++) {
			ILogicalDataItem dm = listContent.get(i);
			if (dm != null && dm.getDisplayName().equals(dataItemName))
				return dm;
		}
		return null;
	}

	/**
	 * Names must be unique by display name: a clash shows a warning and drops the new item without
	 * changing the list.
	 */
	private void addDataItemToSourceList(ILogicalDataItem dataItem) {

		ILogicalDataItem duplicateDataItem = getDataItemByDisplayName(dataItem
				.getDisplayName());
		if (duplicateDataItem != null) {
			DialogFactory
					.showWarning("Logical data with the same name already exists.");
			return;
		}
		listContent.add(dataItem);

		sourceList.refresh();

	}

	/**
	 * Built once, with upstream items first and then the diagram's remaining items; later calls
	 * return the same list, including any New/Delete edits.
	 */
	public List<ILogicalDataItem> getAvailableLogicalDataList() {

		if (listContent == null) {
			listContent = new LinkedList<>();
			// add all from business process + pool resources
			listContent.addAll(getUpstreamDataItemList());
			listContent.addAll(getNonUpstreamDataItemList());
		}
		return listContent;
	}

	/**
	 * Upstream data comes only from an AbstractStepPart; for any other edit part this returns
	 * null.
	 */
	private List<ILogicalDataItem> getUpstreamDataItemList() {
		if (editPart instanceof AbstractStepPart) {
			AbstractStepPart stepPart = (AbstractStepPart) editPart;
			return stepPart.collectUpstreamProcessData();
		}
		return null;
	}

	/**
	 * Must run after the upstream items are already in listContent, as the call order in
	 * getAvailableLogicalDataList ensures, because items already present are dropped here.
	 */
	private List<ILogicalDataItem> getNonUpstreamDataItemList() {

		// get list of data items that are defined within the pool/bpd excluding
		// the upstream data
		List<ILogicalDataItem> poolList = theStep.getParentContainer()
				.getBusinessProcessDiagram().listLogicalDataItems();
		// remove all those from the poolList that are contained in the
		// listContent already
		for (int i = 0; i < poolList.size(); i++) {
			if (listContent.contains(poolList.get(i))) {
				poolList.remove(i);
				// Stepping back re-checks the element that shifted into index i. For example, with
				// [A, B, C] where A and B are upstream: A is removed at 0, i returns to 0, B is
				// removed, then C is kept.
				i--;
			}
		}

		return poolList;
	}

	/**
	 * Fills a new list with the step's own input items, so adds and removes leave the step's list
	 * untouched until OK; a step that is not an IInputProvider gets an empty list.
	 */
	private void loadInputs() {

		if (assignedInputs == null)
			assignedInputs = new LinkedList<>();
		if (theStep instanceof IInputProvider) {
			List<ILogicalDataItem> inputs = ((IInputProvider) theStep).listInputLogicalData();
			Iterator iter = inputs.iterator();
			while (iter.hasNext()) {
				ILogicalDataItem dataItem = (ILogicalDataItem) iter.next();
				assignedInputs.add(dataItem);
			}
		}
	}

	/**
	 * Lazily loads on first use, so callers may use the result without checking createDialogArea's
	 * order.
	 */
	public List<ILogicalDataItem> getAssignedInputs() {

		if (assignedInputs == null) {
			loadInputs();
		}
		return assignedInputs;
	}

	/**
	 * Output counterpart of loadInputs, yielding an empty list for a step that is not an
	 * IOutputProvider.
	 */
	private void loadOutputs() {

		if (assignedOutputs == null)
			assignedOutputs = new LinkedList<>();
		if (theStep instanceof IOutputProvider) {
			List<ILogicalDataItem> outputs = ((IOutputProvider) theStep).listOutputLogicalData();
			Iterator iter = outputs.iterator();
			while (iter.hasNext()) {
				ILogicalDataItem dataItem = (ILogicalDataItem) iter.next();
				assignedOutputs.add(dataItem);
			}
		}
	}

	public List<ILogicalDataItem> getAssignedOutputs() {

		if (assignedOutputs == null) {
			loadOutputs();
		}
		return assignedOutputs;
	}

	/**
	 * Hands the dialog's working lists to the step and replaces the diagram's logical data items
	 * with the full available list, so items added with New or removed with Delete take effect
	 * here.
	 */
	private void updateStepInputsOutputs() {

		if (theStep instanceof IInputProvider) {
			((IInputProvider) theStep).setInputLogicalDataList(getAssignedInputs());
		}

		if (theStep instanceof IOutputProvider) {
			((IOutputProvider) theStep).setOutputLogicalDataList(getAssignedOutputs());
		}

		// update diagram store
		pool.getBusinessProcessDiagram().setLogicalDataItems(
				getAvailableLogicalDataList());
	}

	/**
	 * In master-list mode the current selection is added first, so it is included in the update;
	 * super.okPressed then closes the dialog.
	 */
	protected void okPressed() {

		if (showMasterListOnly) {
			if (viewerId.equals("input"))
				addInput();
			else if (viewerId.equals("output"))
				addOutput();
		}
		updateStepInputsOutputs();

		super.okPressed();
	}

	/**
	 * Selected source items are added unless already present according to contains.
	 * getAssignedOutputs is called first so that the direct assignedOutputs.add never meets a null
	 * list.
	 */
	private void addOutput() {
		// add selections from the source list to the output list
		// if dup, will get ignored
		StructuredSelection selection = (StructuredSelection) sourceList
				.getSelection();
		if (!selection.isEmpty()) {
			Iterator iter = selection.iterator();
			while (iter.hasNext()) {
				ILogicalDataItem dataItem = (ILogicalDataItem) iter.next();
				if (!getAssignedOutputs().contains(dataItem))
					assignedOutputs.add(dataItem);
			}
		}

	}

	/**
	 * Same as addOutput, for the input list: duplicates are skipped and the list is loaded before
	 * adding.
	 */
	private void addInput() {
		// add selections from the source list to the input list
		// if dup, will get ignored
		StructuredSelection selection = (StructuredSelection) sourceList
				.getSelection();
		if (!selection.isEmpty()) {
			Iterator iter = selection.iterator();
			while (iter.hasNext()) {
				ILogicalDataItem dataItem = (ILogicalDataItem) iter.next();
				if (!getAssignedInputs().contains(dataItem))
					assignedInputs.add(dataItem);
			}
		}

	}

}
