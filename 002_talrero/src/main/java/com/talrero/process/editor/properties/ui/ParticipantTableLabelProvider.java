/*
 * Supplies the text of the participant table's cells: column 0 shows the participant's name and
 * column 1 the string form of its type. No column shows an image.
 */
package com.talrero.process.editor.properties.ui;

import com.talrero.process.model.IParticipant;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class ParticipantTableLabelProvider extends LabelProvider implements ITableLabelProvider {

    @Override
    public Image getColumnImage(Object element, int columnIndex) {
        return null;
    }

    @Override
    public String getColumnText(Object element, int columnIndex) {
        IParticipant participant = null;

        if (element instanceof IParticipant) {
            participant = (IParticipant) element;
        }

        // Elements that are not participants render as empty text.
        if (participant == null)
            return ""; //$NON-NLS-1$

        switch (columnIndex) {
        case 0:
            return participant.getName();
        case 1:
            return participant.getType().toString();
        }

        // Column indices other than 0 and 1 give null.
        return null;
    }
}
