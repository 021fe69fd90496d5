/*
 * Describes the in-memory model of one process that the generator works from. It holds identity
 * (label, id, version, package), timeout settings, run-time flags, the logical servers used and
 * the process steps. It also holds companion models for global data, properties, partner links and
 * error, cancel and timeout steps. Two generated-components models are kept side by side, a
 * current one and a cloned one, each with its own getter and setter.
 */
package com.talrero.process.generator.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public interface ILogicProcessModel {

    public String getProcessLabel();

    public void setProcessLabel(String processLabel);

    public String getProcessId();

    public void setProcessId(String processId);

    public String getPackageName();

    public void setPackageName(String packageName);

    public String getFocalRole();

    public void setFocalRole(String focalRole);

    /**
     * The process timeout exists in several forms: milliseconds as a long here, plus a pipeline
     * value, a calendar value and alias, a type and an in-XPath string.
     */
    public long getProcessTimeoutMs();

    public void setProcessTimeoutMs(long timeout);
    
    public String getProcessTimeoutPipelineValue();
    
    public void setProcessTimeoutPipelineValue(String xpath);
    
    public String getProcessTimeoutCalendarValue();
    
    public void setProcessTimeoutCalendarValue(String calendarValue);
    
    public String getProcessTimeoutCalendarAlias();
    
    public void setProcessTimeoutCalendarAlias(String calendarAlias);
    
    public String getProcessTimeoutType();
    
    public void setProcessTimeoutType(String type);
    
    public String getProcessTimeoutInXpath();
    
    public void setProcessTimeoutInXpath(String inXpath);
    
    /**
     * Returns a String rather than a boolean, unlike the other is-flags in this type.
     */
    public String getIsXpathProcessTimeout();
    
    public void setIsXpathProcessTimeout(String isXPath);
    
    /**
     * A timeout held as a String, separate from the long process timeout declared above.
     */
    public String getTimeoutMs();
    
    public void setTimeoutMs(String timeout);

    public boolean getIsSynchronous();

    public void setIsSynchronous(boolean isSynchronous);

    /**
     * Logic server connection models keyed by String; ILogicProcessGeneratedComponentsModel
     * declares a server map of the same type.
     */
    public Map<String, ILogicServerConnectionModel> getLogicServerModels();

    public void setLogicServerModels(Map<String, ILogicServerConnectionModel> logicServers);

    public ILogicProcessGeneratedComponentsModel getLogicProcessGeneratedComponentsModel();

    public void setLogicProcessGeneratedComponentsModel(ILogicProcessGeneratedComponentsModel glm);

    public ILogicProcessGeneratedComponentsModel getClonedLogicProcessGeneratedComponentsModel();

    public void setClonedLogicProcessGeneratedComponentsModel(ILogicProcessGeneratedComponentsModel clonedModel);

    public ILogicProcessErrorStepModel getLogicProcessErrorStepModel();

    public ILogicProcessCancelStepModel getLogicProcessCancelStepModel();

    public void setLogicProcessErrorStepModel(ILogicProcessErrorStepModel errorModel);

    public void setLogicProcessCancelStepModel(ILogicProcessCancelStepModel cancelModel);

    public ILogicProcessTimeoutStepModel getLogicProcessTimeoutStepModel();

    public void setLogicProcesslTimeoutStepModel(ILogicProcessTimeoutStepModel timeoutModel);

    /**
     * Steps are added and removed by step id, and getLogicProcessSteps returns them as a raw
     * HashMap.
     */
    public void addLogicProcessStepModel(String stepId, ILogicProcessStepModel logicalProcessModel);

    public void removeLogicProcessStepModel(String stepId);

    public HashMap getLogicProcessSteps();

    public boolean getIsModelFirstGeneration();

    public void setIsModelFirstGeneration(boolean isFirstGen);

    public boolean getIsModelVersionFirstGeneration();

    public void setIsModelVersionFirstGeneration(boolean isFirstGen);

    public void setIsSubscriptionTriggerChange(boolean isSubChange);

    public boolean getIsSubscriptionTriggerChange();

    public void setIsTransitionTriggerChange(boolean isPtTriggerChange);

    public boolean getIsTransitionTriggerChange();

    /**
     * Both isVolatilePTE and getIsVolatilePTE are declared; the matching setter's parameter is
     * named dehydrationNotPermitted.
     */
    public boolean isVolatilePTE();

    public boolean isVolatileGlobalData();

    public void setIsVolatileGlobalData(boolean volatileGlobalData);

    public boolean getIsVolatilePTE();

    public void setIsVolatilePTE(boolean dehydrationNotPermitted);

    public short getLoggingLevel();

    public void setLoggingLevel(short loggingLevel);

    public boolean getIsSingleServer();

    public void setIsSingleServer(boolean isSingleServer);

    public boolean getIsVolatile();

    public void setIsVolatile(boolean isVolatile);

    public boolean getIsLogTransitions();

    public void setIsLogTransitions(boolean isLogTransitions);

    public ILogicProcessGlobalDataModel getLogicProcessGlobalDataItemModel();

    public void setLogicProcessGlobalDataItemModel(ILogicProcessGlobalDataModel globalDataModel);

    public ILogicProcessPropertiesModel getLogicProcessPropertiesModel();

    public void setLogicProcessPropertiesModel(ILogicProcessPropertiesModel propertiesModel);
    
    public String getTimeoutType();
    
    public void setTimeoutType(String timeoutType);
    
    public String getTimeoutInXpath();
    
    public void setTimeoutInXpath(String timeoutInXpath);

    public ILogicProcessPartnerLinksModel getLogicProcessPartnerLinksModel();

    public void setLogicProcessPartnerLinksModel(ILogicProcessPartnerLinksModel partnerLinksModel);

    public void writeObject();

    public String getProcessVersion();

    public void setProcessVersion(String processVersion);

    /**
     * Reference process ids come back as a raw HashSet; the add method's parameter is named
     * stepName.
     */
    public HashSet getReferenceProcessIds();

    public void addReferenceProcessIds(String stepName);

    public String getConnectionAlias();

    public void setConnectionAlias(String _connectionAlias);

    public boolean getIsJMS();

    public void setISJMS(boolean isJMS);

    public String getTransitionQueue();

    public void setTransitionQueue(String string);

    public String getSubscriptionQueue();

    public void setSubscriptionQueue(String subscriptionQueue);
    
    public boolean getIsEForm();
    
    public void setIsEForm(boolean isEForm);
    
    public boolean getIsGenerateUnSynchJoinDeadPath();
    
    public void setIsGenerateUnSynchJoinDeadPath(boolean isGenerateDeadPath);
    
    public boolean isFailProcessOnStepFailure();
    
    public void setFailProcessOnStepFailure(boolean isFailOnFailure);
    
    public boolean getIsEDA();
    
    public void setIsEDA(boolean flag);
    
    /**
     * The referenced document list is an ArrayList of strings that is set and read whole.
     */
    public void setReferencedDocRecursiveList(ArrayList<String> list);
    
    public ArrayList<String> getReferencedDocRecursiveList();
    
    public boolean getIsGenerateEDAAssets();

	public void setIsGenerateEDAAssets(boolean isGenerateEDAAssets);
}
