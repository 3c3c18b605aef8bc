package daltetec.audit;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reader for reading entries from an audit file
 */
public class AuditFileReader {
    /**
     * Group 1 is the timestamp and group 3 the message.
     */
    private static final Pattern PATTERN_AUDIT_ENTRY = Pattern.compile(Auditor.REGEX_AUDIT_ENTRY);

    private final BufferedReader reader;
    private int lineNum = 0;
    private final Matcher matcher = PATTERN_AUDIT_ENTRY.matcher("");
    /**
     * Per instance, with a 'T' between date and time, unlike the log parser's format.
     */
    private final DateFormat dfParse = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");

    public AuditFileReader(File auditFile) throws FileNotFoundException {
        reader = new BufferedReader(new FileReader(auditFile));
    }

    /**
     * Reads the next entry (comments are skipped) from the audit file
     * @return The next entry found in the file, or null if EOF encountered
     * @throws IOException If problems occur
     */
    public AuditEntry readEntry() throws IOException {
        String line = reader.readLine();
        // Counts every physical line, skipped ones included, so errors report the real file line.
        lineNum++;
        while (line != null && (line.startsWith("#") || line.indexOf("\tINITIAL") != -1)) {
            line = reader.readLine();
            lineNum++;
        }
        if (line == null) {
            return null;
        }
        // matches() requires the whole line to fit, unlike the find() calls in AuditFileParser.
        if (!matcher.reset(line).matches()) {
            throw new IOException(String.format("Failed to parse line %d: [%s]", lineNum, line));
        }
        String ts = matcher.group(1);
        String message = matcher.group(3);
        try {
            return new AuditEntry(dfParse.parse(ts), message);
        } catch (ParseException ex) {
            throw new IOException(String.format("Failed to parse timestamp in line %d: [%s]", lineNum, ts));
        }
    }

    /**
     * Any close error is swallowed.
     */
    public void close() {
        try {
            reader.close();
        } catch (IOException e) {
            // Ignore
        }
    }
}
