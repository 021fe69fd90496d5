// Stand-in for the vendor's com.wm.data.IDataCursor: a position in an IData. A new cursor stands
// before the first pair; next() steps forward, first(key)/next(key) move to a pair with that key.
package com.wm.data;

public interface IDataCursor {

    boolean first();

    boolean first(String key);

    boolean next();

    boolean next(String key);

    boolean hasMoreData();

    String getKey();

    Object getValue();

    void setValue(Object value);

    /** Inserts a pair after the current one (at the end when the cursor stands nowhere) and moves onto it. */
    void insertAfter(String key, Object value);

    /** Removes the current pair; the cursor then stands on the pair before it. */
    boolean delete();

    void destroy();
}
