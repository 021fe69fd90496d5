package com.talrero.process.editor.toolbar.listeners;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Loads messages from the messages.properties file.
 */
public class Messages
{
    private static final String BUNDLE_NAME = "com.talrero.process.editor.toolbar.listeners.messages"; //$NON-NLS-1$

	/**
	 * Loaded once when the class initializes; if the bundle is missing, that first use fails.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE = 
		ResourceBundle.getBundle(BUNDLE_NAME);

	/**
	 * Private so the class is used only through its static lookup.
	 */
	private Messages()
    {
	    
    }
	
    /**
     * Returns the message for the specified key, or the key enclosed in
     * exclamation marks if it is missing.
     * 
     * @param key message key
     * @return associated message
     */
	public static String getString(String key) 
    {
		try 
        {
			return RESOURCE_BUNDLE.getString(key);
		} 
        catch (MissingResourceException e) 
        {
			// For example, key "a.b" with no entry yields "!a.b!", so gaps show in the UI instead
			// of throwing.
			return '!' + key + '!';
		}
	}
}
