package scanclient.model.annotations;

/**
 * A rectangle shape drawn in the annotation box.
 */
public class RectangleAnnotation extends ShapeAnnotation {
    private static final long serialVersionUID = 1L;

    public RectangleAnnotation() {
    }

    public RectangleAnnotation(double x, double y, double width, double height) {
        super(x, y, width, height);
    }
}
