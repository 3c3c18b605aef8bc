/*
 * Stand-in part (replaces the document intake of the Google and Azure recognition services): the
 * pages of a submitted file, image files through PageText, PDF files rendered with PDFBox.
 */
package standin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.ImageType;
import org.apache.pdfbox.rendering.PDFRenderer;

final class DocPages {

    static final int PDF_DPI = 150;

    private DocPages() {
    }

    static boolean isPdf(byte[] file) {
        return file.length > 4 && file[0] == '%' && file[1] == 'P' && file[2] == 'D' && file[3] == 'F';
    }

    /** the pages of an image or PDF file; PDF pages rendered at PDF_DPI */
    static List<PageText.Page> read(byte[] file) throws IOException {
        if (!isPdf(file))
            return PageText.readPages(file);
        List<PageText.Page> pages = new ArrayList<>();
        try (PDDocument doc = PDDocument.load(file)) {
            PDFRenderer r = new PDFRenderer(doc);
            for (int i = 0; i < doc.getNumberOfPages(); i++) {
                PageText.Page p = new PageText.Page();
                p.image = r.renderImageWithDPI(i, PDF_DPI, ImageType.RGB);
                p.dpiX = p.dpiY = PDF_DPI;
                pages.add(p);
            }
        }
        return pages;
    }
}
