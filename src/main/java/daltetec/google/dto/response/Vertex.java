/*
 * A point given by integer x and y coordinates.
 */
package daltetec.google.dto.response;

public class Vertex {
    public int x;
    public int y;
}
