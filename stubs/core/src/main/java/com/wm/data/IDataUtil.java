// Stand-in for the vendor's com.wm.data.IDataUtil: static helpers that read and write IData
// values by key through a cursor.
package com.wm.data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import com.wm.util.coder.IDataCodable;

public class IDataUtil {

    public static Object get(IDataCursor cursor, String key) {
        if (cursor == null || !cursor.first(key)) {
            return null;
        }
        return cursor.getValue();
    }

    /** Replaces the value of the first pair with this key, or adds the pair at the end. */
    public static void put(IDataCursor cursor, String key, Object value) {
        if (cursor.first(key)) {
            cursor.setValue(value);
        } else {
            cursor.destroy();
            cursor.insertAfter(key, value);
        }
    }

    public static boolean remove(IDataCursor cursor, String key) {
        return cursor.first(key) && cursor.delete();
    }

    public static int size(IDataCursor cursor) {
        int n = 0;
        if (cursor.first()) {
            n = 1;
            while (cursor.next()) {
                n++;
            }
        }
        return n;
    }

    public static String getString(IDataCursor cursor, String key) {
        Object v = get(cursor, key);
        if (v == null || v instanceof String) {
            return (String) v;
        }
        return v.getClass().isArray() || v instanceof IData ? null : v.toString();
    }

    public static boolean getBoolean(IDataCursor cursor, String key) {
        Object v = get(cursor, key);
        if (v instanceof Boolean) {
            return ((Boolean) v).booleanValue();
        }
        return v instanceof String && Boolean.parseBoolean(((String) v).trim());
    }

    public static int getInt(IDataCursor cursor, String key, int defaultValue) {
        Object v = get(cursor, key);
        if (v instanceof Number) {
            return ((Number) v).intValue();
        }
        if (v instanceof String) {
            try {
                return Integer.parseInt(((String) v).trim());
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        }
        return defaultValue;
    }

    public static IData getIData(IDataCursor cursor, String key) {
        return toIData(get(cursor, key));
    }

    public static IData[] getIDataArray(IDataCursor cursor, String key) {
        Object v = get(cursor, key);
        if (v instanceof IData[]) {
            return (IData[]) v;
        }
        if (v instanceof Object[]) {
            Object[] a = (Object[]) v;
            List<IData> out = new ArrayList<IData>();
            for (Object o : a) {
                IData d = toIData(o);
                if (d != null || o == null) {
                    out.add(d);
                }
            }
            return out.toArray(new IData[out.size()]);
        }
        IData single = toIData(v);
        return single == null ? null : new IData[] { single };
    }

    static IData toIData(Object v) {
        if (v instanceof IData) {
            return (IData) v;
        }
        if (v instanceof IDataCodable) {
            return ((IDataCodable) v).getIData();
        }
        return null;
    }

    /**
     * Returns a copy of the array sorted by the value under key; compareType 1 compares the
     * values as numbers, any other value as text. Documents without the key sort first.
     */
    public static IData[] sortIDataArrayByKey(IData[] array, final String key, final int compareType,
            final boolean descending) {
        if (array == null) {
            return null;
        }
        IData[] sorted = array.clone();
        Arrays.sort(sorted, new Comparator<IData>() {
            public int compare(IData a, IData b) {
                String va = a == null ? null : getString(a.getCursor(), key);
                String vb = b == null ? null : getString(b.getCursor(), key);
                int c;
                if (va == null || vb == null) {
                    c = va == null ? (vb == null ? 0 : -1) : 1;
                } else if (compareType == 1) {
                    c = Double.compare(toNumber(va), toNumber(vb));
                } else {
                    c = va.compareTo(vb);
                }
                return descending ? -c : c;
            }
        });
        return sorted;
    }

    private static double toNumber(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
