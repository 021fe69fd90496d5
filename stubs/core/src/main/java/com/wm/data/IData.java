// Stand-in for the vendor's com.wm.data.IData: an ordered list of key/value pairs (keys may repeat),
// read and changed through cursors.
package com.wm.data;

public interface IData {

    IDataCursor getCursor();

    IDataHashCursor getHashCursor();
}
