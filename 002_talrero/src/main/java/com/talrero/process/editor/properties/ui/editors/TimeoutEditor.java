/*
 * Builds an SWT panel that edits an ITimeout model, letting the user pick a static duration, a
 * process-data field or a business calendar as the timeout source, and writes each edit straight
 * back into the model. create() builds a group with a source combo and then calls initValues(),
 * which reads the model's static and calendar flags to decide which value panel to build in the
 * one shared timeoutValueComposite, disposing whichever panel was there before. Choosing another
 * source sets those flags through setTimeoutValueType and calls initValues() again, so the model
 * flags, not the combo, decide what is shown. Static input is stored as milliseconds. Calendar
 * input is stored either as an alias plus a "days:hours:minutes" string, or, when a step is
 * present, as pipeline or static variables picked in a tree dialog whose alias list comes from an
 * Integration Server service. When the editor is registered on the model, model property changes
 * are re-fired to the editor's own listeners.
 */
package com.talrero.process.editor.properties.ui.editors;

import com.softwareag.process.common.model.IPropertyChanger;
import com.talrero.process.connection.is.IntegrationServerClient;
import com.talrero.process.connection.is.WmISTypes;
import com.talrero.process.editor.utils.ProcessEditorUtils;
import com.talrero.process.model.IDataItemWrapper;
import com.talrero.process.model.ILogicalDataItem;
import com.talrero.process.model.IStep;
import com.talrero.process.model.ITimeout;
import com.talrero.process.properties.util.DynamicBusinessCalendarField;
import com.talrero.process.properties.util.DynamicBusinessCalendarRootNode;
import com.talrero.process.properties.util.LoggedFields;
import com.talrero.process.properties.util.TimeoutEditorUtils;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Arrays;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;
import org.eclipse.ui.dialogs.ISelectionStatusValidator;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Acts as a PropertyChangeListener on the timeout model and as an IPropertyChanger that relays
 * those events. Widgets are built lazily by create(), and most methods assume create() has run and
 * timeoutModel is non-null.
 */
public class TimeoutEditor implements PropertyChangeListener, IPropertyChanger{

	/**
	 * The three timeout sources shown in the source combo. The model encodes them with two
	 * booleans, static and calendar; setTimeoutValueType writes that pair and initValues reads it
	 * back.
	 */
	private enum TimeoutValueType 
	{
		STATIC,
		DYNAMIC,
		CALENDAR;

		/**
		 * The combo's LabelProvider shows each element's toString(), so these localized strings
		 * are what the user sees in the source list.
		 */
		@Override
		public String toString()
		{
			switch (this)
			{
				case STATIC:
					return Messages.getString("TimeoutEditor.StaticValue");
				case DYNAMIC:
					return Messages.getString("TimeoutEditor.FieldValue");
				case CALENDAR:
					return Messages.getString("TimeoutEditor.BusinessCalendarValue");
				// Every constant has its own case above, so this branch is reached only if the
				// enum gains a constant; it falls back to the static label.
				default:
					return Messages.getString("TimeoutEditor.StaticValue");
			}
		}
	}

	/**
	 * Says which calendar input changed. Day, Hour and Minute choose the numeric-error wording in
	 * validateInput and make setBusinessCalendarField rebuild the whole time string, while Alias
	 * stores the alias text as it is.
	 */
	private enum CalendarTimePart 
	{
		Day,
		Hour,
		Minute,
		Alias
	}

	/**
	 * The names of these constants, from toString(), are the tag in element 0 of the two-element
	 * result of the selection popup, and the field listener compares against them.
	 */
	private static enum CalendarType 
	{
		DYNAMIC,
		STATIC
	}

	/**
	 * The Composite passed to each constructor. The main group is created inside it, and its shell
	 * parents the selection dialog.
	 */
	private Composite parent;
	private FormToolkit form;
	/**
	 * The model every edit is written to. It is set in each constructor and set to null by
	 * clear().
	 */
	private ITimeout timeoutModel;
	private Color backgroundColor;
	private Text daysField;
	private Text hrsField;
	private Text minField;
	private Text secField;
	private Text msField;

	/**
	 * Unit factors for converting between milliseconds and days, hours, minutes and seconds.
	 * calculateDuration multiplies by them and formatDuration divides by them, so both directions
	 * share the same units.
	 */
	private long hours = 24;
	private long minutes = 60;
	private long seconds = 60;
	private long milliseconds = 1000;
	/**
	 * When false, create() skips the "no timeout for step" label for a null model. Only the second
	 * constructor sets it.
	 */
	private boolean displayWarningMessage = true;
	private String title = null;

	private Button dynamicRadio;
	private Button staticRadio;
	private Button calendarRadio;
	private Group mainComposite;
	private boolean reconnect = true;
	private IStep step;
	/**
	 * Passed to createCalendarGroup; if true, it forces the variable-based calendar panel even
	 * when step is null.
	 */
	private boolean isJoin = false;
	private ProcessDataComboTree combo;
	/**
	 * Combos of the static calendar panel, used only when there is no step. Their texts feed
	 * calculateCalendarTime, and their item lists are filled in loadCalendarValues.
	 */
	private CCombo calendarDaysField, calendarHrsField, calendarMinField, calendarAlias;
	/**
	 * Logical server name used to look up the Integration Server client for the calendar alias
	 * list when there is no step. The third constructor defaults it to "Default".
	 */
	private String logicalServer = null;
	
	/**
	 * Holds the listeners that receive the model events forwarded by propertyChange().
	 */
	private PropertyChangeSupport listeners = new PropertyChangeSupport(this);
	/**
	 * A single label provider instance is shared by every selection dialog this editor opens.
	 */
	private dynamicBusinessCalendarFieldTreeLabelProvider dynamicBCTreeLabelProvider =  new dynamicBusinessCalendarFieldTreeLabelProvider(); 
	/**
	 * Tree input of the most recent selection dialog. createTreeViewerInput replaces it on each
	 * call, and the two load methods fill it.
	 */
	private DynamicBusinessCalendarRootNode rootNode;
	
	/**
	 * Read-only combo listing the timeout sources. Its selection handler drives a rebuild of the
	 * value panel.
	 */
	private Combo timeoutCombo; 
	private  Composite timeoutTypeComp;
	
	/**
	 * Width reserved for the right-aligned labels. Value widgets start at this offset plus 5 so
	 * that every row lines up.
	 */
	public final static int FIXED_LABEL_WIDTH = 50;
	
	/**
	 * Tracks typing in the variable-based alias field. It writes the text to the model as a static
	 * alias and clears the pipeline alias, but only while the field is tagged "userInput". Text
	 * set from a dialog choice is tagged "pipeline" or set with this listener removed, so a
	 * pipeline choice is not overwritten.
	 */
	private ModifyListener aliasInputListener = new ModifyListener() 
	{
		public void modifyText(ModifyEvent e) 
		{
			Text txtField =(Text)e.getSource();
			// A freshly created field has no "valueSource" tag, so text set before the tag is
			// added leaves the model untouched.
			if (txtField.getData("valueSource") != null && txtField.getData("valueSource").equals("userInput")) 
			{
				timeoutModel.setDynamicBusinessCalendarAliasStaticVariable(txtField.getText());
				timeoutModel.setDynamicBusinessCalendarAliasPipelineVariable("");
			}
		}
	};

	// Timeout sources offered for a process (no step) and for a step or join
	private TimeoutValueType[] processTimeoutTypes = {TimeoutValueType.STATIC, TimeoutValueType.CALENDAR};
	/**
	 * Index 1 of this array is DYNAMIC and index 2 is CALENDAR; createTimeoutTypeCombo relies on
	 * these positions to preselect the model's current source.
	 */
	private TimeoutValueType[] joinTimeoutTypes = {TimeoutValueType.STATIC, TimeoutValueType.DYNAMIC, TimeoutValueType.CALENDAR};
	
	/**
	 * Used for a step's timeout. It registers this editor on the model so that model changes reach
	 * this editor's listeners, and leaves logicalServer null.
	 */
	public TimeoutEditor(Composite parent, ITimeout timeoutModel, IStep step) 
	{
		this.parent = parent;
		form = new FormToolkit(this.parent.getDisplay());
		this.timeoutModel = timeoutModel;
		this.timeoutModel.addPropertyChangeListener(this);
		setBackgroundColor(parent.getBackground());
		this.step = step;
	}

	/**
	 * Variant for steps and joins that also controls the null-model warning and the join flag. It
	 * does not add this editor as a model listener, so no model events are forwarded through it.
	 */
	public TimeoutEditor(Composite parent, ITimeout timeoutModel, boolean displayMsg, IStep step, boolean isJoin) 
	{
		this.parent = parent;
		form = new FormToolkit(this.parent.getDisplay());
		this.timeoutModel = timeoutModel;
		setBackgroundColor(parent.getBackground());
		this.displayWarningMessage = displayMsg;
		this.step = step;
		this.isJoin = isJoin;
	}

	/**
	 * Variant for a process-level timeout with no step. The logical server name is used to fetch
	 * the calendar alias list, and a null name becomes "Default".
	 */
	public TimeoutEditor(Composite parent, ITimeout timeoutModel, String ls) 
	{
		this.parent = parent;
		form = new FormToolkit(this.parent.getDisplay());
		this.timeoutModel = timeoutModel;
		this.timeoutModel.addPropertyChangeListener(this);
		setBackgroundColor(parent.getBackground());
		this.logicalServer = ls;
		if(this.logicalServer == null)
			this.logicalServer = "Default";
	}

	/**
	 * Applied to each flat composite and CLabel created afterwards. Widgets that already exist
	 * keep their old color.
	 */
	public void setBackgroundColor(Color color)
	{
		backgroundColor = color;
	}

	/**
	 * Builds the editor and returns its top composite. If the model is null and warnings are on, a
	 * single label is returned in place of the editor.
	 */
	public Composite create() 
	{
		if (timeoutModel == null) 
		{
			if (displayWarningMessage) 
			{
				return createCLabel(parent, Messages.getString("TimeoutEditor.NoTimeoutForStep"));
			}
		}
		// A flat Group with a FormLayout. The source combo row is anchored at its top, and the
		// value panel is attached below that row.
		mainComposite = new Group(parent, SWT.FLAT);
		if (title != null) 
		{
			mainComposite.setText(title);
		}
		mainComposite.setLayout(new FormLayout());
		// The combo must exist before initValues(), which sets the combo's tooltip and places the
		// value panel relative to timeoutTypeComp.
		createTimeoutTypeCombo();
		initValues();
		return mainComposite;
	}

	/**
	 * Builds the "source" label and the read-only combo and offers a source list that depends on
	 * whether there is a step. It then preselects the entry that matches the model flags.
	 */
	private void createTimeoutTypeCombo()
	{
		//	Composite holding the timeout source combo
		timeoutTypeComp = new Composite(mainComposite, SWT.NONE);
		timeoutTypeComp.setLayout(new FormLayout());
		
		FormData data = new FormData();
		data.top = new FormAttachment(0, 4);
		data.left = new FormAttachment(0, 5);
		timeoutTypeComp.setLayoutData(data);

		CLabel timeoutTypeLabel = new CLabel(timeoutTypeComp, SWT.NONE);
		timeoutTypeLabel.setText(Messages.getString("TimeoutEditor.source")); //$NON-NLS-1$
		timeoutTypeLabel.setAlignment(SWT.RIGHT);

		data = new FormData();
		data.top = new FormAttachment(0, 4);
		data.right = new FormAttachment(0, FIXED_LABEL_WIDTH);
		
		timeoutTypeLabel.setLayoutData(data);
		
		timeoutCombo = new Combo (timeoutTypeComp, SWT.READ_ONLY);

		data = new FormData();
		data.top = new FormAttachment(0, 4);
		data.left = new FormAttachment(0, FIXED_LABEL_WIDTH+5);
		
		timeoutCombo.setLayoutData(data);
		// The ComboViewer maps the combo's items back to TimeoutValueType objects, so the
		// selection handler receives enum constants and not strings.
		ComboViewer comboData = new ComboViewer(timeoutCombo);
		comboData.setContentProvider(new ArrayContentProvider());
		comboData.setLabelProvider(new LabelProvider());
		// Without a step the process list hides DYNAMIC, since a field value needs a step's
		// process data to choose from.
		if (step == null)
		{
			comboData.setInput(processTimeoutTypes);
		}
		else
		{
			comboData.setInput(joinTimeoutTypes);
		}
		timeoutCombo.addSelectionListener(new SelectionListener() 
		{
			public void widgetSelected(SelectionEvent e) 
			{
				StructuredSelection selection = (StructuredSelection)comboData.getSelection();
				TimeoutValueType sel = (TimeoutValueType)selection.getFirstElement(); 
				// The new source is written into the model flags first, because initValues()
				// decides which panel to build from those flags and not from the combo.
				setTimeoutValueType(sel);
				initValues();
			}

			public void widgetDefaultSelected(SelectionEvent e) { }
		});

		// Example: with the join list and a calendar model, getItemCount() is 3, so index 2
		// (CALENDAR) is selected; with the process list it is index 1.
		if(timeoutModel.isTimeoutValueStatic()) 
		{
			timeoutCombo.select(0);	
		} 
		else if(timeoutModel.isTimeoutValueCalendar()){
			timeoutCombo.select(timeoutCombo.getItemCount()-1);	
		} else 
		{
			// Neither flag is set, which means DYNAMIC; that is index 1 only in the join list.
			timeoutCombo.select(1);
		}
	}

	/**
	 * The single slot for whichever value panel is visible. Each create*Group method disposes the
	 * current one first, so only one panel is attached below the source row at a time.
	 */
	private Composite timeoutValueComposite;
	/**
	 * Builds five right-to-left text fields for days, hours, minutes, seconds and milliseconds,
	 * each followed by its label. Modify listeners are attached later by initValues, after the
	 * fields have been filled.
	 */
	private void createStaticTimeoutGroup() 
	{
		if(timeoutValueComposite != null && !timeoutValueComposite.isDisposed())
		{
			timeoutValueComposite.dispose();
		}
		timeoutValueComposite =  createFlatFormComposite(mainComposite); 

		FormData data = new FormData();
		data.top = new FormAttachment(timeoutTypeComp, 8);
		data.left = new FormAttachment(timeoutTypeComp,0,SWT.LEFT);
		data.bottom = new FormAttachment(100, -8);
		timeoutValueComposite.setLayoutData(data);

		daysField = form.createText(timeoutValueComposite, ""); //$NON-NLS-1$
		// Each field carries staticRadio as its widget data, linking it to the static source.
		daysField.setData(staticRadio);

		
		daysField.setOrientation(SWT.RIGHT_TO_LEFT);

		data = new FormData();
		data.top = new FormAttachment(0, 4);
		data.left = new FormAttachment(0, FIXED_LABEL_WIDTH+5);
		data.width = 30;
		daysField.setLayoutData(data);

		CLabel daysLabel = createCLabel(timeoutValueComposite, Messages.getString("TimeoutEditor.days")); //$NON-NLS-1$
		data = new FormData();
		data.top = new FormAttachment(daysField, 0, SWT.CENTER);
		data.left = new FormAttachment(daysField, 2);
		daysLabel.setLayoutData(data);

		hrsField = form.createText(timeoutValueComposite, ""); //$NON-NLS-1$
		hrsField.setData(staticRadio);
		
		hrsField.setOrientation(SWT.RIGHT_TO_LEFT);

		data = new FormData();
		data.top = new FormAttachment(daysField, 0, SWT.CENTER);
		data.left = new FormAttachment(daysLabel, 15);
		data.width = 30;
		hrsField.setLayoutData(data);

		CLabel hrsLabel = createCLabel(timeoutValueComposite, Messages.getString("TimeoutEditor.hours")); //$NON-NLS-1$
		data = new FormData();
		data.top = new FormAttachment(hrsField, 0, SWT.CENTER);
		data.left = new FormAttachment(hrsField, 2);
		hrsLabel.setLayoutData(data);

		minField = form.createText(timeoutValueComposite, ""); //$NON-NLS-1$
		minField.setData(staticRadio);
		
		minField.setOrientation(SWT.RIGHT_TO_LEFT);

		data = new FormData();
		data.top = new FormAttachment(daysField, 0, SWT.CENTER);
		data.left = new FormAttachment(hrsLabel, 15);
		data.width = 30;
		minField.setLayoutData(data);

		CLabel minLabel = createCLabel(timeoutValueComposite, Messages.getString("TimeoutEditor.minutes")); //$NON-NLS-1$
		data = new FormData();
		data.top = new FormAttachment(minField, 0, SWT.CENTER);
		data.left = new FormAttachment(minField, 2);
		minLabel.setLayoutData(data);

		secField = form.createText(timeoutValueComposite, ""); //$NON-NLS-1$
		secField.setData(staticRadio);
		
		secField.setOrientation(SWT.RIGHT_TO_LEFT);

		data = new FormData();
		data.top = new FormAttachment(daysField, 0, SWT.CENTER);
		data.left = new FormAttachment(minLabel, 15);
		data.width = 30;
		secField.setLayoutData(data);

		//print value label
		CLabel label = new CLabel(timeoutValueComposite, SWT.NONE);
		label.setText(Messages.getString("TimeoutEditor.value")); //$NON-NLS-1$
		label.setAlignment(SWT.RIGHT);

		data = new FormData();
		data.top = new FormAttachment(daysField, 0, SWT.CENTER);
		data.right = new FormAttachment(0, FIXED_LABEL_WIDTH);
		label.setLayoutData(data);

		CLabel secLabel = createCLabel(timeoutValueComposite, Messages.getString("TimeoutEditor.seconds")); //$NON-NLS-1$
		data = new FormData();
		data.top = new FormAttachment(secField, 0, SWT.CENTER);
		data.left = new FormAttachment(secField, 2);
		secLabel.setLayoutData(data);

		msField = form.createText(timeoutValueComposite, ""); //$NON-NLS-1$
		msField.setData(staticRadio);
		
		msField.setOrientation(SWT.RIGHT_TO_LEFT);

		data = new FormData();
		data.top = new FormAttachment(daysField, 0, SWT.CENTER);
		data.left = new FormAttachment(secLabel, 15);
		data.width = 30;
		msField.setLayoutData(data);

		CLabel msLabel = createCLabel(timeoutValueComposite, Messages.getString("TimeoutEditor.milliseconds")); //$NON-NLS-1$
		data = new FormData();
		data.top = new FormAttachment(msField, 0, SWT.CENTER);
		data.left = new FormAttachment(msField, 2);
		msLabel.setLayoutData(data);
	}

	/**
	 * Builds the process-data field chooser. With no step there is no data to pick from, so it
	 * returns before the old panel is disposed.
	 */
	private void createDynamicGroup() 
	{
		if(step == null)
		{
			return;
		}
		
		if(timeoutValueComposite != null && !timeoutValueComposite.isDisposed())
		{
			timeoutValueComposite.dispose();
		}
		timeoutValueComposite =  createFlatFormComposite(mainComposite);

		FormData data = new FormData();
		data.top = new FormAttachment(timeoutTypeComp, 8);
		data.left = new FormAttachment(timeoutTypeComp,0,SWT.LEFT);
		data.bottom = new FormAttachment(100, -8);
		timeoutValueComposite.setLayoutData(data);

		// The chooser lists the step's process data. Selections are checked by FieldTypeValidator
		// and shown as full field paths, and both selection and focus loss store the chosen field
		// name in the model.
		combo = new ProcessDataComboTree(timeoutValueComposite, SWT.BORDER|SWT.READ_ONLY, step, new ProcessDataTreeContentProvider());
		combo.setToolTipText(Messages.getString("TimeoutEditor.FieldValueTooltip")); //$NON-NLS-1$
		combo.setUseFullFieldPath(true);
		combo.setValidator(new FieldTypeValidator());
		combo.setData(dynamicRadio);
		combo.setBackgroundMode(SWT.INHERIT_FORCE);
		data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(0, FIXED_LABEL_WIDTH+5);
		data.height = 4;
		data.width = 300;
		combo.setLayoutData(data);
		combo.addSelectionListener(selectionListener());
		combo.addFocusListener(focusListener());

		CLabel label = new CLabel(timeoutValueComposite, SWT.NONE);
		label.setText(Messages.getString("TimeoutEditor.field")); //$NON-NLS-1$
		label.setAlignment(SWT.RIGHT);

		data = new FormData();
		data.top = new FormAttachment(combo, 0, SWT.CENTER);
		data.right = new FormAttachment(0, FIXED_LABEL_WIDTH);
		label.setLayoutData(data);
		
		
	}

	private Text dynamicCalendarAliasText ;
	private Button dynamicCalendarAliasButton;	
	private Text dynamicCalendarDaysText ;
	private Button dynamicCalendarDaysButton;	
	private Text dynamicCalendarHoursText ;
	private Button dynamicCalendarHoursButton;	
	private Text dynamicCalendarMinutesText ;
	private Button dynamicCalendarMinutesButton;	
	
	/**
	 * Rebuilds the value panel for the calendar source. With a join or a step it shows
	 * variable-based fields filled from a tree dialog; otherwise it shows plain combos for alias
	 * and time.
	 */
	public void createCalendarGroup(boolean isJoin)
	{
		if(timeoutValueComposite != null && !timeoutValueComposite.isDisposed())
		{
			timeoutValueComposite.dispose();
		}
		timeoutValueComposite = createFlatFormComposite(mainComposite); 

		FormData data = new FormData();
		data.top = new FormAttachment(timeoutTypeComp, 8);
		data.left = new FormAttachment(timeoutTypeComp,0,SWT.LEFT);
		data.bottom = new FormAttachment(100, -8);
		timeoutValueComposite.setLayoutData(data);
		
		if(isJoin || step != null)
		{
			createDynamicBusinessCalendarSubGroup();
		}
		else
		{
			createStaticBusinessCalendarSubGroup();
		}
	}
	
	/**
	 * Shared by the four browse buttons. Each button holds its target Text as default data and an
	 * "action" key ("addAlias", "addDays", "addHours", "addMinutes"). The listener opens the
	 * selection dialog for that action and stores the choice as either a pipeline variable or a
	 * static value, clearing the other slot so that only one is set.
	 */
	private SelectionListener setDynamicCalendarFieldListener =  new SelectionListener(){

		public void widgetDefaultSelected(SelectionEvent e) {}
		public void widgetSelected(SelectionEvent e) 
		{			
			if (e.getSource() instanceof Button)
			{
				final Button btn = (Button)e.getSource();
				if (btn.getData("action") != null && btn.getData() != null && btn.getData() instanceof Text)
				{
					// The popup returns either an empty array, when cancelled or for an unusable
					// choice, or {type name, value}; only the two-element form is processed.
					String[] result = dynamicBuisnessCalendarAliasSeletionPopup((String)btn.getData("action"));
					if (result != null && result.length ==2){
						String resultType = result[0];
						String s = result[1];
						Text dynamicBuisnessCalendarField = (Text)btn.getData();
						if (btn.getData("action").equals("addAlias"))
						{
							// Example: picking the data item "Order" at path "cal" gives
							// {"DYNAMIC", "Order/cal"}, so the pipeline alias becomes "Order/cal"
							// and the static alias becomes "".
							if (resultType.equals(CalendarType.DYNAMIC.toString()))
							{
								// that is a dynamic val
								timeoutModel.setDynamicBusinessCalendarAliasPipelineVariable(result[1]);
								timeoutModel.setDynamicBusinessCalendarAliasStaticVariable("");
							}
							else
							{
								timeoutModel.setDynamicBusinessCalendarAliasStaticVariable(result[1]);
								timeoutModel.setDynamicBusinessCalendarAliasPipelineVariable("");
							}
							setTimeoutValueType(TimeoutValueType.CALENDAR);
							// Tagged "pipeline" while the chosen value is shown; reset to "userInput" below.
							dynamicCalendarAliasText.setData("valueSource", "pipeline");
							// The listener is detached while the text is set, so this programmatic
							// setText cannot run aliasInputListener and overwrite the pipeline
							// alias just stored.
							dynamicCalendarAliasText.removeModifyListener(aliasInputListener);
							dynamicCalendarAliasText.setText(result[1]);
							dynamicCalendarAliasText.addModifyListener(aliasInputListener);
							
						} 
						else if (btn.getData("action").equals("addDays"))
						{
							if (resultType.equals(CalendarType.DYNAMIC.toString()))
							{
								// that is a dynamic val
								timeoutModel.setDynamicBusinessCalendarDaysPipelineVariable(result[1]);
								timeoutModel.setDynamicBusinessCalendarDaysStaticVariable("");
							}
							else
							{
								timeoutModel.setDynamicBusinessCalendarDaysStaticVariable(result[1]);
								timeoutModel.setDynamicBusinessCalendarDaysPipelineVariable("");
							}
							setTimeoutValueType(TimeoutValueType.CALENDAR);
							dynamicCalendarDaysText.setText(result[1]);
						} 
						else if (btn.getData("action").equals("addHours"))
						{
							if (resultType.equals(CalendarType.DYNAMIC.toString()))
							{
								// that is a dynamic val
								timeoutModel.setDynamicBusinessCalendarHoursPipelineVariable(result[1]);
								timeoutModel.setDynamicBusinessCalendarHoursStaticVariable("");
							}
							else
							{
								timeoutModel.setDynamicBusinessCalendarHoursStaticVariable(result[1]);
								timeoutModel.setDynamicBusinessCalendarHoursPipelineVariable("");
							}
							setTimeoutValueType(TimeoutValueType.CALENDAR);
							dynamicCalendarHoursText.setText(result[1]);
						}
						// The action strings are distinct, so a plain if here still runs for
						// "addMinutes" only.
						if (btn.getData("action").equals("addMinutes"))
						{
							if (resultType.equals(CalendarType.DYNAMIC.toString()))
							{
								// that is a dynamic val
								timeoutModel.setDynamicBusinessCalendarMinutesPipelineVariable(result[1]);
								timeoutModel.setDynamicBusinessCalendarMinutesStaticVariable("");
							}
							else
							{
								timeoutModel.setDynamicBusinessCalendarMinutesStaticVariable(result[1]);								
								timeoutModel.setDynamicBusinessCalendarMinutesPipelineVariable("");
							}
							setTimeoutValueType(TimeoutValueType.CALENDAR);
							dynamicCalendarMinutesText.setText(result[1]);
						}
						// Writes the chosen value into the Text linked to the button. For the
						// alias field the listener is attached again by now, but the field is
						// still tagged "pipeline", so the listener does nothing.
						setDynamicBusinessCalendarFieldText(dynamicBuisnessCalendarField, result[1]);
						// From here on, typing in the alias field is treated as a static alias
						// again.
						dynamicCalendarAliasText.setData("valueSource", "userInput");
						
					}
					}
				}
		}		
 };

 /**
  * Builds an editable alias Text with a browse button on the top row and, on the row below,
  * read-only Texts for days, hours and minutes, each with its own browse button. The time parts
  * can be changed only through the dialog; the alias can also be typed.
  */
 private void createDynamicBusinessCalendarSubGroup()
	{
		dynamicCalendarAliasButton = new Button(timeoutValueComposite, SWT.PUSH);
		dynamicCalendarAliasButton.setText(Messages.getString("TimeoutEditor.businessCalendarAlias" +
				".selection.button"));
		dynamicCalendarAliasButton.setToolTipText(Messages.getString("TimeoutEditor.businessCalendarAlias." +
				"tooltip"));
		FormData data1 = new FormData();
		data1.top = new FormAttachment(0);
		data1.right = new FormAttachment(100, -5);
		dynamicCalendarAliasButton.setLayoutData(data1);

		dynamicCalendarAliasText = new Text(timeoutValueComposite, SWT.BORDER);
		// The button's default data is its target Text and the "action" key chooses both the
		// dialog contents and which model slots are written; the other three buttons follow the
		// same pattern.
		dynamicCalendarAliasButton.setData(dynamicCalendarAliasText);
		dynamicCalendarAliasButton.setData("action", "addAlias");
		dynamicCalendarAliasButton.addSelectionListener(setDynamicCalendarFieldListener);
		data1 = new FormData();
		data1.top = new FormAttachment(dynamicCalendarAliasButton, 0,SWT.CENTER);
		data1.left = new FormAttachment(0, FIXED_LABEL_WIDTH +5);
		data1.right = new FormAttachment(dynamicCalendarAliasButton,0,SWT.LEFT);
		dynamicCalendarAliasText.setLayoutData(data1);
		dynamicCalendarAliasText.setEditable(true);
		dynamicCalendarAliasText.addMouseTrackListener(new MouseTrackListener() {

			public void mouseEnter(MouseEvent e) {
			}

			public void mouseExit(MouseEvent e) {				
			}

			// The tooltip is rebuilt on each hover, so it shows the alias currently in the field
			// after the generic hint.
			public void mouseHover(MouseEvent e) {
				String data = dynamicCalendarAliasText.getText();				
				if (data == null || data.trim().length() == 0)
					dynamicCalendarAliasText.setToolTipText(
							Messages.getString("TimeoutEditor.businessCalendarAlias.tooltip"));
				else
				
				dynamicCalendarAliasText.setToolTipText(
						Messages.getString("TimeoutEditor.businessCalendarAlias.tooltip") + "\n" +
						Messages.getString("TimeoutEditor.businessCalendarAlias.tooltip.currentValue") + " " +
						dynamicCalendarAliasText.getText());
			}			
		});
		
		
		// Added after the text field is created but before loadCalendarValues fills it; the field
		// has no "valueSource" tag yet, so the initial fill does not write to the model.
		dynamicCalendarAliasText.addModifyListener(aliasInputListener);
		
		CLabel label = new CLabel(timeoutValueComposite, SWT.NONE);
		label.setText(Messages.getString("TimeoutEditor.value")); //$NON-NLS-1$
		label.setAlignment(SWT.RIGHT);

		data1 = new FormData();
		data1.top = new FormAttachment(dynamicCalendarAliasText, 8);
		data1.right = new FormAttachment(0, FIXED_LABEL_WIDTH);
		label.setLayoutData(data1);

		 dynamicCalendarDaysText = new Text(timeoutValueComposite, SWT.BORDER);

		data1 = new FormData();
		data1.top = new FormAttachment(dynamicCalendarAliasText, 8);
		data1.left = new FormAttachment(dynamicCalendarAliasText, 0,SWT.LEFT);
		dynamicCalendarDaysText.setLayoutData(data1);
		// Non-editable, so a days value only changes through the browse button's dialog, which
		// also sets the matching model variables.
		dynamicCalendarDaysText.setEditable(false);
		dynamicCalendarDaysText.setToolTipText(Messages.getString("TimeoutEditor.businessCalendarDays.tooltip"));
		
		dynamicCalendarDaysButton = new Button(timeoutValueComposite, SWT.PUSH);
		dynamicCalendarDaysButton.setText(Messages.getString("TimeoutEditor.businessCalendarAlias." +
				"selection.button"));
		dynamicCalendarDaysButton.setToolTipText(Messages.getString("TimeoutEditor.browseButton.tooltip"));
		dynamicCalendarDaysButton.setData(dynamicCalendarDaysText);
		dynamicCalendarDaysButton.setData("action", "addDays");
		dynamicCalendarDaysButton.addSelectionListener(setDynamicCalendarFieldListener);
		data1 = new FormData();
		data1.top = new FormAttachment(dynamicCalendarDaysText, 0,SWT.CENTER);
		data1.left = new FormAttachment(dynamicCalendarDaysText, 3,SWT.RIGHT);
		dynamicCalendarDaysButton.setLayoutData(data1);
		

		CLabel calendarDaysLabel = createCLabel(timeoutValueComposite, Messages.getString("TimeoutEditor." +
				"days")); //$NON-NLS-1$
		data1 = new FormData();
		data1.top = new FormAttachment(dynamicCalendarDaysText, 0, SWT.CENTER);
		data1.left = new FormAttachment(dynamicCalendarDaysButton, 3,SWT.RIGHT);
		calendarDaysLabel.setLayoutData(data1);

		dynamicCalendarHoursText = new Text(timeoutValueComposite, SWT.BORDER);

		data1 = new FormData();
		data1.top = new FormAttachment(dynamicCalendarDaysText, 0, SWT.CENTER);
		data1.left = new FormAttachment(calendarDaysLabel, 15,SWT.RIGHT);
		dynamicCalendarHoursText.setLayoutData(data1);
		dynamicCalendarHoursText.setEditable(false);
		dynamicCalendarHoursText.setToolTipText(Messages.getString("TimeoutEditor.businessCalendarHours.tooltip"));
		
		dynamicCalendarHoursButton = new Button(timeoutValueComposite, SWT.PUSH);
		dynamicCalendarHoursButton.setText(Messages.getString("TimeoutEditor.businessCalendarAlias." +
				"selection.button"));
		dynamicCalendarHoursButton.setToolTipText(Messages.getString("TimeoutEditor.browseButton.tooltip"));
		dynamicCalendarHoursButton.setData(dynamicCalendarHoursText);
		dynamicCalendarHoursButton.setData("action", "addHours");
		dynamicCalendarHoursButton.addSelectionListener(setDynamicCalendarFieldListener);
		data1 = new FormData();
		data1.top = new FormAttachment(dynamicCalendarDaysText, 0,SWT.CENTER);
		data1.left = new FormAttachment(dynamicCalendarHoursText, 3,SWT.RIGHT);
		dynamicCalendarHoursButton.setLayoutData(data1);

		CLabel calendarHrsLabel = createCLabel(timeoutValueComposite, Messages.getString("TimeoutEditor.calendarHours")); //$NON-NLS-1$
		data1 = new FormData();
		data1.top = new FormAttachment(dynamicCalendarDaysText, 0, SWT.CENTER);
		data1.left = new FormAttachment(dynamicCalendarHoursButton, 3,SWT.RIGHT);
		calendarHrsLabel.setLayoutData(data1);
		


		dynamicCalendarMinutesText = new Text(timeoutValueComposite, SWT.BORDER);
		dynamicCalendarMinutesText.setEditable(false);
		dynamicCalendarMinutesText.setToolTipText(Messages.getString("TimeoutEditor.businessCalendarMinutes.tooltip"));
		data1 = new FormData();
		data1.top = new FormAttachment(dynamicCalendarDaysText, 0, SWT.CENTER);
		data1.left = new FormAttachment(calendarHrsLabel, 15,SWT.RIGHT);
		dynamicCalendarMinutesText.setLayoutData(data1);

		dynamicCalendarMinutesButton = new Button(timeoutValueComposite, SWT.PUSH);
		dynamicCalendarMinutesButton.setText(Messages.getString("TimeoutEditor.businessCalendarAlias." +
				"selection.button"));
		dynamicCalendarMinutesButton.setToolTipText(Messages.getString("TimeoutEditor.browseButton.tooltip"));
		dynamicCalendarMinutesButton.setData(dynamicCalendarMinutesText);
		dynamicCalendarMinutesButton.setData("action", "addMinutes");
		dynamicCalendarMinutesButton.addSelectionListener(setDynamicCalendarFieldListener);
		data1 = new FormData();
		data1.top = new FormAttachment(dynamicCalendarDaysText, 0,SWT.CENTER);
		data1.left = new FormAttachment(dynamicCalendarMinutesText, 3,SWT.RIGHT);
		dynamicCalendarMinutesButton.setLayoutData(data1);
		
		
		CLabel calendarMinLabel = createCLabel(timeoutValueComposite, Messages.getString("TimeoutEditor.minutes")); //$NON-NLS-1$
		data1 = new FormData();
		data1.top = new FormAttachment(dynamicCalendarDaysText, 0, SWT.CENTER);
		data1.left = new FormAttachment(dynamicCalendarMinutesButton, 3,SWT.RIGHT);
		calendarMinLabel.setLayoutData(data1);

		label = new CLabel(timeoutValueComposite, SWT.NONE);
		label.setText(Messages.getString("TimeoutEditor.calendar")); //$NON-NLS-1$
		label.setAlignment(SWT.RIGHT);

		data1 = new FormData();
		data1.top = new FormAttachment(dynamicCalendarAliasButton, 0, SWT.CENTER);
		data1.right = new FormAttachment(0, FIXED_LABEL_WIDTH);
		label.setLayoutData(data1);
	}	
	
	
	/**
	 * Puts a picked value into the given calendar Text. The field listener passes result[1], a
	 * String, which takes the else branch and is shown as it is.
	 */
	private void setDynamicBusinessCalendarFieldText(Text CalendartextField, Object value) 
	{
		ILogicalDataItem processDataItem = null;
		String field = "";

		if (value instanceof ILogicalDataItem) 
		{
			processDataItem = (ILogicalDataItem)value;
			field = (String)value;
			if (field.equals("")) 
			{
				field = processDataItem.getDisplayName();
			}
		} 
		else 
		{
			field = (String)value;
		}
		CalendartextField.setText(field);
	}

	/**
	 * Opens a single-selection tree dialog offering the step's process data and the fixed values
	 * for the given action. It returns {"DYNAMIC", name or name/path} for a data item, {"STATIC",
	 * value} for a plain string, and an empty array for cancel or any other selection.
	 */
	protected String[] dynamicBuisnessCalendarAliasSeletionPopup(String action) 
	{
		String[] data;
		Shell shell = parent.getShell();
		ElementTreeSelectionDialog treeDialog = new ElementTreeSelectionDialog(shell, dynamicBCTreeLabelProvider, new DynamicBusinessCalendarContentProvider(step));
		treeDialog.setValidator(new DynamicBCTreeValidator());
		treeDialog.setTitle(Messages.getString("DynamicTimeoutEditor.selectFieldDialogTitle"));
		treeDialog.setAllowMultiple(false);
		// The tree is rebuilt for every opening, so the alias list is fetched from the server each
		// time the alias button is pressed.
		treeDialog.setInput(createTreeViewerInput(action));
		treeDialog.open();
		if (treeDialog.getReturnCode() == Window.OK) {
			data = new String[2];
			Object[] result = treeDialog.getResult();
			// A data-item pick becomes a pipeline reference. A wrapper with no data item falls
			// through to the empty-array return below.
			if (result != null && result[0] != null && result[0] instanceof IDataItemWrapper) 
			{
				IDataItemWrapper dmWrapper = (IDataItemWrapper)result[0];
				if (dmWrapper.getDataItem() != null) {
					data[0] = CalendarType.DYNAMIC.toString();
					Object[] properties = new Object[2]; 
					properties[0] = dmWrapper.getDataItem(); 
					properties[1] = dmWrapper.getFieldPath();
					// An empty field path means the whole data item was chosen, so only its
					// display name is used; otherwise the path follows after a "/".
					if (((String)properties[1]).equals("")) 
					{
						data[1] = ((ILogicalDataItem)properties[0]).getDisplayName();
					} 
					else 
					{
						data[1] = ((ILogicalDataItem)properties[0]).getDisplayName()+"/"+(String)properties[1];
					}
					return data;
				}
			} 
			else if (result != null && result[0] != null && result[0] instanceof String)
			{
				data[0] = CalendarType.STATIC.toString();
				data[1] = (String)result[0];
				return data;
			}				
		}		
		// Callers check for length 2, so this empty array means nothing is changed.
		return new String[0];
	}
	
	
	/**
	 * Creates a fresh root node each call and keeps it in rootNode, because the two load methods
	 * below write into that field. With no step the dialog shows an empty root.
	 */
	protected DynamicBusinessCalendarRootNode createTreeViewerInput(String action) 
	{
		rootNode = new DynamicBusinessCalendarRootNode();
		if (step == null)
		{
			return rootNode;
		}
		loadProcessData();
		loadCalendarData(action);
		return rootNode;
	}
	
	private void loadProcessData() 
	{
		DynamicBusinessCalendarField dynamicField = new DynamicBusinessCalendarField();
		TimeoutEditorUtils td = new TimeoutEditorUtils();
		// The process data of the step becomes the DYNAMIC branch of the tree.
		dynamicField.setDynamicData(td.getProcessData(step));
		dynamicField.setDataType(DynamicBusinessCalendarField.type.DYNAMIC);
		rootNode.setDynamicCalendarData(dynamicField);
	}
	
	/**
	 * Fills the STATIC branch with the values allowed for the action: aliases read from the step's
	 * logical server, 0 to 31 days, or the hour or minute lists. An unknown action leaves the
	 * branch empty.
	 */
	private void loadCalendarData(String action) 
	{
		DynamicBusinessCalendarField staticField = new DynamicBusinessCalendarField();
		try
		{
			 if (action.equals("addAlias"))
			 {
				 // The server is queried once here to test for a list and again in the next line
				 // to use it.
				 if (readCalendarAliasListFromIS(getISClient(step.getLogicalServer()),step.getLogicalServer()) != null )
				 {
					 staticField.setStaticData(Arrays.asList(readCalendarAliasListFromIS(getISClient(step.getLogicalServer()),step.getLogicalServer())));
				 }
				 staticField.setFieldType(DynamicBusinessCalendarField.field.ALIAS);
			 }
			 else if (action.equals("addDays"))
			 {
				 staticField.setStaticData(Arrays.asList(getCalendarDays()));
				 staticField.setFieldType(DynamicBusinessCalendarField.field.DAYS);
			 }
			 else if (action.equals("addHours"))
			 {
				 staticField.setStaticData(Arrays.asList(getCalendarHours()));
				 staticField.setFieldType(DynamicBusinessCalendarField.field.HOURS);
			 }
			 else if (action.equals("addMinutes"))
			 {
				 staticField.setStaticData(Arrays.asList(getCalendarMinutes()));
				 staticField.setFieldType(DynamicBusinessCalendarField.field.MINUTES);
			 }		
		}
		catch(Exception e)
		{
			// Any failure, such as a missing client, is only printed; the STATIC branch is still
			// typed and attached below, possibly without data.
			e.printStackTrace();
		}
		staticField.setDataType(DynamicBusinessCalendarField.type.STATIC);
		rootNode.setStaticCalendarData(staticField);
	}
	
	/**
	 * Builds the panel used without a step: an editable alias combo on top and day, hour and
	 * minute combos below. Their item lists and texts are filled afterwards by loadCalendarValues.
	 */
	private void createStaticBusinessCalendarSubGroup() 
	{

		calendarAlias = new CCombo(timeoutValueComposite, SWT.FLAT | SWT.BORDER);
		calendarAlias.setEditable(true);
		FormData data1 = new FormData();
		data1.top = new FormAttachment(0);
		data1.left = new FormAttachment(0, FIXED_LABEL_WIDTH + 5);
		data1.right = new FormAttachment(100, -5);
		calendarAlias.setLayoutData(data1);
		// A mouse press refetches the alias list from the server, so new calendars appear without
		// reopening the editor.
		calendarAlias.addMouseListener(mouseListener);
		calendarAlias.addSelectionListener(selectionListener());
		calendarAlias.addFocusListener(focusListener());
		calendarAlias.setToolTipText(Messages.getString("TimeoutEditor.businessCalendarAlias.static.tooltip"));

		CLabel label = new CLabel(timeoutValueComposite, SWT.NONE);
		label.setText(Messages.getString("TimeoutEditor.value")); //$NON-NLS-1$
		label.setAlignment(SWT.RIGHT);

		data1 = new FormData();
		data1.top = new FormAttachment(calendarAlias, 8);
		data1.right = new FormAttachment(0, FIXED_LABEL_WIDTH);
		label.setLayoutData(data1);

		calendarDaysField = new CCombo(timeoutValueComposite, SWT.FLAT | SWT.BORDER);

		data1 = new FormData();
		data1.top = new FormAttachment(calendarAlias, 8);
		data1.left = new FormAttachment(calendarAlias, 0,SWT.LEFT);
		data1.width = 40;
		calendarDaysField.setLayoutData(data1);
		calendarDaysField.addSelectionListener(selectionListener());
		// Each time combo carries calendarRadio as its widget data, linking it to the calendar
		// source.
		calendarDaysField.setData(calendarRadio);
		calendarDaysField.addFocusListener(focusListener());
		calendarDaysField.setToolTipText(Messages.getString("TimeoutEditor.businessCalendarDays.static.tooltip"));

		CLabel calendarDaysLabel = createCLabel(timeoutValueComposite, Messages.getString("TimeoutEditor." +
				"days")); //$NON-NLS-1$
		data1 = new FormData();
		data1.top = new FormAttachment(calendarDaysField, 0, SWT.CENTER);
		data1.left = new FormAttachment(calendarDaysField, 3,SWT.RIGHT);
		calendarDaysLabel.setLayoutData(data1);

		calendarHrsField = new CCombo(timeoutValueComposite, SWT.FLAT | SWT.BORDER);

		data1 = new FormData();
		data1.top = new FormAttachment(calendarDaysField, 0, SWT.CENTER);
		data1.left = new FormAttachment(calendarDaysLabel, 15,SWT.RIGHT);
		data1.width = 40;
		calendarHrsField.setLayoutData(data1);
		calendarHrsField.addSelectionListener(selectionListener());
		calendarHrsField.setData(calendarRadio);
		calendarHrsField.addFocusListener(focusListener());
		calendarHrsField.setToolTipText(Messages.getString("TimeoutEditor.businessCalendarHours.static.tooltip"));

		CLabel calendarHrsLabel = createCLabel(timeoutValueComposite, Messages.getString("TimeoutEditor.hours")); //$NON-NLS-1$
		data1 = new FormData();
		data1.top = new FormAttachment(calendarDaysField, 0, SWT.CENTER);
		data1.left = new FormAttachment(calendarHrsField, 3,SWT.RIGHT);
		calendarHrsLabel.setLayoutData(data1);
	
		calendarMinField = new CCombo(timeoutValueComposite, SWT.FLAT | SWT.BORDER);
		calendarMinField.addSelectionListener(selectionListener());
		calendarMinField.setData(calendarRadio);
		calendarMinField.addFocusListener(focusListener());
		data1 = new FormData();
		data1.top = new FormAttachment(calendarDaysField, 0, SWT.CENTER);
		data1.left = new FormAttachment(calendarHrsLabel, 15,SWT.RIGHT);
		data1.width = 40;
		calendarMinField.setLayoutData(data1);
		calendarMinField.setToolTipText(Messages.getString("TimeoutEditor.businessCalendarMinutes.static.tooltip"));

		CLabel calendarMinLabel = createCLabel(timeoutValueComposite, Messages.getString("TimeoutEditor.minutes")); //$NON-NLS-1$
		data1 = new FormData();
		data1.top = new FormAttachment(calendarDaysField, 0, SWT.CENTER);
		data1.left = new FormAttachment(calendarMinField, 3,SWT.RIGHT);
		calendarMinLabel.setLayoutData(data1);

		label = new CLabel(timeoutValueComposite, SWT.NONE);
		label.setText(Messages.getString("TimeoutEditor.calendar")); //$NON-NLS-1$
		label.setAlignment(SWT.RIGHT);

		data1 = new FormData();
		data1.top = new FormAttachment(calendarAlias, 0, SWT.CENTER);
		data1.right = new FormAttachment(0, FIXED_LABEL_WIDTH);
		label.setLayoutData(data1);
	}

	/**
	 * Builds the focus-loss handler shared by the static calendar combos and the field chooser. A
	 * time part is saved only if it parses as an integer, the alias is saved as typed, and the
	 * field chooser stores its text and then hides its popup.
	 */
	private FocusListener focusListener() 
	{
		FocusListener fl = new FocusAdapter() 
		{
			public void focusLost(FocusEvent event) 
			{
				if (event.getSource().equals(calendarDaysField)) 
				{
					CCombo dynamicFieldCombo = (CCombo)event.getSource();
					// An invalid number shows an error dialog and returns, leaving the model's
					// calendar time as it was.
					if (dynamicFieldCombo.getText() != null && !validateInput(dynamicFieldCombo.getText(),CalendarTimePart.Day))
					{
						return;
					}
					setBusinessCalendarField(dynamicFieldCombo,CalendarTimePart.Day);				
				} 
				else if (event.getSource().equals(calendarHrsField)) 
				{
					CCombo dynamicFieldCombo = (CCombo)event.getSource();
					if (dynamicFieldCombo.getText() != null && !validateInput(dynamicFieldCombo.getText(),CalendarTimePart.Hour))
					{
						return;
					}					
					setBusinessCalendarField(dynamicFieldCombo,CalendarTimePart.Hour);
				} 
				else if (event.getSource().equals(calendarMinField)) 
				{
					CCombo dynamicFieldCombo = (CCombo)event.getSource();
					if (dynamicFieldCombo.getText() != null && !validateInput(dynamicFieldCombo.getText(),CalendarTimePart.Minute))
					{
						return;
					}
					setBusinessCalendarField(dynamicFieldCombo,CalendarTimePart.Minute);
				}
				else if (event.getSource().equals(calendarAlias)) 
				{
					CCombo dynamicFieldCombo = (CCombo)event.getSource();
					setBusinessCalendarField(dynamicFieldCombo,CalendarTimePart.Alias);
				}
				else if (event.getSource().equals(combo)) 
				{
					// Focus leaving the field chooser also commits its text as the dynamic field
					// name when a selection exists.
					ProcessDataComboTree dynamicFieldCombo = (ProcessDataComboTree)event.getSource();
					setDynamicField(dynamicFieldCombo);
					if (combo.popup.isVisible()) 
					{
						combo.popup.setVisible(false);
					}
				}
			}
		};
		return fl;
	}

	/**
	 * Returns true when the text parses as an Integer. Otherwise it shows a localized error naming
	 * the day, hour or minute part and returns false. Example: "12" passes, while "" or "1.5"
	 * fails.
	 */
	protected boolean validateInput(String number, CalendarTimePart type) 
	{
		try
		{
			@SuppressWarnings("unused")
			Integer n = new Integer(number);
		}
		catch (NumberFormatException e)
		{
			String valueType= "";
			if (type.equals(CalendarTimePart.Day))
			{
				valueType = Messages.getString("TimeoutEditor.calendarDays");
			}
			if (type.equals(CalendarTimePart.Hour))
			{
				valueType = Messages.getString("TimeoutEditor.calendarHours");
			}
			if (type.equals(CalendarTimePart.Minute))
			{
				valueType = Messages.getString("TimeoutEditor.calendarMinutes");
			}
			// For the Alias part valueType stays "", but the focus and selection handlers only
			// call this method for the three time parts.
			String msg = Messages.getString("TimeoutEditor.BusinessCalendar." +
					"NumericError",new Object[]{valueType});
			showError(null, msg);
			return false;
		}
		return true;
	}

	/**
	 * Stores the chooser's text as the dynamic field name and switches the model to DYNAMIC, but
	 * only when something is selected.
	 */
	protected void setDynamicField(ProcessDataComboTree combo) 
	{
		if (combo != null && combo.getSelection() != null)
		{
			timeoutModel.setDynamicFieldName(combo.getText()); 
			setTimeoutValueType(TimeoutValueType.DYNAMIC);
		}
	}

	/**
	 * Commits one static-calendar combo to the model and marks the source as CALENDAR. Any
	 * time-part change rewrites the whole "days:hours:minutes" string from all three combos.
	 */
	protected void setBusinessCalendarField(CCombo calendarFieldCombo, CalendarTimePart timeBox) 
	{
		if (calendarFieldCombo != null && calendarFieldCombo.getText() != null)
		{
			String value = calendarFieldCombo.getText();
			if (value != null)
			{
				if (timeBox.equals(CalendarTimePart.Alias))
				{
					timeoutModel.setCalendarAlias(value);
				}
				else
				{
					// Example: combos showing "2", "4" and "30" give the calendar time "2:4:30",
					// whichever of the three triggered the call.
					timeoutModel.setCalendarTime(calculateCalendarTime());
				}
				setTimeoutValueType(TimeoutValueType.CALENDAR);				
			}
		}
	}

	/**
	 * Commits the static duration. Non-numeric text is cleared and the method returns; clearing
	 * fires the modify listener again with empty text, which then passes, so the duration is
	 * recomputed without the bad field.
	 */
	protected void setStaticValue(Text staticTimeoutText) 
	{
		if (staticTimeoutText != null && staticTimeoutText.getText() != null)
		{
			String value = staticTimeoutText.getText();
			// Empty text skips the parse check, because calculateDuration counts an empty field as
			// zero.
			if (value != null && !value.equals("")) {
				try
				{
					@SuppressWarnings("unused")
					Long number = Long.parseLong(value);
				}
				catch (NumberFormatException e)
				{
					staticTimeoutText.setText("");
					return;
				}
			}
			// The duration is recomputed from all five fields, not just the one that changed.
			timeoutModel.setTimeoutValue(calculateDuration());
			setTimeoutValueType(TimeoutValueType.STATIC);
		}
	}

	/**
	 * Builds the selection handler shared by the static calendar combos, the field chooser and the
	 * alias combo. Time combos are checked and committed, and the chooser commits its field.
	 */
	private SelectionListener selectionListener() {
		SelectionListener sl = new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) { }

			public void widgetSelected(SelectionEvent e) 
			{
				if (e.getSource().equals(calendarDaysField)) {
					CCombo dynamicFieldCombo = (CCombo)e.getSource();
					if (dynamicFieldCombo.getText() != null && !validateInput(dynamicFieldCombo.getText(),CalendarTimePart.Day))
					{
						return;
					}
					setBusinessCalendarField(dynamicFieldCombo,CalendarTimePart.Day);
				} else if (e.getSource().equals(calendarHrsField)) {
					CCombo dynamicFieldCombo = (CCombo)e.getSource();
					if (dynamicFieldCombo.getText() != null && !validateInput(dynamicFieldCombo.getText(),CalendarTimePart.Hour))
					{
						return;
					}					
					setBusinessCalendarField(dynamicFieldCombo,CalendarTimePart.Hour);
				} else if (e.getSource().equals(calendarMinField)) {
					CCombo dynamicFieldCombo = (CCombo)e.getSource();
					if (dynamicFieldCombo.getText() != null && !validateInput(dynamicFieldCombo.getText(),CalendarTimePart.Hour))
					{
						return;
					}
					setBusinessCalendarField(dynamicFieldCombo,CalendarTimePart.Minute);
				} else if (e.getSource().equals(combo)) {
					ProcessDataComboTree dynamicFieldCombo = (ProcessDataComboTree)e.getSource();
					setDynamicField(dynamicFieldCombo);
				} else if (e.getSource().equals(calendarAlias)) {
					// Picking an alias from the list only updates the radio state; the alias text
					// reaches the model when the combo loses focus.
					selectRadioButton(calendarRadio);
				}
			}
		};
		return sl;
	}

	/**
	 * A new listener per static field; every keystroke in any of the five fields recommits the
	 * whole duration through setStaticValue.
	 */
	private ModifyListener modifyListener() {
		ModifyListener ml = new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				if (e.getSource() instanceof Text) {
					Text staticTimeoutText = (Text)e.getSource();
					setStaticValue(staticTimeoutText);
				}
			}
		};
		return ml;
	}

	/**
	 * Sums the five static fields in milliseconds. A field that does not parse, including an empty
	 * one, adds nothing. Example: days "1", hours "2" and seconds "30" give 86400000 + 7200000 +
	 * 30000 = 93630000.
	 */
	private long calculateDuration() {
		long val = 0;
		// The days term assigns rather than adds, which is correct only because it comes first
		// while val is still 0.
		try {
			val = Long.parseLong(daysField.getText()) * hours * minutes * seconds * milliseconds;
		} catch (NumberFormatException nfe) {
		}

		try {
			val += Long.parseLong(hrsField.getText()) * minutes * seconds * milliseconds;
		} catch (NumberFormatException nfe) {
		}

		try {
			val += Long.parseLong(minField.getText()) * seconds * milliseconds;
		} catch (NumberFormatException nfe) {
		}

		try {
			val += Long.parseLong(secField.getText()) * milliseconds;
		} catch (NumberFormatException nfe) {
		}

		try {
			val += Long.parseLong(msField.getText());
		} catch (NumberFormatException nfe) {
		}
		return val;
	}

	/**
	 * Joins the three static calendar combos as "days:hours:minutes" without checking them; an
	 * empty combo leaves an empty part, for example "1::5".
	 */
	private String calculateCalendarTime() {
		String val = "";
		try {
			val = calendarDaysField.getText() + ":" +  
			calendarHrsField.getText() + ":" +
			calendarMinField.getText();
			System.out.println(" Timeout value is " + val);
		} catch (Exception nfe) {
		}
		return val;
	}

	/**
	 * Replaces the step with the first selected element, which must be an IStep, and reloads the
	 * calendar values. A selection that is not structured is ignored.
	 */
	public void setInput(IWorkbenchPart part, ISelection selection)
	{
		if (selection instanceof IStructuredSelection)
		{
			Object input = ((IStructuredSelection) selection).getFirstElement();
			step = (IStep) input;
			
			loadCalendarValues();
		}
	}

	/**
	 * Builds the value panel matching the model flags and fills it. Static fields get their modify
	 * listeners only after formatDuration fills them, so that loading does not write back to the
	 * model.
	 */
	private void initValues() 
	{
		if(timeoutModel.isTimeoutValueStatic()) 
		{
			createStaticTimeoutGroup();
			formatDuration();
			addStaticTimeoutModifyListeners();
		} 
		else if(timeoutModel.isTimeoutValueCalendar())
		{
			createCalendarGroup(isJoin);			
			loadCalendarValues();
		} 
		else
		{
			createDynamicGroup();
			loadFieldValue();
		}
		timeoutCombo.setToolTipText(Messages.getString("TimeoutEditor.timeoutSourceCombo.tooltip"));
		// Relayouts the container three levels above the main group so the resized panel fits;
		// this needs at least three ancestors above mainComposite.
		mainComposite.getParent().getParent().getParent().layout(true, true);
	}
	
	
	/**
	 * Fills the calendar panel from the model. With a step it fills the four variable Texts;
	 * without one it loads the combo lists and splits the stored time string into days, hours and
	 * minutes.
	 */
	@SuppressWarnings({ "static-access", "unused" })
	private void loadCalendarValues() 
	{
		if (!timeoutModel.isTimeoutValueStatic())
		{
			selectRadioButton(calendarRadio);
		}

		try 
		{
			String[] list = null;
			// Branching on step here must match the panel built by createCalendarGroup; with
			// isJoin true and no step, the combo branch below would run against the variable-based
			// panel.
			if (step != null)
			{
				// Whichever pipeline variable is non-empty is shown in preference to the static
				// value.
				if (!"".equals(timeoutModel.getDynamicBusinessCalendarAliasPipelineVariable()))
				{
					dynamicCalendarAliasText.setText(timeoutModel.getDynamicBusinessCalendarAliasPipelineVariable());
				}
				else
				{
					dynamicCalendarAliasText.setText(timeoutModel.getDynamicBusinessCalendarAliasStaticVariable());	
				}
				// Tagged only after the text is set, so this fill does not run aliasInputListener
				// on a freshly built field.
				dynamicCalendarAliasText.setData("valueSource", "userInput");
				
				if (!"".equals(timeoutModel.getDynamicBusinessCalendarDaysPipelineVariable()))
				{
					dynamicCalendarDaysText.setText(timeoutModel.getDynamicBusinessCalendarDaysPipelineVariable());
				}
				else
				{
					dynamicCalendarDaysText.setText(timeoutModel.getDynamicBusinessCalendarDaysStaticVariable());
				}

				if (!"".equals(timeoutModel.getDynamicBusinessCalendarHoursPipelineVariable()))
				{
					dynamicCalendarHoursText.setText(timeoutModel.getDynamicBusinessCalendarHoursPipelineVariable());
				}
				else
				{
					dynamicCalendarHoursText.setText(timeoutModel.getDynamicBusinessCalendarHoursStaticVariable());	
				}
				
				if (!"".equals(timeoutModel.getDynamicBusinessCalendarMinutesPipelineVariable()))
				{
					dynamicCalendarMinutesText.setText(timeoutModel.getDynamicBusinessCalendarMinutesPipelineVariable());
				}
				else
				{
					dynamicCalendarMinutesText.setText(timeoutModel.getDynamicBusinessCalendarMinutesStaticVariable());
				}
				
			}
			else
			{
				// Needs the static combo panel from createStaticBusinessCalendarSubGroup; a null
				// alias list leaves the alias combo's items unchanged.
				list = readCalendarAliasListFromIS(getISClient(logicalServer),logicalServer);		
				if (list != null) calendarAlias.setItems(list);
				calendarDaysField.setItems(getCalendarDays());
				calendarHrsField.setItems(getCalendarHours());
				calendarMinField.setItems(getCalendarMinutes());
				
				String dayVal = "";
				String hrVal = "";
				String minVal = "";
				String timeVal = timeoutModel.getCalendarTime();
				// A missing time is read as "0:0:0", so every combo shows 0.
				if (timeVal == null || timeVal.equals("")) timeVal = "0:0:0";
				//Days
				if (calendarDaysField != null && !calendarDaysField.isDisposed())
				{
					if (timeVal != null && !timeVal.equals(""))
					{
						// Example: "2:4:30" gives dayVal "2", leaving "4:30"; then hrVal "4",
						// leaving "30", which becomes minVal. A string without ':' makes substring
						// throw, which the catch below prints.
						dayVal = timeVal.substring(0,timeVal.indexOf(':'));
					}				
					calendarDaysField.setText((dayVal != null && !dayVal.equals("")) ? dayVal: "0");
					// Skips the day part plus its colon; this relies on the colon found just
					// above.
					timeVal = timeVal.substring(dayVal.length() + 1);
				}
	
				//Hours
				if (calendarHrsField != null && !calendarHrsField.isDisposed())
				{
					hrVal = timeVal.substring(0,timeVal.indexOf(':'));				
					calendarHrsField.setText((hrVal != null && !hrVal.equals("")) ? hrVal: "0");
					timeVal = timeVal.substring(hrVal.length() + 1);
				}
				
				//Minutes
				if (calendarMinField != null && !calendarMinField.isDisposed())
				{
					minVal = timeVal;
					calendarMinField.setText((minVal != null && !minVal.equals("")) ? minVal : "0");					
				}

				//Alias
				if (calendarAlias != null && !calendarAlias.isDisposed())
				{
					calendarAlias.setText((timeoutModel.getCalendarAlias() != null && !timeoutModel.getCalendarAlias().equals("")) ? timeoutModel.getCalendarAlias() : "");
				}	
				
			}
			

		} catch(Exception e) 
		{
			// Any failure in loading, such as a missing widget or a malformed time, is printed and
			// leaves the fields partly filled.
			e.printStackTrace();
		}

	}
	/**
	 * Set after the first failed alias lookup, so the "no business calendars" warning for a
	 * failure is shown at most once per editor.
	 */
	private boolean supressWarning = false;

	/**
	 * Calls the server service wm.administrator.util:getCalendarList with an empty pipeline and
	 * returns the "CalendarAlias" of each "AliasList" entry. It returns null for a null client, a
	 * null reply or a false "status", and warns when the list comes back empty.
	 */
	public String[] readCalendarAliasListFromIS(IntegrationServerClient client,String lServer)
	{
		String[] list = null;
		IData pipeline=IDataFactory.create();

		if (client == null)
		{
			return null;
		}

		try {
			pipeline = client.invoke("wm.administrator.util","getCalendarList", pipeline);
			if (pipeline == null)
			{
				return null;
			}
			// The status flag is checked before the list is read, so a failed call returns null
			// without a warning.
			boolean status = IDataUtil.getBoolean(pipeline.getCursor(), "status");
			if (!status)
			{
				return null;
			}

			IData[] dataList = IDataUtil.getIDataArray (pipeline.getCursor(), "AliasList");
			int len = 0;
			// An empty list warns and continues, giving a zero-length array; a missing list raises
			// an exception that the catch below handles.
			if (dataList == null || dataList.length == 0) {
				String msg = Messages.getString("TimeoutEditor.BusinessCalendar." +
				"NoBusinessCalendars",new Object[]{lServer});
				showWarning(null, msg);			
			}
			list = new String[dataList.length];
			len = dataList.length;
			for(int i=0;i<len;i++)
			{				
				list[i] = IDataUtil.getString(dataList[i].getCursor(), "CalendarAlias");
			}
			
		}
		catch(Exception e)
		{
			e.printStackTrace();
			// Exceptions are printed each time, but the dialog appears only for the first failure.
			if (!supressWarning){
				supressWarning = true;
				String msg = Messages.getString("TimeoutEditor.BusinessCalendar." +
				"NoBusinessCalendars",new Object[]{lServer});
				showWarning(null, msg);
			}

		}

		return list;

	}

	/**
	 * Looks up the Integration Server client for a logical server name. Any exception is printed
	 * and null is returned, which readCalendarAliasListFromIS treats as "no list".
	 */
	private IntegrationServerClient getISClient(String logicalServer) {
		IntegrationServerClient isClient = null;
		if (isClient == null) {
			try {
				reconnect = false;
				isClient = ProcessEditorUtils.getISClientByLogicalServer(logicalServer);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return isClient;
	}


	/**
	 * Returns "0" to "31", 32 entries, for the day combo and the days branch of the dialog.
	 */
	private String[] getCalendarDays() 
	{
		String[] list = new String[32];
		for (int i=0; i<=31; i++)
		{
			list[i] = String.valueOf(i); 
		}
		return list;
	}
	/**
	 * Entries 0 to 24 hold "0" to "24".
	 */
	private String[] getCalendarHours() 
	{
		String[] list = new String[49];
		for (int i=0; i<=24; i++)
		{
			list[i] = String.valueOf(i);
		}
		// Entries 25 to 48 hold 25 - (i + 1): "-1" when i is 25, down to "-24" when i is 48.
		for (int i=25; i<=48; i++)
		{
			list[i] = String.valueOf(25-(i+1));
		}
		return list;
	}
	/**
	 * Entries 0 to 60 hold "0" to "60".
	 */
	private String[] getCalendarMinutes() 
	{
		String[] list = new String[121];
		for (int i=0; i<=60; i++)
		{
			list[i] = String.valueOf(i);
		}
		// Entries 61 to 120 hold 61 - (i + 1): "-1" when i is 61, down to "-60" when i is 120.
		for (int i=61; i<=120; i++)
		{
			list[i] = String.valueOf(61-(i+1));
		}
		return list;
	}

	/**
	 * Attached to the static alias combo; each mouse press refreshes its list from the server.
	 */
	private MouseListener mouseListener = new MouseListener(){

		public void mouseDoubleClick(MouseEvent e) {
		}

		public void mouseDown(MouseEvent e) {
			String[] list = readCalendarAliasListFromIS(getISClient(logicalServer),logicalServer);
			if (list != null)
			{
				// The typed alias is saved and set again after the items are replaced, so
				// refreshing the list keeps the current text.
				String alias = calendarAlias.getText();
				calendarAlias.setItems(list);
				calendarAlias.setText(alias);
			}
		}

		public void mouseUp(MouseEvent e) {

		}

	};

	/**
	 * Shows the stored dynamic field name in the chooser. It does nothing without a step or unless
	 * the model is in DYNAMIC mode, and a null name shows as empty.
	 */
	private void loadFieldValue() 
	{
		if (step == null)
		{
			return;
		}
		
		if (!timeoutModel.isTimeoutValueStatic() && !timeoutModel.isTimeoutValueCalendar())
		{
			selectRadioButton(dynamicRadio);			
            if (combo != null && !combo.isDisposed())
            {            	
            	combo.setText(timeoutModel.getDynamicFieldName() != null ? timeoutModel.getDynamicFieldName() : "");
            }
          
		}
	}

	/**
	 * Splits the stored millisecond value into the five static fields. A value of zero or less
	 * leaves the fields empty. Example: 90061001 ms gives 1 day, 1 hour, 1 minute, 1 second and 1
	 * ms.
	 */
	private void formatDuration() 
	{
		if(timeoutModel.isTimeoutValueStatic()) 
		{
			selectRadioButton(staticRadio);

			if(timeoutModel != null) 
			{
				if(timeoutModel.getTimeoutValue() > 0) 
				{
					long duration = timeoutModel.getTimeoutValue();
					// Each unit is the remainder after dividing by all smaller units; days take
					// whatever is left, with no upper bound.
					long ms = duration % milliseconds;
					long sec = (duration / milliseconds) % seconds;
					long min = ((duration / milliseconds) / seconds) % minutes;
					long hour = (((duration / milliseconds) / seconds) / minutes) % hours;
					long day = ((((duration / milliseconds) / seconds) / minutes) / hours);
					daysField.setText(Long.toString(day));
					hrsField.setText(Long.toString(hour));
					minField.setText(Long.toString(min));
					secField.setText(Long.toString(sec));
					msField.setText(Long.toString(ms));
				}
			}
		}
	}

	/**
	 * Must run after formatDuration. If it ran first, filling the fields would fire setStaticValue
	 * and rewrite the model from partly filled fields.
	 */
	private void addStaticTimeoutModifyListeners() 
	{
		daysField.addModifyListener(modifyListener());
		hrsField.addModifyListener(modifyListener());
		minField.addModifyListener(modifyListener());
		secField.addModifyListener(modifyListener());
		msField.addModifyListener(modifyListener());
	}

	/**
	 * Creates a toolkit composite with painted borders, the editor's background color and a
	 * FormLayout. The value panels are built in it.
	 */
	private Composite createFlatFormComposite(Composite parent) 
	{
		Composite composite = form.createComposite(parent, SWT.FLAT);
		form.paintBordersFor(composite);
		// INHERIT_DEFAULT lets child widgets that have no background of their own use this
		// composite's color.
		composite.setBackgroundMode(SWT.INHERIT_DEFAULT);
		composite.setBackground(backgroundColor);
		composite.setLayout(new FormLayout());
		return composite;
	}

	/**
	 * Creates a label that uses the editor's background color so it blends with the flat panels.
	 */
	private CLabel createCLabel(Composite parent, String text) 
	{
		CLabel label = new CLabel(parent, SWT.NONE);
		label.setBackground(backgroundColor);
		label.setText(text);
		return label;
	}

	public ITimeout getTimeoutModel() 
	{
		return timeoutModel;
	}

	public void setTitle(String title) 
	{
		this.title = title;
	}

	/**
	 * Empties the five static fields and detaches the model. The static fields must exist, and the
	 * modify listeners on them run while timeoutModel is still set, since it is set to null last.
	 */
	public void clear() 
	{
		daysField.setText("");
		hrsField.setText("");
		minField.setText("");
		secField.setText("");
		msField.setText("");
		timeoutModel = null;
	}

	/**
	 * Writes a source into the model's two flags: DYNAMIC is (false, false), STATIC is (true,
	 * false) and CALENDAR is (false, true). It also updates the matching radio button if one
	 * exists.
	 */
	private void setTimeoutValueType(TimeoutValueType type) 
	{
		switch (type) 
		{
			case DYNAMIC:
				selectRadioButton(dynamicRadio);
				timeoutModel.setIsTimeoutValueStatic(false);
				timeoutModel.setIsTimeoutValueCalendar(false);
				break;
			case STATIC:
				selectRadioButton(staticRadio);
				timeoutModel.setIsTimeoutValueStatic(true);
				timeoutModel.setIsTimeoutValueCalendar(false);
				break;
			case CALENDAR:
				selectRadioButton(calendarRadio);
				timeoutModel.setIsTimeoutValueStatic(false);
				timeoutModel.setIsTimeoutValueCalendar(true);				
				break;
		}
	}
	/**
	 * A null shell lets MessageDialog pick its own parent for the modal dialog.
	 */
	private void showError(Shell shell, String message)
	{
		String title = Messages.getString("TimeoutEditor.ErrorDialogTitle");
		MessageDialog.openError(shell, title, message);
	}
	
	private void showWarning(Shell shell, String message)
	{
		String title = Messages.getString("TimeoutEditor.WarningDialogTitle");
		MessageDialog.openWarning(shell, title, message);
	}

	/**
	 * Re-fires each model event under the same name and values. PropertyChangeSupport drops the
	 * event if the old and new values are equal and non-null.
	 */
	public void propertyChange(PropertyChangeEvent evt) 
	{
		listeners.firePropertyChange(evt.getPropertyName(), evt.getOldValue(), evt.getNewValue());
	}

	public void addPropertyChangeListener(PropertyChangeListener listener) 
	{
		listeners.addPropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener) 
	{
		listeners.removePropertyChangeListener(listener);
	}
	
	/**
	 * Selects one of the three source radios and clears the other two. Null or disposed buttons
	 * are skipped, so the method does nothing when the radios do not exist.
	 */
	private void selectRadioButton(Button selectedRadio)
	{
		if (selectedRadio != null && !selectedRadio.isDisposed())
		{
			selectedRadio.setSelection(true);
			if (selectedRadio.equals(calendarRadio))
			{
				// unselect other radios
				if (staticRadio != null && !staticRadio.isDisposed()) staticRadio.setSelection(false);
				if (dynamicRadio != null && !dynamicRadio.isDisposed()) dynamicRadio.setSelection(false);
			}
			else if (selectedRadio.equals(staticRadio))
			{
				// unselect other radios
				if (calendarRadio != null && !calendarRadio.isDisposed()) calendarRadio.setSelection(false);				
				if (dynamicRadio != null && !dynamicRadio.isDisposed()) dynamicRadio.setSelection(false);
			}
			else if (selectedRadio.equals(dynamicRadio))
			{
				// unselect other radios
				if (calendarRadio != null && !calendarRadio.isDisposed()) calendarRadio.setSelection(false);				
				if (staticRadio != null && !staticRadio.isDisposed()) staticRadio.setSelection(false);
			}
		}		
	}

	/**
	 * Picks the localized text describing what the timeout is measured from: a join's start wins
	 * over a step's start, and the process start is the fallback.
	 */
	private String getBaseDateText()
	{
		if (isJoin)
		{
			return Messages.getString("TimeoutEditor.joinStartText");
		}
		if (step != null)
		{
			return Messages.getString("TimeoutEditor.stepStartText");
		}
		return Messages.getString("TimeoutEditor.processStartText");
	}
	
	/**
	 * Label provider for the calendar selection tree. Branch nodes show their localized type name,
	 * static values show themselves, and LoggedFields nodes get the workbench folder icon;
	 * everything else uses the process-data labels.
	 */
	private class dynamicBusinessCalendarFieldTreeLabelProvider extends ProcessDataTreeLabelProvider 
	{
		@Override
		public Image getImage(Object element) 
		{
			if(element instanceof IDataItemWrapper)
			{
				return super.getImage(element);
			}else if (element instanceof LoggedFields)
			{
				return PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_FOLDER); 
			}
			return super.getImage(element);
		}
		@Override
		public String getText(Object element)
		{
			if(element instanceof DynamicBusinessCalendarField)
			{
				return ((DynamicBusinessCalendarField)element).getLcalizedStrType(); 

			}
			else if (element instanceof String)
			{
				return (String)element;
			}
			return super.getText(element);
		}
	}

	
	/**
	 * Checks picks in the field chooser: it returns an error message to block the pick, or null to
	 * accept it. Folders are always rejected. Types in the listed namespace must be string,
	 * numeric or "UNKNOWN", and types outside it are accepted.
	 */
	class FieldTypeValidator implements IComboTreeSelectionValidator
	{
		public String isValid(Object treeItem) 
		{
			if (treeItem != null && treeItem instanceof TreeItem) 
			{
				Object data = ((TreeItem)treeItem).getData();
				if (data != null &&	data instanceof IDataItemWrapper) 
				{
					IDataItemWrapper dmWrapper = (IDataItemWrapper)data;
					ILogicalDataItem dm = dmWrapper.getDataItem();
					// A folder holds child fields, not a single value that a timeout can be read
					// from, so it is rejected before its type is examined.
					if (WmISTypes.isFolder(dmWrapper.getFieldType()))
					{
						return Messages.getString("TimeoutEditor.fieldTypeValidationError",new Object[]{dm.getDisplayName()});
					}
					if ("http://talrero.com/bpm/ISType/2006".equals(dm.getType().getNamespaceURI())) 
					{
						if (!WmISTypes.STRING.equals(dm.getType())	&& 
								!WmISTypes.DOUBLE.equals(dm.getType())	&& 
								!WmISTypes.INTEGER.equals(dm.getType())	&&
								!WmISTypes.LONG.equals(dm.getType())	&&
								!WmISTypes.SHORT.equals(dm.getType()) 	&&
								!WmISTypes.FLOAT.equals(dm.getType())	&&
								!"UNKNOWN".equals(dm.getType()))
						{
							return Messages.getString("TimeoutEditor.fieldTypeValidationError",new Object[]{dm.getDisplayName()});
						}
					}
				}
			}
			// Null means valid; this covers anything that is not a tree item wrapping a data item.
			return null;
		}
	}
	
	/**
	 * Applies the same folder and type rules as FieldTypeValidator to the selection dialog,
	 * reporting them as an IStatus so that the dialog's OK button reflects them. Plain string
	 * values always pass.
	 */
	class DynamicBCTreeValidator implements ISelectionStatusValidator
	{
		public IStatus validate(Object [] selection) 
		{
			if (selection != null) 
			{
				for(Object selected : selection){
					// Each wrapped data item is checked, and the first failure ends the loop with
					// an ERROR status.
					if (selected instanceof IDataItemWrapper){
						ILogicalDataItem dm = ((IDataItemWrapper)selected).getDataItem();
						if (WmISTypes.isFolder(((IDataItemWrapper)selected).getFieldType())){
							return new Status(IStatus.ERROR, "com.talrero.process.editor",
											Messages.getString("TimeoutEditor.fieldTypeValidationError",new Object[]{dm.getDisplayName()}));
						}
						if ("http://talrero.com/bpm/ISType/2006".equals(dm.getType().getNamespaceURI())) {
							if (!WmISTypes.STRING.equals(dm.getType())	&& 
									!WmISTypes.DOUBLE.equals(dm.getType())	&& 
									!WmISTypes.INTEGER.equals(dm.getType())	&&
									!WmISTypes.LONG.equals(dm.getType())	&&
									!WmISTypes.SHORT.equals(dm.getType()) 	&&
									!WmISTypes.FLOAT.equals(dm.getType())	&&
									!"UNKNOWN".equals(dm.getType())){
								return new Status(IStatus.ERROR, "com.talrero.process.editor",
											Messages.getString("TimeoutEditor.fieldTypeValidationError",new Object[]{dm.getDisplayName()}));
							}
						}
					}
				}
			}
			// Reached when no selected item failed, including an empty or null selection.
			return new Status(IStatus.OK, "com.talrero.process.editor", null);
		}
	}

}
