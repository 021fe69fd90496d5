package com.talrero.process.editor.toolbar.listeners;

import com.talrero.process.model.IBpdFactory;

import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.tools.MarqueeSelectionTool;
import org.eclipse.gef.tools.SelectionTool;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;

/**
 * Switches the viewer's active tool to marquee or plain selection when a widget is selected.
 */
public class SelectStepListener implements SelectionListener
{
    /**
     * Compared against stepType with plain equality in a switch, so these are distinct codes, not
     * flags to combine.
     */
    public static final int SELECT = 0x02;
    public static final int MARQUEE = 0x01;
    
    protected Object modelObject = null;
    protected GraphicalViewer viewer = null;
    protected int stepType;
    private IBpdFactory bpdFactory;
        
    /**
     * Creates a SelectStepListener with no known step type.
     *
     */
    public SelectStepListener()
    {
        
    }
    
    /**
     * Creates a SelectStepListener with a known step type
     * @param viewer The viewer
     * @param stepType The step type
     */
    public SelectStepListener(GraphicalViewer viewer, int stepType, IBpdFactory bpdFactory)
    {
        this.viewer = viewer;
        this.stepType = stepType;
        // Stored but never read by this class.
        this.bpdFactory = bpdFactory;
    }

    /**
     * Default select
     * @param e Selection event
     */
    public void widgetDefaultSelected(SelectionEvent e)
    {
    }
        
	/**
	 * Activates the selection tool that matches the step type.
	 * 
	 * @param e Selection event 
	 */
	public void widgetSelected(SelectionEvent e)
	{
        // Any stepType other than MARQUEE or SELECT leaves the active tool unchanged.
        switch (stepType)
        {
            case MARQUEE:
            {
    	        MarqueeSelectionTool marqueeSelectionTool = new MarqueeSelectionTool();
    	        viewer.getEditDomain().setActiveTool(marqueeSelectionTool); // set our selection tool
    	        break;
            } // case MARQUEE:
            
            case SELECT:
            {
                // A new tool on each event replaces the viewer edit domain's current tool.
                SelectionTool selectTool = new org.eclipse.gef.tools.SelectionTool();
                viewer.getEditDomain().setActiveTool(selectTool); 
                break;
            }
        }
	}
}
