/*
 * Imports a process model into the workspace from a single wizard page. On finish it creates the
 * design file, then the matching config file, then copies the JPG and SVG images, and finally
 * opens the design file in the editor. Each step reads names and paths from the page and calls the
 * page's createNewFile to make the workspace resource. The page is built in init and added in
 * addPages, so init must run first. An existing design or config file is replaced only after the
 * user agrees to overwrite it, and the old file is deleted with its local history kept.
 */
package com.talrero.process.editor.wizards;

import com.talrero.process.editor.ProcessEditor;
import com.talrero.process.editor.marker.ProcessMarkerManager;
import com.talrero.process.model.BpdFactory;
import com.talrero.process.model.BpdSerializationException;
import com.talrero.process.model.IBpdFactory;
import com.talrero.process.model.IBusinessProcessDiagram;
import com.talrero.process.model.validator.ModelErrorInfo;
import com.talrero.process.model.validator.ProcessModelValidator;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IImportWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.intro.IIntroManager;
import org.eclipse.ui.intro.IIntroPart;

/**
 * The ImportProcessWizard is the wizard responsible for importing existing
 * process models together with their config and image files.
 */
@SuppressWarnings("restriction")
public class ImportProcessWizard extends Wizard implements IImportWizard {

    /**
     * the single page of this wizard
     */
    public ImportProcessWizardPage mainPage;

    /**
     * reference to the workbench singleton instance
     */
    private IWorkbench workbench;

    /**
     * whether or not the new process should be opened in the editor after it
     * has been created.
     */
    private boolean shouldOpen = true;

    /**
     * Set by importDesignFile, opened by openProcess and returned by getEditorFile.
     */
    private IFile processEditorFile;

    /**
     * Set only when an existing config file chosen on the page is imported into the project.
     */
    private IFile configFile;

    /**
     * the model of the opened process
     */
    IBusinessProcessDiagram bpd = null;

    /**
     * used to save wizard results when the user presses finish
     */
    @SuppressWarnings("deprecation")
    public boolean performFinish() {
        
        // Any failure while closing the welcome page is ignored, so it can never stop the import.
        try {
            closeWelcomePage();
        } catch (Throwable t) {
            // closing the welcome page is optional
        }
        
        // The && short-circuits, so the config file is only created after the design file step
        // succeeded; a declined overwrite of the design file skips it.
        boolean success = importDesignFile() && importConfigFiles();
        // Images are tried whatever the result above; their outcome only decides whether the
        // editor must regenerate them, not what performFinish returns.
        boolean imageFilesImported = importImageFiles();
        
        // The editor is opened even when success is false; the returned value alone tells the
        // wizard whether to stay open.
        openProcess(imageFilesImported);
        
        return success;
    }

    /**
     * Opens processEditorFile in its editor when shouldOpen is set and an active window and page
     * exist. For a ProcessEditor it keeps the diagram in bpd and, when no images were copied,
     * packs the diagram and saves it so that the image files get generated.
     */
    private void openProcess(boolean imageFilesImported) {

        if (shouldOpen) {
            IWorkbenchWindow workbenchWindow = workbench.getActiveWorkbenchWindow();
            try {
                if (workbenchWindow != null) {
                    IWorkbenchPage page = workbenchWindow.getActivePage();

                    if (page != null) {
                        IEditorPart editorPart = IDE.openEditor(page, processEditorFile, true);
                        
                        if (editorPart instanceof ProcessEditor) {
                            bpd = ((ProcessEditor) editorPart).getBusinessProcessDiagram();

                            // If image files were not imported, make sure they get generated
                            if (!imageFilesImported) {
                                ((ProcessEditor)editorPart).getEditor().pack();
                                ((ProcessEditor)editorPart).doSave(null);
                            }
                        }
                    }
                }
            } catch (PartInitException e) {
                // The window is non-null here, since this exception can only come from openEditor
                // inside the null check.
                MessageDialog.openError(
                        workbenchWindow.getShell(),
                        mainPage.getTitle(),
                        Messages.getString("ImportProcessWizardPage.errorWhileOpeningProcess", new Object[] { processEditorFile.getName() }) + "\n" + e.getLocalizedMessage()); //$NON-NLS-1$ //$NON-NLS-2$

            } catch (Throwable t) {
                // Other failures are only printed, so a failure to open the editor does not change
                // what performFinish returns.
                t.printStackTrace();
            }
        }
    }

    /**
     * Creates the config file next to the design file: a new default config if
     * no existing config file was chosen, otherwise the chosen file is imported
     * into the project.
     */
    private boolean importConfigFiles() {
        IPath path = mainPage.getContainerFullPath();
        IPath qualPath = path.append(mainPage.getChoosenName());
        // The config file sits beside the design file with the extension swapped, e.g. the chosen
        // name order.process becomes order.config in the same container.
        qualPath = qualPath.removeFileExtension().addFileExtension("config"); //$NON-NLS-1$

        IWorkspace workspace = ResourcesPlugin.getWorkspace();
        IFile oldFile = workspace.getRoot().getFile(qualPath);
        
        // Same overwrite protocol as importDesignFile: declining or a failed delete returns false
        // before any new file is created.
        if (oldFile.exists()) {
            boolean userSaysOverwrite = 
                MessageDialog.openQuestion(getShell(), Messages.getString("ImportProcessWizard.QuestionWindowTitle"), Messages.getString("ImportProcessWizard.OverwriteFileQuestion", new Object[]{oldFile.getFullPath()}));  //$NON-NLS-1$ //$NON-NLS-2$
            if (!userSaysOverwrite) {
                return false;
            } else {
                try {
                    // Refreshing first syncs the resource with disk; FORCE deletes even when out
                    // of sync, and KEEP_HISTORY keeps the old content in local history.
                    oldFile.refreshLocal(IResource.DEPTH_ZERO, null);
                    oldFile.delete(IResource.KEEP_HISTORY | IResource.FORCE, null);
                } catch (CoreException e) {
                    MessageDialog.openError(getShell(), Messages.getString("ImportProcessWizardPage.ErrorWindowTitle"), Messages.getString("ImportProcessWizardPage.ErrorDeletingFileResource", new Object[]{e.getLocalizedMessage(), oldFile.getFullPath().toOSString()}));  //$NON-NLS-1$ //$NON-NLS-2$
                    mainPage.resetErrorMessage();
                    return false;
                }
            }
        }

        // The page creates the workspace file; null means it could not, and the step fails.
        IFile file = mainPage.createNewFile(mainPage.getConfigFileName());
        if (file == null) {
            return false;
        }
        try
		{
			// A refresh failure is only printed and does not fail the step.
			file.refreshLocal(IResource.DEPTH_ZERO, null);
		}
		catch (CoreException e1)
		{
			e1.printStackTrace();
		}
        
        //Get file location of created file on FS
        IPath location = file.getLocation();
        // configFileExists is a page field telling whether the user picked an existing config file
        // rather than asking for a new one.
        if (!mainPage.configFileExists) {
            // A null location, meaning no local file system path, skips writing and the step still
            // reports success.
            if (location != null) {
                File file1 = location.toFile();
                try {
                    // The default config comes from a freshly built empty diagram, not from the
                    // imported model.
                    getBusinessProcessDiagram().getBusinessProcessConfig().saveToFile(file1, null);
                } catch (BpdSerializationException e) {
                    e.printStackTrace();
                    MessageDialog.openError(getShell(), Messages.getString("ImportProcessWizardPage.ErrorWindowTitle"), Messages.getString("ImportProcessWizard.ErrorWiritngToConfigFile", new Object[]{e.getLocalizedMessage(), oldFile.getFullPath().toOSString()}));  //$NON-NLS-1$ //$NON-NLS-2$
                    mainPage.resetErrorMessage();
                    return false;
                }
            }
        }
        //an existing config file was chosen, import it into the project
        else {
                try
                {
                  // The created file's own location is passed, so importExternalProcess puts a
                  // file of the same name at the project root only when none exists there yet.
                  configFile = 
                      importExternalProcess(file.getLocation(), file.getProject());
                } catch (Throwable t) {
                    t.printStackTrace();
                    MessageDialog.openError(getShell(), Messages.getString("ImportProcessWizardPage.ErrorWindowTitle"), Messages.getString("ImportProcessWizard.ErrorWiritngToConfigFile", new Object[]{t.getLocalizedMessage(), oldFile.getFullPath().toOSString()}));  //$NON-NLS-1$ //$NON-NLS-2$
                    mainPage.resetErrorMessage();
                    return false;
                }
        }
        return true;
    }

    private boolean importImageFiles() {

        // Both image names come from the page as paths on the local file system.
        File imageSourceJPG = new File(mainPage.getImageFileNameJPG());
        File imageSourceSVG = new File(mainPage.getImageFileNameSVG());

        // Images are copied only when both JPG and SVG exist; if either is missing nothing is
        // copied, and the false result makes openProcess regenerate them.
        if (imageSourceJPG.exists() && imageSourceSVG.exists()) {
            // Import JPG
            IFile file = mainPage.createNewFile(mainPage.getImageFileNameJPG());
            if (file == null) {
                return false;
            }
            try
            {
            	file.refreshLocal(IResource.DEPTH_ZERO, null);
            	// A CoreException from the refresh skips the copy for this image but still lets
            	// the SVG be processed and true be returned.
            	importExternalProcess(file.getLocation(), file.getProject());
            } catch (CoreException e1)
            {
            	e1.printStackTrace();
            }
            
            // Import SVG
            file = mainPage.createNewFile(mainPage.getImageFileNameSVG());
            if (file == null) {
                return false;
            }
            try
            {
            	file.refreshLocal(IResource.DEPTH_ZERO, null);
            	importExternalProcess(file.getLocation(), file.getProject());
            } catch (CoreException e1)
            {
            	e1.printStackTrace();
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Writes a default config, taken from a freshly built diagram, into the config file the page
     * creates, and reports whether that file was created.
     */
    private boolean createNewConfigFile() {
        IFile file = mainPage.createNewFile(mainPage.getConfigFileName());
        IPath location = file.getLocation();
        if (location != null) {
            File file1 = location.toFile();
            try {
                getBusinessProcessDiagram().getBusinessProcessConfig().saveToFile(file1, null);
            } catch (BpdSerializationException e) {
                e.printStackTrace();
                return false;
            }
        }
        if (file != null) {
            return true;
        }

        return false;
    }

    /**
     * Creates the new design file
     */
    private boolean importDesignFile() {

        // The target workspace path is the container chosen on the page plus the chosen file name.
        IPath path = mainPage.getContainerFullPath();
        IPath qualPath = path.append(mainPage.getChoosenName());

        IWorkspace workspace = ResourcesPlugin.getWorkspace();
        IFile oldFile = workspace.getRoot().getFile(qualPath);

        // An existing file is only replaced after the user confirms; declining returns false, so
        // performFinish skips the config step.
        if (oldFile.exists()) {
            boolean userSaysOverwrite = 
                MessageDialog.openQuestion(getShell(), Messages.getString("ImportProcessWizard.QuestionWindowTitle"), Messages.getString("ImportProcessWizard.OverwriteFileQuestion", new Object[]{oldFile.getFullPath()}));  //$NON-NLS-1$ //$NON-NLS-2$
            if (!userSaysOverwrite) {
                return false;
            } else {
                try {
                    oldFile.refreshLocal(IResource.DEPTH_ZERO, null);
                    oldFile.delete(IResource.KEEP_HISTORY | IResource.FORCE, null);
                } catch (CoreException e) {
                    MessageDialog.openError(getShell(), Messages.getString("ImportProcessWizardPage.ErrorWindowTitle"), Messages.getString("ImportProcessWizardPage.ErrorDeletingFileResource", new Object[]{e.getLocalizedMessage(), oldFile.getFullPath().toOSString()}));  //$NON-NLS-1$ //$NON-NLS-2$
                    mainPage.resetErrorMessage();
                    return false;
                }
            }
        }

        // createNewFile returns null on failure, which leaves processEditorFile unchanged.
        IFile file = mainPage.createNewFile(mainPage.getFileName());
        
        if (file == null) {
            return false;
        }
        processEditorFile = file;
        // Validation runs before the editor opens; see validateModel for when it has a diagram to
        // check.
        validateModel();
        return true;
    }

    /**
     * Each call builds a new, empty diagram through the factory for the .process extension; it
     * does not return the bpd field, which only openProcess fills.
     */
    public IBusinessProcessDiagram getBusinessProcessDiagram() {
        IBpdFactory bpdFactory = new BpdFactory(".process"); //$NON-NLS-1$
        IBusinessProcessDiagram bpd = bpdFactory.newBusinessProcessDiagram();
        return bpd;
    }

    /**
     * Normally, newly create process models will be opened in a processEditor
     * after the wizard exits. If the user chooses, he can specifically tell
     * this wizard not to open the process (and only create it instead).
     * 
     * @param open
     */
    public void setShouldOpen(boolean open) {
        shouldOpen = open;
    }

    /**
     * may return null if wizard not yet completed
     * 
     * @return the imported design file
     */
    public IFile getEditorFile() {
        return processEditorFile;
    }

    /**
     * The page is created here rather than in addPages, and the workbench kept here is the one
     * openProcess uses to find the active window.
     */
    public void init(IWorkbench workbench, IStructuredSelection selection) {
        this.workbench = workbench;
        setWindowTitle(Messages.getString("ImportProcessWizard.windowTitle")); //$NON-NLS-1$
        setNeedsProgressMonitor(true);
        mainPage = new ImportProcessWizardPage(Messages.getString("ImportProcessWizard.pageName"), selection); //$NON-NLS-1$
    }

    /**
     * Copies a local file into the root of the given project, creating and opening the project if
     * needed. The workspace file is named by the last segment of location, e.g. /data/models/a.jpg
     * in project P gives P/a.jpg. If that file already exists it is returned unchanged, so its
     * content is never overwritten. Any exception is printed and gives null.
     */
    public IFile importExternalProcess(IPath location, IProject project) {

        try {
            if (!project.exists()) {
                project.create(null);
            }

            if (!project.isOpen()) {
                project.open(null);
            }

            IFile file = project.getFile(location.lastSegment());
            project.refreshLocal(IResource.DEPTH_ZERO, null);

            if (!file.exists()) {
                File processFile = new File(location.toOSString());
                FileInputStream stream = new FileInputStream(processFile);
                // FORCE lets creation proceed even when a file already exists on disk at that spot
                // but not in the workspace.
                file.create(stream, IResource.FORCE, null);
                file.getProject().refreshLocal(IResource.DEPTH_ZERO, null);
            }

            return file;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.wizard.Wizard#addPages()
     */
    public void addPages() {
        // mainPage is created in init, so init must run before this adds it.
        super.addPages();
        addPage(mainPage);
    }

    /**
     * Validates the ProcessModel with the model validator to collect the 
     * existing error infos and create the new ones
     */
    void validateModel() {
        // bpd is assigned only by openProcess, which performFinish calls after importDesignFile,
        // so without a diagram from an earlier opening nothing is validated.
        if (bpd == null) {
            return;
        }
        
        ProcessModelValidator processModelValidator = new ProcessModelValidator(bpd);
        try {
            boolean valid = processModelValidator.validate();
            ArrayList<ModelErrorInfo> errors = processModelValidator.getModelErrors();
            
            // With no errors, no markers are touched, not even cleared.
            if (errors == null || errors.isEmpty()) {
                return;
            }
            
            // Markers are attached to the imported design file.
            ProcessMarkerManager processMarkerManager = 
                new ProcessMarkerManager(getBusinessProcessDiagram(), getEditorFile());
            
            // Errors are written as markers only when validate reports invalid; when it reports
            // valid, existing markers are cleared instead.
            if (!valid) {
                    processMarkerManager.logErrorMessages(errors);
            } else {
                    processMarkerManager.clearErrorMessages();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
    
    /**
     * Closes the intro part if the workbench has an intro manager; failures are printed, and
     * performFinish also ignores anything thrown here.
     */
    protected void closeWelcomePage() {
        try {
            // close the "Welcome" page (if applicable)
            IIntroManager introManager = PlatformUI.getWorkbench().getIntroManager();
            if (introManager != null) {
                IIntroPart part = introManager.getIntro();
                introManager.closeIntro(part);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
}
