/*
 * Classifies files as Excel, Word, PowerPoint or Visio documents, and checks, detects and removes
 * their encryption. Each is*File method detects the FileType from the file and the original name's
 * extension when no type is passed, then falls back to the extension of origFileName. The
 * *FileExtension methods match extensions ignoring case. Encryption calls go through FileDecrypter
 * providers found by ServiceLoader on every call, then through the Jacob-based helper when it
 * reports itself initialized.
 */
package daltetec.util;

import java.io.File;
import java.io.IOException;
import java.util.ServiceLoader;

import org.apache.log4j.Logger;

import scanclient.util.FileType;
import scanclient.util.FileUtils;
import scanclient.util.MSOfficeUtils_Jacob;
import scanclient.util.StringUtils;
import scanclient.util.UnsupportedEncryptionException;
import scanclient.util.WrongPasswordException;

public class MSOfficeUtils {

    private static Logger logger = Logger.getLogger(MSOfficeUtils.class);

    /**
     * Args with null are acceptable
     */
    public static boolean isMSOfficeFile(File file, FileType fileType, String origFileName) {
        // Detection runs only when no type was given and a file exists; on IOException a warning
        // is logged and fileType stays null, so the result is false unless detection succeeded.
        try {
            if (fileType==null && file!=null) {
                fileType = FileType.detect(file, FileUtils.extractFileExtension(origFileName));
            }
        } catch (IOException e) {
            logger.warn(String.format("Failed to detect file type for %s: %s",file!=null ? file.getAbsolutePath() : "null", e.getMessage()));
        }
        // Unlike the Excel, Word, PowerPoint and Visio checks, no extension fallback is applied
        // here.
        return FileType.isSupportedMSODocument(fileType);
    }

    /**
     * True for the Excel, Word and PowerPoint extensions; Visio extensions such as vsd return
     * false.
     */
    public static boolean isMSOfficeFileExtension(String fileExt) {
        if (isExcelFileExtension(fileExt)) return true;
        if (isWordFileExtension(fileExt)) return true;
        if (isPowerpointFileExtension(fileExt)) return true;
        return false;
    }

    /**
     * Args with null are acceptable
     */
    public static boolean isExcelFile(File file, FileType fileType, String origFileName) {
        // Catches any Exception, not just IOException, so a detection failure of any kind leaves
        // fileType null and moves on to the name check.
        try {
            if (fileType==null && file!=null) {
                fileType = FileType.detect(file, FileUtils.extractFileExtension(origFileName));
            }
        } catch (Exception e) {
            logger.warn(String.format("Failed to detect file type for %s: %s",file!=null ? file.getAbsolutePath() : "null", e.getMessage()));
        }
        if (fileType==FileType.XLSX) return true;
        if (fileType==FileType.XLS) return true;
        // The extension fallback runs whenever the type is not XLSX or XLS, even if detection
        // found another type: fileType null and origFileName "report.xlsm" give extension "xlsm",
        // which returns true.
        if (!StringUtils.nullOrEmpty(origFileName)) return isExcelFileExtension(FileUtils.extractFileExtension(origFileName));
        return false;
    }

    /**
     * Matches xls, xlsx, xlsm and xlsb ignoring case; null returns false.
     */
    public static boolean isExcelFileExtension(String fileExt) {
        if (fileExt == null) {
            return false;
        } else if (fileExt.equalsIgnoreCase("xls")) {
            return true;
        } else if (fileExt.equalsIgnoreCase("xlsx")) {
            return true;
        } else if (fileExt.equalsIgnoreCase("xlsm")) {
            return true;
        } else if (fileExt.equalsIgnoreCase("xlsb")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Args with null are acceptable
     */
    public static boolean isWordFile(File file, FileType fileType, String origFileName) {
        try {
            if (fileType==null && file!=null) {
                fileType = FileType.detect(file, FileUtils.extractFileExtension(origFileName));
            }
        } catch (Exception e) {
            logger.warn(String.format("Failed to detect file type for %s: %s",file!=null ? file.getAbsolutePath() : "null", e.getMessage()));
        }
        if (fileType==FileType.DOCX) return true;
        if (fileType==FileType.DOC) return true;
        // Same fallback as the Excel check: a detected type other than DOCX or DOC still yields
        // true when the original name ends in doc, docx or docm.
        if (!StringUtils.nullOrEmpty(origFileName)) return isWordFileExtension(FileUtils.extractFileExtension(origFileName));
        return false;
    }

    public static boolean isWordFileExtension(String fileExt) {
        if (fileExt == null) {
            return false;
        } else if (fileExt.equalsIgnoreCase("doc")) {
            return true;
        } else if (fileExt.equalsIgnoreCase("docx")) {
            return true;
        } else if (fileExt.equalsIgnoreCase("docm")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Args with null are acceptable
     */
    public static boolean isPowerPointFile(File file, FileType fileType, String origFileName) {
        try {
            if (fileType==null && file!=null) {
                fileType = FileType.detect(file, FileUtils.extractFileExtension(origFileName));
            }
        } catch (Exception e) {
            logger.warn(String.format("Failed to detect file type for %s: %s",file!=null ? file.getAbsolutePath() : "null", e.getMessage()));
        }
        if (fileType==FileType.PPTX) return true;
        if (fileType==FileType.PPT) return true;
        // Falls back to the ppt or pptx extension of the original name when the type is neither
        // PPTX nor PPT.
        if (!StringUtils.nullOrEmpty(origFileName)) return isPowerpointFileExtension(FileUtils.extractFileExtension(origFileName));
        return false;
    }

    public static boolean isPowerpointFileExtension(String fileExt) {
        if (fileExt == null) {
            return false;
        } else if (fileExt.equalsIgnoreCase("ppt")) {
            return true;
        } else if (fileExt.equalsIgnoreCase("pptx")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Args with null are acceptable
     */
    public static boolean isVisioFile(File file, FileType fileType, String origFileName) {
        try {
            if (fileType==null && file!=null) {
                fileType = FileType.detect(file, FileUtils.extractFileExtension(origFileName));
            }
        } catch (Exception e) {
            logger.warn(String.format("Failed to detect file type for %s: %s",file!=null ? file.getAbsolutePath() : "null", e.getMessage()));
        }
        if (fileType==FileType.VSDX) return true;
        if (fileType==FileType.VSD) return true;
        // The extension fallback matches vsd or vsdx.
        if (!StringUtils.nullOrEmpty(origFileName)) return isVisioFileExtension(FileUtils.extractFileExtension(origFileName));
        return false;
    }

    public static boolean isVisioFileExtension(String fileExt) {
        if (fileExt == null) {
            return false;
        } else if (fileExt.equalsIgnoreCase("vsd")) {
            return true;
        } else if (fileExt.equalsIgnoreCase("vsdx")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Only the first provider whose supportsFile accepts the file decides the answer; when no
     * provider accepts it, the file counts as not encrypted, and the Jacob helper is not
     * consulted.
     */
    public static boolean isEncryptedFile(File file, String origFileName) throws IOException {
        ServiceLoader<FileUtils.FileDecrypter> loader = ServiceLoader.load(FileUtils.FileDecrypter.class);
        for (FileUtils.FileDecrypter fileDecrypter : loader) {
            if (fileDecrypter.supportsFile(file)) {
                return fileDecrypter.isEncrypted(file, origFileName);
            }
        }
        return false;
    }

    /**
     * Returns true when any provider says it can decrypt; otherwise the Jacob helper is asked, but
     * only after it reports being initialized, so without it the answer is false.
     */
    public static boolean canFileBeDecrypted(File file, String origFileName) {
        try {
            ServiceLoader<FileUtils.FileDecrypter> loader = ServiceLoader.load(FileUtils.FileDecrypter.class);
            for (FileUtils.FileDecrypter fileDecrypter : loader) {
                if (fileDecrypter.canFileBeDecrypted(file, origFileName)) {
                    return true;
                }
            }
            // Fallback to Jacob
            if (!MSOfficeUtils_Jacob.isJacobInitiliazed()) return false;
            if (!MSOfficeUtils_Jacob.canFileBeDecrypted(file, origFileName)) return false;
            return true;
        } catch (RuntimeException e) {
            throw e;
        }
    }

    /**
     * When origFileType is null the type is detected first, and an IOException from detection
     * propagates before any provider is tried.
     */
    public static void decryptMSOfficeFile(File encryptedFile, String origFileName, File resultDecFile, byte[] password, FileType origFileType) throws IOException, WrongPasswordException, UnsupportedEncryptionException {
        FileType fileType = origFileType;
        if (fileType==null) fileType = FileType.detect(encryptedFile, FileUtils.extractFileExtension(origFileName));

        ServiceLoader<FileUtils.FileDecrypter> loader = ServiceLoader.load(FileUtils.FileDecrypter.class);
        for (FileUtils.FileDecrypter fileDecrypter : loader) {
            if (fileDecrypter.canFileBeDecrypted(encryptedFile, origFileName)) {
                // The first provider that can decrypt writes the result to resultDecFile and ends
                // the call; later providers are skipped.
                fileDecrypter.decrypt(encryptedFile, origFileName, resultDecFile, password, fileType);
                return;
            }
        }

        // Fallback to Jacob
        if (MSOfficeUtils_Jacob.isJacobInitiliazed() && MSOfficeUtils_Jacob.canFileBeDecrypted(encryptedFile, origFileName)) {
            // The Jacob path receives no FileType, only the files, name and password.
            MSOfficeUtils_Jacob.decryptMSOfficeFile(encryptedFile, origFileName, resultDecFile, password);
        } else {
            // Reached when no provider and no initialized Jacob helper can handle the file.
            throw new UnsupportedEncryptionException(String.format("File %s not supported for decryption, originalFileName=%s", encryptedFile.getAbsolutePath(), origFileName));
        }
    }
}
