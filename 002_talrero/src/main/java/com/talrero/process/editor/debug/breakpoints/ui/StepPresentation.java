/*
 * Supplies the debug UI with labels, icons, value details and the editor mapping for process
 * breakpoints. For PDBreakpoint elements, each method reads the breakpoint's marker. The text
 * joins the modelID, stepName and stepID attributes. The icon depends on both the breakpoint's own
 * enabled flag and whether the breakpoint manager is globally enabled. The editor input wraps the
 * marker's file so that the process editor can open it. getText, getImage, getEditorId and
 * getEditorInput return null for elements that are not PDBreakpoints. Presentation attributes set
 * through setAttribute are cached in a map that dispose empties.
 */
package com.talrero.process.editor.debug.breakpoints.ui;

import com.softwareag.is.ui.editor.debug.IISDebugMarker;
import com.talrero.process.editor.ProcessEditorPlugin;
import com.talrero.process.editor.debug.breakpoints.PDBreakpoint;

import java.util.HashMap;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.model.IStackFrame;
import org.eclipse.debug.core.model.IThread;
import org.eclipse.debug.core.model.IValue;
import org.eclipse.debug.ui.IDebugEditorPresentation;
import org.eclipse.debug.ui.IDebugModelPresentation;
import org.eclipse.debug.ui.IValueDetailListener;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.part.FileEditorInput;

/**
 * Debug model presentation for Process Model.
 */
public class StepPresentation extends LabelProvider implements IDebugModelPresentation, IDebugEditorPresentation
{
    /**
     * Presentation attributes cache.
     */
    protected HashMap fAttributes= new HashMap(3);

    public StepPresentation()
    {
        super();
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.debug.ui.IDebugModelPresentation#computeDetail(org.eclipse.debug.core.model.IValue,
     *      org.eclipse.debug.ui.IValueDetailListener)
     */
    public void computeDetail(IValue value, IValueDetailListener listener)
    {
        // An empty string is reported if reading the value fails, so the listener is still
        // notified after an error.
        String detail= ""; //$NON-NLS-1$
        try
        {
            detail= value.getValueString();
        }
        catch (DebugException e)
        {
            ProcessEditorPlugin.log(e);
        }
        listener.detailComputed(value, detail);
    }

    public void setAttribute(String id, Object value)
    {
        // Null values are ignored rather than stored, so an attribute set earlier under the same
        // id stays in place.
        if (value == null)
            return;
        fAttributes.put(id, value);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.debug.ui.IDebugModelPresentation#dispose()
     */
    public void dispose()
    {
        super.dispose();
        fAttributes.clear();
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.debug.ui.IDebugEditorPresentation#getEditorId(org.eclipse.ui.IEditorInput,
     *      java.lang.Object)
     */
    public String getEditorId(IEditorInput input, Object element)
    {
        // PDBreakpoints map to the process editor's id; every other element yields null.
        if (element instanceof PDBreakpoint)
        {
            return "com.talrero.process.editor"; //$NON-NLS-1$
        }

        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.debug.ui.IDebugEditorPresentation#getEditorInput(java.lang.Object)
     */
    public IEditorInput getEditorInput(Object element)
    {
        if (element instanceof PDBreakpoint)
        {
            // The marker's resource is cast to IFile, so a PDBreakpoint is expected to be attached
            // to a file resource.
            IFile fileResource= (IFile) ((PDBreakpoint) element).getMarker().getResource();
            return new FileEditorInput(fileResource);
        }
        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.debug.ui.IDebugEditorPresentation#addAnnotations(org.eclipse.ui.IEditorPart,
     *      org.eclipse.debug.core.model.IStackFrame)
     */
    public boolean addAnnotations(IEditorPart editorPart, IStackFrame frame)
    {
        // Adds no annotations of its own for a suspended frame.
        return false;
    }

    public void removeAnnotations(IEditorPart editorPart, IThread thread)
    {
        // Only editors implementing IISDebugMarker have their debug selections reset, and only
        // when both the editor and a thread are given.
        if (editorPart!=null && thread!=null && editorPart instanceof IISDebugMarker)
            ((IISDebugMarker) editorPart).resetDebugSelections();
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.viewers.ILabelProvider#getImage(java.lang.Object)
     */
    public Image getImage(Object item)
    {
        ProcessEditorPlugin processEditorPlugin= ProcessEditorPlugin.getDefault(); 
        Image image= null;
       
        if (item instanceof PDBreakpoint)
        {
            PDBreakpoint pdb = (PDBreakpoint) item;
            
            // isSkipped is true when the breakpoint manager is globally disabled, and in that case
            // the skip variants of both icons are chosen.
            boolean isSkipped = !DebugPlugin.getDefault().getBreakpointManager().isEnabled(); 
            
            String bpEnabled = "brkp_enabled.gif";
            String bpDisabled = "brkp_disabled.gif";

            if(isSkipped)
            {
                bpEnabled = "brkp_enabled_skip.gif";
                bpDisabled = "brkp_disabled_skip.gif";
            }

            
            try
            {
                // For example, an enabled breakpoint while the manager is disabled shows
                // brkp_enabled_skip.gif. If reading the enabled state throws, the error is logged
                // and the method falls through to return null.
                if (pdb.isEnabled())
                {
                    // breakpoint enabled
                    image = processEditorPlugin.getImage(bpEnabled);
                    return image;
                }
                else
                {
                    // breakpoint disabled
                    image = processEditorPlugin.getImage(bpDisabled);
                    return image;
                }
            }
            catch (CoreException e)
            {
                ProcessEditorPlugin.log(e);
            }
        }
        
        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.viewers.ILabelProvider#getText(java.lang.Object)
     */
    public String getText(Object element)
    {
        if (element instanceof PDBreakpoint)
        {
            IMarker marker = ((PDBreakpoint) element).getMarker();
            // Missing attributes default to the empty string: modelID P1, stepName Check and
            // stepID 42 give "P1 [Check, 42]", and a missing stepName gives "P1 [, 42]".
            String modelID = marker.getAttribute("modelID", ""); //$NON-NLS-1$ //$NON-NLS-2$
            String stepName = marker.getAttribute("stepName", ""); //$NON-NLS-1$ //$NON-NLS-2$
            String stepID = marker.getAttribute("stepID", ""); //$NON-NLS-1$ //$NON-NLS-2$
           
            return modelID + " [" + stepName + ", " + stepID + "]"; //$NON-NLS-1$ //$NON-NLS-2$
            
        }
        return null;
    }
}
