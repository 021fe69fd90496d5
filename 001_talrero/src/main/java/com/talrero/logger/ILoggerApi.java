package com.talrero.logger;

/**
 * The <code>ILoggerApi</code> is an interface that allows a client program to write a
 * log message from a component and a facility at a given log level.
 * It also allows the client to obtain any of the log level status. 
 */
public interface ILoggerApi
{

    /**
     * Writes a log message with an exception if given log level is set correctly.
     *
     * @param component the component
     * @param facility the facility
     * @param resourceBundleBaseName the resource bundle base name
     * @param messageResourceID the message resource ID
     * @param messageArgs the object arguments that is used to fill format strings for the log message
     * @param detailArgs the object arguments that is used to fill format strings
     *                   for the detailed log information
     * @param SuggestionArgs the object arguments that is used to fill format strings
     *                       for the product suggestion for further check
     * @param ex the throwable object
     */
    public void error( IComponent component, IFacility facility,
                       String resourceBundleBaseName, String messageResourceID,
                       ClassLoader messageClassLoader, Object[] messageArgs,
                       Object[] detailArgs, Object[] SuggestionArgs, Throwable ex );

 /**
     * Writes a log message if given log level is set correctly.
     *
     * @param facility the facility
     * @param component the component
     * @param resourceBundleBaseName the resource bundle base name
     * @param messageResourceID the message resource ID
     * @param messageArgs the object arguments that is used to fill format strings for the log message
     * @param detailArgs the object arguments that is used to fill format strings
     *                   for the detailed log information
     * @param suggestionArgs the object arguments that is used to fill format strings
     *                       for the product suggestion for further check
     */
    public void error( IComponent component, IFacility facility,
                       String resourceBundleBaseName, String messageResourceID,
                       ClassLoader messageClassLoader, Object[] messageArgs,
                       Object[] detailArgs, Object[] suggestionArgs );

    /**
     * Writes a log message with an exception if given log level is set correctly.
     *
     * @param component the component
     * @param facility the facility
     * @param resourceBundleBaseName the resource bundle base name
     * @param messageResourceID the message resource ID
     * @param messageArgs the object arguments that is used to fill format strings for the log message
     * @param detailArgs the object arguments that is used to fill format strings
     *                   for the detailed log information
     * @param SuggestionArgs the object arguments that is used to fill format strings
     *                       for the product suggestion for further check
     * @param ex the throwable object
     */
    public void warning( IComponent component, IFacility facility,
                         String resourceBundleBaseName, String messageResourceID,
                         ClassLoader messageClassLoader, Object[] messageArgs,
                         Object[] detailArgs, Object[] SuggestionArgs, Throwable ex );

 /**
     * Writes a log message if given log level is set correctly.
     *
     * @param facility the facility
     * @param component the component
     * @param resourceBundleBaseName the resource bundle base name
     * @param messageResourceID the message resource ID
     * @param messageArgs the object arguments that is used to fill format strings for the log message
     * @param detailArgs the object arguments that is used to fill format strings
     *                   for the detailed log information
     * @param suggestionArgs the object arguments that is used to fill format strings
     *                       for the product suggestion for further check
     */
    public void warning( IComponent component, IFacility facility,
                         String resourceBundleBaseName, String messageResourceID,
                         ClassLoader messageClassLoader, Object[] messageArgs,
                         Object[] detailArgs, Object[] suggestionArgs );

    /**
     * Writes a log message with an exception if given log level is set correctly.
     *
     * @param facility the facility
     * @param component the component
     * @param resourceBundleBaseName the resource bundle base name
     * @param messageResourceID the message resource ID
     * @param messageArgs the object arguments that is used to fill format strings for the log message
     * @param detailArgs the object arguments that is used to fill format strings
     *                   for the detailed log information
     * @param SuggestionArgs the object arguments that is used to fill format strings
     *                       for the product suggestion for further check
     * @param ex the throwable object
     */
    public void information( IComponent component, IFacility facility,
                             String resourceBundleBaseName, String messageResourceID,
                             ClassLoader messageClassLoader, Object[] messageArgs,
                             Object[] detailArgs, Object[] SuggestionArgs, Throwable ex );

 /**
     * Writes a log message if given log level is set correctly.
     *
     * @param facility the facility
     * @param component the component
     * @param resourceBundleBaseName the resource bundle base name
     * @param messageResourceID the message resource ID
     * @param messageArgs the object arguments that is used to fill format strings for the log message
     * @param detailArgs the object arguments that is used to fill format strings
     *                   for the detailed log information
     * @param suggestionArgs the object arguments that is used to fill format strings
     *                       for the product suggestion for further check
     */
    public void information( IComponent component, IFacility facility,
                             String resourceBundleBaseName, String messageResourceID,
                             ClassLoader messageClassLoader, Object[] messageArgs,
                             Object[] detailArgs, Object[] suggestionArgs );

    /**
     * Writes a log message with an exception if given log level is set correctly.
     *
     * @param facility the facility
     * @param component the component
     * @param resourceBundleBaseName the resource bundle base name
     * @param messageResourceID the message resource ID
     * @param messageArgs the object arguments that is used to fill format strings for the log message
     * @param detailArgs the object arguments that is used to fill format strings
     *                   for the detailed log information
     * @param SuggestionArgs the object arguments that is used to fill format strings
     *                       for the product suggestion for further check
     * @param ex the throwable object
     */
    public void debug( IComponent component, IFacility facility,
                       String resourceBundleBaseName, String messageResourceID,
                       ClassLoader messageClassLoader, Object[] messageArgs,
                       Object[] detailArgs, Object[] SuggestionArgs, Throwable ex );

 /**
     * Writes a log message if given log level is set correctly.
     *
     * @param facility the facility
     * @param component the component
     * @param resourceBundleBaseName the resource bundle base name
     * @param messageResourceID the message resource ID
     * @param messageArgs the object arguments that is used to fill format strings for the log message
     * @param detailArgs the object arguments that is used to fill format strings
     *                   for the detailed log information
     * @param suggestionArgs the object arguments that is used to fill format strings
     *                       for the product suggestion for further check
     */
    public void debug( IComponent component, IFacility facility,
                       String resourceBundleBaseName, String messageResourceID,
                       ClassLoader messageClassLoader, Object[] messageArgs,
                       Object[] detailArgs,Object[] suggestionArgs );

    /**
     * Determines if a logger is loggable.
     * It returns <code>true</code> if a log level given is set correctly, otherwise it returns <code>false</code>.
     *
     * @param component the component
     * @param facility the facility
     * @param level the log level
     * @return <code>true</code> if loggable is successful, otherwise <code>false</code>
     */
    boolean isLoggable( IComponent component, IFacility facility, int level );

    /**
     * Determines if a logger is loggable.
     * It returns <code>true</code> if a log level given is set correctly, otherwise it returns <code>false</code>.
     *
     * @param componentCode the code value of the component
     * @param facilityCode the code value of the facility
     * @param level the log level
     * @return <code>true</code> if loggable is successful, otherwise <code>false</code>
     */
    boolean isLoggable( String componentCode, String facilityCode, int level );
}
