package com.talrero.process.generator;

import com.talrero.process.connection.is.IGeneratorConnectionManager;
import com.talrero.process.connection.is.IIntegrationServerClient;
import com.talrero.process.connection.is.IntegrationServerConnectionException;
import com.talrero.process.generator.common.IGeneratorLog;
import com.talrero.process.generator.model.ILogicCallActivityStepModel;
import com.talrero.process.generator.model.ILogicProcessGeneratedComponentsModel;
import com.talrero.process.generator.model.ILogicProcessModel;
import com.talrero.process.generator.model.ILogicProcessStepGeneratedComponentModel;
import com.talrero.process.generator.model.ILogicProcessStepModel;
import com.talrero.process.generator.model.ILogicServerConnectionModel;
import com.talrero.process.generator.model.ILogicSubprocessStepModel;
import com.talrero.process.generator.model.ILogicTaskProcessStepModel;
import com.talrero.process.generator.model.ILogicWmRuleProcessStepModel;
import com.talrero.process.generator.util.GeneratorConstants;
import com.talrero.sc.connectionmanager.HostNameCache;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Random;

public class FlowServiceGenerator implements IFlowServiceGenerator {
	IGeneratorConnectionManager              _generatorConnectionManager;
	ILogicProcessModel                       _logicProcessModel;
	Random                                   _mesgIdGenerator = null;
	


	public static boolean _stepOnly = false;
	public static String _mapType;
	




	public IGeneratorLog genLog;


	/*
	 * If the current step id exists in the generated receipt but the underlying child process has changed, delete the flow steps.
	 */

	public void cleanCallActivity(String generatedStepId, ILogicProcessStepGeneratedComponentModel generatedStepModel, HashMap currentFlowSteps,
			boolean delete) {

		NSNode flowNode = null;
		// The cast fails with ClassCastException if the entry for this id is a step of another
		// type. That happens outside the try, so it reaches the caller. A missing id gives null.
		ILogicProcessStepModel currentStepModel = (ILogicCallActivityStepModel) currentFlowSteps.get(generatedStepId);
		
		// The generated and current steps are both present but the underlying child process may have changed
		if (!delete) {
			// delete only if the child process changed and the current step is NOT dynamic
			if (!(generatedStepModel.getChildProcessId().equals(((ILogicCallActivityStepModel) currentStepModel).getCallActivityChildProcessId())) && ((ILogicCallActivityStepModel) currentStepModel).getIsDynamic() == false) {
				delete = true;
			} else {
				delete = false;
			}
		}


		// Resolves both connections for the server name recorded in the receipt. The current
		// connection is opened only if that server still exists in the current process model.
		String logicServer = generatedStepModel.getLogicServer();
		IIntegrationServerClient isServerClient = null;
		IIntegrationServerClient isOldServerClient = null;
		try {
			
			ILogicServerConnectionModel logicServerConnectionModel = (ILogicServerConnectionModel) _logicProcessModel.getLogicServerModels().get(logicServer);
			if (logicServerConnectionModel != null){
				isServerClient = _generatorConnectionManager.getConnectionToIS(logicServer);
			}
			isOldServerClient = _generatorConnectionManager.getConnectionToOldIS(logicServer);
			
			FlowServiceUtils flowUtil = FlowServiceUtils.getInstance(genLog);
			
			NSNode inputFlowNode = null;
			NSNode outputFlowNode = null;

			// Keeps everything up to and including the first colon, so "pkg.folder:svc" gives
			// "pkg.folder:". With no colon, indexOf returns -1 and the prefix is empty, so the
			// mapping service name is used without a namespace.
			String namespace = generatedStepModel.getGeneratedComponentQualifiedName().substring(0,generatedStepModel.getGeneratedComponentQualifiedName().indexOf(":")+1);

			// When only one map is regenerated (_stepOnly), just the matching input or output
			// service is looked up. Otherwise both are. _mapType must be set whenever _stepOnly is
			// true, or this throws NullPointerException.
			if (!_stepOnly || _mapType.equals(GeneratorConstants.INPUT_MAP)){
				String generatedFlowName = namespace + generatedStepModel.getInputMappingService();
				// Existing generated services are read from the old server connection. Versioned
				// clones are written through isServerClient instead.
				inputFlowNode = isOldServerClient.getNode(NSName.create(generatedFlowName));
			}

			if (!_stepOnly || _mapType.equals(GeneratorConstants.OUTPUT_MAP)){
				String generatedFlowName = namespace + generatedStepModel.getOutputMappingService();
				outputFlowNode = isOldServerClient.getNode(NSName.create(generatedFlowName));;
			}

			// Nodes are deleted only outside a first generation of a new model version. In a first
			// generation the old nodes are kept and may be cloned instead.
			if (delete && !_logicProcessModel.getIsModelVersionFirstGeneration()){
				if (inputFlowNode != null) {
					isOldServerClient.deleteNode(inputFlowNode);
					genLog.log(new CodeGenMessage(_mesgIdGenerator.nextInt(),"",Messages.getString("generator.DeleteWmRule") + inputFlowNode.toString(), "", "Status"));
				}
				if (outputFlowNode  != null) {
					isOldServerClient.deleteNode(outputFlowNode);
					genLog.log(new CodeGenMessage(_mesgIdGenerator.nextInt(),"",Messages.getString("generator.DeleteWmRule") + outputFlowNode.toString(), "", "Status"));
				}
			} else if (_logicProcessModel.getIsModelVersionFirstGeneration()){
				if (currentFlowSteps.containsKey(generatedStepId)) {
					currentStepModel = (ILogicProcessStepModel) currentFlowSteps.get(generatedStepId);
				}
				if (currentStepModel != null) {
					// Cloning runs only when the current step has a different type from the
					// generated one.
					if (!(currentStepModel instanceof ILogicCallActivityStepModel)) { // clone the flow nodes for a step of another kind
						if (inputFlowNode != null)
							flowUtil.cloneNodeForVersionGeneration(inputFlowNode, currentStepModel, isServerClient, 0);
						if (outputFlowNode != null)
							flowUtil.cloneNodeForVersionGeneration(outputFlowNode, currentStepModel, isServerClient, 0);
					}
				}
				if (currentStepModel != null) {
					flowUtil.addInfoToClonedGenerationReceipt(generatedStepModel, _logicProcessModel, currentStepModel);
				}
				
				// This warning can only fire when the map holds the id mapped to a null value,
				// because any non-null entry was assigned above.
				if (currentStepModel == null && currentFlowSteps.containsKey(generatedStepId)) {
					// if it fails to clone 
					genLog.log(new CodeGenMessage(_mesgIdGenerator.nextInt(),"",Messages.getString("generator.UnableToClone"), logicServer, "", "Warning"));
				}
			}
		}
		catch (Exception e) {
			// Continue and write out message
			e.printStackTrace();
			if( e instanceof IntegrationServerConnectionException) {
				// flowNode is never assigned in this method, so this branch always takes the else
				// path. The lock-state message is never logged from here.
				if (flowNode != null) {
					if (flowNode.getLockState() == 4)
						genLog.log(new CodeGenMessage(_mesgIdGenerator.nextInt(),logicServer,Messages.getString("generator.unableToCleanupFlowStepsLockedByAnotherUser"), logicServer, "Warning"));
				} else {
					genLog.log(new CodeGenMessage(_mesgIdGenerator.nextInt(),"",Messages.getString("generator.unableToCleanupFlowSteps"), logicServer, "Warning"));
				}
			} else {
				genLog.log(new CodeGenMessage(_mesgIdGenerator.nextInt(),"",Messages.getString("generator.unableToCleanupFlowSteps"), logicServer, "Warning"));
			}
		}

	}

	/*
	 * If the current step id exists in the generated receipt and deletion is requested, delete the flow steps.
	 */

	public void cleanSubprocess(String generatedStepId, ILogicProcessStepGeneratedComponentModel generatedStepModel, HashMap currentFlowSteps,
			boolean delete) {

		NSNode flowNode = null;
		// The cast fails with ClassCastException if the entry for this id is a step of another
		// type. It is outside the try, so it reaches the caller.
		ILogicProcessStepModel currentStepModel = (ILogicSubprocessStepModel) currentFlowSteps.get(generatedStepId);


		String logicServer = generatedStepModel.getLogicServer();
		IIntegrationServerClient isServerClient = null;
		IIntegrationServerClient isOldServerClient = null;
		try {
			
			ILogicServerConnectionModel logicServerConnectionModel = (ILogicServerConnectionModel) _logicProcessModel.getLogicServerModels().get(logicServer);
			if (logicServerConnectionModel != null){
				isServerClient = _generatorConnectionManager.getConnectionToIS(logicServer);
			}
			isOldServerClient = _generatorConnectionManager.getConnectionToOldIS(logicServer);
			
			FlowServiceUtils flowUtil = FlowServiceUtils.getInstance(genLog);
			
			NSNode inputFlowNode = null;
			NSNode outputFlowNode = null;

			// Keeps everything up to and including the first colon, for example "a.b:svc" gives
			// "a.b:". With no colon the prefix is empty.
			String namespace = generatedStepModel.getGeneratedComponentQualifiedName().substring(0,generatedStepModel.getGeneratedComponentQualifiedName().indexOf(":")+1);

			if (!_stepOnly || _mapType.equals(GeneratorConstants.INPUT_MAP)){
				String generatedFlowName = namespace + generatedStepModel.getInputMappingService();
				inputFlowNode = isOldServerClient.getNode(NSName.create(generatedFlowName));
			}

			if (!_stepOnly || _mapType.equals(GeneratorConstants.OUTPUT_MAP)){
				String generatedFlowName = namespace + generatedStepModel.getOutputMappingService();
				outputFlowNode = isOldServerClient.getNode(NSName.create(generatedFlowName));;
			}

			if (delete && !_logicProcessModel.getIsModelVersionFirstGeneration()){
				if (inputFlowNode != null) {
					isOldServerClient.deleteNode(inputFlowNode);
					genLog.log(new CodeGenMessage(_mesgIdGenerator.nextInt(),"",Messages.getString("generator.DeleteWmRule") + inputFlowNode.toString(), "", "Status"));
				}
				if (outputFlowNode  != null) {
					isOldServerClient.deleteNode(outputFlowNode);
					genLog.log(new CodeGenMessage(_mesgIdGenerator.nextInt(),"",Messages.getString("generator.DeleteWmRule") + outputFlowNode.toString(), "", "Status"));
				}
			} else if (_logicProcessModel.getIsModelVersionFirstGeneration()){
				if (currentFlowSteps.containsKey(generatedStepId)) {
					currentStepModel = (ILogicProcessStepModel) currentFlowSteps.get(generatedStepId);
				}
				if (currentStepModel != null) {
					// Cloning runs only when the current step is no longer a subprocess step.
					if (!(currentStepModel instanceof ILogicSubprocessStepModel)) { // clone the flow nodes for a step of another kind
						if (inputFlowNode != null)
							flowUtil.cloneNodeForVersionGeneration(inputFlowNode, currentStepModel, isServerClient, 0);
						if (outputFlowNode != null)
							flowUtil.cloneNodeForVersionGeneration(outputFlowNode, currentStepModel, isServerClient, 0);
					}
				}
				if (currentStepModel != null) {
					flowUtil.addInfoToClonedGenerationReceipt(generatedStepModel, _logicProcessModel, currentStepModel);
				}
				
				if (currentStepModel == null && currentFlowSteps.containsKey(generatedStepId)) {
					// if it fails to clone 
					genLog.log(new CodeGenMessage(_mesgIdGenerator.nextInt(),"",Messages.getString("generator.UnableToClone"), logicServer, "", "Warning"));
				}
			}
		}
		catch (Exception e) {
			// Continue and write out message
			e.printStackTrace();
			if( e instanceof IntegrationServerConnectionException) {
				// flowNode is never assigned in this method, so only the generic cleanup warning
				// is logged.
				if (flowNode != null) {
					if (flowNode.getLockState() == 4)
						genLog.log(new CodeGenMessage(_mesgIdGenerator.nextInt(),logicServer,Messages.getString("generator.unableToCleanupFlowStepsLockedByAnotherUser"), logicServer, "Warning"));
				} else {
					genLog.log(new CodeGenMessage(_mesgIdGenerator.nextInt(),"",Messages.getString("generator.unableToCleanupFlowSteps"), logicServer, "Warning"));
				}
			} else {
				genLog.log(new CodeGenMessage(_mesgIdGenerator.nextInt(),"",Messages.getString("generator.unableToCleanupFlowSteps"), logicServer, "Warning"));
			}
		}

	}


	public boolean IsWmRuleDifferent(String generatedStepId,ILogicProcessStepGeneratedComponentModel generatedStepModel, HashMap currentFlowSteps) {
		
		ILogicWmRuleProcessStepModel currentStepModel = null;
		ILogicProcessStepModel existingStepModel = (ILogicProcessStepModel) currentFlowSteps.get(generatedStepId);
		
		if (existingStepModel instanceof ILogicWmRuleProcessStepModel) {
			currentStepModel = (ILogicWmRuleProcessStepModel) existingStepModel;
		}
		
		// no rule step for this id in the current model
		if (currentStepModel == null) {
			// Returns true when the id is missing or is mapped to a step that is not a rule step.
			return true;
		}
		
		// the step counts as unchanged whenever the current step has a rule set
		if ((generatedStepModel.getRuleSetName() == null)||(generatedStepModel.getRuleSetName().equals(""))) {
			if ((currentStepModel != null)&&(currentStepModel.getRuleSetName() != null)&&(!currentStepModel.getRuleSetName().equals(""))) {
				return false;
			} else {
				return true;
			}
		} else {
			if ((currentStepModel != null)&&(currentStepModel.getRuleSetName() != null)&&(!currentStepModel.getRuleSetName().equals(""))) {
				return false;
			} else {
				return true;
			}
		}
	}
	
	public boolean IsCaseDifferent(String generatedStepId,ILogicProcessStepGeneratedComponentModel generatedStepModel, HashMap currentFlowSteps) {
		
		ILogicTaskProcessStepModel currentStepModel = null;
		ILogicProcessStepModel existingStepModel = (ILogicProcessStepModel) currentFlowSteps.get(generatedStepId);
		
		if (existingStepModel instanceof ILogicTaskProcessStepModel) {
			currentStepModel = (ILogicTaskProcessStepModel) existingStepModel;
		}
		
		// no task step for this id in the current model
		if (currentStepModel == null) {
			// Returns true when the id is missing or belongs to a step that is not a task step.
			return true;
		}

		System.out.println("generated model case id: " + generatedStepModel.getCaseId());
		// the step counts as unchanged whenever the current step has a case
		if ((generatedStepModel.getCaseId() == null)||(generatedStepModel.getCaseId().equals(""))) {
			System.out.println("currentStepModel: " + currentStepModel + " case is: " + currentStepModel.getCaseId());
			if ((currentStepModel != null)&&(currentStepModel.getCaseId() != null)&&(!currentStepModel.getCaseId().equals(""))) {
				return false;
			} else {
				return true;
			}
		} else {
			if ((currentStepModel != null)&&(currentStepModel.getCaseId() != null)&&(!currentStepModel.getCaseId().equals(""))) {
				return false;
			} else {
				return true;
			}
		}
	}
	


	private boolean isSameLogicalPhysicalServer(String generatedLogicServer, String currentLogicServer, ILogicProcessGeneratedComponentsModel generatedComponents, ILogicProcessModel lpm) {
		// get current logic server details

			ILogicServerConnectionModel currentConnectionModel = (ILogicServerConnectionModel) lpm.getLogicServerModels().get(currentLogicServer);
			ILogicServerConnectionModel generatedConnectionModel =  (ILogicServerConnectionModel) generatedComponents.get_serverMap().get(generatedLogicServer);

			if (currentConnectionModel != null) {
				// match host and port
				try {

					String currentHost = currentConnectionModel.getHost();
					String generatedHost = generatedConnectionModel.getHost();
					// Loopback names are replaced by this machine's host name so they compare
					// equal to the machine's real name. For example, "localhost" and this
					// machine's own name count as the same server.
					if (currentConnectionModel.getHost().equalsIgnoreCase("localhost") || currentConnectionModel.getHost().equals("127.0.0.1")) {
						currentHost = InetAddress.getLocalHost().getHostName();
					}
					if (generatedConnectionModel.getHost().equalsIgnoreCase("localhost") || generatedConnectionModel.getHost().equals("127.0.0.1")) {
						generatedHost = InetAddress.getLocalHost().getHostName();
					}
					
					// InetAddress equality compares resolved addresses, so different names for one
					// address match.
					if (!InetAddress.getByName(currentHost).equals(InetAddress.getByName(generatedHost))) {
						return false;
					}
				} catch (UnknownHostException e) {
					// fall back to comparing the hosts through the host name cache
					try {
						// Reached only when a name cannot be resolved. Any failure here is treated
						// as a different server.
						if (!HostNameCache.areHostsTheSameIP(currentConnectionModel.getHost(), generatedConnectionModel.getHost())) {
							return false;
						}
					} catch (Exception ex) {
						return false;
					}
				}

				// The hosts match, and the ports must also be equal as objects. A null current
				// port throws NullPointerException.
				if (!currentConnectionModel.getPort().equals(generatedConnectionModel.getPort())) {
					return false;
				}

				return true;
			} else {
				// A current server name unknown to the process model is logged as a failure and
				// treated as not the same server.
				genLog.log(new CodeGenMessage(_mesgIdGenerator.nextInt(),"",Messages.getString("generator.UnableToFindStepLogicServer"),currentLogicServer,"","Failure"));
			}

		return false;
	}

}
