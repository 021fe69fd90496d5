/*
 * Property-sheet section that lets the user pick the document a publish step sends, and stores it
 * as the step's "inputMessageType" property. createControls only records the page and parent. Each
 * refresh disposes and rebuilds a row holding a label, a text field and Browse, New and View
 * buttons, then fills the text from the property. Browse results, New wizard results and typed
 * text all go through the two setValue overloads, which write the property through the step part's
 * IPropertySource adapter and keep the text field in sync. setInput must run before refresh, since
 * refresh and the label lookups read the selected step part, and it moves this section's model
 * listener to the newly selected step.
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
import com.talrero.process.model.IPublishStep;
import com.talrero.process.model.IStep;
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
import org.eclipse.jface.window.Window;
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

public class PublishDocumentPropertySection extends AbstractPropertySection
		implements IPropertiesConstants, PropertyChangeListener {
	/**
	 * Assigned only in the New button handler, when the active editor is a ProcessEditor;
	 * propertyChange marks it dirty only when it is set.
	 */
	private ProcessEditor editor;
	private Text text;
	private Button editButton;
	/**
	 * Step part taken from setInput; its IPropertySource adapter is where every document value is
	 * written and read.
	 */
	private AbstractStepPart step;
	/**
	 * Model of the selected step; this section listens to it, and it supplies the logical server
	 * for TN document caching and for the View action.
	 */
	private IStep stepModel;
	private TabbedPropertySheetPage page;
	private Composite parent;
	/**
	 * Rebuilt on every refresh and disposed first, so repeated refreshes do not stack extra rows
	 * under parent.
	 */
	private Composite documentTextAndButtonComposite;

	/**
	 * Fires on typing and on every programmatic setText, so text shown by setValue(QName) is
	 * parsed back through setValue(String). View stays enabled only while the field is non-empty,
	 * because it opens the asset named by the text.
	 */
	private ModifyListener listener = new ModifyListener() {
		public void modifyText(ModifyEvent event) {
			setValue(text.getText());			
			if(text.getText().equals("")){
				editButton.setEnabled(false);
			}else{
				editButton.setEnabled(true);
			}
		}
	};

	/**
	 * Builds no widgets; it only keeps the page and parent so refresh can rebuild the row later.
	 */
	public void createControls(Composite parent,
			TabbedPropertySheetPage tabbedPropertySheetPage) {
		super.createControls(parent, tabbedPropertySheetPage);
		page = tabbedPropertySheetPage;
		this.parent = parent;
		this.parent.setLayout(new GridLayout());
	}

	private void showControls() {
		documentTextAndButtonComposite  = getWidgetFactory()
				.createFlatFormComposite(parent);
		documentTextAndButtonComposite.setLayoutData(new GridData(SWT.FILL,
				SWT.FILL, true, true));
		// Five columns hold, in creation order, the label, text field, Browse, New and View.
		GridLayout layout = new GridLayout(5, false);
		documentTextAndButtonComposite.setLayout(layout);
		CLabel documentFieldLabel = getWidgetFactory().createCLabel(
				documentTextAndButtonComposite, getDocumentFieldLabelText());
		GridData gridData = new GridData(SWT.LEFT, SWT.CENTER, false,
				false);
		gridData.widthHint = FIXED_LABEL_WIDTH - 8;
		documentFieldLabel.setLayoutData(gridData);
		documentFieldLabel.setAlignment(SWT.RIGHT);
		documentFieldLabel.setToolTipText(getDocumentFieldToolTipText());
		text = getWidgetFactory().createText(documentTextAndButtonComposite, "");
		gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		text.setLayoutData(gridData);
		text.addModifyListener(listener);

		Button browseDocButton = getWidgetFactory().createButton(
				documentTextAndButtonComposite, Messages.getString("ButtonLabel.browse"),
				SWT.PUSH);
		gridData = new GridData(SWT.RIGHT, SWT.CENTER, false, false);
		browseDocButton.setLayoutData(gridData);
		browseDocButton.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {

			}

			public void widgetSelected(SelectionEvent e) {
				ISAssetBrowserDialog dialog = new ISAssetBrowserDialog(parent
						.getShell(), step.getStepModel().getLogicalServer(),
						ISNamespaceTree.AssetType.DOCUMENT_TYPE);
				// Opens the tree at the currently typed name so browsing starts from the existing
				// choice.
				dialog.setExpansionPath(text.getText());
				dialog.open();
				if (dialog.getReturnCode() == Window.OK) {
					// TN document nodes go through setSelection so their wrapper gets cached. Any
					// other result is read as a "namespace:name" string, e.g. "ns.sub:DocA"
					// becomes QName("ns.sub", "DocA").
					if (dialog.getSelectedISNode() != null && dialog.getSelectedISNode() instanceof TNDocumentNode){
						setSelection(dialog.getSelectedISNode());
						}
					else{
						String nsName = dialog.getResult();
						String nameParts[] = nsName.split(":"); 
						setValue(new QName(nameParts[0], nameParts[1]));
						}
				}
			}
		});

		Button newButton = getWidgetFactory().createButton(
				documentTextAndButtonComposite, Messages.getString("ButtonLabel.new"),
				SWT.PUSH);
		gridData = new GridData(SWT.RIGHT, SWT.CENTER, false, false);
		newButton.setLayoutData(gridData);
		newButton.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {

			}

			public void widgetSelected(SelectionEvent e) {
				// The current ProcessEditor is captured here so later changes to the document
				// property can mark it dirty.
				IEditorPart activeEditor = ProcessEditorPlugin.getDefault()
						.getWorkbench().getActiveWorkbenchWindow()
						.getActivePage().getActiveEditor();

				if (activeEditor != null
						&& activeEditor instanceof ProcessEditor) {
					editor = (ProcessEditor) activeEditor;
				}
				DocumentTypeCreationWizard creationWizard = new DocumentTypeCreationWizard();
				// The wizard receives the step's logical server along with the workbench.
				creationWizard.initWithSchema(page.getSite()
						.getWorkbenchWindow().getWorkbench(), step
						.getStepModel().getLogicalServer(), null, null, null,
						null, null);
				WizardDialog dialog = new WizardDialog(parent.getShell(),
						creationWizard);
				dialog.open();
				// On finish, the new type's namespace name is split at the colon the same way
				// Browse results are.
				if (dialog.getReturnCode() == Window.OK) {

					String nsName = creationWizard.getNSRecord().getNSName()
							.toString();
					String nameParts[] = nsName.split(":");
					setValue(new QName(nameParts[0], nameParts[1]));
				}
			}
		});

		editButton = getWidgetFactory().createButton(
				documentTextAndButtonComposite, Messages.getString("ButtonLabel.view"),
				SWT.PUSH);
		gridData = new GridData(SWT.RIGHT, SWT.CENTER, false, false);
		editButton.setEnabled(false);
		editButton.setLayoutData(gridData);
		editButton.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {

			}

			public void widgetSelected(SelectionEvent e) {
				// Opens the asset named by the raw text, not by the stored property, on the step
				// model's logical server.
				ProcessEditorUtils.launchISAssetEditor(stepModel.getLogicalServer(), text.getText(),
						 ISNamespaceTree.AssetType.DOCUMENT_TYPE_WITH_TN);
			}
		});
		

	}

	/**
	 * Turns a browser selection into a QName and stores it. IS document transfers supply their
	 * QName directly; TN nodes get a QName in the TN namespace with their TypeID as local part;
	 * strings are parsed. Null clears the field and property, and any other type stores a null
	 * QName.
	 */
	private void setSelection(Object selection) {
		if (selection != null) {
			QName qName = null;
			if (selection instanceof ISDocumentDataTransfer) {

				// It's a IS Document Type
				ISDocumentDataTransfer isdocDataTransfer = (ISDocumentDataTransfer) selection;
				BpdUtil.getISDocumentTypeStringFromQName(isdocDataTransfer
						.getDocumentType());
				qName = isdocDataTransfer.getDocumentType();

			} else if (selection instanceof TNDocumentNode) {

				// It's a TN Document
				ISMemDataImpl data = (ISMemDataImpl) ((TNDocumentNode) selection).getIsData();
				IDataCursor tnDocDataCur = data.getCursor();
				// The TypeID from the node's IS data becomes both the wrapper id and the QName
				// local part; the cursor is destroyed once it is read.
				String tnDocId = IDataUtil.getString(tnDocDataCur, "TypeID");
				tnDocDataCur.destroy();
				String displayName = ((TNDocumentNode) selection).getName();

				String logicalServer = stepModel.getLogicalServer();
				// The cache key is the server name followed by the id, e.g. "srvA" and "42" give
				// "srvA42".
				String tnKey = logicalServer + tnDocId;
				ITnDocWrapper tnDoc = stepModel.getParentContainer()
						.getBpdFactory().newTnDocWrapper();
				tnDoc.setName(displayName);
				tnDoc.setId(tnDocId);
				tnDoc.setLogicalServer(logicalServer);
				// The wrapper is cached before setValue runs, and setValue then looks up the
				// step's TN document to build the display text.
				stepModel.getParentContainer().getBusinessProcessDiagram()
						.cacheTnDoc(tnKey, tnDoc);
				qName = new QName("http://talrero.com/bpm/TnDoc/2006",
						tnDocId);
			} else if(selection instanceof String){
				
				setValue(ProcessEditorUtils.getQNameFromString((String)selection));
				return;
			}
			setValue(qName);
		} else {
			// there is no selection
			setValue("");
		}
	}

	/**
	 * Stores typed text. Null or empty clears the property. Text with a colon after at least one
	 * character, e.g. "ns:Doc", is parsed into a QName. Anything else, such as "Doc" or ":Doc",
	 * leaves the property unchanged.
	 */
	private void setValue(String userInputString) {
		IPropertySource properties = (IPropertySource) step.getAdapter(IPropertySource.class);		
		if (userInputString == null || userInputString.equals("")) {
			properties.setPropertyValue(
					"inputMessageType", null);
		} else if (userInputString.indexOf(':') > 0) {
			properties.setPropertyValue(
					"inputMessageType", 
					ProcessEditorUtils.getQNameFromString(userInputString));
		}
	}

	/**
	 * Writes the QName and shows it. Values in the TN namespace display the step's TN document,
	 * falling back to the local part when none is found. Other values show "uri:local", or just
	 * the local part when the URI is empty. Nothing is written or shown before showControls has
	 * created the text field.
	 */
	private void setValue(QName messageType) {

		IPropertySource properties = (IPropertySource) step.getAdapter(IPropertySource.class);

		if (text != null) {
			if (messageType != null) {
				String URI = messageType.getNamespaceURI();
				String localPart = messageType.getLocalPart();
				String value = localPart;

				if (URI.equals("http://talrero.com/bpm/TnDoc/2006")) {
					properties.setPropertyValue("inputMessageType",
							messageType);
					ITnDocWrapper tnDoc = ProcessEditorUtils
							.getTnDocForStep(step.getStepModel());
					if (tnDoc != null) {
						value = tnDoc.toString();
					}
				} else {

					if (URI != null && URI.length() > 0) {
						value = URI + ":" + localPart;
					}

					properties.setPropertyValue("inputMessageType",
							messageType);

				}
				// A value of "Unconfigured", in any case and ignoring surrounding spaces, is shown
				// as an empty field.
				if (value.trim().equalsIgnoreCase("Unconfigured")) {
					text.setText("");
				} else {
					text.setText(value);
				}
			} else {
				properties.setPropertyValue("inputMessageType", null);
				text.setText("");
			}
		}
	}

	/**
	 * Both the label and its tooltip are empty unless the step part's model is a publish step.
	 */
	private String getDocumentFieldLabelText() {
		String labelText = "";

		if (step.getModel() instanceof IPublishStep) {
			labelText = Messages.getString("StepPart.properties.doc");
		}

		return labelText;
	}

	private String getDocumentFieldToolTipText() {
		String labelText = "";

		if (step.getModel() instanceof IPublishStep) {
			labelText = Messages.getString("StepPart.properties.doc.tooltip");
		}

		return labelText;
	}
	
	private void disposeComposites() {
		if (documentTextAndButtonComposite!= null && !documentTextAndButtonComposite.isDisposed()) {
			documentTextAndButtonComposite.dispose();
		}
	}
	
	public void refresh() {		
		// Widgets are rebuilt before the property is read, because setValue(QName) only acts once
		// the text field exists.
		disposeComposites();
		showControls();		
		IPropertySource properties = (IPropertySource) step.getAdapter(IPropertySource.class);
		Object value = properties.getPropertyValue("inputMessageType");
		// Only QName values are displayed; null or other types leave the fresh field empty.
		if (value != null && value instanceof QName) {
			QName messageType = (QName) properties.getPropertyValue("inputMessageType");			
			setValue(messageType);
		}
		parent.layout();
	}


	public void setInput(IWorkbenchPart part, ISelection selection) {
		super.setInput(part, selection);
		if (selection instanceof IStructuredSelection) {
			Object input = ((IStructuredSelection) selection).getFirstElement();
			if (input instanceof AbstractStepPart) {
				step = (AbstractStepPart) input;
				page.selectionChanged(part, selection);
				// Unhooks from the previous step model so changes to an earlier selection no
				// longer reach this section.
				if (stepModel != null) {
					stepModel.removePropertyChangeListener(this);
				}
				stepModel = step.getStepModel();
				stepModel.addPropertyChangeListener(this);
			}
		}
	}
	
	public void propertyChange(PropertyChangeEvent evt) {
		// Only the document property marks the editor dirty; other property names are ignored.
		if (evt.getPropertyName().equals("inputMessageType")) {
			if(editor != null){
				editor.setDirty(true);
			}			
		}
	}
}
