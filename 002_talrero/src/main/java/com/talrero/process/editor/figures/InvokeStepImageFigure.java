/*
 * Paints an invoke step as an SVG image with up to three images drawn over it: a type badge near
 * the top-left, a marker overlay on the bottom edge and a process handler image near the
 * top-right. Offsets come from insets of 4% of the client area's width and 6% of its height. Each
 * paint records where the marker was drawn so isPointOnMarker can hit-test mouse positions. The
 * image setters revalidate and repaint so a change shows at once.
 */
package com.talrero.process.editor.figures;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Image;

public class InvokeStepImageFigure extends SVGFigure {
    private Image typeBadgeImage;  
    private Image ornamentImage;
    private boolean showStepLockImage;
    private Image markerOverlay;
	private Image processHandlerImage;
	private Rectangle markerBounds;
    
    public InvokeStepImageFigure( String imageUri )
    {
    	this.showStepLockImage = false;
        if (imageUri != null && !imageUri.equals(""))
            this.setURI(imageUri);
    }

    @Override
    protected void paintFigure( Graphics graphics )
    {
        super.paintFigure(graphics);
        Rectangle area = this.getClientArea();
        
        // Truncated to whole pixels; a 100 by 50 area gives insetW 4 and insetH 3.
        int insetW = new Double(area.width*0.04).intValue();
        int insetH = new Double(area.height*0.06).intValue();
        
        if (this.getTypeBadgeImage() != null)
        {
            int x = area.x+insetH;
            int y = area.y+insetW;
            graphics.drawImage(this.getTypeBadgeImage(), x, y);
        }
        
        if(markerOverlay != null && !markerOverlay.isDisposed()) {
	        Dimension imageSize = getImageSize(markerOverlay);
	        
		    // Uses the figure bounds, not the client area: the image is centred on the
		    // bottom-centre point and raised by its height plus insetH. For a bottom point of
		    // (150, 200) and a 16 by 16 image with insetH 3, it is drawn at (142, 181).
		    int x = this.bounds.getBottom().x - (imageSize.width / 2);
		    int y = this.bounds.getBottom().y - imageSize.height - insetH;
		    
		    graphics.drawImage(markerOverlay, x, y);
		    
		    // The rectangle uses the image data size and is kept until the next paint, so hit
		    // tests match the last drawn position.
		    markerBounds = new Rectangle(x, y, markerOverlay.getImageData().width, markerOverlay.getImageData().height);
        }
        
        if (processHandlerImage != null)
        {
        	Dimension imageSize = getImageSize(processHandlerImage);
            	
            // Right-aligns the image: client right edge minus image width minus insetW.
            int x = area.width-imageSize.width+area.x-insetW;
            int y = area.y+insetH;
            graphics.drawImage(processHandlerImage, x, y);
        }
    }

    public boolean isPointOnMarker(Point mouseLoc) {
    	// Returns false until a paint has recorded bounds, or once the marker is cleared or
    	// disposed.
    	if(markerOverlay != null && !markerOverlay.isDisposed() && this.markerBounds != null) {
    		return markerBounds.contains(mouseLoc);
    	}
    	
    	return false;
    }
    
	 public void setMarkers(Image markers) {
	        markerOverlay = markers;
	        this.revalidate();
	        this.repaint();
	  }
    
	public Image getMarkers() {
		return markerOverlay;
	}
	
	public void setProcessHandlerImage(Image handlerImage) {
		processHandlerImage = handlerImage;
		this.revalidate();
		this.repaint();
	}
    
	public void setShowStepLockImage(boolean b)
	{
		 showStepLockImage = b;	
	}
	
	 public boolean showStepLockImage()
	 {
		return showStepLockImage;		 
	 }
	
	public void setTypeBadgeImage( Image image )
    {
        this.typeBadgeImage = image;
        this.revalidate();
        this.repaint();
    }
    
    public void setOrnamentImage( Image ornamentImage )
    {
        this.ornamentImage = ornamentImage;
        this.revalidate();
        this.repaint();
    }
    
    protected Image getOrnamentImage()
    {
        return ornamentImage;
    }
    
    protected Image getTypeBadgeImage()
    {
        return typeBadgeImage;
    }
    
    private Dimension getImageSize(Image image) {
    	return new Rectangle(image.getBounds()).getSize();
    }
}
