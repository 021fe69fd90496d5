package com.talrero.process.generator;

import com.talrero.process.connection.is.IGeneratorConnectionManager;
import com.talrero.process.connection.is.IIntegrationServerClient;
import com.talrero.process.connection.is.IntegrationServerConnectionException;
import com.talrero.process.generator.common.IGeneratorLog;
import com.talrero.process.generator.model.ILogicProcessGeneratedComponentsModel;
import com.talrero.process.generator.model.ILogicProcessModel;
import com.talrero.process.generator.model.ILogicProcessStepDocumentModel;
import com.talrero.process.generator.model.ILogicProcessStepGeneratedComponentModel;
import com.talrero.process.generator.model.ILogicProcessStepModel;
import com.talrero.process.generator.model.ILogicProcessStepModel.StepType;
import com.talrero.process.generator.model.ILogicPublishStepModel;
import com.talrero.process.generator.model.ILogicReferencedProcessEndStepModel;
import com.talrero.process.generator.model.ILogicReferencedProcessStartStepModel;
import com.talrero.process.generator.model.ILogicServerModel;
import com.talrero.process.generator.model.ILogicWebServiceReceiveStepModel;
import com.talrero.process.generator.model.impl.LogicTerminateStepModel;
import com.talrero.process.generator.model.impl.LogicWebServiceReceiveStepModel;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSPackage;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSRecordRef;
import com.wm.lang.ns.NSService;
import com.wm.lang.ns.NSSignature;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Random;
import java.util.Set;
import java.util.Vector;

public class FlowServiceGenerator implements IFlowServiceGenerator {

	IGeneratorConnectionManager _generatorConnectionManager;

	ILogicProcessModel _logicProcessModel;
	Random _mesgIdGenerator = null; 

	public IGeneratorLog genLog;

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
		
		// On the first generation of a model version, the caller's components model is replaced by
		// the cloned one, and every later lookup and the JMS comparison use that clone.
		if(logicProcessModel.getIsModelVersionFirstGeneration()){
			logicProcessGeneratedComponentsModel = logicProcessModel.getClonedLogicProcessGeneratedComponentsModel();
		}
		
		ILogicProcessStepGeneratedComponentModel logicProcessStepGeneratedComponentModel = 
			logicProcessGeneratedComponentsModel.getProcessStepGeneratedComponentModel(processStepId);
		
		String logicServer = logicServerModel.getLogicServer();
		String processStepLabel = logicProcessStepModel.getStepLabel();
		
		String generatedFlowServiceLabel = "";
		if(logicProcessStepGeneratedComponentModel != null){
			generatedFlowServiceLabel = 
			logicProcessStepGeneratedComponentModel.getGeneratedComponentQualifiedName(); 
		}
		
		String flowServiceToGenerateNamespace = logicProcessStepModel.getComponentToGenerateNamespace();
			
		IIntegrationServerClient isServerClient = null;
		try {
			isServerClient = _generatorConnectionManager.getConnectionToIS(logicServer);
		} catch (Exception e) {
			// _mesgIdGenerator starts as null in this class and must be set before this path runs,
			// or the log call throws NullPointerException.
			genLog.log(new CodeGenMessage(_mesgIdGenerator.nextInt(), logicProcessStepModel.getStepId(), Messages.getString("generator.unableToConnectToIS", 
					new Object[]{logicServer}), "Error", e));
			// Only the message of the original exception is passed on; the cause itself is logged
			// above, not chained.
			throw new IntegrationServerConnectionException(e.getMessage());
		}
	
		// With no generated component model the label stays empty, and the node lookup below runs
		// on a name built from that empty string.
		NSName flowServiceNSName = NSName.create(generatedFlowServiceLabel);

		String flowServiceToGenerate = flowServiceToGenerateNamespace + ":"
				+ logicProcessStepModel.getComponentToGenerate();

		NSName flowServiceToGenerateNSName = NSName.create(flowServiceToGenerate);

		// The cache is cleared so that getNode reads the current server state instead of an
		// earlier copy.
		isServerClient.clearCache();
		NSNode node = null;	
		if (flowServiceNSName != null){
			node = isServerClient.getNode(flowServiceNSName);
		}

		// No generated node was found: steps that need a service are generated from scratch, while
		// EMPTY and GATEWAY steps have nothing to generate and return without change.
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
			return;
		}
		// A node exists but there is no record of what was generated for it, so the step is
		// generated from scratch instead of being compared.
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
		String generatedComponentToInvoke = logicProcessStepGeneratedComponentModel.getGeneratedComponentToInvokeQualName();
		
		if (node instanceof NSService) {
		
			// A TERMINATE step that finds an existing service only deletes the old flow and stops;
			// no update is done for it here.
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
				NSPackage pkg = isServerClient.getPackage(packageToGenerate);
				if(pkg == null){
					pkg = isServerClient.createPackage(packageToGenerate);
				}
				isServerClient.moveNode(generatedFlowService, pkg, flowServiceToGenerateNSName, true);
				generatedFlowService = (NSService) isServerClient.getNode(flowServiceToGenerateNSName);
			}
			if((logicProcessStepModel.getStepType().equals(StepType.EMPTY) 
					|| logicProcessStepModel.getStepType().equals(StepType.GATEWAY))){
				// An EMPTY or GATEWAY step whose generated type still matches needs no update;
				// when the type differs, the old flow is deleted and the update continues.
				if(logicProcessStepGeneratedComponentModel.getStepType().equals(logicProcessStepModel.getStepType().name()))
					return;
				
				else{
					flowUtil.deleteOldFlow(logicProcessStepModel, node, _generatorConnectionManager);
				}	
			}
			
			// Check if flow service to invoke is changes
			if(generatedComponentToInvoke != null && !generatedComponentToInvoke.equals("")){
				// Any invoke target recorded for the service that is no longer found in it counts
				// as a change.
				hasFlowServiceToInvokeChanged = !doesFlowServiceToInvokeExist(generatedFlowService, generatedComponentToInvoke);
			}
			
			// A change of the JMS setting between generations requires a full regeneration for
			// RECEIVE and SIGNAL steps, done only when a start step service is required; in every
			// case the update stops here.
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
			
			
			
			String componentToInvoke = logicProcessStepModel.getComponentToInvoke();
			// The invoke target counts as changed when the model's target differs from the
			// recorded one, when nothing was recorded before, or, below, when the model no longer
			// names one but one was recorded.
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

			if(hasFlowServiceToInvokeChanged){
				// the wrapper service of a web service receive step is not updated here
				if(!(logicProcessStepModel instanceof LogicWebServiceReceiveStepModel)){
					Vector args = new Vector();
					args.add(logicProcessStepModel.getStepLabel());
					args.add(logicProcessStepModel.getStepId());
					
					genLog.log(new CodeGenMessage(0, logicProcessStepModel.getStepId(), Messages.getString("generator.updateServiceToInvoke"), args, "Status"));			
					boolean update = true;
										
					// Terminate steps keep their invoke step; for all other steps the old invoke
					// step is deleted before the new one is added, so only one is present.
					if(!(logicProcessStepModel instanceof LogicTerminateStepModel)){
						flowUtil.deleteOldInvokeFlowService(generatedFlowService, logicProcessStepModel,generatedComponentToInvoke);
				    	addInvokeFlowService(generatedFlowService,logicProcessStepModel, update);
				    	
					}
				}
			}
			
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
						// Generated input names may carry a "-" suffix; only the part before the
						// first "-" is compared with the user names collected from the model, so
						// "order-x" matches "order".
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
					// One field of the input signature is taken to be ProcessData, so the document
					// count is the field count minus one. Example: fields order, customer and
					// ProcessData give 2, which must equal the number of subscribed and input
					// pipeline documents collected above.
					int inputSize = inputSigRecord.getFieldCount() - 1;
					
					if(inputSize != inputDocumentsToGenerate.size()){
						hasFlowServiceInputSignatureChanged = true;
					}
				}
			}	
			else{
				hasFlowServiceInputSignatureChanged = true;
			}
			
			// Whatever the checks above decided, the input signature is always rebuilt from the
			// step model, so those checks only affect the local flags they set on the way.
			hasFlowServiceInputSignatureChanged = true;
			
			if(hasFlowServiceInputSignatureChanged){	
				
				Vector args = new Vector();
				args.add(logicProcessStepModel.getStepLabel());
				args.add(logicProcessStepModel.getStepId());
				
				genLog.log(new CodeGenMessage(0, logicProcessStepModel.getStepId(), Messages.getString("generator.updatingInputSignatureOfWrapperFlow"), args, "Status"));	
				inputSigRecord = createInputNSSignatureRecord(isServerClient, logicProcessStepModel);
				if(!(logicProcessStepModel instanceof LogicWebServiceReceiveStepModel)){
					// ProcessData is added as a record reference to pub.prt:ProcessData, except on
					// web service receive steps; when that node is not found on the server, the
					// field is left out.
					NSField field = (NSField) isServerClient.getNode(NSName.create("pub.prt:ProcessData")); 
		
					if( field != null){
						NSRecordRef recRef = new NSRecordRef(isServerClient.getNamespace(),"ProcessData", (NSRecord) field, 0);
						inputSigRecord.addField(recRef);
					}
				}
			}
			HashMap generatedOutputs = 
				logicProcessStepGeneratedComponentModel.getOutputs();
			Set generatedOutputNames = generatedOutputs.keySet();

			// Check if output signature needs to be regenerated
			logicProcessStepModel.getLogicProcessStepPublishedDocumentModel();
			
			HashMap outputPipelineDocuments = logicProcessStepModel.getProcessStepOutputPipelineDocumentModels();
			HashSet outputDocumentsToGenerate = new HashSet(); 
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
				
				// The output check only flags a change when the signature has fewer fields than
				// the documents collected; extra fields do not count.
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
			// Whatever the checks above decided, the output signature is always rebuilt, so the
			// outcome of publishDocChange and checkDocumentDifference is overwritten here; the
			// call to addPublishDataMapping above still runs when publishDocChange reports a
			// change.
			hasFlowServiceOutputSignatureChanged = true;
			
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
			// The folder is the part of the generated label before ":". The label is non-empty
			// here because the generated component model is known to be non-null, but a label
			// without ":" makes indexOf return -1 and substring throw.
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
				isServerClient.moveNode(generatedFlowService, isServerClient.getPackage(packageToGenerate), nsFlowName, true);
			}
		} 
		else {
		
			Vector args = new Vector();
			args.add(logicProcessStepModel.getStepLabel());
			args.add(logicProcessStepModel.getStepId());
			
			genLog.log(new CodeGenMessage(0, logicProcessStepModel.getStepId(), Messages.getString("generator.regenerating"), args, "Status"));
			generateFlowService(logicProcessStepModel);
		}	
	}
}
