package com.talrero.process.generator;

import com.talrero.process.connection.is.IGeneratorConnectionManager;
import com.talrero.process.connection.is.IIntegrationServerClient;
import com.talrero.process.connection.is.IntegrationServerConnectionException;
import com.talrero.process.generator.common.IGeneratorLog;
import com.talrero.process.generator.model.ILogicCallActivityStepModel;
import com.talrero.process.generator.model.ILogicProcessModel;
import com.talrero.process.generator.model.ILogicProcessStepModel;
import com.talrero.process.generator.model.ILogicPublishStepModel;
import com.talrero.process.generator.model.ILogicServerModel;
import com.talrero.process.generator.model.ILogicSubprocessStepModel;
import com.talrero.process.generator.model.ILogicTaskProcessStepModel;
import com.talrero.process.generator.model.ILogicTerminateStepModel;
import com.talrero.process.generator.model.impl.LogicTerminateStepModel;
import com.talrero.process.generator.model.impl.LogicWebServiceReceiveStepModel;
import com.talrero.process.generator.util.GeneratorUtils;
import com.talrero.process.properties.util.StepSignatureMetadataUtil;
import com.wm.lang.flow.FlowRoot;
import com.wm.lang.flow.FlowService;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSPackage;
import com.wm.lang.ns.NSService;
import com.wm.lang.ns.NSSignature;
import com.wm.util.Values;
import java.util.Random;

/**
 * Generates flow services
 * 
 * 
 */
public class FlowServiceGenerator implements IFlowServiceGenerator {

	/**
	 * Supplies the Integration Server connection for each step's logic server.
	 */
	IGeneratorConnectionManager _generatorConnectionManager;
	ILogicProcessModel _logicProcessModel;
	/**
	 * Gives the ids for log messages; being random, ids are not ordered and may repeat.
	 */
	Random _mesgIdGenerator = null; // for generating message ids
	/**
	 * Suffix added to a step's component name to name its queue-task wrapper flow.
	 */
	public static String QUEUE_TASK = "_QueueTask";
	public IGeneratorLog genLog;

	
	/**
	 * Generates a flow service based on {@link ILogicProcessStepModel}
	 * 
	 * @param logicProcessStepModel
	 * @throws IntegrationServerConnectionException
	 */
	private void generateFlowService(
			ILogicProcessStepModel logicProcessStepModel)
			throws IntegrationServerConnectionException {

		String packageLabel;

		// Terminate and manual steps produce no flow service at all.
		if (logicProcessStepModel.getStepType().equals(
				ILogicProcessStepModel.StepType.TERMINATE)) {
			return;
		}
		if (logicProcessStepModel.getStepType().equals(
				ILogicProcessStepModel.StepType.MANUAL)) {
			return;
		}
		FlowServiceUtils.getInstance(genLog);

		packageLabel = GeneratorUtils.makeInvokeName(_logicProcessModel
				.getPackageName());

		String namespace = logicProcessStepModel
				.getComponentToGenerateNamespace();
		// With no namespace on the model, it is built as "<process invoke name>.<logic server
		// invoke name>", for example "Order_P1.Server1" when makeInvokeName yields those parts.
		if (namespace == null || namespace.equals("")) {
			String processName = GeneratorUtils.makeInvokeName(
					_logicProcessModel.getProcessLabel(),
					_logicProcessModel.getProcessId());

			ILogicServerModel logicServerModel = logicProcessStepModel
					.getLogicServerModel();
			String logicServer = logicServerModel.getLogicServer();
			logicServer = GeneratorUtils.makeInvokeName(logicServer);

			StringBuffer buf = new StringBuffer("");
			buf.append(processName).append(".").append(logicServer);

			namespace = buf.toString();
		}

		String flowName = logicProcessStepModel.getComponentToGenerate();
		String taskOutputMapName="";
		String taskQueueName="";
		// This reassigns the same value, so an empty component name stays empty here; for task
		// steps it is overridden further down by the input-mapping service name.
		if (flowName.equals("")) {
			flowName = logicProcessStepModel.getComponentToGenerate();
		}
		
		// A task step with a non-null, non-empty task type id takes the task path, and the same
		// three-part test is repeated at each later task-specific step; a null or empty id makes
		// it behave like a plain step.
		if(logicProcessStepModel instanceof ILogicTaskProcessStepModel){
			if(((ILogicTaskProcessStepModel)logicProcessStepModel).getTaskTypeId() != null){
				if(!(((ILogicTaskProcessStepModel)logicProcessStepModel).getTaskTypeId()).equals("")){
					// A missing business data warning is only logged; generation continues.
					if(!(((ILogicTaskProcessStepModel)logicProcessStepModel).getFoundBusinessDataInTask())){
						genLog.log(new CodeGenMessage(_mesgIdGenerator.nextInt(), logicProcessStepModel.getStepId(), 
								logicProcessStepModel.getStepLabel(),
								Messages.getString("generator.NoTaskData",
										new Object[] { logicProcessStepModel.getStepLabel() }), "","Warning"));
					}
					String flowQualName = ((ILogicTaskProcessStepModel) logicProcessStepModel).getInputMappingService();
					// Keeps the text after the first ':' of a qualified service name, so
					// "a.b:mapIn" becomes "mapIn"; with no ':' indexOf gives -1 and the whole
					// string is kept.
					flowName = flowQualName.substring(flowQualName.indexOf(':') + 1, flowQualName.length());
					flowQualName = ((ILogicTaskProcessStepModel) logicProcessStepModel).getOutputMappingService();
					taskOutputMapName = flowQualName.substring(flowQualName.indexOf(':') + 1, flowQualName.length());
					
					// The queue-task flow name is derived from the component to generate plus
					// QUEUE_TASK, so "Approve" gives "Approve_QueueTask", and it is later passed
					// through makeInvokeName.
					taskQueueName = logicProcessStepModel.getComponentToGenerate() + QUEUE_TASK;
				}
			}

		}

		ILogicServerModel logicServerModel = logicProcessStepModel
				.getLogicServerModel();
		String logicServer = logicServerModel.getLogicServer();

		IIntegrationServerClient isServerClient = null;
		// A connection failure is logged as a Failure message and then rethrown, so no package,
		// interface or flow is created for this step.
		try {
			isServerClient = _generatorConnectionManager
					.getConnectionToIS(logicServer);
		} catch (IntegrationServerConnectionException e) {
			genLog.log(new CodeGenMessage(_mesgIdGenerator.nextInt(), "",
					Messages.getString("generator.unableToConnectToIS"),
					logicServer, "", "Failure"));
			throw e;
		}

		// The package and the namespace interface are created before the flow name is resolved, so
		// the flow always has a folder to live in.
		NSPackage nsPackage = createPackage(isServerClient, packageLabel);
		GeneratorUtils.createInterface(isServerClient,
				nsPackage, namespace);

		NSName nsFlowName = NSName.create(namespace.toString(), flowName);

		boolean flowExists = false;
		if(logicProcessStepModel instanceof ILogicTaskProcessStepModel){
			if(((ILogicTaskProcessStepModel)logicProcessStepModel).getTaskTypeId() != null){
				if(!(((ILogicTaskProcessStepModel)logicProcessStepModel).getTaskTypeId()).equals("")){
					NSName nsOutputMapFlowName = NSName.create(namespace.toString(),GeneratorUtils.makeInvokeName(taskOutputMapName));
					NSName nsQueueFlowName = NSName.create(namespace.toString(),GeneratorUtils.makeInvokeName(taskQueueName));

					// For a task step the main flow only counts as existing when the
					// input-mapping, output-mapping and queue-task flows are all present; if any
					// one is missing, the main flow is created again with makeNode.
					if (checkFlowExists(isServerClient, nsFlowName) && checkFlowExists(isServerClient, nsOutputMapFlowName) && checkFlowExists(isServerClient, nsQueueFlowName)){
						flowExists = true;
					} else {
						flowExists = false;
					}
				}
				else{
					flowExists = checkFlowExists(isServerClient, nsFlowName);
				}
			}
			else{
				flowExists = checkFlowExists(isServerClient, nsFlowName);
			}
		}
		else{
			flowExists = checkFlowExists(isServerClient, nsFlowName);
		}
		
		String stepLabel = logicProcessStepModel.getStepLabel();
		genLog.log(new CodeGenMessage(_mesgIdGenerator.nextInt(), logicProcessStepModel.getStepId(), 
				Messages.getString("generator.generatingFlowServices"),stepLabel, "Status"));
		NSSignature nsSignature = null;
		// Task steps with a selected task get an input-only signature, because the queue and
		// output wrapper flows do the work; the wrappers are added before the main flow is loaded
		// or created.
		if(logicProcessStepModel instanceof ILogicTaskProcessStepModel){
			if(((ILogicTaskProcessStepModel)logicProcessStepModel).getTaskTypeId() == null || (((ILogicTaskProcessStepModel)logicProcessStepModel).getTaskTypeId()).equals("")){
				nsSignature = createNSSignature(isServerClient, logicProcessStepModel);
			}
			else{
				// task has been selected. all work will be done in the task get/queue is subflows.
				// set the signature on the main flow to all input no output
				
				addQueueTaskWrapperService((ILogicTaskProcessStepModel)logicProcessStepModel);
				addTaskOutputWrapperService((ILogicTaskProcessStepModel)logicProcessStepModel);
				nsSignature = createInputOnlyNSSignature(isServerClient, logicProcessStepModel);
			}
		}
		else{
			nsSignature = createNSSignature(isServerClient, logicProcessStepModel);
		}

		NSService flow;
		if (!flowExists)
			flow = createFlowService(isServerClient, nsPackage, nsFlowName);
		else
			flow = (NSService) isServerClient.getNode(nsFlowName);

		// The signature is replaced before any existing mappings are pruned, so
		// deleteUnusedMappings runs against the new signature.
		flow.getSignature();
		flow.setSignature(nsSignature);
		
		FlowRoot root = null;
		if (flow != null) {
			root = ((FlowService) flow).getFlowRoot();
			// Only a flow that already exists and has nodes is pruned; a new flow starts without
			// steps.
			if (flowExists) {
				if (root.getNodes() != null) {
					deleteUnusedMappings(root, logicProcessStepModel
							.getComponentToInvoke(), nsSignature);
				}
			}
		}
		flow.setPackage(nsPackage);
		flow.setComment("Generated Service");
		// Each generated flow is tagged with the "StepMappingService" hint and the "Generated
		// Service" comment, replacing hints set earlier.
		Values hint = new Values();
		hint.put("StepMappingService", true);
		flow.setHints(hint);
		addTNDocViewFlowInvokeStep(flow, logicProcessStepModel);
		logicProcessStepModel.getComponentToInvoke();

		// Only one of the web service receive, terminate or plain invoke steps is added here; task
		// input mapping and publish mapping are appended after it.
		if (logicProcessStepModel instanceof LogicWebServiceReceiveStepModel) {
			addWebServiceReceiveFlowServices(flow,
					(LogicWebServiceReceiveStepModel) logicProcessStepModel);

		} else if (logicProcessStepModel instanceof ILogicTerminateStepModel) {
			addTerminateFlowService(flow, logicProcessStepModel);
		} else {
			addInvokeFlowService(flow, logicProcessStepModel, false);
		}

		if(logicProcessStepModel instanceof ILogicTaskProcessStepModel){
			if(((ILogicTaskProcessStepModel)logicProcessStepModel).getTaskTypeId() != null){
				if(!(((ILogicTaskProcessStepModel)logicProcessStepModel).getTaskTypeId()).equals("")){
					addTaskInputDataMappingToWrapperService(flow, (ILogicTaskProcessStepModel) logicProcessStepModel);	
				}
			}
		}

		
		if (logicProcessStepModel instanceof ILogicPublishStepModel) {
			addPublishDataMapping(flow, (ILogicPublishStepModel) logicProcessStepModel);

		}

		if (!logicProcessStepModel.getIsJMS()) {
			logicProcessStepModel.getIsEDA();
		}

		// A step of this concrete terminate class gets a second terminate step here, on top of the
		// one added above through the interface check; TERMINATE step types have already returned
		// at the top.
		if (logicProcessStepModel instanceof LogicTerminateStepModel) {
			addTerminateFlowService(flow, logicProcessStepModel);
		}

		// New flows are written with makeNode; existing ones are overwritten with putNode and the
		// client cache is cleared so later reads see the update.
		if (!flowExists) {
			isServerClient.makeNode(flow);
			genLog.log(new CodeGenMessage(_mesgIdGenerator.nextInt(), logicProcessStepModel.getStepId(),logicProcessStepModel.getStepLabel(),Messages.getString("generator.generatedFlowService"),nsFlowName.getFullName(),"Status"));
		} else {
			isServerClient.putNode(flow);
			isServerClient.clearCache();
			genLog.log(new CodeGenMessage(_mesgIdGenerator.nextInt(), logicProcessStepModel.getStepId(),logicProcessStepModel.getStepLabel(),Messages.getString("generator.FlowAlreadyExist"),nsFlowName.getFullName(),"Status"));
		}
	}

	/**
	 * Generates a flow service based on {@link ILogicCallActivityStepModel}
	 * 
	 * @param logicProcessStepModel
	 * @throws IntegrationServerConnectionException
	 */
	private void generateCallActivityFlowService(
			ILogicCallActivityStepModel logicProcessStepModel, String modifiedStepId)
			throws IntegrationServerConnectionException {
		// A step id containing "PRECALL_" marks the flow as the start flow for the call; any other
		// id clears that flag, so the model's earlier value is always replaced.
		if(modifiedStepId.contains("PRECALL_")){
			logicProcessStepModel.setStartFlow(true);
		}
		else{
			logicProcessStepModel.setStartFlow(false);
		}
		String packageLabel;

		// build the package name, namespace and service name
		FlowServiceUtils.getInstance(genLog);

		packageLabel = GeneratorUtils.makeInvokeName(_logicProcessModel
				.getPackageName());

		String namespace = logicProcessStepModel
				.getComponentToGenerateNamespace();
		if (namespace == null || namespace.equals("")) {
			String processName = GeneratorUtils.makeInvokeName(
					_logicProcessModel.getProcessLabel(),
					_logicProcessModel.getProcessId());

			ILogicServerModel logicServerModel = logicProcessStepModel
					.getLogicServerModel();
			String logicServer = logicServerModel.getLogicServer();
			logicServer = GeneratorUtils.makeInvokeName(logicServer);

			StringBuffer buf = new StringBuffer("");
			buf.append(processName).append(".").append(logicServer);

			namespace = buf.toString();
		}

		// The flow name comes from the modified step id, not the component to generate, so the
		// pre-call and post-call variants of one step get separate flows.
		String flowName = GeneratorUtils.makeInvokeName(modifiedStepId,
				logicProcessStepModel.getStepId());

		ILogicServerModel logicServerModel = logicProcessStepModel
				.getLogicServerModel();
		String logicServer = logicServerModel.getLogicServer();

		IIntegrationServerClient isServerClient = null;
		try {
			isServerClient = _generatorConnectionManager
					.getConnectionToIS(logicServer);
		} catch (IntegrationServerConnectionException e) {
			genLog.log(new CodeGenMessage(_mesgIdGenerator.nextInt(), "",
					Messages.getString("generator.unableToConnectToIS"),
					logicServer, "", "Failure"));
			throw e;
		}

		NSPackage nsPackage = createPackage(isServerClient, packageLabel);
		GeneratorUtils.createInterface(isServerClient,
				nsPackage, namespace);

		NSName nsFlowName = NSName.create(namespace.toString(), flowName);

		// Unlike task steps, only this one flow has to exist here for an update to take place
		// instead of a create.
		boolean flowExists = false;
		flowExists = checkFlowExists(isServerClient, nsFlowName);

		String stepLabel = logicProcessStepModel.getStepLabel();

		genLog.log(new CodeGenMessage(_mesgIdGenerator.nextInt(), logicProcessStepModel.getStepId(), 
				Messages.getString("generator.generatingFlowServices"),stepLabel, "Status"));

		NSSignature nsSignature = null;

		nsSignature = createNSSignature(isServerClient, logicProcessStepModel);
		
		NSService flow;
		if (!flowExists)
			flow = createFlowService(isServerClient, nsPackage, nsFlowName);
		else
			flow = (NSService) isServerClient.getNode(nsFlowName);

		flow.getSignature();
		flow.setSignature(nsSignature);
		FlowRoot root = null;
		if (flow != null) {
			root = ((FlowService) flow).getFlowRoot();
			if (flowExists) {
				if (root.getNodes() != null) {
					deleteUnusedMappings(root, logicProcessStepModel
							.getComponentToInvoke(), nsSignature);
				}
			}
		}
		flow.setPackage(nsPackage);
		flow.setComment("Generated Service");
		Values hint = new Values();
		hint.put("StepMappingService", true);
		flow.setHints(hint);
		addTNDocViewFlowInvokeStep(flow, logicProcessStepModel);
		logicProcessStepModel.getComponentToInvoke();

		addInvokeFlowService(flow, logicProcessStepModel, false);
		
		if (!flowExists) {
			isServerClient.makeNode(flow);
			genLog.log(new CodeGenMessage(_mesgIdGenerator.nextInt(), logicProcessStepModel.getStepId(),logicProcessStepModel.getStepLabel(),Messages.getString("generator.generatedFlowService"),nsFlowName.getFullName(),"Status"));
		} else {
			isServerClient.putNode(flow);
			isServerClient.clearCache();
			genLog.log(new CodeGenMessage(_mesgIdGenerator.nextInt(), logicProcessStepModel.getStepId(),logicProcessStepModel.getStepLabel(),Messages.getString("generator.FlowAlreadyExist"),nsFlowName.getFullName(),"Status"));
		}
	}

	/**
	 * Generates a flow service based on {@link ILogicSubprocessStepModel}
	 * 
	 * @param logicProcessStepModel
	 * @throws IntegrationServerConnectionException
	 */
	private void generateSubprocessFlowService(
			ILogicSubprocessStepModel logicProcessStepModel, String modifiedStepId)
	throws IntegrationServerConnectionException {
		// The same "PRECALL_" rule as for call activities sets or clears the start flow flag on
		// the subprocess model.
		if(modifiedStepId.contains("PRECALL_")){
			logicProcessStepModel.setStartFlow(true);
		}
		else{
			logicProcessStepModel.setStartFlow(false);
		}
		String packageLabel;

		// build the package name, namespace and service name
		FlowServiceUtils.getInstance(genLog);

		packageLabel = GeneratorUtils.makeInvokeName(_logicProcessModel
				.getPackageName());

		String namespace = logicProcessStepModel
				.getComponentToGenerateNamespace();
		if (namespace == null || namespace.equals("")) {
			String processName = GeneratorUtils.makeInvokeName(
					_logicProcessModel.getProcessLabel(),
					_logicProcessModel.getProcessId());

			ILogicServerModel logicServerModel = logicProcessStepModel
					.getLogicServerModel();
			String logicServer = logicServerModel.getLogicServer();
			logicServer = GeneratorUtils.makeInvokeName(logicServer);

			StringBuffer buf = new StringBuffer("");
			buf.append(processName).append(".").append(logicServer);

			namespace = buf.toString();
		}

		// The name is built from the modified step id, so each pre or post variant of a subprocess
		// step maps to its own flow.
		String flowName = GeneratorUtils.makeInvokeName(modifiedStepId,
				logicProcessStepModel.getStepId());

		ILogicServerModel logicServerModel = logicProcessStepModel
				.getLogicServerModel();
		String logicServer = logicServerModel.getLogicServer();

		IIntegrationServerClient isServerClient = null;
		try {
			isServerClient = _generatorConnectionManager
					.getConnectionToIS(logicServer);
		} catch (IntegrationServerConnectionException e) {
			genLog.log(new CodeGenMessage(_mesgIdGenerator.nextInt(), "",
					Messages.getString("generator.unableToConnectToIS"),
					logicServer, "", "Failure"));
			throw e;
		}

		NSPackage nsPackage = createPackage(isServerClient, packageLabel);
		GeneratorUtils.createInterface(isServerClient,
				nsPackage, namespace);

		NSName nsFlowName = NSName.create(namespace.toString(), flowName);

		boolean flowExists = false;
		flowExists = checkFlowExists(isServerClient, nsFlowName);

		String stepLabel = logicProcessStepModel.getStepLabel();

		genLog.log(new CodeGenMessage(_mesgIdGenerator.nextInt(), logicProcessStepModel.getStepId(), 
				Messages.getString("generator.generatingFlowServices"),stepLabel, "Status"));

		NSSignature nsSignature = null;

		nsSignature = createNSSignature(isServerClient, logicProcessStepModel);
		
		NSService flow;
		if (!flowExists)
			flow = createFlowService(isServerClient, nsPackage, nsFlowName);
		else
			flow = (NSService) isServerClient.getNode(nsFlowName);

		flow.getSignature();
		flow.setSignature(nsSignature);
		FlowRoot root = null;
		if (flow != null) {
			root = ((FlowService) flow).getFlowRoot();
			if (flowExists) {
				if (root.getNodes() != null) {
					deleteUnusedMappings(root, logicProcessStepModel
							.getComponentToInvoke(), nsSignature);
				}
			}
		}
		flow.setPackage(nsPackage);
		flow.setComment("Generated Service");
		Values hint = new Values();
		hint.put("StepMappingService", true);
		flow.setHints(hint);
		addTNDocViewFlowInvokeStep(flow, logicProcessStepModel);
		logicProcessStepModel.getComponentToInvoke();

		addInvokeFlowService(flow, logicProcessStepModel, false);
		
		if (!flowExists) {
			isServerClient.makeNode(flow);
			genLog.log(new CodeGenMessage(_mesgIdGenerator.nextInt(), logicProcessStepModel.getStepId(),logicProcessStepModel.getStepLabel(),Messages.getString("generator.generatedFlowService"),nsFlowName.getFullName(),"Status"));
		} else {
			isServerClient.putNode(flow);
			isServerClient.clearCache();
			genLog.log(new CodeGenMessage(_mesgIdGenerator.nextInt(), logicProcessStepModel.getStepId(),logicProcessStepModel.getStepLabel(),Messages.getString("generator.FlowAlreadyExist"),nsFlowName.getFullName(),"Status"));
		}
	}

	/**
	 * Checks the task type id and logs a warning when it is not a valid task; it never stops
	 * generation, and a null model is ignored.
	 */
	private void validateTask(ILogicTaskProcessStepModel model) {

		if (model == null) {
			return;
		}

		String taskID = model.getTaskTypeId();

		if (StepSignatureMetadataUtil.isValidTask(taskID) == false) {
			genLog
			.log(new CodeGenMessage(_mesgIdGenerator.nextInt(), model
					.getStepId(),
					Messages.getString("generator.InvalidTaskId",
							new String[] { taskID, model.getStepId() }),
							"", "Warning"));
		}
	}
}
