package com.talrero.process.editor.properties.ui;

import com.softwareag.is.ui.jmstriggereditor.dialog.AliasPickerDialog;
import com.talrero.process.editor.figures.AbstractStepPart;
import com.talrero.process.editor.utils.IPropertiesConstants;
import com.talrero.process.editor.utils.ProcessEditorUtils;
import com.talrero.process.editor.wmeda.ui.DestinationPickerDialog;
import com.talrero.process.model.IEventProtocol;
import com.talrero.process.model.IInvokeSendStep;
import com.talrero.process.model.IInvokeStep;
import com.talrero.process.model.INoneEventStep;
import com.talrero.process.model.IReceiveStep.JMSDestinationType;
import com.talrero.process.model.IReceiveStep.ReceiveProtocol;
import com.talrero.process.model.ISignalEventStep;
import com.talrero.process.model.IStep;
import com.talrero.process.model.IUid;
import com.talrero.process.properties.util.JMSUtils;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.views.properties.tabbed.AbstractPropertySection;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

/**
 * Property section for the send/receive protocol of event steps.
 */
public class SendReceiveProtocolPropertySection extends AbstractPropertySection implements IPropertiesConstants, PropertyChangeListener
{
	private Combo receiveTypeCombo;

	private AbstractStepPart  step;

	// Reference to the current property sheet page. It is required to refresh the page.
	private TabbedPropertySheetPage page;

	/*
	 * stepModel represents the 'model' element corresponding to the 'EditPart' we
	 * are currently editing.
	 */
	private IStep stepModel = null;

	/*
	 * Reference to the model object for the currently selected step.
	 */
	private IEventProtocol eventStep = null;
	
	/*
	 * Reference to the 'parent' container for our controls.
	 */
	private Composite receiveServiceGroup;
	
	private int LABEL_WIDTH = 120;
	
	private Composite parent;
	private static String EMPTY_STRING = "";
	private Group jmsPropGroup;
	private Composite jmsPropGroupComp;
	protected String jmsDestType;
	private Text jmsDestText;
	private Text jmsAliasText;
	
	/**
	 * The items for the receive type.
	 */
	private String[] receiveTypeItems;
	
	static final String PE_NONTRANSACTIONAL_ALIAS = "PE_NONTRANSACTIONAL_ALIAS";
    static final String EDA_EVENT_BUS = "EventBus";
	
	private boolean showJMSDestination = false;
	
	public void createControls(Composite parent, TabbedPropertySheetPage aTabbedPropertySheetPage) {
		super.createControls(parent, aTabbedPropertySheetPage);
		
		page = aTabbedPropertySheetPage;
		this.parent = parent;
		
		createClient(parent);
	}

	private void createClient(Composite parent) 
	{		
		receiveServiceGroup = getWidgetFactory().createFlatFormComposite(parent);
		

		// Create the combo for the type of receive transport
		
		receiveTypeCombo = new Combo(receiveServiceGroup, SWT.READ_ONLY);
		
		FormData data = new FormData();
		data.left = new FormAttachment(0, FIXED_LABEL_WIDTH);
		data.top = new FormAttachment(0, 4);
		
		receiveTypeCombo.setLayoutData(data);
		
		receiveTypeCombo.addSelectionListener(receiveTypeComboListener);
		
		CLabel labelLabel = getWidgetFactory().createCLabel(receiveServiceGroup, Messages.getString("SendReceiveProtocolPropertySection.receiveTypeLabel"));
		data = new FormData();
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(receiveTypeCombo);
		data.top = new FormAttachment(receiveTypeCombo, 0, SWT.CENTER);
		labelLabel.setLayoutData(data);
		labelLabel.setAlignment(SWT.RIGHT);
		
		//set the label text for a send or receive step
		setLabelValues(labelLabel);
	}

	private void setLabelValues(CLabel labelLabel){
		if(stepModel instanceof IInvokeSendStep){
			labelLabel.setText(Messages.getString("SendReceiveProtocolPropertySection.sendTypeLabel"));
			labelLabel.setToolTipText(Messages.getString("SendReceiveProtocolPropertySection.sendTypeLabel.tooltip"));
		} else {
			labelLabel.setText(Messages.getString("SendReceiveProtocolPropertySection.receiveTypeLabel"));
			labelLabel.setToolTipText(Messages.getString("SendReceiveProtocolPropertySection.receiveTypeLabel.tooltip"));
		}
	}
	
	private int showControls() 
	{		
		int returnVal = SWT.NONE;
		//receiving protocol combo box
		
		createClient(parent);
		
		initCombo();
		
		// This null default is never reached after initCombo, which has already filled in a null
		// protocol, including for a send step with a reply-to step.
		if(eventStep != null){
			//make sure that the combo always has something selected
			if(eventStep.getReceiveProtocol() == null){
				eventStep.setReceiveProtocol(ReceiveProtocol.SUBSCRIPTION);
			}
	
			if(eventStep.getReceiveProtocol().equals(ReceiveProtocol.JMS)) {
				//Create the JMS Alias and Subscription Document Group
				createJMSPropertiesControl();
			} else if (eventStep.getReceiveProtocol().equals(ReceiveProtocol.EDA)) {
			    // With EDA, only steps that are not send steps get the alias and destination
			    // group.
			    if (!(eventStep instanceof IInvokeSendStep))
			        createJMSPropertiesControl();
			}
		}
		return returnVal;
	}
	
	private void setJMSAliasText(){
		if ( (jmsAliasText != null) && (!jmsAliasText.isDisposed()) ) {
			// Only JMS and EDA carry an alias, so any other protocol clears the field instead of
			// showing a leftover value.
			if (eventStep.getReceiveProtocol().equals(ReceiveProtocol.JMS) || eventStep.getReceiveProtocol().equals(ReceiveProtocol.EDA)) {
				jmsAliasText.setText(eventStep.getJMSAliasConnection());
			} else {
				jmsAliasText.setText(EMPTY_STRING);
			}
		}
	}
	
	public void refresh() 
	{		
		// Each refresh throws away the whole control tree and rebuilds it, because the chosen
		// protocol decides whether the JMS group exists at all. Disposing first keeps stale
		// widgets from piling up under parent.
		disposeComposite(receiveServiceGroup);
		
		// The selected protocol results in controls being added/removed.
	    // Refresh the entire flat form to make it work.
		
		showControls();
		// This runs after showControls so the alias text reflects the model once the rebuilt
		// fields exist. When the JMS group was not built, jmsAliasText is the disposed widget from
		// the previous build, so the isDisposed check skips it.
		setJMSAliasText();
		// The layouts cascade outward because adding or removing the JMS group changes the
		// section's height. The sheet only resizes if the enclosing composites are laid out as
		// well.
		receiveServiceGroup.layout(true,true);
		
		parent.layout(true,true);
		parent.getParent().layout(true, true);
		
	}
	
	private void disposeComposite(Composite composite){
		if (composite != null && !composite.isDisposed()) {
				composite.dispose();
		}			
	}
	
	public void setInput(IWorkbenchPart part, ISelection selection) 
	{
		super.setInput(part, selection);
		
		if(selection instanceof IStructuredSelection) 
		{
			Object input = ((IStructuredSelection)selection).getFirstElement();

			if(input instanceof AbstractStepPart) 
			{
				 // The selection is compared by reference. Reselecting the same edit part, for
				 // example from the Outline View, returns early so the listener is not registered
				 // twice and the combo is not reset.
				 if (step == (AbstractStepPart)input)
					 // Same selection in the Outline View. Do nothing.
					 return;

				step = (AbstractStepPart)input;
				
				page.selectionChanged(part, selection);
				
				// The listener is taken off the previous step's diagram before stepModel is
				// replaced. Otherwise every diagram ever selected would keep marking the process
				// dirty.
				if (stepModel != null) {
					stepModel.getParentContainer().getBusinessProcessDiagram().removePropertyChangeListener(this);
				}
				
				stepModel = step.getStepModel();
				
				// When the new model is not an IEventProtocol, eventStep keeps pointing at the
				// previously selected step. Code that reads eventStep would then act on that old
				// step.
				if (stepModel instanceof IEventProtocol) {
					eventStep = (IEventProtocol)stepModel;
				}
				
				initCombo();
				
				stepModel.getParentContainer().getBusinessProcessDiagram().addPropertyChangeListener(this);
				
			}
		}
	}
	
	/**
     * Initializes the combo box control and items.
     */
    protected void initCombo() {
        initReceiveTypeItems();
        receiveTypeCombo.setItems(receiveTypeItems);
         
        // Make sure that the model exist
        if (eventStep == null) {
            return;
        }
         
        // A missing protocol is resolved here. A send step that has a reply-to step shows index 2,
        // and SIMPLESERVICE is written into its model. Every other step defaults to JMS, and that
        // default is written into the model.
        if (eventStep.getReceiveProtocol() == null) {
            if (eventStep instanceof IInvokeSendStep) {
                IUid replyToUid = ((IInvokeSendStep)eventStep).getReplyToStepUid();
                if (replyToUid != null) {
                    receiveTypeCombo.select(2);
                    eventStep.setReceiveProtocol(ReceiveProtocol.SIMPLESERVICE);
                    return;
                }
            }
         
            // Index 1 must match the position of the JMS entry built in initReceiveTypeItems. The
            // list order is always subscription, JMS, then the third entry.
            receiveTypeCombo.select(1);
            eventStep.setReceiveProtocol(ReceiveProtocol.JMS);
        } else if (eventStep.getReceiveProtocol().equals(ReceiveProtocol.SUBSCRIPTION)) {
            receiveTypeCombo.select(0);
        } else if (eventStep.getReceiveProtocol().equals(ReceiveProtocol.JMS)) {
            receiveTypeCombo.select(1);
        } else if (eventStep.getReceiveProtocol().equals(ReceiveProtocol.SIMPLESERVICE) ||
                eventStep.getReceiveProtocol().equals(ReceiveProtocol.EDA)) {
            receiveTypeCombo.select(2);
        }
    }
	
	/**
	 * Initializes the list of items for the type of receive combo box.
	 * Depending on the step type, the set of items vary.
	 */
	public void initReceiveTypeItems(){		
		// Signal event steps get only subscription and JMS. Every other step gets a third entry,
		// whose label depends on whether the step is an invoke step.
		if (eventStep instanceof ISignalEventStep)
			receiveTypeItems = new String[2];
		else
			receiveTypeItems = new String[3];
		
		if(eventStep instanceof ISignalEventStep){
			receiveTypeItems[0] = new String(Messages.getString("ReceiveSubscriptionPropertySection.receiveType.subscriptionDoc"));
			receiveTypeItems[1] = new String(Messages.getString("ReceiveSubscriptionPropertySection.receiveType.JMSDoc"));
		} else if (eventStep instanceof IInvokeStep){
			receiveTypeItems[0] = new String(Messages.getString("ReceiveSubscriptionPropertySection.receiveType.subscriptionDoc"));
			receiveTypeItems[1] = new String(Messages.getString("ReceiveSubscriptionPropertySection.receiveType.JMSDoc"));
			receiveTypeItems[2] = Messages.getString("ReceiveSubscriptionPropertySection.receiveType.webService");
		} else {
			receiveTypeItems[0] = new String(Messages.getString("ReceiveSubscriptionPropertySection.receiveType.subscriptionDoc"));
			receiveTypeItems[1] = new String(Messages.getString("ReceiveSubscriptionPropertySection.receiveType.JMSDoc"));
			receiveTypeItems[2] = new String(Messages.getString("ReceiveSubscriptionPropertySection.receiveType.EDA"));
		}
	}
	
	private final SelectionListener receiveTypeComboListener = new SelectionListener() {
		
		public void widgetDefaultSelected(SelectionEvent e) {
		// nothing to do here
		}
		
		// The index maps straight to a protocol: 0 for SUBSCRIPTION, 1 for JMS and 2 for
		// SIMPLESERVICE on invoke steps, or EDA on other steps where its label reads EDA.
		public void widgetSelected(SelectionEvent e) {
			int index = ((Combo) e.getSource()).getSelectionIndex();
			
			if(eventStep != null){
				if(index == 0){
					eventStep.setReceiveProtocol(ReceiveProtocol.SUBSCRIPTION);
				} else if(index == 1){
					eventStep.setReceiveProtocol(ReceiveProtocol.JMS);				
				} else if(index == 2){
					if (eventStep instanceof IInvokeStep)
						eventStep.setReceiveProtocol(ReceiveProtocol.SIMPLESERVICE);
					else
						eventStep.setReceiveProtocol(ReceiveProtocol.EDA);
				}
			}
			// The refresh rebuilds all controls, this combo included, so the JMS group appears or
			// disappears to match the new protocol.
			refresh();
		}
	};
	
	
	/**
	 * Create the controls necessary to edit JMS properties
	 * 
	 */
	private void createJMSPropertiesControl() 
	{
		
		jmsPropGroup = getWidgetFactory().createGroup(receiveServiceGroup, EMPTY_STRING);
		
		FormData data = new FormData();
		data.left = new FormAttachment(0, FIXED_LABEL_WIDTH);
		data.right = new FormAttachment(100, -5);
		// The group's top edge is placed 4 pixels above the combo's bottom edge, so the group
		// border sits close under the combo.
		data.top = new FormAttachment(receiveTypeCombo, -4, SWT.BOTTOM);

		jmsPropGroup.setLayoutData(data);		
		jmsPropGroup.setLayout(new FormLayout());

		CLabel groupLabel = getWidgetFactory().createCLabel(receiveServiceGroup, Messages.getString("ReceiveSubscriptionPropertySection.jmsPropertiesGroupTitle"));
		data = new FormData();
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(0, FIXED_LABEL_WIDTH - 6 );
		data.top = new FormAttachment(jmsPropGroup, 0, SWT.CENTER);
		groupLabel.setLayoutData(data);
		groupLabel.setAlignment(SWT.RIGHT);
		
		jmsPropGroupComp = getWidgetFactory().createComposite(jmsPropGroup);

		//FormData
		data = new FormData();
		data.left = new FormAttachment(0, LABEL_WIDTH);
		data.right = new FormAttachment(100);
		data.top = new FormAttachment(0);
		jmsPropGroupComp.setLayoutData(data);
		jmsPropGroupComp.setLayout(new GridLayout(2, false));
	
		//JMS alias field
		jmsAliasText = getWidgetFactory().createText(jmsPropGroupComp, EMPTY_STRING);
		GridData gd1 = new GridData(SWT.FILL, SWT.FILL, true, false);
		gd1.widthHint = 550;
		jmsAliasText.setLayoutData(gd1);
		jmsAliasText.addModifyListener(textListener);
		jmsAliasText.setEditable(false);
	
		//Browse Button
		GridData gd2 = new GridData( SWT.RIGHT, SWT.FILL, false, false);
		Button browseAliasButton = getWidgetFactory().createButton(jmsPropGroupComp, Messages.getString("ButtonLabel.browse"), SWT.PUSH);
		browseAliasButton.setLayoutData(gd2);
		//JMS alias label
		CLabel documentFieldLabel = getWidgetFactory().createCLabel(jmsPropGroup, Messages.getString("ReceiveSubscriptionPropertySection.jmsAliasLabel"));
		data = new FormData();
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(0, LABEL_WIDTH);
		data.top = new FormAttachment(jmsPropGroupComp, 0, SWT.CENTER);
		documentFieldLabel.setLayoutData(data);
		documentFieldLabel.setAlignment(SWT.RIGHT);
		documentFieldLabel.setToolTipText(Messages.getString("ReceiveSubscriptionPropertySection.jmsAlias.tooltip"));
	
		browseAliasButton.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
			}
			
			public void widgetSelected(SelectionEvent e) {
				//get the list of jms aliases
				String[][] aliasList = JMSUtils.getJMSAliasListFromIS(stepModel.getLogicalServer());
				
				AliasPickerDialog dialog = new AliasPickerDialog(PlatformUI.getWorkbench().getDisplay().getActiveShell(), 
						Messages.getString("ReceiveSubscriptionPropertySection.Picker_JMSAliasPickerTitle"),
						aliasList, 
						Messages.getString("ReceiveSubscriptionPropertySection.Picker_JMSAliasPickerTitle"), 
						JMSUtils.JMS_ALIAS_PICKER_COLUMNS);
				
				dialog.open();
				
				if (dialog.getReturnCode() == Window.OK) {
					String[] itemSel = dialog.getSelectedItem();
					if (itemSel == null) {
						//make sure that the model is changed
						jmsAliasText.setText(EMPTY_STRING);
					} else {
						// The built-in nontransactional alias has no destinations to check.
						// Choosing it clears the destination outright instead of querying the
						// server.
						if (!itemSel[0].equals(PE_NONTRANSACTIONAL_ALIAS)) {
							jmsAliasText.setText(itemSel[0]);
							if (showJMSDestination) {
								boolean queuesOnly = false;
								// Plain JMS lists queues only, while EDA lists topics as well. The
								// same rule applies in the destination browse action.
								if (eventStep.getReceiveProtocol().equals(ReceiveProtocol.JMS)) {
									queuesOnly = true;
								}
								//get the list of jms destinations; clear the destination if it is not among them
								String[][] destList = JMSUtils.getJMSDestinationListFromIS(stepModel.getLogicalServer(), jmsAliasText.getText(), queuesOnly);
								boolean destValid = false;
								for (int i=0;i<destList.length;i++) {
									if (jmsDestText.getText().equals(destList[i][0]))
										destValid = true;
								}
								if (!destValid)
									jmsDestText.setText(EMPTY_STRING);
							}
						} else {
							jmsAliasText.setText(itemSel[0]);
							if (showJMSDestination)
								jmsDestText.setText(EMPTY_STRING);
						}
					}
				}
			}
			
		});

		//show the destination field unless this is a none event step
		if(!(stepModel instanceof INoneEventStep)){
			// Setting the flag inside showJmsDestinationComp is what enables the destination code
			// paths. Once it is true, nothing shown sets it back to false, even for later steps.
			showJmsDestinationComp();
		}
		
		//Update the JMS fields with the appropriate values
		initJMSProperties();
	}
	
	/**
	 * Shows the JMS destination component for an event Step
	 */
	private void showJmsDestinationComp() {
		showJMSDestination = true;
		
		Composite jmsDestComp = getWidgetFactory().createComposite(jmsPropGroup);
		//FormData
		FormData data = new FormData();
		data.left = new FormAttachment(0, LABEL_WIDTH);
		data.right = new FormAttachment(100);
		data.top = new FormAttachment(jmsPropGroupComp, 4, SWT.BOTTOM);
		jmsDestComp.setLayoutData(data);
		jmsDestComp.setLayout(new GridLayout(2, false));

		//JMS destination field
		jmsDestText = getWidgetFactory().createText(jmsDestComp, EMPTY_STRING);
		GridData gd1 = new GridData(SWT.FILL, SWT.FILL, true, false);
		jmsDestText.setLayoutData(gd1);
		jmsDestText.addModifyListener(textListener);
		jmsDestText.setEditable(true);

		//Browse Button
		gd1 = new GridData( SWT.RIGHT, SWT.FILL, false, false);
		Button browseDestButton = getWidgetFactory().createButton(jmsDestComp, Messages.getString("ButtonLabel.browse"), SWT.PUSH);
		browseDestButton.setLayoutData(gd1);

		//JMS destination label
		CLabel label = getWidgetFactory().createCLabel(jmsPropGroup, Messages.getString("ReceiveSubscriptionPropertySection.jmsDestLabel"));
		data = new FormData();
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(0, LABEL_WIDTH);
		data.top = new FormAttachment(jmsDestComp, 0, SWT.CENTER);
		label.setLayoutData(data);
		label.setAlignment(SWT.RIGHT);
		label.setToolTipText(Messages.getString("ReceiveSubscriptionPropertySection.jmsDest.tooltip"));

		browseDestButton.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
			}
			
			public void widgetSelected(SelectionEvent e) {
				boolean queuesOnly = false;
				if (eventStep.getReceiveProtocol().equals(ReceiveProtocol.JMS)) {
					queuesOnly = true;
				}
				//get the list of jms destinations
				String[][] destList = JMSUtils.getJMSDestinationListFromIS(stepModel.getLogicalServer(), jmsAliasText.getText(), queuesOnly);
				
				int[] colWidths = new int[] {400, 120, 100, 100};

				DestinationPickerDialog dialog = new DestinationPickerDialog(
						PlatformUI.getWorkbench().getDisplay().getActiveShell().getShell(), 
						Messages.getString("ReceiveSubscriptionPropertySection.Picker_DestinationPickerTitle"),
						null, 
						destList, 
						Messages.getString("ReceiveSubscriptionPropertySection.Picker_DestinationPickerTitle"), 
						JMSUtils.JMS_DEST_PICKER_COLUMNS,
						colWidths,
						"null") {
							@Override
							protected void configureShell(Shell newShell) {
								// The size is set before super.configureShell so the dialog opens
								// at 720 by 400.
								newShell.setSize(720, 400);
								super.configureShell(newShell);
							}
				};

				dialog.open();
				
				if (dialog.getReturnCode() == Window.OK) {
					String[] itemSel = dialog.getSelectedItem();
					if (itemSel == null) {
						//make sure that the model is changed
						jmsDestText.setText(EMPTY_STRING);
					} else {
						// The type is kept in a field and stored before setText, so the modify
						// listener fired by setText applies the new type to the model.
						jmsDestType = itemSel[1];
						jmsDestText.setText(itemSel[0]);
						jmsDestText.setToolTipText(Messages.getString("ReceiveSubscriptionPropertySection.jmsDestinationType",new Object[] {itemSel[1]}));
					}
				}
			}
			
		});
	}
	
	/*
     * Defined a listener to handle events on fields owned by this section.
     */
	private final ModifyListener textListener = new ModifyListener() {
		
		public void modifyText(ModifyEvent event) {
			Text textControl = (Text)event.getSource();
			String value = textControl.getText();
		
			if(eventStep != null){
				// The alias and destination texts write straight through to the model on every
				// keystroke and every programmatic setText, including those made during
				// initialisation.
				if (textControl == jmsAliasText)
					eventStep.setJMSAliasConnection(value);
				else if (showJMSDestination) {
					if (textControl == jmsDestText) {
						eventStep.setJMSDestination(value);
						// Only the exact strings "Queue" and "Topic" update the model's type. Any
						// other value leaves the previous type in place.
						if (jmsDestType != null && jmsDestType.equals("Queue")) {
							eventStep.setJMSDestinationType(JMSDestinationType.Queue);
						} else if (jmsDestType != null && jmsDestType.equals("Topic")) {
							eventStep.setJMSDestinationType(JMSDestinationType.Topic);
						}
					}
				}
			}
		}
	};
	
	/**
	 * Marks the current process dirty if a property changes on the diagram
	 */
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		ProcessEditorUtils.setCurrentProcessDirty();
	}
	
	/**
	 * Initialize the JMS properties and set the intermediate values to use until
	 * a new selection is made
	 */
	private void initJMSProperties () {
			
		//set the JMS alias field text
		if(eventStep.getJMSAliasConnection() == null)
		{
			// The default alias follows the protocol: the nontransactional alias for JMS and the
			// event bus for EDA. An alias belonging to the other protocol's default is swapped
			// over, so switching protocols does not keep a mismatched default.
			if(eventStep.getReceiveProtocol().equals(ReceiveProtocol.JMS)){
				eventStep.setJMSAliasConnection(PE_NONTRANSACTIONAL_ALIAS);
			} else if(eventStep.getReceiveProtocol().equals(ReceiveProtocol.EDA)){
				eventStep.setJMSAliasConnection(EDA_EVENT_BUS);
			}
		} else {
			if(eventStep.getReceiveProtocol().equals(ReceiveProtocol.JMS) && eventStep.getJMSAliasConnection().equals(EDA_EVENT_BUS)){
				eventStep.setJMSAliasConnection(PE_NONTRANSACTIONAL_ALIAS);
			} else if(eventStep.getReceiveProtocol().equals(ReceiveProtocol.EDA) 
					&& eventStep.getJMSAliasConnection().equals(PE_NONTRANSACTIONAL_ALIAS))
				eventStep.setJMSAliasConnection(EDA_EVENT_BUS);
		}
		
		// Under any protocol other than JMS or EDA, a null alias stays null here.
		jmsAliasText.setText(eventStep.getJMSAliasConnection());

		if (showJMSDestination) {
			if (eventStep.getJMSDestination() == null || eventStep.getJMSDestination().equals("")) {
				if (eventStep.getReceiveProtocol().equals(ReceiveProtocol.JMS)) {
					// An empty destination is derived from the process id, with slashes made into
					// underscores. For example, "a/b" becomes "a_b_SUBQUEUE", and a null id gives
					// "null_SUBQUEUE".
					String pid = ((IStep)eventStep).getParentPool().getBusinessProcessDiagram().getProcessId();
					if (pid != null && pid.indexOf('/') != -1)
						pid = pid.replace('/', '_');
					String destinationName = pid + "_SUBQUEUE";
					eventStep.setJMSDestination(destinationName);
					jmsDestText.setText(eventStep.getJMSDestination());
				} else if (eventStep.getReceiveProtocol().equals(ReceiveProtocol.EDA)) {
				    String pid = ((IStep)eventStep).getParentPool().getBusinessProcessDiagram().getProcessId();
                    if (pid != null && pid.indexOf('/') != -1)
                        pid = pid.replace('/', '_');
                    String destinationName = pid + "_SUBQUEUE";
                    eventStep.setJMSDestination(destinationName);
                    jmsDestText.setText(eventStep.getJMSDestination());
                }
			} else {
				jmsDestText.setText(eventStep.getJMSDestination());
			}
			
			// The type tooltip is shown only when there is both a type and a non-empty
			// destination.
			if ((eventStep.getJMSDestinationType() != null) && ((jmsDestText.getText() != null) && (!jmsDestText.getText().equals(EMPTY_STRING))))
				jmsDestText.setToolTipText(Messages.getString("ReceiveSubscriptionPropertySection.jmsDestinationType",new Object[] {eventStep.getJMSDestinationType().toString()}));
		}
	}
	
}
