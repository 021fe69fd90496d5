/*
 * Supplies a draw2d border for leaf figures that gives the figure its margins as insets and a
 * gradient area one pixel in from the parent figure's sides. When connection dragging is switched
 * on, it also draws four arrowhead images around the parent figure. paint records the parent's
 * bounds and rebuilds a list of 40x40 hit rectangles, one per arrow. isPointInConnectionImage and
 * the drawer hit tests read that state, so they can only answer true after at least one paint.
 * Points passed to any hit test are first translated into coordinates relative to the parent
 * figure.
 */
package com.talrero.process.editor.figures;

import com.talrero.process.editor.ProcessEditorPlugin;

import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.runtime.Platform;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Insets;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Image;

public class LeafBorder extends GradientBorder {
    /**
     * Default margins are 10 on the left, right and top and 0 at the bottom; the Insets
     * constructor can replace all four, and getInsets returns them.
     */
    protected int leftMargin = 10;
    protected int rightMargin = 10;
    protected int topMargin = 10;
    protected int bottomMargin = 0;

    protected boolean drawBorder = true;

    protected static final int borderWidth = 0;

    // Arrowhead related image
    protected int connectionDragImageWidth;
    /**
     * Width and height are read from the image's bounds whenever an image is set through the
     * constructor or setConnectionDragImage.
     */
    protected int connectionDragImageHeight;
    protected Image connectionDragImage;
    /**
     * Controls whether the next paint draws the arrows and builds the hit rectangles.
     */
    protected boolean showConnectionDrag;
    protected Rectangle rectConnectionDrag;
    /**
     * Holds the hit rectangles in the order top, bottom, right, left; it is null until a paint
     * runs with showConnectionDrag on, and paint sets it back to null when the flag is off.
     */
    private List<Rectangle> portBounds;
    /**
     * Parent bounds captured by the last paint; the drawer hit tests return false while this is
     * still null.
     */
    protected Rectangle bounds;

    protected IFigure parentFigure;
    protected Rectangle rectBounds;

    /**
     * Loads the connector image and caches its size; arrows start hidden.
     */
    public LeafBorder(IFigure parentFigure) {
        super(false, 7);
        this.parentFigure = parentFigure;

        connectionDragImage = ProcessEditorPlugin.getDefault().getImage("16.connector.png");
        org.eclipse.swt.graphics.Rectangle rectImage = connectionDragImage.getBounds();
        connectionDragImageWidth = rectImage.width;
        connectionDragImageHeight = rectImage.height;
        showConnectionDrag = false;
    }

    /**
     * Differs from the one-argument constructor only in the drawBorder value.
     */
    public LeafBorder(IFigure parentFigure, boolean drawBroder) {
        this(parentFigure);
        this.drawBorder = drawBroder;
        showConnectionDrag = false;
    }

    /**
     * A non-null insets copies all four margins and turns drawBorder off; null keeps the default
     * margins and drawBorder true.
     */
    public LeafBorder(IFigure parentFigure, Insets insets) {
        this(parentFigure);

        if (insets != null) {
            drawBorder = false;
            topMargin = insets.top;
            bottomMargin = insets.bottom;
            rightMargin = insets.right;
            leftMargin = insets.left;
        }
    }

    @Override
    public void paint(IFigure figure, Graphics graphics, Insets insets) {
        bounds = this.parentFigure.getBounds();

        // With adjustment at 0, every arrow sits flush against the edge it belongs to.
        int adjustment = 0;
        // Only width and height (40x40) are used, so each hit area is a fixed 40x40 square
        // whatever the arrow image's size.
        org.eclipse.swt.graphics.Rectangle arrowDimensions = new org.eclipse.swt.graphics.Rectangle(
                connectionDragImage.getBounds().x, connectionDragImage.getBounds().y, 40, 40);

        // paint the connection drag arrow
        if (showConnectionDrag) {
            // The list is reused across paints and cleared so it never holds more than the four
            // current rectangles.
            if (portBounds == null) {
                portBounds = new LinkedList<Rectangle>();
            } else {
                portBounds.clear();
            }

            // paint the top drop arrow
            connectionDragImage = ProcessEditorPlugin.getDefault().getImage("arrowhead_up.png");
            // Centred above the top edge: for bounds (100,50,80,40) and a 16x16 image it draws at
            // (132,34), and the hit rectangle below starts at (120,10).
            graphics.drawImage(connectionDragImage, bounds.x + bounds.width / 2 - connectionDragImage.getBounds().width / 2,
                    bounds.y - connectionDragImage.getBounds().height + adjustment);
            portBounds.add(new Rectangle(bounds.x + bounds.width / 2 - arrowDimensions.width / 2,
                    bounds.y - arrowDimensions.height + adjustment, arrowDimensions.width, arrowDimensions.height));

            // paint the bottom drag arrow
            connectionDragImage = ProcessEditorPlugin.getDefault().getImage("arrowhead_down.png");
            // The image's top edge sits on the figure's bottom edge, horizontally centred.
            graphics.drawImage(connectionDragImage, bounds.x + bounds.width / 2 - connectionDragImage.getBounds().width / 2,
                    bounds.y + bounds.height - adjustment);
            portBounds.add(new Rectangle(bounds.x + bounds.width / 2 - arrowDimensions.width / 2,
                    bounds.y + bounds.height - adjustment, arrowDimensions.width, arrowDimensions.height));

            // paint the right drag arrow
            connectionDragImage = ProcessEditorPlugin.getDefault().getImage("arrowhead_right.png");
            // The image starts at the figure's right edge and is vertically centred.
            graphics.drawImage(connectionDragImage, bounds.x + bounds.width - adjustment,
                    bounds.y + bounds.height / 2 - connectionDragImage.getBounds().height / 2);
            portBounds.add(new Rectangle(bounds.x + bounds.width - adjustment,
                    bounds.y + bounds.height / 2 - arrowDimensions.height / 2, arrowDimensions.width, arrowDimensions.height));

            // paint the left drag arrow
            connectionDragImage = ProcessEditorPlugin.getDefault().getImage("arrowhead_left.png");
            // The image ends at the figure's left edge, so its x is the left edge minus the image
            // width.
            graphics.drawImage(connectionDragImage, bounds.x - connectionDragImage.getBounds().width + adjustment,
                    bounds.y + bounds.height / 2 - connectionDragImage.getBounds().height / 2);
            portBounds.add(new Rectangle(bounds.x - arrowDimensions.width + adjustment,
                    bounds.y + bounds.height / 2 - arrowDimensions.height / 2, arrowDimensions.width, arrowDimensions.height));
        } else {
            // With no list, isPointInConnectionImage returns false until a later paint runs with
            // the arrows shown.
            portBounds = null;
        }
    }

    @Override
    public Insets getInsets(IFigure figure) {
        // The Insets constructor takes top, left, bottom, right, in that order.
        return new Insets(topMargin, leftMargin, bottomMargin, rightMargin);
    }

    /**
     * paint reassigns this field to the arrowhead images while arrows are shown, so an image set
     * here is replaced on the next such paint.
     */
    public void setConnectionDragImage(Image compensationImage) {
        this.connectionDragImage = compensationImage;
        org.eclipse.swt.graphics.Rectangle rectImage = compensationImage.getBounds();
        connectionDragImageWidth = rectImage.width;
        connectionDragImageHeight = rectImage.height;
    }

    public boolean isPointInConnectionImage(int x, int y) {
        if (portBounds != null) {
            Point p = new Point(x, y);

            // The incoming point is converted into the parent figure's relative coordinates so it
            // can be compared with the stored rectangles.
            parentFigure.translateToRelative(p);
            for (Rectangle portBound : portBounds) {
                if (portBound.contains(p)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Nothing changes on screen or in hit testing until the next paint.
     */
    public void setShowConnectionDrag(boolean showConnectionDrag) {
        this.showConnectionDrag = showConnectionDrag;
    }

    @Override
    protected Rectangle getGradientRect() {
        // Reads the parent's current bounds rather than the ones stored by paint.
        Rectangle bounds = parentFigure.getBounds();
        this.rectBounds = new Rectangle();
        // One pixel is dropped on each side: bounds (10,20,100,40) give (11,20,98,40).
        rectBounds.x = bounds.x + 1;
        rectBounds.y = bounds.y;
        rectBounds.width = bounds.width - 2;
        rectBounds.height = bounds.height;

        // shrink the height by one pixel on GTK
        if (Platform.getWS().equals("gtk")) {
            rectBounds.height = rectBounds.height - 1;
        }

        return rectBounds;
    }

    @Override
    public boolean isPointInTopDrawer(int x, int y) {
        // With no top marker there is no drawer image to hit.
        if (getTopMarker() == null) {
            return false;
        }

        // bounds is only set once the border has been painted
        if (this.bounds == null) {
            return false;
        }

        Point p = new Point(x, y);
        parentFigure.translateToRelative(p);

        Image image = getTopImage();
        org.eclipse.swt.graphics.Rectangle imageSize = image.getBounds();
        // The top drawer image sits one pixel right of and three pixels below the figure's
        // top-left corner, with the image's own size.
        int imageX = this.bounds.x + 1;
        int imageY = this.bounds.y + 1 + 2;
        Rectangle imageBounds = new Rectangle(imageX, imageY, imageSize.width, imageSize.height);

        return imageBounds.contains(p);
    }

    @Override
    public boolean isPointInBottomDrawer(int x, int y) {
        if (getBottomMarker() == null) {
            return false;
        }

        // bounds is only set once the border has been painted
        if (this.bounds == null) {
            return false;
        }

        Point p = new Point(x, y);
        parentFigure.translateToRelative(p);

        Image image = getBottomImage();
        org.eclipse.swt.graphics.Rectangle imageSize = image.getBounds();
        int imageX = this.bounds.x + 1; //+1 to avoid the border
        // Same x as the top drawer but 12 pixels lower: for bounds.y 50 the top image starts at y
        // 53 and the bottom one at y 65.
        int imageY = this.bounds.y + 1 + 2 + 12;
        Rectangle imageBounds = new Rectangle(imageX, imageY, imageSize.width, imageSize.height);

        return imageBounds.contains(p);
    }

    public boolean isDrawBorder() {
        return drawBorder;
    }

    public void setDrawBorder(boolean drawBorder) {
        this.drawBorder = drawBorder;
    }
}
