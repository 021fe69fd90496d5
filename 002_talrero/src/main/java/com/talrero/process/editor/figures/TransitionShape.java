package com.talrero.process.editor.figures;

import com.softwareag.process.common.model.ILink;
import com.talrero.process.editor.ProcessEditorPlugin;
import com.talrero.process.editor.router.RectilinearHandleRouter;
import com.talrero.process.model.IConnectionLine;

import java.util.List;

import org.eclipse.draw2d.AnchorListener;
import org.eclipse.draw2d.ArrowLocator;
import org.eclipse.draw2d.BendpointConnectionRouter;
import org.eclipse.draw2d.Connection;
import org.eclipse.draw2d.ConnectionAnchor;
import org.eclipse.draw2d.ConnectionEndpointLocator;
import org.eclipse.draw2d.ConnectionLocator;
import org.eclipse.draw2d.ConnectionRouter;
import org.eclipse.draw2d.DelegatingLayout;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.PolygonDecoration;
import org.eclipse.draw2d.RotatableDecoration;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;

/**
 * This class performs the drawing of TransitionShape
 * 
 * 
 */
public class TransitionShape extends CubicBezierCurve implements Connection, AnchorListener {
	/***
	 * Enum for different types of decorations on the connection
	 */
	public enum DecorationType {
		NONE, IF, ELSE, ERROR,COMPENSATION, TIMEOUT
	};

	private ConnectionAnchor startAnchor, endAnchor;

	private Label elseLabel;

	private ConnectionRouter connectionRouter = ConnectionRouter.NULL;

	private IFigure startArrow;

	private IFigure endArrow;

	private IFigure targetAnnotationFigure;

	private IConnectionLine.LineShape lineShape = null;

	private boolean isDashed = false;

	private boolean isDotted = false;

	private DecorationType sourceDecorationType = DecorationType.NONE;

	/**
	 * The color registry is looked up once per instance, and init() reapplies this color as both
	 * foreground and background.
	 */
	private Color color = ProcessEditorPlugin.getDefault().getColorRegistry().get("COLOR_BLUE");
	
	
	private ILink.Terminal srcTerminal;
	
	
	/**
	 * This field is shadowed by the locals in setSourceDecoration and setTargetAnnotation and is
	 * not read in this class.
	 */
	ConnectionEndpointLocator targetEndpointLocator = new ConnectionEndpointLocator(this, true);

	/**
	 * Default constructor for Transition.
	 */
	public TransitionShape() {
		super();
		init();
	}

	private void init() {
		// init() runs again from setColor, so the layout is only created when none exists yet.
		if (this.getLayoutManager() == null) {
			setLayoutManager(new DelegatingLayout());
		}
		this.setForegroundColor(color);
		this.setBackgroundColor(color);
		setConnectionRouter(connectionRouter);
		
		// The preference holds "false" for straight, "true" for curve, or the name of a LineShape
		// constant; any other value makes valueOf throw.
		if (lineShape == null) {
			IPreferenceStore store = ProcessEditorPlugin.getDefault().getPreferenceStore();
			String defaultShape = store.getString("pref_line_shape"); 
			if (defaultShape.equals("false")) { // straight
				// Assigning the field here does not change the router, because only setLineShape
				// does that.
				lineShape = IConnectionLine.LineShape.STRAIGHT;
			} else if (defaultShape.equals("true")) { // curve
				lineShape = IConnectionLine.LineShape.CURVE;
			} else { // assigned concrete type
				lineShape = IConnectionLine.LineShape.valueOf(defaultShape);
			}
		}
		
		setTargetDecoration(getDefaultConnectionEndDecoration());
		
	}

	@Override
	protected void outlineShape(Graphics g) {
		g.pushState();
		g.setAntialias(SWT.ON);
		
		if(isDashed()) {
			g.setLineStyle(SWT.LINE_CUSTOM);
			// The dotted check comes after this one, so when both flags are set the 3,3 dotted
			// pattern wins.
			g.setLineDash(new int[] {7,3});
		}
		
		if(isDotted()) {
			g.setLineStyle(SWT.LINE_CUSTOM);
			g.setLineDash(new int[] {3,3});
		}
		
		// Curved lines go to the superclass Bezier drawing, and only straight or bendpoint lines
		// take the polyline path below.
		if(this.isCurve()) {
			super.outlineShape(g);
		}else {
			if(this.isDashed() ) {
				PointList ptList = new PointList();
				for (int i = 0; i < getPoints().size(); i++) {
					Point pt = getPoints().getPoint(i).getCopy();
					// Only the two end points move, pulled inward along their segment so the
					// dashes stop short of the end decoration.
					if(i==0 || i ==  getPoints().size()-1  ) {
						Point pt2;
						// The first point keeps a zero shift, so only the last point is pulled
						// back by the target arrow's size.
						Dimension arrowSize = new Dimension(0, 0);
						if(i==0) {
							pt2 = getPoints().getPoint(i+1).getCopy();
						}else {
							pt2 = getPoints().getPoint(i-1).getCopy();
							// This needs a target decoration set; with none, endArrow is null and
							// this throws.
							arrowSize = this.endArrow.getSize().getCopy();
						}
						
						// Segments are treated as either horizontal or vertical, so a diagonal end
						// segment is shifted only along y.
						if(pt.y == pt2.y) {
							if(pt.x < pt2.x) {
								pt.x += arrowSize.width;
							}else {
								pt.x -= arrowSize.width;
							}
						}else {
							if(pt.y < pt2.y){
								pt.y += arrowSize.height;
							}else {
								pt.y -= arrowSize.height;
							}
						}
					}
					ptList.addPoint(pt);
				}

				g.drawPolyline(ptList);
			}else {
				g.drawPolyline(getPoints());
			}
		}
		

		// This translation is undone at once by popState, so it has no lasting effect.
		g.translate(getBounds().getCopy().getLocation());
		g.popState();
	}

	/**
	 * @see Figure#containsPoint(int, int)
	 */
	public boolean containsPoint(int x, int y) {
		if(isCurve()) {
			 return super.containsPoint(x, y);
		}
		// Straight or bendpoint lines are hit within half the line width plus 5 pixels of any
		// segment, so a width-2 line gives a tolerance of 6.
		int tolerance = lineWidth / 2 + 5;
		// The padded bounds are a quick reject before the per-segment test.
		LINEBOUNDS.setBounds(getBounds());
		LINEBOUNDS.expand(tolerance, tolerance);
		if (!LINEBOUNDS.contains(x, y))
			return false;
		
		int[] ints = getPoints().toIntArray();
		// The flat array holds x,y pairs, and each step of 2 tests the segment from one point to
		// the next.
		for (int i = 0; i < ints.length - 3; i += 2)
			if (lineContainsPoint(ints[i], ints[i + 1], ints[i + 2],
					ints[i + 3], x, y, tolerance))
				return true;
		
		return false;

	}

	/**
	 * Returns the default end decoration of connection.
	 * 
	 * @return default connection end decoration
	 */
	protected PolygonDecoration getDefaultConnectionEndDecoration() {
		PolygonDecoration arrow = new PolygonDecoration();
		arrow.setTemplate(PolygonDecoration.TRIANGLE_TIP);
		// The scale is 6 along the line and 4 across it, which makes the triangle tip 6 long and 8
		// wide.
		arrow.setScale(6, 4);
		return arrow;
	}

	/**
	 * Returns the default connection decoration of connection.
	 * 
	 * @return default connection start decoration
	 */
	protected PolygonDecoration getDefaultConnectionStartDecoration() {
		TransitionConditionDecorationPolyline arrow = new TransitionConditionDecorationPolyline();
		// This overrides the 7 by 3 scale that the condition decoration sets in its constructor.
		arrow.setScale(6, 4);
		return arrow;
	}

	public void setSourceTerminal(ILink.Terminal terminal) {
		this.srcTerminal = terminal;
	}
	
	/**
	 * setSourceDecorationType
	 * 
	 * Set the source decoration for the connection based on the type
	 * 
	 * @param srcDec
	 *            The type of the decoration
	 */
	public void setSourceDecorationType(DecorationType srcDec) {
		// The old start figure is removed first, so at most one source decoration or else label is
		// attached.
		removeStartDecoration();

		sourceDecorationType = srcDec;
		if (sourceDecorationType == DecorationType.IF) {
			setSourceDecoration(getDefaultConnectionStartDecoration());
		} else if (sourceDecorationType == DecorationType.ELSE) {
			// Else transitions get a text label rather than a rotatable decoration.
			setSourceAnnotation();
		} else if (sourceDecorationType == DecorationType.ERROR) {
			setSourceDecoration(new TransitionDecorationImageFigure(ProcessEditorPlugin.getDefault().getImage("16.errorTransition.png")));
		} else if (sourceDecorationType == DecorationType.COMPENSATION) {
			setSourceDecoration(new TransitionDecorationImageFigure(ProcessEditorPlugin.getDefault().getImage("16.compensation.png")));
		} else if (sourceDecorationType == DecorationType.TIMEOUT) {
			// timeout transitions get no source decoration
		}
	} 

	public void setPoints(PointList points){
		
		// The superclass stores the list, and for curves two control points are then inserted into
		// it, so a routed 2-point list becomes 4 points.
		super.setPoints(points);
		if(this.isCurve()){
			setControlPoints();
		}
	}
	
	private int  distanceBetween(Point p1, Point p2){
		int term1 = p1.x - p2.x;
		int term2 = p1.y - p2.y;
		// The square root is truncated toward zero, so points (0,0) and (3,4) give 5.
		return (int) Math.sqrt( term1*term1 + term2*term2);
	}
	
	private void setControlPoints(){
		// Both anchors must be set, since their reference points are dereferenced here.
		int distance = distanceBetween(getSourceAnchor().getReferencePoint(), getTargetAnchor().getReferencePoint());
		// The control points go in at indexes 1 and 2, between the first and last points, so the
		// list has to start with exactly the two end points.
		getPoints().insertPoint(getControlPoint(getSourceAnchor(), getPoints().getFirstPoint(), distance, true ), 1);
		getPoints().insertPoint(getControlPoint(getTargetAnchor(), getPoints().getLastPoint(), distance, false ), 2);
	}
	
	private Point  getControlPoint(ConnectionAnchor anchor, Point anchorPoint, int distance, boolean isSourcePoint){
		Point controlPoint = new Point();
		int x = anchorPoint.x;
		int y = anchorPoint.y;
		// Each handle is pushed out by a third of the anchor distance, so a span of 300 gives 100.
		int xCtrlOffset = distance/3;
		int yCtrlOffset = distance/3;
		
		if(anchor instanceof StepConnectionAnchor) {
			ILink.Terminal terminal = ((StepConnectionAnchor )anchor).getTerminal();
			// The control point follows the terminal's outward side; an anchor with a null
			// terminal throws here.
			switch (terminal) {
			case TOP: {
				controlPoint.setLocation(x, y-yCtrlOffset);
				break;
			}

			case LEFT: {
				controlPoint.setLocation(x-xCtrlOffset, y);
				break;
			}

			case BOTTOM: {
				controlPoint.setLocation(x, y+yCtrlOffset);
				break;
			}

			case RIGHT: {
				controlPoint.setLocation(x+xCtrlOffset, y);
				break;
			}
			
			}
		}else {
			// Other anchors assume a left-to-right flow, so the source handle goes right and the
			// target handle goes left.
			if(isSourcePoint){
				controlPoint.setLocation(x + xCtrlOffset, y);
			}else{
				controlPoint.setLocation(x - xCtrlOffset, y);
			}
		}
		return controlPoint;
	}

	public void addNotify() {
		super.addNotify();
		hookSourceAnchor();
		hookTargetAnchor();
	}

	public void anchorMoved(ConnectionAnchor anchor) {
		revalidate();
	}

	public Rectangle getBounds() {
		// bounds is null after invalidation, and the recomputed bounds are widened to include
		// every child decoration so it gets repainted.
		if (bounds == null) {
			super.getBounds();
			for (int i = 0; i < this.getChildren().size(); i++) {
				IFigure child = (IFigure) this.getChildren().get(i);
				this.bounds.union(child.getBounds());
			}
		}
		return bounds;
	}

	/**
	 * @see org.eclipse.draw2d.Connection#getConnectionRouter()
	 * @return the <i>ConnectionRouter</i> used to calculate the path of this
	 *         Connection
	 */
	public ConnectionRouter getConnectionRouter() {
		return connectionRouter;
	}
	
	public boolean isCurve() {
		if (getLineShape() == IConnectionLine.LineShape.CURVE) {
			return true;
		}
		return false;
	}
	
	public IConnectionLine.LineShape getLineShape() {
		return lineShape;
	}

	public void setLineShape(IConnectionLine.LineShape lineShape) {
		this.lineShape = lineShape;

		if (this.lineShape == null) return;
		
		switch (this.lineShape) {
		case STRAIGHT:
			// Straight shape maps to the rectilinear router, curve to no routing, and bendpoint to
			// the bendpoint router.
			connectionRouter = new RectilinearHandleRouter();
			break;
		case CURVE:
			connectionRouter = ConnectionRouter.NULL;
			break;
		case BENDPOINT:
			connectionRouter = new BendpointConnectionRouter();
			break;
		}
		
		setConnectionRouter(connectionRouter);
		repaint();
	}

	public boolean isDashed() {
		return isDashed;
	}
	
	public boolean isDotted() {
		return isDotted ;
	}

	/**
	 * @param isDotted the isDotted to set
	 */
	public void setDottedLine(boolean isDotted) {
		this.isDotted = isDotted;
		this.removeTargetDecorationOrAnnotation();
		setTargetDecoration(getDefaultConnectionEndDecoration());
	}

	/**
	 * @param isDashed the isDashed to set
	 */
	public void setDashedLine(boolean isDashed) {
		this.isDashed = isDashed;
		PolygonDecoration arrow ;
		if(this.isDashed) {
			arrow = getDefaultConnectionEndDecoration();
			arrow.setFill(false);
		}else {
			setSourceDecoration(null);
			arrow = getDefaultConnectionEndDecoration();
			arrow.setFill(true);
		}
		setTargetDecoration(arrow);
	}

	public void setColor(Color color) {
		this.color =(color);
		init();
	}
	
	public Color getColor() {
		return color;
	}

	/**
	 * @see Connection#getRoutingConstraint()
	 * @return the <i>Connection's</i> routing constraint
	 */
	public Object getRoutingConstraint() {
		if (getConnectionRouter() != null)
			return (List)getConnectionRouter().getConstraint(this);
		return null;
	}

	/**
	 * @Connection#getSourceAnchor()
	 * @return the <i>Connection's</i> source anchor
	 */
	public ConnectionAnchor getSourceAnchor() {
		return startAnchor;
	}

	/**
	 * an annotation to the else transition, a label drawn at the source end
	 * 
	 * @return Label it returns the label stored in variable elseLabel
	 */

	protected Label getSourceAnnotation() {
		return elseLabel;
	}

	/**
	 * @return the source decoration figure
	 */
	protected IFigure getSourceDecoration() {
		return startArrow;
	}

	/**
	 * @Connection#getTargetAnchor()
	 * @return the <i>Connection's</i> target anchor
	 */
	public ConnectionAnchor getTargetAnchor() {
		return endAnchor;
	}

	/***
	 * @return the target decoration figure
	 */
	protected IFigure getTargetDecoration() {
		return endArrow;
	}

	/***
	 * Function will return the Ellipse Decoration to be displayed at the end of
	 * the connection
	 * 
	 * @return RotatableDecoration - A ellipse Decoration with an appropriate
	 *         size
	 */
	protected RotatableDecoration getTargetAnnotation() {
		EllipseDecoration e = new EllipseDecoration();
		e.setSize(10, 10);
		return e;
	}

	private void hookSourceAnchor() {
		if (getSourceAnchor() != null) {
			getSourceAnchor().addAnchorListener(this);
		}
	}

	private void hookTargetAnchor() {
		if (getTargetAnchor() != null) {
			getTargetAnchor().addAnchorListener(this);
		}
	}

	/**
	 * calls routing method
	 * 
	 * @see Figure#layout()
	 */
	public void layout() {
		try {
			// Routing only happens once both anchors exist.
			if (getSourceAnchor() != null && getTargetAnchor() != null)
				getConnectionRouter().route(this);

			// The old bounds are kept so that, if the line shrinks or moves, the area it left is
			// marked dirty and erased.
			Rectangle oldBounds = bounds;
			super.layout();
			// Clearing bounds forces getBounds to recompute them, including the children.
			bounds = null;
			if (!getBounds().contains(oldBounds)) {
				getParent().translateToParent(oldBounds);
				getUpdateManager().addDirtyRegion(getParent(), oldBounds);
			}
			repaint();
			fireFigureMoved();
			fireCoordinateSystemChanged();
		} catch (Throwable t) {
			// Any failure during layout is printed and swallowed, so a routing error never reaches
			// the update manager.
			t.printStackTrace();
		}
	}

	/**
	 * @see Figure#removeNotify()
	 */
	public void removeNotify() {
		unhookSourceAnchor();
		unhookTargetAnchor();
		// The router drops its per-connection state before the figure is detached.
		getConnectionRouter().remove(this);
		super.removeNotify();
	}

	/**
	 * @see Figure#revalidate()
	 */
	public void revalidate() {
		super.revalidate();
		getConnectionRouter().invalidate(this);
	}

	/**
	 * Sets the routing strategy to be used. A null router is replaced by
	 * ConnectionRouter.NULL.
	 * 
	 * @param cr
	 *            the ConnectionRouter
	 */
	public void setConnectionRouter(ConnectionRouter cr) {
		if (cr == null)
			cr = ConnectionRouter.NULL;
		if (connectionRouter != cr) {
			// The old router is told to forget this connection before the switch, and the change
			// then fires a property event and a revalidate.
			connectionRouter.remove(this);
			Object old = connectionRouter;
			connectionRouter = cr;
			firePropertyChange("connectionRouter", old, cr);
			revalidate();
		}
	}

	/**
	 * @see Connection#setRoutingConstraint(Object)
	 */
	public void setRoutingConstraint(Object cons) {
		if (getConnectionRouter() != null)
			getConnectionRouter().setConstraint(this, cons);
		revalidate();
	}

	/**
	 * @see Connection#setSourceAnchor(ConnectionAnchor)
	 */
	public void setSourceAnchor(ConnectionAnchor anchor) {
		unhookSourceAnchor();
		startAnchor = anchor;
		// Listeners are only hooked while the figure has a parent; otherwise addNotify hooks them
		// later.
		if (this.getParent() != null)
			hookSourceAnchor();
		revalidate();
	}

	/***
	 * this is the function which sets the Start decoration
	 * 
	 * @param dec
	 *            - the RotatableDecoration of the start decoration
	 */

	public void setSourceDecoration(RotatableDecoration dec) {
		if (dec != null) {
			startArrow = dec;
			if (dec instanceof EllipseDecoration) {
				// Ellipse decorations sit right on the source end point, and others are rotated
				// along the line by an ArrowLocator.
				ConnectionEndpointLocator targetEndpointLocator = new ConnectionEndpointLocator(
						this, false);
				targetEndpointLocator.setVDistance(0);
				targetEndpointLocator.setUDistance(0);
				add(dec, targetEndpointLocator);
			} else {
				add(dec, new ArrowLocator(this, ConnectionLocator.SOURCE));
			}
		}

	}

	/****
	 * sets an annotation to the else transition
	 * 
	 */
	public void setSourceAnnotation() {
		ConnectionEndpointLocator sourceEndpointLocator = new ConnectionEndpointLocator(this, false);
		sourceEndpointLocator.setVDistance(0);
		if(srcTerminal != null && srcTerminal.equals(ILink.Terminal.LEFT) ) {
			// A label on a left terminal is pushed farther out, by -13 instead of -3, so it clears
			// the shape.
			sourceEndpointLocator.setUDistance(-13);
		}else {
			sourceEndpointLocator.setUDistance(-3);
		}
		// The label is stored as the start decoration too, so removeStartDecoration detaches it.
		elseLabel = new Label("  \\");
		add(elseLabel, sourceEndpointLocator);
		startArrow = elseLabel;
	}

	public void setTargetAnnotation() {

		if (getTargetDecoration() != null) {
			try {
				remove(getTargetDecoration());
			} catch (Exception ex) {
			}
		}

		// The ellipse added last time is kept in a field, so this remove detaches that figure.
		if (targetAnnotationFigure != null) {
			try {
				remove(targetAnnotationFigure);
			} catch (Exception ex) {
			}
		}

		ConnectionEndpointLocator targetEndpointLocator = new ConnectionEndpointLocator(
				this, true);
		targetEndpointLocator.setVDistance(0);
		targetEndpointLocator.setUDistance(0);

		targetAnnotationFigure = getTargetAnnotation();
		add(targetAnnotationFigure, targetEndpointLocator);

	}

	/**************************************************************************
	 * safe remove of start decoration It checks is the decoration present if it
	 * is then it removes from the connection figure
	 */
	public void removeStartDecoration() {
		if (startArrow != null) {
			try {
				remove(startArrow);
			} catch (Exception ex) {
			}
		}
	}

	/**************************************************************************
	 * 
	 * Function to safely remove target decorations and annotations from the
	 * connectiofigure before adding a new one
	 */
	public void removeTargetDecorationOrAnnotation() {
		if (getTargetDecoration() != null) {
			try {
				remove(getTargetDecoration());
			} catch (Exception ex) {
			}
		}

		if (targetAnnotationFigure != null) {
			try {
				remove(targetAnnotationFigure);
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * @see Connection#setTargetAnchor(ConnectionAnchor)
	 */
	public void setTargetAnchor(ConnectionAnchor anchor) {
		unhookTargetAnchor();
		endAnchor = anchor;
		if (this.getParent() != null)
			hookTargetAnchor();
		revalidate();
	}

	/**
	 * Sets the target decoration of the connection
	 * 
	 * @param dec
	 *            the target decoration, not shown for dotted lines
	 */
	public void setTargetDecoration(RotatableDecoration dec) {
		// remove both the target decoration and target annotation if they are
		// already present
		removeTargetDecorationOrAnnotation();

		endArrow = dec;

		// The decoration is recorded even for dotted lines, but it is only added as a child when
		// the line is not dotted.
		if (dec != null && !isDotted()) {
			ArrowLocator arrowLoc = new ArrowLocator(this, ConnectionLocator.TARGET);
			add(dec, arrowLoc);
		}

	}

	private void unhookSourceAnchor() {
		if (getSourceAnchor() != null) {
			getSourceAnchor().removeAnchorListener(this);
		}
	}

	private void unhookTargetAnchor() {
		if (getTargetAnchor() != null) {
			getTargetAnchor().removeAnchorListener(this);
		}
	}

}
