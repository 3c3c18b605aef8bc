package daltetec.pdf.pdfbox;

import com.github.jaiimageio.jpeg2000.impl.J2KImageReaderSpi;
import com.github.jaiimageio.jpeg2000.impl.J2KMetadata;
import com.miriria.tc.model.object.ImageColorMode;

import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import org.apache.pdfbox.contentstream.operator.Operator;
import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSStream;
import org.apache.pdfbox.pdmodel.MissingResourceException;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType0Font;
import org.apache.pdfbox.pdmodel.graphics.color.PDColorSpace;
import org.apache.pdfbox.pdmodel.graphics.color.PDDeviceCMYK;
import org.apache.pdfbox.pdmodel.graphics.color.PDDeviceGray;
import org.apache.pdfbox.pdmodel.graphics.color.PDDeviceRGB;
import org.apache.pdfbox.pdmodel.graphics.color.PDIndexed;

import daltetec.pdf.PdfImageInfo;

/**
 * PDFBox helpers for page content analysis.
 */
public class PdfBoxUtils {

    /** Slack in points when testing whether an image covers the page box. */
    private static final double COVER_TOLERANCE_PT = 1.0;

    /**
     * Placement of an image drawn with the given CTM: pixel size, resolution on the page, the
     * transform from image pixels (origin top left, y down) to page space, and whether it covers
     * the whole page box.
     */
    public static class PdfImageInfoParsed {
        public int pxImgWidth;
        public int pxImgHeight;
        public double dpiX;
        public double dpiY;
        public AffineTransform atImageToPage;
        /** False when the CTM is degenerate (the image is drawn with no area). */
        public boolean haveDetails;
        public boolean coversPage;
    }

    /**
     * @param box page box in user space
     * @param ctm the CTM at the Do operator; it maps the image unit square onto the page
     * @param w image width in pixels
     * @param h image height in pixels
     */
    public static PdfImageInfoParsed getPdfImageInfo(PDRectangle box, AffineTransform ctm, int w, int h) {
        PdfImageInfoParsed pii = new PdfImageInfoParsed();
        pii.pxImgWidth = w;
        pii.pxImgHeight = h;
        // image space: unit square, y up; pixel rows run from the top
        AffineTransform at = new AffineTransform(ctm);
        at.translate(0, 1);
        at.scale(1.0 / Math.max(1, w), -1.0 / Math.max(1, h));
        pii.atImageToPage = at;
        double ptW = Math.hypot(ctm.getScaleX(), ctm.getShearY());
        double ptH = Math.hypot(ctm.getShearX(), ctm.getScaleY());
        pii.haveDetails = Math.abs(ctm.getDeterminant()) > 1e-9;
        if (pii.haveDetails) {
            pii.dpiX = w * 72.0 / ptW;
            pii.dpiY = h * 72.0 / ptH;
            Rectangle2D bounds = ctm.createTransformedShape(new Rectangle2D.Double(0, 0, 1, 1)).getBounds2D();
            pii.coversPage = bounds.getMinX() <= box.getLowerLeftX() + COVER_TOLERANCE_PT
                    && bounds.getMinY() <= box.getLowerLeftY() + COVER_TOLERANCE_PT
                    && bounds.getMaxX() >= box.getUpperRightX() - COVER_TOLERANCE_PT
                    && bounds.getMaxY() >= box.getUpperRightY() - COVER_TOLERANCE_PT;
        }
        return pii;
    }

    /**
     * Filter names of a stream in decoding order; empty when it has none.
     */
    public static String[] getFilters(COSStream stream) {
        COSBase filters = stream.getFilters();
        List<String> names = new ArrayList<>();
        if (filters instanceof COSName) {
            names.add(((COSName) filters).getName());
        } else if (filters instanceof COSArray) {
            for (COSBase b : (COSArray) filters) {
                if (b instanceof COSName) {
                    names.add(((COSName) b).getName());
                }
            }
        }
        return names.toArray(new String[0]);
    }

    /**
     * The raw stream of a named XObject, without building PDFBox XObject instances.
     */
    public static COSStream getXObjectAsStream(PDResources resources, COSName name) throws IOException {
        COSDictionary xobjects = resources == null ? null : resources.getCOSObject().getCOSDictionary(COSName.XOBJECT);
        COSBase xobj = xobjects == null ? null : xobjects.getDictionaryObject(name);
        if (!(xobj instanceof COSStream)) {
            throw new MissingResourceException("Missing XObject: " + name.getName());
        }
        return (COSStream) xobj;
    }

    public static J2KMetadata getJ2KMetadata(COSStream stream) throws IOException {
        try (InputStream raw = stream.createRawInputStream();
             ImageInputStream iis = ImageIO.createImageInputStream(raw)) {
            ImageReader imageReader = new J2KImageReaderSpi().createReaderInstance();
            try {
                imageReader.setInput(iis);
                return (J2KMetadata) imageReader.getImageMetadata(0);
            } finally {
                imageReader.dispose();
            }
        }
    }

    /**
     * CCITT and JBIG2 data are bilevel; indexed images count as colour; other one-component
     * spaces are gray.
     */
    public static ImageColorMode getColorMode(PDColorSpace colorSpace, List<COSName> filters) {
        if (filters != null && (filters.contains(COSName.CCITTFAX_DECODE) || filters.contains(COSName.CCITTFAX_DECODE_ABBREVIATION)
                || filters.contains(COSName.JBIG2_DECODE))) {
            return ImageColorMode.BINARY;
        }
        if (colorSpace instanceof PDIndexed) {
            return ImageColorMode.COLOR;
        }
        return colorSpace.getNumberOfComponents() == 1 ? ImageColorMode.GRAY : ImageColorMode.COLOR;
    }

    public static boolean isSigned(PDDocument doc) throws IOException {
        return !doc.getSignatureDictionaries().isEmpty();
    }

    /**
     * The stored pixels show the page as it is only when the page is not rotated, the image type
     * can be extracted and it is drawn upright: no shear or rotation and no mirroring (image
     * pixel rows run downwards on the page).
     */
    public static boolean isImageCanBeExtractedWithoutRendering(PdfImageInfo image, int rotation) {
        if (image == null || rotation % 360 != 0 || !image.getImageType().canExtract()) {
            return false;
        }
        AffineTransform at = image.getTransformation();
        if (at == null) {
            return false;
        }
        return at.getShearX() == 0 && at.getShearY() == 0 && at.getScaleX() > 0 && at.getScaleY() < 0;
    }

    /**
     * Reads 1-bit samples, rows padded to whole bytes, 0 = black, as PDF stores a bilevel image.
     */
    public static BufferedImage getBWImageFromBitStream(InputStream in, int width, int height) throws IOException {
        BufferedImage bi = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_BINARY);
        byte[] data = ((DataBufferByte) bi.getRaster().getDataBuffer()).getData();
        int off = 0;
        int n;
        while (off < data.length && (n = in.read(data, off, data.length - off)) > 0) {
            off += n;
        }
        return bi;
    }

    /**
     * True for a space, or a code whose Unicode text is only whitespace. Without a Unicode
     * mapping, code 32 of a simple font counts as a space.
     */
    public static boolean codeIsWhitespace(PDFont font, int code) throws IOException {
        String unicode = font.toUnicode(code);
        if (unicode == null) {
            return !(font instanceof PDType0Font) && code == 32;
        }
        return unicode.codePoints().allMatch(Character::isWhitespace);
    }

    public static String dumpOperation(Operator operator, List<COSBase> operands) {
        StringBuilder sb = new StringBuilder();
        if (operands != null) {
            for (COSBase b : operands) {
                sb.append(b).append(' ');
            }
        }
        sb.append(operator == null ? "null" : operator.getName());
        return sb.toString();
    }

    public static PDColorSpace getColorSpaceFromAWT(BufferedImage image) {
        switch (image.getColorModel().getColorSpace().getNumComponents()) {
            case 1:
                return PDDeviceGray.INSTANCE;
            case 3:
                return PDDeviceRGB.INSTANCE;
            case 4:
                return PDDeviceCMYK.INSTANCE;
            default:
                throw new UnsupportedOperationException("color space not implemented: " + image.getColorModel().getColorSpace().getType());
        }
    }
}
