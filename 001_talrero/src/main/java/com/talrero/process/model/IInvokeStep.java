package com.talrero.process.model;

import com.talrero.process.connection.is.IIntegrationServerClient;
import com.wm.lang.flow.FlowElement;
import com.wm.lang.ns.NSRecord;

import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

/**
 * An invoke step represents any task defined in a business process definition
 * file.
 * 
 * 
 */
public interface IInvokeStep extends IStep, ITransitionTarget,
		ITransitionSource, IMessageFlowSource, IMessageFlowTarget, IOrnamented,
		IGeneratedWrapper, IInputGeneratedWrapper, IOutputGeneratedWrapper,
		IQueueTaskGeneratedWrapper, Cloneable, IAnnotationFlowSource,
		IAnnotationFlowTarget {

	/**
     * Represents invoke step subtype.
     */
    public enum InvokeSubType {
        /**
         * The trailing numbers are the indexes fromIndex accepts; inserting a constant shifts
         * every later index.
         */
        BLAZERULE, // 0
        WMRULE, // 1
        CALL_ACTIVITY, // 2
        RSP, //3
        TASK, //4
        CASE; //5

        /**
         * TASK and CASE return fixed English text while the rest are localized, so their labels
         * never change with locale.
         */
        @Override
        public String toString() {
            switch (this) {
                case BLAZERULE:
                    return Messages.getString("RuleType.BlazeRule"); //$NON-NLS-1$
                case WMRULE:
                    return Messages.getString("RuleType.WmRule"); //$NON-NLS-1$
                case CALL_ACTIVITY:
                    return Messages.getString("CallActivityType.BPMN"); //$NON-NLS-1$
                case RSP:
                    return Messages.getString("CallActivityType.Wm"); //$NON-NLS-1$
                case TASK:
                    return "Task"; //$NON-NLS-1$
                case CASE:
                    return "Case"; //$NON-NLS-1$                	
            }
            // Fallback reached only for a constant without a case; it shows the rule label.
            return Messages.getString("RuleType.WmRule"); //$NON-NLS-1$
        }

        /**
         * Unlike the other fromString methods, null is accepted and yields WMRULE, as does any
         * unmatched label.
         */
        public static InvokeSubType fromString(String strInvokeType) {
            if(strInvokeType == null) {
                return WMRULE;
            }
            // Comparison uses the current locale's labels, so text saved under another locale
            // falls through to WMRULE.
            if (strInvokeType.equals(BLAZERULE.toString())) {
                return BLAZERULE;
            } else if (strInvokeType.equals(WMRULE.toString())) {
                return WMRULE;
            } else if (strInvokeType.equals(CALL_ACTIVITY.toString())) {
                return CALL_ACTIVITY;
            } else if (strInvokeType.equals(RSP.toString())) {
                return RSP;
            } else if (strInvokeType.equals(TASK.toString())) {
                return TASK;
            } else if (strInvokeType.equals(CASE.toString())) {
                return CASE;
            }

            return WMRULE;
        }
        
        /**
         * Out-of-range indexes, e.g. 6 or -1, fall back to WMRULE.
         */
        public static InvokeSubType fromIndex(int i) {
            switch (i) {
                case 0: {
                    return BLAZERULE;
                }
                case 1: {
                    return WMRULE;
                }
                case 2: {
                    return CALL_ACTIVITY;
                }  
                case 3: {
                    return RSP;
                }
                case 4: {
                    return TASK;
                }
                case 5: {
                    return CASE;
                }
                default: {
                    return WMRULE;
                }
            }
        }

    }

    /**
     * Represents BPMN task types.
     */
    public enum InvokeType {

        /**
         * Indexes here match fromIndex; the declaration order puts MANUAL at 6 after REFPROCESS
         * even though toString lists it later.
         */
        EMPTY, // 0
        ISSERVICE, // 1
        TASK, // 2
        RULE, // 3
        WEBSERVICE, //4
        REFPROCESS, //5
        MANUAL, //6 
        RECEIVE, //7
        SEND, //8 
        CASE; // 9

        @Override
        public String toString() {
            // Short localized label; fullString gives the longer BPMN task name.
            switch (this) {
                case EMPTY:
                    return Messages.getString("InvokeType.Empty"); //$NON-NLS-1$
                case ISSERVICE:
                    return Messages.getString("InvokeType.ISService"); //$NON-NLS-1$
                case TASK:
                    return Messages.getString("InvokeType.Task"); //$NON-NLS-1$
                case RULE:
                    return Messages.getString("InvokeType.Rule"); //$NON-NLS-1$
                case WEBSERVICE:
                    return Messages.getString("InvokeType.Webservice"); //$NON-NLS-1$
                case REFPROCESS:
                    return Messages.getString("InvokeType.RefProcess"); //$NON-NLS-1$
                case RECEIVE:
                    return Messages.getString("InvokeType.Receive"); //$NON-NLS-1$
                case SEND:
                    return Messages.getString("InvokeType.Send"); //$NON-NLS-1$
                case MANUAL:
                    return Messages.getString("InvokeType.Manual"); //$NON-NLS-1$
                case CASE:
                    return Messages.getString("InvokeType.Case"); //$NON-NLS-1$                    
                }
                
                // Fallback shows the service label, matching the default used by fromString and
                // fromIndex.
                return Messages.getString("InvokeType.ISService"); //$NON-NLS-1$
            }
                
            /**
             * Longer BPMN-style task name; an unmatched constant falls back to the service task
             * label.
             */
            public String fullString() {
                switch (this) {
                    case EMPTY:
                        return Messages.getString("IInvokeStep.abstractTask"); //$NON-NLS-1$
                    case ISSERVICE:
                        return Messages.getString("IInvokeStep.serviceTask"); //$NON-NLS-1$
                    case TASK:
                        return Messages.getString("IInvokeStep.userTask"); //$NON-NLS-1$
                    case RULE:
                        return Messages.getString("IInvokeStep.ruleTask"); //$NON-NLS-1$
                    case WEBSERVICE:
                        return Messages.getString("IInvokeStep.webServiceTask"); //$NON-NLS-1$
                    case REFPROCESS:
                        return Messages.getString("IInvokeStep.callActivity"); //$NON-NLS-1$
                    case RECEIVE:
                        return Messages.getString("IInvokeStep.receiveTask"); //$NON-NLS-1$
                    case SEND:
                        return Messages.getString("IInvokeStep.sendTask"); //$NON-NLS-1$
                    case MANUAL:
                        return Messages.getString("IInvokeStep.manualTask"); //$NON-NLS-1$
                    case CASE:
                        return Messages.getString("IInvokeStep.caseTask"); //$NON-NLS-1$
                }
                
                return Messages.getString("IInvokeStep.serviceTask"); //$NON-NLS-1$
            }
                
            /**
             * Parses a short label produced by toString in the current locale; null throws, and
             * unknown text becomes ISSERVICE.
             */
            public static InvokeType fromString(String strInvokeType) {
                if(strInvokeType.equals(EMPTY.toString())) {
                    return EMPTY;
                }
                else if(strInvokeType.equals(ISSERVICE.toString())) {
                    return ISSERVICE;
            }
            else if(strInvokeType.equals(TASK.toString())) {
                return TASK;
            }
            else if(strInvokeType.equals(RULE.toString())) {
                return RULE;
            }
            else if(strInvokeType.equals(WEBSERVICE.toString())) {
                return WEBSERVICE;
            }
            else if(strInvokeType.equals(REFPROCESS.toString())) {
                return REFPROCESS;
            }
            else if(strInvokeType.equals(MANUAL.toString())) {
                return MANUAL;
            }
            else if(strInvokeType.equals(RECEIVE.toString())) {
                return RECEIVE;
            }
            else if(strInvokeType.equals(SEND.toString())) {
                return SEND;
            }
            else if(strInvokeType.equals(SEND.toString())) {
                return SEND;
            }
            else if(strInvokeType.equals(CASE.toString())) {
                return CASE;
            }
            
            // Unmatched labels default to ISSERVICE, so a misspelled label is not reported.
            return ISSERVICE;
        }
        
        /**
         * Out-of-range indexes fall back to ISSERVICE, e.g. 10 yields ISSERVICE.
         */
        public static InvokeType fromIndex(int i) {
            switch (i) {
                case 0: {
                    return EMPTY;
                }
                case 1: {
                    return ISSERVICE;
                }
                case 2: {
                    return TASK;
                }
                case 3: {
                    return RULE;
                }
                case 4: {
                    return WEBSERVICE;
                }
                case 5: {
                    return REFPROCESS;
                }
                case 6: {
                    return MANUAL;
                }
                case 7: {
                    return RECEIVE;
                }
                case 8: {
                    return SEND;
                }
                case 9: {
                    return CASE;
                }
                default: {
                    return ISSERVICE;
                }
            }
        }

    }

    /**
     * Whether the invoke step is part of a compensation flow.
     * 
     * @return <code>true</code> if the step is part of the container's
     *         compensation flow.
     */
    boolean isCompensating();

    /**
     * Sets whether the invoke step is part of a compensation flow.
     * 
     * @param isCompensating
     *            <code>true</code> if the step is part of the container's
     *            compensation flow, <code>false</code> if not.
     */
    void setIsCompensating(boolean isCompensating);

    /**
     * Retrieves the invoke step's <code>InvokeType</code>.
     * 
     * @return the steps invoke type, never <code>null</code>.
     * @see InvokeType
     */
    InvokeType getInvokeType();

    /**
     * Sets this step's <code>InvokeType</code>.
     * 
     * @param type
     *            The invoke type. Must not be <code>null</code>.
     * @see InvokeType
     */
    void setInvokeType(InvokeType type);

    /**
     * Retrieves the invoke step's <code>InvokeSubType</code>.
     * 
     * @return the steps invoke sub type, never <code>null</code>.
     * @see InvokeSubType
     */
    InvokeSubType getInvokeSubType();

    /**
     * Sets this step's <code>InvokeSubType</code>.
     * 
     * @param type
     *            The invoke subtype. Must not be <code>null</code>.
     * @see InvokeSubType
     */
    void setInvokeSubType(InvokeSubType type);

    /**
     * Returns the invocation name of the referenced service, if any.
     * 
     * @return the invocation name.
     */
    String getInvokeName();

    /**
     * Sets the invocation name of the referenced service.
     * 
     * @param name
     *            The invocation name.
     */
    void setInvokeName(String name);

    /**
     * Returns the invocation ID of the referenced step.
     * 
     * @return the invocation ID.
     */
    String getInvokeId();

    /**
     * Sets the invocation ID of the referenced step.
     * 
     * @param id
     *            the invocation ID of the referenced step.
     */
    void setInvokeId(String id);

    /**
     * Returns the routing set.
     * 
     * @return the routing set.
     */
    String getRoutingSet();

    /**
     * Sets the routing set.
     * 
     * @param invocationName
     *            the routing set.
     */
    void setRoutingSet(String invocationName);

    /**
     * Returns whether the referenced process is dynamic.
     * 
     * @return <code>true</code> if the referenced process is dynamic.
     */
    boolean getIsDynamicReferenceProcess();

    /**
     * Sets whether the referenced process is dynamic.
     * 
     * @param isDynamicRefence
     *            <code>true</code> if the referenced process is dynamic.
     */
    void setIsDynamicReferenceProcess(boolean isDynamicRefence);

    /**
     * Returns the container of the referenced service, if any.
     * 
     * @return the container.
     */
    String getInvokeContainer();

    /**
     * Sets the container of the referenced service.
     * 
     * @param container
     *            the container.
     */
    void setInvokeContainer(String container);

    /**
     * Returns the location of the referenced service, if any.
     * 
     * @return the location.
     */
    String getInvokeLocation();

    /**
     * Sets the location of the referenced service.
     * 
     * @param location
     *            the location.
     */
    void setInvokeLocation(String location);

    /**
     * Gets this step's BPMN implementation invocation inputs.
     * 
     * @return the step's implementation inputs list. Will never be
     *         <code>null</code>, but can be empty.
     */
    List<IPart> getInvokeInputs();

    /**
     * Sets this step's BPMN implementation invocation inputs.
     * 
     * @param inputs
     *            the step's implementation inputs. Must not be <code>null</code>,
     *            but can be empty.
     */
    void setInvokeInputs(List<IPart> inputs);

    /**
     * Gets this step's BPMN implementation invocation outputs.
     * 
     * @return the step's implementation outputs list. Will never be
     *         <code>null</code>, but can be empty.
     */
    List<IPart> getInvokeOutputs();

    /**
     * Sets this step's BPMN implementation invocation outputs.
     * 
     * @param outputs
     *            the step's implementation outputs. Must not be <code>null</code>,
     *            but can be empty.
     */
    void setInvokeOutputs(List<IPart> outputs);

    /**
     * Preconfigures the invoke step with the given properties.
     * 
     * @param comment
     *            The comment.
     * @param invokeType
     *            The invoke type.
     * @param invokeName
     *            The referenced service's invocation name.
     * @param invokeId
     *            The referenced service's invocation id.
     * @param routingSet
     *            The routing set.
     * @param invokeContainer
     *            The referenced service's container.
     * @param invokeLocation
     *            The referenced service's location.
     * @param inputType
     *            The message type of the input message of the referenced
     *            service.
     * @param outputType
     *            The message type of the output message of the referenced
     *            service.
     */
    void preconfigure(String comment, InvokeType invokeType, String invokeName,
            String invokeId, String routingSet, String invokeContainer,
            String invokeLocation, QName inputType, QName outputType);

    /**
     * Reconfigures the invoke step with the given properties.
     * 
     * @param comment
     *            The comment.
     * @param invokeType
     *            The invoke type.
     * @param invokeName
     *            The referenced service's invocation name.
     * @param invokeId
     *            The referenced service's invocation id.
     * @param routingSet
     *            The routing set.
     * @param invokeContainer
     *            The referenced service's container.
     * @param invokeLocation
     *            The referenced service's location.
     * @param inputType
     *            The message type of the input message of the referenced
     *            service.
     * @param outputType
     *            The message type of the output message of the referenced
     *            service.
     */
    void reconfigure(String comment, InvokeType invokeType, String invokeName,
            String invokeId, String routingSet, String invokeContainer,
            String invokeLocation, QName inputType, QName outputType);

    /**
     * Reconfigures this step to represent the given step.
     * 
     * @param invokeStep
     *            The step to represent.
     */
    void reconfigure(IInvokeStep invokeStep);

    /**
     * Sets the input and output logical data items to the step.
     * 
     * @param inputLogicalDatas
     *            for the step
     * @param outputLogicalDatas
     *            for the step
     */
    void preconfigureLogicalDataItems(
            List<ILogicalDataItem> inputLogicalDatas,
            List<ILogicalDataItem> outputLogicalDatas);

    /**
     * Sets the input and output parameter data items to the BusinessRuleTask
     * 
     * @param inputParameters
     *            for the step
     * @param outPutParameters
     *            for the step
     */
    void preconfigureRuleParameters(
            List<IWmBusinessRuleDataItem> inputParameters,
            List<IWmBusinessRuleDataItem> outPutParameters);

    /**
     * Sets the extended properties of the step.
     * 
     * @param extendedProperties
     *            the extended properties.
     */
    void preconfigureExtendedProperties(Map<String, String> extendedProperties);

    /**
     * Returns the list of {@link IParticipant}s.
     * 
     * @return The list of {@link IParticipant}s.
     */
    List<IParticipant> getParticipants();

    /**
     * Returns the list of {@link IWmBusinessRuleDataItem}s for input.
     * 
     * @return the list of {@link IWmBusinessRuleDataItem}s.
     */
    List<IWmBusinessRuleDataItem> getInputParameterList();

    /**
     * Sets the list of {@link IWmBusinessRuleDataItem}s for input.
     * 
     * @param inputParameterList
     *            list of the input{@link IWmBusinessRuleDataItem}s.
     */
    void setInputParameterList(
            List<IWmBusinessRuleDataItem> inputParameterList);

    /**
     * Returns the list of {@link IWmBusinessRuleDataItem}s for output.
     * 
     * @return the list of {@link IWmBusinessRuleDataItem}s.
     */
    List<IWmBusinessRuleDataItem> getOutputParameterList();

    /**
     * Sets the list of {@link IWmBusinessRuleDataItem}s for output.
     * 
     * @param outputParameterList
     *            list of the output {@link IWmBusinessRuleDataItem}s.
     */
    void setOutputParameterList(
            List<IWmBusinessRuleDataItem> outputParameterList);

    /**
     * The case associated with the task
     * 
     * @return the case for the task
     */
    ICase getTaskCase();

    /**
     * The case for the task
     * 
     * @param taskCase
     */
    void setTaskCase(ICase taskCase);
    
    /**
     * Checking if there is a task preceding this one directly and setting it as the leftFlowElement
     * @param leftFlowElement
     */
    void setLeftFlowElement(FlowElement leftFlowElement);

    /**
     * Checking if there is a task succeeding this one directly and setting it as the rightFlowElement
     * @param rightFlowElement
     */
    void setRightFlowElement(FlowElement rightFlowElement);
    
    /**
     * Add Task Business Data to the Signature
     * 
     * @param client
     *            {@link IIntegrationServerClient}
     * @param signature
     *            {@link NSRecord}
     * @param logicalDataItems
     *            {@link ILogicalDataItem}
     * @return signature
     * @throws Throwable
     */
    public NSRecord addTaskBusinessDataToSignature(
            IIntegrationServerClient client, NSRecord signature,
            List<ILogicalDataItem> logicalDataItems) throws Throwable;

}
