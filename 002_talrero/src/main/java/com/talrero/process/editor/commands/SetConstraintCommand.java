/*
 * Moves and resizes one diagram node as a GEF command and puts it back on undo. Callers set the
 * node with setModel and the target bounds with setLocation or setSize, and optionally call
 * setResizeSwimlane and setParent before the command runs. execute records the node's current
 * location and size, then applies the new location and, under the rules in execute, the new size.
 * undo restores the recorded node values and the parent bounds captured when setParent was called.
 */
package com.talrero.process.editor.commands;

import com.softwareag.process.common.model.INode;
import com.talrero.process.model.IAnnotation;
import com.talrero.process.model.ILabelLayout;
import com.talrero.process.model.IModelerConstants;
import com.talrero.process.model.IPoolStep;
import com.talrero.process.model.ISwimlane;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.commands.Command;

/**
 * SetConstraintCommand for models, honoring swimlane resize
 * limitations.
 */
public class SetConstraintCommand extends Command {

	private INode node;

	private Point location;

    private Point oldLocation;

	private Dimension size;
	
	private Dimension oldSize;
	
	/**
	 * Off by default, so swimlanes keep their size unless a caller turns this on.
	 */
	private boolean resizeSwimlane = false;

	private GraphicalViewer viewer;

	/**
	 * Parent whose size and location are captured by setParent and written back by undo.
	 */
	private INode parent;
    
    private Dimension parentSize;
    
    private Point parentLocation;

	/**
	 * Method setLocation.
	 * 
	 * @param rectangle
	 */
	public void setLocation(Rectangle rectangle) {
		// Sets the size as well, so a single call carries the full constraint.
		Point loc = rectangle.getLocation();
		setLocation(loc);
		setSize(rectangle.getSize());
	}

	public void setLocation(Point location) {
		this.location = location;
	}

	public void setSize(Dimension size) {
		this.size = size;
	}

	public void setModel(INode node) {
		this.node = node;
	}
    
	public void setResizeSwimlane(boolean resize) {
		resizeSwimlane = resize;
	}

	/**
	 * @see org.eclipse.gef.commands.Command#execute()
	 */
	public void execute() {
		if (node == null) {
			return;
		}
        // in case of undo/redo starts work, store old values
        oldLocation = new Point (node.getLocation().x, node.getLocation().y );
        // A node without a size leaves oldSize as it was, and undo then leaves its size alone
        // unless an earlier run recorded one.
        if(node.getSize()!=null)
        {
            oldSize     = new Dimension(node.getSize().width,node.getSize().height);
        }            
        
		if (location != null) {
			// Label layouts get their size together with their location here, and the size step
			// below then skips them.
			if (node instanceof ILabelLayout) {
				node.setSize( new com.softwareag.process.common.geometry.Dimension(size.width, size.height) );
			}
			node.setLocation(new com.softwareag.process.common.geometry.Point(location.x, location.y));
		}
		/**
		 * Only resize swimlane when it has been explicitly set. This is needed
		 * to prevent swimlanes from being resized as a side effect when the
		 * other steps are moved (especially when they are moved to the swimlane
		 * boundaries)
		 */
		if ((!(node instanceof ISwimlane) && !(node instanceof IPoolStep))
				|| (node instanceof ISwimlane && resizeSwimlane)) {
			if (size != null) {
				// An annotation is resized only if both sides reach the default minimum; a smaller
				// request leaves its size alone while the location still applies.
				if (!(node instanceof IAnnotation)
						|| (size.width >= IModelerConstants.DEFAULT_ANNOTATION_MINIMUM_DIMENSION.width && size.height >= IModelerConstants.DEFAULT_ANNOTATION_MINIMUM_DIMENSION.height)) {
					// This can be expensive if all children are being modified.
					if (!(node instanceof ILabelLayout) || location == null) {
						node.setSize( new com.softwareag.process.common.geometry.Dimension(size.width, size.height) );
					}
				}
			}
		}

	}

	public boolean canExecute() {
		// Rejects bounds with a negative x or y, such as a location of (-5, 20). The check runs
		// only when both location and size are set; otherwise the base GEF Command answers true.
		if (location != null && size != null) {
			Rectangle constraint = new Rectangle(location, size);
			if (constraint.x < 0 || constraint.y < 0) {
				return false;
			}
		}
		return super.canExecute();
	}

	public void setViewer(GraphicalViewer v) {
		this.viewer = v;
	}

	/**
	 * Captures the parent's size and location at call time, so it must be called before the parent
	 * changes; the parent must already have a size and a location.
	 */
	public void setParent(INode n) {
		this.parent = n;
        setParentSize(new Dimension(parent.getSize().width, parent.getSize().height));
        setParentLocation (new Point (parent.getLocation().x, parent.getLocation().y));
	}

    
    public void setParentSize (Dimension d)
    {
        parentSize = d;
    }
    
    public void setParentLocation (Point p)
    {
        parentLocation = p;
    }
    
	/**
	 * @see org.eclipse.gef.commands.Command#undo()
	 */
	public void undo() {
		if (node == null) {
			return;
		}
		
        // The location always goes back; the size goes back only when one was recorded and the
        // node passes the same type test as in execute.
        node.setLocation(new com.softwareag.process.common.geometry.Point(oldLocation.x, oldLocation.y ));
		if (oldSize != null && ((!(node instanceof ISwimlane) && !(node instanceof IPoolStep)) || (node instanceof ISwimlane && resizeSwimlane)))
        {
            node.setSize(new com.softwareag.process.common.geometry.Dimension (oldSize.width,oldSize.height));
		}
        
        // Parent bounds are restored whether or not execute changed them.
        if (parent!=null)
        {
            if (parentSize!=null)
            {
                parent.setSize( new com.softwareag.process.common.geometry.Dimension(parentSize.width, parentSize.height) );
            }
            if (parentLocation!=null)
            {
                parent.setLocation( new com.softwareag.process.common.geometry.Point(parentLocation.x, parentLocation.y) );
            }
        }
        
	}
    
    /**
     * Applies location and size by the same rules as execute.
     */
    public void redo() {
        execute();
	}
}
