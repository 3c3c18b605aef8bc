// Stand-in for com.aspose.cells.Workbook (commercial, not on a public registry). Plain stand-in: the
// workbook is opened with Apache POI (which also decrypts it with the password) only to learn its
// sheet names; cells are not laid out. Saving writes a PDF with one blank page per sheet page (see
// SheetRender and com.aspose.StandIn).
package com.aspose.cells;

import com.aspose.StandIn;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.ss.usermodel.WorkbookFactory;

public class Workbook {
    private final WorksheetCollection worksheets = new WorksheetCollection();

    public Workbook(String fileName, LoadOptions options) throws Exception {
        try (InputStream in = new FileInputStream(fileName)) {
            load(in, options);
        }
    }

    public Workbook(InputStream stream, LoadOptions options) throws Exception {
        load(new ByteArrayInputStream(StandIn.read(stream)), options);
    }

    private void load(InputStream in, LoadOptions options) throws Exception {
        try (org.apache.poi.ss.usermodel.Workbook wb = WorkbookFactory.create(in, options.password)) {
            for (int i = 0; i < wb.getNumberOfSheets(); i++)
                worksheets.sheets.add(new Worksheet(wb.getSheetName(i)));
        }
    }

    public WorksheetCollection getWorksheets() {
        return worksheets;
    }

    public void save(String fileName, PdfSaveOptions options) throws IOException {
        List<float[]> pages = new ArrayList<>();
        for (Worksheet ws : worksheets.sheets) {
            SheetRender sr = new SheetRender(ws, new ImageOrPrintOptions());
            for (int p = 0; p < sr.getPageCount(); p++)
                pages.add(sr.getPageSize(p));
        }
        int from = Math.min(options.pageIndex, pages.size());
        int to = (int) Math.min(pages.size(), (long) from + options.pageCount);
        StandIn.writeBlankPdf(fileName, pages.subList(from, to));
    }
}
