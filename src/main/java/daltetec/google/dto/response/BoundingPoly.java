package daltetec.google.dto.response;

import java.awt.Rectangle;

/**
 * Outline of a text element as pixel vertices (the Vision API leaves out zero coordinates, which
 * stay 0 here).
 */
public class BoundingPoly {
    public Vertex[] vertices;

    /**
     * The axis-aligned rectangle around all vertices; an empty rectangle without vertices.
     */
    public Rectangle getBoundingBox() {
        if (vertices == null || vertices.length == 0)
            return new Rectangle();
        int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE, maxX = Integer.MIN_VALUE, maxY = Integer.MIN_VALUE;
        for (Vertex v : vertices) {
            minX = Math.min(minX, v.x);
            minY = Math.min(minY, v.y);
            maxX = Math.max(maxX, v.x);
            maxY = Math.max(maxY, v.y);
        }
        return new Rectangle(minX, minY, maxX - minX, maxY - minY);
    }
}
