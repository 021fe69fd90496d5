package com.talrero.process.generatortool.server;

import com.talrero.core.util.ILogger;
import com.talrero.core.util.Logger;

import java.text.MessageFormat;

public class Utils {

	/**
	 * Tracing flag
	 */

	public static boolean trace = false;
	
	private static final String APPLICATION_DIR = "application.dir"; //$NON-NLS-1$

//Constants - general
	public static final String EMPTY_STRING = ""; //$NON-NLS-1$
	public static final String FRWRD_SLASH = "/"; //$NON-NLS-1$
	public static final String BCKWRD_SLASH = "\\"; //$NON-NLS-1$
	public static final String COLON = ":"; //$NON-NLS-1$
	public static final String SPACE = " "; //$NON-NLS-1$
	public static final String PERIOD = "."; //$NON-NLS-1$
	/**
	 * The names are the reverse of the contents: RIGHT_PARENTHESIS holds " (" with a leading space
	 * and LEFT_PARENTHESIS holds ")".
	 */
	public static final String RIGHT_PARENTHESIS = " ("; //$NON-NLS-1$
	public static final String LEFT_PARENTHESIS = ")"; //$NON-NLS-1$
	public static final String TRUE = "true"; //$NON-NLS-1$
	public static final String FALSE = "false"; //$NON-NLS-1$
	
	//User set
	public static final String HOST_USERSET_KEY = "userSetHost"; //$NON-NLS-1$
	public static final String PORT_USERSET_KEY = "userSetPort"; //$NON-NLS-1$
	public static final String PATH_TO_REPOSITORY_USERSET_KEY = "userSetRepositoryPath"; //$NON-NLS-1$
	public static final String USERID_USERSET_KEY = "userSetUserid"; //$NON-NLS-1$

	//Default
	public static final String HOST_DEFAULT_KEY = "defaultPost"; //$NON-NLS-1$
	public static final String PORT_DEFAULT_KEY = "defaultPort"; //$NON-NLS-1$
	public static final String PATH_TO_REPOSITORY_DEFAULT_KEY = "defaultRepositoryPath"; //$NON-NLS-1$
	public static final String USERID_DEFAULT_KEY = "defaultUserid"; //$NON-NLS-1$
	public static final String PASSWORD_DEFAULT_KEY = "defaultPassword"; //$NON-NLS-1$
	public static final String USE_SSL_DEFAULT_KEY ="defaultUseSSL"; //$NON-NLS-1$
	public static final String UUID_DEFAULT_KEY = "defaultUuid"; //$NON-NLS-1$
	public static final String ISDEFAULT_DEFAULT_KEY = "defaultIsDefault"; //$NON-NLS-1$
	public static final String CONNECTATSTARTUP_DEFAULT_KEY = "defaultConnectAtStartup"; //$NON-NLS-1$
	public static final String USEHTTPS_DEFAULT_KEY = "defaultUseHttps"; //$NON-NLS-1$
	public static final String IS_OFFLINE_DEFAULT_KEY = "defaultOffline"; //$NON-NLS-1$
	
	public static final String HOST_DEFAULT_VALUE = "localhost"; //$NON-NLS-1$
	public static final String PORT_DEFAULT_VALUE = "10999"; //$NON-NLS-1$
	public static final String PATH_TO_REPOSITORY_DEFAULT_VALUE = "mwsRepository"; //$NON-NLS-1$
	public static final String USERID_DEFAULT_VALUE = "sysadmin"; //$NON-NLS-1$
	public static final String PASSWORD_DEFAULT_VALUE = "manage"; //$NON-NLS-1$
	public static final String UUID_DEFAULT_VALUE = "0"; //$NON-NLS-1$

	
	//For saving data
	public static final String UNTITLED = "untitled"; //$NON-NLS-1$

	//Miscellaneous
	public static final String DEFAULT_TIMEOUT = "-1"; //$NON-NLS-1$

	//Others
	public static final String STAR = " *"; //$NON-NLS-1$
	public static final String RMI = "rmi:"; //$NON-NLS-1$
	public static final String RMI_PREFIX = "rmi://"; //$NON-NLS-1$
	public static final String FILE_PREFIX = "file://"; //$NON-NLS-1$
	public static final String UNDEFINED = "undefined"; //$NON-NLS-1$
	public static final String PERCENT_20 = "%20"; //$NON-NLS-1$	
		
//Name of folders & files	
	public static final String STAR_DOT_XML = "*.xml"; //$NON-NLS-1$
	public static final String STAR_DOT_XSN = "*.xsn"; //$NON-NLS-1$
	public static final String STAR_DOT_STAR = "*.*"; //$NON-NLS-1$
	public static final String DOT_XSN = ".xsn"; //$NON-NLS-1$
	public static final String DOT_CAP_XSN = ".XSN"; //$NON-NLS-1$
	public static final String DOT_BOTH_XSN = ".xsn, or .XSN"; //$NON-NLS-1$
	

	
	
//Special Folders
	public static final String SYSTEM_ROOT = "SystemRoot"; //$NON-NLS-1$
	public static final String SYSTEM_32 = "\\system32\\"; //$NON-NLS-1$

//Expand utility
	public static final String PATH_TO_EXPAND_EXE = "C:\\Windows\\system32\\"; //$NON-NLS-1$

	
	public static final String EXPAND_EXE = "expand.exe "; //$NON-NLS-1$
	public static final String QUOTE = "\""; //$NON-NLS-1$
	public static final String EXPAND_ALL_FILES = " -F:*"; //$NON-NLS-1$
	

//templates
		public static final String GENERIC_INFOPATH_TEMPLATENAME = "template.xml"; //$NON-NLS-1$
		public static final String UNDERBAR = "_"; //$NON-NLS-1$
		public static final String WM_PRT_EFORMS = "wm.prt.eforms"; //$NON-NLS-1$
		public static final String EFORM_REPO_MANAGER = "eformRepositoryManager"; //$NON-NLS-1$
		public static final String FRIENDLY_NAME = "friendlyName"; //$NON-NLS-1$
		public static final String HOST = "host"; //$NON-NLS-1$
		public static final String PORT = "port"; //$NON-NLS-1$
		public static final String PATH = "path"; //$NON-NLS-1$
		public static final String LOGIN = "login"; //$NON-NLS-1$
		public static final String PASSWORD = "password"; //$NON-NLS-1$
		public static final String LISTENING_PATH = "listeningPath"; //$NON-NLS-1$
		public static final String OVERWRITE = "overwrite"; //$NON-NLS-1$
		
		public static final String PRT_CONSTANT_KEY_PIPE = "Pipeline"; //$NON-NLS-1$
		
		/* constants used for doing interrogation of pipeline results after service invocations */
		public static final String ERROR_KEY = "error"; //$NON-NLS-1$
		public static final String DBG_ERROR_KEY = "_dbgerror"; //$NON-NLS-1$
		public static final String PERROR = "perror"; //$NON-NLS-1$
		public static final String ERROR_TYPE = "errorType"; //$NON-NLS-1$
		public static final String ERROR_DUMP = "errorDump"; //$NON-NLS-1$
		public static final String SERVICE_EXCEPTION = "ServiceException"; //$NON-NLS-1$
		public static final String NESTED_ERROR_INFO = "nestedErrorInfo"; //$NON-NLS-1$
		public static final String MESSAGE = "message"; //$NON-NLS-1$
		
		 //error check
		public static  String FAILED  ="FAILED";
		public static String WELL_KNOWN_ERROR = "already exists, please click overwrite box to overwrite existing configuration";
	/**
	 * &nbsp[public] displayAndLogError<br>
	 * Logs an error message and passes it to showError.
	 *
	 * @param longFormatString
	 * @param shortFormatString
	 * @param contents
	 * @param exc
	 */
	public static void displayAndLogError(	String longFormatString,
											String shortFormatString,
											Object[] contents,
											Exception exc
	) {
		// The long format is used for the logged message and the short format for the displayed one.
		String format = longFormatString;
		
		// Holds one extra slot past the caller's arguments, filled with the exception.
		Object[] contentsWithExc = new Object[contents.length + 1];
		
		for (int i = 0; i < contents.length; i++) {
			contentsWithExc[i] = new Object();
			contentsWithExc[i] = contents[i];
		}
		
		contentsWithExc[contents.length] = exc;
		
		// MessageFormat ignores arguments that the pattern does not reference, so the extra slot
		// appears in the message only where the pattern references it.
		String msg = MessageFormat.format(format, contentsWithExc);
		ILogger logger = Logger.getInstance();
		logger.log(msg, exc);
		
			// The displayed text is formatted from the caller's arguments alone, without the extra
			// exception slot.
			msg = MessageFormat.format(shortFormatString, contents);
			showError(msg);
	}
	
	/**
	 * &nbsp[public] showError<br>
	 * Displays the message; currently does nothing.
	 * @param msg
	 */
	public static void showError(String msg) {
		
	}
}
