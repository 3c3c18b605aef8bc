/*
 * Automatic image improvement whose strategy is chosen by imgType. apply hands the image to the
 * CVUtils routine for text, photo or autodetect and wraps the result. Binary input is returned as
 * it is.
 */
package daltetec.model.imaging;

import com.miriria.tc.model.object.ImageOperationType;

import scanclient.util.translate.Translator;

import daltetec.graphics.CVUtils;
import daltetec.graphics.GraphicsOpResult;
import daltetec.graphics.MatWrapper;

public class ImageOperationAutoMagic extends ImageOperation {

    @Override
    public ImageOperationType getType() {
        return ImageOperationType.AutoMagic;
    }

    public enum ImageType {
        IT_AUTODETECT,
        IT_TEXT,
        IT_PHOTO;
        /**
         * Shared by all constants and all instances; while it is null, toString falls back to the
         * plain constant name, for example "IT_TEXT".
         */
        public static Translator translator = null;

        @Override
        public String toString() {
            if (translator == null) {
                return super.toString();
            }
            return translator.enumToString(this);
        }
    }

    private ImageType imgType = ImageType.IT_AUTODETECT;

    public ImageType getImgType() {
        return imgType;
    }

    public void setImgType(ImageType imgType) {
        this.imgType = imgType;
    }

    @Override
    public GraphicsOpResult apply(MatWrapper src) {
        MatWrapper dst;
        // Already binary images are passed through unchanged, whatever imgType is set.
        if (src.binary)
            return new GraphicsOpResult(src);

        switch (imgType) {
            case IT_TEXT:
                dst = CVUtils.autoMagicText(src);
                break;

            case IT_PHOTO:
                dst = CVUtils.autoMagicPhoto(src);
                break;

            // IT_AUTODETECT and any unmatched value both use the autodetect routine.
            case IT_AUTODETECT:
            default:
                dst = CVUtils.autoMagicAuto(src);
                break;
        }

        return new GraphicsOpResult(dst);
    }

    @Override
    public boolean equalsWithImageOperation(ImageOperation another) {
        if (!super.equalsWithImageOperation(another))
            return false;

        // The cast is valid because the base check has already required the same class.
        ImageOperationAutoMagic otherImg = (ImageOperationAutoMagic) another;
        return imgType == otherImg.imgType;
    }
}
