/*
 * Holds the image bytes as base64 text in the request JSON.
 */
package daltetec.google.dto.request;

public class Image {
    public String content;
}
