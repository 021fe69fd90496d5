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
import com.talrero.process.generator.model.ILogicServerModel;
import com.talrero.process.generator.model.ILogicTaskProcessStepModel;
import com.talrero.process.generator.util.GeneratorConstants;
import com.wm.lang.flow.FlowElement;
import com.wm.lang.flow.FlowInvoke;
import com.wm.lang.flow.FlowMap;
import com.wm.lang.flow.FlowMapCopy;
import com.wm.lang.flow.FlowRoot;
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

public class FlowServiceGenerator implements IFlowServiceGenerator {
	
	// Field declarations used across the generator
	IGeneratorConnectionManager _generatorConnectionManager;
	ILogicProcessModel _logicProcessModel;
	
	/**
	 * Must be set before any logging, since message ids are drawn from it without a null check.
	 */
	Random _mesgIdGenerator								= null;

	public static String QUEUE_TASK						= "_QueueTask";
	
	/**
	 * Static, so step-only mode and map type are shared by every generator instance.
	 */
	public static boolean _stepOnly						= false;	
	public static String _mapType						= null;
	
	/** IGeneratorLog object */
	public IGeneratorLog genLog;

	/*
	 * Regenerates a case / run time map wrapper flow service, only when necessary
	 */
	private boolean regenerateCaseMapService(String flowServiceToGenerate,
										    String generatedFlowServiceLabel,
										    ILogicProcessModel logicProcessModel, 
										    ILogicProcessStepModel logicProcessStepModel,
										    ILogicProcessGeneratedComponentsModel logicProcessGeneratedComponentsModel) 
											throws Exception {
		
		FlowServiceUtils.getInstance(genLog);
		String processStepId = logicProcessStepModel.getStepId();
		ILogicProcessStepGeneratedComponentModel logicProcessStepGeneratedComponentModel = logicProcessGeneratedComponentsModel.getProcessStepGeneratedComponentModel(processStepId);
											
		// previously generated flow service
		// If the case map name has been changed since the last generation,
		// the flow service is moved to the new namespace and the
		// regeneration is skipped
		ILogicServerModel logicServerModel = logicProcessStepModel.getLogicServerModel();
		String logicServer = logicServerModel.getLogicServer();
		String processStepLabel = logicProcessStepModel.getStepLabel();
		IIntegrationServerClient isServerClient = null;
		
		try {
			isServerClient = _generatorConnectionManager.getConnectionToIS(logicServer);
		} catch (Exception e) {
			genLog.log(new CodeGenMessage(_mesgIdGenerator.nextInt(),
							processStepId,							
							Messages.getString("generator.unableToConnectToIS", new Object[]{logicServer}),
							"Error",							
							e));
			throw e;
		}					
		
		NSName flowServiceNSName = NSName.create(generatedFlowServiceLabel);
		NSName flowServiceToGenerateNSName = NSName.create(flowServiceToGenerate);

		try {
			// The task queue node is only fetched; failures are printed and ignored, so a missing
			// queue never stops regeneration.
			String taskQueueName = logicProcessStepModel.getComponentToGenerateNamespace() + QUEUE_TASK;
			NSName taskQueueNSName = NSName.create(taskQueueName);
			isServerClient.getNode(taskQueueNSName);
		} catch(Exception e) {
			e.printStackTrace(System.out);
		}
		
		// Cleared before the lookup so an existing service is read from the server and not from an
		// earlier cached copy.
		isServerClient.clearCache();
		
		NSNode node = isServerClient.getNode(flowServiceNSName);
											
		// A label ending in neither suffix generates nothing but still reports true.
		if (node == null) {
			// Previous flow service didn't exist, so it must be generated
			genLog.log(new CodeGenMessage(_mesgIdGenerator.nextInt(),
					logicProcessStepModel.getStepId(),					
					Messages.getString("generator.generatingFlowServices"),
					processStepLabel,
					"Status"));
			
			if (flowServiceToGenerate.endsWith("InputMapService")) {
				generateCaseFlowService(logicProcessStepModel, GeneratorConstants.INPUT_MAP);
			}
			
			if (flowServiceToGenerate.endsWith("OutputMapService")) {
				generateCaseFlowService(logicProcessStepModel, GeneratorConstants.OUTPUT_MAP);
			}
			
			// True means the service was generated or moved here; false means the existing service
			// was kept and, at most, its signature was updated.
			return true;
		}
		
		if (logicProcessStepGeneratedComponentModel == null) {
			// No generated components are recorded for this process step
			if (flowServiceToGenerate.endsWith("InputMapService")) {
				generateCaseFlowService(logicProcessStepModel, GeneratorConstants.INPUT_MAP);
			}
			
			if (flowServiceToGenerate.endsWith("OutputMapService")) {
				generateCaseFlowService(logicProcessStepModel, GeneratorConstants.OUTPUT_MAP);
			}
			
			return true;
		}
		 
		// Flow Service exists
		String packageToGenerate = _logicProcessModel.getPackageName();
												
		NSService generatedFlowService = null;
		
		if (node instanceof NSService) {
			generatedFlowService = (NSService) node;
		} else {
			// the old flow service is some other kind of IS resource (made a whole new service to replace it)
			generatedFlowService = null;
		}
		
		if (generatedFlowService == null) {
			// no usable flow service exists, generate it
			if (flowServiceToGenerate.endsWith("InputMapService")) {
				generateCaseFlowService(logicProcessStepModel, GeneratorConstants.INPUT_MAP);
			}
			
			if (flowServiceToGenerate.endsWith("OutputMapService")) {
				generateCaseFlowService(logicProcessStepModel, GeneratorConstants.OUTPUT_MAP);
			}
			
			return true;
		}
		
		// A differing label means the map was renamed; the existing service is moved rather than
		// regenerated, and the signature is not compared on this path.
		if (!flowServiceToGenerate.equals(generatedFlowServiceLabel)) {
			// Case/runtime map name/namespace has been modified since the
			// last regeneration.
			// move the current flow service to the new namespace
			// in the package to generate
			Vector messageArgs = new Vector();
			messageArgs.add(processStepLabel);			
			messageArgs.add(generatedFlowServiceLabel);			
			messageArgs.add(flowServiceToGenerate);
						
			NSPackage pkg = isServerClient.getPackage(packageToGenerate);
			
			// The target package is created on demand so the move always has a destination.
			if (pkg == null) {
				pkg = isServerClient.createPackage(packageToGenerate);
			}
			
			// Logged with message id 0, unlike the other messages, which take a random id.
			genLog.log(new CodeGenMessage(0,
					logicProcessStepModel.getStepId(),					
					Messages.getString("generator.movingFlowService"),
					messageArgs,
					"Status"));
			
			isServerClient.moveNode(generatedFlowService, pkg, flowServiceToGenerateNSName, true);
			
			// Re-read after the move so the empty map is added to the node under its new name, not
			// the stale pre-move object.
			generatedFlowService = (NSService) isServerClient.getNode(flowServiceToGenerateNSName);
			
			addEmptyMap(generatedFlowService);			
						
			isServerClient.putNode(generatedFlowService);
			
			// Cached nodes are cleared after each write so later lookups see the server's current
			// state.
			isServerClient.clearCache();
			
			return true;
		}
		
		// Make sure the flow service has the empty map and the TNDocView step
		addEmptyMap(generatedFlowService);
		
		addTNDocViewFlowInvokeStep(generatedFlowService, logicProcessStepModel);											
												
		// Current runtime map flow service has the same namespace
		// that was previously generated by us
		// flow service regeneration skipped
		boolean hasFlowServiceInputSignatureChanged =  false;
		
		NSSignature nsSignature = generatedFlowService.getSignature();							
		
		if (flowServiceToGenerate.endsWith("InputMapService")) {
			// Compare the recorded inputs with the current documents and the signature
			HashMap subscribedDocuments = logicProcessStepModel.getLogicProcessStepSubscribedDocumentModel();
			HashMap inputPipelineDocuments = logicProcessStepModel.getProcessStepInputPipelineDocumentModels();
			HashMap generatedInputs = logicProcessStepGeneratedComponentModel.getInputs();
			Set generatedInputNames = null;
			
			if(generatedInputs != null) {
				generatedInputNames = generatedInputs.keySet();				
			}
			
			Set subscribedDocumentUserNames = subscribedDocuments.keySet();
			NSRecord inputSigRecord = null;
			NSField nsField = null;
			String documentUserName = null;
			String documentName = null;
						
			if (nsSignature != null) {
								
				inputSigRecord = nsSignature.getInput();				
				HashSet inputDocumentsToGenerate = new HashSet();
				
				for (Iterator docUserNameIter = subscribedDocumentUserNames.iterator(); docUserNameIter.hasNext();) {
					// An empty or missing record of generated inputs counts as a changed signature
					// whenever at least one subscribed document exists; with no subscribed
					// documents this check is never reached.
					if (generatedInputNames == null || generatedInputNames.size() == 0) {
						hasFlowServiceInputSignatureChanged = true;
						break;
					}
					documentUserName = (String) docUserNameIter.next();
					ILogicProcessStepDocumentModel documentModel = (ILogicProcessStepDocumentModel) subscribedDocuments.get(documentUserName);
					documentModel.getDocumentQualifiedName();
					documentName = documentUserName;
					
					inputDocumentsToGenerate.add(documentUserName);
					
					if (!generatedInputNames.contains(documentName)) {
						hasFlowServiceInputSignatureChanged = true;
						break;
					}
				}
				
				Set inputPipelineDocumentUserNames = new HashSet();
								
				if (!hasFlowServiceInputSignatureChanged) {
										
					// Runs only if every subscribed document was already recorded, so the pipeline
					// check never overrides an earlier mismatch.
					inputPipelineDocumentUserNames = inputPipelineDocuments.keySet();			
					for (Iterator docUserNameIter = inputPipelineDocumentUserNames.iterator(); docUserNameIter.hasNext();) {
						documentUserName = (String) docUserNameIter.next();
						ILogicProcessStepDocumentModel documentModel = (ILogicProcessStepDocumentModel) inputPipelineDocuments.get(documentUserName);
						documentModel.getDocumentQualifiedName();
						documentName = documentUserName;
						
						inputDocumentsToGenerate.add(documentUserName);
						
						if (!generatedInputNames.contains(documentName)) {
							hasFlowServiceInputSignatureChanged = true;
							break;
						}						
					}					
				}
				
				if (!hasFlowServiceInputSignatureChanged) {
					// A Set size is never negative, so this block never runs and generated inputs
					// that are no longer subscribed are not detected here.
					if (generatedInputNames != null &&  generatedInputNames.size() < 0) {
						Iterator iter = generatedInputNames.iterator();
						while(iter.hasNext()) {
							documentUserName = (String) iter.next();
							// A generated input name such as "Order-2" is compared by its part
							// before the first hyphen, "Order".
							if(documentUserName.indexOf("-") != -1) {
								documentUserName = documentUserName.substring(0,documentUserName.indexOf("-"));
							}
							if(!inputDocumentsToGenerate.contains(documentUserName)) {							
								hasFlowServiceInputSignatureChanged = true;
								break;
							}
						}
					}
					
					boolean hasProcessData = false;
					// the set of inputs should have the same size as now
					for (int i = 0; i < inputSigRecord.getFieldCount(); i++) {
						nsField = inputSigRecord.getField(i);
						documentUserName = nsField.getName();
						
						if (documentUserName.equals("ProcessData")) {
							hasProcessData = true;
						} else if (!inputDocumentsToGenerate.contains(documentUserName)) {
							hasFlowServiceInputSignatureChanged = true;
							break;
						}

					}
					
					if (!hasProcessData) {
						hasFlowServiceInputSignatureChanged = true;
					}
					
					// Assumes exactly one non-document field, ProcessData, in the input record;
					// e.g. 4 fields means 3 expected documents. A signature holding ProcessData
					// plus 3 documents matches a step with 3 subscribed or pipeline documents; any
					// other count forces a signature update.
					int inputSize = inputSigRecord.getFieldCount() - 1;
					if ( inputSize != inputDocumentsToGenerate.size()) {
						hasFlowServiceInputSignatureChanged = true;
					}
										
				}
				
			} else {
				hasFlowServiceInputSignatureChanged = true;				
			}
			
			if (hasFlowServiceInputSignatureChanged) {
				// update the input signature
				genLog.log(new CodeGenMessage(_mesgIdGenerator.nextInt(),
						processStepLabel,						
						Messages.getString("generator.updatingInputSignatureOfWrapperFlow"),
						generatedFlowServiceLabel,
						"Status") );												
			
				// Cast assumes every step reaching a case map signature update is a task step;
				// other step kinds throw ClassCastException.
				NSSignature nsSignatureNew = createCaseInputMapSignature(isServerClient, (ILogicTaskProcessStepModel) logicProcessStepModel);
			
				generatedFlowService.setSignature(nsSignatureNew);
				isServerClient.putNode(generatedFlowService);
				isServerClient.clearCache();	
			} else {
				// With no signature change, the node is still written on the first generation of
				// the model version.
				if (logicProcessModel.getIsModelVersionFirstGeneration()) {
					isServerClient.makeNode(generatedFlowService);
					isServerClient.clearCache();
				}
			}			
			
		}
		
		if (flowServiceToGenerate.endsWith("OutputMapService")) {
			// check the input signature first,
			boolean hasFlowServiceOutputSignatureChanged =  false;
			boolean hasFlowOutputServiceInputSignatureChanged = false;
			
			// and the output signature
			if (!hasFlowOutputServiceInputSignatureChanged) {
				// only the presence of a signature is checked for the inputs
				if (nsSignature != null) {
					nsSignature.getInput();					
				} else {
					hasFlowOutputServiceInputSignatureChanged = true;
				}
			}
			
			NSRecord outputSigRecord = null;
			HashMap generatedOutputs = logicProcessStepGeneratedComponentModel.getOutputs();
			
			// A null signature leaves the output record null, which marks the output as changed
			// and skips every check that would read the record.
			outputSigRecord = nsSignature != null ? nsSignature.getOutput() : null;
			
			if (outputSigRecord == null) {
				hasFlowServiceOutputSignatureChanged = true;
			}
			
			// Throws if no outputs were recorded for the step, because the map is used without a
			// null check.
			Set generatedOutputNames = generatedOutputs.keySet();
			HashMap publishedDocuments =  logicProcessStepModel.getLogicProcessStepPublishedDocumentModel();
			HashMap outputPipelineDocuments = logicProcessStepModel.getProcessStepOutputPipelineDocumentModels();
			HashSet outputDocumentsToGenerate = new HashSet();
			
			NSField nsField = null;
			String documentUserName = null;
			String documentName = null;
			Set publishedDocumentUserNames = publishedDocuments.keySet();
			
			if ( !hasFlowServiceOutputSignatureChanged) {
				// compare the published and output pipeline documents with the generated outputs
				for (Iterator docUserNameIter = publishedDocumentUserNames.iterator(); docUserNameIter.hasNext();) {
					documentUserName = (String) docUserNameIter.next();
					ILogicProcessStepDocumentModel documentModel = (ILogicProcessStepDocumentModel) publishedDocuments.get(documentUserName);
					documentModel.getDocumentQualifiedName();
					documentName = documentUserName;
					outputDocumentsToGenerate.add(documentUserName);
					if (!generatedOutputNames.contains(documentName)) {
						hasFlowServiceOutputSignatureChanged = true;
						break;
					}					
				}
				
				Set outputPipelineDocumentUserNames = outputPipelineDocuments.keySet();
				
				if(!hasFlowServiceOutputSignatureChanged) {
				
					for (Iterator docUserNameIter = outputPipelineDocumentUserNames.iterator(); docUserNameIter.hasNext();) {
						documentUserName = (String) docUserNameIter.next();
						ILogicProcessStepDocumentModel docModel = (ILogicProcessStepDocumentModel) outputPipelineDocuments.get(documentUserName);
						docModel.getDocumentQualifiedName();
						outputDocumentsToGenerate.add(documentUserName);
					}							
					
					// The output record must hold exactly as many fields as there are output
					// pipeline documents; published documents are not counted, so 2 pipeline
					// documents require 2 output fields.
					if (outputSigRecord.getFieldCount() != outputPipelineDocumentUserNames.size()) {
						hasFlowServiceOutputSignatureChanged = true;
					}
					
					// The loop stops as soon as a change is found, whether from the count check
					// above or from a missing name or field.
					for (Iterator docUserNameIter = outputPipelineDocumentUserNames.iterator(); !hasFlowServiceOutputSignatureChanged && docUserNameIter.hasNext();) {
						documentUserName = (String) docUserNameIter.next();
						ILogicProcessStepDocumentModel docModel = (ILogicProcessStepDocumentModel) outputPipelineDocuments.get(documentUserName);
						docModel.getDocumentQualifiedName();						
						
						if (!generatedOutputNames.contains(documentUserName)) {
							hasFlowServiceOutputSignatureChanged = true;
							break;
						}
						
						nsField = outputSigRecord.getFieldByName(documentUserName);
						
						if (nsField == null) {
							hasFlowServiceOutputSignatureChanged = true;
							break;
						}
					}
				}
			}
			
			if (hasFlowServiceOutputSignatureChanged || hasFlowOutputServiceInputSignatureChanged) {
				// update the output signature
				NSSignature nsSignatureNew = createCaseOutputMapSignature(isServerClient, (ILogicTaskProcessStepModel) logicProcessStepModel);
				generatedFlowService.setSignature(nsSignatureNew);
				isServerClient.putNode(generatedFlowService);				
				isServerClient.clearCache();
				genLog.log(new CodeGenMessage(_mesgIdGenerator.nextInt(),
						processStepLabel,						
						Messages.getString("generator.updatingSignatureOfWrapperFlow"),
						generatedFlowServiceLabel,
						"Status")) ;							
			}							
		}
		
		return false;
	}

	/*
	 * Cleanup the input and output mappings based on the signatures
	 */
	private void deleteUnusedMappings(FlowRoot flowRoot, String serviceName, NSSignature nsSignature) {
		
		if (nsSignature == null) {
			return;
		}
		
		if (serviceName == null) {
			return;
		}
		
		if (flowRoot == null) {
			return;
		}
		
		NSRecord inputRecord = nsSignature.getInput();
		NSRecord outputRecord = nsSignature.getOutput();
		
		// Any invoke step that is not the named service, or has no name, ends the whole cleanup,
		// so steps after it are never examined.
		for (int i = 0; i < flowRoot.getNodeCount(); i++) {
			FlowElement element = flowRoot.getNodeAt(i);
									
			if (element instanceof FlowInvoke) {
				FlowInvoke flowInvoke = (FlowInvoke) element;
								
				String flowInvokeName = flowInvoke.getService().getFullName();
				
				if (flowInvokeName == null) {
					return;
				}
				
				String serviceToInvokeName = serviceName;
				
				if (!flowInvokeName.equals(serviceToInvokeName)) {
					return;
				}
				
				FlowMap inputMap = flowInvoke.getInputMap();
				
				if (inputMap != null) {							
					FlowElement[] inputFlowElements = inputMap.getNodes();
					for (int j = 0; inputFlowElements != null && j < inputFlowElements.length; j++) {
						if (inputFlowElements[j] instanceof FlowMapCopy) {
							FlowMapCopy map = (FlowMapCopy) inputFlowElements[j];
							// Map paths are expected as "/name;type;dim"; the leading character is
							// dropped and the second and third parts must parse as integers,
							// otherwise parsing throws.
							String[] mapFromDetails = (map.getMapFrom()).split(";");
							
							NSField field = inputRecord.getField(mapFromDetails[0].substring(1), Integer.parseInt(mapFromDetails[1]), Integer.parseInt(mapFromDetails[2]));
							
							if (field == null) {
								// remove mapping from input map of the flow service
								inputMap.deleteNode(inputFlowElements[j]);
							}																												
						}
					}
				}
				
				FlowMap outputMap = flowInvoke.getOutputMap();
				
				if (outputMap != null) {
					FlowElement[] outputFlowElements = outputMap.getNodes();
					
					for (int j = 0; outputFlowElements != null && j < outputFlowElements.length; j++) {
						if (outputFlowElements[j] instanceof FlowMapCopy) {
							FlowMapCopy map = (FlowMapCopy) outputFlowElements[j];
							String[] mapToDetails = (map.getMapTo()).split(";");
							
							// Outputs are matched by their target path against the output record,
							// inputs by their source path against the input record.
							NSField field = outputRecord.getField(mapToDetails[0].substring(1), Integer.parseInt(mapToDetails[1]), Integer.parseInt(mapToDetails[2]));
							
							if (field == null) {
								// remove mapping from output map of the flow service
								outputMap.deleteNode(outputFlowElements[j]);
							}
						}
					}
				}																
			}
		}
	}

	/*
	 * Regenerate rule flow services from scratch
	 */
	private void generateWmRuleFlowServices(ILogicProcessStepModel logicProcessStepModel) throws IntegrationServerConnectionException {
		// generate the input and/or output rule flow services
		if (!_stepOnly || (_stepOnly && _mapType.equals(GeneratorConstants.INPUT_MAP))) {  		
			generateWmRuleFlowService(logicProcessStepModel, GeneratorConstants.INPUT_MAP);
		}
		
		if (!_stepOnly || (_stepOnly && _mapType.equals(GeneratorConstants.OUTPUT_MAP))) {
			generateWmRuleFlowService(logicProcessStepModel, GeneratorConstants.OUTPUT_MAP);	
		}										
	}

	/*
	 * Regenerate case / runtime flow services
	 * from scratch
	 */
	private void generateCaseFlowServices(ILogicProcessStepModel logicProcessStepModel) throws IntegrationServerConnectionException {
		// regenerate the input and output map flow services completely
		if (!_stepOnly || (_stepOnly && _mapType.equals(GeneratorConstants.INPUT_MAP))) {
			generateCaseFlowService(logicProcessStepModel, GeneratorConstants.INPUT_MAP);
		}
		
		if (!_stepOnly || (_stepOnly && _mapType.equals(GeneratorConstants.OUTPUT_MAP))) {
			generateCaseFlowService(logicProcessStepModel, GeneratorConstants.OUTPUT_MAP);
		}
	}
	
}
