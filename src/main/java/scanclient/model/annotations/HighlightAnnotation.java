package scanclient.model.annotations;

import com.miriria.tc.model.object.IPageAnnotation.HighlightPathElement;

/**
 * A free-hand highlight: a path of elements (java.awt.geom.PathIterator segment types) in page
 * relative coordinates, drawn with a stroke width in points.
 */
public class HighlightAnnotation extends Annotation {
    private static final long serialVersionUID = 1L;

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
