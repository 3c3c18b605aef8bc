package scanclient.model.annotations;

/**
 * A block arrow shape drawn in the annotation box.
 */
public class BlockArrowAnnotation extends ShapeAnnotation {
    private static final long serialVersionUID = 1L;

    public BlockArrowAnnotation() {
    }

    public BlockArrowAnnotation(double x, double y, double width, double height) {
        super(x, y, width, height);
    }
}
