/*
 * Converts an image to black and white using the chosen method, either Otsu (the default), a
 * manual threshold, adaptive thresholding or dithering. apply leaves binary input untouched and
 * records a new color mode on the result only when the conversion changed it.
 */
package daltetec.model.imaging;

import com.miriria.tc.model.object.ImageColorMode;
import com.miriria.tc.model.object.ImageOperationType;

import scanclient.util.translate.Translator;

import daltetec.graphics.CVUtils;
import daltetec.graphics.GraphicsOpResult;
import daltetec.graphics.MatWrapper;

public class ImageOperationBinarize extends ImageOperation {

    @Override
    public ImageOperationType getType() {
        return ImageOperationType.Binarize;
    }

    public enum BinarizationMethod {
        BM_MANUAL,
        BM_OTSU,
        BM_ADAPTIVE,
        BM_DITHER;
        public static Translator translator = null;

        @Override
        public String toString() {
            if (translator == null) {
                return super.toString();
            }
            return translator.enumToString(this);
        }
    }

    private BinarizationMethod binarizationMethod = BinarizationMethod.BM_OTSU;
    /**
     * Used only by BM_MANUAL; the other methods ignore it, although equality still compares it.
     */
    private int threshold = 127;

    public BinarizationMethod getBinarizationMethod() {
        return binarizationMethod;
    }

    public void setBinarizationMethod(BinarizationMethod binarizationMethod) {
        this.binarizationMethod = binarizationMethod;
    }

    public int getThreshold() {
        return threshold;
    }

    public void setThreshold(int threshold) {
        this.threshold = threshold;
    }

    @Override
    public GraphicsOpResult apply(MatWrapper src) {
        // Captured before conversion so it can be compared with the color mode of the output.
        ImageColorMode srcColorMode = src.getColorMode();

        MatWrapper dst;
        // Input that is already binary is reused as the output, so no conversion routine runs.
        if (src.binary) {
            dst = src;
        } else {
            switch (binarizationMethod) {
                case BM_MANUAL:
                    dst = CVUtils.toBinaryThreshold(src, threshold);
                    break;

                case BM_ADAPTIVE:
                    dst = CVUtils.toBinaryAdaptive(src);
                    break;

                case BM_DITHER:
                    dst = CVUtils.toBinaryDithered(src);
                    break;

                case BM_OTSU:
                // BM_OTSU and any unmatched value both go through CVUtils.toBinary.
                default:
                    dst = CVUtils.toBinary(src);
                    break;
            }
        }

        ImageColorMode dstColorMode = dst.getColorMode();
        GraphicsOpResult graphicsOpResult = new GraphicsOpResult(dst);
        // Setting the color mode only on change leaves the result's default in place otherwise.
        // For example, grayscale input that becomes binary gets the new mode, while binary input
        // passed through does not.
        if (srcColorMode != dstColorMode) {
            graphicsOpResult.setColorMode(dstColorMode);
        }
        return graphicsOpResult;
    }

    @Override
    public boolean equalsWithImageOperation(ImageOperation another) {
        if (!super.equalsWithImageOperation(another))
            return false;

        ImageOperationBinarize otherImg = (ImageOperationBinarize) another;
        if (binarizationMethod != otherImg.binarizationMethod)
            return false;
        if (threshold != otherImg.threshold)
            return false;

        return true;
    }
}
