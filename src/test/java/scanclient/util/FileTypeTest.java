/*
 * Writes small files with chosen names and contents into a temporary directory and checks that
 * FileType.detect classifies them by content. PDF, TIFF and JPEG are told by their magic bytes.
 * OLE2 and ZIP containers are told by the entries they hold, and mail by a header-block check. The
 * file name only refines an OLE2 container whose entries are inconclusive. The helpers build OLE2
 * files with POI and ZIPs with java.util.zip, so each case holds exactly the entries it needs.
 */
package scanclient.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileTypeTest {

    @TempDir
    Path dir;

    private File bytes(String name, byte[] content) throws IOException {
        return Files.write(dir.resolve(name), content).toFile();
    }

    /**
     * Writes an OLE2 container holding a single 600-byte zero stream under the given entry name.
     */
    private File ole2(String name, String entry) throws IOException {
        File f = dir.resolve(name).toFile();
        try (POIFSFileSystem fs = new POIFSFileSystem(); FileOutputStream out = new FileOutputStream(f)) {
            fs.createDocument(new ByteArrayInputStream(new byte[600]), entry);
            fs.writeFilesystem(out);
        }
        return f;
    }

    /**
     * Each named entry gets one byte of content, so only the entry names can matter.
     */
    private File zip(String name, String... entries) throws IOException {
        File f = dir.resolve(name).toFile();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(f))) {
            for (String e : entries) {
                out.putNextEntry(new ZipEntry(e));
                out.write(1);
                out.closeEntry();
            }
        }
        return f;
    }

    @Test
    void magicBytesDecideAndTheNameDoesNot() throws Exception {
        // The PDF marker is found after a leading junk line, and the .tif name is ignored.
        assertEquals(FileType.PDF, FileType.detect(bytes("a.tif", "junk\n%PDF-1.7\n".getBytes(StandardCharsets.US_ASCII))));
        // Both TIFF byte orders are recognised: big-endian MM 0 42 and, on the next line,
        // little-endian II 42 0.
        assertEquals(FileType.TIF, FileType.detect(bytes("b.pdf", new byte[] { 'M', 'M', 0, 42, 0, 0, 0, 8 })));
        assertEquals(FileType.TIF, FileType.detect(bytes("c", new byte[] { 'I', 'I', 42, 0, 8, 0, 0, 0 })));
        assertEquals(FileType.JPEG, FileType.detect(bytes("d.png", new byte[] { (byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0 })));
        // Plain text stays UNKNOWN despite its .pdf extension.
        assertEquals(FileType.UNKNOWN, FileType.detect(bytes("e.pdf", "just text".getBytes(StandardCharsets.US_ASCII))));
        File zip = dir.resolve("f.zip").toFile();
        byte[] pdf = "%PDF-1.7\n".getBytes(StandardCharsets.US_ASCII);
        // A STORED entry must have its size and CRC set before putNextEntry. The PDF bytes then
        // lie uncompressed inside the archive, yet the result is still ZIP.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            ZipEntry stored = new ZipEntry("a.pdf");
            stored.setMethod(ZipEntry.STORED);
            stored.setSize(pdf.length);
            CRC32 crc = new CRC32();
            crc.update(pdf);
            stored.setCrc(crc.getValue());
            out.putNextEntry(stored);
            out.write(pdf);
        }
        assertEquals(FileType.ZIP, FileType.detect(zip), "a ZIP whose first entry is a stored PDF");
        assertEquals("tif", FileType.TIF.getMimeType().getDefaultExt());
    }

    @Test
    void officeContainersAreToldByTheirEntriesAndTheExtensionOnlyRefinesAnUnknownOle2() throws Exception {
        // The stream name decides, so WordDocument gives DOC inside x.xls and Workbook gives XLS
        // inside x.doc.
        assertEquals(FileType.DOC, FileType.detect(ole2("x.xls", "WordDocument")));
        assertEquals(FileType.XLS, FileType.detect(ole2("x.doc", "Workbook")));
        // an encrypted OpenXML file: its own extension tells the subtype
        assertEquals(FileType.XLSX, FileType.detect(ole2("secret.xlsx", "EncryptedPackage")));
        // With an extension that says nothing, an encrypted package is only the generic OLECF.
        assertEquals(FileType.OLECF, FileType.detect(ole2("secret.bin", "EncryptedPackage")));
        // With no extension on the file, the second argument supplies the subtype.
        assertEquals(FileType.DOCX, FileType.detect(ole2("secret", "EncryptedPackage"), "DOCX"));

        // A content-types part plus xl/workbook.xml makes XLSX even under a .zip name.
        assertEquals(FileType.XLSX, FileType.detect(zip("a.zip", "[Content_Types].xml", "xl/workbook.xml")));
        // Without the content-types part, word/document.xml alone leaves a .docx-named file as a
        // plain ZIP.
        assertEquals(FileType.ZIP, FileType.detect(zip("b.docx", "word/document.xml")));
        assertEquals(true, FileType.isSupportedMSODocument(FileType.XLSX));
        assertEquals(false, FileType.isSupportedMSODocument(FileType.OLECF));
    }

    @Test
    void mailNeedsAHeaderBlockWithFromAndDateSubjectOrReceived() throws Exception {
        // CRLF line ends and a folded continuation line still form a valid header block with From
        // and Subject.
        assertEquals(FileType.EML, FileType.detect(bytes("m", ("From: a@example.org\r\nSubject: hi\r\n  folded\r\n\r\nbody")
                .getBytes(StandardCharsets.US_ASCII))));
        // From with only To beside it is not enough to count as mail.
        assertEquals(FileType.UNKNOWN, FileType.detect(bytes("n", "From: a@example.org\nTo: b@example.org\n\nbody"
                .getBytes(StandardCharsets.US_ASCII))));
        // A line without a header name inside the block makes the file UNKNOWN even though From
        // and Subject are present.
        assertEquals(FileType.UNKNOWN, FileType.detect(bytes("o", "From: a\nSubject: x\nnot a header\n\nbody"
                .getBytes(StandardCharsets.US_ASCII))));
    }
}
