/*
 * Edits the label and description of a selected swimlane through two text fields. Typing in either
 * field writes both values to the swimlane part's property source through one shared
 * ModifyListener. Model changes come back through propertyChange, which calls refresh to copy the
 * property values into the fields. setInput records the part and registers on its model, and
 * relies on createControls having stored the page.
 */
package com.talrero.process.editor.properties.ui;

import com.talrero.process.editor.figures.SwimlanePart;
import com.talrero.process.editor.utils.IPropertiesConstants;
import com.talrero.process.model.ISwimlane;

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
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.tabbed.AbstractPropertySection;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

public class SwimlanePropertySection
	extends AbstractPropertySection
	implements IPropertiesConstants, PropertyChangeListener {

	/**
	 * Shown beside the actor label; its text is written as the "label" property.
	 */
	private Text userName;
	private Text description;	
	
	private SwimlanePart step;
	private TabbedPropertySheetPage page;

	/**
	 * Shared by both fields, so a keystroke in either one writes both properties, including the
	 * unchanged one. It does nothing until setInput has picked a swimlane.
	 */
	private ModifyListener listener = new ModifyListener()
	{
		@Override
		@SuppressWarnings("synthetic-access")
		public void modifyText(ModifyEvent event)
		{
			if (step != null)
			{
				IPropertySource properties = (IPropertySource) step.getAdapter(IPropertySource.class);
	
				properties.setPropertyValue("label", userName.getText());
				properties.setPropertyValue("description", description.getText());
			}
		}
	};

	@Override
	public void createControls(Composite parent, TabbedPropertySheetPage aTabbedPropertySheetPage)
	{
		super.createControls(parent, aTabbedPropertySheetPage);

		// Stored for setInput, which forwards the selection to the page.
		page = aTabbedPropertySheetPage;
		
		Composite composite = getWidgetFactory().createFlatFormComposite(parent);
		FormData data;

		userName = getWidgetFactory().createText(composite, "");
		data = new FormData();
		// Fields start FIXED_LABEL_WIDTH pixels from the left and stop 5 pixels short of the right
		// edge; each label fills the space to the left of its field.
		data.left = new FormAttachment(0, FIXED_LABEL_WIDTH);
		data.right = new FormAttachment(100, -5);
		data.top = new FormAttachment(0, 4);
		userName.setLayoutData(data);
		userName.addModifyListener(listener);
		
		CLabel labelLabel = getWidgetFactory().createCLabel(composite, Messages.getString("StepPart.properties.actor"));
		data = new FormData();
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(userName);
		// The label is aligned to the vertical center of its field so the two line up.
		data.top = new FormAttachment(userName, 0, SWT.CENTER);
		labelLabel.setLayoutData(data);
		labelLabel.setAlignment(SWT.RIGHT);
		labelLabel.setToolTipText(Messages.getString("StepPart.properties.swimlaneActor.tooltip"));

		description = getWidgetFactory().createText(composite, "");
		data = new FormData();
		data.left = new FormAttachment(0, FIXED_LABEL_WIDTH);
		data.right = new FormAttachment(100, -5);
		// Placed 8 pixels below the name field.
		data.top = new FormAttachment(userName, 8);
		description.setLayoutData(data);
		description.addModifyListener(listener);

		labelLabel = getWidgetFactory().createCLabel(composite, Messages.getString("StepPart.properties.description"));
		data = new FormData();
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(description);
		data.top = new FormAttachment(description, 0, SWT.CENTER);
		labelLabel.setLayoutData(data);
		labelLabel.setAlignment(SWT.RIGHT);
		labelLabel.setToolTipText(Messages.getString("StepPart.properties.swimlaneDescription.tooltip"));
	}

	/**
	 * Copies the property values into the fields, with null shown as empty text. The listener is
	 * detached during setText so that filling a field does not write the same values back to the
	 * model. Text is only set when it differs, which leaves a matching field untouched.
	 */
	@Override
	public void refresh()
	{
		super.refresh();

		// Nothing to show until setInput has stored a swimlane.
		if (step == null) {
			return;
		}

		IPropertySource properties = (IPropertySource) step.getAdapter(IPropertySource.class);

		if (userName != null && !userName.isDisposed())
		{
			userName.removeModifyListener(listener);
			Object value = properties.getPropertyValue("label");

			if (value == null) {
				value = "";
			}
			if (!(value.equals(userName.getText()))) {
				userName.setText(value == null ? "" : value.toString());
			}

			userName.addModifyListener(listener);
		}

		if (description != null && !description.isDisposed())
		{
			properties = (IPropertySource) step.getAdapter(IPropertySource.class);

			description.removeModifyListener(listener);
			Object value = properties.getPropertyValue("description");

			if (value == null) {
				value = "";
			}
			if (!(value.equals(description.getText()))) {
				description.setText(value == null ? "" : value.toString());
			}

			description.addModifyListener(listener);
		}
	}

	@Override
	public void setInput(IWorkbenchPart part, ISelection selection)
	{
		// The base class gets the selection first. Then the swimlane comes from the first selected
		// element, and any other selection keeps the previous swimlane.
		super.setInput(part, selection);

		if (selection instanceof IStructuredSelection)
		{
			Object input = ((IStructuredSelection) selection).getFirstElement();

			if (input instanceof SwimlanePart)
			{
				step = (SwimlanePart) input;
				((ISwimlane)step.getModel()).addPropertyChangeListener(this);
				page.selectionChanged(part, selection);
			}
		}
	}

	/**
	 * Any model change, whatever the property, refreshes both fields.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		refresh();		
	}
}
