/*
 * Holds a mutable width and height as doubles behind the AWT Dimension2D interface, with equality
 * judged on both fields.
 */
package daltetec.geom;

import java.awt.geom.Dimension2D;

public class Dimension2dDouble extends Dimension2D {
    public double width;
    public double height;
    public Dimension2dDouble(double width, double height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public double getWidth() {
        return width;
    }

    @Override
    public double getHeight() {
        return height;
    }

    @Override
    public void setSize(double width, double height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Every instance returns the same value, so equal objects share a hash code even after setSize
     * changes their fields.
     */
    @Override
    public int hashCode() {
        return 3;
    }
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Requires the exact same class, so a subclass instance is never equal to a plain
        // Dimension2dDouble.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final Dimension2dDouble other = (Dimension2dDouble) obj;
        // Comparing bit patterns makes NaN equal to NaN, while 0.0 and -0.0 count as different.
        if (Double.doubleToLongBits(this.width) != Double.doubleToLongBits(other.width)) {
            return false;
        }
        if (Double.doubleToLongBits(this.height) != Double.doubleToLongBits(other.height)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "Dimension2dDouble{" +
                "width=" + width +
                ", height=" + height +
                '}';
    }
}
