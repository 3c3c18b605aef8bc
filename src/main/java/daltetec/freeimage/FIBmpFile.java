package daltetec.freeimage;

import com.sun.jna.Pointer;

import java.io.File;

import org.apache.log4j.Logger;

import daltetec.graphics.Freeable;
import daltetec.graphics.IFreeable;

/**
 * Manages opening, reading metadata about, seeking, and closing
 * an image file.
 *
 * <p> <code>FIBmpFile</code> hides the distinction between a single-page
 * image file and a multi-page image file. It supports arbitrary
 * access to the pages in a multi-page image file in any order.
 * An instance must be closed if {@link #open(int)} was called.
 *
 * <p> The <code>fifFlags</code> field/arguments are passed to 
 * FreeImage's <code>FreeImage_Load</code> and <code>FreeImage_OpenMultiBitmap</code> functions.
 */
public class FIBmpFile implements IFreeable  {
static Logger logger = Logger.getLogger(FIBmpFile.class);
    private final File file;
    private final String filename;
    private final int fifFormat;
    private int fifFlags;
    private boolean readMetadataOnly = false;
    Pointer fiMultiBmp;
    Pointer fiBmp;
    boolean fiBmpLoaded;
    int pageCount = -1;
    int curPgNum;
    
    public FIBmpFile(File file)
    {
        this(file, 0);
    }

    public FIBmpFile(File file, int fifFlags)
    {
        // Rejects both missing paths and directories, so every later load gets a regular file.
        if (!file.exists() || !file.isFile()) throw new RuntimeException(String.format("file %s not found", file));
        this.file = file;
        this.fifFlags = fifFlags;
        this.filename = file.getAbsolutePath();
        // The format is detected once here; every later load and the page-count logic depend on
        // it.
        this.fifFormat = FreeImageHelper.GetFileType(file);
    }

    public int getFifFormat() {
        return fifFormat;
    }

    public boolean isTif() {
        return fifFormat == 18;	// FIF_TIFF
    }
    public boolean isJpeg() {
        return fifFormat == 2;	// FIF_JPEG
    }
    public boolean isGif() { return fifFormat == 25; }	// FIF_GIF

    /**
     * Load only metadata, no pixel data, from the file. Must be called before the file is opened.
     */
    public void setReadMetadataOnly() {
        // The no-pixels flag is applied only when a load happens, so it has no effect once a
        // bitmap is loaded.
        assertNotIsOpen();
        this.readMetadataOnly = true;
    }
    /**
     * Returns the FreeImage API flags that were passed to the
     * constructor or set with {@link #setOpenFlags(int)}.
     */
    public int getOpenFlags() {
        return fifFlags;
    }

    public void setOpenFlags(int fifFlags) {
        this.fifFlags = fifFlags;
    }
    /**
     * Returns the FreeImage API flags with the required default flags.
     */
    public int getEffectiveOpenFlags() {
        // For example, a GIF in metadata-only mode with flags 0 opens with 32768 | 2 = 32770.
        return getOpenFlags()
                | (readMetadataOnly ? 32768 : 0)	// FIF_LOAD_NOPIXELS
                | (isGif() ? 2 : 0);	// GIF_PLAYBACK
    }
    /**
     * Make the specified page the current page. Page numbers start
     * with 0. The returned pointer must not be freed.
     * Specify pgNum = -1 to only determine the page count without loading a page.
     *
     * @return null if pgNum is -1, or a Pointer to the image
     * at the specified page. 
     */
    public Pointer open(int pgNum) {
        return open(pgNum, false);
    }
    /**
     * Make the specified page the current page. Page numbers start
     * with 0. The returned <code>FIBITMAP</code> must not be freed.
     *
     * @return null if pgNum is -1, or a Pointer to the image
     * at the specified page.
     */
    public Pointer open(int pgNum, boolean changed) {
        // Only a real page that is already loaded short-circuits; -1 always goes through, so it
        // can still compute the page count.
        if (pgNum >= 0 && curPgNum == pgNum && fiBmp != null) return fiBmp;	// we don't need to do anything, we're already pointing to this page (or there is only one page)
        // This is recorded before any load, so if the load throws, curPgNum already holds the
        // requested page.
        if (pgNum != -1) curPgNum = pgNum;	// remember current page number
        if (isMultiImage(fifFormat)) {
            // The page being left is unlocked first; with changed=true, FreeImage keeps its edits
            // in the multi-page bitmap.
            if (fiBmp != null) {
                if (fiBmpLoaded) { if (pgNum != -1) { FreeImageHelper.free(fiBmp); fiBmp = null; } }
                else if (fiMultiBmp != null) { FreeImageHelper.fiLib.FreeImage_UnlockPage(fiMultiBmp, fiBmp, changed); fiBmp = null; }
            }
            // The multi-page handle is opened lazily, read-only and with its cache in memory, only
            // for pages above 0 or a page-count query.
            if (pgNum > 0 || pgNum == -1) {			// we need multi-page version of the API
                if (fiMultiBmp == null) {			// no file loaded yet
                    fiMultiBmp = FreeImageHelper.fiLib.FreeImage_OpenMultiBitmap(fifFormat, filename, false, true, true, getEffectiveOpenFlags());
                    // For multi-page formats pageCount is set only here and stays -1 until this
                    // runs.
                    pageCount = FreeImageHelper.fiLib.FreeImage_GetPageCount(fiMultiBmp);
                }
            }
            // Page 0 always goes through the single-page FreeImage_Load, even while a multi-page
            // handle is open.
            if (pgNum == 0) {	// we need single page version of the API again
                fiBmp = FreeImageHelper.fiLib.FreeImage_Load(fifFormat, filename, getEffectiveOpenFlags());
                fiBmpLoaded = true;
                if (fiBmp == null) throw new RuntimeException("error loading bitmap: "+FreeImageHelper.getLastError(fifFormat));
                return fiBmp;
            } else if (pgNum <= 0) return null;	// no page requested
            // The bound uses the count read when the multi-page handle was first opened.
            if (pgNum >= pageCount) throw new RuntimeException("pgNum larger than number of images in multi-image file: "+pgNum);
            fiBmp = FreeImageHelper.fiLib.FreeImage_LockPage(fiMultiBmp, pgNum);
            fiBmpLoaded = false;
            if (fiBmp == null) throw new RuntimeException("error loading bitmap: "+FreeImageHelper.getLastError(fifFormat));
        } else {	// single-page image format
            // A single-page format always has exactly one page; the bitmap is loaded once and then
            // reused.
            pageCount = 1;
            if (pgNum == -1) return null;	// caller wants us to do nothing
            if (pgNum > 0) throw new RuntimeException("this is a single-image file, pgNum cannot be greater than 0");
            if (fiBmp == null) fiBmp = FreeImageHelper.fiLib.FreeImage_Load(fifFormat, filename, getEffectiveOpenFlags());
            fiBmpLoaded = true;
            if (fiBmp == null) throw new UnsupportedImageException("error loading bitmap: "+FreeImageHelper.getLastError(fifFormat));
        }
        return fiBmp;
    }
    /**
     * For single-image formats, always returns 1. For multi-image
     * formats, returns the total number of images available.
     */
    public int getPageCount() {
        if (pageCount == -1) {
            // If the query opens a multi-page handle that wasn't open before, it is closed again
            // so only pageCount survives; fiBmp is left alone.
            boolean wasSingle = (fiMultiBmp == null);
            open(-1, false);
            if (wasSingle && fiMultiBmp != null) {
                FreeImageHelper.fiLib.FreeImage_CloseMultiBitmap(fiMultiBmp, 0);
                fiMultiBmp = null;
            }
        }
        return pageCount;
    }

    // iterator API
    /**
     * If the file is already open, skips to the next page, otherwise opens the first page. 
     * @return pointer to FIBITMAP
     */
    public Pointer openNext() { return openNext(false); }
    public Pointer openNext(boolean changed) {
        // The first call loads page 0, and later calls move one page forward.
        if (!isOpen()) return open(0, false);
        int newPageNum = curPgNum + 1;
        return open(newPageNum, changed);
    }
    /**
     * If the file is not open at all, return true.
     * Otherwise return true while the current page is before the last known page.
     */
    public boolean hasNext() {
        // Before any page is loaded this is always true, so openNext() reaches page 0.
        if (isOpen()) return curPgNum < getPageCount() - 1;
        else return true;
    }

    /**
     * Returns the File this instance was constructed with.
     */
    public File getFile() {
        return file;
    }
    /**
     * Release resources acquired by this instance. Stop iteration through the file.
     */
    public void close() {
        close(false);
    }
    /**
     * Release resources acquired by this instance. Stop iteration through the file.
     */
    public void close(boolean changed) {
        try {
        // A bitmap from FreeImage_Load is freed directly; a locked page must be unlocked before
        // its multi-page bitmap is closed.
        if (fiMultiBmp == null) {
            FreeImageHelper.free(fiBmp);
        } else {
            if (fiBmp != null && fiBmpLoaded) FreeImageHelper.free(fiBmp);
            else if (fiBmp != null) FreeImageHelper.fiLib.FreeImage_UnlockPage(fiMultiBmp, fiBmp, changed);
            FreeImageHelper.fiLib.FreeImage_CloseMultiBitmap(fiMultiBmp, 0);
        }
        } finally {
            // Both fields are cleared even if a native call throws, so the instance no longer
            // counts as open.
            fiMultiBmp = null;
            fiBmp = null;
        }
    }

    // helper methods
    private boolean isMultiImage(int fifFormat) {
        return fifFormat == 18;	// FIF_TIFF
    }
    private boolean isOpen() {
        return this.fiBmp != null;
    }
    private void assertIsOpen()
    {
        if ( ! isOpen()) {
            throw new RuntimeException("file is not open, call open() first");
        }
    }
    private void assertNotIsOpen() {
        if (isOpen()) {
            throw new RuntimeException("file is already open");
        }
    }
    @Override
    public void free() {
        close();
    }
    public Freeable<Pointer> asFreeable(int pgNum) {
        return new Freeable<>(open(pgNum), this);
    }
}
