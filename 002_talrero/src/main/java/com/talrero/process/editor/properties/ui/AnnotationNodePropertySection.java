/*
 * Edits an annotation node's text in a multi-line StyledText and marks the open process dirty when
 * the node model reports a text or font change. setInput moves this section's property-change
 * subscription from the previous node model to the newly selected one. The modify listener copies
 * every edit into the model's text. refresh copies the model text back into the box when the model
 * has any.
 */
package com.talrero.process.editor.properties.ui;

import com.talrero.process.editor.figures.AnnotationNodePart;
import com.talrero.process.editor.utils.IPropertiesConstants;
import com.talrero.process.editor.utils.ProcessEditorUtils;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.views.properties.tabbed.AbstractPropertySection;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

/**
 * Property sheet control for setting the annotationNode text property
 * 
 */
public class AnnotationNodePropertySection extends AbstractPropertySection implements IPropertiesConstants, PropertyChangeListener {
	/**
	 * Null until an AnnotationNodePart is selected; the modify listener checks for that before
	 * writing.
	 */
	private AnnotationNodePart note;

	private StyledText textBox;
	private ModifyListener listener;

	public AnnotationNodePropertySection() {
		super();

		listener = new ModifyListener() {
			public void modifyText(ModifyEvent event) {
				if (note != null) {
					AnnotationNodePart noteFigure = note;
					noteFigure.getModel().setText(textBox.getText());
				}
			}
		};
	}

	/**
	 * Creates the text box for editing the annotation text
	 */
	public void createControls(Composite parent, TabbedPropertySheetPage aTabbedPropertySheetPage) {
		super.createControls(parent, aTabbedPropertySheetPage);

		// The layout is set on the parent itself, not on a flat form composite, so the text box
		// and label are placed directly in the section's parent.
		parent.setLayout(new FormLayout());

		textBox = new StyledText(parent, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.WRAP);
		FormData formData = new FormData();
		formData.top = new FormAttachment(0, 8);
		// The extra 6 pixels past the label's right edge keep the label and the box apart.
		formData.left = new FormAttachment(0, FIXED_LABEL_WIDTH + 6);
		formData.right = new FormAttachment(100, -5);
		// The height is fixed at 80 pixels; V_SCROLL and WRAP keep longer notes readable inside
		// it.
		formData.height = 80;
		textBox.setLayoutData(formData);
		textBox.addModifyListener(listener);

		// text box label
		Label label = getWidgetFactory().createLabel(parent, Messages.getString("AnnotationPropertySection.AnnotationTextLabel"));
		label.setAlignment(SWT.RIGHT);
		formData = new FormData();
		formData.top = new FormAttachment(textBox, 0, SWT.CENTER);
		formData.left = new FormAttachment(0);
		formData.right = new FormAttachment(0, FIXED_LABEL_WIDTH);
		label.setLayoutData(formData);
		label.setToolTipText(Messages.getString("AnnotationPropertySection.NoteTextLabel.tooltip"));
	}

	public void refresh() {
		super.refresh();

		if ((note != null) && (note.getModel() != null) && (textBox != null) && (!textBox.isDisposed())) {
			// A null model text leaves the box's current content unchanged rather than clearing
			// it.
			if (note.getModel().getText() != null) {
				textBox.setText(note.getModel().getText());
			}
		}
	}

    @Override
    public void setInput(IWorkbenchPart part, ISelection selection) {
        super.setInput(part, selection);
        // Unsubscribing from the old model first stops a model from collecting one listener per
        // selection and keeps previously selected notes from marking the process dirty.
        if (note != null && note.getModel() != null) {
            note.getModel().removePropertyChangeListener(this);
        }
        if (selection instanceof IStructuredSelection) {
            Object input = ((IStructuredSelection) selection).getFirstElement();
            if (input instanceof AnnotationNodePart) {
                note = (AnnotationNodePart) input;
                note.getModel().addPropertyChangeListener(this);
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
     */
    public void propertyChange(PropertyChangeEvent evt) {
        // The match on "text" is case-sensitive, but both casings of font are caught: "fontSize"
        // matches "font" and "boldFont" matches "Font".
        if (evt.getPropertyName().equals("text") || 
        		evt.getPropertyName().contains("font")
        		|| evt.getPropertyName().contains("Font")) {
            ProcessEditorUtils.setCurrentProcessDirty();
        }
    }
}
