package com.talrero.process.editor.actions;

import com.talrero.process.editor.ProcessEditor;
import com.talrero.process.editor.ProcessEditorPlugin;
import com.talrero.process.model.BpdSerializationException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.dialogs.SaveAsDialog;
import org.eclipse.ui.ide.IDE;

/**
 * Saves the process of an editor under a new workspace file: the user picks the file, the
 * diagram and its config are written there, and the editor is replaced by one on the new file.
 */
public class SaveAsAction extends Action {

	private Shell shell;
	private ProcessEditor editor;

	public SaveAsAction(Shell shell, ProcessEditor editor) {
		this.shell = shell;
		this.editor = editor;
	}

	/**
	 * Nothing is written if the dialog is cancelled or returns no path.
	 */
	public void run() {
		IFile original = editor.getFile();
		SaveAsDialog dialog = new SaveAsDialog(shell);
		dialog.setOriginalFile(original);
		if (dialog.open() != Window.OK) {
			return;
		}
		IPath path = dialog.getResult();
		if (path == null) {
			return;
		}
		// The file always gets the process extension, so "order" is saved as "order.process".
		if (!"process".equals(path.getFileExtension())) { //$NON-NLS-1$
			path = path.addFileExtension("process"); //$NON-NLS-1$
		}
		IFile file = ResourcesPlugin.getWorkspace().getRoot().getFile(path);
		// Choosing the editor's own file is a plain save and the editor stays open.
		if (file.equals(original)) {
			editor.doSave(null);
			return;
		}
		// Without a location in the local file system there is nowhere to write, so the action
		// stops without a message.
		if (file.getLocation() == null) {
			return;
		}

		try {
			// saveToFile writes the .config beside the .process file as well.
			editor.getBusinessProcessDiagram().saveToFile(file.getLocation().toFile());
			// The files are written straight to disk, so the parent folder is refreshed for the
			// workspace to see them. One level is enough because they sit side by side.
			file.getParent().refreshLocal(IResource.DEPTH_ONE, null);
		} catch (BpdSerializationException e) {
			ProcessEditorPlugin.logError(e.getMessage(), e);
			// String.valueOf shows "null" for an exception without a message. A failed write stops
			// before the editor is switched.
			MessageDialog.openError(shell, Messages.getString("SaveAsAction.errorTitle"), String.valueOf(e.getMessage())); //$NON-NLS-1$
			return;
		} catch (CoreException e) {
			// A failed refresh is only logged, and the editor still moves to the new file.
			ProcessEditorPlugin.logError(e.getMessage(), e);
		}

		// The editor moves to the new file; the old file keeps its last saved state.
		IWorkbenchPage page = editor.getSite().getPage();
		try {
			// The new editor is opened before the old one closes. The old one closes without a
			// save prompt because its content was just written.
			IEditorPart editorPart = IDE.openEditor(page, file, true);
			page.closeEditor(editor, false);
			if (editorPart instanceof ProcessEditor) {
				// A save in the new editor writes the .jpg and .svg renderings next to the copy.
				((ProcessEditor) editorPart).getEditor().pack();
				((ProcessEditor) editorPart).doSave(null);
			}
		} catch (PartInitException e) {
			ProcessEditorPlugin.logError(e.getMessage(), e);
		}
	}
}
