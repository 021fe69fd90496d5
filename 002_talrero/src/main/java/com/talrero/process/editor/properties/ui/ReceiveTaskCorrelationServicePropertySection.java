/*
 * Builds a tabbed property section that lets the user choose how a receive step correlates
 * incoming messages: not at all, on a field of the step's output message, or through a named
 * service. setInput captures the selected step and its IInvokeReceiveStep model, and each refresh
 * rebuilds the whole widget group with createUI and then restores the radio state and texts from
 * that model. Widget listeners write straight back into the model, so the model, not the widgets,
 * holds the chosen mode. The field tree is filled lazily by an inner content provider that asks
 * the server, through one cached client, for the fields of each document.
 */
package com.talrero.process.editor.properties.ui;

import com.softwareag.is.floweditor.FlowServiceCreationWizard;
import com.talrero.core.util.StringUtils;
import com.talrero.process.connection.is.IntegrationServerClient;
import com.talrero.process.connection.is.ServerDoc;
import com.talrero.process.connection.is.WmISTypes;
import com.talrero.process.editor.dialogs.ISAssetBrowserDialog;
import com.talrero.process.editor.dialogs.ISNamespaceTree;
import com.talrero.process.editor.figures.AbstractStepPart;
import com.talrero.process.editor.figures.InvokeStepPart;
import com.talrero.process.editor.utils.DataTypeEnum;
import com.talrero.process.editor.utils.IPropertiesConstants;
import com.talrero.process.editor.utils.ProcessEditorUtils;
import com.talrero.process.editor.widgets.ComboTree;
import com.talrero.process.model.IBpdFactory;
import com.talrero.process.model.IBusinessProcessDiagram;
import com.talrero.process.model.IDataItemWrapper;
import com.talrero.process.model.IInvokeReceiveStep;
import com.talrero.process.model.ILogicalDataItem;
import com.talrero.process.model.IReceiveStep;
import com.wm.app.b2b.client.ns.NSNodeStub;
import com.wm.lang.flow.FlowService;
import com.wm.lang.ns.NSService;

import java.util.StringTokenizer;

import javax.xml.namespace.QName;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.views.properties.tabbed.AbstractPropertySection;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

public class ReceiveTaskCorrelationServicePropertySection
	extends AbstractPropertySection
	implements IPropertiesConstants  {

	
	/**
	 * Editing this text changes the model through the modify listener, so code that only displays
	 * a stored name must detach the listener first, as refresh does.
	 */
	private Text correlationServiceId;
	private AbstractStepPart step;
	private TabbedPropertySheetPage page;
	private String COLON = ":";
	private Composite parent;
	private IInvokeReceiveStep receive;
	/**
	 * Joins field path segments in the tree and is matched literally when list indexes are
	 * inserted into a chosen path.
	 */
	private static String SEPERATOR = "/";
	
	/**
	 * Typing or setting a service name switches the step to service correlation and clears any
	 * field name. Clearing the text turns correlation off and disables the view button, since
	 * there is no service left to open.
	 */
	private ModifyListener listener = new ModifyListener() {
		
		@Override
		public void modifyText(ModifyEvent event) {
			receive.setCorrelationServiceName(correlationServiceId.getText());
			receive.setCorrelationFieldName("");
			receive.setUseCorrelation(true);
			fieldButton.setSelection(false);
			serviceButton.setSelection(true);
			notUsedButton.setSelection(false);
			if(correlationServiceId.getText().equals(""))
			{
				receive.setUseCorrelation(false);
				notUsedButton.setSelection(false);
				editButton.setEnabled(false);
			}
			else
			{
				editButton.setEnabled(true);
			}
			
		}
	};
	
	private Button fieldButton;
	private Button serviceButton;
	private Button notUsedButton;
	private ComboTree fieldCombo;
	private Button browseButton;
	private Button editButton;
	private IntegrationServerClient isClient;
	
	/**
	 * Allows just one client lookup per section, so a failed lookup is not retried on every tree
	 * expansion.
	 */
	private boolean reconnect=true;
	
	@Override
	public void createControls(Composite parent,
			TabbedPropertySheetPage tabbedPropertySheetPage) {
		super.createControls(parent, tabbedPropertySheetPage);
		page = tabbedPropertySheetPage;
        // Only the parent and page are kept here; the widgets are built in refresh because their
        // contents depend on the receive model set later by setInput.
        this.parent = parent;
		
	}
	
	/**
	 * Rebuilds every control from scratch, disposing the previous children, so any listener or
	 * field set on old widgets is lost after each call.
	 */
	private void createUI() {

		if (parent != null && !parent.isDisposed()) {
			for (Control child : parent.getChildren()) {
				child.dispose();
			}
		}
		
		// The parent's layout must be a FillLayout; any other layout makes this cast throw
		// ClassCastException.
		FillLayout fLayout = (FillLayout) parent.getLayout();
		fLayout.marginHeight = 10;
		fLayout.marginWidth = 10;
		
		final Group composite = getWidgetFactory().createGroup(
				parent,
				Messages.getString("CorrelationServicePropertySection.correlationGroupLabel"));
		
		composite.setLayout(new GridLayout(5, false));

		notUsedButton = getWidgetFactory().createButton(composite, Messages.getString("CorrelationServicePropertySection.correlationNotUsedLabel"),
                SWT.RADIO);
		GridData gridData = new GridData(SWT.LEFT, SWT.CENTER, false,
				false);
		gridData.horizontalSpan = 5;

		notUsedButton.setLayoutData(gridData);
		// SWT radio buttons also fire on deselection, so this one listener keeps useCorrelation
		// equal to the inverse of this button's state whichever radio the user picks.
		notUsedButton.addSelectionListener(new SelectionListener() {
			
			public void widgetSelected(SelectionEvent e) {
				receive.setUseCorrelation(!notUsedButton.getSelection());
				
			}
			
			public void widgetDefaultSelected(SelectionEvent e) {
				
			}
		});
		
		
		fieldButton = getWidgetFactory().createButton(composite, Messages.getString("CorrelationServicePropertySection.correlationFieldLabel"),
                SWT.RADIO);
		gridData = new GridData(SWT.LEFT, SWT.CENTER, false,
				false);
		fieldButton.setLayoutData(gridData);
		fieldButton.setToolTipText(Messages.getString("CorrelationServicePropertySection.correlationFieldLabel.tooltip"));
		
		
		fieldCombo = new ComboTree(composite, SWT.READ_ONLY | SWT.BORDER,new SubscriptionDocumentContentProvider(),new SubscriptionDocumentLabelProvider());
		fieldCombo.setTreePathSeparator(ReceiveTaskCorrelationServicePropertySection.SEPERATOR);
		fieldCombo.setToolTipText(Messages.getString("CorrelationServicePropertySection.correlationFieldLabel.tooltip"));
		fieldCombo.setBackground(composite.getBackground());
		gridData = new GridData(SWT.FILL, SWT.CENTER, true,
				false);
		gridData.horizontalSpan = 4;
		gridData.heightHint = 4;
		fieldCombo.setLayoutData(gridData);
		fieldCombo.addFocusListener(new FocusListener() {
			
			@Override
			public void focusLost(FocusEvent e) {
				fieldCombo.dropDown(false);
			}
			
			// Only the radio buttons change on focus; the model keeps its old mode until a field
			// is actually chosen in the tree.
			@Override
			public void focusGained(FocusEvent e) {
				//correlate on Field
				fieldButton.setSelection(true);
				serviceButton.setSelection(false);
				notUsedButton.setSelection(false);
				
			}
		});
		
		fieldCombo.addSelectionListener(new SelectionListener() {
			
			public void widgetSelected(SelectionEvent e) {
				if (fieldCombo.getSelection().getData() instanceof IDataItemWrapper) {
					IDataItemWrapper dmWrapper = (IDataItemWrapper) fieldCombo.getSelection().getData();
					// Folder-typed fields are rejected: the combo is cleared and the stored field
					// name emptied, leaving the mode flags as they were.
					if(validateFieldType(dmWrapper))
					{
						String fieldPath = dmWrapper.getFieldPath();
						IDataItemWrapper dmWrapperCur = dmWrapper;
						
						// Mark every list-typed ancestor in the path with its first index
						while (dmWrapperCur != null && dmWrapperCur.getFieldPath()!= null && !dmWrapperCur.getFieldPath().equals("")) { //$NON-NLS-1$
							if (dmWrapperCur.getFieldDimension() > 0 && dmWrapperCur.getFieldName() != null && !dmWrapperCur.getFieldName().equals("")) { //$NON-NLS-1$
								if (fieldPath.startsWith(dmWrapperCur.getFieldName() + ReceiveTaskCorrelationServicePropertySection.SEPERATOR)) {
									fieldPath = fieldPath.replace(dmWrapperCur.getFieldName() + ReceiveTaskCorrelationServicePropertySection.SEPERATOR,
											dmWrapperCur.getFieldName() + "[0]" + ReceiveTaskCorrelationServicePropertySection.SEPERATOR); //$NON-NLS-1$
								} else {
									fieldPath = fieldPath.replace(ReceiveTaskCorrelationServicePropertySection.SEPERATOR + dmWrapperCur.getFieldName()
											+ ReceiveTaskCorrelationServicePropertySection.SEPERATOR, ReceiveTaskCorrelationServicePropertySection.SEPERATOR
											+ dmWrapperCur.getFieldName() + "[0]" + ReceiveTaskCorrelationServicePropertySection.SEPERATOR); //$NON-NLS-1$
								}
							}
							if (dmWrapperCur.getParent() instanceof IDataItemWrapper) {
								dmWrapperCur = (IDataItemWrapper) dmWrapperCur.getParent();
							} else {
								dmWrapperCur = null;
							}
						}
						fieldCombo.setText(fieldPath);
						QName messageType = receive.getOutputMessageType();
						// The tooltip shows the full path, including the message type's local
						// part, which the stored field path leaves out.
						if(messageType!=null &&!messageType.equals(new QName("Unconfigured")))
						{
							fieldCombo.setToolTipText(messageType.getLocalPart()+"/"+fieldPath);
						}
						fieldCombo.dropDown(false);
						// Field and service correlation exclude each other, so choosing a field
						// clears the service name.
						receive.setCorrelationFieldName(fieldPath);
						receive.setUseCorrelation(true);
						receive.setCorrelationServiceName("");
					}
					else
					{
						fieldCombo.select(null);
						receive.setCorrelationFieldName("");
						
					}
					
					
					
				}
				
			}
			
			public void widgetDefaultSelected(SelectionEvent e) {
				
			}
		});
		serviceButton = getWidgetFactory().createButton(composite, Messages.getString("CorrelationServicePropertySection.CorrelationServiceLabel"),
                SWT.RADIO);
		gridData = new GridData(SWT.LEFT, SWT.CENTER, false,
				false);
		serviceButton.setLayoutData(gridData);
		
		correlationServiceId = getWidgetFactory().createText(composite, "");
		correlationServiceId.setToolTipText(Messages.getString("CorrelationServicePropertySection.correlationServiceLabel.tooltip"));
		gridData = new GridData(SWT.FILL, SWT.CENTER, true,
				false);
		correlationServiceId.setLayoutData(gridData);
		correlationServiceId.addModifyListener(listener);
		correlationServiceId.addFocusListener(new FocusListener() {
			
			@Override
			public void focusLost(FocusEvent e) {
				
			}
			
			@Override
			public void focusGained(FocusEvent e) {
				serviceButton.setSelection(true);
				fieldButton.setSelection(false);
				notUsedButton.setSelection(false);
				
			}
		});
		
		browseButton = getWidgetFactory().createButton(composite, Messages.getString("ButtonLabel.browse"), SWT.PUSH);
		gridData = new GridData(SWT.RIGHT, SWT.CENTER, false, false);
		browseButton.setLayoutData(gridData);
		
		
		browseButton.addSelectionListener(new SelectionListener() {

			
			public void widgetSelected(SelectionEvent e) {
				ISAssetBrowserDialog dialog = new ISAssetBrowserDialog(
						composite.getShell(), step.getStepModel().getLogicalServer(),
						ISNamespaceTree.AssetType.IS_SERVICE);
				dialog.setExpansionPath(correlationServiceId.getText());
				dialog.open();
				
				// Both node kinds are handled the same way: the dialog's result text is preferred,
				// falling back to the node's own name. Setting the text goes through the modify
				// listener, which stores the name in the model.
				if ( dialog.getReturnCode() == Window.OK) {

					Object obj = dialog.getSelectedISNode();
					String originURI="";
					if (obj instanceof NSService) {
						NSService svc = (NSService) obj;
			            originURI = svc.getOriginURI();
			            String name = "";
			            if(dialog.getResult()!=null && !dialog.getResult().isEmpty())
			            {
			            	name = dialog.getResult();
			            }
			            else
			            {
			            	name = originURI;
			            }
			            correlationServiceId.setText(name);
			        }
					if(obj instanceof NSNodeStub)
					{
						originURI = ((NSNodeStub)obj).getNSName().getValue();
						String name = "";
			            if(dialog.getResult()!=null && !dialog.getResult().isEmpty())
			            {
			            	name = dialog.getResult();
			            }
			            else
			            {
			            	name = originURI;
			            }
			            correlationServiceId.setText(name);
					}
					
				} 
				
			}
			
			public void widgetDefaultSelected(SelectionEvent e) {
				
			}
		});

		Button newButton = getWidgetFactory().createButton(composite, Messages.getString("ButtonLabel.new"), SWT.PUSH);
		gridData = new GridData(SWT.RIGHT, SWT.CENTER, false, false);
		newButton.setLayoutData(gridData);
		
		
		newButton.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				FlowServiceCreationWizard wizard = new FlowServiceCreationWizard();
                // Initialize wizard.
                wizard.initWithSchema(page.getSite().getWorkbenchWindow().getWorkbench(), step.getStepModel().getLogicalServer(), null, null,null, null, null);

                WizardDialog dialog = new WizardDialog(composite.getShell(),  wizard);
                dialog.open();
                // The new service's namespace name goes into the text box and so, through the
                // modify listener, into the model.
                if (dialog.getReturnCode() == Window.OK) {

                 //get the service and set its name
                   FlowService flow = wizard.getFlowService();
                   String flowName = flow.getNSName().toString();
                correlationServiceId.setText(flowName);
			
                }
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				
			}
		});
		
		editButton = getWidgetFactory().createButton(composite, Messages.getString("ButtonLabel.view"), SWT.PUSH);
		gridData = new GridData(SWT.RIGHT, SWT.CENTER, false, false);
		editButton.setLayoutData(gridData);
		
		
		editButton.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Opens whatever name is currently in the text box, which the modify listener
				// keeps in step with the model.
				ProcessEditorUtils.launchISAssetEditor(step.getStepModel()
						.getLogicalServer(), correlationServiceId.getText(),
						ISNamespaceTree.AssetType.IS_SERVICE);
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				
			}
		});
		
		

	}
	
	
	
	
	/**
	 * Validate the selected Field's type.
	 * 
	 * @param dmWrapper the selected field
	 * @return true if the type is not a folder type.
	 */
	private boolean validateFieldType(IDataItemWrapper dmWrapper) {
		boolean isValid = false;
		isValid = !WmISTypes.isFolder(dmWrapper.getFieldType());
		return isValid;
	}

	/**
	 * Feeds the field tree. The input (the receive step or the string root) yields a single root
	 * item for the output message type, and each document item yields one child wrapper per field
	 * the server reports.
	 */
	private class SubscriptionDocumentContentProvider implements ITreeContentProvider {
		private IBusinessProcessDiagram bpd;
		private IBpdFactory factory;
		/**
		 * One root wrapper and one data item are reused for every root request, so the identity
		 * test against rootItem in getChildren holds.
		 */
		private IDataItemWrapper rootItem;

		private ILogicalDataItem tempDI;

	
		public Object[] getChildren(Object parentElement) {
			if (!(parentElement instanceof IReceiveStep) && !"root".equals(parentElement)) { //$NON-NLS-1$
				if (parentElement instanceof IDataItemWrapper) {
					
					IDataItemWrapper dmWrapper = (IDataItemWrapper) parentElement;
					ILogicalDataItem tempDataItem = dmWrapper.getDataItem();
					// Uses the cached document without reconnecting; if no document comes back the
					// item shows no children.
					ServerDoc serverDoc = ProcessEditorUtils.getCachedServerDocNoReconnect(dmWrapper, bpd, receive.getLogicalServer(),getISClient());
					if (serverDoc == null) {
						return new Object[] {};
					}
					String[] fields = serverDoc.getFieldsNames();
					Object[] children = new Object[fields.length];
					for (int i = 0; i < fields.length; i++) {

						String fieldName = fields[i];
						short isType = serverDoc.getFieldType(fields[i]);
						QName type = WmISTypes.forISTypeShort(isType);
						// Document fields take their type from the record reference name, split at
						// colons into namespace and local part, and any tokens after the second
						// are ignored. For example, a:b:c gives QName(a, b).
						if (WmISTypes.isISDocumentType(type)) {
							StringTokenizer strTokenizer = new StringTokenizer(serverDoc.getRecReferenceQualName(fieldName),
									COLON);
							String namespace = "";//$NON-NLS-1$
							String part = "";//$NON-NLS-1$
							int t = 0;
							while (strTokenizer.hasMoreTokens()) {
								if (t == 0) {
									namespace = strTokenizer.nextToken();
								} else if (t == 1) {
									part = strTokenizer.nextToken();
								}
								t++;
							}
							type = new QName(namespace, part);
						}
						IDataItemWrapper childDmWrapper = factory.newDataItemWrapper();
						childDmWrapper.setDataItem(tempDataItem);
						childDmWrapper.setParent(dmWrapper);
						String fieldPath; 
						// Children of the root get just their own name, so stored paths never
						// start with the message type's name.
						if(dmWrapper == rootItem || !StringUtils.neitherNullNorEmpty(dmWrapper.getFieldPath())){
							fieldPath = fieldName;
						}else{
							fieldPath = dmWrapper.getFieldPath() + "/" + fieldName;
						}
						childDmWrapper.setFieldPath(fieldPath); 
						childDmWrapper.setFieldType(type);
						childDmWrapper.setFieldDimension(serverDoc.getFieldDimension(fieldName));
						childDmWrapper.setRecordRefQualifiedName(ProcessEditorUtils.formatQNameType(type));

						children[i] = childDmWrapper;
					}
					return children;

				}
			} else {
				QName messageType = receive.getOutputMessageType();
				// An unset or Unconfigured message type gives an empty tree, so there is nothing
				// to pick.
				if(messageType != null && !messageType.equals(new QName("Unconfigured"))){
					tempDI.setQName(messageType);
					tempDI.setDisplayName(ProcessEditorUtils.formatQNameType(messageType));
					tempDI.setType(WmISTypes.RECORD_REFERENCE);
					rootItem.setDataItem(tempDI);
					rootItem.setParent(step);
					rootItem.setFieldPath(messageType.getLocalPart());
					rootItem.setFieldType(messageType);
					rootItem.setFieldDimension((short) ILogicalDataItem.DimensionEnum.SINGLE.ordinal());
					rootItem.setRecordRefQualifiedName(ProcessEditorUtils.formatQNameType(messageType));
					
					return new Object[] {rootItem};
				}
			}
			return new Object[] {};
		}

		
		public Object getParent(Object element) {
			return null;
		}

		
		/**
		 * Only folder-typed wrappers can be expanded; any non-wrapper element is treated as
		 * expandable.
		 */
		public boolean hasChildren(Object element) {
			if (element instanceof IDataItemWrapper) {
				IDataItemWrapper wrapper = (IDataItemWrapper) element;
				if(!WmISTypes.isFolder(wrapper.getFieldType())){
					return false;
				}else{
					return true;
				}
			}
			return true;
		}

		
		public Object[] getElements(Object inputElement) {
			return getChildren(inputElement);
		}

		
		public void dispose() {

		}

		
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			// Called when the tree gets new input; it reloads the diagram and factory from the
			// current step and replaces the root wrapper and data item, so it must run before
			// getChildren.
			bpd = receive.getParentContainer().getBusinessProcessDiagram();
			factory = step.getBpdFactory();
			tempDI = factory.newLogicalDataItem();
			rootItem = factory.newDataItemWrapper();
		}
	}
	
	/**
	 * Returns the cached client, looking it up only on the first call. Because reconnect is
	 * cleared before the lookup, a failed lookup leaves the client null for the rest of this
	 * section's life, and its exception is only printed.
	 */
	private IntegrationServerClient getISClient()
	  {
	    if ((this.isClient == null) && (this.reconnect)) {
	      try {
	        this.reconnect = false;
	        this.isClient = ProcessEditorUtils.getISClientByLogicalServer(this.receive.getLogicalServer());
	      }
	      catch (Exception ex) {
	        ex.printStackTrace();
	      }
	    }
	    return this.isClient;
	  }

	private class SubscriptionDocumentLabelProvider extends LabelProvider {
		@Override
		public Image getImage(Object element) {
			if (element instanceof IDataItemWrapper) {
				IDataItemWrapper dataItem = (IDataItemWrapper) element;
				// The stored dimension is used as an index into DimensionEnum, so it has to be a
				// valid ordinal.
				if (ILogicalDataItem.DimensionEnum.values()[dataItem.getFieldDimension()] == ILogicalDataItem.DimensionEnum.LIST) {
					return DataTypeEnum.iconForWmISType(dataItem.getFieldType(), true);
				}
				return DataTypeEnum.iconForWmISType(dataItem.getFieldType());
			}
			return null;
		}

		@Override
		public String getText(Object element) {
			if (element instanceof IDataItemWrapper) {
				return ((IDataItemWrapper) element).getFieldName();
			}
			return null;
		}
	}

	/**
	 * Rebuilds the controls and then restores the mode from the model: a service name wins over a
	 * field name, and when neither is set only the not-used state set just before applies.
	 */
	@Override
	public void refresh() {
		super.refresh();
		createUI();
		parent.redraw();
		if(!receive.useCorrelation())
		{
			fieldButton.setSelection(false);
			serviceButton.setSelection(false);
			notUsedButton.setSelection(true);
			editButton.setEnabled(false);
		}
		
		if(receive.getCorrelationServiceName() !=null && !receive.getCorrelationServiceName().equals(""))
		{
			// Detaching the modify listener here stops the restored text from clearing the stored
			// field name and forcing the mode back to service.
			correlationServiceId.removeModifyListener(listener);
			correlationServiceId.setText(receive.getCorrelationServiceName());
			correlationServiceId.addModifyListener(listener);
			
			fieldButton.setSelection(false);
			serviceButton.setSelection(true);
			notUsedButton.setSelection(false);
			
		}
		else if(receive.getCorrelationFieldName() !=null && !receive.getCorrelationFieldName().equals(""))
		{
			fieldCombo.setText(receive.getCorrelationFieldName());
			QName messageType = receive.getOutputMessageType();
			if(messageType!=null &&!messageType.equals(new QName("Unconfigured")))
			{
				fieldCombo.setToolTipText(messageType.getLocalPart()+"/"+receive.getCorrelationFieldName());
			}
			fieldButton.setSelection(true);
			serviceButton.setSelection(false);
			notUsedButton.setSelection(false);
			
				
		}
		
		parent.layout();
	}

	@Override
	public void setInput(IWorkbenchPart part, ISelection selection) {
		super.setInput(part, selection);

		if (selection instanceof IStructuredSelection) {
			IStructuredSelection ss = (IStructuredSelection) selection;
			Object input = ss.getFirstElement();
			// Only invoke steps whose model is a receive step set receive; other selections keep
			// the previous step and model.
			if (input instanceof InvokeStepPart) {
				step = (InvokeStepPart) input;
				if(step.getStepModel() instanceof IInvokeReceiveStep)
				{
					receive = (IInvokeReceiveStep)step.getStepModel();
				page.selectionChanged(part, selection);
				}
			}
		}
	}
}
