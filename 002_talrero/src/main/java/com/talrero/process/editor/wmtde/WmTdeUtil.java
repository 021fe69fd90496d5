/*
 * Connects the process editor to a pluggable task-type service and converts process data items
 * into that service's parts. getWmTdeExtension instantiates the service from the extension
 * registry. makeTdeParts filters a list of logical data items and passes each remaining one to
 * makeTdePart, which builds the part's name, type string and Java flag.
 */
package com.talrero.process.editor.wmtde;

import com.talrero.process.connection.is.WmISTypes;
import com.talrero.process.editor.Messages;
import com.talrero.process.editor.ProcessEditorPlugin;
import com.talrero.process.model.ILogicalDataItem;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;

public class WmTdeUtil {

	/**
	 * Walks every extension of the point and every configuration element in it, and instantiates
	 * the class attribute of each element named IWmTdeRegistration. Returns null when nothing is
	 * registered or every instantiation fails. A CoreException is logged and the scan goes on.
	 */
	public static IWmTde getWmTdeExtension() {
	    IWmTde wmTde = null;
	    IExtensionRegistry eRegistry = Platform.getExtensionRegistry();
	    IExtensionPoint p = eRegistry.getExtensionPoint("com.talrero.process.editor.webMethodsTDE");
	    IExtension[] extensions = p.getExtensions();
	    for ( int x = 0; x < extensions.length; ++x) {
	        IExtension e = extensions[x];
	        IConfigurationElement [] elements = e.getConfigurationElements();
	        for ( int i = 0; i < elements.length; ++i) {
	            IConfigurationElement next = elements[i];
	  
	            if ( "IWmTdeRegistration".equals( next.getName() ) ) {
	                try {
	                    IWmTde tde = (IWmTde) next.createExecutableExtension("class");
	                    if ( tde != null ) {
	                    	// the last registered extension wins
	                    	wmTde = tde;
	                        // Each successful instantiation is logged at INFO level with the
	                        // instance's toString.
	                        IStatus status = new Status(IStatus.INFO, "com.talrero.process.editor",
	                                              Messages.getString("FoundTDEExtensionClass", new Object[]{tde.toString()}));
	                        ProcessEditorPlugin.getDefault().getLog().log(status);
	                    }
	                } catch( CoreException e2 ) {
	                    ProcessEditorPlugin.logError(Messages.getString("ExceptionGettingTDEExtension"));
	                    ProcessEditorPlugin.log(e2);
	                    e2.printStackTrace();
	                }
	            }
	        }
	    }
	    return wmTde;
	}

	/**
	 * Keeps the input order and drops items whose type local part is TaskCompletionInfo or
	 * TaskQueueInfo. An empty input gives an empty list.
	 */
	public static List<IPart> makeTdeParts(List<ILogicalDataItem> logicalDataItems) {
		List<IPart> parts = new LinkedList<IPart>();
		Iterator<ILogicalDataItem> iter = logicalDataItems.iterator();
		while(iter.hasNext()) {
			ILogicalDataItem di = iter.next();
			// Do not include TaskCompletion, TaskQueueInfo in the list.
			if (di.getType().getLocalPart().equals("TaskCompletionInfo") || di.getType().getLocalPart().equals("TaskQueueInfo")) {
				
			}
			else {	
				parts.add(makeTdePart(di));
			}
		}
		return parts;
	}
	
	/**
	 * The part name is the item's QName local part. A document type becomes namespace:local, and
	 * any other type becomes its Java type name. Dimension 1 appends [] and dimension 2 appends
	 * [][]; any other dimension leaves the type unchanged. Example: a document type with namespace
	 * ns, local part Order and dimension 1 gives ns:Order[].
	 */
	public static IPart makeTdePart(ILogicalDataItem logicalDataItem) {
		Part part = new Part();
		part.setName(logicalDataItem.getQName().getLocalPart());
		if (WmISTypes.isISDocumentType(logicalDataItem.getType())) {
			part.setType(logicalDataItem.getType().getNamespaceURI()
				+ ":"
				+ logicalDataItem.getType().getLocalPart());
		}
		else {
			part.setType(WmISTypes.getJavaTypeName(logicalDataItem.getType()));
		}
		// STRING is tested on its own before isJavaType is asked, so it is marked Java whatever
		// that call would answer.
		if (logicalDataItem.getType().equals(WmISTypes.STRING)) {
			part.setJava(true);
		}
		else {
			part.setJava(WmISTypes.isJavaType(logicalDataItem.getType()));
		}

		// append array brackets according to the data item's dimension, e.g. string[]
		if (logicalDataItem.getDimension() == 1) {
			String temp = part.getType();
			temp = temp.concat("[]");
			part.setType(temp);
		}
		else if (logicalDataItem.getDimension() == 2) {
			String temp = part.getType();
			temp = temp.concat("[][]");
			part.setType(temp);
		}
		return part;
	}
}
