/*
 * Declares the component contract that LoggerComponent fulfils: a code accessor plus the localized
 * name and description methods it inherits from GlobalizedName.
 */
package com.talrero.logger;

import java.util.Locale;

public interface IComponent
{
    /**
     * This overloads Object.equals rather than overriding it, so collections using Object.equals
     * ignore it.
     */
    public boolean equals(LoggerComponent component);

    public String getComponentCode();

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
