package scanclient.model.annotations;

/**
 * A rectangle callout shape drawn in the annotation box.
 */
public class RectangleCalloutAnnotation extends ShapeAnnotation {
    private static final long serialVersionUID = 1L;

    public RectangleCalloutAnnotation() {
    }

    public RectangleCalloutAnnotation(double x, double y, double width, double height) {
        super(x, y, width, height);
    }
}
