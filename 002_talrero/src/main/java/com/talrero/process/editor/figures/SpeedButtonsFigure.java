/*
 * Strip of shortcut buttons shown beside a step, each of which arms a GEF tool in the viewer's
 * edit domain. Pressing a step button activates a StepCreationTool whose source is this step's
 * model. Pressing the connection line button activates a connection tool anchored on the step.
 * Releasing any button hides the strip through the root edit part's popup helper. Event, task and
 * gateway buttons take both icon and factory from the active entry of the editor's palette stacks,
 * so they follow the palette's current choice. Everything is built only when the active editor is
 * a ProcessEditor.
 */
package com.talrero.process.editor.figures;

import com.talrero.process.editor.ProcessConnectionCreationTool;
import com.talrero.process.editor.ProcessEditor;
import com.talrero.process.editor.ProcessEditorPlugin;
import com.talrero.process.editor.StepCreationToolEntry;
import com.talrero.process.editor.tools.StepCreationTool;
import com.talrero.process.model.IBpdFactory;
import com.talrero.process.model.IInvokeStep;
import com.talrero.sc.eclipse.graph.parts.DesignerScalableFreeformRootEditPart;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.GridData;
import org.eclipse.draw2d.GridLayout;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.ImageFigure;
import org.eclipse.draw2d.LineBorder;
import org.eclipse.draw2d.MouseEvent;
import org.eclipse.draw2d.MouseListener;
import org.eclipse.draw2d.MouseMotionListener;
import org.eclipse.draw2d.geometry.Insets;
import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.requests.CreationFactory;
import org.eclipse.gef.requests.SimpleFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;

public class SpeedButtonsFigure extends Figure {

    private IBpdFactory bpdFactory;
    private EditPartViewer viewer;
    private AbstractStepPart stepPart;
    private Color defaultBackgroundColor = ColorConstants.white;
    /**
     * Light grey shown while the mouse is over a button.
     */
    private Color hoverBackgroundColor = new Color(null, 200, 200, 200);
    /**
     * Plain buttons are 34 pixels wide, and event, gateway and annotation buttons are 24. All
     * buttons are 22 pixels high.
     */
    private int buttonWidth = 34;
    private int buttonHeight = 22;
    private int gatewayWidth = 24;

    /**
     * This initializer runs before the constructor body, so it captures whatever editor is active
     * in the workbench when the figure is created.
     */
    IEditorPart editor = PlatformUI.getWorkbench().getActiveWorkbenchWindow()
            .getActivePage().getActiveEditor();

    public SpeedButtonsFigure(IBpdFactory bpdFactory, EditPartViewer viewer,
            AbstractStepPart stepPart) {
        // If the active editor is not a ProcessEditor, the figure is left without fields, layout,
        // border or buttons.
        if (editor instanceof ProcessEditor) {
            this.bpdFactory = bpdFactory;
            this.viewer = viewer;
            this.stepPart = stepPart;

            // A two-column grid with no margins or gaps. The eight buttons therefore fill four
            // rows, left to right, in the order createButtons adds them.
            GridLayout layout = new GridLayout(2, false);
            layout.marginHeight = 0;
            layout.marginWidth = 0;
            layout.horizontalSpacing = 0;
            layout.verticalSpacing = 0;
            setLayoutManager(layout);
            setBackgroundColor(defaultBackgroundColor);
            LineBorder border = new LineBorder(ColorConstants.lightBlue, 1) {
                @Override
                public void paint(IFigure figure, Graphics graphics, Insets insets) {
                    // The dash style is set before the standard paint, so the light blue one-pixel
                    // outline is drawn dashed.
                    graphics.setLineStyle(SWT.LINE_DASH);
                    super.paint(figure, graphics, insets);
                }
            };
            setBorder(border);
            createButtons();
        }
    }

    /**
     * The call order fixes the grid positions. Intermediate event and task share the first row,
     * end event and subprocess the second, gateway and call activity the third, and text and
     * connection line the last.
     */
    public void createButtons() {
        addIntermediateEventFigure();
        addTaskFigure();
        addEndEventFigure();
        addSubprocessFigure();
        addGatewayFigure();
        addCallActivityFigure();
        addTextFigure();
        addConnectionLineFigure();
    }

    /**
     * Adds one button. A null factory marks it as the connection line button, and isEventOrGateway
     * picks the narrower width.
     */
    private void addButton(Image img,
            final CreationFactory factory,
            final boolean isEventOrGateway) {

        final ImageFigure fig = new ImageFigure();
        fig.setImage(img);
        fig.setOpaque(true);
        fig.addMouseListener(new MouseListener() {

            @Override
            public void mouseDoubleClicked(MouseEvent me) {
            }

            @Override
            public void mousePressed(MouseEvent me) {
                // no factory means the connection line button
                if (factory == null) {
                    // The connection tool creates objects of the class of a new transition from
                    // the model factory. The tool is activated first and then given this step as
                    // its starting anchor.
                    ProcessConnectionCreationTool tool =
                        new ProcessConnectionCreationTool(new SimpleFactory(
                            bpdFactory.newTransition().getClass()));
                    viewer.getEditDomain()
                            .setActiveTool(tool);
                    tool.setInitialAnchor(stepPart, viewer);
                } else {
                    // The cast requires the viewer to be a GraphicalViewer. Setting the source
                    // ties the step this tool creates to the step the strip belongs to.
                    StepCreationTool tool = new StepCreationTool(factory, null,
                        (GraphicalViewer)viewer, (ProcessEditor)editor);
                    tool.setSource( stepPart.getStepModel() );
                    viewer.getEditDomain().setActiveTool(tool);
                }

            }

            @Override
            public void mouseReleased(MouseEvent me) {
                ((DesignerScalableFreeformRootEditPart)viewer.getRootEditPart())
                        .getPopupHelper()
                        .hideButtons();
            }
        });
        fig.addMouseMotionListener(new MouseMotionListener() {

            @Override
            public void mouseDragged(MouseEvent me) {
            }

            @Override
            public void mouseEntered(MouseEvent me) {
                // The figure is opaque, so its background colour shows as the hover highlight.
                // Leaving the button restores white.
                fig.setBackgroundColor(hoverBackgroundColor);
            }

            @Override
            public void mouseExited(MouseEvent me) {
                fig.setBackgroundColor(defaultBackgroundColor);
            }

            @Override
            public void mouseHover(MouseEvent me) {
            }

            @Override
            public void mouseMoved(MouseEvent me) {
            }
        });
        add(fig);

        // FILL_BOTH lets the button fill its cell, while the hints fix its preferred size.
        GridData gd = new GridData(GridData.FILL_BOTH);
        if (isEventOrGateway) {
            gd.widthHint = gatewayWidth;
        } else {
            gd.widthHint = buttonWidth;
        }
        gd.heightHint = buttonHeight;
        // The constraint is looked up on the grid layout set in the constructor, so buttons can
        // only be added once that layout exists.
        getLayoutManager().setConstraint(fig, gd);
    }

    private void addIntermediateEventFigure() {
        // Icon and factory both come from the entry currently active in the intermediate event
        // stack. A new Image is created from the entry's small icon descriptor on every call.
        addButton(((StepCreationToolEntry)((ProcessEditor)editor).intermediateEventStack.getActiveEntry()).getSmallIcon().createImage(),
            (CreationFactory)((StepCreationToolEntry) ((ProcessEditor) editor).intermediateEventStack.getActiveEntry()).getTemplate(),
            true);
    }

    private void addEndEventFigure() {
        addButton(((StepCreationToolEntry)((ProcessEditor)editor).endEventStack.getActiveEntry()).getSmallIcon().createImage(),
            (CreationFactory)((StepCreationToolEntry)((ProcessEditor)editor).endEventStack.getActiveEntry()).getTemplate(),
            true);
    }

    private void addTaskFigure() {
        // The task entry's template must be an InvokeStepFactory, or the cast throws.
        addButton(((StepCreationToolEntry)((ProcessEditor)editor).taskStack.getActiveEntry()).getSmallIcon().createImage(),
            (InvokeStepFactory)((StepCreationToolEntry)((ProcessEditor)editor).taskStack.getActiveEntry()).getTemplate(),
            false);
    }

    private void addSubprocessFigure() {
        // Subprocess and call activity buttons use fixed icons and new factories instead of
        // palette stack entries.
        addButton(ProcessEditorPlugin
            .getDefault()
            .getImage("palette_subprocess_transparent_26x16.png"), new ContainerStepFactory( (ProcessEditor)editor, bpdFactory), false);
    }

    private void addCallActivityFigure() {
        // Creates invoke steps of type REFPROCESS, the type used for call activities.
        addButton(ProcessEditorPlugin.getDefault().getImage("palette_call_activity_transparent_26x16.png"), new InvokeStepFactory((ProcessEditor)editor, bpdFactory, IInvokeStep.InvokeType.REFPROCESS), false);
    }

    private void addGatewayFigure() {
        // The gateway entry's template must be a GatewayStepFactory.
        addButton(((StepCreationToolEntry)((ProcessEditor) editor).gatewayStack.getActiveEntry()).getSmallIcon().createImage(),
            (GatewayStepFactory)((StepCreationToolEntry) ((ProcessEditor) editor).gatewayStack.getActiveEntry()).getTemplate(),
            true);
    }

    private void addTextFigure() {
        // The annotation button passes true only to get the narrower 24-pixel width.
        addButton(ProcessEditorPlugin
                .getDefault()
                .getImage(
                        "16.annotation.png"), new AnnotationNodeFactory( bpdFactory ), true); //$NON-NLS-1$
    }

    private void addConnectionLineFigure() {
        // The null factory makes this the connection line button in addButton's press handler.
        addButton(ProcessEditorPlugin
                .getDefault()
                .getImage(
                        "16.line.curved.png"), null, false); //$NON-NLS-1$
    }

}
