/*
 * Drives the property-sheet section where a receive step's message document is chosen, along with
 * how the message arrives: by subscription, JMS or EDA event. setInput binds the section to the
 * selected step part and moves this section's property listener onto that step's business process
 * diagram. refresh disposes mainComposite, rebuilds the rows that fit the step's current protocol
 * through showControls, then reloads the document text from the step's output message type. The
 * Browse and New handlers, the text listeners and the EDA helpers write the chosen type into the
 * step through the part's IPropertySource. When the type changes on a throw or end event, they
 * also add a matching logical data item to the diagram.
 */
package com.talrero.process.editor.properties.ui;

import com.softwareag.is.ui.documenttypeeditor.DocumentTypeCreationWizard;
import com.softwareag.is.ui.jmstriggereditor.dialog.AliasPickerDialog;
import com.softwareag.is.ui.navigatorplugin.tn.TNDocumentNode;
import com.talrero.process.editor.ProcessEditor;
import com.talrero.process.editor.ProcessEditorPlugin;
import com.talrero.process.editor.dialogs.ISAssetBrowserDialog;
import com.talrero.process.editor.dialogs.ISNamespaceTree;
import com.talrero.process.editor.figures.AbstractStepPart;
import com.talrero.process.editor.utils.IPropertiesConstants;
import com.talrero.process.editor.utils.ProcessEditorUtils;
import com.talrero.process.editor.wmeda.IWmEDA;
import com.talrero.process.editor.wmeda.IWmEDAUI;
import com.talrero.process.editor.wmeda.WmEDAUtil;
import com.talrero.process.editor.wmeda.ui.DestinationPickerDialog;
import com.talrero.process.model.IEvent;
import com.talrero.process.model.ILogicalDataItem;
import com.talrero.process.model.IReceiveStep;
import com.talrero.process.model.ISignalEventStep;
import com.talrero.process.model.ITnDocWrapper;
import com.talrero.process.properties.util.JMSUtils;
import com.talrero.sc.metadata.explorer.dnd.ISDocumentDataTransfer;
import com.talrero.sc.metadata.explorer.dnd.TnDocumentDataTransfer;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.data.ISMemDataImpl;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSRecord;
import com.wm.util.Values;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Iterator;

import javax.xml.namespace.QName;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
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
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.tabbed.AbstractPropertySection;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

/**
 * FIXED_LABEL_WIDTH, which sets the width of the label column, is used unqualified here and so
 * comes from a supertype.
 */
public class MessageDocumentPropertySection extends AbstractPropertySection implements IPropertiesConstants, PropertyChangeListener {
    /**
     * Set only when the New button finds an active ProcessEditor. propertyChange uses it to mark
     * that editor dirty, and it stays null until then.
     */
    private ProcessEditor editor;
    private Text txtSubscriptionDoc;    

    private Button browseDocButton;
    private Button editButton;
    private Button newButton;

	private CLabel comboLabel;
    /**
     * The selected edit part. Its step model is cast to IReceiveStep, and its IPropertySource
     * adapter receives every document-type write made by the setValue overloads.
     */
    protected AbstractStepPart abstractStepPart;

	/**
	 * Kept for page.selectionChanged in setInput and for reaching the workbench when the New
	 * wizards are opened.
	 */
	private TabbedPropertySheetPage page;
	
	private Composite documentTextAndButtonComposite;
	/**
	 * The composite passed to createControls. mainComposite is created inside it again on every
	 * refresh.
	 */
	private Composite parent;
	private Composite mainComposite;

	/**
	 * Assigned only in setInput. Most methods dereference it without a check, so setInput must run
	 * before refresh builds any controls.
	 */
	private IReceiveStep receiveStep = null;
    private Combo receiveTypeCombo;
	/**
	 * Shared by the Browse and New handlers and updateEDAProperties. The old value is the output
	 * type before a dialog opens, and the new value is the type chosen in that dialog, or null.
	 */
	private QName oldDocType = null;
	private QName newDocType = null;

	final IPreferenceStore store = ProcessEditorPlugin.getDefault().getPreferenceStore();
	/**
	 * Filled by initReceiveTypeItems. Item positions must match the index-to-protocol mapping in
	 * initCombo and receiveTypeComboListener: 0 subscription, 1 JMS, 2 EDA.
	 */
	private String[] receiveTypeItems = null;
	private Composite edaEventTextAndButtonComposite;
	private Text edaEventSubscriptionDoc;
	private Text jmsDestText;
	private Text jmsAliasText;
	
	/**
	 * Default alias for JMS receives. initJMSProperties swaps it with EDA_EVENT_BUS when the
	 * protocol changes, and the alias picker clears the destination when it is chosen.
	 */
	static final String PE_NONTRANSACTIONAL_ALIAS = "PE_NONTRANSACTIONAL_ALIAS";
	/**
	 * Default connection alias given to EDA receives by initJMSProperties.
	 */
	static final String EDA_EVENT_BUS = "EventBus";
	
	/**
	 * Width of the label column inside the JMS group, separate from the outer FIXED_LABEL_WIDTH
	 * column.
	 */
	private static final int LABEL_WIDTH = 120;
	protected static final String EMPTY_STRING = null;
	

    /**
     * Only stores the parent and the page. No widgets are built here, because the rows to show
     * depend on the step's protocol, which is unknown until setInput and refresh run.
     */
    @Override
    public void createControls(Composite parent, TabbedPropertySheetPage aTabbedPropertySheetPage) {
		this.parent = parent;

        super.createControls(this.parent, aTabbedPropertySheetPage);
        page = aTabbedPropertySheetPage;
    }

    /**
     * The order of creation matters for FormLayout. The combo comes first because the document row
     * attaches to comboLabel, and the document row comes before the EDA row and the JMS group
     * because those attach below it. A subscription step gets only the combo and the document row.
     */
    private int showControls() {
        int returnVal = 0;
        mainComposite = getWidgetFactory().createFlatFormComposite(parent);

		createReceiveTypeControl();
        createDocumentSubscriptionField();
        // JMS adds the JMS group directly under the document row. EDA first adds the event row, so
        // createJMSPropertiesControl finds it and places the group below it.
        if (receiveStep.getReceiveProtocol().equals(IReceiveStep.ReceiveProtocol.JMS))
    	{
        	createJMSPropertiesControl();
    	}
        else if (receiveStep.getReceiveProtocol().equals(IReceiveStep.ReceiveProtocol.EDA))
        {
        	createEDAEventSubscriptionField();
        	createJMSPropertiesControl();
        }

    	// For adapter notifications the document cannot be typed, browsed or created. The View
    	// button's state is still left to setValue and the modify listener.
    	if (receiveStep.getReceiveType().equals(IReceiveStep.ReceiveType.ADAPTERNOTIFICATION))
    	{
    		txtSubscriptionDoc.setEditable(false);
    		browseDocButton.setEnabled(false);
    		newButton.setEnabled(false);
    	}
        return returnVal;
    }

	/**
	 * Builds a four-column row with the document text, Browse, New and View buttons, plus a
	 * right-aligned label in the fixed column to its left.
	 */
	protected void createDocumentSubscriptionField() {

        FormData data;

        documentTextAndButtonComposite = getWidgetFactory().createFlatFormComposite(mainComposite);

        data = new FormData();
        // The row spans from just inside the label column to the right edge of mainComposite.
        data.left = new FormAttachment(0, FIXED_LABEL_WIDTH - 5);
        data.right = new FormAttachment(100, 1);

        // Hangs the row under the receive-type label, so createReceiveTypeControl must already
        // have run.
        data.top = new FormAttachment(comboLabel, 0);
        documentTextAndButtonComposite.setLayoutData(data);

        GridLayout layout = new GridLayout(4, false);
        documentTextAndButtonComposite.setLayout(layout);

        txtSubscriptionDoc = getWidgetFactory().createText(documentTextAndButtonComposite, "");
        // Every keystroke is parsed into the document-type property by the shared modify listener.
        txtSubscriptionDoc.addModifyListener(listener);
        // Typing updates the property through the modify listener but never creates a data item,
        // so this listener does it on focus loss. For example, if focus is gained with no type and
        // the user types "orders:PO", then on focus loss current is QName("orders","PO"), which
        // differs from null, so createLogicalDataItem runs. Equal or both-null values return
        // early.
        txtSubscriptionDoc.addFocusListener(new FocusListener() {
        	QName previousDocType = null;
        	QName currentDocType = null;
			public void focusLost(FocusEvent e) {
				currentDocType = receiveStep.getOutputMessageType();
				
				if ((previousDocType == null && currentDocType == null) || (previousDocType != null && previousDocType.equals(currentDocType)))
				{
					return;
				}
				
				createLogicalDataItem(previousDocType, currentDocType);
			}
	
			public void focusGained(FocusEvent e) {
				previousDocType = receiveStep.getOutputMessageType();
				
			}
        });
        
        GridData gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
        txtSubscriptionDoc.setLayoutData(gridData);

        
        
        browseDocButton = getWidgetFactory().createButton(documentTextAndButtonComposite, Messages.getString("ButtonLabel.browse"), SWT.PUSH);
        gridData = new GridData(SWT.END, SWT.CENTER, false, false);
        browseDocButton.setLayoutData(gridData);

        browseDocButton.addSelectionListener(new SelectionListener() {
            public void widgetDefaultSelected(SelectionEvent e) {
                // do nothing

            }

            public void widgetSelected(SelectionEvent e) {
                    // Snapshot taken before the dialog so that the change check after it can
                    // compare old and new types.
                    oldDocType =  receiveStep.getOutputMessageType();
                    newDocType = null;

                    boolean isSignal = false;
                    // Signal steps are flagged and the flag is passed to the asset dialog.
                    if (receiveStep instanceof ISignalEventStep) {
                          isSignal = true;
                    }

                    ISAssetBrowserDialog dialog;
					// EDA steps browse event types. Every other protocol browses document types,
					// including TN documents.
					if (receiveStep.getReceiveProtocol().equals(IReceiveStep.ReceiveProtocol.EDA))
					{
						dialog = new ISAssetBrowserDialog(mainComposite.getShell(), 
		                        receiveStep.getLogicalServer(), ISNamespaceTree.AssetType.EVENT_TYPE,
		                        isSignal);
					}
					else
					{
		                dialog = new ISAssetBrowserDialog(mainComposite.getShell(), 
		                        receiveStep.getLogicalServer(), ISNamespaceTree.AssetType.DOCUMENT_TYPE_WITH_TN,
		                        isSignal);
					}
                    
                    // Opens the tree expanded at whatever the text currently names.
                    dialog.setExpansionPath(txtSubscriptionDoc.getText());
                    dialog.open();
                    if (dialog.getReturnCode() == Window.OK) {
                            Object selectedISNode = dialog.getSelectedISNode();
                            // A TN document node goes through setSelection, which builds and
                            // caches the TN wrapper and writes the property itself.
                            if (selectedISNode != null && selectedISNode instanceof TNDocumentNode) {
                                newDocType = setSelection(selectedISNode);
                            } else if (dialog.getResult() != null) {
                                String result = dialog.getResult();
                                String nsName = dialog.getResult();
								// A result ending in ".xsd" is an event schema path of the form
								// "project/event". Clearing selectedISNode keeps checkIfEDAEvent
								// from acting on it, because updateEDAProperties already switches
								// the step to EDA.
								if (result != null && result.endsWith(".xsd"))
								{
									// we have a schema
									selectedISNode = null;
									updateEDAProperties(result);
								}
								else
								{
	                                // Otherwise the result is "namespace:local". For example,
	                                // "orders.docs:PO" becomes QName("orders.docs","PO") before it
	                                // is written to the property.
	                                String[] nameParts = nsName.split(":");

	                                newDocType = new QName(nameParts[0], nameParts[1]);
	                                setValue(newDocType);
								}
                            }
                            // An IS node whose hints carry an event QName switches the step to EDA
                            // here, even though it was browsed as a document type.
                            checkIfEDAEvent(selectedISNode);
                    }

                    // newDocType was cleared above, so here it holds only a type chosen in this
                    // dialog.
                    if (newDocType!= null && !newDocType.equals(oldDocType)) {
                            createLogicalDataItem(oldDocType, newDocType);
                    }

                    // Rebuilds the section, so a protocol switched by the lines above gets its EDA
                    // or JMS rows.
                    refresh();
            }
        });

        newButton = getWidgetFactory().createButton(documentTextAndButtonComposite, Messages.getString("ButtonLabel.new"), SWT.PUSH);
        gridData = new GridData(SWT.END, SWT.CENTER, false, false);
        newButton.setLayoutData(gridData);
        newButton.addSelectionListener(new SelectionListener() {
            public void widgetDefaultSelected(SelectionEvent e) {
                // do nothing

            }

            public void widgetSelected(SelectionEvent e) {

                // Remembers the active ProcessEditor so that later diagram property changes can
                // mark it dirty.
                IEditorPart activeEditor = ProcessEditorPlugin.getDefault().
                        getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
                if (activeEditor != null && (activeEditor instanceof ProcessEditor)) {
                    editor = (ProcessEditor)activeEditor;
                }

                oldDocType =  receiveStep.getOutputMessageType();
                newDocType = null;


				if (receiveStep.getReceiveProtocol().equals(IReceiveStep.ReceiveProtocol.EDA))
				{
					// The event-type wizard returns "project/event" or null when cancelled.
					// updateEDAProperties assigns the newDocType field, so the change check below
					// also covers this path.
					IWmEDAUI wmEDAUI = WmEDAUtil.getWmEDAUIExtension();
					String fullName = wmEDAUI.getEventTypeWizard(page.getSite().getWorkbenchWindow().getWorkbench(), documentTextAndButtonComposite.getShell());
					if (fullName != null)
					{
						updateEDAProperties(fullName);
					}
					
				}
				else
				{
		            // Non-EDA steps create a new IS document type on the step's logical server
		            // through the creation wizard.
		            DocumentTypeCreationWizard creationWizard = new DocumentTypeCreationWizard();

	            	creationWizard.initWithSchema(page.getSite().getWorkbenchWindow().getWorkbench(),
	            			receiveStep.getLogicalServer(), null, null, null, null, null);
	            	
					WizardDialog dialog = new WizardDialog(documentTextAndButtonComposite.getShell(), creationWizard);
					dialog.open();
					if (dialog.getReturnCode() == Window.OK)
					{
						NSRecord doc = creationWizard.getNSRecord();

						// The record's namespace name "folder:name" is split at ':' to form the
						// QName namespace and local part.
						String nsName = doc.getNSName().toString();
						String[] nameParts = nsName.split(":");
						newDocType = new QName(nameParts[0], nameParts[1]);
						setValue(newDocType);
					}
					
				}

                // Adds a data item only when the wizard produced a type different from the one
                // before. A cancelled wizard leaves newDocType null.
                if (newDocType!= null && !newDocType.equals(oldDocType)) {
                    createLogicalDataItem(oldDocType, newDocType);
                }
            }
        });



        // create the Edit button
        editButton = getWidgetFactory().createButton(documentTextAndButtonComposite, Messages.getString("ButtonLabel.view"), SWT.PUSH);
        // View starts disabled. setValue and the modify listener enable it once a non-TN type is
        // shown.
        gridData = new GridData(SWT.END, SWT.CENTER, false, false);
        editButton.setEnabled(false);
        editButton.setLayoutData(gridData);
        editButton.addSelectionListener(new SelectionListener() {
            public void widgetDefaultSelected(SelectionEvent e) {
                // do nothing

            }

            public void widgetSelected(SelectionEvent e) {

				// For EDA the event schema opens in a workspace editor. The project name comes
				// from the "eventProjectName" extended property that updateEDAProperties records,
				// and the section throws a RuntimeException when it is missing or the editor fails
				// to open.
				if (receiveStep.getReceiveProtocol().equals(IReceiveStep.ReceiveProtocol.EDA))
				{
					String projectName = receiveStep.getExtendedProperty("eventProjectName");
					if (projectName == null)
					{
						throw new RuntimeException(new Exception("projectName not set"));
					}
					
					IWorkspace workspace = ResourcesPlugin.getWorkspace();
					IProject project = workspace.getRoot().getProject(projectName);
					
					
					
					// The file path inside the project is derived from the EDA event text by
					// getEventFileName.
					IFile file = project.getFile(getEventFileName());
					
					try
					{
					   IWorkbenchPage page= PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
					   IDE.openEditor(page, file, true);
					}
					catch (PartInitException e1)
					{
						throw new RuntimeException(e1);
					}
					

				}
				else
				{
					// Other protocols open the asset named in the document text, on the step's
					// logical server.
					ProcessEditorUtils.launchISAssetEditor(
							receiveStep.getLogicalServer(),
							txtSubscriptionDoc.getText(),
							ISNamespaceTree.AssetType.DOCUMENT_TYPE_WITH_TN);

				}
            }
        });

        // The label sits in the fixed column and is vertically centered on the document row.
        CLabel documentFieldLabel = getWidgetFactory().createCLabel(mainComposite, getDocumentFieldLabel());
        data = new FormData();
        data.left = new FormAttachment(0, 0);
        data.right = new FormAttachment(0, FIXED_LABEL_WIDTH - 5);
        data.top = new FormAttachment(documentTextAndButtonComposite, 0, SWT.CENTER);
        documentFieldLabel.setLayoutData(data);
        documentFieldLabel.setAlignment(SWT.RIGHT);
        documentFieldLabel.setToolTipText(Messages.getString("StepPart.properties.subscription.tooltip"));

    }
	
    /*
	 * Create the Receive Type Combo Control
	 */
	protected void createReceiveTypeControl() {
		FormData data;

		receiveTypeCombo = new Combo(this.mainComposite, SWT.READ_ONLY);

		data = new FormData();
		data.left = new FormAttachment(0, FIXED_LABEL_WIDTH + 1);
		data.top = new FormAttachment(0, 4);
		receiveTypeCombo.setLayoutData(data);
		receiveTypeCombo.addSelectionListener(receiveTypeComboListener);
		
		// A programmatic select in initCombo does not fire the SWT selection listener, so building
		// the combo does not change the step's protocol.
		initCombo();

		// comboLabel ends at the combo's left edge, and the document row uses the label's bottom
		// as its top attachment.
		comboLabel = getWidgetFactory().createCLabel(this.mainComposite, Messages.getString("SendMessagePropertySection.sendTypeLabel"));
		data = new FormData();
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(receiveTypeCombo, 0);
		data.top = new FormAttachment(receiveTypeCombo, 0, SWT.CENTER);
		comboLabel.setLayoutData(data);
		comboLabel.setAlignment(SWT.RIGHT);
		comboLabel.setToolTipText(Messages.getString("ReceiveSubscriptionPropertySection.receiveType.tooltip"));
	}

    /**
     * Turns a picked object into a document QName and writes it through setValue. Drag transfers
     * give their type directly. A TN node is read for its "TypeID", wrapped in an ITnDocWrapper
     * and cached in the diagram under the logical server name joined directly to the id, for
     * example "IS1" with "42" giving "IS142". It returns a QName in the TN namespace with the id
     * as the local part. Any other non-null object yields null, which clears the property.
     */
    private QName setSelection(Object selection) {

            QName docType = null;
            if (selection != null) {
                    IReceiveStep stepModel = (IReceiveStep) abstractStepPart.getStepModel();
                    if (selection instanceof ISDocumentDataTransfer) {
                            ISDocumentDataTransfer isdocDataTransfer = (ISDocumentDataTransfer) selection;
                            docType = isdocDataTransfer.getDocumentType();
                    } else if (selection instanceof TnDocumentDataTransfer) {
                            TnDocumentDataTransfer tndocDataTransfer = (TnDocumentDataTransfer) selection;
                            docType = tndocDataTransfer.getDocumentType();
                    } else if (selection instanceof TNDocumentNode) {

                            // we have a TN node!

                            ISMemDataImpl data = (ISMemDataImpl)((TNDocumentNode)selection).getIsData(); 
                            IDataCursor tnDocDataCur = data.getCursor();

                            String tnDocId = IDataUtil.getString(tnDocDataCur, "TypeID");
                            // The cursor is released as soon as the id has been read.
                            tnDocDataCur.destroy();

                            String displayName = ((TNDocumentNode)selection).getName();
                            String logicalServer = stepModel.getLogicalServer();
                            String tnKey = logicalServer + tnDocId;

                            ITnDocWrapper tnDoc = stepModel.getParentContainer().getBpdFactory().newTnDocWrapper();
                            tnDoc.setName(displayName);
                            tnDoc.setId(tnDocId);
                            tnDoc.setLogicalServer(logicalServer);
                            stepModel.getParentContainer().getBusinessProcessDiagram().cacheTnDoc(tnKey, tnDoc);

                            docType = new QName("http://talrero.com/bpm/TnDoc/2006", tnDocId);
                    }
                    setValue(docType);

            }
            return docType;
    }

    /**
     * Handles typed text. Empty or null text clears the property. Text whose first ':' comes after
     * position 0, such as "a:b", is converted into a QName. Text with no colon, or starting with
     * one such as ":b", leaves the property unchanged.
     */
    private void setValue(String userInputString) {

            IPropertySource properties = (IPropertySource)abstractStepPart.getAdapter(IPropertySource.class);
            if (userInputString == null || userInputString.equals("")) {
                    properties.setPropertyValue(getDocumentTypePropertyId(), "");

            } else {

                    if (userInputString.indexOf(':') > 0){
                            properties.setPropertyValue(getDocumentTypePropertyId(),
                                            ProcessEditorUtils.getQNameFromString(userInputString));
                    } 
            }
    }


    
    /**
     * Scans the diagram's logical data items and stops at the first one whose type equals
     * oldDocType. A null old type skips the scan.
     */
    private void removeOldDocType(QName oldDocType) {
    	if (oldDocType != null)
    	{
    	    	Iterator iterator = receiveStep.getParentContainer().getBusinessProcessDiagram().listLogicalDataItems().iterator();
    	    	while(iterator.hasNext())
    	    	{
    	    		ILogicalDataItem dm = (ILogicalDataItem)iterator.next();

    	    		if (dm.getType().equals(oldDocType))
    	    		{
    	    			dm.removeLogicalDataItemListener(null);
    	    			break;
    	    		}
    	    	}
    	}
	}
    
    /**
     * Writes the type to the property and shows it in the text, but only while the text widget
     * exists and is not disposed. TN types show the cached wrapper's text when one is found, else
     * the local part, and disable View. Other types show "uri:local", or just the local part when
     * the URI is empty, and enable View. Setting the text fires the modify listener, which
     * re-parses it into the property.
     */
    private void setValue(QName messageType) {

		IPropertySource properties = (IPropertySource)abstractStepPart.getAdapter(IPropertySource.class);

		if (txtSubscriptionDoc != null && !txtSubscriptionDoc.isDisposed())
		{

			if (messageType != null)
			{

					String URI = messageType.getNamespaceURI();
					String localPart = messageType.getLocalPart();
					String value = localPart;
					if (URI.equals("http://talrero.com/bpm/TnDoc/2006"))
					{
						properties.setPropertyValue(getDocumentTypePropertyId(), messageType);

						ITnDocWrapper tnDoc = ProcessEditorUtils.getTnDocForStep(abstractStepPart.getStepModel());
						if (tnDoc != null) {
							value = tnDoc.toString();
						}

						editButton.setEnabled(false);						

					}
					else
					{
						if (URI != null && URI.length() > 0) {
							value = URI + ":" + localPart;
						}

						properties.setPropertyValue(getDocumentTypePropertyId(), messageType);


						editButton.setEnabled(true);
					}

					// "Unconfigured", compared after trimming and ignoring case, is shown as an
					// empty field instead of a document name.
					if (value.trim().equalsIgnoreCase("Unconfigured")) {
						txtSubscriptionDoc.setText("");
						txtSubscriptionDoc.setToolTipText("");
					} else {
						txtSubscriptionDoc.setText(value);
						txtSubscriptionDoc.setToolTipText(messageType.getLocalPart());
					}
				
			}
			else
			{
				// A null type clears the property, the text and the tooltip, and disables View.
				properties.setPropertyValue(getDocumentTypePropertyId(), "");
				txtSubscriptionDoc.setText("");
				txtSubscriptionDoc.setToolTipText("");
				editButton.setEnabled(false);
			}
		}
    }


    /**
     * Rebuilds from scratch on every call. Layout runs on the parent and its parent so that the
     * tabbed page resizes to the new set of rows. The text is refilled afterward because
     * showControls creates it empty. When the step has no output type, the field stays empty.
     */
    public void refresh() {
		disposeComposite(mainComposite);
		showControls();        	
		mainComposite.layout();
		
		parent.layout();
		parent.getParent().layout();
        
        if (txtSubscriptionDoc != null && !txtSubscriptionDoc.isDisposed()) {
            if (receiveStep != null && receiveStep.getOutputMessageType() != null) {
                setValue(receiveStep.getOutputMessageType());
            }
        }
    }

    /**
     * Disposes only the document row. mainComposite and the other rows are kept.
     */
    protected void disposeComposites() {
    	disposeComposite(documentTextAndButtonComposite);
	}
    
    /**
     * Null or already disposed composites are ignored, so this can run before the first refresh.
     */
    private void disposeComposite(Composite composite)
    {
		if (composite != null && !composite.isDisposed())
		{
			composite.dispose();
		}
    }

    /**
     * Reselecting the same part returns early, which keeps the diagram listener from being
     * registered twice. Otherwise the listener moves from the previous step's diagram to the new
     * step's diagram. The step model is cast to IReceiveStep without a check.
     */
    public void setInput(IWorkbenchPart part, ISelection selection) {
        super.setInput(part, selection);

        if (selection instanceof IStructuredSelection) {
            Object input = ((IStructuredSelection) selection).getFirstElement();
            if (input instanceof AbstractStepPart) {
                // check to see if this object has already been selected
                if (abstractStepPart == input) {
                    return;
                }

                abstractStepPart = (AbstractStepPart)input;
                page.selectionChanged(part, selection);
                if (receiveStep != null) {
                    receiveStep.getParentContainer().getBusinessProcessDiagram().removePropertyChangeListener(this);
                }
                receiveStep = (IReceiveStep)abstractStepPart.getStepModel();
                receiveStep.getParentContainer().getBusinessProcessDiagram().addPropertyChangeListener(this);
            }
        }
    }

    /**
     * Protected hook for the document row's label text.
     */
    protected String getDocumentFieldLabel() {
        return Messages.getString("StepPart.properties.doc");
    }

    /**
     * The property id that every setValue overload writes through the part's IPropertySource.
     */
    protected String getDocumentTypePropertyId() {
        return "outputMessageType";
    }

    /**
     * Only intermediate-throw and end events get data items, and TN types and null types are
     * skipped. If the old and new types differ in local part or namespace, a data item for the new
     * type is added unless one of that type already exists. For example, old null and new
     * QName("orders","PO") give old parts "" versus "PO"/"orders", so when no item has that type,
     * an item with display name "PO" is added.
     */
    public void createLogicalDataItem(QName oldDocType, QName newDocType) {
        if (!(receiveStep.getEventType().equals(IEvent.EventType.INTERMEDIATE_THROW) ||
                receiveStep.getEventType().equals(IEvent.EventType.END))) {
                return;
        }
    	if (newDocType == null || newDocType.getNamespaceURI().equals("http://talrero.com/bpm/TnDoc/2006"))
    	{
    		return;
    	}
    	
    	removeOldDocType(oldDocType);
    	
        String oldLocalPart = oldDocType == null? "":oldDocType.getLocalPart();
        String oldNSPart = oldDocType == null? "":oldDocType.getNamespaceURI();
        String newLocalPart = newDocType == null? "":newDocType.getLocalPart();
        String newNSPart = newDocType == null? "":newDocType.getNamespaceURI();

        if (!((oldLocalPart.equals(newLocalPart) && oldNSPart.equals(newNSPart)))) {
            if (receiveStep != null) {
                boolean docTypeExists = false;
                Iterator iterator = receiveStep.getParentContainer().getBusinessProcessDiagram().listLogicalDataItems().iterator();
                while(iterator.hasNext()) {
                    ILogicalDataItem dm = (ILogicalDataItem)iterator.next();
                    if (dm.getType().equals(newDocType)) {
                        docTypeExists = true;
                        break;
                    }
                }
                if (!docTypeExists) {
                    ILogicalDataItem dataItem = receiveStep.getParentContainer().getBpdFactory().newLogicalDataItem();
                    dataItem.setType(newDocType);
                    dataItem.setDisplayName(newLocalPart);
                    dataItem.setQName(newDocType);
                    receiveStep.getParentContainer().getBusinessProcessDiagram().addLogicalDataItem(dataItem);
                }
            }
        }
    }

     
    /**
     * Any property change on the bound diagram marks the current process dirty, and also the
     * editor captured by the New button when there is one.
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        ProcessEditorUtils.setCurrentProcessDirty();
        if (editor != null) {
            editor.setDirty(true);
        }
    }

    // ***************************
    // The Listeners
    // ***************************

    private final ModifyListener listener = new ModifyListener() {
        public void modifyText(ModifyEvent event) {
            setValue(txtSubscriptionDoc.getText());
            if (txtSubscriptionDoc.getText().equals("")) {
            	editButton.setEnabled(false);
            } else if  
            (receiveStep != null && receiveStep.getOutputMessageType() != null && receiveStep.getOutputMessageType().getNamespaceURI().equals("http://talrero.com/bpm/TnDoc/2006")) {
				editButton.setEnabled(false);
      	  } else {
            	editButton.setEnabled(true);
            }
        }

    };

	/**
	 * Items are loaded first, then the item matching the step's protocol is selected: 0
	 * subscription, 1 JMS, 2 EDA.
	 */
	protected void initCombo()
	{
		
		initReceiveTypeItems();
		this.receiveTypeCombo.setItems(receiveTypeItems);

    	if (receiveStep.getReceiveProtocol().equals(IReceiveStep.ReceiveProtocol.SUBSCRIPTION))
    	{
		    this.receiveTypeCombo.select(0);
    	}
    	else if (receiveStep.getReceiveProtocol().equals(IReceiveStep.ReceiveProtocol.JMS))
    	{
        	this.receiveTypeCombo.select(1);
    	}
    	else if (receiveStep.getReceiveProtocol().equals(IReceiveStep.ReceiveProtocol.EDA))
    	{
        	this.receiveTypeCombo.select(2);
    	}
	}
	
	/**
	 * Maps the picked index back to a protocol, clears the synchronous-reply flag for each choice,
	 * and rebuilds so that the rows for the new protocol appear.
	 */
	private final SelectionListener receiveTypeComboListener = new SelectionListener() {

		public void widgetDefaultSelected(SelectionEvent e) {
		}

		public void widgetSelected(SelectionEvent e) {
			int index = ((Combo) e.getSource()).getSelectionIndex();
			if (receiveStep != null) {
				if (index == 0)
				{
					receiveStep.setAllowsSynchronousReply(false);
					receiveStep.setReceiveProtocol(IReceiveStep.ReceiveProtocol.SUBSCRIPTION);
				}
				else if (index == 1)
				{
					receiveStep.setAllowsSynchronousReply(false);
					receiveStep.setReceiveProtocol(IReceiveStep.ReceiveProtocol.JMS);
				}
				else if (index == 2)
				{
					receiveStep.setAllowsSynchronousReply(false);
					receiveStep.setReceiveProtocol(IReceiveStep.ReceiveProtocol.EDA);
				}
			}
			refresh();
		}
	};
	/**
	 * The group holding the JMS alias and destination rows, rebuilt with mainComposite on every
	 * refresh.
	 */
	private Group jmsPropGroup;
	/**
	 * Set only by the destination picker from the selected row's second column. textListener reads
	 * it when the destination text changes.
	 */
	protected String jmsDestType;

	/**
	 * Drops the fixed EDA namespace prefix from the event text and builds a path under "Event
	 * Types" ending in ".xsd". For example, prefix plus "orders/Created" gives "Event
	 * Types/orders/Created.xsd". Text shorter than the prefix makes substring throw
	 * StringIndexOutOfBoundsException.
	 */
	public String getEventFileName() {
		String fileName = null;
		
		int beginIndex = "http://namespaces.softwareag.com/EDA/".length();
		fileName = "Event Types/" + edaEventSubscriptionDoc.getText().substring(beginIndex) + ".xsd";
		
		return fileName;
	}


    /**
     * Signal steps get only the subscription and JMS items. Other steps also get EDA, and the
     * positions must stay in line with the combo index mapping.
     */
    public void initReceiveTypeItems() {
    	if (receiveStep instanceof ISignalEventStep) {
    		receiveTypeItems = new String[2];
    	}
    	else
    	{
    		receiveTypeItems = new String[3];
    	}

    	if (receiveStep instanceof ISignalEventStep) {
    		receiveTypeItems[0] = new String(Messages.getString("ReceiveSubscriptionPropertySection.receiveType.subscriptionDoc"));
    		receiveTypeItems[1] = new String(Messages.getString("ReceiveSubscriptionPropertySection.receiveType.JMSDoc"));
    	}
    	else
    	{
    		receiveTypeItems[0] = new String(Messages.getString("ReceiveSubscriptionPropertySection.receiveType.subscriptionDoc"));
    		receiveTypeItems[1] = new String(Messages.getString("ReceiveSubscriptionPropertySection.receiveType.JMSDoc"));
    		receiveTypeItems[2] = new String(Messages.getString("ReceiveSubscriptionPropertySection.receiveType.EDA"));
    	}
        
    }

	/**
	 * Adds a read-only display row for the step's EDA event name under the document row. When the
	 * step has an event name, the field is also disabled.
	 */
	private void createEDAEventSubscriptionField() {
	
	
	        FormData data;
	
	        edaEventTextAndButtonComposite = getWidgetFactory().createFlatFormComposite(mainComposite);
	
	        data = new FormData();
	        data.left = new FormAttachment(0, FIXED_LABEL_WIDTH - 6);
	        data.right = new FormAttachment(100, 1);
	
	        data.top = new FormAttachment(documentTextAndButtonComposite, 0);
	        edaEventTextAndButtonComposite.setLayoutData(data);
	
	        GridLayout layout = new GridLayout(4, false);
	        edaEventTextAndButtonComposite.setLayout(layout);
	
	        edaEventSubscriptionDoc = getWidgetFactory().createText(edaEventTextAndButtonComposite, "");
	        // In EDA mode the document is derived from the event, so the document text is made
	        // read-only.
	        txtSubscriptionDoc.setEditable(false);
	        
	        GridData gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
	        edaEventSubscriptionDoc.setLayoutData(gridData);
	
	        if (receiveStep.getEDAEventName() != null)
	        {
		        edaEventSubscriptionDoc.setText(receiveStep.getEDAEventName());
		        edaEventSubscriptionDoc.setEditable(false);
		        edaEventSubscriptionDoc.setEnabled(false);
	        }
	        
	        CLabel documentFieldLabel = getWidgetFactory().createCLabel(mainComposite, getEDAEventFieldLabel());
	        data = new FormData();
	        data.left = new FormAttachment(0, 0);
	        data.right = new FormAttachment(edaEventTextAndButtonComposite);
	        data.top = new FormAttachment(edaEventTextAndButtonComposite, 0, SWT.CENTER);
	        documentFieldLabel.setLayoutData(data);
	        documentFieldLabel.setAlignment(SWT.RIGHT);
	        documentFieldLabel.setToolTipText(Messages.getString("StepPart.properties.edaEventPublish.tooltip"));
	
	    }

	/**
	 * Splits at the first '/'. For example, "orders/Created.xsd" gives project "orders" and event
	 * "Created.xsd". A result without '/' makes substring(0, -1) throw.
	 */
	private void updateEDAProperties(String selectionResult) {
		if (selectionResult != null)
		{
			String projectName = selectionResult.substring(0, selectionResult.indexOf('/'));
			
			String eventName = selectionResult.substring(selectionResult.indexOf('/')+1);
			
			
			updateEDAProperties(projectName, eventName);
		}
		
	}

	/**
	 * Registers the event as an IS record on the step's logical server, then switches the step to EDA
	 * and records the project for the View button. refresh runs last so the EDA rows appear.
	 */
	private void updateEDAProperties(String projectName, String eventName) {
		IWmEDA wmEDA = WmEDAUtil.getWmEDAExtension();
		
		// The extension creates an IS record for the event on the step's logical server and
		// returns that record's namespace name.
		String nsName = wmEDA.createNSRecordFromEDAEvent(receiveStep.getLogicalServer(), projectName, eventName, null);
		
		// The single-argument QName puts the whole name in the local part with an empty namespace.
		// For example, "a.b:C" gives local part "a.b:C", so setValue shows it as is.
		newDocType = new QName(nsName);
		
		
		
		// The step stores the event QName string supplied by the extension, not the raw event
		// name.
		receiveStep.setEDAEventName(wmEDA.getEventQName(eventName));
		this.receiveStep.setReceiveProtocol(IReceiveStep.ReceiveProtocol.EDA);
		receiveStep.setExtendedProperty("eventProjectName", projectName);
		
		setValue(newDocType);
		
		txtSubscriptionDoc.setEditable(false);
		
		refresh();
	}

	private String getEDAEventFieldLabel() {
		return Messages.getString("StepPart.properties.edaEventPublish");
	}

    /**
     * Acts only on IS nodes. Hints carrying "EDAEventQName" switch the step to EDA and lock the
     * document text. A node with no hints clears the event name and unlocks the text. Hints
     * without that key leave everything unchanged.
     */
    private void checkIfEDAEvent(Object selectedISNode) {
    	if (selectedISNode != null && selectedISNode instanceof NSNode)
    	{
    		// check whether the node carries an EDA event hint
    		NSNode nsNode = (NSNode)selectedISNode;
    		Values hints = nsNode.getHints();
    		if (hints != null)
    		{
    			
    			String eventQName= (String)hints.get("EDAEventQName");
    			if (eventQName != null)
    			{
    				// we found an EDA Event
    				receiveStep.setEDAEventName(eventQName);
    		    	this.receiveStep.setReceiveProtocol(IReceiveStep.ReceiveProtocol.EDA);
    		    	txtSubscriptionDoc.setEditable(false);
    			}
    		}
    		else
    		{
    			receiveStep.setEDAEventName("");
    			txtSubscriptionDoc.setEditable(true);
    		}
    		
    	}
	}
	
	/**
	 * 
	 * create the JMS alias and JMS Dest property controls
	 * 
	 */
	private void createJMSPropertiesControl() {

		FormData data;
		GridData gd1;

		jmsPropGroup = getWidgetFactory().createGroup(mainComposite, "");

		data = new FormData();
		data.left = new FormAttachment(0, FIXED_LABEL_WIDTH);
		data.right = new FormAttachment(100, -5);
		if (edaEventTextAndButtonComposite != null
				&& !edaEventTextAndButtonComposite.isDisposed()) {
			// The group's top follows the bottom of the EDA row when that row
			// exists, otherwise the bottom of the document row, overlapping it by 4 pixels.
			data.top = new FormAttachment(edaEventTextAndButtonComposite, -4, SWT.BOTTOM);

		} else {
			data.top = new FormAttachment(documentTextAndButtonComposite, -4, SWT.BOTTOM);

		}

		jmsPropGroup.setLayoutData(data);
		jmsPropGroup.setLayout(new FormLayout());

		// The title label lives in mainComposite, not the group, and is centered vertically on the
		// group.
		CLabel groupLabel = getWidgetFactory().createCLabel(mainComposite,
				Messages.getString("ReceiveSubscriptionPropertySection.jmsPropertiesGroupTitle"));
		data = new FormData();
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(0, FIXED_LABEL_WIDTH - 6);
		data.top = new FormAttachment(jmsPropGroup, 0, SWT.CENTER);
		groupLabel.setLayoutData(data);
		groupLabel.setAlignment(SWT.RIGHT);

		Composite textButtonComp = getWidgetFactory().createComposite(jmsPropGroup);
		data = new FormData();
		data.left = new FormAttachment(0, LABEL_WIDTH);
		data.right = new FormAttachment(100);
		data.top = new FormAttachment(0);
		textButtonComp.setLayoutData(data);
		textButtonComp.setLayout(new GridLayout(2, false));

		jmsAliasText = getWidgetFactory().createText(textButtonComp, "");
		gd1 = new GridData(SWT.FILL, SWT.FILL, true, false);
		gd1.widthHint = 550;
		jmsAliasText.setLayoutData(gd1);
		jmsAliasText.addModifyListener(textListener);
		// The alias can only be changed through the alias picker.
		jmsAliasText.setEditable(false);

		gd1 = new GridData(SWT.END, SWT.FILL, false, false);
		Button browseAliasButton = getWidgetFactory().createButton(textButtonComp, Messages.getString("ButtonLabel.browse"), SWT.PUSH);
		browseAliasButton.setLayoutData(gd1);

		CLabel documentFieldLabel = getWidgetFactory().createCLabel(jmsPropGroup, "Connection Alias");
		data = new FormData();
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(0, LABEL_WIDTH);
		data.top = new FormAttachment(textButtonComp, 0, SWT.CENTER);
		documentFieldLabel.setLayoutData(data);
		documentFieldLabel.setAlignment(SWT.RIGHT);
		documentFieldLabel.setToolTipText(Messages.getString("ReceiveSubscriptionPropertySection.jmsAlias.tooltip"));
		

		Composite jmsDestComp = getWidgetFactory().createComposite(jmsPropGroup);
		data = new FormData();
		data.left = new FormAttachment(0, LABEL_WIDTH);
		data.right = new FormAttachment(100);
		data.top = new FormAttachment(textButtonComp, 4, SWT.BOTTOM);
		jmsDestComp.setLayoutData(data);
		jmsDestComp.setLayout(new GridLayout(2, false));

		jmsDestText = getWidgetFactory().createText(jmsDestComp, "");
		gd1 = new GridData(SWT.FILL, SWT.FILL, true, false);
		jmsDestText.setLayoutData(gd1);
		jmsDestText.addModifyListener(textListener);
		jmsDestText.setEditable(true);

		gd1 = new GridData(SWT.END, SWT.FILL, false, false);
		Button browseDestButton = getWidgetFactory().createButton(jmsDestComp, Messages.getString("ButtonLabel.browse"), SWT.PUSH);
		browseDestButton.setLayoutData(gd1);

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
				// do nothing
			}

			// Destinations are fetched for the current alias text, limited to queues when the
			// protocol is JMS. On OK a null selection clears the field. Otherwise the type from
			// the second column is stored before the name from the first column is set, so
			// textListener sees the new type when setText fires.
			public void widgetSelected(SelectionEvent e) {

				boolean okayActionCalled = false;

				int[] colWidths = new int[] { 400, 120, 100, 100 };

				boolean queuesOnly = false;
				if (receiveStep.getReceiveProtocol().equals(IReceiveStep.ReceiveProtocol.JMS))
				{
					queuesOnly = true;
				}

				String[][] destList = JMSUtils.getJMSDestinationListFromIS(
						receiveStep.getLogicalServer(),
						jmsAliasText.getText(),
						queuesOnly);

				DestinationPickerDialog dialog = new DestinationPickerDialog(
						PlatformUI.getWorkbench().getDisplay().getActiveShell().getShell(),
						Messages.getString("ReceiveSubscriptionPropertySection.Picker_DestinationPickerTitle"),
						null, destList, Messages
								.getString("ReceiveSubscriptionPropertySection.Picker_DestinationPickerTitle"),
						JMSUtils.JMS_DEST_PICKER_COLUMNS, colWidths, "null") {
					protected void configureShell(Shell newShell) {
						newShell.setSize(720, 400);
						super.configureShell(newShell);
					};
				};
				dialog.open();

				if (dialog.getReturnCode() == Window.OK) {
					okayActionCalled = true;
				}

				String[] itemSel = null;
				if (okayActionCalled) {
					itemSel = dialog.getSelectedItem();
					if (itemSel == null) {
						jmsDestText.setText("");
					} else {

						jmsDestType = itemSel[1];
						jmsDestText.setText(itemSel[0]);
						jmsDestText.setToolTipText(Messages.getString("ReceiveSubscriptionPropertySection.jmsDestinationType", new Object[] {itemSel[1]}));
					}
				}
			}
		});

		browseAliasButton.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
				// do nothing

			}

			// Picking the nontransactional alias clears the destination and stops. Any other alias
			// reloads the destination list for that alias and clears the current destination
			// unless its name appears in the list's first column. For example, destination "Q1"
			// absent from the new list is cleared.
			public void widgetSelected(SelectionEvent e) {

				boolean okayActionCalled = false;

				String[][] aliasList = JMSUtils.getJMSAliasListFromIS(receiveStep.getLogicalServer());
				
				AliasPickerDialog dialog = new AliasPickerDialog(PlatformUI.getWorkbench().getDisplay().getActiveShell(),
						Messages.getString("ReceiveSubscriptionPropertySection.Picker_JMSAliasPickerTitle"), aliasList,
						Messages.getString("ReceiveSubscriptionPropertySection.Picker_JMSAliasPickerTitle"),
						JMSUtils.JMS_ALIAS_PICKER_COLUMNS);

				dialog.open();

				if (dialog.getReturnCode() == Window.OK) {
					okayActionCalled = true;
				}

				String[] itemSel = null;
				if (okayActionCalled) {
					itemSel = dialog.getSelectedItem();
					if (itemSel == null) {
						jmsAliasText.setText("");

					} else {

						if (itemSel[0].equals(PE_NONTRANSACTIONAL_ALIAS))
						{
							jmsAliasText.setText(itemSel[0]);
							jmsDestText.setText("");
							return;
						}
						jmsAliasText.setText(itemSel[0]);
						
						//get the destination list
						boolean queuesOnly = false;
						if (receiveStep.getReceiveProtocol().equals(IReceiveStep.ReceiveProtocol.JMS))
						{
							queuesOnly = true;
						}

						String[][] destList = JMSUtils.getJMSDestinationListFromIS(
								receiveStep.getLogicalServer(),
								jmsAliasText.getText(),
								queuesOnly);
						// see if our destination exists
						boolean destValid = false;
						for (int i = 0; i < destList.length; i++)
						{
							if (jmsDestText.getText().equals(destList[i][0]))
							{
								destValid = true;
								break; 
							}
						}
						if (destValid == false)
						{
							jmsDestText.setText("");
						}
						
					}
				}
			}
		});

		
		initJMSProperties();
	}


	/**
	 * Only reached for JMS or EDA. A missing alias gets the default for the protocol, and the
	 * other protocol's default alias is swapped for this one's, so the alias is non-null before it
	 * is shown. An empty destination defaults from the process id for JMS, or from the event name
	 * for EDA when one is set.
	 */
	private void initJMSProperties() {
		if (receiveStep.getJMSAliasConnection() == null)
    	{
    		if (receiveStep.getReceiveProtocol().equals(IReceiveStep.ReceiveProtocol.JMS))
			{
    			receiveStep.setJMSAliasConnection(PE_NONTRANSACTIONAL_ALIAS);
			}
    		else if (receiveStep.getReceiveProtocol().equals(IReceiveStep.ReceiveProtocol.EDA))
    		{
    			receiveStep.setJMSAliasConnection(this.EDA_EVENT_BUS);
    		}
			
    	}
    	else if (receiveStep.getReceiveProtocol().equals(IReceiveStep.ReceiveProtocol.JMS) && receiveStep.getJMSAliasConnection().equals(EDA_EVENT_BUS))
    	{
    		receiveStep.setJMSAliasConnection(PE_NONTRANSACTIONAL_ALIAS);
    	}
    	else if (receiveStep.getReceiveProtocol().equals(IReceiveStep.ReceiveProtocol.EDA) && receiveStep.getJMSAliasConnection().equals(PE_NONTRANSACTIONAL_ALIAS))
    	{
    		receiveStep.setJMSAliasConnection(EDA_EVENT_BUS);
    	}
    	jmsAliasText.setText(receiveStep.getJMSAliasConnection());
    	
    	if (receiveStep.getJMSDestination() == null || receiveStep.getJMSDestination().equals(""))
    	{
    		if (receiveStep.getReceiveProtocol().equals(IReceiveStep.ReceiveProtocol.JMS))
			{
        		String destinationName = ProcessEditorUtils.getDefaultJMSDestinationName(receiveStep.getParentPool().getBusinessProcessDiagram().getProcessId());
        		receiveStep.setJMSDestination(destinationName);
			}
    		else if (receiveStep.getReceiveProtocol().equals(IReceiveStep.ReceiveProtocol.EDA))
    		{
    			String eventName = receiveStep.getEDAEventName();
    			if (eventName != null && eventName.equals("") == false)
    			{
    				String destinationName = ProcessEditorUtils.getEDAEventDestinationName(eventName);
    				receiveStep.setJMSDestination(destinationName);
    			}
    		}
    	}
        if (receiveStep.getJMSDestination() != null) {
        	jmsDestText.setText(receiveStep.getJMSDestination()); 
        }
        
		// The destination type goes into the tooltip only when a destination is shown.
		if (receiveStep.getJMSDestinationType() != null && jmsDestText.getText() != null && jmsDestText.getText().equals("") ==false)
		{
			jmsDestText.setToolTipText(Messages.getString("ReceiveSubscriptionPropertySection.jmsDestinationType", new Object[] {receiveStep.getJMSDestinationType().toString()}));
		}
		
	}

    /**
     * Copies alias and destination edits into the step. The destination type is updated only when
     * the last picked type is "Queue" or "Topic". Typed destinations keep whatever type was picked
     * last.
     */
    private final ModifyListener textListener = new ModifyListener() {
            public void modifyText(ModifyEvent event) {
                    Text textControl = (Text) event.getSource();
                    String value = textControl.getText();
                    if (receiveStep != null) {
                    	if (textControl == jmsAliasText) {
							receiveStep.setJMSAliasConnection(value);

						} else if (textControl == jmsDestText) {
							receiveStep.setJMSDestination(value);

							String jmsDestType = MessageDocumentPropertySection.this.jmsDestType;
							if (jmsDestType != null
									&& jmsDestType.equals("Queue")) {
								receiveStep.setJMSDestinationType(IReceiveStep.JMSDestinationType.Queue);
							} else if (jmsDestType != null
									&& jmsDestType.equals("Topic")) {
								receiveStep.setJMSDestinationType(IReceiveStep.JMSDestinationType.Topic);
							}
                    		
                    	}
                    }
            }
    };


}
