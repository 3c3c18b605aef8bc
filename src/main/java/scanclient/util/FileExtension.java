/*
 * Builds four extension lists at class load: suffixes ImageIO can read, the default extensions of
 * FileType's MS Office MIME types, documents as pdf plus those Office ones, and all supported
 * files as images plus documents. Static blocks run in textual order, so each list is filled
 * before a later block copies it.
 */
package scanclient.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

public class FileExtension {
	// make sure the static initialization order is ok
	public static final List<String> SUPPORTED_IMAGE_EXTENSIONS = Collections.synchronizedList(new ArrayList<String>());
	static {
		for (String suffix : ImageIO.getReaderFileSuffixes()) {
			// Blank suffixes are skipped, but duplicates are kept.
			if (suffix.trim().length() > 0) {
				SUPPORTED_IMAGE_EXTENSIONS.add(suffix);
			}
		}
	}

	public static final List<String> SUPPORTED_MSOFFICE_EXTENSIONS = Collections.synchronizedList(new ArrayList<String>());
	static {
		for (FileType.MimeType mimeType : FileType.SUPPORTED_MSOFFICE_MIMETYPES) {
			SUPPORTED_MSOFFICE_EXTENSIONS.add(mimeType.getDefaultExt());
		}
	}

	public static final List<String> SUPPORTED_DOCUMENT_EXTENSIONS = Collections.synchronizedList(new ArrayList<String>());
	static {
		SUPPORTED_DOCUMENT_EXTENSIONS.add("pdf");

		SUPPORTED_DOCUMENT_EXTENSIONS.addAll(SUPPORTED_MSOFFICE_EXTENSIONS);
	}

	public static final List<String> SUPPORTED_FILE_EXTENSIONS = Collections.synchronizedList(new ArrayList<String>());
	static {
		SUPPORTED_FILE_EXTENSIONS.addAll(SUPPORTED_IMAGE_EXTENSIONS);
		SUPPORTED_FILE_EXTENSIONS.addAll(SUPPORTED_DOCUMENT_EXTENSIONS);
	}

}
