/*
 * Lets the user pick which step of the process diagram handles errors, shown as a property tab for
 * a selected ContainerPart. setInput runs first and keeps the part, its IPropertySource and its
 * diagram. aboutToBeShown rebuilds a read-only combo from that diagram, listing candidate handler
 * steps behind a "none" placeholder at index 0. refresh looks up the "errorHandler" property and
 * selects its entry. A user choice in the combo is stored back under the same property name.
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

public class ProcessErrorHandlersPropertySection extends AbstractPropertySection
		implements IPropertiesConstants,
		PropertyChangeListener {
	/**
	 * Made once in createControls and kept; only its children are replaced when the section is
	 * shown.
	 */
	private Composite composite;

    private ContainerPart processEditor;

    /**
     * Filled by setInput and used by refreshErrorHandler. ErrorStepsSelectionListener fetches the
     * adapter from processEditor itself rather than reading this field.
     */
    private IPropertySource properties;

    // comboViewer
    private ComboViewer errorStepViewer;

    /**
     * Source of the steps offered in the combo.
     */
    private IBusinessProcessDiagram bpd;

    /**
     * Stands for "no error handler". It is the first combo entry and the value shown when the
     * property is null.
     */
    private NoneSelectedStep noErrorSelectedStep = new NoneSelectedStep();

    @Override
    public void createControls(Composite parent,
                               TabbedPropertySheetPage aTabbedPropertySheetPage) {
        super.createControls(parent, aTabbedPropertySheetPage);

        // The combo and label are not created here; they need the diagram, which setInput provides
        // before aboutToBeShown builds them.
        this.composite = getWidgetFactory().createFlatFormComposite(parent);
        this.composite.setLayout(new FormLayout());
    }

    private void createErrorHandlerSteps() {
        FormData data = new FormData();
        // The combo is placed FIXED_LABEL_WIDTH pixels in and 8 pixels down, so the label can
        // occupy the strip to its left.
        data.left = new FormAttachment(0, FIXED_LABEL_WIDTH);
        data.top = new FormAttachment(0, 8);

        Combo errorHandlerCombo = new Combo(this.composite, SWT.READ_ONLY);
        this.errorStepViewer = new ComboViewer(errorHandlerCombo);

        this.errorStepViewer.setContentProvider(new ArrayContentProvider());
        this.errorStepViewer.setLabelProvider(new UniqueStepNameProvider());
        // Steps are taken from one internal pool of the diagram. Putting the placeholder first
        // moves each real step one place on; two candidates give three entries, the first
        // candidate at index 1.
        ArrayList<IStep> possibleErrorSteps = BpdUtil
            .getPossibleProcessHandlerSteps(BpdUtil.getAnInternalPool(this.bpd));
        possibleErrorSteps.add(0,  this.noErrorSelectedStep);
        this.errorStepViewer.setInput(possibleErrorSteps);

        this.errorStepViewer.getControl().setLayoutData(data);

        this.errorStepViewer
            .addSelectionChangedListener(new ErrorStepsSelectionListener());

        CLabel errorStepLabel = getWidgetFactory().createCLabel(this.composite,
                Messages.getString("ProcessEditor.properties.errorstep.text")); //$NON-NLS-1$
        data = new FormData();
        // The label runs from the left edge to 5 pixels short of the combo, right-aligned and
        // centred on the combo's height.
        data.left = new FormAttachment(0, 0);
        data.right = new FormAttachment(errorHandlerCombo, -5);
        data.top = new FormAttachment(errorHandlerCombo, 0, SWT.CENTER);
        errorStepLabel.setLayoutData(data);
        errorStepLabel.setAlignment(SWT.RIGHT);
		errorStepLabel
				.setToolTipText(Messages
						.getString("ProcessErrorHandlersPropertySection.ProcessEditor.properties.errorstep.tooltip")); //$NON-NLS-1$
	}

    class ErrorStepsSelectionListener implements ISelectionChangedListener {
        /*
         * (non-Javadoc)
         * 
         * @see
         * org.eclipse.jface.viewers.ISelectionChangedListener#selectionChanged
         * (org.eclipse.jface.viewers.SelectionChangedEvent)
         */
        public void selectionChanged(SelectionChangedEvent event) {
            Object source = event.getSource();
            // The cast to ComboViewer holds because this listener is added only to
            // errorStepViewer.
            ISelection selection = ((ComboViewer) source).getSelection();

            if (selection == null) {
                return;
            }

            if (selection instanceof IStructuredSelection) {
                IStructuredSelection structuredSelection = (IStructuredSelection) selection;

                Object firstElement = structuredSelection.getFirstElement();
                // The placeholder also is an IStep, so selecting it passes here and is stored as
                // the property value like any real step.
                if (firstElement instanceof IStep) {
                    IPropertySource properties = (IPropertySource) (ProcessErrorHandlersPropertySection.this.processEditor
                        .getAdapter(IPropertySource.class));
                    properties.setPropertyValue("errorHandler", (IStep) firstElement); //$NON-NLS-1$
                }
            }
        }
    }

    private void setErrorHandlerStep(IStep errorStep) {
        // Returns quietly if the combo has not been built yet, for example when refresh runs
        // before the section is shown.
        if (this.errorStepViewer != null) {
            Object input = this.errorStepViewer.getInput();
            if (input != null && input instanceof Collection<?>) {
                // Copying the input gives positional access. With no sorter on the viewer,
                // ArrayContentProvider shows elements in list order, so index i of this list is
                // item i of the combo.
                ArrayList<?> values = new ArrayList<Object>((Collection<?>) input);
                for (int i = 0; i < values.size(); i++) {
                    IStep step = (IStep) values.get(i);
                    if (step.equals(errorStep)) {
                        // Calling select on the SWT combo directly fires no selection event, so
                        // ErrorStepsSelectionListener stays silent and the property is not written
                        // again. When nothing matches, the combo keeps whatever it showed before.
                        this.errorStepViewer.getCombo().select(i);
                        this.errorStepViewer.refresh();
                        return;
                    }
                }
            }
        }
    }

    @Override
    public void aboutToBeShown() {
        super.aboutToBeShown();
        // The controls are rebuilt each time the section is shown, after setInput has supplied the
        // diagram. The previous controls are disposed first.
        for (Control child : this.composite.getChildren()) {
            child.dispose();
        }
        createErrorHandlerSteps();

    }

    @Override
    public void refresh() {
        super.refresh();
        refreshErrorHandler();
    }

    private void refreshErrorHandler() {
        // Example: a diagram without an error handler returns null here, the placeholder stands
        // in, and setErrorHandlerStep selects entry 0.
        Object value = this.properties.getPropertyValue("errorHandler"); //$NON-NLS-1$
        if (value == null) {
            value = this.noErrorSelectedStep;
        }
        setErrorHandlerStep((IStep) value);
    }

    @Override
    public void setInput(IWorkbenchPart part, ISelection selection) {
        super.setInput(part, selection);

        // Assert.isTrue throws unless the selection is structured and its first element is a
        // ContainerPart.
        Assert.isTrue(selection instanceof IStructuredSelection);
        Object input = ((IStructuredSelection) selection).getFirstElement();
        Assert.isTrue(input instanceof ContainerPart);
        this.processEditor = (ContainerPart) input;
        this.properties = (IPropertySource) this.processEditor
            .getAdapter(IPropertySource.class);
        // The part's model must be an IStep; the diagram is reached through its parent pool and
        // later read by createErrorHandlerSteps.
        this.bpd = ((IStep) this.processEditor.getModel()).getParentPool()
            .getBusinessProcessDiagram();
    }

    public void propertyChange(PropertyChangeEvent evt) {
    	// Each property change delivered to this section flags the current process as modified.
    	ProcessEditorUtils.setCurrentProcessDirty();
    }
}
