/*
 * Shows the text of a connection line as its own draw2d label part, keeping an ILabelLayout
 * model's font, size and position in step with the line. The constructor fills missing font
 * settings from the plugin preferences, createFigure builds the label, and refreshLabel applies
 * font and color. activate registers this part as a listener on the label model and on the
 * connection's source and target, then places the label. propertyChange sends each change to
 * refreshLabel, snapToMidpoint or a model size update, and marks the process dirty for most of
 * them. cleanup releases fonts when the part is deactivated or removed.
 */
package com.talrero.process.editor.figures;

import com.talrero.core.xml.IXmlColor;
import com.talrero.process.editor.ProcessEditorPlugin;
import com.talrero.process.editor.policies.ConnectionLabelHighlightEditPolicy;
import com.talrero.process.editor.policies.StepLayoutEditPolicy;
import com.talrero.process.editor.utils.BoldFontHolder;
import com.talrero.process.editor.utils.ProcessEditorUtils;
import com.talrero.process.editor.utils.TransitionMidpointLocator;
import com.talrero.process.model.IConnectionLine;
import com.talrero.process.model.IFontStyle;
import com.talrero.process.model.ILabelLayout;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.StringTokenizer;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.editparts.AbstractGraphicalEditPart;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;

/**
 * ConnectionLabelEditPart.java
 * 
 * This class is used to show labels on the connectionlines
 * which shows how data is mapped or icon identifying the
 * particular type of the connection line.
 * 
 * 
 */
public class ConnectionLabelEditPart extends AbstractGraphicalEditPart implements EditPart,
		PropertyChangeListener, IAdaptable {

	public static final String NAME = "label";
	/**
	 * Property names that propertyChange compares with equalsIgnoreCase; LOCATION, SIZE and TEXT
	 * each select a branch there.
	 */
	public static final String LOCATION = "location";
	public static final String SIZE = "size";
	public static final String COLOR = "color";
	public static final String TEXT = "text";

	private ILabelLayout labelLayout;
	private CustomLabel labelFigure;
	/**
	 * Looked up in activate through the text model; if that fails it stays null, so
	 * estimateConnectionLineMidpoint returns (0,0) and the container clamping in snapToMidpoint is
	 * skipped.
	 */
	private TransitionEditPart connectionEditPart;
	/**
	 * Rebuilt on every refreshLabel, after the previous helper and its fonts and colors are
	 * disposed.
	 */
	private com.talrero.process.editor.utils.BoldFontHolder fontHelper;
	/**
	 * Created only when the parent figure has no font; the old one is disposed before it is
	 * replaced, and again in cleanup.
	 */
	private Font newFont;
	/**
	 * Constructor initializes labels with default or custom fonts
	 * @param model
	 */
	public ConnectionLabelEditPart(Object model) {
		// Any model that is not an ILabelLayout fails this cast. The defaults below are written
		// into the model's own font style.
		labelLayout = (ILabelLayout) model;
		loadDefaultFont(labelLayout.getFontStyle());

	}
	
	/**
	 * Writes preference values only where the style is unset: an empty or null family sets family,
	 * bold and italic together, a size below 8 is replaced, and a null color is parsed from an
	 * "r,g,b" string.
	 */
	private void loadDefaultFont(IFontStyle fontStyle)
	{
		IPreferenceStore store = ProcessEditorPlugin.getDefault().getPreferenceStore();
		if( fontStyle.getFontFamily() ==null || fontStyle.getFontFamily().equals("") )
		{
		    fontStyle.setFontFamily( store.getString("pref_trans_label_font_family"));
		    fontStyle.setIsBoldFont(store.getBoolean("pref_trans_label_bold_font"));
		    fontStyle.setIsItalicFont(store.getBoolean("pref_trans_label_italic_font"));
		}
		if( fontStyle.getFontSize() < 8 )
		{
			fontStyle.setFontSize(store.getInt("pref_trans_label_font_size"));
		}
		if( fontStyle.getFontColor() == null )
		{
			String rgb = store.getString("pref_trans_label_font_color");
			// The color preference needs at least three comma-separated tokens, or nextToken
			// throws. Parsing stops at the first bad token and the rest stay 0, so "255,x,10"
			// gives (255,0,0).
			StringTokenizer tokens = new StringTokenizer(rgb, ",");
			String r = tokens.nextToken();
			String g = tokens.nextToken();
			String b = tokens.nextToken();
			int rVal = 0;
			int gVal = 0;
			int bVal = 0;
			try
			{
			rVal = Integer.parseInt(r);
			gVal = Integer.parseInt(g);
			bVal = Integer.parseInt(b);
			}catch(NumberFormatException e){}
			fontStyle.setFontColor(rVal,gVal,bVal);
		}
	}

	public ILabelLayout getModel() {
		return labelLayout;
	}

	public String getText() {
		IConnectionLine lineModel = (IConnectionLine) getModel()
				.getTextModel();
		// Fills the message pattern with the connection line's source and target labels.
		String text = Messages.getString(
				"TransitionEditPart.label", new Object[] { lineModel.getSourceLabel(), lineModel.getTargetLabel() });
		return text;
	}

	public Image getIcon() {
		return ProcessEditorPlugin.getDefault()
				.getImage("16.line.curved.png");
	}
	/**
	 * Add propertyChangeListeners to changes in the labels and labe's target and source
	 * 
	 */
	public void activate() {
		// The guard keeps listeners from being registered twice.
		if (!isActive()) {
			super.activate();
			getModel().addPropertyChangeListener(this);
			try
			{
			 // The registry maps model objects to edit parts, and the text model's part must be a
			 // TransitionEditPart. A failed lookup or cast is swallowed, leaving
			 // connectionEditPart null.
			 connectionEditPart = (TransitionEditPart) getViewer().getEditPartRegistry().get(getModel().getTextModel());
			 connectionEditPart.getConnectionLine().getSource().addPropertyChangeListener(this);
			 connectionEditPart.getConnectionLine().getTarget().addPropertyChangeListener(this);
			}catch(Exception e){}
			// Update location of the label when we activate editpart
			snapToMidpoint();
		}
	}
	
	/**
	 * Removes the property change listeners
	 */
	public void deactivate() {
		if (isActive()) {
			super.deactivate();
			getModel().removePropertyChangeListener(this);
			// Source and target listeners are only removed, and cleanup only run from here, when
			// the connection part was found.
			if(connectionEditPart != null)
			{
			 connectionEditPart.getConnectionLine().getSource().removePropertyChangeListener(this);	
			 connectionEditPart.getConnectionLine().getTarget().removePropertyChangeListener(this);
			 cleanup();
			}
		}
	}
	/**
	 * Create label figure
	 * @return IFigure
	 */
	public IFigure createFigure() {
		// refreshLabel reads the parent's viewer display and figure font, so the part must already
		// have a parent when the figure is created.
		labelFigure = new CustomLabel();
		labelFigure.setTextWrap(true);
		labelFigure.setLabelAlignment(org.eclipse.draw2d.PositionConstants.CENTER);
		refreshLabel();
		return labelFigure;
	}
	/**
	 * returns IFigure
	 */
	@Override
	public IFigure getFigure() {
		// Created lazily so that snapToMidpoint can use the figure before GEF asks for it.
		if (labelFigure == null) {
			createFigure();
		}
		return labelFigure;
	}

	protected void createEditPolicies() {
		installEditPolicy(EditPolicy.SELECTION_FEEDBACK_ROLE,
				new ConnectionLabelHighlightEditPolicy());
		installEditPolicy(EditPolicy.LAYOUT_ROLE, new StepLayoutEditPolicy());

	}
	
	/**
	 * Ensure that the text is placed at the midpoint of
	 * connection line.
	 * 
	 */
	public void snapToMidpoint() {
		if (getModel().getTextModel() != null && getModel().getTextModel() instanceof IConnectionLine) {
			// The text is set first, so that the preferred size measured below reflects it.
			String text = ProcessEditorUtils.getConnectionLabel(((IConnectionLine) getModel().getTextModel()));
			((CustomLabel) getFigure()).setText(text);
			Dimension size = new Dimension(getModel().getSize().width,
					getModel().getSize().height);
			Point loc = new Point(getModel().getLocation().x, getModel().getLocation().y);

			// A size of (-1,-1) marks an unmeasured label. With text present, the figure's
			// preferred size is used, or 50x30 if measuring throws.
			if( !text.equals("") && size.equals( new Dimension(-1,-1)))
			{
				try
				{
				size =  ( (CustomLabel) getFigure()).getPreferredSize();
				}catch(Exception e)
				{
					size = new Dimension(50,30);	
				}
			}
			// With empty text the figure is cleared but no location or constraint changes.
			if (text == null || text.equals(""))
				return;

			Rectangle rectangle = new Rectangle(loc,size);

			// The position is recomputed when the stored corner is not strictly positive or the
			// model is flagged default. Example: an 80x20 label with midpoint (200,150) gets
			// corner (160,130), centred and just above the line.
			if (!validatePoint(loc.x,loc.y) || getModel().isDefaultLocation()) {
				int wAdjust = size.width / 2;
				Point midpoint = estimateConnectionLineMidpoint();
				midpoint.x -= wAdjust;
				midpoint.y -= size.height; // place the midpoint just above the
											// connection line
				rectangle = new Rectangle(midpoint, size);

				// When the line sits three parents down inside a ContainerStepFigure, the label is
				// kept within that figure's bounds less 24 in each dimension, with origin (0,0).
				if( connectionEditPart != null && connectionEditPart.getConnectionFigure() != null && connectionEditPart.getConnectionFigure().getParent() != null && 
						connectionEditPart.getConnectionFigure().getParent().getParent() != null && connectionEditPart.getConnectionFigure().getParent().getParent().getParent() instanceof ContainerStepFigure )
				{
					Rectangle containerRect = new Rectangle(0,0, connectionEditPart.getConnectionFigure().getParent().getParent().getParent().getBounds().getCopy().width - 24, connectionEditPart.getConnectionFigure().getParent().getParent().getParent().getBounds().getCopy().height - 24);
					if( !containerRect.contains(rectangle) )
					{
						// Only x is pulled back from a negative value; y is left as it is.
						if( rectangle.x < 0 ) rectangle.x = 20;
						if( rectangle.getRight().x > containerRect.getRight().x ) {
							// When the label overflows on the right, x is shifted left by the
							// overflow plus 10. For example, a right edge of 300 in a 276-wide area
							// moves x left by 34.
							int newX = rectangle.x - ( ( rectangle.getRight().x - containerRect.getRight().x ) + 10 );
							rectangle.x = newX;
						}
					}
				}
				
				// A corner that is still not positive, such as a label above the top edge, leaves
				// the model and the constraint unchanged.
				if ( !validatePoint(rectangle.x,rectangle.y ) )
					return;
				
				getModel().setLocation( new com.softwareag.process.common.geometry.Point(rectangle.x,rectangle.y),false );

			}
			
			// A valid stored location that is not flagged default is applied as-is. The constraint
			// is only set once the figure is attached, and the parent is a GraphicalEditPart.
			if (getFigure().getParent() != null && getParent() != null
					&& getParent() instanceof GraphicalEditPart && validatePoint(rectangle.x,rectangle.y ) )
			{
				((GraphicalEditPart) getParent()).setLayoutConstraint(this,
						getFigure(), rectangle);
			}
					
		}
	}
	/**
	 * utility method to refresh the label
	 */
	protected void refreshLabel() {
		// The previous helper, its colors and fonts, and the label's current font are released
		// before the new helper is created.
		if (fontHelper != null) {
			fontHelper.dispose();
			fontHelper.disposeColors();
			fontHelper.disposeAllFonts();
			Font orgFont = labelFigure.getFont();
			fontHelper.disposeFont(orgFont);
		}
		fontHelper = new com.talrero.process.editor.utils.BoldFontHolder(
				getParent().getViewer().getControl().getDisplay());
		
		fontHelper.setFontFamily( ProcessEditorUtils.getFontFamily(labelLayout.getFontStyle()) );
		 
		fontHelper.setFontSize( ProcessEditorUtils.getFontSize(labelLayout.getFontStyle()) );

		// The parent figure's font is the base. Without one, a plain font is built from the
		// model's family and size, and then styled.
		Font f = ((GraphicalEditPart) getParent()).getFigure().getFont();
		
		if( f == null )
		{
			FontData fd = new FontData( ProcessEditorUtils.getFontFamily(labelLayout.getFontStyle()),ProcessEditorUtils.getFontSize(labelLayout.getFontStyle()), SWT.NORMAL );
			if( newFont!=null )
			 newFont.dispose();
			newFont = new Font(null,fd);
			Font orgFont = labelFigure.getFont();
			fontHelper.disposeFont(orgFont);
			labelFigure.setFont( fontHelper.getStyledFont(this.newFont,ProcessEditorUtils.getFontStyle(labelLayout.getFontStyle())) );
		}else
		{
		Font orgFont = labelFigure.getFont();
		fontHelper.disposeFont(orgFont);
		labelFigure.setFont( fontHelper.getStyledFont(f, ProcessEditorUtils.getFontStyle(labelLayout.getFontStyle())) );	
		}
		
		IXmlColor xmlColor = ProcessEditorUtils.getFontColor(labelLayout.getFontStyle());
		Color fColor = ProcessEditorPlugin.getDefault().getColorByRGBValue(xmlColor.getR(),xmlColor.getG(), xmlColor.getB());
		
		labelFigure.setColor(fColor);
		labelFigure.repaint();
	}
	
	/**
	 * Estimate the midpoint of the connection line to place the connection text over 
	 * the midpoint of the connection line. Midpoint is calculated using
	 * TransitionMidpointLocator, falling back to the midpoint of the line's points;
	 * the result is translated relative to the containing figure.
	 * 
	 * @return Point
	 */
	private Point estimateConnectionLineMidpoint() {
		// Returned unchanged when there is no connection part. snapToMidpoint then gets a negative
		// corner, fails validatePoint, and leaves the location alone.
		Point midpoint = new Point(0,0);
		if( connectionEditPart != null )
		{

			// Flushes pending layout, so the connection's points are current before measuring.
			connectionEditPart.getFigure().getUpdateManager().performUpdate();
			TransitionMidpointLocator locator = new TransitionMidpointLocator( connectionEditPart.getConnectionFigure() , 0 );
			midpoint = locator.getMidPoint();
			// Falls back to the middle of the point list when the locator gives a coordinate that
			// is not positive.
			if( !validatePoint(midpoint.x,midpoint.y) )
			 midpoint = connectionEditPart.getConnectionFigure().getPoints().getMidpoint();
			
			// The result is put in the coordinate space of the container's contents pane when
			// nested, and otherwise of the connection's parent.
			if( connectionEditPart.getConnectionFigure().getParent().getParent().getParent() instanceof ContainerStepFigure )
			{
			IFigure containerFig = (ContainerStepFigure)connectionEditPart.getConnectionFigure().getParent().getParent().getParent();
			((ContainerStepFigure)containerFig).getContentsPane().translateToRelative(midpoint);
			}else
			{			
			connectionEditPart.getConnectionFigure().getParent().translateToRelative(midpoint);
			}
		}

		return midpoint;
	}
	
	/**
	 * Utility method to validate points. 
	 * 
	 * @param x
	 * @param y
	 * @return
	 */
	private boolean validatePoint(int x,int y)
	{
		 // Zero counts as invalid, so the origin and the unmeasured (-1,-1) size both fail.
		 if( x > 0 && y > 0 ) return true;
		 
		 return false;
	}
	
	/**
	 * Listens to change events on label and label's source and target
	 * to ensure that the label is correctly positioned.
	 * 
	 *  @param evt
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		// Stays true except for bendpoint changes and unmatched properties.
		boolean setDirty = true;
		String property = evt.getPropertyName();
		if (LOCATION.equalsIgnoreCase(property)) {
			// When label location is changed ensure that it is within
			// prescribed bounds or else make it default
			if( (evt.getSource() == null || evt.getSource() instanceof ILabelLayout) )
			{
			 // Only inside a ContainerStepPart or PoolEditPart, and with a positive size. A parent
			 // 300x200 gives area 276x176, so a 40-wide label at x 250 reaches 290, is flagged
			 // default, and is re-snapped.
			 if(( getParent() instanceof ContainerStepPart ||  getParent() instanceof PoolEditPart) && validatePoint( ((ILabelLayout)evt.getSource()).getSize().width , ((ILabelLayout)evt.getSource()).getSize().height ) )
			 {
				Rectangle labelRect = new Rectangle(((ILabelLayout)evt.getSource()).getLocation().x,((ILabelLayout)evt.getSource()).getLocation().y,((ILabelLayout)evt.getSource()).getSize().width,((ILabelLayout)evt.getSource()).getSize().height); 
				Rectangle containerRect = new Rectangle(0,0, ((AbstractGraphicalEditPart)getParent()).getFigure().getBounds().width - 24, ((AbstractGraphicalEditPart)getParent()).getFigure().getBounds().height - 24);
					if( !containerRect.contains(labelRect) )
					{
				      getModel().setIsDefaultLocation(true);
					}
			 }      
				 snapToMidpoint();
			}
		} 
		else if (SIZE.equalsIgnoreCase(property)) {
			snapToMidpoint();
		}else if( TEXT.equalsIgnoreCase(property) )
		{
			// After the re-snap, the model size is set to the figure's preferred size. Empty text
			// resets the size to (-1,-1) and sets the default flag, so the next text is measured
			// and centred again.
			String text = ProcessEditorUtils.getConnectionLabel((IConnectionLine) getModel()
				.getTextModel());
			refreshLabel();
			snapToMidpoint();
			
			if( text != null && !text.equals("") )
			{ 
				System.out.println("text: "+text);
				final Dimension newSize = labelFigure.getPreferredSize(-1,-1);  
				if( validatePoint(newSize.width,newSize.height))
				getModel().setSize( new com.softwareag.process.common.geometry.Dimension( newSize.width,newSize.height) );
			}else
			{
			  getModel().setIsDefaultLocation(true);
			  getModel().setSize( new com.softwareag.process.common.geometry.Dimension(-1,-1) );
			}
		}
		else if( property.contains("font") || property.contains("Font") )
		{
			refreshLabel();
			snapToMidpoint();
			
			final Dimension newSize = labelFigure.getPreferredSize(-1,-1);
			
			if( validatePoint(newSize.width,newSize.height))
			 getModel().setSize( new com.softwareag.process.common.geometry.Dimension( newSize.width,newSize.height) );
		}else if( property.endsWith("Location") || property.contains("bendpoint") )
		{
			// If the connectionline is change then snap 
			snapToMidpoint();
			if( property.contains("bendpoint"))
				setDirty = false;
		}else if( property.contains("timeout") || property.contains("Timeout")  || property.equals("retryCount") || property.contains("tableRow") )
		{
			snapToMidpoint();
		}else
		 setDirty = false;
		
		if( setDirty )
		 ProcessEditorUtils.setCurrentProcessDirty();
	}
	
	@Override
	protected void removeChildVisual(EditPart childEditPart) {
		// cleanup is hooked into several teardown paths and may run more than once; catching
		// Throwable keeps repeated disposal errors from escaping.
		super.removeChildVisual(childEditPart);
		cleanup();
	}

	@Override
	protected void unregisterVisuals() {
		super.unregisterVisuals();
		cleanup();
	}

	private void cleanup() {
		try {
			if (fontHelper != null) {
				fontHelper.dispose();
				fontHelper.disposeColors();
				fontHelper.disposeAllFonts();
			}
			if( newFont != null && !newFont.isDisposed() )
				newFont.dispose();
			if( labelFigure != null )
				fontHelper.disposeFont(labelFigure.getFont());
		} catch (Throwable t) {
		}
		
	}
	@Override
	public void removeNotify() {
		super.removeNotify();
		cleanup();
	}
	
}
