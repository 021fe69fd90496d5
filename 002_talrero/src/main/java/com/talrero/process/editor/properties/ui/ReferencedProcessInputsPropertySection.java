/*
 * Edits which document-typed parts an invoke step passes as inputs and outputs of a referenced
 * process, in an Eclipse tabbed property section. setInput records the selected step and
 * subscribes to its model, and refresh rebuilds two rows of widgets; each row has a list of
 * available document types beside a list of assigned parts with Add and Remove buttons. The
 * assigned lists are cached, read lazily from the step's "refProcessInput" and "refProcessOutput"
 * extended properties, and written back there as strings after each edit. createControls must run
 * before refresh, and setInput must supply a step before refresh, because every builder calls
 * step.getModel().
 */
package com.talrero.process.editor.properties.ui;

import com.talrero.process.connection.is.WmISTypes;
import com.talrero.process.editor.ProcessEditorPlugin;
import com.talrero.process.editor.figures.AbstractStepPart;
import com.talrero.process.editor.utils.IPropertiesConstants;
import com.talrero.process.editor.utils.ProcessEditorUtils;
import com.talrero.process.model.IInvokeStep;
import com.talrero.process.model.IPart;
import com.talrero.process.properties.util.MetadataException;
import com.talrero.process.properties.util.StepSignatureUtil;
import com.talrero.widgets.ListWidget;
import com.talrero.widgets.WidgetFactory;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.views.properties.tabbed.AbstractPropertySection;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

/**
 * Display section for Referenced Process Inputs
 */
public class ReferencedProcessInputsPropertySection extends
		AbstractPropertySection implements IPropertiesConstants,
		PropertyChangeListener {

	/**
	 * Top-level sashes of the input and output rows; refresh disposes them, which also disposes
	 * the groups, lists and buttons inside them, and then recreates them.
	 */
	private SashForm inputMainPanel;
	private SashForm outputMainPanel;
	private ListWidget inputSourceList = null;
	private ListWidget outputSourceList = null;

	private ListWidget selectedInputList = null;
	/**
	 * Cached assigned inputs; null means "not yet read from the model", and refresh resets it to
	 * null so the rebuild reloads it from the step's property.
	 */
	private List<IPart> assignedInputs;

	private ListWidget selectedOutputList = null;
	/**
	 * Same role as assignedInputs, for the "refProcessOutput" property.
	 */
	private List<IPart> assignedOutputs;
	private Group inputGroupLeft;
	private Group outputGroupLeft;
	private Group outputsGroup;
	private Group inputsGroup;
	private Button addInputButton = null;
	private Button removeInputButton = null;
	private Button addOutputButton = null;
	private Button removeOutputButton = null;
	protected  Composite parentComposite;
	/**
	 * Step whose model this section observes; replaced in setInput and detached in dispose.
	 */
	private AbstractStepPart step;

	  /**
	   * Kept so setInput can forward the new selection to the tabbed page.
	   */
	  private TabbedPropertySheetPage page;
	    

	public ReferencedProcessInputsPropertySection() {
	}

	@Override
	public void createControls(Composite parent,
			TabbedPropertySheetPage aTabbedPropertySheetPage) {
		// Only prepares the parent; the actual widgets are built later by refresh, which needs
		// parentComposite stored here.
		super.createControls(parent, aTabbedPropertySheetPage);
		
		page = aTabbedPropertySheetPage;
		parentComposite = parent;
		// INHERIT_DEFAULT lets the child groups and lists take the parent's background.
		parentComposite.setBackgroundMode(SWT.INHERIT_DEFAULT);
		GridLayout layout = new GridLayout();
		parent.setLayout(layout);
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		parent.setLayoutData(gridData);
	}
	
	private void createClient(Composite composite) {
          
		// The parent has a one-column GridLayout, so this input sash and the output sash created
		// below stack vertically. Each sash holds the available-documents group on the left and a
		// nested sash with the assigned list on the right.
		inputMainPanel = new SashForm(composite, SWT.NONE);
		inputMainPanel.setOrientation(SWT.HORIZONTAL);
		inputMainPanel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		createInputSourceList(inputMainPanel);
		SashForm inputRightPanel = new SashForm(inputMainPanel, SWT.NONE);
		inputRightPanel.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true, true));
		inputRightPanel.setOrientation(SWT.VERTICAL);
		createInputComposite(inputRightPanel);
		
		outputMainPanel = new SashForm(composite, SWT.NONE);
		outputMainPanel.setOrientation(SWT.HORIZONTAL);
		outputMainPanel.setLayoutData(new GridData(
				SWT.FILL, SWT.FILL, true, true));
		
		createOutputSourceList(outputMainPanel);
		SashForm outputRightPanel = new SashForm(outputMainPanel, SWT.NONE);
		outputRightPanel.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true, true));
		outputRightPanel.setOrientation(SWT.VERTICAL);
		createOutputComposite(outputRightPanel);
	}
	
	@Override
	public void refresh() {

		// Clearing both caches before rebuilding makes getAssignedInputs and getAssignedOutputs
		// reread the step's properties. Without this, a change made elsewhere would not appear,
		// and parts would be added a second time to the old lists.
		super.refresh();
		assignedInputs = null;
		assignedOutputs = null;
		disposeComposites();
		
		// Rebuilds only while the parent composite still exists; after the page closes, refresh
		// just disposes.
		if (parentComposite!= null && !parentComposite.isDisposed()) {
			createClient(parentComposite);
			parentComposite.layout();
		}
	}
	
	/**
	 * Protected so a subclass can dispose extra panels; both panels are disposed before
	 * createClient builds new ones, so old and new widgets never sit side by side.
	 */
	protected void disposeComposites() {
		disposeComposite(inputMainPanel);
		disposeComposite(outputMainPanel);
	}
	
	
	private void disposeComposite(Composite composite) {
		// Skips a panel that was never built (null on the first refresh) or one already disposed.
		if (composite != null && !composite.isDisposed()) {
			composite.dispose();
		}
	}

	@Override
	public void setInput(IWorkbenchPart part, ISelection selection) {
		super.setInput(part, selection);
		// keep a reference to the selected step and listen for its changes
		if (selection instanceof IStructuredSelection) {
			Object input = ((IStructuredSelection) selection).getFirstElement();
			if (input instanceof AbstractStepPart) {
				// The listener is removed from the old step's model first, so changes to a step
				// that is no longer shown do not trigger refresh here.
				if (step != null) {
					step.getStepModel().removePropertyChangeListener(this);
				}
				step = (AbstractStepPart) input;
				step.getStepModel().addPropertyChangeListener(this);
			    page.selectionChanged(part, selection);
			}

		}

	}

	@Override
	public void dispose() {
		// Detaches from the last observed step so its model keeps no reference to this disposed
		// section.
		if (step != null) {
			step.getStepModel().removePropertyChangeListener(this);
		}
		super.dispose();
	}

	 public void propertyChange(PropertyChangeEvent evt) {
		    // Only the two properties this section edits trigger a rebuild; every other property
		    // change on the step is ignored.
		    if (evt.getPropertyName().equals("refProcessInput") || evt.getPropertyName().equals("refProcessOutput")) { //$NON-NLS-1$
		      refresh();
		    }
		  }
	
	private void createInputSourceList(Composite parent) {

		inputGroupLeft = new Group(parent, SWT.NONE);
		inputGroupLeft.setText(Messages.getString(
				"ReferencedProcessInputsPropertySection.availableInputDocuments"));
		inputGroupLeft.setToolTipText(Messages.getString(
				"ReferencedProcessInputsPropertySection.availableInputDocuments.tooltip"));
		GridLayout gridLayout = new GridLayout();
		inputGroupLeft.setLayout(gridLayout);
		inputGroupLeft.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false,
				true));
		// Assumes the selected step's model is an IInvokeStep; any other model type throws
		// ClassCastException here.
		IInvokeStep invokeStep = (IInvokeStep) step.getModel();
		try {
			// Updates the step's input parts from its signature before reading them. If the
			// metadata lookup fails, the trace is printed and the list is built from whatever
			// inputs the step already holds.
			StepSignatureUtil.refreshInvokeInputParts(invokeStep);
		} catch (MetadataException e) {
			e.printStackTrace();
		}
		List<IPart> docList = invokeStep.getInvokeInputs();
		// The source list shows one entry per distinct document type, not every input part.
		docList = filterDocList(docList);
		
		CustomListLabelProvider labelProvider =  new CustomListLabelProvider();
		inputSourceList = WidgetFactory.createList(inputGroupLeft, 
				docList);
		inputSourceList.setLabelProvider(labelProvider);
		inputSourceList.addSelectionChangedListener(new ISelectionChangedListener() {

			public void selectionChanged(SelectionChangedEvent event) {
			}

		});
		inputSourceList.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
				true));
	}
	
	/**
	 * Filters Document type in the specified list to keep only the non duplicates.
	 */
	private List<IPart> filterDocList(List<IPart> docList) {
		// Keeps the first part of each document type, in the original order, and drops parts whose
		// type is not a document type. Parts are compared by type only, so names are ignored.
		// Example: parts a:T1(doc), b:string, c:T1(doc), d:T2(doc) give [a, d].
		List<IPart> filteredDocList = new LinkedList<IPart>();
		for (IPart part : docList) {
			boolean contains = false;
			
			if (WmISTypes.isISDocumentType (part.getType())) {
				// Linear scan of the result so far, so filtering n parts costs up to n²/2 type
				// comparisons.
				for (IPart existing : filteredDocList) {
					if (existing.getType().equals(part.getType())) {
						contains = true;
						break;
					}
				}
				
				if (!contains) {
					filteredDocList.add(part); 			
				}
			}
		}

		return filteredDocList;
	}
	
	
	private void createOutputSourceList(Composite parent) {

		outputGroupLeft = new Group(parent, SWT.NONE);
		outputGroupLeft.setText(Messages.getString(
				"ReferencedProcessInputsPropertySection.availableOutputDocuments"));
		outputGroupLeft.setToolTipText(Messages.getString(
				"ReferencedProcessInputsPropertySection.availableOutputDocuments.tooltip"));
		GridLayout gridLayout = new GridLayout();
		outputGroupLeft.setLayout(gridLayout);
		outputGroupLeft.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false,
				true));
		// Same pattern as the input side, using the step's output parts.
		IInvokeStep invokeStep = (IInvokeStep) step.getModel();
		try {
			StepSignatureUtil.refreshInvokeOutputParts(invokeStep);
		} catch (MetadataException e) {
			e.printStackTrace();
		}
		List<IPart> docList = invokeStep.getInvokeOutputs();
		docList = filterDocList(docList);
		
		
		CustomListLabelProvider labelProvider =  new CustomListLabelProvider();
		outputSourceList = WidgetFactory.createList(outputGroupLeft, 
				docList);
		outputSourceList.setLabelProvider(labelProvider);
		outputSourceList.addSelectionChangedListener(new ISelectionChangedListener() {

			public void selectionChanged(SelectionChangedEvent event) {
			}

		});
		outputSourceList.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
				true));
	}
	
	/**
	 * Labels show only the formatted type, so two assigned parts with the same type but different
	 * names look identical. Every entry uses the same record icon.
	 */
	public class CustomListLabelProvider extends LabelProvider {

		public String getText(Object element) {
			return ProcessEditorUtils.formatQNameType(((IPart) element).getType());
		}

		public Image getImage(Object element) {
			return ProcessEditorPlugin.getDefault().getImage(
					"16.field.recordRef.gif"); //$NON-NLS-1$
		}
	}

	private void createInputComposite(Composite parent) {
		
		inputsGroup = new Group(parent, SWT.NONE);
		inputsGroup.setText(Messages.getString(
				"ReferencedProcessInputsPropertySection.Inputs"));
		inputsGroup.setToolTipText(Messages.getString(
				"ReferencedProcessInputsPropertySection.Inputs.tooltip"));
		// Two columns: the button column on the left and the assigned list on the right. The list
		// spans two rows, so it takes the full height beside the buttons.
		GridLayout gridLayout = new GridLayout(2, false);
		inputsGroup.setLayout(gridLayout);
		inputsGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		createInputAddRemoveButtons(inputsGroup);
		// getAssignedInputs loads the cache if needed. The Add and Remove handlers later change
		// that cache and call refresh on this viewer.
		selectedInputList = WidgetFactory.createList(
				inputsGroup, getAssignedInputs());
		selectedInputList
				.setLabelProvider(new CustomListLabelProvider());
		selectedInputList.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
				true, 1, 2));
	}
	
	private void createInputAddRemoveButtons(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		RowLayout rowLayout = new RowLayout(SWT.VERTICAL);
		// With fill set, the vertically stacked buttons get equal widths.
		rowLayout.fill = true;
		composite.setLayout(rowLayout);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, true));

		addInputButton = new Button(composite, SWT.PUSH);
		addInputButton.setToolTipText(Messages.getString(
				"ReferencedProcessInputsPropertySection.selectInputs"));
		addInputButton.setText(Messages.getString(
				"ReferencedProcessInputsPropertySection.addInput"));
		addInputButton.addSelectionListener(new SelectionAdapter() {
			// addInput changes the cache and the step property, and the viewer is then refreshed
			// to show the change. The editor is marked dirty even when nothing was added.
			public void widgetSelected(SelectionEvent event) {
				addInput();
				selectedInputList.refresh();
				setDirty();
			}
		});

		removeInputButton = new Button(composite, SWT.PUSH);
		removeInputButton.setToolTipText(Messages.getString(
				"ReferencedProcessInputsPropertySection.removeselectedInput"));
		removeInputButton.setText(Messages.getString(
				"ReferencedProcessInputsPropertySection.removeInput"));
		removeInputButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {

				StructuredSelection selection = (StructuredSelection) selectedInputList
						.getSelection();
				if (!selection.isEmpty()) {
					Iterator iter = selection.iterator();

					while (iter.hasNext()) {

						IPart part = (IPart) iter.next();
						// Matching uses name plus type, not object identity, because the selected
						// elements may be different instances than those in the cache.
						for (int i = 0; i < assignedInputs.size(); i++) {
							IPart assigned = assignedInputs.get(i);
							if ((assigned.getName().equals(part.getName()))
									&& (assigned.getType().equals(part
											.getType()))) {
								assignedInputs.remove(assigned);
							}

						}

					}
					// Writes the string form of what remains; when no inputs remain, an empty
					// ArrayList's string "[]" is stored.
					if (assignedInputs.size() == 0) {
						((IInvokeStep) step.getModel()).setExtendedProperty("refProcessInput", new ArrayList<IPart>().toString());
					} else {
						((IInvokeStep) step.getModel()).setExtendedProperty("refProcessInput", assignedInputs.toString());
					}
					
					selectedInputList.refresh();
					setDirty();
					
				}
			}
		});
	}
	
	/**
	 * Precondition: assignedInputs is non-null, which holds once createInputComposite has called
	 * getAssignedInputs. Each selected part missing by name and type is appended, and the property
	 * is rewritten after every append. Example: cache [a:T1], selection [a:T1, d:T2] gives [a:T1,
	 * d:T2].
	 */
	private void addInput() {

		StructuredSelection selection = (StructuredSelection) inputSourceList
				.getSelection();
		if (!selection.isEmpty()) {
			Iterator iter = selection.iterator();

			while (iter.hasNext()) {

				IPart part = (IPart) iter.next();
				if (!assignedInputsContains(part)) {
					assignedInputs.add(part);
					((IInvokeStep) step.getModel()).setExtendedProperty("refProcessInput", assignedInputs.toString());
				}

			}
		}
	}
	
	private void loadInputs() {

		// Called only while the cache is null, so the cache always starts empty here and is filled
		// only from the model.
		if (assignedInputs == null) {
			assignedInputs = new LinkedList<IPart>();
		}

		// The property value is cast to a list of parts without checks; a value of another type
		// fails here with ClassCastException. A missing property (null) leaves the cache empty.
		List<IPart> inputParts = (List<IPart>)(((IInvokeStep) step.getModel()).getExtendedPropertyAsObject("refProcessInput"));

		if (!(inputParts == null)) {
			Iterator iter = inputParts.iterator();
			while (iter.hasNext()) {
				IPart part = (IPart) iter.next();
				// Null entries in the stored list are skipped, so the viewer never receives a null
				// element.
				if (part != null) {
					assignedInputs.add(part);
				}
			}
		}
	}
	
	private List<IPart> getAssignedInputs() {
		// Lazy load: the first call after a refresh reads the model, and later calls return the
		// same list that the buttons change.
		if (assignedInputs == null) {
			loadInputs();
		}
		return assignedInputs;
	}
	
	private boolean assignedInputsContains(IPart part) {

        for ( int i = 0; i < assignedInputs.size(); i++ )
        {                 
            IPart assigned = assignedInputs.get( i );
            // Two parts count as the same when both name and type are equal; getName and getType
            // are assumed non-null on cached parts.
            if ((assigned.getName().equals(part.getName())) &&
            		(assigned.getType().equals(part.getType())))
            {
                return true;
            }                                                                       
        }
        
        return false;
    }
	
	private void createOutputComposite(Composite parent) {
		
		outputsGroup = new Group(parent, SWT.NONE);
		outputsGroup.setText(Messages.getString(
				"ReferencedProcessInputsPropertySection.outputs"));
		outputsGroup.setToolTipText(Messages.getString(
				"ReferencedProcessInputsPropertySection.outputs.tooltip"));
		GridLayout gridLayout = new GridLayout(2, false);
		outputsGroup.setLayout(gridLayout);
		outputsGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		createOutputAddRemoveButtons(outputsGroup);
		// Mirrors the input side, with the cache read from "refProcessOutput".
		selectedOutputList = WidgetFactory.createList(
				outputsGroup, getAssignedOutputs());
		selectedOutputList
				.setLabelProvider(new CustomListLabelProvider());
		selectedOutputList.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
				true, 1, 2));
		
	}

	private void createOutputAddRemoveButtons(Composite parent) {

		Composite composite = new Composite(parent, SWT.NONE);
		RowLayout rowLayout = new RowLayout(SWT.VERTICAL);
		rowLayout.fill = true;
		composite.setLayout(rowLayout);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, true));

		addOutputButton = new Button(composite, SWT.PUSH);
		addOutputButton.setToolTipText(Messages.getString(
				"ReferencedProcessInputsPropertySection.addselectedOutputs"));
		addOutputButton.setText(Messages.getString(
				"ReferencedProcessInputsPropertySection.addOutput"));
		addOutputButton.addSelectionListener(new SelectionAdapter() {
			// Same flow as the Add Input button: change the cache and property, refresh the
			// viewer, mark the editor dirty.
			public void widgetSelected(SelectionEvent event) {
				addOutput();
				selectedOutputList.refresh();
				setDirty();
			}
		});

		removeOutputButton = new Button(composite, SWT.PUSH);
		removeOutputButton.setToolTipText(Messages.getString(
				"ReferencedProcessInputsPropertySection.removeSelectedOutputs"));
		removeOutputButton.setText(Messages.getString(
				"ReferencedProcessInputsPropertySection.removeOutput"));
		removeOutputButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {

				StructuredSelection selection = (StructuredSelection) selectedOutputList
						.getSelection();
				if (!selection.isEmpty()) {
					Iterator iter = selection.iterator();

					while (iter.hasNext()) {

						IPart part = (IPart) iter.next();
						// Outputs are matched by name and type, as on the input side.
						for (int i = 0; i < assignedOutputs.size(); i++) {
							IPart assigned = assignedOutputs.get(i);
							if (assigned.getName().equals(part.getName())
									&& assigned.getType().equals(part.getType())) {
								assignedOutputs.remove(assigned);
							}

						}

					}
					if (assignedOutputs.size() == 0) {
						((IInvokeStep) step.getModel()).setExtendedProperty("refProcessOutput", new ArrayList<IPart>().toString());
					} else {
						((IInvokeStep) step.getModel()).setExtendedProperty("refProcessOutput", assignedOutputs.toString());
					}
					selectedOutputList.refresh();
					setDirty();
				}
			}
		});
	}
	
	/**
	 * Requires assignedOutputs to be loaded, which createOutputComposite does during createClient.
	 * Only parts not already present by name and type are appended.
	 */
	private void addOutput() {

		StructuredSelection selection = (StructuredSelection) outputSourceList
				.getSelection();
		if (!selection.isEmpty()) {
			Iterator iter = selection.iterator();

			while (iter.hasNext()) {

				IPart part = (IPart) iter.next();
				if (!assignedOutputsContains(part)) {
					assignedOutputs.add(part);
					((IInvokeStep) step.getModel()).setExtendedProperty("refProcessOutput", assignedOutputs.toString());
				}

			}
		}
	}
	
	private void loadOutputs() {

		if (assignedOutputs == null) {
			assignedOutputs = new LinkedList<IPart>();
		}

		// Same cast and null handling as loadInputs, applied to the output property.
		List<IPart> outputParts = (List<IPart>)(((IInvokeStep) step.getModel()).getExtendedPropertyAsObject("refProcessOutput"));

		if (!(outputParts == null)) {
			Iterator iter = outputParts.iterator();
			while (iter.hasNext()) {
				IPart part = (IPart) iter.next();
				if (part != null) {
					assignedOutputs.add(part);
				}
			}
		}
	}
	
	private List<IPart> getAssignedOutputs() {

		if (assignedOutputs == null) {
			loadOutputs();
		}

		return assignedOutputs;
	}
	
	private boolean assignedOutputsContains(IPart part) {

        for ( int i = 0; i < assignedOutputs.size(); i++ )
        {                 
            IPart assigned = assignedOutputs.get( i );
            if ((assigned.getName().equals(part.getName())) &&
            		(assigned.getType().equals(part.getType()))) 
            {
                return true;
            }                                                                       
        }
        return false;
    }
	
	/**
	 * Marks the whole current process editor dirty, not only this step, so the editor offers to
	 * save.
	 */
	private void setDirty() {
		ProcessEditorUtils.setCurrentProcessDirty();
	}
}
