/*
 * Checks that an electronic-document page shows the icon for the file type detected from the
 * file's content, and falls back to the lower-cased extension when the type is unknown. Images are
 * compared pixel by pixel, because the page and EDocIcons return separate image objects.
 */
package scanclient.model;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import scanclient.util.FileType;

import daltetec.edoc.EDocIcons;

/**
 * An electronic-document page shows the icon of its file's detected type, or of its extension.
 */
class PageEDocTest {

    static PageEDoc page(File f) {
        PageEDoc p = new PageEDoc();
        p.setFileName(f.getAbsolutePath());
        return p;
    }

    @Test
    void showsTheIconOfItsFileType(@TempDir Path dir) throws Exception {
        // The name ends in .bin but the content starts with a PDF header, so the PDF icon and
        // FileType.PDF both come from the content.
        File pdf = dir.resolve("scan.bin").toFile();
        Files.write(pdf.toPath(), "%PDF-1.4\n%%EOF\n".getBytes("US-ASCII"));
        PageEDoc p = page(pdf);
        assertPixelsEqual(EDocIcons.getBufferedImage(FileType.PDF, "pdf"), p.getImage());
        assertEquals(FileType.PDF, p.getFileType());

        // Three arbitrary bytes give FileType.UNKNOWN. The expected icon uses the extension "msg",
        // lower-cased from ".MSG", and getCompatibleImage must match it too.
        File msg = dir.resolve("mail.MSG").toFile();
        Files.write(msg.toPath(), new byte[] { 1, 2, 3 });
        assertPixelsEqual(EDocIcons.getBufferedImage(FileType.UNKNOWN, "msg"), page(msg).getCompatibleImage());
    }

    /**
     * The sizes are compared first, so the pixel loops cannot run outside b.
     */
    static void assertPixelsEqual(BufferedImage a, BufferedImage b) {
        assertEquals(a.getWidth(), b.getWidth());
        assertEquals(a.getHeight(), b.getHeight());
        for (int y = 0; y < a.getHeight(); y++)
            for (int x = 0; x < a.getWidth(); x++)
                assertEquals(a.getRGB(x, y), b.getRGB(x, y));
    }
}
