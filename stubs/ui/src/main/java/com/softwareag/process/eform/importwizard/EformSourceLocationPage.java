// Stand-in for the vendor's com.softwareag.process.eform.importwizard.EformSourceLocationPage: the
// e-form import wizard page; here only its helper that logs a failed server reply.
package com.softwareag.process.eform.importwizard;

import com.softwareag.is.core.iscomm.server.ServerConnection;
import com.softwareag.process.eform.is.server.ServerReply;

public class EformSourceLocationPage {

    public static void logError(ServerReply reply, ServerConnection connection) {
        System.err.println("Content repository request to " + connection.getName() + " (" + connection.getHost()
                + ") failed: " + reply.getMessage());
    }
}
