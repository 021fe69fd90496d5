/*
 * Turns the abstract logging calls into formatted text and hands that text to subclasses for
 * output. The error, warning, information and debug methods map to fixed levels 1, 2, 3 and 4.
 * Each asks isLoggable first and only then builds the message, so key checks and bundle lookups
 * happen only for messages that will be written. getMessage assembles the text from the key, the
 * resource's three patterns and their substitutions, using two formats that subclasses may
 * override. Subclasses implement both outputMessage forms.
 */
package com.talrero.logger;

import java.text.MessageFormat;

public abstract class AbstractLogger extends AbstractBaseLogger
{
    /**
     * Used when no resource is found. The doubled apostrophes print as single quotes, so key
     * ABC.0001.12 in bundle b gives key:'ABC.0001.12' bundle:'b'.
     */
    final static String NULL_FORMAT = "key:''{0}'' bundle:''{1}''"; //$NON-NLS-1$

    /**
     * The arguments are key, message, detail and suggestion; detail and suggestion each go on
     * their own line, indented by two spaces.
     */
    final static String DEFAULT_FORMAT = "[{0}] {1}\n  {2}\n  {3}\n"; //$NON-NLS-1$

    /**
     * Builds the key first, so a null component, facility or message ID raises
     * IllegalArgumentException before any lookup. The resource is then resolved with the current
     * output locale, and a null bundle name raises IllegalArgumentException inside getResource.
     */
    protected String
    getMessage( IComponent component, IFacility facility, String messageID, String bundleBaseName, ClassLoader classLoader, Object[] msgSubstitutions, Object[] detailSubstitutions, Object[] suggestionSubstitutions )
    {
        String key = getKey( component, facility, messageID );

        ILoggerResource loggerResource =
            getResource( key, bundleBaseName, getOutputLocale(), classLoader );

        String msg;
        String detail;
        String suggestion;

        // With no resource there are no patterns, so the fallback text names what was looked up
        // instead.
        if ( loggerResource == null )
            return
                MessageFormat.format
                (
                    getNullMessageFormat(),
                    new String[]{ key, bundleBaseName }
                );

        // A pattern goes through MessageFormat only when substitutions are given; otherwise it is
        // used as written, so placeholders such as {0} and doubled apostrophes appear unchanged.
        if ( loggerResource.getMsgPattern() != null && msgSubstitutions != null )
            msg = MessageFormat.format( loggerResource.getMsgPattern(), msgSubstitutions );
        else
            msg = loggerResource.getMsgPattern();

        if ( loggerResource.getDetailPattern() != null && detailSubstitutions != null )
            detail = MessageFormat.format( loggerResource.getDetailPattern(), detailSubstitutions );
        else
            detail = loggerResource.getDetailPattern();

        if ( loggerResource.getSuggestionPattern() != null && suggestionSubstitutions != null )
            suggestion = MessageFormat.format( loggerResource.getSuggestionPattern(), suggestionSubstitutions );
        else
            suggestion = loggerResource.getSuggestionPattern();

        // Empty detail and suggestion keep their layout lines blank instead of printing null. msg
        // is not defaulted, and MessageFormat prints a null msg as the word null.
        if ( suggestion == null )
            suggestion = ""; //$NON-NLS-1$

        if ( detail == null )
            detail = ""; //$NON-NLS-1$

        // Example: key ABC.0001.12, message Disk full, and empty detail and suggestion give
        // [ABC.0001.12] Disk full, followed by two lines holding only two spaces each and a final
        // newline.
        return
                MessageFormat.format
            (
                getMessageFormat(),
                new String[]{ key, msg, detail, suggestion }
            );
    }

    /**
     * Level 1, so it is logged whenever any applicable level is 1 or more, which includes the
     * default base level of 2. The cause is passed unchanged to outputMessage.
     */
    public void error(IComponent component, IFacility facility,
                      String messageID, String bundleBaseName,
                      ClassLoader classLoader, Object[] msgSubstitutions,
                      Object[] detailSubstitutions,
                      Object[] suggestionSubstitutions, Throwable cause)
    {
        if ( isLoggable(component, facility, 1) )
        {
            String msg;

            msg =
                getMessage
                (
                    component,
                    facility,
                    messageID,
                    bundleBaseName,
                    classLoader,
                    msgSubstitutions,
                    detailSubstitutions,
                    suggestionSubstitutions
                );

            outputMessage( 1, msg, cause );
        }
    }

    /**
     * Same as the error form above but without a cause, so it uses the two-argument outputMessage.
     */
    public void error(IComponent component, IFacility facility,
                      String messageID, String bundleBaseName,
                      ClassLoader classLoader, Object[] msgSubstitutions,
                      Object[] detailSubstitutions,
                      Object[] suggestionSubstitutions)
    {
        if ( isLoggable(component, facility, 1) )
        {
            String msg;

            msg =
                getMessage
                (
                    component,
                    facility,
                    messageID,
                    bundleBaseName,
                    classLoader,
                    msgSubstitutions,
                    detailSubstitutions,
                    suggestionSubstitutions
                );

            outputMessage( 1, msg );
        }
    }

    /**
     * Level 2, so it is logged under the default base level of 2.
     */
    public void warning(IComponent component, IFacility facility,
                        String messageID, String bundleBaseName,
                        ClassLoader classLoader, Object[] msgSubstitutions,
                        Object[] detailSubstitutions,
                        Object[] suggestionSubstitutions, Throwable cause)
    {
        if ( isLoggable(component, facility, 2) )
        {
            String msg;

            msg =
                getMessage
                (
                    component,
                    facility,
                    messageID,
                    bundleBaseName,
                    classLoader,
                    msgSubstitutions,
                    detailSubstitutions,
                    suggestionSubstitutions
                );

            outputMessage( 2, msg, cause );
        }
    }

    public void warning(IComponent component, IFacility facility,
                        String messageID, String bundleBaseName,
                        ClassLoader classLoader, Object[] msgSubstitutions,
                        Object[] detailSubstitutions,
                        Object[] suggestionSubstitutions)
    {
        if ( isLoggable(component, facility, 2) )
        {
            String msg;

            msg =
                getMessage
                (
                    component,
                    facility,
                    messageID,
                    bundleBaseName,
                    classLoader,
                    msgSubstitutions,
                    detailSubstitutions,
                    suggestionSubstitutions
                );

            outputMessage( 2, msg );
        }
    }

    /**
     * Level 3, so it is suppressed at the default base level unless a component or facility
     * override of 3 or 4 allows it.
     */
    public void information(IComponent component, IFacility facility,
                            String messageID, String bundleBaseName,
                            ClassLoader classLoader, Object[] msgSubstitutions,
                            Object[] detailSubstitutions,
                            Object[] suggestionSubstitutions,
                            Throwable cause)
    {
        if ( isLoggable(component, facility, 3) )
        {
            String msg;

            msg =
                getMessage
                (
                    component,
                    facility,
                    messageID,
                    bundleBaseName,
                    classLoader,
                    msgSubstitutions,
                    detailSubstitutions,
                    suggestionSubstitutions
                );

            outputMessage( 3, msg, cause );
        }
    }

    public void information(IComponent component, IFacility facility,
                            String messageID, String bundleBaseName,
                            ClassLoader classLoader, Object[] msgSubstitutions,
                            Object[] detailSubstitutions,
                            Object[] suggestionSubstitutions)
    {
        if ( isLoggable(component, facility, 3) )
        {
            String msg;

            msg =
                getMessage
                (
                    component,
                    facility,
                    messageID,
                    bundleBaseName,
                    classLoader,
                    msgSubstitutions,
                    detailSubstitutions,
                    suggestionSubstitutions
                );

            outputMessage( 3, msg );
        }
    }

    /**
     * Level 4, the most verbose, so it needs the base level or an override set to 4.
     */
    public void debug(IComponent component, IFacility facility,
                      String messageID, String bundleBaseName,
                      ClassLoader classLoader, Object[] msgSubstitutions,
                      Object[] detailSubstitutions,
                      Object[] suggestionSubstitutions, Throwable cause)
    {
        if ( isLoggable(component, facility, 4) )
        {
            String msg;

            msg =
                getMessage
                (
                    component,
                    facility,
                    messageID,
                    bundleBaseName,
                    classLoader,
                    msgSubstitutions,
                    detailSubstitutions,
                    suggestionSubstitutions
                );

            outputMessage( 4, msg, cause );
        }
    }

    public void debug(IComponent component, IFacility facility,
                      String messageID, String bundleBaseName,
                      ClassLoader classLoader, Object[] msgSubstitutions,
                      Object[] detailSubstitutions,
                      Object[] suggestionSubstitutions)
    {
        if ( isLoggable(component, facility, 4) )
        {
            String msg;

            msg =
                getMessage
                (
                    component,
                    facility,
                    messageID,
                    bundleBaseName,
                    classLoader,
                    msgSubstitutions,
                    detailSubstitutions,
                    suggestionSubstitutions
                );

            outputMessage( 4, msg );
        }
    }

    /**
     * Uses the same resolution as the base class: the objects are reduced to their component and
     * facility codes, and a null object skips that source.
     */
    public boolean
    isLoggable( IComponent component, IFacility facility, int level )
    {
        return isLoggable(
            ( component == null ) ? null : component.getComponentCode(),
            ( facility == null ) ? null : facility.getFacilityCode(), level);
    }

    /**
     * Checks the component override, then the facility override, then the base level. The first
     * value that is at least level wins, and no source can block another.
     */
    public boolean
    isLoggable( String componentCode, String facilityCode, int level )
    {
        Integer lvl;

        if ( componentLevels != null && componentCode != null )
        {
            lvl = (Integer)componentLevels.get( componentCode );

            if ( lvl != null && lvl.intValue() >= level )
                return true;
        }

        if ( facilityLevels != null && facilityCode != null)
        {
            lvl = (Integer)facilityLevels.get( facilityCode );

            if ( lvl != null && lvl.intValue() >= level )
                return true;
        }

        return baseLevel >= level;
    }

    /**
     * Receives a level that has already passed the check and the finished text; the cause arrives
     * unformatted, so the subclass decides how to render it.
     */
    protected abstract void
    outputMessage( int level, String msg, Throwable t );

    protected abstract void
    outputMessage( int level, String msg );

    /**
     * Class can override default MessageFormat used with {@link java.text.MessageFormat}.
     * <p>
     * Because MessageFormat treats apostrophes as quote characters, literal
     *      quotes used in this format String must be doubled.
     *
     * @return default format for messages:  "[{0}] {1}\n  {2}\n  {3}\n"
     */
    protected String
    getMessageFormat( )
    {
        // An override must supply placeholders {0} to {3} in the order key, message, detail,
        // suggestion.
        return DEFAULT_FORMAT;
    }

    /**
     * Class can override default MessageFormat used with {@link java.text.MessageFormat}.
     * <p>
     * Because MessageFormat treats apostrophes as quote characters, literal
     *      quotes used in this format String must be doubled.
     *
     * @return default format for messages:  "key:''{0}'' bundle:''{1}''"
     */
    protected String
    getNullMessageFormat( )
    {
        // An override receives the key as {0} and the bundle name as {1}.
        return NULL_FORMAT;
    }
}
