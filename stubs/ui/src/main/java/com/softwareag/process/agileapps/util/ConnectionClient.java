// Stand-in for the vendor's com.softwareag.process.agileapps.util.ConnectionClient: the client of
// the case management server, which lists its applications and the cases of the current
// application. No case management server is part of this installation, so both lists are empty.
package com.softwareag.process.agileapps.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ConnectionClient {

    private static String applicationId;

    public ConnectionClient() {
    }

    /** Chooses the application whose cases getCases lists. */
    public static void setApplicationId(String id) {
        applicationId = id;
    }

    /** The applications of the server. */
    public List<Application> getApplications() {
        return new ArrayList<Application>();
    }

    /** The cases of the current application: case id to case name. */
    public Map<String, String> getCases() {
        return new LinkedHashMap<String, String>();
    }
}
