/*
 * Holds the settings of a document-splitting workflow step: which documents to consider, a split
 * profile, a page count, classify and split switches, retry limits, a confidence threshold, a
 * string-to-string mapping and an encoded image choice. It extends StepConfigurationImpl, and
 * backup additionally gives the copy its own mapping map. isEmptyConfiguration compares against a
 * freshly built instance, so the field initialisers define what "empty" means. Index classes are
 * never reported as used by this step.
 */
package daltetec.model.workflow;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import scanclient.model.Job;
import scanclient.model.index.DocSplitProfile;
import scanclient.model.index.IndexClass;
import scanclient.model.index.RecognitionProfile;

import daltetec.model.ImageChoice;

/**
 * The configuration of the document splitting.
 *
 * @see scanclient.model.index.DocSplitProfile
 */
public class DocSplitStepConfiguration extends StepConfigurationImpl {
    /** Which documents are considered. */
    public enum DocumentSelection {
        /** All documents are taken */
        ALL,
        /** Documents with no form type assigned */
        NO_FORM_TYPE,

        /** Only the first split of the document is considered */
        FIRST_SPLIT_ONLY
    }

    /**
     * These defaults feed the field initialisers below, and isEmptyConfiguration compares against
     * an instance built from them, so changing one also changes what counts as an empty
     * configuration.
     */
    public static final DocumentSelection DEFAULT_DOCUMENT_SELECTION = DocumentSelection.ALL;
    public static final int DEFAULT_MAX_ATTEMPTS = 3;
    public static final int DEFAULT_RETRY_INTERVAL_SEC = 30;
    public static final OnStepError DEFAULT_ON_ERROR = OnStepError.ABORT;

    private DocumentSelection documentSelection = DEFAULT_DOCUMENT_SELECTION;
    private DocSplitProfile profile = null;
    private int firstNPages = 0;
    private boolean classify = true;
    private boolean split = true;
    /**
     * No initialiser, so this starts as false like any boolean field, and false is its value in
     * the empty configuration.
     */
    private boolean useScript;
    private int maxAttempts = DEFAULT_MAX_ATTEMPTS;
    private int retryIntervalSec = DEFAULT_RETRY_INTERVAL_SEC;
    /**
     * Compared with Float.compare in equalsWithStepConfiguration, so NaN equals NaN there while
     * 0.0f and -0.0f count as different.
     */
    private float minConfidence = 0.0f;
    /**
     * Keys and values are plain strings. getFormTypeTypeUuid, addMapping and clearMappings require
     * this map to be non-null, although equality tolerates null.
     */
    private Map<String, String> mappingDef = new HashMap<>();
    private OnStepError onError = DEFAULT_ON_ERROR;
    private boolean rerunMapping = false;
    /**
     * Kept in encoded form; getImageChoice decodes it anew on every call.
     */
    private String imageChoiceStr = null;

    @Override
    public StepConfigurationImpl backup() {
        // The cast relies on the inherited backup returning an object of this runtime class.
        final DocSplitStepConfiguration clone = (DocSplitStepConfiguration) super.backup();
        if (mappingDef != null) {
            // A new HashMap lets later edits to the backup's mappings and this instance's mappings
            // stay apart. Strings are immutable, so copying the entries shallowly is enough. When
            // mappingDef is null, the copy keeps what the inherited backup produced.
            clone.mappingDef = new HashMap<>(this.mappingDef);
        }
        return clone;
    }

    @Override
    public StepConfigurationImpl duplicateInJob(final Job job) {
        return super.clone();
    }

    @Override
    public boolean isEmptyConfiguration() {
        // The fresh instance is the receiver and this is the argument, so equality means every
        // field, inherited ones included, still holds its initial value.
        return new DocSplitStepConfiguration().equalsWithStepConfiguration(this);
    }

    @Override
    public boolean equalsWithStepConfiguration(final StepConfigurationImpl obj) {
        // Precondition: obj must be a DocSplitStepConfiguration once the inherited check passes,
        // or the cast below throws ClassCastException.
        if (!super.equalsWithStepConfiguration(obj))
            return false;

        final DocSplitStepConfiguration other = (DocSplitStepConfiguration) obj;

        if (documentSelection != other.documentSelection)
            return false;
        if (!Objects.equals(profile, other.profile))
            return false;
        if (firstNPages != other.firstNPages)
            return false;
        if (classify != other.classify)
            return false;
        if (split != other.split)
            return false;
        if (useScript != other.useScript)
            return false;
        if (maxAttempts != other.maxAttempts)
            return false;
        if (onError != other.onError)
            return false;
        if (retryIntervalSec != other.retryIntervalSec)
            return false;
        if (Float.compare(minConfidence, other.minConfidence) != 0)
            return false;
        if (rerunMapping != other.rerunMapping)
            return false;
        if (!Objects.equals(imageChoiceStr, other.imageChoiceStr))
            return false;

        // The same reference, including both null, counts as equal, and exactly one null counts as
        // unequal. Otherwise HashMap.equals compares entries, so two separate maps each holding
        // {"a"->"x"} are equal.
        if (this.mappingDef == other.mappingDef)
            return true;
        if (this.mappingDef == null)
            return false;
        if (other.mappingDef == null)
            return false;

        if (!this.mappingDef.equals(other.mappingDef))
            return false;

        return true;
    }

    /**
     * This step's settings hold no index class, so this always answers false and removeIndexClass
     * has nothing to remove.
     */
    @Override
    public boolean usesIndexClass(final IndexClass ic) {
        return false;
    }

    @Override
    public void removeIndexClass(final IndexClass ic) {
    }

    public DocSplitProfile getProfile() {
        return profile;
    }

    public void setProfile(final DocSplitProfile profile) {
        this.profile = profile;
    }

    public int getFirstNPages() {
        return firstNPages;
    }

    public void setFirstNPages(final int firstNPages) {
        this.firstNPages = firstNPages;
    }

    public boolean isClassify() {
        return classify;
    }

    public void setClassify(final boolean classify) {
        this.classify = classify;
    }

    public boolean isSplit() {
        return split;
    }

    public void setSplit(final boolean split) {
        this.split = split;
    }

    public boolean isUseScript() {
        return useScript;
    }

    public void setUseScript(final boolean useScript) {
        this.useScript = useScript;
    }

    public float getMinConfidence() {
        return minConfidence;
    }

    public void setMinConfidence(final float minConfidence) {
        this.minConfidence = minConfidence;
    }

    /**
     * Returns the value mapped to a given key.
     *
     * @param formTypeUuid
     *            key of the mapping
     * @return the mapped value if a mapping exists, otherwise an empty {@link Optional}
     */
    public Optional<String> getFormTypeTypeUuid(final String formTypeUuid) {
        // Yields an empty Optional both when the key is absent and when addMapping stored a null
        // value for it.
        return Optional.ofNullable(mappingDef.get(formTypeUuid));
    }

    /**
     * Adds a mapping between a given key and a value.
     *
     * @param formTypeUuid
     *            key of the mapping
     * @param patternTypeName
     *            mapped value
     */
    public void addMapping(final String formTypeUuid, final String patternTypeName) {
        // Replaces any value already stored under the same key; HashMap accepts a null key or
        // value here.
        mappingDef.put(formTypeUuid, patternTypeName);
    }

    /**
     * Clears all current mapping definitions.
     */
    public void clearMappings() {
        mappingDef.clear();
    }

    public Map<String, String> getMappingDef() {
        // Returns the live map, so changes made through it alter this configuration and its
        // equality result.
        return mappingDef;
    }

    public void setMappingDef(final Map<String, String> mappingDef) {
        // Stores the caller's reference as is; later changes the caller makes to that map show up
        // here.
        this.mappingDef = mappingDef;
    }

    public OnStepError getOnError() {
        return onError;
    }

    public void setOnError(final OnStepError onError) {
        this.onError = onError;
    }

    public boolean isRerunMapping() {
        return rerunMapping;
    }

    public void setRerunMapping(final boolean rerunMapping) {
        this.rerunMapping = rerunMapping;
    }

    public DocumentSelection getDocumentSelection() {
        return documentSelection;
    }

    public void setDocumentSelection(final DocumentSelection documentSelection) {
        this.documentSelection = documentSelection;
    }

    /**
     * Backed by the maxAttempts field; the setter checks no range, so zero or negative values are
     * stored unchanged.
     */
    public int getMaxStepAttempts() {
        return maxAttempts;
    }

    public void setMaxStepAttempts(final int maxAttempts) {
        this.maxAttempts = maxAttempts;
    }

    public int getRetryIntervalSec() {
        return this.retryIntervalSec;
    }

    public void setRetryIntervalSec(final int retryIntervalSec) {
        this.retryIntervalSec = retryIntervalSec;
    }

    public String getImageChoiceString() {
        return imageChoiceStr;
    }

    public void setImageChoiceString(final String imageChoice) {
        this.imageChoiceStr = imageChoice;
    }

    public ImageChoice getImageChoice() {
        // The stored string, null included, is handed to ImageChoice.decode on each call.
        return ImageChoice.decode(imageChoiceStr);
    }

    /**
     * Returns true if the given {@link RecognitionProfile} is used.
     *
     * @param profile
     *            {@link RecognitionProfile} instance to check
     * @return true if the given {@link RecognitionProfile} is used
     */
    public boolean usesRecognitionProfile(final RecognitionProfile profile) {
        // Uses Objects.equals against the DocSplitProfile field. With no profile set and a null
        // argument the result is true; with a non-null argument it depends on that profile's
        // equals.
        return Objects.equals(this.profile, profile);
    }
}
