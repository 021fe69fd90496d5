/*
 * Provides a deployment tab with two checkboxes: enable the process in the target, and enable
 * tracking for it in the target. Both are backed by properties of the selected container part's
 * IPropertySource. createControls builds the group and rebuilds the page's action bar
 * contributions, setInput stores the selected part and its diagram, and refresh reads both boolean
 * properties into the checkboxes. One shared selection listener writes a toggled box back under
 * the same property key that refresh reads. refresh needs setInput to have stored a part first,
 * because it asks that part for its property source adapter.
 */
package com.talrero.process.editor.properties.ui;

import com.talrero.process.editor.figures.ContainerPart;
import com.talrero.process.editor.utils.IPropertiesConstants;
import com.talrero.process.editor.utils.ProcessEditorUtils;
import com.talrero.process.model.IBusinessProcessDiagram;
import com.talrero.process.model.IStep;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.tabbed.AbstractPropertySection;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

public class DefaultDeploymentPropertySection extends AbstractPropertySection
		implements IPropertiesConstants, PropertyChangeListener {
	private ContainerPart processEditor;
	private IBusinessProcessDiagram bpd;

	private IPropertySource properties = null;

	private Button enableProcessInTarget;
	private Button enableProcessForTrackingInTarget;

	/**
	 * The listener fetches the property source again on every click and picks the property key by
	 * comparing the event source with each checkbox, so one instance serves both buttons.
	 */
	private SelectionListener selectionListener = new SelectionListener() {
		public void widgetDefaultSelected(SelectionEvent e) {
		}

		public void widgetSelected(SelectionEvent e) {
			properties = (IPropertySource) processEditor
					.getAdapter(IPropertySource.class);
			Object source = e.getSource();
			if (source.equals(enableProcessInTarget)) {
				properties.setPropertyValue("enableProcessInTarget",
						enableProcessInTarget.getSelection());
			} else if (source.equals(enableProcessForTrackingInTarget)) {
				properties.setPropertyValue("enableProcessForTrackingInTarget",
						enableProcessForTrackingInTarget.getSelection());
			}
		}
	};

	private Group processEnablementGroup;

	private Composite parent;

	private TabbedPropertySheetPage page;

	public void createControls(Composite inParent,
			TabbedPropertySheetPage aTabbedPropertySheetPage) {
		super.createControls(inParent, aTabbedPropertySheetPage);
		// Create a composite for this property sheet/tab
		parent = getWidgetFactory().createFlatFormComposite(inParent);
		// The page is kept because setActionBars needs its site.
		page = aTabbedPropertySheetPage;

		createCheckBoxButtons();

		setActionBars();
	}

	private void createCheckBoxButtons() {
		processEnablementGroup = getWidgetFactory().createGroup(parent,
				Messages.getString("DefaultDeploymentPropertySection.Group.enableProcessTitle"));
		processEnablementGroup.setLayout(new GridLayout());
		FormData data1 = new FormData();
		// The group is placed 4 pixels below the top and spans from the left edge to the right
		// edge. It has no bottom attachment, so its height follows its content.
		data1.top = new FormAttachment(0, 4);
		data1.left = new FormAttachment(0, 0);
		data1.right = new FormAttachment(100, 0);
		processEnablementGroup.setLayoutData(data1);

		int paramControlStyle = SWT.CHECK;

		enableProcessInTarget = getWidgetFactory()
				.createButton(
						processEnablementGroup,
						Messages.getString("DefaultDeploymentPropertySection.enableProcessInTarget"),
						paramControlStyle);
		enableProcessInTarget
				.setToolTipText(Messages.getString("DefaultDeploymentPropertySection.ToolTip.enableProcessInTarget"));
		enableProcessInTarget.setEnabled(true);
		// Both boxes start enabled and unchecked until refresh loads the real values.
		enableProcessInTarget.setSelection(false);

		enableProcessForTrackingInTarget = getWidgetFactory()
				.createButton(
						processEnablementGroup,
						Messages.getString("DefaultDeploymentPropertySection.enableProcessForTrackingInTarget"),
						paramControlStyle);
		enableProcessForTrackingInTarget
				.setToolTipText(Messages.getString("DefaultDeploymentPropertySection.ToolTip.enableProcessForTrackingInTarget"));
		enableProcessForTrackingInTarget.setEnabled(true);
		enableProcessForTrackingInTarget.setSelection(false);

		// The enable-process checkbox gets this listener later, in refresh.
		enableProcessForTrackingInTarget.addSelectionListener(selectionListener);
	}

	public void refresh() {
		super.refresh();

		// The property source must return a non-null Boolean for both keys, because each value is
		// cast and unboxed into setSelection.
		properties = (IPropertySource) processEditor
				.getAdapter(IPropertySource.class);
		/* Enable Process */
		enableProcessInTarget.removeSelectionListener(selectionListener);
		// The listener is removed before setSelection and added again after it, so repeated
		// refreshes do not stack registrations on the button.
		enableProcessInTarget.setSelection((Boolean) properties
				.getPropertyValue("enableProcessInTarget"));
		enableProcessInTarget.addSelectionListener(selectionListener);

		/* Tracking Support */
		enableProcessForTrackingInTarget
				.removeSelectionListener(selectionListener);
		enableProcessForTrackingInTarget
				.setSelection((Boolean) properties
						.getPropertyValue("enableProcessForTrackingInTarget"));
		enableProcessForTrackingInTarget
				.addSelectionListener(selectionListener);

	}

	/**
	 * Clears the menu, toolbar and status line of the page's site, lets the page make its
	 * contributions again, then forces a toolbar update so the change shows at once.
	 */
	public void setActionBars() {
		IActionBars actionBars = page.getSite().getActionBars();
		actionBars.getMenuManager().removeAll();
		actionBars.getToolBarManager().removeAll();
		actionBars.getStatusLineManager().removeAll();
		page.makeContributions(actionBars.getMenuManager(), actionBars
				.getToolBarManager(), actionBars.getStatusLineManager());
		actionBars.getToolBarManager().update(true);
	}

	public void setInput(IWorkbenchPart part, ISelection selection) {
		super.setInput(part, selection);
		if (selection instanceof IStructuredSelection) {
			Object inputSelection = ((IStructuredSelection) selection)
					.getFirstElement();
			// The first selected element is expected to be a ContainerPart whose model is an
			// IStep; the cast is not checked.
			processEditor = (ContainerPart) inputSelection;
			bpd = ((IStep) processEditor.getModel()).getParentPool()
					.getBusinessProcessDiagram();
		}
	}

	public void dispose() {
		super.dispose();
	}

	public void propertyChange(PropertyChangeEvent evt) {
		// whenever the model or any of its children change, mark the
		// current process dirty
		ProcessEditorUtils.setCurrentProcessDirty();
	}
}
