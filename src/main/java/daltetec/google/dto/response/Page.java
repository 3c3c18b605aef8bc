/*
 * A page of detected text with its height, width, blocks and confidence.
 */
package daltetec.google.dto.response;

public class Page {
    public TextProperty property;
    public int height;
    public int width;
    public Block[] blocks;
    public float confidence;
}
