package com.talrero.process.editor.documentation;

import com.talrero.process.model.ILogicalDataItem;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Represents a process step data item (input or output)
 */
public class StepDataItem implements ReportItem {
    
    /**
     * Null fields are kept as set; each getter maps null to an empty string.
     */
    private String fieldName;
    private String fieldType;
    private String fieldDescription;
    
    
    /**
     * Public constructor
     * @param dataItem the logical data item
     */
    public StepDataItem(ILogicalDataItem dataItem) {
        // Throws NullPointerException if the data item has no type, since getLocalPart is called
        // on it directly.
        setName(dataItem.getDisplayName());
        setDescription(dataItem.getDescription());
        setFieldType(dataItem.getType().getLocalPart());
    }
    
    /**
     * Sets field name
     */
    public void setName(String label) {
        fieldName = label;
    }
    
    /**
     * Returns field name
     */
    public String getName() {
        return (fieldName != null) ? fieldName : "";
    }
    
    /**
     * Sets field type
     */
    public void setFieldType(String fieldType) {
        this.fieldType = fieldType;
    }
    
    /**
     * Returns field type
     */
    public String getFieldType() {
        return (fieldType != null) ? fieldType : "";
    }
    
    /**
     * Sets field description
     */
    public void setDescription(String description) {
        fieldDescription = description;
    }
    
    /**
     * Returns field description
     */
    public String getDescription() {
        return (fieldDescription != null) ? fieldDescription : "";
    }
    
    /**
     * Sets documentation field map
     */
    public void setDocumentationFields(Map<String, String> documentations) {
        
    }
    
    /**
     * Returns documentation field map
     */
    public Map getDocumentationFields() {
        // Data items carry no documentation fields, so a new empty map is returned on every call
        // and the setter above ignores its argument.
        return new LinkedHashMap();
    }
}
