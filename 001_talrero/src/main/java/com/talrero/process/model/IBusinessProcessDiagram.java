/*
 * Declares the contract for a whole business process diagram, combining the graph,
 * property-change, GUID, visitor and input/output provider roles with process-wide settings. Pools
 * and message flows belong to the diagram itself. Logical data items, KPI dimensions, milestones,
 * stages and documentation properties are also held at diagram level. Saving and loading go
 * through saveToFile, saveAsBPMN and loadFromFilePath, and the two stream methods are deprecated.
 * A UID generator and a BPD factory are exposed next to these settings.
 */
package com.talrero.process.model;

import com.softwareag.process.common.model.IGraphModel;
import com.softwareag.process.common.model.IPropertyChanger;
import com.talrero.core.xml.IXMLSerializerInfo;
import com.talrero.core.xml.IXmlColor;
import com.talrero.core.xml.XmlFile;
import com.talrero.process.model.visitor.ModelNodeVisitee;
import com.talrero.process.model.visitor.ModelNodeVisitor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.namespace.QName;

public interface IBusinessProcessDiagram extends IGraphModel,
IPropertyChanger, IGuidAble, ModelNodeVisitee, IInputProvider,
IOutputProvider
{

	/**
	 * Pairs with getUidGenerator; IContainer also exposes a generator of the same IUidGenerator
	 * type.
	 */
	void setUidGenerator(IUidGenerator uidGenerator);

	IPool getCanvasPool();

	/**
	 * Takes no arguments, unlike setTransitionColor, which assigns an IXmlColor to one transition
	 * at a time.
	 */
	void initTransitionColor();

	void setTransitionColor(ITransition transition, IXmlColor color);

	String getProcessName();

	void setProcessName(String name);

	String getProcessId();

	void setProcessId(String id);

	/**
	 * Holds the current project name.
	 */
	String getCurrentProject();

	/**
	 * Sets the current project name.
	 */
	void setCurrentProject(String projectName);

	/**
	 * Holds the current project path.
	 */
	String getCurrentProjectPath();

	/**
	 * Sets the current project path.
	 */
	void setCurrentProjectPath(String projectPath);

	String getPackageName();

	void setPackageName(String packageName);

	String getProcessVersion();

	String getRuntimeType();

	void setCreator(String creator);

	String getCreator();

	/**
	 * Message flows sit on the diagram rather than in a container; removal reports its outcome as
	 * a boolean, and getMessageFlows returns a Set, so the listing holds no duplicates by equals.
	 */
	void addMessageFlow(IMessageFlow messageFlow);

	boolean removeMessageFlow(IMessageFlow messageFlow);

	Set<IMessageFlow> getMessageFlows();

	void setProcessVersion(String version);

	List<IDocumentationProperty> getDocumentationProperties();

	void setDocumentationProperties(
			List<IDocumentationProperty> documentationProperties);

	void addDocumentationProperty(
			IDocumentationProperty documentationProperty);

	/**
	 * Accepts a plain Object, whereas addDocumentationProperty takes a typed
	 * IDocumentationProperty.
	 */
	void addDefaultDocumentationProperty(Object documentationProperty);

	void removeDocumentationProperty(
			IDocumentationProperty documentationProperty);

	IDocumentationProperty getDocumentationPropertyByName(String name);

	/**
	 * Server documents are cached in a raw Map keyed by path through addServerDocToCache, while TN
	 * documents use a typed map keyed by id through cacheTnDoc.
	 */
	Map getCachedServerDocs();

	void addServerDocToCache(String path, Object service);

	Map<String, ITnDocWrapper> getCachedTnDocs();

	void cacheTnDoc(String id, ITnDocWrapper tnDoc);

	String getProcessDescription();

	void setProcessDescription(String description);

	IUidGenerator getUidGenerator();

	IBpdFactory getBpdFactory();

	/**
	 * Pools are added with no result but deleted with a boolean result; listPools returns them as
	 * a Set and getPool looks one up by name.
	 */
	void addPool(IPool wmPool);

	boolean deletePool(IPool wmPool);

	Set<IPool> listPools();

	/**
	 * The file methods report failure through BpdSerializationException; the load variants take a
	 * path string and may also throw FileNotFoundException, and each direction has an overload
	 * taking IXMLSerializerInfo.
	 */
	void saveToFile(File f) throws BpdSerializationException;

	void saveAsBPMN(File f) throws BpdSerializationException;

	void saveToFile(File filepath, IXMLSerializerInfo serializerInfo)
	throws BpdSerializationException;

	void loadFromFilePath(String ingestBasePath) throws BpdSerializationException,
	FileNotFoundException;

	void loadFromFilePath(
			String filepath, IXMLSerializerInfo serializerInfo)
			throws BpdSerializationException, FileNotFoundException;

	IPool getPool(String name);

	void setLogicalServer(String logicalServer);

	void setConnectable(boolean canEnable);

	boolean getConnectable();

	void setDeleting(boolean canDelete);

	boolean getDeleting();

	String getLogicalServer();

	/**
	 * Error, cancel and timeout handlers are each a single IStep held at diagram level, while the
	 * timeout settings themselves live in ITimeout.
	 */
	IStep getErrorHandlerStep();

	void setErrorHandlerStep(IStep wmErrorHandler);

	IStep getCancelHandlerStep();

	void setCancelHandlerStep(IStep wmCancelHandler);

	IStep getTimeoutHandlerStep();

	void setTimeoutHandlerStep(IStep wmTimeoutHandler);

	ITimeout getTimeout();

	void setTimeout(ITimeout wmTimeout);

	/**
	 * Logical data items form a List that can be replaced as a whole; add and delete return
	 * booleans, and lookup is by QName.
	 */
	List<ILogicalDataItem> listLogicalDataItems();

	void setLogicalDataItems(List<ILogicalDataItem> logicalDataItems);

	boolean addLogicalDataItem(ILogicalDataItem logicalDataItem);

	boolean deleteLogicalDataItem(ILogicalDataItem logicalDataItem);

	ILogicalDataItem getLogicalDataItem(QName qname);

	boolean isOptimizeLocally();

	void setIsOptimizeLocally(boolean newValue);

	boolean isExpressPipeline();

	void setIsExpressPipeline(boolean newValue);

	boolean isEnableProcessInTarget();

	void setIsEnableProcessInTarget(boolean newValue);

	boolean isEnableProcessForTrackingInTarget();

	void setIsEnableProcessForTrackingInTarget(boolean newValue);

	List<String> getStepsEnabledForResubmitInTarget();

	void setStepsEnabledForResubmitInTarget(
			List<String> stepsEnabledForResubmitInTarget);

	/**
	 * Switches resubmit for one named step in one named target, whereas the setter above replaces
	 * the whole list of strings.
	 */
	void modifyStepEnabledForResubmitInTarget(
			String targetName, String stepName, boolean enable);

	boolean isVolatileTransitions();

	void setIsVolatileTransitions(boolean newValue);

	/**
	 * Held as a plain int; the interface places no range on it.
	 */
	int getMinimumLoggingLevel();

	void setMinimumLoggingLevel(int minimumLoggingLevel);

	void setIsVolatileTracking(boolean newValue);

	boolean isVolatileTracking();

	List<IKPIDimension> getKPIDimensions();

	void addKPIDimension(IKPIDimension kpiDimension);

	void removeKPIDimension(IKPIDimension kpiDimension);

	/**
	 * System-level KPIs can only be read here, with no add or remove counterpart, unlike KPI
	 * dimensions, milestones and stages.
	 */
	List<IBusinessKPI> getSystemLevelKPIList();

	void addMilestone(IMilestone milestone);

	void removeMilestone(IMilestone milestone);

	void addStage(IStage stage);

	void removeStage(IStage stage);
	
	String getBAMProcessKey();
	
	void setBAMProcessKey(String processKey);
	
	String getFocalRole();

	boolean getIsRNSynchronous();

	void setIsRNSynchronous(boolean isSynchronous);

	boolean getIsGenerateUnSynchJoinDeadPath();

	void setIsGenerateUnSynchJoinDeadPath(
			boolean isGenerateUnSynchJoinDeadPath);
	
	void setFocalRole(String role);
	
	String getCategory();
	
	void setCategory(String category);
	
	/**
	 * Both stream methods are deprecated and throw XmlFile.XmlFileSerializationException rather
	 * than the BpdSerializationException used by the file methods.
	 */
	@Deprecated
	void loadXmlInputStream(InputStream inputStream)
	throws XmlFile.XmlFileSerializationException;

	@Deprecated
	void writeXmlOutputStream(OutputStream outputStream)
	throws XmlFile.XmlFileSerializationException;

	IMwsProcessModelInfo getMwsProcessModelInfo();

	void setMwsProcessModelInfo(IMwsProcessModelInfo mwsProcessModelInfo);
	String getModelVersion();
	void setModelVersion(String version);

	void setUseCurrentModelVersion(boolean versioningState);

	/**
	 * Reads the flag written by setUseCurrentModelVersion.
	 */
	boolean isUseCurrentModeLVersion();
	
	public void accept(ModelNodeVisitor visitor);

	/**
	 * The diagram's UID is a String, while IContainer keys its master maps by IUid.
	 */
	public String getUID();
	
	void setUID(String uid);
	
	String getTransitionTextSetting();

	void setTransitionTextSetting(String transitionTextSetting);
	
	/**
	 * <p>
	 * Get an extend property of this model
	 * </p>
	 * 
	 * @param key the property key
	 *
	 * @return The property value
	 */
	public String getExtendedProperty(String key);

	/**
	 * <p>
	 * Set and extendedProperty of this model
	 * </p>
	 * 
	 * @param key the property key
	 * @param value the property value
	 *
	 */
	public void setExtendedProperty(String key, String value);
	
	/**
	 * Bulk form of the single-key accessors above; keys and values are both String.
	 */
	public void setExtendedProperties(Map<String, String> properties);
	
	public Map<String, String> getExtendedProperties();
	
	public boolean useBPMNStyle();
	
	public void setBPMNStyle(boolean value);
	
	/**
	 * Two independent flags, one for process-level and one for step-level EDA intrinsic events.
	 */
	public void setIsEnableEDAIntrinsicProcessEvent(boolean value);
	
	public void setIsEnableEDAIntrinsicStepEvent(boolean value);
	
	public boolean isEnableEDAIntrinsicProcessEvent();
	
	public boolean isEnableEDAIntrinsicStepEvent();

	IBusinessProcessConfig getBusinessProcessConfig();
	
	public boolean isFailProcessOnStepFailure();

	public void setFailProcessOnStepFailure(boolean newValue);

	void loadDefaultLogicalDataItem();
	
	/**
	 * Ten getter and setter pairs follow, one for each of eight status changes plus step failure
	 * and correlation failure, each storing a service name.
	 */
	public String getServiceNameForAStatusChangeToRunning();

	public void setServiceNameForAStatusChangeToRunning(String serviceName);

	public String getServiceNameForAStatusChangeToNeedsAttention();

	public void setServiceNameForAStatusChangeToNeedsAttention(String serviceName);

	public String getServiceNameForAStatusChangeToSuspended();

	public void setServiceNameForAStatusChangeToSuspended(String serviceName);

	public String getServiceNameForAStatusChangeToResumed();

	public void setServiceNameForAStatusChangeToResumed(String serviceName);

	public String getServiceNameForAStatusChangeToCompleted();

	public void setServiceNameForAStatusChangeToCompleted(String serviceName);

	public String getServiceNameForAStatusChangeToInterrupted();

	public void setServiceNameForAStatusChangeToInterrupted(String serviceName);

	public String getServiceNameForAStatusChangeToCancelled();

	public void setServiceNameForAStatusChangeToCancelled(String serviceName);

	public String getServiceNameForAStatusChangeToTerminated();

	public void setServiceNameForAStatusChangeToTerminated(String serviceName);

	public String getServiceNameForAStepFailureException();

	public void setServiceNameForAStepFailureException(String serviceName);

	public String getServiceNameForACorrelationFailureException();

	public void setServiceNameForACorrelationFailureException(String serviceName);
	boolean getIsGenerateEDAEventTypes();
	void setIsGenerateEDAEventTypes(boolean newValue);
}
