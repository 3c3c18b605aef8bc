/*
 * Abstract base for image operations that can be chained: each subclass reports its
 * ImageOperationType and turns a MatWrapper into a GraphicsOpResult via apply. The static create
 * factory maps each type constant to a new subclass instance with its default settings.
 * equalsWithImageOperation is the shared comparison: the base checks the exact class and the
 * output alias, and subclasses call it first and then compare their own settings. backup and clone
 * pass through to the entity base and only narrow the return type.
 */
package daltetec.model.imaging;

import com.miriria.tc.model.object.ImageOperationType;

import java.util.Objects;

import scanclient.model.AbstractUuidEntity;

import daltetec.graphics.GraphicsOpResult;
import daltetec.graphics.MatWrapper;

public abstract class ImageOperation extends AbstractUuidEntity {

    protected ImageOperation() {
    }

    public abstract ImageOperationType getType();

    @Override
    public ImageOperation backup() {
        return (ImageOperation) super.backup();
    }

    @Override
    public ImageOperation clone() {
        return (ImageOperation) super.clone();
    }

    /**
     * The exact class check means a subclass override that passed this call can cast another to
     * its own type without a ClassCastException.
     */
    public boolean equalsWithImageOperation(ImageOperation another) {
        if (another == null)
            return false;
        else if (getClass() != another.getClass())
            return false;

        // Objects.equals treats two null aliases as equal, and a null alias as unequal to any
        // non-null one.
        return Objects.equals(outputAlias, another.outputAlias);
    }

    /**
     * Optional name under which this operation's output is published; null means no alias is set.
     */
    private String outputAlias = null;

    public String getOutputAlias() {
        return outputAlias;
    }

    public void setOutputAlias(String outputAlias) {
        this.outputAlias = outputAlias;
    }

    public abstract GraphicsOpResult apply(MatWrapper src);

    /**
     * Each call returns a fresh instance, so the caller owns it and can configure it freely. A
     * null type makes the enum switch throw NullPointerException.
     */
    public static ImageOperation create(ImageOperationType type) {
        switch (type) {
            case NOP:
                return new ImageOperationNOP();

            case Rotate:
                return new ImageOperationRotate();

            case EnlargeCanvas:
                return new ImageOperationEnlargeCanvas();

            case SetResolution:
                return new ImageOperationSetResolution();

            case AutoMagic:
                return new ImageOperationAutoMagic();

            case Exposure:
                return new ImageOperationExposure();

            case ColorBalance:
                return new ImageOperationColorBalance();

            case ComponentStretch:
                return new ImageOperationComponentStretch();
                
            case SigmoidCorrection:
                return new ImageOperationSigmoid();

            case PunchHoleRemoval:
                return new ImageOperationPunchHoleRemoval();

            case Deshade:
                return new ImageOperationDeshade();

            case LineRemoval:
                return new ImageOperationLineRemoval();

            case Invert:
                return new ImageOperationInvert();

            case Crop:
                return new ImageOperationCrop();

            case BrightnessContrast:
                return new ImageOperationBrightnessContrast();

            case HistogramEqualization:
                return new ImageOperationHistogramEqualization();

            case GammaCorrection:
                return new ImageOperationGamma();

            case ContrastStretch:
                return new ImageOperationContrastStretch();

            case BlackHat:
                return new ImageOperationBlackHat();

            case TopHat:
                return new ImageOperationTopHat();

            case MorphologicalGradient:
                return new ImageOperationGradient();

            case Closing:
                return new ImageOperationClose();

            case Opening:
                return new ImageOperationOpen();

            case Dilation:
                return new ImageOperationDilation();

            case Erosion:
                return new ImageOperationErosion();

            case Despeckle:
                return new ImageOperationDespeckle();

            case ColorDropout:
                return new ImageOperationColorDropout();

            case Resize:
                return new ImageOperationResize();

            case ConvertToGS:
                return new ImageOperationConvertToGS();

            case Binarize:
                return new ImageOperationBinarize();

            case AutoRotate:
                return new ImageOperationAutoRotate();

            case BlackBorderRemoval:
                return new ImageOperationBlackBorderRemoval();

            case BlankPageDetection:
                return new ImageOperationBlankPageDetection();

            case Deskew:
                return new ImageOperationDeskew();
        }

        // Reached only for a constant that no case above handles.
        throw new RuntimeException("Unexpected ImageOperationType: " + type);
    }

    @Override
    public String toString() {
        // Yields just the concrete class name, for example "ImageOperationRotate", with no
        // settings.
        return getClass().getSimpleName();
    }
}
