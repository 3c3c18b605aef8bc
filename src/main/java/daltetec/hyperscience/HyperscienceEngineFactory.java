/*
 * Connects Hyperscience to the external-engine framework. It loads OpenCV when the class loads,
 * starts and stops the shared static engine state, and builds one extraction engine per profile.
 * Requests for OCR-only engines are refused. Extraction engines need both an IO and a CPU
 * executor, which is why requiresExecutors answers true for every profile.
 */
package daltetec.hyperscience;

import com.miriria.config.MiriRiaConfiguration;

import scanclient.model.index.OCRProfile;
import scanclient.util.ImageUtils_OpenCV;

import daltetec.extract.ExternalEngine;
import daltetec.extract.ExternalOcrEngine;

public class HyperscienceEngineFactory implements ExternalEngine.Factory
{
  static
  {
    // Runs once when the class is loaded, before any factory method can be called.
    ImageUtils_OpenCV.init();
  }

  private static final String PROP_HS_QUEUE_CONSUMER_THREADS = "hyperscience.queue.consumer.threads";

  @Override
  public void initialize(MiriRiaConfiguration config)
  {
    // Falls back to 2 consumer threads when the property is not configured.
    int queueConsumerCount = config.getInteger(PROP_HS_QUEUE_CONSUMER_THREADS).orElse(2);
    HyperscienceExtractionEngine.initializeStatic(queueConsumerCount);
  }

  @Override
  public void shutdown()
  {
    HyperscienceExtractionEngine.shutdownStatic();
  }

  @Override
  public ExternalOcrEngine createExternalOcrEngine(OCRProfile profile)
  {
    throw new UnsupportedOperationException("Hyperscience does not support OCR only mode");
  }

  @Override
  public ExternalOcrEngine createExternalOcrEngine(OCRProfile profile, ExternalEngine.Config engineConfig)
  {
    throw new UnsupportedOperationException("Hyperscience does not support OCR only mode");
  }

  @Override
  public HyperscienceExtractionEngine createIntelligentExtractionEngine(OCRProfile profile, ExternalEngine.Config engineConfig)
  {
    // A missing executor fails at once with a NullPointerException that names it, so no engine is
    // built without one.
    return new HyperscienceExtractionEngine.Builder(profile)
        .setIoExecutor(engineConfig.getIOExecutor().orElseThrow(() -> new NullPointerException("required IO executor cannot be null")))
        .setCpuExecutor(engineConfig.getCPUExecutor().orElseThrow(() -> new NullPointerException("required CPU executor cannot be null")))
        .build();
  }

  @Override
  public void testAuthenticate(OCRProfile profile) throws Exception
  {
    HyperscienceExtractionEngine.testAuthenticate(profile);
  }

  @Override
  public boolean requiresExecutors(OCRProfile profile)
  {
    return true;
  }
}
