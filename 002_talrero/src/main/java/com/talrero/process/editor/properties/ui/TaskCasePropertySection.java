/*
 * Lets the user set the case that an invoke step calls, either by typing a name or by picking one
 * in a browse dialog. Typed text is only marked as modified, and it is written to the "taskCase"
 * property when the field loses focus or Enter is pressed. A dialog choice instead builds a new
 * case model, assigns it to the step and pulls in that case's inputs and outputs. Changes to
 * "taskCase" come back through propertyChange, which marks the process dirty and refreshes the
 * field. Focus, key and browse events use the step stored by setInput.
 */
package com.talrero.process.editor.properties.ui;

import com.softwareag.process.agileapps.util.AgileAppsCaseManager;
import com.softwareag.process.agileapps.util.CaseDataWrapper;
import com.talrero.process.editor.ProcessEditorPlugin;
import com.talrero.process.editor.agileapps.QuickTaskCaseDialog;
import com.talrero.process.editor.figures.AbstractStepPart;
import com.talrero.process.editor.utils.IPropertiesConstants;
import com.talrero.process.editor.utils.ProcessEditorUtils;
import com.talrero.process.model.ICase;
import com.talrero.process.model.IInvokeStep;
import com.talrero.process.properties.util.LogicalDataItemManager;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.tabbed.AbstractPropertySection;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

public class TaskCasePropertySection extends AbstractPropertySection implements IPropertiesConstants, PropertyChangeListener
{
    /**
     * Read in openQuickCaseDialog for the preference that decides whether logical data items are
     * added automatically.
     */
    final IPreferenceStore store = ProcessEditorPlugin.getDefault().getPreferenceStore();
	private Text caseName;
	private Button taskCaseButton;
	private AbstractStepPart step;
	private TabbedPropertySheetPage page;
	private CLabel caseLabel;
	/**
	 * Set when the user types in caseName and cleared once the value is written, so losing focus
	 * or pressing Enter without an edit writes nothing.
	 */
	private boolean nameModified = false;
	private Composite taskCaseComposite;

	private ModifyListener listener = new ModifyListener()
	{
		@Override
		@SuppressWarnings("synthetic-access")
		public void modifyText(ModifyEvent event)
		{
			// Only edits to the case name count. refresh detaches this listener while it sets
			// text, so model updates are not taken for typing.
			if ( event.getSource() == caseName ) {
				nameModified = true;
			}
		}
	};
	
	// Listener to enter values on losing focus.
    private FocusListener focusListener = new FocusListener() {

        @Override
        public void focusGained ( final FocusEvent e )
        {
            // n/a
        }

        @Override
        public void focusLost ( final FocusEvent e )
        {
            setProperties();
        }

    };

    // Listener to enter values on "enter" keypress.
    private KeyListener keyListener = new KeyListener() {

        @Override
        public void keyPressed ( final KeyEvent e )
        {
            if ( e.keyCode == SWT.CR )
                setProperties();
        }

        @Override
        public void keyReleased ( KeyEvent e )
        {
            // n/a
        }

    };

    /**
     * Writes the name only if the text changed since the last write. For example, typing and then
     * pressing Enter writes once, and the focus loss that follows writes nothing.
     */
    private void setProperties() {
        IPropertySource properties = (IPropertySource) step.getAdapter(IPropertySource.class);

        if ( nameModified ) {
        	properties.setPropertyValue("taskCase", caseName.getText());
        	nameModified = false;
        }
    }
    
	@Override
	public void createControls(Composite parent, TabbedPropertySheetPage aTabbedPropertySheetPage)
	{
		super.createControls(parent, aTabbedPropertySheetPage);

		page = aTabbedPropertySheetPage;
		
		Composite composite = this.getWidgetFactory().createFlatFormComposite(parent);
		composite.setLayout( new FormLayout() );
 FormData layoutData;
		
		// Composite for the caseName and the browse button
		taskCaseComposite = this.getWidgetFactory().createFlatFormComposite(composite);
		layoutData = new FormData();
		// The row starts FIXED_LABEL_WIDTH from the left; the label on the left ends 6 pixels
		// before that.
		layoutData.left = new FormAttachment(0, FIXED_LABEL_WIDTH);
		layoutData.right = new FormAttachment(100, 6);
		taskCaseComposite.setLayoutData(layoutData);
		// Two columns: the text field takes the spare width and the button keeps its natural size.
		taskCaseComposite.setLayout( new GridLayout(2, false) );

		// caseName
		caseName = getWidgetFactory().createText(taskCaseComposite, "");
        GridData gridData = new GridData( SWT.FILL, SWT.LEFT, true, false );
        caseName.setLayoutData( gridData );
		caseName.addModifyListener(listener);
        caseName.addFocusListener( this.focusListener );
        caseName.addKeyListener( this.keyListener );
		
        // Browse button
        taskCaseButton = this.getWidgetFactory().createButton(taskCaseComposite, Messages.getString("TaskCasePropertySection.browseButtonText"),SWT.PUSH);
        gridData = new GridData( SWT.FILL, SWT.LEFT, false, false );
        taskCaseButton.setLayoutData( gridData );
        taskCaseButton.setToolTipText(Messages.getString("TaskCasePropertySection.browseForCasesTooltip"));
        // Plain and default selection both open the same dialog.
        taskCaseButton.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
	            openQuickCaseDialog( taskCaseComposite );
				
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
	            openQuickCaseDialog( taskCaseComposite );		
			}
		});
		
        // Label
		caseLabel = getWidgetFactory().createCLabel(composite, "");
		layoutData = new FormData();
		layoutData.left = new FormAttachment(0, 0);
		// The label ends 6 pixels short of the field row so the two do not touch.
		layoutData.right = new FormAttachment(0, (FIXED_LABEL_WIDTH - 6));
		layoutData.top = new FormAttachment(taskCaseComposite, 0, SWT.CENTER);
		caseLabel.setLayoutData(layoutData);
		caseLabel.setAlignment(SWT.RIGHT);
		caseLabel.setToolTipText(Messages.getString("TaskCasePropertySection.caseInvokedByTaskTooltip"));
	}

	/**
	 * Copies the step's "taskCase" property into the field when it differs. The modify listener is
	 * detached meanwhile, so nameModified stays unset, and a null value leaves the field as it is.
	 * The label text is reloaded from messages each time.
	 */
	@Override
	public void refresh()
	{
		super.refresh();

		// Requires setInput to have stored a step.
		IPropertySource properties = (IPropertySource) step.getAdapter(IPropertySource.class);

		if (caseName != null && !caseName.isDisposed())
        {
            Object value = properties.getPropertyValue("taskCase");
            if(value != null){
                if(!value.toString().equals(caseName.getText())){
                    caseName.removeModifyListener(listener);
                    caseName.setText(value.toString());
                    caseName.addModifyListener(listener);
                }
            }
        }
		
        String label = Messages.getString("TaskCasePropertySection.case");
        
		if (caseLabel != null && !caseLabel.isDisposed())
			caseLabel.setText(label);
		
	}

	/**
	 * The first selected element must be a step part whose model is an invoke step, since the
	 * model is cast without a check. The field shows the assigned case's name, or is empty when
	 * there is none.
	 */
	@Override
	public void setInput(IWorkbenchPart part, ISelection selection)
	{
		super.setInput(part, selection);

		if (selection instanceof IStructuredSelection)
		{
			Object input = ((IStructuredSelection) selection).getFirstElement();

			if (input instanceof AbstractStepPart)
			{
				this.step = (AbstractStepPart) input;
				IInvokeStep model = (IInvokeStep)this.step.getModel();
				ICase taskCase = model.getTaskCase();
				
				if (taskCase != null) {
					this.caseName.setText(taskCase.getName());
				} else {
					this.caseName.setText("");
				}
				step.getStepModel().addPropertyChangeListener(this);
				page.selectionChanged(part, selection);
			}
		}
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// Only "taskCase" changes count: the process is marked dirty and the field is refreshed.
		if(evt.getPropertyName().equals("taskCase"))
		{
			ProcessEditorUtils.setCurrentProcessDirty();
			refresh();
		}
	}
	
	
/**
 * Opens the case picker for the current step. On OK with a selection, the old case inputs and
 * outputs are removed and a new case model with the picked name and id is created from the
 * diagram's factory and assigned. Then the case manager fetches that case's data and adds its
 * inputs and outputs, with the auto-add preference passed in.
 */
protected void openQuickCaseDialog(Composite composite) {
    QuickTaskCaseDialog caseTaskDialogs = new QuickTaskCaseDialog(composite.getShell(), 
    		Messages.getString("TaskCasePropertySection.casesDialogTitle"),
    		step.getStepModel());

    caseTaskDialogs.open();

    if ( caseTaskDialogs.getReturnCode() == IDialogConstants.OK_ID) {
        if ( caseTaskDialogs.getSelectedAsset() != null )  {
        	
        	
        	boolean autoAdd = store.getBoolean("pref_auto_add_logical_items");
            String name = caseTaskDialogs.getSelectedAsset().getName();
            String id = caseTaskDialogs.getSelectedAsset().getId();
                    
            this.caseName.setText(name);
            IInvokeStep invokeStep = (IInvokeStep) step.getStepModel();
            
            LogicalDataItemManager ldManager = LogicalDataItemManager.getInstance();
            // Runs before the new case is set, so what is removed belongs to the previous case.
            ldManager.removeOldCaseInputsOutputs(invokeStep);
            
            ICase taskCase = invokeStep.getParentContainer().getBpdFactory().newCase();
            taskCase.setName(name);
            taskCase.setId(id);
            invokeStep.setTaskCase(taskCase);
            
            AgileAppsCaseManager manager = new AgileAppsCaseManager(invokeStep.getParentContainer().getBpdFactory(), invokeStep.getParentContainer().getBusinessProcessDiagram().getLogicalServer());
            
            CaseDataWrapper caseData;
            
			// A failure fetching or adding the case data is printed, and the auto-add step below
			// still runs.
			try {
				caseData = manager.getCaseData(id);
	            manager.addInputsOutputs(invokeStep, caseData, autoAdd);
			} catch (Exception e) {
				e.printStackTrace();
			}
            
            // When auto-add is on, logical data items are also added from metadata. The step and
            // source are set before the inputs and outputs are added.
            if(autoAdd)
            {
				ldManager.setStep(invokeStep);
				ldManager.setLogicalDataItemSource(LogicalDataItemManager.dataSource.METADATA);
				ldManager.addLogicalDataItemInputs();
				ldManager.addLogicalDataItemOutputs();
            }
        }
    }
    else {
    	// Reached when the dialog did not return OK; it restores the application the dialog
    	// started with.
    	caseTaskDialogs.setApplication(caseTaskDialogs.getOriginalApp());
    }
}
  
}
