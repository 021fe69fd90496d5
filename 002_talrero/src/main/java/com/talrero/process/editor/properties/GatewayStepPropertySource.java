/*
 * Property source for gateway steps, whose constructor casts the step to IGatewayStep. Five
 * descriptors follow the base six: actor in "Advanced", input and output data lists without a
 * category, and input and output message types in "Basic". Message types and data lists are read
 * only when the step implements IInputProvider or IOutputProvider, otherwise they are null. The
 * actor is looked up from the pool that owns the step's parent container. isPropertySet reports
 * false for every id, including the base ones.
 */
package com.talrero.process.editor.properties;

import com.talrero.process.editor.Messages;
import com.talrero.process.model.IGatewayStep;
import com.talrero.process.model.IInputProvider;
import com.talrero.process.model.IOutputProvider;
import com.talrero.process.model.IStep;

import java.util.LinkedList;
import java.util.List;

import javax.xml.namespace.QName;

import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.PropertyDescriptor;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;

public class GatewayStepPropertySource extends AbstractStepPropertySource {

	/**
	 * Property descriptors for this class
	 */
	protected IPropertyDescriptor[] myDescriptors;

	/** the gateway step associated with this property source. */
	protected IGatewayStep gatewayStep;

	/**
	 * The step must be an IGatewayStep, or the cast below throws ClassCastException.
	 */
	public GatewayStepPropertySource(IStep stepModel) {
		super(stepModel);
		gatewayStep = (IGatewayStep) stepModel;
	}

	@Override
	public boolean isPropertyResettable(Object id) {
		// Same rule as the base: "stepId" and unknown ids are not resettable.
		return super.isPropertyResettable(id);
	}

	@Override
	public boolean isPropertySet(Object id) {
		// Replaces the base check entirely, so no value of any id counts as set.
		return false;
	}

	@Override
	public IPropertyDescriptor[] getPropertyDescriptors() {
		if (myDescriptors == null) {
			List<PropertyDescriptor> descriptors = new LinkedList<PropertyDescriptor>();
			PropertyDescriptor inputDataItemList = new TextPropertyDescriptor(
					"inputDataItems", Messages
							.getString("StepPart.properties.input"));
			PropertyDescriptor outputDataItemList = new TextPropertyDescriptor(
					"outputDataItems", Messages
							.getString("StepPart.properties.output"));
			PropertyDescriptor actor = new TextPropertyDescriptor("actor",
					Messages.getString("StepPart.properties.actor"));
			actor.setCategory("Advanced");
			descriptors.add(actor);
			descriptors.add(inputDataItemList);
			descriptors.add(outputDataItemList);
			PropertyDescriptor input = new TextPropertyDescriptor(
					"inputMessageType", Messages
							.getString("StepPart.properties.inputMessageType"));
			PropertyDescriptor output = new TextPropertyDescriptor(
					"outputMessageType", Messages
							.getString("StepPart.properties.outputMessageType"));
			input.setCategory("Basic");
			output.setCategory("Basic");
			descriptors.add(input);
			descriptors.add(output);
			// Cached after the first call, in the order actor, input data, output data, input
			// type, output type.
			myDescriptors = descriptors.toArray(new IPropertyDescriptor[] {});
		}

		IPropertyDescriptor[] parentDescriptors = super
				.getPropertyDescriptors();
		// A new array is built on each call; with the base six it holds 11 entries.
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
			if (gatewayStep instanceof IInputProvider) {
				propertyValue = ((IInputProvider) gatewayStep)
						.getInputMessageType();
			}
		} else if ("outputMessageType".equals(propertyId)) {
			if (gatewayStep instanceof IOutputProvider) {
				propertyValue = ((IOutputProvider) gatewayStep)
						.getOutputMessageType();
			}
		} else if ("inputDataItems".equals(propertyId)) {
			if (gatewayStep instanceof IInputProvider) {
				propertyValue = ((IInputProvider) gatewayStep)
						.listInputLogicalData();
			}
		} else if ("outputDataItems".equals(propertyId)) {
			if (gatewayStep instanceof IOutputProvider) {
				propertyValue = ((IOutputProvider) gatewayStep)
						.listOutputLogicalData();
			}
		} else if ("actor".equals(propertyId)) {
			// Walks from the step to its parent container, then to that container's pool, which
			// maps the step to its actor; a null container or pool throws.
			propertyValue = gatewayStep.getParentContainer().getParentPool()
					.getActorForStep(gatewayStep);
		} else {
			propertyValue = super.getPropertyValue(propertyId);
		}
		return propertyValue;
	}

	@Override
	public void setPropertyValue(Object id, Object value) {
		// Message types are built with the one-argument QName constructor, which takes the whole
		// string as the local part with no namespace, so "Order" becomes a QName with local part
		// "Order".
		if (id.equals("inputMessageType")) {
			((IInputProvider) gatewayStep).setInputMessageType(new QName(value
					.toString()));
		} else if (id.equals("outputMessageType")) {
			((IOutputProvider) gatewayStep)
					.setOutputMessageType(new QName(value.toString()));
		} else if (id.equals("inputDataItems")) {
			((IInputProvider) gatewayStep)
					.setInputLogicalDataList((List) value);
		} else if (id.equals("outputDataItems")) {
			((IOutputProvider) gatewayStep).setOutputLogicalDataList((List) value);
		} else {
			// Ids not matched above, including "actor", go to the base class, whose branches do
			// not match "actor", so setting the actor changes nothing.
			super.setPropertyValue(id, value);
		}
	}
}
