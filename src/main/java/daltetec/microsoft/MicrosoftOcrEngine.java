/*
 * Runs page OCR against a remote read-analysis HTTP service. getPage makes sure a pooled HTTP
 * client exists and posts the image bytes. It then polls the operation URL from the
 * Operation-Location header until the JSON status reads succeeded or failed, or the retry budget
 * runs out. The finished JSON is deserialized with the shared Genson instance, and only the first
 * page result is converted, using the image's measured size and DPI. The HTTP client and its pool
 * are instance state that initialize creates and close releases, so initialize must run before
 * makeAsyncRecognitionRequest.
 */
package daltetec.microsoft;

import com.miriria.tc.model.object.RecognitionEngine;
import com.miriria.tc.model.object.RenditionInfo;
import com.owlike.genson.Genson;
import com.owlike.genson.GensonBuilder;
import com.owlike.genson.reflect.VisibilityFilter;

import java.awt.Dimension;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Modifier;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpStatus;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.util.EntityUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import scanclient.model.index.OCRProfile;
import scanclient.model.index.RecognitionProfile;
import scanclient.util.EncryptUtils;
import scanclient.util.ImageUtils;

import daltetec.extract.ExternalOcrEngine;
import daltetec.extract.OcrException;
import daltetec.microsoft.dto.MicrosoftOcrResponse;
import daltetec.model.ocr.OcrPageInfo;
import daltetec.util.SensitiveLogger;
import com.miriria.resources.Resource;

/**
 * Represents an OcrEngine abstraction over Microsoft API service.
 */
public class MicrosoftOcrEngine implements ExternalOcrEngine
{
    private static final Logger logger = LogManager.getLogger(MicrosoftOcrEngine.class);
    private static final Logger sensitiveLogger = LogManager.getLogger(SensitiveLogger.class);

    /**
     * Path appended to the configured host for both the image upload and the authentication probe;
     * prepareHttpPost adds the query parameters.
     */
    private static final String uriBaseRecognizePrintedTextV32 = "/vision/v3.2/read/analyze";

    private static final String headerSubscriptionKey = "Ocp-Apim-Subscription-Key";
    private static final String headerOperationLocation = "Operation-Location";

    /**
     * Upper bound on result polls; with the growing sleep in the poll loop, fifteen polls wait
     * about 29 seconds in all (5 x 1 s, 6 x 2 s, 4 x 3 s), not counting request time.
     */
    private static final int batchReadRetryAttempts = 15;
    /**
     * Milliseconds, used alike for the connect, pool-lease and socket timeouts.
     */
    private static final int requestTimeout = 60000;
    private static final int connManagerMaxTotal = 10;
    private static final int connManagerDefaultMaxPerRoute = 5;

    /**
     * Fields are read directly, including private ones, with transient and static ones excluded;
     * getters and setters are ignored and null values are not written. The DTOs are made with their
     * no-argument constructors: Genson's parameter-name reader cannot read Java 17 class files.
     */
    private static final Genson genson = new GensonBuilder().useClassMetadata(true).useRuntimeType(true)
            .setConstructorFilter(VisibilityFilter.PRIVATE).useIndentation(true)
            .useBeanViews(true).useMethods(false)
            .useFields(true,new VisibilityFilter(Modifier.TRANSIENT, Modifier.STATIC))
            .setSkipNull(true).create();

    /**
     * Status values the poll loop compares against case-insensitively through name(); only
     * Succeeded and Failed change the flow.
     */
    public enum BatchReadSubmissionState {
        Running, Succeeded, NotStarted, Failed;
    }

    /**
     * Builds an engine from a profile's settings; the HTTP client is not created until initialize
     * or getPage runs.
     */
    public static MicrosoftOcrEngine getNewInstance(OCRProfile profile) {
        return new MicrosoftOcrEngine(MicrosoftEngineConfig.getConfigFromProfile(profile));
    }

    public static MicrosoftOcrEngine getNewInstance(MicrosoftEngineConfig config) {
        return new MicrosoftOcrEngine(config);
    }

    private final MicrosoftEngineConfig config;
    private PoolingHttpClientConnectionManager connManager;
    private CloseableHttpClient closeableHttpClient;
    /**
     * Set only by the synchronized initialize; close clears it so the same engine can be
     * initialized again.
     */
    private boolean initialized = false;

    private MicrosoftOcrEngine(MicrosoftEngineConfig config) {
        this.config = config;
    }

    /**
     * Synchronized and idempotent, so concurrent first calls create a single pool and client;
     * after close has nulled both, a new call builds fresh ones.
     */
    public synchronized void initialize() {
        if(initialized) {
            return;
        }

        if(this.connManager == null) {
            this.connManager = new PoolingHttpClientConnectionManager();
            this.connManager.setMaxTotal(connManagerMaxTotal);
            this.connManager.setDefaultMaxPerRoute(connManagerDefaultMaxPerRoute);

            // Every request made through this client inherits the same 60 s limit for connecting,
            // for leasing a pooled connection and for waiting on socket data.
            RequestConfig requestConfig = RequestConfig.custom()
                .setConnectTimeout(requestTimeout)
                .setConnectionRequestTimeout(requestTimeout)
                .setSocketTimeout(requestTimeout)
                .build();

            HttpClientBuilder clientbuilder = HttpClients
                .custom()
                .setConnectionManager(this.connManager)
                .setDefaultRequestConfig(requestConfig);

            this.closeableHttpClient = clientbuilder.build();
            logger.info("Microsoft OCR Engine initialization success");
        }

        initialized = true;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public static void testAuthenticate(OCRProfile profile) throws OcrException {
        MicrosoftEngineConfig config = MicrosoftEngineConfig.getConfigFromProfile(profile);
        testAuthenticate(config.getHost(), config.getKey());
    }

    /**
     * Sends the analyze POST with no body through a temporary engine, which try-with-resources
     * closes afterwards. A 401 or 404 means a bad key or path. A 400 is taken as success, because
     * with no image attached it shows the key and endpoint were accepted. Any other status is an
     * error.
     */
    private static void testAuthenticate(String host, String key) throws OcrException {
        logger.debug(String.format("Microsoft OCR authenticate with host=%s", host));

        HttpPost request;
        try {
            request = prepareHttpPost(host, key, uriBaseRecognizePrintedTextV32, null);
        } catch (URISyntaxException e) {
            throw new OcrException(e);
        }
        logger.debug(String.format("Microsoft OCR authenticate will execute with host=%s, endpoint=%s", host, uriBaseRecognizePrintedTextV32));
        try (MicrosoftOcrEngine engine = MicrosoftOcrEngine.getNewInstance(new MicrosoftEngineConfig(host, key)))
        {
            engine.initialize();

            try (CloseableHttpResponse response = engine.closeableHttpClient.execute(request))
            {
                int responseStatusCode = response.getStatusLine().getStatusCode();

                if(responseStatusCode == HttpStatus.SC_UNAUTHORIZED || responseStatusCode == HttpStatus.SC_NOT_FOUND) {
                    logger.debug(String.format("Microsoft OCR authenticate response is %d (Access denied) for host=%s, endpoint=%s", responseStatusCode, host, uriBaseRecognizePrintedTextV32));
                    throw new OcrException("Access denied due to invalid subscription key or wrong API endpoint");
                }
                else if(responseStatusCode == HttpStatus.SC_BAD_REQUEST) {
                    logger.debug(String.format("Microsoft OCR authenticate response is %d for host=%s, endpoint=%s", responseStatusCode, host, uriBaseRecognizePrintedTextV32));
                    logger.info(String.format("Microsoft OCR Engine successfully authenticated with host=%s, endpoint=%s", host, uriBaseRecognizePrintedTextV32));
                }
                else {
                    throw new OcrException("Microsoft OCR authentication error: Access denied due to unknown (not expected) response from API endpoint");
                }
            }
            catch (IOException e) {
                throw new OcrException(e);
            }
        }
    }

    /**
     * Parses a finished analyze result into the DTO tree using the field-based Genson settings
     * above.
     */
    public static MicrosoftOcrResponse deserialize(String jsonString) {
        return genson.deserialize(jsonString, MicrosoftOcrResponse.class);
    }

    /**
     * Captures the first quoted word after a status key and allows at most one whitespace
     * character after the colon; for example "status": "running" yields running.
     */
    public static final Pattern statusRegex = Pattern.compile("\"status\":\\s?\"(\\w+)\"");

    /**
     * Package-private, and it needs closeableHttpClient, so initialize must have run. Returns the
     * full result JSON on success and empty when the poll budget runs out. It throws OcrException
     * on a failed status, a submit reply other than 202, a missing Operation-Location header or an
     * I/O error.
     */
    Optional<String> makeAsyncRecognitionRequest(InputStream imageStream, String host, String key, String endpoint, String language) throws OcrException {
        Optional<String> result = Optional.empty();
        logger.debug(String.format("Microsoft OCR asyncAnalyze with host=%s", host));

        HttpPost request = null;
        try {
            request = prepareHttpPost(host, key, endpoint, language);
        } catch (URISyntaxException e) {
            throw new OcrException(e);
        }

        // The POST consumes the stream; the caller still owns it and closes it.
        request.setEntity(new InputStreamEntity(imageStream));
        try (CloseableHttpResponse response = closeableHttpClient.execute(request)) {
            String jsonString;
            // The body is read before the status check so that a rejected submit can put the
            // service's error JSON into the exception.
            HttpEntity responseEntity = response.getEntity();
            if (responseEntity != null) {
                jsonString = EntityUtils.toString(responseEntity);
            } else {
                throw new OcrException("Microsoft OCR asyncAnalyze error. Null responseEntity!");
            }

            int responseStatusCode = response.getStatusLine().getStatusCode();
            logger.debug(String.format("Microsoft OCR asyncAnalyze response is %d for host=%s, endpoint=%s", responseStatusCode, host, endpoint));

            if (responseStatusCode == HttpStatus.SC_ACCEPTED) {
                String operationLocation = null;
                for (Header header : response.getAllHeaders()) {
                    // The header name is matched with case-sensitive equals, so only the exact
                    // spelling Operation-Location is found.
                    if (header.getName().equals(headerOperationLocation)) {
                        operationLocation = header.getValue();
                        break;
                    }
                }
                if (operationLocation == null) {
                    throw new OcrException("Microsoft OCR asyncAnalyze error. Error retrieving " + headerOperationLocation + "!");
                }

                HttpGet resultRequest = new HttpGet(operationLocation);
                // Polls carry only the key header; the operation URL already identifies the job.
                resultRequest.setHeader(headerSubscriptionKey, key);

                String status = "";
                int retryCount = 0;
                // One matcher is reused through reset for each poll body rather than a new one
                // being created per response.
                final Matcher m = statusRegex.matcher("");
                while (!status.equalsIgnoreCase(BatchReadSubmissionState.Succeeded.name())) {
                    retryCount++;
                    try (CloseableHttpResponse resultResponse = closeableHttpClient.execute(resultRequest)) {
                        HttpEntity resultEntity = resultResponse.getEntity();
                        if (resultEntity != null && resultResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                            String resultJsonString = EntityUtils.toString(resultEntity);
                            m.reset(resultJsonString);
                            // If no status is found, the previous value stays and the loop simply
                            // polls again.
                            if (m.find()) {
                                status = m.group(1);
                            }

                            logger.debug(String.format("Microsoft OCR asyncAnalyze (result) status is %s for %s=%s", status, headerOperationLocation, operationLocation));

                            if(status.equalsIgnoreCase(BatchReadSubmissionState.Failed.name())) {
                                throw new OcrException(String.format("Microsoft OCR asyncAnalyze failed: %s", resultJsonString));
                            }
                            if(status.equalsIgnoreCase(BatchReadSubmissionState.Succeeded.name())) {
                                // request completed
                                sensitiveLogger.debug(String.format(
                                    "Microsoft OCR asyncAnalyze (result) response is %d for %s=%s",
                                    resultResponse.getStatusLine().getStatusCode(), headerOperationLocation, operationLocation));

                                result = Optional.of(resultJsonString);
                                break;
                            } else {
                                // not ready yet. Will wait
                                try {
                                    logger.debug(String.format("Microsoft OCR asyncAnalyze (result) not ready yet. Will wait. Retry=%d of %d", retryCount, batchReadRetryAttempts));
                                    // The back-off grows by a whole second every six polls: polls
                                    // 1 to 5 sleep 1 s, polls 6 to 11 sleep 2 s, and polls 12 to
                                    // 15 sleep 3 s.
                                    Thread.currentThread().sleep(1000 + (retryCount / 6) * 1000);
                                } catch (InterruptedException e) {
                                }
                            }
                        } else {
                            // A non-200 reply or an empty body counts as not ready and gets the
                            // same back-off.
                            logger.debug(String.format("Microsoft OCR asyncAnalyze (result) not ready yet. Will wait. Retry=%d of %d", retryCount, batchReadRetryAttempts));
                            try {
                                Thread.currentThread().sleep(1000 + (retryCount / 6) * 1000);
                            } catch (InterruptedException e) {
                            }
                        }

                        // Forcing the status to Succeeded only ends the loop; result is still
                        // empty, and getPage turns that into a No recognition data error.
                        if(retryCount == batchReadRetryAttempts) {
                            status = BatchReadSubmissionState.Succeeded.name();
                        }
                    }
                }
            } else {
                throw new OcrException(String.format("Microsoft OCR asyncAnalyze error: %s", jsonString));
            }
        } catch (IOException e) {
            String msg = String.format("Microsoft OCR asyncAnalyze error: %s", e.getMessage());
            logger.error(msg, e);
            throw new OcrException(msg, e);
        }

        return result;
    }

    /**
     * Always asks the service to detect orientation and leaves out the language parameter when it
     * is null. The body type is raw octets, which matches the image stream the caller attaches.
     */
    private static HttpPost prepareHttpPost(String host, String key, String endpoint, String language) throws URISyntaxException {
        //Build Url with all parameters specified
        String completeUrl = host + endpoint;
        URIBuilder builder = new URIBuilder(completeUrl);
        builder.setParameter("detectOrientation", "true");


        if(language != null) {
            builder.setParameter("language", language);
        }

        URI uri = builder.build();
        HttpPost request = new HttpPost(uri);
        request.setHeader("Content-Type", "application/octet-stream");
        request.setHeader(headerSubscriptionKey, key);

        return request;
    }

    /**
     * The file is used only to measure width, height and DPI; the upload reads a separate stream
     * from the same resource. Only readResults[0] is converted, so any further pages in the reply
     * are ignored.
     */
    public OcrPageInfo getPage(Resource inImage) throws OcrException
    {
        initialize();
        File imgFile = inImage.getAsFile();
        try (InputStream fis = inImage.getInputStream())
        {
            RenditionInfo rendInfo = ImageUtils.getImageSize(imgFile);
            Optional<String> recognitionResult = makeAsyncRecognitionRequest(fis, this.config.getHost(), this.config.getKey(), uriBaseRecognizePrintedTextV32, this.config.getLanguage());
            if(recognitionResult.isPresent()) {
                MicrosoftOcrResponse doc = deserialize(recognitionResult.get());
                return ConverterV3.convert(doc.analyzeResult.readResults[0],
                        rendInfo.getWidth(), rendInfo.getHeight(), rendInfo.getDpiX(), rendInfo.getDpiY());
            }
            else {
                throw new OcrException("No recognition data");
            }
        } catch (IOException e) {
            throw new OcrException(e);
        }
    }

    @Override
    public OcrPageInfo getPage(Resource inImage, String imageHash) throws OcrException {
        OcrPageInfo opi = getPage(inImage);
        opi.getOcrPage().setSourceImgHash(imageHash);
        return opi;
    }

    @Override
    public boolean hasDimensionLimitations() {
        return true;
    }

    @Override
    public boolean hasPixelLimitations() {
        return false;
    }

    @Override
    public long getMaxPixelCount() {
        return Long.MAX_VALUE;
    }

    @Override
    public Dimension getMaxDimensions() {
        return new Dimension(MicrosoftEngineConfig.MAX_WIDTH, MicrosoftEngineConfig.MAX_HEIGHT);
    }

    @Override
    public Dimension getMinDimensions() {
        return new Dimension(MicrosoftEngineConfig.MIN_WIDTH, MicrosoftEngineConfig.MIN_HEIGHT);
    }

    @Override
    public RecognitionEngine getRecognitionEngine() {
        return RecognitionEngine.OCR_MICROSOFT;
    }

    @Override
    public long getMaxFileSize() {
        return MicrosoftEngineConfig.MAX_FILE_SIZE;
    }

    @Override
    public void close() {
        if (this.closeableHttpClient != null) {
            try {
                this.closeableHttpClient.close();
                this.closeableHttpClient = null;
            } catch (IOException ex)
            {
                logger.warn("Error while closing closeableHttpClient", ex);
            }
        }
        if (this.connManager != null) {
            this.connManager.close();
            this.connManager = null;
        }

        initialized = false;
        logger.info("Microsoft OCR Engine shutdown success");
    }

    /**
     * Reads the host and the encrypted key from profile parameters and decrypts the key only when
     * it is non-empty; a null or empty key passes through unchanged. No language is set here.
     */
    static MicrosoftEngineConfig getConfigFromProfile(RecognitionProfile profile) {
        String host =  profile.getParameter("microsoft_host");
        String key =  profile.getParameter("microsoft_key");
        MicrosoftEngineConfig sett = new MicrosoftEngineConfig();
        sett.setHost(host);
        sett.setKey((key != null && !key.isEmpty()) ? EncryptUtils.decryptString(key) : key);
        return sett;
    }
}
