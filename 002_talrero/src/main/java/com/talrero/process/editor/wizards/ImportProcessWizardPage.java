package com.talrero.process.editor.wizards;

import com.talrero.process.application.wizards.NewProcessProjectWizard;
import com.talrero.process.application.wizards.ProcessProjectContentProvider;
import com.talrero.process.application.wizards.ProcessProjectLabelProvider;
import com.talrero.process.editor.ProcessEditorPlugin;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceStatus;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.FileFieldEditor;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.actions.WorkspaceModifyOperation;
import org.eclipse.ui.dialogs.ContainerGenerator;
import org.eclipse.ui.internal.ide.IDEWorkbenchMessages;
import org.eclipse.ui.internal.ide.IDEWorkbenchPlugin;

public class ImportProcessWizardPage extends WizardPage implements Listener {

	protected FileFieldEditor editor;
	private String defaultValue = Messages.getString("ImportProcessWizardPage.0"); //$NON-NLS-1$
    protected IFile			processFile = null;
    protected IFile          configFile = null;
    boolean 				 configFileExists = false;
    private String savedErrorMessage;
	private Text txtProcessName = null;
	private ComboViewer projectList = null;
	private IStructuredSelection selection = null;

	private static final int SIZING_TEXT_FIELD_WIDTH = 250;
	private IFile newFile;
	private IPath linkTargetPath;
	private String initialFileName = null;
	
	private String problemMessage = ""; //$NON-NLS-1$
	private int problemType = PROBLEM_NONE;
	public static final int PROBLEM_NONE = 0;
	public static final int PROBLEM_RESOURCE_EMPTY = 1;
	public static final int PROBLEM_RESOURCE_EXIST = 2;
	public static final int PROBLEM_RESOURCE_CONTAINS_SEPARATOR = 3;
	public static final int PROBLEM_PATH_INVALID = 4;
	public static final int PROBLEM_CONTAINER_EMPTY = 5;
	public static final int PROBLEM_PROJECT_DOES_NOT_EXIST = 6;
	public static final int PROBLEM_NAME_INVALID = 7;
	public static final int PROBLEM_PATH_OCCUPIED = 8;
	
	boolean displayError = false;
	IProject selectedProject = null;

	/**
	 * Creates a new process import wizard page.
	 *
	 * @param pageName the name of this page
	 * @param selection the current resource selection
	 */
	public ImportProcessWizardPage(String pageName, IStructuredSelection selection) {
		super(pageName);
		this.selection = selection;
		setTitle(pageName);
		setDescription(com.talrero.process.editor.wizards.Messages.getString("ImportProcessWizardPage.importAFile")); //$NON-NLS-1$
	}

	/**
	 * Hook for advanced controls; this page adds none.
	 *
	 * @param parent the composite to create the controls in
	 */
	protected void createAdvancedControls(Composite parent) {

	}

	/**
	 * Returns the handle of the process file, or <code>null</code> if none
	 * has been set.
	 *
	 * @return the process file handle, or <code>null</code>
	 */
	public IFile getEditorFile() {
		  return processFile;
	}
	
	public IFile getConfigFile() {
		  return configFile;
	}

    public void setConfigFile(IFile configFile) {
	     this.configFile = configFile;
    }
	/**
	 * Sets the current value of the selected file field.  This method may be
	 * called to initialize the value, otherwise the default value is used.
	 * Once the field exists, a null or empty value leaves it unchanged.
	 * @param filename Default value for the filename field
	 */
	public void setSelectedFile(String filename) {
		// only change the field's value if the new one isn't null or empty
		if(null != editor) {
			// Once the field exists, null or empty input leaves it unchanged; before that any
			// value, null included, becomes the default.
			if(filename != null && !filename.equals("")) //$NON-NLS-1$
				editor.setStringValue(filename);
		} else
			defaultValue = filename;
	}

	/**
	 * Does nothing on this page.
	 */
	protected void createLinkTarget() {
	}

	/**
	 * Opens the given file for reading.
	 *
	 * @param fileName the file name
	 * @return a stream on the file's contents, or null if the file
	 * can't be found
	 */
	protected InputStream getInitialContents(String fileName) {
		  File file = new File(fileName);
		  try {
			  return new FileInputStream(file);
		  } catch (FileNotFoundException e) {
			  return null;
		  }
	}

	/**
	 * Returns the string to display in the new file specification group for
	 * entering the file location.  Subclasses may reimplement.
	 *
	 * @return the string to display in the new file specification group
	 */
	protected String getNewFileLabel() {
		return com.talrero.process.editor.wizards.Messages.getString("ImportProcessWizardPage.newFileName");//$NON-NLS-1$
	}

	/**
	 * Always reports the linked resource as valid.
	 *
	 * @return an OK status
	 */
	protected IStatus validateLinkedResource() {
		return new Status(IStatus.OK, "com.talrero.process.application", IStatus.OK,"",null); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.wizard.WizardPage#setErrorMessage(java.lang.String)
	 */
	@Override
	public void setErrorMessage(String newMessage) {
		super.setErrorMessage(newMessage);
		// Null clears the shown message but keeps the saved one, so resetErrorMessage can show the
		// last real error again.
		if (newMessage != null)
			savedErrorMessage = newMessage;
	}

	/**
	 * Restores the last non-null error message.
	 */
	public void resetErrorMessage() {
		setErrorMessage(savedErrorMessage);
	}

	/**
	 * Clears the error first so a passing page shows no error; the checks short-circuit in order,
	 * so later ones run only if earlier ones pass.
	 */
	private boolean validatePage() {
		setErrorMessage(null);
		if(validateResourceName() && validateProcessProject() && this.validateFullResourcePath()
				&& validateResourceContents()){
			setPageComplete(true);
			return true;
		}
		else{
			setPageComplete(false);
			return false;
		}
	}

	private boolean validateProcessProject(){
		boolean result = true;
		displayError = true;
		// Marks the problem but leaves problemType unchanged.
		if(projectList.getCombo().getSelectionIndex() == -1) {
			problemMessage = com.talrero.process.editor.wizards.Messages.getString("ImportReferencedProcessWizardPage.error.ProcessProjectNotSelected"); //$NON-NLS-1$
			result = false;
    	}
		return result;
    }

	public IFile createNewFile(String fileName) {
       // A ".process" name returns newFile and a ".config" name returns configFile; if that field
       // is set, the existing handle is returned and nothing is created.
       IFile file=getFileHadnle(fileName);
       if(file!=null){
    	   return file;
       }
		// create the new file
		final IPath containerPath = getContainerFullPath();
		 Path filePath = new Path(fileName);
	        // Only the last segment of the local path is kept, so the file lands directly in the
	        // project root, for example "C:/in/order.process" becomes "/proj/order.process".
	        IPath newFilePath = containerPath.append(filePath.lastSegment());
		final IFile newFileHandle = createFileHandle(newFilePath);
		// The stream is opened before the operation runs; a missing file gives null and createFile
		// then makes an empty file.
		InputStream initialContents = getInitialContents(fileName);

		// The rule covers the topmost missing ancestor, or the resource itself when the parent
		// exists, so other workspace jobs are locked out only as far as needed.
		WorkspaceModifyOperation op = new WorkspaceModifyOperation(createRule(newFileHandle)) {

			@Override
			protected void execute(IProgressMonitor monitor) throws CoreException {
				try {
					// 2000 units total: 1000 to create the containers, 1000 to create the file.
					monitor.beginTask(IDEWorkbenchMessages.WizardNewFileCreationPage_progress, 2000);
					ContainerGenerator generator = new ContainerGenerator(containerPath);
					generator.generateContainer(new SubProgressMonitor(monitor, 1000));
					createFile(newFileHandle, initialContents, new SubProgressMonitor(monitor, 1000));
				} finally {
					monitor.done();
				}
			}
	 };
		IFile processFileUpdated = null;
		    try {
				// Runs forked and cancelable; cancellation returns null.
				getContainer().run(true, true, op);
				
			} catch (InterruptedException e) {
				return null;
			} catch (InvocationTargetException e) {
				// Core failures show their status; any other exception is logged and shown as an
				// internal error. Both return null.
				if (e.getTargetException() instanceof CoreException) {
					ErrorDialog.openError(getContainer().getShell(),
							IDEWorkbenchMessages.WizardNewFileCreationPage_errorTitle, null, // no
																								// special
																								// message
							((CoreException) e.getTargetException()).getStatus());
				} else {
					IDEWorkbenchPlugin.log(getClass(), "createNewFile()", e.getTargetException());      //$NON-NLS-1$
					MessageDialog.openError(
							getContainer().getShell(),
							IDEWorkbenchMessages.WizardNewFileCreationPage_internalErrorTitle,
							NLS.bind(IDEWorkbenchMessages.WizardNewFileCreationPage_internalErrorMessage,
									e.getTargetException().getMessage()));
				}
				return null;
			}
			processFileUpdated= newFileHandle;

		return processFileUpdated;
	}
	private IFile getFileHadnle(String fileName){
		if(fileName==null||fileName.isEmpty()){
			return null;
		}
		if(fileName.endsWith(".process")){//$NON-NLS-1$
			return newFile;
		}
		else if(fileName.endsWith(".config")){//$NON-NLS-1$
			return configFile;
		}
		return null;
	}

	/**
	 * Returns the workspace file handle for the given full path. The file
	 * itself is not created.
	 * <p>
	 * This method exists for the benefit of subclasses that may need to create
	 * files in different ways.
	 * </p>
	 *
	 * @param filePath
	 *            the full path to the new file
	 * @return the file handle
	 */
	protected IFile createFileHandle(IPath filePath) {
		    return IDEWorkbenchPlugin.getPluginWorkspace().getRoot().getFile(filePath);
	}

	/**
	 * Returns a scheduling rule to create the given resource: the rule for
	 * its topmost missing ancestor, or the workspace root if no ancestor exists.
	 *
	 * @param resource
	 *            The resource that is about to be created
	 * @return The scheduling rule for creating the resource
	 */
	protected ISchedulingRule createRule(IResource resource) {
		IContainer container = resource.getParent();
		// Climbs parents until one exists; the rule is then for the child of that existing
		// ancestor, which is the topmost resource to be created.
		while (container != null) {
			if (container.exists()) {
				return resource.getWorkspace().getRuleFactory().createRule(resource);
			}
			resource = container;
			container = container.getParent();
		}
		return resource.getWorkspace().getRoot();
	}

	/**
	 * Creates a file resource given the file handle and contents.
	 * <p>
	 * This method exists for the benefit of subclasses that may need to create
	 * files in different ways.
	 * </p>
	 *
	 * @param fileHandle
	 *            the file handle to create a file resource with
	 * @param contents
	 *            the initial contents of the new file resource, or
	 *            <code>null</code> if none (the file will be empty)
	 * @param monitor
	 *            the progress monitor to show visual progress with
	 * @exception CoreException
	 *                if the operation fails
	 * @exception OperationCanceledException
	 *                if the operation is canceled
	 */

	protected void createFile(IFile fileHandle, InputStream contents, IProgressMonitor monitor) throws CoreException {
		// If a file in the local file system is given, imports that file.
		// Otherwise, creates an empty file.
		if (contents == null) {
			contents = new ByteArrayInputStream(new byte[0]);
		} 

		try {
			// Create a new file resource
			if (linkTargetPath != null) {
				// Link to the target location.
				fileHandle.createLink(linkTargetPath, IResource.ALLOW_MISSING_LOCAL, monitor);
			} else {
				// Create the file on disk.
				// Ensure that the enclosing folders exist
				IPath path = fileHandle.getFullPath();
				IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
				int numSegments = path.segmentCount();
				// Only paths deeper than project/file can need folders. For "/p/a/b/f", i runs 2
				// then 1, giving "/p/a" and then "/p/a/b", so parents come first.
				if (numSegments > 2 && !root.getFolder(path.removeLastSegments(1)).exists()) {
					// If the direct parent of the path doesn't exist, try to create the
					// necessary directories.
					for (int i = numSegments - 2; i > 0; i--) {
						IFolder folder = root.getFolder(path.removeLastSegments(i));
						if (!folder.exists()) {
							folder.create(false, true, monitor);
						}
					}
				}
				fileHandle.create(contents, false, monitor);
			}
		} catch (CoreException e) {
			// If the file already existed locally, just refresh to get contents
			if (e.getStatus().getCode() == IResourceStatus.PATH_OCCUPIED) {
				fileHandle.refreshLocal(IResource.DEPTH_ZERO, null);
			} else {
				throw e;
			}
		}

		// Cancellation is checked only after creation has finished.
		if (monitor.isCanceled()) {
			throw new OperationCanceledException();
		}
	}

	/**
	 * Sets the case-sensitive name of the file (excluding path).
	 *
	 * @param value
	 *            the case-sensitive name
	 */
	public void setFileName(String value) {
		if(editor != null)
			editor.setStringValue(value);

	}

	/**
	 * Returns the file name of the process file
	 */
	public String getFileName() {
		if(null == editor)
			return null;
		return editor.getStringValue();
	}

	String getConfigFileName() {
		String processFile = getFileName();
		// getFileName returns null when no editor exists, which would throw here; these helpers
		// must run after createControl.
		if (processFile.endsWith(".process")) { //$NON-NLS-1$
			StringBuilder configFileName = new StringBuilder();
			// Cuts at the last ".process", for example "dir/order.process" gives
			// "dir/order.config", with the directory kept.
			configFileName.append(processFile.substring(0, processFile.lastIndexOf(".process")));  //$NON-NLS-1$
			configFileName.append(".config");  //$NON-NLS-1$
			return configFileName.toString();
		} else {
			return null;
		}
	}
	
	String getImageFileNameJPG() {
		String processFile = getFileName();
		if (processFile.endsWith(".process")) { //$NON-NLS-1$
			StringBuilder configFileName = new StringBuilder();
			configFileName.append(processFile.substring(0, processFile.lastIndexOf(".process")));  //$NON-NLS-1$
			configFileName.append(".jpg");  //$NON-NLS-1$
			return configFileName.toString();
		} else {
			return null;
		}
	}
	
	String getImageFileNameSVG() {
		String processFile = getFileName();
		if (processFile.endsWith(".process")) { //$NON-NLS-1$
			StringBuilder configFileName = new StringBuilder();
			configFileName.append(processFile.substring(0, processFile.lastIndexOf(".process")));  //$NON-NLS-1$
			configFileName.append(".svg");  //$NON-NLS-1$
			return configFileName.toString();
		} else {
			return null;
		}
	}

	/**
	 * Returns the chosen name of the file (excluding path).
	 *
	 * @return the the chosen name
	 */
	public String getChoosenName() {
		// Throws if the field was never created, because getFileName then returns null.
		Path filePath = new Path(getFileName());
		return filePath.lastSegment();
	}

	/**
	 * Returns the full workspace path of the selected parent container.
	 *
	 * @return the full path of the container
	 */
	public IPath getContainerFullPath() {
		IPath result = null;
		IStructuredSelection selection = (IStructuredSelection) projectList.getSelection();
		if (selection != null) {
				Object obj = selection.getFirstElement();
				if (obj != null) {
					// we only allow projects get created at the root
					String text = ((IProject) obj).getName();
					result = new Path(text).makeAbsolute();
				}
		}
		return result;
	}

	/**
	 * Creates the controls for the file selection on this page.
	 *
	 * @param parent
	 *            the parent composite
	 */
	public void createControl(Composite parent) {
		
		Composite fileSelectionArea = new Composite(parent, SWT.NONE);
		GridData fileSelectionData = new GridData(GridData.FILL_HORIZONTAL);
		fileSelectionArea.setLayoutData(fileSelectionData);

		GridLayout fileSelectionLayout = new GridLayout();
		fileSelectionLayout.numColumns = 3;
		fileSelectionArea.setLayout(fileSelectionLayout);

		createFileSelectionControls(fileSelectionArea);
		createAvailableProjects(fileSelectionArea);
		// validatePage already sets completion; at creation an empty name fails validation, so the
		// page starts incomplete.
		setPageComplete(validatePage());
		setControl(fileSelectionArea);
	}
	
	/**
	 * Creates the choose file widgets.
	 *
	 * @param parent
	 *            the parent composite
	 */

	private void createSelectProjectControls(Composite parent) {
		editor = new FileFieldEditor("fileSelect", com.talrero.process.editor.wizards.Messages.getString("ImportProcessWizardPage.selectFile"), parent); //$NON-NLS-1$ //$NON-NLS-2$
		String[] exts = { "*.process" };//$NON-NLS-1$
		editor.setFileExtensions(exts);
		editor.setStringValue(defaultValue);
	}

	private void createFileSelectionControls(Composite parent) {
		editor = new FileFieldEditor("fileSelect", com.talrero.process.editor.wizards.Messages.getString("ImportProcessWizardPage.selectFile"), parent); //$NON-NLS-1$ //$NON-NLS-2$

		String[] exts = { "*.process" };//$NON-NLS-1$
	    editor.setFileExtensions(exts);
		// Moves the selection area to the top of its parent's child order.
		parent.moveAbove(null);
		editor.setStringValue(defaultValue);

		txtProcessName = editor.getTextControl(parent);
		txtProcessName.addListener(SWT.Modify, this);
	}
	
	/**
	 * Gets the list of available projects
	 * @return the workspace projects that have the process nature
	 */
	private ArrayList<IProject> getAvailableProjects() {
		ArrayList<IProject> processProjectList = new ArrayList<IProject>();

		IWorkspace workspace = ResourcesPlugin.getWorkspace();

		IWorkspaceRoot root = workspace.getRoot();

		IProject[] projects = root.getProjects();
		for (int i = 0; i < projects.length; i++) {
			IProject project = projects[i];
			try {
				// Projects that fail the nature check, for example closed ones, are logged and
				// left out.
				if (project.hasNature("com.talrero.sc.solutions.ui.processnature")) { //$NON-NLS-1$
					processProjectList.add(project);
				}
			} catch (CoreException e) {
				e.printStackTrace();
			}
		}
		
		return processProjectList;
	}

	private void createAvailableProjects(Composite parent) {
		Label lblProcessProject = new Label(parent, SWT.NONE);
		lblProcessProject.setText(Messages.getString("ImportProcessWizard.SelectProject")); //$NON-NLS-1$

		projectList = new ComboViewer(parent, SWT.READ_ONLY);
		projectList.getCombo().addListener(SWT.Selection, this);
		projectList.setContentProvider(new ProcessProjectContentProvider());
		projectList.setLabelProvider(new ProcessProjectLabelProvider());
		projectList.setInput(getAvailableProjects());
		
		projectList.getCombo().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		
		Button btnNewProject = new Button(parent, SWT.PUSH);
		btnNewProject.setText(Messages.getString("ImportProcessWizard.NewProject")); //$NON-NLS-1$
		btnNewProject.addSelectionListener(new NewProjectListener());
		
		// Must run after setInput, since the pre-selection is matched against the combo's input
		// list.
		selectProject();
	}

	class NewProjectListener implements SelectionListener {

		public void widgetDefaultSelected(SelectionEvent e) {
		}

		public void widgetSelected(SelectionEvent e) {
			// The project list is taken before and after the dialog, and the new project is the
			// one that did not exist before.
			ArrayList<IProject> list1 = getAvailableProjects();
			
			NewProcessProjectWizard newProcessWizard = new NewProcessProjectWizard();
			newProcessWizard.init(ProcessEditorPlugin.getDefault().getWorkbench(), null);
			WizardDialog dialog = new WizardDialog(getShell(), newProcessWizard);

			try {
				dialog.open();
			} catch (Throwable t) {
				t.printStackTrace();
				return;
			}
			// When wizard's dialog is finished, the list of projects must be updated, and the new project must be selected
			ArrayList<IProject> list2 = getAvailableProjects(); 
			// No growth means nothing was created or the dialog was cancelled, so the combo is
			// left as it was.
			if(list1!=null && list2!=null && list2.size() <= list1.size()) {
				return;
			}
		 	IProject selectProject = null;
		 	for(int i = 0; i < list2.size(); i++) {
				selectProject = list2.get(i);
				if(!list1.contains(selectProject)){
					selectedProject = selectProject; 
					break;
				}
			}
				projectList.setInput(list2);
				for(int i = 0; i < list2.size(); i++) {
					IProject project = list2.get(i);
					// Compares by identity; the workspace root gives back the same handle objects,
					// so a match is expected.
					if(selectProject == project) {
						StructuredSelection newSelection = new StructuredSelection(project);
						projectList.setSelection(newSelection, true);
						setPageComplete(validatePage());
						break;
					}
				}
			
		}

		}
	
	private void selectProject() {
		if (selection == null) {
			return;
		}
		//Get the selected project name from the IStructuredSelection value
		selectedProject = null;
		if (selection instanceof IStructuredSelection) {
			Object obj = selection.getFirstElement();
			Object input = projectList.getInput();
			
			// Before setInput there is nothing to match against, so nothing is selected.
			if(input==null || !(input instanceof ArrayList)) {
				return;
			}
			IProject passedProject = null;
			if (obj != null && obj instanceof IProject) {
				passedProject = (IProject) obj;
			} else if (obj instanceof IAdaptable) {
				Object iadapt = ((IAdaptable) obj).getAdapter(IProject.class);
				if (iadapt instanceof IProject) {
					passedProject = (IProject) iadapt;
				}
			}
			ArrayList<IProject> inputList = (ArrayList<IProject>) projectList.getInput();
			for(int i = 0; i < inputList.size(); i++) {
				IProject project = inputList.get(i);
				// Identity comparison again; on a match the combo index is selected and the
				// fallback below is skipped.
				if(passedProject == project) {
					projectList.getCombo().select(i);
					return;
				}
			}
		}
		
		// Falls back to the first project. getSelection returns a selection object, not an
		// IProject, so selectedProject stays null here.
		if (projectList.getCombo().getItemCount() > 0) {
			projectList.getCombo().select(0);
			if(null != projectList.getSelection() && projectList.getSelection() instanceof IProject)
		    	selectedProject = ((IProject)projectList.getSelection());
		}
	}

	/**
	 * Checks that the selected file starts with the XML header and the
	 * process diagram root element.
	 *
	 * @return <code>true</code> if the file looks like a process file
	 */
	private boolean validateResourceContents() {
		boolean result = false;
		InputStream input = null;
		// Only the first 110 bytes are checked, so both markers must fall inside them; a file with
		// extra whitespace or attributes ahead of the root element fails the check.
		int bufferSize = 110;
		
		try {
			// getInitialContents returns null for a missing file and BufferedInputStream then
			// throws NullPointerException, not FileNotFoundException; validateFullResourcePath
			// runs first in validatePage and handleEvent and rejects a missing file before this
			// line is reached.
			input = new BufferedInputStream(getInitialContents(getFileName()));
			byte[] buffer = new byte[bufferSize];
			int readBytes = 0;
			// A single read may return fewer bytes than are available; an empty file reads -1,
			// leaves result false and sets no problem message.
			if( (readBytes = input.read(buffer)) > 0) {
				// Decodes with the platform default charset; the markers are plain ASCII, so any
				// ASCII-compatible default matches them.
				String fileBuffer = new String(buffer, 0, readBytes);
				if (fileBuffer.contains("<?xml version=\"1.0\" encoding=\"UTF-8\"?>") && 
						fileBuffer.contains("<businessProcessDiagram xmlns=\"http://www.talrero.com/bpm/2006/\"")) {
				
					result = true;
				} else {
					problemMessage = Messages.getString("ImportProcessWizardPage.incorrectProcessFile"); //$NON-NLS-1$		    				
				}
			}

		} catch (FileNotFoundException e) {
			result = false;
		} catch (IOException e) {
			result = false;
		} finally {
			try {
				if (input != null) {
					input.close();
				}
			} catch (IOException e) {
			}
		}
		
		return result;
	}

	protected boolean validateFullResourcePath() {
		displayError = true;
		String filename = getFileName();

		if (filename != null && !filename.equals("")) { //$NON-NLS-1$

			// This is reached only for a non-empty name, so it is true only for names made of
			// whitespace, which are accepted without further checks.
			if (filename!= null && filename.trim().length() == 0) { 
				return true;
			}
			IPath path = getContainerFullPath();
			// With no project selected the path check is skipped and the name passes;
			// validateProcessProject reports the missing selection.
			if (path == null) {
				return true;
			}
			path = path.append(filename);
			IWorkspace workspace = ResourcesPlugin.getWorkspace(); 
			IStatus status = workspace.validatePath(path.toString(), IResource.FOLDER); 
			if (!status.isOK()) {
				problemType = PROBLEM_PATH_INVALID;
				problemMessage = status.getMessage();
				return false;									
			}
			// The name is resolved as a local file system path, while the workspace check above
			// appends the same name to the project path.
			File file = new File(getFileName()); 
			if (!file.exists()) {
				problemMessage = Messages.getString("ImportProcessWizard.FileDoesNotExist"); //$NON-NLS-1$
				return false;
			}
			if(path!=null){
				    // Refreshes both the stored selection and selectedProject from the combo; an
				    // empty selection gives a null first element, and the getFile call below
				    // depends on a project having been selected.
				    selection = (IStructuredSelection) projectList.getSelection();
					if (selection != null && selection instanceof IStructuredSelection) {
						IStructuredSelection ssel = selection;
						selectedProject = (IProject) ssel.getFirstElement();
					}
					selection = (IStructuredSelection) projectList.getSelection();
					if (selection != null && selection instanceof IStructuredSelection) {
						IStructuredSelection ssel = selection;
						selectedProject = (IProject) ssel.getFirstElement();
					}
					Path s = new Path(getFileName());
					IFile process = selectedProject.getFile(s.lastSegment());
					// An existing file of the same name in the project sets PROBLEM_RESOURCE_EXIST
					// and its message, yet still returns true, so the page can complete.
					if (process != null && process.exists()) {
						problemType = PROBLEM_RESOURCE_EXIST;
						problemMessage = "A file with that name already exists at the selected location."; //$NON-NLS-1$
						return true;
					}
			}
			// Clears any earlier problem so handleEvent does not show a stale message.
			problemType = PROBLEM_NONE; 
			problemMessage = "";	 //$NON-NLS-1$
			return true;
		}
			
		return false; 
	}
		
	/**
	 * Returns whether this page's name field is valid.
	 *
	 * @return <code>true</code> if valid, and <code>false</code> if invalid     
	 */
	 protected boolean validateResourceName() {	 	
	 	String name = getFileName();
	    // Null or empty names fail here without setting problemMessage, so the empty-name branch
	    // below can never run.
	    if (name != null && !name.equals("")) { //$NON-NLS-1$
		    if (name.equals("") && displayError) { //$NON-NLS-1$
		    	problemType= PROBLEM_RESOURCE_EMPTY;
		        problemMessage = NLS.bind(IDEWorkbenchMessages.ResourceGroup_emptyName , name); 
		    	return false;
		    }
		    
		    // isValidPath checks the syntax of the argument alone; the empty Path it is called on
		    // plays no part.
		    Path path = new Path(""); //$NON-NLS-1$
		    if (!path.isValidPath(name)) {
		    	problemType = PROBLEM_NAME_INVALID;
		    	problemMessage = NLS.bind(IDEWorkbenchMessages.ResourceGroup_invalidFilename , name); 
		    	return false;
		    }
		    return true;
	    }
	    return false;
	 } 
		
	public void handleEvent(Event event) {
		displayError = true;
		if (event.widget == projectList.getCombo()) {
			// Index -1 means no project; the error is shown directly and validatePage is skipped.
			int projIndex = projectList.getCombo().getSelectionIndex();
			if (projIndex == -1) {
				setErrorMessage(Messages.getString("error.noProjectSelected")); //$NON-NLS-1$				
				setPageComplete(false);
				displayError = false;
				return;
			}
		} else if (event.widget == txtProcessName) {
			// Runs before validation so the information message about a config file is set even
			// when the checks below then fail.
			checkRuntimeConfigFile();
		        	// Checks run in order and stop at the first failure, so problemMessage holds
		        	// that failure's text for setErrorMessage.
		        	if (!this.validateResourceName() || !this.validateFullResourcePath() || !this.validateResourceContents()) {
						setPageComplete(false);
						setErrorMessage(problemMessage);
						displayError = false;
						return;
		        	}
		}
		// Clears the error message and recomputes page completion from every check, including the
		// project selection.
		validatePage();
		displayError = false;
	
	}

	void checkRuntimeConfigFile() {
		setMessage(com.talrero.process.editor.wizards.Messages.getString("ImportProcessWizardPage.importAFile")); //$NON-NLS-1$ 
		configFileExists=false;
		String configFileName = getConfigFileName();

		// filename is empty or null, or is not a valid path
		if (configFileName == null || configFileName.isEmpty()) {
			return;
		} else {
			IPath path = getContainerFullPath();
			if (path == null) {
				return;
			}
			path = path.append(configFileName);
			IWorkspace workspace = ResourcesPlugin.getWorkspace(); 
			// An invalid workspace path records the problem, but configFileExists stays false and
			// the message set above is kept.
			IStatus status = workspace.validatePath(path.toString(), IResource.FOLDER); 
			if (!status.isOK()) {
				problemType = PROBLEM_PATH_INVALID;
				problemMessage = status.getMessage();
				return;									
			}
		}

		// look for runtime config file
		File file = new File(configFileName);
		if (!file.exists()) {
			return;
		}
		String temp = file.getName();
		// Strips the last extension for the message, for example "order.config" gives "order".
		int pos = temp.lastIndexOf(".");  //$NON-NLS-1$
		if( pos!=-1)
			temp = temp.substring(0,pos);
		// Set only once the config file exists on disk; reset to false at the start of every call.
		configFileExists = true;
		setMessage(com.talrero.process.editor.wizards.Messages.getString("info.import.configfile", new String[]{file.getName(), temp}), IMessageProvider.INFORMATION );		 //$NON-NLS-1$
	}

}
