// Stand-in for the vendor's com.softwareag.process.common.geometry.Insets: the space kept around
// a node on each side.
package com.softwareag.process.common.geometry;

public class Insets {

    public int top;
    public int left;
    public int bottom;
    public int right;

    public Insets(int top, int left, int bottom, int right) {
        this.top = top;
        this.left = left;
        this.bottom = bottom;
        this.right = right;
    }
}
