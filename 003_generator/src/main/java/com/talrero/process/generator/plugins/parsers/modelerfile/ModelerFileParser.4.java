package com.talrero.process.generator.plugins.parsers.modelerfile;
import com.talrero.process.connection.is.IGeneratorConnectionManager;
import com.talrero.process.generator.common.IGeneratorLog;
import com.talrero.process.generator.model.ILogicISProcessStepModel;
import com.talrero.process.generator.model.ILogicProcessGeneratedComponentsModel;
import com.talrero.process.generator.model.ILogicProcessModel;
import com.talrero.process.generator.model.ILogicProcessStepErrorModel;
import com.talrero.process.generator.model.ILogicProcessStepGeneratedComponentModel;
import com.talrero.process.generator.model.ILogicProcessStepModel;
import com.talrero.process.generator.model.ILogicProcessStepModel.StepType;
import com.talrero.process.generator.model.ILogicProcessStepTimeoutModel;
import com.talrero.process.generator.model.ILogicPublishStepModel;
import com.talrero.process.generator.model.ILogicServerModel;
import com.talrero.process.generator.model.ILogicTaskProcessStepModel;
import com.talrero.process.generator.model.ILogicTerminateStepModel;
import com.talrero.process.generator.model.impl.LogicISProcessStepModel;
import com.talrero.process.generator.model.impl.LogicProcessStepErrorModel;
import com.talrero.process.generator.model.impl.LogicProcessStepGeneratedComponentModel;
import com.talrero.process.generator.model.impl.LogicProcessStepTimeoutModel;
import com.talrero.process.generator.model.impl.LogicPublishStepModel;
import com.talrero.process.generator.model.impl.LogicTaskProcessStepModel;
import com.talrero.process.generator.model.impl.LogicTerminateStepModel;
import com.talrero.process.model.IContainerStep;
import com.talrero.process.model.IContainerStep.ContainerType;
import com.talrero.process.model.IErrorEventStep;
import com.talrero.process.model.IInputProvider;
import com.talrero.process.model.IInvokeStep;
import com.talrero.process.model.IOutputProvider;
import com.talrero.process.model.IPool;
import com.talrero.process.model.IPublishStep;
import com.talrero.process.model.IReceiveStep;
import com.talrero.process.model.ISignalEventStep;
import com.talrero.process.model.IStep;
import com.talrero.process.model.ITerminateStep;
import com.talrero.process.model.ITimeout;
import com.talrero.process.model.ITimeout.TimeoutStyle;
import com.talrero.process.model.ITimerEventStep;
import com.talrero.sc.logging.log4j2.logger.WmJournalLogger;

/**
 * <p>
 * Fills the POJO model with the attributes of the modeler process steps.
 * 
 */
public class ModelerFileParser
{
	private WmJournalLogger logger = null;
	public IGeneratorLog genLog = null;
	private IGeneratorConnectionManager _generatorConnectionManager = null;

	// Filling the publish step model, one of the steps supported
	// by this plugin
	private void parsePublishStep( ILogicProcessModel lpm, IStep step, 
			ILogicProcessGeneratedComponentsModel processGeneratedComponentsModel,
			ILogicServerModel logicalServer, String wrapperServiceNamespace)
	{
		ILogicPublishStepModel stepModel = new LogicPublishStepModel();
		ILogicProcessStepGeneratedComponentModel stepGeneratedComponentModel = 
			new LogicProcessStepGeneratedComponentModel();
		// Step UID
		stepModel.setStepId( step.getUid().toString() );
		// Step Label
		stepModel.setStepLabel( step.getUniqueName() );

		// Common properties
		setCommonProperties( stepModel, step, 
				stepGeneratedComponentModel, logicalServer, wrapperServiceNamespace, "");
				
		// Step type: send task or publish
		if( ( step instanceof IInvokeStep ) && ((IInvokeStep)step).getInvokeType().equals( IInvokeStep.InvokeType.SEND ) )
		{
			stepModel.setStepType( ILogicProcessStepModel.StepType.SEND_TASK );
			stepGeneratedComponentModel.setStepType( ILogicProcessStepModel.StepType.SEND_TASK.name() );
		}
		else
		{
			stepModel.setStepType( ILogicProcessStepModel.StepType.PUBLISH );
			stepGeneratedComponentModel.setStepType( ILogicProcessStepModel.StepType.PUBLISH.name() );
		}
				
		// create the IData that defines this step's publish document
		ModelerFileParserUtil.setPublishDocument( stepModel, (IPublishStep)step, stepGeneratedComponentModel);

		// process data and step logging
		if (step instanceof IInputProvider)
		{
			IInputProvider inputStep = step;
			ModelerFileParserUtil.parseInputProcessData( stepModel,inputStep,lpm.getProcessVersion(), stepGeneratedComponentModel);
			ModelerFileParserUtil.setLogging( step, stepModel, true );
		}
		if (step instanceof IOutputProvider)
		{
			IOutputProvider outputStep = step;
			ModelerFileParserUtil.parseOutputProcessData( stepModel,outputStep,lpm.getProcessVersion(),stepGeneratedComponentModel);		
			ModelerFileParserUtil.setLogging( step, stepModel, false );
		}
		// containerized step
		if( step.getParentContainer() instanceof IContainerStep && !(step.getParentContainer() instanceof IPool) )
		{
			ContainerType type = ((IContainerStep)step.getParentContainer()).getContainerType();
			String containerId = ((IStep)step.getParentContainer()).getUid().toString();
			stepModel.setContainerId( containerId );
			// set the inbound and outbound transitions
			if( type.equals( ContainerType.LEGACY_WEBM_SUBPROCESS ) )
			{
				setContainerChildInboundTransitions(step, stepModel, lpm);
				setContainerChildOutboundTransitions(step, stepModel, lpm);
			}
			else
			{
				setSubprocessChildInboundTransitions(step, stepModel, lpm);
				setSubprocessChildStartActivities(step, stepModel, lpm);
				setSubprocessChildOutboundTransitions(step, stepModel, lpm);
			}
		}
		setStepModelJoinType(stepModel, step);

		// The step model is registered in the process model before the generated component; both
		// use the same step id as key, so a step with a duplicate UID takes whatever replacement
		// behaviour the models' add methods apply.
		lpm.addLogicProcessStepModel(stepModel.getStepId(),stepModel);
		/* business calendar, if any is defined create generated component*/
		if(stepModel.getBusinessCalendarAlias()!=null && !"".equals(stepModel.getBusinessCalendarAlias()) && processGeneratedComponentsModel!=null )
		{
			processGeneratedComponentsModel.add_processBusinessCalendars(stepModel.getBusinessCalendarAlias(), stepModel.getLogicServerModel().getLogicServer());
		}
		if(processGeneratedComponentsModel!=null )
		{
			processGeneratedComponentsModel.addProcessStepGeneratedComponentModel(stepModel.getStepId(), stepGeneratedComponentModel);
		}
	}
	private void setStepIDAndLabel(IStep step, ILogicProcessStepModel logicStepModel){
		logicStepModel.setStepId( step.getUid().toString() );
		// Step Label
		logicStepModel.setStepLabel( step.getUniqueName() );
	}
	private void parseTerminateStep( ILogicProcessModel lpm, IStep step,
			ILogicProcessGeneratedComponentsModel processGeneratedComponentsModel, ILogicServerModel logicalServer, String wrapperServiceNamespace)
	{
		ILogicTerminateStepModel stepModel = new LogicTerminateStepModel();
		ILogicProcessStepGeneratedComponentModel stepGeneratedComponentModel = 
			new LogicProcessStepGeneratedComponentModel();
		// Step UID and label
		setStepIDAndLabel(step, stepModel);
		
		// Common properties
		setCommonProperties( stepModel, step, stepGeneratedComponentModel,
				logicalServer, wrapperServiceNamespace, "");

		// invoke service details
		stepModel.setComponentToInvoke( "pub.prt.admin:changeProcessStatus" );
		// The cast assumes the caller routed only terminate steps here.
		stepModel.setTerminateStatus( ((ITerminateStep)step).getTerminateStatus() );
		stepModel.setEscalateFailure( ((ITerminateStep)step).isEscalateFailure() );
		stepGeneratedComponentModel.setGeneratedComponentToInvokeQualName(stepModel.getComponentToInvoke());
		
		// Step type
		stepModel.setStepType( ILogicProcessStepModel.StepType.TERMINATE );
		stepGeneratedComponentModel.setStepType( ILogicProcessStepModel.StepType.TERMINATE.name() );
		
		// containerized step
		if( step.getParentContainer() instanceof IContainerStep && !(step.getParentContainer() instanceof IPool) )
		{
			ContainerType type = ((IContainerStep)step.getParentContainer()).getContainerType();
			String containerId = ((IStep)step.getParentContainer()).getUid().toString();
			stepModel.setContainerId( containerId );
			// set the inbound and outbound transitions
			if( type.equals( ContainerType.LEGACY_WEBM_SUBPROCESS ) )
			{
				setContainerChildInboundTransitions(step, stepModel, lpm);
				setContainerChildOutboundTransitions(step, stepModel, lpm);
			}
			else
			{
				setSubprocessChildInboundTransitions(step, stepModel, lpm);
				setSubprocessChildStartActivities(step, stepModel, lpm);
				setSubprocessChildOutboundTransitions(step, stepModel, lpm);
			}
		}
		
		setStepModelJoinType(stepModel, step);
		lpm.addLogicProcessStepModel(stepModel.getStepId(),stepModel);
		/* business calendar, if any is defined*/
		if(stepModel.getBusinessCalendarAlias()!=null && !"".equals(stepModel.getBusinessCalendarAlias()))
		{
			processGeneratedComponentsModel.add_processBusinessCalendars( stepModel.getBusinessCalendarAlias(), stepModel.getLogicServerModel().getLogicServer());
		}
		processGeneratedComponentsModel.addProcessStepGeneratedComponentModel( stepModel.getStepId(), stepGeneratedComponentModel );
	}
	
	private ILogicProcessStepModel parseBoundaryTimerEventStep(ILogicProcessModel lpm, 
			IStep step, ILogicProcessGeneratedComponentsModel processGeneratedComponentsModel, 
			ILogicServerModel logicalServer, String wrapperServiceNamespace, boolean hasParent ) {
		
		ILogicProcessStepTimeoutModel timeoutModel = new LogicProcessStepTimeoutModel();
		ILogicProcessStepGeneratedComponentModel stepGeneratedComponentModel = new LogicProcessStepGeneratedComponentModel();
	    //setting the logical Server
		timeoutModel.setLogicServer(logicalServer);
		timeoutModel.setHasParentStep(hasParent);
		timeoutModel.setStepId(step.getUid().toString());
		timeoutModel.setIsInterrupting( ((ITimerEventStep)step).isInterrupting() );
		timeoutModel.setEventType(((ITimerEventStep)step).getEventType());
		
		ITimeout timeoutObj = ((ITimerEventStep)step).getTimeout();
		// Both the XPath flag and the XPath value are always stored; the flag is a string, "true"
		// or "false", not a boolean.
		if( timeoutObj.isXPathTimeout() )
		{
			timeoutModel.setIsXPATHStepTimeout("true");
		}
		else
		{
			timeoutModel.setIsXPATHStepTimeout("false");
		}
		timeoutModel.setTimeoutInXpath( timeoutObj.getXPathTimeoutValue() );
		
		// Exactly one timeout value source is used, tested in order: static milliseconds, then
		// business calendar, and anything else is treated as dynamic, read from a pipeline
		// variable by field name.
		if( timeoutObj.isTimeoutValueStatic() )
		{
			timeoutModel.setStepTimeoutValueType( "static" );
			timeoutModel.setStepTimeoutMs(timeoutObj.getTimeoutValue());
		}
		else if( timeoutObj.isTimeoutValueCalendar() )
		{
			timeoutModel.setStepTimeoutValueType( "calendar" );
			ModelerFileParserUtil.setBusinessCalendarTimeout( timeoutObj, timeoutModel );
		}
		else
		{
			timeoutModel.setStepTimeoutValueType( "dynamic" );
			timeoutModel.setStepTimeoutPipelineVariable( timeoutObj.getDynamicFieldName() );
		}
		// The boundary timer's own type is always stored as relative, while the step timeout type
		// below keeps the style configured on the timeout object; the two fields can therefore
		// differ.
		timeoutModel.setTimeoutType(TimeoutStyle.RELATIVE.getTimeoutTypeString());

		timeoutModel.setStepTimeoutType(timeoutObj.getTimeoutStyle().getTimeoutTypeString());
		
		// Step Label
		setStepIDAndLabel(step, timeoutModel);

		// Common properties
		setCommonProperties( timeoutModel, step, stepGeneratedComponentModel,
				logicalServer, wrapperServiceNamespace,"" );
		
		timeoutModel.setStepType(StepType.TIMER_EVENT);
		stepGeneratedComponentModel.setStepType(StepType.TIMER_EVENT.name());
		
		// Boundary event parsers add the generated component before the step model and return the
		// model so the caller can attach it to its parent step; the components model must be
		// non-null here.
		processGeneratedComponentsModel.addProcessStepGeneratedComponentModel( timeoutModel.getStepId(), stepGeneratedComponentModel );
		lpm.addLogicProcessStepModel( timeoutModel.getStepId(), timeoutModel );
		return timeoutModel;
	}
	private ILogicProcessStepModel parseBoundaryErrorEventStep(ILogicProcessModel lpm, 
			IStep step, ILogicProcessGeneratedComponentsModel processGeneratedComponentsModel, 
			ILogicServerModel logicalServer, String wrapperServiceNamespace ) {
		
		ILogicProcessStepErrorModel errorModel = new LogicProcessStepErrorModel();
		ILogicProcessStepGeneratedComponentModel stepGeneratedComponentModel = new LogicProcessStepGeneratedComponentModel();
	    //setting the logical Server
		errorModel.setLogicServer(logicalServer);
		errorModel.setStepId(step.getUid().toString());
		errorModel.setIsStartingPipeline( ((IErrorEventStep)step).getIsStartingPipeline() );
		errorModel.setEventType(((IErrorEventStep)step).getEventType());
		
		// Step Label
		setStepIDAndLabel(step, errorModel);
		
		// Common properties
		setCommonProperties( errorModel, step, stepGeneratedComponentModel,
				logicalServer, wrapperServiceNamespace,"" );
		
		errorModel.setStepType(StepType.ERROR_EVENT);
		// the enclosing container becomes the error event's container
		if( step.getParentContainer() instanceof IContainerStep && !(step.getParentContainer() instanceof IPool) )
		{
			String containerId = ((IStep)step.getParentContainer()).getUid().toString();
			errorModel.setContainerId( containerId );
		}

		stepGeneratedComponentModel.setStepType(StepType.ERROR_EVENT.name());
		
		processGeneratedComponentsModel.addProcessStepGeneratedComponentModel( errorModel.getStepId(), stepGeneratedComponentModel );
		lpm.addLogicProcessStepModel( errorModel.getStepId(), errorModel );
		return errorModel;
	}
	private ILogicProcessStepModel parseBoundaryMessageEventStep(
			ILogicProcessModel lpm, IReceiveStep receiveStep, 
			ILogicProcessGeneratedComponentsModel processGeneratedComponentsModel, 
			ILogicServerModel logicalServer, String wrapperServiceNamespace ) {
		
		ILogicISProcessStepModel stepModel = new LogicISProcessStepModel();
		ILogicProcessStepGeneratedComponentModel stepGeneratedComponentModel = new LogicProcessStepGeneratedComponentModel();
	    //setting the logical Server
		stepModel.setLogicServer(logicalServer);
		stepModel.setStepId(receiveStep.getUid().toString());
		stepModel.setEventType(receiveStep.getEventType());
		
		// Step Label
		setStepIDAndLabel(receiveStep, stepModel);
		ModelerFileParserUtil.parseSubscribedDocument(stepModel, receiveStep, stepGeneratedComponentModel,lpm,
				false, genLog, _generatorConnectionManager);
		// Correlation service and field are copied only when correlation is on and the value is
		// non-empty; an empty string is treated like null and leaves the model unchanged.
		if(receiveStep.useCorrelation()){
			if(receiveStep.getCorrelationServiceName()!=null && !receiveStep.getCorrelationServiceName().equals("")){
				stepModel.setCorrelationService(receiveStep.getCorrelationServiceName());
			}
			if(receiveStep.getCorrelationFieldName()!=null && !receiveStep.getCorrelationFieldName().equals("")){
				stepModel.setCorrelationField(receiveStep.getCorrelationFieldName());
			}
		}
		// Common properties
		setCommonProperties( stepModel, receiveStep, stepGeneratedComponentModel,
				logicalServer, wrapperServiceNamespace,"" );
		
		// Step type
		if( receiveStep instanceof ISignalEventStep )
		{
			stepModel.setStepType(StepType.SIGNAL);
			stepGeneratedComponentModel.setStepType(StepType.SIGNAL.name());
		}
		else
		{
			stepModel.setStepType(StepType.RECEIVE);
			stepGeneratedComponentModel.setStepType(StepType.RECEIVE.name());
		}
		
		processGeneratedComponentsModel.addProcessStepGeneratedComponentModel( stepModel.getStepId(), stepGeneratedComponentModel );
		lpm.addLogicProcessStepModel( stepModel.getStepId(), stepModel );
		return stepModel;
	}
	private void parseTaskInvokeStep(ILogicProcessModel lpm, IStep step,
			ILogicProcessGeneratedComponentsModel processGeneratedComponentsModel,
			ILogicServerModel logicalServer, String wrapperServiceNamespace, IInvokeStep invokeStep) {
		
		ILogicTaskProcessStepModel taskStepModel = new LogicTaskProcessStepModel();
		ILogicProcessStepGeneratedComponentModel stepGeneratedComponentModel = new LogicProcessStepGeneratedComponentModel();

		taskStepModel.setStepType( ILogicProcessStepModel.StepType.TASK );
		// The subtype is CASE only for case invokes; case id and name are copied only when a task
		// case is attached, so a CASE step can have no case id.
		if(((IInvokeStep)step).getInvokeSubType().equals(IInvokeStep.InvokeSubType.CASE)){
			taskStepModel.setStepSubType( ILogicTaskProcessStepModel.StepSubType.CASE.name());
			if(invokeStep.getTaskCase()!=null){
				taskStepModel.setCaseId(
					invokeStep.getTaskCase().getId());	
				taskStepModel.setCaseTypeName(invokeStep.getTaskCase().getName());
			}
		}else{
			taskStepModel.setStepSubType(ILogicTaskProcessStepModel.StepSubType.TASK.name());
		}
		stepGeneratedComponentModel.setStepType( ILogicProcessStepModel.StepType.TASK.name() );

		taskStepModel.setTaskTypeDisplayName(invokeStep.getInvokeName());
		taskStepModel.setTaskTypeId(invokeStep.getInvokeId());
		taskStepModel.setRoutingSet(invokeStep.getRoutingSet());
		stepGeneratedComponentModel.setTaskRoutingRule(taskStepModel.getRoutingSet());
			
		// Step UID and label, ISFlow retry
		setStepIDAndLabel(step, taskStepModel);
		// Retry count and interval come from extended properties by these exact keys; absent keys
		// pass whatever getExtendedProperty returns for them straight into the model.
		taskStepModel.setISFlowRetry(invokeStep.getExtendedProperty("retries"));
		taskStepModel.setTaskStepOriginalLabel(step.getName());
		taskStepModel.setISFlowRetryInterval(invokeStep.getExtendedProperty("retryInterval"));
		//mark the step as a task step in the generated component
		stepGeneratedComponentModel.setIsTask(true);
		// Common properties
		setCommonProperties( taskStepModel, step, stepGeneratedComponentModel,
				logicalServer, wrapperServiceNamespace, "" );
		
		// process data and step logging
		if (step instanceof IInputProvider)
		{
			IInputProvider inputStep = step;
			ModelerFileParserUtil.parseInputProcessData(taskStepModel,inputStep,lpm.getProcessVersion(),stepGeneratedComponentModel );
			ModelerFileParserUtil.setLogging( step, taskStepModel, true );
		}
		if (step instanceof IOutputProvider)
		{
			IOutputProvider outputStep = step;
			ModelerFileParserUtil.parseOutputProcessData(taskStepModel,outputStep,lpm.getProcessVersion(),stepGeneratedComponentModel);		
			ModelerFileParserUtil.setLogging( step, taskStepModel, false );
		}

		// These build the input and output documents that set the mapping services, so they must
		// run before the mapping service names are copied to the generated component below.
		ModelerFileParserUtil.createDocFromInputParts(taskStepModel, invokeStep, lpm.getProcessVersion(), stepGeneratedComponentModel,logger );
		ModelerFileParserUtil.createDocFromOutputParts(taskStepModel, invokeStep, lpm.getProcessVersion(), stepGeneratedComponentModel, logger );
		// adding generated Components for Mapping services
		stepGeneratedComponentModel.setInputMappingService(taskStepModel.getInputMappingService());
		stepGeneratedComponentModel.setOutputMappingService(taskStepModel.getOutputMappingService());
		stepGeneratedComponentModel.setTaskTypeId(taskStepModel.getTaskTypeId());
		stepGeneratedComponentModel.setTaskTypeName(taskStepModel.getTaskTypeDisplayName());
		// containerized step
		if( step.getParentContainer() instanceof IContainerStep && !(step.getParentContainer() instanceof IPool) )
		{
			ContainerType type = ((IContainerStep)step.getParentContainer()).getContainerType();
			// The container id here is read through the container interface rather than a cast to
			// a step, but yields the same UID as the other parsers.
			taskStepModel.setContainerId(((IContainerStep)step.getParentContainer()).getUid().toString() );
			
			if( type.equals( ContainerType.LEGACY_WEBM_SUBPROCESS ) )
			{
				setContainerChildInboundTransitions(step, taskStepModel, lpm );
				setContainerChildOutboundTransitions(step, taskStepModel, lpm);
			}
			else
			{
				setSubprocessChildInboundTransitions(step, taskStepModel, lpm );
				setSubprocessChildStartActivities(step, taskStepModel, lpm);
				setSubprocessChildOutboundTransitions(step, taskStepModel, lpm);
			}
		}
		setStepModelJoinType(taskStepModel, step);

		lpm.addLogicProcessStepModel(taskStepModel.getStepId(),taskStepModel);
		/* business calendar, if any is defined */
		if(taskStepModel.getBusinessCalendarAlias()!=null && !"".equals(taskStepModel.getBusinessCalendarAlias()) && processGeneratedComponentsModel!=null)
		{
			processGeneratedComponentsModel.add_processBusinessCalendars(taskStepModel.getBusinessCalendarAlias(), taskStepModel.getLogicServerModel().getLogicServer());
		}
		if(processGeneratedComponentsModel!=null)
		{
			processGeneratedComponentsModel.addProcessStepGeneratedComponentModel( taskStepModel.getStepId(), stepGeneratedComponentModel );
		}
	}
}
