/*
 * Top-level JSON body for images:annotate, holding the per-image request array.
 */
package daltetec.google.dto.request;

public class GVisionRequest {
    public Request[] requests;
}
