// Stand-in for the vendor's com.softwareag.metadata.eclipse.StoreFactory: the connection settings
// of the shared metadata registry. No registry is configured here, so the map is empty.
package com.softwareag.metadata.eclipse;

import java.util.HashMap;
import java.util.Map;

public class StoreFactory {

    /** The registry connection parameters, e.g. "centrasite.hostname"; empty when none is set. */
    public static Map<String, String> getConnectionParameters() {
        return new HashMap<String, String>();
    }
}
