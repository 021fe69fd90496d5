package com.talrero.exceptions;

import java.util.Locale;

/**
 * Provides support API for retrieving information of Exceptions based on the Locale.
 */
public interface ISpecifiedLocale
{
    /**
     * Null locale. Used to differentiate between a null parameter and call with default locale
     */
    public static final Locale NULL_LOCALE = new Locale("" ,"");  
    
    /**
     * Returns the message localized
     * @param aLocale The locale
     * @return Localized message
     */
    public abstract String getLocalizedMessage(Locale aLocale);

    /**
     * Returns the details of the error localized
     * @param aLocale The locale
     * @return Localized details of the error
     */
    public abstract String getLocalizedDetail(Locale aLocale);

    /**
     * Returns the suggestion localized
     * @param aLocale The locale
     * @return Localized suggestion
     */
    public abstract String getLocalizedSuggestion(Locale aLocale);

    /**
     * Returns the local message localized according to RFC3066 specifications
     * @param aLocaleLanguage The locale language
     * @return Localized Message
     */
    public abstract String getLocalizedMessage(String aLocaleLanguage);

    /**
     * Returns details of an exception Localized according to RFC3066 specifications
     * @param aLocaleLanguage The locale language
     * @return Localized deatils of exception
     */
    public abstract String getLocalizedDetail(String aLocaleLanguage);

    /**
     * Returns the suggestion localized according to RFC3066 specifications
     * @param aLocaleLanguage The locale language
     * @return Localized Suggestion
     */
    public abstract String getLocalizedSuggestion(String aLocaleLanguage);

}
