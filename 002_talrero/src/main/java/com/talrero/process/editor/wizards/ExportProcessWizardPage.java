/*
 * Exports checked workspace files to a directory on disk. createControl builds a
 * ProcessTreeAndListGroup (projects and folders in the tree, files in the list) above a
 * destination field with a browse button, then checks the initial selection. Each check change
 * refreshes the group's selected resources and revalidates the page. Each edit of the destination
 * text revalidates the page through handleEvent. finish creates the directory when needed and runs
 * a FileSystemExportOperation over the white-checked items in the wizard container.
 */
package com.talrero.process.editor.wizards;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.ICheckable;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.WizardDataTransferPage;
import org.eclipse.ui.internal.wizards.datatransfer.FileSystemExportOperation;
import org.eclipse.ui.model.WorkbenchContentProvider;
import org.eclipse.ui.model.WorkbenchLabelProvider;

/**
 * Export page for process files: the workspace folders and files to check, and the directory to
 * write them to. Checking a .process, .config, .jpg or .svg file checks the other files of the
 * same process as well (see ProcessTreeAndListGroup).
 */
public class ExportProcessWizardPage extends WizardDataTransferPage {

	/**
	 * The selection the wizard was opened with; when it is null or empty nothing starts checked.
	 */
	private IStructuredSelection selection;
	private ProcessTreeAndListGroup resourceGroup;
	private Text destinationText;

	public ExportProcessWizardPage(String pageName, IStructuredSelection selection) {
		super(pageName);
		this.selection = selection;
		setTitle(pageName);
		setDescription(Messages.getString("ExportProcessWizardPage.description")); //$NON-NLS-1$
	}

	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout());
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));

		resourceGroup = new ProcessTreeAndListGroup(composite, ResourcesPlugin.getWorkspace().getRoot(),
				new WorkbenchContentProvider() {
					public Object[] getChildren(Object element) {
						// The tree shows the projects and folders only; files are in the list.
						List<Object> containers = new ArrayList<Object>();
						for (Object child : super.getChildren(element)) {
							if (child instanceof IContainer && ((IContainer) child).isAccessible()) {
								containers.add(child);
							}
						}
						return containers.toArray();
					}
				}, WorkbenchLabelProvider.getDecoratingWorkbenchLabelProvider(),
				new WorkbenchContentProvider() {
					// Gives only the files directly inside an accessible container; closed
					// projects and non-container elements give an empty list.
					public Object[] getChildren(Object element) {
						List<Object> files = new ArrayList<Object>();
						if (element instanceof IContainer && ((IContainer) element).isAccessible()) {
							for (Object child : super.getChildren(element)) {
								if (child instanceof IFile) {
									files.add(child);
								}
							}
						}
						return files.toArray();
					}
				}, WorkbenchLabelProvider.getDecoratingWorkbenchLabelProvider(), SWT.NONE, true);
		// The group is refreshed first so that updatePageCompletion validates against the new
		// checked set.
		resourceGroup.addCheckStateListener(event -> {
			checkStateChanged(event);
			updatePageCompletion();
		});

		Composite destination = new Composite(composite, SWT.NONE);
		destination.setLayout(new GridLayout(3, false));
		destination.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		new Label(destination, SWT.NONE).setText(Messages.getString("ExportProcessWizardPage.destination")); //$NON-NLS-1$
		destinationText = new Text(destination, SWT.BORDER);
		destinationText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// The page itself listens for Modify, so each keystroke in the destination reaches
		// handleEvent and revalidates.
		destinationText.addListener(SWT.Modify, this);
		Button browse = new Button(destination, SWT.PUSH);
		browse.setText(Messages.getString("ExportProcessWizardPage.browse")); //$NON-NLS-1$
		browse.addListener(SWT.Selection, event -> {
			DirectoryDialog dialog = new DirectoryDialog(getShell(), SWT.SAVE | SWT.SHEET);
			// The dialog opens at the typed path; a cancelled dialog returns null and leaves the
			// text unchanged.
			dialog.setFilterPath(destinationText.getText());
			String directory = dialog.open();
			if (directory != null) {
				destinationText.setText(directory);
			}
		});

		checkInitialSelection();
		setControl(composite);
		// The destination starts empty, so the page could not be complete yet; the first check
		// change or edit recomputes it.
		setPageComplete(false);
	}

	/**
	 * The initial selection holds the process files only (see ExportProcessWizard.init); each is
	 * checked with the other files of its process.
	 */
	private void checkInitialSelection() {
		if (selection == null || selection.isEmpty()) {
			return;
		}
		for (Iterator<?> it = selection.iterator(); it.hasNext();) {
			resourceGroup.initialCheckListItem(it.next());
		}
		// There is no user check event here, so a checkable that reports every element as checked
		// and ignores changes lets the same refresh run once, for the first selected element.
		checkStateChanged(new CheckStateChangedEvent(new ICheckable() {
			public void addCheckStateListener(org.eclipse.jface.viewers.ICheckStateListener listener) {
			}
			public boolean getChecked(Object element) {
				return true;
			}
			public void removeCheckStateListener(org.eclipse.jface.viewers.ICheckStateListener listener) {
			}
			public boolean setChecked(Object element, boolean state) {
				return false;
			}
		}, selection.getFirstElement(), true));
	}

	/**
	 * Copies every checked list item into the group's selected resources and then updates the
	 * group's widgets; the cast holds because the list content provider returns only IFile
	 * children.
	 */
	private void checkStateChanged(CheckStateChangedEvent event) {
		List<IResource> checked = new ArrayList<IResource>();
		for (Object item : resourceGroup.getAllCheckedListItems()) {
			checked.add((IResource) item);
		}
		resourceGroup.setSelectedResources(checked);
		resourceGroup.updateWidgetEnablements(event);
	}

	public void handleEvent(Event event) {
		updatePageCompletion();
	}

	protected boolean validateSourceGroup() {
		// No white-checked item means there is nothing to export.
		if (resourceGroup.getAllWhiteCheckedItems().isEmpty()) {
			setErrorMessage(Messages.getString("ExportProcessWizardPage.nothingSelected")); //$NON-NLS-1$
			return false;
		}
		return true;
	}

	protected boolean validateDestinationGroup() {
		// Whitespace-only text counts as empty, matching the trim in finish.
		if (destinationText.getText().trim().length() == 0) {
			setErrorMessage(Messages.getString("ExportProcessWizardPage.noDestination")); //$NON-NLS-1$
			return false;
		}
		return true;
	}

	protected boolean allowNewContainerName() {
		return true;
	}

	/**
	 * Writes the checked files below the destination directory, each under its workspace path
	 * (project/folder/file). Returns false, and stays on the page, when this fails.
	 */
	public boolean finish() {
		File directory = new File(destinationText.getText().trim());
		// mkdirs also creates missing parent directories; an existing path is used as it is.
		if (!directory.exists() && !directory.mkdirs()) {
			displayErrorDialog(Messages.getString("ExportProcessWizardPage.cannotCreateDirectory", directory.getPath())); //$NON-NLS-1$
			return false;
		}
		FileSystemExportOperation operation = new FileSystemExportOperation(null, resourceGroup.getAllWhiteCheckedItems(),
				directory.getPath(), this);
		// The lead-up structure writes each file as destination/project/folder/file instead of
		// flattening it.
		operation.setCreateLeadupStructure(true);
		// With overwriting off, each existing target file is passed to this page as the overwrite
		// query, so the user is asked per file.
		operation.setOverwriteFiles(false);
		try {
			// Runs forked and cancellable; cancelling raises InterruptedException, which keeps the
			// wizard open without an error dialog.
			getContainer().run(true, true, operation);
		} catch (InterruptedException e) {
			return false;
		} catch (InvocationTargetException e) {
			displayErrorDialog(e.getTargetException());
			return false;
		}
		// Failures for individual files are collected in this status rather than thrown, so it
		// must be checked even after a normal return.
		IStatus status = operation.getStatus();
		if (!status.isOK()) {
			displayErrorDialog(status.getMessage());
			return false;
		}
		return true;
	}

	protected String getErrorDialogTitle() {
		return Messages.getString("ExportProcessWizardPage.errorTitle"); //$NON-NLS-1$
	}
}
