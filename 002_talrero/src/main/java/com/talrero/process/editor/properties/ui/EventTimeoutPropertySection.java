/*
 * Shows a labelled timeout editor for the selected timer event step. setInput records the step
 * model and registers the selected edit part as a listener on the step's timeout. Each refresh
 * disposes every control in the parent and rebuilds them through showControls, which creates a
 * TimeoutEditor and registers this section on that editor's timeout model, then lays the view out
 * again. Any property change reported by that model marks the current process dirty.
 */
package com.talrero.process.editor.properties.ui;

import com.talrero.process.editor.figures.TimerEventStepEditPart;
import com.talrero.process.editor.properties.ui.editors.TimeoutEditor;
import com.talrero.process.editor.utils.IPropertiesConstants;
import com.talrero.process.editor.utils.ProcessEditorUtils;
import com.talrero.process.model.ITimeout;
import com.talrero.process.model.ITimerEventStep;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.views.properties.tabbed.AbstractPropertySection;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

/**
 * Timeout Property Section for Timer Event Step
 */
public class EventTimeoutPropertySection extends AbstractPropertySection implements PropertyChangeListener,
		IPropertiesConstants {

	protected ITimeout timeout;
	private Composite timeoutEditorTable;
	private Composite parent;
	private ITimerEventStep stepModel;

	@Override
	public void createControls(Composite parent, TabbedPropertySheetPage tabbedPropertySheetPage) {
		super.createControls(parent, tabbedPropertySheetPage);
		// The FormLayout is what makes the FormData set in showControls place the editor and the
		// label.
		parent.setLayout(new FormLayout());
		this.parent = parent;
	}

	public void showControls() {
		FormData data = new FormData();
		parent.setBackgroundMode(SWT.INHERIT_FORCE);
		// create a timeout editor
		TimeoutEditor timeoutEditor = new TimeoutEditor(parent, stepModel.getTimeout(), stepModel);
		ITimeout timeout = timeoutEditor.getTimeoutModel();
		timeout.addPropertyChangeListener(this);
		timeoutEditorTable = timeoutEditor.create();
		// This GridData is replaced by the FormData set a few lines below, which is the one the
		// parent's FormLayout uses.
		timeoutEditorTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		data.top = new FormAttachment(0, 4);
		// The editor starts 6 pixels past FIXED_LABEL_WIDTH, which leaves a gap after the label,
		// whose right edge sits at FIXED_LABEL_WIDTH.
		data.left = new FormAttachment(0, FIXED_LABEL_WIDTH + 6);
		timeoutEditorTable.setLayoutData(data);

		// Create a label
		CLabel label = getWidgetFactory().createCLabel(parent,
				Messages.getString("EventTimeoutPropertySection.timeout.title")); //$NON-NLS-1$
		label.setAlignment(SWT.RIGHT);
		data = new FormData();
		data.top = new FormAttachment(timeoutEditorTable, 0, SWT.CENTER);
		data.right = new FormAttachment(0, IPropertiesConstants.FIXED_LABEL_WIDTH);
		label.setLayoutData(data);
	}

	public void refresh() {
		// Every refresh recreates the controls, so this section is registered again on the timeout
		// model of each new editor.
		disposeComposites();
		showControls();
		// Lays out from the grandparent with all descendants so that the recreated children get
		// sized and placed.
		parent.getParent().layout(true, true);
	}

	@Override
	public void setInput(IWorkbenchPart part, ISelection selection) {
		super.setInput(part, selection);

		if (selection instanceof IStructuredSelection) {
			Object inputSelection = ((IStructuredSelection) selection).getFirstElement();
			try {
				if (inputSelection instanceof TimerEventStepEditPart) {
					stepModel = (ITimerEventStep) ((TimerEventStepEditPart) inputSelection).getModel();
					timeout = stepModel.getTimeout();
					// The edit part is added as a listener on the timeout each time such a part is
					// passed to setInput.
					timeout.addPropertyChangeListener((TimerEventStepEditPart) inputSelection);
				}
			} catch (Exception e) {
				// Any exception here is only printed, and the earlier stepModel and timeout stay
				// in place.
				e.printStackTrace();
			}
		}
	}

	private void disposeComposites() {
		for (Control child : parent.getChildren()) {
			if (child != null && !child.isDisposed()) {
				child.dispose();
			}
		}
		// Disposes the editor table as well if it was not already disposed as one of the parent's
		// children.
		if (timeoutEditorTable != null && !timeoutEditorTable.isDisposed()) {
			timeoutEditorTable.dispose();
		}
	}

	public void propertyChange(PropertyChangeEvent evt) {
		// Marks the process dirty for any property change, whatever property changed.
		ProcessEditorUtils.setCurrentProcessDirty();
	}

	public void dispose() {
		super.dispose();
	}
}
