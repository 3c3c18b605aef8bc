// Shared part of the plain stand-ins for the commercial Aspose document libraries (Words, Cells,
// Slides, Diagram, Email), which no public registry serves. Own code, not part of the replaced API:
// reads documents, tells Office formats apart by their container (OLE2 entry names or OOXML part
// folders, through Apache POI) and writes PDFs of blank pages with PDFBox. The stand-ins do not lay
// out or draw document content: every page they render or save is blank, in the document's page size.
package com.aspose;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;

public final class StandIn {

    private StandIn() {
    }

    public static byte[] read(String path) throws IOException {
        return Files.readAllBytes(Paths.get(path));
    }

    /** Reads the whole stream; a stream that supports mark is reset to where it was. */
    public static byte[] read(InputStream in) throws IOException {
        if (in.markSupported())
            in.mark(Integer.MAX_VALUE);
        byte[] data = in.readAllBytes();
        if (in.markSupported())
            in.reset();
        return data;
    }

    /**
     * @return "doc", "xls", "ppt", "vsd", "msg", "docx", "xlsx", "pptx" or "vsdx"; null when the data
     *         is none of them.
     */
    public static String kind(byte[] data) {
        try {
            if (data.length > 8 && (data[0] & 0xff) == 0xD0 && (data[1] & 0xff) == 0xCF && data[2] == 0x11) {
                try (POIFSFileSystem fs = new POIFSFileSystem(new ByteArrayInputStream(data))) {
                    Set<String> names = fs.getRoot().getEntryNames();
                    if (names.contains("WordDocument"))
                        return "doc";
                    if (names.contains("Workbook") || names.contains("Book"))
                        return "xls";
                    if (names.contains("PowerPoint Document"))
                        return "ppt";
                    if (names.contains("VisioDocument"))
                        return "vsd";
                    if (names.contains("__properties_version1.0"))
                        return "msg";
                }
            } else if (data.length > 4 && data[0] == 'P' && data[1] == 'K') {
                try (ZipInputStream zin = new ZipInputStream(new ByteArrayInputStream(data))) {
                    for (ZipEntry e; (e = zin.getNextEntry()) != null;) {
                        String n = e.getName();
                        if (n.startsWith("word/"))
                            return "docx";
                        if (n.startsWith("xl/"))
                            return "xlsx";
                        if (n.startsWith("ppt/"))
                            return "pptx";
                        if (n.startsWith("visio/"))
                            return "vsdx";
                    }
                }
            }
        } catch (IOException e) {
            // not a readable container: unknown
        }
        return null;
    }

    /** Writes a PDF with one blank page per size (width, height in points). */
    public static void writeBlankPdf(String path, List<float[]> pageSizes) throws IOException {
        try (PDDocument doc = new PDDocument()) {
            for (float[] size : pageSizes)
                doc.addPage(new PDPage(new PDRectangle(size[0], size[1])));
            doc.save(path);
        }
    }
}
