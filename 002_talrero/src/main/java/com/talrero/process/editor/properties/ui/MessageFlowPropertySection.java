/*
 * Property-sheet tab that edits the description of a message flow. setInput finds the flow through
 * either a transition edit part or a connection label whose text model is a message flow. It then
 * moves this section's property-change registration to the new flow and to that flow's source
 * step, and loads the description into a multi-line text box. Each edit in the box is written
 * straight to the flow. Any property change reported by the flow or its step marks the current
 * process dirty.
 */
package com.talrero.process.editor.properties.ui;

import com.talrero.process.editor.figures.ConnectionLabelEditPart;
import com.talrero.process.editor.figures.TransitionEditPart;
import com.talrero.process.editor.utils.IPropertiesConstants;
import com.talrero.process.editor.utils.ProcessEditorUtils;
import com.talrero.process.model.IMessageFlow;
import com.talrero.process.model.IMessageFlowSource;
import com.talrero.process.model.IStep;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.views.properties.tabbed.AbstractPropertySection;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

public class MessageFlowPropertySection extends AbstractPropertySection implements PropertyChangeListener, IPropertiesConstants {
	private IMessageFlow flow; // our Model
	/**
	 * Source step of the current flow, held so that its listener can be removed when another flow
	 * is selected.
	 */
	private IMessageFlowSource stepModel;
	private Text descriptionTextBox;

	public void createControls(Composite parent, TabbedPropertySheetPage aTabbedPropertySheetPage) {
		super.createControls(parent, aTabbedPropertySheetPage);

		Composite composite = getWidgetFactory().createFlatFormComposite(parent);
		FormData data;

		// Description
		data = new FormData();
		// The text area runs from the fixed label width to 5 pixels short of the right edge.
		data.left = new FormAttachment(0, FIXED_LABEL_WIDTH);
		data.right = new FormAttachment(100, -5);
		data.top = new FormAttachment(0, 4);

		Composite textArea = getWidgetFactory().createComposite(composite);
		textArea.setLayout(new GridLayout());
		textArea.setLayoutData(data);

		int options = SWT.MULTI | SWT.WRAP | SWT.V_SCROLL;
		descriptionTextBox = getWidgetFactory().createText(textArea, "", options); //$NON-NLS-1$
		GridData gd = new GridData(GridData.FILL, GridData.FILL, true, true);
		// The preferred height is 55 pixels, while FILL with grab on both axes lets the box
		// stretch.
		gd.heightHint = 55;
		descriptionTextBox.setLayoutData(gd);
		descriptionTextBox.addModifyListener(modifyListener);

		CLabel descriptionLabel = getWidgetFactory().createCLabel(composite, Messages.getString("MessageFlowSection.descriptionLabel")); //$NON-NLS-1$
		descriptionLabel.setToolTipText(Messages.getString("MessageFlowSection.descriptionLabel.tooltip")); //$NON-NLS-1$
		data = new FormData();
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(textArea);
		data.top = new FormAttachment(textArea, 0, SWT.CENTER);
		descriptionLabel.setLayoutData(data);
		descriptionLabel.setAlignment(SWT.RIGHT);
	}
	
	private ModifyListener modifyListener = new ModifyListener() {
		// The whole text is written to the flow on every modification. The setText in initValues
		// also raises a modify event, so the value just loaded is written back once.
		public void modifyText(ModifyEvent evt) {
			if (evt.getSource() instanceof Text) {
				Text text = (Text) evt.getSource();
				flow.setDescription(text.getText());
			}
		}
	};

	/**
	 * Any property change from the flow or its source step marks the process dirty, whichever
	 * property it was.
	 */
	public void propertyChange(PropertyChangeEvent evt) {
        ProcessEditorUtils.setCurrentProcessDirty();
	}
	
    @Override
	public void setInput(IWorkbenchPart part, ISelection selection) {
		super.setInput(part, selection);
		// A non-structured selection leaves the section on its previous flow.
		if (! (selection instanceof IStructuredSelection))
			return;

		Object inputSelection = ((IStructuredSelection) selection).getFirstElement();
		IMessageFlow msgFlowModel = null;
		
		if (inputSelection instanceof TransitionEditPart) {
			TransitionEditPart ep = (TransitionEditPart) inputSelection;
			msgFlowModel = (IMessageFlow) ep.getModel();
		}
		else if (inputSelection instanceof ConnectionLabelEditPart) {
			ConnectionLabelEditPart conn = (ConnectionLabelEditPart) inputSelection;
		 	// A label whose text model is not a message flow leaves msgFlowModel null, and the
		 	// check below returns without changing anything.
		 	if(conn.getModel().getTextModel() instanceof IMessageFlow){ 
		 		msgFlowModel = (IMessageFlow) conn.getModel().getTextModel();
		 	}
		}
		else
			return;
		
		// Selecting the same flow again returns early, so listeners are not added twice and the
		// box is not reloaded over the user's edits.
		if (msgFlowModel == null || flow == msgFlowModel)
			return;

		/*
		 * Manage PropertyChangeListeners
		 */
		if (flow != null) {
			// The old registrations are removed before switching, so a flow or step that is no
			// longer shown stops marking the process dirty.
			flow.removePropertyChangeListener(this);
		}

		if (stepModel != null) {
			((IStep) stepModel).removePropertyChangeListener(this);
		}

		// New top level events
		flow = msgFlowModel;
		flow.addPropertyChangeListener(this);

		// Listen for changes to the Step
		stepModel = flow.getSource();
		((IStep) stepModel).addPropertyChangeListener(this);

		initValues();
	}

	private void initValues() {
		// Nothing is loaded while the controls are not yet created or are already disposed.
		if (descriptionTextBox == null || descriptionTextBox.isDisposed())
			return;
		
		String value = ""; //$NON-NLS-1$
		
		if (flow != null) {
			value = flow.getDescription();
			// A null description is shown as empty text.
			if (value == null)
				value = ""; //$NON-NLS-1$
		}
		descriptionTextBox.setText(value);

	}

}
