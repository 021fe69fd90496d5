// Stand-in for the vendor's com.softwareag.is.ui.navigatorplugin.tn.TNDocumentNode: a Trading
// Networks document type shown in the navigator, with its display name and its IS data.
package com.softwareag.is.ui.navigatorplugin.tn;

import com.wm.data.IData;

public class TNDocumentNode {

    private final String name;
    private final IData isData;

    public TNDocumentNode(String name, IData isData) {
        this.name = name;
        this.isData = isData;
    }

    public String getName() {
        return name;
    }

    public IData getIsData() {
        return isData;
    }

    public String toString() {
        return name;
    }
}
