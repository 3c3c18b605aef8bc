package scanclient.model;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import scanclient.model.uuid.GUID;
import scanclient.util.AtomicFileOutputStream;

import daltetec.util.SafeMethods;

/**
 * Utility class for working with UUID-enabled items; mostly deals with hiding UUID logic and providing
 * common-use functions for getting at UUID-related data
 */
public final class UuidUtil {
    private static Logger logger = LogManager.getLogger(UuidUtil.class);

    private UuidUtil() { }

    public static String generateUuid() {
        return GUID.v1().toString();
    }

    public static boolean uuidEntitiesEqual(UuidEntity one, Object two) {
        if (one == null || two == null) {
            return false;
        }

        // The identity check comes after the null check, so two null arguments give false.
        if (one == two) {
            return true;
        }

        if (!(two instanceof UuidEntity)) {
            return false;
        }

        String o = one.getUuid();
        String t = ((UuidEntity)two).getUuid();

        // Two distinct entities with null UUIDs are never equal. Only the identical reference
        // matches.
        return o != null && t != null && o.equals(t);
    }

    /**
     * Attempts to read the instance UUID from the specified file. If the file does not exist, a UUID is generated
     * and written to the file.
     *
     * @param instanceUuidFile File object containing the UUID
     * @param instanceUuidPropertyKey property key under which the UUID is stored
     * @return String UUID representation
     * @throws IOException on problems reading or writing the file
     */
    public static String readOrCreateAndSaveUuid(File instanceUuidFile, final String instanceUuidPropertyKey) throws IOException {
        // Declared final and assigned once per branch so the lambda below can capture it.
        final String instanceUuid;

        // Only the file's existence decides between reading and generating. An existing file is
        // never overwritten.
        if (instanceUuidFile.exists()) {
            FileInputStream propFile = new FileInputStream(instanceUuidFile);
            try {
                Properties propStore = new Properties();
                propStore.load(propFile);
                // If the file exists but lacks this key, null is returned. No new UUID is
                // generated in that case.
                instanceUuid = propStore.getProperty(instanceUuidPropertyKey);
                logger.info("Read from file {}, instance UUID={}", instanceUuidFile.getAbsolutePath(), instanceUuid);
            } finally {
                // Runs even if load throws, so the stream is never left open.
                SafeMethods.close(propFile);
            }
        } else {
            instanceUuid = generateUuid();
            AtomicFileOutputStream.writeAtomically(instanceUuidFile, out -> {
                Properties propStore = new Properties();
                propStore.setProperty(instanceUuidPropertyKey, instanceUuid);
                propStore.store(out, "DO NOT DELETE OR IN ANY WAY MODIFY THIS FILE!!");
            });
            logger.info("Instance UUID file {} not found, generated new UUID={} and saved to file.",
                        instanceUuidFile.getAbsolutePath(), instanceUuid);
        }

        return instanceUuid;
    }

}
