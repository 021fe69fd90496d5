/*
 * Lets the user pick which step of the process diagram handles cancellation, shown as a property
 * tab for a selected ContainerPart. setInput must run first: it stores the part, its
 * IPropertySource and the diagram. aboutToBeShown then uses the diagram to rebuild a read-only
 * combo of candidate handler steps, with a "none" placeholder at index 0. refresh reads the
 * "cancelHandler" property and selects the matching combo entry. Choosing an entry writes it back
 * through the part's property source.
 */
package com.talrero.process.editor.properties.ui;

import com.talrero.process.editor.UniqueStepNameProvider;
import com.talrero.process.editor.figures.ContainerPart;
import com.talrero.process.editor.utils.IPropertiesConstants;
import com.talrero.process.editor.utils.ProcessEditorUtils;
import com.talrero.process.model.BpdUtil;
import com.talrero.process.model.IBusinessProcessDiagram;
import com.talrero.process.model.IStep;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.tabbed.AbstractPropertySection;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

public class ProcessCancelHandlersPropertySection extends
		AbstractPropertySection implements IPropertiesConstants, PropertyChangeListener {
	/**
	 * Created once in createControls; its children are disposed and recreated each time the
	 * section is shown.
	 */
	private Composite composite;

    private ContainerPart processEditor;

    /**
     * Cached by setInput and read by refreshCancelHandler; the selection listener looks the
     * adapter up again instead of using this field.
     */
    private IPropertySource properties;

    // comboViewer
    private ComboViewer cancelStepViewer;

    /**
     * Diagram of the selected part, used only to list the candidate handler steps.
     */
    private IBusinessProcessDiagram bpd;

    /**
     * Placeholder inserted at index 0 of the combo input. refreshCancelHandler also uses it when
     * the property is null, so an unset handler selects the first entry.
     */
    private NoneSelectedStep noCancelSelectedStep = new NoneSelectedStep();

    @Override
    public void createControls(Composite parent,
                               TabbedPropertySheetPage aTabbedPropertySheetPage) {
        super.createControls(parent, aTabbedPropertySheetPage);

        // Only the empty container is built here; the combo and label are added in aboutToBeShown,
        // once setInput has supplied the diagram.
        this.composite = getWidgetFactory().createFlatFormComposite(parent);
        this.composite.setLayout(new FormLayout());
    }

    private void createCancelHandlerSteps() {
        // The combo starts FIXED_LABEL_WIDTH pixels from the left edge and 8 pixels from the top,
        // leaving the left strip for its label.
        FormData data = new FormData();
        data.left = new FormAttachment(0, FIXED_LABEL_WIDTH);
        data.top = new FormAttachment(0, 8);

        Combo cancelHandlerCombo = new Combo(this.composite, SWT.READ_ONLY);
        this.cancelStepViewer = new ComboViewer(cancelHandlerCombo);

        this.cancelStepViewer.setContentProvider(new ArrayContentProvider());
        this.cancelStepViewer.setLabelProvider(new UniqueStepNameProvider());
        // Candidate steps come from one internal pool of the diagram. Inserting the placeholder at
        // position 0 shifts every real step down by one, so three candidate steps become four
        // combo entries with the first real step at index 1.
        ArrayList<IStep> possibleCancelSteps = BpdUtil
            .getPossibleProcessHandlerSteps(BpdUtil.getAnInternalPool(this.bpd));
        possibleCancelSteps.add(0, this.noCancelSelectedStep);
        this.cancelStepViewer.setInput(possibleCancelSteps);

        this.cancelStepViewer.getControl().setLayoutData(data);

        this.cancelStepViewer
            .addSelectionChangedListener(new CancelStepsSelectionListener());

        CLabel cancelStepLabel = getWidgetFactory().createCLabel(this.composite,
                Messages.getString("ProcessEditor.properties.cancelstep.text")); //$NON-NLS-1$
        data = new FormData();
        // The label fills the space from the left edge to 5 pixels before the combo and is centred
        // vertically on it.
        data.left = new FormAttachment(0, 0);
        data.right = new FormAttachment(cancelHandlerCombo, -5);
        data.top = new FormAttachment(cancelHandlerCombo, 0, SWT.CENTER);
        cancelStepLabel.setLayoutData(data);
        cancelStepLabel.setAlignment(SWT.RIGHT);
		cancelStepLabel
				.setToolTipText(Messages
						.getString("ProcessCancelHandlersPropertySection.ProcessEditor.properties.cancelstep.tooltip")); //$NON-NLS-1$
	}

    class CancelStepsSelectionListener implements ISelectionChangedListener {
        /*
         * (non-Javadoc)
         * 
         * @see
         * org.eclipse.jface.viewers.ISelectionChangedListener#selectionChanged
         * (org.eclipse.jface.viewers.SelectionChangedEvent)
         */
        public void selectionChanged(SelectionChangedEvent event) {
            // The source is cast to ComboViewer, which holds because this listener is only
            // registered on cancelStepViewer.
            Object source = event.getSource();
            ISelection selection = ((ComboViewer) source).getSelection();

            if (selection == null) {
                return;
            }

            if (selection instanceof IStructuredSelection) {
                IStructuredSelection structuredSelection = (IStructuredSelection) selection;

                Object firstElement = structuredSelection.getFirstElement();
                // The placeholder is an IStep too, so choosing it also passes this test and is
                // written as the property value.
                if (firstElement instanceof IStep) {
                    IPropertySource properties = (IPropertySource) (ProcessCancelHandlersPropertySection.this.processEditor
                        .getAdapter(IPropertySource.class));
                    properties.setPropertyValue("cancelHandler", (IStep) firstElement); //$NON-NLS-1$
                }
            }
        }
    }

    private void setCancelHandlerStep(IStep cancelStep) {
        // Does nothing before aboutToBeShown has built the combo, so an earlier refresh has no
        // visible effect.
        if (this.cancelStepViewer != null) {
            Object input = this.cancelStepViewer.getInput();
            if (input != null && input instanceof Collection<?>) {
                // The input is copied into a list so the match can be found by position. No sorter
                // is set, so ArrayContentProvider keeps this order and list index i is combo item
                // i.
                ArrayList<?> values = new ArrayList<Object>((Collection<?>) input);
                for (int i = 0; i < values.size(); i++) {
                    IStep step = (IStep) values.get(i);
                    if (step.equals(cancelStep)) {
                        // Selecting on the SWT combo directly sends no selection event, so this
                        // does not trigger CancelStepsSelectionListener or write the property
                        // back. If no entry equals the given step, the previous selection stays.
                        this.cancelStepViewer.getCombo().select(i);
                        this.cancelStepViewer.refresh();
                        return;
                    }
                }
            }
        }
    }

    @Override
    public void aboutToBeShown() {
        super.aboutToBeShown();
        // Rebuilding on every show makes the candidate list follow the steps currently in the
        // diagram, and disposing first keeps old combos from piling up in the form.
        for (Control child : this.composite.getChildren()) {
            child.dispose();
        }
        createCancelHandlerSteps();
    }

    @Override
    public void refresh() {
        super.refresh();
        refreshCancelHandler();
    }

    private void refreshCancelHandler() {
        // Example: with no handler set the property is null, the placeholder is used instead, and
        // the search in setCancelHandlerStep stops at index 0.
        Object value = this.properties.getPropertyValue("cancelHandler"); //$NON-NLS-1$
        if (value == null) {
            value = this.noCancelSelectedStep;
        }
        setCancelHandlerStep((IStep) value);
    }

    @Override
    public void setInput(IWorkbenchPart part, ISelection selection) {
        super.setInput(part, selection);

        // Assert.isTrue throws if the selection is not structured or its first element is not a
        // ContainerPart.
        Assert.isTrue(selection instanceof IStructuredSelection);
        Object input = ((IStructuredSelection) selection).getFirstElement();
        Assert.isTrue(input instanceof ContainerPart);
        this.processEditor = (ContainerPart) input;
        this.properties = (IPropertySource) this.processEditor
            .getAdapter(IPropertySource.class);
        // The part's model is cast to IStep. Its parent pool leads to the diagram that
        // createCancelHandlerSteps reads.
        this.bpd = ((IStep) this.processEditor.getModel()).getParentPool()
            .getBusinessProcessDiagram();
    }

    public void propertyChange(PropertyChangeEvent evt) {
        // Any property change reported to this section marks the open process as modified.
        ProcessEditorUtils.setCurrentProcessDirty();
    }
}
