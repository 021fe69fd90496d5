/*
 * Shows a combo of the pool's synchronous receive steps for the selected step and stores the
 * chosen one as that step's reply-to step. setInput fills one shared list of name/value pairs and
 * hands it to the combo viewer. The viewer reads the list through the inner content and label
 * providers. refresh selects the entry whose value equals the current reply-to step's uid value.
 * The selection listener maps the chosen value back to a step of the pool and marks the process
 * dirty. createControls must run before setInput, and setInput before refresh, since each uses
 * fields the earlier call sets.
 */
package com.talrero.process.editor.properties.ui;

import com.talrero.process.editor.figures.AbstractStepPart;
import com.talrero.process.editor.utils.IPropertiesConstants;
import com.talrero.process.editor.utils.ProcessEditorUtils;
import com.talrero.process.model.BpdUtil;
import com.talrero.process.model.IInvokeSendStep;
import com.talrero.process.model.IPool;
import com.talrero.process.model.IReceiveStep;
import com.talrero.process.model.IStep;
import com.talrero.process.model.IUid;
import com.talrero.process.model.NameValuePair;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.tabbed.AbstractPropertySection;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

public class AssociatedReceivePropertySection extends AbstractPropertySection implements IPropertiesConstants {
    private ComboViewer receiveStepViewer;
    private AbstractStepPart step;
    private TabbedPropertySheetPage page;
    private ArrayList<NameValuePair> stepsList;

    @Override
    public void createControls(Composite parent, TabbedPropertySheetPage aTabbedPropertySheetPage) {
        super.createControls(parent, aTabbedPropertySheetPage);
        // Kept so that setInput can pass the new selection on to the page.
        page = aTabbedPropertySheetPage;
        Composite composite = getWidgetFactory().createFlatFormComposite(parent);
        createClient(composite);
    }

    private void createClient(Composite composite) {
        // This list object is created once and then cleared and refilled by each setInput, so it
        // stays the viewer's input across selections.
        stepsList = new ArrayList<NameValuePair>();
        FormData data;

        data = new FormData();
        // Starts the combo FIXED_LABEL_WIDTH pixels from the left, which leaves room for the label
        // placed to its left below.
        data.left = new FormAttachment(0, FIXED_LABEL_WIDTH);
        data.top = new FormAttachment(0, 4);
        receiveStepViewer = new ComboViewer(composite);
        receiveStepViewer.setContentProvider(new ReceiveStepContentProvider());
        receiveStepViewer.setLabelProvider(new ReceiveStepLabelProvider());
        receiveStepViewer.setInput(stepsList);
        receiveStepViewer.getControl().setLayoutData(data);
        receiveStepViewer.addSelectionChangedListener(new ReceiveStepSelectionListener());
        receiveStepViewer.getControl().setLayoutData(data);

        CLabel labelLabel = getWidgetFactory().createCLabel(composite, com.talrero.process.editor.Messages.getString("StepPart.properties.replyTo")); //$NON-NLS-1$

        data = new FormData();
        data.left = new FormAttachment(0, 0);
        data.right = new FormAttachment(receiveStepViewer.getControl());
        // The label's right edge is attached to the combo's left edge, and the label is centred
        // vertically on the combo.
        data.top = new FormAttachment(receiveStepViewer.getControl(), 0, SWT.CENTER);
        labelLabel.setLayoutData(data);
        labelLabel.setAlignment(SWT.RIGHT);
        labelLabel.setToolTipText(com.talrero.process.editor.Messages.getString("AssociatedReceivePropertySection.replyTo.tooltip")); //$NON-NLS-1$
    }

    /**
     * {@inheritDoc} 
     */
    public void refresh() {
        // Only an invoke-send step that has a reply-to step changes the combo; in any other case
        // the combo is left as it is.
        IStep s = step.getStepModel();
        IReceiveStep rStep = null;
        if (s instanceof IInvokeSendStep) {
            rStep = ((IInvokeSendStep) s).getReplyToStep();
        }
        if (rStep != null) {
            setReceiveStep(rStep.getUid().getValue());
        }
    }

    /**
     * {@inheritDoc} 
     */
    public void setInput(IWorkbenchPart part, ISelection selection) {
        super.setInput(part, selection);

        if (selection instanceof IStructuredSelection) {
            Object input = ((IStructuredSelection) selection).getFirstElement();
            if (input instanceof AbstractStepPart) {
                step = (AbstractStepPart) input;
                IPool pool = ((IStep)step.getModel()).getParentContainer().getParentPool();
                // Cleared first so that receive steps of a previously selected step's pool do not
                // stay in the list.
                stepsList.clear();
                BpdUtil.getSynchronousReceiveStepList(pool, stepsList); // gets all the synchronous receive steps of the pool
                // Setting the input again makes the viewer read the refilled list through the
                // content provider.
                receiveStepViewer.setInput(stepsList);
                page.selectionChanged(part, selection);
            }
        }
    }
    
    class ReceiveStepSelectionListener implements ISelectionChangedListener {
        public void selectionChanged(SelectionChangedEvent event) {
            Object source = event.getSource();
            ISelection selection = ((ComboViewer)source).getSelection();
            if (selection == null)
                return;
            if (selection instanceof IStructuredSelection) {
                IStructuredSelection structuredSelection = (IStructuredSelection)selection;
                Object firstElement = structuredSelection.getFirstElement();
                if (firstElement instanceof NameValuePair) {
                    IPropertySource adapter = (IPropertySource)step.getAdapter(IPropertySource.class);
                    // The pairs hold only the uid's string value, so the matching IUid key is
                    // found by scanning the map's keys and comparing getValue() with the pair's
                    // value.
                    Map<IUid, IStep> masterStepsMap = ((IStep)step.getModel()).getParentContainer().getParentPool().getMasterStepsMap();
                    NameValuePair st = (NameValuePair)firstElement;
                    Set<IUid> uids = masterStepsMap.keySet();
                    Iterator<IUid> iter= uids.iterator();
                    IUid selected = null;
                    // Keeps the last key that matches. For example, a pair with value "42" selects
                    // the key whose getValue() returns "42".
                    while(iter.hasNext()) {
                        IUid uid = iter.next();
                        if(uid.getValue().equals(st.getValue()))
                            selected = uid;
                    }
                    IStep stp = step.getStepModel();
                    // Only invoke-send steps get the reply-to step, but the process is marked
                    // dirty for any selected pair.
                    if (stp instanceof IInvokeSendStep) {
                        ((IInvokeSendStep)stp).setReplyToStep((IReceiveStep)masterStepsMap.get(selected));
                    }
                    ProcessEditorUtils.setCurrentProcessDirty();
                }
            }
        }
    }
    
    /**
     * Finds the index of the first pair whose value equals stepID and selects that index in the
     * combo. This works because the content provider returns the list in order, so list index i is
     * combo item i. A null or blank id, a missing or non-ArrayList input, or no match leaves the
     * selection unchanged.
     */
    private void setReceiveStep(String stepID) {
        if (receiveStepViewer == null || stepID == null || stepID.trim().length() == 0)
            return;
        Object input = receiveStepViewer.getInput();
        if (input == null || !(input instanceof ArrayList))
            return;
        ArrayList steps = (ArrayList)input;
        for (int i = 0; i < steps.size(); i++) {
            NameValuePair step = (NameValuePair)steps.get(i);
            if (stepID.equals(step.getValue())) {
                receiveStepViewer.getCombo().select(i);
                break;
            }
        }
    }

    // --------------------------------------------------------------------
    // ReceiveStepContentProvider
    // --------------------------------------------------------------------
    class ReceiveStepContentProvider implements IStructuredContentProvider {
        /**
         * Returns the pairs as an array in list order, and null for any input that is not an
         * ArrayList.
         */
        public Object[] getElements(Object inputElement) {
            Object[] entities = null;
            if (inputElement != null && inputElement instanceof ArrayList) {
                ArrayList<NameValuePair> arrayList = (ArrayList)inputElement;
                entities = arrayList.toArray(new NameValuePair[arrayList.size()]);
            }
            return entities;
        }

        public void dispose() {
        }

        public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {

        }
    }

    // --------------------------------------------------------------------
    // ReceiveStepLabelProvider
    // --------------------------------------------------------------------
    class ReceiveStepLabelProvider extends LabelProvider {
        /**
         * The combo shows each pair's name, while its value serves as the step id for matching.
         */
        public String getText(Object element) {
            if (element == null) {
                return ""; //$NON-NLS-1$
            }

            if (element instanceof NameValuePair) {
                return ((NameValuePair)element).getName();
            }

            return super.getText(element);
        }
    }
}
