/*
 * Edits the service an invoke step calls and keeps the step's logical inputs and outputs in line
 * with that service. A text field holds the service id and is written through the step's
 * IPropertySource adapter. Radio buttons set the invoke type, and Browse, New and View act on an
 * Integration Server service or a web service connector depending on that type. Whenever the id
 * changes by leaving the field, browsing or creating a service, updateInputsOutputs regenerates
 * the logical data items according to two preferences. setInput must run before any listener
 * fires, because every handler dereferences step, and it moves this section's property-change
 * registration onto the newly selected step model.
 */
package com.talrero.process.editor.properties.ui;

import com.softwareag.is.floweditor.FlowServiceCreationWizard;
import com.softwareag.is.ui.navigator.NavigatorHelper;
import com.softwareag.is.ui.navigator.chooser.ISAssetChooserDialog;
import com.softwareag.is.ui.navigator.input.ISAssetEditorInput;
import com.softwareag.is.ui.navigator.model.ISServerNode;
import com.softwareag.is.ui.wsdeditor.WSCCreationWizard;
import com.talrero.process.editor.ProcessEditor;
import com.talrero.process.editor.ProcessEditorPlugin;
import com.talrero.process.editor.dialogs.ISAssetBrowserDialog;
import com.talrero.process.editor.dialogs.ISNamespaceTree.AssetType;
import com.talrero.process.editor.figures.AbstractStepPart;
import com.talrero.process.editor.utils.IPropertiesConstants;
import com.talrero.process.editor.utils.ProcessEditorUtils;
import com.talrero.process.model.IInvokeStep;
import com.talrero.process.model.IInvokeStep.InvokeType;
import com.talrero.process.model.IStep;
import com.talrero.process.properties.util.LogicalDataItemManager;
import com.wm.app.b2b.client.ns.NSNodeStub;
import com.wm.lang.flow.FlowService;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSService;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.LinkedList;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.tabbed.AbstractPropertySection;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

/**
 * Listens to the selected step model so invokeId changes can mark the editor dirty; the listener
 * is removed in setInput when the step changes and again in dispose.
 */
public class ISServicePropertySection extends AbstractPropertySection implements IPropertiesConstants, PropertyChangeListener {

	// section widgets
	private Text serviceId;
	/**
	 * Null until setInput receives an AbstractStepPart; refresh and all widget handlers assume it
	 * is set.
	 */
	private AbstractStepPart step;
    private TabbedPropertySheetPage page;
    /**
     * Assigned only in the New button handler, from the active workbench editor, so propertyChange
     * can mark nothing dirty before New has been pressed once.
     */
    private ProcessEditor editor;
    private Button editButton;
    /**
     * ISSvcBtn and WSBtn carry their InvokeType in setData, which the shared btnListener reads
     * back.
     */
    private Button ISSvcBtn;
    private Button WSBtn;

    /**
     * Supplies the auto-add and auto-replace flags checked by updateInputsOutputs.
     */
    final IPreferenceStore store = ProcessEditorPlugin.getDefault().getPreferenceStore();

	/**
	 * Runs on every text change, including programmatic setText calls, pushing the text into the
	 * step's properties and keeping View enabled only while the field is non-empty.
	 */
	private ModifyListener listener = new ModifyListener() {

		@Override
		public void modifyText(ModifyEvent arg0) {
			IPropertySource properties = (IPropertySource) step.getAdapter(IPropertySource.class);
			properties.setPropertyValue("serviceId", serviceId.getText());

			// Only the exact empty string disables View; a field holding just spaces leaves it
			// enabled.
			if(serviceId.getText().equals(""))
            {
                 editButton.setEnabled(false);
            }
            else
            {
                editButton.setEnabled(true);
            }
		}
	};

	/**
	 * Both markers are used only by setInvokeLocation to turn an http origin URI into a registry
	 * location.
	 */
	private static final String INO_DAV_INO_DAV = "ino:dav/ino:dav";
	private static final String CENTRASITE_UDDI_PREFIX = "centrasite://uddi:";

	/**
	 * Shared by both radio buttons, so it copies the InvokeType stored on whichever button fired
	 * into the invoke step.
	 */
	private SelectionListener btnListener = new SelectionListener()
    {
            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
            }

            @Override
            public void widgetSelected(SelectionEvent e) {

                    if(e.getSource() instanceof Button){

                            IStep model = (IStep) step.getModel();
                            if(model != null && model instanceof IInvokeStep)
                            {
                                    IInvokeStep invokeStep = (IInvokeStep) model;
                                    invokeStep.setInvokeType((InvokeType) ((Button) e.getSource()).getData());
                            }

                    }
            }
	};

	/**
	 * This is where the UI is created for the service ID field.
	 */
	public void createControls(Composite parent, final TabbedPropertySheetPage aTabbedPropertySheetPage) {
		super.createControls(parent, aTabbedPropertySheetPage);

        // A FormLayout lets the group and the label created at the end of this method be placed
        // against each other with FormAttachments.
        parent.setLayout(new FormLayout());

        page = aTabbedPropertySheetPage;

        Group composite = getWidgetFactory().createGroup(parent, "");
		composite.setLayout(new GridLayout());
		FormData data = new FormData();
		// The group starts after the fixed label width plus 6 pixels, leaving room for the label
		// that is attached to its left edge below.
		data.left = new FormAttachment(0, FIXED_LABEL_WIDTH + 6);
		data.right = new FormAttachment(100, -11);
		data.top = new FormAttachment(0, 4);
		data.bottom = new FormAttachment(100, -4);
		composite.setLayoutData(data);


		//IS or WS Buttons composite
        Composite btnComposite = getWidgetFactory().createComposite(composite);
        // Two columns so the IS and web service radio buttons sit side by side.
        btnComposite.setLayout(new GridLayout(2, false));

		ISSvcBtn = getWidgetFactory().createButton(btnComposite, Messages.getString("ISServicePropertySection.service.isService"), SWT.RADIO); //$NON-NLS-1$
		ISSvcBtn.setData(InvokeType.ISSERVICE);
		ISSvcBtn.addSelectionListener(btnListener);

		WSBtn = getWidgetFactory().createButton(btnComposite, Messages.getString("ISServicePropertySection.service.webService"), SWT.RADIO); //$NON-NLS-1$
		WSBtn.setData(InvokeType.WEBSERVICE);
		WSBtn.addSelectionListener(btnListener);

		Composite serviceField = getWidgetFactory().createFlatFormComposite(composite);
		serviceField.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		// Four columns: the id text, then the Browse, New and View buttons.
		serviceField.setLayout(new GridLayout(4, false));

		serviceId = getWidgetFactory().createText(serviceField, ""); //$NON-NLS-1$
		GridData gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		serviceId.setLayoutData(gridData);
		serviceId.addModifyListener(listener);

		// Regeneration runs once per edit session: the text captured on focus gain is compared
		// with the text on focus loss, so typing alone never rebuilds inputs and outputs.
		serviceId.addFocusListener(new FocusListener() {

		    String oldService = null;
		    String newService = null;

            @Override
            public void focusGained(FocusEvent e) {

                // Non-invoke steps are skipped here, and focusLost skips them the same way, so a
                // stale oldService is never compared.
                if(! (step.getStepModel() instanceof IInvokeStep)){
                    return;
                }

                // save to see focus change
                oldService = serviceId.getText();
            }

            @Override
            public void focusLost(FocusEvent e) {

                if(! (step.getStepModel() instanceof IInvokeStep)){
                    return;
                }

                // get current value of service
                newService = serviceId.getText();

                updateInputsOutputs(oldService, newService);
            }

		});

		Button browseButton = getWidgetFactory().createButton(serviceField, Messages.getString("ButtonLabel.browse"), SWT.FLAT); //$NON-NLS-1$
		gridData = new GridData(SWT.END, SWT.CENTER, false, false);
		browseButton.setLayoutData(gridData);
		browseButton.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}

			@Override
			public void widgetSelected(SelectionEvent e) {
                // The browser opens on the step's logical server, filtered to web services or IS
                // services by the current invoke type, and expanded to the id already in the
                // field.
                IStep model = (IStep) step.getModel();
				if(model != null && model instanceof IInvokeStep){

					ISAssetBrowserDialog dialog = null;

					IInvokeStep invokeStep = (IInvokeStep) model;
					InvokeType invokeType = invokeStep.getInvokeType();
					if(invokeType.equals(InvokeType.WEBSERVICE)){
						dialog = new ISAssetBrowserDialog(composite.getShell(),
						        step.getStepModel().getLogicalServer(), AssetType.WEB_SERVICE);
					}
					else{
					 	dialog = new ISAssetBrowserDialog(composite.getShell(),
					 	        step.getStepModel().getLogicalServer(), AssetType.IS_SERVICE);
					}

					dialog.setExpansionPath(serviceId.getText());
					dialog.open();

					// Only do something if the user clicked 'OK'
		            if (dialog.getReturnCode() == Window.OK)
		            {

		              Object obj = dialog.getSelectedISNode();
		              String originURI = ""; 

		              // The origin URI comes from an NSService or from an NSNodeStub's namespace
		              // name; setInvokeLocation ignores an empty URI, so other node types leave
		              // the location unchanged.
		              if(obj instanceof NSService)
		              {
		                NSService svc = (NSService) obj;

		                originURI = svc.getOriginURI();

		                setInvokeLocation(invokeStep,originURI);

		              }

		              if(obj instanceof NSNodeStub)
		              {
		                originURI = ((NSNodeStub) obj).getNSName().getValue();

		                setInvokeLocation(invokeStep,originURI);
		              }

		              String oldServiceId = serviceId.getText();

		              String name = "";
		              // The dialog's result string wins when non-empty; otherwise the origin URI
		              // becomes the id, and it stays "" for node types handled by neither branch.
		              if(dialog.getResult() != null && !(dialog.getResult().isEmpty())){
		                name = dialog.getResult();
		              } else {
		                name = originURI;
		              }

		              serviceId.setText(name);

                      String newServiceId = serviceId.getText();

                      // The id before and after setText are compared, so reselecting the current
                      // service leaves the logical items untouched.
                      updateInputsOutputs(oldServiceId, newServiceId);
		            }
				}

			}

		});

		Button newButton = getWidgetFactory().createButton(serviceField, Messages.getString("ButtonLabel.new"), SWT.FLAT); //$NON-NLS-1$
		gridData = new GridData(SWT.END, SWT.CENTER, false, false);
		newButton.setLayoutData(gridData);
		newButton.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}

			@Override
			public void widgetSelected(SelectionEvent e) {

			    // Captures the active ProcessEditor so later invokeId changes can mark it dirty.
			    IEditorPart activeEditor = ProcessEditorPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
	            if(activeEditor != null && activeEditor instanceof ProcessEditor){
	                editor = (ProcessEditor) activeEditor;
	            }

                IStep model = (IStep) step.getModel();
				if(model != null && model instanceof IInvokeStep){

					IInvokeStep invokeStep = (IInvokeStep) model;
	                InvokeType invokeType = invokeStep.getInvokeType();

	                // if this is a web service, then launch the WSC Creation Wizard
					if(invokeType.equals(InvokeType.WEBSERVICE)){

					    // The wizard starts with no workbench selection, so nothing is
					    // preselected.
					    IStructuredSelection selection = StructuredSelection.EMPTY;

	                    // Create and invoke the Wizard
	                    WSCCreationWizard wizard = new WSCCreationWizard();
	                    wizard.init(ProcessEditorPlugin.getDefault().getWorkbench(), selection);
	                    WizardDialog dialog = new WizardDialog(ProcessEditorPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
	                    dialog.create();
	                    dialog.open();

	                    if (dialog.getReturnCode() == Window.OK) {
	                        // get the newly created connector services
	                        ArrayList<NSService> services = wizard.getConnectors();
	                        // if the user cancelled the creation of the transaction services.
	                        if (services == null || services.isEmpty()) {
	                            // If the wizard returns no connectors, the step is left unchanged.
	                            return;
	                        }

	                        // show the ISAssetChooserDialog so that the user can select one of the newly created
	                        // services
	                        invokeISAssetChooserDialog(services,invokeStep);
	                    }
					}

					// otherwise, this is an IS service, then launch the Flow Service Creation Wizard
					else {
						FlowServiceCreationWizard wizard = new FlowServiceCreationWizard();
						// Only the workbench and the step's logical server are passed; every
						// schema argument is null.
						wizard.initWithSchema(page.getSite().getWorkbenchWindow().getWorkbench(),
						        step.getStepModel().getLogicalServer(),null, null, null, null, null);

						WizardDialog dialog = new WizardDialog(composite.getShell(), wizard);
						dialog.open();

						// Only do something if the user clicked 'OK'
						if (dialog.getReturnCode() == Window.OK) {

							FlowService flowSvc = wizard.getFlowService();

							String oldService = serviceId.getText();

							// add the service to the serviceID field
							serviceId.setText(flowSvc.getNSName().getFullName());

						    String newService = serviceId.getText();

						    // set the step name to be the name of the new flow service
	                        step.getStepModel().setName(
	                                flowSvc.getNSName().getNodeName().toString());

						    updateInputsOutputs(oldService, newService);

						}
					}
				}

			}

		});

		editButton = getWidgetFactory().createButton(serviceField, Messages.getString("ButtonLabel.view"), SWT.FLAT); //$NON-NLS-1$
		gridData = new GridData(SWT.END, SWT.CENTER, false, false);
		editButton.setLayoutData(gridData);
		editButton.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}

			@Override
			public void widgetSelected(SelectionEvent e) {

			    // Defaults to IS_SERVICE and switches only for web service invoke steps, so a
			    // non-invoke step opens the IS service editor.
			    AssetType assetType = AssetType.IS_SERVICE;

		        // get the invoke type to determine which asset editor to launch
                IStep model = (IStep) step.getModel();
                if(model != null && model instanceof IInvokeStep)
                {
					InvokeType invokeType =  ((IInvokeStep) model).getInvokeType();
					if(invokeType.equals(InvokeType.WEBSERVICE))
					{
						assetType = AssetType.WEB_SERVICE;
					}

			    }

			    ProcessEditorUtils.launchISAssetEditor(step.getStepModel().getLogicalServer(), serviceId.getText(), assetType);
			}

		});

		data = new FormData();
		data.left = new FormAttachment(0, 0);
		// The label ends 6 pixels left of the group and is vertically centered on it.
		data.right = new FormAttachment(composite, -6);
		data.top = new FormAttachment(composite, 0, SWT.CENTER);
		CLabel fieldLabel = getWidgetFactory().createCLabel(parent,
				Messages.getString("ISServicePropertySection.properties.serviceId")); //$NON-NLS-1$
		fieldLabel.setLayoutData(data);
		fieldLabel.setAlignment(SWT.RIGHT);
		fieldLabel.setToolTipText(Messages.getString("ISServicePropertySection.servicename.tooltip")); //$NON-NLS-1$
	}

	@Override
	public void refresh() {
		super.refresh();

		// Reloads the field from the step's properties and mirrors the invoke type in the radio
		// buttons; an invoke type that is neither value leaves both buttons as they were.
		IPropertySource properties = (IPropertySource) step.getAdapter(IPropertySource.class);
		serviceId.removeModifyListener(listener);
		Object value = properties.getPropertyValue("serviceId");
		// The listener is attached again before setText, so loading the value also writes it back
		// through the property source and sets View's enabled state.
		serviceId.addModifyListener(listener);
		serviceId.setText(value == null ? "" : value.toString()); //$NON-NLS-1$

		IStep model = (IStep) step.getModel();
		if(model != null && model instanceof IInvokeStep){

			IInvokeStep invokeStep = (IInvokeStep) model;
			if(invokeStep.getInvokeType().equals(InvokeType.ISSERVICE)){
				ISSvcBtn.setSelection(true);
				WSBtn.setSelection(false);
			}
			else if(invokeStep.getInvokeType().equals(InvokeType.WEBSERVICE)){
				WSBtn.setSelection(true);
				ISSvcBtn.setSelection(false);
			}

		}

	}

	@Override
	public void setInput(IWorkbenchPart part, ISelection selection) {
		super.setInput(part, selection);
		// Only the first selected element is used, and the old step's listener is removed before
		// switching, so the section observes exactly one step model.
		if (selection instanceof IStructuredSelection) {
			Object input = ((IStructuredSelection) selection).getFirstElement();
			if (input instanceof AbstractStepPart) {

			    if(step != null){
	                step.getStepModel().removePropertyChangeListener(this);
	            }

				step = (AbstractStepPart) input;

				step.getStepModel().addPropertyChangeListener(this);

                // Forwards the selection to the page itself after the step is switched.
                page.selectionChanged(part, selection);

			}
		}
	}

    /**
     * PropertyChangeListener to listen for changes to the step model. This is notification that a new invokeID was added
     *
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {

        // Only invokeId changes count, and only once editor has been captured by the New handler.
        if(evt.getPropertyName().equals("invokeId") && editor != null){
            editor.setDirty(true);
        }
    }

    /**
     * Removes the listener from the step model when the section is disposed.
     */
    @Override
    public void dispose(){
        super.dispose();

        if(step != null){
            step.getStepModel().removePropertyChangeListener(this);
        }

    }

    /**
     * Rebuilds logical inputs and outputs when an invoke step's service id really changes; it
     * returns early for non-invoke steps, a null or blank old or new id, equal ids, or auto-add
     * switched off. For example, going from "a:b" to "a:c" with auto-add on and auto-replace off
     * adds the new service's items to the existing lists, and a first assignment from "" does
     * nothing.
     */
    public void updateInputsOutputs(String oldService, String newService){

        if(!(step.getStepModel() instanceof IInvokeStep)){
            return;
        }

        if(oldService == null || oldService.trim().length() == 0 ||
           newService == null || newService.trim().length() == 0){
            return;
        }

        // make sure there was a change to the invoke ID
        if(oldService.equals(newService))
        {
            return;
        }

        // get the invoke step
        IInvokeStep invokeStep = (IInvokeStep) step.getStepModel();

        // check if auto add is enabled
        if (!(store.getBoolean("pref_auto_add_logical_items"))){
            return;
        }

        // if auto replace is enabled, then clear the existing outputs and inputs of step
        if (store.getBoolean("pref_auto_replace_existing_logical_items")) {
            // With auto-replace on, both lists are replaced with empty ones before the manager
            // adds items, so only the new service's items remain.
            invokeStep.setOutputLogicalDataList(new LinkedList<>());
            invokeStep.setInputLogicalDataList(new LinkedList<>());
        }

        // The manager is shared, so the step and the data source must be set before the add calls,
        // which act on whatever step was set last.
        LogicalDataItemManager ldManager = LogicalDataItemManager.getInstance();

        //set the step
        ldManager.setStep(invokeStep);

        //input logical items are from IS
        ldManager.setLogicalDataItemSource(LogicalDataItemManager.dataSource.IS);

        // Inputs and outputs are added in that order, both from the IS source set above.
        ldManager.addLogicalDataItemInputs();
        ldManager.addLogicalDataItemOutputs();

        //refresh the section
        refresh();

    }

    /**
     * Lets the user pick one of the connectors just created and makes it the step's web service
     * target. It does nothing if the list is empty or no server node matches the step's logical
     * server name. The chooser opens on the first connector and filters to service content. Only
     * OK with a chosen asset changes the step.
     */
    private void invokeISAssetChooserDialog(ArrayList<NSService> connectors, IInvokeStep invokeStep) {

        if (connectors == null || connectors.isEmpty()) {
            return;
        }

        String logicalServer = invokeStep.getLogicalServer();

        // find the server node for the logical server
        ISServerNode serverNode = NavigatorHelper.getInstance()
                .findServerNodeForName(logicalServer);

        if (serverNode == null) {
            return;
        }

        ISAssetChooserDialog isDialogChooser = new ISAssetChooserDialog(
                null,
                Messages.getString("ISAssetChooserDialog.title.webServiceConnector"), //$NON-NLS-1$
                new ISAssetEditorInput(serverNode, (NSNode) connectors.get(0)),
                connectors.get(0).getNSName().toString(),
                new String[] { "com.softwareag.is.core.serviceContentType" }, //$NON-NLS-1$
                false);

        String wsConnector = null;
        int rc = isDialogChooser.open();
        // Only OK is taken as the confirm result. Any other result leaves the step
        // untouched.
        if (rc == Window.OK) {
            NSNode selectedAsset = isDialogChooser.getSelectedAsset();
            wsConnector = selectedAsset.getNSName().toString();
        }

        if (wsConnector != null) {
            // set the step type to be web service
            invokeStep.setInvokeType(InvokeType.WEBSERVICE);

            // The invoke id is read before and after the change so updateInputsOutputs sees the
            // transition, and the text field is reloaded only through the refresh at its end.
            String oldService = invokeStep.getInvokeId();

            // set the invoke ID to the selected ws connector
            invokeStep.setInvokeId(wsConnector);

            String newService = invokeStep.getInvokeId();

            // set the step name to be the name of the new Web Service Connector service
            invokeStep.setName(wsConnector.substring(wsConnector.indexOf(":")+1));

            updateInputsOutputs(oldService, newService);
        }
    }

	protected void setInvokeLocation(IInvokeStep invokeStep, String originURI) {
		if(originURI == null || originURI.equals("")){
		  return;
		}

		// check the provided URI
		if(originURI.startsWith("http://")){

		  int index = originURI.indexOf(INO_DAV_INO_DAV);

		  // If host doesn't host the asset, return
		  if (index == -1) return;

		  int uddiStartIndex = originURI.indexOf("uddi_");

		  // If host is not registered in UDDI, return
		  if (uddiStartIndex == -1) return;

		  int uddiEndIndex = originURI.lastIndexOf("/");

		  // If the last slash comes before "uddi_", no key can be cut out and the location is left
		  // unchanged.
		  if(uddiEndIndex > uddiStartIndex){
		    String uddi = originURI.substring(uddiStartIndex + 5, uddiEndIndex);

		  //set the invoke value and prepend the centrasite to it
		     invokeStep.setInvokeLocation(CENTRASITE_UDDI_PREFIX + uddi);
		  }

		}
		else{
		  invokeStep.setInvokeLocation(originURI);
		}
	}
}
