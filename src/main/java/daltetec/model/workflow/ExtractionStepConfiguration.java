/*
 * Holds the extraction step's settings: whether fields that already have a value are skipped, how
 * extraction errors are handled, whether page registration is mandatory, optional or disabled, and
 * an encoded image choice. Equality adds these four fields to the inherited comparison. Emptiness
 * requires an empty inherited script, the default error and registration settings, skipping
 * switched on and no image choice. Index classes are never used, and duplicateInJob just returns
 * the inherited clone.
 */
package daltetec.model.workflow;

import java.util.Objects;

import scanclient.model.Job;
import scanclient.model.index.IndexClass;
import scanclient.util.StringUtils;

import daltetec.model.ImageChoice;

/**
 * The configuration of the extraction step.
 */
public class ExtractionStepConfiguration extends StepConfigurationImpl {

    /**
     * What to do with the pages while extracting data from them.
     */
    public enum RegisterPages {
        /**
         * Registering the pages is mandatory.
         */
        MANDATORY,
        /**
         * Registering the pages is optional.
         */
        OPTIONAL,
        /**
         * The pages are not registered.
         */
        DISABLED
    }

    /**
     * These are public and non-final, so reassigning one changes the defaults of instances created
     * afterwards and what isEmptyConfiguration compares against for every instance.
     */
    public static RegisterPages DEF_REGISTERPAGES = RegisterPages.MANDATORY;
    public static OnStepError DEF_EXTRACTIONERROR = OnStepError.ABORT;

    private boolean skipFieldsWithValue = true;
    private OnStepError onExtractionError = DEF_EXTRACTIONERROR;
    private RegisterPages registerPages = DEF_REGISTERPAGES;
    private String imageChoiceStr = null;

    public boolean isSkipFieldsWithValue() {
        return skipFieldsWithValue;
    }

    public void setSkipFieldsWithValue(final boolean skipFieldsWithValue) {
        this.skipFieldsWithValue = skipFieldsWithValue;
    }

    public OnStepError getOnExtractionError() {
        return onExtractionError;
    }

    public void setOnExtractionError(final OnStepError onExtractionError) {
        this.onExtractionError = onExtractionError;
    }

    public RegisterPages getRegisterPages() {
        return registerPages;
    }

    public void setRegisterPages(final RegisterPages registerPages) {
        this.registerPages = registerPages;
    }

    public String getImageChoiceString() {
        return imageChoiceStr;
    }

    public void setImageChoiceString(final String imageChoice) {
        this.imageChoiceStr = imageChoice;
    }

    public ImageChoice getImageChoice() {
        // Decodes the stored string, null included, on every call.
        return ImageChoice.decode(imageChoiceStr);
    }

    @Override
    public boolean usesIndexClass(final IndexClass ic) {
        return false;
    }

    @Override
    public void removeIndexClass(final IndexClass ic) {
    }

    @Override
    public StepConfigurationImpl duplicateInJob(final Job job) {
        return super.clone();
    }

    @Override
    public boolean equalsWithStepConfiguration(final StepConfigurationImpl obj) {
        if (!super.equalsWithStepConfiguration(obj)) {
            return false;
        }

        // Precondition: obj must be an ExtractionStepConfiguration once the inherited check
        // passes, or this cast throws ClassCastException.
        final ExtractionStepConfiguration other = (ExtractionStepConfiguration) obj;

        if (skipFieldsWithValue != other.skipFieldsWithValue) {
            return false;
        }
        if (onExtractionError != other.onExtractionError) {
            return false;
        }
        if (registerPages != other.registerPages) {
            return false;
        }
        if (!Objects.equals(imageChoiceStr, other.imageChoiceStr)) {
            return false;
        }

        return true;
    }

    @Override
    public boolean isEmptyConfiguration() {
        // Of the inherited state, only isScriptEmpty is consulted. An empty image string counts as
        // empty here, just like null, although equality tells "" and null apart. For example, an
        // instance with skipFieldsWithValue set to false is never empty, even when its script is
        // empty.
        return super.isScriptEmpty() && skipFieldsWithValue && onExtractionError == DEF_EXTRACTIONERROR &&
                registerPages == DEF_REGISTERPAGES && StringUtils.nullOrEmpty(imageChoiceStr);
    }
}
