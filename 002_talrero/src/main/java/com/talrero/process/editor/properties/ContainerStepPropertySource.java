/*
 * Gives container steps only the base step properties. Its own descriptor array is always empty,
 * so the combined list is a fresh copy of the base six, and all reads, writes and resets go
 * through the base class.
 */
package com.talrero.process.editor.properties;

import com.talrero.process.model.IStep;

import org.eclipse.ui.views.properties.IPropertyDescriptor;

public class ContainerStepPropertySource extends AbstractStepPropertySource {

	private IPropertyDescriptor[] myDescriptors;

	public ContainerStepPropertySource(IStep stepModel) {
		super(stepModel);
	}

	@Override
	public IPropertyDescriptor[] getPropertyDescriptors() {
		if (myDescriptors == null) {
			myDescriptors = new IPropertyDescriptor[0];
		}

		IPropertyDescriptor[] parentDescriptors = super.getPropertyDescriptors();
		// A new array is built on every call; its length equals the base count, six here.
		IPropertyDescriptor[] allPropertyDescriptors = new IPropertyDescriptor[parentDescriptors.length + myDescriptors.length];
		System.arraycopy(parentDescriptors, 0, allPropertyDescriptors,
				0, parentDescriptors.length);
		System.arraycopy(myDescriptors, 0, allPropertyDescriptors,
				parentDescriptors.length, myDescriptors.length);

		return allPropertyDescriptors;
	}
}
