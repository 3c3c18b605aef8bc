/*
 * Drives MicrosoftOcrEngine and MicrosoftExtractionEngine over HTTP against a local service that
 * AzureStandIn starts once. It then checks the converters that turn Azure Read and Form Recognizer
 * output into OcrPage and EntityExtractionData. All tests share the service, both thread pools and
 * the engine's static resources, and stop() releases them. The extraction test shows that a
 * profile whose key goes through decryption cannot build an engine. It then builds the engine
 * through reflection with a plain key and reads the saved results. The rule tests feed hand-built
 * points, SDK models and JSON into the converters and check pixel and relative boxes.
 */
package daltetec.microsoft;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.azure.ai.formrecognizer.documentanalysis.models.DocumentPageLengthUnit;
import com.azure.ai.formrecognizer.documentanalysis.models.Point;
import com.azure.ai.formrecognizer.models.FieldBoundingBox;
import com.azure.ai.formrecognizer.models.FormLine;
import com.azure.ai.formrecognizer.models.FormPage;
import com.azure.ai.formrecognizer.models.FormWord;
import com.azure.ai.formrecognizer.models.LengthUnit;
import com.miriria.config.MiriRiaConfiguration;
import com.miriria.tc.model.object.RecognitionEngine;
import com.miriria.tc.model.object.RenditionInfo;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;
import java.util.Properties;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.pf4j.DefaultPluginDescriptor;
import org.pf4j.DefaultPluginManager;
import org.pf4j.PluginWrapper;

import scanclient.model.index.OCRProfile;
import scanclient.util.ImageUtils;
import scanclient.util.Pair;

import daltetec.concurrent.ExternalEngineConfig;
import daltetec.extract.AzureFormRecognizerPrebuiltModel;
import daltetec.extract.ExternalEngine;
import daltetec.extract.IntelligentExtractionResults;
import daltetec.extract.OcrException;
import daltetec.microsoft.dto.MicrosoftOcrLine;
import daltetec.microsoft.dto.MicrosoftOcrReadResult;
import daltetec.microsoft.dto.MicrosoftOcrWord;
import daltetec.model.ocr.OcrPage;
import daltetec.util.resource.FileSystemDirResource;
import daltetec.util.resource.FileSystemResource;
import engines.SampleDocument;
import standin.AzureStandIn;

/**
 * Azure Read OCR and Form Recognizer invoice extraction against the local stand-in (engines behind
 * the profile's encrypted key, which EncryptUtils cannot decrypt), then the converter rules.
 */
class MicrosoftEngineTest {
    /**
     * Two pages of text: the Item lines feed the invoice model's table, and plain OCR uses only
     * the first page.
     */
    static final List<List<String>> PAGES = List.of(
            List.of("Invoice No. INV-7", "Invoice Date: 03/14/2024", "Item: Paper Amount: 12.50"),
            List.of("Item: Toner Amount: 1,089.00", "Total: $1,101.50"));

    /**
     * One service for every test in the class, started in start() and closed in stop().
     */
    static AzureStandIn service;
    static ScheduledExecutorService io = Executors.newScheduledThreadPool(2), cpu = Executors.newScheduledThreadPool(2);

    @BeforeAll
    static void start() throws Exception {
        // Built with the key the engines send; each field's regex gives its value, and each Item
        // line matched by the row regex becomes a table row whose two groups fill Description
        // (string) and Amount (number).
        service = new AzureStandIn("key", PAGES::get).invoiceModel(List.of(
                        new AzureStandIn.Field("InvoiceId", "string", "Invoice No\\. (\\S+)"),
                        new AzureStandIn.Field("InvoiceDate", "date", "Invoice Date: (\\S+)"),
                        new AzureStandIn.Field("InvoiceTotal", "currency", "Total: (\\S+)")),
                "Item: (.+) Amount: (\\S+)", new String[]{"Description", "Amount"}, new String[]{"string", "number"}).start();
    }

    @AfterAll
    static void stop() {
        service.close();
        // The engine's static resources are released once all tests have run, together with the
        // two pools.
        MicrosoftExtractionEngine.shutdownStatic();
        io.shutdownNow();
        cpu.shutdownNow();
    }

    @Test
    void readOcrOfAPage(@TempDir Path dir) throws Exception {
        // A one-page TIFF holding only the first page's lines.
        File img = SampleDocument.write(dir.resolve("page.tif").toFile(), 150, List.of(PAGES.get(0)));
        OcrPage page;
        // try-with-resources closes the engine before the checks run.
        try (MicrosoftOcrEngine engine = MicrosoftOcrEngine.getNewInstance(new MicrosoftEngineConfig(service.url(), "key"))) {
            page = engine.getPage(new FileSystemResource(img), "h").getOcrPage();
        }
        assertTrue(page.getAsString(false).startsWith("Invoice No. INV-7\nInvoice Date: 03/14/2024\nItem: Paper Amount: 12.50"),
                page.getAsString(false));
        // 1275 px at 150 dpi is 8.5 in.
        assertEquals(1275, page.getWidth());
        assertEquals(150, page.getDpiY(), 1e-3);
    }

    @Test
    void readStopsAtAFailedOperation(@TempDir Path dir) throws Exception {
        File img = dir.resolve("tiny.png").toFile();
        // A blank 40x40 image, which the service rejects as too small.
        ImageIO.write(new BufferedImage(40, 40, BufferedImage.TYPE_BYTE_GRAY), "png", img);
        // The elapsed time shows that the engine stops polling once the service reports that the
        // operation failed.
        long t = System.currentTimeMillis();
        try (MicrosoftOcrEngine engine = MicrosoftOcrEngine.getNewInstance(new MicrosoftEngineConfig(service.url(), "key"))) {
            // The service's failure text is carried in the OcrException message.
            OcrException e = assertThrows(OcrException.class, () -> engine.getPage(new FileSystemResource(img)));
            assertTrue(e.getMessage().contains("too small"), e.getMessage());
        }
        assertTrue(System.currentTimeMillis() - t < 10_000, "polling went on after the failure");
    }

    @Test
    void formRecognizerInvoiceExtraction(@TempDir Path dir) throws Exception {
        File doc = SampleDocument.write(dir.resolve("doc.tif").toFile(), 150, PAGES);
        File out = Files.createDirectory(dir.resolve("results")).toFile();
        // A Form Recognizer profile for the prebuilt invoice model, with the host of the local
        // service and a key parameter that holds the word encrypted.
        OCRProfile profile = new OCRProfile();
        profile.setEngine(RecognitionEngine.FORM_RECOGNIZER);
        profile.setIntelligent(true);
        profile.addParameter("microsoft_host", service.url());
        profile.addParameter("microsoft_key", "encrypted");
        profile.addParameter("formrec_model", "INVOICES");
        // Empty application properties; the Config gives the engine both pools and no shared
        // cache.
        MiriRiaConfiguration appConfig = new MiriRiaConfiguration(new Properties());
        ExternalEngine.Config config = new ExternalEngine.Config() {
            public MiriRiaConfiguration getAppConfig() { return appConfig; }
            public Optional<ScheduledExecutorService> getIOExecutor() { return Optional.of(io); }
            public Optional<ScheduledExecutorService> getCPUExecutor() { return Optional.of(cpu); }
            public Optional<ConcurrentMap> getSharedCache() { return Optional.empty(); }
        };
        // The factory needs a plugin wrapper; the descriptor names this factory class, and the
        // test's class loader loads it.
        MicrosoftOcrPluginFactory factory = new MicrosoftOcrPluginFactory(
                new PluginWrapper(new DefaultPluginManager(), new DefaultPluginDescriptor("ocr-microsoft", "", MicrosoftOcrPluginFactory.class.getName(), "1.0.0", "*", "", ""), null, getClass().getClassLoader()));
        factory.initialize(appConfig); // sets up the queue the engines share
        // Intelligent extraction with this profile needs both the IO and the CPU executors.
        assertTrue(factory.requiresExecutors(profile));
        // the profile's key goes through EncryptUtils, whose hidden strings stop it
        assertThrows(Throwable.class, () -> factory.createIntelligentExtractionEngine(profile, config));

        // behind that step: the engine as the Builder makes it, with the plain key
        MicrosoftEngineConfig mc = new MicrosoftEngineConfig(service.url(), "key");
        set(mc, "model", AzureFormRecognizerPrebuiltModel.INVOICES);
        // The no-argument constructor is private, so reflection creates the engine and set() fills
        // the fields the Builder would.
        Constructor<MicrosoftExtractionEngine> ctor = MicrosoftExtractionEngine.class.getDeclaredConstructor();
        ctor.setAccessible(true);
        MicrosoftExtractionEngine engine = ctor.newInstance();
        set(engine, "microsoftConfig", mc);
        set(engine, "engineConfig", new ExternalEngineConfig(true, true, true, io, cpu, 1, 1));
        // Page sizes read from the TIFF, one for each page.
        List<RenditionInfo> sizes = ImageUtils.getImageSizes(doc);
        // The engine saves its files into the results directory; the two-minute bound turns a hang
        // into a failure.
        IntelligentExtractionResults r = engine.extractEntitiesForDocument("task-1",
                List.of(new Pair<>(new FileSystemResource(doc), sizes)), new FileSystemDirResource(out)).get(2, TimeUnit.MINUTES);
        // Closed by hand, since this engine is not in a try-with-resources block.
        engine.close();

        assertEquals(2, r.ocrResults.size());
        assertEquals(4, out.list().length); // raw response, two OCR pages, entities
        String entities;
        // The entity result is also saved as a resource, which is read back here as UTF-8 text.
        try (InputStream in = r.entityResult.resultResource.getInputStream()) {
            entities = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // The invoice id, and the total as 1101.5 with the currency symbol after it.
        assertTrue(entities.contains("INV-7") && entities.contains("1101.5 $"), entities);
        // Table cells appear under the table name and the column, e.g. Items.Description holding
        // Toner from the second page.
        assertTrue(entities.contains("Items.Description") && entities.contains("Toner"), entities);
    }

    /**
     * Sets a field declared on the object's own class, even a private one; getDeclaredField does
     * not find inherited fields.
     */
    static void set(Object o, String name, Object v) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(o, v);
    }

    // ---------------------------------------------------------------- rules

    @Test
    void polygonsKeepAllFourPoints() throws Exception {
        // a word box turned by a few degrees: its bounds need all four corners
        List<Point> quad = List.of(point(1.0f, 1.25f), point(2.0f, 1.0f), point(2.25f, 1.5f), point(1.25f, 1.75f));
        // The points are in inches at 100 dpi each way, so 1.25 in becomes 125 px; the result is
        // eight ints, the x and y of each corner in input order.
        int[] box = DocumentModelUtils.getBoundingBoxFromPoints(quad, DocumentPageLengthUnit.INCH, 100, 100);
        assertEquals(List.of(100, 125, 200, 100, 225, 150, 125, 175), java.util.Arrays.stream(box).boxed().toList());
    }

    @Test
    void v3InchPagesGiveLineAndWordBoxesInPixels() {
        // A 1.5 by 0.5 in rectangle whose top-left corner is at 1 in, 1 in.
        FieldBoundingBox box = new FieldBoundingBox(List.of(new com.azure.ai.formrecognizer.models.Point(1f, 1f),
                new com.azure.ai.formrecognizer.models.Point(2.5f, 1f), new com.azure.ai.formrecognizer.models.Point(2.5f, 1.5f),
                new com.azure.ai.formrecognizer.models.Point(1f, 1.5f)));
        // The line and its word share the same box.
        FormLine line = new FormLine("Invoice", box, 1, List.of(new FormWord("Invoice", box, 1, 0.9f)));
        // An 8.5 by 11 in page at 200 dpi each way.
        daltetec.microsoft.dto.v3.MicrosoftOcrReadResult rr = new daltetec.microsoft.dto.v3.MicrosoftOcrReadResult(
                new FormPage(11f, 0f, LengthUnit.INCH, 8.5f, List.of(line), List.of(), 1), 200, 200);
        // 8.5 in x 200 dpi = 1700 px.
        assertEquals(1700, rr.width);
        // Inches become pixels at 200 dpi: x from 1 to 2.5 in gives 200 to 500, and y from 1 to
        // 1.5 in gives 200 to 300, for the word and the line alike.
        assertEquals(List.of(200, 200, 500, 200, 500, 300, 200, 300), java.util.Arrays.stream(rr.lines[0].words[0].boundingBox).boxed().toList());
        assertEquals(List.of(200, 200, 500, 200, 500, 300, 200, 300), java.util.Arrays.stream(rr.lines[0].boundingBox).boxed().toList());
    }

    static Point point(float x, float y) throws Exception {
        // The coordinates are written straight into the Point's fields through set().
        Point p = new Point();
        set(p, "xCoordinate", x);
        set(p, "yCoordinate", y);
        return p;
    }

    @Test
    void readConversionDropsTinyWordsAndEmptyLines() throws Exception {
        MicrosoftOcrReadResult rr = new MicrosoftOcrReadResult();
        rr.width = 1000;
        rr.height = 1000;
        // A 200x40 px word and a 10x6 px one on a 1000x1000 page.
        rr.lines = new MicrosoftOcrLine[]{line("big", 100, 100, 300, 140), line("dot", 100, 300, 110, 306)};
        // The small word is dropped, and its line with it, since nothing is left in that line.
        OcrPage page = ConverterV3.convert(rr, 1000, 1000, 100, 100).getOcrPage();
        assertEquals(1, page.getLines().size());
        assertEquals("big", page.getAsString(false).trim());
        // Word boxes are relative to the page: x 100 of 1000 px is 0.1.
        assertEquals(0.1, page.getWords().get(0).getbBox().x, 1e-9);
    }

    /**
     * JSON for one table cell on page 1, always with the same unit-square polygon from (1,1) to
     * (2,2).
     */
    static String cell(String kind, int row, int col, String content) {
        return "{\"kind\":\"" + kind + "\",\"rowIndex\":" + row + ",\"columnIndex\":" + col + ",\"content\":\"" + content
                + "\",\"boundingRegions\":[{\"pageNumber\":1,\"polygon\":[1,1,2,1,2,2,1,2]}],\"spans\":[]}";
    }

    @Test
    void formRecognizerTablesAndFieldTypes() throws Exception {
        // Three tables: a 3x2 one with a Qty/Price header row and two data rows, a 1x1 one with no
        // header, and a 2x2 one with a Unit/Tax header whose data row lacks the Tax cell; then a
        // currency field with only an amount and a date field, all on a 10 by 10 in page.
        String json = "{\"apiVersion\":\"2023-07-31\",\"modelId\":\"prebuilt-invoice\",\"stringIndexType\":\"utf16CodeUnit\",\"content\":\"\","
                + "\"pages\":[{\"pageNumber\":1,\"angle\":0,\"width\":10,\"height\":10,\"unit\":\"inch\",\"spans\":[]}],"
                + "\"tables\":[{\"rowCount\":3,\"columnCount\":2,\"spans\":[],\"cells\":[" + cell("columnHeader", 0, 0, "Qty") + ","
                + cell("columnHeader", 0, 1, "Price") + "," + cell("content", 1, 0, "2") + "," + cell("content", 1, 1, "3.00") + ","
                + cell("content", 2, 0, "5") + "," + cell("content", 2, 1, "1.00") + "]},"
                + "{\"rowCount\":1,\"columnCount\":1,\"spans\":[],\"cells\":[" + cell("content", 0, 0, "loose") + "]},"
                + "{\"rowCount\":2,\"columnCount\":2,\"spans\":[],\"cells\":[" + cell("columnHeader", 0, 0, "Unit") + ","
                + cell("columnHeader", 0, 1, "Tax") + "," + cell("content", 1, 0, "kg") + "]}],"
                + "\"documents\":[{\"docType\":\"invoice\",\"confidence\":1,\"spans\":[],\"fields\":{"
                + "\"SubTotal\":{\"type\":\"currency\",\"valueCurrency\":{\"amount\":12.5},\"content\":\"12.50\",\"confidence\":0.9,"
                + "\"boundingRegions\":[{\"pageNumber\":1,\"polygon\":[1,1.25,2,1,2.25,1.5,1.25,1.75]}],\"spans\":[]},"
                + "\"DueDate\":{\"type\":\"date\",\"valueDate\":\"2024-04-01\",\"content\":\"04/01/2024\",\"confidence\":0.8,"
                + "\"boundingRegions\":[{\"pageNumber\":1,\"polygon\":[1,1,2,1,2,2,1,2]}],\"spans\":[]}}}]}";
        com.azure.ai.formrecognizer.documentanalysis.models.AnalyzeResult result;
        // The JSON goes through the SDK's own parser and result transform, as a service response
        // would.
        try (com.azure.json.JsonReader reader = com.azure.json.JsonProviders.createReader(json)) {
            result = com.azure.ai.formrecognizer.documentanalysis.implementation.util.Transforms.toAnalyzeResultOperation(
                    com.azure.ai.formrecognizer.documentanalysis.implementation.models.AnalyzeResult.fromJson(reader));
        }
        daltetec.model.extraction.EntityExtractionData data = new FormRecognizerConverter(result).getExtractionResult();

        // a table with a header row gives one entity per column, one value per row; one without is left out
        assertEquals(List.of("2", "5"), data.getEntitiesByName("Qty").get(0).getValues().stream().map(v -> v.getText()).toList());
        assertEquals(List.of(), data.getEntitiesByName("loose"));
        // a row that lacks its last cell gives that column no value
        assertEquals(List.of("kg"), data.getEntitiesByName("Unit").get(0).getValues().stream().map(v -> v.getText()).toList());
        assertEquals(List.of(), data.getEntitiesByName("Tax"));
        // currency without symbol: the amount alone; dates typed
        assertEquals("12.5", data.getEntitiesByName("SubTotal").get(0).getSingleValue().getValue());
        assertEquals(java.time.LocalDate.of(2024, 4, 1), data.getEntitiesByName("DueDate").get(0).getSingleValue().getValue());
        // the value box covers all four corners of a slanted polygon (inches over a 10 inch page)
        java.awt.geom.Rectangle2D box = data.getEntitiesByName("SubTotal").get(0).getSingleValue().getValueBlock().getbBox();
        // The polygon spans x from 1 to 2.25 in and y from 1 to 1.75 in, so on a 10 in page the
        // box starts at 0.1 and is 0.125 wide and 0.075 tall.
        assertEquals(0.1, box.getY(), 1e-6);
        assertEquals(0.075, box.getHeight(), 1e-6);
        assertEquals(0.125, box.getWidth(), 1e-6);
    }

    /**
     * Builds a one-word line whose word and line share one box array, with corners clockwise from
     * the top left.
     */
    static MicrosoftOcrLine line(String text, int x0, int y0, int x1, int y1) {
        MicrosoftOcrWord w = new MicrosoftOcrWord();
        w.text = text;
        w.confidence = 0.9;
        w.boundingBox = new int[]{x0, y0, x1, y0, x1, y1, x0, y1};
        MicrosoftOcrLine l = new MicrosoftOcrLine();
        l.text = text;
        l.boundingBox = w.boundingBox;
        l.words = new MicrosoftOcrWord[]{w};
        return l;
    }
}
