/*
 * Adapts the ABBYY service to the IntelligentExtractionEngine contract, one document at a time.
 * The Builder reads an ABEngineConfig from the profile and combines it with executor and retry
 * settings into an ExternalEngineConfig. The engine then creates its ABApi lazily in init on the
 * first call that needs it, using debug mode if the builder asked for it. Extraction and reattach
 * both check that exactly one file pair was given, and both wrap the ABApi future in a
 * MultiCancelCompletableFuture.
 */
package daltetec.abbyy;

import com.miriria.resources.DirResource;
import com.miriria.resources.Resource;
import com.miriria.tc.model.object.RecognitionEngine;
import com.miriria.tc.model.object.RenditionInfo;

import java.awt.Dimension;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import scanclient.model.index.OCRProfile;
import scanclient.util.Pair;

import daltetec.async.ICompletableFuture;
import daltetec.async.MultiCancelCompletableFuture;
import daltetec.concurrent.ExternalEngineConfig;
import daltetec.extract.IntelligentExtractionEngine;
import daltetec.extract.IntelligentExtractionResults;

public class ABExtractionEngine implements IntelligentExtractionEngine {
    private static final Logger logger = LogManager.getLogger(ABExtractionEngine.class);
    ABEngineConfig abConfig;
    ExternalEngineConfig engineConfig;
    /**
     * Null until init runs. Once created it is reused by every later call, and close closes it.
     */
    ABApi api;
    private boolean debug = false;

    private ABExtractionEngine() {
        // builder must be used.
    }

    @Override
    public boolean supportsReattach() {
        return true;
    }

    @Override
    public void cancelTask(String taskId) {
        // The cancel goes through the static ABApi.cancelTask with only the task id. init still
        // creates the instance api if it does not exist yet.
        init();
        logger.debug("Canceling task ID (transaction) '{}'", taskId);
        ABApi.cancelTask(taskId);
    }

    @Override
    public boolean hasDimensionLimitations() {
        return false;
    }

    @Override
    public RecognitionEngine getRecognitionEngine() {
        return RecognitionEngine.ABBYY;
    }

    @Override
    public Dimension getMaxDimensions() {
        return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    @Override
    public Dimension getMinDimensions() {
        return new Dimension(0, 0);
    }

    @Override
    public boolean hasPixelLimitations() {
        return false;
    }

    @Override
    public long getMaxPixelCount() {
        return Long.MAX_VALUE;
    }

    @Override
    public long getMaxFileSize() {
        return 2000000000L;
    }

    @Override
    public void close() {
        // init runs first so api is non-null when close is called on it, even if no request was
        // ever made.
        init();
        api.close();
    }

    @Override
    public ICompletableFuture<IntelligentExtractionResults> extractEntitiesForDocument(String taskId,
                                                                                       List<Pair<Resource, List<RenditionInfo>>> filePairs, DirResource resultsDir) throws IOException {
        // Delegates with opIdRef set to null; the four-argument overload passes it on unchanged to
        // ABApi.
        return extractEntitiesForDocument(taskId, filePairs, resultsDir, null);
    }

    public ICompletableFuture<IntelligentExtractionResults> extractEntitiesForDocument(String taskId,
                                                                                       List<Pair<Resource, List<RenditionInfo>>> filePairs,
                                                                                       DirResource resultsDir,
                                                                                       CompletableFuture<String> opIdRef) throws IOException {
        // Exactly one file pair is accepted. An empty list throws IllegalArgumentException and two
        // or more throw UnsupportedOperationException, both before init, so no ABApi is created
        // for rejected input.
        if (filePairs.isEmpty()) {
            throw new IllegalArgumentException("No files were provided for extraction");
        }

        if (filePairs.size() > 1) {
            throw new UnsupportedOperationException(
                    String.format("The %s engine does not yet support multiple file extraction", this.getClass().getName()));
        }

        // The pair holds the document resource in A and its rendition info list in B.
        Resource documentRes = filePairs.get(0).getA();
        List<RenditionInfo> pageRendInfos = filePairs.get(0).getB();

        init();
        // MultiCancelCompletableFuture.create wraps the ABApi future to give the
        // ICompletableFuture type the interface requires.
        return MultiCancelCompletableFuture.create(
                api.getIntelligentExtractionResultsAsync(documentRes, pageRendInfos, resultsDir, opIdRef));
    }

    @Override
    public <R> ICompletableFuture<R> reattachToExistingRequest(String taskId,
                                                               String opId,
                                                               List<Pair<Resource, List<RenditionInfo>>> filePairs,
                                                               DirResource resultsDir)
            throws IOException {
        if (filePairs.isEmpty()) {
            throw new IllegalArgumentException("No files were provided for extraction");
        }

        if (filePairs.size() > 1) {
            throw new UnsupportedOperationException(
                    String.format("The %s engine does not yet support multiple file extraction", this.getClass().getName()));
        }

        // Only the rendition list of the single pair is used. The document resource is not passed
        // to api.reattach, which works from taskId and opId.
        List<RenditionInfo> pageRendInfos = filePairs.get(0).getB();

        init();
        return MultiCancelCompletableFuture.create(
                api.reattach(taskId, opId, pageRendInfos, resultsDir));
    }

    /**
     * Creates the ABApi once. debug selects ABApi.withDebugMode over the plain constructor, and
     * abConfig and engineConfig must already be set by Builder.build.
     */
    private void init() {
        if (api != null) {
            return;
        }
        if (debug) {
            api = ABApi.withDebugMode(abConfig, engineConfig);
        } else {
            api = new ABApi(abConfig, engineConfig);
        }
    }

    public static class Builder
            extends IntelligentExtractionEngine.Builder<ABExtractionEngine> {
        /**
         * Copied onto the engine in build; set only through withDebug.
         */
        private boolean debug = false;

        public Builder(OCRProfile profile) {
            super(profile);
        }

        /**
         * instruct the engine to call with debug options turned on
         *
         * @return this builder
         */
        public Builder withDebug() {
            this.debug = true;
            return this;
        }

        @Override
        public ABExtractionEngine build() {
            // profile comes from the base builder. A null one fails here with
            // IllegalStateException instead of later inside getConfigFromProfile.
            if (profile == null) {
                throw new IllegalStateException("Building the engine requires a non-null profile.");
            }
            ABExtractionEngine engine = new ABExtractionEngine();
            engine.debug = this.debug;
            try {
                // An invalid tenant surfaces as an IllegalArgumentException wrapping the
                // ABException.
                engine.abConfig = ABEngineConfig.getConfigFromProfile(profile);
            } catch (ABException e) {
                throw new IllegalArgumentException(e);
            }
            // ioExecutor, cpuExecutor, maxRetryCount and retryTimeWait are fields of the base
            // builder, set for example by AbbyyEngineFactory.configBuilder.
            engine.engineConfig = new ExternalEngineConfig(
                    profile.isIncludesEntities(),
                    profile.isIncludesOcr(),
                    profile.isIncludesResponse(),
                    ioExecutor,
                    cpuExecutor,
                    maxRetryCount,
                    retryTimeWait);
            // Only the host, tenant, skill id and two flags are logged; the credentials are left
            // out of the message.
            logger.info("Created engine with config: host={}, tenant={}, skillId={}, includeOCRData={}, includeResponse={}",
                    engine.abConfig.host,
                    engine.abConfig.tenant,
                    engine.abConfig.skillId,
                    engine.engineConfig.includeOCRData,
                    engine.engineConfig.includeResponse);
            return engine;
        }
    }
}
