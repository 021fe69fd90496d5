/*
 * Gives each element of the outline tree its text and icon by testing the element's model type
 * against a fixed chain of instanceof checks, where the first matching branch wins. When an
 * element matches several of the tested types, the order of the checks decides its label and icon.
 * Text is never null: an unmatched or unnamed element gets its toString or an empty string. Icons
 * are looked up by key in the plug-in's image store, and a kind with no key gets no icon.
 */
package com.talrero.process.editor.outlineview;

import com.talrero.process.editor.ProcessEditorPlugin;
import com.talrero.process.model.IAnnotationNode;
import com.talrero.process.model.IBusinessKPI;
import com.talrero.process.model.IBusinessProcessDiagram;
import com.talrero.process.model.IContainerStep;
import com.talrero.process.model.IEvent;
import com.talrero.process.model.IGatewayStep;
import com.talrero.process.model.IInvokeStep;
import com.talrero.process.model.IPool;
import com.talrero.process.model.IPoolStep;
import com.talrero.process.model.IStep;
import com.talrero.process.model.ISwimlane;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Labels of the outline tree: the process, its pools and swimlanes, the steps and the KPIs, each
 * with its name and the icon of its kind.
 */
public class OutlineViewLabelProvider extends LabelProvider {

	public String getText(Object element) {
		String text = null;
		if (element instanceof IBusinessProcessDiagram) {
			text = ((IBusinessProcessDiagram) element).getProcessName();
		} else if (element instanceof IPoolStep) {
			// A pool step has no label of its own here; it shows the name of the pool it refers
			// to.
			text = ((IPoolStep) element).getPool().getName();
		} else if (element instanceof IPool) {
			text = ((IPool) element).getName();
		} else if (element instanceof ISwimlane) {
			text = ((ISwimlane) element).getName();
		} else if (element instanceof IAnnotationNode) {
			text = ((IAnnotationNode) element).getText();
		} else if (element instanceof IStep) {
			text = ((IStep) element).getName();
		} else if (element instanceof IBusinessKPI) {
			text = ((IBusinessKPI) element).getName();
		} else if (element != null) {
			// Elements of any other type fall back to toString, so a null element gets an empty
			// label.
			text = element.toString();
		}
		// A missing name, such as a null process name, becomes "" so that the viewer is never
		// handed null.
		return text == null ? "" : text;
	}

	public Image getImage(Object element) {
		String key = null;
		if (element instanceof IBusinessProcessDiagram) {
			key = "12.type.process.png";
		} else if (element instanceof IPoolStep || element instanceof IPool) {
			key = "16.pool.png";
		} else if (element instanceof ISwimlane) {
			key = "16.addswimlane.png";
		} else if (element instanceof IAnnotationNode) {
			key = "16.annotation.png";
		} else if (element instanceof IContainerStep) {
			key = "palette_subprocess_transparent_26x16.png";
		} else if (element instanceof IGatewayStep) {
			key = "16.gateway.png";
		} else if (element instanceof IEvent) {
			key = "16.intermediate.event.png";
		} else if (element instanceof IInvokeStep) {
			key = "16.task.png";
		} else if (element instanceof IBusinessKPI) {
			key = "16.kpi.png";
		}
		// An element that matched no branch shows no icon.
		return key == null ? null : ProcessEditorPlugin.getDefault().getImage(key);
	}
}
