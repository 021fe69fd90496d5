/*
 * Runs one generation pass for a business process diagram: it validates the diagram, tests the
 * audit database, generates the model, uploads its metadata and, when the generator reports a
 * regeneration, carries the model's existing QOS settings across the upload. Every step reads the
 * bpd and process fields, and run dereferences both before its try block, so both must be set
 * first; process is set only by the two-argument constructor. Outcomes are logged as
 * CodeGenMessage entries. An upload failure is logged and the later QOS and enable steps still
 * run, while any other failure ends the pass in the outer catch.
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

public class GenerateProcessAction
{
   public static final String LOGGER_COMPONENT_NAME = "Modeler";
   public static final String LOGGER_FACILITY_NAME = "Generator";
   /**
    * Created afresh by each run for the upload step; no other method of this class reads it.
    */
   private UploadMetadataAction uploadAction;
   /**
    * Package-private and false by default; when true, run logs a metadata-extraction warning right
    * after the start message.
    */
   boolean logMetadataExtractionWarning = false;
   private IBusinessProcessDiagram bpd;
   private Process process;
   private static Logger logger = Logger.getLogger(GenerateProcessAction.class);

   public GenerateProcessAction() {}
   
   public GenerateProcessAction(IBusinessProcessDiagram bpd, Process process) {
	   this.process = process;
	   this.bpd = bpd;
   }

   /**
    * Checks if model is valid. If model is valid it calls the generator to
    * generate Flow service and signals the code generator to invoke the upload 
    * action to upload all the generated code into webMethods server.
    * 
    * 
    */
   public void run()
   {
	   IBusinessProcessDiagram processDiagram = getBpd();
	   // processDiagram and bpd hold the same reference, since both come from getBpd;
	   // processDiagram is the one passed to enableModelAfterUpload at the end.
	   processDiagram.initTransitionColor();
	   IBusinessProcessDiagram bpd = getBpd();
	   ProcessModelGenerator generator = new ProcessModelGenerator();
       generator.setProcess(this.process);
       // The generator is configured before the try block, so a null process throws here without
       // reaching the error logging below.
       generator.setLogicalToPhysicalMapList(this.process.getLogicalServers());
       
      try
      {
         // log start message
         logGenStartMessage(bpd.getProcessName());
         //log on metadata extraction warning 
         if (logMetadataExtractionWarning)
        	 logMetadataExtractionMsg();
    	 
         // validate model
         if (!validModel(bpd))
         {        	
            // An invalid model ends the pass with the plain failure message and no generation;
            // validModel has already logged the validator's messages.
            logGenCompleteMessage(bpd.getProcessName(), false, null);
            return ;
         }
         
         // test DB connectivity before generation
         if (!testDbConnectivity())
         {
        	// A failed connectivity test stops the pass before generateModel is called.
        	logDbConnectivityError();
         	//log generation error icon
     		logGenCompleteMessage(bpd.getProcessName(), false, null);
     		return;            
         }
         
         // generate the model
         IGeneratedProcessModel returnedProcessModel = generator.generateModel(bpd);
         
         IData QosData = null;
         // args holds the process name and version and is reused by both QOS status messages.
         Vector<String> args = new Vector<String>();
         args.add(bpd.getProcessName());
         args.add(bpd.getProcessVersion());
         
         // step 1: collect Model QOS 
         // This is only for regeneration
         if(returnedProcessModel.getIsRegeneration()){
        	 // On regeneration the current QOS is read from the logical servers before the upload
        	 // so step 3 can write it back afterwards; QosData stays null on a first generation
        	 // and is only used under the same regeneration check.
        	 QosData = GeneratorToolUtils.collectModelQOS(BpdUtil.getLogicalServersList(bpd), bpd.getProcessId(),bpd.getProcessVersion(),generator.getConnectionManager());
        	 
        	 // override the collected log level with the diagram's minimum logging level
        	 IDataCursor cursor = QosData.getCursor();                                                
 			 // Only an existing LoggingLevel entry is overwritten; if the collected data has none,
 			 // nothing is added.
 			 if(cursor.first("LoggingLevel")){
 				cursor.setValue(bpd.getMinimumLoggingLevel());
 			 }

	         logger.info(new CodeGenMessage(0,"",com.talrero.process.generator.Messages
	            .getString("generator.readQOS"), 
	            args,"Status"));
        	 
         }
      
        // Success is logged once generation finishes and before the upload; a later upload failure
        // is reported in its own message and does not change this one.
        logGenCompleteMessage(bpd.getProcessName(), true, null);
        
   		// upload the model metadata
   		try
   		{
   			// The upload action reuses the generator's connection manager, and all its setters run
   			// before run() so the upload sees the same diagram and process.
   			uploadAction = new UploadMetadataAction();
   			uploadAction.setGeneratorConnectionManager(generator.getConnectionManager());
   			uploadAction.setBusinessProcessDiagram(bpd);
   			uploadAction.setProcess(this.process);
   			uploadAction.setPRTProcessType();
   			uploadAction.run();
   			logUploadCompleteSuccessfully(bpd.getProcessName());
   		}
   		catch (Throwable ex)
   		{
   			// Catching Throwable keeps an upload failure from aborting the pass: the stack trace
   			// text and the upload-failed message are logged, then steps 3 and 4 still run.
   			StringWriter sw = new StringWriter();
   			ex.printStackTrace(new PrintWriter(sw, true));
   			logger.info(new CodeGenMessage(0,null,"generatorLog.UpdateFailedMessage", sw
   			   .toString(), ex));

   			ex.printStackTrace();
			logUploadFailedWithError(bpd.getProcessName(), ex);
   		}
      
		// step 3: update model QOS
		if(returnedProcessModel.getIsRegeneration()){
	        // Writes the QOS collected in step 1 back, keyed by the diagram's internal pool step
	        // ids, on the same logical servers.
	        GeneratorToolUtils.resetModelQos(BpdUtil.getAllInternalPoolStepId(bpd),QosData,BpdUtil.getLogicalServersList(bpd),generator.getConnectionManager(),bpd.getProcessId(),bpd.getProcessVersion());
	        
	        logger.info(new CodeGenMessage(0,"",com.talrero.process.generator.Messages
	        		.getString("generator.updateQOS"), 
	        		args,"Success"));
		}
		
		// step 4: update model PRTs
		if(returnedProcessModel.getIsRegeneration())
			GeneratorToolUtils.runServiceToUpdateQOSforPRT(BpdUtil.getLogicalServersList(bpd),generator.getConnectionManager(), returnedProcessModel,this.process);		
   
      // Whether to enable is decided by the generator; this also runs after a failed upload, since
      // that failure is caught above.
      if (generator.isAutoEnable())
      {
         generator.enableModelAfterUpload(processDiagram);
      }
       }
      catch (Throwable t)
      {
         // Any other Throwable from generation or the QOS steps lands here; its stack trace is
         // logged as text and printed to standard error, and no further completion message is
         // written.
         StringWriter sw = new StringWriter();
         t.printStackTrace(new PrintWriter(sw, true));
         logger.info(new CodeGenMessage(0,null,"generatorLog.ErrorMessage", sw.toString(), t));

         t.printStackTrace();
      }
   }

   /**
    * Get the current BPD.
    * 
    * @return business process diagram
    */
   private IBusinessProcessDiagram getBpd()
   {
      return bpd;
   }
   
   /**
    * Set the current BPD.
    * 
    * 
    */
   public void setBpd(IBusinessProcessDiagram bpd) {
	   this.bpd = bpd;
   }

   /**
    * Tests database connectivity.
    * 
    * @return true or false based on response
    */
   protected boolean testDbConnectivity()
   {
	  // A new connection object is built on each call from database properties loaded for the
	  // current process.
	  ProcessAuditJDBCConnection jdbcConn = new ProcessAuditJDBCConnection(GeneratorToolUtils.loadDbProperties(this.process));
	  // if the test fails the caller stops the generation
	  return jdbcConn.testDBConn();
   }

   /**
    * Log generation start message.
    * 
    * 
    */
   private void logGenStartMessage(String processName)
   {
	  Vector<String> args = new Vector<String>();
	  args.add(processName);
      
      long currentTime = System.currentTimeMillis();
      
      args.add(new Date(currentTime).toString());
      // Unlike the other messages, the start message goes through GenerationConsoleUtil rather
      // than the class logger; args hold the process name and the current time.
      GenerationConsoleUtil.log(new CodeGenMessage(0,"",com.talrero.process.generator.Messages.getString("generator.start"), args,"Start"));

   }

   /**
    * Log generation complete message giving status of generation.
    * 
    * 
    */
   private void logGenCompleteMessage(String processName, boolean success, Throwable t)
   {
	  Vector<String> args = new Vector<String>();
	  args.add(processName);
	  // Every branch passes name and current time as args; only a non-null Throwable selects the
	  // formatted failed text that embeds the process name and carries the exception, and run
	  // always passes null.
	  args.add(new Date(System.currentTimeMillis()).toString());
      if (success)
      {
         logger.info(new CodeGenMessage(0,"",com.talrero.process.generator.Messages.getString("generator.success"), args,"Success"));
      }
      else
      {
    	 if (t != null) {
    		 logger.info(new CodeGenMessage(0,"",com.talrero.process.generator.Messages.getString(
	               "generator.failed", new Object[] {processName }), args,"Error", t));
    	 } else {
            logger.info(new CodeGenMessage(0,"",com.talrero.process.generator.Messages.getString("generator.failed"), args,"Error"));
    	 }
      }
   }
   
   /**
    * Log upload complete message giving status of uploading.
    * 
    * 
    */
   private void logUploadCompleteSuccessfully(String processName)
   {   
	  Vector<String> args = new Vector<String>();
	  args.add(processName);
	  args.add(new Date(System.currentTimeMillis()).toString());
      // The process name is both formatted into the message text and passed as the first argument.
      logger.info(new CodeGenMessage(0,"",com.talrero.process.generator.Messages.getString("generator.upload.success", 
    		  				  new Object[] {processName}), args,"Success"));
   }
   
   private void logUploadFailedWithError(String processName, Throwable t)
   {
      Vector<String> args = new Vector<String>();
      args.add(processName);
      args.add(new Date(System.currentTimeMillis()).toString());
      // Carries the Throwable so the upload error is attached to the Error entry.
      logger.info(new CodeGenMessage(0,"",com.talrero.process.generator.Messages.getString("generator.upload.failed", new Object[] {processName}),
            args, "Error", t));
   }
   
   /**
    * Log DB connection error message.
    * 
    * 
    */
   private void logDbConnectivityError()
   {
      // Logged with an empty argument string at Error level; run follows it with the failure
      // completion message.
      logger.info(new CodeGenMessage(0,"",com.talrero.process.generator.Messages.getString("generator.dbConnectionError"),
            "", "Error"));
   }

   private void logMetadataExtractionMsg() { 
      logger.info(new CodeGenMessage(0,"",com.talrero.process.generator.Messages.getString("Generation.MetadataExtractionMsg"),"","Warning"));
   }
   
   /**
    * Log operation aborted error message.
    * 
    * 
    */
   private void logOperationAbortedMsg()
   {
      logger.info(new CodeGenMessage(0,"",com.talrero.process.generator.Messages.getString("Generation.OperationCancelled"),
            "", "Warning"));
   }

   /**
    * Uses Model Validator to validate the model. Writes messages to the log.
    * 
    * @return true if model doesn't have errors, otherwise returns false
    */
   protected boolean validModel(IBusinessProcessDiagram bpd)
   {
	   // The validator is built for the given diagram and validate() is called once; its result
	   // decides the return value.
	   ProcessModelValidator processModelValidator = new ProcessModelValidator(bpd);
	   boolean warnings = false;
       boolean valid =  processModelValidator.validate();         
       
       if (!valid)
       {
    	  // On failure every validator message is logged and false is returned at once.
    	  LogValidationMessages.logMessages(processModelValidator);
    	  return valid; //model is not valid
       }
       
       if (valid)
       {
           // A passing model is still checked for entries in getModelErrors; any are treated as
           // warnings and logged, and the method still returns true, e.g. validate() true with two
           // entries logs them and returns true.
           List errors = processModelValidator.getModelErrors();
           warnings = (errors!= null && errors.size() > 0);
           if (warnings)
           {
              LogValidationMessages.logMessages(processModelValidator);
           }
       }
       return valid;
   }   
}
