/*
 * Shows a read-only combo of gateway types for the selected gateway step and writes the picked
 * type to the step model. setInput stores the edit part and its model. refresh reloads the four
 * type names and sets the combo's text to the model's current type. The listener maps the combo's
 * selection index to a GatewayType through values() and sets it on the model directly, without a
 * command.
 */
package com.talrero.process.editor.properties.ui;

import com.talrero.process.editor.figures.GatewayStepEditPart;
import com.talrero.process.editor.utils.IPropertiesConstants;
import com.talrero.process.model.IGatewayStep;
import com.talrero.process.model.IGatewayStep.GatewayType;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.tabbed.AbstractPropertySection;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

/**
 * A companion class to show gateway step properties
 */
public class GatewayTypePropertySection extends AbstractPropertySection implements IPropertiesConstants {

	private Combo typeCombo;
	private IGatewayStep stepModel;
	private GatewayStepEditPart stepPart;
	/**
	 * The order of this list sets the combo's item order.
	 */
	private String[] gatewayTypes = new String[] { IGatewayStep.GatewayType.COMPLEX.toString(),
			IGatewayStep.GatewayType.EXCLUSIVE.toString(), IGatewayStep.GatewayType.INCLUSIVE.toString(),
			IGatewayStep.GatewayType.PARALLEL.toString() };

	@Override
	public void createControls(Composite parent, TabbedPropertySheetPage tabbedPropertySheetPage) {
		super.createControls(parent, tabbedPropertySheetPage);
		Composite composite = getWidgetFactory().createFlatFormComposite(parent);
		createClient(composite);
	}

	private void createClient(Composite composite) {
		typeCombo = new Combo(composite, SWT.READ_ONLY);
		FormData data = new FormData();
		data.left = new FormAttachment(0, FIXED_LABEL_WIDTH);
		data.top = new FormAttachment(0, 4);
		typeCombo.setLayoutData(data);
		typeCombo.addSelectionListener(listener);
		CLabel label = getWidgetFactory().createCLabel(composite,
				Messages.getString("GatewayTypePropertySection.label.gatewayType")); //$NON-NLS-1$
		data = new FormData();
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(typeCombo);
		data.top = new FormAttachment(typeCombo, 0, SWT.CENTER);
		label.setLayoutData(data);
		label.setAlignment(SWT.RIGHT);
		label.setToolTipText(Messages.getString("GatewayTypePropertySection.label.gatewayType.tooltip")); //$NON-NLS-1$
	}

	@Override
	public void refresh() {
		if (typeCombo != null && !typeCombo.isDisposed()) {
			// The items are set again on every refresh.
			typeCombo.setItems(gatewayTypes);
		}
		if (stepModel != null) {
			// On a read-only combo, setText selects the item with matching text, so this relies on
			// the type's toString matching one of the entries.
			typeCombo.setText(stepModel.getGatewayType().toString());
		}
		IPropertySource adapter;
		if (stepPart != null) {
			adapter = (IPropertySource) stepPart.getAdapter(IPropertySource.class);
		}
	}

	@Override
	public void setInput(IWorkbenchPart part, ISelection selection) {
		super.setInput(part, selection);
		if (selection instanceof IStructuredSelection) {
			Object input = ((IStructuredSelection) selection).getFirstElement();
			if (input instanceof GatewayStepEditPart) {
				stepPart = (GatewayStepEditPart) input;
				// A selection that is not a gateway part keeps the previous part and model.
				stepModel = (IGatewayStep) stepPart.getStepModel();
			}
		}
	}

	private SelectionListener listener = new SelectionListener() {

		// A default selection, such as pressing Enter, does nothing here.
		public void widgetDefaultSelected(SelectionEvent e) {
			// Do nothing.
		}

		public void widgetSelected(SelectionEvent e) {
			if (stepModel != null) {
				// The combo index is used as the position in GatewayType.values(); for example,
				// index 0 sets the first declared constant.
				int index = ((Combo) e.getSource()).getSelectionIndex();
				GatewayType type = GatewayType.values()[index];
				stepModel.setGatewayType(type);
			}
		}
	};
}
