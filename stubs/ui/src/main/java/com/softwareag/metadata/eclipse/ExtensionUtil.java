// Stand-in for the vendor's com.softwareag.metadata.eclipse.ExtensionUtil: tells which optional
// metadata integrations are installed in the IDE. No CentraSite integration is part of this IDE.
package com.softwareag.metadata.eclipse;

public class ExtensionUtil {

    public static boolean isCentraSiteIntegrationInstalled() {
        return false;
    }
}
