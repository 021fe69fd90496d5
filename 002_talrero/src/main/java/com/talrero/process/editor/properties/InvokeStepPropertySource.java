/*
 * Exposes an invoke step's settings to the Eclipse properties view and writes edits back to the
 * step. getPropertyDescriptors always lists invoke type, actor, input and output data items, then
 * adds a group of fields chosen by the step's invoke type, and places all of them after the
 * descriptors from AbstractStepPropertySource. getPropertyValue and setPropertyValue map each
 * property id onto getters and setters of the step, and several ids share one model field. Ids
 * this class does not handle are passed to the parent class. The descriptor list is built on the
 * first call and cached per instance, so it reflects the invoke type the step had at that moment.
 */
package com.talrero.process.editor.properties;

import com.talrero.process.editor.Messages;
import com.talrero.process.editor.utils.IPropertiesConstants;
import com.talrero.process.editor.wmtde.ITaskInfo;
import com.talrero.process.editor.wmtde.IWmTde;
import com.talrero.process.editor.wmtde.WmTdeUtil;
import com.talrero.process.model.IInputProvider;
import com.talrero.process.model.IInvokeReceiveStep;
import com.talrero.process.model.IInvokeSendStep;
import com.talrero.process.model.IInvokeStep;
import com.talrero.process.model.IOutputProvider;
import com.talrero.process.properties.util.NoMetadataObjectFoundException;
import com.talrero.process.properties.util.StepSignatureUtil;

import java.util.LinkedList;
import java.util.List;

import javax.xml.namespace.QName;

import org.eclipse.ui.views.properties.ComboBoxPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.PropertyDescriptor;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;

/**
 * Property source for invoke step
 */
public class InvokeStepPropertySource extends AbstractStepPropertySource
        implements IPropertiesConstants {

    /** myDescriptors */
    protected IPropertyDescriptor[] myDescriptors;

    /** invokeStep - InvokeStep */
    protected IInvokeStep invokeStep;

    /**
     * Constructor
     * @param stepModel
     */
    public InvokeStepPropertySource(IInvokeStep stepModel) {
        super(stepModel);
        // The same step the parent receives is kept here as IInvokeStep, so the invoke-specific
        // getters and setters can be called without casting.
        this.invokeStep = stepModel;
    }

    /**
     * Returns whether the property value of the given property can be reset to a "default" value when performing "undo".
     * @param id the property id
     * @return boolean
     */
    public boolean isPropertyResettable(Object id) {
        // Only taskId is reported as resettable and invokeType never is; every other id is decided
        // by the parent class.
        if (id.equals("taskId"))
            return true;
        else if (id.equals("invokeType"))
            return false;
        else
            return super.isPropertyResettable(id);
    }

    /**
     * Return the isPropertySet
     * @param id
     * @return boolean
     */
    public boolean isPropertySet(Object id) {
        // Only taskId reports as set. Every other id, including the parent's, reports false
        // without reading the model value.
        if (id.equals("taskId"))
            return true;
        else if (id.equals("invokeType"))
            return false;
        else
            return false;
    }

    /**
     * Returns the property descriptors for all editable properties.
     * @return propertyDescriptors Property Descriptors
     */
    public IPropertyDescriptor[] getPropertyDescriptors() {
        // The branch below is chosen from the invoke type on the first call only. If the step's
        // type is later changed through setPropertyValue, this instance keeps returning the
        // earlier set.
        if (myDescriptors == null) {
            List<PropertyDescriptor> descriptors =  new LinkedList<PropertyDescriptor>();

            PropertyDescriptor inputDataItemList = new TextPropertyDescriptor(
                    "inputDataItems", Messages.getString("StepPart.properties.input"));

            PropertyDescriptor outputDataItemList = new TextPropertyDescriptor(
                    "outputDataItems", Messages.getString("StepPart.properties.output"));

            PropertyDescriptor invokeType = new ComboBoxPropertyDescriptor(
                    "invokeType", Messages.getString("StepPart.properties.invokeType"), null);
            invokeType.setCategory("Advanced");

            PropertyDescriptor actor = new TextPropertyDescriptor(
                    "actor", Messages.getString("StepPart.properties.actor"));
            actor.setCategory("Advanced");

            /** add these for all invoke types */
            descriptors.add(invokeType);
            descriptors.add(actor);
            descriptors.add(inputDataItemList);
            descriptors.add(outputDataItemList);

            // The type tests run in order: ISSERVICE, then TASK or MANUAL, REFPROCESS, RULE with
            // subtype WMRULE, plain RULE, and any other type falls to the final else.
            // getInvokeType() is dereferenced with no null check.
            if (invokeStep.getInvokeType().equals(IInvokeStep.InvokeType.ISSERVICE)) {

                // The service id is backed by the step's invoke id, while retries and
                // retryInterval are stored as extended properties under those same keys.
                PropertyDescriptor serviceId = new TextPropertyDescriptor(
                        "serviceId", Messages.getString("StepPart.properties.serviceId"));

                PropertyDescriptor retries = new TextPropertyDescriptor(
                        "retries", Messages.getString("StepPart.properties.retries"));

                PropertyDescriptor retryInterval = new TextPropertyDescriptor(
                        "retryInterval", Messages.getString("StepPart.properties.retryInterval"));

                serviceId.setCategory("Advanced");
                retries.setCategory("Advanced");
                retryInterval.setCategory("Advanced");

                descriptors.add(serviceId);
                descriptors.add(retries);
                descriptors.add(retryInterval);

            } else if (invokeStep.getInvokeType().equals(IInvokeStep.InvokeType.TASK) ||
                    invokeStep.getInvokeType().equals(IInvokeStep.InvokeType.MANUAL)){
                /** Task step */
                PropertyDescriptor taskId = new TextPropertyDescriptor(
                        "taskId", Messages.getString("StepPart.properties.taskId"));
                // taskId is backed by the invoke id, and setting it also looks up the task and
                // copies its project into the invoke container.
                taskId.setCategory("Advanced");
                descriptors.add(taskId);

                // Although it is labelled as the task display name, this field reads and writes
                // the step's invoke name.
                PropertyDescriptor taskDisplayName = new TextPropertyDescriptor(
                        "taskName", Messages.getString("StepPart.properties.taskDisplayName"));
                taskDisplayName.setCategory("Advanced");
                descriptors.add(taskDisplayName);
            } else if (invokeStep.getInvokeType().equals(IInvokeStep.InvokeType.REFPROCESS)) {

                // processId and processName are backed by the invoke id and invoke name; reading
                // processId also refreshes the step's invoke parts as a side effect.
                PropertyDescriptor processId = new TextPropertyDescriptor(
                        "processId", Messages.getString("StepPart.properties.processId"));

                processId.setCategory("Advanced");
                descriptors.add(processId);

                PropertyDescriptor processName = new TextPropertyDescriptor(
                        "processName", Messages.getString("StepPart.properties.processName"));

                processName.setCategory("Advanced");
                descriptors.add(processName);

                PropertyDescriptor isDynamic = new TextPropertyDescriptor(
                        "isDynamicReferenceProcessStep", Messages.getString("StepPart.properties.isDynamicReferenceProcess"));

                isDynamic.setCategory("Advanced");
                descriptors.add(isDynamic);

            }

            // Adding Rules properties for WmRule
            else if ((invokeStep.getInvokeType().equals(IInvokeStep.InvokeType.RULE))
                    && (invokeStep.getInvokeSubType() != null)
                    && (invokeStep.getInvokeSubType().equals(IInvokeStep.InvokeSubType.WMRULE))){

                // This branch is reached only for RULE steps whose subtype is WMRULE. It sits
                // before the plain RULE branch, which would otherwise catch these steps, and a
                // null subtype goes on to that branch. The project name is stored in the invoke
                // container and the rule set name as an extended property.
                PropertyDescriptor ruleProjectName = new TextPropertyDescriptor(
                        "ruleProjectName", Messages.getString("StepPart.properties.ruleProjectName"));
                ruleProjectName.setCategory("Advanced");
                descriptors.add(ruleProjectName);

                PropertyDescriptor ruleSetName = new TextPropertyDescriptor(
                        "ruleSetName", Messages.getString("StepPart.properties.ruleSetName"));
                ruleSetName.setCategory("Advanced");
                descriptors.add(ruleSetName);

            } else if (invokeStep.getInvokeType().equals(IInvokeStep.InvokeType.RULE)) {

                // For other rule steps, ruleRepository maps to the invoke location, ruleId to the
                // invoke id, ruleProject to the invoke container and ruleType to the invoke
                // subtype.
                PropertyDescriptor ruleRepository = new TextPropertyDescriptor(
                        "ruleRepository", Messages.getString("StepPart.properties.ruleRepository"));
                ruleRepository.setCategory("Advanced");
                descriptors.add(ruleRepository);

                PropertyDescriptor ruleId = new TextPropertyDescriptor(
                        "ruleId", Messages.getString("StepPart.properties.ruleService"));
                ruleId.setCategory("Advanced");
                descriptors.add(ruleId);

                PropertyDescriptor ruleProject = new TextPropertyDescriptor(
                        "ruleProject", Messages.getString("StepPart.properties.ruleProject"));
                ruleProject.setCategory("Advanced");
                descriptors.add(ruleProject);

                PropertyDescriptor ruleType = new ComboBoxPropertyDescriptor(
                        "ruleType", Messages.getString("StepPart.properties.ruleType"), null);
                ruleType.setCategory("Advanced");
                descriptors.add(ruleType);

            } else{
                // Fallback for any type not matched above. Location, name and id map directly onto
                // the step; the two message types below go in the Basic category and the rest in
                // Advanced.
                PropertyDescriptor invokeLocation = new TextPropertyDescriptor(
                        "invokeLocation", Messages.getString("StepPart.properties.invokeLocation"));

                PropertyDescriptor invokeName = new TextPropertyDescriptor(
                        "invokeName", Messages.getString("StepPart.properties.invokeName"));

                PropertyDescriptor invokeId = new TextPropertyDescriptor(
                        "invokeId", Messages.getString("StepPart.properties.invokeId"));

            // The message types are read only if the step is an IInputProvider or IOutputProvider,
            // and written through casts to those interfaces.
            PropertyDescriptor input = new TextPropertyDescriptor(
                        "inputMessageType",
                        Messages.getString("StepPart.properties.inputMessageType"));
            PropertyDescriptor output = new TextPropertyDescriptor(
                        "outputMessageType",Messages.getString("StepPart.properties.outputMessageType"));
                invokeLocation.setCategory("Advanced");
                invokeName.setCategory("Advanced");
                invokeId.setCategory("Advanced");

                input.setCategory("Basic");
                output.setCategory("Basic");

                //Adding PropertyDescritor to View them in Property tab
                descriptors.add(invokeLocation);
                descriptors.add(invokeName);
                descriptors.add(invokeId);
                descriptors.add(input);
                descriptors.add(output);
            }

            // myDescriptors holds only this class's descriptors. The parent's descriptors are
            // fetched again on every call rather than being cached here.
            myDescriptors = descriptors.toArray(
                    new IPropertyDescriptor[0]);
        }

        // Parent descriptors come first. For example, 5 parent descriptors plus a service step's 7
        // own descriptors give a 12-element array, with the own ones at indexes 5 to 11.
        IPropertyDescriptor[] parentDescriptors = super.getPropertyDescriptors();

        IPropertyDescriptor[] allPropertyDescriptors = new IPropertyDescriptor [parentDescriptors.length + myDescriptors.length];

        System.arraycopy(parentDescriptors, 0, allPropertyDescriptors, 0, parentDescriptors.length);
        System.arraycopy(myDescriptors, 0, allPropertyDescriptors, parentDescriptors.length, myDescriptors.length);

        return allPropertyDescriptors;
    }

    /**
     * Return the property value
     * @param propertyId
     * @return Object property value
     */
    public Object getPropertyValue(Object propertyId) {
        // The value stays null when a branch's interface check fails, for example inputMessageType
        // on a step that is not an IInputProvider.
        Object propertyValue = null;

        // The ids alias shared fields: serviceId, taskId, ruleId, processId and invokeId all
        // return getInvokeId(), and ruleProject and ruleProjectName both return the invoke
        // container.
        if ("serviceId".equals(propertyId)) {

            propertyValue = invokeStep.getInvokeId();

        }else if ("retries".equals(propertyId)) {

            propertyValue = invokeStep.getExtendedProperty("retries");

        } else if ("retryInterval".equals(propertyId)) {

            propertyValue = invokeStep.getExtendedProperty("retryInterval");

        } else if ("routingSet".equals(propertyId)) {

            propertyValue = invokeStep.getRoutingSet();

        } else if ("taskId".equals(propertyId)) {

            propertyValue = invokeStep.getInvokeId();

        } else if ("taskName".equals(propertyId)) {

            propertyValue = invokeStep.getInvokeName();

        }
        else if ("ruleId".equals(propertyId)) {

            propertyValue = invokeStep.getInvokeId();

        }else if ("ruleRepository".equals(propertyId)) {

            propertyValue = invokeStep.getInvokeLocation();

        }else if ("ruleProject".equals(propertyId)) {

            propertyValue = invokeStep.getInvokeContainer();

        }else if ("ruleProjectFolder".equals(propertyId)) {

            propertyValue = invokeStep.getExtendedProperty("ruleProjectFolder");

        }else if ("ruleType".equals(propertyId) && invokeStep.getInvokeSubType() != null) {

            // The null subtype check is part of the branch condition. A ruleType request on a step
            // with no subtype therefore matches no later test and is answered by the parent class.
            propertyValue = invokeStep.getInvokeSubType().toString();

        }else if ("ruleSetName".equals(propertyId)) {

            propertyValue = invokeStep.getExtendedProperty("ruleSetName");

        }else if ("ruleProjectName".equals(propertyId)) {

            propertyValue = invokeStep.getInvokeContainer();

        }else if ("processId".equals(propertyId)) {

            propertyValue = invokeStep.getInvokeId();
            // The refresh runs on every read of processId. NoMetadataObjectFoundException is
            // swallowed silently, other exceptions are printed, and the invoke id is returned
            // either way.
            try {
                StepSignatureUtil.refreshInvokeParts(invokeStep);
            } catch (Exception e) {
                if (!(e instanceof NoMetadataObjectFoundException)){
                    e.printStackTrace();
                }
            }
        }else if ("processName".equals(propertyId)) {

            propertyValue = invokeStep.getInvokeName();

        }else if ("isDynamicReferenceProcessStep".equals(propertyId)) {

            // The setter casts the incoming value back to Boolean, so edits for this id must
            // supply a Boolean.
            propertyValue = invokeStep.getIsDynamicReferenceProcess();

        } else if ("invokeLocation".equals (propertyId))
        {
            propertyValue = invokeStep.getInvokeLocation();
        }
        else if ("invokeName".equals (propertyId))
        {
            propertyValue = invokeStep.getInvokeName();
        }
        else if ("invokeId".equals (propertyId))
        {
            propertyValue = invokeStep.getInvokeId();
        }
        else if ("inputMessageType".equals (propertyId))
        {
            if(invokeStep instanceof IInputProvider)
            {
                propertyValue = ((IInputProvider)invokeStep).getInputMessageType();

            }
        }
        else if ("outputMessageType".equals (propertyId))
        {
            if(invokeStep instanceof IOutputProvider)
            {
                propertyValue = ((IOutputProvider)invokeStep).getOutputMessageType();

            }
        }
        else if("inputDataItems".equals (propertyId))
        {
            if(invokeStep instanceof IInputProvider)
            {
                propertyValue = ((IInputProvider)invokeStep).listInputLogicalData();

            }
        }
        else if("outputDataItems".equals (propertyId))
        {
            if(invokeStep instanceof IOutputProvider)
            {
                propertyValue = ((IOutputProvider)invokeStep).listOutputLogicalData();

            }
        }
        else if("invokeType".equals(propertyId))
        {
            // The enum's string form is shown, and setPropertyValue parses it back with
            // InvokeType.fromString.
            propertyValue = invokeStep.getInvokeType().toString();
        }
        else if ("actor".equals(propertyId))
        {
            // The actor is not stored on the step; it is looked up from the pool that owns the
            // step's parent container each time.
            propertyValue = invokeStep.getParentContainer().getParentPool().getActorForStep(invokeStep);
        }
        else
            propertyValue = super.getPropertyValue(propertyId);

        return propertyValue;
    }

    /**
     * Sets the automatically expected value for the property with the given id.
     */

    public void setPropertyValue(Object id, Object value) {
        // Most branches convert the value with toString(), so they need a non-null value; only
        // inputMessageType checks for null.
        if (id.equals("serviceId"))
            invokeStep.setInvokeId(value.toString());
        else if (id.equals("retries"))
            invokeStep.setExtendedProperty("retries", value.toString());
        else if (id.equals("retryInterval"))
            invokeStep.setExtendedProperty("retryInterval", value.toString());
        else if (id.equals("taskId")) {
            // The invoke id is set before the lookup, so it is kept even when the lookup fails.
            // Any exception from the task lookup is printed to standard output and the container
            // is left unchanged.
            invokeStep.setInvokeId(value.toString());
            // also take the task project as the invoke container
            try{
                IWmTde wmTde = WmTdeUtil.getWmTdeExtension();
                ITaskInfo taskInfo = wmTde.getTaskInfo(value.toString());
                invokeStep.setInvokeContainer(taskInfo.getTaskProject().toString());
            }catch(Exception ex){
                ex.printStackTrace(System.out);
            }
        }
        else if (id.equals("taskName"))
            invokeStep.setInvokeName(value.toString());
        else if (id.equals("routingSet"))
        {
            // Choosing the localized no-routing-rule label stores an empty routing set, and any
            // other value is stored as its string.
            if(value.equals(Messages.getString("StepPart.properties.NoRoutingRule"))){
                invokeStep.setRoutingSet("");
            }else
                invokeStep.setRoutingSet(value.toString());
        }
        else if (id.equals("ruleId"))
            invokeStep.setInvokeId(value.toString());
        else if (id.equals("ruleSetName"))
            invokeStep.setExtendedProperty("ruleSetName", value.toString());
        else if (id.equals("ruleProjectName"))
            invokeStep.setInvokeContainer(value.toString());
        else if (id.equals("ruleRepository"))
            invokeStep.setInvokeLocation(value.toString());

        else if (id.equals("ruleProject")) {
            invokeStep.setInvokeContainer(value.toString());
        }else if (id.equals("ruleProjectFolder"))
            invokeStep.setExtendedProperty("ruleProjectFolder", value.toString());

        else if (id.equals("ruleType")){
            // The string is turned back into a subtype with InvokeSubType.fromString, matching the
            // toString form that getPropertyValue returns.
            invokeStep.setInvokeSubType(IInvokeStep.InvokeSubType.fromString(value.toString()));
        }else if (id.equals("invokeLocation")){
            invokeStep.setInvokeLocation(value.toString());
        }else if (id.equals("invokeName")){
            invokeStep.setInvokeName(value.toString());
        } else if (id.equals("invokeId")){
            invokeStep.setInvokeId(value.toString());
        } else if (id.equals("invokeType")){
            try{
                // If the string cannot be parsed, the exception is printed and the step keeps its
                // previous invoke type.
                invokeStep.setInvokeType(IInvokeStep.InvokeType.fromString(value.toString()));
            }catch(Exception ex){
                ex.printStackTrace(System.out);
            }
        }else  if("inputMessageType".equals (id))
         {
             // A null input message type is ignored. Receive and send steps keep a QName value as
             // given; in every other case the value's string becomes the local part of a new QName
             // with no namespace.
             if(value!=null)
             {
                 if ( ((invokeStep instanceof IInvokeReceiveStep) || (invokeStep instanceof IInvokeSendStep)) &&
                         (value instanceof QName) )
                     ((IInputProvider)invokeStep).setInputMessageType((QName)value);
                 else
                     ((IInputProvider)invokeStep).setInputMessageType(new QName(value.toString()));
             }
         }
        else if ("outputMessageType".equals (id))
         {
             // Uses the same QName handling as the input branch, but with no null check on the
             // value.
             if ( ((invokeStep instanceof IInvokeReceiveStep) || (invokeStep instanceof IInvokeSendStep)) &&
                     (value instanceof QName) )
                 ((IOutputProvider)invokeStep).setOutputMessageType((QName)value);
             else
                 ((IOutputProvider)invokeStep).setOutputMessageType(new QName(value.toString()));

         }
        else if(id.equals("inputDataItems"))
        {
            ((IInputProvider)invokeStep).setInputLogicalDataList((List) value);

        }
        else if(id.equals("outputDataItems"))
        {
            ((IOutputProvider)invokeStep).setOutputLogicalDataList((List) value);
        }
        else if ("processId".equals(id))
            invokeStep.setInvokeId(value.toString());
        else if ("processName".equals(id))
            invokeStep.setInvokeName(value.toString());
        else if ("isDynamicReferenceProcessStep".equals(id))
            invokeStep.setIsDynamicReferenceProcess((Boolean)value);
        
        else
            super.setPropertyValue(id, value);
    }
}
