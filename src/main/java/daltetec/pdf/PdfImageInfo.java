package daltetec.pdf;

import com.miriria.tc.model.object.ImageColorMode;

import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the details of one image found on a PDF page. It is copied with clone(), which gives the
 * copy its own transformation.
 */
public class PdfImageInfo implements Serializable, Cloneable {
	
    public static enum PageImageType implements Serializable {
        /**
         * No extractable image on the page
         */
        NA,
        /**
         * Only a normal image, no transformation, no rotation, no transparency
         */
        Normal,
        /**
         * Only a SoftMask with the same size and transformation as the underlying image
         */
        SoftMaskOnly,
        /**
         * Image with a SoftMask with the same size and transformation as the image
         */
        ImageWithSoftMask;

        /**
         * Checks if the image type can be extracted.
         *
         * @return true if so.
         */
        public boolean canExtract() {
            // Only Normal and ImageWithSoftMask are extractable. NA and SoftMaskOnly always return
            // false.
            return this == Normal || this == ImageWithSoftMask;
        }
    }

    /**
     * The image type.
     */
    public static enum ImageType implements Serializable {

        JPEG(new String[]{"DCTDecode", "DCT"}, "jpg"),
        JPX(new String[]{"JPXDecode"}, "jpx"),
        TIFF(new String[]{"CCITTFaxDecode", "CCF"}, "tiff"),
        JBIG2(new String[]{"JBIG2Decode"}, "jb2"),
        /**
         * The null entry puts a null key in name_map, so fromFilter(null) returns PNG, meaning a
         * stream with no filter.
         */
        PNG(new String[]{null /* For no filter */, "FlateDecode", "Fl", "LZWDecode", "LZW",
                "RunLengthDecode", "RL", "ASCIIHexDecode", "AHx", "ASCII85Decode", "A85"}, "png"),
        UNKNOWN(new String[]{}, "");


        /**
         * Both maps are filled once by the static block below and only read after that. If a key
         * appears twice, the later constant's entry wins.
         */
        private static final Map<String, ImageType> name_map = Collections.synchronizedMap(new HashMap<String, ImageType>());
        private static final Map<String, ImageType> ext_map = Collections.synchronizedMap(new HashMap<String, ImageType>());
        static {
            // An enum's static block runs after all constants are built, so every _filters and
            // _ext is already set here.
            for (ImageType imageType : EnumSet.allOf(ImageType.class))
            {
                // UNKNOWN has the extension "", so fromExt("") returns UNKNOWN.
                ext_map.put(imageType._ext, imageType);
                for (String s : imageType._filters)
                {
                    name_map.put(s, imageType);
                }
            }
        }

        ImageType(String[] filters, String ext)
        {
            this._filters = filters;
            this._ext = ext;
        }
        private String[] _filters;
        private String _ext;

        /**
         * Returns null for any filter name not listed in a constant.
         */
        public static ImageType fromFilter(String filter) {
            return name_map.get(filter);
        }

        /**
         * Return ImageType from filters. PNG is given when the filters are not recognized.
         *
         * @param filters the filters
         * @return an image type
         */
        public static ImageType fromFilters(String[] filters) {
            // A missing or empty filter array means no filter, which is treated as PNG.
            if (filters == null || filters.length == 0) {
                return PNG;
            }
            List<String> fs = Arrays.asList(filters);
            for (ImageType it : ImageType.values()) {
                for (String f : it._filters) {
                    if (f != null && fs.contains(f)) {
                        return it;
                    }
                }
            }
            // Any unrecognised filter combination falls back to PNG, never to UNKNOWN or null.
            return PNG;
        }

        /**
         * Returns null for an extension no constant declares.
         */
        public static ImageType fromExt(String ext) {
            return ImageType.ext_map.get(ext);
        }

        public String getExt() {
            return _ext;
        }

        /**
         * Because fromFilters falls back to PNG, PNG.matches is true for null, empty or
         * unrecognised filter arrays.
         */
        public boolean matches(String[] filters) {
            ImageType it = ImageType.fromFilters(filters);
            return it == this;
        }
    }

    /**
     * The image width.
     */
    protected int width;
    /**
     * The image height.
     */
    protected int height;
    /**
     * The image type.
     */
    protected ImageType type;
    /**
     * Bits per sample
     */
    protected int bps;
    /**
     * The data stream length.
     */
    protected long dataLength;
    /**
     * The transformation of the image.
     */
    protected AffineTransform transformation;
    /**
     * DPIX value for the image.
     */
    protected double dpiX;
    /**
     * DPIY value for the image.
     */
    protected double dpiY;
    /**
     * Image color mode value.
     */
    protected ImageColorMode colorMode;
    /**
     * Image colorspace.
     */
    protected PdfColorspace colorSpace;
    /**
     * The image extraction type.
     */
    protected PageImageType imageType = PageImageType.NA;

    /**
     * Package-private, so instances are only created within daltetec.pdf or by subclasses.
     */
    PdfImageInfo() {
    }

    /**
     * Always null in this class. A subclass has to override it to supply pixels.
     */
    public BufferedImage getImage() {
        return null;
    }

    /**
     * Retuns the ImageColorMode.
     */
    public ImageColorMode getColorMode() {
        return colorMode;
    }

    /**
     * Sets the ImageColorMode.
     */
    public final void setColorMode(ImageColorMode colorMode) {
        this.colorMode = colorMode;
    }

    /**
     * Retuns the PdfColorspace.
     */
    public PdfColorspace getColorSpace() {
        return colorSpace;
    }

    /**
     * Sets the PdfColorspace.
     */
    public void setColorSpace(PdfColorspace colorSpace) {
        this.colorSpace = colorSpace;
    }

    /**
     * Returns the image width.
     *
     * @return the width.
     */
    public int getWidth() {
        return width;
    }

    /**
     * Sets the image width.
     *
     * @param width the width to set.
     */
    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * Returns the image height.
     *
     * @return the height.
     */
    public int getHeight() {
        return height;
    }

    /**
     * Sets the image height.
     *
     * @param height the height to set.
     */
    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * Returns the image type.
     *
     * @return Returns the imageType.
     */
    public ImageType getType() {
        return type;
    }

    /**
     * Sets the image type.
     *
     * @param imageType The imageType to set.
     */
    public void setType(ImageType imageType) {
        this.type = imageType;
    }

    public PageImageType getImageType() {
        return imageType;
    }

    public void setImageType(PageImageType imageType) {
        this.imageType = imageType;
    }

    public int getBps() {
        return bps;
    }

    public void setBps(int bits) {
        this.bps = bits;
    }

    /**
     * Returns the length of the image stream.
     *
     * @return the length of the image stream
     */
    public long getDataLength() {
        return dataLength;
    }

    /**
     * Sets the length of the image stream.
     *
     * @param dataLength the length of the image stream to set.
     */
    public void setDataLength(long dataLength) {
        this.dataLength = dataLength;
    }

    /**
     * Returns the transformation.
     */
    public AffineTransform getTransformation() {
        return transformation;
    }

    /**
     * Sets the transformation.
     */
    public void setTransformation(AffineTransform transformation) {
        this.transformation = transformation;
    }

    /**
     * Returns dpi along the X axis.
     *
     * @return the DPI along the X axis.
     */
    public double getDpiX() {
        return dpiX;
    }

    /**
     * Sets dpi along the X axis.
     *
     * @param dpiX the DPI along the X axis.
     */
    public void setDpiX(double dpiX) {
        this.dpiX = dpiX;
    }

    /**
     * Returns dpi along the Y axis.
     *
     * @return the DPI along the Y axis.
     */
    public double getDpiY() {
        return dpiY;
    }

    /**
     * Sets dpi along the Y axis.
     *
     * @param dpiY the DPI along the Y axis.
     */
    public void setDpiY(double dpiY) {
        this.dpiY = dpiY;
    }

    @Override
    public String toString() {
        return "PdfImageInfo{" + "width=" + width + ", height=" + height + ", type=" + type + ", bits=" + bps + ", dpiX=" + dpiX + ", dpiY=" + dpiY + ", transformation=" + transformation + '}';
    }

    /**
     * super.clone copies all fields shallowly. colorMode and colorSpace stay shared with the
     * original, while transformation is replaced by its own copy.
     */
    @Override
    public PdfImageInfo clone() {
        try {
            PdfImageInfo clone = (PdfImageInfo) super.clone();
            if (transformation != null) {
                clone.transformation = (AffineTransform)transformation.clone();
            }
            return clone;

        } catch( CloneNotSupportedException ex ) {
            // Cannot happen because this class implements Cloneable. It is wrapped only to satisfy
            // the checked signature.
            throw new RuntimeException(ex);
        }

    }

}
