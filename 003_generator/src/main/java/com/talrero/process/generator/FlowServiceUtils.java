package com.talrero.process.generator;

import com.talrero.process.connection.is.FieldTypeConstants;
import com.talrero.process.connection.is.IGeneratorConnectionManager;
import com.talrero.process.connection.is.IIntegrationServerClient;
import com.talrero.process.connection.is.IntegrationServerConnectionException;
import com.talrero.process.editor.wmtde.IWmTde;
import com.talrero.process.generator.common.IGeneratorLog;
import com.talrero.process.generator.model.ILogicCallActivityStepModel;
import com.talrero.process.generator.model.ILogicProcessGeneratedComponentsModel;
import com.talrero.process.generator.model.ILogicProcessModel;
import com.talrero.process.generator.model.ILogicProcessStepDocumentModel;
import com.talrero.process.generator.model.ILogicProcessStepGeneratedComponentModel;
import com.talrero.process.generator.model.ILogicProcessStepModel;
import com.talrero.process.generator.model.ILogicProcessStepSubscribedDocumentModel;
import com.talrero.process.generator.model.ILogicPublishStepModel;
import com.talrero.process.generator.model.ILogicReferencedProcessStartStepModel;
import com.talrero.process.generator.model.ILogicServerConnectionModel;
import com.talrero.process.generator.model.ILogicTaskProcessStepModel;
import com.talrero.process.generator.model.ILogicTaskSignaturePartModel;
import com.talrero.process.generator.model.ILogicWmRuleProcessStepModel;
import com.talrero.process.generator.model.impl.LogicProcessGeneratedComponentsModel;
import com.talrero.process.generator.model.impl.LogicProcessStepGeneratedComponentModel;
import com.talrero.process.generator.process.receipt.util.ProcessGenerationReceiptManager;
import com.wm.lang.flow.FlowElement;
import com.wm.lang.flow.FlowMap;
import com.wm.lang.flow.FlowMapCopy;
import com.wm.lang.flow.FlowRoot;
import com.wm.lang.flow.FlowService;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSService;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.Vector;

@SuppressWarnings( { "rawtypes", "unchecked" })
public class FlowServiceUtils {

	// These are final fields with constant initializers, so they are compile-time constants and
	// can serve as the case labels in cloneNodeForVersionGeneration.
	public final int NODE_INPUT = 1;
	public final int NODE_OUTPUT = 2;
	public final int NODE_QUEUE = 3;	

	static Random _mesgIdGenerator = null;

	private static FlowServiceUtils instance = null;
	public static String MAP_COPY = "Link";
	
	@SuppressWarnings("unused")
	private IWmTde wmTde;
	private static IGeneratorLog genLog;
	private static boolean headless = false;
		
	// Every call replaces the shared message-id generator and rebinds the shared log, so the log
	// passed by the most recent caller is the one used by all instance and static methods.
	public static FlowServiceUtils getInstance(IGeneratorLog logObj) {
        if (instance == null) {
            instance = new FlowServiceUtils();
        }
        _mesgIdGenerator = new Random();
        genLog = logObj;        
        return instance;
    }
	
	/**
	 * This method creates an empty cloned generation receipt and attaches it
	 * to the given process model.
	 */
	public void createClonedGenerationReceipt(ILogicProcessModel lpm) {
		ILogicProcessGeneratedComponentsModel clonedGenRecp = new LogicProcessGeneratedComponentsModel();
		lpm.setClonedLogicProcessGeneratedComponentsModel(clonedGenRecp);
	}
	
	/**
	 * This is to add the information such as input, output mapping, etc to the cloned
	 * generation receipt so that it can be used later on for deleting the right nodes
	 * in the old integration server as well as match
	 * with the information present in the already existing generation receipt
	 */
	public void addInfoToClonedGenerationReceipt(ILogicProcessStepGeneratedComponentModel generatedStepModel, ILogicProcessModel lpm, ILogicProcessStepModel newStepModel){

		// A fresh model is filled field by field from the old receipt entry; only the qualified
		// names are recomputed from the new step.
		ILogicProcessStepGeneratedComponentModel stepModel = new LogicProcessStepGeneratedComponentModel();
		String generatedWrapperQualName = newStepModel.getComponentToGenerateNamespace() + ":" + newStepModel.getComponentToGenerate();
		
		if(newStepModel instanceof ILogicTaskProcessStepModel){
			// Task steps record their queue wrapper rather than the plain component, matching the
			// NODE_QUEUE name that cloneNodeForVersionGeneration builds. For example, namespace
			// "a.b" and component "Step1" give "a.b:Step1_QueueTask".
			generatedWrapperQualName = newStepModel.getComponentToGenerateNamespace() + ":" + newStepModel.getComponentToGenerate() + "_QueueTask";
		}
				
		stepModel.setGeneratedComponentQualifiedName(generatedWrapperQualName);
		stepModel.setGeneratedComponentToInvokeQualName(generatedStepModel.getGeneratedComponentToInvokeQualName());
		
		// Derived from the new step's names, not copied from the old receipt, so the cloned
		// receipt points at the newly generated mapping services. For example, namespace "a.b" and
		// component "Step1" give "a.b:Step1_InputMapService".
		String inputMapService = newStepModel.getComponentToGenerateNamespace() + ":" + newStepModel.getComponentToGenerate() + "_InputMapService";
		stepModel.setInputMappingService(inputMapService);
		stepModel.setInputs(generatedStepModel.getInputs());
		stepModel.setInputSubscribedDocs(generatedStepModel.getInputSubscribedDocs());
		stepModel.setLogicServer(generatedStepModel.getLogicServer());
		
		String outputMapService = newStepModel.getComponentToGenerateNamespace() + ":" + newStepModel.getComponentToGenerate() + "_OutputMapService";
		stepModel.setOutputMappingService(outputMapService);
		stepModel.setOutputs(generatedStepModel.getOutputs());
		stepModel.setProcessStepId(generatedStepModel.getProcessStepId());
		
		stepModel.setTaskTypeId(generatedStepModel.getTaskTypeId());
		stepModel.setTaskTypeInputDataItems(generatedStepModel.getTaskTypeInputDataItems());
		stepModel.setTaskTypeOutputDataItems(generatedStepModel.getTaskTypeOutputDataItems());
		stepModel.setInputScalarRecordName(generatedStepModel.getInputScalarRecordName());
		stepModel.setOutputScalarRecordName(generatedStepModel.getOutputScalarRecordName());
		stepModel.setInputScalarNSEventName(generatedStepModel.getInputScalarNSEventName());
		stepModel.setOutputScalarNSEventName(generatedStepModel.getOutputScalarNSEventName());
		
		//add the created step model with all information to the cloned generation receipt
		lpm.getClonedLogicProcessGeneratedComponentsModel().addProcessStepGeneratedComponentModel(stepModel.getProcessStepId(), stepModel);
		
	}
	
	/**
	 * This is similar to cloneNode method, but the service node will be copied to a different location on
	 * the integration server
	 */	
	public void cloneNodeForVersionGeneration(NSNode flowNode, ILogicProcessStepModel currentStepModel, IIntegrationServerClient isServerClient, int NodeType) throws IntegrationServerConnectionException {		
		
		// The copy, not the original node, is written to the new location, so the source node on
		// the server is left in place.
		NSService clonedNode = (NSService) flowNode.clone();		
		NSName currentNodePath = null;
		
		//Task and rule steps have separate input & output mapping services;
		//other step types use the generated component itself
		if(currentStepModel instanceof ILogicTaskProcessStepModel){
			
			String nodeToGenerate = null;
			switch(NodeType){
			
				case NODE_INPUT:
					nodeToGenerate = ((ILogicTaskProcessStepModel)currentStepModel).getInputMappingService();
					break;
				case NODE_OUTPUT:
					nodeToGenerate = ((ILogicTaskProcessStepModel)currentStepModel).getOutputMappingService();
					break;
				// Only task steps have a queue node; its name uses the same "_QueueTask" suffix as
				// the cloned receipt.
				case NODE_QUEUE:
					nodeToGenerate = currentStepModel.getComponentToGenerateNamespace() + ":" + currentStepModel.getComponentToGenerate() + "_QueueTask";
					break;				
			}
			currentNodePath = NSName.create(nodeToGenerate);
		}		
		else if(currentStepModel instanceof ILogicWmRuleProcessStepModel){

			String nodeToGenerate = null;
			switch(NodeType){
			
				case NODE_INPUT:
					nodeToGenerate = ((ILogicWmRuleProcessStepModel)currentStepModel).getInputMappingService(); 
					break;
				case NODE_OUTPUT:
					nodeToGenerate = ((ILogicWmRuleProcessStepModel)currentStepModel).getOutputMappingService();
					break;
			}
			currentNodePath = NSName.create(nodeToGenerate);
		}
		else{
			// Step types other than task and rule copy the generated component itself, so NodeType
			// is ignored for them.
			currentNodePath = NSName.create(currentStepModel.getComponentToGenerateNamespace(), currentStepModel.getComponentToGenerate());	
		}			
		
		isServerClient.copyNode(clonedNode, clonedNode.getPackage(), currentNodePath);
		genLog.log(new CodeGenMessage(_mesgIdGenerator.nextInt(), currentStepModel.getStepId(), currentStepModel.getStepLabel(), Messages.getString("generator.ClonedStep"), currentStepModel.getComponentToGenerate(), "Status"));
						
	}
	
	/**
	 * This method is used to deploy Task records 
	 */
	public void deployTasks(ILogicTaskProcessStepModel logicProcessStepModel, Map<String, ILogicServerConnectionModel> logicServerMap, ITaskDeployer taskDeployer) {
		// The deployer receives the whole server map and resolves the server itself; the entry
		// looked up here is not passed on.
		ILogicServerConnectionModel model = logicServerMap.get(logicProcessStepModel.getLogicServerModel().getLogicServer());
		taskDeployer.deployTasks(logicProcessStepModel, logicServerMap);			
	
	}
	/**
	 * This method is to compare and return true if the documents have changed just by their reference ..
	 * this is NOT a deep compare.
	 */
	public boolean checkDocumentDifference(HashMap currentDocs, HashSet generatedDocs) {
				
		//flag that this method would return;
		boolean changeFlag = false;		
		Set docSet = null;
		Set generatedDocSet = new HashSet();
		docSet = currentDocs.keySet();
		if (docSet == null) {
			if (generatedDocs != null) return true;
		}
		// Size is compared first, so a later all-present check also proves the two sets are equal.
		// For example, current {A,B} and generated {A,C} have equal size, but B is missing, so the
		// method returns true.
		if(generatedDocs.size() != currentDocs.size()){
			return true;
		}
		Iterator docUserNameIter = docSet.iterator();
		while(docUserNameIter.hasNext()){			
			String documentUserName = (String)docUserNameIter.next();
			// Only the qualified name of each document is compared, so a change inside a document
			// with the same name is not detected.
			ILogicProcessStepDocumentModel documentModel = (ILogicProcessStepDocumentModel) currentDocs.get(documentUserName);			
			String documentQualName = documentModel.getDocumentQualifiedName();
			if(!generatedDocs.contains(documentQualName)){
				changeFlag = true;
				break;
			}
		}
		return changeFlag;

	}
	
	/**
	 * This method is to check if the selected published document has changed in the Process Editor compared to the previous
	 * generation receipt
	 */
	
	public boolean publishDocChange(ILogicPublishStepModel logicProcessStepModel, ILogicProcessStepGeneratedComponentModel logicProcessStepGeneratedComponentModel) {
		// Retrieve the value of the published document
		String generatedDoc = logicProcessStepGeneratedComponentModel.getPublishDocname();		
		HashMap currentDocs = logicProcessStepModel.getLogicProcessStepPublishedDocumentModel();
		Iterator docUserNameIter = currentDocs.keySet().iterator();		
		
		while(docUserNameIter.hasNext()){			
			String documentUserName = (String)docUserNameIter.next();
			ILogicProcessStepDocumentModel documentModel = (ILogicProcessStepDocumentModel) currentDocs.get(documentUserName);			
			String documentQualName = documentModel.getDocumentQualifiedName();
			
			// A single matching published document is enough to report no change. An empty
			// published-document map always reports a change.
			if((documentQualName.equals(generatedDoc) && (documentModel != null))){
				return false;
			}
			
		}		
		return true;
	}
	
	/** 
	 * Method to check if the Process Generation Receipt for the given process id already exists
	 */
	public static boolean isProcessGenerated(ILogicProcessStepModel logicProcessStepModel) {
		
		ProcessGenerationReceiptManager pgrManager = ProcessGenerationReceiptManager.getInstance();
		
		Vector ve = new Vector();
		String procId = "";
		
		// Only referenced-process start and call-activity steps refer to another process; every
		// other step type returns false without consulting the receipt manager.
		if (logicProcessStepModel instanceof ILogicReferencedProcessStartStepModel) {
			procId = ((ILogicReferencedProcessStartStepModel)logicProcessStepModel).getReferencedProcessId();		
		}	
		else if (logicProcessStepModel instanceof ILogicCallActivityStepModel) {			 
			 procId = ((ILogicCallActivityStepModel)logicProcessStepModel).getCallActivityChildProcessId();
		 }
		 else{
			 return false; 
		 }
		try {
			if (pgrManager.generationReceiptExists(procId)) {						
				return true;
			}				
		}
		catch (Exception ex) {
			genLog.log(new CodeGenMessage(_mesgIdGenerator.nextInt(), null, null, Messages.getString("generator.retrievingRefProcReceiptFailed"), procId, "Error"));		
			ex.printStackTrace();
		}
			
		return false;
	}
	
	/**
	 * Utility method to delete the existing mapping nodes in an already existing/generated flow service node.
	 * This method is to be called when the process/service is getting re-generated due to a version update.
	 * Thus, lengthening or shortening of the invoke service or the flow service can be performed.
	 *
	 **/
	
	public void deleteOldInvokeFlowService(NSService nsService, ILogicProcessStepModel logicProcessStepModel, String generatedComponentToInvoke){
		String componentToInvoke = logicProcessStepModel.getComponentToInvoke();
		FlowRoot root = null;
		
		if(nsService != null){
			root = ((FlowService)nsService).getFlowRoot();
			if(root == null){
				root = new FlowRoot(null);
				((FlowService)nsService).setFlowRoot(root);
			}			
		}
		FlowElement[] nodes = root.getNodes();
		
		if (nodes != null ) {				
				// All flow nodes are removed, and the child position and node index are reset to
				// -1, so steps inserted afterwards start again from the beginning of the flow.
				root.deleteAllNodes();	
				root.resetChildrenPosition();	
				root.setNodeIndex(-1);
					
		}			
		  
	}
	
	/**
	 * This method deletes the specified flowNode from the old integration server
	 */
	public void deleteOldFlow(ILogicProcessStepModel stepModel, NSNode flowNode, IGeneratorConnectionManager _generatorConnectionManager){
			
		String logicServer = stepModel.getLogicServerModel().getLogicServer();    
	    try{
	    	 IIntegrationServerClient isOldServerClient =_generatorConnectionManager.getConnectionToOldIS(logicServer);
	    	 isOldServerClient.deleteNode(flowNode);
	     
		}
		catch(Exception e){
			e.printStackTrace();
	
			// Errors other than connection errors are always reported as a generic cleanup
			// warning.
			if (!(e instanceof IntegrationServerConnectionException)) {
				genLog.log(new CodeGenMessage(_mesgIdGenerator.nextInt(), "", Messages.getString("generator.unableToCleanupFlowSteps"), logicServer, "Warning")); //$NON-NLS-1$ //$NON-NLS-2$
					
			} else {
				if (flowNode != null) {
					
					// For a connection error, only lock state 4 (locked by another user) produces
					// a warning; any other lock state is logged nothing.
					switch (flowNode.getLockState()) {										
						case 4: // locked by another user
							genLog.log(new CodeGenMessage(_mesgIdGenerator.nextInt(), logicServer, Messages.getString("generator.unableToCleanupFlowStepsLockedByAnotherUser"), logicServer, "Warning"));  //$NON-NLS-1$//$NON-NLS-2$
							break;		
					}							
				} else {
					genLog.log(new CodeGenMessage(_mesgIdGenerator.nextInt(), "", Messages.getString("generator.unableToCleanupFlowSteps"), logicServer, "Warning")); //$NON-NLS-1$ //$NON-NLS-2$
				}
				
			}							
		}	
	}	
	
	/**
	 * This method is to compare the previously generated task input data items with the current task input data items.  If changes are found
	 * a TRUE is returned, thus indicating the need for deleting the old generated flow service
	 */
	
	public boolean hasBusinessTaskDataChanged(ILogicProcessStepGeneratedComponentModel logicProcessStepGeneratedComponentModel, ILogicTaskProcessStepModel logicProcessStepModel) {
		
		boolean hasQueueTaskSignatureChanged = false;
		HashMap generatedInputs = logicProcessStepGeneratedComponentModel.getTaskTypeInputDataItems();
		Set generatedInputNames = null;
		if(generatedInputs != null){
			generatedInputNames = generatedInputs.keySet();
		}
		List<ILogicTaskSignaturePartModel> inputSigData = logicProcessStepModel.getTaskInputDocumentModel().getTaskSignatureParts();
		Iterator iter = inputSigData.iterator();	
		 HashMap<String,String> inputDataToGenerate = new HashMap<String,String> ();
		while(iter.hasNext()){
			// When no inputs were stored but the task now has signature parts, this counts as
			// changed. When both sides are empty, the loop never runs and the result is false.
			if(generatedInputNames == null || generatedInputNames.size() == 0){
				hasQueueTaskSignatureChanged = true;
				break;
			}
			ILogicTaskSignaturePartModel dataItem = (ILogicTaskSignaturePartModel)iter.next();			
			inputDataToGenerate.put(dataItem.getName(), dataItem.getType());				
			String inputDataName = dataItem.getName();
			String inputDataType = dataItem.getType();				
			if(!generatedInputNames.contains(inputDataName)){
				hasQueueTaskSignatureChanged = true;
				break;
			}
			else{
				// A stored input with the same name but a different type also counts as a change.
				if(!generatedInputs.get(inputDataName).equals(inputDataType)){
					hasQueueTaskSignatureChanged = true;
					break;
				}
			}			
		}
		//iterate one more time just to check if the number of data items on the old and new task data is different
		if(!hasQueueTaskSignatureChanged && generatedInputNames != null && generatedInputNames.size() > 0){
			Iterator generatedNameIter = generatedInputNames.iterator();
			while(generatedNameIter.hasNext()){
				String dataName = (String)generatedNameIter.next();
				if(!inputDataToGenerate.containsKey(dataName)){
					hasQueueTaskSignatureChanged = true;
					break;
				}
			}
		}		
		return hasQueueTaskSignatureChanged;
	}
	
	/**
	 * This method adds the mapping between the JMSMessage data (/JMSMessage/body/data) to the actual document name(s) subscribed within the flowservice
	 */
	public void addJMSReceiveDocumentMapping(NSService nsService, ILogicProcessStepModel logicProcessStepModel) {
		
		FlowRoot root = null;
		if(nsService != null){
			root = ((FlowService)nsService).getFlowRoot();
		}		
		if(root == null){
			root = new FlowRoot(null);
			((FlowService)nsService).setFlowRoot(root);
		}
		
		//Get the hashmap of the input subscribed document and create a flow
		HashMap subscribedHashMap = logicProcessStepModel.getLogicProcessStepSubscribedDocumentModel();
		// Only one subscribed document is mapped. Because HashMap order is unspecified, with
		// several entries the one picked is arbitrary. The map must hold at least one entry, or
		// next() throws NoSuchElementException.
		ILogicProcessStepSubscribedDocumentModel dataItem = (ILogicProcessStepSubscribedDocumentModel) subscribedHashMap.get(subscribedHashMap.keySet().iterator().next());
		// Create a FlowMap for the JMS message
		FlowMap inputMap = new FlowMap(null);
		
		FlowMapCopy mapCopy = new FlowMapCopy(null);
		mapCopy.setName(MAP_COPY);
		mapCopy.setMapFrom("/JMSMessage;2;0/body;2;0/data;2;0");
		mapCopy.setMapTo("/" + dataItem.getDocumentUserName() + ";4;0" + ";" + dataItem.getDocumentQualifiedName());
		inputMap.addNode(mapCopy);
		
		//Check if a map already exists in the flow service to which the mapcopy needs to be added
		FlowElement[] nodes = root.getNodes();
		if (nodes != null && nodes.length > 0) 
		{
			int nodeSize = nodes.length;
			FlowElement firstFlowElement = nodes[0];
			// An existing lone map step is replaced by the JMS map. A flow that holds any other
			// nodes is left unchanged, and the new map is not inserted.
			if(nodeSize == 1 && firstFlowElement instanceof FlowMap){
				root.deleteNodeAt(0);
				root.insertNodeAt(inputMap, 0);
			}
		} 
		else {
			// Just add the mapcopy to the JMS input map
			if(!root.containsNode(inputMap)){
				root.insertNodeAt(inputMap, 0);
			}
		}
	}
	
	/**
	 * Create the record that represents a JMS Document
	 * @throws IntegrationServerConnectionException 
	 */
	public NSRecord createJMSDcoumentRecord(IIntegrationServerClient isServerClient, NSRecord outputRecord) throws IntegrationServerConnectionException {
		
		final short TYPE_STRING = 1;
		final short RECORD_NODE_TYPE = 2;
		
		NSField headerFld = outputRecord.addField("header", RECORD_NODE_TYPE, 0);
		NSField propertiesFld = outputRecord.addField("properties", RECORD_NODE_TYPE, 0);
		NSField bodyFld = outputRecord.addField("body", RECORD_NODE_TYPE, 0);
		
		((NSRecord) headerFld).addField("deliveryModel", TYPE_STRING, 0);
		addNSField((NSRecord) headerFld, "priority",  (new Short ((short) 5)).toString(), 0);
		addNSField((NSRecord) headerFld, "timeToLive",  new Short ((short) 4).toString(), 0);
		((NSRecord) headerFld).addField("JMSType", TYPE_STRING, 0);
		
		((NSRecord) propertiesFld).addField("activation", TYPE_STRING, 0);
		((NSRecord) propertiesFld).addField("uuid", TYPE_STRING, 0);
		
		((NSRecord) bodyFld).addField("string", TYPE_STRING, 0);
		// "2" maps to field kind 3 with Java wrapper type 2, and dimension 1 makes it a list.
		addNSField((NSRecord) bodyFld, "bytes",   new Short ((short) 2).toString(), 1);
		// "103" is reduced to 3 by addNSField, but the object check runs before the reduction, so
		// isObjectType stays true and no wrapper type is set.
		addNSField((NSRecord) bodyFld, "object",   new Short (FieldTypeConstants.TYPE_OBJECT).toString(), 0);
		((NSRecord) bodyFld).addField("data", RECORD_NODE_TYPE, 0);
		addNSField((NSRecord) bodyFld, "message",   new Short (FieldTypeConstants.TYPE_OBJECT).toString(), 0);
		
		return outputRecord;
	}
	
	
	public void addNSField(NSRecord signatureRecord, String documentUserName, String documentType, int dimension) {
		
		NSField fld = null;
		boolean isBooleanType = false;
		boolean isObjectType = true;
		
		// What to do for servicerecords? -- tbd
		
		if(documentType.equals("")) return;
		
		int type = Integer.parseInt(documentType);
		
		// The boolean and object flags are taken from the raw value, before the reduction that
		// subtracts 100.
		if(type == 1){
			isBooleanType = true;
		}
		else
			if(type == 3){
				isObjectType = false;
		}
		
		// types above 100 are reduced to their base type
		if (type > 100){
			// For example, 101 becomes 1 while isBooleanType stays false, so it takes the field
			// kind 1 branch below and returns without setting a wrapper type.
			type -= 100;
		}
		
		if (dimension == 0) {				
			// A raw type of 1 is added as field kind 3 with wrapper type 1. Only a value reduced
			// to 1 from above 100 is added as field kind 1.
			if ((type != 1) || (isBooleanType)){			
				fld = signatureRecord.addField(documentUserName, 3, 0);
			}
			else{
				fld = signatureRecord.addField(documentUserName, 1, 0);
				return;
			}

		} else if (dimension == 1) {			
			if ((type != 1) || isBooleanType){
				fld = signatureRecord.addField(documentUserName, 3, 1);
			}
			else{
				fld = signatureRecord.addField(documentUserName, 1, 1);
				return;
			}
		}
		else if(dimension == 2){			
			if ((type != 1) || isBooleanType){
				fld = signatureRecord.addField(documentUserName, 3, 2);	
			}
			else{
				fld = signatureRecord.addField(documentUserName, 1, 2);
				return;
			}
			
		}
		
		if (type == 2){			
			fld.setJavaWrapperType(2);
		}
		else if ((type == 3) && (!isObjectType)){			
			fld.setJavaWrapperType(3);
		}
		else if ((type == 9)){			
			fld.setJavaWrapperType(9);
		}
		else if ((type == 4)){			
			fld.setJavaWrapperType(4);
		}
		else if ((type == 6)){			
			fld.setJavaWrapperType(6);
		}
		else if ((type == 5)){		
			fld.setJavaWrapperType(5);
		}
		else if ((type == 7)){			
			fld.setJavaWrapperType(7);
		}	
		else if ((type == 8)){			
			fld.setJavaWrapperType(8);
		}
		else if ((type == 1)){			
			fld.setJavaWrapperType(1);
		}
		
	}
}
