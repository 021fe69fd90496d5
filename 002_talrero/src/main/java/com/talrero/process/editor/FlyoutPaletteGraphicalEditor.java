package com.talrero.process.editor;

import com.talrero.sc.eclipse.graph.parts.DesignerScalableFreeformRootEditPart;

import org.eclipse.gef.DefaultEditDomain;
import org.eclipse.gef.EditPartFactory;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.SnapToGeometry;
import org.eclipse.gef.SnapToGrid;
import org.eclipse.gef.editparts.ZoomManager;
import org.eclipse.gef.palette.PaletteRoot;
import org.eclipse.gef.rulers.RulerProvider;
import org.eclipse.gef.ui.actions.ZoomInAction;
import org.eclipse.gef.ui.actions.ZoomOutAction;
import org.eclipse.gef.ui.parts.GraphicalEditorWithFlyoutPalette;
import org.eclipse.gef.ui.parts.GraphicalViewerKeyHandler;
import org.eclipse.gef.ui.parts.ScrollingGraphicalViewer;
import org.eclipse.gef.ui.rulers.RulerComposite;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * GEF editor with a flyout palette over a freeform, zoomable canvas with rulers. A subclass gives
 * the contents of the canvas, the edit part factory and the palette entries; it may add drop
 * target listeners and ruler providers. The editor also keeps the model it edits.
 */
public abstract class FlyoutPaletteGraphicalEditor extends GraphicalEditorWithFlyoutPalette {

	private Object model;
	private PaletteRoot paletteRoot;
	private RulerComposite rulerComposite;

	public FlyoutPaletteGraphicalEditor() {
		// The edit domain must exist before the editor creates its viewer and palette.
		setEditDomain(new DefaultEditDomain(this));
	}

	public Object getModel() {
		return model;
	}

	public void setModel(Object model) {
		this.model = model;
	}

	/**
	 * Returns the model object shown as the contents of the canvas.
	 */
	protected abstract Object createContents();

	/**
	 * Returns the factory of the canvas' edit parts.
	 */
	protected abstract EditPartFactory createEditPartFactory();

	/**
	 * Fills the palette.
	 */
	protected abstract void addToPalette(PaletteRoot paletteRoot);

	/**
	 * The palette is built on first use only, so addToPalette runs at most once per editor.
	 */
	protected PaletteRoot getPaletteRoot() {
		if (paletteRoot == null) {
			paletteRoot = new PaletteRoot();
			addToPalette(paletteRoot);
		}
		return paletteRoot;
	}

	/**
	 * The viewer sits inside a ruler composite, which shows the rulers when they are visible.
	 */
	protected void createGraphicalViewer(Composite parent) {
		rulerComposite = new RulerComposite(parent, SWT.NONE);
		// The viewer is created inside the ruler composite, and getGraphicalControl returns that
		// composite so the rulers are laid out with the canvas. The cast below assumes super
		// creates a ScrollingGraphicalViewer.
		super.createGraphicalViewer(rulerComposite);
		rulerComposite.setGraphicalViewer((ScrollingGraphicalViewer) getGraphicalViewer());
	}

	protected Control getGraphicalControl() {
		return rulerComposite;
	}

	protected void configureGraphicalViewer() {
		super.configureGraphicalViewer();
		GraphicalViewer viewer = getGraphicalViewer();
		// The root must be set before the factory and contents; the zoom actions and getAdapter
		// use its zoom manager.
		DesignerScalableFreeformRootEditPart root = new DesignerScalableFreeformRootEditPart();
		viewer.setRootEditPart(root);
		viewer.setEditPartFactory(createEditPartFactory());
		viewer.setKeyHandler(new GraphicalViewerKeyHandler(viewer));

		// These getters are read once, here, so later changes to what they return are not seen
		// until the properties are set again.
		viewer.setProperty(RulerProvider.PROPERTY_VERTICAL_RULER, getVerticalRulerProvider());
		viewer.setProperty(RulerProvider.PROPERTY_HORIZONTAL_RULER, getHorizontalRulerProvider());
		viewer.setProperty(RulerProvider.PROPERTY_RULER_VISIBILITY, Boolean.valueOf(getRulerVisibility()));
		viewer.setProperty(SnapToGeometry.PROPERTY_SNAP_ENABLED, Boolean.valueOf(isSnapToGeometryEnabled()));
		viewer.setProperty(SnapToGrid.PROPERTY_GRID_ENABLED, Boolean.valueOf(isPropertyGridEnabled()));
		viewer.setProperty(SnapToGrid.PROPERTY_GRID_VISIBLE, Boolean.valueOf(isPropertyGridVisible()));

		getActionRegistry().registerAction(new ZoomInAction(root.getZoomManager()));
		getActionRegistry().registerAction(new ZoomOutAction(root.getZoomManager()));
	}

	protected void initializeGraphicalViewer() {
		super.initializeGraphicalViewer();
		GraphicalViewer viewer = getGraphicalViewer();
		// Contents are set only after configureGraphicalViewer has installed the root and the edit
		// part factory.
		viewer.setContents(createContents());
		addDropTargetListeners(viewer);
	}

	/**
	 * Adds the drop target listeners of the canvas; none by default.
	 */
	protected void addDropTargetListeners(GraphicalViewer viewer) {
	}

	/**
	 * Returns the ruler provider (a GEF RulerProvider) of the vertical ruler, or null for none.
	 */
	protected Object getVerticalRulerProvider() {
		return null;
	}

	/**
	 * Returns the ruler provider (a GEF RulerProvider) of the horizontal ruler, or null for none.
	 */
	protected Object getHorizontalRulerProvider() {
		return null;
	}

	/**
	 * Returns the ruler model on the side given as a PositionConstants value, or null.
	 */
	public Object getRuler(int orientation) {
		return null;
	}

	public boolean getRulerVisibility() {
		return false;
	}

	public boolean isSnapToGeometryEnabled() {
		return false;
	}

	public boolean isPropertyGridEnabled() {
		return false;
	}

	public boolean isPropertyGridVisible() {
		return false;
	}

	public Object getAdapter(Class type) {
		// Until the viewer exists there is no zoom manager, and the request goes to super.
		if (type == ZoomManager.class && getGraphicalViewer() != null) {
			return ((DesignerScalableFreeformRootEditPart) getGraphicalViewer().getRootEditPart()).getZoomManager();
		}
		return super.getAdapter(type);
	}
}
