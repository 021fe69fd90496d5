/*
 * Shows an annotation node as an AnnotationNodeFigure and maps the node's outgoing and incoming
 * annotation flows to this part's source and target connections. Model changes arrive in
 * propertyChange: "inputs" and "outputs" rebuild the matching connections, and any other property
 * runs refreshVisuals. refreshVisuals gives a sizeless node the default size, hands location and
 * size to the parent as the layout constraint, and reapplies text and font style. Text is edited
 * in place through a DirectEditManager that is built on the first direct edit request and reused
 * afterwards.
 */
package com.talrero.process.editor.figures;

import com.talrero.core.xml.IXmlColor;
import com.talrero.process.editor.ProcessEditorPlugin;
import com.talrero.process.editor.commands.ChangeTextCommand;
import com.talrero.process.editor.policies.AnnotationResizableEditPolicy;
import com.talrero.process.editor.policies.StepEditPolicy;
import com.talrero.process.editor.policies.StepGraphicalNodeEditPolicy;
import com.talrero.process.editor.policies.StepHighlightEditPolicy;
import com.talrero.process.editor.utils.BoldFontHolder;
import com.talrero.process.editor.utils.ProcessEditorUtils;
import com.talrero.process.model.IAnnotationNode;
import com.talrero.process.model.IBpdFactory;
import com.talrero.process.model.IModelerConstants;
import com.talrero.sc.eclipse.graph.parts.DefaultNodePart;

import java.beans.PropertyChangeEvent;
import java.util.List;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.ConnectionEditPart;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.RequestConstants;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.DirectEditPolicy;
import org.eclipse.gef.requests.DirectEditRequest;
import org.eclipse.gef.tools.CellEditorLocator;
import org.eclipse.gef.tools.DirectEditManager;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Text;

/**
 * Edit part of a text annotation (annotation node): a bracket beside its text, which annotation
 * flows connect to other steps. Its text is edited in place.
 */
public class AnnotationNodePart extends DefaultNodePart implements IAdaptable {

	/**
	 * Passed to the graphical node policy that creates connections from or to this node.
	 */
	private IBpdFactory bpdFactory;
	private DirectEditManager manager;
	/**
	 * Holds the fonts and colours of the current font style; refreshFontStyle replaces it, and
	 * deactivate disposes it.
	 */
	private BoldFontHolder fontHelper;

	public AnnotationNodePart(Object model, IBpdFactory bpdFactory) {
		setModel(model);
		this.bpdFactory = bpdFactory;
	}

	public IAnnotationNode getModel() {
		return (IAnnotationNode) super.getModel();
	}

	protected IAnnotationNode getNode() {
		return getModel();
	}

	protected IFigure createFigure() {
		AnnotationNodeFigure nodeFigure = new AnnotationNodeFigure();
		// When the model has no text, the figure keeps the text it was created with.
		if (getModel().getText() != null) {
			nodeFigure.setText(getModel().getText());
		}
		return nodeFigure;
	}

	/**
	 * Returns the figure of the note itself.
	 */
	public IFigure getBaseFigure() {
		return getFigure();
	}

	protected void createEditPolicies() {
		installEditPolicy(EditPolicy.COMPONENT_ROLE, new StepEditPolicy());
		installEditPolicy(EditPolicy.GRAPHICAL_NODE_ROLE, new StepGraphicalNodeEditPolicy(bpdFactory));
		installEditPolicy(EditPolicy.SELECTION_FEEDBACK_ROLE, new StepHighlightEditPolicy());
		installEditPolicy("resizableEditPolicy", new AnnotationResizableEditPolicy());
		// The edit becomes a ChangeTextCommand instead of a direct model change;
		// showCurrentEditValue only updates the figure while typing, before the command runs.
		installEditPolicy(EditPolicy.DIRECT_EDIT_ROLE, new DirectEditPolicy() {
			protected Command getDirectEditCommand(DirectEditRequest request) {
				return new ChangeTextCommand(getModel(), (String) request.getCellEditor().getValue());
			}

			protected void showCurrentEditValue(DirectEditRequest request) {
				((AnnotationNodeFigure) getFigure()).setText((String) request.getCellEditor().getValue());
			}
		});
	}

	protected List getModelSourceConnections() {
		return getModel().listOutgoingAnnotationFlows();
	}

	protected List getModelTargetConnections() {
		return getModel().listIncomingAnnotationFlows();
	}

	/**
	 * A new anchor is built for each request from the mouse location; the source flag says which
	 * end of the connection it serves.
	 */
	protected StepConnectionAnchor getSourceAnchor(Point mouseLoc, ConnectionEditPart connection) {
		StepConnectionAnchor anchor = new StepConnectionAnchor(this, mouseLoc, connection);
		anchor.setIsSource(true);
		return anchor;
	}

	protected StepConnectionAnchor getTargetAnchor(Point mouseLoc, ConnectionEditPart connection) {
		StepConnectionAnchor anchor = new StepConnectionAnchor(this, mouseLoc, connection);
		anchor.setIsSource(false);
		return anchor;
	}

	/**
	 * A note without a size gets the default note size.
	 */
	protected void refreshVisuals() {
		IAnnotationNode node = getModel();
		// A missing size, or a width or height of zero or less, replaces both sides with the
		// default: 120 by 0 becomes the full default dimension, not 120 by the default height.
		if (node.getSize() == null || node.getSize().width <= 0 || node.getSize().height <= 0) {
			node.setSize(new com.softwareag.process.common.geometry.Dimension(
					IModelerConstants.DEFAULT_ANNOTATION_NODE_DIMENSION.width,
					IModelerConstants.DEFAULT_ANNOTATION_NODE_DIMENSION.height));
		}
		// The node's location and size, now both set, become the rectangle the parent's layout
		// places the figure in.
		Rectangle constraint = new Rectangle(node.getLocation().x, node.getLocation().y, node.getSize().width,
				node.getSize().height);
		((GraphicalEditPart) getParent()).setLayoutConstraint(this, getFigure(), constraint);
		if (node.getText() != null) {
			((AnnotationNodeFigure) getFigure()).setText(node.getText());
		}
		// Runs on every refresh, so a changed font style shows without a separate event.
		refreshFontStyle();
	}

	/**
	 * Sets the font and colour of the text from the note's font style.
	 */
	private void refreshFontStyle() {
		// Without a font style the text keeps its current font and colour.
		if (node().getFontStyle() == null) {
			return;
		}
		// The previous holder is disposed before it is replaced, so repeated refreshes do not keep
		// the fonts and colours of older styles.
		if (fontHelper != null) {
			fontHelper.dispose();
			fontHelper.disposeColors();
		}
		fontHelper = new BoldFontHolder(getViewer().getControl().getDisplay());
		fontHelper.setFontFamily(ProcessEditorUtils.getFontFamily(node().getFontStyle()));
		fontHelper.setFontSize(ProcessEditorUtils.getFontSize(node().getFontStyle()));
		// A plain font of the style's family and size serves as the base for the styled font, and
		// is disposed as soon as the styled font has been set.
		Font base = new Font(null, new FontData(ProcessEditorUtils.getFontFamily(node().getFontStyle()),
				ProcessEditorUtils.getFontSize(node().getFontStyle()), SWT.NORMAL));
		((AnnotationNodeFigure) getFigure()).getTextFlow().setFont(
				fontHelper.getStyledFont(base, ProcessEditorUtils.getFontStyle(node().getFontStyle())));
		base.dispose();
		// The colour comes from the plugin by its RGB value, so this part disposes nothing for it.
		IXmlColor color = ProcessEditorUtils.getFontColor(node().getFontStyle());
		((AnnotationNodeFigure) getFigure()).getTextFlow().setForegroundColor(
				ProcessEditorPlugin.getDefault().getColorByRGBValue(color.getR(), color.getG(), color.getB()));
	}

	private IAnnotationNode node() {
		return getModel();
	}

	public void performRequest(Request request) {
		if (RequestConstants.REQ_DIRECT_EDIT.equals(request.getType())) {
			if (manager == null) {
				manager = new DirectEditManager(this, TextCellEditor.class, new CellEditorLocator() {
					public void relocate(CellEditor cellEditor) {
						// The client area is copied, so translating it to absolute coordinates
						// leaves the figure's own bounds unchanged; the text control is at least
						// 40 by 20, so a 10 by 5 note still gets a 40 by 20 editor.
						Rectangle rect = getFigure().getClientArea().getCopy();
						getFigure().translateToAbsolute(rect);
						Text text = (Text) cellEditor.getControl();
						text.setBounds(rect.x, rect.y, Math.max(rect.width, 40), Math.max(rect.height, 20));
					}
				}) {
					protected CellEditor createCellEditorOn(org.eclipse.swt.widgets.Composite composite) {
						// Multi-line, wrapping editor, so a note's text can span several lines.
						return new TextCellEditor(composite, SWT.MULTI | SWT.WRAP);
					}

					protected void initCellEditor() {
						// The editor starts from the text the figure shows, not from the model.
						getCellEditor().setValue(((AnnotationNodeFigure) getFigure()).getText());
					}
				};
			}
			manager.show();
		} else {
			super.performRequest(request);
		}
	}

	public void propertyChange(PropertyChangeEvent evt) {
		String property = evt.getPropertyName();
		if ("inputs".equals(property)) {
			refreshTargetConnections();
		} else if ("outputs".equals(property)) {
			refreshSourceConnections();
		} else {
			refreshVisuals();
		}
	}

	public void deactivate() {
		// Guarded so that a second deactivate does not dispose the fonts again.
		if (!isActive()) {
			return;
		}
		super.deactivate();
		if (fontHelper != null) {
			fontHelper.dispose();
			fontHelper.disposeColors();
		}
		// The figure's dialog font is disposed here unless something already disposed it.
		Font font = ((AnnotationNodeFigure) getFigure()).getDialogFont();
		if (font != null && !font.isDisposed()) {
			font.dispose();
		}
	}

	public Object getAdapter(Class adapter) {
		return super.getAdapter(adapter);
	}
}
