/*
 * Declares the facility contract that LoggerFacility fulfils: a code accessor plus the localized
 * name and description methods it inherits from GlobalizedName.
 */
package com.talrero.logger;

import java.util.Locale;

public interface IFacility
{
    boolean equals(LoggerFacility facility);

    String getFacilityCode();
    /**
     * LoggerFacility returns its zero-padded four-digit code here, the same string that
     * getFacilityCode returns.
     */
    String toString();

    public void setData(String resourceBundleBaseName, String nameResourceID, String descriptionResourceID, ClassLoader classLoader);

    public String getDescriptionResourceID();

    public void setDescriptionResourceID(String descriptionResourceID);

    public String getNameResourceID();

    public void setNameResourceID(String nameResourceID);

    public String getResourceBundle();

    public void setResourceBundle(String resourceBundleBaseName);

    public String getName();

    public String getName(Locale locale);

    public String getDescription();

    public String getDescription(Locale locale);
}
