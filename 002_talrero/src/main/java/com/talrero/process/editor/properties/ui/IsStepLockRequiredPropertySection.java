/*
 * Shows a checkbox, labelled for running a task in parallel, that is bound to a step's "stepLock"
 * property. Unlike sections that rebuild on each refresh, the box is created once in
 * createControls and reused. setInput stores the selected step part, passes the selection on to
 * the sheet page and copies a parent container's lock into the step; refresh shows the value.
 * Toggling the box writes the value to the step and to every step nested inside it.
 */
package com.talrero.process.editor.properties.ui;

import com.talrero.process.editor.figures.AbstractStepPart;
import com.talrero.process.editor.figures.ContainerStepPart;
import com.talrero.process.editor.utils.IPropertiesConstants;

import java.util.List;
import java.util.Set;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.tabbed.AbstractPropertySection;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

public class IsStepLockRequiredPropertySection extends AbstractPropertySection implements IPropertiesConstants {

    private AbstractStepPart step;

    private Button                  checkBox;
    
    /**
     * Kept so setInput can pass each new selection on to the page.
     */
    private TabbedPropertySheetPage page;
    Set<AbstractStepPart> tgtStepList;
    
    /**
     * Held in a field so that refresh can remove and add back this same listener instance.
     */
    private SelectionListener listener = new SelectionListener() {

        public void widgetDefaultSelected(SelectionEvent e) {
        }

        public void widgetSelected(SelectionEvent e) {
            IPropertySource properties = (IPropertySource)step.getAdapter(IPropertySource.class);
            properties.setPropertyValue("stepLock",checkBox.getSelection()); //$NON-NLS-1$ 
            // Containers pass the value on to all their nested steps, which keeps them consistent
            // with the existing rule that steps inside a container follow its lock.
            updateChildren(step, checkBox.getSelection());
        }
    };
   
    @Override
    public void createControls(Composite parent, TabbedPropertySheetPage aTabbedPropertySheetPage) {
        super.createControls(parent, aTabbedPropertySheetPage);
        page = aTabbedPropertySheetPage;
        Composite composite = getWidgetFactory().createFlatFormComposite(parent);
        
        checkBox = getWidgetFactory().createButton(composite, Messages.getString("IsStepLockRequiredPropertySection.runTaskInParallel"), SWT.CHECK);
        FormData data = new FormData();
        data.left = new FormAttachment(0, FIXED_LABEL_WIDTH);
        data.top = new FormAttachment(0, 4);
        checkBox.setLayoutData(data);
        checkBox.setToolTipText(Messages.getString("IsStepLockRequiredPropertySection.runTaskInParallel.tooltip"));
        // Starts unchecked until the first refresh reads the real value.
        checkBox.setSelection(false);
        checkBox.addSelectionListener(listener);
    }

    @Override
    public void refresh() {
        super.refresh();
        IPropertySource properties = (IPropertySource)step.getAdapter(IPropertySource.class);
        // The listener is detached while the box is updated and attached again at the end of
        // refresh.
        checkBox.removeSelectionListener(listener);
        // Steps inside a container inherit the lock from it, so the box is read-only there. It is
        // enabled again for steps outside a container.
        checkBox.setEnabled(!(step.getParent() instanceof ContainerStepPart));
        Object value = properties.getPropertyValue("stepLock"); //$NON-NLS-1$
        // Going through toString accepts either a Boolean or the string "true"; any other value
        // shows as unchecked.
        checkBox.setSelection(Boolean.parseBoolean(value.toString()));
        checkBox.addSelectionListener(listener);
    }

    @Override
    public void setInput(IWorkbenchPart part, ISelection selection) {
        super.setInput(part, selection);
        if (selection instanceof IStructuredSelection) {
            Object input = ((IStructuredSelection)selection).getFirstElement();
            // Assumes the first selected element is an AbstractStepPart.
            step = (AbstractStepPart)input;
            page.selectionChanged(part, selection);
            // A step inside a container takes the container model's current lock, so refresh then
            // shows the inherited value.
            if(null != step.getParent() && step.getParent() instanceof ContainerStepPart){
                AbstractStepPart cStep = (AbstractStepPart) step.getParent();
                IPropertySource properties = (IPropertySource)step.getAdapter(IPropertySource.class);
                properties.setPropertyValue("stepLock", cStep.getStepModel().getStepLock()); //$NON-NLS-1$ 
            }
               
        }
    }
    
    /**
     * @param step
     */
    public void updateChildren(AbstractStepPart step, boolean selection) {
        // Walks the part tree depth-first: a nested container's children are set before the
        // container itself, and every child, container or not, gets the value. For example,
        // container A holding container B with step C sets C first and then B.
        List children = step.getChildren();
        for (int i = 0 ; i < children.size(); i++ ) {
            Object o = children.get(i);
            if (o instanceof ContainerStepPart) {
                updateChildren((AbstractStepPart)o,selection); 
            }
            AbstractStepPart cStep = (AbstractStepPart) o;
            IPropertySource properties = (IPropertySource)cStep.getAdapter(IPropertySource.class);
            properties.setPropertyValue("stepLock",selection); //$NON-NLS-1$ 
        }
    }
  
}
