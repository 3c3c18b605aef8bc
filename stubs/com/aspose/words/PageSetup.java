// Stand-in for com.aspose.words.PageSetup (commercial): paper size and orientation of a section,
// with the paper size codes of the replaced library (A4 1, Ledger 7, Legal 8, Letter 9; portrait 1,
// landscape 2).
package com.aspose.words;

public class PageSetup {
    private int paperSize = 9;
    private int orientation = 1;

    public void setPaperSize(int paperSize) {
        this.paperSize = paperSize;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    /** Width and height in points. */
    float[] size() {
        float[] s;
        switch (paperSize) {
        case 1:
            s = new float[] { 595.3f, 841.9f };
            break;
        case 7:
            s = new float[] { 792, 1224 };
            break;
        case 8:
            s = new float[] { 612, 1008 };
            break;
        default:
            s = new float[] { 612, 792 };
        }
        return orientation == 2 ? new float[] { s[1], s[0] } : s;
    }
}
