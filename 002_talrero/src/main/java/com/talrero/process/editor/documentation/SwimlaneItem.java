/*
 * Builds the documentation view of one swimlane: its name, its description and its documentation
 * properties as an ordered name-to-text map. The constructor first asks the swimlane to add every
 * field registered for the SWIMLANE group. It then copies the swimlane's documentation properties,
 * so those defaults are included in the map.
 */
package com.talrero.process.editor.documentation;

import com.talrero.process.editor.ProcessEditorPlugin;
import com.talrero.process.editor.preferences.DocumentationRegistry;
import com.talrero.process.model.IDocumentationField;
import com.talrero.process.model.IDocumentationProperty;
import com.talrero.process.model.ISwimlane;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SwimlaneItem implements ReportItem {
    
    private String swimlaneLabel;
    private String swimlaneDescription;
    private Map<String, String> documentationFields;
    
    public SwimlaneItem(ISwimlane swimlane) {
        setName(swimlane.getName());
        setDescription(swimlane.getDescription());
        // This runs before the properties are read; reversing the order would leave fields added
        // here out of documentationFields.
        addDefaultDocumentation(swimlane);
        documentationFields = new LinkedHashMap();
        
        // Add documentation fields to swimlane item
        List<IDocumentationProperty> docList = swimlane.getDocumentationProperties();
        Iterator docIter = docList.iterator();
        while (docIter.hasNext()) {
            IDocumentationProperty docProp = (IDocumentationProperty) docIter.next();
            // Entries follow the order of the swimlane's list. A repeated name overwrites the
            // earlier value but keeps its first position, and a null value becomes an empty
            // string.
            documentationFields.put(docProp.getName(),
                                   (docProp.getValue() != null ? docProp.getValue().toString() : ""));
        }
    }
    
    /**
     * Sets swimlane name
     */
    public void setName(String label) {
        swimlaneLabel = label;
    }
    
    /**
     * Returns swimlane name
     */
    public String getName() {
        return (swimlaneLabel != null) ? swimlaneLabel : "";
    }
    
    /**
     * Sets swimlane description
     */
    public void setDescription(String description) {
        swimlaneDescription = description;
    }
    
    /**
     * Returns swimlane description
     */
    public String getDescription() {
        return (swimlaneDescription != null) ? swimlaneDescription : "";
    }
    
    /**
     * Sets documentation field map
     */
    public void setDocumentationFields(Map<String, String> documentations) {
        // Stores the caller's map by reference, replacing the one built in the constructor.
        documentationFields = documentations;
    }
    
    /**
     * Returns documentation field map
     */
    public Map getDocumentationFields() {
        return documentationFields;
    }
    
    /**
     * Unlike steps, every swimlane uses the same registry group, so there is no branching on
     * subtype.
     */
    private void addDefaultDocumentation(ISwimlane swimlane) {
        DocumentationRegistry docRegistry = ProcessEditorPlugin.getDefault().getDocumentationRegistry();
        
        Object[] regArray = docRegistry.listDocumentationForType(IDocumentationField.DocumentationGroupEnum.SWIMLANE);
        for (int i=0; i<regArray.length; i++){
            IDocumentationField field = (IDocumentationField)regArray[i];
            swimlane.addDefaultDocumentationProperty(field);
        }
    }
}
