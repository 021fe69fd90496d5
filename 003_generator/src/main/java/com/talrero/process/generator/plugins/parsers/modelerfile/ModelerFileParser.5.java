package com.talrero.process.generator.plugins.parsers.modelerfile;
import com.talrero.process.generator.common.IGeneratorLog;
import com.talrero.process.generator.model.ILogicManualTaskProcessStepModel;
import com.talrero.process.generator.model.ILogicNoneEventModel;
import com.talrero.process.generator.model.ILogicProcessEndErrorEventModel;
import com.talrero.process.generator.model.ILogicProcessGeneratedComponentsModel;
import com.talrero.process.generator.model.ILogicProcessModel;
import com.talrero.process.generator.model.ILogicProcessStepGeneratedComponentModel;
import com.talrero.process.generator.model.ILogicProcessStepModel;
import com.talrero.process.generator.model.ILogicReferencedProcessEndStepModel;
import com.talrero.process.generator.model.ILogicReferencedProcessStartStepModel;
import com.talrero.process.generator.model.ILogicServerModel;
import com.talrero.process.generator.model.impl.LogicManualTaskProcessStepModel;
import com.talrero.process.generator.model.impl.LogicNoneEventModel;
import com.talrero.process.generator.model.impl.LogicProcessEndErrorEventModel;
import com.talrero.process.generator.model.impl.LogicProcessStepGeneratedComponentModel;
import com.talrero.process.generator.model.impl.LogicReferencedProcessEndStepModel;
import com.talrero.process.generator.model.impl.LogicReferencedProcessStartStepModel;
import com.talrero.process.model.IContainerStep;
import com.talrero.process.model.IContainerStep.ContainerType;
import com.talrero.process.model.IErrorEventStep;
import com.talrero.process.model.IInputProvider;
import com.talrero.process.model.IInvokeStep;
import com.talrero.process.model.INoneEventStep;
import com.talrero.process.model.IOutputProvider;
import com.talrero.process.model.IPool;
import com.talrero.process.model.IReceiveStep;
import com.talrero.process.model.IStep;

public class ModelerFileParser {

	public IGeneratorLog genLog;

	/**
	 * Method to parse Manual task. Plugin Implementation - This method is
	 * responsible to initialize new manual task step model and set manual step
	 * model details from Step IStep information
	 * 
	 * @param lpm
	 *            - Logic process model
	 * @param step
	 *            - current IStep
	 * @param processGeneratedComponentsModel
	 *            - model to record components generated.
	 * @param logicalServer
	 *            - logical server
	 * @param wrapperServiceNamespace
	 *            - wrapper namespace
	 */
	private void parseManualTaskInvokeStep(ILogicProcessModel lpm, IStep step,
			ILogicProcessGeneratedComponentsModel processGeneratedComponentsModel, ILogicServerModel logicalServer,
			String wrapperServiceNamespace, IInvokeStep invokeStep) {

		// create a new instance of manual task Model
		ILogicManualTaskProcessStepModel taskStepModel = new LogicManualTaskProcessStepModel();

		// A manual task gets no generated component model and is never added to the generated
		// components, unlike the event and referenced-process steps.
		taskStepModel.setStepType(ILogicProcessStepModel.StepType.MANUAL);
		setStepIDAndLabel(step, taskStepModel);

		setStepModelJoinType(taskStepModel, step);

		taskStepModel.setLogicServer(logicalServer);
		// Manual tasks are fixed to no step lock, no compensation and no retries, with retry
		// fields set to empty strings and a maximum of zero.
		taskStepModel.setIsStepLockRequired(false);
		taskStepModel.setIsCompensating(false);
		taskStepModel.setISFlowRetry("");
		taskStepModel.setISFlowRetryInterval("");
		taskStepModel.setRetryMax(0);

		// set the container id and in/out transition guard
		if (step.getParentContainer() instanceof IContainerStep && !(step.getParentContainer() instanceof IPool)) {
			ContainerType type = ((IContainerStep) step.getParentContainer()).getContainerType();
			String containerId = ((IStep) step.getParentContainer()).getUid().toString();
			taskStepModel.setContainerId(containerId);
			// Legacy subprocess containers use container in/out transitions, while any other
			// container type also needs the child start activities set.
			if (type.equals(ContainerType.LEGACY_WEBM_SUBPROCESS)) {
				setContainerChildInboundTransitions(step, taskStepModel, lpm);
				setContainerChildOutboundTransitions(step, taskStepModel, lpm);
			} else {
				setSubprocessChildInboundTransitions(step, taskStepModel, lpm);
				setSubprocessChildStartActivities(step, taskStepModel, lpm);
				setSubprocessChildOutboundTransitions(step, taskStepModel, lpm);
			}

		}

		lpm.addLogicProcessStepModel(taskStepModel.getStepId(), taskStepModel);

	}

	/**
	 * Method to parse end error event step from process file.
	 * 
	 * @param lpm
	 *            - Logic process model
	 * @param step
	 *            - current IStep
	 * @param processGeneratedComponentsModel
	 *            - model to record components generated.
	 * @param logicalServer
	 *            - logical server
	 * @param wrapperServiceNamespace
	 *            - wrapper namespace
	 */
	private void parseEndErrorEventStep(ILogicProcessModel lpm, IStep step,
			ILogicProcessGeneratedComponentsModel processGeneratedComponentsModel, ILogicServerModel logicalServer,
			String wrapperServiceNamespace) {
		// create a new instance of logic process step model
		ILogicProcessEndErrorEventModel stepModel = new LogicProcessEndErrorEventModel();
		ILogicProcessStepGeneratedComponentModel stepGeneratedComponentModel = new LogicProcessStepGeneratedComponentModel();
		stepModel.setStepId(step.getUid().toString());
		stepModel.setStepLabel(step.getUniqueName());
		// The cast assumes the caller passes an IErrorEventStep here; any other step type throws
		// ClassCastException.
		stepModel.setEventType(((IErrorEventStep) step).getEventType());
		// Common properties are applied before the step type is set, so the END_ERROR type set
		// next is the one that remains on the model.
		setCommonProperties(stepModel, step, stepGeneratedComponentModel, logicalServer, wrapperServiceNamespace, "");
		stepModel.setStepType(ILogicProcessStepModel.StepType.END_ERROR);

		stepGeneratedComponentModel.setStepType(ILogicProcessStepModel.StepType.END_ERROR.name());
		// set the container id and in/out transition guard
		if (step.getParentContainer() instanceof IContainerStep && !(step.getParentContainer() instanceof IPool)) {
			String containerId = ((IStep) step.getParentContainer()).getUid().toString();
			stepModel.setContainerId(containerId);
			ContainerType type = ((IContainerStep) step.getParentContainer()).getContainerType();
			if (type.equals(ContainerType.LEGACY_WEBM_SUBPROCESS)) {
				setContainerChildInboundTransitions(step, stepModel, lpm);
				setContainerChildOutboundTransitions(step, stepModel, lpm);
			} else {
				setSubprocessChildInboundTransitions(step, stepModel, lpm);
				setSubprocessChildStartActivities(step, stepModel, lpm);
				setSubprocessChildOutboundTransitions(step, stepModel, lpm);
			}

		}

		// set join type
		setStepModelJoinType(stepModel, step);

		// add end error event to the process model.
		lpm.addLogicProcessStepModel(stepModel.getStepId(), stepModel);
		// The step model is always added to the process model, but its generated component is
		// recorded only when a model to record it into is given.
		if (processGeneratedComponentsModel != null) {
			processGeneratedComponentsModel.addProcessStepGeneratedComponentModel(stepModel.getStepId(),
					stepGeneratedComponentModel);
		}
	}

	/**
	 * Method to parse None event step from process file.
	 * 
	 * @param lpm
	 *            - Logic process model
	 * @param step
	 *            - current IStep
	 * @param processGeneratedComponentsModel
	 *            - model to record components generated.
	 * @param logicalServer
	 *            - logical server
	 * @param wrapperServiceNamespace
	 *            - wrapper namespace
	 */
	private void parseNoneEventStep(ILogicProcessModel lpm, IStep step,
			ILogicProcessGeneratedComponentsModel processGeneratedComponentsModel, ILogicServerModel logicalServer,
			String wrapperServiceNamespace) {
		// create a new instance of logic process step model
		ILogicNoneEventModel stepModel = new LogicNoneEventModel();
		ILogicProcessStepGeneratedComponentModel stepGeneratedComponentModel = new LogicProcessStepGeneratedComponentModel();
		stepModel.setStepId(step.getUid().toString());
		stepModel.setStepLabel(step.getUniqueName());
		// The cast assumes the caller passes an INoneEventStep; any other step type throws
		// ClassCastException.
		stepModel.setEventType(((INoneEventStep) step).getEventType());
		// A none event parsed here is always typed as a start event.
		stepModel.setStepType(ILogicProcessStepModel.StepType.NONE_START_EVENT);
		stepGeneratedComponentModel.setStepType(ILogicProcessStepModel.StepType.NONE_START_EVENT.name());

		setCommonProperties(stepModel, step, stepGeneratedComponentModel, logicalServer, wrapperServiceNamespace, "");
		// A null receive protocol is treated as SUBSCRIPTION, so only JMS and EDA steps fall into
		// the JMS branch below and every other value leaves the model's receive protocol unset.
		INoneEventStep noneEvt = (INoneEventStep) step;
		if (noneEvt.getReceiveProtocol() == null
				|| noneEvt.getReceiveProtocol().equals(IReceiveStep.ReceiveProtocol.SUBSCRIPTION)) {
			stepModel.setRecProtocol(IReceiveStep.ReceiveProtocol.SUBSCRIPTION);
		}
		if (noneEvt.getReceiveProtocol() != null && (noneEvt.getReceiveProtocol()
				.equals(IReceiveStep.ReceiveProtocol.JMS) || noneEvt.getReceiveProtocol().equals(IReceiveStep.ReceiveProtocol.EDA))) {
			lpm.setISJMS(true);
			// EDA is handled as a kind of JMS receive: the process is flagged as JMS for both
			// protocols and additionally as EDA only for EDA.
			if(noneEvt.getReceiveProtocol().equals(IReceiveStep.ReceiveProtocol.EDA)) {
				lpm.setIsEDA(true);
			}
			stepModel.setRecProtocol(noneEvt.getReceiveProtocol());
			stepModel.setReceiveType(noneEvt.getReceiveType());
			stepModel.setJmsAliasConnection(noneEvt.getJMSAliasConnection());

			// A missing or empty destination is replaced by the process subscription queue; this
			// writes back into the source step, so later readers of the same INoneEventStep see
			// the defaulted value.
			if (noneEvt.getJMSDestination() == null || noneEvt.getJMSDestination().equals("")) {
				noneEvt.setJMSDestination(lpm.getSubscriptionQueue());
			}

			stepModel.setJmsDestination(noneEvt.getJMSDestination());

			// Defaults the destination type to Queue on the source step as well, matching the
			// queue default chosen for the destination above.
			if (noneEvt.getJMSDestinationType() == null || noneEvt.getJMSDestinationType().equals("")) {
				noneEvt.setJMSDestinationType(IReceiveStep.JMSDestinationType.Queue);
			}

			stepModel.setJmsDestinationType(noneEvt.getJMSDestinationType());

			// Called only once a JMS or EDA start event has set the process JMS flags, so the
			// process queues are derived after those flags change.
			setProcessQueues(lpm);

		}
		// set the container id and in/out transition guard
		if (step.getParentContainer() instanceof IContainerStep && !(step.getParentContainer() instanceof IPool)) {
			String containerId = ((IStep) step.getParentContainer()).getUid().toString();
			stepModel.setContainerId(containerId);
			ContainerType type = ((IContainerStep) step.getParentContainer()).getContainerType();
			if (type.equals(ContainerType.LEGACY_WEBM_SUBPROCESS)) {
				setContainerChildInboundTransitions(step, stepModel, lpm);
				setContainerChildOutboundTransitions(step, stepModel, lpm);
			} else {

				setSubprocessChildInboundTransitions(step, stepModel, lpm);
				setSubprocessChildStartActivities(step, stepModel, lpm);
				setSubprocessChildOutboundTransitions(step, stepModel, lpm);
			}

		}
		setStepModelJoinType(stepModel, step);
		lpm.addLogicProcessStepModel(stepModel.getStepId(), stepModel);
		if (processGeneratedComponentsModel != null) {
			processGeneratedComponentsModel.addProcessStepGeneratedComponentModel(stepModel.getStepId(),
					stepGeneratedComponentModel);
		}
	}

	/**
	 * Method to parse the Referenced Process Step. This method creates two
	 * step models, one for pre and the other for post subprocess.
	 * 
	 * @param lpm
	 *            - Logic process model
	 * @param step
	 *            - current IStep
	 * @param processGeneratedComponentsModel
	 *            - model to record components generated.
	 * @param logicalServer
	 *            - logical server
	 * @param wrapperServiceNamespace
	 *            - wrapper namespace
	 */
	private void parseReferenceProcessInvokeStep(ILogicProcessModel lpm, IStep step,
			ILogicProcessGeneratedComponentsModel processGeneratedComponentsModel, ILogicServerModel logicalServer,
			String wrapperServiceNamespace, IInvokeStep invokeStep) {
		// Create the start step
		ILogicReferencedProcessStartStepModel startStepModel = new LogicReferencedProcessStartStepModel();
		ILogicProcessStepGeneratedComponentModel startStepGeneratedComponentModel = new LogicProcessStepGeneratedComponentModel();
		ILogicProcessStepGeneratedComponentModel endStepGeneratedComponentModel = new LogicProcessStepGeneratedComponentModel();
		startStepModel.setStepType(ILogicProcessStepModel.StepType.REFPROCESS_START);
		startStepGeneratedComponentModel.setStepType(ILogicProcessStepModel.StepType.REFPROCESS_START.name());

		// Create the end step
		ILogicReferencedProcessEndStepModel endStepModel = new LogicReferencedProcessEndStepModel();
		endStepModel.setStepType(ILogicProcessStepModel.StepType.REFPROCESS_END);
		endStepGeneratedComponentModel.setStepType(ILogicProcessStepModel.StepType.REFPROCESS_END.name());

		// add retries properties
		startStepModel.setISFlowRetry(invokeStep.getExtendedProperty("retries"));
		endStepModel.setISFlowRetry(invokeStep.getExtendedProperty("retries"));
		startStepModel
				.setISFlowRetryInterval(invokeStep.getExtendedProperty("retryInterval"));
		endStepModel
				.setISFlowRetryInterval(invokeStep.getExtendedProperty("retryInterval"));

		// Check for Looping propeties
		startStepModel.setIsTestBefore(step.getIsTestBefore());
		startStepModel.setLoopMaximum(step.getLoopMaximun());
		startStepModel.setLoopMaximumField(step.getLoopMaximumField());
		endStepModel.setIsTestBefore(step.getIsTestBefore());
		endStepModel.setLoopMaximum(step.getLoopMaximun());
		endStepModel.setLoopMaximumField(step.getLoopMaximumField());

		// Get the condition string
		String loopCondition = "";
		// With no loop condition, both halves get an empty condition string rather than null.
		if (step.getLoopCondition() != null) {
			loopCondition = ModelerFileParserUtil.getConditionFilterString(step.getLoopCondition().getExpression(), false, genLog, step.getName());
		}
		startStepModel.setLoopCondition(loopCondition);
		endStepModel.setLoopCondition(loopCondition);

		// Set step IDs
		startStepModel.setStepId("PRESUB_" + step.getUid().toString());
		endStepModel.setStepId("POSTSUB_" + step.getUid().toString());

		// Set labels properties
		startStepModel.setStepLabel("PRESUB_" + step.getUniqueName());
		endStepModel.setStepLabel("POSTSUB_" + step.getUniqueName());
		startStepModel.setIsDynamicReferencedProcess(invokeStep.getIsDynamicReferenceProcess());
		endStepModel.setIsDynamicReferencedProcess(invokeStep.getIsDynamicReferenceProcess());
		startStepGeneratedComponentModel.setIsDynamicReferencedProcess(invokeStep.getIsDynamicReferenceProcess());
		endStepGeneratedComponentModel.setIsDynamicReferencedProcess(invokeStep.getIsDynamicReferenceProcess());

		if (invokeStep.getParentContainer() != null && invokeStep.getParentContainer() instanceof IContainerStep
				&& !(invokeStep.getParentContainer() instanceof IPool)) {
			startStepModel.setContainerId(((IStep) invokeStep.getParentContainer()).getUid().toString());
			endStepModel.setContainerId(((IStep) invokeStep.getParentContainer()).getUid().toString());
		}
		// A dynamic reference has no fixed target, so the referenced process id and the
		// process-level reference list are set only for static references.
		if (!invokeStep.getIsDynamicReferenceProcess()) {
			// Set the Referenced process Id
			startStepModel.setReferencedProcessId(invokeStep.getInvokeId());
			lpm.addReferenceProcessIds(invokeStep.getInvokeId());
		}
		// Set the common properties
		setCommonProperties(startStepModel, step, startStepGeneratedComponentModel, logicalServer,
				wrapperServiceNamespace, "PRESUB_");
		setCommonProperties(endStepModel, step, endStepGeneratedComponentModel, logicalServer, wrapperServiceNamespace,
				"POSTSUB_");

		// Set the IS input and output document parsing

		if (step instanceof IInputProvider) {
			IInputProvider inputStep = (IInputProvider) step;
			ModelerFileParserUtil.parseInputProcessData(startStepModel, inputStep, lpm.getProcessVersion(),
					startStepGeneratedComponentModel);

			// Sub process input document data only for static references
			if(!invokeStep.getIsDynamicReferenceProcess()) {
				ModelerFileParserUtil.parseSubProcessInputDocData(startStepModel, inputStep, lpm.getProcessVersion(),
					startStepGeneratedComponentModel);
			}
			ModelerFileParserUtil.setLogging(step, startStepModel, true);
		}

		if (step instanceof IOutputProvider) {
			IOutputProvider outputStep = (IOutputProvider) step;
			ModelerFileParserUtil.parseOutputProcessData(endStepModel, outputStep, lpm.getProcessVersion(),
					endStepGeneratedComponentModel);
			// For a static reference the output document data is parsed against the start model as
			// well; for a dynamic one the start model gets the generic dynamic-reference inputs
			// instead.
			if(!invokeStep.getIsDynamicReferenceProcess()) {
				ModelerFileParserUtil.parseSubProcessOutputDocData(endStepModel, outputStep, lpm.getProcessVersion(),
					endStepGeneratedComponentModel,startStepModel);
			} else {
				// This branch is reached only when the step is also an IOutputProvider, so a
				// dynamic reference that is not an output provider never gets these inputs.
				ModelerFileParserUtil.addDynamicReferencedProcessInputs(startStepModel, startStepGeneratedComponentModel);
			}
			ModelerFileParserUtil.setLogging(step, endStepModel, false);
		}

		// set the container id and in/out transition guard
		if (step.getParentContainer() instanceof IContainerStep && !(step.getParentContainer() instanceof IPool)) {
			ContainerType type = ((IContainerStep) step.getParentContainer()).getContainerType();
			String containerId = ((IStep) step.getParentContainer()).getUid().toString();
			startStepModel.setContainerId(containerId);
			endStepModel.setContainerId(containerId);

			// Inbound transitions belong to the start half and outbound transitions to the end
			// half, since flow enters before the subprocess call and leaves after it.
			if (type.equals(ContainerType.LEGACY_WEBM_SUBPROCESS)) {

				setContainerChildInboundTransitions(step, startStepModel, lpm);
				setContainerChildOutboundTransitions(step, endStepModel, lpm);
			} else {

				setSubprocessChildInboundTransitions(step, startStepModel, lpm);
				setSubprocessChildStartActivities(step, startStepModel, lpm);
				setSubprocessChildOutboundTransitions(step, endStepModel, lpm);
			}
		}
		// Only the start half gets the join type, because incoming branches join before the
		// subprocess is invoked.
		setStepModelJoinType(startStepModel, step);

		// register both steps with the process model
		lpm.addLogicProcessStepModel(endStepModel.getStepId(), endStepModel);
		lpm.addLogicProcessStepModel(startStepModel.getStepId(), startStepModel);

		// A business calendar is recorded only when a generated-components model exists and the
		// alias is non-empty; this assumes the logic server model was set by the common properties
		// call.
		if (startStepModel.getBusinessCalendarAlias() != null && !"".equals(startStepModel.getBusinessCalendarAlias())
				&& processGeneratedComponentsModel != null) {
			processGeneratedComponentsModel.add_processBusinessCalendars(startStepModel.getBusinessCalendarAlias(),
					startStepModel.getLogicServerModel().getLogicServer());
		}

		// Generated components are recorded only when a model to hold them was supplied; a null
		// model skips this without error.
		if (processGeneratedComponentsModel != null) {
			processGeneratedComponentsModel.addProcessStepGeneratedComponentModel(startStepModel.getStepId(),
					startStepGeneratedComponentModel);
			processGeneratedComponentsModel.addProcessStepGeneratedComponentModel(endStepModel.getStepId(),
					endStepGeneratedComponentModel);
		}

	}

}
