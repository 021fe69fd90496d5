/*
 * Property-sheet section for a process container's quality-of-service settings: four check boxes
 * and a minimum logging level combo, stacked inside a group with form attachments. setInput must
 * come before refresh, because it caches the container part's IPropertySource, which refresh reads
 * and the check box listener writes. Each check box click writes its boolean property at once
 * through one shared listener that dispatches on the event source. Choosing a combo entry writes
 * the level as an Integer. refresh copies all five values from the property source back into the
 * widgets.
 */
package com.talrero.process.editor.properties.ui;

import com.talrero.process.editor.figures.ContainerPart;
import com.talrero.process.editor.utils.IPropertiesConstants;
import com.talrero.process.model.IModelerConstants;
import com.talrero.process.model.NameValuePair;

import java.util.ArrayList;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.tabbed.AbstractPropertySection;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

public class QOSPropertySection extends AbstractPropertySection implements
		IPropertiesConstants, IModelerConstants {

	private Button optimizeLocallyButton;
	private Button volatileTransitionsButton;
	private Button volatileTrackingButton;
	private Button expressPipelineButton;
	private ComboViewer minimumLoggingLevelCombo;
	protected TabbedPropertySheetPage page;
	private Composite parentComposite;
	/**
	 * ContainerPart taken from setInput; the combo listener asks it directly for a property
	 * adapter instead of using the cached field.
	 */
	private ContainerPart processEditor;
	/**
	 * Adapter cached by setInput; it is null until then, so refresh and check box clicks depend on
	 * a prior setInput.
	 */
	private IPropertySource properties;
	/**
	 * One listener serves all four check boxes. It compares the event source with each field and
	 * writes the matching property with the box's new checked state; any other source is ignored.
	 */
	private SelectionListener selectionListener = new SelectionListener() {
		public void widgetDefaultSelected(final SelectionEvent e) {
			// Do nothing
		}

		public void widgetSelected(final SelectionEvent e) {
			final Object source = e.getSource();
			if (source.equals(optimizeLocallyButton)) {
				properties.setPropertyValue("optimizeLocally",
						optimizeLocallyButton.getSelection());
			} else if (source.equals(expressPipelineButton)) {
				properties.setPropertyValue("expressPipeline",
						expressPipelineButton.getSelection());

			} else if (source.equals(volatileTransitionsButton)) {
				properties.setPropertyValue("volatileTransitions",
						volatileTransitionsButton.getSelection());

			} else if (source.equals(volatileTrackingButton)) {
				properties.setPropertyValue("volatileTracking",
						volatileTrackingButton.getSelection());
			}

		}
	};

	public void createControls(final Composite parent,
			final TabbedPropertySheetPage tabbedPropertySheetPage) {
		super.createControls(parent, tabbedPropertySheetPage);

		page = tabbedPropertySheetPage;

		final Composite flatComposite = getWidgetFactory().createFlatFormComposite(parent);

		Group composite = getWidgetFactory().createGroup(flatComposite,
				Messages.getString("QOSPropertySection.groupLabel"));
		// The group fills flatComposite on all four sides, and its children are placed by FormData
		// attachments.
		composite.setLayout(new FormLayout());
		FormData data = new FormData();
		data.top = new FormAttachment(0, 0);
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		data.bottom = new FormAttachment(100, 0);
		composite.setLayoutData(data);

		parentComposite = composite;

		// create check boxes
		optimizeLocallyButton = getWidgetFactory().createButton(
				parentComposite,
				Messages.getString("QOSPropertySection.checkbox.optimizeLocally"),
				SWT.CHECK);
		data = new FormData();
		data.left = new FormAttachment(0, 5);
		// The first box sits 4 pixels below the group top, and each following box attaches 4
		// pixels below the previous one, so creation order sets the vertical order.
		data.top = new FormAttachment(0, 4);
		optimizeLocallyButton.setLayoutData(data);
		optimizeLocallyButton.addSelectionListener(selectionListener);
		optimizeLocallyButton.setToolTipText(Messages
				.getString("QOSPropertySection.optimizeLocally.tooltip"));

		expressPipelineButton = getWidgetFactory()
				.createButton(
						parentComposite,
						Messages.getString("QOSPropertySection.checkbox.expressPipeline"),
						SWT.CHECK);
		data = new FormData();
		data.left = new FormAttachment(0, 5);
		data.top = new FormAttachment(optimizeLocallyButton, 4);
		expressPipelineButton.setLayoutData(data);
		expressPipelineButton.addSelectionListener(selectionListener);
		expressPipelineButton.setToolTipText(Messages
				.getString("QOSPropertySection.expressPipeline.tooltip"));

		volatileTransitionsButton = getWidgetFactory()
				.createButton(
						parentComposite,
						Messages.getString("QOSPropertySection.checkbox.volatileTransitions"),
						SWT.CHECK);
		data = new FormData();
		data.left = new FormAttachment(0, 5);
		data.top = new FormAttachment(expressPipelineButton, 4);
		volatileTransitionsButton.setLayoutData(data);
		volatileTransitionsButton.addSelectionListener(selectionListener);
		volatileTransitionsButton.setToolTipText(Messages
				.getString("QOSPropertySection.volatileTransitions.tooltip"));

		volatileTrackingButton = getWidgetFactory()
				.createButton(
						parentComposite,
						Messages.getString("QOSPropertySection.checkbox.volatileTracking"),
						SWT.CHECK);
		data = new FormData();
		data.left = new FormAttachment(0, 5);
		data.top = new FormAttachment(volatileTransitionsButton, 4);
		volatileTrackingButton.setLayoutData(data);
		volatileTrackingButton.addSelectionListener(selectionListener);
		volatileTrackingButton.setToolTipText(Messages
				.getString("QOSPropertySection.volatileTracking.tooltip"));

		createMinimumLoggingLevelCombo();

	}

	private void createMinimumLoggingLevelCombo() {

		CLabel minLoggingLevelLabel = getWidgetFactory().createCLabel(
				parentComposite,
				Messages.getString("QOSPropertySection.label.minimumLoggingLevel"));
		FormData data = new FormData();
		data.left = new FormAttachment(0, 0);
		data.top = new FormAttachment(volatileTrackingButton, 4);
		minLoggingLevelLabel.setLayoutData(data);
		minLoggingLevelLabel.setToolTipText(Messages
				.getString("QOSPropertySection.minimumLoggingLevel.tooltip"));

		data = new FormData();
		// The combo sits 5 pixels right of its label and is vertically centered on it.
		data.left = new FormAttachment(minLoggingLevelLabel, 5);
		data.top = new FormAttachment(minLoggingLevelLabel, 0,
				SWT.CENTER);

		minimumLoggingLevelCombo = new ComboViewer(parentComposite);
		minimumLoggingLevelCombo
				.setContentProvider(new IStructuredContentProvider() {

					// Turns the ArrayList input into a NameValuePair array, and any other input
					// yields null. Every element must be a NameValuePair, or toArray throws
					// ArrayStoreException.
					public Object[] getElements(final Object inputElement) {
						if (inputElement != null
								&& inputElement instanceof ArrayList) {
							ArrayList arrayList = (ArrayList) inputElement;
							return (NameValuePair[]) arrayList
									.toArray(new NameValuePair[arrayList.size()]);
						}
						return null;
					}

					public void dispose() {
					}

					public void inputChanged(final Viewer viewer,
							Object oldInput, Object newInput) {
					}
				});

		minimumLoggingLevelCombo.setLabelProvider(new MinLoggingLevelLabelProvider());
		minimumLoggingLevelCombo.setInput(getMinLoggingLevelValues());
		minimumLoggingLevelCombo.getControl().setLayoutData(data);
		minimumLoggingLevelCombo.addSelectionChangedListener(new MinLoggingLevelSelectionListener() {
		});

	}

	/**
	 * Builds the five combo entries in order. Each name is the level number as a string and each
	 * value is a localized label, so list position equals level minus one, e.g. level 4 sits at
	 * index 3.
	 */
	private ArrayList getMinLoggingLevelValues() {
		ArrayList minLogginglevels = new ArrayList();

		NameValuePair pair1 = new NameValuePair(new Integer(1)
				.toString(), Messages
				.getString("QOSPropertySection.value.logLevel.none"));
		minLogginglevels.add(pair1);

		NameValuePair pair2 = new NameValuePair(new Integer(
				2).toString(), Messages
				.getString("QOSPropertySection.value.logLevel.ErrorsOnly"));
		minLogginglevels.add(pair2);

		NameValuePair pair3 = new NameValuePair(new Integer(
				3).toString(), Messages
				.getString("QOSPropertySection.value.logLevel.ProcessOnly"));
		minLogginglevels.add(pair3);

		NameValuePair pair4 = new NameValuePair(new Integer(
				4).toString(), Messages
				.getString("QOSPropertySection.value.logLevel.processAndStartSteps"));
		minLogginglevels.add(pair4);

		NameValuePair pair5 = new NameValuePair(new Integer(
				5).toString(), Messages
				.getString("QOSPropertySection.value.logLevel.ProcessAndAllSteps"));
		minLogginglevels.add(pair5);

		return minLogginglevels;
	}

	public void refresh() {
		super.refresh();
		// Each value is cast to Boolean and unboxed, so the property source must return a Boolean
		// for each of these four names.
		optimizeLocallyButton.setSelection((Boolean) properties
				.getPropertyValue("optimizeLocally"));
		expressPipelineButton.setSelection((Boolean) properties
				.getPropertyValue("expressPipeline"));
		volatileTransitionsButton.setSelection((Boolean) properties
				.getPropertyValue("volatileTransitions"));
		volatileTrackingButton.setSelection((Boolean) properties
				.getPropertyValue("volatileTracking"));

		// log levels start at 1, combo indices at 0
		int sel = ((Integer) properties.getPropertyValue("minimumLoggingLevel")).intValue()-1 ;
		
		// Combo.select ignores an index outside the list, so a level outside 1 to 5 leaves the
		// combo selection unchanged. Selecting through the widget sends no selection event, so the
		// viewer listener does not write the level back.
		minimumLoggingLevelCombo.getCombo().select(sel);

	}

	public void setInput(IWorkbenchPart part, ISelection selection) {
		super.setInput(part, selection);
		// These assertions fail unless the first selected element is a ContainerPart, so this
		// section only works when registered for container parts.
		Assert.isTrue(selection instanceof IStructuredSelection);
		Object input = ((IStructuredSelection) selection).getFirstElement();
		Assert.isTrue(input instanceof ContainerPart);
		processEditor = (ContainerPart) input;
		page.selectionChanged(part, selection);
		properties = (IPropertySource) processEditor.getAdapter(IPropertySource.class);
	}

	/**
	 * Writes the chosen level: the selected NameValuePair's name string is parsed into an Integer,
	 * e.g. "3" becomes 3 for minimumLoggingLevel. Non-structured selections and other element
	 * types are ignored.
	 */
	class MinLoggingLevelSelectionListener implements
			ISelectionChangedListener {

		public void selectionChanged(final SelectionChangedEvent event) {

			Object source = event.getSource();

			// The event source is cast to ComboViewer, so this listener only works when attached
			// to a ComboViewer.
			ISelection comboSelection = ((ComboViewer) source)
					.getSelection();
			if (comboSelection == null) {
				return;
			}

			if (comboSelection instanceof IStructuredSelection) {
				IStructuredSelection structuredSelection = (IStructuredSelection) comboSelection;
				Object firstElement = structuredSelection.getFirstElement();

				if (firstElement instanceof NameValuePair) {
					IPropertySource properties = (IPropertySource) processEditor
							.getAdapter(IPropertySource.class);

					NameValuePair minLoggingLevel = (NameValuePair) firstElement;

					properties.setPropertyValue("minimumLoggingLevel",
							new Integer(minLoggingLevel.getName()));
				}

			}

		}

	}

	/**
	 * Shows each entry's localized value text; null or non-pair elements get an empty label, and
	 * no element gets an image.
	 */
	class MinLoggingLevelLabelProvider implements ILabelProvider {

		public void addListener(final ILabelProviderListener listener) {
		}

		public boolean isLabelProperty(final Object element, final String property) {
			return false;
		}

		public void removeListener(final ILabelProviderListener listener) {

		}

		public Image getImage(final Object element) {
			return null;
		}

		public String getText(final Object element) {
			if (element == null) {
				return "";
			}

			if (element instanceof NameValuePair) {
				return ((NameValuePair) element).getValue();
			}

			return "";
		}

		public void dispose() {
			// do nothing
		}

	}

}
