package com.talrero.process.generator;

import com.talrero.process.connection.is.IGeneratorConnectionManager;
import com.talrero.process.connection.is.IIntegrationServerClient;
import com.talrero.process.connection.is.IntegrationServerConnectionException;
import com.talrero.process.generator.common.IGeneratorLog;
import com.talrero.process.generator.model.ILogicProcessModel;
import com.talrero.process.generator.model.ILogicPublishStepModel;
import com.talrero.process.generator.model.ILogicServerModel;
import com.talrero.process.generator.model.ILogicTaskDocumentModel;
import com.talrero.process.generator.model.ILogicTaskProcessStepModel;
import com.talrero.process.generator.model.ILogicTaskSignaturePartModel;
import com.talrero.process.generator.util.GeneratorUtils;
import com.talrero.sc.logging.log4j2.logger.WmJournalLogger;
import com.wm.lang.flow.FlowElement;
import com.wm.lang.flow.FlowInvoke;
import com.wm.lang.flow.FlowMap;
import com.wm.lang.flow.FlowMapCopy;
import com.wm.lang.flow.FlowMapSet;
import com.wm.lang.flow.FlowRoot;
import com.wm.lang.flow.FlowService;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSPackage;
import com.wm.lang.ns.NSService;
import com.wm.lang.ns.NSSignature;
import com.wm.util.Values;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * This class represents the Flow Service Generator for the input Logic Process Model 
 *  
 *
 */
public class FlowServiceGenerator implements IFlowServiceGenerator {


	
	IGeneratorConnectionManager _generatorConnectionManager;
	ILogicProcessModel _logicProcessModel;
	private WmJournalLogger logger;
	Random _mesgIdGenerator = null;
	public static String QUEUE_TASK_SERVICE = "pub.task.taskclient:queueTask";
	public static String QUEUE_TASK_INPUT_ENVELOPE = "pub.task:TaskQueueInfo";
	public static String QUEUE_TASK_OUTPUT_ENVELOPE = "pub.task:TaskCompletionInfo";
	public static String TASK_CALLBACK_SERVICE = "wm.prt.tde:tdeCallback";
	public static String QUEUE_TASK = "_QueueTask";
	public static String MAP_COPY = "Link";
	public IGeneratorLog genLog;
	
	/** Given an input and output service signature spec create 
	 * a wrapper service that wraps the incoming service to make it a task queue service
	 * 
	 * @param logicTaskProcessStepModel
	 * @throws IntegrationServerConnectionException 
	 */
	private void addQueueTaskWrapperService(ILogicTaskProcessStepModel logicTaskProcessStepModel) throws IntegrationServerConnectionException {

		String packageLabel = GeneratorUtils.makeInvokeName(_logicProcessModel.getPackageName());
		String inputMappingService = logicTaskProcessStepModel.getInputMappingService();

		String namespace = "";
		String flowName = "";

		if (inputMappingService != null && !inputMappingService.equals("")){
			namespace = inputMappingService.substring(0, inputMappingService.indexOf(':'));
			// The wrapper is named after the component plus "_QueueTask", placed in the same
			// namespace as the input mapping service.
			flowName = GeneratorUtils.makeInvokeName(logicTaskProcessStepModel.getComponentToGenerate() + FlowServiceGenerator.QUEUE_TASK);
		}else{
			// With no input mapping service, the namespace becomes
			// processName.processNameVersion.logicServer. For example, label "Order", version "1"
			// and server "IS1" give "Order.Order1.IS1", if makeInvokeName leaves those names as
			// they are.
			String processName = GeneratorUtils.makeInvokeName(_logicProcessModel.getProcessLabel(), _logicProcessModel.getProcessId());
			String processVersion = GeneratorUtils.makeInvokeName(_logicProcessModel.getProcessVersion());

			ILogicServerModel logicServerModel = logicTaskProcessStepModel.getLogicServerModel();
			String	logicServer = logicServerModel.getLogicServer();
			logicServer = GeneratorUtils.makeInvokeName(logicServer);

			StringBuffer buf = new StringBuffer("");
			buf.append(processName + "." + processName + processVersion + "." + logicServer);
			namespace = buf.toString();
		}

		ILogicServerModel logicServerModel = logicTaskProcessStepModel.getLogicServerModel();

		String	logicServer = logicServerModel.getLogicServer();

		IIntegrationServerClient isServerClient = null;
		try {
			isServerClient = _generatorConnectionManager.getConnectionToIS(logicServer);
		} catch (IntegrationServerConnectionException e) {
			this.genLog.log(new CodeGenMessage(_mesgIdGenerator.nextInt(), "",
					Messages.getString("generator.unableToConnectToIS"),
					logicServer, "", "Failure"));
			//Can't do anything, so rethrowing
			throw e;

		}

		NSPackage nsPackage = createPackage(isServerClient, packageLabel);
		GeneratorUtils.createInterface(isServerClient, nsPackage, namespace);
		NSName nsFlowName = NSName.create(namespace.toString(),flowName);

		boolean flowExists = false;
		// An existing service is edited in place and saved with putNode. A new one is built
		// locally and only registered by makeNode once it is fully populated.
		flowExists = checkFlowExists(isServerClient, nsFlowName);
		NSService flow = null;
		if (!flowExists) {

			flow = createFlowService(isServerClient, nsPackage, nsFlowName);
		} else {

			flow = (com.wm.lang.ns.NSService) isServerClient.getNode(nsFlowName);
		}

		// The signature, package and hints are set on both new and existing flows, so a
		// regenerated wrapper always takes the current task model's signature.
		NSSignature nsSignature = createQueueTaskWrapperSignature(isServerClient, logicTaskProcessStepModel);
		flow.setSignature(nsSignature);
		flow.setPackage(nsPackage);
		Values hint = new Values();
		hint.put("StepMappingService",true);


		flow.setHints(hint);
		// The queue-task invoke is added before the node is made or put, so the saved node already
		// contains it.
		addQueueTaskToWrapperService(flow, logicTaskProcessStepModel  );

		if (!flowExists) {	
			isServerClient.makeNode(flow);
			this.genLog.log(new CodeGenMessage(_mesgIdGenerator.nextInt(), logicTaskProcessStepModel.getStepId(),
					logicTaskProcessStepModel.getStepLabel(), Messages.getString("generator.generatedFlowService"), nsFlowName.getFullName(), "Status"));

		}else{
			isServerClient.putNode(flow);
			// The cache is cleared after putNode so that later reads on this connection see the
			// updated service and not a cached copy.
			isServerClient.clearCache();
			this.genLog.log(new CodeGenMessage(_mesgIdGenerator.nextInt(), logicTaskProcessStepModel.getStepId(),
					logicTaskProcessStepModel.getStepLabel(), Messages.getString("generator.FlowAlreadyExist"), nsFlowName.getFullName(), "Status"));
		}

	}

	/** Makes sure the flow service starts with an input map step.
	 * 
	 * @param nsService
	 * @param logicProcessStepModel
	 */
	private void addPublishDataMapping(NSService nsService,
			ILogicPublishStepModel logicProcessStepModel) {

		FlowRoot root = null;
		if (nsService != null) {
			root = ((FlowService) nsService).getFlowRoot();
		}
		if (root == null) {
			root = new FlowRoot(null);
			((FlowService) nsService).setFlowRoot(root);
		}

		FlowMap inputMap1 = new FlowMap(null);

		// check to see if an input map has been added to the
		// service
		FlowElement[] nodes = root.getNodes();

		// An existing leading FlowMap is kept unchanged. Any other first element is replaced by an
		// empty map. An empty root just gets the map.
		if ((nodes != null) && (nodes.length > 0)) {

			FlowElement firstFlowElement = nodes[0];
			if (firstFlowElement != null) {	
				if (!(firstFlowElement instanceof FlowMap)) {
					root.deleteNode(firstFlowElement);
					root.insertNodeAt(inputMap1, 0);
				}
			}
		} else {
			root.insertNodeAt(inputMap1, 0);
		}
	}

	/** Add the flow node that receives the incoming Task data in to the flow
	 * service
	 * 
	 * @param nsService
	 * @param logicProcessStepModel
	 */
	public void addTaskInputDataMappingToWrapperService(NSService nsService,
			ILogicTaskProcessStepModel logicProcessStepModel) {
		logger.warn(" CAME TO TASKINPUTMAPPING SERVICE");
		FlowRoot root = null;
		if (nsService != null) {
			root = ((FlowService) nsService).getFlowRoot();
	
			if (root == null) {
				root = new FlowRoot(null);
				((FlowService) nsService).setFlowRoot(root);
			}
		}

		FlowMap inputMap1 = new FlowMap(null);
		FlowMapCopy c2;
		String inputName = null;
		List<ILogicTaskSignaturePartModel> inputSigData = logicProcessStepModel
		.getTaskInputDocumentModel().getTaskSignatureParts();
		Iterator iter = inputSigData.iterator();

		// Only signature parts that also exist as process step input pipeline documents get a copy
		// step. All other parts are skipped.
		HashMap inputPipelineDocuments = logicProcessStepModel.getProcessStepInputPipelineDocumentModels();
		while (iter.hasNext()) {
			
			ILogicTaskSignaturePartModel dataItem = (ILogicTaskSignaturePartModel) iter
			.next();
			logger.warn("  TASKINPUTMAPPING SERVICE: taskdata name is "+dataItem.getName());
			if (inputPipelineDocuments.containsKey(dataItem.getName())){
				c2 = new FlowMapCopy(null);
				c2.setName(FlowServiceGenerator.MAP_COPY);
				// Types are numeric strings, and a non-numeric value throws NumberFormatException.
				// Codes of 100 or more are reduced by 100, so 102 becomes 2 and 104 becomes 4.
				int originalType = Integer.parseInt(dataItem.getType());
				int type = originalType;
				if (type >= 100){
					type = type - 100;
				}
				int dimension = dataItem.getDocumentDimension();

				// Code 104 is a document reference. It is copied from the pipeline with its
				// qualified name into an untyped record under TaskData.
				if (originalType == 104){
					c2.setMapFrom("/" + dataItem.getName()+ ";" + type + ";"
							+ dimension + ";" + dataItem.getQualifiedName());
					c2.setMapTo("/TaskData;2;0/" + dataItem.getName() + ";2;"
							+ dimension);
				}else if (type >= 1 && originalType != 101) {
					c2.setMapFrom("/" + dataItem.getName() + ";3." + type + ";"
							+ dimension);
					c2.setMapTo("/TaskData;2;0/" + dataItem.getName() + ";3."
							+ type + ";" + dimension);
				} else {
					c2.setMapFrom("/" + dataItem.getName() + ";" + type + ";"
							+ dimension);
					c2.setMapTo("/TaskData;2;0/" + dataItem.getName() + ";" + type
							+ ";" + dimension);
				}

				// The envelope part is chosen by matching against the step label and then the
				// original task step label, each with "InputEnv" appended. Only while no envelope
				// is known yet are the pipeline keys searched.
				if (GeneratorUtils.makeInvokeName(dataItem.getName()).equals(logicProcessStepModel.getStepLabel()+"InputEnv")) {

					inputName = dataItem.getName();
				} else if (GeneratorUtils.makeInvokeName(dataItem.getName()).equals(
						logicProcessStepModel.getTaskStepOriginalLabel() + "InputEnv")){

					inputName = dataItem.getName();
				} else if (inputName == null) {

					Iterator inputIter = inputPipelineDocuments.keySet().iterator();
					String key;
					while(inputIter.hasNext()){
						key = (String)inputIter.next();

						if (GeneratorUtils.makeInvokeName(key).equals(logicProcessStepModel.getStepLabel() +"InputEnv")) {

							inputName = key;
							break;
						}
					}
				}
				// If nothing matched, the name falls back to originalLabel + "InputEnv".
				if (inputName == null) {
					inputName = logicProcessStepModel.getTaskStepOriginalLabel()
					+ "InputEnv";

				}
				// The envelope itself gets no field copy. It is mapped as a whole to TaskQueueInfo
				// after the loop.
				if (!inputName.equals(dataItem.getName())){
					inputMap1.addNode(c2);
				}

			}

		}

		c2 = new FlowMapCopy(null);
		c2.setMapFrom("/" + inputName + ";4;0;"
				+ FlowServiceGenerator.QUEUE_TASK_INPUT_ENVELOPE);
		c2.setMapTo("/TaskQueueInfo;4;0;"
				+ FlowServiceGenerator.QUEUE_TASK_INPUT_ENVELOPE);
		inputMap1.addNode(c2);

		String inputService = logicProcessStepModel.getInputMappingService();

		// Here the colon is kept, so serviceToInvoke is a full "namespace:flowName" name. For
		// example, "a.b:map" plus component "X" gives "a.b:X_QueueTask".
		String namespace = inputService.substring(0, inputService.indexOf(':') + 1);
		String flowName = logicProcessStepModel.getComponentToGenerate()
		+ FlowServiceGenerator.QUEUE_TASK;
		String serviceToInvoke = namespace + flowName;

		FlowInvoke invoke = null;

		invoke = new FlowInvoke(null);

		invoke.setService(com.wm.lang.ns.NSName.create(serviceToInvoke));
		invoke.setInputMap(inputMap1);

		FlowElement[] nodes = root.getNodes();

		if ((nodes != null) && (nodes.length > 0)) {

			int nodeSize = nodes.length;
			FlowElement firstFlowElement = nodes[0];
			// A single existing invoke of the same service only gets its input map replaced. An
			// invoke of a different service is swapped out. Any other single element stays, with
			// the new invoke placed before it.
			if (nodeSize == 1){

				if (firstFlowElement instanceof FlowInvoke)	{

					if (((FlowInvoke) firstFlowElement).getService().getFullName().equals(serviceToInvoke)) {
						((FlowInvoke) firstFlowElement).setInputMap(inputMap1);

					} else {
						root.deleteNode(firstFlowElement);
						root.insertNodeAt(invoke, 0);
					}
				} else {
					root.insertNodeAt(invoke, 0);
				}
			} else {
				FlowElement flowElement;
				boolean containsNode = false;
				FlowElement tempInvokeNode = null;
				int nodePosition=0;
				// This finds the first invoke of the same service. If there is none, nodePosition
				// stays 0 and the new invoke goes to the front.
				for (int i = 0; i < nodes.length; i++) {
					flowElement = nodes[i];
					if (flowElement instanceof FlowInvoke && ((FlowInvoke) flowElement).getService().getFullName().equals(serviceToInvoke)) {

						containsNode = true;
						tempInvokeNode = flowElement;
						nodePosition = i;
						break;
					}
				}
				if (!containsNode){

					root.insertNodeAt(invoke, nodePosition);

				}else if (tempInvokeNode != null){

					// The matched invoke is cloned, given the new input map, and reinserted at the
					// same index, so its position among the other steps is kept.
					FlowElement cloneNode = (FlowElement) tempInvokeNode.deepClone();
					root.deleteNode(tempInvokeNode);
					((FlowInvoke) cloneNode).setInputMap(inputMap1);
					root.insertNodeAt(cloneNode, nodePosition);
				}

			}

		} else {
			root.insertNodeAt(invoke, 0);
		}
	}

	/**
	 * This method generates the output data mapping flow and adds it to the service
	 * @param nsService
	 * @param logicProcessStepModel
	 */
	public void addTaskOutputDataMappingToWrapperService(NSService nsService,ILogicTaskProcessStepModel logicProcessStepModel) {

		FlowRoot root = null;
		if (nsService != null) {
			root = ((FlowService) nsService).getFlowRoot();


			if (root == null) {
				root = new FlowRoot(null);
				((FlowService) nsService).setFlowRoot(root);
			}
		}

		FlowMap outputMap1 = new FlowMap(null);
		FlowMapCopy c2;
		String outputName = null;

		
		List<ILogicTaskSignaturePartModel> outputSigData = logicProcessStepModel
		.getTaskOutputDocumentModel().getTaskSignatureParts();

		Iterator iter = outputSigData.iterator();
		while (iter.hasNext()) { 

			ILogicTaskSignaturePartModel dataItem = (ILogicTaskSignaturePartModel) iter
			.next();

			// Only parts present in the process step output pipeline documents are copied back out
			// of TaskData.
			HashMap outputPipelineDocuments = logicProcessStepModel.getProcessStepOutputPipelineDocumentModels();

			if (outputPipelineDocuments.containsKey(dataItem.getName())){
				c2 = new FlowMapCopy(null);
				c2.setName(FlowServiceGenerator.MAP_COPY);
				int dimension = dataItem.getDocumentDimension();

				// The type handling mirrors the input mapping, with source and target reversed, so
				// each field returns from TaskData with the type it was sent with.
				int originalType = Integer.parseInt(dataItem.getType());
				int type = originalType;
				if (type >= 100){
					type = type - 100;
				}

				if (originalType == 104){
					c2.setMapFrom("/TaskData;2;0/" + dataItem.getName() + ";2;"
							+ dimension);								
					c2.setMapTo("/" + dataItem.getName()
							+ ";" + type + ";" + dimension + ";" + dataItem.getQualifiedName());
				}else if (type >= 1 && originalType != 101){
					c2.setMapFrom("/TaskData;2;0/" + dataItem.getName()
							+ ";3." + type + ";" + dimension);
					c2.setMapTo("/" + dataItem.getName()
							+ ";3." + type + ";" + dimension);
				}else {
					c2.setMapFrom("/TaskData;2;0/" + dataItem.getName()
							+ ";" + type + ";" + dimension);	
					c2.setMapTo("/" + dataItem.getName()
							+ ";" + type + ";" + dimension);
				}

				// The output envelope is matched against the step label and then the original
				// label, each with "OutputEnv". The fallback here uses the step label, not the
				// original label.
				if (GeneratorUtils.makeInvokeName(dataItem.getName()).equals(logicProcessStepModel.getStepLabel()+"OutputEnv")) {
					outputName = dataItem.getName();
				} else if (GeneratorUtils.makeInvokeName(dataItem.getName()).equals(logicProcessStepModel.getTaskStepOriginalLabel()+"OutputEnv")) {

					outputName = dataItem.getName();
				} else if (outputName == null) {

					String key;
					Iterator outIter = outputPipelineDocuments.keySet().iterator();

					while(outIter.hasNext()){
						key = (String) outIter.next();
						if (GeneratorUtils.makeInvokeName(key).equals(logicProcessStepModel.getStepLabel()	+ "OutputEnv")) {
							outputName = key ;
							break;
						}
					}
				}


				if (outputName == null) {

					outputName = logicProcessStepModel.getStepLabel() + "OutputEnv";					
				}

				if (!outputName.equals(dataItem.getName())){
					outputMap1.addNode(c2);
				}
				
			}

		}

		c2 = new FlowMapCopy(null);
		c2.setMapFrom("/TaskCompletionInfo;4;0;"
				+ FlowServiceGenerator.QUEUE_TASK_OUTPUT_ENVELOPE);
		c2.setMapTo("/" + outputName + ";4;0;"
				+ FlowServiceGenerator.QUEUE_TASK_OUTPUT_ENVELOPE);

		// The TaskCompletionInfo copy is added only when an envelope name is known.
		if (outputName != null){
			outputMap1.addNode(c2);
		}

		FlowElement[] nodes = root.getNodes();

		if ((nodes != null) && (nodes.length > 0)) {

			int nodeSize = nodes.length;
			FlowElement firstFlowElement = nodes[0];
			// When nodes already exist, the map is only replaced if the root holds exactly one
			// element and that element is a FlowMap. Any other layout is left unchanged.
			if (nodeSize == 1) {

				if (firstFlowElement instanceof FlowMap) {
					root.deleteNodeAt(0);
					root.insertNodeAt(outputMap1, 0);
				}
			}

		} else if (!root.containsNode(outputMap1)){
			root.insertNodeAt(outputMap1, 0);
		}
	}

	/**
	 * This method adds an invocation of the queue task service, with its input map, to the wrapper flow.
	 * @param nsService
	 * @param logicProcessStepModel
	 */
	public void addQueueTaskToWrapperService(NSService nsService,
			ILogicTaskProcessStepModel logicProcessStepModel) {
		ILogicTaskDocumentModel docModel = logicProcessStepModel.getTaskInputDocumentModel();
		String serviceInputUserName = docModel.getDocumentUserName();
		// An empty or missing document user name falls back to the component name plus "Input".
		// That pipeline record is copied whole into TaskData.
		if (serviceInputUserName == null || serviceInputUserName.equals("")){
			serviceInputUserName = logicProcessStepModel.getComponentToGenerate() + "Input";

		}
		FlowRoot root = null;
		if (nsService != null) {
			root = ((FlowService) nsService).getFlowRoot();

			if (root == null) {
				root = new FlowRoot(null);
				((FlowService) nsService).setFlowRoot(root);
			}
		}

		FlowMap inputMap1 = new FlowMap(null);

		// add the task data mapping
		FlowMapCopy c1 = new FlowMapCopy(null);
		c1.setMapFrom("/" + serviceInputUserName+";2;0;");
		c1.setMapTo("/TaskData;2;0");
		inputMap1.addNode(c1);

		// add the process and callback information
		FlowMapCopy c2 = new FlowMapCopy(null);
		// The process data is passed as CallbackData so the callback service can route the
		// completed task back to the process.
		c2.setMapFrom("/ProcessData;4;0;pub.prt:ProcessData");
		c2.setMapTo("/CallbackData;2;0");
		inputMap1.addNode(c2);

		// add the callback service name information
		FlowMapSet s1 = new FlowMapSet(null);
		// The callback service name is written with overwrite on, so any value already in the
		// pipeline is replaced by the fixed callback service.
		s1.setField("/CallbackServiceName;1;0");
		s1.setInput(FlowServiceGenerator.TASK_CALLBACK_SERVICE);
		s1.setOverwrite(true);

		inputMap1.addNode(s1);

		FlowMapSet s11 = new FlowMapSet(null);    
		// The queued task is named after the step label.
		s11.setField("TaskQueueInfo;4;0;pub.task:TaskQueueInfo/name;1;0");
		s11.setInput(logicProcessStepModel.getStepLabel());
		s11.setOverwrite(true);

		inputMap1.addNode(s11);


		// add the rule set information
		FlowMapSet s3 = new FlowMapSet(null);
		s3.setField("/ruleSet;1;0");
		s3.setInput(logicProcessStepModel.getRoutingSet());
		s3.setOverwrite(true);

		inputMap1.addNode(s3);        

		// add the task type id information
		FlowMapSet s2 = new FlowMapSet(null);

		s2.setField("/taskTypeID;1;0");
		s2.setInput(logicProcessStepModel.getTaskTypeId());
		s2.setOverwrite(true);

		inputMap1.addNode(s2);

		NSName serviceName = NSName.create(FlowServiceGenerator.QUEUE_TASK_SERVICE);

		FlowInvoke invoke;

		invoke = new FlowInvoke(null);   

		invoke.setService(serviceName);
		invoke.setInputMap(inputMap1);
		FlowElement[] nodes = root.getNodes();

		// An existing root is only rewritten when it holds exactly one invoke, which is then
		// replaced by the new queueTask invoke. Any other existing content is left unchanged.
		if ((nodes != null) && (nodes.length > 0)) {

			int nodeSize = nodes.length;
			FlowElement firstFlowElement = nodes[0];
			if (nodeSize == 1) {

				if (firstFlowElement instanceof FlowInvoke) {
					root.deleteNodeAt(0);
					root.insertNodeAt(invoke, 0);
				} 
			}

		} else if (!root.containsNode(invoke)){ 
			root.insertNodeAt(invoke, 0);
		}
	}

}
