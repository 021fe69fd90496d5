/*
 * Builds the tree for the dynamic business calendar editor. A root node expands to its dynamic and
 * static calendar fields. A static field expands to its strings and a dynamic field to its data
 * item wrappers. A wrapper's children depend on its item type. Trading Networks participants
 * expand to one roles node per upstream subscription, a roles node to a sender and a receiver
 * node, and each of those to a single profile name node. Document and record fields expand to the
 * fields of a server document fetched through an Integration Server client. That client is cached
 * per logical server, and child nodes are rebuilt with the step's factory on every expansion.
 */
package com.talrero.process.editor.properties.ui.editors;

import com.talrero.core.util.StringUtils;
import com.talrero.process.connection.is.IntegrationServerClient;
import com.talrero.process.connection.is.ServerDoc;
import com.talrero.process.connection.is.WmISTypes;
import com.talrero.process.editor.utils.ProcessEditorUtils;
import com.talrero.process.model.IBpdFactory;
import com.talrero.process.model.IDataItemWrapper;
import com.talrero.process.model.ILogicalDataItem;
import com.talrero.process.model.IStep;
import com.talrero.process.model.ITnDocWrapper;
import com.talrero.process.properties.util.DynamicBusinessCalendarField;
import com.talrero.process.properties.util.DynamicBusinessCalendarRootNode;
import com.talrero.process.properties.util.TimeoutEditorUtils;

import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Objects;
import java.util.StringTokenizer;

import javax.xml.namespace.QName;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Content provider for the dynamic business calendar tree viewer. The tree shows the static
 * and dynamic calendar data, the fields of documents and the Trading Networks roles and
 * profiles.
 *
 */

public class DynamicBusinessCalendarContentProvider implements ITreeContentProvider
{
	/**
	 * An empty element array.
	 */
	private Object[] ROOT = new Object[0];

	/**
	 * The active step into which we are viewing source parameters.
	 */
	private IStep stepmodel;
	/**
	 * Taken from the step's parent container in init and used to create every node this provider
	 * builds.
	 */
	private IBpdFactory bpdFactory;
	/**
	 * Cached client and retry flag, managed only by getISClient.
	 */
	private IntegrationServerClient isClient;
	private boolean reconnect = true;
	private String senderLabel = "Sender Role";
	private String receiverLabel = "Receiver Role";
	/**
	 * Display name and last path segment of every profile name node.
	 */
	private String profileNameLabel = "Profile Name";
	
	/**
	 * logicalServer is the step's current server; clientServer is the server the cached client was
	 * obtained for. When the two differ, getISClient drops the cached client.
	 */
	private String logicalServer;
	private String clientServer;
	
	public static final String COLON=":";
	/**
	 * @param step The active step in the editor.
	 */
	public DynamicBusinessCalendarContentProvider(final IStep step)
	{
		this.init(step);
	}

	/**
	 * Requires a step with a parent container. It runs from the constructor and again whenever the
	 * viewer input becomes a step.
	 */
	protected void init(final IStep step)
	{	
		this.stepmodel = step;
		this.bpdFactory = step.getParentContainer().getBpdFactory();
	}

	@Override
	public Object[] getChildren(final Object parentElement)
	{
		// Reread on each expansion so getISClient notices when the step's logical server has
		// changed.
		logicalServer = this.stepmodel.getLogicalServer();
			
		// Used only to collect upstream Trading Networks subscriptions for participant nodes.
		TimeoutEditorUtils td = new TimeoutEditorUtils();
			
		if (parentElement instanceof DynamicBusinessCalendarRootNode) 
		{
			DynamicBusinessCalendarField calendarFields[] = null;
			DynamicBusinessCalendarField dynamicData = ((DynamicBusinessCalendarRootNode) parentElement).getDynamicCalendarData();
			DynamicBusinessCalendarField staticData = ((DynamicBusinessCalendarRootNode) parentElement).getStaticCalendarData();
			
			// A static field that holds no data is treated as absent.
			if(staticData.getStaticData() == null)
				staticData = null;
			
			// With both fields present, the dynamic field comes first; with only one present, the
			// array holds just that field.
			if(dynamicData != null && staticData != null){
				calendarFields = new DynamicBusinessCalendarField[2];
				calendarFields[0] = dynamicData;
				calendarFields[1] = staticData;
			}
			else{
				calendarFields = new DynamicBusinessCalendarField[1];
				if(dynamicData == null)
					calendarFields[0] = staticData;
				else if(staticData == null)
					calendarFields[0] = dynamicData;
			}
			return calendarFields;
		}
		if(parentElement instanceof DynamicBusinessCalendarField){
				
			DynamicBusinessCalendarField calendarFields = (DynamicBusinessCalendarField)parentElement;
				
			// Any field type other than DYNAMIC is treated as static and expands to its strings; a
			// null list gives an empty array.
			if(calendarFields.getDataType() != DynamicBusinessCalendarField.type.DYNAMIC){
					
				List<String> dataItems = calendarFields.getStaticData();
				Object[] returnArr = new Object[dataItems == null ? 0 : dataItems.size()];
				if(dataItems != null){
					for(int i = 0; i < dataItems.size(); i++)
						returnArr[i] = dataItems.get(i);
					return returnArr;
				}
				return  returnArr; 
				}
			else{
				// A dynamic field returns its wrappers; a null list falls through to the empty
				// array at the end.
				List<IDataItemWrapper> dataItems = calendarFields.getDynamicData();
				if (dataItems != null)
					return dataItems.toArray();
				}
			}
		else if (parentElement instanceof IDataItemWrapper)
		{
			IDataItemWrapper dmWrapper = (IDataItemWrapper) parentElement;
			ILogicalDataItem dm = dmWrapper.getDataItem();
			
			// One roles node is built per non-null subscription and named by the subscription
			// wrapper's text. The subscription is set as its parent so the TNROLES branch can read
			// the sender and receiver from it.
			if(dm.getType().equals(WmISTypes.TNPARTICIPANTS)){
				List<IDataItemWrapper> tnRoles = new LinkedList<IDataItemWrapper>();
				
					String displayName = "";
					List<ITnDocWrapper> tnList = td.collectUpstreamTnSubscriptions(this.stepmodel);
					ListIterator<ITnDocWrapper> iter = tnList.listIterator();
					while(iter.hasNext()){
						ITnDocWrapper tnWrapper = iter.next();
						
						if(tnWrapper != null){
							displayName = tnWrapper.toString();
							// create Trading Network Roles DWrapper
							ILogicalDataItem tempDataItem = bpdFactory.newLogicalDataItem();
							tempDataItem.setQName(new QName(displayName));
							tempDataItem.setDisplayName(displayName);
							tempDataItem.setType(WmISTypes.TNROLES);
							IDataItemWrapper roles = this.bpdFactory.newDataItemWrapper();
							roles.setDataItem(tempDataItem);
							roles.setParent(tnWrapper);
							roles.setFieldPath(displayName);
							roles.setFieldType(WmISTypes.TNROLES);
							// The dimension is stored as the ordinal of SINGLE, cast to short.
							roles.setFieldDimension((short) ILogicalDataItem.DimensionEnum.SINGLE.ordinal());
							roles.setRecordRefQualifiedName(displayName);
					 		
					 		tnRoles.add(roles);
						}               	 
					}
					
					return tnRoles.toArray();
				
			}else	if(dm.getType().equals(WmISTypes.TNROLES)){
				
				List<IDataItemWrapper> tnRoles = new LinkedList<IDataItemWrapper>();
				
				String senderDisplayName = senderLabel;
				String receiverDisplayName = receiverLabel;
				
				Object roleParent = dmWrapper.getParent();
				// A roles node has children only when its parent is a subscription wrapper; any
				// other parent gives no children.
				if (roleParent!= null && roleParent instanceof ITnDocWrapper){
					
					ITnDocWrapper tnWrapper = (ITnDocWrapper)roleParent;
					senderDisplayName = tnWrapper.getSender();
					receiverDisplayName = tnWrapper.getReceiver();
					
					// create Anchored Trading Network Sender DWrapper
					ILogicalDataItem tempDataItem = bpdFactory.newLogicalDataItem();
					// The QName uses the subscription id as namespace and the sender name as local
					// part. The item type is TNSENDER while the field type is RECORD.
					tempDataItem.setQName(new QName(tnWrapper.getId(),senderDisplayName));
					tempDataItem.setDisplayName(senderDisplayName);
					tempDataItem.setType(WmISTypes.TNSENDER);
					
					IDataItemWrapper sender = this.bpdFactory.newDataItemWrapper();
					sender.setDataItem(tempDataItem);
					sender.setParent(dmWrapper);
					sender.setFieldPath(senderDisplayName);
					sender.setFieldType(WmISTypes.RECORD);
					sender.setFieldDimension((short) ILogicalDataItem.DimensionEnum.SINGLE.ordinal());
					sender.setRecordRefQualifiedName(senderDisplayName);
					
					tnRoles.add(sender);
					
					// create Anchored Trading Network Receiver DWrapper
					tempDataItem = bpdFactory.newLogicalDataItem();
					tempDataItem.setQName(new QName(tnWrapper.getId(),receiverDisplayName));
					tempDataItem.setDisplayName(receiverDisplayName);
					tempDataItem.setType(WmISTypes.TNRECEIVER);
					
					IDataItemWrapper receiver = this.bpdFactory.newDataItemWrapper();
					receiver.setDataItem(tempDataItem);
					receiver.setParent(dmWrapper);
					receiver.setFieldPath(receiverDisplayName);
					receiver.setFieldType(WmISTypes.RECORD);
					receiver.setFieldDimension((short) ILogicalDataItem.DimensionEnum.SINGLE.ordinal());
					receiver.setRecordRefQualifiedName(receiverDisplayName);
					 
					 return new Object[] { sender, receiver};
				}
				else{
					return new Object[0];
				}
			}
			// Dynamic Agreements
			else	if(dm.getType().equals(WmISTypes.TNSENDER) || dm.getType().equals(WmISTypes.TNRECEIVER)){
				// create Anchored Trading Network Profile DWrapper
				ILogicalDataItem tempDataItem = bpdFactory.newLogicalDataItem();
				tempDataItem.setQName(WmISTypes.TNPROFILE);
				tempDataItem.setDisplayName(profileNameLabel);
				tempDataItem.setType(WmISTypes.TNPROFILE);
				
				IDataItemWrapper childDmWrapper = this.bpdFactory.newDataItemWrapper();
				childDmWrapper.setDataItem(tempDataItem);
				childDmWrapper.setParent(dmWrapper);
				
				// With parent path "Order" the child path is "Order/Profile Name"; with a null or
				// empty parent path it is just "Profile Name".
				String fieldPath = StringUtils.neitherNullNorEmpty(dmWrapper.getFieldPath()) ?  dmWrapper.getFieldPath() + "/" +profileNameLabel  : profileNameLabel;
				
				childDmWrapper.setFieldPath(fieldPath);
				childDmWrapper.setFieldType(WmISTypes.STRING);
				childDmWrapper.setFieldDimension((short) ILogicalDataItem.DimensionEnum.SINGLE.ordinal());
				childDmWrapper.setRecordRefQualifiedName(profileNameLabel);
					 
					 return new Object[] { childDmWrapper };

			}
			else if (WmISTypes.isISDocumentType(dmWrapper.getFieldType()) || 
					dmWrapper.getFieldType().getNamespaceURI().equals("http://talrero.com/bpm/TnDoc/2006") ||
					dmWrapper.getFieldType().equals(WmISTypes.RECORD))
			{
				// The document is looked up without reconnecting, using this provider's cached
				// client; if nothing is found the node has no children.
				ServerDoc serverDoc = ProcessEditorUtils.getCachedServerDocNoReconnect(dmWrapper,  this.stepmodel.getParentContainer().getBusinessProcessDiagram(), this.logicalServer, getISClient());
				if (serverDoc == null)
				{
					return new Object[0];
				}
				String[] fields = serverDoc.getFieldsNames();
				Object[] children = new Object[fields.length];				
				
				for (int i = 0; i < fields.length; i++) {
					String fieldName = fields[i];
					short isType = serverDoc.getFieldType(fields[i]);
					QName type = WmISTypes.forISTypeShort(isType);
					if(WmISTypes.isISDocumentType(type)){
						// Document-typed fields take their type from the record reference name
						// split on colons, with the first token as namespace and the second as
						// local part. Further tokens are ignored. For example "a.b:Doc" gives
						// QName("a.b", "Doc"), and "Doc" alone gives namespace "Doc" with an empty
						// local part.
						StringTokenizer strTokenizer = new StringTokenizer(serverDoc.getRecReferenceQualName(fieldName),":");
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
					
					IDataItemWrapper childDmWrapper = this.bpdFactory.newDataItemWrapper();
					// Each child reuses the parent's data item and differs only in path, type,
					// dimension and record reference.
					childDmWrapper.setDataItem(dm);
					childDmWrapper.setParent(dmWrapper);
					
					// For a parent path "Order" and field "Lines" the path becomes "Order/Lines";
					// a parent with no path gives just "Lines".
					String fieldPath = StringUtils.neitherNullNorEmpty(dmWrapper.getFieldPath()) ?  dmWrapper.getFieldPath() + "/" +fieldName  : fieldName;
					
					childDmWrapper.setFieldPath(fieldPath);
					
					childDmWrapper.setFieldType(type);
					childDmWrapper.setFieldDimension(serverDoc.getFieldDimension(fieldName));
								
					childDmWrapper.setRecordRefQualifiedName(ProcessEditorUtils.formatQNameType(type));
					
					children[i] = childDmWrapper;
				}
				return children;
			}
		}
		
		return new Object[0];
	}

	@Override
	public Object getParent(final Object element)
	{
		// Resolving a step's parent also makes it the active step and rereads its logical server,
		// then returns the step itself.
		if (element instanceof IStep) {
			this.stepmodel = (IStep) element;
			this.logicalServer = this.stepmodel.getLogicalServer();
			return (IStep) element;
		}
		else if (element instanceof IDataItemWrapper) {
			return ((IDataItemWrapper) element).getParent();
		}
		
		// Elements of any other kind are returned as their own parent.
		return element;	
	}

	/**
	 * Every node shows an expand control; expanding may still produce no children.
	 */
	@Override
	public boolean hasChildren(final Object element)
	{
		// We always assume that we have kids
		return true;
	}

	@Override
	public Object[] getElements(final Object inputElement)
	{
		// The viewer input is expanded exactly like a node, normally a
		// DynamicBusinessCalendarRootNode.
		return getChildren(inputElement);
	}

	@Override
	public void dispose()
	{
		// Nothing to dispose.
	}

	@Override
	public void inputChanged(final Viewer viewer, final Object oldInput, final Object newInput)
	{
		// Only a step input reinitialises the provider; any other input keeps the current step and
		// factory.
		if (newInput != null && newInput instanceof IStep)
		{
			init((IStep) newInput);
		}
	}
	
	protected  IntegrationServerClient getISClient ()
	{
		// Only one connection attempt is made per logical server; the flag is cleared before the
		// call, so after a failure this keeps returning null without retrying.
		if (!Objects.equals(this.logicalServer, this.clientServer))
		{
			this.clientServer = this.logicalServer;
			this.isClient = null;
			this.reconnect = true;
		}
		if (this.isClient == null && this.reconnect)
		{
			// An exception is printed and swallowed, which leaves the client null for callers.
			try {
				this.reconnect = false;
				this. isClient = 	ProcessEditorUtils.getISClientByLogicalServer(this.logicalServer);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
		}
		return this.isClient;
	}
}
