/*
 * The smallest text unit, with its text, region and confidence.
 */
package daltetec.google.dto.response;

public class Symbol {
    public TextProperty property;
    public BoundingPoly boundingBox;
    public String text;
    public float confidence;
}
