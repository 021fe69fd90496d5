/*
 * Builds a tabbed-properties section that shows the participants of a selected step in a
 * two-column table (name and type) and lets the user add and remove them. createControls lays out
 * a group holding a toolbar and the table, and wires the table viewer, its cell editors and a
 * ParticipantTableCellModifier. The content provider, label provider, column properties and input
 * are attached only in setInput, once the selected step's model is an IParticipantProvider. The
 * toolbar actions change the model through IParticipantProvider first and then mirror the change
 * in the viewer.
 */
package com.talrero.process.editor.properties.ui;

import com.talrero.process.editor.Messages;
import com.talrero.process.editor.ProcessEditorPlugin;
import com.talrero.process.editor.figures.AbstractStepPart;
import com.talrero.process.editor.utils.IPropertiesConstants;
import com.talrero.process.model.IParticipant;
import com.talrero.process.model.IParticipantProvider;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.views.properties.tabbed.AbstractPropertySection;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

public class ParticipantPropertySection extends AbstractPropertySection implements IPropertiesConstants,
        PropertyChangeListener {

    /**
     * The flat form composite made in createControls; the group and its caption label are laid out
     * inside it.
     */
    private Composite parent;

    private TabbedPropertySheetPage page;

    /**
     * Holds the toolbar and the table, so disposing it in dispose also disposes them; set back to
     * null there.
     */
    private Group participantGroup = null;

    private TableViewer participantTableViewer = null;

    protected Action addParticipantAction, removeParticipantAction;

    /**
     * Recomputed in setInput from the current step's model; removePaticipant returns at once while
     * it is false.
     */
    private boolean isParticipantProvider = false;

    /**
     * Filled by getParticipantFormData, which runs before createParticipantComposite reads it to
     * size the two columns.
     */
    private int[] columnWidth;

    /**
     * Fixed height in pixels requested for the table in its FormData.
     */
    private int tableHeight = 102;

    private AbstractStepPart step;

    private ToolBar toolBar;

    /**
     * The SWT table that participantTableViewer wraps; removePaticipant reads its selection and
     * row indices directly.
     */
    private Table participant;

    /**
     * MULTI allows several selected rows, which removePaticipant handles in a loop.
     */
    private int tableStyle = SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.MULTI | SWT.FULL_SELECTION
            | SWT.HIDE_SELECTION;

    /**
     * Serves both as the viewer's column properties and, through getColumnNames, as the cell
     * modifier's lookup list, so the order must match the column indices: 0 is the name, 1 the
     * type. Its length also sizes the cell-editor array.
     */
    private String[] columnHeaders = {
            Messages.getString("ParticipantPropertySection.column.participant"), Messages.getString("ParticipantPropertySection.column.type") }; //$NON-NLS-1$ //$NON-NLS-2$

    /**
     * Left empty, so model changes on the step do not update the table.
     */
    @Override
    public void propertyChange (PropertyChangeEvent evt)
    {
    }

    /**
     * @see org.eclipse.ui.views.properties.tabbed.ISection#createControls(org.eclipse.swt.widgets.Composite,
     *      org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage)
     */
    @Override
    public void createControls (Composite parent, TabbedPropertySheetPage aTabbedPropertySheetPage)
    {
        // The super call stores the page, which getWidgetFactory needs for every widget created
        // below.
        super.createControls(parent, aTabbedPropertySheetPage);
        page = aTabbedPropertySheetPage;
        Composite composite = getWidgetFactory().createFlatFormComposite(parent);
        this.parent = composite;

        // Builds the whole UI now; the table receives no content until setInput supplies a step.
        createParticipantGroup();
    }

    /**
     * @see org.eclipse.ui.views.properties.tabbed.ISection#refresh()
     */
    @Override
    public void refresh ()
    {
        super.refresh();
    }

    private void createParticipantGroup ()
    {
        // The group has an empty title; its caption is the right-aligned CLabel placed to its
        // left.
        participantGroup = getWidgetFactory().createGroup(parent, ""); //$NON-NLS-1$
        participantGroup.setBackgroundMode(SWT.INHERIT_FORCE);
        participantGroup.setLayout(new FormLayout());
        participantGroup.setLayoutData(getParticipantFormData());

        CLabel label = getWidgetFactory()
                .createCLabel(parent, Messages.getString("ParticipantPropertySection.participant.group")); //$NON-NLS-1$
        label.setAlignment(SWT.RIGHT);
        FormData data = new FormData();
        data.left = new FormAttachment(0, 0);
        // The label spans from the left edge up to the group and is centred vertically on it.
        data.right = new FormAttachment(participantGroup, 0);
        data.top = new FormAttachment(participantGroup, 0, SWT.CENTER);
        label.setLayoutData(data);

        createParticipantComposite();
    }

    /**
     * Besides returning the group's layout, sets columnWidth, so it must run before
     * createParticipantComposite, as it does in createParticipantGroup.
     */
    private FormData getParticipantFormData ()
    {

        // Column widths: participant name, participant type
        columnWidth = new int[] { 200, 300 };

        // Set the bounds of the table
        FormData data = new FormData();
        // The group starts one pixel short of the shared label width, leaving the space to its
        // left for the caption.
        data.left = new FormAttachment(0, FIXED_LABEL_WIDTH - 1);
        data.right = new FormAttachment(100, -4);
        data.top = new FormAttachment(0, 0);

        return data;
    }

    private void createParticipantComposite ()
    {
        // Create the toolbar containing add/remove participant buttons
        inputTableToolbar(participantGroup);

        // Create the participant table
        participant = getWidgetFactory().createTable(participantGroup, tableStyle);

        // Set the bounds of the table
        FormData data = new FormData();
        // The table sits under the toolbar, aligned with its left edge, and stretches to the
        // group's right and bottom edges with 5-pixel margins.
        data.top = new FormAttachment(toolBar);
        data.left = new FormAttachment(toolBar, 0, SWT.LEFT);
        data.right = new FormAttachment(100, -5);
        data.bottom = new FormAttachment(100, -5);
        data.height = tableHeight;
        participant.setLayoutData(data);

        // Add necessary cell editors to table
        setParticipantTableCellEditors();

        participant.setLinesVisible(true);
        participant.setHeaderVisible(true);

        TableColumn col;

        // Create the participant name column
        col = new TableColumn(participant, SWT.LEFT, 0);
        col.setText(Messages.getString("ParticipantPropertySection.column.participant")); //$NON-NLS-1$
        col.setResizable(true);
        col.setWidth(columnWidth[0]);

        // Create the participant type column
        col = new TableColumn(participant, SWT.LEFT, 1);
        col.setText(Messages.getString("ParticipantPropertySection.column.type")); //$NON-NLS-1$
        col.setResizable(true);
        col.setWidth(columnWidth[1]);

        participantTableViewer.refresh();

        // The header list lets the modifier map a property name back to a column index.
        participantTableViewer.setCellModifier(new ParticipantTableCellModifier(participantTableViewer, getColumnNames()));
    }

    private void inputTableToolbar (Composite composite)
    {
        // The actions must exist before the ToolBarManager adds them below.
        makeInputActions();

        toolBar = new ToolBar(composite, SWT.FLAT);

        FormData data = new FormData();
        // The negative offset pulls the toolbar 4 pixels above the group's top edge.
        data.top = new FormAttachment(0, -4);
        data.left = new FormAttachment(0, 5);

        toolBar.setLayoutData(data);

        ToolBarManager manager = new ToolBarManager(toolBar);

        manager.add(addParticipantAction);
        manager.add(removeParticipantAction);
        // Forces the tool items for both actions to be created now.
        manager.update(true);
    }

    private void setParticipantTableCellEditors ()
    {
        participantTableViewer = new TableViewer(participant);

        participantTableViewer.setData("viewerId", "participant"); //$NON-NLS-1$ //$NON-NLS-2$
        // Hash lookup speeds up finding the row for a model object, which remove, add and
        // editElement do.
        participantTableViewer.setUseHashlookup(true);

        CellEditor[] tableCellEditors = new CellEditor[columnHeaders.length];

        tableCellEditors[0] = new TextCellEditor(participant);
        // Item order fixes the integers the cell modifier exchanges: index 0 is ROLE, index 1 is
        // HUMAN.
        tableCellEditors[1] = new ComboBoxCellEditor(participant, new String[] { IParticipant.Type.ROLE.toString(),
                IParticipant.Type.HUMAN.toString() });

        participantTableViewer.setCellEditors(tableCellEditors);
    }

    private void configureInputTableViewer ()
    {
        // Needs step to be set, which is why only setInput calls this method.
        participantTableViewer.setContentProvider(new ParticipantTableContentProvider(step.getStepModel()));
        participantTableViewer.setLabelProvider(new ParticipantTableLabelProvider());
        participantTableViewer.setColumnProperties(columnHeaders);
        // The input is the provider's participant collection, or null if getParticipants threw.
        participantTableViewer.setInput(getParticipantList());
    }

    @Override
    public void setInput (IWorkbenchPart part, ISelection selection)
    {
        super.setInput(part, selection);

        if (selection instanceof IStructuredSelection)
        {
            // Only the first selected element is used.
            Object input = ((IStructuredSelection) selection).getFirstElement();

            if (input instanceof AbstractStepPart)
            {
                step = (AbstractStepPart) input;

                // Registers this section as a listener on each newly selected step model.
                step.getStepModel().addPropertyChangeListener(this);

                page.selectionChanged(part, selection);
            }

            // Re-evaluated on every structured selection, so selecting a step whose model is not a
            // provider disables removal.
            isParticipantProvider = step.getStepModel() instanceof IParticipantProvider;

            if (isParticipantProvider)
                configureInputTableViewer();
        }
    }

    /**
     * Any Throwable from the cast or the call is printed and turned into null, which then becomes
     * the viewer's input.
     */
    private Object getParticipantList ()
    {
        try
        {
            return ((IParticipantProvider) step.getStepModel()).getParticipants();
        }
        catch (Throwable t)
        {
            t.printStackTrace();
        }

        return null;
    }

    private void makeInputActions ()
    {
        addParticipantAction = new Action()
        {
            @Override
            public void run ()
            {
                createNewParticipantRow();
            }
        };
        addParticipantAction.setToolTipText(Messages.getString("AddParticipantButtonToolTip")); //$NON-NLS-1$
        addParticipantAction.setImageDescriptor(ProcessEditorPlugin.getDefault().getImageDescriptor(
                "table_addrow.gif")); //$NON-NLS-1$

        removeParticipantAction = new Action()
        {
            @Override
            public void run ()
            {
                removePaticipant();
            }

            private void removePaticipant ()
            {
                if (!isParticipantProvider)
                    return;

                TableItem[] items = participant.getSelection();

                if (items != null)
                {
                    // Kept only when the selection is empty and the loop does not run; then the
                    // last row gets selected.
                    int deleteIndex = participant.getItemCount() - 1;

                    for (int i = 0; i < items.length; i++)
                    {
                        IParticipant pt = (IParticipant) items[i].getData();

                        // Overwritten on each pass, so the final value is one above the row index
                        // of the last item handled.
                        deleteIndex = participant.indexOf(items[i]) - 1;

                        ((IParticipantProvider) step.getStepModel()).removeParticipant(pt);
                        participantTableViewer.remove(pt);
                    }

                    // Select the row before the deleted one; if there is none,
                    // select the last row
                    if (deleteIndex < 0 || deleteIndex >= participant.getItemCount())
                        deleteIndex = participant.getItemCount() > 0 ? participant.getItemCount() - 1 : 0;

                    participant.select(deleteIndex);

                    participantTableViewer.refresh();
                }
            }
        };

        removeParticipantAction.setToolTipText(Messages.getString("RemoveParticipantButtonToolTip")); //$NON-NLS-1$
        removeParticipantAction.setImageDescriptor(ProcessEditorPlugin.getDefault().getImageDescriptor(
                "table_deleterow.gif")); //$NON-NLS-1$
    }

    /**
     * Creates a participant through the factory of the step's parent container, gives it a random
     * UUID string as ID, adds it to the provider and the viewer, then opens the name cell for
     * editing.
     */
    private void createNewParticipantRow ()
    {
        // Create the participant in the model
        IParticipant participant = step.getStepModel().getParentContainer().getBpdFactory().newParticipant();

        // Assign a unique identifier for the participant
        participant.setID(UUID.randomUUID().toString());

        ((IParticipantProvider) step.getStepModel()).addParticipant(participant);

        participantTableViewer.add(participant);

        // Start editing the name of the new participant
        participantTableViewer.editElement(participant, 0);
        participantTableViewer.refresh();
    }

    /**
     * Returns a fixed-size list view backed by columnHeaders; the cell modifier calls indexOf on
     * it.
     */
    public List<String> getColumnNames ()
    {
        return Arrays.asList(columnHeaders);
    }

    /**
     * @see org.eclipse.ui.views.properties.tabbed.ISection#dispose()
     */
    @Override
    public void dispose ()
    {
        super.dispose();

        // The check keeps a repeated dispose from touching an already disposed or nulled group.
        if (participantGroup != null && !participantGroup.isDisposed())
        {
            participantGroup.dispose();
            participantGroup = null;
        }
    }
}
