// Stand-in for the vendor's com.wm.data.ValuesEmulator: key/value helpers that work on a whole
// IData (each call opens its own cursor).
package com.wm.data;

import java.util.ArrayList;
import java.util.List;

public class ValuesEmulator {

    public static Object get(IData data, String key) {
        return data == null ? null : IDataUtil.get(data.getCursor(), key);
    }

    public static String getString(IData data, String key) {
        return data == null ? null : IDataUtil.getString(data.getCursor(), key);
    }

    public static int getInt(IData data, String key) {
        return data == null ? 0 : IDataUtil.getInt(data.getCursor(), key, 0);
    }

    public static boolean getBoolean(IData data, String key) {
        return data != null && IDataUtil.getBoolean(data.getCursor(), key);
    }

    public static void put(IData data, String key, Object value) {
        IDataUtil.put(data.getCursor(), key, value);
    }

    public static Object remove(IData data, String key) {
        IDataCursor c = data.getCursor();
        if (c.first(key)) {
            Object v = c.getValue();
            c.delete();
            return v;
        }
        return null;
    }

    public static String[] getKeys(IData data) {
        List<String> keys = new ArrayList<String>();
        IDataCursor c = data.getCursor();
        while (c.next()) {
            keys.add(c.getKey());
        }
        return keys.toArray(new String[keys.size()]);
    }
}
