package scanclient.model.annotations;

/**
 * A shape drawn in the annotation box, with its outline width in points, optionally filled.
 */
public abstract class ShapeAnnotation extends Annotation {
    private static final long serialVersionUID = 1L;

    private double outlineWidth = 1.0;
    private boolean filled;

    protected ShapeAnnotation() {
    }

    protected ShapeAnnotation(double x, double y, double width, double height) {
        super(x, y, width, height);
    }

    public double getOutlineWidth() {
        return outlineWidth;
    }

    public void setOutlineWidth(double outlineWidth) {
        this.outlineWidth = outlineWidth;
    }

    public boolean isFilled() {
        return filled;
    }

    public void setFilled(boolean filled) {
        this.filled = filled;
    }
}
