package com.talrero.process.editor.figures;

import com.talrero.process.editor.ProcessEditor;
import com.talrero.process.model.IGuidAble;
import com.talrero.process.model.IUidAble;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.draw2d.AbstractBorder;
import org.eclipse.gef.DefaultEditDomain;
import org.eclipse.gef.EditPart;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

/**
 * Border of a step figure with two small drawers on its left side. The top drawer shows the
 * step's first validation error, the bottom drawer its first warning: problem markers of the
 * process file whose "objectID" names the step, shown by the image of their severity.
 */
public abstract class DrawerBorder extends AbstractBorder {

	/**
	 * findMarkers is called with subtypes included, so subtypes of this marker type count too.
	 */
	private static final String PROBLEM_MARKER = "com.talrero.process.editor.modelerProblemMarker"; //$NON-NLS-1$

	private EditPart editPart;

	/**
	 * Sets the edit part whose step the drawers show the problems of.
	 */
	public void setEditPart(EditPart editPart) {
		this.editPart = editPart;
	}

	public IMarker getTopMarker() {
		return findMarker(IMarker.SEVERITY_ERROR);
	}

	public IMarker getBottomMarker() {
		return findMarker(IMarker.SEVERITY_WARNING);
	}

	public Image getTopImage() {
		// Workbench shared images belong to the workbench and must not be disposed by the border.
		return getTopMarker() == null ? null : getSharedImage(ISharedImages.IMG_OBJS_ERROR_TSK);
	}

	public Image getBottomImage() {
		return getBottomMarker() == null ? null : getSharedImage(ISharedImages.IMG_OBJS_WARN_TSK);
	}

	/**
	 * Tells whether the point lies on the top drawer's image.
	 */
	public abstract boolean isPointInTopDrawer(int x, int y);

	/**
	 * Tells whether the point lies on the bottom drawer's image.
	 */
	public abstract boolean isPointInBottomDrawer(int x, int y);

	/**
	 * Returns the first problem marker of the given severity on the step, or null.
	 */
	private IMarker findMarker(int severity) {
		// Any missing link, from edit part to editor, means no drawer rather than an error.
		if (editPart == null || editPart.getViewer() == null
				|| !(editPart.getViewer().getEditDomain() instanceof DefaultEditDomain)) {
			return null;
		}
		Object editor = ((DefaultEditDomain) editPart.getViewer().getEditDomain()).getEditorPart();
		if (!(editor instanceof ProcessEditor)) {
			return null;
		}
		IFile file = ((ProcessEditor) editor).getFile();
		// Markers cannot be read from a file that does not exist.
		if (file == null || !file.exists()) {
			return null;
		}
		Object model = editPart.getModel();
		// A marker matches by the step's ID or by its UID text; a null one never matches, as
		// equals(null) is false.
		String id = model instanceof IGuidAble ? ((IGuidAble) model).getID() : null;
		String uid = model instanceof IUidAble && ((IUidAble) model).getUid() != null
				? ((IUidAble) model).getUid().toString() : null;
		try {
			// DEPTH_ZERO reads only the markers on the file itself.
			for (IMarker marker : file.findMarkers(PROBLEM_MARKER, true, IResource.DEPTH_ZERO)) {
				Object objectId = marker.getAttribute("objectID"); //$NON-NLS-1$
				// Markers without a severity read as -1 and never match; the first match found is
				// returned.
				if (marker.getAttribute(IMarker.SEVERITY, -1) == severity && objectId != null
						&& (objectId.equals(id) || objectId.equals(uid))) {
					return marker;
				}
			}
		} catch (CoreException e) {
			// A marker read failure shows as no problem.
			return null;
		}
		return null;
	}

	private static Image getSharedImage(String key) {
		return PlatformUI.getWorkbench().getSharedImages().getImage(key);
	}
}
