/*
 * A detected text break, which holds only its type.
 */
package daltetec.google.dto.response;

public class DetectedBreak {
    public BreakType type;
}
