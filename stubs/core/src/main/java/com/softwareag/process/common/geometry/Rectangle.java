// Stand-in for the vendor's com.softwareag.process.common.geometry.Rectangle: a mutable
// x/y/width/height area, with the members the project calls.
package com.softwareag.process.common.geometry;

public class Rectangle {

    public int x;
    public int y;
    public int width;
    public int height;

    public Rectangle(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /** True when the point lies inside; the right and bottom edges are outside. */
    public boolean contains(int px, int py) {
        return px >= x && py >= y && px < x + width && py < y + height;
    }

    /** Grows this rectangle to also cover the given area; returns this. */
    public Rectangle union(int ox, int oy, int ow, int oh) {
        int right = Math.max(x + width, ox + ow);
        int bottom = Math.max(y + height, oy + oh);
        x = Math.min(x, ox);
        y = Math.min(y, oy);
        width = right - x;
        height = bottom - y;
        return this;
    }

    public boolean equals(Object o) {
        if (!(o instanceof Rectangle))
            return false;
        Rectangle r = (Rectangle) o;
        return r.x == x && r.y == y && r.width == width && r.height == height;
    }

    public int hashCode() {
        return x ^ (y << 8) ^ (width << 16) ^ (height << 24);
    }

    public String toString() {
        return "Rectangle(" + x + ", " + y + ", " + width + ", " + height + ")";
    }
}
