package daltetec.msoffice;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ServiceLoader;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import scanclient.util.FileUtils;

/**
 * The Office decrypter is found by FileUtils' decrypt dispatch through ServiceLoader, and takes
 * Office documents (not e-mails) that carry an Office extension. Its encryption check and
 * decryption go through MSOfficeUtils_POI, whose strings are hidden and which fails at class
 * initialisation, so they are not run here.
 */
class FileDecrypterImplTest {

    @Test
    void registeredProviderTakesOfficeFilesWithOfficeExtension(@TempDir Path dir) throws Exception {
        FileUtils.FileDecrypter d = ServiceLoader.load(FileUtils.FileDecrypter.class).stream()
                .map(ServiceLoader.Provider::get).filter(p -> p instanceof FileDecrypterImpl).findFirst()
                .orElseThrow(() -> new AssertionError("FileDecrypterImpl is not registered"));

        File xlsx = dir.resolve("book.xlsx").toFile();
        try (XSSFWorkbook wb = new XSSFWorkbook(); OutputStream out = new FileOutputStream(xlsx)) {
            wb.createSheet("Sheet1");
            wb.write(out);
        }
        assertTrue(d.supportsFile(xlsx));
        File renamed = dir.resolve("book.dat").toFile();
        Files.copy(xlsx.toPath(), renamed.toPath());
        assertFalse(d.supportsFile(renamed));

        File eml = dir.resolve("note.doc").toFile();
        Files.write(eml.toPath(), "From: a@example.com\r\nSubject: x\r\n\r\nbody\r\n".getBytes("UTF-8"));
        assertFalse(d.supportsFile(eml));
        assertFalse(d.supportsFile(null));
    }
}
