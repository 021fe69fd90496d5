/*
 * Collects the Blaze repository, project folder and project from a metadata asset, on top of the
 * service fields its parent reads. The parent constructor runs first and fills only "IS Service"
 * members; this class then reads its three attributes only for "ESBRuleServiceAsset" members, and
 * any field whose check fails stays null.
 */
package com.talrero.sc.metadata.explorer.dnd;

import com.softwareag.metadata.api.IMetadataAsset;
import com.talrero.core.util.Logger;

public class BlazeRuleServiceDataTransfer extends ISServiceDataTransfer {

    private String repository;
    private String folder;
    private String project;

    public BlazeRuleServiceDataTransfer(IMetadataAsset node) {
        super(node);
        if (node.isMemberOf("ESBRuleServiceAsset")) {
            extractValuesFrom(node);
        } else
            Logger.debug("BlazeRuleServiceDataTransfer: node was not a Blaze rule service.");
    }

    /**
     * The parent's extraction method is private, so this one does not override it. Each attribute
     * is read under the webMethods metadata namespace and may come back null.
     */
    protected void extractValuesFrom(IMetadataAsset node) {
        setRepository(node.getAttribute("{http://namespaces.softwareag.com/webMethods/metadata}blazeRepository"));
        setFolder(node.getAttribute("{http://namespaces.softwareag.com/webMethods/metadata}blazeProjectFolder"));
        setProject(node.getAttribute("{http://namespaces.softwareag.com/webMethods/metadata}blazeProject"));
    }

    public String getFolder() {
        return folder;
    }

    void setFolder(String folder) {
        this.folder = folder;
    }

    public String getProject() {
        return project;
    }

    void setProject(String project) {
        this.project = project;
    }

    public String getRepository() {
        return repository;
    }

    void setRepository(String repository) {
        this.repository = repository;
    }

}
