/*
 * Marks a position at the leading or trailing edge of an OcrChar and orders positions in document
 * order. compareTo walks both chars' tree paths to their last common ancestor and orders by the
 * indexes of the first children that differ. A char's trailing edge and the next char's leading
 * edge compare equal, and the equivalent methods convert between those two forms. getXPos turns a
 * position into a horizontal coordinate from the char's bounding box.
 */
package daltetec.model.ocr;

import javax.swing.tree.TreeNode;

public class OcrTextPosition implements Comparable<OcrTextPosition> {
    private OcrChar ch;
    private CharacterEdge edge;

    public OcrTextPosition(OcrChar ch, CharacterEdge edge) {
        this.ch = ch;
        this.edge = edge;
    }

    public OcrChar getChar() {
        return ch;
    }

    @Override
    public int compareTo(OcrTextPosition other) {
        if(ch == other.ch) {
            if(edge == other.edge)
                return 0;
            // On the same char the LEADING edge sorts before the other one.
            return (edge == CharacterEdge.LEADING ? -1 : 1);
        }

        TreeNode[] myPath = ch.getPath();
        TreeNode[] otherPath = other.ch.getPath();
        OcrUnit lastCommonParent = null;
        OcrUnit myChild = null;
        OcrUnit otherChild = null;
        // Example: paths [page, para, line1, ...] and [page, para, line2, ...] stop at para, and
        // line1 and line2 are compared by their index under it.
        for (int i = 0, maxIndex = Math.min(myPath.length, otherPath.length); i < maxIndex; i++) {
            myChild = (OcrUnit) myPath[i];
            otherChild = (OcrUnit) otherPath[i];
            if( myChild != otherChild)
                break;
            lastCommonParent = (OcrUnit) myPath[i];
        }
        // Chars with different roots share no ancestor and cannot be ordered.
        if(lastCommonParent == null) {
            throw new Error("Not comparable");
        }
        OcrTextPosition first = null;
        OcrTextPosition second = null;
        if( lastCommonParent.getIndex(myChild) < lastCommonParent.getIndex(otherChild)) {
            first = this;
            second = other;
        }
        else {
            first = other;
            second = this;
        }

        // trailing edge of a char and leading edge of the next one are the same position
        if(first.ch.nextChar() == second.ch) {
            if (first.edge == CharacterEdge.TRAINLING) {
                if(second.edge == CharacterEdge.LEADING) {
                    return 0;
                }
            }
        }

        return (first == this ? -1 : 1);
    }

    /**
     * Null at the trailing edge of a char with no next char, where no leading form exists.
     */
    public OcrTextPosition leadingEdgeEquivalent() {
        if(edge == CharacterEdge.LEADING)
            return new OcrTextPosition(ch, edge);
        OcrChar oc = ch.nextChar();
        return (oc != null ? new OcrTextPosition(oc, CharacterEdge.LEADING) : null);
    }

    public OcrTextPosition trailingEdgeEquivalent() {
        if(edge == CharacterEdge.TRAINLING)
            return new OcrTextPosition(ch, edge);
        OcrChar oc = ch.previousChar();
        return (oc != null ? new OcrTextPosition(oc, CharacterEdge.TRAINLING) : null);
    }

    /**
     * Example: a box at x=10 with width 6 gives 10 for LEADING and 16 for TRAINLING.
     */
    public double getXPos() {
        double x = ch.getbBox().x;
        if(edge == CharacterEdge.TRAINLING)
            x += ch.getbBox().width;
        return x;
    }
}
