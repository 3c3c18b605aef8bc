/*
 * One entry of the reply, holding its full text annotation.
 */
package daltetec.google.dto.response;

public class Response {
    public FullTextAnnotation fullTextAnnotation;
}
