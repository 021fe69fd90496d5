package com.talrero.process.editor.properties;

import com.talrero.process.editor.Messages;
import com.talrero.process.editor.utils.IPropertiesConstants;
import com.talrero.process.editor.utils.ProcessEditorUtils;
import com.talrero.process.model.ISwimlane;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource2;
import org.eclipse.ui.views.properties.PropertyDescriptor;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;

/**
 * This is the swimlane property source. It implements IPropertySource2 to allow
 * single property reverts.
 */
public class SwimlanePropertySource implements IPropertySource2, IPropertiesConstants, PropertyChangeListener
{

	/**
	 * Listened to from the constructor so that any change marks the current process dirty.
	 */
	protected ISwimlane swimlane;

	/** This holds the descriptors which describe all the properties. */
	private IPropertyDescriptor[] propertyDescriptors;

	/**
	 * Construct a SwimlanePropertySource.
	 * 
	 * @param swimlane
	 *            the swimlane which this object contains
	 */
	public SwimlanePropertySource(ISwimlane swimlane)
	{
		this.swimlane = swimlane;
		this.swimlane.addPropertyChangeListener(this);
	}

	/**
	 * This checks if the properties are resettable.
	 * @param id
	 *            property name.
	 * @return boolean value.
	 */
	public boolean isPropertyResettable(Object id)
	{
		// Only label and description support a reset to a default; every other id reports false.
		if (id.equals("label"))
		{
			return true;
		}
		if (id.equals("description"))
		{
			return true;
		}
		return false;
	}

	/**
	 * This checks if the properties are set.
	 * @param id property name.
	 * @return boolean value.
	 */
	public boolean isPropertySet(Object id)
	{
		// Label counts as set when it differs from the swimlane name, description when it is not
		// empty; a null value throws NullPointerException here.
		if (id.equals("label"))
		{
			String prop = (String) getPropertyValue(id);
			return (!prop.equals(swimlane.getName()));
		}
		if (id.equals("description"))
		{
			String prop = (String) getPropertyValue(id);
			return (!prop.equals(""));
		}
		return false;
	}

	/**
	 * This returns the property editable values.
	 */
	public Object getEditableValue()
	{
		return this;
	}

	/**
	 * This returns a list of all the properties that need to be displayed.
	 */
	public IPropertyDescriptor[] getPropertyDescriptors()
	{
		// Both descriptors are built on first request and the same array is returned afterwards.
		if (propertyDescriptors == null)
		{
			PropertyDescriptor userName = new TextPropertyDescriptor("label", Messages.getString("StepPart.properties.userName"));
			userName.setCategory("Basic");
			
			PropertyDescriptor description = new TextPropertyDescriptor("description", Messages.getString("StepPart.properties.description"));
			description.setCategory("Basic");

			propertyDescriptors = new IPropertyDescriptor[] { userName, description };
		}
		return propertyDescriptors;
	}

	/**
	 * This gets the property value for the property selected.
	 * @param id
	 *            Name of the property.
	 * @return Value.
	 */
	public Object getPropertyValue(Object id)
	{
		Object propertyValue = null;

		if (id.equals("label"))
		{
			propertyValue = swimlane.getName();
		}
		else if (id.equals("description"))
		{
			propertyValue = swimlane.getDescription();
		}
		
		return propertyValue;
	}

	/**
	 * This resets the property 
	 */
	public void resetPropertyValue(Object id)
	{

		// Reset routes through setPropertyValue, so the new value also reaches the model and the
		// listener.
		if (id.equals("label"))
		{
			setPropertyValue(id, Messages.getString("SwimlanePropertySource.5")); //$NON-NLS-1$
		}
		else if (id.equals("description"))
		{
			setPropertyValue(id, Messages.getString("AbstractStepPropertySource.13"));
		}
	}

	/**
	 * @see org.eclipse.ui.views.properties.IPropertySource#setPropertyValue(java.lang.Object,
	 *      java.lang.Object)
	 */
	public void setPropertyValue(Object id, Object value)
	{
		if (id.equals("label"))
		{
			swimlane.setName((String)value);
		}
		else if (id.equals("description"))
		{
			swimlane.setDescription((String)value);
		}
	}

	/**
	 * @see java.beans.PropertyChangeListener#propertyChange(PropertyChangeEvent)
	 */
	@Override
	public void propertyChange(PropertyChangeEvent evt)
	{
		// Any property change on the swimlane, whatever its name, marks the open process dirty.
		ProcessEditorUtils.setCurrentProcessDirty();
	}
}
