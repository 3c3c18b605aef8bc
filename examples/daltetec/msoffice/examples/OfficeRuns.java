/*
 * Makes a DOCX, an e-mail and a password-protected XLSX in a work folder, then runs one
 * conversion, decryption or launcher call on them after another and reports how far each gets.
 * Each call goes through run, which prints either the returned value or the exception chain with
 * the first daltetec frame of each link, so one failing job does not stop the next. The PageEDoc
 * and icon checks at the end run outside run, so an exception there ends main.
 */
package daltetec.msoffice.examples;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.poi.openxml4j.opc.OPCPackage;
import org.apache.poi.poifs.crypt.EncryptionInfo;
import org.apache.poi.poifs.crypt.EncryptionMode;
import org.apache.poi.poifs.crypt.Encryptor;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.apache.poi.xwpf.usermodel.XWPFDocument;

import com.miriria.tc.model.object.PageOrientation;
import com.miriria.tc.model.object.PageSize;

import scanclient.model.PageEDoc;
import scanclient.util.FileType;
import scanclient.util.FileUtils;

import daltetec.edoc.EDocIcons;
import daltetec.msoffice.ContProcessor;
import daltetec.msoffice.DocProcessor;
import daltetec.msoffice.PaginationOptions;

/**
 * Runs the Office / e-mail jobs once each on files made here and prints where each one stops:
 * DocProcessor.getDocAsPDF on a DOCX, ContProcessor.getDocAsPDF on an EML, Office decryption of a
 * password-protected XLSX through FileUtils' decrypt dispatch (ServiceLoader provider
 * FileDecrypterImpl), ConvUtils.main, a PageEDoc showing its icon, and the file-type icons of EDocIcons.
 * Run: java -cp classes:src/main/resources:... daltetec.msoffice.examples.OfficeRuns [workdir]
 */
public class OfficeRuns {

    public static void main(String[] args) throws Exception {
        // Without an argument a fresh temporary folder is used; mkdirs creates a given path that
        // does not exist yet.
        File dir = args.length > 0 ? new File(args[0]) : Files.createTempDirectory("officeruns").toFile();
        dir.mkdirs();
        File docx = docx(new File(dir, "letter.docx"));
        File eml = eml(new File(dir, "note.eml"));
        File xlsx = encryptedXlsx(new File(dir, "plain.xlsx"), new File(dir, "secret.xlsx"), "s3cret");

        // The output PDF is written next to its input in the work folder; null is passed for the
        // third argument.
        run("DocProcessor.getDocAsPDF(letter.docx)",
                () -> new DocProcessor().getDocAsPDF(docx, FileType.DOCX, null, new File(dir, "letter.pdf")));
        // the pagination options (A4 portrait) are made first; they fail on their own, so the
        // processor is also run without them to see how far it gets
        run("new PaginationOptions(A4, PORTRAIT)", () -> new PaginationOptions(PageSize.A4, PageOrientation.PORTRAIT));
        run("ContProcessor.getDocAsPDF(note.eml)",
                () -> new ContProcessor().getDocAsPDF(eml, FileType.EML, null, new File(dir, "note.pdf"), null));
        run("FileUtils.decryptFile(secret.xlsx)", () -> {
            // The password travels as the UTF-8 bytes of the same string encryptedXlsx encrypted
            // with, and the file type is detected from the file with "xlsx" given as extension.
            FileUtils.decryptFile(xlsx, FileType.detect(xlsx, "xlsx"), xlsx.getName(), new File(dir, "decrypted.xlsx"),
                    "s3cret".getBytes(StandardCharsets.UTF_8));
            return "decrypted";
        });
        run("ConvUtils.main", () -> {
            // ConvUtils is package-private; its main is called the way the launcher would
            java.lang.reflect.Method main = Class.forName("daltetec.msoffice.ConvUtils").getMethod("main", String[].class);
            main.setAccessible(true);
            main.invoke(null, (Object) new String[0]);
            return "done (prints nothing)";
        });
        PageEDoc page = new PageEDoc();
        page.setFileName(docx.getAbsolutePath());
        BufferedImage shown = page.getImage();
        System.out.printf("PageEDoc(letter.docx) shows a %dx%d icon, detected type %s%n", shown.getWidth(),
                shown.getHeight(), page.getFileType());
        for (FileType t : FileType.values()) {
            // Each type's icon is fetched with its MIME type's default extension, both as an image
            // and as PNG bytes.
            String ext = t.getMimeType().getDefaultExt();
            BufferedImage icon = EDocIcons.getBufferedImage(t, ext);
            byte[] png = EDocIcons.getPngData(t, ext);
            System.out.printf("icon %-7s ext=%-4s -> %dx%d, %d PNG bytes%n", t, ext, icon.getWidth(), icon.getHeight(),
                    png.length);
        }
    }

    interface Job {
        Object run() throws Exception;
    }

    /**
     * Catches Throwable, not only Exception, so errors such as a missing class are also reported
     * as a stop instead of ending main.
     */
    static void run(String name, Job job) {
        try {
            System.out.println(name + ": " + job.run());
        } catch (Throwable t) {
            System.out.println(name + ": STOPS with " + t);
            // Walks the cause chain; for each link it prints only the first stack frame from a
            // daltetec class, the point where that project's code gave up.
            for (Throwable c = t; c != null; c = c.getCause()) {
                if (c != t)
                    System.out.println("    caused by " + c);
                for (StackTraceElement e : c.getStackTrace())
                    if (e.getClassName().startsWith("daltetec.")) {
                        System.out.println("      at " + e);
                        break;
                    }
            }
        }
    }

    static File docx(File f) throws IOException {
        // Both resources close in reverse order after write, so the file is complete when it is
        // returned.
        try (XWPFDocument doc = new XWPFDocument(); OutputStream out = new FileOutputStream(f)) {
            doc.createParagraph().createRun().setText("Invoice 4711, total 12.50 EUR");
            doc.write(out);
        }
        return f;
    }

    static File eml(File f) throws IOException {
        // CRLF line ends and the empty line between headers and body make a minimal RFC 5322
        // message with a plain UTF-8 body.
        Files.write(f.toPath(), ("From: sender@example.com\r\nTo: office@example.com\r\nSubject: Invoice 4711\r\n"
                + "MIME-Version: 1.0\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\nTotal 12.50 EUR\r\n")
                .getBytes(StandardCharsets.UTF_8));
        return f;
    }

    static File encryptedXlsx(File plain, File f, String password) throws Exception {
        try (XSSFWorkbook wb = new XSSFWorkbook(); OutputStream out = new FileOutputStream(plain)) {
            wb.createSheet("Invoice").createRow(0).createCell(0).setCellValue("Total 12.50 EUR");
            wb.write(out);
        }
        try (POIFSFileSystem fs = new POIFSFileSystem()) {
            // Agile encryption stores the package inside an OLE2 (POIFS) container;
            // confirmPassword has to come before getDataStream.
            EncryptionInfo info = new EncryptionInfo(EncryptionMode.agile);
            Encryptor enc = info.getEncryptor();
            enc.confirmPassword(password);
            // The encrypted data stream is closed by this inner try before writeFilesystem runs;
            // closing it is what finishes the encrypted package inside fs.
            try (OPCPackage opc = OPCPackage.open(new FileInputStream(plain)); OutputStream os = enc.getDataStream(fs)) {
                opc.save(os);
            }
            try (OutputStream out = new FileOutputStream(f)) {
                fs.writeFilesystem(out);
            }
        }
        return f;
    }
}
