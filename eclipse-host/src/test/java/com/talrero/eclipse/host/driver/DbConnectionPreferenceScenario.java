package com.talrero.eclipse.host.driver;

import java.util.List;
import java.util.Properties;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.IPreferenceNode;
import org.eclipse.jface.preference.IPreferencePage;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;

import com.talrero.process.db.common.DbParamsPersist;
import com.talrero.process.metadatadeployer.Activator;
import com.talrero.process.metadatadeployer.preferences.DatabaseConnectionPreferenceUtil;

/**
 * Opens the audit-database connection page from the workbench's preference dialog, chooses a
 * local JDBC connection with the driver labelled talrero.driver.driver, presses Test with the URL
 * talrero.driver.badUrl and then with talrero.driver.url (user talrero.driver.user), presses OK, and
 * reports what the page showed and what the deployer then reads from its preferences. With
 * talrero.driver.mode=is it chooses the JDBC pool of the Integration Server of the logical server
 * talrero.driver.logicalServer instead, presses Test and OK.
 */
public class DbConnectionPreferenceScenario implements Scenario {

	static final String PAGE_ID = "com.talrero.process.metadatadeployer.preferences.DatabaseConnectionPreferencePage";

	public void run(IWorkbenchWindow window, Properties result) throws Exception {
		IPreferenceNode node = PlatformUI.getWorkbench().getPreferenceManager().find(PAGE_ID);
		result.setProperty("page.label", node.getLabelText());
		// Only the exact value "is" takes the pool path; an unset or other mode tests the local
		// connection.
		if ("is".equals(System.getProperty("talrero.driver.mode"))) {
			result.setProperty("test.pool", setISPool(window, System.getProperty("talrero.driver.logicalServer")));
		} else {
			String bad = System.getProperty("talrero.driver.badUrl");
			// The bad URL is optional. It is tested in its own dialog that is then cancelled, so
			// only the second, good URL is kept by OK.
			if (bad != null) {
				result.setProperty("test.badUrl", setLocalDb(window, bad, false));
			}
			result.setProperty("test.url", setLocalDb(window, System.getProperty("talrero.driver.url"), true));
		}
		report(result);
	}

	/**
	 * Sets the local JDBC connection on the page as a user would and presses Test; with ok, presses
	 * the dialog's OK button, else Cancel. Returns the text the page shows after the test.
	 */
	static String setLocalDb(IWorkbenchWindow window, String url, boolean ok) {
		PreferenceDialog dialog = openPage(window);
		Composite page = choose(dialog, "use_local_db_setting");
		Combo drivers = Driver.controls(page, Combo.class).get(0);
		// An unknown driver label gives -1, which Combo.select ignores, leaving the page's
		// previous choice.
		drivers.select(drivers.indexOf(System.getProperty("talrero.driver.driver")));
		// select() alone sends no Selection event, so the page is told as a user's choice would
		// tell it.
		drivers.notifyListeners(SWT.Selection, new Event());
		// The indexes rely on the creation order of the page's Text controls; another Text created
		// before the URL field shifts them all.
		List<Text> texts = Driver.controls(page, Text.class); // URL, user, password
		texts.get(0).setText(url);
		texts.get(1).setText(System.getProperty("talrero.driver.user"));
		// An unset password is entered as an empty field.
		texts.get(2).setText(System.getProperty("talrero.driver.password", ""));
		String status = pressTest(page);
		close(dialog, ok);
		return status;
	}

	/** Sets the JDBC pool of the logical server's Integration Server, presses Test and OK. */
	static String setISPool(IWorkbenchWindow window, String logicalServer) {
		PreferenceDialog dialog = openPage(window);
		Composite page = choose(dialog, "use_is_db_setting");
		Combo servers = Driver.controls(page, Combo.class).get(0);
		servers.select(servers.indexOf(logicalServer));
		servers.notifyListeners(SWT.Selection, new Event());
		String status = pressTest(page);
		close(dialog, true);
		return status;
	}

	static PreferenceDialog openPage(IWorkbenchWindow window) {
		PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(window.getShell(), PAGE_ID,
				new String[] { PAGE_ID }, null);
		// Without blocking, open() returns at once instead of running its own event loop, so the
		// scenario can keep driving the dialog on this thread.
		dialog.setBlockOnOpen(false);
		dialog.open();
		Driver.flush(window.getShell().getDisplay());
		return dialog;
	}

	/** Selects the radio button of the connection choice (its data) as a click on it does. */
	static Composite choose(PreferenceDialog dialog, String choice) {
		Composite page = (Composite) ((IPreferencePage) dialog.getSelectedPage()).getControl();
		for (Button radio : Driver.controls(page, Button.class)) {
			// setSelection on a radio does not clear its siblings, so every radio in the page is
			// set explicitly, and only the one whose data matches is left on.
			if ((radio.getStyle() & SWT.RADIO) != 0) {
				radio.setSelection(choice.equals(radio.getData()));
			}
		}
		for (Button radio : Driver.controls(page, Button.class)) {
			if (choice.equals(radio.getData())) {
				// Then the chosen button gets the Selection event a click would send, so the page
				// enables the matching fields; only the first match is clicked.
				click(radio);
				break;
			}
		}
		Driver.flush(page.getDisplay());
		return page;
	}

	/** Presses Test and returns the text of the status label beside it. */
	static String pressTest(Composite page) {
		Button test = null;
		for (Button b : Driver.controls(page, Button.class)) {
			// The last push button labelled "Test" wins; with none, test stays null and the click
			// fails with a NullPointerException.
			if ((b.getStyle() & SWT.PUSH) != 0 && "Test".equals(b.getText())) {
				test = b;
			}
		}
		click(test);
		Driver.flush(page.getDisplay());
		// The status is read from the control created right after the Test button. If Test is the
		// last child, null is returned; a non-CLabel neighbour fails the cast.
		Control[] siblings = test.getParent().getChildren();
		for (int i = 0; i < siblings.length - 1; i++) {
			if (siblings[i] == test) {
				return ((CLabel) siblings[i + 1]).getText();
			}
		}
		return null;
	}

	/** Presses the dialog's OK (ok) or Cancel button. */
	static void close(PreferenceDialog dialog, boolean ok) {
		// The display is taken first because OK or Cancel disposes the dialog's shell, and a
		// disposed shell no longer gives its display.
		Display display = dialog.getShell().getDisplay();
		Driver.pressButton(dialog.getShell(), ok ? IDialogConstants.OK_ID : IDialogConstants.CANCEL_ID);
		Driver.flush(display);
	}

	/** What the deployer reads back from its preferences and the secure storage. */
	static void report(Properties result) throws Exception {
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		result.setProperty("pref.dbconnection", store.getString("dbconnection"));
		result.setProperty("pref.localJdbcDriverName", store.getString("localJdbcDriverName"));
		result.setProperty("pref.localJdbcDriverUrl", store.getString("localJdbcDriverUrl"));
		result.setProperty("pref.ISLogicalServer", store.getString("ISLogicalServer"));
		result.setProperty("pref.ISJdbcDriverUrl", store.getString("ISJdbcDriverUrl"));
		// The secure-storage entry is keyed by the stored "dbconnection" value; with no entry the
		// user is reported as "null".
		DbParamsPersist stored = DbParamsPersist.getPassManDbConnParams(store.getString("dbconnection"));
		result.setProperty("secure.user", String.valueOf(stored == null ? null : stored.getUser()));
		Properties db = DatabaseConnectionPreferenceUtil.getInstance().getDbProperties();
		// Every property the deployer derives is copied under a "db." prefix, so the result shows
		// exactly what it would connect with.
		for (String key : db.stringPropertyNames()) {
			result.setProperty("db." + key, db.getProperty(key));
		}
	}

	static void click(Button button) {
		button.notifyListeners(SWT.Selection, new Event());
	}
}
