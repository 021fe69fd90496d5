/*
 * Keeps the shared configuration and lookup logic that concrete loggers build on: a base verbosity
 * level, per-component and per-facility level overrides, an output locale, and lists of registered
 * facilities and components. A message key is built from a component code, a facility and a
 * message ID. getResource uses that key to fetch a logger resource from a named bundle. isLoggable
 * combines the three level sources so a subclass can decide cheaply whether to format a message at
 * all. The lists and level maps start null, are created on the first registration or level
 * setting, and are dropped again by shutdown.
 */
package com.talrero.logger;

import com.softwareag.g11n.util.wmResourceBundleLoader;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

/**
 * Partial realization of Logger class. See Logger for description.
 */
public abstract class AbstractBaseLogger implements ILogger
{
    /**
     * Separates the component code, the facility and the message ID inside a resource key.
     */
    final static protected char KEY_DELIMITER           = '.';

    /**
     * Brackets that wrap a key to form a printed prefix, as in [ABC.0001.12].
     */
    final static protected char PREFIX_START_DELIMITER  = '[';

    final static protected char PREFIX_END_DELIMITER    = ']';

    /**
     * Verbosity used when no component or facility override allows a message. The valid range is 0
     * to 4. A message passes when this value is at least the message's level, so the default of 2
     * lets levels 1 and 2 through.
     */
    int                         baseLevel               = 2;

    /**
     * Locale that subclasses read through getOutputLocale when resolving resources;
     * setOutputLocale refuses null.
     */
    Locale                      outputLocale            = Locale.getDefault();

    /**
     * Registered IFacility objects. The list is null until the first registration and again after
     * shutdown, and it may hold duplicates because registration does not check codes.
     */
    List                        facilities;

    List                        components;

    /**
     * Maps facility codes to Integer level overrides. It is a Hashtable, so neither codes nor
     * levels may be null.
     */
    Map                         facilityLevels;

    /**
     * Maps component codes to Integer level overrides. Like facilityLevels it is a Hashtable, so
     * null codes are rejected.
     */
    Map                         componentLevels;

    /**
     * Looks up the ILoggerResource stored under key in the bundle named bundleBaseName for locale
     * l, loading the bundle through cl when one is given. The entry found is cast to
     * ILoggerResource, so an entry of any other type fails with ClassCastException. A key absent
     * from the bundle makes ResourceBundle.getObject throw MissingResourceException. A null bundle
     * name is rejected up front, and the error message reports the key and the locale.
     */
    protected ILoggerResource
    getResource( String key, String bundleBaseName, Locale l, ClassLoader cl )
    {
        if ( bundleBaseName==null )
        {
            String pattern = Messages.getString( "AbstractLogger.ExceptionBundleBaseNameNull" );
            // The locale is reported as the Messages text for null when none was given, because
            // calling l.toString() on null would throw.
            String msg = MessageFormat.format( pattern,
                new String[]{
                    key,
                    l==null?Messages.getString("AbstractLogger.Null"):l.toString()
                }
            );

            throw new IllegalArgumentException( msg );
        }

        ResourceBundle resourceBundle;

        // Without a class loader, the loader's two-argument lookup is used instead.
        if ( cl!=null )
            resourceBundle = wmResourceBundleLoader.getBundle( bundleBaseName, l, cl );
        else
            resourceBundle = wmResourceBundleLoader.getBundle( bundleBaseName, l );


        if ( resourceBundle!=null )
            return
                (ILoggerResource) resourceBundle.getObject( key );

        // Fall back to the standard resource bundle lookup
        resourceBundle = ResourceBundle.getBundle( bundleBaseName, l );
        if ( resourceBundle != null )
            return
                (ILoggerResource)
                    ResourceBundle
                        .getBundle( bundleBaseName, l )
                            .getObject( key );

        return null;
    }

    /**
     * Builds the key as component code, delimiter, facility, delimiter, message ID. For component
     * code ABC, a facility whose toString gives 0001 and message ID 12, the key is ABC.0001.12.
     * The facility part comes from facility.toString(), while isLoggable uses getFacilityCode.
     * Each null argument raises IllegalArgumentException, and the message names the other two.
     */
    protected String
    getKey( IComponent component, IFacility facility, String messageID )
    {
        if ( component==null )
        {
            String pattern = Messages.getString( "AbstractLogger.ExceptionIComponentNull" );
            String msg = MessageFormat.format( pattern,
                new String[]{
                    facility==null?Messages.getString("AbstractLogger.Null"):facility.toString(),
                    messageID
                }
            );

            throw new IllegalArgumentException( msg );
        }

        if ( facility==null )
        {
            String pattern = Messages.getString( "AbstractLogger.ExceptionIFacilityNull" );
            String msg = MessageFormat.format( pattern,
                new String[]{
                    component==null?Messages.getString("AbstractLogger.Null"):component.toString(),
                    messageID
                }
            );

            throw new IllegalArgumentException( msg );
        }

        if ( messageID==null )
        {
            String pattern = Messages.getString( "AbstractLogger.ExceptionMessageIDNull" );
            String msg = MessageFormat.format( pattern,
                new String[]{
                    component==null?Messages.getString("AbstractLogger.Null"):component.toString(),
                    facility==null?Messages.getString("AbstractLogger.Null"):facility.toString()
                }
            );

            throw new IllegalArgumentException( msg );
        }

        // The capacity of 14 is only a starting size; the buffer grows for longer keys.
        StringBuffer resourceKey = new StringBuffer(14);

        resourceKey.append( component.getComponentCode() );
        resourceKey.append( KEY_DELIMITER );
        resourceKey.append( facility.toString() );
        resourceKey.append( KEY_DELIMITER );
        resourceKey.append( messageID );

        return resourceKey.toString();
    }

    /**
     * Wraps the key from getKey in brackets, so it applies the same null checks; the example key
     * ABC.0001.12 gives [ABC.0001.12].
     */
    protected String
    getPrefix( IComponent component, IFacility facility, String messageID )
    {
        StringBuffer prefix = new StringBuffer(16);

        prefix.append( PREFIX_START_DELIMITER );
        prefix.append( getKey(component, facility, messageID) );
        prefix.append( PREFIX_END_DELIMITER );

        return prefix.toString();
    }

    //
    // Container that allows to retrieve prefix from previously retrieved resource key
    // This implementation avoids search for loaded resources
    //
    protected String
    getPrefix( String key )
    {
        // Unlike the three-argument form, the only check here is for a null key; an empty key
        // gives [].
        if ( key == null )
        {
            String msg = Messages.getString( "AbstractLogger.ExceptionKeyNull" );

            throw new IllegalArgumentException( msg );
        }

        StringBuffer prefix = new StringBuffer(16);

        prefix.append( PREFIX_START_DELIMITER );
        prefix.append( key );
        prefix.append( PREFIX_END_DELIMITER );

        return prefix.toString();
    }

    /**
     * Reduces the objects to their codes, passing null for a missing one so that the matching
     * override check is skipped.
     */
    public boolean
    isLoggable( IComponent component, IFacility facility, int level )
    {
        return
            isLoggable(
                component==null?null:component.getComponentCode(),
                facility==null?null:facility.getFacilityCode(),
                level
            );
    }

    /**
     * Allows logging as soon as any source permits the level, checking the component override
     * first, then the facility override, then the base level. Overrides can only widen output.
     * With base 2 and component ABC set to 0, a level-2 message from ABC still passes: 0 >= 2
     * fails, but the base check 2 >= 2 succeeds. With ABC set to 4, a level-4 message passes at
     * the first check.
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
     * Each logging level has one form with a cause and one without; subclasses supply the
     * formatting and the output.
     */
    abstract public void error( IComponent component, IFacility facility, String messageID, String bundleBaseName, ClassLoader classLoader, Object[] msgSubstitutions, Object[] detailSubstitutions, Object[] suggestionSubstitutions, Throwable cause );

    abstract public void error( IComponent component, IFacility facility, String messageID, String bundleBaseName, ClassLoader classLoader, Object[] msgSubstitutions, Object[] detailSubstitutions, Object[] suggestionSubstitutions );

    abstract public void warning( IComponent component, IFacility facility, String messageID, String bundleBaseName, ClassLoader classLoader, Object[] msgSubstitutions, Object[] detailSubstitutions, Object[] suggestionSubstitutions, Throwable cause );

    abstract public void warning( IComponent component, IFacility facility, String messageID, String bundleBaseName, ClassLoader classLoader, Object[] msgSubstitutions, Object[] detailSubstitutions, Object[] suggestionSubstitutions );

    abstract public void information( IComponent component, IFacility facility, String messageID, String bundleBaseName, ClassLoader classLoader, Object[] msgSubstitutions, Object[] detailSubstitutions, Object[] suggestionSubstitutions, Throwable cause );

    abstract public void information( IComponent component, IFacility facility, String messageID, String bundleBaseName, ClassLoader classLoader, Object[] msgSubstitutions, Object[] detailSubstitutions, Object[] suggestionSubstitutions );

    abstract public void debug( IComponent component, IFacility facility, String messageID, String bundleBaseName, ClassLoader classLoader, Object[] msgSubstitutions, Object[] detailSubstitutions, Object[] suggestionSubstitutions, Throwable cause );

    abstract public void debug( IComponent component, IFacility facility, String messageID, String bundleBaseName, ClassLoader classLoader, Object[] msgSubstitutions, Object[] detailSubstitutions, Object[] suggestionSubstitutions );

    public int
    getBaseLevel( )
    {
        return baseLevel;
    }

    /**
     * Accepts 0 to 4 inclusive. Any other value raises IllegalArgumentException, whose message is
     * built from the level and the maximum 4, and the old level stays in place.
     */
    public void
    setBaseLevel( int level )
    {
        if ( level < 0 || level > 4 )
        {
            String pattern = Messages.getString( "AbstractLogger.ExceptionSetBaseLevelWithIllegalLogLevel" );
            throw new IllegalArgumentException
            (
                MessageFormat.format
                (
                    pattern,

                    new String[]
                    {
                        String.valueOf( level ),
                        String.valueOf( 4 )
                    }
                )
            );
        }

        this.baseLevel = level;
    }

    public Locale
    getOutputLocale( )
    {
        return outputLocale;
    }

    public void
    setOutputLocale( Locale l )
    {
        if ( l==null )
        {
            String msg = Messages.getString( "AbstractLogger.ExceptionNullLocale" );
            throw new IllegalArgumentException( msg );
        }

        outputLocale = l;
    }

    /**
     * Appends without checking for an existing facility with the same code, so duplicates are
     * kept. getFacility then returns the first match, and unregistering by code removes every
     * match.
     */
    public void
    registerFacility( IFacility facility )
    {
        if ( facilities == null )
            facilities = new ArrayList( );

        facilities.add( facility );
    }

    /**
     * Delegates by code, so a null facility throws NullPointerException, and every registered
     * facility sharing its code is removed, not only this instance.
     */
    public void
    unregisterFacility( IFacility facility )
    {
        String facilityCode = facility.getFacilityCode( );
        unregisterFacility( facilityCode );
    }

    /**
     * Walks the list with its iterator so entries can be removed during the loop; a null code
     * matches nothing because equals(null) is false.
     */
    public void
    unregisterFacility( String facilityCode )
    {
        if ( facilities != null )
        {
            Iterator iter = facilities.iterator( );

            while ( iter.hasNext() )
            {
                IFacility current = (IFacility) iter.next( );

                if ( current.getFacilityCode().equals( facilityCode ) )
                    iter.remove( );
            }
        }
    }

    /**
     * Same list handling as registerFacility: the list is created on first use and duplicates are
     * kept.
     */
    public void
    registerComponent( IComponent component )
    {
        if ( components == null )
            components = new ArrayList( );

        components.add( component );
    }

    public void
    unregisterComponent( IComponent component )
    {
        String componentCode = component.getComponentCode( );
        unregisterComponent( componentCode );
    }

    public void
    unregisterComponent( String componentCode )
    {
        if ( components != null )
        {
            Iterator iter = components.iterator( );

            while ( iter.hasNext() )
            {
                IComponent current = (IComponent) iter.next( );

                if ( current.getComponentCode().equals( componentCode ) )
                    iter.remove( );
            }
        }
    }

    /**
     * Stores an override that isLoggable consults before the base level, replacing any existing
     * entry for the code. The level must be 0 to 4, and a null code makes Hashtable.put throw
     * NullPointerException.
     */
    public void
    setFacilityLevel( String facilityCode, int level )
    {
        if ( level < 0 || level > 4 )
        {
            String pattern = Messages.getString( "AbstractLogger.ExceptionSetFacilityLevelWithIllegalLogLevel" );
            throw new IllegalArgumentException
            (
                MessageFormat.format
                (
                    pattern,
                    new String[]
                    {
                        facilityCode,
                        String.valueOf( level ),
                        String.valueOf( 4 )
                    }
                )
            );
        }

        if ( facilityLevels == null )
            facilityLevels = new Hashtable( );

        facilityLevels.put( facilityCode, new Integer(level) );
    }

    /**
     * Removing the override leaves the facility governed by the component override and the base
     * level. Once the map exists, Hashtable.remove throws NullPointerException for a null code.
     */
    public void
    unsetFacilityLevel( String facility )
    {
        if ( facilityLevels != null )
            facilityLevels.remove( facility );
    }

    /**
     * Same rules as setFacilityLevel, but for component overrides, which isLoggable checks first.
     */
    public void
    setComponentLevel( String componentCode, int level )
    {
        if ( level < 0 || level > 4 )
        {
            String pattern = Messages.getString( "AbstractLogger.ExceptionSetComponentLevelWithIllegalLogLevel" );
            throw new IllegalArgumentException
            (
                MessageFormat.format
                (
                    pattern,
                    new String[]
                    {
                        componentCode,
                        String.valueOf( level ),
                        String.valueOf( 4 )
                    }
                )
            );
        }

        if ( componentLevels == null )
            componentLevels = new Hashtable( );

        componentLevels.put( componentCode, new Integer(level) );
    }

    public void
    unsetComponentLevel( String component )
    {
        if ( componentLevels != null )
            componentLevels.remove( component );
    }

    /**
     * Returns null when nothing was ever registered or after shutdown, but an empty array once
     * every facility has been unregistered. The array is a fresh snapshot, so changing it leaves
     * the list untouched.
     */
    public IFacility[]
    getFacilities( )
    {
        if ( facilities == null )
            return null;

        IFacility[] ret = new IFacility[facilities.size( )];

        facilities.toArray( ret );

        return ret;
    }

    /**
     * Searches linearly and returns the first facility whose code equals facilityCode, or null if
     * none does.
     */
    public IFacility
    getFacility( String facilityCode )
    {
        if ( facilities == null )
            return null;

        Iterator iter = facilities.iterator( );

        while ( iter.hasNext() )
        {
            IFacility current = (IFacility) iter.next( );

            if ( current.getFacilityCode().equals( facilityCode ) )
                return current;
        }

        return null;
    }

    /**
     * Same null-versus-empty behaviour as getFacilities, applied to components.
     */
    public IComponent[]
    getComponents( )
    {
        if ( components == null )
            return null;

        IComponent[] ret = new IComponent[components.size( )];

        components.toArray( ret );

        return ret;
    }

    public IComponent
    getComponent( String componentCode )
    {
        if ( components == null )
            return null;

        Iterator iter = components.iterator( );

        while ( iter.hasNext() )
        {
            IComponent current = (IComponent) iter.next( );

            if ( current.getComponentCode().equals( componentCode ) )
                return current;
        }

        return null;
    }

    /**
     * Drops registrations and overrides so that isLoggable falls back to the base level alone.
     * baseLevel and outputLocale keep their values, and a later registration recreates the lists.
     */
    public void shutdown()
    {
        facilities = null;
        facilityLevels = null;
        componentLevels = null;
        components = null;
    }
}
