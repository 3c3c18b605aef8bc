/*
 * Every trail is written once in @BeforeAll, and each test then only reads or copies those files.
 * The tests cover verification through Auditor.verifyAuditFile and AuditFileParser, CSV conversion
 * of the licence records, and the move to next month's file. Tampering tests work on edited copies
 * made by copy(), so the original trail stays unchanged whatever order the tests run in.
 */
package daltetec.audit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import daltetec.audit.license.ConvertToCsv;
import daltetec.audit.license.HeaderEntry;
import daltetec.audit.license.LicenseAuditor;
import daltetec.audit.license.RowEntry;
import daltetec.licensing.LicenseAttribute;

/**
 * Auditor is static and can be initialized once per VM, so one session writes all trails here:
 * this month's file (a licence-audit header and rows, then two plain records) and, through a
 * record dated next month, next month's file.
 */
class AuditTrailTest {

    @TempDir
    static Path dir;

    static File trail;
    static File nextTrail;
    static final String HEADER = "test trail";

    @BeforeAll
    @SuppressWarnings("unchecked")
    static void writeTrails() throws Exception {
        Properties props = new Properties();
        props.setProperty(Auditor.PROPERTY_AUDIT_DIR, dir.toString());
        props.setProperty(Auditor.PROPERTY_FORMAT_HEADER, HEADER);
        // The configured header comes out as the line "# test trail" at the top of a trail file.
        Auditor.initialize(props);
        LicenseAuditor.initialize();
        Map<String, String> lic = new HashMap<String, String>();
        lic.put(LicenseAttribute.LICENSE_SERIAL.getId(), "S-1");
        lic.put(LicenseAttribute.MAX_CONCURRENT_USERS.getId(), "5");
        lic.put(LicenseAttribute.LICENSE_VALID_THROUGH.getId(), "12/31/30");
        // The header names the columns users and peak and carries one licence attribute map. Each
        // later RowEntry gives one value per column, so {2, 3} becomes the CSV row ending ",2,3".
        LicenseAuditor.addHeaderRecord(new HeaderEntry("00:11:22:33:44:55", new String[]{"users", "peak"}, new Map[]{lic}));
        LicenseAuditor.addAuditRecord(new RowEntry(new int[]{2, 3}));
        LicenseAuditor.addAuditRecord(new RowEntry(new int[]{4, 5}));
        // This record contains a line break, yet the whole trail still has to verify, so an
        // embedded newline must not break the chain.
        Auditor.addAuditRecord("user=dave note=first line\nsecond line");
        Auditor.addAuditRecord("user=alice action=scan pages=3");
        Auditor.addAuditRecord("user=bob action=release pages=3");

        // Resolves to day 2 of the month after the current one, e.g. any day in January gives
        // February 2.
        Calendar next = Calendar.getInstance();
        next.set(Calendar.DAY_OF_MONTH, 1);
        next.add(Calendar.MONTH, 1);
        next.set(Calendar.DAY_OF_MONTH, 2);
        SimpleDateFormat month = new SimpleDateFormat("yyyy-MM");
        // Files are named audit-yyyy-MM.log, so a record dated next month lands in nextTrail.
        trail = dir.resolve("audit-" + month.format(new Date()) + ".log").toFile();
        nextTrail = dir.resolve("audit-" + month.format(next.getTime()) + ".log").toFile();
        // a file left from an earlier run for next month is moved aside, not appended to
        Files.write(nextTrail.toPath(), "stale".getBytes());
        // The explicit timestamp routes this record to next month's file. shutdown closes the
        // trails before any test reads them.
        Auditor.addAuditRecord(next.getTimeInMillis(), "user=carol action=scan pages=1");
        Auditor.shutdown();
    }

    @Test
    void writtenTrailVerifiesAndAnEditedEntryBreaksTheChain() throws Exception {
        assertTrue(parse(trail).contains("Audit file is correct"));

        // The first line is a "#" line and the last is bob's record; changing pages=3 to pages=2
        // there must fail verification.
        File edited = copy("edited.log", lines -> {
            assertTrue(lines.get(0).startsWith("#"));
            int last = lines.size() - 1;
            lines.set(last, lines.get(last).replace("pages=3", "pages=2"));
        });
        assertFalse(Auditor.verifyAuditFile(edited));
        assertFalse(parse(edited).contains("Audit file is correct"));
        assertThrows(FileNotFoundException.class, () -> parse(new File(dir.toFile(), "missing.log")));
    }

    @Test
    void licenceAuditConvertsToCsv() throws Exception {
        File csv = dir.resolve("licence.csv").toFile();
        ConvertToCsv.main(new String[]{trail.getPath(), csv.getPath()});

        List<String> lines = Files.readAllLines(csv.toPath());
        assertEquals(3, lines.size());
        assertEquals("Timestamp,users,peak", lines.get(0));
        assertTrue(lines.get(1).matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2},2,3"), lines.get(1));
        assertTrue(lines.get(2).endsWith(",4,5"));
    }

    @Test
    void insertedOrDeletedEntriesBreakTheChain() throws Exception {
        // Duplicating the second-to-last line, deleting alice's record, or keeping only the "#"
        // lines must each fail verification.
        File inserted = copy("inserted.log", lines -> lines.add(lines.size() - 1, lines.get(lines.size() - 2)));
        assertFalse(Auditor.verifyAuditFile(inserted));
        File deleted = copy("deleted.log", lines -> lines.removeIf(l -> l.contains("user=alice")));
        assertFalse(Auditor.verifyAuditFile(deleted));
        File emptied = copy("emptied.log", lines -> lines.removeIf(l -> !l.startsWith("#")));
        assertFalse(Auditor.verifyAuditFile(emptied));
    }

    @Test
    void newMonthStartsAFileThatRepeatsTheHeaderRecord() throws Exception {
        // The stale file was renamed by appending ".old", with its content unchanged.
        assertEquals("stale", new String(Files.readAllBytes(dir.resolve(nextTrail.getName() + ".old"))));
        assertTrue(Auditor.verifyAuditFile(nextTrail));
        assertTrue(Auditor.verifyAuditFile(trail));

        List<String> lines = Files.readAllLines(nextTrail.toPath());
        // In the new month's file, index 1 holds the header comment and index 2 ends with a tab
        // and INITIAL. Index 3 repeats the licence header record, and index 4 is carol's record.
        assertEquals("# " + HEADER, lines.get(1));
        assertTrue(lines.get(2).endsWith("\tINITIAL"));
        String header = lines.get(3).split("\t", 3)[2];
        // Comparison uses the text after the second tab, which must equal index 3 of this month's
        // trail and parse back as a HeaderEntry.
        assertEquals(Files.readAllLines(trail.toPath()).get(3).split("\t", 3)[2], header);
        assertTrue(LicenseAuditor.parseAuditInfo(header) instanceof HeaderEntry);
        assertTrue(lines.get(4).endsWith("\tuser=carol action=scan pages=1"));
    }

    interface Edit {
        void apply(List<String> lines);
    }

    private static File copy(String name, Edit edit) throws Exception {
        // The edit changes the original trail's lines in memory and the result goes to a new file
        // in the same directory; the original file is never rewritten.
        List<String> lines = Files.readAllLines(trail.toPath());
        edit.apply(lines);
        Path copy = dir.resolve(name);
        Files.write(copy, lines);
        return copy.toFile();
    }

    private static String parse(File trail) throws Exception {
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // AuditFileParser.main prints its verdict. System.out goes to a UTF-8 buffer and is
        // restored in finally, and a missing file surfaces as FileNotFoundException from main.
        System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
        try {
            AuditFileParser.main(new String[]{trail.getPath()});
        } finally {
            System.setOut(old);
        }
        return out.toString(StandardCharsets.UTF_8);
    }
}
