package scanclient.model.annotations;

/**
 * A brackets shape drawn in the annotation box.
 */
public class BracketsAnnotation extends ShapeAnnotation {
    private static final long serialVersionUID = 1L;

    public BracketsAnnotation() {
    }

    public BracketsAnnotation(double x, double y, double width, double height) {
        super(x, y, width, height);
    }
}
