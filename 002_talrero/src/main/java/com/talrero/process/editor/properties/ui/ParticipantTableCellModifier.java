/*
 * Lets the participant table's cells be edited in place, translating between model values and
 * cell-editor values. A column is identified by the position of the property name in the supplied
 * column-name list: 0 is the name, edited as text, and 1 is the type, edited as an index into the
 * combo editor's items. After every change the viewer is refreshed so the labels show the new
 * values.
 */
package com.talrero.process.editor.properties.ui;

import com.talrero.process.model.IParticipant;

import java.util.List;

import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.widgets.TableItem;

public class ParticipantTableCellModifier implements ICellModifier {

    protected TableViewer participantTableViewer = null;

    protected List<String> columnNames = null;

    /**
     * columnNames must hold the same strings, in the same order, as the viewer's column
     * properties.
     */
    public ParticipantTableCellModifier(TableViewer participantTableViewer, List<String> columnNames) {
        this.participantTableViewer = participantTableViewer;
        this.columnNames = columnNames;
    }

    @Override
    public boolean canModify(Object element, String property) {
        // Every cell in both columns is editable.
        return true;
    }

    @Override
    public Object getValue(Object element, String property) {
        IParticipant participant = null;

        if (element instanceof IParticipant) {
            participant = (IParticipant) element;
        }

        // An unknown property gives -1 and so reaches the default branch.
        int colIndex = columnNames.indexOf(property);

        switch (colIndex) {
        case 0:
            String name = participant.getName();
            return name == null ? "" : name; //$NON-NLS-1$
        case 1:
            // A participant with no type is shown as ROLE.
            IParticipant.Type participantType = participant.getType() == null ? IParticipant.Type.ROLE : participant.getType();

            // Cell editor 1 is the combo; the value is the position of the item equal to the
            // type's string. Example: HUMAN with items [ROLE, HUMAN] returns 1.
            ComboBoxCellEditor cbce = (ComboBoxCellEditor) participantTableViewer.getCellEditors()[1];
            String[] theStrings = cbce.getItems();
            for (int i = 0; i < theStrings.length; i++) {
                String currentString = theStrings[i];
                if (currentString.equals(participantType.toString())) {
                    return new Integer(i);
                }
            }
        // When no item matches, control falls through from case 1 to here and null is returned.
        default:
            return null;
        }
    }

    @Override
    public void modify(Object element, String property, Object value) {
        // Here the element is the table item, and the participant is read from its data.
        IParticipant participant = (IParticipant) ((TableItem) element).getData();

        int colIndex = columnNames.indexOf(property);

        switch (colIndex) {
        case 0:
            participant.setName((String) value);
            break;
        case 1:
            IParticipant.Type participantType = IParticipant.Type.ROLE;

            Integer val = (Integer) value;
            ComboBoxCellEditor cbce = (ComboBoxCellEditor) participantTableViewer.getCellEditors()[1];
            // value is the combo's selected index; the item HUMAN sets HUMAN, and any other item
            // leaves ROLE.
            String strType = cbce.getItems()[val.intValue()];
            if (strType != null && IParticipant.Type.HUMAN.toString().equals(strType)) {
                participantType = IParticipant.Type.HUMAN;
            }

            participant.setType(participantType);
            break;
        }

        participantTableViewer.refresh();
    }

}
