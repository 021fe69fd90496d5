package com.talrero.process.generator.util;

/**
 * Tree node of a Trading Networks document type (or of the folder holding them); its id is the
 * document type id.
 */
public class TNDocTreeNode extends GeneratorTreeNode {

    public TNDocTreeNode(String aTreeName, String id, String logicalServer, boolean isFolder) {
        // Always RECORD_INT, whether the node is a folder or a document type.
        super(aTreeName, id, isFolder, IntegrationServerClient.RECORD_INT, null, "", logicalServer);
    }
}
