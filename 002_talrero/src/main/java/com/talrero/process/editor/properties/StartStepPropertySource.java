/*
 * Exposes a receive step that starts a process to the Eclipse properties view, adding six
 * step-specific text properties after those of AbstractStepPropertySource. getPropertyDescriptors
 * caches its own descriptors on the first call and appends them to the parent's list on every
 * call. getPropertyValue and setPropertyValue map each property id to a getter or setter on the
 * step and hand other ids to the superclass. The step is cast to IReceiveStep once in the
 * constructor, and all three methods share that reference.
 */
package com.talrero.process.editor.properties;

import com.talrero.process.editor.Messages;
import com.talrero.process.model.IEvent;
import com.talrero.process.model.IOutputProvider;
import com.talrero.process.model.IReceiveStep;
import com.talrero.process.model.IStep;

import java.util.LinkedList;
import java.util.List;

import javax.xml.namespace.QName;

import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.PropertyDescriptor;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;

public class StartStepPropertySource extends AbstractStepPropertySource {
	
	/**
	 * Built on the first getPropertyDescriptors call and reused afterwards; it holds only this
	 * class's descriptors, not the parent's.
	 */
	private IPropertyDescriptor[] myDescriptors;
	private IReceiveStep startStep;
	public StartStepPropertySource(IStep stepModel) {
		super(stepModel);
		// The cast throws ClassCastException unless the model is an IReceiveStep, so this source
		// only suits receive steps.
		startStep = (IReceiveStep)stepModel;
	}

	@Override
	public IPropertyDescriptor[] getPropertyDescriptors() {
		
		if (myDescriptors == null) {

			List<PropertyDescriptor> descriptors = new LinkedList<PropertyDescriptor>();
			PropertyDescriptor outputMessageType = new TextPropertyDescriptor("outputMessageType",
					Messages.getString("StepPart.properties.outputMessageType"));

			PropertyDescriptor outputDataItemList = new TextPropertyDescriptor("outputDataItems",
					Messages.getString("StepPart.properties.output"));
			PropertyDescriptor isStartStep = new TextPropertyDescriptor("isStartStep",
					Messages.getString("StepPart.properties.isStartStep"));
			PropertyDescriptor stepRetryCount = new TextPropertyDescriptor("retries",
					Messages.getString("StepPart.properties.retries"));

			PropertyDescriptor stepRetryInterval = new TextPropertyDescriptor("retryInterval",
					Messages.getString("StepPart.properties.retryInterval"));
			
			PropertyDescriptor isStartStepServiceRequired = new TextPropertyDescriptor("isStartStepServiceRequired",
					Messages.getString("StepPart.properties.isStartStepServiceRequired"));
			
			descriptors.add(outputMessageType);
			descriptors.add(outputDataItemList);
			descriptors.add(isStartStep);
			descriptors.add(stepRetryCount);
			descriptors.add(stepRetryInterval);
			descriptors.add(isStartStepServiceRequired);

			myDescriptors = descriptors.toArray(new IPropertyDescriptor[0]);
		}
		// The parent list is fetched on every call and a new array is returned each time, parent
		// descriptors first; for example, 4 parent descriptors give a 10-element array with these
		// six at indices 4 to 9.
		IPropertyDescriptor[] parentDescriptors = super.getPropertyDescriptors();
		IPropertyDescriptor[] allPropertyDescriptors = new IPropertyDescriptor[parentDescriptors.length
				+ myDescriptors.length];
		System.arraycopy(parentDescriptors, 0, allPropertyDescriptors, 0, parentDescriptors.length);
		System.arraycopy(myDescriptors, 0, allPropertyDescriptors, parentDescriptors.length, myDescriptors.length);
		return allPropertyDescriptors;
	}

	@Override
	public Object getPropertyValue(Object propertyId) {
		
		Object propertyValue = null;
		if ("outputMessageType".equals(propertyId)) {
			propertyValue = startStep.getOutputMessageType();
		} else if ("outputDataItems".equals(propertyId)) {
			// Output data is listed only when the step also implements IOutputProvider; otherwise
			// the value stays null.
			if (startStep instanceof IOutputProvider) {
				propertyValue = ((IOutputProvider) startStep).listOutputLogicalData();
			}		
		} else if ("isStartStep".equals(propertyId)) {
			propertyValue = Boolean.valueOf(startStep.isStartStep());
		}  else if ("retries".equals(propertyId)) {
			propertyValue = startStep.getExtendedPropertyAsObject("retries");
		}  else if ("retryInterval".equals(propertyId)) {
			propertyValue = startStep.getExtendedPropertyAsObject("retryInterval");
		} else if ("isStartStepServiceRequired".equals(propertyId)) {
			propertyValue = startStep.getIsServiceRequired();
		} else if ("recProtocol".equals(propertyId)) {
			 // Answers with the name of the receive protocol's enum constant as a String.
			 propertyValue = startStep.getReceiveProtocol().name();
		} else {
			propertyValue = super.getPropertyValue(propertyId);
		}
		return propertyValue;
	}

	@Override
	public void setPropertyValue(Object id, Object value) {
		if (id.equals("outputMessageType")) {
			// A null or empty value clears the message type. A QName is stored as is, and any
			// other value becomes a QName built from its toString, so "Order" gives local part
			// Order and no namespace.
			if (value == null || value.equals("")) {
				startStep.setOutputMessageType(null);
			} else {
				if(value instanceof QName)
				{
					startStep.setOutputMessageType((QName)value);
				}
				else
				{
					startStep.setOutputMessageType(new QName(value.toString()));
				}
			}
		}
		
		if (id.equals("outputDataItems")) {
			((IOutputProvider) startStep).setOutputLogicalDataList((List) value);
		}

		if (id.equals("isStartStep")) {
			// Only a true value changes the step, marking it as a START event; false leaves the
			// event type as it was.
			if (((Boolean) value).booleanValue()) {
				startStep.setEventType(IEvent.EventType.START);
			}
		}
		
		
		if (id.equals("retries")) {
			// Retry settings are stored as string extended properties, so the value must be a
			// String or null.
			startStep.setExtendedProperty("retries", (String)value);
		}
		
		
		if (id.equals("retryInterval")) {
			startStep.setExtendedProperty("retryInterval", (String)value);
		}
		
		if (id.equals("isStartStepServiceRequired")) {
			startStep.setIsServiceRequired((Boolean) value);
		}
		
		// Runs for every id, including those handled above, so the superclass also sees each
		// change.
		super.setPropertyValue(id, value);
	}

}
