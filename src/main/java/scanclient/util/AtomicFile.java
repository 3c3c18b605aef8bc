package scanclient.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Replaces a file's content all at once: startWrite opens a temporary file beside it
 * ("name.new"), finishWrite syncs it and renames it over the file, and failWrite throws it away,
 * so readers see either the old or the new content, never a partly written file.
 * Without atomicWrite the file itself is written, truncated at startWrite.
 * The calls go startWrite, then finishWrite or failWrite; a finishWrite after failWrite does
 * nothing, so it may sit in a finally block.
 */
public class AtomicFile {

    private final File baseFile;
    private final File newFile;
    private final boolean atomicWrite;
    private boolean writing = false;

    public AtomicFile(File file) {
        this(file, true);
    }

    public AtomicFile(String path) {
        this(new File(path));
    }

    public AtomicFile(File file, boolean atomicWrite) {
        this.baseFile = file;
        this.newFile = new File(file.getPath() + ".new");
        this.atomicWrite = atomicWrite;
    }

    /**
     * Opens the committed content; a write in progress or one left unfinished is not seen.
     */
    public FileInputStream openRead() throws FileNotFoundException {
        return new FileInputStream(baseFile);
    }

    public FileOutputStream startWrite() throws IOException {
        FileOutputStream out = new FileOutputStream(atomicWrite ? newFile : baseFile);
        writing = true;
        return out;
    }

    /**
     * Makes the written content the file's content. An error while syncing or renaming throws
     * and leaves the old content.
     */
    public void finishWrite(FileOutputStream out) throws IOException {
        if (!writing || out == null)
            return;
        writing = false;
        try {
            out.flush();
            out.getFD().sync();
        } finally {
            out.close();
        }
        if (!atomicWrite)
            return;
        try {
            Files.move(newFile.toPath(), baseFile.toPath(), StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING);
        } catch (AtomicMoveNotSupportedException e) {
            Files.move(newFile.toPath(), baseFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /**
     * Drops what was written; the file keeps its old content (in non-atomic mode the partly
     * written file stays).
     */
    public void failWrite(FileOutputStream out) {
        writing = false;
        try {
            if (out != null)
                out.close();
        } catch (IOException e) {
            // nothing more to do with a stream being thrown away
        }
        if (atomicWrite)
            newFile.delete();
    }
}
