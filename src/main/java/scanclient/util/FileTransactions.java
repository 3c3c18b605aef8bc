package scanclient.util;

/**
 * File changes made as one unit of work.
 */
public class FileTransactions {

    /**
     * Identifies one open file transaction; a process keeps the handles of the transactions it
     * runs.
     */
    public static class TrxHandle {
    }
}
