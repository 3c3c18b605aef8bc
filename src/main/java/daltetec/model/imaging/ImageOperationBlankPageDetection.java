/*
 * Decides whether a page is blank by comparing its ratio of black to white pixels with blankPerc.
 * Pixel counts may come precomputed through a holder or are counted here. The Mat-based apply only
 * passes the image on.
 */
package daltetec.model.imaging;

import com.miriria.tc.model.object.ImageOperationType;

import java.awt.image.BufferedImage;

import org.apache.log4j.Logger;

import scanclient.util.Holder;
import scanclient.util.ImageUtils;

import daltetec.graphics.GraphicsOpResult;
import daltetec.graphics.MatWrapper;

public class ImageOperationBlankPageDetection extends ImageOperation {
    private static final Logger logger = Logger.getLogger(ImageOperationBlankPageDetection.class);

    @Override
    public ImageOperationType getType() {
        return ImageOperationType.BlankPageDetection;
    }

    public float getBlankPerc() {
        return blankPerc;
    }

    public void setBlankPerc(float blankPerc) {
        this.blankPerc = blankPerc;
    }

    /**
     * Compared as black pixels divided by white pixels, not as a share of all pixels. At its
     * default of 0, no page is ever reported blank, because the ratio is never negative.
     */
    private float blankPerc;

    @Override
    public boolean equalsWithImageOperation(ImageOperation another) {
        if (!super.equalsWithImageOperation(another))
            return false;

        ImageOperationBlankPageDetection otherImg = (ImageOperationBlankPageDetection) another;
        // Comparing bit patterns makes NaN equal to NaN and keeps 0.0 and -0.0 distinct.
        if (Float.floatToIntBits(blankPerc) != Float.floatToIntBits(otherImg.blankPerc))
            return false;

        return true;
    }

    public boolean applyOperation(BufferedImage src, String imgName, Holder<int[]> bwCounts) {
        boolean imgIsBlank = false;
        float blackWhiteRatio = 0.0f;

        if (src != null) {
            long start = System.currentTimeMillis();

            //int[0] - number of black pixels, int[1] - number of white pixels
            int[] blackWhiteCounts = null;
            // Counts left in the holder by an earlier step are reused; a null holder or an empty
            // holder falls back to counting the pixels here.
            if (bwCounts != null) {
                blackWhiteCounts = bwCounts.get();
            }
            if (blackWhiteCounts == null) {
                blackWhiteCounts = ImageUtils.countBWpixels(src);
            }

            int nbrBlackPixels = blackWhiteCounts[0];
            int nbrWhitePixels = blackWhiteCounts[1];

            // Used only for logging. With zero white pixels it is reported as 0.
            blackWhiteRatio = (nbrWhitePixels != 0) ? ((float) nbrBlackPixels / nbrWhitePixels) : 0.0f;
            // For example, 50 black and 1000 white pixels give a ratio of 0.05, which counts as
            // blank when blankPerc is 0.1. An image with no white pixels is never blank.
            imgIsBlank = (nbrBlackPixels >= 0 && nbrWhitePixels > 0 && ((float) nbrBlackPixels / nbrWhitePixels) < blankPerc);

            long stop = System.currentTimeMillis();
            if (logger.isDebugEnabled()) {
                logger.debug(String.format("blank page detection for %s, threshold=%f, image black percentage=%f, result isBlank=%s, took %d ms", imgName, blankPerc, blackWhiteRatio, imgIsBlank, stop - start));
            }
        }

        return imgIsBlank;
    }

    @Override
    public GraphicsOpResult apply(MatWrapper src) {
        // Detection does not change the image; in a chain of operations it passes it on.
        return new GraphicsOpResult(src);
    }
}
