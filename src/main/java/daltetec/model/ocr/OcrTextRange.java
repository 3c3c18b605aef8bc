package daltetec.model.ocr;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds a span between two OcrTextPositions and turns it into highlight rectangles, one per text
 * line it touches. The constructor orders the positions with compareTo, so leading never sorts
 * after trailing. getRects first rewrites the start as a leading edge and the end as a trailing
 * edge, then builds rectangles from those edges' x positions and the line boxes.
 */
public class OcrTextRange {
    private OcrTextPosition leading;
    private OcrTextPosition trailing;

    public OcrTextRange(OcrTextPosition t1, OcrTextPosition t2) {
        if(t1 == null || t2 == null) {
            throw new IllegalArgumentException("OcrTextRange: text positions should not be null");
        }
        // Equal positions keep t1 as the leading one.
        if(t1.compareTo(t2) <= 0) {
            leading = t1;
            trailing = t2;
        }
        else {
            leading = t2;
            trailing = t1;
        }
    }

    public OcrTextPosition leadingPosition() {
        return leading;
    }

    public OcrTextPosition trailingPosition() {
        return trailing;
    }

    /**
     * Example across lines: start at x=40 on line A spanning x 10 to 200 gives a rectangle from 40
     * to 200 at A's height, then the full box of each line between, then one from the end line's
     * left edge to the trailing x.
     */
    public List<Rectangle2D> getRects() {
        List<Rectangle2D> list = new ArrayList<>();
        OcrTextPosition leadingEquiv = leading.leadingEdgeEquivalent();
        OcrTextPosition traillingEquiv = trailing.trailingEdgeEquivalent();
        // Empty when either equivalent is missing, such as a start at the last char's trailing
        // edge.
        if(leadingEquiv == null || traillingEquiv == null
                || leadingEquiv.getChar() == null || traillingEquiv.getChar() == null) {
            return list; // nothing to return
        }
        OcrLine leadingLine = leadingEquiv.getChar().getLine();
        OcrLine endLine = traillingEquiv.getChar().getLine();
        if (leadingLine == endLine) {
            //simple case
            //leading should be included, end excluded
            double x1 = leadingEquiv.getXPos();
            double x2 = traillingEquiv.getXPos();
            double y1 = leadingLine.getbBox().y;
            double h = leadingLine.getbBox().height;
            list.add(new Rectangle2D.Double(x1, y1, x2 - x1, h));
            return list;
        }

        double x1 = leadingEquiv.getXPos();
        double x2 = leadingLine.getbBox().x + leadingLine.getbBox().width;
        double y1 = leadingLine.getbBox().y;
        double h = leadingLine.getbBox().height;
        list.add(new Rectangle2D.Double(x1, y1, x2 - x1, h));
        OcrLine nextLine = leadingLine.nextLine();
        // Relies on endLine being reached from leadingLine by following nextLine.
        for(; nextLine != endLine; nextLine = nextLine.nextLine()) {
            list.add(nextLine.getbBox());
        }
        x1 = endLine.getbBox().x;
        x2 = traillingEquiv.getXPos();
        y1 = endLine.getbBox().y;
        h = endLine.getbBox().height;
        list.add(new Rectangle2D.Double(x1, y1, x2 - x1, h));
        return list;
    }
}
