package daltetec.google.dto.response;

/**
 * Kind of a detected block, as the Vision API names it.
 */
public enum BlockType {
    UNKNOWN,
    TEXT,
    TABLE,
    PICTURE,
    RULER,
    BARCODE
}
