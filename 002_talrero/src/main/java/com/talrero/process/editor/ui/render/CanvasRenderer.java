package com.talrero.process.editor.ui.render;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.draw2d.ConnectionLayer;
import org.eclipse.draw2d.FreeformLayeredPane;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.Viewport;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.ConnectionEditPart;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.ui.IEditorPart;

/**
 * Renders the diagram of a graphical editor onto a Graphics object that a subclass sets up (an
 * image, for instance). Figures are painted in the coordinates of the diagram's layers, whatever
 * pool or subprocess they are nested in.
 */
public abstract class CanvasRenderer {

	/** The editor whose diagram is rendered. */
	protected IEditorPart processEditPart;

	/** The parts to render: the contents part of the editor's viewer. */
	protected List<GraphicalEditPart> editPartList = new ArrayList<GraphicalEditPart>();

	public CanvasRenderer(IEditorPart editorPart) {
		this.processEditPart = editorPart;
		// When the editor has no viewer, or its contents are not graphical, the list stays empty.
		// CanvasToImageUtil treats that as no diagram.
		GraphicalViewer viewer = editorPart.getAdapter(GraphicalViewer.class);
		if (viewer != null && viewer.getContents() instanceof GraphicalEditPart) {
			editPartList.add((GraphicalEditPart) viewer.getContents());
		}
	}

	/**
	 * Returns a Graphics object to draw an area of the given size on.
	 */
	protected abstract Graphics setUpGraphics(int width, int height);

	/**
	 * Returns a descriptor of the image drawn on the Graphics object.
	 */
	protected abstract ImageDescriptor getImageDescriptor(Graphics g);

	/**
	 * Paints the parts, shifting the drawing so the given point of the diagram comes to 0,0.
	 */
	protected abstract void renderToGraphics(Graphics graphics, Point translateOffset, List<GraphicalEditPart> editparts);

	protected void disposeGraphics(Graphics g) {
		if (g != null) {
			g.dispose();
		}
	}

	/**
	 * Adds the part, its connections and, depth first, all parts inside it to the list.
	 */
	protected void getNestedEditParts(GraphicalEditPart part, List<GraphicalEditPart> list) {
		// Visits each part once.
		if (list.contains(part)) {
			return;
		}
		list.add(part);
		// Only source connections are added, so a connection between two parts in the tree is
		// listed once, when its source is visited. Parts inside connections are not walked.
		for (Object connection : part.getSourceConnections()) {
			if (!list.contains(connection)) {
				list.add((GraphicalEditPart) connection);
			}
		}
		for (Object child : part.getChildren()) {
			getNestedEditParts((GraphicalEditPart) child, list);
		}
	}

	/**
	 * Sorts the parts into the connections and all others (the nodes).
	 */
	protected void groupEditPartList(List<GraphicalEditPart> steps, List<GraphicalEditPart> transitions,
			List<GraphicalEditPart> all) {
		for (GraphicalEditPart part : all) {
			if (part instanceof ConnectionEditPart) {
				transitions.add(part);
			} else {
				steps.add(part);
			}
		}
	}

	/**
	 * Returns the smallest rectangle, in diagram coordinates, around the figures of the parts and
	 * the parts inside them, with a margin of 10 pixels. The contents part itself (the unbounded
	 * canvas) does not count.
	 */
	protected Rectangle calculateImageRectangle(List<GraphicalEditPart> parts) {
		List<GraphicalEditPart> all = new ArrayList<GraphicalEditPart>();
		for (GraphicalEditPart part : parts) {
			getNestedEditParts(part, all);
		}
		org.eclipse.draw2d.geometry.Rectangle union = null;
		for (GraphicalEditPart part : all) {
			// The contents part, a child of the root, is left out. Connections are never left out
			// by this test.
			if ((part.getParent() == part.getRoot() && !(part instanceof ConnectionEditPart)) || part.getFigure() == null) {
				continue;
			}
			org.eclipse.draw2d.geometry.Rectangle bounds = part.getFigure().getBounds().getCopy();
			// Figure bounds are in the coordinates of the parent figure, so they are shifted into
			// layer coordinates.
			bounds.translate(getOrigin(part.getFigure()));
			union = union == null ? bounds : union.union(bounds);
		}
		if (union == null) {
			// With nothing to measure, a 1 by 1 rectangle at 0,0 is returned, so the image is
			// never empty.
			return new Rectangle(0, 0, 1, 1);
		}
		// The margin is added on every side: 100x50 at (20,30) becomes 120x70 at (10,20).
		union.expand(10, 10);
		return new Rectangle(union.x, union.y, union.width, union.height);
	}

	/**
	 * Paints the figure (with what it contains) where it lies in the diagram.
	 */
	protected void paintFigure(Graphics graphics, IFigure figure) {
		if (figure == null) {
			return;
		}
		Point origin = getOrigin(figure);
		// pushState and popState keep the translation from carrying over into later painting.
		graphics.pushState();
		graphics.translate(origin.x, origin.y);
		figure.paint(graphics);
		graphics.popState();
	}

	/**
	 * Returns where the origin of the figure's coordinates (those of its bounds) lies in the
	 * diagram's layer coordinates.
	 */
	private static Point getOrigin(IFigure figure) {
		Point origin = new Point(0, 0);
		// The walk stops at the freeform layered pane, at a viewport, or at a connection layer
		// lying directly in that pane. Each figure in between adds its own offset when it uses
		// local coordinates.
		for (IFigure f = figure.getParent(); f != null && !(f instanceof FreeformLayeredPane)
				&& !(f instanceof Viewport) && !(f instanceof ConnectionLayer && f.getParent() instanceof FreeformLayeredPane); f = f.getParent()) {
			f.translateToParent(origin);
		}
		return origin;
	}
}
