/*
 * Lets the user pick an event-type asset from the shared metadata store in a quick-search dialog
 * and turns that pick into an event name string. Calling getSelected both computes the name and
 * records the chosen asset, so getMetadataAsset returns null until getSelected has run with
 * something selected.
 */
package com.talrero.process.editor.dialogs;

import com.softwareag.metadata.api.IMetadataAsset;
import com.softwareag.metadata.eclipse.ui.QuickMetadataDialog;
import com.softwareag.metadata.query.api.IQueryConstants;

import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class QuickEventTypeDialog extends QuickMetadataDialog {

	private IMetadataAsset selectedMetadataAsset;

	public QuickEventTypeDialog(Shell parentShell) {
		super(parentShell, com.softwareag.metadata.eclipse.ui.Messages.getString("QuickEventTypeDialog.title"), IQueryConstants.StoreTypes.Shared);
	}
	
	/**
	 * Returns the same dialog area the dialog builds for itself, so the search UI can be placed
	 * inside another composite.
	 */
	public Control showEmbedUI(Composite parent) {
		return createDialogArea(parent);
	}	

    protected Control createDialogArea(Composite parent) {
		Composite contents = (Composite) super.createDialogArea(parent);

		return contents;
	}
    
    /**
     * The asset from getSelectedAsset wins over the raw selected elements. An asset whose types
     * include "EventType" and one type with the namespace prefix below returns "<that type>/<name
     * attribute>" at once. Otherwise the name falls back from the EventType attribute to the
     * display name to the uniqueID attribute. With nothing selected the result is "".
     */
    public String getSelected() {
		String eventName = "";
		Object[] selectedElements = super.getSelectedElements();
		if (super.getSelectedAsset() != null) {
			selectedMetadataAsset = super.getSelectedAsset();
			List<String> assetTypes = selectedMetadataAsset.getTypes();
			if (assetTypes.contains("EventType")) {
				for (int i=0; i<assetTypes.size(); i++) {
					if (assetTypes.get(i).startsWith("http://namespaces.softwareag.com/EDA/")) {
						eventName = assetTypes.get(i) + '/' + selectedMetadataAsset.getAttribute("name");
						return eventName;
					}
				}
			}
			
			eventName = super.getSelectedAsset().getAttribute("EventType");
			if (eventName == null)
				eventName = super.getSelectedAsset().getDisplayName();
			if (eventName == null)
				eventName = super.getSelectedAsset().getAttribute("{http://namespaces.softwareag.com/webMethods/metadata}uniqueID");
		} else if (selectedElements != null && selectedElements.length > 0) {
			IMetadataAsset asset = null;
			// Only the first selected element is used; any others are ignored.
			asset = (IMetadataAsset) selectedElements[0];
			selectedMetadataAsset = asset;
			eventName = asset.getAttribute("EventType");
			if (eventName == null)
				eventName = asset.getDisplayName();
			if (eventName == null)
				eventName = asset.getAttribute("{http://namespaces.softwareag.com/webMethods/metadata}uniqueID");
		}
		return eventName;
	}
    
    public IMetadataAsset getMetadataAsset() {
    	return selectedMetadataAsset;
    }

    /**
     * Narrows the dialog's search to event-type assets.
     */
    protected IQueryConstants.ISearchTypes getType() {
		return IQueryConstants.ISearchTypes.EventType;
	}
	
}
