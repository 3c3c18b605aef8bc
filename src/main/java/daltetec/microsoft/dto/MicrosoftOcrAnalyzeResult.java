/*
 * Holds a version string and an array of per-page read results.
 */
package daltetec.microsoft.dto;

public class MicrosoftOcrAnalyzeResult {
    public String version;
    public MicrosoftOcrReadResult[] readResults;

}
