/*
 * Keeps the batch, spool and transit directory paths and a create-directories flag in static
 * fields that init fills in. The directory getters throw a RuntimeException until init has run.
 */
package scanclient.model;

public class BatchPersistConst {

    private static String batchesDir;
    private static boolean initialized = false;
    /**
     * Defaults to true and, unlike the directory getters, can be read before init.
     */
    private static boolean doCreateBatchDirs = true;
    private static String spoolDir;
    private static String transitDir;
    
    /**
     * Platform file separator, read from the system property when the class loads.
     */
    public static String SEP = System.getProperty("file.separator");
    
    private static void checkInit() {
        if (!initialized) {
            throw new RuntimeException("BatchPersistConst has not been initialized");
        }
    }
    
    public static void init(String batchesDir, String spoolDir, String transitDir) {
        init(batchesDir, spoolDir, transitDir, true);
    }
    
    /**
     * Calling init again replaces all four values; the three-argument form passes true for
     * createDirs.
     */
    public static void init(String batchesDir, String spoolDir, String transitDir, boolean createDirs) { 
        BatchPersistConst.batchesDir = batchesDir;
        BatchPersistConst.spoolDir = spoolDir;
        BatchPersistConst.transitDir = transitDir;
        BatchPersistConst.doCreateBatchDirs = createDirs;
        initialized = true;
    }

    public static String getBatchesDir() {
        checkInit();
        return batchesDir;
    }
    
    public static String getSpoolDir() {
        checkInit();
        return spoolDir;
    }
    
    public static String getTransitDir() {
        checkInit();
        return transitDir;
    }
    
    public static boolean isDoCreateBatchDirs() {
        return doCreateBatchDirs;
    }
    
}
