package daltetec.util;

import java.io.File;
import java.io.IOException;

import org.apache.pdfbox.io.MemoryUsageSetting;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;

import scanclient.util.WrongPasswordException;

public class PdfUtils {

	/**
	 * True when the PDF is encrypted, also when it opens with the given password (an owner
	 * password only restricts permissions).
	 */
	public static boolean isEncryptedPdf(File file, String password) throws IOException {
		try (PDDocument doc = PDDocument.load(file, password, MemoryUsageSetting.setupTempFileOnly())) {
			return doc.isEncrypted();
		} catch (InvalidPasswordException e) {
			return true;
		}
	}

	/**
	 * Writes an unencrypted copy of the PDF to destFile.
	 */
	public static void decryptPdf(File encryptedFile, File destFile, byte[] password) throws IOException, WrongPasswordException {
		String pwd = password != null ? new String(password, "UTF-8") : "";
		try (PDDocument doc = PDDocument.load(encryptedFile, pwd, MemoryUsageSetting.setupTempFileOnly())) {
			doc.setAllSecurityToBeRemoved(true);
			doc.save(destFile);
		} catch (InvalidPasswordException e) {
			throw new WrongPasswordException("Wrong password for " + encryptedFile.getName(), e);
		}
	}
}
