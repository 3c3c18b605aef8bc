package daltetec.pdf.examples;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import daltetec.model.ocr.OcrPage;
import daltetec.model.ocr.OcrPageInfo;
import daltetec.pdf.Pdf2Ocr;
import daltetec.pdf.PdfEngOpts;
import daltetec.pdf.PdfGen;

/**
 * Merges two PDFs with PdfGen.mergePDFs, then lays OCR text (taken from the text PDF the scan was
 * made of) invisibly over an image-only PDF with PdfGen.overlayOcrData and reads it back.
 * Run: java -cp ... daltetec.pdf.examples.PdfMergeOverlayExample [workdir]
 */
public class PdfMergeOverlayExample {

    public static void main(String[] args) throws Exception {
        File dir = args.length > 0 ? new File(args[0]) : Files.createTempDirectory("pdfmerge").toFile();
        dir.mkdirs();
        File a = SamplePdfs.textPdf(new File(dir, "a.pdf"), new String[]{"First document"});
        File b = SamplePdfs.textPdf(new File(dir, "b.pdf"), new String[]{"Second document"}, new String[]{"Second, page two"});
        File merged = new File(dir, "merged.pdf");
        PdfGen.mergePDFs(Arrays.asList(a, b), merged);
        System.out.println("Merged " + merged + ": " + new Pdf2Ocr().getData(merged, null).size() + " pages");

        File scan = SamplePdfs.imageOnlyPdf(new File(dir, "scan.pdf"), b, 150);
        List<OcrPage> ocr = new ArrayList<>();
        for (OcrPageInfo opi : new Pdf2Ocr().getData(b, null)) {
            ocr.add(opi.getOcrPage());
        }
        File searchable = new File(dir, "scan-searchable.pdf");
        PdfGen.overlayOcrData(scan.getPath(), searchable.getPath(), ocr, new PdfEngOpts(null));
        for (OcrPageInfo opi : new Pdf2Ocr().getData(searchable, null)) {
            System.out.println("Overlay text: " + opi.getOcrPage().getAsString().trim());
        }
    }
}
