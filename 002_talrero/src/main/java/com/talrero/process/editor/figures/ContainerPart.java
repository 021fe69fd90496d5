package com.talrero.process.editor.figures;

import com.talrero.process.editor.ProcessEditorPlugin;
import com.talrero.process.editor.policies.ContainerLayoutEditPolicy;
import com.talrero.process.editor.policies.ContainerStepEditPolicy;
import com.talrero.process.editor.properties.ProcessPropertySource;
import com.talrero.process.model.IBpdFactory;
import com.talrero.process.model.IBusinessProcessDiagram;
import com.talrero.process.model.IContainer;
import com.talrero.process.model.IContainerStep;
import com.talrero.process.model.IEvent;
import com.talrero.process.model.IGatewayStep;
import com.talrero.process.model.IInputOutput;
import com.talrero.process.model.IInvokeReceiveStep;
import com.talrero.process.model.IPool;
import com.talrero.process.model.IPoolStep;
import com.talrero.process.model.IStep;
import com.talrero.process.model.ITransition;
import com.talrero.sc.eclipse.graph.parts.DesignerScalableFreeformRootEditPart;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.draw2d.FreeformLayer;
import org.eclipse.draw2d.FreeformLayout;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.MarginBorder;
import org.eclipse.draw2d.XYLayout;
import org.eclipse.gef.CompoundSnapToHelper;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.SnapToGeometry;
import org.eclipse.gef.SnapToGuides;
import org.eclipse.gef.SnapToHelper;
import org.eclipse.gef.editparts.AbstractGraphicalEditPart;
import org.eclipse.gef.editpolicies.RootComponentEditPolicy;
import org.eclipse.gef.editpolicies.SnapFeedbackPolicy;
import org.eclipse.gef.rulers.RulerProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.views.properties.IPropertySource;

/**
 * Edit part of the canvas: the contents of the editor's viewer, showing the process's top level
 * container (the canvas pool) with its pools, steps, labels, notes and, when switched on in the
 * root part, the inputs/outputs and step uids. It also switches the display of the whole diagram:
 * inputs/outputs, notes, step type badges and the BPMN style.
 */
public class ContainerPart extends AbstractGraphicalEditPart implements PropertyChangeListener {

	/**
	 * Passed to the layout and container policies, which create model elements.
	 */
	protected IBpdFactory bpdFactory;

	public ContainerPart(IBpdFactory bpdFactory) {
		this.bpdFactory = bpdFactory;
	}

	protected IFigure createFigure() {
		FreeformLayer layer = new FreeformLayer();
		layer.setLayoutManager(new FreeformLayout());
		// Leaves a 5 pixel margin around the content.
		layer.setBorder(new MarginBorder(5));
		return layer;
	}

	protected void createEditPolicies() {
		installEditPolicy(EditPolicy.COMPONENT_ROLE, new RootComponentEditPolicy());
		installEditPolicy(EditPolicy.LAYOUT_ROLE,
				new ContainerLayoutEditPolicy((XYLayout) getContentPane().getLayoutManager(), bpdFactory));
		installEditPolicy(EditPolicy.CONTAINER_ROLE, new ContainerStepEditPolicy(bpdFactory));
		installEditPolicy("Snap Feedback", new SnapFeedbackPolicy());
	}

	public void activate() {
		// The guard keeps a repeated activate from adding the listener twice.
		if (isActive()) {
			return;
		}
		super.activate();
		// Only an IContainer model is listened to. Other models get no child updates.
		if (getModel() instanceof IContainer) {
			((IContainer) getModel()).addPropertyChangeListener(this);
		}
	}

	public void deactivate() {
		if (!isActive()) {
			return;
		}
		super.deactivate();
		if (getModel() instanceof IContainer) {
			((IContainer) getModel()).removePropertyChangeListener(this);
		}
	}

	public void propertyChange(PropertyChangeEvent evt) {
		// Only a change of children rebuilds the child parts. Other properties are ignored here.
		if (IContainer.CHILDREN.equals(evt.getPropertyName())) {
			refreshChildren();
		}
	}

	/**
	 * Pools come first so they are drawn below the other figures, then the steps, the boundary
	 * events (on top of the steps they are attached to) and the step labels; then, as the root
	 * part's switches say, inputs/outputs, step uids and notes; last the text annotations and the
	 * labels of the transitions.
	 */
	protected List getModelChildren() {
		IContainer container = (IContainer) getModel();
		boolean bpmnStyle = container.getBusinessProcessDiagram().useBPMNStyle();
		List<Object> pools = new LinkedList<Object>();
		List<Object> others = new LinkedList<Object>();
		List<Object> timers = new LinkedList<Object>();
		List<Object> labels = new LinkedList<Object>();
		for (Object o : container.getChildren()) {
			if (o instanceof IPoolStep) {
				pools.add(o);
			} else if (o instanceof IEvent
					&& (((IEvent) o).getEventType().equals(IEvent.EventType.INTERMEDIATE_BOUNDARY_INTERRUPTING)
							|| ((IEvent) o).getEventType().equals(IEvent.EventType.INTERMEDIATE_BOUNDARY_NONINTERRUPTING))) {
				// Both kinds of boundary event are added after the steps, so they are drawn over
				// the step they sit on.
				timers.add(o);
			} else if (o instanceof IStep) {
				others.add(o);
				// In the classic style, every step that is not a container step gets a separate
				// label part, and so does a collapsed container step. In either style, events
				// other than invoke/receive steps and gateways always get one. For example, a task
				// gets no label part in the BPMN style, and a gateway gets one in both styles.
				if ((!bpmnStyle && !(o instanceof IContainerStep))
						|| (o instanceof IEvent && !(o instanceof IInvokeReceiveStep))
						|| o instanceof IGatewayStep
						|| (!bpmnStyle && o instanceof IContainerStep && ((IContainerStep) o).isCollapsed())) {
					labels.add(new StepLabelModel((IStep) o));
				}
			}
		}
		List<Object> children = new ArrayList<Object>();
		children.addAll(pools);
		children.addAll(others);
		children.addAll(timers);
		children.addAll(labels);

		// The root part must be a DesignerScalableFreeformRootEditPart, whose switches decide what
		// else is shown.
		DesignerScalableFreeformRootEditPart root = (DesignerScalableFreeformRootEditPart) getRoot();
		if (root.isShowInputsOutputs()) {
			// The inputs/outputs of all keys are shown together, and the keys are not used.
			for (List<IInputOutput> list : container.getInputOutputMap().values()) {
				children.addAll(list);
			}
		}
		if (root.isShowStepUid()) {
			for (IStep step : container.listSteps()) {
				children.add(new StepUidModel(step));
			}
		}
		if (root.isShowAnnotations()) {
			children.addAll(container.listAnnotations());
		}
		// Annotation nodes are always shown, whatever the notes switch says.
		children.addAll(container.listAnnotationNodes());
		for (ITransition transition : container.listTransitions()) {
			// Each transition contributes its label layout.
			children.add(transition.getLabelLayout());
		}
		return children;
	}

	public Object getAdapter(Class adapter) {
		// A property source is supplied only when the model is an IPool.
		if (adapter == IPropertySource.class && getModel() instanceof IPool) {
			return new ProcessPropertySource((IPool) getModel());
		}
		if (adapter == SnapToHelper.class) {
			List<SnapToHelper> helpers = new ArrayList<SnapToHelper>();
			// A missing viewer property counts as off. Guides are used while rulers are visible,
			// and geometry snapping while it is enabled.
			if (Boolean.TRUE.equals(getViewer().getProperty(RulerProvider.PROPERTY_RULER_VISIBILITY))) {
				helpers.add(new SnapToGuides(this));
			}
			if (Boolean.TRUE.equals(getViewer().getProperty(SnapToGeometry.PROPERTY_SNAP_ENABLED))) {
				helpers.add(new SnapToGeometry(this));
			}
			if (helpers.isEmpty()) {
				// With neither, there is no snapping helper.
				return null;
			}
			return new CompoundSnapToHelper(helpers.toArray(new SnapToHelper[helpers.size()]));
		}
		return super.getAdapter(adapter);
	}

	/**
	 * Shows or hides the inputs/outputs of the steps everywhere in the diagram, as the root part's
	 * switch now says.
	 */
	public void showInputsOutputs() {
		refreshAll(this);
	}

	/**
	 * Rebuilds the inputs/outputs shown in the diagram after the data of a step changed.
	 */
	public void refreshInputsOutputs() {
		refreshAll(this);
	}

	/**
	 * Shows the notes in every pool and subprocess and on the canvas.
	 */
	public void addAnnotations() {
		// Only direct children that are pools or subprocesses are told. Nested ones are their own
		// concern.
		for (Object child : getChildren()) {
			if (child instanceof ContainerStepPart) {
				((ContainerStepPart) child).addAnnotations();
			} else if (child instanceof PoolEditPart) {
				((PoolEditPart) child).addAnnotations();
			}
		}
		// refresh rebuilds the canvas's own children, which include notes only while the root
		// part's switch is on.
		refresh();
	}

	/**
	 * Hides the notes in every pool and subprocess and on the canvas.
	 */
	public void removeAnnotations() {
		for (Object child : getChildren()) {
			if (child instanceof ContainerStepPart) {
				((ContainerStepPart) child).removeAnnotations();
			} else if (child instanceof PoolEditPart) {
				((PoolEditPart) child).removeAnnotations();
			}
		}
		// The canvas's own notes go only once the root part's switch is off.
		refresh();
	}

	/**
	 * Redraws every step, so the step type badges follow the preference.
	 */
	public void showStepType() {
		refreshAll(this);
	}

	/**
	 * Applies the diagram's visual style (BPMN or classic) to the given part and everything in it,
	 * or to the whole diagram when no part is given: the step labels and the step figures are
	 * rebuilt.
	 */
	public void useBPMNStyle(EditPart part) {
		refreshAll(part == null ? this : part);
	}

	/**
	 * Returns whether the transitions show a label: the diagram's setting, or the preference when
	 * the diagram has none, is anything but "none".
	 */
	public boolean getShowTransitionLabel() {
		String setting = getBusinessProcessDiagram().getTransitionTextSetting();
		// A null or empty diagram setting falls back to the preference. Any value other than
		// "none", including an empty preference, shows the labels.
		if (setting == null || setting.length() == 0) {
			setting = ProcessEditorPlugin.getDefault().getPreferenceStore().getString("pref_show_line_text");
		}
		return !"none".equals(setting);
	}

	public Image getProcessIcon() {
		return ProcessEditorPlugin.getDefault().getImage("12.type.process.png");
	}

	/**
	 * Returns the name of the process.
	 */
	public String getText() {
		return getBusinessProcessDiagram().getProcessName();
	}

	private IBusinessProcessDiagram getBusinessProcessDiagram() {
		return ((IContainer) getModel()).getBusinessProcessDiagram();
	}

	/**
	 * Refreshes the part and, depth first, all parts inside it.
	 */
	private static void refreshAll(EditPart part) {
		part.refresh();
		// The loop runs over a copy of the children, so it is unaffected if the list changes while
		// the children refresh.
		for (Object child : new ArrayList<Object>(part.getChildren())) {
			refreshAll((EditPart) child);
		}
	}
}
