/*
 * A block of text on a page, with its paragraphs, region and confidence.
 */
package daltetec.google.dto.response;

public class Block {
    public TextProperty property;
    public BlockType blockType;
    public BoundingPoly boundingBox;
    public Paragraph[] paragraphs;
    public float confidence;
}
