/*
 * The top of the text result: every page plus the whole text.
 */
package daltetec.google.dto.response;

public class FullTextAnnotation {
    public Page[] pages;
    public String text;
}
