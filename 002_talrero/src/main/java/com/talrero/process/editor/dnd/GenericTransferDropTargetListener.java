package com.talrero.process.editor.dnd;

import com.talrero.process.editor.ProcessEditor;
import com.talrero.process.model.IBpdFactory;

import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.dnd.TemplateTransferDropTargetListener;

/**
 * Drop target listener of the process editor's canvas for a transfer of creation templates. The
 * editor gives it its model factory, itself and its viewer; listeners contributed through the
 * EditorDropTargetListener extension point are made with the no-argument constructor.
 */
public class GenericTransferDropTargetListener extends TemplateTransferDropTargetListener {

	private IBpdFactory bpdFactory;
	private ProcessEditor processEditor;

	/**
	 * A listener made this way starts without a viewer. It gets one later through setViewer.
	 */
	public GenericTransferDropTargetListener() {
		super(null);
	}

	public GenericTransferDropTargetListener(EditPartViewer viewer) {
		super(viewer);
	}

	public IBpdFactory getBpdFactory() {
		return bpdFactory;
	}

	public void setBpdFactory(IBpdFactory bpdFactory) {
		this.bpdFactory = bpdFactory;
	}

	public void setProcessEditor(ProcessEditor processEditor) {
		this.processEditor = processEditor;
	}

	/**
	 * Made public so the viewer can be set after construction, as for listeners made through the
	 * extension point.
	 */
	public void setViewer(EditPartViewer viewer) {
		super.setViewer(viewer);
	}
}
