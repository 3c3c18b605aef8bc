package scanclient.util;

import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.Color;
import java.awt.RenderingHints;
import java.awt.color.ColorSpace;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.ColorModel;
import java.awt.image.DataBufferByte;
import java.awt.image.IndexColorModel;
import java.awt.image.WritableRaster;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOInvalidTreeException;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataFormatImpl;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;
import javax.imageio.stream.MemoryCacheImageOutputStream;

import org.w3c.dom.Node;

import com.miriria.tc.model.object.ColorReduceMode;
import com.miriria.tc.model.object.ImageColorMode;
import com.miriria.tc.model.object.ImageImportOptions;
import com.miriria.tc.model.object.RenditionInfo;

/**
 * Image helpers shared by the reader, imaging, PDF and GUI code.
 */
public class ImageUtils {

    private ImageUtils() {
    }

    /**
     * Copies the image into one whose layout matches the screen, so painting it needs no conversion.
     * Without a screen (headless) the image is returned as it is.
     */
    public static BufferedImage toCompatibleImage(BufferedImage image) {
        if (image == null || GraphicsEnvironment.isHeadless()) {
            return image;
        }
        GraphicsConfiguration gc = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration();
        if (image.getColorModel().equals(gc.getColorModel())) {
            return image;
        }
        BufferedImage compatible = gc.createCompatibleImage(image.getWidth(), image.getHeight(), image.getTransparency());
        Graphics2D g = compatible.createGraphics();
        g.drawImage(image, 0, 0, null);
        g.dispose();
        return compatible;
    }

    // ~ image metadata read through the standard format (javax_imageio_1.0), e.g. of JPEG 2000 images

    /** Bits per sample of each channel (Data/BitsPerSample); {8} when not given. */
    public static int[] getBitsPerSampleFromImageMetadata(javax.imageio.metadata.IIOMetadata md) {
        org.w3c.dom.Node n = findStdNode(md, "BitsPerSample");
        if (n == null) {
            return new int[]{8};
        }
        String[] parts = ((javax.imageio.metadata.IIOMetadataNode) n).getAttribute("value").trim().split("\\s+");
        int[] res = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            res[i] = Integer.parseInt(parts[i]);
        }
        return res;
    }

    /** Number of channels (Chroma/NumChannels), else the number of BitsPerSample values. */
    public static int getNumChannels(javax.imageio.metadata.IIOMetadata md) {
        org.w3c.dom.Node n = findStdNode(md, "NumChannels");
        if (n != null) {
            return Integer.parseInt(((javax.imageio.metadata.IIOMetadataNode) n).getAttribute("value").trim());
        }
        return getBitsPerSampleFromImageMetadata(md).length;
    }

    /** True when the image has an alpha channel (Transparency/Alpha other than "none"). */
    public static boolean hasTransparency(javax.imageio.metadata.IIOMetadata md) {
        org.w3c.dom.Node n = findStdNode(md, "Alpha");
        return n != null && !"none".equals(((javax.imageio.metadata.IIOMetadataNode) n).getAttribute("value"));
    }

    private static org.w3c.dom.Node findStdNode(javax.imageio.metadata.IIOMetadata md, String name) {
        if (md == null || !md.isStandardMetadataFormatSupported()) {
            return null;
        }
        org.w3c.dom.Node root = md.getAsTree(javax.imageio.metadata.IIOMetadataFormatImpl.standardMetadataFormatName);
        org.w3c.dom.NodeList l = ((javax.imageio.metadata.IIOMetadataNode) root).getElementsByTagName(name);
        return l.getLength() > 0 ? l.item(0) : null;
    }

    // ------------------------------------------------------------------------------------------
    // Colour modes, geometry, TIFF writing and image sizes (imaging and reader code)

    private static int rank(ImageColorMode mode) {
        return mode == ImageColorMode.BINARY ? 0 : mode == ImageColorMode.GRAY ? 1 : 2;
    }

    /** BINARY for 1-bit images, GRAY for grey colour spaces or all-grey palettes, else COLOR. */
    public static ImageColorMode getImageColorMode(BufferedImage img) {
        ColorModel cm = img.getColorModel();
        if (cm.getPixelSize() == 1)
            return ImageColorMode.BINARY;
        if (cm.getColorSpace().getType() == ColorSpace.TYPE_GRAY)
            return ImageColorMode.GRAY;
        if (cm instanceof IndexColorModel) {
            IndexColorModel icm = (IndexColorModel) cm;
            boolean bw = true;
            for (int i = 0; i < icm.getMapSize(); i++) {
                int r = icm.getRed(i), g = icm.getGreen(i), b = icm.getBlue(i);
                if (r != g || g != b)
                    return ImageColorMode.COLOR;
                bw &= r == 0 || r == 255;
            }
            return bw && icm.getMapSize() <= 2 ? ImageColorMode.BINARY : ImageColorMode.GRAY;
        }
        return ImageColorMode.COLOR;
    }

    public static boolean isImageBinary(BufferedImage img) {
        return getImageColorMode(img) == ImageColorMode.BINARY;
    }

    /** Luma (0..255) of every pixel, row by row. */
    private static int[] luma(BufferedImage img) {
        int w = img.getWidth(), h = img.getHeight();
        int[] rgb = img.getRGB(0, 0, w, h, null, 0, w);
        for (int i = 0; i < rgb.length; i++) {
            int p = rgb[i], a = (p >>> 24);
            int r = (p >> 16) & 0xff, g = (p >> 8) & 0xff, b = p & 0xff;
            int l = (r * 299 + g * 587 + b * 114) / 1000;
            // transparent pixels count as white
            rgb[i] = (l * a + 255 * (255 - a)) / 255;
        }
        return rgb;
    }

    public static BufferedImage convertToGrayScale(BufferedImage img) {
        int w = img.getWidth(), h = img.getHeight();
        int[] l = luma(img);
        BufferedImage res = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_GRAY);
        byte[] d = ((DataBufferByte) res.getRaster().getDataBuffer()).getData();
        for (int i = 0; i < l.length; i++)
            d[i] = (byte) l[i];
        return res;
    }

    /**
     * Grey by luma; transparent pixels become the background: white, or black when whiteBg is false.
     */
    public static BufferedImage convertToGrayScale(BufferedImage img, boolean whiteBg) {
        if (whiteBg)
            return convertToGrayScale(img);
        BufferedImage onBlack = new BufferedImage(img.getWidth(), img.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = onBlack.createGraphics();
        g.drawImage(img, 0, 0, null);
        g.dispose();
        return convertToGrayScale(onBlack);
    }

    /** Otsu's threshold of a luma histogram. */
    static int otsu(int[] l) {
        int[] hist = new int[256];
        for (int v : l)
            hist[v]++;
        double sum = 0;
        for (int i = 0; i < 256; i++)
            sum += i * (double) hist[i];
        double sumB = 0, best = -1;
        int wB = 0, t = 127;
        for (int i = 0; i < 256; i++) {
            wB += hist[i];
            if (wB == 0)
                continue;
            int wF = l.length - wB;
            if (wF == 0)
                break;
            sumB += i * (double) hist[i];
            double mB = sumB / wB, mF = (sum - sumB) / wF;
            double between = (double) wB * wF * (mB - mF) * (mB - mF);
            if (between > best) {
                best = between;
                t = i;
            }
        }
        return t;
    }

    private static BufferedImage binary(int w, int h, boolean[] white) {
        BufferedImage res = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_BINARY);
        WritableRaster r = res.getRaster();
        int[] row = new int[w];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++)
                row[x] = white[y * w + x] ? 1 : 0;
            r.setSamples(0, y, w, 1, 0, row);
        }
        return res;
    }

    /** Black and white at Otsu's threshold. */
    public static BufferedImage convertToBinaryNoDithering(BufferedImage img) {
        int[] l = luma(img);
        int t = otsu(l);
        boolean[] white = new boolean[l.length];
        for (int i = 0; i < l.length; i++)
            white[i] = l[i] > t;
        return binary(img.getWidth(), img.getHeight(), white);
    }

    /** Black and white by Floyd-Steinberg error diffusion. */
    public static BufferedImage convertToBinaryDithering(BufferedImage img) {
        int w = img.getWidth(), h = img.getHeight();
        int[] l = luma(img);
        boolean[] white = new boolean[l.length];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int i = y * w + x, old = l[i], nv = old < 128 ? 0 : 255, err = old - nv;
                white[i] = nv == 255;
                if (x + 1 < w)
                    l[i + 1] += err * 7 / 16;
                if (y + 1 < h) {
                    if (x > 0)
                        l[i + w - 1] += err * 3 / 16;
                    l[i + w] += err * 5 / 16;
                    if (x + 1 < w)
                        l[i + w + 1] += err / 16;
                }
            }
        }
        return binary(w, h, white);
    }

    public static BufferedImage convertToBinary(BufferedImage img) {
        return convertToBinaryNoDithering(img);
    }

    public static BufferedImage convertToBinary(BufferedImage img, boolean dithering) {
        return dithering ? convertToBinaryDithering(img) : convertToBinaryNoDithering(img);
    }

    /**
     * Reduces the image to the given mode when it has more colour than that (COLOR > GRAY >
     * BINARY); otherwise returns it as it is.
     */
    public static BufferedImage convertColorModeIfRequired(BufferedImage img, ImageColorMode mode, boolean dithering) {
        if (mode == null || rank(getImageColorMode(img)) <= rank(mode))
            return img;
        return mode == ImageColorMode.GRAY ? convertToGrayScale(img) : convertToBinary(img, dithering);
    }

    public static BufferedImage convertColorModeIfRequired(BufferedImage img, ColorReduceMode mode) {
        switch (mode) {
        case GRAY:
            return convertColorModeIfRequired(img, ImageColorMode.GRAY, false);
        case BINARY_WITH_DITHERING:
            return convertColorModeIfRequired(img, ImageColorMode.BINARY, true);
        case BINARY_WITHOUT_DITHERING:
            return convertColorModeIfRequired(img, ImageColorMode.BINARY, false);
        default:
            return img;
        }
    }

    /** Images of more than 24 bits per pixel (alpha, 16 bits per sample) become 24-bit BGR on white. */
    public static BufferedImage convertTo24bppIfMore(BufferedImage img) {
        if (img.getColorModel().getPixelSize() <= 24)
            return img;
        BufferedImage res = new BufferedImage(img.getWidth(), img.getHeight(), BufferedImage.TYPE_3BYTE_BGR);
        Graphics2D g = res.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        g.drawImage(img, 0, 0, null);
        g.dispose();
        return res;
    }

    /** [black, white] pixel counts, split at luma 128. */
    public static int[] countBWpixels(BufferedImage img) {
        int[] l = luma(img);
        int black = 0;
        for (int v : l)
            if (v < 128)
                black++;
        return new int[] { black, l.length - black };
    }

    private static BufferedImage sameKind(BufferedImage img, int w, int h) {
        if (img.getType() == BufferedImage.TYPE_BYTE_BINARY || img.getType() == BufferedImage.TYPE_BYTE_GRAY
                || img.getType() == BufferedImage.TYPE_3BYTE_BGR || img.getType() == BufferedImage.TYPE_INT_RGB)
            return new BufferedImage(w, h, img.getType());
        return new BufferedImage(w, h, img.getColorModel().hasAlpha() ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
    }

    /**
     * Rotates clockwise by {@code degrees}. Right angles are exact; other angles enlarge the
     * canvas to hold the whole image and fill the corners with white.
     */
    public static BufferedImage rotateImage(BufferedImage img, double degrees) {
        double d = ((degrees % 360) + 360) % 360;
        if (d < 1e-6 || 360 - d < 1e-6)
            return img;
        double rad = Math.toRadians(d);
        int w = img.getWidth(), h = img.getHeight();
        int nw = (int) Math.round(Math.abs(w * Math.cos(rad)) + Math.abs(h * Math.sin(rad)));
        int nh = (int) Math.round(Math.abs(w * Math.sin(rad)) + Math.abs(h * Math.cos(rad)));
        BufferedImage res = sameKind(img, nw, nh);
        Graphics2D g = res.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, nw, nh);
        boolean right = Math.abs(d % 90) < 1e-6;
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, right || isImageBinary(img)
                ? RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR : RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        AffineTransform at = new AffineTransform();
        at.translate(nw / 2.0, nh / 2.0);
        at.rotate(rad);
        at.translate(-w / 2.0, -h / 2.0);
        g.drawImage(img, at, null);
        g.dispose();
        return res;
    }

    public static BufferedImage flipHorizontal(BufferedImage img) {
        int w = img.getWidth(), h = img.getHeight();
        BufferedImage res = sameKind(img, w, h);
        Graphics2D g = res.createGraphics();
        g.drawImage(img, w, 0, -w, h, null);
        g.dispose();
        return res;
    }

    /** Scales to w x h with the given interpolation hint (RenderingHints.VALUE_INTERPOLATION_*). */
    public static BufferedImage getScaledInstance2D(BufferedImage img, int w, int h, Object hint) {
        BufferedImage res = sameKind(img, w, h);
        Graphics2D g = res.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, hint);
        g.drawImage(img, 0, 0, w, h, null);
        g.dispose();
        return res;
    }

    /**
     * Scales so the longer side becomes {@code longestSide}, keeping the aspect ratio.
     * @param highQuality bilinear instead of nearest neighbour (binary images are scaled in grey
     *        and thresholded again, so they stay binary)
     * @param allowEnlarge false returns images already within the size as they are
     */
    public static BufferedImage scaleWithAffineTransform(BufferedImage img, int longestSide, boolean highQuality, boolean allowEnlarge) {
        int longest = Math.max(img.getWidth(), img.getHeight());
        if (longestSide <= 0 || longestSide == longest || (!allowEnlarge && longestSide > longest))
            return img;
        double f = (double) longestSide / longest;
        boolean bin = isImageBinary(img);
        BufferedImage src = bin && highQuality ? convertToGrayScale(img) : img;
        AffineTransformOp op = new AffineTransformOp(AffineTransform.getScaleInstance(f, f),
                highQuality ? AffineTransformOp.TYPE_BILINEAR : AffineTransformOp.TYPE_NEAREST_NEIGHBOR);
        BufferedImage res = sameKind(src, Math.max(1, (int) Math.round(img.getWidth() * f)), Math.max(1, (int) Math.round(img.getHeight() * f)));
        op.filter(src, res);
        return bin && highQuality ? convertToBinaryNoDithering(res) : res;
    }

    /**
     * The factor (at most 1) that brings the image down to the import resolution and longest edge
     * of the options; 1 when the options ask for nothing smaller.
     */
    public static float getImageSizeConversionRatio(int width, int height, double dpiX, double dpiY, ImageImportOptions opt) {
        double r = 1.0;
        double dpi = Math.max(dpiX, dpiY);
        if (opt != null && opt.getDpi() > 0 && dpi > opt.getDpi())
            r = opt.getDpi() / dpi;
        int longest = Math.max(width, height);
        if (opt != null && opt.getMaxEdgeSize() > 0 && longest * r > opt.getMaxEdgeSize())
            r = (double) opt.getMaxEdgeSize() / longest;
        return (float) r;
    }

    /**
     * Width and height shrunk (aspect kept) so an uncompressed 24-bit image fits in
     * {@code maxBytes}; the sizes as given when it already fits.
     */
    public static Pair<Double, Double> adjustToMaxSize(Pair<Double, Double> wh, Long maxBytes) {
        double w = wh.getA(), h = wh.getB();
        if (maxBytes == null || maxBytes <= 0 || w * h * 3 <= maxBytes)
            return wh;
        double f = Math.sqrt(maxBytes / (w * h * 3));
        return new Pair<Double, Double>(Math.floor(w * f), Math.floor(h * f));
    }

    public static ImageOutputStream createImageOutputStream(OutputStream os) throws IOException {
        return new MemoryCacheImageOutputStream(os);
    }

    /** Copies {@code length} bytes (or up to the end) from {@code offset} of the stream. */
    public static void copyFromImageInputStream(ImageInputStream iis, int offset, int length, OutputStream os) throws IOException {
        iis.seek(offset);
        byte[] buf = new byte[65536];
        int left = length;
        while (left > 0) {
            int n = iis.read(buf, 0, Math.min(buf.length, left));
            if (n < 0)
                break;
            os.write(buf, 0, n);
            left -= n;
        }
    }

    private static ImageWriter tiffWriter() {
        Iterator<ImageWriter> it = ImageIO.getImageWritersByFormatName("tif");
        if (!it.hasNext())
            throw new IllegalStateException("No TIFF writer");
        return it.next();
    }

    /** TIFF metadata for the image with the given resolution (dots per inch). */
    public static IIOMetadata createDefaultTifImageMetadata(BufferedImage img, double dpiX, double dpiY) {
        ImageWriter w = tiffWriter();
        try {
            IIOMetadata md = w.getDefaultImageMetadata(new ImageTypeSpecifier(img), w.getDefaultWriteParam());
            if (dpiX > 0 && dpiY > 0) {
                IIOMetadataNode root = new IIOMetadataNode(IIOMetadataFormatImpl.standardMetadataFormatName);
                IIOMetadataNode dim = new IIOMetadataNode("Dimension");
                IIOMetadataNode hs = new IIOMetadataNode("HorizontalPixelSize");
                hs.setAttribute("value", Double.toString(25.4 / dpiX));
                IIOMetadataNode vs = new IIOMetadataNode("VerticalPixelSize");
                vs.setAttribute("value", Double.toString(25.4 / dpiY));
                dim.appendChild(hs);
                dim.appendChild(vs);
                root.appendChild(dim);
                md.mergeTree(IIOMetadataFormatImpl.standardMetadataFormatName, root);
            }
            return md;
        } catch (IIOInvalidTreeException e) {
            throw new IllegalStateException(e);
        } finally {
            w.dispose();
        }
    }

    /** [dpiX, dpiY] from the standard metadata tree, or null when it holds none. */
    public static double[] getDpiFromImageMetadata(IIOMetadata md) {
        if (md == null || !md.isStandardMetadataFormatSupported())
            return null;
        Node root = md.getAsTree(IIOMetadataFormatImpl.standardMetadataFormatName);
        double h = attr(root, "HorizontalPixelSize"), v = attr(root, "VerticalPixelSize");
        if (h <= 0 || v <= 0)
            return null;
        return new double[] { 25.4 / h, 25.4 / v };
    }

    private static double attr(Node n, String name) {
        String s = attrStr(n, name);
        try {
            return s == null ? -1 : Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static String attrStr(Node n, String name) {
        if (name.equals(n.getNodeName()) && n.getAttributes() != null && n.getAttributes().getNamedItem("value") != null)
            return n.getAttributes().getNamedItem("value").getNodeValue();
        for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling()) {
            String r = attrStr(c, name);
            if (r != null)
                return r;
        }
        return null;
    }

    /**
     * Writes a single-page TIFF.
     * @param compression a TIFF compression type name ("CCITT T.6", "LZW", "JPEG", "Deflate" ...);
     *        null picks CCITT T.6 for binary images and LZW for others
     * @param quality compression quality where the type has one (JPEG)
     */
    public static void saveTiff(File file, BufferedImage img, String compression, float quality, IIOMetadata metadata) {
        ImageWriter w = tiffWriter();
        try (OutputStream fos = new java.io.FileOutputStream(file); ImageOutputStream ios = ImageIO.createImageOutputStream(fos)) {
            if (ios == null)
                throw new IOException("Cannot write " + file);
            ios.seek(0);
            w.setOutput(ios);
            ImageWriteParam p = w.getDefaultWriteParam();
            if ("NONE".equals(compression)) {
                p.setCompressionMode(ImageWriteParam.MODE_DISABLED);
            } else {
                p.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
                p.setCompressionType(compression != null ? compression : isImageBinary(img) ? "CCITT T.6" : "LZW");
                if (p.isCompressionLossless() == false)
                    p.setCompressionQuality(quality);
            }
            w.write(null, new IIOImage(img, null, metadata), p);
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        } finally {
            w.dispose();
        }
    }

    /** Writes a single-page TIFF to a stream (compression as for the File variant; null picks one). */
    public static void saveTiff(OutputStream out, BufferedImage img, String compression) {
        ImageWriter w = tiffWriter();
        try (ImageOutputStream ios = ImageIO.createImageOutputStream(out)) {
            w.setOutput(ios);
            ImageWriteParam p = w.getDefaultWriteParam();
            if ("NONE".equals(compression)) {
                p.setCompressionMode(ImageWriteParam.MODE_DISABLED);
            } else {
                p.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
                p.setCompressionType(compression != null ? compression : isImageBinary(img) ? "CCITT T.6" : "LZW");
            }
            w.write(null, new IIOImage(img, null, null), p);
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        } finally {
            w.dispose();
        }
    }

    public static void saveTiff(File file, BufferedImage img, String compression, float quality, double dpiX, double dpiY) {
        saveTiff(file, img, compression, quality, createDefaultTifImageMetadata(img, dpiX, dpiY));
    }

    public static List<RenditionInfo> getImageSizes(File file) throws IOException {
        return getImageSizes(file, false);
    }

    /** size and resolution of the file's first image */
    public static RenditionInfo getImageSize(File file) throws IOException {
        return getImageSizes(file).get(0);
    }

    /** page sizes of an image file, or of a PDF's pages rendered at 300 dpi */
    public static List<RenditionInfo> getRenditionSizes(File file) throws IOException {
        if (FileType.detect(file) != FileType.PDF)
            return getImageSizes(file);
        List<RenditionInfo> res = new ArrayList<>();
        try (org.apache.pdfbox.pdmodel.PDDocument doc = org.apache.pdfbox.pdmodel.PDDocument.load(file)) {
            for (org.apache.pdfbox.pdmodel.PDPage p : doc.getPages()) {
                float w = p.getCropBox().getWidth() / 72f, h = p.getCropBox().getHeight() / 72f;
                boolean turned = p.getRotation() % 180 != 0;
                res.add(new RenditionInfo(Math.round((turned ? h : w) * 300), Math.round((turned ? w : h) * 300), turned ? h : w, turned ? w : h));
            }
        }
        return res;
    }

    /**
     * Size, resolution, orientation and colour mode of each image in the file.
     * @param withMetadata keep each image's metadata in its RenditionInfo
     */
    public static List<RenditionInfo> getImageSizes(File file, boolean withMetadata) throws IOException {
        List<RenditionInfo> res = new ArrayList<>();
        try (ImageInputStream iis = ImageIO.createImageInputStream(file)) {
            Iterator<ImageReader> it = iis == null ? null : ImageIO.getImageReaders(iis);
            if (it == null || !it.hasNext())
                throw new IOException("No image reader for " + file);
            ImageReader r = it.next();
            try {
                r.setInput(iis, false, false);
                int n = r.getNumImages(true);
                for (int i = 0; i < n; i++) {
                    int w = r.getWidth(i), h = r.getHeight(i);
                    IIOMetadata md = r.getImageMetadata(i);
                    double[] dpi = getDpiFromImageMetadata(md);
                    RenditionInfo ri = new RenditionInfo(w, h, dpi != null ? w / dpi[0] : 0, dpi != null ? h / dpi[1] : 0);
                    ImageTypeSpecifier t = r.getRawImageType(i);
                    if (t != null) {
                        ColorModel cm = t.getColorModel();
                        ri.setImageColorMode(cm.getPixelSize() == 1 ? ImageColorMode.BINARY
                                : cm.getColorSpace().getType() == ColorSpace.TYPE_GRAY ? ImageColorMode.GRAY : ImageColorMode.COLOR);
                    }
                    if (md != null && md.isStandardMetadataFormatSupported())
                        ri.setCompression(attrStr(md.getAsTree(IIOMetadataFormatImpl.standardMetadataFormatName), "CompressionTypeName"));
                    int tag = md == null ? 1 : tiffOrientation(md);
                    // clockwise degrees the stored image must be turned back by, and mirroring
                    int[] orient = { 0, 0, 0, 180, 180, 270, 270, 90, 90 };
                    ri.setOrientation(tag >= 1 && tag <= 8 ? orient[tag] : 0);
                    ri.setFlipped(tag == 2 || tag == 4 || tag == 5 || tag == 7);
                    if (withMetadata)
                        ri.setMetadata(md);
                    res.add(ri);
                }
            } finally {
                r.dispose();
            }
        }
        return res;
    }

    /** The TIFF Orientation tag (274) of the native metadata tree, 1 when absent. */
    private static int tiffOrientation(IIOMetadata md) {
        String fmt = md.getNativeMetadataFormatName();
        if (fmt == null || !fmt.toLowerCase().contains("tiff"))
            return 1;
        Node f = findField(md.getAsTree(fmt), "274");
        if (f == null)
            return 1;
        String v = attrStr(f, "TIFFShort");
        try {
            return v == null ? 1 : Integer.parseInt(v);
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    private static Node findField(Node n, String number) {
        if ("TIFFField".equals(n.getNodeName()) && n.getAttributes().getNamedItem("number") != null
                && number.equals(n.getAttributes().getNamedItem("number").getNodeValue()))
            return n;
        for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling()) {
            Node r = findField(c, number);
            if (r != null)
                return r;
        }
        return null;
    }

    /**
     * For images with different horizontal and vertical resolution (e.g. fax 204 x 98 dpi): sets
     * the pixel size the image has at the higher resolution on both axes and returns true; false
     * when the resolutions agree (within 1 dpi) or are unknown.
     */
    public static boolean equalizeDPI(RenditionInfo ri) {
        double dx = ri.getDpiX(), dy = ri.getDpiY();
        if (dx <= 0 || dy <= 0 || Math.abs(dx - dy) <= 1)
            return false;
        double d = Math.max(dx, dy);
        double pw = ri.getPhysicalWidth(), ph = ri.getPhysicalHeight();
        ri.setWidth((int) Math.round(pw * d));
        ri.setHeight((int) Math.round(ph * d));
        return true;
    }

    /**
     * The rectangle rel (relative to the image, 0..1) in pixels of a w x h image.
     */
    public static java.awt.geom.Rectangle2D.Double toAbsolute(java.awt.geom.Rectangle2D rel, double w, double h) {
        return new java.awt.geom.Rectangle2D.Double(rel.getX() * w, rel.getY() * h, rel.getWidth() * w, rel.getHeight() * h);
    }

    /**
     * The rectangle abs (in pixels of a w x h image) relative to the image (0..1).
     */
    public static java.awt.geom.Rectangle2D.Double toRelative(java.awt.geom.Rectangle2D abs, double w, double h) {
        return new java.awt.geom.Rectangle2D.Double(abs.getX() / w, abs.getY() / h, abs.getWidth() / w, abs.getHeight() / h);
    }

    /**
     * A rectangle relative to a zone (0..1 of the zone) as a rectangle relative to the image. The
     * zone (relative to the image) is taken at the whole pixels it covers on an image of the given
     * size, as the zone's pixels are cut out of the image.
     */
    public static java.awt.geom.Rectangle2D.Double convertZoneRelativeRectToImageRelativeRect(java.awt.geom.Rectangle2D rect,
            java.awt.geom.Rectangle2D zone, java.awt.Dimension imageSize) {
        double w = imageSize.getWidth(), h = imageSize.getHeight();
        double zx = Math.round(zone.getX() * w), zy = Math.round(zone.getY() * h);
        double zw = Math.round((zone.getX() + zone.getWidth()) * w) - zx;
        double zh = Math.round((zone.getY() + zone.getHeight()) * h) - zy;
        return new java.awt.geom.Rectangle2D.Double((zx + rect.getX() * zw) / w, (zy + rect.getY() * zh) / h,
                rect.getWidth() * zw / w, rect.getHeight() * zh / h);
    }

    /**
     * Tints the image with the base colour: each pixel takes the base colour at the pixel's own
     * luma (alpha kept), mixed with the original pixel by balance (1 = fully tinted, 0 = unchanged).
     */
    public static BufferedImage colorizeUsingLuma(BufferedImage img, Color base, float balance) {
        BufferedImage res = new BufferedImage(img.getWidth(), img.getHeight(), BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < img.getHeight(); y++) {
            for (int x = 0; x < img.getWidth(); x++) {
                int argb = img.getRGB(x, y);
                int a = argb >>> 24, r = (argb >> 16) & 0xff, g = (argb >> 8) & 0xff, b = argb & 0xff;
                Color t = ColorUtils.setLuma(base, (int) Math.round(0.299 * r + 0.587 * g + 0.114 * b));
                int nr = Math.round(balance * t.getRed() + (1 - balance) * r);
                int ng = Math.round(balance * t.getGreen() + (1 - balance) * g);
                int nb = Math.round(balance * t.getBlue() + (1 - balance) * b);
                res.setRGB(x, y, (a << 24) | (nr << 16) | (ng << 8) | nb);
            }
        }
        return res;
    }

    /** The icon tinted as colorizeUsingLuma(BufferedImage, ...) does; null gives null. */
    public static javax.swing.Icon colorizeUsingLuma(javax.swing.Icon icon, Color base, float balance) {
        return icon == null ? null : new javax.swing.ImageIcon(colorizeUsingLuma(iconToImage(icon), base, balance));
    }

    /** The icon drawn in one colour: every pixel gets clr, keeping its alpha; null gives null. */
    public static javax.swing.Icon colorize(javax.swing.Icon icon, Color clr) {
        if (icon == null) return null;
        BufferedImage img = iconToImage(icon);
        int rgb = clr.getRGB() & 0xffffff;
        for (int y = 0; y < img.getHeight(); y++)
            for (int x = 0; x < img.getWidth(); x++)
                img.setRGB(x, y, (img.getRGB(x, y) & 0xff000000) | rgb);
        return new javax.swing.ImageIcon(img);
    }

    private static BufferedImage iconToImage(javax.swing.Icon icon) {
        BufferedImage img = new BufferedImage(Math.max(1, icon.getIconWidth()), Math.max(1, icon.getIconHeight()), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        icon.paintIcon(null, g, 0, 0);
        g.dispose();
        return img;
    }
}
