package com.talrero.process.generator;

import com.talrero.process.generator.model.ILogicProcessGeneratedComponentsModel;
import com.talrero.process.generator.model.ILogicProcessModel;

/**
 * interface for generating a flow services
 * 
 */
public interface IFlowServiceGenerator {

	/**
	 * generates all the FlowServices for a process
	 * -invoke ->>  _process_code_snippet
	 * -transition trigger
	 * -xxx_InputMap
	 * -xxx_OutputMap
	 * 
	 * @throws Exception
	 */
	public void generateFlowServices(
		ILogicProcessModel logicProcessModel,
		ILogicProcessGeneratedComponentsModel codeGenComponentsModel)
		throws Exception;

	/**
	 * generates different types of flow services 
	 * -single invoke ->>  _process_code_snippet
	 * -single transition trigger
	 * 
	 * @param flowServiceCategory
	 * 
	 * @throws Exception
	 */
	public void generateFlowService(
		ILogicProcessModel logicProcessModel,
		ILogicProcessGeneratedComponentsModel codeGenComponentsModel,
		String flowServiceCategory)
		throws Exception;
		
	/**
	 * Same as the category overload, but also names the single flow service to generate.
	 */
	public void generateFlowService(
			ILogicProcessModel logicProcessModel,
			ILogicProcessGeneratedComponentsModel codeGenComponentsModel,
			String flowServiceName,
			String flowServiceCategory)
			throws Exception;
	
}
