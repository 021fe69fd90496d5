/*
 * Adds one output data items property for a none event step, placed after the descriptors supplied
 * by AbstractStepPropertySource. The value is read through IOutputProvider, and edits are written
 * back the same way. Setting isStartStep to true also marks the event as a START event. Ids other
 * than outputDataItems are handled by the parent class.
 */
package com.talrero.process.editor.properties;

import com.talrero.process.editor.figures.Messages;
import com.talrero.process.model.IEvent;
import com.talrero.process.model.IOutputProvider;
import com.talrero.process.model.IStep;

import java.util.LinkedList;
import java.util.List;

import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.PropertyDescriptor;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;

/**
 * NoneEventStepPropertySource
 *
 */
public class NoneEventStepPropertySource extends AbstractStepPropertySource {

    /** myDescriptors */
    private IPropertyDescriptor[] myDescriptors;

    /** noneEvent */
    private IEvent               noneEvent;

    /**
     * Constructor for NoneEventStepPropertySource.
     */
    public NoneEventStepPropertySource(IStep stepModel) {
        super(stepModel);
        // The constructor requires a step that also implements IEvent; the cast fails otherwise.
        noneEvent = (IEvent) stepModel;
    }

    /**
     * Returns the property descriptors for all editable properties.
     */
    public IPropertyDescriptor[] getPropertyDescriptors() {
        // The single own descriptor is built once and cached, while the parent's descriptors are
        // fetched again on every call.
        if (myDescriptors == null) {
            List<PropertyDescriptor> descriptors = new LinkedList<PropertyDescriptor>();

            PropertyDescriptor outputDataItemList = new TextPropertyDescriptor(
                    "outputDataItems", Messages.getString("StepPart.properties.output"));

            descriptors.add(outputDataItemList);

            myDescriptors = descriptors
            .toArray(new IPropertyDescriptor[0]);
        }

        // The parent's descriptors come first. For example, 4 parent descriptors give a 5-element
        // array with outputDataItems at index 4.
        IPropertyDescriptor[] parentDescriptors = super.getPropertyDescriptors();

        IPropertyDescriptor[] allPropertyDescriptors = new IPropertyDescriptor [parentDescriptors.length + myDescriptors.length];

        System.arraycopy(parentDescriptors, 0, allPropertyDescriptors, 0, parentDescriptors.length);
        System.arraycopy(myDescriptors, 0, allPropertyDescriptors, parentDescriptors.length, myDescriptors.length);

        return allPropertyDescriptors;
    }

    /**
     * Returns the property value for the given property id.
     * @param propertyId the property id
     * @return propertyValue Property Value of the property
     */
    public Object getPropertyValue(Object propertyId) {
        Object propertyValue = null;

        if("outputDataItems".equals (propertyId))
        {
            // A step that is not an IOutputProvider yields null here, while setPropertyValue casts
            // without this check.
            if(noneEvent instanceof IOutputProvider)
            {
                propertyValue = ((IOutputProvider)noneEvent).listOutputLogicalData();

            }
        }
        else
            propertyValue = super.getPropertyValue(propertyId);

        return propertyValue;
    }

    /**
     * setPropertyValue
     * @param id Object
     * @param value Object
     */
    public void setPropertyValue(Object id, Object value) {
        // These tests are separate ifs rather than an else chain, so every id, including
        // outputDataItems and isStartStep, is also passed to the parent below.
        if(id.equals("outputDataItems"))
        {
            ((IOutputProvider)noneEvent).setOutputLogicalDataList((List) value);
        }

        // Only a true value changes the event type; false leaves it unchanged. The value must be a
        // Boolean for the cast.
        if(id.equals("isStartStep") && ((Boolean)value).booleanValue() == true)
        {
            noneEvent.setEventType(IEvent.EventType.START);
        }
        // The parent records the property after this class has applied its own side effects.
        super.setPropertyValue(id, value);
    }

}
