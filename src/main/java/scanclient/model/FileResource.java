package scanclient.model;

import java.io.File;

import scanclient.util.MD5Checksum;

/**
 * Represents a file together with its content information (md5, ...).
 */
public class FileResource extends AbstractUuidEntity {

	/**
	 * The file's filename
	 */
	private String name;

	/**
	 * The file's original filepath
	 */
	private String originalFilePath;
	
	/**
	 * The file's MD5 hash checksum
	 */
	private String md5;

	/**
	 * The file's filename where it is stored after being imported
	 */
	private String filename;


	/**
	 * Constructor
	 */
	public FileResource() {
	}

	/**
	 * Constructor<br>
	 * initializes the class with the information of the provided file
	 * 
	 * @param file
	 *            The file that holds the required information
	 */
	public FileResource(File file) {
		// The stored filename is a fresh UUID rather than the original name, so two resources
		// built from the same file get different filenames.
		this.name = file.getName();
		this.originalFilePath = file.getAbsolutePath();
		// The checksum is computed from the content once, here. Later changes to the file are not
		// reflected.
		this.md5 = MD5Checksum.getMD5Checksum(file);
		this.filename = UuidUtil.generateUuid();
	}

	/**
	 * Returns the filename
	 * 
	 * @return The filename
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * Sets the filename
	 * 
	 * @param The
	 *            filename to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Returns the original filepath
	 * 
	 * @return The original filepath
	 */
	public String getOriginalFilePath() {
		return originalFilePath;
	}


	/**
	 * Sets the original filepath
	 * 
	 * @param The
	 *            original filepath to set
	 */
	public void setOriginalFilePath(String originalFilePath) {
		this.originalFilePath = originalFilePath;
	}
	
	/**
	 * Returns the MD5 hash checksum
	 * 
	 * @return The MD5 hash checksum
	 */
	public String getChecksum() {
		return md5;
	}

	/**
	 * Sets the MD5 hash checksum
	 * 
	 * @param The
	 *            MD5 hash checksum to set
	 */
	public void setChecksum(String md5) {
		this.md5 = md5;
	}

	/**
	 * Returns the file's current filename
	 * 
	 * @return The file's current filename
	 */
	public String getFilename() {
		return filename;
	}
	/**
	 * Sets the file's current filename
	 * 
	 * @param The
	 *            file's current filename to set
	 */
	public void setFilename(String filename) {
		this.filename = filename;
	}

	/**
	 * Compares name, stored filename and checksum only, and ignores the original path. A null
	 * field matches only another null.
	 */
	public boolean equalsWithFileResource(FileResource another) {
		if (this == another)
			return true;
		if (another == null)
			return false;
		if (name == null) {
			if (another.name != null)
				return false;
		} else if (!name.equals(another.name))
			return false;
		if (filename == null) {
			if (another.filename != null)
				return false;
		} else if (!filename.equals(another.filename))
			return false;
		if (md5 == null) {
			if (another.md5 != null)
				return false;
		} else if (!md5.equals(another.md5))
			return false;
		return true;
	}	
}
