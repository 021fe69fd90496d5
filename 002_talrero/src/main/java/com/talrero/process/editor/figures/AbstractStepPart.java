package com.talrero.process.editor.figures;

import com.softwareag.is.core.utils.StringUtil;
import com.talrero.core.xml.IXmlColor;
import com.talrero.process.editor.ProcessEditorPlugin;
import com.talrero.process.editor.StepLabelCellEditorLocator;
import com.talrero.process.editor.StepLabelDirectEditManager;
import com.talrero.process.editor.actions.OpenInvokeServiceEditorAction;
import com.talrero.process.editor.actions.OpenReferenceProcessAction;
import com.talrero.process.editor.actions.OpenTaskDesignerEditorAction;
import com.talrero.process.editor.commands.AddConnectionsCommand;
import com.talrero.process.editor.commands.AnnotationFlowCreateCommand;
import com.talrero.process.editor.commands.MessageFlowCreateCommand;
import com.talrero.process.editor.commands.TransitionCreateCommand;
import com.talrero.process.editor.policies.ContainerResizableEditPolicy;
import com.talrero.process.editor.policies.StepEditPolicy;
import com.talrero.process.editor.policies.StepGraphicalNodeEditPolicy;
import com.talrero.process.editor.policies.StepLabelDirectEditPolicy;
import com.talrero.process.editor.properties.AbstractStepPropertySource;
import com.talrero.process.editor.utils.BoldFontHolder;
import com.talrero.process.editor.utils.ProcessEditorUtils;
import com.talrero.process.model.BpdUtil;
import com.talrero.process.model.IAnnotationFlowSource;
import com.talrero.process.model.IAnnotationFlowTarget;
import com.talrero.process.model.IBpdFactory;
import com.talrero.process.model.IConnectionLine;
import com.talrero.process.model.IContainerStep;
import com.talrero.process.model.IEvent;
import com.talrero.process.model.IFontStyle;
import com.talrero.process.model.IInputProvider;
import com.talrero.process.model.IInvokeStep;
import com.talrero.process.model.ILogicalDataItem;
import com.talrero.process.model.IMessageFlow;
import com.talrero.process.model.IMessageFlowSource;
import com.talrero.process.model.IMessageFlowTarget;
import com.talrero.process.model.IOutputProvider;
import com.talrero.process.model.IStep;
import com.talrero.process.model.ITransitionSource;
import com.talrero.process.model.ITransitionTarget;
import com.talrero.sc.eclipse.graph.parts.DebugStepButtonsHelper;
import com.talrero.sc.eclipse.graph.parts.DefaultNodePart;
import com.talrero.sc.eclipse.graph.parts.DesignerScalableFreeformRootEditPart;

import java.beans.PropertyChangeEvent;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.draw2d.Border;
import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.ConnectionAnchor;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.FigureListener;
import org.eclipse.draw2d.GridLayout;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.ImageFigure;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.LineBorder;
import org.eclipse.draw2d.MarginBorder;
import org.eclipse.draw2d.MouseEvent;
import org.eclipse.draw2d.MouseListener;
import org.eclipse.draw2d.MouseMotionListener;
import org.eclipse.draw2d.PositionConstants;
import org.eclipse.draw2d.StackLayout;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.draw2d.text.FlowPage;
import org.eclipse.draw2d.text.TextFlow;
import org.eclipse.gef.ConnectionEditPart;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.RequestConstants;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editparts.AbstractConnectionEditPart;
import org.eclipse.gef.editparts.AbstractGraphicalEditPart;
import org.eclipse.gef.requests.CreateConnectionRequest;
import org.eclipse.gef.requests.DirectEditRequest;
import org.eclipse.gef.requests.ReconnectRequest;
import org.eclipse.gef.tools.DirectEditManager;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.views.properties.IPropertySource;

/**
 * Defines the common interface for all step parts.
 */
@SuppressWarnings(value = { "all" })
public abstract class AbstractStepPart extends DefaultNodePart implements IAdaptable {

    /**
     * Enumeration of possible connection terminals.
     */
    public static enum Terminal {
        /**
         * Top terminal.
         */
        TOP,
        /**
         * Left terminal.
         */
        LEFT,
        /**
         * Bottom terminal.
         */
        BOTTOM,
        /**
         * Right terminal.
         */
        RIGHT
    }

    /**
     * Width for wrapped label.
     *
     * @see CustomLabel
     */
    private int wrappedLabelWidth = -1;

    /**
     * Height for wrapped label.
     *
     * @see CustomLabel
     */
    private int wrappedLabelHeight = -1;

    /**
     * Margin Border for Tool Tips text.
     *
     */
    protected static Border TOOLTIP_BORDER = new MarginBorder(0, 2, 1, 0);

    /**
     * Container for label.
     */
    private IFigure labelContainer;

    /**
     * Font helper used for font ops.
     */
    BoldFontHolder fontHelper = null;

    Font bold = new Font(null, new FontData("Arial", 9, SWT.BOLD));

    /**
     * Decorator figure showing the runtime debug status.
     */
    protected DebugStatusFigure debugDecorator;

    /**
     * Decorator figure showing a breakpoint on the step.
     */
    protected DebugStatusFigure breakpointDecorator;

    /**
     * Stage Figure that is added to the decorator.
     */
    protected StageFigure stageDecorator;

    /**
     * Position of the stage Figure
     * 0 for left, 1 for right 2 for center.
     */
    protected int mleftOrRight = 0;

    /**
     * Border for highlight step.
     */
    private IFigure highlightBorder = new HighlightBorder(this);

    /**
     * Figure for the step inputs.
     */
    private Figure inputFigure;

    /**
     * Figure for the step outputs.
     */
    private Figure outputFigure;

    /**
     * Cached step label.
     */
    private Label stepLabel;

    /**
     * Main figure for the part.
     */
    protected Figure baseFigure;

    IBpdFactory bpdFactory;

    /**
     * Cached add connections command.
     */
    private AddConnectionsCommand addConnectionsCommand;

    /**
     * Cached attach boundary event command.
     */
    private Command attachBoundaryEventCommand;

    /**
     * The Speed Figure comprised of buttons
     *
     * @see IBpdFactory
     */
    private SpeedButtonsFigure speedButtons;

    /**
     * Helper to support step debugging capability
     *
     * @see DebugStepButtonsHelper
     */
    private DebugStepButtonsHelper debugStepButtonsHelper;

    /**
     * Manages direct editing.
     */
    protected DirectEditManager manager;

    /**
     * If <code>true</code>, a decoration is shown at the target connection anchor.
     */
    private boolean showConnectionDrag;

    /**
     * Handles the rendering of step names.
     *
     * @see CustomLabel
     */
    protected CustomLabel wrapLabel;

    /**
     * Returns the properties contributor id.
     *
     * @return The properties contributor id.
     */
    public String getContributorId() {
        return "com.talrero.process.editor.properties";
    }

    /**
     * Constructs a new step part and assigns a new instance of BpdFactory.
     *
     * @see AbstractStepPart#setBpdFactory(IBpdFactory)
     * @param bpdFactory the factory creating the business process diagram
     */
    public AbstractStepPart(IBpdFactory bpdFactory) {
        setBpdFactory(bpdFactory);
    }

    /**
     * Returns the Speed Button Figure.
     * @return the Speed Button Figure
     */
    protected SpeedButtonsFigure getSpeedButtons() {
        return new SpeedButtonsFigure(getBpdFactory(), getViewer(), this);
    }

    /**
     * Returns the debug helper.
     * @return the debug helper.
     */
    public DebugStepButtonsHelper getDebugStepButtonsHelper() {
        if (debugStepButtonsHelper == null) {
            ContainerPart contents = (ContainerPart) getViewer().getContents();
            debugStepButtonsHelper = new DebugStepButtonsHelper(getViewer().getControl());
        }
        return debugStepButtonsHelper;
    }

    /**
     * Returns the wrap label to be used for step names.
     * @return the wrap label to be used for step names.
     */
    public CustomLabel getWrapLabel() {
        // The first call creates the label; later calls only apply the current size hints. Both
        // paths re-apply the font and color.
        if (wrapLabel == null) {
            wrapLabel = new CustomLabel(getText(), wrappedLabelWidth, wrappedLabelHeight);
            wrapLabel.setTextWrap(true);
            wrapLabel.setLabelAlignment(PositionConstants.CENTER);
            refreshLabel();
        } else {
            wrapLabel.setSizeHints(wrappedLabelWidth, wrappedLabelHeight);
            refreshLabel();
        }
        return wrapLabel;
    }

    /**
     * Initializes the font parameters for the step name.
     * @param fontStyle the font parameters to initialize.
     */
    private void initFontStyle(IFontStyle fontStyle) {
        IPreferenceStore store = ProcessEditorPlugin.getDefault().getPreferenceStore();
        // An empty or missing font family resets the family, bold and italic flags together from
        // the preferences.
        if (fontStyle.getFontFamily() == null || fontStyle.getFontFamily().equals("")) {
            fontStyle.setFontFamily(store.getString("pref_label_font_family"));
            fontStyle.setIsBoldFont(store.getBoolean("pref_label_bold_font"));
            fontStyle.setIsItalicFont(store.getBoolean("pref_label_italic_font"));
        }
        // Any size below 8, including an unset 0, is replaced by the preferred size.
        if (fontStyle.getFontSize() < 8) {
            fontStyle.setFontSize(store.getInt("pref_label_font_size"));
        }
        if (fontStyle.getFontColor() == null) {
            String rgb = store.getString("pref_label_font_color");
            // The preference must hold at least three comma-separated tokens, as in "0,0,0"; fewer
            // tokens throw NoSuchElementException from nextToken.
            StringTokenizer tokens = new StringTokenizer(rgb, ",");
            String r = tokens.nextToken();
            String g = tokens.nextToken();
            String b = tokens.nextToken();
            int rVal = 0;
            int gVal = 0;
            int bVal = 0;
            // A token that is not a number leaves it and the later components at 0, so "12,x,30"
            // yields (12, 0, 0).
            try {
                rVal = Integer.parseInt(r);
                gVal = Integer.parseInt(g);
                bVal = Integer.parseInt(b);
            } catch (NumberFormatException e) {
            }
            fontStyle.setFontColor(rVal, gVal, bVal);
        }
    }

    /**
     * Refresh step name.
     */
    public void refreshLabel() {
        if (wrapLabel == null) {
            return;
        }
        initFontStyle(getStepModel().getFontStyle());

        if (fontHelper != null) {
            fontHelper.dispose();
            fontHelper.disposeColors();
        }
        fontHelper = new BoldFontHolder(getParent().getViewer().getControl().getDisplay());
        fontHelper.setFontFamily(ProcessEditorUtils.getFontFamily(getStepModel().getFontStyle()));
        fontHelper.setFontSize(ProcessEditorUtils.getFontSize(getStepModel().getFontStyle()));

        // The parent figure's font is the base that the step's style is applied to; when the
        // parent has none, a font is built from the step's own family and size.
        Font f = ((GraphicalEditPart) getParent()).getFigure().getFont();
        if (f == null) {
            FontData fd = new FontData(ProcessEditorUtils.getFontFamily(getStepModel().getFontStyle()), ProcessEditorUtils.getFontSize(getStepModel().getFontStyle()), SWT.NORMAL);
            f = new Font(null, fd);
        }
        Font orgFont = wrapLabel.getFont();
        // The label's previous font is released through the new helper before the styled font
        // replaces it.
        fontHelper.disposeFont(orgFont);
        Font f1 = fontHelper.getStyledFont(f, ProcessEditorUtils.getFontStyle(getStepModel().getFontStyle()));
        wrapLabel.setFont(f1);
        IXmlColor xmlColor = ProcessEditorUtils.getFontColor(getStepModel().getFontStyle());
        Color fColor = ProcessEditorPlugin.getDefault().getColorByRGBValue(xmlColor.getR(), xmlColor.getG(), xmlColor.getB());
        wrapLabel.setColor(fColor);
        wrapLabel.repaint();
    }

    /**
     * Create main figure.
     *
     * @see GraphicalEditPart#createFigure()
     * @return the main figure for this part.
     */
    protected IFigure createFigure() {
        figure = new CompositeFigure();
        StackLayout l = new StackLayout();
        figure.setLayoutManager(l);

        baseFigure = (Figure) createBaseFigure();

        figure.add(baseFigure);
        figure.add(getLabelContainer());

        addFigureListeners();

        return figure;
    }

    /**
     * Creates a new Image File Figure object.
     *
     * @return the new Image File Figure object.
     */
    public abstract ImageFigure getOrnamentFigure();

    /**
     * Returns the main figure.
     *
     * @return the main figure.
     */
    public IFigure getBaseFigure() {
        return baseFigure;
    }

    /**
     * Returns the pane (figure) associated with this edit part.
     *
     * @return the content pane of this edit part.
     */
    public IFigure getContentPane() {
        return figure;
    }

    /**
     * Returns the model object for this edit part, an {@link IStep}.
     *
     * @return model object for this edit part.
     */
    public IStep getStepModel() {
        return (IStep) getModel();
    }

    /**
     * Collects all upstream container inputs.
     *
     * @return a list of {@link ILogicalDataItem} objects representing a step input
     * @see LinkedList
     */
    public List<ILogicalDataItem> collectUpstreamProcessData() {
        List<ILogicalDataItem> dataItemList = new LinkedList<ILogicalDataItem>();
        getUpstreamProcessData(this, dataItemList, new HashSet<GraphicalEditPart>());
        return dataItemList;
    }

    /**
     * Collects all upstream container outputs.
     *
     * @param editPart graphical edit part from which to collect outputs
     * @param dataItemList list of {@link ILogicalDataItem} objects on which to collect outputs
     * @param seenSteps steps that already have been processed
     */
    protected void getUpstreamProcessData(GraphicalEditPart editPart, List<ILogicalDataItem> dataItemList, Set<GraphicalEditPart> seenSteps) {
        // A null set is replaced, so a caller may pass null; the set stops the recursion from
        // looping on cyclic connections.
        if (seenSteps == null) {
            seenSteps = new HashSet<GraphicalEditPart>();
        }
        // Marking the part before walking its inbound connections means a cycle back to it is not
        // followed again.
        seenSteps.add(editPart);

        List inboundConns = editPart.getTargetConnections();
        Iterator iter = inboundConns.iterator();
        while (iter.hasNext()) {
            Object o = iter.next();

            if (o instanceof AbstractConnectionEditPart) {
                AbstractConnectionEditPart trans = (AbstractConnectionEditPart) o;
                if (trans.getSource() != null) {
                    // Sources are visited depth first, so outputs of steps farther upstream are
                    // added before nearer ones.
                    if (!seenSteps.contains(trans.getSource()) && trans.getSource() instanceof GraphicalEditPart) {
                        getUpstreamProcessData((GraphicalEditPart) trans.getSource(), dataItemList, seenSteps);
                    }
                }
            }
        }

        // If the source edit part is an IOutputProvider, then add it to the output list.
        if (!editPart.equals(this) && (editPart instanceof AbstractStepPart)) {
            IStep step = ((AbstractStepPart) editPart).getStepModel();
            if (step instanceof IOutputProvider) {
                if (dataItemList == null) {
                    dataItemList = new LinkedList<ILogicalDataItem>();
                }

                List<ILogicalDataItem> outputs = ((IOutputProvider) step).listOutputLogicalData();
                for (int i = 0; i < outputs.size(); i++) {
                    ILogicalDataItem output = outputs.get(i);
                    // Each output is added at most once, even when several paths lead to the same
                    // step.
                    if (!dataItemList.contains(output)) {
                        dataItemList.add(output);
                    }
                }
            } else if (step instanceof IContainerStep) {
                ((ContainerStepPart) editPart).collectContainerOutputs(editPart, dataItemList);
            }
        }
    }

    /**
     * Returns the label for the inputs of the step.
     *
     * @return the label for the inputs of the step.
     */
    protected String createInputLabelString() {
        StringBuffer inputLabel = new StringBuffer("");

        // Only valid for steps whose model is an IInputProvider; otherwise the cast fails.
        List<ILogicalDataItem> inputs = ((IInputProvider) getStepModel()).listInputLogicalData();
        for (int i = 0; i < inputs.size(); i++) {
            ILogicalDataItem item = inputs.get(i);
            inputLabel.append(item.getDisplayName());
            // Names are joined with newlines and no trailing one, so ["a", "b"] yields "a\nb"; an
            // empty list yields "".
            if (i < inputs.size() - 1) {
                inputLabel.append('\n');
            }
        }

        return inputLabel.toString();
    }

    /**
     * Returns the label for the outputs of the step.
     *
     * @return the name of the outputs for the step.
     */
    protected String createOutputLabelString() {
        StringBuffer outputLabel = new StringBuffer("");

        // Only valid for steps whose model is an IOutputProvider; otherwise the cast fails.
        List<ILogicalDataItem> outputs = ((IOutputProvider) getStepModel()).listOutputLogicalData();
        for (int i = 0; i < outputs.size(); i++) {
            ILogicalDataItem item = outputs.get(i);
            outputLabel.append(item.getDisplayName());
            if (i < outputs.size() - 1) {
                outputLabel.append('\n');
            }
        }

        return outputLabel.toString();
    }

    /**
     * Returns the step's label figure.
     *
     * @return step label figure.
     */
    public Label getLabel() {
        if (stepLabel == null) {
            stepLabel = new Label();
            stepLabel.setTextAlignment(PositionConstants.CENTER);
            stepLabel.setMaximumSize(new Dimension(10, 10));
            stepLabel.setText(getStepModel().getName());
        }
        return stepLabel;
    }

    /**
     * Returns <code>true</code> if this edit part is being directly edited.
     *
     * @return <code>true</code> if this edit part is being directly edited.
     */
    public boolean isDirectEditing() {
        if (manager == null) {
            return false;
        }
        if (manager instanceof StepLabelDirectEditManager) {
            return ((StepLabelDirectEditManager) manager).isEditing();
        }
        return false;
    }

    /**
     * Sets the step label text.
     *
     * @param label label text to set on step.
     */
    public void setLabel(String label) {
        stepLabel.setText(label);
    }

    /**
     * Sets the wrap label text.
     *
     * @param label text to set on step.
     */
    public void setWrapLabel(String label) {
        wrapLabel.setText(label);
    }

    /**
     * Returns the step model name.
     *
     * @return step model name.
     */
    public String getText() {
        return getStepModel().getName();
    }

    /**
     * Returns the step icon.
     *
     * @return the icon for the step.
     */
    public abstract Image getStepTypeIcon();

    /**
     * Constructs the main figure for the part.
     *
     * @return the main figure for the part.
     */
    public abstract IFigure createBaseFigure();

    /**
     * Makes visible or hides the decoration at the target connection anchor of this edit part.
     *
     * @param showConnectionDecoration If <code>true</code>, shows a decoration at the target
     *            connection anchor; else, hides it.
     */
    public void setShowConnectionDragDecoration(boolean showConnectionDecoration) {
        showConnectionDrag = showConnectionDecoration;
        refresh();
    }

    /**
     * Retrieves the state of the connection decoration.
     *
     * @return <code>true</code> if the connection decoration is visible, <code>false</code> if it's
     *         not visible.
     */
    public boolean getShowConnectionDragDecoration() {
        return showConnectionDrag;
    }

    /**
     * Returns if the given absolute location point is on the StepName label of the step
     *
     * @param x the x coordinate of points on the layer
     * @param y the y coordinate of points on the layer
     * @return <code>true</code> if it's on the label; <code>false</code> if it's not
     */
    private boolean isPointInWrapLabel(int x, int y) {
        Rectangle labelRect = getWrapLabel().getClientArea().getCopy();
        getFigure().translateToAbsolute(labelRect);
        if (labelRect.contains(x, y)) {
            return true;
        }
        return false;
    }

    /**
     * Performs the given {@link Request} on this edit part. Request types include setting the
     * direct-edit table cell under specific location. How requests are performed is determined by
     * their types.
     *
     * @param req The request to be performed on this part
     */
    @Override
    public void performRequest(Request req) {
        if (req.getType() == RequestConstants.REQ_DIRECT_EDIT) {
            // Boundary intermediate events never open the name editor.
            if (this instanceof EventStepEditPart && ((((IEvent)getStepModel()).getEventType().equals(IEvent.EventType.INTERMEDIATE_BOUNDARY_INTERRUPTING)) || (((IEvent)getStepModel()).getEventType().equals(IEvent.EventType.INTERMEDIATE_BOUNDARY_NONINTERRUPTING)))) {
                return;
            }
            DirectEditRequest r = (DirectEditRequest) req;
            // The editor opens only when the request location falls on the wrap label; the
            // location is compared in absolute coordinates.
            if (isPointInWrapLabel(r.getLocation().x, r.getLocation().y)) {
                // The manager is created once and reused for later edits.
                if (manager == null) {
                    manager = new StepLabelDirectEditManager(this, TextCellEditor.class, new StepLabelCellEditorLocator(this));
                }
                manager.show();

            }
        } else if ((req.getType() == RequestConstants.REQ_OPEN) && (getStepModel() instanceof IInvokeStep)) {
            IInvokeStep step = (IInvokeStep) getStepModel();
            if (step.getInvokeType().equals(IInvokeStep.InvokeType.TASK)) {
                OpenTaskDesignerEditorAction action = new OpenTaskDesignerEditorAction(this);
                action.run();
            } else if (step.getInvokeType().equals(IInvokeStep.InvokeType.ISSERVICE)) {
                (new OpenInvokeServiceEditorAction(this)).run();
            } else if (step.getInvokeType().equals(IInvokeStep.InvokeType.REFPROCESS)) {
                (new OpenReferenceProcessAction((InvokeStepPart) this)).run();
            }
        }
    }

    /**
     * Updates the figure properties and rebuilds the label container with the ornament figure
     * and, in BPMN style, the wrapped step name.
     */
    @Override
    protected void refreshVisuals() {
        super.refreshVisuals();

        if (wrapLabel != null) {
            wrapLabel.setText(getStepModel().getName());
        }

        // Children are copied first so the container is not modified while its child list is being
        // iterated.
        List<IFigure> children = new LinkedList<IFigure>();
        for (Object child : getLabelContainer().getChildren()) {
            if (child instanceof IFigure) {
                children.add((Figure) child);
            }
        }
        for (IFigure child : children) {
            getLabelContainer().remove(child);
        }

        // The container is rebuilt on every refresh, so ornament and wrap label never appear
        // twice.
        if (getOrnamentFigure() != null) {
            getLabelContainer().add(getOrnamentFigure());
        }

        // The wrapped name is shown only for diagrams in BPMN style.
        if (getStepModel().getParentContainer().getBusinessProcessDiagram().useBPMNStyle()) {
            getLabelContainer().add(getWrapLabel());
        }
    }

    /**
     * Creates a label container to hold additional figures like image ornament.
     *
     * @return the figure holding extra labels.
     */
    public IFigure getLabelContainer() {
        if (labelContainer == null) {
            labelContainer = new Figure();
            VerticalLayout flow = new VerticalLayout();
            labelContainer.setLayoutManager(flow);
        }
        return labelContainer;
    }

    public abstract String getStepTypeTooltipString();

    /**
     * Returns a custom tooltip.
     *
     * @return a tooltip containing mainly static information about the model.
     */
    public IFigure generateToolTip() {
        // create the main content pane.
        FlowPage fp = new FlowPage() {
            public Dimension getPreferredSize(int w, int h) {
                // The tooltip text is laid out unwrapped and wraps at 150 pixels only when wider
                // than that.
                Dimension d = super.getPreferredSize(-1, -1);
                if (d.width > 150) {
                    d = super.getPreferredSize(150, -1);
                }
                return d;
            }
        };
        TextFlow name = new TextFlow();
        TextFlow nameValue = new TextFlow();
        TextFlow id = new TextFlow();
        TextFlow idValue = new TextFlow();
        TextFlow typeValue = new TextFlow();
        TextFlow type = new TextFlow();
        TextFlow description = new TextFlow();
        TextFlow descriptionValue = new TextFlow();

        name.setFont(bold);
        name.setText(Messages.getString("AbstractStepPart.stepNameLabel.tooltip"));
        String nameText = getStepModel().getName();
        // An empty or null name or description leaves the value flow empty.
        if (nameText != null && !nameText.equals("")) {
            nameValue.setText(getStepModel().getName());
        }
        id.setFont(bold);
        id.setText(StringUtil.LINE_SEPARATOR + Messages.getString("AbstractStepPart.stepIDLabel.tooltip"));
        idValue.setText(getStepModel().getUid().toString() + StringUtil.LINE_SEPARATOR);

        type.setFont(bold);
        type.setText(Messages.getString("AbstractStepPart.stepTypeLabel.tooltip"));
        typeValue.setText(getStepTypeTooltipString() + StringUtil.LINE_SEPARATOR);

        description.setFont(bold);
        description.setText(Messages.getString("AbstractStepPart.stepDescriptionLabel.tooltip"));
        String desc = getStepModel().getDescription();
        if (desc != null && !desc.equals("")) {
            descriptionValue.setText(desc);
        }
        fp.add(name);
        fp.add(nameValue);
        fp.add(id);
        fp.add(idValue);
        fp.add(type);
        fp.add(typeValue);
        fp.add(description);
        fp.add(descriptionValue);

        // wrap the content pane in a bordered tooltip figure.
        Figure toolTipsFig = new Figure();

        GridLayout gridLayout = new GridLayout();
        toolTipsFig.setLayoutManager(gridLayout);
        toolTipsFig.add(fp);

        LineBorder border = new LineBorder(new Color(null, 200, 200, 200));

        toolTipsFig.setBorder(border);

        toolTipsFig.setOpaque(true);
        toolTipsFig.setBackgroundColor(ColorConstants.tooltipBackground);
        toolTipsFig.setForegroundColor(ColorConstants.tooltipForeground);

        return toolTipsFig;
    }

    /**
     * Returns String representation of the model attributes for tool tips.
     *
     * @return formatted string
     */
    public String getToolTipAsText() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(Messages.getString("AbstractStepPart.stepNameLabel.tooltip", getStepModel().getName()));
        buffer.append(StringUtil.LINE_SEPARATOR);
        buffer.append(Messages.getString("AbstractStepPart.stepTypeLabel.tooltip", getStepModel().getClass().getSimpleName()));
        buffer.append(StringUtil.LINE_SEPARATOR);
        buffer.append(Messages.getString("AbstractStepPart.stepDescriptionLabel.tooltip", getStepModel().getDescription()));
        return buffer.toString();
    }

    /**
     * Fetches the icon associated with the tooltip.
     *
     * @return fetched icon
     */
    private Image getIcon() {
        return getStepTypeIcon();
    }

    /**
     * Installs the appropriate EditPolicies for the step.
     *
     * @see StepEditPolicy
     * @see StepGraphicalNodeEditPolicy
     * @see StepLabelDirectEditPolicy
     * @see ContainerResizableEditPolicy
     */
    protected void createEditPolicies() {
        installEditPolicy("ComponentEditPolicy", new StepEditPolicy());
        installEditPolicy("GraphicalNodeEditPolicy", new StepGraphicalNodeEditPolicy(getBpdFactory()));
        installEditPolicy("DirectEditPolicy", new StepLabelDirectEditPolicy());
        installEditPolicy("resizePolicy", new ContainerResizableEditPolicy());
    }

    /**
     * Returns the target connection anchor.
     *
     * @return <code>ConnectionAnchor</code> connection of the target.
     * @param connection The connection to be anchored.
     * @see GraphicalNodeEditPolicy#getTargetConnectionAnchor(Request)
     */
    @Override
    public ConnectionAnchor getTargetConnectionAnchor(ConnectionEditPart connection) {
        IStep source = ((IConnectionLine) connection.getModel()).getSource();
        IStep target = ((IConnectionLine) connection.getModel()).getTarget();

        // The anchor is null, and no connection is drawn here, unless the pair forms a valid
        // sequence, message or annotation flow.
        if (!TransitionCreateCommand.isValidSequenceFlow(source, target) 
        			&& !MessageFlowCreateCommand.isValidMessageFlow(source, target) 
        			&& !AnnotationFlowCreateCommand.isValidAnnotationFlow(source, target)) {
            return null;
        }

        return super.getTargetConnectionAnchor(connection);
    }

    /**
     * Returns a connection anchor at the data spot.
     *
     * @return a connection anchor at the data spot.
     * @see GraphicalNodeEditPolicy#getTargetConnectionAnchor(Request)
     */
    @Override
    public ConnectionAnchor getTargetConnectionAnchor(Request request) {
        Object target = null;
        Object source = null;
        if (request instanceof CreateConnectionRequest) {
            target = ((CreateConnectionRequest) request).getTargetEditPart().getModel();
            source = ((CreateConnectionRequest) request).getSourceEditPart().getModel();
        } else if (request instanceof ReconnectRequest) {
            ReconnectRequest reconnectRequest = (ReconnectRequest) request;
            IConnectionLine connectionLine = (IConnectionLine) reconnectRequest.getConnectionEditPart().getModel();
            // When the start of a connection is dragged, the part under the cursor becomes the
            // source and the original target stays.
            if (reconnectRequest.isMovingStartAnchor()) {
                source = reconnectRequest.getTarget().getModel();
                target = connectionLine.getTarget();
            } else {
                source = connectionLine.getSource();
                target = reconnectRequest.getTarget().getModel();
            }
        }

        if (!TransitionCreateCommand.isValidSequenceFlow(source, target) 
        	&& !MessageFlowCreateCommand.isValidMessageFlow(source, target) 
        	&& !AnnotationFlowCreateCommand.isValidAnnotationFlow(source, target)) {
            return null;
        }

        return super.getTargetConnectionAnchor(request);
    }

    /**
     * Returns the factory creating the business process diagram.
     * @return the factory creating the business process diagram.
     */
    public IBpdFactory getBpdFactory() {
        return bpdFactory;
    }

    /**
     * Sets the factory creating the business process diagram.
     * @param bpdFactory a factory creating the business process diagram.
     */
    private void setBpdFactory(IBpdFactory bpdFactory) {
        this.bpdFactory = bpdFactory;
    }

    /**
     * {@inheritDoc}
     *
     * @see DefaultNodePart#getNode()
     */
    @Override
    protected IStep getNode() {
        return (IStep) getModel();
    }

    /**
     * Returns the Direct Edit Manager, To be used to specify direct editing label.
     *
     * @return the Direct Edit Manager, To be used to specify direct editing label.
     */
    public StepLabelDirectEditManager getDirectEditManager() {
        if (manager != null && manager instanceof StepLabelDirectEditManager) {
            return (StepLabelDirectEditManager) manager;
        } else {
            return null;
        }
    }

    /**
     * Executes refresh commands based on the Property Change Event.
     *
     * @param evt properties change event.
     */
    public void propertyChange(PropertyChangeEvent evt) {
        // Make sure the part is still active.
        try {
            getRoot();
        } catch (NullPointerException e) {
            return;
        }
        if (evt.getPropertyName().equals("location")) {
            refreshVisuals();
        } else if (evt.getPropertyName().equals("inputs")) {
            refreshTargetConnections();
        } else if (evt.getPropertyName().equals("outputs")) {
            refreshSourceConnections();
        } else if (evt.getPropertyName().equals("logicalDataItem")) {
            // Input and output figures are refreshed only when the root shows them.
            if (((DesignerScalableFreeformRootEditPart) getRoot()) != null && ((DesignerScalableFreeformRootEditPart) getRoot()).isShowInputsOutputs()) {
                ((ContainerPart) getViewer().getContents()).refreshInputsOutputs();
            }
        } else if (evt.getPropertyName().equals("size")) {
            refreshVisuals();
        } else if (evt.getPropertyName().equals("label")) {
            if (wrapLabel != null) {
                wrapLabel.setText(getStepModel().getName());
            }
        } else if (evt.getPropertyName().contains("font") || evt.getPropertyName().contains("Font")) {
            refreshLabel();
            refreshVisuals();
        }

    }

    public void addDebugStatusFigure(boolean show, ImageDescriptor imgDesc) {
        if (imgDesc != null) {
            if (debugDecorator != null) {
                // The old image is disposed only when a different descriptor arrives; the same
                // descriptor keeps the existing image and size.
                if (!debugDecorator.getImageDescriptor().equals(imgDesc)) {
                    debugDecorator.getImage().dispose();
                    Image img = imgDesc.createImage();
                    debugDecorator.setImage(img);

                    debugDecorator.setSize(img.getBounds().width, img.getBounds().height);
                    debugDecorator.setImageDescriptor(imgDesc);
                }
            } else {
                Image img = imgDesc.createImage();
                debugDecorator = new DebugStatusFigure(img);
                debugDecorator.setSize(img.getBounds().width, img.getBounds().height);
                debugDecorator.setImageDescriptor(imgDesc);
            }
        }
        // Reached with a null field when no descriptor was ever given; there is then nothing to
        // show or hide.
        if (debugDecorator == null) {
            return;
        }

        if (getParent() instanceof AbstractGraphicalEditPart) {
            AbstractGraphicalEditPart parent = (AbstractGraphicalEditPart) getParent();
            if (show) {
                Rectangle bounds = getFigure().getBounds().getCopy();
                getFigure().getParent().translateToParent(bounds);

                // The decorator sits 10 pixels right of and 10 pixels above the step's top-right
                // corner, measured in the parent's coordinates; for a step at (100, 50) of width
                // 80 and a 16x16 image the constraint is (174, 40, 16, 16).
                Rectangle childConstraint = new Rectangle(bounds.getTopRight().x - debugDecorator.getSize().width + 10, bounds.y - 10, debugDecorator.getSize().width, debugDecorator.getSize().height);
                if (!parent.getContentPane().getChildren().contains(debugDecorator)) {
                    ((AbstractGraphicalEditPart) getParent()).getContentPane().add(debugDecorator, childConstraint);
                } else {
                    ((AbstractGraphicalEditPart) getParent()).getContentPane().getLayoutManager().setConstraint(debugDecorator, childConstraint);
                }
            } else {
                // The decorator is disposed and cleared even when it is no longer in the parent's
                // content pane.
                if (debugDecorator != null) {
                    if (parent.getContentPane().getChildren().contains(debugDecorator)) {
                        parent.getContentPane().remove(debugDecorator);
                    }
                    debugDecorator.getImage().dispose();
                    debugDecorator = null;
                }
            }
        }
    }

    // Restores the breakpoint image for this step from the breakpoint markers whose stepID and
    // modelID attributes match this step's uid and its diagram's process id.
    private void restoreBreakpoint() {
        IBreakpoint[] breakpoints = DebugPlugin.getDefault().getBreakpointManager().getBreakpoints("com.talrero.process.editor.debug.breakpoints");
        for (IBreakpoint breakpoint : breakpoints) {
            IMarker marker;
            try {
                marker = breakpoint.getMarker();

                String stepID = (String) marker.getAttribute("stepID");
                String modelID = (String) marker.getAttribute("modelID");
                if (getStepModel().getParentContainer().getBusinessProcessDiagram().getProcessId().equals(modelID) && getStepModel().getUid().toString().equals(stepID)) {
                    // When the breakpoint manager is globally disabled, the "skip" variants of the
                    // enabled and disabled images are used instead.
                    boolean isSkipped = !DebugPlugin.getDefault().getBreakpointManager().isEnabled();

                    String bpEnabled = "brkp_enabled.gif";
                    String bpDisabled = "brkp_disabled.gif";

                    if (isSkipped) {
                        bpEnabled = "brkp_enabled_skip.gif";
                        bpDisabled = "brkp_disabled_skip.gif";
                    }

                    ImageDescriptor descriptor;
                    if (breakpoint.isEnabled()) {
                        descriptor = ProcessEditorPlugin.getDefault().getImageDescriptor(bpEnabled);
                    } else {
                        descriptor = ProcessEditorPlugin.getDefault().getImageDescriptor(bpDisabled);
                    }

                    addBreakpointFigure(true, descriptor);

                }
            } catch (CoreException e) {
                ProcessEditorPlugin.log(e);
            }
        }
    }

    public void addBreakpointFigure(boolean show, ImageDescriptor imgDesc) {
        if (imgDesc != null) {
            if (breakpointDecorator != null) {
                if (!breakpointDecorator.getImageDescriptor().equals(imgDesc)) {
                    breakpointDecorator.getImage().dispose();
                    Image img = imgDesc.createImage();
                    breakpointDecorator.setImage(img);

                    breakpointDecorator.setSize(img.getBounds().width, img.getBounds().height);
                    breakpointDecorator.setImageDescriptor(imgDesc);
                }
            } else {
                Image img = imgDesc.createImage();
                breakpointDecorator = new DebugStatusFigure(img);
                breakpointDecorator.setSize(img.getBounds().width, img.getBounds().height);
                breakpointDecorator.setImageDescriptor(imgDesc);
            }
        }
        if (breakpointDecorator == null) {
            return;
        }

        if (getParent() instanceof AbstractGraphicalEditPart) {
            AbstractGraphicalEditPart parent = (AbstractGraphicalEditPart) getParent();
            if (show) {
                Rectangle bounds = getFigure().getBounds().getCopy();
                getFigure().getParent().translateToParent(bounds);
                // The breakpoint image sits flush against the left edge of the step, top-aligned;
                // for a step at (100, 50) and a 16x16 image the constraint is (84, 50, 16, 16).
                Rectangle childConstraint = new Rectangle(bounds.getTopLeft().x - breakpointDecorator.getSize().width, bounds.y, breakpointDecorator.getSize().width, breakpointDecorator.getSize().height);
                if (!parent.getContentPane().getChildren().contains(breakpointDecorator)) {
                    ((AbstractGraphicalEditPart) getParent()).getContentPane().add(breakpointDecorator, childConstraint);
                } else {
                    ((AbstractGraphicalEditPart) getParent()).getContentPane().getLayoutManager().setConstraint(breakpointDecorator, childConstraint);
                }
            } else {
                // Unlike the debug decorator, the breakpoint image is disposed and the field
                // cleared only when the figure is still attached to the parent's content pane; a
                // detached decorator is kept.
                if (breakpointDecorator != null) {
                    if (parent.getContentPane().getChildren().contains(breakpointDecorator)) {
                        parent.getContentPane().remove(breakpointDecorator);
                        breakpointDecorator.getImage().dispose();
                        breakpointDecorator = null;
                    }
                }
            }
        }
    }



    public void addStageFigure(boolean show, int leftRightOrCenter, ImageDescriptor imgDesc) {
        if (imgDesc != null) {
            if (stageDecorator != null) {
                if (!stageDecorator.getImageDescriptor().equals(imgDesc)) {
                    stageDecorator.getImage().dispose();
                    Image img = imgDesc.createImage();
                    stageDecorator.setImage(img);

                    stageDecorator.setSize(img.getBounds().width, img.getBounds().height);
                    stageDecorator.setImageDescriptor(imgDesc);
                }
            } else {
                Image img = imgDesc.createImage();
                stageDecorator = new StageFigure(img);
                stageDecorator.setSize(img.getBounds().width, img.getBounds().height);
                stageDecorator.setImageDescriptor(imgDesc);
            }
        }
        if (stageDecorator == null) {
            return;
        }

        if (getParent() instanceof AbstractGraphicalEditPart) {
            AbstractGraphicalEditPart parent = (AbstractGraphicalEditPart) getParent();
            if (show) {
                // The chosen position is remembered so the figure listener can reposition the
                // stage image after a move, when it passes no new position.
                mleftOrRight = leftRightOrCenter;
                Rectangle bounds = getFigure().getBounds().getCopy();
                getFigure().getParent().translateToParent(bounds);
                // 0 places the stage figure left, 1 right, anything else centered
                int x = 0;
                if (leftRightOrCenter == 0) {
                    x = bounds.getTopLeft().x;
                } else if (leftRightOrCenter == 1) {
                    x = bounds.getTopRight().x - stageDecorator.getSize().width;
                } else {
                    // Centered placement subtracts half the image width from the top-center x; for
                    // a step spanning x 100 to 180 and a 20-wide image, x = 140 - 10 = 130.
                    x = bounds.getTop().x - stageDecorator.getSize().width / 2;
                }
                // The stage image always sits directly above the step, its bottom touching the
                // step's top edge; for a step at y = 50 and an image 12 high the constraint's y is
                // 38.
                Rectangle childConstraint = new Rectangle(x, bounds.y - stageDecorator.getSize().height, stageDecorator.getSize().width, stageDecorator.getSize().height);
                if (!parent.getContentPane().getChildren().contains(stageDecorator)) {
                    ((AbstractGraphicalEditPart) getParent()).getContentPane().add(stageDecorator, childConstraint);
                } else {
                    ((AbstractGraphicalEditPart) getParent()).getContentPane().getLayoutManager().setConstraint(stageDecorator, childConstraint);
                }
            } else {
                if (stageDecorator != null) {
                    if (parent.getContentPane().getChildren().contains(stageDecorator)) {
                        parent.getContentPane().remove(stageDecorator);
                        stageDecorator.getImage().dispose();
                        stageDecorator = null;
                    }
                }
            }
        }
    }

    /**
     * Activate this edit part.
     */
    public void activate() {
        // Guards against registering the diagram listener twice.
        if (isActive()) {
            return;
        }

        super.activate();
        // The listener is added on the whole diagram, so propertyChange sees events from other
        // model objects too.
        getStepModel().getParentContainer().getBusinessProcessDiagram().addPropertyChangeListener(this);
        restoreBreakpoint();

    }

    /**
     * Deactivate this edit part.
     */
    public void deactivate() {
        if (isActive()) {
            super.deactivate();
            getStepModel().getParentContainer().getBusinessProcessDiagram().removePropertyChangeListener(this);
            // Passing false with no descriptor detaches and clears the debug and breakpoint
            // decorators; the stage decorator is left in place.
            addDebugStatusFigure(false, null);
            addBreakpointFigure(false, null);

            // Dispose of font.
            if (inputFigure != null && inputFigure.getFont() != null && !inputFigure.getFont().isDisposed()) {
                inputFigure.getFont().dispose();
            }
            if (outputFigure != null && outputFigure.getFont() != null && !outputFigure.getFont().isDisposed()) {
                outputFigure.getFont().dispose();
            }

            if (bold != null && !bold.isDisposed()) {
                bold.dispose();
            }
            if (wrapLabel != null && fontHelper != null) {
                Font f = wrapLabel.getFont();
                fontHelper.disposeFont(f);
            }
            // Errors during disposal are swallowed so the remaining cleanup still runs.
            try {
                if (fontHelper != null) {
                    fontHelper.dispose();
                    fontHelper.disposeColors();
                    fontHelper.disposeAllFonts();
                }
            }
            catch (Throwable throwable) {
            }

            if (debugStepButtonsHelper != null) {
                debugStepButtonsHelper.dispose();
            }
        }
    }

    /**
     * Returns the model source connections, a list of ITransition objects.
     *
     * @return the model source connections, a list of ITransition objects.
     */
    protected List<IConnectionLine> getModelSourceConnections() {
        List<IConnectionLine> sourceConnections = new LinkedList<IConnectionLine>();

        if (getNode() instanceof ITransitionSource) {
            sourceConnections.addAll(((ITransitionSource) getNode()).getOutboundTransitions());
        }
        if (getNode() instanceof IMessageFlowSource) {
            List<IMessageFlow> messageFlows = ((IMessageFlowSource) getNode()).listOutgoingMessageFlows();
            for (IMessageFlow messageFlow : messageFlows) {
                // Message flows are listed only when neither end lies in a collapsed container, so
                // no connection is drawn to a hidden step.
                if (areMessageFlowSourceAndTargetShowing(messageFlow)) {
                    sourceConnections.add(messageFlow);
                }
            }
        }
        if (getNode() instanceof IAnnotationFlowSource) {
            sourceConnections.addAll(((IAnnotationFlowSource) getNode()).listOutgoingAnnotationFlows());
        }

        return sourceConnections;
    }

    private boolean areMessageFlowSourceAndTargetShowing(IMessageFlow messageFlow) {
        boolean sourceShowing = !BpdUtil.isInCollapsedContainer(messageFlow.getSource());
        boolean targetShowing = !BpdUtil.isInCollapsedContainer(messageFlow.getTarget());
        
        if (sourceShowing && targetShowing) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns the model target connections, a list of ITransition objects.
     *
     * @return the model target connections, a list of ITransition objects.
     */
    protected List<IConnectionLine> getModelTargetConnections() {
        List<IConnectionLine> targetConnections = new LinkedList<IConnectionLine>();

        if (getNode() instanceof ITransitionTarget) {
            targetConnections.addAll(((ITransitionTarget) getNode()).getInboundTransitions());
        }
        if (getNode() instanceof IMessageFlowTarget) {
            List<IMessageFlow> messageFlows = ((IMessageFlowTarget) getNode()).listIncomingMessageFlows();
            for (IMessageFlow messageFlow : messageFlows) {
                if (areMessageFlowSourceAndTargetShowing(messageFlow)) {
                    targetConnections.add(messageFlow);
                }
            }
        }
        if (getNode() instanceof IAnnotationFlowTarget) {
            targetConnections.addAll(((IAnnotationFlowTarget) getNode()).listIncomingAnnotationFlows());
        }

        return targetConnections;
    }

    /**
     * Gets the default figure for this part.
     *
     * @return the default figure for this part.
     */
    public IFigure getMapNodeFigure() {
        return getFigure();
    }

    /**
     * Get the adapter for this object.
     *
     * @param adapter class of the adapter.
     * @return the adapter object.
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    public Object getAdapter(Class adapter) {
        if (adapter == IPropertySource.class) {
            return new AbstractStepPropertySource(getStepModel());
        } else {
            return super.getAdapter(adapter);
        }
    }

    /**
     * Returns an add connections command.
     *
     * @return an add connections command.
     */
    public AddConnectionsCommand getAddConnectionCommand() {
        return addConnectionsCommand;
    }

    /**
     * Sets the add connection command on this part.
     *
     * @param addConnectionsCommand set an add connection command.
     */
    public void setAddConnectionsCommand(AddConnectionsCommand addConnectionsCommand) {
        this.addConnectionsCommand = addConnectionsCommand;
    }

    /**
     * Gets the add boundary event command.
     *
     * @return command to add a boundary event command.
     */
    public Command getAttachBoundaryEventCommand() {
        return attachBoundaryEventCommand;
    }

    /**
     * Sets the add boundary event command on this part.
     *
     * @param attachBoundaryEventCommand command to attach a boundary event.
     */
    public void setAttachBoundaryEventCommand(Command attachBoundaryEventCommand) {
        this.attachBoundaryEventCommand = attachBoundaryEventCommand;
    }

    /**
     * Returns a source anchor for this part.
     *
     * @param mouseLoc point mouseLocation
     * @param connection connection on this part
     * @return a source anchor for this part.
     */
    @Override
    protected StepConnectionAnchor getSourceAnchor(Point mouseLoc, ConnectionEditPart connection) {
        StepConnectionAnchor connAnchor = new StepConnectionAnchor(this, mouseLoc, connection);
        connAnchor.setIsSource(true);
        return connAnchor;
    }

    /**
     * Returns a target anchor for this part.
     *
     * @param mouseLoc point mouseLocation
     * @param connection connection on this part
     * @return a target anchor for this part.
     */
    @Override
    protected StepConnectionAnchor getTargetAnchor(Point mouseLoc, ConnectionEditPart connection) {
        StepConnectionAnchor connAnchor = new StepConnectionAnchor(this, mouseLoc, connection);
        connAnchor.setIsSource(false);
        return connAnchor;
    }

    /**
     * comparator used to sort steps based upon there locations on the diagram
     *
     */
    class EditPartLocationComparator implements Comparator<Object> {
        boolean vertical = true;

        /**
         * The constructor
         *
         * @param sortVertical true if sorted vertically
         */
        public EditPartLocationComparator(boolean sortVertical) {
            this.vertical = sortVertical;
        }

        public int compare(Object o1, Object o2) {
            int result = -1;

            if (o1 != null && o1 instanceof GraphicalEditPart && o2 != null && o2 instanceof GraphicalEditPart) {
                int val1 = ((GraphicalEditPart) o1).getFigure().getBounds().y;
                int val2 = ((GraphicalEditPart) o2).getFigure().getBounds().y;
                if (!vertical) {
                    val1 = ((GraphicalEditPart) o1).getFigure().getBounds().x;
                    val2 = ((GraphicalEditPart) o2).getFigure().getBounds().x;
                }
                // Equal positions compare as -1 in both directions, and any non-edit-part argument
                // also yields -1.
                if (val1 <= val2) {
                    result = -1;
                }
                if (val1 > val2) {
                    result = 1;
                }
            }

            return result;
        }
    }

    /**
     * unregister this part.
     */
    protected void unregister() {
        super.unregister();
        // The field is cleared here, after deactivate may already have disposed the font.
        if (bold != null && !bold.isDisposed()) {
            bold.dispose();
            bold = null;
        }
        if (wrapLabel != null && fontHelper != null) {
            Font f = wrapLabel.getFont();
            fontHelper.disposeFont(f);
        }
        try {
            if (fontHelper != null) {
                fontHelper.dispose();
                fontHelper.disposeColors();
                fontHelper.disposeAllFonts();
            }
        }
        catch (Throwable throwable) {
        }

    }

    public void addFigureListeners() {
        if (figure != null) {
            figure.addFigureListener(new FigureListener() {
                public void figureMoved(IFigure source) {
                    ((DesignerScalableFreeformRootEditPart) getRoot()).getPopupHelper().hideButtons();
                    ((DesignerScalableFreeformRootEditPart) getRoot()).getPopupHelper().hideTooltip();
                    // Passing a null descriptor only repositions an existing decorator without
                    // replacing its image, so each decorator follows the step while it moves; a
                    // decorator that was never created stays absent.
                    addDebugStatusFigure(true, null);
                    addBreakpointFigure(true, null);
                    addStageFigure(true, mleftOrRight, null);
                }
            });

            figure.addMouseListener(new MouseListener() {

                public void mouseDoubleClicked(MouseEvent me) {
                }

                public void mousePressed(MouseEvent me) {
                    // Invoke the PopupHelper to show the speed buttons,
                    // with the help of this figure and root's parts

                    Control control = getViewer().getControl();
                    // Speed buttons are placed at the right-center of the step, converted to
                    // display coordinates.
                    Point loc = getFigure().getBounds().getRight().getCopy();
                    getFigure().translateToAbsolute(loc);
                    org.eclipse.swt.graphics.Point absolute = control.toDisplay(new org.eclipse.swt.graphics.Point(loc.x, loc.y));
                    ((DesignerScalableFreeformRootEditPart) getRoot()).getPopupHelper().displaySpeedButtons(getFigure(), getSpeedButtons(), absolute.x, absolute.y);


                }

                public void mouseReleased(MouseEvent me) {
                }

            });

            figure.addMouseMotionListener(new MouseMotionListener() {

                public void mouseDragged(MouseEvent me) {
                }

                public void mouseEntered(MouseEvent me) {
                }

                public void mouseExited(MouseEvent me) {
                    ((DesignerScalableFreeformRootEditPart) getRoot()).getPopupHelper().hideTooltip();
                }

                public void mouseHover(MouseEvent me) {
                    Control control = getViewer().getControl();
                    // The tooltip is anchored at the bottom-center of the step and is shown only
                    // when the tooltip preference is on.
                    Point loc = getFigure().getBounds().getBottom().getCopy();
                    getFigure().translateToAbsolute(loc);
                    org.eclipse.swt.graphics.Point absolute = control.toDisplay(new org.eclipse.swt.graphics.Point(loc.x, loc.y));
                    if (ProcessEditorPlugin.getDefault().getPreferenceStore().getBoolean("pref_show_tool_tip")) {
                        IFigure toolTip = generateToolTip();
                        ((DesignerScalableFreeformRootEditPart) getRoot()).getPopupHelper().displayStepTooltip(getFigure(), toolTip, absolute.x, absolute.y);

                    }
                }

                public void mouseMoved(MouseEvent me) {
                }
            });
        }

    }

    public void highlightStep() {
        // The highlight is added at most once and removed only if present.
        if (!figure.getChildren().contains(highlightBorder)) {
            figure.add(highlightBorder);
        }
    }

    public void removeHighlight() {
        if (figure.getChildren().contains(highlightBorder)) {
            figure.remove(highlightBorder);
        }
    }
}
