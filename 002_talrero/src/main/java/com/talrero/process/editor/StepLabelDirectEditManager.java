package com.talrero.process.editor;

import com.talrero.process.editor.figures.AbstractStepPart;
import com.talrero.process.editor.figures.ContainerStepPart;
import com.talrero.process.editor.figures.CustomLabel;
import com.talrero.process.editor.figures.PoolEditPart;
import com.talrero.process.editor.figures.StepLabelEditPart;
import com.talrero.process.editor.figures.SwimlanePart;
import com.talrero.process.model.IStep;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.tools.CellEditorLocator;
import org.eclipse.gef.tools.DirectEditManager;
import org.eclipse.gef.ui.actions.WorkbenchPartAction;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.actions.ActionFactory;

/**
 * StepLabelDirectEditManager is responsible for creating and handling the CellEditor used for direct
 * editing of figure's text.
 */
public class StepLabelDirectEditManager extends DirectEditManager {
    /**
     * Owned by this manager; it is replaced on each scaleFont call and disposed in bringDown.
     */
    Font scaledFont;

    /**
     * Default style bits of the text cell editor (multi-line, wrapping, centered).
     */
    int style = 16777282;

    /**
     * Creates a new StepLabelDirectEditManager with the default style.
     * 
     * @param source
     *            The StepPart that triggers the direct editing.
     * @param editorType
     *            The class of the cellEditor used, can be TextCellEditor.class, ComboBoxCellEditor,
     *            etc.
     * @param locator
     *            The locator used to place the editor appropriately.
     */
    public StepLabelDirectEditManager(GraphicalEditPart source, Class editorType, CellEditorLocator locator) {
        super(source, editorType, locator);
    }

    /**
     * Creates a new StepLabelDirectEditManager with custom style use flags.
     * 
     * @param source
     *            The StepPart that triggers the direct editing.
     * @param editorType
     *            The class of the cellEditor used, can be TextCellEditor.class, ComboBoxCellEditor,
     *            etc.
     * @param locator
     *            The locator used to place the editor appropriately.
     * @param textCellStyle
     *            Style flags as in SWT.XYZ
     */
    public StepLabelDirectEditManager(GraphicalEditPart source, Class editorType, CellEditorLocator locator, int textCellStyle) {
        super(source, editorType, locator);
        style = textCellStyle;
    }

    /**
     * Override this to cleanly dispose the scaledFont.
     * 
     * @see DirectEditManager#bringDown()
     */
    @Override
    protected void bringDown() {
        // The field is cleared before super.bringDown so the font is disposed only once, and only
        // after the cell editor that uses it has been torn down.
        Font disposeFont = scaledFont;
        scaledFont = null;
        super.bringDown();
        if (disposeFont != null)
            disposeFont.dispose();
    }

    /**
     * Initialize the given StepPart's CellEditor and its control. The cellEditor's value is set to
     * the StepPart's text, its font the scaled font from the figure, fontHeight set accordingly and
     * text is put in editing mode.
     * 
     * @see #getInitialText()
     * @see #getDirectEditFigure()
     * @see org.eclipse.gef.tools.DirectEditManager#initCellEditor()
     */
    protected void initCellEditor() {
        Text text = (Text) getCellEditor().getControl();
        getCellEditor().setValue(getInitialText());
        // scale the editor font to the figure's zoom
        if (getEditPart() instanceof SwimlanePart) {
            scaleFont(text, ((SwimlanePart) getEditPart()).getFigure());
        } else if (getEditPart() instanceof PoolEditPart) {
            scaleFont(text, ((PoolEditPart) getEditPart()).getPoolFigure());
        } else if (getEditPart() instanceof StepLabelEditPart) {
            CustomLabel label = ((StepLabelEditPart) getEditPart()).getWrapLabel();
            scaleFont(text, label);

        } else {
            // Any other edit part type must be an AbstractStepPart, or this cast throws.
            AbstractStepPart part = (AbstractStepPart) getEditPart();            
            CustomLabel label = part.getWrapLabel();
            scaleFont(text, label);
        }
        // All text is selected so that typing replaces the whole name.
        text.selectAll();
    }

    /**
     * Sets the font of the given Text, scaled from the font of the given CustomLabel
     * 
     * @param text
     * @param label
     */
    private void scaleFont(Text text, CustomLabel label) {
        IFigure figure = label;
        scaledFont = figure.getFont();
        // Only the first FontData is scaled. The height is passed through translateToAbsolute so
        // that, for example, a 10pt font at 150% zoom becomes 15pt.
        FontData data = scaledFont.getFontData()[0];
        Dimension fontSize = new Dimension(0, data.getHeight());
        label.translateToAbsolute(fontSize);
        data.setHeight(fontSize.height);
        // This allocates a new OS font that this manager must dispose. The figure's own font is
        // only read, never disposed here.
        scaledFont = new Font(Display.getCurrent(), data);
        text.setFont(scaledFont);
    }

    /**
     * Sets the font of the given Text, scaled from the font of the given IFigure
     * 
     * @param text
     * @param figure
     */
    private void scaleFont(Text text, IFigure figure) {
        scaledFont = figure.getFont();
        FontData data = scaledFont.getFontData()[0];
        Dimension fontSize = new Dimension(0, data.getHeight());
        figure.translateToAbsolute(fontSize);
        data.setHeight(fontSize.height);
        scaledFont = new Font(Display.getCurrent(), data);
        text.setFont(scaledFont);
    }

    /**
     * Returns the cell editor type as TextCellEditor with style bits
     * 
     * @param composite
     * @return the cell editor
     */
    protected CellEditor createCellEditorOn(Composite composite) {
        // The style is the constructor argument or the default bits set above.
        return new TextCellEditor(composite, style);
    }

    /**
     * Returns the initial text for the cell editor.
     * <p>
     * If this container is a swimlane or pool then the label will be assigned to that. otherwise
     * the action is performed on the step.
     * </p>
     * 
     * @return the update text
     */
    protected String getInitialText() {
        if (getEditPart() instanceof SwimlanePart) {
            return ((SwimlanePart) getEditPart()).getText();
        } else if (getEditPart() instanceof PoolEditPart) {
            return ((PoolEditPart) getEditPart()).getPool().getPool().getName();
        } else if (getEditPart() instanceof ContainerStepPart) {
            return ((IStep) getEditPart().getModel()).getName();
        } else if (getEditPart() instanceof AbstractStepPart && 
                ((AbstractStepPart) getEditPart()).getWrapLabel() != null && 
                        !(((AbstractStepPart) getEditPart()).getWrapLabel()).equals("")) {
            return ((AbstractStepPart) getEditPart()).getWrapLabel().getText();
        } else if (getEditPart() instanceof StepLabelEditPart &&
        		((StepLabelEditPart) getEditPart()).getWrapLabel() != null && 
                !(((StepLabelEditPart) getEditPart()).getWrapLabel()).equals("")) {
        	return ((StepLabelEditPart) getEditPart()).getWrapLabel().getText();
        }
        // Reached when the wrap label is null; the cast fails for a StepLabelEditPart with no
        // label.
        return ((AbstractStepPart) getEditPart()).getStepModel().getName();
    }

    /**
     * Returns the custom label of this Step
     * 
     * @return the wrapped CustomLabel
     */
    protected IFigure getDirectEditFigure() {
        if (getEditPart() instanceof StepLabelEditPart) {
            return ((StepLabelEditPart) getEditPart()).getWrapLabel();
        }
        // Any other part type must be an AbstractStepPart.
        return ((AbstractStepPart) getEditPart()).getWrapLabel();        
    }

    /**
     * For use in preventing context sensitive keyboard bindings
     * 
     * @return true if showing, false otherwise
     * @see org.eclipse.gef.tools.DirectEditManager#isCellEditorShowing()
     */
    public boolean isEditing() {
        CellEditor cellEditor = getCellEditor();
        if (cellEditor != null) {
            Control control = cellEditor.getControl();
            if (control != null)
                return control.getVisible();
        }
        return false;
    }
    
    /** {@inheritDoc}
     */
    public CellEditor getCellEditor()
    {
    	return super.getCellEditor();
    }

    /** {@inheritDoc}
     */
    public void show()
    {
    	super.show();
    	
    	/**
    	 * Need to ensure that the context sensitive paste key binding is updated
    	 * so that an attempt to paste text in a text box will paste into the text box and
    	 * NOT into the process diagram canvas - text is copied and pasted during direct edit
    	 */
        IEditorPart activeEditor = ProcessEditorPlugin.getDefault()
		.getWorkbench()
		.getActiveWorkbenchWindow()
		.getActivePage()
		.getActiveEditor();

        // Each call in the chain above assumes an active window and page exist.
        if (activeEditor != null && activeEditor instanceof ProcessEditor)
        {
        	ProcessEditor editor = (ProcessEditor) activeEditor;
        	IAction action = editor.getActionRegistry().getAction(ActionFactory.PASTE.getId());        	
        	// This refreshes the paste action's enablement now that a text box has focus.
        	if (action != null && action instanceof WorkbenchPartAction)
        	{
        		((WorkbenchPartAction) action).update();
        	}        	
        }    	
    }
}
