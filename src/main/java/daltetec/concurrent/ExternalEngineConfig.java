package daltetec.concurrent;

import java.util.concurrent.ScheduledExecutorService;

/** 
 * <p>Container of engine configuration options for extraction based on the external engine
 * framework supplied by this package.</p>
 */
public class ExternalEngineConfig
{
    /** True if entity data should be included. */
    public final boolean includeEntityData;
    /** True if OCR data should be included. */
    public final boolean includeOCRData;
    /** True if the response should be included. */
    public final boolean includeResponse;
    /** IO latency bound execution */
    public final ScheduledExecutorService ioBoundExecutor;
    
    /** CPU bound execution */
    public final ScheduledExecutorService cpuBoundExecutor;
    
    /**
     * Stored as given, with no range check.
     */
    public final int maxRetryCount;
    
    /**
     * Stored as given, with no range check, and its unit is not set here.
     */
    public final int retryTimeWait;

    /** Create a configuration. */
    public ExternalEngineConfig(boolean includeEntityData, boolean includeOCRData,
                          boolean includeResponse,
                          ScheduledExecutorService ioBoundExecutor, ScheduledExecutorService cpuBoundExecutor,
                          int maxRetryCount, int retryTimeWait)
    {
        this.includeEntityData = includeEntityData;
        this.includeOCRData = includeOCRData;
        this.includeResponse = includeResponse;

        this.ioBoundExecutor = ioBoundExecutor;
        this.cpuBoundExecutor = cpuBoundExecutor;

        this.maxRetryCount = maxRetryCount;
        this.retryTimeWait = retryTimeWait;
    }

    /**
     * Returns true if the executor objects exist.
     */
    public boolean checkEngineSetupForExtraction()
    {
        // Only checks that the executors are non-null, not that they are still running.
        return ioBoundExecutor != null && cpuBoundExecutor != null;
    }

    /**
     * Same check as {@link #checkEngineSetupForExtraction()}.
     */
    public boolean checkEngineSetupForClassification()
    {
        // Classification needs exactly the same two executors as extraction.
        return checkEngineSetupForExtraction();
    }
}
