// Stand-in for the vendor's com.softwareag.process.common.geometry.Point: a mutable x/y position
// of a model node, with the members the project calls.
package com.softwareag.process.common.geometry;

public class Point {

    public int x;
    public int y;

    public Point() {
    }

    public Point(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public Point(Point p) {
        this(p.x, p.y);
    }

    public Point getCopy() {
        return new Point(x, y);
    }

    public boolean equals(Object o) {
        if (!(o instanceof Point))
            return false;
        Point p = (Point) o;
        return p.x == x && p.y == y;
    }

    public int hashCode() {
        return (x * y) ^ (x + y);
    }

    public String toString() {
        return "Point(" + x + ", " + y + ")";
    }
}
