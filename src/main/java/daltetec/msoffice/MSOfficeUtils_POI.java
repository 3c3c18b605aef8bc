package daltetec.msoffice;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.Permission;
import java.security.PermissionCollection;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.IOUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.poi.EncryptedDocumentException;
import org.apache.poi.hslf.usermodel.HSLFSlideShow;
import org.apache.poi.hssf.record.BOFRecord;
import org.apache.poi.hssf.record.RecordInputStream;
import org.apache.poi.hssf.record.crypto.Biff8EncryptionKey;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hwpf.HWPFDocument;
import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.openxml4j.opc.OPCPackage;
import org.apache.poi.poifs.crypt.Decryptor;
import org.apache.poi.poifs.crypt.EncryptionInfo;
import org.apache.poi.poifs.filesystem.DirectoryNode;
import org.apache.poi.poifs.filesystem.DocumentEntry;
import org.apache.poi.poifs.filesystem.DocumentInputStream;
import org.apache.poi.poifs.filesystem.DocumentNode;
import org.apache.poi.poifs.filesystem.NPOIFSFileSystem;
import org.apache.poi.poifs.filesystem.OfficeXmlFileException;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.apache.poi.sl.usermodel.SlideShow;
import org.apache.poi.sl.usermodel.SlideShowFactory;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.xwpf.usermodel.XWPFDocument;

import scanclient.util.FileType;
import scanclient.util.FileUtils;
import scanclient.util.StringUtils;
import scanclient.util.UnsupportedEncryptionException;
import scanclient.util.WrongPasswordException;

import daltetec.util.MSOfficeUtils;

public class MSOfficeUtils_POI {

	private static final String[] strings;
	private static final Logger logger;
	private static final String OLD_WORKBOOK_DIR_ENTRY_NAME;
	private static final int FILE_PASS_RECORD_SID = 47;

	static {
		String[] decoded = new String[42];
		int count = decode("", '\u0005', decoded, 0);
		decode("", '0', decoded, count);
		strings = decoded;
		OLD_WORKBOOK_DIR_ENTRY_NAME = strings[33];
		logger = LogManager.getLogger(MSOfficeUtils_POI.class);
		removeCryptographyRestrictions();
	}

	/**
	 * Decodes a chunk of masked segments into {@code target}, starting at {@code index}.
	 * The length of the first segment is given, every following segment is preceded by its length.
	 * 
	 * @return the next free index in {@code target}
	 */
	private static int decode(String chunk, char firstLength, String[] target, int index) {
		int length = firstLength;
		int pos = 0;
		while (true) {
			char[] chars = chunk.substring(pos, pos + length).toCharArray();
			for (int i = 0; i < chars.length; i++) {
				chars[i] = (char) (chars[i] ^ mask(i % 7));
			}
			target[index++] = new String(chars).intern();
			pos += length;
			if (pos >= chunk.length()) {
				return index;
			}
			length = chunk.charAt(pos);
			pos++;
		}
	}

	private static int mask(int position) {
		switch (position) {
		case 0:
			return 79;
		case 1:
			return 8;
		case 2:
			return 15;
		case 3:
			return 47;
		case 4:
			return 77;
		case 5:
			return 103;
		default:
			return 89;
		}
	}
	
	/**
	 * Detect Microsoft Office file using the Apache POI library.
	 * 
	 * @param stream an input stream / file stream
	 * @return {@link FileType#UNKNOWN} if the {@link FileType} cannot be
	 *         detected, otherwise document, excel, powerpoint, visio or msg type
	 */
	public static FileType detectOfficeFileType(InputStream stream) {
		/* the stream is wrapped so that POIFSFileSystem does not close it */
		POIFSFileSystem fileSystem;
		try {
			fileSystem = new POIFSFileSystem(POIFSFileSystem.createNonClosingInputStream(stream));
		} catch (IOException e) {
			return FileType.UNKNOWN;
		}

		Set<String> rootEntryNames = fileSystem.getRoot().getEntryNames();
		if (rootEntryNames.contains(strings[6])) {
			return FileType.DOC;
		} else if (rootEntryNames.contains(strings[19])) {
			return FileType.XLS;
		} else if (rootEntryNames.contains(strings[36])) {
			return FileType.PPT;
		} else if (rootEntryNames.contains(strings[27])) {
			return FileType.VSD;
		} else if (rootEntryNames.contains(strings[35])) {
			try {
				// Check if we have a Message file
				DocumentEntry documentTypeEntry = (DocumentEntry) fileSystem.getRoot().getEntry(strings[38]);
				String documentType = IOUtils.toString(new DocumentInputStream(documentTypeEntry),
						Charset.forName(strings[29]));
				if (strings[39].equals(documentType)) {
					return FileType.MSG;
				}
			} catch (Exception e) {
				return FileType.UNKNOWN;
			}
		}
		try {
			stream.reset();
		} catch (IOException e) {
			logger.error(e);
		}
		return FileType.UNKNOWN;
	}

	/**
	 * Detect Microsoft Office file using the Apache POI library.
	 * 
	 * @param file a file
	 * @return {@link FileType#UNKNOWN} if the {@link FileType} cannot be
	 *         detected, otherwise document, excel, powerpoint, visio or msg type
	 */
	public static FileType detectOfficeFileType(File file) {
		try (FileInputStream stream = new FileInputStream(file)) {
			return detectOfficeFileType(stream);
		} catch (IOException e) {
			return FileType.UNKNOWN;
		}
	}

	/**
	 * Use this method to check if a file that was previously detected to be an encrypted Microsoft Office file can be decrypted.<p/>
	 * Only Excel, Word and Powerpoint files are accepted; old BIFF Excel workbooks are rejected.
	 * 
	 * @param inFile
	 *            a file, which may or may not be encrypted
	 * @param fileName
	 *            in case that inFile is a temporary file then the method needs to know the extension of the original file
	 * @return true if the file can be decrypted successfully
	 * 
	 * @see #isEncryptedFile(File, String)
	 */
	public static boolean canFileBeDecrypted(File inFile, String fileName) {
		String ext = FileUtils.extractFileExtension(fileName);
		boolean validExt = MSOfficeUtils.isExcelFileExtension(ext) ||
						MSOfficeUtils.isWordFileExtension(ext) ||
						MSOfficeUtils.isPowerpointFileExtension(ext);
		if (!validExt) {
			return false;
		}
		
		if (ext.equalsIgnoreCase(strings[17])) {
			try (NPOIFSFileSystem fs = new NPOIFSFileSystem(inFile, true)) {
				// old BIFF workbooks cannot be decrypted
				if (isOldBIFFormat(fs.getRoot())) {
					logger.debug(strings[0] + fileName + strings[9]);
					return false;
				}
			} catch (IOException e) {
				logger.error("", e);
				return false;
			}
		}
		return true;
	}
	
	/**
	 * @param inFile a file
	 * @param fileName file name<br>
	 * in case that inFile is a temporary file then the method needs to know the extension of the original file;
	 * if it is null or empty, the name of inFile is used
	 * 
	 * @return true if the file is encrypted
	 * @throws FileNotFoundException if the file wasn't found
	 * @throws IOException if an I/O error occurs
	 */
	public static boolean isEncryptedFile(File inFile, String fileName) throws IOException {
		if (!inFile.exists()) throw new FileNotFoundException(inFile.toString());
		
		fileName = StringUtils.nullOrEmpty(fileName) ? FileUtils.extractFileExtension(inFile.getName().toLowerCase()) : FileUtils.extractFileExtension(fileName.toLowerCase());
		String fileExtension = fileName;
		long before = System.currentTimeMillis();
		try (NPOIFSFileSystem fs = new NPOIFSFileSystem(inFile, true)) {
			boolean encrypted = isEncrypted(fs, fileExtension);
			if (logger.isDebugEnabled()) {
				logger.debug(String.format(strings[23], inFile.getAbsolutePath(), encrypted, (System.currentTimeMillis() - before)));
			}
			return encrypted;
		} catch (OfficeXmlFileException e) {
			// not an encrypted file, but a regular modern Office file
			if (logger.isDebugEnabled()) {
				logger.debug(String.format(strings[30], inFile.getAbsolutePath(), (System.currentTimeMillis() - before)));
			}
			return false;
		}
	}
	
	private static boolean isEncrypted(NPOIFSFileSystem fs, String fileExtension) throws IOException {
		DirectoryNode root = fs.getRoot();
		if (root.hasEntry(strings[26])) {
			EncryptionInfo info = new EncryptionInfo(fs);
			Decryptor decr = Decryptor.getInstance(info);

			try {
				if (MSOfficeUtils.isExcelFileExtension(fileExtension)) {
					if (decr.verifyPassword(strings[34])) {
						return false;
					} else {
						return true;
					}
				} else {
					return true;
				}
			} catch (EncryptedDocumentException e) {
				return true;
			} catch (GeneralSecurityException e) {
				throw new IOException(e);
			}
		} else {
			// old Office formats are checked by opening them with their format specific API
			try {
				// to check for encryption, we must not pass in a password
				Biff8EncryptionKey.setCurrentUserPassword(null);
				
				// Excel, but not Word and Powerpoint files
				if (MSOfficeUtils.isExcelFileExtension(fileExtension)) {
					if (isOldBIFFormat(root)) {
						return isEncryptedOldExcel(root);
					}
					
					HSSFWorkbook book = new HSSFWorkbook(root, true);
					book.close();
				} else if (MSOfficeUtils.isWordFileExtension(fileExtension)) {
					HWPFDocument wordDoc = new HWPFDocument(root);
					wordDoc.close();
				} else if (MSOfficeUtils.isPowerpointFileExtension(fileExtension)) {
					HSLFSlideShow ppt = new HSLFSlideShow(root);
					ppt.close();
				} else {
					throw new RuntimeException(strings[11] + fileExtension);
				}
			} catch (EncryptedDocumentException e) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns true if the supplied filesystem contains an old MS excel (BIFF) file, false otherwise.
	 * 
	 * @param root the directory
	 * @return true if the supplied filesystem contains an old MS excel (BIFF) file, false otherwise.
	 */
	private static boolean isOldBIFFormat(DirectoryNode root) {
		return root.hasEntry(strings[33]);
	}
	
	/**
	 * @return true if the old MS excel (BIFF) workbook contains a <em>FilePassRecord</em> sid, i.e. it is encrypted
	 */
	@SuppressWarnings("resource")
	private static boolean isEncryptedOldExcel(DirectoryNode root) throws IOException {
		try {
			DocumentNode de = (DocumentNode) root.getEntry(strings[7]);
			RecordInputStream recIs = new RecordInputStream(root.createDocumentInputStream(de));
			if (!recIs.hasNextRecord()) throw new IllegalArgumentException(strings[20]);
			recIs.nextRecord();
			recIs.getSid();
			BOFRecord bof = new BOFRecord(recIs);
			bof.getType();
			
			while(recIs.hasNextRecord()) {
				int sid = recIs.getNextSid();
				recIs.nextRecord();
				if (sid == FILE_PASS_RECORD_SID) {
					return true;
				}
			}
			
			return false;
		} catch (FileNotFoundException e) {
			throw new IOException(e);
		}
	}

	/**
	 * Remove Password Protection from MS Office (Word, Excel, Powerpoint, Visio) file.
	 * 
	 * <p>
	 * The file format can be one of the following: [*.doc;*.xls;*.ppt;*.docx;*.xlsx;*.pptx;*.vsd;*.vsdx]
	 * </p>
	 * @param inFile
	 *            the original (encrypted) Office file
	 * @param fileName
	 *            the name of the original file, used to determine its extension
	 * @param outFile
	 *            The output file (the decrypted file)
	 * @param password
	 *            The password of the original file
	 * @param fileType a filetype
	 * @throws IOException
	 *             if an I/O exception occurs
	 * @throws WrongPasswordException
	 *             if the password is incorrect
	 * @throws UnsupportedEncryptionException
	 *             if the file type is not supported
	 */
	public static void decryptMSOfficeFile(File inFile, String fileName, File outFile, byte[] password, FileType fileType)
			throws IOException, WrongPasswordException, UnsupportedEncryptionException {
		if (!inFile.exists()) throw new FileNotFoundException(inFile.toString());
		
		String fileExtension = FileUtils.extractFileExtension(fileName);
		try {
			long before = System.currentTimeMillis();
			if (MSOfficeUtils.isExcelFile(inFile, fileType, fileName)) {
				try (InputStream in = new FileInputStream(inFile); Workbook workbook = WorkbookFactory.create(in, new String(password))) {
					try (OutputStream out = new FileOutputStream(outFile)) {
						workbook.write(out);
					}
				}
			} else if (MSOfficeUtils.isWordFile(inFile, fileType, fileName)) {
				switch (fileType) {
				case DOC:
					Biff8EncryptionKey.setCurrentUserPassword(new String(password));
					try (NPOIFSFileSystem fs = new NPOIFSFileSystem(inFile, true); HWPFDocument doc = new HWPFDocument(fs.getRoot()); OutputStream out = new FileOutputStream(outFile)) {
						Biff8EncryptionKey.setCurrentUserPassword(null);
						doc.write(out);
					}
					break;
				case DOCX:
					String passwordString = new String(password);
					try (NPOIFSFileSystem fs = new NPOIFSFileSystem(inFile, false)) {
						EncryptionInfo usEncryptionInfo = new EncryptionInfo(fs);
						Decryptor d = Decryptor.getInstance(usEncryptionInfo);
						try {
							if (!d.verifyPassword(passwordString)) {
								throw new WrongPasswordException(strings[14]);
							}
						} catch (EncryptedDocumentException e) {
							throw e;
						} catch (GeneralSecurityException e) {
							throw new WrongPasswordException(strings[21], e);
						}
						try (InputStream is = d.getDataStream(fs.getRoot()); OPCPackage opcp = OPCPackage.open(is); XWPFDocument doc = new XWPFDocument(opcp); OutputStream out = new FileOutputStream(outFile)) {
							doc.write(out);
						} catch (GeneralSecurityException e) {
							throw new IOException(strings[28], e);
						}
					}
					break;
				default:
					throw new UnsupportedEncryptionException(strings[40] + fileType.toString());
				}
			} else if (MSOfficeUtils.isPowerPointFile(inFile, fileType, fileName)) {
				try (InputStream in = new FileInputStream(inFile); SlideShow<?, ?> workbook = SlideShowFactory.create(in, new String(password))) {
					try (OutputStream out = new FileOutputStream(outFile)) {
						workbook.write(out);
					}
				}
			} else if (MSOfficeUtils.isVisioFile(inFile, fileType, fileName)) {
				switch (fileType) {
				case VSD:
					// test if file is decryptable with the entered password
					Biff8EncryptionKey.setCurrentUserPassword(new String(password));
					try (NPOIFSFileSystem fs = new NPOIFSFileSystem(inFile, true); HWPFDocument doc = new HWPFDocument(fs.getRoot()); OutputStream out = new FileOutputStream(outFile)) {
						Biff8EncryptionKey.setCurrentUserPassword(null);
						doc.write(out);
					}
					break;
				case VSDX:
					String passwordString = new String(password);
					try (NPOIFSFileSystem fs = new NPOIFSFileSystem(inFile, false)) {
						EncryptionInfo usEncryptionInfo = new EncryptionInfo(fs);
						Decryptor d = Decryptor.getInstance(usEncryptionInfo);
						try {
							if (!d.verifyPassword(passwordString)) {
								throw new WrongPasswordException(strings[41]);
							}
						} catch (EncryptedDocumentException e) {
							throw e;
						} catch (GeneralSecurityException e) {
							throw new WrongPasswordException(strings[22], e);
						}
						try (InputStream stream = d.getDataStream(fs.getRoot()); OutputStream out = new FileOutputStream(outFile)) {
							IOUtils.copy(stream, out);
						} catch (GeneralSecurityException e) {
							throw new IOException(strings[16], e);
						}
					}
					break;
				default:
					throw new UnsupportedEncryptionException(strings[5] + fileType.toString());
				}
			} else {
				throw new UnsupportedEncryptionException(strings[8] + fileExtension);
			}
			if (logger.isDebugEnabled()) {
				long after = System.currentTimeMillis();
				logger.debug(String.format(strings[12], inFile.getAbsolutePath(), outFile.getAbsolutePath(), (after - before)));
			}
		} catch (EncryptedDocumentException e) {
			throw new WrongPasswordException(strings[41], e);
		} catch (InvalidFormatException e) {
			throw new RuntimeException(e);
		} finally {
			Biff8EncryptionKey.setCurrentUserPassword(null);
		}
	}

	private static synchronized void removeCryptographyRestrictions() {
		if (!isRestrictedCryptography()) {
			logger.debug(strings[13]);
			return;
		}
		try {
			// done with reflection to bypass access checks
			final Class<?> targetClass = Class.forName(strings[15]);
			final Class<?> collectionClass = Class.forName(strings[25]);
			final Class<?> permissionClass = Class.forName(strings[1]);

			final Field flagField = targetClass.getDeclaredField(strings[3]);
			flagField.setAccessible(true);
			final Field flagModifiersField = Field.class.getDeclaredField(strings[32]);
			flagModifiersField.setAccessible(true);
			flagModifiersField.setInt(flagField, flagField.getModifiers() & ~Modifier.FINAL);
			flagField.set(null, false);

			final Field collectionField = targetClass.getDeclaredField(strings[2]);
			collectionField.setAccessible(true);
			final PermissionCollection collection = (PermissionCollection) collectionField.get(null);

			final Field mapField = collectionClass.getDeclaredField(strings[4]);
			mapField.setAccessible(true);

			Map<?, ?> map = (Map<?, ?>) mapField.get(collection);
			map.clear();
			final Field permissionField = permissionClass.getDeclaredField(strings[24]);
			permissionField.setAccessible(true);
			collection.add((Permission) permissionField.get(null));
			logger.info(strings[10]);
		} catch (Exception ex) {
			logger.warn(strings[18], ex);
		}
	}

	private static boolean isRestrictedCryptography() {
		return strings[31].equals(System.getProperty(strings[37]));
	}
	
}
