// Stand-in for the vendor's com.wm.data.IDataFactory: creates empty IData documents.
package com.wm.data;

public class IDataFactory {

    public static IData create() {
        return new ISMemDataImpl();
    }

    /** An empty document; the size is only a hint. */
    public static IData create(int size) {
        return new ISMemDataImpl();
    }

    /** A document holding the given { key, value } pairs in order. */
    public static IData create(Object[][] pairs) {
        IData data = new ISMemDataImpl();
        IDataCursor c = data.getCursor();
        for (Object[] pair : pairs) {
            c.insertAfter((String) pair[0], pair[1]);
        }
        c.destroy();
        return data;
    }
}
