// Stand-in for the vendor's com.softwareag.process.eform.extractor.EFormMetaData: the metadata of
// an eForm template (its name, description, source type, document name and namespace name, and the
// path of its source), kept as an IData under metadata keys so that it can be read as a document
// and handed around as one.
package com.softwareag.process.eform.extractor;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.data.ISMemDataImpl;

public class EFormMetaData extends ISMemDataImpl {

    private static final long serialVersionUID = 1L;

    private static final String NS = "{http://namespaces.softwareag.com/webMethods/metadata}";
    private static final String[] KEYS = { NS + "name", NS + "description", NS + "sourceType",
            NS + "documentName", NS + "NSName", NS + "sourcePath" };

    public EFormMetaData() {
    }

    public EFormMetaData(String name, String description, String sourceType, String documentName,
            String nsName, String sourcePath) {
        String[] values = { name, description, sourceType, documentName, nsName, sourcePath };
        IDataCursor cursor = getCursor();
        for (int i = 0; i < KEYS.length; i++) {
            IDataUtil.put(cursor, KEYS[i], values[i]);
        }
        cursor.destroy();
    }

    public String getName() {
        IDataCursor cursor = getCursor();
        String name = IDataUtil.getString(cursor, KEYS[0]);
        cursor.destroy();
        return name;
    }

    /** Takes over the metadata entries of the document. */
    public void loadFromIData(IData data) {
        copyEntries(data, this);
    }

    /** Returns a copy of the metadata as a plain document. */
    public IData toIData() {
        IData data = new ISMemDataImpl();
        copyEntries(this, data);
        return data;
    }

    private static void copyEntries(IData source, IData target) {
        IDataCursor from = source.getCursor();
        IDataCursor to = target.getCursor();
        for (String key : KEYS) {
            Object value = IDataUtil.get(from, key);
            if (value != null) {
                IDataUtil.put(to, key, value);
            }
        }
        from.destroy();
        to.destroy();
    }
}
