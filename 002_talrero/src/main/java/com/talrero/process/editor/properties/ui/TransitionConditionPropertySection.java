/*
 * Edits the condition of the selected transition through an ExpandableConditionEditorSection.
 * setInput accepts either a TransitionEditPart or a ConnectionLabelEditPart whose text model is a
 * transition. It moves this listener from the previous transition and its source step to the new
 * ones, and rebuilds the editor only when a different transition is selected. propertyChange
 * handles events from the model and from the editor. A "validateTransitionType" event carries a
 * proposed type, which is checked against the source step before it is applied. Every change
 * except color and bendpoint marks the current process dirty.
 */
package com.talrero.process.editor.properties.ui;

import com.talrero.process.editor.figures.ConnectionLabelEditPart;
import com.talrero.process.editor.figures.TransitionEditPart;
import com.talrero.process.editor.properties.ui.editors.ExpandableConditionEditorSection;
import com.talrero.process.editor.utils.BoldFontHolder;
import com.talrero.process.editor.utils.IPropertiesConstants;
import com.talrero.process.editor.utils.ProcessEditorUtils;
import com.talrero.process.model.IEvent;
import com.talrero.process.model.IEvent.EventType;
import com.talrero.process.model.IStep;
import com.talrero.process.model.ITransition;
import com.talrero.process.model.ITransition.TransitionType;
import com.talrero.process.model.ITransitionSource;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.views.properties.tabbed.AbstractPropertySection;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

public class TransitionConditionPropertySection extends
		AbstractPropertySection implements PropertyChangeListener,
		IPropertiesConstants {
	private BoldFontHolder boldFontHolder;
	protected ITransition transition;

	private Composite parent;
	private ITransitionSource stepModel;

	/**
	 * Typed as Object so that disposeSection can dispose either a condition editor or a plain
	 * Composite.
	 */
	private Object conditionEditor;

	public TransitionConditionPropertySection() {
	}

	@Override
	public void createControls(Composite parent,
			TabbedPropertySheetPage aTabbedPropertySheetPage) {
		super.createControls(parent, aTabbedPropertySheetPage);
		// Holds display resources; dispose releases both its font and its colors.
		boldFontHolder = new BoldFontHolder(parent.getDisplay());
		parent.setLayout(new GridLayout());
		// Fill both ways so the condition editor can take all of the tab's space.
		parent.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		this.parent = parent;
	}

	public void showControls() {

		if (transition != null) {

			// Removes this listener from the old editor and disposes it before the new one is
			// created, so the parent holds only one editor.
			disposeSection();

			conditionEditor = new ExpandableConditionEditorSection(parent,
					getWidgetFactory(), transition);

			((ExpandableConditionEditorSection) conditionEditor)
					.addPropertyChangeListener(this);
			((ExpandableConditionEditorSection) conditionEditor).getSection()
					.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		}
	}

	@Override
	public void setInput(IWorkbenchPart part, ISelection selection) {
		if (selection instanceof IStructuredSelection) {
			Object inputSelection = ((IStructuredSelection) selection)
					.getFirstElement();
			ITransition newTransModel = null;
			if (inputSelection instanceof TransitionEditPart) {
				newTransModel = ((ITransition) ((TransitionEditPart) inputSelection)
						.getModel());
			} else if (inputSelection instanceof ConnectionLabelEditPart) {

				if (((ConnectionLabelEditPart) inputSelection).getModel()
						.getTextModel() instanceof ITransition) {
					// Label edit parts are accepted only when they label a transition; labels of
					// other models leave newTransModel null.
					newTransModel = (ITransition) ((ConnectionLabelEditPart) inputSelection)
							.getModel().getTextModel();
				}

			}

			// If the selection is not a transition, or is the transition already shown, nothing
			// changes: the editor, its listeners and the super input all stay as they were.
			if (newTransModel == null || transition == newTransModel) {

				return;
			}

			if (transition != null) {
				// Listeners are detached from the old transition and its source first; otherwise
				// edits to a transition that is no longer shown would keep marking the process
				// dirty.
				transition.removePropertyChangeListener(this);

			}

			if (stepModel != null) {
				((IStep) stepModel).removePropertyChangeListener(this);
			}

			transition = newTransModel;

			transition.addPropertyChangeListener(this);

			// The source is cast to IStep to register the listener, which assumes every transition
			// source is a step.
			stepModel = transition.getSource();
			((IStep) stepModel).addPropertyChangeListener(this);

			super.setInput(part, selection);

			disposeSection();

			showControls();

			// Without this layout pass the newly created editor would not be sized inside the
			// parent.
			parent.layout();
		}

	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {

		if (evt.getPropertyName().equals("validateTransitionType")) { //$NON-NLS-1$
			// The new value is the proposed transition type; it is applied through setType only
			// after both checks below pass.
			if (evt.getNewValue() != null
					&& evt.getNewValue() instanceof ITransition.TransitionType) {
				TransitionType type = (TransitionType) evt.getNewValue();

				// check reception timeouts on start event
				if (stepModel instanceof IEvent
						&& ((IEvent) stepModel).getEventType().equals(
								EventType.START)
						&& type.equals(TransitionType.TIMEOUT)) {

					// Example: if the source is a START event and the proposed type is TIMEOUT, an
					// error dialog is shown and the type is left unchanged.
					MessageDialog
							.openError(
									parent.getShell(),
									Messages.getString("StepTransitionsPropertySection.NoTimeoutOnReceive.windowTitle"), //$NON-NLS-1$
									Messages.getString("StepTransitionsPropertySection.NoTimeoutOnReceive")); //$NON-NLS-1$

					return;

				}

				// The source step decides whether the type is allowed; the error text names the
				// type and says one transition type per group.
				if (!stepModel.validateTransitionType(type)) {
					MessageDialog.openError(
							parent.getShell(),
							"", //$NON-NLS-1$
							Messages.getString(
									"StepTransitionsPropertySection.OneTransitionTypePerGroup", new Object[] { type })); //$NON-NLS-1$

					return;
				}

				((ExpandableConditionEditorSection) evt.getSource())
						.getTransition().setType(type);

			}
		}
		// A rejected validation has already returned above, so it never reaches this point and
		// never marks the process dirty. An accepted one falls through and does. For example,
		// "bendpoint" and "color" events are skipped, while "validateTransitionType" with a valid
		// type marks the process dirty.
		if (!evt.getPropertyName().equals("color") //$NON-NLS-1$
				&& !evt.getPropertyName().equals(
						"bendpoint")) { //$NON-NLS-1$
			ProcessEditorUtils.setCurrentProcessDirty();
		}
	}

	private void disposeSection() {
		if (conditionEditor != null) {
			if (conditionEditor instanceof ExpandableConditionEditorSection) {
				((ExpandableConditionEditorSection) conditionEditor)
						.removePropertyChangeListener(this);

				if (!((ExpandableConditionEditorSection) conditionEditor)
						.getSection().isDisposed()) {
					((ExpandableConditionEditorSection) conditionEditor)
							.dispose();
				}
			} else if (conditionEditor instanceof Composite) {
				if (!((Composite) conditionEditor).isDisposed()) {
					((Composite) conditionEditor).dispose();
				}
			}

		}
	}

	@Override
	public void dispose() {
		super.dispose();

		// Null when createControls never ran.
		if (boldFontHolder != null) {
			boldFontHolder.dispose();
			boldFontHolder.disposeColors();
		}

		// Removes this section as a listener from the editor and disposes the editor's widgets.
		disposeSection();
	}

}
