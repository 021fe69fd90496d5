package com.talrero.process.editor;

import org.eclipse.swt.graphics.Image;

/**
 * A palette entry consisting of a label, an icon and the action it runs.
 */
public class PaletteEventItem {
	private ProcessEditorPaletteAction paletteAction;
    private Image stepIcon;
    private String label;
    
    /**
     * Default constructor
     * @param label the item label
     * @param stepIcon the item icon
     * @param paletteAction the action run by the item
     */
    public PaletteEventItem(String label, Image stepIcon, ProcessEditorPaletteAction paletteAction){
    	this.paletteAction = paletteAction;
        this.stepIcon = stepIcon;        
        this.label = label;
    }
    
    /**
     * Get the label
     * @return the label
     */
    public String getLabel(){    	
    	return this.label;    	
    }
    
    /**
     * Get the image
     * @return the icon
     */
    public Image getImage(){
    	return this.stepIcon;
    }
    
    /**
     * Get the palette action
     * @return the palette action
     */
    public ProcessEditorPaletteAction getAction(){
    	return this.paletteAction;    	
    }

	
}
