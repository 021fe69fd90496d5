package com.talrero.process.editor;

import com.talrero.process.editor.tools.StepCreationTool;

import org.eclipse.gef.palette.ToolEntry;
import org.eclipse.gef.requests.CreationFactory;
import org.eclipse.gef.tools.CreationTool;
import org.eclipse.jface.resource.ImageDescriptor;

/**
 * Palette entry that creates steps with a {@link StepCreationTool}.
 */
public class StepCreationToolEntry extends ToolEntry {

    /**
     * the template is normally the factory that is invoked to create the step
     */
    private Object template;

    public StepCreationToolEntry(String label, String shortDesc,
            CreationFactory factory, ImageDescriptor iconSmall,
            ImageDescriptor iconLarge) {

        // The entry always activates a StepCreationTool.
        super(label,shortDesc, iconSmall, iconLarge, StepCreationTool.class);

        // The factory is kept as the template and is also set as the tool's creation factory
        // property, which the tool reads when the entry is activated.
        setTemplate(factory);
        setToolProperty(CreationTool.PROPERTY_CREATION_FACTORY, factory);
        
    }

    /**
     * @return the template for creating new instances.
     */
    public Object getTemplate() {
        return template;
    }

    /**
     * @param template
     *            the template.
     */
    public void setTemplate(Object template){
        this.template = template;
    }
    
   
  
}
