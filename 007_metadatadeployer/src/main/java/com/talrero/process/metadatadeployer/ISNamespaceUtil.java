package com.talrero.process.metadatadeployer;

import com.talrero.process.connection.is.IGeneratorConnectionManager;
import com.talrero.process.connection.is.IIntegrationServerClient;
import com.talrero.process.connection.is.IntegrationServerConnectionException;
import com.talrero.process.connection.is.ServerDoc;
import com.talrero.process.connection.is.WmISTypes;
import com.talrero.process.editor.utils.ProcessEditorUtils;
import com.talrero.process.model.IBusinessProcessDiagram;
import com.talrero.process.model.IDataItemWrapper;
import com.talrero.process.model.ILogicalDataItem;
import com.wm.app.b2b.server.Service;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSRecord;

import java.util.StringTokenizer;

import javax.xml.namespace.QName;

public class ISNamespaceUtil {

	public static final String PIPE = "|";
	public static final String FIELD_PATH_SEPARATOR = "/"; 
	public static final String COLON = ":";
	
	/**
	 * Returns the IS namespace reference for a field type from its qualified name
	 * (namespace URI and local part joined by a colon)
	 * @param QName fieldType
	 * @return String namespace reference
	 */
	public static String formatQNameType(QName fieldType) {
		if (fieldType == null) {
			return "";
		}		
		 
		String recordRefQualifiedName = fieldType.toString();		 
		
		// Document types become "namespaceURI:localPart"; if either part is empty, the QName's own
		// toString form is kept.
		if (WmISTypes.isISDocumentType(fieldType)) { 		
			if (fieldType.getNamespaceURI() != null && !fieldType.getNamespaceURI().equals("") && fieldType.getLocalPart() != null && !fieldType.getLocalPart().equals("")) {      			
				recordRefQualifiedName = fieldType.getNamespaceURI() + ":" + fieldType.getLocalPart();					 			 				        
			}
		} else if (fieldType.getNamespaceURI().equals("http://talrero.com/bpm/TnDoc/2006")) {
			// Types in this namespace are referenced by local part alone.
			recordRefQualifiedName = fieldType.getLocalPart();
		} else {				
			// Any other type has no namespace reference and yields an empty string.
			recordRefQualifiedName = ""; 				 			
		}
	
		return recordRefQualifiedName;
	}
	
	public static QName getFieldTypeByFieldName(ServerDoc serverDoc, String fieldName) {
		
		if (serverDoc == null) {
			return null;
		}
		
		QName fieldType = WmISTypes.forISTypeShort(serverDoc.getFieldType(fieldName));
		return fieldType;			
	}
	
	/**
	 *  Helper method to get field type
	 * @param dmWrapper already checked for null
	 * @param bpd
	 * @param logicalServer
	 * @param connMgr
	 * @param isDeployerCall
	 * @return the field type
	 */
	public static QName lookupFieldType(IDataItemWrapper dmWrapper, IBusinessProcessDiagram bpd, String logicalServer, IGeneratorConnectionManager connMgr, boolean isDeployerCall) {
		
		if (dmWrapper != null && dmWrapper.getFieldType() != null) {						
			System.out.println("field type set: " + dmWrapper.getFieldType());
			return dmWrapper.getFieldType();
		}
		System.out.println("field type not set, get dynamically");
		
		// If dmWrapper is null this throws, because the check above only skips the early return.
		ILogicalDataItem dm = dmWrapper.getDataItem();
		
		if (dm == null) {
			return null;
		}
						
		QName fieldType = dm.getType();
		
		String fieldPath = dmWrapper.getFieldPath();
		// A path that is empty or equals the item's display name refers to the item itself, so its
		// own type applies.
		if (fieldPath == null || fieldPath.equals("") || dm.getDisplayName().equals(fieldPath)) {
			return fieldType;
		} else {
				
			//get field type from sub field, create the qualified type name			
			String recQualName = null;
			if (dm.getType().equals(WmISTypes.TNPROFILE)) {
				return WmISTypes.STRING;				
			} else if (dm.getType().equals(WmISTypes.TNSENDER) || dm.getType().equals(WmISTypes.TNRECEIVER)) {
				return WmISTypes.RECORD;
			} else if (dm.getType().getNamespaceURI().equals("http://talrero.com/bpm/TnDoc/2006")) {
				recQualName = dm.getType().getLocalPart();				
			} else if (WmISTypes.isISDocumentType(dm.getType())) {
				recQualName = formatQNameType(dm.getType());				
			} 

			// Types without a document reference cannot be resolved through a server doc, so the
			// item type is returned unchanged.
			if (recQualName == null || recQualName.equals("")) {
				return dm.getType();
			}						
								 
		
			//get connection to IS
			Object o = null;
			if (connMgr != null) {
				try {
					o = connMgr.getConnectionToIS(logicalServer);
				} catch (IntegrationServerConnectionException e) {
					e.printStackTrace();
				}
			}
			
			// During a deployer call no editor IS client is fetched; o stays null and getServerDoc
			// takes the in-process service path.
			if (o == null && !isDeployerCall) {
				//get IS client
				o = ProcessEditorUtils.getISClientByLogicalServer(logicalServer);
			}						
			
			ServerDoc doc = ISNamespaceUtil.getAndCacheServerDoc(dmWrapper, bpd, logicalServer, (IIntegrationServerClient)o);
			if (doc == null){
				return null;
			}
			
			StringTokenizer tokenizer = new StringTokenizer(fieldPath, "/");											
			ServerDoc nestedDoc = doc;														
			// count tracks remaining tokens so the last path segment is looked up as a field
			// rather than as a nested doc. For "a/b/c", a and b descend and c's type is returned.
			int count = tokenizer.countTokens();
			while (tokenizer.hasMoreTokens()) {
				String nextToken = tokenizer.nextToken();
				
				if (count == 1) {		
					//last field
					fieldType = ISNamespaceUtil.getFieldTypeByFieldName(nestedDoc, nextToken);						
					//getting field Type												
					return fieldType;
				} else {					
					//resolve nested field
					try {
						// If a nested doc cannot be resolved, nestedDoc keeps the previous level
						// and the walk continues from there.
						nestedDoc = nestedDoc.getNestedDoc(nextToken);						
					} catch (Exception e){
						
					}										
				}
				count--;
			}
		}
		return fieldType;		
	}
	
	/**
	 * Gets the server doc for the type of the given data item wrapper, using the cache if possible
	 * @param dmWrapper
	 * @param bpd
	 * @param logicalServer
	 * @param isClient
	 * @return
	 */
	public static ServerDoc getAndCacheServerDoc(IDataItemWrapper dmWrapper, IBusinessProcessDiagram bpd, String logicalServer, IIntegrationServerClient isClient){						
		// The wrapper's explicit field type wins; otherwise the data item's own type is used.
		QName dataType = (dmWrapper.getFieldType() != null) ? dmWrapper.getFieldType() : dmWrapper.getDataItem().getType();
		String recQualName = formatQNameType((WmISTypes.isISDocumentType(dmWrapper.getFieldType()) ? dmWrapper.getFieldType() : dmWrapper.getDataItem().getType())); 
		return getServerDoc(recQualName, logicalServer, dmWrapper.getFieldPath(), dataType, bpd, isClient);
	}	
	
	/**
	 * Cache server doc, and use from the cache if possible
	 * @param recQualName
	 * @param logicalServer
	 * @param fieldpath
	 * @param dataType
	 * @param bpd
	 * @param isClient
	 * @return
	 */
	public static ServerDoc getServerDoc(String recQualName, String logicalServer, String fieldpath, QName dataType, IBusinessProcessDiagram bpd, IIntegrationServerClient isClient) {
				
		ServerDoc serverDoc = null;
		// The key joins server, record name, field path and type with "|"; String.valueOf turns a
		// null server into "null" instead of throwing. Example: "Default|ns:Doc|a/b|{uri}Doc".
		String serverDocKey = new StringBuilder(String.valueOf(logicalServer)).append(PIPE).append(recQualName).append(PIPE).append(fieldpath).append(PIPE).append(dataType).toString();
		
		// Without a diagram there is no cache and null is returned.
		if (bpd != null) {	
			if (!bpd.getCachedServerDocs().containsKey(serverDocKey)) {
				
				//create server doc for type qualified name (dataType)		
				if (recQualName == null || recQualName.equals("")) {
					// Only an uncached key needs a record name; a cached entry is returned even if
					// recQualName is empty.
					return null;
				}

				if (isClient == null) {
					//get server doc from integration server component
					try {
						
						IData in = IDataFactory.create();
				        IDataCursor cIn = in.getCursor();
				        IDataUtil.put(cIn, "name", recQualName);
				        cIn.destroy();
				        
				        // With no IS client, the doc is fetched by calling the wm.server.ns
				        // getNode service in-process.
				        IData out = Service.doInvoke("wm.server.ns", "getNode", in);   
				        IDataCursor cOut = out.getCursor();
			        
				        Object serverDocObj = IDataUtil.get(cOut, "node");

				        cOut.destroy();			
						
				        if (serverDocObj == null) {
				        	System.out.println("Warning: could not get doc type for " + recQualName);
				        	return null;
				        }
                                     
				        NSRecord serverDocRec = (NSRecord) serverDocObj;	        
				        
				        serverDoc = new ServerDoc(serverDocRec);
				        bpd.addServerDocToCache(serverDocKey, serverDoc);				        
						return  serverDoc;
					} catch (Exception e){
						// After this failure, control falls through to the client call below with
						// a null isClient, which throws and is caught there.
						System.out.println("Warning: could not get doc type for " + recQualName);
					}
				}

				
				//get server doc from integration server client 
				try {
					serverDoc = isClient.getServerDoc(WmISTypes.getISTypeShort(dataType), recQualName);
					// Whatever the client returns, including null, is cached under the key.
					bpd.addServerDocToCache(serverDocKey, serverDoc);
				} catch (Exception e){
					e.printStackTrace();
					return null;
				}
			} else {
				//get from cache, server doc already retrieved			
				serverDoc = (ServerDoc)bpd.getCachedServerDocs().get(serverDocKey);			
			}			
		}
		return serverDoc;		
	}
}
