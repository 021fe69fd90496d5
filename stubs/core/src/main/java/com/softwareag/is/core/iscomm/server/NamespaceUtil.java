// Stand-in for the vendor's com.softwareag.is.core.iscomm.server.NamespaceUtil: splits a node name
// qualified with its package, written "package/name" (for example "Orders/orders.pub:submit").
package com.softwareag.is.core.iscomm.server;

public class NamespaceUtil {

    /** The node name without the package part. */
    public static String getNameFor(String nameWithPackage) {
        int slash = nameWithPackage.indexOf('/');
        return slash < 0 ? nameWithPackage : nameWithPackage.substring(slash + 1);
    }

    /** The package part, or null when there is none. */
    public static String getPackageNameString(String nameWithPackage) {
        int slash = nameWithPackage.indexOf('/');
        return slash < 0 ? null : nameWithPackage.substring(0, slash);
    }
}
