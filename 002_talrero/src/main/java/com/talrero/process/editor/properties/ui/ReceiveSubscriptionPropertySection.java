/*
 * Builds a tabbed property sheet section that edits how a receive step gets its message: the
 * receive type, the subscription document, the JMS alias and destination, eForm settings and a
 * filter condition. setInput binds the section to the selected step part and its IReceiveStep
 * model. Each refresh disposes the whole main composite and rebuilds it from the model, so most
 * widget fields point at the newest build, while a few may still hold disposed widgets from an
 * earlier one, which is why some layout code checks isDisposed. Widget listeners write edits
 * straight into the model, and model changes to the document type or eForm properties call refresh
 * again. Choosing or creating a document can also add output logical data items, depending on
 * preferences and the step's event type.
 */
package com.talrero.process.editor.properties.ui;

import com.softwareag.is.core.logicalservers.LogicalServer;
import com.softwareag.is.core.servers.ServerConfigurationManager;
import com.softwareag.is.ui.documenttypeeditor.DocumentTypeCreationWizard;
import com.softwareag.is.ui.jmstriggereditor.dialog.AliasPickerDialog;
import com.softwareag.is.ui.navigatorplugin.tn.TNDocumentNode;
import com.softwareag.metadata.api.IMetadataAsset;
import com.talrero.process.editor.ProcessEditorPlugin;
import com.talrero.process.editor.dialogs.CRBrowserDialog;
import com.talrero.process.editor.dialogs.ISAssetBrowserDialog;
import com.talrero.process.editor.dialogs.ISNamespaceTree.AssetType;
import com.talrero.process.editor.dialogs.MetadataDndLogicalServerDialog;
import com.talrero.process.editor.figures.AbstractStepPart;
import com.talrero.process.editor.properties.ui.editors.ConditionEditorTable;
import com.talrero.process.editor.utils.IPropertiesConstants;
import com.talrero.process.editor.utils.ProcessEditorUtils;
import com.talrero.process.editor.wmeda.IWmEDA;
import com.talrero.process.editor.wmeda.IWmEDAUI;
import com.talrero.process.editor.wmeda.WmEDAUtil;
import com.talrero.process.editor.wmeda.ui.DestinationPickerDialog;
import com.talrero.process.model.ICondition;
import com.talrero.process.model.IEvent.EventType;
import com.talrero.process.model.IInvokeReceiveStep;
import com.talrero.process.model.IInvokeStep;
import com.talrero.process.model.ILogicalDataItem;
import com.talrero.process.model.IReceiveStep;
import com.talrero.process.model.IReceiveStep.JMSDestinationType;
import com.talrero.process.model.IReceiveStep.ReceiveProtocol;
import com.talrero.process.model.IReceiveStep.ReceiveType;
import com.talrero.process.model.ISignalEventStep;
import com.talrero.process.model.ITnDocWrapper;
import com.talrero.process.properties.util.CentrasiteUtils;
import com.talrero.process.properties.util.JMSUtils;
import com.talrero.process.properties.util.LogicalDataItemManager;
import com.talrero.sc.metadata.explorer.dnd.ISDocumentDataTransfer;
import com.talrero.sc.metadata.explorer.dnd.TnDocumentDataTransfer;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.data.ISMemDataImpl;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSRecord;
import com.wm.util.Values;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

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
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.tabbed.AbstractPropertySection;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

/**
 * Implements PropertyChangeListener so it can be registered on the step's diagram and on the
 * condition table; either notification only marks the current process dirty (see propertyChange).
 */
public class ReceiveSubscriptionPropertySection extends AbstractPropertySection implements IPropertiesConstants, PropertyChangeListener {
  private Text txtSubscriptionDoc;
  private Text receiveTypeText;
  private Text conditionText;
  private Button browseDocButton;
  private Color backgroundColor;
  private FormToolkit form;
  private Button editButton;
  private Button newButton;
  private CLabel comboLabel;
  protected AbstractStepPart abstractStepPart;
  private TabbedPropertySheetPage page;
  private Composite conditionTableComposite;
  private Composite documentTextAndButtonComposite;
  private Composite parent;
  private Composite mainComposite;
  private Composite receiveServiceGroup;
  /**
   * The model of the selected step, set in setInput. Nearly every builder and listener
   * dereferences it, so setInput must have bound a step part before the controls are built by
   * refresh.
   */
  private IReceiveStep receiveStep       = null;
  /**
   * oldDocType and newDocType carry the document type from before and after a browse or new action
   * across the button listeners and the EDA helpers, so updateOutputs can tell whether the type
   * changed.
   */
  private QName oldDocType = null;
  private QName newDocType = null;

  private Group eFormGroup;
  private Button eFormCheckBox;
  private Text eFormTemplate;
  private Text eFormContentRepository;
  private Button browseRepoButton;
  private CLabel crLabel;
  private CLabel nameLabel;
  private ConditionEditorTable conditionTable;

  private Combo receiveTypeCombo;
  private Text portTypeNamespace;
  private Text portTypeLocalPart;
  private Text operation;
  private Group conditionGroup;
  private static String EMPTY_STRING = "";
  /**
   * Labels for receiveTypeCombo and receiveTypeText. Index 0 is subscription, 1 is JMS, and 2,
   * when present, is web service or EDA depending on the step kind; initReceiveTypeItems builds
   * the array per step.
   */
  private String [] receiveTypeItems;
  
  private Composite receiveTypeTextComposite;
  
  private Text jmsDestText;
  private Text jmsAliasText;
  /**
   * Type column of the destination last chosen in the picker; textListener reads it when the
   * destination text changes and maps it onto the model's destination type.
   */
  private String jmsDestType;
  /**
   * Label width inside the JMS and eForm groups, where labels sit within a group rather than on
   * the section, unlike FIXED_LABEL_WIDTH.
   */
  private int LABEL_WIDTH = 120;

  /**
   * Default alias that initJMSProperties gives JMS steps; picking it in the alias picker skips the
   * destination check.
   */
  final static String PE_NONTRANSACTIONAL_ALIAS = "PE_NONTRANSACTIONAL_ALIAS";
  final static String EDA_EVENT_BUS = " ";

  /**
   * Order matters: the EDA filter combo index maps straight onto these entries, 0 for Groovy and 1
   * for SQL 92, in both initEDAFilterCombo and edaFilterComboListener.
   */
  private final String [] subFilterLanguages = {"Groovy", "SQL 92"};
  private final String [] jmsDestinationTypes = {"Queue", "Topic", "Topic (Durable Subscriber)"};


  /**
   * Preferences read when a document type changes: pref_auto_add_logical_items decides whether
   * outputs are added at all, and pref_auto_replace_existing_logical_items (in updateOutputs)
   * whether existing outputs are cleared first.
   */
  final IPreferenceStore store = ProcessEditorPlugin.getDefault().getPreferenceStore();
  
  /**
   * Only records the parent and the page; no widgets are created here. They are built later by
   * refresh, after setInput has supplied a step.
   */
  @Override
public void createControls( final Composite parent, TabbedPropertySheetPage aTabbedPropertySheetPage)
  {
    this.parent = parent;
    super.createControls(this.parent, aTabbedPropertySheetPage);
    this.page = aTabbedPropertySheetPage;
  }

  /**
   * Builds the section top-down, and the order is needed because each block attaches below the one
   * before it: receive service controls, then the eForm group under them, then the filter group
   * under the eForm group when there is one. Adapter-notification steps end with a read-only
   * document field and disabled Browse and New buttons.
   */
  private void showControls()
  {
    mainComposite = getWidgetFactory().createFlatFormComposite(parent);

    createReceiveServiceControl();

    createEFormField();

    // The condition table is shown only for steps that are not EDA and do not allow a synchronous
    // reply.
    if (!receiveStep.getReceiveProtocol().equals(ReceiveProtocol.EDA) &&
    		!receiveStep.allowsSynchronousReply()) 
    {   
    	 createSubscriptionFilterControl();
    }

    if(receiveStep.getReceiveType().equals(ReceiveType.ADAPTERNOTIFICATION))
    {
     	txtSubscriptionDoc.setEditable(false);
      	browseDocButton.setEnabled(false);
      	newButton.setEnabled(false);
    }
  }

  private Composite edaEventTextAndButtonComposite = null;
  private Text edaEventSubscriptionDoc;
  private Group jmsPropGroup;

 /**
  * Adds a row under the document row that shows the EDA event name; setEDAText fills it and makes
  * it read-only after each refresh. Its label is attached to the row's left edge so it sits beside
  * it, and createJMSPropertiesControl attaches below this row when it exists.
  */
 private void createEDAEventSubscriptionField()
 {
	 edaEventTextAndButtonComposite = getWidgetFactory().createFlatFormComposite(receiveServiceGroup);
	    FormData data = new FormData();
	    data.left = new FormAttachment(0, FIXED_LABEL_WIDTH-6);
	    data.right = new FormAttachment(100, 1);
	    data.top = new FormAttachment(documentTextAndButtonComposite, 0);
	    edaEventTextAndButtonComposite.setLayoutData(data);
	    GridLayout layout = new GridLayout(4, false);
	    edaEventTextAndButtonComposite.setLayout(layout);

	    edaEventSubscriptionDoc = getWidgetFactory().createText(edaEventTextAndButtonComposite, "");
	    GridData gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
	    edaEventSubscriptionDoc.setLayoutData(gridData);

	    CLabel documentFieldLabel = getWidgetFactory().createCLabel(receiveServiceGroup, getEDAEventFieldLabel());
	    data = new FormData();
	    data.left = new FormAttachment(0, 0);
	    data.right= new FormAttachment(edaEventTextAndButtonComposite);
	    data.top = new FormAttachment( edaEventTextAndButtonComposite, 0, SWT.CENTER);
	    documentFieldLabel.setLayoutData(data);
	    documentFieldLabel.setAlignment(SWT.RIGHT);
	    documentFieldLabel.setToolTipText(Messages.getString("StepPart.properties.edaEventSubscription.tooltip"));
 }

    private String getEDAEventFieldLabel() {
	    return Messages.getString("StepPart.properties.edaEventSubscription");
	  }

  /**
   * Adds the eForm group only when isEFormCapable holds. The listener is removed before it is
   * added so each rebuild leaves a single registration on the model rather than one more per
   * refresh.
   */
  protected void createEFormField()
  {
    // Show if this Subscription document is an eForm
    if (isEFormCapable())
    {
      createEFormControls();
    }

    // Refresh on changes to the document type or the eForm properties
    receiveStep.removePropertyChangeListener(eFormModelListener);
    receiveStep.addPropertyChangeListener(eFormModelListener);
  } // createEFormField

  /**
   * Rebuilds the section when the model reports a change to the document type or to the eForm flag
   * or template name. Both branches call refresh; the property names must match the ones the model
   * fires, including eFormTemplageName as spelled.
   */
  private final PropertyChangeListener eFormModelListener =
        new PropertyChangeListener()
        {
          @Override
          public void propertyChange(PropertyChangeEvent event)
          {
            if (null != receiveStep)
            {
              if ("outputMessageType".equals(event.getPropertyName()))  //$NON-NLS-1$
              {
                refresh();
              }
              else if ("isEform".equals(event.getPropertyName()) || "eFormTemplageName".equals(event.getPropertyName()))  //$NON-NLS-1$ //$NON-NLS-2$
              {
                refresh();
              }
            } // if
          } // propertyChange
        }; // PropertyChangeListener

  /**
   * Read-only combo for steps whose receive type can be chosen. initCombo fills it and selects the
   * entry for the step's protocol before the label is created and attached to its left.
   */
  protected void createReceiveTypeControl() {
    receiveTypeCombo = new Combo(receiveServiceGroup, SWT.READ_ONLY);
    FormData data = new FormData();
    data.left = new FormAttachment(0, FIXED_LABEL_WIDTH);
    data.top = new FormAttachment(0, 0);
    receiveTypeCombo.setLayoutData(data);
    receiveTypeCombo.addSelectionListener(receiveTypeComboListener);
    initCombo();
    comboLabel = getWidgetFactory().createCLabel(
        receiveServiceGroup, 
        Messages.getString("ReceiveSubscriptionPropertySection.receiveTypeLabel"));
    data = new FormData();
    data.left = new FormAttachment(0, 0);
    data.right = new FormAttachment(0, FIXED_LABEL_WIDTH-6);
    data.top = new FormAttachment(receiveTypeCombo, 0, SWT.CENTER);
    comboLabel.setLayoutData(data);
    comboLabel.setAlignment(SWT.RIGHT);
    comboLabel.setToolTipText(Messages.getString("ReceiveSubscriptionPropertySection.receiveType.tooltip"));
  }
  
  // Shows the receive type as a text field instead of a combo
  protected void createReceiveTypeTextControl() {
	  // Used on the adapter-notification path, where the caller makes receiveTypeText read-only
	  // and sets receiveTypeCombo to null; initProtocolText writes the label for the step's
	  // protocol into the text.
	  Composite receiveTypeTextComposite = getWidgetFactory().createFlatFormComposite(receiveServiceGroup);
	    FormData data = new FormData();
	    data.left = new FormAttachment(0, FIXED_LABEL_WIDTH-6);
	    data.right = new FormAttachment(100, 1);
	    data.top = new FormAttachment(receiveTypeTextComposite, 0);
	    receiveTypeTextComposite.setLayoutData(data);
	    receiveTypeTextComposite.setLayout(new FormLayout());

	   receiveTypeText = getWidgetFactory().createText(receiveTypeTextComposite, "");

	   data = new FormData();
	    data.left = new FormAttachment(0, FIXED_LABEL_WIDTH);
	    data.right= new FormAttachment(100, -5);
	    data.top = new FormAttachment(0, 4);
	   receiveTypeText.setLayoutData(data);
	   initProtocolText();
	   
	    comboLabel = getWidgetFactory().createCLabel(
	        receiveTypeTextComposite, 
	        Messages.getString("ReceiveSubscriptionPropertySection.receiveTypeLabel"));
	    data = new FormData();
	    data.left = new FormAttachment(0, 0);
	    data.right = new FormAttachment(receiveTypeText, FIXED_LABEL_WIDTH);
	    data.top = new FormAttachment(receiveTypeText, 0, SWT.CENTER);
	    comboLabel.setLayoutData(data);
	    comboLabel.setAlignment(SWT.RIGHT);
	    comboLabel.setToolTipText(Messages.getString("ReceiveSubscriptionPropertySection.receiveType.tooltip"));
	  }
  
  /**
   * Builds the JMS group with an alias row and a destination row, each a text plus a Browse
   * button. initJMSProperties runs last because it sets both texts, and their modify listeners
   * must already be attached so the values reach the model.
   */
  private void createJMSPropertiesControl() {
	  
	  jmsPropGroup = getWidgetFactory().createGroup(receiveServiceGroup, "");
	    FormData data = new FormData();
	    data.left = new FormAttachment(0, FIXED_LABEL_WIDTH);
	    data.right = new FormAttachment(100, -5);
	    // The EDA event row field can still reference a composite disposed by an earlier refresh,
	    // so isDisposed is checked before attaching; without a live event row the group goes under
	    // the document row.
	    data.top = new FormAttachment((edaEventTextAndButtonComposite != null && !edaEventTextAndButtonComposite.isDisposed())? edaEventTextAndButtonComposite: documentTextAndButtonComposite, -4, SWT.BOTTOM);
	    jmsPropGroup.setLayoutData(data);
  
	    jmsPropGroup.setLayout(new FormLayout());

	    CLabel groupLabel = getWidgetFactory().createCLabel(
	        receiveServiceGroup, 
	        Messages.getString("ReceiveSubscriptionPropertySection.jmsPropertiesGroupTitle"));
	    data = new FormData();
	    data.left = new FormAttachment(0, 0);
	    data.right = new FormAttachment(0, FIXED_LABEL_WIDTH-6);
	    data.top = new FormAttachment(jmsPropGroup, 0, SWT.CENTER);
	    groupLabel.setLayoutData(data);
	    groupLabel.setAlignment(SWT.RIGHT);

	    Composite textButtonComp = getWidgetFactory().createComposite(jmsPropGroup);
	    data = new FormData();
	    data.left = new FormAttachment(0, LABEL_WIDTH);
	    data.right= new FormAttachment(100);
	    data.top = new FormAttachment(0);
	    textButtonComp.setLayoutData(data);
	    textButtonComp.setLayout(new GridLayout(2, false));


	    jmsAliasText = getWidgetFactory().createText(textButtonComp, "");
	    GridData gd1 = new GridData(SWT.FILL, SWT.FILL, true, false);
	    gd1.widthHint = 550;
	    jmsAliasText.setLayoutData(gd1);
	    jmsAliasText.addModifyListener(textListener);
	    // The alias is set only through the picker, while the destination text below stays
	    // editable by hand.
	    jmsAliasText.setEditable(false);

	    GridData gd2 = new GridData(SWT.RIGHT, SWT.FILL, false, false);
	    Button browseAliasButton = getWidgetFactory().createButton(textButtonComp, Messages.getString("ButtonLabel.browse"), SWT.PUSH );
	    browseAliasButton.setLayoutData(gd2);

	    CLabel documentFieldLabel = getWidgetFactory().createCLabel(jmsPropGroup, Messages.getString("ReceiveSubscriptionPropertySection.jmsAliasLabel"));
	    data = new FormData();
	    data.left = new FormAttachment(0, 0);
	    data.right= new FormAttachment(0, LABEL_WIDTH);
	    data.top = new FormAttachment( textButtonComp, 0, SWT.CENTER);
	    documentFieldLabel.setLayoutData(data);
	    documentFieldLabel.setAlignment(SWT.RIGHT);
	    documentFieldLabel.setToolTipText(Messages.getString("ReceiveSubscriptionPropertySection.jmsAlias.tooltip"));

	    Composite jmsDestComp = getWidgetFactory().createComposite(jmsPropGroup);
	    data = new FormData();
	    data.left = new FormAttachment(0, LABEL_WIDTH);
	    data.right= new FormAttachment(100);
	    data.top = new FormAttachment(textButtonComp, 4, SWT.BOTTOM);
	    jmsDestComp.setLayoutData(data);
	    jmsDestComp.setLayout(new GridLayout(2, false));


	    jmsDestText = getWidgetFactory().createText(jmsDestComp, "");
	    gd1 = new GridData(SWT.FILL, SWT.FILL, true, false);
	    jmsDestText.setLayoutData(gd1);
	    jmsDestText .addModifyListener(textListener);
	    jmsDestText.setEditable(true);


	    gd1 = new GridData(SWT.RIGHT, SWT.FILL, false, false);
	    Button browseDestButton = getWidgetFactory().createButton(jmsDestComp, Messages.getString("ButtonLabel.browse"), SWT.PUSH );
	    browseDestButton.setLayoutData(gd1);

	    CLabel  label = getWidgetFactory().createCLabel(jmsPropGroup, Messages.getString("ReceiveSubscriptionPropertySection.jmsDestLabel"));
	    data = new FormData();
	    data.left = new FormAttachment(0, 0);
	    data.right= new FormAttachment(0, LABEL_WIDTH);
	    data.top = new FormAttachment( jmsDestComp, 0, SWT.CENTER);
	    label.setLayoutData(data);
	    label.setAlignment(SWT.RIGHT);
	    label.setToolTipText(Messages.getString("ReceiveSubscriptionPropertySection.jmsDest.tooltip"));

	    browseDestButton. addSelectionListener( new SelectionListener() {
	      @Override
		public void widgetDefaultSelected(final SelectionEvent e) {

	      }

	      @Override
		public void widgetSelected(final SelectionEvent e) {
	        // For the JMS protocol only queues are listed; for other protocols, such as EDA, the
	        // list is not limited to queues.
	        boolean queuesOnly = false;
	        if (receiveStep.getReceiveProtocol().equals(ReceiveProtocol.JMS))
	          queuesOnly = true;
	        String[][] destList = JMSUtils.getJMSDestinationListFromIS(receiveStep.getLogicalServer(), jmsAliasText.getText(), queuesOnly);
	        int [] colWidths = {400, 120, 100, 100};


	        // Rows from getJMSDestinationListFromIS fill the picker; colWidths sets pixel widths
	        // for its columns, and configureShell fixes the dialog at 720 by 400 before the
	        // default setup.
	        DestinationPickerDialog dialog = new DestinationPickerDialog(
	            PlatformUI.getWorkbench().getDisplay().getActiveShell().getShell(),
	            Messages.getString("ReceiveSubscriptionPropertySection.Picker_DestinationPickerTitle"),
	            null,
	            destList,
	            Messages.getString("ReceiveSubscriptionPropertySection.Picker_DestinationPickerTitle"),
	            JMSUtils.JMS_DEST_PICKER_COLUMNS, colWidths, "null") {
	          @Override
	      protected void configureShell(final Shell newShell) {
	            newShell.setSize(720, 400);
	            super.configureShell(newShell);
	          }
	        };
	        dialog.open();

	        // Any return code other than OK leaves the destination text
	        // unchanged.
	        if (dialog.getReturnCode() == Window.OK) {
	          String[] itemSel = dialog.getSelectedItem();

	          if (itemSel == null)
	            jmsDestText.setText(EMPTY_STRING);
	          else {
	            // Column 0 of a picker row is the destination name and column 1 is its type. The
	            // type is kept in jmsDestType so textListener can map it onto the model. Setting
	            // the text fires textListener, so jmsDestType is set before setText and the type
	            // of this pick is the one applied.
	            jmsDestType = itemSel[1];
	            jmsDestText.setText(itemSel[0]);

	            jmsDestText.setToolTipText(Messages.getString("ReceiveSubscriptionPropertySection.jmsDestinationType", new Object[] {itemSel[1]}));
	          }
	        }
	      }
	    });


	    browseAliasButton. addSelectionListener( new SelectionListener() {
	      @Override
		public void widgetDefaultSelected(final SelectionEvent e) {

	      }

	      @Override
		public void widgetSelected(final SelectionEvent e) {
	        // Lists aliases from the step's logical server. After a pick, the current destination
	        // is kept only if the new alias still lists it; switching to an alias whose
	        // destinations lack the typed name clears the destination text. Picking
	        // PE_NONTRANSACTIONAL_ALIAS sets the alias without that check.
	        String[][] aliasList = JMSUtils.getJMSAliasListFromIS(receiveStep.getLogicalServer());
	        AliasPickerDialog dialog = new AliasPickerDialog(
	            PlatformUI.getWorkbench().getDisplay().getActiveShell(),
	            Messages.getString("ReceiveSubscriptionPropertySection.Picker_JMSAliasPickerTitle"),
	            aliasList,
	            Messages.getString("ReceiveSubscriptionPropertySection.Picker_JMSAliasPickerTitle"),
	            JMSUtils.JMS_ALIAS_PICKER_COLUMNS);
	        dialog.open();

	        if (dialog.getReturnCode() == Window.OK) {
	          String[] itemSel = dialog.getSelectedItem();

	          if (itemSel == null)
	            jmsAliasText.setText(EMPTY_STRING);
	          else {
	            if (!    (itemSel[0]).equals(PE_NONTRANSACTIONAL_ALIAS)) {
	              boolean queuesOnly = false;

	              if (receiveStep.getReceiveProtocol().equals(ReceiveProtocol.JMS))
	                queuesOnly = true;

	              jmsAliasText.setText(itemSel[0]);
	              String[][] destList = JMSUtils.getJMSDestinationListFromIS(receiveStep.getLogicalServer(), jmsAliasText.getText(), queuesOnly);
	              boolean destValid = false;

	              // Linear scan over column 0 of each row; on an empty list destValid stays false,
	              // so the destination text is cleared.
	              for (int i=0; i<destList.length; i++) {
	                if (jmsDestText.getText().equals( destList[i][0])) {
	                  destValid = true;
	                  break;
	                }
	              }

	              if (!destValid)
	                jmsDestText.setText("");
	            }
	            else
	              jmsAliasText.setText(itemSel[0]);
	          }
	        }
	      }
	    });


	    initJMSProperties();
  }

  /**
   * Fills in defaults on the model first and only then copies model values into the texts. An
   * empty JMS alias becomes PE_NONTRANSACTIONAL_ALIAS, an empty EDA alias stays empty. An empty
   * destination becomes a name derived from the process id for JMS, or from the event name for EDA
   * when one is set. The texts' modify listeners write back, so setText here stores the same alias
   * and destination again.
   */
  private void initJMSProperties() {
    if (receiveStep.getReceiveProtocol().equals(ReceiveProtocol.JMS)) {
      if ((receiveStep.getJMSAliasConnection() == null) ||
          (receiveStep.getJMSAliasConnection().equals("")))

        receiveStep.setJMSAliasConnection(PE_NONTRANSACTIONAL_ALIAS);
    }
    else if (receiveStep.getReceiveProtocol().equals(ReceiveProtocol.EDA)) {
      if ((receiveStep.getJMSAliasConnection() == null) ||
          (receiveStep.getJMSAliasConnection().equals("")))


        receiveStep.setJMSAliasConnection(EMPTY_STRING);
    }

    jmsAliasText.setText(receiveStep.getJMSAliasConnection() );

    if (receiveStep.getJMSDestination() == null || receiveStep.getJMSDestination().equals("") ) {

      if (receiveStep.getReceiveProtocol().equals(ReceiveProtocol.JMS)) {
        String destinationName = ProcessEditorUtils.getDefaultJMSDestinationName(receiveStep.getParentPool().getBusinessProcessDiagram().getProcessId());
        receiveStep.setJMSDestination(destinationName);
      }   else if (receiveStep.getReceiveProtocol().equals(ReceiveProtocol.EDA)) {
        String eventName = receiveStep.getEDAEventName();
        if(eventName != null && !eventName.equals("")){
        	String destinationName = ProcessEditorUtils.getEDAEventDestinationName(eventName);
        receiveStep.setJMSDestination(destinationName);
        }
      }

    }

    // A null destination leaves the text empty, as created.
    if (receiveStep.getJMSDestination() != null)
      jmsDestText.setText(receiveStep.getJMSDestination());

    // The tooltip names the stored destination type only when there is both a type and a non-empty
    // destination.
    if (receiveStep.getJMSDestinationType() != null && jmsDestText.getText() != null && !jmsDestText.getText().equals(""))
      jmsDestText.setToolTipText(Messages.getString("ReceiveSubscriptionPropertySection.jmsDestinationType", new Object[] {receiveStep.getJMSDestinationType().toString()}));
  }


  /**
   * Builds the top block. Adapter-notification steps get a read-only text instead of the combo.
   * EDA steps get a read-only document field plus the event row and JMS group, JMS steps get the
   * JMS group only, and other protocols get neither.
   */
  protected void createReceiveServiceControl() 
    {
    receiveServiceGroup = getWidgetFactory().createFlatFormComposite(mainComposite);
    FormData data = new FormData();
    data.left = new FormAttachment(0, 0);
    data.right= new FormAttachment(100, 0);
    data.top = new FormAttachment(0, 4);
    receiveServiceGroup.setLayoutData(data);
    receiveServiceGroup.setLayout(new FormLayout());
    if(receiveStep.getReceiveType().equals(ReceiveType.ADAPTERNOTIFICATION))
    {
    	createReceiveTypeTextControl();  
    	receiveTypeText.setEditable(false);
    	// A combo left in this field from an earlier build would be disposed by now; null lets
    	// createDocumentSubscriptionField and createEFormControls tell that no combo was built.
    	receiveTypeCombo = null;
    }
    else
    	createReceiveTypeControl();    
    createDocumentSubscriptionField();
    if(receiveStep.getReceiveType().equals(ReceiveType.ADAPTERNOTIFICATION))
    {
     	txtSubscriptionDoc.setEditable(false);
      	browseDocButton.setEnabled(false);
      	newButton.setEnabled(false);
    }
      if (receiveStep.getReceiveProtocol().equals(ReceiveProtocol.EDA))
      {
    	txtSubscriptionDoc.setEditable(false);
	// The event row must exist before the JMS group is built so the group can attach beneath it.
	createEDAEventSubscriptionField();
	createJMSPropertiesControl();
      }
      if (receiveStep.getReceiveProtocol().equals(ReceiveProtocol.JMS))
    	createJMSPropertiesControl();

    }

  /**
   * Builds a web service group filling mainComposite from top to bottom, with texts for the port
   * type namespace, port type local part and operation, each routed through textListener, then
   * loads them from the model with initTextFields.
   */
  protected void createWebServiceControl() {
    Group webserviceGroup = getWidgetFactory().createGroup(mainComposite, 
    		Messages.getString("ReceiveSubscriptionPropertySection.webServiceGroupTitle"));
    FormData data = new FormData();
    data.left = new FormAttachment(0, 0);
    data.right = new FormAttachment(100, -5);
    data.top = new FormAttachment(0, 0);
    data.bottom = new FormAttachment(100, 0);
    webserviceGroup.setLayoutData(data);
    webserviceGroup.setLayout(new FormLayout());

    portTypeNamespace = getWidgetFactory().createText(webserviceGroup,"");
    data = new FormData();
    data.left = new FormAttachment(0, FIXED_LABEL_WIDTH);
    data.right= new FormAttachment(100, -5);
    data.top= new FormAttachment(comboLabel, 8);
    portTypeNamespace.setLayoutData(data);
    portTypeNamespace.addModifyListener(textListener);

    CLabel label = getWidgetFactory().createCLabel(webserviceGroup, 
    		Messages.getString("ReceiveSubscriptionPropertySection.portTypaNamespaceLabel"));
    data = new FormData();
    data.left = new FormAttachment(0, 0);
    data.right= new FormAttachment(portTypeNamespace, -10);
    data.top= new FormAttachment(portTypeNamespace, 0,SWT.CENTER );
    label.setLayoutData(data);
    label.setAlignment(SWT.RIGHT);
    label.setToolTipText(Messages.getString("ReceiveSubscriptionPropertySection.portTypaNamespace.tooltip"));

    portTypeLocalPart= getWidgetFactory().createText(webserviceGroup,"");
    data = new FormData();
    data.left = new FormAttachment(0, FIXED_LABEL_WIDTH);
    data.right = new FormAttachment(100, -5);
    data.top= new FormAttachment(portTypeNamespace, 16);
    portTypeLocalPart.setLayoutData(data);
    portTypeLocalPart.addModifyListener(textListener);

    label = getWidgetFactory().createCLabel(webserviceGroup,
    		Messages.getString("ReceiveSubscriptionPropertySection.portTypeLocalPartLabel"));
    data = new FormData();
    data.left = new FormAttachment(0, 0);
    data.right= new FormAttachment(portTypeLocalPart, -10);
    data.top= new FormAttachment(portTypeLocalPart, 0, SWT.CENTER);
    label.setLayoutData(data);
    label.setAlignment(SWT.RIGHT);
    label.setToolTipText(Messages.getString("ReceiveSubscriptionPropertySection.portTypeLocalPart.tooltip"));

    operation = getWidgetFactory().createText(webserviceGroup,"");
    data = new FormData();
    data.left = new FormAttachment(0, FIXED_LABEL_WIDTH);
    data.right = new FormAttachment(100, -5);
    data.top= new FormAttachment(portTypeLocalPart, 16);
    data.bottom = new FormAttachment( 92);
    operation.setLayoutData(data);
    operation.addModifyListener(textListener);

    label = getWidgetFactory().createCLabel(webserviceGroup, 
    		Messages.getString("ReceiveSubscriptionPropertySection.operationLabel"));
    data = new FormData();
    data.left = new FormAttachment(0, 0);
    data.right= new FormAttachment(operation, -10);
    data.top= new FormAttachment(operation, 0, SWT.CENTER);
    label.setLayoutData(data);
    label.setAlignment(SWT.RIGHT);
    label.setToolTipText(Messages.getString("ReceiveSubscriptionPropertySection.operation.tooltip"));
    initTextFields();
  }

  /**
   * Each text is null-checked so this works whether or not the web service group was built.
   * Setting each text fires textListener, which writes the same value back into the port type or
   * operation.
   */
  protected void initTextFields() {
    if (receiveStep != null) {
      if (portTypeNamespace != null) {
        String value = receiveStep.getPortType().getNamespaceURI();
        portTypeNamespace.setText(value);
      }

      if (portTypeLocalPart != null) {
        String value = receiveStep.getPortType().getLocalPart();
        portTypeLocalPart.setText(value);
      }

      if (operation != null) {
        String value = receiveStep.getOperation();
        operation.setText(value);
      }
    }
  }

  /**
   * One listener shared by several texts, told apart by identity against the current fields, so it
   * must be attached to the very widgets the fields hold. Port type edits rebuild the QName
   * keeping the other part and the prefix: typing urn:a into the namespace of QName(urn:x, Svc, p)
   * gives QName(urn:a, Svc, p).
   */
  private final ModifyListener textListener = new ModifyListener() {
    @Override
	public void modifyText(ModifyEvent event) {
      Text textControl = (Text) event.getSource();
      String value = textControl.getText();
      if (receiveStep != null) {
        if (textControl == portTypeNamespace) {
          QName oldPortType = receiveStep.getPortType();
          QName newPortType = new QName(value, oldPortType.getLocalPart(), oldPortType.getPrefix());
          receiveStep.setPortType(newPortType);
        }
        else if (textControl == portTypeLocalPart) {
          QName oldPortType = receiveStep.getPortType();
          QName newPortType = new QName(oldPortType.getNamespaceURI(), value, oldPortType.getPrefix());
          receiveStep.setPortType(newPortType);
        }
        else if (textControl == operation) {
          receiveStep.setOperation(value);
        }
        else if (textControl == jmsAliasText) {
          receiveStep.setJMSAliasConnection(value);

        }
        else if (textControl == jmsDestText) {
          receiveStep.setJMSDestination(value);

          // Only the Queue and Topic picker types map to a model type; Topic (Durable Subscriber),
          // a hand-typed destination with no pick, or a null jmsDestType leave the model's
          // destination type as it was.
          if (jmsDestType != null && jmsDestType.equals("Queue")) 
            receiveStep.setJMSDestinationType(JMSDestinationType.Queue);
          else if (jmsDestType != null && jmsDestType.equals("Topic")) 
            receiveStep.setJMSDestinationType(JMSDestinationType.Topic);
        }
      }
    }
  };
  CCombo edaFilterCombo;

  /**
   * Attaches under the eForm group when this build has a live one, else under the receive service
   * block. The condition table edits the step's filter condition and reports changes to this
   * section, which marks the process dirty.
   */
  protected void createSubscriptionFilterControl() {
    Control topControl = (eFormGroup != null && !eFormGroup.isDisposed()) ? eFormGroup : receiveServiceGroup;

    conditionGroup = getWidgetFactory().createGroup(mainComposite, EMPTY_STRING);
    FormData data = new FormData();
    data.left = new FormAttachment(0, FIXED_LABEL_WIDTH);
    data.right = new FormAttachment(100, -5);
    data.top = new FormAttachment(topControl, -4, SWT.BOTTOM);
    conditionGroup.setLayoutData(data);
    conditionGroup.setLayout(new FormLayout());

    conditionTable = new ConditionEditorTable(conditionGroup, abstractStepPart.getStepModel(), getFilterCondition(), true);
    conditionTable.addPropertyChangeListener(this);
    conditionTableComposite = conditionTable.createTableComposite();

    CLabel label = getWidgetFactory().createCLabel(mainComposite, getFilterConditionLabel());
    data = new FormData();
    data.left = new FormAttachment(0, 0);
    data.right= new FormAttachment(0, FIXED_LABEL_WIDTH-6);
    data.top = new FormAttachment(conditionGroup, 0, SWT.CENTER);
    label.setLayoutData(data);
    label.setAlignment(SWT.RIGHT);
  }

  /**
   * Filter block for EDA: a multi-line text bound to the step's EDA subscription filter beside a
   * language combo. The text is filled after its listener is attached, so loading it writes the
   * same filter back to the model.
   */
  protected void createEDASubscriptionFilterControl() {
    conditionGroup = getWidgetFactory().createGroup(mainComposite, getFilterConditionLabel());
    FormData data = new FormData();
    data.left = new FormAttachment(0, 0);
    data.right = new FormAttachment(100, -5);
    data.top = new FormAttachment(receiveServiceGroup, 4);
    data.height = 100;

    conditionGroup.setLayoutData(data);
    conditionGroup.setLayout(new GridLayout(2, false));

    conditionText = getWidgetFactory().createText(conditionGroup,EMPTY_STRING, SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
    GridData data1 = new GridData(SWT.FILL, SWT.FILL, true, true);
    conditionText.setLayoutData(data1);
    conditionText.addModifyListener(edaFilterTextListener);
    if (receiveStep != null)
      if (receiveStep.getEDASubFilter() != null) {
        conditionText.setText(receiveStep.getEDASubFilter());
      }


    GridData gd1 = new GridData(SWT.RIGHT, SWT.TOP, false, false);
    edaFilterCombo = getWidgetFactory().createCCombo(conditionGroup);
    edaFilterCombo.setData("FormWidgetFactory.drawBorder", "textBorder"); //$NON-NLS-1$ //$NON-NLS-2$
    edaFilterCombo.setLayoutData(gd1);
    edaFilterCombo.addSelectionListener(edaFilterComboListener);
    initEDAFilterCombo();


  }
  


  /**
   * Builds the eForm group: a checkbox that turns the other fields on or off, a content repository
   * text with Browse, and a read-only template text. Each value is loaded after its listener is
   * attached, so loading writes it back unchanged; initEFormCheckbox then sets the checkbox and
   * enablement from the model's isEForm flag.
   */
  protected void createEFormControls() {

    FormData data = new FormData();
    data.left = new FormAttachment(0, FIXED_LABEL_WIDTH);
    data.right = new FormAttachment(100, -5);
    data.top = new FormAttachment(receiveServiceGroup, -4, SWT.BOTTOM);
    eFormGroup = getWidgetFactory().createGroup(mainComposite, EMPTY_STRING);
    eFormGroup.setLayout(new FormLayout());
    eFormGroup.setLayoutData(data);

    String eFormGroupLabel = Messages.getString("ReceiveSubscriptionPropertySection.eForm");
    // A template name starting with CMP: switches the group label to the CSP message instead of
    // the eForm one.
    if (receiveStep.getEFormTemplate() != null && receiveStep.getEFormTemplate().startsWith("CMP:"))
    {
      eFormGroupLabel = Messages.getString("ReceiveSubscriptionPropertySection.CSP");
    }
    CLabel groupLabel = getWidgetFactory().createCLabel(mainComposite, eFormGroupLabel);
    groupLabel.setAlignment(SWT.RIGHT);
    data = new FormData();
    data.left = new FormAttachment(0, 0);
    data.right = new FormAttachment(0, FIXED_LABEL_WIDTH-6);
    data.top = new FormAttachment(eFormGroup, 0, SWT.CENTER);
    groupLabel.setLayoutData(data);

    eFormCheckBox = getWidgetFactory().createButton(eFormGroup, Messages.getString("ReceiveSubscriptionPropertySection.receiveType.eFormDoc"), SWT.CHECK);
    data = new FormData();
    data.left = new FormAttachment(0, LABEL_WIDTH+6);
    data.right = new FormAttachment(100, 0);
    data.top = new FormAttachment(0, 0);
    eFormCheckBox.setLayoutData(data);
    eFormCheckBox.addSelectionListener(new SelectionListener()
    {
      @Override
      public void widgetDefaultSelected(final SelectionEvent e)
      {
      }

      @Override
      public void widgetSelected(final SelectionEvent e)
      {
        // Writes the checkbox state to the model as the eForm flag, then enables or disables the
        // repository text, its Browse button and the template text to match.
        Button  importButton = (Button) e.getSource();
        boolean selection = importButton.getSelection();
        if (null != receiveStep)
        {
          receiveStep.setIsEform(selection);
        }
        eFormContentRepository.setEnabled(selection);
        browseRepoButton.setEnabled(selection);
        eFormTemplate.setEnabled(selection);
      }
    });

    Composite repoComposite = getWidgetFactory().createComposite(eFormGroup);
    data = new FormData();
    data.left = new FormAttachment(0, LABEL_WIDTH);
    data.right= new FormAttachment(100,0);
    data.top = new FormAttachment(eFormCheckBox, 4, SWT.BOTTOM);
    repoComposite.setLayoutData(data);
    repoComposite.setLayout(new GridLayout(2, false));

    eFormContentRepository = getWidgetFactory().createText(repoComposite, EMPTY_STRING);
    GridData gd0 = new GridData(SWT.FILL, SWT.FILL, true, false);
    eFormContentRepository.setLayoutData(gd0);
    eFormContentRepository.addModifyListener(eFormRepoListener);
    // This sets the text from the eFormContentRepositoryFriendlyName property of
    // the receiveStep model
    initEFormContentRepositoryFriendlyName();

    GridData gd1 = new GridData(SWT.RIGHT, SWT.FILL, false, false);
    browseRepoButton = getWidgetFactory().createButton(repoComposite, Messages.getString("ButtonLabel.browse"), SWT.PUSH );
    browseRepoButton.setLayoutData(gd1);
    browseRepoButton. addSelectionListener( new SelectionListener()
    {
      @Override
      public void widgetDefaultSelected(final SelectionEvent e)
      {
      }

      @Override
      public void widgetSelected(final SelectionEvent e)
      {
        // Lists content repositories on the step's logical server. A null pick, an empty one, or
        // the placeholder message shown for an empty list all clear the text; setting the text
        // fires eFormRepoListener, which stores it as the repository friendly name.
        CRBrowserDialog dialog = new CRBrowserDialog(mainComposite.getShell(),
            receiveStep.getLogicalServer());
        dialog.open();
        if (dialog.getReturnCode() == Window.OK) {
          String selectedRepo = dialog.getSelectedRepo();
          if(selectedRepo != null && (!selectedRepo.equals(EMPTY_STRING) && !selectedRepo.equals(Messages.getString("StepPart.EmptyCRList")))){
            eFormContentRepository.setText(selectedRepo);
          } else {
            eFormContentRepository.setText(EMPTY_STRING);
          }
        }
      }
    });

    crLabel = getWidgetFactory().createCLabel(eFormGroup, Messages.getString("StepPart.properties.eFormContentRepository"));
    crLabel.setToolTipText(Messages.getString("StepPart.properties.eFormContentRepository.tooltip"));
    crLabel.setAlignment(SWT.RIGHT);
    data = new FormData();
    data.left = new FormAttachment(0, 0);
    data.right = new FormAttachment(0, LABEL_WIDTH);
    data.top = new FormAttachment(repoComposite, 0, SWT.CENTER);
    crLabel.setLayoutData(data);

    eFormTemplate = getWidgetFactory().createText(eFormGroup, EMPTY_STRING);
    // The template name is not typed by the user; it comes from the model, which is set when an
    // eForm document or asset is chosen.
    eFormTemplate.setEditable(false);
    eFormTemplate.setBackground(getWidgetFactory().getColors().getInactiveBackground());
    data = new FormData();
    data.left = new FormAttachment(0, LABEL_WIDTH+6);
    data.top = new FormAttachment(repoComposite, 4, SWT.BOTTOM);
    data.bottom = new FormAttachment(100,-4);
    eFormTemplate.setLayoutData(data);
    eFormTemplate.addModifyListener(eFormTemplateListener);
    initEFormTemplate();

    nameLabel = getWidgetFactory().createCLabel(eFormGroup, Messages.getString("StepPart.properties.eFormTemplate"));
    nameLabel.setToolTipText(Messages.getString("StepPart.properties.eFormTemplate.tooltip"));
    nameLabel.setAlignment(SWT.RIGHT);
    data = new FormData();
    data.left = new FormAttachment(0, 0);
    data.right = new FormAttachment(0, LABEL_WIDTH);
    data.top = new FormAttachment(eFormTemplate, 0, SWT.CENTER);
    nameLabel.setLayoutData(data);
    // Initialize the edit fields
    initEFormCheckbox();

    // Index 2 is the web-service or EDA entry, and neither supports eForms, so all eForm fields
    // are disabled. receiveTypeCombo is null on the adapter-notification path, where this is skipped.
    if (receiveTypeCombo != null && receiveTypeCombo.getSelectionIndex() == 2)
    {
      eFormCheckBox.setEnabled(false);
      eFormContentRepository.setEnabled(false);
      browseRepoButton.setEnabled(false);
      eFormTemplate.setEnabled(false);
    }

  } // createEformControls

  /**
   * A null template leaves the text empty.
   */
  protected void initEFormTemplate() {
    if (receiveStep.getEFormTemplate() != null)
      eFormTemplate.setText(receiveStep.getEFormTemplate());
  }

  /**
   * Copies the friendly name into the text; eFormRepoListener, already attached, then stores the
   * same value back.
   */
  protected void initEFormContentRepositoryFriendlyName() {
    eFormContentRepository.setText(receiveStep.getEFormContentRepositoryFriendlyName());
  }

  /**
   * Keeps the model's repository friendly name equal to the text, including an empty string after
   * a cleared pick.
   */
  private final ModifyListener eFormRepoListener = new ModifyListener() {
    @Override
	public void modifyText(ModifyEvent event) {
      Text textControl = (Text) event.getSource();
      String value = textControl.getText();
      if (receiveStep != null) {
        receiveStep.setEFormContentRepositoryFriendlyName(value);
      }
    }
  };

  private final ModifyListener eFormTemplateListener = new ModifyListener() {
    @Override
	public void modifyText(ModifyEvent event) {
      Text textControl = (Text) event.getSource();
      String value = textControl.getText();
      if (receiveStep != null) {
        receiveStep.setEFormTemplate(value);
      }
    }
  };

  /**
   * Reads eForm details from an NSRecord's hints. When the hints hold an eFormMetadata record, its
   * name becomes the template and the step is flagged as an eForm; when there are no hints at all,
   * the flag and template are cleared. Hints without eFormMetadata, or a node that is not an
   * NSRecord, leave the step unchanged.
   */
  private void checkIfEForm(Object selectedISNode)
  {
    // Check if the incoming asset is an EForm asset
    if (selectedISNode instanceof NSRecord)
    {
      IData metadataHints = ((NSRecord) selectedISNode).getHints();
      if (null != metadataHints)
      {
        IDataCursor cursor = metadataHints.getCursor();
        IData eformMetadata = IDataUtil.getIData(cursor, "eFormMetadata"); //$NON-NLS-1$
        cursor.destroy();

        if (null != eformMetadata)
        {
          cursor = eformMetadata.getCursor();

          receiveStep.setEFormTemplate(IDataUtil.getString(cursor, "name")); //$NON-NLS-1$
          receiveStep.setIsEform(true);
        }   // if null != eformMetadata
      }
      else {
        receiveStep.setIsEform(false);
        receiveStep.setEFormTemplate("");
      }
    }  // if instanceof Nsrecord
  }


  /**
   * Sets the protocol from the chosen node's hints. An EDAEventQName hint makes the step EDA and
   * locks the document text. With no hints, a JMS step stays JMS and any other becomes
   * SUBSCRIPTION, both with the event name cleared and the text editable. Hints without that key,
   * or a null node, change nothing.
   */
  private void checkIfEDAEvent(Object selectedISNode )
  {
    if (selectedISNode != null && selectedISNode instanceof NSNode)
    {
      NSNode nsNode = (NSNode) selectedISNode;	
      Values hints = nsNode.getHints();
      if (null != hints)
      {
        String eventQName = (String) hints.get("EDAEventQName"); 
        if (eventQName != null)
        {
          receiveStep.setEDAEventName(eventQName);
          receiveStep.setReceiveProtocol(ReceiveProtocol.EDA);
          txtSubscriptionDoc.setEditable(false);
        }
        }
      // event is not selected	
      else if(receiveStep.getReceiveProtocol().equals(ReceiveProtocol.JMS)){
    	  receiveStep.setEDAEventName("");
          receiveStep.setReceiveProtocol(ReceiveProtocol.JMS);
          txtSubscriptionDoc.setEditable(true);
      }
      else {	
    	  receiveStep.setEDAEventName("");
        receiveStep.setReceiveProtocol(ReceiveProtocol.SUBSCRIPTION);
        txtSubscriptionDoc.setEditable(true);
      }
    }
  }

  /**
   * Splits a picker result at the first slash: MyProj/Orders/Created.xsd gives project MyProj and
   * event Orders/Created.xsd. A null result does nothing; the result is expected to contain a
   * slash.
   */
  private void updateEDAProperties(String selectionResult)
  {
    if (selectionResult != null) {
      String projectName = selectionResult.substring(0, selectionResult.indexOf('/'));
      String eventName = selectionResult.substring(selectionResult.indexOf('/')+1);
      updateEDAProperties (projectName, eventName);
    }
  }

  /**
   * Creates the record for the event on the step's logical server; its name becomes the local part
   * of a QName with no namespace. The JMS destination is derived from it: dots become colons, each
   * colon is doubled, and the first ten characters, the length of EventTypes, are replaced by
   * Event. EventTypes.Orders:Created becomes EventTypes:Orders:Created, then
   * EventTypes::Orders::Created, then Event::Orders::Created. newDocType is the shared field, so
   * the browse handler sees it afterwards.
   */
  private void updateEDAProperties(String projectName, String eventName)
  {	    	
    IWmEDA wmEDA = WmEDAUtil.getWmEDAExtension();
    String nsName = wmEDA.createNSRecordFromEDAEvent(receiveStep.getLogicalServer(), 
    		projectName, eventName, null);
    newDocType = new QName(nsName);

    receiveStep.setEDAEventName(wmEDA.getEventQName(eventName));
    String jmsDestinationName = nsName.replace(".", ":");
    jmsDestinationName = jmsDestinationName.replace(":", "::");
    jmsDestinationName = "Event"+ jmsDestinationName.substring("EventTypes".length());
    receiveStep.setJMSDestination(jmsDestinationName);
    receiveStep.setReceiveProtocol(ReceiveProtocol.EDA);
    receiveStep.setExtendedProperty("eventProjectName", projectName);
    setValue(newDocType);
    txtSubscriptionDoc.setEditable(false);
    // Rebuilds the section so the EDA rows appear for the new protocol.
    refresh();

  }

  /**
   * Builds the document row: a text plus Browse, New and View buttons. Text edits flow through
   * listener into the step's document type property, while the buttons change the type through
   * dialogs and may update the output logical data items. The label is created last and attached
   * to the row's left edge.
   */
  protected void createDocumentSubscriptionField() {
    documentTextAndButtonComposite = getWidgetFactory().createFlatFormComposite(receiveServiceGroup);
    FormData data = new FormData();
    data.left = new FormAttachment(0, FIXED_LABEL_WIDTH-6+1);
    data.right = new FormAttachment(100, 0);
    data.top = new FormAttachment(receiveTypeCombo, 4);
    documentTextAndButtonComposite.setLayoutData(data);

    // Four columns, one each for the text and the three buttons.
    GridLayout layout = new GridLayout(4, false);
    documentTextAndButtonComposite.setLayout(layout);
    
    txtSubscriptionDoc = getWidgetFactory().createText(documentTextAndButtonComposite, EMPTY_STRING);
    	     
    txtSubscriptionDoc.addModifyListener(listener);  
    // Records the document type when the field gains focus and compares on focus loss, so a typed
    // change can update outputs the way a browse does; updateOutputs itself ignores an unchanged
    // type.
    txtSubscriptionDoc.addFocusListener(new FocusListener() {
    	   QName doc1 = null;
    	   QName doc2 = null;
		   @Override
		public void focusLost(FocusEvent e) {
			doc2 = receiveStep.getOutputMessageType();
			
			if (doc1==null && doc2==null)
				return;
			// Outputs are updated when auto-add is on, or for interrupting and non-interrupting
			// boundary events whatever the preference.
			if (store.getBoolean("pref_auto_add_logical_items") ||    
				(receiveStep.getEventType() == EventType.INTERMEDIATE_BOUNDARY_INTERRUPTING) ||
				(receiveStep.getEventType() == EventType.INTERMEDIATE_BOUNDARY_NONINTERRUPTING))	
			{
				updateOutputs(doc1, doc2);
			}
		}

		@Override
		public void focusGained(FocusEvent e) {
 			doc1 = receiveStep.getOutputMessageType();
		}
	    	   
    });
    GridData gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
    txtSubscriptionDoc.setLayoutData(gridData);
    
    browseDocButton = getWidgetFactory().createButton(documentTextAndButtonComposite, 
    		Messages.getString("ButtonLabel.browse"), SWT.PUSH);
    gridData = new GridData(SWT.RIGHT, SWT.CENTER, false, false);
    browseDocButton.setLayoutData(gridData);
    browseDocButton.addSelectionListener( new SelectionListener()
    {
      @Override
      public void widgetDefaultSelected(final SelectionEvent e)
      {
      }
      @Override
      public void widgetSelected( final SelectionEvent e)
      {
        // Notes the current type, then opens the asset browser on event types for EDA steps or on
        // document types including TN for others; the chosen selection is mapped to a new type
        // below.
        oldDocType = receiveStep.getOutputMessageType();
        newDocType = null;

        boolean isSignal = false;
        if(receiveStep instanceof ISignalEventStep)
        	isSignal = true;
        ISAssetBrowserDialog dialog;
        if(receiveStep.getReceiveProtocol().equals(ReceiveProtocol.EDA))
        {
         dialog = new ISAssetBrowserDialog(mainComposite.getShell(), receiveStep.getLogicalServer(), AssetType.EVENT_TYPE, isSignal);
        }
        else
         dialog = new ISAssetBrowserDialog(mainComposite.getShell(), receiveStep.getLogicalServer(), AssetType.DOCUMENT_TYPE_WITH_TN, isSignal);
        // The browser opens expanded at the document currently shown.
        dialog.setExpansionPath(txtSubscriptionDoc.getText());
        dialog.open();
        if (dialog.getReturnCode() == Window.OK) {
          Object selectedISNode = dialog.getSelectedISNode();
          // Detect if the selected node represents a TN doc item
          if (null != selectedISNode && selectedISNode instanceof TNDocumentNode)
          {
            // A TN node becomes a QName in the TN namespace through setSelection, which also
            // caches the TN document and shows it.
            newDocType = setSelection(selectedISNode);
          }
          else {

            // check if a metadata asset
            if(dialog.getSelectedMetadataAsset() != null) {
              // A metadata asset is handled by its types: an eForm asset sets the template and
              // flag, and sets the repository from its origin URI unless that URI contains file; a
              // TN document type goes through setSelection; an event type goes through
              // updateEDAProperties(asset); any other asset name is read as a document name.
              IMetadataAsset asset = dialog.getSelectedMetadataAsset();
              if (asset != null)
              {
                if (asset.getTypes().contains("BPMEFormAsset")) {
                  receiveStep.setEFormTemplate(asset.getAttribute("name"));
                  receiveStep.setIsEform(true);
                  String eformPath = asset.getAttribute("{http://namespaces.CentraSite.com/Schema}OriginURI");
                  if(!eformPath.contains("file"))
                    receiveStep.setEFormContentRepositoryFriendlyName(eformPath);
                }
                else if (asset.getTypes().contains("TNDocumentType"))
                {
                  newDocType = setSelection(asset);
                  setValue(newDocType);
                }
                else if (asset.getTypes().contains("EventType")) {
                  updateEDAProperties(asset);

                }
                else  {
                  // Only the first two colon parts are used: a:b gives QName(a, b), b alone gives
                  // a QName with an empty namespace and local part b, and a:b:c drops c.
                  String nsName = asset.getAttribute("name");
                  String[] nameParts = nsName.split(":");
                  String firstPart =EMPTY_STRING;
                  String secondPart =EMPTY_STRING;
                  if (nameParts != null)
                  {
                    if (nameParts.length>1)
                    {
                      firstPart = nameParts[0];
                      secondPart = nameParts[1];
                    }
                    else if (nameParts.length == 1) {
                      secondPart = nameParts[0];
                    }
                  }
                  newDocType = new QName(firstPart, secondPart);
                  setValue(newDocType);
                }
              }
            }
            else if (dialog.getResult() != null){ // non-metadata EDA event
              // A result ending in .xsd is an EDA event path of the form project/event;
              // selectedISNode is set to null so the eForm and EDA checks below do nothing for it.
              String result = dialog.getResult();
              String nsName = dialog.getResult();
              if (result != null && result.endsWith(".xsd"))
              {
                selectedISNode =null; // signals this is an EDA event
                updateEDAProperties(result);
              }
              else {  // non-metadata IS document type

                String[] nameParts = nsName.split(":");
                String firstPart =EMPTY_STRING;
                String secondPart =EMPTY_STRING;
                if (nameParts != null)
                {
                  if (nameParts.length>1)
                  {
                    firstPart = nameParts[0];
                    secondPart = nameParts[1];
                  }
                  else if (nameParts.length == 1) {
                    secondPart = nameParts[0];
                  }
                }
                newDocType = new QName(firstPart, secondPart);
                setValue(newDocType);
              } // is document type
            }

            // Run for each selection that is not a TN node, after the type is set, so hints on the
            // chosen node can still mark the step as an eForm or switch its protocol.
            checkIfEForm(selectedISNode);
            checkIfEDAEvent(selectedISNode);
          }
        }
         // This runs even when the dialog was cancelled. In that case newDocType is null, so the
         // outputs are left alone.
         if (store.getBoolean("pref_auto_add_logical_items") ||    
         (receiveStep.getEventType() == EventType.INTERMEDIATE_BOUNDARY_INTERRUPTING) ||
         (receiveStep.getEventType() == EventType.INTERMEDIATE_BOUNDARY_NONINTERRUPTING))	
        {
          if (newDocType != null && !newDocType.equals(oldDocType))
          {
            updateOutputs(oldDocType, newDocType);
          }
          
          // The rebuild happens only inside this branch; when neither the preference nor a
          // boundary event applies, the section is left as it is.
          refresh();
        }    
      }

    });

    newButton = getWidgetFactory().createButton(documentTextAndButtonComposite, Messages.getString("ButtonLabel.new"), SWT.PUSH );
    gridData = new GridData(SWT.RIGHT, SWT.CENTER, false, false);
    newButton.setLayoutData(gridData);

    newButton.addSelectionListener(new SelectionListener() {
      @SuppressWarnings("restriction")
	@Override
	public void widgetDefaultSelected(final SelectionEvent e) {
      }

      @SuppressWarnings({ "deprecation", "restriction"  })
	@Override
	public void widgetSelected(final SelectionEvent e) {
        // For EDA steps the event type wizard is opened, but nothing sets newDocType there, so the
        // outputs are left alone.
        oldDocType = receiveStep.getOutputMessageType();
        newDocType = null;
        // check for event create and call
        if (receiveStep.getReceiveProtocol().equals(ReceiveProtocol.EDA)) {
       	IWmEDAUI wmEDAUI = WmEDAUtil.getWmEDAUIExtension();
       	wmEDAUI.getEventTypeWizard(page.getSite().getWorkbenchWindow().getWorkbench(), documentTextAndButtonComposite.getShell());
        }
        else {
          DocumentTypeCreationWizard creationWizard = new DocumentTypeCreationWizard();
          creationWizard.initWithSchema(page.getSite().getWorkbenchWindow().getWorkbench(), receiveStep.getLogicalServer(), null, null, null, null, null);
          WizardDialog dialog = new WizardDialog(documentTextAndButtonComposite.getShell(), creationWizard);
          dialog.open();
          
          if(dialog.getReturnCode() == WizardDialog.OK){
            NSRecord doc = creationWizard.getNSRecord();
            String nsName = doc.getNSName().toString();
            String[] nameParts = nsName.split(":");
            // The new record's name pkg:Doc gives QName(pkg, Doc), which becomes the step's type;
            // checkIfEForm then reads any eForm hints from the new record.
            newDocType = new QName(nameParts[0], nameParts[1]);
            setValue(newDocType);
            checkIfEForm(doc);
          }

          
        }
         // Outputs are updated only when a type was made here and it differs from the earlier one.
         if (  (store.getBoolean("pref_auto_add_logical_items") ||
              (receiveStep.getEventType() == EventType.INTERMEDIATE_BOUNDARY_INTERRUPTING) ||
              (receiveStep.getEventType() == EventType.INTERMEDIATE_BOUNDARY_NONINTERRUPTING)) &&	
             (newDocType != null && !newDocType.equals(oldDocType))  ) {

          updateOutputs(oldDocType, newDocType);
        }
      }
    });

    // View starts disabled; setValue and listener turn it on only for a shown type outside the TN
    // namespace.
    editButton = getWidgetFactory().createButton(documentTextAndButtonComposite, 
    		Messages.getString("ButtonLabel.view"), SWT.PUSH);
    gridData = new GridData(SWT.RIGHT, SWT.CENTER, false, false);
    editButton.setEnabled(false);
    editButton.setLayoutData(gridData);
    editButton.addSelectionListener(new SelectionListener() {
      @Override
      public void widgetDefaultSelected(final SelectionEvent e) {

      }

      @Override
      public void widgetSelected(final SelectionEvent e) {


        // Launch Document Type Editor
        // if the protocol is EDA, open the event xsd
        if (receiveStep.getReceiveProtocol().equals(ReceiveProtocol.EDA))
        {
          // eventProjectName is stored by the updateEDAProperties methods; a step without it
          // cannot locate its event file, so the handler throws instead.
          String projectName = receiveStep.getExtendedProperty("eventProjectName");
          if (projectName == null) 
            
            throw new RuntimeException(new Exception("projectName not set"));
          IWorkspace workspace = ResourcesPlugin.getWorkspace();
          IProject prj1 = workspace.getRoot().getProject(projectName);
          // The event schema file is looked up in that project at the path from getEventFileName,
          // which reads the event row.
          IFile file = prj1.getFile(getEventFileName());
          
          try {
            IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
            IDE.openEditor(page, file, true);
          } catch (PartInitException e1) {
            throw new RuntimeException(e1);
          }        
        }
        else
          ProcessEditorUtils.launchISAssetEditor(receiveStep.getLogicalServer(), txtSubscriptionDoc.getText(), AssetType.DOCUMENT_TYPE_WITH_TN );
      }
    });

    CLabel documentFieldLabel = getWidgetFactory().createCLabel(receiveServiceGroup, getDocumentFieldLabel());
    data = new FormData();
    data.left = new FormAttachment(0, 0);
    data.right= new FormAttachment(documentTextAndButtonComposite, 0, SWT.LEFT);
    data.top = new FormAttachment( documentTextAndButtonComposite, 0, SWT.CENTER);
    documentFieldLabel.setLayoutData(data);
    documentFieldLabel.setAlignment(SWT.RIGHT);
    documentFieldLabel.setToolTipText(Messages.getString("StepPart.properties.subscription.tooltip"));

  }

  /**
   * Steps using SIMPLESERVICE or allowing a synchronous reply get false. Otherwise a step
   * qualifies when it is already flagged as an eForm or has a non-empty template name, so a plain
   * document with neither gets no eForm group.
   */
  private boolean isEFormCapable()
  {
    if (null != receiveStep)
    {
      if (receiveStep.getReceiveProtocol().equals(ReceiveProtocol.SIMPLESERVICE) ||
    		receiveStep.allowsSynchronousReply())
        return false;
      String eFormTemplate = receiveStep.getEFormTemplate();
      if (receiveStep.isEForm() ||
          (null != eFormTemplate && eFormTemplate.length() > 0))
      {
        return true;
      }
    }
    return false;
  } // isEformCapable

  /**
   * Enables or disables the whole group at once; the test skips a missing group and one disposed
   * by an earlier refresh.
   */
  private void enableEFormProperties(boolean enabled)
  {
    if (eFormGroup != null && !eFormGroup.isDisposed())
    	eFormGroup.setEnabled(enabled); 
  } // enableEFormProperties

  /**
   * Mirrors the model's isEForm flag into the checkbox and into the enabled state of the
   * repository text, Browse button and template; does nothing when the step is not eForm capable.
   */
  protected void initEFormCheckbox()
  {
    if (isEFormCapable())
    {
      eFormCheckBox.setSelection(receiveStep.isEForm());
      eFormContentRepository.setEnabled(receiveStep.isEForm());
      browseRepoButton.setEnabled(receiveStep.isEForm());
      eFormTemplate.setEnabled(receiveStep.isEForm());
    }
  }

  /**
   * Selects the entry for the protocol: SUBSCRIPTION 0, JMS 1, and SIMPLESERVICE, a synchronous
   * reply or EDA 2, where the last three also disable the eForm group. A protocol matching none
   * leaves no selection. initReceiveTypeItems must run first so setItems gets the labels for this
   * step.
   */
  protected void initCombo() 
  {  	 
  	initReceiveTypeItems();
    receiveTypeCombo.setItems(receiveTypeItems);
    if (receiveStep.getReceiveProtocol().equals(ReceiveProtocol.SIMPLESERVICE) || 
    		receiveStep.allowsSynchronousReply()){
      receiveTypeCombo.select(2);
      enableEFormProperties(false);
    }
    else if (receiveStep.getReceiveProtocol().equals(ReceiveProtocol.SUBSCRIPTION))
      receiveTypeCombo.select(0);
    else if (receiveStep.getReceiveProtocol().equals(ReceiveProtocol.JMS))
      receiveTypeCombo.select(1);
    else if (receiveStep.getReceiveProtocol().equals(ReceiveProtocol.EDA))
    {
      receiveTypeCombo.select(2);
      enableEFormProperties(false);
    }
  } // initCombo

  /**
   * A language other than Groovy or SQL 92, or none, leaves the combo with no selection.
   */
  protected void initEDAFilterCombo()
  {
    edaFilterCombo.setItems(subFilterLanguages);
    if (receiveStep != null)	
      if (receiveStep.getEDASubFilterLang() != null) {
        if (receiveStep.getEDASubFilterLang().equals("Groovy"))
          edaFilterCombo.select(0);
        else if (receiveStep.getEDASubFilterLang().equals("SQL 92"))
          edaFilterCombo.select(1);
      }
  }


  /**
   * Same protocol-to-index mapping as initCombo, written as text for the read-only receive type
   * field.
   */
  protected void initProtocolText()
  {
    if (receiveStep.getReceiveProtocol().equals(ReceiveProtocol.SIMPLESERVICE) || 
    		receiveStep.allowsSynchronousReply())
      receiveTypeText.setText(receiveTypeItems[2]);
    else if (receiveStep.getReceiveProtocol().equals(ReceiveProtocol.SUBSCRIPTION))
    	receiveTypeText.setText(receiveTypeItems[0]);
    else if (receiveStep.getReceiveProtocol().equals(ReceiveProtocol.JMS))
    	receiveTypeText.setText(receiveTypeItems[1]);
    else if (receiveStep.getReceiveProtocol().equals(ReceiveProtocol.EDA))
    {
    	receiveTypeText.setText(receiveTypeItems[2]);
    }
  } // initProtocolText

  /**
   * Writes the chosen receive type into the model, then rebuilds the section so its rows match.
   * Index 2 means SIMPLESERVICE with a synchronous reply for IInvokeReceiveStep steps and EDA for
   * others. Each branch also sets the synchronous reply flag, since initCombo, isEFormCapable and
   * showControls read it.
   */
  private final SelectionListener receiveTypeComboListener = new SelectionListener() {
    @Override
    public void widgetDefaultSelected(final SelectionEvent e)
    {
    }

    @Override
    public void widgetSelected(final SelectionEvent e)
    {
      int index = ((Combo)(e.getSource())).getSelectionIndex();
      if (receiveStep != null)
      {
        if (index == 0)
        {
          receiveStep.setAllowsSynchronousReply(false);
          receiveStep.setReceiveProtocol(ReceiveProtocol.SUBSCRIPTION);
          enableEFormProperties(true);
        }
        else if (index == 1)
        {
          receiveStep.setAllowsSynchronousReply(false);
          receiveStep.setReceiveProtocol(ReceiveProtocol.JMS);
          enableEFormProperties(true);
        }
        else if (index == 2)
        {
        	if (receiveStep instanceof IInvokeReceiveStep)
        	{
        		// Allow Simple Web service - instead of EDA, based on whether this instanceof
        		// IInvokeReceiveStep
        		receiveStep.setAllowsSynchronousReply(true);
        		receiveStep.setReceiveProtocol(ReceiveProtocol.SIMPLESERVICE);
        		enableEFormProperties(false);
        	}
	      	else
	      	{
	      		receiveStep.setAllowsSynchronousReply(false);
	      		receiveStep.setReceiveProtocol(ReceiveProtocol.EDA);
	      		enableEFormProperties(false);
	      	}
        } 
      }
      refresh();
    }
  };

  /**
   * Stores the language matching the selected index; an index other than 0 or 1 leaves the model
   * unchanged. refresh runs either way.
   */
  private final SelectionListener edaFilterComboListener = new SelectionListener() {
    @Override
    public void widgetDefaultSelected(final SelectionEvent e)
    {
    }

    @Override
    public void widgetSelected(final SelectionEvent e)
    {
      int index = ((CCombo)(e.getSource())).getSelectionIndex();
      if (receiveStep != null)
      {
        if (index == 0)
        {
          receiveStep.setEDASubFilterLang(subFilterLanguages[0]);
        }
        else if (index == 1)
        {
          receiveStep.setEDASubFilterLang(subFilterLanguages[1]);
        }
      }

      refresh();
    }
  };

  // returns the QName corresponding to the TN Document Type derived from lookup of the supplied selection transfer
  private QName setSelection(Object selection)
  {
    // IS and TN data transfers already carry a QName. A TN node or metadata asset gets a TN
    // wrapper built and cached on the diagram under the logical server name joined to the TN id,
    // so srv and 42 give key srv42, and a QName in the TN namespace with the id as local part. The
    // result goes through setValue even when null, which clears the field.
    QName docType = null;
    if (null != selection)
    {
      IReceiveStep stepModel = (IReceiveStep) abstractStepPart.getStepModel();
      if( selection instanceof ISDocumentDataTransfer )
      {
        ISDocumentDataTransfer isdocDataTransfer = (ISDocumentDataTransfer)selection;

        // Use the IS Document Type that was supplied
        docType = isdocDataTransfer.getDocumentType();
      }
      else if( selection instanceof TnDocumentDataTransfer )
      {
        TnDocumentDataTransfer tndocDataTransfer = (TnDocumentDataTransfer)selection;
        // Use the TN Document Type that was supplied
        docType = tndocDataTransfer.getDocumentType();
      }
      else if( selection instanceof TNDocumentNode )
      {
        // Get the TN Document ID and Name from the IS data object
        ISMemDataImpl data = (ISMemDataImpl)((TNDocumentNode)selection).getIsData();
        IDataCursor tnDocDataCur = data.getCursor();

        // TypeID from the node's IS data is used as the TN document id.
        String tnDocId = IDataUtil.getString(tnDocDataCur, "TypeID");
        tnDocDataCur.destroy();
        String displayName = ((TNDocumentNode)selection).getName();

        String logicalServer = stepModel.getLogicalServer();
        String tnKey = logicalServer + tnDocId;
        ITnDocWrapper tnDoc = stepModel.getParentContainer().getBpdFactory().newTnDocWrapper();
        tnDoc.setName(displayName);
        tnDoc.setId(tnDocId);
        tnDoc.setLogicalServer(logicalServer);

        // Cache the newly selected TN Document
        stepModel.getParentContainer().getBusinessProcessDiagram().cacheTnDoc(tnKey, tnDoc);
        docType = new QName("http://talrero.com/bpm/TnDoc/2006", tnDocId);
      }
      else if (selection instanceof IMetadataAsset)
      {
        String displayName = ((IMetadataAsset)selection).getAttribute("name");
        String logicalServer = stepModel.getLogicalServer();
        String tnDocId = ((IMetadataAsset)selection).getAttribute("{http://namespaces.softwareag.com/webMethods/metadata}uniqueID");

        String tnKey = logicalServer + tnDocId;

        ITnDocWrapper tnDoc = stepModel.getParentContainer().getBpdFactory().newTnDocWrapper();
        tnDoc.setName(displayName);
        tnDoc.setId(tnDocId);
        tnDoc.setLogicalServer(logicalServer);

        // Cache the newly selected TN Document
        stepModel.getParentContainer().getBusinessProcessDiagram().cacheTnDoc(tnKey, tnDoc);
        docType = new QName("http://talrero.com/bpm/TnDoc/2006", tnDocId);
      }
      setValue(docType);
    }
    return docType;
  }

  /**
   * Applies typed text to the document type property. Empty text clears it. Non-empty text is
   * applied only when it has a colon after the first character: pkg:Doc is parsed into a QName,
   * while Doc or :Doc change nothing.
   */
  private void setValue(String userInputString)
  {
    IPropertySource properties = (IPropertySource) abstractStepPart.getAdapter(IPropertySource.class);
    if (userInputString != null && !userInputString.equals(""))
    {
      int colon = userInputString.indexOf((int)':');
      if (colon > 0) {
        properties.setPropertyValue(getDocumentTypePropertyId(), ProcessEditorUtils.getQNameFromString(userInputString));
      }
    }
    else
      properties.setPropertyValue(getDocumentTypePropertyId(), "");
  }

  /**
   * Stores the type on the step and shows it. TN namespace types show the cached TN document's
   * text and keep View off; other types show namespace:local, or local alone when the namespace is
   * empty, and turn View on. A value reading Unconfigured, in any case, shows as blank. Setting
   * the text fires listener, which re-parses it through setValue(String). A null type clears
   * property and field; nothing happens once the text is disposed.
   */
  private void setValue(QName messageType)
  {
    IPropertySource properties = (IPropertySource) abstractStepPart.getAdapter(IPropertySource.class);

    if (this.txtSubscriptionDoc != null && !this.txtSubscriptionDoc.isDisposed())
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
          if (null != tnDoc)
          {
            value = tnDoc.toString();
          }
          editButton.setEnabled(false);
        }
        else
        {
          if (URI != null)
          {
            if (URI.length() > 0 && !URI.equals(EMPTY_STRING)) {
              value = URI + ":" + localPart;
            }
          }

          properties.setPropertyValue(getDocumentTypePropertyId(), messageType);
          editButton.setEnabled(true);
        }


        // Show the document name
        if (value.trim().equalsIgnoreCase("Unconfigured"))
        {
          txtSubscriptionDoc.setText("");
          txtSubscriptionDoc.setToolTipText("");
        }
        else
        {
          txtSubscriptionDoc.setText(value);
          txtSubscriptionDoc.setToolTipText(messageType.getLocalPart());
        }
      }
      else
      {
        properties.setPropertyValue(getDocumentTypePropertyId(), "");
        txtSubscriptionDoc.setText("");
        txtSubscriptionDoc.setToolTipText("");
        editButton.setEnabled(false);
      }
    }
  }

  /**
   * Shows the model's EDA event name, or blank, in the event row, read-only and disabled; skipped
   * when this build has no live event row.
   */
  private void setEDAText()
  {
    if (edaEventSubscriptionDoc != null && !edaEventSubscriptionDoc.isDisposed())
    {
      if (receiveStep.getEDAEventName() != null && !receiveStep.getEDAEventName().equals(""))
        edaEventSubscriptionDoc.setText(receiveStep.getEDAEventName());
      else
        edaEventSubscriptionDoc.setText("");
      edaEventSubscriptionDoc.setEditable(false);
      edaEventSubscriptionDoc.setEnabled(false);
    }
  }



  /**
   * Pushes each edit of the document text into the model, then enables View only for a non-empty
   * text whose current type is not in the TN namespace.
   */
  private final ModifyListener listener = new ModifyListener() {
    @Override
    public void modifyText(ModifyEvent event){     
    	setValue(txtSubscriptionDoc.getText());      
      	if(txtSubscriptionDoc.getText().equals(""))
      		editButton.setEnabled(false);
      	else if(receiveStep != null && (receiveStep.getOutputMessageType()!=null) && (receiveStep.getOutputMessageType().getNamespaceURI().equals("http://talrero.com/bpm/TnDoc/2006") ))
      		editButton.setEnabled(false);
      	else
      		editButton.setEnabled(true);
    }
  };

  /**
   * Copies the filter text into the model on each modification.
   */
  private final ModifyListener edaFilterTextListener = new ModifyListener() {
    @Override
	public void modifyText(ModifyEvent event){
      receiveStep.setEDASubFilter(conditionText.getText());
    }
  };

  /**
   * Tears down and rebuilds every control from the model. The document field is filled after
   * showControls so the text shows the stored type, then the EDA row. Layout runs on the main
   * composite, the section parent and its parent so the resized section is laid out in the tab.
   */
  @Override
  public void refresh() {
    try
    {
      disposeComposite(mainComposite);
      showControls(); // now show the property contents
      refreshSubscriptionDocField();
      setEDAText();
      mainComposite.layout(true, true);
      parent.layout(true,true);
      parent.getParent().layout(true,true);
    }
    catch (Exception e)
    {
    }
  }

  /**
   * Reads the stored type through the step part's property source, keyed by
   * getDocumentTypePropertyId, so a subclass overriding that id shows its own property.
   */
  protected void refreshSubscriptionDocField()
  {
    IPropertySource properties = (IPropertySource) abstractStepPart.getAdapter(IPropertySource.class);

    QName messageType = (QName) properties.getPropertyValue(getDocumentTypePropertyId());

    setValue(messageType);
  }

  protected void disposeComposites()
  {
    disposeComposite(documentTextAndButtonComposite);
    disposeComposite(conditionTableComposite);
  }

  /**
   * Accepts null and already disposed composites without doing anything.
   */
  private void disposeComposite(Composite composite)
  {
    if ( (composite != null) && !composite.isDisposed() )
      composite.dispose();
  }

  /**
   * Rebinds only when the selected step part changes; reselecting the same part returns early.
   * Listeners come off the old step's diagram and model before the new step is read, and the
   * section then listens to the new step's diagram; the eForm listener is added again by
   * createEFormField on the next rebuild.
   */
  @Override
  public void setInput(IWorkbenchPart part, ISelection selection) {
    super.setInput(part, selection);
    if (selection instanceof IStructuredSelection) {
      Object input = ((IStructuredSelection) selection).getFirstElement();
      if (input instanceof AbstractStepPart) {
        if (abstractStepPart == input)
          return;
        abstractStepPart = (AbstractStepPart) input;

        page.selectionChanged(part, selection);
        // Remove property change listener from old selection
        if (receiveStep != null) {
          receiveStep.getParentContainer().getBusinessProcessDiagram().removePropertyChangeListener(this);
          receiveStep.removePropertyChangeListener(eFormModelListener);
        }
        receiveStep = (IReceiveStep) abstractStepPart.getStepModel();
        receiveStep.getParentContainer().getBusinessProcessDiagram().addPropertyChangeListener(this);
      } // if
    }
  }

  /**
   * Override in subclass if you want a different field label
   */
  protected String getDocumentFieldLabel()
  {
    return Messages.getString("StepPart.properties.subscription");
  }

  /**
   * Override in subclass if you have a different property name
   */
  protected String getDocumentTypePropertyId()
  {
    // Property id for the step's document type; eFormModelListener watches the same name.
    return "outputMessageType";
  }

  /**
   * Reads the filter condition straight from the step part's model to seed the condition table.
   */
  protected ICondition getFilterCondition()
  {
    return ((IReceiveStep)abstractStepPart.getModel()).getFilterCondition();
  }

  protected String getFilterConditionLabel()
  {
    return Messages.getString("StepPart.properties.subscriptionFilter");
  }
  
  /**
   * Adds an output logical data item for a newly chosen type. A null or TN namespace type is
   * ignored, as is one equal to the old type in namespace and local part, where a null old type
   * counts as empty strings. The outputs are first replaced by an empty list when the replace
   * preference is set or the step is a boundary event. pkg:Doc is added with type and QName
   * pkg:Doc and display name Doc.
   */
  public void updateOutputs(QName oldDocType, QName newDocType )
  {
    if (newDocType == null || newDocType.getNamespaceURI().equals("http://talrero.com/bpm/TnDoc/2006"))
      return;
    String oldLocalPart = oldDocType ==null?"":oldDocType.getLocalPart();
    String oldNSPart = oldDocType == null?"":oldDocType.getNamespaceURI();
    String newLocalPart = newDocType ==null?"":newDocType.getLocalPart();
    String newNSPart = newDocType ==null?"":newDocType.getNamespaceURI();
    if (oldLocalPart.equals(newLocalPart) && oldNSPart.equals(newNSPart))
      return;
    if (receiveStep != null)
    {
      if ( (store.getBoolean("pref_auto_replace_existing_logical_items")) ||   
           (receiveStep.getEventType() == EventType.INTERMEDIATE_BOUNDARY_INTERRUPTING) ||
    		   (receiveStep.getEventType() == EventType.INTERMEDIATE_BOUNDARY_NONINTERRUPTING)) 
                {
    	  receiveStep.setOutputLogicalDataList(new LinkedList<ILogicalDataItem>());        
                } 	
      
      ILogicalDataItem dataItem = receiveStep.getParentContainer().getBpdFactory().newLogicalDataItem();
      dataItem.setType(newDocType);
      dataItem.setDisplayName(newLocalPart);
      dataItem.setQName(newDocType);
      LogicalDataItemManager.getInstance().addOutputLogicalDataItem(dataItem, receiveStep);
    } 
  }

  /**
   * Both the diagram and the condition table report here; any change only marks the current
   * process dirty.
   */
  @Override
  public void propertyChange(PropertyChangeEvent evt) {
	  ProcessEditorUtils.setCurrentProcessDirty();
  }  
  
  /**
   * Signal steps get two entries, subscription and JMS. Invoke steps get a third, web service,
   * entry; all others get an EDA entry. initCombo calls this before filling the combo.
   */
  public void initReceiveTypeItems() {
	  if(receiveStep instanceof ISignalEventStep)
		  receiveTypeItems = new String[2];
	  else
		  receiveTypeItems = new String[3];
	  if(receiveStep instanceof ISignalEventStep)
	  {
	  	receiveTypeItems[0] = new String(Messages.getString("ReceiveSubscriptionPropertySection.receiveType.subscriptionDoc"));
	  	receiveTypeItems[1] = new String(Messages.getString("ReceiveSubscriptionPropertySection.receiveType.JMSDoc"));
	  }	 
	  else if(receiveStep instanceof IInvokeStep)
	  {
	  	receiveTypeItems[0] = new String(Messages.getString("ReceiveSubscriptionPropertySection.receiveType.subscriptionDoc"));
	  	receiveTypeItems[1] = new String(Messages.getString("ReceiveSubscriptionPropertySection.receiveType.JMSDoc"));
	  	receiveTypeItems[2] = Messages.getString("ReceiveSubscriptionPropertySection.receiveType.webService");
	  }
	  else
	  {
	  	receiveTypeItems[0] = new String(Messages.getString("ReceiveSubscriptionPropertySection.receiveType.subscriptionDoc"));
	  	receiveTypeItems[1] = new String(Messages.getString("ReceiveSubscriptionPropertySection.receiveType.JMSDoc"));
	  	receiveTypeItems[2] = new String(Messages.getString("ReceiveSubscriptionPropertySection.receiveType.EDA"));
	  }
  }

  
  /**
   * Builds the event schema path from the event row: the text without the EDA namespace prefix,
   * under Event Types, with .xsd appended, so the prefix plus Orders/Created gives Event
   * Types/Orders/Created.xsd. Needs a live event row holding a name that starts with that prefix.
   */
  public String getEventFileName() {
	  String fileName = null;
	  int beginIndex = "http://namespaces.softwareag.com/EDA/".length();
	  fileName = "Event Types/" + 
	  		edaEventSubscriptionDoc.getText().substring(beginIndex) + ".xsd";
	  return fileName;
  }

  /**
   * Handles an event type chosen as a metadata asset. The event's full name is the first type
   * starting with the EDA namespace prefix, then a slash and the asset name. The record is created
   * with a URL built from the asset's UUID and name, and the event name, protocol and project are
   * set on the step. newDocType here is a local, so the shared field stays as the browse handler
   * left it.
   */
  private void updateEDAProperties(IMetadataAsset asset) {
	  String centrasiteUDDI = asset.getUUID();
	  String edaEvent = asset.getAttribute("name");
      String projectName = asset.getAttribute("EDAProjectName");

	  List<String> types = asset.getTypes();
	  String edaEventNS = null;
	  IWmEDA wmEDA = WmEDAUtil.getWmEDAExtension ();
      for(int i=0; i< types.size();i++) {
    	  if (types.get(i).startsWith("http://namespaces.softwareag.com/EDA/"))
    	  {
    		  edaEventNS = types.get(i)+'/'+edaEvent;
    		  break;
    	  }
     }
     System.out.println("DEBUG  eventName is "+edaEvent);
     System.out.println("DEBUG  eventName is "+edaEventNS);
     
     String csUrl = CentrasiteUtils.getCSAssetURL(centrasiteUDDI, edaEvent);
     
     String nsName =  wmEDA.createNSRecordFromEDAEvent(receiveStep.getLogicalServer(), 
    		   projectName, edaEventNS, csUrl);
     QName newDocType = new QName(nsName);
     receiveStep.setEDAEventName(wmEDA.getEventQName(edaEventNS));

     receiveStep.setReceiveProtocol(ReceiveProtocol.EDA);
     receiveStep.setExtendedProperty("eventProjectName", projectName);
      setValue(newDocType);
      txtSubscriptionDoc.setEditable(false);
      refresh();
	
}
  /**
   * Asks the user which logical server to use, in a dialog that preselects the default server. A
   * non-zero return code, zero being JFace's OK, yields null. For a new server the host:port
   * string is split, so host1:8080 gives host host1 and port 8080, and the server is added;
   * otherwise the chosen existing server or the default is used. Returns that server's name.
   */
  private String getLogicalServer(IMetadataAsset object) 
  {
      
	  LogicalServer ls = null;
	  LogicalServer defls = ServerConfigurationManager.getDefaultLogicalServer();
	  String deflsName = defls.getLogicalServer();
	  String serverHost = null;
	  String serverPort = null;
      List<LogicalServer> availableLogicalServers = Arrays.asList(com.softwareag.is.core.servers.ServerConfigurationManager.getLogicalServers());

      MetadataDndLogicalServerDialog dndDlg = new MetadataDndLogicalServerDialog(Display.getDefault().getActiveShell(), Messages.getString("CentraSiteUtils.chooseOrCreateServer"), availableLogicalServers, null, deflsName  );
      if (dndDlg != null)
      {
          dndDlg.open();
       // Return null if the user cancels
       if (dndDlg.getReturnCode() != 0)
       {
         return null;
       }

       // Create a new logical server if requested
       if (dndDlg.useNew())
       {
         String hostString = dndDlg.getChosenDeployedOnServer();

         if (hostString != null && !hostString.equals(EMPTY_STRING))
         {
           String[] hostPort = hostString.split(":");
           serverHost = hostPort[0];
           serverPort = hostPort[1];
           ls = ServerConfigurationManager.addLogicalServer(new LogicalServer(dndDlg.getLogicalServerName(), serverHost, serverPort,false));
         }

       }
       else if (dndDlg.getChosenLogicalServer() != null)
       {
         // Otherwise the user picked an existing server, use it
         ls = dndDlg.getChosenLogicalServer();
       }
       else {  // use the default logical server
         ls = defls;
       }

      }
    return ls.getLogicalServer();

  }

} // ReceiveSubscriptionPropertySection
