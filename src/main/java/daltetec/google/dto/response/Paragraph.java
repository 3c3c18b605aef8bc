/*
 * A paragraph inside a block, made of words, with a region and confidence.
 */
package daltetec.google.dto.response;

public class Paragraph {
    public TextProperty property;
    public BoundingPoly boundingBox;
    public Word[] words;
    public float confidence;
}
