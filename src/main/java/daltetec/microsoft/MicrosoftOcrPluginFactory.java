/*
 * Plugin entry point that hands out recognition engines for two registered engine types. When the
 * class loads, its static block registers both types under one plugin id. initialize and shutdown
 * start and stop the static queue shared by extraction engines. Each create method returns the
 * plain OCR engine for OCR_MICROSOFT and an extraction engine for any other type, and
 * requiresExecutors reports when the executor-based variant is needed.
 */
package daltetec.microsoft;

import com.miriria.config.MiriRiaConfiguration;
import com.miriria.tc.model.object.RecognitionEngine;

import java.util.concurrent.ScheduledExecutorService;

import org.pf4j.Plugin;
import org.pf4j.PluginWrapper;

import scanclient.model.index.OCRProfile;

import daltetec.extract.ExternalEngine;
import daltetec.extract.ExternalOcrEngine;
import daltetec.extract.IntelligentExtractionEngine;

public class MicrosoftOcrPluginFactory extends Plugin implements ExternalEngine.Factory
{
    private static final String PLUGIN_ID = "ocr-microsoft";

    public static final String PROP_AZUREFORMREC_QUEUE_CONSUMER_THREADS = "ocr.azureformrec.queue.consumer.threads";
    public static final String PROP_AZUREFORMREC_RETRY_WAIT = "ocr.azureformrec.retry.wait";
    public static final String PROP_AZUREFORMREC_MAX_RETRIES = "ocr.azureformrec.max.retries";

    /**
     * The system uses the constructor to create the instance of the plugin.
     */
    public MicrosoftOcrPluginFactory(PluginWrapper wrapper) {
        super(wrapper);
    }

    /**
     * Sets up the queue shared by the Form Recognizer engines (2 consumers when the key is missing).
     */
    @Override
    public void initialize(MiriRiaConfiguration config) {
        MicrosoftExtractionEngine.initializeStatic(config.getInteger(PROP_AZUREFORMREC_QUEUE_CONSUMER_THREADS).orElse(2));
    }

    @Override
    public void shutdown() {
        MicrosoftExtractionEngine.shutdownStatic();
    }

    @Override
    public ExternalOcrEngine createExternalOcrEngine(OCRProfile profile) {
        // Without executor settings, the extraction engine is built in synchronous-OCR-only mode.
        if (profile.getEngine() == RecognitionEngine.OCR_MICROSOFT) {
            return MicrosoftOcrEngine.getNewInstance(profile);
        }
        else {
            return new MicrosoftExtractionEngine.Builder(profile)
                    .onlySynchronousOCR()
                    .build();
        }
    }

    @Override
    public ExternalOcrEngine createExternalOcrEngine(OCRProfile profile, ExternalEngine.Config properties) {
        if (profile.getEngine() == RecognitionEngine.OCR_MICROSOFT) {
            return MicrosoftOcrEngine.getNewInstance(profile);
        }
        else {
            // Any profile other than OCR_MICROSOFT goes down the executor path, so missing
            // executors raise NullPointerException there.
            return (ExternalOcrEngine) createIntelligentExtractionEngine(profile, properties);
        }
    }

    @Override
    public IntelligentExtractionEngine createIntelligentExtractionEngine(OCRProfile profile, ExternalEngine.Config properties) {
        // Both executors are required.
        ScheduledExecutorService ioBoundExecutor = properties.getIOExecutor().orElse(null);
        ScheduledExecutorService cpuBoundExecutor = properties.getCPUExecutor().orElse(null);

        if (ioBoundExecutor == null || cpuBoundExecutor == null) {
            throw new NullPointerException("required executor cannot be null");
        }
        // Defaults of 30 wait and 10 retries when the keys are missing; the queue consumer count
        // is read in initialize.
        int retryWaitTime = properties.getAppConfig().getInteger(PROP_AZUREFORMREC_RETRY_WAIT).orElse(30);
        int maxRetries = properties.getAppConfig().getInteger(PROP_AZUREFORMREC_MAX_RETRIES).orElse(10);

        MicrosoftExtractionEngine engine = new MicrosoftExtractionEngine.Builder(profile)
                .setIoExecutor(ioBoundExecutor)
                .setCpuExecutor(cpuBoundExecutor)
                .setRetryTimeWait(retryWaitTime)
                .setMaxRetryCount(maxRetries)
                .build();

        return engine;
    }

    @Override
    public void testAuthenticate(OCRProfile profile) throws Exception {
        // Each engine type checks its own credentials; any other type is rejected with a
        // RuntimeException.
        switch (profile.getEngine()) {
            case FORM_RECOGNIZER:
                MicrosoftExtractionEngine.testAuthenticate(profile);
                break;
            case OCR_MICROSOFT:
                MicrosoftOcrEngine.testAuthenticate(profile);
                break;
            default:
                throw new RuntimeException("unsupported engine: " + profile.getEngine());
        }
    }

    @Override
    public boolean requiresExecutors(OCRProfile profile) {
        // True only for an intelligent FORM_RECOGNIZER profile; false for every other engine type
        // or profile.
        if (profile.getEngine() == RecognitionEngine.FORM_RECOGNIZER) {
            if (profile.isIntelligent()) {
                return true;
            }
        }
        return false;
    }

    static {
        // Runs once when the class loads and maps both engine types to PLUGIN_ID.
        RecognitionEngine.registerPluginFactory(RecognitionEngine.OCR_MICROSOFT, PLUGIN_ID);

        RecognitionEngine.registerPluginFactory(RecognitionEngine.FORM_RECOGNIZER, PLUGIN_ID);
    }
}
