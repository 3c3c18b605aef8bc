/*
 * Sends documents to the Azure Document Analysis service, either for content recognition (OCR) or
 * for prebuilt-model entity extraction, and turns the results into OCR pages and extraction data.
 * Work enters through sendDocumentForAnalysis, which puts a job on a static ConsumedQueue shared
 * by every instance. That job picks the OCR path in callOCRAPI or the retrying sync/async
 * extraction path, which runs on the configured I/O executor and reschedules itself through
 * retryOnError. extractEntitiesForDocument then converts the AnalyzeResult on the CPU executor,
 * either saving raw JSON, per-page OCR and entity data into a results directory or keeping them in
 * memory. Cancellation works through a shared set of task ids checked before each attempt;
 * initializeStatic must run before any submission, and instances must come from Builder so their
 * configs are set.
 */
package daltetec.microsoft;

import com.azure.ai.formrecognizer.documentanalysis.DocumentAnalysisAsyncClient;
import com.azure.ai.formrecognizer.documentanalysis.DocumentAnalysisClient;
import com.azure.ai.formrecognizer.documentanalysis.DocumentAnalysisClientBuilder;
import com.azure.ai.formrecognizer.documentanalysis.models.AnalyzeDocumentOptions;
import com.azure.ai.formrecognizer.documentanalysis.models.AnalyzeResult;
import com.azure.ai.formrecognizer.documentanalysis.models.AnalyzedDocument;
import com.azure.ai.formrecognizer.documentanalysis.models.DocumentAnalysisFeature;
import com.azure.ai.formrecognizer.documentanalysis.models.DocumentLine;
import com.azure.ai.formrecognizer.documentanalysis.models.DocumentPage;
import com.azure.ai.formrecognizer.documentanalysis.models.DocumentPageLengthUnit;
import com.azure.ai.formrecognizer.documentanalysis.models.OperationResult;
import com.azure.core.credential.AzureKeyCredential;
import com.azure.core.exception.AzureException;
import com.azure.core.exception.HttpResponseException;
import com.azure.core.http.HttpResponse;
import com.azure.core.models.ResponseError;
import com.azure.core.util.BinaryData;
import com.azure.core.util.Context;
import com.azure.core.util.FluxUtil;
import com.azure.core.util.polling.AsyncPollResponse;
import com.azure.core.util.polling.LongRunningOperationStatus;
import com.azure.core.util.polling.PollResponse;
import com.azure.core.util.polling.PollerFlux;
import com.azure.core.util.polling.SyncPoller;
import com.azure.core.util.serializer.JacksonAdapter;
import com.azure.core.util.serializer.SerializerEncoding;
import com.fasterxml.jackson.annotation.JsonFilter;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.FilterProvider;
import com.fasterxml.jackson.databind.ser.impl.SimpleBeanPropertyFilter;
import com.fasterxml.jackson.databind.ser.impl.SimpleFilterProvider;
import com.miriria.tc.model.object.RecognitionEngine;
import com.miriria.tc.model.object.RenditionInfo;

import java.awt.Dimension;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.function.BiConsumer;
import java.util.logging.Level;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import reactor.core.publisher.Flux;
import reactor.core.publisher.SignalType;
import reactor.util.Loggers;

import scanclient.model.index.OCRProfile;
import scanclient.util.Holder;
import scanclient.util.ImageUtils;
import scanclient.util.Pair;

import daltetec.async.ICompletableFuture;
import daltetec.async.MultiCancelCompletableFuture;
import daltetec.concurrent.ConsumedQueue;
import daltetec.concurrent.ExternalEngineConfig;
import daltetec.extract.AzureFormRecognizerPrebuiltModel;
import daltetec.extract.ExternalOcrEngine;
import daltetec.extract.IntelligentExtractionEngine;
import daltetec.extract.IntelligentExtractionResults;
import daltetec.extract.OcrException;
import daltetec.microsoft.dto.MicrosoftOcrReadResult;
import daltetec.model.extraction.EntityExtractionData;
import daltetec.model.ocr.OcrPage;
import daltetec.model.ocr.OcrPageInfo;
import com.diffplug.common.base.Errors;
import daltetec.util.SafeMethods;
import com.diffplug.common.base.Throwing;
import com.miriria.resources.DirResource;
import com.miriria.resources.Resource;

/**
 * Both service clients are created lazily on first need and then reused, so one instance holds at
 * most one synchronous and one asynchronous client.
 */
public class MicrosoftExtractionEngine implements IntelligentExtractionEngine, ExternalOcrEngine {

   private static final Logger logger = LogManager.getLogger(MicrosoftExtractionEngine.class);

   /**
    * Ids added by cancelTask; every check removes the id, so a cancel is consumed by the first
    * checkpoint that sees it and a later task with the same id runs normally. The set is
    * synchronized because queue consumers, executor threads and reactor callbacks all touch it.
    */
   private final Set<String> cancelledTasks = Collections.synchronizedSet(new HashSet<>());
   private MicrosoftEngineConfig microsoftConfig;
   private ExternalEngineConfig engineConfig;
   /**
    * Shared by all engine instances; it is null until initializeStatic and again after
    * shutdownStatic, and sendDocumentForAnalysis needs it to be set.
    */
   private static ConsumedQueue<Runnable> consumedQueue;
   private DocumentAnalysisAsyncClient clientAsync = null;
   private DocumentAnalysisClient clientSync = null;

   /**
    * Builds the queue only the first time; later calls keep the existing queue and its consumer
    * count whatever count they pass. Each consumer simply runs the queued Runnable.
    */
   static void initializeStatic(int queueConsumerCount) {
      if (consumedQueue == null) {
         consumedQueue = new ConsumedQueue<>(queueConsumerCount, Runnable::run, "formrec-queue-consumer-%d", logger);
      }
   }

   /**
    * Stops the consumers at once and clears the field so a later initializeStatic builds a fresh
    * queue.
    */
   static void shutdownStatic() {
      if (consumedQueue != null) {
         consumedQueue.shutdownNow();
         consumedQueue = null;
      }
   }

   /**
    * Key and host are read from microsoftConfig, so the Builder must have set it before the first
    * submission.
    */
   private void initializeAsyncClient() {
      if (clientAsync != null) {
         logger.trace("Skip asynchronous client initialization since already available.");
         return;
      }
      logger.trace("Initializing {}", DocumentAnalysisAsyncClient.class.getName());
      this.clientAsync = new DocumentAnalysisClientBuilder()
            .credential(new AzureKeyCredential(this.microsoftConfig.getKey()))
            .endpoint(this.microsoftConfig.getHost())
            .buildAsyncClient();
      logger.trace("{} initialized", DocumentAnalysisAsyncClient.class.getName());
   }

   private void initializeSyncClient() {
      if (clientSync != null) {
         logger.trace("Skip synchronous client initialization since already available.");
         return;
      }
      logger.trace("Initializing {}", DocumentAnalysisClient.class.getName());
      this.clientSync = new DocumentAnalysisClientBuilder()
            .credential(new AzureKeyCredential(microsoftConfig.getKey()))
            .endpoint(microsoftConfig.getHost())
            .buildClient();
      logger.trace("{} initialized", DocumentAnalysisClient.class.getName());
   }

   /**
    * Extraction only needs the client matching the chosen mode.
    */
   private void initializeForExtraction(boolean async) {
      if (async) {
         initializeAsyncClient();
      } else {
         initializeSyncClient();
      }
   }

   /**
    * Makes sure both clients exist, so OCR can run in either mode afterwards.
    */
   private void initializeForOCR() {
      // We need all
      initializeSyncClient();
      initializeAsyncClient();
   }

   /**
    * Checks credentials by starting an analysis of an empty document with a client built directly
    * from the profile. Only an HTTP 401 is turned into an AzureException carrying the service's
    * error message; any other Azure error, or no error at all, returns normally, while non-Azure
    * exceptions propagate unchanged.
    */
   public static void testAuthenticate(OCRProfile profile) {
      MicrosoftEngineConfig config = MicrosoftEngineConfig.getConfigFromProfile(profile);
      DocumentAnalysisClient client = new DocumentAnalysisClientBuilder()
            .credential(new AzureKeyCredential(config.getKey()))
            .endpoint(config.getHost())
            .buildClient();
      try {
         client.beginAnalyzeDocument(
               config.getModelId(), streamToBinData(new ByteArrayInputStream(new byte[0]), 0),
               new AnalyzeDocumentOptions(), Context.NONE
         );

      } catch (Exception e) {

         if (e instanceof AzureException) {
            if (e instanceof HttpResponseException) {

               HttpResponse response = ((HttpResponseException) e).getResponse();
               int statusCode = response.getStatusCode();
               if (statusCode == 401) {
                  // Reads the message from the ResponseError held as the exception's value; the
                  // cast expects that value type.
                  String errorMsg = Errors.rethrow().wrap(
                        () -> ((ResponseError) ((HttpResponseException) e).getValue()).getMessage()
                  ).get();
                  throw new AzureException(errorMsg);
               }
            }
            // Other Azure errors are not treated as authentication failures
         } else {
            throw e;
         }

      }
   }

   /**
    * The declared length travels with the stream; the stream itself is only read when the request
    * is sent.
    */
   private static BinaryData streamToBinData(InputStream inputStream, long contentLength) {
      return BinaryData.fromStream(inputStream, contentLength);
   }

   private static Flux<ByteBuffer> streamToProperFlux(InputStream inputStream) {
      return FluxUtil.toFluxByteBuffer(inputStream).replay().autoConnect();
   }

   /**
    * Only accepts the OCR model; any other model throws IllegalStateException directly instead of
    * through the future. A failure to open the stream, and in sync mode any analysis error, is
    * delivered through the returned future. There are no retries here. In sync mode the future is
    * already complete when returned; in async mode it completes when polling reaches the final
    * result.
    */
   private CompletableFuture<AnalyzeResult> callOCRAPI(
         Throwing.Supplier<InputStream> inputStreamSupp,
         long contentLength,
         AnalyzeDocumentOptions opts,
         boolean async
   ) {
      if (microsoftConfig.getModel() != AzureFormRecognizerPrebuiltModel.OCR) {
         logger.error("Incompatible engine configuration " + microsoftConfig.getModel().name());
         throw new IllegalStateException("Engine not configured for Content Recognition (OCR)");
      }

      CompletableFuture<AnalyzeResult> cf = new CompletableFuture<>();

      InputStream inputStream;
      try {
         inputStream = inputStreamSupp.get();
      } catch (Throwable e) {
         logger.error("Failed to open InputStream to resource");
         cf.completeExceptionally(e);
         return cf; // don't throw, just complete the future
      }
      if (async) {
         PollerFlux<OperationResult, AnalyzeResult> pollerFlux = clientAsync.beginAnalyzeDocument(
               microsoftConfig.getModelId(),
               streamToBinData(inputStream, contentLength),
               opts
         );

         // Logs subscribe, complete and error signals at INFO, takes the final result from the
         // poll responses and completes the future; nothing is sent until subscribe is called.
         pollerFlux.log(
               Loggers.getLogger(MicrosoftExtractionEngine.class),
               Level.INFO, false,
               SignalType.ON_SUBSCRIBE, SignalType.ON_COMPLETE, SignalType.ON_ERROR
         ).flatMap(AsyncPollResponse::getFinalResult).doOnError(cf::completeExceptionally).subscribe(cf::complete);
         return cf;

      } else {
         try {
            SyncPoller<OperationResult, AnalyzeResult> syncPoller = clientSync.beginAnalyzeDocument(
                  microsoftConfig.getModelId(),
                  streamToBinData(inputStream, contentLength),
                  opts,
                  Context.NONE
            );
            // Blocks the calling thread until the service reports a final result or throws.
            AnalyzeResult finalResult = syncPoller.getFinalResult();
            cf.complete(finalResult);
            return cf;
         } catch (Exception e) {
            cf.completeExceptionally(e);
            return cf;
         }
      }


   }

   /**
    * Runs each blocking attempt on the I/O executor. The attempt Runnable is kept in rRef so
    * retryOnError can reschedule exactly the same work, and remainingRetries starts at
    * maxRetryCount and is shared by all attempts of this task. Every attempt calls the supplier
    * again, which reopens the resource stream.
    */
   private CompletableFuture<AnalyzeResult> sendDocumentForAnalysisSync(
         final String taskId,
         Throwing.Supplier<InputStream> fileStreamSupp,
         long contentLength
   ) {
      initializeSyncClient();
      logger.debug("Sending task {} for synchronous analysis", taskId);
      CompletableFuture<AnalyzeResult> cf = new CompletableFuture<>();
      final Holder<Integer> remainingRetries = new Holder<>(engineConfig.maxRetryCount);

      // A lambda cannot refer to itself, so it reaches itself through this holder, filled in right
      // after creation.
      final Holder<Runnable> rRef = new Holder<>();
      final Runnable r = () -> {
         try {
            // Checked at the start of every attempt, retries included, so a cancel stops the next
            // retry before it calls the service.
            if (cancelledTasks.remove(taskId)) {
               logger.debug("Task {} is cancelled, will not send for analysis", taskId);
               cf.cancel(true);
               return;
            }
            InputStream inputStream;
            try {
               inputStream = fileStreamSupp.get();
            } catch (Throwable e) {
               logger.error("Failed to open InputStream to resource");
               cf.completeExceptionally(e);
               return; // don't throw, just complete the future
            }
            SyncPoller<OperationResult, AnalyzeResult> syncPoller = clientSync.beginAnalyzeDocument(
                  microsoftConfig.getModelId(),
                  streamToBinData(inputStream, contentLength),
                  getOptionsForModel(microsoftConfig.getModel()),
                  Context.NONE
            );

            // Waits at most five minutes; a FAILED status goes to the retry path, and any other
            // status is passed to getFinalResult.
            PollResponse<OperationResult> response = syncPoller.waitForCompletion(Duration.ofMinutes(5));
            if (response.getStatus() == LongRunningOperationStatus.FAILED) {
               Throwable error = null;
               try {
                  // Reading the final result of a failed operation throws, and the error is kept
                  // so retryOnError can inspect its message; if nothing is thrown, error stays
                  // null, which retryOnError treats as retryable.
                  syncPoller.getFinalResult();
               } catch (Throwable e) {
                  error = e;
               }
               retryOnError(taskId, cf, error, remainingRetries, rRef.get());

            } else {
               cf.complete(syncPoller.getFinalResult());
            }

         } catch (Throwable t) {
            // Any other failure, including one thrown while reading a successful result, ends the
            // task without a retry.
            cf.completeExceptionally(t);
         }
      };
      rRef.set(r);

      // A zero delay runs the first attempt as soon as an executor thread is free.
      try {
         engineConfig.ioBoundExecutor.schedule(r, 0, TimeUnit.MILLISECONDS);
      } catch (RejectedExecutionException rejex) {
         cf.completeExceptionally(rejex);
      }

      return cf;
   }

   /**
    * The attempt only starts the operation on the I/O executor; the result and any error arrive
    * later on reactor threads. Errors from the pipeline go to retryOnError, which may reschedule
    * the same Runnable. This path relies on sendDocumentForAnalysis having created the async
    * client first.
    */
   private CompletableFuture<AnalyzeResult> sendDocumentForAnalysisAsync(
         final String taskId,
         Throwing.Supplier<InputStream> fileStreamSupp,
         long contentLength
   ) {
      logger.debug("Sending task {} for asynchronous analysis", taskId);
      CompletableFuture<AnalyzeResult> cf = new CompletableFuture<>();
      final Holder<Integer> remainingRetries = new Holder<>(engineConfig.maxRetryCount);

      try {

         final Holder<Runnable> rRef = new Holder<>();
         final Runnable r = () -> {
            try {
               if (cancelledTasks.remove(taskId)) {
                  logger.debug("Task {} is cancelled, will not send for analysis", taskId);
                  cf.cancel(true);
                  return;
               }
               InputStream inputStream;
               try {
                  inputStream = fileStreamSupp.get();
               } catch (Throwable e) {
                  logger.error("Failed to open InputStream to resource");
                  cf.completeExceptionally(e);
                  return; // don't throw, just complete the future
               }
               clientAsync.beginAnalyzeDocument(
                               microsoftConfig.getModelId(),
                               streamToBinData(inputStream, contentLength),
                               getOptionsForModel(microsoftConfig.getModel())
                         ).log(
                               Loggers.getLogger(MicrosoftExtractionEngine.class),
                               Level.INFO, false,
                               SignalType.ON_SUBSCRIBE, SignalType.ON_COMPLETE, SignalType.ON_ERROR
                         ).flatMap(AsyncPollResponse::getFinalResult)
                         .doOnError(error -> retryOnError(taskId, cf, error, remainingRetries, rRef.get()))
                         .subscribe(cf::complete);
            } catch (Exception e) {
               logger.error(
                     "Exception thrown during preparation for calling the engine for task {}. Will terminate the attempt.",
                     taskId);
               // Errors thrown while building the request end the task at once, without a retry.
               cf.completeExceptionally(e);
            }
         };
         rRef.set(r);
         // Scheduling can throw RejectedExecutionException once the executor is shut down; the
         // catch below turns that into a failed future.
         engineConfig.ioBoundExecutor.schedule(r, 0, TimeUnit.MILLISECONDS);
      } catch (Exception e) {
         logger.error("Unable to transform stream to flux or post it for I/O execution");
         cf.completeExceptionally(e);
      }

      return cf;
   }

   /**
    * Returns at once while the job waits on the shared queue. The job blocks its consumer thread
    * on cf.get until the result is in, so the queue's consumer count bounds how many documents are
    * in flight: with two consumers and five submissions, the third starts only after one of the
    * first two futures completes. A cancel seen when the job starts cancels cf without calling the
    * service.
    */
   public CompletableFuture<AnalyzeResult> sendDocumentForAnalysis(
         final String taskId,
         final Resource documentRes,
         boolean async
   ) {
      initializeForExtraction(async);
      CompletableFuture<AnalyzeResult> cf = new CompletableFuture<>();

      consumedQueue.enqueue(() -> {
         if (cancelledTasks.remove(taskId)) {
            logger.debug("Task {} is cancelled, will not send for analysis", taskId);
            cf.cancel(true);
            return;
         }

         Holder<InputStream> streamPointer = new Holder<>();
         // Each call closes the previously opened stream and opens a fresh one
         Throwing.Supplier<InputStream> streamSupplier = () -> {
            try {
               if (streamPointer.get() != null) {
                  streamPointer.get().close();
               }
               streamPointer.set(documentRes.getInputStream());
               return streamPointer.get();
            } catch (Throwable ex) {
               // Lets a checked exception leave the supplier unchanged; the throw keyword makes
               // the compiler see that this path never returns.
               throw rethrowUnchecked(ex);
            }
         };

         // Closes the last opened stream once cf has any outcome: a result, a failure or a
         // cancellation.
         cf.whenComplete((result, exc) -> SafeMethods.close(streamPointer.get()));

         CompletableFuture<AnalyzeResult> futureResponse;
         // The OCR model uses callOCRAPI with default options and no retry; every other model uses
         // the retrying paths with model-specific options.
         if (microsoftConfig.getModel() == AzureFormRecognizerPrebuiltModel.OCR) {
            logger.debug("Sending task {} for OCR", taskId);
            futureResponse = callOCRAPI(streamSupplier, documentRes.length(), new AnalyzeDocumentOptions(), async);
         } else {
            futureResponse = async ?
                             sendDocumentForAnalysisAsync(taskId, streamSupplier, documentRes.length()) :
                             sendDocumentForAnalysisSync(taskId, streamSupplier, documentRes.length());
         }
         // Copies the inner outcome into cf on the common pool rather than on a reactor or
         // executor thread; if cf was already cancelled, these calls have no effect.
         futureResponse.whenCompleteAsync((result, exc) -> {
            if (result != null) {
               cf.complete(result);
            } else {
               cf.completeExceptionally(exc);
            }
         });

         try {
            // Only blocks the consumer until cf is done; failures and cancellation are ignored
            // here because callers see them through cf.
            cf.get();
         } catch (Exception ignored) {
            // Only waits for completion; the outcome is delivered through cf
         }
      });
      return cf;

   }

   /**
    * Documents with more than three rendition entries use the async path: four pages go async,
    * three go sync. Conversion runs on the CPU-bound executor. pageRendInfos is indexed by the
    * service's page number minus one, so it needs an entry for every page the service returns.
    */
   public ICompletableFuture<IntelligentExtractionResults> extractEntitiesForDocument(
         String taskId, List<Pair<Resource, List<RenditionInfo>>> filePairs, DirResource resultsDir) {

      logger.info("Start extracting document entities with taskId={}", taskId);
      // Exactly one document (with its page renditions) per call.
      if (filePairs.isEmpty()) {
         throw new IllegalArgumentException("No files were provided for extraction");
      } else if (filePairs.size() > 1) {
         throw new UnsupportedOperationException(
               String.format("The %s engine does not yet support multiple file extraction", getClass().getName()));
      }
      Resource documentRes = filePairs.get(0).getA();
      List<RenditionInfo> pageRendInfos = filePairs.get(0).getB();
      boolean ocrModel = microsoftConfig.getModel() == AzureFormRecognizerPrebuiltModel.OCR;
      boolean async = pageRendInfos.size() > 3;
      String res = null;

      return MultiCancelCompletableFuture.create(sendDocumentForAnalysis(taskId, documentRes, async).thenApplyAsync(
            result -> {
               try {
                  boolean serializeResults = resultsDir != null;

                  IntelligentExtractionResults.Builder b = new IntelligentExtractionResults.Builder();
                  if (serializeResults && engineConfig.includeResponse) {
                     logger.debug("Including raw response in results");
                     // The raw response is written as JSON with the "pageWords" property left out
                     // of every DocumentLine.
                     String jsonData = new JacksonAdapter(filterWordsFromLines()).serialize(result, SerializerEncoding.JSON);
                     Pair<Resource, String> pair = IntelligentExtractionEngine.saveDataAsResource(resultsDir, jsonData);
                     b.addRawResponse().setResource(pair.getA()).setResultUuid(pair.getB());
                  }

                  // OCR pages are produced when the profile asks for OCR data or when the model
                  // itself is OCR.
                  if (engineConfig.includeOCRData || ocrModel) {

                     for (DocumentPage formPage : result.getPages()) {
                        int pgIdx = formPage.getPageNumber() - 1;
                        double dpiX = pageRendInfos.get(pgIdx).getDpiX();
                        double dpiY = pageRendInfos.get(pgIdx).getDpiY();
                        // Inch sizes are multiplied by the rendition DPI to get pixels, other
                        // units are used as given, and the cast truncates: 8.5 inches at 300 DPI
                        // gives 2550.
                        int width = (int) (formPage.getUnit() == DocumentPageLengthUnit.INCH ? (formPage.getWidth().floatValue() * dpiX) : formPage.getWidth().floatValue());
                        int height = (int) (formPage.getUnit() == DocumentPageLengthUnit.INCH ? (formPage.getHeight().floatValue() * dpiY) : formPage.getHeight().floatValue());
                        OcrPageInfo opi = ConverterV3.convert(
                              new MicrosoftOcrReadResult(formPage, dpiX, dpiY),
                              width,
                              height,
                              dpiX,
                              dpiY
                        );
                        OcrPage ocrPage = opi.getOcrPage();


                        // Results use zero-based page numbers while the service numbers pages from
                        // one.
                        IntelligentExtractionResults.Builder.OCRBuilder ocrBuilder = b
                              .addOCRResult()
                              .setPageNum(formPage.getPageNumber() - 1)
                              .setRotation(opi.getImageRotation());

                        // With a results directory the page is saved as a resource and referenced
                        // by its id; without one, the page object is kept in the results.
                        if (serializeResults) {
                           Pair<Resource, String> resPair = IntelligentExtractionEngine.saveDataAsResource(resultsDir, ocrPage);
                           ocrBuilder.setResource(resPair.getA());
                           ocrBuilder.setResultUuid(resPair.getB());
                        } else {
                           ocrBuilder.setOcrPage(ocrPage);
                        }
                     }
                  }


                  // Entity data is only built for non-OCR models; more than one analyzed document
                  // only produces a warning here.
                  if (!ocrModel) {
                     EntityExtractionData extractedData = new FormRecognizerConverter(result).getExtractionResult();

                     if (result.getDocuments() != null && result.getDocuments().size() > 1) {
                        logger.warn(
                              String.format("Multiple forms were recognized for document resource %s with task id %s. " +
                                            "Will keep only the first one.", documentRes.getURI(), taskId)
                        );
                     }

                     IntelligentExtractionResults.Builder.EntityBuilder entityBuilder = b.addEntityResult();
                     if (serializeResults) {
                        Pair<Resource, String> resPair =
                              IntelligentExtractionEngine.saveDataAsResource(resultsDir, extractedData);
                        entityBuilder.setResource(resPair.getA());
                        entityBuilder.setResultUuid(resPair.getB());
                     } else {
                        entityBuilder.setExtractionData(extractedData);
                     }
                  }

                  return b.build();

               } catch (IOException e) {
                  // Checked failures become unchecked so they fail the future returned by
                  // thenApplyAsync.
                  throw new UncheckedIOException(e);
               } catch (OcrException e) {
                  throw new RuntimeException(e);
               }
            }, engineConfig.cpuBoundExecutor
      ));

   }

   /**
    * Tasks cannot be picked up again once started.
    */
   public boolean supportsReattach() {
      return false;
   }

   /**
    * Synchronous single-image OCR: the stream is opened once and closed by try-with-resources,
    * while width, height and DPI come from the image file itself, not from the service. Several
    * documents or pages only log a warning and the first page is used; no page at all raises
    * OcrException.
    */
   public OcrPageInfo getPage(Resource inImage) throws OcrException {
      try {
         try (InputStream is = inImage.getInputStream()) {
            this.initializeForOCR();
            // The supplier returns the same open stream each time, and since the sync path
            // completes the future before returning, get does not wait.
            AnalyzeResult result = this.callOCRAPI(()-> is, inImage.length(),new AnalyzeDocumentOptions(),false).get();
            List<AnalyzedDocument> documents = result.getDocuments();
            if (documents != null && (documents.size() > 1 || result.getPages().size() > 1)) {
               logger.warn("Multiple documents were recognized during single page OCR on image " + inImage.getURI());
               logger.warn("Only the first page will be handled");
            } else if (result.getPages().isEmpty()) {
               String msg = "No page was recognized during sinlge page OCR on image " + inImage.getURI();
               throw new OcrException(msg);
            }

            DocumentPage page = result.getPages().get(0);

            RenditionInfo rendInfo = ImageUtils.getImageSize(inImage.getAsFile());
            double dpiX = rendInfo.getDpiX();
            double dpiY = rendInfo.getDpiY();
            return ConverterV3.convert(
                  new MicrosoftOcrReadResult(page, dpiX, dpiY),
                  rendInfo.getWidth(),
                  rendInfo.getHeight(),
                  dpiX,
                  dpiY
            );
         }
      } catch (IOException io) {
         throw new UncheckedIOException(io);
      } catch (ExecutionException | InterruptedException e) {
         // Errors from the call are logged and handed on as OcrException carrying the original
         // message.
         String msg = String.format("Azure Form Recognizer OCR error -> %s", e.getMessage());
         logger.error(msg, e);
         throw e instanceof OcrException ? (OcrException) e : new OcrException(msg, e);
      }
   }

   public OcrPageInfo getPage(Resource inImage, String imageHash) throws OcrException {
      OcrPageInfo opi = getPage(inImage);
      opi.getOcrPage().setSourceImgHash(imageHash);
      return opi;
   }

   public boolean hasDimensionLimitations() {
      return true;
   }

   /**
    * Images are accepted up to 10000 by 10000 and down to 50 by 50.
    */
   public Dimension getMaxDimensions() {
      return new Dimension(MicrosoftEngineConfig.MAX_WIDTH, MicrosoftEngineConfig.MAX_HEIGHT);
   }

   public Dimension getMinDimensions() {
      return new Dimension(MicrosoftEngineConfig.MIN_WIDTH, MicrosoftEngineConfig.MIN_HEIGHT);
   }

   public boolean hasPixelLimitations() {
      return false;
   }

   public long getMaxPixelCount() {
      return Long.MAX_VALUE;
   }

   public RecognitionEngine getRecognitionEngine() {
      return RecognitionEngine.FORM_RECOGNIZER;
   }

   public long getMaxFileSize() {
      // Fifty mebibytes minus one byte, that is 52,428,799 bytes.
      return MicrosoftEngineConfig.MAX_FILE_SIZE;
   }

   /**
    * Takes effect at the next checkpoint: the queued job's start, an attempt's start, or
    * retryOnError; an analysis already under way still runs to the end.
    */
   public void cancelTask(String taskId) {
      cancelledTasks.add(taskId);
   }

   /**
    * Only the async client reference is dropped; the sync client stays set.
    */
   public void close() {
      logger.info("Shutting down");
      clientAsync = null;
   }

   /**
    * Invoices also ask for key-value pairs; every other model uses default options.
    */
   private static AnalyzeDocumentOptions getOptionsForModel(
         AzureFormRecognizerPrebuiltModel model) {
      if (model == AzureFormRecognizerPrebuiltModel.INVOICES) {
         return new AnalyzeDocumentOptions()
               .setDocumentAnalysisFeatures(DocumentAnalysisFeature.KEY_VALUE_PAIRS);
      } else {
         return new AnalyzeDocumentOptions();
      }
   }

   /**
    * Retries only when the error is null or its message contains "resource"; any other error fails
    * the future at once. The warning is logged only while the counter is still full, that is on
    * the first failure. With maxRetryCount 3 and retryTimeWait 10, failures reschedule the attempt
    * three times, each ten seconds later, and the fourth failure completes the future
    * exceptionally.
    */
   private void retryOnError(
         String taskId,
         CompletableFuture cf,
         Throwable error,
         Holder<Integer> remainingRetries,
         Runnable retryOp) {
      // A cancel seen here stops the retry cycle before another attempt is scheduled.
      if (cancelledTasks.remove(taskId)) {
         cf.cancel(true);
         return;
      }

      if (error == null || (error.getMessage() != null && error.getMessage().contains("resource"))) {
         if (remainingRetries.get() == engineConfig.maxRetryCount) {
            logger.warn("Got a resource exhausted error from Azure Form Recognizer.");
            logger.error(error);
         }

         if (remainingRetries.get() <= 0) {
            logger.error("Exhausted all retries but the service remains with no available resources");
            cf.completeExceptionally(error);
         } else {
            remainingRetries.set(remainingRetries.get() - 1);
            logger.info("Retrying... (remaining retries {})", remainingRetries.get());
            try {
               // The wait is in seconds.
               engineConfig.ioBoundExecutor.schedule(retryOp, engineConfig.retryTimeWait, TimeUnit.SECONDS);
            } catch (RejectedExecutionException rejex) {
               cf.completeExceptionally(rejex);
            }
         }
      } else {
         cf.completeExceptionally(error);
      }

   }

   /**
    * Needs a non-null profile. For intelligent profiles, unless only synchronous OCR is wanted,
    * the executors and queue settings must pass checkEngineSetupForExtraction or
    * IllegalArgumentException is thrown.
    */
   public static class Builder extends IntelligentExtractionEngine.Builder<MicrosoftExtractionEngine> {
      public Builder(OCRProfile profile) {
         super(profile);
      }

      @Override
      public MicrosoftExtractionEngine build() {
         MicrosoftExtractionEngine engine = new MicrosoftExtractionEngine();
         if (this.profile == null) {
            throw new IllegalStateException("Building the engine requires a non-null profile.");
         } else {
            engine.microsoftConfig = MicrosoftEngineConfig.getConfigFromProfile(this.profile);
            engine.engineConfig = new ExternalEngineConfig(
                  this.profile.isIncludesEntities(),
                  this.profile.isIncludesOcr(),
                  this.profile.isIncludesResponse(),
                  ioExecutor,
                  cpuExecutor,
                  this.maxRetryCount,
                  this.retryTimeWait);
            if (this.profile.isIntelligent() && !onlySynchronousOCR && !engine.engineConfig.checkEngineSetupForExtraction()) {
               throw new IllegalArgumentException(
                     "Engine configuration using bucket must provide a queue consumer count and both IO and CPU bound executors");
            } else {
               return engine;
            }
         }
      }
   }

   /**
    * Passes every DocumentLine to the serializer given at construction, without any change.
    */
   public static class Test extends JsonSerializer<DocumentLine> {
      JsonSerializer<DocumentLine> defaultSer;

      public Test(JsonSerializer<DocumentLine> defaultS) {
         this.defaultSer = defaultS;
      }

      @Override
      public void serialize(
            DocumentLine value, JsonGenerator gen, SerializerProvider serializers)
            throws IOException {
         defaultSer.serialize(value,gen,serializers);
      }
   }

   /**
    * Attaches the filter id "noWords" to DocumentLine, which is matched to the filter registered
    * in filterWordsFromLines.
    */
   @JsonFilter("noWords")
   private static class DocumentLineMixin {}

   /**
    * Returns a configurer for JacksonAdapter that gives the first ObjectMapper argument the mixin
    * and the filter; the second mapper is left untouched.
    */
   private static BiConsumer<ObjectMapper, ObjectMapper> filterWordsFromLines() {

      SimpleBeanPropertyFilter theFilter = SimpleBeanPropertyFilter.serializeAllExcept("pageWords");
      FilterProvider filters = new SimpleFilterProvider().addFilter("noWords", theFilter);
      return (outer, inner) -> {
         outer.addMixIn(DocumentLine.class, DocumentLineMixin.class);
         outer.setFilterProvider(filters);
      };
   }

   // Rethrows any throwable without having to declare it
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
      // The cast is unchecked and erased, so the original throwable is thrown as-is; the declared
      // return type lets callers write throw in front of the call.
      throw (T) thrown;
   }

}
