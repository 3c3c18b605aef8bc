package scanclient.model.annotations;

/**
 * An image (stamp, signature) placed in the annotation box; the image is kept as PNG bytes.
 */
public class ImageAnnotation extends Annotation {
    private static final long serialVersionUID = 1L;

    private byte[] imageData;

    public ImageAnnotation() {
    }

    public ImageAnnotation(double x, double y, double width, double height, byte[] imageData) {
        super(x, y, width, height);
        this.imageData = imageData;
    }

    public byte[] getImageData() {
        return imageData;
    }

    public void setImageData(byte[] imageData) {
        this.imageData = imageData;
    }

    @Override
    public Object clone() {
        ImageAnnotation c = (ImageAnnotation) super.clone();
        c.imageData = imageData != null ? imageData.clone() : null;
        return c;
    }
}
