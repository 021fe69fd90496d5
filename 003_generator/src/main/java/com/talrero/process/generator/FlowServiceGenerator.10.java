package com.talrero.process.generator;

import com.talrero.process.generator.model.ILogicProcessGeneratedComponentsModel;
import com.talrero.process.generator.model.ILogicProcessModel;
import com.talrero.process.generator.model.ILogicProcessStepGeneratedComponentModel;
import com.talrero.process.generator.model.ILogicProcessStepModel;
import com.talrero.process.generator.model.ILogicServerModel;
import com.talrero.process.generator.model.ILogicTaskProcessStepModel;
import com.talrero.process.generator.util.GeneratorUtils;

/**
 * Generates or regenerates the flow services behind a task process step: a queue task service, an
 * input mapping service and an output mapping service.
 */
public class FlowServiceGenerator implements IFlowServiceGenerator {
	public static String QUEUE_TASK = "_QueueTask";
	
	/**
	 * Throws whatever the model accessors or regenerateTaskFor throw.
	 */
	private void regenerateTaskFlowService(ILogicProcessModel logicProcessModel,
			ILogicProcessStepModel logicProcessStepModel,
			ILogicProcessGeneratedComponentsModel logicProcessGeneratedComponentsModel) throws Exception {
		String processStepId = logicProcessStepModel.getStepId();

		ILogicServerModel logicServerModel = logicProcessStepModel.getLogicServerModel();
		
		// on the first generation of a model version, use the cloned generated components model
		if(logicProcessModel.getIsModelVersionFirstGeneration()) {
			logicProcessGeneratedComponentsModel = logicProcessModel.getClonedLogicProcessGeneratedComponentsModel();
		}
		
		// May be null when nothing has been generated for this step yet. The labels below then
		// stay blank.
		ILogicProcessStepGeneratedComponentModel logicProcessStepGeneratedComponentModel = logicProcessGeneratedComponentsModel.getProcessStepGeneratedComponentModel(processStepId);		
		String logicServer = logicServerModel.getLogicServer();
		
		// blank when no component has been generated yet
		String generatedFlowServiceQualLabel = ""; 
			
		// check if we have already generated component
		if(logicProcessStepGeneratedComponentModel != null) {
			generatedFlowServiceQualLabel =	logicProcessStepGeneratedComponentModel.getGeneratedComponentQualifiedName();
	
		}
		
		// get the logic process component namespace
		String flowServiceToGenerateNamespace = logicProcessStepModel.getComponentToGenerateNamespace();
		
		// no namespace set: build the default one
		if(flowServiceToGenerateNamespace == null || flowServiceToGenerateNamespace.equals("")) {
			// Example: package "p", label and version giving "Order" and "Order1", server giving
			// "S" yields "p.p.Order.Order1.S". The package name appears twice.
			flowServiceToGenerateNamespace = logicProcessModel.getPackageName()+"."+
				logicProcessModel.getPackageName()+"."+
				GeneratorUtils.makeInvokeName(logicProcessModel.getProcessLabel())+"."+
				GeneratorUtils.makeInvokeName(logicProcessModel.getProcessLabel()+
					logicProcessModel.getProcessVersion())+"."+
				GeneratorUtils.makeInvokeName(logicServer);
			
		}
		
		// current name
		String flowName = logicProcessStepModel.getComponentToGenerate();
		String flowNameFullyQualified = flowServiceToGenerateNamespace+":"+
									flowName;

		// Assumes the step is a task step. Any other step type throws ClassCastException here.
		String flowServiceToGenerate = ((ILogicTaskProcessStepModel)logicProcessStepModel).getInputMappingService();
		String flowOutputMappingToGenerate = ((ILogicTaskProcessStepModel)logicProcessStepModel).getOutputMappingService();
		// The queue task name is the component name plus "_QueueTask" in the same namespace, e.g.
		// "ns:Step_QueueTask".
		String flowQueueTaskToGenerate =  flowServiceToGenerateNamespace+":"+
											logicProcessStepModel.getComponentToGenerate()+QUEUE_TASK;

		String generatedFlowServiceLabel = (logicProcessStepGeneratedComponentModel != null) ? logicProcessStepGeneratedComponentModel.getInputMappingService() :
			""; 
		
		String generatedOutputMappingServiceLabel = (logicProcessStepGeneratedComponentModel != null) ? logicProcessStepGeneratedComponentModel.getOutputMappingService() :
			""; 
	
		// The queue task is compared against the step's stored qualified component name, not a
		// separate label.
		String generatedQueueTaskServiceLabel = generatedFlowServiceQualLabel;

		// check queue task, input mapping and output mapping services in turn
		if(regenerateTaskFor(flowQueueTaskToGenerate, generatedQueueTaskServiceLabel, logicProcessModel, logicProcessStepModel, logicProcessGeneratedComponentsModel)){
			return;
		}
		
		if(regenerateTaskFor(flowServiceToGenerate, generatedFlowServiceLabel, logicProcessModel, logicProcessStepModel, logicProcessGeneratedComponentsModel)){
			return;
		}

		if(regenerateTaskFor(flowOutputMappingToGenerate, generatedOutputMappingServiceLabel, logicProcessModel, logicProcessStepModel, logicProcessGeneratedComponentsModel)){
			return;
		}
		
	}
	
	
}
