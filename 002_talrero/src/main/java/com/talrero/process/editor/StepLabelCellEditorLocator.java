/*
 * Positions the text cell editor used to rename a step directly on the diagram. The constructor
 * finds the owning step part and its wrapping label, starting from either a step part or a
 * separate step label part. relocate then uses both to place the editor's Text control. In BPMN
 * style, for steps other than plain events and gateways, the editor sits over the label text and
 * is sized to its content. Otherwise it is placed below the step figure with a minimum size.
 */
package com.talrero.process.editor;

import com.talrero.process.editor.figures.AbstractStepPart;
import com.talrero.process.editor.figures.ContainerStepFigure;
import com.talrero.process.editor.figures.ContainerStepPart;
import com.talrero.process.editor.figures.CustomLabel;
import com.talrero.process.editor.figures.StepLabelEditPart;
import com.talrero.process.model.IEvent;
import com.talrero.process.model.IGatewayStep;
import com.talrero.process.model.IInvokeReceiveStep;

import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.editparts.AbstractGraphicalEditPart;
import org.eclipse.gef.tools.CellEditorLocator;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Text;

public class StepLabelCellEditorLocator implements CellEditorLocator {
    private AbstractStepPart step;
    private CustomLabel label;

    /**
     * Creates a new CellEditorLocator for the given step or step label edit part.
     * 
     * @param step
     *            the step part or step label part
     */
    public StepLabelCellEditorLocator(AbstractGraphicalEditPart step) {
        // Only these two edit part kinds set the fields, and relocate dereferences both, so any
        // other part leaves them null.
        if (step instanceof AbstractStepPart) {
            this.step = (AbstractStepPart) step;
            label = ((AbstractStepPart) step).getWrapLabel();
        } else if (step instanceof StepLabelEditPart) {
            this.step = ((StepLabelEditPart) step).getStepPart();
            label = ((StepLabelEditPart) step).getWrapLabel();
        }
    }

    /**
     * 
     * @see org.eclipse.gef.tools.CellEditorLocator#relocate(CellEditor)
     */
    public void relocate(CellEditor celleditor) {
        Rectangle rect = null;
        Text text = (Text) celleditor.getControl();
        // Invoke-receive steps count as events by type but still take the over-label placement;
        // gateways and all other events fall to the below-figure branch.
        if ((step.getStepModel().getParentContainer()).getBusinessProcessDiagram().useBPMNStyle() && 
                (!(step.getStepModel() instanceof IEvent) || step.getStepModel() instanceof IInvokeReceiveStep) &&
                        (!(step.getStepModel() instanceof IGatewayStep))) {
            rect = label.getTextBounds().getCopy();
            step.getFigure().translateToAbsolute(rect);
            // Preferred size of the current text with no width hint, so the editor is sized to
            // what is typed rather than to the label's wrapped width.
            Point pref = text.computeSize(SWT.DEFAULT, SWT.DEFAULT);
            rect.width = pref.x;
            rect.height = pref.y;
            // check if label has 'fake' bounds, i.e. Direct Edit action called on
            // hidden label on non-BPMN style model
            Rectangle stepBounds = step.getFigure().getBounds().getCopy();            
            step.getFigure().translateToAbsolute(stepBounds);
            // A hidden label reports its position as the step's top edge, five pixels left of the
            // step, and in that case the editor is centred on the step instead. Example: a step at
            // (100,50) sized 80x40 has centre (140,70), so a 60x20 editor goes to (110,60).
            if (stepBounds.y == rect.y && stepBounds.x == rect.x + 5) {
                org.eclipse.draw2d.geometry.Point center = stepBounds.getCenter().getCopy();
                rect.x = center.x - rect.width / 2;
                rect.y = center.y - rect.height / 2;
            }
            // leave some space for caret
            if (text.getCharCount() > 1) {
                text.setBounds(rect.x + 1, rect.y, pref.x + 2, pref.y);
            } else {
                // With one character or none, a square as wide as the text height is used, so the
                // caret still has room.
                text.setBounds(rect.x + 1, rect.y, pref.y, pref.y);
            }
        } else {
            Rectangle figureRect = null;
            // Container steps drawn with a ContainerStepFigure use their own client area mapped to
            // the parent; otherwise the base figure's client area is mapped to absolute through
            // the step's parent.
            if (step instanceof ContainerStepPart) {
                if (step.getBaseFigure() instanceof ContainerStepFigure) {
                    figureRect = step.getFigure().getClientArea().getCopy();
                    step.getFigure().translateToParent(figureRect);
                } else {
                    figureRect = step.getBaseFigure().getClientArea().getCopy();
                    step.getFigure().getParent().translateToAbsolute(figureRect);
                }
                
            } else {
                figureRect = step.getFigure().getClientArea().getCopy();
                step.getFigure().getParent().translateToAbsolute(figureRect);
            }
            // Width is at least 96 and height at least 60 pixels, whatever the label measures.
            // Example: a client area at (200,100) sized 40x40 with a 50-wide label gives
            // labelWidth 96, ptX 200+20-48=172 and ptY 140, just under the figure.
            int labelWidth = Math.max(96, label.getBounds().width);
            int ptX = figureRect.x + figureRect.width / 2 - labelWidth / 2;
            int ptY = figureRect.y + figureRect.height;
            rect = new Rectangle(ptX, ptY, labelWidth, Math.max(60, label.getBounds().height));
            // The rectangle is translated from the step figure's coordinates into its parent's
            // before use.
            step.getFigure().translateToParent(rect);
        }
        // Both branches end here, so rect must have been set by whichever branch ran.
        text.setBounds(rect.x, rect.y, rect.width, rect.height);
    }
}
