// Stand-in for the pipeline view of the vendor's IDE (view id com.softwareag.is.pipeline.view.views.PipelineView),
// which the editor shows before it opens a generated service: that IDE is not part of this workbench, so the
// view only says so. Registered by the bundle com.talrero.eclipse.host.views that eclipse-host assembles.
package com.talrero.eclipse.host.views;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.part.ViewPart;

/**
 * Exists so that the view id can be shown; it holds one wrapping label.
 */
public class PipelineView extends ViewPart {

	private Label label;

	public void createPartControl(Composite parent) {
		label = new Label(parent, SWT.WRAP);
		label.setText("The pipeline of an Integration Server service: no pipeline editor is installed.");
	}

	public void setFocus() {
		// The label is the only control, so createPartControl must have run before focus is set.
		label.setFocus();
	}
}
