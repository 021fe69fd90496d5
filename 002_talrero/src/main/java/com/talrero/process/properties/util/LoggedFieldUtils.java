/*
 * Helpers for logged-field properties: fetch the server document for a field's data type from the
 * step's logical server, build the namespace:local name of a document type, and mark the current
 * process dirty.
 */
package com.talrero.process.properties.util;

import com.talrero.process.connection.is.IntegrationServerClient;
import com.talrero.process.connection.is.ServerDoc;
import com.talrero.process.connection.is.WmISTypes;
import com.talrero.process.editor.utils.ProcessEditorUtils;
import com.talrero.process.model.IStep;

import javax.xml.namespace.QName;

import org.eclipse.ui.IWorkbenchPart;

public class LoggedFieldUtils {
	
	/**
	 * Returns null when the step's server has no client or when getServerDoc throws. The type is
	 * passed in its short IS form together with the name from getRecordRefQualifiedName.
	 */
	public static ServerDoc getServerDoc(QName dataType, IStep step){
		IntegrationServerClient isClient = ProcessEditorUtils.getISClientByLogicalServer(step.getLogicalServer());
		if (isClient == null) {
			return null;
		}
		ServerDoc serverDoc = null;
		String recQualName = getRecordRefQualifiedName(dataType);
		try {
			serverDoc = isClient.getServerDoc(WmISTypes.getISTypeShort(dataType), recQualName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return serverDoc;
	}
	
	/**
	 * Gives namespace:local only for document types whose namespace and local part are both
	 * non-null and non-empty; otherwise it gives an empty string.
	 */
	public static String getRecordRefQualifiedName(QName fieldType) {
		String recordRefQualifiedName = "";
		if (WmISTypes.isISDocumentType(fieldType)) {
			if (fieldType.getNamespaceURI()!=null && !fieldType.getNamespaceURI().equals("") && fieldType.getLocalPart()!=null && !fieldType.getLocalPart().equals("")) {
				recordRefQualifiedName = fieldType.getNamespaceURI() + ":" + fieldType.getLocalPart();
			}
		}
		else {
			recordRefQualifiedName = "";
		}
		return recordRefQualifiedName;
	}
	
	/**
	 * The part is only checked for null; what gets marked dirty is the current process.
	 */
	public static void setDocAsDirty(IWorkbenchPart part){
		if (part==null) return;
		ProcessEditorUtils.setCurrentProcessDirty();
	}
}
