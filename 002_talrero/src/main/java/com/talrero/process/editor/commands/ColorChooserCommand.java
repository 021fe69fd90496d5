/*
 * Recolors the selected swimlane, container-step and annotation parts to one chosen RGB, and can
 * put their previous colors back. Execute reads each model's current color into a map keyed by
 * edit part before it sets the new color on the model and the figure. Undo walks that map and
 * writes each saved color back the same way. Redo re-runs execute, so it captures the colors
 * fresh.
 */
package com.talrero.process.editor.commands;

import com.talrero.core.xml.XmlColor;
import com.talrero.process.editor.figures.AnnotationPart;
import com.talrero.process.editor.figures.ContainerStepPart;
import com.talrero.process.editor.figures.SwimlanePart;
import com.talrero.process.model.ILayout;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editparts.AbstractGraphicalEditPart;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

public class ColorChooserCommand extends Command {
    RGB newColor;
    StructuredSelection selected;
    /**
     * Keyed by edit part, so running execute again overwrites an entry with the color the model
     * held at that moment.
     */
    HashMap<EditPart, Color> oldColors = new HashMap<EditPart,Color>();

    public ColorChooserCommand(StructuredSelection selected,RGB color) {
        super(Messages.getString("ColorChooserCommand.chooseColor")); //$NON-NLS-1$
        setDebugLabel("Choose Color");
        this.selected = selected;
        this.newColor=color;
    }

    @Override
	public void execute() {
        primExecute();
    }

    public void primExecute() {

        List parts = selected.toList();
        // Parts of other types are skipped and get no entry, so undo leaves them alone.
        for(int i=0;i<parts.size(); i++){
           EditPart part = (EditPart)parts.get(i);
           if(part instanceof SwimlanePart || part instanceof ContainerStepPart ||
                   part instanceof AnnotationPart){
           ILayout layout = (ILayout) part.getModel();
            // The saved color comes from the model's XmlColor components, not from the figure. For
            // example, a swimlane at (10,20,30) recolored to (200,0,0) is stored as (10,20,30),
            // and undo restores exactly that.
            Color oldColor = new Color(Display.getDefault(), layout.getColor().getR(),
                    layout.getColor().getG(), layout.getColor().getB());
            //Saving the old colors so as to be able to undo on every object
            oldColors.put(part, oldColor);
            layout.setColor(new XmlColor(newColor.red, newColor.green, newColor.blue));

            // Container steps paint their inner container figure, not the edit part's main figure,
            // so that is the one recolored.
            if(part instanceof ContainerStepPart){
                 ((ContainerStepPart)part).getContainerFigure().setBackgroundColor(new Color(Display.getDefault(), newColor));
             }
             else {
                 ((AbstractGraphicalEditPart)part).getFigure().setBackgroundColor(new Color(Display.getDefault(), newColor));
             }
        }
    }
    }

     @Override
	public void redo() {
        // After an undo the models hold their old colors again, so re-capturing them here still
        // keeps the colors from before the first execute.
        primExecute();
    }

    /**
     * Undo changing color to all the objects
     * that have been changed at once on an execute
     */
    @Override
	public void undo() {
        Set<Map.Entry<EditPart, Color>> entries = oldColors.entrySet();
        Iterator<Map.Entry<EditPart, Color>> iter = entries.iterator();
        while(iter.hasNext() ){
            Map.Entry entry = iter.next();
            EditPart part = (EditPart)entry.getKey();
            Color oldColor = (Color)entry.getValue();
            ((ILayout) part.getModel()).setColor(new XmlColor(oldColor.getRed(), oldColor.getGreen(),
                    oldColor.getBlue()));

            // Same container-versus-other split as in primExecute, so each figure gets back the
            // color that execute replaced.
            if(part instanceof ContainerStepPart){
                ((ContainerStepPart)part).getContainerFigure().setBackgroundColor(new Color(Display.getDefault(),
                        oldColor.getRGB()));
            }
            else {
                ((AbstractGraphicalEditPart)part).getFigure().setBackgroundColor(new Color(Display.getDefault(), oldColor.getRGB()));
            }
        }
    }
}
