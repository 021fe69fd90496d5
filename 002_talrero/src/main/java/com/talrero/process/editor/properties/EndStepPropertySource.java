/*
 * Property source for reply steps. The constructor casts the step to IReplyStep, so any other step
 * type throws ClassCastException when the source is built. Two descriptors, input message type and
 * input data items, are appended after the base six. Get and set also handle
 * "associatedReceiveStep", which has no descriptor, and hand every other id to the base class.
 */
package com.talrero.process.editor.properties;

import com.talrero.process.editor.Messages;
import com.talrero.process.model.IInputProvider;
import com.talrero.process.model.IReceiveStep;
import com.talrero.process.model.IReplyStep;
import com.talrero.process.model.IStep;

import java.util.LinkedList;
import java.util.List;

import javax.xml.namespace.QName;

import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.PropertyDescriptor;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;

public class EndStepPropertySource extends AbstractStepPropertySource {

	private IPropertyDescriptor[] myDescriptors;

	private IReplyStep endStep;

	public EndStepPropertySource(IStep stepModel) {
		super(stepModel);
		// Same object as stepModel, kept under the reply-step type.
		endStep = (IReplyStep) stepModel;
	}

	@Override
	public IPropertyDescriptor[] getPropertyDescriptors() {
		if (myDescriptors == null) {
			List<PropertyDescriptor> descriptors = new LinkedList<PropertyDescriptor>();
			PropertyDescriptor inputMessageType = new TextPropertyDescriptor(
					"inputMessageType", Messages
							.getString("StepPart.properties.inputMessageType"));
			PropertyDescriptor inputDataItemList = new TextPropertyDescriptor(
					"inputDataItems", Messages
							.getString("StepPart.properties.input"));
			descriptors.add(inputMessageType);
			descriptors.add(inputDataItemList);
			// Built once; neither descriptor has a category.
			myDescriptors = descriptors.toArray(new IPropertyDescriptor[0]);
		}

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
			propertyValue = endStep.getInputMessageType();
		} else if ("inputDataItems".equals(propertyId)) {
			// Input data stays null when the step is not an IInputProvider.
			if (endStep instanceof IInputProvider) {
				propertyValue = ((IInputProvider) endStep)
						.listInputLogicalData();
			}
		} else if ("associatedReceiveStep".equals(propertyId)) {
			propertyValue = endStep.getReplyToStep();
		} else {
			propertyValue = super.getPropertyValue(propertyId);
		}
		return propertyValue;
	}

	@Override
	public void setPropertyValue(Object id, Object value) {
		if (id.equals("inputMessageType")) {
			// The value must already be a QName, unlike the gateway source, which builds one from
			// the value's string form.
			endStep.setInputMessageType((QName) value);
		}
		if (id.equals("inputDataItems")) {
			((IInputProvider) endStep).setInputLogicalDataList((List) value);
		}
		if (id.equals("associatedReceiveStep")) {
			endStep.setReplyToStep((IReceiveStep) value);
		}
		// Called for every id; the base chain matches none of the three ids above, so it only
		// writes the base properties.
		super.setPropertyValue(id, value);
	}
}
