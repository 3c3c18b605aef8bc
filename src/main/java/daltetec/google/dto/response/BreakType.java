package daltetec.google.dto.response;

/**
 * Kind of break detected after a symbol, as the Vision API names it.
 */
public enum BreakType {
    UNKNOWN,
    SPACE,
    SURE_SPACE,
    EOL_SURE_SPACE,
    HYPHEN,
    LINE_BREAK
}
