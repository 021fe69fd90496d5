/*
 * Step model for a call activity. It records which child process and version is called, whether
 * the callee is a process and whether the call is dynamic. It also holds the input and output
 * mappings, the mapping services, the none start events and a start-flow flag.
 */
package com.talrero.process.generator.model;

import java.util.HashMap;
import java.util.List;

public interface ILogicCallActivityStepModel extends ILogicProcessStepModel {

    public String getCallActivityChildProcessId();

    public void setCallActivityChildProcessId(String callActivityChildProcessId);
    
    public String getCallActivityChildProcessVersion();
    
    public void setIsCallActivityProcess(boolean isProcess);
    
    public boolean getIsCallActivityProcess();

    public void setCallActivityChildProcessVersion(String callActivityChildVersion);
    
    /**
     * Adds a mapping from a called process output name to a pipeline document field;
     * removeCallActivityOutputs drops it by the same name.
     */
    public void addCallActivityOutputs(String calledProcessOutput, ILogicProcessStepPipelineDocumentModel mapField);
    
    public void removeCallActivityOutputs(String calledProcessOutput);

    /**
     * Inputs work the same way, keyed by the called process input name; both maps come back as raw
     * HashMaps.
     */
    public void addCallActivityInputs(String calledProcessInput, ILogicProcessStepPipelineDocumentModel mapField);
    
    public void removeCallActivityInputs(String calledProcessInput);

    public HashMap getCallActivityInputs();

    public HashMap getCallActivityOutputs();

    public void setNoneStartEvents(List<String> noStartEvents);
    
    public List<String> getNoneStartEvents();
    
    public void setStartFlow(boolean flag);
    
    public boolean getStartFlow();
    
    public void setInputMappingService(String service);
    
    public String getInputMappingService();

    public void setOutputMappingService(String service);
    
    public String getOutputMappingService();

	public void setIsDynamic(boolean isDynamic);

	public boolean getIsDynamic();
}
