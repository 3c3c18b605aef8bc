package scanclient.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Output stream into an AtomicFile: the file gets the written content only when close()
 * succeeds; abort() throws the content away and leaves the old file.
 */
public class AtomicFileOutputStream extends FilterOutputStream {

    /** Writes a file's content to the stream it is given. */
    public interface ContentWriter {
        void write(OutputStream out) throws IOException;
    }

    private final AtomicFile file;
    private boolean done = false;

    private AtomicFileOutputStream(AtomicFile file, FileOutputStream out) {
        super(out);
        this.file = file;
    }

    /**
     * Replaces the content of target with what writer writes. If writer (or the commit) throws,
     * target keeps its old content and the exception is passed on.
     */
    public static void writeAtomically(File target, ContentWriter writer) throws IOException {
        AtomicFile atomicFile = new AtomicFile(target);
        AtomicFileOutputStream out = new AtomicFileOutputStream(atomicFile, atomicFile.startWrite());
        try {
            writer.write(out);
        } catch (IOException | RuntimeException | Error e) {
            out.abort();
            throw e;
        }
        out.close();
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        out.write(b, off, len);
    }

    private void abort() {
        if (done)
            return;
        done = true;
        file.failWrite((FileOutputStream) out);
    }

    @Override
    public void close() throws IOException {
        if (done)
            return;
        done = true;
        try {
            file.finishWrite((FileOutputStream) out);
        } catch (IOException | RuntimeException e) {
            file.failWrite((FileOutputStream) out);
            throw e;
        }
    }
}
