package daltetec.boxcrawler;

public class Util {
	
	/**
	 * Gets the extension of a file name, like "png" or "jpg".
	 *
	 * @param filename
	 * @return Extension without the dot("."); "" if there is no extension.
	 */
	public static String getFileExtension(String filename) {
		String extension = "";

		// Requiring i > 0 means ".bashrc" gives "". "a.tar.gz" gives "gz", and "a." gives "".
		int i = filename.lastIndexOf('.');
		if (i > 0) {
			extension = filename.substring(i + 1);
		}
		return extension;
	}

	/**
	 * Returns the text "null" so log messages never fail on a missing value.
	 */
	public static String strOrNull(String str) {
		return str != null ? str : "null";
	}
	

}
