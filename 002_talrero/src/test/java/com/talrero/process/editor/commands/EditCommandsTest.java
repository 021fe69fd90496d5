/*
 * Builds a four-step chain before each test and drives the editor's commands directly, with no
 * workbench. The commands covered are create, connect, delete, move, the invoke-type drop and a
 * paste built by ContainerStepEditPolicy, followed by the property sheets for invoke steps, the
 * process, pools, and start and timer steps. Commands run in the order a command stack would use
 * them: execute, then undo and redo. After each call the test checks the pool's master steps map,
 * its transition list and the boundary-event maps. The state shared across tests is the preference
 * store, installed once per class, and the CutCopyPasteManager singleton, which the copy and paste
 * tests reset with initialize.
 */
package com.talrero.process.editor.commands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.softwareag.process.common.model.ILink;
import com.talrero.process.editor.ProcessEditorPlugin;
import com.talrero.process.editor.policies.ContainerStepEditPolicy;
import com.talrero.process.editor.properties.InvokeStepPropertySource;
import com.talrero.process.editor.properties.PoolStepPropertySource;
import com.talrero.process.editor.properties.ProcessPropertySource;
import com.talrero.process.editor.properties.StartStepPropertySource;
import com.talrero.process.editor.properties.TimerEventStepPropertySource;
import com.talrero.process.model.BpdFactory;
import com.talrero.process.model.IAnnotationFlow;
import com.talrero.process.model.IAnnotationNode;
import com.talrero.process.model.IBpdFactory;
import com.talrero.process.model.IBusinessKPI;
import com.talrero.process.model.IBusinessProcessDiagram;
import com.talrero.process.model.IConnectionLine;
import com.talrero.process.model.IContainer;
import com.talrero.process.model.IContainerStep;
import com.talrero.process.model.IDocumentationProperty;
import com.talrero.process.model.IEvent;
import com.talrero.process.model.IInvokeStep;
import com.talrero.process.model.IMessageFlowSource;
import com.talrero.process.model.INoneEventStep;
import com.talrero.process.model.IPool;
import com.talrero.process.model.IPoolStep;
import com.talrero.process.model.IStep;
import com.talrero.process.model.ITimerEventStep;
import com.talrero.process.model.ITransition;
import com.talrero.process.model.ITransitionSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.CompoundCommand;
import org.eclipse.gef.editparts.AbstractGraphicalEditPart;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The commands the editor's policies create for palette create, connect, move and delete, run on
 * the model as the command stack runs them (execute, undo, redo): the boundary events, the old line
 * shape preference and the refused edits, which the workbench's EditProcessTest does not reach.
 */
public class EditCommandsTest {

	/**
	 * A single factory serves both for building the model and for the commands and policy that
	 * take a factory, so every created object comes from one source.
	 */
	private static final IBpdFactory FACTORY = new BpdFactory("process");

	/**
	 * chain() assigns these again before each test, so no test sees another test's steps or
	 * transitions.
	 */
	private IPool pool;
	private IStep start, check, ship, end;

	/** The commands read their defaults from the plug-in's preference store, kept in memory here. */
	@BeforeClass
	public static void plugin() {
		// An in-memory store in which the line-shape key holds the string false, the older boolean
		// form of that preference.
		final IPreferenceStore store = new PreferenceStore();
		store.setValue("pref_line_shape", "false");
		// The instance is not kept. The test relies on construction alone making this override the
		// plug-in whose store the commands read.
		new ProcessEditorPlugin() {
			public IPreferenceStore getPreferenceStore() {
				return store;
			}
		};
	}

	/** Start -> Check -> Ship -> End in the canvas pool. */
	@Before
	public void chain() {
		IBusinessProcessDiagram bpd = FACTORY.newBusinessProcessDiagram();
		pool = bpd.getCanvasPool();
		start = add(pool, FACTORY.newNoneStartEventStep(), "Start");
		check = add(pool, FACTORY.newInvokeStep(), "Check");
		ship = add(pool, FACTORY.newInvokeStep(), "Ship");
		// End is created as a none start event step and then retyped as an end event, so the
		// connection rules below treat it as an end.
		end = add(pool, FACTORY.newNoneStartEventStep(), "End");
		((INoneEventStep) end).setEventType(IEvent.EventType.END);
		// These transitions are made by executing the command directly, with no stack, so no test
		// can undo them.
		connect(start, check).execute();
		connect(check, ship).execute();
		connect(ship, end).execute();
	}

	/**
	 * Adds the step straight to the container with no command, so nothing can undo it. The name is
	 * set before the container receives the step.
	 */
	private static IStep add(IContainer container, IStep step, String name) {
		step.setName(name);
		container.addChild(step);
		return step;
	}

	/** As StepGraphicalNodeEditPolicy builds it for a drag from source to target. */
	private ConnectionCreateCommand connect(IStep source, IStep target) {
		// Returned without executing it, so callers can first ask canExecute. The right and left
		// terminals match a drag from left to right.
		ConnectionCreateCommand cmd = new ConnectionCreateCommand(FACTORY);
		cmd.setSource(source);
		cmd.setTarget(target);
		cmd.setSourceTerminal(ILink.Terminal.RIGHT);
		cmd.setTargetTerminal(ILink.Terminal.LEFT);
		return cmd;
	}

	/** As StepEditPolicy builds it for the selected step, executed. */
	private DeleteCommand delete(IStep step) {
		// The parent is always the canvas pool. The command is returned after it runs, so the test
		// can undo and redo it.
		DeleteCommand delete = new DeleteCommand();
		delete.setParent(pool);
		delete.setChild(step);
		delete.execute();
		return delete;
	}

	/**
	 * Searches the source's outbound list for a transition whose target is the same object, and
	 * returns null when no transition joins the two steps.
	 */
	private static ITransition transition(IStep source, IStep target) {
		for (ITransition t : ((ITransitionSource) source).getOutboundTransitions())
			if (t.getTarget() == target)
				return t;
		return null;
	}

	@Test
	public void createdStepBringsItsBoundaryEventAlongAndUndoRedoTakeBothOutAndBack() {
		IStep step = FACTORY.newInvokeStep();
		ITimerEventStep timer = FACTORY.newTimerEventStep();
		timer.setEventType(IEvent.EventType.INTERMEDIATE_BOUNDARY_INTERRUPTING);
		// The timer is stored under a key that is not its uid, the way a copied step may carry it.
		// Create is expected to re-key it by the timer's own uid.
		step.getBoundaryEvents().put("copied", timer);
		CreateCommand create = new CreateCommand();
		create.setParent(pool);
		create.setChild(step);
		// One rectangle gives both place and size: x 120, y 80, width 90, height 60.
		create.setLocation(new Rectangle(120, 80, 90, 60));
		create.execute();

		// a boundary event carried by the new step lands beside it, keyed by its own uid
		assertSame(pool, timer.getParentContainer());
		assertEquals(Collections.singletonMap(timer.getUid().getValue(), timer), step.getBoundaryEvents());

		create.undo();
		// Undo must take both the step and its boundary event out of the pool, and redo must put
		// both back.
		assertFalse(pool.getMasterStepsMap().containsValue(step) || pool.getMasterStepsMap().containsValue(timer));
		create.redo();
		assertTrue(pool.getMasterStepsMap().containsValue(step) && pool.getMasterStepsMap().containsValue(timer));

		// a pool can only be created in a pool, not inside a subprocess
		IContainerStep sub = (IContainerStep) add(pool, FACTORY.newContainerStep(), "Sub");
		CreateCommand nested = new CreateCommand();
		nested.setParent(sub);
		nested.setChild(FACTORY.newPoolStep());
		// canExecute refuses the creation before any change is made.
		assertFalse(nested.canExecute());
	}

	@Test
	public void aTransitionWithoutShapeTakesTheOldBooleanPreferenceAsStraight() {
		// No line shape is set on the command, so the stored preference value false decides the
		// shape.
		connect(check, end).execute();
		assertEquals(IConnectionLine.LineShape.STRAIGHT, transition(check, end).getLineShape());
	}

	@Test
	public void connectionKindFollowsTheEndsAndForbiddenFlowsAreRefused() {
		assertFalse("out of an end event", connect(end, check).canExecute());
		assertFalse("into a start event", connect(ship, start).canExecute());
		assertFalse("a step to itself", connect(check, check).canExecute());
		// Check -> Ship already exists from chain(), so a second transition between the same two
		// steps is refused.
		assertFalse("the same two steps twice", connect(check, ship).canExecute());
		IContainerStep sub = (IContainerStep) add(pool, FACTORY.newContainerStep(), "Sub");
		IStep inner = add(sub, FACTORY.newInvokeStep(), "Inner");
		// Inner lives in Sub's container while Ship is in the canvas pool, so the connection would
		// cross the subprocess border.
		assertFalse("across a subprocess border", connect(ship, inner).canExecute());

		// steps in two pools are joined by a message flow, not by a transition
		IPoolStep partner = (IPoolStep) add(pool, FACTORY.newPoolStep(), "Partner");
		IStep remote = add(partner.getPool(), FACTORY.newInvokeStep(), "Remote");
		// The same command class, given ends in two different pools, creates a message flow. No
		// transition therefore appears on Ship's outbound list.
		connect(ship, remote).execute();
		assertEquals(null, transition(ship, remote));
		assertSame(remote, ((IMessageFlowSource) ship).listOutgoingMessageFlows().get(0).getTarget());
	}

	@Test
	public void deletingAnActivityTakesItsBoundaryEventAlongAndUndoReattachesIt() {
		ITimerEventStep timer = FACTORY.newTimerEventStep();
		timer.setEventType(IEvent.EventType.INTERMEDIATE_BOUNDARY_INTERRUPTING);
		add(pool, timer, "Late");
		// The timer is first a child of the pool and then attached to Check, so it is both among
		// the pool's steps and among Check's boundary events.
		check.addBoundaryEvent(timer);
		connect(timer, end).execute();
		ITransition late = transition(timer, end);

		DeleteCommand delete = delete(check);
		// Deleting Check also removes the attached timer and the timer's own Late -> End
		// transition, not only Check's transitions.
		assertFalse(pool.getMasterStepsMap().containsValue(timer) || pool.listTransitions().contains(late));

		delete.undo();
		assertSame(pool, timer.getParentContainer());
		assertSame(late, transition(timer, end));
		// Boundary events are keyed by the string form of the uid. The lookup shows that undo
		// restores the attachment.
		assertSame(timer, check.getBoundaryEvents().get(timer.getUid().toString()));
	}

	@Test
	public void aMoveToANegativePlaceIsRefused() {
		SetConstraintCommand move = new SetConstraintCommand();
		move.setModel(check);
		move.setLocation(new Rectangle(-5, 140, 120, 70));
		// x = -5 is below zero, so the move is refused even though y, width and height are valid.
		assertFalse(move.canExecute());
	}

	@Test
	public void aRedoneDeleteUndoneAgainBringsEachConnectionBackOnce() {
		ITimerEventStep timer = FACTORY.newTimerEventStep();
		timer.setEventType(IEvent.EventType.INTERMEDIATE_BOUNDARY_INTERRUPTING);
		add(pool, timer, "Late");
		check.addBoundaryEvent(timer);
		connect(timer, end).execute();

		DeleteCommand delete = delete(check);
		delete.undo();
		// The sequence is execute, undo, redo, then a second undo below. Each undo must bring back
		// every connection exactly once.
		delete.redo();
		assertFalse(pool.getMasterStepsMap().containsValue(timer));
		// Of the four transitions, only Ship -> End touches neither Check nor the timer, so it is
		// the one left.
		assertEquals(1, pool.listTransitions().size());
		// This second undo follows a redo and must not add the saved connections a second time;
		// doing so would give more than four.
		delete.undo();

		// start -> check -> ship -> end and late -> end, each once
		assertEquals(4, pool.listTransitions().size());
		assertEquals(1, ((ITransitionSource) timer).getOutboundTransitions().size());
		assertSame(timer, check.getBoundaryEvents().get(timer.getUid().toString()));
	}

	@Test
	public void aRedoneMoveOfAPoolLeavesItsSizeAsTheMoveDid() {
		IPoolStep partner = (IPoolStep) add(pool, FACTORY.newPoolStep(), "Partner");
		partner.setSize(new com.softwareag.process.common.geometry.Dimension(600, 200));
		SetConstraintCommand move = new SetConstraintCommand();
		move.setModel(partner);
		move.setLocation(new Rectangle(40, 300, 620, 230));
		move.execute();
		move.undo();
		// Execute, undo and redo all run, so the redo path must place the pool just as execute
		// did, with y = 300. The requested 620 x 230 is not applied as a size.
		move.redo();

		// a move places a pool but never sizes it
		assertEquals(300, partner.getLocation().y);
		assertEquals(new com.softwareag.process.common.geometry.Dimension(600, 200), partner.getSize());
	}

	/** A copied step pasted onto a subprocess, through the subprocess's container policy. */
	@Test
	public void aPasteOntoASubprocessPutsACloneOfTheCopiedStepIntoIt() {
		final IContainerStep sub = (IContainerStep) add(pool, FACTORY.newContainerStep(), "Sub");
		ContainerStepEditPolicy policy = new ContainerStepEditPolicy(FACTORY);
		// A minimal edit part whose model is the subprocess gives the policy a host without a
		// viewer or a figure.
		policy.setHost(new AbstractGraphicalEditPart() {
			{ setModel(sub); }
			protected IFigure createFigure() { return null; }
			protected void createEditPolicies() { }
		});
		// The manager is a shared singleton, so it is reset before Check is queued for cloning.
		CutCopyPasteManager.getInstance().initialize();
		CutCopyPasteManager.getInstance().addStepToBeCloned(new ClonedModel(check, null));

		// The policy answers a paste request with a compound command. Its first command is the
		// paste of the single step queued above.
		PasteCommand paste = (PasteCommand) ((CompoundCommand) policy.getCommand(new Request(ICommandConstants.REQUEST_PASTE))).getCommands().get(0);
		assertSame(sub, paste.getParent());
		assertEquals("Check", ((IStep) paste.child).getName());
		// The pasted child keeps the name Check but is a different object from the copied step.
		assertFalse(paste.child == check);
	}

	/** An invoke step dropped with the receive type onto a plain one replaces it, keeping its documentation and KPIs. */
	@Test
	public void aStepTurnedIntoAReceiveStepKeepsItsDocumentationPropertiesAndKPIs() {
		IDocumentationProperty owner = FACTORY.newDocumentationProperty();
		owner.setName("Owner");
		check.addDocumentationProperty(owner);
		IBusinessKPI orders = FACTORY.newBusinessKPI();
		check.addBusinessKPI(orders);
		IInvokeStep receive = FACTORY.newInvokeStep();
		receive.setInvokeType(IInvokeStep.InvokeType.RECEIVE);
		SetInvokeStepCommand drop = new SetInvokeStepCommand();
		drop.setSourceStep(receive);
		// The source step carries only the new invoke type. The target is the step already in the
		// pool.
		drop.setTargetStep((IInvokeStep) check);
		drop.execute();

		// Looked up by Check's uid, the pool's map now holds a different object that took Check's
		// place.
		IStep replaced = pool.getMasterStepsMap().get(check.getUid());
		assertFalse(replaced == check);
		assertEquals(Collections.singletonList(owner), replaced.getDocumentationProperties());
		assertEquals(Collections.singletonList(orders), replaced.getBusinessKPIList());
	}

	/** Copying "Ship" keeps no note link of "Check", which a paste would re-create with ends it lacks. */
	@Test
	public void aCopyKeepsNoAnnotationFlowOfAStepLeftOut() {
		IAnnotationNode note = FACTORY.newAnnotationNode();
		pool.addAnnotationNode(note);
		IAnnotationFlow link = FACTORY.newAnnotationFlow();
		link.setSource(note);
		link.setTarget(check);
		link.setSourceLocation(20, 20);
		link.setTargetLocation(140, 90);
		pool.addAnnotationFlow(link);
		CutCopyPasteManager copied = CutCopyPasteManager.getInstance();
		copied.initialize();
		// Only Ship is recorded as copied. The note link ends on Check, which is not among the
		// copied steps.
		copied.addToOldStepMap(ship.getUid(), ship);
		// Fills the manager's old annotation-flow map from the diagram, using the copied-step map
		// recorded above. With only Ship copied, the map stays empty.
		new CommandUtil().populateAnnotationFlowMaps(pool.getBusinessProcessDiagram());
		assertTrue(copied.getOldAnnFlowMap().isEmpty());
	}

	/** What is typed into the Advanced tab's property sheet reaches a rule step and a web service step. */
	@Test
	public void theAdvancedSheetStoresRuleNamesAndTheInvokeLocation() {
		IInvokeStep rule = (IInvokeStep) check;
		// The invoke type and subtype are set before the sheet wraps the step. The sheet's
		// ruleSetName and ruleProjectName keys then store the typed text and read it back.
		rule.setInvokeType(IInvokeStep.InvokeType.RULE);
		rule.setInvokeSubType(IInvokeStep.InvokeSubType.WMRULE);
		InvokeStepPropertySource sheet = new InvokeStepPropertySource(rule);
		sheet.setPropertyValue("ruleSetName", "Discounts");
		sheet.setPropertyValue("ruleProjectName", "Pricing");
		assertEquals("Discounts", sheet.getPropertyValue("ruleSetName"));
		assertEquals("Pricing", sheet.getPropertyValue("ruleProjectName"));

		IInvokeStep web = (IInvokeStep) ship;
		web.setInvokeType(IInvokeStep.InvokeType.WEBSERVICE);
		// A new sheet is built over the second step. Its invokeLocation key stores the text as it
		// was typed.
		sheet = new InvokeStepPropertySource(web);
		sheet.setPropertyValue("invokeLocation", "http://orders.example/ship?wsdl");
		assertEquals("http://orders.example/ship?wsdl", sheet.getPropertyValue("invokeLocation"));
	}

	/** The process's Advanced sheet shows the error handler's name and id, and the timeout handler's id. */
	@Test
	public void theProcessSheetShowsTheHandlerSteps() {
		pool.getBusinessProcessDiagram().setErrorHandlerStep(check);
		pool.getBusinessProcessDiagram().setTimeoutHandlerStep(ship);
		ProcessPropertySource sheet = new ProcessPropertySource(pool);
		List<String> rows = new ArrayList<String>();
		// Only descriptors whose id ends in Handler are kept, in descriptor order. Each value is
		// rendered by that descriptor's label provider, so the expected list is the error
		// handler's name, its uid, then the timeout handler's uid.
		for (IPropertyDescriptor row : sheet.getPropertyDescriptors())
			if (row.getId().toString().endsWith("Handler"))
				rows.add(row.getLabelProvider().getText(sheet.getPropertyValue(row.getId())));
		assertEquals(Arrays.asList("Check", check.getUid().toString(), ship.getUid().toString()), rows);
	}

	/** The orientation picked in a pool's property sheet turns the pool. */
	@Test
	public void thePoolSheetTurnsThePool() {
		IPoolStep partner = (IPoolStep) add(pool, FACTORY.newPoolStep(), "Partner");
		// The text Vertical set on the orientation key turns into the pool's VERTICAL orientation.
		new PoolStepPropertySource(partner).setPropertyValue("orientation", "Vertical");
		assertEquals(IPool.Orientation.VERTICAL, partner.getPool().getOrientation());
	}

	/** Each property of a start step's sheet, a receive or a timer event, has a display name. */
	@Test
	public void aStartStepsSheetNamesEachProperty() {
		List<IPropertyDescriptor> descriptors = new ArrayList<IPropertyDescriptor>(Arrays.asList(
				new StartStepPropertySource(add(pool, FACTORY.newReceiveStep(), "Order")).getPropertyDescriptors()));
		descriptors.addAll(Arrays.asList(
				new TimerEventStepPropertySource(add(pool, FACTORY.newTimerEventStep(), "Daily")).getPropertyDescriptors()));
		// A display name that starts with "!" fails the check. The failure message shows that
		// descriptor's id and name.
		for (IPropertyDescriptor d : descriptors)
			assertFalse(d.getId() + ": " + d.getDisplayName(), d.getDisplayName().startsWith("!"));
	}
}
