/*
 * Sends a document through a remote skill over HTTP and turns its answers into extraction results.
 * getToken obtains and caches a bearer token, launch uploads the file and returns a transaction
 * id, poll queries that transaction until it reaches a final status or is cancelled, and
 * fetchResults downloads each result file and sorts it into IDP or OCR data. getSkillResultSync
 * chains these steps on the calling thread; the async and reattach paths run the network part on
 * the I/O executor and then build results with toResults on the CPU executor. All instances share
 * one lazily built OkHttpClient and one static set of cancelled transaction ids, while execute
 * retries throttled and server-error answers and body turns error answers into exceptions.
 */
package daltetec.abbyy;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.miriria.resources.DirResource;
import com.miriria.resources.Resource;
import com.miriria.tc.model.object.RenditionInfo;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import okhttp3.ConnectionPool;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

import scanclient.model.index.OCRProfile;
import scanclient.util.Pair;

import daltetec.abbyy.dto.v1.ABApiDto;
import daltetec.abbyy.dto.v1.ABIdpDto;
import daltetec.abbyy.dto.v1.ABOcrDto;
import daltetec.concurrent.ExternalEngineConfig;
import daltetec.extract.IntelligentExtractionEngine;
import daltetec.extract.IntelligentExtractionResults;
import daltetec.extract.OcrException;
import daltetec.model.extraction.EntityExtractionData;
import daltetec.model.ocr.OcrPage;
import daltetec.model.ocr.OcrPageInfo;

/**
 * Client of the ABBYY Vantage public API (v1): OAuth2 password grant at
 * {@code <host>/auth2/[<tenant>/]connect/token}, skill transactions launched with a file under
 * {@code api/publicapi/v1/transactions}, polled until processed, result files downloaded.
 */
public class ABApi implements AutoCloseable {
    private static final Logger logger = LogManager.getLogger(ABApi.class);
    /**
     * One Gson instance serves the Retrofit converter, the error parsing in body and the
     * result-file parsing in fetchResults.
     */
    private static final Gson gson = new Gson();

    /**
     * Built on first use by getSharedClient and set back to null by shutdownStatic, both under the
     * class lock, so the next getSharedClient after a shutdown builds a fresh client.
     */
    private static OkHttpClient sharedClient;
    /** transactions asked to stop (see {@link #cancelTask(String)}) */
    private static final Set<String> cancelled = ConcurrentHashMap.newKeySet();

    private final ABEngineConfig abConfig;
    private final ExternalEngineConfig engineConfig;
    private final Service service;
    /**
     * Holds the "Bearer " prefix already, ready for the Authorization header; close sets it to
     * null, which makes the next getToken fetch a new one.
     */
    private String token;
    /**
     * Epoch milliseconds; getToken reuses the token only while the current time is below this.
     */
    private long tokenExpiry;

    /**
     * A skill transaction: its id, last status and result files.
     */
    public static class SkillTransaction {
        public final String id;
        /**
         * Filled by poll from each status answer; null until the first poll.
         */
        public String status;
        public String error;
        /**
         * Stays empty until poll sees a final status, then receives the result files of every
         * returned document.
         */
        public List<ABApiDto.ResultFile> resultFiles = new ArrayList<>();

        SkillTransaction(String id) {
            this.id = id;
        }

        /**
         * The three final statuses; any other status, null included, keeps poll looping.
         */
        boolean isDone() {
            return "Processed".equals(status) || "Failed".equals(status) || "Canceled".equals(status);
        }
    }

    interface Service {
        @FormUrlEncoded
        @POST
        Call<ABApiDto.TokenResponse> token(@Url String url, @FieldMap Map<String, String> fields);

        @Multipart
        @POST("api/publicapi/v1/transactions/launch")
        Call<ABApiDto.LaunchResponse> launch(@Header("Authorization") String auth, @Query("skillId") String skillId,
                                             @Part MultipartBody.Part file);

        @GET("api/publicapi/v1/transactions/{transactionId}")
        Call<ABApiDto.TransactionInfo> transaction(@Header("Authorization") String auth, @Path("transactionId") String id);

        @GET("api/publicapi/v1/transactions/{transactionId}/files/{fileId}/download")
        Call<ResponseBody> download(@Header("Authorization") String auth, @Path("transactionId") String id,
                                    @Path("fileId") String fileId);
    }

    public ABApi(ABEngineConfig abConfig, ExternalEngineConfig engineConfig) {
        this(abConfig, engineConfig, false);
    }

    /**
     * In debug mode the body-logging interceptor goes on a client derived with newBuilder, which
     * still shares the pooled connections and dispatcher of the shared client.
     */
    private ABApi(ABEngineConfig abConfig, ExternalEngineConfig engineConfig, boolean debug) {
        this.abConfig = abConfig;
        this.engineConfig = engineConfig;
        OkHttpClient client = getSharedClient();
        if (debug) {
            HttpLoggingInterceptor li = new HttpLoggingInterceptor(logger::debug);
            li.setLevel(HttpLoggingInterceptor.Level.BODY);
            client = client.newBuilder().addInterceptor(li).build();
        }
        String base = abConfig.host.endsWith("/") ? abConfig.host : abConfig.host + "/";
        service = new Retrofit.Builder().baseUrl(base).client(client)
                .addConverterFactory(GsonConverterFactory.create(gson)).build().create(Service.class);
    }

    public static ABApi withDebugMode(ABEngineConfig abConfig, ExternalEngineConfig engineConfig) {
        return new ABApi(abConfig, engineConfig, true);
    }

    private static synchronized OkHttpClient getSharedClient() {
        if (sharedClient == null) {
            OkHttpClient.Builder b = new OkHttpClient.Builder()
                    .connectionPool(new ConnectionPool(ABUtils.connManagerMaxTotal, 5, TimeUnit.MINUTES))
                    .callTimeout(ABUtils.requestTimeout, TimeUnit.MILLISECONDS)
                    .readTimeout(ABUtils.requestTimeout, TimeUnit.MILLISECONDS);
            sharedClient = b.build();
            sharedClient.dispatcher().setMaxRequestsPerHost(ABUtils.connManagerDefaultMaxPerRoute);
        }
        return sharedClient;
    }

    public static void shutdownStatic() throws IOException {
        OkHttpClient c;
        synchronized (ABApi.class) {
            c = sharedClient;
            sharedClient = null;
        }
        if (c != null) {
            c.dispatcher().executorService().shutdown();
            c.connectionPool().evictAll();
        }
    }

    /**
     * With a null engine config, execute makes no retries, so a single failed token request fails
     * the test at once.
     */
    public static void testAuthenticate(OCRProfile profile) throws Exception {
        new ABApi(ABEngineConfig.getConfigFromProfile(profile), null).getToken();
    }

    /**
     * Stops the polling of a transaction started or reattached by this process.
     */
    public static void cancelTask(String transactionId) {
        // poll removes the id when it next checks, so one call stops one polling loop; an id that
        // no loop polls stays in the set.
        cancelled.add(transactionId);
    }

    @Override
    public void close() {
        // Drops only the cached token; the shared HTTP client stays open for other instances.
        token = null;
    }

    // ---------------------------------------------------------------- HTTP

    private static <T> T body(Response<T> r) throws IOException {
        // Success returns the converted body, which Retrofit leaves null for an answer with no
        // content.
        if (r.isSuccessful())
            return r.body();
        String err = ABUtils.dump(r);
        ABApiDto.ErrorResponse er = null;
        try {
            er = gson.fromJson(err, ABApiDto.ErrorResponse.class);
        } catch (RuntimeException ignored) {
            // not JSON
        }
        // Text that is not JSON, or JSON without a non-zero status, becomes an IOException such as
        // "503: Service Unavailable <text>"; a structured error becomes ABResponseErrorException
        // instead.
        if (er == null || er.status == 0)
            throw new IOException(String.format("%d: %s %s", r.code(), r.message(), err));
        throw new ABResponseErrorException(er);
    }

    /**
     * Runs the call; an answer 429 or 5xx is asked again up to maxRetryCount times,
     * retryTimeWait seconds apart (the settings ocr.abbyy.max.retries and ocr.abbyy.retry.wait).
     */
    private <T> Response<T> execute(Call<T> call) throws IOException {
        // No engine config means no retries, and the wait on the retry path then never needs
        // engineConfig.
        int retries = engineConfig != null ? engineConfig.maxRetryCount : 0;
        while (true) {
            // A Retrofit Call can run only once, so each attempt runs a clone and the original
            // stays usable for the next one.
            Response<T> r = call.clone().execute();
            // With maxRetryCount 2, a run of 503 answers makes three attempts: retries falls
            // 2→1→0, and the third answer is returned whatever its code; 4xx answers other than
            // 429 return at once.
            if (retries-- <= 0 || (r.code() != 429 && r.code() < 500))
                return r;
            logger.warn("ABBYY answered {} to {}, asking again in {} s", r.code(), call.request().url(), engineConfig.retryTimeWait);
            // Closing the unread error body releases its connection before the wait.
            if (r.errorBody() != null)
                r.errorBody().close();
            try {
                Thread.sleep(engineConfig.retryTimeWait * 1000L);
            } catch (InterruptedException e) {
                // The interrupt flag is restored so callers further up still see the interruption.
                Thread.currentThread().interrupt();
                throw new IOException("Interrupted while waiting to ask again", e);
            }
        }
    }

    /**
     * Synchronized so concurrent callers on one instance share a single token request and never
     * read a half-updated token and expiry.
     */
    synchronized String getToken() throws IOException {
        if (token != null && System.currentTimeMillis() < tokenExpiry)
            return token;
        // Tenant "t1" gives the path "auth2/t1/connect/token"; a null or blank tenant gives
        // "auth2/connect/token".
        String tenant = abConfig.tenant == null || abConfig.tenant.trim().isEmpty() ? "" : abConfig.tenant + "/";
        Map<String, String> f = new HashMap<>();
        f.put("grant_type", ABUtils.grant_type);
        f.put("scope", ABUtils.scope);
        f.put("client_id", abConfig.client_id);
        f.put("client_secret", abConfig.client_secret);
        if (abConfig.username != null)
            f.put("username", abConfig.username);
        if (abConfig.password != null)
            f.put("password", abConfig.password);
        // Drops a null client id or secret, since Retrofit's @FieldMap rejects null values.
        f.values().removeIf(v -> v == null);
        ABApiDto.TokenResponse tr = body(execute(service.token("auth2/" + tenant + "connect/token", f)));
        // For expires_in 3600 the token is reused for 3540 s; for expires_in of 60 or less the
        // expiry is now, so the next call fetches again.
        token = "Bearer " + tr.access_token;
        // renewed a minute before it runs out
        tokenExpiry = System.currentTimeMillis() + Math.max(0, tr.expires_in - 60) * 1000L;
        return token;
    }

    SkillTransaction launch(Resource file) throws IOException {
        // The token is fetched, or renewed, before the upload starts; the skill id comes from the
        // engine config of this instance.
        ABApiDto.LaunchResponse lr = body(execute(service.launch(getToken(), abConfig.skillId, ABUtils.createBody(file))));
        logger.debug("Launched transaction {} with skill {}", lr.transactionId, abConfig.skillId);
        return new SkillTransaction(lr.transactionId);
    }

    /**
     * Each loop first checks for cancellation, then asks for the status, and sleeps msPolling
     * milliseconds only while the transaction is unfinished.
     */
    void poll(SkillTransaction tx) throws IOException, ABException {
        try {
            while (true) {
                // CancellationException is unchecked, so it leaves through the IOException and
                // ABException signature up to the caller.
                if (cancelled.remove(tx.id))
                    throw new CancellationException("Transaction " + tx.id + " was cancelled");
                ABApiDto.TransactionInfo ti = body(execute(service.transaction(getToken(), tx.id)));
                tx.status = ti.status;
                tx.error = ti.error;
                if (tx.isDone()) {
                    if (ti.documents != null)
                        ti.documents.stream().filter(d -> d.resultFiles != null).forEach(d -> tx.resultFiles.addAll(d.resultFiles));
                    break;
                }
                Thread.sleep(abConfig.msPolling);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException("Interrupted while polling transaction " + tx.id, e);
        }
        // "Failed" and "Canceled" end the loop like "Processed" but are raised here with the
        // status and error text the server sent.
        if (!"Processed".equals(tx.status))
            throw new ABException(String.format("Transaction %s ended with status %s: %s", tx.id, tx.status, tx.error));
    }

    /**
     * Downloads the result files: the one holding a "Transaction" is the IDP data, the one holding a
     * "layout" the OCR data.
     */
    ResultPack fetchResults(SkillTransaction tx) throws IOException {
        // Each file is downloaded with a separately fetched token, so a long download series still
        // renews an expiring token.
        ResultPack rp = new ResultPack();
        rp.tx = tx;
        for (ABApiDto.ResultFile f : tx.resultFiles) {
            String raw;
            // try-with-resources closes the response body after it is read as text.
            try (ResponseBody b = body(execute(service.download(getToken(), tx.id, f.fileId)))) {
                raw = b.string();
            }
            JsonObject o = JsonParser.parseString(raw).getAsJsonObject();
            // If several files hold a "Transaction", the last one read replaces the earlier ones
            // in the pack.
            if (o.has("Transaction")) {
                rp.idpPack = new ResultPack.IdpPack();
                rp.idpPack.rawResponse = raw;
                rp.idpPack.idpResponse = gson.fromJson(o, ABIdpDto.ExtractedDataResponse.class);
                // Only the first document's extracted data is used; an absent "ExtractedData"
                // gives a null field text, and an absent "RootObject" gives the text "null".
                JsonObject ed = o.getAsJsonObject("Transaction").getAsJsonArray("Documents").get(0).getAsJsonObject()
                        .getAsJsonObject("ExtractedData");
                rp.idpPack.rawResponseFields = ed == null ? null : String.valueOf(ed.get("RootObject"));
            } else if (o.has("layout")) {
                rp.ocrPack = new ResultPack.OcrPack();
                rp.ocrPack.rawResponse = raw;
                rp.ocrPack.ocrResponse = gson.fromJson(o, ABOcrDto.OcrResponse.class);
            } else {
                logger.warn("Ignoring unknown result file {} ({}) of transaction {}", f.fileName, f.type, tx.id);
            }
        }
        return rp;
    }

    /**
     * Runs the profile's skill on the file and waits for its results.
     *
     * @param opIdRef completed with the transaction id once launched (may be null)
     */
    public ResultPack getSkillResultSync(Resource file, CompletableFuture<String> opIdRef) throws IOException, ABException {
        // The id is published right after launch, before polling starts, so a caller can store it
        // for reattach or pass it to cancelTask while the transaction still runs.
        SkillTransaction tx = launch(file);
        if (opIdRef != null)
            opIdRef.complete(tx.id);
        poll(tx);
        return fetchResults(tx);
    }

    /**
     * Converts the OCR data of the pack into {@code rp.ocrPages}, one per rendition.
     *
     * @param strict when true the page count of the results must equal the number of renditions
     */
    public static void convertOcrData(ResultPack rp, List<RenditionInfo> sizes, boolean strict) throws OcrException {
        // Without OCR data, strict mode fails, and lenient mode leaves an empty page array so
        // callers can loop over it without a null check.
        if (rp.ocrPack == null || rp.ocrPack.ocrResponse == null) {
            if (strict)
                throw new OcrException("No OCR data in the results of transaction " + (rp.tx == null ? null : rp.tx.id));
            rp.ocrPages = new OcrPageInfo[0];
            return;
        }
        OcrConverter conv = new OcrConverter(rp.ocrPack.ocrResponse);
        int n = conv.getPageCount();
        // For 3 result pages and 2 renditions, strict mode throws, while lenient mode converts
        // pages 0 and 1 and ignores the third.
        if (n != sizes.size()) {
            if (strict)
                throw new OcrException(String.format("OCR results hold %d pages, the document %d", n, sizes.size()));
            n = Math.min(n, sizes.size());
        }
        rp.ocrPages = new OcrPageInfo[n];
        for (int i = 0; i < n; i++)
            rp.ocrPages[i] = conv.getPage(i, sizes.get(i));
    }

    // ---------------------------------------------------------------- async extraction

    public CompletableFuture<IntelligentExtractionResults> getIntelligentExtractionResultsAsync(Resource document,
            List<RenditionInfo> pageRendInfos, DirResource resultsDir, CompletableFuture<String> opIdRef) {
        // The I/O executor runs the launch, the polling and the downloads; turning the results
        // into output runs afterwards on the CPU executor.
        return CompletableFutureUtils.callAsync(() -> getSkillResultSync(document, opIdRef), engineConfig.ioBoundExecutor)
                .thenApplyAsync(rp -> toResults(rp, pageRendInfos, resultsDir), engineConfig.cpuBoundExecutor);
    }

    /**
     * Skips the launch and resumes polling an existing transaction by its id; the future actually
     * yields IntelligentExtractionResults, and the cast only gives it the caller's type.
     */
    @SuppressWarnings("unchecked")
    public <R> CompletableFuture<R> reattach(String taskId, String opId, List<RenditionInfo> pageRendInfos, DirResource resultsDir) {
        logger.debug("Reattaching task {} to transaction {}", taskId, opId);
        return (CompletableFuture<R>) CompletableFutureUtils.callAsync(() -> {
                    SkillTransaction tx = new SkillTransaction(opId);
                    poll(tx);
                    return fetchResults(tx);
                }, engineConfig.ioBoundExecutor)
                .thenApplyAsync(rp -> toResults(rp, pageRendInfos, resultsDir), engineConfig.cpuBoundExecutor);
    }

    /**
     * Builds up to three parts, each switched on by an engine config flag; with a results
     * directory each part is saved there and referenced by resource and uuid, otherwise it is kept
     * in memory.
     */
    private IntelligentExtractionResults toResults(ResultPack rp, List<RenditionInfo> ril, DirResource resultsDir) {
        IntelligentExtractionResults.Builder b = new IntelligentExtractionResults.Builder();
        boolean serialize = resultsDir != null;
        List<String> imgHashes = ril.stream().map(RenditionInfo::getMd5Hash).collect(Collectors.toList());
        try {
            if (serialize && engineConfig.includeResponse) {
                // The raw IDP answer is preferred; the raw OCR answer is saved only when there is
                // no IDP data.
                String raw = rp.idpPack != null ? rp.idpPack.rawResponse : rp.ocrPack != null ? rp.ocrPack.rawResponse : null;
                if (raw != null) {
                    Pair<Resource, String> p = IntelligentExtractionEngine.saveDataAsResource(resultsDir, raw);
                    b.addRawResponse().setResource(p.getA()).setResultUuid(p.getB());
                }
            }
            if (engineConfig.includeEntityData) {
                // Without IDP data an empty entity structure built from the renditions is used, so
                // the entity part is always present when its flag is on.
                EntityExtractionData data = rp.idpPack != null
                        ? IdpConverter.convert(rp.idpPack.idpResponse, ril) : IdpConverter.generateEmpty(ril);
                data.addPageImageHashes(imgHashes);
                IntelligentExtractionResults.Builder.EntityBuilder eb = b.addEntityResult();
                if (serialize) {
                    Pair<Resource, String> p = IntelligentExtractionEngine.saveDataAsResource(resultsDir, data);
                    eb.setResource(p.getA()).setResultUuid(p.getB());
                } else {
                    eb.setExtractionData(data);
                }
            }
            if (engineConfig.includeOCRData) {
                // Lenient conversion yields at most one page per rendition, so imgHashes.get(i)
                // stays in range.
                convertOcrData(rp, ril, false);
                for (int i = 0; i < rp.ocrPages.length; i++) {
                    OcrPage page = rp.ocrPages[i].getOcrPage();
                    page.setSourceImgHash(imgHashes.get(i));
                    IntelligentExtractionResults.Builder.OCRBuilder ob = b.addOCRResult().setPageNum(i)
                            .setRotation(rp.ocrPages[i].getImageRotation());
                    if (serialize) {
                        Pair<Resource, String> p = IntelligentExtractionEngine.saveDataAsResource(resultsDir, page);
                        ob.setResource(p.getA()).setResultUuid(p.getB());
                    } else {
                        ob.setOcrPage(page);
                    }
                }
            }
        } catch (IOException e) {
            // Checked exceptions are wrapped because this runs inside thenApplyAsync, whose
            // function cannot throw them; both kinds complete the future exceptionally.
            throw new UncheckedIOException(e);
        } catch (ABException | OcrException e) {
            throw new CompletionException(e);
        }
        return b.build();
    }
}
