// Stand-in for com.aspose.words.Document (commercial document renderer, not on a public registry).
// Plain stand-in: the document is read, but not laid out; it has one section and one blank page in
// the section's paper size and orientation. Rendering paints the page white, saving writes a PDF of
// blank pages (see com.aspose.StandIn).
package com.aspose.words;

import com.aspose.StandIn;

import java.awt.Color;
import java.awt.Graphics2D;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class Document {
    private final SectionCollection sections = new SectionCollection();

    public Document(String fileName, LoadOptions loadOptions) throws Exception {
        this(StandIn.read(fileName));
    }

    public Document(InputStream stream, LoadOptions loadOptions) throws Exception {
        this(StandIn.read(stream));
    }

    private Document(byte[] data) throws IOException {
        if (data.length == 0)
            throw new IOException("Empty document");
        sections.sections.add(new Section());
    }

    public SectionCollection getSections() {
        return sections;
    }

    public int getPageCount() {
        return 1;
    }

    public PageInfo getPageInfo(int pageIndex) {
        if (pageIndex < 0 || pageIndex >= getPageCount())
            throw new IllegalArgumentException("No page " + pageIndex);
        float[] size = sections.sections.get(0).getPageSetup().size();
        return new PageInfo(size[0], size[1]);
    }

    /** Paints the (blank) page into the given rectangle. */
    public void renderToSize(int pageIndex, Graphics2D g, float x, float y, float width, float height) {
        getPageInfo(pageIndex);
        g.setColor(Color.WHITE);
        g.fill(new java.awt.geom.Rectangle2D.Float(x, y, width, height));
    }

    public void save(String fileName, PdfSaveOptions options) throws IOException {
        List<float[]> pages = new ArrayList<>();
        int end = (int) Math.min(getPageCount(), (long) options.getPageIndex() + options.getPageCount());
        for (int i = options.getPageIndex(); i < end; i++) {
            PageInfo pi = getPageInfo(i);
            pages.add(new float[] { pi.getWidthInPoints(), pi.getHeightInPoints() });
        }
        StandIn.writeBlankPdf(fileName, pages);
    }
}
