// Stand-in for the vendor's com.softwareag.process.common.geometry.Dimension: a mutable
// width/height of a model node, with the members the project calls.
package com.softwareag.process.common.geometry;

public class Dimension {

    public int width;
    public int height;

    public Dimension() {
    }

    public Dimension(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public Dimension(Dimension d) {
        this(d.width, d.height);
    }

    public Dimension getCopy() {
        return new Dimension(width, height);
    }

    public void setSize(Dimension d) {
        width = d.width;
        height = d.height;
    }

    public boolean equals(Object o) {
        if (!(o instanceof Dimension))
            return false;
        Dimension d = (Dimension) o;
        return d.width == width && d.height == height;
    }

    public int hashCode() {
        return (width * height) ^ (width + height);
    }

    public String toString() {
        return "Dimension(" + width + ", " + height + ")";
    }
}
