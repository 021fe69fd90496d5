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
import com.talrero.process.generator.model.ILogicTaskProcessStepModel;
import com.talrero.process.generator.model.ILogicTaskSignaturePartModel;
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
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.Vector;

/**
 * Generates or updates the wrapper flow services of logic process steps on the Integration Server.
 * Log message ids come from _mesgIdGenerator, which starts null, so it must be assigned before any
 * path that logs with nextInt() is reached.
 */
public class FlowServiceGenerator implements IFlowServiceGenerator {
  IGeneratorConnectionManager _generatorConnectionManager;
  ILogicProcessModel _logicProcessModel;
  Random _mesgIdGenerator = null;

  /**
   * Suffix marking a queue-task wrapper; its input signature is compared against the task input
   * document's signature parts.
   */
  public static String QUEUE_TASK = "_QueueTask";

  public IGeneratorLog genLog;

  // Returns true when the step's flow service had to be generated from scratch; otherwise an existing
  // wrapper flow service is moved and/or has its signatures and data mappings updated, and false is returned.
  private boolean regenerateTaskFor(String flowServiceToGenerate, String generatedFlowServiceLabel, ILogicProcessModel logicProcessModel, ILogicProcessStepModel logicProcessStepModel, ILogicProcessGeneratedComponentsModel logicProcessGeneratedComponentsModel) throws Exception {
    boolean hasFlowServiceInputSignatureChanged = false;
    FlowServiceUtils flowUtil = FlowServiceUtils.getInstance(genLog);
    String processStepId = logicProcessStepModel.getStepId();
    ILogicProcessStepGeneratedComponentModel logicProcessStepGeneratedComponentModel = logicProcessGeneratedComponentsModel.getProcessStepGeneratedComponentModel(processStepId);
    ILogicServerModel logicServerModel = logicProcessStepModel.getLogicServerModel();

    String logicServer = logicServerModel.getLogicServer();
    String processStepLabel = logicProcessStepModel.getStepLabel();
    IIntegrationServerClient isServerClient = null;
    try {
      isServerClient = _generatorConnectionManager.getConnectionToIS(logicServer);
    } catch (Exception e) {
      // The failure is logged against the step id and then rethrown, so a step with an unreachable
      // server never falls through to the generation paths below.
      genLog.log(new CodeGenMessage(_mesgIdGenerator.nextInt(), processStepId, Messages.getString("generator.unableToConnectToIS", new Object[] { logicServer}), "Error", e));
      throw e;
    }
    NSName flowServiceNSName = NSName.create(generatedFlowServiceLabel);
    NSName flowServiceToGenerateNSName = NSName.create(flowServiceToGenerate);
    // The cache is cleared before the lookup so the existence check sees the server's current
    // namespace rather than a cached node.
    isServerClient.clearCache();
    NSNode node = isServerClient.getNode(flowServiceNSName);
    // Four cases fall back to full generation and return true: no node at the old name, no
    // generated-component record for this step id, or a node that is not a service.
    if (node == null) {
      genLog.log(new CodeGenMessage(_mesgIdGenerator.nextInt(), processStepLabel, Messages.getString("generator.generatingTaskFlowSteps"), "Status"));
      generateFlowService(logicProcessStepModel);
      return true;
    }
    if (logicProcessStepGeneratedComponentModel == null) {
      generateFlowService(logicProcessStepModel);
      return true;
    }

    NSService generatedFlowService;
    String packageToGenerate = _logicProcessModel.getPackageName();
    generatedFlowService = null;
    boolean flowHasMoved = false;
    String generatedComponentToInvoke = logicProcessStepGeneratedComponentModel.getGeneratedComponentToInvokeQualName();
    if (!(node instanceof NSService)) {
      generateFlowService(logicProcessStepModel);
      return true;
    }
    generatedFlowService = (NSService) node;
    if (generatedFlowService == null) {
      generateFlowService(logicProcessStepModel);
      return true;
    }
    // A label differing from the requested name means the step's wrapper must be relocated; the
    // target package is created when absent, and the moved node is fetched again under its new
    // name so later edits apply to the relocated service.
    if (!flowServiceToGenerate.equals(generatedFlowServiceLabel)) {
      Vector messageArgs = new Vector();
      messageArgs.add(processStepLabel);
      messageArgs.add(generatedFlowServiceLabel);
      messageArgs.add(flowServiceToGenerate);

      NSPackage pkg = isServerClient.getPackage(packageToGenerate);
      if (pkg == null) pkg = isServerClient.createPackage(packageToGenerate);

      flowHasMoved = true;
      // This message is logged with id 0, unlike the other messages that take a random id.
      genLog.log(new CodeGenMessage(0, logicProcessStepModel.getStepId(), Messages.getString("generator.movingFlowService"), messageArgs, "Status"));
      isServerClient.moveNode(generatedFlowService, pkg, flowServiceToGenerateNSName, true);
      // After the move, an input-map wrapper gets its data mapping rebuilt and saved straight
      // away, before the signature comparison further down.
      generatedFlowService = (NSService) isServerClient.getNode(flowServiceToGenerateNSName);
      if (flowServiceToGenerate.endsWith("InputMapService")) {
        addTaskInputDataMappingToWrapperService(generatedFlowService, (ILogicTaskProcessStepModel) logicProcessStepModel);
        isServerClient.putNode(generatedFlowService);
        isServerClient.clearCache();
      }
    }

    if (generatedComponentToInvoke != null && !generatedComponentToInvoke.equals("") && doesFlowServiceToInvokeExist(generatedFlowService, generatedComponentToInvoke)) {
    }
    String componentToInvoke = logicProcessStepModel.getComponentToInvoke();
    if (componentToInvoke != null && !componentToInvoke.equals("") && (generatedComponentToInvoke != null && !generatedComponentToInvoke.equals(componentToInvoke))) {
    }
    Iterator docUserNameIter = null;
    boolean hasQueueTaskSignatureChanged = false;
    // For queue-task wrappers, any of these marks the signature as changed: business task data
    // differs, the first input field holds a child absent from the task's parts, it holds fewer
    // children than parts, no signature exists, the task type id differs, the flow moved, or a
    // recorded routing rule differs from the routing set. A null recorded routing rule is not
    // treated as a change.
    if (flowServiceToGenerate.endsWith(QUEUE_TASK)) {
      hasQueueTaskSignatureChanged = flowUtil.hasBusinessTaskDataChanged(logicProcessStepGeneratedComponentModel, (ILogicTaskProcessStepModel) logicProcessStepModel);
      List<ILogicTaskSignaturePartModel> inputSigData = ((ILogicTaskProcessStepModel) logicProcessStepModel).getTaskInputDocumentModel().getTaskSignatureParts();
      Iterator iter = inputSigData.iterator();
      // Duplicate part names collapse to one key, so the child-count comparison is made against
      // distinct names.
      HashMap<String, String> inputDataToGenerate = new HashMap();
      while (iter.hasNext()) {
        ILogicTaskSignaturePartModel dataItem = (ILogicTaskSignaturePartModel) iter.next();
        inputDataToGenerate.put(dataItem.getName(), dataItem.getType());
      }
      NSRecord inputSigRecord = null;
      NSSignature nsSignature = generatedFlowService.getSignature();
      if (nsSignature != null) {
        inputSigRecord = nsSignature.getInput();
        // Only the first input field is inspected and is cast to a record; the task parts are
        // expected to sit nested under that single field.
        NSField nsField = inputSigRecord.getField(0);
        for (int i = 0; i < ((NSRecord) nsField).getFieldCount(); i++) {
          NSField nsChildField = ((NSRecord) nsField).getField(i);
          String taskItemName = nsChildField.getName();
          if (!inputDataToGenerate.containsKey(taskItemName)) {
            hasQueueTaskSignatureChanged = true;
            break;
          }
        }
        int inputSize = ((NSRecord) nsField).getFieldCount();
        if (inputSize < inputDataToGenerate.size()) {
          hasQueueTaskSignatureChanged = true;
        }
      } else {
        hasQueueTaskSignatureChanged = true;
      }
      if (!logicProcessStepGeneratedComponentModel.getTaskTypeId().equals(((ILogicTaskProcessStepModel) logicProcessStepModel).getTaskTypeId())) hasQueueTaskSignatureChanged = true;
      if (flowHasMoved) hasQueueTaskSignatureChanged = true;
      if (logicProcessStepGeneratedComponentModel.getTaskRoutingRule() != null && !logicProcessStepGeneratedComponentModel.getTaskRoutingRule().equals(((ILogicTaskProcessStepModel) logicProcessStepModel).getRoutingSet())) hasQueueTaskSignatureChanged = true;
      if (hasQueueTaskSignatureChanged) {
        NSRecord inputRecord = null;
        inputRecord = createQueueTaskWrapperInputRecord(isServerClient, (ILogicTaskProcessStepModel) logicProcessStepModel);
        nsSignature = new NSSignature(inputRecord, null);
        generatedFlowService.setSignature(nsSignature);
        addQueueTaskToWrapperService(generatedFlowService, (ILogicTaskProcessStepModel) logicProcessStepModel);
        isServerClient.putNode(generatedFlowService);
        isServerClient.clearCache();
        genLog.log(new CodeGenMessage(_mesgIdGenerator.nextInt(), processStepLabel, Messages.getString("generator.updatingSignatureOfWrapperFlow"), generatedFlowServiceLabel, "Status"));
      }
    }
    // For input-map wrappers, every subscribed and input-pipeline document user name must already
    // appear among the recorded inputs and in the signature. The signature must also have a
    // "ProcessData" field and no field outside the expected set.
    if (flowServiceToGenerate.endsWith("InputMapService")) {
      HashMap subscribedDocuments = logicProcessStepModel.getLogicProcessStepSubscribedDocumentModel();
      HashMap inputPipelineDocuments = logicProcessStepModel.getProcessStepInputPipelineDocumentModels();
      HashMap generatedInputs = logicProcessStepGeneratedComponentModel.getInputs();
      Set generatedInputNames = null;
      if (generatedInputs != null) generatedInputNames = generatedInputs.keySet();
      Set subscribedDocumentUserNames = subscribedDocuments.keySet();
      NSRecord inputSigRecord = null;
      NSSignature nsSignature = generatedFlowService.getSignature();
      if (nsSignature != null) {
        inputSigRecord = nsSignature.getInput();
        HashSet inputDocumentsToGenerate = new HashSet();
        String documentName;
        ILogicProcessStepDocumentModel documentModel;
        docUserNameIter = subscribedDocumentUserNames.iterator();
        while (docUserNameIter.hasNext()) {
          // With no recorded inputs, the first subscribed document forces a change. When there are
          // no subscribed documents, this loop sets nothing.
          if (generatedInputNames == null || generatedInputNames.size() == 0) {
            hasFlowServiceInputSignatureChanged = true;
            break;
          }
          String documentUserName = (String) docUserNameIter.next();
          documentModel = (ILogicProcessStepDocumentModel) subscribedDocuments.get(documentUserName);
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
          inputPipelineDocumentUserNames = inputPipelineDocuments.keySet();
          docUserNameIter = inputPipelineDocumentUserNames.iterator();
          while (docUserNameIter.hasNext()) {
            String documentUserName = (String) docUserNameIter.next();
            documentModel = (ILogicProcessStepDocumentModel) inputPipelineDocuments.get(documentUserName);
            documentModel.getDocumentQualifiedName();
            documentName = documentUserName;
            inputDocumentsToGenerate.add(documentUserName);
            if (generatedInputNames == null || !generatedInputNames.contains(documentName)) {
              hasFlowServiceInputSignatureChanged = true;
              break;
            }
          }
        }
        String documentUserName;
        if (!hasFlowServiceInputSignatureChanged) {
          if (generatedInputNames != null && generatedInputNames.size() < 0) {
            Iterator iter = generatedInputNames.iterator();
            while (iter.hasNext()) {
              documentUserName = (String) iter.next();
              // Recorded input names may carry a "-" suffix, for example "Order-1" is compared as
              // "Order".
              if (documentUserName.indexOf("-") != -1) documentUserName = documentUserName.substring(0, documentUserName.indexOf("-"));
              if (!inputDocumentsToGenerate.contains(documentUserName)) {
                hasFlowServiceInputSignatureChanged = true;
                break;
              }
            }
          }
          boolean hasProcessData = false;
          for (int i = 0; i < inputSigRecord.getFieldCount(); i++) {
            NSField nsField = inputSigRecord.getField(i);
            documentUserName = nsField.getName();
            if (documentUserName.equals("ProcessData")) {
              hasProcessData = true;
            } else if (!inputDocumentsToGenerate.contains(documentUserName)) {
              hasFlowServiceInputSignatureChanged = true;
              break;
            }
          }
          if (!hasProcessData) hasFlowServiceInputSignatureChanged = true;
          // One field is reserved for ProcessData. For example, 4 fields with 3 expected documents
          // gives 3 and passes, while 3 fields with 3 documents gives 2 and flags a change.
          int inputSize = inputSigRecord.getFieldCount() - 1;
          if (inputSize < inputDocumentsToGenerate.size()) {
            hasFlowServiceInputSignatureChanged = true;
          }
        }
      } else {
        hasFlowServiceInputSignatureChanged = true;
      }
      // A rebuilt signature also gets fresh mappings. Without one, mappings are still rewritten on
      // a model version's first generation or when business task data changed.
      if (hasFlowServiceInputSignatureChanged) {
        genLog.log(new CodeGenMessage(_mesgIdGenerator.nextInt(), processStepLabel, Messages.getString("generator.updatingInputSignatureOfWrapperFlow"), generatedFlowServiceLabel, "Status"));
        NSSignature nsInputSignature = createInputOnlyNSSignature(isServerClient, logicProcessStepModel);
        generatedFlowService.setSignature(nsInputSignature);
        addTaskInputDataMappingToWrapperService(generatedFlowService, (ILogicTaskProcessStepModel) logicProcessStepModel);
        isServerClient.putNode(generatedFlowService);
        isServerClient.clearCache();
      } else if (logicProcessModel.getIsModelVersionFirstGeneration()) {
        addTaskInputDataMappingToWrapperService(generatedFlowService, (ILogicTaskProcessStepModel) logicProcessStepModel);
        isServerClient.putNode(generatedFlowService);
        isServerClient.clearCache();
      } else if (flowUtil.hasBusinessTaskDataChanged(logicProcessStepGeneratedComponentModel, (ILogicTaskProcessStepModel) logicProcessStepModel)) {
        addTaskInputDataMappingToWrapperService(generatedFlowService, (ILogicTaskProcessStepModel) logicProcessStepModel);
        isServerClient.putNode(generatedFlowService);
        isServerClient.clearCache();
      }
    }
    // For output-map wrappers, the input side is compared against the task output document's parts
    // by name and type, including the fields under the task document's own user name. The output
    // side is compared against published and output-pipeline documents.
    if (flowServiceToGenerate.endsWith("OutputMapService")) {
      boolean hasFlowServiceOutputSignatureChanged = false;
      boolean hasFlowOutputServiceInputSignatureChanged = false;
      HashMap generatedInputs = logicProcessStepGeneratedComponentModel.getTaskTypeOutputDataItems();
      Set generatedInputNames = null;
      if (generatedInputs != null) generatedInputNames = generatedInputs.keySet();
      List<ILogicTaskSignaturePartModel> inputSigData = ((ILogicTaskProcessStepModel) logicProcessStepModel).getTaskOutputDocumentModel().getTaskSignatureParts();
      String taskDocumentUserName = ((ILogicTaskProcessStepModel) logicProcessStepModel).getTaskOutputDocumentModel().getDocumentUserName();
      // Recorded output items that are missing while parts exist count as a change, even before
      // the per-item comparison.
      if ((generatedInputNames == null || generatedInputNames.size() == 0) && inputSigData.size() != 0) hasFlowOutputServiceInputSignatureChanged = true;
      Iterator iter = inputSigData.iterator();
      HashMap<String, String> inputDataToGenerate = new HashMap();
      while (iter.hasNext()) {
        ILogicTaskSignaturePartModel dataItem = (ILogicTaskSignaturePartModel) iter.next();
        inputDataToGenerate.put(dataItem.getName(), dataItem.getType());
        String inputDataName = dataItem.getName();
        String inputDataType = dataItem.getType();
        if (generatedInputs == null || generatedInputNames == null) {
          hasFlowOutputServiceInputSignatureChanged = true;
          break;
        }
        if (!generatedInputNames.contains(inputDataName)) {
          hasFlowOutputServiceInputSignatureChanged = true;
          break;
        }
        if (!generatedInputs.get(inputDataName).equals(inputDataType)) {
          hasFlowOutputServiceInputSignatureChanged = true;
          break;
        }
      }
      NSRecord inputInputSigRecord = null;
      NSSignature nsInputSignature = generatedFlowService.getSignature();
      if (!hasFlowOutputServiceInputSignatureChanged) {
        if (nsInputSignature != null) {
          inputInputSigRecord = nsInputSignature.getInput();
          NSField nsField = null;
          boolean hasProcessData = false;
          for (int i = 0; i < inputInputSigRecord.getFieldCount(); i++) {
            nsField = inputInputSigRecord.getField(i);
            String documentUserName = nsField.getName();
            if (documentUserName.equals("ProcessData")) {
              hasProcessData = true;
            } else if (generatedInputNames != null && generatedInputNames.size() != 0 && documentUserName.equals(taskDocumentUserName)) {
              Iterator iter2 = generatedInputNames.iterator();
              while (iter2.hasNext()) {
                String dataName = (String) iter2.next();
                if (!inputDataToGenerate.containsKey(dataName)) {
                  hasFlowOutputServiceInputSignatureChanged = true;
                  break;
                }
                if (((NSRecord) nsField).getFieldByName(dataName) == null) {
                  hasFlowOutputServiceInputSignatureChanged = true;
                  break;
                }
              }
            }
          }
          // This counts children of the last field visited in the loop, not necessarily the task
          // document field, and it needs at least one input field to be present.
          int inputSize = ((NSRecord) nsField).getFieldCount();
          if (inputSize < inputDataToGenerate.size()) {
            hasFlowOutputServiceInputSignatureChanged = true;
          }
          if (!hasProcessData) hasFlowOutputServiceInputSignatureChanged = true;
        } else {
          hasFlowOutputServiceInputSignatureChanged = true;
        }
      }
      NSRecord outputSigRecord = null;
      NSSignature nsSignature = generatedFlowService.getSignature();
      HashMap generatedOutputs = logicProcessStepGeneratedComponentModel.getOutputs();
      // Here the signature is read without a null check, because the input check above only flags
      // its absence.
      outputSigRecord = nsSignature.getOutput();
      if (outputSigRecord == null) hasFlowServiceOutputSignatureChanged = true;
      Set generatedOutputNames = generatedOutputs.keySet();
      HashMap publishedDocuments = logicProcessStepModel.getLogicProcessStepPublishedDocumentModel();
      HashMap outputPipelineDocuments = logicProcessStepModel.getProcessStepOutputPipelineDocumentModels();
      HashSet outputDocumentsToGenerate = new HashSet();
      Set publishedDocumentUserNames = publishedDocuments.keySet();
      String documentUserName;
      ILogicProcessStepDocumentModel documentModel;
      String documentName;
      // Published documents are checked only against the recorded outputs, while output-pipeline
      // documents must also be present as fields of the output record.
      if (!hasFlowServiceOutputSignatureChanged) {
        docUserNameIter = publishedDocumentUserNames.iterator();
        while (docUserNameIter.hasNext()) {
          documentUserName = (String) docUserNameIter.next();
          documentModel = (ILogicProcessStepDocumentModel) publishedDocuments.get(documentUserName);
          documentModel.getDocumentQualifiedName();
          documentName = documentUserName;
          outputDocumentsToGenerate.add(documentUserName);
          if (!generatedOutputNames.contains(documentName)) {
            hasFlowServiceOutputSignatureChanged = true;
            break;
          }
        }
        Set outputPipelineDocumentUserNames = outputPipelineDocuments.keySet();
        if (!hasFlowServiceOutputSignatureChanged) {
          docUserNameIter = outputPipelineDocumentUserNames.iterator();
          while (docUserNameIter.hasNext()) {
            documentUserName = (String) docUserNameIter.next();
            documentModel = (ILogicProcessStepDocumentModel) outputPipelineDocuments.get(documentUserName);
            documentModel.getDocumentQualifiedName();
            outputDocumentsToGenerate.add(documentUserName);
          }
          docUserNameIter = outputPipelineDocumentUserNames.iterator();
          while (docUserNameIter.hasNext()) {
            documentUserName = (String) docUserNameIter.next();
            documentModel = (ILogicProcessStepDocumentModel) outputPipelineDocuments.get(documentUserName);
            documentModel.getDocumentQualifiedName();
            if (!generatedOutputNames.contains(documentUserName)) {
              hasFlowServiceOutputSignatureChanged = true;
              break;
            }
            NSField docField = outputSigRecord.getFieldByName(documentUserName);
            if (docField == null) {
              hasFlowServiceOutputSignatureChanged = true;
              break;
            }
          }
        }
      }
      // When nothing changed, the method returns without touching the server.
      if (!hasFlowServiceOutputSignatureChanged && !hasFlowOutputServiceInputSignatureChanged) return false;
      nsSignature = createTaskOutputWrapperSignature(isServerClient, (ILogicTaskProcessStepModel) logicProcessStepModel);
      generatedFlowService.setSignature(nsSignature);
      addTaskOutputDataMappingToWrapperService(generatedFlowService, (ILogicTaskProcessStepModel) logicProcessStepModel);
      // The updated service is cloned before deletion, and the clone is recreated with makeNode
      // instead of being saved with putNode.
      NSService tempService = (NSService) generatedFlowService.clone();
      isServerClient.deleteNode(generatedFlowService);
      isServerClient.makeNode(tempService);
      genLog.log(new CodeGenMessage(_mesgIdGenerator.nextInt(), processStepLabel, Messages.getString("generator.updatingSignatureOfWrapperFlow"), generatedFlowServiceLabel, "Status"));
      // This path also returns false, so true means only that the service was generated from
      // scratch.
      return false;
    }
    return false;
  }

}
