/*
 * Writes a two-page TIFF with SampleDocument, starts a local service object for the engine picked
 * by the first argument, and fills an OCRProfile with that service's URL and credentials. The
 * factory is asked to build the engine from the profile first, and whatever it throws is printed.
 * The engine is then built by reflection from a plain engine-specific config plus an
 * ExternalEngineConfig, and handed to extract. The pools io and cpu are shared by the Config, the
 * ExternalEngineConfig and extract; main stops them after printing, and extract stops them when
 * extraction fails.
 */
package engines;

import com.miriria.config.MiriRiaConfiguration;
import com.miriria.resources.Resource;
import com.miriria.tc.model.object.RecognitionEngine;
import com.miriria.tc.model.object.RenditionInfo;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Constructor;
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
import java.util.function.IntFunction;

import scanclient.model.index.OCRProfile;
import scanclient.util.ImageUtils;
import scanclient.util.Pair;

import daltetec.abbyy.ABEngineConfig;
import daltetec.abbyy.ABExtractionEngine;
import daltetec.abbyy.AbbyyEngineFactory;
import daltetec.concurrent.ExternalEngineConfig;
import daltetec.extract.ExternalEngine;
import daltetec.extract.IntelligentExtractionEngine;
import daltetec.extract.IntelligentExtractionResults;
import daltetec.hyperscience.HyperscienceConfig;
import daltetec.hyperscience.HyperscienceEngineFactory;
import daltetec.hyperscience.HyperscienceExtractionEngine;
import daltetec.model.ocr.OcrPage;
import daltetec.util.resource.FileSystemDirResource;
import daltetec.util.resource.FileSystemResource;
import standin.AbbyyStandIn;
import standin.HyperscienceStandIn;

/**
 * Does the part of the (absent) server that hosts the extraction engines: builds the recognition
 * profile and the engine Config (executors, application settings), initialises the engine factory,
 * creates the engine and runs it on a two-page document it writes, against the local stand-in of
 * the service, then prints the results.
 * <p>
 * The factory reads the profile's secrets through EncryptUtils, whose hidden string table stops it;
 * the example prints that, then runs the same engine with its config built from plain values.
 * <p>
 * Usage: {@code EngineExample [abbyy|hyperscience] [--tesseract] [outDir]}
 */
public class EngineExample {

    /**
     * Each inner list is one page's lines from top to bottom; SampleDocument draws them, and
     * unless --tesseract is given, PAGES::get is also passed to the service object as the text for
     * each page index.
     */
    static final List<List<String>> PAGES = List.of(
            List.of("ACME Supplies Ltd", "Invoice No. INV-2041", "Invoice Date: 03/14/2024", "Item: Paper A4 Amount: 12.50"),
            List.of("Item: Toner black Amount: 1,089.00", "Total: 1,101.50"));

    /**
     * Takes an optional engine word, an optional --tesseract flag anywhere, and an optional output
     * folder as the last argument.
     */
    public static void main(String[] args) throws Exception {
        // Only hyperscience, in any case, picks the second path; no argument, abbyy or any other
        // first word takes the AbbyyEngineFactory path.
        boolean hs = args.length > 0 && args[0].equalsIgnoreCase("hyperscience");
        boolean tesseract = List.of(args).contains("--tesseract");
        // The last argument is the output folder only if it does not start with a dash and there
        // are more arguments than the engine word uses: [abbyy, out] gives out; [abbyy] has 1
        // argument, not above 1, so a temporary folder is made; [out] alone is no engine word, so
        // out is used; [hyperscience, --tesseract] ends in a flag, so a temporary folder is made.
        String out = args.length > 0 && !args[args.length - 1].startsWith("-") && args.length > (hs || args[0].equalsIgnoreCase("abbyy") ? 1 : 0)
                ? args[args.length - 1] : Files.createTempDirectory("engine-example").toString();
        File outDir = new File(out);
        // The result is not checked, so an existing folder is simply reused.
        outDir.mkdirs();
        // At 150 dpi each page is 1275 by 1650 pixels; the file is replaced on every run.
        File doc = SampleDocument.write(new File(outDir, "invoice.tif"), 150, PAGES);
        // With --tesseract the service objects get null instead of the page texts.
        IntFunction<List<String>> lines = tesseract ? null : PAGES::get;

        // Executors' default threads are not daemons, so these pools must be shut down or the JVM
        // keeps running; main and extract both do so.
        ScheduledExecutorService io = Executors.newScheduledThreadPool(2), cpu = Executors.newScheduledThreadPool(2);
        Properties settings = new Properties();
        // The factories receive these settings through MiriRiaConfiguration, initialize and the
        // Config, all as strings.
        settings.setProperty(AbbyyEngineFactory.PROP_ABBYY_RETRY_WAIT, "5");
        settings.setProperty(AbbyyEngineFactory.PROP_ABBYY_MAX_RETRIES, "3");
        settings.setProperty("hyperscience.queue.consumer.threads", "2");
        MiriRiaConfiguration appConfig = new MiriRiaConfiguration(settings);
        // The Config the factory receives: the same settings, both pools, and an empty shared
        // cache.
        ExternalEngine.Config config = new ExternalEngine.Config() {
            public MiriRiaConfiguration getAppConfig() { return appConfig; }
            public Optional<ScheduledExecutorService> getIOExecutor() { return Optional.of(io); }
            public Optional<ScheduledExecutorService> getCPUExecutor() { return Optional.of(cpu); }
            public Optional<ConcurrentMap> getSharedCache() { return Optional.empty(); }
        };

        // engineConfig reads these include flags again, so the factory call and the reflective
        // path see the same choices.
        OCRProfile profile = new OCRProfile();
        profile.setName("example");
        profile.setIntelligent(true);
        profile.setIncludesEntities(true);
        profile.setIncludesOcr(true);
        profile.setIncludesResponse(true);

        // One RenditionInfo per image in the TIFF, passed to the engine with the resource as that
        // document's pages.
        List<RenditionInfo> pages = ImageUtils.getImageSizes(doc);
        Resource res = new FileSystemResource(doc);
        IntelligentExtractionResults results;
        if (!hs) {
            // Each field and table column pairs a name and type with a regular expression whose
            // groups hold the values; for example, Invoice No\. (\S+) captures INV-2041 from the
            // first page, and the table pattern captures (Paper A4, 12.50) and (Toner black,
            // 1,089.00).
            try (AbbyyStandIn service = new AbbyyStandIn("client", "secret", "user", "pass", lines).idpSkill("invoice-skill",
                    List.of(new AbbyyStandIn.Field("InvoiceNumber", "String", "Invoice No\\. (\\S+)"),
                            new AbbyyStandIn.Field("InvoiceDate", "ISODate", "Invoice Date: (\\S+)"),
                            new AbbyyStandIn.Field("Total", "Decimal", "Total: (\\S+)")),
                    List.of(new AbbyyStandIn.Table("LineItems", "Item: (.+) Amount: (\\S+)",
                            new String[]{"Description", "Amount"}, new String[]{"String", "Decimal"}))).start()) {
                profile.setEngine(RecognitionEngine.ABBYY);
                // These parameters repeat what the service object was built with; the factory gets
                // them only through the profile.
                profile.addParameter("abbyy_host", service.url());
                profile.addParameter("abbyy_username", "user");
                profile.addParameter("abbyy_password", "pass");
                profile.addParameter("abbyy_clientid", "client");
                profile.addParameter("abbyy_clientsecret", "secret");
                profile.addParameter("abbyy_tenant", "1b4e28ba-2fa1-11d2-883f-0016d3cca427");
                profile.addParameter("abbyy_skillid", "invoice-skill");

                AbbyyEngineFactory factory = new AbbyyEngineFactory();
                // The factory is initialised with the same settings before it is asked for an
                // engine; extract shuts it down later.
                factory.initialize(appConfig);
                try {
                    // The result is discarded, and the catch takes any Throwable, so the run
                    // continues to the reflective path whatever the factory throws.
                    factory.createIntelligentExtractionEngine(profile, config);
                } catch (Throwable t) {
                    System.out.println("Engine creation through the factory stops at the profile's encrypted secrets: " + t);
                }
                // behind that step: the config from plain values
                ABEngineConfig ab = new ABEngineConfig();
                // Host and tenant are read back from the profile so they match what the factory
                // was given; the other values are the same literals.
                ab.host = profile.getParameter("abbyy_host");
                ab.username = "user";
                ab.password = "pass";
                ab.client_id = "client";
                ab.client_secret = "secret";
                ab.tenant = profile.getParameter("abbyy_tenant");
                ab.skillId = "invoice-skill";
                // create fills the private fields abConfig and engineConfig of an instance made
                // through the no-argument constructor.
                ABExtractionEngine engine = create(ABExtractionEngine.class, "abConfig", ab, engineConfig(profile, io, cpu));
                // extract runs inside the try, so the service stays up during extraction and
                // closes only once results or an error come back.
                results = extract(engine, factory, res, pages, outDir, io, cpu);
            }
        } else {
            // Same page texts and field patterns as the other path, with a token, a version string
            // and this service's own type names.
            try (HyperscienceStandIn service = new HyperscienceStandIn("token", "30.0.3", List.of(
                    new HyperscienceStandIn.Field("Invoice Number", "AlphaNumeric", "Invoice No\\. (\\S+)"),
                    new HyperscienceStandIn.Field("Invoice Date", "Date - MMDDYYYY", "Invoice Date: (\\S+)"),
                    new HyperscienceStandIn.Field("Total", "Number - X,XXX.XX", "Total: (\\S+)")), lines).start()) {
                profile.setEngine(RecognitionEngine.HYPERSCIENCE);
                profile.addParameter("hs_url", service.url());
                profile.addParameter("hs_token", "token");
                profile.addParameter("hs_machine_only", "true");

                HyperscienceEngineFactory factory = new HyperscienceEngineFactory();
                factory.initialize(appConfig);
                try {
                    factory.createIntelligentExtractionEngine(profile, config);
                } catch (Throwable t) {
                    System.out.println("Engine creation through the factory stops at the profile's encrypted secrets: " + t);
                }
                // The same values as the profile parameters, with hs_machine_only true becoming
                // machineOnly true.
                HyperscienceConfig hc = new HyperscienceConfig();
                hc.url = service.url();
                hc.token = "token";
                hc.machineOnly = true;
                // The engine-specific field here is named hyperscienceConfig; the shared
                // engineConfig field is set the same way.
                HyperscienceExtractionEngine engine = create(HyperscienceExtractionEngine.class, "hyperscienceConfig", hc,
                        engineConfig(profile, io, cpu));
                results = extract(engine, factory, res, pages, outDir, io, cpu);
            }
        }
        // Runs after the service object has closed, so it uses only what extract returned.
        print(results);
        // On success the pools are stopped only here; on failure extract has already stopped them.
        io.shutdownNow();
        cpu.shutdownNow();
    }

    /**
     * Runs the extraction and closes the engine and the factory; when it fails, the pools are stopped
     * too, so that their threads do not keep the JVM running.
     */
    static IntelligentExtractionResults extract(IntelligentExtractionEngine engine, ExternalEngine.Factory factory, Resource res,
            List<RenditionInfo> pages, File outDir, ScheduledExecutorService io, ScheduledExecutorService cpu) throws Exception {
        // The outer catch sees anything the inner block throws, including failures in close or
        // shutdown, so the pools stop on every failure path; the inner finally closes engine and
        // factory whether or not extraction worked.
        try {
            try {
                // The document goes in as one resource with its page list under the id task-1,
                // with outDir as the output folder; waiting longer than five minutes raises
                // TimeoutException, which takes the same failure path.
                return engine.extractEntitiesForDocument("task-1", List.of(new Pair<>(res, pages)),
                        new FileSystemDirResource(outDir)).get(5, TimeUnit.MINUTES);
            } finally {
                engine.close();
                factory.shutdown();
            }
        } catch (Throwable t) {
            io.shutdownNow();
            cpu.shutdownNow();
            // Java's precise rethrow allows this under throws Exception, because t can only be an
            // Exception from the try block or an unchecked error.
            throw t;
        }
    }

    /**
     * Builds the shared engine settings from the profile's three include flags and both pools; 3
     * and 5 are passed on unchanged.
     */
    static ExternalEngineConfig engineConfig(OCRProfile p, ScheduledExecutorService io, ScheduledExecutorService cpu) {
        return new ExternalEngineConfig(p.isIncludesEntities(), p.isIncludesOcr(), p.isIncludesResponse(), io, cpu, 3, 5);
    }

    /** the engine as its Builder makes it, with the given engine-specific config */
    static <E> E create(Class<E> c, String configField, Object config, ExternalEngineConfig ec) throws Exception {
        // getDeclaredConstructor finds the no-argument constructor even when it is private, and
        // setAccessible lets newInstance call it; NoSuchMethodException is thrown if the class has
        // none.
        Constructor<E> ctor = c.getDeclaredConstructor();
        ctor.setAccessible(true);
        E e = ctor.newInstance();
        // getDeclaredField looks only in c itself and not its superclasses, so both fields must be
        // declared there; set throws IllegalArgumentException if config's type does not fit.
        Field f = c.getDeclaredField(configField);
        f.setAccessible(true);
        f.set(e, config);
        f = c.getDeclaredField("engineConfig");
        f.setAccessible(true);
        f.set(e, ec);
        return e;
    }

    /**
     * Prints the entity result's URI and its content as UTF-8, then each OCR page's index,
     * resource URI and text, then the raw response URI if there is one.
     */
    static void print(IntelligentExtractionResults r) throws Exception {
        System.out.println("Entities: " + r.entityResult.resultResource.getURI());
        // try-with-resources closes the stream even if reading fails.
        try (InputStream in = r.entityResult.resultResource.getInputStream()) {
            System.out.println(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        for (IntelligentExtractionResults.OCR o : r.ocrResults) {
            OcrPage p = o.ocrPageInfo.getOcrPage();
            // A page without a resource prints null as its URI.
            System.out.printf("OCR page %d (%s):%n%s%n", o.ocrPageIdx, o.ocrPageInfo.getResource().map(Resource::getURI).orElse(null),
                    p.getAsString(false));
        }
        if (r.rawResponse != null)
            System.out.println("Raw response: " + r.rawResponse.resource.getURI());
    }
}
