/*
 * Mutable pair of a documentation group and a field name, where toString returns the name.
 */
package com.talrero.process.editor.preferences;

import com.talrero.process.model.IDocumentationField;

public class DocumentationField implements IDocumentationField {

    private DocumentationGroupEnum parent;
    private String name;

    public DocumentationField(DocumentationGroupEnum type, String name) {
        this.parent = type;
        this.name = name;
    }

    public DocumentationGroupEnum getParent() {
        return parent;
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * The name is read through toString, so a subclass that overrides toString also changes what
     * getName returns.
     */
    public String getName() {
        return this.toString();
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setParent(DocumentationGroupEnum type) {
        this.parent = type;
    }

}
