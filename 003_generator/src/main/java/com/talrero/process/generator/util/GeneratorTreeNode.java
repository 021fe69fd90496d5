/*
 * Swing tree node that pairs a display label with an id, icon, description, logical server name
 * and an integer switch value. Whether it is a folder is fixed at construction.
 */
package com.talrero.process.generator.util;

import javax.swing.Icon;
import javax.swing.tree.DefaultMutableTreeNode;

public class GeneratorTreeNode extends DefaultMutableTreeNode implements BITreeNode {
    protected String _treeDisplayText;
    protected String _processDisplayText;

    protected int _switchValue;
    protected Icon _icon;
    protected String _description;
    protected String _logicalServerName;
    protected boolean _leafReferance;

    public GeneratorTreeNode(String aTreeName, String id, boolean isFolder, int switchValue, Icon icon, String description, String logicalServer) {

        // Passes the label as the user object and isFolder as allowsChildren, so a non-folder node
        // rejects added children.
        super(aTreeName, isFolder);

        this._treeDisplayText = aTreeName;
        this._processDisplayText = id;

        this._switchValue = switchValue;
        this._icon = icon;
        this._description = description;

        // Overrides the usual rule that a node with no children is a leaf: an empty folder still
        // reports isLeaf false.
        _leafReferance = !isFolder;
        this._logicalServerName = logicalServer;
    }

    public int getChildCount() {

        return super.getChildCount();
    }

    /**
     * JTree renders nodes through toString, so the label comes from aTreeName; setId does not
     * change it.
     */
    public String toString() {

        return _treeDisplayText;
    }

    public String getId() {

        return _processDisplayText;
    }

    public void setId(String anID) {

        _processDisplayText = anID;
    }

    public Icon getIcon() {

        return _icon;
    }

    public void setIcon(Icon icon) {

        _icon = icon;
    }

    /**
     * Returns the description given at construction.
     */
    public String getSecondaryId() {

        return _description;
    }

    public int getSwitchValue () {

        return _switchValue;
    }

    public String getLogicalServer() {

        return _logicalServerName;
    }

    public void setLogicalServer(String logicalServerName) {

        _logicalServerName = logicalServerName;
    }

    public boolean isLeaf() {

        return _leafReferance;
    }
}
