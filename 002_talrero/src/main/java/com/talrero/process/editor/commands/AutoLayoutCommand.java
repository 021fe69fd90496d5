/*
 * Lays out the steps of one container automatically and reroutes its connections as a single
 * undoable command. primExecute first copies each master step's size and location into LocalStep
 * records keyed by uid, then runs AutoLayout in a direction read from the plugin preferences, and
 * finally builds and runs path commands for the message flows and transitions that have a
 * TransitionEditPart. undo reverts those paths first and then restores sizes and locations from
 * the copies. setParent must be called before execute, and without an editor the connections are
 * left as they are.
 */
package com.talrero.process.editor.commands;

import com.talrero.process.editor.ProcessEditor;
import com.talrero.process.editor.ProcessEditorPlugin;
import com.talrero.process.editor.figures.TransitionEditPart;
import com.talrero.process.model.IContainer;
import com.talrero.process.model.IEvent;
import com.talrero.process.model.IMessageFlow;
import com.talrero.process.model.IStep;
import com.talrero.process.model.ITransition;
import com.talrero.process.model.IUid;
import com.talrero.process.model.layout.AutoLayout;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.eclipse.draw2d.PositionConstants;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CompoundCommand;
import org.eclipse.jface.preference.IPreferenceStore;

public class AutoLayoutCommand extends Command {

    private IContainer parent;

    /**
     * Collects the path commands created in resetTransitionTerminals so that undo can revert all
     * of them through one call.
     */
    private CompoundCommand resetTransitionCommands = new CompoundCommand();

    /**
     * Sizes and locations captured before the layout runs, keyed by uid; undo reads them back, so
     * they must be filled before AutoLayout moves any step.
     */
    HashMap<IUid, LocalStep> localStepSet = new HashMap<IUid, LocalStep>();

    private ProcessEditor editor;

    public AutoLayoutCommand() {}

    /**
     * Takes the editor so that the command can reach its EditPartRegistry when rerouting connections.
     * 
     * @param editor
     */
    public AutoLayoutCommand(ProcessEditor editor) {
        this.editor = editor;
    }

    public void setParent(IContainer theModel) {
        parent = theModel;
    }

    @Override
    public void execute() {

        primExecute();
    }

    protected void primExecute() {

        Map<IUid, IStep> map = parent.getMasterStepsMap();
        Collection<IStep> steps = map.values();

        Iterator<IStep> iter = steps.iterator();

        while (iter.hasNext()) {
            IStep s = iter.next();

            // New Dimension and Point objects are built from the coordinates, so the captured
            // values are separate objects from those the step returns.
            LocalStep newStep = new LocalStep(s.getUid(), new Dimension(s.getSize().width, s.getSize().height),
                    new Point(s.getLocation().x, s.getLocation().y));
            localStepSet.put(s.getUid(), newStep);
        }

        // by default orientation is HORIZONTAL
        int layoutDirection = PositionConstants.EAST;

        IPreferenceStore store = ProcessEditorPlugin.getDefault().getPreferenceStore();
        // The preference is read as a string; only "1" switches the layout to top-to-bottom
        // (SOUTH), and every other value keeps left-to-right (EAST).
        String layoutOrientation = store.getString("pref_autolayout_orientation");

        if (layoutOrientation.equals("1")) {
            layoutDirection = PositionConstants.SOUTH;
        }

        AutoLayout autoLayout = new AutoLayout(parent);
        autoLayout.setLayoutDirection(layoutDirection);
        autoLayout.layout();
        // Rerouting comes after layout so the paths are computed against the positions the layout
        // has just set.
        resetTransitionTerminals();
    }

    /**
     * Recalculates the connection paths of all message flows and transitions.
     */
    private void resetTransitionTerminals() {
        // With the no-arg constructor there is no viewer to reach edit parts through, so no path
        // commands are collected.
        if (editor == null) {
            return;
        }
        // The figures are laid out first, so the paths are found from the steps' new places.
        editor.getViewer().flush();

        for (IMessageFlow messageFlow : parent.getBusinessProcessDiagram().getMessageFlows()) {
            // skip flows without an edit part
            Object obj = editor.getViewer().getEditPartRegistry().get(messageFlow);
            // The registry maps model objects to their edit parts; only connections shown by a
            // TransitionEditPart get an EfficientConnectionPathCommand.
            if (obj != null && obj instanceof TransitionEditPart) {
                EfficientConnectionPathCommand c = new EfficientConnectionPathCommand((TransitionEditPart) obj);
                resetTransitionCommands.add(c);
            }
        }

        for (ITransition trans : parent.listTransitions()) {
            // skip transitions without an edit part
            Object obj = editor.getViewer().getEditPartRegistry().get(trans);
            if (obj != null && obj instanceof TransitionEditPart) {
                EfficientConnectionPathCommand c = new EfficientConnectionPathCommand((TransitionEditPart) obj);
                resetTransitionCommands.add(c);
            }
        }
        resetTransitionCommands.execute();
    }

    @Override
    public void redo() {
        primExecute();
    }

    @Override
    public void undo() {
        // The connection paths are put back while the steps are still where the layout put them.
        resetTransitionCommands.undo();
        Map<IUid, IStep> map = parent.getMasterStepsMap();
        Set<IUid> keySet = map.keySet();

        Iterator<IUid> iter = keySet.iterator();

        while (iter.hasNext()) {
            IUid uid = iter.next();
            IStep step = map.get(uid);
            // Boundary events are skipped, whether interrupting or non-interrupting; every other
            // step gets its captured size and location back.
            if (step instanceof IEvent
                    && (((IEvent) step).getEventType().equals(IEvent.EventType.INTERMEDIATE_BOUNDARY_INTERRUPTING) || ((IEvent) step)
                            .getEventType().equals(IEvent.EventType.INTERMEDIATE_BOUNDARY_NONINTERRUPTING))) {
                // boundary events are left where they are
            } else {
                LocalStep localStep = localStepSet.get(uid);
                // The captured values are draw2d types and are converted back into the model's own
                // geometry types here.
                step.setSize(new com.softwareag.process.common.geometry.Dimension(localStep.getSize().width, localStep
                        .getSize().height));
                step.setLocation(new com.softwareag.process.common.geometry.Point(localStep.getLocation().x, localStep
                        .getLocation().y));
            }
        }
    }

    /**
     * Record of one step's uid, size and location as they were before layout; undo reads back only
     * the size and location.
     */
    public class LocalStep {
        IUid       uid;
        Dimension  size;
        Point      location;

        public LocalStep(IUid uid, Dimension size, Point location) {
            this.uid = uid;
            this.size = size;
            this.location = location;
        }

        public Dimension getSize() {
            return size;
        }

        public Point getLocation() {
            return location;
        }

    }

}
