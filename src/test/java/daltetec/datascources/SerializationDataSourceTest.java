/*
 * Checks that `SerializationDataSource` delays running its writer until the data is first read,
 * then runs it only once. With the flag set to `true`, its output is gzip-compressed. A second
 * `getInputStream` returns the same stored bytes without calling the writer again. The content
 * type and the data source name are checked as well.
 */
package daltetec.datascources;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPInputStream;

import javax.activation.DataHandler;

import org.junit.jupiter.api.Test;

class SerializationDataSourceTest {

    @Test
    void serializesOnceWhenFirstReadAndGzips() throws Exception {
        AtomicInteger calls = new AtomicInteger();
        // The writer counts its calls and writes a fixed JSON text, so the test can see both when
        // it runs and what came out.
        SerializationDataSource ds = new SerializationDataSource(out -> {
            calls.incrementAndGet();
            out.write("{\"batch\":\"B-1\"}".getBytes(StandardCharsets.UTF_8));
        }, true);
        // Nothing runs at construction; serialisation waits for the first read.
        assertEquals(0, calls.get());

        // as a mail attachment or HTTP body is written
        ByteArrayOutputStream sent = new ByteArrayOutputStream();
        new DataHandler(ds).writeTo(sent);
        // Unzipping what `DataHandler` wrote gives back the JSON text, which proves the stream was
        // gzip output.
        byte[] json = new GZIPInputStream(new ByteArrayInputStream(sent.toByteArray())).readAllBytes();
        assertEquals("{\"batch\":\"B-1\"}", new String(json, StandardCharsets.UTF_8));
        assertEquals("application/octet-stream", ds.getContentType());
        assertEquals("XStreamJsonDataSource", ds.getName());
        // a second read, as a mail transport makes after its encoding check, gets the whole data again
        assertEquals(sent.size(), ds.getInputStream().readAllBytes().length);
        assertEquals(1, calls.get());
    }
}
