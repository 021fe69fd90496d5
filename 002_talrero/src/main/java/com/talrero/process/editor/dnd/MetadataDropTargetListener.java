/*
 * Turns metadata assets dragged from a catalog view into new steps of a GEF process diagram, or
 * into new settings for the step they land on. handleDrop classifies the first dropped asset by
 * its type membership and runs one setup method, which fills invokeFactory or documentFactory and
 * sets dropType. createTargetRequest then hands that factory to the create request, and
 * super.handleDrop lets GEF create or apply the step. Afterwards the listener compares step
 * snapshots taken before and after the drop, rewrites the target step's model from the factory,
 * and renames it against the label captured in updateTargetEditPart. getLogicalServer resolves the
 * logical server for an asset and may open a dialog; the WSDL, ESBRuleServiceAsset and IS Service
 * setups decline the drop when it returns null.
 */
package com.talrero.process.editor.dnd;

import com.softwareag.is.core.logicalservers.LogicalServer;
import com.softwareag.is.core.servers.ServerConfigurationManager;
import com.softwareag.metadata.api.IMetadataAsset;
import com.softwareag.metadata.api.MetadataException;
import com.softwareag.metadata.eclipse.dnd.MetadataAssetTransfer;
import com.softwareag.metadata.eclipse.query.api.MetadataQuery;
import com.softwareag.metadata.query.api.IQueryConstants;
import com.softwareag.process.common.geometry.Dimension;
import com.softwareag.process.common.geometry.Point;
import com.softwareag.process.eform.extractor.EFormMetaData;
import com.talrero.core.xml.IXmlColor;
import com.talrero.process.connection.is.ISConnectionUtil;
import com.talrero.process.editor.Messages;
import com.talrero.process.editor.ProcessEditor;
import com.talrero.process.editor.dialogs.DndLogicalServerDialog;
import com.talrero.process.editor.dialogs.ISNamespaceChooserDialog;
import com.talrero.process.editor.dialogs.MetadataDndLogicalServerDialog;
import com.talrero.process.editor.figures.AbstractStepPart;
import com.talrero.process.editor.figures.DataDefinitionTransferObjectFactory;
import com.talrero.process.editor.figures.InvokeStepFactory;
import com.talrero.process.editor.figures.InvokeStepPart;
import com.talrero.process.editor.figures.NoneEventStepEditPart;
import com.talrero.process.editor.figures.ReceiveStepFactory;
import com.talrero.process.editor.figures.ReceiveStepPart;
import com.talrero.process.editor.figures.ReplyStepFactory;
import com.talrero.process.editor.utils.ProcessEditorUtils;
import com.talrero.process.editor.wmtde.ITaskInfo;
import com.talrero.process.editor.wmtde.IWmTde;
import com.talrero.process.editor.wmtde.WmTdeUtil;
import com.talrero.process.model.IBpdFactory;
import com.talrero.process.model.IBusinessProcessDiagram;
import com.talrero.process.model.IContainer;
import com.talrero.process.model.IDocumentationProperty;
import com.talrero.process.model.IEvent;
import com.talrero.process.model.IInvokeReceiveStep;
import com.talrero.process.model.IInvokeSendStep;
import com.talrero.process.model.IInvokeStep;
import com.talrero.process.model.ILogicalDataItem;
import com.talrero.process.model.IModelerConstants;
import com.talrero.process.model.IPart;
import com.talrero.process.model.IPool;
import com.talrero.process.model.IPublishStep;
import com.talrero.process.model.IReceiveStep;
import com.talrero.process.model.IReplyStep;
import com.talrero.process.model.IStep;
import com.talrero.process.model.ITnDocWrapper;
import com.talrero.process.model.ITransition;
import com.talrero.process.model.ITransitionSource;
import com.talrero.process.model.ITransitionTarget;
import com.talrero.process.model.IUid;
import com.talrero.process.properties.util.StepSignatureMetadataUtil;
import com.talrero.process.properties.util.StepSignatureUtil;
import com.talrero.process.wsconnectormaker.WsDescriptorMaker;
import com.talrero.sc.metadata.explorer.dnd.BlazeRuleServiceDataTransfer;
import com.talrero.sc.metadata.explorer.dnd.ISDocumentDataTransfer;
import com.talrero.sc.metadata.explorer.dnd.ISServiceDataTransfer;
import com.talrero.sc.metadata.explorer.dnd.ProcessDataTransfer;
import com.talrero.sc.metadata.explorer.dnd.TaskDataTransfer;
import com.talrero.sc.metadata.explorer.dnd.TnDocumentDataTransfer;
import com.talrero.sc.metadata.explorer.dnd.WsdlDataTransfer;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.data.ValuesEmulator;
import com.wm.lang.ns.NSInterface;
import com.wm.lang.ns.NSName;

import java.io.IOException;
import java.net.URL;
import java.security.CodeSource;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.wsdl.WSDLException;
import javax.xml.namespace.QName;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.Request;
import org.eclipse.gef.dnd.TemplateTransferDropTargetListener;
import org.eclipse.gef.requests.CreateRequest;
import org.eclipse.gef.requests.CreationFactory;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.util.TransferDropTargetListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * One instance serves one viewer. Its drop type, factories and step snapshots are shared between
 * the drag callbacks and handleDrop, so the setup methods must run before super.handleDrop reads
 * them.
 */
@SuppressWarnings({"unchecked","deprecation"})
public class MetadataDropTargetListener extends TemplateTransferDropTargetListener implements TransferDropTargetListener {
	
	// SERVICE_DROP routes step creation through invokeFactory and ISDOCUMENT_DROP through
	// documentFactory; UNKNOWN makes createTargetRequest build a request without a factory.
	private static enum DropType { UNKNOWN, SERVICE_DROP, ISDOCUMENT_DROP, WSDL_DROP }
	
	
	// Replaced by each service-type setup method and kept afterwards, so it holds the settings of
	// the last service drop until the next one replaces it.
	InvokeStepFactory invokeFactory;
	// Replaced by each document setup method; createTargetRequest creates one when a document drop
	// finds it null.
	ReceiveStepFactory documentFactory;
	DataDefinitionTransferObjectFactory dataFactory = new DataDefinitionTransferObjectFactory();
	EditPartViewer viewer;
	// Set by the setup methods before super.handleDrop and read by createTargetRequest, getFactory
	// and the post-drop steps; handleDrop puts it back to UNKNOWN at its end.
	protected DropType dropType = DropType.UNKNOWN;
	private IBpdFactory bpdFactory;
	
	protected ProcessEditor processEditor = null;
	// Label text of the step last under the cursor, handed to DndUtil.autoRenameStep after the
	// drop; it is not cleared when the cursor moves off a step.
	private String originalStepName = null;
	
	// Snapshots of every pool's steps before and after super.handleDrop;
	// StepSignatureUtil.getAddedStep compares the two to find the step that the drop created.
	private Vector<IStep> oldSteps = null;
	private Vector<IStep> newSteps = null;
	
	// Registers MetadataAssetTransfer as the only accepted transfer and keeps the viewer and
	// editor, which later supply dialog shells and the diagram.
	public MetadataDropTargetListener(EditPartViewer viewer, IBpdFactory bpdFactory, ProcessEditor editor) {
		super(viewer);
		setTransfer(MetadataAssetTransfer.getInstance());
		oldSteps = new Vector<IStep>();
		newSteps = new Vector<IStep>();
		this.setBpdFactory(bpdFactory);
		this.viewer = viewer;
		this.processEditor = editor;
		// Prints where javax.wsdl.WSDLException was loaded from, first as the class file's
		// resource URL and then as its protection domain's code source, to show which library
		// supplies the WSDL classes.
		Class klass = javax.wsdl.WSDLException.class;
		URL location = klass.getResource('/' + klass.getName().replace('.', '/') + ".class");
		System.out.println("com.talrero.process.editor.dnd.MetadataDropTargetListener LOADS javax.wsdl.WSDLException from "+location);
		CodeSource codeSource = klass.getProtectionDomain().getCodeSource();
		// getCodeSource can return null, for example for classes from the bootstrap loader, so the
		// second line is printed only when a code source exists.
		if (codeSource != null) {
          URL url1 = codeSource.getLocation();
          System.out.println("com.talrero.process.editor.dnd.MetadataDropTargetListener LOADS javax.wsdl.WSDLException from "+url1);
		}
	}
	
	/**
	 * @see org.eclipse.gef.dnd.AbstractTransferDropTargetListener#getFactory(Object)
	 */
	protected CreationFactory getFactory(Object template) {
		// Palette templates are matched first, each by a fixed string with the constant on the
		// left, so a null template simply fails every test. Any other template lets the current
		// dropType pick the cached service or document factory, and UNKNOWN or null gets a fresh
		// InvokeStepFactory.
		if ("EmptyStep".equals(template)) //$NON-NLS-1$
			return new InvokeStepFactory(this.bpdFactory);
		if ("StartStep".equals(template)) //$NON-NLS-1$
			return new ReceiveStepFactory(this.bpdFactory);
		if ("EndStep".equals(template)) //$NON-NLS-1$
			return new ReplyStepFactory(this.bpdFactory);
		if (this.dropType == DropType.SERVICE_DROP)
			return this.invokeFactory;
		else if (this.dropType == DropType.ISDOCUMENT_DROP)
			return this.documentFactory;
		else
			return new InvokeStepFactory(this.bpdFactory);
			
	}
	
	@Override
	protected void updateTargetEditPart() {
		// The superclass chooses the edit part under the cursor first; the step label is then read
		// from that result.
		super.updateTargetEditPart();
	
		if (this.getTargetEditPart() instanceof AbstractStepPart) {
			AbstractStepPart originalStep = (AbstractStepPart) this.getTargetEditPart();
			
			// A step part with a null label leaves originalStepName holding its earlier value.
			if (originalStep.getLabel() != null) {
				this.originalStepName = originalStep.getLabel().getText();
			}
		}
	}

	// Only the location follows the cursor; the factory was fixed when the request was created, so
	// changing dropType afterwards does not alter an existing request.
	@Override
	protected void updateTargetRequest() {
	    ((CreateRequest) getTargetRequest()).setLocation(getDropLocation());
	}
	
	@Override
	protected Request createTargetRequest() {
		// For SERVICE_DROP the request gets whatever invokeFactory holds at this moment; for
		// UNKNOWN or null no factory is set at all.
		CreateRequest request = new CreateRequest();
		if (this.dropType == DropType.SERVICE_DROP) {
			request.setFactory(this.invokeFactory);
		}
		else if (this.dropType == DropType.ISDOCUMENT_DROP) {
			// A document drop that finds no factory gets a fresh ReceiveStepFactory, so the
			// request always carries one.
			if (documentFactory==null) {
				documentFactory = new ReceiveStepFactory(processEditor, bpdFactory);
			}
			request.setFactory(this.documentFactory);
		}
		return request;
	}

	@Override
	protected void handleDragOver() {
		// Forcing DROP_COPY before the superclass runs makes every drag-over report a copy
		// operation rather than a move.
		this.getCurrentEvent().detail = DND.DROP_COPY;
		
		super.handleDragOver();
			
	}
	
	@Override
	protected void handleDrop() {
		boolean doDrop = false;
		
		// Fresh vectors on every drop, so the before/after comparison sees only the steps of this
		// drop.
		this.oldSteps = new Vector<IStep>();
		this.newSteps = new Vector<IStep>();
		
		// Taken before any setup dialog or model change; the matching after-snapshot is taken into
		// newSteps once super.handleDrop has run.
		this.populateStepId(this.oldSteps, this.processEditor.getBusinessProcessDiagram());
		time("start");
		// Only the first asset of the dropped array is used; the cast relies on the data arriving
		// through MetadataAssetTransfer as IMetadataAsset[].
		IMetadataAsset node = ((IMetadataAsset[])this.getCurrentEvent().data)[0];
		time("getCurrentEvent");
	
		// The membership tests run in this order and the first match wins, so an asset that is
		// both an ESBRuleServiceAsset and an IS Service is set up as a rule service.
		if (node.isMemberOf("BPMEForm")) {
			time("isMemberOf");
			doDrop = this.setupEFormDocumentDrop(node);
			time("setupEFormDocumentDrop");
		} else if (node.isMemberOf("IS Type Definition")) {
			time("isMemberOf");
			doDrop = this.setupISDocumentDrop(node);
			time("setupISDocumentDrop");
		}else if(node.isMemberOf("ESBRuleServiceAsset")){
			time("isMemberOf");
			doDrop = setupBlazeRuleServiceDrop(node);
			time("setupBlazeRuleServiceDrop");
		} else if (node.isMemberOf("IS Service")) {
			time("isMemberOf");
			doDrop = this.setupISServiceDrop(node);
			time("setupISServiceDrop");
		} else if (node.isMemberOf("ESBWSDAsset")) {
			time("isMemberOf");
			doDrop = this.setupWsdlDrop(node);
			time("setupWsdlDrop");
		} else if (node.isMemberOf("CAFTaskType")) {
			time("isMemberOf");
			doDrop = this.setupTaskDrop(node);
			time("setupTaskDrop");
		} else if (node.isMemberOf("BPMProcess")) {
			time("isMemberOf");
			doDrop = this.setupReferencedProcessDrop(node);
			time("setupReferencedProcessDrop");
		} else if (node.isMemberOf("TNDocumentType")) {
			time("isMemberOf");
			doDrop = this.setupTnDocumentDrop(node);
			time("setupReferencedProcessDrop");
		} else { // unknown!
			time("isMemberOf");
			// An asset of none of these types leaves dropType null and returns before the reset at
			// the end, creating nothing.
			dropType = null; 
			time("no drop");
			return;
		}
				
		// When a setup declined, for example after a cancelled dialog, nothing is created and only
		// dropType is reset.
		if(doDrop) {
			time("handleDrop");
			// Creates the step through the request's factory, or applies it to the target; every
			// check below works on the model as it stands after this call.
			super.handleDrop();

			// The after-snapshot; getAddedStep later compares it with oldSteps.
			populateStepId(this.newSteps, this.processEditor.getBusinessProcessDiagram());
			// targetPart is read once here. createReceiveForNoneEvent may later replace the target
			// edit part, but the checks below that use targetPart still see the original part.
			EditPart targetPart = this.getTargetEditPart();
			// invokeFactory keeps its value from earlier drops, so only a service drop runs this
			// reconfiguration of an invoke step.
			if(dropType == DropType.SERVICE_DROP && invokeFactory != null && targetPart != null && (targetPart instanceof InvokeStepPart)) {
				this.reconfigureInvokeStep(targetPart);
			}

			// A document dropped on a none event replaces that event with a receive step built by
			// documentFactory, keeping its event type, transitions and layout.
			if(dropType == DropType.ISDOCUMENT_DROP && documentFactory != null && targetPart instanceof NoneEventStepEditPart) {
				createReceiveForNoneEvent(targetPart);
			}
			
			if(dropType == DropType.ISDOCUMENT_DROP && documentFactory != null) {
				if(targetPart instanceof InvokeStepPart){
					IInvokeStep invokeStepModel = (IInvokeStep)((InvokeStepPart)targetPart).getStepModel();
					// A manual invoke target combined with an IS Type Definition asset ends the
					// drop here, before the logical server, reconfiguration, renaming and the
					// final dropType reset.
					if(invokeStepModel.getInvokeType().equals(IInvokeStep.InvokeType.MANUAL)
							&& node.getTypes().contains("IS Type Definition") ) {
						return;
					}
				}
				// Document drops resolve their logical server only now, after the step exists;
				// getLogicalServer may open a dialog and returns null when it is cancelled.
				documentFactory.setLogicalServer(getLogicalServer(node));
			}
			
			if(dropType == DropType.ISDOCUMENT_DROP && documentFactory != null && targetPart instanceof ReceiveStepPart){				
				QName doc = documentFactory.getOutputMessageType();							
				IStep model = ((ReceiveStepPart)targetPart).getStepModel();
				// A TN document is recognised by its fixed output namespace. Its wrapper is cached
				// in the diagram under the logical server joined directly to the document id, e.g.
				// server LS1 and id D7 give the key LS1D7.
				if(doc.getNamespaceURI().equals("http://talrero.com/bpm/TnDoc/2006")){
			        String tnDocId = documentFactory.getOutputMessageType().getLocalPart();			        
			        String displayName = documentFactory.getDocDisplayName();
			        String logicalServer = model.getLogicalServer();
			        String tnKey = logicalServer + tnDocId;
			        ITnDocWrapper tnDoc = model.getParentContainer().getBpdFactory().newTnDocWrapper();
			        tnDoc.setName(displayName);
			        tnDoc.setId(tnDocId);
			        tnDoc.setLogicalServer(logicalServer);
			        model.getParentContainer().getBusinessProcessDiagram().cacheTnDoc(tnKey, tnDoc);
				}
			}					
			
			// Read again after a possible replacement in createReceiveForNoneEvent, so the
			// reconfiguration below acts on the new receive step.
			EditPart targetEditPart = this.getTargetEditPart();
			if (dropType == DropType.ISDOCUMENT_DROP && targetEditPart != null && documentFactory!=null) {
				Object model = targetEditPart.getModel();
				// The instanceof tests run in this order, so a model that implements several of
				// these interfaces gets only the first matching handler.
				if (model instanceof IPublishStep) {
					reconfigurePublishStep((IPublishStep) model);
				} 
				else if(model instanceof IReplyStep){
					reconfigureReplyStep((IReplyStep) model);					
				}
				else if (model instanceof IReceiveStep) {
					reconfigureEFormStep((IReceiveStep) model);
				}else if(model instanceof IInvokeStep){	
					// find the step added by the drop
					IStep step =StepSignatureUtil.getAddedStep(this.oldSteps, this.newSteps);
					// When the target is an invoke step, the document creates a separate step;
					// only an added step that is an IReceiveStep is reconfigured, and a null
					// result is ignored.
					if(step != null){
						if( step instanceof IReceiveStep){
							reconfigureEFormStep((IReceiveStep) step);
						}
					}
				}					
			}
				
			// The current target may differ from the part the label came from when
			// createReceiveForNoneEvent has replaced it.
			DndUtil.autoRenameStep(this.getTargetEditPart(), this.originalStepName);			
		}
		// Reset so the next drag starts without this drop's type; the factories themselves are
		// kept.
		this.dropType = DropType.UNKNOWN;
	}
	
	// Overwrites an existing invoke step with the identity, server, container and data items
	// prepared by the last service setup, and sets both message types to the placeholder QName
	// Unconfigured, so the step keeps no signature from its previous service.
	private void reconfigureInvokeStep(EditPart targetPart){
		((IInvokeStep)targetPart.getModel()).setInvokeId(invokeFactory.getInvokeId());
		((IInvokeStep)targetPart.getModel()).setLogicalServer(invokeFactory.getLogicalServer());
		((IInvokeStep)targetPart.getModel()).setInvokeName(invokeFactory.getInvokeName());
		((IInvokeStep)targetPart.getModel()).setName(invokeFactory.getLabel());
		((IInvokeStep)targetPart.getModel()).setInvokeContainer(invokeFactory.getInvokeContainer());
		
		((IInvokeStep)targetPart.getModel()).setInputMessageType(new QName("Unconfigured"));
		((IInvokeStep)targetPart.getModel()).setOutputMessageType(new QName("Unconfigured"));

		((IInvokeStep)targetPart.getModel()).setInputLogicalDataList(invokeFactory.getInputLogicalDataItems());
		((IInvokeStep)targetPart.getModel()).setOutputLogicalDataList(invokeFactory.getOutputLogicalDataItems());
	}
	
	// Applies documentFactory to a receive-type step: e-form settings when metadata exists, then
	// the output message type, one more output data item, and a name built from a prefix chosen by
	// the step's kind.
	private void reconfigureEFormStep(IReceiveStep model) {
		
		EFormMetaData metadata = (EFormMetaData)documentFactory.getEFormMetaData();
		QName doc = documentFactory.getOutputMessageType();
		if(metadata != null) {
			model.setEFormTemplate(metadata.getName());
			model.setIsEform(true);
			// The source path is read from the metadata IData by its qualified key; a path
			// containing the text file is not stored as the repository friendly name.
			String eformPath = ValuesEmulator.getString((IData) documentFactory.getEFormMetaData(),
					"{http://namespaces.softwareag.com/webMethods/metadata}sourcePath");
			if(!eformPath.contains("file")){
				model.setEFormContentRepositoryFriendlyName(eformPath);				
			}
		} else {
			// Without metadata any earlier e-form template is cleared and the e-form flag turned
			// off.
			model.setEFormTemplate("");
			model.setIsEform(false);
		}
		String prefix = Messages.getString("ReceiveStep.labelPrefix");  //$NON-NLS-1$
		model.setOutputMessageType(doc);
		// The item goes through addOutputLogicalData rather than through a list setter.
		model.addOutputLogicalData(documentFactory.getOutputLogicalDataItem());
		// Prefix choice: the invoke-receive and invoke-send subtypes come first, then the event
		// type; intermediate throw and end share one prefix, intermediate catch has another, and
		// anything else keeps the receive prefix.
		if(model instanceof IInvokeReceiveStep) {
			prefix = Messages.getString("DropTargetListener.InvokeReceive");
		} else if(model instanceof IInvokeSendStep) {
			prefix =  Messages.getString("DropTargetListener.InvokeSend");
		} else if(model.getEventType().equals(IEvent.EventType.INTERMEDIATE_THROW) ||
			model.getEventType().equals(IEvent.EventType.END)) {
			prefix = Messages.getString("ISDataProviderDropTargetListener.15");
		} else if(model.getEventType().equals(IEvent.EventType.INTERMEDIATE_CATCH)) {
			prefix =  Messages.getString("ISDataProviderDropTargetListener.catch");
		}
		// With the label preference off, a plain event gets an empty name; invoke steps take the
		// else branch and are named regardless.
		if(!ProcessEditorUtils.getShowEventGatewayLabelPreference() && model instanceof IEvent && !(model instanceof IInvokeStep)) {
			model.setName("");
		} else {
			// TN documents use the display name because their local part holds the id; others use
			// the QName local part, e.g. prefix P with local part Order gives the name P Order.
			if (documentFactory.getDocumentType()==IReceiveStep.DocumentType.TN) {
				model.setName(prefix + " " + documentFactory.getDocDisplayName());  //$NON-NLS-1$
			}
			else {
				model.setName(prefix + " " + doc.getLocalPart());  //$NON-NLS-1$
			}
		}
	}

	// Sets up a web-service invoke from a WSDL asset: it resolves the logical server, tests the
	// connection, lets the user pick a port type and operation, reuses a matching connector or
	// creates one in a namespace the user chooses, then stores the connector name and the asset's
	// data items in invokeFactory.
	private boolean setupWsdlDrop(IMetadataAsset node) {
		boolean doDrop = false;
		
		// dropType and a new factory are set before any check; when the drop is declined,
		// handleDrop still resets dropType.
		this.dropType = DropType.SERVICE_DROP;
		this.invokeFactory = new InvokeStepFactory(bpdFactory);
		String logSvrName = this.getLogicalServer(node);
		this.invokeFactory.setLogicalServer(logSvrName);
		// No logical server, for example after a cancelled dialog, declines before the location
		// and type are set.
		if (logSvrName == null)
			return doDrop;
		WsdlDataTransfer wsdlDataTransfer = new WsdlDataTransfer(node);
	
		Shell shell = this.viewer.getControl().getShell();
		try {
			URL url = new URL(wsdlDataTransfer.getInvokeLocation());
			ServerConfigurationManager.HostPort server = ServerConfigurationManager.getHostPortForLogicalServer(logSvrName);
			// A failed connection test declines the drop before the user is asked for a port type.
			if (!WsDescriptorMaker.testISConnection(shell, logSvrName, server.host, server.port))
				return doDrop;
			
	        WsDescriptorMaker.PortTypeOperation pto = WsDescriptorMaker.userChoosePortTypeOperation(shell, url);
			String wsdFolder = DndUtil.getISInterface(node);
			String wsdName = WsDescriptorMaker.getDescriptorNameFromURL(url);
			
			// A connector already on the server for this port type, operation, folder and
			// descriptor name is reused; null means none was found.
			NSName wscName = WsDescriptorMaker.getWsConnectorName(server.host, server.port, pto.portType, pto.operation, wsdFolder, wsdName);
			if (wscName == null) {
				// create a new wsconnector
				IBusinessProcessDiagram bpd = this.processEditor.getBusinessProcessDiagram();
				String processName = bpd.getProcessName();
				// An empty or missing process name falls back to the process id.
				if (processName == null || processName.length() == 0)
					processName = bpd.getProcessId();
				String processVersion = bpd.getProcessVersion();
				String packageName = bpd.getPackageName();
				// The default folder is name.nameVersion.server made namespace-safe, e.g. Ord, 2
				// and LS give Ord.Ord2.LS before encoding; it only preselects the chooser.
				String folder = WsDescriptorMaker.encodeStringISNamespaceSafe(processName + "." + 
						processName + processVersion + "." + 
						logSvrName);
				NSInterface inf = openISNamespaceChooser(shell, logSvrName, packageName, folder);
				// Cancelling the namespace chooser declines the drop without creating a connector.
				if (inf == null)
					return doDrop;
				// The package and folder the user chose replace the defaults for the new
				// descriptor.
				packageName = inf.getPackage().getName();
				folder = inf.getNSName().getFullName();
				wscName = WsDescriptorMaker.makeWebServiceDescriptor(shell, url, packageName, folder, wsdName, server.host, server.port, pto.portType, pto.operation);
			}
			
			// Only a connector name, found or newly made, lets the drop go ahead; the step label
			// becomes the chosen operation.
			if (wscName != null)
			{
				invokeFactory.setInvokeId(wscName.getFullName());
				invokeFactory.setLabel(pto.operation);
				
				// get the logical data items
				invokeFactory.setInputLogicalDataItems(StepSignatureMetadataUtil.getLogicalDataItems(true, node, this.bpdFactory));
	            invokeFactory.setOutputLogicalDataItems(StepSignatureMetadataUtil.getLogicalDataItems(false, node, this.bpdFactory));
	            
	            doDrop = true;
			}
			
		} catch (WSDLException e) {
			// A WSDLException shows the no-access message with the WSDL location.
			e.printStackTrace();
			MessageDialog.openError(shell, Messages.getString("ProcessEditor.WsdlDnd.errorTitle"), new String(Messages.getString("ProcessEditor.WsdlDnd.noWsdlAccess", wsdlDataTransfer.getInvokeLocation())));
		} 
		catch (IOException e) {
			// An IOException, which includes a malformed URL, shows the no-access message when a
			// location exists and otherwise reports that none was specified.
			e.printStackTrace();
			String resourceUri = wsdlDataTransfer.getInvokeLocation();
			if (resourceUri != null && resourceUri.length() > 0) {
				MessageDialog.openError(shell, Messages.getString("ProcessEditor.WsdlDnd.errorTitle"), new String(Messages.getString("ProcessEditor.WsdlDnd.noWsdlAccess", wsdlDataTransfer.getInvokeLocation())));
			}
			else {
				MessageDialog.openError(shell, Messages.getString("ProcessEditor.WsdlDnd.errorTitle"), new String(Messages.getString("ProcessEditor.WsdlDnd.noWsdlSpecified")));
			}
		}
		
		// set the location
		invokeFactory.setInvokeLocation(wsdlDataTransfer.getInvokeLocation());
		// Location and WEBSERVICE type are set after the try block, so they are set whether or not
		// the connector was found or created.
		invokeFactory.setType(IInvokeStep.InvokeType.WEBSERVICE);
	

		return doDrop;
	}
	
	// Configures a RULE invoke from the asset's repository, project, path and service name; the
	// invoke id is path:service, e.g. path r/x and service S give r/x:S, and the rule project
	// folder goes into the extended properties. It declines only when no logical server resolves.
	private boolean setupBlazeRuleServiceDrop(IMetadataAsset node) {
		boolean doDrop = false;
		
		this.dropType = DropType.SERVICE_DROP;
		this.invokeFactory = new InvokeStepFactory(bpdFactory);
		this.invokeFactory.setLogicalServer(getLogicalServer(node));
		if(invokeFactory.getLogicalServer()!=null){
			BlazeRuleServiceDataTransfer rulesvcDataTransfer = new BlazeRuleServiceDataTransfer(node);
			this.invokeFactory.setType(IInvokeStep.InvokeType.RULE);
			
			this.invokeFactory.setInvokeLocation(rulesvcDataTransfer.getRepository());
			this.invokeFactory.setInvokeContainer(rulesvcDataTransfer.getProject());
			invokeFactory.setInvokeId(rulesvcDataTransfer.getPath() + ":" + rulesvcDataTransfer.getServiceName().toString());
			invokeFactory.setInvokeName(rulesvcDataTransfer.getServiceName().toString());
			invokeFactory.setLabel(rulesvcDataTransfer.getLabel());
			
			invokeFactory.setInputMessageType(new QName("Unconfigured"));
			invokeFactory.setOutputMessageType(new QName("Unconfigured"));
			
			Map<String,String> extProps = new HashMap<String,String>();
			extProps.put("ruleProjectFolder", rulesvcDataTransfer.getFolder());
						
			invokeFactory.setExtendedProperties(extProps);
			
			// get the logical data items
			invokeFactory.setInputLogicalDataItems(StepSignatureMetadataUtil.getLogicalDataItems(true, node, this.bpdFactory));
            invokeFactory.setOutputLogicalDataItems(StepSignatureMetadataUtil.getLogicalDataItems(false, node, this.bpdFactory));
			doDrop = true;
		}
		
		return doDrop;
	}	
	
	private boolean setupISWSConnectorDrop(IMetadataAsset node) {
		
		boolean doDrop = this.setupISServiceDrop(node);
		invokeFactory.setType(IInvokeStep.InvokeType.WEBSERVICE);
		return doDrop;
	}
	
	
	// Configures an ISSERVICE invoke once a logical server resolves: placeholder message types,
	// and input and output data items read from the asset's signature.
	private boolean setupISServiceDrop(IMetadataAsset node) { // also for wsconnector
		boolean doDrop = false;
		
		this.dropType = DropType.SERVICE_DROP;
		this.invokeFactory = new InvokeStepFactory(bpdFactory);
		
		this.invokeFactory.setLogicalServer(getLogicalServer(node));
		if(invokeFactory.getLogicalServer()!=null){
		
			ISServiceDataTransfer issvcDataTransfer = new ISServiceDataTransfer(node);
	
	        this.invokeFactory.setType(IInvokeStep.InvokeType.ISSERVICE);
			// The id joins path and service name with a colon, e.g. a.b and svc give a.b:svc,
			// while the container holds the path alone.
			invokeFactory.setInvokeId(issvcDataTransfer.getPath() + ":" + issvcDataTransfer.getServiceName().toString());
			invokeFactory.setInvokeName(issvcDataTransfer.getServiceName().toString());
			invokeFactory.setLabel(issvcDataTransfer.getLabel());
			invokeFactory.setInvokeContainer(issvcDataTransfer.getPath());
			
			invokeFactory.setInputMessageType(new QName("Unconfigured"));
			invokeFactory.setOutputMessageType(new QName("Unconfigured"));
			
			time("initial service setup");
			
			// get the logical data items
			invokeFactory.setInputLogicalDataItems(StepSignatureMetadataUtil.getLogicalDataItems(true, node, this.bpdFactory));
			
			time("get inputs");
			
            invokeFactory.setOutputLogicalDataItems(StepSignatureMetadataUtil.getLogicalDataItems(false, node,  this.bpdFactory));
			
			time("get outputs");
			
			doDrop = true;
		}
		
		return doDrop;
	}
	
	// Configures a TASK invoke without resolving a logical server, so it returns true unless a
	// call throws; the container comes from the task project found through the WmTde extension.
	private boolean setupTaskDrop(IMetadataAsset node) {
		boolean doDrop = false;
		
		this.dropType = DropType.SERVICE_DROP;
		this.invokeFactory = new InvokeStepFactory(bpdFactory);
		
		TaskDataTransfer taskDataTransfer = new TaskDataTransfer(node);
		IWmTde wmTde = WmTdeUtil.getWmTdeExtension();
		ITaskInfo taskInfo = wmTde.getTaskInfo(taskDataTransfer.getTaskId());
		invokeFactory.setInvokeContainer(taskInfo.getTaskProject().toString());
	
        this.invokeFactory.setType(IInvokeStep.InvokeType.TASK);
		invokeFactory.setInvokeId(taskDataTransfer.getTaskId());
		invokeFactory.setLabel(taskDataTransfer.getLabel());
		invokeFactory.setInvokeName(taskDataTransfer.getTaskName());
		invokeFactory.setInputMessageType(new QName("Unconfigured"));
		invokeFactory.setOutputMessageType(new QName("Unconfigured"));
        invokeFactory.setInputLogicalDataItems(StepSignatureMetadataUtil.getLogicalDataItems(true, node, this.bpdFactory));
        invokeFactory.setOutputLogicalDataItems(StepSignatureMetadataUtil.getLogicalDataItems(false, node,  this.bpdFactory));
        
        // add task-specific data
    	List<ILogicalDataItem> inputs = invokeFactory.getInputLogicalDataItems();
    	// Two environment items named from the task label are added to the lists the factory
    	// returns, e.g. label Approve gives ApproveInputEnv and ApproveOutputEnv.
    	ILogicalDataItem dataItem = this.bpdFactory.newLogicalDataItem();
    	String inputEnvName = taskDataTransfer.getLabel()+"InputEnv";
    	dataItem.setDisplayName(inputEnvName);
    	dataItem.setLogicalDataItemName(inputEnvName);
    	dataItem.setType(IModelerConstants.TASK_ENV_INPUT_TYPE);
    	inputs.add(dataItem);
    	
    	List<ILogicalDataItem> outputs = invokeFactory.getOutputLogicalDataItems();
    	dataItem = this.bpdFactory.newLogicalDataItem();
    	String outputEnvName = taskDataTransfer.getLabel()+"OutputEnv";
    	dataItem.setDisplayName(outputEnvName);
    	dataItem.setLogicalDataItemName(outputEnvName);
    	dataItem.setType(IModelerConstants.TASK_ENV_OUTPUT_TYPE);
    	outputs.add(dataItem);
        
        doDrop = true;
		
		return doDrop;
	}
	
	// Configures a REFPROCESS invoke from a process asset: its parameters become data items, and
	// the extended properties record a lone input or output part and the names of the process's
	// none and message start events. It returns true unless a call throws.
	private boolean setupReferencedProcessDrop(IMetadataAsset node) {
		boolean doDrop = false;
		
		this.dropType = DropType.SERVICE_DROP;
		this.invokeFactory = new InvokeStepFactory(bpdFactory);
		
		ProcessDataTransfer processDataTransfer = new ProcessDataTransfer(node);
	
        this.invokeFactory.setType(IInvokeStep.InvokeType.REFPROCESS);
		invokeFactory.setInvokeId(processDataTransfer.getProcessKey());
		invokeFactory.setLabel(processDataTransfer.getLabel());
		invokeFactory.setInvokeName(processDataTransfer.getProcessName());
		invokeFactory.setInputMessageType(new QName("Unconfigured"));
		invokeFactory.setOutputMessageType(new QName("Unconfigured"));
        
        time("setupReferencedProcessDrop init");
        
        List<IPart> inputParts = null;
        List<IPart> outputParts = null;
        IQueryConstants.StoreTypes storeType = node.getOriginatingStoreType();

		// A MetadataException is printed and leaves that side's parts null, so its setter below is
		// skipped while the drop still goes ahead.
		try {
			inputParts = StepSignatureMetadataUtil.getProcessParameters(true, node, storeType, this.bpdFactory);
		} catch (MetadataException e) {
			e.printStackTrace(System.out);
		}
		time("setupReferencedProcessDrop get inputs");
		try {
			outputParts = StepSignatureMetadataUtil.getProcessParameters(false, node, storeType, this.bpdFactory);
		} catch (MetadataException e) {
			e.printStackTrace(System.out);
		}
        time("setupReferencedProcessDrop get outputs");
        
        Map<String,String> extProps = new HashMap<String,String>();
        
        if(inputParts != null && !inputParts.isEmpty()) {
            invokeFactory.setInputLogicalDataItems(StepSignatureUtil.transformPartsToLogicalDataItems(inputParts, this.bpdFactory));
            // The list's toString is stored only when there is exactly one part.
            if(inputParts.size() == 1) {
            	extProps.put("refProcessInput", inputParts.toString());
            }
        }
        time("setupReferencedProcessDrop set input ldis");
        if(outputParts != null && !outputParts.isEmpty()) {
            invokeFactory.setOutputLogicalDataItems(StepSignatureUtil.transformPartsToLogicalDataItems(outputParts, this.bpdFactory));
            if(outputParts != null && outputParts.size() == 1) {
            	extProps.put("refProcessOutput", outputParts.toString());
            }
        }

        time("setupReferencedProcessDrop set output ldis");
        
        List<IPart> startEvents = StepSignatureMetadataUtil.getProcessStartEvents(node, storeType, this.bpdFactory);
        StringBuffer noneEvents = new StringBuffer();
        StringBuffer messageEvents = new StringBuffer();
        // Start events are split by the local part of their type into two comma-separated name
        // lists, e.g. none events A and B give A,B; events of other types are left out.
        for(IPart part : startEvents) {
        	if(part.getType().getLocalPart().equals("noneEventType")) {
        		if(noneEvents.length()>0) {
        			noneEvents.append(",");
        		}
        		noneEvents.append(part.getName());
        	} else if(part.getType().getLocalPart().equals("messageEventType")) {
        		if(messageEvents.length()>0) {
        			messageEvents.append(",");
        		}
        		messageEvents.append(part.getName());
        	}
        }
        // Both keys are put even when a list is empty, holding an empty string.
        extProps.put("noneStartEvents", noneEvents.toString());
        extProps.put("startMessageEvents", messageEvents.toString());
        
        if (!extProps.isEmpty()) {
        	invokeFactory.setExtendedProperties(extProps);
        }
        doDrop = true;
		
		return doDrop;
	}
	
	private boolean setupCallActivityDrop(IMetadataAsset node) {
		boolean doDrop = false;
		
		this.dropType = DropType.SERVICE_DROP;
		this.invokeFactory = new InvokeStepFactory(bpdFactory);
		
		ProcessDataTransfer processDataTransfer = new ProcessDataTransfer(node);
	
        this.invokeFactory.setType(IInvokeStep.InvokeType.REFPROCESS);
		invokeFactory.setInvokeId(processDataTransfer.getProcessKey());
		invokeFactory.setLabel(processDataTransfer.getLabel());
		invokeFactory.setInvokeName(processDataTransfer.getProcessName());
		invokeFactory.setInputMessageType(new QName("Unconfigured"));
		invokeFactory.setOutputMessageType(new QName("Unconfigured"));
        
        time("setupReferencedProcessDrop init");
        
        Map<String,String> noneStartSteps = new HashMap<String,String>();
        IQueryConstants.StoreTypes storeType = node.getOriginatingStoreType();
        
        try {
        	noneStartSteps = StepSignatureMetadataUtil.getNoneStartEventStepsForProcess(node, storeType);
        } catch (MetadataException me) {
        	// ignored
        }

        if(noneStartSteps!=null && noneStartSteps.size()<=1) {
        	// drop only if there is at most one none start event
        	doDrop = true;
        }
        
		return doDrop;
	}
	
	
	// Prepares documentFactory for an IS document: the output message type comes from the asset,
	// and the label is kept only when the event label preference is on. The logical server is set
	// later in handleDrop, and the method always returns true.
	private boolean setupISDocumentDrop(IMetadataAsset node) {
		 boolean doDrop = false;
		this.dropType = DropType.ISDOCUMENT_DROP;
		this.documentFactory = new ReceiveStepFactory(this.processEditor, this.bpdFactory);

		ISDocumentDataTransfer isdocDataTransfer = new ISDocumentDataTransfer(node);
		documentFactory.setOutputMessageType(isdocDataTransfer.getDocumentType());
		if(ProcessEditorUtils.getShowEventGatewayLabelPreference()) {
			this.documentFactory.setLabel(isdocDataTransfer.getLabel());
		} else {
			this.documentFactory.setLabel("");
		}
		doDrop = true;
		return doDrop;
	}

	// Swaps a none-event step for a new receive step from documentFactory at the same place in the
	// graph, copying its event type first; the casts assume both steps are IEvent.
	private void createReceiveForNoneEvent(EditPart targetPart) {
		IStep step = (IStep) targetPart.getModel();
		IStep newStep = (IStep) this.documentFactory.getNewObject();
		
		// Maintain Inbound / Outbound Transitions
		
		List<ITransition> inboundTransitions = new LinkedList<ITransition>();
		List<ITransition> outboundTransitions = new LinkedList<ITransition>();
		
		// copy Event Type
		IEvent.EventType type = ((IEvent)step).getEventType();
		((IEvent)newStep).setEventType(type);
		
		// catch all inbound transitions
		if (step instanceof ITransitionTarget)
		{
			// Transitions are gathered into a separate list and removed in a second loop, so
			// removal never happens while the step's own collection is being walked.
			for (ITransition trans : ((ITransitionTarget)step).getInboundTransitions()) {
				inboundTransitions.add(trans);
			}
			
			for (ITransition trans : inboundTransitions) {
				((ITransitionTarget)step).getParentContainer().removeTransition(trans);
			}
		}
		
		// catch all outbound transitions
		if (step instanceof ITransitionSource)
		{
			for (ITransition trans : ((ITransitionSource)step).getOutboundTransitions()) {
				outboundTransitions.add(trans);
			}
			
			for (ITransition trans : outboundTransitions) {
				((ITransitionSource)step).getParentContainer().removeTransition(trans);
			}
		}
		
		// Modify the Containment
		IContainer parentContainer = step.getParentContainer();
		// The old step leaves its container before the new one is added; targetPart.getModel()
		// still returns the old step, which copyProperties reads below.
		step.getParentContainer().removeChild((IStep) targetPart.getModel());
		parentContainer.addChild(newStep);
		
		// The registry maps models to edit parts; the new step's part is looked up only after
		// addChild has put it in the container.
		Map registry = this.getViewer().getEditPartRegistry();
		

		step = newStep;
		AbstractStepPart stepPart = (AbstractStepPart) registry.get(newStep);

		copyProperties((IStep)targetPart.getModel(),newStep);

		// Reattached after copyProperties has given the new step the old parent container, so each
		// transition returns to the container it was removed from.
		for (ITransition trans : inboundTransitions) {
			trans.setTarget(newStep);
			newStep.getParentContainer().addTransition(trans);
		}

		for (ITransition trans : outboundTransitions) {
			trans.setSource(newStep);
			newStep.getParentContainer().addTransition(trans);
		}

		// Making the new part the target lets the rest of handleDrop and the renaming act on it.
		this.setTargetEditPart(stepPart);

	}
	
	private void createInvokeForReceiveSendTask(EditPart targetPart) {

		IStep step = (IStep) targetPart.getModel();
		IStep newStep = (IStep) this.invokeFactory.getNewObject();
		List<ITransition> inboundTransitions = new LinkedList<ITransition>();
		List<ITransition> outboundTransitions = new LinkedList<ITransition>();

		// catch all inbound transitions
		if (step instanceof ITransitionTarget)
		{
			for (ITransition trans : ((ITransitionTarget)step).getInboundTransitions()) {
				inboundTransitions.add(trans);
			}
			
			for (ITransition trans : inboundTransitions) {
				((ITransitionTarget)step).getParentContainer().removeTransition(trans);
			}
		}
		
		// catch all outbound transitions
		if (step instanceof ITransitionSource)
		{
			for (ITransition trans : ((ITransitionSource)step).getOutboundTransitions()) {
				outboundTransitions.add(trans);
			}
			
			for (ITransition trans : outboundTransitions) {
				((ITransitionSource)step).getParentContainer().removeTransition(trans);
			}
		}
		
		// Modify the Containment
		IContainer parentContainer = step.getParentContainer();
		step.getParentContainer().removeChild((IStep) targetPart.getModel());
		parentContainer.addChild(newStep);
		
		
		step.getParentContainer().removeChild((IStep) targetPart.getModel());
		Map registry = this.getViewer().getEditPartRegistry();
		
		step = newStep;
		AbstractStepPart stepPart = (AbstractStepPart) registry.get(newStep);

		copyProperties((IStep)targetPart.getModel(),newStep);

		for (ITransition trans : inboundTransitions) {
			trans.setTarget(newStep);
			newStep.getParentContainer().addTransition(trans);
		}

		for (ITransition trans : outboundTransitions) {
			trans.setSource(newStep);
			newStep.getParentContainer().addTransition(trans);
		}

		this.setTargetEditPart(stepPart);


	}
	

	private String getEFormLogicalServer(IMetadataAsset serverAsset) {
		LogicalServer ls = null;
		LogicalServer defls = ServerConfigurationManager.getDefaultLogicalServer();
		String deflsName = defls.getLogicalServer();
		String serverName = null;
		String serverHost = null;
		String serverPort = null;
		String serverString = null;
		
		if( serverAsset != null ) {
			serverName = serverAsset.getAttribute("name");
			serverHost = serverAsset.getAttribute("{http://namespaces.CentraSite.com/Schema}Hostname");
			serverPort = serverAsset.getAttribute("{http://namespaces.CentraSite.com/Schema}Port");
			if( serverHost != null && serverPort != null ) {
				serverString = serverHost + ":" + serverPort;
			}
		}
		
		DndLogicalServerDialog dlg = null;
		if( serverName != null ) {
			serverName = LogicalServer.getValidLogicalServerName(serverName);
			ls = ServerConfigurationManager.getAssociatedLogicalServer(serverName, serverHost, serverPort);
			
			if( ls == null ) {
				dlg = new DndLogicalServerDialog(this.viewer.getControl().getShell(), 
					Messages.getString("ProcessEditor.LogicalServerDialog.Msg1", new Object[] { serverName, serverString }),
					serverName,
					deflsName);
			}
		} else {
			dlg = new DndLogicalServerDialog(this.viewer.getControl().getShell(), 
					Messages.getString("ProcessEditor.LogicalServerDialog.Msg2"),
					serverName,
					deflsName);
		}

		if( dlg != null ) {
			dlg.open();
			if( dlg.getReturnCode() != Window.OK ) {
				return null;
			} else {
				if( dlg.useNew() ) {
					ls = ServerConfigurationManager.addLogicalServer(new LogicalServer(dlg.getLogicalServerName(), serverHost, serverPort, false));
				} else {
					ls = defls;
				}
			}
		}	
		
		return ls.getLogicalServer();
	}

	
	// Prepares documentFactory for an e-form: the asset's NSName becomes the output QName, and an
	// EFormMetaData built from the asset's attributes is wrapped in an IData under eFormMetadata.
	// It always returns true.
	private boolean setupEFormDocumentDrop(IMetadataAsset node) {
		boolean doDrop = false;
			
		this.dropType = DropType.ISDOCUMENT_DROP;
		this.documentFactory = new ReceiveStepFactory(this.processEditor, this.bpdFactory);

		MetadataQuery query = new MetadataQuery();
		IQueryConstants.StoreTypes type = node.getOriginatingStoreType();
		query.getAsset(type, node.getAssociatedAssets("DeployedOn").get(0));
		String eformName = node.getAttribute("name");
		String description = node.getAttribute("description");
		String eformPath = node.getAttribute("{http://namespaces.CentraSite.com/Schema}OriginURI");
		String nsname = node.getAttribute("{http://namespaces.CentraSite.com/Schema}NSName");
		// With two or more colon parts the first is the namespace and the second the local name,
		// e.g. ns:Form gives namespace ns and name Form; without a colon the whole string is the
		// local name, and parts after the second are dropped.
		String[] parsed = nsname.split(":");
		String name = "";
		if(parsed.length > 1) {
			this.documentFactory.setOutputMessageType(new QName(parsed[0], parsed[1]));
			name = parsed[1];
		}
		else {
			this.documentFactory.setOutputMessageType(new QName(parsed[0]));
			name = parsed[0];
		}
		// source type is fixed
		String sourceType = "ApplicationServer";
		EFormMetaData eformMetadata = new EFormMetaData(eformName, description, sourceType, name, nsname, eformPath);
		
		this.documentFactory.setLabel(name);
		
		IData hints = IDataFactory.create();
		IDataCursor cursor = hints.getCursor();
		// The metadata is stored as IData under a single key, and the cursor is destroyed once
		// that entry is in place.
		IDataUtil.put(cursor, "eFormMetadata", eformMetadata.toIData());
		cursor.destroy();
		this.documentFactory.setEFormMetaData(hints);
		doDrop = true;
		return doDrop;
	}
	

	// Marks documentFactory as TN and takes its message type, label and display name from the
	// asset; the display name is later used for the step name and for the TN cache entry.
	private boolean setupTnDocumentDrop(IMetadataAsset node) {
		boolean doDrop = false;
		this.dropType = DropType.ISDOCUMENT_DROP;
		this.documentFactory = new ReceiveStepFactory(this.processEditor, this.bpdFactory);
		this.documentFactory.setDocumentType(IReceiveStep.DocumentType.TN);

		TnDocumentDataTransfer tndocDataTransfer = new TnDocumentDataTransfer(node);
		this.documentFactory.setOutputMessageType(tndocDataTransfer.getDocumentType());
		this.documentFactory.setLabel(tndocDataTransfer.getLabel());
		this.documentFactory.setDocDisplayName(tndocDataTransfer.getName());
		
		doDrop = true;
		return doDrop;
	}
	// For non-TN documents sets the publish step's input message type, name and logical server
	// from documentFactory; a TN document is refused with an error dialog and the step is left
	// unchanged.
	private void reconfigurePublishStep(IPublishStep step) {		
		if(this.documentFactory.getDocumentType()!=IReceiveStep.DocumentType.TN) {
			QName doc = this.documentFactory.getOutputMessageType(); 
			step.setInputMessageType(doc);
			String prefix = Messages.getString("ISDataProviderDropTargetListener.publish");  //$NON-NLS-1$
			if(step instanceof IInvokeSendStep) {
				prefix =  Messages.getString("DropTargetListener.InvokeSend");  //$NON-NLS-1$
			}
			if(!ProcessEditorUtils.getShowEventGatewayLabelPreference() && step instanceof IEvent && !(step instanceof IInvokeStep)) {
				step.setName("");
			} else {
				step.setName(prefix + " " + doc.getLocalPart());  //$NON-NLS-1$
			}
			step.setLogicalServer(documentFactory.getLogicalServer());
		} else {
			MessageDialog.openError(this.viewer.getControl().getShell(), Messages.getString("ProcessEditor.Error.title"),//$NON-NLS-1$
					Messages.getString("ProcessEditor.TnDocUsage"));//$NON-NLS-1$
		}
	}
	
	// Same rules as for publish steps, with the reply prefix and no invoke-send variant; a TN
	// document is refused with an error dialog.
	private void reconfigureReplyStep(IReplyStep step) {
		if(this.documentFactory.getDocumentType()!=IReceiveStep.DocumentType.TN) {
			QName doc = this.documentFactory.getOutputMessageType(); 
			step.setInputMessageType(doc);
			if(!ProcessEditorUtils.getShowEventGatewayLabelPreference() && step instanceof IEvent && !(step instanceof IInvokeStep)) {
				step.setName("");
			} else {
				step.setName(Messages.getString("ISDataProviderDropTargetListener.reply") + " " + doc.getLocalPart());  //$NON-NLS-1$
			}
			step.setLogicalServer(documentFactory.getLogicalServer());
		} else {
			MessageDialog.openError(viewer.getControl().getShell(), Messages.getString("ProcessEditor.Error.title"),//$NON-NLS-1$
					Messages.getString("ProcessEditor.TnDocUsage"));//$NON-NLS-1$
		}
	}	
	

	// Chooses the logical server for an asset from the IS servers it is deployed on. Each named
	// server asset is matched to a configured logical server where one is associated; the rest go
	// into deployedOnServers as name to host:port. Exactly one match is used without asking, zero
	// or several open a chooser, and the default server is the last fallback.
	private String getLogicalServer(IMetadataAsset asset) {
		LogicalServer ls = null;
		LogicalServer defls = ServerConfigurationManager.getDefaultLogicalServer();
		String deflsName = defls.getLogicalServer();
		String serverName = null;
		String serverHost = null;
		String serverPort = null;
		String serverString = null;
		List<LogicalServer> availableLogicalServers = new LinkedList<LogicalServer>();
		// maps server name to host:port for servers without an associated logical server
		Map<String,String> deployedOnServers = new HashMap<String,String>();
		boolean foundNoneAtAll = true;
		Collection<IMetadataAsset> serverAssets = DndUtil.getAllISServerAssets(asset);		
		// A failure while reading one server asset is printed and that asset skipped; the others
		// still count.
		for(IMetadataAsset server : serverAssets ) {
			try {
				serverName = server.getAttribute("name"); 
				serverHost = server.getAttribute("{http://namespaces.CentraSite.com/Schema}Hostname");
				serverPort = server.getAttribute("{http://namespaces.CentraSite.com/Schema}Port");
				if( serverHost != null && serverPort != null ) {
					serverString = serverHost + ":" + serverPort;
				}
				if( serverName != null ) {
					foundNoneAtAll = false;
					// The name is normalised with makeInvokeName before the lookup and before it
					// is used as a map key.
					serverName = ISConnectionUtil.makeInvokeName(serverName);
					ls = ServerConfigurationManager.getAssociatedLogicalServer(serverName, serverHost, serverPort);

					if( ls != null ) {
						availableLogicalServers.add(ls);
					} else {
						deployedOnServers.put(serverName, serverString);
					}
				} 
			}catch (Exception e) {
				e.printStackTrace();

			}
		}

		MetadataDndLogicalServerDialog dndDlg = null;

		// For example, two associated servers open the chooser listing both, one is taken
		// directly, and none opens it offering only the unassociated servers.
		if( availableLogicalServers.size() > 1 || availableLogicalServers.size()==0) {
			dndDlg = new MetadataDndLogicalServerDialog( Display.getDefault().getActiveShell(), 
					Messages.getString("MetadataDropTargetListener.chooseOrCreateLogicalServer"),
					availableLogicalServers, deployedOnServers, deflsName);
		} else if( availableLogicalServers.size() == 1 ) {
			ls = availableLogicalServers.get(0);
		}
		// When no server asset had a name, including when there were none, a simpler dialog
		// replaces the chooser.
		if( foundNoneAtAll ) {
			dndDlg = new MetadataDndLogicalServerDialog(Display.getDefault().getActiveShell(), 
					Messages.getString("ProcessEditor.LogicalServerDialog.Msg2"),
					serverName,
					deflsName);
		}
		

		if( dndDlg != null ) {
			dndDlg.open();
			// Cancel returns null, which the service setups treat as a declined drop.
			if( dndDlg.getReturnCode() != Window.OK ) {
				return null;
			} else {
				if( dndDlg.useNew() ) {
					// A new logical server is created only when a deployed-on entry was picked;
					// its host:port string is split at the colon, e.g. h1:5555 gives host h1 and
					// port 5555.
					String hostString = dndDlg.getChosenDeployedOnServer();
					if (hostString != null && !hostString.equals("")) {
						String[] hostPort = hostString.split(":");
						serverHost = hostPort[0];
						serverPort = hostPort[1];
						ls = ServerConfigurationManager.addLogicalServer(new LogicalServer(dndDlg.getLogicalServerName(),
								serverHost, serverPort, false));
					}
				} else {
					if (dndDlg.getChosenLogicalServer() != null ) {
						ls = dndDlg.getChosenLogicalServer();					
					} else {
						ls = defls;
					}
				}
			}
		}
		
		// The default logical server covers every path on which no choice produced one.
		if( ls == null ) {
			ls = defls;
		}

		return ls.getLogicalServer();
	}

	/**
	 * @return the bpdFactory
	 */
	public IBpdFactory getBpdFactory() {
		return bpdFactory;
	}
	/**
	 * @param bpdFactory the bpdFactory to set
	 */
	private void setBpdFactory(IBpdFactory bpdFactory) {
		this.bpdFactory = bpdFactory;
	}
	
	// Preselects server, package and namespace; only CANCEL returns null, and any other return
	// code returns the dialog's result node.
	private NSInterface openISNamespaceChooser(Shell shell, String logicalServer, String packageName, String nsName) {
		ISNamespaceChooserDialog dialog;

		dialog = new ISNamespaceChooserDialog(shell, "", "");
		dialog.setDefaultSelection(logicalServer, packageName, nsName);
		dialog.open();

		if (dialog.getReturnCode() == Window.CANCEL)
		{
			return null;
		}

		return dialog.getResultNode();
	}
	
	static private long prevtime = 0;
	private void time(String message) {
	}

	/* (non-Javadoc)
	 * @see org.eclipse.gef.dnd.AbstractTransferDropTargetListener#isEnabled(org.eclipse.swt.dnd.DropTargetEvent)
	 */
	@Override
	public boolean isEnabled(DropTargetEvent event) {

		// The superclass first checks the transfer type; the asset is then read from
		// LocalSelectionTransfer's current selection instead of the event's data.
		if (super.isEnabled(event)) {
			try {
				ISelection selection = LocalSelectionTransfer.getTransfer().getSelection();
				// A selection that is not a StructuredSelection, or an empty one, throws here and
				// is caught below, which disables the drop.
				IMetadataAsset node = ((IMetadataAsset) ((StructuredSelection)selection).getFirstElement());
			
				// okay to drop in palette?
				
				node.isOfReusableType();
				node.isUserPublished();
				
				// Only assets that are both of a reusable type and user-published may be dropped.
				if (!(node.isOfReusableType() && node.isUserPublished())) {
					return false;
				}
		
				// With no target, or any target except an invoke step, the drop is allowed; a
				// manual invoke step with an IS Type Definition asset falls through to false.
				if (getTargetEditPart() != null) {
					EditPart editPart = getTargetEditPart();
					if (!(editPart instanceof InvokeStepPart)) {
						return true;
					}
					IInvokeStep invokeStepModel = (IInvokeStep)((InvokeStepPart)editPart).getStepModel();
					if (!invokeStepModel.getInvokeType().equals(IInvokeStep.InvokeType.MANUAL)
							|| !node.getTypes().contains("IS Type Definition") ) {
						return true;
					} 
				} else {
					return true;
				}
			} catch (Exception e) {
				return false;
			}
		}
		return false;
	}
	
	// The container, UID, bounds, colour, font, description and documentation properties are
	// copied.
	private void copyProperties (IStep sourceStep, IStep targetStep) {
		targetStep.setParentContainer(sourceStep.getParentContainer());
		targetStep.setUid(sourceStep.getUid());
		
		// Location and size are copied into new Point and Dimension objects, so the two steps do
		// not share them.
		Point location= new Point();
		location.x = sourceStep.getLocation().x;
		location.y = sourceStep.getLocation().y;
		targetStep.setLocation(location);
		
		Dimension size = new Dimension();
		size.height = sourceStep.getSize().height;
		size.width =  sourceStep.getSize().width;
		targetStep.setSize(size);
		
        if (sourceStep.getColor()!=null) 
        {
          IXmlColor sourceXmlColor = sourceStep.getColor();
          targetStep.setColor(sourceXmlColor);	
        }
        
        // Colour and font style are copied only when set, while the description is copied even
        // when it is null.
        if(sourceStep.getFontStyle()!=null)
           targetStep.setFontStyle(sourceStep.getFontStyle());

        targetStep.setDescription(sourceStep.getDescription());
        // A new list is built, but it holds the same property objects as the source step.
        if(sourceStep.getDocumentationProperties()!=null)
        {
			Iterator<IDocumentationProperty> it = null;
			List<IDocumentationProperty> docPropertyList = null;

			docPropertyList = new LinkedList<IDocumentationProperty>();
			for(it = sourceStep.getDocumentationProperties().iterator(); it.hasNext();)
			{
				IDocumentationProperty docProperty = it.next();
				try {
					docPropertyList.add(docProperty);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			targetStep.setDocumentationProperties(docPropertyList);
        }
	}
	
	/**
	 * Collects the steps of all pools of the diagram into the given list.
	 */
	private void populateStepId(Vector<IStep> stepList, IBusinessProcessDiagram bpd) {

		// A null list or diagram, or a diagram without pools, leaves the list unchanged.
		if(stepList == null || bpd == null)
			return;			

		Set<IPool> pools = bpd.listPools();
	
		if(pools == null)
			return;

		Iterator<IPool> poolIterator = pools.iterator();

		while (poolIterator.hasNext()) {

			IPool pool = poolIterator.next();

			Map<IUid, IStep> oldStepMap = pool.getMasterStepsMap();

			if (oldStepMap != null) {
				Set<IUid> keys = oldStepMap.keySet();
				if (!keys.isEmpty()) {
					for (Iterator<IUid> it = keys.iterator(); it.hasNext();) {
						IStep step = oldStepMap.get(it.next());
						// The contains check keeps each step once even if it appears in the maps
						// of more than one pool.
						if (!stepList.contains(step))
							stepList.add(step);
					}
				}
			}

		}

	}	

}
