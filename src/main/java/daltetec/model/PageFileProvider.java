package daltetec.model;

import java.io.File;

import scanclient.model.Page;

/**
 * An object that gives file paths or {@link File}s of {@link Page}s.
 */
public interface PageFileProvider {
    /**
     * Gets the file path for the given page.
     *
     * @param page the page whose file path is wanted
     * @return the file path for the given page
     */
    String getPageFilePath(Page page);

    /**
     * Returns the file of the given page, built from {@link #getPageFilePath(Page)}.
     *
     * @param page the page whose file is wanted
     * @return the file object
     */
    default File getPageFile(Page page) {
        // A new File is built on each call; a null path from getPageFilePath makes the File
        // constructor throw NullPointerException.
        return new File(this.getPageFilePath(page));
    }
}
