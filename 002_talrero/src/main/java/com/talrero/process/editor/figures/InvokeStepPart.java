/*
 * Acts as the GEF edit part for an invoke step model. It builds an InvokeStepImageFigure from the
 * step's invoke type, lock flag, marker overlays and process-handler overlays, and supplies the
 * ornament image and figure. Model property changes are routed by property name so that only the
 * affected part of the figure is rebuilt, followed by a layout refresh. The part creates and
 * disposes its own composite marker images and decoded custom ornament image, while plugin and
 * StepOrnaments images are only borrowed. createBaseFigure must store the figure before the
 * overlay methods run, because they read it through getInvokeStepImageFigure.
 */
package com.talrero.process.editor.figures;

import com.softwareag.is.core.utils.StringUtil;
import com.talrero.process.editor.ProcessEditorPlugin;
import com.talrero.process.editor.actions.OpenReferenceProcessAction;
import com.talrero.process.editor.policies.InvokeStepContainerEditPolicy;
import com.talrero.process.editor.policies.StepHighlightEditPolicy;
import com.talrero.process.editor.policies.StepLayoutEditPolicy;
import com.talrero.process.editor.properties.InvokeStepPropertySource;
import com.talrero.process.editor.utils.IconChooserUtils;
import com.talrero.process.editor.utils.ProcessEditorUtils;
import com.talrero.process.model.IBpdFactory;
import com.talrero.process.model.IBusinessProcessDiagram;
import com.talrero.process.model.ICondition;
import com.talrero.process.model.IInvokeStep;
import com.talrero.process.model.IWmExpression;

import java.beans.PropertyChangeEvent;
import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.LinkedList;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.ImageFigure;
import org.eclipse.draw2d.MouseEvent;
import org.eclipse.draw2d.MouseListener;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.ui.views.properties.IPropertySource;

/**
 * Controller for the Invoke Step Model.
 */
public class InvokeStepPart extends AbstractStepPart {

	/**
	 * Constructor.
	 * 
	 * @param bpdFactory
	 *            the associated <code>IBpdFactory</code>
	 */
	public InvokeStepPart(IBpdFactory bpdFactory) {
		super(bpdFactory);

	}

	/** The customized img figure. */
	InvokeStepImageFigure invokeStepImageFigure;

	/** The markers overlay image. */
	private Image markerImage = null;

	/** The process handler step overlay images. */
	private Image processHandelerMarkerImage = null;

	/** This image figure is used to display the custom ornaments. */
	private ImageFigure imageFig = null;

	/** The image built from the custom ornament bytes, owned by this part. */
	private Image customOrnamentImage = null;

	/** The custom ornament bytes the cached image was built from. */
	private byte[] customOrnamentBytes = null;

	/**
	 * Disposes the decoded custom ornament and clears the cached bytes. A later getOrnamentImage
	 * then sees an empty cache and decodes again from the model instead of matching stale bytes.
	 */
	@Override
	public void deactivate() {
		super.deactivate();
		if (customOrnamentImage != null && !customOrnamentImage.isDisposed()) {
			customOrnamentImage.dispose();
		}
		customOrnamentImage = null;
		customOrnamentBytes = null;
	}

	/**
	 * Returns null when there is no ornament image. Otherwise it reuses the current figure while
	 * that figure still holds an equal image. A cached custom ornament comes back as the same
	 * Image instance, so its figure survives repeated calls, while a rebuilt image produces a new
	 * ImageFigure.
	 */
	@Override
	/**
	 * Return an ImageFigure for the user-defined ornament image
	 * @return
	 */
	public ImageFigure getOrnamentFigure() {
		if (getOrnamentImage() == null) {
			imageFig = null;
		} else {
			if ((imageFig == null)
					|| (!getOrnamentImage().equals(imageFig.getImage()))) { // if
																			// figure
																			// does
																			// not
																			// have
																			// the
																			// image,
																			// create
																			// a
																			// new
																			// one
				imageFig = new ImageFigure(getOrnamentImage());
			}
		}
		return imageFig;
	}

	/**
	 * The figure must be stored with setInvokeStepImageFigure before setMarkersOverlay and
	 * setProcessHandlerOverlay run, since both write through getInvokeStepImageFigure and would
	 * fail on a null field. The badge and lock flag are set at construction, and later changes
	 * arrive through propertyChange.
	 */
	@Override
	public IFigure createBaseFigure() {

		InvokeStepImageFigure fig = new InvokeStepImageFigure(
				getImageUri());
		fig.setTypeBadgeImage(getInvokeTypeBadgeImage());

		setInvokeStepImageFigure(fig);
		invokeStepImageFigure.setShowStepLockImage(showStepLockImage());

		setMarkersOverlay();
		setProcessHandlerOverlay();
		getFigure().addMouseListener(new MouseListener() {

			@Override
			public void mouseDoubleClicked(MouseEvent me) {

			}

			@Override
			public void mousePressed(MouseEvent me) {
				// only reference process steps react to a click on the marker

				if (((IInvokeStep) getModel()).getInvokeType() == IInvokeStep.InvokeType.REFPROCESS) {
					Point mouseLoc = me.getLocation();
					if (getInvokeStepImageFigure().isPointOnMarker(mouseLoc)) {
						new OpenReferenceProcessAction(InvokeStepPart.this)
								.run();
					}
				}
			}

			@Override
			public void mouseReleased(MouseEvent paramMouseEvent) {

			}
		});
		return getInvokeStepImageFigure();
	}

	@Override
	protected void createEditPolicies() { // add the edit policies
		// The superclass policies are installed first. Any role key reused below replaces the
		// policy installed under that key.
		super.createEditPolicies();
		installEditPolicy("ContainerEditPolicy",
				new InvokeStepContainerEditPolicy());
		// allows adding feedback to selected part/
		installEditPolicy("Selection Feedback",
				new StepHighlightEditPolicy());
		installEditPolicy("LayoutEditPolicy", new StepLayoutEditPolicy());
	}

	@Override
	public Object getAdapter(Class adapter) {
		// Each request for IPropertySource builds a new property source around the current model.
		// Every other adapter type is left to the superclass.
		if (adapter == IPropertySource.class) {
			return new InvokeStepPropertySource((IInvokeStep) getModel());
		}

		return super.getAdapter(adapter);
	}

	@Override
	public Image getStepTypeIcon() {
		// ISSERVICE and WEBSERVICE share one service icon. Any invoke type without a case here,
		// such as one added later to the enum, falls to the unknown icon.
		switch (((IInvokeStep) getModel()).getInvokeType()) {
		case EMPTY:
			return ProcessEditorPlugin.getDefault().getImage(
					"palette_task_basic_26x16.png");

		case ISSERVICE:
			return ProcessEditorPlugin.getDefault().getImage(
					"palette_task_service_26x16.png");

		case TASK:
			return ProcessEditorPlugin.getDefault().getImage(
					"palette_task_user_26x16.png");

		case RULE:
			return ProcessEditorPlugin.getDefault().getImage(
					"palette_task_rule_26x16.png");

		case WEBSERVICE:
			return ProcessEditorPlugin.getDefault().getImage(
					"palette_task_service_26x16.png");

		case REFPROCESS:
			return ProcessEditorPlugin.getDefault().getImage(
					"palette_call_activity_transparent_26x16.png");

		case MANUAL:
			return ProcessEditorPlugin.getDefault().getImage(
					"palette_task_manual_26x16.png");

		case RECEIVE:
			return ProcessEditorPlugin.getDefault().getImage(
					"palette_task_receive_26x16.png");

		case SEND:
			return ProcessEditorPlugin.getDefault().getImage(
					"palette_task_send_26x16.png");

		default:
			return ProcessEditorPlugin.getDefault().getImage(
					"obj_unknown.gif");
		}
	}

	private String getImageUri() {
		// Only REFPROCESS uses the call-activity base graphic, and every other invoke type,
		// including EMPTY, uses the task base.
		if (((IInvokeStep) getModel()).getInvokeType().equals(
				IInvokeStep.InvokeType.REFPROCESS)) {
			return "CallActivity_base_134x84.svg";
		} else {
			return "Task_base_134x84.svg";
		}
	}

	/**
	 * Returns the base image for this step depending on the invoke type
	 * 
	 * @return
	 */
	private Image getBaseImage() {
		// The task base is the starting value, so EMPTY and any type reaching default keep it.
		// Every other listed type replaces it with its own image.
		Image baseImage = ProcessEditorPlugin.getDefault().getImage(
				"Task_base_134x84.svg");

		switch (((IInvokeStep) getModel()).getInvokeType()) {
		case ISSERVICE:
			baseImage = ProcessEditorPlugin.getDefault().getImage(
					"Task_Service_83x53.png");
			break;

		case TASK:
			baseImage = ProcessEditorPlugin.getDefault().getImage(
					"Task_User_83x53.png");
			break;

		case RULE:
			baseImage = ProcessEditorPlugin.getDefault().getImage(
					"Task_BizRule_83x53.png");
			break;

		case WEBSERVICE:
			baseImage = ProcessEditorPlugin.getDefault().getImage(
					"Task_Service_83x53.png");
			break;

		case REFPROCESS:
			baseImage = ProcessEditorPlugin
					.getDefault()
					.getImage(
							"CallActivity_base_134x84.svg");
			break;

		case MANUAL:
			baseImage = ProcessEditorPlugin.getDefault().getImage(
					"Task_Manual_83x53.png");
			break;

		case RECEIVE:
			baseImage = ProcessEditorPlugin.getDefault().getImage(
					"Task_Receive_83x53.png");
			break;

		case SEND:
			baseImage = ProcessEditorPlugin.getDefault().getImage(
					"Task_Send_83x53.png");
			break;

		default:
			break;
		}

		return baseImage;
	}

	/**
	 * Returns the badge image for this step's invoke type.
	 * 
	 * @return
	 */
	private Image getInvokeTypeBadgeImage() {

		// Types without a case, including EMPTY and REFPROCESS, return null, which the figure
		// receives as "no badge". ISSERVICE and WEBSERVICE share the same overlay.
		switch (((IInvokeStep) getModel()).getInvokeType()) {
		case ISSERVICE:
			return ProcessEditorPlugin.getDefault().getImage(
					"Task_overlay_Service_17x15.png");

		case TASK:
			return ProcessEditorPlugin.getDefault().getImage(
					"Task_overlay_User_15x15.png");

		case RULE:
			return ProcessEditorPlugin.getDefault().getImage(
					"Task_overlay_BusinessRules_19x15.png");

		case WEBSERVICE:
			return ProcessEditorPlugin.getDefault().getImage(
					"Task_overlay_Service_17x15.png");

		case MANUAL:
			return ProcessEditorPlugin.getDefault().getImage(
					"Task_overlay_Manual_25x15.png");

		case RECEIVE:
			return ProcessEditorPlugin.getDefault().getImage(
					"Task_overlay_Receive_19x15.png");

		case SEND:
			return ProcessEditorPlugin.getDefault().getImage(
					"Task_overlay_Send_19x15.png");

		default:
			break;
		}

		return null;
	}

	/**
	 * Sets the markers overlay for this Step.
	 */
	private void setMarkersOverlay() {
		// Each call creates a new composite Image, so the previous one is disposed first to avoid
		// leaking it on every rebuild.
		if (this.markerImage != null && !this.markerImage.isDisposed()) {
			this.markerImage.dispose();
		}

		// Order matters because the descriptors are passed to MarkerImageDescriptor in the order
		// compensation, loop, expand. For example, a compensating REFPROCESS step with an id and
		// name set but no loop rows yields [Compensation, Expand].
		LinkedList<ImageDescriptor> markers = new LinkedList<ImageDescriptor>();

		if (((IInvokeStep) getModel()).isCompensating()) {
			markers.add(ProcessEditorPlugin.getDefault().getImageDescriptor(
					"Compensation_9x8.png"));
		}

		// The loop marker applies only to reference process steps. It needs a loop condition whose
		// expression is an IWmExpression with at least one row, so a condition with zero rows
		// shows no marker.
		if (((IInvokeStep) getModel()).getInvokeType() == IInvokeStep.InvokeType.REFPROCESS) {
			ICondition condition = ((IInvokeStep) getModel())
					.getLoopCondition();
			if (condition != null
					&& condition.getExpression() instanceof IWmExpression
					&& ((IWmExpression) condition.getExpression())
							.getRowCount() > 0) {
				markers.add(ProcessEditorPlugin.getDefault().getImageDescriptor(
						"Loop_10x11.png"));
			}
		}
		
		// The expand marker appears only when a reference process step has both a non-empty invoke
		// id and a non-empty invoke name.
		if (((IInvokeStep) getModel()).getInvokeType() == IInvokeStep.InvokeType.REFPROCESS 
				&&
				!((IInvokeStep) getModel()).getInvokeId().equals("")
				&& !((IInvokeStep) getModel()).getInvokeName().equals("")) {
			markers.add(ProcessEditorPlugin.getDefault().getImageDescriptor(
					"Expand_9x9.png"));
		}
		
		// With no markers, the figure is cleared with null and markerImage keeps the already
		// disposed instance, which the isDisposed check above tolerates on the next call.
		if (markers.size() > 0) {
			ImageDescriptor[] desc = new ImageDescriptor[markers.size()];
			MarkerImageDescriptor markersDescriptor = new MarkerImageDescriptor(
					markers.toArray(desc));
			this.markerImage = markersDescriptor.createImage();
			getInvokeStepImageFigure().setMarkers(markerImage);
		} else {
			getInvokeStepImageFigure().setMarkers(null);
		}
	}

	/**
	 * Sets the process handler overlay images when this step is the timeout,
	 * error or cancel handler step of the process.
	 */
	private void setProcessHandlerOverlay() {
		// Same dispose-then-rebuild pattern as the marker overlay, applied to process-wide handler
		// decorations.
		if (this.processHandelerMarkerImage != null
				&& !this.processHandelerMarkerImage.isDisposed()) {
			this.processHandelerMarkerImage.dispose();
		}
		IBusinessProcessDiagram bpd = getStepModel()
				.getParentContainer().getBusinessProcessDiagram();

		// A step whose container has no diagram gets no handler decoration set by this call.
		if (bpd == null) {
			return;
		}
		LinkedList<ImageDescriptor> markers = new LinkedList<ImageDescriptor>();

		// Each handler role is compared with this step independently, so a step can be several
		// handlers at once. It then gets one decoration per role, in the order timeout, error,
		// cancel.
		if (bpd.getTimeoutHandlerStep() != null
				&& bpd.getTimeoutHandlerStep().equals(getStepModel())) {
			markers.add(ProcessEditorPlugin.getDefault().getImageDescriptor(
					"ProcWide_Decoration_Timeout_6x10.png"));
		}

		if (bpd.getErrorHandlerStep() != null
				&& bpd.getErrorHandlerStep().equals(getStepModel())) {
			markers.add(ProcessEditorPlugin.getDefault().getImageDescriptor(
					"ProcWide_Decoration_Error_7x10.png"));
		}

		if (bpd.getCancelHandlerStep() != null
				&& bpd.getCancelHandlerStep().equals(getStepModel())) {
			markers.add(ProcessEditorPlugin.getDefault().getImageDescriptor(
					"ProcWide_Decoration_TimeOut_9x9.png"));
		}

		if (markers.size() > 0) {
			ImageDescriptor[] desc = new ImageDescriptor[markers.size()];
			MarkerImageDescriptor markersDescriptor = new MarkerImageDescriptor(
					markers.toArray(desc));
			this.processHandelerMarkerImage = markersDescriptor.createImage();
			getInvokeStepImageFigure().setProcessHandlerImage(
					this.processHandelerMarkerImage);
		} else {
			getInvokeStepImageFigure().setProcessHandlerImage(null);
		}
	}

	@Override
	public String getToolTipAsText() {
		// Builds three lines: name, invoke type and description, joined by
		// StringUtil.LINE_SEPARATOR.
		StringBuffer buffer = new StringBuffer();
		buffer.append(Messages.getString(
				"AbstractStepPart.stepNameLabel.tooltip", //$NON-NLS-1$
				getStepModel().getName()));
		buffer.append(StringUtil.LINE_SEPARATOR);

		if (getStepModel() instanceof IInvokeStep) {
			buffer.append(Messages.getString(
					"AbstractStepPart.stepTypeLabel.tooltip", ((IInvokeStep) getStepModel()).getInvokeType().name())); //$NON-NLS-1$
		}
		// This separator is appended even when the type line was skipped, which leaves an empty
		// middle line in that case.
		buffer.append(StringUtil.LINE_SEPARATOR);
		buffer.append(Messages.getString(
				"AbstractStepPart.stepDescriptionLabel.tooltip", //$NON-NLS-1$ 
				getStepModel().getDescription()));

		return buffer.toString();
	}

	private boolean showStepLockImage() {

		// Mirrors the model's stepLock flag.
		if (((IInvokeStep) getModel()).getStepLock()) {
			return true;
		}
		return false;
	}

	/**
	 * This method returns the Image for ornaments
	 * 
	 * @return Image
	 */
	private Image getOrnamentImage() {
		// An ornament named by the model's key in StepOrnaments comes first. Custom bytes are
		// tried only when that lookup yields null, and per-type defaults only when there are no
		// custom bytes.
		Image ornamentImage = StepOrnaments
				.getOrnamentImage(((IInvokeStep) getStepModel())
						.getOrnamentKey());

		if (ornamentImage == null) {
			byte[] customBytes = ((IInvokeStep) getStepModel())
					.getCustomOrnamentBytes();
			if (customBytes != null) {
				// The cache is keyed by byte content, not by array identity. A clone is stored
				// below, so later in-place edits to the model's array still register as a change.
				if (customOrnamentImage != null && !customOrnamentImage.isDisposed()
						&& Arrays.equals(customBytes, customOrnamentBytes)) {
					return customOrnamentImage;
				}
				try {
					ImageData imageData = new ImageData(
							new ByteArrayInputStream(customBytes));
					// The old image is disposed only after decoding and scaling succeed, so a
					// failed decode leaves the previous cache intact. In that case the exception
					// is printed and null is returned.
					ornamentImage = IconChooserUtils.scaleImage(imageData, 21);
					if (customOrnamentImage != null && !customOrnamentImage.isDisposed()) {
						customOrnamentImage.dispose();
					}
					customOrnamentImage = ornamentImage;
					customOrnamentBytes = customBytes.clone();
				} catch (Throwable t) {
					t.printStackTrace();
				}
			} else {
				// Without custom bytes, EMPTY gets a blank image, the listed task types get null
				// (no ornament), and any unlisted type gets the unknown image.
				switch (((IInvokeStep) getModel()).getInvokeType()) {
				case EMPTY:
					ornamentImage = ProcessEditorPlugin.getDefault().getImage(
							"32.blank.png");
					break;

				case ISSERVICE:
					ornamentImage = null;

					break;

				case TASK:
				case MANUAL:
					ornamentImage = null;
					break;

				case RULE:
					ornamentImage = null;
					break;

				case WEBSERVICE:
					ornamentImage = null;
					break;

				case REFPROCESS:
					ornamentImage = null;
					break;

				case RECEIVE:
				case SEND:
					ornamentImage = null;
					break;
				default:
					ornamentImage = ProcessEditorPlugin.getDefault().getImage(
							"32.unknown.png");
					break;
				}
			}
		}

		return ornamentImage;
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// Dispatch is by property name, and each branch refreshes only the figure part that
		// depends on it. An invokeType change updates only the badge here, not markers or base
		// graphic. Names not handled here go to the superclass.
		if (evt.getPropertyName().equals("ornament")) {
			getInvokeStepImageFigure().setOrnamentImage(getOrnamentImage());
		} else if (evt.getPropertyName().equals(
				"invokeType")) {
			getInvokeStepImageFigure().setTypeBadgeImage(
					getInvokeTypeBadgeImage());
		} else if (evt.getPropertyName().equals(
				"stepLock")) {
			if (((IInvokeStep) getModel()).getStepLock()) {
				invokeStepImageFigure.setShowStepLockImage(true);
			} else {
				invokeStepImageFigure.setShowStepLockImage(false);
			}
		} else if (evt.getPropertyName().equals("location")) {
			// Location and size changes both rebuild the step bounds from the model. For example,
			// location (40,60) with size 134x84 gives Rectangle(40,60,134,84), which is used to
			// reposition attached boundary events.
			Rectangle rect = new Rectangle(getStepModel().getLocation().x,
					getStepModel().getLocation().y, getStepModel().getSize().width, getStepModel()
							.getSize().height);
			ProcessEditorUtils.resetBoundaryEventPosition(rect,
					getStepModel());
		} else if (evt.getPropertyName().equals("size")) {
			Rectangle rect = new Rectangle(getStepModel().getLocation().x,
					getStepModel().getLocation().y, getStepModel().getSize().width, getStepModel()
							.getSize().height);
			ProcessEditorUtils.resetBoundaryEventPosition(rect,
					getStepModel());
		} else if (evt.getPropertyName().equals("isCompensating")
				|| evt.getPropertyName().equals(
						"invokeId")
				|| evt.getPropertyName().equals(
						"invokeName")
				|| evt.getPropertyName().equals(
						"tableRow")) {
			// overlays are corner images
			setMarkersOverlay();
		} else if (evt.getPropertyName().endsWith("HandlerStep")) {
			// Any property name ending in HandlerStep triggers this branch. It is tested after the
			// marker properties, so those names are matched first.
			setProcessHandlerOverlay();
		} else {
			super.propertyChange(evt);
		}

		// refreshVisuals casts getParent(), so it runs only once the part is attached. Any
		// exception from the refresh is caught and ignored.
		try {
			if (getParent() != null) {
				refreshVisuals();
			}
		} catch (Exception e) {

		}

	}

	@Override
	protected void refreshVisuals() {
		// Sets the model's location and size as this figure's layout constraint in the parent. The
		// parent must be a GraphicalEditPart or the cast fails.
		super.refreshVisuals();

		Point loc = new Point(((IInvokeStep) getModel()).getLocation().x,
				((IInvokeStep) getModel()).getLocation().y);
		Dimension size = new Dimension(((IInvokeStep) getModel()).getSize().width,
				((IInvokeStep) getModel()).getSize().height);
		Rectangle rectangle = new Rectangle(loc, size);

		((GraphicalEditPart) getParent()).setLayoutConstraint(this,
				getFigure(), rectangle);
	}

	/**
	 * Returns null until createBaseFigure has stored the figure.
	 */
	protected InvokeStepImageFigure getInvokeStepImageFigure() {
		return invokeStepImageFigure;
	}

	protected void setInvokeStepImageFigure(InvokeStepImageFigure figure) {
		this.invokeStepImageFigure = figure;
	}

	@Override
	public String getStepTypeTooltipString() {
		// Uses the enum's fullString, whereas the tooltip text uses name().
		return ((IInvokeStep) getStepModel()).getInvokeType().fullString();
	}
}
