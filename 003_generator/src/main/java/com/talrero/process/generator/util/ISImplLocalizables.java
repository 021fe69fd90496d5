package com.talrero.process.generator.util;

import java.util.ListResourceBundle;

/**
 * A localizable resource bundle that contains all text specific to the implementation system tool.
 */
public class ISImplLocalizables extends ListResourceBundle {

    /**
     * Keys map to display text; a key that is absent here makes the msg overloads in CodeGenUtil
     * fall back to their own handling.
     */
    public Object[][] getContents() {

        return contents;
    }

    /**
     * Entries that contain {n} are MessageFormat patterns filled by position, for example
     * "TwoDashArgumentStrings" with "a" and "b" gives "a - b". When a value goes through
     * MessageFormat, a single quote starts a quoted section, so text such as "Tick" and
     * "ServiceNotFound" comes out changed by that path; the one-argument msg returns values
     * unformatted. Keys must be unique and non-null strings, and values here are all strings.
     * Entries with an empty value, such as "Blank" and "DefaultUser", are meant to exist as keys,
     * so a lookup succeeds and returns "" rather than falling back to the key text.
     */
    static final Object[][] contents = {
        { "AssertCondition", "Assert condition:" },
        { "B2BConnectException", "Integration Server Connect: Exception = " },
        { "B2BInvokeException", "Integration Server invoke: Exception = " },
        { "B2BServerException", "Integration Server Query: Exception = " },
        { "B2BTreeNodeFullString", "B2BTreeNode: \n" +
                                   "BITreeName     => {0}\n" +
                                   "NSName         => {1}\n" +
                                   "IsFolder       => {2}\n" +
                                   "Switch         => {3}\n" +
                                   "Icon           => {4}\n" +
                                   "Description    => {5}\n" +
                                   "B2BImplSystem  => {6}\n" +
                                   "Parent         => {7}\n" },
        { "BIExceptionLabel", "Modeler Exception : " },
        { "BackaSlash", "\\" },
        { "BadStringArgument", "The String passed in to be dissected was defective" },
        { "Blank", "" },
        { "BlankPassword", "Password field left blank." },
        { "BlankPackage", "Possible repository problem.  Using default pkg name because null package name was found for model" },
        { "BlankServer", "Server field left blank." },
        { "BlankUser", "User field left blank." },
        { "Cancel", "Cancel" },
        { "ConnectionFailed", "Connection failed" },
        { "CustomProperties", "Custom Properties" },
        { "Dash", "-" },
        { "DefaultUser", "" },
        { "EditProxyLabel", "Edit Proxy" },
        { "LocalRepoLabel", "Offline" },
        { "Error", "Error: " },
        { "Exit", "Exit" },
        { "FolderLabel", "Folder" },
        { "FourArgumentStringsAlt", "{0} {1} - {2} - {3}" },
        { "FourArgumentStringsTight", "{0} {1}{2}{3}" },
        { "InvalidProxyError", "Invalid Proxy" },
        { "InvokeServiceInDebugMsg", "Invoke {0}: in={1}" },
        { "InvokeServiceOutDebugMsg", "Invoke {0}: out={1}" },
        { "LocalHost", "localhost:5555" },
        { "LoginErrorLabel", "Input Omission: " },
        { "NoName", "Please provide a user name." },
        { "Notice", "Notice" },
        { "OK", "OK" },
        { "OpenSession", "Open Session to Integration Server" },
        { "PackageLocationLabel", "Package storage location" },
        { "Password", "Password:" },
        { "PasswordInvalid", "Invalid Password" },
        { "ProductName", "B2B BI Implementation System" },
        { "Properties", "Properties" },
        { "Proxy", "Uses proxy" },
        { "ProxyDialogProxyError", "Proxy Server field left blank while other fields still contained data." },
        { "ProxyDialogSecureError", "Secure Server field left blank while other fields still contained data." },
        { "ProxyHttpLabel", " HTTP Proxy " },
        { "ProxyHttpsLabel", " HTTPS (Secure) Proxy " },
        { "ProxyPasswordLabel", "Password" },
        { "ProxyServerLabel", "Host:Port" },
        { "ProxySettingsLabel", "Integration Server Proxy Settings" },
        { "ProxySpace", "Proxy " },
        { "ProxyUserLabel", "User" },
        { "Quote", "\"" },
        // One of the "required" fields when logging on to a server is missing.
        { "RequiredFieldLeftBlank", "Could not open session to host required field left blank." },
        { "ResettingProxyFlag", "The system is resetting the Proxy check box because the required Proxy login data was not supplied." },
        { "SavePsw", "Remember password" },
        // The name of the switch that allows the user to change the degree of visibility (views) available on the modeler's user interface.
        { "SimpleView", "Business User" },
        // The name of the switch that allows the user to change the degree of visibility (views) available on the modeler's user interface.
        { "DeveloperView", "Developer" },
        // Header label for the combo box that allows the user to change the degree of visibility (views) available on the modeler's user interface.
        { "ViewTypeLabel", "View:" },
        // Used as header label on 'Settings' panel
        { "Secure", "Uses secure connection" },
        { "SecureSpace", "Secure " },
        // Used as header label on 'Login' panel
        { "Server", "Server:" },
        // Message that pokes up when you try to open a session on a server but it's not up and running.
        { "ServerIsDown", "Server is down." },
        { "ServiceMap", "Service Map" },
        { "ServiceByIdError", "Getting this Service by ID caused an Exception: " },
        { "ServiceLabel", "Service" },
        { "ServiceNotFound", "Could not find service '" },
        { "Services", "Services" },
        { "SimpleTitle", "B2B Implementation System" },
        { "SpaceDashSpace", " - " },
        { "ThreeArgumentStrings", "{0} {1} {2}" },
        { "ThreeArgumentStringsAlt", "{0} {1} - {2}" },
        { "ThreeDashArgumentStrings", "{0} - {1} - {2}" },
        { "Tick", "'" },
        { "TwoArgumentStrings", "{0} {1}" },
        { "TwoDashArgumentStrings", "{0} - {1}" },
        { "UnableFindService", "Unable to find the requested service: " },
        // Used as header label on 'Login' panel
        { "UserName", "User Name:" },
        { "Values", "Values" },
        { "Workflow", "Workflow" },
        // Message used in popups that warn you of bad workflow server (Flow Service) connections
        { "WorkflowServerIsDown", "Workflow server {0}:{1} is down" },
        { "WorkflowServerNotConnected", "Workflow server not connected" }
    };
}
