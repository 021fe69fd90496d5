package com.talrero.eclipse.host.driver;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.eclipse.gef.ContextMenuProvider;
import org.eclipse.gef.EditPartViewer;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IContributionManager;
import org.eclipse.jface.action.SubContributionItem;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.views.properties.PropertySheet;
import org.eclipse.ui.views.properties.tabbed.ISection;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

/**
 * Started by the workbench after start-up (org.eclipse.ui.startup). Runs the scenario class named by
 * the system property talrero.driver.scenario on the UI thread, stores its result as a properties
 * file at talrero.driver.out and closes the workbench. Without the property it does nothing.
 * Message dialogs that the scenario brings up are answered with OK (talrero.driver.answer gives another
 * button id, see IDialogConstants); their titles are listed in the result under "dialogs".
 */
public class Driver implements IStartup {

	public void earlyStartup() {
		String scenario = System.getProperty("talrero.driver.scenario");
		String out = System.getProperty("talrero.driver.out");
		// Both properties are needed; with either missing the driver stays out of the way of a
		// normal workbench start.
		if (scenario == null || out == null) {
			return;
		}
		IWorkbench workbench = PlatformUI.getWorkbench();
		Display display = workbench.getDisplay();
		Properties result = new Properties();
		// earlyStartup is called off the UI thread, and SWT widgets may only be used on the
		// display thread. syncExec also holds this thread until the result is written.
		display.syncExec(() -> {
			// The dialog watcher is armed before the scenario starts, so a message dialog opened
			// by a blocking call inside the scenario is still answered. A missing or non-numeric
			// answer means OK.
			answerDialogs(display, Integer.getInteger("talrero.driver.answer", IDialogConstants.OK_ID), result);
			try {
				// Only the first workbench window is driven.
				IWorkbenchWindow window = workbench.getWorkbenchWindows()[0];
				// A scenario class needs a public no-argument constructor.
				Scenario s = (Scenario) Class.forName(scenario).getDeclaredConstructor().newInstance();
				s.run(window, result);
				flush(display);
				result.setProperty("status", "done");
			} catch (Throwable t) {
				StringWriter trace = new StringWriter();
				t.printStackTrace(new PrintWriter(trace));
				result.setProperty("status", "failed");
				result.setProperty("error", trace.toString());
			}
			// The file is written whatever the outcome; a failure to write goes only to the
			// console.
			try (OutputStream os = new FileOutputStream(out)) {
				result.store(os, scenario);
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
		// Queued rather than run at once, so the close happens after the syncExec above has
		// returned. Editors are closed without saving, so no save prompt can block the exit.
		display.asyncExec(() -> {
			for (IWorkbenchWindow w : workbench.getWorkbenchWindows()) {
				w.getActivePage().closeAllEditors(false);
			}
			workbench.close();
		});
	}

	/**
	 * Presses the given button of every message dialog that comes up, checking four times a second,
	 * until the scenario has finished.
	 */
	static void answerDialogs(Display display, int buttonId, Properties result) {
		display.timerExec(250, new Runnable() {
			public void run() {
				// Once a status is set the timer is not re-armed, so dialogs that open after the
				// scenario finished are left alone.
				if (result.getProperty("status") != null) {
					return;
				}
				for (Shell shell : display.getShells()) {
					// A JFace window stores itself as its shell's data, which is how message
					// dialogs are told apart from other shells.
					if (shell.isVisible() && shell.getData() instanceof MessageDialog) {
						String seen = result.getProperty("dialogs");
						result.setProperty("dialogs", seen == null ? shell.getText() : seen + "|" + shell.getText());
						try {
							// buttonPressed is protected, so it is called reflectively. It runs
							// the dialog's own handling of the button, as a click would; if the
							// call fails, the shell is just closed.
							Method pressed = Dialog.class.getDeclaredMethod("buttonPressed", int.class);
							pressed.setAccessible(true);
							pressed.invoke(shell.getData(), buttonId);
						} catch (Exception e) {
							shell.close();
						}
					}
				}
				// timerExec fires once, so the check re-arms itself.
				display.timerExec(250, this);
			}
		});
	}

	/**
	 * The action of an action set (plugin.xml org.eclipse.ui.actionSets) with the given id, as the
	 * workbench put it into the window's menu bar; running it runs its delegate as the menu item does.
	 */
	public static IAction windowAction(IWorkbenchWindow window, String id) throws Exception {
		// getMenuManager is not part of IWorkbenchWindow, so it is called by name on the window's
		// class.
		IAction action = findAction((IContributionManager) window.getClass().getMethod("getMenuManager").invoke(window),
				a -> id.equals(a.getId()));
		if (action == null) {
			throw new IllegalStateException("no action " + id + " in the window's menus");
		}
		return action;
	}

	/**
	 * The action of the given class in the viewer's context menu (or a submenu of it), as the menu is built
	 * for the viewer's selection; running it runs the menu entry.
	 */
	public static IAction contextMenuAction(EditPartViewer viewer, Class<? extends IAction> actionClass) {
		ContextMenuProvider menu = (ContextMenuProvider) viewer.getContextMenu();
		// The menu is normally filled when it is about to show; emptying and rebuilding it here
		// makes it match the current selection rather than an earlier build.
		menu.removeAll();
		menu.buildContextMenu(menu);
		IAction action = findAction(menu, actionClass::isInstance);
		if (action == null) {
			throw new IllegalStateException("no " + actionClass.getSimpleName() + " in the context menu");
		}
		return action;
	}

	private static IAction findAction(IContributionManager manager, Predicate<IAction> wanted) {
		for (IContributionItem item : manager.getItems()) {
			// Items added through a sub-manager are wrapped, so the search looks at the wrapped
			// item.
			if (item instanceof SubContributionItem) {
				item = ((SubContributionItem) item).getInnerItem();
			}
			// Depth-first and in menu order, so the first matching action wins, including one in a
			// submenu.
			if (item instanceof ActionContributionItem && wanted.test(((ActionContributionItem) item).getAction())) {
				return ((ActionContributionItem) item).getAction();
			}
			if (item instanceof IContributionManager) {
				IAction action = findAction((IContributionManager) item, wanted);
				if (action != null) {
					return action;
				}
			}
		}
		return null;
	}

	/**
	 * Hands the shell of the next dialog of the given class that comes up to the handler (checking four
	 * times a second), e.g. to fill in its fields and press its OK button while its open() waits. A failing
	 * handler closes the dialog.
	 */
	public static void whenDialogOpens(Display display, Class<?> dialogClass, Consumer<Shell> handler) {
		display.timerExec(250, new Runnable() {
			public void run() {
				for (Shell shell : display.getShells()) {
					// Only the first matching dialog is handled; after that the timer stops. If no
					// such dialog ever opens, the check keeps running.
					if (shell.isVisible() && dialogClass.isInstance(shell.getData())) {
						try {
							handler.accept(shell);
						} catch (RuntimeException e) {
							// the dialog must not stay open and block the scenario; the error goes to the console log
							shell.close();
							// Rethrown so the failure reaches the log instead of being lost.
							throw e;
						}
						return;
					}
				}
				display.timerExec(250, this);
			}
		});
	}

	/** The controls of the given class in the composite and below it, in the order they were created. */
	public static <T> List<T> controls(Composite composite, Class<T> type) {
		List<T> found = new ArrayList<>();
		// Pre-order: a control comes before the controls inside it, which keeps the list in
		// creation order within each composite.
		for (Control child : composite.getChildren()) {
			if (type.isInstance(child)) {
				found.add(type.cast(child));
			}
			if (child instanceof Composite) {
				found.addAll(controls((Composite) child, type));
			}
		}
		return found;
	}

	/** Presses the dialog button with the given id (IDialogConstants) as a click on it does. */
	public static void pressButton(Shell dialogShell, int buttonId) {
		for (Button button : controls(dialogShell, Button.class)) {
			// JFace dialog buttons carry their id as Integer data, which is what is matched here.
			if (Integer.valueOf(buttonId).equals(button.getData())) {
				button.notifyListeners(SWT.Selection, new Event());
				return;
			}
		}
		throw new IllegalStateException("no button " + buttonId + " in " + dialogShell.getText());
	}

	/**
	 * The section of the given class on the given tab of the Properties view, shown for the editor's
	 * selection (the editor active again).
	 */
	public static <T extends ISection> T section(IWorkbenchWindow window, IEditorPart editor, String tabId, Class<T> type)
			throws Exception {
		PropertySheet view = (PropertySheet) window.getActivePage().showView(IPageLayout.ID_PROP_SHEET);
		// showView activates the Properties view; activating the editor again makes the view
		// follow the editor's selection.
		window.getActivePage().activate(editor);
		flush(window.getShell().getDisplay());
		TabbedPropertySheetPage page = (TabbedPropertySheetPage) view.getCurrentPage();
		// The flush after choosing the tab lets its sections be created and filled before they are
		// listed.
		page.setSelectedTab(tabId);
		flush(window.getShell().getDisplay());
		for (ISection section : page.getCurrentTab().getSections()) {
			if (type.isInstance(section)) {
				return type.cast(section);
			}
		}
		throw new IllegalStateException("no " + type.getSimpleName() + " on " + tabId);
	}

	/** A field that the object keeps to itself, declared by the given class. */
	public static Object field(Object owner, Class<?> declaringClass, String name) throws ReflectiveOperationException {
		Field field = declaringClass.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	/** Runs the UI events that are waiting, e.g. the layout and painting of a newly opened editor. */
	public static void flush(Display display) {
		// readAndDispatch returns false once nothing is queued, so this never sleeps. Timers that
		// are not yet due do not run.
		while (display.readAndDispatch()) {
			// keep going until the queue is empty
		}
	}
}
