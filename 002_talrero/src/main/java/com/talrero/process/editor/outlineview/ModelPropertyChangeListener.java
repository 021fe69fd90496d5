/*
 * Shared listener that refreshes the outline tree whenever a model element fires a change named
 * label, children or invokeType, ignoring case. The content provider registers this single
 * instance on steps and points it at its viewer in inputChanged. The last viewer set is the one
 * refreshed, and a disposed control is skipped.
 */
package com.talrero.process.editor.outlineview;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;

public class ModelPropertyChangeListener implements PropertyChangeListener{
	
	protected static ModelPropertyChangeListener instance = new ModelPropertyChangeListener();
	protected TreeViewer outlineView;
	
	public static ModelPropertyChangeListener getInstance(){
		return instance;
	}
	
	@Override
	public void propertyChange(PropertyChangeEvent event) {
		
		if(event.getPropertyName().equalsIgnoreCase("label") || event.getPropertyName().equalsIgnoreCase("children")  || event.getPropertyName().equalsIgnoreCase("invokeType")) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ 
			if(!outlineView.getControl().isDisposed())	
				outlineView.refresh();		
	}
	
	public void setViewer(Viewer viewer){ outlineView = (TreeViewer)viewer; }
	
}
