package com.talrero.sc.eclipse.graph.parts;

import org.eclipse.gef.editparts.ScalableFreeformRootEditPart;

/**
 * Root edit part of the designer's canvas: zoomable, freeform, and holding the display switches
 * that the node parts read when they list their children (inputs/outputs, annotations, step
 * uids), plus the pop-up helper for speed buttons and tooltips.
 */
public class DesignerScalableFreeformRootEditPart extends ScalableFreeformRootEditPart {

	private boolean showInputsOutputs = false;
	private boolean showAnnotations = true;
	/**
	 * No setter in this class, so step uids stay hidden for the life of the part.
	 */
	private boolean showStepUid = false;
	/**
	 * Created on first use and disposed in deactivate, after which the next getPopupHelper makes a
	 * new one.
	 */
	private PopupHelper popupHelper;

	public boolean isShowInputsOutputs() {
		return showInputsOutputs;
	}

	public void setShowInputsOutputs(boolean showInputsOutputs) {
		this.showInputsOutputs = showInputsOutputs;
	}

	public boolean isShowAnnotations() {
		return showAnnotations;
	}

	public void setShowAnnotations(boolean showAnnotations) {
		this.showAnnotations = showAnnotations;
	}

	public boolean isShowStepUid() {
		return showStepUid;
	}

	/**
	 * Returns the pop-up helper over the viewer's control, created on first use.
	 */
	public PopupHelper getPopupHelper() {
		if (popupHelper == null) {
			popupHelper = new PopupHelper(getViewer().getControl());
		}
		return popupHelper;
	}

	public void deactivate() {
		super.deactivate();
		if (popupHelper != null) {
			popupHelper.dispose();
			popupHelper = null;
		}
	}
}
