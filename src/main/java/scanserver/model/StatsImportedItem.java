/*
 * Value record of one imported file. The four fields are set only through the constructor and only
 * read afterwards. Equality and hash use all four, so two records with the same name, path, size
 * and import time count as one, for example in a set. The no-argument constructor leaves every
 * field null or zero.
 */
package scanserver.model;

import java.io.Serializable;
import java.util.Date;
import java.util.Objects;

/**
 * One file imported into a node (usage statistics): its name, path, size and when it was imported.
 */
public class StatsImportedItem implements Serializable {
	private static final long serialVersionUID = 1L;

	private String fileName;
	private String filePath;
	private long fileSize;
	private Date importedDate;

	public StatsImportedItem() {
	}

	public StatsImportedItem(String fileName, String filePath, long fileSize, Date importedDate) {
		this.fileName = fileName;
		this.filePath = filePath;
		this.fileSize = fileSize;
		this.importedDate = importedDate;
	}

	public String getFileName() {
		return fileName;
	}

	public String getFilePath() {
		return filePath;
	}

	public long getFileSize() {
		return fileSize;
	}

	public Date getImportedDate() {
		return importedDate;
	}

	@Override
	public boolean equals(Object obj) {
		// Null and any other type give false. Fields that are null on both sides compare equal
		// through Objects.equals.
		if (!(obj instanceof StatsImportedItem))
			return false;
		StatsImportedItem o = (StatsImportedItem) obj;
		return fileSize == o.fileSize && Objects.equals(fileName, o.fileName) && Objects.equals(filePath, o.filePath)
				&& Objects.equals(importedDate, o.importedDate);
	}

	@Override
	public int hashCode() {
		return Objects.hash(fileName, filePath, fileSize, importedDate);
	}
}
