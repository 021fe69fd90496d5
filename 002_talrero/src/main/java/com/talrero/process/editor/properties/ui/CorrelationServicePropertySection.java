/*
 * Lets the user pick how a receive step correlates incoming messages: not at all, by a field of
 * the step's output message document, or by a named Integration Server service. createControls
 * only stores the page and parent, and every refresh rebuilds the controls through createUI and
 * then loads them from the step model, so setInput must have supplied the step before refresh
 * runs. The field picker is a tree combo whose content provider builds wrapper nodes from the
 * output message type and from server document field lists, fetched through a lazily created
 * server client. User edits are written back to the receive step, and every property change the
 * step reports marks the current process dirty.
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
import com.talrero.process.editor.utils.DataTypeEnum;
import com.talrero.process.editor.utils.IPropertiesConstants;
import com.talrero.process.editor.utils.ProcessEditorUtils;
import com.talrero.process.editor.widgets.ComboTree;
import com.talrero.process.model.IBpdFactory;
import com.talrero.process.model.IBusinessProcessDiagram;
import com.talrero.process.model.IDataItemWrapper;
import com.talrero.process.model.ILogicalDataItem;
import com.talrero.process.model.IReceiveStep;
import com.wm.app.b2b.client.ns.NSNodeStub;
import com.wm.lang.flow.FlowService;
import com.wm.lang.ns.NSService;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.StringTokenizer;

import javax.xml.namespace.QName;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.tabbed.AbstractPropertySection;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

/**
 * Registered in setInput as a property change listener on the selected receive step.
 */
public class CorrelationServicePropertySection extends AbstractPropertySection implements
		IPropertiesConstants, PropertyChangeListener {
	/**
	 * Holds the service name; a modify listener writes each change back to the model, so code that
	 * fills it programmatically detaches that listener first.
	 */
	private Text correlationServiceId;
	private AbstractStepPart step;
	private TabbedPropertySheetPage page;
	/**
	 * Used to split a record reference qualified name into namespace and local part in the content
	 * provider.
	 */
	private String COLON = ":";
	/**
	 * Kept so createUI can dispose and rebuild this composite's children on each refresh.
	 */
	private Composite parent;
	private IReceiveStep receive;

	@Override
	public void createControls(final Composite parent,
			final TabbedPropertySheetPage aTabbedPropertySheetPage) {

		// No widgets are built here; they are created in createUI, which refresh calls.
		super.createControls(parent, aTabbedPropertySheetPage);
		this.page = aTabbedPropertySheetPage;
		this.parent = parent;
	}

	/**
	 * Builds the whole group from scratch, so every refresh yields fresh widgets and fields such
	 * as fieldButton point to the new instances.
	 */
	private void createUI() {
		if (this.parent != null && !this.parent.isDisposed()) {
			// Disposing the old children first keeps repeated refresh calls from stacking
			// duplicate controls in the parent.
			for (final Control child : this.parent.getChildren()) {
				child.dispose();
			}
		}
		this.parent.setLayout(new FormLayout());
	
		final Group composite = getWidgetFactory().createGroup(this.parent,"");

		FormData data = new FormData();
		data.top = new FormAttachment(0);
		// The group starts six pixels past FIXED_LABEL_WIDTH, leaving the left strip for the
		// label, which is centred vertically on the group.
		data.left = new FormAttachment(0, FIXED_LABEL_WIDTH + 6);
		data.right = new FormAttachment(100, -5);
		composite.setLayoutData(data);
		composite.setLayout(new FormLayout());

		final CLabel label = getWidgetFactory().createCLabel(this.parent,
				Messages.getString("CorrelationServicePropertySection.correlationGroupLabel")); //$NON-NLS-1$
		label.setAlignment(SWT.RIGHT);
		data = new FormData();
		data.top = new FormAttachment(composite, 0, SWT.CENTER);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(0, FIXED_LABEL_WIDTH);
		label.setLayoutData(data);

		this.notUsedButton = getWidgetFactory()
				.createButton(
						composite,
						Messages.getString("CorrelationServicePropertySection.correlationNotUsedLabel"), SWT.RADIO); //$NON-NLS-1$
		data = new FormData();
		data.top = new FormAttachment(0, 4);
		data.left = new FormAttachment(0, 5);
		this.notUsedButton.setLayoutData(data);
		// Only this radio has a listener, and SWT also sends a selection event to a radio that
		// loses selection, so clicking either other radio runs this handler too and sets
		// useCorrelation to true.
		this.notUsedButton.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetDefaultSelected(final SelectionEvent e) {
				// do nothing here
			}

			@Override
			public void widgetSelected(final SelectionEvent e) {
					CorrelationServicePropertySection.this.receive
							.setUseCorrelation(!CorrelationServicePropertySection.this.notUsedButton
									.getSelection());
			}

		});

		this.fieldButton = getWidgetFactory()
				.createButton(
						composite,
						Messages.getString("CorrelationServicePropertySection.correlationFieldLabel"), SWT.RADIO); //$NON-NLS-1$
		data = new FormData();
		data.top = new FormAttachment(this.notUsedButton, 8);
		data.left = new FormAttachment(0, 5);
		this.fieldButton.setLayoutData(data);
		this.fieldButton
				.setToolTipText(Messages.getString("CorrelationServicePropertySection.correlationFieldLabel.tooltip")); //$NON-NLS-1$

		this.serviceButton = getWidgetFactory()
				.createButton(
						composite,
						Messages.getString("CorrelationServicePropertySection.CorrelationServiceLabel"), SWT.RADIO); //$NON-NLS-1$
		data = new FormData();
		data.top = new FormAttachment(this.fieldButton, 12);
		data.left = new FormAttachment(0, 5);
		this.serviceButton.setLayoutData(data);

		// The combo shows the output message document as a tree, with SEPERATOR joining node names
		// into the displayed path.
		this.fieldCombo = new ComboTree(composite,SWT.READ_ONLY | SWT.BORDER,
				new SubscriptionDocumentContentProvider(),
				new SubscriptionDocumentLabelProvider());
		this.fieldCombo.setTreePathSeparator(SEPERATOR);
		this.fieldCombo
				.setToolTipText(Messages.getString("CorrelationServicePropertySection.correlationFieldLabel.tooltip")); //$NON-NLS-1$		
	    this.fieldCombo.setBackground(composite.getBackground());
		data = new FormData();
		data.top = new FormAttachment(this.fieldButton, 0, SWT.CENTER);
		data.left = new FormAttachment(this.serviceButton, 5);
		data.width = 300;
		data.height=4;
		this.fieldCombo.setLayoutData(data);
 		
		// setSelection does not fire SWT selection events, so focusing the combo only changes the
		// radios visually; the model changes when a field is chosen.
		this.fieldCombo.addFocusListener(new FocusListener() {

			@Override
			public void focusGained(final FocusEvent e) {
				CorrelationServicePropertySection.this.fieldButton
						.setSelection(true);
				CorrelationServicePropertySection.this.serviceButton
						.setSelection(false);
				CorrelationServicePropertySection.this.notUsedButton
						.setSelection(false);
			}

			@Override
			public void focusLost(final FocusEvent e) {
				CorrelationServicePropertySection.this.fieldCombo
						.dropDown(false);
			}
		});

		this.fieldCombo.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetDefaultSelected(final SelectionEvent e) {
			}

			@Override
			public void widgetSelected(final SelectionEvent e) {
				// Selections that are not data item wrappers, such as a node with no wrapper data,
				// are ignored and leave the model unchanged.
				if (CorrelationServicePropertySection.this.fieldCombo
						.getSelection().getData() instanceof IDataItemWrapper) {
					final IDataItemWrapper dmWrapper = (IDataItemWrapper)CorrelationServicePropertySection.this.fieldCombo
							.getSelection().getData();
					// Folder-typed fields such as documents are rejected, so only leaf fields can
					// be correlation keys.
					final boolean isValid = validateFieldType(dmWrapper);
					if (isValid) {
						// The content provider supplies a plain slash-joined path; the loop below
						// walks the wrapper's ancestors and inserts "[0]" after each
						// list-dimension ancestor, e.g. "order/items/sku" with items a list
						// becomes "order/items[0]/sku".
						String fieldPath = dmWrapper.getFieldPath();
						IDataItemWrapper dmWrapperCur = dmWrapper;
						// The walk stops at a wrapper with an empty path or when the parent is not
						// a wrapper. The selected field's own name ends the path with no trailing
						// separator, so a list leaf gets no "[0]".
						while (dmWrapperCur != null && (dmWrapperCur.getFieldPath() != null && !dmWrapperCur.getFieldPath().equals(""))) {
							if(dmWrapperCur.getFieldDimension() > 0 && (dmWrapperCur.getFieldName()!=null && !dmWrapperCur.getFieldName().equals(""))){
								// A name at the very start of the path has no leading separator,
								// so it is matched with only a trailing one. Every other ancestor
								// is matched as "/name/" so that a name that is a suffix of
								// another segment is not changed. For a name at the start only
								// that leading segment is rewritten; for other ancestors
								// String.replace rewrites every occurrence, not only the first.
								if(fieldPath.startsWith(dmWrapperCur.getFieldName()+SEPERATOR))
									fieldPath = dmWrapperCur.getFieldName()+"[0]"+SEPERATOR
											+ fieldPath.substring(dmWrapperCur.getFieldName().length()+SEPERATOR.length());
								else
									fieldPath = fieldPath.replace(
											SEPERATOR+dmWrapperCur.getFieldName()+SEPERATOR,
											SEPERATOR+dmWrapperCur.getFieldName()+"[0]"+SEPERATOR);							
							}
							if(dmWrapperCur.getParent()instanceof IDataItemWrapper)
								dmWrapperCur = (IDataItemWrapper)dmWrapperCur.getParent();
							else
								dmWrapperCur = null;
						}
						
						// update the combo with the new path (from dm)
						CorrelationServicePropertySection.this.fieldCombo
								.setText(fieldPath);
						// A null output message type, or the placeholder QName "Unconfigured",
						// leaves the tooltip unchanged; otherwise the tooltip shows the message
						// type's local part before the field path.
						final QName messageType = CorrelationServicePropertySection.this.receive
								.getOutputMessageType();
						if (messageType != null
								&& !messageType.equals(new QName(
										"Unconfigured"))) {
							CorrelationServicePropertySection.this.fieldCombo
									.setToolTipText(messageType.getLocalPart()
											+ "/" + fieldPath);
						}

						CorrelationServicePropertySection.this.fieldCombo
								.dropDown(false);
						// A field path and a service name are kept mutually exclusive in the
						// model: choosing a field enables correlation and clears the service name.
						final String text = fieldPath;
						CorrelationServicePropertySection.this.receive
								.setCorrelationFieldName(text);
						CorrelationServicePropertySection.this.receive
								.setUseCorrelation(true);
						CorrelationServicePropertySection.this.receive
								.setCorrelationServiceName("");
					} else {
						// An invalid pick clears both the combo and the stored field name, but
						// leaves the useCorrelation flag as it was.
						CorrelationServicePropertySection.this.fieldCombo
								.select(null);
						CorrelationServicePropertySection.this.receive
								.setCorrelationFieldName("");
					}
				}
			}

		});

		// Opens the asset editor for whatever service name is currently typed, on the step's
		// logical server.
		this.editButton = getWidgetFactory().createButton(composite,
				Messages.getString("ButtonLabel.view"), SWT.PUSH); //$NON-NLS-1$
		data = new FormData();
		data.top = new FormAttachment(this.serviceButton, 0, SWT.CENTER);
		data.right = new FormAttachment(100, -5);
		this.editButton.setLayoutData(data);
		this.editButton.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetDefaultSelected(final SelectionEvent e) {
			}

			@Override
			public void widgetSelected(final SelectionEvent e) {
				ProcessEditorUtils.launchISAssetEditor(
						CorrelationServicePropertySection.this.step
								.getStepModel().getLogicalServer(),
						CorrelationServicePropertySection.this.correlationServiceId
								.getText(), ISNamespaceTree.AssetType.IS_SERVICE);
			}

		});

		final Button newButton = getWidgetFactory().createButton(composite,
				Messages.getString("ButtonLabel.new"), SWT.PUSH); //$NON-NLS-1$
		data = new FormData();
		data.top = new FormAttachment(this.serviceButton, 0, SWT.CENTER);
		data.right = new FormAttachment(this.editButton, -5);
		newButton.setLayoutData(data);
		newButton.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetDefaultSelected(final SelectionEvent e) {
			}

			@Override
			public void widgetSelected(final SelectionEvent e) {
				// The wizard gets only the workbench and the step's logical server; the remaining
				// arguments are null.
				final FlowServiceCreationWizard wizard = new FlowServiceCreationWizard();
				wizard.initWithSchema(
						CorrelationServicePropertySection.this.page.getSite()
								.getWorkbenchWindow().getWorkbench(),
						CorrelationServicePropertySection.this.step
								.getStepModel().getLogicalServer(), null, null,
						null, null, null);
				final WizardDialog dialog = new WizardDialog(composite
						.getShell(), wizard);
				dialog.open();
				// Setting the new flow's namespace name into the text fires the modify listener,
				// which stores it in the model.
				if (dialog.getReturnCode() == WizardDialog.OK) {
					final FlowService flow = wizard.getFlowService();
					final String flowName = flow.getNSName().toString();
					CorrelationServicePropertySection.this.correlationServiceId
							.setText(flowName);

				}
			}

		});

		// The browse dialog opens expanded to the current text. On OK, a service or stub node sets
		// the text, preferring the dialog's result string and falling back to the node's origin
		// URI or namespace name when the result is empty.
		this.browseButton = getWidgetFactory().createButton(composite,
				Messages.getString("ButtonLabel.browse"), SWT.PUSH); //$NON-NLS-1$
		data = new FormData();
		data.top = new FormAttachment(this.serviceButton, 0, SWT.CENTER);
		data.right = new FormAttachment(newButton, -5);
		this.browseButton.setLayoutData(data);
		this.browseButton.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetDefaultSelected(final SelectionEvent e) {
			}

			@Override
			public void widgetSelected(final SelectionEvent e) {
				final ISAssetBrowserDialog dialog = new ISAssetBrowserDialog(
						composite.getShell(),
						CorrelationServicePropertySection.this.step
								.getStepModel().getLogicalServer(),
						ISNamespaceTree.AssetType.IS_SERVICE);
				dialog.setExpansionPath(
						CorrelationServicePropertySection.this.correlationServiceId
								.getText());
				dialog.open();
				if (dialog.getReturnCode() == WizardDialog.OK) {

					final Object obj = dialog.getSelectedISNode();

					// check the object type
					String originURI = "";
					// Any other node type leaves the text unchanged.
					if (obj instanceof NSService) {
						final NSService svc = (NSService) obj;
						originURI = svc.getOriginURI();
						String name = "";
						if (dialog.getResult() != null
								&& !dialog.getResult().isEmpty()) {
							name = dialog.getResult();
						} else {
							name = originURI;
						}
						CorrelationServicePropertySection.this.correlationServiceId
								.setText(name);

					}
					if (obj instanceof NSNodeStub) {
						final NSNodeStub stub = (NSNodeStub) obj;
						originURI = stub.getNSName().getValue();
						String name = "";
						if (dialog.getResult() != null
								&& !dialog.getResult().isEmpty()) {
							name = dialog.getResult();
						} else {
							name = originURI;
						}
						CorrelationServicePropertySection.this.correlationServiceId
								.setText(name);
					}

				}
			}

		});

		this.correlationServiceId = getWidgetFactory().createText(composite,
				""); //$NON-NLS-1$
		this.correlationServiceId
				.setToolTipText(Messages
						.getString("CorrelationServicePropertySection.correlationServiceLabel.tooltip")); //$NON-NLS-1$
		data = new FormData();
		data.top = new FormAttachment(this.serviceButton, 0, SWT.CENTER);
		data.left = new FormAttachment(this.serviceButton, 5);
		data.right = new FormAttachment(this.browseButton, -5);
		// The bottom attachment of this text is what gives the group its height, eight pixels
		// below the service row.
		data.bottom = new FormAttachment(100, -8);
		this.correlationServiceId.setLayoutData(data);
		// The same listener instance is detached and re-attached in refresh to load the stored
		// name without writing it back.
		this.correlationServiceId.addModifyListener(this.listener);
		this.correlationServiceId.addFocusListener(new FocusListener() {

			@Override
			public void focusGained(final FocusEvent e) {
				CorrelationServicePropertySection.this.serviceButton
						.setSelection(true);
				CorrelationServicePropertySection.this.fieldButton
						.setSelection(false);
				CorrelationServicePropertySection.this.notUsedButton
						.setSelection(false);
			}

			@Override
			public void focusLost(final FocusEvent e) {
			}
		});
	}

	/**
	 * Returns true exactly when the field type is not a folder type according to WmISTypes; the
	 * selection handler depends on this check.
	 */
	private boolean validateFieldType(final IDataItemWrapper dmWrapper) {
		boolean isValid = false;
		isValid = !WmISTypes.isFolder(dmWrapper.getFieldType());
		return isValid;
	}

	/**
	 * Needs inputChanged to run before getChildren, since the factory, root wrapper and temporary
	 * data item are created there.
	 */
	private class SubscriptionDocumentContentProvider implements
			ITreeContentProvider {
		private IBusinessProcessDiagram bpd;
		private IBpdFactory factory;
		private IDataItemWrapper rootItem;
		private ILogicalDataItem tempDI;

		@Override
		public Object[] getChildren(final Object parentElement) {
			// The viewer input, either the receive step or the string "root", yields the single
			// root wrapper for the output message type, or no elements when that type is null or
			// "Unconfigured".
			if (parentElement instanceof IReceiveStep
					|| "root".equals(parentElement)) {
				final QName messageType = CorrelationServicePropertySection.this.receive
						.getOutputMessageType();
				if (messageType != null
						&& !messageType.equals(new QName("Unconfigured"))) {
					// The same rootItem and tempDI objects are refilled on each call instead of
					// recreated, which keeps the identity check against rootItem below valid.
					this.tempDI.setQName(messageType);
					this.tempDI.setDisplayName(ProcessEditorUtils
							.formatQNameType(messageType));

					this.tempDI.setType(WmISTypes.RECORD_REFERENCE);
					this.rootItem.setDataItem(this.tempDI);
					this.rootItem
							.setParent(CorrelationServicePropertySection.this.step);
					this.rootItem.setFieldPath(messageType.getLocalPart());
					this.rootItem.setFieldType(messageType);
					this.rootItem
							.setFieldDimension((short) ILogicalDataItem.DimensionEnum.SINGLE
									.ordinal());
					this.rootItem.setRecordRefQualifiedName(ProcessEditorUtils
							.formatQNameType(messageType));
					return new Object[] { this.rootItem };
				} else {
					return new Object[0];
				}
			} else if (parentElement instanceof IDataItemWrapper) {
				final IDataItemWrapper dmWrapper = (IDataItemWrapper) parentElement;
				final ILogicalDataItem tempDataItem = dmWrapper.getDataItem();

				// Uses the cached document without reconnecting; when nothing is found, for
				// example because no server client could be created, the node simply has no
				// children.
				final ServerDoc serverDoc = ProcessEditorUtils
						.getCachedServerDocNoReconnect(dmWrapper, this.bpd,
								CorrelationServicePropertySection.this.receive
										.getLogicalServer(),
								getISClient());
				if (serverDoc == null) {
					return new Object[0];
				}
				final String[] fields = serverDoc.getFieldsNames();
				final Object[] children = new Object[fields.length];

				for (int i = 0; i < fields.length; i++) {
					final String fieldName = fields[i];
					final short isType = serverDoc.getFieldType(fields[i]);
					QName type = WmISTypes.forISTypeShort(isType);
					// For document-typed fields the reference name is split on ":", so "a.b:Doc"
					// gives QName("a.b", "Doc"). Tokens past the second are ignored, and a name
					// with no colon yields an empty local part.
					if (WmISTypes.isISDocumentType(type)) {
						final StringTokenizer strTokenizer = new StringTokenizer(
								serverDoc.getRecReferenceQualName(fieldName),
								CorrelationServicePropertySection.this.COLON);
						String namespace = "";
						String part = "";
						int t = 0;
						while (strTokenizer.hasMoreTokens()) {
							if (t == 0)
								namespace = strTokenizer.nextToken();
							else if (t == 1)
								part = strTokenizer.nextToken();
							t++;
						}

						type = new QName(namespace, part);
					}

					// Each child shares its parent's logical data item and links back to the
					// parent wrapper, which the selection handler climbs when adding "[0]"
					// markers.
					final IDataItemWrapper childDmWrapper = this.factory
							.newDataItemWrapper();
					childDmWrapper.setDataItem(tempDataItem);
					childDmWrapper.setParent(dmWrapper);

					String fieldPath;
					// Direct children of the root, or of a wrapper with no path, get just their
					// name, so the message type name never appears in a path; deeper fields
					// append, e.g. parent "order" and field "sku" give "order/sku".
					if (dmWrapper == this.rootItem
							|| !StringUtils.neitherNullNorEmpty(dmWrapper
									.getFieldPath())) {
						fieldPath = fieldName;
					} else {
						// This literal slash must stay equal to SEPERATOR, because the "[0]"
						// insertion searches the path for SEPERATOR.
						fieldPath = dmWrapper.getFieldPath() + "/" + fieldName;
					}

					childDmWrapper.setFieldPath(fieldPath);

					childDmWrapper.setFieldType(type);
					// The dimension set here chooses the list icon in the label provider and
					// triggers the "[0]" insertion for descendants.
					childDmWrapper.setFieldDimension(serverDoc
							.getFieldDimension(fieldName));
					childDmWrapper.setRecordRefQualifiedName(ProcessEditorUtils
							.formatQNameType(type));

					children[i] = childDmWrapper;
				}
				return children;
			}

			return new Object[0];
		}

		@Override
		public Object getParent(final Object element) {
			// Upward navigation is not offered through the viewer; the selection handler reads
			// each wrapper's own getParent instead.
			return null;
		}

		@Override
		public boolean hasChildren(final Object element) {
			// Non-wrapper elements and folder-typed wrappers report children, even though
			// getChildren may still return none for them.
			if (element instanceof IDataItemWrapper) {
				final IDataItemWrapper wrapper = (IDataItemWrapper) element;
				if (!WmISTypes.isFolder(wrapper.getFieldType())) {
					// no children for leaf nodes
					return false;
				}
			}

			return true;
		}

		@Override
		public Object[] getElements(final Object inputElement) {
			return getChildren(inputElement);
		}

		@Override
		public void dispose() {
		}

		@Override
		public void inputChanged(final Viewer viewer, final Object oldInput,
				final Object newInput) {
			// Reads the current receive step and step part, so setInput must have run; fresh root
			// and temporary objects are made on every input change.
			this.bpd = CorrelationServicePropertySection.this.receive
					.getParentContainer().getBusinessProcessDiagram();
			this.factory = CorrelationServicePropertySection.this.step
					.getBpdFactory();
			this.tempDI = this.factory.newLogicalDataItem();
			this.rootItem = this.factory.newDataItemWrapper();
		}
	}

	/**
	 * Creates the client at most once: reconnect is cleared before the attempt, so after a
	 * failure, which is only printed, every later call returns null without retrying.
	 */
	private IntegrationServerClient getISClient() {
		if (this.isClient == null && this.reconnect) {
			try {
				this.reconnect = false;
				this.isClient = ProcessEditorUtils
						.getISClientByLogicalServer(this.receive
								.getLogicalServer());
			} catch (final Exception ex) {
				ex.printStackTrace();
			}
		}
		return this.isClient;
	}

	private class SubscriptionDocumentLabelProvider extends LabelProvider {

		@Override
		public Image getImage(final Object element) {
			if (element instanceof IDataItemWrapper) {
				final IDataItemWrapper dataItem = (IDataItemWrapper) element;
				// The stored dimension is used as an index into DimensionEnum values; LIST selects
				// the list variant of the type icon.
				if (ILogicalDataItem.DimensionEnum.values()[dataItem.getFieldDimension()] == ILogicalDataItem.DimensionEnum.LIST) {
					return DataTypeEnum.iconForWmISType(
							dataItem.getFieldType(), true);
				}
				return DataTypeEnum.iconForWmISType(dataItem.getFieldType());
			}
			return null;
		}

		@Override
		public String getText(final Object element) {
			if (element instanceof IDataItemWrapper) {
				// The tree label is the field name, while the combo text after a choice is the
				// full path set in the selection handler.
				return ((IDataItemWrapper) element).getFieldName();
			}
			return null;
		}
	}

	@Override
	public void refresh() {
		super.refresh();
		// Controls are rebuilt before being filled, so they reflect the model as it is now; the
		// layout call is needed for the new widgets to appear.
		createUI();
		// layout the freshly created controls
		this.parent.layout();
		// When correlation is off, the not-used radio is selected and View is disabled. Otherwise
		// a stored service name takes precedence over a stored field name, and if neither is set
		// no radio is selected.
		if (!this.receive.useCorrelation()) {
			this.fieldButton.setSelection(false);
			this.serviceButton.setSelection(false);
			this.notUsedButton.setSelection(true);
			this.editButton.setEnabled(false);
		} else {
			// service name
			if (this.receive.getCorrelationServiceName() != null
					&& !this.receive.getCorrelationServiceName().equals("")) {
				// Without detaching the listener, loading the name would write it back, clearing
				// the field name and marking the process dirty.
				this.correlationServiceId
						.removeModifyListener(this.listener);
				this.correlationServiceId.setText(this.receive
						.getCorrelationServiceName());
				this.correlationServiceId
						.addModifyListener(this.listener);
				this.fieldButton.setSelection(false);
				this.serviceButton.setSelection(true);
				this.notUsedButton.setSelection(false);
			} else if (this.receive.getCorrelationFieldName() != null
					&& !this.receive.getCorrelationFieldName().equals("")) {
				// field name
				this.fieldCombo
						.setText(this.receive.getCorrelationFieldName());
				// The tooltip uses the same rule as the selection handler: local part of the
				// message type, then "/" and the field path.
				final QName messageType = this.receive.getOutputMessageType();
				if (messageType != null
						&& !messageType.equals(new QName("Unconfigured"))) {
					this.fieldCombo.setToolTipText(messageType.getLocalPart()
							+ "/" + this.receive.getCorrelationFieldName());
				}
				this.fieldButton.setSelection(true);
				this.serviceButton.setSelection(false);
				this.notUsedButton.setSelection(false);
			}
		}

	}

	/**
	 * Only a structured selection whose first element is a step part is used, and its model is
	 * cast to IReceiveStep, so this section assumes it is shown only for receive steps.
	 */
	@Override
	public void setInput(final IWorkbenchPart part, final ISelection selection) {
		super.setInput(part, selection);
		if (selection instanceof IStructuredSelection) {
			final Object input = ((IStructuredSelection) selection)
					.getFirstElement();
			if (input instanceof AbstractStepPart) {
				this.step = (AbstractStepPart) input;
				this.receive = (IReceiveStep) this.step.getStepModel();
				this.receive.addPropertyChangeListener(this);
				this.page.selectionChanged(part, selection);

			}
		}
	}

	/**
	 * Each text change stores the service name through the step's property source, clears the
	 * field name and turns correlation on; an empty name then turns correlation off again and
	 * disables View.
	 */
	private ModifyListener listener = new ModifyListener() {

		@Override
		public void modifyText(final ModifyEvent arg0) {
			final IPropertySource properties = (IPropertySource) CorrelationServicePropertySection.this.step
					.getAdapter(IPropertySource.class);
			properties.setPropertyValue("correlationServiceId",
					CorrelationServicePropertySection.this.correlationServiceId
							.getText());
			CorrelationServicePropertySection.this.receive
					.setCorrelationFieldName("");
			CorrelationServicePropertySection.this.receive
					.setUseCorrelation(true);
			CorrelationServicePropertySection.this.fieldButton.setSelection(false);
			CorrelationServicePropertySection.this.serviceButton.setSelection(true);
			CorrelationServicePropertySection.this.notUsedButton.setSelection(false);
			if(CorrelationServicePropertySection.this.correlationServiceId.getText().equals("")){
				CorrelationServicePropertySection.this.receive
				.setUseCorrelation(false);
				CorrelationServicePropertySection.this.notUsedButton.setSelection(false);
				CorrelationServicePropertySection.this.editButton
				.setEnabled(false);
			}else{
			CorrelationServicePropertySection.this.editButton
					.setEnabled(true);
			}

		}
	};

	private Button fieldButton;
	private Button serviceButton;
	private Button notUsedButton;
	private ComboTree fieldCombo;
	private Button browseButton;
	private Button editButton;
	/**
	 * Cached server client, created on first use by getISClient.
	 */
	private IntegrationServerClient isClient;
	/**
	 * Shared path separator for the combo tree and the "[0]" rewriting; it must match the "/" used
	 * when the content provider builds paths.
	 */
	private static String SEPERATOR = "/";
	/**
	 * One-shot flag that allows only a single attempt to create the server client.
	 */
	private boolean reconnect = true;

	/**
	 * The event is not inspected; every property change of the step marks the current process
	 * dirty.
	 */
	@Override
	public void propertyChange(final PropertyChangeEvent evt) {
		// Any change in property of step
		// sets the process dirty.
		ProcessEditorUtils.setCurrentProcessDirty();
	}
}
