// Stand-in for the vendor's com.softwareag.is.ui.documenttypeeditor.DocumentTypeCreationWizard: the
// IDE wizard that creates a new document type on an Integration Server. One page asks for the
// package, folder and document type name; finishing creates the (empty) document type on the
// logical server's server.
package com.softwareag.is.ui.documenttypeeditor;

import com.softwareag.is.floweditor.FlowServiceCreationWizard;
import com.wm.app.b2b.client.Query;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSPackage;
import com.wm.lang.ns.NSRecord;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

public class DocumentTypeCreationWizard extends Wizard implements INewWizard {

    private String logicalServer;
    private String packageName;
    private String folderName;
    private String documentName;
    private NSRecord record;
    private Page page;

    public DocumentTypeCreationWizard() {
        setWindowTitle("New Document Type");
    }

    public void init(IWorkbench workbench, IStructuredSelection selection) {
    }

    /** Presets the server and the names; the schema arguments are not used by this stand-in. */
    public void initWithSchema(IWorkbench workbench, String logicalServer, String packageName, String folderName,
            String documentName, String schemaLocation, String schemaType) {
        this.logicalServer = logicalServer;
        this.packageName = packageName;
        this.folderName = folderName;
        this.documentName = documentName;
    }

    public void addPages() {
        page = new Page();
        addPage(page);
    }

    public boolean performFinish() {
        try {
            Query query = FlowServiceCreationWizard.connection(logicalServer).getQuery();
            NSPackage pkg = query.getPackage(page.packageText.getText().trim());
            if (pkg == null) {
                page.setErrorMessage("No package " + page.packageText.getText().trim() + " on " + logicalServer);
                return false;
            }
            record = makeRecord(query, pkg, page.folderText.getText().trim(), page.nameText.getText().trim());
            return true;
        } catch (Exception e) {
            page.setErrorMessage(String.valueOf(e.getMessage()));
            return false;
        }
    }

    /** Makes the document type folder:name in the package, with the folders it needs. */
    public static NSRecord makeRecord(Query query, NSPackage pkg, String folder, String name) throws Exception {
        FlowServiceCreationWizard.makeFolders(query, pkg, folder);
        NSRecord record = new NSRecord(query.getNamespace());
        record.setNSName(NSName.create(folder + ":" + name));
        record.setPackage(pkg);
        query.makeNode(record);
        return record;
    }

    /** The document type created, or null before a successful finish. */
    public NSRecord getNSRecord() {
        return record;
    }

    private class Page extends WizardPage {
        Text packageText;
        Text folderText;
        Text nameText;

        Page() {
            super("documentType");
            setTitle("Document Type");
            setDescription("Create a document type on " + logicalServer);
        }

        public void createControl(Composite parent) {
            Composite composite = new Composite(parent, SWT.NONE);
            composite.setLayout(new GridLayout(2, false));
            packageText = FlowServiceCreationWizard.field(composite, "Package:", packageName);
            folderText = FlowServiceCreationWizard.field(composite, "Folder:", folderName);
            nameText = FlowServiceCreationWizard.field(composite, "Name:", documentName);
            setControl(composite);
        }
    }
}
