package com.talrero.sc.eclipse.graph.parts;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.PopUpHelper;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.widgets.Control;

/**
 * Shows figures in small pop-up windows over a viewer's control: the speed buttons of a node (they
 * stay until hidden, and their figures take mouse clicks) and the tooltips of nodes and
 * transitions. Locations are display coordinates.
 */
public class PopupHelper {

	private FigurePopup buttons;
	private FigurePopup tooltip;

	public PopupHelper(Control control) {
		// Only the buttons' shell hides itself when the mouse leaves it; the tooltip shell gets no
		// mouse listener.
		buttons = new FigurePopup(control, SWT.ON_TOP | SWT.NO_TRIM, true);
		tooltip = new FigurePopup(control, SWT.ON_TOP | SWT.TOOL | SWT.NO_TRIM, false);
		tooltip.setBackgroundColor(ColorConstants.tooltipBackground);
		tooltip.setForegroundColor(ColorConstants.tooltipForeground);
	}

	/**
	 * Shows the speed buttons with their left side at x, centred vertically on y.
	 */
	public void displaySpeedButtons(IFigure source, IFigure speedButtons, int x, int y) {
		// Tooltips never cover the buttons: showing the buttons hides the tooltip, and no tooltip
		// opens while the buttons show.
		hideTooltip();
		Dimension size = speedButtons.getPreferredSize();
		// For example, 40-pixel-high buttons at (100, 200) get a shell at (102, 180).
		buttons.display(speedButtons, x + 2, y - size.height / 2);
	}

	/**
	 * Shows a step's tooltip centred below the point (x, y).
	 */
	public void displayStepTooltip(IFigure source, IFigure tip, int x, int y) {
		if (buttons.isShowing()) {
			return;
		}
		Dimension size = tip.getPreferredSize();
		// For example, a 120-wide tip under (300, 50) starts at (240, 54).
		tooltip.display(tip, x - size.width / 2, y + 4);
	}

	/**
	 * Shows a transition's tooltip just below and to the right of the point (x, y).
	 */
	public void displayTransitionTooltip(IFigure source, IFigure tip, int x, int y) {
		if (buttons.isShowing()) {
			return;
		}
		tooltip.display(tip, x + 8, y + 16);
	}

	public void hideButtons() {
		buttons.hidePopup();
	}

	public void hideTooltip() {
		tooltip.hidePopup();
	}

	public void dispose() {
		buttons.dispose();
		tooltip.dispose();
	}

	private static class FigurePopup extends PopUpHelper {

		private final boolean closeOnExit;

		FigurePopup(Control control, int style, boolean closeOnExit) {
			super(control, style);
			this.closeOnExit = closeOnExit;
		}

		void display(IFigure contents, int x, int y) {
			getLightweightSystem().setContents(contents);
			// The shell grows by its trim so that the figure gets its full preferred size.
			Dimension size = contents.getPreferredSize().getExpanded(getShellTrimSize());
			setShellBounds(x, y, size.width, size.height);
			show();
			getShell().setVisible(true);
		}

		void hidePopup() {
			// hide runs only on a showing pop-up, so hiding twice does nothing the second time.
			if (isShowing()) {
				hide();
			}
		}

		protected void hookShellListeners() {
			if (closeOnExit) {
				getShell().addMouseTrackListener(new MouseTrackAdapter() {
					public void mouseExit(MouseEvent e) {
						hidePopup();
					}
				});
			}
		}
	}
}
