package com.talrero.process.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.softwareag.process.common.geometry.Point;
import com.softwareag.process.common.model.ILink;
import com.talrero.process.editor.figures.FigureProcessPartFactory;
import com.talrero.process.model.BpdFactory;
import com.talrero.process.model.IBpdFactory;
import com.talrero.process.model.IConnectionLine;
import com.talrero.process.model.IEvent;
import com.talrero.process.model.INoneEventStep;
import com.talrero.process.model.IPool;
import com.talrero.process.model.IStep;
import com.talrero.process.model.ITransition;
import com.talrero.process.model.ITransitionSource;
import com.talrero.process.model.ITransitionTarget;
import com.talrero.process.model.impl.BusinessProcessDiagram;
import com.talrero.sc.eclipse.graph.parts.DesignerScalableFreeformRootEditPart;

import java.io.File;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.Map;

import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IBreakpointManager;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.gef.ConnectionEditPart;
import org.eclipse.gef.DefaultEditDomain;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.ui.parts.ScrollingGraphicalViewer;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * A process saved and loaded by the core part is shown in a GEF viewer through the editor's own
 * edit part factory, on an SWT shell (needs a display: Xvfb in CI).
 */
public class ProcessViewerTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	private static final IBpdFactory FACTORY = new BpdFactory("process");

	private static IStep add(IPool pool, IStep step, String name, int x) {
		step.setName(name);
		step.setLocation(new Point(x, 80));
		pool.addChild(step);
		return step;
	}

	private static void connect(IStep source, IStep target) {
		ITransition t = FACTORY.newTransition();
		t.setSource((ITransitionSource) source);
		t.setTarget((ITransitionTarget) target);
		// as the editor's TransitionCreateCommand leaves it: sides and line shape set
		t.setSourceTerminal(ILink.Terminal.RIGHT);
		t.setTargetTerminal(ILink.Terminal.LEFT);
		t.setLineShape(IConnectionLine.LineShape.STRAIGHT);
		t.calculateLeastCommonAncestor((ITransitionSource) source, (ITransitionTarget) target).addTransition(t);
	}

	/**
	 * Starts the plug-in as OSGi would: its bundle serves the entries of the classpath, preferences
	 * are kept in memory; the debug plug-in's breakpoint manager holds no breakpoints.
	 */
	private static void startPlugins() throws Exception {
		IBreakpointManager breakpoints = (IBreakpointManager) Proxy.newProxyInstance(Bundle.class.getClassLoader(),
				new Class<?>[] { IBreakpointManager.class },
				(p, m, a) -> m.getName().equals("getBreakpoints") ? new IBreakpoint[0] : m.getName().equals("isEnabled") ? Boolean.TRUE : null);
		new DebugPlugin() {
			public IBreakpointManager getBreakpointManager() {
				return breakpoints;
			}
		};
		URL root = ProcessEditorPlugin.class.getProtectionDomain().getCodeSource().getLocation();
		Bundle bundle = (Bundle) Proxy.newProxyInstance(Bundle.class.getClassLoader(), new Class<?>[] { Bundle.class },
				(p, m, a) -> m.getName().equals("getEntry") ? new URL(root, ((String) a[0]).substring(1))
						: m.getName().equals("getSymbolicName") ? ProcessEditorPlugin.PLUGIN_ID : null);
		BundleContext context = (BundleContext) Proxy.newProxyInstance(Bundle.class.getClassLoader(),
				new Class<?>[] { BundleContext.class }, (p, m, a) -> m.getName().equals("getBundle") ? bundle : null);
		final IPreferenceStore store = new PreferenceStore();
		new ProcessEditorPlugin() {
			public IPreferenceStore getPreferenceStore() {
				return store;
			}
		}.start(context);
	}

	@Test
	public void loadedProcessIsShownWithAPartForEachStepAndTransition() throws Exception {
		BusinessProcessDiagram bpd = (BusinessProcessDiagram) FACTORY.newBusinessProcessDiagram();
		bpd.setProcessName("Order");
		IPool pool = bpd.getCanvasPool();
		IStep start = add(pool, FACTORY.newNoneStartEventStep(), "Start", 40);
		IStep check = add(pool, FACTORY.newInvokeStep(), "Check", 160);
		IStep ship = add(pool, FACTORY.newInvokeStep(), "Ship", 340);
		INoneEventStep end = FACTORY.newNoneStartEventStep();
		end.setEventType(IEvent.EventType.END);
		add(pool, end, "End", 520);
		connect(start, check);
		connect(check, ship);
		connect(check, end);
		connect(ship, end);
		File file = new File(dir.getRoot(), "Order.process");
		bpd.saveToFile(file);
		BusinessProcessDiagram loaded = (BusinessProcessDiagram) FACTORY.newBusinessProcessDiagram();
		loaded.loadFromFilePath(file.getAbsolutePath());

		Display display = Display.getDefault();
		startPlugins();
		Shell shell = new Shell(display);
		shell.setLayout(new FillLayout());
		try {
			// as ProcessEditor (GraphicalEditor / FlyoutPaletteGraphicalEditor) sets up its viewer
			GraphicalViewer viewer = new ScrollingGraphicalViewer();
			viewer.createControl(shell);
			new DefaultEditDomain(null).addViewer(viewer);
			viewer.setRootEditPart(new DesignerScalableFreeformRootEditPart());
			viewer.setEditPartFactory(new FigureProcessPartFactory(FACTORY));
			viewer.setContents(loaded.getCanvasPool());
			shell.setSize(800, 600);
			shell.open();
			while (display.readAndDispatch())
				;

			Map<?, ?> parts = viewer.getEditPartRegistry();
			IPool shown = loaded.getCanvasPool();
			assertEquals(4, shown.getMasterStepsMap().size());
			assertEquals(4, shown.listTransitions().size());
			for (IStep step : shown.getMasterStepsMap().values())
				assertNotNull(step.getName(), parts.get(step));
			for (ITransition t : shown.listTransitions()) {
				EditPart part = (EditPart) parts.get(t);
				assertNotNull(t.getSource().getName() + "->" + t.getTarget().getName(), part);
				assertEquals(parts.get(t.getSource()), ((ConnectionEditPart) part).getSource());
			}
		} finally {
			shell.dispose();
		}
	}
}
