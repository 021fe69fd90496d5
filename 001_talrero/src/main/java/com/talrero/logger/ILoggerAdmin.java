package com.talrero.logger;

import java.util.Locale;

/**
 * The <code>ILoggerAdmin</code> is an interface that allows the client to configure
 * component names, facility codes, and log levels of a logger instance.
 * The logging levels must be "Error", "Warning" , "Information", or "Debug".
 * This interface allows the client to configure the types of messages
 * that a given logger will allow through.
 * The valid log level values and their associated meanings (for an example) are as follows:
 * <ul>
 * <li>{@link #LOG_LEVEL_DEBUG 4}
 * - Print everything, including Exception messages</li>
 * <li>{@link #LOG_LEVEL_INFORMATION 3}
 * - Print Information, Warning, Error and Exception messages</li>
 * <li>{@link #LOG_LEVEL_WARNING 2}
 * - Print Warning, Error and Exception messages</li>
 * <li>{@link #LOG_LEVEL_ERROR 1}
 * - Print Error and Exception messages</li>
 * <li>{@link #LOG_LEVEL_NONE 0}
 * - Print nothing</li>
 * </ul>
 */
public interface ILoggerAdmin
{
    // log constants
    /**
     * Print nothing.
     */
    public final static int LOG_LEVEL_NONE = 0;

    /**
     * Print Error and Exception messages.
     */
    public final static int LOG_LEVEL_ERROR = 1;

    /**
     * Print Warning, Error and Exception messages.
     */
    public final static int LOG_LEVEL_WARNING = 2;

    /**
     * Print Information, Warning, Error and Exception messages.
     */
    public final static int LOG_LEVEL_INFORMATION = 3;

    /**
     * Print everything, including Exception messages.
     */
    public final static int LOG_LEVEL_DEBUG = 4;

    /**
     * Internal Use Only.
     */
    public final static int LOG_LEVEL_MAX = LOG_LEVEL_DEBUG;

    /**
     * Gets the baseline log level value.
     * This level would apply to all the facilities and components unless it
     * has specific log level.
     *
     * @return the log level value
     */
    public int getBaseLevel();

    /**
     * Sets the baseline log level value.
     * It should be an error level (none, error, warning, information, or debug).
     * This level would apply to all the facilities and components unless
     * it has specific log level.
     *
     * @param logLevel the log level
     */
    public void setBaseLevel(int logLevel);

    /**
     * Gets the locale that determines the localized text of
     * component names, facility names, and loggable messages
     * given by the resource key.
     * Note that the actual locale used for localization depends on
     * the system default locale.
     *
     * @return the outputting locale
     */
    public Locale getOutputLocale();

    /**
     * Sets the locale that determines the localized text of
     * component names, facility names, and loggable messages
     * given by the resource key.
     * However, the actual locale used for localization depends on
     * the system default locale.
     *
     * @param locale the outputting locale
     */
    public void setOutputLocale(Locale locale);

    /**
     * Registers a facility.
     *
     * @param facility the facility to be registered
     */
    public void registerFacility(IFacility facility);

    /**
     * Unregisters a facility.
     *
     * @param facility the facility to be unregistered
     */
    public void unregisterFacility(IFacility facility);

    /**
     * Unregisters a facility.
     *
     * @param facilityCode the code value of facility to be unregistered
     */
    public void unregisterFacility(String facilityCode);

    /**
     * Registers a component with its name.
     *
     * @param component the component to be registered
     */
    public void registerComponent(IComponent component);

    /**
     * Unregisters a component.
     *
     * @param component the component to be unregistered
     */
    public void unregisterComponent(IComponent component);

    /**
     * Unregisters a component.
     *
     * @param componentCode the code value of component to be unregistered
     */
    public void unregisterComponent(String componentCode);

    /**
     * Sets a specific log level for a facility.
     * Subsequent calls can change the facility log level.
     * This level overrides the base log level.
     *
     * @param facilityCode the code value of the facility
     * @param level the log level
     */
    public void setFacilityLevel(String facilityCode, int level);

    /**
     * Resets the specific log level of facility.
     *
     * @param facilityCode the code value of the facility
     */
    public void unsetFacilityLevel(String facilityCode);

    /**
     * Sets a specific log level for a component.
     * Subsequent calls can change the component log level.
     * This level overrides the base log level.
     *
     * @param componentCode the code value of the component
     * @param level the log level
     */
    public void setComponentLevel(String componentCode, int level);

    /**
     * Resets the specific log level of component.
     *
     * @param componentCode the code value of the component
     */
    public void unsetComponentLevel(String componentCode);

    /**
     * Gets array of facility instances that are registered.
     * @return the facility instances
     */
    public IFacility[] getFacilities();

    /**
     * Gets a facility instance with a given facility code.
     *
     * @param facilityCode the code value of the facility
     * @return the facility instance
     */
    public IFacility getFacility(String facilityCode);

    /**
     * Gets an array of component instances that are registered.
     * @return the component instances
     */
    public IComponent[] getComponents();

    /**
     * Gets a component instance with a given component code.
     *
     * @param componentCode the code value of the component
     * @return the component instance
     */
    public IComponent getComponent(String componentCode);

    /**
     * Shuts down a log processing system and performs clean-up.
     * This method must be called when a logger instance is no longer in use in a JVM.
     */
    public void shutdown();

}
