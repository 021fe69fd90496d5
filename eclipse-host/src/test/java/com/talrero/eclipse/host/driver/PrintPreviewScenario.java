package com.talrero.eclipse.host.driver;

import java.util.List;
import java.util.Properties;

import net.sf.paperclips.ui.PrintPreview;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchWindow;

import com.talrero.process.editor.print.PageSetup;
import com.talrero.process.editor.print.PrintPreviewPane;

/**
 * On the process editor opened on talrero.driver.file (project "p"), runs the Process menu's
 * Print Preview, then Page Setup (landscape, 300 %, margins 0.5/0.5/0.25/0.25 inch, OK), then Print
 * Preview again, and reports each preview's pages and print job (the settings are stored in the
 * workspace's preferences when the workbench closes).
 */
public class PrintPreviewScenario implements Scenario {

	public void run(IWorkbenchWindow window, Properties result) throws Exception {
		Display display = window.getShell().getDisplay();
		OpenProcessScenario.open(window);

		preview(window, "before.", result);

		// Registered before the action that opens Page Setup.
		Driver.whenDialogOpens(display, PageSetup.class, shell -> {
			List<Button> radios = Driver.controls(shell, Button.class);
			// Only the radios are kept, in the order the comment below gives.
			radios.removeIf(b -> (b.getStyle() & SWT.RADIO) == 0);
			// portrait, landscape, "adjust to" (percentage), "fit to pages"
			radios.get(0).setSelection(false);
			click(radios.get(1));
			radios.get(3).setSelection(false);
			click(radios.get(2));
			Spinner scale = Driver.controls(shell, Spinner.class).get(0);
			// 300 is the "adjust to" percentage.
			scale.setSelection(300);
			scale.notifyListeners(SWT.Selection, new Event());
			List<Text> margins = Driver.controls(shell, Text.class);
			// The margins are filled in the dialog's order of text fields.
			margins.get(0).setText("0.5");
			margins.get(1).setText("0.5");
			margins.get(2).setText("0.25");
			margins.get(3).setText("0.25");
			Driver.pressButton(shell, IDialogConstants.OK_ID);
		});
		Driver.windowAction(window, "com.talrero.process.editor.actions.PageSetupAction").run();
		preview(window, "after.", result);
	}

	private static void click(Button radio) {
		radio.setSelection(true);
		radio.notifyListeners(SWT.Selection, new Event());
	}

	/** Runs Print Preview and reports the preview's pages and the print job it shows, then closes it. */
	private static void preview(IWorkbenchWindow window, String prefix, Properties result) throws Exception {
		Driver.whenDialogOpens(window.getShell().getDisplay(), PrintPreviewPane.class, shell -> {
			try {
				// The lambda cannot throw checked exceptions, so reflection failures are rethrown
				// unchecked.
				report(shell, prefix, result);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
			((PrintPreviewPane) shell.getData()).close();
		});
		Driver.windowAction(window, "com.talrero.process.editor.actions.PrintPreviewAction").run();
	}

	private static void report(Shell shell, String prefix, Properties result) throws ReflectiveOperationException {
		PrintPreviewPane pane = (PrintPreviewPane) shell.getData();
		PrintPreview preview = (PrintPreview) field(pane, "preview");
		result.setProperty(prefix + "title", shell.getText());
		result.setProperty(prefix + "pages", String.valueOf(preview.getPageCount()));
		result.setProperty(prefix + "image.scale", String.valueOf(field(pane, "imageScale")));
		// the print job (PaperClips, on the editor plug-in's own class path)
		Object job = field(pane, "printJob");
		result.setProperty(prefix + "job.name", String.valueOf(job.getClass().getMethod("getName").invoke(job)));
		int orientation = (Integer) job.getClass().getMethod("getOrientation").invoke(job);
		// SWT.HORIZONTAL is reported as landscape and any other value as portrait.
		result.setProperty(prefix + "job.orientation", orientation == SWT.HORIZONTAL ? "landscape" : "portrait");
		Object margins = job.getClass().getMethod("getMargins").invoke(job);
		for (String side : new String[] { "left", "right", "top", "bottom" }) {
			// The margins are public fields, read by name.
			result.setProperty(prefix + "job.margin." + side, String.valueOf(margins.getClass().getField(side).get(margins)));
		}
	}

	private static Object field(Object o, String name) throws ReflectiveOperationException {
		return Driver.field(o, PrintPreviewPane.class, name);
	}
}
