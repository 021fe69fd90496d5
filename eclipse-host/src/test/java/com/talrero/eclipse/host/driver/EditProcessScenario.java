package com.talrero.eclipse.host.driver;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.PositionConstants;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditDomain;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.RequestConstants;
import org.eclipse.gef.palette.PaletteContainer;
import org.eclipse.gef.palette.ToolEntry;
import org.eclipse.gef.requests.ChangeBoundsRequest;
import org.eclipse.gef.requests.CreateRequest;
import org.eclipse.gef.ui.actions.ActionRegistry;
import org.eclipse.gef.ui.palette.PaletteViewer;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.views.properties.PropertySheet;
import org.eclipse.ui.views.properties.tabbed.ISection;
import org.eclipse.ui.views.properties.tabbed.ITabDescriptor;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

import com.talrero.process.editor.Messages;
import com.talrero.process.editor.ProcessEditor;
import com.talrero.process.editor.ProcessEditorPaletteAction;
import com.talrero.process.editor.actions.AddBoundaryEventAction;
import com.talrero.process.editor.actions.ChangeEventFlavorAction;
import com.talrero.process.editor.actions.ChangeInvokeTypeAction;
import com.talrero.process.editor.actions.ChangeLineShapeAction;
import com.talrero.process.editor.actions.SetDefaultSizeAction;
import com.talrero.process.editor.commands.CreateCommand;
import com.talrero.process.editor.figures.AbstractStepPart;
import com.talrero.process.editor.figures.InvokeStepFactory;
import com.talrero.process.editor.figures.PoolEditPart;
import com.talrero.process.editor.figures.TransitionEditPart;
import com.talrero.process.editor.properties.ui.ISServicePropertySection;
import com.talrero.process.editor.properties.ui.ProcessCancelHandlersPropertySection;
import com.talrero.process.editor.properties.ui.ProcessErrorHandlersPropertySection;
import com.talrero.process.editor.properties.ui.SendReceiveProtocolPropertySection;
import com.talrero.process.editor.toolbar.listeners.CreateEmptyStepListener;
import com.talrero.process.editor.tools.StepCreationTool;
import com.talrero.process.model.IBusinessKPI;
import com.talrero.process.model.IConnectionLine.LineShape;
import com.talrero.process.model.IContainer;
import com.talrero.process.model.IDocumentationProperty;
import com.talrero.process.model.IEvent;
import com.talrero.process.model.IEvent.EventFlavor;
import com.talrero.process.model.IEvent.EventType;
import com.talrero.process.model.IEventProtocol;
import com.talrero.process.model.IInvokeStep;
import com.talrero.process.model.IStep;
import com.talrero.process.model.ITransition;

/**
 * Edits the process named by talrero.driver.file the way the user does. Mouse events go
 * through the editor's edit domain: a step is created with the palette's "Service Task" entry, a
 * transition with its "Transition" entry, the step is dragged with the selection tool; the
 * editor's Delete and Undo actions remove it and bring it back. Then a step is selected in the
 * Properties view, whose tabs and sections are reported, and the service field of its
 * Implementation section (shown in process developer mode, switched on from the Process menu)
 * is changed. Last the editor's tool bar: its "Invoke" button arms a tool that adds a step (once
 * more with a source step to link it to), a pool is added and resized, the "Step types" check box
 * is switched, and entries of the context menu are run. Then the start
 * event's protocol is chosen on the Implementation tab, and a step's type and the start event's
 * flavor are changed.
 */
public class EditProcessScenario implements Scenario {

	private Display display;
	private GraphicalViewer viewer;
	private EditDomain domain;

	public void run(IWorkbenchWindow window, Properties result) throws Exception {
		display = window.getShell().getDisplay();
		ProcessEditor editor = OpenProcessScenario.open(window);
		viewer = editor.getViewer();
		domain = viewer.getEditDomain();
		IContainer pool = editor.getBusinessProcessDiagram().getCanvasPool();

		// the palette and its tool entries
		PaletteViewer palette = domain.getPaletteViewer();
		List<ToolEntry> tools = new ArrayList<ToolEntry>();
		collectTools(palette.getPaletteRoot(), tools);
		result.setProperty("palette.tools", String.valueOf(tools.size()));

		// create: the "Service Task" entry, then a click at an empty place of the pool
		List<IStep> before = new ArrayList<IStep>(pool.getMasterStepsMap().values());
		palette.setActiveTool(find(tools, Messages.getString("ProcessEditor.paletteEntry.ServiceTask")));
		click(toCanvas(new Point(330, 220)));
		IStep created = null;
		for (IStep s : pool.getMasterStepsMap().values()) {
			if (!before.contains(s)) {
				created = s;
			}
		}
		result.setProperty("created.steps", String.valueOf(pool.getMasterStepsMap().size()));
		result.setProperty("created.type", ((IInvokeStep) created).getInvokeType().name());
		result.setProperty("created.location", location(created));

		// connect: the "Transition" entry, a click on "Ship Order", one near the top of the new step
		palette.setActiveTool(find(tools, Messages.getString("ProcessEditor.paletteEntry.Transition")));
		click(centre(step(pool, "step3")));
		click(centre(created).getTranslated(0, -20));
		result.setProperty("connected.transitions", String.valueOf(pool.listTransitions().size()));
		for (ITransition t : pool.listTransitions()) {
			if (t.getTarget() == created) {
				result.setProperty("connected.source", t.getSource().getUid().toString());
			}
		}

		// move: drag the new step with the selection tool
		domain.loadDefaultTool();
		drag(centre(created), 40, 28);
		result.setProperty("moved.location", location(created));

		// delete: the new step selected, the editor's Delete action
		ActionRegistry actions = (ActionRegistry) editor.getAdapter(ActionRegistry.class);
		viewer.select(part(created));
		actions.getAction(ActionFactory.DELETE.getId()).run();
		Driver.flush(display);
		result.setProperty("deleted.steps", String.valueOf(pool.getMasterStepsMap().size()));
		result.setProperty("deleted.transitions", String.valueOf(pool.listTransitions().size()));
		result.setProperty("deleted.shown", String.valueOf(part(created) != null));

		// undo the delete, then the move
		IAction undo = actions.getAction(ActionFactory.UNDO.getId());
		undo.run();
		Driver.flush(display);
		result.setProperty("undone.steps", String.valueOf(pool.getMasterStepsMap().size()));
		result.setProperty("undone.transitions", String.valueOf(pool.listTransitions().size()));
		result.setProperty("undone.shown", String.valueOf(part(created) != null));
		undo.run();
		Driver.flush(display);
		result.setProperty("undone.location", location(created));

		// properties: "Check Order" selected, the Properties view shown
		IInvokeStep check = (IInvokeStep) step(pool, "step2");
		viewer.deselectAll();
		viewer.select(part(check));
		PropertySheet view = (PropertySheet) window.getActivePage().showView(IPageLayout.ID_PROP_SHEET);
		window.getActivePage().activate(editor);
		Driver.flush(display);
		TabbedPropertySheetPage page = (TabbedPropertySheetPage) view.getCurrentPage();
		result.setProperty("properties.title", page.getTitleText(viewer.getSelection()));
		result.setProperty("properties.tabs", tabs(page));

		// process developer mode from the Process menu, "Check Order" selected again
		Driver.windowAction(window, "com.talrero.process.editor.actions.ToggleAdvancedCapabilityAction").run();
		viewer.deselectAll();
		viewer.select(part(check));
		Driver.flush(display);
		result.setProperty("developer.tabs", tabs(page));

		// the service field of the Implementation tab: typed into, then shown again for the step
		Text service = serviceField(page);
		service.setText("orders.check:validateOrder");
		Driver.flush(display);
		result.setProperty("service.invokeId", check.getInvokeId());
		result.setProperty("service.container", check.getInvokeContainer());
		result.setProperty("service.name", check.getInvokeName());
		viewer.deselectAll();
		viewer.select(part(step(pool, "step3")));
		Driver.flush(display);
		result.setProperty("service.other", serviceField(page).getText());
		viewer.deselectAll();
		viewer.select(part(check));
		Driver.flush(display);
		result.setProperty("service.shown", serviceField(page).getText());

		// the tool bar: the contributed buttons; "Invoke" pressed, then a click at an empty place of the pool
		ActionContributionItem invoke = null;
		int buttons = 0;
		for (IContributionItem item : ((ToolBarManager) field(editor, "toolBarMgr")).getItems()) {
			if (item instanceof ActionContributionItem
					&& ((ActionContributionItem) item).getAction() instanceof ProcessEditorPaletteAction) {
				buttons++;
				if (((ActionContributionItem) item).getAction() instanceof CreateEmptyStepListener) {
					invoke = (ActionContributionItem) item;
				}
			}
		}
		result.setProperty("toolbar.buttons", String.valueOf(buttons));
		invoke.getWidget().notifyListeners(SWT.Selection, new Event());
		result.setProperty("toolbar.tool", domain.getActiveTool().getClass().getSimpleName());
		click(toCanvas(new Point(560, 200)));
		result.setProperty("toolbar.steps", String.valueOf(pool.getMasterStepsMap().size()));

		// the same tool given "Check Order" as its source, as a speed button gives it: the step added is
		// linked to it, and one undo takes back the link alone
		invoke.getWidget().notifyListeners(SWT.Selection, new Event());
		((StepCreationTool) domain.getActiveTool()).setSource(check);
		click(toCanvas(new Point(700, 100)));
		String linked = pool.listTransitions().size() + " transitions, ";
		undo.run();
		Driver.flush(display);
		result.setProperty("toolbar.linked", linked + pool.listTransitions().size() + " after undo, "
				+ pool.getMasterStepsMap().size() + " steps");

		// a pool added below the steps, its lane made taller and a step put at the lane's foot; then the
		// pool's bottom edge dragged up past the step: the lane keeps the step
		IStep partner = editor.getBpdFactory().newPoolStep();
		CreateCommand create = new CreateCommand();
		create.setParent(pool);
		create.setChild(partner);
		create.setLocation(new Rectangle(40, 320, 600, 120));
		create.setShowPoolTypeDialog(false);
		domain.getCommandStack().execute(create);
		Driver.flush(display);
		PoolEditPart lanes = (PoolEditPart) part(partner);
		resize(lanes, 200);
		IFigure lane = (IFigure) lanes.getSwimlanesFigure().getChildren().get(0);
		CreateRequest add = new CreateRequest();
		add.setFactory(new InvokeStepFactory(editor, editor.getBpdFactory()));
		add.setLocation(absolute(lane).getBottomLeft().translate(150, -80));
		domain.getCommandStack().execute(lanes.getCommand(add));
		Driver.flush(display);
		resize(lanes, -200);
		result.setProperty("pool.shrunk", String.valueOf(
				absolute(lane).contains(absolute(part(add.getNewObject()).getFigure()).getCenter())));
		// the "Step types" check box switched on; it saves its per-file preference
		Button stepTypes = (Button) field(editor, "showStepTypeCheckBox");
		stepTypes.setSelection(true);
		stepTypes.notifyListeners(SWT.Selection, new Event());
		Driver.flush(display);
		result.setProperty("steptypes.key", editor.getShowStepTypePrefKey());

		// context menu entries, the Properties view shown: a timer boundary event on "Check Order" made
		// non-interrupting; the transitions (the fixture's have no shape or terminals) curved; its default size
		new AddBoundaryEventAction((AbstractStepPart) part(check), EventFlavor.TIMER, EventType.INTERMEDIATE_BOUNDARY_INTERRUPTING).run();
		IEvent timer = (IEvent) check.getBoundaryEvents().values().iterator().next();
		viewer.select(part(timer));
		new ChangeEventFlavorAction(timer, editor, EventFlavor.TIMER, EventType.INTERMEDIATE_BOUNDARY_NONINTERRUPTING).run();
		result.setProperty("boundary.type", timer.getEventType().name());
		List<TransitionEditPart> lines = new ArrayList<TransitionEditPart>();
		for (ITransition t : pool.listTransitions()) {
			lines.add((TransitionEditPart) part(t));
		}
		new ChangeLineShapeAction(lines, LineShape.CURVE).run();
		result.setProperty("lineshape.first", String.valueOf(pool.listTransitions().get(0).getLineShape()));
		new SetDefaultSizeAction(new StructuredSelection(part(check))).run();
		Driver.flush(display);
		result.setProperty("defaultsize", check.getSize().width + "," + check.getSize().height);

		// the process's Runtime tab shown, then the General tab, then the Runtime tab again: the error
		// and cancel handler sections show one combo each, laid out
		viewer.deselectAll();
		Driver.flush(display);
		String runtime = "com.talrero.process.editor.properties.tab.runtime";
		Driver.section(window, editor, runtime, ProcessErrorHandlersPropertySection.class);
		page.setSelectedTab("com.talrero.process.editor.properties.tab.general");
		Driver.flush(display);
		result.setProperty("handlers.error", handlerControls(
				Driver.section(window, editor, runtime, ProcessErrorHandlersPropertySection.class)));
		result.setProperty("handlers.cancel", handlerControls(
				Driver.section(window, editor, runtime, ProcessCancelHandlersPropertySection.class)));

		// the start event's protocol on the Implementation tab: its third entry, EDA, chosen
		IStep start = step(pool, "step1");
		viewer.deselectAll();
		viewer.select(part(start));
		Driver.flush(display);
		SendReceiveProtocolPropertySection protocolSection = Driver.section(window, editor,
				"com.talrero.process.editor.properties.tab.implementation", SendReceiveProtocolPropertySection.class);
		Combo protocol = (Combo) Driver.field(protocolSection, SendReceiveProtocolPropertySection.class, "receiveTypeCombo");
		protocol.select(2);
		protocol.notifyListeners(SWT.Selection, new Event());
		Driver.flush(display);
		result.setProperty("protocol.start", String.valueOf(((IEventProtocol) start).getReceiveProtocol()));

		// context menu entries that replace the step: "Ship Order" made a send step, the start event a
		// message event, each carrying a documentation property and a KPI
		IDocumentationProperty owner = editor.getBpdFactory().newDocumentationProperty();
		owner.setName("Owner");
		step(pool, "step3").addDocumentationProperty(owner);
		IBusinessKPI orders = editor.getBpdFactory().newBusinessKPI();
		orders.setName("Orders");
		step(pool, "step3").addBusinessKPI(orders);
		new ChangeInvokeTypeAction((IInvokeStep) step(pool, "step3"), editor, IInvokeStep.InvokeType.SEND).run();
		result.setProperty("send.documentation", String.valueOf(step(pool, "step3").getDocumentationPropertyByName("Owner") == owner));
		result.setProperty("send.kpis", String.valueOf(step(pool, "step3").getBusinessKPIList()));
		start.addDocumentationProperty(owner);
		start.addBusinessKPI(orders);
		new ChangeEventFlavorAction((IEvent) start, editor, EventFlavor.MESSAGE, EventType.START).run();
		result.setProperty("message.documentation", String.valueOf(step(pool, "step1").getDocumentationPropertyByName("Owner") == owner));
		result.setProperty("message.kpis", String.valueOf(step(pool, "step1").getBusinessKPIList()));
	}

	/** The combos in a handler section's composite, each "shown" when it has a size, else "hidden". */
	private static String handlerControls(ISection section) throws Exception {
		Composite composite = (Composite) Driver.field(section, section.getClass(), "composite");
		StringBuilder s = new StringBuilder();
		for (Control child : composite.getChildren()) {
			if (child instanceof Combo) {
				s.append(s.length() == 0 ? "" : " ").append(child.getSize().x > 0 ? "shown" : "hidden");
			}
		}
		return s.toString();
	}

	/** A private field of the editor. */
	private static Object field(ProcessEditor editor, String name) throws Exception {
		return Driver.field(editor, ProcessEditor.class, name);
	}

	/** The tabs of the page, each with the sections it shows: "Tab: Section Section; Tab: ...". */
	private String tabs(TabbedPropertySheetPage page) {
		StringBuilder s = new StringBuilder();
		for (ITabDescriptor tab : page.getActiveTabs()) {
			page.setSelectedTab(tab.getId());
			Driver.flush(display);
			s.append(s.length() == 0 ? "" : "; ").append(tab.getLabel()).append(':');
			for (ISection section : page.getCurrentTab().getSections()) {
				s.append(' ').append(section.getClass().getSimpleName());
			}
		}
		return s.toString();
	}

	/** The service field of the IS service section, on the Implementation tab. */
	private Text serviceField(TabbedPropertySheetPage page) throws Exception {
		for (ITabDescriptor tab : page.getActiveTabs()) {
			if (tab.getLabel().equals("Implementation")) {
				page.setSelectedTab(tab.getId());
			}
		}
		Driver.flush(display);
		for (ISection section : page.getCurrentTab().getSections()) {
			if (section instanceof ISServicePropertySection) {
				// the section keeps its field to itself
				return (Text) Driver.field(section, ISServicePropertySection.class, "serviceId");
			}
		}
		throw new IllegalStateException("no IS service section");
	}

	private static void collectTools(PaletteContainer container, List<ToolEntry> tools) {
		for (Object child : container.getChildren()) {
			if (child instanceof ToolEntry) {
				tools.add((ToolEntry) child);
			} else if (child instanceof PaletteContainer) {
				collectTools((PaletteContainer) child, tools);
			}
		}
	}

	private static ToolEntry find(List<ToolEntry> tools, String label) {
		for (ToolEntry t : tools) {
			if (label.equals(t.getLabel())) {
				return t;
			}
		}
		throw new IllegalStateException("no palette entry " + label);
	}

	static IStep step(IContainer pool, String uid) {
		for (IStep s : pool.getMasterStepsMap().values()) {
			if (s.getUid().toString().equals(uid)) {
				return s;
			}
		}
		throw new IllegalStateException("no step " + uid);
	}

	private static String location(IStep step) {
		return step.getLocation().x + "," + step.getLocation().y;
	}

	private GraphicalEditPart part(Object model) {
		return (GraphicalEditPart) viewer.getEditPartRegistry().get(model);
	}

	/** Drags the pool's bottom edge by dy. */
	private void resize(PoolEditPart pool, int dy) {
		ChangeBoundsRequest drag = new ChangeBoundsRequest(RequestConstants.REQ_RESIZE);
		drag.setEditParts(pool);
		drag.setResizeDirection(PositionConstants.SOUTH);
		drag.setSizeDelta(new Dimension(0, dy));
		domain.getCommandStack().execute(pool.getCommand(drag));
		Driver.flush(display);
	}

	private static Rectangle absolute(IFigure figure) {
		Rectangle r = figure.getBounds().getCopy();
		figure.translateToAbsolute(r);
		return r;
	}

	/** The centre of the step's figure, in the coordinates of the canvas control. */
	private Point centre(IStep step) {
		GraphicalEditPart part = part(step);
		Rectangle r = part.getFigure().getBounds().getCopy();
		part.getFigure().translateToAbsolute(r);
		return r.getCenter();
	}

	/** A point of the diagram, in the coordinates of the canvas control. */
	private Point toCanvas(Point p) {
		Point q = p.getCopy();
		((GraphicalEditPart) viewer.getContents()).getFigure().translateToAbsolute(q);
		return q;
	}

	private void click(Point p) {
		domain.mouseMove(mouse(p, 0, 0), viewer);
		domain.mouseDown(mouse(p, 1, 0), viewer);
		domain.mouseUp(mouse(p, 1, SWT.BUTTON1), viewer);
		Driver.flush(display);
	}

	/** Presses the button at the point, drags by dx,dy in four moves and lets go. */
	private void drag(Point from, int dx, int dy) {
		domain.mouseMove(mouse(from, 0, 0), viewer);
		domain.mouseDown(mouse(from, 1, 0), viewer);
		for (int i = 1; i <= 4; i++) {
			domain.mouseDrag(mouse(from.getTranslated(dx * i / 4, dy * i / 4), 0, SWT.BUTTON1), viewer);
		}
		domain.mouseUp(mouse(from.getTranslated(dx, dy), 1, SWT.BUTTON1), viewer);
		Driver.flush(display);
	}

	private MouseEvent mouse(Point p, int button, int state) {
		Event e = new Event();
		e.widget = viewer.getControl();
		e.display = display;
		e.x = p.x;
		e.y = p.y;
		e.button = button;
		e.stateMask = state;
		e.time = (int) System.currentTimeMillis();
		return new MouseEvent(e);
	}
}
