/*
 * Shows a step's actor property in a single text box and writes edits back through the step's
 * IPropertySource adapter under the key "actor". setInput records the selected AbstractStepPart,
 * subscribes to its step model and calls refresh, so createControls must have run first for
 * refresh to have a widget to fill. refresh reads the value into the box with the modify listener
 * detached. propertyChange calls refresh only for location events.
 */
package com.talrero.process.editor.properties.ui;

import com.talrero.process.editor.Messages;
import com.talrero.process.editor.figures.AbstractStepPart;
import com.talrero.process.editor.utils.IPropertiesConstants;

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

/**
 * Property sheet control for setting the actor property
 * 
 */
public class ActorPropertySection extends AbstractPropertySection implements IPropertiesConstants, PropertyChangeListener
{
	private Text actor;
	/**
	 * Set by setInput; both the modify listener and refresh dereference it, so they assume a step
	 * has already been selected.
	 */
	private AbstractStepPart step;
	
	/**
	 * Built once in the constructor so that refresh can detach and reattach this same instance.
	 */
	private ModifyListener listener;

	public ActorPropertySection()
	{
		super();	
		
		listener = new ModifyListener()
		{
			public void modifyText(ModifyEvent event)
			{
				// apply the textbox value to the target input
				IPropertySource properties = (IPropertySource) step.getAdapter(IPropertySource.class);
				// Each keystroke stores the whole current text under the same key that refresh
				// reads.
				properties.setPropertyValue("actor", actor.getText());
			}
		};
	}
	
	/**
	 * Creates the controls for editing the actor of a step
	 */
	public void createControls(Composite parent, TabbedPropertySheetPage aTabbedPropertySheetPage)
	{
		super.createControls(parent, aTabbedPropertySheetPage);
		Composite composite = getWidgetFactory().createFlatFormComposite(parent);
		createClient(composite);
	}

	/**
	 * Creates the actor text box and its label.
	 */
	private void createClient(Composite composite)
	{
		actor = getWidgetFactory().createText(composite, "");

		FormData data = new FormData();
		// The text box starts FIXED_LABEL_WIDTH pixels from the left and stretches to 5 pixels
		// short of the right edge; the label fills the space before it.
		data.left = new FormAttachment(0, FIXED_LABEL_WIDTH);
		data.right = new FormAttachment(100, -5);
		data.top = new FormAttachment(0, 4);
		actor.setLayoutData(data);
		actor.addModifyListener(listener);

		CLabel labelLabel = getWidgetFactory().createCLabel(composite, Messages.getString("StepPart.properties.actor"));
		data = new FormData();
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(actor);
		// Attaching the label's right edge to the text box and centring it on the box keeps the
		// pair aligned whatever the row height.
		data.top = new FormAttachment(actor, 0, SWT.CENTER);
		labelLabel.setLayoutData(data);
		labelLabel.setAlignment(SWT.RIGHT);
		labelLabel.setToolTipText(Messages.getString("ActorPropertySection.actorLabel.tooltip"));
	}

	public void refresh()
	{
		if ((actor != null) && (!actor.isDisposed()))
		{
			super.refresh();

			// retrieve the actor property value from the step
			IPropertySource properties = (IPropertySource) step.getAdapter(IPropertySource.class);
			Object actorValue = properties.getPropertyValue("actor");

			// display the actor property value on the textbox		
			actor.removeModifyListener(listener);
			// A null actor is shown as an empty box.
			actor.setText(actorValue == null ? "" : actorValue.toString());
			actor.addModifyListener(listener);
		}
	}
	
	@Override
	public void setInput(IWorkbenchPart part, ISelection selection)
	{
		super.setInput(part, selection);

		if (selection instanceof IStructuredSelection)
		{
			Object input = ((IStructuredSelection) selection).getFirstElement();
			if (input instanceof AbstractStepPart)
			{
				step = (AbstractStepPart) input;
				step.getStepModel().addPropertyChangeListener(this);
				refresh();
			}
		}
	}

	public void propertyChange(PropertyChangeEvent evt) 
	{
		// Only location changes trigger a refresh, and the match ignores case, so "Location" also
		// qualifies.
		if(evt.getPropertyName().equalsIgnoreCase("location"))
		{
			refresh();
		}
	}
}
