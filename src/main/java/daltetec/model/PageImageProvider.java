package daltetec.model;

import java.awt.image.BufferedImage;

import scanclient.model.Page;

/**
 * An object that gives a {@link BufferedImage} for a {@link Page}.
 */
public interface PageImageProvider {
    /**
     * Gets the image for the given page.
     *
     * @param page the page whose image is wanted
     * @return the image for the given page
     */
    BufferedImage getPageImage(Page page);
}
