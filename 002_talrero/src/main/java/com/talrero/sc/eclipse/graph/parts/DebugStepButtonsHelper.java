package com.talrero.sc.eclipse.graph.parts;

import org.eclipse.draw2d.PopUpHelper;
import org.eclipse.swt.widgets.Control;

/**
 * Pop-up window over a viewer's control for the debug buttons of a step.
 */
public class DebugStepButtonsHelper extends PopUpHelper {

	public DebugStepButtonsHelper(Control control) {
		super(control);
	}

	/**
	 * Left empty so that no listeners are added to the pop-up shell.
	 */
	protected void hookShellListeners() {
	}
}
