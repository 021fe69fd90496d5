/*
 * Builds the Properties-view section for the loop settings of a container or invoke step: a
 * condition table, test-before/test-after radio buttons, and a loop maximum given either as a
 * count or as a process data field. setInput takes the edit part, its step model and the loop
 * condition from the first selected element. refresh then disposes every child of the stored
 * parent and rebuilds them through showControls, which dereferences stepModel, so setInput must
 * have run first. Widget listeners write each change straight into the step model and mark the
 * current process dirty. The condition table's model notifies this section, which enables or greys
 * out the loop test and maximum controls depending on whether the expression is empty.
 */
package com.talrero.process.editor.properties.ui;

import com.talrero.process.connection.is.WmISTypes;
import com.talrero.process.editor.figures.AbstractStepPart;
import com.talrero.process.editor.figures.ContainerStepPart;
import com.talrero.process.editor.figures.InvokeStepPart;
import com.talrero.process.editor.properties.ui.editors.ConditionEditorTable;
import com.talrero.process.editor.properties.ui.editors.ProcessDataComboTree;
import com.talrero.process.editor.properties.ui.editors.ProcessDataTreeContentProvider;
import com.talrero.process.editor.utils.IPropertiesConstants;
import com.talrero.process.editor.utils.ProcessEditorUtils;
import com.talrero.process.model.ICondition;
import com.talrero.process.model.IDataItemWrapper;
import com.talrero.process.model.IStep;
import com.talrero.process.model.IWmExpression;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.views.properties.tabbed.AbstractPropertySection;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

/**
 * This class contributes the UI for the loop condition in the Properties View of a container or invoke step.
 */
public class ContainerLoopConditionPropertySection extends AbstractPropertySection implements PropertyChangeListener,IPropertiesConstants
{
	private static String SEPERATOR = "/";//$NON-NLS-1$
	
	/**
	 * Loop condition read from the step model in setInput and handed to each new
	 * ConditionEditorTable.
	 */
	protected ICondition condition;

	/**
	 * Composite holding the condition table
	 */
	private Composite conditionEditorTable;
	
	/**
	 * Current condition editor; showControls replaces it on every rebuild after cleaning up the
	 * old one, and dispose cleans up the last one.
	 */
	private ConditionEditorTable conditionEditor;

	/**
	 * Composite received in createControls; every control is created on it, and refresh disposes
	 * all of its children before rebuilding.
	 */
	private Composite parent;

	/**
	 * @see org.eclipse.ui.views.properties.tabbed.AbstractPropertySection#createControls(org.eclipse.swt.widgets.Composite, org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage)
	 */
	public void createControls(final Composite pParent,final TabbedPropertySheetPage aTabbedPropertySheetPage)
	{
			super.createControls(pParent,aTabbedPropertySheetPage);
			// FormLayout is required because showControls positions every control with FormData
			// attachments.
			pParent.setLayout(new FormLayout());
			// Kept so that showControls and refresh, which run later, can reach the same
			// composite.
			parent = pParent;	
	}
	
	public void showControls()
	{
		// Release the previous condition editor
		if(conditionEditor!=null) 
			conditionEditor.cleanup();
			
		Composite conditionTableGroup = getWidgetFactory().createGroup(parent,""); 
		conditionTableGroup.setLayout(new FormLayout());
		FormData data = new FormData();
		data.top = new FormAttachment(0, 4);
		// Labels span 0 to FIXED_LABEL_WIDTH on the left, so starting the group at
		// FIXED_LABEL_WIDTH + 6 leaves a 6-pixel gap between the label column and the table.
		data.left = new FormAttachment(0, FIXED_LABEL_WIDTH+6);
		data.right = new FormAttachment(100, -5);
		conditionTableGroup.setLayoutData(data);
		
		conditionEditor = new ConditionEditorTable(conditionTableGroup,stepModel,condition,false);
		conditionEditorTable = conditionEditor.createTableComposite();
		IWmExpression model = conditionEditor.getTableModel();
		// Both this section and the edit part listen to the new table model; a rebuild registers
		// them on whatever model the new editor returns.
		model.addPropertyChangeListener(this);
		model.addPropertyChangeListener(editPart);

		
		CLabel label = getWidgetFactory().createCLabel(parent, Messages.getString("ContainerLoopConditionPropertySection.0")); 
		label.setAlignment(SWT.TRAIL);
		data = new FormData();
		// Centres the label vertically against the whole condition group rather than aligning it
		// with the group's top.
		data.top = new FormAttachment(conditionTableGroup, 0, SWT.CENTER);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(0, FIXED_LABEL_WIDTH);
		label.setLayoutData(data);
		
		testLoopLabel = getWidgetFactory().createCLabel(parent, Messages.getString("ContainerLoopConditionPropertySection.testLoopExpression")); //$NON-NLS-1$
		testLoopLabel.setAlignment(SWT.TRAIL);
		data = new FormData();
		// Each label row is placed 8 pixels below the previous row, giving the stack: condition
		// group, loop test row, loop maximum row.
		data.top = new FormAttachment(conditionTableGroup, 8, SWT.BOTTOM);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(0, FIXED_LABEL_WIDTH);
		testLoopLabel.setLayoutData(data);
		
		testLoopComp = getWidgetFactory().createFlatFormComposite(parent);
		data = new FormData();
		data.top = new FormAttachment(testLoopLabel, 0, SWT.CENTER);
		// Radio rows start 6 pixels left of the condition group's left edge, so they line up under
		// it.
		data.left = new FormAttachment(conditionTableGroup,-6, SWT.LEFT);
		testLoopComp.setLayoutData(data);

		testBeforeButton = getWidgetFactory().createButton(testLoopComp,Messages.getString("ContainerLoopConditionPropertySection.testBefore"),SWT.RADIO); //$NON-NLS-1$
		testBeforeButton.setToolTipText(Messages.getString("ContainerLoopConditionPropertySection.testBeforeTooltip")); //$NON-NLS-1$
		// Both radios are initialised from the same flag with opposite values, so exactly one of
		// them starts selected.
		testBeforeButton.setSelection(this.stepModel.getIsTestBefore());
		testBeforeButton.addSelectionListener(testBeforeListener);
		data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(0);
		testBeforeButton.setLayoutData(data);
		
		testAfterButton = getWidgetFactory().createButton(testLoopComp,Messages.getString("ContainerLoopConditionPropertySection.testAfter"),SWT.RADIO); //$NON-NLS-1$
		testAfterButton.setToolTipText(Messages.getString("ContainerLoopConditionPropertySection.testAfterTooltip")); //$NON-NLS-1$
		testAfterButton.setSelection(!this.stepModel.getIsTestBefore());
		// Both radios share one listener, which tells them apart by event source.
		testAfterButton.addSelectionListener(testBeforeListener);
		data = new FormData();
		data.top = new FormAttachment(testBeforeButton, 0, SWT.CENTER);
		data.left = new FormAttachment(testBeforeButton, 5);
		testAfterButton.setLayoutData(data);
		
		loopMaxLabel = getWidgetFactory().createCLabel(parent, Messages.getString("ContainerLoopConditionPropertySection.loopMaxGroup")); //$NON-NLS-1$
		loopMaxLabel.setAlignment(SWT.TRAIL);
		data = new FormData();
		data.top = new FormAttachment(testLoopLabel, 8, SWT.BOTTOM);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(0, FIXED_LABEL_WIDTH);
		loopMaxLabel.setLayoutData(data);
		
		loopMaxComp = getWidgetFactory().createFlatFormComposite(parent);
		data = new FormData();
		data.top = new FormAttachment(loopMaxLabel, 0, SWT.CENTER);
		data.left = new FormAttachment(conditionTableGroup,-6, SWT.LEFT);
		data.right = new FormAttachment(100,-5);
		loopMaxComp.setLayoutData(data);
		
		loopMaxCountButton = getWidgetFactory().createButton(loopMaxComp,Messages.getString("ContainerLoopConditionPropertySection.loopMax"),SWT.RADIO); //$NON-NLS-1$
		loopMaxCountButton.setToolTipText(Messages.getString("ContainerLoopConditionPropertySection.loopMaxTooltip")); //$NON-NLS-1$
		data = new FormData();
		data.top = new FormAttachment(loopMaxComp, 0, SWT.CENTER);
		data.left = new FormAttachment(0);
		loopMaxCountButton.setLayoutData(data);
		loopMaxCountButton.addSelectionListener(loopMaxButtonListener);
		
		// The modify listener is attached only after this initial text is set, so filling in the
		// stored maximum neither writes back to the model nor marks the process dirty.
		loopMaxCount = getWidgetFactory().createText(loopMaxComp, new Integer(stepModel.getLoopMaximun()).toString());
		data = new FormData();
		data.top = new FormAttachment(loopMaxCountButton, 0, SWT.CENTER);
		data.left = new FormAttachment(loopMaxCountButton, -5);
		data.width = 65;
		loopMaxCount.setOrientation(SWT.RIGHT_TO_LEFT);
		loopMaxCount.setLayoutData(data);
		loopMaxCount.addModifyListener(loopMaxListener);
		loopMaxCount.addFocusListener(loopMaxCountListener);
		
		loopMaxFieldButton = getWidgetFactory().createButton(loopMaxComp,Messages.getString("ContainerLoopConditionPropertySection.loopMaxField"),SWT.RADIO); //$NON-NLS-1$
		loopMaxFieldButton.setToolTipText(Messages.getString("ContainerLoopConditionPropertySection.loopMaxFieldTooltip")); //$NON-NLS-1$
		data = new FormData();
		data.top = new FormAttachment(loopMaxCountButton, 0, SWT.CENTER);
		data.left = new FormAttachment(loopMaxCount, 10);
		loopMaxFieldButton.setLayoutData(data);
		loopMaxFieldButton.addSelectionListener(loopMaxButtonListener);
		
		loopMaxField = new ProcessDataComboTree(loopMaxComp,SWT.BORDER | SWT.READ_ONLY,stepModel,new ProcessDataTreeContentProvider(false));
		loopMaxField.setToolTipText(Messages.getString("ContainerLoopConditionPropertySection.loopMaxFieldTooltip"));
		data = new FormData();
		data.top = new FormAttachment(loopMaxCountButton, 0, SWT.CENTER);
		data.left = new FormAttachment(loopMaxFieldButton, -5);
		data.width = 300;
		data.height = 4;
		loopMaxField.setLayoutData(data);
		// Button.setSelection does not fire a selection event, so focusing the combo only flips
		// the radios visually; the model's maximum field changes only through this combo's
		// selection listener or a click on the field radio.
		loopMaxField.addFocusListener(new FocusListener(){
			public void focusGained(FocusEvent e)
			{
				loopMaxFieldButton.setSelection(true);
				loopMaxCountButton.setSelection(false);
				ProcessEditorUtils.setCurrentProcessDirty();
			}
			public void focusLost(FocusEvent e)
			{
				loopMaxField.dropDown(false);
			}
		});
		loopMaxField.addSelectionListener(new SelectionListener(){
			public void widgetDefaultSelected(SelectionEvent e){}
			public void widgetSelected(SelectionEvent e)
			{
				// Only data items are acted on; any other selected node is ignored and does not
				// mark the process dirty.
				if(loopMaxField.getSelection().getData() instanceof IDataItemWrapper)
				{
					IDataItemWrapper dmWrapper = (IDataItemWrapper)loopMaxField.getSelection().getData();
					// A non-folder item becomes the loop maximum field by its toString path; a
					// folder clears both the combo selection and the stored field to an empty
					// string.
					if(validateFieldType(dmWrapper))
					{
						String fieldPath = dmWrapper.toString();
						loopMaxField.setText(fieldPath);
						loopMaxField.dropDown(false);
						stepModel.setLoopMaximumField(fieldPath);
					}
					else
					{
						loopMaxField.select(null);
						stepModel.setLoopMaximumField("");//$NON-NLS-1$
					}
					ProcessEditorUtils.setCurrentProcessDirty();
				}
			}
		});
		
		// Initial state: an empty or null expression disables the loop controls; otherwise a
		// stored field path selects the field radio and shows the path; otherwise the count radio
		// is selected.
		if(model!=null && (model.getValue()==null || model.getValue().equals("")) ) //$NON-NLS-1$
			enableLoopTest(false);
		else if(stepModel.getLoopMaximumField()!=null && !stepModel.getLoopMaximumField().equals("") ) //$NON-NLS-1$
		{
			loopMaxFieldButton.setSelection(true);
			loopMaxCountButton.setSelection(false);	
			loopMaxField.setText(this.stepModel.getLoopMaximumField());		
		}
		else
		{
			loopMaxFieldButton.setSelection(false);
			loopMaxCountButton.setSelection(true);	
		}
	}
	
	/**
	 * Widgets recreated by every showControls; earlier instances are disposed by refresh, which is
	 * why enableLoopTest checks for disposal.
	 */
	private Button testBeforeButton;
	private Button testAfterButton;
	private Text loopMaxCount;
	private ProcessDataComboTree loopMaxField;
	private Button loopMaxCountButton;
	private Button loopMaxFieldButton;
	private CLabel testLoopLabel;
	private Composite testLoopComp;
	private CLabel loopMaxLabel;
	private Composite loopMaxComp;
	private Composite loopTestComp;

	/**
	 * Stores the loop maximum according to whichever of the two maximum radios became selected.
	 */
	private SelectionListener loopMaxButtonListener = new SelectionListener(){
		public void widgetSelected(SelectionEvent e)
		{
			// SWT sends a selection event to the radio being deselected as well as to the one
			// being selected; this skips the deselected one so only the new choice is stored.
			if(!((Button)e.getSource()).getSelection())
				return;
			if(e.getSource()==loopMaxCountButton)
			{
				try
				{
					// Choosing the count stores the parsed number and clears the field path; if
					// the text is not a number, for example "abc", nothing is stored but the
					// process is still marked dirty below.
					int val = Integer.parseInt(loopMaxCount.getText());
					stepModel.setLoopMaximum(val);
					stepModel.setLoopMaximumField("");//$NON-NLS-1$
				} 
				catch (NumberFormatException e1) {}
			}
			
			else if(e.getSource()==loopMaxFieldButton)
				stepModel.setLoopMaximumField(loopMaxField.getText());
			
			ProcessEditorUtils.setCurrentProcessDirty();		
		}
		public void widgetDefaultSelected(SelectionEvent e){}
	};
	
	/**
	 * Enables or disables the loop test and loop maximum controls; each group is skipped when it
	 * is null or already disposed, so this can run before the first build or after a refresh has
	 * disposed the widgets.
	 */
	private void enableLoopTest(boolean enabled)
	{
		if(testLoopLabel!=null && !testLoopLabel.isDisposed())
		{
			testLoopLabel.setEnabled(enabled);
			// Besides disabling the label, its foreground is set explicitly: gray when disabled,
			// black when enabled.
			if(!enabled)
				testLoopLabel.setForeground(ColorConstants.gray);
			else
				testLoopLabel.setForeground(ColorConstants.black);
		}
		if(testLoopComp!=null && !testLoopComp.isDisposed())
		{
			testLoopComp.setEnabled(enabled);
			// The radio buttons are only checked through their composite, since showControls
			// creates them together with it.
			testBeforeButton.setEnabled(enabled);
			testAfterButton.setEnabled(enabled);
		}
		if(loopMaxLabel!=null && !loopMaxLabel.isDisposed())
		{
			loopMaxLabel.setEnabled(enabled);
			if(!enabled)
				loopMaxLabel.setForeground(ColorConstants.gray);
			else
				loopMaxLabel.setForeground(ColorConstants.black);
		}
		if(loopMaxComp!=null && !loopMaxComp.isDisposed())
		{
			loopMaxCountButton.setEnabled(enabled);
			loopMaxFieldButton.setEnabled(enabled);
			loopMaxCount.setEnabled(enabled);
		}
	}

	/**
	 * Each radio stores its own reading of the flag. Clicking After sends a deselect event to
	 * Before, which stores false, and a select event to After, which stores !true = false, so both
	 * events agree.
	 */
	private SelectionListener testBeforeListener = new SelectionListener(){
		public void widgetSelected(SelectionEvent e)
		{
			Button btn = (Button)e.getSource();
			
			if(btn==testBeforeButton)
				stepModel.setIsTestBefore(btn.getSelection());
			else if(btn==testAfterButton)
				stepModel.setIsTestBefore(!btn.getSelection());
			ProcessEditorUtils.setCurrentProcessDirty();
		}

		public void widgetDefaultSelected(SelectionEvent e) {}
	};
	
	/**
	 * Runs on every text change. Empty text stores 0. A negative or non-numeric value, for example
	 * "-" or "12a", restores the model's current maximum and shows an error dialog.
	 */
	private ModifyListener loopMaxListener = new ModifyListener()
	{
		public void modifyText(ModifyEvent e)
		{
			Text txt = (Text)e.getSource();			
			
			try
			{
				if(txt.getText()!=null && !txt.getText().equals(""))//$NON-NLS-1$
				{
					int loopMaxVal = Integer.parseInt(txt.getText());
					if(loopMaxVal < 0) throw new NumberFormatException();
					stepModel.setLoopMaximum(loopMaxVal);
				}
				else stepModel.setLoopMaximum(0);
			}
			catch (NumberFormatException e1)
			{
				// Calling setText here triggers this listener again with the stored value.
				txt.setText(new Integer(stepModel.getLoopMaximun()).toString());
				MessageDialog.openError(txt.getShell(), Messages.getString("ContainerLoopConditionPropertySection.ErrorDialogTitle"), Messages.getString("ContainerLoopConditionPropertySection.loopMaxValueValidationMessage")); //$NON-NLS-1$ //$NON-NLS-2$
			}			
			ProcessEditorUtils.setCurrentProcessDirty();
		}
		
	};
	
	/**
	 * Like the combo's focus listener, this only flips the radios visually; the field path is
	 * cleared in the model only when the count radio itself is clicked.
	 */
	private FocusListener loopMaxCountListener = new FocusListener(){
		public void focusGained(FocusEvent e)
		{
			loopMaxCountButton.setSelection(true);
			loopMaxFieldButton.setSelection(false);
			ProcessEditorUtils.setCurrentProcessDirty();
		}
		public void focusLost(FocusEvent e)
		{
		}
	};

	/*
	 * Rebuilds the controls for the current input.
	 * @see org.eclipse.ui.views.properties.tabbed.AbstractPropertySection#refresh()
	 */
	public void refresh()
	{
		// All children are disposed first so the rebuilt controls do not sit alongside the old
		// ones.
		disposeComposites();
		showControls();
		// Lays out the parent again so the newly created controls receive their FormData
		// positions.
		parent.layout();
	}
	
	/**
	 * Both are set only by setInput, from a container or invoke step part.
	 */
	private IStep stepModel;
	private AbstractStepPart editPart;
	
	/**
	 * @see org.eclipse.ui.views.properties.tabbed.ISection#setInput(org.eclipse.ui.IWorkbenchPart, org.eclipse.jface.viewers.ISelection)
	 */
	public void setInput(IWorkbenchPart part, ISelection selection)
	{
		// Only container and invoke step parts are taken as input; any other selection leaves the
		// previous edit part, step model and condition in place.
		super.setInput(part,selection);
		
		if(selection instanceof IStructuredSelection)
		{
			final Object inputSelection =((IStructuredSelection)selection).getFirstElement();
			try
			{
				if(inputSelection instanceof ContainerStepPart || inputSelection instanceof InvokeStepPart) 
				{
					editPart = (AbstractStepPart)inputSelection;
					stepModel = editPart.getStepModel();
					this.condition = stepModel.getLoopCondition();				
				}
			}
			catch(Exception e)
			{
				// Exceptions are printed and swallowed, so the fields may be left partly updated.
				e.printStackTrace();
			}	
		}
	}
	
	/**
	 * Checks that the selected field is not a folder.
	 * @param dmWrapper IDataItemWrapper
	 * @return boolean
	 */
	private boolean validateFieldType(IDataItemWrapper dmWrapper)
	{
		boolean isValid = false;
		
		// Any field whose type is a folder is rejected as a loop maximum field; every other type
		// is accepted.
		isValid = !WmISTypes.isFolder(dmWrapper.getFieldType());
			
		return isValid;
	}

	/**
	 * The Composite object will be disposed here
	 */
	private void disposeComposites()
	{
		// Disposing each child also disposes that child's descendants, including the group that
		// holds the condition table.
		for (Control child : parent.getChildren())
		{
			if(child!=null && !child.isDisposed())
				child.dispose();
		}
		// The isDisposed check skips the table composite when its ancestor's disposal has already
		// taken it.
		if(conditionEditorTable!=null && !conditionEditorTable.isDisposed()) 
			conditionEditorTable.dispose();
	}
	
	/*
	 * Marks the process dirty and enables the loop test controls only when a condition expression is set.
	 * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
	 */
	public void propertyChange(PropertyChangeEvent evt)
	{
		// Every change to the condition marks the process dirty. The expression is then re-read,
		// so clearing it to "" greys out the loop controls and typing any text re-enables them.
		ProcessEditorUtils.setCurrentProcessDirty();
		if(conditionEditor!=null && conditionEditor.getTableModel()!=null)
		{
			String expression = conditionEditor.getTableModel().getValue();
			
			if(expression!=null && !expression.equals("") ) enableLoopTest(true);
			else enableLoopTest(false);
		} 
	}
	
	public void dispose()
	{
		super.dispose();
		// Releases the last condition editor after the base section has been disposed.
		if(conditionEditor!=null) conditionEditor.cleanup();
	}
}
