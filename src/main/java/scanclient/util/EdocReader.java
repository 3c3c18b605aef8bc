/*
 * A Reader for an eDoc file known only by its path: it reports a file that is neither a single
 * image nor a combo, offers no image access, and open() only checks that the file exists.
 */
package scanclient.util;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.function.Supplier;

public class EdocReader extends Reader {
	private String fullPath = null;

	public EdocReader(String fullPath) {
		this.fullPath = fullPath;
	}

	@Override
	public BufferedImage getImage(int page, Supplier<File> saveFile, boolean forImport) throws IOException {
		throw new UnsupportedOperationException("getImage not supported on EdocReader");
	}

	@Override
	public File getSaveFile() {
		return null;
	}

	@Override
	public boolean applyImageImportOptions() {
		throw new UnsupportedOperationException("applyImageImportOptions not supported on EdocReader");
	}

	@Override
	public boolean isFile() {
		return true;
	}

	@Override
	public boolean isSingleImage() {
		return false;
	}

	@Override
	public boolean isCombo() {
		return false;
	}

	/**
	 * No handle is kept here, which is why close() has nothing to release; a missing path raises
	 * FileNotFoundException.
	 */
	@Override
	public void open() throws IOException {
		File f = new File(fullPath);
		if (!f.exists())
			throw new FileNotFoundException(String.format("File for eDoc %s not found", fullPath));

	}

	@Override
	public void close() {

	}

}
