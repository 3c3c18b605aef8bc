/*
 * Contract for an external recognition engine that declares limits on file size, page count, image
 * dimensions and pixel count. Its default methods check a document or an image against those
 * limits and throw before any work is sent. The nested Builder holds executors and retry settings,
 * and Config supplies app configuration, optional executors and a shared cache. Factory creates
 * doc-split, OCR and extraction engines; its creation methods return null unless a factory
 * overrides them.
 */
package daltetec.extract;

import com.miriria.config.MiriRiaConfiguration;
import com.miriria.resources.Resource;
import com.miriria.tc.model.object.RecognitionEngine;

import java.awt.Dimension;
import java.util.Optional;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ScheduledExecutorService;

import scanclient.model.index.DocSplitProfile;
import scanclient.model.index.OCRProfile;

import daltetec.engines.EnginePreconditionException;
import daltetec.engines.docsplit.IntelligentDocSplitterEngine;

public interface ExternalEngine extends AutoCloseable {
  
  public boolean hasDimensionLimitations();
  
  public RecognitionEngine getRecognitionEngine();
  
  public Dimension getMaxDimensions();
  
  public Dimension getMinDimensions();
  
  public boolean hasPixelLimitations();
  
  public long getMaxPixelCount();
  
  public long getMaxFileSize();

  /**
   * Engines that don't override this have no page limit, so the page-count check below can't fail
   * for them.
   */
  default int getMaxPageCount() { return Integer.MAX_VALUE; }

  default void assertEngineDocumentPreconditions(Resource resource, int pageCount) throws EnginePreconditionException {
    // The comparison is strict, so a file exactly at the maximum size is accepted.
    if(resource.length() > getMaxFileSize()){
      throw new EnginePreconditionException(String.format("Document %s has size %d which is larger than the maximum file size (%d) of engine %s"
          ,resource.getAbsolutePath(), resource.length(), getMaxFileSize(), this.getClass().getSimpleName()));
    }
    if(pageCount > getMaxPageCount()){
      throw new EnginePreconditionException(String.format("Document with %d pages is unsupported for engine %s. Maximum page count is %d"
          , pageCount, getRecognitionEngine().name(), getMaxPageCount()));
    }
  }
  
  default void assertEngineImagePreconditions(Dimension dimension, long fileSize) throws OcrException {
    // Height is cast to long before multiplying, so 50000 by 50000 gives 2500000000 instead of
    // overflowing int.
    long pixelCount = (long) dimension.height * dimension.width;
    int maxWidth = getMaxDimensions().width;
    int maxHeight = getMaxDimensions().height;
    int minWidth = getMinDimensions().width;
    int minHeight = getMinDimensions().height;
    long maxPixelCount = getMaxPixelCount();
    long maxFileSize = getMaxFileSize();
    // Every bound is inclusive: a width equal to the minimum or the maximum passes, and only
    // values beyond a bound throw.
    if(dimension.width < minWidth || dimension.height < minHeight || dimension.width > maxWidth || dimension.height > maxHeight ||
        pixelCount > maxPixelCount || fileSize > maxFileSize) {
      throw new OcrException(String.format("Image size w=%d, h=%d, filesize=%d, pixel count=%d sent for Extraction with %s is out of engine bounds %d<W<%d, %d<H<%d, filesize=%d, pixelcount=%d",
          dimension.width, dimension.height, fileSize, pixelCount, getRecognitionEngine().name(), minWidth, maxWidth, minHeight, maxHeight, maxFileSize, maxPixelCount));
    }
  }

  /**
   * Redeclared without a checked exception, so callers that close an engine, including in
   * try-with-resources, need not catch Exception.
   */
  @Override
  void close();
  
  public abstract static class Builder {
    protected ScheduledExecutorService ioExecutor;
    protected ScheduledExecutorService cpuExecutor;
    /**
     * Defaults of 30 and 10 apply unless the setters below override them; each setter returns this
     * for chaining.
     */
    protected int retryTimeWait = 30;
    protected int maxRetryCount = 10;
    
    public Builder setIoExecutor(ScheduledExecutorService ioExecutor) {
      this.ioExecutor = ioExecutor;
      return this;
    }
    
    public Builder setCpuExecutor(ScheduledExecutorService cpuExecutor) {
      this.cpuExecutor = cpuExecutor;
      return this;
    }
    
    public Builder setRetryTimeWait(int retryTimeWait) {
      this.retryTimeWait = retryTimeWait;
      return this;
    }
    
    public Builder setMaxRetryCount(int maxRetryCount) {
      this.maxRetryCount = maxRetryCount;
      return this;
    }
    
    /**
     * The return type is chosen by the caller, so the result is cast without a compile-time check.
     */
    public abstract <E> E build();
  }
  
  public static interface Config {
    
    MiriRiaConfiguration getAppConfig();
    Optional<ScheduledExecutorService> getIOExecutor();
    Optional<ScheduledExecutorService> getCPUExecutor();
    Optional<ConcurrentMap> getSharedCache();
  }
  
  public static interface Factory {
    default void initialize(MiriRiaConfiguration conf) {}
    
    default void shutdown() {}

    /**
     * A null return means this factory does not provide that kind of engine, so callers must check
     * for it.
     */
    default IntelligentDocSplitterEngine createDocSplitEngine(DocSplitProfile docSplitProfile, boolean pqcOnly, ExternalEngine.Config engineConfig) { return null; }

    default ExternalOcrEngine createExternalOcrEngine(OCRProfile ocrProfile) { return null; }
    /**
     * This overload ignores engineConfig and falls back to the one-argument form, so a factory
     * that overrides only that form still works.
     */
    default ExternalOcrEngine createExternalOcrEngine(OCRProfile ocrProfile, ExternalEngine.Config engineConfig) { return createExternalOcrEngine(ocrProfile); }

    default IntelligentExtractionEngine createIntelligentExtractionEngine(OCRProfile ocrProfile, ExternalEngine.Config engineConfig) { return null; }
    
    default void testAuthenticate(OCRProfile ocrProfile) throws Exception {}
    
    /**
     * This is the only abstract method, so every factory must say whether the profile needs
     * executors.
     */
    boolean requiresExecutors(OCRProfile ocrProfile);
  }
  
}
