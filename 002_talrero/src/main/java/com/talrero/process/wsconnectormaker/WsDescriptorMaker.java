package com.talrero.process.wsconnectormaker;

import com.softwareag.is.core.iscomm.server.ServerConnection;
import com.softwareag.is.core.iscomm.server.ServerConnectionManager;
import com.talrero.process.connection.is.ISConnectionUtil;
import com.talrero.process.connection.is.IntegrationServerClient;
import com.talrero.process.connection.is.IntegrationServerConnectionException;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSPackage;
import com.wm.lang.ns.NSServiceType;

import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.wsdl.Definition;
import javax.wsdl.Operation;
import javax.wsdl.PortType;
import javax.wsdl.WSDLException;
import javax.wsdl.factory.WSDLFactory;
import javax.wsdl.xml.WSDLReader;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;

/**
 * Finds or makes, on an Integration Server, the web service connector that invokes one
 * operation of a WSDL. The connector of operation "op" of port type "PT" in the descriptor
 * "folder:name" is the service "folder.name_connectors:PT_op".
 */
public class WsDescriptorMaker {

	/**
	 * A port type and one of its operations, as chosen from a WSDL.
	 */
	public static class PortTypeOperation {
		public String portType;
		public String operation;

		public PortTypeOperation(String portType, String operation) {
			this.portType = portType;
			this.operation = operation;
		}
	}

	private WsDescriptorMaker() {
	}

	/**
	 * Connects to the logical server (prompting for credentials where needed) and reports a
	 * failure to the user. Returns true when the server is reachable.
	 */
	public static boolean testISConnection(Shell shell, String logicalServer, String host, int port) {
		// The lookup uses only the logical server name; host and port only feed the error message.
		if (ISConnectionUtil.getISClientByLogicalServer(logicalServer, true) != null) {
			return true;
		}
		MessageDialog.openError(shell, Messages.getString("WsDescriptorMaker.errorTitle"), //$NON-NLS-1$
				Messages.getString("WsDescriptorMaker.noConnection", logicalServer, host, String.valueOf(port))); //$NON-NLS-1$
		return false;
	}

	/**
	 * Reads the WSDL and lets the user pick one operation of its port types; a WSDL with a single
	 * operation needs no choice. Returns null when the WSDL has no operation or the user cancels.
	 */
	public static PortTypeOperation userChoosePortTypeOperation(Shell shell, URL url) throws WSDLException {
		WSDLReader reader = WSDLFactory.newInstance().newWSDLReader();
		// Turns off the WSDL reader's progress output.
		reader.setFeature("javax.wsdl.verbose", false); //$NON-NLS-1$
		Definition definition = reader.readWSDL(url.toString());

		List<PortTypeOperation> choices = new ArrayList<PortTypeOperation>();
		// Choices follow the iteration order of the port type map, which need not match the
		// document order.
		for (Iterator<?> types = definition.getPortTypes().values().iterator(); types.hasNext();) {
			PortType portType = (PortType) types.next();
			for (Iterator<?> ops = portType.getOperations().iterator(); ops.hasNext();) {
				Operation operation = (Operation) ops.next();
				// Only the local part of the port type name is kept, so port types that differ
				// only in namespace give identical choices.
				choices.add(new PortTypeOperation(portType.getQName().getLocalPart(), operation.getName()));
			}
		}
		if (choices.isEmpty()) {
			return null;
		}
		if (choices.size() == 1) {
			return choices.get(0);
		}

		ElementListSelectionDialog dialog = new ElementListSelectionDialog(shell, new LabelProvider() {
			public String getText(Object element) {
				PortTypeOperation pto = (PortTypeOperation) element;
				return pto.portType + " / " + pto.operation; //$NON-NLS-1$
			}
		});
		dialog.setTitle(Messages.getString("WsDescriptorMaker.chooseOperationTitle")); //$NON-NLS-1$
		dialog.setMessage(Messages.getString("WsDescriptorMaker.chooseOperationMessage", url.toString())); //$NON-NLS-1$
		dialog.setMultipleSelection(false);
		dialog.setElements(choices.toArray());
		// With single selection, getFirstResult is the one chosen element.
		if (dialog.open() != Window.OK) {
			return null;
		}
		return (PortTypeOperation) dialog.getFirstResult();
	}

	/**
	 * The descriptor name is the WSDL file name without its extension, for example
	 * "http://host/ws/Order Service.wsdl" gives "Order_Service"; a URL without a file name
	 * gives its host.
	 */
	public static String getDescriptorNameFromURL(URL url) {
		String name = url.getPath();
		// With no slash, lastIndexOf gives -1 and the whole path is kept.
		name = name.substring(name.lastIndexOf('/') + 1);
		int dot = name.lastIndexOf('.');
		// dot > 0 keeps a name that starts with a dot, such as ".wsdl", whole instead of emptying
		// it.
		if (dot > 0) {
			name = name.substring(0, dot);
		}
		if (name.length() == 0) {
			name = url.getHost();
		}
		// A node name holds no folder separator.
		return encodeStringISNamespaceSafe(name).replace('.', '_');
	}

	/**
	 * Replaces every character that may not stand in a namespace name by '_'; the dots that
	 * separate folders are kept. For example "P.P 1.ls-2" gives "P.P_1.ls_2".
	 */
	public static String encodeStringISNamespaceSafe(String name) {
		StringBuilder safe = new StringBuilder();
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			// isLetterOrDigit also admits non-ASCII letters and digits.
			safe.append(Character.isLetterOrDigit(c) || c == '_' || c == '.' ? c : '_');
		}
		return safe.toString();
	}

	/**
	 * Returns the name of the existing connector for the operation, or null when the server has
	 * none (or cannot be reached).
	 */
	public static NSName getWsConnectorName(String host, int port, String portType, String operation,
			String wsdFolder, String wsdName) {
		IntegrationServerClient client = connect(host, port);
		if (client == null) {
			return null;
		}
		// For example folder "orders", name "OrderWS", port type "PT" and operation "op" give
		// "orders.OrderWS_connectors:PT_op".
		NSName connectorName = connectorName(wsdFolder, wsdName, portType, operation);
		return client.nodeExists(connectorName.getFullName()) ? connectorName : null;
	}

	/**
	 * Makes the connector of the operation in the given package and folder, creating the package
	 * and the folders it needs. Returns its name, or null after telling the user why it failed.
	 */
	public static NSName makeWebServiceDescriptor(Shell shell, URL url, String packageName, String folder,
			String wsdName, String host, int port, String portType, String operation) {
		IntegrationServerClient client = connect(host, port);
		try {
			if (client == null) {
				// Thrown here so that a missing connection reaches the same error dialog as a
				// failing server call.
				throw new IntegrationServerConnectionException(host + ":" + port); //$NON-NLS-1$
			}
			NSPackage pkg = client.createPackage(packageName);
			NSName connectorName = connectorName(folder, wsdName, portType, operation);
			String fullName = connectorName.getFullName();
			// The folders before the ':' are created parent first:
			// "orders.OrderWS_connectors:PT_op" gives "orders", then "orders.OrderWS_connectors".
			String[] folders = fullName.substring(0, fullName.indexOf(':')).split("\\."); //$NON-NLS-1$
			String path = ""; //$NON-NLS-1$
			for (int i = 0; i < folders.length; i++) {
				path = (i == 0) ? folders[i] : path + "." + folders[i]; //$NON-NLS-1$
				// Existing folders are left as they are, so a later call for another operation
				// only adds the service.
				if (!client.nodeExists(path)) {
					client.makeNode(client.createInterface(pkg, NSName.create(path)));
				}
			}
			if (!client.nodeExists(fullName)) {
				// A new node exists only on the client until makeNode stores it on the server.
				client.makeNode(client.createFlowService(pkg, connectorName, NSServiceType.create("flow", null))); //$NON-NLS-1$
			}
			return connectorName;
		} catch (IntegrationServerConnectionException e) {
			e.printStackTrace();
			MessageDialog.openError(shell, Messages.getString("WsDescriptorMaker.errorTitle"), //$NON-NLS-1$
					Messages.getString("WsDescriptorMaker.cannotCreate", url.toString(), String.valueOf(e.getMessage()))); //$NON-NLS-1$
			return null;
		}
	}

	private static NSName connectorName(String wsdFolder, String wsdName, String portType, String operation) {
		// A null or empty folder puts the connector folder at the top level.
		String folder = (wsdFolder == null || wsdFolder.length() == 0) ? wsdName : wsdFolder + "." + wsdName; //$NON-NLS-1$
		return NSName.create(folder + "_connectors:" //$NON-NLS-1$
				+ encodeStringISNamespaceSafe(portType + "_" + operation).replace('.', '_')); //$NON-NLS-1$
	}

	private static IntegrationServerClient connect(String host, int port) {
		try {
			ServerConnection connection = ServerConnectionManager.getConnection(host, String.valueOf(port));
			if (connection == null) {
				return null;
			}
			// Connects only when the returned connection is not yet connected.
			if (!connection.isConnected()) {
				connection.connect();
			}
			return new IntegrationServerClient(connection);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
