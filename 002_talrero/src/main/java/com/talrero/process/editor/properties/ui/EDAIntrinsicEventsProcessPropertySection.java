/*
 * Backs a tabbed property-sheet section that edits a process diagram's event-publishing flags and
 * its per-step resubmit settings. setInput takes the selected container, resolves its diagram,
 * event settings and the active process editor, and rebuilds the resubmit table. refresh then
 * copies the EDAEvents flags into eight check boxes and, on the first call with a diagram, wires
 * the boxes back to that same object. The synch button pulls both kinds of settings from the
 * database through QosManager and writes them into the diagram's config. Any change to the
 * config's event or resubmit property marks the editor dirty.
 */
package com.talrero.process.editor.properties.ui;

import com.talrero.process.editor.ProcessEditor;
import com.talrero.process.editor.ProcessEditorPlugin;
import com.talrero.process.editor.figures.ContainerPart;
import com.talrero.process.editor.properties.ui.editors.DefaultDeploymentResubmitStepsTableCellModifier;
import com.talrero.process.editor.properties.ui.editors.EnableStepForResubmitTableContentProvider;
import com.talrero.process.editor.properties.ui.editors.EnableStepForResubmitTableLabelProvider;
import com.talrero.process.editor.properties.ui.editors.StepResubmitDetails;
import com.talrero.process.editor.utils.IPropertiesConstants;
import com.talrero.process.model.BpdUtil;
import com.talrero.process.model.EDAEvents;
import com.talrero.process.model.IBusinessProcessDiagram;
import com.talrero.process.model.IStep;
import com.talrero.process.properties.util.QosManager;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CheckboxCellEditor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.views.properties.tabbed.AbstractPropertySection;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

@SuppressWarnings("restriction")
public class EDAIntrinsicEventsProcessPropertySection extends AbstractPropertySection 
	implements IPropertiesConstants, PropertyChangeListener 
{
	
	/**
	 * Set by setInput from the first selected element; the diagram below is resolved through its
	 * model.
	 */
	private ContainerPart processCanvas;
	
	private IBusinessProcessDiagram bpd;
	
	/**
	 * Shared by the toggle button, every check-box listener and refresh; listeners read this field
	 * when they fire, so after refreshEDAInfo swaps it, later clicks go to the new object.
	 */
	EDAEvents edaEvents; 
	
	private Button processEventChkBox;
	
	private Button processLogMsgChkBox;
	
	private Button processErrorChkBox;
	
	private Button processCustomIdChkBox;
	
	private Button stepEventChkBox;
	
	private Button stepLoopChkBox;
	
	private Button stepTransitionChkBox;
	
	private Button stepErrorChkBox;
	
	private Button toggleAllBtn;
	
	private Button synchQOSSettingsBtn;
	
	private ProcessEditor editor;

	/**
	 * Guards addListeners so the check-box selection listeners are attached once, even though
	 * refresh runs on every re-selection.
	 */
	private boolean checkBoxListenersAdded;

	/**
	 * Table through which steps can be enabled for resubmit
	 */
	private Group resubmitStepsGroup;
	/**
	 * Each row's data is a StepResubmitDetails, which the header listeners and the synch handler
	 * read back through getItem(m).getData().
	 */
	private Table resubmitableStepsTable; 
	private TableViewer resubmitableStepsTableViewer;
	
	/**
	 * Pixel widths by column index: 0 is the check-box column, 1 the step ID, 2 the step name.
	 */
	private int[] columnWidth = new int[]{28, 60, 240};
	/**
	 * The empty first header leaves room for the check-box image; the same strings double as the
	 * viewer's column properties and the cell modifier's column names.
	 */
	private String []columnHeaders = new String[]{"", Messages.getString("DefaultDeploymentPropertySection.ColumnHeader.stepID"), Messages.getString("DefaultDeploymentPropertySection.ColumnHeader.stepName")};

	
	/**
	 * Comparator class used for comparing StepResubmitDetails Object with stepID
	 *
	 */
	class StepIdComparator implements Comparator<StepResubmitDetails>
	{
		/**
		 * Compares IDs as strings, so the order is lexicographic: "10" sorts before "9".
		 */
		public int compare(StepResubmitDetails a, StepResubmitDetails b)
		{
		    	return a.getStepID().compareTo(b.getStepID());
		}
	}


	@Override
	public void createControls(Composite parent,
			TabbedPropertySheetPage aTabbedPropertySheetPage) 
	{
		// Controls are built before any diagram is known, so bpd is usually still null here.
		super.createControls(parent, aTabbedPropertySheetPage);
		Composite flatComposite = getWidgetFactory().createFlatFormComposite(parent);

		Group runtimeGroup = getWidgetFactory().createGroup(flatComposite, Messages.getString("EDAIntrinsicEventsProcessPropertySection.runtimeproperties"));
		runtimeGroup.setLayout(new GridLayout(2, false));
		FormData data = new FormData();
		data.top = new FormAttachment(0, 0);
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		data.bottom = new FormAttachment(100, 0);
		runtimeGroup.setLayoutData(data);
		
		//synch QOS settings button
		createButtons(runtimeGroup);
		
		// The parent grid has two columns: the button row spans both, then this group sits on the
		// left beside the resubmit group.
		edaComposite = getWidgetFactory().createGroup(runtimeGroup, Messages.getString("EDAIntrinsicEventsProcessPropertySection.group"));
		GridLayout layout = new GridLayout();
		edaComposite.setLayout(layout);
		// Fixed width hint, not grabbing horizontal space, so the resubmit table on its right
		// takes the extra width.
		GridData gd = new GridData(SWT.FILL, SWT.FILL, false, true);
		gd.widthHint = 340;
		edaComposite.setLayoutData(gd);
		
		createEventCheckBoxes(edaComposite);
		
		// Starts with the select-all label; refresh and each check-box listener relabel it from
		// the model.
		toggleAllBtn = getWidgetFactory().createButton(edaComposite, Messages.getString("EDAIntrinsicEventsProcessPropertySection.selectAllLabel"), SWT.PUSH);
		addToggleButtonListsner();
		
		//table through which steps can be enabled for resubmit
		createEnableResubmitGroup(runtimeGroup);
		
		// With bpd still null this does only the superclass refresh; the boxes get values once
		// setInput has supplied a diagram.
		refresh();
	}

	Group edaComposite;	

	Composite composite;

	/**
	 * Add button to synchronize the QOS setting from db to editor's BPD
	 * @param parent
	 */
	private void createButtons(Composite parent)
	{
		// Created first so it occupies the top row of the two-column grid.
		composite = getWidgetFactory().createComposite(parent);
		GridLayout layout = new GridLayout();
		composite.setLayout(layout);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, false, false);
		// Spanning both columns keeps the events group and the resubmit group together on the row
		// below.
		gd.horizontalSpan = 2;
		composite.setLayoutData(gd);
		
		synchQOSSettingsBtn = getWidgetFactory().createButton(composite, Messages.getString("EDAIntrinsicEventsProcessPropertySection.synchLabel"), SWT.PUSH);
		synchQOSSettingsBtn.setToolTipText(Messages.getString("EDAIntrinsicEventsProcessPropertySection.synchTooltip"));
		// Only attaches the listener; nothing is read from the database until the button is
		// pressed.
		synchFromDatabase();
	}

	/**
	 * Loads the QOS settings from the db into the BPD when the synch button is pressed
	 */
	private void synchFromDatabase() {
		// Reads bpd and editor when pressed, so it works on whatever diagram setInput last
		// supplied.
		synchQOSSettingsBtn.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {				
			}

			@Override
			public void widgetSelected(SelectionEvent e) 
			{
				QosManager qosManager = new QosManager(bpd, editor);
				Map<String,String> stepResubmit = qosManager.getStepResubmitFromDb();
				// The diagram's current resubmit entries, keyed by step ID, are passed along with
				// the database map so QosManager can compare both sets.
				Map<String,String> currentResubmit = convertStepResubmit(bpd.getBusinessProcessConfig().getStepsEnabledForResubmitInTarget());
				EDAEvents dbEdaEvents = qosManager.getEventInfoFromDb();
				// Nothing below runs unless QosManager reports that the settings should be
				// applied.
				boolean update = qosManager.updateSettings(dbEdaEvents, bpd.getBusinessProcessConfig().getEDAEvents(),stepResubmit, currentResubmit);
				if(update)
				{
					// The table is rebuilt from the database map first, so the loop below reads
					// rows that already carry database values.
					resubmitableStepsTableViewer.setInput(getResubmitSteps(stepResubmit));
					resubmitableStepsTableViewer.refresh();
					// Writes every row back into the config; for example database {"4":"true"}
					// with pool steps 4 and 5 stores 4 as enabled and 5 as disabled.
					for(int m=0;m < resubmitableStepsTable.getItemCount();m++)
					{
						StepResubmitDetails dataItem = (StepResubmitDetails)resubmitableStepsTable.getItem(m).getData();
						boolean enable = dataItem.isEnabledForResubmit();
						bpd.getBusinessProcessConfig().modifyStepEnabledForResubmitInTarget(dataItem.getStepID(), dataItem.getStepName(), enable);
					}
					// Replaces the config's event object; refreshEDAInfo then shows it and makes
					// it the section's own edaEvents.
					bpd.getBusinessProcessConfig().setEDAEvents(dbEdaEvents);
					refreshEDAInfo(dbEdaEvents);
					editor.setDirty(true);
				}
			}
			
		});		
	}
	
	/**
	 * Keys the map on the first colon-separated part and takes the third as the value; the middle
	 * part is ignored, so "7:x:true" gives "7" -> "true".
	 */
	private Map<String, String> convertStepResubmit(List<String> resubmit)
	{
		Map<String, String> result = new HashMap<String, String>();
		for(String entry: resubmit)
		{
			// An entry with fewer than three parts makes parts[2] throw
			// ArrayIndexOutOfBoundsException; a repeated ID keeps the last value.
			String[] parts = entry.split(":");
			result.put(parts[0], parts[2]);
		}
		return result;
	}
	
	private void addToggleButtonListsner() 
	{
		toggleAllBtn.addSelectionListener(new SelectionListener(){

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {			
			}

			@Override
			public void widgetSelected(SelectionEvent e) 
			{
				toggleSelection();
			}
			
			private void toggleSelection() {
				// Inverts the all-on state: when all eight flags are set, everything is cleared;
				// with any flag off, for example three of eight, everything is set.
				boolean val = !edaEvents.allEvents();
				processEventChkBox.setSelection(val);
				processLogMsgChkBox.setSelection(val);
				processErrorChkBox.setSelection(val);
				processCustomIdChkBox.setSelection(val);
				stepEventChkBox.setSelection(val);
				stepLoopChkBox.setSelection(val);
				stepTransitionChkBox.setSelection(val);
				stepErrorChkBox.setSelection(val);
				// setSelection on SWT buttons fires no selection events, so the model is updated
				// here directly in one call rather than through the box listeners.
				edaEvents.toggleEvents(val);	
				editor.setDirty(true);
				// Reads the model again, so the label follows whatever toggleEvents left in
				// edaEvents.
				setToggleButtonLabel();
			}
			
		});		
	}
	
	/**
	 * Shows the clear-all label only when events are loaded and every flag is on; a null edaEvents
	 * falls back to select-all.
	 */
	private void setToggleButtonLabel()
	{
		if(edaEvents != null && edaEvents.allEvents())
		{
			toggleAllBtn.setText(Messages.getString("EDAIntrinsicEventsProcessPropertySection.clearAllLabel"));
		}
		else
		{			
			toggleAllBtn.setText(Messages.getString("EDAIntrinsicEventsProcessPropertySection.selectAllLabel"));
		}
	}

	/**
	 * Create check boxes for process and step events 
	 * @param composite
	 */
	private void createEventCheckBoxes(Group composite)
	{		
		// Creation order sets the on-screen order in the single-column group, with the error box
		// placed before the transition box for steps.
		processEventChkBox = getWidgetFactory().createButton(composite, Messages.getString("EDAIntrinsicEventsProcessPropertySection.process"), SWT.CHECK); 
		processLogMsgChkBox = getWidgetFactory().createButton(composite, Messages.getString("EDAIntrinsicEventsProcessPropertySection.processLog"), SWT.CHECK); 
		processErrorChkBox = getWidgetFactory().createButton(composite, Messages.getString("EDAIntrinsicEventsProcessPropertySection.processError"), SWT.CHECK); 
		processCustomIdChkBox = getWidgetFactory().createButton(composite, Messages.getString("EDAIntrinsicEventsProcessPropertySection.processCustomId"), SWT.CHECK); 
		
		stepEventChkBox = getWidgetFactory().createButton(composite, Messages.getString("EDAIntrinsicEventsProcessPropertySection.stepEventLabel"), SWT.CHECK);
		stepLoopChkBox = getWidgetFactory().createButton(composite, Messages.getString("EDAIntrinsicEventsProcessPropertySection.stepLoopInstance"), SWT.CHECK);
		stepErrorChkBox = getWidgetFactory().createButton(composite, Messages.getString("EDAIntrinsicEventsProcessPropertySection.stepInstanceError"), SWT.CHECK);
		stepTransitionChkBox = getWidgetFactory().createButton(composite, Messages.getString("EDAIntrinsicEventsProcessPropertySection.stepInstanceTransition"), SWT.CHECK);
	}	
	
	/**
	 * Needs bpd and edaEvents set; it is only called from refresh after the bpd check.
	 */
	private void addListeners()
	{
		if(bpd.getBusinessProcessConfig() != null)
		{
			// Removing before adding keeps one registration even though refresh calls this
			// repeatedly.
			bpd.getBusinessProcessConfig().removePropertyChangeListener(this);
			bpd.getBusinessProcessConfig().addPropertyChangeListener(this);
		}
		edaEvents.removePropertyChangeListener(this);
		edaEvents.addPropertyChangeListener(this);
		// Everything after this runs once per section; the property listeners above are redone
		// each time so they follow a changed edaEvents object.
		if(checkBoxListenersAdded)
		{
			return;
		}
		checkBoxListenersAdded = true;
		
		// Each box copies its own state into one EDAEvents flag and relabels the toggle button;
		// none marks the editor dirty itself, that comes through propertyChange.
		processEventChkBox.addSelectionListener(new SelectionListener(){

			@Override
			public void widgetDefaultSelected(SelectionEvent e) 
			{				
			}

			@Override
			public void widgetSelected(SelectionEvent e) {
				edaEvents.setProcess(processEventChkBox.getSelection());
				setToggleButtonLabel();
			}			
		});
		
		processLogMsgChkBox.addSelectionListener(new SelectionListener(){

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}

			@Override
			public void widgetSelected(SelectionEvent e) {
				edaEvents.setProcessLog(processLogMsgChkBox.getSelection());
				setToggleButtonLabel();
			}			
		});
		
		processErrorChkBox.addSelectionListener(new SelectionListener(){

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}

			@Override
			public void widgetSelected(SelectionEvent e) {
				edaEvents.setProcessError(processErrorChkBox.getSelection());
				setToggleButtonLabel();
			}			
		});
		
		processCustomIdChkBox.addSelectionListener(new SelectionListener(){

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}

			@Override
			public void widgetSelected(SelectionEvent e) {
				edaEvents.setProcessLogCustomId(processCustomIdChkBox.getSelection());
				setToggleButtonLabel();
			}			
		});
		
		stepEventChkBox.addSelectionListener(new SelectionListener(){

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				// Unlike the other boxes, a default selection here also copies the state into the
				// model, without relabelling the toggle button.
				edaEvents.setStep(stepEventChkBox.getSelection());
			}

			@Override
			public void widgetSelected(SelectionEvent e) {
				edaEvents.setStep(stepEventChkBox.getSelection());
				setToggleButtonLabel();
			}			
		});
		
		stepLoopChkBox.addSelectionListener(new SelectionListener(){

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}

			@Override
			public void widgetSelected(SelectionEvent e) {
				edaEvents.setStepLoop(stepLoopChkBox.getSelection());
				setToggleButtonLabel();
			}			
		});
		
		stepTransitionChkBox.addSelectionListener(new SelectionListener(){

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}

			@Override
			public void widgetSelected(SelectionEvent e) {
				edaEvents.setStepTransition(stepTransitionChkBox.getSelection());
				setToggleButtonLabel();
			}			
		});
		
		stepErrorChkBox.addSelectionListener(new SelectionListener(){
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}

			@Override
			public void widgetSelected(SelectionEvent e) {
				edaEvents.setStepError(stepErrorChkBox.getSelection());
				setToggleButtonLabel();
			}			
		});
	}

	/**
	 * Returns silently for a null or disposed group.
	 */
	private void setToolTip(Group composite) 
	{
		if(composite == null || composite.isDisposed())
		{
			return;
		}		
		composite.setToolTipText(Messages.getString("EDAIntrinsicEventsProcessPropertySection.toolTipText"));
	}
	
	
	private void createEnableResubmitGroup(Composite parent)
	{
		resubmitStepsGroup = getWidgetFactory().createGroup(parent, Messages.getString("DefaultDeploymentPropertySection.Group.resubmitStepsGroupLabel"));
		// INHERIT_FORCE makes the children take the group's background.
		resubmitStepsGroup.setBackgroundMode(SWT.INHERIT_FORCE);
		resubmitStepsGroup.setLayout(new GridLayout());
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		resubmitStepsGroup.setLayoutData(gd);
		
		createEnableResubmitTable();
	}
	
	/*
	 * Create the table listing the steps that can be enabled for resubmit
	 */
	private void createEnableResubmitTable()
	{
		// The table sits in its own composite inside the group, both filling and grabbing space in
		// each direction.
		Composite tableComposite = getWidgetFactory().createComposite(resubmitStepsGroup);
		tableComposite.setLayout(new GridLayout());
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		tableComposite.setLayoutData(gd);
		
		resubmitableStepsTable = getWidgetFactory().createTable(tableComposite, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);
		gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		resubmitableStepsTable.setLayoutData(gd);
		
		// Must run after the table exists and before columns are added; with a null table no
		// viewer is created and later calls on the viewer would fail.
		setInputTableCellEditors();
		
		resubmitableStepsTable.setLinesVisible(true);
		resubmitableStepsTable.setHeaderVisible(true);
  		
		// The checked state of this column lives only in its header image, which the listener
		// below compares and swaps.
		TableColumn colCheckbox = new TableColumn(resubmitableStepsTable, SWT.CENTER, 0);
		colCheckbox.setToolTipText(Messages.getString("DefaultDeploymentPropertySection.ColumnToolTip.resubmitEnabled"));
		colCheckbox.setImage(ProcessEditorPlugin.getDefault().getImage("unchecked.gif"));
		colCheckbox.setResizable(false);
		colCheckbox.setMoveable(false);
		colCheckbox.setWidth(columnWidth[0]);
		
		// A header click flips the image and then sets every row's resubmit flag in the diagram to
		// the same value.
		colCheckbox.addListener (SWT.Selection, new Listener () 
		{
		   	public void handleEvent (Event event) 
		   	{
				boolean selectAll = false;
				// Unchecked image showing means the next state is select-all; otherwise the click
				// clears all.
				if (resubmitableStepsTable.getColumn(0).getImage().equals(ProcessEditorPlugin.getDefault().getImage("unchecked.gif")))
		   	    {
		   	    	//select all items in the table
		   	    	//change checkbox column image
		   	    	selectAll = true;
		   	    	resubmitableStepsTable.getColumn(0).setImage(ProcessEditorPlugin.getDefault().getImage("checked.gif"));
		   	    }
		   	    else
		   	    {
		   	    	//deselect all items in the table
		   	    	//change checkbox column image
		   	    	resubmitableStepsTable.getColumn(0).setImage(ProcessEditorPlugin.getDefault().getImage("unchecked.gif"));		   	    	
		   	    }
				StepResubmitDetails dataItem = null;
				if (bpd != null)                     
				{		   	    
					// enable starts false and only turns true on select-all, so every row gets the
					// same value in a single pass.
					boolean enable = false;
					//change the resubmit value for the steps in the bpd
					for(int m=0;m < resubmitableStepsTable.getItemCount();m++)
					{
						dataItem = (StepResubmitDetails)resubmitableStepsTable.getItem(m).getData();
						if(selectAll)
						{
							enable = true;
						}
						bpd.getBusinessProcessConfig().modifyStepEnabledForResubmitInTarget(dataItem.getStepID(), dataItem.getStepName(), enable);
					}
					// Re-reads the config rather than reusing the rows, so the table shows what
					// the diagram now stores.
					resubmitableStepsTableViewer.setInput(getResubmitSteps(convertStepResubmit(bpd.getBusinessProcessConfig().getStepsEnabledForResubmitInTarget())));
					resubmitableStepsTableViewer.refresh();
				}
			}
		});
		
		
		
		// Clicking this header sorts by step ID; sortAsc on the column flips after each click, so
		// the first click is ascending.
		TableColumn colStepId = new TableColumn(resubmitableStepsTable, SWT.LEFT, 1);
		colStepId.setText(columnHeaders[1]);
		colStepId.setResizable(true);
		colStepId.setWidth(columnWidth[1]);
		// Seeds the per-column sort direction read by the header listener.
		colStepId.setData("sortAsc",true);
		
		colStepId.addListener (SWT.Selection, new Listener () 
		{
		   	public void handleEvent (Event event) 
		   	{
		   		// Rows are rebuilt from the diagram config on each click, so the sorted view also
		   		// reflects the latest stored flags.
		   		List<StepResubmitDetails> resubmitSteps = new LinkedList<StepResubmitDetails>();
		   		if(bpd != null)
		   		{
					Map<String, String> resubmitMap = convertStepResubmit(bpd.getBusinessProcessConfig().getStepsEnabledForResubmitInTarget());
					resubmitSteps = getResubmitSteps(resubmitMap);
					TableColumn col = (TableColumn)event.widget;
					// The flag read here is the direction to use now; it is flipped afterwards for
					// the next click.
					if ((Boolean)col.getData("sortAsc")) 
			    	{
						resubmitableStepsTableViewer.setInput(sortResubmitSteps(false,true, resubmitSteps));	             	
			             col.setData("sortAsc",false);
			         } else 
			         {
			        	resubmitableStepsTableViewer.setInput(sortResubmitSteps(false,false, resubmitSteps));
			            col.setData("sortAsc",true);
			        }
					resubmitableStepsTableViewer.refresh();			   
		   		}
			}
		});
		
		
		// Same toggling as the ID column, but passes stepName=true so the list uses
		// StepResubmitDetails' own ordering.
		TableColumn colStepName = new TableColumn(resubmitableStepsTable, SWT.LEFT, 2);
		colStepName.setText(columnHeaders[2]);
		colStepName.setResizable(true);
		colStepName.setWidth(columnWidth[2]);
		colStepName.setData("sortAsc",true);
		
		colStepName.addListener (SWT.Selection, new Listener () 
		{
		   	public void handleEvent (Event event) 
		   	{
		   		List<StepResubmitDetails> resubmitSteps = new LinkedList<StepResubmitDetails>();
		   		if(bpd != null)
		   		{
					Map<String, String> resubmitMap = convertStepResubmit(bpd.getBusinessProcessConfig().getStepsEnabledForResubmitInTarget());
					resubmitSteps = getResubmitSteps(resubmitMap);
					TableColumn col = (TableColumn)event.widget;
					if ((Boolean)col.getData("sortAsc")) 
			    	{
			             resubmitableStepsTableViewer.setInput(sortResubmitSteps(true,true, resubmitSteps));
			             col.setData("sortAsc",false);
			         } else 
			         {
			        	 resubmitableStepsTableViewer.setInput(sortResubmitSteps(true,false, resubmitSteps));
			            col.setData("sortAsc",true);
			        }
			        resubmitableStepsTableViewer.refresh();			   
		   		}
			}
		});
		
		// Content and label providers are set after the columns exist, then the viewer loads its
		// first rows.
		configureInputTableViewer();
		resubmitableStepsTableViewer.refresh();			
	}
	
	/**
	 * Builds the viewer and one cell editor per column: a check box for column 0 and text editors
	 * for ID and name.
	 */
	private void setInputTableCellEditors()
	{
		if (resubmitableStepsTable != null)
		{
			resubmitableStepsTableViewer = new TableViewer(resubmitableStepsTable);
			resubmitableStepsTableViewer.setData("viewerId", "resubmitableItems");
			resubmitableStepsTableViewer.setUseHashlookup(true);
			// Sized from the headers, so adding a column needs a matching editor slot here.
			CellEditor[] tableCellEditors = new CellEditor[columnHeaders.length];
			tableCellEditors[0] = new CheckboxCellEditor(resubmitableStepsTable);
			tableCellEditors[1] = new TextCellEditor(resubmitableStepsTable);		
			tableCellEditors[2] = new TextCellEditor(resubmitableStepsTable);
			resubmitableStepsTableViewer.setCellEditors(tableCellEditors);
			// bpd is often still null at this point; setInput later replaces it through setBPD on
			// this same modifier.
			resubmitableStepsTableViewer.setCellModifier(new DefaultDeploymentResubmitStepsTableCellModifier(resubmitableStepsTableViewer, getColumnNames(),bpd));
		}
	}
	
	/**
	 * Arrays.asList returns a fixed-size list backed by columnHeaders.
	 */
	private List<String> getColumnNames()
	{
		return Arrays.asList(columnHeaders);
	}
	
	/**
	 * With no diagram yet the table starts empty; the content provider and input get the same
	 * list.
	 */
	private void configureInputTableViewer()
	{
		List<StepResubmitDetails> resubmitSteps = new LinkedList<StepResubmitDetails>();
		if(bpd != null)
		{
			Map<String, String> resubmitMap = convertStepResubmit(bpd.getBusinessProcessConfig().getStepsEnabledForResubmitInTarget());
			resubmitSteps = getResubmitSteps(resubmitMap);
		}
		resubmitableStepsTableViewer.setContentProvider(new EnableStepForResubmitTableContentProvider(resubmitSteps));
		resubmitableStepsTableViewer.setLabelProvider(new EnableStepForResubmitTableLabelProvider());
		resubmitableStepsTableViewer.setColumnProperties(columnHeaders);
		resubmitableStepsTableViewer.setInput(resubmitSteps);
	}
	
	/**
	 * stepName chooses natural ordering of StepResubmitDetails over the ID comparator; asc false
	 * reverses either one. The list is sorted in place and returned.
	 */
	private List<StepResubmitDetails> sortResubmitSteps(boolean stepName,boolean asc, List<StepResubmitDetails> stepsList)
	{
		if(stepName)
		{
			// Relies on StepResubmitDetails being Comparable; its compareTo decides what this
			// ordering means.
			if(asc)
	    		Collections.sort(stepsList);
	    	else
	    		Collections.sort(stepsList, Collections.reverseOrder());
		}
		else
		{
			// Descending by ID uses the reversed string comparison, so "9" comes before "10".
			if(asc)
	    		Collections.sort(stepsList, new StepIdComparator());
	    	else
	    		Collections.sort(stepsList, Collections.reverseOrder(new StepIdComparator()));
		}
		return stepsList;
	}
	
	
	/**
	 * This function fetches all the Pool Steps from bpd and marks whether the same should be enabled for resubmit or not.
	 * @param resubmitMap : Map that contains stepIDs of steps to be enabled for resubmit
	 * @return list of steps all internal pool steps
	*/
	private List<StepResubmitDetails> getResubmitSteps(Map<String, String> resubmitMap)
	{
		// One row per internal pool step, whether or not the map mentions it; with no diagram the
		// list is empty.
		List<StepResubmitDetails> resubmitSteps = new LinkedList<StepResubmitDetails>();
		if (bpd != null)
		{
			List<IStep> allSteps = BpdUtil.getAllInternalPoolSteps(bpd);
			boolean enableForResubmit;
			for (IStep step : allSteps)
			{
				enableForResubmit = false;
				// A null map or a missing ID leaves the step disabled.
				if(resubmitMap != null &&  resubmitMap.containsKey(step.getUid().toString()))
				{
					// Boolean parsing accepts only "true" in any case; "TRUE" enables, "yes" or
					// "1" leave the step disabled.
					enableForResubmit = new Boolean(resubmitMap.get(step.getUid().toString())).booleanValue();
				}
				StepResubmitDetails resubmitStep = new StepResubmitDetails();
				resubmitStep.setEnabledForResubmit(enableForResubmit);
				resubmitStep.setStepID(step.getUid().toString());
				resubmitStep.setStepName(step.getName());
				resubmitSteps.add(resubmitStep);
			}
		}
		return resubmitSteps;
	}	
	
	@Override
	public void refresh() 
	{
		super.refresh();		
		if(bpd != null)
		{
			// The property change listeners are registered once per object, and the check box
			// selection listeners are added only on the first refresh that has a diagram.
			addListeners();		
			// Programmatic setSelection fires no selection listeners, so filling the boxes does
			// not write back to the model.
			processEventChkBox.setSelection(edaEvents.isProcess());
			processLogMsgChkBox.setSelection(edaEvents.isProcessLog());
			processErrorChkBox.setSelection(edaEvents.isProcessError());
			processCustomIdChkBox.setSelection(edaEvents.isProcessLogCustomId());
			stepEventChkBox.setSelection(edaEvents.isStep());
			stepLoopChkBox.setSelection(edaEvents.isStepLoop());
			stepTransitionChkBox.setSelection(edaEvents.isStepTransition());
			stepErrorChkBox.setSelection(edaEvents.isStepError());
			setToggleButtonLabel();
		}	
	}

	/**
	 * Shows the given events in the boxes and adopts them as the section's events; the property
	 * listener moves to them on the next refresh through addListeners.
	 */
	void refreshEDAInfo(EDAEvents edaEvents)
	{
		processEventChkBox.setSelection(edaEvents.isProcess());
		processLogMsgChkBox.setSelection(edaEvents.isProcessLog());
		processErrorChkBox.setSelection(edaEvents.isProcessError());
		processCustomIdChkBox.setSelection(edaEvents.isProcessLogCustomId());
		stepEventChkBox.setSelection(edaEvents.isStep());
		stepLoopChkBox.setSelection(edaEvents.isStepLoop());
		stepTransitionChkBox.setSelection(edaEvents.isStepTransition());
		stepErrorChkBox.setSelection(edaEvents.isStepError());
		// Assigned last, so the boxes are filled before the listeners start reading the new
		// object.
		this.edaEvents = edaEvents;
	}
	
	@Override
	public void dispose() 
	{
		// Skips all cleanup when no event settings were ever loaded.
		if(edaEvents == null)
		{
			return;
		}
		edaEvents.removePropertyChangeListener(this);
		
		if(toggleAllBtn != null && !toggleAllBtn.isDisposed())
		{
			// Sets each slot of the array returned by getListeners to null.
			Listener[] listsners = toggleAllBtn.getListeners(SWT.Selection);
			disposeListsners(listsners);				
		}
		
		if(resubmitStepsGroup != null && !resubmitStepsGroup.isDisposed())
		{
			// Disposes the resubmit group with its table and viewer controls; the other controls
			// are left to the parent.
			resubmitStepsGroup.dispose();
		}
		
		if(bpd.getBusinessProcessConfig() != null)
		{
			bpd.getBusinessProcessConfig().removePropertyChangeListener(this);
		}
	}

	/**
	 * Ignores a null or empty array.
	 */
	private void disposeListsners(Listener[] listeners) 
	{
		if(listeners == null || listeners.length == 0)
		{
			return;
		}
		for(int i =0; i< listeners.length; i++)
		{
			listeners[i] = null;
		}		

	}

	/**
	 * Rebinds the section to the diagram of the first selected element when it is a ContainerPart;
	 * other selections change nothing here.
	 */
	@Override
	public void setInput(IWorkbenchPart part, ISelection selection) 
	{
		super.setInput(part, selection);
		if(selection instanceof IStructuredSelection) 
		{
			// Only the first element counts in a multiple selection.
			Object input = ((IStructuredSelection)selection).getFirstElement();
			if (input instanceof ContainerPart) 
			{
				processCanvas = ((ContainerPart) input);
				// Assumes the container's model is an IStep and reaches the diagram through its
				// parent pool.
				bpd = ((IStep) processCanvas.getModel()).getParentPool().getBusinessProcessDiagram();
				if(bpd != null && bpd.getBusinessProcessConfig() != null)
				{
					// With no config the previous edaEvents stays in place.
					edaEvents = bpd.getBusinessProcessConfig().getEDAEvents();
				}
				
				// Keeps the earlier editor when the active editor is not a ProcessEditor.
				IEditorPart activeEditor= ProcessEditorPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();            
			    if (activeEditor != null && activeEditor instanceof ProcessEditor)
			    {
			    	editor = (ProcessEditor) activeEditor;		            
			    }
			    ((DefaultDeploymentResubmitStepsTableCellModifier)resubmitableStepsTableViewer.getCellModifier()).setBPD(bpd);
			    List<StepResubmitDetails> resubmitSteps = new LinkedList<StepResubmitDetails>();
				if(bpd != null)
				{
					// Rows are rebuilt from the new diagram's stored resubmit entries, each
					// enabled only if its entry says true.
					Map<String, String> resubmitMap = convertStepResubmit(bpd.getBusinessProcessConfig().getStepsEnabledForResubmitInTarget());
					resubmitSteps = getResubmitSteps(resubmitMap);
				}				
				resubmitableStepsTableViewer.setContentProvider(new EnableStepForResubmitTableContentProvider(resubmitSteps));
				resubmitableStepsTableViewer.setInput(resubmitSteps);	  			
			}
		}		
	}

	/**
	 * Registered on both the business process config and edaEvents by addListeners.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent event) 
	{
		// Only these two property names mark the editor dirty, and only after setInput has found a
		// ProcessEditor; other events are ignored.
		if( (event.getPropertyName().equals("edaEventChange")
				|| event.getPropertyName().equals("stepsEnabledForResubmitInTarget"))
			&& (editor != null))
		{
			editor.setDirty(true);
		}
	}

}
