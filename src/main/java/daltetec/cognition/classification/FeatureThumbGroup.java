package daltetec.cognition.classification;

/**
 * Base of the feature aggregates built from thumbnails of images; keeps the resolution of the
 * image the thumbnail was made from.
 */
public abstract class FeatureThumbGroup
{
    /**
     * The original X and Y DPI of the source image.
     */
    protected double origDpiX;
    protected double origDpiY;

    public double getOrigDpiX() {
        return origDpiX;
    }

    public double getOrigDpiY() {
        return origDpiY;
    }
}
