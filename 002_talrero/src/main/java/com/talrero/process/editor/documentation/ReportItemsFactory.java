/*
 * Wraps one process-model object in a report item for documentation output and gives callers one
 * set of accessors whatever the item's kind. The constructor passes the model and an integer type
 * code to createReportItem. That method picks ProcessItem, StepItem, SwimlaneItem or
 * TransitionItem and casts the model to the interface that class takes. Name, description and
 * documentation fields go straight to the wrapped item. The kind-specific getters check the item's
 * class and fall back to an empty string, list or map for other kinds, so a report writer can
 * query any item without branching on its type.
 */
package com.talrero.process.editor.documentation;

import com.talrero.process.model.IBusinessKPI;
import com.talrero.process.model.IBusinessProcessDiagram;
import com.talrero.process.model.IConnectionLine;
import com.talrero.process.model.IStep;
import com.talrero.process.model.ISwimlane;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ReportItemsFactory {
    
    // Report Item types
    public static final int PROCESS = 0;
    public static final int STEP = 1;
    public static final int ISSERVICE = 2;
    public static final int TASK = 3;
    public static final int SWIMLANE = 4;
    
    public static final int TRANSITION = 5;
    public static final int MESSAGE_FLOW = 6;
    public static final int ANNOTATION_FLOW = 7;
    
    public static final int INPUT = 11;
    public static final int OUTPUT = 12;
    
    public static final int MANUAL = 13;
    
    /**
     * The wrapped item. It stays null if the factory was built with a type code the switch does
     * not handle, and then the delegating getters have no item to call.
     */
    private ReportItem reportItem = null;
    /**
     * Records the code last passed to createReportItem, even when no case matches it. The
     * constructor always sets it, so -1 is never seen after construction.
     */
    private int reportItemType = -1;
    
    /**
     * Public constructor
     */
    public ReportItemsFactory(Object model, int type) {
        createReportItem(model, type);
    }
    
    /**
     * Creates a report item model of a specific type
     * 
     */
    public void createReportItem(Object model, int type) {
        // The type is stored before the switch, so getType reports the requested code even when
        // the default branch creates nothing.
        reportItemType = type;
        // The model must implement the interface cast in the chosen case. For example, type STEP
        // with a swimlane model fails with a ClassCastException at the cast.
        switch (type) {
            case (PROCESS) : 
                reportItem = new ProcessItem((IBusinessProcessDiagram) model);
                break;
            // The service, step, task and manual codes fall through to one StepItem; the finer
            // kind survives only in reportItemType.
            case (ISSERVICE) :
            case (STEP) :
            case (TASK) :
            case (MANUAL) :
                reportItem = new StepItem((IStep) model);
                break;
            case (SWIMLANE) :
                reportItem = new SwimlaneItem((ISwimlane) model);
                break;
            // Transitions, message flows and annotation flows all become a TransitionItem, and
            // only getType tells them apart afterwards.
            case (TRANSITION) :
                reportItem = new TransitionItem((IConnectionLine) model);
                break;
            case (MESSAGE_FLOW) :
                reportItem = new TransitionItem((IConnectionLine) model);
                break;
            case (ANNOTATION_FLOW):
                reportItem = new TransitionItem((IConnectionLine) model);
                break;
            // Unmatched codes, including INPUT and OUTPUT, leave reportItem untouched: null on a
            // new factory, or the earlier item if createReportItem is called again.
            default:
                break;
        }
    }
    
    public ReportItem getReportItem() {
        return reportItem;
    }
    
    /**
     * Returns report item type
     */
    public int getType() {
        return reportItemType;
    }
    
    /**
     * Renames the wrapped item itself, so later getName calls on this factory or on the item
     * return the new label.
     */
    public void setName(String label) {
        reportItem.setName(label);
    }
    
    public String getName() {
        return reportItem.getName();
    }
    
    public String getDescription() {
        return reportItem.getDescription();
    }
    
    /**
     * Returns documentation properties for report item
     */
    public Map getDocumentationFields() {
        return reportItem.getDocumentationFields();
    }
    
    /**
     * Returns project
     */
    public String getProject() {
        // Project and version exist only on process items; every other kind reports an empty
        // string.
        if (reportItem instanceof ProcessItem)
            return ((ProcessItem) reportItem).getProject();
        else
            return "";
    }
    
    /**
     * Returns version
     */
    public String getVersion() {
        if (reportItem instanceof ProcessItem)
            return ((ProcessItem) reportItem).getVersion();
        else
            return "";
    }
    
    /**
     * Returns condition expression
     */
    public String getConditionExpression() {
        // Condition and target details come only from a TransitionItem; every other kind gets an
        // empty string.
        if (reportItem instanceof TransitionItem)
            return ((TransitionItem) reportItem).getConditionExpression();
        else
            return "";
    }
    
    /**
     * Returns target step name
     */
    public String getTargetStepName() {
        if (reportItem instanceof TransitionItem)
            return ((TransitionItem) reportItem).getTargetStepName();
        else
            return "";
    }
    
    /**
     * Returns target step description
     */
    public String getTargetStepDescription() {
        if (reportItem instanceof TransitionItem)
            return ((TransitionItem) reportItem).getTargetStepDescription();
        else
            return "";
    }
    
    
    /**
     * Returns a list of the step inputs
     */
    public List<StepDataItem> getInputs() {
        // Non-step items get a new empty LinkedList on each call, so callers can iterate without a
        // null check. Adding to that list changes nothing held by the factory.
        if (reportItem instanceof StepItem)
            return ((StepItem) reportItem).getInputs();
        else
            return new LinkedList();
    }
    
    /**
     * Returns a list of the step outputs
     */
    public List<StepDataItem> getOutputs() {
        if (reportItem instanceof StepItem)
            return ((StepItem) reportItem).getOutputs();
        else
            return new LinkedList();
    }
    
    /**
     * Returns a list of KPIs
     */
    public List<IBusinessKPI> getKPIs() {
        // Steps supply their own KPI list and processes supply their system KPIs; swimlanes and
        // transitions yield a new empty list.
        if (reportItem instanceof StepItem)
            return ((StepItem) reportItem).getKPIs();
        else if (reportItem instanceof ProcessItem)
            return ((ProcessItem) reportItem).getSystemKPIs();
        else
            return new LinkedList();
    }
    
    /**
     * Returns a map of KPI properties
     */
    public Map getKPIProperties(IBusinessKPI kpi) {
        // Passes the KPI to whichever step or process item was built; other kinds return a fresh
        // empty map, as getKPIDimension does below.
        if (reportItem instanceof StepItem)
            return ((StepItem) reportItem).getKPIProperties(kpi);
        else if (reportItem instanceof ProcessItem)
            return ((ProcessItem) reportItem).getKPIProperties(kpi);
        else
            return new LinkedHashMap();
    }
    
    /**
     * Returns a map of KPI dimensions
     */
    public Map getKPIDimension(IBusinessKPI kpi) {
        if (reportItem instanceof StepItem)
            return ((StepItem) reportItem).getKPIDimension(kpi);
        else if (reportItem instanceof ProcessItem)
            return ((ProcessItem) reportItem).getKPIDimension(kpi);
        else
            return new LinkedHashMap();
    }
}
