/*
 * Re-encodes JPEG images at a chosen quality through the ImageIO JPEG writer. Byte-array and file
 * inputs are decoded into a BufferedImage and passed to one shared encoder, which writes into an
 * in-memory buffer that is returned as bytes. A separate method reports file metadata as a
 * one-entry indexed list.
 */
package daltetec.graphics.jpeg;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.plugins.jpeg.JPEGImageWriteParam;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import scanclient.util.ImageUtils;

import daltetec.graphics.tiff.TiffHelper;

public class Jpeg {

    private static final Logger logger = LogManager.getLogger(Jpeg.class);


    /**
     * Explicit compression mode is needed so that the quality value, in the 0.0 to 1.0 range of
     * ImageWriteParam, is applied. The caller keeps ownership of the stream: only the wrapping
     * image output stream is closed here.
     */
    public static void encodeImageToJPEG(OutputStream stream, BufferedImage image, float quality)
            throws IOException {
        ImageWriter imageWriter = null;
        try {
            imageWriter = ImageIO.getImageWritersByFormatName("jpeg").next();
            try (ImageOutputStream ios = ImageUtils.createImageOutputStream(stream)) {
                imageWriter.setOutput(ios);
                JPEGImageWriteParam jpegWriteParam = (JPEGImageWriteParam) imageWriter.getDefaultWriteParam();
                jpegWriteParam.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
                jpegWriteParam.setCompressionQuality(quality);
                // Default metadata is built from the image's own type and the same write
                // parameters, so both describe the same encoding.
                imageWriter.write(imageWriter.getDefaultImageMetadata(new ImageTypeSpecifier(image), jpegWriteParam), new IIOImage(image, null, null), jpegWriteParam);
            }
        } finally {
            // Disposing in finally releases the writer even when writing fails. The null check
            // covers a failure during the writer lookup.
            if (imageWriter != null) {
                imageWriter.dispose();
            }
        }
    }

    /**
     * The whole image is decoded into memory and then re-encoded, so the result is a new array and
     * the source array is left unchanged.
     */
    public static byte[] recompressJpeg(byte[] source, float quality) throws IOException {
        var is = new ByteArrayInputStream(source);
        BufferedImage image = ImageIO.read(is);

        var os = new ByteArrayOutputStream();
        encodeImageToJPEG(os, image, quality);

        return os.toByteArray();
    }

    public static byte[] compressJpeg(File jpeg, float quality) throws IOException {
        BufferedImage image;
        // The file is closed before encoding starts, so it is not held open during compression.
        try (var is = IOUtils.buffer(new FileInputStream(jpeg))) {
            image = ImageIO.read(is);
        }

        var os = new ByteArrayOutputStream();
        encodeImageToJPEG(os, image, quality);

        return os.toByteArray();
    }

    public static List<Pair<Integer, JpegHelper.JpegMeta>> getJpegInfo(File jpeg) throws IOException {
        // A plain JPEG holds one image: its metadata with the estimated quality, numbered 0.
        return List.of(Pair.of(0, JpegHelper.getMeta(jpeg, true)));
    }
}
