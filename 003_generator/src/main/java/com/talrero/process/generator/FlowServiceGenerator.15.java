package com.talrero.process.generator;

import com.talrero.process.connection.is.IGeneratorConnectionManager;
import com.talrero.process.connection.is.IIntegrationServerClient;
import com.talrero.process.generator.common.IGeneratorLog;
import com.talrero.process.generator.model.ILogicProcessGeneratedComponentsModel;
import com.talrero.process.generator.model.ILogicProcessModel;
import com.talrero.process.generator.model.ILogicProcessStepDocumentModel;
import com.talrero.process.generator.model.ILogicProcessStepGeneratedComponentModel;
import com.talrero.process.generator.model.ILogicProcessStepModel;
import com.talrero.process.generator.model.ILogicServerModel;
import com.talrero.process.generator.model.ILogicWmRuleProcessStepModel;
import com.talrero.process.generator.util.GeneratorConstants;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSPackage;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSService;
import com.wm.lang.ns.NSSignature;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Random;
import java.util.Set;
import java.util.Vector;

/**
 * Generates and regenerates the Integration Server flow services of process steps. Log message ids
 * come from _mesgIdGenerator, so it must be set before any method here logs.
 */
public class FlowServiceGenerator implements IFlowServiceGenerator {

	IGeneratorConnectionManager _generatorConnectionManager;
	ILogicProcessModel _logicProcessModel;
	Random _mesgIdGenerator = null;
	public IGeneratorLog genLog;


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

		FlowServiceUtils.getInstance(this.genLog);
		String processStepId = logicProcessStepModel.getStepId();
		ILogicProcessStepGeneratedComponentModel logicProcessStepGeneratedComponentModel = logicProcessGeneratedComponentsModel.getProcessStepGeneratedComponentModel(processStepId);

		ILogicServerModel logicServerModel = logicProcessStepModel.getLogicServerModel();
		String logicServer = logicServerModel.getLogicServer();
		String processStepLabel = logicProcessStepModel.getStepLabel();

		IIntegrationServerClient isServerClient = null;

		//get the connection
		try {
			// A failed connection is logged against the step and then rethrown, so the caller sees
			// the original exception and nothing is generated.
			isServerClient = _generatorConnectionManager.getConnectionToIS(logicServer);
		} catch (Exception e) {

			genLog.log(new CodeGenMessage(_mesgIdGenerator.nextInt(),
				processStepId,
				Messages.getString("generator.unableToConnectToIS", new Object[] { logicServer }),
				"Error", e));
			throw e;
		}

		NSPackage pkg = null;
		NSName flowServiceNSName = NSName.create(generatedFlowServiceLabel);
		NSName flowServiceToGenerateNSName = NSName.create(flowServiceToGenerate);

		// clear the cache
		isServerClient.clearCache();

		//Get the flowservice if it already exists
		NSNode node = isServerClient.getNode(flowServiceNSName);
		logicProcessStepModel.getStepId();

		// Nothing is stored under the previously generated name, so the service is built from
		// scratch. The two suffix checks are independent; a name ending in neither suffix
		// generates nothing but still returns true.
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
			
			// There is no record of what was generated last time, so the existing node cannot be
			// compared and the service is rebuilt.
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

			// A node with this name that is not a service cannot be patched, so it is treated like
			// a missing one and regenerated.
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

			// The step's service name differs from the stored one. The service is moved into the
			// process package rather than rebuilt, which keeps its contents; signature checks are
			// skipped on this path.
			if (!flowServiceToGenerate.equals(generatedFlowServiceLabel))
			{
				Vector messageArgs = new Vector();
				messageArgs.add(processStepLabel);
				messageArgs.add(generatedFlowServiceLabel);
				messageArgs.add(flowServiceToGenerate);

				// The target package is created when absent, so the move always has a destination.
				pkg = isServerClient.getPackage(packageToGenerate);

				if (pkg == null) {
					// The package apparently doesn't exist, go ahead and create a new package.
					pkg = isServerClient.createPackage(packageToGenerate);
				}

				// This message uses id 0, unlike the random ids used elsewhere in this method.
				genLog.log(new CodeGenMessage(0, logicProcessStepModel.getStepId(),
					Messages.getString("generator.movingFlowService"), messageArgs, "Status"));

				// move the flow service, then refetch it under its new name
				isServerClient.moveNode(generatedFlowService, pkg, flowServiceToGenerateNSName, true);

				// The moved service is fetched again under its new name because later edits must
				// apply to the node at its new location.
				generatedFlowService = (NSService)isServerClient.getNode(flowServiceToGenerateNSName);

				addEmptyMap(generatedFlowService);

				isServerClient.putNode(generatedFlowService);

				// clear the cache
				isServerClient.clearCache();

				return true;
			}

			// The empty map and the invoke step are added before the signature checks, so both are
			// kept if the signature is replaced below.
			addEmptyMap(generatedFlowService);
			addTNDocViewFlowInvokeStep(generatedFlowService, logicProcessStepModel);
			boolean flowServiceNeedsUpdate = false;
			NSSignature nsSignature = generatedFlowService.getSignature();
			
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
				int inputSize = 1;

				if (nsSignature != null) {
					inputSigRecord = nsSignature.getInput();
					HashSet inputDocumentsToGenerate = new HashSet();
					
					//check subscribed documents are in signature
					Iterator docUserNameIter = subscribedDocumentUserNames.iterator();
					while (docUserNameIter.hasNext()) {
						// An empty or missing record of generated inputs forces an update. This
						// check runs only inside the loop, so it applies only when the step has at
						// least one subscribed document.
						if (generatedInputNames == null || generatedInputNames.size() == 0) {
							flowServiceNeedsUpdate = true;
							break;
						}
						String documentUserName = (String) docUserNameIter.next();
						ILogicProcessStepDocumentModel documentModel = (ILogicProcessStepDocumentModel) subscribedDocuments.get(documentUserName);
						String documentName = documentModel.getDocumentQualifiedName();
						// Documents are matched by their user names, the map keys, not by
						// qualified names. The qualified name read just before is discarded.
						inputDocumentsToGenerate.add(documentUserName); 
						documentName = documentUserName;
						if (!generatedInputNames.contains(documentName)) {
							flowServiceNeedsUpdate = true;
							break;
						}
					}
					
					//check input pipeline documents are in signature
					Set inputPipelineDocumentUserNames = new HashSet();
					// The pipeline documents are checked only if the subscribed documents all
					// matched. They are also added to the expected set used by the field
					// comparison below.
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
						// Every signature field must be ProcessData or an expected document. One
						// unknown field is enough to force an update.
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
		
						// ProcessData must be present in the input signature, even when every
						// document field matches.
						if (!hasProcessData) {
							flowServiceNeedsUpdate = true;
						}
		
						// The field count excludes ProcessData. For example, fields ProcessData, A
						// and B give 2, which must equal the number of expected documents, so both
						// an extra field and a missing document force an update.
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
				
				
				if (flowServiceNeedsUpdate) {
					// Panic case..
					// In this scenario, the input signature needs to be removed and then recreated
					//
					genLog.log(new CodeGenMessage(_mesgIdGenerator.nextInt(), processStepLabel,
						Messages.getString("generator.updatingInputSignatureOfWrapperFlow"),
						generatedFlowServiceLabel, "Status"));
					
					// The cast requires the step model to be a wm-rule step model. The whole input
					// signature is replaced, not patched.
					NSSignature nsSignatureNew = this.createWmRuleInputMapSignature(isServerClient, (ILogicWmRuleProcessStepModel) logicProcessStepModel);
	
					generatedFlowService.setSignature(nsSignatureNew);
	
					//replace the wrapper flow service
					isServerClient.putNode(generatedFlowService);
					// The cache is cleared after the put, so later lookups fetch the updated node.
					isServerClient.clearCache();

				} else {
	
					// The signature matched. On a first-generation model, the node is created only
					// if no flow exists yet under the target name.
					if (logicProcessModel.getIsModelVersionFirstGeneration()) {
						//check if input map service exists and add it accordingly
						boolean flowExists = false;
						flowExists=checkFlowExists(isServerClient, flowServiceToGenerateNSName);
						if (!flowExists) {
							isServerClient.makeNode(generatedFlowService);
							// clear the cache
							isServerClient.clearCache();
						}
					}
				}
			}
			
			
			if (flowServiceToGenerate.endsWith("OutputMapService")) {
				
				boolean hasFlowServiceOutputSignatureChanged = false;
				boolean hasFlowOutputServiceInputSignatureChanged = false;
	
				// The input-signature flag is set only when the service has no signature at all.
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
				// nsSignature is read here without a null check; the flag above only records that
				// it was missing.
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
						docUserNameIter = outputPipelineDocumentUserNames.iterator();
						while (docUserNameIter.hasNext()) {
							String documentUserName = (String) docUserNameIter.next();
							ILogicProcessStepDocumentModel documentModel = (ILogicProcessStepDocumentModel) outputPipelineDocuments.get(documentUserName);
							documentModel.getDocumentQualifiedName();
							outputDocumentsToGenerate.add(documentUserName);
						}
	
						docUserNameIter = outputPipelineDocumentUserNames.iterator();
						// The output field count is compared with the output pipeline documents
						// only. Published documents are not part of this count.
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
								hasFlowServiceOutputSignatureChanged = true;
								break;
							}
						}
					}
				}
	
	
				// Either flag causes the whole signature to be rebuilt from the step model. The
				// cast requires a wm-rule step model.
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
			
			
			// False means the service stayed in place: its signature was either left unchanged or
			// corrected in place.
			return false;
		}
	}

}
