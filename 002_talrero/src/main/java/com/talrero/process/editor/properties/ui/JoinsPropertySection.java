/*
 * Builds and rebuilds a tabbed-properties page for editing the join of a selected process step:
 * its join type, the AND-join timeout, a text join condition for complex joins, and two
 * compatibility flags. setInput finds the step model and its IJoin from the selected edit part and
 * registers the section as a listener on that join. refresh then calls refreshControls, which
 * disposes the earlier widget tree and creates only the controls that suit the current join type
 * and step kind. The checkbox, combo and condition-editor listeners write straight into the join
 * or its timeout, and propertyChange answers any model change by marking the current process
 * dirty. The condition editor is a read-only SourceViewer whose text changes through the toolbar,
 * the operator buttons, the inbound-transition combo and the undo/redo keys, each of which copies
 * the full viewer text back into the join.
 */
package com.talrero.process.editor.properties.ui;

import com.talrero.process.editor.figures.AbstractStepPart;
import com.talrero.process.editor.properties.ui.editors.TimeoutEditor;
import com.talrero.process.editor.utils.IPropertiesConstants;
import com.talrero.process.editor.utils.ProcessEditorUtils;
import com.talrero.process.model.IGatewayStep;
import com.talrero.process.model.IJoin;
import com.talrero.process.model.IReceiveStep;
import com.talrero.process.model.IStep;
import com.talrero.process.model.ITimeout;
import com.talrero.process.model.ITransition;
import com.talrero.process.model.ITransitionTarget;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.ITextOperationTarget;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.events.ExpansionEvent;
import org.eclipse.ui.forms.events.IExpansionListener;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.views.properties.tabbed.AbstractPropertySection;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

/**
 * Acts both as the property section and as the PropertyChangeListener registered on the join and
 * on its timeout, so one propertyChange handler covers both model objects.
 */
public class JoinsPropertySection extends AbstractPropertySection implements IPropertiesConstants,
        PropertyChangeListener
{
     // Properties sections components
    protected SourceViewer expressionBuilder = null;
    /**
     * Created once for each joinTypeComposite and reused across refreshes while that composite
     * lives; its items come from joinTypes, in that order.
     */
    protected Combo joinTypeCombo;
    protected ComboViewer transitionsViewer;
    protected Composite operatorsComposite;
    /**
     * Root of everything below the join type row; disposed and recreated on each refreshControls,
     * and it takes its children (timeout editor, conditions group, compatibility section) with it.
     */
    protected Composite parentComposite;
    protected Group conditionsComposite;
    protected Composite timeOutComposite;
    /**
     * A sibling of parentComposite under parent, so it survives refreshes; it is disposed only
     * when a receive step with exactly one inbound transition is shown.
     */
    protected Composite joinTypeComposite;
    protected Composite joinTimeoutComposite;
    protected Composite expressionsComposite;
    protected Group addJoinsGroup;
    Button btnAddJoin;
    Button btnDeleteJoin;
    Button btnClearJoin;
    Button btnViewJoin;
    protected TimeoutEditor editor;
    protected IStep stepModel;
    protected ITransitionTarget transitionTarget;
    protected IJoin join = null;
    protected ITimeout timeout;
    private Button joinSuppressCheckbox;
    private Button synchPointCheckbox;
    /**
     * Reset on each setInput; true for gateway steps whose gateway type is not COMPLEX, and here
     * it only disables the join type combo.
     */
    private boolean readOnly = false;
    /**
     * The section root handed to createControls; joinTypeComposite and parentComposite are both
     * created directly inside it.
     */
    private Composite parent;
    /**
     * The index order must match the selectionIndex mapping in refreshControls (0 OR, 1 AND, 2
     * Complex, 3 Unsynchronized Or); the chosen string itself is what the combo listener passes to
     * join.setType.
     */
    private String[] joinTypes = { "OR", "AND", "Complex", "Unsynchronized Or" };
    /**
     * Collapsible holder for the suppress-join-failure and synchronization-point checkboxes;
     * created lazily by getCompatibilitySection and reused while it is not disposed.
     */
    ExpandableComposite compatibilitySection;
    Group compatibilityGroup;

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.eclipse.ui.views.properties.tabbed.AbstractPropertySection#createControls(org.eclipse.swt.widgets.Composite,
     * org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage)
     */
    public void createControls(Composite parent, TabbedPropertySheetPage aTabbedPropertySheetPage)
    {
        // The parent only gets a FormLayout here; the real widgets are built later by refresh,
        // after setInput has supplied the join.
        super.createControls(parent, aTabbedPropertySheetPage);
        this.parent = parent;
        this.parent.setLayout(new FormLayout());
    }

    /**
     * Builds the TimeoutEditor for the join's AND-join timeout inside parentComposite, using the
     * argument only as the top attachment. It needs join and stepModel from setInput; any failure
     * is printed and swallowed, so the rest of the page still builds.
     */
    private void createJoinTimeOut(Composite parent)
    {
        try
        {
            timeout = join.getAndJoinTimeout();
            editor =
                    new TimeoutEditor(parentComposite, timeout, false, stepModel, true);

            // Listen to the timeout so changes mark the process dirty
            timeout.addPropertyChangeListener(this);

            timeOutComposite = editor.create();
            FormData data = new FormData();
            data.top = new FormAttachment(parent, 4);
            // Controls start 6 pixels right of the fixed label column, while the matching CLabel
            // is right-aligned to end at FIXED_LABEL_WIDTH, giving a two-column look inside a
            // FormLayout.
            data.left = new FormAttachment(0, FIXED_LABEL_WIDTH + 6);
            timeOutComposite.setLayoutData(data);

            CLabel label = getWidgetFactory().createCLabel(parentComposite, Messages.getString("JoinsPropertySection.joinTimeOut")); //$NON-NLS-1$
            label.setAlignment(SWT.RIGHT);
            data = new FormData();
            // Centres the label vertically on the editor composite instead of aligning the top
            // edges.
            data.top = new FormAttachment(timeOutComposite, 0, SWT.CENTER);
            data.right = new FormAttachment(0, FIXED_LABEL_WIDTH);
            label.setLayoutData(data);
        }
        catch (Throwable t)
        {
            t.printStackTrace();
        }
    }

    /**
     * Builds the read-only join type combo and its label inside joinTypeComposite, which must
     * already exist with a FormLayout; the combo's current selection is applied later in
     * refreshControls, not here.
     */
    private void createJoinType()
    {
        joinTypeCombo = new Combo(joinTypeComposite, SWT.DROP_DOWN | SWT.READ_ONLY);
        joinTypeCombo.setEnabled(!readOnly);
        joinTypeCombo.setItems(joinTypes);
        FormData data = new FormData();
        data.top = new FormAttachment(0, 8);
        data.left = new FormAttachment(0, FIXED_LABEL_WIDTH + 6);
        joinTypeCombo.setLayoutData(data);

        joinTypeCombo.addSelectionListener(new SelectionAdapter()
        {
            public void widgetDefaultSelected(SelectionEvent e)
            {
            }

            // Writes the chosen label straight into the model and then rebuilds the whole page
            // from whatever type the join then reports, so the set of controls below the combo
            // follows the new choice at once.
            public void widgetSelected(SelectionEvent e)
            {
                Combo combo = (Combo)e.getSource();
                String text = combo.getText();

                join.setType(text);
                refreshControls();
            }
        });

        CLabel label = getWidgetFactory().createCLabel(joinTypeComposite, Messages.getString("Joins.Properties.JoinType.label")); //$NON-NLS-1$
        label.setAlignment(SWT.RIGHT);
        data = new FormData();
        data.top = new FormAttachment(joinTypeCombo, 0, SWT.CENTER);
        data.right = new FormAttachment(0, FIXED_LABEL_WIDTH);
        label.setLayoutData(data);
    }

    /**
     * Detaches from the join so a disposed section no longer marks the process dirty when that
     * join changes later.
     */
    @Override
    public void dispose()
    {
        super.dispose();
        if (join != null)
        {
            join.removePropertyChangeListener(this);
        }
    }

    /**
     * Rebuilds the page from the current join type and step. Receive steps with exactly one
     * inbound transition get no type combo, only a timeout and a synchronization point, and their
     * join is forced to AND with the step uid as its condition. Other steps keep the type combo
     * and add, by type: a timeout for AND, a timeout plus condition editor for Complex, and the
     * compatibility checkboxes for every type except Unsynchronized Or.
     */
    private void refreshControls()
    {
        // if parentComposite not null, dispose it,
        // then create a new one
        disposeComposite(parentComposite);
        parentComposite = getWidgetFactory().createFlatFormComposite(parent);
        parentComposite.setLayout(new FormLayout());
        parentComposite.setBackgroundMode(SWT.INHERIT_FORCE);

        // setInput already stored this same object in the transitionTarget field; this local
        // shadows that field.
        ITransitionTarget transitionTarget = (ITransitionTarget)stepModel;
        List<ITransition> inTransitions = transitionTarget.getInboundTransitions();
        // A receive step with one inbound transition takes this branch; the same step with two
        // inbound transitions gets the full combo-driven page in the else branch.
        if (stepModel instanceof IReceiveStep && inTransitions.size() == 1)
        {
            // Only the join type row is removed; the joinTypeCombo field still points at a
            // disposed widget, which getAttchBelowComposite checks before using it.
            disposeComposite(joinTypeComposite);
            FormData data = new FormData();
            data.top = new FormAttachment(0);
            data.left = new FormAttachment(0);
            parentComposite.setLayoutData(data);
            createJoinTimeOut(parentComposite);
            createSynchronizationPoint(parentComposite);

            // reset other join data if
            // it was previously set
            join.setSuppressJoinFailure(false);
            // Each refresh of such a step writes these values again, so the condition always
            // tracks the step's current uid.
            join.setType("AND");
            join.setJoinCondition( stepModel.getUid().toString() );
        }
        else
        {
            // create the join type combo if it is missing or disposed
            if (joinTypeComposite == null || joinTypeComposite.isDisposed())
            {
                // Drops the reference to the disposed or missing composite before the row is
                // created again; the combo is rebuilt along with it.
                joinTypeComposite = null;
                joinTypeComposite = getWidgetFactory().createFlatFormComposite(parent);
                joinTypeComposite.setLayout(new FormLayout());
                FormData data = new FormData();
                data.top = new FormAttachment(0);
                data.left = new FormAttachment(0);
                joinTypeComposite.setLayoutData(data);

                createJoinType();
            }

            // Maps the model enum onto combo indices in joinTypes order; an unmatched type leaves
            // -1, which SWT's Combo.select ignores as out of range, keeping any earlier selection.
            IJoin.JoinType joinType = join.getType();
            int selectionIndex = -1;

            if (joinType == IJoin.JoinType.BOOLEAN_OR)
            {
                selectionIndex = 0;
            }
            else if (joinType == IJoin.JoinType.PRT_AND)
            {
                selectionIndex = 1;
            }
            else if (joinType == IJoin.JoinType.PRT_COMPLEX)
            {
                selectionIndex = 2;
            }
            else if (joinType == IJoin.JoinType.PRT_MULTIMERGE_OR)
            {
                selectionIndex = 3;
            }
            joinTypeCombo.select(selectionIndex);

            // Applied again on every refresh because the combo is reused while readOnly may differ
            // for the newly selected step.
            joinTypeCombo.setEnabled(!readOnly);

            FormData data = new FormData();
            // Places parentComposite directly under the join type row.
            data.top = new FormAttachment(joinTypeComposite);
            data.left = new FormAttachment(0);
            parentComposite.setLayoutData(data);

            // Both AND and Complex joins get a timeout; OR and Unsynchronized Or joins do not.
            if (joinType == IJoin.JoinType.PRT_COMPLEX || joinType == IJoin.JoinType.PRT_AND)
            {
                createJoinTimeOut(parentComposite);
            }

            if ( joinType == IJoin.JoinType.PRT_COMPLEX )
            {
                // createJoinConditions attaches its group below timeOutComposite, so it depends on
                // the timeout editor created just above.
                createJoinConditions(parentComposite);
            }

            // create compatibility section
            if (joinType != IJoin.JoinType.PRT_MULTIMERGE_OR)
            {
                // The suppress checkbox is created first so the synchronization-point checkbox can
                // attach below it.
                createJoinSuppress(parentComposite);
                createSynchronizationPoint(parentComposite);
            }
        }
        // Lays out and packs both the rebuilt area and the section root so the page size follows
        // whichever controls were just created.
        parentComposite.layout(true, true);
        parentComposite.pack();
        parent.layout(true, true);
        parent.pack();
    }

    /**
     * Adds the push button that clears the condition; deleteJoin empties the viewer and sets the
     * model condition to null.
     */
    private void createDeleteButton( Composite buttonParent )
    {
        btnClearJoin = new Button(buttonParent, SWT.PUSH);
        btnClearJoin.setText(Messages.getString("Joins.Propeties.RemoveJoin.text"));//$NON-NLS-1$
        btnClearJoin.setToolTipText(Messages.getString("JoinsPropertySection.Joins.Properties.RemoveJoin.tooltip"));//$NON-NLS-1$
        btnClearJoin.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetDefaultSelected(SelectionEvent e)
            {
                super.widgetDefaultSelected(e);
            }
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                deleteJoin();
            }

        });

    }

    private void createAddDeleteJoins(Composite parent)
    {
        addJoinsGroup = new Group(parent, SWT.BORDER);
        addJoinsGroup.setText(Messages.getString("Joins.Properties.AddJoin.label"));//$NON-NLS-1$

        btnViewJoin = new Button(parent, SWT.RADIO);
        btnViewJoin.setText(Messages.getString("Joins.Propeties.ViewJoin.text"));//$NON-NLS-1$
        if (join != null)
        {
            btnViewJoin.setSelection(true);
        }

        btnAddJoin = new Button(parent, SWT.RADIO);
        btnAddJoin.setText(Messages.getString("Joins.Propeties.AddJoin.text"));//$NON-NLS-1$
        btnAddJoin.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetDefaultSelected(SelectionEvent e)
            {
                super.widgetDefaultSelected(e);
            }
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                super.widgetSelected(e);
            }

        });

        btnDeleteJoin = new Button(parent, SWT.RADIO);
        btnDeleteJoin.setText(Messages.getString("Joins.Propeties.RemoveJoin.text"));//$NON-NLS-1$
        btnClearJoin.setToolTipText(Messages.getString("JoinsPropertySection.Joins.Properties.RemoveJoin.tooltip"));//$NON-NLS-1$
        btnDeleteJoin.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetDefaultSelected(SelectionEvent e)
            {
                super.widgetDefaultSelected(e);
            }
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                super.widgetSelected(e);
            }

        });

    }

    /**
     * Finds the model from the first selected element, which must be an AbstractStepPart whose
     * model is an IStep that also implements ITransitionTarget, or the casts throw
     * ClassCastException. readOnly is reset first so a read-only gateway does not carry over to
     * the next selection; a non-structured selection keeps the earlier step and join.
     */
    @Override
    public void setInput(IWorkbenchPart part, ISelection selection)
    {
        super.setInput(part, selection);
        readOnly = false;

        if (selection instanceof IStructuredSelection)
        {
            // Set model based on the selected step...
            IStructuredSelection workflowSelection = (IStructuredSelection)selection;
            Object theSelection = workflowSelection.getFirstElement();
            // Only the first element counts; with several steps selected, the rest are ignored.
            stepModel = (IStep)((AbstractStepPart)theSelection).getModel();
            transitionTarget = (ITransitionTarget)stepModel;
            join = transitionTarget.getJoin();
            join.addPropertyChangeListener(this);
            // Only gateway steps of a non-COMPLEX gateway type become read-only; other steps,
            // COMPLEX gateways included, stay editable.
            if ( stepModel instanceof IGatewayStep
                    && !((IGatewayStep)stepModel).getGatewayType().equals( IGatewayStep.GatewayType.COMPLEX ) )
            {
                readOnly = true;
            }
        }

    }

    @Override
    public boolean shouldUseExtraSpace()
    {
        return super.shouldUseExtraSpace();
    }
    /**
     * Adds clipboard, delete, undo and redo items above the condition viewer. Because the viewer
     * is kept non-editable, copy, cut, paste and delete switch editing on just for the operation
     * and back off afterwards; every item then copies the viewer's full text into the join, so the
     * model matches what is shown even after a plain copy.
     */
    private void createToolbar( Composite parent )
    {
        ToolBar toolBar = new ToolBar(parent, SWT.FLAT);
        toolBar.setLayoutData( new GridData(SWT.FILL, SWT.NONE, true, false) );
        toolBar.setBackground( parent.getBackground() );

        ToolItem copy = new ToolItem(toolBar, SWT.NONE);
        copy.setImage(PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_TOOL_COPY));
        copy.setToolTipText(Messages.getString("Joins.Properties.Toolbar.copy.tooltip")); //$NON-NLS-1$
        copy.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                expressionBuilder.setEditable( true );
                expressionBuilder.doOperation(ITextOperationTarget.COPY);
                updateJoinCondition( getJoinCondition() );
                expressionBuilder.setEditable( false );
            }
        });

        ToolItem cut = new ToolItem(toolBar, SWT.NONE);
        cut.setImage(PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_TOOL_CUT));
        cut.setToolTipText(Messages.getString("Joins.Properties.Toolbar.cut.tooltip")); //$NON-NLS-1$
        cut.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                expressionBuilder.setEditable( true );
                expressionBuilder.doOperation(ITextOperationTarget.CUT);
                updateJoinCondition( getJoinCondition() );
                expressionBuilder.setEditable( false );
            }
        });

        ToolItem paste = new ToolItem(toolBar, SWT.NONE);
        paste.setImage(PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_TOOL_PASTE));
        paste.setToolTipText(Messages.getString("Joins.Properties.Toolbar.paste.tooltip")); //$NON-NLS-1$
        paste.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                expressionBuilder.setEditable( true );
                expressionBuilder.doOperation(ITextOperationTarget.PASTE);
                updateJoinCondition( getJoinCondition() );
                expressionBuilder.setEditable( false );
            }
        });

        ToolItem delete = new ToolItem(toolBar, SWT.NONE);
        delete.setImage(PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_TOOL_DELETE));
        delete.setToolTipText(Messages.getString("Joins.Properties.Toolbar.delete.tooltip")); //$NON-NLS-1$
        delete.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                expressionBuilder.setEditable( true );
                expressionBuilder.doOperation(ITextOperationTarget.DELETE);
                updateJoinCondition( getJoinCondition() );
                expressionBuilder.setEditable( false );
            }
        });

        ToolItem undo = new ToolItem(toolBar, SWT.NONE);
        undo.setImage(PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_TOOL_UNDO));
        undo.setToolTipText(Messages.getString("Joins.Properties.Toolbar.undo.tooltip")); //$NON-NLS-1$
        undo.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                // Undo and redo run without switching editability, unlike the clipboard items
                // above.
                expressionBuilder.doOperation(ITextOperationTarget.UNDO);
                updateJoinCondition( getJoinCondition() );
            }
        });

        ToolItem redo = new ToolItem(toolBar, SWT.NONE);
        redo.setImage(PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_TOOL_REDO));
        redo.setToolTipText(Messages.getString("Joins.Properties.Toolbar.redo.tooltip")); //$NON-NLS-1$
        redo.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                expressionBuilder.doOperation(ITextOperationTarget.REDO);
                updateJoinCondition( getJoinCondition() );
            }
        });
    }

    /**
     * Builds one row of operator buttons plus a combo of inbound-transition sources, all feeding
     * text into the condition viewer through OperationSelectionListener. Ten grid columns hold the
     * eight controls (six buttons, a label and the combo), so they share one row.
     */
    private void createOperatorsList(Composite parent)
    {
        // Create grid layout
        operatorsComposite = new Composite(parent, SWT.NONE);
        operatorsComposite.setBackground( parent.getBackground() );
        GridLayout layout = new GridLayout();
        operatorsComposite.setLayout(layout);

        // Set grid layout data
        layout.numColumns = 10;
        GridData data = new GridData(SWT.FILL, SWT.FILL, true, false);
        operatorsComposite.setLayoutData(data);

        // First column
        // Operators
        Button btnLeftParan;
        btnLeftParan = new Button(operatorsComposite, SWT.PUSH);
        btnLeftParan.setText("("); //$NON-NLS-1$
        btnLeftParan.addSelectionListener(new OperationSelectionListener());

        Button btnRightParan;
        btnRightParan = new Button(operatorsComposite, SWT.PUSH);
        btnRightParan.setText(")"); //$NON-NLS-1$
        btnRightParan.addSelectionListener(new OperationSelectionListener());

        // Not
        Button btnNot;
        btnNot = new Button(operatorsComposite, SWT.PUSH);
        // setData holds the same string as the label, but OperationSelectionListener inserts the
        // button text, not this data.
        btnNot.setData(" not "); //$NON-NLS-1$
        btnNot.setText(" not "); //$NON-NLS-1$
        btnNot.addSelectionListener(new OperationSelectionListener());

        // And
        Button btnAnd;
        btnAnd = new Button(operatorsComposite, SWT.PUSH);
        btnAnd.setData(" and "); //$NON-NLS-1$
        btnAnd.setText(" and "); //$NON-NLS-1$
        btnAnd.addSelectionListener(new OperationSelectionListener());

        // Or
        Button btnOr;
        btnOr = new Button(operatorsComposite, SWT.PUSH);
        btnOr.setData(" or "); //$NON-NLS-1$
        btnOr.setText(" or "); //$NON-NLS-1$
        btnOr.addSelectionListener(new OperationSelectionListener());

        Button btnMor;
        btnMor = new Button(operatorsComposite, SWT.PUSH);
        btnMor.setData(" unsynchronizedor "); //$NON-NLS-1$
        btnMor.setText(" unsynchronizedor "); //$NON-NLS-1$
        btnMor.addSelectionListener(new OperationSelectionListener());

        // Transitions viewer
        Label lblTransitions = new Label(operatorsComposite, SWT.NONE);
        lblTransitions.setText(Messages.getString("Joins.Properties.Transitions.label")); //$NON-NLS-1$
        lblTransitions.setToolTipText(Messages.getString("JoinsPropertySection.Joins.Properties.Transitions.label.tooltip")); //$NON-NLS-1$
        transitionsViewer = new ComboViewer(operatorsComposite, SWT.DROP_DOWN | SWT.READ_ONLY);
        // The viewer's selection listener inserts the chosen token's expression; no SWT listener
        // is added to the underlying Combo here.
        transitionsViewer.addSelectionChangedListener( new OperationSelectionListener() );

        Point compositeSize = operatorsComposite.getSize();
        Point btnSize = btnOr.getSize();
        // The height is set to one button's height plus 20 pixels.
        operatorsComposite.setSize(new Point(compositeSize.x, btnSize.y + 20));

        // Add the inbound transitions to the viewer
        // Get the inbound transitions
        List<ITransition> inTransitions = transitionTarget.getInboundTransitions();
        // A null list leaves the transitions combo empty, with no content or label provider set.
        if ( inTransitions == null )
        {
            return;
        }
        // One token for each inbound transition, in list order, keyed by the source step's uid
        // value and labelled with its name; two transitions from the same source give two entries
        // with the same uid.
        JoinConditionToken transitions[] = new JoinConditionToken[inTransitions.size()];
        for (int i = 0; i < inTransitions.size(); i++)
        {
            ITransition transition = inTransitions.get(i);
            String uid = transition.getSource().getUid().getValue();
            String name = transition.getSource().getName();
            JoinConditionToken joinConditionToken = new JoinConditionToken(uid, name);
            joinConditionToken.setStepID(uid);
            joinConditionToken.setStepName(name);

            // Add it to the array
            transitions[i] = joinConditionToken;
        }
        transitionsViewer.setContentProvider(new JoinConditionContentProvider());
        transitionsViewer.setLabelProvider(new JoinConditionLabelProvider());
        // The token array is the viewer input handed to JoinConditionContentProvider.
        transitionsViewer.setInput(transitions);
    }

    /**
     * Inserts text at the caret, replacing any selected range, then stores the viewer's full text
     * into the join. The widget is editable only for this call, and the finally block makes it
     * read-only again even when the widget is disabled and nothing is inserted. Example: caret at
     * 4 and text " and " (5 characters) leaves the caret at 4 + 5 + 1 = 10, one position past the
     * inserted text.
     */
    protected void insertText(String text)
    {
        StyledText textWidget = expressionBuilder.getTextWidget();
        try
        {
            textWidget.setEditable(true);
            if (!textWidget.isEnabled())
            {
                return;
            }

            // Get the current caret position...
            int selectionStart = textWidget.getSelection().x;

            // Now insert the string
            textWidget.insert(text);

            // Move the caret past the inserted text
            textWidget.setSelection(selectionStart + text.length() + 1);

            // Make sure the selection gets updated on the screen
            textWidget.setFocus();
            // updateJoinCondition stores the whole current text, not just the inserted fragment.
            updateJoinCondition( text );
        }
        catch (Throwable t)
        {
            t.printStackTrace();
        }
        finally
        {
            textWidget.setEditable(false);
        }
    }
    /**
     * Shared by the operator buttons, as an SWT SelectionListener, and the transitions
     * ComboViewer, as a JFace ISelectionChangedListener; each path ends in insertText.
     */
    class OperationSelectionListener implements ISelectionChangedListener, SelectionListener
    {

        public void widgetDefaultSelected(SelectionEvent e)
        {
        }

        public void widgetSelected(SelectionEvent e)
        {
            Object source = e.getSource();
            if (source != null && source instanceof Button)
            {
                String text = ((Button)source).getText();
                // A button with a blank label falls through, and since a Button never passes the
                // Combo check below, nothing is inserted for it.
                if (text != null && text.trim().length() > 0)
                {
                    insertText(text);
                    return;
                }
            }
            if (source instanceof Combo)
            {
                String text = ((Combo)source).getText();
                insertText(text);
            }
        }

        public void selectionChanged(SelectionChangedEvent event)
        {
            // Analyze the object...
            Object source = event.getSource();
            // Reads the selection from transitionsViewer instead of from the event, so it takes
            // that viewer to be the source.
            if (source instanceof ComboViewer)
            {
                // Get the selection of the combo...
                ISelection selection = transitionsViewer.getSelection();
                if (selection != null && selection instanceof IStructuredSelection)
                {
                    IStructuredSelection stSelection = (IStructuredSelection)selection;
                    Object obj = stSelection.getFirstElement();
                    if (obj != null && obj instanceof JoinConditionToken)
                    {
                        JoinConditionToken joinCondition = (JoinConditionToken)obj;
                        // The inserted text is whatever getExpression returns for the chosen
                        // source-step token.
                        insertText(joinCondition.getExpression());

                    }
                }
            }
        }
    }

    protected void populateDataFromModel()
    {
    }

    /**
     * Creates the condition viewer inside its own FormLayout composite, fixes it at 800 by 50
     * pixels, keeps it non-editable, wires Ctrl-based undo and redo keys and seeds its document
     * from the join's current condition; join must already be set.
     */
    protected void createExpressionBuilder(Composite parent)
    {
        expressionsComposite = new Composite(parent, SWT.NONE);
        FormLayout layout = new FormLayout();
        expressionsComposite.setLayout(layout);

        expressionBuilder = new SourceViewer(expressionsComposite, null, null, false, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
        expressionBuilder.configure(new TransitionsViewerConfiguration());

        try
        {
            parentComposite.getSize();
            FormData data = new FormData();
            data.width = 800;
            data.height = 50;
            expressionBuilder.getControl().setLayoutData(data);
        }
        catch (Throwable t)
        {
            t.printStackTrace();
        }
        // Direct typing is blocked; text changes come from insertText, the toolbar, undo/redo and
        // deleteJoin, each of which writes the result back to the join.
        expressionBuilder.setEditable(false);
        // The keyboard undo and redo shortcuts are handled here directly. Like the toolbar, this
        // path copies the resulting text back into the model.
        expressionBuilder.getTextWidget().addKeyListener( new KeyAdapter()
        {
            public void keyPressed(KeyEvent e)
            {
                if ( isUndoKeyPress( e ) )
                {
                    expressionBuilder.doOperation(ITextOperationTarget.UNDO);
                    updateJoinCondition( getJoinCondition() );
                }
                else if ( isRedoKeyPress( e ) )
                {
                    expressionBuilder.doOperation(ITextOperationTarget.REDO);
                    updateJoinCondition( getJoinCondition() );
                }
            }

            private boolean isUndoKeyPress( KeyEvent e )
            {
                // True when Ctrl is held together with either of two key codes; other modifier
                // bits are not checked, so Ctrl plus Shift with the same key also counts.
                if ( (e.stateMask & SWT.CTRL) > 0 && ( e.keyCode == 122 || e.keyCode == 90 ) )
                {
                    return true;
                }
                return false;
            }

            private boolean isRedoKeyPress( KeyEvent e )
            {
                // Same Ctrl test as isUndoKeyPress, with its own pair of key codes.
                if ( (e.stateMask & SWT.CTRL) > 0 && ( e.keyCode == 121 || e.keyCode == 89 ) )
                {
                    return true;
                }
                return false;
            }

        } );
        // The document holds the join's stored condition at build time; condition changes made
        // elsewhere show up only after the next refresh rebuilds the viewer.
        Document doc = new Document();
        doc.set(join.getJoinCondition());
        expressionBuilder.setDocument(doc);
    }

    /**
     * Builds the Complex-join condition group below the timeout editor, with a right-aligned label
     * beside it. Toolbar, expression viewer, operator row and remove button are stacked in a
     * one-column GridLayout in that order; timeOutComposite from createJoinTimeOut is needed for
     * the top attachment.
     */
    protected void createJoinConditions (Composite parent)
    {
        GridLayout layout = new GridLayout();
        // The group has an empty title; the CLabel created below serves as its caption.
        conditionsComposite = getWidgetFactory().createGroup(parent, "");

        // Set up the layout on the composite
        conditionsComposite.setLayout(layout);
        FormData data = new FormData();
        data.top = new FormAttachment(timeOutComposite, 4);
        data.left = new FormAttachment(0, FIXED_LABEL_WIDTH + 6);
        conditionsComposite.setLayoutData(data);
        conditionsComposite.setBackground( parent.getBackground() );
        conditionsComposite.setBackgroundMode( SWT.INHERIT_FORCE );

        // Creation order is display order in the one-column grid, so reordering these calls
        // reorders the stacked rows.
        createToolbar(conditionsComposite);
        createExpressionBuilder(conditionsComposite);
        createOperatorsList(conditionsComposite);
        createDeleteButton(conditionsComposite);

        CLabel label = getWidgetFactory().createCLabel(parent, Messages.getString("Joins.Properties.JoinCondition.label")); //$NON-NLS-1$
        label.setAlignment(SWT.RIGHT);
        data = new FormData();
        data.top = new FormAttachment(conditionsComposite, 0, SWT.CENTER);
        data.right = new FormAttachment(0, FIXED_LABEL_WIDTH);
        label.setLayoutData(data);
    }
    /**
     * Disposing parentComposite also disposes the timeout editor, condition group and
     * compatibility section built inside it; the join type row is left alone.
     */
    protected void disposeComposites()
    {
        disposeComposite(parentComposite);
    }

    /**
     * Makes sure the compatibility section exists under parent, adds the suppress-join-failure
     * checkbox at the top of its group and sets it from the join; toggling it writes the flag
     * straight into the model.
     */
    protected void createJoinSuppress(Composite parent)
    {
        getCompatibilitySection(parent);
        joinSuppressCheckbox = new Button(compatibilityGroup, SWT.CHECK);
        joinSuppressCheckbox.setBackground(compatibilityGroup.getBackground());
        FormData data = new FormData();
        data.top = new FormAttachment(compatibilityGroup, 8);
        joinSuppressCheckbox.setLayoutData(data);
        joinSuppressCheckbox.setText(Messages.getString("JoinsPropertySection.suppressJoinFailure"));//$NON-NLS-1$
        joinSuppressCheckbox.setToolTipText(Messages.getString("JoinsPropertySection.suppressJoinFailure.tooltip"));//$NON-NLS-1$
        joinSuppressCheckbox.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                if ((e.getSource() != null) && (e.getSource() instanceof Button))
                {
                    Button btn = (Button)e.getSource();
                    join.setSuppressJoinFailure(btn.getSelection());
                }
            }
        });
        joinSuppressCheckbox.setSelection(join.isSuppressJoinFailure());
    }

    /**
     * Adds the synchronization-point checkbox to the compatibility group, below the suppress
     * checkbox when that one is alive and visible, otherwise at the top of the group. In the
     * single-inbound receive-step case the suppress checkbox is null or was disposed with the
     * earlier parentComposite, so this checkbox becomes the first row.
     */
    protected void createSynchronizationPoint(Composite parent)
    {
        if (joinSuppressCheckbox != null && !joinSuppressCheckbox.isDisposed()
                && (compatibilitySection == null || compatibilitySection.isDisposed()))
        {
            getCompatibilitySection(parent);
        }
        // This call always runs and either creates the section under parent or, if it already
        // exists, attaches it again below the lowest visible control.
        getCompatibilitySection(parent);
        synchPointCheckbox = new Button(compatibilityGroup, SWT.CHECK);
        FormData data = new FormData();
        if (joinSuppressCheckbox != null && !joinSuppressCheckbox.isDisposed()
                && joinSuppressCheckbox.isVisible())
        {
            data.top = new FormAttachment(joinSuppressCheckbox, 8);
        }
        else
        {
            data.top = new FormAttachment(compatibilityGroup, 8);
        }
        // Unlike the suppress checkbox, this one takes its background from parent, not from the
        // group.
        synchPointCheckbox.setBackground(parent.getBackground());
        synchPointCheckbox.setLayoutData(data);
        synchPointCheckbox.setText(Messages.getString("JoinsPropertySection.syncPoint"));//$NON-NLS-1$
        synchPointCheckbox.setToolTipText(Messages.getString("JoinsPropertySection.syncPoint.tooltip"));//$NON-NLS-1$
        synchPointCheckbox.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                if ((e.getSource() != null) && (e.getSource() instanceof Button))
                {
                    Button btn = (Button)e.getSource();
                    join.setSynchronizationPoint(btn.getSelection());
                }
            }
        });
        synchPointCheckbox.setSelection(join.isSynchronizationPoint());
    }

    /**
     * Accepts null and already disposed composites, so refreshControls can call it before anything
     * was built.
     */
    private void disposeComposite(Composite composite)
    {
        if (composite != null && !composite.isDisposed())
        {
            composite.dispose();
        }
    }

    /**
     * Reads the viewer text again, so after a cut or delete the stored condition is the remaining
     * text, and an emptied viewer stores an empty string rather than null.
     */
    private void updateJoinCondition(String text)
    {
        // Store the whole expression text in the model
        join.setJoinCondition( getJoinCondition() );
    }

    private String getJoinCondition()
    {
        return expressionBuilder.getTextWidget().getText();
    }

    /**
     * Receives events from the join and the timeout alike; the event itself is not inspected.
     */
    public void propertyChange(PropertyChangeEvent evt)
    {
        // Always just mark the process dirty
        ProcessEditorUtils.setCurrentProcessDirty();
    }

    /**
     * Unlike updateJoinCondition, which would store an empty string, this blanks the viewer and
     * stores null as the condition.
     */
    private void deleteJoin()
    {
        expressionBuilder.getTextWidget().setText("");
        join.setJoinCondition(null);
    }

    /**
     * Does nothing until setInput has found a join; each call rebuilds the controls fully instead
     * of updating values in place.
     */
    public void refresh()
    {
        if (join != null)
        {
            refreshControls();
        }

    }
    /**
     * Lazily creates the collapsible compatibility section in parent, or only repositions it when
     * it already exists, so createJoinSuppress and createSynchronizationPoint share one section.
     * The group inside holds the checkboxes with a 6-pixel margin on the left, right and bottom. A
     * null or disposed parent changes nothing, and callers then use compatibilityGroup as it was.
     */
    void getCompatibilitySection(Composite parent)
    {
        if (parent == null || parent.isDisposed())
        {
            return;
        }
        if (compatibilitySection != null && !compatibilitySection.isDisposed())
        {
            setCompatibilitySectionPosition(parent);
            return;
        }
        compatibilitySection = getWidgetFactory().createExpandableComposite(parent, 70);

        compatibilitySection.setText(Messages.getString("Joins.Properties.Compatibility.label"));//$NON-NLS-1$
        compatibilitySection.setToolTipText(Messages.getString("JoinsPropertySection.compatibility.tooltip"));//$NON-NLS-1$
        compatibilitySection.setLayout(new FormLayout());
        // expansionListener is set by a field initialiser, so it already holds its value when this
        // runs, even though it is declared further down.
        compatibilitySection.addExpansionListener(expansionListener);
        compatibilitySection.setExpanded(false);// this will make it colapsed by default
        compatibilityGroup = new Group(compatibilitySection, SWT.NONE);
        compatibilityGroup.setToolTipText(Messages
                .getString("JoinsPropertySection.compatibility.tooltip"));
        // The group becomes the section's client, so expanding or collapsing shows or hides both
        // checkboxes together.
        compatibilitySection.setClient(compatibilityGroup);

        FormLayout layout = new FormLayout();
        layout.marginLeft = 6;
        layout.marginBottom = 6;
        layout.marginRight = 6;
        compatibilityGroup.setLayout(layout);
        setCompatibilitySectionPosition(parent);
    }

    /**
     * Attaches the section 12 pixels below the lowest visible control chosen by
     * getAttchBelowComposite, lined up with the left edge of the other controls.
     */
    private void setCompatibilitySectionPosition(Composite parent)
    {
        FormData data1 = new FormData();
        Composite displayBelowComposite = getAttchBelowComposite(this.parent);
        data1.top = new FormAttachment(displayBelowComposite, 12);
        data1.left = new FormAttachment(0, FIXED_LABEL_WIDTH + 6);
        compatibilitySection.setLayoutData(data1);
    }

    /**
     * Later checks override earlier ones, so the condition group wins over the timeout editor,
     * which wins over the join type combo, with parent itself returned when none is alive and
     * visible. Example: an AND join has a timeout editor but no condition group, so the timeout
     * editor is returned. The cast also works for the combo because SWT's Combo is a Composite.
     */
    Composite getAttchBelowComposite(Composite parent)
    {
        Control control = parent;
        if (joinTypeCombo != null && !joinTypeCombo.isDisposed() && joinTypeCombo.isVisible())
        {
            control = joinTypeCombo;
        }
        if (timeOutComposite != null && !timeOutComposite.isDisposed()
                && timeOutComposite.isVisible())
        {
            control = timeOutComposite;
        }
        if (conditionsComposite != null && !conditionsComposite.isDisposed()
                && conditionsComposite.isVisible())
        {
            control = conditionsComposite;
        }
        return (Composite)control;
    }

    /**
     * Only expansion triggers a relayout; collapsing leaves the layout as it is.
     */
    private IExpansionListener expansionListener = new IExpansionListener()
    {
        public void expansionStateChanging(ExpansionEvent e)
        {

        }

        public void expansionStateChanged(ExpansionEvent e)
        {
            ExpandableComposite section = (ExpandableComposite)e.getSource();
            // getState() is true once the section has expanded.
            if (e.getState())
            {
                // Relayout so the expanded section is shown
                ProcessEditorUtils.revalidateLayout(section);
            }
        }
    };

}
