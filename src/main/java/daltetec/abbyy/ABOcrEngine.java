/*
 * Adapts the ABBYY service to the ExternalOcrEngine contract, returning OCR data for one page
 * image per call. The Builder fills the config fields the same way as ABExtractionEngine's
 * builder, and init creates the ABApi lazily on the first getPage. getPage sends the image,
 * converts the result using the image's measured sizes, and returns the first converted page.
 */
package daltetec.abbyy;

import com.miriria.resources.Resource;
import com.miriria.tc.model.object.RecognitionEngine;
import com.miriria.tc.model.object.RenditionInfo;

import java.awt.Dimension;
import java.io.IOException;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import scanclient.model.index.OCRProfile;
import scanclient.util.ImageUtils;

import daltetec.concurrent.ExternalEngineConfig;
import daltetec.extract.ExternalOcrEngine;
import daltetec.extract.OcrException;
import daltetec.model.ocr.OcrPageInfo;

public class ABOcrEngine implements ExternalOcrEngine {
    private static final Logger logger = LogManager.getLogger(ABOcrEngine.class);
    private ABEngineConfig abConfig;
    private ExternalEngineConfig engineConfig;
    private ABApi api;
    /**
     * Chooses ABApi.withDebugMode in init; set from the builder's withDebug.
     */
    private boolean debug = false;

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
        // api is null if getPage was never called, and close then does nothing.
        if (api != null)
            api.close();
    }

    public static class Builder
            extends ExternalOcrEngine.Builder<ABOcrEngine> {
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
        public ABOcrEngine build() {
            // A null profile fails with IllegalStateException. An ABException from an invalid
            // tenant becomes IllegalArgumentException.
            if (profile == null) {
                throw new IllegalStateException("Building the engine requires a non-null profile.");
            }
            ABOcrEngine engine = new ABOcrEngine();
            engine.debug = this.debug;
            try {
                engine.abConfig = ABEngineConfig.getConfigFromProfile(profile);
            } catch (ABException e) {
                throw new IllegalArgumentException(e);
            }
            engine.engineConfig = new ExternalEngineConfig(
                    profile.isIncludesEntities(),
                    profile.isIncludesOcr(),
                    profile.isIncludesResponse(),
                    ioExecutor,
                    cpuExecutor,
                    maxRetryCount,
                    retryTimeWait);
            // Logs only the host, tenant, skill id and two flags, not the credentials.
            logger.info("Created engine with config: host={}, tenant={}, skillId={}, includeOCRData={}, includeResponse={}",
                    engine.abConfig.host,
                    engine.abConfig.tenant,
                    engine.abConfig.skillId,
                    engine.engineConfig.includeOCRData,
                    engine.engineConfig.includeResponse);
            return engine;
        }
    }

    @Override
    public OcrPageInfo getPage(Resource inImage) throws OcrException {
        // Delegates with a null image hash, which then becomes the page's source hash.
        return getPage(inImage, null);
    }

    @Override
    public OcrPageInfo getPage(Resource inImage, String imageHash) throws OcrException {
        init();
        try {
            // Image sizes are read from the local file before the call; convertOcrData then uses
            // them together with the result.
            List<RenditionInfo> ri = ImageUtils.getImageSizes(inImage.getAsFile());
            // Sends the image with a null second argument and gets a ResultPack back directly, not
            // a future.
            ResultPack rp = api.getSkillResultSync(inImage, null);
            // The converted pages are read from rp afterwards. Only index 0 is returned, so a
            // single-page image is expected.
            ABApi.convertOcrData(rp, ri, true);
            OcrPageInfo opi = rp.ocrPages[0];
            // The hash is attached to the returned page even when it is null.
            opi.getOcrPage().setSourceImgHash(imageHash);
            return opi;
        } catch (IOException | ABException e) {
            throw new OcrException(e);
        }
    }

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
}
