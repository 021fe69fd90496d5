/*
 * Renders edit part figures from the process canvas into an offscreen SWT image, either for the
 * whole diagram or for a chosen set of steps. setUpGraphics allocates the image and its GC sized
 * to a bounding rectangle. renderToGraphics shifts the drawing so that the rectangle's corner
 * lands at the image origin, then paints the figures. getImage and getImageDescriptor hand out the
 * result. The image and GC live in fields across these calls and are released by either
 * disposeGraphics method, so a load must come before getImageDescriptor and disposal after use.
 */
package com.talrero.process.editor.ui.render;

import com.talrero.process.editor.ProcessEditor;
import com.talrero.process.editor.figures.ContainerPart;
import com.talrero.process.editor.figures.PoolEditPart;
import com.talrero.process.model.IPool;
import com.talrero.process.model.IStep;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.SWTGraphics;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;

public class CanvasImageRenderer extends CanvasRenderer{

	/**
	 * Offscreen target created by setUpGraphics; null until the first load and again after
	 * disposal.
	 */
	private Image image;
	private GC gc;

	public CanvasImageRenderer(IEditorPart editorPart) {
		super(editorPart);
	}

	@Override
	protected Graphics setUpGraphics(int width, int height) {
		Display display = Display.getDefault();
		// The image is exactly the size of the given rectangle, so anything outside it after
		// translation is clipped.
		image = new Image(display, new Rectangle(0, 0, width, height));
		gc = new GC(image);
		return new SWTGraphics(gc);
	}

	@Override
	protected void disposeGraphics(Graphics g) {
		super.disposeGraphics(g);
		if (image != null && !image.isDisposed()) {
			image.dispose();
			image = null;
		}
		if (gc != null && !gc.isDisposed()) {
			gc.dispose();
			gc = null;
		}
	}

	protected void disposeGraphics(){
		if (image != null && !image.isDisposed()) {
			image.dispose();
			image = null;
		}
		if (gc != null && !gc.isDisposed()) {
			gc.dispose();
			gc = null;
		}
	}

	/**
	 * Renders only the steps whose uid string appears in stepUids, searching every part nested
	 * under the first entry of editPartList.
	 */
	public void loadImage(List<String> stepUids) {
		
		List<GraphicalEditPart> stepsList = new ArrayList<GraphicalEditPart>();
		List<GraphicalEditPart> editParts = new ArrayList<GraphicalEditPart>();
		getNestedEditParts(editPartList.get(0),
				editParts);

		for (ListIterator<GraphicalEditPart> iter = editParts.listIterator(); iter
				.hasNext();) {
			GraphicalEditPart editPart = iter.next();
			Object model = editPart.getModel();
			if (model instanceof IStep) {
				String thisUid = ((IStep) model).getUid().toString();
				// Matching uses the string form of the uid, so callers must pass uids formatted
				// the way toString produces them.
				if (stepUids.contains(thisUid)) {
					stepsList.add(editPart);
				}
			}
		}
		
		// When no uid matches, no image is created and getImage keeps returning whatever the
		// previous load left, or null.
		if (!stepsList.isEmpty()) {
			Rectangle rect = calculateImageRectangle(stepsList);
			Graphics graphics = setUpGraphics(rect.width, rect.height);
			// Passing the rectangle origin as the offset maps it to pixel 0,0: with the rectangle
			// at x=100, y=50, a figure point at 120,70 lands at 20,20.
			renderToGraphics(graphics, new Point(rect.x, rect.y), stepsList);
		}
	}

	public void loadImage() {
		Rectangle rect = calculateImageRectangle(editPartList);
		Graphics graphics = setUpGraphics(rect.width, rect.height);
		// Every edit part in editPartList is walked by renderToGraphics.
		renderToGraphics(graphics, new Point(rect.x, rect.y), editPartList);
	}

	public Image getImage() {
		return image;
	}

	@Override
	protected ImageDescriptor getImageDescriptor(Graphics g) {
		// The image data is read once, when the descriptor is built, so the descriptor keeps its
		// data after disposeGraphics. The image must be non-null at that moment.
		return new ImageDescriptor() {

			ImageData imgData = image.getImageData();

			@Override
			public ImageData getImageData() {
				return imgData;
			}
		};
	}

	@Override
	protected void renderToGraphics(Graphics graphics, Point translateOffset, List<GraphicalEditPart> editparts) {
		// Expands each given part into its nested parts first, so passing top-level parts still
		// paints their children.
		List<GraphicalEditPart> editParts = new ArrayList<GraphicalEditPart>();
		for (int i = 0; i < editparts.size(); i++) {
			getNestedEditParts(editparts.get(i), editParts);
		}
		graphics.translate(-translateOffset.x, -translateOffset.y);
		graphics.pushState();
		List<GraphicalEditPart> stepEditPartList = new ArrayList<GraphicalEditPart>();
		List<GraphicalEditPart> transitionsEditPartList = new ArrayList<GraphicalEditPart>();
		// Splits the expanded parts into two lists. The first list is painted completely before
		// the second, so figures from the second list end up drawn over the first.
		groupEditPartList(stepEditPartList, transitionsEditPartList, editParts);

		for(int i=0; i < stepEditPartList.size(); i++) {
			GraphicalEditPart editPart = stepEditPartList.get(i);
			IFigure figure = editPart.getFigure();
			IPool canvasPool = null;
			// The canvas pool stays null when the process part is not a ProcessEditor. In that
			// case a pool part whose model is not an IPool also compares equal and is skipped.
			if(processEditPart instanceof ProcessEditor)
				canvasPool = ((ProcessEditor)processEditPart).getBusinessProcessDiagram().getCanvasPool();
			if(editPart instanceof PoolEditPart){
				IPool pool = null;
				Object pModel = ((PoolEditPart)editPart).getModel();
				if (pModel instanceof IPool)
					pool = (IPool)pModel;
				//if the pool equals to canvas pool skip its painting
				if(pool!=canvasPool) {
					//paint figure for pool
					paintFigure(graphics, editPart.getFigure());
					// Swimlanes are painted as a separate figure after the pool figure, so they
					// appear on top of it.
					paintFigure(graphics, ((PoolEditPart) editPart).getSwimlanesFigure());
				}

			}else if(editPart instanceof ContainerPart){
				//for other nodes skip the painting for child nodes that are directly contained in canvas pool
				Object containerModel = ((ContainerPart)editPart).getModel();
				// Because && binds tighter than ||, the content pane is painted for any non-pool
				// model and for any pool other than the canvas pool. Only a container holding the
				// canvas pool is skipped.
				if(containerModel instanceof IPool && (IPool)containerModel!=canvasPool || !(containerModel instanceof IPool)) {
					paintFigure(graphics, editPart.getContentPane());
				}
			} else {
				paintFigure(graphics, figure);
			}
		}

		// Applies the same per-part rules as the loop above to the second group.
		for(int i=0; i < transitionsEditPartList.size(); i++) {
			GraphicalEditPart editPart = transitionsEditPartList.get(i);
			IFigure figure = editPart.getFigure();
			IPool canvasPool = null;
			if(processEditPart instanceof ProcessEditor)
				canvasPool = ((ProcessEditor)processEditPart).getBusinessProcessDiagram().getCanvasPool();
			if(editPart instanceof PoolEditPart){
				IPool pool = null;
				Object pModel = ((PoolEditPart)editPart).getModel();
				if (pModel instanceof IPool)
					pool = (IPool)pModel;
				//if the pool equals to canvas pool skip its painting
				if(pool!=canvasPool) {
					//paint figure for pool
					paintFigure(graphics, editPart.getFigure());
					paintFigure(graphics, ((PoolEditPart) editPart).getSwimlanesFigure());
				}

			}else if(editPart instanceof ContainerPart){
				//for other nodes skip the painting for child nodes that are directly contained in canvas pool
				Object containerModel = ((ContainerPart)editPart).getModel();
				if(containerModel instanceof IPool && (IPool)containerModel!=canvasPool || !(containerModel instanceof IPool)) {
					paintFigure(graphics, editPart.getContentPane());
				}
			} else {
				paintFigure(graphics, figure);
			}
		}
	}
}
