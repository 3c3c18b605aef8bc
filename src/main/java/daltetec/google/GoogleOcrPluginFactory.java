/*
 * Plugs the Google OCR and Document AI engines into the host's engine plugin mechanism and builds
 * engine instances from scan profiles. Loading the class registers both engine kinds under one
 * plugin id. `initialize` sets up the shared static state of `GoogleDocumentAIEngineV1` and
 * `shutdown` tears it down, so every engine this factory builds runs between those two calls.
 * Plain OCR profiles get a `GoogleOcrEngine`. Every other profile gets a Document AI engine built
 * through one of its builders, and the intelligent variants also need executors and retry settings
 * from the engine Config.
 */
package daltetec.google;

import com.miriria.config.MiriRiaConfiguration;
import com.miriria.tc.model.object.RecognitionEngine;

import java.util.concurrent.ScheduledExecutorService;

import org.pf4j.Plugin;
import org.pf4j.PluginWrapper;

import scanclient.model.index.DocSplitProfile;
import scanclient.model.index.OCRProfile;

import daltetec.engines.IntelligentEngine;
import daltetec.engines.docsplit.IntelligentDocSplitterEngine;
import daltetec.extract.ExternalEngine;
import daltetec.extract.ExternalOcrEngine;
import daltetec.extract.IntelligentExtractionEngine;
import daltetec.google.documentai.GoogleDocumentAIEngineV1;

public class GoogleOcrPluginFactory extends Plugin implements ExternalEngine.Factory {
    /**
     * Shared by both engine registrations below, so either engine constant resolves to this one
     * plugin.
     */
    private static final String PLUGIN_ID = "ocr-google";

    /**
     * Read from the application configuration in `initialize`; the two retry keys below are read
     * from the engine Config's application configuration in `createIntelligentEngine`.
     */
    public static final String PROP_GOOGLEDOCAI_QUEUE_CONSUMER_THREADS = "ocr.googledocai.queue.consumer.threads";
    public static final String PROP_GOOGLEDOCAI_RETRY_WAIT = "ocr.googledocai.retry.wait";
    public static final String PROP_GOOGLEDOCAI_MAX_RETRIES = "ocr.googledocai.max.retries";

    static {
        // Runs once when the class is loaded, before any instance exists, so the engine-to-plugin
        // mapping is in place as soon as the plugin class is loaded.
        RecognitionEngine.registerPluginFactory(RecognitionEngine.OCR_GOOGLE, PLUGIN_ID);
        RecognitionEngine.registerPluginFactory(RecognitionEngine.DOCUMENTAI_GOOGLE, PLUGIN_ID);
    }

    public GoogleOcrPluginFactory(PluginWrapper wrapper) {
        super(wrapper);
    }

    @Override
    public void initialize(MiriRiaConfiguration props) {
        // 2 when the key is missing.
        int queueConsumerCount = props.getInteger(PROP_GOOGLEDOCAI_QUEUE_CONSUMER_THREADS).orElse(2);
        GoogleDocumentAIEngineV1.initializeStatic(queueConsumerCount);
    }

    @Override
    public void shutdown() {
        GoogleDocumentAIEngineV1.shutdownStatic();
    }

    @Override
    public ExternalOcrEngine createExternalOcrEngine(OCRProfile profile) {
        if (profile.getEngine() == RecognitionEngine.OCR_GOOGLE) {
            return new GoogleOcrEngine(profile);
        }

        // Any engine other than `OCR_GOOGLE` lands here, including ones this plugin did not
        // register. No executors are supplied, which is why the builder is limited to synchronous
        // OCR.
        return (ExternalOcrEngine) new GoogleDocumentAIEngineV1.BuilderExtraction(profile).onlySynchronousOCR().build();
    }

    @Override
    public ExternalOcrEngine createExternalOcrEngine(OCRProfile profile, ExternalEngine.Config properties) {
        if (profile.getEngine() == RecognitionEngine.OCR_GOOGLE) {
            return new GoogleOcrEngine(profile);
        }

        // Unlike the single-argument overload, this goes through the executor-requiring path.
        // The Config must therefore carry both executors or the call throws.
        return (ExternalOcrEngine) createIntelligentExtractionEngine(profile, properties);
    }

    @SuppressWarnings("unchecked")
    private <V extends IntelligentEngine> V createIntelligentEngine(ExternalEngine.Builder builder, ExternalEngine.Config properties) {
        // A null Config throws before either lookup.
        ScheduledExecutorService ioBoundExecutor = properties.getIOExecutor().orElse(null);
        ScheduledExecutorService cpuBoundExecutor = properties.getCPUExecutor().orElse(null);

        if (ioBoundExecutor == null || cpuBoundExecutor == null) {
            throw new NullPointerException("required executor cannot be null");
        }

        // Same fallback pattern as `initialize`: 30 and 10 are used when the key is absent.
        int retryWaitTime = properties.getAppConfig().getInteger(PROP_GOOGLEDOCAI_RETRY_WAIT).orElse(30);
        int maxRetries = properties.getAppConfig().getInteger(PROP_GOOGLEDOCAI_MAX_RETRIES).orElse(10);

        // The unchecked cast trusts the caller's expected type. Classification builders feed the
        // splitter method and extraction builders feed the extraction method.
        return (V) builder
                .setIoExecutor(ioBoundExecutor)
                .setCpuExecutor(cpuBoundExecutor)
                .setRetryTimeWait(retryWaitTime)
                .setMaxRetryCount(maxRetries)
                .build();
    }

    @Override
    public IntelligentDocSplitterEngine createDocSplitEngine(DocSplitProfile profile, boolean serializeResponse, ExternalEngine.Config properties) {
        return createIntelligentEngine(new GoogleDocumentAIEngineV1.BuilderClassification(profile, serializeResponse), properties);
    }

    @Override
    public IntelligentExtractionEngine createIntelligentExtractionEngine(OCRProfile profile, ExternalEngine.Config properties) {
        return createIntelligentEngine(new GoogleDocumentAIEngineV1.BuilderExtraction(profile), properties);
    }

    @Override
    public void testAuthenticate(OCRProfile profile) throws Exception {
        // Only the two registered engines are accepted. Any other engine value reaches the default
        // branch and fails with a `RuntimeException` before any authentication is tried.
        switch (profile.getEngine()) {
            case DOCUMENTAI_GOOGLE:{
                GoogleDocumentAIEngineV1.testAuthenticate(profile);
                break;
            }
            case OCR_GOOGLE:{
                GoogleOcrEngine.testAuthenticate(profile);
                break;
            }
            default: throw new RuntimeException("unsupported engine: " + profile.getEngine());
        }
    }

    @Override
    public boolean requiresExecutors(OCRProfile profile) {
        // True only for intelligent Document AI profiles, matching the profiles that
        // `createExternalOcrEngine` with properties routes into `createIntelligentEngine`.
        if (profile.getEngine() == RecognitionEngine.DOCUMENTAI_GOOGLE && profile.isIntelligent()) {
            return true;
        }

        return false;
    }
}
