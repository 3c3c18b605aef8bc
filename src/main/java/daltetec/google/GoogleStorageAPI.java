/*
 * Wraps Google Cloud Storage operations used by the Document AI engines: listing blobs under a
 * prefix, uploading bytes, and deleting single blobs or every blob under a prefix. Each operation
 * builds a fresh `Storage` client from the immutable `GoogleStorageConfig`, optionally pointing it
 * at an overridden host. All public operations go through `call`, which runs the work on the
 * supplied executor if there is one, or on the calling thread with an already-completed future
 * otherwise. Results and failures are therefore always delivered as `CompletableFuture`s.
 */
package daltetec.google;

import com.google.api.gax.paging.Page;
import com.google.auth.oauth2.GoogleCredentials;
import com.google.cloud.storage.Blob;
import com.google.cloud.storage.BlobId;
import com.google.cloud.storage.BlobInfo;
import com.google.cloud.storage.Bucket;
import com.google.cloud.storage.Storage;
import com.google.cloud.storage.StorageBatch;
import com.google.cloud.storage.StorageBatchResult;
import com.google.cloud.storage.StorageOptions;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import scanclient.util.FileUtils;
import scanclient.util.StringUtils;

import com.miriria.resources.Resource;

public class GoogleStorageAPI {
    private Logger logger = LogManager.getLogger(GoogleStorageAPI.class);
    private static final String SCHEME = "https://";
    private static final String STORAGE_SUBDOMAIN = "storage";

    /**
     * Null unless the two-argument constructor is used. It decides in `call` whether work runs
     * asynchronously.
     */
    private ExecutorService executorService = null;

    private final GoogleStorageConfig config;

    public GoogleStorageAPI(GoogleStorageConfig config) {
        this.config = config;
    }

    public GoogleStorageAPI(GoogleStorageConfig config, ExecutorService executorService) {
        this(config);
        this.executorService = executorService;
    }

    /**
     * Builds the gs-scheme URI by plain concatenation. Names are not encoded, so a bucket "b" and
     * blob "x/y.pdf" give the bucket, a slash, then "x/y.pdf".
     */
    public static String generateGcsUri(String bucketName, String blobName) {
        return "gs://" + bucketName + "/" + blobName;
    }

    /**
     * Called once per operation, so each operation uses its own client built from the same config.
     */
    private Storage getStorage() {
        StorageOptions.Builder builder = StorageOptions.newBuilder().setProjectId(config.projectId).setCredentials(config.creds);

        if (!StringUtils.nullOrEmpty(config.urlOverride)) {
            // The override is appended directly after the storage subdomain, so it must carry its
            // own leading separator, for example a dot.
            builder.setHost(String.format("https://storage%s", config.urlOverride));
        }

        StorageOptions so = builder.build();
        logger.debug("{} uses endpoint {}", GoogleStorageAPI.class.getSimpleName(), so.getHost());

        return so.getService();
    }

    public CompletableFuture<Void> forEachBlob(String bucketName, String prefix, Function<Blob, CompletableFuture<Void>> handler) {
        // The supplier returns the combined future, so `call` yields a nested future and
        // `thenCompose(identity)` flattens it. The result completes only when every handler's
        // future has completed, immediately if no blob matches, and exceptionally if any handler
        // failed.
        return call(()->{
            Storage storage = getStorage();

            Bucket bucket = storage.get(bucketName);
            if (bucket == null) {
                throw new IllegalStateException("Bucket " + bucketName + " does not exist");
            }
            Page<Blob> blobs = bucket.list(Storage.BlobListOption.prefix(prefix));

            List<CompletableFuture<Void>> stages = new ArrayList<>();
            for (Blob blob : blobs.iterateAll()) {
                stages.add(handler.apply(blob));
            }

            return CompletableFuture.allOf(stages.toArray(new CompletableFuture[]{}));
        }, "forEachBlob").thenCompose(Function.identity());
    }

    public CompletableFuture<BlobInfo> uploadToCloudStorage(Resource pdfDocument, String bucketName, String fileName) {
        ByteBuffer file;
        try {
            // Reads the whole resource into memory before uploading. The stream is closed by
            // try-with-resources even if reading fails.
            try(InputStream stream = pdfDocument.getInputStream()) {
                file = ByteBuffer.wrap(FileUtils.readBytes(stream));
            }
        } catch (IOException e) {
            // An I/O failure is returned as a failed future rather than thrown, so callers handle
            // all errors the same way.
            CompletableFuture<BlobInfo> cf = new CompletableFuture<>();
            cf.completeExceptionally(e);
            return cf;
        }

        return uploadToCloudStorage(file, bucketName, fileName);
    }

    public CompletableFuture<BlobInfo> uploadToCloudStorage(ByteBuffer file, String bucketName, String fileName) {
        return call(()->{
            logger.debug("Preparing to upload file {} to Google Cloud Storage", fileName);
            Storage storage = getStorage();

            BlobId blobId = BlobId.of(bucketName, fileName);
            logger.debug("Using project {} in bucket {}", config.projectId, bucketName);

            if (!StringUtils.nullOrEmpty(config.urlOverride)) {
                logger.debug("Using url override {}", config.urlOverride);
            }

            BlobInfo blobInfo = BlobInfo.newBuilder(blobId).build();

            // An existing blob with the same name is left untouched and reported as uploaded, so
            // retrying an upload does not fail. Its content is not compared with `file`.
            Blob blob = storage.get(blobId);
            if (blob != null) {
                logger.info("File is already uploaded to Google Cloud Storage. This must a repost operation.");
                return blobInfo;
            }

            storage.create(blobInfo, file.array());

            logger.debug("Upload successful");
            return blobInfo;
        }, "uploadToCloudStorage");
    }

    public CompletableFuture<Boolean> deleteFromCloudStorage(String bucketName, String fileName) {
        return call(()->{
            logger.debug("Preparing to delete file {} from Google Cloud Storage", fileName);
            Storage storage = getStorage();

            BlobId blobId = BlobId.of(bucketName, fileName);
            logger.debug("Using project {} in bucket {}", config.projectId, bucketName);

            if (!StringUtils.nullOrEmpty(config.urlOverride)) {
                logger.debug("Using url override {}", config.urlOverride);
            }

            // Returns the library's result directly, which is false when no such blob exists.
            boolean success = storage.delete(blobId);

            logger.debug("Deletion successful");
            return success;
        }, "deleteFromCloudStorage");
    }

    /**
     * Deletes all files in the bucket whose names start with the given prefix.
     *
     * @param bucketName GCS bucket to delete from
     * @param filePrefix Prefix for files to delete
     * @return map of file name to its deletion result
     */
    public CompletableFuture<Map<String, Boolean>> batchDeleteFromCloudStorage(String bucketName, String filePrefix) {
        return call(()->{
            Storage storage = getStorage();
            Bucket bucket = storage.get(bucketName);
            if (bucket == null) {
                throw new IllegalStateException("Bucket " + bucketName + " does not exist");
            }
            Page<Blob> blobs = bucket.list(Storage.BlobListOption.prefix(filePrefix));

            List<String> fileNames = new ArrayList<>();
            for (Blob blob : blobs.iterateAll()) {
                fileNames.add(blob.getName());
            }

            // Calls the private overload inside the same supplier, so listing and deleting both
            // run on one thread.
            return batchDeleteFromCloudStorage(bucketName, fileNames);
        }, "batchDeleteFromCloudStorage");
    }

    private Map<String, Boolean> batchDeleteFromCloudStorage(String bucketName, List<String> fileNames) {
        // Returns early without creating a client or batch when the prefix matched nothing.
        if (fileNames.isEmpty()) {
            return Collections.emptyMap();
        }

        logger.debug("Preparing to delete {} files from Google Cloud Storage", fileNames.size());
        logger.debug("Using project {} in bucket {}", config.projectId, bucketName);
        if (!StringUtils.nullOrEmpty(config.urlOverride)) {
            logger.debug("Using url override {}", config.urlOverride);
        }

        Map<String, StorageBatchResult<Boolean>> results = new HashMap<>();

        Storage storage = getStorage();
        // `batch.delete` only queues the request and returns a result holder. Nothing is sent
        // until `submit`.
        StorageBatch batch = storage.batch();
        try {
            for (String fileName : fileNames) {
                BlobId blobId = BlobId.of(bucketName, fileName);
                results.put(fileName, batch.delete(blobId));
            }
        }
        finally {
            // Placed in `finally` so requests already queued are still sent if queuing a later one
            // throws.
            batch.submit();
        }

        // Reading each holder is only valid after `submit`. The names come from one listing, so
        // keys are unique and `toMap` cannot hit a duplicate.
        return results.entrySet().stream().collect(Collectors.toMap(Map.Entry::getKey, entry->entry.getValue().get()));
    }

    private <T> CompletableFuture<T> call(Supplier<T> supplier, String methodName) {
        // With an executor, exceptions from `supplier` complete the future exceptionally.
        if (executorService != null) {
            logger.trace("Running {} under an executor thread", methodName);
            return CompletableFuture.supplyAsync(supplier, executorService);
        }

        logger.trace("Running {} under the calling thread", methodName);
        // Without an executor, `supplier` runs before returning, and any exception it throws
        // completes the returned future exceptionally.
        try {
            return CompletableFuture.completedFuture(supplier.get());
        } catch (RuntimeException e) {
            CompletableFuture<T> cf = new CompletableFuture<>();
            cf.completeExceptionally(e);
            return cf;
        }
    }

    /**
     * Immutable settings shared by every client this class builds. A null or empty `urlOverride`
     * means the library's default host.
     */
    public static class GoogleStorageConfig {
        public final String projectId;
        public final GoogleCredentials creds;
        public final String urlOverride;

        public GoogleStorageConfig(String projectId, GoogleCredentials creds, String urlOverride) {
            this.projectId = projectId;
            this.creds = creds;
            this.urlOverride = urlOverride;
        }
    }
}
