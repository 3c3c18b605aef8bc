/*
 * Pairs a status string with the analysis result it wraps.
 */
package daltetec.microsoft.dto;

public class MicrosoftOcrResponse {
    public String status;
    public MicrosoftOcrAnalyzeResult analyzeResult;

}
