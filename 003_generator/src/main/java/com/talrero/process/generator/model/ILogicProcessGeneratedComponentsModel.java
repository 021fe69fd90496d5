/*
 * Collects what generation produced for one process. Generated component models are held per step
 * id. PRT fragment and trigger models are held per logical server, along with referenced step
 * models. It also holds the process label, id, version, generated package, server map and business
 * calendars, plus JMS, EDA, eForm and volatile-PTE flags. Each map can be replaced whole through
 * its setter or changed one entry at a time.
 */
package com.talrero.process.generator.model;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

public interface ILogicProcessGeneratedComponentsModel {

    public void addProcessStepGeneratedComponentModel(String stepId, ILogicProcessStepGeneratedComponentModel genStepComponentModel);

    public ILogicProcessStepGeneratedComponentModel getProcessStepGeneratedComponentModel(String stepId);
    
    public HashMap<String, ILogicProcessStepGeneratedComponentModel> getProcessStepGeneratedComponentModels();
    
    public void setProcessStepGeneratedComponentModels(HashMap<String, ILogicProcessStepGeneratedComponentModel> generatedComps);
    
    public void removeProcessStepGeneratedComponentModel(String stepId);
    
    public HashMap<String, ILogicProcessGeneratedPRTFragmentModel> getPRTFragments();
    
    public void addGeneratedPRTFragmentModel(String logicServer, ILogicProcessGeneratedPRTFragmentModel genStepComponentModel);
    
    public void removeGeneratedPRTFragmentModel(String logicServer);
    
    public void setPRTFragments(HashMap<String, ILogicProcessGeneratedPRTFragmentModel> generatedFragments);
    
    public HashMap<String, ILogicProcessGeneratedTriggerModel> getGeneratedTriggerModels();
    
    public void setTriggerModels(HashMap<String, ILogicProcessGeneratedTriggerModel> generatedTriggers);
    
    public void addGeneratedTriggerModel(String logicServer, ILogicProcessGeneratedTriggerModel genTriggerModel);
    
    public void removeGeneratedTriggerModel(String logicServer);
    
    /**
     * Takes a logical server name with the step model; getReferencedStepModel returns all of them
     * as one map.
     */
    public void addReferencedStepModel(String logicalServer, ILogicProcessStepModel stepModel);
    
    public HashMap<String, ILogicProcessStepModel> getReferencedStepModel();

    public String getGeneratedPackage();
    
    public void setGeneratedPackage(String packageName);

    public String get_processLabel();

    public void set_processLabel(String label);

    public String get_processId();

    public void set_processId(String id);

    public String get_processVersion();

    public void set_processVersion(String version);

    public Map<String, ILogicServerConnectionModel> get_serverMap();

    public void set_serverMap(Map<String, ILogicServerConnectionModel> _serverMap);

    public void set_processBusinessCalendarList(HashMap<String, String> list);

    public HashMap<String, String> get_processBusinessCalendarList();
    
    /**
     * Adds one business calendar alias together with its comment text to the calendar map of
     * strings.
     */
    public void add_processBusinessCalendars(String calendarAlias, String comments);
    
    /**
     * Unlike the void writeObject of ILogicProcessModel, this one returns the written form as a
     * ByteArrayOutputStream.
     */
    public ByteArrayOutputStream writeObject();
    
    public boolean getVolPTE();
    
    public void setVolPTE(boolean volPTE);
    
    public boolean getIsJMS();
    
    public void setIsJMS(boolean flag);
    
    public boolean getIsEDA();
    
    public void setIsEDA(boolean flag);
    
    public boolean getIsEForm();
    
    public void setIsEForm(boolean flag);

}
