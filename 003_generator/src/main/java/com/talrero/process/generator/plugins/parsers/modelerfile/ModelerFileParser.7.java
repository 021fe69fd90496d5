package com.talrero.process.generator.plugins.parsers.modelerfile;
import com.talrero.process.generator.common.IGeneratorLog;
import com.talrero.process.generator.model.ILogicProcessGeneratedComponentsModel;
import com.talrero.process.generator.model.ILogicProcessModel;
import com.talrero.process.generator.model.ILogicProcessStepGeneratedComponentModel;
import com.talrero.process.generator.model.ILogicProcessStepInputTransitionModel;
import com.talrero.process.generator.model.ILogicProcessStepModel;
import com.talrero.process.generator.model.ILogicProcessStepOutputTransitionModel;
import com.talrero.process.generator.model.ILogicReferencedProcessEndStepModel;
import com.talrero.process.generator.model.ILogicServerModel;
import com.talrero.process.generator.model.ILogicSubprocessStepModel;
import com.talrero.process.generator.model.ILogicTaskProcessStepModel;
import com.talrero.process.generator.model.impl.LogicProcessStepGeneratedComponentModel;
import com.talrero.process.generator.model.impl.LogicProcessStepInputTransitionModel;
import com.talrero.process.generator.model.impl.LogicProcessStepOutputTransitionModel;
import com.talrero.process.generator.model.impl.LogicSubprocessStepModel;
import com.talrero.process.generator.util.GeneratorUtils;
import com.talrero.process.model.IContainer;
import com.talrero.process.model.IContainerStep;
import com.talrero.process.model.IGatewayStep;
import com.talrero.process.model.IInputProvider;
import com.talrero.process.model.IJoin;
import com.talrero.process.model.IOutputProvider;
import com.talrero.process.model.IPool;
import com.talrero.process.model.IStep;
import com.talrero.process.model.ITimeout;
import com.talrero.process.model.ITransition;
import com.talrero.process.model.ITransitionSource;
import com.talrero.process.model.ITransitionTarget;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ModelerFileParser 
{
	public IGeneratorLog genLog;


	private void parseSubprocessStep(ILogicProcessModel lpm, IStep step,		
			ILogicProcessGeneratedComponentsModel processGeneratedComponentsModel,
			ILogicServerModel logicalServer, String wrapperServiceNamespace)
	{
		ILogicSubprocessStepModel subprocessStepModel = new LogicSubprocessStepModel();

		ILogicProcessStepGeneratedComponentModel subprocessStepGeneratedComponentModel = new LogicProcessStepGeneratedComponentModel();

		// Set models' step type
		subprocessStepModel.setStepType(ILogicProcessStepModel.StepType.SUBPROCESS);
		subprocessStepGeneratedComponentModel.setStepType(ILogicProcessStepModel.StepType.SUBPROCESS.name());

		subprocessStepModel.setISFlowRetry(step.getExtendedProperty("retries"));
		subprocessStepModel.setISFlowRetryInterval(step.getExtendedProperty("retryInterval"));

		subprocessStepModel.setIsTestBefore(step.getIsTestBefore());
		subprocessStepModel.setLoopMaximum(step.getLoopMaximun());
		subprocessStepModel.setLoopMaximumField(step.getLoopMaximumField());
		// With no loop condition, an empty string is stored rather than null.
		String loopCondition = "";
		if (step.getLoopCondition() != null)
		{
			loopCondition = ModelerFileParserUtil.getConditionFilterString(step.getLoopCondition().getExpression(), false, genLog,step.getName());
		}
		subprocessStepModel.setLoopCondition(loopCondition);
		
		// Set models' "step id"
		subprocessStepModel.setStepId(step.getUid().toString());

		// If the parent is also the container
		if (step.getParentContainer() != null && step.getParentContainer() instanceof IContainerStep && !(step.getParentContainer() instanceof IPool))
			subprocessStepModel.setContainerId(((IStep) step.getParentContainer()).getUid().toString());

		// Subprocess will always have a unique label so no need to find generate a unique step label
		subprocessStepModel.setStepLabel(step.getUniqueName());

		// Set the common properties of subprocess and task process steps
		setCommonProperties(subprocessStepModel, step, subprocessStepGeneratedComponentModel, logicalServer, wrapperServiceNamespace, "PRECALL_");

		// Set model's join type
		setStepModelJoinType(subprocessStepModel, step);

		// Attach the model object to the logic process model
		lpm.addLogicProcessStepModel(subprocessStepModel.getStepId(), subprocessStepModel);

		// Store generated component names for the process step, if a generated components model was given
		if (processGeneratedComponentsModel != null)
		{
			processGeneratedComponentsModel.addProcessStepGeneratedComponentModel(subprocessStepModel.getStepId(), subprocessStepGeneratedComponentModel);
			// A calendar alias is recorded against the step's logic server only when a generated
			// components model was supplied, since that model is where the alias is collected.
			if (subprocessStepModel.getBusinessCalendarAlias() != null && subprocessStepModel.getBusinessCalendarAlias() != "")
				processGeneratedComponentsModel.add_processBusinessCalendars(subprocessStepModel.getBusinessCalendarAlias(), subprocessStepModel.getLogicServerModel().getLogicServer());		
		}

		// If the error step here is a subprocess, change the ID to the new ID 
    	if (lpm.getLogicProcessErrorStepModel() != null && lpm.getLogicProcessErrorStepModel().getStepId().equals(step.getUid()))
    	{
    		lpm.getLogicProcessErrorStepModel().setStepId(subprocessStepModel.getStepId());
    		lpm.getLogicProcessErrorStepModel().setLogicServer(subprocessStepModel.getLogicServerModel());
    	}

        if (lpm.getLogicProcessCancelStepModel() != null && lpm.getLogicProcessCancelStepModel().getStepId().equals(step.getUid()))
        {
        	lpm.getLogicProcessCancelStepModel().setStepId(subprocessStepModel.getStepId());
    		lpm.getLogicProcessCancelStepModel().setLogicServer(subprocessStepModel.getLogicServerModel());
        }
        
        if (lpm.getLogicProcessTimeoutStepModel() != null && lpm.getLogicProcessTimeoutStepModel().getStepId().equals(step.getUid()))
        {
        	lpm.getLogicProcessTimeoutStepModel().setStepId(subprocessStepModel.getStepId());
    		lpm.getLogicProcessTimeoutStepModel().setLogicServer(subprocessStepModel.getLogicServerModel());
        }

        String wrapperName = step.getWrapperServiceLocalPart();
        // When no wrapper service local part is set, the step's unique name stands in, so the
        // mapping service names never lack a base name.
        if(wrapperName == null || wrapperName.equals(""))
        {
          wrapperName = step.getUniqueName();
        }
		
		// Input and output mapping services share one invoke name and differ only by their
		// "PRECALL_" and "POSTCALL_" prefixes, so both must be built from the same wrapperName and
		// step id.
		String service = "PRECALL_".concat(GeneratorUtils.makeInvokeName(wrapperName, subprocessStepModel.getStepId()));	
		subprocessStepGeneratedComponentModel.setInputMappingService(service);

		service = "POSTCALL_".concat(GeneratorUtils.makeInvokeName(wrapperName, subprocessStepModel.getStepId()));

		subprocessStepGeneratedComponentModel.setOutputMappingService(service);
		
		if (step instanceof IInputProvider)	
		{
			IInputProvider inputStep = (IInputProvider) step;
			ModelerFileParserUtil.parseInputProcessData(subprocessStepModel, inputStep, lpm.getProcessVersion(), subprocessStepGeneratedComponentModel);
			ModelerFileParserUtil.setLogging(step, subprocessStepModel, true);
		}

		if (step instanceof IOutputProvider)
		{
			IOutputProvider outputStep = (IOutputProvider) step;
			ModelerFileParserUtil.parseOutputProcessData(subprocessStepModel, outputStep, lpm.getProcessVersion(), subprocessStepGeneratedComponentModel);
		    ModelerFileParserUtil.setLogging(step, subprocessStepModel, false);
		}

		// If this step exists inside of another step...
		if (step.getParentContainer() instanceof IContainerStep && !(step.getParentContainer() instanceof IPool)) {
			subprocessStepModel.setContainerId(((IContainerStep) step.getParentContainer()).getUid().toString());
			setSubprocessChildStartActivities(step, subprocessStepModel, lpm);
			setSubprocessChildOutboundTransitions(step, subprocessStepModel, lpm);
		}

		// Loop through all the children steps recursively
		Iterator childIterator = ((IContainer) step).getChildren().iterator();
		while (childIterator.hasNext()) {
			IStep childStep = (IStep) childIterator.next();
			parseStep(lpm, childStep, processGeneratedComponentsModel);
		}
	}


	/**
	 * Fills the fields shared by subprocess and task steps. The step label and step id must
	 * already be set on stepModel, because the label is read for name building and the id for
	 * suffix checks and invoke names.
	 */
	private void setCommonProperties(ILogicProcessStepModel stepModel, IStep step, ILogicProcessStepGeneratedComponentModel stepGeneratedComponentModel, ILogicServerModel logicServer, String wrapperServiceNamespace, String appendToGeneratedWrapperService)
	{
		// Set the step models ''process step id' property
		stepGeneratedComponentModel.setProcessStepId(stepModel.getStepId());

		// Add the logic server to the step model
		stepModel.setLogicServer(logicServer);
		stepGeneratedComponentModel.setLogicServer(logicServer.getLogicServer());

		// Set the namespace to put the generated components for this step into as the target namespace of the wrapper service
		stepModel.setComponentToGenerateNamespace(wrapperServiceNamespace);

		// If the step label contains a forward slash, replace it with underscore
		String generatedStepLabel = stepModel.getStepLabel();
		// Slashes in the label become underscores, so the label "Order/Check" gives "Order_Check".
		if (generatedStepLabel.indexOf('/') != -1) {
			generatedStepLabel = generatedStepLabel.replace('/', '_');
		}

		// Set the label
		stepGeneratedComponentModel.setProcessStepLabel(generatedStepLabel);

		// If a wrapper service local part is set, build the component name from it, otherwise from the step label
		if (step.getWrapperServiceLocalPart() != null && step.getWrapperServiceLocalPart() != "") {
			// Without a prefix, start and end steps use the step label and all other steps the wrapper service local part
			String generatedWrapperService = "";
			// With an empty prefix, step ids ending in "_Start" or "_End" build their name from
			// the label, and all other steps build it from the wrapper local part. The result is
			// then passed through makeInvokeName a second time with the same step id.
			if (appendToGeneratedWrapperService.equals("") || appendToGeneratedWrapperService == null) {
				if (stepModel.getStepId().endsWith("_Start") || stepModel.getStepId().endsWith("_End")) {
					generatedWrapperService = GeneratorUtils.makeInvokeName(generatedStepLabel, stepModel.getStepId());
				} else {
					generatedWrapperService = GeneratorUtils.makeInvokeName(step.getWrapperServiceLocalPart(), stepModel.getStepId());
				}
				stepModel.setComponentToGenerate(GeneratorUtils.makeInvokeName(generatedWrapperService, stepModel.getStepId()));
			} else {
				// With a prefix such as "PRECALL_" and the local part "Ship", the base name is
				// "PRECALL_Ship" before makeInvokeName is applied.
				generatedWrapperService = appendToGeneratedWrapperService.concat(step.getWrapperServiceLocalPart());
				stepModel.setComponentToGenerate(GeneratorUtils.makeInvokeName(generatedWrapperService, stepModel.getStepId()));
			}
		} else {
			stepModel.setComponentToGenerate(GeneratorUtils.makeInvokeName(generatedStepLabel, stepModel.getStepId()));
		}

		String generatedWrapperQualName = wrapperServiceNamespace + ":" + stepModel.getComponentToGenerate();
		if(stepModel instanceof ILogicTaskProcessStepModel)
		{
			// A task type id decides between a queue task component and a simple task component
			if (null == ((ILogicTaskProcessStepModel)stepModel).getTaskTypeId() || ((ILogicTaskProcessStepModel)stepModel).getTaskTypeId().length() == 0)
			{
				//we  generating a simple task xml component
			    generatedWrapperQualName = wrapperServiceNamespace + ":" + stepModel.getComponentToGenerate();
			}
			else
			{
				//we are generating a queue type of xml component
				generatedWrapperQualName = wrapperServiceNamespace + ":" + stepModel.getComponentToGenerate() + "_QueueTask";
			}
		}
		stepGeneratedComponentModel.setGeneratedComponentQualifiedName(generatedWrapperQualName);

		// Set retries and retry interval
		stepModel.setRetryMax(0);

		stepModel.setISFlowRetry(step.getExtendedProperty("retries"));
		stepModel.setISFlowRetryInterval(step.getExtendedProperty("retryInterval"));
		/*
		 * Step lock is enabled
		 */
		stepModel.setIsStepLockRequired(step.getStepLock());
	}



	/**
	 * Copies join settings only when the step is a transition target with a join. Every recognized
	 * join type reads getAndJoinTimeout().getTimeoutStyle(), so these joins are expected to carry
	 * a timeout. A timeout model is set only for the and and complex types. The or, xor and
	 * unsynchronizedor types record the timeout type alone.
	 */
	private void setStepModelJoinType(ILogicProcessStepModel stepModel, IStep step)
	{
		if (step instanceof ITransitionTarget && ((ITransitionTarget) step).getJoin() != null)
		{
			String joinExp = ((ITransitionTarget) step).getJoin().getJoinCondition();
			
			stepModel.setJoinExpression(joinExp);

			stepModel.setSuppressJoinFailure(((ITransitionTarget) step).getJoin().isSuppressJoinFailure());

			stepModel.setSynchronizationPoint(((ITransitionTarget) step).getJoin().isSynchronizationPoint());

			if (((ITransitionTarget) step).getJoin().getType().equals(IJoin.JoinType.BOOLEAN_AND))
			{
				stepModel.setJoinType("and");
				ITimeout timeout = ((ITransitionTarget) step).getJoin().getAndJoinTimeout();
				ModelerFileParserUtil.setTimeoutModel(timeout, stepModel);
				stepModel.setTimeoutType(((ITransitionTarget) step).getJoin().getAndJoinTimeout().getTimeoutStyle().getTimeoutTypeString());
			}
			else if (((ITransitionTarget) step).getJoin().getType().equals(IJoin.JoinType.BOOLEAN_OR))
			{
				stepModel.setJoinType("or");
				stepModel.setTimeoutType(((ITransitionTarget) step).getJoin().getAndJoinTimeout().getTimeoutStyle().getTimeoutTypeString());
			}
			else if (((ITransitionTarget) step).getJoin().getType().equals(IJoin.JoinType.PRT_AND))
			{
				// PRT_AND maps to the same "and" join type as BOOLEAN_AND.
				stepModel.setJoinType("and");
				ITimeout timeout = ((ITransitionTarget) step).getJoin().getAndJoinTimeout();
				ModelerFileParserUtil.setTimeoutModel(timeout, stepModel);
				stepModel.setTimeoutType(((ITransitionTarget) step).getJoin().getAndJoinTimeout().getTimeoutStyle().getTimeoutTypeString());
			}
			else if (((ITransitionTarget) step).getJoin().getType().equals(IJoin.JoinType.PRT_MULTIMERGE_OR))
			{
				stepModel.setJoinType("unsynchronizedor");
				stepModel.setTimeoutType(((ITransitionTarget) step).getJoin().getAndJoinTimeout().getTimeoutStyle().getTimeoutTypeString());
			}
			else if (((ITransitionTarget) step).getJoin().getType().equals(IJoin.JoinType.PRT_XOR))
			{
				stepModel.setJoinType("xor");
				stepModel.setTimeoutType(((ITransitionTarget) step).getJoin().getAndJoinTimeout().getTimeoutStyle().getTimeoutTypeString());
			}
			else if (((ITransitionTarget) step).getJoin().getType().equals(IJoin.JoinType.PRT_COMPLEX))
			{
				stepModel.setJoinType("complex");
				stepModel.setJoinExpression(((ITransitionTarget) step).getJoin().getJoinCondition());
				ITimeout timeout = ((ITransitionTarget) step).getJoin().getAndJoinTimeout();
				ModelerFileParserUtil.setTimeoutModel(timeout, stepModel);
				stepModel.setTimeoutType(((ITransitionTarget) step).getJoin().getAndJoinTimeout().getTimeoutStyle().getTimeoutTypeString());
			}
		}
	}


	/**
	 * A child with no inbound transitions is a start activity of its parent subprocess. The parent
	 * model is looked up by the parent's uid, so this only works once the parent has been
	 * registered.
	 */
	private void setSubprocessChildStartActivities(IStep step, ILogicProcessStepModel stepModel, ILogicProcessModel lpm) {
		if (step instanceof ITransitionTarget && ((ITransitionTarget) step).getInboundTransitions().isEmpty()) {
			ILogicProcessStepModel subModel = (ILogicProcessStepModel) lpm.getLogicProcessSteps().get(((IStep) step.getParentContainer()).getUid().toString());    	
			if (subModel != null) {
				((ILogicSubprocessStepModel)subModel).addStartActivity(step.getUid().getValue());
			}
		}			
	}


	/**
	 * A container child with no inbound transitions gets a transition from the container's start
	 * step. That start step's id is the container uid plus "_Start", for example "C1_Start", and
	 * the step is skipped if that start step is not registered yet.
	 */
	private void setContainerChildInboundTransitions(IStep step, ILogicProcessStepModel stepModel, ILogicProcessModel lpm)
	{
    	Map<String, ILogicProcessStepModel> stepMap = lpm.getLogicProcessSteps();
    	
    	// If there are no inbound transitions the container's start step must come before this step
		if (step instanceof ITransitionTarget && ((ITransitionTarget) step).getInboundTransitions().isEmpty())
		{
			ILogicProcessStepInputTransitionModel inputTransModel = new LogicProcessStepInputTransitionModel();

			String parentContainerStartStepId = ((IStep) step.getParentContainer()).getUid() + "_Start";
			
			ILogicProcessStepModel startStepModel = stepMap.get(parentContainerStartStepId);
			if (startStepModel == null)
				return;

			// Source is always the start step
			inputTransModel.setSourceStepId(startStepModel.getStepId());
			
			// The start step id is _always_ the key
			stepModel.addLogicProcessStepInputTransitionModel(parentContainerStartStepId, inputTransModel);
						
			// Add the transition from the start step to this step
			ILogicProcessStepOutputTransitionModel outputTransModel = new LogicProcessStepOutputTransitionModel();
			outputTransModel.setTargetStepId(stepModel.getStepId());
			// This line requires the step model to have its logic server set already.
			outputTransModel.setTargetProcessStepLogicServer(stepModel.getLogicServerModel().getLogicServer());
			outputTransModel.setConditionExpression("");
			outputTransModel.setConditionType("conditionType");
			outputTransModel.setPipeKeys(null);	
	

			if (startStepModel != null)
				startStepModel.addLogicProcessStepOutputTransitionModel(stepModel.getStepId(), outputTransModel);
		}			
	}
	
	/**
	 * This list collects subprocess child models that have no inbound transitions. It lives on the
	 * parser instance and grows across calls.
	 */
	List<ILogicProcessStepModel> subprocessModels = new LinkedList<ILogicProcessStepModel>();
	
	/**
	 * Unlike container children, subprocess children are linked from the parent's own model, which
	 * is keyed by the bare uid value without a "_Start" suffix.
	 */
	private void setSubprocessChildInboundTransitions(IStep step, ILogicProcessStepModel stepModel, ILogicProcessModel lpm) {
		Map<String, ILogicProcessStepModel> stepMap = lpm.getLogicProcessSteps();
    	
    	// If there are no inbound transitions the parent step must come before this step
		if (step instanceof ITransitionTarget && ((ITransitionTarget) step).getInboundTransitions().isEmpty()) {
			// Save for later use
			subprocessModels.add(stepModel);
			ILogicProcessStepInputTransitionModel inputTransModel = new LogicProcessStepInputTransitionModel();
			String parentContainerStartStepId = ((IStep) step.getParentContainer()).getUid().getValue();
			ILogicProcessStepModel startStepModel = stepMap.get(parentContainerStartStepId);
			if (startStepModel == null)
				return;
			inputTransModel.setSourceStepId(startStepModel.getStepId());
			stepModel.addLogicProcessStepInputTransitionModel(parentContainerStartStepId, inputTransModel);
			ILogicProcessStepOutputTransitionModel outputTransModel = new LogicProcessStepOutputTransitionModel();
			outputTransModel.setTargetStepId(stepModel.getStepId());
			if (stepModel.getLogicServerModel() != null)
				outputTransModel.setTargetProcessStepLogicServer(stepModel.getLogicServerModel().getLogicServer());
			outputTransModel.setConditionExpression("");
			outputTransModel.setConditionType("conditionType");
			outputTransModel.setPipeKeys(null);
			if (startStepModel != null)
				startStepModel.addLogicProcessStepOutputTransitionModel(stepModel.getStepId(), outputTransModel);
		}			
	}


	/**
	 * Links a container child to the container's end step, whose id is the container uid plus
	 * "_End".
	 */
	private void setContainerChildOutboundTransitions(IStep step, ILogicProcessStepModel stepModel, ILogicProcessModel lpm) {
		Map<String, ILogicProcessStepModel> stepMap = lpm.getLogicProcessSteps();    	
		// Add a transition from this step to the container's end step
		if (step instanceof ITransitionSource) {			

			// Check whether the step already has a conditional outbound transition
			boolean noIfTransition = true;
			for (ITransition trans :((ITransitionSource)step).getOutboundTransitions()) {
				if (trans.getType() == ITransition.TransitionType.IF) {
					noIfTransition = false;
					break;
				}
				// Do the same for gateways
				if (step instanceof IGatewayStep) {		
					if (trans.getType() == ITransition.TransitionType.ELSE) {
						noIfTransition = false;
						break;
					}
				}				
			}
			// The link is skipped when the step has an IF outbound transition, or an ELSE one if
			// the step is a gateway. Steps with no outbound transitions at all always get the
			// link.
			if (!((ITransitionSource)step).getOutboundTransitions().isEmpty() && !noIfTransition)
				return; 
			
    		ILogicProcessStepOutputTransitionModel outputTransModel = new LogicProcessStepOutputTransitionModel();
    		
    		String parentContainerEndStepId = ((IStep) step.getParentContainer()).getUid() + "_End";
    		
    		ILogicProcessStepModel endStepModel = stepMap.get(parentContainerEndStepId);
    		if (endStepModel == null)
    			return;
			
			outputTransModel.setTargetStepId(endStepModel.getStepId());
			outputTransModel.setTargetProcessStepLogicServer(endStepModel.getLogicServerModel().getLogicServer());
			outputTransModel.setConditionExpression("");
			outputTransModel.setConditionType("conditionType");		
			// Pipe keys are an empty array, not null, when a container step leads to its own end step
			if (step instanceof IContainerStep && endStepModel.getStepId() != null && endStepModel.getStepId().equals(step.getUid().toString() + "_End")) {
				outputTransModel.setPipeKeys(new String[0]);
			} else {
				outputTransModel.setPipeKeys(null);
			}

			stepModel.addLogicProcessStepOutputTransitionModel(parentContainerEndStepId, outputTransModel);
			
			ILogicProcessStepInputTransitionModel inputTransModel = new LogicProcessStepInputTransitionModel();
			// Add the value of the child to the source of the transition
			if (stepModel instanceof ILogicReferencedProcessEndStepModel)
				inputTransModel.setSourceStepId(stepModel.getStepId().substring(8));
			else
				inputTransModel.setSourceStepId(stepModel.getStepId());

			if (endStepModel != null)
				endStepModel.addLogicProcessStepInputTransitionModel(stepModel.getStepId(), inputTransModel);					
		}			
	}

	
	/**
	 * A subprocess child gets a transition back to its parent, targeting the parent's bare uid.
	 * Nothing is added if the parent model is not registered yet.
	 */
	private void setSubprocessChildOutboundTransitions(IStep step, ILogicProcessStepModel stepModel, ILogicProcessModel lpm) {
		Map<String, ILogicProcessStepModel> stepMap = lpm.getLogicProcessSteps();
		ILogicProcessStepOutputTransitionModel outputTransModel = new LogicProcessStepOutputTransitionModel();
		outputTransModel.setTargetStepId(((IStep) step.getParentContainer()).getUid().toString());
		
		ILogicProcessStepModel containerModel = stepMap.get(outputTransModel.getTargetStepId());
		if (containerModel == null) {
			return;
		}
		if (containerModel.getLogicServerModel() != null)
			outputTransModel.setTargetProcessStepLogicServer(containerModel.getLogicServerModel().getLogicServer());
		outputTransModel.setConditionExpression("");
		outputTransModel.setPipeKeys(null);
		if (stepModel != null)
			stepModel.addSubprocessTransition(outputTransModel);
	}
}
