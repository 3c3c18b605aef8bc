/*
 * Immutable pairing of stroke colour and line width; because equals and hashCode cover both
 * fields, it can serve as the map key that groups mark shapes by style.
 */
package daltetec.pdf;

import java.awt.Color;
import java.util.Objects;

/**
 * Stroke colour and width of mark shapes drawn over a page (see PdfPage.addMarkShapes).
 */
public class LineStyle {
    private final Color _color;
    private final float _width;

    public LineStyle(Color color, float width) {
        _color = color;
        _width = width;
    }

    public Color getColor() {
        return _color;
    }

    public float getWidth() {
        return _width;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        LineStyle that = (LineStyle) o;
        // Float.compare treats NaN as equal to itself and tells 0.0 from -0.0, matching the boxed
        // hash.
        return Float.compare(that._width, _width) == 0 && Objects.equals(_color, that._color);
    }

    @Override
    public int hashCode() {
        return Objects.hash(_color, _width);
    }
}
