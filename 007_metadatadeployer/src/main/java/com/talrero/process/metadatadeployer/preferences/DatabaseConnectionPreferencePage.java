/*
 * Preference page that lets the user choose where the database connection comes from: locally
 * entered JDBC settings or an IS logical server. Two radio buttons switch between two panels that
 * are built on demand. Showing one panel disposes the other, so its widgets must be rebuilt when
 * the user switches back. Each panel is filled from stored values through
 * DatabaseConnectionPreferenceUtil and has a test button that tries a JDBC connection through
 * ProcessAuditJDBCConnection. On OK, storeDbConnectionMode checks which radio button is selected
 * and writes the matching values to the plugin preference store, with credentials going through
 * DbParamsPersist.
 */
package com.talrero.process.metadatadeployer.preferences;

import com.softwareag.is.core.servers.ServerConfigurationManager;
import com.talrero.process.db.common.DbParamsPersist;
import com.talrero.process.db.common.JdbcDriverInfo;
import com.talrero.process.metadatadeployer.Activator;
import com.talrero.process.metadatadeployer.Messages;
import com.talrero.process.metadatadeployer.ProcessAuditJDBCConnection;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferencePageContainer;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.dialogs.PreferencesUtil;

/**
 * Workbench preference page backed by the Activator's preference store. Its widget fields stay
 * null until createContents runs, and a panel's fields point at disposed widgets after the other
 * panel is shown.
 */
public class DatabaseConnectionPreferencePage extends PreferencePage
                implements IWorkbenchPreferencePage {
	/**
	 * Container for the choice group and whichever settings panel is current; both panels are
	 * created as its children.
	 */
	private Composite dbConnectionChoiceComp;
	private Composite parentComposite;
	/**
	 * Panel for local JDBC settings; it is disposed whenever the IS panel is shown.
	 */
	private Group dbParamsGroup;
	private Group dbChoiceGroup;
	/**
	 * Declared but never assigned on this page.
	 */
	private transient Button optimizeBtn;
	/**
	 * Radio button for the local mode; its data holds the key "use_local_db_setting", which the
	 * choice listener reads.
	 */
	private transient Button localDbBtn;
	/**
	 * Radio button for the IS mode; its data holds "use_is_db_setting".
	 */
	private transient Button isJdbcBtn;
	/**
	 * Panel for the IS logical server; it is disposed whenever the local panel is shown.
	 */
	private Group ISDbGroup;
	/**
	 * Lists the fixed driver entries from getJdbcDriversList; combo indices match that list's
	 * order.
	 */
	private ComboViewer driverList;
	/**
	 * Lists logical server names as plain strings.
	 */
	private ComboViewer logicalServerList;
	/**
	 * Package-private, unlike the other widget fields; only valid while the local panel is live.
	 */
	Text userIdTxt;
	Text dbUrlTxt;
	Text passwordTxt;
	private Group optimizeGroup;
	private Text controllerHostTxt;
	private Text controllerPortTxt;
	private Text portalUserTxt;
	private Text portalPasswordTxt;
	/**
	 * Layout anchor for the IS panel: the combo, the test button and the result label are all
	 * positioned relative to it.
	 */
	private Link link;

	/**
	 * The store must be set before initializeDefaults, because that method writes its default into
	 * getPreferenceStore().
	 */
	public DatabaseConnectionPreferencePage() {
		super();
		setPreferenceStore (Activator.getDefault().getPreferenceStore());
		initializeDefaults();
	}

	public DatabaseConnectionPreferencePage(String title, ImageDescriptor image) {
		super(title, image);
		setPreferenceStore (Activator.getDefault().getPreferenceStore());
		initializeDefaults();
	}

	public DatabaseConnectionPreferencePage(String title) {
		super(title);
		setPreferenceStore (Activator.getDefault().getPreferenceStore());
		initializeDefaults();
	}

	/**
	 * Restores the defaults for whichever panel is live. When the driver combo is missing or
	 * disposed, the IS panel is reset instead, if its combo is live.
	 */
	@Override
	protected void performDefaults() {
		super.performDefaults();
		if ((driverList == null) || driverList.getCombo().isDisposed()) {
			if ((logicalServerList != null) && !logicalServerList.getCombo().isDisposed()) {
				performDefaultsIS();
			}
			return;
		}
		// Reads the element at index 1 only as a guard; it is null unless the driver list has at
		// least two entries. The combo is then reset to the first entry.
		JdbcDriverInfo info = (JdbcDriverInfo)driverList.getElementAt(1);
		if (info == null) {
			return;
		}
		driverList.getCombo().select(0);
		String url = info.getUrl();
		if (url != null && url.trim().length() > 0) {
			dbUrlTxt.setText(info.getUrl());
		}
		// Credentials are cleared rather than restored, because they are not kept in the
		// preference store.
		userIdTxt.setText("");
		passwordTxt.setText("");
	}
	
	/**
	 * Resets the logical server combo to its first entry, but only when the list has at least two
	 * names. With one server or none, the selection is left unchanged.
	 */
	protected void performDefaultsIS() {
		super.performDefaults();
		String info = (String)logicalServerList.getElementAt(1);
		if (info == null) {
			return;
		}
		logicalServerList.getCombo().select(0);
	}

	/**
	 * Writes the fields for the selected mode before the superclass handles OK; the result comes
	 * from the superclass.
	 */
	@Override
	public boolean performOk() {
		storeDbConnectionMode();
		return super.performOk();
	}

	/**
	 * The key stored here matches the local radio button's data value, so the default mode is
	 * local.
	 */
	private void initializeDefaults() {
		IPreferenceStore prefStore = getPreferenceStore();
		prefStore.setDefault("use_local_db_setting", true);
	}


	/**
	 * Builds the choice group and then shows the panel for the stored mode. If the stored choice
	 * matches neither key, no radio button is selected and no panel is created.
	 */
	@Override
	protected Control createContents(Composite parent) {
		parentComposite = parent;
		dbConnectionChoiceComp = new Composite(parentComposite, SWT.NONE);
		dbConnectionChoiceComp.setLayout(new GridLayout());
		dbConnectionChoiceComp.setLayoutData(new GridData(GridData.FILL
				, GridData.FILL, true, true));

		dbChoiceGroup = new Group(dbConnectionChoiceComp, SWT.FILL);
		dbChoiceGroup.setText(Messages.getString("DatabaseConnDialog.DbConnOptions.Title"));
		dbChoiceGroup.setLayout(new GridLayout());

		GridData dbChoiceData = new GridData(GridData.FILL, GridData.FILL
				, true, false);
		dbChoiceGroup.setLayoutData(dbChoiceData);

		this.localDbBtn = new Button(dbChoiceGroup, SWT.RADIO);
		localDbBtn.setText(Messages.getString("DatabaseConnDialog.DbConnOptions.localJdbc.Title"));
		// The data value identifies the mode to DbConnectionChoiceSelectionListener and matches
		// what getDbChoice returns.
		localDbBtn.setData("use_local_db_setting");
		localDbBtn.addSelectionListener(new DbConnectionChoiceSelectionListener(this));

		this.isJdbcBtn = new Button(dbChoiceGroup, SWT.RADIO);
		isJdbcBtn.setText(Messages.getString("DatabaseConnDialog.DbConnOptions.IsJdbc.Title"));
		isJdbcBtn.setData("use_is_db_setting");
		isJdbcBtn.addSelectionListener(new DbConnectionChoiceSelectionListener(this));
		// The local key is compared ignoring case, but the IS key must match exactly.
		String dbChoice = DatabaseConnectionPreferenceUtil.getInstance().getDbChoiceType();
		if ( dbChoice.equalsIgnoreCase("use_local_db_setting")) {
			localDbBtn.setSelection(true);
			isJdbcBtn.setSelection(false);
			showLocalDBSettings();
		} else if ( dbChoice.equals("use_is_db_setting")) {
			isJdbcBtn.setSelection(true);
			localDbBtn.setSelection(false);
			showISDBSettings();
		}
		return dbConnectionChoiceComp;
	}




	/**
	 * No workbench setup is needed; the preference store is bound in the constructors.
	 */
	public void init(IWorkbench workbench) {
	}
	/**
	 * Disposes the IS panel and shows the local panel. An existing, still-live local panel is
	 * reused and only relaid out, so its fields keep what the user typed; otherwise the panel is
	 * built and filled from stored values.
	 */
	private void showLocalDBSettings() {
		if ((ISDbGroup != null) && (!ISDbGroup.isDisposed())) {
			ISDbGroup.dispose();
		}
		if ((dbParamsGroup != null) && (!dbParamsGroup.isDisposed())) {
			dbParamsGroup.setVisible(true);
			dbParamsGroup.pack();
			dbParamsGroup.getParent().layout();
			return;
		}
		dbParamsGroup = new Group(dbConnectionChoiceComp, SWT.FILL);
		GridLayout layout = new GridLayout();
		layout.horizontalSpacing = 10;
		layout.verticalSpacing = 10;
		// Two columns give a label and field on each row; the sample text spans both columns.
		layout.numColumns = 2;
		dbParamsGroup.setLayout(layout);
		GridData dbParamsGroupData = new GridData(GridData.FILL, GridData.FILL, true, false);
		dbParamsGroup.setLayoutData(dbParamsGroupData);

		CLabel txtSampleUrl = new CLabel(dbParamsGroup, SWT.MULTI);
		this.populateSampleUrls(txtSampleUrl);
		GridData data2 = new GridData(GridData.FILL, GridData.FILL, true, false);
		data2.horizontalSpan = 2;
		txtSampleUrl.setLayoutData(data2);

		Label driverAliasLbl = new Label(dbParamsGroup, SWT.NULL);
		driverAliasLbl.setText(Messages.getString("DatabaseConnDialog.DbConn.local.DriverAlias"));
		driverList = new ComboViewer(dbParamsGroup);
		driverList.setLabelProvider(new DriverLabelProvider());
		driverList.setContentProvider(new DriverContentProvider());
		// The input is the list itself, so populateLocalDbParams can read it back with getInput
		// and match entries by index.
		driverList.setInput(getJdbcDriversList());

		Label dbUrl = new Label(dbParamsGroup, SWT.NULL);
		dbUrl.setText(Messages.getString("DatabaseConnDialog.DbConn.local.DatabaseUrl"));
		dbUrlTxt = new Text(dbParamsGroup, SWT.BORDER);
		dbUrlTxt.setLayoutData(new GridData(GridData.FILL, GridData.FILL
				, true, true));

		Label userIdLbl = new Label(dbParamsGroup, SWT.NULL);
		userIdLbl.setText(Messages.getString("DatabaseConnDialog.DbConn.local.UserID"));
		userIdTxt = new Text(dbParamsGroup, SWT.BORDER);
		userIdTxt.setLayoutData(new GridData(GridData.FILL, GridData.FILL
				, true, true));

		Label passwordLbl = new Label(dbParamsGroup, SWT.NULL);
		passwordLbl.setText(Messages.getString("DatabaseConnDialog.DbConn.local.Password"));
		passwordTxt = new Text(dbParamsGroup, SWT.PASSWORD | SWT.BORDER);
		passwordTxt.setLayoutData(new GridData(GridData.FILL, GridData.FILL
				, true, true));
		// Picking a driver copies its URL into the URL field. A null or blank URL leaves the field
		// as it was, so text the user typed is not wiped.
		driverList.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				ISelection selection = driverList.getSelection();
				if (!(selection instanceof IStructuredSelection)) {
					return ;
				}
				IStructuredSelection structSelection = (IStructuredSelection)selection;
				JdbcDriverInfo jdbcDriverInfo = (JdbcDriverInfo)structSelection.getFirstElement();
				if (jdbcDriverInfo == null) {
					return ;
				}
				String url = jdbcDriverInfo.getUrl();
				if (url == null || url.trim().length() <= 0) {
					return;
				}
				dbUrlTxt.setText(jdbcDriverInfo.getUrl());					
			}
		});
		// Filling must happen after the listener is attached and the combo has its input, because
		// the index lookup reads getInput().
		populateLocalDbParams();
		this.createDBTestConnectivity(dbParamsGroup);
		// Both levels are relaid out so that the newly created group gets space and the page
		// resizes.
		dbConnectionChoiceComp.layout(true);
		parentComposite.layout(true);
	}
	
	/**
	 * Mirror of showLocalDBSettings for IS mode: disposes the local panel, then reuses or builds
	 * the logical server panel.
	 */
	private void showISDBSettings() {
		if ((dbParamsGroup != null) && (!dbParamsGroup.isDisposed())) {
			dbParamsGroup.dispose();
		}
		if ((ISDbGroup != null) && (!ISDbGroup.isDisposed())) {
			ISDbGroup.setVisible(true);
			ISDbGroup.pack();
			ISDbGroup.getParent().layout();
			return;
		}
		ISDbGroup = new Group(dbConnectionChoiceComp, SWT.FILL);
		ISDbGroup.setLayout(new FormLayout());
		GridData dbParamsGroupData = new GridData(GridData.FILL, GridData.FILL, true, false);
		ISDbGroup.setLayoutData(dbParamsGroupData);
		
		link = new Link(ISDbGroup, SWT.NONE);
		link.setText(Messages.getString("DatabaseConnDialog.DbConn.IS.logicalServer"));
		// The link opens the preference dialog on the logical servers page, where servers are
		// defined; this page's combo is filled only when its panel is built.
		link.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				PreferencesUtil.createPreferenceDialogOn(
						DatabaseConnectionPreferencePage.this.getShell(),
						"com.talrero.process.logicalservers.LogicalServersPreferencePage", null,  
						null);
			}
		});
		// The link is pinned 10 pixels from the top left of the group. The combo sits 10 pixels to
		// its right, centred vertically on it.
		FormData formData = new FormData();
		formData.top =  new FormAttachment(0, 10);
		formData.left = new FormAttachment(0, 10);
		link.setLayoutData(formData);
		
		logicalServerList = new ComboViewer(ISDbGroup);
		logicalServerList.setLabelProvider(new LogicalServerLabelProvider());
		logicalServerList.setContentProvider(new LogicalServersContentProvider());
		// getLogicalServerList returns a list, even when empty, so the content provider always
		// receives a List.
		logicalServerList.setInput(getLogicalServerList());
		formData = new FormData();
		formData.top = new FormAttachment(link, 0, SWT.CENTER);
		formData.left = new FormAttachment(link, 10);
		logicalServerList.getControl().setLayoutData(formData);
		populateISDbParams();
		this.createISDBTestConnectivity(ISDbGroup);
		dbConnectionChoiceComp.layout(true);
		parentComposite.layout(true);
	}
	
	/**
	 * Builds a multi-line hint: a heading, a blank line, then three sample URLs, one per line, all
	 * taken from Messages.
	 */
	private void populateSampleUrls(CLabel txtSampleUrl) {
		if (txtSampleUrl == null) {
			return;
		}
		StringBuffer buff = new StringBuffer();
		buff.append(Messages.getString("SampleUrl.txt"));
		buff.append("\n");
		buff.append("\n");
		buff.append(Messages.getString("SampleUrl.oracle"));
		buff.append("\n");
		buff.append(Messages.getString("SampleUrl.sqlserver"));
		buff.append("\n");
		buff.append(Messages.getString("SampleUrl.db2"));
		txtSampleUrl.setText(buff.toString());
	}
	/**
	 * Adds a test button and a result label to the local panel. The result label is parented to
	 * dbParamsGroup regardless of the group argument.
	 */
	private void createDBTestConnectivity(Composite group) {
		Button btnTest = new Button (group, SWT.PUSH);
		btnTest.setText(Messages.getString("DatabaseConnDialog.testDbConnectivity"));
 
		final CLabel txtDbConn = new CLabel(dbParamsGroup, SWT.NONE);
		txtDbConn.setLayoutData(new GridData (GridData.FILL_HORIZONTAL));
		
		btnTest.addSelectionListener(new SelectionAdapter() {
			public void widgetDefaultSelected(SelectionEvent e) {
				super.widgetDefaultSelected(e);
			}
			// Reads the current field values rather than stored ones, so the test needs no saving
			// first. Success, failure or the SQLException text is shown in the label.
			public void widgetSelected(SelectionEvent e) {
				ProcessAuditJDBCConnection jdbcConn 
					= new ProcessAuditJDBCConnection(false, null);
				new Exception();
				Properties info = new Properties();
				IStructuredSelection selection = 
					(IStructuredSelection)driverList.getSelection();
				// Null when no driver is selected, which is reported as a failed test.
				JdbcDriverInfo driverInfo = 
					(JdbcDriverInfo)selection.getFirstElement();
				if (driverInfo == null) {
					txtDbConn.setText(
							Messages.getString("DatabaseConnDialog.dbConnection.Failure"));
					return;
				}
				// These four property names are what testDBConn receives. The driver value is the
				// class name from JdbcDriverInfo, not the alias shown in the combo.
				info.setProperty("driver", driverInfo.getName());
				info.setProperty("url", dbUrlTxt.getText());
				info.setProperty("user", userIdTxt.getText());
				info.setProperty("password", passwordTxt.getText());
				try {
					if (jdbcConn.testDBConn(info)) {
						txtDbConn.setText(
								Messages.getString("DatabaseConnDialog.dbConnection.Successful"));
					} else {
						txtDbConn.setText(
								Messages.getString("DatabaseConnDialog.dbConnection.Failure"));
					}
				} catch (SQLException sqle) {
					txtDbConn.setText(sqle.getLocalizedMessage());
				}
			}
		});
	}

	/**
	 * Adds the IS test button under the link and a result label to its right. The label's right
	 * edge is tied to the combo, so logicalServerList must already exist when this runs.
	 */
	private void createISDBTestConnectivity(Composite group) {
		Button btnTest = new Button (group, SWT.PUSH);
		btnTest.setText(Messages.getString("DatabaseConnDialog.testDbConnectivity"));
		FormData formData = new FormData();
		formData.left = new FormAttachment(link, 0, SWT.LEFT);
		formData.top =  new FormAttachment(link, 20);
		formData.bottom = new FormAttachment(100, -10);
		btnTest.setLayoutData(formData);
		final CLabel txtDbConn = new CLabel(group, SWT.NONE);
		formData = new FormData();
		formData.top = new FormAttachment(btnTest, 0, SWT.CENTER);
		formData.left = new FormAttachment(btnTest, 10, SWT.RIGHT);
		formData.right = new FormAttachment(logicalServerList.getControl(), 0, SWT.RIGHT);
		txtDbConn.setLayoutData(formData);
		
		btnTest.addSelectionListener(new SelectionAdapter() {
			public void widgetDefaultSelected(SelectionEvent e) {
				super.widgetDefaultSelected(e);
			}
			public void widgetSelected(SelectionEvent e) {
				// Writes the current mode's settings to the preference store before testing,
				// because the connection properties are read back from stored settings, not from
				// the widgets.
				storeDbConnectionMode();
				ProcessAuditJDBCConnection jdbcConn 
					= new ProcessAuditJDBCConnection(false, null);
				new Exception();
				IStructuredSelection selection = 
					(IStructuredSelection)logicalServerList.getSelection();
				// Each failed step only sets this flag. The connection is tested only when a
				// server is selected and properties were obtained without an exception.
				boolean error = false;
				if (selection == null) {
					error = true;
				}
				String lserver = (String)selection.getFirstElement();
				Properties driverInfo = null;
				try {
					if (lserver == null) {
						error = true;
					} else {
						driverInfo = DatabaseConnectionPreferenceUtil.getInstance().getDbProperties();
					}
				} catch (Exception e1) {
					error = true;
				}
				if (driverInfo == null) {
					error = true;
				}
				if (error == false) {
					try {
						if (jdbcConn.testDBConn(driverInfo) == false) {
							error = true;
						}
						if (error == false) {
							txtDbConn.setText(
									Messages.getString("DatabaseConnDialog.dbConnection.Successful"));
						} else {
							txtDbConn.setText(
								Messages.getString("DatabaseConnDialog.dbConnection.Failure"));
						}
					} catch (SQLException sqlex) {
						// Unlike the local test, the SQLException text is appended after the
						// failure message, separated by ": ".
						txtDbConn.setText(Messages.getString("DatabaseConnDialog.dbConnection.Failure")
								+ ": "+ sqlex.getLocalizedMessage());
					}
				}
			}
		});
	}
		
	/**
	 * Replaces the local panel with a two-column form of host, port, user and password fields. It
	 * does not touch ISDbGroup.
	 */
	private void createOptimizeSettings() {
		GridLayout layout = new GridLayout();
		layout.horizontalSpacing = 10;
		layout.verticalSpacing = 10;
		layout.numColumns = 2;
		if ((dbParamsGroup != null) && (!dbParamsGroup.isDisposed())) {
			dbParamsGroup.dispose();
		}
		dbParamsGroup = new Group(dbConnectionChoiceComp, SWT.FILL);
		dbParamsGroup.setLayout(layout);
		GridData gridData = new GridData();
		gridData.grabExcessHorizontalSpace = true;
		dbParamsGroup.setLayoutData(gridData);
		Label hostLbl = new Label(dbParamsGroup, SWT.NONE);
		hostLbl.setText(Messages.getString("DatabaseConnDialog.DbConn.optimize.host"));
		controllerHostTxt = new Text(dbParamsGroup, SWT.NONE);
		Label portLbl = new Label(dbParamsGroup, SWT.NONE);
		portLbl.setText(Messages.getString("DatabaseConnDialog.DbConn.optimize.port"));
		controllerPortTxt = new Text(dbParamsGroup, SWT.NONE);
		Label userIdLbl = new Label(dbParamsGroup, SWT.NONE);
		userIdLbl.setText(Messages.getString("DatabaseConnDialog.DbConn.optimize.user"));
		portalUserTxt = new Text(dbParamsGroup, SWT.NONE);
		Label passwordLbl = new Label(dbParamsGroup, SWT.NONE);
		passwordLbl.setText(Messages.getString("DatabaseConnDialog.DbConn.optimize.Password"));
		portalPasswordTxt = new Text(dbParamsGroup, SWT.NONE);
	}
	/**
	 * Handles clicks on the mode radio buttons and shows the panel named by the clicked button's
	 * data key.
	 */
	class DbConnectionChoiceSelectionListener  implements SelectionListener {
		private Group group = null;
		DatabaseConnectionPreferencePage page = null;
		public DbConnectionChoiceSelectionListener(DatabaseConnectionPreferencePage page) {
			this.page = page;
		}
		public void widgetDefaultSelected(SelectionEvent e) {
		}
		/**
		 * Selecting a radio button also fires an event on the button being deselected. The
		 * getSelection check drops that event, so only the newly chosen mode's panel is built.
		 */
		public void widgetSelected(SelectionEvent e) {
			Object source = e.getSource();
			Button srcButton = null;
			if (source instanceof Button) {
				srcButton = (Button)source;
			} else {
				return;
			}
			Object data = srcButton.getData();
			if (data == null) {
				return;
			}
			if (!(data instanceof String)) {
				return;
			}
			if (srcButton.getSelection() == false) {
				return;
			}
			String dbChoice = (String)data;
			// Each known key switches panels on the outer page. Any other value, including the
			// optimize key, changes nothing.
			if ("use_is_db_setting".equals(dbChoice)) {
				page.showISDBSettings();
			} else if("use_local_db_setting".equals(dbChoice)) {
				page.showLocalDBSettings();
			} else if("use_optimize_db_setting".equals(dbChoice)) {
				// no settings panel is shown for this choice
			}
		}
		/**
		 * Swaps visibility instead of disposing, and assumes optimizeGroup and dbParamsGroup are
		 * both non-null.
		 */
		private void showOptimizeDbSettings() {
			dbParamsGroup.setVisible(false);
			optimizeGroup.setVisible(true);
			optimizeGroup.moveAbove(dbParamsGroup);
		}
		/**
		 * Moves the local panel above the IS panel in drawing order and toggles visibility; both
		 * groups must exist.
		 */
		private void showLocalDbSettings() {
			dbParamsGroup.moveAbove(ISDbGroup);
			ISDbGroup.setVisible(false);
			dbParamsGroup.setVisible(true);
		}
		private void showIsJdbcPoolSettings() {
			dbParamsGroup.setVisible(false);
			ISDbGroup.setVisible(true);
		}

	}
	/**
	 * Turns the viewer input into combo elements. A List becomes an array of JdbcDriverInfo, so
	 * any other element type raises ArrayStoreException; any other input is shown as a single
	 * element.
	 */
	class DriverContentProvider implements IStructuredContentProvider {
		public void inputChanged(Viewer v, Object oldInput, Object newInput) {
		}
		public void dispose() {
		}
		/**
		 * Example: a list of four drivers yields a four-element array in list order, which keeps
		 * combo index i equal to list index i.
		 */
		public Object[] getElements(Object parent) {
			if (parent instanceof java.util.List) {
				JdbcDriverInfo[] drivers = new JdbcDriverInfo[((java.util.List)parent).size()];
				((java.util.List)parent).toArray(drivers);
				return drivers;
			} else {
				return new Object[] {parent};
			}
		}

	}
	/**
	 * Same conversion as DriverContentProvider, but the list elements must be Strings.
	 */
	class LogicalServersContentProvider implements IStructuredContentProvider {
		public void inputChanged(Viewer v, Object oldInput, Object newInput) {
		}
		public void dispose() {
		}
		public Object[] getElements(Object parent) {
			if (parent instanceof java.util.List) {
				String[] drivers = new String[((java.util.List)parent).size()];
				((java.util.List)parent).toArray(drivers);
				return drivers;
			} else {
				return new Object[] {parent};
			}
		}

	}
	/**
	 * Shows each driver by its alias; any other element is shown as an empty string.
	 */
	class DriverLabelProvider extends LabelProvider
					implements IBaseLabelProvider {
		public String getText(Object element) {
			if (!(element instanceof JdbcDriverInfo)) {
				return "";
			}
			JdbcDriverInfo driverInfo = (JdbcDriverInfo)element;
			return driverInfo.getAlias();
		}
	}
	/**
	 * Shows logical server names unchanged; non-string elements are shown as empty strings.
	 */
	class LogicalServerLabelProvider extends LabelProvider
					implements IBaseLabelProvider {
		public String getText(Object element) {
			if (!(element instanceof String)) {
				return "";
			}
			String lserverInfo = (String)element;
			return lserverInfo;
		}
	}
	/**
	 * Builds four driver entries in a fixed order, each with a class name and a localized alias.
	 * Index 0 is what performDefaults selects, and stored names are matched against these entries
	 * by position.
	 */
	protected List getJdbcDriversList() {
		
		ArrayList list = new ArrayList();
		JdbcDriverInfo oracleDriverInfo = new JdbcDriverInfo();
		oracleDriverInfo.setName("com.wm.dd.jdbc.oracle.OracleDriver");
		oracleDriverInfo.setAlias(Messages.getString("DatabaseConnectionPreferencePage.Oracle"));
		list.add(oracleDriverInfo);
		
		JdbcDriverInfo sqlServerDriverInfo = new JdbcDriverInfo();
		sqlServerDriverInfo.setName("com.wm.dd.jdbc.sqlserver.SQLServerDriver");
		sqlServerDriverInfo.setAlias(Messages.getString("DatabaseConnectionPreferencePage.SQLServer"));
		list.add(sqlServerDriverInfo);
		
		JdbcDriverInfo db2DriverInfo = new JdbcDriverInfo();
		db2DriverInfo.setName("com.wm.dd.jdbc.db2.DB2Driver");
		db2DriverInfo.setAlias(Messages.getString("DatabaseConnectionPreferencePage.DB2"));
		list.add(db2DriverInfo);
		
		JdbcDriverInfo sybaseDriverInfo = new JdbcDriverInfo();
		sybaseDriverInfo.setName("com.wm.dd.jdbc.sybase.SybaseDriver");
		sybaseDriverInfo.setAlias(Messages.getString("DatabaseConnectionPreferencePage.Sybase"));
		list.add(sybaseDriverInfo);
		return list;
	}

	/**
	 * Returns the logical server names as the keys of the Properties from
	 * ServerConfigurationManager. The order follows that table's key iteration, not sorting, and a
	 * null table gives an empty list.
	 */
	protected List getLogicalServerList() {
		
		ArrayList list = new ArrayList();
		java.util.Properties logicals = ServerConfigurationManager.listLogicalServers();
		if (logicals != null) {
			String[] ss = new String[logicals.size()];
			java.util.Iterator iter = logicals.keySet().iterator();
			String lsname = null;
			while(iter.hasNext()) {
				lsname = (String)iter.next();
				list.add(lsname);
			}
			return list;
		}
		return list;
	}
	/**
	 * Dispatches on the selected radio button to the matching store method. It returns true in
	 * every case, and getDbChoice never yields the optimize key.
	 */
	private boolean storeDbConnectionMode() {

		String choice = getDbChoice();
		if ("use_local_db_setting".equals(choice)) {
			storeLocalDbParams();
		} else if ("use_optimize_db_setting".equals(choice)) {
			storeOptimizeParams();
		} else if ("use_is_db_setting".equals(choice)){
			storeISDbParams();
		}
		return true;
	}
	
	/**
	 * Shows a modal error dialog on this page's shell with localized title and text.
	 */
	private void displayIsConnectivityError() {
		MessageDialog.openError(getShell(), Messages.getString("DatabaseConnDialog.DbConn.IS.connect"), Messages.getString("DatabaseConnDialog.DbConn.IS.connect.failed"));
	}

	private void storeOptimizeParams() {
	}
	/**
	 * Assumes the local group is live. With no driver selected, the driver name is not
	 * stored.
	 */
	private void storeLocalDbParams() {
		// The mode key is written under "dbconnection" so the stored mode follows the radio
		// buttons.
		IPreferenceStore store = getPreferenceStore();
		store.setValue("dbconnection", getDbChoice());
		IStructuredSelection selection =
		             (IStructuredSelection)driverList.getSelection();
		JdbcDriverInfo driverInfo =
					(JdbcDriverInfo)selection.getFirstElement();
		if (driverInfo != null) {
			store.setValue("localJdbcDriverName", driverInfo.getName());
		}
		store.setValue("localJdbcDriverUrl", dbUrlTxt.getText());
		String userID = userIdTxt.getText();
		// A null, empty or whitespace-only value becomes a single space before it is handed to
		// DbParamsPersist; for example, "   " is passed as " ".
		if ( (userID == null) || (userID.trim().length() == 0)) {
			userID = " ";
		}
		String password = passwordTxt.getText();
		if ( (password == null) || (password.trim().length() == 0)) {
			password = " ";
		}
		DbParamsPersist dbParamsPersist = new DbParamsPersist(this.getDbChoice(), userID, password);
		dbParamsPersist.storePassword();
	}

	/**
	 * Writes the mode and the selected logical server name. With no server selected it returns
	 * right after writing the mode, leaving the previous "ISLogicalServer" value in place.
	 */
	private void storeISDbParams() {
		IPreferenceStore store = getPreferenceStore();
		store.setValue("dbconnection", getDbChoice());
		IStructuredSelection selection =
		             (IStructuredSelection)logicalServerList.getSelection();
		if ( (selection == null) || (selection.getFirstElement() == null) ) {
			return;
		}
		store.setValue("ISLogicalServer", (String)selection.getFirstElement());
		HashMap dbInfo = null;
		if (dbInfo == null) {
			return;
		}
		store.setValue("ISJdbcDriverName",(String) dbInfo.get("ISJdbcDriverName"));
		store.setValue("ISJdbcDriverUrl", (String)dbInfo.get("ISJdbcDriverUrl"));
		String userID = (String)dbInfo.get("ISJdbcUserID");
		if ( (userID == null) || (userID.trim().length() == 0)) {
			userID = " ";
		}
		String password = (String)dbInfo.get("ISJdbcPassword");
		if ( (password == null) || (password.trim().length() == 0)) {
			password = " ";
		}
		DbParamsPersist dbParamsPersist = new DbParamsPersist(this.getDbChoice(), userID, password);
		dbParamsPersist.storePassword();
	}

	/**
	 * Fills the local panel from stored settings. A null result leaves the fields empty, and a
	 * blank driver name resets the panel to its defaults instead.
	 */
	private void populateLocalDbParams() {
		JdbcDriverInfo jdbcDriverInfo = DatabaseConnectionPreferenceUtil.getInstance().getLocalDbParams();
		if (jdbcDriverInfo == null) {
			return;
		}
		if ((jdbcDriverInfo.getName() == null)
			|| (jdbcDriverInfo.getName().trim().length() == 0)) {
			performDefaults();
			return;
		}
		java.util.ArrayList list = (java.util.ArrayList)driverList.getInput();
		JdbcDriverInfo driverInfo = null;
		if ( list != null) {
			// Selects the first entry whose class name equals the stored one. If none matches, the
			// combo keeps no selection, but the URL and credentials below are still filled.
			for (int i = 0; i < list.size(); i++) {
				driverInfo = (JdbcDriverInfo)list.get(i);
				if (driverInfo.getName().equals(jdbcDriverInfo.getName())) {
					driverList.getCombo().select(i);
					break;
				}
			}
		}
		// User and password are trimmed and null becomes empty, so stray spaces such as the
		// single-space placeholder written when storing do not show in the fields.
		userIdTxt.setText(getSwtText(jdbcDriverInfo.getUserName()));
		dbUrlTxt.setText(jdbcDriverInfo.getUrl());
		passwordTxt.setText(getSwtText(jdbcDriverInfo.getPassword()));
	}

	/**
	 * Selects the stored logical server in the combo. A missing or empty value resets the combo to
	 * its first entry; a name no longer listed leaves the combo unselected.
	 */
	private void populateISDbParams() {
		IPreferenceStore store = getPreferenceStore();
		String ls = store.getString("ISLogicalServer");
		if ( (ls == null) || (ls.equals("")) ) {
			performDefaultsIS();
			return;
		}
		java.util.ArrayList list = (java.util.ArrayList)logicalServerList.getInput();
		String lserver = null;
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				lserver = (String)list.get(i);
				if (lserver.equals(ls) ) {
					logicalServerList.getCombo().select(i);
					return;
				}
			}
		}
	}
	/**
	 * Maps the radio buttons to a mode key. When neither is selected it falls back to the local
	 * key, so the result is never null.
	 */
	protected String getDbChoice() {
		String dbChoice = "use_local_db_setting";
		if (localDbBtn.getSelection()) {
			dbChoice = "use_local_db_setting";
		} else if (this.isJdbcBtn.getSelection()) {
			dbChoice = "use_is_db_setting";
		} 
		return dbChoice;
	}
	/**
	 * Null becomes empty and other values are trimmed; for example, " admin " becomes "admin".
	 */
	private String getSwtText(String text) {
		if (text == null) {
			return "";
		}
		return text.trim();
	}
	public Point computeSize() {
	return super.computeSize(); 
	}
	/**
	 * Example: if the superclass computes 400 by 300, the page asks for 500 by 300; the height is
	 * unchanged.
	 */
	protected Point doComputeSize() {
		// widen the page by 100 pixels
		Point size = super.doComputeSize(); 

		int newWidth = size.x + 100;
		Point newSize = new Point(newWidth, size.y);
		return newSize;
	}

	/**
	 * The result is the superclass's validity, which this page never changes.
	 */
	public boolean isValid() {
		super.isValid();
return super.isValid();
	}


	/**
	 * Hands the container straight to the superclass, which uses it for the OK/Apply state and
	 * messages.
	 */
	public void setContainer(IPreferencePageContainer preferencePageContainer) {
		super.setContainer(preferencePageContainer);
	}


}
