package com.talrero.process.editor.figures;

import com.softwareag.is.core.utils.StringUtil;
import com.softwareag.process.common.model.INode;
import com.talrero.core.xml.XmlColor;
import com.talrero.process.editor.PoolLabelCellEditorLocator;
import com.talrero.process.editor.ProcessEditorPlugin;
import com.talrero.process.editor.StepLabelDirectEditManager;
import com.talrero.process.editor.actions.AddSwimlaneAction;
import com.talrero.process.editor.policies.ContainerStepEditPolicy;
import com.talrero.process.editor.policies.PoolHighlightEditPolicy;
import com.talrero.process.editor.policies.PoolLayoutEditPolicy;
import com.talrero.process.editor.policies.PoolResizableEditPolicy;
import com.talrero.process.editor.policies.PoolStepDeletePolicy;
import com.talrero.process.editor.policies.StepLabelDirectEditPolicy;
import com.talrero.process.editor.properties.PoolStepPropertySource;
import com.talrero.process.editor.utils.ProcessEditorUtils;
import com.talrero.process.model.IBpdFactory;
import com.talrero.process.model.IContainerStep;
import com.talrero.process.model.IEvent;
import com.talrero.process.model.IGatewayStep;
import com.talrero.process.model.IInputOutput;
import com.talrero.process.model.IInvokeReceiveStep;
import com.talrero.process.model.IModelerConstants;
import com.talrero.process.model.IPool;
import com.talrero.process.model.IPoolStep;
import com.talrero.process.model.IStep;
import com.talrero.process.model.ISwimlane;
import com.talrero.process.model.IUid;
import com.talrero.sc.eclipse.graph.parts.DesignerScalableFreeformRootEditPart;
import com.talrero.sc.eclipse.graph.parts.FreeformLayoutPart;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IBreakpointManager;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.draw2d.Border;
import org.eclipse.draw2d.ConnectionLayer;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.GridData;
import org.eclipse.draw2d.GridLayout;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.ImageFigure;
import org.eclipse.draw2d.LayeredPane;
import org.eclipse.draw2d.MarginBorder;
import org.eclipse.draw2d.MouseEvent;
import org.eclipse.draw2d.MouseListener;
import org.eclipse.draw2d.XYLayout;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.draw2d.text.FlowPage;
import org.eclipse.draw2d.text.TextFlow;
import org.eclipse.gef.ConnectionEditPart;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.RequestConstants;
import org.eclipse.gef.editparts.AbstractGraphicalEditPart;
import org.eclipse.gef.editpolicies.SnapFeedbackPolicy;
import org.eclipse.gef.tools.DirectEditManager;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.ui.views.properties.IPropertySource;

/**
 * The controller for a pool edit part
 */

public class PoolEditPart extends FreeformLayoutPart implements IAdaptable,
		PropertyChangeListener {
	/** Figure of the pool that this pool edit part represents */
	protected PoolFigure poolFigure;

	/** Layered pane holding the swimlane, connection and pool layers */
	protected IFigure poolFigureLayeredPane;

	private org.eclipse.draw2d.MouseListener mouseListener;

	/** Figure holding the swimlane figures of this pool */
	IFigure swimlane;

	/** location of mouse press */
	protected int mouseLocation = 0;

	/** Factory for creating model objects */
	protected IBpdFactory bpdFactory;

	/** Layer for pool */
	public static final String POOL_LAYER = "POOL_LAYER";

	/** Layer for swimlanes */
	public static final String SWIMLANE_LAYER = "SWIMLANE_LAYER";

	/** Layer for connections */
	public static final String POOL_CONNECTION_LAYER = "POOL_CONNECTION_LAYER";

	/** Layer that connections will be added to */
	ConnectionLayer connectionLayer;

	/**
	 * Constructor for a pool edit part.
	 *
	 * @param bpdFactory
	 *            Factory for creating model objects
	 */

	public PoolEditPart(IBpdFactory bpdFactory) {
		this.bpdFactory = bpdFactory;
	}

	/**
	 * Activates this pool edit part
	 */

	@Override
    public void activate() {
		if (isActive())
			return;

		super.activate();
	}

	/**
	 * De-activates this pool edit part
	 */

	@Override
    public void deactivate() {
		if (!isActive())
			return;

		super.deactivate();

		if ((bold != null) && (!bold.isDisposed()))
			bold.dispose();
	}

	/**
	 * Gets the pool represented by this pool edit part
	 *
	 * @return <code>IPoolStep</code> the pool step for this pool edit part
	 */
	public IPoolStep getPool() {
		return (IPoolStep) getModel();
	}

	/**
	 * Gets the model children of this pool edit part.
	 *
	 * @return <code>java.util.List</code> the children of this edit part
	 */

	@Override
    protected List getModelChildren() {
		// A pool with no swimlanes gets one created here, so the edit part always has at least one
		// swimlane child. This writes to the model while the children are being listed. The new
		// swimlane takes its colors from the "pref_pool_color" and "pref_swimlane_label_color"
		// preferences.
		if (getPool().getPool().listSwimlanes().size() <= 0) {
			ISwimlane swimlane = bpdFactory.newSwimlane();

			// The number is appended to the factory's default name, so the first swimlane is named
			// after that default with "1" added.
			swimlane.setName(swimlane.getName() + "1");

			// A random UUID gives the new swimlane an ID that is unique across pools and diagrams.
			swimlane.setID(UUID.randomUUID().toString());

			IPreferenceStore preferenceStore = ProcessEditorPlugin.getDefault()
					.getPreferenceStore();

			RGB rgbPoolColor = PreferenceConverter.getColor(preferenceStore,
					"pref_pool_color");

			swimlane
					.setColor(new XmlColor(rgbPoolColor.red, rgbPoolColor.green,
							rgbPoolColor.blue));

			RGB rgbLabelColor = PreferenceConverter.getColor(preferenceStore,
					"pref_swimlane_label_color");

			swimlane.setLabelColor(new XmlColor(rgbLabelColor.red,
					rgbLabelColor.green, rgbLabelColor.blue));

			getPool().getPool().addSwimlane(swimlane);
		}
		List swimlanes = getPool().getPool().listSwimlanes();
		List steps = getPool().getStepList();
		List containers = getPool().getContainerList();
		List annotations = getPool().getPool().listAnnotations();

		// orders of these lists need to be preserved (swimlanes, steps, annotation)
		List all = new LinkedList();
		all.addAll(swimlanes);
		List timers = new LinkedList();
		List others = new LinkedList();
		List labels = new LinkedList();
		for (Iterator iter = steps.iterator(); iter.hasNext();) {
			Object o = iter.next();
			// Both interrupting and non-interrupting intermediate boundary events go to the timers
			// list. They get no StepLabelModel in this loop.
			if (o instanceof IEvent && (((IEvent) o).getEventType().equals(IEvent.EventType.INTERMEDIATE_BOUNDARY_INTERRUPTING) || ((IEvent) o).getEventType().equals(IEvent.EventType.INTERMEDIATE_BOUNDARY_NONINTERRUPTING))) {
				timers.add((IStep) o);
			} else {
				others.add((IStep) o);
				// In non-BPMN style every step gets a label. In BPMN style only events that are
				// not invoke/receive steps, and gateways, get a separate label.
				if (!getPool().getPool().getBusinessProcessDiagram()
						.useBPMNStyle() || ((o instanceof IEvent) && !(o instanceof IInvokeReceiveStep)) || o instanceof IGatewayStep) {
					labels.add(new StepLabelModel((IStep) o));
				}
			}
		}
		all.addAll(others);
		all.addAll(labels);

		List<IContainerStep> expandedSteps = new LinkedList<IContainerStep>();
		List<IContainerStep> collapsedSteps = new LinkedList<IContainerStep>();
		for (Iterator iter = containers.iterator(); iter.hasNext();) {
			Object c = iter.next();
			if (c instanceof IContainerStep) {
				IContainerStep cStep = (IContainerStep) c;
				if (cStep.isCollapsed()) {
					collapsedSteps.add(cStep);
				} else {
					expandedSteps.add(cStep);
				}
			}
		}
		all.addAll(collapsedSteps);
		all.addAll(expandedSteps);

		// Collapsed containers get a label only in non-BPMN style. Expanded containers never get a
		// label here. The cast assumes that every entry of the container list is an
		// IContainerStep.
		for (Iterator iter = containers.iterator(); iter.hasNext();) {
			Object o = iter.next();
			if (!getPool().getPool().getBusinessProcessDiagram().useBPMNStyle()
					&& ((IContainerStep) o).isCollapsed()) {
				all.add(new StepLabelModel((IStep) o));
			}
		}

		all.addAll(timers);

		// Inputs/outputs, step UIDs and annotations are added only when the root edit part has
		// them switched on. The root must be a DesignerScalableFreeformRootEditPart, or the cast
		// throws.
		if (((DesignerScalableFreeformRootEditPart) getRoot())
				.isShowInputsOutputs()) {
			Collection ios = getPool().getPool().getInputOutputMap().values();
			for (Iterator iter = ios.iterator(); iter.hasNext();) {
				List list = (List) iter.next();
				for (Iterator iter2 = list.iterator(); iter2.hasNext();) {
					IInputOutput io = (IInputOutput) iter2.next();
					all.add(io);

				}
			}
		}

		if (((DesignerScalableFreeformRootEditPart) getRoot()).isShowStepUid()) {
			for (Iterator iter = getPool().getPool().listSteps().iterator(); iter
					.hasNext();) {
				IStep step = (IStep) iter.next();

				StepUidModel uidModel = new StepUidModel(step);
				all.add(uidModel);
			}
		}

		if (((DesignerScalableFreeformRootEditPart) getRoot())
				.isShowAnnotations()) {
			all.addAll(annotations);
		}

		// Annotation nodes are added whatever the show-annotations setting is.
		all.addAll(getPool().getPool().listAnnotationNodes());

		ContainerPart procContainerPart = (ContainerPart) getViewer()
				.getContents();
		// The returned value is not used.
		procContainerPart.getShowTransitionLabel();

		return all;
	}

	/** Installs the edit policies of the pool */
	@Override
	protected void createEditPolicies() {
		// Following custom component edit policy is for delete pool step only. can't delete swimlane
		installEditPolicy(EditPolicy.COMPONENT_ROLE, new PoolStepDeletePolicy());
		// Following custom layout edit policy is for drag newly created steps. can't drag swimlanes
		// XYLayoutEditPolicy prevents reordering of swimlanes.
		installEditPolicy(EditPolicy.LAYOUT_ROLE, new PoolLayoutEditPolicy(
				(XYLayout) getPoolFigure().getContentsPane().getLayoutManager(), bpdFactory));

		// The edit policies are keyed by role. Installing a second policy under the same role
		// replaces the first.
		installEditPolicy(EditPolicy.SELECTION_FEEDBACK_ROLE, new PoolHighlightEditPolicy());

		installEditPolicy(EditPolicy.CONTAINER_ROLE, new ContainerStepEditPolicy(bpdFactory));

		//to prevent resize
		installEditPolicy("resizePolicy", new PoolResizableEditPolicy());

		// The layout policy casts the contents pane's layout manager to XYLayout, so that pane
		// must keep an XYLayout.
		installEditPolicy("Snap Feedback", new SnapFeedbackPolicy());

		// Custom DirectEditPolicy to directly edit labels for swimlane & steps
		installEditPolicy(EditPolicy.DIRECT_EDIT_ROLE,
				new StepLabelDirectEditPolicy());
	}

	/** List of swimlane parts that pool edit part contains */
	List<SwimlanePart> swimlaneParts = new LinkedList<SwimlanePart>();

	/**
	 * Creates and returns figure that represents this pool edit part.
	 *
	 * @return IFigure the figure that represents the pool
	 */

	@Override
	protected IFigure createFigure() {
		poolFigure = new PoolFigure(getPool());
		// The layered pane is the figure GEF places in the parent. The pool figure holds the
		// steps. Layer indices 0-2 fix the drawing order: swimlanes at the bottom, then
		// connections, then the pool contents on top.
		poolFigureLayeredPane = new PoolLayeredPane();
		((PoolLayeredPane) poolFigureLayeredPane).setPoolFigure(poolFigure);

		swimlane = new SwimlaneFigures(getPool().getPool().getOrientation());

		poolFigureLayeredPane.add(swimlane, SWIMLANE_LAYER, 0);
		connectionLayer = new ConnectionLayer();
		poolFigureLayeredPane.add(connectionLayer, POOL_CONNECTION_LAYER, 1);

		poolFigureLayeredPane.add(poolFigure, POOL_LAYER, 2);

		// The border draws the pool's name bar, and it needs the pool model for that. The code
		// elsewhere casts getBorder() to PoolBorder, so this border type must stay.
		poolFigureLayeredPane.setBorder(new PoolBorder(Messages
				.getString("FigureName.pool")));

		((PoolBorder) poolFigureLayeredPane.getBorder())
				.setPoolModel(getPool());

		return poolFigureLayeredPane;
	}

	/**
	 * Map of steps and their new location.
	 */
	private Map<IStep, Point> stepToBeMoved = new HashMap<IStep, Point>();

	/** Variable to hold the reference of the tooltip */
	protected IFigure _toolTip;

	protected static Font tooltipFont;

	/**
	 * Refreshes visual aspects of this pool edit part: re-adds the layers with
	 * the size of the swimlanes, refreshes the transitions and swimlanes and
	 * updates the layout constraint of the pool.
	 */
	@Override
	protected void refreshVisuals() {
		// This local name hides the poolFigure field. this.poolFigure is the PoolFigure, while
		// poolFigure here is the outer LayeredPane.
		LayeredPane poolFigure = (LayeredPane) getFigure();

		Dimension swimlanesSize = new Dimension(getPool().getPool()
				.getSwimlanesSize().width, getPool().getPool()
				.getSwimlanesSize().height);

		// All three layers are removed, resized to the swimlanes' total size, and added back at
		// the same indices. This keeps the layer order and sizes consistent. Any exception is
		// printed and then swallowed, so a failed refresh leaves the figure partly updated.
		try {
			poolFigure.remove(this.poolFigure);
			poolFigure.remove(connectionLayer);
			poolFigure.remove(swimlane);

			this.poolFigure.setSize(swimlanesSize);
			// Set the connection layer to the same size as the swimlane
			connectionLayer.setSize(swimlanesSize);

			// Set the swimlane layer to the same size
			swimlane.setSize(swimlanesSize);

			poolFigure.setSize(swimlanesSize);
			poolFigure.revalidate();

			((PoolLayeredPane) poolFigureLayeredPane)
					.setPoolFigure(this.poolFigure);

			poolFigure.add(swimlane, SWIMLANE_LAYER, 0);
			poolFigure.add(connectionLayer, POOL_CONNECTION_LAYER, 1);
			poolFigure.add(this.poolFigure, POOL_LAYER, 2);

			((PoolBorder) poolFigure.getBorder()).setPoolModel(getPool());

			// The pane keeps its current location. Only its size follows the swimlanes.
			poolFigure.setBounds(new Rectangle(poolFigure.getLocation().x,
					poolFigure.getLocation().y, swimlanesSize.width,
					swimlanesSize.height));
			// Refresh the transitions, because putting swimlane at the bottom (draw 2D layering)
			// means that PartialLayeredConnectionEditpart refresh is never
			// being invoked, causing the transition to not get refreshed
			Map map = getViewer().getVisualPartMap();
			// Only TransitionShape children whose visual part is a TransitionEditPart are
			// refreshed. Other figures on the connection layer are skipped.
			Iterator iter = connectionLayer.getChildren().iterator();
			IFigure child;
			while (iter.hasNext()) {
				child = (IFigure) iter.next();
				if (!(child instanceof TransitionShape))
					continue;
				Object ep = map.get((TransitionShape) child);
				if (ep instanceof TransitionEditPart) {
					((TransitionEditPart) ep).refreshVisuals();
				}

			}

			poolFigure.repaint();
			paintSwimlanes();

			// Set the layout constraint of the pool from its model location and size
			Point loc = new Point(((IStep) getModel()).getLocation().x,
					((IStep) getModel()).getLocation().y);
			Dimension dim = new Dimension(((IStep) getModel()).getSize().width,
					((IStep) getModel()).getSize().height);

			Rectangle constraint = new Rectangle(loc, dim);

			// The constraint comes from the model's location and size. It is applied only once the
			// figure has a parent, because setLayoutConstraint needs the parent's layout.
			if (poolFigure.getParent() != null)
			{
				((AbstractGraphicalEditPart) getParent()).setLayoutConstraint(
						this, poolFigure, constraint);
			}
		} catch (Exception ex) {
			ex.printStackTrace(System.out);
		}
	}

	/** This is required to make the tooltip left aligned */
	protected static Border TOOLTIP_BORDER = new MarginBorder(0, 2, 1, 0);

	/** Font for the bold version of the tooltip */
	Font bold;

	private MouseListener swimlaneMouseListener;

	private DirectEditManager manager;

	/**
	 * @return Returns the toolTip.
	 */
	public IFigure getToolTip() {
		return _toolTip;
	}

	/** Create the tooltip */
	public void setToolTip() {
		// When the "pref_show_tool_tip" preference is off, the tooltip is cleared. This way
		// turning the preference off also removes a tooltip built earlier.
		if (ProcessEditorPlugin.getDefault().getPreferenceStore().getBoolean(
				"pref_show_tool_tip")) {
			_toolTip = generateToolTip();
			getFigure().setToolTip(_toolTip);
		} else {
			_toolTip = null;
			getFigure().setToolTip(_toolTip);
		}
	}

	/**
	 * This is where the tooltip is actually created
	 *
	 * @return the tooltip figure
	 */
	public IFigure generateToolTip() {
		FlowPage fp = new FlowPage() {
			@Override
			public Dimension getPreferredSize(int w, int h) {
				// The text is measured unwrapped first. If it is wider than 150 pixels, it is
				// measured again wrapped at 150. For example, text 400 pixels wide becomes 150
				// pixels wide and taller.
				Dimension d = super.getPreferredSize(-1, -1);
				if (d.width > 150) {
					d = super.getPreferredSize(150, -1);
				}
				return d;
			}
		};
		fp.setOpaque(true);
		fp.setBorder(TOOLTIP_BORDER);

		// The bold font is created once and reused. It is disposed in deactivate(), and a disposed
		// font is rebuilt here.
		if ((bold == null) || (bold.isDisposed()))
			bold = new Font(null, new FontData("Arial", 9, SWT.BOLD));

		TextFlow name = new TextFlow();
		TextFlow nameValue = new TextFlow();
		TextFlow typeValue = new TextFlow();
		TextFlow type = new TextFlow();
		TextFlow description = new TextFlow();
		TextFlow descriptionValue = new TextFlow();

		name.setFont(bold);
		name.setText(Messages.getString("AbstractStepPart.stepNameLabel.tooltip"));
		nameValue
				.setText(getText() + StringUtil.LINE_SEPARATOR);

		type.setFont(bold);
		type.setText(Messages.getString("AbstractStepPart.stepTypeLabel.tooltip"));
		typeValue
				.setText((getPool()).getClass()
						.getSimpleName() + StringUtil.LINE_SEPARATOR);

		description.setFont(bold);
		description.setText(Messages.getString("AbstractStepPart.stepDescriptionLabel.tooltip"));
		descriptionValue
				.setText(getPool().getDescription() + StringUtil.LINE_SEPARATOR);

		fp.add(name);
		fp.add(nameValue);
		fp.add(type);
		fp.add(typeValue);
		fp.add(description);
		fp.add(descriptionValue);

		// add pool icon to the tooltip
		Figure toolTipsFig = new Figure();
		GridLayout gridLayout = new GridLayout();
		// There are four columns, but only two children are added: the icon and the text.
		gridLayout.numColumns = 4;
		gridLayout.makeColumnsEqualWidth = false; // make the icon have a fixed size
		toolTipsFig.setLayoutManager(gridLayout);

		// add icon to tool tip
		ImageFigure imageFigure = new ImageFigure(getIcon());
		toolTipsFig.add(imageFigure);
		GridData gd = new GridData();
		toolTipsFig.setConstraint(imageFigure, gd);
		// add figure to tool tip
		toolTipsFig.add(fp);
		gd = new GridData();
		toolTipsFig.setConstraint(fp, gd);

		return toolTipsFig;
	}

	/**
	 * Return the pool step icon
	 * @return the appropriate Image icon.
	 */
	private Image getIcon() {
		return getPoolStepIcon();
	}

	/**
	 * @return MouseListener
	 */
	protected MouseListener getMouseListener() {
		// The listener is created on first use and then reused, so it can be added and removed as
		// the same instance.
		if (swimlaneMouseListener == null) {
			swimlaneMouseListener = new MouseListener() {
				public void mousePressed(MouseEvent me) {
					Point point = me.getLocation();
					// The first swimlane whose collapse image contains the press point runs a
					// non-undoable AddSwimlaneAction for that swimlane. Later swimlanes are not
					// checked.
					for (int i = 0; i < swimlaneParts.size(); i++) {
						IFigure swimlaneFigure = swimlaneParts.get(i)
								.getFigure();

						if (((SwimlaneBorder) swimlaneFigure.getBorder())
								.isPointInCollapseImage(point.x, point.y)) {
							AddSwimlaneAction action = new AddSwimlaneAction(
									swimlaneParts.get(i),
									((PoolEditPart) swimlaneParts.get(i)
											.getParent()).getBpdFactory(),
									false, Messages
											.getString("PoolEditPart.10"));
							action.run();
							break;
						}
					}
				}

				public void mouseReleased(MouseEvent me) {
				}

				public void mouseDoubleClicked(MouseEvent me) {
				}
			};
		}
		return swimlaneMouseListener;
	}

	/**
	 * Gives swimlane figures without a size one taken from the model (single
	 * large enough swimlane) or the default pool dimension, and writes that
	 * size back to the model when it differs from the model size.
	 */
	private void paintSwimlanes() {
		// Every child of the swimlane figure must be a SwimlaneFigure, or the cast throws.
		List swimlaneChildren = swimlane.getChildren();

		Iterator iter = swimlaneChildren.iterator();
		while (iter.hasNext()) {
			SwimlaneFigure slane = (SwimlaneFigure) iter.next();
			Dimension size = new Dimension(slane.getBounds().getCopy().width,
					slane.getBounds().getCopy().height);
			Dimension modelSize = new Dimension(slane.getModel().getSize().width,
					slane.getModel().getSize().height);
			// Only figures with no size yet (both width and height <= 0) are sized here. A single
			// swimlane keeps its model size when that size is at least 100x200 (vertical) or
			// 200x100 (horizontal). Otherwise the default pool dimension for the orientation is
			// used.
			if (size != null && size.height <= 0 && size.width <= 0) {
				if (swimlaneChildren.size() == 1
						&& modelSize != null
						&& modelSize.width >= 100
						&& modelSize.height >= 200
						&& getPool().getPool().getOrientation() == IPool.Orientation.VERTICAL) {
					size.width = modelSize.width;
					size.height = modelSize.height;
				} else if (swimlaneChildren.size() == 1
						&& modelSize != null
						&& modelSize.width >= 200
						&& modelSize.height >= 100
						&& getPool().getPool().getOrientation() == IPool.Orientation.HORIZONTAL) {
					size.width = modelSize.width;
					size.height = modelSize.height;
				} else if (getPool().getPool().getOrientation() == IPool.Orientation.HORIZONTAL) {
					size = ProcessEditorUtils
							.getDimension(IModelerConstants.DEFAULT_HORIZONTAL_POOL_DIMENSION);
				} else { // vertical orientation
					size = ProcessEditorUtils
							.getDimension(IModelerConstants.DEFAULT_VERTICAL_POOL_DIMENSION);
				}
			}
			// The size is written back into the model's Dimension object directly, so no property
			// change is fired. This happens only when the figure's minimum size differs and the
			// size is not already the model size.
			if (!slane.getMinimumSize().equals(size.width, size.height)) {
				if (!(size.height == modelSize.height && size.width == modelSize.width)) {
					slane.getModel().getSize().width = size.width;
					slane.getModel().getSize().height = size.height;
				}
			}
			slane.repaint();
		}
	}

	/**
	 * Gets the bpdFactory attribute of this pool edit part.
	 *
	 * @return <code>IBpdFactory</code> the bpd factory
	 */
	public IBpdFactory getBpdFactory() {
		return bpdFactory;
	}

	/**
	 * Gets the figure contributed by this pool edit part.
	 *
	 * @return <code>PoolFigure</code> the pool figure
	 */
	public PoolFigure getPoolFigure() {
		return poolFigure;
	}

	/** @see EditPart#getContentPane() */
	@Override
	public IFigure getContentPane() {
		return getPoolFigure().getContentsPane();
	}

	/**
	 * get the swimlane figure
	 *
	 * @return the figure holding the swimlane figures
	 */
	public SwimlaneFigures getSwimlanesFigure() {
		return (SwimlaneFigures) swimlane;
	}

	@Override
	public void performRequest(Request req) {

		// The direct edit manager is created on the first direct-edit request and reused after
		// that.
		if (req.getType() == RequestConstants.REQ_DIRECT_EDIT) {
			if (manager == null)
				manager = new StepLabelDirectEditManager(this,
						TextCellEditor.class, new PoolLabelCellEditorLocator(
								this), SWT.SINGLE);
			manager.show();
		}

	}

	/**
	 * Adds a child edit part in the controller at the specified <code>index</code>.
	 *
	 * @param childEditPart
	 *            the child edit part to be added
	 * @param index
	 *            the index
	 */

	@Override
	protected void addChildVisual(EditPart childEditPart, int index) {

		IFigure child = ((GraphicalEditPart) childEditPart).getFigure();
		if (childEditPart instanceof SwimlanePart) {

			// The figure goes in at the swimlane's index in the model list, so the figure order
			// and swimlaneParts both follow the model order. If the model is not in the list,
			// indexOf returns -1 and the insertion throws.
			int idx = getPool().getPool().listSwimlanes().indexOf(
					((SwimlaneFigure) child).getModel());

			swimlane.add(child, idx);

			swimlaneParts.add(idx, (SwimlanePart) childEditPart);

			// Force the pool to auto-size when it has a single swimlane.
			if (getPool().getPool().listSwimlanes().size() <= 1) {
				refreshVisuals();
			}

		} else if (childEditPart instanceof ConnectionEditPart) {
			connectionLayer.add(child);
		} else {
			// Other children go into the pool figure's contents pane, not into the layered pane.
			getContentPane().add(child);
		}
	}

	/**
	 * used to check if given child is contained by given figure
	 *
	 * @param parentFigure
	 * @param child
	 * @return Returns TRUE if the child is contained in parent.
	 */
	protected boolean containsFigure(IFigure parentFigure, IFigure child) {
		List children = parentFigure.getChildren();
		for (int i = 0; i < children.size(); i++) {
			IFigure f = (IFigure) children.get(i);
			if (f.equals(child)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Removes a child edit part from the controller.
	 *
	 * @param childEditPart
	 *            the child edit part to be removed
	 */

	@Override
	protected void removeChildVisual(EditPart childEditPart) {

		IFigure child = ((GraphicalEditPart) childEditPart).getFigure();

		if (childEditPart instanceof SwimlanePart) {
			swimlane.remove(child);
			swimlaneParts.remove((SwimlanePart) childEditPart);
		} else if (childEditPart instanceof ConnectionEditPart) {
			connectionLayer.remove(child);
		} else if (containsFigure(getContentPane(),
				((AbstractGraphicalEditPart) childEditPart).getFigure())) {

			// When a step part is removed, its UID is removed from every swimlane's step map, so
			// no stale entries remain.
			if (childEditPart instanceof AbstractStepPart) {
				for (int i = 0; i < swimlaneParts.size(); i++) {
					SwimlanePart swp = swimlaneParts.get(i);
					Set<IUid> keys = swp.getStepsInSwimlaneMap().keySet();
					if (keys.contains(((AbstractStepPart)childEditPart).getNode().getUid())) {
						swp.getStepsInSwimlaneMap().remove(((AbstractStepPart)childEditPart).getNode().getUid());
					}
				}
			}

			getContentPane().remove(child);
		}
	}

	/**
	 * Selection state of the pool
	 */
	int selected = SELECTED_NONE;

	/**
	 * Constant used for the pool children property.
	 */
	public static final String CHILD = "children";

	/**
	 * Prefix Constant used for string pool name property.
	 */
	public static final String NAME = "label";

	/**
	 * Constant used for string pool location property.
	 */
	public static final String LOCATION = "location";

	/**
	 * Constant used for string pool size property.
	 */
	public static final String SIZE = "size";

	/**
	 * Prefix Constant used for string pool external property.
	 */
	public static final String EXTERNAL = "external";

	/**
	 * Prefix Constant used for string pool orientation property.
	 */
	public static final String ORIENTATION = "orientation";

	/**
	 * Prefix Constant used for vector reorder property.
	 */
	public static final String REORDER = "reorder";

	/**
	 * Prefix Constant used for string pool label color property.
	 */
	public static final String LABELCOLOR = "labelColor";

	/**
	 * Called when the pools select state changes.
	 *
	 * @param value
	 *            the new value of the pools select state.
	 */
	public void setSelected(int value) {
		// Setting the same state again does nothing, so no selection event is fired for it.
		if (selected == value) {
			return;
		}
		selected = value;
		fireSelectionChanged();
	}

	/**
	 * Check to see if pool is selected or not
	 *
	 */
	public int getSelected() {
		return selected;
	}

	/**
	 * Overridden to return false.
	 *
	 * @return <code>false</code>
	 * @see org.eclipse.gef.EditPart#isSelectable()
	 */
	public boolean isSelectable() {
		// The pool itself cannot be selected. setSelected still stores a value and fires the
		// event.
		return false;
	}

	/**
	 * Get the swimlane part objects
	 *
	 * @return the swimlane parts of this pool
	 */
	public List<SwimlanePart> getSwimlaneParts() {
		return swimlaneParts;
	}

	/**
	 * All swimlane step maps are cleared first. Then each pool child is put into the first
	 * swimlane whose bounds contain it. Every pool child must be an IStep.
	 */
	public void buildSwimlaneChildLists() {

		// Rebuild the lists
		for (int i = 0; i < swimlaneParts.size(); i++) {
			SwimlanePart swimlanePart = swimlaneParts.get(i);
			swimlanePart.getStepsInSwimlaneMap().clear();
		}

		List<INode> children = getPool().getPool().getChildren();
		for (int i = 0; i < children.size(); i++) {
			IStep step = (IStep) children.get(i);
			addChildToSwimlanePartList(step);
		}

	}

	private void addChildToSwimlanePartList(IStep step) {
		// Find the swimlane containing the child
		if (getPool().getPool().getOrientation() == IPool.Orientation.HORIZONTAL) {
			int aggregateHeight = 0;
			for (int j = 0; j < swimlaneParts.size(); j++) {
				SwimlanePart swp = swimlaneParts.get(j);
				Rectangle rect = swp.getFigure().getBounds().getCopy();
				Point poolLoc = new Point(getPool().getLocation().getCopy().x,
						getPool().getLocation().getCopy().y);
				// poolLoc is computed on each pass but never read.
				poolLoc = new Point(poolLoc.x + IModelerConstants.POOL_BORDER_GRAB_BAR_WIDTH, poolLoc.y + aggregateHeight);
				aggregateHeight += ((ISwimlane)swp.getModel()).getSize().height;
				List childParts = getChildren();
				// The child part is found by the step's index in a freshly built model-children
				// list. This assumes that children() matches that list by index.
				// getModelChildren() can also add a swimlane. A step that is not in the list gives
				// index -1, and get() throws.
				EditPart cp = (EditPart) childParts.get(getModelChildren().indexOf(step));
				if (cp instanceof AbstractStepPart) {
					// the step location is relative to the pool
					Point p2 = new Point(((AbstractStepPart)cp).getNode().getLocation().getCopy().x, ((AbstractStepPart)cp).getNode().getLocation().getCopy().y);
					// The step location is relative to the pool, so the pool's location is added
					// before testing it against the swimlane's figure bounds.
					p2.translate(new Point(getPool().getLocation().x, getPool().getLocation().y));

					if (rect.contains(p2)) {
						swp.getStepsInSwimlaneMap().put(((AbstractStepPart)cp).getNode().getUid(), (AbstractStepPart) cp);
						break;
					}
				}
			}
		} else {
			int aggregateWidth = 0;
			for (int j = 0; j < swimlaneParts.size(); j++) {
				SwimlanePart swp = swimlaneParts.get(j);
				Rectangle rect = swp.getFigure().getBounds().getCopy();
				Point poolLoc = new Point(getPool().getLocation().getCopy().x,
						getPool().getLocation().getCopy().y);
				poolLoc = new Point(poolLoc.x + aggregateWidth, poolLoc.y + IModelerConstants.POOL_BORDER_GRAB_BAR_WIDTH);
				aggregateWidth += ((ISwimlane)swp.getModel()).getSize().width;
				List childParts = getChildren();
				EditPart cp = (EditPart) childParts.get(getModelChildren().indexOf(step));
				if (cp instanceof AbstractStepPart) {
					// the step location is relative to the pool
					Point p2 = new Point(((AbstractStepPart)cp).getNode().getLocation().getCopy().x, ((AbstractStepPart)cp).getNode().getLocation().getCopy().y);
					p2.translate(new Point(getPool().getLocation().x, getPool().getLocation().y));

					if (rect.contains(p2)) {
						swp.getStepsInSwimlaneMap().put(((AbstractStepPart)cp).getNode().getUid(), (AbstractStepPart) cp);
						break;
					}
				}
			}
		}


	}

	/**
	 * Every child must be a CompositeFigure, or the cast throws. With no children the method
	 * returns null.
	 */
	private Rectangle getChildBounds(IFigure figure) {
		Rectangle childBounds = null;
		List children = figure.getChildren();
		for (int i = 0; i < children.size(); i++) {
			IFigure child = (IFigure) children.get(i);
			Rectangle figureBounds = ((CompositeFigure) child)
					.getLocalBounds().getCopy();
			if (childBounds == null) {
				childBounds = new Rectangle(figureBounds);
			} else {
				childBounds.union(figureBounds);
			}
		}
		return childBounds;
	}

	/**
	 * Property change event fired by listing for a pool step.
	 *
	 * @param evt
	 *            <code>PropertyChangeEvent</code> the event that occured
	 */
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		String property = evt.getPropertyName();
		if (CHILD.equalsIgnoreCase(property)) {

			Object o = evt.getNewValue();

			// Clean up breakpoints
			if ((o == null) && (evt.getOldValue() instanceof IStep)) {
				IStep step = (IStep) evt.getOldValue();

				String stepID = step.getUid().toString();
				String modelID = step.getParentContainer()
						.getBusinessProcessDiagram().getProcessId();

				IBreakpointManager bpmgr = DebugPlugin.getDefault()
						.getBreakpointManager();
				IBreakpoint[] breakpoints = bpmgr
						.getBreakpoints("com.talrero.process.editor.debug.breakpoints");

				try {
					for (int i = 0; i < breakpoints.length; i++) {
						IMarker marker = breakpoints[i].getMarker();

						String bpStepID = (String) marker
								.getAttribute("stepID");
						String bpModelID = (String) marker
								.getAttribute("modelID");

						if (stepID.equals(bpStepID) && modelID.equals(bpModelID)) {
							bpmgr.removeBreakpoint(breakpoints[i], true);
						}
					}
				} catch (CoreException e) {
					ProcessEditorPlugin.log(e);
				}
			}

			if (o instanceof IStep) {
				IStep step = (IStep) o;
				Point location = new Point(step.getLocation().x, step
						.getLocation().y);

				if (getPool().getPool().getOrientation() == IPool.Orientation.HORIZONTAL) {
					Rectangle r = ((PoolBorder) poolFigureLayeredPane
							.getBorder()).getGrabBarRect();
					if (r != null) {
						// A new step placed inside the grab-bar area (less than twice the bar's
						// width from the left edge, or twice its height from the top when
						// vertical) is pushed 10 pixels past it. For example, with a 20-pixel bar
						// and x=15, x becomes 50. The model location is changed in place.
						if (location.x < r.width * 2) {
							location.x = r.width * 2 + 10;
							step.getLocation().x = location.x;
						}
					}
				} else {
					Rectangle r = ((PoolBorder) poolFigureLayeredPane
							.getBorder()).getGrabBarRect();
					if (r != null) {
						if (location.y < r.height * 2) {
							location.y = r.height * 2 + 10;
							step.getLocation().y = location.y;
						}
					}
				}
			}
			// Exceptions from refreshChildren are ignored, so the visuals are still refreshed
			// afterwards.
			try {
				refreshChildren();
			} catch (Exception ex) {
				// silent
			}

			refreshVisuals();
		} else if (NAME.equalsIgnoreCase(property)) {
			getPool().setName((String) evt.getNewValue());
			((PoolBorder) poolFigureLayeredPane.getBorder())
					.setName((String) evt.getNewValue());
			refreshVisuals();
		} else if (LABELCOLOR.equalsIgnoreCase(property)) {
			poolFigureLayeredPane.repaint();
		} else if (LOCATION.equalsIgnoreCase(property))
			refreshVisuals();
		else if (SIZE.equalsIgnoreCase(property)) {
			// Swimlane size has changed , so assume that
			// pool size should be recalculated
			refreshVisuals();
			// Reset the pool size to -1 so that it is auto-sized
			if (((getPool().getSize().height != -1) || (getPool().getSize().width != -1))) {
				getPool().setSize(new com.softwareag.process.common.geometry.Dimension(-1,-1));
				refreshVisuals();
			}
		} else if (EXTERNAL.equalsIgnoreCase(property)) { // external
			// A change to the external property can affect the layout of the other pools, so all
			// sibling pools are refreshed.
			refreshAllPoolEditParts();
			refreshVisuals();
		} else if (ORIENTATION.equalsIgnoreCase(property)) { // orientation
			// If pool orientation has been changed,
			// Remove any figures so that they will be added back in the correct places.
			getSwimlanesFigure().setOrientation(getPool().getPool().getOrientation());

			// The layers are removed and added back at their fixed indices. All of them take the
			// swimlane size for the new orientation.
			poolFigureLayeredPane.remove(swimlane);
			poolFigureLayeredPane.remove(poolFigure);
			poolFigureLayeredPane.remove(connectionLayer);

			Dimension newOrientationSize = new Dimension(getPool().getPool()
					.getSwimlanesSize().width, getPool().getPool()
					.getSwimlanesSize().height);

			poolFigure.setSize(newOrientationSize);
			getContentPane().setSize(newOrientationSize);

			connectionLayer.setSize(newOrientationSize);

			swimlane.setSize(newOrientationSize);

			poolFigureLayeredPane.setSize(newOrientationSize);

			((PoolLayeredPane) poolFigureLayeredPane)
					.setPoolFigure(poolFigure);

			poolFigureLayeredPane.add(swimlane, SWIMLANE_LAYER, 0);
			poolFigureLayeredPane.add(connectionLayer, POOL_CONNECTION_LAYER, 1);
			poolFigureLayeredPane.add(poolFigure, POOL_LAYER, 2);

			((PoolBorder) poolFigureLayeredPane.getBorder())
					.setPoolModel(getPool());

			refreshVisuals();
		} else if (REORDER.equalsIgnoreCase(property)) {
			// In case the swimlanes need to be reordered
			refreshChildren();
			swimlane.repaint();
			refreshVisuals();
		}

		// For every property change, including ones not handled above, this pool is moved to the
		// end of the diagram's pool list. The contents edit part is then revalidated and
		// refreshed. The viewer contents' model must be an IPool.
		IPool pool = (IPool) ((GraphicalEditPart) getViewer().getContents())
				.getModel();

		// Bring the modified pool to the top of the pool list
		List<IStep> pools = pool.getPoolList();
		pools.remove(getPool());
		pools.add(getPool());

		((GraphicalEditPart) getViewer().getContents()).getFigure()
				.revalidate();
		((GraphicalEditPart) getViewer().getContents()).refresh(); // Refresh
																	// all
																	// children
																	// including
																	// connections
	}

	/**
	 * Refresh the visuals of all pool edit parts of the parent
	 */
	private void refreshAllPoolEditParts() {
		// The parent's children may include parts that are not pools. Only PoolEditPart children
		// are refreshed.
		List children = getParent().getChildren();
		for (int i = 0; i < children.size(); i++) {
			EditPart part = (EditPart) children.get(i);
			if (part instanceof PoolEditPart) {
				((PoolEditPart) part).refreshVisuals();
			}
		}
	}

	/**
	 * Find the index of the given swimlane part in this pool
	 *
	 * @param part
	 * @return the index of the swimlane figure, or -1 if it is not found
	 */
	public int getSwimlaneIndex(SwimlanePart part) {
		List<SwimlaneFigure> children = swimlane.getChildren();
		for (int i = 0; i < children.size(); i++) {
			SwimlaneFigure sf = children.get(i);
			if (sf.equals(part.getFigure())) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public Object getAdapter(Class adapter) {
		// Each call returns a new property source for the model.
		if (adapter == IPropertySource.class)
			return new PoolStepPropertySource((IPoolStep) getModel());
		return super.getAdapter(adapter);
	}

	public Image getPoolStepIcon() {
		return null;
	}

	/**
	 * Return the pool name
	 */
	public String getText() {
		return ((IPoolStep) getModel()).getPool().getName();
	}

	/**
	 * Default to show annotations.
	 */
	private boolean showAnnotations = true;

	/**
	 * Return if the pool is showing annotations or not.
	 *
	 * @return TRUE if the pool is showing annotations.
	 */
	public boolean getShowAnnotations() {
		return showAnnotations;
	}

	/**
	 * Set if the pool is showing annotations or not.
	 *
	 * @param show
	 *            Set to TRUE if the pool is showing annotations.
	 */
	public void setShowAnnotations(boolean show) {
		showAnnotations = show;
	}



	public void refreshTransitionLabels() {
		List children = getChildren();
		for (int i = 0; i < children.size(); i++) {
			EditPart part = (EditPart) children.get(i);
			if (part instanceof ContainerStepPart)
				((ContainerStepPart) part).refreshTransitionLabels();
			else if (part instanceof PoolEditPart) // recursive
				((PoolEditPart) part).refreshTransitionLabels();
			else if (part instanceof ConnectionLabelEditPart)
				((ConnectionLabelEditPart) part).snapToMidpoint();
		}
	}

	/**
	 * Iterate through the structure and ensure that all of the annotations have
	 * been hidden.
	 *
	 */
	public void removeAnnotations() {
		List children = getChildren();
		for (int i = 0; i < children.size(); i++) {
			EditPart part = (EditPart) children.get(i);
			if (part instanceof ContainerStepPart)
				((ContainerStepPart) part).removeAnnotations();
			if (part instanceof PoolEditPart)
				((PoolEditPart) part).removeAnnotations();
		}
		refresh();
	}

	/**
	 * Iterate through the structure and ensure that all of the annotations are
	 * being shown.
	 *
	 */
	public void addAnnotations() {
		List children = getChildren();
		for (int i = 0; i < children.size(); i++) {
			EditPart part = (EditPart) children.get(i);
			if (part instanceof ContainerStepPart)
				((ContainerStepPart) part).addAnnotations();
			if (part instanceof PoolEditPart)
				((PoolEditPart) part).addAnnotations();
		}
		refresh();
	}

	public ConnectionLayer getConnectionLayer() {
		return connectionLayer;
	}

	public Map<IStep, Point> getStepToBeMoved() {
		return stepToBeMoved;
	}

	public void setStepToBeMoved(Map<IStep, Point> stepToBeMoved) {
		this.stepToBeMoved = stepToBeMoved;
	}

}
