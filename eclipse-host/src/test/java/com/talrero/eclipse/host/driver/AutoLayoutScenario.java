package com.talrero.eclipse.host.driver;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.ui.IWorkbenchWindow;

import com.talrero.process.editor.ProcessEditor;
import com.talrero.process.editor.figures.TransitionEditPart;

/**
 * Opens the process (see OpenProcessScenario), runs the editor tool bar's Auto Layout and then
 * Undo, reporting how the drawn transitions meet their steps: after the layout, how many leave
 * their source on its right side and enter their target on its left side; after the undo, how
 * many are drawn where they were before.
 */
public class AutoLayoutScenario implements Scenario {

	public void run(IWorkbenchWindow window, Properties result) throws Exception {
		ProcessEditor editor = OpenProcessScenario.open(window);
		GraphicalViewer viewer = editor.getViewer();
		Driver.flush(viewer.getControl().getDisplay());
		Map<Object, String> before = ends(viewer);

		((ActionContributionItem) editor.getEditorSite().getActionBars().getToolBarManager().find("AUTOLAYOUTACTION"))
				.getAction().run();
		Driver.flush(viewer.getControl().getDisplay());
		int facing = 0;
		for (Object part : viewer.getEditPartRegistry().values()) {
			if (part instanceof TransitionEditPart) {
				TransitionEditPart t = (TransitionEditPart) part;
				Point start = absolute(t, t.getConnectionFigure().getPoints().getFirstPoint());
				Point end = absolute(t, t.getConnectionFigure().getPoints().getLastPoint());
				Rectangle source = bounds(t.getSource());
				Rectangle target = bounds(t.getTarget());
				if (Math.abs(start.x - source.right()) <= 1 && start.y >= source.y && start.y <= source.bottom()
						&& Math.abs(end.x - target.x) <= 1 && end.y >= target.y && end.y <= target.bottom()) {
					facing++;
				}
			}
		}
		result.setProperty("layout.transitions", String.valueOf(before.size()));
		result.setProperty("layout.facing", String.valueOf(facing));

		viewer.getEditDomain().getCommandStack().undo();
		Driver.flush(viewer.getControl().getDisplay());
		int same = 0;
		for (Map.Entry<Object, String> e : ends(viewer).entrySet()) {
			if (e.getValue().equals(before.get(e.getKey()))) {
				same++;
			}
		}
		result.setProperty("undo.same", String.valueOf(same));
	}

	/** The drawn start and end point of each transition, in viewer coordinates. */
	private static Map<Object, String> ends(GraphicalViewer viewer) {
		Map<Object, String> ends = new HashMap<Object, String>();
		for (Object part : viewer.getEditPartRegistry().values()) {
			if (part instanceof TransitionEditPart) {
				TransitionEditPart t = (TransitionEditPart) part;
				ends.put(t.getModel(), absolute(t, t.getConnectionFigure().getPoints().getFirstPoint()) + " "
						+ absolute(t, t.getConnectionFigure().getPoints().getLastPoint()));
			}
		}
		return ends;
	}

	private static Point absolute(TransitionEditPart t, Point p) {
		Point copy = p.getCopy();
		t.getConnectionFigure().translateToAbsolute(copy);
		return copy;
	}

	private static Rectangle bounds(Object part) {
		Rectangle r = ((GraphicalEditPart) part).getFigure().getBounds().getCopy();
		((GraphicalEditPart) part).getFigure().translateToAbsolute(r);
		return r;
	}
}
