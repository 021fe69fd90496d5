/*
 * Declares the operations a client offers against an Integration Server: reading and changing
 * namespace nodes and packages, invoking services by folder and name, and looking up documents,
 * Trading Networks data and messaging connection aliases. IntegrationServerClient implements it
 * over a single server connection. Methods that declare IntegrationServerConnectionException
 * report server failures through it, while several lookups declare no exception at all.
 */
package com.talrero.process.connection.is;

import com.softwareag.is.core.iscomm.server.IServerConnection;
import com.wm.data.IData;
import com.wm.lang.ns.NSInterface;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSPackage;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSService;
import com.wm.lang.ns.NSServiceType;
import com.wm.lang.ns.NSTrigger;
import com.wm.lang.ns.NSType;
import com.wm.lang.ns.Namespace;

import java.util.HashMap;

public interface IIntegrationServerClient {

	public NSPackage getPackage(String packageName)
			throws IntegrationServerConnectionException;


	public NSPackage createPackage(String packageName) throws IntegrationServerConnectionException;


	public NSInterface createInterface(NSPackage pkg, NSName name)
			throws IntegrationServerConnectionException;


	public NSService createFlowService(NSPackage pkg, NSName name, NSServiceType stype) throws IntegrationServerConnectionException;


	public NSTrigger createTrigger(NSPackage pkg, NSName name)
			throws IntegrationServerConnectionException;


	public Namespace getNamespace() throws IntegrationServerConnectionException;


	public IData makeNode(NSNode nsn) throws IntegrationServerConnectionException;


	public void putNode(NSNode nsn) throws IntegrationServerConnectionException;


	public void deleteNode(NSNode nsn) throws IntegrationServerConnectionException;


	/**
	 * IntegrationServerClient returns null here instead of throwing when the lookup fails, so an
	 * error and an absent node look the same.
	 */
	public NSNode getNode(NSName name);


	public boolean nodeExists(String name);


	public void clearCache();


	public IData invoke(String folder, String service, IData idata) throws IntegrationServerConnectionException;


	/**
	 * Unlike invoke, which rewraps failures in IntegrationServerConnectionException with only the
	 * message, this lets the original exception reach the caller.
	 */
	public IData invokeAndThrowAsIs(String folder, String service, IData idata) throws Exception;


	public ServerDoc getRecordByName(String recordName);


	public ServerDoc getInPlaceRecord(String parentName, String fieldName);


	public void moveNode(NSNode nsSourceNode, NSPackage destPackage, NSName destName,
			boolean overwrite) throws IntegrationServerConnectionException;


	public NSRecord createNSRecord(NSPackage pkg, NSName name) throws IntegrationServerConnectionException;


	public NSNode[] getNodes(NSPackage pkg);


	public NSNode[] getNodeStubs(NSInterface intrface, NSPackage pkg, NSType nst[]);


	public void copyNode(NSService src, NSPackage pk, NSName name) throws IntegrationServerConnectionException;


	public NSNode[] getNodes(NSInterface intrface, NSPackage pkg, NSType nst[]);


	/**
	 * In IntegrationServerClient the map goes from partner display name to profile ID and is built
	 * once, then cached.
	 */
	public HashMap getPartnerInfo() throws Exception;


	public ServerDoc getServerDoc(short nodeType, String path) throws Exception;


	public String getTnDocTypeNameById(String typeId);


	public IServerConnection getServerConnection();


	public String getConnectionAliasType(String sourceName);


	public String getConnectionAlias(String recordName);
}
