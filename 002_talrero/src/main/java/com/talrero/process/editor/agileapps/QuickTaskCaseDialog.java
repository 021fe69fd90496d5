package com.talrero.process.editor.agileapps;

import com.softwareag.process.agileapps.util.Application;
import com.softwareag.process.agileapps.util.ConnectionClient;
import com.talrero.process.editor.ProcessEditorPlugin;
import com.talrero.process.model.BpdFactory;
import com.talrero.process.model.IBpdFactory;
import com.talrero.process.model.ICase;
import com.talrero.process.model.IStep;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;

public class QuickTaskCaseDialog extends ElementListSelectionDialog {
	// AgileApps specific preferences
	public static String APPLICATION_NAME_PREF = "AgileApps_ApplicationName";
	public static String APPLICATION_ID_PREF = "AgileApps_ApplicationID";
	
	List<Application> applications = new ArrayList<Application>();
	Application originalApp = null;
	ICase[] cases = null;
	QueryJobListener queryListener;
	private static final String LOADING =  Messages.getString("QuickTaskCaseDialog.loadingMessage");
	private static final String SEARCHING =  Messages.getString("QuickTaskCaseDialog.searchingForCasesMessage");
	private static final String NORESULTS =  Messages.getString("QuickTaskCaseDialog.noResultsMessage");
	
	QuickTaskCaseDialog dialog;
	IStep step;
	Application application;
	ComboViewer appCombo;

	/**
	 * Returns the selected case or null.
	 */
	public ICase getSelected() {
		Object[] sItems = this.getResult();
		if (sItems != null)
			return this.getSelectedAsset();

		return null;
	}

	public ICase getSelectedAsset() {
		Object[] sItems = this.getResult();
		if (sItems == null || sItems.length == 0) {
			sItems = super.getSelectedElements();
		}
		// This gives null when nothing is selected or the first item is not a case, such as a
		// placeholder message string.
		return sItems != null && sItems.length > 0 && (sItems[0] instanceof ICase) ? ((ICase) sItems[0]) : null;
	}


	
	public void setApplication(Application a) {
		application = a;
		IPreferenceStore store = ProcessEditorPlugin.getDefault().getPreferenceStore();
		// The choice is saved so that setDefaultApplication picks this application again the next
		// time a dialog opens.
		store.setValue(APPLICATION_ID_PREF, a.getId());
		store.setValue(APPLICATION_NAME_PREF, a.getName());
	}
	
	// Query for the list of applications.
	private void queryForApplications() {
		ConnectionClient client = new ConnectionClient();
		applications = client.getApplications();
	}

	// Convert the list of names to the Application class.
	private ArrayList<Application> parseApps(List<String> apps) {
		ArrayList<Application> appList = new ArrayList<Application>();
		for (String s : apps) {
			// Each entry is expected as "id,name": for "42,Sales" the name is Sales and the id is
			// 42. An entry without a comma throws ArrayIndexOutOfBoundsException.
			String[] as = s.split(",");
			Application a = new Application(as[1], as[0]);
			appList.add(a);
		}
		return appList;
	}
	
	/*
	 * Override the dialog contents to add a dropdown list of the
	 * applications to search for cases in
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite contents = (Composite) super.createDialogArea(parent);

		Composite appGroup = new Composite(contents, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		appGroup.setLayout(layout);
		GridData data = new GridData(SWT.FILL, SWT.CENTER, true, true);
		data.grabExcessHorizontalSpace = true;
		Label appLabel = new Label(appGroup, SWT.NONE);
		appLabel.setText(Messages.getString("QuickTaskCaseDialog.application")); //$NON-NLS-1$
		appLabel.setLayoutData(data);

		appCombo = new ComboViewer(appGroup, SWT.DROP_DOWN | SWT.READ_ONLY);
		appCombo.setLabelProvider(new ApplicationLabelProvider());
		appCombo.setContentProvider(new ApplicationContentProvider());
		System.out.println("applications is: " + applications);
		appCombo.setInput(applications);
		// The application field is set by setDefaultApplication in the constructor before this
		// runs, unless the server returned no applications.
		if (application != null)
			appCombo.setSelection(new StructuredSelection(application));

		appCombo.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				ISelection item = appCombo.getSelection();
				if (item != null && item instanceof IStructuredSelection) {
					IStructuredSelection stSelection = (IStructuredSelection) item;
					Object obj = stSelection.getFirstElement();
					if (obj != null && obj instanceof Application) {
						// Changing the application saves it as the preference and starts a new
						// case query.
						setApplication((Application)obj);
						populate();
					}
				}
			}

		});			
		
		data = new GridData(GridData.GRAB_HORIZONTAL);
		data.grabExcessHorizontalSpace = true;
		appCombo.getCombo().setLayoutData(data);
        // Unless the query has already finished, a placeholder is shown until the query job's
        // listener replaces it with results.
        if (cases == null)
        	setListElements(new String[] { LOADING });

		setSelection( getInitialElementSelections().toArray() );
		return contents;
	}

	public void setDefaultApplication() {
		queryForApplications();
		// find the last selected app name
		// if not found, we use the first
		IPreferenceStore store = ProcessEditorPlugin.getDefault().getPreferenceStore();
		// The stored id is compared ignoring case with each application id.
		String appId = store.getString(APPLICATION_ID_PREF);
		boolean set = false;
		for(Application a: applications) {
			if (a.getId().equalsIgnoreCase(appId)) {
				application = a;
				set = true;
				break;
			}
		}
		if (!set && !applications.isEmpty()) {
			// The first application is used when the stored one is not found.
			application = applications.get(0);
			store.setValue(APPLICATION_ID_PREF, application.getId());
			store.setValue(APPLICATION_NAME_PREF, application.getName());
		}
		originalApp = application;
		
	}
	
	public QuickTaskCaseDialog(Shell parentShell, String title, ILabelProvider lblProvider) {
		super(parentShell, lblProvider);
		// This runs before any dialog area is created, so the application list is fetched
		// synchronously inside the constructor.
		setDefaultApplication();
		setTitle(title);
		setMessage(title);
		setMultipleSelection(true);
		this.init();
		dialog = this;
	}

	public QuickTaskCaseDialog(Shell parentShell, String title, IStep step) {
		super(parentShell, new QuickTaskCaseLabelProvider());
		setDefaultApplication();
		setTitle(title);
		setMessage(title);
		setMultipleSelection(true);
		this.step = step;
		dialog = this;
		// init runs after step is set, because the query job it starts reads step to build cases.
		this.init();
	}

	public void init() {
		createJobListener();
	}

	public void reload() {
		// A new listener replaces the old one, so later queries report to it even though the
		// previous listener stays attached to its own job.
		queryListener = new QueryJobListener(this);
		populate();
	}

	public Control showEmbedUI(Composite composite) {
		if (composite != null && !composite.isDisposed())
			return super.createDialogArea(composite);
		return null;
	}


	// listen to the current query job.
	protected void createJobListener() {
		// The guard lets the first query start only once per dialog, no matter how often init is
		// called.
		if (queryListener == null) {
			queryListener = new QueryJobListener(this);
			populate();
		}
	}

	protected void populate() {
		// The job is scheduled before the loading placeholder is set. The SEARCHING and result
		// updates from the listener are posted asynchronously, so in practice they arrive after
		// this placeholder.
		query();
		setElements(new String[] { LOADING });
		try {
			setListElementsInUIThread(new String[] { LOADING });
		}
		catch (Exception e) {
			e.printStackTrace(System.err);
		}
	}

	
	class QueryJobListener extends JobChangeAdapter {
		public QueryJobListener(QuickTaskCaseDialog dlg) {

		}

		@Override
		public void running(IJobChangeEvent event) {
			setElements(new String[] { SEARCHING });
			try {
				setListElementsInUIThread(new String[] { SEARCHING });
			}
			catch (Exception e) {
			}

			super.running(event);
		}

		@Override
		public void done(IJobChangeEvent event) {
			super.done(event);

			if (event.getJob() instanceof QueryJob) {
				// cases is written by the job thread in run() and read here in the listener
				// callback after the job finishes.
				if (cases != null && cases.length > 0) {
					setElements(cases);
					// A single result is preselected and stored as the dialog result, so it counts
					// as chosen without a click.
					if(cases.length == 1 ) {
						dialog.setInitialSelections(cases);
					    List result = new LinkedList();
						result.add(cases[0]);
						dialog.setResult(result);
					}
					try {
						setListElementsInUIThread(cases);
					}
					catch (Exception e) {
					}
				}
				else {					
					setElements(new String[] { NORESULTS });
					try {
						setListElementsInUIThread(new String[] { NORESULTS });
					}
					catch (Exception e) {
					}
				}
			}
		}

	}
	


	class QueryJob extends Job {
		public QueryJob(String name) {
			super(name);
		}

		@Override
	    public IStatus run( final IProgressMonitor monitor ) {
			// cases is cleared first so that getCases gives null while a query is running.
			cases = null;
	        ArrayList<ICase> tCases = new ArrayList<ICase>();
			// The total is unknown because the number of cases is only known once the client call
			// returns.
			monitor.beginTask(SEARCHING, IProgressMonitor.UNKNOWN);

			// Build the list of cases from a client call.
			ConnectionClient client = new ConnectionClient();
			if (application != null)
				ConnectionClient.setApplicationId(application.getId());
			Map<String, String> caseMap = client.getCases();

			// Now convert them to our type, a ICase
			for (String c : caseMap.keySet()) {
				ICase newCase = getCaseFactory().newCase();
				newCase.setId(c);
				newCase.setName(caseMap.get(c));
				tCases.add(newCase);
			}
			
			// Convert to array for dialog
			cases = tCases.toArray(new ICase[tCases.size()]);
			monitor.done();
			return Status.OK_STATUS;
		}
	}
	

	/**
	 * The factory cases are built through: the step's, or the model's own when the dialog was made
	 * without a step.
	 */
	private IBpdFactory getCaseFactory() {
		return step != null ? step.getParentContainer().getBpdFactory() : new BpdFactory(".process");
	}

	protected void query() {
		QueryJob queryJob = new QueryJob(SEARCHING);
		queryJob.setUser(true);
		queryJob.schedule();
		// The listener is added after schedule(). A job that finishes very quickly may already be
		// running or done by then, and those events would be missed.
		queryJob.addJobChangeListener(queryListener);
	}

	/*
	 * Returns the cases of the last query.
	 */
	public ICase[] getCases() {
		return cases;
	}

	/**
	 * Queries the cases of the current application and shows them in the list.
	 * @return Results built from the query.
	 */
	public ICase[] queryForCases() {		
		// Build the list of cases from a client call.
		ArrayList<ICase> tCases = new ArrayList<ICase>();
		
		ConnectionClient client = new ConnectionClient();			
		// Unlike the job, this path requires application to be non-null.
		ConnectionClient.setApplicationId(application.getId());
		Map<String, String> caseMap = client.getCases();

		// Now convert them to our type, a ICase
		for (String c : caseMap.keySet()) {
			ICase newCase = getCaseFactory().newCase();
			newCase.setId(c);
			newCase.setName(caseMap.get(c));
			tCases.add(newCase);
		}
		
		cases = tCases.toArray(new ICase[tCases.size()]);

		// An empty result leaves the list unchanged; there is no "no results" message on this
		// path.
		if (cases != null && cases.length > 0) {
			setElements(cases);
			if(cases.length == 1 ) {
				dialog.setInitialSelections(cases);
			    List result = new LinkedList();
				result.add(cases[0]);
				dialog.setResult(result);
			}
			try {
				setListElementsInUIThread(cases);
			}
			catch (Exception e) {
				e.printStackTrace(System.err);				
			}
		}

		
		return cases;
	}
	

	public Application getOriginalApp() {
		return originalApp;
	}
	
	
	void setListElementsInUIThread(final Object[] elements)
    {
    	// Updates are queued with asyncExec so that calls from the job thread do not touch widgets
    	// directly, and the UI thread applies them later.
    	if (Display.getDefault() == null) return;
    	// Add the contents to the list synchronized in the UI thread
        Display.getDefault().asyncExec(new Runnable() {
                public void run() {
                	setListElements(elements);
                }
        });

    }

}
