/*
 * Wraps one Integration Server connection and its Query to read, create, change and delete
 * namespace nodes, invoke server services, and look up Trading Networks document types, profiles
 * and messaging connection aliases. Most node operations delegate to the Query and rewrap any
 * failure as IntegrationServerConnectionException carrying only the message. makeNode, putNode,
 * copyNode and deleteNode then clear the Query cache so later reads see the change. Lookups such
 * as getNode, getRecord and getService swallow errors and return null. Partner info and profile
 * field definitions are fetched once and kept in fields, and building the profile calls
 * getPartnerInfo.
 */
package com.talrero.process.connection.is;

import com.softwareag.is.core.iscomm.server.IServerConnection;
import com.wm.app.b2b.client.Query;
import com.wm.app.b2b.client.ServiceException;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.data.ValuesEmulator;
import com.wm.lang.ns.EventDescription;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSInterface;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSPackage;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSService;
import com.wm.lang.ns.NSServiceType;
import com.wm.lang.ns.NSSignature;
import com.wm.lang.ns.NSTrigger;
import com.wm.lang.ns.NSType;
import com.wm.lang.ns.Namespace;
import com.wm.util.coder.IDataCodable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class IntegrationServerClient implements IIntegrationServerClient {

	/**
	 * Taken from the connection at construction; every namespace call goes through it, and
	 * clearCache empties its cache.
	 */
	Query query;

	IServerConnection srvrConnection;
	/**
	 * Filled on the first call to getPartnerInfo and returned unchanged on every later call.
	 */
	private HashMap partnerInfo;
	/**
	 * Built on the first call to getProfileFieldDefs and returned as is afterwards.
	 */
	private TNProfile profile;
	/**
	 * Used as the field ID of the first "Profile Name" entry that getProfileFieldDefs adds.
	 */
	public static final String KEY_PROF_ID = "ProfileID";
	
	/**
	 * srvrConnection must not be null, because its Query is fetched right away.
	 */
	public IntegrationServerClient(IServerConnection srvrConnection) {
		this.srvrConnection = srvrConnection;
		query = srvrConnection.getQuery();
	}

	public NSPackage getPackage(String packageName)
			throws IntegrationServerConnectionException {
		try {
			return query.getPackage(packageName);
		} catch (Exception e) {
			throw new IntegrationServerConnectionException(e.getMessage());
		}
	}

	/**
	 * Returns the existing package when found. Otherwise it creates, activates and reloads the
	 * package on the server in that order with the same input, then reads it back. Any failure,
	 * including one from the invoked services, becomes an IntegrationServerConnectionException.
	 */
	public NSPackage createPackage(String packageName)
			throws IntegrationServerConnectionException {
		NSPackage nsp = null;
		try {
			nsp = getPackage(packageName);
			if (nsp == null) {
				IData idata = IDataFactory.create();
				ValuesEmulator.put(idata, "package", packageName);
				invoke("wm.server.packages", "packageCreate", idata);
				invoke("wm.server.packages", "packageActivate", idata);
				invoke("wm.server.packages", "packageReload", idata);
				// Clearing before the second getPackage lets it read the package just created
				// rather than earlier cached data.
				query.clearCache();
				nsp = getPackage(packageName);
			}
		} catch (Exception e) {
			throw new IntegrationServerConnectionException(e.getMessage());
		}
		return nsp;
	}

	public NSInterface createInterface(NSPackage pkg, NSName name)
			throws IntegrationServerConnectionException {
		try {
			return query.createInterface(pkg, name);
		} catch (Exception e) {
			throw new IntegrationServerConnectionException(e.getMessage());
		}
	}

	public NSService createFlowService(NSPackage pkg, NSName name, NSServiceType stype)
			throws IntegrationServerConnectionException {
		try {

			return query.createService(pkg, name, stype);
		} catch (Exception e) {
			throw new IntegrationServerConnectionException(e.getMessage());
		}
	}

	

	/**
	 * Throws with no message text when there is no Query.
	 */
	public Namespace getNamespace()
			throws IntegrationServerConnectionException {
		if (query != null) {
			return query.getNamespace();
		}
		throw new IntegrationServerConnectionException("");
	}

	public NSNode getNode(NSName name) {
		try {
			return this.query.getNode(name);
		} catch (Exception e) {
		}
		return null;
	}

	public boolean nodeExists(String name) {
		try {
			NSName nsName = NSName.create(name);
			boolean nodeExists = this.query.nodeExists(nsName);
			return nodeExists;
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * After a successful make the cache is cleared; a failure is printed, then rethrown with the
	 * message only, so the cause is lost.
	 */
	public IData makeNode(NSNode nsn)
			throws IntegrationServerConnectionException {
		IData retval = null;
		try {
			retval = this.query.makeNode(nsn);
			query.clearCache();
		} catch (Exception e) {
			e.printStackTrace();
			throw new IntegrationServerConnectionException(e.getMessage());

		}
		return retval;
	}

	public void putNode(NSNode nsn) throws IntegrationServerConnectionException {
		try {
			query.putNode(nsn, false);
			query.clearCache();

		} catch (Exception e) {
			e.printStackTrace();
			throw new IntegrationServerConnectionException(e.getMessage());
		}
	}

	public void copyNode(NSService src, NSPackage pk, NSName name)
			throws IntegrationServerConnectionException {
		try {
			query.copyNode(src, pk, name);
			query.clearCache();
		} catch (Exception e) {
			e.printStackTrace();
			throw new IntegrationServerConnectionException(e.getMessage());
		}
	}

	public void deleteNode(NSNode nsn)
			throws IntegrationServerConnectionException {
		try {
			query.deleteNode(nsn);
			query.clearCache();
		} catch (Exception e) {
			e.printStackTrace();
			throw new IntegrationServerConnectionException(e.getMessage());
		}
	}

	public NSTrigger createTrigger(NSPackage pkg, NSName name)
			throws IntegrationServerConnectionException {
		try {
			return query.createTrigger(pkg, name);
		} catch (Exception e) {
			throw new IntegrationServerConnectionException(e.getMessage());
		}
	}

	/**
	 * Unlike makeNode, putNode, copyNode and deleteNode, this does not clear the Query cache
	 * afterwards.
	 */
	public void moveNode(NSNode nsSourceNode, NSPackage destPackage, NSName destName,
			boolean overwrite) throws IntegrationServerConnectionException {
		try {
			query.moveNode(nsSourceNode, destPackage, destName, overwrite);
		} catch (Exception e) {
			throw new IntegrationServerConnectionException(e.getMessage());
		}
	}

	/**
	 * Builds the record in memory in the current namespace with its name and package set; nothing
	 * is sent to the server here.
	 */
	public NSRecord createNSRecord(NSPackage pkg, NSName name)
			throws IntegrationServerConnectionException {
		try {
			NSRecord nsrec = new NSRecord(getNamespace());
			nsrec.setNSName(name);
			nsrec.setPackage(pkg);
			return nsrec;
		} catch (Exception e) {
			throw new IntegrationServerConnectionException(e.getMessage());
		}

	}

	/**
	 * Only a ServiceException is caught, printed and turned into null; other exceptions reach the
	 * caller.
	 */
	public NSNode[] getNodes(NSPackage pkg) {
		try {
			return query.getNodes(pkg);
		} catch (ServiceException e) {
			e.printStackTrace();
		}
		return null;
	}

	public NSNode[] getNodeStubs(NSInterface intrface, NSPackage pkg, NSType nst[]) {
		try {
			// Waits 50 ms before each stub query; an interrupt is printed and returns null without
			// querying.
			Thread.sleep(50);
			return query.getNodeStubs(intrface, pkg, nst);
		} catch (ServiceException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return null;
	}

	public NSNode[] getNodes(NSInterface intrface, NSPackage pkg, NSType nst[]) {
		try {
			return query.getNodes(intrface, pkg, nst);
		} catch (ServiceException e) {
			e.printStackTrace();
		}
		return null;
	}

	public void clearCache() {
		query.clearCache();
	}

	/**
	 * Takes the "Version" value and keeps the trimmed text before its first '(' , e.g. "9.12
	 * (abc)" gives "9.12"; returns null when the output has no "Version" key.
	 */
	public String getVersionFromServer()
			throws IntegrationServerConnectionException {
		IData idata = invoke("wm.dev.util", "getSystemAttributes", IDataFactory
				.create());
		IDataCursor idc = idata.getCursor();
		String version = null;
		if (idc.first("Version")) {
			// keep only the part before the build information in parentheses
			version = (String) idc.getValue();
			version = version.substring(0, version.indexOf('(')).trim();
		}
		return version;
	}

	public IData invoke(String folder, String service, IData idata)
			throws IntegrationServerConnectionException {
		try {
			return srvrConnection.invoke(folder, service, idata);
		} catch (Exception e) {
			e.printStackTrace();
			throw new IntegrationServerConnectionException(e.getMessage());
		}
	}

	public IData invokeAndThrowAsIs(String folder, String service, IData idata)
			throws Exception {
		try {
			return srvrConnection.invoke(folder, service, idata);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Returns null when no record of that name can be read, so no ServerDoc is built.
	 */
	public ServerDoc getRecordByName(String recordName) {
		NSRecord rec = this.getRecord(NSName.create(recordName));
		if (rec == null) {
			return null;
		}
		return new ServerDoc(rec);
	}

	/**
	 * A node that is not an NSRecord fails the cast, which is caught, so the result is null.
	 */
	public NSRecord getRecord(NSName servicePath) {
		try {
			return (NSRecord) this.query.getNode(servicePath);
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * parentName names a service; the method looks up fieldName in that service's output
	 * signature. A ServerDoc is returned only when that field is itself an NSRecord. Any failure
	 * along the chain, such as a missing service or signature, returns null.
	 */
	public ServerDoc getInPlaceRecord(String parentName, String fieldName) {
		NSName recordPath = NSName.create(parentName);
		NSField field = null;
		try {
			NSService service = this.getService(recordPath);
			NSSignature sig = service.getSignature();
			NSRecord output = sig.getOutput();
			field = output.getFieldByName(fieldName);
		} catch (Exception e) {
			return null;
		}

		if (field instanceof NSRecord) {
			return new ServerDoc((NSRecord) field);
		}
		return null;
	}

	public NSService getService(NSName servicePath) {
		try {
			return (NSService) this.query.getNode(servicePath);
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * TNDOC treats path as a document type ID, TNPROFILE ignores path and uses the profile field
	 * definitions, and REFERENCE or any other type resolves path as a record name.
	 */
	public ServerDoc getServerDoc(short nodeType, String path) throws Exception {
		if (nodeType == FieldTypeConstants.TYPE_TNDOC) {
			return new ServerDoc(this.getDocType(path), this);
		}
		if (nodeType == FieldTypeConstants.TYPE_REFERENCE) {
			return this.getRecordByName(path);
		}
		if (nodeType == FieldTypeConstants.TYPE_TNPROFILE) {
			return new ServerDoc(this.getProfileFieldDefs());
		}
		return this.getRecordByName(path);
	}

	/**
	 * Invokes wm.tn.doctype view in the local namespace with the typeId. It returns the
	 * "Attributes" IData of the decoded "type" output, or null after printing any failure.
	 */
	public IData getDocType(String typeId) {
		try {
			IData input = IDataFactory.create();
			ValuesEmulator.put(input, "typeId", typeId);
			IDataFactory.create();
			IData doctype;
			doctype = ((IDataCodable) ValuesEmulator.get(getNamespace().invoke(
					getService(NSName.create("wm.tn.doctype", "view")), input),
					"type")).getIData();

			ValuesEmulator.getKeys(doctype);
			IData formats = (IData) ValuesEmulator.get(doctype, "Attributes");

			return formats;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Uses the same view service as getDocType but returns only its "TypeName"; a null or empty ID
	 * returns null without a call.
	 */
	public String getTnDocTypeNameById(String typeId) {
		try {
			if (typeId == null || typeId.equals("")) {
				return null;
			}
			IData input = IDataFactory.create();

			ValuesEmulator.put(input, "typeId", typeId);
			IDataFactory.create();

			IData doctype;
			doctype = ((IDataCodable) ValuesEmulator.get(getNamespace().invoke(
					getService(NSName.create("wm.tn.doctype", "view")), input),
					"type")).getIData();

			String typeName = ValuesEmulator.getString(doctype, "TypeName");
			return typeName;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * The first entry, "Profile Name", holds [KEY_PROF_ID, TYPE_STRING, partner display names].
	 * Each later entry holds [ProfileFieldID, type mapped from Datatype, parsed ValidValues] in
	 * that order, keyed by the definition's Name. A failure, including one from getPartnerInfo, is
	 * printed and returns null.
	 */
	public TNProfile getProfileFieldDefs() {
		if (profile != null) {
			return profile;
		}

		try {
			IData input = IDataFactory.create();
			ValuesEmulator.put(input, "type", "extended");

			IDataFactory.create();
			Object[] defs = (Object[]) ValuesEmulator
					.get(getNamespace().invoke(
							getService(NSName.create("wm.tn.dictionary",
									"getFieldDefinitions")), input),
							"definitions");

			
			profile = new TNProfile();

			Vector fillInfo = new Vector();
			fillInfo.add(KEY_PROF_ID);
			fillInfo.add(new Short(FieldTypeConstants.TYPE_STRING));
			Vector vals = new Vector();
			// The values offered are the keys of the partner map, that is display names, not
			// profile IDs.
			for (Iterator it = this.getPartnerInfo().keySet().iterator(); it
					.hasNext();) {
				vals.add(it.next());
			}
			fillInfo.add(vals);

			profile.addFieldInfo("Profile Name", fillInfo);

			if (defs != null) {

				for (int i = 0; i < defs.length; i++) {
					Vector info = new Vector();
					IData def = (IData) defs[i];
					String fieldName = (String) ValuesEmulator.get(def, "Name");
					// Definitions with no usable Name are skipped and add no entry.
					if (fieldName == null || fieldName.equals(""))
						continue;
					String vals0 = (String) ValuesEmulator.get(def,
							"ValidValues");
					String dataType = (String) ValuesEmulator
							.get(def, "Datatype");
					
					
					

					info
							.add(ValuesEmulator.get(def,
									"ProfileFieldID"));
					
					info.add(new Short(TNProfile.getBIType(dataType)));
					info.add(TNProfile.getValidValues(vals0));

					profile.addFieldInfo(fieldName, info);
				}

			}
			return profile;
		} catch (Exception e) {
			System.out.println(e);
		}
		return null;
	}

	

	/**
	 * Invokes wm.tn.profile getProfileSummaries with refresh and deleted set to "false". Each
	 * profile maps CorporationName to its ProfileID, with " (OrgUnit)" appended when OrgUnit is
	 * non-empty; e.g. "Corp" with OrgUnit "Sales" becomes "Corp (Sales)". Any failure is rethrown
	 * as a plain Exception built from the original's toString.
	 */
	public HashMap getPartnerInfo() throws Exception {

		if (partnerInfo != null) {
			return partnerInfo;
		}
		try {
			partnerInfo = new HashMap();
			IData input = IDataFactory.create();
			ValuesEmulator.put(input, "refresh", "false");
			ValuesEmulator.put(input, "deleted", "false");
			IDataFactory.create();
			NSName fullname = NSName.create("wm.tn.profile",
					"getProfileSummaries");
			Object[] profiles = (Object[]) ValuesEmulator.get(
					getNamespace().invoke(getService(fullname), input),
					"profiles");
			if (profiles != null) {
				for (int i = 0; i < profiles.length; i++) {
					String val = ValuesEmulator.getString((IData) profiles[i],
							"CorporationName");
					String ouVal = ValuesEmulator.getString((IData) profiles[i],
							"OrgUnit");
					String idVal = ValuesEmulator.getString((IData) profiles[i],
							"ProfileID");
					// When two profiles end with the same display name, the later one's ID
					// replaces the earlier one.
					if (!(ouVal == null || ouVal.equals("")))
						val += " (" + ouVal + ")";
					partnerInfo.put(val, idVal);

				}
			}
			return partnerInfo;
		} catch (Exception e) {
			throw new Exception(e.toString());

		}

	}

	public IServerConnection getServerConnection() {
		return srvrConnection;
	}
	
	/**
	 * Uses the alias from the record's event description, or the default alias when that is
	 * missing or empty. A node that is not an NSRecord, or any other failure, is printed and gives
	 * null.
	 */
	public String getConnectionAlias( String recordName )
	{
		try
		{
			String alias = null;
			NSName fullName = NSName.create( recordName );
			NSRecord nsrec = (NSRecord) query.getNode( fullName );

			if ( nsrec != null )
			{
				EventDescription ed = nsrec.getEventDescription( );
				if ( ed != null )
				{
					alias = ed.getConnectionAliasName( );
				}
			}
			if ( alias == null || alias.equals( "" ) )
			{
				alias = getDefaultConnectionAlias( srvrConnection );
			}
			return alias;
		}
		catch (Exception e)
		{
			e.printStackTrace( );
		}
		return null;
	}

	/**
	 * Returns only the "type" value of the getConnectionAliasReport output for the chosen alias;
	 * any failure is printed and gives null.
	 */
	public String getConnectionAliasType( String recordName )
	{
		try
		{
			NSName fullName = NSName.create( recordName );
			NSRecord nsrec = (NSRecord) query.getNode( fullName );

			if ( nsrec != null )
			{
				nsrec.getEventDescription( );
			}
			// the record's own alias is not used here; the default alias is always looked up
			String alias = "";
			if ( alias == null || alias.equals( "" ) )
			{
				alias = getDefaultConnectionAlias( srvrConnection );
			}
			if ( alias == null )
			{
				return null;
			}
			IData input = IDataFactory.create( );
			ValuesEmulator.put(input, "aliasName", alias);

			IData output = invoke( "wm.server.messaging",
					"getConnectionAliasReport", input );

			return IDataUtil.getString( output.getCursor( ), "type" );
		}
		catch (Exception e)
		{
			e.printStackTrace( );
		}
		return null;
	}
	/**
	 * Same as getConnectionAliasType, except that a non-empty alias from the record's event
	 * description is reported, with the default alias only as the fallback.
	 */
	public String getConnectionAliasType1( String recordName )
	{
		try
		{

			NSName fullName = NSName.create( recordName );
			NSRecord nsrec = (NSRecord) query.getNode( fullName );
			String alias = "";
			if ( nsrec != null )
			{
				EventDescription ed = nsrec.getEventDescription( );
				if ( ed != null )
				{
					alias = ed.getConnectionAliasName( );
				}
			}
			if ( alias == null || alias.equals( "" ) )
			{
				alias = getDefaultConnectionAlias( srvrConnection );
			}
			if ( alias == null )
			{
				return null;
			}
			IData input = IDataFactory.create( );
			ValuesEmulator.put(input, "aliasName", alias);

			IData output = invoke( "wm.server.messaging",
					"getConnectionAliasReport", input );

			return IDataUtil.getString( output.getCursor( ), "type" );
		}
		catch (Exception e)
		{
			e.printStackTrace( );
		}
		return null;
	}

	// Returns the name inside the parentheses of the alias flagged as default,
	// or "" if there is none.
	private String getDefaultConnectionAlias( IServerConnection serverConn )
	{
		String alias = "";
		try
		{
			String aliases[][] = getMessagingConnectionAliases( serverConn );
			if ( aliases != null )
			{
				for ( int i = 0; i < aliases.length; i++ )
				{
					// Only the row appended from the default fields of the metadata output carries
					// "true" here, because every listed alias row is set to "false".
					String isDefault = aliases[ i ][ 3 ];
					if ( isDefault != null
							&& "true".equalsIgnoreCase( isDefault ) )
					{
						String aliasName = aliases[ i ][ 0 ];
						// Column 0 of the default row holds the display name, and the text between
						// its parentheses is kept, e.g. "Local (x1)" gives "x1"; any exception
						// leaves the result as "".
						aliasName = aliasName.substring( aliasName
								.indexOf( '(' ) + 1, aliasName.indexOf( ')' ) );
						alias = aliasName;
						return alias;
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace( );
		}
		return alias;
	}

	public String[][] getMessagingConnectionAliases(
			IServerConnection serverConn ) throws Exception
	{
		// Empty result, returned when the metadata service gives no output.
		String[][] aliasList = new String[ 0 ][ 4 ];
		IData input = IDataFactory.create( );

		IData out = serverConn.invoke( "wm.server.messaging",
				"getConnectionAliasMetadata", input );
		if ( out != null )
		{
			System.out.println( "out is " + out.toString( ) );
			aliasList = getMessagingConnectionAliasList( out );
		}
		return aliasList;
	}

	/**
	 * Each alias row has five columns: name, type, type display, default flag "false" and
	 * connected state. The rows follow the order returned by sortIDataArrayByKey on aliasName. A
	 * default row is then appended, with the display name in column 0 and "true" as its default
	 * flag.
	 */
	private String[][] getMessagingConnectionAliasList( IData out )
	{
		final int NAME_COL = 0;
		final int TYPE_COL = 1;
		final int TYPE_DISPLAY_COL = 2;
		final int DEFAULT_COL = 3;
		final int CONNECTED_COL = 4;

		List aliasList1 = new ArrayList( );
		IData inTmp[] = IDataUtil.sortIDataArrayByKey( IDataUtil
				.getIDataArray( out.getCursor( ), "aliasDataList" ),
				"aliasName", 0, false );
		String retval[][] = new String[ inTmp.length ][ 5 ];
		for ( int i = 0; i < inTmp.length; i++ )
		{
			IDataCursor ic = inTmp[ i ].getCursor( );
			retval[ i ][ NAME_COL ] = IDataUtil.getString( ic, "aliasName" );
			retval[ i ][ TYPE_COL ] = IDataUtil.getString( ic, "aliasType" );
			retval[ i ][ TYPE_DISPLAY_COL ] = IDataUtil.getString( ic,
					"aliasTypeDisplay" );
			retval[ i ][ DEFAULT_COL ] = "false";// set to false;
			retval[ i ][ CONNECTED_COL ] = IDataUtil.getString( ic,
					"isConnected" );
			aliasList1.add( retval[ i ] );
		}
		// Add the default which is part of out document.
		String defName = IDataUtil.getString( out.getCursor( ),
				"defaultAliasName" );
		String defDisplay = IDataUtil.getString( out.getCursor( ),
				"defaultAliasNameDisplay" );
		String defType = IDataUtil.getString( out.getCursor( ),
				"defaultAliasType" );
		String defTypeD = IDataUtil.getString( out.getCursor( ),
				"defaultAliasTypeDisplay" );
		String defConnected = IDataUtil.getString( out.getCursor( ),
				"defaultAliasIsConnected" );
		// The default row is added only when both the default name and its display form are
		// present, although only the display form is stored.
		if ( defName != null && defDisplay != null )
		{
			String def[] = new String[ 5 ];
			def[ 0 ] = defDisplay;
			def[ 1 ] = defType;
			def[ 2 ] = defTypeD;
			def[ 3 ] = "true";// default is set to true.
			def[ 4 ] = defConnected;
			aliasList1.add( def );
		}
		return (String[][]) aliasList1
				.toArray( new String[ aliasList1.size( ) ][] );
	}

}
