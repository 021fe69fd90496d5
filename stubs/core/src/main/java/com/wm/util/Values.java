// Stand-in for the vendor's com.wm.util.Values: a key/value table (node properties, hints, flow
// step state). It is itself an IData (ordered pairs, one per key) and serializable.
package com.wm.util;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.data.ISMemDataImpl;
import com.wm.util.coder.IDataCodable;

public class Values extends ISMemDataImpl implements IDataCodable {

    private static final long serialVersionUID = 1L;

    public Object get(String key) {
        return IDataUtil.get(getCursor(), key);
    }

    public Object put(String key, Object value) {
        IDataCursor c = getCursor();
        Object old = IDataUtil.get(c, key);
        IDataUtil.put(c, key, value);
        return old;
    }

    public IData getIData() {
        return this;
    }
}
