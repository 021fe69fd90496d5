/*
 * Image figure that also holds an ImageDescriptor. The descriptor is only stored and returned; it
 * is not used to build the image that is shown.
 */
package com.talrero.process.editor.figures;

import org.eclipse.draw2d.ImageFigure;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;

public class DebugStatusFigure extends ImageFigure {
	
	private ImageDescriptor imgDesc;
	
	public DebugStatusFigure(Image img){
		super(img);
	}
	
	public DebugStatusFigure(Image img, int position){
		super(img, position);
	}
	
	public void setImageDescriptor(ImageDescriptor imgDesc) {
		this.imgDesc = imgDesc;		
	}
	
	public ImageDescriptor getImageDescriptor() {
		return this.imgDesc;		
	}	
}
