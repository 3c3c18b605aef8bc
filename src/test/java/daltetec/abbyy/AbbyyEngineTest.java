/*
 * Runs the ABBYY OCR and IDP engines against a local HTTP service started once for the class. Its
 * skills recognise the lines of PAGES and pick fields and a table out of them by regular
 * expression. Hand-written IDP JSON then goes straight into IdpConverter to pin down its
 * conversion rules, and two more tests check how ABApi retries a token request and reports bad
 * credentials. Engines are built by reflection: the declared constructor is called and their
 * private configuration fields are written directly. The shared thread pools and ABApi's static
 * state are shut down after all tests.
 */
package daltetec.abbyy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.Gson;
import com.miriria.tc.model.object.RenditionInfo;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import scanclient.util.ImageUtils;
import scanclient.util.Pair;

import daltetec.abbyy.dto.v1.ABIdpDto;
import daltetec.concurrent.ExternalEngineConfig;
import daltetec.extract.IntelligentExtractionResults;
import daltetec.model.extraction.EntityExtractionData;
import daltetec.model.ocr.OcrPage;
import daltetec.util.resource.FileSystemDirResource;
import daltetec.util.resource.FileSystemResource;
import engines.SampleDocument;
import standin.AbbyyStandIn;

/**
 * ABBYY OCR and IDP jobs against the local stand-in (engine config from plain values: the profile's
 * secrets go through EncryptUtils), then the converter rules they rest on.
 */
class AbbyyEngineTest {
    /**
     * Text of the two test pages, one string per line. SampleDocument renders these lines into the
     * images and the service's patterns match against them. For example, "Item: (.+) Amount:
     * (\S+)" finds one row on each page, which is why the table holds rows from both pages.
     */
    static final List<List<String>> PAGES = List.of(
            List.of("Invoice No. INV-7", "Invoice Date: 03/14/2024", "Item: Paper Amount: 12.50"),
            List.of("Item: Toner Amount: 1,089.00", "Total: 1,101.50"));

    static AbbyyStandIn service;
    /**
     * Two pools of two threads each, handed to every ExternalEngineConfig built here. They are
     * static, so the engines of all tests share them until stop().
     */
    static ScheduledExecutorService io = Executors.newScheduledThreadPool(2), cpu = Executors.newScheduledThreadPool(2);

    @BeforeAll
    static void start() throws Exception {
        // The credentials given here are the ones config() later sends, and PAGES::get maps a page
        // index to its lines. The "idp" skill extracts three typed fields and one two-column
        // table, each by its regular expression.
        service = new AbbyyStandIn("client", "secret", "user", "pass", PAGES::get).ocrSkill("ocr")
                .idpSkill("idp", List.of(new AbbyyStandIn.Field("InvoiceNumber", "String", "Invoice No\\. (\\S+)"),
                                new AbbyyStandIn.Field("InvoiceDate", "ISODate", "Invoice Date: (\\S+)"),
                                new AbbyyStandIn.Field("Total", "Decimal", "Total: (\\S+)")),
                        List.of(new AbbyyStandIn.Table("Items", "Item: (.+) Amount: (\\S+)",
                                new String[]{"Description", "Amount"}, new String[]{"String", "Decimal"}))).start();
    }

    @AfterAll
    static void stop() throws Exception {
        // The service closes first; shutdownNow then interrupts any task still queued in the pools
        // instead of waiting for it.
        service.close();
        ABApi.shutdownStatic();
        io.shutdownNow();
        cpu.shutdownNow();
    }

    static ABEngineConfig config(String skill) {
        ABEngineConfig c = new ABEngineConfig();
        c.host = service.url();
        c.username = "user";
        c.password = "pass";
        c.client_id = "client";
        c.client_secret = "secret";
        c.tenant = "1b4e28ba-2fa1-11d2-883f-0016d3cca427";
        // Values match what start() gave the service; msPolling of 100 keeps waits between checks
        // short.
        c.skillId = skill;
        c.msPolling = 100;
        return c;
    }

    static <E> E engine(Class<E> c, String skill) throws Exception {
        // The constructor is made accessible because it need not be public. Configuration then
        // goes straight into private fields, so renaming abConfig or engineConfig makes set()
        // throw NoSuchFieldException.
        Constructor<E> ctor = c.getDeclaredConstructor();
        ctor.setAccessible(true);
        E e = ctor.newInstance();
        set(e, "abConfig", config(skill));
        set(e, "engineConfig", new ExternalEngineConfig(true, true, true, io, cpu, 1, 1));
        return e;
    }

    static void set(Object o, String name, Object v) throws Exception {
        // getDeclaredField looks only at the object's own class, not its superclasses, so the
        // field must be declared in the engine class itself.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(o, v);
    }

    @Test
    void ocrOfAPageImage(@TempDir Path dir) throws Exception {
        // Page one rendered at 150 dpi; the asserted width of 1275 px is 8.5 in at that
        // resolution.
        File img = SampleDocument.write(dir.resolve("page.tif").toFile(), 150, List.of(PAGES.get(0)));
        ABOcrEngine engine = engine(ABOcrEngine.class, "ocr");
        // "hash-1" is only passed through and must come back as the page's source image hash.
        OcrPage page = engine.getPage(new FileSystemResource(img), "hash-1").getOcrPage();
        engine.close();

        // The three lines come back joined by "\n", and startsWith allows more recognized text
        // after them.
        assertTrue(page.getAsString(false).startsWith("Invoice No. INV-7\nInvoice Date: 03/14/2024\nItem: Paper Amount: 12.50\n"),
                page.getAsString(false));
        assertEquals(1275, page.getWidth());
        assertEquals("hash-1", page.getSourceImgHash());
        // 12 pt text at 150 dpi: the estimate from the line height lies near it
        float pt = page.getLines().get(0).getPointSize();
        assertTrue(pt > 7 && pt < 14, "point size " + pt);

        // JSON round trip of the page
        File json = dir.resolve("page.json").toFile();
        // Writing with GensonOcrSerializer and reading back with OcrPage.deserialize must keep the
        // text, the word boxes to 1e-6 and the character confidences to 1e-3.
        daltetec.extract.GensonOcrSerializer.writeToFile(page, json);
        OcrPage back;
        try (InputStream in = Files.newInputStream(json.toPath())) {
            back = OcrPage.deserialize(in, false);
        }
        assertEquals(page.getAsString(false), back.getAsString(false));
        assertEquals(page.getWords().get(2).getbBox().x, back.getWords().get(2).getbBox().x, 1e-6);
        assertEquals(page.getChars().get(0).getConfidence(), back.getChars().get(0).getConfidence(), 1e-3);
    }

    @Test
    void idpExtractionOfAMultiPageDocument(@TempDir Path dir) throws Exception {
        // Both pages go into one two-page TIFF. getImageSizes gives the per-page sizes that travel
        // with the resource in the pair.
        File doc = SampleDocument.write(dir.resolve("doc.tif").toFile(), 150, PAGES);
        File out = Files.createDirectory(dir.resolve("results")).toFile();
        ABExtractionEngine engine = engine(ABExtractionEngine.class, "idp");
        List<RenditionInfo> sizes = ImageUtils.getImageSizes(doc);
        // The call returns a future; get with a one-minute limit turns a hung job into a
        // TimeoutException instead of a stalled test.
        IntelligentExtractionResults r = engine.extractEntitiesForDocument("task-1",
                List.of(new Pair<>(new FileSystemResource(doc), sizes)), new FileSystemDirResource(out)).get(1, TimeUnit.MINUTES);
        engine.close();

        // There is one OCR result per page, in page order; only page two carries the total line.
        assertEquals(2, r.ocrResults.size());
        assertTrue(r.ocrResults.get(1).ocrPageInfo.getOcrPage().getAsString(false).contains("Total: 1,101.50\n"));
        assertEquals(4, out.list().length); // raw response, entities, two OCR pages
        String entities;
        // The entity result is read as UTF-8 text and searched, not parsed; a table column shows
        // up under the path "Items/Description".
        try (InputStream in = r.entityResult.resultResource.getInputStream()) {
            entities = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        assertTrue(entities.contains("INV-7"), entities);
        assertTrue(entities.contains("Items/Description"), entities);
        assertTrue(entities.contains("1089") && entities.contains("Paper") && entities.contains("Toner"), entities); // one column, rows of both pages
    }

    // ---------------------------------------------------------------- rules

    static ABIdpDto.ExtractedDataResponse idp(int reportedWidth, String type, String value) {
        // Minimal one-page response. The page is reportedWidth wide and twice as high at 150 dpi,
        // and it has one single-valued field F of the given type. F holds one value, boxed by the
        // rect [10,20,110,40] as left, top, right, bottom, with one suspicious symbol.
        String json = "{\"Transaction\":{\"Documents\":[{\"Pages\":[{\"Id\":\"p0\",\"SourceImagePageIndex\":0,\"Width\":" + reportedWidth
                + ",\"Height\":" + 2 * reportedWidth + ",\"ResolutionX\":150,\"ResolutionY\":150}],\"ExtractedData\":{"
                + "\"DocumentDefinition\":{\"RootConcept\":{\"Name\":\"Document\",\"Type\":\"Concept\",\"Fields\":["
                + "{\"Name\":\"F\",\"Type\":\"" + type + "\",\"Cardinality\":{\"Max\":1}}]}},"
                + "\"RootObject\":{\"Fields\":[{\"Name\":\"F\",\"List\":[{\"Value\":\"" + value + "\",\"Annotations\":[{\"ImageRegions\":"
                + "[{\"Page\":\"p0\",\"Rects\":[[10,20,110,40]]}],\"SuspiciousSymbols\":[1]}]}]}]}}}]}}";
        return new Gson().fromJson(json, ABIdpDto.ExtractedDataResponse.class);
    }

    @Test
    void idpBoxesFollowThePageSizeTheSkillWorkedOn() throws Exception {
        // the skill worked on a half-size copy of a 300 dpi page
        List<RenditionInfo> original = new ArrayList<>(List.of(new RenditionInfo(2000, 4000, 2000 / 300d, 4000 / 300d)));
        // The skill reports a 1000 px page while the original is 2000 px at 300 dpi. The converted
        // page takes the original's width and dpi. The box becomes fractions of the page the skill
        // saw: left 10/1000 = 0.01 and width (110 - 10)/1000 = 0.1, so it holds for the original
        // size as well. "ABCD" has four symbols, one of them suspicious.
        EntityExtractionData data = IdpConverter.convert(idp(1000, "String", "ABCD"), original);
        assertEquals(2000, data.getPage(0).getWidth());
        assertEquals(300, data.getPage(0).getDpiX(), 1e-9);
        // 10..110 of 1000 px
        assertEquals(0.01, data.getEntityAt(0).getSingleValue().getValueBlock().getbBox().x, 1e-9);
        assertEquals(0.1, data.getEntityAt(0).getSingleValue().getValueBlock().getbBox().width, 1e-9);
        assertEquals(0.75f, data.getEntityAt(0).getSingleValue().getConfidence(), 1e-6); // 1 of 4 suspicious
    }

    @Test
    void aRepeatingPlainFieldGivesOneEntityWithEachValue() throws Exception {
        // Template for one value of F with its own region; two copies, A and B, are filled in
        // below.
        String value = "{\"Value\":\"%s\",\"Annotations\":[{\"ImageRegions\":[{\"Page\":\"p0\",\"Rects\":[[10,20,110,40]]}]}]}";
        String json = "{\"Transaction\":{\"Documents\":[{\"Pages\":[{\"Id\":\"p0\",\"SourceImagePageIndex\":0,\"Width\":1000,"
                + "\"Height\":2000,\"ResolutionX\":150,\"ResolutionY\":150}],\"ExtractedData\":{\"DocumentDefinition\":{\"RootConcept\":"
                + "{\"Name\":\"Document\",\"Type\":\"Concept\",\"Fields\":[{\"Name\":\"F\",\"Type\":\"String\",\"Cardinality\":{\"Max\":3}}]}},"
                + "\"RootObject\":{\"Fields\":[{\"Name\":\"F\",\"List\":[" + String.format(value, "A") + "," + String.format(value, "B") + "]}]}}}]}}";
        EntityExtractionData data = IdpConverter.convert(new Gson().fromJson(json, ABIdpDto.ExtractedDataResponse.class),
                List.of(new RenditionInfo(1000, 2000, 1000 / 150d, 2000 / 150d)));
        // Cardinality Max 3 makes F repeating, so both values land in one entity at indexes 0 and
        // 1 rather than in two entities.
        assertEquals(1, data.getExtractedEntityCount());
        assertEquals("B", data.getEntityAt(0).getValueAt(1).getValue());
    }

    @Test
    void idpValuesAreTypedPerDataType() throws Exception {
        List<RenditionInfo> sizes = List.of(new RenditionInfo(1000, 2000, 1000 / 150d, 2000 / 150d));
        // Decimal becomes a Float and ISODate a LocalDate. Comparing with the boxed 1234.5f means
        // a Double result would fail.
        assertEquals(1234.5f, IdpConverter.convert(idp(1000, "Decimal", "1234.5"), sizes).getEntityAt(0).getSingleValue().getValue());
        assertEquals(java.time.LocalDate.of(2024, 3, 14),
                IdpConverter.convert(idp(1000, "ISODate", "2024-03-14"), sizes).getEntityAt(0).getSingleValue().getValue());
        // an unparsable number leaves the field out, an image field too
        assertTrue(IdpConverter.convert(idp(1000, "Decimal", "12,5x"), sizes).getExtractedEntityCount() == 0);
        assertTrue(IdpConverter.convert(idp(1000, "Image", "img"), sizes).getExtractedEntityCount() == 0);
    }

    @Test
    void anAnswer5xxIsAskedAgainAsTheRetrySettingsSay() throws Exception {
        // a service that is unavailable once
        AtomicInteger calls = new AtomicInteger();
        // Port 0 lets the system pick a free port, which is read back through getAddress for
        // c.host.
        HttpServer once = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        once.createContext("/", ex -> {
            // The first request gets 503 with a plain-text body and every later one a token JSON,
            // so a count of 2 means exactly one retry.
            boolean first = calls.incrementAndGet() == 1;
            byte[] body = (first ? "unavailable" : "{\"access_token\":\"t\",\"expires_in\":3600}").getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(first ? 503 : 200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        once.start();
        try {
            ABEngineConfig c = config("ocr");
            c.host = "http://localhost:" + once.getAddress().getPort();
            // This config's retry settings allow a second attempt after the 503, and the token
            // comes back prefixed with "Bearer ".
            assertEquals("Bearer t", new ABApi(c, new ExternalEngineConfig(true, true, true, io, cpu, 2, 0)).getToken());
            assertEquals(2, calls.get());
        } finally {
            once.stop(0);
        }
    }

    @Test
    void wrongCredentialsAreReportedAsServiceError() {
        ABEngineConfig c = config("ocr");
        c.password = "wrong";
        // Against the running service a wrong password yields HTTP 400, raised as
        // ABResponseErrorException with that status, here with no ExternalEngineConfig at all.
        ABResponseErrorException e = assertThrows(ABResponseErrorException.class, () -> new ABApi(c, null).getToken());
        assertEquals(400, e.getErrorResponse().status);
    }
}
