/*
 * Launches an external builder program as a separate operating-system process for the invoke step
 * behind a diagram edit part. The main constructor takes the step from the edit part's model.
 * run() reads the program location from a preference and warns when it is blank. A directory is
 * resolved to a builder.bat path by getBlazePath, and createArgs adds repository,
 * project-directory and project-name options only for rule-type steps. The workbench delegate
 * callbacks are empty apart from run(IAction), which forwards to run().
 */
package com.talrero.process.editor.actions;

import com.softwareag.is.ui.utils.ISUIUtilsPlugin;
import com.talrero.process.editor.ProcessEditorPlugin;
import com.talrero.process.model.IBpdFactory;
import com.talrero.process.model.IBusinessProcessDiagram;
import com.talrero.process.model.IInvokeStep;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.eclipse.gef.EditPart;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public class LaunchBlazeAdvisorAction extends Action implements
		IWorkbenchWindowActionDelegate {

	EditPart editPart;
	IBpdFactory bpdFactory;
	IInvokeStep invokeStep = null;
	private String applicationPath = "";

	public LaunchBlazeAdvisorAction(EditPart editPart, IBpdFactory bpdFactory, IBusinessProcessDiagram businessProcessDIagram){
		this.editPart = editPart;
		this.bpdFactory = bpdFactory;
		
		setText(Messages.getString("LaunchBlazeAction.title"));
		setImageDescriptor(ProcessEditorPlugin.getDefault().getImageDescriptor("blazetreeicon.gif"));
		
		// The edit part's model must be an invoke step, or this cast throws ClassCastException;
		// the other constructors leave invokeStep null, so createArgs then passes only the program
		// path.
		invokeStep = (IInvokeStep) editPart.getModel();
	}
	
	public LaunchBlazeAdvisorAction() {
		super();
	}

	public LaunchBlazeAdvisorAction(String text, ImageDescriptor image) {
		super(text, image);
	}

	public LaunchBlazeAdvisorAction(String text, int style) {
		super(text, style);
	}

	public LaunchBlazeAdvisorAction(String text) {
		super(text);
	}

	public void run() {
		super.run();
		try {
			// A blank or missing preference shows the warning and launches nothing; an IOException
			// from exec shows the same warning, and any other throwable is only printed.
			applicationPath = ISUIUtilsPlugin.getDefault().getPreferenceStore()
					.getString("pref_rules_designer_path"); 
			if (applicationPath == null || applicationPath.trim().length() == 0){
				DisplayWarning();
				return;
			}
			// The resolved path becomes the first element of the argument array built next.
			applicationPath = getBlazePath(applicationPath);
			String[] args = createArgs();
			Runtime.getRuntime().exec(args);
		} catch (IOException e) {
			DisplayWarning();
		} catch (Throwable t){
			t.printStackTrace();
		}
			
	}

	private String[] createArgs() {
		ArrayList<String> argsList = new ArrayList<String>();
		argsList.add(applicationPath);
		String quote = "\"";

		if (invokeStep != null
				&& invokeStep.getInvokeType() == IInvokeStep.InvokeType.RULE) {
			// -repositoryConnection
			String repository = invokeStep.getInvokeLocation();
			if (repository != null && repository.length() > 0) {
				argsList.add("-repositoryConnection");
				// The location is split on single spaces, and the opening quote goes on the first
				// token and the closing quote on the last, e.g. "C:\My Repo" becomes the two
				// elements repositoryFolder="C:\My and Repo".
				String parsed[] = repository.split(" ");
				if ( parsed.length == 1 )
					argsList.add("repositoryFolder=" + quote +  parsed[0] + quote); 
				else if ( parsed.length == 2 ){
					argsList.add("repositoryFolder=" + quote + parsed[0]); 
					argsList.add(parsed[1] + quote);
				}else if ( parsed.length > 2) {
					argsList.add("repositoryFolder=" + quote + parsed[0]);
					for ( int i = 1; i < parsed.length - 1; i++ ){
						argsList.add(parsed[i]);
					}
					argsList.add(parsed[parsed.length - 1] + quote);
				}

			}
			// -projectDirectory
			String projectFolder = invokeStep
					.getExtendedProperty("ruleProjectFolder");
			if (projectFolder != null && projectFolder.length() > 0) {
				argsList.add("-projectDirectory");
				argsList.add(quote + projectFolder + quote);
			}
			// -projectName
			String project = invokeStep.getInvokeContainer();
			if (project != null && project.length() > 0) {
				argsList.add("-projectName");
				argsList.add(quote + project + quote);
			}

		}
		// Each argument is printed to standard output before the array is returned to run() for
		// exec.
		String[] args = new String[argsList.size()];
		args = argsList.toArray(args);
		for (int i = 0; i < args.length; i++) {
			System.out.println(args[i]);
		}
		return args;
	}	

	protected void DisplayWarning() {
		// An unparented new Shell is created for every warning.
		MessageDialog.openWarning(new Shell(), Messages
				.getString("LaunchBlazeAction.warning.title"), Messages
				.getString("LaunchBlazeAction.warning.msg"));
	}

	public void dispose() {
		
		
	}

	public void init(IWorkbenchWindow window) {
		
		
	}

	public void run(IAction action) {
		run();
	}

	public void selectionChanged(IAction action, ISelection selection) {
		
		
	}

	/**
	 * Only an existing directory is changed: one trailing '/' is dropped, then bin/builder.bat is
	 * appended, or just builder.bat if the path already ends in /bin, e.g. /opt/x/ gives
	 * /opt/x/bin/builder.bat. Only '/' separators are recognised, and a file or missing path is
	 * returned unchanged.
	 */
	public static String getBlazePath(String path) {
		File file = new File (path);
		if ( file.exists() && file.isDirectory()){
			if ( path.endsWith("/")){
				path = path.substring(0, path.length() - 1);
			}
			if ( path.endsWith("/bin")){
				path = path + "/builder.bat";
			}else{
				path = path + "/bin/builder.bat";						
			}
		}
		
		return path;
	}

}
