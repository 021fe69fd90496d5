/*
 * Draws one process-model connection (a transition, a message flow or an annotation flow) as a
 * TransitionShape and keeps the figure and the model in step. activate registers this part as a
 * property listener on the line and on both endpoint steps, and adds a figure listener that copies
 * straight-line routing points back into the model. It also adds a mouse listener that shows or
 * hides the tooltip. propertyChange shifts the stored endpoint locations when a step moves or
 * resizes, and refreshes the figure on bendpoint, shape, terminal, color and decoration changes.
 * activateFigure puts the figure in the message-flow layer or in the connection layer of the
 * enclosing pool or container. SWT colors and the bold tooltip font it allocates are disposed in
 * deactivate and in cleanup, which runs on unregister.
 */
package com.talrero.process.editor.figures;

import com.softwareag.is.core.utils.StringUtil;
import com.softwareag.process.common.model.ILink.Terminal;
import com.talrero.core.xml.XmlColor;
import com.talrero.process.editor.ProcessEditorPlugin;
import com.talrero.process.editor.figures.TransitionShape.DecorationType;
import com.talrero.process.editor.policies.ConnectionBendpointEditPolicy;
import com.talrero.process.editor.policies.ConnectionLineEndpointEditPolicy;
import com.talrero.process.editor.policies.TransitionEditPolicy;
import com.talrero.process.editor.router.RectilinearHandleConnection;
import com.talrero.process.editor.utils.IProcessEditorConstants;
import com.talrero.process.model.ConnectionBendpoint;
import com.talrero.process.model.IAnnotationFlow;
import com.talrero.process.model.IConnectionLine;
import com.talrero.process.model.IConnectionLine.LineShape;
import com.talrero.process.model.IContainer;
import com.talrero.process.model.IMessageFlow;
import com.talrero.process.model.IPool;
import com.talrero.process.model.IPoolStep;
import com.talrero.process.model.IStep;
import com.talrero.process.model.ITransition;
import com.talrero.process.model.IUid;
import com.talrero.sc.eclipse.graph.parts.DesignerScalableFreeformRootEditPart;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.draw2d.AbsoluteBendpoint;
import org.eclipse.draw2d.Bendpoint;
import org.eclipse.draw2d.BendpointConnectionRouter;
import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.ConnectionLayer;
import org.eclipse.draw2d.ConnectionRouter;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.FigureListener;
import org.eclipse.draw2d.GridLayout;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.LayeredPane;
import org.eclipse.draw2d.LineBorder;
import org.eclipse.draw2d.MouseEvent;
import org.eclipse.draw2d.MouseMotionListener;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.text.FlowPage;
import org.eclipse.draw2d.text.TextFlow;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.editparts.AbstractConnectionEditPart;
import org.eclipse.gef.editparts.AbstractGraphicalEditPart;
import org.eclipse.gef.editparts.ScalableFreeformRootEditPart;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

/**
 * Silences deprecation warnings for the whole class, such as those for the Double constructor used
 * when rescaling endpoints in propertyChange.
 */
@SuppressWarnings("deprecation")
public class TransitionEditPart extends AbstractConnectionEditPart implements EditPart, IProcessEditorConstants, PropertyChangeListener {

    /**
     * Key used to fetch the message-flow connection layer from the root edit part in
     * activateFigure; it must match the name under which that layer is registered.
     */
    public static final String MESSAGE_FLOW_CONNECTION_LAYER = "WmDesigner Message Flow Connections Layer"; //$NON-NLS-1$
    /**
     * Layer the figure was added to by activateFigure; it stays null when the default superclass
     * path is used, and deactivateFigure relies on that to choose how to remove the figure.
     */
    private ConnectionLayer connectionLayer;

    /**
     * Figure built by createFigure; it stays null until then, which is why highlight and
     * clearHighlight check it before use.
     */
    TransitionShape connection = null;

    /**
     * Every Color created through checkColor is recorded here so that cleanup can dispose it when
     * the part is unregistered.
     */
    List<Color> allocatedColors;

    /**
     * Bold font for tooltip labels, created lazily by generateToolTip and disposed in deactivate
     * and cleanup.
     */
    Font bold;

    public TransitionEditPart() {
        super();
        allocatedColors = new ArrayList<Color>();
    }

    /**
     * Installs GEF policies for dragging the connection's endpoints, for connection-level commands
     * such as delete, and for editing bendpoints.
     */
    @Override
    protected void createEditPolicies() {
        installEditPolicy(EditPolicy.CONNECTION_ENDPOINTS_ROLE, new ConnectionLineEndpointEditPolicy());
        installEditPolicy(EditPolicy.CONNECTION_ROLE, new TransitionEditPolicy());
        installEditPolicy(EditPolicy.CONNECTION_BENDPOINTS_ROLE, new ConnectionBendpointEditPolicy());
    }

    /**
     * Wires the model and the figure to this part: it listens to the line and to both its endpoint
     * steps, so a move or resize of either step reaches propertyChange.
     */
    @Override
    public void activate() {
        // Guard so a second activate call does not register the listeners twice.
        if (!isActive()) {
            super.activate();

            ((IConnectionLine) getModel()).addPropertyChangeListener(this);

            ((IConnectionLine) getModel()).getSource().addPropertyChangeListener(this);

            ((IConnectionLine) getModel()).getTarget().addPropertyChangeListener(this);

            // After the figure is laid out, a straight line's routing points are copied into the
            // model's bendpoint list, replacing the previous list; refreshVisuals later pushes the
            // model list back to the router as a PointList constraint.
            getConnectionFigure().addFigureListener(new FigureListener() {
                public void figureMoved(IFigure source) {
                    if (source instanceof RectilinearHandleConnection) {
                        RectilinearHandleConnection con = (RectilinearHandleConnection) source;
                        // Only straight lines are synchronised here; bendpoint and curve shapes
                        // take their bendpoints from the model and are not overwritten.
                        if (con.getLineShape() == IConnectionLine.LineShape.STRAIGHT) {
                            // Copy the router's routing points (or the figure's own bendpoints) back into the model
                            if ((con.getRouter() != null) && (con.getRouter().getConstraint(con) != null)) {
                                // Example: a router constraint holding (10,20) and (40,20) becomes
                                // two model bendpoints inserted at indexes 0 and 1, in the same
                                // order.
                                if (con.getRouter().getConstraint(con) instanceof PointList) {
                                    PointList ptList = (PointList) con.getRouter().getConstraint(con);
                                    getConnectionLine().getBendpoints().clear();
                                    for (int i = 0; i < ptList.size(); i++) {
                                        org.eclipse.draw2d.geometry.Point pt = ptList.getPoint(i);
                                        com.talrero.process.model.ConnectionBendpoint bp = new com.talrero.process.model.ConnectionBendpoint();
                                        bp.setLocation(new com.softwareag.process.common.geometry.Point(pt.x, pt.y));
                                        getConnectionLine().insertBendpoint(i, bp);
                                    }
                                    return;
                                }
                            } else if (con.getRouter() == null || con.getRouter().getConstraint(con) == null) {
                                getConnectionLine().getBendpoints().clear();
                                for (int i = 0; i < con.getBendpoints().size(); i++) {
                                    org.eclipse.draw2d.geometry.Point pt = con.getBendpoint(i);
                                    com.talrero.process.model.ConnectionBendpoint bp = new com.talrero.process.model.ConnectionBendpoint();
                                    bp.setLocation(new com.softwareag.process.common.geometry.Point(pt.x, pt.y));
                                    getConnectionLine().insertBendpoint(i, bp);
                                }
                                return;
                            }
                            // Reached only when the router has a constraint that is not a
                            // PointList; the model then keeps no bendpoints.
                            getConnectionLine().getBendpoints().clear();
                        }
                    }
                }
            });

            // Only exit and hover are handled; the other motion events are left empty.
            getConnectionFigure().addMouseMotionListener(new MouseMotionListener() {

                public void mouseDragged(MouseEvent me) {
                }

                public void mouseEntered(MouseEvent me) {
                }

                // The cast assumes the viewer's root is a DesignerScalableFreeformRootEditPart,
                // whose popup helper owns the tooltip.
                public void mouseExited(MouseEvent me) {
                    // Remove the tooltip when cursor is moved out of this arrow

                    ((DesignerScalableFreeformRootEditPart) getRoot()).getPopupHelper().hideTooltip();
                }

                // The tooltip is placed at the mouse position, converted from figure-relative
                // coordinates to screen coordinates.
                public void mouseHover(MouseEvent me) {
                    // Display the tooltip for this connection arrow after mouse-over
                    Control control = getViewer().getControl();

                    // The location is copied first so that translating to absolute coordinates
                    // does not change the event's own point.
                    org.eclipse.draw2d.geometry.Point loc = me.getLocation().getCopy();
                    getConnectionFigure().translateToAbsolute(loc);

                    // The draw2d point is rebuilt as an SWT point because Control.toDisplay
                    // converts viewer-control coordinates to display coordinates.
                    org.eclipse.swt.graphics.Point globalLocation = new org.eclipse.swt.graphics.Point(loc.x, loc.y);
                    org.eclipse.swt.graphics.Point displayLocation = control.toDisplay(globalLocation);

                    // Only show the tooltip when the preference allows it
                    if (ProcessEditorPlugin.getDefault().getPreferenceStore().getBoolean("pref_show_tool_tip")) { //$NON-NLS-1$
                        IFigure toolTip = generateToolTip();
                        ((DesignerScalableFreeformRootEditPart) getRoot()).getPopupHelper().displayTransitionTooltip(getFigure(),
                                toolTip, displayLocation.x, displayLocation.y);
                    }
                }

                public void mouseMoved(MouseEvent me) {
                }

            });
        }
    }

    /**
     * Chooses the layer that holds the figure: message flows go to a shared layer on the root,
     * while transitions and annotation flows go into the connection layer of the container their
     * source step belongs to.
     */
    @Override
    protected void activateFigure() {
        try {
            Object model = getModel();

            // Message flows can join steps in different pools, so they are drawn on the root-level
            // message-flow layer rather than inside one container.
            if (model instanceof IMessageFlow) {
                connectionLayer = (ConnectionLayer) ((ScalableFreeformRootEditPart) getViewer().getRootEditPart())
                        .getLayer(MESSAGE_FLOW_CONNECTION_LAYER);
                connectionLayer.add(getFigure());
            } else {
                AbstractGraphicalEditPart parentEditPart = null;
                IContainer parentContainer;

                // The source step's parent container decides where the line is drawn; for an
                // annotation flow the source is read through the IAnnotationFlow view of the
                // model.
                if (model instanceof IAnnotationFlow) {
                    parentContainer = ((IAnnotationFlow) getModel()).getSource().getParentContainer();
                } else {
                    parentContainer = ((ITransition) getModel()).getSource().getParentContainer();
                }

                // The viewer's registry maps model objects to their edit parts, so this yields the
                // edit part that draws the parent container, if there is one.
                parentEditPart = (AbstractGraphicalEditPart) getViewer().getEditPartRegistry().get(parentContainer);

                // A pool nested in a pool step has no edit part of its own, so the lookup falls
                // back to the pool step that wraps it.
                if ((parentEditPart == null) && (parentContainer instanceof IPool)) {
                    // It is the case when connection between two nodes appears inside the pool step
                    IPoolStep poolStep = getParentPoolStep((IPool) parentContainer);
                    parentEditPart = (AbstractGraphicalEditPart) getViewer().getEditPartRegistry().get(poolStep);
                }

                // If no parent edit part is found, the figure is added to no layer and
                // connectionLayer stays null.
                if (parentEditPart != null) {
                    // Pool edit parts keep their connections in a named layer of their
                    // PoolLayeredPane, so lines inside a pool scroll and clip with that pool.
                    if (parentEditPart instanceof PoolEditPart) {
                        PoolLayeredPane pane = (PoolLayeredPane) ((PoolEditPart) parentEditPart).getFigure();
                        connectionLayer = (ConnectionLayer) pane.getLayer("POOL_CONNECTION_LAYER"); //$NON-NLS-1$
                        connectionLayer.add(getFigure());
                    } else if (parentEditPart instanceof ContainerStepPart) {
                        ContainerStepFigure pane = ((ContainerStepPart) parentEditPart).getContainerFigure();
                        connectionLayer = (ConnectionLayer) ((LayeredPane) pane.getContentsPane())
                                .getLayer("CONTAINER_CONNECTION_LAYER"); //$NON-NLS-1$
                        connectionLayer.add(getFigure());
                    } else {
                        // For any other parent, the superclass adds the figure to the viewer's
                        // standard connection layer.
                        super.activateFigure();
                    }
                }
            }
        } catch (Exception e) {
            // Any failure while placing the figure is printed to standard output and does not stop
            // activation.
            e.printStackTrace(System.out);
        }
    }

    /**
     * Undoes activateFigure: a figure placed in a custom layer is removed from that layer,
     * otherwise the superclass removes it from the standard layer.
     */
    @Override
    protected void deactivateFigure() {
        try {
            if (connectionLayer != null) {
                connectionLayer.remove(getFigure());
                // Clearing both anchors stops the figure from following the endpoint figures once
                // it has left the layer.
                getConnectionFigure().setSourceAnchor(null);
                getConnectionFigure().setTargetAnchor(null);
            } else {
                super.deactivateFigure();
            }
        } catch (Exception e) {
            e.printStackTrace(System.out);
        }
    }

    /**
     * Reverses activate: it removes the listeners, then frees the font and the line color this
     * part allocated.
     */
    @Override
    public void deactivate() {
        if (isActive()) {
            super.deactivate();
            ((IConnectionLine) getModel()).removePropertyChangeListener(this);

            // The endpoint steps are checked for null because the line may already have lost its
            // source or target by the time it is deactivated.
            if (((IConnectionLine) getModel()).getSource() != null) {
                ((IConnectionLine) getModel()).getSource().removePropertyChangeListener(this);
            }

            if (((IConnectionLine) getModel()).getTarget() != null) {
                ((IConnectionLine) getModel()).getTarget().removePropertyChangeListener(this);
            }

            // Frees the tooltip font; the isDisposed check keeps a font already freed elsewhere
            // from being disposed again.
            if (bold != null) {
                if (!bold.isDisposed()) {
                    bold.dispose();
                }
            }
            // clearHighlight runs before the color is disposed because it allocates a fresh line
            // color and resets the width to 1; that fresh color is the one disposed next.
            clearHighlight();
            if (connection != null) {
                Color c = connection.getColor();
                if (c != null && !c.isDisposed()) {
                    c.dispose();
                }
            }
        }
    }

    /**
     * Builds a RectilinearHandleConnection from the model: line shape, RGB color, dotted style for
     * annotation flows, dashed style for message flows, and for transitions the source terminal
     * and the marker at the source end.
     */
    @Override
    protected IFigure createFigure() {
        IConnectionLine model = getConnectionLine();

        connection = new RectilinearHandleConnection();

        // The model's line shape selects how the figure routes the line, and refreshVisuals reads
        // it again to decide the form of the routing constraint.
        connection.setLineShape((LineShape) getConnectionLine().getLineShape());

        // TODO we should keep a cache of colors
        Color lineColor = new Color(Display.getDefault(), getConnectionLine().getColor().getR(), getConnectionLine().getColor()
                .getG(), getConnectionLine().getColor().getB());
        // Registers the new color in allocatedColors so that it is disposed later; any older color
        // of this part is disposed first.
        checkColor(connection.getColor(), lineColor);

        connection.setColor(lineColor);
        connection.setDottedLine(model instanceof IAnnotationFlow);
        connection.setDashedLine(isDashedLine());

        // Only transitions carry a source terminal and a type, so message and annotation flows
        // keep the figure's default source marker.
        if (model instanceof ITransition) {
            connection.setSourceTerminal((Terminal) ((ITransition) model).getSourceTerminal());
            // A set condition outranks the type: a transition with a condition is shown with the
            // IF marker even if its type is ELSE, TIMEOUT or ERROR.
            if (((ITransition) model).isConditionSet()) {
                connection.setSourceDecorationType(DecorationType.IF);
            } else if (((ITransition) model).getType() == ITransition.TransitionType.ELSE) {
                connection.setSourceDecorationType(DecorationType.ELSE);
            } else if (((ITransition) model).getType() == ITransition.TransitionType.TIMEOUT) {
                connection.setSourceDecorationType(DecorationType.TIMEOUT);
            } else if (((ITransition) model).getType() == ITransition.TransitionType.ERROR) {
                // An error transition whose source step has the extended property isCompensating
                // set to "true" (case-insensitive) gets the compensation marker instead of the
                // error marker.
                if (Boolean.parseBoolean(((ITransition) model).getSource().getExtendedProperty("isCompensating"))) { //$NON-NLS-1$
                    connection.setSourceDecorationType(DecorationType.COMPENSATION);
                } else {
                    connection.setSourceDecorationType(DecorationType.ERROR);
                }
            } else {
                connection.setSourceDecorationType(DecorationType.NONE);
            }
        }

        return connection;
    }

    /**
     * Shows the line as selected or traced: dark green from the plugin's color registry at width
     * 3. The registry owns that color, so it is not added to allocatedColors.
     */
    public void highlight() {
        if (connection != null) {
            connection.setColor(ProcessEditorPlugin.getDefault().getColorRegistry().get("COLOR_DARK_GREEN")); //$NON-NLS-1$
            connection.setLineWidth(3);
            refreshVisuals();
        }
    }

    /**
     * Restores the model color at width 1. Each call allocates a new Color, and checkColor
     * disposes the one it replaces if this part allocated it.
     */
    public void clearHighlight() {
        if (connection != null) {
            // TODO we should keep a cache of colors
            Color lineColor = new Color(Display.getDefault(), getConnectionLine().getColor().getR(), getConnectionLine().getColor()
                    .getG(), getConnectionLine().getColor().getB());
            checkColor(connection.getColor(), lineColor);

            connection.setColor(lineColor);
            connection.setLineWidth(1);
            refreshVisuals();
        }
    }

    /**
     * Disposes oldColor only if this part allocated it, so shared registry colors such as the
     * highlight green stay untouched; the new color is then recorded and applied to the figure.
     */
    private void checkColor(Color oldColor, Color newColor) {
        // A registry color passed as oldColor is not in the list and is therefore never disposed
        // here.
        if (allocatedColors.contains(oldColor)) {
            if (!oldColor.isDisposed()) {
                oldColor.dispose();
                oldColor = null;
            }
        }

        allocatedColors.add(newColor);
        connection.setColor(newColor);
    }

    /**
     * Message flows are drawn dashed; transitions and annotation flows are not.
     */
    private boolean isDashedLine() {
        if (getConnectionLine() instanceof IMessageFlow) {
            return true;
        }

        return false;
    }

    /**
     * True only for the CURVE shape; STRAIGHT, BENDPOINT, a null model and a null shape all give
     * false.
     */
    public boolean isCurveLine() {
        if (getConnectionLine() != null && getConnectionLine().getLineShape() != null) {
            switch ((LineShape) getConnectionLine().getLineShape()) {
                case STRAIGHT:
                case BENDPOINT:
                    return false;
                case CURVE:
                    return true;
            }
        }
        return false;
    }

    /**
     * The model of this part is always treated as an IConnectionLine; the other getters cast from
     * it again for the concrete type.
     */
    public IConnectionLine getConnectionLine() {
        return (IConnectionLine) getModel();
    }

    /**
     * Label built from the localized "TransitionEditPart.label" pattern, with the source label and
     * the target label as its two arguments; it is also used as the name line of the tooltip.
     */
    public String getText() {
        String text = Messages.getString("TransitionEditPart.label", new Object[] { getConnectionLine().getSourceLabel(), //$NON-NLS-1$
                getConnectionLine().getTargetLabel() });

        return text;
    }

    /**
     * Icon for this part, loaded by the plugin from the "16.line.curved.png" image.
     */
    public Image getIcon() {
        return ProcessEditorPlugin.getDefault().getImage("16.line.curved.png"); //$NON-NLS-1$
    }

    /**
     * Moves the model's bendpoints to the router as a routing constraint whose form depends on the
     * line shape.
     */
    @Override
    protected void refreshVisuals() {
        super.refreshVisuals();
        // This local variable hides the field of the same name and is read from getFigure, which
        // createFigure filled.
        TransitionShape connection = (TransitionShape) getFigure();
        ConnectionRouter connectionRouter = connection.getConnectionRouter();

        // Straight lines take a PointList constraint, the same form that the figure listener in
        // activate reads back into the model.
        if (connection.getLineShape() == LineShape.STRAIGHT) {
            PointList constraint = new PointList();
            List<ConnectionBendpoint> bendpoints = getConnectionLine().getBendpoints();

            for (ConnectionBendpoint cbp : bendpoints) {
                org.eclipse.draw2d.geometry.Point bp = new org.eclipse.draw2d.geometry.Point(cbp.getLocation().x,
                        cbp.getLocation().y);
                constraint.addPoint(bp);
            }
            // Returning here keeps the AbsoluteBendpoint list below from replacing the PointList
            // constraint.
            connection.setRoutingConstraint(constraint);
            return;
        }

        // For non-straight shapes an empty list is set when the router is not a
        // BendpointConnectionRouter or the model has no bendpoints, so such a line is routed with
        // no fixed bendpoints.
        List<Bendpoint> list = new ArrayList<Bendpoint>();

        // Example: model bendpoints (50,10) and (50,90) under a BendpointConnectionRouter become
        // two AbsoluteBendpoints at those coordinates, in the same order.
        if ((connectionRouter instanceof BendpointConnectionRouter) && (getConnectionLine().getBendpoints().size() > 0)) {
            for (ConnectionBendpoint bp : getConnectionLine().getBendpoints()) {
                list.add(new AbsoluteBendpoint(bp.getLocation().x, bp.getLocation().y));
            }
        }

        connection.setRoutingConstraint(list);
    }

    /**
     * Builds the hover tooltip as three bold label and value pairs (name, type and description)
     * inside a bordered figure with the system tooltip colors.
     */
    public IFigure generateToolTip() {
        // Must not generate tooltips for IAnnotationFlow
        if (getModel() instanceof IAnnotationFlow) {
            // Annotation flows get null; mouseHover still passes that result on to the popup
            // helper.
            return null;
        }

        // Measures the text on one line first and re-measures it wrapped at 150 pixels only when
        // it is wider. For example, a 240-pixel line is re-laid out to 150 wide over several
        // lines, while a 90-pixel line is kept as it is.
        FlowPage fp = new FlowPage() {
            public Dimension getPreferredSize(int w, int h) {
                Dimension d = super.getPreferredSize(-1, -1);
                if (d.width > 150) {
                    d = super.getPreferredSize(150, -1);
                }
                return d;
            }
        };

        // The font is created again when deactivate or cleanup has disposed it.
        if ((bold == null) || bold.isDisposed()) {
            bold = new Font(null, new FontData("Arial", 9, SWT.BOLD)); //$NON-NLS-1$
        }

        TextFlow name = new TextFlow();
        TextFlow nameValue = new TextFlow();
        TextFlow typeValue = new TextFlow();
        TextFlow type = new TextFlow();
        TextFlow description = new TextFlow();
        TextFlow descriptionValue = new TextFlow();

        // Transitions show their type enum value as the type text, and a description only when it
        // is non-null and non-empty.
        if (getModel() instanceof ITransition) {
            name.setFont(bold);
            name.setText(Messages.getString("TransitionEditPart.tooltip.transitionNameLabel")); //$NON-NLS-1$
            nameValue.setText(getText() + StringUtil.LINE_SEPARATOR);

            type.setFont(bold);
            type.setText(Messages.getString("TransitionEditPart.tooltip.transitionTypeLabel")); //$NON-NLS-1$
            typeValue.setText(((ITransition) getModel()).getType() + StringUtil.LINE_SEPARATOR);

            String desc = ((ITransition) getModel()).getDescription();
            description.setFont(bold);
            description.setText(Messages.getString("TransitionEditPart.tooltip.transitionDescriptionLabel")); //$NON-NLS-1$
            if (desc != null && !desc.equals("")) { //$NON-NLS-1$
                descriptionValue.setText(desc);
            }
        }
        // Separate ifs rather than else-if; for a model that is neither type, all six text flows
        // stay empty.
        if (getModel() instanceof IMessageFlow) {
            name.setFont(bold);
            name.setText(Messages.getString("TransitionEditPart.tooltip.messageNameLabel")); //$NON-NLS-1$
            nameValue.setText(getText() + StringUtil.LINE_SEPARATOR);

            type.setFont(bold);
            type.setText(Messages.getString("TransitionEditPart.tooltip.messageTypeLabel")); //$NON-NLS-1$
            // A message flow has no type field here, so the simple class name of the model object
            // is shown as its type.
            typeValue.setText(((IMessageFlow) getModel()).getClass().getSimpleName() + StringUtil.LINE_SEPARATOR);

            String desc = ((IMessageFlow) getModel()).getDescription();
            description.setFont(bold);
            description.setText(Messages.getString("TransitionEditPart.tooltip.messageDescriptionLabel")); //$NON-NLS-1$
            if (desc != null && !desc.equals("")) { //$NON-NLS-1$
                descriptionValue.setText(desc);
            }
        }

        // The order of adds sets the reading order, and the LINE_SEPARATOR appended to each value
        // ends its line.
        fp.add(name);
        fp.add(nameValue);
        fp.add(type);
        fp.add(typeValue);
        fp.add(description);
        fp.add(descriptionValue);
        // The flow page is wrapped in a plain figure with a grid layout so it can carry a border
        // and an opaque background.
        Figure toolTipsFig = new Figure();
        GridLayout gridLayout = new GridLayout();
        toolTipsFig.setLayoutManager(gridLayout);
        toolTipsFig.add(fp);

        // The border is light grey, with all three RGB components set to 200.
        LineBorder border = new LineBorder(new Color(null, 200, 200, 200));
        toolTipsFig.setBorder(border);
        toolTipsFig.setOpaque(true);
        toolTipsFig.setBackgroundColor(ColorConstants.tooltipBackground);
        toolTipsFig.setForegroundColor(ColorConstants.tooltipForeground);

        return toolTipsFig;
    }

    /**
     * Model endpoint locations use negative coordinates when no location is stored; a null point
     * is treated the same way.
     */
    private boolean negativeEndpoint(Point endpoint) {
        if (endpoint == null || endpoint.x < 0 || endpoint.y < 0) {
            return true;
        }
        return false;
    }

    /**
     * Property change listener.
     */
    public void propertyChange(PropertyChangeEvent evt) {
        // Step events move or scale this line's stored endpoint locations; other events update the
        // figure's shape, color or markers.
        if (evt.getSource() instanceof IStep) {
            if (evt.getPropertyName().equals("location")) { //$NON-NLS-1$
                IStep step = (IStep) evt.getSource();

                AbstractGraphicalEditPart stepPart = (AbstractGraphicalEditPart) getViewer().getEditPartRegistry().get(step);

                com.softwareag.process.common.geometry.Point oldPt = (com.softwareag.process.common.geometry.Point) evt
                        .getOldValue();
                com.softwareag.process.common.geometry.Point newPt = (com.softwareag.process.common.geometry.Point) evt
                        .getNewValue();
                // Example: a step moved from (10,10) to (30,25) gives a delta of (20,15), so a
                // stored endpoint at (50,60) becomes (70,75).
                Point ptDiff = new Point(newPt.x - oldPt.x, newPt.y - oldPt.y);

                // The target is checked before the source, so a line from a step to itself updates
                // only its target location.
                if (step.equals(getConnectionLine().getTarget())) {

                    if (getConnectionLine() instanceof ITransition) {
                        // When the two ends of a transition lie in different containers, the
                        // stored location is left unchanged on a move.
                        if (!step.getParentContainer().equals(getConnectionLine().getSource().getParentContainer())) {
                            // if it is a container step and forms a 'cross over' arrow, then return;
                            return;
                        }
                    }

                    org.eclipse.draw2d.geometry.Point oldLoc = new org.eclipse.draw2d.geometry.Point(getConnectionLine()
                            .getTargetLocation().x, getConnectionLine().getTargetLocation().y);

                    // With no stored location, the current anchor point is used instead, converted
                    // to the coordinates relative to the step figure.
                    if (negativeEndpoint(oldLoc)) {
                        oldLoc = getTargetConnectionAnchor().getLocation(null);
                        if (stepPart != null) {
                            stepPart.getFigure().translateToRelative(oldLoc);
                        }
                    }

                    // The stored point is shifted by the same delta as the step, so the endpoint
                    // keeps its place on the step's edge.
                    int x = oldLoc.x + ptDiff.x;
                    int y = oldLoc.y + ptDiff.y;

                    getConnectionLine().setTargetLocation(x, y);
                } else if (step.equals(getConnectionLine().getSource())) {

                    // Same container check as for the target end above, this time against the
                    // target step's container.
                    if (getConnectionLine() instanceof ITransition) {
                        if (!step.getParentContainer().equals(getConnectionLine().getTarget().getParentContainer())) {
                            // if it is a container step and forms a 'cross over' arrow, then return
                            return;
                        }
                    }

                    org.eclipse.draw2d.geometry.Point oldLoc = new org.eclipse.draw2d.geometry.Point(getConnectionLine()
                            .getSourceLocation().x, getConnectionLine().getSourceLocation().y);

                    // Same fallback to the anchor point as for the target end when no source
                    // location is stored.
                    if (negativeEndpoint(oldLoc)) {
                        oldLoc = getSourceConnectionAnchor().getLocation(null);
                        if (stepPart != null) {
                            stepPart.getFigure().translateToRelative(oldLoc);
                        }
                    }

                    int x = oldLoc.x + ptDiff.x;
                    int y = oldLoc.y + ptDiff.y;

                    getConnectionLine().setSourceLocation(x, y);
                }
            } else if (evt.getPropertyName().equals("size")) { //$NON-NLS-1$
                IStep step = (IStep) evt.getSource();
                com.softwareag.process.common.geometry.Dimension oldDim = (com.softwareag.process.common.geometry.Dimension) evt
                        .getOldValue();

                // A size of (-1,-1) marks a step with no size yet, so no proportional rescale is
                // possible and the event is ignored.
                if (oldDim.equals(new com.softwareag.process.common.geometry.Dimension(-1, -1))) {
                    return;
                }

                com.softwareag.process.common.geometry.Dimension newDim = (com.softwareag.process.common.geometry.Dimension) evt
                        .getNewValue();
                // The width and height change; the BOTTOM and RIGHT cases add it so the endpoint
                // follows the edge that moved.
                Dimension ptDiff = new Dimension(newDim.width - oldDim.width, newDim.height - oldDim.height);

                // Only an endpoint attached to a known terminal side is rescaled; without a
                // terminal the stored location stays as it is.
                if (step.equals(getConnectionLine().getTarget()) && getConnectionLine().getTargetTerminal() != null) {
                    org.eclipse.draw2d.geometry.Point oldLoc = new org.eclipse.draw2d.geometry.Point(getConnectionLine()
                            .getTargetLocation().x, getConnectionLine().getTargetLocation().y);
                    Terminal term = (Terminal) getConnectionLine().getTargetTerminal();

                    org.eclipse.draw2d.geometry.Point stepPt = null;
                    double dist = 0.0;
                    double percent = 0.0;

                    // The endpoint keeps its relative position along the terminal's edge. Example
                    // for TOP: step at (100,50), width 80 growing to 160, endpoint x 120 gives
                    // 20/80 = 0.25, so the new x is 0.25 × 160 + 100 = 140.
                    switch (term) {
                        case TOP:
                            stepPt = new org.eclipse.draw2d.geometry.Point(step.getLocation().x, step.getLocation().y);
                            dist = oldLoc.x - stepPt.x;
                            percent = dist / oldDim.width;
                            oldLoc.x = new Double((percent * newDim.width) + stepPt.x).intValue();
                            break;

                        case LEFT:
                            stepPt = new org.eclipse.draw2d.geometry.Point(step.getLocation().x, step.getLocation().y);
                            dist = oldLoc.y - stepPt.y;
                            percent = dist / oldDim.height;
                            oldLoc.y = new Double((percent * newDim.height) + stepPt.y).intValue();
                            break;

                        // BOTTOM also moves the point down by the height change: with height 40
                        // growing to 60, an endpoint at y 90 moves to y 110.
                        case BOTTOM:
                            stepPt = new org.eclipse.draw2d.geometry.Point(step.getLocation().x, step.getLocation().y + oldDim.height);
                            dist = oldLoc.x - stepPt.x;
                            percent = dist / oldDim.width;
                            oldLoc.x = new Double((percent * newDim.width) + stepPt.x).intValue();
                            oldLoc.y += ptDiff.height;
                            break;

                        // RIGHT scales along the height and moves the point right by the width
                        // change, since the right edge moves while the left edge stays put.
                        case RIGHT:
                            stepPt = new org.eclipse.draw2d.geometry.Point(step.getLocation().x + oldDim.width, step.getLocation().y);
                            dist = oldLoc.y - stepPt.y;
                            percent = dist / oldDim.height;
                            oldLoc.y = new Double((percent * newDim.height) + stepPt.y).intValue();
                            oldLoc.x += ptDiff.width;
                            break;
                    }

                    // Setting the target location on the model stores the rescaled point.
                    getConnectionLine().setTargetLocation(oldLoc.x, oldLoc.y);
                } else if (step.equals(getConnectionLine().getSource()) && getConnectionLine().getSourceTerminal() != null) {
                    org.eclipse.draw2d.geometry.Point oldLoc = new org.eclipse.draw2d.geometry.Point(getConnectionLine()
                            .getSourceLocation().x, getConnectionLine().getSourceLocation().y);
                    Terminal term = (Terminal) getConnectionLine().getSourceTerminal();

                    org.eclipse.draw2d.geometry.Point stepPt = null;
                    double dist = 0.0;
                    double percent = 0.0;

                    // Same per-side rules as for the target end: TOP and BOTTOM scale x, LEFT and
                    // RIGHT scale y, and BOTTOM and RIGHT also shift by the size change.
                    switch (term) {
                        case TOP:
                            stepPt = new org.eclipse.draw2d.geometry.Point(step.getLocation().x, step.getLocation().y);
                            dist = oldLoc.x - stepPt.x;
                            percent = dist / oldDim.width;
                            oldLoc.x = new Double((percent * newDim.width) + stepPt.x).intValue();
                            break;

                        case LEFT:
                            stepPt = new org.eclipse.draw2d.geometry.Point(step.getLocation().x, step.getLocation().y);
                            dist = oldLoc.y - stepPt.y;
                            percent = dist / oldDim.height;
                            oldLoc.y = new Double((percent * newDim.height) + stepPt.y).intValue();
                            break;

                        case BOTTOM:
                            stepPt = new org.eclipse.draw2d.geometry.Point(step.getLocation().x, step.getLocation().y + oldDim.height);
                            dist = oldLoc.x - stepPt.x;
                            percent = dist / oldDim.width;
                            oldLoc.x = new Double((percent * newDim.width) + stepPt.x).intValue();
                            oldLoc.y += ptDiff.height;
                            break;

                        case RIGHT:
                            stepPt = new org.eclipse.draw2d.geometry.Point(step.getLocation().x + oldDim.width, step.getLocation().y);
                            dist = oldLoc.y - stepPt.y;
                            percent = dist / oldDim.height;
                            oldLoc.y = new Double((percent * newDim.height) + stepPt.y).intValue();
                            oldLoc.x += ptDiff.width;
                            break;
                    }

                    // Setting the source location on the model stores the rescaled point.
                    getConnectionLine().setSourceLocation(oldLoc.x, oldLoc.y);
                }
            }
        } else if ((evt.getPropertyName().endsWith("bendpoint"))) { //$NON-NLS-1$
            // Any property name ending in "bendpoint" refreshes non-straight lines; straight lines
            // skip the refresh.
            if (getConnectionLine().getLineShape() != IConnectionLine.LineShape.STRAIGHT) {
                refresh();
            }
        } else {
            // A new model color gets a new SWT color; checkColor disposes the previous one if this
            // part allocated it.
            if (evt.getPropertyName().equals("color")) { //$NON-NLS-1$
                XmlColor xmlColor = (XmlColor) evt.getNewValue();
                Color color = new Color(Display.getDefault(), xmlColor.getR(), xmlColor.getG(), xmlColor.getB());
                if (figure != null && color != null) {
                    checkColor(((TransitionShape) figure).getColor(), color);

                    ((TransitionShape) figure).setColor(color);
                    figure.repaint();
                }
            }

            // Since "isCollapsed" does not contain "join", this test passes for every property
            // name except exactly "isCollapsed", so the source marker is recomputed on almost any
            // line change.
            if (evt.getPropertyName().contains("join") || !evt.getPropertyName().equals("isCollapsed")) { //$NON-NLS-1$ //$NON-NLS-2$
                IConnectionLine model = getConnectionLine();
                if (model instanceof ITransition) {
                    if (((ITransition) model).isConditionSet()) {
                        ((TransitionShape) figure).setSourceDecorationType(DecorationType.IF);
                    } else if (((ITransition) model).getType() == ITransition.TransitionType.ELSE) {
                        ((TransitionShape) figure).setSourceDecorationType(DecorationType.ELSE);
                    } else if (((ITransition) model).getType() == ITransition.TransitionType.ERROR) {
                        if (Boolean.parseBoolean(((ITransition) model).getSource().getExtendedProperty(
                                "isCompensating"))) { //$NON-NLS-1$
                            ((TransitionShape) figure).setSourceDecorationType(DecorationType.COMPENSATION);
                        } else {
                            ((TransitionShape) figure).setSourceDecorationType(DecorationType.ERROR);
                        }
                    } else if (((ITransition) model).getType() == ITransition.TransitionType.TIMEOUT) {
                        ((TransitionShape) figure).setSourceDecorationType(DecorationType.TIMEOUT);
                    } else {
                        ((TransitionShape) figure).setSourceDecorationType(DecorationType.NONE);
                    }
                } else if (model instanceof IAnnotationFlow) {
                    ((TransitionShape) figure).setTargetDecoration(null);
                }
            }

            // Applies a new line shape to the figure and refreshes the edit part so the routing
            // constraint matches the shape.
            if (evt.getPropertyName().equals("connectionLineShape")) { //$NON-NLS-1$
                ((TransitionShape) figure).setLineShape((LineShape) evt.getNewValue());
                // Leaving STRAIGHT drops the router-made points from the model and from the
                // router, so the new shape does not start from the straight line's routing.
                if (LineShape.STRAIGHT.equals(evt.getOldValue())) {
                    getConnectionLine().getBendpoints().clear();
                    getConnectionFigure().getConnectionRouter().setConstraint(getConnectionFigure(), null);
                }
                refresh();
            }

            // Moving an end to another terminal side drops a straight line's routed points so the
            // router lays them out again.
            if (evt.getPropertyName().endsWith("Terminal")) { //$NON-NLS-1$
                if (((TransitionShape) figure).getLineShape() == LineShape.STRAIGHT) {
                    getConnectionLine().getBendpoints().clear();
                    getConnectionFigure().getConnectionRouter().setConstraint(getConnectionFigure(), null);
                }
                refresh();
            }
        }

        // Runs after every event, including those no branch above handles.
        getFigure().repaint();
    }

    /**
     * Finds the pool step whose inner pool has the given pool's uid by scanning all steps of the
     * diagram's canvas pool; it returns null when none matches and the last match when several do.
     */
    public IPoolStep getParentPoolStep(IPool parentContainer) {
        // get the top level canvas map which would have the top level steps
        // as well as foreign pool steps. Check for IPoolstep whether it has this container
        // as its inner pool. If so that is the pool step we are looking for
        IPoolStep parentPoolStep = null;
        // The canvas pool's master steps map holds the top-level steps and the pool steps of other
        // pools, so nested pools are found from there.
        IPool canvas = parentContainer.getBusinessProcessDiagram().getCanvasPool();
        Map<IUid, IStep> smap = canvas.getMasterStepsMap();
        Collection<IStep> steps = smap.values();
        for (IStep s : steps) {
            if ((s instanceof IPoolStep) && ((IPoolStep) s).getPool().getUid().equals(parentContainer.getUid())) {
                parentPoolStep = (IPoolStep) s;
            }
        }

        return parentPoolStep;
    }

    /**
     * Frees SWT resources after the superclass has removed this part from the viewer's registry.
     */
    @Override
    protected void unregister() {
        super.unregister();

        cleanup();
    }

    /**
     * Disposes the font and every color still live in allocatedColors; the isDisposed checks skip
     * resources already freed in deactivate or checkColor.
     */
    private void cleanup() {
        if (bold != null) {
            if (!bold.isDisposed()) {
                bold.dispose();
                bold = null;
            }
        }
        // The list itself is not emptied; the entries stay in it once disposed.
        Iterator<Color> it = allocatedColors.iterator();
        while (it.hasNext()) {
            Color color = it.next();
            if (color != null && !color.isDisposed()) {
                color.dispose();
                color = null;
            }
        }
    }
}
