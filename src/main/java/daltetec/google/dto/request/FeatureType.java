package daltetec.google.dto.request;

/**
 * Annotation types of the Vision images:annotate request; the code asks for DOCUMENT_TEXT_DETECTION.
 */
public enum FeatureType {
    TYPE_UNSPECIFIED,
    FACE_DETECTION,
    LANDMARK_DETECTION,
    LOGO_DETECTION,
    LABEL_DETECTION,
    TEXT_DETECTION,
    DOCUMENT_TEXT_DETECTION,
    SAFE_SEARCH_DETECTION,
    IMAGE_PROPERTIES,
    CROP_HINTS,
    WEB_DETECTION,
    PRODUCT_SEARCH,
    OBJECT_LOCALIZATION
}
