/*
 * Runs Google Document AI processors for entity extraction, document splitting and single-image
 * OCR, and turns the returned Document protos into extraction results, split info or OCR pages.
 * Every request goes through one static queue, which initializeStatic must create before any call;
 * the service client is created lazily on first use and reused until close. Inputs of three pages
 * or fewer are sent inline and the code waits for the response. Larger inputs are uploaded to a
 * bucket under the task id and batch processed; the JSON output shards are then downloaded, parsed
 * and fed to a converter, and the task folder is deleted. Cancellation only marks a task id in a
 * shared set that each step checks.
 */
package daltetec.google.documentai;

import com.google.api.core.ApiFuture;
import com.google.api.gax.core.ExecutorProvider;
import com.google.api.gax.core.FixedCredentialsProvider;
import com.google.api.gax.longrunning.OperationFuture;
import com.google.api.gax.rpc.ClientSettings;
import com.google.api.gax.rpc.InvalidArgumentException;
import com.google.api.gax.rpc.ResourceExhaustedException;
import com.google.api.gax.rpc.StatusCode;
import com.google.api.gax.rpc.UnimplementedException;
import com.google.auth.oauth2.GoogleCredentials;
import com.google.cloud.documentai.v1.BatchDocumentsInputConfig;
import com.google.cloud.documentai.v1.BatchProcessMetadata;
import com.google.cloud.documentai.v1.BatchProcessRequest;
import com.google.cloud.documentai.v1.BatchProcessResponse;
import com.google.cloud.documentai.v1.Document;
import com.google.cloud.documentai.v1.DocumentOutputConfig;
import com.google.cloud.documentai.v1.DocumentProcessorServiceClient;
import com.google.cloud.documentai.v1.DocumentProcessorServiceSettings;
import com.google.cloud.documentai.v1.GcsDocument;
import com.google.cloud.documentai.v1.GcsDocuments;
import com.google.cloud.documentai.v1.ProcessRequest;
import com.google.cloud.documentai.v1.ProcessResponse;
import com.google.cloud.storage.Blob;
import com.google.cloud.storage.BlobInfo;
import com.google.longrunning.GetOperationRequest;
import com.google.longrunning.Operation;
import com.google.protobuf.ByteString;
import com.google.protobuf.util.JsonFormat;
import com.miriria.tc.model.object.RecognitionEngine;
import com.miriria.tc.model.object.RenditionInfo;

import java.awt.Dimension;
import java.awt.geom.NoninvertibleTransformException;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.StringJoiner;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.Function;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import scanclient.model.index.DocSplitProfile;
import scanclient.model.index.OCRProfile;
import scanclient.util.FileType;
import scanclient.util.FileUtils;
import scanclient.util.Holder;
import scanclient.util.ImageUtils;
import scanclient.util.Pair;
import scanclient.util.StringUtils;

import daltetec.async.ICompletableFuture;
import daltetec.async.MultiCancelCompletableFuture;
import daltetec.concurrent.ConsumedQueue;
import daltetec.concurrent.ExternalEngineConfig;
import daltetec.engines.docsplit.IntelligentDocSplitterEngine;
import daltetec.engines.docsplit.IntelligentDocSplitterResponse;
import daltetec.extract.ExternalOcrEngine;
import daltetec.extract.ExtractionException;
import daltetec.extract.GoogleDocumentAIProcessorType;
import daltetec.extract.IntelligentExtractionEngine;
import daltetec.extract.IntelligentExtractionResults;
import daltetec.extract.OcrException;
import daltetec.google.GoogleStorageAPI;
import daltetec.model.extraction.EntityExtractionData;
import daltetec.model.ocr.OcrPageInfo;
import com.diffplug.common.base.Errors;
import com.miriria.resources.DirResource;
import com.miriria.resources.Resource;

/**
 * Handles the connection and operations on Google Document AI engine.
 *
 * Supports both synchronous and asynchronous analysis. Asynchronous analysis uploads the document to a
 * Google Cloud Storage bucket, where Document AI also writes its results.
 */
public class GoogleDocumentAIEngineV1 implements IntelligentExtractionEngine, IntelligentDocSplitterEngine, ExternalOcrEngine {
	/**
	 * Used only when the location is "eu" and no URL override is configured.
	 */
	private static final String EU_API_ENDPOINT = "eu-documentai.googleapis.com:443";
	/**
	 * Prefixes that createOverriddenUrl puts directly in front of a configured URL override.
	 */
	private static final String DOC_AI_SUBDOMAIN = "documentai";
	private static final String DOC_AI_SUBDOMAIN_EU = "eu-documentai";

	private static final Logger logger = LogManager.getLogger(GoogleDocumentAIEngineV1.class);

	/**
	 * Task ids marked by cancelTask. The set is synchronized because queue consumers and
	 * IO-executor listeners read and remove entries. A step that sees an id removes it, and async
	 * cleanup also clears it.
	 */
	private final Set<String> cancelledTasks = Collections.synchronizedSet(new HashSet<>());

	/**
	 * Created lazily and only by async extraction initialization; the sync and OCR paths leave it
	 * null.
	 */
	private GoogleStorageAPI storageAPI;
	private GoogleDocumentAIConfig googleConfig;
	private ExternalEngineConfig engineConfig;

	/**
	 * Static and shared by all engine instances. It is null before initializeStatic and after
	 * shutdownStatic. Every request path enqueues work here, so the consumer count bounds how many
	 * requests run at once.
	 */
	private static ConsumedQueue<Runnable> consumedQueue;

	/**
	 * May be null if calling only synchronous methods, must be closed otherwise
	 */
	private DocumentProcessorServiceClient client = null;

	/**
	 * Private so that instances come only from the builders, which fill googleConfig and
	 * engineConfig before any method is used.
	 */
	private GoogleDocumentAIEngineV1() {
		// Builder should be used
	}


	/**
	 * Only the first call creates the queue; later calls ignore their count until shutdownStatic
	 * resets it. Consumers run each Runnable on their own thread.
	 */
	public static void initializeStatic(int queueConsumerCount) {
		if (consumedQueue == null) {
			consumedQueue = new ConsumedQueue<>(
				queueConsumerCount,
				Runnable::run,
				"docai-queue-consumer-%d",
				logger
			);
		}
	}

	/**
	 * After this, every engine method that reaches initializeBase fails with IllegalStateException
	 * until initializeStatic is called again.
	 */
	public static void shutdownStatic() {
		if (consumedQueue != null) {
			consumedQueue.shutdownNow();
			consumedQueue = null;
		}
	}

	/**
	 * Checks for the queue first, so a missing initializeStatic fails even when a client already
	 * exists. The early return means credentials and the client are built only once per instance.
	 */
	private void initializeBase() throws IOException {
		if (consumedQueue == null) {
			throw new IllegalStateException("Missing initialization of the consumption queue");
		}
		if (client != null) {
			logger.trace("Skip client initialization since already available.");
			return;
		}

		// Credentials must be initialized before getCreds is read on the next lines and later by
		// the storage client.
		Errors.rethrow().wrap(googleConfig::initCreds).run();

		logger.trace("Credentials initialized successfully");
		GoogleCredentials creds = googleConfig.getCreds().createScoped(DocumentProcessorServiceSettings.getDefaultServiceScopes());

		DocumentProcessorServiceSettings.Builder builder = DocumentProcessorServiceSettings.newBuilder()
			.setCredentialsProvider(FixedCredentialsProvider.create(creds));
		// Endpoint selection has to happen before build(), which fixes the settings.
		fixEndpoint(builder, googleConfig);
		// With an IO executor supplied, the client runs its background work there. shouldAutoClose
		// returns false so that closing the client does not shut down the shared executor.
		if (engineConfig.ioBoundExecutor != null) {
			builder.setExecutorProvider(new ExecutorProvider() {
				@Override
				public boolean shouldAutoClose() {
					return false;
				}

				@Override
				public ScheduledExecutorService getExecutor() {
					return engineConfig.ioBoundExecutor;
				}
			});
		}

		logger.trace("Initializing {}", DocumentProcessorServiceClient.class.getName());
		client = DocumentProcessorServiceClient.create(builder.build());
		logger.trace("{} initialized", DocumentProcessorServiceClient.class.getName());
	}

	/**
	 * Async work needs both executors and a storage client for upload and download; sync work
	 * needs only the service client.
	 */
	private void initializeForExtraction(boolean async) throws IOException {
		if (async) {
			if (!engineConfig.checkEngineSetupForExtraction()) {
				throw new IllegalStateException("IO and CPU executors must be provided for initialization of an Extraction engine");
			}
			initializeBase();

			// Created once per instance. It reuses the credentials that initializeBase has just
			// initialized and runs its calls on the IO executor.
			if (storageAPI == null) {
				storageAPI = new GoogleStorageAPI(
					new GoogleStorageAPI.GoogleStorageConfig(
						googleConfig.getProjectId(),
						googleConfig.getCreds(),
						googleConfig.getUrlOverride()
					),
					engineConfig.ioBoundExecutor
				);
			}
		} else {
			// Sync mode does not check the executors, so ioBoundExecutor may be null on this path.
			initializeBase();
		}
	}

	/**
	 * OCR needs only the service client; nothing here touches storage.
	 */
	private void initializeForOCR() throws IOException {
		initializeBase();
	}

	/**
	 * Checks credentials by sending an empty document with a made-up media type to the configured
	 * processor. A rejection with INVALID_ARGUMENT shows the call got past authentication. It
	 * builds and closes its own client and does not need the static queue or an engine instance.
	 */
	public static void testAuthenticate(OCRProfile profile) throws Exception {
		GoogleDocumentAIConfig config = GoogleDocumentAIConfig.getConfigFromProfile(profile);
		// Initialize credentials
		Errors.rethrow()
			.wrap(config::initCreds)
			.run();

		logger.debug("Sending recognition request to DocumentAI");

		String name = String.format(
			"projects/%s/locations/%s/processors/%s",
			config.getProjectId(),
			config.getLocation(),
			config.getProcessor()
		);
		// We're sending an empty document for the processing. Performance is somewhat irrelevant for
		// authentication
		ByteString content = ByteString.copyFrom(new byte[0]);
		// Invalid media type can be used to enforce InvalidArgumentException
		Document uploadDocument = Document.newBuilder().setContent(content).setMimeType("application/random").build();
		// Configure the process request.
		ProcessRequest req = ProcessRequest.newBuilder().setName(name).setInlineDocument(uploadDocument).build();

		// Builds the client the same way initializeBase does, but without a custom executor.
		GoogleCredentials creds = config.getCreds().createScoped(DocumentProcessorServiceSettings.getDefaultServiceScopes());
		// Instantiates a client
		DocumentProcessorServiceSettings.Builder builder = DocumentProcessorServiceSettings.newBuilder()
			.setCredentialsProvider(FixedCredentialsProvider.create(creds));
		fixEndpoint(builder, config);
		logger.debug("{} endpoint used: {}", GoogleDocumentAIEngineV1.class.getSimpleName(), builder.getEndpoint());
		try (DocumentProcessorServiceClient client = DocumentProcessorServiceClient.create(builder.build())) {
			client.processDocument(req);

			logger.debug("Recognition request successful");
		} catch (Exception e) {
			// We are actually expecting to get an invalid argument exception since an empty document is provided above.
			if (e instanceof InvalidArgumentException && (((InvalidArgumentException)e).getStatusCode().getCode() == StatusCode.Code.INVALID_ARGUMENT)) {
				// Reaching here means the service parsed and rejected the request itself. The
				// storage check below can still fail the whole test.
				logger.info("Google Document AI authentication successful");

				if (!StringUtils.nullOrEmpty(config.getBucketName())) {
					testAuthenticateWithStorage(config);
				}

				// if and only if we're authenticated with DocAI AND storage we return successfully
				return;
			} else if (e instanceof UnimplementedException) {
				// This occurs if the host is invalid
				throw new UnimplementedException(
					String.format("Host %s is invalid", config.getUrlOverride()),
					e,
					((UnimplementedException) e).getStatusCode(),
					false
				);
			} else {
				// Any other failure, such as a permission error, propagates unchanged to the
				// caller.
				throw e;
			}
		}

		// Reached only if processDocument returns normally; storage is still checked whenever a
		// bucket is configured.
		if (!StringUtils.nullOrEmpty(config.getBucketName())) {
			testAuthenticateWithStorage(config);
		}
	}

	/**
	 * Uploads and then deletes a zero-byte object, blocking on each step. A storage failure
	 * surfaces as ExecutionException. The storage client is built without an executor.
	 */
	private static void testAuthenticateWithStorage(GoogleDocumentAIConfig config) throws ExecutionException, InterruptedException {
		// Test credentials for permission for storage
		GoogleStorageAPI storageAPI = new GoogleStorageAPI(
			new GoogleStorageAPI.GoogleStorageConfig(
				config.getProjectId(),
				config.getCreds(),
				config.getUrlOverride()
			)
		);

		logger.info("Attempting authentication with Google Cloud Platform");

		// A fixed name, so repeated tests overwrite and remove the same object.
		String filename = "authentication";
		// Upload an empty file
		storageAPI.uploadToCloudStorage(
			ByteBuffer.wrap(new byte[0]),
			config.getBucketName(),
			filename
		).get();

		// Try to clean the file
		storageAPI.deleteFromCloudStorage(
			config.getBucketName(),
			filename
		).get();
	}

	/**
	 * The holder is shared by all stages of one task's chain. Once a failure has been logged the
	 * flag is set, and stages that see the same rethrown error stay silent.
	 */
	private void logException(Runnable logSomething, Throwable e, Holder<Boolean> suppress) {
		if (suppress.get()) {
			return;
		}
		logException(logSomething, e);
	}

	/**
	 * Unwraps only one CompletionException level. Cancellations are never logged; any other error
	 * runs the caller's message first and then logs the stack trace.
	 */
	private void logException(Runnable logSomething, Throwable e) {
		if (e instanceof CompletionException) {
			e = e.getCause();
		}
		if (e instanceof CancellationException) {
			// We don't want to log exceptions caused by regular user usage of cancellation
			return;
		}

		logSomething.run();
		logger.error("Error: ", e);
	}

	/**
	 * Lists every blob under "taskId/". Each result file is downloaded and parsed on the IO
	 * executor, then handed to resultProcessor on the CPU executor. The returned future is the one
	 * from storageAPI.forEachBlob with a failure handler attached.
	 */
	private CompletableFuture<Void> processAsyncResults(String taskId, Consumer<Document> resultProcessor) {
		logger.info("Start processing engine results for task {} under bucket {}", taskId, googleConfig.getBucketName());
		return storageAPI.forEachBlob(
			googleConfig.getBucketName(),
			taskId + "/",
			blob -> {
				// User can cancel until the very last moment, thus we check on each step
				if (cancelledTasks.contains(taskId)) {
					// Stop when directed by client calling cancellation
					CompletableFuture<Void> cf = new CompletableFuture<>();
					cf.cancel(true);
					return cf;
				}

				// Discard directories and the uploaded input file
				if (blob.isDirectory() || blob.getName().endsWith("analysis-input")) {
					logger.trace("Will not process file {}", blob.getName());
					return CompletableFuture.completedFuture(null);
				} else {
					logger.debug("Will process file {}", blob.getName());
					// thenAcceptAsync moves the converter work off the IO thread that finished the
					// download.
					return downloadDocumentBlob(
						blob
					).thenAcceptAsync(
						resultProcessor,
						// We defer any CPU bound tasks that were fetched in an IO thread
						engineConfig.cpuBoundExecutor
					);
				}
			}
		).exceptionally(e -> {
			// Clears the cancel flag only when the failure came from a cancellation. The error is
			// rethrown either way so callers still see it.
			if (e.getCause() instanceof CancellationException) {
				cancelledTasks.remove(taskId);
			}
			throw ((CompletionException) e);
		});
	}

    /*
     * Starts the batch analysis of a document that was uploaded to storage
     */
	private CompletableFuture<OperationFuture<BatchProcessResponse, BatchProcessMetadata>> startBatchProcessing(String taskId, BlobInfo documentBlob, FileType resourceType) {
		// The same resource name format is used by the sync path and testAuthenticate.
		String processor = String.format("projects/%s/locations/%s/processors/%s", googleConfig.getProjectId(), googleConfig.getLocation(), googleConfig.getProcessor());
		String gcsInputUri = storageAPI.generateGcsUri(documentBlob.getBucket(), documentBlob.getName());
		String mimeType = resourceType.getMimeType().getValue();
		logger.debug("Executing document analysis for resource at uri {} ({})", gcsInputUri, mimeType);
		GcsDocuments docs = GcsDocuments.newBuilder()
			.addDocuments(
				GcsDocument.newBuilder()
					.setGcsUri(gcsInputUri)
					.setMimeType(mimeType)
					.build()
			).build();
		BatchDocumentsInputConfig batchInputConfig = BatchDocumentsInputConfig.newBuilder().setGcsDocuments(docs).build();

		// Since a batch request is made of a batch of PDFs, the output must be a directory, thus the output uri will
		// indicate our provision for the write location
		String gcsOutputUri = storageAPI.generateGcsUri(documentBlob.getBucket(), taskId);
		DocumentOutputConfig.GcsOutputConfig gcsOutputConfig = DocumentOutputConfig.GcsOutputConfig.newBuilder().setGcsUri(gcsOutputUri).build();
		DocumentOutputConfig outputConfig = DocumentOutputConfig.newBuilder().setGcsOutputConfig(gcsOutputConfig).build();

		BatchProcessRequest request = BatchProcessRequest.newBuilder()
			.setName(processor)
			.setInputDocuments(batchInputConfig)
			.setDocumentOutputConfig(outputConfig)
			.build();
		logger.info("Sending document analysis request to DocumentAI for task " + taskId);

		return retriableBatchRequest(taskId, request);
	}

	/**
	 * Sends the batch request, retrying after a wait while the service reports resource exhaustion
	 */
	private CompletableFuture<OperationFuture<BatchProcessResponse, BatchProcessMetadata>> retriableBatchRequest(String taskId, BatchProcessRequest request) {
		logger.debug("Retrying task {}", taskId);

		// Holders let the lambdas change the counter and let the segment schedule itself again.
		Holder<Integer> remainingRetries = new Holder<>(engineConfig.maxRetryCount);
		Holder<Runnable> runnableHolder = new Holder<>();

		CompletableFuture<OperationFuture<BatchProcessResponse, BatchProcessMetadata>> cf = new CompletableFuture<>();

		Runnable retriableSegment = () -> {
			// Checked before every send, including retries; remove both tests and clears the flag.
			if (cancelledTasks.remove(taskId)) {
				// Report no failure to caller since user is possibly waiting for cancellation
				logger.debug("Task {} is cancelled, will not send for analysis", taskId);
				cf.cancel(true);
				return;
			}
			// This batch process returns a long-running operation which can be polled until complete.
			OperationFuture<BatchProcessResponse, BatchProcessMetadata> opFuture = client.batchProcessDocumentsAsync(request);

			// The listener runs on the IO executor once the service reports the operation's first
			// metadata or the fetch fails.
			ApiFuture<BatchProcessMetadata> metadataF = opFuture.getMetadata();
			metadataF.addListener(
				() -> {
					// A cancellation that arrives between sending and acceptance cancels both the
					// caller's future and the remote operation.
					if (cancelledTasks.remove(taskId)) {
						cf.cancel(true);
						opFuture.cancel(true);
						return;
					}

					try {
						BatchProcessMetadata metaResult = metadataF.get();
						// Only RUNNING counts as accepted for logging; any other state still
						// completes cf, and the caller's listener decides the final result.
						if (metaResult.getState() == BatchProcessMetadata.State.RUNNING) {
							logger.info("Task {} was accepted by Document AI engine", taskId);
						} else {
							logger.warn("Task {} was not accepted successfully by Document AI engine", taskId);
						}

						// The final state of the operation is handled by the caller
						cf.complete(opFuture);
					} catch (Throwable t) {
						if (
							t instanceof ResourceExhaustedException
							|| t.getCause() instanceof ResourceExhaustedException
						) {
							if (remainingRetries.get() <= 0) {
								logger.error("Exhausted all retries but the service remains with no available resources");
								cf.completeExceptionally(t);
							} else {
								// Retry rather than throw
								remainingRetries.set(remainingRetries.get() - 1);
								try {
									engineConfig.ioBoundExecutor.schedule(
										runnableHolder.get(),
										engineConfig.retryTimeWait, TimeUnit.SECONDS
									);
								} catch (RejectedExecutionException rejex) {
									// We can't even use this pool anymore, complete exceptionally
									cf.completeExceptionally(rejex);
								}
							}
						} else {
							// Other errors are left to the operation future
							cf.complete(opFuture);
						}
					}
				},
				engineConfig.ioBoundExecutor
			);
			logger.info("Sent analysis request for task {}", taskId);
		};

		// Stored before the first run so that a rescheduled run finds the same Runnable.
		runnableHolder.set(retriableSegment);
		// The first attempt runs on the calling thread, here a queue consumer.
		retriableSegment.run();
		return cf;
	}

	/**
	 * Uploads the document to storage and runs an asynchronous batch analysis on it
	 */
	CompletableFuture<Void> sendDocumentForAnalysisAsync(String taskId, Resource documentRes, Consumer<Document> docShardHandler, CompletableFuture<String> opIdRef) throws IOException {
		Holder<Boolean> suppressLog = new Holder<>(false);

		initializeForExtraction(true);
		logger.debug("Sending document for asynchronous analysis");

		// The name ends with "analysis-input", which is how processAsyncResults recognizes the
		// input and skips it.
		String fileName = taskId + "/analysis-input";

		CompletableFuture<Void> processing = new CompletableFuture<>();
		// The consumer thread stays blocked until the remote operation ends, so the consumer count
		// also limits how many batch operations are in flight.
		consumedQueue.enqueue(
			() -> {
				// The first point where a cancellation is honoured, before anything is uploaded.
				if (cancelledTasks.remove(taskId)) {
					// Report no failure to caller since user is possibly waiting for cancellation
					logger.debug("Task {} is cancelled, will not send for analysis", taskId);
					processing.cancel(true);
					return;
				}

				try {
					// Completed by the operation listener only on final states. The thenCompose
					// below returns it, so get() waits for SUCCEEDED, FAILED or CANCELLED.
					CompletableFuture<BlobInfo> cf = new CompletableFuture<>();
					// An upload failure is logged here and suppressLog is set, so the later stage
					// does not log it again.
					storageAPI.uploadToCloudStorage(documentRes, googleConfig.getBucketName(), fileName).exceptionally(
						e -> {
							logException(() -> logger.error("Failed to upload the file to be extracted in GCP storage for task {}", taskId), e, suppressLog);
							suppressLog.set(true);
							throw new CompletionException(e);
						}
					).thenCompose(blobInfo -> {
						return startBatchProcessing(
							taskId,
							blobInfo,
							documentRes.getFileType()
						);
					}).thenCompose(opFuture -> {
						// attach listener before we gain access to anything
						opFuture.addListener(
							() -> {
									// Maps the final metadata state onto cf. FAILED becomes an
									// ExtractionException and CANCELLED a CancellationException,
									// and each message is followed by the per-document status
									// messages.
									try {
										logger.info("Callback for task {}", taskId);
										// Get metadata
										BatchProcessMetadata metadata = opFuture.getMetadata().get();
										BatchProcessMetadata.State opState = metadata.getState();
										logger.info("Analysis state " + opState.name());

										if (opState == BatchProcessMetadata.State.SUCCEEDED) {
											cf.complete(null);
										} else if (opState == BatchProcessMetadata.State.FAILED) {
											cf.completeExceptionally(
												new ExtractionException("Document processing failed with message: "
													+ metadata.getStateMessage()
													+ "\n"
													+ buildErrorMessage(metadata)
												)
											);
										} else if (opState == BatchProcessMetadata.State.CANCELLED) {
											cf.completeExceptionally(
												new CancellationException("Document processing was cancelled with message: "
													+ metadata.getStateMessage()
													+ "\n"
													+ buildErrorMessage(metadata)
												)
											);
										} else if (
											opState == BatchProcessMetadata.State.CANCELLING
											|| opState == BatchProcessMetadata.State.RUNNING
											|| opState == BatchProcessMetadata.State.WAITING
										) {
											// Not final states, nothing to do
										} else {
											logger.error("Batch processing listener triggered with an invalid state {}", opState.name());
											cf.completeExceptionally(
												new IllegalStateException("Future completed with an unknown state " + opState.name())
											);
										}
									} catch (ExecutionException | InterruptedException e) {
										cf.completeExceptionally(e);
									}
								},
							// We use the io-bound executor to avoid blocking this thread
							engineConfig.ioBoundExecutor
						);

						// Callers get the operation name, or "" if getName throws, and can store
						// it for reattachToExistingRequest.
						opIdRef.complete(Errors.suppress().getWithDefault(opFuture::getName, ""));
						return cf;
					}).get();
				} catch (InterruptedException | ExecutionException e) {
					// An ExecutionException is unwrapped so the later stage logs and rethrows the
					// real cause.
					processing.completeExceptionally(e instanceof ExecutionException ? e.getCause() : e);
				}
				processing.complete(null);
			}
		);

		// A start failure is logged and rethrown without its CompletionException layers. On
		// success the results are processed, and a failure there is logged unless already logged.
		CompletableFuture<Void> analysisCF = processing.exceptionally(
				e -> {
					logException(() -> logger.error("Failed to start analysis for task {}", taskId), e, suppressLog);
					suppressLog.set(true);
					throw new CompletionException(unwrapCompletionException(e));
				}
			).thenCompose(unused ->
				processAsyncResults(taskId, docShardHandler)
			).exceptionally(e -> {
				logException(() -> logger.error("Failed to process analysis results for task {}", taskId), e, suppressLog);
				suppressLog.set(true);
				// Callers receive the original cause wrapped one level below a RuntimeException.
				throw new RuntimeException(unwrapCompletionException(e));
			});
		// handle runs on success and on failure. Its cleanup future is not returned, so analysisCF
		// can complete before the deletion finishes.
		analysisCF.handle((unused, e) -> {
			// Clear any pending cancellation flag of this task
			cancelledTasks.remove(taskId);
			// The uploaded input and the results are deleted from storage manually.
			logger.info("Starting cleanup for analysis for task {}", taskId);
			// Deletes everything under "taskId/", both the uploaded input and the result shards.
			return storageAPI.batchDeleteFromCloudStorage(googleConfig.getBucketName(), taskId + "/")
				.thenAccept(results -> {
					// All exceptions, if any, are swallowed, user can check logs for failures.
					results.forEach((objectName, deleteSuccess) -> {
						// Each object that could not be deleted is logged with its full storage
						// URI.
						if (!deleteSuccess) {
							// Files left behind must be cleaned up manually
							logger.error("Failed to cleanup file {} from Google Cloud Storage! Must cleanup manually!"
							,
								storageAPI.generateGcsUri(googleConfig.getBucketName(), objectName)
							);
						} else {
							logger.trace("{} was deleted", objectName);
						}
					});
				}).exceptionally(
					ex -> {
						// A failure of the whole delete is logged and swallowed by returning null.
						logger.error("Failed to cleanup directory {} from Google Cloud Storage! Must cleanup manually!",
							storageAPI.generateGcsUri(googleConfig.getBucketName(), taskId)
						);
						logger.error("Error: ", ex);
						return null;
					}
				);
			}
		);

		return analysisCF;
	}

	/**
	 * Docai responds only after it has finished the analysis
	 */
	CompletableFuture<Void> sendDocumentForAnalysisSync(String taskId, Resource documentRes, Consumer<Document> docShardHandler) throws IOException {
		initializeForExtraction(false);
		logger.debug("Sending document for synchronous analysis");

		CompletableFuture<Document> cf = new CompletableFuture<>();

		// Shared by all retries of this task; each resource exhaustion uses up one.
		Holder<Integer> remainingRetries = new Holder<>(engineConfig.maxRetryCount);

		// Google Document AI cannot be stopped after it has started, we can only avoid sending new tasks or
		// cancel them BEFORE that
		consumedQueue.enqueue(
			() -> {
				if (cancelledTasks.remove(taskId)) {
					// Report no failure to caller since user is possibly waiting for cancellation
					logger.debug("Task {} is cancelled, will not send for analysis", taskId);
					cf.cancel(true);
					return;
				}

				CompletableFuture<Document> recognitionFuture = new CompletableFuture<>();

				// The bytes are read once and reused by every retry.
				try (InputStream fis = documentRes.getInputStream()) {
					ByteBuffer bbImg = ByteBuffer.wrap(FileUtils.readBytes(fis));

					Holder<Runnable> ref = new Holder<>();
					Runnable retriablePortion = () -> {
						try {
							Document document = sendFileForRecognition(
									bbImg,
									documentRes.getFileType()
							);

							recognitionFuture.complete(document);
						} catch (Throwable t) {
							if (
								t instanceof ResourceExhaustedException
								|| t.getCause() instanceof ResourceExhaustedException
							) {
								// With maxRetryCount 0, the first resource exhaustion fails the
								// task at once.
								if (remainingRetries.get() <= 0) {
									logger.error("Exhausted all retries but the service remains with no available resources");
									recognitionFuture.completeExceptionally(t);
								} else {
									// Retry rather than throw
									remainingRetries.set(remainingRetries.get() - 1);
									try {
										// Schedule the retry on the IO executor when available
										if (engineConfig.ioBoundExecutor != null) {
											engineConfig.ioBoundExecutor.schedule(
												ref.get(),
												engineConfig.retryTimeWait, TimeUnit.SECONDS
											);
										} else {
											// Without an IO executor we wait using a timer
											Timer retryTimer = new Timer("docai-retry-timer", true);
											retryTimer.schedule(
												new TimerTask() {
													@Override
													public void run() {
														retryTimer.cancel();
														ref.get().run();
													}
												},
												TimeUnit.SECONDS.toMillis(engineConfig.retryTimeWait)
											);
										}
									} catch (RejectedExecutionException rejex) {
										// We can't even use this pool anymore, complete exceptionally
										recognitionFuture.completeExceptionally(rejex);
									}
								}
							} else {
								recognitionFuture.completeExceptionally(t);
							}
						}
					};
					ref.set(retriablePortion);
					retriablePortion.run();

					// Blocks the consumer thread until recognitionFuture completes, including the
					// waits between retries.
					Document document = recognitionFuture.get();
					cf.complete(document);
				} catch (Exception e) {
					cf.completeExceptionally(e);
				}
			}
		);

		// No executor is given, so the handler runs on the default async pool,
		// ForkJoinPool.commonPool().
		return cf.thenAcceptAsync(docShardHandler);
	}

	/** Reattaches to an existing asynchronous request and processes its results once it has finished.
	 *  @param taskId: The task identification string, also used as the results directory in the bucket.
	 *  @param opId: The operation id which is used to find the existing request.
	 */
	@SuppressWarnings("unchecked")
	public<R> ICompletableFuture<R> reattachToExistingRequest(String taskId, String opId, List<Pair<Resource, List<RenditionInfo>>> filePairs, DirResource resultsDir) throws IOException, UncheckedIOException {
		List<RenditionInfo> pageRendInfos = filePairs.get(0).getB();
		initializeForExtraction(true);
		logger.debug("Reattaching to existing request for task {}", taskId);

		// Initialize operation future.
		CompletableFuture<Void> cf = new CompletableFuture<>();
		Holder<Runnable> rRef = new Holder<>();
		Runnable r = () -> {
			ApiFuture<Operation> opFuture = client.getOperationsClient().getOperationCallable().futureCall(
				GetOperationRequest
					.newBuilder()
					.setName(opId)
					.build()
			);
			opFuture.addListener(
				() -> {
					// If DocumentAI execution is not yet finished try again later
					try {
						Operation operation = opFuture.get();
						if (operation.getResultCase() == Operation.ResultCase.RESULT_NOT_SET) {
							// RESULT_NOT_SET means the operation is still running, so the same
							// runnable is scheduled again.
							engineConfig.ioBoundExecutor.schedule(rRef.get(), 5L, TimeUnit.SECONDS);
						} else {
							// Check for error code
							if (operation.getError().getCode() == 0) {
								cf.complete(null);
							} else {
								cf.completeExceptionally(new OcrException(operation.getError().getMessage()));
							}
						}
					} catch (Exception e) {
						cf.completeExceptionally(e);
					}
				},
				engineConfig.ioBoundExecutor
			);
		};

		rRef.set(r);
		r.run();

		GoogleDocumentAIProcessorType processorType = googleConfig.getProcessorType();
		// Processor types listed for document splitting get a classification converter; all others
		// get extraction.
		DocumentAIConverterV1.ProcessorType converterType = Arrays.asList(GoogleDocumentAIProcessorType.valuesForDocumentSplit()).contains(processorType) ?
			DocumentAIConverterV1.ProcessorType.CLASSIFICATION : DocumentAIConverterV1.ProcessorType.EXTRACTION;
		DocumentAIConverterV1 converter = new DocumentAIConverterV1(converterType);
		List<Pair<Integer, OcrPageInfo>> pageNumsAndPages = new ArrayList<>();

		return MultiCancelCompletableFuture.create(cf.thenCompose(
			unused -> processAsyncResults(taskId, documentShardConsumer(converter, pageNumsAndPages, pageRendInfos))
		).whenComplete((unused, e) -> {
			// Clear any pending cancellation flag of this task
			cancelledTasks.remove(taskId);
			// Deletes everything under "taskId/", both the uploaded input and the result shards.
			storageAPI.batchDeleteFromCloudStorage(googleConfig.getBucketName(), taskId + "/")
				.exceptionally(ex -> {
					logger.error("Failed to cleanup directory {} from Google Cloud Storage! Must cleanup manually!",
						storageAPI.generateGcsUri(googleConfig.getBucketName(), taskId)
					);
					logger.error("Error: ", ex);
					return null;
				});
		}).thenApply(unused -> {
			if (converter.type == DocumentAIConverterV1.ProcessorType.EXTRACTION) {
				return (R) getExtractionResultsCallback(resultsDir, converter, pageNumsAndPages).apply(unused);
			} else {
				return (R) getDocSplitResultsCallback(resultsDir, converter).apply(unused);
			}
		}));
	}

	/**
	 *
	 * @throws IOException when the engine cannot be initialized
	 */
	public ICompletableFuture<IntelligentExtractionResults> extractEntitiesForDocument(String taskId, List<Pair<Resource, List<RenditionInfo>>> filePairs, DirResource resultsDir) throws IOException {
		return extractEntitiesForDocument(taskId, filePairs, resultsDir, new CompletableFuture<>());
	}

	/**
	 *
	 * @throws IOException when the engine cannot be initialized
	 * @throws UncheckedIOException when results dir cannot be used
	 */
	public ICompletableFuture<IntelligentExtractionResults> extractEntitiesForDocument(String taskId, List<Pair<Resource, List<RenditionInfo>>> filePairs, DirResource resultsDir, CompletableFuture<String> opIdRef) throws IOException, UncheckedIOException {
		logger.info("Start extracting document entities with taskId={}", taskId);
		// One document (with its page renditions) per call
		Resource documentRes = filePairs.get(0).getA();
		List<RenditionInfo> pageRendInfos = filePairs.get(0).getB();

		DocumentAIConverterV1 converter = new DocumentAIConverterV1(DocumentAIConverterV1.ProcessorType.EXTRACTION);
		List<Pair<Integer, OcrPageInfo>> pageNumsAndPages = new ArrayList<>();

		// More than three pages goes through storage and batch processing, fewer goes inline: 4
		// pages is async, 3 is sync. opIdRef is completed only on the async path.
		boolean async = pageRendInfos.size() > 3;
		CompletableFuture<Void> futureResult = async
			? sendDocumentForAnalysisAsync(
				taskId, documentRes, documentShardConsumer(converter, pageNumsAndPages, pageRendInfos), opIdRef
			)
			: sendDocumentForAnalysisSync(
				taskId, documentRes, documentShardConsumer(converter, pageNumsAndPages, pageRendInfos)
			);
		return MultiCancelCompletableFuture.create(futureResult.thenApply(
			getExtractionResultsCallback(resultsDir, converter, pageNumsAndPages)
		));
	}

	public ICompletableFuture<IntelligentDocSplitterResponse> splitDocument(String taskId, List<Pair<Resource, List<RenditionInfo>>> filePairs, DirResource resultsDir) throws IOException {
		return splitDocument(taskId, filePairs, resultsDir, new CompletableFuture<>());
	}

	public ICompletableFuture<IntelligentDocSplitterResponse> splitDocument(String taskId, List<Pair<Resource, List<RenditionInfo>>> filePairs, DirResource resultsDir, CompletableFuture<String> opIdRef) throws IOException {
		logger.info("Start document splitting with taskId={}", taskId);
		// One document per call; its page count is that of its renditions
		Resource documentRes = filePairs.get(0).getA();
		int pageCount = filePairs.get(0).getB().size();

		DocumentAIConverterV1 converter = new DocumentAIConverterV1(DocumentAIConverterV1.ProcessorType.CLASSIFICATION);
		// Same threshold as extraction, but it uses the page count passed in instead of rendition
		// entries.
		boolean async = pageCount > 3;
		CompletableFuture<Void> futureResult = async
			? sendDocumentForAnalysisAsync(taskId, documentRes, converter::processShards, opIdRef)
			: sendDocumentForAnalysisSync(taskId, documentRes, converter::processShards);

		return MultiCancelCompletableFuture.create(futureResult.thenApply(
			getDocSplitResultsCallback(resultsDir, converter)
		));
	}

	/**
	 * Only sets a flag, and its effect depends on the stage reached. Before upload or send the
	 * task is cancelled outright. Between send and acceptance the remote operation is also
	 * cancelled. During result processing the remaining downloads stop.
	 */
	public void cancelTask(String taskId) {
		cancelledTasks.add(taskId);
	}

	public boolean supportsReattach() {
		return true;
	}

	/**
	 * Attaches the raw JSON of all parsed shards only when resultsDir is given and includeResponse
	 * is set. The split infos are always attached inline.
	 */
	private Function<Void, IntelligentDocSplitterResponse> getDocSplitResultsCallback(DirResource resultsDir, DocumentAIConverterV1 converter) {
		return unused -> {
				try {
				boolean serializeResults = resultsDir != null;
				IntelligentDocSplitterResponse.Builder b = new IntelligentDocSplitterResponse.Builder();

				if (serializeResults && engineConfig.includeResponse) {
					logger.debug("Including raw doc splitter response in results");
					Pair<Resource, String> pair = IntelligentDocSplitterEngine.saveDataAsResource(
						resultsDir,
						documentShardsToJson(converter.parsedShards)
					);
				// Serialize shard if is user decides to get this data
				b.addRawResponse()
				 .setResource(pair.getA())
				 .setResultUuid(pair.getB());
				}

				List<IntelligentDocSplitterResponse.SplitInfo> splitInfos = converter.getDocSplitInfos();

				IntelligentDocSplitterResponse.Builder.ResultBuilder resultBuilder = b.addResultBuilder();
				if (serializeResults) {
					resultBuilder.setData(splitInfos);
				} else {
					resultBuilder.setData(splitInfos);
				}

				return b.build();
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		};
	}

	/**
	 * The raw response is optional as in the split callback. Entity data is saved as a resource
	 * when resultsDir is given, otherwise it is attached inline. OCR pages follow in the order
	 * their shards were processed.
	 */
	private Function<Void, IntelligentExtractionResults> getExtractionResultsCallback(
		DirResource resultsDir,
		DocumentAIConverterV1 converter,
		List<Pair<Integer, OcrPageInfo>> pageNumsAndPages
	) {
		return unused -> {
			try {
				boolean serializeResults = resultsDir != null;
				IntelligentExtractionResults.Builder b = new IntelligentExtractionResults.Builder();

				if (serializeResults && engineConfig.includeResponse) {
					logger.debug("Including raw extraction response in results");
					Pair<Resource, String> pair = IntelligentExtractionEngine.saveDataAsResource(
						resultsDir,
						documentShardsToJson(converter.parsedShards)
					);

					// Serialize shard if is user decides to get this data
					b.addRawResponse()
					 .setResource(pair.getA())
					 .setResultUuid(pair.getB());
				}

				EntityExtractionData extractedData = converter.getExtractedData();
				IntelligentExtractionResults.Builder.EntityBuilder entityBuilder = b.addEntityResult();
				if (serializeResults) {
					Pair<Resource, String> resPair = IntelligentExtractionEngine.saveDataAsResource(
						resultsDir,
						extractedData
					);

					entityBuilder.setResource(resPair.getA());
					entityBuilder.setResultUuid(resPair.getB());
				} else {
					entityBuilder.setExtractionData(extractedData);
				}

				// pageNumsAndPages is filled by documentShardConsumer only when includeOCRData is
				// set, so otherwise it is empty.
				if (engineConfig.includeOCRData) {
					// OCR data
					for (Pair<Integer, OcrPageInfo> pair : pageNumsAndPages) {
						OcrPageInfo opi = pair.getB();
						IntelligentExtractionResults.Builder.OCRBuilder ocrBuilder = b.addOCRResult()
							.setPageNum(pair.getA())
							// Rotation of the recognized page image
							.setRotation(opi.getImageRotation());
						if (serializeResults) {
							Pair<Resource, String> resPair = IntelligentExtractionEngine.saveDataAsResource(
								resultsDir,
								opi.getOcrPage()
							);

							ocrBuilder.setResource(resPair.getA());
							ocrBuilder.setResultUuid(resPair.getB());
						} else {
							ocrBuilder.setOcrPage(opi.getOcrPage());
						}
					}
				}

				return b.build();
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		};
	}

	/**
	 * Feeds each shard to the converter. When OCR data is requested, it also turns every page into
	 * an OcrPageInfo sized from that page's rendition info. Pages are keyed by their number in the
	 * payload rather than by shard position, and the list is not sorted here.
	 */
	private Consumer<Document> documentShardConsumer(
			DocumentAIConverterV1 converter,
			List<Pair<Integer, OcrPageInfo>> pageNumsAndPages,
			List<RenditionInfo> rendInfos
	) {
		return documentShard -> {
			converter.processShards(documentShard);
			// OCR data
			if (engineConfig.includeOCRData) {
				List<Document.Page> pages = documentShard.getPagesList();
				for (int pgIdx = 0; pgIdx < pages.size(); pgIdx++) {
					Document.Page page = pages.get(pgIdx);

					// Page numbers in the payload are 1-based
					int pageNum = page.getPageNumber() - 1;
					// Determine sizes
					RenditionInfo pRendInfo = rendInfos.get(pageNum);
					double dpiX = pRendInfo.getDpiX();
					double dpiY = pRendInfo.getDpiY();
					int width = pRendInfo.getWidth();
					int height = pRendInfo.getHeight();
					Document.Page.Layout.Orientation orientation = page.getLayout().getOrientation();
					// A page at 90 degrees swaps width and height so the size matches the page as
					// the service laid it out.
					if (
						orientation == Document.Page.Layout.Orientation.PAGE_LEFT
							|| orientation == Document.Page.Layout.Orientation.PAGE_RIGHT
							) {
						// Flip, the page is rotated by 90 degrees
						int tmp = width;
						width = height;
						height = tmp;
					}

					// The sizes are the rendition's pixels whatever unit the service measures the page
					// in; only pixels and inches are accepted
					if (!"pixels".equals(page.getDimension().getUnit())) {
						if (!page.getDimension().getUnit().contains("inch")) {
							// Other units are not supported
							throw new IllegalArgumentException(
								"Google Document AI returned unsupported page dimension unit (not pixels nor inches)"
							);
						}
					}

					// We expect that each page in the shard is in this instance mapped to an image file
					// Thus, for each page in a shard we generate an OCR page
					OcrPageInfo opi;
					try {
						// pgIdx indexes pages within this shard, not the global page number.
						opi = convert(
							documentShard,
							pgIdx,
							width,
							height,
							dpiX,
							dpiY
						);

						pageNumsAndPages.add(new Pair<>(pageNum, opi));
					} catch (OcrException e) {
						// Wrapped unchecked because a Consumer cannot throw a checked exception.
						throw new RuntimeException(e);
					}
				}
			}
		};
	}

	/**
	 * Blob must not be directory
	 */
	private CompletableFuture<Document> downloadDocumentBlob(Blob blob) {
		logger.info("Downloading blob {} from storage", blob.getName());
		return CompletableFuture.supplyAsync(() -> {
			// We download into memory and then parse the file, rather than processing the raw stream directly.

			// 1. Download the file into memory
			try {
				Document.Builder builder = Document.newBuilder();

				byte[] documentBytes = null;
				try (ByteArrayOutputStream bos = new ByteArrayOutputStream(blob.getSize().intValue())) {
					logger.trace("Start blob {} download", blob.getName());
					blob.downloadTo(bos);
					logger.trace("Finished blob {} download", blob.getName());
					documentBytes = bos.toByteArray();
				}

				// 2. Parse the file into memory
				try (InputStream is = new ByteArrayInputStream(documentBytes);
					 Reader reader = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8))) {
					logger.trace("Start blob {} json parsing", blob.getName());
					// merge fills the empty builder; parser() without ignoringUnknownFields fails
					// on JSON fields the Document type does not define.
					JsonFormat.parser().merge(reader, builder);
					logger.trace("Finished blob {} json parsing", blob.getName());
				}

				return builder.build();
			} catch (IOException e) {
				logger.error("Exception during analysis result blob download", e);
				throw new RuntimeException(e);
			}
		}, engineConfig.ioBoundExecutor);
	}

	/**
	 * Sends the whole file inline and waits for the response. Errors are logged and rethrown
	 * unchanged, so the retry logic in callers can still recognize ResourceExhaustedException.
	 */
	private Document sendFileForRecognition(ByteBuffer bbFile, FileType fileType) {
		try {
			logger.debug("Sending recognition request to DocumentAI");

			String name = String.format(
				"projects/%s/locations/%s/processors/%s",
				googleConfig.getProjectId(),
				googleConfig.getLocation(),
				googleConfig.getProcessor()
			);

			// array() copies the whole backing array, so the buffer must wrap exactly the file
			// bytes, as the callers' ByteBuffer.wrap does.
			ByteString content = ByteString.copyFrom(bbFile.array());
			Document uploadDocument = Document.newBuilder().setContent(content).setMimeType(fileType.getMimeType().getValue()).build();

			// Configure the process request.
			ProcessRequest req = ProcessRequest.newBuilder().setName(name).setInlineDocument(uploadDocument).build();
			ProcessResponse response = client.processDocument(req);

			logger.debug("Recognition request successful");
			return response.getDocument();
		} catch (Exception e) {
			String msg = String.format("Google DocumentAI Document OCR error -> %s", e.getMessage());
			logger.error(msg, e);
			throw e;
		}
	}

	/**
	 * Sends the image synchronously for recognition.
	 */
	Document getDoc(Resource inImage) {
		File imgFile = inImage.getAsFile();
		try (FileInputStream fis = new FileInputStream(imgFile)) {
			initializeForOCR();

			ByteBuffer bbImg = ByteBuffer.wrap(FileUtils.readBytes(fis));
			return sendFileForRecognition(
				bbImg,
				FileType.detect(imgFile)
			);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * Sends the image through the queue and waits for it, then converts page 0 using the image's
	 * own size and DPI. IO failures are rethrown unchecked; any other failure becomes an
	 * OcrException unless it already is one.
	 */
	public OcrPageInfo getPage(Resource inImage) throws OcrException {
		try {
			initializeForOCR();

			logger.debug("Sending image for OCR");
			File imgFile = inImage.getAsFile();

			CompletableFuture<Document> cf = new CompletableFuture<>();
			consumedQueue.enqueue(() -> {
				try (InputStream fis = inImage.getInputStream()) {
					ByteBuffer bbImg = ByteBuffer.wrap(FileUtils.readBytes(fis));
					cf.complete(
						sendFileForRecognition(
							bbImg,
							FileType.detect(imgFile)
						)
					);
				} catch (Exception e) {
					cf.completeExceptionally(e);
				}
			});
			Document document = cf.get();

			// The size comes from the image file, not from a rendition list as on the extraction
			// path.
			RenditionInfo rendInfo = ImageUtils.getImageSize(imgFile);
			return convert(document, 0, rendInfo.getWidth(), rendInfo.getHeight(), rendInfo.getDpiX(), rendInfo.getDpiY());
		} catch (IOException | CompletionException e) {
			throw new UncheckedIOException((IOException) unwrapCompletionException(e));
		} catch(Exception e) {
			throw e instanceof OcrException ? (OcrException) e : new OcrException(e);
		}
	}

	public OcrPageInfo getPage(Resource inImage, String imageHash) throws OcrException {
		OcrPageInfo opi = getPage(inImage);
		opi.getOcrPage().setSourceImgHash(imageHash);
		return opi;
	}

	public boolean hasDimensionLimitations() {
		return false;
	}

	public Dimension getMaxDimensions() {
		return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
	}

	public Dimension getMinDimensions() {
		return new Dimension(0, 0);
	}

	public boolean hasPixelLimitations() {
		return true;
	}

	public long getMaxPixelCount() {
		return 41943039L;
	}

	public RecognitionEngine getRecognitionEngine() {
		return RecognitionEngine.DOCUMENTAI_GOOGLE;
	}

	/**
	 * The limit depends on whether the configuration allows batch processing.
	 */
	public long getMaxFileSize() {
		// Batch processing allows larger files than synchronous processing
		if (googleConfig.canBatchProcess()) {
			return 1073741823;
		} else {
			return 20971519;
		}
	}

	public int getMaxPageCount() {
		// Per-processor page limits; any other processor type falls back to 50.
		switch (googleConfig.getProcessorType()) {
			case OCR: return 500;
			case FORM_PARSER: return 100;
			case INVOICE: return 200;
		}
		return 50;
	}

	/**
	 * Closes only the service client; the static queue and the storage client are left as they
	 * are. A later call creates a new client, because initializeBase only checks for null.
	 */
	public void close() {
		logger.info("Shutting down");
		if (client != null) {
			logger.info("Closing {}", DocumentProcessorServiceClient.class.getName());
			client.close();
			logger.info("{} closed", DocumentProcessorServiceClient.class.getName());
			client = null;
		}
	}

	/**
	 * Joins the per-document status messages one per line; with no statuses it returns an empty
	 * string.
	 */
	private String buildErrorMessage(BatchProcessMetadata metadata) {
		StringJoiner msg =  new StringJoiner("\n");
		metadata.getIndividualProcessStatusesList().forEach(processStatus -> msg.add(processStatus.getStatus().getMessage()));
		return msg.toString();
	}

	/**
	 * pageNo is zero-based but the error message counts from one: asking for pageNo 2 of a
	 * two-page Document reports "Page 3 not found". A page with no blocks and no tokens becomes an
	 * empty OCR page of the given size; otherwise every token is passed to the assembler.
	 */
	public static OcrPageInfo convert(Document doc, int pageNo, int pxWidth, int pxHeight, double dpiX, double dpiY) throws OcrException {
		int pageCount = doc.getPagesCount();
		if (pageCount <= pageNo) {
			throw new OcrException(String.format("Page %d not found within provided Document shard", pageNo + 1));
		}
		Document.Page page = doc.getPages(pageNo);

		if (page.getBlocksList().isEmpty() && page.getTokensList().isEmpty()) {
			logger.warn("No text found in Google DocumentAI response (no blocks & tokens). Generating empty OCR data structure.");
			// The page is built lazily by the supplier, only when it is requested.
			return new OcrPageInfo(() -> OcrPageAssemblerV1.getOcrPage(pxWidth, pxHeight, dpiX, dpiY, 0), 0d);
		}

		OcrPageAssemblerV1 asm;
		try {
			// The assembler constructor throws when its coordinate transform cannot be inverted;
			// that failure is reported as an OcrException.
			asm = new OcrPageAssemblerV1(doc, pageNo, pxWidth, pxHeight, dpiX, dpiY);
		} catch (NoninvertibleTransformException e) {
			throw new OcrException("Unable to process Google data", e);
		}

		List<Document.Page.Token> tokens = page.getTokensList();
		for (Document.Page.Token token : tokens) {
			asm.registerToken(token);
		}

		return asm.getPage();
	}

	/**
	 * Builds a JSON array of the shards, separated by a comma and a newline; an empty list gives
	 * "[", two newlines and "]".
	 */
	private static String documentShardsToJson(List<Document> docShards) throws IOException {
		StringBuilder jsonBuilder = new StringBuilder();
		jsonBuilder.append("[").append("\n");
		for (int i = 0; i < docShards.size(); i++) {
			Document shard = docShards.get(i);

			jsonBuilder.append(JsonFormat.printer().print(shard));

			if (i < docShards.size() - 1) {
				jsonBuilder.append(",").append("\n");
			}
		}
		jsonBuilder.append("\n").append("]");
		return jsonBuilder.toString();
	}

	/**
	 * Recurses through nested CompletionExceptions and returns the first cause that is not one; a
	 * missing cause yields null.
	 */
	private Throwable unwrapCompletionException(Throwable e) {
		if (e instanceof CompletionException) {
			return unwrapCompletionException(e.getCause());
		}
		return e;
	}

	/**
	 * Requires a profile. For an intelligent profile not limited to synchronous OCR, the engine
	 * setup must provide both executors, otherwise build fails.
	 */
	public static class BuilderExtraction extends IntelligentExtractionEngine.Builder<GoogleDocumentAIEngineV1> {
		public BuilderExtraction(OCRProfile profile) {
			super(profile);
		}

		@Override
		public GoogleDocumentAIEngineV1 build() {
			GoogleDocumentAIEngineV1 engine = new GoogleDocumentAIEngineV1();

			// Extract credentials from profile
			if (profile == null) {
				throw new IllegalStateException("Building the engine requires a non-null profile.");
			}

			engine.googleConfig = GoogleDocumentAIConfig.getConfigFromProfile(profile);

			engine.engineConfig = new ExternalEngineConfig(
				profile.isIncludesEntities(),
				profile.isIncludesOcr(),
				profile.isIncludesResponse(),
				ioExecutor,
				cpuExecutor,
				maxRetryCount,
				retryTimeWait
			);

			// Sync-only OCR use may skip the executors, because sync calls do not require them.
			if (profile.isIntelligent() && !onlySynchronousOCR && !engine.engineConfig.checkEngineSetupForExtraction()) {
				throw new IllegalArgumentException(
					"Engine configuration using bucket must provide a queue consumer count and both IO and CPU bound executors"
				);
			}
			return engine;
		}
	}

	/**
	 * Never includes entity or OCR data; the raw response depends on serializeResponse. The
	 * classification setup check always applies.
	 */
	public static class BuilderClassification extends IntelligentDocSplitterEngine.Builder<GoogleDocumentAIEngineV1> {

		public BuilderClassification(DocSplitProfile profile, boolean serializeResponse) {
			super(profile, serializeResponse);
		}

		@Override
		public GoogleDocumentAIEngineV1 build() {
			GoogleDocumentAIEngineV1 engine = new GoogleDocumentAIEngineV1();

			// Extract credentials from profile
			engine.googleConfig = GoogleDocumentAIConfig.getConfigFromProfile(profile);

			engine.engineConfig = new ExternalEngineConfig(
				false,
				false,
				serializeResponse,
				ioExecutor,
				cpuExecutor,
				maxRetryCount,
				retryTimeWait
			);

			if (!engine.engineConfig.checkEngineSetupForClassification()) {
				throw new IllegalArgumentException(
					"Engine configuration for classification must provide a queue consumer count and both IO and CPU bound executors"
				);
			}
			return engine;
		}
	}

	/**
	 * A URL override takes priority. The location "eu" selects the EU prefix or endpoint, and
	 * otherwise the client's default endpoint stays.
	 */
	private static void fixEndpoint(ClientSettings.Builder builder, GoogleDocumentAIConfig googleConfig) {
		boolean eu = "eu".equals(googleConfig.getLocation());
		if (!StringUtils.nullOrEmpty(googleConfig.getUrlOverride())) {
			builder.setEndpoint(
				createOverriddenUrl(googleConfig.getUrlOverride(), eu)
			);
		} else if (eu) {
			builder.setEndpoint(EU_API_ENDPOINT);
		}
	}

	/**
	 * The override is appended with no separator, so it must carry its own leading dot and port.
	 */
	private static String createOverriddenUrl(String domain, boolean eu) {
		if (eu) {
			return DOC_AI_SUBDOMAIN_EU + domain;
		}
		return DOC_AI_SUBDOMAIN + domain;
	}
}
