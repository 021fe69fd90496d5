/*
 * Stacks one bordered label per data item of a step in a vertical toolbar layout and tracks the
 * space the stack needs. createInputLabels or createOutputLabels rebuild the children from the
 * step's input or output logical data. Each label's text is measured in the shared font, and
 * calcMaxDimension keeps the widest width and sums the heights. InputOutputPart reads getMaxWidth
 * and getMaxHeight to size and place this figure beside the step, so those values only mean
 * something after one of the create methods has run.
 */
package com.talrero.process.editor.figures;

import com.talrero.process.model.IEvent;
import com.talrero.process.model.IInputProvider;
import com.talrero.process.model.ILogicalDataItem;
import com.talrero.process.model.IOutputProvider;
import com.talrero.process.model.IReceiveStep;
import com.talrero.process.model.IStep;

import java.util.List;

import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.FigureUtilities;
import org.eclipse.draw2d.PositionConstants;
import org.eclipse.draw2d.ToolbarLayout;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;

/**
 * 
 * Contains InputOutputLabel objects.
 *
 */
public class InputOutputFigure extends Figure {
   
	
    IStep step;
    ToolbarLayout layout = new ToolbarLayout();
    /**
     * Created on first use by getFont, which the constructor calls. InputOutputPart disposes it
     * when the part deactivates.
     */
    Font font; 
    private int maxWidth;
    private int maxHeight;
    
    public InputOutputFigure(IStep step) {
        this.step = step;
        
        // Labels keep their preferred width instead of stretching across the figure, so the minor
        // alignment set later decides which side they sit against.
        this.layout.setStretchMinorAxis(false);
        this.layout.setVertical(true);
        this.setLayoutManager(this.layout);
        getFont();
    }

    public Font getFont() {
    	if(font==null){
    		FontData fd = new FontData("Arial", 8, SWT.NORMAL);
    	    font = new Font(null, fd);
    	}
        return font;
    }
    
    /*
     * create a label for each input argument
     */
    public void createInputLabels() {
        // Input labels align bottom right, so they sit against the step, which lies to the right
        // of the input figure.
        this.layout.setMinorAlignment(ToolbarLayout.ALIGN_BOTTOMRIGHT);
        if (this.step instanceof IInputProvider) {
        	
        	// Removes the old labels and resets the running size before rebuilding, so repeated
        	// calls neither duplicate labels nor inflate the height.
        	if(this.getChildren().size() > 0){
        		List children = this.getChildren();
				children.removeAll(children);
				maxWidth=0;
				maxHeight=0;
        	}
        	
        	List<ILogicalDataItem> inputs = ((IInputProvider)this.step).listInputLogicalData();
            for (int i=0; i<inputs.size(); i++) {
                ILogicalDataItem item = inputs.get(i);
                InputOutputLabel inLabel = new InputOutputLabel(item.getDisplayName(), PositionConstants.RIGHT);
                // Measures the padded label text in this figure's font; for example, three labels
                // 12 pixels high give a maxHeight of 36.
                Dimension d=FigureUtilities.getStringExtents(inLabel.getText(), getFont());
                calcMaxDimension(d.width, d.height);
                this.add(inLabel);
                inLabel.setFont(getFont());
            }
            /*
             * an intermediate throw event shows its output message type instead
             */
            if(this.step instanceof IReceiveStep) {
            	IReceiveStep stepEvent = (IReceiveStep) step;
            	// For an intermediate throw receive step, the labels just built are discarded and
            	// replaced by a single label showing the local part of the output message type.
            	if ( stepEvent.getEventType().equals(IEvent.EventType.INTERMEDIATE_THROW) ) {
            		if(this.getChildren().size() > 0){
                		List children = this.getChildren();
        				children.removeAll(children);
        				maxWidth=0;
        				maxHeight=0;
                	}
                	
                	InputOutputLabel inLabel = new InputOutputLabel(stepEvent.getOutputMessageType().getLocalPart(), PositionConstants.LEFT);
                    Dimension d=FigureUtilities.getStringExtents(inLabel.getText(), getFont());
                    calcMaxDimension(d.width, d.height);
                    this.add(inLabel);
                    inLabel.setFont(getFont());
            	} 
            }          
        }
    }
    
    /*
     * create a label for each output argument
     */
    public void createOutputLabels() {
        // Output labels align top left, so they sit against the step, which lies to the left of
        // the output figure.
        this.layout.setMinorAlignment(ToolbarLayout.ALIGN_TOPLEFT);
        if (this.step instanceof IOutputProvider) {
        	if(this.getChildren().size() > 0){
        		List children = this.getChildren();
				children.removeAll(children);
				maxWidth=0;
				maxHeight=0;
        	}
        	List<ILogicalDataItem> outputs = ((IOutputProvider)this.step).listOutputLogicalData();
            for (int i=0; i<outputs.size(); i++) {
                ILogicalDataItem item = outputs.get(i);
                InputOutputLabel outLabel = new InputOutputLabel(item.getDisplayName(), PositionConstants.LEFT);
                Dimension d=FigureUtilities.getStringExtents(outLabel.getText(), getFont());
                calcMaxDimension(d.width, d.height);
                this.add(outLabel);
                outLabel.setFont(getFont());
            }
        }
    }
    public int getMaxWidth() {
		return maxWidth;
	}

	public int getMaxHeight() {
		return maxHeight;
	}

	/**
	 * Width is a running maximum and height a running sum, matching a vertical stack: extents of
	 * 50x12 then 30x12 give 50 by 24.
	 */
	private void calcMaxDimension(int w, int h) {
    	if (maxWidth < w)
    		maxWidth = w;
    	
    	maxHeight += h;
    }

}
