package com.talrero.process.generator.plugins.parsers.modelerfile;
import com.talrero.process.generator.common.IGeneratorLog;
import com.talrero.process.generator.model.ILogicCallActivityStepModel;
import com.talrero.process.generator.model.ILogicProcessGeneratedComponentsModel;
import com.talrero.process.generator.model.ILogicProcessModel;
import com.talrero.process.generator.model.ILogicProcessStepGeneratedComponentModel;
import com.talrero.process.generator.model.ILogicProcessStepModel;
import com.talrero.process.generator.model.ILogicServerModel;
import com.talrero.process.generator.model.ILogicWmRuleProcessStepModel;
import com.talrero.process.generator.model.impl.LogicCallActivityStepModel;
import com.talrero.process.generator.model.impl.LogicISProcessStepModel;
import com.talrero.process.generator.model.impl.LogicProcessStepGeneratedComponentModel;
import com.talrero.process.generator.model.impl.LogicWmRuleProcessStepModel;
import com.talrero.process.generator.util.GeneratorUtils;
import com.talrero.process.model.IContainer;
import com.talrero.process.model.IContainerStep;
import com.talrero.process.model.IInputProvider;
import com.talrero.process.model.IInvokeStep;
import com.talrero.process.model.IOutputProvider;
import com.talrero.process.model.IPool;
import com.talrero.process.model.IStep;
import com.talrero.process.model.ITimeout;
import com.talrero.sc.logging.log4j2.logger.WmJournalLogger;
import java.util.Iterator;

public class ModelerFileParser {

	private WmJournalLogger logger; 
	public IGeneratorLog genLog;
	
	
	private void parseCallActivity(ILogicProcessModel lpm, IStep step, ILogicProcessGeneratedComponentsModel processGeneratedComponentsModel,
			ILogicServerModel logicalServer, String wrapperServiceNamespace, IInvokeStep invokeStep) {

		ILogicCallActivityStepModel startStepModel = new LogicCallActivityStepModel();
		ILogicProcessStepGeneratedComponentModel startStepGeneratedComponentModel = new LogicProcessStepGeneratedComponentModel();
		startStepModel.setStepType(ILogicProcessStepModel.StepType.CALL_ACTIVITY);
		startStepGeneratedComponentModel.setStepType(ILogicProcessStepModel.StepType.CALL_ACTIVITY.name());
		startStepModel.setISFlowRetry(invokeStep.getExtendedProperty("retries"));
		startStepModel.setISFlowRetryInterval(invokeStep.getExtendedProperty("retryInterval"));
		startStepModel.setIsTestBefore(step.getIsTestBefore());
		startStepModel.setLoopMaximum(step.getLoopMaximun());
		startStepModel.setLoopMaximumField(step.getLoopMaximumField());
		// With no loop condition the step keeps an empty string rather than null.
		String loopCondition = "";
		if (step.getLoopCondition() != null) {
			loopCondition = ModelerFileParserUtil.getConditionFilterString(step.getLoopCondition().getExpression(), false, genLog, step.getName());
		}
		startStepModel.setLoopCondition(loopCondition);
		startStepModel.setStepId(step.getUid().toString());
		startStepModel.setStepLabel(step.getUniqueName());
		startStepModel.setIsCallActivityProcess(true);
		startStepModel.setIsDynamic(invokeStep.getIsDynamicReferenceProcess());
		startStepGeneratedComponentModel.setIsDynamicReferencedProcess(invokeStep.getIsDynamicReferenceProcess());
		// A pool is a container step but does not become a step model of its own, so only non-pool
		// containers supply a container id.
		if (invokeStep.getParentContainer() != null && invokeStep.getParentContainer() instanceof IContainerStep && !(invokeStep.getParentContainer() instanceof IPool)) {
			startStepModel.setContainerId(((IStep) invokeStep.getParentContainer()).getUid().toString());
		}
		// A dynamic reference resolves the child process at run time, so the static invoke id is
		// set only for a non-dynamic call.
		if (invokeStep.getIsDynamicReferenceProcess() == false) {
			startStepModel.setCallActivityChildProcessId(invokeStep.getInvokeId());
			startStepGeneratedComponentModel.setChildProcessId(startStepModel.getCallActivityChildProcessId());
		}

		// set common properties
		setCommonProperties(startStepModel, step, startStepGeneratedComponentModel, logicalServer, wrapperServiceNamespace, "PRECALL_");

		// An empty wrapper local part is treated like null and falls back to the step's unique
		// name, so the generated mapping service names are never built from a blank.
		String wrapperName = step.getWrapperServiceLocalPart();
		if (wrapperName == null || wrapperName.equals(""))
			wrapperName = step.getUniqueName();

		// Generate the input mapping service
		String service = "PRECALL_".concat(GeneratorUtils.makeInvokeName(wrapperName, startStepModel.getStepId()));
		startStepGeneratedComponentModel.setInputMappingService(service);

		// Generate the output mapping service
		service = "POSTCALL_".concat(GeneratorUtils.makeInvokeName(wrapperName, startStepModel.getStepId()));
		startStepGeneratedComponentModel.setOutputMappingService(service);

		if (step instanceof IInputProvider) {
			IInputProvider inputStep = step;
			ModelerFileParserUtil.parseInputProcessData(startStepModel, inputStep, lpm.getProcessVersion(), startStepGeneratedComponentModel);
			ModelerFileParserUtil.setLogging(step, startStepModel, true);
		}

		if (step instanceof IOutputProvider) {
			IOutputProvider outputStep = step;
			ModelerFileParserUtil.parseOutputProcessData(startStepModel, outputStep, lpm.getProcessVersion(), startStepGeneratedComponentModel);
			ModelerFileParserUtil.setLogging(step, startStepModel, false);
		}

		// Check if the childs parent is a container step other than a pool
		if (step.getParentContainer() instanceof IContainerStep && !(step.getParentContainer() instanceof IPool)) {
			IContainerStep.ContainerType type = ((IContainerStep) step.getParentContainer()).getContainerType();

			startStepModel.setContainerId(((IContainerStep) step.getParentContainer()).getUid().toString());
			// get the inbound and outbound transitions of this step and create it in startStepModel
			if (type.equals(IContainerStep.ContainerType.LEGACY_WEBM_SUBPROCESS)) {
				setContainerChildInboundTransitions(step, startStepModel, lpm);
				setContainerChildOutboundTransitions(step, startStepModel, lpm);
			} else {
				setSubprocessChildInboundTransitions(step, startStepModel, lpm);
				setSubprocessChildStartActivities(step, startStepModel, lpm);
				setSubprocessChildOutboundTransitions(step, startStepModel, lpm);
			}
		}
		setStepModelJoinType(startStepModel, step);
		lpm.addLogicProcessStepModel(startStepModel.getStepId(), startStepModel);

		// A business calendar is registered only when the alias is non-empty and a
		// generated-components model was passed; a null components model skips all
		// generated-component bookkeeping.
		if (startStepModel.getBusinessCalendarAlias() != null && !startStepModel.getBusinessCalendarAlias().equals("") && (processGeneratedComponentsModel != null)) {
			processGeneratedComponentsModel.add_processBusinessCalendars(startStepModel.getBusinessCalendarAlias(), startStepModel.getLogicServerModel().getLogicServer());
		}

		if (processGeneratedComponentsModel != null)
			processGeneratedComponentsModel.addProcessStepGeneratedComponentModel(startStepModel.getStepId(), startStepGeneratedComponentModel);

	}
	private void parseWmRuleInvokeStep(ILogicProcessModel lpm, IStep step, ILogicProcessGeneratedComponentsModel processGeneratedComponentsModel,
			ILogicServerModel logicalServer, String wrapperServiceNamespace, IInvokeStep invokeStep) {

		ILogicWmRuleProcessStepModel wmRuleStepModel = new LogicWmRuleProcessStepModel();
		ILogicProcessStepGeneratedComponentModel stepGeneratedComponentModel = new LogicProcessStepGeneratedComponentModel();

		wmRuleStepModel.setStepType(ILogicProcessStepModel.StepType.RULE);
		stepGeneratedComponentModel.setStepType(ILogicProcessStepModel.StepType.RULE.name());

		wmRuleStepModel.setProjectName(invokeStep.getInvokeContainer());
		wmRuleStepModel.setRuleSetName(invokeStep.getExtendedProperty("ruleSetName"));
		wmRuleStepModel.setRuleSetCategory(invokeStep.getExtendedProperty("ruleSetCategory"));

		setStepIDAndLabel(step, wmRuleStepModel);

		wmRuleStepModel.setISFlowRetry(invokeStep.getExtendedProperty("retries"));
		wmRuleStepModel.setISFlowRetryInterval(invokeStep.getExtendedProperty("retryInterval"));

		// set common properties
		setCommonProperties(wmRuleStepModel, step, stepGeneratedComponentModel, logicalServer, wrapperServiceNamespace, "");

		if (step instanceof IInputProvider) {
			// Parse the input part document
			IInputProvider inputStep = step;

			ModelerFileParserUtil.parseInputProcessData(wmRuleStepModel, inputStep, lpm.getProcessVersion(), stepGeneratedComponentModel);
			ModelerFileParserUtil.setLogging(step, wmRuleStepModel, true);
		}

		if (step instanceof IOutputProvider) {
			// Parse the output part document
			IOutputProvider outputStep = step;

			ModelerFileParserUtil.parseOutputProcessData(wmRuleStepModel, outputStep, lpm.getProcessVersion(), stepGeneratedComponentModel);
			ModelerFileParserUtil.setLogging(step, wmRuleStepModel, false);
		}
		// Create the input and output documents for the WM Rule
		ModelerFileParserUtil.createDocFromWmRuleInputParts(wmRuleStepModel, invokeStep, lpm.getProcessVersion(), stepGeneratedComponentModel, logger);
		ModelerFileParserUtil.createDocFromWmRuleOutputParts(wmRuleStepModel, invokeStep, lpm.getProcessVersion(), stepGeneratedComponentModel, logger);
		stepGeneratedComponentModel.setIsWmRule(true);
		stepGeneratedComponentModel.setInputMappingService(wmRuleStepModel.getInputMappingService());
		stepGeneratedComponentModel.setOutputMappingService(wmRuleStepModel.getOutputMappingService());
		stepGeneratedComponentModel.setProjectName(wmRuleStepModel.getProjectName());
		stepGeneratedComponentModel.setRuleSetName(wmRuleStepModel.getRuleSetName());
		stepGeneratedComponentModel.setRuleSetCategory(wmRuleStepModel.getRuleSetCategory());

		// Check if the childs parent is a container step other than a pool
		if (step.getParentContainer() instanceof IContainerStep && !(step.getParentContainer() instanceof IPool)) {
			IContainerStep.ContainerType type = ((IContainerStep) step.getParentContainer()).getContainerType();

			wmRuleStepModel.setContainerId(((IContainerStep) step.getParentContainer()).getUid().toString());
			// get the inbound and outbound transitions of this step and create it in wmRuleStepModel
			if (type.equals(IContainerStep.ContainerType.LEGACY_WEBM_SUBPROCESS)) {
				setContainerChildInboundTransitions(step, wmRuleStepModel, lpm);
				setContainerChildOutboundTransitions(step, wmRuleStepModel, lpm);
			} else {
				setSubprocessChildInboundTransitions(step, wmRuleStepModel, lpm);
				setSubprocessChildStartActivities(step, wmRuleStepModel, lpm);
				setSubprocessChildOutboundTransitions(step, wmRuleStepModel, lpm);
			}
		}

		setStepModelJoinType(wmRuleStepModel, step);
		lpm.addLogicProcessStepModel(wmRuleStepModel.getStepId(), wmRuleStepModel);

		if (wmRuleStepModel.getBusinessCalendarAlias() != null && !wmRuleStepModel.getBusinessCalendarAlias().equals("") && (processGeneratedComponentsModel != null)) {
			processGeneratedComponentsModel.add_processBusinessCalendars(wmRuleStepModel.getBusinessCalendarAlias(), wmRuleStepModel.getLogicServerModel().getLogicServer());
		}

		if (processGeneratedComponentsModel != null)
			processGeneratedComponentsModel.addProcessStepGeneratedComponentModel(wmRuleStepModel.getStepId(), stepGeneratedComponentModel);

	}

	private void parseContainerStep(ILogicProcessModel lpm, IStep step, ILogicProcessGeneratedComponentsModel processGeneratedComponentsModel,
			ILogicServerModel logicalServer, String wrapperServiceNamespace) {

		// Create the start step
		ILogicProcessStepModel startStepModel = new LogicISProcessStepModel();
		ILogicProcessStepGeneratedComponentModel startStepGeneratedComponentModel = new LogicProcessStepGeneratedComponentModel();
		startStepModel.setStepType(ILogicProcessStepModel.StepType.CONTAINER_START);
		startStepGeneratedComponentModel.setStepType(ILogicProcessStepModel.StepType.CONTAINER_START.name());

		// Create the end step
		ILogicProcessStepModel endStepModel = new LogicISProcessStepModel();
		endStepModel.setStepType(ILogicProcessStepModel.StepType.CONTAINER_END);
		ILogicProcessStepGeneratedComponentModel endStepGeneratedComponentModel = new LogicProcessStepGeneratedComponentModel();
		endStepGeneratedComponentModel.setStepType(ILogicProcessStepModel.StepType.CONTAINER_END.name());

		startStepModel.setIsTestBefore(step.getIsTestBefore());
		startStepModel.setLoopMaximum(step.getLoopMaximun());
		startStepModel.setLoopMaximumField(step.getLoopMaximumField());
		endStepModel.setIsTestBefore(step.getIsTestBefore());
		endStepModel.setLoopMaximum(step.getLoopMaximun());
		endStepModel.setLoopMaximumField(step.getLoopMaximumField());
		String loopCondition = "";
		if (step.getLoopCondition() != null) {
			loopCondition = ModelerFileParserUtil.getConditionFilterString(step.getLoopCondition().getExpression(), false, genLog, step.getName());
		}
		startStepModel.setLoopCondition(loopCondition);
		endStepModel.setLoopCondition(loopCondition);

		// A container becomes two step models sharing its uid, told apart by the "_Start" and
		// "_End" suffixes; children reference the bare uid as their container id, so that uid must
		// not be reused as a step id.
		startStepModel.setStepId(step.getUid().toString() + "_Start");
		endStepModel.setStepId(step.getUid().toString() + "_End");

		if (step.getParentContainer() != null && step.getParentContainer() instanceof IContainerStep && !(step.getParentContainer() instanceof IPool)) {
			startStepModel.setContainerId(((IStep) step.getParentContainer()).getUid().toString());
			endStepModel.setContainerId(((IStep) step.getParentContainer()).getUid().toString());
		}

		startStepModel.setStepLabel(step.getUniqueName() + "_Start");
		endStepModel.setStepLabel(step.getUniqueName() + "_End");

		// set common properties
		setCommonProperties(startStepModel, step, startStepGeneratedComponentModel, logicalServer, wrapperServiceNamespace, "");
		setCommonProperties(endStepModel, step, endStepGeneratedComponentModel, logicalServer, wrapperServiceNamespace, "");

		setStepModelJoinType(startStepModel, step);
		// Both halves are registered under their suffixed ids before children are parsed, so child
		// parsing can find them; only the start step gets the container's own join type, as
		// inbound transitions land there.
		lpm.addLogicProcessStepModel(endStepModel.getStepId(), endStepModel);
		lpm.addLogicProcessStepModel(startStepModel.getStepId(), startStepModel);

		if (processGeneratedComponentsModel != null) {
			processGeneratedComponentsModel.addProcessStepGeneratedComponentModel(startStepModel.getStepId(), startStepGeneratedComponentModel);
			processGeneratedComponentsModel.addProcessStepGeneratedComponentModel(endStepModel.getStepId(), endStepGeneratedComponentModel);
			if (startStepModel.getBusinessCalendarAlias() != null && !startStepModel.getBusinessCalendarAlias().equals("")) {
				processGeneratedComponentsModel.add_processBusinessCalendars(startStepModel.getBusinessCalendarAlias(), startStepModel.getLogicServerModel().getLogicServer());
			}
		}

		// Check if the childs parent is a container step other than a pool
		if (step.getParentContainer() instanceof IContainerStep && !(step.getParentContainer() instanceof IPool)) {
			IContainerStep.ContainerType type = ((IContainerStep) step.getParentContainer()).getContainerType();

			startStepModel.setContainerId(((IContainerStep) step.getParentContainer()).getUid().toString());
			endStepModel.setContainerId(((IContainerStep) step.getParentContainer()).getUid().toString());
			// inbound transitions go to the start step, outbound transitions to the end step
			if (type.equals(IContainerStep.ContainerType.LEGACY_WEBM_SUBPROCESS)) {
				setContainerChildInboundTransitions(step, startStepModel, lpm);
				setContainerChildOutboundTransitions(step, endStepModel, lpm);
			} else {
				setSubprocessChildInboundTransitions(step, startStepModel, lpm);
				setSubprocessChildStartActivities(step, startStepModel, lpm);
				setSubprocessChildOutboundTransitions(step, endStepModel, lpm);
			}
		}

		// check if the step is the process error step and if yes, update this reference to the new start step
		if (lpm.getLogicProcessErrorStepModel() != null && lpm.getLogicProcessErrorStepModel().getStepId().equals(step.getUid())) {
			lpm.getLogicProcessErrorStepModel().setStepId(startStepModel.getStepId());
			lpm.getLogicProcessErrorStepModel().setLogicServer(startStepModel.getLogicServerModel());
		}

		// Same repointing as for the error step: a cancel step naming this container must target
		// the "_Start" model, since no model carries the bare uid.
		if (lpm.getLogicProcessCancelStepModel() != null && lpm.getLogicProcessCancelStepModel().getStepId().equals(step.getUid())) {
			lpm.getLogicProcessCancelStepModel().setStepId(startStepModel.getStepId());
			lpm.getLogicProcessCancelStepModel().setLogicServer(startStepModel.getLogicServerModel());
		}

		// Same repointing for the timeout step; without it the timeout step would reference an id
		// that was never added to the process model.
		if (lpm.getLogicProcessTimeoutStepModel() != null && lpm.getLogicProcessTimeoutStepModel().getStepId().equals(step.getUid())) {
			lpm.getLogicProcessTimeoutStepModel().setStepId(startStepModel.getStepId());
			lpm.getLogicProcessTimeoutStepModel().setLogicServer(startStepModel.getLogicServerModel());
		}

		Iterator i = ((IContainer) step).getChildren().iterator();
		boolean dummyTransitionForReceive = false;
		// This start-to-end transition is created before any child is parsed, so it exists even
		// when the container is empty or its children add no transitions of their own; the flag
		// below tells processContainerTimeout it is present.
		ModelerFileParserUtil.createTransitions(startStepModel, endStepModel, true);
		dummyTransitionForReceive = true;
		while (i.hasNext()) {
			IStep childStep = (IStep) i.next();
			parseStep(lpm, childStep, processGeneratedComponentsModel);
		}

		// With no children, a second start-to-end transition (flag false) is the only path through
		// the container; otherwise the end step becomes an "or" join with a relative timeout, so
		// any child reaching it completes the container.
		if (((IContainer) step).getChildren().isEmpty()) {
			ModelerFileParserUtil.createTransitions(startStepModel, endStepModel, false);
		} else {
			endStepModel.setJoinType("or");
			endStepModel.setTimeoutType(ITimeout.TimeoutStyle.RELATIVE.getTimeoutTypeString());
			ModelerFileParserUtil.processContainerTimeout((IContainerStep) step, startStepModel, endStepModel, dummyTransitionForReceive);
		}
	}

}
