/*
 * Loads the JCEF native runtime on demand. getInstance creates the CefApp on its first call. It
 * installs this class as the bootstrap loader, appends baseDir to java.library.path and applies
 * settings, and on Linux it calls CefApp.startup before creating the app. The bootstrap then sends
 * each native library request to loadLibrary, which loads it from baseDir under the platform's
 * file naming. baseDir and logFilePath are public statics read during loading, so they need values
 * before the first getInstance. disposeCEF releases the app so that a later getInstance loads it
 * again.
 */
package daltetec.gui.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import org.apache.log4j.Logger;
import org.cef.CefApp;
import org.cef.CefClient;
import org.cef.CefSettings;
import org.cef.SystemBootstrap;
import org.cef.browser.CefBrowser;

import scanclient.util.OsUtils;

public class JCEFNativeLoader implements SystemBootstrap.Loader {


    private static final Logger logger = Logger.getLogger(JCEFNativeLoader.class);
    private static int MAX_CLIENTS = 3;
    private static CefApp cefApp;
    private static CefBrowser cefBrowser;
    private static Map<CefClient, CefBrowser> browsers = new HashMap<>();
    private static ArrayList<CefClient> clientPool = new ArrayList<>();
    private static ArrayList<CefClient> usedClients = new ArrayList<>();
    private static Map<CefBrowser, ArrayList<Long>> browserHelperPids = new HashMap<>();
    public static String baseDir;
    public static String logFilePath;

    /**
     * Get (create (if needed) and return) JCEF singleton instance
     *
     * @return Instance of CefApp
     */
    public static CefApp getInstance() {
        // Created lazily; after disposeCEF the next call runs loadCEF again.
        if (cefApp == null) {
            loadCEF();
        }

        return cefApp;
    }

    private static void loadCEF() {
        SystemBootstrap.setLoader(new JCEFNativeLoader());

        // Add the JCEF dist to the library path
        logger.debug(String.format("Adding JCEF dist to library path %s", baseDir));
        // Appends baseDir after the existing path, separated by the platform's path separator;
        // each loadCEF call appends again.
        System.setProperty(
                "java.library.path",
                String.format("%s%s%s", System.getProperty("java.library.path", ""),
                        System.getProperty("path.separator"),
                        baseDir));
        logger.debug(String.format("java.library.path=%s", System.getProperty("java.library.path")));

        CefSettings settings = new CefSettings();
        settings.log_file = logFilePath;
        // CEF logging is disabled even though log_file is set.
        settings.log_severity = CefSettings.LogSeverity.LOGSEVERITY_DISABLE;
        settings.windowless_rendering_enabled = false;

        // command line switches passed to CEF
        ArrayList<String> mySwitches = new ArrayList<String>();

        if (OsUtils.isPlatform(OsUtils.OperatingSystemType.LINUX)) {
            // The switch list is empty, and the same empty array goes to both startup and
            // getInstance.
            CefApp.startup(mySwitches.toArray(new String[mySwitches.size()]));
        }
        cefApp = CefApp.getInstance(mySwitches.toArray(new String[mySwitches.size()]), settings);
        logger.debug(String.format("JCEF loaded. version: %s", cefApp.getVersion()));
    }

    public static void disposeCEF() {
        if(cefApp != null) {
            cefApp.dispose();
            // Cleared so that getInstance creates a new app.
            cefApp = null;
        }
    }

    /**
     * JCEF loader replacement.
     *
     * @param libName
     */
    public void loadLibrary(String libName) {
        logger.debug(String.format("JCEF: Loading library %s", libName));
        // jawt is resolved through the library path by name; every other library is loaded by
        // absolute path under baseDir.
        if (libName.equals("jawt")) {
            System.loadLibrary(libName);
        } else {
            String dllFile = null;
            if (OsUtils.isPlatform(OsUtils.OperatingSystemType.WINDOWS)) {
                // For libName "jcef" this gives baseDir\jcef.dll on Windows and baseDir/libjcef.so
                // on Linux; only these two platforms name a file.
                dllFile = baseDir + "\\" + libName + ".dll";
            } else if (OsUtils.isPlatform(OsUtils.OperatingSystemType.LINUX)) {
                dllFile = baseDir + "/lib" + libName + ".so";
            }
            System.load(dllFile);
        }
    }

    private static Optional<String> getCommandLine(ProcessHandle processHandle) throws UncheckedIOException {
        String osName = System.getProperty("os.name");
        if (osName != null) {
            osName = osName.toLowerCase();
        }

        // A missing os.name is treated like Windows.
        if (osName == null || osName.startsWith("windows")) {
            long desiredProcessid = processHandle.pid();
            try {
                // wmic's list format prints key=value lines. The first line starting with
                // CommandLine= yields the value; reaching the end of the stream without one yields
                // an empty result.
                final Process process =
                        new ProcessBuilder(
                                "wmic",
                                "process",
                                "where",
                                ("ProcessID=" + desiredProcessid),
                                "get",
                                "commandline",
                                "/format:list")
                                .redirectErrorStream(true)
                                .start();

                try (final InputStreamReader inputStreamReader =
                        new InputStreamReader(process.getInputStream());
                     final BufferedReader reader = new BufferedReader(inputStreamReader)) {
                    while (true) {
                        final String line = reader.readLine();
                        if (line == null) {
                            return Optional.empty();
                        }

                        // The command line follows the "CommandLine=" prefix
                        final String commandLinePrefix = "CommandLine=";
                        if (line.startsWith(commandLinePrefix)) {
                            return Optional.of(line.substring(commandLinePrefix.length()));
                        }
                    }
                }
            } catch (IOException e) {
                // I/O failures are rethrown unchecked, as the method's throws clause declares.
                throw new UncheckedIOException(e);
            }
        } else {
            // Elsewhere the JDK's ProcessHandle.Info is used, which may be empty when the command
            // line is not available.
            return processHandle.info().commandLine();
        }
    }

    private static String text(Optional<?> optional) {
        // Absent values render as "-".
        return optional.map(Object::toString).orElse("-");
    }

}
