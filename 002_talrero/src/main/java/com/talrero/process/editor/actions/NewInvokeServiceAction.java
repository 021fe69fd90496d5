/*
 * Menu action that creates a new service for an invoke step and binds the step to it. The invoke
 * type fixed at construction decides whether a web service connector or a flow service is created.
 * For WEBSERVICE, the connector wizard runs, then an asset chooser opens on the server node
 * matching the step's logical server. The chosen connector becomes the step's type, ID and name,
 * and LogicalDataItemManager adds its inputs and outputs. For ISSERVICE, the flow service wizard
 * runs with the step's logical server, and the new service's full name and node name are stored on
 * the step. Any other type gets no label or ID, and run() does nothing.
 */
package com.talrero.process.editor.actions;

import com.softwareag.is.floweditor.FlowServiceCreationWizard;
import com.softwareag.is.ui.navigator.NavigatorHelper;
import com.softwareag.is.ui.navigator.chooser.ISAssetChooserDialog;
import com.softwareag.is.ui.navigator.input.ISAssetEditorInput;
import com.softwareag.is.ui.navigator.model.ISServerNode;
import com.softwareag.is.ui.wsdeditor.WSCCreationWizard;
import com.talrero.process.model.IInvokeStep;
import com.talrero.process.properties.util.LogicalDataItemManager;
import com.wm.lang.flow.FlowService;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSService;

import java.util.ArrayList;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.IWorkbench;

public class NewInvokeServiceAction extends Action {

    private IInvokeStep invokeStep;

    private IWorkbench workbench;

    private IInvokeStep.InvokeType invokeType;

    public NewInvokeServiceAction(IWorkbench workbench,
            IInvokeStep invokeStep, IInvokeStep.InvokeType invokeTyep) {
        super();

        this.invokeStep = invokeStep;
        this.workbench = workbench;
        this.invokeType = invokeTyep;

        if (invokeType == IInvokeStep.InvokeType.WEBSERVICE) {
            setText(Messages.getString("NewInvokeServiceAction.wsMenuItemName"));
            setToolTipText(Messages.getString("NewInvokeServiceAction.wsMenuItemToolTip"));
            setId("newWebServiceConnectorActionId");
        } else if (invokeType == IInvokeStep.InvokeType.ISSERVICE) {
            setText(Messages.getString("NewInvokeServiceAction.flowMenuItemName"));
            setToolTipText(Messages.getString("NewInvokeServiceAction.flowMenuItemToolTip"));
            setId("newFlowServiceActionId");
        }

    }

    @Override
    public void run() {

        if (invokeType == IInvokeStep.InvokeType.WEBSERVICE) {
            // The connector wizard is initialised with an empty selection.
            IStructuredSelection selection = StructuredSelection.EMPTY;

            WSCCreationWizard wizard = new WSCCreationWizard();
            wizard.init(workbench, selection);

            WizardDialog dialog = new WizardDialog(workbench.getActiveWorkbenchWindow().getShell(), wizard);
            // JFace open() also creates the dialog when needed, which is why the flow branch calls
            // only open().
            dialog.create();
            dialog.open();

            // Cancelling either wizard leaves the step unchanged.
            boolean optionSelected = dialog.getReturnCode() == Dialog.OK;

            if (optionSelected) {
                ArrayList<NSService> services = wizard.getConnectors();
				
				if (services == null || services.isEmpty()) {
					return;
				}
				
				invokeISAssetChooserDialog(services);				
            }
        } else if (invokeType == IInvokeStep.InvokeType.ISSERVICE) {
            FlowServiceCreationWizard wizard = new FlowServiceCreationWizard();
            // Only the workbench and the step's logical server are passed; the remaining
            // initialisation arguments are null.
            wizard.initWithSchema(workbench, invokeStep.getLogicalServer(), null, null, null, null, null);

            WizardDialog dialog = new WizardDialog(workbench.getActiveWorkbenchWindow().getShell(), wizard);
            dialog.open();
            boolean optionSelected = dialog.getReturnCode() == Dialog.OK;
            if (optionSelected) {
            	FlowService flowSvc = wizard.getFlowService();

            	// The step's name is the node name alone, while its invoke ID is the full
            	// namespace name.
            	String flowName =  flowSvc.getNSName().getNodeName().toString();
                
                invokeStep.setInvokeType(invokeType);
                invokeStep.setInvokeId(flowSvc.getNSName().getFullName());
                invokeStep.setName(flowName);
            }
        }
    }

	private void invokeISAssetChooserDialog(
			ArrayList<NSService> connectors) {
		if (connectors == null || connectors.isEmpty())
			return;

		String logicalServer = this.invokeStep.getLogicalServer();
		// The server node is found by the step's logical server name; if none matches, the step is
		// left unchanged.
		ISServerNode serverNode = NavigatorHelper.getInstance()
				.findServerNodeForName(logicalServer);
		if (serverNode == null)
			return;

		// The chooser opens at the first created connector, is restricted to the service content
		// type, and has no parent shell.
		ISAssetChooserDialog isDialogChooser = new ISAssetChooserDialog(null,
				Messages.getString("ISAssetChooserDialog.title.webServiceConnector"),
				new ISAssetEditorInput(serverNode, (NSNode) connectors.get(0)),
				connectors.get(0).getNSName().toString(),
				new String[] { "com.softwareag.is.core.serviceContentType" },
				false);

		int rc = isDialogChooser.open();
		String wsConnector = null;
		
		if (rc == InputDialog.OK) {
			NSNode selectedAsset = isDialogChooser.getSelectedAsset();
            wsConnector = selectedAsset.getNSName().toString();
		}

		if (wsConnector!= null) {
			invokeStep.setInvokeType(invokeType);
			invokeStep.setInvokeId(wsConnector);
			// The name is the text after the first ':', e.g. "pkg.folder:svc" gives "svc". Without
			// a colon, indexOf returns -1, so the whole string is kept.
			invokeStep.setName(wsConnector.substring(wsConnector
					.indexOf(":") + 1));
			
			// The shared manager gets its step and data source before the input and output items
			// are added.
			LogicalDataItemManager ldManager = LogicalDataItemManager.getInstance();
			ldManager.setStep(invokeStep);
			ldManager.setLogicalDataItemSource(LogicalDataItemManager.dataSource.IS);
			ldManager.addLogicalDataItemInputs();
			ldManager.addLogicalDataItemOutputs();
        }
				
	}

}
