/*
 * Generates integration artifacts for process models: it checks for a generation receipt, loads
 * the components it recorded, verifies a connection to each logical server the model's steps use,
 * then runs the flow-service, trigger, EDA-asset and PRT-fragment generators in that order.
 * Trigger change flags come from comparing the current model with the receipt's components. The
 * diagram overload parses a diagram, generates it, records referenced-process steps and saves a
 * new receipt. generateFlowService regenerates a single step and patches that step's entry in the
 * existing receipt. Generation reads the shared fields _generatedComponents,
 * _generatorConnectionManager and process, and needs setLogicalToPhysicalMapList called first,
 * since the map is read without a null check.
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
import com.talrero.process.generator.Messages;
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

public class ProcessModelGenerator implements IProcessModelGenerator
{	
	/**
	 * Source of the random ids given to most CodeGenMessage entries; status and error messages
	 * logged through the logger mostly use id 0 instead.
	 */
	Random _mesgIdGenerator = null;
	/**
	 * Rebuilt from logicalToPhysicalMapList at several points in generateModel and
	 * generateFlowService, so it holds whatever instance the most recent run created.
	 */
	IGeneratorConnectionManager _generatorConnectionManager;
	IFlowServiceGenerator _flowServiceGenerator;
	ITriggerGenerator _triggerGenerator;
	IPRTFragmentGenerator _prtFragmentGenerator;
	IGeneratorCleanupManager _generatorCleanupManager;
	/**
	 * Grows across every generation run on this instance; getCodeGenMessages hands out this same
	 * list.
	 */
	LinkedList _codeGenMessages = new LinkedList();

	/**
	 * Keyed by logical server name; setLogicServerModels casts each value to ISConnectionSpec, so
	 * entries are not plain strings despite the Properties type.
	 */
	private Properties logicalToPhysicalMapList;
	private Properties oldLogicalToPhysicalMapList = null;
	
	//Need a logger to log any messages.
	@SuppressWarnings("rawtypes")
	private static Logger logger = Logger.getLogger(ProcessModelGenerator.class);
	/**
	 * Components from the previous generation receipt of the model being generated; null on a
	 * first generation or when reading the receipt failed. The trigger flag checks, the generators
	 * and the step-wise path all read it.
	 */
	private ILogicProcessGeneratedComponentsModel _generatedComponents;
	/**
	 * Handed to the receipt manager, to database property loading and to the metadata deployer.
	 */
	Process process = null;
	
    //local constants
    public static final String LOGGER_COMPONENT_NAME = "Modeler";
    public static final String LOGGER_FACILITY_NAME = "Generator";

	
	/**
	 * File-backed log passed to every generator and parser created here.
	 */
	public IGeneratorLog genLog;
	
	public Process getProcess() {
		return process;
	}

	public void setProcess(Process process) {
		this.process = process;
	}
	
	/**
	 * EDA handle fetched lazily from GeneratorToolUtils and kept for later runs; it stays null
	 * while none is available and is passed on untyped to the EDA and PRT generators.
	 */
	private Object wmEDA = null;
	
	/**
	 * Creates the file log and the message id source; the connection manager and generators are
	 * only built once generation starts.
	 */
	public ProcessModelGenerator()
	{
		genLog = new FileGeneratorLog();
		if(_mesgIdGenerator == null)
		{
			_mesgIdGenerator = new Random();
		}
	}

	private boolean isAutoEnable = true; 
	boolean genRefProc = false;
	
	public void setGenerateReferencedProcess(boolean genRefProc)
	{
		this.genRefProc = genRefProc;
	}
	
	//When auto enabled option is true, enable the model.
	public void setAutoEnable(boolean autoEnable)
	{
		isAutoEnable = autoEnable;
	}
	
	//When auto enabled option is true, enable the model.
	public boolean isAutoEnable()
	{
		return isAutoEnable;
	}
	
	/**
	 * Models run one at a time in the set's iteration order; the first exception stops the loop,
	 * so later models are not generated and the shared fields reflect the model that failed.
	 */
	public void generateModels(Set<ILogicProcessModel> logicProcessModels) throws SQLException, Exception
	{
		Iterator<ILogicProcessModel> iter = logicProcessModels.iterator();
		
		while (iter.hasNext())
		{
			ILogicProcessModel logicProcessModel = iter.next();
			generateModel(logicProcessModel);
		}
	}

	public void generateModel(ILogicProcessModel logicProcessModel) throws SQLException, Exception
	{
		// Label and version are the two arguments substituted into the localized status and error
		// messages below.
		Vector<String> args = new Vector<String>();
		args.clear();
		args.add(logicProcessModel.getProcessLabel());
		args.add(logicProcessModel.getProcessVersion());
		
		try
		{
			logger.info(new CodeGenMessage(0, "", Messages.getString("generator.checkReceiptExists"), args, "Status"));
			// Must run before the receipt read, because the first-generation flags it sets decide
			// whether and how a receipt is looked up.
			setFlowGenerationFlags(logicProcessModel);
		}
		catch(SQLException e1)
		{
			logger.info(new CodeGenMessage(0, "", Messages.getString("generator.checkReceiptExistsFailed"), args, "Error", e1));
			throw e1;
		}
			
		//Read in the generation receipt.
		//If the first generation flag is set , then there is no receipt.
		if (!logicProcessModel.getIsModelFirstGeneration() )
		{
			readGeneratedComponentsFromGenerationReceipt(logicProcessModel);
		}
		else
		{
			// Cleared so components left over from an earlier model are not treated as this
			// model's receipt.
			_generatedComponents = null;
		}

		//Set up the connection to every IS.
		_generatorConnectionManager = new GeneratorConnectionManager(logicalToPhysicalMapList);

		// Uses the manager just created to open a connection to every logical server the steps
		// use, and fills the model's host and port map that the receipt and trigger checks rely
		// on.
		try{
			testAndSetCurrentlyUsedLogicalServers(logicProcessModel);
		} catch(IntegrationServerConnectionException e){
			throw e;
		}
		
		//Create the JMS or EDA destinations, if they do not already exist
		if(logicProcessModel.getIsJMS()||logicProcessModel.getIsEDA()){
			// Fetched at most once per instance; the cached handle is reused for later models and
			// for the EDA and PRT generators below.
			if(logicProcessModel.getIsEDA() && wmEDA == null)
				wmEDA = GeneratorToolUtils.getWmEDA();

			// Only JMS or EDA models get destinations; for a JMS-only model wmEDA may still be
			// null here.
			GeneratorUtils.createJNDIDestinations(logicProcessModel,_generatorConnectionManager, wmEDA);
		}

		// A fresh manager built from the same map; the flow, trigger, EDA and PRT generators below
		// all share this instance.
		_generatorConnectionManager = new GeneratorConnectionManager(logicalToPhysicalMapList);
				
		//Generate the flow services.
		_flowServiceGenerator = new FlowServiceGenerator(_generatorConnectionManager,
												_codeGenMessages, genLog);
		try
		{
			// The components argument is null on a first generation, and the generator receives it
			// as is.
			_flowServiceGenerator.generateFlowServices(logicProcessModel, this.getGeneratedComponents());
		}
		catch(Exception e)
		{
			// Every failure, whatever its cause, is recorded in the shared list as an "unable to
			// connect" error before it is rethrown.
			_codeGenMessages.add(new CodeGenMessage(_mesgIdGenerator.nextInt(), "", "generator.unabletoconnect", "Error"));
			throw e;
		}
		// Generate the Triggers
		setTriggerGenerationFlags(logicProcessModel);
		// The trigger change flags set just above must be in place before this generator reads the
		// model.
		_triggerGenerator = new TriggerGenerator(_generatorConnectionManager,
												_codeGenMessages, genLog);
		try
		{
			_triggerGenerator.generateTriggers(logicProcessModel, this.getGeneratedComponents());
		}
		catch (GenerationException e)
		{
			throw e;
		}

        // Non-EDA models can reach this point with no handle, so one more fetch is attempted
        // before the EDA asset step.
        if(wmEDA == null)
				wmEDA = GeneratorToolUtils.getWmEDA();
				
		// The scalar-data record is generated only when an EDA handle could be obtained; otherwise
		// this step is skipped silently.
		if(wmEDA != null)
		{
			EDAAssetsGenerator edaAssetsGenerator =	new EDAAssetsGenerator(_generatorConnectionManager,
					_codeGenMessages, genLog, wmEDA); 
		edaAssetsGenerator.generateScalarDataNSRecord(logicProcessModel, this.getGeneratedComponents(), false);
		}	
		// Generate the PRT Fragments
		_prtFragmentGenerator =	new PRTFragmentGenerator(_generatorConnectionManager,
												_codeGenMessages, genLog, wmEDA);
		try
		{
			// When a receipt exists, only its recorded PRT fragments are passed on; otherwise the
			// generator receives null.
			if(this.getGeneratedComponents() != null)
			{
				_prtFragmentGenerator.generatePRTFragments(logicProcessModel, this.getGeneratedComponents().getPRTFragments());
			}
			else
			{
				_prtFragmentGenerator.generatePRTFragments(logicProcessModel, null);
			}
		}
		catch (GenerationException e)
		{
			throw e;
		}
	}
	
	public ILogicProcessGeneratedComponentsModel getGeneratedComponents()
	{
		return _generatedComponents;
	}

	/**
	 * Reads Generated Components from the Generation Receipt.
	 *
	 */
	private void readGeneratedComponentsFromGenerationReceipt
		(ILogicProcessModel logicProcessModel)
	{
		// The manager is a shared singleton, so the current process is set again before every
		// lookup.
		ProcessGenerationReceiptManager generationReceiptManager =
			ProcessGenerationReceiptManager.getInstance();
		generationReceiptManager.setProcess(process);
		//Initialize
		Vector<String> args = new Vector<String>();
		args.clear();
		args.add(logicProcessModel.getProcessLabel());
		args.add(logicProcessModel.getProcessVersion());
		
		try
		{
			logger.info(new CodeGenMessage(0, "", Messages.getString("generator.retrievingReceipt"), args, "Status"));
			//If the current model version has no earlier Generation Receipt,
			//we look for Generation Receipts with the same ProcessId. (Version
			//is ignored for this search)
			if(logicProcessModel.getIsModelVersionFirstGeneration())
			{
				// Searches by process id only, for a model whose version has never been generated
				// but whose id has.
				_generatedComponents = generationReceiptManager
				.getPreviousGenerationReceipt(logicProcessModel.getProcessId());
			}
			else
			{
				// Searches for the receipt of this exact id and version.
				_generatedComponents = generationReceiptManager
					.getPreviousGenerationReceipt(logicProcessModel);				
			}
		}
		catch(Exception e1)
		{
			// A failed read is logged and swallowed; generation then continues as if no receipt
			// existed.
			logger.info(new CodeGenMessage(0, "", Messages.getString("generator.retrievingReceiptFailed"), args, "Error", e1));
			_generatedComponents = null;
		}
	}

	/**
	 * Returns the live list, not a copy, so callers see messages added by later runs.
	 */
	public LinkedList getCodeGenMessages()
	{
		return _codeGenMessages;
	}
	
	/* Following overload is for ProcessModel Generation from ModelerFile */
	public IGeneratedProcessModel generateModel(
			IBusinessProcessDiagram businessProcessDiagram)
			throws SQLException, Exception
	{
		// Validation runs before parsing, so a failed check stops the run before anything is
		// generated. The parser gets the connection manager left by the previous run, or null
		// before the first one.
		ProcessGenerationValidator validator = new 
		ProcessGenerationValidator(businessProcessDiagram,genLog,logicalToPhysicalMapList);
		validator.validate();
		ModelerFileParser parser = new ModelerFileParser(genLog, _generatorConnectionManager);
		ILogicProcessModel logicProcessModel = parser.parseProcessModel(businessProcessDiagram);
		
		//generate the model using the lpm.
		try
		{
			// Runs the full pipeline; any failure is logged, its stack trace printed, and then
			// rethrown, so no receipt is saved.
			generateModel(logicProcessModel);
		}
		catch (Exception e)
		{
			logger.info(new CodeGenMessage(0, "", Messages.getString("generator.checkReceiptExistsFailed"), "Error", e));
			e.printStackTrace();
			throw e;
		}
		
		// The returned summary carries the process id, version and label, plus the regeneration
		// flag set at the end.
		IGeneratedProcessModel processModel = new GeneratedProcessModel();
		
		processModel.setProcessId(logicProcessModel.getProcessId());
		processModel.setProcessVersion(logicProcessModel.getProcessVersion());
		processModel.setProcessName(logicProcessModel.getProcessLabel());
		
		ProcessGenerationReceiptManager	generationReceiptManager =
				ProcessGenerationReceiptManager.getInstance();
		// The singleton is pointed at this process, id and version before the save below.
		generationReceiptManager.setProcess(process);
		generationReceiptManager.setProcessId(logicProcessModel.getProcessId());
		generationReceiptManager.setProecssVersion(logicProcessModel.getProcessVersion());
		// Records the package and the host and port map built during generation, so a later run
		// can compare servers against this receipt.
		logicProcessModel.getLogicProcessGeneratedComponentsModel().setGeneratedPackage(logicProcessModel.getPackageName());
		logicProcessModel.getLogicProcessGeneratedComponentsModel().set_serverMap(logicProcessModel.getLogicServerModels());
		Vector<String> args = new Vector<String>();
		args.add(logicProcessModel.getProcessLabel());
		args.add(logicProcessModel.getProcessVersion());
		logger.info(new CodeGenMessage(0, "", Messages.getString("generator.savingReceipt"), args, "Status"));
		//Iterate over the lpm, to check if there are any referenced processes called.
		Iterator stepIter = logicProcessModel.getLogicProcessSteps().values().iterator();
		// Scans all parsed steps for referenced-process start steps so that each one is stored in
		// the receipt.
		while(stepIter.hasNext())
		{
			ILogicProcessStepModel stepModel = (ILogicProcessStepModel)stepIter.next();
			if(stepModel instanceof ILogicReferencedProcessStartStepModel)
			{
				ILogicReferencedProcessStartStepModel refStepModel = (ILogicReferencedProcessStartStepModel)stepModel;
				String processId = refStepModel.getReferencedProcessId();
				boolean generatedRefProc = false;
				// The step id and label drop everything up to and including the 7-character
				// "PRESUB_" marker, for example "PRESUB_abc" becomes "abc"; a value without the
				// marker is kept unchanged.
				String stepId = (refStepModel.getStepId().indexOf("PRESUB_") > -1)? refStepModel.getStepId()
						.substring((refStepModel.getStepId().indexOf("PRESUB_")+7)): refStepModel.getStepId();
				String stepLabel = (refStepModel.getStepLabel().indexOf("PRESUB_") > -1)?
						refStepModel.getStepLabel().substring((refStepModel.getStepLabel().indexOf("PRESUB_")+7))
						: refStepModel.getStepLabel();
				IBusinessProcessDiagram refBpd = null;

				if (refBpd != null)
				{
					String referencedProcessLabel = refBpd.getProcessName();
					if(shouldGenerateReferencedProcess(referencedProcessLabel, stepLabel))
					{
						//Generate the processmodel
						logger.info(new CodeGenMessage(_mesgIdGenerator.nextInt(),stepId,stepLabel , 
								Messages.getString("generator.generatingRefProcess", new Object[]{referencedProcessLabel}), processId, "Status"));
						IGeneratedProcessModel returnedProcessModel = generateModel(refBpd);
						IData QosData = null;
						if(returnedProcessModel.getIsRegeneration())
						{
							//read process level Qos settings.
							QosData = GeneratorToolUtils.collectModelQOS(BpdUtil.getLogicalServersList(refBpd), refBpd.getProcessId(), refBpd.getProcessVersion(), _generatorConnectionManager);
							IDataCursor cursor= QosData.getCursor();
			            	if(cursor.first("LoggingLevel"))
			            		cursor.setValue(refBpd.getMinimumLoggingLevel());
							logger.info(new CodeGenMessage(0, "", Messages.getString("generator.readQOS"), referencedProcessLabel, "Status"));
						}
						//Upload the model
						uploadGeneratedProcess(refBpd);
						
						//QOS Support for reference Process in ModelerFiles
						//update model qos settings.
						if(returnedProcessModel.getIsRegeneration())
						{
							IDataCursor cursor= QosData.getCursor();
			            	if(cursor.first("LoggingLevel"))
			            		cursor.setValue(refBpd.getMinimumLoggingLevel());
			            	GeneratorToolUtils.resetModelQos(BpdUtil.getAllInternalPoolStepId(refBpd), QosData, BpdUtil.getLogicalServersList(refBpd), _generatorConnectionManager, refBpd.getProcessId(), refBpd.getProcessVersion());
							logger.info(new CodeGenMessage(0, "", Messages.getString("generator.updateQOS"), referencedProcessLabel, "Status"));
			            }
						
						if(returnedProcessModel.getIsRegeneration())
							GeneratorToolUtils.runServiceToUpdateQOSforPRT(BpdUtil.getLogicalServersList(refBpd), _generatorConnectionManager, returnedProcessModel,process);
						//end of support 
						//inform user to enable the model, incase enablement is pending
						checkReferencedProcessEnablment(refStepModel, refBpd,stepId,stepLabel);
							
						//Finally, save the version
						refStepModel.setReferencedProcessVersion(refBpd.getProcessVersion());
						String key = refBpd.getProcessId() + refBpd.getProcessVersion();
						logicProcessModel.getLogicProcessGeneratedComponentsModel().addReferencedStepModel(key, refStepModel);
						generatedRefProc = false;
					}
				}
				 if(generatedRefProc == false)
				 {
					 // The step is stored under the referenced process id in the components model
					 // that the save below persists.
					 logicProcessModel.getLogicProcessGeneratedComponentsModel().addReferencedStepModel(processId,refStepModel);
				 }
			}
		}
		//save the generation receipt
		try
		{
			// Only a SQLException is logged as a failure here; other exceptions from the save
			// propagate without a message.
			generationReceiptManager.save(logicProcessModel.getLogicProcessGeneratedComponentsModel());
		}
		catch(SQLException e)
		{
			logger.info(new CodeGenMessage(0, "", Messages.getString("generator.savingReceiptFailed"), args, "Failure"));
			throw e;
		}
		// Regeneration means a receipt existed for this exact id and version. A new model gives
		// first=true, so false; a new version gives (false, true), so false; an unchanged version
		// gives (false, false), so true.
		boolean regeneration = false;
		if ((!logicProcessModel.getIsModelFirstGeneration()) && (!logicProcessModel.getIsModelVersionFirstGeneration()))
			regeneration = true;
		processModel.setisRegeneration(regeneration);
		return processModel;
	}
	
	/**
	 * Deploys the diagram's metadata through MetadataDeployer into the audit database: set the
	 * model file, load it, mark the process type, then deploy locally. A null diagram does
	 * nothing.
	 */
	protected void uploadGeneratedProcess(final IBusinessProcessDiagram bpd)
	{
		if(bpd != null)
		{
			String processId = bpd.getProcessId();
			String processName = bpd.getProcessName();
			try
			{
				try
				{
					MetadataDeployer metadataDeployer =
						new MetadataDeployer(bpd, process.getProcessFilePath(),
								new ProcessAuditJDBCConnection(GeneratorToolUtils.loadDbProperties(process)),
								_generatorConnectionManager);
					metadataDeployer.setModelFile(bpd);
					metadataDeployer.loadModelFile();
					metadataDeployer.setPRTProcessType();			
					
					metadataDeployer.localJDBCDeploy();
				}
				catch(Exception e)
				{
					// A failed deploy is reported as a warning and returns early, so the success
					// message below is not logged; the error is not rethrown.
					e.printStackTrace();
					Vector<String> args = new Vector<String>();
					args.add(processName);
					logger.info(new CodeGenMessage(_mesgIdGenerator.nextInt(), "", 
								Messages.getString("generator.upload.failed", new Object[]{processName}), args, "Warning", e));
					return;
				}
			}
			finally
			{
			}
			// Reached only when the deploy completed without an exception.
			Vector<String> args = new Vector<String>();
			args.add(processName);
			logger.info(new CodeGenMessage(_mesgIdGenerator.nextInt(), "", 
					Messages.getString("generator.upload.success", new Object[]{processName}), args, "Success"));
		}
	}

	private void checkReferencedProcessEnablment( ILogicReferencedProcessStartStepModel logicProcessStepModel, 
			IBusinessProcessDiagram bpd, String stepId, String stepName)
	{
		String refProcessID = logicProcessStepModel.getReferencedProcessId();
		// Only warns when the referenced process has no receipt; the enablement check below still
		// runs either way.
		if(!FlowServiceUtils.isProcessGenerated(logicProcessStepModel))
		{
			logger.info(new CodeGenMessage(_mesgIdGenerator.nextInt(),stepId,stepName 
					, Messages.getString("generator.checkRefProcReceiptNotExists"), refProcessID, "Warning"));
		}
		// Enablement is read from the audit database for the referenced process id and the
		// diagram's version, which stays null when no diagram is given.
		ProcessAuditJDBCConnection dbConnection = new ProcessAuditJDBCConnection(
				GeneratorToolUtils.loadDbProperties(process));
		String refProcessModelVersion = null;
		if(bpd != null)
		{
			refProcessModelVersion = bpd.getProcessVersion();
		}
		try
		{
			// A result of 0 is treated as not enabled and produces a warning naming the process;
			// any other value passes silently.
			if(dbConnection.isProcessEnabled(refProcessID, refProcessModelVersion) == 0)
			{
				logger.info(new CodeGenMessage(_mesgIdGenerator.nextInt(), stepId,stepName 
						, Messages.getString("generator.checkRefProcEnable"), bpd.getProcessName(), "Warning"));
			}
		}
		catch (SQLException e)
		{
			// Database errors are logged and not rethrown, so enablement checking never stops
			// generation.
			logger.info(new CodeGenMessage(0, "", e.getMessage(), "Error", e));
		}
	}
	
	private boolean shouldGenerateReferencedProcess(String refProcName, String stepName)
	{
		//Generation of referenced processes is not enabled.
		return false;
	}
	
	/**
	 * Sets flags to indicate whether this is the first generation or not.
	 * @param logicProcessModel
	 * @throws SQLException
	 */
	private void setFlowGenerationFlags(ILogicProcessModel logicProcessModel)
		throws SQLException
	{
		// There are three outcomes. A receipt for this id and version gives (first=false,
		// versionFirst=false). A receipt for the id only gives (false, true). No receipt at all
		// gives first=true and leaves the version flag unchanged.
		ProcessGenerationReceiptManager processGenerationReceiptManger =
			ProcessGenerationReceiptManager.getInstance();
		//Adding "process" reference to the ProcessGenrationReceiptManager
		processGenerationReceiptManger.setProcess(process);
		if(!processGenerationReceiptManger
			.generationReceiptExists(logicProcessModel))
		{
			// Second lookup by process id alone, ignoring the version.
			if(processGenerationReceiptManger
				.generationReceiptExists(logicProcessModel.getProcessId()))
			{
				//This model version changed. There IS a generation receipt
				//for the unchanged processesID.
				logicProcessModel.setIsModelFirstGeneration(false);
				logicProcessModel.setIsModelVersionFirstGeneration(true);
			}
			else
			{
				//No generation receipt with this processId exists.
				logicProcessModel.setIsModelFirstGeneration(true);
			}
		}
		else
		{
			//The generation receipt exists for this specific model.
			logicProcessModel.setIsModelFirstGeneration(false);
			// Both false means the later receipt read uses the exact id and version lookup.
			logicProcessModel.setIsModelVersionFirstGeneration(false);
		}
	}

	/**
	 * Sets flags indicating trigger changes. Called before trigger generation.
	 * @param logicProcessModel
	 */
	private void setTriggerGenerationFlags(ILogicProcessModel logicProcessModel)
	{
		// set both to true
		logicProcessModel.setIsSubscriptionTriggerChange(true);
		logicProcessModel.setIsTransitionTriggerChange(true);

		// determine if need to update subscription trigger
		setSubscriptionTriggerFlag(logicProcessModel);

		// determine if need to update transition trigger
		setTransitionTriggerFlag(logicProcessModel);
	}

	/**
	 * Sets flags for indicating change in subcription triggers.
	 * @param logicProcessModel
	 */
	@SuppressWarnings({ "unused", "unchecked" })
	private void setSubscriptionTriggerFlag(ILogicProcessModel logicProcessModel)
	{
		// assume true
		logicProcessModel.setIsSubscriptionTriggerChange(true);

		// if not first generation
		if (!logicProcessModel.getIsModelFirstGeneration())
		{
			// On a first generation the flag stays true. From here on the flag only ever moves
			// back to true, so no later check can undo an earlier change. Documents map to logical
			// servers and filters are collected into sets, for both the receipt and the current
			// model.
			logicProcessModel.setIsSubscriptionTriggerChange(false);

			HashMap generatedSubscriptionDocs = new HashMap();
			HashMap currentSubscriptionDocs = new HashMap();
			HashSet generatedFilters = new HashSet();
			HashSet currentFilters = new HashSet();
			boolean oldNoneStartEvent = false;
			boolean currentNoneStartEvent = false;

			ILogicProcessGeneratedComponentsModel generatedComponents = getGeneratedComponents();
			if(generatedComponents != null)
			{
				// A version change forces the flag, but the comparison still runs, because it may
				// also force the transition flag.
				if(!logicProcessModel.getProcessVersion().equals(generatedComponents.get_processVersion()))
				{
					logicProcessModel.setIsSubscriptionTriggerChange(true);
				}
				// get all the subscribed document for each step in the generated model.
				HashMap generatedFlowSteps = generatedComponents.getProcessStepGeneratedComponentModels();
				// The step ids stored in the receipt are iterated to rebuild the previously
				// subscribed documents and filters.
				Set generatedStepIdKeys = generatedFlowSteps.keySet();
				Iterator generatedStepIter = generatedStepIdKeys.iterator();
				while(generatedStepIter.hasNext())
				{
					String generatedStepId = generatedStepIter.next().toString();
					ILogicProcessStepGeneratedComponentModel generatedStepModel =
						(ILogicProcessStepGeneratedComponentModel)
											generatedFlowSteps.get(generatedStepId);

					HashSet subDocs = generatedStepModel.getInputSubscribedDocs();
					Iterator docIter =  subDocs.iterator();
					while(docIter.hasNext())
					{
						// A step's filter is added once for each document it subscribes to, so
						// steps without documents add no filter. If two steps subscribe to the
						// same document, the later step's server wins.
						generatedSubscriptionDocs.put(docIter.next().toString(),generatedStepModel.getLogicServer());
						generatedFilters.add(generatedStepModel.getSubscriptionFilter());
					}

					// The receipt stores step types as strings, so the enum's string form is
					// compared.
					if(generatedStepModel.getStepType().equals(ILogicProcessStepModel.StepType.NONE_START_EVENT.toString()))
					{
						oldNoneStartEvent = true;
					}
				}

				//Current set of ILogicProcessStepModels.
				HashMap currentFlowSteps = logicProcessModel.getLogicProcessSteps();
				Set currentStepIdKeys = currentFlowSteps.keySet();
				Iterator currentStepIter = currentStepIdKeys.iterator();
				while(currentStepIter.hasNext())
				{
					String currentStepId = currentStepIter.next().toString();
					ILogicProcessStepModel stepModel =
							(ILogicProcessStepModel)currentFlowSteps.get(currentStepId);
						HashMap subscribedDocuments =
							stepModel.getLogicProcessStepSubscribedDocumentModel();
					Set subscribedKeys = subscribedDocuments.keySet();
					Iterator subscribedIter = subscribedKeys.iterator();
					while(subscribedIter.hasNext())
					{
						// The map key is replaced by the model's own qualified name, and that name
						// is what gets compared.
						String documentQualifiedName =(String)subscribedIter.next();
						ILogicProcessStepSubscribedDocumentModel logicProcessStepSubscribedDocumentModel = (ILogicProcessStepSubscribedDocumentModel)
								subscribedDocuments.get(documentQualifiedName);
						// Null entries are skipped, so they count neither as documents nor as
						// filters.
						if(logicProcessStepSubscribedDocumentModel!= null)
						{
							documentQualifiedName =logicProcessStepSubscribedDocumentModel.getDocumentQualifiedName();
							currentSubscriptionDocs.put(documentQualifiedName, logicProcessStepSubscribedDocumentModel.getLogicalServer());
							currentFilters.add(logicProcessStepSubscribedDocumentModel.getDocumentFilterExpression());
						}
					}
					if(stepModel.getStepType().
							equals(ILogicProcessStepModel.StepType.NONE_START_EVENT.toString()))
					{
						currentNoneStartEvent = true;
					}
				}
			}
			else
			{
				//No Generated Components available.
				logicProcessModel.setIsSubscriptionTriggerChange(true);
			}

			// Matching counts are required before any element check. For example, two previous
			// documents against three current ones forces the flag without further comparison.
			try
			{
				//Compare the number of subscribed documents and filters.
				if(generatedSubscriptionDocs.size() == currentSubscriptionDocs.size()
						&& currentFilters.size() == generatedFilters.size())
				{
					//Verify that each generation filter indeed appears in the current expression
					Iterator filterIter = generatedFilters.iterator();
					// Checking containment in one direction is enough here: two sets of equal size
					// where every element of one is in the other are equal.
					while(filterIter.hasNext()){
						Object filter = filterIter.next();
						if(!currentFilters.contains(filter)){
							//previous filter no longer specified, replace with new filter.
							logicProcessModel.setIsSubscriptionTriggerChange(true);
							// Returning skips the none-start check, which could only set the
							// already-true flag again.
							return;
						}
					}

					// Each current document must also be in the receipt and map to a server with
					// the same host and port.
					Set ikeys = currentSubscriptionDocs.keySet();
					Iterator currentDocIter = ikeys.iterator();
					while(currentDocIter.hasNext())
					{
						String currentDoc = currentDocIter.next().toString();
						String currentDocLogicServer = (String)currentSubscriptionDocs.get(currentDoc);

						//Are all the documents there which were there earlier
						//and checking of there physical servers have been moved
						if(generatedSubscriptionDocs.containsKey(currentDoc))
						{
							// Logical server names may differ as long as they resolve to the same
							// host and port.
							String generatedDocLogicServer = (String)generatedSubscriptionDocs.get(currentDoc);

							if(!isSameLogicalPhysicalServer(generatedDocLogicServer, currentDocLogicServer
															, generatedComponents, logicProcessModel))
							{
								logicProcessModel.setIsSubscriptionTriggerChange(true);
								// Breaks out of the document loop only; the none-start comparison
								// below still runs.
								break;
							}
						}
						else
						{
							//A new document has replaced a document on the previous version
							logicProcessModel.setIsSubscriptionTriggerChange(true);
							//The set of subscribed documents has changed, so the transition
							//triggers should also be regenerated.
							logicProcessModel.setIsTransitionTriggerChange(true);
							// A document the receipt lacks also forces transition trigger
							// regeneration, then the method ends.
							return;
						}
					}
				}
				else
				{
					//The number of subscribed documents or filters has changed
					logicProcessModel.setIsSubscriptionTriggerChange(true);
				}

				//If the gen compo's have a none start event and the current model does not or vice versa, then change trigger must be regenerated
				if(oldNoneStartEvent != currentNoneStartEvent)
				{
					// Adding or removing a none start event changes the subscription trigger even
					// when the documents are identical.
					logicProcessModel.setIsSubscriptionTriggerChange(true);
				}
			}catch(Exception e)
			{
				// Any exception during the comparison is logged and resolved by forcing
				// regeneration.
				logger.info(new CodeGenMessage(0, "", e.getMessage(), "Error", e));
				//if the comparison fails, set to true
				logicProcessModel.setIsSubscriptionTriggerChange(true);
			}
		}
	}

	/**
	 * Compares the host first and then the port, looking up the current name in the model's server
	 * map and the generated name in the receipt's map. For example, "LS1" at a:5555 and "LS2" at
	 * a:5555 count as the same. Both names must be keys in their maps.
	 */
	private boolean isSameLogicalPhysicalServer(String generatedLogicServer, String currentLogicServer, ILogicProcessGeneratedComponentsModel generatedComponents, ILogicProcessModel lpm)
	{
		ILogicServerConnectionModel currentConnectionModel = lpm.getLogicServerModels().get(currentLogicServer);

		ILogicServerConnectionModel generatedConnectionModel = generatedComponents.get_serverMap().get(generatedLogicServer);

		if(!currentConnectionModel.getHost().equals(generatedConnectionModel.getHost()))
		{
			return false;
		}else if(!currentConnectionModel.getPort().equals(generatedConnectionModel.getPort()))
		{
			return false;
		}else
		{
			return true;
		}
	}

	/**
	 * Runs only when a receipt should exist. It stops at the first difference found and only ever
	 * sets the flag to true, never clears it.
	 */
	private void setTransitionTriggerFlag(ILogicProcessModel logicProcessModel)
	{
		// if not first generation
		if (!logicProcessModel.getIsModelFirstGeneration())
		{
			ILogicProcessGeneratedComponentsModel generatedComponents = getGeneratedComponents();

			//Check to see if the PTE volatility has changed.
			if(generatedComponents != null && generatedComponents.getVolPTE() != logicProcessModel.getIsVolatilePTE())
			{
				// A change in whether the process transition engine is volatile forces new
				// transition triggers.
				logicProcessModel.setIsTransitionTriggerChange(true);
				return;
			}

			if(generatedComponents != null)
			{
				//Compare the current model to previous model
				HashMap generatedFlowSteps = generatedComponents.getProcessStepGeneratedComponentModels();
				HashMap currentFlowSteps = logicProcessModel.getLogicProcessSteps();

				// A different step count is enough to force regeneration, without comparing the
				// steps themselves.
				if(currentFlowSteps.size() != generatedFlowSteps.size()){
					logicProcessModel.setIsTransitionTriggerChange(true);
					return;
				}

				Set currentStepIdKeys = currentFlowSteps.keySet();
				Iterator currentStepIter = currentStepIdKeys.iterator();
				while(currentStepIter.hasNext()){
					String currentStepId = currentStepIter.next().toString();
					ILogicProcessStepModel stepModel =
							(ILogicProcessStepModel)currentFlowSteps.get(currentStepId);

					//If the StepId does not exist in the MSTG's then the model has been chaged.
					if(!generatedFlowSteps.containsKey(currentStepId))
					{
						// A current step id that the receipt lacks means the step graph changed.
						logicProcessModel.setIsTransitionTriggerChange(true);
						return;
					}

					//check to see if the physical servers have changed.
					String currentlogicServer = stepModel.getLogicServerModel().getLogicServer();
					// Each step must match its receipt entry on physical server, logical server
					// name and step type, checked in that order.
					ILogicProcessStepGeneratedComponentModel generatedStepModel
						= (ILogicProcessStepGeneratedComponentModel) generatedFlowSteps.get(currentStepId);

					if(!isSameLogicalPhysicalServer(generatedStepModel.getLogicServer(), currentlogicServer
							, generatedComponents, logicProcessModel)){
						logicProcessModel.setIsTransitionTriggerChange(true);
						return;
					}

					//check to verify that the steps are still in the same Logical Server name
					if(!generatedStepModel.getLogicServer().equals(currentlogicServer)){
						// The same host and port is not enough on its own; the logical name must
						// also be unchanged.
						logicProcessModel.setIsTransitionTriggerChange(true);
						return;
					}

					//check to see if the StepType has changed for the same StepID
					if(!generatedStepModel.getStepType().equals(stepModel.getStepType().name())){
						// The receipt stores the type's name, so it is compared against the enum's
						// name().
						logicProcessModel.setIsTransitionTriggerChange(true);
						return;
					}
				}

			}else{
				//generated components are null, force true triggers
				logicProcessModel.setIsTransitionTriggerChange(true);
			}
		}
	}

	 /**
	  * Must be set before any generation, since connection managers and server models are built
	  * from this map.
	  */
	 public void setLogicalToPhysicalMapList (Properties propertyList){
		 logicalToPhysicalMapList = propertyList;
	 }

	 /**
	  * This check is needed to
	  * A) Make sure IS server entry are correct
	  * B) Set Host and port information to LogicServerModel.
	  *
	  */
	@SuppressWarnings("unchecked")
	private void testAndSetCurrentlyUsedLogicalServers(ILogicProcessModel logicProcessModel)
	throws IntegrationServerConnectionException {

		// The step set is reduced to distinct logical server names, and a connection is opened to
		// each. The first failure is rethrown as IntegrationServerConnectionException carrying
		// only the message, and it aborts before any server model is set.
		HashMap currentFlowSteps = logicProcessModel.getLogicProcessSteps();
		HashSet logicServerList = new HashSet();
		Set stepIdKeys = currentFlowSteps.keySet();
		Iterator stepIter = stepIdKeys.iterator();
		while(stepIter.hasNext()){
			String currentStepId = stepIter.next().toString();
			ILogicProcessStepModel stepModel =
					(ILogicProcessStepModel)currentFlowSteps.get(currentStepId);
			String stepLogicServer = stepModel.getLogicServerModel().getLogicServer();
			if(!logicServerList.contains(stepLogicServer)){
				logicServerList.add(stepLogicServer);
			}
		}

		Iterator serverIter = logicServerList.iterator();
		while(serverIter.hasNext()){
			IIntegrationServerClient isServerClient = null;
			String logicServer = (String)serverIter.next();
			try {
				// Only whether the connection can be opened matters here.
				isServerClient = _generatorConnectionManager.getConnectionToIS(logicServer);
			} catch (Exception e) {
				IntegrationServerConnectionException ex = new IntegrationServerConnectionException(e.getMessage());
				throw ex;
			}
		}
		setLogicServerModels(logicProcessModel,logicServerList);
	}

	/**
	 * Replaces the model's whole server map with host and port entries built from the physical
	 * servers mapped to each logical name. Every name must be present in logicalToPhysicalMapList.
	 */
	private ILogicProcessModel setLogicServerModels(ILogicProcessModel logicProcessModel
			, HashSet currentLogicalServersUsedList){
		Map<String, ILogicServerConnectionModel> lServerModelMap =new HashMap<String, ILogicServerConnectionModel>();
		Iterator serverIter = currentLogicalServersUsedList.iterator();
		while(serverIter.hasNext()){
			ILogicServerConnectionModel lsConnectionModel = new LogicServerConnectionModel();
			String logicalServerName = (String)serverIter.next();
			// GeneratorConnectionManager splits the physical server into an array, with the host
			// at index 0 and the port at index 1.
			String physicalServer = ((ISConnectionSpec)logicalToPhysicalMapList.get(logicalServerName)).getPhysicalServer();
			String[] connectionParams = GeneratorConnectionManager.getConnectionHostAndPort(physicalServer);
			lsConnectionModel.setHost(connectionParams[0]);
			lsConnectionModel.setPort(connectionParams[1]);
			lServerModelMap.put(logicalServerName,lsConnectionModel);
		}
		logicProcessModel.setLogicServerModels(lServerModelMap);
		return logicProcessModel;
	}
	
	public IGeneratorConnectionManager getConnectionManager()
	{
		return _generatorConnectionManager;
	}

	/**
	 * Generates the flow service of a single step and updates the generation receipt.
	 * @param stepModel the step to generate
	 * @param bpd the process diagram the step belongs to
	 * @param mapType "INPUTMAP" or "OUTPUTMAP" for referenced process and container steps
	 * @return false if the step was not generated
	 **/
	public boolean generateFlowService(IStep stepModel, IBusinessProcessDiagram bpd, String mapType) throws Exception
	{
		// Regenerates one step. It parses just that step into a model, sets the receipt flags,
		// loads the receipt, verifies servers, skips on process-wide changes, derives the step
		// key, checks the name is unique, generates, then patches and saves the receipt.
		boolean flowServiceGenerated = true;
		try
		{
			// The parser gets the manager from before this call's replacement on the next line.
			ModelerFileParser parser = new ModelerFileParser(genLog, _generatorConnectionManager);
			// The default step key is the step's uid; the prefix and suffix rules below can change
			// it.
			String stepId = stepModel.getUid().toString(); 

			_generatorConnectionManager = new GeneratorConnectionManager(logicalToPhysicalMapList);

			ILogicProcessModel logicProcessModel = parser.parseProcessStep(bpd, stepModel);

			Vector<String> args = new Vector<String>();
			args.clear();
			args.add(logicProcessModel.getProcessLabel());
			args.add(logicProcessModel.getProcessVersion());
			
			try
			{
				// This path logs to the generation console rather than the class logger.
				GenerationConsoleUtil.log(new CodeGenMessage(0, "", Messages.getString("generator.checkReceiptExists"), args, "Status"));
				setFlowGenerationFlags(logicProcessModel);
			}
			catch(SQLException e1)
			{
				GenerationConsoleUtil.log(new CodeGenMessage(0, "", Messages.getString("generator.checkReceiptExistsFailed"), args, "Error", e1));
				throw e1;
			}
				
			//Read in the generation receipt.
			//If the first generation flag is set , then there is no receipt.
			if (!logicProcessModel.getIsModelFirstGeneration() )
			{
				// Loads the receipt that the step entry is merged into before saving.
				readGeneratedComponentsFromGenerationReceipt(logicProcessModel);
			}
			else
			{
				_generatedComponents = null;
			}

			_flowServiceGenerator = new FlowServiceGenerator(_generatorConnectionManager,
																	_codeGenMessages, genLog);
			try{
				testAndSetCurrentlyUsedLogicalServers(logicProcessModel);
			} catch(IntegrationServerConnectionException e){
				throw e;
			}

			//Skip the step if process wide properties changed since the last generation
			if(!logicProcessModel.getIsModelFirstGeneration() && processWidePropertiesChanges(logicProcessModel))
			{
				// Returns without generating when the id, version, package or label differ from
				// the receipt. The check is skipped on a first generation, when there is no
				// receipt.
				return false;
			}

			IInvokeStep invokeStep;
			if(stepModel instanceof IInvokeStep)
			{
				invokeStep = (IInvokeStep)stepModel;
				IInvokeStep.InvokeType invokeType = invokeStep.getInvokeType();
				if(invokeType.equals(IInvokeStep.InvokeType.REFPROCESS))
				{
					// For referenced-process invokes the key depends on the map side: uid "42"
					// becomes "PRESUB_42" for the input map and "POSTSUB_42" for the output map.
					// Any other map type keeps the plain uid.
					if(mapType.equals("INPUTMAP"))
					{
						stepId = "PRESUB_" + invokeStep.getUid().toString();
					}
					else if(mapType.equals("OUTPUTMAP"))
					{
						stepId = "POSTSUB_" + invokeStep.getUid().toString();
					}
				}
			}

			if(stepModel instanceof IContainerStep)
			{
				IContainerStep containerStep = (IContainerStep)stepModel;
				if(mapType.equals("INPUTMAP"))
				{
					// Container steps use suffixes instead, so uid "42" becomes "42_Start" or
					// "42_End"; this rule is applied last.
					stepId = containerStep.getUid().toString() + "_Start";
				}
				else if(mapType.equals("OUTPUTMAP"))
				{
					stepId = containerStep.getUid().toString() + "_End";
				}
			}
			// A scrubbed name already used by another generated step aborts this step with false
			// before anything is generated or saved.
			if(!isStepNameValid(logicProcessModel, stepId))
			{
				String label = Messages.getString("StepWiseGenerationValidator.Error.DuplicateStepNameMsg", new Object[]{stepId, stepId});
				return false;
			}
				_flowServiceGenerator = new FlowServiceGenerator(_generatorConnectionManager,
																		_codeGenMessages, genLog);
					// Generates only the service for this key, using the previous receipt's
					// components.
					_flowServiceGenerator.generateFlowService(logicProcessModel, _generatedComponents, stepId);
					//save the generation receipt
					ProcessGenerationReceiptManager generationReceiptManager = ProcessGenerationReceiptManager.getInstance();
					generationReceiptManager.setProcessId(logicProcessModel.getProcessId());
					generationReceiptManager.setProecssVersion(logicProcessModel.getProcessVersion());
					//Without an existing receipt, save the new one.
					//Otherwise replace this step's entry in the existing receipt and save it.
					if(_generatedComponents == null)
					{
						// Without a receipt, the freshly parsed components become the whole
						// receipt.
						logicProcessModel.getLogicProcessGeneratedComponentsModel().setGeneratedPackage(logicProcessModel.getPackageName());
						logicProcessModel.getLogicProcessGeneratedComponentsModel().set_serverMap(logicProcessModel.getLogicServerModels());
						generationReceiptManager.save(logicProcessModel.getLogicProcessGeneratedComponentsModel());
					}
					else
					{
						// The new entry for this key, taken from the parse just done.
						ILogicProcessStepGeneratedComponentModel logicProcessStepGeneratedComponentModel = 
								logicProcessModel.getLogicProcessGeneratedComponentsModel().getProcessStepGeneratedComponentModel(stepId);
						// A subscription filter stored in the receipt is copied onto the new
						// entry, so regenerating one step does not drop it.
						if(_generatedComponents.getProcessStepGeneratedComponentModel(stepId) != null)
							if(_generatedComponents.getProcessStepGeneratedComponentModel(stepId).getSubscriptionFilter() != null)
								logicProcessStepGeneratedComponentModel.setSubscriptionFilter(_generatedComponents.getProcessStepGeneratedComponentModel(stepId).getSubscriptionFilter());
						logicProcessModel.getLogicProcessGeneratedComponentsModel().setGeneratedPackage(logicProcessModel.getPackageName());
						// Removing before adding replaces the step's entry and leaves every other
						// step in the receipt untouched.
						_generatedComponents.removeProcessStepGeneratedComponentModel(stepId);
						_generatedComponents.addProcessStepGeneratedComponentModel(stepId, logicProcessStepGeneratedComponentModel);
						// Old server entries go in first and current ones overwrite them by name.
						// For example, old {LS1:a, LS2:b} with new {LS1:c} gives {LS1:c, LS2:b}.
						Map<String, ILogicServerConnectionModel> logicalServerMap = new HashMap<String, ILogicServerConnectionModel>();
						if(_generatedComponents.get_serverMap() != null)
						{
							logicalServerMap.putAll(_generatedComponents.get_serverMap());
						}
						logicalServerMap.putAll(logicProcessModel.getLogicServerModels());
						_generatedComponents.set_serverMap(logicalServerMap);
						try
						{
							generationReceiptManager.save(_generatedComponents);
						}
						catch(SQLException e)
						{
							GenerationConsoleUtil.log(new CodeGenMessage(0, "", Messages.getString("generator.savingReceiptFailed"), args, "Failure"));
							throw e;
						}
					}	
		}
		catch(Exception e)
		{
			// Any exception from this path is recorded with the step's logical server, logged and
			// rethrown; the early false returns above bypass this.
			_codeGenMessages.add(new CodeGenMessage(_mesgIdGenerator.nextInt(), "", "generator.unabletoconnect", stepModel.getLogicalServer(), "Error"));
			logger.info(new CodeGenMessage(_mesgIdGenerator.nextInt(), "", "generator.unabletoconnect", stepModel.getLogicalServer(), e));
			throw e;
		}
		// True once the step was generated and the receipt saved.
		return flowServiceGenerated;
	}
	
	/**
	 * Enables the uploaded model version on an Integration Server through the wm.prt.model
	 * enableProcessForExecution service. Every failure is logged as a warning and rethrown as
	 * GenerationException.
	 */
	public void enableModelAfterUpload(IBusinessProcessDiagram businessProcessDiagram)
	throws GenerationException{
		 IIntegrationServerClient client = null;
		 int disableVersion = -1;
		try {
			ProcessAuditJDBCConnection dbConnection =
				new ProcessAuditJDBCConnection(GeneratorToolUtils.loadDbProperties(process));
			String logicServer = null;
			Iterator serverKeyIter = logicalToPhysicalMapList.keySet().iterator();
			// Only the first key is used, and Hashtable key order is not defined. With an empty
			// map the client stays null, the clearCache call below fails, and the failure ends in
			// the GenerationException.
			if(serverKeyIter.hasNext())
			{
				String key = (String)serverKeyIter.next();
				logicServer = key;
			}
			if(logicServer != null)
			{
				try
				{
					client = _generatorConnectionManager.getConnectionToIS(logicServer);
				}
				catch (Exception e)
				{
					IntegrationServerConnectionException ex = new IntegrationServerConnectionException(e.getMessage());
					throw ex;
				}
			}
			// Read before enabling, so it is the version enabled until now; the comparison below
			// uses it.
			disableVersion = dbConnection.getCurrentEnabledModelVersion(businessProcessDiagram.getProcessId());
			IData pipeline = IDataFactory.create();
			IDataCursor cursor = pipeline.getCursor();  
			String processId = businessProcessDiagram.getProcessId();
			String version = businessProcessDiagram.getProcessVersion();
			// The process id is placed twice, under two key names, along with the version.
			cursor.insertAfter("procID", processId);
			cursor.insertAfter("ProcessModelID", processId);
			cursor.insertAfter("ProcessModelVersion", version);
			// Clears the client's cache before the enable call.
			client.clearCache();
			client.invoke("wm.prt.model", "enableProcessForExecution", pipeline);
			// A message appears only when a different positive version had been enabled. For
			// example, 2 against "3" logs it, while -1 or 0 does not. A non-numeric version throws
			// here and ends in the warning below.
			if(disableVersion > 0 && disableVersion != Integer.parseInt(businessProcessDiagram.getProcessVersion()))
			{
				genLog.log(new CodeGenMessage(_mesgIdGenerator.nextInt(), null
						, Messages.getString("generator.enableModelVersion"), version, "Status"));
			}
		} catch (Exception e) {
			genLog.log(new CodeGenMessage(_mesgIdGenerator.nextInt(), "", Messages.getString("generator.unableToEnableModel"), "Warning"));
			throw new GenerationException(e);
	    }
	}
	
	/**
	 * This method looks for changes to process wide properties like process version, processLabel etc to determine whether a step model should be re-generated or not. 
	 */
	public boolean processWidePropertiesChanges(ILogicProcessModel lpm){
		// Relies on _generatedComponents being loaded from a receipt. Id and version must always
		// match, while package and label are compared only when the receipt holds them.
		boolean changed = false;
		if(!lpm.getProcessId().equals(_generatedComponents.get_processId()))
			return true;
		if(!lpm.getProcessVersion().equals(_generatedComponents.get_processVersion()))
		{
			return true;
		}
		if(_generatedComponents.getGeneratedPackage() != null)
			if(!lpm.getPackageName().equals(_generatedComponents.getGeneratedPackage()))
				return true; 
		if(_generatedComponents.get_processLabel() != null)
			if(!lpm.getProcessLabel().equals(_generatedComponents.get_processLabel()))
				return true; 
		return changed;
	}
	
	/**
	 * This method checks that no other generated step already uses the scrubbed name of the given step.
	 */
	public boolean isStepNameValid(ILogicProcessModel lpm, String stepId)
	{
		// With no receipt, every name is accepted.
		boolean valid = true;
		if(_generatedComponents == null)
			return valid;
		HashMap currentFlowSteps = lpm.getLogicProcessSteps();
		ILogicProcessStepModel stepModel = (ILogicProcessStepModel)currentFlowSteps.get(stepId);
		// The step key must be present in the model's steps. Its label is scrubbed against the
		// given character set, the same way generated names are formed.
		String stepName =
				BpdUtil.scrubLabel(stepModel.getStepLabel(),stepModel.getStepId(), "- #&@^!%*:$./\\`;,~+=)(|}{][><\"");
		Set stepIdKeys = _generatedComponents.getProcessStepGeneratedComponentModels().keySet();
		HashMap existingFlowSteps = _generatedComponents.getProcessStepGeneratedComponentModels();
		Iterator stepIter = stepIdKeys.iterator();
		while(stepIter.hasNext())
		{
			String existingStepId = stepIter.next().toString();
			ILogicProcessStepGeneratedComponentModel generatedStepModel = (ILogicProcessStepGeneratedComponentModel)
					existingFlowSteps.get(existingStepId);
			String existingStepName = generatedStepModel.getProcessStepLabel();
			// An entry for the same step id is excluded, so regenerating a step never clashes with
			// its own earlier entry; empty or missing stored labels never match.
			if(existingStepName != null && !existingStepName.equals("") &&
					existingStepName.equals(stepName) && !(generatedStepModel.getProcessStepId().equals(stepId)))
			{
				return false;
			}	
		}
		return valid;
	}
}
