/*
 * Sends one document to a Hyperscience server over its HTTP API, waits for the submission to
 * finish, and turns the returned JSON into entity, OCR and raw-response results. A call to
 * extractEntitiesForDocument hands the document to sendDocumentForAnalysisAsync. That method puts
 * a job on the static consumed queue, and the job builds the multipart request and submits it on
 * the IO executor through createSubmission. The HTTP status then chooses between failing, reusing
 * an existing submission (409) and tracking a new one (201), and pollForResult reschedules itself
 * with exponential backoff until the submission reaches a terminal state. The engine must be built
 * by Builder, which sets both config fields, and initializeStatic must run before any document is
 * sent, because the static queue is null until then.
 */
package daltetec.hyperscience;

import com.miriria.resources.DirResource;
import com.miriria.resources.Resource;
import com.miriria.tc.model.object.RecognitionEngine;
import com.miriria.tc.model.object.RenditionInfo;

import java.awt.Dimension;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.net.ssl.HttpsURLConnection;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import okio.BufferedSink;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import retrofit2.Response;

import scanclient.model.index.OCRProfile;
import scanclient.util.Holder;
import scanclient.util.Pair;
import scanclient.util.StringUtils;

import daltetec.async.MultiCancelCompletableFuture;
import daltetec.concurrent.ConsumedQueue;
import daltetec.concurrent.ExternalEngineConfig;
import daltetec.extract.IntelligentExtractionEngine;
import daltetec.extract.IntelligentExtractionResults;
import daltetec.extract.OcrException;
import daltetec.model.extraction.EntityExtractionData;
import daltetec.model.ocr.OcrPage;
import daltetec.model.ocr.OcrPageInfo;
import com.diffplug.common.base.Errors;
import daltetec.util.ExpBackoffGen;
import daltetec.util.SafeMethods;

public class HyperscienceExtractionEngine implements IntelligentExtractionEngine {

	/**
	 * Base and maximum delay (10,000 ms and 600,000 ms, that is 10 minutes) passed to the
	 * ExpBackoffGen that spaces out status polls.
	 */
	private static final short BASE_POLL_DELAY_MS = 10_000;
	private static final long MAX_POLL_DELAY_MS = TimeUnit.MILLISECONDS.convert(10, TimeUnit.MINUTES);
	/**
	 * Form-field names sent in the multipart request, plus the JSON key read back from a 409 error
	 * body.
	 */
	private static final String SUBMISSION_ID = "submission_id";
	private static final String METADATA = "metadata";
	private static final String DOCUMENT_PARAM = "document";
	private static final String EXTERNAL_ID = "external_id";
	private static final String MACHINE_ONLY = "machine_only";
	private static final String FLOW_UUID = "flow_uuid";

	private static final Logger logger = LogManager.getLogger(HyperscienceExtractionEngine.class);
	/**
	 * Task ids recorded by cancelTask, held in a synchronized set so adds from different threads
	 * can run concurrently.
	 */
	private final Set<String> cancelledTasks = Collections.synchronizedSet(new HashSet<>());
	/**
	 * Both config fields are filled in by Builder.build; every request and executor lookup reads
	 * them.
	 */
	HyperscienceConfig hyperscienceConfig;
	ExternalEngineConfig engineConfig;

	/**
	 * Shared by every engine instance in the JVM. The first initializeStatic call fixes its
	 * consumer count until shutdownStatic clears it.
	 */
	private static ConsumedQueue<Runnable> consumedQueue;
	/**
	 * Created on first use by initializeAsyncClient and reused by later calls on this engine.
	 */
	private HSHost.Api hsApi;

	HyperscienceExtractionEngine() {
	}

	/**
	 * Creates the queue only when none exists, so repeated calls keep the first consumer count.
	 */
	static void initializeStatic(int queueConsumerCount) {
		if (consumedQueue == null) {
			consumedQueue = new ConsumedQueue<>(queueConsumerCount, Runnable::run, "hyperscience-queue-consumer-%d", logger);
		}
	}
	/**
	 * Clears the field after shutdownNow so that a later initializeStatic can create a fresh
	 * queue.
	 */
	static void shutdownStatic() {
		if (consumedQueue != null) {
			consumedQueue.shutdownNow();
			consumedQueue = null;
		}
	}

	private void initializeAsyncClient() throws IOException {
		if (hsApi == null) {
			HSHost host = new HSHost(hyperscienceConfig.url, hyperscienceConfig.token, 60);
			hsApi = host.connect();
		}
	}
	void initializeForExtraction()throws IOException {
		initializeAsyncClient();
	}
	/**
	 * Connects with a throwaway host built from the profile. Any exception from reading the config
	 * or from connect reaches the caller, which is how a failed check is reported.
	 */
	public static void testAuthenticate(OCRProfile profile) throws Exception {
		HyperscienceConfig config = HyperscienceConfig.getConfigFromProfile(profile);
		HSHost host = new HSHost(config.url, config.token, 60);
		host.connect();
	}

	/**
	 * Runs the blocking submit on the IO executor. An IOException fails the returned future; any
	 * other status, errors included, arrives as a normal Response for the caller to interpret.
	 */
	CompletableFuture<Response<HSApiDTO.SubmissionCreationResult>> createSubmission(String taskId, List<MultipartBody.Part> multipartBody) {
		CompletableFuture<Response<HSApiDTO.SubmissionCreationResult>> cf = new CompletableFuture<>();
		engineConfig.ioBoundExecutor.submit(() -> {
			try {
				Response<HSApiDTO.SubmissionCreationResult> sub = submit(taskId, multipartBody);
				cf.complete(sub);
			} catch (IOException e) {
				logger.error("Submission request error for external id {}", taskId);
				cf.completeExceptionally(e);
			}
		});
		return cf;
	}

	Response<HSApiDTO.SubmissionCreationResult> submit(String taskId, List<MultipartBody.Part> multipartBody) throws IOException {
		logger.info("Submitting request using external id {}", taskId);
		Response<HSApiDTO.SubmissionCreationResult> response = hsApi.createSubmission(multipartBody).execute();
		logger.debug("Request successful for external id {}", taskId);
		return response;
	}

	/**
	 * The first poll waits for the first backoff delay. A 200 with a non-terminal state schedules
	 * the same runnable again. A terminal state fetches the transformed submission and completes
	 * with its body. Any other status, or an IOException, fails the future and ends polling.
	 */
	private CompletableFuture<String> pollForResult(long submissionId) {
		logger.debug("Polling submission id {}", submissionId);
		CompletableFuture<String> cf = new CompletableFuture<>();
		// Counts the polls that found the submission still running.
		Holder<Integer> retriesRef = new Holder<>(0);
		// Lets the runnable reschedule itself, since a lambda cannot refer to the variable it is
		// being assigned to.
		Holder<Runnable> ref = new Holder<>();

		ExpBackoffGen expBackoffGen =
			new ExpBackoffGen.Builder(BASE_POLL_DELAY_MS, MAX_POLL_DELAY_MS)
				.setIgnoreCount(5) // Since we only start having the polintervals exponentially grow after 5 polls
				.expBaseForSteps(30)
				.build();
		Runnable r = () -> {
			try {
				Response<ResponseBody> poll;
				poll = hsApi.getSubmissionById(submissionId, false).execute();
				if (poll.code() == HttpsURLConnection.HTTP_OK) {
					String json;
					// Closing the body through try-with-resources releases the connection before
					// the next poll is scheduled.
					try (ResponseBody body = poll.body()) {
						json = body.string();
					}
					HSApiDTO.State state = getSubmissionState(json);
					if (!state.isTerminal())  {
						int retries = retriesRef.get() + 1;
						retriesRef.set(retries);
						long waitTime = expBackoffGen.getNextDelay();
						logger.debug("New retry wait time: {} ms", waitTime);
						engineConfig.ioBoundExecutor.schedule(ref.get(), waitTime, TimeUnit.MILLISECONDS);
					} else {
						Response<ResponseBody> fullSubmission = getTransformedSubmissionById(submissionId, false);
						if (!fullSubmission.isSuccessful()) {
							// The error body is only closed here. The exception carries the
							// generic other-error code, not the server's text.
							try (ResponseBody body = fullSubmission.errorBody()) {
								cf.completeExceptionally(new HyperscienceException(HSError.hs_other_error));
							}
						} else {
							try (ResponseBody body = fullSubmission.body()) {
								cf.complete(body.string());
							}
						}
					}
				} else {
					try (ResponseBody body = poll.errorBody()) {
						// The ternary is wrapped in parentheses so .descr applies to whichever
						// HSError it picks. The server's error text wins when a body exists;
						// otherwise 404 gives hs_cannot_find and any other code gives
						// hs_other_error.
						String errorMsg = body != null
								? body.string()
								: (poll.code() == 404
									? HSError.hs_cannot_find
									: HSError.hs_other_error)
										.descr;
						cf.completeExceptionally(new HyperscienceException(errorMsg));
					}
				}
			} catch (IOException e) {
				cf.completeExceptionally(e);
			}
		};
		ref.set(r);
		// Even the first status check is delayed, not sent right after submission.
		engineConfig.ioBoundExecutor.schedule(r, expBackoffGen.getNextDelay(), TimeUnit.MILLISECONDS);
		return cf;
	}

	Response<ResponseBody> getTransformedSubmissionById(long id, boolean flat) throws IOException {
		return hsApi.getTransformedSubmissionById(id, flat).execute();
	}

	/**
	 * The queued job opens the document stream and builds the request. The submission itself then
	 * runs on the IO executor, and the returned future completes with the final submission JSON,
	 * or fails with a HyperscienceException or an I/O error.
	 */
	public CompletableFuture<String> sendDocumentForAnalysisAsync(final String taskId, Resource documentRes) throws IOException {
		initializeForExtraction();
		CompletableFuture<String> cf = new CompletableFuture<>();

		consumedQueue.enqueue(() -> {
			List<MultipartBody.Part> multipartBody;
			try {
				multipartBody = createMultipartBody(taskId, documentRes, hyperscienceConfig.machineOnly);
			} catch (IOException e) {
				// createMultipartBody has already closed the stream on this path, so the job only
				// reports the error.
				cf.completeExceptionally(e);
				return;
			}
			// Status 201 means a new submission, 409 means this external id was already submitted,
			// and 400 is a terminal rejection. Any other code is reported as unexpected.
			Runnable r = () -> createSubmission(taskId, multipartBody).thenAcceptAsync(response -> {
					int errCode = response.code();
					boolean success = (errCode == 201);
					boolean alreadyExists = (errCode == 409);
					boolean isTerminalErr = (errCode == 400);
					if (isTerminalErr) {
						try (ResponseBody errorBody = response.errorBody()) {
							// The body is read with exceptions suppressed, so a failed read yields
							// fallback text instead of an exception inside the callback.
							String errorMsg = errorBody != null
								? Errors.suppress().getWithDefault(errorBody::string, "Failed to retrieve error description")
								: HSError.hs_terminal_error.descr;

							logger.error("Terminal error: {}", errorMsg);
							cf.completeExceptionally(new HyperscienceException(errorMsg));
						}
					} else if (alreadyExists || success) {
						long submissionId;
						if (alreadyExists) {
							logger.info("External id {} has already been submitted to the engine.", taskId);
							try (ResponseBody errorBody = response.errorBody()) {
								if (errorBody != null) {
									// The existing submission id is read from the JSON error body
									String error = Errors.suppress().getWithDefault(errorBody::string, null);
									submissionId = error == null
											? -1L
											: (long) Double.parseDouble(HSHost.gson().fromJson(error, Map.class).get(SUBMISSION_ID).toString());
									if (submissionId > -1L) {
										logger.info("Using submission id {}", submissionId);
									} else {
										logger.error("Submission already exists but submission id could not be found in error body {}", error);
										cf.completeExceptionally(new HyperscienceException(HSError.hs_cannot_find));
										return;
									}
								} else {
									logger.error("Submission already exists but no error body available in response. Cannot retrieve existing submission id.");
									cf.completeExceptionally(new HyperscienceException(HSError.hs_cannot_find));
									return;
								}
							}
						} else {
							logger.info("Successfully submitted document for extraction using the task id {} as external id", taskId);
							HSApiDTO.SubmissionCreationResult result = response.body();
							submissionId = result.submission_id;
							logger.info("The submission id is {}", submissionId);
						}

						// Polling begins only once a submission id is known, whether it is new or
						// reused.
						CompletableFuture<String> jsonResult = pollForResult(submissionId);

						jsonResult.thenAcceptAsync(json -> {
							// Check whether the submission ended in failure
							HSApiDTO.State state = getSubmissionState(json);
							if (state == HSApiDTO.State.failed)  {
								logger.error("Polling failed for task {}", taskId);
								logger.error("JSON Error Response: " + json);
								cf.completeExceptionally(new HyperscienceException(HSError.hs_terminal_error));
							} else {
								cf.complete(json);
							}
						}).exceptionally((err) -> {
							cf.completeExceptionally(err);
							return null;
						});
					} else {
						logger.error("Unexpected error code {} during document submission process (external_id={})", errCode, taskId);
						try (ResponseBody errorBody = response.errorBody()) {
							String errMsg = String.format("%s, errorBody=%s", response.message(), response.errorBody() != null
								? Errors.suppress().getWithDefault(errorBody::string, "Failed to retrieve error description")
								: "[no error description]");
							cf.completeExceptionally(new HyperscienceException(errMsg));
						}
					}

			}).whenComplete((unused, ex) -> {
				if (ex != null) {
					cf.completeExceptionally(ex);
				}
			});
			try {
				// A rejected submit, for example once the executor is shut down, fails the
				// caller's future instead of being lost inside the queue job.
				engineConfig.ioBoundExecutor.submit(r);
			} catch (RejectedExecutionException rejex) {
				cf.completeExceptionally(rejex);
			}
		});
		return cf;
	}

	/**
	 * Accepts exactly one file and its page renditions. The JSON is converted on the CPU executor,
	 * and engineConfig flags decide whether raw, entity and OCR outputs are included. With a
	 * results directory, outputs are saved as resources; without one, entity and OCR data travel
	 * in memory.
	 */
	@Override
	public MultiCancelCompletableFuture<IntelligentExtractionResults> extractEntitiesForDocument(String taskId,
	                                                                                             List<Pair<Resource, List<RenditionInfo>>> filePairs,
	                                                                                             DirResource resultsDir) throws IOException {
		logger.info("Start extracting document entities using taskId={}", taskId);

		if (filePairs.isEmpty()) {
			throw new IllegalArgumentException("No files were provided for extraction");
		} else if (filePairs.size() > 1) {
			throw new UnsupportedOperationException(
					String.format("The %s engine does not yet support multiple file extraction", getClass().getName()));
		}
		initializeForExtraction();

		Resource documentRes = filePairs.get(0).getA();
		List<RenditionInfo> pageRendInfos = filePairs.get(0).getB();

		return MultiCancelCompletableFuture.create(
			sendDocumentForAnalysisAsync(taskId, documentRes)
				.thenApplyAsync(json -> {
					final OCRDTO.HSResult hsResult = HSHost.gson().fromJson(json, OCRDTO.HSResult.class);
					final HSEntityConverter converter = new HSEntityConverter(hsResult, pageRendInfos);
					final IntelligentExtractionResults.Builder b = new IntelligentExtractionResults.Builder();

					final boolean serializeResults = resultsDir != null;
					try {
					// The raw response is kept only when results are being saved; the in-memory
					// mode never carries it.
					if (serializeResults && engineConfig.includeResponse) {
						logger.debug("Including raw response in results");
						final Pair<Resource, String> pair = IntelligentExtractionEngine.saveDataAsResource(resultsDir, json);
						b.addRawResponse().setResource(pair.getA()).setResultUuid(pair.getB());
					}
					} catch (IOException e) {
						// Checked exceptions are wrapped because the lambda cannot throw them.
						// Either way the returned future completes exceptionally.
						throw new UncheckedIOException(e);
					}
					// Hashes follow the order of pageRendInfos, so an index into this list matches
					// a rendition index.
					final List<String> imgHashes = pageRendInfos.stream().map(RenditionInfo::getMd5Hash).collect(Collectors.toList());
					if (engineConfig.includeEntityData) {
						try {
							final EntityExtractionData extractionData = converter.getExtractionResult();
							extractionData.addPageImageHashes(imgHashes);
							final IntelligentExtractionResults.Builder.EntityBuilder entityBuilder = b.addEntityResult();
							if (serializeResults) {
								logger.debug("Will be serializing the entity results");
								final Pair<Resource, String> resPair = IntelligentExtractionEngine.saveDataAsResource(resultsDir, extractionData);
								entityBuilder.setResource(resPair.getA());
								entityBuilder.setResultUuid(resPair.getB());
							} else {
								logger.debug("Will be sending the entity results in memory");
								entityBuilder.setExtractionData(extractionData);
							}
						} catch (IOException e) {
							throw new UncheckedIOException(e);
						} catch (HyperscienceException e) {
							throw new RuntimeException(e);
						}
					}

					if (engineConfig.includeOCRData) {
						// Get the list of pages.
						List<OCRDTO.Page> pages;
						// Pages inside documents take precedence; unassigned pages are used only
						// when there are no documents.
						if (hsResult.documents != null && !hsResult.documents.isEmpty()) {
							pages = hsResult.documents.stream().flatMap(doc -> doc.pages.stream()).collect(Collectors.toList());
						} else if (hsResult.unassigned_pages != null && !hsResult.unassigned_pages.isEmpty()) {
							pages = hsResult.unassigned_pages;
						} else {
							throw new RuntimeException(new OcrException("Engine result has empty lists for both documents and unassigned pages field."));
						}
						// Convert each page to OcrPageInfo
						pages.forEach((page) -> {
							try {
								// file_page_number is 1-based. For example, page 3 maps to index 2
								// in both pageRendInfos and imgHashes, and 2 is the page number
								// recorded on the OCR result.
								final int pgIdx = page.file_page_number - 1;
								OcrPageInfo opi = null;
								try {
									opi = HSOcrConverter.convert(page, pageRendInfos.get(pgIdx));
								} catch (OcrException convErr) {
									// Wrapped again so the message names the zero-based page index
									// that failed.
									throw new OcrException(String.format("Error converting page %d: %s",
										pgIdx, convErr), convErr);
								}
								OcrPage ocrPage = opi.getOcrPage();
								ocrPage.setSourceImgHash(imgHashes.get(pgIdx));
								final IntelligentExtractionResults.Builder.OCRBuilder ocrBuilder =
									b.addOCRResult().setPageNum(pgIdx).setRotation(opi.getImageRotation());
								if (serializeResults) {
									logger.debug("Will be serializing the OCR results for taskId={}", taskId);
									final Pair<Resource, String> ocrResPair =
										IntelligentExtractionEngine.saveDataAsResource(resultsDir, ocrPage);
									ocrBuilder.setResource(ocrResPair.getA());
									ocrBuilder.setResultUuid(ocrResPair.getB());
								} else {
									logger.debug("Will be sending the OCR results in memory");
									ocrBuilder.setOcrPage(ocrPage);
								}
							} catch (OcrException ocrErr) {
								throw new RuntimeException(ocrErr);
							} catch (IOException ioErr) {
								throw new UncheckedIOException(ioErr);
							}
						});
					}
					return b.build();
				}, engineConfig.cpuBoundExecutor));
	}

	private void registerMBean() {
		throw new UnsupportedOperationException("Method not yet supported");
	}

	private void removeMBean() {
		throw new UnsupportedOperationException("Method not yet supported");
	}
	/**
	 * The engine declares no limits: maximum dimensions, pixel count and file size return the
	 * largest values, and the minimum dimension is 0x0.
	 */
	public boolean hasDimensionLimitations() {
		return false;
	}

	public RecognitionEngine getRecognitionEngine() {
		return RecognitionEngine.HYPERSCIENCE;
	}

	public Dimension getMaxDimensions() {
		return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
	}

	public Dimension getMinDimensions() {
		return new Dimension(0, 0);
	}

	public boolean hasPixelLimitations() {
		return false;
	}

	public long getMaxPixelCount() {
		return Long.MAX_VALUE;
	}

	public long getMaxFileSize() {
		return Long.MAX_VALUE;
	}

	public boolean supportsReattach() {
		return false;
	}

	/**
	 * Only logs. The shared static queue is left running until shutdownStatic is called.
	 */
	public void close() {
		logger.info("Shutting down");
	}

	/**
	 * Only records the id in cancelledTasks; in-flight requests and polls are not touched here.
	 */
	public void cancelTask(String taskId) {
		cancelledTasks.add(taskId);
	}

	/**
	 * Streams the document from the open InputStream instead of loading it into memory.
	 */
	private RequestBody createFileBody(final MediaType mediaType, final InputStream inputStream) {
		return new RequestBody() {
			@Override
			public MediaType contentType() {
				return mediaType;
			}

			@Override
			public long contentLength() {
				// The total size of the stream is not known in advance, so the length is reported
				// as unknown.
				return -1L;
			}

			@Override
			public void writeTo(BufferedSink sink) throws IOException {
				try {
					// Copies in 1 MiB chunks and flushes after each one, so data reaches the
					// connection as it is read.
					byte[] buf = new byte[1024 * 1024];
					int count;
					while ((count = inputStream.read(buf)) != -1) {
						sink.write(buf, 0, count);
						sink.flush();
					}
				} finally {
					// Close the stream and the sink shortly after writing has finished
					engineConfig.ioBoundExecutor.schedule(() -> {
						SafeMethods.close(inputStream);
						SafeMethods.close(sink);
					}, 50, TimeUnit.MILLISECONDS);
				}
			}
		};
	}

	/**
	 * Builds the parts in this order: the document; the task id as external_id, which is what
	 * makes a resubmission come back as 409; the machine_only flag; flow_uuid when configured; and
	 * FPT Only metadata when OCR data is wanted without entity data.
	 */
	List<MultipartBody.Part> createMultipartBody(String taskId, Resource documentRes, boolean machineOnly) throws IOException {
		List<MultipartBody.Part> parts = new ArrayList<>();

		InputStream in = null;
		try {
			in = documentRes.getInputStream();
			RequestBody fileBody = createFileBody(MediaType.parse(documentRes.getFileType().getMimeType().getValue()), in);
			parts.add(MultipartBody.Part.createFormData(DOCUMENT_PARAM, documentRes.getName(), fileBody));
			parts.add(MultipartBody.Part.createFormData(EXTERNAL_ID, "", RequestBody.create(MultipartBody.FORM, taskId)));
			parts.add(MultipartBody.Part.createFormData(MACHINE_ONLY, "", RequestBody.create(MultipartBody.FORM, "" + machineOnly)));
			if(!StringUtils.nullOrEmpty(hyperscienceConfig.flowUuid)) {
				parts.add(MultipartBody.Part.createFormData(FLOW_UUID, "", RequestBody.create(MultipartBody.FORM, "" + hyperscienceConfig.flowUuid)));
			}
			if (engineConfig.includeOCRData && !engineConfig.includeEntityData) {
				logger.debug("Adding 'FPT Only' flag to request metadata");
				parts.add(MultipartBody.Part.createFormData(METADATA, "",
					RequestBody.create(MultipartBody.FORM, "{\"type\": \"FPT Only\"}")));
			}
			return parts;
		} catch (Exception e) {
			SafeMethods.close(in);
			throw e;
		}
	}

	/**
	 * Enum.valueOf throws IllegalArgumentException for a state name the enum lacks.
	 */
	private static HSApiDTO.State getSubmissionState(String jsonResponse) {
		OCRDTO.HSResult o = OCRDTO.deserialize(jsonResponse);
		return HSApiDTO.State.valueOf(o.state);
	}

	/**
	 * Fills in both config fields of a new engine from an OCR profile, using the executors and
	 * retry settings inherited from the base builder.
	 */
	public static class Builder extends IntelligentExtractionEngine.Builder<HyperscienceExtractionEngine> {
		public Builder(final OCRProfile profile) {
			super(profile);
		}

		@Override
		public HyperscienceExtractionEngine build() {
			final HyperscienceExtractionEngine engine = new HyperscienceExtractionEngine();
			if (profile == null) {
				throw new IllegalStateException("Building the engine requires a non-null profile.");
			}

			engine.hyperscienceConfig = HyperscienceConfig.getConfigFromProfile(profile);
			engine.engineConfig = new ExternalEngineConfig(profile.isIncludesEntities(), profile.isIncludesOcr(),
					profile.isIncludesResponse(), ioExecutor, cpuExecutor, maxRetryCount, retryTimeWait);

			// The executor and queue check applies only to intelligent profiles, and is skipped
			// when onlySynchronousOCR is set.
			if (profile.isIntelligent()) {
				if (!onlySynchronousOCR && !engine.engineConfig.checkEngineSetupForExtraction()) {
					throw new IllegalArgumentException("Engine configuration using bucket must provide a queue consumer count and both IO and CPU bound executors");
				}
			}
			logger.info("Creating engine with the config url={}, flowUuid={}, includeOCRData={}, includeResponse={}",
					engine.hyperscienceConfig.url,
					engine.hyperscienceConfig.flowUuid,
					engine.engineConfig.includeOCRData,
					engine.engineConfig.includeResponse);
			return engine;
		}
	}
}
