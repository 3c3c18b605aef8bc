package daltetec.msoffice;

import java.awt.image.BufferedImage;

/**
 * A rendered page and the resolution it was rendered at; empty (no image) for a page that does
 * not exist.
 */
public class PageRenditionBundle
{
    private final BufferedImage _img;
    private final float _dpi;

    public PageRenditionBundle()
    {
        this(null, 0);
    }

    public PageRenditionBundle(final BufferedImage img, final float dpi)
    {
        _img = img;
        _dpi = dpi;
    }

    public BufferedImage getImg()
    {
        return _img;
    }

    public float getDpi()
    {
        return _dpi;
    }
}
