package scanclient.model.annotations;

import java.awt.Color;
import java.io.Serializable;

/**
 * An annotation drawn on a page. Position and size are relative to the page (0..1): x/y are the
 * centre of the annotation's box, width/height its size; rotation (radians) turns the box around
 * its centre. A redaction covers the page content when pages are output.
 */
public abstract class Annotation implements Cloneable, Serializable {
    private static final long serialVersionUID = 1L;

    private double x;
    private double y;
    private double width;
    private double height;
    private double rotation;
    private boolean redaction;
    private Color color = Color.RED;
    private String author;

    protected Annotation() {
    }

    protected Annotation(double x, double y, double width, double height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public double getX() {
        return x;
    }

    public void setX(double x) {
        this.x = x;
    }

    public double getY() {
        return y;
    }

    public void setY(double y) {
        this.y = y;
    }

    public double getWidth() {
        return width;
    }

    public void setWidth(double width) {
        this.width = width;
    }

    public double getHeight() {
        return height;
    }

    public void setHeight(double height) {
        this.height = height;
    }

    public double getRotation() {
        return rotation;
    }

    public void setRotation(double rotation) {
        this.rotation = rotation;
    }

    public boolean isRedaction() {
        return redaction;
    }

    public void setRedaction(boolean redaction) {
        this.redaction = redaction;
    }

    public Color getColor() {
        return color;
    }

    public void setColor(Color color) {
        this.color = color;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    /**
     * Moves the annotation with a page turned clockwise by pageRotation degrees (a multiple of
     * 90). The relative position is rotated about the page centre; for
     * quarter turns width and height swap, which turns the box with the page, so its own angle
     * stays. The page size (before the turn) is not needed for relative values.
     */
    public void rotate(double pageWidth, double pageHeight, int pageRotation) {
        int quarter = Math.floorMod(pageRotation / 90, 4);
        double ox = x, oy = y, ow = width, oh = height;
        switch (quarter) {
            case 1:
                x = 1 - oy;
                y = ox;
                width = oh;
                height = ow;
                break;
            case 2:
                x = 1 - ox;
                y = 1 - oy;
                break;
            case 3:
                x = oy;
                y = 1 - ox;
                width = oh;
                height = ow;
                break;
            default:
                return;
        }
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }
}
