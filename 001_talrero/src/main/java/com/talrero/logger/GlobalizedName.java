/*
 * Holds a resource bundle base name, two resource keys and an optional class loader, and turns
 * them into locale-specific name and description text on each call. No bundle is cached: every
 * getName or getDescription call loads the bundle again. It tries wmResourceBundleLoader first
 * and, only when that returns null, falls back to the standard ResourceBundle lookup.
 */
package com.talrero.logger;

import com.softwareag.g11n.util.wmResourceBundleLoader;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * The <code>GlobalizedName</code> is a base class that manages
 * component names and facility names that are locale-sensitive.
 */
public class GlobalizedName {

    /**
     * Base name passed to both bundle loaders; when it is null, getName and getDescription return
     * null without loading anything.
     */
    String resourceBundleBaseName;

    /**
     * Keys read from the loaded bundle. A null key makes the matching getter return null, but a
     * key missing from a bundle that was found makes getString throw MissingResourceException.
     */
    String nameResourceID;
    String descriptionResourceID;

    /**
     * When set, the three-argument loader call searches through this class loader; when null, the
     * two-argument form is used instead.
     */
    ClassLoader classLoader;

    /**
     * Stores all four lookup inputs without checks, so a null base name or key given here later
     * makes the matching getter return null.
     */
    public void setData(String resourceBundleBaseName, String nameResourceID, String descriptionResourceID, ClassLoader classLoader){
        this.resourceBundleBaseName = resourceBundleBaseName;
        this.nameResourceID = nameResourceID;
        this.descriptionResourceID = descriptionResourceID;
        this.classLoader = classLoader;
    }


    public String getDescriptionResourceID() {
        return this.descriptionResourceID;
    }

    public void setDescriptionResourceID(String descriptionResourceID) {
        this.descriptionResourceID = descriptionResourceID;
    }

    public String getNameResourceID() {
        return this.nameResourceID;
    }

    public void setNameResourceID(String nameResourceID) {
        this.nameResourceID = nameResourceID;
    }

    public String getResourceBundle() {
        return this.resourceBundleBaseName;
    }

    public void setResourceBundle(String resourceBundleBaseName) {
        this.resourceBundleBaseName = resourceBundleBaseName;
    }

    /**
     * Uses the JVM default locale as it is at call time; no locale is stored on the object.
     */
    public String getName()
    {
        return getName(Locale.getDefault());
    }

    public String getName(Locale locale)
    {
        if (resourceBundleBaseName == null)
            return null;
        if (nameResourceID == null)
            return null;
        ResourceBundle bundle = null;
        if(classLoader!=null){
            bundle = wmResourceBundleLoader.getBundle(resourceBundleBaseName,locale,classLoader);
        }else{
            bundle = wmResourceBundleLoader.getBundle(resourceBundleBaseName,locale);
        }
        String name = null;
        if(bundle!=null){
            name = bundle.getString(nameResourceID);
        }else{
            // The standard lookup throws MissingResourceException rather than returning null when
            // no bundle exists for the base name, so this branch never yields a null bundle.
            bundle = ResourceBundle.getBundle(resourceBundleBaseName, locale);
            name = bundle.getString(nameResourceID);
        }
        return name;
    }

    public String getDescription()
    {
        return getDescription(Locale.getDefault());
    }

    /**
     * Same lookup as getName(Locale), but it reads descriptionResourceID instead of
     * nameResourceID.
     */
    public String getDescription(Locale locale)
    {
        if (resourceBundleBaseName == null)
            return null;
        if (descriptionResourceID == null)
            return null;
        ResourceBundle bundle = null;
        if(classLoader!=null){
            bundle = wmResourceBundleLoader.getBundle(resourceBundleBaseName,locale,classLoader);
        }else{
            bundle = wmResourceBundleLoader.getBundle(resourceBundleBaseName,locale);
        }
        String name = null;
        if(bundle!=null){
            name = bundle.getString(descriptionResourceID);
        }else{
            bundle = ResourceBundle.getBundle(resourceBundleBaseName, locale);
            name = bundle.getString(descriptionResourceID);
        }
        return name;
    }


    public ClassLoader getClassLoader() {
        return classLoader;
    }

    public void setClassLoader(ClassLoader classLoader) {
        this.classLoader = classLoader;
    }

    /**
     * Reads and writes the same field as getResourceBundle and setResourceBundle.
     */
    public String getResourceBundleBaseName() {
        return resourceBundleBaseName;
    }

    public void setResourceBundleBaseName(String resourceBundleBaseName) {
        this.resourceBundleBaseName = resourceBundleBaseName;
    }
}
