// Stand-in for the vendor's com.softwareag.is.floweditor.FlowServiceCreationWizard: the IDE wizard
// that creates a new flow service on an Integration Server. One page asks for the package, folder
// and service name; finishing creates the (empty) flow service on the logical server's server.
package com.softwareag.is.floweditor;

import com.softwareag.is.core.iscomm.server.ServerConnection;
import com.softwareag.is.core.logicalservers.LogicalServer;
import com.softwareag.is.core.servers.ServerConfigurationManager;
import com.wm.app.b2b.client.Query;
import com.wm.lang.flow.FlowService;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSPackage;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSServiceType;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

public class FlowServiceCreationWizard extends Wizard implements INewWizard {

    private String logicalServer;
    private String packageName;
    private String folderName;
    private String serviceName;
    private FlowService flowService;
    private Page page;

    public FlowServiceCreationWizard() {
        setWindowTitle("New Flow Service");
    }

    public void init(IWorkbench workbench, IStructuredSelection selection) {
    }

    /** Presets the server and the names; the signature records are not used by this stand-in. */
    public void initWithSchema(IWorkbench workbench, String logicalServer, String packageName, String folderName,
            String serviceName, NSRecord input, NSRecord output) {
        this.logicalServer = logicalServer;
        this.packageName = packageName;
        this.folderName = folderName;
        this.serviceName = serviceName;
    }

    public void addPages() {
        page = new Page();
        addPage(page);
    }

    public boolean performFinish() {
        try {
            ServerConnection connection = connection(logicalServer);
            Query query = connection.getQuery();
            NSPackage pkg = query.getPackage(page.packageText.getText().trim());
            if (pkg == null) {
                page.setErrorMessage("No package " + page.packageText.getText().trim() + " on " + logicalServer);
                return false;
            }
            String folder = page.folderText.getText().trim();
            makeFolders(query, pkg, folder);
            NSName name = NSName.create(folder + ":" + page.nameText.getText().trim());
            flowService = (FlowService) query.createService(pkg, name, NSServiceType.create("flow", null));
            query.makeNode(flowService);
            return true;
        } catch (Exception e) {
            page.setErrorMessage(String.valueOf(e.getMessage()));
            return false;
        }
    }

    public FlowService getFlowService() {
        return flowService;
    }

    /** The connection of the named logical server, connected. */
    public static ServerConnection connection(String logicalServer) throws Exception {
        for (LogicalServer server : ServerConfigurationManager.getLogicalServers()) {
            if (server.getLogicalServer().equals(logicalServer)) {
                ServerConnection connection = server.getServerConnection();
                if (!connection.isConnected()) {
                    connection.connect();
                }
                return connection;
            }
        }
        throw new Exception("No logical server " + logicalServer);
    }

    /** Creates the folder and those above it that do not exist yet, in the package. */
    public static void makeFolders(Query query, NSPackage pkg, String folder) throws Exception {
        String[] parts = folder.split("\\.");
        String path = "";
        for (int i = 0; i < parts.length; i++) {
            path = (i == 0) ? parts[i] : path + "." + parts[i];
            if (!query.nodeExists(NSName.create(path))) {
                query.makeNode(query.createInterface(pkg, NSName.create(path)));
            }
        }
    }

    /** A label and a text field holding the value (none for null), in a two-column page. */
    public static Text field(Composite composite, String label, String value) {
        new Label(composite, SWT.NONE).setText(label);
        Text text = new Text(composite, SWT.BORDER);
        text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        text.setText(value != null ? value : "");
        return text;
    }

    private class Page extends WizardPage {
        Text packageText;
        Text folderText;
        Text nameText;

        Page() {
            super("flowService");
            setTitle("Flow Service");
            setDescription("Create a flow service on " + logicalServer);
        }

        public void createControl(Composite parent) {
            Composite composite = new Composite(parent, SWT.NONE);
            composite.setLayout(new GridLayout(2, false));
            packageText = field(composite, "Package:", packageName);
            folderText = field(composite, "Folder:", folderName);
            nameText = field(composite, "Name:", serviceName);
            setControl(composite);
        }
    }
}
