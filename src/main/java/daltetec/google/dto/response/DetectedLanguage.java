/*
 * A language guess for some text: a language code and its confidence.
 */
package daltetec.google.dto.response;

public class DetectedLanguage {
    public String languageCode;
    public double confidence;
}
