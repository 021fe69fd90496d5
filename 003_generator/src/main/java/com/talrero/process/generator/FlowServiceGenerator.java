package com.talrero.process.generator;

import com.talrero.process.connection.is.IGeneratorConnectionManager;
import com.talrero.process.generator.common.IGeneratorLog;
import com.talrero.process.generator.model.ILogicCallActivityStepModel;
import com.talrero.process.generator.model.ILogicNoneEventModel;
import com.talrero.process.generator.model.ILogicProcessEndErrorEventModel;
import com.talrero.process.generator.model.ILogicProcessGeneratedComponentsModel;
import com.talrero.process.generator.model.ILogicProcessModel;
import com.talrero.process.generator.model.ILogicProcessStepErrorModel;
import com.talrero.process.generator.model.ILogicProcessStepModel;
import com.talrero.process.generator.model.ILogicProcessStepTimeoutModel;
import com.talrero.process.generator.model.ILogicSubprocessStepModel;
import com.talrero.process.generator.model.ILogicTaskProcessStepModel;
import com.talrero.process.generator.model.ILogicWmRuleProcessStepModel;
import com.talrero.process.generator.model.impl.LogicProcessStepModel;
import com.talrero.process.model.IEvent;
import com.talrero.sc.logging.log4j2.logger.WmJournalLogger;
import com.talrero.sc.logging.log4j2.logger.WmLoggerFactory;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Random;
import java.util.Set;
import java.util.Vector;

public class FlowServiceGenerator implements IFlowServiceGenerator {
    IGeneratorConnectionManager _generatorConnectionManager;
    ILogicProcessModel _logicProcessModel;
    private WmJournalLogger logger;
    public static final String LOGGER_COMPONENT_NAME = "Modeler";
	public static final String LOGGER_FACILITY_NAME = "Generator";
	Random _mesgIdGenerator = null;
	
	public static final String REFERENCEDPROCESS_DATA =  "SubprocessModels";
	/**
	 * Qualified names use the folder:name form, e.g. "pub.prt:SubprocessModel".
	 */
	public static final String REFERENCEDPROCESS_DATA_QUAL_NAME =  "pub.prt"+":"+"SubprocessModel";
	public static final String PROCESS_DATA =  "ProcessData";
	public static final String JMS_DATA =  "JMSMessage";
	public static final String PROCESS_DATA_QUAL_NAME =  "pub.prt"+":"+"ProcessData";
	public static final String FLOW_INPUT_INTERFACE = "flow.inputs";
	public static final String FLOW_OUTPUT_INTERFACE = "flow.outputs";
	public static final String TN_DOCUMENT_VIEW_FLOW_SEQUENCE = "Retrieving documents and records";
	public static final String WEB_SERVICE_MAP_REPLY = "wm.prt.webservices:mapWebserviceReply";
	public static final String WEB_SERVICE_MAP_REQUEST = "wm.prt.webservices:mapWebserviceRequest";
	public static String WEB_SERVICE_REQUEST_DOC = "wm.prt.webservices:WebserviceRequest";
	public static String WEB_SERVICE_REPLY_DOC = "wm.prt.webservices:WebserviceReply";
	private static String CHANGE_PROCESS_STATUS = "pub.prt.admin:changeProcessStatus";
	public static String PUBLISH_AND_WAIT_SERVICE = "pub.publish:publishAndWait";
	public static String PUBLISH_SERVICE = "pub.publish:publish";
	
	public static String QUEUE_TASK_SERVICE = "pub.task.taskclient:queueTask";
	public static String QUEUE_TASK_INPUT_ENVELOPE = "pub.task:TaskQueueInfo";
	public static String QUEUE_TASK_OUTPUT_ENVELOPE = "pub.task:TaskCompletionInfo";
	public static String QUEUE_TASK_INPUT_ENVELOPE_NAME = "TaskQueueInfo";
	public static String QUEUE_TASK_OUTPUT_ENVELOPE_NAME = "TaskCompletionInfo";
	public static String TASK_CALLBACK_SERVICE = "wm.prt.tde:tdeCallback";
	public static String QUEUE_TASK = "_QueueTask";
	
	public static String IS_FLOW_PROPERTY_SERVICE = "wm.server.services:serviceInfoSet";
	public static String MAP_COPY = "Link";
	public static String MAP_SHIFT = "3";
	/**
	 * Static, so one instance in step-only mode changes the behaviour of every instance until it
	 * is reset.
	 */
	public static boolean _stepOnly = false;
	public static String _mapType = null;
	public IGeneratorLog genLog;
	public ITaskDeployer taskDeployer;
	
	public FlowServiceGenerator( IGeneratorConnectionManager generatorConnectionManager,
			LinkedList generationMessages, IGeneratorLog genLog) {

		_generatorConnectionManager = generatorConnectionManager;
		// Message ids come from Random.nextInt, so they are not guaranteed to be unique across
		// messages.
		_mesgIdGenerator = new Random();
		WmLoggerFactory fact  = WmLoggerFactory.getInstance();
		logger = fact.create("com.talrero.process.generator.messages", getClass().getClassLoader(), LOGGER_COMPONENT_NAME, LOGGER_FACILITY_NAME);
		this.genLog = genLog;
	}
	
	/**
	 * With a null taskDeployer, task steps are neither validated nor deployed.
	 */
	public FlowServiceGenerator( IGeneratorConnectionManager generatorConnectionManager,
			LinkedList generationMessages, IGeneratorLog genLog, ITaskDeployer taskDeployer) {

		_generatorConnectionManager = generatorConnectionManager;
		_mesgIdGenerator = new Random();
		WmLoggerFactory fact  = WmLoggerFactory.getInstance();
		logger = fact.create("com.talrero.process.generator.messages", getClass().getClassLoader(), LOGGER_COMPONENT_NAME, LOGGER_FACILITY_NAME);
		this.genLog = genLog;
		this.taskDeployer = taskDeployer;
	}
	
	@Override
	public void generateFlowService(ILogicProcessModel logicProcessModel, ILogicProcessGeneratedComponentsModel generatedComponents, String stepId, String mapType) throws Exception {
		try
		{
			// Flags are static, so they are shared by every instance while this call runs;
			// _stepOnly stops the start-of-generation status message in generateFlowServices from
			// being logged.
			_stepOnly = true;
			_mapType = mapType;
			generateFlowServices(logicProcessModel,generatedComponents);
		}
		catch (Exception e)
		{
			throw e;
		}
		finally
		{
			// Reset in finally so a failed step generation does not leave later full generations
			// in step-only mode or with a stale map type.
			_stepOnly = false;
			_mapType = null;
		}
	}
	
	@Override
	public void generateFlowService(ILogicProcessModel logicProcessModel, ILogicProcessGeneratedComponentsModel generatedComponents, String stepId) throws Exception {
		try
		{
			_stepOnly = true;
			generateFlowServices(logicProcessModel,generatedComponents);
		}
		catch (Exception e)
		{
			throw e;
		}
		finally
		{
			// Reset even when generation throws; _mapType is left untouched by this overload.
			_stepOnly = false;
		}
	}
    
    @Override
    public void generateFlowServices(ILogicProcessModel logicProcessModel, ILogicProcessGeneratedComponentsModel generatedComponents) throws Exception{
    	
    	// Logs an empty status entry first, ahead of the generation messages.
    	genLog.log(new CodeGenMessage(_mesgIdGenerator.nextInt(),  "", Messages
				.getString("generator.emptyString"), "", "Status"));
    	String processLabel = logicProcessModel.getProcessLabel();
    	this._logicProcessModel = logicProcessModel;
    	// Decides between full generation and regenerating changes for the whole run.
    	boolean isNewProcessModel = _logicProcessModel.getIsModelFirstGeneration();
		_logicProcessModel.getIsModelVersionFirstGeneration();
		if(!_stepOnly )
		{
			if (isNewProcessModel) 
			{
				
				Vector args = new Vector();
				args.add(processLabel);
				// Second message argument is the current time, formatted by Date.toString.
				args.add(new Date(System.currentTimeMillis()) .toString());
								
				genLog.log(new CodeGenMessage(_mesgIdGenerator.nextInt(),  "", Messages
						.getString("generator.generatingFlowServices"), args, "Status"));
			}
			else
			{
				Vector args = new Vector();
				args.add(processLabel);
				args.add(new Date(System.currentTimeMillis()) .toString());
								
				genLog.log(new CodeGenMessage(_mesgIdGenerator.nextInt(),  "", Messages
						.getString("generator.generatingFlowServicesChanges"), args, "Status"));	
				
			}
		}
		// Existing models have their generated services cleaned and cloned first, so the
		// regenerate calls below work against that prepared state.
		if(!isNewProcessModel)
			cleanAndCloneFlowServices(_logicProcessModel, generatedComponents);
		HashMap logicProcessSteps = logicProcessModel.getLogicProcessSteps();
		
		Set keys = logicProcessSteps.keySet();
		Iterator iter = keys.iterator();
		while(iter.hasNext())
		{
			String stepId = (String)iter.next();
			// Map values must be LogicProcessStepModel instances, or this cast throws
			// ClassCastException and stops the whole generation.
			ILogicProcessStepModel logicProcessStepModel = (LogicProcessStepModel)logicProcessSteps.get(stepId);
			// Timeout, error, end, throw, boundary and none start event steps get no flow service
			if((logicProcessStepModel instanceof ILogicProcessStepTimeoutModel) || (logicProcessStepModel instanceof ILogicProcessStepErrorModel) || 
			  		(logicProcessStepModel instanceof ILogicProcessEndErrorEventModel) || (logicProcessStepModel.getEventType() != null && logicProcessStepModel.getEventType().equals(IEvent.EventType.END) ) || 
			  		(logicProcessStepModel.getEventType().equals(IEvent.EventType.INTERMEDIATE_THROW)) || 
					(logicProcessStepModel.getEventType().equals(IEvent.EventType.INTERMEDIATE_BOUNDARY_INTERRUPTING)) || 
					(logicProcessStepModel.getEventType().equals(IEvent.EventType.INTERMEDIATE_BOUNDARY_NONINTERRUPTING)) ||
					(logicProcessStepModel.getEventType() != null && logicProcessStepModel.getEventType().equals(IEvent.EventType.START) && (logicProcessStepModel instanceof ILogicNoneEventModel)))
			{
				continue;
			}
			if(isNewProcessModel)
			{
				// Tasks are validated only for the TASK subtype with a non-empty type id and a
				// configured taskDeployer.
				if((logicProcessStepModel instanceof ILogicTaskProcessStepModel) && (((ILogicTaskProcessStepModel)logicProcessStepModel).getTaskTypeId() != null)
						&& (!((ILogicTaskProcessStepModel)logicProcessStepModel).getTaskTypeId().equals("") ) && ( taskDeployer != null ) && (((ILogicTaskProcessStepModel)logicProcessStepModel).getStepSubType().equalsIgnoreCase(ILogicTaskProcessStepModel.StepSubType.TASK.name())))
						{
					validateTask((ILogicTaskProcessStepModel)logicProcessStepModel);
						}
				// CASE subtype steps with a non-empty case id get case services instead of the
				// generic step service.
				if((logicProcessStepModel instanceof ILogicTaskProcessStepModel) && (((ILogicTaskProcessStepModel)logicProcessStepModel).getCaseId() != null) && (!((ILogicTaskProcessStepModel)logicProcessStepModel).getCaseId().equals(""))
						&& (((ILogicTaskProcessStepModel)logicProcessStepModel).getStepSubType().equalsIgnoreCase(ILogicTaskProcessStepModel.StepSubType.CASE.name())))
				{
					generateCaseFlowServices(logicProcessStepModel);
				}
				else if(logicProcessStepModel instanceof ILogicCallActivityStepModel)
				{
					// A call activity gets two services named from the same component, e.g.
					// component "Step1" gives "PRECALL_Step1" and then "POSTCALL_Step1".
					String modId = "PRECALL_" + logicProcessStepModel.getComponentToGenerate();
					generateCallActivityFlowService((ILogicCallActivityStepModel)logicProcessStepModel, modId);
					modId = "POSTCALL_" + logicProcessStepModel.getComponentToGenerate();
					generateCallActivityFlowService((ILogicCallActivityStepModel)logicProcessStepModel, modId);
				}
				else if(logicProcessStepModel instanceof ILogicSubprocessStepModel)
				{
					// Subprocess steps follow the same PRECALL_/POSTCALL_ naming on the component
					// name as call activities.
					String modId = "PRECALL_" + logicProcessStepModel.getComponentToGenerate();
					generateSubprocessFlowService((ILogicSubprocessStepModel)logicProcessStepModel, modId);
					modId = "POSTCALL_" + logicProcessStepModel.getStepLabel();
					modId = "POSTCALL_" + logicProcessStepModel.getComponentToGenerate();
					generateSubprocessFlowService((ILogicSubprocessStepModel)logicProcessStepModel, modId);
				}
				else if(logicProcessStepModel instanceof ILogicWmRuleProcessStepModel)
				{
					generateWmRuleFlowServices(logicProcessStepModel);
				}
				else if(!(logicProcessStepModel.getStepType().equals(ILogicProcessStepModel.StepType.EMPTY)) && 
						!(logicProcessStepModel.getStepType().equals(ILogicProcessStepModel.StepType.GATEWAY)))
				{
					// Receive and signal steps need a service only when they must start the
					// process; continue also skips the task deployment check below.
					if((logicProcessStepModel.getStepType().equals(ILogicProcessStepModel.StepType.RECEIVE) || 
						  logicProcessStepModel.getStepType().equals(ILogicProcessStepModel.StepType.SIGNAL)) && !logicProcessStepModel.getIsStartStepServiceRequired() )
					{
						continue;
					}
					generateFlowService(logicProcessStepModel);
				}
			}
			else
			{
				if(logicProcessStepModel instanceof ILogicSubprocessStepModel)
				{
					String modId = "PRECALL_" + logicProcessStepModel.getComponentToGenerate();
					regenerateSubprocessFlowService(logicProcessModel, (ILogicSubprocessStepModel)logicProcessStepModel, generatedComponents, modId);
					modId = "POSTCALL_" + logicProcessStepModel.getComponentToGenerate();
					regenerateSubprocessFlowService(logicProcessModel, (ILogicSubprocessStepModel)logicProcessStepModel, generatedComponents, modId);
				}
				else if(logicProcessStepModel instanceof ILogicCallActivityStepModel)
				{
					// The component name may already carry the PRECALL_ prefix; it is added only
					// when absent, so "Step1" and "PRECALL_Step1" both give "PRECALL_Step1".
					String modifiedStepId = logicProcessStepModel.getComponentToGenerate();
					if(!modifiedStepId.startsWith("PRECALL_"))
						modifiedStepId = "PRECALL_" + modifiedStepId;
					
					regenerateCallActivityFlowService(logicProcessModel, (ILogicCallActivityStepModel)logicProcessStepModel, generatedComponents, modifiedStepId);
					// Strip the prefix again so the post-call name is "POSTCALL_Step1" rather than
					// "POSTCALL_PRECALL_Step1".
					if(modifiedStepId.startsWith("PRECALL_"))
						modifiedStepId = modifiedStepId.substring("PRECALL_".length());

					modifiedStepId = "POSTCALL_" + modifiedStepId;
					regenerateCallActivityFlowService(logicProcessModel, (ILogicCallActivityStepModel)logicProcessStepModel, generatedComponents, modifiedStepId);
				}
				else if(logicProcessStepModel instanceof ILogicWmRuleProcessStepModel)
				{
					regenerateWmRuleFlowService(logicProcessModel, logicProcessStepModel, generatedComponents);
				}
				else if((logicProcessStepModel instanceof ILogicTaskProcessStepModel) && (((ILogicTaskProcessStepModel)logicProcessStepModel).getTaskTypeId() != null)
						&& (!((ILogicTaskProcessStepModel)logicProcessStepModel).getTaskTypeId().equals("") ) && ( taskDeployer != null ) && (((ILogicTaskProcessStepModel)logicProcessStepModel).getStepSubType().equalsIgnoreCase(ILogicTaskProcessStepModel.StepSubType.TASK.name())))
				{
					validateTask((ILogicTaskProcessStepModel)logicProcessStepModel);
					// Regeneration still goes ahead when the task has no business data; only a
					// status message is logged.
					if(!((ILogicTaskProcessStepModel)logicProcessStepModel).getFoundBusinessDataInTask())
					{
						genLog.log(new CodeGenMessage(_mesgIdGenerator.nextInt(),  logicProcessStepModel.getStepId(), logicProcessStepModel.getStepLabel(), Messages
								.getString("generator.NoTaskData", new Object[]{logicProcessStepModel.getStepLabel()}), "", "Status"));
					}
					
					regenerateTaskFlowService(logicProcessModel, logicProcessStepModel, generatedComponents);
				}
				else if((logicProcessStepModel instanceof ILogicTaskProcessStepModel) && (((ILogicTaskProcessStepModel)logicProcessStepModel).getCaseId() != null) 
						&& (!((ILogicTaskProcessStepModel)logicProcessStepModel).getCaseId().equals(""))  
						&& (((ILogicTaskProcessStepModel)logicProcessStepModel).getStepSubType().equalsIgnoreCase(ILogicTaskProcessStepModel.StepSubType.CASE.name())))
				{
					regenerateCaseFlowService(logicProcessModel, logicProcessStepModel, generatedComponents);
				}
				else if((logicProcessStepModel.getStepType().equals(ILogicProcessStepModel.StepType.RECEIVE) || 
						  logicProcessStepModel.getStepType().equals(ILogicProcessStepModel.StepType.SIGNAL)) && !logicProcessStepModel.getIsStartStepServiceRequired() )
				{
					continue;
				}
				else
					regenerateFlowService(logicProcessModel, logicProcessStepModel, generatedComponents);
			}
			
			// Deployment runs for new and existing models alike and for any task step with a
			// non-empty type id, whatever its subtype; without a taskDeployer nothing is deployed.
			if((logicProcessStepModel instanceof ILogicTaskProcessStepModel) && (((ILogicTaskProcessStepModel)logicProcessStepModel).getTaskTypeId() != null)
						&& (!((ILogicTaskProcessStepModel)logicProcessStepModel).getTaskTypeId().equals("")))
			{
			    FlowServiceUtils flowUtil = FlowServiceUtils.getInstance(genLog);
			    if ( taskDeployer != null )
			    	flowUtil.deployTasks((ILogicTaskProcessStepModel)logicProcessStepModel, logicProcessModel.getLogicServerModels(), taskDeployer);
			}

			
		}
	}
		
    
}
