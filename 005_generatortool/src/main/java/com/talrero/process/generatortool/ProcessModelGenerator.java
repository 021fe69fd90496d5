/*
 * Generates process models: it compares the current logic model with the last saved generation
 * receipt to decide what must be (re)generated, checks that every logical server the steps use can
 * be reached, and then runs the flow service, trigger, EDA asset and PRT fragment generators in
 * that order. The diagram entry point validates and parses the diagram, generates, records the
 * referenced-process start steps and saves a new receipt; the single-step entry point regenerates
 * one step's flow service and merges it into the existing receipt. State is shared through fields:
 * _generatedComponents holds the receipt read for the current model, _generatorConnectionManager
 * is rebuilt from the logical-to-physical map during each run, and _codeGenMessages collects
 * messages from every generator. setLogicalToPhysicalMapList and setProcess supply data that
 * generation, upload and enabling read, so they are called first.
 */
package com.talrero.process.generatortool;

import com.talrero.process.connection.is.IGeneratorConnectionManager;
import com.talrero.process.connection.is.IIntegrationServerClient;
import com.talrero.process.connection.is.IntegrationServerConnectionException;
import com.talrero.process.generator.CodeGenMessage;
import com.talrero.process.generator.EDAAssetsGenerator;
import com.talrero.process.generator.FlowServiceGenerator;
import com.talrero.process.generator.FlowServiceUtils;
import com.talrero.process.generator.IFlowServiceGenerator;
import com.talrero.process.generator.IGeneratorCleanupManager;
import com.talrero.process.generator.IPRTFragmentGenerator;
import com.talrero.process.generator.IProcessModelGenerator;
import com.talrero.process.generator.ITriggerGenerator;
import com.talrero.process.generator.PRTFragmentGenerator;
import com.talrero.process.generator.TriggerGenerator;
import com.talrero.process.generator.common.IGeneratorLog;
import com.talrero.process.generator.exception.GenerationException;
import com.talrero.process.generator.model.IGeneratedProcessModel;
import com.talrero.process.generator.model.ILogicProcessGeneratedComponentsModel;
import com.talrero.process.generator.model.ILogicProcessModel;
import com.talrero.process.generator.model.ILogicProcessStepGeneratedComponentModel;
import com.talrero.process.generator.model.ILogicProcessStepModel;
import com.talrero.process.generator.model.ILogicProcessStepSubscribedDocumentModel;
import com.talrero.process.generator.model.ILogicReferencedProcessStartStepModel;
import com.talrero.process.generator.model.ILogicServerConnectionModel;
import com.talrero.process.generator.model.impl.GeneratedProcessModel;
import com.talrero.process.generator.model.impl.LogicServerConnectionModel;
import com.talrero.process.generator.plugins.parsers.modelerfile.ModelerFileParser;
import com.talrero.process.generator.util.GeneratorUtils;
import com.talrero.process.generatortool.console.GenerationConsoleUtil;
import com.talrero.process.generatortool.log.FileGeneratorLog;
import com.talrero.process.metadatadeployer.MetadataDeployer;
import com.talrero.process.metadatadeployer.ProcessAuditJDBCConnection;
import com.talrero.process.model.BpdUtil;
import com.talrero.process.model.IBusinessProcessDiagram;
import com.talrero.process.model.IContainerStep;
import com.talrero.process.model.IInvokeStep;
import com.talrero.process.model.IStep;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.Set;
import java.util.Vector;

import org.apache.log4j.Logger;

public class ProcessModelGenerator implements IProcessModelGenerator {
	/**
	 * Supplies random ids for some CodeGenMessages; other messages here are built with a fixed id
	 * of 0.
	 */
	Random _mesgIdGenerator = null;
	/**
	 * Built from logicalToPhysicalMapList during each run and handed to every generator created
	 * after it; it stays null until a run builds one.
	 */
	IGeneratorConnectionManager _generatorConnectionManager;
	IFlowServiceGenerator _flowServiceGenerator;
	ITriggerGenerator _triggerGenerator;
	IPRTFragmentGenerator _prtFragmentGenerator;
	IGeneratorCleanupManager _generatorCleanupManager;
	/**
	 * The same list is passed to every generator built here, so messages pile up across all runs
	 * of this instance; nothing in this class clears it.
	 */
	LinkedList _codeGenMessages = new LinkedList();
	/**
	 * Maps logical server names to ISConnectionSpec values, as the cast in setLogicServerModels
	 * shows; enableModelAfterUpload uses only its first key.
	 */
	private Properties logicalToPhysicalMapList;
	private Properties oldLogicalToPhysicalMapList = null;

	private static Logger logger = Logger.getLogger(ProcessModelGenerator.class);

	/**
	 * Previous generation receipt for the model being generated, or null on a first generation or
	 * when reading the receipt failed; the trigger-flag checks, PRT fragment generation and
	 * single-step merging all read it.
	 */
	private ILogicProcessGeneratedComponentsModel _generatedComponents;
	/**
	 * Handed to the receipt manager singleton and used to load database properties and the process
	 * file path.
	 */
	Process process = null;
	/**
	 * @return the process
	 */
	public Process getProcess() {
		return process;
	}

	/**
	 * @param process the process to set
	 */
	public void setProcess(Process process) {
		this.process = process;
	}

	public static final String LOGGER_COMPONENT_NAME = "Modeler";
	public static final String LOGGER_FACILITY_NAME = "Generator";


	/** Logging utility, used to send diagnostic messages */
	public IGeneratorLog genLog;
	/**
	 * Loaded the first time a run needs it and kept for later runs; while
	 * GeneratorToolUtils.getWmEDA returns null, each run asks again and EDA asset generation is
	 * skipped.
	 */
	private Object wmEDA = null;

	public ProcessModelGenerator() {
		genLog = new FileGeneratorLog();

		// The field initializer has just set null, so this check always passes and each instance
		// gets its own Random.
		if(_mesgIdGenerator == null) {
			_mesgIdGenerator = new Random();
		}
	}

	private boolean isAutoEnable = true;
	boolean genRefProc=false;

	public void setGenerateReferencedProcess(boolean generateReferencedProcess){
		genRefProc=generateReferencedProcess;
	}
	public void setAutoEnable(boolean autoEnable) {
		isAutoEnable=autoEnable;
	}

	public boolean isAutoEnable() {
		return isAutoEnable;
	}

	/**
	 * Generates each of the given LogicProcessModels.
	 * @param logicProcessModels
	 * @throws Exception 
	 * @throws SQLException 
	 */
	public void generateModels(Set<ILogicProcessModel> logicProcessModels) throws SQLException, Exception {
	
			// Each model goes through the full generateModel in the set's iteration order; the
			// first exception ends the loop, so later models are not generated while earlier ones
			// keep their output.
			Iterator<ILogicProcessModel> iter = logicProcessModels.iterator();
			while (iter.hasNext()) {
				ILogicProcessModel logicProcessModel = iter.next();
				generateModel(logicProcessModel);
			}
		
	}

	//Generates flow services, triggers, EDA assets and PRT fragments for a given Process model
	
	public void generateModel(ILogicProcessModel logicProcessModel) throws SQLException, Exception
	{

		// Label and version are passed as arguments to the status and error messages logged in
		// this method.
		Vector args = new Vector();
	
		args.clear();
		args.add(logicProcessModel.getProcessLabel());
		args.add(logicProcessModel.getProcessVersion());
		
		try
		{
						//log message for starting
			logger.info(new CodeGenMessage(0, "", com.talrero.process.generator.Messages.getString("generator.checkReceiptExists"), args, "Status"));
			// Must run first: it sets IsModelFirstGeneration and IsModelVersionFirstGeneration,
			// which decide below whether the old receipt is read and later steer the
			// trigger-change checks.
			setFlowGenerationFlags(logicProcessModel);
		}
		catch (SQLException e1)
		{
			
			logger.info(new CodeGenMessage(0, "", com.talrero.process.generator.Messages.getString("generator.checkReceiptExistsFailed"), args, "Error", e1));
			
			throw e1;
		}

		// Re-generation reads the old receipt into _generatedComponents; a first generation sets
		// it to null so a receipt left by an earlier model on this instance does not leak into
		// this run.
		if (!logicProcessModel.getIsModelFirstGeneration()) {
			readGeneratedComponentsFromGenerationReceipt(logicProcessModel);
		} else {
			_generatedComponents = null;
		}

		//Default the Connection Manager to use properties
		_generatorConnectionManager = new GeneratorConnectionManager(logicalToPhysicalMapList);

		//Test for connectivity to all the constructed logical servers....
		//TODO: Move this check into the conenction manager?
		//This will need to be expanded to handle flow services

		try
		{		
			// Connects to every logical server that any step uses and fills the model's host/port
			// map; a failure ends the run before any generator starts. It relies on the connection
			// manager built just above.
			testAndSetCurrentlyUsedLogicalServers(logicProcessModel);
		}
		catch (IntegrationServerConnectionException e)
		{
				throw e;
		}	
		
		//Create the JNDI destinations for JMS or EDA processes
		if(logicProcessModel.getIsJMS() || logicProcessModel.getIsEDA()){

			//Load Wm EDA for EDA processes if not loaded yet
			if(logicProcessModel.getIsEDA() && wmEDA == null)
				wmEDA = GeneratorToolUtils.getWmEDA();
			// Only JMS or EDA processes get JNDI destinations; for a JMS process wmEDA is passed
			// as it stands, which may be null.
			GeneratorUtils.createJNDIDestinations(logicProcessModel, _generatorConnectionManager, wmEDA);
		}
		// A fresh manager is built after the JNDI step, and every generator below shares this one.
		_generatorConnectionManager = new GeneratorConnectionManager(logicalToPhysicalMapList);
		//Now start the generation

		_flowServiceGenerator = new FlowServiceGenerator(_generatorConnectionManager, _codeGenMessages, genLog);
		try
		{
			// Flow services come first; on any failure an unabletoconnect message is added and the
			// exception is rethrown, so triggers, EDA assets and PRT fragments are not generated.
			_flowServiceGenerator.generateFlowServices(logicProcessModel, getGeneratedComponents());
		}
		catch(Exception e)
		{
			_codeGenMessages.add(new CodeGenMessage(_mesgIdGenerator.nextInt(),"", "generator.unabletoconnect", "Error"));
			
			throw e;
		}


		// The flags are computed after flow generation and read both _generatedComponents and the
		// server models set by testAndSetCurrentlyUsedLogicalServers, so this call must stay after
		// both.
		setTriggerGenerationFlags(logicProcessModel); 

		_triggerGenerator = new TriggerGenerator(_generatorConnectionManager, _codeGenMessages, genLog);
		try
		{
			_triggerGenerator.generateTriggers(logicProcessModel,getGeneratedComponents());
		}
		catch (GenerationException e)
		{
			throw e;
		}


/////////////////////////////////////////////////////////////////////////////
		if(wmEDA == null)
			wmEDA = GeneratorToolUtils.getWmEDA();
		
		//If Wm EDA is not present in packages, then skip the EDA assets
		if(wmEDA != null){
			// EDA assets are built whenever the EDA object could be loaded, for any process type,
			// not only EDA processes; the false argument is passed straight to
			// generateScalarDataNSRecord.
			EDAAssetsGenerator edaAssetsGenerator = new EDAAssetsGenerator(_generatorConnectionManager, _codeGenMessages, genLog, wmEDA);
			edaAssetsGenerator.generateScalarDataNSRecord(logicProcessModel, getGeneratedComponents(), false);
		}
/////////////////////////////////////////////////////////////////////////////

		_prtFragmentGenerator = new PRTFragmentGenerator(_generatorConnectionManager, _codeGenMessages, genLog, wmEDA);
		
		try{
			// On re-generation the old receipt's PRT fragments are passed in; _generatedComponents
			// can also be null on a re-generation when the receipt could not be read, and then
			// null is passed.
			if (_generatedComponents != null) {
				_prtFragmentGenerator.generatePRTFragments(logicProcessModel,
						_generatedComponents.getPRTFragments());
			} else {
				_prtFragmentGenerator.generatePRTFragments(logicProcessModel, null);
			}
		}
		catch(GenerationException e)
		{
			throw e;
		}
	
	}
	/**
	 * Returns the receipt loaded by the latest run, or null after a first generation or a failed
	 * read.
	 */
	public ILogicProcessGeneratedComponentsModel getGeneratedComponents()
	{
		return _generatedComponents;
	}

	/**
	 * Picks the receipt from the flags set by setFlowGenerationFlags: a new version of a known
	 * process loads the process's latest receipt by id, and a re-generation of the same version
	 * loads the receipt for this model. A failure is logged and leaves _generatedComponents null,
	 * so the later comparisons find no old components and mark the triggers as changed.
	 */
	private void readGeneratedComponentsFromGenerationReceipt(ILogicProcessModel logicProcessModel)
	{
		ProcessGenerationReceiptManager generationReceiptManager = ProcessGenerationReceiptManager.getInstance();
		// The receipt manager is a shared singleton, so the process is set on it right before it
		// is used.
		generationReceiptManager.setProcess(process);

		Vector args = new Vector();
		
		args.clear();
		args.add(logicProcessModel.getProcessLabel());
		args.add(logicProcessModel.getProcessVersion());

		try{
			logger.info(new CodeGenMessage(0, "", com.talrero.process.generator.Messages.getString("generator.retrievingReceipt"), args,"Status"));
			//generate model shall not regenerate completely, need previous generated components
			if(logicProcessModel.getIsModelVersionFirstGeneration())
			{
				//this retrives the latest(latest version), not just the model version
				_generatedComponents = generationReceiptManager.getPreviousGenerationReceipt(logicProcessModel.getProcessId());
			}
			else
			{
				_generatedComponents = generationReceiptManager.getPreviousGenerationReceipt(logicProcessModel);
			}
		}
		catch(Exception e){
			logger.info(new CodeGenMessage(0, "", com.talrero.process.generator.Messages.getString("generator.retrievingReceiptFailed"), args,( "Error"), e));
			_generatedComponents = null;
		}
	}

	/**
	 * Returns the field itself, so callers see messages that later runs add.
	 */
	public LinkedList getCodeGenMessages()
	{
		return _codeGenMessages;
	}


	/**
	 * Validation runs before parsing, so an invalid diagram stops before any generation. The
	 * parser gets the _generatorConnectionManager field as it stands before generateModel rebuilds
	 * it, which is null on a fresh instance.
	 */
	public IGeneratedProcessModel generateModel(IBusinessProcessDiagram businessProcessDiagram) throws SQLException,Exception {

		ProcessGenerationValidator validator = new ProcessGenerationValidator(businessProcessDiagram,genLog,logicalToPhysicalMapList);
		validator.validate();
		
		ModelerFileParser parser= new ModelerFileParser(genLog,_generatorConnectionManager);
		ILogicProcessModel logicProcessModel=parser.parseProcessModel(businessProcessDiagram);

		try
		{
			// A failed run is logged, printed and rethrown, so no receipt is saved and no summary
			// is returned.
			generateModel(logicProcessModel);
		}
		catch(Exception e)
		{
			//Send some status
			logger.info(new CodeGenMessage(0, "", com.talrero.process.generator.Messages.getString("generator.checkReceiptExistsFailed"), "Error", e ));
			e.printStackTrace();
			throw e;
		}

		// The returned summary carries id, version and label; its regeneration flag is set at the
		// end.
		IGeneratedProcessModel processModel = new GeneratedProcessModel();
		processModel.setProcessId(logicProcessModel.getProcessId());
		processModel.setProcessVersion(logicProcessModel.getProcessVersion());
		processModel.setProcessName(logicProcessModel.getProcessLabel());

		//Save the logical process model to disk
		ProcessGenerationReceiptManager generationReceiptManager = ProcessGenerationReceiptManager.getInstance();
		// The singleton receives process, id and version just before save, because other methods
		// also set these on the same instance.
		generationReceiptManager.setProcess(this.process);
		generationReceiptManager.setProcessId(logicProcessModel.getProcessId());
		generationReceiptManager.setProecssVersion(logicProcessModel.getProcessVersion());

		// Package name and the host/port map built by setLogicServerModels go into the receipt,
		// which the next run reads back through get_serverMap in isSameLogicalPhysicalServer.
		logicProcessModel.getLogicProcessGeneratedComponentsModel().setGeneratedPackage(logicProcessModel.getPackageName());
		logicProcessModel.getLogicProcessGeneratedComponentsModel().set_serverMap(logicProcessModel.getLogicServerModels());
		
		Vector args = new Vector();

		args.add(logicProcessModel.getProcessLabel());
		args.add(logicProcessModel.getProcessVersion());

								//log message for starting
		logger.info( new CodeGenMessage(0, "", com.talrero.process.generator.Messages.getString("generator.savingReceipt"), args, "Status"));
		
		// search reference model and set property for regeneration in GeneratedProcessModel
		Iterator iter = logicProcessModel.getLogicProcessSteps().values().iterator();

		// Each referenced-process start step is recorded in the receipt under the id of the
		// process it references.
		while(iter.hasNext()) {
			ILogicProcessStepModel stepModel = (ILogicProcessStepModel)iter.next();

			if(stepModel instanceof ILogicReferencedProcessStartStepModel) {
				ILogicReferencedProcessStartStepModel refStepModel = (ILogicReferencedProcessStartStepModel) stepModel;
				String processId=refStepModel.getReferencedProcessId();

				String  preprocID=null,refProcId=null;
				String mstepId=refStepModel.getStepId();
				// A step id that contains PRESUB_ is cut to the text after the prefix, skipping
				// its 7 characters, so PRESUB_12 becomes 12; an id without the prefix is kept
				// whole. The label below gets the same treatment.
				if(mstepId.indexOf("PRESUB_")>-1)
				{
					preprocID=refStepModel.getStepId().substring(refStepModel.getStepId().indexOf("PRESUB_")+7);
				}
				else
				 	preprocID=refStepModel.getStepId();
				
			   String mstepName=refStepModel.getStepLabel();
				
			   if(mstepName.indexOf("PRESUB_")>-1)
				{
				 	refProcId=refStepModel.getStepLabel().substring(refStepModel.getStepLabel().indexOf("PRESUB_")+7);	
				}
				else
					refProcId=refStepModel.getStepLabel();

				boolean generatedRefProc=false;


				// The flag was set to false just above, so every referenced start step is added.
				if(!generatedRefProc)
				{
					logicProcessModel.getLogicProcessGeneratedComponentsModel().addReferencedStepModel(processId, refStepModel);
				}
			}
		}


		try {
			// The receipt is saved only after generation succeeded; a SQL failure is logged as
			// Failure and rethrown, and no summary is returned.
			generationReceiptManager.save(logicProcessModel.getLogicProcessGeneratedComponentsModel());
		} catch (SQLException e) {
				logger.info(new CodeGenMessage(0, "", com.talrero.process.generator.Messages.getString("generator.savingReceiptFailed"), args, "Failure" ));
				throw e;
		}

		// A run counts as regeneration only when both this model and this model version were
		// generated before; a first version of a new process, or a new version of a known process,
		// is not a regeneration.
		boolean regeneration=false;
		if(!logicProcessModel.getIsModelFirstGeneration() && !logicProcessModel.getIsModelVersionFirstGeneration()){
		    regeneration=true;

		}
		processModel.setisRegeneration(regeneration);
			return processModel;

	}
	
	/**
	 * Deploys the diagram's metadata through the audit JDBC connection and logs Success or
	 * Warning; any exception is printed and logged, and the method then returns normally, so
	 * callers learn of a failure only through the log. A null diagram does nothing.
	 */
	protected void uploadGeneratedProcess(IBusinessProcessDiagram bpd)
	{
		if(bpd!=null)
		{
 	   
			String processId = bpd.getProcessId();
			String processName = bpd.getProcessName();

			try {

				// The process file path and the database properties both come from the process
				// field, so setProcess must have been called.
				MetadataDeployer metadataDeployer = new MetadataDeployer(bpd, 
						process.getProcessFilePath(),
																		 new ProcessAuditJDBCConnection(GeneratorToolUtils.loadDbProperties(process)),
																		 _generatorConnectionManager);

				metadataDeployer.setModelFile(bpd);
				metadataDeployer.loadModelFile();

				metadataDeployer.setPRTProcessType();
				metadataDeployer.localJDBCDeploy();
			} catch (Exception e) {
				e.printStackTrace();	
				
				Vector args = new Vector();

				args.add(processName);
				logger.info(new CodeGenMessage(_mesgIdGenerator.nextInt(), "", com.talrero.process.generator.Messages.getString("generator.upload.failed", new Object[] {processName}),args, "Warning", e));
				return;
			}
			// The success message is reached only when every deployer call above completed.
			Vector args = new Vector();

			args.add(processName);
			
			logger.info( new CodeGenMessage(_mesgIdGenerator.nextInt(), "", com.talrero.process.generator.Messages.getString("generator.upload.success", new Object[] {processName}),args, "Success"));
			
		}
	}

	/**
	 * Only logs warnings: one when no receipt exists for the referenced process, and another when
	 * the audit database returns 0 from isProcessEnabled for the diagram's version. The version is
	 * null when bpd is null, and a SQLException is logged as Error instead of thrown.
	 */
	private void checkReferencedProcessEnablment(ILogicReferencedProcessStartStepModel logicProcessStepModel, IBusinessProcessDiagram bpd, String stepId, String stepName){
		String refProcessID = logicProcessStepModel.getReferencedProcessId();

		boolean  isRefProcessExists = FlowServiceUtils.isProcessGenerated(logicProcessStepModel);


		if(!isRefProcessExists)
		{
			logger.info(new CodeGenMessage(_mesgIdGenerator.nextInt(), stepId, stepName, com.talrero.process.generator.Messages.getString("generator.checkRefProcReceiptNotExists"),refProcessID, "Warning"));
		}
		ProcessAuditJDBCConnection dbConnection = new ProcessAuditJDBCConnection(GeneratorToolUtils.loadDbProperties(process));
		String refProcessModelVersion=null;
		if(bpd!=null)
			refProcessModelVersion=bpd.getProcessVersion();
		try
		{
			if(dbConnection.isProcessEnabled(refProcessID, refProcessModelVersion)==0)
			{
				logger.info(new CodeGenMessage(_mesgIdGenerator.nextInt(), stepId, stepName, com.talrero.process.generator.Messages.getString("generator.checkRefProcEnable"), bpd.getProcessName(), "Warning"));
			}
		}
		catch(SQLException e)
		{
				logger.info(new CodeGenMessage(0, "", e.getMessage(), "Error", e ));
		}
	}

	private boolean shouldGenerateReferencedProcess(String refProcName,String stepName){

		return false;
	}

	/**
	 * Helper method to determine what flow elements for the process model should be (re)generated.
	 * @throws SQLException 
	 */
	private void setFlowGenerationFlags(ILogicProcessModel logicProcessModel) throws SQLException {
		//Retrieve the Generation Receipt for this process (latest version)
		ProcessGenerationReceiptManager processGenerationReceiptManger = ProcessGenerationReceiptManager.getInstance();
		processGenerationReceiptManger.setProcess(this.process);
		// Three cases: a receipt for this exact model means the same version is regenerated (both
		// flags false); no such receipt but one for the process id means a new version of a known
		// process (model false, version true); neither means a first generation (model true, the
		// version flag left as it was).
		if(!processGenerationReceiptManger.generationReceiptExists(logicProcessModel)){

			if(processGenerationReceiptManger.generationReceiptExists(logicProcessModel.getProcessId()))
			{
				//this model is first generated, has previous version successfully generated
				logicProcessModel.setIsModelFirstGeneration(false);
				logicProcessModel.setIsModelVersionFirstGeneration(true);
			} else{
				
				logicProcessModel.setIsModelFirstGeneration(true);
			}
		}
		else
		{
			logicProcessModel.setIsModelFirstGeneration(false);
			logicProcessModel.setIsModelVersionFirstGeneration(false);
		}

	}

	/**
	 * Both flags start true, so a first generation, where the helpers compare nothing, generates
	 * all triggers; each helper then works on its own flag for a re-generation.
	 */
	private void setTriggerGenerationFlags(ILogicProcessModel logicProcessModel)
	{

		//This is a first case scenario...no generated receipt exists
		logicProcessModel.setIsSubscriptionTriggerChange(true);
		logicProcessModel.setIsTransitionTriggerChange(true);

		setSubscriptionTriggerFlag(logicProcessModel);
		setTransitionTriggerFlag(logicProcessModel);

	}
	

	/**
	 * On re-generation the flag is cleared and then raised by the first difference found: another
	 * version in the receipt, no receipt, different counts of documents or filters, a receipt
	 * filter missing now, a current document absent from the receipt (this also raises the
	 * transition flag), a document whose server differs in host or port, or a change in whether
	 * any NONE_START_EVENT step exists. Any exception during the comparison is logged and counts
	 * as a change.
	 */
	private void setSubscriptionTriggerFlag(ILogicProcessModel logicProcessModel)
	{
		logicProcessModel.setIsSubscriptionTriggerChange(true);

		//Some base conditions:
		//A). New process generation will cause subscription triggers to be generated
		//B). Check to ensure that current document to logical server mapping exists, if not then re-generate
		//C). Check to see if document filter criteria changed
		//D). Check to see if NONESTARTEVENT trigger changed
		if (!logicProcessModel.getIsModelFirstGeneration()) {

			/* Crack the model file documents.logic server and docs.filter
			 Crack the generated components documents.logic and docs.filter
			 compare based on 
			 logical server physical locations must be the same 
			 filters have to be the same..
			 */
			logicProcessModel.setIsSubscriptionTriggerChange(false);
			//Step 1). Build all the hashmaps needed for comparisons
			//Hashmaps are structured as document(key) : logicServer
			//For Generated doc to logical server map
			HashMap<String, String> generatedSubscriptionDocs = new HashMap<String, String>();
			//For current doc to logical server map
			HashMap<String, String> currentSubscriptionDocs = new HashMap<String, String>();
			//HashSet for generated filters
			HashSet generatedFilters = new HashSet();
			//HashSet for current filters
			HashSet currentFilters = new HashSet();
			//NONESTARTEVENT change
			boolean oldNoneStartEvent = false;
			boolean currentNoneStartEvent = false;
			//Step 2). Generate the subscribed to document to logical server maps for both current and the generated comps
			//First handle the generated components case
			ILogicProcessGeneratedComponentsModel generatedComponents = getGeneratedComponents();
			// Without a receipt both maps and both filter sets stay empty, so the checks below
			// pass trivially and only the flag set in the else branch marks the change.
			if(generatedComponents != null){

				//Check to see if the generated components version doesn't match the modelers version
				if(!logicProcessModel.getProcessVersion().equals(generatedComponents.get_processVersion())){
					logicProcessModel.setIsSubscriptionTriggerChange(true);
				}
				HashMap generatedFlowSteps = generatedComponents.getProcessStepGeneratedComponentModels();
				Set keys = generatedFlowSteps.keySet();
				Iterator iter = keys.iterator();
				while(iter.hasNext()) {
					String generatedStepId = iter.next().toString();
					ILogicProcessStepGeneratedComponentModel generatedStepModel = (ILogicProcessStepGeneratedComponentModel)generatedFlowSteps.get(generatedStepId);

					//Got the generated results.....load up both the generated results for comparison
					HashSet subDocs = generatedStepModel.getInputSubscribedDocs();
					Iterator docIter = subDocs.iterator(); 
					//Can generate more than one doc, and the subscription filter is applied to each document
					while(docIter.hasNext())
					{
						// A document that appears in several steps keeps the server of whichever
						// step HashMap iteration visits last; filters go into a set, so two
						// documents sharing one filter count as a single entry.
						generatedSubscriptionDocs.put(docIter.next().toString(), generatedStepModel.getLogicServer());
						generatedFilters.add(generatedStepModel.getSubscriptionFilter());
					}

					//Check to see if we have a none start event to start with
					if(generatedStepModel.getStepType().equals(ILogicProcessStepModel.StepType.NONE_START_EVENT.toString())){
						oldNoneStartEvent = true;
					}

				}
				//Now repeat the above for the current documents
				HashMap currentFlowSteps = logicProcessModel.getLogicProcessSteps();
				Set keys2 = currentFlowSteps.keySet();
				Iterator iter2 = keys2.iterator();
				while(iter2.hasNext()) {
					String currentStepId = iter2.next().toString();
					ILogicProcessStepModel stepModel = (ILogicProcessStepModel)currentFlowSteps.get(currentStepId);
					// Null entries are skipped, and each document is keyed by the qualified name
					// read from its model instead of the map key.
					HashMap subscribedDocuments = stepModel.getLogicProcessStepSubscribedDocumentModel();
					Set sKeys = subscribedDocuments.keySet();
					Iterator siter = sKeys.iterator();
					while(siter.hasNext()){
						String documentQualifiedName = (String)siter.next();
						ILogicProcessStepSubscribedDocumentModel logicProcessStepSubscribedDocumentModel =  (ILogicProcessStepSubscribedDocumentModel)subscribedDocuments.get(documentQualifiedName);
						if(logicProcessStepSubscribedDocumentModel != null)
						{
							documentQualifiedName = logicProcessStepSubscribedDocumentModel.getDocumentQualifiedName();
							currentSubscriptionDocs.put(documentQualifiedName, logicProcessStepSubscribedDocumentModel.getLogicalServer());
							currentFilters.add(logicProcessStepSubscribedDocumentModel.getDocumentFilterExpression());
						}
					}

					//Check to see if we have a none start event to start with
					if(stepModel.getStepType().equals( ILogicProcessStepModel.StepType.NONE_START_EVENT.toString() ) ) {
						currentNoneStartEvent = true;
					}
				}

			}else{
				logicProcessModel.setIsSubscriptionTriggerChange(true);
			}

			//Step 3). Now test for differences between the old and current itreations
			try {

				//Check that all the current documents have matching subscription filters in the current as those in the generated results

				if(generatedSubscriptionDocs.size() == currentSubscriptionDocs.size() && 
						currentFilters.size() == generatedFilters.size()){
					// Each receipt filter must also be among the current filters; together with
					// equal set sizes this makes the two filter sets equal.
					Iterator filterIter = generatedFilters.iterator();
					while(filterIter.hasNext())
					{
						if(!currentFilters.contains(filterIter.next()))
						{
							logicProcessModel.setIsSubscriptionTriggerChange(true);
							return;
						}
					}
					//Filters have 100% matches, next step just make sure all subscribed docs exists in generated and that they are the same
					Set ikeys = currentSubscriptionDocs.keySet();
					Iterator dociter = ikeys.iterator();
					while(dociter.hasNext() ){
						String currentDoc = dociter.next().toString();
						String currentDocLogicServer = currentSubscriptionDocs.get(currentDoc);

						if(generatedSubscriptionDocs.containsKey(currentDoc)){
							String generatedDocLogicServer = generatedSubscriptionDocs.get(currentDoc);
							// Only host and port are compared, so a document moved to another
							// logical name that maps to the same host and port is not a change.
							if(isSameLogicalPhysicalServer(generatedDocLogicServer, currentDocLogicServer, generatedComponents, logicProcessModel)){
								//Good to go...move onto next doc
							}else{
								logicProcessModel.setIsSubscriptionTriggerChange(true);
								return;
							}
						}else{
							// A document the receipt never subscribed to raises both flags before
							// returning.
							logicProcessModel.setIsSubscriptionTriggerChange(true);
							logicProcessModel.setIsTransitionTriggerChange(true);
							return;
						}

					}



				}else{
					logicProcessModel.setIsSubscriptionTriggerChange(true);
					return;
				}
			}catch (Exception e) {
				logger.info(new CodeGenMessage(0, "", e.getMessage(), "Error", e ));
				logicProcessModel.setIsSubscriptionTriggerChange(true);
				return;
			}

			//Last Check for NONE_START_EVENT
			if(oldNoneStartEvent != currentNoneStartEvent){
				logicProcessModel.setIsSubscriptionTriggerChange(true);
			}
		}
	}


	/**
	 * Looks up the current name in the model's server map, filled by setLogicServerModels, and the
	 * old name in the receipt's map, then treats the servers as the same when host and port
	 * strings are both equal. For example, names A and B that both resolve to host h and port 5555
	 * compare as the same. A name absent from its map gives a null model, and the host comparison
	 * then throws.
	 */
	private boolean isSameLogicalPhysicalServer(String generatedLogicServer, String currentLogicServer, ILogicProcessGeneratedComponentsModel generatedComponents, ILogicProcessModel lpm){


		ILogicServerConnectionModel currentConnectionModel = lpm.getLogicServerModels().get(currentLogicServer);
		ILogicServerConnectionModel generatedConnectionModel = generatedComponents.get_serverMap().get(generatedLogicServer);
		if(!currentConnectionModel.getHost().equals(generatedConnectionModel.getHost())){
			return false;
		}
		if(!currentConnectionModel.getPort().equals(generatedConnectionModel.getPort())){
			return false;
		}
		return true;
	}
	/**
	 * For re-generation it compares the current steps with the receipt's steps: a change in the
	 * volatile PTE setting or the step count, a step id absent from the receipt, or a step whose
	 * host and port, logical server name or step type differ raises the flag and returns. It only
	 * ever sets the flag to true; the starting value comes from setTriggerGenerationFlags, and on
	 * a first generation nothing is compared.
	 */
	private void setTransitionTriggerFlag(ILogicProcessModel logicProcessModel)
	{

		if (!logicProcessModel.getIsModelFirstGeneration())
		{
			
			/* Crack the model logical server maps and step assignments
         Assume that the LogicalServer has gone through a valid check and that all logical servers exist...
				Crack the generated components logical server maps and step assignments
				compare based on mapping assignments
				Test for Lightweight PTE
			 */
			
			ILogicProcessGeneratedComponentsModel generatedComponents = getGeneratedComponents();
			
			if(generatedComponents != null && generatedComponents.getVolPTE() != logicProcessModel.getIsVolatilePTE()){
				logicProcessModel.setIsTransitionTriggerChange(true);
				return;
			}
			if(generatedComponents != null){
				HashMap generatedFlowSteps = generatedComponents.getProcessStepGeneratedComponentModels();
				HashMap currentFlowSteps = logicProcessModel.getLogicProcessSteps();
				
				//First check to make sure that the same number of steps exist...need to change this to make sure different steps aren't same number
				if(currentFlowSteps.size() != generatedFlowSteps.size()){
					logicProcessModel.setIsTransitionTriggerChange(true);
					return;
				}
				// if the sizes of the elements of the map are identical, start comparing their elements.
				Set keys2 = currentFlowSteps.keySet();
				Iterator iter2 = keys2.iterator();
				while(iter2.hasNext()) {
					String currentStepId = iter2.next().toString();
					ILogicProcessStepModel stepModel = (ILogicProcessStepModel)currentFlowSteps.get(currentStepId);
					
					if(!generatedFlowSteps.containsKey(currentStepId)){
						logicProcessModel.setIsTransitionTriggerChange(true);
						return;
					}else{ // now check that the physical server host and ports are the same....
						
			
						String currentlogicServer = stepModel.getLogicServerModel().getLogicServer();
						ILogicProcessStepGeneratedComponentModel generatedStepModel = (ILogicProcessStepGeneratedComponentModel)generatedFlowSteps.get(currentStepId);
						
						// Host and port are checked first and the logical name after, so a step
						// must keep both its logical server name and its physical address to count
						// as unchanged.
						if(!isSameLogicalPhysicalServer(generatedStepModel.getLogicServer(), currentlogicServer, generatedComponents, logicProcessModel)){
							logicProcessModel.setIsTransitionTriggerChange(true);
							return;
						}
						if(!generatedStepModel.getLogicServer().equals(currentlogicServer)){
							logicProcessModel.setIsTransitionTriggerChange(true);
							return;
						}

						// Here the type is compared through the enum's name(), while the
						// NONE_START_EVENT checks above use toString.
						if(! generatedStepModel.getStepType().equals(stepModel.getStepType().name()) )
						{
							logicProcessModel.setIsTransitionTriggerChange(true);
							return;
						}

					}
					
				}
				
			}else{
				// With no receipt to compare against, transition triggers are treated as changed.
				logicProcessModel.setIsTransitionTriggerChange(true);
			}
		}
		
	}

	//Logical to Physical Mappings


	public void setLogicalToPhysicalMapList(Properties logicalToPhysicalMapList) {
		// Must be set before any generation, because validation, every connection manager and
		// setLogicServerModels read this map.
		this.logicalToPhysicalMapList = logicalToPhysicalMapList;

	}

	/**
	 * Gathers the distinct logical server names the steps use, connects to each through the
	 * current manager, and only then records their hosts and ports in the model. The first failing
	 * server stops the loop; its message is rethrown as IntegrationServerConnectionException, and
	 * no server models are set.
	 */
	private void testAndSetCurrentlyUsedLogicalServers(ILogicProcessModel logicProcessModel) throws IntegrationServerConnectionException {
		HashMap currentFlowSteps = logicProcessModel.getLogicProcessSteps();
		HashSet logicServerList = new HashSet();
		Set keys2 = currentFlowSteps.keySet();
		Iterator iter2 = keys2.iterator();
		while(iter2.hasNext()) {
			String currentStepId = iter2.next().toString();
			ILogicProcessStepModel stepModel = (ILogicProcessStepModel)currentFlowSteps.get(currentStepId);
			String stepLogicServer = stepModel.getLogicServerModel().getLogicServer();
			if(!logicServerList.contains(stepLogicServer)){
				logicServerList.add(stepLogicServer);
			}
		}

		Iterator iter = logicServerList.iterator();

		while(iter.hasNext()){
			String logicServer = (String)iter.next();

			//we attempt to connect... a failure is rethrown as an IntegrationServerConnectionException
			try
			{
				_generatorConnectionManager.getConnectionToIS(logicServer);
			}catch(Exception e){
				throw new IntegrationServerConnectionException(e.getMessage());
			}
		}

		//Now set the data members for the logicserverlist
		setLogicServerModels(logicProcessModel, logicServerList);

	}

	/**
	 * Replaces the model's server map with one entry per name: the physical server comes from the
	 * ISConnectionSpec stored under that name, and getConnectionHostAndPort splits it into host at
	 * index 0 and port at index 1. A name with no mapping gives a null spec, and the call on it
	 * throws. The model passed in is the one returned.
	 */
	private ILogicProcessModel setLogicServerModels(ILogicProcessModel logicProcessModel, HashSet currentLogicalServersUsedList){


		Map<String,ILogicServerConnectionModel> lServerModelMap = new HashMap<String,ILogicServerConnectionModel>();
		Iterator iter = currentLogicalServersUsedList.iterator();
		while(iter.hasNext())
		{	
			ILogicServerConnectionModel lsConnectionModel = new LogicServerConnectionModel();
			String logicalServerName = (String)iter.next();				
			String physicalServer = ((ISConnectionSpec)logicalToPhysicalMapList.get(logicalServerName)).getPhysicalServer();
			String [] connectionParams = GeneratorConnectionManager.getConnectionHostAndPort(physicalServer);
			lsConnectionModel.setHost(connectionParams[0]);
			lsConnectionModel.setPort(connectionParams[1]);
										
			lServerModelMap.put(logicalServerName, lsConnectionModel);
		}
		logicProcessModel.setLogicServerModels(lServerModelMap);

		return logicProcessModel;
	}
	/**
	 * Returns the manager built by the latest run, or null before any run.
	 */
	public IGeneratorConnectionManager getConnectionManager(){
		return _generatorConnectionManager;
	}

	/**
	 * Regenerates the flow service of one step and merges the result into the saved receipt.
	 * Returns false without generating or saving when a process-wide property changed since the
	 * receipt or the step's name duplicates another generated step, and true otherwise. Any
	 * exception is recorded and logged as unabletoconnect with the step's logical server, then
	 * rethrown.
	 */
	public boolean generateFlowService(IStep stepModel,IBusinessProcessDiagram bpd, String mapType) throws Exception {

		boolean flowServiceGenerated=true;
		try {
			ModelerFileParser parser= new ModelerFileParser(genLog,_generatorConnectionManager);
			String stepId=stepModel.getUid().toString();

			// The manager is rebuilt before the connectivity check below, so that check uses the
			// current mapping.
			_generatorConnectionManager = new GeneratorConnectionManager(logicalToPhysicalMapList);
		
			ILogicProcessModel logicProcessModel=parser.parseProcessStep(bpd,stepModel);

			Vector args = new Vector();
			
			args.clear();
			args.add(logicProcessModel.getProcessLabel());
			args.add(logicProcessModel.getProcessVersion());
			
			try
			{
				GenerationConsoleUtil.log(new CodeGenMessage(0, "", com.talrero.process.generator.Messages.getString("generator.checkReceiptExists"), args, "Status"));
				// Same flag logic as generateModel, but the messages go to the generation console
				// instead of the logger.
				setFlowGenerationFlags(logicProcessModel);
			}
			catch (SQLException e1)
			{
				GenerationConsoleUtil.log(new CodeGenMessage(0, "", com.talrero.process.generator.Messages.getString("generator.checkReceiptExistsFailed"), args,  "Error", e1));
				throw e1;
			}
	
			if (!logicProcessModel.getIsModelFirstGeneration()) {
				readGeneratedComponentsFromGenerationReceipt(logicProcessModel);
			} else {
				_generatedComponents = null;
			}

			_flowServiceGenerator = new FlowServiceGenerator(_generatorConnectionManager, _codeGenMessages, genLog);

			//Test for connectivity to all the constructed logical servers....
			//TODO: Move this check into the connection manager?
			//This will need to be expanded to handle flow services
			try
			{
				testAndSetCurrentlyUsedLogicalServers(logicProcessModel);
			}
			catch(IntegrationServerConnectionException e)
			{
				throw e;
			}


			// Only checked on re-generation: any change in process id, version, package or label
			// returns false before anything is generated or saved.
			if(!logicProcessModel.getIsModelFirstGeneration() )
			{
				if(this.processWidePropertiesChanges(logicProcessModel)) return false;

			}
			

			// A referenced-process invoke has separate input and output map services, so the id
			// gets a PRESUB_ or POSTSUB_ prefix, e.g. uid 42 with INPUTMAP becomes PRESUB_42;
			// other invoke types and other map types keep the plain uid.
			if(stepModel instanceof IInvokeStep)
			{
				IInvokeStep invokeStep = (IInvokeStep)stepModel;
				IInvokeStep.InvokeType invokeType = invokeStep.getInvokeType();

			
				if(invokeType.equals(IInvokeStep.InvokeType.REFPROCESS)){
				
					if(mapType.equals("INPUTMAP")){
						//This is the Input Map first
						//it has uid as PRESUB_ uid, using PRESUB_ as prefix as map input signature 
						stepId="PRESUB_"+invokeStep.getUid().toString();
	
					}
	
					else if(mapType.equals("OUTPUTMAP")){
						stepId="POSTSUB_"+invokeStep.getUid().toString();
					}
			
				
				}
			}
			// Container steps use the uid plus _Start for INPUTMAP or _End for OUTPUTMAP, e.g.
			// 42_Start; isStepNameValid then looks this id up among the parsed model's steps.
			if( stepModel instanceof IContainerStep ){
				IContainerStep containerStep = (IContainerStep)stepModel;
				//IContainerStep will always have input map first
				if(mapType.equals("INPUTMAP")){
					stepId=((IContainerStep)stepModel).getUid().toString();
					stepId=stepId+"_Start";
				}
				else if(mapType.equals("OUTPUTMAP")){
					stepId=((IContainerStep)stepModel).getUid().toString();
					stepId=stepId+"_End";
				}
			}

			//TODO: should we check the validation for selected step before continuing?
			if(isStepNameValid(logicProcessModel,stepId)){

				//reassign the generator object before generating the step
				_flowServiceGenerator = new FlowServiceGenerator(_generatorConnectionManager, _codeGenMessages, genLog);
				// Generates only the service for stepId and passes the old receipt, which is null
				// on a first generation.
				_flowServiceGenerator.generateFlowService(logicProcessModel,_generatedComponents,stepId);
			}
			else
			{
				com.talrero.process.generator.Messages.getString("StepWiseGenerationValidator.Error.DuplicateStepNameMsg", new Object[] {stepId, stepId });
				  
				// A duplicate name returns false before any receipt is saved.
				return false;

			}
			//Save the logical process model to disk



			ProcessGenerationReceiptManager generationReceiptManager = ProcessGenerationReceiptManager.getInstance();
			// setFlowGenerationFlags already set this process on the singleton earlier in this
			// method, so only id and version are set here.
			generationReceiptManager.setProcessId(logicProcessModel.getProcessId());
			generationReceiptManager.setProecssVersion(logicProcessModel.getProcessVersion());
			// On a first generation the freshly parsed components are saved as the whole receipt;
			// otherwise only this step's entry is swapped into the old receipt.
			if(_generatedComponents == null){
				logicProcessModel.getLogicProcessGeneratedComponentsModel().setGeneratedPackage(logicProcessModel.getPackageName());
				logicProcessModel.getLogicProcessGeneratedComponentsModel().set_serverMap(logicProcessModel.getLogicServerModels());
				generationReceiptManager.save(logicProcessModel.getLogicProcessGeneratedComponentsModel());
			}else{
				// The new component model of the step replaces the old entry, and a subscription
				// filter the receipt held for this step is carried over onto it so the merge keeps
				// that filter.
				ILogicProcessStepGeneratedComponentModel logicProcessStepGeneratedComponentModel = logicProcessModel.getLogicProcessGeneratedComponentsModel()
																																				 .getProcessStepGeneratedComponentModel(stepId);
				if(_generatedComponents.getProcessStepGeneratedComponentModel(stepId) != null 
						&& _generatedComponents.getProcessStepGeneratedComponentModel(stepId).getSubscriptionFilter() != null)
				{	
					logicProcessStepGeneratedComponentModel.setSubscriptionFilter( _generatedComponents
																			 	   .getProcessStepGeneratedComponentModel(stepId)
																			 	   .getSubscriptionFilter() );
				} 	
				logicProcessModel.getLogicProcessGeneratedComponentsModel().setGeneratedPackage(logicProcessModel.getPackageName());
				_generatedComponents.removeProcessStepGeneratedComponentModel(stepId);
				_generatedComponents.addProcessStepGeneratedComponentModel(stepId, logicProcessStepGeneratedComponentModel);
				// The maps are merged with the current entries added last, so a name present in
				// both takes the current host and port; e.g. old {A, B} plus current {B, C} gives
				// {A, B, C}, with B from this run.
				Map<String,ILogicServerConnectionModel> logicalServerMap = new HashMap<String,ILogicServerConnectionModel>();
				if(_generatedComponents.get_serverMap() != null){
					logicalServerMap.putAll(_generatedComponents.get_serverMap());
				}
				logicalServerMap.putAll(logicProcessModel.getLogicServerModels());
				_generatedComponents.set_serverMap(logicalServerMap);

				try {
					generationReceiptManager.save(_generatedComponents);
				} catch (SQLException e) {
						GenerationConsoleUtil.log(new CodeGenMessage(0, "", com.talrero.process.generator.Messages.getString("generator.savingReceiptFailed"), args, "Failure" ));
						throw e;
				}

			}


		} catch (Exception e) {

			// Every exception, including a SQL failure already logged to the console, is recorded
			// here as well before it is rethrown.
			_codeGenMessages.add(new CodeGenMessage(_mesgIdGenerator.nextInt(),"", "generator.unabletoconnect",stepModel.getLogicalServer(),"Error"));
			logger.info(new CodeGenMessage(_mesgIdGenerator.nextInt(),"", "generator.unabletoconnect",stepModel.getLogicalServer(), e));

			throw e;
		}
		return flowServiceGenerated;
	}
	/**
	 * Takes the first key of logicalToPhysicalMapList as the server to call, reads the currently
	 * enabled version from the audit database, and invokes wm.prt.model enableProcessForExecution
	 * with the process id (under both procID and ProcessModelID) and the version. Any failure is
	 * logged as a Warning and rethrown wrapped in GenerationException.
	 */
	public void enableModelAfterUpload(IBusinessProcessDiagram businessProcessDiagram) throws GenerationException {
			IIntegrationServerClient client = null;
			String logicServer=null;
			int disableVersion=-1;
			String processId;
			String version;
				
			
				try {
					ProcessAuditJDBCConnection dbConnection = new ProcessAuditJDBCConnection(GeneratorToolUtils.loadDbProperties(process));
					Iterator iterator = logicalToPhysicalMapList.keySet().iterator();
					// Properties is a Hashtable, so the first key follows hash order, not the
					// order the entries were added.
					if (iterator.hasNext()) {
						Object key = iterator.next();
						logicServer = (String) key;
					}
					// With an empty map no client is obtained, and the failure that follows is
					// reported through the catch below.
					if (logicServer != null) {
						try {
							client = _generatorConnectionManager.getConnectionToIS(logicServer);
						}catch (Exception e) {
							throw new IntegrationServerConnectionException(e.getMessage());
						}
					}
					disableVersion = dbConnection
					.getCurrentEnabledModelVersion(businessProcessDiagram.getProcessId());
					IData pipeline = IDataFactory.create();
					IDataCursor cursor = pipeline.getCursor();
					processId = businessProcessDiagram.getProcessId();
					version = businessProcessDiagram.getProcessVersion();
					cursor.insertAfter("procID", processId);
					cursor.insertAfter("ProcessModelID", processId);
					cursor.insertAfter("ProcessModelVersion", version);		
					client.clearCache();
					IData output= client.invoke("wm.prt.model","enableProcessForExecution", pipeline);
					// Logs only when another version was enabled before, e.g. version 3 enabled
					// and version 4 uploaded; a result of 0 or less, or the same version, logs
					// nothing. The version string must parse as an integer, and this check runs
					// after the enable request has already been sent.
					if(disableVersion > 0 && disableVersion!=Integer.parseInt(businessProcessDiagram.getProcessVersion()) ){
								
								genLog.log(new CodeGenMessage(_mesgIdGenerator.nextInt(),null, com.talrero.process.generator.Messages.getString("generator.enableModelVersion"),version, "Status"));
					}
				}
				catch (Exception e) {
					genLog.log(new CodeGenMessage(_mesgIdGenerator.nextInt(),"", com.talrero.process.generator.Messages.getString("generator.unableToEnableModel"),  "Warning"));
					throw new GenerationException(e);
					
				}
		}
	
	/**
	 * Compares the model with _generatedComponents, which must not be null: a different process id
	 * or version always counts as a change, while package and label count only when the receipt
	 * recorded them. Returns true at the first difference.
	 */
	public boolean processWidePropertiesChanges(ILogicProcessModel lpm){
		boolean changed = false;
		
		if(!lpm.getProcessId().equals(_generatedComponents.get_processId())){
			return true;
		}
		if(!lpm.getProcessVersion().equals(_generatedComponents.get_processVersion()))
		{
			return true;
		}
		if(_generatedComponents.getGeneratedPackage() != null && 
				!lpm.getPackageName().equals(_generatedComponents.getGeneratedPackage())){
			return true;
		}
		
		if(_generatedComponents.get_processLabel() != null 
				&& !lpm.getProcessLabel().equals(_generatedComponents.get_processLabel())){
			return true;
		}
		
		return changed;
	}
	
	/**
	 * With no receipt every name is valid. Otherwise the step found under stepId is required; its
	 * label is scrubbed through BpdUtil.scrubLabel together with its id and the listed characters,
	 * and the result is compared with each generated step's stored label. A non-empty equal label
	 * on a step with another id is a duplicate and returns false, while the same step keeping its
	 * own name passes.
	 */
	public boolean isStepNameValid(ILogicProcessModel lpm,String stepId){
		boolean valid=true;
		String stepName="";
		if(_generatedComponents==null)
			return valid;
		HashMap currentFlowSteps = lpm.getLogicProcessSteps();
		ILogicProcessStepModel stepModel = (ILogicProcessStepModel)currentFlowSteps.get(stepId);
		
			stepName=BpdUtil.scrubLabel(stepModel.getStepLabel(), stepModel.getStepId(),  "- #&@^!%*:$./\\`;,~+=)(|}{][><\"");
			for(Iterator itr = _generatedComponents.getProcessStepGeneratedComponentModels().keySet().iterator(); itr.hasNext();){
			String existingStepId = itr.next().toString();
				ILogicProcessStepGeneratedComponentModel generatedStepModel = _generatedComponents.getProcessStepGeneratedComponentModels().get( existingStepId );
				String existingStepName = generatedStepModel.getProcessStepLabel();
				
				if(	(existingStepName!=null && !existingStepName.equals("")
					) && existingStepName.equals(stepName)
					&& !generatedStepModel.getProcessStepId().equals(stepId)){
						//duplicate step name
						return false;
					}
				
			}
		return valid;
	}

}
