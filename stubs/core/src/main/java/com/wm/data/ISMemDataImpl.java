// Stand-in for the vendor's com.wm.data.ISMemDataImpl: the in-memory IData, an ordered list of
// key/value pairs. Serializable so that documents travel to and from the stand-in server.
package com.wm.data;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

public class ISMemDataImpl implements IData, Serializable {

    private static final long serialVersionUID = 1L;

    final List<String> keys = new ArrayList<String>();
    final List<Object> values = new ArrayList<Object>();

    public IDataCursor getCursor() {
        return new Cursor();
    }

    public IDataHashCursor getHashCursor() {
        return new Cursor();
    }

    int indexOf(String key, int from) {
        for (int i = Math.max(from, 0); i < keys.size(); i++) {
            if (key == null ? keys.get(i) == null : key.equals(keys.get(i))) {
                return i;
            }
        }
        return -1;
    }

    public String toString() {
        StringBuilder sb = new StringBuilder("{");
        for (int i = 0; i < keys.size(); i++) {
            if (i > 0) {
                sb.append(", ");
            }
            sb.append(keys.get(i)).append('=');
            Object v = values.get(i);
            if (v != null && v.getClass().isArray()) {
                sb.append('[');
                for (int j = 0; j < Array.getLength(v); j++) {
                    if (j > 0) {
                        sb.append(", ");
                    }
                    sb.append(Array.get(v, j));
                }
                sb.append(']');
            } else {
                sb.append(v);
            }
        }
        return sb.append('}').toString();
    }

    private class Cursor implements IDataHashCursor {

        private int pos = -1;

        public boolean first() {
            pos = keys.isEmpty() ? -1 : 0;
            return pos == 0;
        }

        public boolean first(String key) {
            int i = indexOf(key, 0);
            if (i >= 0) {
                pos = i;
                return true;
            }
            return false;
        }

        public boolean next() {
            if (pos + 1 < keys.size()) {
                pos++;
                return true;
            }
            return false;
        }

        public boolean next(String key) {
            int i = indexOf(key, pos + 1);
            if (i >= 0) {
                pos = i;
                return true;
            }
            return false;
        }

        public boolean hasMoreData() {
            return pos + 1 < keys.size();
        }

        private boolean positioned() {
            return pos >= 0 && pos < keys.size();
        }

        public String getKey() {
            return positioned() ? keys.get(pos) : null;
        }

        public Object getValue() {
            return positioned() ? values.get(pos) : null;
        }

        public void setValue(Object value) {
            if (positioned()) {
                values.set(pos, value);
            }
        }

        public void insertAfter(String key, Object value) {
            int at = positioned() ? pos + 1 : keys.size();
            keys.add(at, key);
            values.add(at, value);
            pos = at;
        }

        public boolean delete() {
            if (!positioned()) {
                return false;
            }
            keys.remove(pos);
            values.remove(pos);
            pos--;
            return true;
        }

        public void destroy() {
            pos = -1;
        }
    }
}
