/*
 * Extends the step property source with two publish-step rows, the input message type and the
 * input data items. Its own descriptors are built once and appended after the parent's on each
 * call. Value reads and writes handle those two ids first and otherwise leave the work to the
 * parent.
 */
package com.talrero.process.editor.properties;

import com.talrero.process.editor.Messages;
import com.talrero.process.model.IInputProvider;
import com.talrero.process.model.IPublishStep;
import com.talrero.process.model.IStep;

import java.util.LinkedList;
import java.util.List;

import javax.xml.namespace.QName;

import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.PropertyDescriptor;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;

public class PublishStepPropertySource extends AbstractStepPropertySource {

    /**
     * Holds only this class's two rows; the parent's descriptors are fetched again and merged on
     * every call.
     */
    private IPropertyDescriptor[] myDescriptors;
    private IPublishStep publishStep;

    public PublishStepPropertySource(IStep stepModel) {
        super(stepModel);
        publishStep = (IPublishStep)stepModel;
    }

    @Override
    public IPropertyDescriptor[] getPropertyDescriptors() {

        if (myDescriptors == null) {
			List <PropertyDescriptor> descriptors = new LinkedList<PropertyDescriptor> ();


			PropertyDescriptor inputMessageType = new TextPropertyDescriptor("inputMessageType",
					Messages.getString("StepPart.properties.inputMessageType"));

			PropertyDescriptor inputDataItemList = new TextPropertyDescriptor("inputDataItems",
					Messages.getString("StepPart.properties.input"));



			descriptors.add( inputMessageType);
			descriptors.add( inputDataItemList);


			myDescriptors =  descriptors.toArray( new IPropertyDescriptor[0]);
		}

		IPropertyDescriptor[] parentDescriptors =  super.getPropertyDescriptors();
		// The parent's rows come first, e.g. 5 parent descriptors plus the 2 here give an array of
		// 7, with the publish rows at indices 5 and 6.
		IPropertyDescriptor[] allPropertyDescriptors = new IPropertyDescriptor[ parentDescriptors.length + myDescriptors.length];
		System.arraycopy( parentDescriptors, 0, allPropertyDescriptors, 0, parentDescriptors.length);
		System.arraycopy( myDescriptors, 0, allPropertyDescriptors, parentDescriptors.length, myDescriptors.length);


		return allPropertyDescriptors;

	}

    @Override
    public Object getPropertyValue(Object propertyId) {
        Object propertyValue = null;
        if ("inputMessageType".equals(propertyId)) {
            propertyValue = publishStep.getInputMessageType();
        } else if ("inputDataItems".equals((propertyId))) {
        	// Data items are read only when the step also implements IInputProvider; otherwise the
        	// value stays null.
        	if(this.publishStep instanceof IInputProvider){
	        	propertyValue = ((IInputProvider)this.publishStep).listInputLogicalData();
    		}
        } else {
            propertyValue = super.getPropertyValue(propertyId);
        }
        return propertyValue;
    }

	@Override
	public void setPropertyValue(Object id, Object value) {
		if(id.equals("inputMessageType")){
			this.publishStep.setInputMessageType((QName)value);
		}
		// A separate if rather than an else-if, and super is called for every id afterwards, so
		// the parent also receives the two publish ids.
		if(id.equals("inputDataItems")){
			((IInputProvider)this.publishStep).setInputLogicalDataList((List)value);
		}
		super.setPropertyValue( id, value);
	}

}
