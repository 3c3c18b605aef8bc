package scanclient.util;

import com.sun.jna.Library;
import com.sun.jna.Memory;
import com.sun.jna.Native;

import org.apache.log4j.Logger;

/**
 * Native-side helpers: library loading, native memory that can be freed early, file names.
 */
public class NativeUtils {

    private static Logger logger = Logger.getLogger(NativeUtils.class);

    /** Prefix of the product's own builds of native libraries, e.g. "itw-tre". */
    private static final String OWN_BUILD_PREFIX = "itw-";

    private NativeUtils() {
    }

    /**
     * Native memory that the owner frees with dispose() as soon as it is done with it, instead of
     * waiting for garbage collection.
     */
    public static class FreeableMemory extends Memory {

        public FreeableMemory(long size) {
            super(size);
        }

        @Override
        public void dispose() {
            close();
        }
    }

    /**
     * Loads the native library through JNA. When the product's own build ("itw-" + name) is not
     * installed, the system's library of the plain name is used, so "itw-tre" falls back to the
     * system TRE library (libtre.so.5 from Debian's libtre5).
     */
    public static <T extends Library> T loadLibrary(String name, Class<T> iface) {
        try {
            return Native.load(name, iface);
        } catch (UnsatisfiedLinkError e) {
            if (!name.startsWith(OWN_BUILD_PREFIX))
                throw e;
            String systemName = name.substring(OWN_BUILD_PREFIX.length());
            logger.debug("Native library " + name + " not found, loading " + systemName);
            return Native.load(systemName, iface);
        }
    }

    /**
     * Replaces characters that may not appear in a file name with replacement.
     * mode 0: the rules of the running system; 1: POSIX rules ('/' and NUL);
     * 2: rules valid on every supported system (Windows: \ / : * ? " < > | as well).
     * With replaceControlChars, characters below U+0020 are replaced too.
     */
    public static String replaceInvalidFilenameChars(int mode, String name, String replacement, boolean replaceControlChars) {
        if (name == null)
            return null;
        boolean windowsRules = mode == 2 || (mode == 0 && OsUtils.isPlatform(OsUtils.OperatingSystemType.WINDOWS));
        String invalid = windowsRules ? "\\/:*?\"<>|\0" : "/\0";
        StringBuilder sb = new StringBuilder(name.length());
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (invalid.indexOf(c) >= 0 || (replaceControlChars && c < 0x20))
                sb.append(replacement);
            else
                sb.append(c);
        }
        return sb.toString();
    }
}
