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

/**
 * Turns a business process diagram into an ILogicProcessModel: process-level settings first, then
 * steps, transitions, joins and handler steps from a single internal pool.
 */
public class ModelerFileParser {
	
	List<ILogicProcessStepModel>subprocessModels = new LinkedList<ILogicProcessStepModel>();

	
	public static final String MODELER_FILES_KEY = "modelerFiles"; //$NON-NLS-1$
	public static final String WRAPPER_RETRIES_EXTPROPERTY = "retries"; //$NON-NLS-1$
	public static final String WRAPPER_RETRY_INTERVAL_EXTPROPERTY = "retryInterval"; //$NON-NLS-1$
	public static final String CALLACTIVITY_NONEEVENTS_EXTPROPERTY = "noneStartEvents"; //$NON-NLS-1$
	private boolean isExpressPipeline;
	private WmJournalLogger logger;
	private static IBusinessProcessDiagram _bpd = null;
	public static final String  LOGGER_COMPONENT_NAME = "Modeler";//$NON-NLS-1$
	public static final String LOGGER_FACILITY_NAME         = "Generator";                      //$NON-NLS-1$
	Random _mesgIdGenerator = null;
	public  IGeneratorLog genLog;
	private IGeneratorConnectionManager _generatorConnectionManager;
	public ModelerFileParser(IGeneratorLog genLog, IGeneratorConnectionManager generatorConnectionManager) {
        this._generatorConnectionManager = generatorConnectionManager;
		// create a logger for the generator to log to        
        WmLoggerFactory fact = WmLoggerFactory.getInstance();
        // The logger is bound to this class's class loader and tagged with the Modeler component
        // and Generator facility names.
        logger = fact.create("com.talrero.process.generator.messages", 
        		getClass().getClassLoader(), 
        		LOGGER_COMPONENT_NAME,
        		LOGGER_FACILITY_NAME); //$NON-NLS-1$
		// create the mesgId generator
        _mesgIdGenerator = new Random();

        this.genLog = genLog;
	}

	public ILogicProcessModel parseProcessModel(IBusinessProcessDiagram bpd) {
		// _bpd is static, so every ModelerFileParser instance shares it; parsing two diagrams at
		// the same time on different instances would make each see the other's diagram.
		_bpd = bpd;
		
		// Only one internal pool is turned into the process model; steps from other pools are not
		// read here.
		IPool poolToGenerate = BpdUtil.getAnInternalPool(bpd);
		
		bpd.getCurrentProject();

		// parse process model from flow model
		
		ILogicProcessModel lpm = new LogicProcessModel();
		
		// parseProcessInfo must run before processSteps, because processSteps copies id, version,
		// package, label and calendar alias from lpm into the generated components model.
		parseProcessInfo(lpm, poolToGenerate);
		processSteps(lpm, poolToGenerate);
	
		return lpm;
	}
	
	private void parseProcessInfo(ILogicProcessModel lpm, IPool pool) {
		// get bpm
		IBusinessProcessDiagram bpm = pool.getBusinessProcessDiagram();
		
		lpm.setProcessLabel(bpm.getProcessName());
		lpm.setProcessId(bpm.getProcessId());
		lpm.setProcessVersion(bpm.getProcessVersion());
		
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
			
			// A legacy webMethods subprocess is addressed through its start point, so "_Start" is
			// appended to the id the error step model refers to; the timeout and cancel handlers
			// follow the same rule.
			if (step instanceof IContainerStep && ((IContainerStep)step).getContainerType().equals(IContainerStep.ContainerType.LEGACY_WEBM_SUBPROCESS)) {
				errorStepId = errorStepId + "_Start";
			}
			// errorStepId can never be null here because it comes from toString() plus
			// concatenation; only a null logical server on the matched step stops the model from
			// being set.
			if (errorStepId != null  && targetServer != null) {
				ILogicProcessErrorStepModel processErrorStepModel = new LogicProcessErrorStepModel();
				ILogicServerModel errorStepLogicServerModel = new LogicServerModel();
				errorStepLogicServerModel.setLogicServer(targetServer);
				processErrorStepModel.setLogicServer(errorStepLogicServerModel);
				processErrorStepModel.setStepId(errorStepId);
				lpm.setLogicProcessErrorStepModel(processErrorStepModel);
			}
		}
		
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
		
		if (bpm.getTimeoutHandlerStep() != null) {
			//Timeout handler step
			IStep timeoutStep = bpm.getTimeoutHandlerStep();
			String timeoutStepId = timeoutStep.getUid().toString();
			// Unlike the error and cancel handlers, the timeout handler takes its server straight
			// from the step, so a step with no logical server leaves no timeout step model at all.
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
		
		
		ITimeout processTimeout = bpm.getTimeout();
		if (processTimeout != null) {
			lpm.setProcessTimeoutMs(processTimeout.getTimeoutValue());
			lpm.setProcessTimeoutPipelineValue(processTimeout.getDynamicFieldName());
			if (processTimeout.isTimeoutValueCalendar()) {
				// A calendar time of "::" is treated as blank, so neither the calendar value nor
				// the alias is stored; processSteps reads the alias later to register a business
				// calendar.
				if(!processTimeout.getCalendarTime().equals("::")){
				lpm.setProcessTimeoutCalendarValue(processTimeout.getCalendarTime());
				lpm.setProcessTimeoutCalendarAlias(processTimeout.getCalendarAlias());
				}
			}
			lpm.setProcessTimeoutType(processTimeout.getTimeoutStyle().getTimeoutTypeString());
			lpm.setIsXpathProcessTimeout(Boolean.toString(processTimeout.isXPathTimeout()));
			lpm.setProcessTimeoutInXpath(processTimeout.getXPathTimeoutValue());
		}

		lpm.setPackageName(bpm.getPackageName());
		IBusinessProcessConfig bpc = bpm.getBusinessProcessConfig();
		// isExpressPipeline is kept on the instance, so it holds the setting of the last diagram
		// parsed by this parser.
		isExpressPipeline = bpc.isExpressPipeline();
		
		// More than one logical server in the diagram marks the process as multi-server. This
		// reads the static _bpd, which parseProcessModel must set before calling parseProcessInfo.
		if(BpdUtil.getLogicalServersList(_bpd).size() > 1)
			lpm.setIsSingleServer(false);
		else
			lpm.setIsSingleServer(true);
		
		lpm.setIsVolatile(bpc.isVolatileTracking());
		lpm.setIsVolatilePTE(bpc.isVolatileTransitions());
		lpm.setLoggingLevel((short)bpc.getMinimumLoggingLevel());
		lpm.setFocalRole(bpm.getFocalRole());
		lpm.setIsSynchronous(bpm.getIsRNSynchronous());
		lpm.setIsGenerateEDAAssets(bpm.getIsGenerateEDAEventTypes());
		lpm.setIsGenerateUnSynchJoinDeadPath(bpm.getIsGenerateUnSynchJoinDeadPath());
		lpm.setFailProcessOnStepFailure(bpm.isFailProcessOnStepFailure());
	}
	
	/**
	 * Builds a generated components model for a single step and stores it on lpm, replacing
	 * whatever model was there before, so only the last step processed this way is kept.
	 */
	private void processStep(ILogicProcessModel lpm, IPool pool, IStep step) {
		ILogicProcessGeneratedComponentsModel processGeneratedComponentsModel = new LogicProcessGeneratedComponentsModel();
		
		// store basic process model information
		processGeneratedComponentsModel.set_processId(lpm.getProcessId());
		processGeneratedComponentsModel.set_processVersion(lpm.getProcessVersion());
		processGeneratedComponentsModel.setGeneratedPackage(lpm.getPackageName());
		processGeneratedComponentsModel.set_processLabel(lpm.getProcessLabel());
		
		parseStep(lpm, step, processGeneratedComponentsModel, true);

		lpm.setLogicProcessGeneratedComponentsModel(processGeneratedComponentsModel);
		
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
		ModelerFileTransitionParser modelTransitionParser = new ModelerFileTransitionParser();
		HashSet<ILogicProcessStepOutputTransitionModel> outputTransitionModels = new HashSet<ILogicProcessStepOutputTransitionModel>();
		
		ILogicProcessGeneratedComponentsModel processGeneratedComponentsModel = new LogicProcessGeneratedComponentsModel();
		
		// The business calendar is registered only when the process timeout set a non-empty alias;
		// it is bound to the logical server of the receive step.
		if ((lpm.getProcessTimeoutCalendarAlias() != null) && !lpm.getProcessTimeoutCalendarAlias().isEmpty()) { 
			processGeneratedComponentsModel.add_processBusinessCalendars(lpm.getProcessTimeoutCalendarAlias() , BpdUtil.getReceiveStepLogicalServer(_bpd));
		}
		// store basic process model information
		processGeneratedComponentsModel.set_processId(lpm.getProcessId());
		processGeneratedComponentsModel.setGeneratedPackage(lpm.getPackageName());
		processGeneratedComponentsModel.set_processVersion(lpm.getProcessVersion());
		processGeneratedComponentsModel.set_processLabel(lpm.getProcessLabel());
		processGeneratedComponentsModel.setVolPTE(lpm.getIsVolatilePTE());
		
		processGeneratedComponentsModel.setIsJMS(lpm.getIsJMS());
		processGeneratedComponentsModel.setIsEDA(lpm.getIsEDA());
		processGeneratedComponentsModel.setIsEForm(lpm.getIsEForm());
		
		Map<IUid,IStep> stepMap = pool.getMasterStepsMap();
		Iterator iter = stepMap.entrySet().iterator();
		while(iter.hasNext()){
			Map.Entry entry = (Map.Entry)iter.next();
			IStep step = (IStep)entry.getValue();
			// Only steps whose parent container is both an IContainerStep and an IPool are parsed
			// here; pool steps themselves and steps nested inside other containers are skipped by
			// this loop.
			if(!(step instanceof IPoolStep) && step.getParentContainer() instanceof IContainerStep && step.getParentContainer() instanceof IPool) {
				parseStep(lpm, step, processGeneratedComponentsModel);
			}
		}

		lpm.setLogicProcessGeneratedComponentsModel(processGeneratedComponentsModel);
		
		// Transitions are parsed first, then joins are set from them, and only then are dead path
		// targets worked out from the collected output transitions; this order follows the data
		// each step reads.
		parseTransitions(lpm, pool, outputTransitionModels);
		setStepJoins(lpm);
		modelTransitionParser.setTransitionDeadPathTargets(lpm, outputTransitionModels);
		
		/*
		 * Post processing of subprocess step models: remove from each step model
		 * the input transition coming from its own step id, and from its parent
		 * model (lpm.getLogicProcessSteps().get(model.getContainerId())) the
		 * output transition going to that step id.
		 */
		for (ILogicProcessStepModel stepModel:subprocessModels){
			// Each subprocess step model drops any input transition from its own id, and its
			// parent container drops the output transition to it, so the container-to-child link
			// does not remain as an ordinary flow edge. A missing parent is skipped.
			stepModel.removeLogicProcessStepInputTransitionModel(stepModel.getStepId());
			ILogicProcessStepModel parentModel = (ILogicProcessStepModel) lpm.getLogicProcessSteps().get(stepModel.getContainerId());
			if (parentModel!=null)
				parentModel.removeLogicProcessStepOutputTransitionModel(stepModel.getStepId());
		}
		
		//Process error handler steps contained in containers
		processContainerErrorSteps(lpm,pool);


		// Fresh, empty properties and partner-link models are attached; any previously set on lpm
		// are replaced.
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
		   // Delegates with the flag false, meaning the step is parsed into lpm without generating
		   // it.
		   parseStep(lpm, step, processGeneratedComponentsModel, false);

	}
	
	
}
