/*
 * Paints the outline, drawer markers and a strip of status decorations for a step figure, and
 * records where these were placed so later hit tests can find them. The constructor loads the
 * images from the plugin. Each paint first reads the owning figure's bounds. It then draws the
 * left shadow and the top and bottom marker images supplied by the superclass, then a rounded or
 * half-square outline, and finally composes the decorations into one image. The hit tests read
 * bounds and rectCollapseClick as the last paint left them, so their answers follow the most
 * recent paint. Values set through the setters take effect only when paint next runs.
 */
package com.talrero.process.editor.figures;

import com.talrero.process.editor.ProcessEditorPlugin;

import java.util.LinkedList;

import org.eclipse.core.resources.IMarker;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Insets;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.jface.resource.ColorRegistry;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;

public class CollapsableLeafBorder extends GradientBorder {

    /**
     * Size of the collapse-click image, taken from its bounds in the constructor and in
     * setCollapseClickImage; paint uses the width to place the timeout image.
     */
    private int collapseClickImageWidth;
    private int collapseClickImageHeight;
    private Image collapseClickImage;
    private Image loopConditionImage;
    private Image compensationMarker;
    private Image timeoutImage;
    /**
     * Area of the decoration strip drawn by the last paint, in the same coordinates as the parent
     * figure's bounds; isPointInCollapseImage tests against it.
     */
    private Rectangle rectCollapseClick;
    /**
     * Shared by every instance; insets the strip from the top-right corner on both axes for
     * container figures.
     */
    private static int collapseIconOffset = 3;
    private boolean showLoopCondition = false;
    private boolean showCompensationMarker = false;
    private boolean showTimeout = false;
    private int titleBarHeight = 20;
    private int rightCornerEasement = 24;
    private Image stepLockImage;
    private boolean showStepLockImage = false;
    /**
     * Parent figure bounds captured at the start of each paint; the drawer hit tests return false
     * while it is still null.
     */
    protected Rectangle bounds;
    protected IFigure parentFigure;
    /**
     * Outline rectangle from the last paint: starts one pixel right of bounds, is two pixels
     * narrower and two shorter, and keeps the same top.
     */
    protected Rectangle rectBounds;
    protected boolean drawBorder = true;
    /**
     * Composed decoration image owned by this border; paint disposes the previous one before
     * creating the next, so only one native image is held at a time.
     */
    private Image markers = null;

	private boolean errorHandler;

	private boolean cancelHandler;

	private boolean timeoutHandler = false;

	private String truncatedName;

    public CollapsableLeafBorder(IFigure parentFigure) {
        super(false, 7);
        this.parentFigure = parentFigure;
        collapseClickImage = ProcessEditorPlugin.getDefault().getImage("10.minimize.png");
        loopConditionImage = ProcessEditorPlugin.getDefault().getImage("Loop_10x11.png");
        compensationMarker = ProcessEditorPlugin.getDefault().getImage("Compensation_9x8.png");
        timeoutImage = ProcessEditorPlugin.getDefault().getImage("Loop_10x11.png");
        // Cache the image size once so paint does not query the image on every repaint.
        org.eclipse.swt.graphics.Rectangle imageSize = collapseClickImage.getBounds();
        this.collapseClickImageWidth = imageSize.width;
        this.collapseClickImageHeight = imageSize.height;
        stepLockImage = ProcessEditorPlugin.getDefault().getImage("10.maximize.png");
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.talrero.process.editor.figures.GradientBorder#paint(org.eclipse.draw2d.IFigure,
     *      org.eclipse.draw2d.Graphics, org.eclipse.draw2d.geometry.Insets)
     */
    @Override
    public void paint(IFigure figure, Graphics graphics, Insets insets) {
        // Bounds are read again on every paint, so the decorations follow the figure when it moves
        // or resizes.
        bounds = parentFigure.getBounds();
        ColorRegistry registry = ProcessEditorPlugin.getDefault().getColorRegistry();
        graphics.setForegroundColor(registry.get("activityBorder"));

        int arcSize = 7;

        boolean needSquareCorners = false;
        Rectangle oldClip = new Rectangle();
        // Saved so each clipped drawing below can put the original clip back afterwards.
        oldClip = graphics.getClip(oldClip);

        IMarker topMarker = this.getTopMarker();
        IMarker bottomMarker = this.getBottomMarker();

        Rectangle clippingRect;

        // Draw the left shadow
        if (topMarker != null || bottomMarker != null) {
            // Clip to a one-pixel column at the left edge so that only part of the small rounded
            // rectangle shows: 13 pixels from the top when only a top marker exists, 13 pixels
            // starting 12 down when only a bottom marker exists, and 26 pixels when both exist.
            if (bottomMarker == null) {
                clippingRect = new Rectangle(bounds.x, bounds.y, 1, 13);
            } else if (topMarker == null) {
                clippingRect = new Rectangle(bounds.x, bounds.y + 12, 1, 13);
            } else {
                clippingRect = new Rectangle(bounds.x, bounds.y, 1, 26);
            }
            graphics.setClip(clippingRect);
            graphics.drawRoundRectangle(new Rectangle(bounds.x + 1, bounds.y, 2, 24), 7, 7);
            graphics.setClip(oldClip);

            // With a single marker, this draws one pixel at y + 12, which closes the seam between
            // the two 12-pixel slots.
            if (bottomMarker == null || topMarker == null) {
                graphics.drawLine(bounds.x + 1, bounds.y + 12, bounds.x + 1, bounds.y + 12);
            }
        }

        // Draw the marker(s) if any
        Image markerImage = getTopImage();
        if (markerImage != null) {
            int x = bounds.x + 1;
            int y = bounds.y + 1;
            graphics.drawImage(markerImage, x, y);
            // A marker image sits flush in the left corner, so the outline's left corners must be
            // drawn square.
            needSquareCorners = true;
        }

        markerImage = getBottomImage();
        if (markerImage != null) {
            int x = bounds.x + 1;
            int y = bounds.y + 1 + 12;
            graphics.drawImage(markerImage, x, y);
            needSquareCorners = true;
        }

        rectBounds = new Rectangle();
        rectBounds.x = bounds.x + 1;
        rectBounds.y = bounds.y;
        rectBounds.width = bounds.width - 2;
        rectBounds.height = bounds.height - 2;

        // Example: a bounds width of 100 gives a rectBounds width of 98. The right clip starts 49
        // pixels in and is 51 wide, and the left clip is 50 wide, so the two halves overlap by one
        // pixel and no gap shows between the rounded and square halves.
        if (needSquareCorners) {
            // Clip out the right half of the rectangle
            clippingRect = new Rectangle(rectBounds.x + rectBounds.width / 2, rectBounds.y, rectBounds.width / 2 + 2,
                    rectBounds.height + 1);
            graphics.setClip(clippingRect);

            // Draw a right round rect based on the full rect bounds
            graphics.drawRoundRectangle(rectBounds, arcSize, arcSize);

            // Clip out just the left half of the rectangle
            clippingRect = new Rectangle(rectBounds.x, rectBounds.y, rectBounds.width / 2 + 1, rectBounds.height + 1);
            graphics.setClip(clippingRect);

            // Draw a square rectangle (corners will be square)
            graphics.drawRectangle(rectBounds);

            graphics.setClip(oldClip);
        } else {
            // drawBorder only affects the outline when there are no markers; with markers, the
            // half-square outline is always drawn.
            if (drawBorder) {
                graphics.drawRoundRectangle(rectBounds, arcSize, arcSize);
            }
        }
        // Icons are added in a fixed order: timeout, error, cancel, compensation, loop, and then a
        // collapse icon for container figures or an expand icon otherwise. That last icon is
        // always added, so the list is never empty.
        LinkedList<ImageDescriptor> overlays = new LinkedList<ImageDescriptor>();
        if (isTimeoutHandler()) {
			overlays.add(ProcessEditorPlugin.getDefault().getImageDescriptor("ProcWide_Decoration_Timeout_6x10.png"));
		}
        if (isErrorHandler()) {
			overlays.add(ProcessEditorPlugin.getDefault().getImageDescriptor("ProcWide_Decoration_Error_7x10.png"));
		}
        if (isCancelHandler()) {
			overlays.add(ProcessEditorPlugin.getDefault().getImageDescriptor("ProcWide_Decoration_TimeOut_9x9.png"));
		}
        
        if (showCompensationMarker()) {
        	overlays.add(ProcessEditorPlugin.getDefault().getImageDescriptor("Compensation_9x8.png"));
        }
        
        if (showLoopCondition()) {
        	overlays.add(ProcessEditorPlugin.getDefault().getImageDescriptor("Loop_10x11.png"));
        }
		if (parentFigure instanceof ContainerStepFigure) {
			overlays.add(ProcessEditorPlugin.getDefault().getImageDescriptor("Collapse_9x9.png"));
		} else {
			overlays.add(ProcessEditorPlugin.getDefault().getImageDescriptor("Expand_9x9.png"));
		}
        
        ImageDescriptor[] desc = new ImageDescriptor[overlays.size()];
        MarkerImageDescriptor markersDescriptor = new MarkerImageDescriptor(overlays.toArray(desc));
        // Free the native SWT image from the previous paint before it is replaced.
        if (markers != null && !markers.isDisposed()) {
			markers.dispose();
		}
        markers = markersDescriptor.createImage();
        // Container figures get the strip at the top-right corner, inset by collapseIconOffset.
        // Other figures get it centred on the bottom edge and raised 10 pixels. Example: bounds
        // (0,0,120,80) and a 30x9 strip give (87,3) for a container; for a leaf, the bottom point
        // (60,80) gives (45,66).
        if (parentFigure instanceof ContainerStepFigure) {
			int collapseImageOffset = bounds.getTopRight().y + collapseIconOffset;
			// Place it in the upper right hand corner of the figure bounds
			rectCollapseClick = new Rectangle(bounds.getTopRight().x - markers.getImageData().width
                    - collapseIconOffset, collapseImageOffset, markers.getImageData().width,
                    markers.getImageData().height);
		} else {
			rectCollapseClick = new Rectangle(bounds.getBottom().x - markers.getImageData().width / 2, bounds.getBottom().y - markers.getImageData().height / 2 - 10,
					markers.getImageData().width, markers.getImageData().height);
		}
        graphics.drawImage(markers, rectCollapseClick.x, rectCollapseClick.y);

        // The timeout image is drawn at the top edge, left of the strip, at three collapse-image
        // widths plus 8 pixels in from the right edge.
        if (parentFigure instanceof ContainerStepFigure && showTimeout()) {
            // Place it in the upper right hand corner of the figure bounds
            rightCornerEasement += 12;
            graphics.drawImage(timeoutImage, new Point(bounds.getTopRight().x - collapseClickImageWidth * 3 - 8, bounds
                    .getTopRight().y));

        }

    }

    /**
     * Also updates the cached size, so the new width changes where paint next places the timeout
     * image.
     */
    public void setCollapseClickImage(Image collapseImage) {
        collapseClickImage = collapseImage;
        org.eclipse.swt.graphics.Rectangle imageSize = collapseImage.getBounds();
        collapseClickImageWidth = imageSize.width;
        collapseClickImageHeight = imageSize.height;
    }

    /**
     * The point must be in the parent figure's coordinates, because rectCollapseClick was computed
     * from the parent's bounds during paint.
     */
    public boolean isPointInCollapseImage(int x, int y) {
        Point p = new Point(x, y);
        return rectCollapseClick.contains(p);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.draw2d.LineBorder#getInsets(org.eclipse.draw2d.IFigure)
     */
    @Override
    public Insets getInsets(IFigure figure) {
        // Zero insets mean the border reserves no space, so the figure's client area is not shrunk
        // and the decorations are drawn over the edges of its content.
        return new Insets(0, 0, 0, 0);
    }

    public void setShowLoopCondition(boolean showLoopCondition) {
        this.showLoopCondition = showLoopCondition;
    }

    public boolean showLoopCondition() {
        return showLoopCondition;
    }

    public void setShowCompensationMarker(boolean showCompensationMarker) {
        this.showCompensationMarker = showCompensationMarker;
    }

    public boolean showCompensationMarker() {
        return showCompensationMarker;
    }

    public void setShowTimeout(boolean showTimeout) {
        this.showTimeout = showTimeout;
    }

    public boolean showTimeout() {
        return showTimeout;
    }

    public int getTitleBarHeight() {
        return titleBarHeight;
    }

    public void setTitleBarHeight(int titleBarHeight) {
        this.titleBarHeight = titleBarHeight;
    }
    
    public void setTruncatedName(String name) {
    	this.truncatedName = name;
    }
    
    public String getTruncatedName() {
    	return this.truncatedName;
    }

    public void setShowStepLockImage(boolean show) {
        showStepLockImage = show;
    }

    public boolean showStepLockImage() {
        return showStepLockImage;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.talrero.process.editor.figures.GradientBorder#isPointInTopDrawer(int,
     *      int)
     */
    @Override
    public boolean isPointInTopDrawer(int x, int y) {
        // Returns false when there is no top marker or no paint has run yet. Otherwise the point
        // is converted to the parent's relative coordinates and tested against a box the size of
        // the top marker image, starting at bounds.y + 3.
        if (this.getTopMarker() == null) {
			return false;
		}
        if (bounds == null) {
			return false;
		}
        Point p = new Point(x, y);
        parentFigure.translateToRelative(p);
        Image image = getTopImage();
        org.eclipse.swt.graphics.Rectangle imageSize = image.getBounds();

        int imageX = bounds.x + 1;
        int imageY = bounds.y + 1 + 2;
        Rectangle imageBounds = new Rectangle(imageX, imageY, imageSize.width, imageSize.height);
        return imageBounds.contains(p);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.talrero.process.editor.figures.GradientBorder#isPointInBottomDrawer(int,
     *      int)
     */
    @Override
    public boolean isPointInBottomDrawer(int x, int y) {
        // Same test as isPointInTopDrawer, with the box moved down 12 pixels to match the bottom
        // marker's offset in paint.
        if (this.getBottomMarker() == null) {
			return false;
		}
        if (bounds == null) {
			return false;
		}
        Point p = new Point(x, y);
        parentFigure.translateToRelative(p);
        Image image = getBottomImage();
        org.eclipse.swt.graphics.Rectangle imageSize = image.getBounds();

        int imageX = bounds.x + 1;
        int imageY = bounds.y + 1 + 2 + 12;
        Rectangle imageBounds = new Rectangle(imageX, imageY, imageSize.width, imageSize.height);
        return imageBounds.contains(p);
    }

    public boolean isDrawBorder() {
        return drawBorder;
    }

    public void setDrawBorder(boolean drawBorder) {
        this.drawBorder = drawBorder;
    }

	/**
	 * The three handler flags choose which decoration icons paint adds to the strip; a change
	 * shows only after the next repaint.
	 */
	public boolean isErrorHandler() {
		return errorHandler;
	}

	public void setErrorHandler(boolean errorHandler) {
		this.errorHandler = errorHandler;
	}

	public boolean isCancelHandler() {
		return cancelHandler;
	}

	public void setCancelHandler(boolean cancelHandler) {
		this.cancelHandler = cancelHandler;
	}

	public boolean isTimeoutHandler() {
		return timeoutHandler;
	}

	public void setTimeoutHandler(boolean timeoutHandler) {
		this.timeoutHandler = timeoutHandler;
	}

}
