/*
 * Sets the label color of the selected pools and swimlanes to one RGB value, as an undoable
 * command. primExecute walks the selection and, for each swimlane or pool edit part, saves the
 * current label color as an SWT Color keyed by that part. It then writes the new color as an
 * XmlColor. undo writes each saved color back, choosing the model type from the part type. dispose
 * and finalize release the saved SWT colors.
 */
package com.talrero.process.editor.commands;

import com.softwareag.process.common.model.INode;
import com.talrero.core.xml.IXmlColor;
import com.talrero.core.xml.XmlColor;
import com.talrero.process.editor.figures.PoolEditPart;
import com.talrero.process.editor.figures.SwimlanePart;
import com.talrero.process.model.IPoolStep;
import com.talrero.process.model.ISwimlane;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.commands.Command;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

public class LabelColorChooserCommand extends Command {
	RGB newColor;
	StructuredSelection selected;
	
	/**
	 * Each edit part has at most one entry; on redo, put replaces the entry with the color read at
	 * that moment, which after an undo is the original color.
	 */
	HashMap<EditPart, Color>oldColors = new HashMap<EditPart, Color>();
	
	public LabelColorChooserCommand(StructuredSelection selected, RGB color, String title){
		super(title);
		setDebugLabel("Choose Color");
		this.selected = selected;
		this.newColor = color;
	}
	
	public void execute(){
		primExecute();
	}
	
	public void primExecute(){
		List parts = this.selected.toList();
		for(int i=0; i<parts.size(); i++){
			EditPart part = (EditPart)parts.get(i);
			// Other kinds of edit part in the selection are skipped and get no entry, so undo
			// leaves them alone.
			if(part instanceof SwimlanePart || part instanceof PoolEditPart){
				INode st = (INode)part.getModel();
		  	Color oldColor = null;
		  	// For a pool step, the label color belongs to its pool and not to the step itself.
		  	if(st instanceof IPoolStep){
		    	IXmlColor oldXmlColor = ((IPoolStep)st).getPool().getLabelColor();
					// The color components are copied into a new SWT Color, which holds a display
					// resource until it is disposed.
					oldColor = new Color(Display.getDefault(), oldXmlColor.getR(), oldXmlColor.getG(), oldXmlColor.getB());
					oldColors.put(part, oldColor);
					((IPoolStep)st).getPool().setLabelColor(new XmlColor(newColor.red,newColor.green,newColor.blue));
		    }
				else if(st instanceof ISwimlane){
		    	IXmlColor oldXmlColor = ((ISwimlane)st).getLabelColor();
					oldColor = new Color(Display.getDefault(), oldXmlColor.getR(), oldXmlColor.getG(), oldXmlColor.getB());
					oldColors.put(part, oldColor);
					((ISwimlane)st).setLabelColor(new XmlColor(newColor.red,newColor.green,newColor.blue));
				}
		  }
		}
	}
	
	public void redo(){
		primExecute();
	}
	
	public void undo(){
		Set<Map.Entry<EditPart, Color>> parts = oldColors.entrySet();
		Iterator<Map.Entry<EditPart, Color>> iter = parts.iterator();
		while (iter.hasNext()) {
			Map.Entry entry = iter.next();
			EditPart part = (EditPart) entry.getKey();
			Color oldColor = (Color) entry.getValue();
			// The casts follow the part type: a SwimlanePart's model is treated as ISwimlane and a
			// PoolEditPart's model as IPoolStep, matching the branches in primExecute.
			if(part instanceof SwimlanePart){
				((ISwimlane)part.getModel()).setLabelColor(new XmlColor(oldColor.getRed(), oldColor.getGreen(), oldColor.getBlue()));
			} else if(part instanceof PoolEditPart){
				((IPoolStep)part.getModel()).getPool().setLabelColor(new XmlColor(oldColor.getRed(), oldColor.getGreen(), oldColor.getBlue()));
			}
		}
	}

	@Override
	public void dispose() {
		super.dispose();
		
		Set<Map.Entry<EditPart, Color>> parts = oldColors.entrySet();
		Iterator<Map.Entry<EditPart, Color>> iter = parts.iterator();
		while (iter.hasNext()) {
			Map.Entry entry = iter.next();
			EditPart key = (EditPart) entry.getKey();
			Color oldColor = (Color) entry.getValue();
			oldColor.dispose();
		}
	}

	@Override
	protected void finalize() throws Throwable{
		super.finalize();
		Set<Map.Entry<EditPart, Color>> parts = oldColors.entrySet();
		Iterator<Map.Entry<EditPart, Color>> iter = parts.iterator();
		while (iter.hasNext()) {
			Map.Entry entry = iter.next();
			EditPart key = (EditPart) entry.getKey();
			Color oldColor = (Color) entry.getValue();
			oldColor.dispose();
		}
	}
}
