/*
 * Contract for one process's configuration. It covers identity and project details, runtime
 * options such as local optimization, express pipeline, tracking, volatility and minimum logging
 * level, stages and milestones, the list of steps enabled for resubmit, string extended properties
 * and the EDAEvents flags. It extends IPropertyChanger and can save itself to a file and load from
 * a path. Failures are declared as BpdSerializationException, and loading also declares
 * FileNotFoundException.
 */
package com.talrero.process.model;

import com.softwareag.process.common.model.IPropertyChanger;
import com.talrero.core.xml.IXMLSerializerInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;
import java.util.Map;
import java.util.Set;

public interface IBusinessProcessConfig extends IPropertyChanger {

	String getProcessName();

	String getProcessId();

	String getCurrentProject();

	String getCurrentProjectPath();

	String getPackageName();

	String getProcessVersion();

	String getProcessDescription();

	IUidGenerator getUidGenerator();

	String getModelVersion();

	Set<IStage> getStages();

	void addStage(IStage stage);

	void removeStage(IStage stage);

	Set<IMilestone> getMilestones();
	
	IMilestone getMilestone(String guidValue);
	
	/**
	 * This overload takes a uid string and an explicit milestone set instead of using the set from
	 * getMilestones().
	 */
	IMilestone getMilestone(String searchPoolUid, Set<IMilestone> milestones);

	void saveToFile(File f) throws BpdSerializationException;
	
	/**
	 * Overloads that pass an IXMLSerializerInfo through to serialization; the shorter forms take
	 * none.
	 */
	void saveToFile(File f, IXMLSerializerInfo serializerInfo) throws BpdSerializationException;

	void loadFromFilePath(String filePath) throws BpdSerializationException,
			FileNotFoundException;
	
	void loadFromFilePath(String filePath, IXMLSerializerInfo serializerInfo) throws BpdSerializationException,
			FileNotFoundException;

	boolean isOptimizeLocally();

	void setIsOptimizeLocally(boolean isOptimizeLocally);

	boolean isExpressPipeline();

	void setIsExpressPipeline(boolean isExpressPipeline);

	boolean isEnableProcessInTarget();

	void setIsEnableProcessInTarget(boolean isEnableProcessInTarget);

	boolean isEnableProcessForTrackingInTarget();

	void setIsEnableProcessForTrackingInTarget(
			boolean isEnableProcessForTrackingInTarget);

	List<String> getStepsEnabledForResubmitInTarget();

	void setStepsEnabledForResubmitInTarget(List<String> stepList);
	
	void setStepsEnabledForResubmitInTargetAsIs(List<String> stepList);

	/**
	 * Changes the resubmit setting of one step, named by both name and guid, instead of replacing
	 * the whole list.
	 */
	void modifyStepEnabledForResubmitInTarget(String stepName,
			String stepGuid, boolean enabled);

	boolean isVolatileTransitions();

	void setIsVolatileTransitions(boolean isVolatileTransitions);

	int getMinimumLoggingLevel();

	void setMinimumLoggingLevel(int minimumLoggingLevel);

	void setIsVolatileTracking(boolean isVolatileTracking);

	boolean isVolatileTracking();

	String getUID();

	String getExtendedProperty(String key);

	void setExtendedProperty(String key, String value);

	void setExtendedProperties(Map<String, String> prop);

	Map<String, String> getExtendedProperties();

	EDAEvents getEDAEvents();

	/**
	 * Each EDAEvents instance keeps its own listener list, so listeners on a replaced instance get
	 * no events from the new one.
	 */
	void setEDAEvents(EDAEvents eao);
}
