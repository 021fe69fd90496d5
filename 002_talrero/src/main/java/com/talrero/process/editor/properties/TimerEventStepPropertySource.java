/*
 * Exposes a timer event step to the Eclipse properties view, appending five entries to the
 * descriptors of AbstractStepPropertySource: input and output message types, input and output data
 * lists, and isStartStep. This class builds its own descriptors once and merges them with the
 * parent's on each request. Reads check whether the step implements IInputProvider or
 * IOutputProvider before using it, while writes cast to those interfaces directly. Ids not matched
 * here go to the superclass.
 */
package com.talrero.process.editor.properties;

import com.talrero.process.editor.Messages;
import com.talrero.process.model.IInputProvider;
import com.talrero.process.model.IOutputProvider;
import com.talrero.process.model.IStep;
import com.talrero.process.model.ITimerEventStep;

import java.util.LinkedList;
import java.util.List;

import javax.xml.namespace.QName;

import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.PropertyDescriptor;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;

/**
 * This is the Timer event step's property source.
 * 
 */
public class TimerEventStepPropertySource extends AbstractStepPropertySource {

	/**
	 * Filled on the first getPropertyDescriptors call and reused afterwards; it holds only this
	 * class's five descriptors.
	 */
	private IPropertyDescriptor[] myDescriptors;
	private ITimerEventStep timerStep;

	public TimerEventStepPropertySource(IStep stepModel) {
		super(stepModel);
		// The cast throws ClassCastException unless the model is an ITimerEventStep.
		timerStep = (ITimerEventStep)stepModel;
	}

	@Override
	public IPropertyDescriptor[] getPropertyDescriptors() {
		if (myDescriptors == null) {
			List<PropertyDescriptor> descriptors = new LinkedList<PropertyDescriptor>();
			// Input data
			PropertyDescriptor inputMessageType = new TextPropertyDescriptor(
					"inputMessageType",
					Messages.getString("StepPart.properties.inputMessageType"));

			PropertyDescriptor inputDataItemList = new TextPropertyDescriptor(
					"inputDataItems",
					Messages.getString("StepPart.properties.input"));

			PropertyDescriptor outputMessageType = new TextPropertyDescriptor(
					"outputMessageType",
					Messages.getString("StepPart.properties.outputMessageType"));

			PropertyDescriptor outputDataItemList = new TextPropertyDescriptor(
					"outputDataItems",
					Messages.getString("StepPart.properties.output"));
			PropertyDescriptor isStartStep = new TextPropertyDescriptor(
					"isStartStep", Messages.getString("StepPart.properties.isStartStep"));

			descriptors.add(inputMessageType);
			descriptors.add(inputDataItemList);
			descriptors.add(outputMessageType);
			descriptors.add(outputDataItemList);
			descriptors.add(isStartStep);
			myDescriptors = descriptors
					.toArray(new IPropertyDescriptor[0]);
		}
		// A new array is built on each call with the parent's descriptors first; for example, 3
		// parent descriptors yield 8 entries, with these five at indices 3 to 7.
		IPropertyDescriptor[] parentDescriptors = super
				.getPropertyDescriptors();
		IPropertyDescriptor[] allPropertyDescriptors = new IPropertyDescriptor[parentDescriptors.length
				+ myDescriptors.length];
		System.arraycopy(parentDescriptors, 0, allPropertyDescriptors, 0,
				parentDescriptors.length);
		System.arraycopy(myDescriptors, 0, allPropertyDescriptors,
				parentDescriptors.length, myDescriptors.length);
		return allPropertyDescriptors;
	}

	@Override
	public Object getPropertyValue(Object propertyId) {
		Object propertyValue = null;

		if ("inputMessageType".equals(propertyId)) {
			// Stays null when the step does not implement IInputProvider, so the view shows no
			// value instead of failing.
			if (timerStep instanceof IInputProvider) {
				propertyValue = ((IInputProvider) timerStep)
						.getInputMessageType();
			}
		} else if ("outputMessageType".equals(propertyId)) {
			if (timerStep instanceof IOutputProvider) {
				propertyValue = ((IOutputProvider) timerStep)
						.getOutputMessageType();
			}
		} else if ("inputDataItems".equals(propertyId)) {
			if (timerStep instanceof IInputProvider) {
				propertyValue = ((IInputProvider) timerStep)
						.listInputLogicalData();
			}
		} else if ("outputDataItems".equals(propertyId)) {
			if (timerStep instanceof IOutputProvider) {
				propertyValue = ((IOutputProvider) timerStep)
						.listOutputLogicalData();
			}
		} else if ("isStartStep".equals(propertyId)) {
			// For isStartStep this returns the step's event type itself, not a Boolean.
			propertyValue = timerStep.getEventType();
		} else {
			propertyValue = super.getPropertyValue(propertyId);
		}
		return propertyValue;
	}

	@Override
	public void setPropertyValue(Object id, Object value) {

		if (id.equals("outputMessageType")) {
			// A null or empty value clears the output message type.
			if (value == null || value.equals("")) {
				((IOutputProvider) timerStep).setOutputMessageType(null);
			} else {
				// A QName is passed through as is; any other value is wrapped by its toString, so
				// "Tick" becomes a QName with local part Tick.
				if (value instanceof QName && timerStep instanceof IOutputProvider) {
					((IOutputProvider) timerStep)
							.setOutputMessageType((QName) value);
				} else {
					((IOutputProvider) timerStep).setOutputMessageType(new QName(
							value.toString()));
				}
			}
		}

		// The cast is unconditional, so setting output data requires the step to implement
		// IOutputProvider and the value to be a List.
		if (id.equals("outputDataItems")) {
			((IOutputProvider) timerStep)
					.setOutputLogicalDataList((List) value);
		}

		// Input message type follows the same rules as output: null or empty clears it, a QName is
		// kept, and anything else is converted from its toString.
		if (id.equals("inputMessageType")) {
			if (value == null || value.equals("")) {
				((IInputProvider) timerStep).setInputMessageType(null);
			} else {
				if (value instanceof QName && timerStep instanceof IInputProvider) {
					((IInputProvider) timerStep)
							.setInputMessageType((QName) value);
				} else {
					((IInputProvider) timerStep).setInputMessageType(new QName(
							value.toString()));
				}
			}
		}

		// The cast is unconditional, so setting input data requires the step to implement
		// IInputProvider.
		if (id.equals("inputDataItems")) {
			((IInputProvider) timerStep)
					.setInputLogicalDataList((List) value);
		}

		// isStartStep changes nothing in this class; the value only reaches the superclass call
		// below.
		if (id.equals("isStartStep")) {
		}

		// Called for every id, including those handled above, so the superclass always receives
		// the update too.
		super.setPropertyValue(id, value);
	}

}
