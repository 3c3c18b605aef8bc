/*
 * Works out the operating system once, at class load, by matching the start of the lower-cased
 * os.name property; isPlatform compares against that cached value.
 */
package scanclient.util;

import java.util.Locale;

/**
 * Tells which operating system the program runs on.
 */
public class OsUtils {

    public enum OperatingSystemType {
        WINDOWS, LINUX, MAC, OTHER
    }

    /**
     * When os.name is missing, the empty default gives OTHER.
     */
    private static final OperatingSystemType PLATFORM = detect(System.getProperty("os.name", ""));

    private OsUtils() {
    }

    static OperatingSystemType detect(String osName) {
        // Locale.ROOT keeps the match independent of the default locale; under Turkish rules, for
        // example, 'I' would lower-case to a dotless i.
        String name = osName.toLowerCase(Locale.ROOT);
        if (name.startsWith("windows"))
            return OperatingSystemType.WINDOWS;
        if (name.startsWith("linux"))
            return OperatingSystemType.LINUX;
        if (name.startsWith("mac") || name.startsWith("darwin"))
            return OperatingSystemType.MAC;
        return OperatingSystemType.OTHER;
    }

    public static boolean isPlatform(OperatingSystemType type) {
        return PLATFORM == type;
    }

    /**
     * For messages, e.g. "LINUX (Linux 6.1.0, amd64)".
     */
    public static String getPlatformStr() {
        return PLATFORM + " (" + System.getProperty("os.name") + " " + System.getProperty("os.version") + ", "
                + System.getProperty("os.arch") + ")";
    }
}
