// Stand-in for com.aspose.cells.PdfSaveOptions (commercial): which pages are saved; format and
// compliance codes are kept but not acted on.
package com.aspose.cells;

public class PdfSaveOptions {
    private final int saveFormat;
    private int compliance;
    int pageIndex;
    int pageCount = Integer.MAX_VALUE;

    public PdfSaveOptions(int saveFormat) {
        this.saveFormat = saveFormat;
    }

    public void setCompliance(int compliance) {
        this.compliance = compliance;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }
}
