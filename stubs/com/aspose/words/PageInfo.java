// Stand-in for com.aspose.words.PageInfo (commercial): size of a page in points.
package com.aspose.words;

import java.awt.Dimension;

public class PageInfo {
    private final float width;
    private final float height;

    PageInfo(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public float getWidthInPoints() {
        return width;
    }

    public float getHeightInPoints() {
        return height;
    }

    /** Size in pixels at the given zoom and resolution. */
    public Dimension getSizeInPixels(float scale, float dpi) {
        return new Dimension(Math.round(width / 72f * dpi * scale), Math.round(height / 72f * dpi * scale));
    }
}
