/*
 * Contract for deploying the tasks of a task process step, given a map of server connection models
 * keyed by string.
 */
package com.talrero.process.generator;

import com.talrero.process.generator.model.ILogicServerConnectionModel;
import com.talrero.process.generator.model.ILogicTaskProcessStepModel;

import java.util.Map;

public interface ITaskDeployer
{
	public void deployTasks(ILogicTaskProcessStepModel logicTaskProcessStepModel, Map<String, ILogicServerConnectionModel> mapShifts);
	/**
	 * Folders array and folders property are plain Objects, so their shape is up to the
	 * implementation; the default server is passed in separately.
	 */
	public void handleTaskDeployment(ILogicTaskProcessStepModel logicTaskProcessStepModel, Object foldersArray,
													Object foldersProperty, ILogicServerConnectionModel defaultServer);
}
