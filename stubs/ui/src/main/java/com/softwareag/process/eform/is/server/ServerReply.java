// Stand-in for the vendor's com.softwareag.process.eform.is.server.ServerReply: the outcome of a call
// to an Integration Server: success, or the message of the failure.
package com.softwareag.process.eform.is.server;

public class ServerReply {

    private final boolean success;
    private final String message;

    public ServerReply(boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}
