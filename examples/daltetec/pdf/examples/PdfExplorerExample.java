/*
 * Creates three sample PDFs in a work directory and prints what PdfExplorer reports for each: the
 * document flags and, per page, image-only state, searchable and visible text, image count and
 * size. The encrypted file is opened first with an empty password, which is expected to fail with
 * InvalidPasswordException, and then with its user password.
 */
package daltetec.pdf.examples;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;

import daltetec.pdf.PdfExplorer;
import daltetec.pdf.PdfPageInfo;

/**
 * Inspects a text PDF, an image-only PDF and a password-protected PDF made here, the way the Box
 * crawler does when skip-text-pdf is set: page count and per page image-only / visible text /
 * image count / size.
 * Run: java -cp ... daltetec.pdf.examples.PdfExplorerExample [workdir]
 */
public class PdfExplorerExample {

    public static void main(String[] args) throws IOException {
        File dir = args.length > 0 ? new File(args[0]) : Files.createTempDirectory("pdfexplorer").toFile();
        dir.mkdirs();
        File text = SamplePdfs.textPdf(new File(dir, "text.pdf"), new String[]{"Invoice 4711", "Total 12.50 EUR"});
        File image = SamplePdfs.imageOnlyPdf(new File(dir, "image-only.pdf"), text, 150);
        File secret = SamplePdfs.encryptedPdf(new File(dir, "secret.pdf"), text, "s3cret");

        // A null password is passed for the two unencrypted files.
        print(text, null);
        print(image, null);
        try {
            print(secret, "");
        } catch (InvalidPasswordException e) {
            System.out.println(secret.getName() + ": needs a password (" + e.getMessage() + ")");
        }
        print(secret, "s3cret");
    }

    static void print(File f, String password) throws IOException {
        // try-with-resources closes the explorer even when a page query throws; an
        // InvalidPasswordException from the constructor propagates to main.
        try (PdfExplorer pe = new PdfExplorer(f, password)) {
            System.out.printf("%s: pages=%d encrypted=%b signed=%b acroForm=%b%n", f.getName(), pe.getPageCount(),
                    pe.isEncrypted(), pe.isSigned(), pe.isAcroForm());
            for (int i = 0; i < pe.getPageCount(); i++) {
                PdfPageInfo pi = pe.getPdfPageInfo(i);
                // Page indexes run from 0 up to getPageCount minus one, and the size gets a px
                // suffix only when the page image can be extracted without rendering.
                System.out.printf("  page %d: imageOnly=%s searchable=%b visibleText=%b images=%d size=%dx%d%s phys=%.2fx%.2f in%n",
                        i, pi.isImageOnly(), pi.isSearchablePdfPage(), pi.isHasVisibleText(), pi.getImageCount(),
                        pi.getWidth(), pi.getHeight(), pi.isImageCanBeExtractedWithoutRendering() ? " px" : "",
                        pi.getPhysicalWidth(), pi.getPhysicalHeight());
            }
        }
    }
}
