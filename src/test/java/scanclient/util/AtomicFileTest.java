/*
 * Exercises write-then-replace file updates. Bytes written to the stream from startWrite stay out
 * of the target until finishWrite, and failWrite discards them. writeAtomically wraps the same
 * pattern around a callback and rethrows its exception. A directory count of one after each
 * outcome shows nothing besides the target file is left behind.
 */
package scanclient.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AtomicFileTest {

    @TempDir
    Path dir;

    @Test
    void aFailedWriteKeepsTheOldContentAndAFinishedOneReplacesIt() throws Exception {
        File f = Files.write(dir.resolve("data.txt"), "old".getBytes()).toFile();
        AtomicFile af = new AtomicFile(f);

        FileOutputStream out = af.startWrite();
        out.write("half".getBytes());
        // While a write is open, readers still get the old content.
        assertArrayEquals("old".getBytes(), af.openRead().readAllBytes());
        af.failWrite(out);
        af.finishWrite(out); // as in a finally block after failWrite: no effect
        assertArrayEquals("old".getBytes(), Files.readAllBytes(f.toPath()));
        // After the failed write only data.txt remains in the directory.
        assertEquals(1, dir.toFile().list().length);

        out = af.startWrite();
        out.write("new".getBytes());
        af.finishWrite(out);
        assertArrayEquals("new".getBytes(), Files.readAllBytes(f.toPath()));
        // A finished write also leaves only the target file.
        assertEquals(1, dir.toFile().list().length);
    }

    @Test
    void writeAtomicallyLeavesTheFileAsItWasWhenTheWriterThrows() throws Exception {
        File f = Files.write(dir.resolve("uuid.properties"), "id=1".getBytes()).toFile();
        // The writer's IOException reaches the caller after it has already written bytes, and the
        // file must still hold id=1.
        assertThrows(IOException.class, () -> AtomicFileOutputStream.writeAtomically(f, out -> {
            out.write("id=2".getBytes());
            throw new IOException("disk full");
        }));
        assertArrayEquals("id=1".getBytes(), Files.readAllBytes(f.toPath()));

        AtomicFileOutputStream.writeAtomically(f, out -> out.write("id=3".getBytes()));
        assertArrayEquals("id=3".getBytes(), Files.readAllBytes(f.toPath()));
        assertEquals(1, dir.toFile().list().length);
    }
}
