/*
 * Drives the Google and Microsoft engine plug-ins end to end against local services started
 * in-process. main writes a multi-page TIFF and builds application settings, an
 * ExternalEngine.Config holding two scheduled pools, and one OCR profile. It then branches on the
 * mode. Each branch starts the matching service, loads the plug-in factory through load, and uses
 * stop to show how far the factory-made engine gets with the profile's key. It then runs an engine
 * built from plain settings and prints OCR text, extracted entities or document splits. The two
 * pools are shut down in the finally block however the mode ends.
 */
package engines;

import com.miriria.config.MiriRiaConfiguration;
import com.miriria.resources.Resource;
import com.miriria.tc.model.object.RecognitionEngine;
import com.miriria.tc.model.object.RenditionInfo;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Optional;
import java.util.Properties;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.pf4j.DefaultPluginDescriptor;
import org.pf4j.DefaultPluginManager;
import org.pf4j.PluginDescriptor;
import org.pf4j.PluginWrapper;

import com.google.auth.oauth2.GoogleCredentials;

import scanclient.model.index.DocSplitProfile;
import scanclient.model.index.OCRProfile;
import scanclient.util.ImageUtils;
import scanclient.util.Pair;

import daltetec.engines.docsplit.IntelligentDocSplitterEngine;
import daltetec.engines.docsplit.IntelligentDocSplitterResponse;
import daltetec.extract.AzureFormRecognizerPrebuiltModel;
import daltetec.extract.ExternalEngine;
import daltetec.extract.GoogleDocumentAIProcessorType;
import daltetec.extract.IntelligentExtractionEngine;
import daltetec.google.GoogleOcrConfig;
import daltetec.google.GoogleOcrEngine;
import daltetec.google.GoogleOcrPluginFactory;
import daltetec.google.TestApp;
import daltetec.google.documentai.GoogleDocumentAIConfig;
import daltetec.google.documentai.GoogleDocumentAIEngineV1;
import daltetec.microsoft.MicrosoftEngineConfig;
import daltetec.microsoft.MicrosoftExtractionEngine;
import daltetec.microsoft.MicrosoftOcrEngine;
import daltetec.microsoft.MicrosoftOcrPluginFactory;
import daltetec.util.resource.FileSystemDirResource;
import daltetec.util.resource.FileSystemResource;
import standin.AzureStandIn;
import standin.GoogleDocumentAIStandIn;
import standin.GoogleVisionStandIn;

/**
 * Does the (absent) server's part for the Google and Microsoft engine plug-ins: loads the factory
 * as the pf4j plug-in it is (a wrapper with its descriptor, the class named there), initialises it
 * with the application settings, asks it for the engine of a profile and runs the engine on a
 * document it writes, against the local stand-in of the cloud service, then prints the results.
 * <p>
 * The profiles hold their keys encrypted (EncryptUtils, whose hidden string table stops it): the
 * example prints where the factory's engine stops, then runs the same engine with its settings from
 * plain values.
 * <p>
 * The Document AI modes need the Google hosts pointed at this machine and the stand-in certificate
 * trusted: {@code -Djdk.net.hosts.file=stubs/standin/box/hosts
 * -Djavax.net.ssl.trustStore=stubs/standin/box/truststore.p12 -Djavax.net.ssl.trustStorePassword=changeit}
 * (the Azure stand-in needs the trust store too), run from the project folder.
 * <p>
 * Usage: {@code CloudEngineExample vision|read|formrec|docai|docai-split|testapp [outDir]}
 */
public class CloudEngineExample {

    /**
     * Five pages for the split modes: the first two pages of EngineExample.PAGES, then a receipt,
     * a closing page and a second invoice, so the splitter gets receipt and invoice starts after
     * the first two pages.
     */
    static final List<List<String>> SPLIT_PAGES = List.of(EngineExample.PAGES.get(0), EngineExample.PAGES.get(1),
            List.of("Receipt 42", "Paid: 9.99"), List.of("Thank you"), List.of("Invoice No. INV-2042", "Total: 5.00"));

    public static void main(String[] args) throws Exception {
        // With no arguments the mode is docai and output goes to a new temp directory.
        String mode = args.length > 0 ? args[0] : "docai";
        File outDir = args.length > 1 ? new File(args[1]) : Files.createTempDirectory("cloud-engine-example").toFile();
        outDir.mkdirs();
        // Only docai-split and testapp use the five split pages; every other mode uses
        // EngineExample.PAGES.
        List<List<String>> pages = mode.equals("docai-split") || mode.equals("testapp") ? SPLIT_PAGES : EngineExample.PAGES;
        File doc = SampleDocument.write(new File(outDir, "document.tif"), 150, pages);
        // The page sizes are read back from the written TIFF and paired with its resource, forming
        // the one-document list the extraction and split engines take.
        List<RenditionInfo> sizes = ImageUtils.getImageSizes(doc);
        List<Pair<Resource, List<RenditionInfo>>> docPages = List.of(new Pair<>(new FileSystemResource(doc), sizes));
        File results = new File(outDir, "results");
        results.mkdirs();

        // Two pools of two threads each, one for I/O and one for CPU work, which engines reach
        // through config.
        ScheduledExecutorService io = Executors.newScheduledThreadPool(2), cpu = Executors.newScheduledThreadPool(2);
        Properties settings = new Properties();
        // A Document AI retry wait of 5, at most 3 retries and two Form Recognizer queue consumer
        // threads; the factories read these through appConfig.
        settings.setProperty(GoogleOcrPluginFactory.PROP_GOOGLEDOCAI_RETRY_WAIT, "5");
        settings.setProperty(GoogleOcrPluginFactory.PROP_GOOGLEDOCAI_MAX_RETRIES, "3");
        settings.setProperty(MicrosoftOcrPluginFactory.PROP_AZUREFORMREC_QUEUE_CONSUMER_THREADS, "2");
        MiriRiaConfiguration appConfig = new MiriRiaConfiguration(settings);
        ExternalEngine.Config config = new ExternalEngine.Config() {
            public MiriRiaConfiguration getAppConfig() { return appConfig; }
            public Optional<ScheduledExecutorService> getIOExecutor() { return Optional.of(io); }
            public Optional<ScheduledExecutorService> getCPUExecutor() { return Optional.of(cpu); }
            // getSharedCache returns empty, so engines get no shared cache.
            public Optional<ConcurrentMap> getSharedCache() { return Optional.empty(); }
        };
        // One profile serves every mode; each branch adds its engine type and its host and key
        // parameters.
        OCRProfile profile = new OCRProfile();
        profile.setName("example");
        profile.setIntelligent(true);
        profile.setIncludesEntities(true);
        profile.setIncludesOcr(true);
        profile.setIncludesResponse(true);

        try {
            if (mode.equals("vision")) {
                // The service is closed at the end of the branch; it is given pages::get to look
                // up a page's text lines by index.
                try (GoogleVisionStandIn service = new GoogleVisionStandIn("key", pages::get).start()) {
                    profile.setEngine(RecognitionEngine.OCR_GOOGLE);
                    profile.addParameter("google_host", service.url());
                    profile.addParameter("google_key", "encrypted key");
                    GoogleOcrPluginFactory factory = load(GoogleOcrPluginFactory.class, "ocr-google");
                    factory.initialize(appConfig);
                    // The factory-made engine is expected to stop at the profile's key. stop
                    // reports this, and the run then goes on with an engine configured from the
                    // plain key.
                    stop(() -> factory.createExternalOcrEngine(profile));
                    GoogleOcrEngine engine = new GoogleOcrEngine(new GoogleOcrConfig(service.url(), "key"));
                    // Vision OCR runs on a one-page file holding the first page's text.
                    File page = SampleDocument.write(new File(outDir, "page.tif"), 150, List.of(pages.get(0)));
                    System.out.println("OCR page:\n" + engine.getPage(new FileSystemResource(page)).getOcrPage().getAsString(false));
                    engine.shutdown();
                    factory.shutdown();
                }
            } else if (mode.equals("read") || mode.equals("formrec")) {
                // Each field pattern is a regular expression whose one group is the value; the
                // line-item pattern has two groups mapped to Description and Amount with their
                // types.
                try (AzureStandIn service = new AzureStandIn("key", pages::get).invoiceModel(List.of(
                                new AzureStandIn.Field("InvoiceId", "string", "Invoice No\\. (\\S+)"),
                                new AzureStandIn.Field("InvoiceDate", "date", "Invoice Date: (\\S+)"),
                                new AzureStandIn.Field("InvoiceTotal", "currency", "Total: (\\S+)")),
                        "Item: (.+) Amount: (\\S+)", new String[]{"Description", "Amount"}, new String[]{"string", "number"}).start()) {
                    profile.addParameter("microsoft_host", service.url());
                    profile.addParameter("microsoft_key", "encrypted key");
                    MicrosoftOcrPluginFactory factory = load(MicrosoftOcrPluginFactory.class, "ocr-microsoft");
                    factory.initialize(appConfig);
                    // Holds the plain key the service was started with; both Microsoft engines
                    // below use it instead of the profile's key.
                    MicrosoftEngineConfig plain = new MicrosoftEngineConfig(service.url(), "key");
                    if (mode.equals("read")) {
                        profile.setEngine(RecognitionEngine.OCR_MICROSOFT);
                        stop(() -> factory.createExternalOcrEngine(profile, config));
                        File page = SampleDocument.write(new File(outDir, "page.tif"), 150, List.of(pages.get(0)));
                        // The OCR engine comes from getNewInstance rather than from the factory,
                        // and try-with-resources closes it.
                        try (MicrosoftOcrEngine engine = MicrosoftOcrEngine.getNewInstance(plain)) {
                            System.out.println("OCR page:\n" + engine.getPage(new FileSystemResource(page)).getOcrPage().getAsString(false));
                        }
                    } else {
                        profile.setEngine(RecognitionEngine.FORM_RECOGNIZER);
                        profile.addParameter("formrec_model", "INVOICES");
                        stop(() -> factory.createIntelligentExtractionEngine(profile, config));
                        set(plain, "model", AzureFormRecognizerPrebuiltModel.INVOICES);
                        // set first puts the INVOICES model into plain, matching the profile's
                        // formrec_model, and then EngineExample.create builds the engine with
                        // plain as its microsoftConfig and an engine config made from the profile
                        // and both pools.
                        MicrosoftExtractionEngine engine = EngineExample.create(MicrosoftExtractionEngine.class, "microsoftConfig", plain,
                                EngineExample.engineConfig(profile, io, cpu));
                        // Waits at most five minutes for the extraction future; a timeout throws,
                        // and the finally still shuts down the pools.
                        EngineExample.print(engine.extractEntitiesForDocument("task-1", docPages, new FileSystemDirResource(results))
                                .get(5, TimeUnit.MINUTES));
                        engine.close();
                    }
                    factory.shutdown();
                }
            } else {
                // The Document AI service gets two processors: invoice-processor extracts four
                // fields by regular expression, and split-processor gets two document-start
                // patterns, one for invoices and one for receipts.
                try (GoogleDocumentAIStandIn service = new GoogleDocumentAIStandIn("example-project", "example-bucket", pages::get)
                        .extractionProcessor("invoice-processor", List.of(
                                new GoogleDocumentAIStandIn.Field("invoice_id", "text", "Invoice No\\. (\\S+)"),
                                new GoogleDocumentAIStandIn.Field("invoice_date", "date", "Invoice Date: (\\S+)"),
                                new GoogleDocumentAIStandIn.Field("line_item/amount", "money", "Amount: (\\S+)"),
                                new GoogleDocumentAIStandIn.Field("total_amount", "money", "Total: (\\S+)")))
                        .splitterProcessor("split-processor", List.of(
                                new GoogleDocumentAIStandIn.DocStart("invoice_statement", "Invoice No\\."),
                                new GoogleDocumentAIStandIn.DocStart("receipt_statement", "Receipt"))).start()) {
                    // The service account JSON issued by the service is written to a file, so that
                    // TestApp and GoogleCredentials can both read it.
                    File keyFile = new File(outDir, "service-account.json");
                    Files.writeString(keyFile.toPath(), service.serviceAccountJson());
                    if (mode.equals("testapp")) {
                        // In testapp mode TestApp runs with the split processor, the PROCUREMENT
                        // type, the key file and the document, stop shows where it ends, and main
                        // returns; the finally and the service's close still run.
                        stop(() -> {
                            TestApp.main(new String[]{"split-processor", "PROCUREMENT", keyFile.getPath(), doc.getPath()});
                            return null;
                        });
                        return;
                    }
                    // docai-split uses the PROCUREMENT type with split-processor, and docai uses
                    // INVOICE with invoice-processor.
                    boolean split = mode.equals("docai-split");
                    GoogleDocumentAIProcessorType type = split ? GoogleDocumentAIProcessorType.PROCUREMENT : GoogleDocumentAIProcessorType.INVOICE;
                    String processor = split ? "split-processor" : "invoice-processor";
                    DocSplitProfile splitProfile = new DocSplitProfile();
                    // Both profiles get the same Document AI parameters, so whichever engine the
                    // factory makes sees the same project, location, processor, bucket and URL
                    // override.
                    for (scanclient.model.index.RecognitionProfile p : List.of(profile, splitProfile)) {
                        p.setEngine(RecognitionEngine.DOCUMENTAI_GOOGLE);
                        p.addParameter("docai_project_id", "example-project");
                        p.addParameter("docai_location", "us");
                        p.addParameter("docai_processor_id", processor);
                        p.addParameter("docai_processor_type", type.name());
                        p.addParameter("docai_bucket", "example-bucket");
                        p.addParameter("docai_url_override", service.urlOverride());
                        p.addParameter("docai_apikey", "encrypted key");
                    }
                    GoogleOcrPluginFactory factory = load(GoogleOcrPluginFactory.class, "ocr-google");
                    factory.initialize(appConfig);
                    // The split engine is made from the split profile and the extraction engine
                    // from the OCR profile; the result is held as Object and cast per mode below.
                    Object engine = split ? factory.createDocSplitEngine(splitProfile, true, config)
                            : factory.createIntelligentExtractionEngine(profile, config);
                    // the engine is made; its first request reads the key through EncryptUtils
                    stop(() -> split ? ((IntelligentDocSplitterEngine) engine).splitDocument("task-0", docPages, null).get()
                            : ((IntelligentExtractionEngine) engine).extractEntitiesForDocument("task-0", docPages, null).get());
                    // Credentials read from the written key file go, through set, into a
                    // GoogleDocumentAIConfig in the engine's googleConfig field, which the task-1
                    // request below uses.
                    GoogleCredentials creds;
                    try (InputStream keyIn = Files.newInputStream(keyFile.toPath())) {
                        creds = GoogleCredentials.fromStream(keyIn);
                    }
                    set(engine, "googleConfig", new GoogleDocumentAIConfig("example-project", "us", processor, type, "example-bucket",
                            service.urlOverride(), creds));
                    if (split) {
                        // task-1 writes its output into the results directory; each split gives
                        // its first page, document type and confidence, and the raw response is
                        // printed by its URI.
                        IntelligentDocSplitterResponse r = ((IntelligentDocSplitterEngine) engine).splitDocument("task-1", docPages,
                                new FileSystemDirResource(results)).get(5, TimeUnit.MINUTES);
                        for (IntelligentDocSplitterResponse.SplitInfo s : r.splitterResult.splits)
                            System.out.printf("Document from page %d: %s (%.2f)%n", s.splitPage, s.docType, s.confidence);
                        System.out.println("Raw response: " + r.rawResponse.resource.getURI());
                    } else {
                        EngineExample.print(((IntelligentExtractionEngine) engine).extractEntitiesForDocument("task-1", docPages,
                                new FileSystemDirResource(results)).get(5, TimeUnit.MINUTES));
                    }
                    // the task's files are deleted from the bucket after the result is in
                    for (int i = 0; i < 50 && !service.objects("example-bucket").isEmpty(); i++)
                        Thread.sleep(100);
                    ((GoogleDocumentAIEngineV1) engine).close();
                    // The factory is shut down only after the engine has been closed.
                    factory.shutdown();
                }
            }
        } finally {
            // shutdownNow drops queued tasks, so work still pending when main ends is abandoned
            // rather than awaited.
            io.shutdownNow();
            cpu.shutdownNow();
        }
    }

    /** the plug-in as pf4j makes it: the class its descriptor names, given the wrapper */
    static <P> P load(Class<P> c, String pluginId) throws Exception {
        // The descriptor names the requested factory class as the plug-in class, with fixed
        // version and requirement values and all other fields empty.
        PluginDescriptor d = new DefaultPluginDescriptor(pluginId, "", c.getName(), "1.0.0", "*", "", "");
        // The wrapper gets a fresh DefaultPluginManager, no plug-in path and this class's loader,
        // so the plug-in class comes from the example's own classpath.
        PluginWrapper w = new PluginWrapper(new DefaultPluginManager(), d, null, CloudEngineExample.class.getClassLoader());
        // The class is loaded by the name in the descriptor and built through its PluginWrapper
        // constructor; cast checks that it is the requested type.
        return c.cast(Class.forName(d.getPluginClass()).getConstructor(PluginWrapper.class).newInstance(w));
    }

    /**
     * Lets a step return a value and throw any exception, so both future results and calls without
     * a result fit, the latter returning null.
     */
    interface Step {
        Object run() throws Exception;
    }

    /**
     * Runs the step and prints either that it went through or the innermost cause of what it
     * threw; it never rethrows, so main carries on to the plain-settings engine.
     */
    static void stop(Step step) {
        try {
            step.run();
            System.out.println("(no stop)");
        } catch (Throwable t) {
            Throwable c = t;
            // Walks down to the root cause and stops at a throwable that is its own cause, so
            // wrappers such as ExecutionException do not hide the underlying error.
            while (c.getCause() != null && c.getCause() != c)
                c = c.getCause();
            System.out.println("Stops at the profile's encrypted key: " + c);
        }
    }

    static void set(Object o, String name, Object v) throws Exception {
        // Only fields declared on the object's own class are found; any other name throws
        // NoSuchFieldException.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(o, v);
    }
}
