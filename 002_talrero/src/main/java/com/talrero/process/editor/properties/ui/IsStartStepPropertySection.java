/*
 * Shows a checkbox that marks a receive step as the start event of the process. createControls
 * stores the parent, setInput stores the selected ReceiveStepPart, and refresh rebuilds the
 * composite, gets the part's IPropertySource and sets the box from its "isStartStep" value.
 * Checking writes START only when the step has no incoming transitions, and the listener then
 * turns on service-required for non-start and adapter-notification steps. refresh must run before
 * the user can click, because the listener uses the property source that refresh caches.
 */
package com.talrero.process.editor.properties.ui;

import com.talrero.process.editor.figures.ReceiveStepPart;
import com.talrero.process.editor.figures.TransitionEditPart;
import com.talrero.process.editor.utils.IPropertiesConstants;
import com.talrero.process.model.IContainerStep;
import com.talrero.process.model.IEvent;
import com.talrero.process.model.IPool;
import com.talrero.process.model.IPoolStep;
import com.talrero.process.model.IReceiveStep;
import com.talrero.process.model.IStep;
import com.talrero.process.model.ITransition;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.tabbed.AbstractPropertySection;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

public class IsStartStepPropertySection extends AbstractPropertySection implements IPropertiesConstants {

    private ReceiveStepPart startStep;

    private Button          checkBox;

    /**
     * Set in refresh and read by the selection listener to record the service-required change.
     */
    private IPropertySource properties;

    private Composite parent;

    private Composite mainComposite;

    @Override
    public void createControls(Composite parent, TabbedPropertySheetPage aTabbedPropertySheetPage) {
        super.createControls(parent, aTabbedPropertySheetPage);
        parent.setLayout(new FormLayout());
        this.parent = parent;
    }

    public void createComposite() {
        mainComposite = getWidgetFactory().createFlatFormComposite(parent);
        // The inner composite uses a GridLayout for the checkbox, while it is itself placed with
        // FormData in the parent's FormLayout.
        mainComposite.setLayout(new GridLayout());
        
        FormData data = new FormData();
        data.left = new FormAttachment(0, 5);
        data.right = new FormAttachment(100, 0);
        data.top = new FormAttachment(0, 4);
        
        mainComposite.setLayoutData(data);
        // The step's current name is passed as a message argument, so the label names the step
        // being edited.
        checkBox = getWidgetFactory().createButton(mainComposite,
                Messages.getString("StepPart.properties.isStartStepLabel", new Object[] { startStep.getStepModel().getName() }),
                SWT.CHECK);

        checkBox.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
        
        checkBox.setToolTipText(Messages.getString("IsStartStepPropertySection.isStartStep.tooltip"));//$NON-NLS-1$

        checkBox.addSelectionListener(new SelectionListener() {

            public void widgetDefaultSelected(SelectionEvent e) {
            }

            public void widgetSelected(SelectionEvent e) {
                boolean selected = ((Button)e.widget).getSelection();
                IStep step = startStep.getStepModel();
                // Checking only sets START when the step has no incoming transitions;
                // otherwise, and on uncheck, it becomes an intermediate catch.
                if (selected && getIncomingConnectionCount()==0) {
                    ((IReceiveStep)step).setEventType(IEvent.EventType.START);
                } else {
                    ((IReceiveStep)step).setEventType(IEvent.EventType.INTERMEDIATE_CATCH);
                }
                
                // Checked after the event type has been set above. The service-required flag is
                // only ever turned on here and is never cleared when the box is unchecked.
                IReceiveStep startStepModel = (IReceiveStep)step;
                if(!startStepModel.isStartStep() || startStepModel.getReceiveType().equals(IReceiveStep.ReceiveType.ADAPTERNOTIFICATION)){
                	// The value goes both to the property source and straight to the model.
                	IsStartStepPropertySection.this.properties.setPropertyValue("isStartStepServiceRequired", true);
                	startStepModel.setIsServiceRequired(true);
                }
               
            }
        });
        mainComposite.layout();
        mainComposite.pack();
    }

    @Override
    public void refresh() {

        if (mainComposite != null && !mainComposite.isDisposed()) {
            mainComposite.dispose();
        }

        super.refresh();
        createComposite();
        // The property source is cached here for the listener, so a click before the first refresh
        // has none to use.
        properties = (IPropertySource)startStep.getAdapter(IPropertySource.class);
        Object value = properties.getPropertyValue("isStartStep"); //$NON-NLS-1$
        // Assumes the property source returns a Boolean for "isStartStep".
        checkBox.setSelection((Boolean) value);
        int connectionCount =  getIncomingConnectionCount();
        // For example, a step with one incoming transition that is not a start step gets a
        // disabled box. A step that is already a start step stays enabled even with incoming
        // transitions, so it can still be unchecked.
        if (connectionCount>0 && !((Boolean) value)){
            checkBox.setEnabled(false);
        }
        IStep step = startStep.getStepModel();
        IReceiveStep eventStep = (IReceiveStep) step;
        // Pool steps skip this check. Any other step whose parent container is a container step
        // but not a pool cannot be a start step, so its box is disabled.
        if(!(eventStep instanceof IPoolStep)){
        	 if(eventStep.getParentContainer() != null && 
        		 eventStep.getParentContainer() instanceof IContainerStep && 
        		 !(eventStep.getParentContainer() instanceof IPool))
        		 checkBox.setEnabled(false);
        }
       
    }

    @Override
    public void setInput(IWorkbenchPart part, ISelection selection) {
        super.setInput(part, selection);
        if (selection instanceof IStructuredSelection) {
            Object input = ((IStructuredSelection)selection).getFirstElement();
            if (input instanceof ReceiveStepPart) {
                startStep = (ReceiveStepPart)input;
            }
        }
    }

    /**
     * Counts the part's target connections whose model is an ITransition; every connection is cast
     * to TransitionEditPart. For example, two incoming transitions give 2, and the box can then
     * only be unchecked.
     */
    public int getIncomingConnectionCount() {
        int count = 0;
        List incoming = startStep.getTargetConnections(); 
        for (Iterator iter = incoming.iterator(); iter.hasNext();) {
            TransitionEditPart step = (TransitionEditPart)iter.next();
            if (step.getModel() instanceof ITransition) {
                ++count;
            }
        }        
        return count;
    }
}
