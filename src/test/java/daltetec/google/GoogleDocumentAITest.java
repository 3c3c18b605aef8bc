/*
 * Starts a local Document AI service once, serving page text from PAGES, with an extraction
 * processor "inv" that pulls invoice id, date and amounts by regex and a splitter "split" that
 * starts a document at lines matching "Invoice No." or "Receipt". The plugin factory is
 * initialized once against it; service, creds, the io and cpu pools and the factory are static
 * state shared by all tests and released in stop. One test extracts from a two-page TIFF with an
 * engine built by reflection. Another splits all five pages through a factory-made engine whose
 * config is replaced by reflection. The rest feed hand-built Document protos to the converter.
 */
package daltetec.google;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.auth.oauth2.GoogleCredentials;
import com.google.cloud.documentai.v1.BoundingPoly;
import com.google.cloud.documentai.v1.Document;
import com.google.cloud.documentai.v1.NormalizedVertex;
import com.miriria.config.MiriRiaConfiguration;
import com.miriria.tc.model.object.RecognitionEngine;

import java.awt.geom.Rectangle2D;
import java.io.ByteArrayInputStream;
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

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.pf4j.DefaultPluginDescriptor;
import org.pf4j.DefaultPluginManager;
import org.pf4j.PluginWrapper;

import scanclient.model.index.DocSplitProfile;
import scanclient.util.ImageUtils;
import scanclient.util.Pair;

import daltetec.concurrent.ExternalEngineConfig;
import daltetec.engines.docsplit.IntelligentDocSplitterEngine;
import daltetec.engines.docsplit.IntelligentDocSplitterResponse;
import daltetec.extract.DocumentAIInvoiceField;
import daltetec.extract.ExternalEngine;
import daltetec.extract.GoogleDocumentAIProcessorType;
import daltetec.extract.IntelligentExtractionResults;
import daltetec.google.documentai.DocumentAIConverterV1;
import daltetec.google.documentai.GoogleDocumentAIConfig;
import daltetec.google.documentai.GoogleDocumentAIEngineV1;
import daltetec.google.documentai.OcrPageAssemblerV1;
import daltetec.model.extraction.EntityExtractionData;
import daltetec.model.ocr.OcrPage;
import daltetec.util.resource.FileSystemDirResource;
import daltetec.util.resource.FileSystemResource;
import engines.SampleDocument;
import standin.GoogleDocumentAIStandIn;

/**
 * Document AI extraction (inline, up to three pages) and document splitting (batch through Cloud
 * Storage, more pages) against the local stand-in, with the service-account key given as plain
 * credentials (the profile holds it encrypted, which EncryptUtils cannot decrypt); then the
 * converter rules.
 */
class GoogleDocumentAITest {
    /**
     * The text of each page, looked up by page index through PAGES::get; documents begin on pages
     * 0 (INV-7), 2 (Receipt) and 4 (INV-8).
     */
    static final List<List<String>> PAGES = List.of(
            List.of("Invoice No. INV-7", "Invoice Date: 03/14/2024", "Item: Paper Amount: 12.50"),
            List.of("Item: Toner Amount: 1,089.00", "Total: 1,101.50"),
            List.of("Receipt 42", "Paid: 9.99"),
            List.of("Thank you"),
            List.of("Invoice No. INV-8", "Total: 5.00"));

    static GoogleDocumentAIStandIn service;
    static GoogleCredentials creds;
    /**
     * Two pools of two threads each, handed to the engines as IO and CPU executors and stopped
     * with shutdownNow in stop.
     */
    static ScheduledExecutorService io = Executors.newScheduledThreadPool(2), cpu = Executors.newScheduledThreadPool(2);
    static MiriRiaConfiguration appConfig = new MiriRiaConfiguration(new Properties());
    static GoogleOcrPluginFactory factory;

    @BeforeAll
    static void start() throws Exception {
        service = new GoogleDocumentAIStandIn("proj", "bucket", PAGES::get)
                .extractionProcessor("inv", List.of(new GoogleDocumentAIStandIn.Field("invoice_id", "text", "Invoice No\\. (\\S+)"),
                        new GoogleDocumentAIStandIn.Field("invoice_date", "date", "Invoice Date: (\\S+)"),
                        new GoogleDocumentAIStandIn.Field("line_item/amount", "money", "Amount: (\\S+)")))
                .splitterProcessor("split", List.of(new GoogleDocumentAIStandIn.DocStart("invoice_statement", "Invoice No\\."),
                        new GoogleDocumentAIStandIn.DocStart("receipt_statement", "Receipt")))
                .start();
        // Credentials are parsed from the service-account JSON the local service issues, so
        // requests authenticate against that service.
        creds = GoogleCredentials.fromStream(new ByteArrayInputStream(service.serviceAccountJson().getBytes(StandardCharsets.UTF_8)));
        // Wraps the factory in a PluginWrapper built by hand, with a null plugin path and the test
        // class loader.
        factory = new GoogleOcrPluginFactory(new PluginWrapper(new DefaultPluginManager(),
                new DefaultPluginDescriptor("ocr-google", "", GoogleOcrPluginFactory.class.getName(), "1.0.0", "*", "", ""), null,
                GoogleDocumentAITest.class.getClassLoader()));
        factory.initialize(appConfig); // the queue the engines share
    }

    @AfterAll
    static void stop() {
        factory.shutdown();
        service.close();
        io.shutdownNow();
        cpu.shutdownNow();
    }

    /**
     * Matches the project "proj" and bucket "bucket" the service was started with; only the
     * processor and its type vary, and the URL override points requests at the local service.
     */
    static GoogleDocumentAIConfig config(String processor, GoogleDocumentAIProcessorType type) {
        return new GoogleDocumentAIConfig("proj", "us", processor, type, "bucket", service.urlOverride(), creds);
    }

    /**
     * getDeclaredField looks only at the object's own class, not its superclasses, so name must be
     * declared there; setAccessible allows writing a private field.
     */
    static void set(Object o, String name, Object v) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(o, v);
    }

    @Test
    void extractionOfAShortDocument(@TempDir Path dir) throws Exception {
        File doc = SampleDocument.write(dir.resolve("doc.tif").toFile(), 100, PAGES.subList(0, 2));
        File out = Files.createDirectory(dir.resolve("results")).toFile();
        // The engine is created through its declared no-argument constructor, and its googleConfig
        // and engineConfig are injected by reflection before use.
        Constructor<GoogleDocumentAIEngineV1> ctor = GoogleDocumentAIEngineV1.class.getDeclaredConstructor();
        ctor.setAccessible(true);
        GoogleDocumentAIEngineV1 engine = ctor.newInstance();
        set(engine, "googleConfig", config("inv", GoogleDocumentAIProcessorType.INVOICE));
        set(engine, "engineConfig", new ExternalEngineConfig(true, true, true, io, cpu, 1, 1));
        // One resource with its image sizes goes in, result files are written to out, and get
        // waits at most one minute.
        IntelligentExtractionResults r = engine.extractEntitiesForDocument("task-1",
                List.of(new Pair<>(new FileSystemResource(doc), ImageUtils.getImageSizes(doc))), new FileSystemDirResource(out)).get(1, TimeUnit.MINUTES);
        engine.close();

        assertEquals(2, r.ocrResults.size());
        // ocrPageIdx is 0-based, so 1 selects the second page.
        OcrPage p2 = r.ocrResults.stream().filter(o -> o.ocrPageIdx == 1).findFirst().get().ocrPageInfo.getOcrPage();
        assertEquals("Item: Toner Amount: 1,089.00\nTotal: 1,101.50", p2.getAsString(false).trim());
        assertEquals(850, p2.getWidth());
        String entities;
        try (InputStream in = r.entityResult.resultResource.getInputStream()) {
            entities = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // The date "03/14/2024" must appear as "2024-03-14", and the amount "1,089.00" must appear
        // as 1089.
        assertTrue(entities.contains("INV-7") && entities.contains("2024-03-14") && entities.contains("1089"), entities);
        assertEquals(4, out.list().length); // raw response, entities, two OCR pages
    }

    @Test
    void splittingOfALongDocumentThroughStorage(@TempDir Path dir) throws Exception {
        File doc = SampleDocument.write(dir.resolve("doc.tif").toFile(), 100, PAGES);
        // The docai_* parameters give the project, location, processor, type, bucket and URL
        // override; docai_apikey holds a string the engine cannot use, so the first splitDocument
        // call is expected to fail.
        DocSplitProfile profile = new DocSplitProfile();
        profile.setEngine(RecognitionEngine.DOCUMENTAI_GOOGLE);
        profile.addParameter("docai_project_id", "proj");
        profile.addParameter("docai_location", "us");
        profile.addParameter("docai_processor_id", "split");
        profile.addParameter("docai_processor_type", "PROCUREMENT");
        profile.addParameter("docai_bucket", "bucket");
        profile.addParameter("docai_url_override", service.urlOverride());
        profile.addParameter("docai_apikey", "encrypted key");
        // Supplies the app config and both executors, with no shared cache.
        ExternalEngine.Config config = new ExternalEngine.Config() {
            public MiriRiaConfiguration getAppConfig() { return appConfig; }
            public Optional<ScheduledExecutorService> getIOExecutor() { return Optional.of(io); }
            public Optional<ScheduledExecutorService> getCPUExecutor() { return Optional.of(cpu); }
            public Optional<ConcurrentMap> getSharedCache() { return Optional.empty(); }
        };
        IntelligentDocSplitterEngine engine = factory.createDocSplitEngine(profile, true, config);
        List<Pair<com.miriria.resources.Resource, List<com.miriria.tc.model.object.RenditionInfo>>> pages =
                List.of(new Pair<>(new FileSystemResource(doc), ImageUtils.getImageSizes(doc)));
        // the key goes through EncryptUtils, whose hidden strings stop it; behind it, the plain credentials
        assertThrows(Throwable.class, () -> engine.splitDocument("task-1", pages, null).get(1, TimeUnit.MINUTES));
        set(engine, "googleConfig", config("split", GoogleDocumentAIProcessorType.PROCUREMENT));

        // With googleConfig now replaced by the plain-credential PROCUREMENT config, the five
        // pages go through the bucket; the wait is two minutes.
        IntelligentDocSplitterResponse r = engine.splitDocument("task-2", pages, null).get(2, TimeUnit.MINUTES);
        engine.close();

        List<IntelligentDocSplitterResponse.SplitInfo> splits = r.splitterResult.splits;
        // Split pages 0, 2 and 4 are the pages whose first line matches a DocStart pattern.
        assertEquals(List.of(0L, 2L, 4L), splits.stream().map(s -> s.splitPage).toList());
        assertEquals(List.of("invoice_statement", "receipt_statement", "invoice_statement"), splits.stream().map(s -> s.docType).toList());
        // the task's input and output are deleted from the bucket afterwards
        for (int i = 0; i < 50 && !service.objects("bucket").isEmpty(); i++)
            Thread.sleep(100);
        // Polling stops after at most 50 x 100 ms = 5 s; the bucket must be empty by then.
        assertEquals(List.of(), service.objects("bucket"));
    }

    // ---------------------------------------------------------------- rules

    static Document.Page shardPage(int number) {
        // Page numbers are 1-based here; the converter turns them into 0-based indices.
        return Document.Page.newBuilder().setPageNumber(number).build();
    }

    /**
     * Adds one reference per given page, each boxed from (0.1, 0.2) to (0.3, 0.25), i.e. width 0.2
     * and height 0.05; mention text is type plus the first reference, so at least one is required.
     */
    static Document.Entity entity(String type, int... pageRefs) {
        Document.PageAnchor.Builder a = Document.PageAnchor.newBuilder();
        for (int p : pageRefs)
            a.addPageRefs(Document.PageAnchor.PageRef.newBuilder().setPage(p).setBoundingPoly(BoundingPoly.newBuilder()
                    .addNormalizedVertices(NormalizedVertex.newBuilder().setX(0.1f).setY(0.2f))
                    .addNormalizedVertices(NormalizedVertex.newBuilder().setX(0.3f).setY(0.25f))));
        return Document.Entity.newBuilder().setType(type).setMentionText(type + pageRefs[0]).setConfidence(0.5f).setPageAnchor(a).build();
    }

    @Test
    void shardPageReferencesCountWithinTheirShard() {
        // second shard holds pages 3 and 4 of the document: its page reference 1 is page 4
        DocumentAIConverterV1 split = new DocumentAIConverterV1(DocumentAIConverterV1.ProcessorType.CLASSIFICATION);
        // Shards are fed out of order, yet the splits come back sorted as 0 and 3; entity "a",
        // spanning references 0 and 1, yields a single split at its first page.
        split.processShards(Document.newBuilder().addPages(shardPage(3)).addPages(shardPage(4)).addEntities(entity("b", 1)).build());
        split.processShards(Document.newBuilder().addPages(shardPage(1)).addPages(shardPage(2)).addEntities(entity("a", 0, 1)).build());
        assertEquals(List.of(0L, 3L), split.getDocSplitInfos().stream().map(s -> s.splitPage).toList());

        // Shard 1 covers pages 1-2, so "total" on reference 1 lands at index 1; the "item" on page
        // 3 of shard 2 lands at index 2 and is merged with the first "item" into one multi-value
        // entity.
        DocumentAIConverterV1 ext = new DocumentAIConverterV1(DocumentAIConverterV1.ProcessorType.EXTRACTION);
        ext.processShards(Document.newBuilder().addPages(shardPage(1)).addPages(shardPage(2)).addEntities(entity("total", 1))
                .addEntities(entity("item", 0)).build());
        ext.processShards(Document.newBuilder().addPages(shardPage(3)).addEntities(entity("item", 0)).build());
        EntityExtractionData data = ext.getExtractedData();
        assertEquals(3, data.getPageCount());
        assertEquals(1, data.getPageIndex(data.getEntitiesByName("total").get(0)));
        assertTrue(data.getEntitiesByName("item").get(0).isMultivalue());
        assertEquals(2, data.getPageIndex(data.getEntitiesByName("item").get(0).getValueAt(1)));
        Rectangle2D box = data.getEntitiesByName("total").get(0).getSingleValue().getValueBlock().getbBox();
        // Width is 0.3 - 0.1 = 0.2.
        assertEquals(0.2, box.getWidth(), 1e-6);
    }

    @Test
    void lineItemPropertiesAreNamedAsTheInvoiceSchemaNamesThem() {
        // Each property of the line_item entity must come back as its own entity, named by
        // DocumentAIInvoiceField.fieldName().
        DocumentAIConverterV1 ext = new DocumentAIConverterV1(DocumentAIConverterV1.ProcessorType.EXTRACTION);
        ext.processShards(Document.newBuilder().addPages(shardPage(1)).addEntities(Document.Entity.newBuilder().setType("line_item")
                .addProperties(entity("line_item/amount", 0)).addProperties(entity("line_item/description", 0))).build());
        EntityExtractionData data = ext.getExtractedData();
        assertEquals(1, data.getEntitiesByName(DocumentAIInvoiceField.line_item_amount.fieldName()).size());
        assertEquals(1, data.getEntitiesByName(DocumentAIInvoiceField.line_item_description.fieldName()).size());
    }

    @Test
    void tokensOfATurnedPageAreBoxedUpright() throws Exception {
        // the text's top points to the image's right: a token at the image's top right corner
        // lies at the upright page's top left
        Document doc = Document.newBuilder().setText("word\n").addPages(Document.Page.newBuilder().setPageNumber(1)
                .setLayout(Document.Page.Layout.newBuilder().setOrientation(Document.Page.Layout.Orientation.PAGE_RIGHT))
                .addTokens(Document.Page.Token.newBuilder().setLayout(Document.Page.Layout.newBuilder()
                        .setTextAnchor(Document.TextAnchor.newBuilder().addTextSegments(Document.TextAnchor.TextSegment.newBuilder().setEndIndex(5)))
                        .setBoundingPoly(BoundingPoly.newBuilder()
                                .addNormalizedVertices(NormalizedVertex.newBuilder().setX(0.9f).setY(0.1f))
                                .addNormalizedVertices(NormalizedVertex.newBuilder().setX(0.95f).setY(0.4f)))))).build();
        // On a PAGE_RIGHT page the upright x is the image y (0.1), the width is the image's y span
        // 0.4 - 0.1 = 0.3, and the upright y is 1 - 0.95 = 0.05, measured from the image's right
        // edge; the anchor ends at 5, covering "word\n".
        OcrPage page = GoogleDocumentAIEngineV1.convert(doc, 0, 1100, 850, 100, 100).getOcrPage();
        Rectangle2D b = page.getWords().get(0).getbBox();
        assertEquals("word", page.getWords().get(0).getAsString(false));
        assertEquals(0.1, b.getX(), 1e-6);
        assertEquals(0.05, b.getY(), 1e-6);
        assertEquals(0.3, b.getWidth(), 1e-6);
        assertEquals(90, GoogleDocumentAIEngineV1.convert(doc, 0, 1100, 850, 100, 100).getImageRotation(), 1e-9);
    }
}
