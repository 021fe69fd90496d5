package com.talrero.process.editor.wizards;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.wizards.datatransfer.FileSystemExportWizard;

/**  
 *	Wizard that exports the selected process designer files
 */
public class ExportProcessWizard extends FileSystemExportWizard {
	
    ExportProcessWizardPage mainPage;
	/**
	 * Initial selection when activating wizard
	 */
    private IStructuredSelection selection;
    
    /**
     * Finishes the wizard by delegating to the main page.
     */
    public boolean performFinish() {
        
        // Returns false so the wizard stays open when the page reports failure.
        if (!mainPage.finish())
            return false;
        
        return true;
    }

    /**
     * Overriden in order to restrict the initial selection to process files
     * (non-Javadoc)
     * @see org.eclipse.ui.IWorkbenchWizard#init(org.eclipse.ui.IWorkbench, org.eclipse.jface.viewers.IStructuredSelection)
     */
	public void init(IWorkbench workbench,IStructuredSelection selection) {
        /* Insure only .process files can be selected */
        this.selection = null;
        // Only adaptables that resolve to an IFile with the "process" extension are kept; folders,
        // projects and other file types are dropped.
        List<IResource> selectedResources = new LinkedList<IResource>();
        Iterator<?> elements = selection.iterator();
        while (elements.hasNext()) {
            Object next = elements.next();
            if (next instanceof IAdaptable) {
                IFile resource = ((IAdaptable) next).getAdapter(IFile.class);
                if (resource != null && "process".equals(resource.getFileExtension())) { //$NON-NLS-1$
                    selectedResources.add(resource);
                }
            }
        }
        // When nothing qualifies the selection stays null rather than empty, and that null is what
        // addPages passes to the page.
        if (!selectedResources.isEmpty()) {
            this.selection = new StructuredSelection(selectedResources);
        }
        setWindowTitle(Messages.getString("ProcessExportWizard.title")); //$NON-NLS-1$
        setNeedsProgressMonitor(true);
	}
        
    /**
     * Adds child pages to the wizard.
     */
    public void addPages() {
        // Relies on init having run first, since this.selection is set there.
        mainPage = new ExportProcessWizardPage(Messages.getString("ProcessExportWizard.pageTitle"),  this.selection); //$NON-NLS-1$
        addPage(mainPage);
    }
	
}
