/*
 * Extra details on a text element: the detected languages and a detected break.
 */
package daltetec.google.dto.response;

public class TextProperty {
    public DetectedLanguage[] detectedLanguages;
    public DetectedBreak detectedBreak;
}
