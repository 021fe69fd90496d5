/*
 * Draws a container step as a box with a rounded title bar. The text and body colours come from
 * the model's font style and colour. Inside is a LayeredPane with a connection layer under a
 * freeform content layer. A CollapsableLeafBorder shows timeout, loop-condition and lock
 * indicators from the model. The constructor and paintFigure create SWT colours and record them
 * through checkColor in allocateColors. The owner must call cleanup to dispose any of them that
 * are still live.
 */
package com.talrero.process.editor.figures;

import com.talrero.core.xml.IXmlColor;
import com.talrero.process.editor.ProcessEditorPlugin;
import com.talrero.process.editor.utils.IProcessEditorConstants;
import com.talrero.process.editor.utils.ProcessEditorUtils;
import com.talrero.process.model.IContainerStep;
import com.talrero.process.model.IModelerConstants;
import com.talrero.process.model.IStep;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.draw2d.ConnectionLayer;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.FreeformLayer;
import org.eclipse.draw2d.FreeformLayout;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.LayeredPane;
import org.eclipse.draw2d.StackLayout;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

public class ContainerStepFigure extends Figure implements IProcessEditorConstants {

	/**
	 * The LayeredPane that getContentsPane returns; setContentsPane only reassigns this field, so
	 * the pane added as a child in the constructor stays in the figure.
	 */
	private IFigure pane;
	/**
	 * Freeform layer placed at index 1, so figures added here draw above the connection layer at
	 * index 0.
	 */
	private IFigure contentPane;
	/** The connection layer */
	private ConnectionLayer connectionLayer;

	private IContainerStep step;
	private CollapsableLeafBorder border;

	public static final String CONTAINER_LAYER = "CONTAINER_LAYER"; //$NON-NLS-1$
	public static final String CONTAINER_CONNECTION_LAYER = "CONTAINER_CONNECTION_LAYER"; //$NON-NLS-1$
	/**
	 * Fixed height in pixels used both for the title bar fill and as the vertical offset of the
	 * body fill in paintFigure.
	 */
	private int titleBarHeight = 20;
	/**
	 * Background colour built from the model RGB in the constructor; it is owned by this figure
	 * and recorded in allocateColors.
	 */
	private Color newBgColor = null;
	/**
	 * Colours passed as newColor to checkColor; cleanup disposes the ones still alive.
	 */
	private List<Color>allocateColors = new ArrayList<Color>();

	public ContainerStepFigure(IContainerStep st) {
		super();

		// Any exception during setup is printed to standard output and swallowed, so the figure
		// can be left only partly set up.
		try {
			this.step = st;

			pane = new LayeredPane();
			contentPane = new FreeformLayer();
			contentPane.setLayoutManager(new FreeformLayout());
			connectionLayer = new ConnectionLayer();
			pane.add(connectionLayer, CONTAINER_CONNECTION_LAYER, 0);
			pane.add(contentPane, CONTAINER_LAYER, 1);

			/** sets the border */
			border = new CollapsableLeafBorder(this);
			// The timeout indicator appears only when a timeout exists and its value is above
			// zero.
			if(this.step.getTimeout()!=null)
				if(this.step.getTimeout().getTimeoutValue() > 0)
					border.setShowTimeout(true);
			// The loop-condition indicator appears when the condition exists and its string form
			// is not empty.
			if(this.step.getLoopCondition()!=null)
				if(!"".equals(this.step.getLoopCondition().toString()))
					border.setShowLoopCondition(true);
			if(((IStep)this.step).getStepLock())
				border.setShowStepLockImage(true);
			setBorder(border);

			setLayoutManager(new StackLayout());
			add(pane);
			
			// A stored size with a width or height of zero or less is replaced by the default
			// container size, but not while the container is collapsed; for example 0x150 becomes
			// the default.
			if (!validateSize() && !getModel().isCollapsed())
				this.step.setSize(IModelerConstants.DEFAULT_CONTAINER_DIMENSION);

			// Without a valid model colour the shared registry colour is used; it is not added to
			// allocateColors, so cleanup never disposes it.
			if (!validateColor()) {
				setBackgroundColor(ProcessEditorPlugin.getDefault().getColorRegistry().get("COLOR_CONTAINER_INTERIOR")); //$NON-NLS-1$
			} else {
				Color orgColor = getBackgroundColor();
				if(orgColor == newBgColor && newBgColor != null && !newBgColor.isDisposed()){
					newBgColor.dispose();
				}
				newBgColor = new Color(Display.getDefault(), this.step.getColor().getR(), this.step.getColor().getG(), this.step.getColor().getB());
				// Disposes the current background only if this figure allocated it, and records
				// the new colour for cleanup.
				checkColor(getBackgroundColor(),newBgColor);
				setBackgroundColor(newBgColor);
			}

			// Not opaque, so Figure does not fill the bounds with the background colour itself;
			// paintFigure draws the title bar and body instead.
			setOpaque(false);
		} catch (Exception e) {
			e.printStackTrace(System.out);
		}
	}


	public CollapsableLeafBorder getBorder() {
		return border;
	}

	public IFigure getContentsPane() {
		return pane;
	}

	public void setContentsPane(IFigure figure) {
		this.pane = figure;
	}

	/**
	 * union takes the larger value of each dimension, so hints act as a minimum: a natural 50x30
	 * with hints 80x20 gives 80x30.
	 */
	public Dimension getPreferredSize(int w, int h) {
		Dimension prefSize = super.getPreferredSize(w, h);
		prefSize.union(new Dimension(w, h));
		return prefSize;
	}

	@Override
	protected void paintFigure(Graphics graphics) {
		// nothing is painted while the container is collapsed
		if (!this.step.isCollapsed()) {
			// A copy, so reading and translating by it cannot change the figure's own bounds.
			Rectangle r = getBounds().getCopy();		

			border.setCollapseClickImage(ProcessEditorPlugin.getDefault().getImage("Collapse_9x9.png"));
			
			/**
			 * draw the title bar
			 */
			int origAlpha = graphics.getAlpha();
	        // The title bar is drawn fully opaque; the caller's alpha is restored right after.
	        graphics.setAlpha(255);		    
			graphics.setBackgroundColor(ProcessEditorPlugin.getDefault().getColorRegistry().get("COLOR_CONTAINER_TITLE_BAR")); //$NON-NLS-1$
			Rectangle label = new Rectangle(new Point(getBounds().x + 1, getBounds().y), new Dimension(getSize().width, titleBarHeight));
			// Round corners of 7 pixels; the plain rectangle filled next starts 5 pixels lower and
			// squares off the bottom corners, so only the top of the bar stays rounded.
			graphics.fillRoundRectangle(label, 7, 7);
			
			Rectangle l = new Rectangle(label.x,label.y + 5,label.width,label.height -5);
			graphics.fillRectangle(l);
			
			graphics.setAlpha(origAlpha);
			
			graphics.setForegroundColor(ProcessEditorPlugin.getDefault().getColorRegistry().get("COLOR_BLACK")); //$NON-NLS-1$
			// Falls back to the localized container label when the border has no truncated name
			// yet.
			if (border.getTruncatedName() == null) {
				border.setTruncatedName(Messages.getString("CollapsableLeafBorder.container")); //$NON-NLS-1$
			}
			Font f = graphics.getFont();
			FontData[] fontDatas = f.getFontData();

			// Every FontData gets the model's font style; the family is changed only when the
			// model's style defines one.
			for (int i = 0; i < fontDatas.length; i++) {
				fontDatas[i].setStyle(ProcessEditorUtils.getFontStyle(step.getFontStyle()));
				if(ProcessEditorUtils.getFontFamily(step.getFontStyle()) != null) {
					fontDatas[i].setName(ProcessEditorUtils.getFontFamily(step.getFontStyle()));
				}
			}
			// A new font is built on each paint and disposed at the end of this method.
			Font f1 = new Font(null, fontDatas);
			graphics.setFont(f1);
			IXmlColor xmlColor = ProcessEditorUtils.getFontColor(step.getFontStyle());
			Color fColor = ProcessEditorPlugin.getDefault().getColorByRGBValue(xmlColor.getR(), xmlColor.getG(), xmlColor.getB());
			graphics.setForegroundColor(fColor);
			
			// The name is drawn 10 pixels right of and 2 pixels below the title bar's top-left
			// corner.
			graphics.drawText(border.getTruncatedName(), label.getLocation().x + 10, label.getLocation().y+2);

			/**
			 * Draw the bottom part
			 */
			Color c = new Color(Display.getDefault(), this.step.getColor().getR(), this.step.getColor().getG(), this.step.getColor().getB());
			checkColor(graphics.getBackgroundColor(),c);
			graphics.setBackgroundColor(c);
			// The body is drawn slightly translucent; this alpha is not reset before the method
			// returns.
			graphics.setAlpha(225);
			graphics.fillRoundRectangle(new Rectangle(r.x, r.y + titleBarHeight, r.width, r.height + titleBarHeight), 7, 7);
			graphics.translate(r.getLocation());

			/**
			 * Dispose the color and font objects after use.
			 */
			if(c != null && !c.isDisposed())
				c.dispose();
			if(f1 != null && !f1.isDisposed())
				f1.dispose();	
		}
	}

	public Rectangle getHandleBounds() {
		return getBounds();
	}
	
	public String toString() {
		return "ContainerStepFigure";
	}

	/**
	 * True only when both the stored width and height are greater than zero.
	 */
	private boolean validateSize() {
		Dimension size = new Dimension(step.getSize().width, step.getSize().height);
		if (size.height > 0 && size.width > 0) {
			return true;
		}
		return false;
	}

	/**
	 * Builds a temporary colour from the model RGB, rejects it if any component is negative, and
	 * disposes it in the finally block whatever the result.
	 */
	private boolean validateColor() {
		Color color = new Color(Display.getDefault(), this.step.getColor().getR(), this.step.getColor().getG(), this.step.getColor().getB());
		try {
			if (color == null) {
				return false;
			}

			RGB rgb = color.getRGB();
			if (rgb.blue <= -1 || rgb.green <= -1 || rgb.red <= -1) {
				return false;
			}
		} finally {
			if (color != null && !color.isDisposed()) {
				color.dispose();
				color = null;
			}
		}
		return true;
	}

	/**
	 * Skips the relayout when the figure is already valid.
	 */
	public void validate() {
		if (isValid())
			return;
		super.validate();
	}

	/**
	 * Children are positioned relative to this figure's client area, not to the parent's
	 * coordinates.
	 */
	protected boolean useLocalCoordinates() {
		return true;
	}
	
	public IContainerStep getModel() {
		return step;
	}
	
	public Color getNewBgColor() {
		return newBgColor;
	}
	
	/**
	 * Disposes the old color if this figure allocated it and records the new
	 * color so that it can be disposed in cleanup.
	 * @param oldColor
	 * @param newColor
	 */
	private void checkColor(Color oldColor, Color newColor){
		// With a null argument nothing is disposed and newColor is not recorded.
		if(oldColor == null || newColor == null){
			return;
		}
		// Only colours this figure allocated are disposed; shared registry colours are left alone.
		if(allocateColors.contains(oldColor) && !oldColor.isDisposed())
			oldColor.dispose();
		allocateColors.add(newColor);
	}
	
	/**
	 * Disposes every recorded colour not yet disposed; the list is not cleared, and the isDisposed
	 * check lets repeated calls skip colours that are already gone.
	 */
	public void cleanup(){		
		Iterator<Color> it = allocateColors.iterator();		
		while(it.hasNext()){
			Color c = it.next();
			if(c != null && !c.isDisposed()){
				c.dispose();
				c=null;
			}
		}
	}
	
	
	
}
