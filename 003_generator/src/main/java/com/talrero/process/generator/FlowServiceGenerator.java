/*
 * Generates and maintains the flow services that carry each step of a logic process model on its
 * integration servers. generateFlowServices is the driver. It walks the model's step map and skips
 * event-only steps. On a model's first generation it builds each service from scratch through the
 * generate methods. On later generations it first runs cleanAndCloneFlowServices against the
 * previous generation receipt, then routes each step to a regenerate method that moves, re-signs
 * or rebuilds the existing service. Signatures come from the createInput and createOutput record
 * builders, which resolve every document through addNSFieldToSignature; the add helpers assemble
 * flow bodies from invoke, map and sequence nodes. The static _stepOnly and _mapType flags are
 * shared by every instance, so overlapping runs would see each other's settings.
 */
package com.talrero.process.generator;

import com.talrero.process.connection.is.FieldTypeConstants;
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
import com.talrero.process.connection.is.IIntegrationServerClient;
import com.talrero.process.connection.is.IntegrationServerConnectionException;
import com.talrero.process.generator.model.ILogicProcessStepGeneratedComponentModel;
import com.talrero.process.generator.model.ILogicServerConnectionModel;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.talrero.process.generator.util.GeneratorConstants;
import com.talrero.sc.connectionmanager.HostNameCache;
import java.net.InetAddress;
import java.net.UnknownHostException;
import com.talrero.process.generator.model.ILogicPublishStepModel;
import com.talrero.process.generator.model.ILogicServerModel;
import com.talrero.process.generator.model.ILogicTerminateStepModel;
import com.talrero.process.generator.model.impl.LogicTerminateStepModel;
import com.talrero.process.generator.model.impl.LogicWebServiceReceiveStepModel;
import com.talrero.process.generator.util.GeneratorUtils;
import com.talrero.process.properties.util.StepSignatureMetadataUtil;
import com.wm.lang.flow.FlowRoot;
import com.wm.lang.flow.FlowService;
import com.wm.lang.ns.NSPackage;
import com.wm.lang.ns.NSService;
import com.wm.lang.ns.NSSignature;
import com.wm.util.Values;
import com.talrero.process.generator.model.ILogicTaskDocumentModel;
import com.talrero.process.generator.model.ILogicTaskSignaturePartModel;
import com.wm.lang.flow.FlowElement;
import com.wm.lang.flow.FlowInvoke;
import com.wm.lang.flow.FlowMap;
import com.wm.lang.flow.FlowMapCopy;
import com.wm.lang.flow.FlowMapSet;
import java.util.List;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSInterface;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSRecordRef;
import com.talrero.process.generator.model.ILogicProcessStepDocumentModel;
import com.talrero.process.generator.model.ILogicProcessStepModel.StepType;
import com.talrero.process.generator.model.ILogicReferencedProcessEndStepModel;
import com.talrero.process.generator.model.ILogicReferencedProcessStartStepModel;
import com.talrero.process.generator.model.ILogicWebServiceReceiveStepModel;
import java.util.HashSet;
import com.talrero.process.generator.model.ILogicProcessStepPipelineDocumentModel;
import com.wm.lang.flow.FlowBranch;
import com.wm.lang.flow.FlowMapDelete;
import com.wm.lang.flow.FlowSequence;
import com.wm.lang.ns.NSServiceType;
import com.wm.lang.ns.Namespace;
import com.talrero.process.generator.model.ILogicProcessStepTNDocumentModel;
import com.talrero.process.generator.model.ILogicProcessStepSubscribedDocumentModel;
import com.talrero.process.generator.model.impl.LogicProcessStepSubscribedTNDocumentModel;

/**
 * Each instance holds a connection manager, a JSON-free message log and a logger. The state for
 * one run is the current process model field plus the two static step-only flags. Task steps fan
 * out into queue-task, input-map and output-map wrapper services, and call activities and
 * subprocesses into PRECALL_ and POSTCALL_ pairs.
 */
public class FlowServiceGenerator implements IFlowServiceGenerator {
	/**
	 * Used only when a document is not in the default namespace and a logical server is named for
	 * it.
	 */
	// Field declarations used across the generator
    IGeneratorConnectionManager _generatorConnectionManager;
    /**
     * Set by generateFlowServices and by generateFlowService(model, stepId). The private generate
     * and regenerate methods read the package name, process label, process id and version from
     * this field, so it must be set before any of them runs.
     */
    ILogicProcessModel _logicProcessModel;
    /**
     * Created in both constructors under the Modeler component and Generator facility. It is
     * written to only by the task wrapper builders, which trace the task data items they map.
     */
    private WmJournalLogger logger;
    public static final String LOGGER_COMPONENT_NAME = "Modeler";
	public static final String LOGGER_FACILITY_NAME = "Generator";
    /**
     * _mesgIdGenerator is the Random used to supply ids for CodeGenMessage ids;
     */
	Random _mesgIdGenerator = null;
	
	/**
	 * Qualified names used throughout this class join a folder path and a node name with a colon.
	 * The methods below split them on ':' to get back the folder, the node name, or the folder
	 * with its trailing colon.
	 */
	public static final String REFERENCEDPROCESS_DATA =  "SubprocessModels";
	public static final String REFERENCEDPROCESS_DATA_QUAL_NAME =  "pub.prt"+":"+"SubprocessModel";
	public static final String PROCESS_DATA =  "ProcessData";
	public static final String JMS_DATA =  "JMSMessage";
	/**
	 * The signature builders look this document up on the server by the same literal and add it to
	 * input records as a reference named ProcessData. The regeneration checks treat that field as
	 * the one input that is not a step document.
	 */
	public static final String PROCESS_DATA_QUAL_NAME =  "pub.prt"+":"+"ProcessData";
	public static final String FLOW_INPUT_INTERFACE = "flow.inputs";
	public static final String FLOW_OUTPUT_INTERFACE = "flow.outputs";
	/**
	 * addInvokeFlowService and getFlowSequence match this same text against a sequence's comment
	 * to find the document-retrieval sequence at the head of a generated flow.
	 */
	public static final String TN_DOCUMENT_VIEW_FLOW_SEQUENCE = "Retrieving documents and records";
	/**
	 * These two services are invoked by literal name in addWebServiceReceiveFlowServices, where
	 * the request mapper leads the flow and the reply mapper follows the invoked service.
	 */
	public static final String WEB_SERVICE_MAP_REPLY = "wm.prt.webservices:mapWebserviceReply";
	public static final String WEB_SERVICE_MAP_REQUEST = "wm.prt.webservices:mapWebserviceRequest";
	public static String WEB_SERVICE_REQUEST_DOC = "wm.prt.webservices:WebserviceRequest";
	public static String WEB_SERVICE_REPLY_DOC = "wm.prt.webservices:WebserviceReply";
	/**
	 * Invoked by addTerminateFlowService. It receives the process instance id, iteration and model
	 * id copied out of ProcessData, together with an Action value taken from the terminate step.
	 */
	private static String CHANGE_PROCESS_STATUS = "pub.prt.admin:changeProcessStatus";
	/**
	 * addWebServiceReceiveFlowServices compares the step's invoked service with this name. Only a
	 * match adds the reply document type, the reply-mapping invoke and the branch over reply
	 * document types.
	 */
	public static String PUBLISH_AND_WAIT_SERVICE = "pub.publish:publishAndWait";
	public static String PUBLISH_SERVICE = "pub.publish:publish";
	
	/**
	 * addQueueTaskToWrapperService puts an invoke of this service into each queue-task wrapper. It
	 * feeds the invoke with the task data, the callback data and the routing set.
	 */
	public static String QUEUE_TASK_SERVICE = "pub.task.taskclient:queueTask";
	/**
	 * Define constants to use to save up information for input and output
	 * envelopes.
	 */
	public static String QUEUE_TASK_INPUT_ENVELOPE = "pub.task:TaskQueueInfo";
	/**
	 * The qualified names are used to look the envelope documents up on the server. The short
	 * names below are the field names those envelope references get inside wrapper signatures.
	 */
	public static String QUEUE_TASK_OUTPUT_ENVELOPE = "pub.task:TaskCompletionInfo";
	public static String QUEUE_TASK_INPUT_ENVELOPE_NAME = "TaskQueueInfo";
	public static String QUEUE_TASK_OUTPUT_ENVELOPE_NAME = "TaskCompletionInfo";
	/**
	 * Set as CallbackServiceName in the queue-task invoke's input map. It overwrites any value
	 * already present in the pipeline.
	 */
	public static String TASK_CALLBACK_SERVICE = "wm.prt.tde:tdeCallback";
	/**
	 * Appended to a step's component name to name its queue-task wrapper, so component Approve
	 * gives Approve_QueueTask. regenerateTaskFor also recognizes that wrapper by this suffix.
	 */
	public static String QUEUE_TASK = "_QueueTask";
	
	public static String IS_FLOW_PROPERTY_SERVICE = "wm.server.services:serviceInfoSet";
	/**
	 * Used as the node name of the copy steps built for task data in the input and output wrapper
	 * mappings.
	 */
	public static String MAP_COPY = "Link";
	public static String MAP_SHIFT = "3";
	/**
	 * Static, so it is shared by every generator instance. It is true only while a step-only entry
	 * point runs; it makes the cleanup skip receipt entries for steps absent from the model, and
	 * it limits rule, case, call-activity and subprocess work to the map type in _mapType.
	 */
	public static boolean _stepOnly = false;
	/**
	 * Static. It holds the requested map type for a step-only run and is compared with
	 * GeneratorConstants.INPUT_MAP or OUTPUT_MAP. Code that runs while _stepOnly is true calls
	 * equals on it, so it must be set whenever _stepOnly is.
	 */
	public static String _mapType = null;
	/** IGeneratorLog object */
	public IGeneratorLog genLog;
	/**
	 * Stays null when the three-argument constructor is used. generateFlowServices tests it before
	 * each task validation and deployment, so both are then skipped for every task step.
	 */
	public ITaskDeployer taskDeployer;
	
	/**
	 * The generationMessages list is accepted but not kept. All messages go through genLog, and
	 * this constructor leaves taskDeployer null.
	 */
	public FlowServiceGenerator( IGeneratorConnectionManager generatorConnectionManager,
			LinkedList generationMessages, IGeneratorLog genLog) {

		_generatorConnectionManager = generatorConnectionManager;
		// Supplies the ids of the CodeGenMessage entries. Ids are random, not sequential, and a
		// few messages below use 0 instead.
		_mesgIdGenerator = new Random();
		WmLoggerFactory fact  = WmLoggerFactory.getInstance();
		// The logger is keyed to this class's class loader and to the component and facility
		// constants above.
		logger = fact.create("com.talrero.process.generator.messages", getClass().getClassLoader(), LOGGER_COMPONENT_NAME, LOGGER_FACILITY_NAME);
		this.genLog = genLog;
	}
	
	/**
	 * Same setup as the constructor above, plus a task deployer. The deployer enables task
	 * validation during generation and task deployment after each task step.
	 */
	public FlowServiceGenerator( IGeneratorConnectionManager generatorConnectionManager,
			LinkedList generationMessages, IGeneratorLog genLog, ITaskDeployer taskDeployer) {

		_generatorConnectionManager = generatorConnectionManager;
		_mesgIdGenerator = new Random();
		WmLoggerFactory fact  = WmLoggerFactory.getInstance();
		logger = fact.create("com.talrero.process.generator.messages", getClass().getClassLoader(), LOGGER_COMPONENT_NAME, LOGGER_FACILITY_NAME);
		this.genLog = genLog;
		// With a deployer present, every task step with a non-empty type id is passed to
		// flowUtil.deployTasks once its services are produced.
		this.taskDeployer = taskDeployer;
	}
	
	/**
	 * Runs a whole generation in step-only mode for one map type. Both flags are set first and are
	 * reset in finally even when generation throws, so a later full run is not narrowed. stepId
	 * does not select a step here; narrowing happens through the flags.
	 */
	@Override
	public void generateFlowService(ILogicProcessModel logicProcessModel, ILogicProcessGeneratedComponentsModel generatedComponents, String stepId, String mapType) throws Exception {
		try
		{
			// Must be set before generateFlowServices runs, because the cleanup and the regenerate
			// methods read this flag as they go.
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
			// Resetting in finally keeps a failed step-only run from leaving the shared static
			// flags set for the next caller.
			_stepOnly = false;
			_mapType = null;
		}
	}
	
	/**
	 * Works like the overload above but leaves _mapType as it was. Paths that compare _mapType in
	 * step-only mode then see whatever value was set before.
	 */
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
			// Only _stepOnly is restored here, matching the only flag this overload sets.
			_stepOnly = false;
		}
	}
    
    /**
     * Entry point for a full run and for the step-only overloads. It stores the model, cleans or
     * clones earlier output when the model is not new, then produces services step by step,
     * deploying tasks as it goes. Exceptions from the generate and regenerate methods end the run.
     */
    @Override
    public void generateFlowServices(ILogicProcessModel logicProcessModel, ILogicProcessGeneratedComponentsModel generatedComponents) throws Exception{
    	
    	// An initial status entry with an empty text is logged before anything else, even in
    	// step-only runs.
    	genLog.log(new CodeGenMessage(_mesgIdGenerator.nextInt(),  "", Messages
				.getString("generator.emptyString"), "", "Status"));
    	String processLabel = logicProcessModel.getProcessLabel();
    	// Stored in the field so that the private helpers, which take only the step model, can
    	// reach package and process data.
    	this._logicProcessModel = logicProcessModel;
    	boolean isNewProcessModel = _logicProcessModel.getIsModelFirstGeneration();
		_logicProcessModel.getIsModelVersionFirstGeneration();
		// Progress messages with the process label and the current time are written only for full
		// runs. The text differs between first generation and regeneration.
		if(!_stepOnly )
		{
			if (isNewProcessModel) 
			{
				
				Vector args = new Vector();
				args.add(processLabel);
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
		// Cleanup and cloning run before any service is generated. Nodes removed from the old
		// server and nodes cloned for a new version are therefore settled before regeneration
		// looks for existing services.
		if(!isNewProcessModel)
			cleanAndCloneFlowServices(_logicProcessModel, generatedComponents);
		// The map is keyed by step id. Its iteration order is whatever HashMap gives, so steps are
		// not handled in model order.
		HashMap logicProcessSteps = logicProcessModel.getLogicProcessSteps();
		
		Set keys = logicProcessSteps.keySet();
		Iterator iter = keys.iterator();
		while(iter.hasNext())
		{
			String stepId = (String)iter.next();
			// Each value is cast to LogicProcessStepModel, so every entry in the step map must be
			// of that class or a subclass.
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
			// First generation of the model: every service is created from scratch and no previous
			// receipt is consulted.
			if(isNewProcessModel)
			{
				// Task validation runs only for a task step whose type id is non-empty, when a
				// deployer is present and the sub type is TASK (compared case-insensitively). It
				// only logs a warning.
				if((logicProcessStepModel instanceof ILogicTaskProcessStepModel) && (((ILogicTaskProcessStepModel)logicProcessStepModel).getTaskTypeId() != null)
						&& (!((ILogicTaskProcessStepModel)logicProcessStepModel).getTaskTypeId().equals("") ) && ( taskDeployer != null ) && (((ILogicTaskProcessStepModel)logicProcessStepModel).getStepSubType().equalsIgnoreCase(ILogicTaskProcessStepModel.StepSubType.TASK.name())))
						{
					validateTask((ILogicTaskProcessStepModel)logicProcessStepModel);
						}
				if((logicProcessStepModel instanceof ILogicTaskProcessStepModel) && (((ILogicTaskProcessStepModel)logicProcessStepModel).getCaseId() != null) && (!((ILogicTaskProcessStepModel)logicProcessStepModel).getCaseId().equals(""))
						&& (((ILogicTaskProcessStepModel)logicProcessStepModel).getStepSubType().equalsIgnoreCase(ILogicTaskProcessStepModel.StepSubType.CASE.name())))
				{
					// Case steps get an input and an output map service. The else chain below
					// means a case step never also takes the generic path.
					generateCaseFlowServices(logicProcessStepModel);
				}
				else if(logicProcessStepModel instanceof ILogicCallActivityStepModel)
				{
					// A call activity gets two services from one step. For component Call1 the ids
					// are PRECALL_Call1 and then POSTCALL_Call1; the prefix also sets the step's
					// start-flow flag, which picks the signature shape.
					String modId = "PRECALL_" + logicProcessStepModel.getComponentToGenerate();
					generateCallActivityFlowService((ILogicCallActivityStepModel)logicProcessStepModel, modId);
					modId = "POSTCALL_" + logicProcessStepModel.getComponentToGenerate();
					generateCallActivityFlowService((ILogicCallActivityStepModel)logicProcessStepModel, modId);
				}
				else if(logicProcessStepModel instanceof ILogicSubprocessStepModel)
				{
					// Subprocess steps follow the same PRECALL_ then POSTCALL_ pattern as call
					// activities. generateSubprocessFlowService reads the start-flow flag that the
					// prefix sets.
					String modId = "PRECALL_" + logicProcessStepModel.getComponentToGenerate();
					generateSubprocessFlowService((ILogicSubprocessStepModel)logicProcessStepModel, modId);
					modId = "POSTCALL_" + logicProcessStepModel.getStepLabel();
					modId = "POSTCALL_" + logicProcessStepModel.getComponentToGenerate();
					generateSubprocessFlowService((ILogicSubprocessStepModel)logicProcessStepModel, modId);
				}
				else if(logicProcessStepModel instanceof ILogicWmRuleProcessStepModel)
				{
					// Rule steps get separate input and output map services instead of one
					// wrapper. In step-only mode only the requested map is produced.
					generateWmRuleFlowServices(logicProcessStepModel);
				}
				else if(!(logicProcessStepModel.getStepType().equals(ILogicProcessStepModel.StepType.EMPTY)) && 
						!(logicProcessStepModel.getStepType().equals(ILogicProcessStepModel.StepType.GATEWAY)))
				{
					// A receive or signal step needs a service only when its start-step service is
					// required. Otherwise it is skipped before the generic generator.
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
				// Regeneration path. Each step kind has its own regenerate method, which compares
				// the current step with the receipt entry recorded at the last generation.
				if(logicProcessStepModel instanceof ILogicSubprocessStepModel)
				{
					String modId = "PRECALL_" + logicProcessStepModel.getComponentToGenerate();
					regenerateSubprocessFlowService(logicProcessModel, (ILogicSubprocessStepModel)logicProcessStepModel, generatedComponents, modId);
					modId = "POSTCALL_" + logicProcessStepModel.getComponentToGenerate();
					regenerateSubprocessFlowService(logicProcessModel, (ILogicSubprocessStepModel)logicProcessStepModel, generatedComponents, modId);
				}
				else if(logicProcessStepModel instanceof ILogicCallActivityStepModel)
				{
					// The component name may already carry PRECALL_, so the prefix is added only
					// when missing: A gives PRECALL_A, and PRECALL_A stays as is. The prefix is
					// then stripped and POSTCALL_ added, giving POSTCALL_A in both cases.
					String modifiedStepId = logicProcessStepModel.getComponentToGenerate();
					if(!modifiedStepId.startsWith("PRECALL_"))
						modifiedStepId = "PRECALL_" + modifiedStepId;
					
					regenerateCallActivityFlowService(logicProcessModel, (ILogicCallActivityStepModel)logicProcessStepModel, generatedComponents, modifiedStepId);
					if(modifiedStepId.startsWith("PRECALL_"))
						modifiedStepId = modifiedStepId.substring("PRECALL_".length());

					modifiedStepId = "POSTCALL_" + modifiedStepId;
					regenerateCallActivityFlowService(logicProcessModel, (ILogicCallActivityStepModel)logicProcessStepModel, generatedComponents, modifiedStepId);
				}
				else if(logicProcessStepModel instanceof ILogicWmRuleProcessStepModel)
				{
					// Rule steps are regenerated per map service. The step-only flags and name
					// changes decide which of the input and output maps are revisited.
					regenerateWmRuleFlowService(logicProcessModel, logicProcessStepModel, generatedComponents);
				}
				else if((logicProcessStepModel instanceof ILogicTaskProcessStepModel) && (((ILogicTaskProcessStepModel)logicProcessStepModel).getTaskTypeId() != null)
						&& (!((ILogicTaskProcessStepModel)logicProcessStepModel).getTaskTypeId().equals("") ) && ( taskDeployer != null ) && (((ILogicTaskProcessStepModel)logicProcessStepModel).getStepSubType().equalsIgnoreCase(ILogicTaskProcessStepModel.StepSubType.TASK.name())))
				{
					// For typed task steps, validation and a no-business-data status message come
					// before the three task wrapper services are checked in turn.
					validateTask((ILogicTaskProcessStepModel)logicProcessStepModel);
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
					// Case steps are identified by a non-empty case id and the CASE sub type,
					// checked after the TASK case, so a step with the TASK sub type never reaches
					// here.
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
			
			// Deployment runs after generation for every task step with a non-empty type id, on
			// both the first-generation and regeneration paths, provided a deployer was supplied.
			if((logicProcessStepModel instanceof ILogicTaskProcessStepModel) && (((ILogicTaskProcessStepModel)logicProcessStepModel).getTaskTypeId() != null)
						&& (!((ILogicTaskProcessStepModel)logicProcessStepModel).getTaskTypeId().equals("")))
			{
			    FlowServiceUtils flowUtil = FlowServiceUtils.getInstance(genLog);
			    if ( taskDeployer != null )
			    	flowUtil.deployTasks((ILogicTaskProcessStepModel)logicProcessStepModel, logicProcessModel.getLogicServerModels(), taskDeployer);
			}

			
		}
	}

	
	/**
	 * This method walks the previously generated flow steps and
	 * a. Deletes the generated flow and task nodes on the old IS whose step is no longer present in the input logic model,
	 *    or whose logic server, step type or task type no longer matches it
	 * b. On the first generation of a model version, clones the still matching nodes to the target IS and records them
	 *    in the cloned generation receipt.
	 * Call activities, subprocesses, wm rule steps and case task steps are handed to their own cleanup methods.
	 */
	@SuppressWarnings("unchecked")
	public void cleanAndCloneFlowServices(ILogicProcessModel _logicProcessModel,
			ILogicProcessGeneratedComponentsModel generatedComponents) {
		
		HashMap currentFlowSteps = _logicProcessModel.getLogicProcessSteps();
		// An empty step map ends cleanup after a warning. No cloned receipt is created and no old
		// node is touched.
		if (currentFlowSteps.size() == 0) {
			genLog.log(new CodeGenMessage(_mesgIdGenerator.nextInt(),"",Messages.getString("Generation.MetadataExtractionMsg"),"Warning"));
			return;
		}
		
		FlowServiceUtils flowUtil = FlowServiceUtils.getInstance(genLog);
		// The cloned receipt is created before the loop, so that cloneNodeForVersionGeneration and
		// addInfoToClonedGenerationReceipt can add entries for each surviving step.
		flowUtil.createClonedGenerationReceipt(_logicProcessModel);

		
		IIntegrationServerClient isServerClient;
		
		/*
		 * First clean target server
		 */
		// For all steps in this logic process model
		if (generatedComponents != null) {
			
			HashMap generatedFlowSteps = generatedComponents.getProcessStepGeneratedComponentModels();
			
			Set keys = generatedFlowSteps.keySet();
			Iterator iter = keys.iterator();
			while (iter.hasNext())
			{
				NSNode flowNode = null;
				NSNode taskInputNode = null;
				NSNode taskOutputNode = null;
				NSNode taskQueueNode = null ;
				boolean isTaskStep = false;
				boolean oldStepHasTaskId = false;
				ILogicProcessStepModel currentStepModel = null;
				boolean deleteGeneratedStep = false;
				// Receipt keys are step ids, the same keys the current model's step map uses, so
				// containsKey tells whether a step survived.
				String generatedStepId =  iter.next().toString();

				// In a step-only run, receipt entries for steps not in the model are skipped
				// rather than deleted.
				if (FlowServiceGenerator._stepOnly && !currentFlowSteps.containsKey(generatedStepId))
					continue;

				boolean stepCleaned = false;
				ILogicProcessStepGeneratedComponentModel generatedStepModel = (ILogicProcessStepGeneratedComponentModel)generatedFlowSteps.get(generatedStepId);

				// True when the step is gone, is a start step that no longer needs a service,
				// moved to a different host and port, or changed step type.
				deleteGeneratedStep = IsNodeNotPresent(generatedStepId, generatedComponents, generatedStepModel, currentFlowSteps);

				// The server recorded in the receipt, which is the server the old nodes were
				// generated on. Old-server lookups and deletions use it.
				String logicServer = generatedStepModel.getLogicServer();

				// Subprocesses have their own input and output map naming, so cleanSubprocess
				// handles them fully and the loop moves on.
				if (generatedStepModel.getStepType().equals(ILogicProcessStepModel.StepType.SUBPROCESS.name()))
				{
					cleanSubprocess(generatedStepId, generatedStepModel, currentFlowSteps, deleteGeneratedStep);
					stepCleaned = true;
				}
				else if (generatedStepModel.isTask() && generatedStepModel.getTaskTypeId() != null)
				{
					isTaskStep = true;
					if (generatedStepModel.getTaskTypeId() != null && !generatedStepModel.getTaskTypeId().equals("") && generatedStepModel.getTaskTypeId() != null)
					{
						oldStepHasTaskId = true;
					}
					else
					{
						oldStepHasTaskId = false;
					}

					// A task step whose type id appeared or disappeared since the last generation
					// is deleted as well, even when IsNodeNotPresent kept it.
					if (!deleteGeneratedStep)
						deleteGeneratedStep = IsTaskDifferent(generatedStepId, generatedStepModel, currentFlowSteps);
				}
				else if (generatedStepModel.getStepType().equals(ILogicProcessStepModel.StepType.CALL_ACTIVITY.name()))
				{
					cleanCallActivity(generatedStepId, generatedStepModel, currentFlowSteps, deleteGeneratedStep);
					stepCleaned = true;
				}
				else if (generatedStepModel.getStepType().equals(ILogicProcessStepModel.StepType.CALL_ACTIVITY.name()))
				{
					cleanCallActivity(generatedStepId, generatedStepModel, currentFlowSteps, deleteGeneratedStep);
					stepCleaned = true;
				}
				if (stepCleaned)
				{
					continue;
				}
				
				// get flow step details
				isServerClient = null;

				IIntegrationServerClient isOldServerClient = null;
				try
				{
					// Get IS object to carry out operations
					ILogicServerConnectionModel logicServerConnectionModel = _logicProcessModel.getLogicServerModels().get(logicServer);
					// The new-server client is opened only when the logic server is still defined
					// in the current model. The old-server client is always opened, so clones may
					// get a null target when the server was dropped.
					if (logicServerConnectionModel != null) {
						isServerClient = _generatorConnectionManager.getConnectionToIS(logicServer);
					}
					isOldServerClient = _generatorConnectionManager.getConnectionToOldIS(logicServer);
					
					// Clean and clone wm rule node
					if ( generatedStepModel.isWmRule() ) {
						cleanAndCloneWmRuleFlowServices(_logicProcessModel, generatedComponents, generatedStepModel);
						continue;
					}
	
					// Clean and clone case task node
					if ( generatedStepModel.isTask() 
							&& generatedStepModel.getCaseId() != null 
							&& !generatedStepModel.getCaseId().equals("") ) {
						cleanAndCloneCaseFlowServices(_logicProcessModel, generatedComponents, generatedStepModel);
						continue;
					}
	
					
					// A typed task was generated as three services, the input map, output map and
					// queue task, so all three are looked up. Every other step has a single flow
					// node under its qualified name.
					if (isTaskStep && oldStepHasTaskId)
					{
						// Get Input, Output and Queue nodes for cleanup
						taskInputNode = getTaskInputNode(generatedStepModel, isOldServerClient);
						taskOutputNode = getTaskOutputNode(generatedStepModel, isOldServerClient);
						taskQueueNode = getTaskQueueNode(generatedStepModel, isOldServerClient);
						
					}
					else
					{
						// The receipt stores the full qualified name of the generated flow, so it
						// is used as is for the lookup on the old server.
						String generatedFlowName = generatedStepModel.getGeneratedComponentQualifiedName();

						// Only the generated flow node itself is looked up here
						flowNode = isOldServerClient.getNode(NSName.create(generatedFlowName));
					}
					
					// Deletion happens only outside the first generation of a model version. On a
					// version's first generation the step falls through to the cloning block,
					// where it is still recorded in the receipt if it survives in the model.
					if (deleteGeneratedStep && !_logicProcessModel
							.getIsModelVersionFirstGeneration()) {
						
						if (isTaskStep && oldStepHasTaskId)
						{
							//Delete the input node
							if (taskInputNode != null)
							{
								isOldServerClient.deleteNode(taskInputNode);
								genLog.log(new CodeGenMessage(_mesgIdGenerator
										.nextInt(), "", Messages
										.getString("generator.DeleteTask")
										+ taskInputNode.toString(), "",
										"Status"));
							}

							//Delete the output node
							if (taskOutputNode != null)
							{
								isOldServerClient.deleteNode(taskOutputNode);
								genLog.log(new CodeGenMessage(_mesgIdGenerator
										.nextInt(), "", Messages
										.getString("generator.DeleteTask")
										+ taskOutputNode.toString(), "",
										"Status"));
							}

							//Delete the queue node
							if (taskQueueNode != null)
							{
								isOldServerClient.deleteNode(taskQueueNode);
								genLog.log(new CodeGenMessage(_mesgIdGenerator
										.nextInt(), "", Messages
										.getString("generator.DeleteTask")
										+ taskQueueNode.toString(), "",
										"Status"));
							}
						}
						
						// Each deleted node is logged with its name appended to the localized
						// DeleteFlow text.
						if (flowNode != null) {
							isOldServerClient.deleteNode(flowNode);
							genLog.log(new CodeGenMessage(_mesgIdGenerator
									.nextInt(), "", Messages
									.getString("generator.DeleteFlow")
									+ flowNode.toString(), "", "Status"));
						}

						// A deleted step is neither cloned nor added to the cloned receipt.
						continue;
					}

					// First generation of a new model version: surviving nodes are copied to the
					// target server under the new version's names.
					if (_logicProcessModel.getIsModelVersionFirstGeneration()) 
					{
						if (currentFlowSteps.containsKey(generatedStepId)){
							currentStepModel = (LogicProcessStepModel)currentFlowSteps.get(generatedStepId);

							// Non-task steps clone the single flow node with receipt type 0.
							if ( currentStepModel != null 
									&& !(currentStepModel instanceof ILogicTaskProcessStepModel)
									&& flowNode != null ) {
								flowUtil.cloneNodeForVersionGeneration (flowNode, 
																			currentStepModel,
																			isServerClient,
																			0);
							}
										
							/*
							 * Task nodes of the old model are cloned for the new model only while the task type is unchanged;
							 * the receipt type passed is 1 for the input, 2 for the output and 3 for the queue node.
							 */
							
							if ( currentStepModel != null 
									&& currentStepModel instanceof ILogicTaskProcessStepModel 
									&& ((ILogicTaskProcessStepModel)currentStepModel).getTaskTypeId()!= null ) {
								// Task nodes are cloned only while IsTaskDifferent reports no
								// change. A typed old step clones its three services; an untyped
								// one clones its flow node with type 0.
								if (!IsTaskDifferent(generatedStepId, generatedStepModel, currentFlowSteps) ) 
								 {
									if (oldStepHasTaskId)
									{
										if (taskInputNode != null)
											flowUtil.cloneNodeForVersionGeneration(taskInputNode, currentStepModel, isServerClient, 1);
										
										if (taskOutputNode != null)
											flowUtil.cloneNodeForVersionGeneration(taskOutputNode, currentStepModel, isServerClient, 2);
										
										if (taskQueueNode != null)
											flowUtil.cloneNodeForVersionGeneration(taskQueueNode, currentStepModel, isServerClient, 3);
									}
									else
									{
										if (flowNode != null)
											flowUtil.cloneNodeForVersionGeneration (flowNode, 
																currentStepModel,
																isServerClient,
																0);
									}
								} else if (((ILogicTaskProcessStepModel)currentStepModel).getCaseId() != null
										&& !IsTaskDifferent(generatedStepId, generatedStepModel,
												currentFlowSteps))
								{
									if (oldStepHasTaskId)
									{
										if (taskInputNode != null)
											flowUtil.cloneNodeForVersionGeneration(taskInputNode, currentStepModel, isServerClient, 1);
										
										if (taskOutputNode != null)
											flowUtil.cloneNodeForVersionGeneration(taskOutputNode, currentStepModel, isServerClient, 2);
										
										if (taskQueueNode != null)
											flowUtil.cloneNodeForVersionGeneration(taskQueueNode, currentStepModel, isServerClient, 3);
									}
									else
									{
										if (flowNode != null)
											flowUtil.cloneNodeForVersionGeneration (flowNode, 
																currentStepModel,
																isServerClient,
																0);
									}
								}
							}
							
							// Every step still in the model is added to the cloned receipt,
							// whether or not any node was cloned for it.
							if (currentStepModel != null) {
								flowUtil.addInfoToClonedGenerationReceipt(generatedStepModel, 
																			_logicProcessModel,
																			currentStepModel);
							}
							
							
							
							// Reached when the step id maps to a null value in the step map, which
							// is reported as a clone failure for this server.
							if ( currentStepModel == null 
									&& currentFlowSteps.containsKey(generatedStepId)) {
								genLog.log(new CodeGenMessage(_mesgIdGenerator.nextInt(),"",
										Messages.getString("generator.UnableToClone"),logicServer, "", "Warning"));
							}
						}
					}					
				} 
				catch (Exception e)
				{
					
					// A failure on one receipt entry is printed and logged as a warning, and the
					// loop carries on with the next entry.
					e.printStackTrace();
					if (e instanceof IntegrationServerConnectionException) {
						if (flowNode != null) {
							// lock state 4: the node is locked by another user
							if (flowNode.getLockState() == 4) {
								genLog.log(new CodeGenMessage(_mesgIdGenerator.nextInt(), logicServer, Messages.getString("generator.unableToCleanupFlowStepsLockedByAnotherUser"), logicServer,"Warning"));
							}
							// With a flow node already found, a connection error is reported only
							// when the node's lock state is 4; otherwise it passes silently.
							continue;
						}
						genLog.log(new CodeGenMessage(_mesgIdGenerator.nextInt(),"",
								Messages.getString("generator.unableToCleanupFlowSteps"),logicServer,"Warning"));
						continue;
					}					
					genLog.log(new CodeGenMessage(_mesgIdGenerator.nextInt(),"",
							Messages.getString("generator.unableToCleanupFlowSteps"),logicServer,"Warning"));
				}
			}
		}
	}

	/**
	 * Looks up the input map service named in the receipt on the given server. The part after ':'
	 * is used only for the warning, so a.b:XInputMapService gives XInputMapService. Lookup
	 * failures give null instead of an exception.
	 */
	private NSNode getTaskInputNode(
			ILogicProcessStepGeneratedComponentModel generatedStepModel, IIntegrationServerClient isServerClient) {
		NSNode taskInputNode = null;
		if (generatedStepModel != null) {
			String flowInputService = generatedStepModel
					.getInputMappingService();

			String flowname = flowInputService.substring(flowInputService
					.indexOf(':') + 1, flowInputService.length());

			NSName flowServiceToGenerate = NSName.create(flowInputService);

			try {
				taskInputNode = isServerClient
						.getNode(flowServiceToGenerate);
				// Only this lookup clears the server cache afterwards. The output and queue
				// lookups below do not.
				isServerClient
				.clearCache();
				return taskInputNode;
			} catch (Exception e) {
				genLog
						.log(new CodeGenMessage(_mesgIdGenerator.nextInt(), "",
								Messages.getString("generator.unableToFindFlow"),
								flowname, "", "Warning"));
				return null;
			}
		}
		return null;
	}

	/**
	 * Same as the input lookup but for the receipt's output map service. It does not clear the
	 * cache after the lookup.
	 */
	private NSNode getTaskOutputNode(
			ILogicProcessStepGeneratedComponentModel generatedStepModel, IIntegrationServerClient isServerClient) {

		NSNode taskNodeOutput = null;
		if (generatedStepModel != null) {
			String flowOutputService = generatedStepModel
					.getOutputMappingService();
			String flowname = flowOutputService.substring(flowOutputService
					.indexOf(':') + 1, flowOutputService.length());

			NSName flowServiceToGenerate = NSName.create(flowOutputService);

			try {
				taskNodeOutput = isServerClient.getNode(
								flowServiceToGenerate);

				return taskNodeOutput;
			} catch (Exception e) {
				genLog
						.log(new CodeGenMessage(_mesgIdGenerator.nextInt(), "",
								Messages.getString("generator.unableToFindFlow"),
								flowname, "", "Warning"));
				return null;
			}

		}
		return null;
	}

	/**
	 * The queue-task service of a typed task is recorded as the receipt's generated component, so
	 * its qualified name is read from there.
	 */
	private NSNode getTaskQueueNode(
			ILogicProcessStepGeneratedComponentModel generatedStepModel, IIntegrationServerClient isServerClient) {
		NSNode taskNodeQueue = null;
		if (generatedStepModel != null) {
			String flowQualName = generatedStepModel
					.getGeneratedComponentQualifiedName();
			String flowname = flowQualName.substring(flowQualName.indexOf(':')
					+ 1, flowQualName.length());
			NSName flowServiceToGenerate = NSName.create(flowQualName);

			try {
				taskNodeQueue = isServerClient
						.getNode(flowServiceToGenerate);

				return taskNodeQueue;
			} catch (Exception e) {
				genLog
						.log(new CodeGenMessage(_mesgIdGenerator.nextInt(), "",
								Messages.getString("generator.unableToFindFlow"),
								flowname, "", "Warning"));
				return null;
			}

		}
		return null;
	}

	/**
	 * Decides whether a receipt entry's old node must be deleted. The comments below list the
	 * conditions in order; each returns true as soon as it holds.
	 */
	public boolean IsNodeNotPresent(String generatedStepId,
			ILogicProcessGeneratedComponentsModel generatedComponents,
			ILogicProcessStepGeneratedComponentModel generatedStepModel,
			HashMap currentFlowSteps) {
		ILogicProcessStepModel currentStepModel;
		// To clean up, one of the following should be true
		// 1. The step is not in the current model
		// 2. The step is in the current model, its start step attribute
		// is TRUE AND the start step services required attribute is FALSE
		// 3. The logic server or the step type of the step has changed
		currentStepModel = (LogicProcessStepModel)currentFlowSteps.get(generatedStepId);

		// Absence is checked before the step is used, so the server and type comparisons below
		// always have a current step.
		if (!currentFlowSteps.containsKey(generatedStepId))
		{
			return true;
		}
		else
		{
			currentStepModel  = (LogicProcessStepModel)currentFlowSteps.get(generatedStepId);
			// A start step whose start-step service is no longer required has its old service
			// removed.
			if (currentStepModel.getIsStartStep() && !currentStepModel.getIsStartStepServiceRequired())
			{
				return true;
			}
		}

		// If the step is in the current model, the logic server needs to be the same as what it is now in the component model
		if (!isSameLogicalPhysicalServer (generatedStepModel.getLogicServer(),currentStepModel.getLogicServerModel().getLogicServer(),generatedComponents, _logicProcessModel) ) 
		{
			return true;
		}

		// The receipt stores the step type as the enum name, so TASK in the receipt matches
		// StepType.TASK in the model.
		if  (!generatedStepModel.getStepType().equals(currentStepModel.getStepType().name()))
		{
			return true;
		}

		return false;

	}

	/**
	 * Null and empty type ids count the same. With old empty and new T1 the result is true, while
	 * old T1 and new T2 give false, so a change from one id to another is not treated as different
	 * here. A step missing from the model gives false.
	 */
	public boolean IsTaskDifferent(String generatedStepId,
			ILogicProcessStepGeneratedComponentModel generatedStepModel,
			HashMap currentFlowSteps) {
		// The step is cast to the task model, so this is called only for entries already known to
		// be tasks.
		ILogicTaskProcessStepModel currentStepModel = (ILogicTaskProcessStepModel)currentFlowSteps.get(generatedStepId);
		if (currentStepModel == null)
			return false;

		// A task is different when exactly one of the old and new steps has a task type id
		if ((generatedStepModel.getTaskTypeId() != null && generatedStepModel.getTaskTypeId().equals("")) || generatedStepModel.getTaskTypeId() == null)
		{
			if ((currentStepModel.getTaskTypeId() != null && currentStepModel.getTaskTypeId().equals("")) || currentStepModel.getTaskTypeId() == null)
			{
				return false;
			}
			else
				return true;
		}
		else
		{
			// taskId is not null
			if ((currentStepModel.getTaskTypeId() != null && currentStepModel.getTaskTypeId().equals("")) || currentStepModel.getTaskTypeId() == null)
				return true;
		}
		return false;
	}


	/*
	 * If the current step id exists in the generated receipt but the underlying child process has changed, delete the flow steps.
	 */

	public void cleanCallActivity(String generatedStepId, ILogicProcessStepGeneratedComponentModel generatedStepModel, HashMap currentFlowSteps,
			boolean delete) {

		// Deletes or clones the PRECALL_ and POSTCALL_ map services of a call activity recorded in
		// the receipt. The delete flag from IsNodeNotPresent is widened here when the child
		// process changed.
		NSNode flowNode = null;
		ILogicProcessStepModel currentStepModel = (ILogicCallActivityStepModel) currentFlowSteps.get(generatedStepId);
		
		// The generated and current steps are both present but the underlying child process may have changed
		if (!delete) {
			// delete only if the child process changed and the current step is NOT dynamic
			if (!(generatedStepModel.getChildProcessId().equals(((ILogicCallActivityStepModel) currentStepModel).getCallActivityChildProcessId())) && ((ILogicCallActivityStepModel) currentStepModel).getIsDynamic() == false) {
				delete = true;
			} else {
				delete = false;
			}
		}


		String logicServer = generatedStepModel.getLogicServer();
		IIntegrationServerClient isServerClient = null;
		IIntegrationServerClient isOldServerClient = null;
		// Failures anywhere below are caught, printed and logged as warnings, so one call activity
		// cannot stop the cleanup loop.
		try {
			
			ILogicServerConnectionModel logicServerConnectionModel = _logicProcessModel.getLogicServerModels().get(logicServer);
			if (logicServerConnectionModel != null){
				isServerClient = _generatorConnectionManager.getConnectionToIS(logicServer);
			}
			// The old-server client is always opened. The new-server client exists only when the
			// server is still defined in the current model.
			isOldServerClient = _generatorConnectionManager.getConnectionToOldIS(logicServer);
			
			FlowServiceUtils flowUtil = FlowServiceUtils.getInstance(genLog);
			
			NSNode inputFlowNode = null;
			NSNode outputFlowNode = null;

			// Keeps the folder together with its colon: a.b:PRECALL_X gives a.b:. The receipt
			// stores the input and output map names without their folder, so this prefix is added
			// back before each lookup.
			String namespace = generatedStepModel.getGeneratedComponentQualifiedName().substring(0,generatedStepModel.getGeneratedComponentQualifiedName().indexOf(":")+1);

			// In step-only mode only the requested map is looked up. An unlooked-up node stays
			// null and is neither deleted nor cloned.
			if (!_stepOnly || _mapType.equals(GeneratorConstants.INPUT_MAP)){
				String generatedFlowName = namespace + generatedStepModel.getInputMappingService();
				inputFlowNode = isOldServerClient.getNode(NSName.create(generatedFlowName));
			}

			if (!_stepOnly || _mapType.equals(GeneratorConstants.OUTPUT_MAP)){
				String generatedFlowName = namespace + generatedStepModel.getOutputMappingService();
				outputFlowNode = isOldServerClient.getNode(NSName.create(generatedFlowName));;
			}

			// Deletions are logged with the DeleteWmRule message text followed by the node name.
			if (delete && !_logicProcessModel.getIsModelVersionFirstGeneration()){
				if (inputFlowNode != null) {
					isOldServerClient.deleteNode(inputFlowNode);
					genLog.log(new CodeGenMessage(_mesgIdGenerator.nextInt(),"",Messages.getString("generator.DeleteWmRule") + inputFlowNode.toString(), "", "Status"));
				}
				if (outputFlowNode  != null) {
					isOldServerClient.deleteNode(outputFlowNode);
					genLog.log(new CodeGenMessage(_mesgIdGenerator.nextInt(),"",Messages.getString("generator.DeleteWmRule") + outputFlowNode.toString(), "", "Status"));
				}
			} else if (_logicProcessModel.getIsModelVersionFirstGeneration()){
				if (currentFlowSteps.containsKey(generatedStepId)) {
					currentStepModel = (ILogicProcessStepModel) currentFlowSteps.get(generatedStepId);
				}
				if (currentStepModel != null) {
					if (!(currentStepModel instanceof ILogicCallActivityStepModel)) { // clone the flow nodes for a step of another kind
						if (inputFlowNode != null)
							flowUtil.cloneNodeForVersionGeneration(inputFlowNode, currentStepModel, isServerClient, 0);
						if (outputFlowNode != null)
							flowUtil.cloneNodeForVersionGeneration(outputFlowNode, currentStepModel, isServerClient, 0);
					}
				}
				if (currentStepModel != null) {
					flowUtil.addInfoToClonedGenerationReceipt(generatedStepModel, _logicProcessModel, currentStepModel);
				}
				
				if (currentStepModel == null && currentFlowSteps.containsKey(generatedStepId)) {
					// if it fails to clone 
					genLog.log(new CodeGenMessage(_mesgIdGenerator.nextInt(),"",Messages.getString("generator.UnableToClone"), logicServer, "", "Warning"));
				}
			}
		}
		catch (Exception e) {
			// Continue and write out message
			e.printStackTrace();
			// Only connection errors are examined further. Any other failure is logged with the
			// generic cleanup warning.
			if( e instanceof IntegrationServerConnectionException) {
				if (flowNode != null) {
					if (flowNode.getLockState() == 4)
						genLog.log(new CodeGenMessage(_mesgIdGenerator.nextInt(),logicServer,Messages.getString("generator.unableToCleanupFlowStepsLockedByAnotherUser"), logicServer, "Warning"));
				} else {
					genLog.log(new CodeGenMessage(_mesgIdGenerator.nextInt(),"",Messages.getString("generator.unableToCleanupFlowSteps"), logicServer, "Warning"));
				}
			} else {
				genLog.log(new CodeGenMessage(_mesgIdGenerator.nextInt(),"",Messages.getString("generator.unableToCleanupFlowSteps"), logicServer, "Warning"));
			}
		}

	}

	/*
	 * If the current step id exists in the generated receipt and deletion is requested, delete the flow steps.
	 */

	public void cleanSubprocess(String generatedStepId, ILogicProcessStepGeneratedComponentModel generatedStepModel, HashMap currentFlowSteps,
			boolean delete) {

		// Same delete-or-clone logic as cleanCallActivity for subprocess steps, except that the
		// delete flag is used exactly as passed in.
		NSNode flowNode = null;
		ILogicProcessStepModel currentStepModel = (ILogicSubprocessStepModel) currentFlowSteps.get(generatedStepId);


		String logicServer = generatedStepModel.getLogicServer();
		IIntegrationServerClient isServerClient = null;
		IIntegrationServerClient isOldServerClient = null;
		try {
			
			ILogicServerConnectionModel logicServerConnectionModel = _logicProcessModel.getLogicServerModels().get(logicServer);
			if (logicServerConnectionModel != null){
				isServerClient = _generatorConnectionManager.getConnectionToIS(logicServer);
			}
			isOldServerClient = _generatorConnectionManager.getConnectionToOldIS(logicServer);
			
			FlowServiceUtils flowUtil = FlowServiceUtils.getInstance(genLog);
			
			NSNode inputFlowNode = null;
			NSNode outputFlowNode = null;

			// The receipt's qualified name yields the folder prefix, as in cleanCallActivity, so
			// a.b:PRECALL_X gives a.b:.
			String namespace = generatedStepModel.getGeneratedComponentQualifiedName().substring(0,generatedStepModel.getGeneratedComponentQualifiedName().indexOf(":")+1);

			if (!_stepOnly || _mapType.equals(GeneratorConstants.INPUT_MAP)){
				String generatedFlowName = namespace + generatedStepModel.getInputMappingService();
				inputFlowNode = isOldServerClient.getNode(NSName.create(generatedFlowName));
			}

			if (!_stepOnly || _mapType.equals(GeneratorConstants.OUTPUT_MAP)){
				String generatedFlowName = namespace + generatedStepModel.getOutputMappingService();
				outputFlowNode = isOldServerClient.getNode(NSName.create(generatedFlowName));;
			}

			// Deletion is done only outside a version's first generation. Clones are made only
			// when the current step is no longer a subprocess.
			if (delete && !_logicProcessModel.getIsModelVersionFirstGeneration()){
				if (inputFlowNode != null) {
					isOldServerClient.deleteNode(inputFlowNode);
					genLog.log(new CodeGenMessage(_mesgIdGenerator.nextInt(),"",Messages.getString("generator.DeleteWmRule") + inputFlowNode.toString(), "", "Status"));
				}
				if (outputFlowNode  != null) {
					isOldServerClient.deleteNode(outputFlowNode);
					genLog.log(new CodeGenMessage(_mesgIdGenerator.nextInt(),"",Messages.getString("generator.DeleteWmRule") + outputFlowNode.toString(), "", "Status"));
				}
			} else if (_logicProcessModel.getIsModelVersionFirstGeneration()){
				if (currentFlowSteps.containsKey(generatedStepId)) {
					currentStepModel = (ILogicProcessStepModel) currentFlowSteps.get(generatedStepId);
				}
				if (currentStepModel != null) {
					if (!(currentStepModel instanceof ILogicSubprocessStepModel)) { // clone the flow nodes for a step of another kind
						if (inputFlowNode != null)
							flowUtil.cloneNodeForVersionGeneration(inputFlowNode, currentStepModel, isServerClient, 0);
						if (outputFlowNode != null)
							flowUtil.cloneNodeForVersionGeneration(outputFlowNode, currentStepModel, isServerClient, 0);
					}
				}
				if (currentStepModel != null) {
					flowUtil.addInfoToClonedGenerationReceipt(generatedStepModel, _logicProcessModel, currentStepModel);
				}
				
				if (currentStepModel == null && currentFlowSteps.containsKey(generatedStepId)) {
					// if it fails to clone 
					genLog.log(new CodeGenMessage(_mesgIdGenerator.nextInt(),"",Messages.getString("generator.UnableToClone"), logicServer, "", "Warning"));
				}
			}
		}
		catch (Exception e) {
			// Continue and write out message
			e.printStackTrace();
			if( e instanceof IntegrationServerConnectionException) {
				if (flowNode != null) {
					if (flowNode.getLockState() == 4)
						genLog.log(new CodeGenMessage(_mesgIdGenerator.nextInt(),logicServer,Messages.getString("generator.unableToCleanupFlowStepsLockedByAnotherUser"), logicServer, "Warning"));
				} else {
					genLog.log(new CodeGenMessage(_mesgIdGenerator.nextInt(),"",Messages.getString("generator.unableToCleanupFlowSteps"), logicServer, "Warning"));
				}
			} else {
				genLog.log(new CodeGenMessage(_mesgIdGenerator.nextInt(),"",Messages.getString("generator.unableToCleanupFlowSteps"), logicServer, "Warning"));
			}
		}

	}


	/**
	 * The result feeds the delete decision in cleanAndCloneWmRuleFlowServices, where true removes
	 * the old rule map services. Both branches below apply the same test to the current step only.
	 */
	public boolean IsWmRuleDifferent(String generatedStepId,ILogicProcessStepGeneratedComponentModel generatedStepModel, HashMap currentFlowSteps) {
		
		ILogicWmRuleProcessStepModel currentStepModel = null;
		ILogicProcessStepModel existingStepModel = (ILogicProcessStepModel) currentFlowSteps.get(generatedStepId);
		
		// A step that is still present but no longer a rule step counts as different, which gets
		// its old map services deleted.
		if (existingStepModel instanceof ILogicWmRuleProcessStepModel) {
			currentStepModel = (ILogicWmRuleProcessStepModel) existingStepModel;
		}
		
		// no rule step for this id in the current model
		if (currentStepModel == null) {
			return true;
		}
		
		// the step counts as unchanged whenever the current step has a rule set
		if ((generatedStepModel.getRuleSetName() == null)||(generatedStepModel.getRuleSetName().equals(""))) {
			if ((currentStepModel != null)&&(currentStepModel.getRuleSetName() != null)&&(!currentStepModel.getRuleSetName().equals(""))) {
				return false;
			} else {
				return true;
			}
		} else {
			if ((currentStepModel != null)&&(currentStepModel.getRuleSetName() != null)&&(!currentStepModel.getRuleSetName().equals(""))) {
				return false;
			} else {
				return true;
			}
		}
	}

	
	/**
	 * The result feeds the delete decision in cleanAndCloneCaseFlowServices. As with rule steps,
	 * only the current step's case id decides the result once the step is a task.
	 */
	public boolean IsCaseDifferent(String generatedStepId,ILogicProcessStepGeneratedComponentModel generatedStepModel, HashMap currentFlowSteps) {
		
		ILogicTaskProcessStepModel currentStepModel = null;
		ILogicProcessStepModel existingStepModel = (ILogicProcessStepModel) currentFlowSteps.get(generatedStepId);
		
		if (existingStepModel instanceof ILogicTaskProcessStepModel) {
			currentStepModel = (ILogicTaskProcessStepModel) existingStepModel;
		}
		
		// no task step for this id in the current model
		if (currentStepModel == null) {
			return true;
		}

		System.out.println("generated model case id: " + generatedStepModel.getCaseId());
		// the step counts as unchanged whenever the current step has a case
		if ((generatedStepModel.getCaseId() == null)||(generatedStepModel.getCaseId().equals(""))) {
			System.out.println("currentStepModel: " + currentStepModel + " case is: " + currentStepModel.getCaseId());
			if ((currentStepModel != null)&&(currentStepModel.getCaseId() != null)&&(!currentStepModel.getCaseId().equals(""))) {
				return false;
			} else {
				return true;
			}
		} else {
			if ((currentStepModel != null)&&(currentStepModel.getCaseId() != null)&&(!currentStepModel.getCaseId().equals(""))) {
				return false;
			} else {
				return true;
			}
		}
	}

	


	private boolean isSameLogicalPhysicalServer(String generatedLogicServer, String currentLogicServer, ILogicProcessGeneratedComponentsModel generatedComponents, ILogicProcessModel lpm) {
		// get current logic server details

			ILogicServerConnectionModel currentConnectionModel = lpm.getLogicServerModels().get(currentLogicServer);
			// The receipt's server map must hold an entry for the generated server name, because
			// its host and port are read below without a check.
			ILogicServerConnectionModel generatedConnectionModel =  generatedComponents.get_serverMap().get(generatedLogicServer);

			if (currentConnectionModel != null) {
				// match host and port
				try {

					String currentHost = currentConnectionModel.getHost();
					String generatedHost = generatedConnectionModel.getHost();
					if (currentConnectionModel.getHost().equalsIgnoreCase("localhost") || currentConnectionModel.getHost().equals("127.0.0.1")) {
						currentHost = InetAddress.getLocalHost().getHostName();
					}
					if (generatedConnectionModel.getHost().equalsIgnoreCase("localhost") || generatedConnectionModel.getHost().equals("127.0.0.1")) {
						generatedHost = InetAddress.getLocalHost().getHostName();
					}
					
					if (!InetAddress.getByName(currentHost).equals(InetAddress.getByName(generatedHost))) {
						return false;
					}
				} catch (UnknownHostException e) {
					// fall back to comparing the hosts through the host name cache
					try {
						if (!HostNameCache.areHostsTheSameIP(currentConnectionModel.getHost(), generatedConnectionModel.getHost())) {
							return false;
						}
					} catch (Exception ex) {
						return false;
					}
				}

				// Ports are compared with equals on the values the connection models return, after
				// the hosts matched.
				if (!currentConnectionModel.getPort().equals(generatedConnectionModel.getPort())) {
					return false;
				}

				return true;
			} else {
				// A current server missing from the model is logged as a failure. The method then
				// returns false, which makes IsNodeNotPresent mark the step for deletion.
				genLog.log(new CodeGenMessage(_mesgIdGenerator.nextInt(),"",Messages.getString("generator.UnableToFindStepLogicServer"),currentLogicServer,"","Failure"));
			}

		return false;
	}

/**
 * Generates flow services
 * 
 * 
 */

	
	/**
	 * Generates a flow service based on {@link ILogicProcessStepModel}
	 * 
	 * @param logicProcessStepModel
	 * @throws IntegrationServerConnectionException
	 */
	private void generateFlowService(
			ILogicProcessStepModel logicProcessStepModel)
			throws IntegrationServerConnectionException {

		String packageLabel;

		// Terminate and manual steps get no wrapper here. For terminate steps the regeneration
		// path also deletes any old wrapper.
		if (logicProcessStepModel.getStepType().equals(
				ILogicProcessStepModel.StepType.TERMINATE)) {
			return;
		}
		if (logicProcessStepModel.getStepType().equals(
				ILogicProcessStepModel.StepType.MANUAL)) {
			return;
		}
		FlowServiceUtils.getInstance(genLog);

		// The package name is passed through makeInvokeName before use. createPackage below
		// applies makeInvokeName a second time.
		packageLabel = GeneratorUtils.makeInvokeName(_logicProcessModel
				.getPackageName());

		String namespace = logicProcessStepModel
				.getComponentToGenerateNamespace();
		// Without a namespace on the step, the folder is built as process name, a dot, then the
		// logic server, each through makeInvokeName. For example, process Order and server S1 give
		// Order.S1 when makeInvokeName leaves them unchanged.
		if (namespace == null || namespace.equals("")) {
			String processName = GeneratorUtils.makeInvokeName(
					_logicProcessModel.getProcessLabel(),
					_logicProcessModel.getProcessId());

			ILogicServerModel logicServerModel = logicProcessStepModel
					.getLogicServerModel();
			String logicServer = logicServerModel.getLogicServer();
			logicServer = GeneratorUtils.makeInvokeName(logicServer);

			StringBuffer buf = new StringBuffer("");
			buf.append(processName).append(".").append(logicServer);

			namespace = buf.toString();
		}

		// The wrapper is named after the step's component. Typed tasks replace this name with
		// their input map service below.
		String flowName = logicProcessStepModel.getComponentToGenerate();
		String taskOutputMapName="";
		String taskQueueName="";
		if (flowName.equals("")) {
			flowName = logicProcessStepModel.getComponentToGenerate();
		}
		
		// For a typed task the main flow is the input map service. Its name is the text after ':'
		// of the input mapping service, for example Approve_InputMapService from
		// ns:Approve_InputMapService; the output map name comes the same way, and the queue name
		// is the component plus _QueueTask.
		if(logicProcessStepModel instanceof ILogicTaskProcessStepModel){
			if(((ILogicTaskProcessStepModel)logicProcessStepModel).getTaskTypeId() != null){
				if(!(((ILogicTaskProcessStepModel)logicProcessStepModel).getTaskTypeId()).equals("")){
					// A typed task without business data is still generated; the missing data is
					// only reported as a warning.
					if(!(((ILogicTaskProcessStepModel)logicProcessStepModel).getFoundBusinessDataInTask())){
						genLog.log(new CodeGenMessage(_mesgIdGenerator.nextInt(), logicProcessStepModel.getStepId(), 
								logicProcessStepModel.getStepLabel(),
								Messages.getString("generator.NoTaskData",
										new Object[] { logicProcessStepModel.getStepLabel() }), "","Warning"));
					}
					String flowQualName = ((ILogicTaskProcessStepModel) logicProcessStepModel).getInputMappingService();
					flowName = flowQualName.substring(flowQualName.indexOf(':') + 1, flowQualName.length());
					flowQualName = ((ILogicTaskProcessStepModel) logicProcessStepModel).getOutputMappingService();
					taskOutputMapName = flowQualName.substring(flowQualName.indexOf(':') + 1, flowQualName.length());
					
					// The queue name uses the raw component. The name used for the existence check
					// below passes it through makeInvokeName.
					taskQueueName = logicProcessStepModel.getComponentToGenerate() + QUEUE_TASK;
				}
			}

		}

		ILogicServerModel logicServerModel = logicProcessStepModel
				.getLogicServerModel();
		String logicServer = logicServerModel.getLogicServer();

		IIntegrationServerClient isServerClient = null;
		// A connection failure is logged as a failure and rethrown, which ends
		// generateFlowServices for the whole run.
		try {
			isServerClient = _generatorConnectionManager
					.getConnectionToIS(logicServer);
		} catch (IntegrationServerConnectionException e) {
			genLog.log(new CodeGenMessage(_mesgIdGenerator.nextInt(), "",
					Messages.getString("generator.unableToConnectToIS"),
					logicServer, "", "Failure"));
			throw e;
		}

		// The package and the folder interface are ensured before the flow name is created, so the
		// new node has a place to go.
		NSPackage nsPackage = createPackage(isServerClient, packageLabel);
		GeneratorUtils.createInterface(isServerClient,
				nsPackage, namespace);

		// The flow lives in the step's folder under the name chosen above.
		NSName nsFlowName = NSName.create(namespace.toString(), flowName);

		boolean flowExists = false;
		// A typed task counts as existing only when its input map, output map and queue services
		// are all present. Any other step needs just its own service.
		if(logicProcessStepModel instanceof ILogicTaskProcessStepModel){
			if(((ILogicTaskProcessStepModel)logicProcessStepModel).getTaskTypeId() != null){
				if(!(((ILogicTaskProcessStepModel)logicProcessStepModel).getTaskTypeId()).equals("")){
					NSName nsOutputMapFlowName = NSName.create(namespace.toString(),GeneratorUtils.makeInvokeName(taskOutputMapName));
					NSName nsQueueFlowName = NSName.create(namespace.toString(),GeneratorUtils.makeInvokeName(taskQueueName));

					if (checkFlowExists(isServerClient, nsFlowName) && checkFlowExists(isServerClient, nsOutputMapFlowName) && checkFlowExists(isServerClient, nsQueueFlowName)){
						flowExists = true;
					} else {
						flowExists = false;
					}
				}
				else{
					flowExists = checkFlowExists(isServerClient, nsFlowName);
				}
			}
			else{
				flowExists = checkFlowExists(isServerClient, nsFlowName);
			}
		}
		else{
			flowExists = checkFlowExists(isServerClient, nsFlowName);
		}
		
		// The status message is written before the signature is built, so it also appears when
		// building fails.
		String stepLabel = logicProcessStepModel.getStepLabel();
		genLog.log(new CodeGenMessage(_mesgIdGenerator.nextInt(), logicProcessStepModel.getStepId(), 
				Messages.getString("generator.generatingFlowServices"),stepLabel, "Status"));
		NSSignature nsSignature = null;
		// Untyped tasks and ordinary steps get full input and output signatures. A typed task
		// builds its queue and output wrappers as separate services first and then gives the main
		// flow an input-only signature.
		if(logicProcessStepModel instanceof ILogicTaskProcessStepModel){
			if(((ILogicTaskProcessStepModel)logicProcessStepModel).getTaskTypeId() == null || (((ILogicTaskProcessStepModel)logicProcessStepModel).getTaskTypeId()).equals("")){
				nsSignature = createNSSignature(isServerClient, logicProcessStepModel);
			}
			else{
				// task has been selected. all work will be done in the task get/queue is subflows.
				// set the signature on the main flow to all input no output
				
				addQueueTaskWrapperService((ILogicTaskProcessStepModel)logicProcessStepModel);
				addTaskOutputWrapperService((ILogicTaskProcessStepModel)logicProcessStepModel);
				nsSignature = createInputOnlyNSSignature(isServerClient, logicProcessStepModel);
			}
		}
		else{
			nsSignature = createNSSignature(isServerClient, logicProcessStepModel);
		}

		NSService flow;
		// A new service starts with an empty body. An existing one is fetched so its current body
		// is updated rather than replaced.
		if (!flowExists)
			flow = createFlowService(isServerClient, nsPackage, nsFlowName);
		else
			flow = (NSService) isServerClient.getNode(nsFlowName);

		flow.getSignature();
		flow.setSignature(nsSignature);
		
		FlowRoot root = null;
		// For an existing flow, copy steps in the invoke's maps that refer to fields missing from
		// the new signature are removed before new steps are added.
		if (flow != null) {
			root = ((FlowService) flow).getFlowRoot();
			if (flowExists) {
				if (root.getNodes() != null) {
					deleteUnusedMappings(root, logicProcessStepModel
							.getComponentToInvoke(), nsSignature);
				}
			}
		}
		flow.setPackage(nsPackage);
		// The Generated Service comment and the StepMappingService hint are set on both new and
		// existing flows.
		flow.setComment("Generated Service");
		Values hint = new Values();
		hint.put("StepMappingService", true);
		flow.setHints(hint);
		// The document-retrieval sequence goes in first, because addInvokeFlowService places the
		// invoke relative to that sequence at index 0.
		addTNDocViewFlowInvokeStep(flow, logicProcessStepModel);
		logicProcessStepModel.getComponentToInvoke();

		// WS receive steps get their request and reply pipeline, terminate steps a status-change
		// invoke, and all others an invoke of the step's component.
		if (logicProcessStepModel instanceof LogicWebServiceReceiveStepModel) {
			addWebServiceReceiveFlowServices(flow,
					(LogicWebServiceReceiveStepModel) logicProcessStepModel);

		} else if (logicProcessStepModel instanceof ILogicTerminateStepModel) {
			addTerminateFlowService(flow, logicProcessStepModel);
		} else {
			addInvokeFlowService(flow, logicProcessStepModel, false);
		}

		// The task data mapping is added after the invoke step, so that
		// addTaskInputDataMappingToWrapperService can find or replace the queue-task invoke.
		if(logicProcessStepModel instanceof ILogicTaskProcessStepModel){
			if(((ILogicTaskProcessStepModel)logicProcessStepModel).getTaskTypeId() != null){
				if(!(((ILogicTaskProcessStepModel)logicProcessStepModel).getTaskTypeId()).equals("")){
					addTaskInputDataMappingToWrapperService(flow, (ILogicTaskProcessStepModel) logicProcessStepModel);	
				}
			}
		}

		
		// For publish steps, the first node is made a map step, replacing any other first node.
		if (logicProcessStepModel instanceof ILogicPublishStepModel) {
			addPublishDataMapping(flow, (ILogicPublishStepModel) logicProcessStepModel);

		}

		if (!logicProcessStepModel.getIsJMS()) {
			logicProcessStepModel.getIsEDA();
		}

		if (logicProcessStepModel instanceof LogicTerminateStepModel) {
			addTerminateFlowService(flow, logicProcessStepModel);
		}

		// New flows are written with makeNode. Existing ones are written with putNode, followed by
		// a cache clear so later lookups read the stored version.
		if (!flowExists) {
			isServerClient.makeNode(flow);
			genLog.log(new CodeGenMessage(_mesgIdGenerator.nextInt(), logicProcessStepModel.getStepId(),logicProcessStepModel.getStepLabel(),Messages.getString("generator.generatedFlowService"),nsFlowName.getFullName(),"Status"));
		} else {
			isServerClient.putNode(flow);
			isServerClient.clearCache();
			genLog.log(new CodeGenMessage(_mesgIdGenerator.nextInt(), logicProcessStepModel.getStepId(),logicProcessStepModel.getStepLabel(),Messages.getString("generator.FlowAlreadyExist"),nsFlowName.getFullName(),"Status"));
		}
	}

	/**
	 * Generates a flow service based on {@link ILogicCallActivityStepModel}
	 * 
	 * @param logicProcessStepModel
	 * @throws IntegrationServerConnectionException
	 */
	private void generateCallActivityFlowService(
			ILogicCallActivityStepModel logicProcessStepModel, String modifiedStepId)
			throws IntegrationServerConnectionException {
		// The prefix sets the start-flow flag on the shared step model. createNSSignature reads
		// it: a PRECALL_ service gets the input record on both sides and a POSTCALL_ service the
		// output record on both sides.
		if(modifiedStepId.contains("PRECALL_")){
			logicProcessStepModel.setStartFlow(true);
		}
		else{
			logicProcessStepModel.setStartFlow(false);
		}
		String packageLabel;

		// build the package name, namespace and service name
		FlowServiceUtils.getInstance(genLog);

		packageLabel = GeneratorUtils.makeInvokeName(_logicProcessModel
				.getPackageName());

		String namespace = logicProcessStepModel
				.getComponentToGenerateNamespace();
		if (namespace == null || namespace.equals("")) {
			String processName = GeneratorUtils.makeInvokeName(
					_logicProcessModel.getProcessLabel(),
					_logicProcessModel.getProcessId());

			ILogicServerModel logicServerModel = logicProcessStepModel
					.getLogicServerModel();
			String logicServer = logicServerModel.getLogicServer();
			logicServer = GeneratorUtils.makeInvokeName(logicServer);

			StringBuffer buf = new StringBuffer("");
			buf.append(processName).append(".").append(logicServer);

			namespace = buf.toString();
		}

		// The service name comes from the prefixed id and the step id through makeInvokeName, not
		// from the component name alone.
		String flowName = GeneratorUtils.makeInvokeName(modifiedStepId,
				logicProcessStepModel.getStepId());

		ILogicServerModel logicServerModel = logicProcessStepModel
				.getLogicServerModel();
		String logicServer = logicServerModel.getLogicServer();

		IIntegrationServerClient isServerClient = null;
		try {
			isServerClient = _generatorConnectionManager
					.getConnectionToIS(logicServer);
		} catch (IntegrationServerConnectionException e) {
			genLog.log(new CodeGenMessage(_mesgIdGenerator.nextInt(), "",
					Messages.getString("generator.unableToConnectToIS"),
					logicServer, "", "Failure"));
			throw e;
		}

		NSPackage nsPackage = createPackage(isServerClient, packageLabel);
		GeneratorUtils.createInterface(isServerClient,
				nsPackage, namespace);

		NSName nsFlowName = NSName.create(namespace.toString(), flowName);

		boolean flowExists = false;
		// No companion services exist for call activities, so only this one service is checked.
		flowExists = checkFlowExists(isServerClient, nsFlowName);

		String stepLabel = logicProcessStepModel.getStepLabel();

		genLog.log(new CodeGenMessage(_mesgIdGenerator.nextInt(), logicProcessStepModel.getStepId(), 
				Messages.getString("generator.generatingFlowServices"),stepLabel, "Status"));

		NSSignature nsSignature = null;

		// createNSSignature picks the signature shape from the start-flow flag set at the top of
		// this method.
		nsSignature = createNSSignature(isServerClient, logicProcessStepModel);
		
		NSService flow;
		if (!flowExists)
			flow = createFlowService(isServerClient, nsPackage, nsFlowName);
		else
			flow = (NSService) isServerClient.getNode(nsFlowName);

		flow.getSignature();
		flow.setSignature(nsSignature);
		FlowRoot root = null;
		if (flow != null) {
			root = ((FlowService) flow).getFlowRoot();
			if (flowExists) {
				if (root.getNodes() != null) {
					deleteUnusedMappings(root, logicProcessStepModel
							.getComponentToInvoke(), nsSignature);
				}
			}
		}
		flow.setPackage(nsPackage);
		flow.setComment("Generated Service");
		Values hint = new Values();
		hint.put("StepMappingService", true);
		flow.setHints(hint);
		addTNDocViewFlowInvokeStep(flow, logicProcessStepModel);
		logicProcessStepModel.getComponentToInvoke();

		// Unlike generateFlowService there is no web-service, terminate, task or publish handling;
		// the body is the retrieval sequence plus one invoke.
		addInvokeFlowService(flow, logicProcessStepModel, false);
		
		// As in the other generators, makeNode creates a new service while putNode and a cache
		// clear update an existing one.
		if (!flowExists) {
			isServerClient.makeNode(flow);
			genLog.log(new CodeGenMessage(_mesgIdGenerator.nextInt(), logicProcessStepModel.getStepId(),logicProcessStepModel.getStepLabel(),Messages.getString("generator.generatedFlowService"),nsFlowName.getFullName(),"Status"));
		} else {
			isServerClient.putNode(flow);
			isServerClient.clearCache();
			genLog.log(new CodeGenMessage(_mesgIdGenerator.nextInt(), logicProcessStepModel.getStepId(),logicProcessStepModel.getStepLabel(),Messages.getString("generator.FlowAlreadyExist"),nsFlowName.getFullName(),"Status"));
		}
	}

	/**
	 * Generates a flow service based on {@link ILogicSubprocessStepModel}
	 * 
	 * @param logicProcessStepModel
	 * @throws IntegrationServerConnectionException
	 */
	private void generateSubprocessFlowService(
			ILogicSubprocessStepModel logicProcessStepModel, String modifiedStepId)
	throws IntegrationServerConnectionException {
		// Same flow as generateCallActivityFlowService. createNSSignature's special case applies
		// only to call activities, so subprocess services get plain input and output signatures
		// whichever prefix is used.
		if(modifiedStepId.contains("PRECALL_")){
			logicProcessStepModel.setStartFlow(true);
		}
		else{
			logicProcessStepModel.setStartFlow(false);
		}
		String packageLabel;

		// build the package name, namespace and service name
		FlowServiceUtils.getInstance(genLog);

		packageLabel = GeneratorUtils.makeInvokeName(_logicProcessModel
				.getPackageName());

		String namespace = logicProcessStepModel
				.getComponentToGenerateNamespace();
		if (namespace == null || namespace.equals("")) {
			String processName = GeneratorUtils.makeInvokeName(
					_logicProcessModel.getProcessLabel(),
					_logicProcessModel.getProcessId());

			ILogicServerModel logicServerModel = logicProcessStepModel
					.getLogicServerModel();
			String logicServer = logicServerModel.getLogicServer();
			logicServer = GeneratorUtils.makeInvokeName(logicServer);

			StringBuffer buf = new StringBuffer("");
			buf.append(processName).append(".").append(logicServer);

			namespace = buf.toString();
		}

		// The name comes from the prefixed id and the step id, so the PRECALL_ and POSTCALL_
		// services of one step never share a name.
		String flowName = GeneratorUtils.makeInvokeName(modifiedStepId,
				logicProcessStepModel.getStepId());

		ILogicServerModel logicServerModel = logicProcessStepModel
				.getLogicServerModel();
		String logicServer = logicServerModel.getLogicServer();

		IIntegrationServerClient isServerClient = null;
		try {
			isServerClient = _generatorConnectionManager
					.getConnectionToIS(logicServer);
		} catch (IntegrationServerConnectionException e) {
			genLog.log(new CodeGenMessage(_mesgIdGenerator.nextInt(), "",
					Messages.getString("generator.unableToConnectToIS"),
					logicServer, "", "Failure"));
			throw e;
		}

		NSPackage nsPackage = createPackage(isServerClient, packageLabel);
		GeneratorUtils.createInterface(isServerClient,
				nsPackage, namespace);

		NSName nsFlowName = NSName.create(namespace.toString(), flowName);

		boolean flowExists = false;
		flowExists = checkFlowExists(isServerClient, nsFlowName);

		String stepLabel = logicProcessStepModel.getStepLabel();

		genLog.log(new CodeGenMessage(_mesgIdGenerator.nextInt(), logicProcessStepModel.getStepId(), 
				Messages.getString("generator.generatingFlowServices"),stepLabel, "Status"));

		NSSignature nsSignature = null;

		// Input and output records come from the step's documents and pipeline documents, with
		// ProcessData appended to the input.
		nsSignature = createNSSignature(isServerClient, logicProcessStepModel);
		
		NSService flow;
		if (!flowExists)
			flow = createFlowService(isServerClient, nsPackage, nsFlowName);
		else
			flow = (NSService) isServerClient.getNode(nsFlowName);

		flow.getSignature();
		flow.setSignature(nsSignature);
		FlowRoot root = null;
		if (flow != null) {
			root = ((FlowService) flow).getFlowRoot();
			if (flowExists) {
				if (root.getNodes() != null) {
					deleteUnusedMappings(root, logicProcessStepModel
							.getComponentToInvoke(), nsSignature);
				}
			}
		}
		flow.setPackage(nsPackage);
		flow.setComment("Generated Service");
		Values hint = new Values();
		hint.put("StepMappingService", true);
		flow.setHints(hint);
		addTNDocViewFlowInvokeStep(flow, logicProcessStepModel);
		logicProcessStepModel.getComponentToInvoke();

		addInvokeFlowService(flow, logicProcessStepModel, false);
		
		if (!flowExists) {
			isServerClient.makeNode(flow);
			genLog.log(new CodeGenMessage(_mesgIdGenerator.nextInt(), logicProcessStepModel.getStepId(),logicProcessStepModel.getStepLabel(),Messages.getString("generator.generatedFlowService"),nsFlowName.getFullName(),"Status"));
		} else {
			isServerClient.putNode(flow);
			isServerClient.clearCache();
			genLog.log(new CodeGenMessage(_mesgIdGenerator.nextInt(), logicProcessStepModel.getStepId(),logicProcessStepModel.getStepLabel(),Messages.getString("generator.FlowAlreadyExist"),nsFlowName.getFullName(),"Status"));
		}
	}

	/**
	 * Does nothing for a null model. An unknown task type id only produces a warning that names
	 * the type id and the step; generation goes on.
	 */
	private void validateTask(ILogicTaskProcessStepModel model) {

		if (model == null) {
			return;
		}

		String taskID = model.getTaskTypeId();

		// StepSignatureMetadataUtil decides whether the id is valid. This method only reports the
		// outcome.
		if (StepSignatureMetadataUtil.isValidTask(taskID) == false) {
			genLog
			.log(new CodeGenMessage(_mesgIdGenerator.nextInt(), model
					.getStepId(),
					Messages.getString("generator.InvalidTaskId",
							new String[] { taskID, model.getStepId() }),
							"", "Warning"));
		}
	}

/**
 * This class represents the Flow Service Generator for the input Logic Process Model 
 *  
 *
 */

	
	/** Given an input and output service signature spec create 
	 * a wrapper service that wraps the incoming service to make it a task queue service
	 * 
	 * @param logicTaskProcessStepModel
	 * @throws IntegrationServerConnectionException 
	 */
	private void addQueueTaskWrapperService(ILogicTaskProcessStepModel logicTaskProcessStepModel) throws IntegrationServerConnectionException {

		// Creates or updates the queue-task wrapper of a typed task: a service whose signature is
		// built from the task input document and whose body invokes the queue task service.
		String packageLabel = GeneratorUtils.makeInvokeName(_logicProcessModel.getPackageName());
		String inputMappingService = logicTaskProcessStepModel.getInputMappingService();

		String namespace = "";
		String flowName = "";

		// The folder is the input mapping service's text before ':', so a.b:XInputMapService gives
		// a.b, and the name is makeInvokeName of component plus _QueueTask.
		if (inputMappingService != null && !inputMappingService.equals("")){
			namespace = inputMappingService.substring(0, inputMappingService.indexOf(':'));
			flowName = GeneratorUtils.makeInvokeName(logicTaskProcessStepModel.getComponentToGenerate() + FlowServiceGenerator.QUEUE_TASK);
		}else{
			// Fallback folder: process name, a dot, process name plus version, a dot, server.
			// Order, version 2 and server S1 give Order.Order2.S1 when makeInvokeName leaves them
			// unchanged.
			String processName = GeneratorUtils.makeInvokeName(_logicProcessModel.getProcessLabel(), _logicProcessModel.getProcessId());
			String processVersion = GeneratorUtils.makeInvokeName(_logicProcessModel.getProcessVersion());

			ILogicServerModel logicServerModel = logicTaskProcessStepModel.getLogicServerModel();
			String	logicServer = logicServerModel.getLogicServer();
			logicServer = GeneratorUtils.makeInvokeName(logicServer);

			StringBuffer buf = new StringBuffer("");
			buf.append(processName + "." + processName + processVersion + "." + logicServer);
			namespace = buf.toString();
		}

		ILogicServerModel logicServerModel = logicTaskProcessStepModel.getLogicServerModel();

		String	logicServer = logicServerModel.getLogicServer();

		IIntegrationServerClient isServerClient = null;
		try {
			// A connection failure is logged and rethrown, which stops generation of the owning
			// step.
			isServerClient = _generatorConnectionManager.getConnectionToIS(logicServer);
		} catch (IntegrationServerConnectionException e) {
			this.genLog.log(new CodeGenMessage(_mesgIdGenerator.nextInt(), "",
					Messages.getString("generator.unableToConnectToIS"),
					logicServer, "", "Failure"));
			//Can't do anything, so rethrowing
			throw e;

		}

		NSPackage nsPackage = createPackage(isServerClient, packageLabel);
		GeneratorUtils.createInterface(isServerClient, nsPackage, namespace);
		NSName nsFlowName = NSName.create(namespace.toString(),flowName);

		boolean flowExists = false;
		// The signature and the body are set on both a new and an existing service, so an existing
		// wrapper is brought up to date.
		flowExists = checkFlowExists(isServerClient, nsFlowName);
		NSService flow = null;
		if (!flowExists) {

			flow = createFlowService(isServerClient, nsPackage, nsFlowName);
		} else {

			flow = (com.wm.lang.ns.NSService) isServerClient.getNode(nsFlowName);
		}

		// An input-only signature: the task document, the TaskQueueInfo envelope and the task's
		// data items nested in the document.
		NSSignature nsSignature = createQueueTaskWrapperSignature(isServerClient, logicTaskProcessStepModel);
		flow.setSignature(nsSignature);
		flow.setPackage(nsPackage);
		Values hint = new Values();
		hint.put("StepMappingService",true);


		flow.setHints(hint);
		// The body is a single invoke of the queue task service. addQueueTaskToWrapperService
		// replaces a lone existing invoke.
		addQueueTaskToWrapperService(flow, logicTaskProcessStepModel  );

		if (!flowExists) {	
			isServerClient.makeNode(flow);
			this.genLog.log(new CodeGenMessage(_mesgIdGenerator.nextInt(), logicTaskProcessStepModel.getStepId(),
					logicTaskProcessStepModel.getStepLabel(), Messages.getString("generator.generatedFlowService"), nsFlowName.getFullName(), "Status"));

		}else{
			isServerClient.putNode(flow);
			isServerClient.clearCache();
			this.genLog.log(new CodeGenMessage(_mesgIdGenerator.nextInt(), logicTaskProcessStepModel.getStepId(),
					logicTaskProcessStepModel.getStepLabel(), Messages.getString("generator.FlowAlreadyExist"), nsFlowName.getFullName(), "Status"));
		}

	}

	/** Makes sure the flow service starts with an input map step.
	 * 
	 * @param nsService
	 * @param logicProcessStepModel
	 */
	private void addPublishDataMapping(NSService nsService,
			ILogicPublishStepModel logicProcessStepModel) {

		// Works on the service's flow root. A missing root is created and attached so that the map
		// can be inserted.
		FlowRoot root = null;
		if (nsService != null) {
			root = ((FlowService) nsService).getFlowRoot();
		}
		if (root == null) {
			root = new FlowRoot(null);
			((FlowService) nsService).setFlowRoot(root);
		}

		FlowMap inputMap1 = new FlowMap(null);

		// check to see if an input map has been added to the
		// service
		FlowElement[] nodes = root.getNodes();

		if ((nodes != null) && (nodes.length > 0)) {

			// An existing first map step is kept as is. Any other first node is deleted and a new
			// empty map takes its place at index 0.
			FlowElement firstFlowElement = nodes[0];
			if (firstFlowElement != null) {	
				if (!(firstFlowElement instanceof FlowMap)) {
					root.deleteNode(firstFlowElement);
					root.insertNodeAt(inputMap1, 0);
				}
			}
		} else {
			// An empty flow gets the empty map as its only node.
			root.insertNodeAt(inputMap1, 0);
		}
	}

	/** Add the flow node that receives the incoming Task data in to the flow
	 * service
	 * 
	 * @param nsService
	 * @param logicProcessStepModel
	 */
	public void addTaskInputDataMappingToWrapperService(NSService nsService,
			ILogicTaskProcessStepModel logicProcessStepModel) {
		// Builds the input map of the invoke that calls the step's queue-task wrapper. Copy steps
		// move each task data item into TaskData, and the envelope document is moved into
		// TaskQueueInfo.
		logger.warn(" CAME TO TASKINPUTMAPPING SERVICE");
		FlowRoot root = null;
		if (nsService != null) {
			root = ((FlowService) nsService).getFlowRoot();
	
			if (root == null) {
				root = new FlowRoot(null);
				((FlowService) nsService).setFlowRoot(root);
			}
		}

		FlowMap inputMap1 = new FlowMap(null);
		FlowMapCopy c2;
		String inputName = null;
		// Each task input part is examined, but only parts that also appear among the step's input
		// pipeline documents produce a copy step.
		List<ILogicTaskSignaturePartModel> inputSigData = logicProcessStepModel
		.getTaskInputDocumentModel().getTaskSignatureParts();
		Iterator iter = inputSigData.iterator();

		HashMap inputPipelineDocuments = logicProcessStepModel.getProcessStepInputPipelineDocumentModels();
		while (iter.hasNext()) {
			
			ILogicTaskSignaturePartModel dataItem = (ILogicTaskSignaturePartModel) iter
			.next();
			logger.warn("  TASKINPUTMAPPING SERVICE: taskdata name is "+dataItem.getName());
			// The name must match a pipeline document's user name exactly, so a renamed document
			// drops out of the mapping.
			if (inputPipelineDocuments.containsKey(dataItem.getName())){
				c2 = new FlowMapCopy(null);
				c2.setName(FlowServiceGenerator.MAP_COPY);
				// Types of 100 or more are stored offset by 100: 104 becomes 4 for the path, while
				// the original 104 is kept for the reference and string comparisons.
				int originalType = Integer.parseInt(dataItem.getType());
				int type = originalType;
				if (type >= 100){
					type = type - 100;
				}
				int dimension = dataItem.getDocumentDimension();

				// Three path shapes. A reference keeps its qualified name on the source side and
				// becomes a type-2 field in TaskData. Other typed non-string items get a 3.<type>
				// segment, so type 104 at dimension 0 maps /amount;3.4;0 to
				// /TaskData;2;0/amount;3.4;0. Everything else uses the plain type.
				if (originalType == FieldTypeConstants.TYPE_REFERENCE){
					c2.setMapFrom("/" + dataItem.getName()+ ";" + type + ";"
							+ dimension + ";" + dataItem.getQualifiedName());
					c2.setMapTo("/TaskData;2;0/" + dataItem.getName() + ";2;"
							+ dimension);
				}else if (type >= 1 && originalType != FieldTypeConstants.TYPE_STRING) {
					c2.setMapFrom("/" + dataItem.getName() + ";3." + type + ";"
							+ dimension);
					c2.setMapTo("/TaskData;2;0/" + dataItem.getName() + ";3."
							+ type + ";" + dimension);
				} else {
					c2.setMapFrom("/" + dataItem.getName() + ";" + type + ";"
							+ dimension);
					c2.setMapTo("/TaskData;2;0/" + dataItem.getName() + ";" + type
							+ ";" + dimension);
				}

				// The envelope part is recognized by its name matching the step label or the
				// original task label plus InputEnv, after makeInvokeName. Failing that, the
				// pipeline keys are searched for a label plus InputEnv.
				if (GeneratorUtils.makeInvokeName(dataItem.getName()).equals(logicProcessStepModel.getStepLabel()+"InputEnv")) {

					inputName = dataItem.getName();
				} else if (GeneratorUtils.makeInvokeName(dataItem.getName()).equals(
						logicProcessStepModel.getTaskStepOriginalLabel() + "InputEnv")){

					inputName = dataItem.getName();
				} else if (inputName == null) {

					// This search runs only while no envelope name has been found yet, and it
					// stops at the first matching key.
					Iterator inputIter = inputPipelineDocuments.keySet().iterator();
					String key;
					while(inputIter.hasNext()){
						key = (String)inputIter.next();

						if (GeneratorUtils.makeInvokeName(key).equals(logicProcessStepModel.getStepLabel() +"InputEnv")) {

							inputName = key;
							break;
						}
					}
				}
				// With no match, the envelope name defaults to the original task label plus
				// InputEnv.
				if (inputName == null) {
					inputName = logicProcessStepModel.getTaskStepOriginalLabel()
					+ "InputEnv";

				}
				// The envelope part itself gets no TaskData copy. It is mapped into TaskQueueInfo
				// after the loop.
				if (!inputName.equals(dataItem.getName())){
					inputMap1.addNode(c2);
				}

			}

		}

		// The envelope document is copied whole into the TaskQueueInfo field under the queue-task
		// input envelope type.
		c2 = new FlowMapCopy(null);
		c2.setMapFrom("/" + inputName + ";4;0;"
				+ FlowServiceGenerator.QUEUE_TASK_INPUT_ENVELOPE);
		c2.setMapTo("/TaskQueueInfo;4;0;"
				+ FlowServiceGenerator.QUEUE_TASK_INPUT_ENVELOPE);
		inputMap1.addNode(c2);

		String inputService = logicProcessStepModel.getInputMappingService();

		// The invoked service is the input map folder with its colon plus the component and
		// _QueueTask, for example a.b: with Approve gives a.b:Approve_QueueTask. This must match
		// the name used by addInvokeFlowService.
		String namespace = inputService.substring(0, inputService.indexOf(':') + 1);
		String flowName = logicProcessStepModel.getComponentToGenerate()
		+ FlowServiceGenerator.QUEUE_TASK;
		String serviceToInvoke = namespace + flowName;

		FlowInvoke invoke = null;

		invoke = new FlowInvoke(null);

		invoke.setService(com.wm.lang.ns.NSName.create(serviceToInvoke));
		invoke.setInputMap(inputMap1);

		FlowElement[] nodes = root.getNodes();

		// Placement depends on the current body. A lone invoke of the same service just gets the
		// new input map, a lone invoke of another service is replaced, and any other lone node
		// gets the invoke inserted before it.
		if ((nodes != null) && (nodes.length > 0)) {

			int nodeSize = nodes.length;
			FlowElement firstFlowElement = nodes[0];
			if (nodeSize == 1){

				// The comparison uses full service names, so an invoke of the wrapper under an
				// older folder counts as another service and is replaced.
				if (firstFlowElement instanceof FlowInvoke)	{

					if (((FlowInvoke) firstFlowElement).getService().getFullName().equals(serviceToInvoke)) {
						((FlowInvoke) firstFlowElement).setInputMap(inputMap1);

					} else {
						root.deleteNode(firstFlowElement);
						root.insertNodeAt(invoke, 0);
					}
				} else {
					root.insertNodeAt(invoke, 0);
				}
			} else {
				// With several nodes, the first invoke of the wrapper is found and rebuilt in
				// place. When there is none, the new invoke is inserted at position 0.
				FlowElement flowElement;
				boolean containsNode = false;
				FlowElement tempInvokeNode = null;
				int nodePosition=0;
				for (int i = 0; i < nodes.length; i++) {
					flowElement = nodes[i];
					if (flowElement instanceof FlowInvoke && ((FlowInvoke) flowElement).getService().getFullName().equals(serviceToInvoke)) {

						containsNode = true;
						tempInvokeNode = flowElement;
						nodePosition = i;
						break;
					}
				}
				if (!containsNode){

					root.insertNodeAt(invoke, nodePosition);

				}else if (tempInvokeNode != null){

					// The old invoke is deep-cloned, removed and reinserted at the same index with
					// the new map, so its position among the other nodes is kept.
					FlowElement cloneNode = (FlowElement) tempInvokeNode.deepClone();
					root.deleteNode(tempInvokeNode);
					((FlowInvoke) cloneNode).setInputMap(inputMap1);
					root.insertNodeAt(cloneNode, nodePosition);
				}

			}

		} else {
			root.insertNodeAt(invoke, 0);
		}
	}

	/**
	 * This method generates the output data mapping flow and adds it to the service
	 * @param nsService
	 * @param logicProcessStepModel
	 */
	public void addTaskOutputDataMappingToWrapperService(NSService nsService,ILogicTaskProcessStepModel logicProcessStepModel) {

		// Mirror of the input mapping for the output wrapper. Copies run from TaskData back to the
		// pipeline, and TaskCompletionInfo is copied to the output envelope document.
		FlowRoot root = null;
		if (nsService != null) {
			root = ((FlowService) nsService).getFlowRoot();


			if (root == null) {
				root = new FlowRoot(null);
				((FlowService) nsService).setFlowRoot(root);
			}
		}

		FlowMap outputMap1 = new FlowMap(null);
		FlowMapCopy c2;
		String outputName = null;

		
		List<ILogicTaskSignaturePartModel> outputSigData = logicProcessStepModel
		.getTaskOutputDocumentModel().getTaskSignatureParts();

		Iterator iter = outputSigData.iterator();
		while (iter.hasNext()) { 

			ILogicTaskSignaturePartModel dataItem = (ILogicTaskSignaturePartModel) iter
			.next();

			// The output pipeline documents are read again for each part; only parts whose name is
			// a pipeline document produce a copy.
			HashMap outputPipelineDocuments = logicProcessStepModel.getProcessStepOutputPipelineDocumentModels();

			if (outputPipelineDocuments.containsKey(dataItem.getName())){
				c2 = new FlowMapCopy(null);
				c2.setName(FlowServiceGenerator.MAP_COPY);
				int dimension = dataItem.getDocumentDimension();

				int originalType = Integer.parseInt(dataItem.getType());
				int type = originalType;
				if (type >= 100){
					type = type - 100;
				}

				// The same type normalization as on the input side: 104 becomes 4, and references
				// keep their qualified name on the target side.
				if (originalType == FieldTypeConstants.TYPE_REFERENCE){
					c2.setMapFrom("/TaskData;2;0/" + dataItem.getName() + ";2;"
							+ dimension);								
					c2.setMapTo("/" + dataItem.getName()
							+ ";" + type + ";" + dimension + ";" + dataItem.getQualifiedName());
				}else if (type >= 1 && originalType != FieldTypeConstants.TYPE_STRING){
					c2.setMapFrom("/TaskData;2;0/" + dataItem.getName()
							+ ";3." + type + ";" + dimension);
					c2.setMapTo("/" + dataItem.getName()
							+ ";3." + type + ";" + dimension);
				}else {
					c2.setMapFrom("/TaskData;2;0/" + dataItem.getName()
							+ ";" + type + ";" + dimension);	
					c2.setMapTo("/" + dataItem.getName()
							+ ";" + type + ";" + dimension);
				}

				// The envelope part matches the step label or the original task label plus
				// OutputEnv. The key search that follows compares keys with the step label only.
				if (GeneratorUtils.makeInvokeName(dataItem.getName()).equals(logicProcessStepModel.getStepLabel()+"OutputEnv")) {
					outputName = dataItem.getName();
				} else if (GeneratorUtils.makeInvokeName(dataItem.getName()).equals(logicProcessStepModel.getTaskStepOriginalLabel()+"OutputEnv")) {

					outputName = dataItem.getName();
				} else if (outputName == null) {

					String key;
					Iterator outIter = outputPipelineDocuments.keySet().iterator();

					while(outIter.hasNext()){
						key = (String) outIter.next();
						if (GeneratorUtils.makeInvokeName(key).equals(logicProcessStepModel.getStepLabel()	+ "OutputEnv")) {
							outputName = key ;
							break;
						}
					}
				}


				if (outputName == null) {

					// The default envelope name uses the step label, whereas the input side
					// defaults to the original task label.
					outputName = logicProcessStepModel.getStepLabel() + "OutputEnv";					
				}

				if (!outputName.equals(dataItem.getName())){
					outputMap1.addNode(c2);
				}
				
			}

		}

		// The completion envelope copy is always built, but it is added only when an envelope name
		// exists.
		c2 = new FlowMapCopy(null);
		c2.setMapFrom("/TaskCompletionInfo;4;0;"
				+ FlowServiceGenerator.QUEUE_TASK_OUTPUT_ENVELOPE);
		c2.setMapTo("/" + outputName + ";4;0;"
				+ FlowServiceGenerator.QUEUE_TASK_OUTPUT_ENVELOPE);

		if (outputName != null){
			outputMap1.addNode(c2);
		}

		// A lone map at index 0 is replaced. A body with more nodes, or a single non-map node, is
		// left untouched; only an empty body gets the map inserted.
		FlowElement[] nodes = root.getNodes();

		if ((nodes != null) && (nodes.length > 0)) {

			int nodeSize = nodes.length;
			FlowElement firstFlowElement = nodes[0];
			if (nodeSize == 1) {

				if (firstFlowElement instanceof FlowMap) {
					root.deleteNodeAt(0);
					root.insertNodeAt(outputMap1, 0);
				}
			}

		} else if (!root.containsNode(outputMap1)){
			root.insertNodeAt(outputMap1, 0);
		}
	}

	/**
	 * This method adds an invocation of the queue task service, with its input map, to the wrapper flow.
	 * @param nsService
	 * @param logicProcessStepModel
	 */
	public void addQueueTaskToWrapperService(NSService nsService,
			ILogicTaskProcessStepModel logicProcessStepModel) {
		// Builds the input map of the queue task invoke inside the queue-task wrapper and places
		// the invoke in the wrapper's flow root.
		ILogicTaskDocumentModel docModel = logicProcessStepModel.getTaskInputDocumentModel();
		String serviceInputUserName = docModel.getDocumentUserName();
		// A blank task document user name falls back to the component plus Input, which is assumed
		// to be the wrapper's input field name.
		if (serviceInputUserName == null || serviceInputUserName.equals("")){
			serviceInputUserName = logicProcessStepModel.getComponentToGenerate() + "Input";

		}
		FlowRoot root = null;
		if (nsService != null) {
			root = ((FlowService) nsService).getFlowRoot();

			if (root == null) {
				root = new FlowRoot(null);
				((FlowService) nsService).setFlowRoot(root);
			}
		}

		FlowMap inputMap1 = new FlowMap(null);

		// add the task data mapping
		FlowMapCopy c1 = new FlowMapCopy(null);
		// The whole task document is copied into TaskData. This document field is the one created
		// by createQueueTaskWrapperInputRecord.
		c1.setMapFrom("/" + serviceInputUserName+";2;0;");
		c1.setMapTo("/TaskData;2;0");
		inputMap1.addNode(c1);

		// add the process and callback information
		FlowMapCopy c2 = new FlowMapCopy(null);
		// ProcessData is passed on as the callback data, together with the fixed callback service
		// name set next.
		c2.setMapFrom("/ProcessData;4;0;pub.prt:ProcessData");
		c2.setMapTo("/CallbackData;2;0");
		inputMap1.addNode(c2);

		// add the callback service name information
		FlowMapSet s1 = new FlowMapSet(null);
		s1.setField("/CallbackServiceName;1;0");
		s1.setInput(FlowServiceGenerator.TASK_CALLBACK_SERVICE);
		s1.setOverwrite(true);

		inputMap1.addNode(s1);

		// The queue entry name is the step label, written into the name field of TaskQueueInfo
		// with overwrite on.
		FlowMapSet s11 = new FlowMapSet(null);    
		s11.setField("TaskQueueInfo;4;0;pub.task:TaskQueueInfo/name;1;0");
		s11.setInput(logicProcessStepModel.getStepLabel());
		s11.setOverwrite(true);

		inputMap1.addNode(s11);


		// add the rule set information
		FlowMapSet s3 = new FlowMapSet(null);
		// The routing set and the task type id are set as plain values and overwrite whatever the
		// pipeline holds.
		s3.setField("/ruleSet;1;0");
		s3.setInput(logicProcessStepModel.getRoutingSet());
		s3.setOverwrite(true);

		inputMap1.addNode(s3);        

		// add the task type id information
		FlowMapSet s2 = new FlowMapSet(null);

		s2.setField("/taskTypeID;1;0");
		s2.setInput(logicProcessStepModel.getTaskTypeId());
		s2.setOverwrite(true);

		inputMap1.addNode(s2);

		// The queue task service is named by the constant QUEUE_TASK_SERVICE.
		NSName serviceName = NSName.create(FlowServiceGenerator.QUEUE_TASK_SERVICE);

		FlowInvoke invoke;

		invoke = new FlowInvoke(null);   

		invoke.setService(serviceName);
		invoke.setInputMap(inputMap1);
		FlowElement[] nodes = root.getNodes();

		// A lone invoke at index 0 is replaced. A body with several nodes keeps its current
		// content, and an empty body gets the invoke.
		if ((nodes != null) && (nodes.length > 0)) {

			int nodeSize = nodes.length;
			FlowElement firstFlowElement = nodes[0];
			if (nodeSize == 1) {

				if (firstFlowElement instanceof FlowInvoke) {
					root.deleteNodeAt(0);
					root.insertNodeAt(invoke, 0);
				} 
			}

		} else if (!root.containsNode(invoke)){ 
			root.insertNodeAt(invoke, 0);
		}
	}

/**
 * FlowServiceGenerator is used to generate flow services for a given ILogicProcessModel.
 */


	   public NSSignature createQueueTaskWrapperSignature(IIntegrationServerClient isServerClient,
                ILogicTaskProcessStepModel logicTaskProcessStepModel
                ) throws IntegrationServerConnectionException
        {
            // The queue-task wrapper takes input only; its output record is null. Connection
            // failures are logged and rethrown.
            NSRecord inputRecord = null;
            NSSignature nsSignature = null;
                try
                {
                    inputRecord = createQueueTaskWrapperInputRecord(isServerClient,logicTaskProcessStepModel);
                    nsSignature = new NSSignature(inputRecord,
                                                (NSRecord)null);
                }
                catch(IntegrationServerConnectionException e)
                {
                    genLog.log(new CodeGenMessage(_mesgIdGenerator.nextInt(),"",Messages.getString("generator.unableToConnectToIS"),"","Failure"));
                    throw e;
                }
                return nsSignature;
        }

	  /**
	   * Builds flow.inputs with one document field named after the task input document (TaskData
	   * when blank), plus the TaskQueueInfo envelope when the server has it. Each part goes inside
	   * that document: a record part becomes an empty record of its name, a field node is added as
	   * found, and anything else is built from the part's type.
	   */
	  private NSRecord createQueueTaskWrapperInputRecord(IIntegrationServerClient isServerClient,
	            ILogicTaskProcessStepModel logicTaskModel
	            ) throws IntegrationServerConnectionException
	    {
	       FlowServiceUtils flowUtil = FlowServiceUtils.getInstance(genLog);
	        ILogicTaskDocumentModel logicTaskInputDocumentModel = logicTaskModel.getTaskInputDocumentModel();
	        String documentUserName= logicTaskInputDocumentModel.getDocumentUserName();
	        String documentDimension = logicTaskInputDocumentModel.getDocumentDimension();
	        if(documentUserName== null || documentUserName.equals(""))
	        {
	            documentUserName= "TaskData";
	            }

	        logger.warn("  TASKQUEUSTASK SERVICE");
	        NSRecord inputRecord = new NSRecord(isServerClient.getNamespace(),"flow.inputs",0);
	        // The dimension string is read literally: 1 and 2 are kept, and null or any other
	        // value gives 0.
	        int dimension=0;
	        if(documentDimension!=null)
	            if(documentDimension.equals("1"))
	                dimension=1;
	            else if(documentDimension.equals("2"))
	                dimension=2;
	        // The casts to NSRecord below rely on addField returning a record for type 2.
	        NSField fld = inputRecord.addField(documentUserName,2,dimension);

	        NSNode envelopeDoc = null;
	        try {
	            // A lookup failure for the envelope is logged and turned into a connection
	            // exception, which ends the signature build.
	            envelopeDoc = isServerClient.getNode(NSName.create(QUEUE_TASK_INPUT_ENVELOPE));
	        } catch (Exception e) {
	            genLog.log(new CodeGenMessage(_mesgIdGenerator.nextInt(),logicTaskModel.getStepId(), Messages.getString("generator.unableToConnectToIS",
	                    new Object[] { logicTaskModel.getLogicServerModel().getLogicServer() }), "Error", e));
	            throw new IntegrationServerConnectionException(e.getMessage());
	        }
	        // A missing envelope is only reported as a warning, and the signature is built without
	        // it.
	        if (envelopeDoc != null) {
	            NSRecordRef envelopeRecordReference = new NSRecordRef(isServerClient.getNamespace(), QUEUE_TASK_INPUT_ENVELOPE_NAME,
	                    (NSRecord) envelopeDoc, 0);
	            inputRecord.addField(envelopeRecordReference);
	        } else {
	            genLog.log(new CodeGenMessage(_mesgIdGenerator.nextInt(),"",Messages.getString("generator.cannotFindInputEnvelope"), QUEUE_TASK_INPUT_ENVELOPE_NAME,logicTaskModel.getStepLabel(), "Warning"));
	        }


	        // Parts are resolved on the server by qualified name. Any lookup exception is logged
	        // and rethrown as a connection exception.
	        List<ILogicTaskSignaturePartModel> parts = logicTaskInputDocumentModel.getTaskSignatureParts();
            for(int i = 0; i < parts.size(); i++)
            {
                ILogicTaskSignaturePartModel part = parts.get(i);
                logger.warn("  TASKQUEUETASK SERVICE: taskdata name is "+ part.getName() +" and type is "+ part.getType());

                NSNode field = null;
                try
                {
                    field = isServerClient.getNode(NSName.create(part.getQualifiedName()));
                }
                catch(Exception e)
                {
                    genLog.log(new CodeGenMessage(_mesgIdGenerator.nextInt(),logicTaskModel.getStepId(),Messages.getString("generator.unableToConnectToIS", new Object[] {logicTaskModel.getLogicServerModel().getLogicServer()}),"Error",e));
                    throw new IntegrationServerConnectionException(e.getMessage());
                }
                // A found node that is neither record nor field, and whose part has no type, adds
                // nothing.
                if(field!= null)
                {
                    if(field instanceof NSRecord)
                    {
                        NSRecord record = new NSRecord(isServerClient.getNamespace(), part.getName(), 0);
                        ((NSRecord)fld).addField(record);
                    }
                    else if (field instanceof NSField)
                    {
                        ((NSRecord)fld).addField((NSField)field);
                    }
                    else if(part.getType() != null  && !part.getType().equals(""))
                    {

                        flowUtil.addNSField((NSRecord)fld, part.getName(), part.getType(), part.getDocumentDimension());
                    }

                }
                else
                {

                    // Parts unknown to the server are built with flowUtil.addNSField from the
                    // part's type and dimension.
                    flowUtil.addNSField((NSRecord)fld, part.getName(), part.getType(), part.getDocumentDimension());
                }
            }

	            return inputRecord;
	    }

	  /**
	   * Creates or updates the output map wrapper of a typed task. Its input is the task output
	   * document, ProcessData and the completion envelope; its output is the step's output
	   * documents; its body copies task data back to the pipeline.
	   */
	  private void addTaskOutputWrapperService(ILogicTaskProcessStepModel logicTaskProcessStepModel) throws IntegrationServerConnectionException
	    {
	        String packageLabel = GeneratorUtils.makeInvokeName(_logicProcessModel.getPackageName());
	        String outputMappingServiceName = logicTaskProcessStepModel.getOutputMappingService();
	        String namespace = "";
	        String flowName = "";
	        // Folder and name are split from the output mapping service at ':', so
	        // a.b:XOutputMapService gives a.b and XOutputMapService. Without that service the
	        // default folder is built and the name becomes the component plus TaskOutput.
	        if(outputMappingServiceName!=null && !outputMappingServiceName.equals(""))
	        {
	            namespace = outputMappingServiceName.substring(0,outputMappingServiceName.indexOf(':'));
	            flowName = outputMappingServiceName.substring(outputMappingServiceName.indexOf(':')+1,outputMappingServiceName.length());
	        }
	        else
	        {
	            String processName = GeneratorUtils.makeInvokeName(_logicProcessModel.getProcessLabel() , _logicProcessModel.getProcessId() );
	            String processVersion = GeneratorUtils.makeInvokeName(_logicProcessModel.getProcessVersion());

	            ILogicServerModel logicServerModel = logicTaskProcessStepModel.getLogicServerModel();
	            String logicServer = logicServerModel.getLogicServer();
	            logicServer = GeneratorUtils.makeInvokeName(logicServer);
	            StringBuffer buf = new StringBuffer("");

	            buf.append(processName).append(".").append(processName)
	            .append(processVersion)
	            .append(".").append(logicServer);
	            namespace = buf.toString();

	        }

	        // The fallback name is used only when no name came from the output mapping service.
	        if(flowName.equals(""))
	            flowName = logicTaskProcessStepModel.getComponentToGenerate() + "TaskOutput";

	        flowName = GeneratorUtils.makeInvokeName(flowName);


	        ILogicServerModel logicServerModel = logicTaskProcessStepModel.getLogicServerModel();
	        String logicServer = logicServerModel.getLogicServer();
	        IIntegrationServerClient isServerClient = null;
	        try
	        {
	        	isServerClient = _generatorConnectionManager.getConnectionToIS(logicServer);
	        }
	        catch(IntegrationServerConnectionException e)
	        {
	            genLog.log(new CodeGenMessage(_mesgIdGenerator.nextInt(),"",Messages.getString("generator.unableToConnectToIS"),logicServer,"Failure"));
	            throw e;
	        }

	        NSPackage nsPackage = this.createPackage(isServerClient, packageLabel);

	        // Unlike the other generators, the folder interface is created only when a lookup
	        // finds none.
	        NSInterface processInterface = (NSInterface)isServerClient.getNode(NSName.create(namespace));
	        if(processInterface ==null)
	        {
	        	GeneratorUtils.createInterface(isServerClient, nsPackage, namespace);

	        }

	        NSName nsFlowName = NSName.create(namespace.toString(), flowName);
	        NSService flow = null;
	        boolean flowExists = false;
	        // Existence decides between creating a new service and updating the stored one.
	        flowExists = checkFlowExists(isServerClient,nsFlowName);

	        if(!flowExists)
	            flow = createFlowService(isServerClient,nsPackage,nsFlowName);
	        else
	            flow = (NSService)isServerClient.getNode(nsFlowName);

	        // The full wrapper signature is rebuilt on every run.
	        NSSignature nsSignature = this.createTaskOutputWrapperSignature(isServerClient, logicTaskProcessStepModel);
	        flow.setSignature(nsSignature);
	        flow.setPackage(nsPackage);
	        Values hint = new Values();
	        hint.put("StepMappingService",true);
	        flow.setHints(hint);
	        // The data mapping is placed before the invoke call, so the invoke logic sees the map
	        // already in the body.
	        this.addTaskOutputDataMappingToWrapperService(flow, logicTaskProcessStepModel);

	        // For this wrapper addInvokeFlowService finds no service to invoke, because the name
	        // ends in OutputMapService. It then only drops the node after a leading retrieval
	        // sequence.
	        if(!flowExists)
	        {
	            addInvokeFlowService(flow, logicTaskProcessStepModel,false);
	            isServerClient.makeNode(flow);
	            genLog.log(new CodeGenMessage(_mesgIdGenerator.nextInt(),logicTaskProcessStepModel.getStepId(),logicTaskProcessStepModel.getStepLabel(),Messages.getString("generator.generatedFlowService"),nsFlowName.getFullName(), "Status"));
	        }
	        else
	        {
	            addInvokeFlowService(flow, logicTaskProcessStepModel,false);
	            isServerClient.putNode(flow);
	            isServerClient.clearCache();
	            genLog.log(new CodeGenMessage(_mesgIdGenerator.nextInt(),logicTaskProcessStepModel.getStepId(),logicTaskProcessStepModel.getStepLabel(),Messages.getString("generator.FlowAlreadyExist"), nsFlowName.getFullName(),"Status"));
	        }
	    }

	  /**
	   * The input side takes the record named after the task output document, then the ProcessData
	   * reference, then the TaskCompletionInfo envelope. The output side is the step's normal
	   * output record.
	   */
	  public NSSignature createTaskOutputWrapperSignature(IIntegrationServerClient isServerClient,
              ILogicTaskProcessStepModel logicTaskProcessStepModel
              ) throws IntegrationServerConnectionException
	  {
          NSRecord inputRecord = null;
          NSRecord outputRecord = null;
          NSSignature nsSignature = null;
              try
              {
                  // The record returned is named after the task document and holds one document
                  // field of that name, with the task's data items nested inside.
                  inputRecord = createTaskWrapperOutputRecord(isServerClient,logicTaskProcessStepModel);
                  // Add a reference to the ProcessData document from the server
                  NSField field = (NSField)isServerClient.getNode(NSName.create("pub.prt:ProcessData"));

                  // ProcessData is looked up by literal qualified name. It is added only when the
                  // server has it.
                  if(field!= null)
                  {
                      NSRecordRef recRef =  new NSRecordRef(isServerClient.getNamespace(),"ProcessData",(NSRecord)field,0);
                      inputRecord.addField(recRef);
                  }

                  NSNode envelopeDoc = null;
                  try {
                      envelopeDoc = isServerClient.getNode(NSName.create(QUEUE_TASK_OUTPUT_ENVELOPE));
                  } catch (Exception e) {
                      genLog.log(new CodeGenMessage(_mesgIdGenerator.nextInt(),logicTaskProcessStepModel.getStepId(), Messages.getString("generator.unableToConnectToIS",
                              new Object[] { logicTaskProcessStepModel.getStepLabel() }), "Error", e));
                      throw new IntegrationServerConnectionException(e.getMessage());
                  }
                  if (envelopeDoc != null) {
                      NSRecordRef envelopeRecordReference = new NSRecordRef(isServerClient.getNamespace(), QUEUE_TASK_OUTPUT_ENVELOPE_NAME,
                              (NSRecord) envelopeDoc, 0);
                      inputRecord.addField(envelopeRecordReference);
                  } else {
                      genLog.log(new CodeGenMessage(_mesgIdGenerator.nextInt(),"",Messages.getString("generator.cannotFindOutputEnvelope"), QUEUE_TASK_OUTPUT_ENVELOPE_NAME,logicTaskProcessStepModel.getStepLabel(), "Warning"));
                  }

                  // The output side lists the step's published documents, output pipeline
                  // documents and, for referenced-process start steps, subprocess documents.
                  outputRecord = createOutputNSSignatureRecord(isServerClient,logicTaskProcessStepModel);

                  nsSignature = new NSSignature(inputRecord,
                                              outputRecord);
              }
              catch(IntegrationServerConnectionException e)
              {
                  genLog.log(new CodeGenMessage(_mesgIdGenerator.nextInt(),"",Messages.getString("generator.unableToConnectToIS"),logicTaskProcessStepModel.getLogicServerModel().getLogicServer(),"Failure"));
                  throw e;
              }
              return nsSignature;
      }

    /**
     * Input and output both describe the step's output documents. The record is built twice, so
     * the two sides are separate objects.
     */
    public NSSignature createWmRuleOutputMapSignature(IIntegrationServerClient isServerClient,
            ILogicWmRuleProcessStepModel logicWmRuleProcessStepModel
            ) throws IntegrationServerConnectionException
    {
        NSRecord inputRecord = null;
        NSRecord outputRecord = null;
        NSSignature nsSignature = null;
            try
            {

                // Connection failures in either build are logged and rethrown.
                inputRecord = createOutputNSSignatureRecord(isServerClient,logicWmRuleProcessStepModel);
                outputRecord = createOutputNSSignatureRecord(isServerClient,logicWmRuleProcessStepModel);

                nsSignature = new NSSignature(inputRecord,
                                            outputRecord);
            }
            catch(IntegrationServerConnectionException e)
            {
                genLog.log(new CodeGenMessage(_mesgIdGenerator.nextInt(),"",Messages.getString("generator.unableToConnectToIS"),logicWmRuleProcessStepModel.getLogicServerModel().getLogicServer(),"Failure"));
                throw e;
            }
            return nsSignature;
    }

    /**
     * Same shape as the rule output map signature, for case steps: the step's output documents on
     * both sides.
     */
    public NSSignature createCaseOutputMapSignature(IIntegrationServerClient isServerClient,
            ILogicTaskProcessStepModel logicProcessStepModel
            ) throws IntegrationServerConnectionException
    {
        NSRecord inputRecord = null;
        NSRecord outputRecord = null;
        NSSignature nsSignature = null;
            try
            {

                inputRecord = createOutputNSSignatureRecord(isServerClient,logicProcessStepModel);
                outputRecord = createOutputNSSignatureRecord(isServerClient,logicProcessStepModel);

                nsSignature = new NSSignature(inputRecord,
                                            outputRecord);
            }
            catch(IntegrationServerConnectionException e)
            {
                genLog.log(new CodeGenMessage(_mesgIdGenerator.nextInt(),"",Messages.getString("generator.unableToConnectToIS"),logicProcessStepModel.getLogicServerModel().getLogicServer(),"Failure"));
                throw e;
            }
            return nsSignature;
    }

    /**
     * Returns a record named after the task output document, holding one document field of the
     * same name with the task's data items inside. A blank user name is not replaced here, unlike
     * on the input side.
     */
    private NSRecord createTaskWrapperOutputRecord(IIntegrationServerClient isServerClient,
                                               ILogicTaskProcessStepModel logicTaskModel
                                               ) throws IntegrationServerConnectionException
    {
	    FlowServiceUtils flowUtil = FlowServiceUtils.getInstance(genLog);

        ILogicTaskDocumentModel logicTaskOutputDocumentModel = logicTaskModel.getTaskOutputDocumentModel();
        String documentUserName= logicTaskOutputDocumentModel.getDocumentUserName();
		String documentDimension = logicTaskOutputDocumentModel.getDocumentDimension();

        // The record's own name is the document user name, not flow.inputs.
        NSRecord outputRecord = new NSRecord(isServerClient.getNamespace(),documentUserName,0);

		int dimension=0;
        if(documentDimension!=null)
            if(documentDimension.equals("1"))
                dimension=1;
            else if(documentDimension.equals("2"))
                dimension=2;

        // The dimension handling matches the queue-task input record: only 1 and 2 are kept.
        NSField fld = outputRecord.addField(documentUserName,2,dimension);


        List <ILogicTaskSignaturePartModel> parts = logicTaskOutputDocumentModel.getTaskSignatureParts();

        for(int i = 0; i < parts.size(); i++)
        {
            ILogicTaskSignaturePartModel part = parts.get(i);
            NSNode field = null;
            try
            {
                field = isServerClient.getNode(NSName.create(part.getQualifiedName()));
            }
            catch(Exception e)
            {
                throw new IntegrationServerConnectionException(e.getMessage());
            }
            if(field!= null)
            {
                if(field instanceof NSRecord)
                {
                    NSRecord record = new NSRecord(isServerClient.getNamespace(), part.getName(), 0);
                    ((NSRecord)fld).addField(record);
                }
                else if (field instanceof NSField)
                {
                    ((NSRecord)fld).addField((NSField)field);
                }
                else if(part.getType() != null  && !part.getType().equals(""))
                {

                    flowUtil.addNSField((NSRecord)fld, part.getName(), part.getType(), part.getDocumentDimension());
                }
            }
            else
            {
                flowUtil.addNSField((NSRecord)fld, part.getName(), part.getType(), part.getDocumentDimension());
            }
        }

        return outputRecord;
    }

    /**
     * The output side is the step's input record without ProcessData. The input side is a second
     * build of the same record with ProcessData appended, so step documents A and B give input A,
     * B, ProcessData and output A, B.
     */
    private NSSignature createWmRuleInputMapSignature(IIntegrationServerClient isServerClient,
            ILogicWmRuleProcessStepModel logicProcessStepModel
            ) throws IntegrationServerConnectionException
    {
        NSRecord inputRecord = null;
        NSRecord outputRecord = null;
        // The output side is built first, so that ProcessData, appended later, lands only on the
        // input side.
        outputRecord = createInputNSSignatureRecord(isServerClient, logicProcessStepModel);
        NSField field = (NSField)isServerClient.getNode(NSName.create("pub.prt:ProcessData"));
        inputRecord = createInputNSSignatureRecord(isServerClient, logicProcessStepModel);
        if(field!= null)
        {
            NSRecordRef recRef =  new NSRecordRef(isServerClient.getNamespace(),"ProcessData",(NSRecord)field,0);
            inputRecord.addField(recRef);
          }
        NSSignature nsSignature = new NSSignature(inputRecord,
                                                                outputRecord);
        return nsSignature;
    }

    /**
     * Same layout as the rule input map signature, for case steps.
     */
    private NSSignature createCaseInputMapSignature(IIntegrationServerClient isServerClient,
            ILogicTaskProcessStepModel logicProcessStepModel
            ) throws IntegrationServerConnectionException
    {
        NSRecord inputRecord = null;
        NSRecord outputRecord = null;
        outputRecord = createInputNSSignatureRecord(isServerClient, logicProcessStepModel);
        NSField field = (NSField)isServerClient.getNode(NSName.create("pub.prt:ProcessData"));
        inputRecord = createInputNSSignatureRecord(isServerClient, logicProcessStepModel);
        if(field!= null)
        {
            NSRecordRef recRef =  new NSRecordRef(isServerClient.getNamespace(),"ProcessData",(NSRecord)field,0);
            inputRecord.addField(recRef);
          }
        NSSignature nsSignature = new NSSignature(inputRecord,
                                                                outputRecord);
        return nsSignature;
    }

	/**
	 * Brings the already generated flow service of a step up to date with the current step model,
	 * or generates it anew when no usable generated service is found.
	 * @param logicProcessModel
	 * @param logicProcessStepModel
	 * @param logicProcessGeneratedComponentsModel
	 * @throws IntegrationServerConnectionException
	 */
	private void  regenerateFlowService(ILogicProcessModel logicProcessModel, ILogicProcessStepModel logicProcessStepModel, 
			ILogicProcessGeneratedComponentsModel logicProcessGeneratedComponentsModel)
	throws IntegrationServerConnectionException {
		FlowServiceUtils flowUtil = FlowServiceUtils.getInstance(genLog);
		
		String processStepId = logicProcessStepModel.getStepId();
		ILogicServerModel logicServerModel = logicProcessStepModel.getLogicServerModel();
		
		// On a version's first generation the cloned receipt is used, so that lookups find the
		// entries and nodes copied by cleanAndCloneFlowServices.
		if(logicProcessModel.getIsModelVersionFirstGeneration()){
			logicProcessGeneratedComponentsModel = logicProcessModel.getClonedLogicProcessGeneratedComponentsModel();
		}
		
		ILogicProcessStepGeneratedComponentModel logicProcessStepGeneratedComponentModel = 
			logicProcessGeneratedComponentsModel.getProcessStepGeneratedComponentModel(processStepId);
		
		String logicServer = logicServerModel.getLogicServer();
		String processStepLabel = logicProcessStepModel.getStepLabel();
		
		String generatedFlowServiceLabel = "";
		// With no receipt entry the label stays empty, and the lookup below is made with an empty
		// name.
		if(logicProcessStepGeneratedComponentModel != null){
			generatedFlowServiceLabel = 
			logicProcessStepGeneratedComponentModel.getGeneratedComponentQualifiedName(); 
		}
		
		String flowServiceToGenerateNamespace = logicProcessStepModel.getComponentToGenerateNamespace();
			
		IIntegrationServerClient isServerClient = null;
		try {
			isServerClient = _generatorConnectionManager.getConnectionToIS(logicServer);
		} catch (Exception e) {
			genLog.log(new CodeGenMessage(_mesgIdGenerator.nextInt(), logicProcessStepModel.getStepId(), Messages.getString("generator.unableToConnectToIS", 
					new Object[]{logicServer}), "Error", e));
			throw new IntegrationServerConnectionException(e.getMessage());
		}
	
		// Old and new names are compared as qualified strings, so any change in folder or
		// component triggers the move further down.
		NSName flowServiceNSName = NSName.create(generatedFlowServiceLabel);

		// The target name is the step's folder, a colon, then the component name.
		String flowServiceToGenerate = flowServiceToGenerateNamespace + ":"
				+ logicProcessStepModel.getComponentToGenerate();

		NSName flowServiceToGenerateNSName = NSName.create(flowServiceToGenerate);

		// The cache is cleared before the lookup, so the node read reflects the server's current
		// state.
		isServerClient.clearCache();
		NSNode node = null;	
		if (flowServiceNSName != null){
			node = isServerClient.getNode(flowServiceNSName);
		}

		// A missing service is generated again from scratch, except for EMPTY and GATEWAY steps,
		// which never have one.
		if (node == null && !logicProcessStepModel.getStepType().equals(StepType.EMPTY) 
				&& !logicProcessStepModel.getStepType().equals(StepType.GATEWAY))  {
			Vector args = new Vector();
			args.add(logicProcessStepModel.getStepLabel());
			args.add(logicProcessStepModel.getStepId());
			
			genLog.log(new CodeGenMessage(0, logicProcessStepModel.getStepId(), Messages.getString("generator.regenerating"), args, "Status"));
			generateFlowService(logicProcessStepModel);
			return;
		}
		else if (node == null && (logicProcessStepModel.getStepType().equals(StepType.EMPTY) 
				|| logicProcessStepModel.getStepType().equals(StepType.GATEWAY))) {
			// An EMPTY or GATEWAY step with no old service needs nothing.
			return;
		}
		// Without a receipt entry there is nothing to compare against, so the step is generated
		// from scratch.
		if (logicProcessStepGeneratedComponentModel == null) { 
			Vector args = new Vector();
			args.add(logicProcessStepModel.getStepLabel());
			args.add(logicProcessStepModel.getStepId());
			
			genLog.log(new CodeGenMessage(0, logicProcessStepModel.getStepId(), Messages.getString("generator.regenerating"), args, "Status"));
			generateFlowService(logicProcessStepModel);
			return;
		}
		String packageToGenerate = _logicProcessModel.getPackageName();
		
		NSService generatedFlowService = null;

		boolean hasFlowServiceToInvokeChanged = false;
		// The invoked service recorded at the last generation, compared below with what the flow
		// body holds and with what the step now names.
		String generatedComponentToInvoke = logicProcessStepGeneratedComponentModel.getGeneratedComponentToInvokeQualName();
		
		if (node instanceof NSService) {
		
			// Terminate steps keep no wrapper: the existing one is deleted, just as
			// generateFlowService returns early for them.
			if(logicProcessStepModel.getStepType().equals(StepType.TERMINATE)){
				flowUtil.deleteOldFlow(logicProcessStepModel, node, _generatorConnectionManager);
				return;
			}
			generatedFlowService = (NSService) node;
			if(generatedFlowService == null){
				Vector args = new Vector();
				args.add(logicProcessStepModel.getStepLabel());
				args.add(logicProcessStepModel.getStepId());
				
				genLog.log(new CodeGenMessage(0, logicProcessStepModel.getStepId(), Messages.getString("generator.regenerating"), args, "Status"));
				generateFlowService(logicProcessStepModel);
				return;	
			}
				
			// Move flow service if needed
			// ---------------------------------
			if(!flowServiceToGenerate.equals(generatedFlowServiceLabel)){

				Vector messageArgs = new Vector();
				messageArgs.add(processStepLabel);
				messageArgs.add(generatedFlowServiceLabel);
				messageArgs.add(flowServiceToGenerate);

				if(!logicProcessStepModel.getStepType().equals(StepType.EMPTY) 
						&& !logicProcessStepModel.getStepType().equals(StepType.GATEWAY)){
					genLog.log(new CodeGenMessage(_mesgIdGenerator.nextInt(), processStepLabel, Messages.getString("generator.movingFlowService"), messageArgs, "Status"));
				}
				// The target package is created when missing. The moved service is fetched again
				// under its new name before further edits.
				NSPackage pkg = isServerClient.getPackage(packageToGenerate);
				if(pkg == null){
					pkg = isServerClient.createPackage(packageToGenerate);
				}
				isServerClient.moveNode(generatedFlowService, pkg, flowServiceToGenerateNSName, true);
				generatedFlowService = (NSService) isServerClient.getNode(flowServiceToGenerateNSName);
			}
			// An EMPTY or GATEWAY step whose recorded type is the same is done. One that changed
			// type has its old flow deleted, and the method carries on with it.
			if((logicProcessStepModel.getStepType().equals(StepType.EMPTY) 
					|| logicProcessStepModel.getStepType().equals(StepType.GATEWAY))){
				if(logicProcessStepGeneratedComponentModel.getStepType().equals(logicProcessStepModel.getStepType().name()))
					return;
				
				else{
					flowUtil.deleteOldFlow(logicProcessStepModel, node, _generatorConnectionManager);
				}	
			}
			
			// Check if flow service to invoke is changes
			if(generatedComponentToInvoke != null && !generatedComponentToInvoke.equals("")){
				hasFlowServiceToInvokeChanged = !doesFlowServiceToInvokeExist(generatedFlowService, generatedComponentToInvoke);
			}
			
			// A receive or signal step whose JMS setting flipped is rebuilt from scratch when its
			// start service is required; otherwise it is left as is.
			if((logicProcessGeneratedComponentsModel.getIsJMS() != logicProcessModel.getIsJMS()) 
					&&(logicProcessStepModel.getStepType().equals(StepType.RECEIVE) 
							|| logicProcessStepModel.getStepType().equals(StepType.SIGNAL))){
				
				Vector args = new Vector();
				args.add(logicProcessStepModel.getStepLabel());
				args.add(logicProcessStepModel.getStepId());
				
				genLog.log(new CodeGenMessage(0, logicProcessStepModel.getStepId(), Messages.getString("generator.regenerating"), args, "Status"));
				
				if(logicProcessStepModel.getIsStartStepServiceRequired())
					generateFlowService(logicProcessStepModel);		
				return;	
			}
			
			
			
			// A change of invoked service, a newly added one, or one recorded before but now gone
			// all count as a change.
			String componentToInvoke = logicProcessStepModel.getComponentToInvoke();
			if(componentToInvoke != null && !componentToInvoke.equals("")){
				if(generatedComponentToInvoke != null){		
					if(!generatedComponentToInvoke.equals(componentToInvoke)){
						 hasFlowServiceToInvokeChanged = true;
					}			
				}
				else{
					 hasFlowServiceToInvokeChanged = true;
				}
			}
			// no service to invoke in the model any more, but one was generated before
			else if(generatedComponentToInvoke != null && generatedComponentToInvoke.length() != 0){
				hasFlowServiceToInvokeChanged = true;
			}
			
			// The retrieval sequence is refreshed before the invoke is replaced, so the invoke
			// placement sees it at index 0.
			addTNDocViewFlowInvokeStep(generatedFlowService, logicProcessStepModel);

			if(logicProcessStepModel instanceof LogicTerminateStepModel)
				addTerminateFlowService(generatedFlowService, logicProcessStepModel);
			
			// Check if Web Service has been set
			if(logicProcessStepModel.isWSReceive() != logicProcessStepGeneratedComponentModel.isWSReceive()){
				if(logicProcessStepModel instanceof LogicWebServiceReceiveStepModel){
					addWebServiceReceiveFlowServices(generatedFlowService,(LogicWebServiceReceiveStepModel)logicProcessStepModel);
				}
				else
					hasFlowServiceToInvokeChanged = true;
			}

			// WS receive steps skip the invoke replacement. Terminate steps are logged but keep
			// their status-change invoke.
			if(hasFlowServiceToInvokeChanged){
				// the wrapper service of a web service receive step is not updated here
				if(!(logicProcessStepModel instanceof LogicWebServiceReceiveStepModel)){
					Vector args = new Vector();
					args.add(logicProcessStepModel.getStepLabel());
					args.add(logicProcessStepModel.getStepId());
					
					genLog.log(new CodeGenMessage(0, logicProcessStepModel.getStepId(), Messages.getString("generator.updateServiceToInvoke"), args, "Status"));			
					boolean update = true;
										
					// The old invoke is removed through flowUtil before the new one is placed, so
					// addInvokeFlowService does not find the old one.
					if(!(logicProcessStepModel instanceof LogicTerminateStepModel)){
						flowUtil.deleteOldInvokeFlowService(generatedFlowService, logicProcessStepModel,generatedComponentToInvoke);
				    	addInvokeFlowService(generatedFlowService,logicProcessStepModel, update);
				    	
					}
				}
			}
			
			// The recorded inputs are keyed by document user name and may carry a suffix after
			// '-'. Current documents are compared by user name alone.
			HashMap subscribedDocuments = logicProcessStepModel.getLogicProcessStepSubscribedDocumentModel();
			HashMap inputPipelineDocuments = logicProcessStepModel.getProcessStepInputPipelineDocumentModels();
			HashMap generatedInputs = logicProcessStepGeneratedComponentModel.getInputs();
			Set generatedInputNames = generatedInputs.keySet();
			Set subscribedDocumentUserNames = subscribedDocuments.keySet();

			// Check if input signature needs to be regenerated
			// -------------------------------------------------------------
			boolean hasFlowServiceInputSignatureChanged = false;
			boolean hasFlowServiceOutputSignatureChanged = false;
			NSRecord inputSigRecord = null;
			NSRecord outputSigRecord = null;
			
			// A service without a signature is treated as changed on both sides.
			NSSignature nsSignature = generatedFlowService.getSignature();
			if(nsSignature != null){
				// retrieve the field from input subscribed that are required
				inputSigRecord = nsSignature.getInput();
				outputSigRecord = nsSignature.getOutput();
				
				HashSet inputDocumentsToGenerate = new HashSet();
				Iterator docUserNameIter = subscribedDocumentUserNames.iterator();
				while(docUserNameIter.hasNext()){
					String documentUserName = (String) docUserNameIter.next();
					ILogicProcessStepDocumentModel documentModel = 
						(ILogicProcessStepDocumentModel)subscribedDocuments.get(documentUserName);
					String documentQualName = documentModel.getDocumentQualifiedName();
					String userNameToDocQualName = documentUserName + "-" + documentQualName; 
					// Every current document name goes into the set even after a mismatch. A
					// mismatch breaks the loop, though, so the set is then incomplete.
					inputDocumentsToGenerate.add(documentUserName);
					if(!generatedInputNames.contains(documentUserName)){
						hasFlowServiceInputSignatureChanged = true;
						break;
					}
				}
				
				Set inputPipelineDocumentUserNames = new HashSet();
				if(!hasFlowServiceInputSignatureChanged){
					// check input pipeline documents
					inputPipelineDocumentUserNames = inputPipelineDocuments.keySet();
					docUserNameIter = inputPipelineDocumentUserNames.iterator();
					while(docUserNameIter.hasNext()){
						String documentUserName = (String) docUserNameIter.next();
						ILogicProcessStepDocumentModel documentModel = 
							(ILogicProcessStepDocumentModel)inputPipelineDocuments.get(documentUserName);
						String documentQualName = documentModel.getDocumentQualifiedName();
						String userNameToDocQualName = documentUserName + "-" + documentQualName; 
						inputDocumentsToGenerate.add(documentUserName);
						if(!generatedInputNames.contains(documentUserName)){
							hasFlowServiceInputSignatureChanged = true;
							break;
						}	
					}				
				}		
				
				// For a referenced-process start step, a change in the subprocess's subscribed
				// documents forces both signatures to be rebuilt.
				if(logicProcessStepModel instanceof ILogicReferencedProcessStartStepModel){
					ILogicReferencedProcessStartStepModel refStartModel = 
						(ILogicReferencedProcessStartStepModel)logicProcessStepModel;
					
					boolean hasRefSignatureChanged = flowUtil.checkDocumentDifference(
							refStartModel.getSubProcessStepSubscribedDocumentModel(), 
							logicProcessStepGeneratedComponentModel.getSubProcessInputSubscribedDocs());
					
					if(hasRefSignatureChanged){
						hasFlowServiceOutputSignatureChanged = true;
						hasFlowServiceInputSignatureChanged = true;
					}	
				}
			
				if(!hasFlowServiceInputSignatureChanged){
					Iterator iter = generatedInputNames.iterator();
					while(iter.hasNext()){
						String documentUserName = (String) iter.next();
						// Recorded names lose their suffix before comparison, so Order-a.b:Order
						// becomes Order.
						if(documentUserName.indexOf("-") != -1){
							documentUserName = documentUserName.substring(0,documentUserName.indexOf("-"));
						}
						if(!inputDocumentsToGenerate.contains(documentUserName)){
							hasFlowServiceInputSignatureChanged = true;
							break;
						}
					}
					
					// check if ProcessData is the part of input signature
					boolean hasProcessData = false;
					// The existing input signature must still carry ProcessData.
					for(int i=0; i< inputSigRecord.getFieldCount();i++){
						NSField nsField = inputSigRecord.getField(i);
						String documentUserName = nsField.getName();
						if(documentUserName.equals("ProcessData")){
							hasProcessData = true;
						}
					}
					if(!hasProcessData){
						hasFlowServiceInputSignatureChanged = true;
					}
					// ProcessData is subtracted from the count, so three fields including
					// ProcessData match two current documents.
					int inputSize = inputSigRecord.getFieldCount() - 1;
					
					if(inputSize != inputDocumentsToGenerate.size()){
						hasFlowServiceInputSignatureChanged = true;
					}
				}
			}	
			else{
				hasFlowServiceInputSignatureChanged = true;
			}
			
			hasFlowServiceInputSignatureChanged = true;
			
			// The input record is rebuilt from the current model and ProcessData is appended. WS
			// receive steps are the exception: their record comes from
			// createWSReceiveInputSignatureRecord and gets no ProcessData.
			if(hasFlowServiceInputSignatureChanged){	
				
				Vector args = new Vector();
				args.add(logicProcessStepModel.getStepLabel());
				args.add(logicProcessStepModel.getStepId());
				
				genLog.log(new CodeGenMessage(0, logicProcessStepModel.getStepId(), Messages.getString("generator.updatingInputSignatureOfWrapperFlow"), args, "Status"));	
				inputSigRecord = createInputNSSignatureRecord(isServerClient, logicProcessStepModel);
				if(!(logicProcessStepModel instanceof LogicWebServiceReceiveStepModel)){
					NSField field = (NSField) isServerClient.getNode(NSName.create("pub.prt:ProcessData")); 
		
					if( field != null){
						NSRecordRef recRef = new NSRecordRef(isServerClient.getNamespace(),"ProcessData", (NSRecord) field, 0);
						inputSigRecord.addField(recRef);
					}
				}
			}
			// The recorded outputs are compared by user name, like the inputs.
			HashMap generatedOutputs = 
				logicProcessStepGeneratedComponentModel.getOutputs();
			Set generatedOutputNames = generatedOutputs.keySet();

			// Check if output signature needs to be regenerated
			logicProcessStepModel.getLogicProcessStepPublishedDocumentModel();
			
			HashMap outputPipelineDocuments = logicProcessStepModel.getProcessStepOutputPipelineDocumentModels();
			HashSet outputDocumentsToGenerate = new HashSet(); 
			// Without a stored signature the output side is rebuilt as well.
			if(nsSignature != null){
				// check output pipeline
				Set outputPipelineDocumentUserNames = outputPipelineDocuments.keySet();
				if(!hasFlowServiceOutputSignatureChanged){
					Iterator docUserNameIter = outputPipelineDocumentUserNames.iterator();
					while(docUserNameIter.hasNext()){
						String documentUserName = (String) docUserNameIter.next();
						ILogicProcessStepDocumentModel documentModel = 
							(ILogicProcessStepDocumentModel)outputPipelineDocuments.get(documentUserName);
						String documentQualName = documentModel.getDocumentQualifiedName();
						String userNameToDocQualName = documentUserName + "-" + documentQualName; 
						outputDocumentsToGenerate.add(documentUserName);
						if(!generatedOutputNames.contains(documentUserName)){
							hasFlowServiceOutputSignatureChanged = true;
							break;
						}	
					}		
				}
				
				// An output signature with fewer fields than current output pipeline documents
				// counts as changed. Extra fields do not.
				if(outputSigRecord != null){
					for(int i=0; i< outputSigRecord.getFieldCount();i++){
						NSField nsField = outputSigRecord.getField(i);
						String nsFieldName = nsField.getName();
 					}
					int outputSize = outputSigRecord.getFieldCount();
					if(outputSize < outputDocumentsToGenerate.size())
						hasFlowServiceOutputSignatureChanged = true;
				}
			}
			else{
				hasFlowServiceOutputSignatureChanged = true;
			}
			
			// When nothing else changed, publish steps compare their published documents with the
			// receipt and get a fresh leading map when they differ. Referenced-process end steps
			// compare the subprocess return documents.
			if(!hasFlowServiceOutputSignatureChanged){
				if(logicProcessStepModel instanceof ILogicPublishStepModel){
					ILogicPublishStepModel publishModel = (ILogicPublishStepModel)logicProcessStepModel;
					hasFlowServiceOutputSignatureChanged = flowUtil.publishDocChange(publishModel, logicProcessStepGeneratedComponentModel);
					if(hasFlowServiceOutputSignatureChanged){
						addPublishDataMapping(generatedFlowService, publishModel);
					}
				}
				if(logicProcessStepModel instanceof ILogicReferencedProcessEndStepModel){
					ILogicReferencedProcessEndStepModel refEndModel = (ILogicReferencedProcessEndStepModel)logicProcessStepModel;
					hasFlowServiceOutputSignatureChanged = flowUtil.checkDocumentDifference(
							refEndModel.getSubProcessStepReturnDocumentModel(), 
							logicProcessStepGeneratedComponentModel.getSubProcessOutputSubscribedDocs());
				}
			}
			hasFlowServiceOutputSignatureChanged = true;
			
			// The output record is rebuilt here. WS receive steps always take this path.
			if(hasFlowServiceOutputSignatureChanged || logicProcessStepModel instanceof ILogicWebServiceReceiveStepModel){
				Vector args = new Vector();
				args.add(logicProcessStepModel.getStepLabel());
				args.add(logicProcessStepModel.getStepId());
				
				genLog.log(new CodeGenMessage(0, logicProcessStepModel.getStepId(), Messages.getString("generator.updatingOutputSignatureOfWrapperFlow"), args, "Status"));
				outputSigRecord = createOutputNSSignatureRecord(isServerClient, logicProcessStepModel);
			}

			// Set the signatures for the wrapper service
			if(inputSigRecord != null && outputSigRecord!= null){
				nsSignature = new NSSignature(inputSigRecord, outputSigRecord);
				generatedFlowService.setSignature(nsSignature);
				if(!logicProcessStepModel.getIsJMS() && logicProcessStepModel.getIsEDA()){}
				isServerClient.putNode(generatedFlowService);
			}

			// Determine if flow service namespace has changed and
			// then move to new namespace if required
			boolean hasFlowServiceNamespaceChanged = false;
			// The folder is the recorded name's text before ':', so a.b:S gives a.b, which is
			// compared with the step's current folder.
			String generatedFlowServiceFolder = generatedFlowServiceLabel.substring(0, generatedFlowServiceLabel.indexOf(":"));
			String flowServiceFolderToGenerate = logicProcessStepModel.getComponentToGenerateNamespace();
			if(!generatedFlowServiceFolder.equals(flowServiceFolderToGenerate))
				hasFlowServiceNamespaceChanged = true;
			
			// Move Flow Service to the correct namespace
			if(hasFlowServiceNamespaceChanged)	{
				Vector args = new Vector();
				args.add(processStepLabel);
				args.add(generatedFlowServiceFolder);
				args.add(flowServiceFolderToGenerate);
				
				genLog.log(new CodeGenMessage(0, logicProcessStepModel.getStepId(), Messages.getString("generator.movingFlowService"), args, "Status"));
				
				NSName nsFlowName = NSName.create(flowServiceToGenerate);		
				// A folder change moves the service into the package named by the model.
				isServerClient.moveNode(generatedFlowService, isServerClient.getPackage(packageToGenerate), nsFlowName, true);
			}
		} 
		else {
		
			// The node exists but is not a service, so it is replaced by a fresh generation.
			Vector args = new Vector();
			args.add(logicProcessStepModel.getStepLabel());
			args.add(logicProcessStepModel.getStepId());
			
			genLog.log(new CodeGenMessage(0, logicProcessStepModel.getStepId(), Messages.getString("generator.regenerating"), args, "Status"));
			generateFlowService(logicProcessStepModel);
		}	
	}

    /**
     * Revisits the input and output map services of a rule step. Each one is handled in full runs,
     * in step-only runs for its own map type, or whenever its qualified name differs from the
     * receipt's.
     */
    private void regenerateWmRuleFlowService(ILogicProcessModel logicProcessModel, ILogicProcessStepModel logicProcessStepModel, ILogicProcessGeneratedComponentsModel logicProcessGeneratedComponentsModel)
            throws Exception {
        String processStepId = logicProcessStepModel.getStepId();
        ILogicServerModel logicServerModel = logicProcessStepModel.getLogicServerModel();
        if (logicProcessModel.getIsModelVersionFirstGeneration()) {
            logicProcessGeneratedComponentsModel = logicProcessModel.getClonedLogicProcessGeneratedComponentsModel();
        }
        ILogicProcessStepGeneratedComponentModel logicProcessStepGeneratedComponentModel = logicProcessGeneratedComponentsModel.getProcessStepGeneratedComponentModel(processStepId);

        String logicServer = logicServerModel.getLogicServer();
        String generatedComponentQualifiedName = logicProcessStepGeneratedComponentModel != null ? logicProcessStepGeneratedComponentModel.getGeneratedComponentQualifiedName() : "";

        String flowServiceToGenerateNamespace = logicProcessStepModel.getComponentToGenerateNamespace();
        if ((flowServiceToGenerateNamespace == null) || (flowServiceToGenerateNamespace.equals(""))) {
            flowServiceToGenerateNamespace = 
                    logicProcessModel.getPackageName() + "." + logicProcessModel.getPackageName() + "." +
                    GeneratorUtils.makeInvokeName(logicProcessModel.getProcessLabel()) + "." +
                    GeneratorUtils.makeInvokeName(logicProcessModel.getProcessLabel() + logicProcessModel.getProcessVersion()) + "." +
                    GeneratorUtils.makeInvokeName(logicServer);
        }
        String flowServiceToGenerate = ((ILogicWmRuleProcessStepModel) logicProcessStepModel).getInputMappingService();
        String generatedFlowServiceLabel = logicProcessStepGeneratedComponentModel != null ? logicProcessStepGeneratedComponentModel.getInputMappingService() : "";
        // In a step-only run for OUTPUT_MAP with an unchanged input map name, only the output map
        // is revisited.
        if ((!_stepOnly) || ((_stepOnly) && (_mapType.equals(GeneratorConstants.INPUT_MAP)) || (!flowServiceToGenerate.equals(generatedFlowServiceLabel)))) {
            regenerateWmRuleMapService(flowServiceToGenerate, generatedFlowServiceLabel, logicProcessModel, logicProcessStepModel, logicProcessGeneratedComponentsModel);
        }
        String flowOutputMappingToGenerate = ((ILogicWmRuleProcessStepModel) logicProcessStepModel).getOutputMappingService();
        String generatedOutputMappingServiceLabel = logicProcessStepGeneratedComponentModel != null ? logicProcessStepGeneratedComponentModel.getOutputMappingService() : "";
        // The output map is checked with the same rule and independently of the input map.
        if ((!_stepOnly) || ((_stepOnly) && (_mapType.equals(GeneratorConstants.OUTPUT_MAP)) || (!flowOutputMappingToGenerate.equals(generatedOutputMappingServiceLabel)))) {
            regenerateWmRuleMapService(flowOutputMappingToGenerate, generatedOutputMappingServiceLabel, logicProcessModel, logicProcessStepModel, logicProcessGeneratedComponentsModel);
        }
    }

    /**
     * The same selection as for rule steps, applied to case steps through
     * regenerateCaseMapService.
     */
    private void regenerateCaseFlowService(ILogicProcessModel logicProcessModel, ILogicProcessStepModel logicProcessStepModel, ILogicProcessGeneratedComponentsModel logicProcessGeneratedComponentsModel)
            throws Exception {
        String processStepId = logicProcessStepModel.getStepId();
        ILogicServerModel logicServerModel = logicProcessStepModel.getLogicServerModel();
        if (logicProcessModel.getIsModelVersionFirstGeneration()) {
            logicProcessGeneratedComponentsModel = logicProcessModel.getClonedLogicProcessGeneratedComponentsModel();
        }
        ILogicProcessStepGeneratedComponentModel logicProcessStepGeneratedComponentModel = logicProcessGeneratedComponentsModel.getProcessStepGeneratedComponentModel(processStepId);

        String logicServer = logicServerModel.getLogicServer();
        String generatedComponentQualifiedName = logicProcessStepGeneratedComponentModel != null ? logicProcessStepGeneratedComponentModel.getGeneratedComponentQualifiedName() : "";

        String flowServiceToGenerateNamespace = logicProcessStepModel.getComponentToGenerateNamespace();
        if ((flowServiceToGenerateNamespace == null) || (flowServiceToGenerateNamespace.equals(""))) {
            flowServiceToGenerateNamespace = 
                    logicProcessModel.getPackageName() + "." + logicProcessModel.getPackageName() + "." +
                    GeneratorUtils.makeInvokeName(logicProcessModel.getProcessLabel()) + "." +
                    GeneratorUtils.makeInvokeName(logicProcessModel.getProcessLabel() + logicProcessModel.getProcessVersion()) + "." +
                    GeneratorUtils.makeInvokeName(logicServer);
        }
        String flowServiceToGenerate = ((ILogicTaskProcessStepModel) logicProcessStepModel).getInputMappingService();
        String generatedFlowServiceLabel = logicProcessStepGeneratedComponentModel != null ? logicProcessStepGeneratedComponentModel.getInputMappingService() : "";
        // Each map is passed with its current and recorded qualified names.
        // regenerateCaseMapService moves, rebuilds or re-signs it.
        if ((!_stepOnly) || ((_stepOnly) && (_mapType.equals(GeneratorConstants.INPUT_MAP)) || (!flowServiceToGenerate.equals(generatedFlowServiceLabel)))) {
            regenerateCaseMapService(flowServiceToGenerate, generatedFlowServiceLabel, logicProcessModel, logicProcessStepModel, logicProcessGeneratedComponentsModel);
        }
        String flowOutputMappingToGenerate = ((ILogicTaskProcessStepModel) logicProcessStepModel).getOutputMappingService();
        String generatedOutputMappingServiceLabel = logicProcessStepGeneratedComponentModel != null ? logicProcessStepGeneratedComponentModel.getOutputMappingService() : "";
        if ((!_stepOnly) || ((_stepOnly) && (_mapType.equals(GeneratorConstants.OUTPUT_MAP)) || (!flowOutputMappingToGenerate.equals(generatedOutputMappingServiceLabel)))) {
            regenerateCaseMapService(flowOutputMappingToGenerate, generatedOutputMappingServiceLabel, logicProcessModel, logicProcessStepModel, logicProcessGeneratedComponentsModel);
        }
    }

    /**
     * Brings one of a call activity's two map services in line with the model. It handles only a
     * missing service, which is generated again, and a renamed one, which is moved; signatures and
     * bodies are left untouched.
     */
    private void regenerateCallActivityFlowService(ILogicProcessModel logicProcessModel, ILogicCallActivityStepModel logicProcessStepModel, ILogicProcessGeneratedComponentsModel logicProcessGeneratedComponentsModel, String modifiedStepId) throws IntegrationServerConnectionException {
        if (modifiedStepId.contains("PRECALL_")) {
            logicProcessStepModel.setStartFlow(true);
        } else {
            logicProcessStepModel.setStartFlow(false);
        }
        FlowServiceUtils.getInstance(genLog);

        String processStepId = logicProcessStepModel.getStepId();
        ILogicServerModel logicServerModel = logicProcessStepModel.getLogicServerModel();
        if (logicProcessModel.getIsModelVersionFirstGeneration()) {
            logicProcessGeneratedComponentsModel = logicProcessModel.getClonedLogicProcessGeneratedComponentsModel();
        }
        ILogicProcessStepGeneratedComponentModel logicProcessStepGeneratedComponentModel = logicProcessGeneratedComponentsModel.getProcessStepGeneratedComponentModel(processStepId);

        String logicServer = logicServerModel.getLogicServer();
        String processStepLabel = logicProcessStepModel.getStepLabel();
        String generatedFlowServiceLabel = "";

        // The recorded name is the receipt's folder with its colon plus the input map name for
        // PRECALL_ or the output map name for POSTCALL_.
        if (logicProcessStepGeneratedComponentModel != null) {
            String namespace = logicProcessStepGeneratedComponentModel.getGeneratedComponentQualifiedName().substring(0, logicProcessStepGeneratedComponentModel.getGeneratedComponentQualifiedName().indexOf(":") + 1);
            if (logicProcessStepModel.getStartFlow()) {
                generatedFlowServiceLabel = namespace + logicProcessStepGeneratedComponentModel.getInputMappingService();
            } else {
                generatedFlowServiceLabel = namespace + logicProcessStepGeneratedComponentModel.getOutputMappingService();
            }
        }

        String flowServiceToGenerateNamespace = logicProcessStepModel.getComponentToGenerateNamespace();

        IIntegrationServerClient isServerClient = null;
        try {
            isServerClient = this._generatorConnectionManager.getConnectionToIS(logicServer);
        } catch (Exception e) {
            this.genLog.log(new CodeGenMessage(this._mesgIdGenerator.nextInt(), logicProcessStepModel.getStepId(), Messages.getString("generator.unableToConnectToIS", new Object[]{logicServer}), "Error", e));

            throw new IntegrationServerConnectionException(e.getMessage());
        }
        // With no receipt entry the recorded name stays empty.
        NSName flowServiceNSName = NSName.create(generatedFlowServiceLabel);
        // The target name is the step's folder, a colon, then makeInvokeName of the prefixed id.
        String flowServiceToGenerate = flowServiceToGenerateNamespace + ":" + GeneratorUtils.makeInvokeName(modifiedStepId);
        NSName flowServiceToGenerateNSName = NSName.create(flowServiceToGenerate);

        isServerClient.clearCache();

        NSService generatedFlowService = null;
        NSNode node = null;
        if (flowServiceNSName != null) {
            node = isServerClient.getNode(flowServiceNSName);
        }
        // A missing service is regenerated under a normalized prefix: PRECALL_ is added only when
        // missing. For POSTCALL_ any PRECALL_ is stripped first, so PRECALL_A gives POSTCALL_A.
        if (node == null) {
            Vector args = new Vector();
            args.add(logicProcessStepModel.getStepLabel());
            args.add(logicProcessStepModel.getStepId());

            this.genLog.log(new CodeGenMessage(0, logicProcessStepModel.getStepId(), Messages.getString("generator.regenerating"), args, "Status"));
            // The service is missing: generate it again under a PRECALL_ or POSTCALL_ name
            if (logicProcessStepModel.getStartFlow()) {
                String modId = logicProcessStepModel.getComponentToGenerate();
                if (!modId.startsWith("PRECALL_")) {
                    modId = "PRECALL_" + modId;
                }
                generateCallActivityFlowService(logicProcessStepModel, modId);
            } else {
                // This mirrors the name normalization in generateFlowServices, so both paths
                // produce the same names.
                String modId = logicProcessStepModel.getComponentToGenerate();
                if (modId.startsWith("PRECALL_")) {
                    modId = modId.substring("PRECALL_".length());
                }
                modId = "POSTCALL_" + modId;
                generateCallActivityFlowService(logicProcessStepModel, modId);
            }
            return;
        }
        // A node that is not a service is left alone here.
        if ((node instanceof NSService)) {
            generatedFlowService = (NSService) node;
            String packageToGenerate = this._logicProcessModel.getPackageName();
            // A service whose name changed is moved into the model's package, which is created if
            // missing, and fetched again under its new name.
            if (!flowServiceToGenerate.equals(generatedFlowServiceLabel)) {
                Vector messageArgs = new Vector();
                messageArgs.add(processStepLabel);
                messageArgs.add(generatedFlowServiceLabel);
                messageArgs.add(flowServiceToGenerate);

                this.genLog.log(new CodeGenMessage(this._mesgIdGenerator.nextInt(), processStepLabel, Messages.getString("generator.movingFlowService"), messageArgs, "Status"));

                NSPackage pkg = isServerClient.getPackage(packageToGenerate);
                if (pkg == null) {
                    pkg = isServerClient.createPackage(packageToGenerate);
                }
                isServerClient.moveNode(generatedFlowService, pkg, flowServiceToGenerateNSName, true);
                generatedFlowService = (NSService) isServerClient.getNode(flowServiceToGenerateNSName);
            }
        }
    }

	
	/**
	 * Regenerates one of a subprocess's two map services. Missing or unrecorded services are
	 * rebuilt; an existing one is moved if renamed, then its invoke, input and output signatures
	 * and folder are brought up to date as for ordinary steps.
	 */
	private void regenerateSubprocessFlowService(ILogicProcessModel logicProcessModel, ILogicSubprocessStepModel logicProcessStepModel, 
			ILogicProcessGeneratedComponentsModel logicProcessGeneratedComponentsModel, String modifiedStepId) throws IntegrationServerConnectionException {
		if (modifiedStepId.contains("PRECALL_"))
			logicProcessStepModel.setStartFlow(true);
		else
			logicProcessStepModel.setStartFlow(false);
			
		FlowServiceUtils flowUtil = FlowServiceUtils.getInstance(genLog);
		String processStepId = logicProcessStepModel.getStepId();
		ILogicServerModel logicServerModel = logicProcessStepModel.getLogicServerModel();
		if (logicProcessModel.getIsModelVersionFirstGeneration()) {
			logicProcessGeneratedComponentsModel = logicProcessModel.getClonedLogicProcessGeneratedComponentsModel();
		}
		ILogicProcessStepGeneratedComponentModel logicProcessStepGeneratedComponentModel = 
			logicProcessGeneratedComponentsModel.getProcessStepGeneratedComponentModel(processStepId);
		String logicServer = logicServerModel.getLogicServer();
		
		String processStepLabel = logicProcessStepModel.getStepLabel();
		
		String generatedFlowServiceLabel = "";

		// The recorded name joins the receipt's folder with its colon to the input or output map
		// name, chosen by the start-flow flag set above.
		if (logicProcessStepGeneratedComponentModel != null) {
		    String namespace = logicProcessStepGeneratedComponentModel.getGeneratedComponentQualifiedName().
		    substring(0, logicProcessStepGeneratedComponentModel.getGeneratedComponentQualifiedName().indexOf(":") + 1);
		    if (logicProcessStepModel.getStartFlow())
				generatedFlowServiceLabel = namespace + logicProcessStepGeneratedComponentModel.getInputMappingService();
		    else
		    	generatedFlowServiceLabel = namespace + logicProcessStepGeneratedComponentModel.getOutputMappingService();
		}

		String flowServiceToGenerateNamespace = logicProcessStepModel.getComponentToGenerateNamespace();
		IIntegrationServerClient isServerClient = null;
		try {
			isServerClient = _generatorConnectionManager.getConnectionToIS(logicServer);
		}
		catch (Exception e) {
			genLog.log(new CodeGenMessage(_mesgIdGenerator.nextInt() ,logicProcessStepModel.getStepId(),
					Messages.getString("generator.unableToConnectToIS",new Object[] {logicServer}),
					"Error", e));
			throw new IntegrationServerConnectionException(e.getMessage());
		}
		
		NSName flowServiceNSName = NSName.create(generatedFlowServiceLabel);

		// The target name is the step's folder, a colon, then makeInvokeName of the prefixed id.
		String flowServiceToGenerate = flowServiceToGenerateNamespace + ":"+GeneratorUtils.makeInvokeName(modifiedStepId);
		
		NSName flowServiceToGenerateNSName = NSName.create(flowServiceToGenerate);
		
	    // Clears out the service cache on the server.
		isServerClient.clearCache();
		
		
		
		NSNode node = null;
		
		if (flowServiceNSName != null)
		    node = isServerClient.getNode(flowServiceNSName);
		
		// A missing service is regenerated with the prefix added directly to the component name,
		// without the normalization the call-activity path applies.
		if (node == null) {
			Vector args = new Vector();
			args.add(logicProcessStepModel.getStepLabel());
			args.add(logicProcessStepModel.getStepId());
			genLog.log(new CodeGenMessage(0, logicProcessStepModel.getStepId(), Messages.getString("generator.regenerating")
					,args,  "Status"));
			// The start-flow flag set at the top of the method picks PRECALL_ or POSTCALL_.
			if (logicProcessStepModel.getStartFlow()) {
				String modId = "PRECALL_"+ logicProcessStepModel.getComponentToGenerate();
				generateSubprocessFlowService(logicProcessStepModel, modId);
			} else {
				String modId = "POSTCALL_"+ logicProcessStepModel.getComponentToGenerate();
				generateSubprocessFlowService(logicProcessStepModel, modId);
			}
			return;
		}
		// Without a receipt entry the service is regenerated the same way as when it is missing.
		if (logicProcessStepGeneratedComponentModel == null) {
			Vector args = new Vector();
			args.add(logicProcessStepModel.getStepLabel());
			args.add(logicProcessStepModel.getStepId());
			genLog.log(new CodeGenMessage(0, logicProcessStepModel.getStepId(), Messages.getString("generator.regenerating")
					,args,  "Status"));
			if (logicProcessStepModel.getStartFlow()) {
				String modId = "PRECALL_"+ logicProcessStepModel.getComponentToGenerate();
				generateSubprocessFlowService(logicProcessStepModel, modId);
			} else {
				String modId = "POSTCALL_"+ logicProcessStepModel.getComponentToGenerate();
				generateSubprocessFlowService(logicProcessStepModel, modId);
			}
			return;
		}

		
		String packageToGenerate = _logicProcessModel.getPackageName();

		NSService generatedFlowService = null;

		boolean hasFlowServiceToInvokeChanged = false;
		String generatedComponentToInvoke = logicProcessStepGeneratedComponentModel.getGeneratedComponentToInvokeQualName();

		// From here the logic follows regenerateFlowService, applied to the prefixed subprocess
		// service.
		if (node instanceof NSService) {
			generatedFlowService = (NSService) node;
			if (generatedFlowService == null) {
				Vector args = new Vector();
				args.add(logicProcessStepModel.getStepLabel());
				args.add(logicProcessStepModel.getStepId());
				genLog.log(new CodeGenMessage(0, logicProcessStepModel.getStepId(), Messages.getString("generator.regenerating")
						,args,  "Status"));
				if (logicProcessStepModel.getStartFlow()) {
					String modId = "PRECALL_"+ logicProcessStepModel.getComponentToGenerate();
					generateSubprocessFlowService(logicProcessStepModel, modId);
				} else {
					String modId = "POSTCALL_"+ logicProcessStepModel.getComponentToGenerate();
					generateSubprocessFlowService(logicProcessStepModel, modId);
				}
				return;
			}
			// A changed name moves the service into the model's package and refetches it, as in
			// regenerateFlowService.
			if (!flowServiceToGenerate.equals(generatedFlowServiceLabel)) {
				Vector messageArgs = new Vector();
				messageArgs.add(processStepLabel);
				messageArgs.add(generatedFlowServiceLabel);
				messageArgs.add(flowServiceToGenerate);
				genLog.log(new CodeGenMessage(_mesgIdGenerator.nextInt() ,processStepLabel,
						Messages.getString("generator.movingFlowService"),
						messageArgs, 
						"Status"));
				NSPackage pkg = isServerClient.getPackage(packageToGenerate);
				if (pkg == null) {
					pkg = isServerClient.createPackage(packageToGenerate);
				}
				
				isServerClient.moveNode(generatedFlowService, pkg ,flowServiceToGenerateNSName, true);
				generatedFlowService = (NSService) isServerClient.getNode(flowServiceToGenerateNSName);
			}


			// An EMPTY or GATEWAY step with an unchanged recorded type ends here. A changed type
			// deletes the old flow and continues.
			if (logicProcessStepModel.getStepType().equals(ILogicProcessStepModel.StepType.EMPTY) || logicProcessStepModel.getStepType().equals(ILogicProcessStepModel.StepType.GATEWAY)) {
				if (logicProcessStepGeneratedComponentModel.getStepType().equals(logicProcessStepModel.getStepType().name()))
					return;
				else
					flowUtil.deleteOldFlow(logicProcessStepModel, node, _generatorConnectionManager);
			}
			
			// The invoke counts as changed when the body lacks a top-level invoke of the recorded
			// service.
			if ((generatedComponentToInvoke != null) && !generatedComponentToInvoke.equals("")) {
				hasFlowServiceToInvokeChanged = !doesFlowServiceToInvokeExist(generatedFlowService, generatedComponentToInvoke);
			}

			
			// A JMS flip on a receive or signal step rebuilds through generateFlowService when the
			// start service is required.
			if (logicProcessGeneratedComponentsModel.getIsJMS() != logicProcessModel.getIsJMS()) {
				if (logicProcessStepModel.getStepType().equals(ILogicProcessStepModel.StepType.RECEIVE) ||
						logicProcessStepModel.getStepType().equals(ILogicProcessStepModel.StepType.SIGNAL)) {
						Vector args = new Vector();
					args.add(logicProcessStepModel.getStepLabel());
					args.add(logicProcessStepModel.getStepId());
					genLog.log(new CodeGenMessage(0,logicProcessStepModel.getStepId(), 
							Messages.getString("generator.regenerating")
							, args, "Status"));
					if (logicProcessStepModel.getIsStartStepServiceRequired()) {
						generateFlowService(logicProcessStepModel);
					}
					return;
				} 
			}

			// A changed, new or removed invoked service all set the change flag, the same as in
			// regenerateFlowService.
			String componentToInvoke = logicProcessStepModel.getComponentToInvoke();


			if ((componentToInvoke != null) && !componentToInvoke.equals("")) {
				// Either there was no component generated BEFORE or the latest component is not the same as the generated one

				if (generatedComponentToInvoke != null) {
					if (!generatedComponentToInvoke.equals(componentToInvoke)) {
						hasFlowServiceToInvokeChanged = true;
					}
				}
				else {
					hasFlowServiceToInvokeChanged = true; 
				}

			} 
			else {
				// invoke step has been removed
				if ((generatedComponentToInvoke != null) && (generatedComponentToInvoke.length() != 0)) {
					hasFlowServiceToInvokeChanged = true;  	
				}
			}
			
			// The retrieval sequence is refreshed before any invoke change.
			addTNDocViewFlowInvokeStep(generatedFlowService, logicProcessStepModel);
			
			if ((logicProcessStepModel) instanceof LogicTerminateStepModel) {
				addTerminateFlowService(generatedFlowService, logicProcessStepModel);
			}
			
			
			
			// Unlike regenerateFlowService, here a changed invoke on a WS receive step rebuilds
			// its request and reply pipeline, while other steps get their invoke replaced.
			if (hasFlowServiceToInvokeChanged) {
				if (logicProcessStepModel instanceof LogicWebServiceReceiveStepModel) {
					addWebServiceReceiveFlowServices(generatedFlowService, (LogicWebServiceReceiveStepModel) logicProcessStepModel);
				} else {
					Vector args = new Vector();
					args.add(logicProcessStepModel.getStepLabel());
					args.add(logicProcessStepModel.getStepId());
					genLog.log(new CodeGenMessage(0, logicProcessStepModel.getStepId(), Messages.getString("generator.updateServiceToInvoke")
							,args, "Status"));
					boolean update = true;
					if (!(logicProcessStepModel instanceof LogicTerminateStepModel)) {
						flowUtil.deleteOldInvokeFlowService(generatedFlowService, logicProcessStepModel, generatedComponentToInvoke);
						addInvokeFlowService(generatedFlowService, logicProcessStepModel,update);
					}
				}
			}

			// The input signature checks compare current document user names with the recorded
			// inputs and with the stored signature fields.
			HashMap subscribedDocuments = logicProcessStepModel.getLogicProcessStepSubscribedDocumentModel();
			HashMap inputPipelineDocuments = logicProcessStepModel.getProcessStepInputPipelineDocumentModels();

			HashMap generatedInputs = logicProcessStepGeneratedComponentModel.getInputs();
			Set generatedInputNames = generatedInputs.keySet();


			Set subscribedDocumentUserNames = subscribedDocuments.keySet();
			
			boolean hasFlowServiceInputSignatureChanged = false;
			boolean hasFlowServiceOutputSignatureChanged = false;

			NSRecord inputSigRecord = null;
			NSRecord outputSigRecord = null;


			// A missing signature means both sides are rebuilt.
			NSSignature nsSignature = generatedFlowService.getSignature();
			if (nsSignature != null) {
				
				inputSigRecord = nsSignature.getInput();
				outputSigRecord = nsSignature.getOutput();

				HashSet inputDocumentsToGenerate = new HashSet();

				Iterator docUserNameIter = subscribedDocumentUserNames.iterator();
				while (docUserNameIter.hasNext()) {
				    String documentUserName = (String) docUserNameIter.next();
				    ILogicProcessStepDocumentModel documentModel = (ILogicProcessStepDocumentModel) subscribedDocuments.get(documentUserName);
				    String documentQualName = documentModel.getDocumentQualifiedName();

				    String documentStoredName = documentUserName + "-" + documentQualName;
				    inputDocumentsToGenerate.add(documentUserName);

				
				    if (!generatedInputNames.contains(documentUserName)) {
				    	hasFlowServiceInputSignatureChanged = true;
				    	break;
				    }
					
				}
				
				Set inputPipelineDocumentUserNames = new HashSet();
				if (!hasFlowServiceInputSignatureChanged) {
					inputPipelineDocumentUserNames = inputPipelineDocuments.keySet();

					docUserNameIter = inputPipelineDocumentUserNames.iterator();
					while (docUserNameIter.hasNext()) {
					    String documentUserName = (String) docUserNameIter.next();

					    ILogicProcessStepDocumentModel documentModel = (ILogicProcessStepDocumentModel) inputPipelineDocuments.get(documentUserName);
						String documentQualName = documentModel.getDocumentQualifiedName();

						String documentStoredName = documentUserName + "-" + documentQualName;
						inputDocumentsToGenerate.add(documentUserName);
						
						if (!generatedInputNames.contains(documentUserName)) {
							hasFlowServiceInputSignatureChanged = true;
							break;
						}
					}
				}
				// Referenced-process start steps compare subprocess subscribed documents, and a
				// change forces both sides to be rebuilt.
				if (logicProcessStepModel instanceof ILogicReferencedProcessStartStepModel) {
					ILogicReferencedProcessStartStepModel refStartModel = (ILogicReferencedProcessStartStepModel) logicProcessStepModel;
					boolean hasRefSignatureChanged = flowUtil.checkDocumentDifference(refStartModel.getSubProcessStepSubscribedDocumentModel(), logicProcessStepGeneratedComponentModel.getSubProcessInputSubscribedDocs());
					if (hasRefSignatureChanged) {
						hasFlowServiceOutputSignatureChanged = true; 
						hasFlowServiceInputSignatureChanged = true;
					}
				}
				if (!hasFlowServiceInputSignatureChanged) {
					Iterator iter = generatedInputNames.iterator();
					
					while (iter.hasNext()) {
						String documentUserName = (String) iter.next();
						// The recorded name's suffix after '-' is dropped before comparison.
						if (documentUserName.indexOf("-") != -1) {
							documentUserName = documentUserName.substring(0, documentUserName.indexOf("-"));
						}
						if (!inputDocumentsToGenerate.contains(documentUserName)) {
							hasFlowServiceInputSignatureChanged = true;
							break;
						}
					}
					boolean hasProcessData = false;
					for (int i= 0; i< inputSigRecord.getFieldCount(); i++) {	
						NSField nsField = inputSigRecord.getField(i);
						String documentUserName = nsField.getName();
						if (documentUserName.equals("ProcessData")) {
							hasProcessData = true;
						}
					}
					if (!hasProcessData) {
						hasFlowServiceInputSignatureChanged = true;
					}
					// The field count minus one for ProcessData must equal the number of current
					// documents.
					int inputSize = inputSigRecord.getFieldCount() - 1;
					if (inputSize != inputDocumentsToGenerate.size()) {
						hasFlowServiceInputSignatureChanged = true;
					}
				}
			}
			else { 
				hasFlowServiceInputSignatureChanged = true; 	
			}
			
				hasFlowServiceInputSignatureChanged = true;
			// The rebuilt input record gets ProcessData appended, except for WS receive steps.
			if (hasFlowServiceInputSignatureChanged) {

			    Vector args = new Vector();
			    args.add(logicProcessStepModel.getStepLabel());
			    args.add(logicProcessStepModel.getStepId());
				genLog.log(new CodeGenMessage(0, logicProcessStepModel.getStepId(), Messages.getString("generator.updatingInputSignatureOfWrapperFlow")
						,args, "Status"));
				inputSigRecord = createInputNSSignatureRecord(isServerClient, logicProcessStepModel);
				
				
				// ProcessData is added only when the server returns the document.
				if (!(logicProcessStepModel instanceof LogicWebServiceReceiveStepModel)) {
					NSField field = (NSField) isServerClient.getNode(NSName.create("pub.prt:ProcessData"));
					if (field != null) {
						NSRecordRef recRef = new NSRecordRef(isServerClient.getNamespace(),"ProcessData",(NSRecord) field, 0);
						inputSigRecord.addField(recRef);
					}
				}
				
			}

			HashMap generatedOutputs = logicProcessStepGeneratedComponentModel.getOutputs();

			Set generatedOutputNames = generatedOutputs.keySet();

			logicProcessStepModel.getLogicProcessStepPublishedDocumentModel();

			HashMap outputPipelineDocuments = logicProcessStepModel.getProcessStepOutputPipelineDocumentModels();


			HashSet outputDocumentsToGenerate = new HashSet();

			// The output checks look at output pipeline documents only. Published documents are
			// not compared here.
			if (nsSignature != null) {
				
				Set outputPipelineDocumentUserNames = outputPipelineDocuments.keySet();
				if (!hasFlowServiceOutputSignatureChanged) {
					Iterator docUserNameIter = outputPipelineDocumentUserNames.iterator();

					while (docUserNameIter.hasNext()) {
					    String documentUserName = (String) docUserNameIter.next();

					    ILogicProcessStepDocumentModel documentModel = (ILogicProcessStepDocumentModel) outputPipelineDocuments.get(documentUserName);
						String documentQualName = documentModel.getDocumentQualifiedName();

						String documentStoredName = documentUserName + "-" + documentQualName;
						outputDocumentsToGenerate.add(documentUserName);
						
						
						if (!generatedOutputNames.contains(documentUserName)) {
							
					    	hasFlowServiceOutputSignatureChanged = true;
					    	break;
						}
					}
				}
				if (outputSigRecord != null) {

					for (int i= 0; i< outputSigRecord.getFieldCount(); i++) {
						
						NSField nsField = outputSigRecord.getField(i);
						
						String documentUserName = nsField.getName();
					}	
					int outputSize = outputSigRecord.getFieldCount();
					// Fewer output fields than current pipeline documents counts as changed.
					if (outputSize < outputDocumentsToGenerate.size()) {
						hasFlowServiceOutputSignatureChanged = true;
					}
				}
			} else { hasFlowServiceOutputSignatureChanged = true; }

			// Publish and referenced-process end steps get their own difference checks when
			// nothing else changed.
			if (!hasFlowServiceOutputSignatureChanged) {
				if (logicProcessStepModel instanceof ILogicPublishStepModel) {
					ILogicPublishStepModel publishModel = (ILogicPublishStepModel) logicProcessStepModel;
					hasFlowServiceOutputSignatureChanged = flowUtil.publishDocChange(publishModel, logicProcessStepGeneratedComponentModel);
					if (hasFlowServiceOutputSignatureChanged) {
						addPublishDataMapping(generatedFlowService, publishModel);
					}
				}
				if (logicProcessStepModel instanceof ILogicReferencedProcessEndStepModel) {
					ILogicReferencedProcessEndStepModel refEndModel = (ILogicReferencedProcessEndStepModel) logicProcessStepModel;
					hasFlowServiceOutputSignatureChanged = flowUtil.checkDocumentDifference(refEndModel.getSubProcessStepReturnDocumentModel(), logicProcessStepGeneratedComponentModel.getSubProcessOutputSubscribedDocs());
				}
			}
			
			hasFlowServiceOutputSignatureChanged = true;
			// WS receive steps always get their output record rebuilt.
			if (hasFlowServiceOutputSignatureChanged || logicProcessStepModel instanceof ILogicWebServiceReceiveStepModel) {

				Vector args = new Vector();
			    args.add(logicProcessStepModel.getStepLabel());
			    args.add(logicProcessStepModel.getStepId());
				genLog.log(new CodeGenMessage(0,logicProcessStepModel.getStepId(), Messages.getString("generator.updatingOutputSignatureOfWrapperFlow")
						,args, "Status"));
				outputSigRecord = createOutputNSSignatureRecord(isServerClient, logicProcessStepModel);
			}

			// The signature is stored only once both records are present.
			if((inputSigRecord != null) && (outputSigRecord != null)) {
				nsSignature = new NSSignature(inputSigRecord, outputSigRecord);
				generatedFlowService.setSignature(nsSignature);
				if (!logicProcessStepModel.getIsJMS() && logicProcessStepModel.getIsEDA()) {
				}
				isServerClient.putNode(generatedFlowService);
			}


			boolean hasFlowServiceNamespaceChanged = false;

			// The folder before ':' is compared with the step's current folder, and a difference
			// moves the service again.
			String generatedFlowServiceFolder = generatedFlowServiceLabel.substring(0, generatedFlowServiceLabel.indexOf(":"));
			String flowServiceFolderToGenerate = logicProcessStepModel.getComponentToGenerateNamespace();
			if (!generatedFlowServiceFolder.equals(flowServiceFolderToGenerate)) {
				hasFlowServiceNamespaceChanged = true;
			}

			// The move target is the full new name in the model's package.
			if (hasFlowServiceNamespaceChanged) {
				Vector args = new Vector();
				args.add(processStepLabel);
				args.add(generatedFlowServiceFolder);
				args.add(flowServiceFolderToGenerate);
				genLog.log(new CodeGenMessage(0, logicProcessStepModel.getStepId(), Messages.getString("generator.movingFlowService")
						,args, "Status"));
				NSName nsFlowName = NSName.create(flowServiceToGenerate);
				isServerClient.moveNode(generatedFlowService, isServerClient.getPackage(packageToGenerate), nsFlowName ,true);
			}

		}
		else {
			// A node that is not a service is replaced by a fresh generation.
			Vector args = new Vector();
			args.add(logicProcessStepModel.getStepLabel());
			args.add(logicProcessStepModel.getStepId());
			genLog.log(new CodeGenMessage(0, logicProcessStepModel.getStepId(), Messages.getString("generator.regenerating")
					,args,  "Status"));
			generateFlowService(logicProcessStepModel);
		}

	}


	
	/**
	 * Checks the three services of a typed task in turn: the queue-task wrapper, the input map and
	 * the output map. If one check rebuilds the step from scratch, that rebuild created all three
	 * services, so the remaining checks are skipped.
	 */
	private void regenerateTaskFlowService(ILogicProcessModel logicProcessModel,
			ILogicProcessStepModel logicProcessStepModel,
			ILogicProcessGeneratedComponentsModel logicProcessGeneratedComponentsModel) throws Exception {
		String processStepId = logicProcessStepModel.getStepId();

		ILogicServerModel logicServerModel = logicProcessStepModel.getLogicServerModel();
		
		// on the first generation of a model version, use the cloned generated components model
		if(logicProcessModel.getIsModelVersionFirstGeneration()) {
			logicProcessGeneratedComponentsModel = logicProcessModel.getClonedLogicProcessGeneratedComponentsModel();
		}
		
		ILogicProcessStepGeneratedComponentModel logicProcessStepGeneratedComponentModel = logicProcessGeneratedComponentsModel.getProcessStepGeneratedComponentModel(processStepId);		
		String logicServer = logicServerModel.getLogicServer();
		
		// blank when no component has been generated yet
		String generatedFlowServiceQualLabel = ""; 
			
		// check if we have already generated component
		if(logicProcessStepGeneratedComponentModel != null) {
			generatedFlowServiceQualLabel =	logicProcessStepGeneratedComponentModel.getGeneratedComponentQualifiedName();
	
		}
		
		// get the logic process component namespace
		String flowServiceToGenerateNamespace = logicProcessStepModel.getComponentToGenerateNamespace();
		
		// no namespace set: build the default one
		if(flowServiceToGenerateNamespace == null || flowServiceToGenerateNamespace.equals("")) {
			// Default folder: package, package, process label, label plus version, server, each
			// label part through makeInvokeName. P, Order, 2 and S1 give P.P.Order.Order2.S1 when
			// makeInvokeName leaves them unchanged.
			flowServiceToGenerateNamespace = logicProcessModel.getPackageName()+"."+
				logicProcessModel.getPackageName()+"."+
				GeneratorUtils.makeInvokeName(logicProcessModel.getProcessLabel())+"."+
				GeneratorUtils.makeInvokeName(logicProcessModel.getProcessLabel()+
					logicProcessModel.getProcessVersion())+"."+
				GeneratorUtils.makeInvokeName(logicServer);
			
		}
		
		// current name
		String flowName = logicProcessStepModel.getComponentToGenerate();
		String flowNameFullyQualified = flowServiceToGenerateNamespace+":"+
									flowName;

		String flowServiceToGenerate = ((ILogicTaskProcessStepModel)logicProcessStepModel).getInputMappingService();
		String flowOutputMappingToGenerate = ((ILogicTaskProcessStepModel)logicProcessStepModel).getOutputMappingService();
		// The queue wrapper's target name is the folder, a colon, the component and _QueueTask.
		String flowQueueTaskToGenerate =  flowServiceToGenerateNamespace+":"+
											logicProcessStepModel.getComponentToGenerate()+QUEUE_TASK;

		// The recorded input and output map names come from the receipt, or are empty when there
		// is no entry.
		String generatedFlowServiceLabel = (logicProcessStepGeneratedComponentModel != null) ? logicProcessStepGeneratedComponentModel.getInputMappingService() :
			""; 
		
		String generatedOutputMappingServiceLabel = (logicProcessStepGeneratedComponentModel != null) ? logicProcessStepGeneratedComponentModel.getOutputMappingService() :
			""; 
	
		// The queue wrapper was recorded as the step's generated component, so its recorded name
		// is the receipt's qualified name.
		String generatedQueueTaskServiceLabel = generatedFlowServiceQualLabel;

		// check queue task, input mapping and output mapping services in turn
		if(regenerateTaskFor(flowQueueTaskToGenerate, generatedQueueTaskServiceLabel, logicProcessModel, logicProcessStepModel, logicProcessGeneratedComponentsModel)){
			// true means generateFlowService has rebuilt the whole step.
			return;
		}
		
		// The input map is checked only when the queue wrapper was kept.
		if(regenerateTaskFor(flowServiceToGenerate, generatedFlowServiceLabel, logicProcessModel, logicProcessStepModel, logicProcessGeneratedComponentsModel)){
			return;
		}

		// The output map is checked last. Its result does not change what happens next.
		if(regenerateTaskFor(flowOutputMappingToGenerate, generatedOutputMappingServiceLabel, logicProcessModel, logicProcessStepModel, logicProcessGeneratedComponentsModel)){
			return;
		}
		
	}


  // Returns true when the step's flow service had to be generated from scratch; otherwise an existing
  // wrapper flow service is moved and/or has its signatures and data mappings updated, and false is returned.
  private boolean regenerateTaskFor(String flowServiceToGenerate, String generatedFlowServiceLabel, ILogicProcessModel logicProcessModel, ILogicProcessStepModel logicProcessStepModel, ILogicProcessGeneratedComponentsModel logicProcessGeneratedComponentsModel) throws Exception {
    // Returns true only when generateFlowService rebuilt the step. Otherwise an existing wrapper
    // may be moved, re-signed or have its mappings redone, and false is returned.
    boolean hasFlowServiceInputSignatureChanged = false;
    FlowServiceUtils flowUtil = FlowServiceUtils.getInstance(genLog);
    String processStepId = logicProcessStepModel.getStepId();
    // The receipt entry is read from the receipt passed in, which the caller replaced with the
    // cloned receipt on a version's first generation.
    ILogicProcessStepGeneratedComponentModel logicProcessStepGeneratedComponentModel = logicProcessGeneratedComponentsModel.getProcessStepGeneratedComponentModel(processStepId);
    ILogicServerModel logicServerModel = logicProcessStepModel.getLogicServerModel();

    String logicServer = logicServerModel.getLogicServer();
    String processStepLabel = logicProcessStepModel.getStepLabel();
    IIntegrationServerClient isServerClient = null;
    try {
      isServerClient = _generatorConnectionManager.getConnectionToIS(logicServer);
    } catch (Exception e) {
      genLog.log(new CodeGenMessage(_mesgIdGenerator.nextInt(), processStepId, Messages.getString("generator.unableToConnectToIS", new Object[] { logicServer}), "Error", e));
      throw e;
    }
    // An empty recorded name is turned into an NSName, and the lookup below then finds no node.
    NSName flowServiceNSName = NSName.create(generatedFlowServiceLabel);
    NSName flowServiceToGenerateNSName = NSName.create(flowServiceToGenerate);
    isServerClient.clearCache();
    // The cache was cleared first, so this lookup sees services moved or deleted earlier in the
    // run.
    NSNode node = isServerClient.getNode(flowServiceNSName);
    // Any missing, unrecorded or non-service node leads to a full rebuild of the step and a true
    // result.
    if (node == null) {
      genLog.log(new CodeGenMessage(_mesgIdGenerator.nextInt(), processStepLabel, Messages.getString("generator.generatingTaskFlowSteps"), "Status"));
      generateFlowService(logicProcessStepModel);
      return true;
    }
    if (logicProcessStepGeneratedComponentModel == null) {
      generateFlowService(logicProcessStepModel);
      return true;
    }

    NSService generatedFlowService;
    String packageToGenerate = _logicProcessModel.getPackageName();
    generatedFlowService = null;
    boolean flowHasMoved = false;
    String generatedComponentToInvoke = logicProcessStepGeneratedComponentModel.getGeneratedComponentToInvokeQualName();
    // A node of another kind under the recorded name also forces a rebuild.
    if (!(node instanceof NSService)) {
      generateFlowService(logicProcessStepModel);
      return true;
    }
    generatedFlowService = (NSService) node;
    if (generatedFlowService == null) {
      generateFlowService(logicProcessStepModel);
      return true;
    }
    // A renamed service is moved and refetched. An input map wrapper also has its task data
    // mapping rebuilt and is stored at once.
    if (!flowServiceToGenerate.equals(generatedFlowServiceLabel)) {
      Vector messageArgs = new Vector();
      messageArgs.add(processStepLabel);
      messageArgs.add(generatedFlowServiceLabel);
      messageArgs.add(flowServiceToGenerate);

      NSPackage pkg = isServerClient.getPackage(packageToGenerate);
      if (pkg == null) pkg = isServerClient.createPackage(packageToGenerate);

      flowHasMoved = true;
      genLog.log(new CodeGenMessage(0, logicProcessStepModel.getStepId(), Messages.getString("generator.movingFlowService"), messageArgs, "Status"));
      isServerClient.moveNode(generatedFlowService, pkg, flowServiceToGenerateNSName, true);
      generatedFlowService = (NSService) isServerClient.getNode(flowServiceToGenerateNSName);
      // The three wrappers are told apart by name suffix: _QueueTask, InputMapService and
      // OutputMapService.
      if (flowServiceToGenerate.endsWith("InputMapService")) {
        addTaskInputDataMappingToWrapperService(generatedFlowService, (ILogicTaskProcessStepModel) logicProcessStepModel);
        isServerClient.putNode(generatedFlowService);
        isServerClient.clearCache();
      }
    }

    if (generatedComponentToInvoke != null && !generatedComponentToInvoke.equals("") && doesFlowServiceToInvokeExist(generatedFlowService, generatedComponentToInvoke)) {
    }
    String componentToInvoke = logicProcessStepModel.getComponentToInvoke();
    if (componentToInvoke != null && !componentToInvoke.equals("") && (generatedComponentToInvoke != null && !generatedComponentToInvoke.equals(componentToInvoke))) {
    }
    Iterator docUserNameIter = null;
    boolean hasQueueTaskSignatureChanged = false;
    // Queue-wrapper check: the signature counts as changed when flowUtil reports changed business
    // data, when the stored task document holds an item no part names, or when it has fewer items
    // than parts.
    if (flowServiceToGenerate.endsWith(QUEUE_TASK)) {
      hasQueueTaskSignatureChanged = flowUtil.hasBusinessTaskDataChanged(logicProcessStepGeneratedComponentModel, (ILogicTaskProcessStepModel) logicProcessStepModel);
      List<ILogicTaskSignaturePartModel> inputSigData = ((ILogicTaskProcessStepModel) logicProcessStepModel).getTaskInputDocumentModel().getTaskSignatureParts();
      Iterator iter = inputSigData.iterator();
      // Part names map to their type strings. Only the names are used by this check.
      HashMap<String, String> inputDataToGenerate = new HashMap();
      while (iter.hasNext()) {
        ILogicTaskSignaturePartModel dataItem = (ILogicTaskSignaturePartModel) iter.next();
        inputDataToGenerate.put(dataItem.getName(), dataItem.getType());
      }
      NSRecord inputSigRecord = null;
      NSSignature nsSignature = generatedFlowService.getSignature();
      if (nsSignature != null) {
        inputSigRecord = nsSignature.getInput();
        // The first input field is taken to be the task document, as
        // createQueueTaskWrapperInputRecord adds it first. Its nested items are compared by name.
        NSField nsField = inputSigRecord.getField(0);
        for (int i = 0; i < ((NSRecord) nsField).getFieldCount(); i++) {
          NSField nsChildField = ((NSRecord) nsField).getField(i);
          String taskItemName = nsChildField.getName();
          if (!inputDataToGenerate.containsKey(taskItemName)) {
            hasQueueTaskSignatureChanged = true;
            break;
          }
        }
        // Stored {a} against parts {a, b} gives 1 < 2, which counts as changed. Stored {a, b, c}
        // against {a, b} was already caught by the name check.
        int inputSize = ((NSRecord) nsField).getFieldCount();
        if (inputSize < inputDataToGenerate.size()) {
          hasQueueTaskSignatureChanged = true;
        }
      } else {
        hasQueueTaskSignatureChanged = true;
      }
      // A changed task type id, a move, or a changed routing set also forces the queue wrapper to
      // be rebuilt.
      if (!logicProcessStepGeneratedComponentModel.getTaskTypeId().equals(((ILogicTaskProcessStepModel) logicProcessStepModel).getTaskTypeId())) hasQueueTaskSignatureChanged = true;
      if (flowHasMoved) hasQueueTaskSignatureChanged = true;
      if (logicProcessStepGeneratedComponentModel.getTaskRoutingRule() != null && !logicProcessStepGeneratedComponentModel.getTaskRoutingRule().equals(((ILogicTaskProcessStepModel) logicProcessStepModel).getRoutingSet())) hasQueueTaskSignatureChanged = true;
      // The rebuild installs the input-only signature and the queue task invoke, then stores the
      // service and clears the cache.
      if (hasQueueTaskSignatureChanged) {
        NSRecord inputRecord = null;
        inputRecord = createQueueTaskWrapperInputRecord(isServerClient, (ILogicTaskProcessStepModel) logicProcessStepModel);
        nsSignature = new NSSignature(inputRecord, null);
        generatedFlowService.setSignature(nsSignature);
        addQueueTaskToWrapperService(generatedFlowService, (ILogicTaskProcessStepModel) logicProcessStepModel);
        isServerClient.putNode(generatedFlowService);
        isServerClient.clearCache();
        genLog.log(new CodeGenMessage(_mesgIdGenerator.nextInt(), processStepLabel, Messages.getString("generator.updatingSignatureOfWrapperFlow"), generatedFlowServiceLabel, "Status"));
      }
    }
    // Input map check: every subscribed and input pipeline document must be recorded, and the
    // stored signature may hold only those documents plus ProcessData.
    if (flowServiceToGenerate.endsWith("InputMapService")) {
      HashMap subscribedDocuments = logicProcessStepModel.getLogicProcessStepSubscribedDocumentModel();
      HashMap inputPipelineDocuments = logicProcessStepModel.getProcessStepInputPipelineDocumentModels();
      HashMap generatedInputs = logicProcessStepGeneratedComponentModel.getInputs();
      Set generatedInputNames = null;
      if (generatedInputs != null) generatedInputNames = generatedInputs.keySet();
      Set subscribedDocumentUserNames = subscribedDocuments.keySet();
      NSRecord inputSigRecord = null;
      NSSignature nsSignature = generatedFlowService.getSignature();
      if (nsSignature != null) {
        inputSigRecord = nsSignature.getInput();
        HashSet inputDocumentsToGenerate = new HashSet();
        String documentName;
        ILogicProcessStepDocumentModel documentModel;
        docUserNameIter = subscribedDocumentUserNames.iterator();
        while (docUserNameIter.hasNext()) {
          // An empty or missing set of recorded inputs, together with at least one subscribed
          // document, counts as changed.
          if (generatedInputNames == null || generatedInputNames.size() == 0) {
            hasFlowServiceInputSignatureChanged = true;
            break;
          }
          String documentUserName = (String) docUserNameIter.next();
          documentModel = (ILogicProcessStepDocumentModel) subscribedDocuments.get(documentUserName);
          documentModel.getDocumentQualifiedName();
          documentName = documentUserName;
          inputDocumentsToGenerate.add(documentUserName);
          // Names are compared by document user name only. The qualified name read above plays no
          // part.
          if (!generatedInputNames.contains(documentName)) {
            hasFlowServiceInputSignatureChanged = true;
            break;
          }
        }
        Set inputPipelineDocumentUserNames = new HashSet();
        if (!hasFlowServiceInputSignatureChanged) {
          inputPipelineDocumentUserNames = inputPipelineDocuments.keySet();
          docUserNameIter = inputPipelineDocumentUserNames.iterator();
          while (docUserNameIter.hasNext()) {
            String documentUserName = (String) docUserNameIter.next();
            documentModel = (ILogicProcessStepDocumentModel) inputPipelineDocuments.get(documentUserName);
            documentModel.getDocumentQualifiedName();
            documentName = documentUserName;
            inputDocumentsToGenerate.add(documentUserName);
            // The pipeline check also catches a missing set of recorded inputs.
            if (generatedInputNames == null || !generatedInputNames.contains(documentName)) {
              hasFlowServiceInputSignatureChanged = true;
              break;
            }
          }
        }
        String documentUserName;
        if (!hasFlowServiceInputSignatureChanged) {
          if (generatedInputNames != null && generatedInputNames.size() < 0) {
            Iterator iter = generatedInputNames.iterator();
            while (iter.hasNext()) {
              documentUserName = (String) iter.next();
              if (documentUserName.indexOf("-") != -1) documentUserName = documentUserName.substring(0, documentUserName.indexOf("-"));
              if (!inputDocumentsToGenerate.contains(documentUserName)) {
                hasFlowServiceInputSignatureChanged = true;
                break;
              }
            }
          }
          // Any signature field other than ProcessData that is not a current document counts as a
          // change.
          boolean hasProcessData = false;
          for (int i = 0; i < inputSigRecord.getFieldCount(); i++) {
            NSField nsField = inputSigRecord.getField(i);
            documentUserName = nsField.getName();
            if (documentUserName.equals("ProcessData")) {
              hasProcessData = true;
            } else if (!inputDocumentsToGenerate.contains(documentUserName)) {
              hasFlowServiceInputSignatureChanged = true;
              break;
            }
          }
          if (!hasProcessData) hasFlowServiceInputSignatureChanged = true;
          // Here only fewer fields than documents counts as a change, with ProcessData excluded
          // from the count.
          int inputSize = inputSigRecord.getFieldCount() - 1;
          if (inputSize < inputDocumentsToGenerate.size()) {
            hasFlowServiceInputSignatureChanged = true;
          }
        }
      } else {
        hasFlowServiceInputSignatureChanged = true;
      }
      // A changed input gets a fresh input-only signature and a rebuilt task data mapping. The
      // service is stored and the cache cleared.
      if (hasFlowServiceInputSignatureChanged) {
        genLog.log(new CodeGenMessage(_mesgIdGenerator.nextInt(), processStepLabel, Messages.getString("generator.updatingInputSignatureOfWrapperFlow"), generatedFlowServiceLabel, "Status"));
        NSSignature nsInputSignature = createInputOnlyNSSignature(isServerClient, logicProcessStepModel);
        generatedFlowService.setSignature(nsInputSignature);
        addTaskInputDataMappingToWrapperService(generatedFlowService, (ILogicTaskProcessStepModel) logicProcessStepModel);
        isServerClient.putNode(generatedFlowService);
        isServerClient.clearCache();
      } else if (logicProcessModel.getIsModelVersionFirstGeneration()) {
        addTaskInputDataMappingToWrapperService(generatedFlowService, (ILogicTaskProcessStepModel) logicProcessStepModel);
        isServerClient.putNode(generatedFlowService);
        isServerClient.clearCache();
      } else if (flowUtil.hasBusinessTaskDataChanged(logicProcessStepGeneratedComponentModel, (ILogicTaskProcessStepModel) logicProcessStepModel)) {
        // Changed business task data rebuilds only the mapping and keeps the signature.
        addTaskInputDataMappingToWrapperService(generatedFlowService, (ILogicTaskProcessStepModel) logicProcessStepModel);
        isServerClient.putNode(generatedFlowService);
        isServerClient.clearCache();
      }
    }
    // Output map check: the task output parts are compared with the recorded output data items by
    // name and type, and the step's published and output pipeline documents with the recorded
    // outputs and the stored output fields.
    if (flowServiceToGenerate.endsWith("OutputMapService")) {
      boolean hasFlowServiceOutputSignatureChanged = false;
      boolean hasFlowOutputServiceInputSignatureChanged = false;
      // The recorded task output data items map each name to its type string.
      HashMap generatedInputs = logicProcessStepGeneratedComponentModel.getTaskTypeOutputDataItems();
      Set generatedInputNames = null;
      if (generatedInputs != null) generatedInputNames = generatedInputs.keySet();
      List<ILogicTaskSignaturePartModel> inputSigData = ((ILogicTaskProcessStepModel) logicProcessStepModel).getTaskOutputDocumentModel().getTaskSignatureParts();
      String taskDocumentUserName = ((ILogicTaskProcessStepModel) logicProcessStepModel).getTaskOutputDocumentModel().getDocumentUserName();
      // Having no recorded items while the task now has parts counts as changed.
      if ((generatedInputNames == null || generatedInputNames.size() == 0) && inputSigData.size() != 0) hasFlowOutputServiceInputSignatureChanged = true;
      Iterator iter = inputSigData.iterator();
      HashMap<String, String> inputDataToGenerate = new HashMap();
      while (iter.hasNext()) {
        ILogicTaskSignaturePartModel dataItem = (ILogicTaskSignaturePartModel) iter.next();
        inputDataToGenerate.put(dataItem.getName(), dataItem.getType());
        String inputDataName = dataItem.getName();
        String inputDataType = dataItem.getType();
        if (generatedInputs == null || generatedInputNames == null) {
          hasFlowOutputServiceInputSignatureChanged = true;
          break;
        }
        if (!generatedInputNames.contains(inputDataName)) {
          hasFlowOutputServiceInputSignatureChanged = true;
          break;
        }
        // A type change alone is enough: recorded amount with type 104 against a part with type
        // 105 counts as changed.
        if (!generatedInputs.get(inputDataName).equals(inputDataType)) {
          hasFlowOutputServiceInputSignatureChanged = true;
          break;
        }
      }
      NSRecord inputInputSigRecord = null;
      NSSignature nsInputSignature = generatedFlowService.getSignature();
      // The stored input signature must contain ProcessData, and its task document field must
      // still contain each recorded item that is among the current parts.
      if (!hasFlowOutputServiceInputSignatureChanged) {
        if (nsInputSignature != null) {
          inputInputSigRecord = nsInputSignature.getInput();
          NSField nsField = null;
          boolean hasProcessData = false;
          for (int i = 0; i < inputInputSigRecord.getFieldCount(); i++) {
            nsField = inputInputSigRecord.getField(i);
            String documentUserName = nsField.getName();
            if (documentUserName.equals("ProcessData")) {
              hasProcessData = true;
            } else if (generatedInputNames != null && generatedInputNames.size() != 0 && documentUserName.equals(taskDocumentUserName)) {
              // Only the field whose name equals the task output document's user name is searched
              // for the recorded items.
              Iterator iter2 = generatedInputNames.iterator();
              while (iter2.hasNext()) {
                String dataName = (String) iter2.next();
                if (!inputDataToGenerate.containsKey(dataName)) {
                  hasFlowOutputServiceInputSignatureChanged = true;
                  break;
                }
                if (((NSRecord) nsField).getFieldByName(dataName) == null) {
                  hasFlowOutputServiceInputSignatureChanged = true;
                  break;
                }
              }
            }
          }
          int inputSize = ((NSRecord) nsField).getFieldCount();
          if (inputSize < inputDataToGenerate.size()) {
            hasFlowOutputServiceInputSignatureChanged = true;
          }
          if (!hasProcessData) hasFlowOutputServiceInputSignatureChanged = true;
        } else {
          hasFlowOutputServiceInputSignatureChanged = true;
        }
      }
      NSRecord outputSigRecord = null;
      NSSignature nsSignature = generatedFlowService.getSignature();
      HashMap generatedOutputs = logicProcessStepGeneratedComponentModel.getOutputs();
      // The stored output record is read from the service's signature. A missing record counts as
      // changed.
      outputSigRecord = nsSignature.getOutput();
      if (outputSigRecord == null) hasFlowServiceOutputSignatureChanged = true;
      Set generatedOutputNames = generatedOutputs.keySet();
      HashMap publishedDocuments = logicProcessStepModel.getLogicProcessStepPublishedDocumentModel();
      HashMap outputPipelineDocuments = logicProcessStepModel.getProcessStepOutputPipelineDocumentModels();
      HashSet outputDocumentsToGenerate = new HashSet();
      Set publishedDocumentUserNames = publishedDocuments.keySet();
      String documentUserName;
      ILogicProcessStepDocumentModel documentModel;
      String documentName;
      // Published documents must all be recorded outputs. Output pipeline documents must be
      // recorded and also present by name in the stored output record.
      if (!hasFlowServiceOutputSignatureChanged) {
        docUserNameIter = publishedDocumentUserNames.iterator();
        while (docUserNameIter.hasNext()) {
          documentUserName = (String) docUserNameIter.next();
          documentModel = (ILogicProcessStepDocumentModel) publishedDocuments.get(documentUserName);
          documentModel.getDocumentQualifiedName();
          documentName = documentUserName;
          outputDocumentsToGenerate.add(documentUserName);
          if (!generatedOutputNames.contains(documentName)) {
            hasFlowServiceOutputSignatureChanged = true;
            break;
          }
        }
        Set outputPipelineDocumentUserNames = outputPipelineDocuments.keySet();
        if (!hasFlowServiceOutputSignatureChanged) {
          docUserNameIter = outputPipelineDocumentUserNames.iterator();
          while (docUserNameIter.hasNext()) {
            documentUserName = (String) docUserNameIter.next();
            documentModel = (ILogicProcessStepDocumentModel) outputPipelineDocuments.get(documentUserName);
            documentModel.getDocumentQualifiedName();
            outputDocumentsToGenerate.add(documentUserName);
          }
          // This second pass over the pipeline documents stops at the first document that is
          // missing from the recorded outputs or from the stored fields.
          docUserNameIter = outputPipelineDocumentUserNames.iterator();
          while (docUserNameIter.hasNext()) {
            documentUserName = (String) docUserNameIter.next();
            documentModel = (ILogicProcessStepDocumentModel) outputPipelineDocuments.get(documentUserName);
            documentModel.getDocumentQualifiedName();
            if (!generatedOutputNames.contains(documentUserName)) {
              hasFlowServiceOutputSignatureChanged = true;
              break;
            }
            // A renamed pipeline document is caught here, because its new name is not a field of
            // the stored output record.
            NSField docField = outputSigRecord.getFieldByName(documentUserName);
            if (docField == null) {
              hasFlowServiceOutputSignatureChanged = true;
              break;
            }
          }
        }
      }
      // Nothing changed on either side, so the stored service is left as it is.
      if (!hasFlowServiceOutputSignatureChanged && !hasFlowOutputServiceInputSignatureChanged) return false;
      // A change rebuilds the full output wrapper signature and its data mapping.
      nsSignature = createTaskOutputWrapperSignature(isServerClient, (ILogicTaskProcessStepModel) logicProcessStepModel);
      generatedFlowService.setSignature(nsSignature);
      addTaskOutputDataMappingToWrapperService(generatedFlowService, (ILogicTaskProcessStepModel) logicProcessStepModel);
      // The updated service is written back by deleting the stored node and creating a clone of
      // it, not with putNode.
      NSService tempService = (NSService) generatedFlowService.clone();
      isServerClient.deleteNode(generatedFlowService);
      isServerClient.makeNode(tempService);
      genLog.log(new CodeGenMessage(_mesgIdGenerator.nextInt(), processStepLabel, Messages.getString("generator.updatingSignatureOfWrapperFlow"), generatedFlowServiceLabel, "Status"));
      // The result is false on this path even after the update.
      return false;
    }
    return false;
  }

	// Returns true when there is no service to inspect; otherwise checks the
	// top-level invokes of the flow root for the given service name.
	private boolean doesFlowServiceToInvokeExist(NSService generatedFlowService, String generatedFlowServiceToInvoke) {
		// A null service gives true, so callers treat it as unchanged. A service without a root,
		// or with an empty array of nodes, gives false.
		FlowRoot root = null;
		if (generatedFlowService != null) {
			root = ((FlowService)(Object)generatedFlowService).getFlowRoot();
			if (root != null) {
				FlowElement[] flowElements = root.getNodes();
				if (flowElements != null) {
					// Only top-level nodes are searched, so an invoke nested inside a sequence or
					// branch is not found.
					if (flowElements.length != 0) {
						for (int i = 0; i < flowElements.length; i++) {
							FlowElement flowElement = root.getNodeAt(i);
							if (flowElement instanceof FlowInvoke) {
								FlowInvoke flowInvoke = (FlowInvoke)flowElement;
								NSName flowName = flowInvoke.getService();
								if (flowName != null) {
									String flowServiceName = flowName.getFullName();
									if (flowServiceName.equals(generatedFlowServiceToInvoke)) {
										return true;
									}
								}
							}
						}
						return false;
					}
					FlowElement flowElement = root.getNodeAt(0);
					if (flowElement instanceof FlowInvoke) {
						FlowInvoke flowInvoke = (FlowInvoke)flowElement;
						NSName flowName = flowInvoke.getService();
						if (flowName != null) {
							String flowServiceName = flowName.getFullName();
							if (flowServiceName.equals(generatedFlowServiceToInvoke)) {
								return true;
							}
						}
					}
				}
				return false;
			}
			return false;
		}
		return true;
	}

	/**
	 * The name goes through makeInvokeName before the lookup. An existing package is reused and a
	 * missing one is created.
	 */
	private NSPackage createPackage(IIntegrationServerClient isServerClient, String packageName)
			throws IntegrationServerConnectionException {
		NSPackage nsPackage = null;
		packageName = GeneratorUtils.makeInvokeName(packageName);
		nsPackage = isServerClient.getPackage(packageName);
		if (nsPackage == null) {
			nsPackage = isServerClient.createPackage(packageName);
		}
		return nsPackage;
	}

	/**
	 * Creates a flow-type service node in the given package. The node is written to the server
	 * later by the caller's makeNode.
	 */
	private NSService createFlowService(IIntegrationServerClient isServerClient, NSPackage nsPackage, NSName nsFlowName)
			throws IntegrationServerConnectionException {
		NSService flow = null;
		try {
			// A creation failure is logged and rethrown as a new connection exception carrying the
			// same message.
			flow = isServerClient.createFlowService(nsPackage, nsFlowName, NSServiceType.create("flow", null));
			return flow;
		} catch (IntegrationServerConnectionException e) {
			genLog.log(new CodeGenMessage(_mesgIdGenerator.nextInt(), "",
					Messages.getString("generator.unableToConnectToIS"), "Error", e));
			throw new IntegrationServerConnectionException(e.getMessage());
		}
	}

	/**
	 * Looks the name up directly in the client's namespace, without clearing the cache first.
	 */
	public boolean checkFlowExists(IIntegrationServerClient isServerClient,
			NSName svcName) throws IntegrationServerConnectionException {
		Namespace ns = isServerClient.getNamespace();

		// A null result means no service is stored under that name.
		NSService service = (NSService) ns.getNode(svcName);

		if (service == null) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Replaces the whole body with a fixed pipeline: a request-mapping invoke, then the step's
	 * service. When that service is publishAndWait, a reply-mapping invoke and a branch over reply
	 * document types follow.
	 */
	public void addWebServiceReceiveFlowServices(NSService nsService, ILogicWebServiceReceiveStepModel logicProcessStepModel) {
		
		String serviceInputDoc = null;
		String serviceInputUserName = null;
		String serviceOutputDoc = null;
		String serviceOutputBaseName = null;
		HashMap replyMessages = null;
		
		ILogicWebServiceReceiveStepModel wsReceiveStep = logicProcessStepModel;
		
		// The step's request variable gives the document type, and its user name gives the
		// pipeline field copied into InputDoc.
		serviceInputDoc = wsReceiveStep.getVariable();
		serviceInputUserName = wsReceiveStep.getVariableUserName();
		
		serviceOutputDoc = wsReceiveStep.getReplyVariable();
		// The reply field's name is the text after the last ':', so a.b:Reply gives Reply. A null
		// reply variable gives an empty name.
		serviceOutputBaseName = (serviceOutputDoc == null ? "" : serviceOutputDoc.substring(serviceOutputDoc.lastIndexOf(':') + 1));
		replyMessages = wsReceiveStep.getProcessStepReplyDocumentModel();
	
		// The step's component to invoke decides whether publish-and-wait extras are added.
		String serviceToInvoke = logicProcessStepModel.getComponentToInvoke();

		FlowRoot root = null;
		
		String operationName = "";
		
		// The operation name passed to the request mapper is the wrapper service's own full name.
		if (nsService != null) {
			operationName = (nsService.getNSName().toString());
		}
		root = (((FlowService)(Object)nsService).getFlowRoot());
		
		if (root == null) {
			root = new FlowRoot(null);
			((FlowService)(Object)nsService).setFlowRoot(root);
		}
		
		
		// Invoke mapWebServiceRequest service 
		// mapping from inputs, outputs defined in step. 
		//
				
		FlowMap inputMap1 = new FlowMap(null);
		// The request document is copied into InputDoc, and its type name and the operation name
		// are set as plain values.
		FlowMapCopy c1 = new FlowMapCopy(null);
		c1.setMapFrom("/" + serviceInputUserName + ";4;0;" + serviceInputDoc);
		c1.setMapTo("/InputDoc;2;0");
		
		inputMap1.addNode(c1);
		
		FlowMapSet s1 = new FlowMapSet(null);
		s1.setField("/InputDocType;1;0");
		s1.setInput(serviceInputDoc);
		s1.setOverwrite(true);
		
		inputMap1.addNode(s1);

		
		FlowMapSet s2 = new FlowMapSet(null);
		s2.setField("/OperationName;1;0");
		s2.setInput(operationName);
		s2.setOverwrite(true);
		
		inputMap1.addNode(s2);

		// Drops in the request mapper's output map remove its inputs from the pipeline after the
		// call.
		FlowMap outputMap1 = new FlowMap(null);
		FlowMapDelete  drop1 = new FlowMapDelete (null);
		drop1.setField("/InputDoc;2;0");
		
		outputMap1.addNode(drop1);

		FlowMapDelete  drop2 = new FlowMapDelete (null);
		drop2.setField("/" + serviceInputUserName + ";4;0;" + serviceInputDoc);
		
		outputMap1.addNode(drop2);		
				
		FlowMapDelete  drop3 = new FlowMapDelete (null);
		drop3.setField("/InputDocType;1;0");
		
		outputMap1.addNode(drop3);	
		
		FlowMapDelete  drop4 = new FlowMapDelete (null);
		drop4.setField("/OperationName;1;0");
		
		outputMap1.addNode(drop4);
		
		// The request mapper is invoked with the input and output maps built above.
		NSName serviceName = NSName.create("wm.prt.webservices:mapWebserviceRequest");
		FlowInvoke mapFrom = new FlowInvoke(null);
		mapFrom.setService(serviceName);
		mapFrom.setInputMap(inputMap1);
		mapFrom.setOutputMap(outputMap1);	
		
			
		// Invoke the selected service to communicate to the process
		//
		FlowMap inputMap2 = new FlowMap(null);
		// The step's service receives the mapped request as document, with documentTypeName set to
		// the request document type.
		FlowMapCopy copyIn = new FlowMapCopy(null);
		copyIn.setMapFrom("/webServiceRequest;4;0;"+WEB_SERVICE_REQUEST_DOC);
		copyIn.setMapTo("/document;2;0");		
		inputMap2.addNode(copyIn);
		
		FlowMapSet s3 = new FlowMapSet(null);
		s3.setField("/documentTypeName;1;0");
		s3.setInput(WEB_SERVICE_REQUEST_DOC);
		s3.setOverwrite(true);
		
		inputMap2.addNode(s3);
	
		// If User had selected the pub.publish:publishAndWait service  
		// then set the reply document type to wait for.
		//
		if (PUBLISH_AND_WAIT_SERVICE.equals(serviceToInvoke)) {
			
			FlowMapSet s4 = new FlowMapSet(null);
			s4.setField("/receiveDocumentTypeName;1;0");
			s4.setInput(WEB_SERVICE_REPLY_DOC);
			s4.setOverwrite(true);
			
			inputMap2.addNode(s4);
		}
		
		// The drops remove the request and the document arguments after the service returns.
		FlowMap outputMap2 = new FlowMap(null);
		FlowMapDelete  drop5 = new FlowMapDelete (null);
		drop5.setField("/webServiceRequest;4;0;"+WEB_SERVICE_REQUEST_DOC);
		
		outputMap2.addNode(drop5);
		
		FlowMapDelete  drop6 = new FlowMapDelete (null);
		drop6.setField("/document;2;0");
		
		outputMap2.addNode(drop6);
		
		FlowMapDelete  drop7 = new FlowMapDelete (null);
		drop7.setField("/documentTypeName;1;0");
		
		outputMap2.addNode(drop7);

		
		// The invoked service comes straight from the step's component to invoke.
		serviceName = NSName.create(serviceToInvoke);
		FlowInvoke invoke = new FlowInvoke(null);
		invoke.setService(serviceName);
		invoke.setInputMap(inputMap2);	
		invoke.setOutputMap(outputMap2);
		
		// Map outputs from the WSReply to an IS structure
		// invoked mapWebServiceReply service 
		// mapping from inputs, outputs defined in step. 
		//
		FlowInvoke mapTo = null;
		// For publishAndWait, the received document is copied into WebserviceReply before the
		// reply mapper runs.
		FlowMap inputMap3 = new FlowMap(null);
		if (PUBLISH_AND_WAIT_SERVICE.equals(serviceToInvoke)) {
			
			FlowMapCopy c2 = new FlowMapCopy(null);
			c2.setMapFrom("/receivedDocument;2;0");
			c2.setMapTo("/WebserviceReply;4;0;"+ WEB_SERVICE_REPLY_DOC);
			inputMap3.addNode(c2);
			
		} 
		// The reply mapper's output ReplyDoc is copied to the step's reply field. The received
		// document and its type name are dropped afterwards.
		FlowMap outputMap3 = new FlowMap(null);
		FlowMapCopy c3 = new FlowMapCopy(null);
		c3.setMapFrom("/ReplyDoc;2;0");
		c3.setMapTo("/" + serviceOutputBaseName + ";4;0;"+ serviceOutputDoc);
		outputMap3.addNode(c3);
		
		// The reply-mapping invoke gets its service and maps only in the publish-and-wait case.
		mapTo = new FlowInvoke(null);
		if (PUBLISH_AND_WAIT_SERVICE.equals(serviceToInvoke)) {
			
			FlowMapDelete drop10 = new FlowMapDelete(null);
			drop10.setField("/receivedDocument;2;0");
			
			outputMap3.addNode(drop10);
			
			FlowMapDelete drop11 = new FlowMapDelete(null);
			drop11.setField("/receiveDocumentTypeName;1;0");
			
			outputMap3.addNode(drop11);
			
			serviceName = NSName.create("wm.prt.webservices:mapWebserviceReply");																	
			mapTo.setService(serviceName);
			mapTo.setInputMap(inputMap3);
			mapTo.setOutputMap(outputMap3);							
		}		
			
		// If "pub.publish:publishAndWait" is the service to invoke,
		// create a branch on the switch WebserviceReply/DocType to handle 
		// all possible document type replies defined within the WS_Receive step.
		//
		Values vals = new Values();
		// The branch switches on WebserviceReply/DocType. Each reply-mapping invoke is named by
		// its document's qualified name, which serves as the branch label.
		vals.put("switch", "WebserviceReply/DocType");
		FlowBranch switchBranch = new FlowBranch(vals);			
		// One reply-mapping invoke is added per reply document of the step. Each copies ReplyDoc
		// into a field named after the text after the last ':' of that document's name.
		if (PUBLISH_AND_WAIT_SERVICE.equals(serviceToInvoke) && replyMessages != null) {
					
			Set keys = replyMessages.keySet();
			Iterator iter = keys.iterator();
			while (iter.hasNext()) {
				
				String key = (String) iter.next();
				ILogicProcessStepPipelineDocumentModel replyMessageModel = (ILogicProcessStepPipelineDocumentModel)replyMessages.get(key);		
				String replyOutputQualName = replyMessageModel.getDocumentQualifiedName();
				
				// A null qualified name gives an empty field name.
				String replyOutputBaseName = (replyOutputQualName == null ? "" : replyOutputQualName.substring(replyOutputQualName.lastIndexOf(':') + 1));

				
				FlowInvoke mapReply = new FlowInvoke(null);
				NSName mapRepliesServiceName = NSName.create("wm.prt.webservices:mapWebserviceReply");
				mapReply.setService(mapRepliesServiceName);
				FlowMap replyOutput  = new FlowMap(null);
				FlowMapCopy replyOutputCopy = new FlowMapCopy(null);
				replyOutputCopy.setMapFrom("/ReplyDoc;2;0");
				replyOutputCopy.setMapTo("/"+replyOutputBaseName+";4;0;"+replyOutputQualName);
				replyOutput.addNode(replyOutputCopy);
				mapReply.setOutputMap(replyOutput);
	
				// The invoke's name is the label the branch compares with WebserviceReply/DocType.
				mapReply.setName(replyOutputQualName);
				switchBranch.addNode(mapReply);								
			}				
		}		
	
		// Any existing body is cleared, so earlier edits to the flow are not kept.
		FlowElement[] nodes = root.getNodes();
		
		if (nodes != null) {
			root.deleteAllNodes();
		}
		
		// Fixed order: request mapper at 0, service at 1, and for publishAndWait the reply mapper
		// at 2 and the branch at 3.
		root.insertNodeAt(mapFrom, 0);			
		root.insertNodeAt(invoke, 1);
		
		// Only publishAndWait gets the reply mapper and the branch.
		if (PUBLISH_AND_WAIT_SERVICE.equals(serviceToInvoke)) {						
			root.insertNodeAt(mapTo, 2);			
			if (switchBranch != null) {
				root.insertNodeAt(switchBranch, 3);
			}								
		}
		
		mapOutputFields(invoke, logicProcessStepModel);		
	}

 	/**
 	 * Places a single invoke of the step's component in the flow, keeping a leading retrieval
 	 * sequence. Typed tasks invoke their queue-task wrapper instead, and output map wrappers get
 	 * no invoke.
 	 */
 	public void addInvokeFlowService(NSService nsService, ILogicProcessStepModel logicProcessStepModel, boolean update) {
		
		String serviceToInvoke = logicProcessStepModel.getComponentToInvoke();
		
			// if this is a task, construct the wm.prt service name using the
			// input mapping service namespace and the component to generate
		if (logicProcessStepModel instanceof ILogicTaskProcessStepModel
				&& ((ILogicTaskProcessStepModel)logicProcessStepModel).getTaskTypeId() != null 
				&& (!((ILogicTaskProcessStepModel)logicProcessStepModel).getTaskTypeId().equals(""))) {
					
					// The check runs on the service's string form, so any wrapper whose name ends
					// in OutputMapService gets no invoke.
					if(nsService.toString().endsWith("OutputMapService")){
						serviceToInvoke = "";
					}else{
						ILogicTaskProcessStepModel taskModel = (ILogicTaskProcessStepModel) logicProcessStepModel;

						// retrieve the task input mapping service name, which is
						// already in conventional service name format
						String inputService = taskModel.getInputMappingService();
						
						// The queue wrapper's name is the input map folder with its colon plus
						// makeInvokeName of the component and _QueueTask, for example a.b: and
						// Approve give a.b:Approve_QueueTask.
						String namespace = inputService.substring(0, inputService.indexOf(':') + 1);
						
						String flowName = taskModel.getComponentToGenerate() + QUEUE_TASK;
						serviceToInvoke = namespace + GeneratorUtils.makeInvokeName(flowName);
					}				
			}
					
		// A missing flow root is created and attached before any node is placed.
		FlowRoot root = null;
				
		if (nsService != null) {
				root = (((FlowService)(Object)nsService).getFlowRoot());
						
				if (root == null) {
					root = new FlowRoot(null);
					((FlowService)(Object)nsService).setFlowRoot(root);
				}		
		}
		
		// With nothing to invoke, only a body of exactly two nodes that starts with the retrieval
		// sequence is changed: its second node is removed.
		if (serviceToInvoke == null || serviceToInvoke.equals("")) {	
			FlowElement[] nodes = root.getNodes();
			if (nodes != null && nodes.length != 0) {		
					int nodeSize = nodes.length;									
					FlowElement firstFlowElement = nodes[0];
					
					if (nodeSize == 2 && firstFlowElement instanceof FlowSequence) {
						FlowSequence flowSequence = (FlowSequence)firstFlowElement;
						Values seqVals = flowSequence.getStateValues();
						if (seqVals.get("comment").equals("Retrieving documents and records")) {
							root.deleteNodeAt(1);
						}
						
					}
				}
			return;
		}
		
		// A new invoke is built with an empty input map. Existing mappings are kept only when an
		// invoke of the same service is already present.
		NSName serviceName = NSName.create(serviceToInvoke);
		
		FlowInvoke invoke = new FlowInvoke(null);
		invoke.setService(serviceName);
		FlowMap inputMap = new FlowMap(null);		
		invoke.setInputMap(inputMap);					
		FlowElement[] nodes = root.getNodes();
			
		if (nodes != null && nodes.length != 0) {
			
			int nodeSize = nodes.length;						
			FlowElement firstFlowElement = nodes[0];

			// Nothing changes when a top-level invoke of the same service is already present.
			if (! checkIfInvokeFlowServiceExists(root, serviceName)) {
				
				if (nodeSize > 1) {
					// instead of appending the invoked service, replace
					// the node after the retrieving sequence - if it exists
					if (nodeSize == 2 && firstFlowElement instanceof FlowSequence) {
						// With exactly two nodes and a leading retrieval sequence, the second node
						// is replaced by the new invoke. A body of two or more nodes in any other
						// shape gets the invoke appended.
						FlowSequence flowSequence = (FlowSequence)firstFlowElement;
						Values seqVals = flowSequence.getStateValues();
						if (seqVals.get("comment").equals("Retrieving documents and records")) {
							root.deleteNodeAt(1);
							root.insertNodeAt(invoke, 1);
						}
					} else {
						// The invoke is appended after the last node.
						root.insertNodeAt(invoke, nodes.length);
					}
				}
				// else we need to perform an insert in the first location
				else {
					// A lone invoke of another service is replaced by the new one.
					if (nodeSize == 1 && firstFlowElement instanceof FlowInvoke) {
						root.deleteNodeAt(0);
						root.insertNodeAt(invoke, 0);
					}
					else if (nodeSize == 1 && firstFlowElement instanceof FlowSequence) {
						// A lone retrieval sequence keeps its place and gets the invoke after it.
						// A lone node of another kind is left as is.
						FlowSequence flowSequence = (FlowSequence)firstFlowElement;
						Values seqVals = flowSequence.getStateValues();
						if (seqVals.get("comment").equals("Retrieving documents and records")) {
							root.insertNodeAt(invoke, 1);
						}						
					}
				}								
			}			
		} else {
			// An empty body gets the invoke as its only node.
			if (! root.containsNode(invoke)) {
				root.insertNodeAt(invoke, 0);
			}
		}
	}

	
	/**
	 * Scans only top-level nodes and compares full service names.
	 */
	private boolean checkIfInvokeFlowServiceExists(FlowRoot flowRoot, NSName serviceName) {
		for (int i = 0; i < flowRoot.getNodeCount(); i++) {
			FlowElement element = flowRoot.getNodeAt(i);
			if (element instanceof FlowInvoke) {
				FlowInvoke flowInvoke = (FlowInvoke)element;
				// A null service name never matches.
				String flowInvokeName = flowInvoke.getService().getFullName();
				if ((serviceName != null)) {
					String serviceToInvokeName = serviceName.getFullName();
					if (flowInvokeName != null && serviceToInvokeName != null
					 && flowInvokeName.equals(serviceToInvokeName)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	
	// No output mapping is generated.
	private void mapOutputFields(FlowInvoke invoke, ILogicProcessStepModel logicProcessStepModel) {
	}

	
	/**
	 * Makes the flow's first node an invoke of changeProcessStatus. The invoke is fed the process
	 * instance id, iteration and model id from ProcessData plus the step's status-change action.
	 */
	private void addTerminateFlowService(NSService nsService, ILogicProcessStepModel logicProcessStepModel) {
		
		// The invoked service is the fixed CHANGE_PROCESS_STATUS name.
		String serviceToInvoke = CHANGE_PROCESS_STATUS;
		
		FlowRoot root = null;
				
		if (nsService != null) {			
				root = ((FlowService)(Object)nsService).getFlowRoot();
		}
		
		if (root == null) {
			root = new FlowRoot(null);
			((FlowService)(Object)nsService).setFlowRoot(root);
		}		
		
		NSName serviceName = NSName.create(serviceToInvoke);
		
		FlowInvoke invoke = new FlowInvoke(null);
		invoke.setService(serviceName);
		
		// An existing first node is replaced, whatever it is. The rest of the body is kept.
		FlowElement[] nodes = root.getNodes();
			
		if (nodes != null && nodes.length > 0) {
			root.deleteNodeAt(0);
			root.insertNodeAt(invoke, 0);			
		} else {
			if (! root.containsNode(invoke)) {
				root.insertNodeAt(invoke, 0);
			}			
		}		
	
	// create and add input map information
			
		FlowMap inputMap = new FlowMap(null);
						
		// Each copy reads one field inside ProcessData and writes it to a top-level field of the
		// same name.
		FlowMapCopy copyIn = new FlowMapCopy(null);
		copyIn.setMapFrom("/ProcessData;4;0;pub.prt:ProcessData/ProcessInstanceID;1;0;");
		copyIn.setMapTo("/ProcessInstanceID;1;0");		
		inputMap.addNode(copyIn);
		
		FlowMapCopy copyIn1 = new FlowMapCopy(null);
		copyIn1.setMapFrom("/ProcessData;4;0;pub.prt:ProcessData/ProcessIteration;1;0;");
		copyIn1.setMapTo("/ProcessIteration;1;0");		
		inputMap.addNode(copyIn1);
		

		FlowMapCopy copyIn2 = new FlowMapCopy(null);
		copyIn2.setMapFrom("/ProcessData;4;0;pub.prt:ProcessData/ProcessModelID;1;0;");
		copyIn2.setMapTo("/ProcessModelID;1;0");		
		inputMap.addNode(copyIn2);
		
		// Action is set from the terminate step's status. Any exception while reading it falls
		// back to a localized default action text.
		FlowMapSet mapSet = new FlowMapSet(null);
		mapSet.setField("/Action;1;0");
		
		try {
			if (logicProcessStepModel instanceof ILogicTerminateStepModel) {
				mapSet.setInput(((ILogicTerminateStepModel)logicProcessStepModel).getTerminateStatus().getChangeStatusAction());
			}
		} catch (Exception e){
			mapSet.setInput(Messages.getString("FlowServiceGenerator.1"));
		}

		mapSet.setOverwrite(true);
		
		inputMap.addNode(mapSet);
		// The input map is attached after the invoke is already in the root, and it takes effect
		// because the same invoke object is used.
		invoke.setInputMap(inputMap);		
						
	}

	
	

	/**
	 * Gives a flow with no nodes a single map step holding one blank copy. A flow that already has
	 * nodes is left alone.
	 */
	public void addEmptyMap(NSService flow) {
		FlowRoot root = null;		
		if (flow != null) {
			root = ((FlowService)(Object)flow).getFlowRoot();
			
			if (root == null) {
				root = new FlowRoot(null);
				((FlowService)(Object)flow).setFlowRoot(root);
			}
			// Only an empty root gets the map, so calling this again on the same flow adds
			// nothing.
			if (root.getNodeCount() < 1) {
				FlowElement map = new FlowMap(null);
				FlowMapCopy copyIn = new FlowMapCopy(null);
				map.addNode(copyIn);
				root.addNode(map);
			}				
		}		
	}


	/**
	 * Create NS Signature object from a logic process step model
	 */
	public NSSignature createNSSignature(IIntegrationServerClient isServerClient, ILogicProcessStepModel logicProcessStepModel) throws IntegrationServerConnectionException {

		// Builds the full signature of a step's wrapper. The input takes the step's documents plus
		// ProcessData, except for WS receive steps, and the output takes published and output
		// pipeline documents.
		NSRecord inputRecord = null;
		NSRecord outputRecord = null;
		NSSignature nsSignature = null;
		try {
			// The namespace is fetched once up front. A connection failure here is caught, logged
			// and rethrown like one later in the build.
			isServerClient.getNamespace();

			// step1 - Creating Input signature record
			inputRecord = createInputNSSignatureRecord(isServerClient, logicProcessStepModel);

			// step 2 - add the ProcessData object to the input record.
			if (!(logicProcessStepModel instanceof LogicWebServiceReceiveStepModel)) {
				NSField field = (NSField)isServerClient.getNode(NSName.create("pub.prt:ProcessData"));
				// Ensuring field exists before adding to input record.
				if(field != null) {
					NSRecordRef recRef = new NSRecordRef (isServerClient.getNamespace(), "ProcessData", (NSRecord) field, 0);
					inputRecord.addField(recRef);
				}
			}

			// step 3 - Create the output signature record
			outputRecord = createOutputNSSignatureRecord(isServerClient, logicProcessStepModel);

			// step 4 - Handle return signatures in case of call activity.
			if(logicProcessStepModel instanceof ILogicCallActivityStepModel) {
				// Call activities use one record for both sides: PRECALL_ services the input
				// record and POSTCALL_ services the output record. A PRECALL_ service with
				// documents A and B is therefore A, B, ProcessData in and out.
				if(((ILogicCallActivityStepModel)logicProcessStepModel).getStartFlow()) {
					nsSignature = new NSSignature(inputRecord, inputRecord);
				} else {
					nsSignature = new NSSignature(outputRecord, outputRecord);
				}
			} else {
				// creating NS signature
				nsSignature = new NSSignature(inputRecord, outputRecord);
			}
		} catch (IntegrationServerConnectionException e) {
			genLog.log(new CodeGenMessage(_mesgIdGenerator.nextInt(), 
					logicProcessStepModel.getStepId(), 
					Messages.getString("generator.unableToConnectToIS", 
							new Object[] {
								logicProcessStepModel.getLogicServerModel().getLogicServer()
							}),
					"Error", e));

			throw new IntegrationServerConnectionException(e.getMessage());
		}
		return nsSignature;
	}

	/**
	 * Create Input NS Signature object from a logic process step model
	 */
	public NSSignature createInputOnlyNSSignature(IIntegrationServerClient isServerClient, ILogicProcessStepModel logicProcessStepModel) throws IntegrationServerConnectionException {

		// Builds the input side as createNSSignature does, with a null output. It is used for
		// typed task main flows and for rebuilt task input map wrappers.
		NSRecord inputRecord = null;
		NSSignature nsSignature = null;
		try {
			// step 1 - Creating Input signature record
			inputRecord = createInputNSSignatureRecord(isServerClient, logicProcessStepModel);

			// step 2 - Add the ProcessData object to the input record.
			if (!(logicProcessStepModel instanceof LogicWebServiceReceiveStepModel)) {
				NSField field = (NSField)isServerClient.getNode(NSName.create("pub.prt:ProcessData"));
				if(field != null) {
					NSRecordRef recRef = new NSRecordRef (isServerClient.getNamespace(), "ProcessData", (NSRecord) field, 0);
					inputRecord.addField(recRef);
				}
			}

			// support jms and eda.
			FlowServiceUtils flowUtil = FlowServiceUtils.getInstance(genLog);
			// JMS and EDA steps get a JMSMessage document built by
			// flowUtil.createJMSDcoumentRecord.
			if(logicProcessStepModel.getIsJMS() || logicProcessStepModel.getIsEDA()) {
				NSField jmsRecord = inputRecord.addField("JMSMessage", 2, 0);
				flowUtil.createJMSDcoumentRecord(isServerClient, (NSRecord)jmsRecord);
			}

			// The output side is null, so the flow declares no outputs.
			nsSignature = new NSSignature(inputRecord, null); 

		} catch (IntegrationServerConnectionException e) {
			genLog.log(new CodeGenMessage(_mesgIdGenerator.nextInt(), 
					logicProcessStepModel.getStepId(), 
					Messages.getString("generator.unableToConnectToIS", 
							new Object[] {
								logicProcessStepModel.getLogicServerModel().getLogicServer()
							}),
							"Error", e));

			throw new IntegrationServerConnectionException(e.getMessage());
		}

		return nsSignature;
	}

	
	/*
	 * This method is used to create input signature for WS Receive Step.
	 * The variable is first searched in the default namespace; if not found, it is
	 * looked up on the given logical server and copied over when found there.
	 * Without a logical server the field is added from the variable's type.
	 */
	
	private NSRecord createWSReceiveInputSignatureRecord(IIntegrationServerClient isServerClient, ILogicProcessStepModel logicProcessStepModel, String logicServer) throws IntegrationServerConnectionException {

		// The record is named flow.inputs in the client's namespace.
		FlowServiceUtils flowUtil = FlowServiceUtils.getInstance(genLog);
		NSRecord inputRecord = new NSRecord(isServerClient.getNamespace(), "flow.inputs", 0);
		ILogicWebServiceReceiveStepModel wsReceiveStep = (LogicWebServiceReceiveStepModel)logicProcessStepModel;
		
		// A blank request variable yields an empty input record.
		if ( (wsReceiveStep.getVariable() != null) && (!(wsReceiveStep.getVariable().equals(""))) ) {
			NSNode inputField = isServerClient.getNode(NSName.create(wsReceiveStep.getVariable()));
			String inputUserName = wsReceiveStep.getVariableUserName();
			// When the default namespace lacks the document, the logical server's copy is renamed
			// to the user name and added as a field. Without a logical server the field is built
			// from the variable.
			if(inputField == null) {
				try {
					if(logicServer != null && !(logicServer.equals(""))) {
						IIntegrationServerClient client = _generatorConnectionManager.getConnectionToIS(logicServer);
						inputField = client.getNode(NSName.create(wsReceiveStep.getVariable()));
						if(inputField != null) {
							((NSField)inputField).setName(inputUserName);
							// A document that is missing on the logical server as well adds
							// nothing.
							inputRecord.addField((NSField) inputField);
						} 
					} else {
						// This fallback passes the variable's qualified name in the type position
						// of addNSField.
						flowUtil.addNSField(inputRecord, inputUserName, wsReceiveStep.getVariable(), 0);
					}
				} catch (IntegrationServerConnectionException sce) {
					genLog.log(new CodeGenMessage(_mesgIdGenerator.nextInt(), 
							logicProcessStepModel.getStepId(), 
							Messages.getString("generator.unableToConnectToIS", 
									new Object[] {
										logicProcessStepModel.getLogicServerModel().getLogicServer()
									}),
									"Error", sce));
					
					throw new IntegrationServerConnectionException(sce.getMessage());
				}
			} else {
				// A document found in the default namespace is added as a reference under the
				// variable's user name.
				NSRecordRef inputRecRef = new NSRecordRef(isServerClient.getNamespace(), inputUserName, (NSRecord) inputField, 0);
				inputRecord.addField(inputRecRef);
			}
		}
			
		return inputRecord;
	}

	
	/*
	 * This method is used to create output signature for WS Receive Step.
	 * Reply documents are used when present. Otherwise the reply variable is first searched
	 * in the default namespace; if not found, it is looked up on the given logical server
	 * and copied over when found there. Without a logical server the field is added from
	 * the variable's type.
	 */
	
	private NSRecord createWSReceiveOutputSignatureRecord(IIntegrationServerClient isServerClient, ILogicProcessStepModel logicProcessStepModel, String logicServer) throws IntegrationServerConnectionException {
		
		// The record is named flow.outputs.
		NSRecord outputRecord = new NSRecord(isServerClient.getNamespace(), "flow.outputs", 0);
		ILogicWebServiceReceiveStepModel wsReceiveStep = (LogicWebServiceReceiveStepModel)logicProcessStepModel;
		FlowServiceUtils flowUtil = FlowServiceUtils.getInstance(genLog);
		
		// get the reply portion of the receive step.
		HashMap replyMessagesMap = wsReceiveStep.getProcessStepReplyDocumentModel();
		
		// A non-null reply map, even an empty one, takes precedence over the reply variable.
		if(replyMessagesMap != null) {
			Set keys = replyMessagesMap.keySet();
			for(Iterator iter = keys.iterator(); iter.hasNext();) {
				String key = (String)iter.next();
				ILogicProcessStepPipelineDocumentModel logicProcessStepReplyDocumentModel = (ILogicProcessStepPipelineDocumentModel)replyMessagesMap.get(key);
				if(logicProcessStepReplyDocumentModel != null) {
					addNSFieldToSignature(isServerClient, outputRecord, logicProcessStepReplyDocumentModel);
				}
			}
		} else {
			// The reply variable is used only when the step has no reply map.
			if ( (wsReceiveStep.getReplyVariable() != null) && (!(wsReceiveStep.getReplyVariable().equals(""))) ) {
				NSNode outputField = isServerClient.getNode(NSName.create(wsReceiveStep.getReplyVariable()));
				// field name is the part after the last ':'
				String output = wsReceiveStep.getReplyVariable();
				// The field name is the text after the last ':', so a.b:Reply gives Reply.
				String outputBaseName = output.substring(output.lastIndexOf(':')+1);
				
				if(outputField == null) {
					try {
						if(logicServer != null && !(logicServer.equals(""))) {
							IIntegrationServerClient client = _generatorConnectionManager.getConnectionToIS(logicServer);
							outputField = client.getNode(NSName.create(wsReceiveStep.getReplyVariable()));
							if(outputField != null) {
								((NSField)outputField).setName(outputBaseName);
								outputRecord.addField((NSField) outputField);
							} 
						} else {
							flowUtil.addNSField(outputRecord, outputBaseName, wsReceiveStep.getReplyVariable(), 0);
						}
					} catch (IntegrationServerConnectionException sce) {
						throw new IntegrationServerConnectionException(sce.getMessage());
					}
				} else {
					// A document found in the default namespace is added as a reference under its
					// base name.
					NSRecordRef outputRecRef = new NSRecordRef(isServerClient.getNamespace(), outputBaseName, (NSRecord) outputField, 0);
					outputRecord.addField(outputRecRef);
				}
			}
		}
		return outputRecord;
	}

	/**
	 * Create input signature record
	 */
	private NSRecord createInputNSSignatureRecord(IIntegrationServerClient isServerClient, ILogicProcessStepModel logicProcessStepModel) throws IntegrationServerConnectionException {
		// WS receive steps take the logical server of their first input pipeline document.
		if(logicProcessStepModel instanceof LogicWebServiceReceiveStepModel) {
			// The logical server is taken from the first non-null input pipeline document in
			// HashMap order, which is arbitrary when several documents name different servers.
			HashMap pipelineDocs = logicProcessStepModel.getProcessStepInputPipelineDocumentModels();
			Set pipelineKeys = pipelineDocs.keySet();
			// It stays empty when there are no pipeline documents, which sends the WS builder down
			// its no-server path.
			String logicalServer = "";
		
			for(Iterator iter1 = pipelineKeys.iterator(); iter1.hasNext();) {
				String key = (String)iter1.next();
				ILogicProcessStepPipelineDocumentModel logicProcessStepPipelineDocumentModel = (ILogicProcessStepPipelineDocumentModel) pipelineDocs.get(key);
				if(logicProcessStepPipelineDocumentModel != null) {
					logicalServer = logicProcessStepPipelineDocumentModel.getLogicalServer();
					break;
				}
			}
			return createWSReceiveInputSignatureRecord(isServerClient, logicProcessStepModel, logicalServer);
		}
		
		// Field order matters to the regeneration checks: subscribed documents, input pipeline
		// documents, the JMS record, then subprocess return documents. Callers append ProcessData
		// afterwards.
		NSRecord inputRecord = new NSRecord(isServerClient.getNamespace(), "flow.inputs", 0);

		// step1 - Add the subscribed documents to the input record.
		HashMap logicProcessStepSubscribedDocumentModels = logicProcessStepModel.getLogicProcessStepSubscribedDocumentModel();
		Set keys = logicProcessStepSubscribedDocumentModels.keySet();
		for (Iterator iter = keys.iterator(); iter.hasNext();) {
			String key = (String) iter.next();
			ILogicProcessStepDocumentModel logicProcessStepSubscribedDocumentModel = (ILogicProcessStepDocumentModel) logicProcessStepSubscribedDocumentModels.get(key);

			// TN documents are added as a plain field of type 1 under their user name instead of
			// being resolved on the server.
			if (logicProcessStepSubscribedDocumentModel instanceof ILogicProcessStepTNDocumentModel) {
				inputRecord.addField(logicProcessStepSubscribedDocumentModel.getDocumentUserName(), 1, 0);
				continue;
			} else {
				addNSFieldToSignature(isServerClient, inputRecord, logicProcessStepSubscribedDocumentModel);
			} // if-else
		} // for-loop

		// step2: locate and add the input pipeline document nodes and add them to input signature.
		HashMap pipelineDocuments = logicProcessStepModel.getProcessStepInputPipelineDocumentModels();
		// Pipeline documents are resolved through addNSFieldToSignature, like the subscribed
		// documents.
		keys = pipelineDocuments.keySet();
		for(Iterator iter = keys.iterator(); iter.hasNext();) {
			String key = (String)iter.next();
			ILogicProcessStepPipelineDocumentModel logicProcessStepPipelineDocumentModel = (ILogicProcessStepPipelineDocumentModel) pipelineDocuments.get(key);
			addNSFieldToSignature(isServerClient, inputRecord, logicProcessStepPipelineDocumentModel);
		}
		
		// step3 - if data flow is jms add jms record
		FlowServiceUtils flowUtil = FlowServiceUtils.getInstance(genLog);
		
		// A JMS or EDA step gets a JMSMessage document field filled by
		// flowUtil.createJMSDcoumentRecord.
		if(logicProcessStepModel.getIsJMS() || logicProcessStepModel.getIsEDA()) {
			NSField jmsRecord = inputRecord.addField("JMSMessage", 2, 0);
			flowUtil.createJMSDcoumentRecord(isServerClient, (NSRecord)jmsRecord);
		}
		// step4 - Add subprocess return document.(in case of referenced process end)
		if(logicProcessStepModel instanceof ILogicReferencedProcessEndStepModel) {
			// get the subprocess's return document.
			HashMap subProcessDocuments = ((ILogicReferencedProcessEndStepModel)logicProcessStepModel).getSubProcessStepReturnDocumentModel();
			// For a referenced-process end step, the subprocess's return documents become inputs,
			// so the flow can pass them on.
			keys = subProcessDocuments.keySet();
			for(Iterator iter = keys.iterator(); iter.hasNext();) {
				String key = (String)iter.next();
				ILogicProcessStepDocumentModel subProcessStepDocumentModel = (ILogicProcessStepDocumentModel)subProcessDocuments.get(key);
				if(subProcessStepDocumentModel != null) {
					addNSFieldToSignature(isServerClient, inputRecord, subProcessStepDocumentModel);
				}
			}
		}
		return inputRecord;
	}

	/**
	 * Create output signature record
	 */
	private NSRecord createOutputNSSignatureRecord(IIntegrationServerClient isServerClient, ILogicProcessStepModel logicProcessStepModel) throws IntegrationServerConnectionException {

		// WS receive steps take the logical server of their first output pipeline document.
		if(logicProcessStepModel instanceof LogicWebServiceReceiveStepModel) {
			// WS receive steps take the server of the first non-null output pipeline document, in
			// HashMap order.
			HashMap pipelineDocs = logicProcessStepModel.getProcessStepOutputPipelineDocumentModels();
			Set pipelineKeys = pipelineDocs.keySet();
			String logicalServer = "";
		
			for(Iterator iter1 = pipelineKeys.iterator(); iter1.hasNext();) {
				String key = (String)iter1.next();
				ILogicProcessStepPipelineDocumentModel logicProcessStepPipelineDocumentModel = (ILogicProcessStepPipelineDocumentModel) pipelineDocs.get(key);
				if(logicProcessStepPipelineDocumentModel != null) {
					logicalServer = logicProcessStepPipelineDocumentModel.getLogicalServer();
					break;
				}
			}
			return createWSReceiveOutputSignatureRecord(isServerClient, logicProcessStepModel, logicalServer);
		}
		
		// Field order: published documents, output pipeline documents, then the subprocess's
		// subscribed documents for referenced-process start steps.
		NSRecord outputRecord = new NSRecord(isServerClient.getNamespace(), "flow.outputs", 0);

		// step 1 - Add published document nodes to output record.
		HashMap logicProcessStepPublishedDocumentModels = logicProcessStepModel.getLogicProcessStepPublishedDocumentModel();
		// Null entries in the published map are skipped.
		Set keys = logicProcessStepPublishedDocumentModels.keySet();
		for(Iterator iter = keys.iterator(); iter.hasNext();) {
			String key = (String)iter.next();
			ILogicProcessStepDocumentModel logicProcessStepPublishedDocumentModel = (ILogicProcessStepDocumentModel)logicProcessStepPublishedDocumentModels.get(key);
			if(logicProcessStepPublishedDocumentModel != null) {
				addNSFieldToSignature(isServerClient, outputRecord, logicProcessStepPublishedDocumentModel);
			}
		}

		// step 2 - Add output pipeline documents to the output record.
		HashMap pipelineDocuments = logicProcessStepModel.getProcessStepOutputPipelineDocumentModels();
		// Output pipeline documents are added after the published ones.
		keys = pipelineDocuments.keySet();
		for(Iterator iter = keys.iterator(); iter.hasNext();) {
			String key = (String)iter.next();
			ILogicProcessStepPipelineDocumentModel logicProcessStepPipelineDocumentModel = (ILogicProcessStepPipelineDocumentModel) pipelineDocuments.get(key);
			if(logicProcessStepPipelineDocumentModel != null) {
				addNSFieldToSignature(isServerClient, outputRecord, logicProcessStepPipelineDocumentModel);
			}
		}

		// step 3 - Add subscribed document nodes to output signature(referenced process - start step)
		if(logicProcessStepModel instanceof ILogicReferencedProcessStartStepModel) {
			// For a referenced-process start step, the subprocess's subscribed documents are
			// outputs, so the flow hands them to the subprocess.
			HashMap subProcessDocuments = ((ILogicReferencedProcessStartStepModel)logicProcessStepModel).getSubProcessStepSubscribedDocumentModel();
			if(subProcessDocuments != null) {
				keys = subProcessDocuments.keySet();
				for(Iterator iter = keys.iterator(); iter.hasNext();) {
					String key = (String)iter.next();
					ILogicProcessStepDocumentModel subProcessStepDocumentModel = (ILogicProcessStepDocumentModel)subProcessDocuments.get(key);
					if(subProcessStepDocumentModel != null) {
						addNSFieldToSignature(isServerClient, outputRecord, subProcessStepDocumentModel);
					}
				}
			}
		}
		return outputRecord;
	}

	/**
	 * This method is used to add content of a document node to an NS signature record.
	 * @throws IntegrationServerConnectionException
	 */
	private void addNSFieldToSignature(IIntegrationServerClient isServerClient, NSRecord signatureRecord, ILogicProcessStepDocumentModel logicProcessStepDocumentModel) throws IntegrationServerConnectionException {
		// get the document's user name, qualified name, and type spec.
		String documentUserName = logicProcessStepDocumentModel.getDocumentUserName();
		// The user name becomes the field name. The qualified name is used to look the document
		// up, and the type string is the fallback when no node is found.
		String documentQualName = logicProcessStepDocumentModel.getDocumentQualifiedName();
		String documentType = logicProcessStepDocumentModel.getDocumentType();
		String documentDimension = logicProcessStepDocumentModel.getDocumentDimension();
		// The document's own logical server is where a document missing from the target server is
		// fetched from.
		String logicServer = logicProcessStepDocumentModel.getLogicalServer();

		Namespace namespace = null;
		
		try {	
			namespace = isServerClient.getNamespace();
		} catch (IntegrationServerConnectionException e) {
			throw new IntegrationServerConnectionException(e.getMessage());
		}

		// determine the dimension of the object.
		int dimension = 0;
		// Only the strings 1 and 2 give a nonzero dimension. Null and any other value give 0.
		if(documentDimension != null) {
			if(documentDimension.equals("1"))
				dimension = 1;
			else if(documentDimension.equals("2"))
				dimension = 2;
		}

		// see if the object exists in the current namespace.
		NSNode field = null;
		try {
			// The first lookup uses the target server. Any exception is logged and rethrown as a
			// connection exception.
			field = isServerClient.getNode(NSName.create(documentQualName));
		} catch (Exception e) {
			genLog.log(new CodeGenMessage(_mesgIdGenerator.nextInt(), 
					"",
					Messages.getString("generator.unableToConnectToIS", 
							new Object[] {
								logicServer
							}),
							"Error", e));

			throw new IntegrationServerConnectionException(e.getMessage());
		}

		FlowServiceUtils flowUtil = FlowServiceUtils.getInstance(genLog);

		// A record becomes a reference under the user name with the computed dimension. A field is
		// added as found, keeping its own name.
		if (field != null) {
			// if the node is a record, use nsrecordref,instead of the nsrecord
			if(field instanceof NSRecord) {
				NSRecordRef recordReference = new NSRecordRef(namespace, documentUserName, (NSRecord) field, dimension);
				// add the document node to input signature record.
				signatureRecord.addField(recordReference);
			} else if(field instanceof NSField) {
				signatureRecord.addField((NSField)field);
			} else {
				// A found node of another kind with no type string adds nothing.
				if(documentType == null || (documentType != null && documentType.equals(""))) {
					return;
				}
				
				flowUtil.addNSField(signatureRecord, documentUserName, documentType, dimension);
			}
		} else {
			// A document missing from the target server is fetched from its logical server; the
			// connection there is opened through the connection manager.
			try {
				// we need to get this node from the logical server.
				if(logicServer != null && !(logicServer.equals(""))) {
					// get the connection to IS
					IIntegrationServerClient client = _generatorConnectionManager.getConnectionToIS(logicServer);
					field = client.getNode(NSName.create(documentQualName));
					if(documentType != null) {
						// TN documents become a type-1 field and record types a type-2 field,
						// whatever the logical server holds. Otherwise the fetched node is renamed
						// and added, and without one the field is built from the type.
						if(documentType.equals(Integer.toString(FieldTypeConstants.TYPE_TNDOC))) {
							// add the node to signature
							signatureRecord.addField(documentUserName, 1, 0);
						} else if(documentType.equals(Integer.toString(FieldTypeConstants.TYPE_RECORD))) {
							// add the node to signature
							signatureRecord.addField(documentUserName, 2, 0);
						} else if(field != null) {
							// change the user name of the field.
							((NSField)field).setName(documentUserName);
							// add the document node to input signature record.
							signatureRecord.addField((NSField)field);
						} else {
							// A null type string on this path adds nothing.
							flowUtil.addNSField(signatureRecord, documentUserName, documentType, dimension);
						}
					}
				} else {
					// no logical server given; add the field from its type.
					flowUtil.addNSField(signatureRecord, documentUserName, documentType, dimension);
				}
			} catch (IntegrationServerConnectionException sce) {
				// A connection failure to the logical server is logged with that server's name and
				// rethrown.
				genLog.log(new CodeGenMessage(_mesgIdGenerator.nextInt(), 
						"",
						Messages.getString("generator.unableToConnectToIS", 
								new Object[] {
									logicServer
								}),
								"Error", sce));

				throw new IntegrationServerConnectionException(sce.getMessage());
			}
		}
	}

/****************************************************************************
 * Generates the flow service of a defined logic step
 * as defined in a logic process model. 
 *****************************************************************************/

    /**
     * Adds a FlowInvoke step for each subscribed TN document used by this step
     */
    public void addTNDocViewFlowInvokeStep(NSService newService, ILogicProcessStepModel logicProcessStepModel)
    {
        // Adds, for each subscribed TN document, a branch that fetches the document, inside one
        // retrieval sequence at the head of the flow. Branches for documents no longer subscribed
        // are removed.
        FlowRoot flowRoot = null;

        if (newService != null)
        {
            flowRoot = ((FlowService) newService).getFlowRoot();
        }

        if (flowRoot == null)
        {
            // A flow with no root is left unchanged.
            return;
        }

        FlowSequence flowSequence = null;
        // Check to see if we have to create a top level sequence to hold our new
        // document view steps or if one has been created already
        if (checkIfFlowSequenceExists(flowRoot))
        {
            // An existing retrieval sequence is reused, so that all document branches collect in
            // one sequence.
            flowSequence = getFlowSequence("Retrieving documents and records", flowRoot); //$NON-NLS-1$
        }

        boolean newSequence = false;
        boolean isSeqEnabled = false;
        // A new sequence gets its comment from the message bundle and is inserted only at the end
        // of this method.
        if (flowSequence == null)
        {
            Values seqVals = new Values();
            seqVals.put("comment", Messages.getString("FlowServiceGenerator.0")); //$NON-NLS-1$ //$NON-NLS-2$
            flowSequence = new FlowSequence(seqVals);
            newSequence = true;
        }
        else
        {
            // New branches and sequences copy the enabled state of an existing sequence. For a new
            // sequence the state stays false, so everything added is disabled.
            isSeqEnabled = flowSequence.isEnabled();
        }

        // for the given step, find all of the subscribed TN doc types
        HashSet subscribedTNDocuments = new HashSet();
        // The subscribed map is keyed by user name. The user name is what is stored and matched
        // below.
        HashMap logicProcessStepSubscribedDocumentModels = logicProcessStepModel
                .getLogicProcessStepSubscribedDocumentModel();
        Set keys = logicProcessStepSubscribedDocumentModels.keySet();
        Iterator iter = keys.iterator();
        while (iter.hasNext())
        {
            String documentUserName = (String) iter.next();
            ILogicProcessStepSubscribedDocumentModel logicProcessStepSubscribedDocumentModel =
                    (ILogicProcessStepSubscribedDocumentModel) logicProcessStepSubscribedDocumentModels.get(documentUserName);
            // Only documents of the TN subscribed model class count.
            if (logicProcessStepSubscribedDocumentModel instanceof LogicProcessStepSubscribedTNDocumentModel)
            {
                subscribedTNDocuments.add(documentUserName);
            }
        }

        // A step without TN documents ends here, and an existing sequence keeps its old branches.
        if (subscribedTNDocuments.size() == 0)
        {
            return;
        }

        // Strip out TN doc view steps that don't correspond to a subscribed doc
        FlowElement[] branchElements = flowSequence.getNodes();
        // A branch is kept only when its comment equals get document (<name>) for a
        // still-subscribed document.
        if (branchElements != null)
        {
            for (int j = 0; j < branchElements.length; j++)
            {
                if (branchElements[j] instanceof FlowBranch)
                {
                    Values branchVals = ((FlowBranch) branchElements[j]).getStateValues();
                    boolean tnDocViewExists = false;
                    Iterator tnDocIter = subscribedTNDocuments.iterator();
                    while (tnDocIter.hasNext())
                    {
                        String tnDocumentQualName = (String) tnDocIter.next();
                        if (branchVals.get("comment").equals("get document (" + tnDocumentQualName + ")")) //$NON-NLS-1$ //$NON-NLS-2$
                        {
                            tnDocViewExists = true;
                        }

                    }
                    // subscribed document no longer exists: remove the document view step
                    if (!tnDocViewExists)
                    {
                        // Nodes are deleted from the sequence while the loop walks a snapshot
                        // array, so the indexes do not shift.
                        flowSequence.deleteNode(branchElements[j]);
                    }
                }
            }
        }

        // Each subscribed document gets its branch, found by comment or created as a conditional
        // branch.
        Iterator tnDocIter = subscribedTNDocuments.iterator();
        while (tnDocIter.hasNext())
        {
            // Pull out the FlowBranch that will contain the steps that gets the TN doc
            String tnDocumentQualName = (String) tnDocIter.next();
            FlowBranch branch = null;
            // The node list is read again for each document, so a branch removed or added above is
            // reflected.
            branchElements = flowSequence.getNodes();
            if (branchElements != null)
            {
                for (int j = 0; j < branchElements.length; j++)
                {
                    if (branchElements[j] instanceof FlowBranch)
                    {
                        Values branchVals = ((FlowBranch) branchElements[j]).getStateValues();
                        if (branchVals.get("comment").equals("get document (" + tnDocumentQualName + ")")) //$NON-NLS-1$ //$NON-NLS-2$
                        {
                            branch = (FlowBranch) branchElements[j];
                            break;
                        }
                    }
                }
            }

            boolean isNewBranch = false;
            // A new branch is marked as a condition and labelled with the document's comment.
            if (branch == null)
            {
                Values v = new Values();
                v.put("comment", "get document (" + tnDocumentQualName + ")"); //$NON-NLS-1$ //$NON-NLS-2$
                branch = new FlowBranch(v);
                branch.setIsCondition(true);
                isNewBranch = true;
            }

            // Pull out the sequence that goes into the branch
            FlowSequence viewSeq = null;
            // Inside the branch, the sequence named %<name>% is the one for this document, and the
            // last match wins.
            FlowElement[] viewSeqs = branch.getNodes();
            if (viewSeqs != null)
            {
                for (int k = 0; k < viewSeqs.length; k++)
                {
                    if (viewSeqs[k] instanceof FlowSequence)
                    {
                        FlowSequence sequence = (FlowSequence) viewSeqs[k];
                        if (sequence.getName().equals("%" + tnDocumentQualName + "%")) //$NON-NLS-1$ //$NON-NLS-2$
                        {
                            viewSeq = sequence;
                        }
                    }
                }
            }
            
            boolean isNewSequence = false;
            // A missing sequence is created with that %<name>% name.
            if (viewSeq == null)
            {
                Values viewSeqVals = new Values();
                viewSeq = new FlowSequence(viewSeqVals);
                viewSeq.setName("%" + tnDocumentQualName + "%"); //$NON-NLS-1$ //$NON-NLS-2$
                isNewSequence = true;
            }

            // Add the invoke of wm.tn.doc.view to get the TN document to the sequence
            // map the state wm.tn.rec:BizDocEnvelope into the pipeline state
            FlowMap inputMap2 = new FlowMap(null);
            // This map copies bizdoc_<name> into bizdoc. The copy is built on every pass but is
            // not attached to any node.
            FlowMapCopy copyIn2 = new FlowMapCopy(null);
            copyIn2.setMapFrom("/bizdoc_" + tnDocumentQualName + ";4;0;" //$NON-NLS-1$//$NON-NLS-2$
                    + "wm.tn.rec:BizDocEnvelope"); //$NON-NLS-1$
            copyIn2.setMapTo("/bizdoc;4;0;wm.tn.rec:BizDocEnvelope"); //$NON-NLS-1$
            inputMap2.addNode(copyIn2);
            
            // call wm.tn.doc:view service
            FlowInvoke TNview = new FlowInvoke(null);
            // The fetch invokes view in folder wm.tn.doc, passing the document id as internalId
            // with getContent true and getRelated false.
            TNview.setService(NSName.create("wm.tn.doc", "view")); //$NON-NLS-1$ //$NON-NLS-2$

            // map the input parameters ID to /internalId
            FlowMap inputMap = new FlowMap(null);
            FlowMapCopy copyIn = new FlowMapCopy(null);
            copyIn.setMapFrom("/" + tnDocumentQualName + ";1;0"); //$NON-NLS-1$ //$NON-NLS-2$
            copyIn.setMapTo("/internalId;1;0"); //$NON-NLS-1$
            inputMap.addNode(copyIn);
            FlowMapSet s1 = new FlowMapSet(null);
            s1.setField("/getContent;1;0"); //$NON-NLS-1$
            s1.setInput("true"); //$NON-NLS-1$
            s1.setOverwrite(true);
            inputMap.addNode(s1);
            FlowMapSet s2 = new FlowMapSet(null);
            s2.setField("/getRelated;1;0"); //$NON-NLS-1$
            s2.setInput("false"); //$NON-NLS-1$
            s2.setOverwrite(true);
            inputMap.addNode(s2);

            TNview.setInputMap(inputMap);

            // map output parameter wm.tn.rec:BizDocEnvelope to /bizdoc_<tnDocumentQualifiedName>
            FlowMap outputMap = new FlowMap(null);
            // The returned envelope is copied to bizdoc_<name>, and the call's inputs and the
            // temporary bizdoc are dropped.
            FlowMapCopy copyOut = new FlowMapCopy(null);
            copyOut.setMapFrom("/bizdoc;4;0;wm.tn.rec:BizDocEnvelope"); //$NON-NLS-1$
            copyOut.setMapTo("/bizdoc_" + tnDocumentQualName + ";4;0;" //$NON-NLS-1$ //$NON-NLS-2$
                    + "wm.tn.rec:BizDocEnvelope"); //$NON-NLS-1$
            outputMap.addNode(copyOut);
            FlowMapDelete drop1 = new FlowMapDelete(null);
            drop1.setField("/internalId;1;0"); //$NON-NLS-1$
            outputMap.addNode(drop1);
            FlowMapDelete drop2 = new FlowMapDelete(null);
            drop2.setField("/getContent;1;0"); //$NON-NLS-1$
            outputMap.addNode(drop2);
            FlowMapDelete drop3 = new FlowMapDelete(null);
            drop3.setField("/getRelated;1;0"); //$NON-NLS-1$
            outputMap.addNode(drop3);
            // dropping the wm.tn.rec:BizDocEnvelope from the pipeline state
            FlowMapDelete drop4 = new FlowMapDelete(null);
            drop4.setField("/bizdoc;4;0;wm.tn.rec:BizDocEnvelope"); //$NON-NLS-1$
            outputMap.addNode(drop4);
            TNview.setOutputMap(outputMap);
            // The fetch invoke is always added disabled.
            TNview.setEnabled(false);

            // The invoke is added only to a new sequence. An existing sequence keeps its current
            // content.
            if (isNewSequence)
            {
                viewSeq.addNode(TNview);
                if (isSeqEnabled)
                {
                    viewSeq.setEnabled(true);
                }
                else
                {
                    viewSeq.setEnabled(false);
                }
            }

            // A new branch is added to the sequence with the shared enabled state, and the
            // sequence takes the same state.
            if (isNewBranch)
            {
                branch.addNode(viewSeq);
                if (isSeqEnabled)
                {
                    branch.setEnabled(true);
                }
                else
                {
                    branch.setEnabled(false);
                }
                flowSequence.addNode(branch);
                if (isSeqEnabled)
                {
                    flowSequence.setEnabled(true);
                }
                else
                {
                    flowSequence.setEnabled(false);
                }
            }

        }
        // A newly created sequence becomes the flow's first node, which the invoke placement logic
        // looks for.
        if (newSequence)
        {
            flowRoot.insertNodeAt(flowSequence, 0);
        }

    }

    /**
     * Looks for a top-level sequence whose comment equals the bundle text FlowServiceGenerator.2.
     */
    private boolean checkIfFlowSequenceExists(FlowRoot flowRoot)
    {
        FlowElement nds[] = flowRoot.getNodes();
        if (nds != null)
        {
            for (int i = 0; i < nds.length; i++)
            {
                if (nds[i] instanceof FlowSequence)
                {
                    Values seqVals = ((FlowSequence) nds[i]).getStateValues();
                    // The comparison calls equals on the comment value, so every top-level
                    // sequence reached must carry a comment.
                    if (seqVals.get("comment").equals(Messages.getString("FlowServiceGenerator.2"))) //$NON-NLS-1$ //$NON-NLS-2$
                    {
                        return true;
                    }
                }
            }
            
            return false;
        }
        else
        {
            return false;
        }
    }

    /**
     * Returns the last top-level sequence whose comment matches the given text, or null.
     */
    private FlowSequence getFlowSequence(String tnDocumentViewFlowSequence, FlowRoot flowRoot)
    {
        FlowSequence flowSequence = null;

        FlowElement nds[] = flowRoot.getNodes();
        if (nds != null)
        {
            for (int i = 0; i < nds.length; i++)
            {
                if (nds[i] instanceof FlowSequence)
                {
                    Values seqVals = ((FlowSequence) nds[i]).getStateValues();
                    if (seqVals.get("comment").equals(tnDocumentViewFlowSequence)) //$NON-NLS-1$
                    {
                        // Later matches overwrite earlier ones, so the last one is returned.
                        flowSequence = (FlowSequence) nds[i];
                    }
                }
            }

            return flowSequence;
        }
        else
        {
            return flowSequence;
        }
    }

    
    
    /**
     * Generates one step's services as on a first generation, without cleanup or status messages.
     * Rule and case steps take the generic path here, and an unknown step id does nothing.
     */
    public void generateFlowService(ILogicProcessModel logicProcessModel, String stepId) throws Exception
    {
        ILogicProcessStepModel logicProcessStepModel = null;

        _logicProcessModel = logicProcessModel;
        
        // Get a step model based on the stepid passed in
        HashMap currentFlowSteps = logicProcessModel.getLogicProcessSteps();
        // The step is looked up by id in the current model.
        if (currentFlowSteps.containsKey(stepId))
        {
            logicProcessStepModel = (LogicProcessStepModel) currentFlowSteps.get(stepId);
        }

        // generate the service
        if (logicProcessStepModel != null)
        {
            // Subprocesses and call activities get their PRECALL_ and POSTCALL_ pair, with the
            // prefix added directly to the component name.
            if (logicProcessStepModel instanceof ILogicSubprocessStepModel)
            {
                String modId = "PRECALL_" + logicProcessStepModel.getComponentToGenerate(); //$NON-NLS-1$
                generateSubprocessFlowService((ILogicSubprocessStepModel) logicProcessStepModel, modId);
                modId = "POSTCALL_" + logicProcessStepModel.getComponentToGenerate(); //$NON-NLS-1$
                generateSubprocessFlowService((ILogicSubprocessStepModel) logicProcessStepModel, modId);
            }
            else if (logicProcessStepModel instanceof ILogicCallActivityStepModel)
            {
                String modId = "PRECALL_" + logicProcessStepModel.getComponentToGenerate(); //$NON-NLS-1$
                generateCallActivityFlowService((ILogicCallActivityStepModel) logicProcessStepModel, modId);
                modId = "POSTCALL_" + logicProcessStepModel.getComponentToGenerate(); //$NON-NLS-1$
                generateCallActivityFlowService((ILogicCallActivityStepModel) logicProcessStepModel, modId);
            }
            else
            {
                // Every other step goes through generateFlowService, including steps that the full
                // run would skip.
                generateFlowService(logicProcessStepModel);
            }
        }
    }



	/**
	 * Regenerates the input/output map service of a web-rule process step and corrects its input/output signature.
	 * @param flowServiceToGenerate The Flow service to be regenerated.
	 * @param generatedFlowServiceLabel The Flow service already generated.
	 * @param logicProcessModel The logic process model.
	 * @param logicProcessStepModel The Logic Process Step object.
	 * @param logicProcessGeneratedComponentsModel The components generated last time for the process.
	 * @return True if the flow service was generated anew or an existing flow service was moved, false otherwise.
	 */
	private boolean regenerateWmRuleMapService(String flowServiceToGenerate, String generatedFlowServiceLabel, ILogicProcessModel logicProcessModel, ILogicProcessStepModel logicProcessStepModel, ILogicProcessGeneratedComponentsModel logicProcessGeneratedComponentsModel) throws Exception {

		// The getInstance result is not kept.
		FlowServiceUtils.getInstance(this.genLog);
		String processStepId = logicProcessStepModel.getStepId();
		ILogicProcessStepGeneratedComponentModel logicProcessStepGeneratedComponentModel = logicProcessGeneratedComponentsModel.getProcessStepGeneratedComponentModel(processStepId);

		ILogicServerModel logicServerModel = logicProcessStepModel.getLogicServerModel();
		String logicServer = logicServerModel.getLogicServer();
		String processStepLabel = logicProcessStepModel.getStepLabel();

		IIntegrationServerClient isServerClient = null;

		//get the connection
		try {
			// A connection failure is logged and rethrown, which ends the run.
			isServerClient = _generatorConnectionManager.getConnectionToIS(logicServer);
		} catch (Exception e) {

			genLog.log(new CodeGenMessage(_mesgIdGenerator.nextInt(),
				processStepId,
				Messages.getString("generator.unableToConnectToIS", new Object[] { logicServer }),
				"Error", e));
			throw e;
		}

		NSPackage pkg = null;
		// The recorded and target names are both parsed as qualified names.
		NSName flowServiceNSName = NSName.create(generatedFlowServiceLabel);
		NSName flowServiceToGenerateNSName = NSName.create(flowServiceToGenerate);

		// clear the cache
		isServerClient.clearCache();

		//Get the flowservice if it already exists
		NSNode node = isServerClient.getNode(flowServiceNSName);
		logicProcessStepModel.getStepId();

		// A missing service is generated as an input or output map, depending on the name's
		// suffix. A name ending in neither generates nothing but still returns true.
		if (node == null) {
			genLog.log(new CodeGenMessage(_mesgIdGenerator.nextInt(), logicProcessStepModel.getStepId(),
				Messages.getString("generator.generatingFlowServices"),
				processStepLabel, "Status"));

			if (flowServiceToGenerate.endsWith("InputMapService")) {
				generateWmRuleFlowService(logicProcessStepModel, GeneratorConstants.INPUT_MAP);
			}

			if (flowServiceToGenerate.endsWith("OutputMapService")) {
				 generateWmRuleFlowService(logicProcessStepModel, GeneratorConstants.OUTPUT_MAP);
			}
			return true;
		}
		else {
			
			// Without a receipt entry the map service is generated again from scratch.
			if (logicProcessStepGeneratedComponentModel == null)
			{
				if (flowServiceToGenerate.endsWith("InputMapService")) {
					generateWmRuleFlowService(logicProcessStepModel, GeneratorConstants.INPUT_MAP);
				}

				if (flowServiceToGenerate.endsWith("OutputMapService")) {
					generateWmRuleFlowService(logicProcessStepModel, GeneratorConstants.OUTPUT_MAP);
				}
				return true;
			}

			String packageToGenerate = _logicProcessModel.getPackageName();

			NSService generatedFlowService = null;

			// A node of another kind under the recorded name is handled like a missing service.
			if (node instanceof NSService) {

				generatedFlowService = (NSService)node;

			} else {
				generatedFlowService = null;
			}

			if (generatedFlowService == null) {
				// if for some reason, the flow service is not a valid service, i.e. the user went into
				// Integration Server and modified something and created another node with the same name, then we
				// must ignore this.. and perhaps regenerate it
				// Force regeneration and cache invalidation...
				
				if (flowServiceToGenerate.endsWith("InputMapService")) {
					generateWmRuleFlowService(logicProcessStepModel, GeneratorConstants.INPUT_MAP);
				}

				if (flowServiceToGenerate.endsWith("OutputMapService")) {
					generateWmRuleFlowService(logicProcessStepModel, GeneratorConstants.OUTPUT_MAP);
				}
				return true;
			}

			// A renamed map is moved, given an empty map if it has no nodes, and stored. It
			// returns true without the signature checks.
			if (!flowServiceToGenerate.equals(generatedFlowServiceLabel))
			{
				Vector messageArgs = new Vector();
				messageArgs.add(processStepLabel);
				messageArgs.add(generatedFlowServiceLabel);
				messageArgs.add(flowServiceToGenerate);

				// The target package is created when missing.
				pkg = isServerClient.getPackage(packageToGenerate);

				if (pkg == null) {
					// The package apparently doesn't exist, go ahead and create a new package.
					pkg = isServerClient.createPackage(packageToGenerate);
				}

				genLog.log(new CodeGenMessage(0, logicProcessStepModel.getStepId(),
					Messages.getString("generator.movingFlowService"), messageArgs, "Status"));

				// move the flow service, then refetch it under its new name
				isServerClient.moveNode(generatedFlowService, pkg, flowServiceToGenerateNSName, true);

				generatedFlowService = (NSService)isServerClient.getNode(flowServiceToGenerateNSName);

				// The service is fetched again under its new name before it is edited and stored.
				addEmptyMap(generatedFlowService);

				isServerClient.putNode(generatedFlowService);

				// clear the cache
				isServerClient.clearCache();

				return true;
			}

			// The empty map and the retrieval sequence are ensured before the signature checks.
			// They are written back only if a later step stores the service.
			addEmptyMap(generatedFlowService);
			addTNDocViewFlowInvokeStep(generatedFlowService, logicProcessStepModel);
			// Set by the input checks below. The output checks use their own two flags.
			boolean flowServiceNeedsUpdate = false;
			NSSignature nsSignature = generatedFlowService.getSignature();
			
			// Input map check: the subscribed and input pipeline documents must be recorded, and
			// the stored signature may hold only those plus ProcessData.
			if (flowServiceToGenerate.endsWith("InputMapService")) {

				//get the documents map from the current process step
				HashMap subscribedDocuments = logicProcessStepModel.getLogicProcessStepSubscribedDocumentModel();
				HashMap inputPipelineDocuments = logicProcessStepModel.getProcessStepInputPipelineDocumentModels();
			
				// get the inputs map from the last generated process step
				HashMap generatedInputs = logicProcessStepGeneratedComponentModel.getInputs();
				Set generatedInputNames = null;
				if (generatedInputs != null) {
					generatedInputNames = generatedInputs.keySet();
				}
				
				Set subscribedDocumentUserNames = subscribedDocuments.keySet();
				NSRecord inputSigRecord = null;
				// The field count excluding ProcessData. It is compared with the number of current
				// documents.
				int inputSize = 1;

				if (nsSignature != null) {
					inputSigRecord = nsSignature.getInput();
					HashSet inputDocumentsToGenerate = new HashSet();
					
					//check subscribed documents are in signature
					Iterator docUserNameIter = subscribedDocumentUserNames.iterator();
					while (docUserNameIter.hasNext()) {
						// An empty set of recorded inputs, together with any subscribed document,
						// counts as changed.
						if (generatedInputNames == null || generatedInputNames.size() == 0) {
							flowServiceNeedsUpdate = true;
							break;
						}
						String documentUserName = (String) docUserNameIter.next();
						ILogicProcessStepDocumentModel documentModel = (ILogicProcessStepDocumentModel) subscribedDocuments.get(documentUserName);
						String documentName = documentModel.getDocumentQualifiedName();
						inputDocumentsToGenerate.add(documentUserName); 
						documentName = documentUserName;
						// Names are compared by user name only.
						if (!generatedInputNames.contains(documentName)) {
							flowServiceNeedsUpdate = true;
							break;
						}
					}
					
					//check input pipeline documents are in signature
					Set inputPipelineDocumentUserNames = new HashSet();
					// Pipeline documents are checked only when the subscribed ones all matched.
					if(!flowServiceNeedsUpdate){
						inputPipelineDocumentUserNames = inputPipelineDocuments.keySet();
						docUserNameIter = inputPipelineDocumentUserNames.iterator();
						while (docUserNameIter.hasNext()) {
							String documentUserName = (String) docUserNameIter.next();
							ILogicProcessStepDocumentModel documentModel = (ILogicProcessStepDocumentModel) inputPipelineDocuments.get(documentUserName);
							String documentName = documentModel.getDocumentQualifiedName();
							inputDocumentsToGenerate.add(documentUserName); 
							documentName = documentUserName;
							if (!generatedInputNames.contains(documentName)) {
								flowServiceNeedsUpdate = true;
								break;
							}
						}
					}
					if(!flowServiceNeedsUpdate){
						//check stored inputs are really in documents
						if (generatedInputNames != null && generatedInputNames.size() < 0) {
							//pick one name
							Iterator iter = generatedInputNames.iterator();
							while (iter.hasNext()) {
								String documentUserName = (String) iter.next();
								//remove unique identifier
								if(documentUserName.indexOf("-")!=-1){
									documentUserName = documentUserName.substring(0,(documentUserName.indexOf("-")));
								}
								if (!inputDocumentsToGenerate.contains(documentUserName)) {
									flowServiceNeedsUpdate = true;
									break;
								}
							}
						}
					
						//compare the document map with the signature
						boolean hasProcessData = false;
						// Any signature field other than ProcessData that is not a current
						// document counts as a change.
						for (int i = 0; i < inputSigRecord.getFieldCount(); i++) {
		
							NSField nsField = inputSigRecord.getField(i);
							String documentUserName = nsField.getName();
							if (documentUserName.equals("ProcessData")) {
								hasProcessData = true;
							}else if (!inputDocumentsToGenerate.contains(documentUserName)) {
								flowServiceNeedsUpdate = true;
								break;
							}
						}
		
						if (!hasProcessData) {
							flowServiceNeedsUpdate = true;
						}
		
						// Three fields including ProcessData must correspond to exactly two
						// documents; any other count is a change.
						inputSize = inputSigRecord.getFieldCount() - 1;
		
						// If our flow signature has more than one extra input, we know something
						// is amiss...
						if (inputSize != inputDocumentsToGenerate.size()) {
							flowServiceNeedsUpdate = true;
						}
					}
					
				} else {
					flowServiceNeedsUpdate = true;
				}
				
				
				// A change rebuilds the input map signature: step documents plus ProcessData on
				// the input side, and the same documents on the output side.
				if (flowServiceNeedsUpdate) {
					// Panic case..
					// In this scenario, the input signature needs to be removed and then recreated
					//
					genLog.log(new CodeGenMessage(_mesgIdGenerator.nextInt(), processStepLabel,
						Messages.getString("generator.updatingInputSignatureOfWrapperFlow"),
						generatedFlowServiceLabel, "Status"));
					
					// The signature comes from createWmRuleInputMapSignature, so the output side
					// carries the documents without ProcessData.
					NSSignature nsSignatureNew = this.createWmRuleInputMapSignature(isServerClient, (ILogicWmRuleProcessStepModel) logicProcessStepModel);
	
					generatedFlowService.setSignature(nsSignatureNew);
	
					//replace the wrapper flow service
					isServerClient.putNode(generatedFlowService);
					isServerClient.clearCache();

				} else {
	
					// On a version's first generation an unchanged map is created under the target
					// name when that name is not yet stored.
					if (logicProcessModel.getIsModelVersionFirstGeneration()) {
						//check if input map service exists and add it accordingly
						boolean flowExists = false;
						// The existence check uses the target name.
						flowExists=checkFlowExists(isServerClient, flowServiceToGenerateNSName);
						if (!flowExists) {
							isServerClient.makeNode(generatedFlowService);
							// clear the cache
							isServerClient.clearCache();
						}
					}
				}
			}
			
			
			// Output map check: published documents must be recorded outputs, and the output
			// pipeline documents must be recorded, present by name, and equal in number to the
			// stored output fields.
			if (flowServiceToGenerate.endsWith("OutputMapService")) {
				
				boolean hasFlowServiceOutputSignatureChanged = false;
				boolean hasFlowOutputServiceInputSignatureChanged = false;
	
				// For the input side only the presence of a signature is checked.
				if (!hasFlowOutputServiceInputSignatureChanged) {
					if(nsSignature != null){
						nsSignature.getInput();
					}else{
						hasFlowOutputServiceInputSignatureChanged = true;
					}
				}
				NSRecord outputSigRecord = null;
				
				// get the generated outputs from the last generated process step
				HashMap generatedOutputs = logicProcessStepGeneratedComponentModel.getOutputs();
				// The stored output record is read from the signature. A missing record counts as
				// changed.
				outputSigRecord = nsSignature.getOutput();
				
				if(outputSigRecord==null){
					hasFlowServiceOutputSignatureChanged = true;
				}
				
				Set generatedOutputNames = generatedOutputs.keySet();
	
				// Output checks..
				// Output first, let's check and make sure all documents that were generated are currently in the signature..
				HashMap publishedDocuments = logicProcessStepModel.getLogicProcessStepPublishedDocumentModel();
				HashMap outputPipelineDocuments = logicProcessStepModel.getProcessStepOutputPipelineDocumentModels();
	
				//keep track of document names
				HashSet outputDocumentsToGenerate = new HashSet();
				Set publishedDocumentUserNames = publishedDocuments.keySet();
	
				//Check published/outputs are in the signature
				if(!hasFlowServiceOutputSignatureChanged){
					// Every published document must be among the recorded outputs.
					Iterator docUserNameIter = publishedDocumentUserNames.iterator();
					while (docUserNameIter.hasNext()) {
						String documentUserName = (String) docUserNameIter.next();
						ILogicProcessStepDocumentModel documentModel = (ILogicProcessStepDocumentModel) publishedDocuments.get(documentUserName);
						String documentName = documentModel.getDocumentQualifiedName();
						documentName = documentUserName;
						outputDocumentsToGenerate.add(documentUserName);
						if (!generatedOutputNames.contains(documentName)) {
							//need to correct the signature
							hasFlowServiceOutputSignatureChanged = true;
							break;
						}
					}
					
					//Check output pipeline in the signature
					Set outputPipelineDocumentUserNames = outputPipelineDocuments.keySet();
					
					if (!hasFlowServiceOutputSignatureChanged) {
						// All pipeline names are collected before the field count is compared.
						docUserNameIter = outputPipelineDocumentUserNames.iterator();
						while (docUserNameIter.hasNext()) {
							String documentUserName = (String) docUserNameIter.next();
							ILogicProcessStepDocumentModel documentModel = (ILogicProcessStepDocumentModel) outputPipelineDocuments.get(documentUserName);
							documentModel.getDocumentQualifiedName();
							outputDocumentsToGenerate.add(documentUserName);
						}
	
						docUserNameIter = outputPipelineDocumentUserNames.iterator();
						// The stored field count must equal the number of output pipeline
						// documents. Three fields against two documents counts as changed, and
						// published documents are not counted here.
						if(outputSigRecord.getFieldCount() != outputPipelineDocumentUserNames.size()){
							hasFlowServiceOutputSignatureChanged = true;
						}
						while (!hasFlowServiceOutputSignatureChanged && docUserNameIter.hasNext()) {
							String documentUserName = (String) docUserNameIter.next();
							ILogicProcessStepDocumentModel documentModel = (ILogicProcessStepDocumentModel) outputPipelineDocuments.get(documentUserName);
							documentModel.getDocumentQualifiedName();
							if (!generatedOutputNames.contains(documentUserName)) {
								hasFlowServiceOutputSignatureChanged = true;
								break;
							}
							// check for potential name change.
							if(outputSigRecord.getFieldByName(documentUserName)==null){
								// A renamed pipeline document no longer matches a stored field
								// name.
								hasFlowServiceOutputSignatureChanged = true;
								break;
							}
						}
					}
				}
	
	
				// A change rebuilds the signature from the step's output documents on both sides,
				// then stores it and clears the cache.
				if (hasFlowServiceOutputSignatureChanged || hasFlowOutputServiceInputSignatureChanged) {
					// Panic case..
					// In this scenario, the output signature needs to be removed and then recreated
					NSSignature nsSignatureNew = this.createWmRuleOutputMapSignature(isServerClient, (ILogicWmRuleProcessStepModel) logicProcessStepModel);
					generatedFlowService.setSignature(nsSignatureNew);
	
					//replace the wrapper flow service
					isServerClient.putNode(generatedFlowService);
					isServerClient.clearCache();
	
					genLog.log(new CodeGenMessage(_mesgIdGenerator.nextInt(),processStepLabel, 
						Messages.getString("generator.updatingSignatureOfWrapperFlow"), generatedFlowServiceLabel, "Status"));
				}
				
			}
			
			
			// false means the existing service was kept, whether or not its signatures were
			// updated.
			return false;
		}
	}

	/*
	 * Regenerates a case / run time map wrapper flow service, only when necessary
	 */
	private boolean regenerateCaseMapService(String flowServiceToGenerate,
										    String generatedFlowServiceLabel,
										    ILogicProcessModel logicProcessModel, 
										    ILogicProcessStepModel logicProcessStepModel,
										    ILogicProcessGeneratedComponentsModel logicProcessGeneratedComponentsModel) 
											throws Exception {
		
		FlowServiceUtils.getInstance(genLog);
		String processStepId = logicProcessStepModel.getStepId();
		// The receipt passed in may be the cloned one on a version's first generation.
		ILogicProcessStepGeneratedComponentModel logicProcessStepGeneratedComponentModel = logicProcessGeneratedComponentsModel.getProcessStepGeneratedComponentModel(processStepId);
											
		// previously generated flow service
		// If the case map name has been changed since the last generation,
		// the flow service is moved to the new namespace and the
		// regeneration is skipped
		ILogicServerModel logicServerModel = logicProcessStepModel.getLogicServerModel();
		String logicServer = logicServerModel.getLogicServer();
		String processStepLabel = logicProcessStepModel.getStepLabel();
		IIntegrationServerClient isServerClient = null;
		
		try {
			isServerClient = _generatorConnectionManager.getConnectionToIS(logicServer);
		} catch (Exception e) {
			genLog.log(new CodeGenMessage(_mesgIdGenerator.nextInt(),
							processStepId,							
							Messages.getString("generator.unableToConnectToIS", new Object[]{logicServer}),
							"Error",							
							e));
			throw e;
		}					
		
		// The recorded and target names are parsed as qualified names.
		NSName flowServiceNSName = NSName.create(generatedFlowServiceLabel);
		NSName flowServiceToGenerateNSName = NSName.create(flowServiceToGenerate);

		// The queue name is the step's folder plus _QueueTask. Any exception from this lookup is
		// only printed.
		try {
			String taskQueueName = logicProcessStepModel.getComponentToGenerateNamespace() + QUEUE_TASK;
			NSName taskQueueNSName = NSName.create(taskQueueName);
			isServerClient.getNode(taskQueueNSName);
		} catch(Exception e) {
			e.printStackTrace(System.out);
		}
		
		isServerClient.clearCache();
		
		// The cache is cleared first, so the lookup reflects the server's current state.
		NSNode node = isServerClient.getNode(flowServiceNSName);
											
		if (node == null) {
			// Previous flow service didn't exist, so it must be generated
			genLog.log(new CodeGenMessage(_mesgIdGenerator.nextInt(),
					logicProcessStepModel.getStepId(),					
					Messages.getString("generator.generatingFlowServices"),
					processStepLabel,
					"Status"));
			
			// A missing map is generated by name suffix, and true is returned.
			if (flowServiceToGenerate.endsWith("InputMapService")) {
				generateCaseFlowService(logicProcessStepModel, GeneratorConstants.INPUT_MAP);
			}
			
			if (flowServiceToGenerate.endsWith("OutputMapService")) {
				generateCaseFlowService(logicProcessStepModel, GeneratorConstants.OUTPUT_MAP);
			}
			
			return true;
		}
		
		// Without a receipt entry the map is generated again from scratch.
		if (logicProcessStepGeneratedComponentModel == null) {
			// No generated components are recorded for this process step
			if (flowServiceToGenerate.endsWith("InputMapService")) {
				generateCaseFlowService(logicProcessStepModel, GeneratorConstants.INPUT_MAP);
			}
			
			if (flowServiceToGenerate.endsWith("OutputMapService")) {
				generateCaseFlowService(logicProcessStepModel, GeneratorConstants.OUTPUT_MAP);
			}
			
			return true;
		}
		 
		// Flow Service exists
		String packageToGenerate = _logicProcessModel.getPackageName();
												
		NSService generatedFlowService = null;
		
		// A node of another kind under the recorded name is handled like a missing service.
		if (node instanceof NSService) {
			generatedFlowService = (NSService) node;
		} else {
			// the old flow service is some other kind of IS resource (made a whole new service to replace it)
			generatedFlowService = null;
		}
		
		if (generatedFlowService == null) {
			// no usable flow service exists, generate it
			if (flowServiceToGenerate.endsWith("InputMapService")) {
				generateCaseFlowService(logicProcessStepModel, GeneratorConstants.INPUT_MAP);
			}
			
			if (flowServiceToGenerate.endsWith("OutputMapService")) {
				generateCaseFlowService(logicProcessStepModel, GeneratorConstants.OUTPUT_MAP);
			}
			
			return true;
		}
		
		// A renamed case map is moved into the model's package, given an empty map if needed,
		// stored, and true is returned without the signature checks.
		if (!flowServiceToGenerate.equals(generatedFlowServiceLabel)) {
			// Case/runtime map name/namespace has been modified since the
			// last regeneration.
			// move the current flow service to the new namespace
			// in the package to generate
			Vector messageArgs = new Vector();
			messageArgs.add(processStepLabel);			
			messageArgs.add(generatedFlowServiceLabel);			
			messageArgs.add(flowServiceToGenerate);
						
			NSPackage pkg = isServerClient.getPackage(packageToGenerate);
			
			if (pkg == null) {
				pkg = isServerClient.createPackage(packageToGenerate);
			}
			
			genLog.log(new CodeGenMessage(0,
					logicProcessStepModel.getStepId(),					
					Messages.getString("generator.movingFlowService"),
					messageArgs,
					"Status"));
			
			// The move keeps the node's content. The node is then fetched again under its new
			// name.
			isServerClient.moveNode(generatedFlowService, pkg, flowServiceToGenerateNSName, true);
			
			generatedFlowService = (NSService) isServerClient.getNode(flowServiceToGenerateNSName);
			
			addEmptyMap(generatedFlowService);			
						
			isServerClient.putNode(generatedFlowService);
			
			isServerClient.clearCache();
			
			// true tells the caller that the service was generated or moved.
			return true;
		}
		
		// Make sure the flow service has the empty map and the TNDocView step
		addEmptyMap(generatedFlowService);
		
		// The empty map and the retrieval sequence are ensured before the checks, and they are
		// stored only if a later step stores the service.
		addTNDocViewFlowInvokeStep(generatedFlowService, logicProcessStepModel);											
												
		// Current runtime map flow service has the same namespace
		// that was previously generated by us
		// flow service regeneration skipped
		boolean hasFlowServiceInputSignatureChanged =  false;
		
		// The stored signature is the basis for both the input and the output checks.
		NSSignature nsSignature = generatedFlowService.getSignature();							
		
		// The input checks match those in regenerateWmRuleMapService: current documents against
		// recorded inputs, stored fields against current documents plus ProcessData, and an exact
		// count.
		if (flowServiceToGenerate.endsWith("InputMapService")) {
			// Compare the recorded inputs with the current documents and the signature
			HashMap subscribedDocuments = logicProcessStepModel.getLogicProcessStepSubscribedDocumentModel();
			HashMap inputPipelineDocuments = logicProcessStepModel.getProcessStepInputPipelineDocumentModels();
			HashMap generatedInputs = logicProcessStepGeneratedComponentModel.getInputs();
			Set generatedInputNames = null;
			
			if(generatedInputs != null) {
				generatedInputNames = generatedInputs.keySet();				
			}
			
			Set subscribedDocumentUserNames = subscribedDocuments.keySet();
			NSRecord inputSigRecord = null;
			NSField nsField = null;
			String documentUserName = null;
			String documentName = null;
						
			if (nsSignature != null) {
								
				inputSigRecord = nsSignature.getInput();				
				HashSet inputDocumentsToGenerate = new HashSet();
				
				// An empty set of recorded inputs, together with any subscribed document, counts
				// as changed.
				for (Iterator docUserNameIter = subscribedDocumentUserNames.iterator(); docUserNameIter.hasNext();) {
					if (generatedInputNames == null || generatedInputNames.size() == 0) {
						hasFlowServiceInputSignatureChanged = true;
						break;
					}
					documentUserName = (String) docUserNameIter.next();
					ILogicProcessStepDocumentModel documentModel = (ILogicProcessStepDocumentModel) subscribedDocuments.get(documentUserName);
					documentModel.getDocumentQualifiedName();
					documentName = documentUserName;
					
					inputDocumentsToGenerate.add(documentUserName);
					
					if (!generatedInputNames.contains(documentName)) {
						hasFlowServiceInputSignatureChanged = true;
						break;
					}
				}
				
				Set inputPipelineDocumentUserNames = new HashSet();
								
				if (!hasFlowServiceInputSignatureChanged) {
										
					inputPipelineDocumentUserNames = inputPipelineDocuments.keySet();			
					for (Iterator docUserNameIter = inputPipelineDocumentUserNames.iterator(); docUserNameIter.hasNext();) {
						documentUserName = (String) docUserNameIter.next();
						ILogicProcessStepDocumentModel documentModel = (ILogicProcessStepDocumentModel) inputPipelineDocuments.get(documentUserName);
						documentModel.getDocumentQualifiedName();
						documentName = documentUserName;
						
						inputDocumentsToGenerate.add(documentUserName);
						
						if (!generatedInputNames.contains(documentName)) {
							hasFlowServiceInputSignatureChanged = true;
							break;
						}						
					}					
				}
				
				// These checks run only when every current document was found among the recorded
				// inputs.
				if (!hasFlowServiceInputSignatureChanged) {
					if (generatedInputNames != null &&  generatedInputNames.size() < 0) {
						Iterator iter = generatedInputNames.iterator();
						while(iter.hasNext()) {
							documentUserName = (String) iter.next();
							if(documentUserName.indexOf("-") != -1) {
								documentUserName = documentUserName.substring(0,documentUserName.indexOf("-"));
							}
							if(!inputDocumentsToGenerate.contains(documentUserName)) {							
								hasFlowServiceInputSignatureChanged = true;
								break;
							}
						}
					}
					
					boolean hasProcessData = false;
					// the set of inputs should have the same size as now
					for (int i = 0; i < inputSigRecord.getFieldCount(); i++) {
						nsField = inputSigRecord.getField(i);
						documentUserName = nsField.getName();
						
						// Any field other than ProcessData that is not a current document counts
						// as a change.
						if (documentUserName.equals("ProcessData")) {
							hasProcessData = true;
						} else if (!inputDocumentsToGenerate.contains(documentUserName)) {
							hasFlowServiceInputSignatureChanged = true;
							break;
						}

					}
					
					if (!hasProcessData) {
						hasFlowServiceInputSignatureChanged = true;
					}
					
					// The count excluding ProcessData must equal the number of current documents
					// exactly.
					int inputSize = inputSigRecord.getFieldCount() - 1;
					if ( inputSize != inputDocumentsToGenerate.size()) {
						hasFlowServiceInputSignatureChanged = true;
					}
										
				}
				
			} else {
				hasFlowServiceInputSignatureChanged = true;				
			}
			
			if (hasFlowServiceInputSignatureChanged) {
				// update the input signature
				genLog.log(new CodeGenMessage(_mesgIdGenerator.nextInt(),
						processStepLabel,						
						Messages.getString("generator.updatingInputSignatureOfWrapperFlow"),
						generatedFlowServiceLabel,
						"Status") );												
			
				// The rebuilt signature carries step documents plus ProcessData on the input side
				// and the documents alone on the output side.
				NSSignature nsSignatureNew = createCaseInputMapSignature(isServerClient, (ILogicTaskProcessStepModel) logicProcessStepModel);
			
				generatedFlowService.setSignature(nsSignatureNew);
				isServerClient.putNode(generatedFlowService);
				isServerClient.clearCache();	
			} else {
				// Unlike the rule map path, an unchanged case map on a version's first generation
				// is created with makeNode without first checking whether it exists.
				if (logicProcessModel.getIsModelVersionFirstGeneration()) {
					isServerClient.makeNode(generatedFlowService);
					isServerClient.clearCache();
				}
			}			
			
		}
		
		// The output checks match the rule path: published documents recorded, pipeline documents
		// recorded and present by name, and a field count equal to the number of pipeline
		// documents.
		if (flowServiceToGenerate.endsWith("OutputMapService")) {
			// check the input signature first,
			boolean hasFlowServiceOutputSignatureChanged =  false;
			boolean hasFlowOutputServiceInputSignatureChanged = false;
			
			// and the output signature
			if (!hasFlowOutputServiceInputSignatureChanged) {
				// only the presence of a signature is checked for the inputs
				if (nsSignature != null) {
					nsSignature.getInput();					
				} else {
					hasFlowOutputServiceInputSignatureChanged = true;
				}
			}
			
			NSRecord outputSigRecord = null;
			HashMap generatedOutputs = logicProcessStepGeneratedComponentModel.getOutputs();
			
			// This path guards against a missing signature before reading its output record.
			outputSigRecord = nsSignature != null ? nsSignature.getOutput() : null;
			
			if (outputSigRecord == null) {
				hasFlowServiceOutputSignatureChanged = true;
			}
			
			Set generatedOutputNames = generatedOutputs.keySet();
			HashMap publishedDocuments =  logicProcessStepModel.getLogicProcessStepPublishedDocumentModel();
			HashMap outputPipelineDocuments = logicProcessStepModel.getProcessStepOutputPipelineDocumentModels();
			HashSet outputDocumentsToGenerate = new HashSet();
			
			NSField nsField = null;
			String documentUserName = null;
			String documentName = null;
			Set publishedDocumentUserNames = publishedDocuments.keySet();
			
			if ( !hasFlowServiceOutputSignatureChanged) {
				// compare the published and output pipeline documents with the generated outputs
				for (Iterator docUserNameIter = publishedDocumentUserNames.iterator(); docUserNameIter.hasNext();) {
					// Every published document must appear among the recorded outputs.
					documentUserName = (String) docUserNameIter.next();
					ILogicProcessStepDocumentModel documentModel = (ILogicProcessStepDocumentModel) publishedDocuments.get(documentUserName);
					documentModel.getDocumentQualifiedName();
					documentName = documentUserName;
					outputDocumentsToGenerate.add(documentUserName);
					if (!generatedOutputNames.contains(documentName)) {
						hasFlowServiceOutputSignatureChanged = true;
						break;
					}					
				}
				
				Set outputPipelineDocumentUserNames = outputPipelineDocuments.keySet();
				
				if(!hasFlowServiceOutputSignatureChanged) {
				
					for (Iterator docUserNameIter = outputPipelineDocumentUserNames.iterator(); docUserNameIter.hasNext();) {
						documentUserName = (String) docUserNameIter.next();
						ILogicProcessStepDocumentModel docModel = (ILogicProcessStepDocumentModel) outputPipelineDocuments.get(documentUserName);
						docModel.getDocumentQualifiedName();
						outputDocumentsToGenerate.add(documentUserName);
					}							
					
					// Two stored fields against three pipeline documents, or the other way round,
					// counts as changed.
					if (outputSigRecord.getFieldCount() != outputPipelineDocumentUserNames.size()) {
						hasFlowServiceOutputSignatureChanged = true;
					}
					
					for (Iterator docUserNameIter = outputPipelineDocumentUserNames.iterator(); !hasFlowServiceOutputSignatureChanged && docUserNameIter.hasNext();) {
						documentUserName = (String) docUserNameIter.next();
						ILogicProcessStepDocumentModel docModel = (ILogicProcessStepDocumentModel) outputPipelineDocuments.get(documentUserName);
						docModel.getDocumentQualifiedName();						
						
						if (!generatedOutputNames.contains(documentUserName)) {
							hasFlowServiceOutputSignatureChanged = true;
							break;
						}
						
						// A pipeline document whose name is not a stored field counts as a rename.
						nsField = outputSigRecord.getFieldByName(documentUserName);
						
						if (nsField == null) {
							hasFlowServiceOutputSignatureChanged = true;
							break;
						}
					}
				}
			}
			
			// Either flag rebuilds the case output signature, stores the service and logs the
			// update.
			if (hasFlowServiceOutputSignatureChanged || hasFlowOutputServiceInputSignatureChanged) {
				// update the output signature
				NSSignature nsSignatureNew = createCaseOutputMapSignature(isServerClient, (ILogicTaskProcessStepModel) logicProcessStepModel);
				generatedFlowService.setSignature(nsSignatureNew);
				isServerClient.putNode(generatedFlowService);				
				isServerClient.clearCache();
				genLog.log(new CodeGenMessage(_mesgIdGenerator.nextInt(),
						processStepLabel,						
						Messages.getString("generator.updatingSignatureOfWrapperFlow"),
						generatedFlowServiceLabel,
						"Status")) ;							
			}							
		}
		
		// false means the existing service was kept, whether or not its signatures were updated.
		return false;
	}

	/*
	 * Cleanup the input and output mappings based on the signatures
	 */
	private void deleteUnusedMappings(FlowRoot flowRoot, String serviceName, NSSignature nsSignature) {
		
		// With no signature, no invoked service name or no root, the method returns without
		// changes.
		if (nsSignature == null) {
			return;
		}
		
		if (serviceName == null) {
			return;
		}
		
		if (flowRoot == null) {
			return;
		}
		
		// The copy sources are checked against the new input record and the copy targets against
		// the new output record.
		NSRecord inputRecord = nsSignature.getInput();
		NSRecord outputRecord = nsSignature.getOutput();
		
		// Top-level nodes are walked in order. The walk ends at the first invoke of another
		// service or with a null name, so invokes after it are not examined.
		for (int i = 0; i < flowRoot.getNodeCount(); i++) {
			FlowElement element = flowRoot.getNodeAt(i);
									
			if (element instanceof FlowInvoke) {
				FlowInvoke flowInvoke = (FlowInvoke) element;
								
				// The invoke must be of serviceName exactly, compared as full names.
				String flowInvokeName = flowInvoke.getService().getFullName();
				
				if (flowInvokeName == null) {
					return;
				}
				
				String serviceToInvokeName = serviceName;
				
				if (!flowInvokeName.equals(serviceToInvokeName)) {
					return;
				}
				
				FlowMap inputMap = flowInvoke.getInputMap();
				
				if (inputMap != null) {							
					FlowElement[] inputFlowElements = inputMap.getNodes();
					for (int j = 0; inputFlowElements != null && j < inputFlowElements.length; j++) {
						if (inputFlowElements[j] instanceof FlowMapCopy) {
							FlowMapCopy map = (FlowMapCopy) inputFlowElements[j];
							// Map paths are read as /name;type;dimension, so /Order;4;0;a.b:Order
							// gives name Order, type 4 and dimension 0. A copy whose source has no
							// such field in the input record is deleted.
							String[] mapFromDetails = (map.getMapFrom()).split(";");
							
							// The path must have at least three segments, with integers in the
							// second and third, or the parse throws.
							NSField field = inputRecord.getField(mapFromDetails[0].substring(1), Integer.parseInt(mapFromDetails[1]), Integer.parseInt(mapFromDetails[2]));
							
							if (field == null) {
								// remove mapping from input map of the flow service
								inputMap.deleteNode(inputFlowElements[j]);
							}																												
						}
					}
				}
				
				FlowMap outputMap = flowInvoke.getOutputMap();
				
				if (outputMap != null) {
					FlowElement[] outputFlowElements = outputMap.getNodes();
					
					for (int j = 0; outputFlowElements != null && j < outputFlowElements.length; j++) {
						if (outputFlowElements[j] instanceof FlowMapCopy) {
							FlowMapCopy map = (FlowMapCopy) outputFlowElements[j];
							// Output copies are checked by their target path against the output
							// record the same way.
							String[] mapToDetails = (map.getMapTo()).split(";");
							
							NSField field = outputRecord.getField(mapToDetails[0].substring(1), Integer.parseInt(mapToDetails[1]), Integer.parseInt(mapToDetails[2]));
							
							if (field == null) {
								// remove mapping from output map of the flow service
								outputMap.deleteNode(outputFlowElements[j]);
							}
						}
					}
				}																
			}
		}
	}

	/*
	 * Regenerate rule flow services from scratch
	 */
	private void generateWmRuleFlowServices(ILogicProcessStepModel logicProcessStepModel) throws IntegrationServerConnectionException {
		// generate the input and/or output rule flow services
		if (!_stepOnly || (_stepOnly && _mapType.equals(GeneratorConstants.INPUT_MAP))) {  		
			// In a full run both maps are generated. In a step-only run only the one matching
			// _mapType is.
			generateWmRuleFlowService(logicProcessStepModel, GeneratorConstants.INPUT_MAP);
		}
		
		// Evaluated independently of the input map, so a full run always produces both.
		if (!_stepOnly || (_stepOnly && _mapType.equals(GeneratorConstants.OUTPUT_MAP))) {
			generateWmRuleFlowService(logicProcessStepModel, GeneratorConstants.OUTPUT_MAP);	
		}										
	}

	/*
	 * Regenerate case / runtime flow services
	 * from scratch
	 */
	private void generateCaseFlowServices(ILogicProcessStepModel logicProcessStepModel) throws IntegrationServerConnectionException {
		// regenerate the input and output map flow services completely
		if (!_stepOnly || (_stepOnly && _mapType.equals(GeneratorConstants.INPUT_MAP))) {
			// Same selection as for rule steps, applied to the case maps.
			generateCaseFlowService(logicProcessStepModel, GeneratorConstants.INPUT_MAP);
		}
		
		if (!_stepOnly || (_stepOnly && _mapType.equals(GeneratorConstants.OUTPUT_MAP))) {
			generateCaseFlowService(logicProcessStepModel, GeneratorConstants.OUTPUT_MAP);
		}
	}


  /**
   * Creates or updates one rule map service, named by the rule step's input or output mapping
   * service. Its body holds only an empty map and the retrieval sequence; no invoke step is added.
   */
  private void generateWmRuleFlowService(ILogicProcessStepModel logicProcessStepModel, String mapType)
    throws IntegrationServerConnectionException
  {
    FlowServiceUtils.getInstance(genLog);
    String packageLabel = GeneratorUtils.makeInvokeName(this._logicProcessModel.getPackageName());

    String namespace = logicProcessStepModel.getComponentToGenerateNamespace();
    // Fallback folder: process name, a dot, then the logic server, both through makeInvokeName.
    if ((namespace == null) || (namespace.equals(""))) {
      String processName = GeneratorUtils.makeInvokeName(this._logicProcessModel.getProcessLabel(), this._logicProcessModel.getProcessId());

      ILogicServerModel logicServerModel = logicProcessStepModel.getLogicServerModel();
      String logicServer = logicServerModel.getLogicServer();
      logicServer = GeneratorUtils.makeInvokeName(logicServer);

      StringBuffer buf = new StringBuffer("");
      buf.append(processName + "." + logicServer);
      namespace = buf.toString();
    }
    String flowName = null;
    // The service name is the text after ':' of the mapping service for the requested map type, so
    // a.b:XInputMapService gives XInputMapService.
    if (mapType.equals(GeneratorConstants.INPUT_MAP)) {
      String flowQualName = ((ILogicWmRuleProcessStepModel)logicProcessStepModel).getInputMappingService();
      flowName = flowQualName.substring(flowQualName.indexOf(':') + 1, flowQualName.length());
    }
    else if (mapType.equals(GeneratorConstants.OUTPUT_MAP)) {
      String flowQualName = ((ILogicWmRuleProcessStepModel)logicProcessStepModel).getOutputMappingService();
      flowName = flowQualName.substring(flowQualName.indexOf(':') + 1, flowQualName.length());
    }
    ILogicServerModel logicServerModel = logicProcessStepModel.getLogicServerModel();
    String logicServer = logicServerModel.getLogicServer();

    IIntegrationServerClient isServerClient = null;
    try
    {
      // A connection failure is logged as a failure and rethrown.
      isServerClient = this._generatorConnectionManager.getConnectionToIS(logicServer);
    } catch (IntegrationServerConnectionException e) {
      this.genLog.log(new CodeGenMessage(this._mesgIdGenerator
        .nextInt(), 
        "", 
        Messages.getString("generator.unableToConnectToIS"), 
        logicServer, 

        "", 
        "Failure"));

      throw e;
    }

    // The package and the folder interface are ensured before the service name is built.
    NSPackage nsPackage = createPackage(isServerClient, packageLabel);
    GeneratorUtils.createInterface(isServerClient, nsPackage, namespace);
    NSName nsFlowName = NSName.create(namespace.toString(), flowName);

    boolean flowExists = false;
    // Existence decides between creating the service and updating the stored one.
    flowExists = checkFlowExists(isServerClient, nsFlowName);

    String stepLabel = logicProcessStepModel.getStepLabel();

    this.genLog.log(new CodeGenMessage(this._mesgIdGenerator
      .nextInt(), logicProcessStepModel
      .getStepId(), 
      Messages.getString("generator.generatingFlowServices"), 
      stepLabel, 

      "Status"));

    NSSignature nsSignature = null;

    // The input map gets documents plus ProcessData in and the documents out. The output map gets
    // the output documents on both sides.
    if (mapType.equals(GeneratorConstants.INPUT_MAP))
      nsSignature = createWmRuleInputMapSignature(isServerClient, (ILogicWmRuleProcessStepModel)logicProcessStepModel);
    else if (mapType.equals(GeneratorConstants.OUTPUT_MAP))
    {
      nsSignature = createWmRuleOutputMapSignature(isServerClient, (ILogicWmRuleProcessStepModel)logicProcessStepModel);
    }

    NSService flow = null;

    // A missing service is created empty; an existing one is fetched so it is updated in place.
    if (!flowExists)
      flow = createFlowService(isServerClient, nsPackage, nsFlowName);
    else {
      flow = (NSService)isServerClient.getNode(nsFlowName);
    }

    flow.setSignature(nsSignature);

    FlowRoot root = null;

    if (flow != null) {
      root = ((FlowService)flow).getFlowRoot();

      // For an existing service, copies in the invoke of the step's component that no longer fit
      // the signature are removed.
      if ((flowExists) && (root != null) && (root.getNodes() != null))
      {
        deleteUnusedMappings(root, logicProcessStepModel.getComponentToInvoke(), nsSignature);
      }

    }

    flow.setPackage(nsPackage);

    // The same comment and StepMappingService hint are set as on the other generated wrappers.
    flow.setComment("Generated Service");
    Values hint = new Values();
    hint.put("StepMappingService", true);
    flow.setHints(hint);

    // The empty map goes in first, so a new service starts with a map step, and the retrieval
    // sequence is then inserted before it.
    addEmptyMap(flow);
    addTNDocViewFlowInvokeStep(flow, logicProcessStepModel);

    // A new service is written with makeNode, while an existing one is written with putNode
    // followed by a cache clear.
    if (!flowExists) {
      isServerClient.makeNode(flow);
      this.genLog.log(new CodeGenMessage(this._mesgIdGenerator
        .nextInt(), logicProcessStepModel
        .getStepId(), logicProcessStepModel
        .getStepLabel(), Messages.getString("generator.generatedFlowService"), 

        nsFlowName.getFullName(), "Status"));
    }
    else
    {
      isServerClient.putNode(flow);
      isServerClient.clearCache();
      this.genLog.log(new CodeGenMessage(this._mesgIdGenerator
        .nextInt(), logicProcessStepModel
        .getStepId(), logicProcessStepModel
        .getStepLabel(), Messages.getString("generator.FlowAlreadyExist"), 

        nsFlowName.getFullName(), "Status"));
    }
  }

  /**
   * Same as generateWmRuleFlowService but for case steps. The map names come from the task model
   * and the signatures from the case builders.
   */
  private void generateCaseFlowService(ILogicProcessStepModel logicProcessStepModel, String mapType)
    throws IntegrationServerConnectionException
  {
    FlowServiceUtils.getInstance(genLog);
    String packageLabel = GeneratorUtils.makeInvokeName(this._logicProcessModel.getPackageName());

    String namespace = logicProcessStepModel.getComponentToGenerateNamespace();
    if ((namespace == null) || (namespace.equals(""))) {
      String processName = GeneratorUtils.makeInvokeName(this._logicProcessModel.getProcessLabel(), this._logicProcessModel.getProcessId());

      ILogicServerModel logicServerModel = logicProcessStepModel.getLogicServerModel();
      String logicServer = logicServerModel.getLogicServer();
      logicServer = GeneratorUtils.makeInvokeName(logicServer);

      StringBuffer buf = new StringBuffer("");
      buf.append(processName + "." + logicServer);
      namespace = buf.toString();
    }
    String flowName = null;
    if (mapType.equals(GeneratorConstants.INPUT_MAP)) {
      String flowQualName = ((ILogicTaskProcessStepModel)logicProcessStepModel).getInputMappingService();
      flowName = flowQualName.substring(flowQualName.indexOf(':') + 1, flowQualName.length());
    }
    else if (mapType.equals(GeneratorConstants.OUTPUT_MAP)) {
      String flowQualName = ((ILogicTaskProcessStepModel)logicProcessStepModel).getOutputMappingService();
      flowName = flowQualName.substring(flowQualName.indexOf(':') + 1, flowQualName.length());
    }

    ILogicServerModel logicServerModel = logicProcessStepModel.getLogicServerModel();
    String logicServer = logicServerModel.getLogicServer();

    IIntegrationServerClient isServerClient = null;
    try
    {
      isServerClient = this._generatorConnectionManager.getConnectionToIS(logicServer);
    } catch (IntegrationServerConnectionException e) {
      this.genLog.log(new CodeGenMessage(this._mesgIdGenerator
        .nextInt(), 
        "", 
        Messages.getString("generator.unableToConnectToIS"), 
        logicServer, 

        "", 
        "Failure"));

      throw e;
    }

    NSPackage nsPackage = createPackage(isServerClient, packageLabel);
    GeneratorUtils.createInterface(isServerClient, nsPackage, namespace);

    NSName nsFlowName = NSName.create(namespace.toString(), flowName);

    boolean flowExists = false;
    flowExists = checkFlowExists(isServerClient, nsFlowName);

    String stepLabel = logicProcessStepModel.getStepLabel();

    this.genLog.log(new CodeGenMessage(this._mesgIdGenerator
      .nextInt(), logicProcessStepModel
      .getStepId(), 
      Messages.getString("generator.generatingFlowServices"), 
      stepLabel, 

      "Status"));

    NSSignature nsSignature = null;

    // The case signature builders mirror the rule ones: documents plus ProcessData in for the
    // input map, and output documents on both sides for the output map.
    if (mapType.equals(GeneratorConstants.INPUT_MAP))
      nsSignature = createCaseInputMapSignature(isServerClient, (ILogicTaskProcessStepModel)logicProcessStepModel);
    else if (mapType.equals(GeneratorConstants.OUTPUT_MAP))
    {
      nsSignature = createCaseOutputMapSignature(isServerClient, (ILogicTaskProcessStepModel)logicProcessStepModel);
    }

    NSService flow = null;

    if (!flowExists)
      flow = createFlowService(isServerClient, nsPackage, nsFlowName);
    else {
      flow = (NSService)isServerClient.getNode(nsFlowName);
    }

    flow.setSignature(nsSignature);

    FlowRoot root = null;

    if (flow != null) {
      root = ((FlowService)flow).getFlowRoot();

      if ((flowExists) && (root != null) && (root.getNodes() != null))
      {
        deleteUnusedMappings(root, logicProcessStepModel.getComponentToInvoke(), nsSignature);
      }

    }

    flow.setPackage(nsPackage);

    flow.setComment("Generated Service");
    Values hint = new Values();
    hint.put("StepMappingService", true);
    flow.setHints(hint);

    // As for rule maps, the body is only an empty map and the retrieval sequence.
    addEmptyMap(flow);
    addTNDocViewFlowInvokeStep(flow, logicProcessStepModel);

    if (!flowExists) {
      isServerClient.makeNode(flow);
      this.genLog.log(new CodeGenMessage(this._mesgIdGenerator
        .nextInt(), logicProcessStepModel
        .getStepId(), logicProcessStepModel
        .getStepLabel(), Messages.getString("generator.generatedFlowService"), 

        nsFlowName.getFullName(), "Status"));
    }
    else
    {
      isServerClient.putNode(flow);
      isServerClient.clearCache();
      this.genLog.log(new CodeGenMessage(this._mesgIdGenerator
        .nextInt(), logicProcessStepModel
        .getStepId(), logicProcessStepModel
        .getStepLabel(), Messages.getString("generator.FlowAlreadyExist"), 

        nsFlowName.getFullName(), "Status"));
    }
  }

  /**
   * Deletes or clones a rule step's two map services recorded in the receipt. The mapping service
   * names in the receipt are full qualified names and are used as they are.
   */
  public void cleanAndCloneWmRuleFlowServices(ILogicProcessModel _logicProcessModel, ILogicProcessGeneratedComponentsModel generatedComponents, ILogicProcessStepGeneratedComponentModel generatedStepModel)
  {
    FlowServiceUtils flowUtil = FlowServiceUtils.getInstance(genLog);

    HashMap currentFlowSteps = _logicProcessModel.getLogicProcessSteps();

    NSNode flowNode = null;
    ILogicProcessStepModel currentStepModel = null;

    boolean deleteGeneratedStep = false;

    // The receipt entry carries its own step id, which is used as the key into the current model.
    String generatedStepId = generatedStepModel.getProcessStepId().toString();
    String logicServer = generatedStepModel.getLogicServer();

    // true when the step is no longer a rule step or has no rule set, and that decides deletion.
    deleteGeneratedStep = IsWmRuleDifferent(generatedStepId, generatedStepModel, currentFlowSteps);

    IIntegrationServerClient isServerClient = null;
    IIntegrationServerClient isOldServerClient = null;
    try
    {
      // The new-server client is opened only when the logic server is still defined in the current
      // model.
      ILogicServerConnectionModel logicServerConnectionModel = _logicProcessModel.getLogicServerModels().get(logicServer);
      if (logicServerConnectionModel != null)
        isServerClient = this._generatorConnectionManager.getConnectionToIS(logicServer);
      isOldServerClient = this._generatorConnectionManager.getConnectionToOldIS(logicServer);

      NSNode inputFlowNode = null;
      NSNode outputFlowNode = null;

      // In a step-only run only the requested map is looked up. The other node stays null and is
      // not touched.
      if ((!_stepOnly) || 
        (_mapType.equals(GeneratorConstants.INPUT_MAP))) {
        String generatedFlowName = generatedStepModel.getInputMappingService();
        inputFlowNode = isOldServerClient.getNode(NSName.create(generatedFlowName));
      }
      if ((!_stepOnly) || 
        (_mapType.equals(GeneratorConstants.OUTPUT_MAP))) {
        String generatedFlowName = generatedStepModel.getOutputMappingService();
        outputFlowNode = isOldServerClient.getNode(NSName.create(generatedFlowName));
      }

      // Deletion happens only outside a version's first generation, and each deleted node is
      // logged.
      if ((deleteGeneratedStep) && (!_logicProcessModel.getIsModelVersionFirstGeneration()))
      {
        if (inputFlowNode != null) {
          isOldServerClient.deleteNode(inputFlowNode);
          this.genLog.log(new CodeGenMessage(this._mesgIdGenerator
            .nextInt(), "", 
            Messages.getString("generator.DeleteWmRule") + inputFlowNode.toString(), "", "Status"));
        }

        if (outputFlowNode != null) {
          isOldServerClient.deleteNode(outputFlowNode);
          this.genLog.log(new CodeGenMessage(this._mesgIdGenerator
            .nextInt(), "", 
            Messages.getString("generator.DeleteWmRule") + outputFlowNode.toString(), "", "Status"));
        }

      }
      else if (_logicProcessModel.getIsModelVersionFirstGeneration())
      {
        // On a version's first generation a surviving rule step clones its input map with receipt
        // type 1 and its output map with type 2.
        if (currentFlowSteps.containsKey(generatedStepId))
          currentStepModel = (LogicProcessStepModel)currentFlowSteps.get(generatedStepId);
        if (currentStepModel != null)
        {
          if (inputFlowNode != null)
            flowUtil.cloneNodeForVersionGeneration(inputFlowNode, currentStepModel, isServerClient, 1);

          if (outputFlowNode != null) {
            flowUtil.cloneNodeForVersionGeneration(outputFlowNode, currentStepModel, isServerClient, 2);
          }

        }

        // A surviving step is added to the cloned receipt even when neither node was found.
        if (currentStepModel != null) {
          flowUtil.addInfoToClonedGenerationReceipt(generatedStepModel, _logicProcessModel, currentStepModel);
        }
        if ((currentStepModel == null) && (currentFlowSteps.containsKey(generatedStepId)))
          this.genLog.log(new CodeGenMessage(this._mesgIdGenerator
            .nextInt(), "", 
            Messages.getString("generator.UnableToClone"), logicServer, "", "Warning"));
      }
    }
    catch (Exception e)
    {
      // Failures are printed and logged as warnings, so cleanup of the other receipt entries goes
      // on.
      e.printStackTrace();

      if ((e instanceof IntegrationServerConnectionException)) {
        if (flowNode != null) {
          if (flowNode.getLockState() == 4)
            this.genLog.log(new CodeGenMessage(this._mesgIdGenerator
              .nextInt(), logicServer, 
              Messages.getString("generator.unableToCleanupFlowStepsLockedByAnotherUser"), 
              logicServer, "Warning"));
        }
        else
        {
          this.genLog.log(new CodeGenMessage(this._mesgIdGenerator
            .nextInt(), "", 
            Messages.getString("generator.unableToCleanupFlowSteps"), logicServer, "Warning"));
        }
      }
      else
        this.genLog.log(new CodeGenMessage(this._mesgIdGenerator
          .nextInt(), "", 
          Messages.getString("generator.unableToCleanupFlowSteps"), logicServer, "Warning"));
    }
  }

  /**
   * Same as the rule variant but for case steps, with deletion decided by IsCaseDifferent.
   */
  public void cleanAndCloneCaseFlowServices(ILogicProcessModel _logicProcessModel, ILogicProcessGeneratedComponentsModel generatedComponents, ILogicProcessStepGeneratedComponentModel generatedStepModel)
  {
    FlowServiceUtils flowUtil = FlowServiceUtils.getInstance(genLog);

    HashMap currentFlowSteps = _logicProcessModel.getLogicProcessSteps();

    NSNode flowNode = null;
    ILogicProcessStepModel currentStepModel = null;

    boolean deleteGeneratedStep = false;

    String generatedStepId = generatedStepModel.getProcessStepId().toString();
    String logicServer = generatedStepModel.getLogicServer();

    System.out.println("gnen " + generatedStepModel.getCaseId());
    // true when the step is no longer a task or has no case id.
    deleteGeneratedStep = IsCaseDifferent(generatedStepId, generatedStepModel, currentFlowSteps);

    IIntegrationServerClient isServerClient = null;
    IIntegrationServerClient isOldServerClient = null;
    try {
      ILogicServerConnectionModel logicServerConnectionModel = _logicProcessModel.getLogicServerModels().get(logicServer);
      if (logicServerConnectionModel != null)
        isServerClient = this._generatorConnectionManager.getConnectionToIS(logicServer);
      isOldServerClient = this._generatorConnectionManager.getConnectionToOldIS(logicServer);

      NSNode inputFlowNode = null;
      NSNode outputFlowNode = null;

      // The mapping service names from the receipt are used as full qualified names, and only the
      // requested map is looked up in a step-only run.
      if ((!_stepOnly) || 
        (_mapType.equals(GeneratorConstants.INPUT_MAP))) {
        String generatedFlowName = generatedStepModel.getInputMappingService();
        inputFlowNode = isOldServerClient.getNode(NSName.create(generatedFlowName));
      }
      if ((!_stepOnly) || 
        (_mapType.equals(GeneratorConstants.OUTPUT_MAP))) {
        String generatedFlowName = generatedStepModel.getOutputMappingService();
        outputFlowNode = isOldServerClient.getNode(NSName.create(generatedFlowName));
      }

      // Deletion happens outside a version's first generation, and the log uses the same
      // DeleteWmRule text as for rule steps.
      if ((deleteGeneratedStep) && (!_logicProcessModel.getIsModelVersionFirstGeneration()))
      {
        if (inputFlowNode != null) {
          isOldServerClient.deleteNode(inputFlowNode);
          this.genLog.log(new CodeGenMessage(this._mesgIdGenerator
            .nextInt(), "", 
            Messages.getString("generator.DeleteWmRule") + inputFlowNode.toString(), "", "Status"));
        }

        if (outputFlowNode != null) {
          isOldServerClient.deleteNode(outputFlowNode);
          this.genLog.log(new CodeGenMessage(this._mesgIdGenerator
            .nextInt(), "", 
            Messages.getString("generator.DeleteWmRule") + outputFlowNode.toString(), "", "Status"));
        }

      }
      else if (_logicProcessModel.getIsModelVersionFirstGeneration())
      {
        // Cloning uses receipt type 1 for the input map and 2 for the output map, as for rule
        // steps.
        if (currentFlowSteps.containsKey(generatedStepId))
          currentStepModel = (LogicProcessStepModel)currentFlowSteps.get(generatedStepId);
        if (currentStepModel != null)
        {
          if (inputFlowNode != null)
            flowUtil.cloneNodeForVersionGeneration(inputFlowNode, currentStepModel, isServerClient, 1);

          if (outputFlowNode != null) {
            flowUtil.cloneNodeForVersionGeneration(outputFlowNode, currentStepModel, isServerClient, 2);
          }

        }

        if (currentStepModel != null) {
          flowUtil.addInfoToClonedGenerationReceipt(generatedStepModel, _logicProcessModel, currentStepModel);
        }
        if ((currentStepModel == null) && (currentFlowSteps.containsKey(generatedStepId)))
          this.genLog.log(new CodeGenMessage(this._mesgIdGenerator
            .nextInt(), "", 
            Messages.getString("generator.UnableToClone"), logicServer, "", "Warning"));
      }
    }
    catch (Exception e)
    {
      // Errors are printed and logged as warnings. A connection error is reported only through the
      // branch without a flow node, since the node variable here is never set.
      e.printStackTrace();

      if ((e instanceof IntegrationServerConnectionException)) {
        if (flowNode != null) {
          if (flowNode.getLockState() == 4)
            this.genLog.log(new CodeGenMessage(this._mesgIdGenerator
              .nextInt(), logicServer, 
              Messages.getString("generator.unableToCleanupFlowStepsLockedByAnotherUser"), 
              logicServer, "Warning"));
        }
        else
        {
          this.genLog.log(new CodeGenMessage(this._mesgIdGenerator
            .nextInt(), "", 
            Messages.getString("generator.unableToCleanupFlowSteps"), logicServer, "Warning"));
        }
      }
      else
        this.genLog.log(new CodeGenMessage(this._mesgIdGenerator
          .nextInt(), "", 
          Messages.getString("generator.unableToCleanupFlowSteps"), logicServer, "Warning"));
    }
  }
}
