package scanclient.util;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.function.Supplier;

import javax.imageio.metadata.IIOMetadata;

/**
 * Reads the pages of an imported file (image, Office document, e-document) as images.
 * Use: open(), getImage for each page, close().
 */
public abstract class Reader {

    /** Resolution assumed for images that do not state one. */
    public static final double DEFAULT_DPIX = 200;
    public static final double DEFAULT_DPIY = 200;

    /**
     * The image of page index. saveFile, when given, supplies a file the reader may save the page
     * to (see getSaveFile); forImport tells that the page is imported rather than previewed.
     */
    public abstract BufferedImage getImage(int index, Supplier<File> saveFile, boolean forImport) throws IOException;

    /**
     * The file the last page was saved to, or null.
     */
    public abstract File getSaveFile();

    /**
     * Whether the caller still has to apply the image import options to the returned images.
     */
    public abstract boolean applyImageImportOptions();

    /**
     * True when the source is kept as a file (an e-document) rather than as page images.
     */
    public abstract boolean isFile();

    public abstract boolean isSingleImage();

    public abstract boolean isCombo();

    public abstract void open() throws IOException;

    public abstract void close();

    public double getDpiX() {
        return DEFAULT_DPIX;
    }

    public double getDpiY() {
        return DEFAULT_DPIY;
    }

    /**
     * TIFF metadata of the current page, or null when the reader has none.
     */
    public IIOMetadata getTifMetadata() {
        return null;
    }

    /**
     * True when the last image returned was converted from what the file holds.
     */
    public boolean getImageWasConverted() {
        return false;
    }
}
