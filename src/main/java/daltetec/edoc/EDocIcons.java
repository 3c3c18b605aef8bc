/*
 * Picks an icon name for a document and loads that icon's PNG resource from the classpath next to
 * this class, either as a decoded BufferedImage or as raw bytes. Names are resolved in a fixed
 * order: first the FileType MIME type, then the file extension, and finally the generic icon. The
 * File-based entry first detects the type from the file itself, narrowing OLE compound files by
 * extension. When loading a named icon fails, the failure is logged and the generic icon is loaded
 * instead. If that also fails, the result is null.
 */
package daltetec.edoc;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.imageio.ImageIO;

import org.apache.log4j.Logger;

import scanclient.util.FileType;
import scanclient.util.FileUtils;
import scanclient.util.StringUtils;

import daltetec.util.MSOfficeUtils;
import daltetec.util.SafeMethods;

/**
 * Utility class for finding icons for file types.
 */
public class EDocIcons {
    private static final Logger logger = Logger.getLogger(EDocIcons.class);

    /**
     * This is the last fallback in every name lookup, and it is also the resource loaded when a
     * named icon cannot be read.
     */
    private static final String DEFAULT_ICON_NAME = "generic";
    /**
     * Appended to every icon name, so the name "pdf" loads the resource "pdf.png".
     */
    private static final String IMAGE_EXT = ".png";

    /**
     * fileType must be non-null because its MIME type is read directly; no file detection happens
     * on this path.
     */
    public static BufferedImage getBufferedImage(final FileType fileType, final String extension) {
        return getImage(getIconNameForMimeTypeAndExtension(fileType.getMimeType(), extension));
    }

    /**
     * Only type detection can throw IOException here; load failures are handled inside getImage.
     */
    public static BufferedImage getBufferedImage(final File docFile, final String extension) throws IOException {
        return getImage(getIconNameForFileTypeAndExtension(docFile, extension));
    }

    /**
     * Returns BufferedImage for the desired icon.
     * @param icon icon name
     * @return BufferedImage
     */
    private static BufferedImage getImage(final String icon) {
        final String resourceName = icon + IMAGE_EXT;
        BufferedImage image = null;
        try {
            logger.trace(String.format("Extracting icon %s", resourceName));
            // ImageIO.read returns null rather than throwing when no reader accepts the data, and
            // that null is returned as is.
            image = ImageIO.read(getIconURL(resourceName));
        }
        catch (IOException e) {
            logger.warn(String.format("Failed to get edoc icon with name=%s: %s", resourceName, e));
            image = getDefaultBufferedImage();
        }
        return image;
    }

    /**
     * Uses the same resolution order as getIconNameForMimeTypeAndExtension. For example, a null
     * MIME mapping with the extension "MSG" gives "msg", which loads "msg.png"; an unknown
     * extension gives "generic".
     */
    public static byte[] getPngData(final FileType fileType, final String extension) {
        String iconName = getIconNameForMimeType(fileType.getMimeType());
        if (iconName == null) {
            iconName = getIconNameForExtension(extension);
        }
        if (iconName == null) {
            iconName = DEFAULT_ICON_NAME;
        }
        // The String argument selects the private overload, which loads the bytes.
        return getPngData(iconName);
    }

    /**
     * Returns PNG data for the desired icon.
     * @param icon icon name
     * @return PNG data byte array
     */
    private static byte[] getPngData(final String icon) {
        final String resourceName = icon + IMAGE_EXT;
        InputStream is = null;
        try {
            logger.trace(String.format("Extracting icon %s", resourceName));
            is = getIconURL(resourceName).openStream();
            return FileUtils.readBytes(is);
        }
        catch (Exception e) {
            logger.warn(String.format("Failed to get edoc icon with name=%s: %s", resourceName, e));
            // The finally block still runs after this return, and the default loader opens and
            // closes its own stream.
            return getDefaultPngData();
        }
        finally {
            // Runs on both the success path and the fallback path; is is still null if the stream
            // never opened.
            SafeMethods.close(is);
        }
    }

    /**
     * This is the last resort for getImage, so failures are logged at error level and null is
     * returned; getBufferedImage callers can therefore receive null.
     */
    private static BufferedImage getDefaultBufferedImage() {
        BufferedImage image = null;
        String resourceName = DEFAULT_ICON_NAME + IMAGE_EXT;
        try {
            logger.trace(String.format("Extracting default icon %s", resourceName));
            image = ImageIO.read(getIconURL(resourceName));
        }
        catch (Exception e) {
            logger.error(String.format("Failed to get edoc icon with name=%s: %s", resourceName, e));
        }
        return image;
    }

    /**
     * This is the byte counterpart of getDefaultBufferedImage, with no further fallback.
     */
    private static byte[] getDefaultPngData() {
        InputStream inputStream = null;
        final String resourceName = DEFAULT_ICON_NAME + IMAGE_EXT;
        try {
            logger.trace(String.format("Extracting default icon %s", resourceName));
            inputStream = getIconURL(resourceName).openStream();
            return FileUtils.readBytes(inputStream);
        }
        catch (Exception e) {
            logger.error(String.format("Failed to get edoc icon with name=%s: %s", resourceName, e));
        }
        finally {
            SafeMethods.close(inputStream);
        }
        // Reached only after the catch block has run, that is, when the generic icon itself could
        // not be read.
        return null;
    }

    private static URL getIconURL(final String name) {
        // The path is relative, so it resolves inside this class's package: "pdf.png" becomes
        // daltetec/edoc/resources/pdf.png on the classpath. getResource returns null when the
        // resource is not found.
        return EDocIcons.class.getResource("resources/" + name);
    }

    /**
     * Detects the type from the file's contents, then applies the usual MIME-then-extension order.
     */
    private static String getIconNameForFileTypeAndExtension(final File docFile, final String extension) throws IOException {
        final FileType fileType = getFileType(docFile, extension);
        return getIconNameForMimeTypeAndExtension(fileType.getMimeType(), extension);
    }

    /**
     * Package-private core of the lookup, and it never returns null. Traces: DOCX gives "doc"; a
     * null MIME type with extension "css" gives "css"; an unmapped MIME type with extension "xyz"
     * gives "generic".
     */
    static String getIconNameForMimeTypeAndExtension(final FileType.MimeType mimeType, final String extension) {
        String iconName = getIconNameForMimeType(mimeType);
        if (iconName == null) {
            iconName = getIconNameForExtension(extension);
        }
        return iconName != null ? iconName : DEFAULT_ICON_NAME;
    }

    /**
     * A null MIME type, or one not listed in the switch, returns null so that the extension
     * decides. Old and new Office formats share one icon per application.
     */
    private static String getIconNameForMimeType(final FileType.MimeType mimeType) {
        if (mimeType == null) {
            return null;
        }
        String iconName = null;
        switch (mimeType) {
            case PDF: iconName = "pdf"; break;
            case JPEG: iconName = "jpg"; break;
            case PNG: iconName = "png"; break;
            case TIF: iconName = "tiff"; break;
            case BMP: iconName = "bmp"; break;
            case GIF: iconName = "gif"; break;
            case ZIP: iconName = "zip"; break;
            case WAV: iconName = "wav"; break;
            case AVI: iconName = "avi"; break;
            case DOC:
            case DOCX: iconName = "doc"; break;
            case PPT:
            case PPTX: iconName = "ppt"; break;
            case XLS:
            case XLSX: iconName = "xls"; break;
            case PSD: iconName = "psd"; break;
            case TXT: iconName = "txt"; break;
        }
        return iconName;
    }

    /**
     * Comparisons ignore case and the first match wins. The Office checks are delegated to
     * MSOfficeUtils and run before the literal extensions. No match returns null, leaving the
     * default to the caller.
     */
    private static String getIconNameForExtension(final String extension) {
        String iconName = null;
        if ("pdf".equalsIgnoreCase(extension)) {
            iconName = "pdf";
        }
        else if (MSOfficeUtils.isWordFileExtension(extension)) {
            iconName = "doc";
        }
        else if (MSOfficeUtils.isExcelFileExtension(extension)) {
            iconName = "xls";
        }
        else if (MSOfficeUtils.isPowerpointFileExtension(extension)) {
            iconName = "ppt";
        }
        else if ("avi".equalsIgnoreCase(extension)) {
            iconName = "avi";
        }
        else if ("css".equalsIgnoreCase(extension)) {
            iconName = "css";
        }
        else if ("dll".equalsIgnoreCase(extension)) {
            iconName = "dll";
        }
        else if ("eps".equalsIgnoreCase(extension)) {
            iconName = "eps";
        }
        else if ("html".equalsIgnoreCase(extension)) {
            iconName = "html";
        }
        else if ("mp3".equalsIgnoreCase(extension)) {
            iconName = "mp3";
        }
        else if ("psd".equalsIgnoreCase(extension)) {
            iconName = "psd";
        }
        else if ("txt".equalsIgnoreCase(extension)) {
            iconName = "txt";
        }
        else if ("wav".equalsIgnoreCase(extension)) {
            iconName = "wav";
        }
        else if ("msg".equalsIgnoreCase(extension)) {
            iconName = "msg";
        }
        return iconName;
    }

    /**
     * When detection reports an OLE compound file, the type is replaced by
     * FileType.getOLECFSubtype(extension), so the extension decides the subtype.
     */
    private static FileType getFileType(File docFile, String extension) throws IOException {
        FileType type = FileType.detect(docFile);
        if (type == FileType.OLECF) {
            type = FileType.getOLECFSubtype(extension);
        }
        return type;
    }

    /**
     * Takes the MIME type as a string and consults the file only when that string is null or
     * empty. Detection failures are logged and ignored, and the result can be null because no
     * generic default is applied.
     */
    @Deprecated
    private static String getIconNameForMimeTypeAndExtension_Old(final File docFile, String mimeType, final String extension) {
        if ((StringUtils.nullOrEmpty(mimeType)) && (docFile != null)) {
            try {
                mimeType = FileType.detect(docFile).getMimeType().getValue();
            }
            catch (Exception e) {
                logger.warn(String.format("Failed to detect file type for %s: %s", docFile != null ? docFile.getAbsolutePath() : "null", e.getMessage()));
            }
        }
        String iconName = null;
        if (!StringUtils.nullOrEmpty(mimeType)) {
            if ("application/pdf".equalsIgnoreCase(mimeType)) {
                iconName = "pdf";
            }
            else if ("image/jpeg".equalsIgnoreCase(mimeType)) {
                iconName = "jpg";
            }
            else if ("image/png".equalsIgnoreCase(mimeType)) {
                iconName = "png";
            }
            else if ("image/tiff".equalsIgnoreCase(mimeType)) {
                iconName = "tiff";
            }
            else if ("image/bmp".equalsIgnoreCase(mimeType)) {
                iconName = "bmp";
            }
            else if ("image/gif".equalsIgnoreCase(mimeType)) {
                iconName = "gif";
            }
            else if ("application/zip".equalsIgnoreCase(mimeType)) {
                iconName = "zip";
            }
            else if ("audio/x-wav".equalsIgnoreCase(mimeType)) {
                iconName = "wav";
            }
            else if ("text/css".equalsIgnoreCase(mimeType)) {
                iconName = "css";
            }
            else if ("video/x-msvideo".equalsIgnoreCase(mimeType)) {
                iconName = "avi";
            }
            else if ("application/x-msdownload".equalsIgnoreCase(mimeType)) {
                iconName = "dll";
            }
            else if ("application/msword".equalsIgnoreCase(mimeType)
                    || "application/vnd.openxmlformats-officedocument.wordprocessingml.document".equalsIgnoreCase(mimeType)) {
                iconName = "doc";
            }
            else if ("text/html".equalsIgnoreCase(mimeType)) {
                iconName = "html";
            }
            else if ("audio/mpeg".equalsIgnoreCase(mimeType)) {
                iconName = "mp3";
            }
            else if ("application/vnd.ms-powerpoint".equalsIgnoreCase(mimeType)
                    || "application/vnd.openxmlformats-officedocument.presentationml.presentation".equalsIgnoreCase(mimeType)) {
                iconName = "ppt";
            }
            else if ("application/vnd.ms-excel".equalsIgnoreCase(mimeType)
                    || "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet".equalsIgnoreCase(mimeType)) {
                iconName = "xls";
            }
            else if ("image/vnd.adobe.photoshop".equalsIgnoreCase(mimeType)) {
                iconName = "psd";
            }
            else if ("text/plain".equalsIgnoreCase(mimeType)) {
                iconName = "txt";
            }
        }
        if (iconName == null) {
            iconName = getIconNameForExtension(extension);
        }
        return iconName;
    }

    /**
     * Starts from "generic", so when no extension matches it returns that name instead of null.
     */
    @Deprecated
    private static String getIcconNameForExtension(final String extension) {
        String iconName = "generic";
        if (!StringUtils.nullOrEmpty(iconName)) {
            if ("pdf".equalsIgnoreCase(extension)) {
                iconName = "pdf";
            }
            else if (MSOfficeUtils.isWordFileExtension(extension)) {
                iconName = "doc";
            }
            else if (MSOfficeUtils.isExcelFileExtension(extension)) {
                iconName = "xls";
            }
            else if (MSOfficeUtils.isPowerpointFileExtension(extension)) {
                iconName = "ppt";
            }
            else if ("avi".equalsIgnoreCase(extension)) {
                iconName = "avi";
            }
            else if ("css".equalsIgnoreCase(extension)) {
                iconName = "css";
            }
            else if ("dll".equalsIgnoreCase(extension)) {
                iconName = "dll";
            }
            else if ("eps".equalsIgnoreCase(extension)) {
                iconName = "eps";
            }
            else if ("html".equalsIgnoreCase(extension)) {
                iconName = "html";
            }
            else if ("mp3".equalsIgnoreCase(extension)) {
                iconName = "mp3";
            }
            else if ("psd".equalsIgnoreCase(extension)) {
                iconName = "psd";
            }
            else if ("txt".equalsIgnoreCase(extension)) {
                iconName = "txt";
            }
            else if ("wav".equalsIgnoreCase(extension)) {
                iconName = "wav";
            }
            else if ("msg".equalsIgnoreCase(extension)) {
                iconName = "msg";
            }
        }
        return iconName;
    }
}
