package com.talrero.process.editor.figures;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Insets;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;

/**
 * A figure representing a task step, optionally decorated with an ornament,
 * a type badge, a marker overlay and a process handler image.
 */
public class TaskFigure extends GradientFigure
{

    /** The image to place in the top left corner of the step's body. */
    private Image typeBadgeImage;

    /* The image that represents this step */
    private Image ornamentImage;
    
    /** the image for the markers, like the terminte icon. */
    private Image markerOverlay;
    
    /** the image for the manual and stencil badges */
    private Image processHandlerImage;

    /**
     * When false the ornament is skipped, even if an image is set.
     */
    private boolean paintOrnament;

    public TaskFigure(Image ornamentImage, Image typeBadgeImage, boolean paintOrnament)
    {
        this.ornamentImage = ornamentImage;
        this.typeBadgeImage = typeBadgeImage;
        this.paintOrnament = paintOrnament;
    }

    public void updateImages(Image ornamentImage, Image typeBadgeImage, boolean paintOrnament)
    {
        this.ornamentImage = ornamentImage;
        this.typeBadgeImage = typeBadgeImage;
        this.paintOrnament = paintOrnament;
        // revalidate comes before repaint so the layout is up to date when the figure is drawn
        // again.
        this.revalidate();
        this.repaint();
    }
    
    /**
     * Returns an object that represents how big this figure would like to be.
     * This is a fixed base size expanded by the figure's insets.
     *
     * @param wHint
     *            Additional width hint (ignored)
     * @param hHint
     *            Additional height hint (ignored)
     * @return A general purpose class representing the desired dimensions of this
     *         figure
     */
    public Dimension getPreferredSize(int wHint, int hHint)
    {
        // The fixed base is 83x53; insets of 2 on every side give 87x57. Both hints are ignored.
        Dimension baseSize = new Dimension(83, 53);

        if (getInsets() == NO_INSETS)
        {
            return baseSize;
        }

        Insets i = getInsets();

        return (baseSize.getExpanded(i.getWidth(), i.getHeight()));
    }
    
    /**
     * Paints this figure. This method is overridden to paint the centered
     * ornament image and the badge, marker and handler images.
     * 
     * @param graphics
     *            the graphics object used for painting
     */
    @Override
    protected void paintFigure(Graphics graphics)
    {
        // The state is pushed so the antialias and alpha changes do not leak into later painting;
        // the popState at the end undoes them.
        graphics.pushState();
        graphics.setAntialias(SWT.ON);

        super.paintFigure(graphics);

        // Annotation images
        Rectangle area = this.getBounds().getCopy();
        
        if (getOrnamentImage() != null && paintOrnament) {
            Dimension imageSize = getImageSize(getOrnamentImage());
            // Centres the ornament: a 100x60 area with a 20x20 image at (0,0) draws it at (40,20).
            int y = (area.height - imageSize.height) / 2 + area.y;
            int x = (area.width - imageSize.width) / 2 + area.x;
            graphics.drawImage(getOrnamentImage(), x, y);
        }
        
        if (getTypeBadgeImage() != null)
        {
            // The badge sits 5 px from the left and 4 px from the top, drawn at alpha 150 of 255.
            Dimension insets = new Dimension(5, 4);
            Dimension imageSize = getImageSize(getTypeBadgeImage());
            int y = area.y + insets.height;
            int x = area.x + insets.width;
            graphics.setAlpha(150);

            graphics.drawImage(getTypeBadgeImage(), x, y);
            // Alpha is reset to fully opaque before the overlays that follow.
            graphics.setAlpha(255);
        }

        // Marker overlay, centered just above the bottom edge
        if (markerOverlay != null && !markerOverlay.isDisposed())
        {
        	// The marker is centred on the bottom edge and lifted 4 px above it.
        	graphics.drawImage(markerOverlay, bounds.getBottom().x - markerOverlay.getImageData().width/2, 
        			                          bounds.getBottom().y - markerOverlay.getImageData().height - 4);
        }

        if(processHandlerImage != null)
        {
	        Dimension insets = new Dimension(4, 4);
	        Dimension imageSize = getImageSize(processHandlerImage);
	        int y = area.y + insets.height;
	        // The handler image is right-aligned with a 4 px inset: an area 100 wide with a 16 px
	        // image puts it at area.x+80.
	        int x = area.width - imageSize.width + area.x - insets.width;
	        graphics.drawImage(processHandlerImage, x, y);
        }
        
        graphics.popState();
    }

    public boolean isPointOnMarker(Point mouseLoc)
    {
    	if (markerOverlay != null && !markerOverlay.isDisposed())
    	{
    		// The hit box uses coordinates relative to the figure, unlike the absolute bounds used
    		// in paintFigure, and it includes the 4 px gap below the marker.
    		Rectangle overlayRect = new Rectangle(((bounds.width - markerOverlay.getImageData().width)/2), 
                    bounds.height - markerOverlay.getImageData().height - 4, 
                    markerOverlay.getImageData().width, markerOverlay.getImageData().height + 4);
    		return overlayRect.contains(mouseLoc);
    	}
    	return false;
    }
    
    public void setMarkers(Image markers)
    {
    	this.markerOverlay = markers;
    }
    
    public Image getMarkers()
    {
    	return this.markerOverlay;
    }
    
    public void setProcessHandlerImage(Image handlerImage)
    {
    	this.processHandlerImage = handlerImage;
    }
    

    /**
     * Neither setter repaints; use updateImages when the change must show at once.
     */
    void setTypeBadgeImage(Image typeBadgeImage)
    {
        this.typeBadgeImage = typeBadgeImage;
    }

    void setOrnamentImage(Image ornamentImage)
    {
        this.ornamentImage = ornamentImage;
    }
    
    protected Image getOrnamentImage()
    {
        return this.ornamentImage;
    }
    
    protected Image getTypeBadgeImage()
    {
        return this.typeBadgeImage;
    }
    
    
    /**
     * Compute the dimensions of the image.
     * 
     * @param image
     *            the image to compute the size for
     * 
     * @return the dimensions of the image
     */
    private Dimension getImageSize(Image image)
    {
        return new Rectangle(image.getBounds()).getSize();
    }
}
