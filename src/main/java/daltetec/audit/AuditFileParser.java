/*
 * Reads one or more session log files and reports how many sessions are active over time. The
 * runnable entry point only runs the audit-file integrity check on each argument. The extended
 * routine runs the same check, then opens a LogFileReader per file and merges them into one
 * time-ordered stream through nextLogEntry and pushBack. Each entry updates a session-ID map and a
 * last-contact-time index, and both are pruned of sessions idle for over five minutes. Counts are
 * printed once per minute, or as an average and maximum over a window of several minutes.
 */
package daltetec.audit;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import daltetec.util.SafeMethods;

/**
 * Class used to parse and analyze the contents of one or more audit log files
 */
public class AuditFileParser {
    /**
     * Message type keywords as they appear in log lines; compared with the text matched by
     * REGEX_MSG_TYPE.
     */
    private static final String MSG_SESSION_START = "SESSION-START";
    private static final String MSG_SESSION_END = "SESSION-END";
    private static final String MSG_PING = "PING";
    /**
     * Each pattern is applied with find(), so the timestamp, type and session ID may sit anywhere
     * in a line and in any order.
     */
    private static final Pattern REGEX_TIMESTAMP = Pattern.compile("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}\\.\\d{3}");
    private static final Pattern REGEX_MSG_TYPE = Pattern.compile("PING|SESSION-START|SESSION-END");
    private static final Pattern REGEX_SESSION_ID = Pattern.compile("[0-9a-f]{4,8}-[0-9a-f]{2,4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}");

    /**
     * Parses the timestamp text matched by REGEX_TIMESTAMP; the second format drops seconds and is
     * used only for report output.
     */
    private static final DateFormat dfParse = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
    private static final DateFormat dfFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    /**
     * A session with no start or ping for longer than this many milliseconds is treated as gone.
     */
    private static final long FIVE_MIN_MS = 300000;

    /**
     * Continues to the next file after a failed check, so one bad file does not stop checking the
     * rest.
     */
    public static void main(String[] args) throws IOException {
        if (args.length == 0) {
            System.out.println("No audit files specified");
            System.exit(1);
        }
        System.err.println("Will parse files:");
        for (String arg : args) {
            System.err.println(arg);
        }
        for (String arg : args) {
            if (!Auditor.verifyAuditFile(new File(arg))) {
                System.err.println("Audit file fails integrity check: " + arg);
            } else {
                System.out.println("Audit file is correct");
            }
        }
    }

    /**
     * Both maps and the timestamp list are keyed or sorted by entry time, so correct results rely
     * on nextLogEntry returning entries in ascending time order.
     */
    public static void mainX(String[] args) throws Exception {
        if (args.length == 0) {
            System.out.println("No audit files specified");
            System.exit(1);
        }
        System.err.println("Will parse files:");
        for (String arg : args) {
            System.err.println(arg);
        }
        for (String arg : args) {
            if (!Auditor.verifyAuditFile(new File(arg))) {
                System.err.println("Audit file fails integrity check: " + arg);
            } else {
                System.out.println("Audit file is correct");
            }
        }
        // If a later file cannot be opened, the readers opened before it are closed before the
        // exception is rethrown.
        LogFileReader[] readers = new LogFileReader[args.length];
        for (int i = 0; i < args.length; i++) {
            try {
                readers[i] = new LogFileReader(new File(args[i]));
            } catch (FileNotFoundException ex) {
                for (int j = 0; j < i; j++) {
                    SafeMethods.close(readers[j].reader);
                }
                throw ex;
            }
        }
        // With 1 a plain count is printed every minute; otherwise the per-minute counts are
        // gathered and reported as an average and maximum over this many minutes.
        final int countMins = 5;        // Number of metric periods for moving average

        // sidMap finds a session by ID, and tsMap groups the same records by lastContact so that
        // stale ones can be found by time; every update must change both.
        Map<String,SessionRec> sidMap = new HashMap<String,SessionRec>();
        Map<Long,List<SessionRec>> tsMap = new HashMap<Long,List<SessionRec>>();
        long lastMinCheck = 0;
        long lastCountCheck = 0;
        // Active-session counts taken at each minute check within the current reporting window.
        List<Integer> counts = new ArrayList<Integer>(countMins);
        LogEntry logEntry;
        try {
            while ((logEntry = nextLogEntry(readers)) != null) {
                // Updated session records as necessary
                SessionRec sessionRec = sidMap.get(logEntry.sessionId);
                // A SESSION-END for a session not in sidMap does nothing.
                if (logEntry.type.equals(MSG_SESSION_START) || logEntry.type.equals(MSG_PING)) {
                    // On any Session Start or Ping messages, add/update item
                    if (sessionRec == null) {
                        sessionRec = new SessionRec(logEntry.sessionId);
                        sessionRec.lastContact = logEntry.timestamp.getTime();
                        sidMap.put(logEntry.sessionId, sessionRec);
                        // Add record ref to timestamp map
                        tsPut(tsMap, sessionRec);
                    } else {
                        // Existing record
                        // Remove previous timestamp reference
                        tsRemove(tsMap, sessionRec);
                        // Update last contact time
                        sessionRec.lastContact = logEntry.timestamp.getTime();
                        // Add record ref to timestamp map
                        tsPut(tsMap, sessionRec);
                    }
                } else if (logEntry.type.equals(MSG_SESSION_END) &&
                        sessionRec != null) {
                    // Remove record from ID map
                    sidMap.remove(logEntry.sessionId);
                    // Remove record reference from timestamp map
                    tsRemove(tsMap, sessionRec);
                }

                // The first entry only sets the starting point for both the minute check and the
                // reporting window; its session update has already been applied.
                if (lastMinCheck == 0) {
                    lastMinCheck = logEntry.timestamp.getTime();
                    lastCountCheck = lastMinCheck;
                    continue;
                }
                // Update session array with moving average
                if (lastMinCheck + 60000 > logEntry.timestamp.getTime()) {
                    // Example: with lastMinCheck at 10:00:00.000, an entry at 10:00:59.999 is
                    // skipped and one at 10:01:00.000 runs the check.
                    continue;
                }
                // Have passed move 1 minute mark, check to see if 5 min entries can be removed from map
                long fiveMinStart = logEntry.timestamp.getTime() - FIVE_MIN_MS;
                // Records whose lastContact is earlier than fiveMinStart are dropped from both
                // maps; a lastContact exactly at the cutoff is kept.
                if (tsMap.size() == 1) {
                    // Exactly one entry
                    long ts = tsMap.keySet().iterator().next();
                    if (ts < fiveMinStart) {
                        // Need to remove this one
                        for (SessionRec rec : tsMap.remove(ts)) {
                            sidMap.remove(rec.sessionId);
                        }
                    }
                } else if (tsMap.size() > 1) {
                    // Have multiple entries, get list of TS sorted ascending
                    List<Long> tsList = new ArrayList<Long>(tsMap.keySet());
                    Collections.sort(tsList);
                    // Example: keys [1000, 2000, 5000] with cutoff 3000 give -3, which becomes
                    // insertion point 2, so the first two keys are removed; a cutoff of 2000 finds
                    // index 1 and removes only 1000.
                    int fiveMinIndex = Collections.binarySearch(tsList, fiveMinStart);
                    if (fiveMinIndex < 0) {
                        // Binary search fudges return value for not found items but we don't care
                        fiveMinIndex = -fiveMinIndex - 1;
                    }
                    // Remove entries prior to fiveMinIndex
                    if (fiveMinIndex > 0) {
                        for (int i = 0; i < fiveMinIndex; i++) {
                            for (SessionRec rec : tsMap.remove(tsList.get(i))) {
                                sidMap.remove(rec.sessionId);
                            }
                        }
                    }
                }
                // The next minute check is measured from this entry, not from a fixed minute
                // boundary.
                lastMinCheck = logEntry.timestamp.getTime();
                if (countMins == 1) {
                    System.out.println(dfFormat.format(logEntry.timestamp) + "\t" + sidMap.size());
                } else {
                    // Example: counts [3, 4, 4] give sum 11, 11/3 rounds to 4 and the max is 4;
                    // the new window then starts with the current count at this entry's time.
                    if (logEntry.timestamp.getTime() < lastCountCheck + countMins * 60000) {
                        counts.add(sidMap.size());
                    } else {
                        // Do rollup
                        int sum = 0;
                        int max = 0;
                        for (Integer count : counts) {
                            sum += count;
                            if (count > max) {
                                max = count;
                            }
                        }
                        int avg = Math.round((float) sum / counts.size());
                        System.out.println(dfFormat.format(logEntry.timestamp) + "\t" + avg + "\t" + max);
                        counts.clear();
                        counts.add(sidMap.size());
                        lastCountCheck = logEntry.timestamp.getTime();
                    }
                }
            }
        } catch (Exception ex) {
            // Checked exceptions from reading, parsing or date handling all leave as
            // LogParseException.
            throw ex instanceof LogParseException ? (LogParseException)ex : new LogParseException(ex);
        } finally {
            // Runs whether the loop ends at EOF or by exception, so every file opened above is
            // closed.
            for (int i = 0; i < readers.length; i++) {
                SafeMethods.close(readers[i].reader);
            }
        }
    }

    /**
     * Adds the record under its current lastContact, making a list for that time if none exists;
     * lastContact must be set before the call.
     */
    private static void tsPut(Map<Long,List<SessionRec>> tsMap, SessionRec rec) {
        List<SessionRec> recs = tsMap.get(rec.lastContact);
        if (recs == null) {
            recs = new ArrayList<SessionRec>();
            tsMap.put(rec.lastContact, recs);
        }
        recs.add(rec);
    }

    /**
     * Must be called before lastContact changes, since the lookup uses the old value; the key is
     * dropped once its list is empty so that the size and key checks in the pruning step see only
     * times still in use.
     */
    private static void tsRemove(Map<Long,List<SessionRec>> tsMap, SessionRec rec) {
        List<SessionRec> recs = tsMap.get(rec.lastContact);
        if (recs != null) {
            recs.remove(rec);
            if (recs.isEmpty()) {
                tsMap.remove(rec.lastContact);
            }
        }
    }

    /**
     * With several readers, one entry is read from each and the earliest is returned; every other
     * entry is pushed back so the next call sees it again.
     */
    private static LogEntry nextLogEntry(LogFileReader[] readers) throws IOException, ParseException, LogParseException {
        LogEntry logEntry;
        if (readers.length == 1) {
            return readers[0].readLogEntry();
        } else {
            // Multiple readers, get next read from each
            List<LogEntry> entries = new ArrayList<LogEntry>(readers.length);
            for (LogFileReader reader : readers) {
                if ((logEntry = reader.readLogEntry()) != null) {
                    entries.add(logEntry);
                }
            }
            // Collections.sort is stable, so when timestamps tie, the entry from the reader
            // earlier in the array is returned first.
            if (entries.size() > 1) {
                // Find first log entry in time sorted list
                Collections.sort(entries);
                logEntry = entries.get(0);
                // Push back rest of items
                for (int i = 1; i < entries.size(); i++) {
                    // Each reader has at most one pushed-back entry, because the next call's
                    // readLogEntry returns it before any new line is read.
                    entries.get(i).reader.pushBack();
                }
                return logEntry;
            } else if (entries.size() == 1) {
                return entries.get(0);
            } else {
                // All readers at EOF, return null
                return null;
            }
        }
    }

    /**
     * Wraps one log file and can hold back one already-read entry for the next read.
     */
    private static class LogFileReader {
        private final BufferedReader reader;
        private final Matcher mTimestamp = REGEX_TIMESTAMP.matcher("");
        private final Matcher mMsgType = REGEX_MSG_TYPE.matcher("");
        private final Matcher mSessionId = REGEX_SESSION_ID.matcher("");
        private LogEntry lastEntry = null;
        /**
         * Returned and cleared by the next readLogEntry; lastEntry keeps the same entry, so it can
         * be pushed back again after that read.
         */
        private LogEntry pushedBackEntry = null;

        private LogFileReader(File logFile) throws FileNotFoundException {
            reader = new BufferedReader(new FileReader(logFile));
        }

        /**
         * Returns null at end of file and throws on any non-skipped line that lacks a timestamp, a
         * message type or a session ID.
         */
        private LogEntry readLogEntry() throws IOException, LogParseException, ParseException {
            if (pushedBackEntry != null) {
                LogEntry le = pushedBackEntry;
                pushedBackEntry = null;
                return le;
            }
            String line = reader.readLine();
            // Lines starting with '#' and lines containing a tab followed by INITIAL are skipped.
            while (line != null && (line.startsWith("#") || line.indexOf("\tINITIAL") != -1)) {
                line = reader.readLine();
            }
            if (line == null) {
                return null;
            }
            // All three matchers must find a match; reset on this line re-targets the matchers
            // each reader keeps for reuse.
            if (mTimestamp.reset(line).find() &&
                    mMsgType.reset(line).find() &&
                    mSessionId.reset(line).find()) {
                return lastEntry = new LogEntry(this, dfParse.parse(mTimestamp.group()), mMsgType.group(), mSessionId.group());
            } else {
                // Failed to parse line
                throw new LogParseException("Unparsable line: " + line);
            }
        }

        /**
         * Pushes back previous entry (done only when reading from multiple sources whereby a potential first timestamp has been read but putting an item back can only be done on a previous read)
         */
        private void pushBack() {
            // A second push back before the held entry has been read again would lose it, so this
            // throws.
            if (pushedBackEntry != null) {
                throw new RuntimeException("You blew it!");
            }
            pushedBackEntry = lastEntry;
        }
    }

    /**
     * Orders entries by timestamp only; the reader reference tells nextLogEntry where to push back
     * an entry it does not use.
     */
    private static class LogEntry implements Comparable<LogEntry> {
        private final Date timestamp;
        private final String type;
        private final String sessionId;
        private final LogFileReader reader;

        public LogEntry(LogFileReader reader, Date timestamp, String type, String sessionId) {
            this.reader = reader;
            this.timestamp = timestamp;
            this.type = type;
            this.sessionId = sessionId;
        }

        @Override
        public int compareTo(LogEntry o) {
            return Long.compare(timestamp.getTime(), o.timestamp.getTime());
        }
    }

    /**
     * lastContact is the key under which the record sits in tsMap, so it changes only between a
     * tsRemove and a tsPut.
     */
    private static class SessionRec {
        private final String sessionId;
        private long lastContact;

        public SessionRec(String sessionId) {
            this.sessionId = sessionId;
        }
    }

    /**
     * Raised for lines the reader cannot parse, and also used to wrap other failures met while
     * processing the logs.
     */
    public static class LogParseException extends Exception {
        public LogParseException(String message) {
            super(message);
        }

        public LogParseException(Throwable cause) {
            super(cause);
        }
    }
}
