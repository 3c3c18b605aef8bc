package daltetec.audit;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * Auditing engine that maintains a chained-digest audit-trail.
 * Audit trail files reside in a specified directory. A new file is created
 *  for each month. This functionality relies on a property value
 * being set for {@link #PROPERTY_AUDIT_DIR} in a provided properties
 * object at the time of initialization.<br><br>
 * Other optional properties are:<ul>
 * <li>{@link #PROPERTY_FORMAT_HEADER} : a header text that gets included on
 * every audit trail file</li>
 * <li>{@link #PROPERTY_AUDIT_FILE_PREFIX} : a prefix for the name of the 
 * audit trail file</li>
 * <li>{@link #PROPERTY_AUDIT_FILE_EXT} : the extension for audit trail files</li>
 * </ul>
 * 
 */
public class Auditor {

    /**
     * Property name for audit directory location
     */
    public static final String PROPERTY_AUDIT_DIR = "audit.log.dir";
    /**
     * A header text to be included in audit log files, e.g.
     * "UAF Log Report". To distinguish from the text header, a '#' is prefixed
     */
    public static final String PROPERTY_FORMAT_HEADER = "audit.file.header";
    /**
     * Prefix for audit file name
     */
    public static final String PROPERTY_AUDIT_FILE_PREFIX = "audit.file.prefix";
    /**
     * Extension for audit file name
     */
    public static final String PROPERTY_AUDIT_FILE_EXT = "audit.file.extension";
    // Algorithm we use to generate the chained digests.
    private static final String DIGEST_ALGORITHM = "MD5";
    // Date format on audit file
    public static final String DATETIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS";
    private static final int DIGEST_BYTES = 16;
    // Regex to identify date/time in entries
    public static final String REGEX_DATETIME = "\\d{4}-\\d{2}-\\d{2}T\\d{2}:\\d{2}:\\d{2}.\\d{3}";
    // Regex to identify digest
    public static final String REGEX_DIGEST = String.format("[0-9|A-F|a-f]{%d}", DIGEST_BYTES * 2);
    // Regex to identify audit log entry
    public static final String REGEX_AUDIT_ENTRY = String.format("(%s)\\t(%s)\\t(.*)", REGEX_DATETIME, REGEX_DIGEST);
    private static final Pattern PATTERN_AUDIT_ENTRY = Pattern.compile(REGEX_AUDIT_ENTRY);
    private static final DateFormat dateFormat = new SimpleDateFormat(DATETIME_FORMAT);
    // All methods must be synchronized when accessing data that is also accessed by other methods.
    // Because synchronization is reentrant, nesting calls to methods is allowed.
    private static final Object lock = new Object();
    private static final Logger LOG = Logger.getLogger("Auditor");
    private static String formatHeader = null;
    private static String auditFilePrefix = "audit-";
    private static String auditFileExt = "log";
    private static MessageDigest digester;
    private static File auditDir;
    private static File auditFile = null;
    private static long checkTimestamp;
    private static BufferedWriter writer = null;
    private static int position = 0;
    private static byte[] lastDigest = null;
    private static boolean shutdown = false;
    private static String headerEntryStr = null;

    /*
     * Private constructor to ensure no instances of this class may be created.
     */
    private Auditor() {
    }

    /**
     * Initialize the auditing engine with properties.
     * This method must be called before the engine can be used.
     * @param properties as described above
     * @throws java.io.IOException 
     */
    public static void initialize(Properties properties) throws IOException {
        if (auditFile != null) {
            throw new IllegalStateException("Auditor already initialized");
        }
        LOG.info("Auditor initializing...");
        String value = properties.getProperty(PROPERTY_AUDIT_DIR);
        if (value == null) {
            throw new RuntimeException("No value for mandatory configuration property " + PROPERTY_AUDIT_DIR);
        }
        File dir = new File(value);
        try {
            LOG.info("Audit log files will be stored in " + dir.getCanonicalPath());
        } catch (IOException ex) {
            LOG.error("Invalid audit log directory specified: " + value, ex);
            throw ex;
        }
        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                throw new RuntimeException("Cannot create directory " + dir.getAbsolutePath());
            }
        }
        if (dir.isFile()) {
            throw new RuntimeException("Invalid audit log directory specified: " + dir.getAbsolutePath());
        }
        if (!dir.canWrite()) {
            throw new RuntimeException("Cannot write to specified audit log directory " + dir.getAbsolutePath());
        }
        auditDir = dir;
        // Check to see if a format header is specified
        value = properties.getProperty(PROPERTY_FORMAT_HEADER);
        if (value != null && !value.equals("")) {
            // Prefix with '#'
            formatHeader = "# " + value;
        }
        if (properties.containsKey(PROPERTY_AUDIT_FILE_PREFIX)) {
            auditFilePrefix = properties.getProperty(PROPERTY_AUDIT_FILE_PREFIX);
        }
        if (properties.containsKey(PROPERTY_AUDIT_FILE_EXT)) {
            auditFileExt = properties.getProperty(PROPERTY_AUDIT_FILE_EXT);
        }
        try {
            digester = MessageDigest.getInstance(DIGEST_ALGORITHM);
        } catch (NoSuchAlgorithmException ex) {
            throw new RuntimeException("Error while acquiring MessageDigest object", ex);
        }
        // Acquire reference to audit file for current month
        File file = auditFileForMonth(null);
        LOG.info("Using audit file " + file.getAbsolutePath());
        if (file.exists()) {
            // Audit file already exists for this month.
            // Check it to ensure it hasn't been tampered with
            LOG.info("Audit file exists, checking integrity...");
            // Returns { integer :== current position & digest :== last chain link }
            Object[] afInfo = examineAuditFile(file);
            if (((Integer) afInfo[0]).intValue() == -1) {
                // This is an error state as we should always read at least one entry.
                LOG.error("Unexpected end of audit file " + file.getAbsolutePath());
                throw new RuntimeException("Unexpected end of audit file " + file.getAbsolutePath());
            }
            if (afInfo[1] == null) {
                // Chain broken due to detected tampering
                LOG.error("Modified or corrupt audit file: " + file.getAbsolutePath());
                throw new RuntimeException("Modified or corrupt audit file: " + file.getAbsolutePath());
            }
            LOG.info("Audit file integrity OK");
            auditFile = file;
            position = ((Integer) afInfo[0]).intValue();
            // Open file for appending
            writer = new BufferedWriter(new FileWriter(file, true));
            // Set last recorded digest so we can generate the correct next link
            lastDigest = (byte[]) afInfo[1];
        } else {
            LOG.info("Audit file does not exist, creating.");
            // The audit file does not exist for this month.
            // Create the file, write the initial entry, and acquire a writable reference to it.
            Object[] afInfo = createAuditFile(file);
            // Returns { Writer, byte[] lastDigest, int pos }
            auditFile = file;
            writer = (BufferedWriter) afInfo[0];
            lastDigest = (byte[]) afInfo[1];
            position = ((Integer) afInfo[2]).intValue();
        }
        checkTimestamp = startOfNextMonth(null);
        LOG.info("Auditor initialized");
    }

    /**
     * Return true if this class has been initialized
     * @return 
     */
    public static boolean isInitialized() {
        return auditFile != null;
    }

    /**
     * Shutdown the auditing engine, closing the audit file.
     */
    public static void shutdown() {
        synchronized (lock) {
            if (shutdown) {
                return;
            }
            LOG.info("Auditor shutting down...");
            if (auditFile != null) {
                try {
                    writer.close();
                } catch (IOException ex) {
                    LOG.error("Error while closing audit log " + auditFile.getAbsolutePath(), ex);
                }
            }
            shutdown = true;
            LOG.info("Auditor shutdown complete");
        }
    }

    /**
     * Add a header recored to an empty audit trail.  Note that in all other respects this is treated
     * identically to a normal entry
     * @param timestamp can be zero to use current system time
     * @param headerStr 
     * @throws java.io.IOException 
     */
    public static void addHeaderRecord(long timestamp, String headerStr) throws IOException {
        addAuditRecord(timestamp, headerStr);
        headerEntryStr = escapeLineBreaks(headerStr);
    }

    /**
     * Add an entry to the audit trail using the current system time as the timestamp
     * @param info 
     * @throws java.io.IOException 
     */
    public static void addAuditRecord(String info) throws IOException {
        addAuditRecord(0, info);
    }

    /**
     * Add an entry to the audit trail.  Note that we generally don't
     * use the 'timestamp' argument but support it just in case.
     * @param timestamp can be zero to use current system time
     * @param info
     * @throws java.io.IOException 
     */
    public static void addAuditRecord(long timestamp, String info) throws IOException {
        if (auditFile == null) {
            throw new IllegalStateException("Auditor not initialized");
        }
        synchronized (lock) {
            if (shutdown) {
                throw new RuntimeException("Auditor has been shut down");
            }
            if (LOG.isTraceEnabled()) {
                LOG.trace("Processing entry [" + info + "]");
            }
            long now = (timestamp > 0) ? timestamp : System.currentTimeMillis();
            if (now >= checkTimestamp) {
                /**
                 * We are into a new month.
                 * Close the current audit file, open a new one, and configure
                 * checkTimestamp to the end of that new month.
                 */
                File file = auditFileForMonth(new Date(now));
                LOG.info("Changing audit log file, new will be " + file.getAbsolutePath());
                if (file.exists()) {
                    // We have incremented to a new month.  If a file already
                    // exists for the month, then this means the auditor has been
                    // restarted.  Move the existing one to .old
                    File renamed = new File(auditDir, file.getName() + ".old");
                    while (renamed.exists()) {
                        renamed = new File(auditDir, renamed.getName() + ".old");
                    }
                    LOG.warn("New audit log file " + file.getAbsolutePath() + " already exists, renaming to " + renamed.getAbsolutePath());
                    if (!file.renameTo(renamed)) {
                        LOG.error("Failed to rename file " + file.getAbsolutePath() + " to " + renamed.getAbsolutePath());
                        throw new IOException("Failed to rename file " + file.getAbsolutePath() + " to " + renamed.getAbsolutePath());
                    }
                }
                // Create the new audit trail
                LOG.info("Creating new audit log " + file.getAbsolutePath());
                Object[] afInfo = createAuditFile(file);
                LOG.info("Closing audit log " + auditFile.getAbsolutePath());
                try {
                    writer.close();
                } catch (IOException ex) {
                    LOG.warn("Error while closing audit log", ex);
                }
                auditFile = file;
                writer = (BufferedWriter) afInfo[0];
                lastDigest = (byte[]) afInfo[1];
                position = ((Integer) afInfo[2]).intValue();
                // Record when a new month will start, so we know when to change files
                checkTimestamp = startOfNextMonth(new Date(now));
                LOG.info("Using new audit log file " + file.getAbsolutePath());
            }
            LOG.trace("Generating digest");
            // Keep each entry on a single line of the audit file
            info = escapeLineBreaks(info);
            // Generate chained digest using current log entry salted with previous digest
            // in order to create the next chained digest.
            String timeStamp = getTimestampString(timestamp);
            digester.update(lastDigest);
            digester.update(info.getBytes());
            // Add timestamp of log entry
            digester.update(timeStamp.getBytes());
            byte[] newDigest = digester.digest(Integer.toHexString(position + 1).getBytes());
            String newDigestStr = getDigestString(newDigest);
            if (LOG.isTraceEnabled()) {
                LOG.trace("Digest: " + newDigestStr);
            }
            // Write the entry
            writeLine(writer, timeStamp, newDigestStr, info);
            // Ensure we update the state
            position++;
            lastDigest = newDigest;
        }
    }

    private static void writeLine(BufferedWriter out, String timeStamp, String digest, String info) throws IOException {
        out.write(timeStamp);
        out.write("\t");
        out.write(digest);
        out.write("\t");
        out.write(info);
        out.newLine();
        // Ensure audit is persisted in the event of crash, somewhat acceptable performance hit
        // in onder to ensure auditing is not lost
        out.flush();
    }

    private static String escapeLineBreaks(String text) {
        return text.replace("\r", "\\r").replace("\n", "\\n");
    }

    /**
     *
     * @param file to verify
     * @return true if the file is valid, false otherwise
     * @throws java.io.IOException
     */
    public static boolean verifyAuditFile(File file) throws IOException {
        synchronized (lock) {
            if (digester == null) {
                try {
                    digester = MessageDigest.getInstance(DIGEST_ALGORITHM);
                } catch (NoSuchAlgorithmException ex) {
                    throw new RuntimeException("Error while acquiring MessageDigest object", ex);
                }
            }
            return examineAuditFile(file)[1] != null;
        }
    }

    private static long startOfNextMonth(Date date) {
        Calendar calendar = Calendar.getInstance();
        if (date != null) {
            calendar.setTime(date);
        }
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.add(Calendar.MONTH, 1);
        return calendar.getTimeInMillis();
    }

    private static File auditFileForMonth(Date date) {
        if (date == null) {
            date = new Date();
        }
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM");
        String dateStr = formatter.format(date);
        String fileName = String.format("%s%s.%s", auditFilePrefix, dateStr, auditFileExt);
        return new File(auditDir, fileName);
    }

    /**
     * Examine file and validate the chain of digests.
     * @return chain is valid and last item then
     * object[1] == byte[]
     * otherwise object[1] is null
     * but object[0] is always position
     */
    private static Object[] examineAuditFile(File file) throws IOException {
        BufferedReader reader = new BufferedReader(new FileReader(file));
        try {
            String line;
            int index = -1;
            byte[] digest = new byte[DIGEST_BYTES];
            byte[] prevDigest = new byte[DIGEST_BYTES];
            // We re-use this matcher stateful object because this is potentially
            // a very long and CPU intensive process, we don't want to clutter CPU caches!
            Matcher recordMatcher = PATTERN_AUDIT_ENTRY.matcher("");
            int lineNum = 0;
            while ((line = reader.readLine()) != null) {
                lineNum++;
                if (line.startsWith("#")) {
                    // Assume this is an informational entry
                    continue;
                }
                if (!recordMatcher.reset(line).matches()) {
                    // Invalid line
                    throw new IOException(String.format("Error in line %d", lineNum));
                }
                String digestStr = recordMatcher.group(2);
                // Decode chained digest
                parseDigest(digestStr, digest);
                String timeStampStr = recordMatcher.group(1);
                String entryStr = recordMatcher.group(3);
                if (index == -1) {
                    // This is the first entry of the file
                    index = 0;
                    // Save this digest to build upon for next digest
                    System.arraycopy(digest, 0, prevDigest, 0, DIGEST_BYTES);
                    continue;
                }
                // Build the required digest
                digester.update(prevDigest);
                digester.update(entryStr.getBytes());
                digester.update(timeStampStr.getBytes());
                byte[] newDigest = digester.digest(Integer.toHexString(++index).getBytes());
                // Compare to the string we have in the file
                if (!Arrays.equals(digest, newDigest)) {
                    // Chain is broken.  This cannot be a valid file
                    return new Object[]{index, null};
                }
                // All good so far.  Continue validating the chain
                System.arraycopy(newDigest, 0, prevDigest, 0, DIGEST_BYTES);
            }
            // If we get here then the chain is valid; a file without any entry is not
            return new Object[]{index, index == -1 ? null : digest};
        } finally {
            try {
                reader.close();
            } catch (IOException ex) {
            }
        }
    }

    private static void parseDigest(String digestStr, byte[] digest) {
        if (digestStr.length() != DIGEST_BYTES * 2) {
            throw new RuntimeException("Invalid digest: " + digestStr);
        }
        for (int i = 0; i < DIGEST_BYTES; i++) {
            digest[i] = (byte) Integer.parseInt(digestStr.substring(i * 2, (i + 1) * 2), 16);
        }
    }

    private static String getDigestString(byte[] digest) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < digest.length; i++) {
            String hex = Integer.toHexString(digest[i] & 0x000000FF).toUpperCase();
            if (hex.length() == 1) {
                sb.append("0");
            }
            sb.append(hex);
        }
        return sb.toString();
    }

    private static Object[] createAuditFile(File file) throws IOException {
        BufferedWriter out = new BufferedWriter(new FileWriter(file));
        try {
            out.write("# ITTC AUDIT FILE - PLEASE DO NOT MODIFY IN ANY WAY!!");
            out.newLine();
            if (formatHeader != null) {
                out.write(formatHeader);
                out.newLine();
            }
            String timeStamp = getTimestampString(0);
            byte[] timeBytes = new byte[Long.SIZE / Byte.SIZE];
            long now = System.currentTimeMillis();
            for (int i = 0; i < (Long.SIZE / Byte.SIZE); i++) {
                timeBytes[i] = (byte) (now >> 8 * (Long.SIZE / Byte.SIZE - 1 - i));
            }
            byte[] initDigest = digester.digest(timeBytes);
            byte[] digest = initDigest;
            int pos = 0;
            writeLine(out, timeStamp, getDigestString(initDigest), "INITIAL");
            // Write the header record if we have one
            if (headerEntryStr != null) {
                digester.update(initDigest);
                digester.update(headerEntryStr.getBytes());
                digester.update(timeStamp.getBytes());
                digest = digester.digest(Integer.toHexString(pos + 1).getBytes());
                writeLine(out, timeStamp, getDigestString(digest), headerEntryStr);
                pos++;
            }
            out.flush();
            return new Object[]{out, digest, pos};
        } catch (IOException ex) {
            // Ensure file is closed and then throw exception
            try {
                out.close();
            } catch (IOException ex2) {
            }
            throw ex;
        }
    }

    private static String getTimestampString(long ts) {
        return dateFormat.format((ts > 0) ? new Date(ts) : new Date());
    }
}
