/*
 * Opens the workbench preferences without blocking and walks the process designer's pages with
 * show, which selects a page's tree node by id and returns the page shown. Each change sets a
 * widget's state and then fires its listeners by hand, because SWT's setters send no Selection
 * events. The store and registry are read only after OK, so they hold what the pages wrote on OK.
 */
package com.talrero.eclipse.host.driver;

import java.util.Properties;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.IPreferenceNode;
import org.eclipse.jface.preference.IPreferencePage;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.dialogs.PreferencesUtil;

import com.talrero.process.editor.ProcessEditorPlugin;
import com.talrero.process.model.IDocumentationField;

/**
 * Opens the workbench preferences on the process designer's pages, as Window > Preferences does,
 * shows each page from the dialog's tree, changes the step label font (size 14, bold) on the colors
 * and fonts page and adds a documentation field "Reviewer" to the first group on the documentation
 * page (with talrero.driver.defaults, Restore Defaults is pressed on the colors and fonts page after
 * the font change), presses OK and reports what the plug-in's preference store and documentation
 * registry hold.
 */
public class PreferencePagesScenario implements Scenario {

	/**
	 * Preference page ids: CATEGORY is the page shown first and also the filter, and all three are
	 * looked up again by show.
	 */
	static final String CATEGORY = "com.talrero.process.editor.preferences.ProcessDesignerPreferenceCategoryPage";
	static final String COLORS = "com.talrero.process.editor.preferences.ColorsAndFontsPreferencePage";
	static final String DOCUMENTATION = "com.talrero.process.editor.preferences.DocumentationPreferencePage";

	public void run(IWorkbenchWindow window, Properties result) throws Exception {
		PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(window.getShell(), CATEGORY, null, null);
		// Without this, open() would block and nothing below would run until the dialog closed.
		dialog.setBlockOnOpen(false);
		dialog.open();
		Driver.flush(window.getShell().getDisplay());

		IPreferencePage category = show(dialog, CATEGORY);
		result.setProperty("category.page", category.getClass().getName());
		// The loop overwrites the property, so the last non-empty label is the one reported.
		for (Label label : Driver.controls((Composite) category.getControl(), Label.class)) {
			if (!label.getText().isEmpty()) {
				result.setProperty("category.label", label.getText());
			}
		}

		IPreferencePage colors = show(dialog, COLORS);
		result.setProperty("colors.page", colors.getClass().getName());
		// the first font row is the one for step labels
		for (Control c : Driver.controls((Composite) colors.getControl(), Control.class)) {
			// The property still being null marks the first match, so only the first fontSize
			// combo and the first boldFont button are changed.
			if ("fontSize".equals(c.getData("name")) && result.getProperty("colors.size") == null) {
				Combo size = (Combo) c;
				// indexOf returns -1 when "14" is not offered, and SWT ignores select(-1), so the
				// reported size is then the old one.
				size.select(size.indexOf("14"));
				size.notifyListeners(SWT.Selection, new Event());
				result.setProperty("colors.size", size.getText());
			} else if ("boldFont".equals(c.getData("name")) && result.getProperty("colors.bold") == null) {
				Button bold = (Button) c;
				bold.setSelection(true);
				bold.notifyListeners(SWT.Selection, new Event());
				result.setProperty("colors.bold", String.valueOf(bold.getSelection()));
			}
		}

		// with talrero.driver.defaults, the page's Restore Defaults is pressed after the changes
		if (Boolean.getBoolean("talrero.driver.defaults")) {
			for (Button button : Driver.controls((Composite) colors.getControl(), Button.class)) {
				// Removing "&" drops the mnemonic marker, so "Restore &Defaults" also matches.
				if ("Restore Defaults".equals(button.getText().replace("&", ""))) {
					button.notifyListeners(SWT.Selection, new Event());
				}
			}
		}

		IPreferencePage documentation = show(dialog, DOCUMENTATION);
		result.setProperty("documentation.page", documentation.getClass().getName());
		Tree tree = null;
		Button add = null;
		// When there are several, the last Tree and the last button labelled "Add" are used.
		for (Control c : Driver.controls((Composite) documentation.getControl(), Control.class)) {
			if (c instanceof Tree) {
				tree = (Tree) c;
			} else if (c instanceof Button && "Add".equals(((Button) c).getText())) {
				add = (Button) c;
			}
		}
		TreeItem group = tree.getItem(0);
		tree.setSelection(group);
		// The tree's listeners get the item through the event, so e.item is set; setSelection
		// alone fires nothing.
		tree.notifyListeners(SWT.Selection, event(group));
		result.setProperty("documentation.group", group.getText());
		// Recorded after the group is selected, so it shows whether that selection enabled Add.
		result.setProperty("documentation.add.enabled", String.valueOf(add.isEnabled()));
		add.notifyListeners(SWT.Selection, new Event());
		Driver.flush(window.getShell().getDisplay());
		// Only the visible Text inside the tree is filled; DefaultSelection is what Enter sends,
		// which commits the entry.
		for (Text text : Driver.controls(tree, Text.class)) {
			if (text.isVisible()) {
				text.setText("Reviewer");
				text.notifyListeners(SWT.DefaultSelection, new Event());
			}
		}
		Driver.flush(window.getShell().getDisplay());

		// OK ("Apply and Close")
		Driver.pressButton(dialog.getShell(), IDialogConstants.OK_ID);
		Driver.flush(window.getShell().getDisplay());
		// JFace's getShell() is null once OK has closed the dialog.
		result.setProperty("dialog.closed", String.valueOf(dialog.getShell() == null));

		IPreferenceStore store = ProcessEditorPlugin.getDefault().getPreferenceStore();
		result.setProperty("store.pref_label_font_size", String.valueOf(store.getInt("pref_label_font_size")));
		result.setProperty("store.pref_label_bold_font", String.valueOf(store.getBoolean("pref_label_bold_font")));
		// True while changed values are not yet written to disk.
		result.setProperty("store.needsSaving", String.valueOf(store.needsSaving()));
		// The defaults are reported next to the current values, so after Restore Defaults the two
		// can be compared.
		result.setProperty("default.pref_label_font_size", String.valueOf(store.getDefaultInt("pref_label_font_size")));
		result.setProperty("default.pref_label_bold_font", String.valueOf(store.getDefaultBoolean("pref_label_bold_font")));
		IDocumentationField field = ProcessEditorPlugin.getDefault().getDocumentationRegistry()
				.getFieldByGroupAndName(IDocumentationField.DocumentationGroupEnum.PROCESS, "Reviewer");
		// Reports "none" when the field is missing, otherwise group and name, e.g.
		// "PROCESS/Reviewer".
		result.setProperty("registry.field", field == null ? "none" : field.getParent().name() + "/" + field.getName());
		result.setProperty("registry.file", ProcessEditorPlugin.getDefault().getDocumentationRegistry()
				.getPropertiesFile().getAbsolutePath());
	}

	/** Selects the page's node in the dialog's tree, as a click on it does, and returns the page shown. */
	static IPreferencePage show(PreferenceDialog dialog, String id) {
		IPreferenceNode node = null;
		// A pre-order walk also reaches nested pages; if an id occurs twice, the last match wins.
		for (Object element : dialog.getPreferenceManager().getElements(PreferenceManager.PRE_ORDER)) {
			if (id.equals(((IPreferenceNode) element).getId())) {
				node = (IPreferenceNode) element;
			}
		}
		// true makes the tree reveal the node, and the dialog shows the page as on a click.
		dialog.getTreeViewer().setSelection(new StructuredSelection(node), true);
		Driver.flush(dialog.getShell().getDisplay());
		return (IPreferencePage) dialog.getSelectedPage();
	}

	static Event event(TreeItem item) {
		// Event carrying the tree item, for listeners that read e.item.
		Event e = new Event();
		e.item = item;
		return e;
	}
}
