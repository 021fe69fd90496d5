/*
 * Holds the type namespaces used by the process model and tells whether a type QName names a
 * document type.
 */
package com.talrero.process.model.validator;

import javax.xml.namespace.QName;

public class Utils {

    final static String WM_IS_TYPE_NS = "http://talrero.com/bpm/ISType/2006";    
    final static String WM_TN_TYPE_NS = "http://talrero.com/bpm/TnDoc/2006";    
    
   /**
    * Both constants are in the IS type namespace, so isDocumentType returns false for them.
    */
   final static QName RECORD_REFERENCE =  new QName(WM_IS_TYPE_NS, "recordReference");
   final static QName RECORD = new QName(WM_IS_TYPE_NS, "record");
   
   /**
    * Whether the QName represents a document type
    * - ISType/Document (Service Signature types)
    * - TnDoc (TN module's document types)
    */
   public static boolean isDocumentType(QName typeQName) {
     // Null, the local name "Unconfigured" with an empty namespace, and a fully empty QName are
     // not document types.
     if( (typeQName == null) || typeQName.equals(new QName("Unconfigured")) || typeQName.equals(new QName("", "")))
       return false;
     
     String nsURI = typeQName.getNamespaceURI(); 
     // Only the IS type namespace is rejected; any other namespace, including the TN document
     // namespace or an empty one, gives true.
     if(WM_IS_TYPE_NS.equals(nsURI) && (!WM_TN_TYPE_NS.equals(nsURI))){
       return false;
     }
     return true;
   }
   
   
   
}
