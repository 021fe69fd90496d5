/*
 * Combines several image descriptors into one image laid out left to right with a 2-pixel gap, all
 * top-aligned at y 0. getSize adds up the widths and gaps, drops the trailing gap and uses the
 * tallest height. drawCompositeImage places each image after the previous one's width plus the
 * gap. With a null or empty array, getSize returns null and nothing is drawn.
 */
package com.talrero.process.editor.figures;

import java.util.Arrays;

import org.eclipse.jface.resource.CompositeImageDescriptor;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;

public class MarkerImageDescriptor extends CompositeImageDescriptor {

    ImageDescriptor[] overlays;
    int gap = 2;

    public MarkerImageDescriptor(ImageDescriptor[] overlays) {
        this.overlays = overlays;
    }

    @Override
    protected void drawCompositeImage(int width, int height) {
        if (overlays != null && overlays.length > 0) {
            ImageData newImgId = null;
            int ox = 0;
            int oy = 0;
            int priorImgW = 0;
            for (int i = 0; i < overlays.length; i++) {
                ImageDescriptor overlay = overlays[i];
                int newPos = 0;

                if (i > 0) {
                    // Offsets add up: widths 16 and 10 put the second image at 18 and a third at
                    // 18+10+2=30.
                    newPos = priorImgW + gap;
                }
                ox = ox + newPos; // for multi images, increase the xpos by the gap
                newImgId = overlay.getImageData();
                drawImage(newImgId, ox, oy);

                priorImgW = newImgId.width;
            }
        }
    }

    @Override
    protected Point getSize() {
        if (overlays != null && overlays.length > 0) {
            int ox = 0;
            int[] heights = new int[overlays.length];
            for (int i = 0; i < overlays.length; i++) {
                ImageDescriptor overlay = overlays[i];
                ox = ox + overlay.getImageData().width + gap; // calculate factoring gap
                heights[i] = overlay.getImageData().height;
            }

            // return the correct size without the last gap spacing.
            Arrays.sort(heights);
            return new Point(ox - gap, heights[heights.length - 1]);
        }

        return null;
    }
}
