package daltetec.audit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AuditTrailTest {

    @TempDir
    Path dir;

    @Test
    void writtenTrailVerifiesAndAnEditedEntryBreaksTheChain() throws Exception {
        Properties props = new Properties();
        props.setProperty(Auditor.PROPERTY_AUDIT_DIR, dir.toString());
        props.setProperty(Auditor.PROPERTY_FORMAT_HEADER, "test trail");
        Auditor.initialize(props);
        Auditor.addAuditRecord("user=alice action=scan pages=3");
        Auditor.addAuditRecord("user=bob action=release pages=3");
        Auditor.shutdown();

        File[] files = dir.toFile().listFiles();
        assertEquals(1, files.length);
        File trail = files[0];
        assertTrue(parse(trail).contains("Audit file is correct"));

        List<String> lines = Files.readAllLines(trail.toPath());
        assertTrue(lines.get(0).startsWith("#"));
        int last = lines.size() - 1;
        lines.set(last, lines.get(last).replace("pages=3", "pages=2"));
        Files.write(trail.toPath(), lines);
        assertFalse(Auditor.verifyAuditFile(trail));
        assertFalse(parse(trail).contains("Audit file is correct"));
    }

    private static String parse(File trail) throws Exception {
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
        try {
            AuditFileParser.main(new String[]{trail.getPath()});
        } finally {
            System.setOut(old);
        }
        return out.toString(StandardCharsets.UTF_8);
    }
}
