/*
 * When run, this action sets the active tool of a viewer's edit domain to either a marquee
 * selection tool or the plain selection tool. The choice comes from the stepType given to the
 * first constructor. The action always reports itself enabled and offers icon helpers backed by
 * the plugin's image registry.
 */
package com.talrero.process.editor.actions;

import com.talrero.process.editor.ProcessEditorPlugin;
import com.talrero.process.editor.tools.StepCreationTool;
import com.talrero.process.model.IBpdFactory;

import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.tools.MarqueeSelectionTool;
import org.eclipse.gef.tools.SelectionTool;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;

public class SelectAction extends Action 
{
	/**
	 * These are the stepType values; run reacts only to these two.
	 */
	public static final int MARQUEE = 1;
	public static final int SELECT = 2;
	
    private StepCreationTool stepCreationTool = null;
    protected Object modelObject = null;	
	
	
    protected GraphicalViewer viewer = null;
	protected int stepType;
	private IBpdFactory bpdFactory;
    
    public SelectAction(GraphicalViewer viewer, int stepType, String toolTip, ImageDescriptor img, IBpdFactory bpdFactory) {
        super(toolTip, img);
        this.viewer = viewer;
        this.stepType = stepType;      
        this.bpdFactory = bpdFactory;
    }
    
    /**
     * This constructor leaves viewer null and stepType 0, which matches neither case in run, so
     * run does nothing for actions made this way.
     */
    public SelectAction(String text, ImageDescriptor imageDescriptor) {
        super(text, imageDescriptor);
    }

    public static ImageDescriptor getIcon()
    {
     return ProcessEditorPlugin.getDefault().getImageDescriptor("16.line.curved.png");   //$NON-NLS-1$
    }
    
    public Image getIconImg()
    {
     return ProcessEditorPlugin.getDefault().getImage("16.line.curved.png");
    }
    
    public void run() 
    {
    	// Any other stepType passes through the switch and leaves the current tool unchanged.
    	switch(stepType){
    	case MARQUEE:
    		MarqueeSelectionTool selectionTool = new MarqueeSelectionTool();
    		this.viewer.getEditDomain().setActiveTool(selectionTool);
    		break;
    	case SELECT:
    		viewer.getEditDomain().setActiveTool(new SelectionTool());
    		break;
    	}
    }
    
    /**
     * Returns the platform's missing-image placeholder, not a greyed-out version of the icon.
     */
    public ImageDescriptor getDisabledIcon()
    {
        return ImageDescriptor.getMissingImageDescriptor();
    }
    
    public boolean isEnabled()
    {
        return true;
    }
}
