/*
 * Holds the graphical viewer, model factory and process editor that a palette action works on, set
 * and read through plain accessors; run is inherited from Action unchanged.
 */
package com.talrero.process.editor;

import com.talrero.process.model.IBpdFactory;

import org.eclipse.gef.GraphicalViewer;
import org.eclipse.jface.action.Action;

/**
 * Base action for palette items, holding the viewer, model factory and editor.
 */
public class ProcessEditorPaletteAction extends Action {

	/**
	 * Null until setViewer is called; the factory and editor fields likewise start as null.
	 */
	protected GraphicalViewer viewer = null;
    protected IBpdFactory bpdFactory;
    protected ProcessEditor editor;
    
	public GraphicalViewer getViewer() {
		return viewer;
	}
	public void setViewer(GraphicalViewer viewer) {
		this.viewer = viewer;
	}
	public IBpdFactory getBpdFactory() {
		return bpdFactory;
	}
	public void setBpdFactory(IBpdFactory bpdFactory) {
		this.bpdFactory = bpdFactory;
	}
	public ProcessEditor getEditor() {
		return editor;
	}
	public void setEditor(ProcessEditor editor) {
		this.editor = editor;
	}
	
}
