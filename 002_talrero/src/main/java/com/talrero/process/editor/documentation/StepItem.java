/*
 * Builds the documentation view of one process step: its unique name, description, documentation
 * properties as name-to-text pairs, input and output data items, and business KPIs. The
 * constructor first asks the step to add the default documentation fields registered for its kind.
 * It then copies every documentation property the step lists into an ordered map, so registry
 * defaults appear alongside the step's other properties. Inputs and outputs are wrapped as
 * StepDataItem only when the step provides them, and the KPI list is taken from the step as
 * returned. getKPIProperties and getKPIDimension turn one KPI into label-to-text maps for the
 * report.
 */
package com.talrero.process.editor.documentation;

import com.talrero.process.editor.ProcessEditorPlugin;
import com.talrero.process.editor.preferences.DocumentationRegistry;
import com.talrero.process.model.IBusinessKPI;
import com.talrero.process.model.IContainerStep;
import com.talrero.process.model.IDocumentationField;
import com.talrero.process.model.IDocumentationProperty;
import com.talrero.process.model.IEvent;
import com.talrero.process.model.IGatewayStep;
import com.talrero.process.model.IInputProvider;
import com.talrero.process.model.IInvokeStep;
import com.talrero.process.model.IKPIDimension;
import com.talrero.process.model.ILogicalDataItem;
import com.talrero.process.model.IOutputProvider;
import com.talrero.process.model.IStep;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

public class StepItem implements ReportItem {
    
    private String stepLabel;
    private String stepDescription;
    private Map<String, String> documentationFields;
    private List<StepDataItem> inputs;
    private List<StepDataItem> outputs;
    private List<IBusinessKPI> kpis;
    
    /**
     * Public constructor for a process step
     * @param step the process step
     */
    public StepItem(IStep step){
        // The lists are created up front so a step that provides neither inputs nor outputs still
        // returns an empty, non-null list.
        inputs = new LinkedList();
        outputs = new LinkedList();
        kpis = new LinkedList();
        
        setName(step.getUniqueName());
        setDescription(step.getDescription());
        // This must run before the properties are read below; otherwise fields added here would be
        // absent from the map built from them.
        addDefaultDocumentation(step);
        documentationFields = new LinkedHashMap();

        // Add documentation fields to step item
        List<IDocumentationProperty> docList = step.getDocumentationProperties();
        Iterator docIter = docList.iterator();
        while (docIter.hasNext()) {
            IDocumentationProperty docProp = (IDocumentationProperty) docIter.next();
            // The LinkedHashMap keeps the step's property order. A repeated property name
            // overwrites the earlier value but keeps its first position, and a null value is
            // stored as an empty string.
            documentationFields.put(docProp.getName(),
                                   (docProp.getValue() != null ? docProp.getValue().toString() : ""));
        }
        
        // Add step inputs
        if (step instanceof IInputProvider) {
            // Each logical data item becomes a StepDataItem holding its display name, description
            // and the local part of its type, in the provider's list order.
            List<ILogicalDataItem> list = ((IInputProvider) step).listInputLogicalData();
            ListIterator<ILogicalDataItem> iter = list.listIterator();
            
            while (iter.hasNext()) {
                ILogicalDataItem dataItem = iter.next();
                StepDataItem stepDataItem = new StepDataItem(dataItem);
                inputs.add(stepDataItem);
            }
        }
        
        // Add step outputs
        if (step instanceof IOutputProvider) {
            List<ILogicalDataItem> list = ((IOutputProvider) step).listOutputLogicalData();
            ListIterator<ILogicalDataItem> iter = list.listIterator();
            
            while (iter.hasNext()) {
                ILogicalDataItem dataItem = iter.next();
                StepDataItem stepDataItem = new StepDataItem(dataItem);
                outputs.add(stepDataItem);
            }
        }
        
        // Add step KPIs
        kpis = step.getBusinessKPIList();
    }
    
    /**
     * Sets step name
     */
    public void setName(String label) {
        stepLabel = label;
    }
    
    /**
     * Returns step name
     */
    public String getName() {
        return (stepLabel != null) ? stepLabel : "";
    }
    
    /**
     * Sets step description
     */
    public void setDescription(String description) {
        stepDescription = description;
    }
    
    /**
     * Returns step description
     */
    public String getDescription() {
        return (stepDescription != null) ? stepDescription : "";
    }
    
    /**
     * Sets documentation field map
     */
    public void setDocumentationFields(Map<String, String> documentations) {
        // Replaces the map reference, so afterwards getDocumentationFields returns the caller's
        // own map, not a copy.
        documentationFields = documentations;
    }
    
    /**
     * Returns documentation field map
     */
    public Map getDocumentationFields() {
        return documentationFields;
    }
    
    /**
     * Returns step inputs
     */
    public List<StepDataItem> getInputs() {
        // Returns the internal list itself, so changes made by a caller show up in later calls.
        return inputs;
    }
    
    /**
     * Returns step outputs
     */
    public List<StepDataItem> getOutputs () {
        return outputs;
    }
    
    /**
     * Returns list of KPIs
     */
    public List<IBusinessKPI> getKPIs() {
        // Returns the list the step gave at construction, held here by reference.
        return kpis;
    }
    
    /**
     * Returns a map of task KPI properties
     */
    public Map getKPIProperties(IBusinessKPI kpi) {
        // Keys are localised labels from Messages, inserted in this order: description, unit of
        // measure, associated field, aggregation type. A null KPI gives an empty map.
        Map result = new LinkedHashMap();
        if (kpi != null) {
            result.put(Messages.getString("StepItem.description"), kpi.getDescription());
            result.put(Messages.getString("StepItem.unitOfMeasure"), kpi.getUnitOfMeasure());
            
            ILogicalDataItem dm = kpi.getAssociatedDataItem();
            String fieldName = kpi.getAssociatedFieldPath();
            // The associated field is shown as the data item's display name, a slash, then the
            // field path: item "Order" with path "total" gives "Order/total". With no data item
            // only the path is shown, and with no path an empty string.
            if (dm != null && fieldName != null)
                fieldName = dm.getDisplayName() + "/" + fieldName; //$NON-NLS-1$
            result.put(Messages.getString("StepItem.associatedField"), (fieldName != null) ? fieldName : "");
            // The aggregation type is rendered with toString, or as an empty string when absent.
            result.put(Messages.getString("StepItem.aggregationType"), kpi.getAggregationType() != null ? kpi.getAggregationType().toString() : "");
        }
        return result;
    }
    
    /**
     * Returns a map of task KPI dimensions
     */
    public Map getKPIDimension(IBusinessKPI kpi) {
        Map result = new LinkedHashMap();
        if (kpi != null) {
            // Each map value is read as a list holding a data item, a field path and a Boolean
            // used flag at indices 0, 1 and 2.
            Map dimensionMap = kpi.getDimensionMap();
            if (dimensionMap != null) {
                Iterator<Map.Entry<IKPIDimension, List>> iter = dimensionMap.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry<IKPIDimension, List> entry = iter.next();
                    IKPIDimension dim = entry.getKey();
                    List fieldResult = entry.getValue();
                    // Entries with a null or shorter list are skipped, as are dimensions whose
                    // used flag is false, so only dimensions in use reach the report.
                    if (fieldResult != null && fieldResult.size() >= 3) {
                        boolean used = (Boolean) fieldResult.get(2);
                        if (used) {
                            String dimensionName = dim.getName();
                            ILogicalDataItem dm = (ILogicalDataItem) fieldResult.get(0);
                            String fieldName = (String) fieldResult.get(1);
                            if (dm != null && fieldName != null)
                                fieldName = dm.getDisplayName() + "/" + fieldName; //$NON-NLS-1$
                            // Results are keyed by dimension name, so two dimensions with the same
                            // name keep only the later field. For example, dimension "Region" with
                            // item "Customer", path "country" and flag true yields Region ->
                            // Customer/country.
                            result.put(dimensionName, (fieldName != null) ? fieldName : "");
                        }
                    }
                }
            }
        }
        return result;
    }
    
    /**
     * Picks the registry group by the step's interface, and the first match wins, checked in this
     * order: invoke step, event, container step, gateway. Invoke and container steps both use
     * BPMN_TASK, and any other step gets no defaults.
     */
    private void addDefaultDocumentation(IStep step) {
        // The registry is fetched from the plugin's shared instance on every call.
        DocumentationRegistry docRegistry = ProcessEditorPlugin.getDefault().getDocumentationRegistry();
        
        if (step instanceof IInvokeStep) {
            Object[] regArray = docRegistry.listDocumentationForType(IDocumentationField.DocumentationGroupEnum.BPMN_TASK);
            for (int i=0; i<regArray.length; i++){
                IDocumentationField field = (IDocumentationField)regArray[i];
                // Each registered field is handed to the step, which decides how to record it as a
                // default property.
                step.addDefaultDocumentationProperty(field);
            }
        }
        else if (step instanceof IEvent) {
            Object[] regArray = docRegistry.listDocumentationForType(IDocumentationField.DocumentationGroupEnum.EVENT);
            for (int i=0; i<regArray.length; i++){
                IDocumentationField field = (IDocumentationField)regArray[i];
                step.addDefaultDocumentationProperty(field);
            }
        }
        else if (step instanceof IContainerStep) {
            Object[] regArray = docRegistry.listDocumentationForType(IDocumentationField.DocumentationGroupEnum.BPMN_TASK);
            for (int i=0; i<regArray.length; i++){
                IDocumentationField field = (IDocumentationField)regArray[i];
                step.addDefaultDocumentationProperty(field);
            }
        }
        else if (step instanceof IGatewayStep) {
            Object[] regArray = docRegistry.listDocumentationForType(IDocumentationField.DocumentationGroupEnum.GATEWAY);
            for (int i=0; i<regArray.length; i++){
                IDocumentationField field = (IDocumentationField)regArray[i];
                step.addDefaultDocumentationProperty(field);
            }
        }
    }
}
