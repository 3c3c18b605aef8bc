/*
 * Tests crawling and downloading a Box folder tree that a local HTTPS server serves from a
 * temporary directory. `startBox` builds the tree once, with files, metadata sidecars and a folder
 * outside the crawl root, then starts the server. Each test builds a `Config` and runs a
 * `BoxManager` in CLEAR mode. It then reads the resulting rows back through a separate
 * `DatabaseManager` via `rows`. The main test must run crawl, then download, then the 404 cleanup
 * in that order, because each step works on the rows the previous one left.
 */
package daltetec.boxcrawler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Element;

import daltetec.boxcrawler.box.BoxManager;
import daltetec.boxcrawler.config.Config;
import daltetec.boxcrawler.model.IT_BoxFile;
import standin.box.BoxApiStandIn;

/**
 * Crawls and downloads a Box tree served by the local Box API stand-in (stubs/standin/box), which
 * the JVM reaches through the hosts file and trust store that the build's Surefire settings name.
 */
class BoxCrawlerTest {

    @TempDir
    static Path tmp;
    /**
     * Holds the running server for the whole class. The first test also calls `delete` on it to
     * remove a file between the crawl and the download.
     */
    static BoxApiStandIn box;

    @BeforeAll
    static void startBox() throws Exception {
        // The tree is the server's content root, so Capture and Other appear as top-level Box
        // folders.
        Path tree = tmp.resolve("tree");
        Path capture = Files.createDirectories(tree.resolve("Capture/Sub"));
        Files.createDirectories(tree.resolve("Other"));
        Files.writeString(capture.resolve("readme.txt"), "nested text");
        // This sidecar gives scan.pdf one enterprise template. The apostrophe and ampersand test
        // how the vendor string is escaped into batch.xml, and the amount is left as a JSON
        // number.
        Files.writeString(capture.resolve("scan.pdf.metadata.json"),
                "[{\"$scope\":\"enterprise\",\"$template\":\"invoiceData\",\"vendor\":\"O'Brien & Sons\",\"amount\":42}]");
        // `false` draws only an image, so scan.pdf has no text layer and passes the crawler's text
        // filter.
        writePdf(capture.resolve("scan.pdf").toFile(), false);
        Path top = tree.resolve("Capture");
        writePdf(top.resolve("text.pdf").toFile(), true);
        Files.writeString(top.resolve("table.csv"), "a,b");
        Files.writeString(top.resolve("done.txt"), "processed before");
        // The key `boxcrawler.processed` matches the key passed in `config`. Its value `TRUE` is
        // what makes the crawl flag done.txt as already processed.
        Files.writeString(top.resolve("done.txt.metadata.json"),
                "[{\"$scope\":\"global\",\"$template\":\"properties\",\"boxcrawler.processed\":\"TRUE\"}]");
        // gone.txt is crawled normally and is deleted on the server only later, inside the test.
        Files.writeString(top.resolve("gone.txt"), "deleted after the crawl");
        // Lies in a sibling of Capture, so a crawl rooted at Capture must not list it.
        Files.writeString(tree.resolve("Other/outside.txt"), "not below boxroot");
        File example = new File("examples/boxcrawler");
        box = new BoxApiStandIn(tree.toFile(), BoxApiStandIn.readPublicKey(new File(example, "box-public.pem")),
                "standin-client", "standin-secret");
        // Serves HTTPS on port 443 using the key store from the stubs folder, unlocked with the
        // given password.
        box.start(443, new File("stubs/standin/box/standin-box.p12"), "changeit".toCharArray());
    }

    @AfterAll
    static void stopBox() {
        box.stop();
    }

    static void writePdf(File file, boolean text) throws Exception {
        try (PDDocument doc = new PDDocument()) {
            PDPage page = new PDPage();
            doc.addPage(page);
            try (PDPageContentStream cs = new PDPageContentStream(doc, page)) {
                if (text) {
                    cs.beginText();
                    cs.setFont(PDType1Font.HELVETICA, 12);
                    cs.newLineAtOffset(72, 700);
                    cs.showText("Invoice 42");
                    cs.endText();
                } else {
                    BufferedImage img = new BufferedImage(40, 40, BufferedImage.TYPE_BYTE_GRAY);
                    // Sets one pixel of the 40 x 40 black image to 255 so the image is not
                    // uniform. It is then scaled over the whole default 612 x 792 point page.
                    img.getRaster().setSample(10, 10, 0, 255);
                    cs.drawImage(LosslessFactory.createFromImage(doc, img), 0, 0, 612, 792);
                }
            }
            doc.save(file);
        }
    }

    static Config config(String db, String allowed, String dl) {
        // "pdf,txt" becomes [pdf, txt]. An empty string becomes an empty list rather than [""];
        // `emptyAllowedListAllowsEveryFile` depends on that.
        List<String> allowedList = allowed.isEmpty() ? Collections.emptyList() : Arrays.asList(allowed.split(","));
        return new Config("2000", db, "Capture", allowedList, dl, "BoxImport", true,
                "boxcrawler.processed", true, true, true, "examples/boxcrawler/config/boxconfig.json");
    }

    static Map<String, IT_BoxFile> rows(Config config) throws Exception {
        DatabaseManager db = new DatabaseManager(config.getDbUrl(), config);
        try {
            // Keys the rows by file name in a `TreeMap`, so `keySet` comes out sorted for the
            // ordered list assertion. If two rows share a name, the first one is kept.
            return db.getAllFiles().stream().collect(Collectors.toMap(f -> f.name, f -> f, (a, b) -> a, TreeMap::new));
        } finally {
            // Each call opens its own manager on the configured URL and shuts it down even when
            // the query throws.
            db.shutdown();
        }
    }

    @Test
    void crawlsAllowedFilesThenDownloadsImageOnlyOnesWithBatchXml() throws Exception {
        Path dl = tmp.resolve("downloads");
        Config config = config("jdbc:h2:" + tmp.resolve("db1"), "pdf,txt", dl.toString());
        BoxManager mgr = new BoxManager(BoxManager.DB_INIT_MODE.CLEAR, false, config);
        mgr.crawl();

        Map<String, IT_BoxFile> rows = rows(config);
        // table.csv is missing because of the allowed extensions, and outside.txt because of the
        // root. readme.txt and scan.pdf from Capture/Sub show that subfolders are crawled.
        assertEquals(List.of("done.txt", "gone.txt", "readme.txt", "scan.pdf", "text.pdf"), List.copyOf(rows.keySet()));
        assertEquals("/Capture/Sub", rows.get("scan.pdf").boxPath);
        assertTrue(rows.get("done.txt").alredyProcessed);

        // Removing the file after the crawl but before the download makes its download attempt
        // fail with a 404. That is recorded in `produced404`.
        box.delete(rows.get("gone.txt").id);
        mgr.downloadFiles();
        rows = rows(config);
        assertTrue(rows.get("scan.pdf").downloaded);
        assertTrue(rows.get("readme.txt").downloaded);
        assertFalse(rows.get("text.pdf").downloaded, "a PDF with text is filtered out");
        assertFalse(rows.get("done.txt").downloaded, "an already processed file is skipped");
        assertTrue(rows.get("gone.txt").produced404);

        // Each downloaded file gets its own folder, named by the row's `downloadUuid`, holding the
        // file and its batch.xml.
        File dir = dl.resolve(rows.get("scan.pdf").downloadUuid).toFile();
        assertTrue(new File(dir, "scan.pdf").isFile());
        Element batchXml = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new File(dir, "batch.xml")).getDocumentElement();
        Map<String, String> props = new TreeMap<>();
        // Collects every `Property` element's name and value attributes. Later duplicates of a
        // name overwrite earlier ones.
        for (int i = 0; i < batchXml.getElementsByTagName("Property").getLength(); i++) {
            Element p = (Element) batchXml.getElementsByTagName("Property").item(i);
            props.put(p.getAttribute("name"), p.getAttribute("value"));
        }
        // The folder property has no leading slash, while the row's `boxPath` (/Capture/Sub) does.
        assertEquals("Capture/Sub", props.get("sys.boximport.folder"));
        assertEquals(rows.get("scan.pdf").id, props.get("sys.boximport.boxfileid"));
        assertTrue(props.get("sys.boximport.templates").contains("\"value\":\"O'Brien & Sons\""));
        assertTrue(props.get("sys.boximport.templates").contains("\"value\":42"), "a number stays a number");

        // Removes rows marked with a 404 from the database, so only gone.txt disappears.
        mgr.clearDbFilesWith404();
        assertFalse(rows(config).containsKey("gone.txt"));
    }

    @Test
    void emptyAllowedListAllowsEveryFile() throws Exception {
        // An empty allowed string yields an empty list, which must let every extension through, so
        // table.csv gets a row.
        Config config = config("jdbc:h2:" + tmp.resolve("db2"), "", tmp.resolve("dl2").toString());
        new BoxManager(BoxManager.DB_INIT_MODE.CLEAR, false, config).crawl();
        assertTrue(rows(config).containsKey("table.csv"));
    }

    @Test
    void aRootWrittenWithALeadingSlashIsThatFolder() throws Exception {
        // Same settings as `config`, except that the root is written "/Capture". The assertions
        // show that it resolves to the same folder and does not reach Other.
        Config config = new Config("2000", "jdbc:h2:" + tmp.resolve("db3"), "/Capture", Collections.emptyList(), tmp.resolve("dl3").toString(),
                "BoxImport", true, "boxcrawler.processed", true, true, true, "examples/boxcrawler/config/boxconfig.json");
        new BoxManager(BoxManager.DB_INIT_MODE.CLEAR, false, config).crawl();
        assertTrue(rows(config).containsKey("table.csv"));
        assertFalse(rows(config).containsKey("outside.txt"));
    }
}
