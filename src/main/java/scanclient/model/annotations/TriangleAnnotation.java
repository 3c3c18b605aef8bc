package scanclient.model.annotations;

/**
 * A triangle shape drawn in the annotation box.
 */
public class TriangleAnnotation extends ShapeAnnotation {
    private static final long serialVersionUID = 1L;

    public TriangleAnnotation() {
    }

    public TriangleAnnotation(double x, double y, double width, double height) {
        super(x, y, width, height);
    }
}
