/*
 * Supplies the tree of process data that a step can use, for JFace tree viewers such as the
 * combo-tree cell editor. inputChanged takes the step as input and builds rootItems once: in
 * filter mode only the output message type or TN document of a receive step, otherwise the
 * upstream inputs and outputs plus TN documents subscribed by upstream receive steps and a TN
 * participants folder. getChildren builds child wrappers on each expansion, dispatching on the
 * data item type: participants to roles, roles to sender and receiver, those to a profile name,
 * and document types to fields read from the Integration Server. The server client is opened on
 * demand and cached per logical server.
 */
package com.talrero.process.editor.properties.ui.editors;

import com.talrero.core.util.StringUtils;
import com.talrero.process.connection.is.IntegrationServerClient;
import com.talrero.process.connection.is.ServerDoc;
import com.talrero.process.connection.is.WmISTypes;
import com.talrero.process.editor.utils.ProcessEditorUtils;
import com.talrero.process.model.BpdUtil;
import com.talrero.process.model.IBusinessProcessDiagram;
import com.talrero.process.model.IDataItemWrapper;
import com.talrero.process.model.ILogicalDataItem;
import com.talrero.process.model.IReceiveStep;
import com.talrero.process.model.IStep;
import com.talrero.process.model.ITnDocWrapper;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Objects;
import java.util.StringTokenizer;

import javax.xml.namespace.QName;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class ProcessDataTreeContentProvider implements ITreeContentProvider {
	
	/**
	 * Current input; set by inputChanged and also replaced by getParent when it is asked about a
	 * step.
	 */
	private IStep step;
	/**
	 * Logical server of the step; getISClient compares it with isClientServer to decide whether
	 * the cached client still applies.
	 */
	private String logicalServer;
	private IBusinessProcessDiagram bpd;
	/**
	 * Wrappers returned for the step input; an entry stays null where the source list held a null
	 * item.
	 */
	private Object[] rootItems;
	private Viewer viewer;
	/**
	 * True selects the receive-step message-type tree used for filter conditions instead of the
	 * full upstream data.
	 */
	private boolean forFilter = false;
	/**
	 * Separates namespace and local part when getChildren splits a record reference name.
	 */
	public static final String COLON = ":"; //$NON-NLS-1$
	
	private String senderLabel = "Sender Role";
	private String receiverLabel = "Receiver Role";
	private String profileNameLabel = "Profile Name";
	private String tnParticipantsLabel = Messages.getString("ProcessDataTreeContentProvider.tnParticipantsLabel");

	// for initializing an ISClient to the IntegrationServer on demand
	private IntegrationServerClient isClient;
	/**
	 * Only one connection attempt is made per logical server; once it fails, later getISClient
	 * calls for that server return null without retrying.
	 */
	private boolean reconnect = true;
	
	// the logical server that isClient and reconnect belong to
	private String isClientServer;
	
	
	public ProcessDataTreeContentProvider() {
		super();
	}
	
	public ProcessDataTreeContentProvider(boolean filterCondition) {
		super();
		forFilter = filterCondition;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IContentProvider#dispose()
	 */
	@Override
	public void dispose() {
		// do nothing
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IContentProvider#inputChanged(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
	 */
	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		// Null input, equal input or the same step object leave the existing tree unchanged and
		// skip the refresh.
		if (newInput == null) {
			return;
		}
		if (oldInput != null && oldInput.equals(newInput)) {
			return;
		}
		if (newInput instanceof IStep) {
			if (step != null && step == newInput) {
				return;
			}
			
			// The viewer, step, server and diagram are stored before the filter check, so a
			// non-receive step in filter mode still updates them but keeps the old rootItems and
			// is not refreshed.
			this.viewer = viewer;
			step = (IStep) newInput;
			logicalServer = step.getLogicalServer();
			bpd = step.getParentContainer().getBusinessProcessDiagram();
			
			List<ILogicalDataItem> dataItemList = new LinkedList<ILogicalDataItem>();
			
			if (forFilter){
	            // Step is RECEIVE so get message type
	            if (!(step instanceof IReceiveStep)) {
	                return;
	            }
	            IReceiveStep receiveStep = (IReceiveStep) step;
	            
	            QName messageType = receiveStep.getOutputMessageType();
	
	            // nothing is added while the step is not configured yet
	            if (messageType != null && !messageType.equals(new QName("Unconfigured"))) { //$NON-NLS-1$
		            // A TN document takes precedence over the plain message type; the participants
		            // folder is added only when the document item could be built, which needs a
		            // non-empty document id.
		            ITnDocWrapper tnWrapper = ProcessEditorUtils.getTnDocForStep(receiveStep);
		            if (tnWrapper != null) {
	            		ILogicalDataItem tempDataItem = createTemporaryLogicalDataItemForTnDoc(tnWrapper);
	            		if (tempDataItem != null) {
	            			dataItemList.add(tempDataItem);
							ILogicalDataItem tnParticipantsRoot = bpd.getBpdFactory().newLogicalDataItem();
							tnParticipantsRoot.setQName(WmISTypes.TNPARTICIPANTS);
							tnParticipantsRoot.setDisplayName(tnParticipantsLabel);
							tnParticipantsRoot.setType(WmISTypes.TNPARTICIPANTS);
							dataItemList.add(tnParticipantsRoot);
	            		}
		            } else {
			            // wrap the message type in an ILogicalDataItem
			            ILogicalDataItem tempDataItem = bpd.getBpdFactory().newLogicalDataItem();
			            // The message type serves as both name and type, so its local part is the
			            // label and getChildren dispatches on the message type itself.
			            tempDataItem.setQName(messageType);
			            tempDataItem.setDisplayName(messageType.getLocalPart());
			            tempDataItem.setType(messageType);
			            
			            dataItemList.add(tempDataItem);
		            }
	            }
	            
			} else {
				
				// Upstream data come first, then one item per subscribed TN document, then at most
				// one participants folder however many documents there are.
				dataItemList = BpdUtil.getUpstreamInputsOutputs(step);
		        
				// check upstream tnDocs for any subscriptions
		        List<ITnDocWrapper> tnList = collectUpstreamTnSubscriptions();
		        boolean createTNParticipantsFolder = false;
		        ListIterator<ITnDocWrapper> iter = tnList.listIterator();
		        while (iter.hasNext()) {
		        	ITnDocWrapper tnWrapper = iter.next();
		        	ILogicalDataItem tempDataItem = createTemporaryLogicalDataItemForTnDoc(tnWrapper);
		        	if (tempDataItem != null) {
		        		dataItemList.add(tempDataItem);
		        		createTNParticipantsFolder = true;
		        	}
		        }
		        
		        // Set only when at least one document item was built; subscriptions with an empty
		        // id neither add an item nor create the folder.
		        if (createTNParticipantsFolder) {
					ILogicalDataItem tnParticipantsRoot = bpd.getBpdFactory().newLogicalDataItem();
					tnParticipantsRoot.setQName(WmISTypes.TNPARTICIPANTS);
					tnParticipantsRoot.setDisplayName(tnParticipantsLabel);
					tnParticipantsRoot.setType(WmISTypes.TNPARTICIPANTS);
					dataItemList.add(tnParticipantsRoot);
		        }
			}
			
			// Sized to the list; the index advances for null items too, so for [a, null, b] the
			// result is [wrapper of a, null, wrapper of b].
			rootItems = new Object[dataItemList.size()];
			Iterator iter = dataItemList.listIterator();
			int i = 0;
			while (iter.hasNext()) {
				IDataItemWrapper dataItemWrapper;
				ILogicalDataItem dm = (ILogicalDataItem) iter.next();
				
				dataItemWrapper = bpd.getBpdFactory().newDataItemWrapper();
				// Each root wrapper has the step as parent, which getParent returns to walk back
				// up the tree.
				dataItemWrapper.setParent(step);
				if(dm != null) {
					dataItemWrapper.setDataItem(dm);
					
					dataItemWrapper.setFieldType(dm.getType());
					dataItemWrapper.setFieldDimension(dm.getDimension());
					dataItemWrapper.setRecordRefQualifiedName(ProcessEditorUtils.formatQNameType(dm.getType()));
					rootItems[i] = dataItemWrapper;
				}
				i++;
			}
		}
		this.viewer.refresh();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ITreeContentProvider#getChildren(java.lang.Object)
	 */
	@Override
	public Object[] getChildren(Object parentElement) {
		
		// The step input yields the cached roots without rebuilding them; rebuilding happens only
		// in inputChanged.
		if (parentElement instanceof IStep){
			return rootItems;
		} else if (parentElement instanceof IDataItemWrapper) {
			IDataItemWrapper dmWrapper = (IDataItemWrapper) parentElement;
			ILogicalDataItem dm = dmWrapper.getDataItem();
			
			// The participants folder recomputes the upstream subscriptions on every expansion and
			// gives one roles node per TN document, labelled by its toString.
			if (dm.getType().equals(WmISTypes.TNPARTICIPANTS)) {

				List<IDataItemWrapper> tnRoles = new LinkedList<IDataItemWrapper>(); 
				String displayName = "";
				
		        List<ITnDocWrapper> tnList = collectUpstreamTnSubscriptions();
		        
		        ListIterator<ITnDocWrapper> iter = tnList.listIterator();
		        while (iter.hasNext()) {

		        	ITnDocWrapper tnWrapper = iter.next();
					if (tnWrapper != null) {
			            // get tpa name and use as label
			            displayName = tnWrapper.toString();

			            // wrap the tpa in an ILogicalDataItem
			            ILogicalDataItem tempDataItem = bpd.getBpdFactory().newLogicalDataItem();
						tempDataItem.setQName(new QName(displayName));
						tempDataItem.setDisplayName(displayName);
						tempDataItem.setType(WmISTypes.TNROLES);
						
						// create as child of the parameter, and set the rest of the attributes
						IDataItemWrapper roles = bpd.getBpdFactory().newDataItemWrapper();
						roles.setDataItem(tempDataItem);
						// The roles node's parent is the TN document rather than this folder,
						// which the roles branch relies on to read sender, receiver and id.
						roles.setParent(tnWrapper);
						roles.setFieldPath(displayName);
						roles.setFieldType(WmISTypes.TNROLES);
						roles.setFieldDimension((short) ILogicalDataItem.DimensionEnum.SINGLE.ordinal());
						roles.setRecordRefQualifiedName(displayName);
						
						tnRoles.add(roles);
					}
		        }
		        
		        return tnRoles.toArray();

			} else if (dm.getType().equals(WmISTypes.TNROLES)) {
				
				List<IDataItemWrapper> tnRoles = new LinkedList<IDataItemWrapper>(); 
				String senderDisplayName = senderLabel;
				String receiverDisplayName = receiverLabel;
				
				// A roles node whose parent is not a TN document gets no children.
				Object roleParent = dmWrapper.getParent();
				if (roleParent != null && roleParent instanceof ITnDocWrapper) {
					
					ITnDocWrapper tnWrapper = (ITnDocWrapper) roleParent;
					senderDisplayName = tnWrapper.getSender();
					receiverDisplayName = tnWrapper.getReceiver();

					// wrap the parameter in an ILogicalDataItem
					ILogicalDataItem tempDataItem = bpd.getBpdFactory().newLogicalDataItem();
					// The document id is the namespace and the role name the local part, so roles
					// of documents with different ids get distinct names.
					tempDataItem.setQName(new QName(tnWrapper.getId(), senderDisplayName));
					tempDataItem.setDisplayName(senderDisplayName);
					tempDataItem.setType(WmISTypes.TNSENDER);
					
					// create as child of the parameter, and set the rest of the attributes
					IDataItemWrapper sender = bpd.getBpdFactory().newDataItemWrapper();
					sender.setDataItem(tempDataItem);
					sender.setParent(dmWrapper);
					sender.setFieldPath(senderDisplayName);
					// Although the field type is RECORD, the children of this node come from the
					// TNSENDER branch below, because the data item type is tested before the field
					// type.
					sender.setFieldType(WmISTypes.RECORD);
					sender.setFieldDimension((short) ILogicalDataItem.DimensionEnum.SINGLE.ordinal());
					sender.setRecordRefQualifiedName(senderDisplayName);
					
					tnRoles.add(sender);
					
					
					// wrap the parameter in an ILogicalDataItem
					tempDataItem = bpd.getBpdFactory().newLogicalDataItem();
					tempDataItem.setQName(new QName(tnWrapper.getId(), receiverDisplayName));
					tempDataItem.setDisplayName(receiverDisplayName);
					tempDataItem.setType(WmISTypes.TNRECEIVER);
					
					// create as child of the parameter, and set the rest of the attributes
					IDataItemWrapper receiver = bpd.getBpdFactory().newDataItemWrapper();
					receiver.setDataItem(tempDataItem);
					receiver.setParent(dmWrapper);
					receiver.setFieldPath(receiverDisplayName);
					receiver.setFieldType(WmISTypes.RECORD);
					receiver.setFieldDimension((short) ILogicalDataItem.DimensionEnum.SINGLE.ordinal());
					receiver.setRecordRefQualifiedName(receiverDisplayName);
					
					return new Object[] {sender, receiver};
				}
				
				return new Object[0];

			} else if (dm.getType().equals(WmISTypes.TNSENDER) || dm.getType().equals(WmISTypes.TNRECEIVER)) {

				// wrap the parameter in an ILogicalDataItem
				ILogicalDataItem tempDataItem = bpd.getBpdFactory().newLogicalDataItem();
				tempDataItem.setQName(WmISTypes.TNPROFILE);
				tempDataItem.setDisplayName(profileNameLabel);
				tempDataItem.setType(WmISTypes.TNPROFILE);
				
				// create as child of the parameter, and set the rest of the attributes
				IDataItemWrapper childDmWrapper = bpd.getBpdFactory().newDataItemWrapper();
				childDmWrapper.setDataItem(tempDataItem);
				childDmWrapper.setParent(dmWrapper);
				// Example: a sender path 'S1' gives 'S1/Profile Name'; a null or empty parent path
				// gives just 'Profile Name'.
				String fieldPath = StringUtils.neitherNullNorEmpty(dmWrapper.getFieldPath())
						? (dmWrapper.getFieldPath() + "/" + profileNameLabel)
						: profileNameLabel;

				childDmWrapper.setFieldPath(fieldPath);
				childDmWrapper.setFieldType(WmISTypes.STRING);
				childDmWrapper.setFieldDimension((short) ILogicalDataItem.DimensionEnum.SINGLE.ordinal());
				childDmWrapper.setRecordRefQualifiedName(profileNameLabel);
				
				return new Object[] {childDmWrapper};

			} else if (WmISTypes.isISDocumentType(dmWrapper.getFieldType()) || dmWrapper.getFieldType().getNamespaceURI().equals("http://talrero.com/bpm/TnDoc/2006") || dmWrapper.getFieldType().equals(WmISTypes.RECORD)) {

				// Uses the cached client from getISClient; a missing client or document yields no
				// children rather than an error.
				ServerDoc serverDoc = ProcessEditorUtils.getCachedServerDocNoReconnect(dmWrapper, bpd, logicalServer, getISClient());
				if (serverDoc == null) {
					return new Object[0];
				}
				
			    String[] fields = serverDoc.getFieldsNames();
			    // One child per field name, in the order the server document returns them.
			    Object[] children = new Object[fields.length];
				
				// Create a child dmWrapper for every field
				for (int i = 0; i < fields.length; i++) {
					
					String fieldName = fields[i];
					short isType = serverDoc.getFieldType(fields[i]);
					QName type = WmISTypes.forISTypeShort(isType);
					
					if (WmISTypes.isISDocumentType(type)) {
						
						// Only the first two tokens are used: 'pkg.docs:Order' gives namespace
						// 'pkg.docs' and local part 'Order'; a name without a colon leaves the
						// local part empty.
						StringTokenizer strTokenizer = new StringTokenizer(serverDoc.getRecReferenceQualName(fieldName), ProcessDataTreeContentProvider.COLON);					
						String namespace = "";
						String part = "";
						
						int t = 0;
						while (strTokenizer.hasMoreTokens()) {
							if (t == 0){
								namespace = strTokenizer.nextToken();
							} else if (t == 1) {
								part = strTokenizer.nextToken();
							}
							t++;
						}
						
						type = new QName(namespace, part);
						
					} 
				
					IDataItemWrapper childDmWrapper = bpd.getBpdFactory().newDataItemWrapper();
					// Children share the parent's data item; only the path, type and dimension on
					// the wrapper tell them apart.
					childDmWrapper.setDataItem(dm);
					childDmWrapper.setParent(dmWrapper);
					// Paths chain with '/', so parent 'order' and field 'items' give
					// 'order/items'.
					String fieldPath = StringUtils.neitherNullNorEmpty(dmWrapper.getFieldPath())
							? (dmWrapper.getFieldPath() + "/" + fieldName)
							: fieldName;

					childDmWrapper.setFieldPath(fieldPath);
					childDmWrapper.setFieldType(type);
					childDmWrapper.setFieldDimension(serverDoc.getFieldDimension(fieldName));
					childDmWrapper.setRecordRefQualifiedName(ProcessEditorUtils.formatQNameType(type));
					
					children[i] = childDmWrapper;
					
				}
				
			
				return children;
			
			} else {
				return new Object[0];
			}
			
		}
		
		return new Object[0];
	}
	
	

	/**
	 * Returns the element that is the parent of the {@link IDataItemWrapper} type of element.
	 * if the element is a step, the step itself is returned.
	 * @param element any object
	 * @return {@link IDataItemWrapper#getParent()} if the element is {@link IDataItemWrapper} type, the element itself if the element is not.
	 */
	@Override
	public Object getParent(Object element) {

		// Besides answering, this records the step and its server, which changes the server
		// getISClient connects to; rootItems are not rebuilt.
		if (element instanceof IStep){
			step = (IStep) element;
			logicalServer = step.getLogicalServer();
			return (IStep) element;
		} else if (element instanceof IDataItemWrapper) {
			return ((IDataItemWrapper) element).getParent();
		}
		return element;
	}

	@Override
	public boolean hasChildren(Object element) {
		// Non-wrapper elements such as the step always report children; a wrapper does so only
		// when its field type counts as a folder, and getChildren may still return an empty array.
		if (element instanceof IDataItemWrapper) {
			IDataItemWrapper wrapper = (IDataItemWrapper) element;
			// a record or a list of records is expandable
			if (!WmISTypes.isFolder(wrapper.getFieldType())) {
				return false;
			}
		}
		return true;
	}

	@Override
	public Object[] getElements(Object inputElement) {
		// Input and children share one path, so the step as input yields rootItems.
		return getChildren(inputElement);
	}
	
	protected IntegrationServerClient getISClient() {
		// Switching servers drops the cached client and allows one fresh attempt. Example: after a
		// failed attempt for server A, later calls for A return null; moving to B tries B once,
		// and moving back to A tries A again because only the current server is tracked.
		if (!Objects.equals(logicalServer, isClientServer)) {
			isClient = null;
			reconnect = true;
			isClientServer = logicalServer;
		}
		if (isClient == null && reconnect) {
			try {
				// Cleared before the call, so both a thrown exception and a null result count as
				// the single attempt.
				reconnect = false;
				isClient = ProcessEditorUtils.getISClientByLogicalServer(logicalServer);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return isClient;
	}
	
	private ILogicalDataItem createTemporaryLogicalDataItemForTnDoc(ITnDocWrapper tnWrapper) {

		if (tnWrapper != null) {
			String tnDocId = tnWrapper.getId();
			// A null or empty id gives null, which callers use to skip the document and its
			// participants folder.
			if (tnDocId != null && !tnDocId.equals("")) {
	            // get tpa name and use as label
	            String displayName = tnWrapper.toString();

	            // wrap the tpa in an ILogicalDataItem
	            ILogicalDataItem tempDataItem = bpd.getBpdFactory().newLogicalDataItem();
	            
	            // The same QName is name and type, so expanding the item takes the document branch
	            // of getChildren through its namespace.
	            QName tnDocQName = new QName("http://talrero.com/bpm/TnDoc/2006", tnDocId);
				tempDataItem.setQName(tnDocQName);
				tempDataItem.setDisplayName(displayName);
				tempDataItem.setType(tnDocQName);
				return tempDataItem;
			}
		}
		
		return null;
	}
	
	/**
	 * Returns a List of ITnDocWrapper objects that the current step subscribes to.
	 */
	private List<ITnDocWrapper> collectUpstreamTnSubscriptions() {
        List<IReceiveStep> receives = new LinkedList<IReceiveStep>();
        // Fills receives with upstream receive steps; only those with a TN document are kept, in
        // the collected order.
        BpdUtil.collectUpstreamReceiveStep(step, receives);
        List<ITnDocWrapper> tnSubs = new LinkedList<ITnDocWrapper>();
        ListIterator<IReceiveStep> iter = receives.listIterator();
        while (iter.hasNext()) {
        	IReceiveStep receiveStep = iter.next();
            ITnDocWrapper tnWrapper = ProcessEditorUtils.getTnDocForStep(receiveStep);
            if (tnWrapper != null) {
            	tnSubs.add(tnWrapper);
            }
        }
        return tnSubs;
	}
    
}
