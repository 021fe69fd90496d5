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
import com.talrero.process.generator.model.ILogicPublishStepModel;
import com.talrero.process.generator.model.ILogicReferencedProcessEndStepModel;
import com.talrero.process.generator.model.ILogicReferencedProcessStartStepModel;
import com.talrero.process.generator.model.ILogicServerModel;
import com.talrero.process.generator.model.ILogicSubprocessStepModel;
import com.talrero.process.generator.model.ILogicWebServiceReceiveStepModel;
import com.talrero.process.generator.model.impl.LogicTerminateStepModel;
import com.talrero.process.generator.model.impl.LogicWebServiceReceiveStepModel;
import com.talrero.process.generator.util.GeneratorUtils;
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

public class FlowServiceGenerator 
implements IFlowServiceGenerator {
	IGeneratorConnectionManager _generatorConnectionManager;
	ILogicProcessModel _logicProcessModel;
	Random _mesgIdGenerator = null;

	public IGeneratorLog genLog;
	
	/**
	 * Brings the pre-call or post-call wrapper flow service of a subprocess step in line with the
	 * current model. When the service or its generation record is missing, it generates the
	 * service from scratch. Otherwise it moves, re-signs and re-invokes only what differs from the
	 * stored generation record. modifiedStepId must not be null.
	 */
	private void regenerateSubprocessFlowService(ILogicProcessModel logicProcessModel, ILogicSubprocessStepModel logicProcessStepModel, 
			ILogicProcessGeneratedComponentsModel logicProcessGeneratedComponentsModel, String modifiedStepId) throws IntegrationServerConnectionException {
		// A "PRECALL_" marker anywhere in the id selects the input-mapping flow. Any other id
		// selects the output-mapping flow, and later branches rely on this flag.
		if (modifiedStepId.contains("PRECALL_"))
			logicProcessStepModel.setStartFlow(true);
		else
			logicProcessStepModel.setStartFlow(false);
			
		FlowServiceUtils flowUtil = FlowServiceUtils.getInstance(genLog);
		String processStepId = logicProcessStepModel.getStepId();
		ILogicServerModel logicServerModel = logicProcessStepModel.getLogicServerModel();
		// On the first generation of a model version, the cloned components model replaces the one
		// passed in, so the stored record is read from the clone.
		if (logicProcessModel.getIsModelVersionFirstGeneration()) {
			logicProcessGeneratedComponentsModel = logicProcessModel.getClonedLogicProcessGeneratedComponentsModel();
		}
		ILogicProcessStepGeneratedComponentModel logicProcessStepGeneratedComponentModel = 
			logicProcessGeneratedComponentsModel.getProcessStepGeneratedComponentModel(processStepId);
		String logicServer = logicServerModel.getLogicServer();
		
		String processStepLabel = logicProcessStepModel.getStepLabel();
		
		String generatedFlowServiceLabel = "";

		if (logicProcessStepGeneratedComponentModel != null) {
		    // The namespace keeps its trailing colon, so "a.b:svc" gives "a.b:" and can be
		    // prefixed directly. With no colon, indexOf gives -1, and the substring is empty.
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
			// Any failure to connect is logged against the step and rethrown carrying only the
			// message text. Nothing below runs without a client.
			isServerClient = _generatorConnectionManager.getConnectionToIS(logicServer);
		}
		catch (Exception e) {
			genLog.log(new CodeGenMessage(_mesgIdGenerator.nextInt() ,logicProcessStepModel.getStepId(),
					Messages.getString("generator.unableToConnectToIS",new Object[] {logicServer}),
					"Error", e));
			throw new IntegrationServerConnectionException(e.getMessage());
		}
		
		NSName flowServiceNSName = NSName.create(generatedFlowServiceLabel);

		// This is the name the service should have now: the current namespace plus the invoke name
		// derived from modifiedStepId. Comparing it with the stored label decides whether a move
		// is needed.
		String flowServiceToGenerate = flowServiceToGenerateNamespace + ":"+GeneratorUtils.makeInvokeName(modifiedStepId);
		
		NSName flowServiceToGenerateNSName = NSName.create(flowServiceToGenerate);
		
	    // Clears out the service cache on the server.
		isServerClient.clearCache();
		
		
		
		NSNode node = null;
		
		if (flowServiceNSName != null)
		    node = isServerClient.getNode(flowServiceNSName);
		
		// The previously generated service is not on the server, so it is generated in full. The
		// id is rebuilt from the component name with the matching PRECALL_ or POSTCALL_ prefix.
		if (node == null) {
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
		// Without a stored generation record, none of the comparisons below have anything to
		// compare against, so the service is generated in full instead.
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
			// A label that differs from the target name means the service must move. The target
			// package is created on demand, and the node is fetched again so later edits apply to
			// the moved service.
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


			// EMPTY and GATEWAY steps whose recorded type is unchanged need no update at all. If
			// the type changed, the old flow is deleted and the update continues.
			if (logicProcessStepModel.getStepType().equals(ILogicProcessStepModel.StepType.EMPTY) || logicProcessStepModel.getStepType().equals(ILogicProcessStepModel.StepType.GATEWAY)) {
				if (logicProcessStepGeneratedComponentModel.getStepType().equals(logicProcessStepModel.getStepType().name()))
					return;
				else
					flowUtil.deleteOldFlow(logicProcessStepModel, node, _generatorConnectionManager);
			}
			
			// If the flow no longer contains an invoke of the recorded component, that counts as a
			// change, even when the model still names the same component.
			if ((generatedComponentToInvoke != null) && !generatedComponentToInvoke.equals("")) {
				hasFlowServiceToInvokeChanged = !doesFlowServiceToInvokeExist(generatedFlowService, generatedComponentToInvoke);
			}

			
			// Switching between JMS and non-JMS changes how RECEIVE and SIGNAL steps start. For
			// these steps the service is regenerated and the method returns, but only when a start
			// step service is required.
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

			String componentToInvoke = logicProcessStepModel.getComponentToInvoke();


			// A change is flagged if a component is named now but was never recorded, or if it
			// differs from the recorded one. Null and "" are both treated as no component.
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
			
			// The TN doc view invoke step is added on every pass, whether or not anything else
			// changed.
			addTNDocViewFlowInvokeStep(generatedFlowService, logicProcessStepModel);
			
			if ((logicProcessStepModel) instanceof LogicTerminateStepModel) {
				addTerminateFlowService(generatedFlowService, logicProcessStepModel);
			}
			
			
			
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
					// Terminate steps never receive an invoke step. Their terminate flow was added
					// above.
					if (!(logicProcessStepModel instanceof LogicTerminateStepModel)) {
						flowUtil.deleteOldInvokeFlowService(generatedFlowService, logicProcessStepModel, generatedComponentToInvoke);
						addInvokeFlowService(generatedFlowService, logicProcessStepModel,update);
					}
				}
			}

			HashMap subscribedDocuments = logicProcessStepModel.getLogicProcessStepSubscribedDocumentModel();
			HashMap inputPipelineDocuments = logicProcessStepModel.getProcessStepInputPipelineDocumentModels();

			HashMap generatedInputs = logicProcessStepGeneratedComponentModel.getInputs();
			Set generatedInputNames = generatedInputs.keySet();


			Set subscribedDocumentUserNames = subscribedDocuments.keySet();
			
			boolean hasFlowServiceInputSignatureChanged = false;
			boolean hasFlowServiceOutputSignatureChanged = false;

			NSRecord inputSigRecord = null;
			NSRecord outputSigRecord = null;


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

				
				    // The first subscribed document absent from the recorded inputs marks the
				    // input as changed. The loop stops there, so inputDocumentsToGenerate can be
				    // incomplete, which is harmless because the record is rebuilt anyway.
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
				// A referenced-process start step whose subprocess documents differ from the
				// record flags both input and output as changed.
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
						// Recorded input names can be stored as "user-qualified". Only the part
						// before the first hyphen is compared, so "order-a.b:Doc" matches the user
						// name "order".
						if (documentUserName.indexOf("-") != -1) {
							documentUserName = documentUserName.substring(0, documentUserName.indexOf("-"));
						}
						if (!inputDocumentsToGenerate.contains(documentUserName)) {
							hasFlowServiceInputSignatureChanged = true;
							break;
						}
					}
					// The current input record must contain a ProcessData field; without it the
					// signature is treated as changed.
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
					// One field is reserved for ProcessData, so 3 fields must match exactly 2
					// documents to generate.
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
			if (hasFlowServiceInputSignatureChanged) {

			    Vector args = new Vector();
			    args.add(logicProcessStepModel.getStepLabel());
			    args.add(logicProcessStepModel.getStepId());
				genLog.log(new CodeGenMessage(0, logicProcessStepModel.getStepId(), Messages.getString("generator.updatingInputSignatureOfWrapperFlow")
						,args, "Status"));
				// The input record is rebuilt from the model. ProcessData is then appended for
				// every step except web service receive, and only if pub.prt:ProcessData exists on
				// the server.
				inputSigRecord = createInputNSSignatureRecord(isServerClient, logicProcessStepModel);
				
				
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
					// The output only counts as changed when it has fewer fields than documents to
					// generate. Extra fields are tolerated.
					int outputSize = outputSigRecord.getFieldCount();
					if (outputSize < outputDocumentsToGenerate.size()) {
						hasFlowServiceOutputSignatureChanged = true;
					}
				}
			} else { hasFlowServiceOutputSignatureChanged = true; }

			if (!hasFlowServiceOutputSignatureChanged) {
				// For publish steps the published-document comparison decides the output change.
				// On a change, the publish data mapping is rewritten into the flow.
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
			// Web service receive steps always get a rebuilt output record.
			if (hasFlowServiceOutputSignatureChanged || logicProcessStepModel instanceof ILogicWebServiceReceiveStepModel) {

				Vector args = new Vector();
			    args.add(logicProcessStepModel.getStepLabel());
			    args.add(logicProcessStepModel.getStepId());
				genLog.log(new CodeGenMessage(0,logicProcessStepModel.getStepId(), Messages.getString("generator.updatingOutputSignatureOfWrapperFlow")
						,args, "Status"));
				outputSigRecord = createOutputNSSignatureRecord(isServerClient, logicProcessStepModel);
			}

			// The signature is replaced and the node stored on the server only when both records
			// exist. A null on either side leaves the server copy untouched.
			if((inputSigRecord != null) && (outputSigRecord != null)) {
				nsSignature = new NSSignature(inputSigRecord, outputSigRecord);
				generatedFlowService.setSignature(nsSignature);
				if (!logicProcessStepModel.getIsJMS() && logicProcessStepModel.getIsEDA()) {
				}
				isServerClient.putNode(generatedFlowService);
			}


			boolean hasFlowServiceNamespaceChanged = false;

			// The folder is the label up to the colon, so the stored label must contain a colon
			// here. Otherwise substring throws.
			String generatedFlowServiceFolder = generatedFlowServiceLabel.substring(0, generatedFlowServiceLabel.indexOf(":"));
			String flowServiceFolderToGenerate = logicProcessStepModel.getComponentToGenerateNamespace();
			if (!generatedFlowServiceFolder.equals(flowServiceFolderToGenerate)) {
				hasFlowServiceNamespaceChanged = true;
			}

			if (hasFlowServiceNamespaceChanged) {
				Vector args = new Vector();
				args.add(processStepLabel);
				args.add(generatedFlowServiceFolder);
				args.add(flowServiceFolderToGenerate);
				genLog.log(new CodeGenMessage(0, logicProcessStepModel.getStepId(), Messages.getString("generator.movingFlowService")
						,args, "Status"));
				NSName nsFlowName = NSName.create(flowServiceToGenerate);
				// This move does not create the package. It expects the package to exist already
				// on the server.
				isServerClient.moveNode(generatedFlowService, isServerClient.getPackage(packageToGenerate), nsFlowName ,true);
			}

		}
		else {
			Vector args = new Vector();
			args.add(logicProcessStepModel.getStepLabel());
			args.add(logicProcessStepModel.getStepId());
			genLog.log(new CodeGenMessage(0, logicProcessStepModel.getStepId(), Messages.getString("generator.regenerating")
					,args,  "Status"));
			generateFlowService(logicProcessStepModel);
		}

	}

}
