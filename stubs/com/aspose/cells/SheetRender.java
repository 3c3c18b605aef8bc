// Stand-in for com.aspose.cells.SheetRender (commercial renderer). Plain stand-in: each sheet is
// one blank US Letter page (612 x 792 points); rendering paints it white.
package com.aspose.cells;

import java.awt.Color;
import java.awt.Graphics2D;

public class SheetRender {

    public SheetRender(Worksheet sheet, ImageOrPrintOptions options) {
    }

    public int getPageCount() {
        return 1;
    }

    /** Width and height of a page in points. */
    public float[] getPageSize(int pageIndex) {
        if (pageIndex < 0 || pageIndex >= getPageCount())
            throw new IllegalArgumentException("No page " + pageIndex);
        return new float[] { 612, 792 };
    }

    /** Paints the page into the graphics, whose transform maps 96 units to an inch. */
    public void toImage(int pageIndex, Graphics2D g) {
        float[] size = getPageSize(pageIndex);
        g.setColor(Color.WHITE);
        g.fill(new java.awt.geom.Rectangle2D.Float(0, 0, size[0] / 72 * 96, size[1] / 72 * 96));
    }
}
