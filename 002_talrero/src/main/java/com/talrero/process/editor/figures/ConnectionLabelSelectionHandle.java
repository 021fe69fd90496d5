/*
 * Selection handle that draws a 2-pixel border around its owner's figure. paintFigure picks the
 * bounds by owner type, converts them to absolute and then to the handle's coordinates, and resets
 * the handle's own bounds to that rectangle on each paint, so it follows the owner.
 */
package com.talrero.process.editor.figures;

import com.talrero.process.editor.ProcessEditorPlugin;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.LineBorder;
import org.eclipse.draw2d.Locator;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.handles.MoveHandle;

public class ConnectionLabelSelectionHandle extends MoveHandle {
  /**
   * Constructor for ConnectionLabelSelectionHandle
   * @param owner
   */
  public ConnectionLabelSelectionHandle(GraphicalEditPart owner) {
    super(owner);
  }

  /**
   * Constructor for ConnectionLabelSelectionHandle
   * @param owner
   * @param loc
   */
  public ConnectionLabelSelectionHandle(GraphicalEditPart owner, Locator loc) {
    super(owner,loc);
  }
  /**
   * initializes ConnectionLabelSelectionHandle
   */
  protected void initialize(){
    // Transparent with a 2-pixel line border, colored from the registry's step selection key.
    setOpaque(false);
    setBorder(new LineBorder(2));
    setForegroundColor( ProcessEditorPlugin.getDefault().getColorRegistry().get("COLOR_STEP_SELECTION_BORDER"));
  }
  /**
   * Paints the selection border around the owner's figure.
   * @param g
   */
  public void paintFigure(Graphics g) {
    
    GraphicalEditPart ep = getOwner();
    // Nothing is drawn while the owner's figure is detached.
    if( ep.getFigure().getParent() == null ) return;
    
    // pushState and popState keep the line width, color and alpha changes out of later painting.
    g.pushState();
    g.setLineWidth(2);
    g.setForegroundColor( ProcessEditorPlugin.getDefault().getColorRegistry().get("COLOR_STEP_SELECTION_BORDER"));
    g.setAlpha(255);
    
    Rectangle stepBounds = (ep.getFigure().getBounds()).getCopy();
    
    if( ep instanceof ContainerStepPart )
    {
      // Container parts use the composite figure's local bounds without the absolute translation
      // the other branches apply.
      stepBounds = (((CompositeFigure)((ContainerStepPart)ep).getFigure())).getLocalBounds().getCopy();
      
    }else
    if( ep instanceof AbstractStepPart )
    {
      // Step and annotation parts outline their base figure rather than the whole figure.
      stepBounds = ( (AbstractStepPart)ep ).getBaseFigure().getBounds().getCopy();
      ep.getFigure().getParent().translateToAbsolute(stepBounds);
    }else
    if( ep instanceof AnnotationNodePart )
    {
      stepBounds = ( (AnnotationNodePart)ep ).getBaseFigure().getBounds().getCopy();
      ep.getFigure().getParent().translateToAbsolute(stepBounds);
    }else
    {
      stepBounds = ep.getFigure().getBounds().getCopy();
      ep.getFigure().getParent().translateToAbsolute(stepBounds);
    }
    
    
  
    translateToRelative(stepBounds);
    
    Rectangle r = new Rectangle(stepBounds.x,stepBounds.y,stepBounds.width,stepBounds.height);
    setBounds( r );
    g.drawRectangle(r);
    g.popState();
    
   }
}
