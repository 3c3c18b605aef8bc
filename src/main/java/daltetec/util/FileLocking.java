package daltetec.util;

import java.io.File;
import java.io.IOException;

import com.diffplug.common.base.Throwing;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import scanclient.util.FileUtils;
import scanclient.util.Pair;

/**
 * Acquires a .lock file alongside the given file and unlocks the file after execution of the runnable.
 */
public class FileLocking {
    private static Logger logger = LogManager.getLogger(FileLocking.class);

    public static <E extends Exception>
    void execute(File file, Throwing.Specific.Runnable<E> runnable) throws InterruptedException, IOException, E {
        // The lock file sits beside the target, so data.bin gets data.bin.lock.
        final File lockFile = new File(file.getAbsolutePath() + ".lock");
        Pair lock = null;
        try {
            try {
                lock = FileUtils.lockFile(lockFile);
                logger.debug("Acquired exclusive lock on file {}", lockFile.getAbsolutePath());
            } catch (InterruptedException | IOException e) {
                logger.error("Exception while trying to acquire exclusive lock on file {}", lockFile.getAbsolutePath(), e);
                throw e;
            }
            runnable.run();
        } finally {
            // Unlock runs only if the lock was obtained. Exceptions from the runnable still
            // propagate after this block.
            if (lock != null) {
                FileUtils.unlockFile(lock);
                logger.trace("Released exclusive lock on file {}", lockFile.getAbsolutePath());
            }
            if (lock != null) {
                // The lock is released before deletion. Deletion is attempted only if the lock
                // was obtained, and a failed delete is only logged.
                boolean success = lockFile.delete();
                logger.debug("Lock file {} {} deleted", lockFile.getAbsolutePath(), success ? "was" : "was not");
            }
        }
    }
}
