/*
 * Builds generator requests for the server and returns its reply unchanged. Each public method
 * packs one kind of source into a fresh IData: an XSD source array, a DTD string or an XML string.
 * It adds the target package and the interface and node names split out of the NSName, then passes
 * the request to gServFacade.invoke. The schema methods call "wm.server.schema", the record
 * methods "wm.server.record" and the flow methods "wm.server.flowGen". The record and flow
 * variants that take a root element nest its local name and namespace URI in a "rootElement"
 * document.
 */
package com.talrero.process.generatortool.server;

import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSName;

public class DefaultNodeFromFileAPI extends AbstractServerAPI {
	
	public DefaultNodeFromFileAPI() {
	}
	
	/**
	 * The node name goes under "schemaName" and its interface under "ifcName", so nsName must be
	 * non-null or the call fails before reaching the server.
	 */
	public IData generateSchemaFromXSDSource(IData[] xsdSource, String pkg, NSName nsName) throws Exception {
		IData in = IDataFactory.create();
		IDataUtil.put(in.getCursor(), "xsdSource", xsdSource);
		IDataUtil.put(in.getCursor(), "packageName", pkg);
		IDataUtil.put(in.getCursor(), "ifcName", nsName.getInterfaceName().toString());
		IDataUtil.put(in.getCursor(), "schemaName", nsName.getNodeName().toString());
		return gServFacade.invoke("wm.server.schema", "generateFromXSDSource", in);
	}
	
	/**
	 * Same request shape as the XSD schema variant, but the source travels as a single string
	 * under "dtdString" instead of an IData array.
	 */
	public IData generateSchemaFromDTDString(String dtdData, String pkg, NSName nsName) throws Exception {
		IData in = IDataFactory.create();
		IDataUtil.put(in.getCursor(), "dtdString", dtdData);
		IDataUtil.put(in.getCursor(), "packageName", pkg);
		IDataUtil.put(in.getCursor(), "schemaName", nsName.getNodeName().toString());
		IDataUtil.put(in.getCursor(), "ifcName", nsName.getInterfaceName().toString());
		return gServFacade.invoke("wm.server.schema", "generateFromDTDString", in);
	}	
	
	/**
	 * localName and namespaceUri are not checked here; they go into a nested "rootElement"
	 * document, which lets the server pick which declared element becomes the record root.
	 */
	public IData generateRecordFromDTDString(String dtdData, String pkg, NSName nsName, String localName, String namespaceUri) throws Exception {
		IData in = IDataFactory.create();
		IData rootElement = IDataFactory.create();
		IDataUtil.put(rootElement.getCursor(), "localName", localName);
		IDataUtil.put(rootElement.getCursor(), "namespaceURI", namespaceUri);
		IDataUtil.put(in.getCursor(), "rootElement", rootElement);
		IDataUtil.put(in.getCursor(), "dtdString", dtdData);
		IDataUtil.put(in.getCursor(), "packageName", pkg);
		IDataUtil.put(in.getCursor(), "recordName", nsName.getNodeName().toString());
		IDataUtil.put(in.getCursor(), "ifcName", nsName.getInterfaceName().toString());
		return gServFacade.invoke("wm.server.record", "generateFromDTDString", in);
	}
	
	/**
	 * Unlike the DTD record variant, this one also sends "typesAsRefs", so the caller chooses
	 * whether schema types are inlined or referenced.
	 */
	public IData generateRecordFromXDSSource(IData[] xsdSource, String pkg, NSName nsName, String localName, String namespaceUri, boolean inlineSchemaTypes) throws Exception {
		IData in = IDataFactory.create();
		IData rootElement = IDataFactory.create();
		IDataUtil.put(rootElement.getCursor(), "localName", localName);
		IDataUtil.put(rootElement.getCursor(), "namespaceURI", namespaceUri);
		IDataUtil.put(in.getCursor(), "rootElement", rootElement);
		IDataUtil.put(in.getCursor(), "xsdSource", xsdSource);
		IDataUtil.put(in.getCursor(), "packageName", pkg);
		IDataUtil.put(in.getCursor(), "recordName", nsName.getNodeName().toString());
		IDataUtil.put(in.getCursor(), "ifcName", nsName.getInterfaceName().toString());
		// The flag is inverted and sent as a string: inlineSchemaTypes=true gives "false", and
		// false gives "true".
		IDataUtil.put(in.getCursor(), "typesAsRefs", Boolean.toString(!inlineSchemaTypes));
		return gServFacade.invoke("wm.server.record", "generateFromXSDSource", in);
	}
	
	/**
	 * No root element is sent here; only the XML text, package and names travel to
	 * "generateFromXMLString".
	 */
	public IData generateRecordFromXMLString(String xmlString, String pkg, NSName nsName) throws Exception {
		IData in = IDataFactory.create();
		IDataUtil.put(in.getCursor(), "xmlString", xmlString);
		IDataUtil.put(in.getCursor(), "packageName", pkg);
		IDataUtil.put(in.getCursor(), "recordName", nsName.getNodeName().toString());
		IDataUtil.put(in.getCursor(), "ifcName", nsName.getInterfaceName().toString());
		return gServFacade.invoke("wm.server.record", "generateFromXMLString", in);
	}	
		
	/**
	 * Same inputs as the XSD record variant, except that the node name goes under "flowName" and
	 * the request goes to "wm.server.flowGen".
	 */
	public IData generateFlowFromXSDSource(IData[] xsdSource, String pkg, NSName nsName, String localName, String namespaceUri, boolean inlineSchemaTypes) throws Exception {
		IData in = IDataFactory.create();
		IData rootElement = IDataFactory.create();
		IDataUtil.put(rootElement.getCursor(), "localName", localName);
		IDataUtil.put(rootElement.getCursor(), "namespaceURI", namespaceUri);
		IDataUtil.put(in.getCursor(), "rootElement", rootElement);
		IDataUtil.put(in.getCursor(), "xsdSource", xsdSource);
		IDataUtil.put(in.getCursor(), "packageName", pkg);
		IDataUtil.put(in.getCursor(), "flowName", nsName.getNodeName().toString());
		IDataUtil.put(in.getCursor(), "ifcName", nsName.getInterfaceName().toString());
		IDataUtil.put(in.getCursor(), "typesAsRefs", Boolean.toString(!inlineSchemaTypes));
		return gServFacade.invoke("wm.server.flowGen", "generateFromXSDSource", in);
	}	
	
	/**
	 * Mirrors the DTD record variant, with "flowName" in place of "recordName".
	 */
	public IData generateFlowFromDTDString(String dtdData, String pkg, NSName nsName, String localName, String namespaceUri) throws Exception {
		IData in = IDataFactory.create();
		IData rootElement = IDataFactory.create();
		IDataUtil.put(rootElement.getCursor(), "localName", localName);
		IDataUtil.put(rootElement.getCursor(), "namespaceURI", namespaceUri);
		IDataUtil.put(in.getCursor(), "rootElement", rootElement);
		IDataUtil.put(in.getCursor(), "dtdString", dtdData);
		IDataUtil.put(in.getCursor(), "packageName", pkg);
		IDataUtil.put(in.getCursor(), "flowName", nsName.getNodeName().toString());
		IDataUtil.put(in.getCursor(), "ifcName", nsName.getInterfaceName().toString());
		return gServFacade.invoke("wm.server.flowGen", "generateFromDTDString", in);
	}
	
	/**
	 * The simplest flow request: the XML text, package and names, with no root element or type
	 * option.
	 */
	public IData generateFlowFromXMLString(String xmlString, String pkg, NSName nsName) throws Exception {
		IData in = IDataFactory.create();
		IDataUtil.put(in.getCursor(), "xmlString", xmlString);
		IDataUtil.put(in.getCursor(), "packageName", pkg);
		IDataUtil.put(in.getCursor(), "flowName", nsName.getNodeName().toString());
		IDataUtil.put(in.getCursor(), "ifcName", nsName.getInterfaceName().toString());
		return gServFacade.invoke("wm.server.flowGen", "generateFromXMLString", in);
	}

}
