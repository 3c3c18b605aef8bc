/*
 * Holds the servlet path, REST resource paths, operation names and query-parameter names used for
 * image transfer, and builds the download URI for a stored file from them.
 */
package daltetec.util;

import java.net.URLEncoder;

public class ImagesServletNames {
    public static final String SERVLET_PATH = "/images";
    public static final String FILE_RESOURCE_PATH = "/rest/fres";
    public static final String ITFS_RESOURCE_PATH = "/rest/itfs";
    public static final String NODEMETADATA_RESOURCE_PATH = "/rest/nodemetadata";

    public static final String OP_UPLOAD_IMAGE = "/UploadImage";
    public static final String OP_UPLOAD_TEMP_FILE = "/UploadTempFile";
    public static final String OP_DOWNLOAD_FILE = "/DownloadFile";
    
    public static final String PARAM_BATCH_ID = "batchId";
    public static final String PARAM_NODE_ID = "nodeId";
    public static final String PARAM_PROC_ID = "procId";
    public static final String PARAM_DTXN_ID = "dTxnId";
    public static final String PARAM_FILE_NAME = "fileName";
    public static final String PARAM_ORIG_FILE_NAME = "origFileName";
    public static final String PARAM_MD5_HASH = "md5Hash";
    public static final String PARAM_ALT_FILE_NAME = "altFileName";
    public static final String PARAM_CLIENT_COMP_HASH = "clientCompHash";
    public static final String PARAM_BATCH_UUID = "batchUuid";
    public static final String PARAM_JOB_ID = "jobId";
    public static final String PARAM_KEEPFILE = "keepFile";
    public static final String PARAM_TIMESTAMP = "ts";
    public static final String PARAM_ID = "id";

    private ImagesServletNames() {}  // Utility class, private constructor

    /**
     * Starts from SERVLET_PATH plus OP_DOWNLOAD_FILE, always adds batchId, and appends the other
     * parameters only when they apply; for batchId 5, nodeId 0 and fileName "a b.png" the result
     * is "/images/DownloadFile?batchId=5&fileName=a+b.png".
     */
    public static String getImageDownloadUri(long batchId, long nodeId, String fileName, String altFileName) {
        try {
            StringBuilder sb = new StringBuilder(SERVLET_PATH);
            sb.append(OP_DOWNLOAD_FILE);
            sb.append("?").append(PARAM_BATCH_ID).append("=").append(batchId);
            // nodeId is left out when it is 0 or equals batchId, so the batch id alone identifies
            // the file.
            if (nodeId!=0 && nodeId != batchId)
                sb.append("&").append(PARAM_NODE_ID).append("=").append(nodeId);
            // File names are URL-encoded as UTF-8, so spaces become + and reserved characters are
            // percent-escaped.
            if (fileName!=null) sb.append("&").append(PARAM_FILE_NAME).append("=").append(URLEncoder.encode(fileName, "UTF-8"));
            if (altFileName!=null) sb.append("&").append(PARAM_ALT_FILE_NAME).append("=").append(URLEncoder.encode(altFileName, "UTF-8"));
            return sb.toString();
        } catch (Exception e) {
            // URLEncoder.encode declares a checked encoding exception; it is rethrown unchecked so
            // callers need no try block.
            throw new RuntimeException(e);
        }
    }
}
