package com.talrero.process.generator;

import com.talrero.process.connection.is.IGeneratorConnectionManager;
import com.talrero.process.connection.is.IIntegrationServerClient;
import com.talrero.process.connection.is.IntegrationServerConnectionException;
import com.talrero.process.generator.common.IGeneratorLog;
import com.talrero.process.generator.model.ILogicProcessGeneratedComponentsModel;
import com.talrero.process.generator.model.ILogicProcessModel;
import com.talrero.process.generator.model.ILogicProcessStepGeneratedComponentModel;
import com.talrero.process.generator.model.ILogicProcessStepModel;
import com.talrero.process.generator.model.ILogicServerConnectionModel;
import com.talrero.process.generator.model.ILogicTaskProcessStepModel;
import com.talrero.process.generator.model.impl.LogicProcessStepModel;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;
import java.util.Set;

public class FlowServiceGenerator implements IFlowServiceGenerator{

	IGeneratorConnectionManager _generatorConnectionManager; 
	
	
	ILogicProcessModel _logicProcessModel;
	
	/**
	 * This must be assigned before any method logs, since every message takes its id from it.
	 */
	Random _mesgIdGenerator = null;
	
	/**
	 * This flag is static, so its value is shared by all generator instances.
	 */
	public static boolean _stepOnly = false;

	public IGeneratorLog genLog;
	
	/**
	 * This method walks the previously generated flow steps and
	 * a. Deletes the generated flow and task nodes on the old IS whose step is no longer present in the input logic model,
	 *    or whose logic server, step type or task type no longer matches it
	 * b. On the first generation of a model version, clones the still matching nodes to the target IS and records them
	 *    in the cloned generation receipt.
	 * Call activities, subprocesses, wm rule steps and case task steps are handed to their own cleanup methods.
	 */
	@SuppressWarnings("unchecked")
	public void cleanAndCloneFlowServices(ILogicProcessModel _logicProcessModel,
			ILogicProcessGeneratedComponentsModel generatedComponents) {
		
		HashMap currentFlowSteps = _logicProcessModel.getLogicProcessSteps();
		if (currentFlowSteps.size() == 0) {
			// An empty model logs a warning and returns before a receipt is created or any node is
			// touched.
			genLog.log(new CodeGenMessage(_mesgIdGenerator.nextInt(),"",Messages.getString("Generation.MetadataExtractionMsg"),"Warning"));
			return;
		}
		
		FlowServiceUtils flowUtil = FlowServiceUtils.getInstance(genLog);
		// The receipt must exist before the loop, because matching steps are added to it during a
		// first generation.
		flowUtil.createClonedGenerationReceipt(_logicProcessModel);

		
		IIntegrationServerClient isServerClient;
		
		/*
		 * First clean target server
		 */
		// For all steps in this logic process model
		if (generatedComponents != null) {
			
			HashMap generatedFlowSteps = generatedComponents.getProcessStepGeneratedComponentModels();
			
			Set keys = generatedFlowSteps.keySet();
			Iterator iter = keys.iterator();
			while (iter.hasNext())
			{
				NSNode flowNode = null;
				NSNode taskInputNode = null;
				NSNode taskOutputNode = null;
				NSNode taskQueueNode = null ;
				boolean isTaskStep = false;
				boolean oldStepHasTaskId = false;
				ILogicProcessStepModel currentStepModel = null;
				boolean deleteGeneratedStep = false;
				String generatedStepId =  iter.next().toString();

				// In step-only mode a generated step that is missing from the current model is
				// skipped, so it is neither deleted nor cloned. Without this check it would be
				// treated as removed and its nodes deleted.
				if (FlowServiceGenerator._stepOnly && !currentFlowSteps.containsKey(generatedStepId))
					continue;

				boolean stepCleaned = false;
				ILogicProcessStepGeneratedComponentModel generatedStepModel = (ILogicProcessStepGeneratedComponentModel)generatedFlowSteps.get(generatedStepId);

				// The delete decision is made before dispatching on step type because the
				// subprocess and call activity cleanups receive it as an argument.
				deleteGeneratedStep = IsNodeNotPresent(generatedStepId, generatedComponents, generatedStepModel, currentFlowSteps);

				String logicServer = generatedStepModel.getLogicServer();

				if (generatedStepModel.getStepType().equals(ILogicProcessStepModel.StepType.SUBPROCESS.name()))
				{
					cleanSubprocess(generatedStepId, generatedStepModel, currentFlowSteps, deleteGeneratedStep);
					stepCleaned = true;
				}
				else if (generatedStepModel.isTask() && generatedStepModel.getTaskTypeId() != null)
				{
					isTaskStep = true;
					// Only a non-empty task type id counts. Such a step owns separate input,
					// output and queue nodes; otherwise it owns a single generated flow node.
					if (generatedStepModel.getTaskTypeId() != null && !generatedStepModel.getTaskTypeId().equals("") && generatedStepModel.getTaskTypeId() != null)
					{
						oldStepHasTaskId = true;
					}
					else
					{
						oldStepHasTaskId = false;
					}

					// Once a step is already marked for deletion, the task comparison is not
					// needed.
					if (!deleteGeneratedStep)
						deleteGeneratedStep = IsTaskDifferent(generatedStepId, generatedStepModel, currentFlowSteps);
				}
				else if (generatedStepModel.getStepType().equals(ILogicProcessStepModel.StepType.CALL_ACTIVITY.name()))
				{
					cleanCallActivity(generatedStepId, generatedStepModel, currentFlowSteps, deleteGeneratedStep);
					stepCleaned = true;
				}
				else if (generatedStepModel.getStepType().equals(ILogicProcessStepModel.StepType.CALL_ACTIVITY.name()))
				{
					cleanCallActivity(generatedStepId, generatedStepModel, currentFlowSteps, deleteGeneratedStep);
					stepCleaned = true;
				}
				if (stepCleaned)
				{
					continue;
				}
				
				// get flow step details
				isServerClient = null;

				IIntegrationServerClient isOldServerClient = null;
				try
				{
					// Get IS object to carry out operations
					ILogicServerConnectionModel logicServerConnectionModel = (ILogicServerConnectionModel) _logicProcessModel.getLogicServerModels().get(logicServer);
					// The target IS client stays null when the step's logic server is no longer in
					// the current model. The old IS client is fetched regardless, because cleanup
					// always runs against the old server.
					if (logicServerConnectionModel != null) {
						isServerClient = _generatorConnectionManager.getConnectionToIS(logicServer);
					}
					isOldServerClient = _generatorConnectionManager.getConnectionToOldIS(logicServer);
					
					// Clean and clone wm rule node
					if ( generatedStepModel.isWmRule() ) {
						cleanAndCloneWmRuleFlowServices(_logicProcessModel, generatedComponents, generatedStepModel);
						continue;
					}
	
					// Clean and clone case task node
					if ( generatedStepModel.isTask() 
							&& generatedStepModel.getCaseId() != null 
							&& !generatedStepModel.getCaseId().equals("") ) {
						cleanAndCloneCaseFlowServices(_logicProcessModel, generatedComponents, generatedStepModel);
						continue;
					}
	
					
					if (isTaskStep && oldStepHasTaskId)
					{
						// Get Input, Output and Queue nodes for cleanup
						taskInputNode = getTaskInputNode(generatedStepModel, isOldServerClient);
						taskOutputNode = getTaskOutputNode(generatedStepModel, isOldServerClient);
						taskQueueNode = getTaskQueueNode(generatedStepModel, isOldServerClient);
						
					}
					else
					{
						String generatedFlowName = generatedStepModel.getGeneratedComponentQualifiedName();

						// Only the generated flow node itself is looked up here
						flowNode = isOldServerClient.getNode(NSName.create(generatedFlowName));
					}
					
					// Deletion happens only on a later generation of a model version. On the first
					// generation the nodes are left on the old IS, and the step falls through to
					// the clone branch below.
					if (deleteGeneratedStep && !_logicProcessModel
							.getIsModelVersionFirstGeneration()) {
						
						if (isTaskStep && oldStepHasTaskId)
						{
							//Delete the input node
							if (taskInputNode != null)
							{
								isOldServerClient.deleteNode(taskInputNode);
								genLog.log(new CodeGenMessage(_mesgIdGenerator
										.nextInt(), "", Messages
										.getString("generator.DeleteTask")
										+ taskInputNode.toString(), "",
										"Status"));
							}

							//Delete the output node
							if (taskOutputNode != null)
							{
								isOldServerClient.deleteNode(taskOutputNode);
								genLog.log(new CodeGenMessage(_mesgIdGenerator
										.nextInt(), "", Messages
										.getString("generator.DeleteTask")
										+ taskOutputNode.toString(), "",
										"Status"));
							}

							//Delete the queue node
							if (taskQueueNode != null)
							{
								isOldServerClient.deleteNode(taskQueueNode);
								genLog.log(new CodeGenMessage(_mesgIdGenerator
										.nextInt(), "", Messages
										.getString("generator.DeleteTask")
										+ taskQueueNode.toString(), "",
										"Status"));
							}
						}
						
						if (flowNode != null) {
							isOldServerClient.deleteNode(flowNode);
							genLog.log(new CodeGenMessage(_mesgIdGenerator
									.nextInt(), "", Messages
									.getString("generator.DeleteFlow")
									+ flowNode.toString(), "", "Status"));
						}

						// This skips the clone branch, so a deleted step is never cloned or
						// recorded in the receipt.
						continue;
					}

					if (_logicProcessModel.getIsModelVersionFirstGeneration()) 
					{
						if (currentFlowSteps.containsKey(generatedStepId)){
							currentStepModel = (LogicProcessStepModel)currentFlowSteps.get(generatedStepId);

							if ( currentStepModel != null 
									&& !(currentStepModel instanceof ILogicTaskProcessStepModel)
									&& flowNode != null ) {
								flowUtil.cloneNodeForVersionGeneration (flowNode, 
																			currentStepModel,
																			isServerClient,
																			0);
							}
										
							/*
							 * Task nodes of the old model are cloned for the new model only while the task type is unchanged;
							 * the receipt type passed is 1 for the input, 2 for the output and 3 for the queue node.
							 */
							
							if ( currentStepModel != null 
									&& currentStepModel instanceof ILogicTaskProcessStepModel 
									&& ((ILogicTaskProcessStepModel)currentStepModel).getTaskTypeId()!= null ) {
								// Task nodes are cloned only when both the old and the new step
								// have a task type id, or neither has one.
								if (!IsTaskDifferent(generatedStepId, generatedStepModel, currentFlowSteps) ) 
								 {
									if (oldStepHasTaskId)
									{
										if (taskInputNode != null)
											flowUtil.cloneNodeForVersionGeneration(taskInputNode, currentStepModel, isServerClient, 1);
										
										if (taskOutputNode != null)
											flowUtil.cloneNodeForVersionGeneration(taskOutputNode, currentStepModel, isServerClient, 2);
										
										if (taskQueueNode != null)
											flowUtil.cloneNodeForVersionGeneration(taskQueueNode, currentStepModel, isServerClient, 3);
									}
									else
									{
										if (flowNode != null)
											flowUtil.cloneNodeForVersionGeneration (flowNode, 
																currentStepModel,
																isServerClient,
																0);
									}
								} else if (((ILogicTaskProcessStepModel)currentStepModel).getCaseId() != null
										&& !IsTaskDifferent(generatedStepId, generatedStepModel,
												currentFlowSteps))
								{
									if (oldStepHasTaskId)
									{
										if (taskInputNode != null)
											flowUtil.cloneNodeForVersionGeneration(taskInputNode, currentStepModel, isServerClient, 1);
										
										if (taskOutputNode != null)
											flowUtil.cloneNodeForVersionGeneration(taskOutputNode, currentStepModel, isServerClient, 2);
										
										if (taskQueueNode != null)
											flowUtil.cloneNodeForVersionGeneration(taskQueueNode, currentStepModel, isServerClient, 3);
									}
									else
									{
										if (flowNode != null)
											flowUtil.cloneNodeForVersionGeneration (flowNode, 
																currentStepModel,
																isServerClient,
																0);
									}
								}
							}
							
							// On a first generation every step still in the model is added to the
							// receipt, even when no node was found to clone.
							if (currentStepModel != null) {
								flowUtil.addInfoToClonedGenerationReceipt(generatedStepModel, 
																			_logicProcessModel,
																			currentStepModel);
							}
							
							
							
							// This is reached only when the map holds the key with a null value.
							if ( currentStepModel == null 
									&& currentFlowSteps.containsKey(generatedStepId)) {
								genLog.log(new CodeGenMessage(_mesgIdGenerator.nextInt(),"",
										Messages.getString("generator.UnableToClone"),logicServer, "", "Warning"));
							}
						}
					}					
				} 
				catch (Exception e)
				{
					
					// Any failure affects only the current step; the loop goes on with the next
					// generated step.
					e.printStackTrace();
					if (e instanceof IntegrationServerConnectionException) {
						if (flowNode != null) {
							// lock state 4: the node is locked by another user
							if (flowNode.getLockState() == 4) {
								genLog.log(new CodeGenMessage(_mesgIdGenerator.nextInt(), logicServer, Messages.getString("generator.unableToCleanupFlowStepsLockedByAnotherUser"), logicServer,"Warning"));
							}
							continue;
						}
						genLog.log(new CodeGenMessage(_mesgIdGenerator.nextInt(),"",
								Messages.getString("generator.unableToCleanupFlowSteps"),logicServer,"Warning"));
						continue;
					}					
					genLog.log(new CodeGenMessage(_mesgIdGenerator.nextInt(),"",
							Messages.getString("generator.unableToCleanupFlowSteps"),logicServer,"Warning"));
				}
			}
		}
	}

	/**
	 * Looks up the generated input mapping service on the given server. If the lookup fails, a
	 * warning is logged and null is returned.
	 */
	private NSNode getTaskInputNode(
			ILogicProcessStepGeneratedComponentModel generatedStepModel, IIntegrationServerClient isServerClient) {
		NSNode taskInputNode = null;
		if (generatedStepModel != null) {
			String flowInputService = generatedStepModel
					.getInputMappingService();

			// The part after the first ':' is used only in the log message. Without a ':' the
			// whole name is kept, because indexOf returns -1 and the substring starts at 0. For
			// example, "a.b:svc" gives "svc".
			String flowname = flowInputService.substring(flowInputService
					.indexOf(':') + 1, flowInputService.length());

			NSName flowServiceToGenerate = NSName.create(flowInputService);

			try {
				taskInputNode = isServerClient
						.getNode(flowServiceToGenerate);
				// The cache is cleared only after the input node lookup; the output and queue
				// lookups do not clear it.
				isServerClient
				.clearCache();
				return taskInputNode;
			} catch (Exception e) {
				genLog
						.log(new CodeGenMessage(_mesgIdGenerator.nextInt(), "",
								Messages.getString("generator.unableToFindFlow"),
								flowname, "", "Warning"));
				return null;
			}
		}
		return null;
	}

	/**
	 * Same lookup as for the input node, but for the output mapping service.
	 */
	private NSNode getTaskOutputNode(
			ILogicProcessStepGeneratedComponentModel generatedStepModel, IIntegrationServerClient isServerClient) {

		NSNode taskNodeOutput = null;
		if (generatedStepModel != null) {
			String flowOutputService = generatedStepModel
					.getOutputMappingService();
			String flowname = flowOutputService.substring(flowOutputService
					.indexOf(':') + 1, flowOutputService.length());

			NSName flowServiceToGenerate = NSName.create(flowOutputService);

			try {
				taskNodeOutput = isServerClient.getNode(
								flowServiceToGenerate);

				return taskNodeOutput;
			} catch (Exception e) {
				genLog
						.log(new CodeGenMessage(_mesgIdGenerator.nextInt(), "",
								Messages.getString("generator.unableToFindFlow"),
								flowname, "", "Warning"));
				return null;
			}

		}
		return null;
	}

	/**
	 * The queue node is the step's generated component itself, looked up by its qualified name.
	 */
	private NSNode getTaskQueueNode(
			ILogicProcessStepGeneratedComponentModel generatedStepModel, IIntegrationServerClient isServerClient) {
		NSNode taskNodeQueue = null;
		if (generatedStepModel != null) {
			String flowQualName = generatedStepModel
					.getGeneratedComponentQualifiedName();
			String flowname = flowQualName.substring(flowQualName.indexOf(':')
					+ 1, flowQualName.length());
			NSName flowServiceToGenerate = NSName.create(flowQualName);

			try {
				taskNodeQueue = isServerClient
						.getNode(flowServiceToGenerate);

				return taskNodeQueue;
			} catch (Exception e) {
				genLog
						.log(new CodeGenMessage(_mesgIdGenerator.nextInt(), "",
								Messages.getString("generator.unableToFindFlow"),
								flowname, "", "Warning"));
				return null;
			}

		}
		return null;
	}

	/**
	 * Returns true when the generated nodes of the step must be cleaned up. This is the case when
	 * the step is absent from the model, is a start step that needs no service, or has changed
	 * logic server or step type.
	 */
	public boolean IsNodeNotPresent(String generatedStepId,
			ILogicProcessGeneratedComponentsModel generatedComponents,
			ILogicProcessStepGeneratedComponentModel generatedStepModel,
			HashMap currentFlowSteps) {
		ILogicProcessStepModel currentStepModel;
		// To clean up, one of the following should be true
		// 1. The step is not in the current model
		// 2. The step is in the current model, its start step attribute
		// is TRUE AND the start step services required attribute is FALSE
		// 3. The logic server or the step type of the step has changed
		currentStepModel = (LogicProcessStepModel)currentFlowSteps.get(generatedStepId);

		// The presence test comes first, so the start step and server checks below never
		// dereference a missing step.
		if (!currentFlowSteps.containsKey(generatedStepId))
		{
			return true;
		}
		else
		{
			currentStepModel  = (LogicProcessStepModel)currentFlowSteps.get(generatedStepId);
			if (currentStepModel.getIsStartStep() && !currentStepModel.getIsStartStepServiceRequired())
			{
				return true;
			}
		}

		// If the step is in the current model, the logic server needs to be the same as what it is now in the component model
		if (!isSameLogicalPhysicalServer (generatedStepModel.getLogicServer(),currentStepModel.getLogicServerModel().getLogicServer(),generatedComponents, _logicProcessModel) ) 
		{
			return true;
		}

		// The stored step type is a name string, so it is compared with the enum's name.
		if  (!generatedStepModel.getStepType().equals(currentStepModel.getStepType().name()))
		{
			return true;
		}

		return false;

	}

	/**
	 * Compares the task type id of the generated step with that of the current step. A null id and
	 * an empty id are treated alike.
	 */
	public boolean IsTaskDifferent(String generatedStepId,
			ILogicProcessStepGeneratedComponentModel generatedStepModel,
			HashMap currentFlowSteps) {
		ILogicTaskProcessStepModel currentStepModel = (ILogicTaskProcessStepModel)currentFlowSteps.get(generatedStepId);
		// A step absent from the current model is not reported as different; that case is handled
		// as a removed node instead.
		if (currentStepModel == null)
			return false;

		// A task is different when exactly one of the old and new steps has a task type id
		if ((generatedStepModel.getTaskTypeId() != null && generatedStepModel.getTaskTypeId().equals("")) || generatedStepModel.getTaskTypeId() == null)
		{
			if ((currentStepModel.getTaskTypeId() != null && currentStepModel.getTaskTypeId().equals("")) || currentStepModel.getTaskTypeId() == null)
			{
				return false;
			}
			else
				return true;
		}
		else
		{
			// taskId is not null
			if ((currentStepModel.getTaskTypeId() != null && currentStepModel.getTaskTypeId().equals("")) || currentStepModel.getTaskTypeId() == null)
				return true;
		}
		return false;
	}


}
