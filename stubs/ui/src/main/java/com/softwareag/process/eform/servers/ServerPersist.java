// Stand-in for the vendor's com.softwareag.process.eform.servers.ServerPersist: the saved settings
// of one content repository (friendly name, server type "MWS" or "CMP", host, port, user, paths and
// search settings). Repositories sort by friendly name.
package com.softwareag.process.eform.servers;

public class ServerPersist implements Comparable<ServerPersist> {

    private String friendlyName = "";
    private String serverType = "";
    private String host = "";
    private String portString = "";
    private String user = "";
    private String path = "";
    private String cmpStartNodes = "";
    private String instancePath = "";
    private String templatePath = "";
    private String searchString = "";
    private String indexID = "";
    private String operator = "";

    public String getFriendlyName() { return friendlyName; }
    public String getServerType() { return serverType; }
    public String getHost() { return host; }
    public String getPortString() { return portString; }
    public String getUser() { return user; }
    public String getPath() { return path; }
    public String getCmpStartNodes() { return cmpStartNodes; }
    public String getInstancePath() { return instancePath; }
    public String getTemplatePath() { return templatePath; }
    public String getSearchString() { return searchString; }
    public String getIndexID() { return indexID; }
    public String getOperator() { return operator; }

    public int compareTo(ServerPersist other) {
        return friendlyName.compareToIgnoreCase(other.friendlyName);
    }
}
