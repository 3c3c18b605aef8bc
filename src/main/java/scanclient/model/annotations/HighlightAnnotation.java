package scanclient.model.annotations;

import java.io.Serializable;

/**
 * A free-hand highlight: a path of elements (java.awt.geom.PathIterator segment types) in page
 * relative coordinates, drawn with a stroke width in points.
 */
public class HighlightAnnotation extends Annotation {
    private static final long serialVersionUID = 1L;

    /**
     * One element of the highlight path.
     */
    public static class HighlightPathElement implements Serializable {
        private static final long serialVersionUID = 1L;

        private final int type;
        private final double xpos;
        private final double ypos;

        public HighlightPathElement(int type, double xpos, double ypos) {
            this.type = type;
            this.xpos = xpos;
            this.ypos = ypos;
        }

        public int getType() {
            return type;
        }

        public double getXpos() {
            return xpos;
        }

        public double getYpos() {
            return ypos;
        }
    }

    private HighlightPathElement[] highlightPath = new HighlightPathElement[0];
    private double strokeWidth = 8.0;

    public HighlightAnnotation() {
    }

    public HighlightPathElement[] getHighlightPath() {
        return highlightPath;
    }

    public void setHighlightPath(HighlightPathElement[] highlightPath) {
        this.highlightPath = highlightPath;
    }

    public double getStrokeWidth() {
        return strokeWidth;
    }

    public void setStrokeWidth(double strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    @Override
    public Object clone() {
        HighlightAnnotation c = (HighlightAnnotation) super.clone();
        c.highlightPath = highlightPath != null ? highlightPath.clone() : null;
        return c;
    }
}
