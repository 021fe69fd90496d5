/*
 * Turns the internal pool of a business process diagram into a logic process model for code
 * generation. parseProcessModel first copies process settings and the error, cancel and timeout
 * handlers. It then sends each top-level pool step through parseStep, which picks a parse method
 * by step kind, registers the models by id in the process model and their generated components in
 * one shared components model, and recurses into containers. Transitions, joins, subprocess link
 * cleanup and container error handlers are computed only after every step model exists, since they
 * look models up by id. Instance fields and the static diagram carry state between these passes.
 */
package com.talrero.process.generator.plugins.parsers.modelerfile;
import com.talrero.process.connection.is.IGeneratorConnectionManager;
import com.talrero.process.generator.common.IGeneratorLog;
import com.talrero.process.generator.model.ILogicProcessCancelStepModel;
import com.talrero.process.generator.model.ILogicProcessErrorStepModel;
import com.talrero.process.generator.model.ILogicProcessGeneratedComponentsModel;
import com.talrero.process.generator.model.ILogicProcessModel;
import com.talrero.process.generator.model.ILogicProcessPartnerLinksModel;
import com.talrero.process.generator.model.ILogicProcessPropertiesModel;
import com.talrero.process.generator.model.ILogicProcessStepModel;
import com.talrero.process.generator.model.ILogicProcessStepOutputTransitionModel;
import com.talrero.process.generator.model.ILogicProcessTimeoutStepModel;
import com.talrero.process.generator.model.ILogicServerModel;
import com.talrero.process.generator.model.impl.LogicProcessCancelStepModel;
import com.talrero.process.generator.model.impl.LogicProcessErrorStepModel;
import com.talrero.process.generator.model.impl.LogicProcessGeneratedComponentsModel;
import com.talrero.process.generator.model.impl.LogicProcessModel;
import com.talrero.process.generator.model.impl.LogicProcessPartnerLinksModel;
import com.talrero.process.generator.model.impl.LogicProcessPropertiesModel;
import com.talrero.process.generator.model.impl.LogicProcessTimeoutStepModel;
import com.talrero.process.generator.model.impl.LogicServerModel;
import com.talrero.process.model.BpdUtil;
import com.talrero.process.model.IBusinessProcessConfig;
import com.talrero.process.model.IBusinessProcessDiagram;
import com.talrero.process.model.IContainerStep;
import com.talrero.process.model.IPool;
import com.talrero.process.model.IPoolStep;
import com.talrero.process.model.IStep;
import com.talrero.process.model.ITimeout;
import com.talrero.process.model.IUid;
import com.talrero.sc.logging.log4j2.logger.WmJournalLogger;
import com.talrero.sc.logging.log4j2.logger.WmLoggerFactory;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import com.talrero.process.generator.model.ILogicGatewayStepModel;
import com.talrero.process.generator.model.ILogicProcessStepGeneratedComponentModel;
import com.talrero.process.generator.model.impl.LogicEmptyStepModel;
import com.talrero.process.generator.model.impl.LogicGatewayStepModel;
import com.talrero.process.generator.model.impl.LogicISProcessStepModel;
import com.talrero.process.generator.model.impl.LogicProcessStepGeneratedComponentModel;
import com.talrero.process.generator.util.GeneratorUtils;
import com.talrero.process.model.IErrorEventStep;
import com.talrero.process.model.IEvent;
import com.talrero.process.model.IGatewayStep;
import com.talrero.process.model.IInputProvider;
import com.talrero.process.model.IInvokeSendStep;
import com.talrero.process.model.IInvokeStep;
import com.talrero.process.model.INoneEventStep;
import com.talrero.process.model.IOutputProvider;
import com.talrero.process.model.IPublishStep;
import com.talrero.process.model.IReceiveStep;
import com.talrero.process.model.IReplyStep;
import com.talrero.process.model.ISignalEventStep;
import com.talrero.process.model.ITerminateStep;
import com.talrero.process.model.ITimerEventStep;
import java.util.HashMap;
import com.talrero.process.connection.is.WmISTypes;
import com.talrero.process.generator.FlowServiceGenerator;
import com.talrero.process.generator.model.ILogicProcessStepPipelineDocumentModel;
import com.talrero.process.generator.model.ILogicProcessStepPublishedDocumentModel;
import com.talrero.process.generator.model.ILogicProcessStepSubscribedDocumentModel;
import com.talrero.process.generator.model.ILogicWebServiceReceiveStepModel;
import com.talrero.process.generator.model.ILogicWebServiceReplyStepModel;
import com.talrero.process.generator.model.impl.LogicProcessStepPipelineDocumentModel;
import com.talrero.process.generator.model.impl.LogicProcessStepPublishedDocumentModel;
import com.talrero.process.generator.model.impl.LogicProcessStepSubscribedDocumentModel;
import com.talrero.process.generator.model.impl.LogicWebServiceReceiveStepModel;
import com.talrero.process.generator.model.impl.LogicWebServiceReplyStepModel;
import com.talrero.sc.StringUtils;
import com.talrero.process.generator.model.ILogicISProcessStepModel;
import com.talrero.process.generator.model.ILogicProcessStepErrorModel;
import com.talrero.process.generator.model.ILogicProcessStepModel.StepType;
import com.talrero.process.generator.model.ILogicProcessStepTimeoutModel;
import com.talrero.process.generator.model.ILogicPublishStepModel;
import com.talrero.process.generator.model.ILogicTaskProcessStepModel;
import com.talrero.process.generator.model.ILogicTerminateStepModel;
import com.talrero.process.generator.model.impl.LogicProcessStepErrorModel;
import com.talrero.process.generator.model.impl.LogicProcessStepTimeoutModel;
import com.talrero.process.generator.model.impl.LogicPublishStepModel;
import com.talrero.process.generator.model.impl.LogicTaskProcessStepModel;
import com.talrero.process.generator.model.impl.LogicTerminateStepModel;
import com.talrero.process.model.IContainerStep.ContainerType;
import com.talrero.process.model.ITimeout.TimeoutStyle;
import com.talrero.process.generator.model.ILogicManualTaskProcessStepModel;
import com.talrero.process.generator.model.ILogicNoneEventModel;
import com.talrero.process.generator.model.ILogicProcessEndErrorEventModel;
import com.talrero.process.generator.model.ILogicReferencedProcessEndStepModel;
import com.talrero.process.generator.model.ILogicReferencedProcessStartStepModel;
import com.talrero.process.generator.model.impl.LogicManualTaskProcessStepModel;
import com.talrero.process.generator.model.impl.LogicNoneEventModel;
import com.talrero.process.generator.model.impl.LogicProcessEndErrorEventModel;
import com.talrero.process.generator.model.impl.LogicReferencedProcessEndStepModel;
import com.talrero.process.generator.model.impl.LogicReferencedProcessStartStepModel;
import com.talrero.process.generator.model.ILogicCallActivityStepModel;
import com.talrero.process.generator.model.ILogicWmRuleProcessStepModel;
import com.talrero.process.generator.model.impl.LogicCallActivityStepModel;
import com.talrero.process.generator.model.impl.LogicWmRuleProcessStepModel;
import com.talrero.process.model.IContainer;
import com.talrero.process.generator.model.ILogicProcessStepInputTransitionModel;
import com.talrero.process.generator.model.ILogicSubprocessStepModel;
import com.talrero.process.generator.model.impl.LogicProcessStepInputTransitionModel;
import com.talrero.process.generator.model.impl.LogicProcessStepOutputTransitionModel;
import com.talrero.process.generator.model.impl.LogicSubprocessStepModel;
import com.talrero.process.model.IJoin;
import com.talrero.process.model.ITransition;
import com.talrero.process.model.ITransitionSource;
import com.talrero.process.model.ITransitionTarget;
import com.talrero.expression.IExpression;
import com.talrero.process.generator.model.ILogicProcessStepRetryModel;
import com.talrero.process.generator.model.ILogicProcessStepUnsatisfiedJoinModel;
import com.talrero.process.generator.model.impl.LogicProcessStepRetryModel;
import com.talrero.process.generator.model.impl.LogicProcessStepUnsatisfiedJoinModel;
import com.talrero.process.model.IWmExpression;
import java.util.Set;
import com.talrero.process.generator.model.ILogicProcessStepTNDocumentModel;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Each instance keeps per-run state. subprocessModels is not cleared anywhere in this class, so
 * models added by an earlier processSteps run on the same instance are visited again by a later
 * run's post-processing loop. _bpd is static and therefore shared by every instance.
 */
public class ModelerFileParser {
	
	/**
	 * Filled by setSubprocessChildInboundTransitions with children of non-legacy containers that
	 * have no inbound transitions, as passed in by the parse methods that call it. A child is
	 * added before the parent model lookup, so it is listed even when its parent has no model.
	 * Only the loop near the end of processSteps reads it.
	 */
	List<ILogicProcessStepModel>subprocessModels = new LinkedList<ILogicProcessStepModel>();

	
	public static final String MODELER_FILES_KEY = "modelerFiles"; //$NON-NLS-1$
	/**
	 * Holds the same key string that the parse methods pass literally to getExtendedProperty to
	 * read a step's retry count; WRAPPER_RETRY_INTERVAL_EXTPROPERTY below matches the literal used
	 * for the retry interval.
	 */
	public static final String WRAPPER_RETRIES_EXTPROPERTY = "retries"; //$NON-NLS-1$
	public static final String WRAPPER_RETRY_INTERVAL_EXTPROPERTY = "retryInterval"; //$NON-NLS-1$
	public static final String CALLACTIVITY_NONEEVENTS_EXTPROPERTY = "noneStartEvents"; //$NON-NLS-1$
	/**
	 * Set from the process config in parseProcessInfo and read in parseTransitions, so the info
	 * pass has to run before transitions are parsed. When true, output transitions and the outputs
	 * of container start steps get express pipeline attributes.
	 */
	private boolean isExpressPipeline;
	/**
	 * Created in the constructor and handed to ModelerFileParserUtil when task and WM rule steps
	 * build their input and output part documents.
	 */
	private WmJournalLogger logger;
	/**
	 * Static, so it holds the diagram from whichever instance last called parseProcessModel or
	 * parseProcessStep. parseProcessInfo, processSteps, setStepJoins and both loop checks read it,
	 * so they depend on a prior parse call.
	 */
	private static IBusinessProcessDiagram _bpd = null;
	public static final String  LOGGER_COMPONENT_NAME = "Modeler";//$NON-NLS-1$
	public static final String LOGGER_FACILITY_NAME         = "Generator";                      //$NON-NLS-1$
	Random _mesgIdGenerator = null;
	/**
	 * Passed to the ModelerFileParserUtil helpers that build condition filter strings and
	 * subscribed documents.
	 */
	public  IGeneratorLog genLog;
	/**
	 * Used only as an argument to ModelerFileParserUtil.parseSubscribedDocument, for both generic
	 * receives and boundary message events.
	 */
	private IGeneratorConnectionManager _generatorConnectionManager;
	/**
	 * Stores the connection manager and generator log. It also creates a journal logger from the
	 * factory singleton under the generator message bundle name, using this class's class loader
	 * and the Modeler component and Generator facility names.
	 */
	public ModelerFileParser(IGeneratorLog genLog, IGeneratorConnectionManager generatorConnectionManager) {
        this._generatorConnectionManager = generatorConnectionManager;
		// create a logger for the generator to log to        
        WmLoggerFactory fact = WmLoggerFactory.getInstance();
        logger = fact.create("com.talrero.process.generator.messages", 
        		getClass().getClassLoader(), 
        		LOGGER_COMPONENT_NAME,
        		LOGGER_FACILITY_NAME); //$NON-NLS-1$
		// create the mesgId generator
        _mesgIdGenerator = new Random();

        this.genLog = genLog;
	}

	/**
	 * Parses a whole process and returns a new model on every call. The diagram is stored in the
	 * static field first because later passes read it. Only the pool returned by
	 * BpdUtil.getAnInternalPool is generated.
	 */
	public ILogicProcessModel parseProcessModel(IBusinessProcessDiagram bpd) {
		_bpd = bpd;
		
		IPool poolToGenerate = BpdUtil.getAnInternalPool(bpd);
		
		bpd.getCurrentProject();

		// parse process model from flow model
		
		ILogicProcessModel lpm = new LogicProcessModel();
		
		// Must precede processSteps. It creates the handler models whose ids parseStep compares
		// against, sets isExpressPipeline for parseTransitions, and stores the process calendar
		// alias that processSteps registers.
		parseProcessInfo(lpm, poolToGenerate);
		processSteps(lpm, poolToGenerate);
	
		return lpm;
	}
	
	/**
	 * Copies process-level data from the pool's diagram onto lpm: label, id, version, handler
	 * steps, process timeout, package, express pipeline flag, server count, and the tracking,
	 * logging and generation flags. It creates handler models but no step models.
	 */
	private void parseProcessInfo(ILogicProcessModel lpm, IPool pool) {
		// get bpm
		IBusinessProcessDiagram bpm = pool.getBusinessProcessDiagram();
		
		lpm.setProcessLabel(bpm.getProcessName());
		lpm.setProcessId(bpm.getProcessId());
		lpm.setProcessVersion(bpm.getProcessVersion());
		
		// The handler's logical server is found by comparing uid strings with every key of the
		// pool's master step map, and the last match wins. If nothing matches, targetServer stays
		// empty rather than null, so the handler model is still built, with an empty server name.
		if (bpm.getErrorHandlerStep() != null) {
			//Error handler step
			IStep step = bpm.getErrorHandlerStep();
			String errorStepId = bpm.getErrorHandlerStep().getUid().toString();
			String targetServer = "";
			
			//Fetch target server of error handler step
			for (Map.Entry<IUid, IStep> entry: pool.getMasterStepsMap().entrySet() ){
				if (entry.getKey().toString().equals(errorStepId)) {
					IStep errorStep = entry.getValue();
					targetServer = errorStep.getLogicalServer();
				}
			}
			
			// A legacy container is represented by two models, <uid>_Start and <uid>_End (see
			// parseContainerStep), so a handler that is a legacy container points at the start
			// model; a handler uid abc becomes abc_Start.
			if (step instanceof IContainerStep && ((IContainerStep)step).getContainerType().equals(IContainerStep.ContainerType.LEGACY_WEBM_SUBPROCESS)) {
				errorStepId = errorStepId + "_Start";
			}
			// The model is skipped when targetServer is null, which happens when the matched step
			// reports a null logical server.
			if (errorStepId != null  && targetServer != null) {
				ILogicProcessErrorStepModel processErrorStepModel = new LogicProcessErrorStepModel();
				ILogicServerModel errorStepLogicServerModel = new LogicServerModel();
				errorStepLogicServerModel.setLogicServer(targetServer);
				processErrorStepModel.setLogicServer(errorStepLogicServerModel);
				processErrorStepModel.setStepId(errorStepId);
				lpm.setLogicProcessErrorStepModel(processErrorStepModel);
			}
		}
		
		// The cancel handler uses the same map lookup, last-match rule, empty-server default and
		// _Start rewrite as the error handler above.
		if (bpm.getCancelHandlerStep() != null) {
			//Cancel handler step
			IStep step = bpm.getCancelHandlerStep();
			String cancelStepId = bpm.getCancelHandlerStep().getUid().toString();
			String targetServer = "";
			
			//Fetch target server of cancel handler step
			for (Map.Entry<IUid, IStep> entry: pool.getMasterStepsMap().entrySet() ){
				if (entry.getKey().toString().equals(cancelStepId)) {
					IStep cancelStep = entry.getValue();
					targetServer = cancelStep.getLogicalServer();
				}
			}
			
			if (step instanceof IContainerStep && ((IContainerStep)step).getContainerType().equals(IContainerStep.ContainerType.LEGACY_WEBM_SUBPROCESS)) {
				cancelStepId = cancelStepId + "_Start";
			}
			
			if (cancelStepId != null && targetServer != null) {
				ILogicProcessCancelStepModel processCancelStepModel = new LogicProcessCancelStepModel();
				ILogicServerModel cancelStepLogicServerModel = new LogicServerModel();
				cancelStepLogicServerModel.setLogicServer(targetServer);
				processCancelStepModel.setLogicServer(cancelStepLogicServerModel);
				processCancelStepModel.setStepId(cancelStepId);
				lpm.setLogicProcessCancelStepModel(processCancelStepModel);
			}
		}
		
		// Unlike the error and cancel handlers, the timeout handler's server is read straight from
		// the handler step. A null logical server on that step therefore means no timeout handler
		// model.
		if (bpm.getTimeoutHandlerStep() != null) {
			//Timeout handler step
			IStep timeoutStep = bpm.getTimeoutHandlerStep();
			String timeoutStepId = timeoutStep.getUid().toString();
			String targetServer = timeoutStep.getLogicalServer();
			
			if (timeoutStep instanceof IContainerStep && ((IContainerStep)timeoutStep).getContainerType().equals(IContainerStep.ContainerType.LEGACY_WEBM_SUBPROCESS)) {
				timeoutStepId = timeoutStepId + "_Start";
			}
			
			if (timeoutStepId != null  && targetServer != null) {
				ILogicProcessTimeoutStepModel processTimeoutStepModel = new LogicProcessTimeoutStepModel();
				ILogicServerModel targetServerModel = new LogicServerModel();
				targetServerModel.setLogicServer(targetServer);
				processTimeoutStepModel.setLogicServer(targetServerModel);
				processTimeoutStepModel.setStepId(timeoutStepId);
				lpm.setLogicProcesslTimeoutStepModel(processTimeoutStepModel);
			}
		}
		
		
		// The static timeout value, dynamic pipeline field name, timeout style string and XPath
		// flag and value are copied whenever a process timeout exists. Calendar value and alias
		// are copied only for calendar timeouts whose calendar time is not exactly '::'. Otherwise
		// the alias stays unset and processSteps registers no process calendar.
		ITimeout processTimeout = bpm.getTimeout();
		if (processTimeout != null) {
			lpm.setProcessTimeoutMs(processTimeout.getTimeoutValue());
			lpm.setProcessTimeoutPipelineValue(processTimeout.getDynamicFieldName());
			if (processTimeout.isTimeoutValueCalendar()) {
				if(!processTimeout.getCalendarTime().equals("::")){
				lpm.setProcessTimeoutCalendarValue(processTimeout.getCalendarTime());
				lpm.setProcessTimeoutCalendarAlias(processTimeout.getCalendarAlias());
				}
			}
			lpm.setProcessTimeoutType(processTimeout.getTimeoutStyle().getTimeoutTypeString());
			// The XPath flag is stored as the string 'true' or 'false'.
			lpm.setIsXpathProcessTimeout(Boolean.toString(processTimeout.isXPathTimeout()));
			lpm.setProcessTimeoutInXpath(processTimeout.getXPathTimeoutValue());
		}

		lpm.setPackageName(bpm.getPackageName());
		IBusinessProcessConfig bpc = bpm.getBusinessProcessConfig();
		isExpressPipeline = bpc.isExpressPipeline();
		
		// More than one logical server in the diagram marks the process multi-server; zero or one
		// marks it single-server.
		if(BpdUtil.getLogicalServersList(_bpd).size() > 1)
			lpm.setIsSingleServer(false);
		else
			lpm.setIsSingleServer(true);
		
		// Volatile tracking and volatile transition flags, and the minimum logging level narrowed
		// to short, come from the process config read above.
		lpm.setIsVolatile(bpc.isVolatileTracking());
		lpm.setIsVolatilePTE(bpc.isVolatileTransitions());
		lpm.setLoggingLevel((short)bpc.getMinimumLoggingLevel());
		lpm.setFocalRole(bpm.getFocalRole());
		// The synchronous, EDA asset generation, unsynchronized-join dead-path and
		// fail-on-step-failure flags are taken from the diagram unchanged.
		lpm.setIsSynchronous(bpm.getIsRNSynchronous());
		lpm.setIsGenerateEDAAssets(bpm.getIsGenerateEDAEventTypes());
		lpm.setIsGenerateUnSynchJoinDeadPath(bpm.getIsGenerateUnSynchJoinDeadPath());
		lpm.setFailProcessOnStepFailure(bpm.isFailProcessOnStepFailure());
	}
	
	/**
	 * Single-step variant used by parseProcessStep. A fresh components model gets the process id,
	 * version, package and label, then the step is parsed with stepGeneration true, a flag only
	 * parseSubscribedDocument receives. No transitions, joins or container error handlers are
	 * computed, so the returned model holds the step without links to other steps.
	 */
	private void processStep(ILogicProcessModel lpm, IPool pool, IStep step) {
		ILogicProcessGeneratedComponentsModel processGeneratedComponentsModel = new LogicProcessGeneratedComponentsModel();
		
		// store basic process model information
		processGeneratedComponentsModel.set_processId(lpm.getProcessId());
		processGeneratedComponentsModel.set_processVersion(lpm.getProcessVersion());
		processGeneratedComponentsModel.setGeneratedPackage(lpm.getPackageName());
		processGeneratedComponentsModel.set_processLabel(lpm.getProcessLabel());
		
		// stepGeneration is true here; the full-process pass passes false.
		parseStep(lpm, step, processGeneratedComponentsModel, true);

		lpm.setLogicProcessGeneratedComponentsModel(processGeneratedComponentsModel);
		
		// A fresh, empty properties model; nothing in this class fills it.
		ILogicProcessPropertiesModel propertiesModel = new LogicProcessPropertiesModel();
		lpm.setLogicProcessPropertiesModel(propertiesModel);
	}

	/*
	 * @param lpm a logicprocessmodel
	 * @param pool a pool to parse
	 * 
	 * Iterate over the pools steps and build ILogicProcessStepModels then setStepJoins
	 * and parse the process transitions
	 */
	private void processSteps(ILogicProcessModel lpm, IPool pool) {
		// Used only at the end, to set dead-path targets once every output transition exists.
		ModelerFileTransitionParser modelTransitionParser = new ModelerFileTransitionParser();
		// Collects every non-else output transition model that parseTransitions creates, including
		// those whose endpoints have no registered model, so the transition parser can set
		// dead-path targets across all of them.
		HashSet<ILogicProcessStepOutputTransitionModel> outputTransitionModels = new HashSet<ILogicProcessStepOutputTransitionModel>();
		
		// One components model is shared by every parseStep call in this pass, nested children
		// included, so all generated components and business calendars land in the same object.
		ILogicProcessGeneratedComponentsModel processGeneratedComponentsModel = new LogicProcessGeneratedComponentsModel();
		
		// Registers the process timeout calendar alias, set by parseProcessInfo, against the
		// logical server of the diagram's receive step. A null or empty alias registers nothing.
		if ((lpm.getProcessTimeoutCalendarAlias() != null) && !lpm.getProcessTimeoutCalendarAlias().isEmpty()) { 
			processGeneratedComponentsModel.add_processBusinessCalendars(lpm.getProcessTimeoutCalendarAlias() , BpdUtil.getReceiveStepLogicalServer(_bpd));
		}
		// store basic process model information
		processGeneratedComponentsModel.set_processId(lpm.getProcessId());
		processGeneratedComponentsModel.setGeneratedPackage(lpm.getPackageName());
		processGeneratedComponentsModel.set_processVersion(lpm.getProcessVersion());
		processGeneratedComponentsModel.set_processLabel(lpm.getProcessLabel());
		processGeneratedComponentsModel.setVolPTE(lpm.getIsVolatilePTE());
		
		// These flags are copied before any step is parsed. The generic branch of parseStep copies
		// them again after each step it handles, so values turned on by steps reach this model
		// too.
		processGeneratedComponentsModel.setIsJMS(lpm.getIsJMS());
		processGeneratedComponentsModel.setIsEDA(lpm.getIsEDA());
		processGeneratedComponentsModel.setIsEForm(lpm.getIsEForm());
		
		// Iteration follows the order of the map returned by getMasterStepsMap.
		Map<IUid,IStep> stepMap = pool.getMasterStepsMap();
		Iterator iter = stepMap.entrySet().iterator();
		while(iter.hasNext()){
			Map.Entry entry = (Map.Entry)iter.next();
			IStep step = (IStep)entry.getValue();
			// Only steps whose parent container is the pool itself are parsed here (the pool must
			// also be an IContainerStep), and pool steps are excluded. Nested steps are reached
			// when the container parse methods recurse into their children after registering the
			// container's own models, so a child's lookup of its container model by id can
			// succeed.
			if(!(step instanceof IPoolStep) && step.getParentContainer() instanceof IContainerStep && step.getParentContainer() instanceof IPool) {
				parseStep(lpm, step, processGeneratedComponentsModel);
			}
		}

		// Attached before parseTransitions because that method reads generated component models
		// back through lpm for else and special transitions.
		lpm.setLogicProcessGeneratedComponentsModel(processGeneratedComponentsModel);
		
		// Must follow the step loop. Transitions attach only to step models already registered
		// under the translated ids, and an endpoint with no model gets no transition model.
		parseTransitions(lpm, pool, outputTransitionModels);
		// Runs after parseTransitions because join expressions are built from the input
		// transitions that parseTransitions adds.
		setStepJoins(lpm);
		// Works on the full set of collected output transitions; else transitions are not in that
		// set.
		modelTransitionParser.setTransitionDeadPathTargets(lpm, outputTransitionModels);
		
		/*
		 * Post processing of subprocess step models: remove from each step model
		 * the input transition coming from its own step id, and from its parent
		 * model (lpm.getLogicProcessSteps().get(model.getContainerId())) the
		 * output transition going to that step id.
		 */
		for (ILogicProcessStepModel stepModel:subprocessModels){
			// This removal runs after setStepJoins, so join expressions were built while these
			// implicit links were still present.
			stepModel.removeLogicProcessStepInputTransitionModel(stepModel.getStepId());
			ILogicProcessStepModel parentModel = (ILogicProcessStepModel) lpm.getLogicProcessSteps().get(stepModel.getContainerId());
			// For children of non-legacy containers the container id is also the subprocess
			// model's own id, so this finds that model when it is registered.
			if (parentModel!=null)
				parentModel.removeLogicProcessStepOutputTransitionModel(stepModel.getStepId());
		}
		
		//Process error handler steps contained in containers
		processContainerErrorSteps(lpm,pool);


		// Empty properties and partner-links models are attached; nothing in this class fills
		// them.
		ILogicProcessPropertiesModel propertiesModel = new LogicProcessPropertiesModel();
		lpm.setLogicProcessPropertiesModel(propertiesModel);

		ILogicProcessPartnerLinksModel logicProcessPartnerLinksModel = new LogicProcessPartnerLinksModel();
		
		lpm.setLogicProcessPartnerLinksModel(logicProcessPartnerLinksModel);
	}
	
	/**
	 * @param lpm a logicprocessmodel to store parsed step information
	 * @param processGeneratedComponentsModel a LogicProcessGeneratedComponentsModel
	 * @param step the step to parse
	 * 
	 * Parse a single step and set it in the lpm, without step generation
	 */
	private void parseStep(ILogicProcessModel lpm, IStep step,
			ILogicProcessGeneratedComponentsModel processGeneratedComponentsModel) {
		   // stepGeneration is false for every step reached in a full-process pass, container
		   // children included.
		   parseStep(lpm, step, processGeneratedComponentsModel, false);

	}

	/**
	 * Creates and registers the model or models for one step, then handles boundary events.
	 * Dispatch is first-match in this order: containers, terminate steps, invoke-sends that reply
	 * to a step, publish steps, none events, END error events, RSP and call-activity invokes,
	 * task, manual and WM-rule invokes, receives allowing synchronous reply, and replies. Boundary
	 * receives and steps that are neither invoke, receive nor gateway get no model; remaining
	 * invokes, receives and gateways take the generic branch.
	 */
	private void parseStep(ILogicProcessModel lpm, IStep step, ILogicProcessGeneratedComponentsModel processGeneratedComponentsModel, boolean stepGeneration) {

		// A new server model is built on every call. The name passes through
		// GeneratorUtils.makeInvokeName, and a null or empty logical server leaves the model's
		// server unset. Every model built for this step shares this one server object.
		ILogicServerModel logicalServer = new LogicServerModel();
		if (step.getLogicalServer() != null && step.getLogicalServer().length() != 0)
			logicalServer.setLogicServer(GeneratorUtils.makeInvokeName(step.getLogicalServer()));
		
		// Passed to every parse method; setCommonProperties stores it as the namespace for the
		// step's generated components.
		String wrapperServiceNamespace = step.getWrapperServiceNamespace();

		if (step instanceof IContainerStep) {
			// Legacy containers become _Start/_End model pairs; any other container type becomes
			// one subprocess model under the step's own uid.
			if (((IContainerStep) step).getContainerType().equals(IContainerStep.ContainerType.LEGACY_WEBM_SUBPROCESS))
				parseContainerStep(lpm, step, processGeneratedComponentsModel, logicalServer, wrapperServiceNamespace);
			else
				parseSubprocessStep(lpm, step, processGeneratedComponentsModel, logicalServer, wrapperServiceNamespace);
		} else if (step instanceof ITerminateStep)
			parseTerminateStep(lpm, step, processGeneratedComponentsModel, logicalServer, wrapperServiceNamespace);

		else if (step instanceof IInvokeSendStep && ((IInvokeSendStep) step).getReplyToStepUid() != null)
			parseInvokeSendStep(lpm, step, processGeneratedComponentsModel, logicalServer, wrapperServiceNamespace);

		else if (step instanceof IPublishStep)
			parsePublishStep(lpm, step, processGeneratedComponentsModel, logicalServer, wrapperServiceNamespace);

		else if (step instanceof INoneEventStep)
			parseNoneEventStep(lpm, step, processGeneratedComponentsModel, logicalServer, wrapperServiceNamespace);

		else if (step instanceof IErrorEventStep && ((IErrorEventStep) step).getEventType().equals(IEvent.EventType.END))
			parseEndErrorEventStep(lpm, step, processGeneratedComponentsModel, logicalServer, wrapperServiceNamespace);

		else if (step instanceof IInvokeStep && ((IInvokeStep) step).getInvokeSubType() == IInvokeStep.InvokeSubType.RSP) {
			// The two subtype tests come before the invoke-type tests, so an RSP or call-activity
			// invoke is never handled as a task, manual or rule step, whatever its invoke type.
			parseReferenceProcessInvokeStep(lpm, step, processGeneratedComponentsModel, logicalServer, wrapperServiceNamespace,
					(IInvokeStep) step);
			
		} else if (step instanceof IInvokeStep && ((IInvokeStep)step).getInvokeSubType() == IInvokeStep.InvokeSubType.CALL_ACTIVITY) {
			
			parseCallActivity(lpm, step, processGeneratedComponentsModel, logicalServer, wrapperServiceNamespace, 
					(IInvokeStep) step);
		} else if ((step instanceof IInvokeStep && ((IInvokeStep) step).getInvokeType() == IInvokeStep.InvokeType.TASK)) {
			// Handles task invokes of any subtype except RSP and CALL_ACTIVITY;
			// parseTaskInvokeStep further separates CASE from plain tasks.
			parseTaskInvokeStep(lpm, step, processGeneratedComponentsModel, logicalServer, wrapperServiceNamespace,
					(IInvokeStep) step);
		} else if ((step instanceof IInvokeStep && ((IInvokeStep) step).getInvokeType() == IInvokeStep.InvokeType.MANUAL)) {
			// Manual invokes get a model but no generated component.
			parseManualTaskInvokeStep(lpm, step, processGeneratedComponentsModel, logicalServer, wrapperServiceNamespace,
					(IInvokeStep) step);
		} else if (step instanceof IInvokeStep && ((IInvokeStep) step).getInvokeType() == IInvokeStep.InvokeType.RULE
				&& ((IInvokeStep) step).getInvokeSubType() == IInvokeStep.InvokeSubType.WMRULE) {
			// Only RULE invokes with the WMRULE subtype come here. Other RULE invokes fall into
			// the generic branch and become RULE-typed IS step models.
			parseWmRuleInvokeStep(lpm, step, processGeneratedComponentsModel, logicalServer, wrapperServiceNamespace,
					(IInvokeStep) step);

		} else if (step instanceof IReceiveStep && ((IReceiveStep) step).allowsSynchronousReply())
			parseWebServiceReceiveStep(lpm, step, processGeneratedComponentsModel, logicalServer, wrapperServiceNamespace);

		else if (step instanceof IReplyStep)
			parseReplyStep(lpm, step, processGeneratedComponentsModel, logicalServer, wrapperServiceNamespace);

		else if (((step instanceof IReceiveStep) && ((IReceiveStep) step).getEventType().equals(
				IEvent.EventType.INTERMEDIATE_BOUNDARY_INTERRUPTING))
				|| ((step instanceof IReceiveStep) && ((IReceiveStep) step).getEventType().equals(
						IEvent.EventType.INTERMEDIATE_BOUNDARY_NONINTERRUPTING)))
			;
		else if (!(step instanceof IInvokeStep || step instanceof IReceiveStep || step instanceof IGatewayStep))
			;
		else {
			// Generic branch for the invokes, receives and gateways not claimed above. Boundary
			// receive events, interrupting or not, were excluded just before and are built later
			// by the boundary block of their host step. EMPTY invokes get an empty-step model,
			// gateways a gateway model carrying the gateway type, and all others an IS process
			// step model.
			ILogicProcessStepModel stepModel;

			if (step instanceof IInvokeStep) {
				if (((IInvokeStep) step).getInvokeType() == IInvokeStep.InvokeType.EMPTY) {
					stepModel = new LogicEmptyStepModel();
				}
				else {
					stepModel = new LogicISProcessStepModel();
				}
			} else if (step instanceof IGatewayStep) {
				stepModel = new LogicGatewayStepModel();
				((ILogicGatewayStepModel) stepModel).setGatewayType(((IGatewayStep) step).getGatewayType());
			} else
				stepModel = new LogicISProcessStepModel();

			ILogicProcessStepGeneratedComponentModel stepGeneratedComponentModel = new LogicProcessStepGeneratedComponentModel();
			// The id and label must be set before setCommonProperties, which derives the component
			// name and generated qualified name from them.
			setStepIDAndLabel(step, stepModel);
			setCommonProperties(stepModel, step, stepGeneratedComponentModel, logicalServer, wrapperServiceNamespace, "");

			if (step instanceof IReceiveStep) {
				// An invoke that is also a receive, with invoke type RECEIVE, becomes a receive
				// task; signal events become SIGNAL and any other receive RECEIVE. The model takes
				// the enum, the generated component its name string.
				if (step instanceof IInvokeStep && ((IInvokeStep) step).getInvokeType().equals(IInvokeStep.InvokeType.RECEIVE)) {
					stepModel.setStepType(ILogicProcessStepModel.StepType.RECEIVE_TASK);
					stepGeneratedComponentModel.setStepType(ILogicProcessStepModel.StepType.RECEIVE_TASK.name());
				}
				else if (step instanceof ISignalEventStep) {
					stepModel.setStepType(ILogicProcessStepModel.StepType.SIGNAL);
					stepGeneratedComponentModel.setStepType(ILogicProcessStepModel.StepType.SIGNAL.name());
				}
				else {
					stepModel.setStepType(ILogicProcessStepModel.StepType.RECEIVE);
					stepGeneratedComponentModel.setStepType(ILogicProcessStepModel.StepType.RECEIVE.name());
				}
				// The eForm template and content repository name are copied from the receive step,
				// and the generated component reads the repository name back from the model.
				stepModel.setEFormTemplate(((IReceiveStep) step).getEFormTemplate());
				stepModel.setEFormContentRepositoryFriendlyName(((IReceiveStep) step).getEFormContentRepositoryFriendlyName());
				String eFormContentRepositoryFriendlyName = stepModel.getEFormContentRepositoryFriendlyName();
				stepGeneratedComponentModel.setEFormContentRepositoryFriendlyName(eFormContentRepositoryFriendlyName);
			} else if (step instanceof IInvokeStep) {
				// Sets INVOKE, RULE or EMPTY and the component to invoke. It runs after
				// setCommonProperties, so it can pass this step's server model on to any handler
				// model with the same id.
				parseServiceInvokeStep(lpm, step, stepModel, stepGeneratedComponentModel);
			} else if (step instanceof IGatewayStep)
				parseGatewayStep(lpm, step, stepModel, stepGeneratedComponentModel);

			// Parses input data and logging; the boolean given to setLogging selects input (true)
			// or output (false) logging.
			if (step instanceof IInputProvider) {
				IInputProvider inputStep = step;
				ModelerFileParserUtil.parseInputProcessData(stepModel, inputStep, lpm.getProcessVersion(), stepGeneratedComponentModel);
				ModelerFileParserUtil.setLogging(step, stepModel, true);
			}

			if (step instanceof IReceiveStep) {
				IReceiveStep receiveStep = (IReceiveStep) step;

				stepModel.setEventType(receiveStep.getEventType());
				// The start-step flag comes from the receive step. Together with the
				// service-required flag below, it decides at the end of this branch whether a
				// generated component is registered.
				stepModel.setIsStartStep(receiveStep.isStartStep());

				// Correlation service and field are copied only when correlation is on, and each
				// only when non-null and non-empty.
				if (receiveStep.useCorrelation()) {
					if (receiveStep.getCorrelationServiceName() != null && !receiveStep.getCorrelationServiceName().equals(""))
						stepModel.setCorrelationService(receiveStep.getCorrelationServiceName());
					if (receiveStep.getCorrelationFieldName() != null && !receiveStep.getCorrelationFieldName().equals(""))
						stepModel.setCorrelationField(receiveStep.getCorrelationFieldName());
				}

				// End and throw message events send a message; all others subscribe to a document
				if (receiveStep.getEventType().equals(IEvent.EventType.END) || receiveStep.getEventType().equals(IEvent.EventType.INTERMEDIATE_THROW))
				{
					IReceiveStep msgEvt = ((IReceiveStep) step);

					// A JMS or EDA end or throw message turns on the process-wide JMS flag, and
					// EDA also sets the EDA flag. Neither flag is reset later, so later steps see
					// them.
					if (msgEvt.getReceiveProtocol().equals(IReceiveStep.ReceiveProtocol.JMS ) || msgEvt.getReceiveProtocol().equals(IReceiveStep.ReceiveProtocol.EDA )) {
						lpm.setISJMS(true);

						if (msgEvt.getReceiveProtocol().equals(IReceiveStep.ReceiveProtocol.EDA)) {
							lpm.setIsEDA(true);
						}
					}

					// The test reads the process-wide flag. Once any earlier step has turned JMS
					// on, later end or throw messages on other protocols also get JMS message
					// info.
					if (lpm.getIsJMS())
						ModelerFileParserUtil.setMessageEventInfo(stepModel, receiveStep, true);
					else
						ModelerFileParserUtil.setMessageEventInfo(stepModel, receiveStep, false);
				} else
					ModelerFileParserUtil.parseSubscribedDocument(stepModel, receiveStep, stepGeneratedComponentModel, lpm, stepGeneration, genLog, _generatorConnectionManager);

				// A wrapper local part of 'JMS' or 'EFORM' marks the step as JMS or eForm; other
				// values mark neither.
				if (step.getWrapperServiceLocalPart() != null) {
					if (step.getWrapperServiceLocalPart().equals("JMS")) {
						stepModel.setIsJMS(true);
					} else if (step.getWrapperServiceLocalPart().equals("EFORM")) {
						stepModel.setIsEForm(true);
					}
				}
				// Copied for every receive; with isStartStep it decides at the end of this branch
				// whether the step gets a generated component.
				stepModel.setIsStartStepServiceRequired(receiveStep.getIsServiceRequired());
				
				// EDA receive steps are flagged EDA and carry their event name on the step model,
				// apart from the process-level flag set above.
				if (receiveStep.getReceiveProtocol().equals(IReceiveStep.ReceiveProtocol.EDA)) {
					stepModel.setIsEDA(true);
					stepModel.setEDAEventName(receiveStep.getEDAEventName());
				}
			}

			if (step instanceof IOutputProvider) {
				IOutputProvider outputStep = step;
				ModelerFileParserUtil.parseOutputProcessData(stepModel, outputStep, lpm.getProcessVersion(), stepGeneratedComponentModel);
				ModelerFileParserUtil.setLogging(step, stepModel, false);
			}

			// Steps nested in a container other than the pool store the container uid and get
			// implicit links. A legacy container links the step from <uid>_Start when it has no
			// inbound transitions, and to <uid>_End unless it has conditional outbound
			// transitions. Other containers link it through the subprocess model under the plain
			// uid and list it as a start activity when it has no inbound transitions. The other
			// parse methods use the same pattern.
			if (step.getParentContainer() instanceof IContainerStep && !(step.getParentContainer() instanceof IPool)) {
				String containerId = ((IStep) step.getParentContainer()).getUid().toString();
				stepModel.setContainerId(containerId);
				
				IContainerStep.ContainerType type = ((IContainerStep) step.getParentContainer()).getContainerType();
				
				if (type.equals(IContainerStep.ContainerType.LEGACY_WEBM_SUBPROCESS)) {
					setContainerChildInboundTransitions(step, stepModel, lpm);
					setContainerChildOutboundTransitions(step, stepModel, lpm);
				}
				else {
					setSubprocessChildInboundTransitions(step, stepModel, lpm);
					setSubprocessChildStartActivities(step, stepModel, lpm);
					setSubprocessChildOutboundTransitions(step, stepModel, lpm);
				}
			}

			// Join type is set after the container links; setStepJoins later turns the join type
			// and input transitions into the final expression.
			setStepModelJoinType(stepModel, step);

			// The flags are copied again after each generic step so the components model reflects
			// any flag this step has just turned on. setProcessQueues runs in between, so queue
			// names follow the process id as soon as JMS or EDA is on.
			if (processGeneratedComponentsModel != null) {
				processGeneratedComponentsModel.setIsJMS(lpm.getIsJMS());
				processGeneratedComponentsModel.setIsEDA(lpm.getIsEDA());
			}
			setProcessQueues(lpm);
			if (processGeneratedComponentsModel != null) {
				processGeneratedComponentsModel.setIsEForm(lpm.getIsEForm());
			}

			// The error, cancel and timeout checks are independent, so each handler step that
			// exists gets the exception transition document.
			if (lpm.getLogicProcessErrorStepModel() != null && lpm.getLogicProcessErrorStepModel().getStepId().equals(stepModel.getStepId()))
				ModelerFileParserUtil.addExceptionTransitionDoc(stepModel, stepGeneratedComponentModel);
			else if (lpm.getLogicProcessCancelStepModel() != null && lpm.getLogicProcessCancelStepModel().getStepId().equals(stepModel.getStepId()))
				ModelerFileParserUtil.addExceptionTransitionDoc(stepModel, stepGeneratedComponentModel);
			else if (lpm.getLogicProcessTimeoutStepModel() != null && lpm.getLogicProcessTimeoutStepModel().getStepId().equals(stepModel.getStepId()))
				ModelerFileParserUtil.addExceptionTransitionDoc(stepModel, stepGeneratedComponentModel);

			// Registered before the start-step check below, so start steps without a required
			// service still exist in lpm and can be reached by transitions.
			lpm.addLogicProcessStepModel(stepModel.getStepId(), stepModel);
			// A non-empty calendar alias is registered against the name held by the step's server
			// model.
			if (stepModel.getBusinessCalendarAlias() != null && !stepModel.getBusinessCalendarAlias().isEmpty() && processGeneratedComponentsModel != null)
				processGeneratedComponentsModel.add_processBusinessCalendars(stepModel.getBusinessCalendarAlias(), stepModel.getLogicServerModel().getLogicServer());
			
			// Such start steps get a model but no generated component. The return also skips the
			// boundary-event block below for them.
			if (stepModel.getIsStartStep() && (!stepModel.getIsStartStepServiceRequired()))
				return; // No generatedcomponent for start step.

			if (processGeneratedComponentsModel != null)
				processGeneratedComponentsModel.addProcessStepGeneratedComponentModel(stepModel.getStepId(),
						stepGeneratedComponentModel);
		}
		
		// Boundary Events
		if (step.getBoundaryEvents() != null || ((step instanceof IErrorEventStep || step instanceof IReceiveStep) 
				&& (((IEvent)step).getEventType().equals(IEvent.EventType.END) 
						|| ((IEvent)step).getEventType().equals(IEvent.EventType.INTERMEDIATE_THROW )))) {
			// The boundary block runs when the step has a boundary-event map (even an empty one),
			// or is an error or receive event of type END or INTERMEDIATE_THROW. Those throw
			// events need it to inherit handlers from enclosing containers. noErrorEvent turns
			// false only when an error boundary event of this step is newly built in the loop
			// below, and then no enclosing error event is inherited.
			boolean noErrorEvent = true;
			Map<String, IStep> events = step.getBoundaryEvents();
			// Id of the model that hosts the boundary events. It defaults to the uid and is
			// rewritten below for steps whose models use other ids.
			String stepId = step.getUid().toString();
			ILogicProcessStepModel parentStepEnd = null;
			
			if (step instanceof IInvokeStep) {
				IInvokeStep invokeStep = (IInvokeStep) step;
				// An RSP referenced-process invoke with invoke type REFPROCESS has PRESUB_ and
				// POSTSUB_ models: events attach to PRESUB_<uid> and are mirrored on
				// POSTSUB_<uid>. An RSP invoke with another invoke type keeps its plain uid here.
				if (invokeStep.getInvokeType() == IInvokeStep.InvokeType.REFPROCESS && invokeStep.getInvokeSubType() == IInvokeStep.InvokeSubType.RSP) {
					stepId = new StringBuilder("PRESUB_").append(step.getUid().toString()).toString();
					parentStepEnd = (ILogicProcessStepModel) lpm.getLogicProcessSteps().get(new StringBuilder("POSTSUB_").append(step.getUid().toString()).toString());
				}
			}
			
			if (step instanceof IContainerStep) {
				// Legacy containers attach events to <uid>_Start and mirror them on <uid>_End.
				// Other containers use the subprocess model for both roles, so that single model
				// receives each event twice, under '<event>' and '<event>_inherited'.
				if (((IContainerStep)step).getContainerType().equals(IContainerStep.ContainerType.LEGACY_WEBM_SUBPROCESS)) {
					stepId = new StringBuilder(step.getUid().toString()).append("_Start").toString();
					parentStepEnd = (ILogicProcessStepModel) lpm.getLogicProcessSteps().get(new StringBuilder(step.getUid().toString()).append("_End").toString());
				}
				else {
					stepId = step.getUid().toString();
					parentStepEnd = (ILogicProcessStepModel) lpm.getLogicProcessSteps().get(step.getUid().toString());
				}
			}
			
			// Must already be registered by the dispatch above, since events are put into its
			// boundary-event map.
			ILogicProcessStepModel parentStep = (ILogicProcessStepModel) lpm.getLogicProcessSteps().get(stepId);
			
			if (events != null && events.size() > 0) {
				for (IStep st : events.values()) {
					String boundaryEventKey = st.getUid().toString();
					
					// A boundary event model already in lpm is reused. Otherwise the parser for
					// its kind builds and registers it, and the new model records this step as its
					// host.
					ILogicProcessStepModel stepModel = (ILogicProcessStepModel) lpm.getLogicProcessSteps().get(st.getUid().toString());
					
					if (stepModel == null) {
						if (st instanceof ITimerEventStep) {
							stepModel = parseBoundaryTimerEventStep(lpm, st, processGeneratedComponentsModel, logicalServer, wrapperServiceNamespace, true);
							stepModel.setParentOfBoundaryEvent(stepId);
						} else if (st instanceof IErrorEventStep) {
							stepModel = parseBoundaryErrorEventStep(lpm, st, processGeneratedComponentsModel, logicalServer, wrapperServiceNamespace);
							noErrorEvent = false;
							stepModel.setParentOfBoundaryEvent(stepId);
						} else if (st instanceof IReceiveStep) {
							stepModel = parseBoundaryMessageEventStep(lpm, (IReceiveStep) st, processGeneratedComponentsModel, logicalServer, wrapperServiceNamespace);
							stepModel.setParentOfBoundaryEvent(stepId);
						}
					}
								
					// Also reached for reused models; a reused model that already has a host keeps
					// that host.
					if (stepModel.getParentOfBoundaryEvent() == null)
						stepModel.setParentOfBoundaryEvent(stepId);	
					
					// With an end model, the event is stored there under its uid and on the start
					// model under '<uid>_inherited'. For example, event e1 on legacy container c
					// gives c_End[e1] and c_Start[e1_inherited]. Without an end model, the host
					// model gets plain 'e1'.
					if (parentStepEnd != null) {
						parentStepEnd.getBoundaryEvents().put(boundaryEventKey, stepModel);
						boundaryEventKey = new StringBuilder(boundaryEventKey).append("_inherited").toString();
					}
					
					parentStep.getBoundaryEvents().put(boundaryEventKey, stepModel);
				}
			}		

			// Inherit the nearest enclosing error boundary event when the step has none of its own.
			if (((step instanceof IInvokeStep || step instanceof IContainerStep) && noErrorEvent) || 
					(step instanceof IErrorEventStep && (((IEvent)step).getEventType().equals(IEvent.EventType.END )))) {
				// Invoke and container steps with no newly built error boundary event, and END
				// error events, inherit the nearest error boundary event of an enclosing
				// container; null means none was found up to the pool.
				IStep nextErrorEvt = findNextErrorBoundaryEvent(step);
				
				if (nextErrorEvt != null) {			
					String inheritedBoundaryEventKey = new StringBuilder(nextErrorEvt.getUid().toString()).append("_inherited").toString();
					
					ILogicProcessStepModel stepModel = (ILogicProcessStepModel) lpm.getLogicProcessSteps().get(nextErrorEvt.getUid().toString());
					
					// A container's children are parsed inside its dispatch, before the
					// container's own boundary block runs, so the enclosing error event may not
					// have a model yet. It is built and registered here, and the container's later
					// pass reuses it. Because the container then finds an existing model, its
					// noErrorEvent stays true.
					if (stepModel == null) 							
						stepModel = parseBoundaryErrorEventStep(lpm, nextErrorEvt, processGeneratedComponentsModel, logicalServer, wrapperServiceNamespace);
					
					// Stored under '<event uid>_inherited' on the host model, and on its end model
					// too when there is one.
					parentStep.getBoundaryEvents().put(inheritedBoundaryEventKey, stepModel);
					
					if (parentStepEnd != null)
						parentStepEnd.getBoundaryEvents().put(inheritedBoundaryEventKey, stepModel);
				}
			}
			
			if (step instanceof IReceiveStep && (((IEvent)step).getEventType().equals(IEvent.EventType.END) || ((IEvent)step).getEventType().equals(IEvent.EventType.INTERMEDIATE_THROW))) {				
				Map<String, IReceiveStep> messageEvents = new HashMap<>();
				messageEvents = collectScopedBoundaryMessageEvents(step, messageEvents);
				
				for (Map.Entry<String, IReceiveStep> msgEvt : messageEvents.entrySet()) {
					boolean hasMsgEvt = false;

					// With own boundary events, a candidate counts as present only when one of
					// them yields exactly the same 'uid:docType' key.
					if (step.getBoundaryEvents() != null) {
						for (IStep evt : step.getBoundaryEvents().values()) {
							if (evt instanceof IReceiveStep) {
								String evtDocType = ModelerFileParserUtil.getMessageEventDocument((IReceiveStep) evt);
								String appendedEvtDocType = evt.getUid() + ":" + evtDocType; // same "uid:docType" format as msgEvt.getKey()

								if (evtDocType != null && appendedEvtDocType.equals(msgEvt.getKey())) { 
									hasMsgEvt = true;
									break;
								}
							}
						}
					}
					else {
						// Without own boundary events, the step's own message document is compared
						// with the document part of the key. Key 'u1:docA' with step document docA
						// leaves hasMsgEvt false, so the event is inherited; with docB it is
						// skipped. A null step document also leaves hasMsgEvt false.
						String evtDocType = ModelerFileParserUtil.getMessageEventDocument((IReceiveStep) step);
						String msgEvtKey = msgEvt.getKey();

						// Compare only the document type part of the "uid:docType" key
						int index = msgEvtKey.indexOf(":");
						String splitKey = msgEvtKey;
						if (index != -1)
							splitKey = msgEvtKey.substring(index + 1);

						if (evtDocType != null && !evtDocType.equals(splitKey)) {
							hasMsgEvt = true;
						}
					}
					
					if (hasMsgEvt
							|| (!(step instanceof ISignalEventStep) && msgEvt.getValue() instanceof ISignalEventStep)
							|| (step instanceof ISignalEventStep && !(msgEvt.getValue() instanceof ISignalEventStep))) {
						continue; // Skip events already included and those whose signal/message kind differs from the step's
					}
					
					// Inherited under '<event uid>_inherited', reusing the event's model if
					// present and otherwise building and registering it.
					String inheritedBoundaryEventKey = new StringBuilder(msgEvt.getValue().getUid().toString()).append("_inherited").toString();
					
					ILogicProcessStepModel stepModel = (ILogicProcessStepModel) lpm.getLogicProcessSteps().get(msgEvt.getValue().getUid().toString());
							
					if (stepModel == null)
						stepModel = parseBoundaryMessageEventStep(lpm, msgEvt.getValue(), processGeneratedComponentsModel, logicalServer, wrapperServiceNamespace);
									
					parentStep.getBoundaryEvents().put(inheritedBoundaryEventKey, stepModel);
					
					if (parentStepEnd != null)
						parentStepEnd.getBoundaryEvents().put(inheritedBoundaryEventKey, stepModel);
				}
			}
		}
	}


	// walks outward through the enclosing containers until an error boundary event is found
	private IStep findNextErrorBoundaryEvent(IStep step)
	{
		// Checks the direct parent's boundary events and returns the first error event in the
		// map's iteration order. Otherwise it recurses with the parent as the step and returns
		// null once the parent is the pool. Any non-pool parent is cast to IStep.
		if (!(step.getParentContainer() instanceof IPool) && ((IStep) step.getParentContainer()).getBoundaryEvents() != null && ((IStep) step.getParentContainer()).getBoundaryEvents().size() > 0)
		{
			for (IStep evt : ((IStep) step.getParentContainer()).getBoundaryEvents().values())
			{
				if (evt instanceof IErrorEventStep)
				{
					return evt;
				}
			}
		}
		if (!(step.getParentContainer() instanceof IPool))
		{
			return findNextErrorBoundaryEvent((IStep) step.getParentContainer());
		}
		return null;
	}

	private Map<String, IReceiveStep> collectScopedBoundaryMessageEvents(IStep step, Map<String, IReceiveStep> messageEvents)
	{
		if (!(step.getParentContainer() instanceof IPool) && ((IStep) step.getParentContainer()).getBoundaryEvents() != null && ((IStep) step.getParentContainer()).getBoundaryEvents().size() > 0)
		{
			for (IStep evt : ((IStep) step.getParentContainer()).getBoundaryEvents().values())
			{
				if (evt instanceof IReceiveStep)
				{
					String docType = ModelerFileParserUtil.getMessageEventDocument((IReceiveStep) evt);
					if (docType != null && !messageEvents.containsKey(evt.getUid() + ":" + docType))
					{
						messageEvents.put(evt.getUid() + ":" + docType, (IReceiveStep) evt);
					}
				}
			}
		}
		if (!(step.getParentContainer() instanceof IPool))
		{
			return collectScopedBoundaryMessageEvents((IStep) step.getParentContainer(), messageEvents);
		}
		return messageEvents;
	}

	/**
	 * Builds a REPLY model for a reply step. Its variable is the IS record name of the input
	 * message type; when it replies to a known step, that step's output message type becomes the
	 * receive variable. The reply document is also recorded as a published document keyed by the
	 * local part of the type name.
	 */
	private void parseReplyStep(ILogicProcessModel lpm, IStep step,
			ILogicProcessGeneratedComponentsModel processGeneratedComponentsModel, ILogicServerModel logicalServer, String wrapperServiceNamespace)
	{

		IReplyStep replyStep = (IReplyStep) step;

		ILogicWebServiceReplyStepModel replyStepModel = new LogicWebServiceReplyStepModel();
		setStepIDAndLabel(step, replyStepModel);

		// The qualified IS record name serves as variable, document type and qualified name; the
		// local part alone is the document's user name and map key.
		String replyDocType = WmISTypes.getTypeAsISRecordQualifiedName(replyStep.getInputMessageType());
		String replyDocVarName = replyStep.getInputMessageType().getLocalPart();

		ILogicProcessStepGeneratedComponentModel stepGeneratedComponentModel = new LogicProcessStepGeneratedComponentModel();

		replyStepModel.setStepType(ILogicProcessStepModel.StepType.REPLY);
		stepGeneratedComponentModel.setStepType(ILogicProcessStepModel.StepType.REPLY.name());

		replyStepModel.setVariable(replyDocType);

		if (replyStep.getReplyToStep() != null)
		{
			replyStepModel.setReceiveVariable(WmISTypes.getTypeAsISRecordQualifiedName(replyStep.getReplyToStep().getOutputMessageType()));
			replyStepModel.setReceiveVariableUserName(replyStep.getReplyToStep().getOutputMessageType().getLocalPart());
		}

		// Runs after the id and label are set and before the published document is built, because
		// that document's filter expression reads the qualified name this call stores.
		setCommonProperties(replyStepModel, step, stepGeneratedComponentModel, logicalServer, wrapperServiceNamespace, "");

		setStepModelJoinType(replyStepModel, step);

		// The generated component is registered only when a components model is given.
		lpm.addLogicProcessStepModel(replyStepModel.getStepId(), replyStepModel);

		if (processGeneratedComponentsModel != null)
		{
			processGeneratedComponentsModel.addProcessStepGeneratedComponentModel(replyStepModel.getStepId(), stepGeneratedComponentModel);
		}

		// Add published document model
		ILogicProcessStepPublishedDocumentModel lpspdm = new LogicProcessStepPublishedDocumentModel();
		lpspdm.setDocumentUserName(replyDocVarName);
		lpspdm.setLogicalServer(step.getLogicalServer());
		lpspdm.setDocumentType(replyDocType);
		lpspdm.setDocumentQualifiedName(replyDocType);
		lpspdm.setDocumentFilterExpression(stepGeneratedComponentModel.getGeneratedComponentQualifiedName());

		replyStepModel.addLogicProcessStepPublishedDocumentModel(replyDocVarName, lpspdm);

		if (step instanceof IInputProvider)
		{
			IInputProvider inputStep = (IInputProvider) step;

			// Parse input process data for the step
			ModelerFileParserUtil.parseInputProcessData(replyStepModel, inputStep, lpm.getProcessVersion(), stepGeneratedComponentModel);

			ModelerFileParserUtil.setLogging(step, replyStepModel, true);
		}
	}

	/**
	 * Same structure as parseReplyStep: builds a REPLY model from an invoke-send step and adds the
	 * JMS alias connection and destination to its published document.
	 */
	private void parseInvokeSendStep(ILogicProcessModel lpm, IStep step,
			ILogicProcessGeneratedComponentsModel processGeneratedComponentsModel, ILogicServerModel logicalServer, String wrapperServiceNamespace)
	{

		IInvokeSendStep invokeSendStep = (IInvokeSendStep) step;

		ILogicWebServiceReplyStepModel replyStepModel = new LogicWebServiceReplyStepModel();
		setStepIDAndLabel(step, replyStepModel);

		String replyDocType = WmISTypes.getTypeAsISRecordQualifiedName(invokeSendStep.getInputMessageType());
		String replyDocVarName = invokeSendStep.getInputMessageType().getLocalPart();

		ILogicProcessStepGeneratedComponentModel stepGeneratedComponentModel = new LogicProcessStepGeneratedComponentModel();

		replyStepModel.setStepType(ILogicProcessStepModel.StepType.REPLY);
		stepGeneratedComponentModel.setStepType(ILogicProcessStepModel.StepType.REPLY.name());

		replyStepModel.setVariable(replyDocType);

		if (invokeSendStep.getReplyToStep() != null)
		{
			replyStepModel.setReceiveVariable(WmISTypes.getTypeAsISRecordQualifiedName(invokeSendStep.getReplyToStep().getOutputMessageType()));
			replyStepModel.setReceiveVariableUserName(invokeSendStep.getReplyToStep().getOutputMessageType().getLocalPart());
		}

		setCommonProperties(replyStepModel, step, stepGeneratedComponentModel, logicalServer, wrapperServiceNamespace, "");

		setStepModelJoinType(replyStepModel, step);

		lpm.addLogicProcessStepModel(replyStepModel.getStepId(), replyStepModel);

		if (processGeneratedComponentsModel != null)
		{
			processGeneratedComponentsModel.addProcessStepGeneratedComponentModel(replyStepModel.getStepId(), stepGeneratedComponentModel);
		}

		// Add published document model
		ILogicProcessStepPublishedDocumentModel lpspdm = new LogicProcessStepPublishedDocumentModel();
		lpspdm.setDocumentUserName(replyDocVarName);
		lpspdm.setLogicalServer(step.getLogicalServer());
		lpspdm.setDocumentType(replyDocType);
		lpspdm.setDocumentQualifiedName(replyDocType);
		lpspdm.setDocumentFilterExpression(stepGeneratedComponentModel.getGeneratedComponentQualifiedName());

		replyStepModel.addLogicProcessStepPublishedDocumentModel(replyDocVarName, lpspdm);

		lpspdm.setJMSAliasConnection(invokeSendStep.getJMSAliasConnection());
		lpspdm.setJMSDestination(invokeSendStep.getJMSDestination());

		if (step instanceof IInputProvider)
		{
			IInputProvider inputStep = (IInputProvider) step;

			// Parse input process data for the step
			ModelerFileParserUtil.parseInputProcessData(replyStepModel, inputStep, lpm.getProcessVersion(), stepGeneratedComponentModel);

			ModelerFileParserUtil.setLogging(step, replyStepModel, true);
		}
	}

	/**
	 * Builds a RECEIVE_TASK model flagged as a web-service receive. It subscribes to the output
	 * message type and chooses the service to invoke: the publish-and-wait service when an
	 * associated reply or invoke-send step exists, otherwise the publish service.
	 */
	private void parseWebServiceReceiveStep(ILogicProcessModel lpm, IStep step,
			ILogicProcessGeneratedComponentsModel processGeneratedComponentsModel, ILogicServerModel logicalServer, String wrapperServiceNamespace)
	{

		IReceiveStep receiveStep = (IReceiveStep) step;

		ILogicWebServiceReceiveStepModel stepModel = new LogicWebServiceReceiveStepModel();
		ILogicProcessStepGeneratedComponentModel stepGeneratedComponentModel = new LogicProcessStepGeneratedComponentModel();

		setStepIDAndLabel(receiveStep, stepModel);

		setCommonProperties(stepModel, step, stepGeneratedComponentModel, logicalServer, wrapperServiceNamespace, "");

		stepModel.setStepType(ILogicProcessStepModel.StepType.RECEIVE_TASK);
		stepGeneratedComponentModel.setStepType(ILogicProcessStepModel.StepType.RECEIVE_TASK.name());
		stepModel.setIsWSReceive(true);
		stepGeneratedComponentModel.setIsWSReceive(true);
		stepModel.setIsStartStep(receiveStep.isStartStep());
		// Always marked as needing a start service. This method registers its generated component
		// unconditionally, without the start-step exception of the generic branch.
		stepModel.setIsStartStepServiceRequired(true);

		if (receiveStep.useCorrelation())
		{
			if ((receiveStep.getCorrelationServiceName() != null) && (!receiveStep.getCorrelationServiceName().equals("")))
			{
				stepModel.setCorrelationService(receiveStep.getCorrelationServiceName());
			}

			if ((receiveStep.getCorrelationFieldName() != null) && (!receiveStep.getCorrelationFieldName().equals("")))
			{
				stepModel.setCorrelationField(receiveStep.getCorrelationFieldName());
			}
		}

		if ((step.getParentContainer() instanceof IContainerStep) && (!(step.getParentContainer() instanceof IPool)))
		{
			String containerId = ((IStep) step.getParentContainer()).getUid().toString();
			stepModel.setContainerId(containerId);

			IContainerStep.ContainerType type = ((IContainerStep) step.getParentContainer()).getContainerType();
			if (type.equals(IContainerStep.ContainerType.LEGACY_WEBM_SUBPROCESS))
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

		String receiveDocType = WmISTypes.getTypeAsISRecordQualifiedName(receiveStep.getOutputMessageType());
		String receiveDocTypeVarName = receiveStep.getOutputMessageType().getLocalPart();

		stepModel.setVariable(receiveDocType);
		stepModel.setVariableUserName(receiveDocTypeVarName);
		// createInstance is the start-step flag as the string 'true' or 'false'.
		stepModel.setCreateInstance(Boolean.toString(receiveStep.isStartStep()));

		stepModel.setOperation(receiveStep.getOperation());
		stepModel.setPortType(receiveStep.getPortType());

		// Only output logging is set here.
		ModelerFileParserUtil.setLogging(step, stepModel, false);

		// Add subscribed document model
		ILogicProcessStepSubscribedDocumentModel lpssdm = new LogicProcessStepSubscribedDocumentModel();
		lpssdm.setDocumentUserName(receiveDocTypeVarName);
		lpssdm.setLogicalServer(step.getLogicalServer());
		lpssdm.setDocumentType(receiveDocType);
		lpssdm.setDocumentQualifiedName(receiveDocType);
		// The filter expression is the generated component's qualified name set by
		// setCommonProperties above.
		lpssdm.setDocumentFilterExpression(stepGeneratedComponentModel.getGeneratedComponentQualifiedName());

		stepModel.addLogicProcessStepSubscribedDocumentModel(receiveDocTypeVarName, lpssdm);

		// determine if we have an associated reply
		IReplyStep reply = BpdUtil.findAssociatedReplyStep(receiveStep);
		// A reply is searched for first, and an invoke-send only when no reply exists, so a
		// receive with both uses the reply's input message type.
		if (reply != null)
		{
			String replyVariableISQualifiedName = WmISTypes.getTypeAsISRecordQualifiedName(reply.getInputMessageType());
			// The reply variable and reply document are set only for a non-empty IS name, but
			// publish-and-wait is chosen whenever the reply exists. The pipeline document gets
			// empty strings for type, filter, server and dimension.
			if (StringUtils.neitherNullNorEmpty(replyVariableISQualifiedName))
			{
				stepModel.setReplyVariable(replyVariableISQualifiedName);

				ILogicProcessStepPipelineDocumentModel logicProcessStepPipelineDocumentModel = new LogicProcessStepPipelineDocumentModel();
				String variableName = reply.getInputMessageType().getLocalPart();
				logicProcessStepPipelineDocumentModel.setDocumentUserName(variableName);
				logicProcessStepPipelineDocumentModel.setDocumentQualifiedName(replyVariableISQualifiedName);
				logicProcessStepPipelineDocumentModel.setDocumentType("");
				logicProcessStepPipelineDocumentModel.setDocumentFilterExpression("");
				logicProcessStepPipelineDocumentModel.setLogicalServer("");
				logicProcessStepPipelineDocumentModel.setDocumentType("");
				logicProcessStepPipelineDocumentModel.setDocumentDimension("");
				stepModel.addProcessStepReplyDocumentModel(variableName, logicProcessStepPipelineDocumentModel);
			}
			stepModel.setComponentToInvoke(FlowServiceGenerator.PUBLISH_AND_WAIT_SERVICE);
		}
		else
		{
			// determine if we have an associated invokesend
			IInvokeSendStep invokeSend = BpdUtil.findAssociatedInvokeSendStep(receiveStep);
			if (invokeSend != null)
			{
				String sendVariableISQualifiedName = WmISTypes.getTypeAsISRecordQualifiedName(invokeSend.getInputMessageType());
				if (StringUtils.neitherNullNorEmpty(sendVariableISQualifiedName))
				{
					stepModel.setReplyVariable(sendVariableISQualifiedName);

					ILogicProcessStepPipelineDocumentModel logicProcessStepPipelineDocumentModel = new LogicProcessStepPipelineDocumentModel();
					String variableName = invokeSend.getInputMessageType().getLocalPart();
					logicProcessStepPipelineDocumentModel.setDocumentUserName(variableName);
					logicProcessStepPipelineDocumentModel.setDocumentQualifiedName(sendVariableISQualifiedName);
					logicProcessStepPipelineDocumentModel.setDocumentType("");
					logicProcessStepPipelineDocumentModel.setDocumentFilterExpression("");
					logicProcessStepPipelineDocumentModel.setLogicalServer("");
					logicProcessStepPipelineDocumentModel.setDocumentType("");
					logicProcessStepPipelineDocumentModel.setDocumentDimension("");
					stepModel.addProcessStepReplyDocumentModel(variableName, logicProcessStepPipelineDocumentModel);
				}
				stepModel.setComponentToInvoke(FlowServiceGenerator.PUBLISH_AND_WAIT_SERVICE);
			}
			else
			{
				// set as a publish service
				stepModel.setComponentToInvoke(FlowServiceGenerator.PUBLISH_SERVICE);
			}
		}

		lpm.addLogicProcessStepModel(stepModel.getStepId(), stepModel);

		processGeneratedComponentsModel.addProcessStepGeneratedComponentModel(stepModel.getStepId(), stepGeneratedComponentModel);
	}

	/**
	 * Called from the generic branch after setCommonProperties. It sets INVOKE, then overrides it
	 * with RULE or EMPTY by invoke type, and points any handler model with this step's id at this
	 * step's server model. The invoke id becomes the component to invoke when it is non-empty.
	 */
	private void parseServiceInvokeStep(ILogicProcessModel lpm, IStep step, ILogicProcessStepModel stepModel,
			ILogicProcessStepGeneratedComponentModel stepGeneratedComponentModel)
	{

		stepModel.setStepType(ILogicProcessStepModel.StepType.INVOKE);
		stepGeneratedComponentModel.setStepType(ILogicProcessStepModel.StepType.INVOKE.name());

		IInvokeStep invokeStep = (IInvokeStep) step;

		stepModel.setISFlowRetry(invokeStep.getExtendedProperty("retries"));

		stepModel.setISFlowRetryInterval(invokeStep.getExtendedProperty("retryInterval"));

		// determine whether this is a rule or an empty invoke
		if (((IInvokeStep) step).getInvokeType() == IInvokeStep.InvokeType.RULE)
		{
			stepModel.setStepType(ILogicProcessStepModel.StepType.RULE);
			stepGeneratedComponentModel.setStepType(ILogicProcessStepModel.StepType.RULE.name());
		}

		if (((IInvokeStep) step).getInvokeType() == IInvokeStep.InvokeType.EMPTY)
		{
			stepModel.setStepType(ILogicProcessStepModel.StepType.EMPTY);
			stepGeneratedComponentModel.setStepType(ILogicProcessStepModel.StepType.EMPTY.name());
		}

		// The server model built in parseStep carries the makeInvokeName form of the step's
		// server, and it replaces the raw-name model that parseProcessInfo gave the handler.
		if (lpm.getLogicProcessErrorStepModel() != null && lpm.getLogicProcessErrorStepModel().getStepId().equals(stepModel.getStepId()))
		{
			lpm.getLogicProcessErrorStepModel().setLogicServer(stepModel.getLogicServerModel());
		}

		if (lpm.getLogicProcessCancelStepModel() != null && lpm.getLogicProcessCancelStepModel().getStepId().equals(stepModel.getStepId()))
		{
			lpm.getLogicProcessCancelStepModel().setLogicServer(stepModel.getLogicServerModel());
		}

		if (lpm.getLogicProcessTimeoutStepModel() != null && lpm.getLogicProcessTimeoutStepModel().getStepId().equals(stepModel.getStepId()))
		{
			lpm.getLogicProcessTimeoutStepModel().setLogicServer(stepModel.getLogicServerModel());
		}

		// get ISFlow to invoke
		String flowServiceToInvoke = invokeStep.getInvokeId();

		if ((flowServiceToInvoke != null) && (!flowServiceToInvoke.equals("")))
		{
			stepModel.setComponentToInvoke(flowServiceToInvoke);

			stepGeneratedComponentModel.setGeneratedComponentToInvokeQualName(flowServiceToInvoke);
		}
	}

	/**
	 * Marks the model GATEWAY and, like parseServiceInvokeStep, passes this step's server model to
	 * any handler model with the same id.
	 */
	private void parseGatewayStep(ILogicProcessModel lpm, IStep step, ILogicProcessStepModel stepModel,
			ILogicProcessStepGeneratedComponentModel stepGeneratedComponentModel)
	{

		stepModel.setStepType(ILogicProcessStepModel.StepType.GATEWAY);
		stepGeneratedComponentModel.setStepType(ILogicProcessStepModel.StepType.GATEWAY.name());

		if (lpm.getLogicProcessErrorStepModel() != null && lpm.getLogicProcessErrorStepModel().getStepId().equals(stepModel.getStepId()))
		{
			lpm.getLogicProcessErrorStepModel().setLogicServer(stepModel.getLogicServerModel());
		}

		if (lpm.getLogicProcessCancelStepModel() != null && lpm.getLogicProcessCancelStepModel().getStepId().equals(stepModel.getStepId()))
		{
			lpm.getLogicProcessCancelStepModel().setLogicServer(stepModel.getLogicServerModel());
		}

		if (lpm.getLogicProcessTimeoutStepModel() != null && lpm.getLogicProcessTimeoutStepModel().getStepId().equals(stepModel.getStepId()))
		{
			lpm.getLogicProcessTimeoutStepModel().setLogicServer(stepModel.getLogicServerModel());
		}
	}

/**
 * <p>
 * Fills the POJO model with the attributes of the modeler process steps.
 * 
 */

	// Filling the publish step model, one of the steps supported
	// by this plugin
	private void parsePublishStep( ILogicProcessModel lpm, IStep step, 
			ILogicProcessGeneratedComponentsModel processGeneratedComponentsModel,
			ILogicServerModel logicalServer, String wrapperServiceNamespace)
	{
		// Builds a PUBLISH or SEND_TASK model: an invoke step whose invoke type is SEND becomes
		// SEND_TASK, and any other publish step becomes PUBLISH.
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
			// Same container linking as in parseStep: legacy containers link through _Start/_End,
			// other containers through the subprocess model.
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
		/* business calendar, if any is defined create generated component*/
		if(stepModel.getBusinessCalendarAlias()!=null && !"".equals(stepModel.getBusinessCalendarAlias()) && processGeneratedComponentsModel!=null )
		{
			// Business calendars are registered against the step's server name only when a
			// components model is given and the alias is non-empty.
			processGeneratedComponentsModel.add_processBusinessCalendars(stepModel.getBusinessCalendarAlias(), stepModel.getLogicServerModel().getLogicServer());
		}
		if(processGeneratedComponentsModel!=null )
		{
			processGeneratedComponentsModel.addProcessStepGeneratedComponentModel(stepModel.getStepId(), stepGeneratedComponentModel);
		}
	}

	/**
	 * The id is the uid string and the label the step's unique name; setCommonProperties reads
	 * both, so callers set them first.
	 */
	private void setStepIDAndLabel(IStep step, ILogicProcessStepModel logicStepModel){
		logicStepModel.setStepId( step.getUid().toString() );
		// Step Label
		logicStepModel.setStepLabel( step.getUniqueName() );
	}

	/**
	 * Builds a TERMINATE model that invokes a fixed admin service to change the process status,
	 * carrying the configured terminate status and whether failure is escalated.
	 */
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
		stepModel.setTerminateStatus( ((ITerminateStep)step).getTerminateStatus() );
		stepModel.setEscalateFailure( ((ITerminateStep)step).isEscalateFailure() );
		// The generated component is given the same service name, read back from the model just
		// set.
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
			// This method uses the components model without null checks for calendars and its
			// generated component, so its caller must pass one; the full and single-step passes
			// both do.
			processGeneratedComponentsModel.add_processBusinessCalendars( stepModel.getBusinessCalendarAlias(), stepModel.getLogicServerModel().getLogicServer());
		}
		processGeneratedComponentsModel.addProcessStepGeneratedComponentModel( stepModel.getStepId(), stepGeneratedComponentModel );
	}

	
	/**
	 * Builds a TIMER_EVENT model for a boundary timer, records whether it interrupts its host, and
	 * registers it in lpm and in the components model, which must not be null. The timeout value
	 * type is checked as static, then calendar, then dynamic.
	 */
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
		// The XPath flag is stored as the string 'true' or 'false', and the XPath value is copied
		// either way.
		if( timeoutObj.isXPathTimeout() )
		{
			timeoutModel.setIsXPATHStepTimeout("true");
		}
		else
		{
			timeoutModel.setIsXPATHStepTimeout("false");
		}
		timeoutModel.setTimeoutInXpath( timeoutObj.getXPathTimeoutValue() );
		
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
		// The model's timeout type is RELATIVE regardless of the timer, while the step timeout
		// type comes from the timer's own style.
		timeoutModel.setTimeoutType(TimeoutStyle.RELATIVE.getTimeoutTypeString());

		timeoutModel.setStepTimeoutType(timeoutObj.getTimeoutStyle().getTimeoutTypeString());
		
		// Step Label
		setStepIDAndLabel(step, timeoutModel);

		// Common properties
		setCommonProperties( timeoutModel, step, stepGeneratedComponentModel,
				logicalServer, wrapperServiceNamespace,"" );
		
		timeoutModel.setStepType(StepType.TIMER_EVENT);
		stepGeneratedComponentModel.setStepType(StepType.TIMER_EVENT.name());
		
		// Registered in both the components model and lpm before being returned to the boundary
		// block.
		processGeneratedComponentsModel.addProcessStepGeneratedComponentModel( timeoutModel.getStepId(), stepGeneratedComponentModel );
		lpm.addLogicProcessStepModel( timeoutModel.getStepId(), timeoutModel );
		return timeoutModel;
	}

	/**
	 * Builds an ERROR_EVENT model with the event's starting-pipeline flag and event type, and
	 * registers it in lpm and in the components model. It is used both for a step's own error
	 * boundary events and for error events inherited from enclosing containers.
	 */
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
			// Only non-pool container parents set a container id; processContainerErrorSteps walks
			// outward through container ids.
			errorModel.setContainerId( containerId );
		}

		stepGeneratedComponentModel.setStepType(StepType.ERROR_EVENT.name());
		
		processGeneratedComponentsModel.addProcessStepGeneratedComponentModel( errorModel.getStepId(), stepGeneratedComponentModel );
		lpm.addLogicProcessStepModel( errorModel.getStepId(), errorModel );
		return errorModel;
	}

	/**
	 * Builds a SIGNAL or RECEIVE model for a message boundary event, whether the step's own or
	 * inherited. Its subscribed document is parsed with stepGeneration false, and correlation
	 * values follow the same non-empty rules as other receives.
	 */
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

	/**
	 * Builds a TASK model. Subtype CASE also records the case id and type name when a case is
	 * attached; any other subtype is TASK. Task type id, display name and routing set come from
	 * the invoke. The mapping service names left on the model by the part-document builders are
	 * copied to the generated component.
	 */
	private void parseTaskInvokeStep(ILogicProcessModel lpm, IStep step,
			ILogicProcessGeneratedComponentsModel processGeneratedComponentsModel,
			ILogicServerModel logicalServer, String wrapperServiceNamespace, IInvokeStep invokeStep) {
		
		ILogicTaskProcessStepModel taskStepModel = new LogicTaskProcessStepModel();
		ILogicProcessStepGeneratedComponentModel stepGeneratedComponentModel = new LogicProcessStepGeneratedComponentModel();

		taskStepModel.setStepType( ILogicProcessStepModel.StepType.TASK );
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
		// Must stay before setCommonProperties. A non-empty task type id makes the generated
		// qualified name end in '_QueueTask'; a null or empty one keeps the plain name.
		taskStepModel.setTaskTypeId(invokeStep.getInvokeId());
		taskStepModel.setRoutingSet(invokeStep.getRoutingSet());
		// The routing set is also copied to the generated component as its routing rule.
		stepGeneratedComponentModel.setTaskRoutingRule(taskStepModel.getRoutingSet());
			
		// Step UID and label, ISFlow retry
		setStepIDAndLabel(step, taskStepModel);
		taskStepModel.setISFlowRetry(invokeStep.getExtendedProperty("retries"));
		// The plain step name is kept alongside the unique-name label.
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

		// Runs after the process-data parsing; the input and output mapping service names read
		// below come from the model after these two calls.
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

		// Manual steps skip setCommonProperties, so the server, step lock and retry values are set
		// directly: lock off, retries empty, retry max 0. No component name or generated component
		// is produced.
		taskStepModel.setStepType(ILogicProcessStepModel.StepType.MANUAL);
		setStepIDAndLabel(step, taskStepModel);

		setStepModelJoinType(taskStepModel, step);

		taskStepModel.setLogicServer(logicalServer);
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
			if (type.equals(ContainerType.LEGACY_WEBM_SUBPROCESS)) {
				setContainerChildInboundTransitions(step, taskStepModel, lpm);
				setContainerChildOutboundTransitions(step, taskStepModel, lpm);
			} else {
				setSubprocessChildInboundTransitions(step, taskStepModel, lpm);
				setSubprocessChildStartActivities(step, taskStepModel, lpm);
				setSubprocessChildOutboundTransitions(step, taskStepModel, lpm);
			}

		}

		// Registered in lpm only; nothing is added to the components model.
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
		// Id and label are set directly, with the same values setStepIDAndLabel would give, before
		// setCommonProperties reads them.
		ILogicProcessStepGeneratedComponentModel stepGeneratedComponentModel = new LogicProcessStepGeneratedComponentModel();
		stepModel.setStepId(step.getUid().toString());
		stepModel.setStepLabel(step.getUniqueName());
		stepModel.setEventType(((IErrorEventStep) step).getEventType());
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
		stepModel.setEventType(((INoneEventStep) step).getEventType());
		// Every none event gets NONE_START_EVENT as its step type, while its actual event type is
		// still recorded on the model.
		stepModel.setStepType(ILogicProcessStepModel.StepType.NONE_START_EVENT);
		stepGeneratedComponentModel.setStepType(ILogicProcessStepModel.StepType.NONE_START_EVENT.name());

		setCommonProperties(stepModel, step, stepGeneratedComponentModel, logicalServer, wrapperServiceNamespace, "");
		INoneEventStep noneEvt = (INoneEventStep) step;
		// A null protocol is treated as subscription.
		if (noneEvt.getReceiveProtocol() == null
				|| noneEvt.getReceiveProtocol().equals(IReceiveStep.ReceiveProtocol.SUBSCRIPTION)) {
			stepModel.setRecProtocol(IReceiveStep.ReceiveProtocol.SUBSCRIPTION);
		}
		// JMS or EDA none events turn on the process-wide JMS flag, and EDA also sets the EDA
		// flag. Protocol, receive type and JMS settings are copied to the model.
		if (noneEvt.getReceiveProtocol() != null && (noneEvt.getReceiveProtocol()
				.equals(IReceiveStep.ReceiveProtocol.JMS) || noneEvt.getReceiveProtocol().equals(IReceiveStep.ReceiveProtocol.EDA))) {
			lpm.setISJMS(true);
			if(noneEvt.getReceiveProtocol().equals(IReceiveStep.ReceiveProtocol.EDA)) {
				lpm.setIsEDA(true);
			}
			stepModel.setRecProtocol(noneEvt.getReceiveProtocol());
			stepModel.setReceiveType(noneEvt.getReceiveType());
			stepModel.setJmsAliasConnection(noneEvt.getJMSAliasConnection());

			// A null or empty destination is filled in on the diagram step itself with lpm's
			// subscription queue, so the source step changes as a side effect. The queue is read
			// before setProcessQueues runs below, so it holds whatever an earlier setProcessQueues
			// call stored.
			if (noneEvt.getJMSDestination() == null || noneEvt.getJMSDestination().equals("")) {
				noneEvt.setJMSDestination(lpm.getSubscriptionQueue());
			}

			stepModel.setJmsDestination(noneEvt.getJMSDestination());

			// An empty destination type defaults to Queue, which is also written back to the
			// diagram step.
			if (noneEvt.getJMSDestinationType() == null || noneEvt.getJMSDestinationType().equals("")) {
				noneEvt.setJMSDestinationType(IReceiveStep.JMSDestinationType.Queue);
			}

			stepModel.setJmsDestinationType(noneEvt.getJMSDestinationType());

			// Recomputes the queue names from the process id now that JMS is on.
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
		// The start and end halves each get their own generated component model.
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
		// Retry settings from the invoke's extended properties, and the loop settings below, are
		// copied to both halves.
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
		if (step.getLoopCondition() != null) {
			// The loop condition becomes a filter string; with no condition, both halves get an
			// empty string.
			loopCondition = ModelerFileParserUtil.getConditionFilterString(step.getLoopCondition().getExpression(), false, genLog, step.getName());
		}
		startStepModel.setLoopCondition(loopCondition);
		endStepModel.setLoopCondition(loopCondition);

		// Set step IDs
		startStepModel.setStepId("PRESUB_" + step.getUid().toString());
		// Ids are prefixed, so uid r1 gives PRESUB_r1 and POSTSUB_r1. parseTransitions,
		// setTransitionTypes and the boundary block rebuild these exact prefixes, so they must
		// stay in step.
		endStepModel.setStepId("POSTSUB_" + step.getUid().toString());

		// Set labels properties
		startStepModel.setStepLabel("PRESUB_" + step.getUniqueName());
		// Labels use the same prefixes on the unique name.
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
		// Static references record the referenced process id on the start model and in lpm's list
		// of referenced processes; dynamic ones leave both unset.
		if (!invokeStep.getIsDynamicReferenceProcess()) {
			// Set the Referenced process Id
			startStepModel.setReferencedProcessId(invokeStep.getInvokeId());
			lpm.addReferenceProcessIds(invokeStep.getInvokeId());
		}
		// Set the common properties
		setCommonProperties(startStepModel, step, startStepGeneratedComponentModel, logicalServer,
				wrapperServiceNamespace, "PRESUB_");
		// With a wrapper local part, the prefix is prepended to it before makeInvokeName. Without
		// one, the name comes from the label, which already starts with PRESUB_ or POSTSUB_.
		setCommonProperties(endStepModel, step, endStepGeneratedComponentModel, logicalServer, wrapperServiceNamespace,
				"POSTSUB_");

		// Set the IS input and output document parsing

		if (step instanceof IInputProvider) {
			// Input data goes to the start half and output data to the end half.
			IInputProvider inputStep = (IInputProvider) step;
			ModelerFileParserUtil.parseInputProcessData(startStepModel, inputStep, lpm.getProcessVersion(),
					startStepGeneratedComponentModel);

			// Sub process input document data only for static references
			if(!invokeStep.getIsDynamicReferenceProcess()) {
				// Subprocess input document data is parsed only for static references.
				ModelerFileParserUtil.parseSubProcessInputDocData(startStepModel, inputStep, lpm.getProcessVersion(),
					startStepGeneratedComponentModel);
			}
			ModelerFileParserUtil.setLogging(step, startStepModel, true);
		}

		if (step instanceof IOutputProvider) {
			IOutputProvider outputStep = (IOutputProvider) step;
			ModelerFileParserUtil.parseOutputProcessData(endStepModel, outputStep, lpm.getProcessVersion(),
					endStepGeneratedComponentModel);
			// Static references parse the subprocess output document data, with the start model
			// passed as well. Dynamic ones instead add dynamic referenced-process inputs to the
			// start half. Either way this happens only for output providers.
			if(!invokeStep.getIsDynamicReferenceProcess()) {
				ModelerFileParserUtil.parseSubProcessOutputDocData(endStepModel, outputStep, lpm.getProcessVersion(),
					endStepGeneratedComponentModel,startStepModel);
			} else {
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

			if (type.equals(ContainerType.LEGACY_WEBM_SUBPROCESS)) {

				// Inbound links attach to the start half and outbound links to the end half, so
				// from the container's side the pair acts as one step.
				setContainerChildInboundTransitions(step, startStepModel, lpm);
				setContainerChildOutboundTransitions(step, endStepModel, lpm);
			} else {

				setSubprocessChildInboundTransitions(step, startStepModel, lpm);
				setSubprocessChildStartActivities(step, startStepModel, lpm);
				setSubprocessChildOutboundTransitions(step, endStepModel, lpm);
			}
		}
		// Only the start half gets the join type; parseTransitions routes transitions into this
		// step to PRESUB_.
		setStepModelJoinType(startStepModel, step);

		// register both steps with the process model
		lpm.addLogicProcessStepModel(endStepModel.getStepId(), endStepModel);
		lpm.addLogicProcessStepModel(startStepModel.getStepId(), startStepModel);

		// The business calendar is registered from the start half only.
		if (startStepModel.getBusinessCalendarAlias() != null && !"".equals(startStepModel.getBusinessCalendarAlias())
				&& processGeneratedComponentsModel != null) {
			processGeneratedComponentsModel.add_processBusinessCalendars(startStepModel.getBusinessCalendarAlias(),
					startStepModel.getLogicServerModel().getLogicServer());
		}

		if (processGeneratedComponentsModel != null) {
			// Both generated components are registered under their prefixed ids.
			processGeneratedComponentsModel.addProcessStepGeneratedComponentModel(startStepModel.getStepId(),
					startStepGeneratedComponentModel);
			processGeneratedComponentsModel.addProcessStepGeneratedComponentModel(endStepModel.getStepId(),
					endStepGeneratedComponentModel);
		}

	}

	
	
	/**
	 * Builds one CALL_ACTIVITY model under the step's own uid, unlike the PRESUB_/POSTSUB_ split
	 * of referenced processes. Static calls record the child process id. PRECALL_ and POSTCALL_
	 * mapping service names are derived from the wrapper local part, or from the unique name when
	 * that is empty.
	 */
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
		String loopCondition = "";
		if (step.getLoopCondition() != null) {
			loopCondition = ModelerFileParserUtil.getConditionFilterString(step.getLoopCondition().getExpression(), false, genLog, step.getName());
		}
		startStepModel.setLoopCondition(loopCondition);
		startStepModel.setStepId(step.getUid().toString());
		startStepModel.setStepLabel(step.getUniqueName());
		// The call-activity flag and the dynamic flag are stored on the model; the dynamic flag
		// also goes to the generated component.
		startStepModel.setIsCallActivityProcess(true);
		startStepModel.setIsDynamic(invokeStep.getIsDynamicReferenceProcess());
		startStepGeneratedComponentModel.setIsDynamicReferencedProcess(invokeStep.getIsDynamicReferenceProcess());
		if (invokeStep.getParentContainer() != null && invokeStep.getParentContainer() instanceof IContainerStep && !(invokeStep.getParentContainer() instanceof IPool)) {
			startStepModel.setContainerId(((IStep) invokeStep.getParentContainer()).getUid().toString());
		}
		// Static calls record the child process id on the model and the generated component;
		// dynamic calls leave it unset.
		if (invokeStep.getIsDynamicReferenceProcess() == false) {
			startStepModel.setCallActivityChildProcessId(invokeStep.getInvokeId());
			startStepGeneratedComponentModel.setChildProcessId(startStepModel.getCallActivityChildProcessId());
		}

		// set common properties
		setCommonProperties(startStepModel, step, startStepGeneratedComponentModel, logicalServer, wrapperServiceNamespace, "PRECALL_");

		// The mapping service names start from the wrapper local part, or from the unique name
		// when that is null or empty.
		String wrapperName = step.getWrapperServiceLocalPart();
		if (wrapperName == null || wrapperName.equals(""))
			wrapperName = step.getUniqueName();

		// Generate the input mapping service
		String service = "PRECALL_".concat(GeneratorUtils.makeInvokeName(wrapperName, startStepModel.getStepId()));
		// The input mapping service is 'PRECALL_' prepended to makeInvokeName of the wrapper name
		// and step id; the output service below uses 'POSTCALL_' the same way.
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
			// Unlike the referenced-process split, all links attach to this one model.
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

		if (startStepModel.getBusinessCalendarAlias() != null && !startStepModel.getBusinessCalendarAlias().equals("") && (processGeneratedComponentsModel != null)) {
			processGeneratedComponentsModel.add_processBusinessCalendars(startStepModel.getBusinessCalendarAlias(), startStepModel.getLogicServerModel().getLogicServer());
		}

		if (processGeneratedComponentsModel != null)
			processGeneratedComponentsModel.addProcessStepGeneratedComponentModel(startStepModel.getStepId(), startStepGeneratedComponentModel);

	}

	/**
	 * Builds a RULE model for a WM rule invoke. The project name comes from the invoke container
	 * and the rule set name and category from extended properties. The rule-specific part-document
	 * builders supply mapping services, which are copied to the generated component together with
	 * the rule identifiers.
	 */
	private void parseWmRuleInvokeStep(ILogicProcessModel lpm, IStep step, ILogicProcessGeneratedComponentsModel processGeneratedComponentsModel,
			ILogicServerModel logicalServer, String wrapperServiceNamespace, IInvokeStep invokeStep) {

		ILogicWmRuleProcessStepModel wmRuleStepModel = new LogicWmRuleProcessStepModel();
		ILogicProcessStepGeneratedComponentModel stepGeneratedComponentModel = new LogicProcessStepGeneratedComponentModel();

		wmRuleStepModel.setStepType(ILogicProcessStepModel.StepType.RULE);
		stepGeneratedComponentModel.setStepType(ILogicProcessStepModel.StepType.RULE.name());

		// All three rule identifiers set here are copied to the generated component further down.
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
		// Rule-specific part-document builders; the mapping service names read below come from the
		// model after these calls.
		ModelerFileParserUtil.createDocFromWmRuleOutputParts(wmRuleStepModel, invokeStep, lpm.getProcessVersion(), stepGeneratedComponentModel, logger);
		// Flags the generated component as a WM rule.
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

	/**
	 * Represents a legacy container by two IS step models, <uid>_Start of type CONTAINER_START and
	 * <uid>_End of type CONTAINER_END, which share the loop settings. Outside transitions enter
	 * through _Start and leave through _End, and the children are parsed recursively between them.
	 */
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

		// Both halves share the loop settings and the loop condition string.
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

		// Uid c1 gives c1_Start and c1_End. parseTransitions, the handler rewrite in
		// parseProcessInfo, processContainerErrorSteps and the container helpers rely on these
		// suffixes.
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
		// With an empty prefix and ids ending in _Start and _End, setCommonProperties names both
		// components from the label even when a wrapper local part exists.
		setCommonProperties(endStepModel, step, endStepGeneratedComponentModel, logicalServer, wrapperServiceNamespace, "");

		// Only the start half gets the step's join; the end half's join is set below from the
		// children.
		setStepModelJoinType(startStepModel, step);
		// Both halves are registered before the children are parsed, so the children's container
		// helpers can find them as <uid>_Start and <uid>_End.
		lpm.addLogicProcessStepModel(endStepModel.getStepId(), endStepModel);
		lpm.addLogicProcessStepModel(startStepModel.getStepId(), startStepModel);

		if (processGeneratedComponentsModel != null) {
			processGeneratedComponentsModel.addProcessStepGeneratedComponentModel(startStepModel.getStepId(), startStepGeneratedComponentModel);
			processGeneratedComponentsModel.addProcessStepGeneratedComponentModel(endStepModel.getStepId(), endStepGeneratedComponentModel);
			// The calendar is registered from the start half only, inside the components-model
			// check.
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
				// For a container nested in a legacy container, inbound links attach to this
				// container's start half and outbound links to its end half.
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

		if (lpm.getLogicProcessCancelStepModel() != null && lpm.getLogicProcessCancelStepModel().getStepId().equals(step.getUid())) {
			lpm.getLogicProcessCancelStepModel().setStepId(startStepModel.getStepId());
			lpm.getLogicProcessCancelStepModel().setLogicServer(startStepModel.getLogicServerModel());
		}

		if (lpm.getLogicProcessTimeoutStepModel() != null && lpm.getLogicProcessTimeoutStepModel().getStepId().equals(step.getUid())) {
			lpm.getLogicProcessTimeoutStepModel().setStepId(startStepModel.getStepId());
			lpm.getLogicProcessTimeoutStepModel().setLogicServer(startStepModel.getLogicServerModel());
		}

		// Children are taken from the container's own child list, not from the pool map.
		Iterator i = ((IContainer) step).getChildren().iterator();
		boolean dummyTransitionForReceive = false;
		// A transition between _Start and _End is created before any child is parsed, and created
		// again with false below only for an empty container.
		ModelerFileParserUtil.createTransitions(startStepModel, endStepModel, true);
		dummyTransitionForReceive = true;
		while (i.hasNext()) {
			IStep childStep = (IStep) i.next();
			// Each child goes through parseStep with stepGeneration false, so nested containers
			// recurse the same way.
			parseStep(lpm, childStep, processGeneratedComponentsModel);
		}

		// An empty container gets a second createTransitions call with false. Otherwise the end
		// half becomes an 'or' join with relative timeout type, and the container timeout is
		// applied across both halves with the receive flag, which is true by this point.
		if (((IContainer) step).getChildren().isEmpty()) {
			ModelerFileParserUtil.createTransitions(startStepModel, endStepModel, false);
		} else {
			endStepModel.setJoinType("or");
			endStepModel.setTimeoutType(ITimeout.TimeoutStyle.RELATIVE.getTimeoutTypeString());
			ModelerFileParserUtil.processContainerTimeout((IContainerStep) step, startStepModel, endStepModel, dummyTransitionForReceive);
		}
	}


	/**
	 * Represents a non-legacy container as a single SUBPROCESS model under the step's own uid,
	 * with PRECALL_/POSTCALL_ mapping services like a call activity. It then parses the children,
	 * whose helpers link them to this model by that uid.
	 */
	private void parseSubprocessStep(ILogicProcessModel lpm, IStep step,		
			ILogicProcessGeneratedComponentsModel processGeneratedComponentsModel,
			ILogicServerModel logicalServer, String wrapperServiceNamespace)
	{
		ILogicSubprocessStepModel subprocessStepModel = new LogicSubprocessStepModel();

		ILogicProcessStepGeneratedComponentModel subprocessStepGeneratedComponentModel = new LogicProcessStepGeneratedComponentModel();

		// Set models' step type
		subprocessStepModel.setStepType(ILogicProcessStepModel.StepType.SUBPROCESS);
		subprocessStepGeneratedComponentModel.setStepType(ILogicProcessStepModel.StepType.SUBPROCESS.name());

		// Retry values come from the step's extended properties; setCommonProperties reads them
		// again from the same step.
		subprocessStepModel.setISFlowRetry(step.getExtendedProperty("retries"));
		subprocessStepModel.setISFlowRetryInterval(step.getExtendedProperty("retryInterval"));

		subprocessStepModel.setIsTestBefore(step.getIsTestBefore());
		subprocessStepModel.setLoopMaximum(step.getLoopMaximun());
		subprocessStepModel.setLoopMaximumField(step.getLoopMaximumField());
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
			// Registered only when a components model is given, with the calendar alias registered
			// alongside.
			processGeneratedComponentsModel.addProcessStepGeneratedComponentModel(subprocessStepModel.getStepId(), subprocessStepGeneratedComponentModel);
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

        // Mapping service names follow the call-activity rule: PRECALL_ and POSTCALL_ are
        // prepended to makeInvokeName of the wrapper local part or, when that is empty, the unique
        // name.
        String wrapperName = step.getWrapperServiceLocalPart();
        if(wrapperName == null || wrapperName.equals(""))
        {
          wrapperName = step.getUniqueName();
        }
		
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
			// A nested subprocess lists itself as a start activity of its parent when it has no
			// inbound transitions, and gets a subprocess link to the parent. Both helpers do
			// nothing when the parent has no model under its plain uid, as with a legacy parent.
			subprocessStepModel.setContainerId(((IContainerStep) step.getParentContainer()).getUid().toString());
			setSubprocessChildStartActivities(step, subprocessStepModel, lpm);
			setSubprocessChildOutboundTransitions(step, subprocessStepModel, lpm);
		}

		// Loop through all the children steps recursively
		Iterator childIterator = ((IContainer) step).getChildren().iterator();
		while (childIterator.hasNext()) {
			// Children are parsed after this model is registered, so their lookups by container
			// uid find it.
			IStep childStep = (IStep) childIterator.next();
			parseStep(lpm, childStep, processGeneratedComponentsModel);
		}
	}


	/**
	 * Sets the server, namespace, generated label and names, retry values and step lock. It reads
	 * the model's step id and label, so both must be set first, and the prefix argument changes
	 * how the component name is built.
	 */
	private void setCommonProperties(ILogicProcessStepModel stepModel, IStep step, ILogicProcessStepGeneratedComponentModel stepGeneratedComponentModel, ILogicServerModel logicServer, String wrapperServiceNamespace, String appendToGeneratedWrapperService)
	{
		// Set the step models ''process step id' property
		stepGeneratedComponentModel.setProcessStepId(stepModel.getStepId());

		// Add the logic server to the step model
		stepModel.setLogicServer(logicServer);
		// The step model holds the shared server object, and the generated component holds only
		// its name string.
		stepGeneratedComponentModel.setLogicServer(logicServer.getLogicServer());

		// Set the namespace to put the generated components for this step into as the target namespace of the wrapper service
		stepModel.setComponentToGenerateNamespace(wrapperServiceNamespace);

		// If the step label contains a forward slash, replace it with underscore
		String generatedStepLabel = stepModel.getStepLabel();
		// A '/' in the label becomes '_' in the generated label and names, so 'Order/Check' gives
		// 'Order_Check'. The model's own label is not changed.
		if (generatedStepLabel.indexOf('/') != -1) {
			generatedStepLabel = generatedStepLabel.replace('/', '_');
		}

		// Set the label
		stepGeneratedComponentModel.setProcessStepLabel(generatedStepLabel);

		// If a wrapper service local part is set, build the component name from it, otherwise from the step label
		if (step.getWrapperServiceLocalPart() != null && step.getWrapperServiceLocalPart() != "") {
			// Without a prefix, start and end steps use the step label and all other steps the wrapper service local part
			String generatedWrapperService = "";
			// Without a prefix, _Start and _End models are named from the label and other steps
			// from the wrapper local part. In this path makeInvokeName is applied to the base name
			// and then again to that result, both times with the step id. A prefix such as PRESUB_
			// is instead prepended to the wrapper local part, and makeInvokeName is applied once.
			if (appendToGeneratedWrapperService.equals("") || appendToGeneratedWrapperService == null) {
				if (stepModel.getStepId().endsWith("_Start") || stepModel.getStepId().endsWith("_End")) {
					generatedWrapperService = GeneratorUtils.makeInvokeName(generatedStepLabel, stepModel.getStepId());
				} else {
					generatedWrapperService = GeneratorUtils.makeInvokeName(step.getWrapperServiceLocalPart(), stepModel.getStepId());
				}
				stepModel.setComponentToGenerate(GeneratorUtils.makeInvokeName(generatedWrapperService, stepModel.getStepId()));
			} else {
				generatedWrapperService = appendToGeneratedWrapperService.concat(step.getWrapperServiceLocalPart());
				stepModel.setComponentToGenerate(GeneratorUtils.makeInvokeName(generatedWrapperService, stepModel.getStepId()));
			}
		} else {
			// With no wrapper local part, the name comes from the sanitized label.
			stepModel.setComponentToGenerate(GeneratorUtils.makeInvokeName(generatedStepLabel, stepModel.getStepId()));
		}

		// The qualified name is '<namespace>:<component>'. For a task model with a non-empty task
		// type id, '_QueueTask' is appended, giving for example 'ns:T1_QueueTask'.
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
		// Published and subscribed document builders later read this qualified name as their
		// filter expression.
		stepGeneratedComponentModel.setGeneratedComponentQualifiedName(generatedWrapperQualName);

		// Set retries and retry interval
		stepModel.setRetryMax(0);

		// retryMax was reset to 0 just above; parseTransitions raises it when a RETRY transition
		// leaves this step.
		stepModel.setISFlowRetry(step.getExtendedProperty("retries"));
		stepModel.setISFlowRetryInterval(step.getExtendedProperty("retryInterval"));
		/*
		 * Step lock is enabled
		 */
		stepModel.setIsStepLockRequired(step.getStepLock());
	}



	/**
	 * Translates the step's join into a type string: BOOLEAN_AND and PRT_AND give 'and',
	 * BOOLEAN_OR gives 'or', PRT_MULTIMERGE_OR 'unsynchronizedor', PRT_XOR 'xor' and PRT_COMPLEX
	 * 'complex'. Only the and and complex branches fill the timeout model. A step without a join
	 * gets no join type.
	 */
	private void setStepModelJoinType(ILogicProcessStepModel stepModel, IStep step)
	{
		if (step instanceof ITransitionTarget && ((ITransitionTarget) step).getJoin() != null)
		{
			String joinExp = ((ITransitionTarget) step).getJoin().getJoinCondition();
			
			// The raw condition is stored first and setStepJoins replaces it later: complex joins
			// are computed from this raw text, and other types are rebuilt from input transitions.
			stepModel.setJoinExpression(joinExp);

			stepModel.setSuppressJoinFailure(((ITransitionTarget) step).getJoin().isSuppressJoinFailure());

			stepModel.setSynchronizationPoint(((ITransitionTarget) step).getJoin().isSynchronizationPoint());

			if (((ITransitionTarget) step).getJoin().getType().equals(IJoin.JoinType.BOOLEAN_AND))
			{
				stepModel.setJoinType("and");
				ITimeout timeout = ((ITransitionTarget) step).getJoin().getAndJoinTimeout();
				ModelerFileParserUtil.setTimeoutModel(timeout, stepModel);
				// Each of the six branches reads the and-join timeout style, so every handled join
				// carries a timeout type even when the timeout model is left empty.
				stepModel.setTimeoutType(((ITransitionTarget) step).getJoin().getAndJoinTimeout().getTimeoutStyle().getTimeoutTypeString());
			}
			else if (((ITransitionTarget) step).getJoin().getType().equals(IJoin.JoinType.BOOLEAN_OR))
			{
				stepModel.setJoinType("or");
				stepModel.setTimeoutType(((ITransitionTarget) step).getJoin().getAndJoinTimeout().getTimeoutStyle().getTimeoutTypeString());
			}
			else if (((ITransitionTarget) step).getJoin().getType().equals(IJoin.JoinType.PRT_AND))
			{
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
	 * A child with no inbound transitions is added, by uid value, to the start activities of the
	 * subprocess model found under its parent's uid. Nothing happens when no model is registered
	 * there.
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
	 * For a child of a legacy container with no inbound transitions, links <container>_Start to
	 * the child. The child gets an input transition keyed by the start id, and the start model an
	 * output transition keyed by the child id. Returns early when the start model is not
	 * registered.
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
			outputTransModel.setTargetProcessStepLogicServer(stepModel.getLogicServerModel().getLogicServer());
			// Implicit links have an empty condition, the condition type 'conditionType' and null
			// pipe keys.
			outputTransModel.setConditionExpression("");
			outputTransModel.setConditionType("conditionType");
			outputTransModel.setPipeKeys(null);	
	

			if (startStepModel != null)
				startStepModel.addLogicProcessStepOutputTransitionModel(stepModel.getStepId(), outputTransModel);
		}			
	}

	
	/**
	 * Same as the legacy variant, with three differences: the parent model is found under the
	 * container's plain uid value, the child is added to subprocessModels before that lookup, and
	 * the target server is copied only when the child has a server model.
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
	 * Links a legacy-container child to <container>_End. A child whose outbound transitions
	 * include an IF transition, or for gateways an ELSE transition, gets no link; a child with no
	 * outbound transitions, or only other types, gets one. A gateway with ELSE and plain
	 * transitions returns early, while a step with one plain transition is linked.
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
			if (!((ITransitionSource)step).getOutboundTransitions().isEmpty() && !noIfTransition)
				return; 
			
    		ILogicProcessStepOutputTransitionModel outputTransModel = new LogicProcessStepOutputTransitionModel();
    		
    		// A child of legacy container c is linked to c_End.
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
			
			// For a POSTSUB_ end model, the source id drops its 8-character 'POSTSUB_' prefix, so
			// POSTSUB_r1 becomes r1. The input transition is still keyed by the full model id.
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
	 * Records a link from the child to its parent subprocess model as a subprocess transition, not
	 * as a normal output transition. Skipped when the parent has no model under its uid.
	 */
	private void setSubprocessChildOutboundTransitions(IStep step, ILogicProcessStepModel stepModel, ILogicProcessModel lpm) {
		Map<String, ILogicProcessStepModel> stepMap = lpm.getLogicProcessSteps();
		ILogicProcessStepOutputTransitionModel outputTransModel = new LogicProcessStepOutputTransitionModel();
		// The target id is the parent's plain uid, which is also the subprocess model's id.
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

	/**
	 * Turns each master transition that has a source into input and output transition models,
	 * translating diagram uids to model ids. Legacy container sources use <uid>_End and targets
	 * <uid>_Start; RSP targets use PRESUB_<uid> and RSP sources POSTSUB_<uid>. IF transitions get
	 * a condition string, ELSE transitions are deferred, and timeout, error, retry and
	 * unsatisfied-join transitions become handler models.
	 */
	private void parseTransitions(ILogicProcessModel lpm, IPool pool, HashSet<ILogicProcessStepOutputTransitionModel> outputTransitionModels)
	{
		Map<IUid, ITransition> transitionMap = pool.getMasterTransitionsMap();
		Map stepMap = lpm.getLogicProcessSteps();
		Map<String, ILogicProcessStepOutputTransitionModel> elseMap = new HashMap<String, ILogicProcessStepOutputTransitionModel>();
		String targetStepId = "";
		for (Iterator iter = transitionMap.entrySet().iterator(); iter.hasNext();)
		{
			Map.Entry entry = (Map.Entry) iter.next();
			ITransition trans = (ITransition) entry.getValue();
			// Transitions without a source are skipped entirely.
			if ((trans != null) && (trans.getSource() != null))
			{
				String sourceStepId = trans.getSource().getUid().toString();
				targetStepId = trans.getTarget().getUid().toString();
				ILogicProcessStepInputTransitionModel inputTransModel = new LogicProcessStepInputTransitionModel();
				boolean containerStepSource = false;
				boolean containerStepTarget = false;
				boolean refProcessStepSource = false;
				boolean refProcessStepTarget = false;
				boolean dynRefProcessStepTarget = false;
				boolean dynRefProcessStepSource = false;

				if (trans.getSource() instanceof IInvokeStep)
				{
					IInvokeStep invokeStep = (IInvokeStep) trans.getSource();
					IInvokeStep.InvokeType invokeType = invokeStep.getInvokeType();
					if (invokeStep.getIsDynamicReferenceProcess())
					{
						dynRefProcessStepSource = true;
					}
					// Task and manual invokes with a non-empty invoke id are not treated as
					// referenced processes, whatever their subtype. The dynamic-source flag is
					// recorded before this test, so it applies to any dynamic invoke.
					if ((!invokeType.equals(IInvokeStep.InvokeType.TASK) || invokeStep.getInvokeId() == null || invokeStep.getInvokeId().equals("")) && (!invokeType.equals(IInvokeStep.InvokeType.MANUAL) || invokeStep.getInvokeId() == null || invokeStep.getInvokeId().equals("")))
					{
						IInvokeStep.InvokeSubType invokeSubType = invokeStep.getInvokeSubType();
						if (invokeSubType.equals(IInvokeStep.InvokeSubType.RSP))
						{
							refProcessStepSource = true;
						}
					}
				}
				if (trans.getTarget() instanceof IInvokeStep)
				{
					IInvokeStep invokeStep = (IInvokeStep) trans.getTarget();
					IInvokeStep.InvokeType invokeType = invokeStep.getInvokeType();
					if ((!invokeType.equals(IInvokeStep.InvokeType.TASK) || invokeStep.getInvokeId() == null || invokeStep.getInvokeId().equals(""))
					&& (!invokeType.equals(IInvokeStep.InvokeType.MANUAL) || invokeStep.getInvokeId() == null || invokeStep.getInvokeId().equals("")))
					{
						IInvokeStep.InvokeSubType invokeSubType = invokeStep.getInvokeSubType();
						if (invokeSubType.equals(IInvokeStep.InvokeSubType.RSP))
						{
							refProcessStepTarget = true;
							if (invokeStep.getIsDynamicReferenceProcess())
								dynRefProcessStepTarget = true;
						}
					}
				}
				if (trans.getSource() instanceof IContainerStep)
				{
					containerStepSource = true;
				}
				if (trans.getTarget() instanceof IContainerStep)
				{
					containerStepTarget = true;
				}
				// Legacy container sources use <uid>_End and targets <uid>_Start, while other
				// containers keep the plain uid. A transition from legacy container c to RSP step
				// r becomes c_End to PRESUB_r.
				if (containerStepSource)
				{
					if (((IContainerStep) trans.getSource()).getContainerType().equals(IContainerStep.ContainerType.LEGACY_WEBM_SUBPROCESS))
					{
						sourceStepId = new StringBuilder().append(trans.getSource().getUid().toString()).append("_End").toString();
					}
					else
					{
						sourceStepId = trans.getSource().getUid().toString();
					}
					inputTransModel.setSourceStepId(sourceStepId);
				}
				else if (refProcessStepSource)
				{
					// RSP sources keep the plain uid at this stage. The POSTSUB_ rename happens
					// only after the target's input transition is added, so that input transition
					// is keyed and sourced by the plain uid.
					sourceStepId = trans.getSource().getUid().toString();
					inputTransModel.setSourceStepId(sourceStepId);
				}
				else
				{
					inputTransModel.setSourceStepId(sourceStepId);
				}
				if (containerStepTarget)
				{
					if (((IContainerStep) trans.getTarget()).getContainerType().equals(IContainerStep.ContainerType.LEGACY_WEBM_SUBPROCESS))
					{
						targetStepId = new StringBuilder().append(trans.getTarget().getUid().toString()).append("_Start").toString();
					}
					else
					{
						targetStepId = trans.getTarget().getUid().toString();
					}
				}
				else if (refProcessStepTarget)
				{
					targetStepId = new StringBuilder().append("PRESUB_").append(trans.getTarget().getUid().toString()).toString();
				}
				// The input transition is attached only when a model exists under the translated
				// target id.
				if (stepMap.containsKey(targetStepId))
				{
					ILogicProcessStepModel stepModel = (ILogicProcessStepModel) stepMap.get(targetStepId);
					stepModel.addLogicProcessStepInputTransitionModel(sourceStepId, inputTransModel);
				}
				ILogicProcessStepOutputTransitionModel outputTransModel = new LogicProcessStepOutputTransitionModel();
				// Express pipeline attributes are skipped when either end is a dynamic referenced
				// process.
				if(isExpressPipeline)
				{
					if(!dynRefProcessStepTarget && !dynRefProcessStepSource)
						ModelerFileParserUtil.setExpressPipelineAttributes(trans.getSource(), outputTransModel);
				}
				outputTransModel.setTargetStepId(targetStepId);
				// The target server is copied only when the target model exists and has a server
				// model.
				if (stepMap.containsKey(targetStepId))
				{
					ILogicProcessStepModel stepModel = (ILogicProcessStepModel) stepMap.get(targetStepId);
					if (stepModel.getLogicServerModel() != null)
						outputTransModel.setTargetProcessStepLogicServer(stepModel.getLogicServerModel().getLogicServer());
				}
				outputTransModel.setConditionExpression("");
				// For an RSP target, the PRESUB_ model also gets an output transition to the plain
				// uid, found by cutting the 7-character 'PRESUB_' prefix. PRESUB_r1 thus gets a
				// transition to r1 with the same target server.
				if (refProcessStepTarget)
				{
					ILogicProcessStepModel stepModel = (ILogicProcessStepModel) stepMap.get(targetStepId);
					String targetStepIdTmp = null;
					ILogicProcessStepOutputTransitionModel outputTransModel1 = new LogicProcessStepOutputTransitionModel();
					if (targetStepId.indexOf("PRESUB_") != -1)
					{
						targetStepIdTmp = targetStepId.substring(targetStepId.indexOf("PRESUB_") + 7, targetStepId.length());			
						outputTransModel1.setTargetStepId(targetStepIdTmp);
						outputTransModel1.setTargetProcessStepLogicServer(outputTransModel.getTargetProcessStepLogicServer());
					}
					stepModel.addLogicProcessStepOutputTransitionModel(targetStepIdTmp, outputTransModel1);
				}
				// For an RSP source, the POSTSUB_ model, when present, gets an input from
				// PRESUB_<uid> and this output transition. sourceStepId then becomes
				// POSTSUB_<uid>, so the block below treats the POSTSUB_ model as the source.
				if (refProcessStepSource)
				{
					ILogicProcessStepModel stepModel = (ILogicProcessStepModel) stepMap.get(new StringBuilder().append("POSTSUB_").append(sourceStepId).toString());
					if(stepModel != null)
					{
						ILogicProcessStepInputTransitionModel inputTransModel1 = new LogicProcessStepInputTransitionModel();
						inputTransModel1.setSourceStepId(new StringBuilder().append("PRESUB_").append(sourceStepId).toString());
						stepModel.addLogicProcessStepInputTransitionModel(new StringBuilder().append("PRESUB_").append(sourceStepId).toString(), inputTransModel1);
						stepModel.addLogicProcessStepOutputTransitionModel(targetStepId, outputTransModel);
					}
					sourceStepId = new StringBuilder().append("POSTSUB_").append(sourceStepId).toString();
				}
				// From here on the transition needs a registered source model; the target model
				// may be null.
				if (stepMap.containsKey(sourceStepId))
				{
					ILogicProcessStepModel stepModel = (ILogicProcessStepModel) stepMap.get(sourceStepId);
					ILogicProcessStepModel outputStepModel = null;
					if (stepMap.containsKey(targetStepId))
					{
						outputStepModel = (ILogicProcessStepModel) stepMap.get(targetStepId);
					}
					ITransition.TransitionType transType = (ITransition.TransitionType) trans.getType();
					IExpression expression = trans.getCondition().getExpression();
					// A WM expression sets the condition type 'webM' for any transition type that
					// reaches this point.
					if(expression != null && expression instanceof IWmExpression)
						outputTransModel.setConditionType("webM");
					if (transType.equals(ITransition.TransitionType.IF))
					{
						// IF transitions get their condition as a filter string, and the source's
						// step timeout type becomes relative.
						String conditionString = ModelerFileParserUtil.getConditionFilterString(expression, false, genLog, trans.getName());
						outputTransModel.setConditionExpression(conditionString);
						stepModel.setStepTimeoutType(ITimeout.TimeoutStyle.RELATIVE.getTimeoutTypeString());
					}
					else if (transType.equals(ITransition.TransitionType.ELSE))
					{
						// ELSE transitions are parked under '<source>&<target>' and finished in
						// setElseTransition, because an else condition negates all sibling
						// conditions and needs every sibling first. The target's generated
						// component gets the exception transition document. The continue also
						// keeps this transition out of outputTransitionModels.
						String key = new StringBuilder().append(sourceStepId).append("&").append(targetStepId).toString();
						elseMap.put(key, outputTransModel);
						ILogicProcessStepGeneratedComponentModel outputStepGeneratedModel = lpm.getLogicProcessGeneratedComponentsModel().getProcessStepGeneratedComponentModel(targetStepId);
						ModelerFileParserUtil.addExceptionTransitionDoc(outputStepModel, outputStepGeneratedModel);
						continue;
					}
					// TIMEOUT, ERROR, RETRY and UNSATISFIEDJOIN transitions become handler models
					// on the source instead of output transitions, and their targets get the
					// exception transition document.
					boolean specialTransition = setTransitionTypes(stepModel, trans, outputStepModel, stepMap);
					if (!specialTransition)
					{
						stepModel.addLogicProcessStepOutputTransitionModel(targetStepId, outputTransModel);
					}
					else
					{
						ILogicProcessStepGeneratedComponentModel outputStepGeneratedModel = lpm.getLogicProcessGeneratedComponentsModel().getProcessStepGeneratedComponentModel(targetStepId);
						ModelerFileParserUtil.addExceptionTransitionDoc(outputStepModel, outputStepGeneratedModel);
					}
				}
				// Every other transition with a source is collected, whether or not its endpoints
				// have models.
				outputTransitionModels.add(outputTransModel);
			}
		}
		// Else conditions are completed after the loop. Container start outputs then get express
		// attributes, and outputs to REFPROCESS_START and CONTAINER_START targets are re-added.
		setElseTransition(elseMap, stepMap);
		if (isExpressPipeline)
			setExpressPipeLineForContainerStartSteps(lpm, pool);
		reorderOutputTransitions(lpm);
	}

	/**
	 * For each step, output transitions whose target model is a REFPROCESS_START or
	 * CONTAINER_START are removed and added again under the same target id. They are collected
	 * first and changed afterwards, so the map is not modified while it is being iterated.
	 */
	private void reorderOutputTransitions(ILogicProcessModel lpm)
	{
		for (Object obj : lpm.getLogicProcessSteps().values())
		{
			ILogicProcessStepModel stepModel = ((ILogicProcessStepModel) obj);
			//List to hold the outputTransitions in case of refprocess.
			List <ILogicProcessStepOutputTransitionModel> refProcOutputTrans = new LinkedList<ILogicProcessStepOutputTransitionModel>();
			for (Object trans : stepModel.getLogicProcessStepOutputTransitionModel().values())
			{
				ILogicProcessStepOutputTransitionModel outputTrans = (ILogicProcessStepOutputTransitionModel)trans;
				ILogicProcessStepModel targetStep = (ILogicProcessStepModel) lpm.getLogicProcessSteps().get(outputTrans.getTargetStepId());

				if (targetStep == null) continue;
				//A Refprocess step is either REFPROCESS_START, CONTAINER_START or
				//we have LEGACY_WEBM_SUBPROCESS which is of type IContainerStep.
				if (targetStep.getStepType().equals(ILogicProcessStepModel.StepType.REFPROCESS_START) ||
					targetStep.getStepType().equals(ILogicProcessStepModel.StepType.CONTAINER_START))
					refProcOutputTrans.add(outputTrans);
			}

			for (ILogicProcessStepOutputTransitionModel refOutput : refProcOutputTrans)
			{
				stepModel.removeLogicProcessStepOutputTransitionModel(refOutput.getTargetStepId());
			}
			for (ILogicProcessStepOutputTransitionModel refOutput : refProcOutputTrans)
			{
				stepModel.addLogicProcessStepOutputTransitionModel(refOutput.getTargetStepId(),
						refOutput);
			}

		}
	}

	/**
	 * Builds each else condition as the conjunction of the negated non-empty conditions of the
	 * source's current output transitions, then adds the else transition under its target.
	 * Siblings with conditions 'a' and 'b' give '!(a) && !(b)'; with no conditioned siblings the
	 * else condition is empty. The source model must be registered.
	 */
	private void setElseTransition(Map elseMap, Map stepMap)
	{
		Iterator sourceIter = elseMap.keySet().iterator();
		while (sourceIter.hasNext())
		{
			String elseString = "";
			String sourceKey = (String) sourceIter.next();
			// The key is split at the first '&' into source and target ids.
			String sourceNode = sourceKey.substring(0, sourceKey.indexOf('&'));
			String targetNodeId = sourceKey.substring(sourceKey.indexOf('&') + 1, sourceKey.length());
			ILogicProcessStepModel sourceStepModel = (ILogicProcessStepModel) stepMap.get(sourceNode);
			HashMap stepOutputTransitionModels = sourceStepModel.getLogicProcessStepOutputTransitionModel();
			Set keys = stepOutputTransitionModels.keySet();
			Iterator iter = keys.iterator();
			boolean firstExpression = true;
			while (iter.hasNext())
			{
				if (firstExpression)
				{
					firstExpression = false;
				}
				String key = iter.next().toString();
				ILogicProcessStepOutputTransitionModel outputTransitionModel = (ILogicProcessStepOutputTransitionModel) stepOutputTransitionModels.get(key);
				String transitionConditionExpression = outputTransitionModel.getConditionExpression();
				if ((transitionConditionExpression == null) || (transitionConditionExpression.equals("")) || (transitionConditionExpression.length() <= 0))
				{
					continue;
				}
				if (!elseString.equals(""))
				{
					elseString = elseString.concat(" && ");
				}
				elseString = elseString.concat("!(" + transitionConditionExpression + ")");
			}

			ILogicProcessStepOutputTransitionModel outputTransModel = (ILogicProcessStepOutputTransitionModel) elseMap.get(sourceKey);
			outputTransModel.setConditionExpression(elseString);
			// Every processed source also gets the else flag on this transition and a relative
			// step timeout type.
			outputTransModel.setIsElseTransition(true);
			sourceStepModel.addLogicProcessStepOutputTransitionModel(targetNodeId, outputTransModel);
			sourceStepModel.setStepTimeoutType(ITimeout.TimeoutStyle.RELATIVE.getTimeoutTypeString());
		}
	}

	/**
	 * Returns true for TIMEOUT, ERROR, RETRY and UNSATISFIEDJOIN, which are stored as handler
	 * models on the source rather than as output transitions, and false for every other type.
	 */
	private boolean setTransitionTypes(ILogicProcessStepModel stepModel, ITransition trans, ILogicProcessStepModel outputStepModel, Map stepMap)
	{
		ITransition.TransitionType transType = (ITransition.TransitionType) trans.getType();
		if (transType.equals(ITransition.TransitionType.TIMEOUT))
		{
			ILogicProcessStepTimeoutModel timeoutModel = new LogicProcessStepTimeoutModel();
			if (outputStepModel != null)
			{
				// A timeout handler points at the target model's id and server; with no target
				// model it has neither.
				timeoutModel.setLogicServer(outputStepModel.getLogicServerModel());
				timeoutModel.setStepId(outputStepModel.getStepId());
			}
			stepModel.setTimeoutStepModel(timeoutModel);
			return true;
		}
		else if (transType.equals(ITransition.TransitionType.ERROR))
		{
			// An error handler points at the target step's uid and raw logical server, not the
			// makeInvokeName form, and carries the compensating flag. For an RSP source, stepModel
			// is already the POSTSUB_ model because parseTransitions renamed the source id, and
			// the PRESUB_ model gets the same handler, so both halves share it.
			ILogicProcessStepErrorModel logicProcessStepErrorModel = new LogicProcessStepErrorModel();
			ILogicServerModel logicServerModel = new LogicServerModel();
			IStep targetStep = (IStep) trans.getTarget();
			String targetServer = targetStep.getLogicalServer();
			String errorStep = targetStep.getUid().toString();
			if ((stepModel != null) && (errorStep != null) && (targetServer != null))
			{
				logicProcessStepErrorModel.setStepId(errorStep);
				logicServerModel.setLogicServer(targetServer);
				logicProcessStepErrorModel.setLogicServer(logicServerModel);
				logicProcessStepErrorModel.setIsCompensating(trans.getIsCompensating());
				stepModel.setErrorStepModel(logicProcessStepErrorModel);
				if (trans.getSource() instanceof IInvokeStep)
				{
					IInvokeStep srcStep = (IInvokeStep) trans.getSource();
					IInvokeStep.InvokeSubType invokeType = srcStep.getInvokeSubType();
					ILogicProcessStepModel refProcStartStepModel = null;
					if (invokeType.equals(IInvokeStep.InvokeSubType.RSP))
					{
						refProcStartStepModel = (ILogicProcessStepModel) stepMap.get(new StringBuilder().append("PRESUB_").append(trans.getSource().getUid().toString()).toString());
						refProcStartStepModel.setErrorStepModel(logicProcessStepErrorModel);
					}
					else if (invokeType.equals(IInvokeStep.InvokeSubType.CALL_ACTIVITY))
					{
						refProcStartStepModel = (ILogicProcessStepModel) stepMap.get(trans.getSource().getUid().toString());
						refProcStartStepModel.setErrorStepModel(logicProcessStepErrorModel);
					}
				}
			}
			return true;
		}
		else if (transType.equals(ITransition.TransitionType.RETRY))
		{
			ILogicProcessStepRetryModel logicProcessStepRetryModel = new LogicProcessStepRetryModel();
			if (outputStepModel != null)
			{
				logicProcessStepRetryModel.setLogicServer(outputStepModel.getLogicServerModel());
				logicProcessStepRetryModel.setStepId(outputStepModel.getStepId());
			}
			// The retry count comes from the source step's retry value. RSP and call-activity
			// sources store the retry model on PRESUB_ or on their own model and return. A
			// container source also gets it on <uid>_Start (legacy) or on its own model, and then
			// stepModel, the _End model for a legacy container, gets it too.
			logicProcessStepRetryModel.setRetryMax(trans.getSource().getRetryValue());
			if (trans.getSource() instanceof IInvokeStep)
			{
				IInvokeStep srcStep = (IInvokeStep) trans.getSource();
				IInvokeStep.InvokeSubType invokeType = srcStep.getInvokeSubType();
				ILogicProcessStepModel refProcStartStepModel = null;
				if (invokeType.equals(IInvokeStep.InvokeSubType.RSP))
				{
					refProcStartStepModel = (ILogicProcessStepModel) stepMap.get(new StringBuilder().append("PRESUB_").append(trans.getSource().getUid().toString()).toString());
					refProcStartStepModel.setRetryStepModel(logicProcessStepRetryModel);
					refProcStartStepModel.setRetryMax(trans.getSource().getRetryValue());
					return true;
				}
				else if (invokeType.equals(IInvokeStep.InvokeSubType.CALL_ACTIVITY))
				{
					refProcStartStepModel = (ILogicProcessStepModel) stepMap.get(trans.getSource().getUid().toString());
					refProcStartStepModel.setRetryStepModel(logicProcessStepRetryModel);
					refProcStartStepModel.setRetryMax(trans.getSource().getRetryValue());
					return true;
				}
			}
			if (trans.getSource() instanceof IContainerStep)
			{
				ILogicProcessStepModel containerStart;
				if (((IContainerStep) trans.getSource()).getContainerType().equals(IContainerStep.ContainerType.LEGACY_WEBM_SUBPROCESS))
				{
					containerStart = (ILogicProcessStepModel) stepMap.get(new StringBuilder().append(trans.getSource().getUid().toString()).append("_Start").toString());
					containerStart.setRetryStepModel(logicProcessStepRetryModel);
					containerStart.setRetryMax(trans.getSource().getRetryValue());
				}
				else
				{
					containerStart = (ILogicProcessStepModel) stepMap.get(trans.getSource().getUid().toString());
					containerStart.setRetryStepModel(logicProcessStepRetryModel);
					containerStart.setRetryMax(trans.getSource().getRetryValue());
				}
			}
			stepModel.setRetryStepModel(logicProcessStepRetryModel);
			stepModel.setRetryMax(trans.getSource().getRetryValue());
			return true;
		}
		else if (transType.equals(ITransition.TransitionType.UNSATISFIEDJOIN))
		{
			// Unsatisfied-join handlers follow the retry pattern: RSP sources store the handler on
			// PRESUB_ and call activities on their own model, then return; all other sources store
			// it on the source model.
			ILogicProcessStepUnsatisfiedJoinModel logicProcessStepUnsatisfiedJoinModel = new LogicProcessStepUnsatisfiedJoinModel();
			if (outputStepModel != null)
			{
				logicProcessStepUnsatisfiedJoinModel.setLogicServer(outputStepModel.getLogicServerModel());
				logicProcessStepUnsatisfiedJoinModel.setStepId(outputStepModel.getStepId());
			}
			if (trans.getSource() instanceof IInvokeStep)
			{
				IInvokeStep srcStep = (IInvokeStep) trans.getSource();
				IInvokeStep.InvokeSubType invokeType = srcStep.getInvokeSubType();
				ILogicProcessStepModel refProcStartStepModel = null;
				if (invokeType.equals(IInvokeStep.InvokeSubType.RSP))
				{
					refProcStartStepModel = (ILogicProcessStepModel) stepMap.get(new StringBuilder().append("PRESUB_").append(trans.getSource().getUid().toString()).toString());
					refProcStartStepModel.setUnsatisfiedJoinStepModel(logicProcessStepUnsatisfiedJoinModel);
					return true;
				}
				else if (invokeType.equals(IInvokeStep.InvokeSubType.CALL_ACTIVITY))
				{
					refProcStartStepModel = (ILogicProcessStepModel) stepMap.get(trans.getSource().getUid().toString());
					refProcStartStepModel.setUnsatisfiedJoinStepModel(logicProcessStepUnsatisfiedJoinModel);
					return true;
				}
			}
			stepModel.setUnsatisfiedJoinStepModel(logicProcessStepUnsatisfiedJoinModel);
			return true;
		}
		// Plain and IF transitions, and any other type, are left to the caller as normal output
		// transitions.
		return false;
	}

	/* The loop-back transition of a container end step carries the container loop condition.
	 * Every other output transition of that step gets its own condition combined with the
	 * negated loop condition.
	 */
	private void processContainerLoop(ILogicProcessModel lpm) {

		Iterator stepIter = lpm.getLogicProcessSteps().keySet().iterator();

		while (stepIter.hasNext()) {
			String stepId = (String) stepIter.next();
			ILogicProcessStepModel stepModel = (ILogicProcessStepModel) lpm.getLogicProcessSteps().get(stepId);

			// Only CONTAINER_END models flagged as container loops are changed. The output keyed
			// by the loop start step supplies the loop condition and must exist.
			if (stepModel.getStepType().equals(ILogicProcessStepModel.StepType.CONTAINER_END) && stepModel.getIsContainerLoop()) {
				// We have a container loop. 
				HashMap stepOutputTransitionModels = stepModel.getLogicProcessStepOutputTransitionModel();

				ILogicProcessStepOutputTransitionModel loopOutputTransitionModel = (ILogicProcessStepOutputTransitionModel) stepOutputTransitionModels
						.get(stepModel.getContainerLoopStartStep());

				String loopCondition = loopOutputTransitionModel.getConditionExpression();

				Iterator iter = stepOutputTransitionModels.keySet().iterator();

				while (iter.hasNext()) {
					String targetStepId = (String) iter.next();
					if (targetStepId.equals(stepModel.getContainerLoopStartStep())) {
						// We do nothing for the loop-back condition
						continue;
					}

					ILogicProcessStepOutputTransitionModel outputTransitionModel = (ILogicProcessStepOutputTransitionModel) stepOutputTransitionModels
							.get(targetStepId);

					String transitionCondition = outputTransitionModel.getConditionExpression();

					// The combined string comes from makeAndNotPrtConditionString, given the
					// transition's own condition and the loop condition.
					outputTransitionModel.setConditionExpression(ModelerFileParserUtil.makeAndNotPrtConditionString(
							transitionCondition, loopCondition));
				}

			}
		}
	}

	// Builds the join expression of each step. Receive/signal intermediate catch steps and receive tasks
	// with exactly one input transition and no join type get an "and" join on their input document.
	private void setStepJoins(ILogicProcessModel lpm) {
		// Steps are visited in the order of lpm's step map keys; a null model returns from the
		// whole method.
		Iterator stepIter = lpm.getLogicProcessSteps().keySet().iterator();

		while (stepIter.hasNext()) {
			String stepId = (String) stepIter.next();
			ILogicProcessStepModel stepModel = (ILogicProcessStepModel) lpm.getLogicProcessSteps().get(stepId);

			if (stepModel == null) {
				return;
			}

			// Check for intermediate catch
			String stepInputdocUserName = null;
			// Intermediate-catch receives and signals, and receive tasks, take the name of their
			// first subscribed document: the qualified name for TN documents, otherwise its map
			// key. 'First' follows the map's iteration order, and with no subscribed documents the
			// name stays null.
			if (((stepModel.getStepType().equals(ILogicProcessStepModel.StepType.RECEIVE) || stepModel.getStepType().equals(ILogicProcessStepModel.StepType.SIGNAL)) && stepModel
					.getEventType().equals(IEvent.EventType.INTERMEDIATE_CATCH)) || stepModel.getStepType().equals(ILogicProcessStepModel.StepType.RECEIVE_TASK)) {

				HashMap stepSubscribedDocumentModels = stepModel.getLogicProcessStepSubscribedDocumentModel();
				Set keys = stepSubscribedDocumentModels.keySet();
				Iterator iter = keys.iterator();
				if (iter.hasNext()) {
					String key = iter.next().toString();
					ILogicProcessStepSubscribedDocumentModel stepSubscribedDocumentModel = (ILogicProcessStepSubscribedDocumentModel) stepSubscribedDocumentModels
							.get(key);

					if (stepSubscribedDocumentModel instanceof ILogicProcessStepTNDocumentModel) {
						ILogicProcessStepTNDocumentModel stepTNDocumentModel = (ILogicProcessStepTNDocumentModel) stepSubscribedDocumentModel;
						stepInputdocUserName = stepTNDocumentModel.getDocumentQualifiedName();
					} else {
						stepInputdocUserName = key;
					}
				}

				// with more than one input transition this is not the single-input special case,
				// and the step behaves like a regular intermediate catch
				if (stepModel.getLogicProcessStepInputTransitionModel().size() == 1 && (stepModel.getJoinType() == null || stepModel.getJoinType().equals(""))) {
					// A single input transition and no join type make the step an 'and' join. The
					// expression set here is then rebuilt below, so one input from a with document
					// d ends as '(and TX-FROM-a d)'.
					stepModel.setJoinType("and");
					stepModel.setJoinExpression(stepInputdocUserName);
				}
			}

			// if there is no JOIN, then we don't do anything.
			if ((stepModel.getJoinType() == null) || (stepModel.getJoinType().equals(""))) {
				continue;
			}

			String joinExp = "";

			// Complex joins are computed from the raw join condition, the static diagram and the
			// process id. For catch steps the document is and-ed in: a join ending in ')', such as
			// '(or a b)' with document doc, gives '( and (or a b)doc)'. Other joins get a closing
			// parenthesis before the document.
			if (stepModel.getJoinType().equals("complex")) {

				// The complex join expression is built from the user's join expression;
				// for intermediate catch steps the input document is and-ed to it.
				joinExp = ModelerFileParserUtil.calculateComplexJoinExpression(stepModel.getJoinExpression(), _bpd, lpm.getProcessId());

				if (((stepModel.getStepType().equals(ILogicProcessStepModel.StepType.RECEIVE) || stepModel.getStepType().equals(ILogicProcessStepModel.StepType.SIGNAL)) && stepModel
						.getEventType().equals(IEvent.EventType.INTERMEDIATE_CATCH)) || stepModel.getStepType().equals(ILogicProcessStepModel.StepType.RECEIVE_TASK)) {

					if (joinExp.trim().endsWith(")")) {
						joinExp = "( and " + joinExp + stepInputdocUserName;
					} else {
						joinExp = "( and " + joinExp + ") " + stepInputdocUserName;
					}
					joinExp = joinExp.concat(")");
				}
				stepModel.setJoinExpression(joinExp);
				continue;
			}

			HashMap stepInputTransitionModels = stepModel.getLogicProcessStepInputTransitionModel();
			Set keys = stepInputTransitionModels.keySet();

			// nothing to join without a join type and fewer than two input transitions
			if (stepModel.getJoinType() == null && keys.size() < 2) {
				continue;
			}

			// each input transition contributes TX-FROM-<source step id>
			Iterator iter = keys.iterator();

			// build up the join expression
			boolean firstExpression = true;
			// The expression lists one TX-FROM-<source id> term per input transition in key order,
			// headed by the join type, or for xor by the process-specific prefix. An 'and' step
			// with inputs from a and b gives '(and TX-FROM-a TX-FROM-b)', and one input gives a
			// one-term expression.
			while (iter.hasNext()) {
				if (firstExpression) {
					if (stepModel.getJoinType().equals("xor")) {
						joinExp = joinExp.concat("(" + ModelerFileParserUtil.getXORJoinPrefixString(lpm.getProcessId()) + " ");
					} else {
						joinExp = joinExp.concat("(" + stepModel.getJoinType() + " ");
					}
					firstExpression = false;
				} else {
					joinExp = joinExp.concat(" ");
				}

				String key = iter.next().toString();

				ILogicProcessStepInputTransitionModel inputTransitionModel = (ILogicProcessStepInputTransitionModel) stepInputTransitionModels.get(key);

				// Source ids are the translated ones, for example c_End for a legacy container
				// source and the plain uid for an RSP source.
				String joinId = inputTransitionModel.getSourceStepId();

				joinExp = joinExp.concat("TX-FROM-" + joinId);

			}

			if (((stepModel.getStepType().equals(ILogicProcessStepModel.StepType.RECEIVE) || stepModel.getStepType().equals(ILogicProcessStepModel.StepType.SIGNAL)) && stepModel
					.getEventType().equals(IEvent.EventType.INTERMEDIATE_CATCH)) || stepModel.getStepType().equals(ILogicProcessStepModel.StepType.RECEIVE_TASK)) {
				/* For an "and" join the input document is added to the expression: (and TX-FROM-a <inputdoc>).
				 * Otherwise the join expression is and-ed with the input document: ( and (<joinexpression>) <inputdoc>)
				 * */
				if (stepModel.getJoinType().equals("and")) {
					joinExp = joinExp.concat(" " + stepInputdocUserName);
				} else {
					// An 'or' join from a and b on a catch step with document d gives '( and (or
					// TX-FROM-a TX-FROM-b) d)'.
					joinExp = "( and " + joinExp + ") " + stepInputdocUserName;
				}
			}

			joinExp = joinExp.concat(")");

			stepModel.setJoinExpression(joinExp);
		}
	}

	/*
	 * Copy this container's error step handler to the embedded steps as container error step handlers 
	 */
	private void processContainerErrorSteps(ILogicProcessModel lpm, IPool pool) {
		Map stepMap = lpm.getLogicProcessSteps();

		Iterator stepIter = lpm.getLogicProcessSteps().keySet().iterator();

		while (stepIter.hasNext()) {
			String stepId = (String) stepIter.next();
			ILogicProcessStepModel containerStepModel = null;

			ILogicProcessStepModel stepModel = (ILogicProcessStepModel) stepMap.get(stepId);

			// A _Start model takes the error handler of its matching _End model, so c_Start copies
			// from c_End. parseTransitions attaches error transitions that leave a legacy
			// container to c_End.
			if (stepId.endsWith("_Start")) {
				// a start step takes the error step of its matching _End step
				String endStepId = stepId.substring(0, stepId.lastIndexOf("_Start")) + "_End";
				if (stepMap.containsKey(endStepId)) {
					ILogicProcessStepModel endStepModel = (ILogicProcessStepModel) stepMap.get(endStepId);
					if (endStepModel.getLogicErrorStepModel() != null) {
						stepModel.setErrorStepModel(endStepModel.getLogicErrorStepModel());
					}
				}
			}

			// walk up the enclosing containers until one with an error step is found
			String containerId = stepModel.getContainerId();
			// Walks outward from the step's container, and the first enclosing container whose
			// <id>_End has an error handler supplies the container error model. Non-legacy
			// containers have no _End model and are passed over. Parents come from
			// ModelerFileParserUtil.getParentContainer until it returns null, and a step that
			// already has a container error model is left as is.
			while (stepModel.getContainerErrorStepModel() == null && containerId != null) {
				String containerEndStepId = containerId + "_End";
				if (stepMap.containsKey(containerEndStepId)) {
					containerStepModel = (ILogicProcessStepModel) stepMap.get(containerEndStepId);
					if (containerStepModel.getLogicErrorStepModel() != null) {
						ILogicProcessStepErrorModel logicProcessStepContainerErrorModel = containerStepModel.getLogicErrorStepModel();
						stepModel.setContainerErrorStepModel(logicProcessStepContainerErrorModel);
					}
				}

				stepId = containerId;
				// stepId is reused to hold the container id for the parent lookup.
				containerId = ModelerFileParserUtil.getParentContainer(stepId, pool);
			}
		}
	}

	// Builds the logic process model for a single step of the internal pool of the diagram.
	public ILogicProcessModel parseProcessStep(IBusinessProcessDiagram bpd, IStep step) {
		_bpd = bpd;
		IPool poolToGenerate = BpdUtil.getAnInternalPool(bpd);
		bpd.getCurrentProject();
		ILogicProcessModel lpm = new LogicProcessModel();
		// The same info pass as parseProcessModel runs first, so handler ids, the express pipeline
		// flag and the calendar alias exist before the step is parsed.
		parseProcessInfo(lpm, poolToGenerate);
		processStep(lpm, poolToGenerate, step);
		return lpm;
	}

	// For each container step, set the express pipeline information on the output transition models
	// of its logic process start step.
	private void setExpressPipeLineForContainerStartSteps(ILogicProcessModel lpm, IPool pool) {

		List<IStep> containerSteps = pool.getContainerList();

		Iterator iter = containerSteps.iterator();

		while (iter.hasNext()) {
			IStep step = (IStep) iter.next();

			ILogicProcessStepModel stepModel = null;

			// The container's start model is <uid>_Start for legacy containers, otherwise the
			// model under the plain uid, which is also the fallback.
			if (((IContainerStep) step).getContainerType().equals(IContainerStep.ContainerType.LEGACY_WEBM_SUBPROCESS)) {
				stepModel = (ILogicProcessStepModel) lpm.getLogicProcessSteps().get(step.getUid().toString() + "_Start");
			} else {
				stepModel = (ILogicProcessStepModel) lpm.getLogicProcessSteps().get(step.getUid().toString());
			}

			// fall back to the step id itself
			if (stepModel == null) {
				stepModel = (ILogicProcessStepModel) lpm.getLogicProcessSteps().get(step.getUid().toString());
			}

			// The model must exist; each of its output transitions gets express attributes taken
			// from the container step itself.
			HashMap stepOutputTransitionModels = stepModel.getLogicProcessStepOutputTransitionModel();
			Iterator outputIter = stepOutputTransitionModels.keySet().iterator();

			while (outputIter.hasNext()) {
				String targetStepId = (String) outputIter.next();

				ILogicProcessStepOutputTransitionModel outputTransitionModel = (ILogicProcessStepOutputTransitionModel) stepOutputTransitionModels.get(targetStepId);

				ModelerFileParserUtil.setExpressPipelineAttributes(step, outputTransitionModel);
			}
		}
	}

	/**
	 * Answers from the internal pool of the static diagram, so a parse call must have run first;
	 * the cycle test itself is BpdUtil.containsCyclicGraph.
	 */
	public boolean containsUnstructuredLoop(ILogicProcessModel lpm) {
		boolean containsLoop = false;
		containsLoop = BpdUtil.containsCyclicGraph(BpdUtil.getAnInternalPool(_bpd));
		return containsLoop;
	}

	/**
	 * Checks every pool of the static diagram. If a container step is of type BPMN_SUBPROCESS and
	 * lpm has any step, that container's own cycle result is returned at once. Otherwise each
	 * _Start model seeds a path search from the ids of its output transitions.
	 */
	public boolean containsContainerUnstructuredLoop(ILogicProcessModel lpm) {

		boolean containsLoop = false;

		Set<IPool> poolSet = _bpd.listPools();
		Map stepMap = lpm.getLogicProcessSteps();

		Iterator poolSetIterator = poolSet.iterator();

		while (poolSetIterator.hasNext()) {
			IPool pool = (IPool) poolSetIterator.next();

			Map<IUid, ITransition> transMap = pool.getMasterTransitionsMap();
			Iterator<ITransition> iteTrans = pool.getMasterTransitionsMap().values().iterator();
			Iterator<IStep> stepIter = pool.getMasterStepsMap().values().iterator();
			Collection<IStep> stepCollection = pool.getMasterStepsMap().values();

			while (stepIter.hasNext()) {
				IStep step = stepIter.next();
				if (!(step instanceof IContainerStep)) {
					continue;
				}

				String containerId = step.getUid().toString();

				Iterator lpmStepIter = lpm.getLogicProcessSteps().keySet().iterator();

				while (lpmStepIter.hasNext()) {

					/*
					 * A cyclic graph exists iff the path traversal of start steps 
					 * has again reached a node which has already been traversed.
					 */

					String stepId = (String) lpmStepIter.next();
					ILogicProcessStepModel stepModel = (ILogicProcessStepModel) stepMap.get(stepId);

					if (step instanceof IContainerStep && ((IContainerStep) step).getContainerType().equals(IContainerStep.ContainerType.BPMN_SUBPROCESS)) {
						containsLoop = BpdUtil.containsCyclicGraph((IContainer) step);
						return containsLoop;
					}
					if (stepId.endsWith("_Start")) {

						Iterator containerStartStepIter = stepModel.getLogicProcessStepOutputTransitionModel().keySet().iterator();

						while (containerStartStepIter.hasNext()) {
							String sid = (String) containerStartStepIter.next();

							// Data Structure for storing traversal paths
							List<List<String>> path = new ArrayList<List<String>>();

							// Init: Start traversal  
							String[] tids = getTargets(transMap, sid, stepCollection);
							// A seed with no outgoing transitions and no boundary events yields
							// null and is skipped.
							if (tids == null) {
								continue;
							}
							for (String tid : tids) {
								List<String> ids = new ArrayList<String>();
								ids.add(sid);
								ids.add(tid);
								path.add(ids);
							}

							// Iteratively traverse graph
							List<String> stepsVisited = new ArrayList<String>();

							// Paths are appended while the list is walked by index, so each new
							// path is examined in turn, breadth first; the last id of each path is
							// marked visited and expanded.
							for (int i = 0; i < path.size(); i++) {
								List<String> path1 = path.get(i);
								String sid1 = path1.get(path1.size() - 1);
								tids = getTargets(transMap, sid1, stepCollection);
								stepsVisited.add(sid1);

								if (tids != null) {
									for (String tid : tids) {

										List<String> path2 = new ArrayList<String>(path1);

										// a target that was already visited and is already on this path closes a cycle
										if (stepsVisited.contains(tid) && path2.contains(tid)) {
											containsLoop = true;
											return containsLoop;
										}

										// extend the path with the target
										path2.add(tid);
										path.add(path2);
									}
								}
							}
						}
					}
				}
			}
		}
		return containsLoop;
	}

	/**
	 * Collects the target uids of all transitions whose source uid equals stepId, plus the keys of
	 * that step's boundary-event map. Returns null when both are empty.
	 */
	public String[] getTargets(Map<IUid, ITransition> transMap, String stepId, Collection<IStep> stepCollection) {
		List<String> tids = new ArrayList<String>();
		String sid = null;
		String tid = null;

		Iterator<ITransition> iter = transMap.values().iterator();
		while (iter.hasNext()) {
			ITransition trans = iter.next();
			if (trans != null) {
				if (trans.getSource() != null) {
					sid = trans.getSource().getUid().toString();
				}
				if (trans.getTarget() != null) {
					tid = trans.getTarget().getUid().toString();
				}
			}

			if (stepId.equals(sid)) {
				tids.add(tid);
			}

		}

		// Append the boundary events for a step if any for traversal
		for (IStep step : stepCollection) {
			// Only the first step with this uid contributes its boundary-event keys.
			if (!(step.getUid().toString().equals(stepId))) {
				continue;
			}

			if (step.getBoundaryEvents() != null) {
				tids.addAll(step.getBoundaryEvents().keySet());
			}
			break;
		}

		// Returns null rather than an empty array; callers test for null.
		if (tids.size() > 0) {
			String[] result = new String[tids.size()];
			return tids.toArray(result);
		} else {
			return null;
		}
	}

	/*
	 * For JMS or EDA processes, the transition and subscription queue names are set
	 * here based on the process id
	 */
	private void setProcessQueues(ILogicProcessModel lpm) {
		// both JMS and EDA need the queue names
		if (lpm.getIsJMS()) {
			String processedProcessId = lpm.getProcessId();
			// A '/' in the process id becomes '_', so id 'a/b' gives 'a_b_TRANSQUEUE' and
			// 'a_b_SUBQUEUE'. A null id yields names beginning with 'null'.
			if (processedProcessId != null && processedProcessId.indexOf('/') != -1) {
				processedProcessId = processedProcessId.replace('/', '_');
			}

			lpm.setTransitionQueue(processedProcessId + "_TRANSQUEUE");
			lpm.setSubscriptionQueue(processedProcessId + "_SUBQUEUE");
		}

		// EDA sets the same names, so with both flags on the result is unchanged.
		if (lpm.getIsEDA()) {
			String processedProcessId = lpm.getProcessId();
			if (processedProcessId != null && processedProcessId.indexOf('/') != -1) {
				processedProcessId = processedProcessId.replace('/', '_');
			}

			lpm.setTransitionQueue(processedProcessId + "_TRANSQUEUE");
			lpm.setSubscriptionQueue(processedProcessId + "_SUBQUEUE");
		}
	}
}
