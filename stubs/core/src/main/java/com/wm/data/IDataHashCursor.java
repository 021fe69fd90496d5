// Stand-in for the vendor's com.wm.data.IDataHashCursor: a cursor that is used for look-ups by key.
package com.wm.data;

public interface IDataHashCursor extends IDataCursor {
}
