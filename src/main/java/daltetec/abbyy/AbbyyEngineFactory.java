/*
 * Creates ABBYY OCR and extraction engines from an OCRProfile. It passes the executors and retry
 * settings from an ExternalEngine.Config into the engine builders, and it forwards authentication
 * tests and shutdown to static ABApi methods. After withDebug, later builds from the two-argument
 * create methods use debug mode.
 */
package daltetec.abbyy;

import com.miriria.tc.model.object.RecognitionEngine;

import java.io.IOException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import scanclient.model.index.OCRProfile;

import daltetec.extract.ExternalEngine;

public class AbbyyEngineFactory implements ExternalEngine.Factory {
    private static final Logger log = LogManager.getLogger(AbbyyEngineFactory.class);
    /**
     * A declared property key; within this class only the retry wait and max retries keys are
     * read.
     */
    public static final String PROP_ABBYY_QUEUE_CONSUMER_THREADS = "ocr.abbyy.queue.consumer.threads";
    public static final String PROP_ABBYY_RETRY_WAIT = "ocr.abbyy.retry.wait";
    public static final String PROP_ABBYY_MAX_RETRIES = "ocr.abbyy.max.retries";
    private boolean debug = false;

    @Override
    public ABOcrEngine createExternalOcrEngine(OCRProfile profile) {
        // Only an ABBYY profile yields an engine; any other returns null. This path builds with
        // onlySynchronousOCR and skips configBuilder, so it applies no executors, retry settings
        // or debug mode from this factory.
        if (profile.getEngine() == RecognitionEngine.ABBYY) {
            return new ABOcrEngine.Builder(profile)
                    .onlySynchronousOCR()
                    .build();
        }
        return null;
    }

    @Override
    public ABOcrEngine createExternalOcrEngine(OCRProfile profile, ExternalEngine.Config engineConfig) {
        // Unlike the one-argument overload, this one does not check the profile's engine type.
        ABOcrEngine.Builder builder = new ABOcrEngine.Builder(profile);
        configBuilder(builder, engineConfig);
        if (this.debug) {
            builder.withDebug();
        }
        return builder
                .build();
    }

    @Override
    public ABExtractionEngine createIntelligentExtractionEngine(OCRProfile profile, ExternalEngine.Config engineConfig) {
        ABExtractionEngine.Builder builder = new ABExtractionEngine.Builder(profile);
        configBuilder(builder, engineConfig);
        if (this.debug) {
            builder.withDebug();
        }
        return builder.build();
    }

    /**
     * instruct the engine to call with debug options turned on
     *
     * @return this abbyy factory, with debug options turned on
     */
    public AbbyyEngineFactory withDebug() {
        this.debug = true;
        return this;
    }

    /**
     * A missing IO or CPU executor throws NullPointerException. A missing retry wait defaults to
     * 30 and missing max retries to 10.
     */
    private void configBuilder(ExternalEngine.Builder builder, ExternalEngine.Config engineConfig) {
        builder
                .setIoExecutor(engineConfig.getIOExecutor().orElseThrow(() -> new NullPointerException("required IO executor cannot be null")))
                .setCpuExecutor(engineConfig.getCPUExecutor().orElseThrow(() -> new NullPointerException("required CPU executor cannot be null")))
                .setRetryTimeWait(engineConfig.getAppConfig().getInteger(PROP_ABBYY_RETRY_WAIT).orElse(30))
                .setMaxRetryCount(engineConfig.getAppConfig().getInteger(PROP_ABBYY_MAX_RETRIES).orElse(10));
    }


    @Override
    public void testAuthenticate(OCRProfile profile) throws Exception {
        // Only ABBYY is accepted; any other engine throws RuntimeException before any ABApi call.
        switch (profile.getEngine()) {
            case ABBYY:
                ABApi.testAuthenticate(profile);
                break;
            default:
                throw new RuntimeException("unsupported engine: " + profile.getEngine());
        }
    }

    @Override
    public boolean requiresExecutors(OCRProfile profile) {
        return true;
    }

    @Override
    public void shutdown() {
        // An IOException from the static shutdown is logged and not rethrown, so shutdown never
        // fails with it.
        try {
            ABApi.shutdownStatic();
        } catch (IOException ignored) {
            log.error("Error shutting down ABBYY Engine", ignored);
        }
    }

}
