/*
 * An ImageFigure that also carries an ImageDescriptor set by its caller. The descriptor is only
 * stored and returned; painting uses just the image.
 */
package com.talrero.process.editor.figures;

import org.eclipse.draw2d.ImageFigure;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;

public class StageFigure extends ImageFigure {
    
    private ImageDescriptor imgDesc;

    public StageFigure(Image img) {
        super(img);
    }

    public StageFigure(Image img, int position) {
        super(img, position);
    }
    
    public void setImageDescriptor(ImageDescriptor desc) {
        imgDesc = desc;
    }
    
    public ImageDescriptor getImageDescriptor() {
        return imgDesc;
    }

}
