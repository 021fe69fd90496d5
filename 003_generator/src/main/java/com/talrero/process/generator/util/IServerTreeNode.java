/*
 * Extends GeneratorTreeNode with lazy filling: when the node reports no children, it asks its
 * IntegrationServerClient to fill it using the stored switch value, then counts again. It also
 * keeps a package name that callers can read and replace, and it builds a descriptive string from
 * a localized eight-argument pattern.
 */
package com.talrero.process.generator.util;

import javax.swing.Icon;

/**
 * 
 * Subclass of GeneratorTreeNode that knows how to fill itself
 * 
 */
public class IServerTreeNode extends GeneratorTreeNode
{
    protected String _nsPackage;
    IntegrationServerClient _client;

    public IServerTreeNode(String aTreeName, String id, boolean isFolder,
        int switchValue, Icon icon, String description, String aNSPackage,
        IntegrationServerClient client, String logicalServer)
    {
        super(aTreeName, id, isFolder, switchValue, icon, description, logicalServer);
        _nsPackage = aNSPackage;
        _client = client;
    }

    @Override
    public int getChildCount()
    {
        // Children are loaded only when the count is zero. A fill that adds no nodes leaves the
        // count at zero, so every later call asks the client to fill again.
        if (super.getChildCount() == 0)
        {
            _client.fillTree(this, _switchValue);
        }
        return super.getChildCount();
    }

    public String getPackage()
    {
        return _nsPackage;
    }

    public void setPackage(String aPackage)
    {
        _nsPackage = aPackage;
    }

    public String toFullString()
    {
        Boolean allowsChildrenBoolean = new Boolean(getAllowsChildren());
        String allowsChildrenString = allowsChildrenBoolean.toString();

        Integer switchValueInteger = new Integer(_switchValue);
        String switchValueString = switchValueInteger.toString();

        // Order matters: element i fills placeholder {i} of B2BTREENODE_FULL_STRING, and index 6
        // is always empty. _icon and getParent() must be non-null because toString is called on
        // them, so a root node or a node without an icon throws here.
        String[] args =
        { _treeDisplayText, _processDisplayText, allowsChildrenString,
            switchValueString, _icon.toString(), _description, "",
            getParent().toString() };

        String theReturn = IServerImplStrings
            .get(IServerImplStrings.B2BTREENODE_FULL_STRING, args);
        return theReturn;
    }
}
