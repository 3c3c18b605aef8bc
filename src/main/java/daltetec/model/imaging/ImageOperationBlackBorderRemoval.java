/*
 * Removes black borders from a scanned image, filling them with white or cropping them away when
 * cropBorder is set. applyOperation works on a BufferedImage through ImageManipulation. apply
 * works on the OpenCV Mat through CVUtils and returns the source whenever no change is made or an
 * exception occurs.
 */
package daltetec.model.imaging;

import com.miriria.tc.model.object.ImageOperationType;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.Optional;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.opencv.core.Mat;

import scanclient.model.ImageManipulation;
import scanclient.util.Holder;

import daltetec.graphics.CVUtils;
import daltetec.graphics.Freeable;
import daltetec.graphics.GraphicsOpResult;
import daltetec.graphics.MatWrapper;

public class ImageOperationBlackBorderRemoval extends ImageOperation {

    private static final Logger logger = LogManager.getLogger(ImageOperationBlackBorderRemoval.class);

    @Override
    public ImageOperationType getType() {
        return ImageOperationType.BlackBorderRemoval;
    }

    private boolean cropBorder = false;

    public boolean isCropBorder() {
        return cropBorder;
    }

    public void setCropBorder(boolean cropBorder) {
        this.cropBorder = cropBorder;
    }

    @Override
    public boolean equalsWithImageOperation(ImageOperation another) {
        if (!super.equalsWithImageOperation(another))
            return false;

        ImageOperationBlackBorderRemoval otherImg = (ImageOperationBlackBorderRemoval) another;
        if(cropBorder != otherImg.cropBorder)
            return false;

        return true;
    }

    /**
     * Returns src itself when the feature is unavailable, when src is null, or when
     * removeBlackBorder returns null (no change). bwCounts and borderDeltaRatio are passed
     * straight to ImageManipulation.
     */
    public BufferedImage applyOperation(BufferedImage src, String imgName, Holder<int[]> bwCounts, double borderDeltaRatio) {
        if (!ImageManipulation.isBlackBorderRemovalAvailable()) {
            logger.warn("black border remove processing defined in scan profile but is not available");
            return src;
        }

        BufferedImage dst = src;
        if (src != null) {
            long start = System.currentTimeMillis();
            BufferedImage afterCorrection = ImageManipulation.removeBlackBorder(src, Color.WHITE, cropBorder, bwCounts, borderDeltaRatio);
            long stop = System.currentTimeMillis();
            if(afterCorrection != null) {
                dst = afterCorrection;
                if (logger.isDebugEnabled()) {
                    logger.debug(String.format("black border removal (crop=%s) for %s took %d ms", cropBorder, imgName, stop - start));
                }
            } else {
                if (logger.isDebugEnabled()) {
                    logger.debug(String.format("black border removal (crop=%s) did not modify image for %s, took %d ms", cropBorder, imgName, stop - start));
                }
            }
        }
        return dst;
    }

    @Override
    public GraphicsOpResult apply(MatWrapper src) {
        // Collects matrices that must be released when apply leaves, on every path, through the
        // finally block.
        Freeable.Guard freeables = new Freeable.Guard();

        Mat cloneMat = null;
        try {
            // In crop mode the source matrix itself is passed in, and an empty result means the
            // source is returned unchanged.
            if (cropBorder) {
                Optional<Mat> afterCorrection = CVUtils.removeBlackBorder(src.mat(), Color.WHITE, cropBorder, src.dpix, false);
                MatWrapper dst = afterCorrection.isPresent() ? MatWrapper.of(afterCorrection.get(), src.dpix, src.dpiy, src.binary) : src;
                return new GraphicsOpResult(dst);
            }
            // Without cropping, a copy is passed in so the call does not work on the source's own
            // matrix.
            cloneMat = src.mat().clone();
            Optional<Mat> afterCorrection = CVUtils.removeBlackBorder(cloneMat, Color.WHITE, cropBorder, src.dpix, false);
            // When a result exists the copy is not added to the guard, since it may back the
            // returned matrix.
            if (afterCorrection.isPresent()) {
                MatWrapper dst = MatWrapper.of(afterCorrection.get(), src.dpix, src.dpiy, src.binary);
                return new GraphicsOpResult(dst);
            }
            // The unused copy is released on the no-change path.
            freeables.add(cloneMat);
            return new GraphicsOpResult(src);
        } catch (Exception e) {
            // Any failure is logged and the copy, if one was made, is released; control then falls
            // through to return the untouched source.
            logger.warn("ImageOperationBlackBorderRemoval.apply: exception ", e);
            if (cloneMat != null) {
                freeables.add(cloneMat);
            }
        } finally {
            freeables.free();
        }
        return new GraphicsOpResult(src);
    }
}
