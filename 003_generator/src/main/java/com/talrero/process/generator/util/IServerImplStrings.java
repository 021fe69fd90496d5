/*
 * Keeps the user-facing and message strings as public static fields, filled once by a static
 * initializer that reads a resource bundle through wmResourceBundleLoader. The fields get their
 * values when the class first initializes, so the first access to any field or to get() triggers
 * loading. Every lookup runs inside one try block, so the first failing load or key stops the
 * rest: fields assigned before it keep their text, while that field and every later one stay null.
 * The get() method fills a loaded pattern with arguments through MessageFormat.
 */
package com.talrero.process.generator.util;

import com.softwareag.g11n.util.wmResourceBundleLoader;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * Class for containing all Strings that are used for localization
 */
public class IServerImplStrings
{

    /**
     * Package-private and kept after initialization, so other classes in this package can read
     * further keys from the same bundle; it is null if the loader threw.
     */
    static ResourceBundle implBundle;

    /**
     * None of these fields is final, so any caller can overwrite a loaded value. Each gets its
     * text from the bundle key named in the static block below, and a field left null there stays
     * null.
     */
    public static String ASSERT_CONDITION;

    /**
     * IServerTreeNode.toFullString uses this as the pattern for get() and passes eight arguments,
     * so placeholders {0} to {7} are available to it.
     */
    public static String B2BTREENODE_FULL_STRING;

    public static String B2B_CONNECT_EXCEPTION;

    public static String B2B_INVOKE_EXCEPTION;

    public static String B2B_SERVER_EXCEPTION;

    public static String BACK_A_SLASH;

    public static String BAD_STRING_ARGUMENT;

    public static String BI_EXCEPTION_LABEL;

    public static String BLANK;

    public static String BLANK_PASSWORD;

    public static String BLANK_PACKAGE;

    public static String BLANK_SERVER;

    public static String BLANK_USER;

    public static String CANCEL;

    public static String EXIT;

    public static String CONNECTION_FAILED;

    public static String DASH;

    public static String DEFAULT_USER;

    public static String EDIT_PROXY_LABEL;

    public static String LOCAL_REPO_LABEL;
    
    /**
     * These three are declared together here but are loaded further down, after SavePsw; the
     * declaration order has no effect on loading.
     */
    public static String SIMPLE_VIEW;
    public static String DEVELOPER_VIEW;
    public static String VIEW_TYPE_LABEL;

    public static String ERROR;

    public static String ERROR_INVALID_PROXY;

    public static String FOLDER_LABEL;

    /**
     * The argument-pattern fields are meant as the formatStr of get(), where MessageFormat
     * replaces {0}, {1} and so on with the matching argument.
     */
    public static String FOUR_ARGUMENT_STRINGS_ALT;

    public static String FOUR_ARGUMENT_STRINGS_TIGHT;

    public static String INVOKE_SVC_IN_DEBUG_MSG;

    public static String INVOKE_SVC_OUT_DEBUG_MSG;

    public static String LOCAL_HOST;

    public static String LOGIN_ERROR_LABEL;

    public static String NOTICE;

    public static String NO_NAME;

    public static String OK;

    public static String OPEN_SESSION;

    public static String PACKAGE_LOCATION_LABEL;

    public static String PASSWORD;

    public static String PASSWORD_INVALID;

    public static String PRODUCT_NAME;

    public static String PROPERTIES;

    public static String SAVE_PSW;

    public static String PROXY;

    public static String PROXY_DIALOG_PROXY_ERROR;

    public static String PROXY_DIALOG_SECURE_ERROR;

    public static String PROXY_HTTPS_LABEL;

    public static String PROXY_HTTP_LABEL;

    public static String PROXY_PASSWORD_LABEL;

    public static String PROXY_SERVER_LABEL;

    public static String PROXY_SETTINGS_LABEL;

    public static String PROXY_SPACE;

    public static String PROXY_USER_LABEL;

    public static String QUOTE;

    public static String REQ_FIELD_LEFT_BLANK;

    public static String RESET_PROXY_FLAG;

    public static String SECURE;

    public static String SECURE_SPACE;

    public static String SERVER;

    public static String SERVER_IS_DOWN;

    public static String SERVICES;

    public static String SERVICE_BY_ID_ERROR;

    public static String SERVICE_NOT_FOUND;

    public static String SIMPLE_TITLE;

    public static String SPACE_DASH_SPACE;

    public static String THREE_ARGUMENT_STRINGS;

    public static String THREE_ARGUMENT_STRINGS_ALT;

    public static String THREE_DASHED_ARGUMENT_STRINGS;

    public static String TICK;

    public static String TWO_ARGUMENT_STRINGS;

    public static String TWO_DASHED_ARGUMENT_STRINGS;

    public static String UNABLE_FIND_SERVICE;

    public static String USER_NAME;

    public static String VALUES;

    public static String WORKFLOW;

    public static String WORKFLOW_SERVER_NOT_CONNECTED;
    
    public static String SERVICE_LABEL;
    
    public static String SERVICE_MAP_COMMENT;

    // Non-Localizable
    public static final int NULL = -1;

    /**
     *  Retrieve Localizables from Properties file
     */
    static
    {
        // One try block covers the loader call and every lookup. getString throws when a key is
        // missing, which skips every later assignment.
        try
        {
            // The base name must match the properties resource on the classpath. It is resolved
            // once, when the class initializes.
            implBundle = wmResourceBundleLoader.getBundle("com.talrero.process.generator.util.ISImplLocalizables");
            // This is the first lookup, so a missing ProductName key leaves every field in the
            // class null.
            PRODUCT_NAME = implBundle.getString("ProductName");
            ASSERT_CONDITION = implBundle.getString("AssertCondition");
            B2BTREENODE_FULL_STRING = implBundle.getString("B2BTreeNodeFullString");
            B2B_CONNECT_EXCEPTION = implBundle.getString("B2BConnectException");
            B2B_INVOKE_EXCEPTION = implBundle.getString("B2BInvokeException");
            B2B_SERVER_EXCEPTION = implBundle.getString("B2BServerException");
            BACK_A_SLASH = implBundle.getString("BackaSlash");
            BAD_STRING_ARGUMENT = implBundle.getString("BadStringArgument");
            BI_EXCEPTION_LABEL = implBundle.getString("BIExceptionLabel");
            BLANK = implBundle.getString("Blank");
            BLANK_PASSWORD = implBundle.getString("BlankPassword");
            BLANK_SERVER = implBundle.getString("BlankServer");
            BLANK_USER = implBundle.getString("BlankUser");
            BLANK_PACKAGE = implBundle.getString("BlankPackage");
            CANCEL = implBundle.getString("Cancel");
            EXIT = implBundle.getString("Exit");
            CONNECTION_FAILED = implBundle.getString("ConnectionFailed");
            DASH = implBundle.getString("Dash");
            DEFAULT_USER = implBundle.getString("DefaultUser");
            EDIT_PROXY_LABEL = implBundle.getString("EditProxyLabel");
            LOCAL_REPO_LABEL = implBundle.getString("LocalRepoLabel"); 
            
            // Bundle keys don't follow the field names by a fixed rule (this field reads
            // InvalidProxyError), so renaming a field leaves its key unchanged, and a new field
            // needs its own line here with the exact key.
            ERROR = implBundle.getString("Error");
            ERROR_INVALID_PROXY = implBundle.getString("InvalidProxyError");
            FOLDER_LABEL = implBundle.getString("FolderLabel");
            FOUR_ARGUMENT_STRINGS_ALT = implBundle.getString("FourArgumentStringsAlt");
            FOUR_ARGUMENT_STRINGS_TIGHT = implBundle.getString("FourArgumentStringsTight");
            INVOKE_SVC_IN_DEBUG_MSG = implBundle.getString("InvokeServiceInDebugMsg");
            INVOKE_SVC_OUT_DEBUG_MSG = implBundle.getString("InvokeServiceOutDebugMsg");
            LOCAL_HOST = implBundle.getString("LocalHost");
            LOGIN_ERROR_LABEL = implBundle.getString("LoginErrorLabel");
            NOTICE = implBundle.getString("Notice");
            NO_NAME = implBundle.getString("NoName");
            OK = implBundle.getString("OK");
            OPEN_SESSION = implBundle.getString("OpenSession");
            PACKAGE_LOCATION_LABEL = implBundle.getString("PackageLocationLabel");
            PASSWORD = implBundle.getString("Password");
            PASSWORD_INVALID = implBundle.getString("PasswordInvalid");
            PROPERTIES = implBundle.getString("Properties");
            SAVE_PSW = implBundle.getString("SavePsw");
            SIMPLE_VIEW = implBundle.getString("SimpleView");
            DEVELOPER_VIEW = implBundle.getString("DeveloperView");
            VIEW_TYPE_LABEL = implBundle.getString("ViewTypeLabel");
            PROXY = implBundle.getString("Proxy");
            PROXY_DIALOG_PROXY_ERROR = implBundle.getString("ProxyDialogProxyError");
            PROXY_DIALOG_SECURE_ERROR = implBundle.getString("ProxyDialogSecureError");
            PROXY_HTTPS_LABEL = implBundle.getString("ProxyHttpsLabel");
            PROXY_HTTP_LABEL = implBundle.getString("ProxyHttpLabel");
            PROXY_PASSWORD_LABEL = implBundle.getString("ProxyPasswordLabel");
            PROXY_SERVER_LABEL = implBundle.getString("ProxyServerLabel");
            PROXY_SETTINGS_LABEL = implBundle.getString("ProxySettingsLabel");
            PROXY_SPACE = implBundle.getString("ProxySpace");
            PROXY_USER_LABEL = implBundle.getString("ProxyUserLabel");
            QUOTE = implBundle.getString("Quote");
            REQ_FIELD_LEFT_BLANK = implBundle.getString("RequiredFieldLeftBlank");
            RESET_PROXY_FLAG = implBundle.getString("ResettingProxyFlag");
            SECURE = implBundle.getString("Secure");
            SECURE_SPACE = implBundle.getString("SecureSpace");
            SERVER = implBundle.getString("Server");
            SERVER_IS_DOWN = implBundle.getString("ServerIsDown");
            SERVICES = implBundle.getString("Services");
            SERVICE_BY_ID_ERROR = implBundle.getString("ServiceByIdError");
            SERVICE_NOT_FOUND = implBundle.getString("ServiceNotFound");
            SIMPLE_TITLE = implBundle.getString("SimpleTitle");
            SPACE_DASH_SPACE = implBundle.getString("SpaceDashSpace");
            THREE_ARGUMENT_STRINGS = implBundle.getString("ThreeArgumentStrings");
            THREE_ARGUMENT_STRINGS_ALT = implBundle.getString("ThreeArgumentStringsAlt");
            // The key is ThreeDashArgumentStrings, not a form built from the field name; the
            // bundle entry must match it exactly.
            THREE_DASHED_ARGUMENT_STRINGS = implBundle.getString("ThreeDashArgumentStrings");
            TICK = implBundle.getString("Tick");
            TWO_ARGUMENT_STRINGS = implBundle.getString("TwoArgumentStrings");
            TWO_DASHED_ARGUMENT_STRINGS = implBundle.getString("TwoDashArgumentStrings");
            UNABLE_FIND_SERVICE = implBundle.getString("UnableFindService");
            USER_NAME = implBundle.getString("UserName");
            VALUES = implBundle.getString("Values");
            WORKFLOW = implBundle.getString("Workflow");
            WORKFLOW_SERVER_NOT_CONNECTED = implBundle.getString("WorkflowServerNotConnected");
            SERVICE_LABEL = implBundle.getString("ServiceLabel");
            SERVICE_MAP_COMMENT = implBundle.getString("ServiceMap");
        }
        catch (Exception e)
        {
            // Only the stack trace is printed, so class initialization still completes and callers
            // see null fields instead of an initialization error. Only Exception is caught; an
            // Error would still end initialization.
            e.printStackTrace();
        }
    }

    /**
     *  Assemble localizable format string and parameters into rich text string
     */
    static public final String get(String formatStr, String[] parms)
    {
        // The String array is passed as MessageFormat's argument array, so parms[0] fills {0}. For
        // example, the pattern "{0} - {1}" with {"a", "b"} gives "a - b". A placeholder with no
        // matching argument stays as literal "{n}", and extra arguments are ignored. Single quotes
        // in the pattern quote text, so a literal apostrophe has to be doubled in the bundle. A
        // null pattern, as left by a failed load, makes MessageFormat throw.
        return MessageFormat.format(formatStr, parms);
    }

    /**
     * Main function for testing
     */
    public static void main(String args[])
    {

        // Running main first initializes the class, so the static block loads the bundle and
        // prints any failure before the process exits with status 0.
        System.exit(0);
    }

}
