// Stand-in for com.aspose.words.PdfSaveOptions (commercial): which pages are saved; format and
// compliance codes are kept but not acted on.
package com.aspose.words;

public class PdfSaveOptions {
    private int saveFormat = 40;
    private int compliance;
    private int pageIndex;
    private int pageCount = Integer.MAX_VALUE;

    public void setSaveFormat(int saveFormat) {
        this.saveFormat = saveFormat;
    }

    public void setCompliance(int compliance) {
        this.compliance = compliance;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }
}
