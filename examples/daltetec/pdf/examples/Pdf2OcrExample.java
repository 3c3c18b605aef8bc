package daltetec.pdf.examples;

import java.io.File;
import java.nio.file.Files;

import daltetec.model.ocr.OcrPage;
import daltetec.model.ocr.OcrPageInfo;
import daltetec.model.ocr.OcrWord;
import daltetec.pdf.Pdf2Ocr;

/**
 * Turns a text PDF into the OCR model: words with their relative boxes and language ids.
 * Run: java -cp ... daltetec.pdf.examples.Pdf2OcrExample [file.pdf]
 */
public class Pdf2OcrExample {

    public static void main(String[] args) throws Exception {
        File pdf = args.length > 0 ? new File(args[0])
                : SamplePdfs.textPdf(Files.createTempFile("text", ".pdf").toFile(), new String[]{"Invoice 4711", "Total 12.50 EUR"});
        int n = 0;
        for (OcrPageInfo opi : new Pdf2Ocr().getData(pdf, null)) {
            OcrPage page = opi.getOcrPage();
            System.out.printf("page %d: %dx%d px at %.0f dpi%n", ++n, page.getWidth(), page.getHeight(), page.getDpiX());
            for (OcrWord w : page.getWords()) {
                System.out.printf("  '%s' box=%s lang=%d%n", w.getAsString(false), w.getbBox(), w.getEffectiveLanguage());
            }
        }
    }
}
