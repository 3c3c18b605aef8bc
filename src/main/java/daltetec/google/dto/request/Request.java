/*
 * Pairs one image with the list of features to run on it.
 */
package daltetec.google.dto.request;

public class Request {
    public Image image;
    public Feature[] features;
}
