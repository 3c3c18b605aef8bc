/*
 * Adds the note text and its font to the position, size, rotation and colour from Annotation;
 * clone is inherited, so a clone shares both strings.
 */
package scanclient.model.annotations;

/**
 * A text note in the annotation box. The font is "family:style:size".
 */
public class CommentsAnnotation extends Annotation {
    private static final long serialVersionUID = 1L;

    private String text;
    /**
     * Default font in the family:style:size form, used until setFont replaces it.
     */
    private String font = "Dialog:0:12";

    public CommentsAnnotation() {
    }

    public CommentsAnnotation(double x, double y, double width, double height, String text) {
        super(x, y, width, height);
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getFont() {
        return font;
    }

    public void setFont(String font) {
        this.font = font;
    }
}
