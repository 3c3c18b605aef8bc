/*
 * Shared numeric settings for image preprocessing, DPI handling, shift compensation in similarity
 * checks, preclassification thresholds and zone region detection. Every field is a static final
 * primitive initialised with a constant expression, so Java inlines the values into classes that
 * use them, and those classes must be recompiled after any change.
 */
package daltetec.cognition.util;

public final class GlobalConfigurations {

    public final static int PREPROCESS_RESIZE_WIDTH = 700;
    public final static double DEFAULT_DPI = 96d;
    /**
     * Lower DPI bound, below the 96 DPI default.
     */
    public final static double MINIMUM_DPI = 60d;
    public final static int THUMBNAIL_WHITEBORDER_PADDING_PX = 2;
    public final static int TILE_WIDTH = 16;
    public final static int TILE_HEIGHT = 16;
    // set threshold for blobs
    public final static float BLACK_BLOB_THRESHOLD = 0.98f;
    public final static float WHITE_BLOB_THRESHOLD = 200f;
    public final static float THUMB_DPI = 6f;
    /**
     * One sixth of an inch; at the 96 DPI default that is 16 pixels.
     */
    public final static float SHIFT_COMPENSATION_STEP_IN_INCHES = 1f / 6f;
    public final static int FAST_SIMILARITY_INCREASE_SHIFT_PER_X_PX = 50;
    /**
     * Together with the maximum below, this bounds the pixel shift to between 1 and 3.
     */
    public final static int FAST_SIMILARITY_MINIMUM_SHIFT_PX = 1;
    public final static int FAST_SIMILARITY_MAXIMUM_SHIFT_PX = 3;
    public final static float PRECLASSIFICATION_ACCEPT_MATCH_THRESHOLD = 0.98f;
    public final static float PRECLASSIFICATION_DIFF_WITH_CLASSIFICATION_THRESHOLD = 0.30f;
    public final static int DPI_INDEPENDENT_VALUE = -1;

    // image and template comparison
    public final static float MAX_PHYS_SIZE_DIFF = 0.5f;
    public final static float MAX_DPI_INDEPENDENT_ASPECT_RATIO_DIFF_PCT = 0.05f;

    // max detected features
    public final static short MAX_FEATURES = 256;

    // Zone region detection
    public final static int MINIMUM_ZONE_RECT_SIZE_INCHES = 1;
    public final static int MINIMUM_ZONE_RECT_AREA_INCHES_SQ = 4;
    public final static float MINIMUM_ZONE_RECT_BLACKNESS = 2f;
    public final static float MAXIMUM_ZONE_RECT_WHITENESS = 240f;
}
