/*
 * Builds a tabbed-properties section that edits a selected process step's task id, task name and
 * routing set, keeping SWT widgets and the step's IPropertySource in step with each other.
 * setInput stores the selected AbstractStepPart, fills the routing-set combo from task info
 * supplied by the WmTde extension and registers for model property changes. createControls lays
 * out the widgets and attaches a shared ModifyListener and a combo SelectionListener that write
 * edits back to the property source, while refresh copies property values into the widgets with
 * those listeners detached. Participant helpers build a two-column TableViewer with text and combo
 * cell editors plus add and remove toolbar actions over the participants of a step model that is
 * an IParticipantProvider.
 */
package com.talrero.process.editor.properties.ui;

import com.softwareag.metadata.eclipse.ui.QuickTasksDialog;
import com.talrero.process.editor.Messages;
import com.talrero.process.editor.ProcessEditorPlugin;
import com.talrero.process.editor.figures.AbstractStepPart;
import com.talrero.process.editor.utils.IPropertiesConstants;
import com.talrero.process.editor.wmtde.ITaskInfo;
import com.talrero.process.editor.wmtde.IWmTde;
import com.talrero.process.editor.wmtde.WmTdeUtil;
import com.talrero.process.model.IInvokeStep;
import com.talrero.process.model.IParticipant;
import com.talrero.process.model.IParticipantProvider;
import com.talrero.process.properties.util.StepSignatureMetadataUtil;
import com.talrero.sc.logging.log4j2.logger.WmJournalLogger;
import com.talrero.sc.logging.log4j2.logger.WmLoggerFactory;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.tabbed.AbstractPropertySection;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

/**
 * {@link AbstractPropertySection} subclass for the Task editor
 */
public class TaskPropertySection extends AbstractPropertySection
        implements IPropertiesConstants, PropertyChangeListener {
    /**
     * Id field; its modify events store "taskId" and can derive the task name from step signature
     * metadata.
     */
    private Text taskId;
    /**
     * Replaced with a fresh lookup on every getWmTde call, so it only holds the most recent
     * extension result.
     */
    private IWmTde wmTde;
    
    /**
     * Static, so each createControls call replaces the logger shared by all instances of this
     * section.
     */
    private static WmJournalLogger logger = null;
    public static final String LOGGER_COMPONENT_NAME = "Process Modeler Editor"; //$NON-NLS-1$
    public static final String LOGGER_FACILITY_NAME = "Process Modeler Task Step Editor"; //$NON-NLS-1$
    private Text taskName ;
    /**
     * Set by setInput; the listeners, refresh and routing-set loading all dereference it, so
     * setInput must run before any of them.
     */
    private AbstractStepPart step;
    /**
     * Kept so setInput can forward the selection to the page.
     */
    private TabbedPropertySheetPage page;
    /**
     * Items come from loadRoutingSets, whose first entry is the "no routing rule" message whenever
     * a task is known.
     */
    private CCombo routingSets;
    private Group participantGroup = null;
    /**
     * Filled by getParticipantFormData with {200, 300}; createParticipantComposite reads indexes 0
     * and 1, so the form data must be built first.
     */
    private int columnWidth[];
    /**
     * Raised to 200 by getParticipantFormData before the table's minimum height is applied.
     */
    private int tableHeight = 100;
    private int tableWidth = 300;
    private TableViewer participantTableViewer = null;
    protected Action addParticipantAction;
    protected Action removeParticipantAction;
    
    private MouseListener participantMouseListener;

	/**
	 * Flat form composite made in createControls; both the task group and the participant group
	 * are attached to it.
	 */
	private Composite parent;
	
    private Composite taskGroup = null;

	/**
	 * Recorded by setInput from the step model's type; the remove action returns early while it is
	 * false.
	 */
	private boolean isParticipantProvider = false;
    
    /**
     * Two entries: index 0 is the participant column and index 1 the type column, matching the
     * cell-editor and TableColumn indexes.
     */
    private String[] columnHeaders = { Messages
			.getString("ParticipantPropertySection.column.participant"),
			Messages.getString("ParticipantPropertySection.column.type") };
    
    private Table participant;
	/**
	 * MULTI lets several rows be selected, which the remove action then deletes in one pass.
	 */
	private int tableStyle = SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL
	| SWT.BORDER | SWT.FULL_SELECTION | SWT.HIDE_SELECTION;
    
     /**
      * Shared by the id and name fields; the branch taken depends on which widget raised the
      * event.
      */
     private ModifyListener listener = new ModifyListener() {

        public void modifyText(ModifyEvent event) {
            IPropertySource properties = (IPropertySource) step
                    .getAdapter(IPropertySource.class);
            // The id is stored first, then used to look up a name; only a non-empty name updates
            // "taskName", reloads the routing sets for the new id and refreshes. For example, a
            // partial id that resolves to no name leaves the name and routing sets untouched.
            if (event.getSource().equals(taskId)) {
                properties.setPropertyValue("taskId", taskId.getText()); //$NON-NLS-1$
                String name = StepSignatureMetadataUtil.getName(taskId
                        .getText(), IInvokeStep.InvokeType.TASK);
                if ((name != null) && (name.length() > 0)) {
                    properties.setPropertyValue("taskName", name); //$NON-NLS-1$
                    loadRoutingSets();
                    refresh();
                }
            } else if (event.getSource().equals(routingSets)) {
            	properties.setPropertyValue("routingSet", routingSets.getText()); //$NON-NLS-1$
            	refresh();
            } else {
                properties.setPropertyValue("taskName", taskName.getText()); //$NON-NLS-1$
            }
        }

    };
    
    /**
     * Puts a right-aligned caption to the left of a bordered group that starts at
     * FIXED_LABEL_WIDTH; inside it the name field and browse button take the left half, the id
     * field the right half, and the routing combo spans the full width underneath.
     */
    public void createControls(Composite parent,
            TabbedPropertySheetPage tabbedPropertySheetPage) {
        super.createControls(parent, tabbedPropertySheetPage);
        WmLoggerFactory fact = WmLoggerFactory.getInstance();
        logger = fact.create("com.talrero.process.editor.messages", //$NON-NLS-1$
                this.getClass().getClassLoader(), LOGGER_COMPONENT_NAME,
                LOGGER_FACILITY_NAME);
        page = tabbedPropertySheetPage;
        
        // A FormLayout composite is needed because every child below is placed with FormData
        // attachments.
        this.parent = getWidgetFactory().createFlatFormComposite(parent);
        
          
        taskGroup = getWidgetFactory().createGroup(this.parent, ""); //$NON-NLS-1$
        taskGroup.setLayout(new FormLayout());
        FormData data = new FormData();
        // The group begins one pixel left of FIXED_LABEL_WIDTH while the caption ends six pixels
        // short of it, leaving a small gap between them.
        data.left = new FormAttachment(0, FIXED_LABEL_WIDTH - 1);
        data.right = new FormAttachment(100, -4);
        data.top = new FormAttachment(0, 0);
        taskGroup.setLayoutData(data); 
        
        CLabel taskLabel = getWidgetFactory().createCLabel(this.parent, Messages.getString("StepPart.properties.taskInfo")); //$NON-NLS-1$
        data = new FormData();
        data.left = new FormAttachment(0, 0);
        data.right = new FormAttachment(0, FIXED_LABEL_WIDTH - 6);
        // Centers the caption vertically against the whole group rather than aligning it to the
        // top.
        data.top = new FormAttachment(taskGroup, 0, SWT.CENTER);
        taskLabel.setLayoutData(data);
        taskLabel.setAlignment(SWT.RIGHT);
        taskLabel.setToolTipText(Messages.getString("StepPart.properties.taskInfo.tooltip")); //$NON-NLS-1$
        
        CLabel idLabel = getWidgetFactory().createCLabel(taskGroup, Messages
                .getString("StepPart.properties.taskId")); //$NON-NLS-1$
        data = new FormData();
        // The id column starts 10 pixels past the group's midpoint, so it never overlaps the
        // browse button that ends at that midpoint.
        data.left = new FormAttachment(50, 10);
        data.right = new FormAttachment(100, -5);
        data.top = new FormAttachment(0, -4);

        idLabel.setLayoutData(data);
        idLabel.setToolTipText(Messages
                .getString("StepPart.properties.taskId.tooltip")); //$NON-NLS-1$
        
        
        taskId = getWidgetFactory().createText(taskGroup, ""); //$NON-NLS-1$
        data = new FormData();
        data.left = new FormAttachment(50, 10);
        data.right = new FormAttachment(100, -5);
        data.top = new FormAttachment(idLabel, 4);
        taskId.setLayoutData(data);

        taskId.addModifyListener(listener);

        CLabel nameLabel = getWidgetFactory().createCLabel(taskGroup, Messages
                .getString("StepPart.properties.taskName"));//$NON-NLS-1$
        data = new FormData();
        data.left= new FormAttachment(0, 5);
        data.right = new FormAttachment(50);
        data.top = new FormAttachment(0, -4);

        nameLabel.setLayoutData(data);
        nameLabel.setToolTipText(Messages
                .getString("StepPart.properties.taskName.tooltip")); //$NON-NLS-1$
        
        // Right edge sits at the 50% mark and the button is vertically centered on the id field's
        // row.
        Button browseTaskName = getWidgetFactory().createButton(taskGroup,
                Messages.getString("button.ellipsis"), SWT.PUSH); //$NON-NLS-1$

        data = new FormData();
        data.right = new FormAttachment(50);
        data.top = new FormAttachment(taskId, 0, SWT.CENTER);
        browseTaskName.setLayoutData(data);
        browseTaskName.setToolTipText(Messages
                .getString("button.browseTasks.tooltip")); //$NON-NLS-1$
        
        // A chosen task is written into the id field, whose modify listener then stores the id and
        // looks up its name.
        browseTaskName.addSelectionListener(new SelectionListener() {
            
            public void widgetDefaultSelected(SelectionEvent e) {
             }

            public void widgetSelected(SelectionEvent e) {
                openQuickTaskDialog(taskGroup);
                
            }
            
        });

        taskName = getWidgetFactory().createText(taskGroup, ""); //$NON-NLS-1$
        data = new FormData();
        data.left = new FormAttachment(0, 5);
        data.top = new FormAttachment(nameLabel, 4);

        // Attached to the button's left edge minus 5 pixels, so the name field stretches only up
        // to the browse button.
        data.right = new FormAttachment(browseTaskName, -5, SWT.LEFT);
        taskName.setLayoutData(data);

        taskName.addModifyListener(listener);
        
        CLabel labelLabel = getWidgetFactory().createCLabel(taskGroup, Messages.getString("StepPart.properties.routingSets")); //$NON-NLS-1$
        data = new FormData();
        data.left = new FormAttachment(0, 5);
        data.top = new FormAttachment(taskName, 8);
        labelLabel.setLayoutData(data);
        labelLabel.setAlignment(SWT.RIGHT);
        labelLabel.setToolTipText(Messages.getString("StepPart.properties.routingRule.tooltip")); //$NON-NLS-1$       
        
        routingSets = getWidgetFactory().createCCombo(taskGroup, SWT.BORDER);
        data = new FormData();
        data.left = new FormAttachment(0, 5);
        data.top = new FormAttachment(labelLabel, 4);
        data.right = new FormAttachment(100, -5);
        // Bottom is tied to the group, so the group's height ends just below the combo.
        data.bottom = new FormAttachment(100, -4);
        routingSets.setLayoutData(data);
        // The combo uses the selection listener, so its text reaches the model only on a list
        // selection or default selection (Enter), not on each keystroke.
        routingSets.addSelectionListener(selectionListener);
    }
    
    /**
     * Looks the extension up on every call; the result may be null, which loadRoutingSets checks
     * before use.
     */
    private IWmTde getWmTde() {
        wmTde = WmTdeUtil.getWmTdeExtension();

        return wmTde;
        }
    
    /**
     * open blocks until the dialog closes; only an OK result with a non-null selection changes the
     * id field.
     */
    protected void openQuickTaskDialog(Composite composite){    
        QuickTasksDialog taskDialog = new QuickTasksDialog(composite.getShell());
        taskDialog.open();
        if (taskDialog.getReturnCode() == Window.OK){
            String selected = taskDialog.getSelected();
            if (selected != null){
                taskId.setText(selected);
            }
        }        
    }
    
    /**
     * Called when properties change in the model
     */
    public void refresh() {
        // Widgets that were created and not disposed are updated; a null property value leaves the
        // matching field as it is.
        super.refresh();
        IPropertySource properties = (IPropertySource) step
                .getAdapter(IPropertySource.class);
        Object value = null;
        // The listener is removed while setText runs so the programmatic change is not written
        // back as a user edit, which for the id would repeat the name lookup and call refresh
        // again.
        if ((taskId != null) && (!taskId.isDisposed())) {
            value = properties.getPropertyValue("taskId"); //$NON-NLS-1$
            if ((value != null) && (!value.toString().equals(taskId.getText()))) {
                taskId.removeModifyListener(listener);
                taskId.setText((value == null) ? "" : value.toString()); //$NON-NLS-1$
                taskId.addModifyListener(listener);
            }
        }

        if ((taskName != null) && (!taskName.isDisposed())) {
            value = properties.getPropertyValue("taskName"); //$NON-NLS-1$
            if ((value != null)
                    && (!value.toString().equals(taskName.getText()))) {
                taskName.removeModifyListener(listener);
                taskName.setText((value == null) ? "" : value.toString()); //$NON-NLS-1$
                taskName.addModifyListener(listener);
            }
        }
        if ((routingSets != null) && (!routingSets.isDisposed())) {
            // The combo is fed by the selection listener, which is detached while the text is set
            // and added again afterwards, so one copy of it stays registered.
            routingSets.removeSelectionListener(selectionListener);
            value = properties.getPropertyValue("routingSet"); //$NON-NLS-1$
            // An empty stored routing set is shown as the "no routing rule" message, and null is
            // shown as empty text.
            if("".equals(value)) { //$NON-NLS-1$
                routingSets.setText(Messages.getString("StepPart.properties.NoRoutingRule")); //$NON-NLS-1$
            } else {
            	routingSets.setText((value == null) ? "" : value.toString()); //$NON-NLS-1$
            }
            routingSets.addSelectionListener(selectionListener);
        }
        
    }
    
		
	/**
	 * Disposes any earlier group first so repeated calls replace it instead of stacking groups,
	 * then lays out the whole parent tree so the new group becomes visible.
	 */
	private void createParticipantGroup() {
	
		if (parent != null && !parent.isDisposed()) {
			if (participantGroup != null && !participantGroup.isDisposed()) {
				participantGroup.dispose();
			}
			participantGroup = getWidgetFactory().createGroup(
					parent,
					Messages.getString("ParticipantPropertySection.participant.group"));//$NON-NLS-1$
			
			participantGroup.setBackgroundMode(SWT.INHERIT_FORCE);
			GridLayout gridLayout = new GridLayout();
			participantGroup.setLayout(gridLayout);
			// getParticipantFormData must run here, before createParticipantComposite, because it
			// also fills columnWidth.
			participantGroup.setLayoutData(getParticipantFormData());
			
			
			createParticipantComposite();
		
			parent.layout(true, true);
		}
	}
	
	/**
	 * Order matters: the toolbar is added before the table so it sits above it in the grid, the
	 * viewer and cell editors wrap the table before columns exist, and content is bound only after
	 * both columns are in place.
	 */
	private void createParticipantComposite() {
		Composite tableComposite = getWidgetFactory().createComposite(
				participantGroup);
		tableComposite.setBackgroundMode(SWT.INHERIT_FORCE);
		
		GridLayout gridLayout = new GridLayout();
		tableComposite.setLayout(gridLayout);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		tableComposite.setLayoutData(gd);
		inputTableToolbar(tableComposite);
		
		participant = getWidgetFactory().createTable(tableComposite,
				tableStyle);
		gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.minimumHeight = tableHeight;
		gd.minimumWidth = tableWidth;

		participant.setLayoutData(gd);
		
		setParticipantTableCellEditors();

		
		participant.setLinesVisible(true);

		participant.setHeaderVisible(true);
		
		
			// Columns are inserted at fixed indexes 0 and 1 so they line up with columnHeaders and
			// the cell-editor array.
			TableColumn col = new TableColumn(participant, SWT.LEFT, 0);
			col.setText(Messages
					.getString("ParticipantPropertySection.column.participant"));//$NON-NLS-1$					
			col.setResizable(true);
			col.setWidth(columnWidth[0]);
			
			col = new TableColumn(participant, SWT.LEFT, 1);
			col.setText(Messages
					.getString("ParticipantPropertySection.column.type"));//$NON-NLS-1$					
			col.setResizable(true);
			col.setWidth(columnWidth[1]);

		
		configureInputTableViewer();
		participantTableViewer.refresh();
		// The cell modifier receives the column names so it can map a viewer property back to its
		// column.
		participantTableViewer.setCellModifier(new ParticipantTableCellModifier(participantTableViewer, getColumnNames()) );
		
	}
	
	/**
	 * Arrays.asList returns a fixed-size list backed by columnHeaders, so callers cannot add or
	 * remove names.
	 */
	public List<String> getColumnNames() {
		return Arrays.asList(columnHeaders);
	}
	

	
	
	/**
	 * The input is the participant list, so the step model has to implement IParticipantProvider
	 * or the cast in getParticipantList throws ClassCastException.
	 */
	private void configureInputTableViewer() {
		participantTableViewer.setContentProvider(new ParticipantTableContentProvider(step.getStepModel()));
		participantTableViewer.setLabelProvider(new ParticipantTableLabelProvider());
		participantTableViewer.setColumnProperties(columnHeaders);
		participantTableViewer.setInput(getParticipantList());
	}
	
	/**
	 * @return the participants of the step model
	 */
	private Object getParticipantList() {
		return ((IParticipantProvider)step.getStepModel()).getParticipants();
	}
	

	/**
	 * Hash lookup speeds the element-to-item mapping used by the viewer's add, remove and
	 * editElement calls.
	 */
	private void setParticipantTableCellEditors() {
		participantTableViewer = new TableViewer(participant);
		participantTableViewer.setData("viewerId", "participant"); //$NON-NLS-1$
		participantTableViewer.setUseHashlookup(true);

		// Sized from columnHeaders, so there is exactly one editor per column.
		CellEditor tableCellEditors[] = new CellEditor[columnHeaders.length];

		//This is the TEXT editor for the participant column.
		tableCellEditors[0] = new TextCellEditor(participant);
		
		
			// A ComboBoxCellEditor's value is the selected index, here 0 for ROLE and 1 for HUMAN.
			tableCellEditors[1] = new ComboBoxCellEditor(participant,
					new String[] { 
							IParticipant.Type.ROLE.toString(),
							IParticipant.Type.HUMAN.toString() 
								});
		
		participantTableViewer.setCellEditors(tableCellEditors);
	}
	
	
	/**
	 * The actions must exist before they are added, and update(true) forces the toolbar items to
	 * be created from them.
	 */
	private void inputTableToolbar(Composite composite) {
		
		makeInputActions(); 
		ToolBar toolBar = new ToolBar(composite, SWT.FLAT);

		ToolBarManager manager = new ToolBarManager(toolBar);

		manager.add(addParticipantAction);
		manager.add(removeParticipantAction);
		

		manager.update(true);
	}
	
	private void makeInputActions() {

		addParticipantAction =
			new Action() {
	 			// Delegates to createNewParticipantRow, which adds a participant and opens its
	 			// name cell for editing.
	 			public void run() {
					createNewParticipantRow();
				}

				private void addParticipant() {
					if (isParticipantProvider == false) {
						return;
					}
					IParticipantProvider participantProvider = (IParticipantProvider)step.getStepModel();
					participantProvider.addParticipant(step.getBpdFactory().newParticipant());
				}
			};
		addParticipantAction.setToolTipText(Messages
				.getString("AddParticipantButtonToolTip"));
		addParticipantAction.setImageDescriptor(ProcessEditorPlugin
				.getDefault().getImageDescriptor(
						"table_addrow.gif")); //$NON-NLS-1$
				

		removeParticipantAction =
			new Action() {
				public void run() {
					removePaticipant();				
				}

				// Each selected row's participant is removed from both the model and the viewer,
				// then a neighbouring row is selected so further removals need no reselection.
				private void removePaticipant() {
					if (isParticipantProvider == false) {
						return;
					}
					TableItem[] items = participant.getSelection(); 
					if (items == null) return;
					// With no selection the loop does not run and the last row ends up selected.
					int deleteIndex = participant.getItemCount()-1;
					for (int i = 0; i < items.length; i++) 
					{
						IParticipant pt = (IParticipant)items[i].getData();
						// Taken before removal, so it points one row above the removed item.
						// Example: rows 0 to 4 with row 3 selected gives 2, still in range after
						// removal, so row 2 is selected.
						deleteIndex = participant.indexOf(items[i])-1;
						
						((IParticipantProvider) step.getStepModel())
							.removeParticipant(pt);
						participantTableViewer.remove(pt);
						

					}
					// Removing row 0 yields -1, which falls back to the last row, or to 0 when the
					// table is now empty.
					if (deleteIndex < 0 || 
							deleteIndex >= participant.getItemCount()) {
						deleteIndex = participant.getItemCount() > 0 ? participant.getItemCount()-1 : 0;
					}
					participant.select(deleteIndex);
					participantTableViewer.refresh();
				}

			};
		removeParticipantAction.setToolTipText(Messages
				.getString("RemoveParticipantButtonToolTip"));
		removeParticipantAction.setImageDescriptor(ProcessEditorPlugin
				.getDefault().getImageDescriptor(
						"table_deleterow.gif")); //$NON-NLS-1$
	}
	/**
	 * The factory is reached through the model's parent container; the participant goes into the
	 * model before the viewer, and editElement opens the column 0 text editor so the new row can
	 * be named at once.
	 */
	private void createNewParticipantRow() {
		
		IParticipant  participant = step.getStepModel().getParentContainer().getBpdFactory().newParticipant();
		((IParticipantProvider)step.getStepModel()).addParticipant(participant);
		participantTableViewer.add(participant);
		participantTableViewer.editElement(participant, 0);

		participantTableViewer.refresh();		

		
	}
	
	/**
	 * Besides returning a fixed 500 by 250 box placed 40 pixels in from the parent's left edge, it
	 * sets the column widths and table height that createParticipantComposite reads afterwards.
	 */
	private FormData getParticipantFormData() {
		columnWidth = new int[] { 200,300 };
		tableHeight = 200;		
		FormData data;

		data = new FormData();		
		data.height = 250;
		data.width = 500;
		data.left = new FormAttachment(parent, 40, SWT.LEFT); 		

		return data;
	}

    /**
     * Called when the part is selected
     */
    public void setInput(IWorkbenchPart part, ISelection selection) {
        // Only an AbstractStepPart as first element replaces the step; routing sets are loaded
        // before the section listens to the model, and the page is then told about the selection.
        super.setInput(part, selection);
        if (selection instanceof IStructuredSelection) {
            Object input = ((IStructuredSelection) selection)
                    .getFirstElement();

            if (input instanceof AbstractStepPart) {
                step = (AbstractStepPart) input;
                loadRoutingSets();
                step.getStepModel().addPropertyChangeListener(this);
                page.selectionChanged(part, selection);
            		
            }
            // Evaluated for whichever step is current, which is the earlier one when the new first
            // element is not a step part.
            isParticipantProvider = (step.getStepModel() instanceof IParticipantProvider);
        }
    }
    
    /*
     * Load the routingset for the work item task
     */
    private void loadRoutingSets() { 
        // Builds the combo list from the task's rule sets and then restores the step's stored
        // routing set if it is one of the list items.
        IWmTde tdePlugin = getWmTde();
        if (tdePlugin != null) {
            IPropertySource properties = (IPropertySource) step
            .getAdapter(IPropertySource.class);
            String taskIDString = (String) properties.getPropertyValue("taskId"); //$NON-NLS-1$
            ITaskInfo taskinfo = tdePlugin.getTaskInfo(taskIDString);
            if (taskinfo != null) {
            	ArrayList ruleSets = new ArrayList(taskinfo.getRuleSets());
                int length=0;
                if (ruleSets == null) {
                	length = 0;
                }
                else {
                	length = ruleSets.size();
                }
                int i =0;
                // One extra slot for the "no routing rule" entry at index 0. Example: rule sets
                // [A, B] give length 2, an array of 3, and the loop copies ruleSets[i-1] for i = 1
                // and 2, producing [no rule, A, B].
                String[] ruleSetStrings = new String[length+1];
                ruleSetStrings[i++] = Messages.getString("StepPart.properties.NoRoutingRule");//$NON-NLS-1$
                for(; i<=length; i++) {
                	ruleSetStrings[i] = (String)ruleSets.get(i-1);	
                }
                routingSets.setItems(ruleSetStrings);
            	//preserve the route selection for the step
            	String value = (String) properties.getPropertyValue("routingSet"); //$NON-NLS-1$
                // trim makes a whitespace-only value count as none; a non-empty value matching no
                // item leaves the combo with no item selected here.
                if(null != value && value.trim().length()!=0) {
                	for(int j=0;j<ruleSetStrings.length;j++) {
                		if(ruleSetStrings[j].equals(value)) {
                			routingSets.select(j);	
                			// Writes back the same value after selecting it, so the model keeps
                			// the restored selection.
                			properties.setPropertyValue("routingSet", value); //$NON-NLS-1$
                			return;
                		}
                	}
                }else {
                 // Only the displayed text changes; the stored property is left as it was.
                 routingSets.setText(Messages.getString("StepPart.properties.NoRoutingRule")); //$NON-NLS-1$
                } 
                
            }else {
                // With no task info the combo holds only the "no routing rule" entry, and that
                // message text itself is stored as the routing set.
                String[] ls = new String[1];
                ls[0] = Messages.getString("StepPart.properties.NoRoutingRule");//$NON-NLS-1$
                routingSets.setItems(ls);
                routingSets.setText(ls[0]);
                properties.setPropertyValue("routingSet", ls[0]); //$NON-NLS-1$

            }
        }
    }
    
    /**
     * listen for events that may indicate that the invoke has changed then
     * refresh our display
     */
    public void propertyChange(PropertyChangeEvent evt) {
        if ((evt.getPropertyName().equals("invokeId")) //$NON-NLS-1$
                || (evt.getPropertyName().equals("invokeName"))) { //$NON-NLS-1$
            refresh();
        }
    }
    
    /**
     * Both callbacks store the combo text the same way; empty text is never stored, so clearing
     * the combo keeps the previous routing set.
     */
    private SelectionListener selectionListener = new SelectionListener() {


		public void widgetSelected(SelectionEvent e) {
			IPropertySource properties = (IPropertySource) step
            .getAdapter(IPropertySource.class);
			if((routingSets != null) && !(routingSets.getText().equals("")) ) { //$NON-NLS-1$
				properties.setPropertyValue("routingSet",routingSets.getText()); //$NON-NLS-1$
			}
		}


		public void widgetDefaultSelected(SelectionEvent e) {
			IPropertySource properties = (IPropertySource) step
            .getAdapter(IPropertySource.class);
			if((routingSets != null) && !(routingSets.getText().equals("")) ) { //$NON-NLS-1$
				properties.setPropertyValue("routingSet",routingSets.getText()); //$NON-NLS-1$
			}
		}
    };
}
