package scanclient.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.poi.poifs.filesystem.POIFSFileSystem;

/**
 * A file's type told from its content (magic bytes, the entries of OLE2 and ZIP containers, mail
 * headers); the name's extension only picks the subtype of an OLE2 container whose content does
 * not tell it (e.g. an encrypted .docx).
 */
public enum FileType {
    UNKNOWN(MimeType.UNKNOWN),
    PDF(MimeType.PDF),
    TIF(MimeType.TIF),
    JPEG(MimeType.JPEG),
    PNG(MimeType.PNG),
    BMP(MimeType.BMP),
    GIF(MimeType.GIF),
    PSD(MimeType.PSD),
    ZIP(MimeType.ZIP),
    WAV(MimeType.WAV),
    AVI(MimeType.AVI),
    /** OLE2 compound file whose entries name no known document (legacy Office container). */
    OLECF(MimeType.OLECF),
    DOC(MimeType.DOC),
    DOCX(MimeType.DOCX),
    XLS(MimeType.XLS),
    XLSX(MimeType.XLSX),
    PPT(MimeType.PPT),
    PPTX(MimeType.PPTX),
    VSD(MimeType.VSD),
    VSDX(MimeType.VSDX),
    MSG(MimeType.MSG),
    EML(MimeType.EML);

    public enum MimeType {
        UNKNOWN("application/octet-stream", ""),
        PDF("application/pdf", "pdf"),
        TIF("image/tiff", "tif"),
        JPEG("image/jpeg", "jpg"),
        PNG("image/png", "png"),
        BMP("image/bmp", "bmp"),
        GIF("image/gif", "gif"),
        PSD("image/vnd.adobe.photoshop", "psd"),
        ZIP("application/zip", "zip"),
        WAV("audio/wav", "wav"),
        AVI("video/x-msvideo", "avi"),
        TXT("text/plain", "txt"),
        OLECF("application/x-ole-storage", ""),
        DOC("application/msword", "doc"),
        DOCX("application/vnd.openxmlformats-officedocument.wordprocessingml.document", "docx"),
        XLS("application/vnd.ms-excel", "xls"),
        XLSX("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", "xlsx"),
        PPT("application/vnd.ms-powerpoint", "ppt"),
        PPTX("application/vnd.openxmlformats-officedocument.presentationml.presentation", "pptx"),
        VSD("application/vnd.visio", "vsd"),
        VSDX("application/vnd.ms-visio.drawing", "vsdx"),
        MSG("application/vnd.ms-outlook", "msg"),
        EML("message/rfc822", "eml");

        private final String value;
        private final String defaultExt;

        MimeType(String value, String defaultExt) {
            this.value = value;
            this.defaultExt = defaultExt;
        }

        public String getValue() {
            return value;
        }

        /** Extension without the dot; "" when the type has none. */
        public String getDefaultExt() {
            return defaultExt;
        }
    }

    /** MIME types of the documents the Office and mail converters take. */
    public static final List<MimeType> SUPPORTED_MSOFFICE_MIMETYPES = Collections.unmodifiableList(Arrays.asList(
            MimeType.DOC, MimeType.DOCX, MimeType.XLS, MimeType.XLSX, MimeType.PPT, MimeType.PPTX,
            MimeType.VSD, MimeType.VSDX, MimeType.MSG, MimeType.EML));

    private static final int HEAD_SIZE = 8192;

    private final MimeType mimeType;

    FileType(MimeType mimeType) {
        this.mimeType = mimeType;
    }

    public MimeType getMimeType() {
        return mimeType;
    }

    public static boolean isSupportedImage(FileType t) {
        return t == TIF || t == JPEG || t == PNG || t == BMP || t == GIF;
    }

    public static boolean isSupportedMSODocument(FileType t) {
        return t != null && SUPPORTED_MSOFFICE_MIMETYPES.contains(t.mimeType);
    }

    /**
     * As detect(File, String) with the file name's own extension.
     */
    public static FileType detect(File f) throws IOException {
        return detect(f, FileUtils.extractFileExtension(f.getName()));
    }

    /**
     * As detect(File); an OLE2 container the content does not identify gets its subtype from
     * ext (without the dot, any case) when ext names one.
     */
    public static FileType detect(File f, String ext) throws IOException {
        byte[] head = new byte[HEAD_SIZE];
        int n;
        try (InputStream in = new FileInputStream(f)) {
            n = in.readNBytes(head, 0, head.length);
        }
        head = Arrays.copyOf(head, n);

        if (startsWith(head, 0, 'I', 'I', 0x2A, 0) || startsWith(head, 0, 'M', 'M', 0, 0x2A)
                || startsWith(head, 0, 'I', 'I', 0x2B, 0) || startsWith(head, 0, 'M', 'M', 0, 0x2B))
            return TIF;
        if (startsWith(head, 0, 0xFF, 0xD8, 0xFF))
            return JPEG;
        if (startsWith(head, 0, 0x89, 'P', 'N', 'G', 0x0D, 0x0A, 0x1A, 0x0A))
            return PNG;
        if (startsWith(head, 0, 'G', 'I', 'F', '8') && (startsWith(head, 4, '7', 'a') || startsWith(head, 4, '9', 'a')))
            return GIF;
        if (startsWith(head, 0, 'B', 'M') && head.length >= 14)
            return BMP;
        if (startsWith(head, 0, '8', 'B', 'P', 'S'))
            return PSD;
        if (startsWith(head, 0, 'R', 'I', 'F', 'F') && startsWith(head, 8, 'W', 'A', 'V', 'E'))
            return WAV;
        if (startsWith(head, 0, 'R', 'I', 'F', 'F') && startsWith(head, 8, 'A', 'V', 'I', ' '))
            return AVI;
        if (startsWith(head, 0, 0xD0, 0xCF, 0x11, 0xE0, 0xA1, 0xB1, 0x1A, 0xE1)) {
            FileType t = detectOle2(f);
            return t == OLECF && ext != null ? getOLECFSubtype(ext) : t;
        }
        if (startsWith(head, 0, 'P', 'K', 3, 4))
            return detectZip(f);
        // readers accept the PDF header after up to 1 KB of other bytes, so the fixed-offset
        // signatures above go first: a ZIP may hold a stored PDF in its first kilobyte
        if (indexOf(head, "%PDF-", 1024) >= 0)
            return PDF;
        if (isMailHeader(head))
            return EML;
        return UNKNOWN;
    }

    /**
     * The legacy or OpenXML document type an extension names (the types an OLE2 container can
     * hold, the latter when encrypted), or OLECF when it names none.
     */
    public static FileType getOLECFSubtype(String ext) {
        if (ext == null)
            return OLECF;
        switch (ext.toLowerCase(Locale.ROOT)) {
            case "doc": case "dot": return DOC;
            case "xls": case "xlt": return XLS;
            case "ppt": case "pps": case "pot": return PPT;
            case "vsd": case "vss": case "vst": return VSD;
            case "msg": return MSG;
            case "docx": case "docm": case "dotx": case "dotm": return DOCX;
            case "xlsx": case "xlsm": case "xltx": case "xltm": return XLSX;
            case "pptx": case "pptm": case "ppsx": case "potx": return PPTX;
            case "vsdx": case "vsdm": return VSDX;
            default: return OLECF;
        }
    }

    private static FileType detectOle2(File f) throws IOException {
        Set<String> names;
        try (POIFSFileSystem fs = new POIFSFileSystem(f, true)) {
            names = fs.getRoot().getEntryNames();
        } catch (IOException | RuntimeException e) {
            // damaged directory: only the container is known
            return OLECF;
        }
        if (names.contains("WordDocument"))
            return DOC;
        if (names.contains("Workbook") || names.contains("WORKBOOK") || names.contains("Book"))
            return XLS;
        if (names.contains("PowerPoint Document"))
            return PPT;
        if (names.contains("VisioDocument"))
            return VSD;
        for (String name : names)
            if (name.startsWith("__substg1.0_"))
                return MSG;
        return OLECF;
    }

    private static FileType detectZip(File f) throws IOException {
        boolean contentTypes = false;
        FileType office = null;
        try (ZipFile zip = new ZipFile(f)) {
            for (Enumeration<? extends ZipEntry> en = zip.entries(); en.hasMoreElements(); ) {
                String name = en.nextElement().getName();
                if (name.equals("[Content_Types].xml"))
                    contentTypes = true;
                else if (name.startsWith("word/"))
                    office = DOCX;
                else if (name.startsWith("xl/"))
                    office = XLSX;
                else if (name.startsWith("ppt/"))
                    office = PPTX;
                else if (name.startsWith("visio/"))
                    office = VSDX;
            }
        } catch (IOException e) {
            // a damaged archive still counts as ZIP
            return ZIP;
        }
        return contentTypes && office != null ? office : ZIP;
    }

    /**
     * True when the text starts with an RFC 822 header block that has a From field and a Date,
     * Subject or Received field. An mbox "From " line before it is allowed.
     */
    private static boolean isMailHeader(byte[] head) {
        String text = new String(head, StandardCharsets.ISO_8859_1);
        String[] lines = text.split("\r?\n", -1);
        boolean from = false, other = false;
        int i = 0;
        if (lines.length > 0 && lines[0].startsWith("From "))
            i = 1;
        for (int last = lines.length - 1; i < last; i++) {
            String line = lines[i];
            if (line.isEmpty())
                break;
            if (line.charAt(0) == ' ' || line.charAt(0) == '\t')
                continue;
            int colon = line.indexOf(':');
            if (colon <= 0 || !line.substring(0, colon).matches("[\\x21-\\x39\\x3B-\\x7E]+"))
                return false;
            String field = line.substring(0, colon).toLowerCase(Locale.ROOT);
            if (field.equals("from"))
                from = true;
            else if (field.equals("date") || field.equals("subject") || field.equals("received"))
                other = true;
        }
        return from && other;
    }

    private static boolean startsWith(byte[] data, int offset, int... magic) {
        if (data.length < offset + magic.length)
            return false;
        for (int i = 0; i < magic.length; i++)
            if ((data[offset + i] & 0xFF) != magic[i])
                return false;
        return true;
    }

    private static int indexOf(byte[] data, String s, int limit) {
        byte[] b = s.getBytes(StandardCharsets.US_ASCII);
        for (int i = 0; i + b.length <= Math.min(data.length, limit + b.length); i++) {
            boolean match = true;
            for (int j = 0; j < b.length && match; j++)
                match = data[i + j] == b[j];
            if (match)
                return i;
        }
        return -1;
    }
}
