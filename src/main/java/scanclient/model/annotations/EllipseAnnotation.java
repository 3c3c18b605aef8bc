package scanclient.model.annotations;

/**
 * A ellipse shape drawn in the annotation box.
 */
public class EllipseAnnotation extends ShapeAnnotation {
    private static final long serialVersionUID = 1L;

    public EllipseAnnotation() {
    }

    public EllipseAnnotation(double x, double y, double width, double height) {
        super(x, y, width, height);
    }
}
