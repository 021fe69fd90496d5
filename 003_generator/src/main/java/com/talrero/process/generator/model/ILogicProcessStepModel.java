package com.talrero.process.generator.model;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * Model Interface for Logic Process Step. Implementer should maintain getter
 * and setter for below parameters.
 */
public interface ILogicProcessStepModel {

	/**
	 * Kinds of step the generator distinguishes; getStepType and setStepType carry one of these
	 * per step.
	 */
	public enum StepType {
		INVOKE, TASK, RULE, WEBSERVICE, REFPROCESS_START, REFPROCESS_END, CONTAINER_END, CONTAINER_START, RECEIVE, TERMINATE, PUBLISH, REPLY, EMPTY, GATEWAY, RECEIVE_TASK, SEND_TASK, TIMER_EVENT, NONE_START_EVENT, CALL_ACTIVITY, ERROR_EVENT, END_ERROR, BOUNDARY_MESSAGE, MANUAL, SIGNAL, SUBPROCESS;
	}

	/**
	 * @param eventType
	 *            Type of event.
	 */
	public void setEventType(Object eventType);

	/**
	 * @return EventType
	 */
	public Object getEventType();

	/**
	 * @return Key prefixed type property as key and step as value.
	 */
	public Map<String, ILogicProcessStepModel> getBoundaryEvents();

	/**
	 * @param boundaryEvents
	 *            Map of Boundary event steps.
	 */
	public void setBoundaryEvents(
			Map<String, ILogicProcessStepModel> boundaryEvents);

	/**
	 * @param parentOfBoundaryEvent
	 *            Parent step of boundary event.
	 */
	public void setParentOfBoundaryEvent(String parentOfBoundaryEvent);

	/**
	 * @return Parent step of boundary event step.
	 */
	public String getParentOfBoundaryEvent();

	/**
	 * @return Step Label of Process Step
	 */
	public String getStepLabel();

	/**
	 * @param stepLabel
	 *            Custom label of Process Step
	 */
	public void setStepLabel(String stepLabel);

	/**
	 * @return Id of the step
	 */
	public String getStepId();

	/**
	 * @param stepId
	 *            the stepId to set
	 */
	public void setStepId(String stepId);

	/**
	 * @return Inline invocation retry enable information tag IS Flow file
	 */
	public String getISFlowRetry();

	/**
	 * @param isFlowRetry
	 *            Flag represent inline invocation of IS Flow.
	 */
	public void setISFlowRetry(String isFlowRetry);

	/**
	 * @return Value for inline retry for IS Flow.
	 */
	public String getISFlowRetryInterval();

	/**
	 * @param isFlowRetryInterval
	 *            Retry interval.
	 */
	public void setISFlowRetryInterval(String isFlowRetryInterval);

	/**
	 * @return Name of component to be generated for Step.
	 */
	public String getComponentToGenerate();

	/**
	 * @param componentToGenerate
	 *            Asset Name of component to be generated for Step.
	 */
	public void setComponentToGenerate(String componentToGenerate);

	/**
	 * @return Namespace name of generated component of step.
	 */
	public String getComponentToGenerateNamespace();

	/**
	 * @param componentToGenerateNamespace
	 *            Namespace of component name.
	 * 
	 */
	public void setComponentToGenerateNamespace(
			String componentToGenerateNamespace);

	/**
	 * @return Name of component to invoke for step.
	 */
	public String getComponentToInvoke();

	/**
	 * @param componentToInvoke
	 *            Component to invoke name.
	 */
	public void setComponentToInvoke(String componentToInvoke);

	/**
	 * @return TRUE if step is Start step.
	 */
	public Boolean getIsStartStep();

	/**
	 * @param isStartStep
	 *            Flag to represent start step.
	 */
	public void setIsStartStep(Boolean isStartStep);

	/**
	 * @return TRUE if step is Log Pipeline step.
	 */
	public Boolean getIsLogPipe();

	/**
	 * @param isLogPipe
	 *            Flag to represent log pipe step.
	 */
	public void setIsLogPipe(Boolean isLogPipe);

	/**
	 * @return Value for correlation service.
	 */
	public String getCorrelationService();

	/**
	 * @param correlationService
	 *            Name of correlation service
	 */
	public void setCorrelationService(String correlationService);

	// listener related
	/**
	 * @return Value of Correlation Field
	 */
	public String getCorrelationField();

	/**
	 * @param correlationField
	 *            Instance of correlation field.
	 */
	public void setCorrelationField(String correlationField);

	/**
	 * Join expression text; whether it is read as XPath is held separately in
	 * getIsXPATHJoinExpression.
	 */
	public String getJoinExpression();

	/**
	 * Join type as a string, for example individual or consolidated, per the getter below.
	 */
	public void setJoinType(String joinType);

	/**
	 * @return the joinType : individual/consolidated
	 */
	public String getJoinType();

	/**
	 * @return Container Id
	 */
	public String getContainerId();

	/**
	 * @param containerId
	 *            Represent container id of the containerStep
	 */
	public void setContainerId(String containerId);

	/**
	 * @param suppressJoinFailure
	 *            Flag to suppress join failure.
	 */
	public void setSuppressJoinFailure(boolean suppressJoinFailure);

	/**
	 * @return TRUE if join failure is suppressed.
	 */
	public boolean isSuppressJoinFailure();

	/**
	 * @param synchronizationPoint
	 *            Flag to state step as sync point.
	 */
	public void setSynchronizationPoint(boolean synchronizationPoint);

	/**
	 * @return True for synchronization point else false.
	 */
	public boolean isSynchronizationPoint();

	/**
	 * @param joinExpression
	 *            Value of join expression
	 */
	public void setJoinExpression(String joinExpression);

	/**
	 * @return True if join expression type is XPath
	 */
	public String getIsXPATHJoinExpression();

	/**
	 * @param isXPATHJoinExpression
	 *            Flag representing join expression as XPath or Non XPAth.
	 */
	public void setIsXPATHJoinExpression(String isXPATHJoinExpression);

	/**
	 * @return Amount of time Join Timeout set for
	 */
	public Long getJoinTimeoutMs();

	/**
	 * @param joinTimeoutMs
	 *            Join timeout value in milliseconds.
	 */
	public void setJoinTimeoutMs(Long joinTimeoutMs);

	/**
	 * @return Pipeline variable name.
	 */
	public String getJoinTimeoutPipelineVariable();

	/**
	 * @param joinTimeoutPipelineVariable
	 *            Value of join timeout variable set at run time in pipeline.
	 */
	public void setJoinTimeoutPipelineVariable(
			String joinTimeoutPipelineVariable);

	/**
	 * @return Pipeline variable name.
	 */
	public String getStepTimeoutPipelineVariable();

	/**
	 * @param stepTimeoutPipelineVariable
	 *            Variable set at run time in pipeline for step time out.
	 */
	public void setStepTimeoutPipelineVariable(
			String stepTimeoutPipelineVariable);

	/**
	 * @return Step timeout interval in milliseconds
	 */
	public Long getStepTimeoutMs();

	/**
	 * @param stepTimeoutMs
	 *            Step timeout interval in milliseconds
	 */
	public void setStepTimeoutMs(Long stepTimeoutMs);

	/**
	 * @return Value of Logic Server Model for step.
	 */
	public ILogicServerModel getLogicServerModel();

	/**
	 * @param logicServer
	 *            Logic server asset name.
	 */
	public void setLogicServer(ILogicServerModel logicServer);

	/**
	 * @return Step timeout model.
	 */
	public ILogicProcessStepTimeoutModel getTimeoutStepModel();

	/**
	 * @param timeoutStepModel
	 *            Assign Time step Model.
	 */
	public void setTimeoutStepModel(
			ILogicProcessStepTimeoutModel timeoutStepModel);

	/**
	 * @return Value of StaticBusinessCalendarTimeout
	 */
	public String getStaticBusinessCalendarTimeout();

	/**
	 * @param staticBusinessCalendarTimeout
	 *            time out value set from designer.
	 */
	public void setStaticBusinessCalendarTimeout(
			String staticBusinessCalendarTimeout);

	/**
	 * @return BusinessCalendarAlias
	 */
	public String getBusinessCalendarAlias();

	/**
	 * @param businessCalendarAlias
	 *            Asset Name of business calendar.
	 */
	public void setBusinessCalendarAlias(String businessCalendarAlias);

	/**
	 * Names a pipeline variable that supplies the business calendar alias at run time, as opposed
	 * to the static alias.
	 */
	public void setDynamicBusinessCalendarAliasPipelineVariable(
			String dynamicBusinessCalendarAliasPipelineVariable);

	/**
	 * @return alias
	 */
	public String getDynamicBusinessCalendarAliasPipelineVariable();

	/**
	 * Names a pipeline variable that supplies the business calendar days at run time.
	 */
	public void setDynamicBusinessCalendarDaysPipelineVariable(
			String dynamicBusinessCalendarDaysPipelineVariable);

	/**
	 * @return Value Of DynamicBusinessCalendarDaysPipelineVariable.
	 */
	public String getDynamicBusinessCalendarDaysPipelineVariable();

	/**
	 * Names a pipeline variable that supplies the business calendar hours at run time.
	 */
	public void setDynamicBusinessCalendarHoursPipelineVariable(
			String dynamicBusinessCalendarHoursPipelineVariable);

	/**
	 * @return Value Of DynamicBusinessCalendarHoursPipelineVariable
	 */
	public String getDynamicBusinessCalendarHoursPipelineVariable();

	/**
	 * Names a pipeline variable that supplies the business calendar minutes at run time.
	 */
	public void setDynamicBusinessCalendarMinutesPipelineVariable(
			String dynamicBusinessCalendarMinutesPipelineVariable);

	/**
	 * @return Value Of DynamicBusinessCalendarMinutesPipelineVariable
	 */
	public String getDynamicBusinessCalendarMinutesPipelineVariable();

	/**
	 * @return Error Step Model
	 */
	public ILogicProcessStepErrorModel getLogicErrorStepModel();

	/**
	 * @param errorStepModel
	 *            Step Error Model
	 */
	public void setErrorStepModel(ILogicProcessStepErrorModel errorStepModel);

	/**
	 * @return ContainerErrorStepModel
	 */
	public ILogicProcessStepErrorModel getContainerErrorStepModel();

	/**
	 * @param containerErrorStepModel
	 *            Container Step Error Model
	 */
	public void setContainerErrorStepModel(
			ILogicProcessStepErrorModel containerErrorStepModel);

	/**
	 * @return RetryStepModel
	 */
	public ILogicProcessStepRetryModel getRetryStepModel();

	/**
	 * @param retryStepModel
	 *            Retry Step Model
	 */
	public void setRetryStepModel(ILogicProcessStepRetryModel retryStepModel);

	/**
	 * @return Set of LOg Step Models.
	 */
	public HashSet getProcessStepCustomLogModel();

	/**
	 * @param customLogModel
	 *            Log Step Model
	 */
	public void addProcessStepCustomLogModel(
			ILogicProcessStepCustomLogModel customLogModel);

	/**
	 * @param logicProcessStepInputTransitionModel
	 *            Add input transition step Model
	 */
	public void addLogicProcessStepInputTransitionModel(
			String key,
			ILogicProcessStepInputTransitionModel logicProcessStepInputTransitionModel);

	/**
	 * Removes the input transition stored under key; keys are the ones given to the matching add
	 * method.
	 */
	public void removeLogicProcessStepInputTransitionModel(String key);

	/**
	 * Raw HashMap of input transitions keyed as added; callers cast the values.
	 */
	public HashMap getLogicProcessStepInputTransitionModel();

	/**
	 * Raw HashMap of input pipeline documents keyed as added.
	 */
	public HashMap getProcessStepInputPipelineDocumentModels();

	public void addProcessStepInputPipelineDocumentModel(String key,
			ILogicProcessStepPipelineDocumentModel processStepDocumentModel);

	public void removeProcessStepInputPipelineDocumentModel(String key);

	/**
	 * Raw HashMap of input global documents; they share the pipeline document model type with
	 * pipeline inputs.
	 */
	public HashMap getProcessStepInputGlobalDocumentModels();

	public void addProcessStepInputGlobalDocumentModel(String key,
			ILogicProcessStepPipelineDocumentModel processStepPipelineDocumentModel);

	public void removeProcessStepInputGlobalDocumentModel(String key);

	/**
	 * Raw HashMap of subscribed documents keyed as added.
	 */
	public HashMap getLogicProcessStepSubscribedDocumentModel();

	public void addLogicProcessStepSubscribedDocumentModel(String key,
			ILogicProcessStepDocumentModel logicProcessStepDocumentModel);

	public void removeLogicProcessStepSubscribedDocumentModel(String key);

	/**
	 * Adds an output transition under key; a later add with the same key goes into the same map.
	 */
	public void addLogicProcessStepOutputTransitionModel(
			String key,
			ILogicProcessStepOutputTransitionModel logicProcessStepOutputTransitionModel);

	public void removeLogicProcessStepOutputTransitionModel(String key);

	/**
	 * Raw HashMap of output transitions keyed as added.
	 */
	public HashMap getLogicProcessStepOutputTransitionModel();

	public HashMap getProcessStepOutputPipelineDocumentModels();

	public void addProcessStepOutputPipelineDocumentModel(String key,
			ILogicProcessStepPipelineDocumentModel processStepDocumentModel);

	public void removeProcessStepOutputPipelineDocumentModel(String key);

	/**
	 * Raw HashMap of published documents keyed as added.
	 */
	public HashMap getLogicProcessStepPublishedDocumentModel();

	public void addLogicProcessStepPublishedDocumentModel(String key,
			ILogicProcessStepDocumentModel logicProcessStepDocumentModel);
	
	/**
	 * Single message document, held apart from the keyed published and subscribed maps.
	 */
	public ILogicProcessStepDocumentModel getLogicProcessMessageDocumentModel();
	
	public void setLogicProcessMessageDocumentModel(ILogicProcessStepDocumentModel model);
	
	public void removeLogicProcessStepPublishedDocumentModel(String key);

	/**
	 * Names of global data used by conditions; may be null when none are set.
	 */
	public String[] getGlobalDataForConditions();

	public void setGlobalDataForConditions(String[] globalDataForConditions);

	/**
	 * Boxed, so null can mean no retry maximum was set.
	 */
	public Integer getRetryMax();

	public void setRetryMax(Integer retryMax);

	public Boolean getIsSubprocessEndStep();

	public void setIsSubprocessEndStep(Boolean isSubprocessEndStep);

	/**
	 * Modified flag; its setter is setIsStepModified, not setStepModified.
	 */
	boolean isStepModified();

	public boolean isVolatilePTE();

	public void setIsVolatilePTE(boolean isVolatilePTE);

	public void setIsStepModified(boolean stepModified);

	/**
	 * Stores the generated component name; the parameter is named newStepId but sets the generated
	 * component.
	 */
	public void setGeneratedComponent(String newStepId);

	public String getGeneratedComponent();

	public String getTimeoutType();

	public void setTimeoutType(String timeoutType);

	public String getTimeoutInXpath();

	public void setTimeoutInXpath(String timeoutInXpath);

	/**
	 * Step timeout type, kept apart from the join-level getTimeoutType.
	 */
	public void setStepTimeoutType(String timeoutType);

	public String getStepTimeoutType();

	public String getStepTimeoutValueType();

	public void setStepTimeoutValueType(String timeoutType);

	public String getStepTimeoutInXpath();

	public void setStepTimeoutInXpath(String timeoutInXpath);

	/**
	 * XPath flag for the step timeout, held as a string like the other XPath flags.
	 */
	public String getIsXPATHStepTimeout();

	public void setIsXPATHStepTimeout(String isXPATHStepTimeout);

	public String getIsXPATHJoinTimeout();

	public void setIsXPATHJoinTimeout(String isXPATHJoinTimeout);

	/**
	 * Persists this model; the signature takes no target and returns nothing.
	 */
	public void writeObject();

	public StepType getStepType();

	public void setStepType(StepType stepType);

	// is model technology related
	public void setIsContainerLoop(boolean isContainerLoop);

	/**
	 * Pairs with getContainerLoopStartStep, which names the step where the loop starts.
	 */
	public boolean getIsContainerLoop();

	public void setContainerLoopStartStep(String containerLoopStartStep);

	public String getContainerLoopStartStep();

	// is logic specific starts
	public void setIsJMS(boolean isJMS);

	public boolean getIsJMS();

	// is logic specific ends
	public boolean getIsCompensating();

	public void setIsCompensating(boolean isCompensaring);

	/**
	 * Tells whether the start step needs a generated service.
	 */
	public boolean getIsStartStepServiceRequired();

	public void setIsStartStepServiceRequired(boolean isStartStepComponentRequired);

	/**
	 * Model used when a join is not satisfied; see ILogicProcessStepUnsatisfiedJoinModel.
	 */
	public ILogicProcessStepUnsatisfiedJoinModel getUnsatisfiedJoinStepModel();

	public void setUnsatisfiedJoinStepModel(
			ILogicProcessStepUnsatisfiedJoinModel unsatisfiedJoinStep);

	// eForm specific starts
	public void setIsEForm(boolean isEForm);

	public boolean getIsEForm();

	public void setEFormTemplate(String eFormTemplate);

	public String getEFormTemplate();

	public void setEFormContentRepositoryFriendlyName(
			String eFormContentRepositoryFriendlyName);

	public String getEFormContentRepositoryFriendlyName();

	// eForm specific ends

	public boolean getIsStepLockRequired();

	public void setIsStepLockRequired(boolean isStepLockRequired);

	/**
	 * @return Test before flag value.
	 */
	public boolean getIsTestBefore();

	/**
	 * Set test before flag value.
	 */
	public void setIsTestBefore(boolean isTestBefore);

	// loop specific starts
	public int getLoopMaximum();

	/**
	 * Fixed loop maximum; getLoopMaximumField names a field that can supply it instead.
	 */
	public void setLoopMaximum(int loopMaximum);

	public String getLoopMaximumField();

	public void setLoopMaximumField(String loopMaximumField);

	public void setLoopCondition(String loopCondition);

	public String getLoopCondition();

	// loop specific ends

	// sub-process specific starts
	public ILogicProcessStepOutputTransitionModel getSubprocessTransition();

	/**
	 * Holds the single transition returned by getSubprocessTransition.
	 */
	public void addSubprocessTransition(
			ILogicProcessStepOutputTransitionModel transition);

	// BPML specific starts
	public void setEDAEventName(String edaEventName);

	public String getEDAEventName();

	public void setIsEDA(boolean isEDA);

	public boolean getIsEDA();

	public void setIsWSReceive(boolean isWSReceive);

	/**
	 * Uses the is prefix, unlike the other boolean getters here.
	 */
	public boolean isWSReceive();

	// BPML specific ends
	// cloud related
	public void setInputScalarRecordName(String inputScalarRecordName);

	public void setOutputScalarRecordName(String outputScalarRecordName);

	public String getInputScalarRecordName();

	public String getOutputScalarRecordName();

	public void setInputScalarNSEventName(String inputScalarNSEventName);

	public void setOutputScalarNSEventName(String outputScalarNSEventName);

	public String getInputScalarNSEventName();

	public String getOutputScalarNSEventName();
	// cloud specific ends
}
