/*
 * Prepares an NImage for writing as a TIFF page and returns it as a Wrapped IIOImage. convert
 * first changes the color mode as the reduce mode asks. When a byte budget is given, it may then
 * scale the bitmap down bilinearly, lower the DPI by the same factor and put the color mode back.
 * wrapAsIs does none of this and only attaches the image's own DPI. Both paths build default TIFF
 * metadata from the final bitmap and DPI, and wrap it with the flag false.
 */
package daltetec.graphics;

import com.miriria.tc.model.object.ColorReduceMode;
import com.miriria.tc.model.object.ImageColorMode;

import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;

import javax.imageio.IIOImage;
import javax.imageio.metadata.IIOMetadata;

import org.apache.log4j.Logger;

import scanclient.util.ImageUtils;
import scanclient.util.Pair;

public class NImageConvertEngJava implements INImageConvertEng<IIOImage> {
    private static Logger logger = Logger
            .getLogger(NImageConvertEngJava.class);

    /**
     * A maxSizeBytes of zero or less turns off scaling. Color conversion runs before scaling, so
     * any scaling works on the converted bitmap.
     */
    @Override
    public Wrapped<IIOImage> convert(final NImage nImage, final int maxSizeBytes,
                                      ColorReduceMode mode) {

        BufferedImage bufferedImage = ImageUtils.convertColorModeIfRequired(
                nImage.toBufferedImage(),
                mode
        );

        // Each branch assigns this exactly once, so the metadata always gets a value; it equals
        // nImage.dpi unless the image is scaled.
        final double newDpi;

        if (maxSizeBytes > 0) {
            final Pair<Double, Double> whOfExpectedBmp = ImageUtils.adjustToMaxSize(
                new Pair<Double, Double>((double)nImage.width, (double)nImage.height),
                Long.valueOf(maxSizeBytes)
            );

            // scale down only when both sides exceed the allowed size
            if (whOfExpectedBmp.getA() < nImage.width && whOfExpectedBmp.getB() < nImage.height) {
                final long scaleStart = System.currentTimeMillis();

                // The factor comes from the width alone and is used on both axes to keep the
                // aspect ratio. Example: width 2000 with an allowed width of 1000 gives 0.5, so
                // 300 dpi becomes 150 and the printed size stays the same.
                final double scale = whOfExpectedBmp.getA() / nImage.width;
                final AffineTransform affineTransform = AffineTransform
                    .getScaleInstance(scale, scale);

                newDpi = nImage.dpi * scale;
                // The mode is read before filtering because the bilinear AffineTransformOp with a
                // null destination picks its own output type, which can differ from the source.
                final ImageColorMode oldColorMode = ImageUtils.getImageColorMode(bufferedImage);

                logger.debug(String.format(
                    "Scaling %s image to w=%f, h=%f, scale=%f",
                    oldColorMode, whOfExpectedBmp.getA(),
                    whOfExpectedBmp.getB(), scale
                ));

                final BufferedImageOp affineTransformOp = new AffineTransformOp(
                    affineTransform,
                    AffineTransformOp.TYPE_BILINEAR
                );

                // A null destination makes filter allocate a new image sized to the transformed
                // bounds.
                final BufferedImage newBufferedImage =
                    affineTransformOp.filter(bufferedImage, null);

                logger.debug(String.format(
                    "Got scaled image w=%d, h=%d, colorMode=%s in %d ms",
                    newBufferedImage.getWidth(),
                    newBufferedImage.getHeight(),
                    ImageUtils.getImageColorMode(newBufferedImage),
                    System.currentTimeMillis() - scaleStart
                ));

                // This maps the interpolated result back to the mode the image had before scaling.
                bufferedImage = ImageUtils
                    .convertColorModeIfRequired(newBufferedImage, oldColorMode, true);
            } else {
                newDpi = nImage.dpi;
            }
        } else {
            newDpi = nImage.dpi;
        }

        final IIOMetadata imageMetadata = ImageUtils.createDefaultTifImageMetadata(
            bufferedImage, newDpi, newDpi);

        return Wrapped.<IIOImage>from(
            new IIOImage(bufferedImage, null, imageMetadata),
            false
        );
    }

    /**
     * The image is neither converted nor scaled, so the metadata carries the NImage's original
     * DPI.
     */
    @Override
    public Wrapped<IIOImage> wrapAsIs(NImage nImage) {
        final BufferedImage bufferedImage = nImage.toBufferedImage();

        final IIOMetadata imageMetadata = ImageUtils.createDefaultTifImageMetadata(
            bufferedImage, nImage.dpi, nImage.dpi);

        return Wrapped.<IIOImage>from(
            new IIOImage(bufferedImage, null, imageMetadata),
            false
        );
    }
}
