package com.talrero.process.editor.properties.ui;

import com.talrero.process.editor.figures.ConnectionLabelEditPart;
import com.talrero.process.editor.figures.TransitionEditPart;
import com.talrero.process.editor.utils.IPropertiesConstants;
import com.talrero.process.model.ITransition;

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
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.views.properties.tabbed.AbstractPropertySection;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

/**
 * DescriptionPropertySection class is responsible for providing the 
 * property section to edit the description property of a transition.
 * Description is shown on the Properties view for a selected transition
 * or its connection label.
 *
 */
public class DescriptionPropertySection extends AbstractPropertySection
		implements IPropertiesConstants, PropertyChangeListener {
	private Text description;

	private TransitionEditPart transPart;

	private ITransition transition;

	private TabbedPropertySheetPage page;

	/**
	 * Modify listener responsible for committing changes made in the description field
	 */
	private ModifyListener listener = new ModifyListener() {
		// Fires on every keystroke, so each edit is committed to the transition immediately.
		public void modifyText(ModifyEvent arg0) {
			if (transition != null) {
				transition.setDescription(description.getText());
			}
		}
	};

	/* (non-Javadoc)
	 * @see org.eclipse.ui.views.properties.tabbed.AbstractPropertySection#createControls(org.eclipse.swt.widgets.Composite, org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage)
	 */
	public void createControls(Composite parent,
			TabbedPropertySheetPage aTabbedPropertySheetPage) {
		super.createControls(parent, aTabbedPropertySheetPage);
		page = aTabbedPropertySheetPage;
		Composite composite = getWidgetFactory().createFlatFormComposite(
				parent);
		createClient(composite);
	}

	/**
	 * This method creates controls for the property section
	 * @param composite
	 */
	private void createClient(Composite composite) {
		description = getWidgetFactory().createText(composite, "",
				SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
		FormData data = new FormData();
		// The text field starts after the fixed label width plus a 5 pixel gap, leaving room for
		// the label placed to its left.
		data.left = new FormAttachment(0, FIXED_LABEL_WIDTH + 5);
		data.right = new FormAttachment(100, -5);
		data.top = new FormAttachment(0, 4);
		data.height = 80;
		description.setLayoutData(data);
		//Register the modifyListener on the description
		description.addModifyListener(listener);
		CLabel label = getWidgetFactory().createCLabel(composite,
				Messages.getString("StepPart.properties.description"));
		data = new FormData();
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(description);
		// The label is vertically centred on the 80 pixel high text field instead of lining up
		// with its top.
		data.top = new FormAttachment(description, 0, SWT.CENTER);
		label.setLayoutData(data);
		label.setAlignment(SWT.RIGHT);
		label.setToolTipText(Messages.getString("StepPart.properties.description.tooltip"));
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.views.properties.tabbed.AbstractPropertySection#refresh()
	 */
	public void refresh() {
		super.refresh();
		// refresh can be reached from model change events after the widget is gone, so a disposed
		// field is skipped.
		if (description == null || description.isDisposed())
			return;
		//Unregister modifyListener on description
		description.removeModifyListener(listener);
		// With no transition the listener stays removed, so typing has no effect until a
		// transition is selected and refreshed.
		if (transition != null) {
			String value = transition.getDescription();
			// Setting the same text again is skipped to keep the caret and avoid redundant modify
			// events; a null description leaves the field unchanged.
			if (value != null && !value.equals(description.getText())) {
				description.setText(value);
			}
			//Register modifyListener on description
			description.addModifyListener(listener);
		}

	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.views.properties.tabbed.AbstractPropertySection#setInput(org.eclipse.ui.IWorkbenchPart, org.eclipse.jface.viewers.ISelection)
	 */
	public void setInput(IWorkbenchPart part, ISelection selection) {
		super.setInput(part, selection);
		if (selection instanceof IStructuredSelection) {
			Object input = ((IStructuredSelection) selection).getFirstElement();
			if (input instanceof TransitionEditPart) {
				transPart = (TransitionEditPart) input;
				if (transition != null) {
					transition.removePropertyChangeListener(this);
				}
				transition = (ITransition) transPart.getModel();
				// The section leaves the previous transition before adding itself, so it keeps a
				// single registration on the current transition.
				transition.addPropertyChangeListener(this);
			}
			else if(input instanceof ConnectionLabelEditPart) {
				// For a label, the transition comes from the label model's text model rather than
				// from the part itself.
				if (transition != null) {
					transition.removePropertyChangeListener(this);
				}
				transition = (ITransition) ((ConnectionLabelEditPart) input).getModel().getTextModel();
				transition.addPropertyChangeListener(this);
			}
			page.selectionChanged(part, selection);
		}
	}

	/* (non-Javadoc)
	 * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		// Any property change on the transition reloads the whole field from the model.
		refresh();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.views.properties.tabbed.AbstractPropertySection#dispose()
	 */
	public void dispose() {
		if (transition != null) {
			transition.removePropertyChangeListener(this);
		}
		super.dispose();
	}
}
