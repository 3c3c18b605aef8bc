package daltetec.edoc;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Path;

import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import scanclient.util.FileType;

/**
 * Icon lookup of electronic-document pages: by the MIME type of the file type first, then by the
 * extension, then the generic icon; a file's type is detected from its content.
 */
class EDocIconsTest {

    static byte[] icon(String name) throws Exception {
        try (InputStream in = EDocIcons.class.getResourceAsStream("resources/" + name + ".png")) {
            assertNotNull(in, name + ".png is shipped");
            return in.readAllBytes();
        }
    }

    @Test
    void pngDataPerFileTypeAndExtension() throws Exception {
        // the legacy and OpenXML forms share one icon
        assertArrayEquals(icon("doc"), EDocIcons.getPngData(FileType.DOCX, "docx"));
        // the type decides before the extension
        assertArrayEquals(icon("xls"), EDocIcons.getPngData(FileType.XLSX, "pdf"));
        assertArrayEquals(icon("tiff"), EDocIcons.getPngData(FileType.TIF, "tif"));
        // types without an icon of their own go by the extension, in any case
        assertArrayEquals(icon("msg"), EDocIcons.getPngData(FileType.MSG, "MSG"));
        assertArrayEquals(icon("html"), EDocIcons.getPngData(FileType.UNKNOWN, "html"));
        assertArrayEquals(icon("generic"), EDocIcons.getPngData(FileType.EML, "eml"));
        assertEquals("msg", EDocIcons.getIconNameForMimeTypeAndExtension(null, "MSG"));
    }

    @Test
    void everyIconIsShippedAsAnImage() throws Exception {
        for (String name : "generic pdf jpg png tiff bmp gif zip wav avi doc ppt xls psd txt css dll eps html mp3 msg".split(" "))
            assertNotNull(javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(icon(name))), name);
    }

    @Test
    void legacyOfficeContainerTakesItsSubtypeFromTheExtension(@TempDir Path dir) throws Exception {
        // an OLE2 container that its entries do not identify
        File f = dir.resolve("upload.bin").toFile();
        try (POIFSFileSystem fs = new POIFSFileSystem(); OutputStream out = new FileOutputStream(f)) {
            fs.createDocument(new java.io.ByteArrayInputStream(new byte[] { 1, 2, 3 }), "Data");
            fs.writeFilesystem(out);
        }
        assertEquals(FileType.OLECF, FileType.detect(f));
        assertImageEquals(EDocIcons.getBufferedImage(FileType.PPTX, "pptx"), EDocIcons.getBufferedImage(f, "pptx"));
        assertImageEquals(EDocIcons.getBufferedImage(FileType.UNKNOWN, "zzz"), EDocIcons.getBufferedImage(f, "zzz"));
    }

    static void assertImageEquals(java.awt.image.BufferedImage a, java.awt.image.BufferedImage b) {
        assertEquals(a.getWidth(), b.getWidth());
        for (int y = 0; y < a.getHeight(); y++)
            for (int x = 0; x < a.getWidth(); x++)
                assertEquals(a.getRGB(x, y), b.getRGB(x, y));
    }
}
