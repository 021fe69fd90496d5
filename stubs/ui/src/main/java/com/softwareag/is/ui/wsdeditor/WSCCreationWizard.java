// Stand-in for the vendor's com.softwareag.is.ui.wsdeditor.WSCCreationWizard: the IDE wizard that
// makes a consumer web service descriptor from a WSDL, with one web service connector per
// operation. One page asks for the logical server, WSDL URL, package and folder; finishing stores
// the descriptor "folder:name" and the (empty) connectors "folder.name_connectors:portType_operation"
// on the server, name being the WSDL file name.
package com.softwareag.is.ui.wsdeditor;

import com.softwareag.is.floweditor.FlowServiceCreationWizard;
import com.softwareag.is.core.logicalservers.LogicalServer;
import com.softwareag.is.core.servers.ServerConfigurationManager;
import com.wm.app.b2b.client.Query;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSPackage;
import com.wm.lang.ns.NSService;
import com.wm.lang.ns.NSServiceType;

import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;

import javax.wsdl.Definition;
import javax.wsdl.Operation;
import javax.wsdl.PortType;
import javax.wsdl.factory.WSDLFactory;
import javax.wsdl.xml.WSDLReader;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

public class WSCCreationWizard extends Wizard implements INewWizard {

    private final ArrayList<NSService> connectors = new ArrayList<NSService>();
    private Page page;

    public WSCCreationWizard() {
        setWindowTitle("New Web Service Descriptor");
    }

    public void init(IWorkbench workbench, IStructuredSelection selection) {
    }

    public void addPages() {
        page = new Page();
        addPage(page);
    }

    public boolean performFinish() {
        connectors.clear();
        try {
            Query query = FlowServiceCreationWizard.connection(page.serverText.getText().trim()).getQuery();
            NSPackage pkg = query.getPackage(page.packageText.getText().trim());
            if (pkg == null) {
                page.setErrorMessage("No package " + page.packageText.getText().trim());
                return false;
            }
            URL url = new URL(page.urlText.getText().trim());
            WSDLReader reader = WSDLFactory.newInstance().newWSDLReader();
            reader.setFeature("javax.wsdl.verbose", false);
            Definition definition = reader.readWSDL(url.toString());

            String folder = page.folderText.getText().trim();
            String name = url.getPath().substring(url.getPath().lastIndexOf('/') + 1);
            if (name.lastIndexOf('.') > 0) {
                name = name.substring(0, name.lastIndexOf('.'));
            }
            name = safe(name);
            FlowServiceCreationWizard.makeFolders(query, pkg, folder);
            NSName wsdName = NSName.create(folder + ":" + name);
            if (!query.nodeExists(wsdName)) {
                query.makeNode(query.createWSD(pkg, wsdName));
            }
            String connectorFolder = folder + "." + name + "_connectors";
            FlowServiceCreationWizard.makeFolders(query, pkg, connectorFolder);
            for (Iterator<?> types = definition.getPortTypes().values().iterator(); types.hasNext();) {
                PortType portType = (PortType) types.next();
                for (Iterator<?> ops = portType.getOperations().iterator(); ops.hasNext();) {
                    Operation operation = (Operation) ops.next();
                    NSName connectorName = NSName.create(connectorFolder + ":"
                            + safe(portType.getQName().getLocalPart() + "_" + operation.getName()));
                    NSService connector = (NSService) query.getNode(connectorName);
                    if (connector == null) {
                        connector = query.createService(pkg, connectorName, NSServiceType.create("flow", null));
                        query.makeNode(connector);
                    }
                    connectors.add(connector);
                }
            }
            return true;
        } catch (Exception e) {
            page.setErrorMessage(String.valueOf(e.getMessage()));
            return false;
        }
    }

    public ArrayList<NSService> getConnectors() {
        return connectors;
    }

    private static String safe(String name) {
        StringBuilder sb = new StringBuilder();
        for (char c : name.toCharArray()) {
            sb.append(Character.isLetterOrDigit(c) || c == '_' ? c : '_');
        }
        return sb.toString();
    }

    private class Page extends WizardPage {
        Text serverText;
        Text urlText;
        Text packageText;
        Text folderText;

        Page() {
            super("webServiceDescriptor");
            setTitle("Web Service Descriptor");
            setDescription("Create a web service descriptor and its connectors from a WSDL");
        }

        public void createControl(Composite parent) {
            Composite composite = new Composite(parent, SWT.NONE);
            composite.setLayout(new GridLayout(2, false));
            LogicalServer server = ServerConfigurationManager.getDefaultLogicalServer();
            serverText = FlowServiceCreationWizard.field(composite, "Logical server:",
                    server != null ? server.getLogicalServer() : "");
            urlText = FlowServiceCreationWizard.field(composite, "WSDL URL:", "");
            packageText = FlowServiceCreationWizard.field(composite, "Package:", "");
            folderText = FlowServiceCreationWizard.field(composite, "Folder:", "");
            setControl(composite);
        }
    }
}
