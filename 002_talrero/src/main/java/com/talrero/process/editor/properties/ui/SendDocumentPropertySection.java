/*
 * Builds a tabbed property section for picking the input document type of a send step and storing
 * it as a QName on the step model. setInput binds the section to the selected step part and its
 * model and registers it as a property listener. Each refresh then rebuilds a row of label, text
 * field and Browse, New and View buttons, and fills the text from the model. Typed text, browse
 * results and new document types all pass through the two setValue overloads, which write the
 * model; setInput must run before refresh because refresh reads the bound model.
 */
package com.talrero.process.editor.properties.ui;

import com.softwareag.is.ui.documenttypeeditor.DocumentTypeCreationWizard;
import com.softwareag.is.ui.navigatorplugin.tn.TNDocumentNode;
import com.talrero.process.editor.ProcessEditor;
import com.talrero.process.editor.ProcessEditorPlugin;
import com.talrero.process.editor.dialogs.ISAssetBrowserDialog;
import com.talrero.process.editor.dialogs.ISNamespaceTree;
import com.talrero.process.editor.figures.AbstractStepPart;
import com.talrero.process.editor.utils.IPropertiesConstants;
import com.talrero.process.editor.utils.ProcessEditorUtils;
import com.talrero.process.model.BpdUtil;
import com.talrero.process.model.IInvokeSendStep;
import com.talrero.process.model.ITnDocWrapper;
import com.talrero.sc.metadata.explorer.dnd.ISDocumentDataTransfer;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.data.ISMemDataImpl;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.xml.namespace.QName;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.tabbed.AbstractPropertySection;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

public class SendDocumentPropertySection extends AbstractPropertySection implements IPropertiesConstants, PropertyChangeListener {

	
	private ProcessEditor editor;
	private Text text;
	private Button editButton;
	private AbstractStepPart step;
	private IInvokeSendStep stepModel;
	private TabbedPropertySheetPage page;
	
	private Composite parent;
	private Composite documentTextAndButtonComposite;
	
	/**
	 * Writes every edit of the text into the model and enables View only while the field is
	 * non-empty; the setText calls in setValue(QName) also fire this listener.
	 */
	private ModifyListener listener = new ModifyListener()
	{

		public void modifyText(ModifyEvent arg0)
		{
			setValue(text.getText());
			if ( text.getText().equals("") ) 
			{
				editButton.setEnabled(false);
			}
			else
			{
				editButton.setEnabled(true);
			}
		}
		
	};

	@Override
	public void createControls(Composite parent, TabbedPropertySheetPage aTabbedPropertySheetPage)
	{
		// Only the page and parent are kept here; the widgets are built later in showControls
		// because refresh disposes and recreates them.
		super.createControls(parent, aTabbedPropertySheetPage);	
		page = aTabbedPropertySheetPage;
		
		this.parent = parent;
		this.parent.setLayout(new GridLayout());
	}

	/**
	 * Lays out five columns in order: label, text, Browse, New and View; the handlers read step
	 * and stepModel, so setInput must already have bound them.
	 */
	private void showControls()
	{
		documentTextAndButtonComposite = getWidgetFactory().createFlatFormComposite(parent);
		documentTextAndButtonComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        GridLayout layout = new GridLayout(5, false);
        documentTextAndButtonComposite.setLayout(layout);
        
        final CLabel documentFieldLabel = getWidgetFactory().createCLabel(documentTextAndButtonComposite, getDocumentFieldLabelText());
        GridData gridData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
        gridData.widthHint = FIXED_LABEL_WIDTH - 8;
        documentFieldLabel.setLayoutData(gridData);
        documentFieldLabel.setAlignment(SWT.RIGHT);
        documentFieldLabel.setToolTipText(getDocumentFieldToolTipText());
        
        this.text = getWidgetFactory().createText(documentTextAndButtonComposite, "");
        gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
        this.text.setLayoutData(gridData);
        // The listener is attached after the text is created empty, so building the field does not
        // clear the model.
        this.text.addModifyListener(listener);
        
        Button browseDocButton = getWidgetFactory().createButton(documentTextAndButtonComposite, Messages.getString("ButtonLabel.browse"), SWT.PUSH);
        gridData = new GridData(SWT.END, SWT.CENTER, false, false);
        browseDocButton.setLayoutData(gridData);
        
        browseDocButton.addSelectionListener(new SelectionListener(){

			public void widgetDefaultSelected(SelectionEvent e) {}
			
			public void widgetSelected(SelectionEvent e) {
				// The browser lists document types on the step's logical server and opens expanded
				// at whatever the field currently holds.
				ISAssetBrowserDialog dialog = new ISAssetBrowserDialog(parent.getShell(), step.getStepModel().getLogicalServer(), ISNamespaceTree.AssetType.DOCUMENT_TYPE);
				dialog.setExpansionPath(text.getText());
				dialog.open();
		        
		        if (dialog.getReturnCode() == WizardDialog.OK)
		        {
					// TN document nodes go through setSelection so they get cached; any other
					// result is read as a "namespace:local" string, e.g. "a.b:Order" splits into
					// namespace "a.b" and local part "Order".
					if(dialog.getSelectedISNode() != null && dialog.getSelectedISNode() instanceof TNDocumentNode)
					{
						setSelection(dialog.getSelectedISNode());
					}
					else
					{
						String nsName = dialog.getResult();
						String[] nameParts = nsName.split(":");
						setValue(new QName(nameParts[0], nameParts[1]));
					}
		        }
			}
        });
        
        Button newButton = getWidgetFactory().createButton(documentTextAndButtonComposite, Messages.getString("ButtonLabel.new"), SWT.PUSH);
        gridData = new GridData(SWT.END, SWT.CENTER, false, false);
        newButton.setLayoutData(gridData);
        
        newButton.addSelectionListener(new SelectionListener(){

			public void widgetDefaultSelected(SelectionEvent e) {}
			
			public void widgetSelected(SelectionEvent e) {

				// The active ProcessEditor is captured here, and propertyChange needs this field
				// to mark the editor dirty.
				IEditorPart activeEditor= ProcessEditorPlugin.getDefault().getWorkbench().
				getActiveWorkbenchWindow().getActivePage().getActiveEditor();
				if (activeEditor!=null && activeEditor instanceof ProcessEditor)
				{
					editor = (ProcessEditor) activeEditor;
				}
				
				DocumentTypeCreationWizard creationWizard = 
				new DocumentTypeCreationWizard();
				
				// The creation wizard is tied to the step's logical server; every other
				// initialisation argument is passed as null.
				creationWizard.initWithSchema(page.getSite().getWorkbenchWindow().getWorkbench(), 
						step.getStepModel().getLogicalServer(), null, null, null, null, null);
				
		        WizardDialog dialog = new WizardDialog(parent.getShell(),creationWizard);
		        dialog.open();
		        if(dialog.getReturnCode() == WizardDialog.OK)
		        {
		        	// The new record's namespace name is split on the colon in the same way as a
		        	// browse result.
		        	String nsName = creationWizard.getNSRecord().getNSName().toString();
		        	
		        	String[] nameParts = nsName.split(":");
		        	setValue(new QName(nameParts[0], nameParts[1]));
		        }
		        
			}
        });
        
        editButton = getWidgetFactory().createButton(documentTextAndButtonComposite, Messages.getString("ButtonLabel.view"), SWT.PUSH);
        gridData = new GridData(SWT.END, SWT.CENTER, false, false);
        editButton.setEnabled(false);
        editButton.setLayoutData(gridData);
        
        editButton.addSelectionListener(new SelectionListener(){

			public void widgetDefaultSelected(SelectionEvent e) {}
			
			public void widgetSelected(SelectionEvent e) 
	        {
     			// Opens the asset editor for the raw field text, using the asset type that
     			// includes TN documents.
     			ProcessEditorUtils.launchISAssetEditor(stepModel.getLogicalServer(), text.getText(), ISNamespaceTree.AssetType.DOCUMENT_TYPE_WITH_TN);
	        }
        });
	}
	
	/**
	 * Dispatches on the selection's type; null clears the model through setValue(""), and a String
	 * is parsed directly and returns early so the trailing setValue is skipped.
	 */
	private void setSelection(Object selection) {
		
		if(selection != null)
		{
			QName qName = null;
			if(selection instanceof ISDocumentDataTransfer)
			{
				ISDocumentDataTransfer isdocDataTransfer = (ISDocumentDataTransfer)selection;
				BpdUtil.getISDocumentTypeStringFromQName(isdocDataTransfer.getDocumentType());
				qName = isdocDataTransfer.getDocumentType();
			}
			else if(selection instanceof TNDocumentNode)
			{
				ISMemDataImpl data = (ISMemDataImpl) ((TNDocumentNode) selection).getIsData();
				IDataCursor tnDocDataCur = data.getCursor();
				// The TN document type id comes from the node's IS data under the key "TypeID",
				// and the cursor is destroyed once it has been read.
				String tnDocId = IDataUtil.getString(tnDocDataCur, "TypeID");
				tnDocDataCur.destroy();
				String displayName = ((TNDocumentNode) selection).getName();
				
				String logicalServer = stepModel.getLogicalServer();
				// The cache key is the logical server name and the id joined with no separator,
				// e.g. server "S1" and id "42" give "S142".
				String tnKey = logicalServer + tnDocId;
				
				// cache the TN document so it can later be resolved by server and id
				ITnDocWrapper tnDoc = stepModel.getParentContainer().getBpdFactory().newTnDocWrapper(); 
				tnDoc.setName(displayName);
				tnDoc.setId(tnDocId);
				tnDoc.setLogicalServer(logicalServer);
				stepModel.getParentContainer().getBusinessProcessDiagram().cacheTnDoc(tnKey, tnDoc);
				// TN documents are stored under a fixed TN namespace with the type id as the local
				// part, which setValue(QName) recognises.
				qName = new QName("http://talrero.com/bpm/TnDoc/2006", tnDocId);
			}
			else if(selection instanceof String)
			{
				setValue (ProcessEditorUtils.getQNameFromString((String)selection));
				return;
			}
			setValue(qName);
		}
		else
		{
			setValue("");
		}
	}
	
	/**
	 * Turns raw field text into a model value: null or empty clears the input type, and any
	 * exception from that is printed to standard output.
	 */
	private void setValue(String userInputString) {
		IPropertySource adapter = (IPropertySource)step.getAdapter(IPropertySource.class);

		
		if(userInputString == null || userInputString.equals(""))
		{
			try {
				stepModel.setInputMessageType(null);
			} catch (Exception e) {
				e.printStackTrace(System.out);
			}
		}
		else if(userInputString.indexOf(':') > 0)
		{
			// Only text whose first colon comes after the first character is parsed, so "ns:Doc"
			// is stored while "Doc" or ":Doc" leaves the model as it was.
			stepModel.setInputMessageType(ProcessEditorUtils.getQNameFromString(userInputString));
		}
	}

	
	/**
	 * Does nothing until showControls has created the text field; otherwise it updates the model
	 * and shows a display form of the QName.
	 */
	private void setValue(QName messageType) {
		
		if(text != null)
		{
			if(messageType != null)
			{
				String URI = messageType.getNamespaceURI();
				String localPart = messageType.getLocalPart();
				String value = localPart;
				if(URI.equals("http://talrero.com/bpm/TnDoc/2006"))
				{
					stepModel.setInputMessageType(messageType);
					// The lookup runs after the model is updated, so it resolves the cached
					// wrapper for the new id, whose toString becomes the displayed value.
					ITnDocWrapper tnDoc = ProcessEditorUtils.getTnDocForStep(step.getStepModel());
						if(tnDoc != null)
							value = tnDoc.toString();
				}
				else
				{
					// Non-TN types display as "uri:local", or just the local part when the
					// namespace is empty.
					if(URI != null && URI.length() > 0)
						value = URI + ":" + localPart;
					stepModel.setInputMessageType(messageType);
				}
				
				// The placeholder "Unconfigured", in any case and with surrounding spaces trimmed,
				// is shown as an empty field.
				if(value.trim().equalsIgnoreCase("Unconfigured"))
					text.setText("");
				else
					text.setText(value);
					
			}
			else{
				stepModel.setInputMessageType(null);
				text.setText("");
			}
			
		}
	}
	
	

	private String getDocumentFieldLabelText(){
		String labelText = "";
		labelText = Messages.getString("StepPart.properties.doc");
		
		return labelText;
	}
	
	private String getDocumentFieldToolTipText(){
		String labelText = "";
		labelText = Messages.getString("StepPart.properties.doc.tooltip");
		
		return labelText;
	}

	private void disposeComposites()
	{
		// The disposal check lets this run safely before the first build and after the composite
		// has already gone.
		if(documentTextAndButtonComposite != null && !documentTextAndButtonComposite.isDisposed())
			documentTextAndButtonComposite.dispose();
	}
	
	@Override
	public void refresh()
	{
		// controls are rebuilt on every refresh
		disposeComposites();
		showControls();
		
		Object value = null;
		// Only a QName value fills the field; anything else leaves the freshly built text empty.
		value = stepModel.getInputMessageType();

		if (value != null && value instanceof QName)
		{
			QName messageType = (QName) value;
			setValue(messageType);
		}
		// Re-layout is needed so the newly created composite is sized and shown inside the parent.
		parent.layout();
	}

	@Override
	public void setInput(IWorkbenchPart part, ISelection selection)
	{
		super.setInput(part, selection);
		if (selection instanceof IStructuredSelection)
		{
			Object input = ((IStructuredSelection) selection).getFirstElement();
			if (input instanceof AbstractStepPart)
			{
				step = (AbstractStepPart) input;
				// Passes the selection on to the page before the section rebinds to the new step.
				page.selectionChanged(part, selection);
				// Detaches from the previous model so a step that is no longer shown stops
				// notifying this section.
				if(stepModel != null)
				{
					stepModel.removePropertyChangeListener(this);
				}
				// The cast assumes every step part shown in this section wraps an IInvokeSendStep
				// model.
				stepModel = (IInvokeSendStep) step.getStepModel();
				stepModel.addPropertyChangeListener(this);
			}

		}
	}
	
	public void propertyChange(PropertyChangeEvent evt)
	{
		// Only inputMessageType changes mark the editor dirty, and only once the New handler has
		// captured an editor.
		if(evt.getPropertyName().equals("inputMessageType"))
		{
			if(this.editor != null)
				this.editor.setDirty(true);
			
		}
	}
}
