package com.talrero.process.generator;

import com.talrero.process.connection.is.IGeneratorConnectionManager;
import com.talrero.process.connection.is.IIntegrationServerClient;
import com.talrero.process.connection.is.IntegrationServerConnectionException;
import com.talrero.process.generator.common.IGeneratorLog;
import com.talrero.process.generator.model.ILogicProcessModel;
import com.talrero.process.generator.model.ILogicServerModel;
import com.talrero.process.generator.model.ILogicTaskDocumentModel;
import com.talrero.process.generator.model.ILogicTaskProcessStepModel;
import com.talrero.process.generator.model.ILogicTaskSignaturePartModel;
import com.talrero.process.generator.model.ILogicWmRuleProcessStepModel;
import com.talrero.process.generator.util.GeneratorUtils;
import com.talrero.sc.logging.log4j2.logger.WmJournalLogger;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSInterface;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSPackage;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSRecordRef;
import com.wm.lang.ns.NSService;
import com.wm.lang.ns.NSSignature;
import com.wm.util.Values;
import java.util.List;
import java.util.Random;

/**
 * FlowServiceGenerator is used to generate flow services for a given ILogicProcessModel.
 */

public class FlowServiceGenerator implements IFlowServiceGenerator {

    IGeneratorConnectionManager _generatorConnectionManager;

    ILogicProcessModel _logicProcessModel;

    private WmJournalLogger logger;

    /**
     * _mesgIdGenerator is the Random used to supply ids for CodeGenMessage ids;
     */
    Random _mesgIdGenerator = null;

	/**
	 * Define constants to use to save up information for input and output
	 * envelopes.
	 */
	public static String QUEUE_TASK_INPUT_ENVELOPE = "pub.task:TaskQueueInfo";
	public static String QUEUE_TASK_OUTPUT_ENVELOPE = "pub.task:TaskCompletionInfo";

	public static String QUEUE_TASK_INPUT_ENVELOPE_NAME = "TaskQueueInfo";
	public static String QUEUE_TASK_OUTPUT_ENVELOPE_NAME = "TaskCompletionInfo";

	public IGeneratorLog genLog;


	   public NSSignature createQueueTaskWrapperSignature(IIntegrationServerClient isServerClient,
                ILogicTaskProcessStepModel logicTaskProcessStepModel
                ) throws IntegrationServerConnectionException
        {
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

	  private NSRecord createQueueTaskWrapperInputRecord(IIntegrationServerClient isServerClient,
	            ILogicTaskProcessStepModel logicTaskModel
	            ) throws IntegrationServerConnectionException
	    {
	       FlowServiceUtils flowUtil = FlowServiceUtils.getInstance(genLog);
	        ILogicTaskDocumentModel logicTaskInputDocumentModel = logicTaskModel.getTaskInputDocumentModel();
	        String documentUserName= logicTaskInputDocumentModel.getDocumentUserName();
	        String documentDimension = logicTaskInputDocumentModel.getDocumentDimension();
	        // An absent or empty document name falls back to "TaskData", so the input record
	        // always has a named field for the task data.
	        if(documentUserName== null || documentUserName.equals(""))
	        {
	            documentUserName= "TaskData";
	            }

	        logger.warn("  TASKQUEUSTASK SERVICE");
	        // The record is named "flow.inputs" because it is the signature's input side; the task
	        // data and the queue envelope are both added beneath it.
	        NSRecord inputRecord = new NSRecord(isServerClient.getNamespace(),"flow.inputs",0);
	        // Dimension is 0 unless the model says exactly "1" or "2"; any other value, including
	        // null, gives a scalar field.
	        int dimension=0;
	        if(documentDimension!=null)
	            if(documentDimension.equals("1"))
	                dimension=1;
	            else if(documentDimension.equals("2"))
	                dimension=2;
	        // The returned field is later cast to NSRecord and filled with the signature parts, so
	        // it must be created with the type code 2 used here.
	        NSField fld = inputRecord.addField(documentUserName,2,dimension);

	        NSNode envelopeDoc = null;
	        try {
	            // Lookup failures are logged against the step's logic server and rethrown as
	            // IntegrationServerConnectionException, which stops generation of this signature.
	            envelopeDoc = isServerClient.getNode(NSName.create(QUEUE_TASK_INPUT_ENVELOPE));
	        } catch (Exception e) {
	            genLog.log(new CodeGenMessage(_mesgIdGenerator.nextInt(),logicTaskModel.getStepId(), Messages.getString("generator.unableToConnectToIS",
	                    new Object[] { logicTaskModel.getLogicServerModel().getLogicServer() }), "Error", e));
	            throw new IntegrationServerConnectionException(e.getMessage());
	        }
	        // A missing envelope document is only a warning: the signature is still built, just
	        // without the TaskQueueInfo reference.
	        if (envelopeDoc != null) {
	            NSRecordRef envelopeRecordReference = new NSRecordRef(isServerClient.getNamespace(), QUEUE_TASK_INPUT_ENVELOPE_NAME,
	                    (NSRecord) envelopeDoc, 0);
	            inputRecord.addField(envelopeRecordReference);
	        } else {
	            genLog.log(new CodeGenMessage(_mesgIdGenerator.nextInt(),"",Messages.getString("generator.cannotFindInputEnvelope"), QUEUE_TASK_INPUT_ENVELOPE_NAME,logicTaskModel.getStepLabel(), "Warning"));
	        }


	        List<ILogicTaskSignaturePartModel> parts = logicTaskInputDocumentModel.getTaskSignatureParts();
            for(int i = 0; i < parts.size(); i++)
            {
                ILogicTaskSignaturePartModel part = parts.get(i);
                logger.warn("  TASKQUEUETASK SERVICE: taskdata name is "+ part.getName() +" and type is "+ part.getType());

                NSNode field = null;
                try
                {
                    // Each part is resolved by its qualified name on the server; what comes back
                    // decides how the part is added beneath the task data field.
                    field = isServerClient.getNode(NSName.create(part.getQualifiedName()));
                }
                catch(Exception e)
                {
                    genLog.log(new CodeGenMessage(_mesgIdGenerator.nextInt(),logicTaskModel.getStepId(),Messages.getString("generator.unableToConnectToIS", new Object[] {logicTaskModel.getLogicServerModel().getLogicServer()}),"Error",e));
                    throw new IntegrationServerConnectionException(e.getMessage());
                }
                if(field!= null)
                {
                    if(field instanceof NSRecord)
                    {
                        // For a document part, an empty record with only the part's name is added,
                        // not the server's record structure.
                        NSRecord record = new NSRecord(isServerClient.getNamespace(), part.getName(), 0);
                        ((NSRecord)fld).addField(record);
                    }
                    else if (field instanceof NSField)
                    {
                        ((NSRecord)fld).addField((NSField)field);
                    }
                    else if(part.getType() != null  && !part.getType().equals(""))
                    {

                        // A node that is neither a record nor a field is added by declared type
                        // only when that type is non-empty; otherwise the part is skipped.
                        flowUtil.addNSField((NSRecord)fld, part.getName(), part.getType(), part.getDocumentDimension());
                    }

                }
                else
                {

                    // A part not found on the server is still added from its declared type and
                    // dimension, even when that type is null or empty.
                    flowUtil.addNSField((NSRecord)fld, part.getName(), part.getType(), part.getDocumentDimension());
                }
            }

	            return inputRecord;
	    }

	  private void addTaskOutputWrapperService(ILogicTaskProcessStepModel logicTaskProcessStepModel) throws IntegrationServerConnectionException
	    {
	        String packageLabel = GeneratorUtils.makeInvokeName(_logicProcessModel.getPackageName());
	        String outputMappingServiceName = logicTaskProcessStepModel.getOutputMappingService();
	        String namespace = "";
	        String flowName = "";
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

	            // With no configured service, the namespace is built as
	            // processName.processName+processVersion.logicServer, for example "P.P1.Srv" for
	            // process P, version 1 and server Srv.
	            buf.append(processName).append(".").append(processName)
	            .append(processVersion)
	            .append(".").append(logicServer);
	            namespace = buf.toString();

	        }

	        // The flow name stays empty only when no mapping service is configured, and then
	        // defaults to the component name plus "TaskOutput".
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

	        // The namespace interface is created when it is missing, so the flow has a folder to
	        // be placed in.
	        NSInterface processInterface = (NSInterface)isServerClient.getNode(NSName.create(namespace));
	        if(processInterface ==null)
	        {
	        	GeneratorUtils.createInterface(isServerClient, nsPackage, namespace);

	        }

	        NSName nsFlowName = NSName.create(namespace.toString(), flowName);
	        NSService flow = null;
	        boolean flowExists = false;
	        flowExists = checkFlowExists(isServerClient,nsFlowName);

	        // An existing flow is loaded and overwritten instead of recreated, so generating again
	        // updates it in place.
	        if(!flowExists)
	            flow = createFlowService(isServerClient,nsPackage,nsFlowName);
	        else
	            flow = (NSService)isServerClient.getNode(nsFlowName);

	        NSSignature nsSignature = this.createTaskOutputWrapperSignature(isServerClient, logicTaskProcessStepModel);
	        flow.setSignature(nsSignature);
	        flow.setPackage(nsPackage);
	        Values hint = new Values();
	        // The StepMappingService hint is set on both new and existing flows before the data
	        // mapping is added.
	        hint.put("StepMappingService",true);
	        flow.setHints(hint);
	        this.addTaskOutputDataMappingToWrapperService(flow, logicTaskProcessStepModel);

	        // A new flow is written with makeNode; an existing one is written with putNode, and
	        // then the client cache is cleared so later reads see the update.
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

	  public NSSignature createTaskOutputWrapperSignature(IIntegrationServerClient isServerClient,
              ILogicTaskProcessStepModel logicTaskProcessStepModel
              ) throws IntegrationServerConnectionException
	  {
          NSRecord inputRecord = null;
          NSRecord outputRecord = null;
          NSSignature nsSignature = null;
              try
              {
                  // The wrapper's input side holds the task output document, plus references to
                  // ProcessData and the TaskCompletionInfo envelope when the server has them.
                  inputRecord = createTaskWrapperOutputRecord(isServerClient,logicTaskProcessStepModel);
                  // Add a reference to the ProcessData document from the server
                  NSField field = (NSField)isServerClient.getNode(NSName.create("pub.prt:ProcessData"));

                  // ProcessData is optional: when the server has no such node the input simply has
                  // no ProcessData reference.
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
                  // A missing TaskCompletionInfo envelope is only a warning, matching the queue
                  // input wrapper.
                  if (envelopeDoc != null) {
                      NSRecordRef envelopeRecordReference = new NSRecordRef(isServerClient.getNamespace(), QUEUE_TASK_OUTPUT_ENVELOPE_NAME,
                              (NSRecord) envelopeDoc, 0);
                      inputRecord.addField(envelopeRecordReference);
                  } else {
                      genLog.log(new CodeGenMessage(_mesgIdGenerator.nextInt(),"",Messages.getString("generator.cannotFindOutputEnvelope"), QUEUE_TASK_OUTPUT_ENVELOPE_NAME,logicTaskProcessStepModel.getStepLabel(), "Warning"));
                  }

                  outputRecord = createOutputNSSignatureRecord(isServerClient,logicTaskProcessStepModel);

                  // The output side comes from the step's output signature record, built
                  // separately from the input side.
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

    public NSSignature createWmRuleOutputMapSignature(IIntegrationServerClient isServerClient,
            ILogicWmRuleProcessStepModel logicWmRuleProcessStepModel
            ) throws IntegrationServerConnectionException
    {
        NSRecord inputRecord = null;
        NSRecord outputRecord = null;
        NSSignature nsSignature = null;
            try
            {

                // Input and output are built by two separate calls, so the signature holds two
                // record objects instead of sharing one.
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

    public NSSignature createCaseOutputMapSignature(IIntegrationServerClient isServerClient,
            ILogicTaskProcessStepModel logicProcessStepModel
            ) throws IntegrationServerConnectionException
    {
        NSRecord inputRecord = null;
        NSRecord outputRecord = null;
        NSSignature nsSignature = null;
            try
            {

                // As with the rule mapping, two separate calls give the signature distinct input
                // and output records.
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

    private NSRecord createTaskWrapperOutputRecord(IIntegrationServerClient isServerClient,
                                               ILogicTaskProcessStepModel logicTaskModel
                                               ) throws IntegrationServerConnectionException
    {
	    FlowServiceUtils flowUtil = FlowServiceUtils.getInstance(genLog);

        ILogicTaskDocumentModel logicTaskOutputDocumentModel = logicTaskModel.getTaskOutputDocumentModel();
        String documentUserName= logicTaskOutputDocumentModel.getDocumentUserName();
		String documentDimension = logicTaskOutputDocumentModel.getDocumentDimension();

        // Unlike the queue wrapper, this record is named after the document and has no "TaskData"
        // fallback; a null or empty name passes through unchanged.
        NSRecord outputRecord = new NSRecord(isServerClient.getNamespace(),documentUserName,0);

		int dimension=0;
        if(documentDimension!=null)
            if(documentDimension.equals("1"))
                dimension=1;
            else if(documentDimension.equals("2"))
                dimension=2;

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
                // Here a lookup failure is rethrown without a log entry; the caller logs the
                // failure when it catches the exception.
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

    private NSSignature createWmRuleInputMapSignature(IIntegrationServerClient isServerClient,
            ILogicWmRuleProcessStepModel logicProcessStepModel
            ) throws IntegrationServerConnectionException
    {
        NSRecord inputRecord = null;
        NSRecord outputRecord = null;
        // The output record is built before ProcessData is looked up and the input record is built
        // after it; only the input gets the ProcessData reference.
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
    private NSSignature createCaseInputMapSignature(IIntegrationServerClient isServerClient,
            ILogicTaskProcessStepModel logicProcessStepModel
            ) throws IntegrationServerConnectionException
    {
        NSRecord inputRecord = null;
        NSRecord outputRecord = null;
        // As in the rule input mapping, ProcessData is added to the input record only and never to
        // the output.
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
}
