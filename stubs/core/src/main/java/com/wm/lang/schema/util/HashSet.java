// Stand-in for the vendor's com.wm.lang.schema.util.HashSet: a plain hash set.
package com.wm.lang.schema.util;

public class HashSet extends java.util.HashSet<Object> {

    private static final long serialVersionUID = 1L;
}
