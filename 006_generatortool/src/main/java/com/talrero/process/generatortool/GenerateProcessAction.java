/*
 * Generates code for one business process diagram and then uploads its metadata, logging each
 * stage as a CodeGenMessage. run is the single entry point: it validates the model, checks
 * database connectivity, generates, captures the model QoS, uploads metadata, restores QoS, and
 * optionally triggers a PRT QoS update and auto-enable. Both the diagram and the Process must be
 * supplied before run is called, through the two-argument constructor or setBpd. Validation or
 * database failures end the run early after a failure log; any other Throwable inside the try is
 * logged by the outer catch and not rethrown.
 */
package com.talrero.process.generatortool;

import com.talrero.process.generator.CodeGenMessage;
import com.talrero.process.generator.model.IGeneratedProcessModel;
import com.talrero.process.generatortool.console.GenerationConsoleUtil;
import com.talrero.process.metadatadeployer.ProcessAuditJDBCConnection;
import com.talrero.process.model.BpdUtil;
import com.talrero.process.model.IBusinessProcessDiagram;
import com.talrero.process.model.validator.ProcessModelValidator;
import com.wm.data.IData;
import com.wm.data.IDataCursor;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import org.apache.log4j.Logger;

public class GenerateProcessAction {
	public static final String LOGGER_COMPONENT_NAME = "Modeler";
	public static final String LOGGER_FACILITY_NAME = "Generator";
	private UploadMetadataAction  uploadAction;
	/**
	 * Defaults to false and has no setter here; when true, run logs a metadata-extraction warning
	 * right after the start message.
	 */
	boolean logMetadataExtractionWarning = false;
	private IBusinessProcessDiagram bpd ;
	private Process process;
	private static Logger logger = Logger.getLogger(GenerateProcessAction.class);

	public GenerateProcessAction (){
		
	}
	public GenerateProcessAction (IBusinessProcessDiagram bpd, Process process){
		this.process = process;
		this.bpd = bpd;
		
	}
		/**
		 * The steps before the try are not covered by its catch, so a null diagram or process
		 * there reaches the caller as a NullPointerException.
		 */
		public void run()
		{
			IBusinessProcessDiagram processDiagram =getBpd();
			processDiagram.initTransitionColor();
				IBusinessProcessDiagram bpd = getBpd();
				ProcessModelGenerator generator = new ProcessModelGenerator();
				generator.setProcess(process);
				generator.setLogicalToPhysicalMapList(process.getLogicalServers());
			try{


				logGenStartMessage(bpd.getProcessName());

				if (logMetadataExtractionWarning) {
					logMetadataExtractionMsg();
				}
			
				// Validation runs before the database test, so an invalid model is reported
				// without touching the database.
				if (!validModel(bpd)) {
	
		
					logGenCompleteMessage(bpd.getProcessName(), false,null);
					return;
				}
				
			
				if (!testDbConnectivity()) {

					logDbConnectivityError();
					logGenCompleteMessage(bpd.getProcessName(), false,null);
					return;
				}

				

					
					
					final IGeneratedProcessModel returnedProcessModel = generator.generateModel(bpd);
					Vector <String> args= new Vector<String>();
					args.add(bpd.getProcessName());
					args.add(bpd.getProcessVersion());
					// QoS is captured before the upload and the same IData is handed back to
					// resetModelQos afterwards, with its LoggingLevel entry replaced by the
					// diagram's minimum logging level when such an entry exists.
					IData QosData = null;
					QosData = GeneratorToolUtils.collectModelQOS(BpdUtil.getLogicalServersList(bpd), bpd.getProcessId(), bpd.getProcessVersion(), generator.getConnectionManager());
					IDataCursor cursor = QosData.getCursor();
					if (cursor.first("LoggingLevel"))
						cursor.setValue(bpd.getMinimumLoggingLevel());
					logger.info(new CodeGenMessage(0, "", com.talrero.process.generator.Messages
						.getString("generator.readQOS"), args, "Status"));
	
					// Generation is logged as successful before the upload starts, so a later
					// upload failure still leaves that success entry in the log.
					logGenCompleteMessage(bpd.getProcessName(), true,null);
								
					// The upload has its own catch so that a failed upload is logged but does not
					// skip the QoS reset, the PRT update or auto-enable below.
					try {
						uploadAction = new UploadMetadataAction();
						uploadAction.setGeneratorConnectionManager(generator.getConnectionManager());
						uploadAction.setBusinessProcessDiagram(bpd);
						uploadAction.setProcess(process);
						uploadAction.setPRTProcessType();
						uploadAction.run();
						logUploadCompleteSuccessfully(bpd.getProcessName());
					} catch (Throwable t) {
						StringWriter sw = new StringWriter();
						t.printStackTrace(new PrintWriter(sw, true));
						logger.info(new CodeGenMessage(0,null, "generatorLog.UpdateFailedMessage",sw.toString(),t));
						t.printStackTrace();
						logUploadFailedWithError(bpd.getProcessName(),t);
					}
					GeneratorToolUtils.resetModelQos(bpd, BpdUtil.getAllInternalPoolStepId(bpd), QosData, BpdUtil.getLogicalServersList(bpd),
							generator.getConnectionManager(), bpd.getProcessId(), bpd.getProcessVersion());
					logger.info(new CodeGenMessage(0, "", com.talrero.process.generator.Messages
							.getString("generator.updateQOS"), args, "Success"));
				
					// Only a model reported as a regeneration triggers the PRT QoS update;
					// otherwise it is skipped.
					if (returnedProcessModel.getIsRegeneration())
						GeneratorToolUtils.runServiceToUpdateQOSforPRT(BpdUtil.getLogicalServersList(bpd), generator.getConnectionManager(), returnedProcessModel, process);
				
					if(generator.isAutoEnable())
						generator.enableModelAfterUpload(processDiagram);
			 
			}catch(Throwable t){
				StringWriter sw = new StringWriter();
				t.printStackTrace(new PrintWriter(sw, true));
				logger.info(new CodeGenMessage(0,null, "generatorLog.ErrorMessage",sw.toString(),t));
				t.printStackTrace();
			}

		}
	
		private IBusinessProcessDiagram getBpd() {

			return bpd;
		}
		public void setBpd(IBusinessProcessDiagram bpd) {
			this.bpd = bpd;
		}
		/**
		 * Builds a JDBC connection from the database properties GeneratorToolUtils loads for the
		 * current process and returns whatever its test reports; run treats false as fatal.
		 */
		protected boolean testDbConnectivity() {
			ProcessAuditJDBCConnection jdbcConn = new ProcessAuditJDBCConnection(GeneratorToolUtils.loadDbProperties(process));
			return jdbcConn.testDBConn();
		}
		
		private void logGenStartMessage(String modelID) { 
			Vector <String> args= new Vector<String>();
			args.add(modelID);
			args.add(new Date(System.currentTimeMillis()).toString());
			GenerationConsoleUtil.log(new CodeGenMessage(0, "", com.talrero.process.generator.Messages
			.getString("generator.start"), args, "Start"));

		}

		/**
		 * When flag is true it logs success. When flag is false it logs failure, and a non-null
		 * Throwable adds the model ID formatted into the message plus the exception. In run it is
		 * always called with a null Throwable.
		 */
		private void logGenCompleteMessage(String modelID, boolean flag, Throwable t) { 
			Vector <String> args= new Vector<String>();
			args.add(modelID);
			args.add(new Date(System.currentTimeMillis()).toString());
			if (flag) {
				logger.info(new CodeGenMessage(0, "", com.talrero.process.generator.Messages
				.getString("generator.success"), args, "Success"));
			} else {
				if (t != null) {
					logger.info(new CodeGenMessage(0, "", com.talrero.process.generator.Messages
							.getString("generator.failed", new Object[] { modelID }), args, "Error", t));
				} else
					logger.info(new CodeGenMessage(0, "", com.talrero.process.generator.Messages
							.getString("generator.failed"), args, "Error"));
			}

		}

		private void logUploadCompleteSuccessfully(String modelID) {
			Vector <String> args= new Vector<String>();
			args.add(modelID);
			args.add(new Date(System.currentTimeMillis()).toString());
			logger.info(new CodeGenMessage(0, "", com.talrero.process.generator.Messages.getString(
					"generator.upload.success", new Object[] { modelID}), args, "Success"));
		}

		private void logUploadFailedWithError(String modelID ,Throwable t) { 
			Vector <String> args= new Vector<String>();
			args.add(modelID);
			args.add(new Date(System.currentTimeMillis()).toString());
			logger.info(new CodeGenMessage(0, "", com.talrero.process.generator.Messages
					.getString("generator.upload.failed", new Object[] {modelID}), args, "Error",t));

		}
		
		private void logDbConnectivityError() {
		logger.info(new CodeGenMessage(0, "", com.talrero.process.generator.Messages
				.getString("generator.dbConnectionError"), "", "Error"));
		}
		
		private void logMetadataExtractionMsg() {
			
			logger.info(new CodeGenMessage(0, "", com.talrero.process.generator.Messages
					.getString("Generation.MetadataExtractionMsg"), "", "Warning"));
		}

		private void logOperationAbortedMsg() {
			
			logger.info(new CodeGenMessage(0, "", com.talrero.process.generator.Messages
					.getString("Generation.OperationCancelled"), "", "Warning"));
		}
		
		/**
		 * Returns the validator's verdict. Messages are logged whenever validation fails, and also
		 * when it passes but getModelErrors still holds entries, which are then treated as
		 * warnings. A valid model with an empty or null error list logs nothing.
		 */
		protected boolean validModel(IBusinessProcessDiagram bpd) {

		ProcessModelValidator processModelValidator;

		processModelValidator = new ProcessModelValidator(bpd);
		boolean valid = processModelValidator.validate();

		if (!valid) {
			LogValidationMessages.logMessages(processModelValidator);
		}
		
		if (valid) {
            List errors = processModelValidator.getModelErrors();
            boolean warnings = ((errors != null) && (errors.size() > 0));
            
            if (warnings)
            	LogValidationMessages.logMessages(processModelValidator);
        }
		
		return valid;
	}
}
