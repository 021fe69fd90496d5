/*
 * Creates a step on the canvas through GEF's creation tool and, when a source step has been set
 * beforehand, links that source to the new step right away. On mouse release handleButtonUp
 * performs the creation and reads the newly selected edit part through getEditPart. It then builds
 * a ConnectionCreateCommand, lets setConnectionProperties pick its terminals and end points, and
 * runs it on the domain's command stack. handleFinished then either keeps the tool armed or
 * restores the default tool, depending on the Control key state captured at release. Most other
 * overrides only delegate to CreationTool.
 */
package com.talrero.process.editor.tools;

import com.softwareag.process.common.model.ILink;
import com.talrero.process.editor.ProcessEditor;
import com.talrero.process.editor.commands.ConnectionCreateCommand;
import com.talrero.process.editor.figures.StepConnectionAnchor;
import com.talrero.process.editor.utils.ProcessEditorUtils;
import com.talrero.process.model.IStep;

import java.util.Map;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.Request;
import org.eclipse.gef.requests.CreateRequest;
import org.eclipse.gef.requests.CreationFactory;
import org.eclipse.gef.tools.CreationTool;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.ToolItem;

public class StepCreationTool extends CreationTool {
	protected ToolItem item;

	private GraphicalViewer viewer;
	private ProcessEditor editor;
	/**
	 * Control key state sampled at mouse release; handleFinished reads it to decide whether the
	 * tool stays armed for another creation.
	 */
	private boolean ctrlButton = false;

	/**
	 * Step to connect from, set through setSource before the click. Nothing shown here resets it,
	 * so after a Control-held reactivation the next created step is linked from the same source
	 * too.
	 */
	private IStep source;
	
	public StepCreationTool() {
	}
	public StepCreationTool(CreationFactory aFactory) {
		super(aFactory);
	}
	
	public StepCreationTool(CreationFactory aFactory, ToolItem item) {
		super(aFactory);
		this.item = item;
	}

	public StepCreationTool(CreationFactory factory, ToolItem toolItem,GraphicalViewer viewer) {
		super(factory);
		this.item = toolItem;
		this.viewer = viewer;
	}

	public StepCreationTool(CreationFactory factory, ToolItem toolItem,GraphicalViewer graphicalViewer, ProcessEditor editor) {
		super(factory);
		this.item = toolItem;
		this.viewer = graphicalViewer;
		this.editor = editor;
	}


	@Override
	protected void applyProperty(Object key, Object value) {
		super.applyProperty(key, value);
	}

	@Override
	protected Cursor calculateCursor() {
		return super.calculateCursor();
	}

	@Override
	protected Request createTargetRequest() {
		return super.createTargetRequest();
	}

	@Override
	public void deactivate() {
		super.deactivate();
	}

	@Override
	protected String getCommandName() {
		return super.getCommandName();
	}

	@Override
	protected CreateRequest getCreateRequest() {
		return super.getCreateRequest();
	}

	@Override
	protected String getDebugName() {
		return super.getDebugName();
	}

	@Override
	protected CreationFactory getFactory() {
		return super.getFactory();
	}

	@Override
	protected boolean handleButtonDown(int button) {
		return super.handleButtonDown(button);
	}

	@Override
	protected boolean handleButtonUp(int button) {
		// Sampled before the state check so that handleFinished sees it even when no drag was in
		// progress and nothing gets created.
		ctrlButton = getCurrentInput().isControlKeyDown();
		
		if (stateTransition(STATE_DRAG | STATE_DRAG_IN_PROGRESS, STATE_TERMINAL)) {
            eraseTargetFeedback();
            unlockTargetEditPart();
            // GEF's CreationTool adds the new model object here and selects its edit part, which
            // is what getEditPart picks up next.
            performCreation(button);
           
			// connect the given source step to the newly created (selected) step
			if (source != null) {
					EditPart ep = getEditPart();
						if (ep != null) {
							// The command uses the factory of the source's parent container. The
							// target model is cast to IStep, so the selected part must hold a
							// step.
							ConnectionCreateCommand command = new 
									ConnectionCreateCommand((source.getParentContainer()).getBpdFactory());
							command.setSource(source);
							// Looks up the source's edit part by its model object in the viewer
							// registry, giving setConnectionProperties the source figure.
							GraphicalEditPart srcPart = (GraphicalEditPart) getCurrentViewer().getEditPartRegistry().get(source);
							command.setTarget((IStep)ep.getModel());
							setConnectionProperties(srcPart, (GraphicalEditPart) ep, command);
							getDomain().getCommandStack().execute(command);
						}
			}
        }
		// Reached whether or not the release ended a drag, so every button-up finishes the tool.
		setState(STATE_TERMINAL);
		handleFinished();
		return true;
	}
	
	/**
	 * Takes the pair of terminals that findShortestConnectionAnchorPoints returns under the keys
	 * source and target, and stores them on the command together with their positions.
	 */
	private void setConnectionProperties(GraphicalEditPart srcPart, GraphicalEditPart tgtPart, ConnectionCreateCommand command) {
		StepConnectionAnchor srcAnchor = new StepConnectionAnchor(srcPart,null,null);
		StepConnectionAnchor tgtAnchor = new StepConnectionAnchor(tgtPart,null,null);
		Map<String, ILink.Terminal> anchors = ProcessEditorUtils.findShortestConnectionAnchorPoints(srcAnchor, tgtAnchor);
		ILink.Terminal srcTerm = anchors.get("source");
		ILink.Terminal tgtTerm = anchors.get("target");
		
		command.setSourceTerminal(anchors.get("source"));
		command.setTargetTerminal(anchors.get("target"));
		
		Point newSrcLoc = srcAnchor.getTerminalLocation(srcTerm);
		// translateToRelative converts the absolute terminal point in place into the figure's
		// relative coordinates. Fresh Point copies of the converted values are then handed to the
		// command.
		srcPart.getFigure().translateToRelative(newSrcLoc);
		Point newTgtLoc = tgtAnchor.getTerminalLocation(tgtTerm);
		tgtPart.getFigure().translateToRelative(newTgtLoc);
		command.setSourceLocation(new Point(newSrcLoc.x, newSrcLoc.y));
		command.setTargetLocation(new Point(newTgtLoc.x, newTgtLoc.y));
	}

	public void setSource(IStep source) {
		this.source = source;
	}

	@Override
	protected void handleFinished() {
		// With Control held the tool reactivates and stays selected for repeated placement;
		// otherwise the domain falls back to its default tool.
		if (ctrlButton){
			reactivate();
		} else {
			getDomain().loadDefaultTool();
		}
	}

	@Override
	protected boolean handleDragInProgress() {
		return super.handleDragInProgress();
	}

	@Override
	protected boolean handleDragStarted() {
		return super.handleDragStarted();
	}

	@Override
	protected boolean handleFocusLost() {
		return super.handleFocusLost();
	}

	@Override
	protected boolean handleHover() {
		return super.handleHover();
	}

	@Override
	protected boolean handleMove() {
		return super.handleMove();
	}

	@Override
	protected void performCreation(int button) {
		super.performCreation(button);
	}

	@Override
	public void setFactory(CreationFactory factory) {
		super.setFactory(factory);
	}

	@Override
	protected void updateTargetRequest() {
		super.updateTargetRequest();
	}
	
	/**
	 * Returns the first selected edit part of the current viewer, or null when there is no viewer,
	 * nothing is selected, or the first entry is not an EditPart.
	 */
	public EditPart getEditPart(){
		EditPartViewer v = getCurrentViewer();
		if (v != null && !v.getSelectedEditParts().isEmpty()){
			Object editpart = v.getSelectedEditParts().get(0);
			if (editpart instanceof EditPart) {
				return (EditPart)editpart;
			}
		}
		return null;
	}

}
