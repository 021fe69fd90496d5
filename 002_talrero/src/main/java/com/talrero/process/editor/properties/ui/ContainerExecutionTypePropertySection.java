/*
 * Lets the user switch a container step between the BPMN subprocess and the legacy subprocess
 * execution type with two radio buttons in a tabbed Properties view. setInput binds the section to
 * the selected step part and subscribes it to that step's model. A "containerType" change then
 * calls refresh, which syncs the radios, enables them only when the container is not nested in
 * another container, and pushes the type down to every nested container. A switch may first ask
 * for confirmation when boundary events would be affected; once accepted, the page is reselected
 * so that it shows the sections for the new type. createControls must run before setInput, because
 * setInput uses the page that createControls stores.
 */
package com.talrero.process.editor.properties.ui;

import com.talrero.process.editor.ProcessEditor;
import com.talrero.process.editor.figures.AbstractStepPart;
import com.talrero.process.editor.utils.IPropertiesConstants;
import com.talrero.process.model.IContainerStep;
import com.talrero.process.model.IContainerStep.ContainerType;
import com.talrero.process.model.IErrorEventStep;
import com.talrero.process.model.IEvent;
import com.talrero.process.model.IEvent.EventType;
import com.talrero.process.model.IPool;
import com.talrero.process.model.IStep;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.views.properties.tabbed.AbstractPropertySection;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

/** This Section is specifically for the Container Execution Type feature in the Properties view
 * for Containers like BS & SubProcess. 
 * 
 */

public class ContainerExecutionTypePropertySection
    extends AbstractPropertySection implements IPropertiesConstants , PropertyChangeListener{

    /**
     * Selected step part; the section listens on its model and moves that registration to the new
     * step whenever the selection changes.
     */
    private AbstractStepPart step;
    /**
     * Tabbed page, kept so that the section can push selections back to it after a type change.
     */
    private TabbedPropertySheetPage page;
	private Button bpmnSubprocessBtn;
	private Button webmSubprocessBtn;
	/**
	 * Workbench part from the last setInput; processEditor is set only when that part is a
	 * ProcessEditor, and it supplies the dialog shell and the root content model.
	 */
	private IWorkbenchPart part;
	private ProcessEditor processEditor;
    /**
     * Creates the  Composite for a "Container Execution Type" property section for BS and SubProcess
     * 
     * @param parent Composite
     * @param tabbedPropertySheetPage Tabbed PropertySheetPage
     * 
     */
    public void createControls(Composite parent, 
                               TabbedPropertySheetPage tabbedPropertySheetPage) {
        super.createControls(parent, tabbedPropertySheetPage);
        
        parent.setLayout(new FormLayout());

 		page = tabbedPropertySheetPage;

        Composite btnComposite = getWidgetFactory().createComposite(parent);
		// Two columns place both radio buttons side by side in a single row.
		btnComposite.setLayout(new GridLayout(2, false));
        
        FormData data = new FormData();
        data.left = new FormAttachment(0, FIXED_LABEL_WIDTH + 2);
        data.right = new FormAttachment(100, -11);
        data.top = new FormAttachment(0, 4);
        data.bottom = new FormAttachment(100, -4);
        btnComposite.setLayoutData(data);
        
        bpmnSubprocessBtn = getWidgetFactory()
				.createButton(btnComposite,
				Messages.getString("ContainerExecutionTypePropertySection.bpmnSubprocess"), SWT.RADIO); //$NON-NLS-1$
        // Each radio carries its ContainerType as data, so the shared listener reads the target
        // type from whichever button fired.
        bpmnSubprocessBtn.setData(ContainerType.BPMN_SUBPROCESS);
        bpmnSubprocessBtn.addSelectionListener(btnListener);

        webmSubprocessBtn = getWidgetFactory()
				.createButton(btnComposite,
				Messages.getString("ContainerExecutionTypePropertySection.webmSubprocess"), SWT.RADIO); //$NON-NLS-1$
        webmSubprocessBtn.setData(ContainerType.LEGACY_WEBM_SUBPROCESS);
        webmSubprocessBtn.addSelectionListener(btnListener);
        
        data = new FormData();
        data.left = new FormAttachment(0, 0);
        data.right = new FormAttachment(btnComposite, -6);
        data.top = new FormAttachment(btnComposite, 0, SWT.CENTER);
        
        CLabel fieldLabel = getWidgetFactory()
				.createCLabel(parent,
				Messages.getString("ContainerExecutionTypePropertySection.type")); //$NON-NLS-1$
        fieldLabel.setLayoutData(data);
        fieldLabel.setAlignment(SWT.RIGHT);
        fieldLabel.setToolTipText(Messages.getString("ContainerExecutionTypePropertySection.tooltip")); //$NON-NLS-1$
    }
    
	/**
	 * The field initializer runs at construction, so this listener already exists when
	 * createControls registers it. Radio buttons fire for both the button losing the selection and
	 * the button gaining it, and the getSelection test lets only the newly selected button act.
	 */
	private SelectionListener btnListener = new SelectionListener() {

		public void widgetDefaultSelected(SelectionEvent e) {
		}

		public void widgetSelected(SelectionEvent e) {
			if (e.getSource() instanceof Button
					&& ((Button) e.getSource()).getSelection()) {
				IStep model = (IStep) step.getModel();
				if (model != null && model instanceof IContainerStep) {
					IContainerStep containerStep = (IContainerStep) model;

					boolean answer = true;

					// Leaving the BPMN type asks for confirmation only when the container has
					// boundary events; with none, the answer stays true and the switch goes ahead
					// silently. A type other than these two leaves the click unhandled.
					if (containerStep.getContainerType().equals(
							ContainerType.BPMN_SUBPROCESS)) {
						Map<String, IStep> boundaryEvents = containerStep
								.getBoundaryEvents();
						if (boundaryEvents != null && boundaryEvents.size() > 0) {
							answer = MessageDialog
									.openConfirm(
											processEditor.getEditorSite()
													.getShell(),
											Messages
													.getString("ContainerExecutionTypePropertySection.0"), //$NON-NLS-1$
											Messages
													.getString("ContainerExecutionTypePropertySection.1") //$NON-NLS-1$
													+ Messages
															.getString("ContainerExecutionTypePropertySection.2") //$NON-NLS-1$
													+ Messages
															.getString("ContainerExecutionTypePropertySection.3")); //$NON-NLS-1$
						}

						if (answer) {
							containerStep.setContainerType((ContainerType) ((Button) e
									.getSource()).getData());

							// Selecting the editor and then the step again makes the page handle
							// the step as a new selection, so its sections are rebuilt for the new
							// type; any exception raised while doing this is ignored.
							try {
								if (processEditor != null && part != null) {
									ISelection selection = new StructuredSelection(
											processEditor);
									page.selectionChanged(part, selection);
									selection = new StructuredSelection(step);
									page.selectionChanged(part, selection);
								}
							} catch (Exception exp) {

							}

						} else {
							// On refusal the model is left unchanged, and refresh puts the radio
							// selection back on the current type.
							refresh();
						}

					} else if (containerStep.getContainerType().equals(
							ContainerType.LEGACY_WEBM_SUBPROCESS)) {
						Map<String, IStep> boundaryEvents = containerStep
								.getBoundaryEvents();
						// Leaving the legacy type only affects boundary error events that are
						// non-interrupting; for example, with one such error event and one timer
						// event, only the error event is collected and the prompt is shown.
						List<IEvent> errorEvents = new LinkedList<IEvent>();
						if (boundaryEvents != null && boundaryEvents.size() > 0) {
							for (IStep s : boundaryEvents.values()) {
								if (s instanceof IErrorEventStep
										&& ((IEvent) s)
												.getEventType()
												.equals(
														EventType.INTERMEDIATE_BOUNDARY_NONINTERRUPTING)) {
									errorEvents.add((IEvent) s);
								}
							}
							if (errorEvents.size() > 0) {
								answer = MessageDialog
										.openConfirm(
												processEditor.getEditorSite()
														.getShell(),
												Messages
														.getString("ContainerExecutionTypePropertySection.0"), //$NON-NLS-1$
												Messages
														.getString("ContainerExecutionTypePropertySection.4") //$NON-NLS-1$
														+ Messages
																.getString("ContainerExecutionTypePropertySection.5") //$NON-NLS-1$
														+ Messages
																.getString("ContainerExecutionTypePropertySection.3")); //$NON-NLS-1$
							}
						}

						if (answer) {
							// On acceptance the collected events become interrupting before the
							// type changes; when none were collected, the loop does nothing.
							for (IEvent event : errorEvents) {
								event
										.setEventType(EventType.INTERMEDIATE_BOUNDARY_INTERRUPTING);
							}
							containerStep.setContainerType((ContainerType) ((Button) e
									.getSource()).getData());
							try {
								if (processEditor != null && part != null) {
									ISelection selection = new StructuredSelection(
											processEditor);
									page.selectionChanged(part, selection);
									selection = new StructuredSelection(step);
									page.selectionChanged(part, selection);
								}
							} catch (Exception exp) {

							}
						} else {
							refresh();
						}
					}

				}
			}
		}
	};

	public void refresh() {
		super.refresh();
		// The disposed checks make refresh do nothing once the widgets are gone, since model
		// change events also call it.
		if (bpmnSubprocessBtn != null && !bpmnSubprocessBtn.isDisposed()
				&& webmSubprocessBtn != null && !webmSubprocessBtn.isDisposed()) {
			IStep model = (IStep) step.getModel();
			if (model != null && model instanceof IContainerStep) {
				IContainerStep containerStep = (IContainerStep) model;
				if (containerStep.getContainerType().equals(
						ContainerType.BPMN_SUBPROCESS)) {
					bpmnSubprocessBtn.setSelection(true);
					webmSubprocessBtn.setSelection(false);
				} else if (containerStep.getContainerType().equals(
						ContainerType.LEGACY_WEBM_SUBPROCESS)) {
					webmSubprocessBtn.setSelection(true);
					bpmnSubprocessBtn.setSelection(false);
				}

				// Both radios are disabled when the parent is a container step that is neither a
				// pool nor the editor's root content, that is, when this container is nested
				// inside another container, whose type is pushed down to it.
				if (model.getParentContainer() instanceof IContainerStep
						&& !(model.getParentContainer() instanceof IPool)
						&& !((IContainerStep) model.getParentContainer())
								.equals(processEditor.getRootEditPart()
										.getContents().getModel())) {
					webmSubprocessBtn.setEnabled(false);
					bpmnSubprocessBtn.setEnabled(false);
				} else {
					webmSubprocessBtn.setEnabled(true);
					bpmnSubprocessBtn.setEnabled(true);
				}
				// Each refresh pushes this container's type to every container nested inside it.
				setContainerType(containerStep);
			}
		}
	}

	/**
	 * Works depth-first: each nested container step takes its parent's type and passes it on. For
	 * example, A (BPMN) holding B, which holds C, sets both B and C to BPMN; an empty list ends
	 * the recursion.
	 */
	private void setContainerType(IContainerStep step) {
		List<IStep> steps = step.getContainerList();

		if (steps.size() > 0) {
			for (IStep s : steps) {
				if (s instanceof IContainerStep) {
					((IContainerStep) s).setContainerType(step
							.getContainerType());
					setContainerType((IContainerStep) s);
				}
			}
		}
	}
	
    /**
     * This method sets the Step Model for the AbstractStepPart
     * 
     * @param part IWorkbenchPart
     * @param selection ISelection
     * 
     */
	public void setInput(IWorkbenchPart part, ISelection selection) {
		super.setInput(part, selection);
		this.part = part;

		if (selection instanceof IStructuredSelection) {

			Object input = ((IStructuredSelection) selection).getFirstElement();

			if (input instanceof AbstractStepPart) {
				// first remove any listeners this section has currently
				// registered with
				if (step != null) {
					// Unregistering from the old model stops the section from refreshing for a
					// step it no longer shows.
					step.getStepModel().removePropertyChangeListener(this);
				}
				// set the new step
				step = (AbstractStepPart) input;

				// listen for model changes
				step.getStepModel().addPropertyChangeListener(this);
				// Only an editor part updates processEditor and forwards the selection to the
				// page; for any other part, processEditor keeps its earlier value.
				if (part instanceof ProcessEditor) {
					ProcessEditor editor = (ProcessEditor) part;
					processEditor = editor;
					page.selectionChanged(part, selection);
				}
			}
		}
	}

	/**
	 * Called by the step model; only "containerType" changes refresh the section, and other
	 * property names are ignored.
	 */
	public void propertyChange(PropertyChangeEvent event) {
		// get the event name
		String eventName = event.getPropertyName();

		// updating only for container type change
		if (eventName.equals("containerType")) { //$NON-NLS-1$
			refresh();
		}
	}
}
