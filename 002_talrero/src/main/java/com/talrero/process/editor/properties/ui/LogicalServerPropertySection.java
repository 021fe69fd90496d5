/*
 * Property-sheet tab that lets the user pick a logical server for the selected process step from a
 * read-only combo. setInput records the selected step edit part. When the part is the process
 * editor, setInput also fills the combo from the server configuration's logical-server list, and
 * stores the configured default server if the step has no value yet. The step's property source
 * holds the value under the key "logicalServer": refresh copies a stored value into the combo, and
 * the selection listener writes the combo text back. The step field is set only in setInput, and
 * refresh and the listener rely on it.
 */
package com.talrero.process.editor.properties.ui;

import com.softwareag.is.core.logicalservers.LogicalServer;
import com.softwareag.is.core.servers.ServerConfigurationManager;
import com.talrero.process.editor.ProcessEditor;
import com.talrero.process.editor.figures.AbstractStepPart;
import com.talrero.process.editor.utils.IPropertiesConstants;

import java.util.Iterator;
import java.util.Properties;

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

public class LogicalServerPropertySection extends AbstractPropertySection implements
		IPropertiesConstants {

	private Combo logicalServer;
	/**
	 * Edit part whose adapted IPropertySource holds the logicalServer value. It is assigned in
	 * setInput and read by refresh, loadLogicalServers and the listener.
	 */
	private AbstractStepPart step;
	/**
	 * Kept so that setInput can forward the selection to the page after it reloads the combo.
	 */
	private TabbedPropertySheetPage page;

	@Override
	public void createControls(Composite parent, TabbedPropertySheetPage aTabbedPropertySheetPage) {
		
		super.createControls(parent, aTabbedPropertySheetPage);
		
		this.page = aTabbedPropertySheetPage;
		
		// The flat form composite is the parent that the FormData attachments in createClient lay
		// out against.
		Composite composite = getWidgetFactory().createFlatFormComposite(parent);

		createClient(composite);

	}

	private void createClient(Composite composite) {

		// READ_ONLY stops free typing, so the combo text comes from the items set in
		// loadLogicalServers.
		logicalServer = new Combo(composite, SWT.READ_ONLY);
		
		FormData data = new FormData();
		// The combo starts FIXED_LABEL_WIDTH pixels from the left edge, which leaves that strip
		// for the label created below.
		data.left = new FormAttachment(0, FIXED_LABEL_WIDTH);
		data.top = new FormAttachment(0, 4);
		logicalServer.setLayoutData(data);
		logicalServer.addSelectionListener(listener);
		
		CLabel labelLabel = getWidgetFactory().createCLabel(composite, com.talrero.process.editor.Messages.getString("StepPart.properties.logicalServer")); //$NON-NLS-1$
		data = new FormData();
		data.left = new FormAttachment(0, 0);
		// The label fills the space up to the combo and is centred vertically on it.
		data.right = new FormAttachment(logicalServer);
		data.top = new FormAttachment(logicalServer, 0, SWT.CENTER);
		labelLabel.setLayoutData(data);
		labelLabel.setAlignment(SWT.RIGHT);
		labelLabel.setToolTipText(com.talrero.process.editor.Messages.getString("StepPart.properties.logicalServer.tooltip")); //$NON-NLS-1$
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.views.properties.tabbed.ISection#refresh()
	 */
	public void refresh() {
		
		IPropertySource properties = 
			(IPropertySource) step.
				getAdapter(IPropertySource.class );
		
		String value = (String) properties.getPropertyValue("logicalServer"); //$NON-NLS-1$
		
		// A null or blank stored value leaves the combo's current text as it is, so a default
		// shown by loadLogicalServers stays visible.
		if ((value != null) && (value.trim().length() > 0)) {
			logicalServer.setText(value);
		}

	}

	@Override
	public void setInput(IWorkbenchPart part, ISelection selection) {
		
		super.setInput(part, selection);
		
		if(selection instanceof IStructuredSelection) {
			
	         Object input = ((IStructuredSelection)selection).getFirstElement();
	         
	         if( input instanceof AbstractStepPart ) {
	        	 
	        	step = (AbstractStepPart)input;
	             
	            if( part instanceof ProcessEditor ) {
	            	
	            	ProcessEditor editor = (ProcessEditor)part;
	            	loadLogicalServers(editor);
	      
	            	// The page is told about the selection only for the process editor, and only
	            	// after the combo has been refilled.
	            	page.selectionChanged(part, selection);
	            }
	         }
		}
	}
	
	private void loadLogicalServers(ProcessEditor editor) {
		
		Properties logicals = 
			ServerConfigurationManager.listLogicalServers();
		
		if (logicals != null) {
			
			// The Properties keys are copied into an array sized to its count. Hashtable iteration
			// order applies, so the items are not sorted. Each key must be a String or the cast
			// fails.
			String[] servers = new String[logicals.size()];
			Iterator iter = logicals.keySet().iterator();
			
			int i = 0;
			while (iter.hasNext()) {
				servers[i] = (String)iter.next();
				++i;
			}
			logicalServer.setItems(servers);
			
			IPropertySource properties = 
				(IPropertySource) step.
					getAdapter(IPropertySource.class );
			
			String value = (String) properties.getPropertyValue("logicalServer"); //$NON-NLS-1$
			// A non-blank value already on the step wins, and the default server is never written
			// over it.
			if ((value != null) && (value.trim().length() != 0)) {
				return;
			}
			
			LogicalServer defaultLogicalServer =  
				ServerConfigurationManager.getDefaultLogicalServer();
			if (defaultLogicalServer != null) {
				// The default applies only if its name is among the listed servers. With servers
				// {A, B} and default B, the combo shows B and the step's property is set to B. A
				// default of C changes nothing.
				for (int j = 0; j < servers.length; j++) {
					if (servers[j].equals(defaultLogicalServer.getLogicalServer())) {
						logicalServer.setText(defaultLogicalServer.getLogicalServer());
						properties.
							setPropertyValue(
								"logicalServer", //$NON-NLS-1$
								defaultLogicalServer.getLogicalServer());
						return;
					}
				}
			}
		}
	}
	
	/**
	 * Both callbacks write the combo text into the step's property. They skip empty text, so an
	 * empty combo never overwrites a stored server.
	 */
	private SelectionListener listener = new SelectionListener() {

		public void widgetSelected(SelectionEvent e) {
			
			IPropertySource properties = 
				(IPropertySource) step.
					getAdapter(IPropertySource.class );
			
			if ((logicalServer != null) && 
				(!logicalServer.getText().equals(""))) { //$NON-NLS-1$
				
					properties.
						setPropertyValue(
							"logicalServer", //$NON-NLS-1$
							logicalServer.getText());
			}
		}

		// Same write as widgetSelected, for the default-selection event.
		public void widgetDefaultSelected(SelectionEvent e) {
			
			IPropertySource properties = 
				(IPropertySource) step.
					getAdapter(IPropertySource.class );
			
			if ((logicalServer != null) && 
				(!logicalServer.getText().equals(""))) { //$NON-NLS-1$
				
					properties.
						setPropertyValue(
								"logicalServer", //$NON-NLS-1$
								logicalServer.getText());
				}
		}
	};
}
