/*
 * Sends page images to the Google Vision images:annotate REST endpoint as base64 PNG with document
 * text detection, and turns the returned words into OCR words, extraction data and pages.
 * doMultiOCR converts the image to PNG through FreeImage, posts it via makeRecognitionRequest and
 * walks the blocks, paragraphs and words of the single returned page. doOCR folds those words into
 * one value, and getPage groups them into lines of one zone. The HTTP client, connection pool,
 * request config and Genson serializer are static and shared by every instance. They are built
 * lazily by the first authenticate or doMultiOCR call and torn down only by shutdown, so
 * makeRecognitionRequest must not run before one of those has initialized them.
 */
package daltetec.google;

import com.miriria.resources.Resource;
import com.miriria.tc.model.object.RecognitionEngine;
import com.miriria.tc.model.object.RenditionInfo;
import com.owlike.genson.Genson;
import com.owlike.genson.GensonBuilder;
import com.owlike.genson.reflect.VisibilityFilter;
import com.sun.jna.Pointer;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.geom.Area;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.lang.reflect.Modifier;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHeaders;
import org.apache.http.HttpStatus;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.util.EntityUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import javax.imageio.ImageIO;

import scanclient.model.ExtractionData;
import scanclient.model.index.OCRProfile;
import scanclient.util.ImageUtils;

import daltetec.freeimage.FreeImageHelper;
import daltetec.google.dto.request.Feature;
import daltetec.google.dto.request.FeatureType;
import daltetec.google.dto.request.GVisionRequest;
import daltetec.google.dto.request.Image;
import daltetec.google.dto.request.Request;
import daltetec.google.dto.response.Block;
import daltetec.google.dto.response.FullTextAnnotation;
import daltetec.google.dto.response.GVisionResponse;
import daltetec.google.dto.response.Page;
import daltetec.google.dto.response.Paragraph;
import daltetec.google.dto.response.Word;
import daltetec.graphics.Freeable;
import daltetec.graphics.NImage;
import daltetec.extract.ExternalOcrEngine;
import daltetec.model.ocr.OcrLine;
import daltetec.model.ocr.OcrPage;
import daltetec.model.ocr.OcrPageInfo;
import daltetec.model.ocr.OcrWord;
import daltetec.model.ocr.OcrZone;
import daltetec.ocr.OcrException;
import daltetec.util.SensitiveLogger;

public class GoogleOcrEngine implements ExternalOcrEngine {
    private static final Logger logger = LogManager.getLogger(GoogleOcrEngine.class);
    /**
     * Logger named after SensitiveLogger, used for the masked key trace and the full response
     * JSON, so those can be enabled apart from this class's logger.
     */
    private static final Logger sensitiveLogger = LogManager.getLogger(SensitiveLogger.class);

    //REST/JSON request related constants
    private static final String textDetectionUri = "/v1/images:annotate";
    /**
     * Query parameter that carries the API key; prepareHttpPost appends it to every request URL.
     */
    private static final String apiKeyQueryParamName = "key";
    /**
     * Milliseconds, applied alike to the connect, pool lease and socket timeouts in initialize.
     */
    private static final int requestTimeout = 60000;

    //Apache Http Client shared resources
    private static final int connManagerMaxTotal = 10;
    /**
     * The pool allows at most 10 open connections overall and 5 to any single host.
     */
    private static final int connManagerDefaultMaxPerRoute = 5;
    /**
     * Null until initialize runs and set back to null by shutdown, which is how initialize knows
     * to rebuild.
     */
    private static PoolingHttpClientConnectionManager connManager;
    private static CloseableHttpClient closeableHttpClient;
    private static RequestConfig requestConfig;

    //Serialization/deserialization member
    private static Genson genson;

    /**
     * Volatile so the unlocked check in authenticate and doMultiOCR sees the static objects that
     * initialize assigned before setting it true.
     */
    private static volatile boolean initialized = false;

    /**
     * Settings for getPage; doOCR and doMultiOCR take theirs as an argument.
     */
    private GoogleOcrConfig config;

    /**
     * Leaves config null; getPage passes config to doMultiOCR, so this form suits authenticate and
     * callers that pass options themselves.
     */
    public GoogleOcrEngine() {
    }

    public GoogleOcrEngine(OCRProfile profile) {
        this(GoogleOcrConfig.getConfigFromProfile(profile));
    }

    public GoogleOcrEngine(GoogleOcrConfig config) {
        this.config = config;
    }

    /**
     * Checks a profile's host and key with a throwaway engine; failures reach the caller as the
     * OcrException thrown by authenticate.
     */
    public static void testAuthenticate(OCRProfile profile) throws Exception {
        GoogleOcrConfig config = GoogleOcrConfig.getConfigFromProfile(profile);
        new GoogleOcrEngine().authenticate(config.getHost(), config.getKey());
    }

    /**
     * Concurrent first callers serialize on the class lock and only the first builds the shared
     * objects; checking connManager rather than the flag lets a call after shutdown rebuild
     * everything.
     */
    private void initialize() {
        synchronized (GoogleOcrEngine.class) {
        if (connManager == null) { //First time this method is called
            //Connection manager
            connManager = new PoolingHttpClientConnectionManager();
            connManager.setMaxTotal(connManagerMaxTotal);
            connManager.setDefaultMaxPerRoute(connManagerDefaultMaxPerRoute);

            //Request config
            requestConfig = RequestConfig.custom()
                    .setConnectTimeout(requestTimeout)
                    .setConnectionRequestTimeout(requestTimeout)
                    .setSocketTimeout(requestTimeout).build();

            HttpClientBuilder clientbuilder = HttpClients.custom().setConnectionManager(connManager)
                    .setDefaultRequestConfig(requestConfig);

            // The client uses the pool given above, so every request from every instance shares
            // those connection limits.
            closeableHttpClient = clientbuilder.build();

            //Serialize fields only, skipping transient and static ones
            genson = new GensonBuilder()
                    .useIndentation(true)
                    .useMethods(false)
                    .useFields(true, new VisibilityFilter(Modifier.TRANSIENT, Modifier.STATIC))
                    .setSkipNull(true)
                    .create();

            // Set last so a thread that reads true through the volatile flag also sees the client,
            // config and serializer assigned above.
            initialized = true;

            logger.info("Google OCR Engine initialization success");
        }
        }
    }

    /**
     * Closes the shared HTTP client and connection manager.
     * After calling this method, all static objects are destroyed, and initialization phase will run again
     * on next use.
     * DO NOT call it unless it is the last GoogleOcrEngine instance in use on the application.
     */
    public void shutdown() {
        // If close throws, the client reference stays set while the pool below is still closed and
        // nulled, so the next initialize replaces both.
        if (closeableHttpClient != null) {
            try {
                closeableHttpClient.close();
                closeableHttpClient = null;
            } catch (IOException ex) {
                logger.warn("Error while closing closeableHttpClient", ex);
            }
        }
        if (connManager != null) {
            connManager.close();
            connManager = null;
        }
        // Makes the next authenticate or doMultiOCR run initialize again.
        initialized = false;

        logger.info("Google OCR Engine shutdown successfully");
    }

    /**
     * Check if the engine is initialized and ready to use
     * @return Returns true if initialization process succeeded
     */
    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Authentication test with the Google Vision API.
     *
     * @param host Google Vision API host (no path)
     * @param key  Google Vision API key
     * @throws Exception If any error occurs, this method throws Exception with the related message
     */
    public void authenticate(String host, String key) throws Exception {
        logger.debug(String.format("Google OCR authenticate with host=%s", host));
        // The key itself is never logged, only whether it is null.
        sensitiveLogger.trace("with secret key " + (key == null ? "null" : "****"));

        CloseableHttpResponse response = null;
        try {
            if (!initialized) {
                initialize();

                if (!isInitialized())
                    throw new RuntimeException("Initialization of Google Vision OCR engine failed.");
            }

            // Posts to the annotate endpoint with no body; any status up to 299 counts as success
            // and the method returns normally.
            HttpPost request = prepareHttpPost(host, key, textDetectionUri);

            logger.debug(String.format("Google OCR authenticate will execute with host=%s, endpoint=%s", host, textDetectionUri));
            response = closeableHttpClient.execute(request);
            int responseStatusCode = response.getStatusLine().getStatusCode();

            if (responseStatusCode > 299) { //Unsuccessful response from server
                logger.debug("Google OCR authentication response code {} for host={}, endpoint={}", responseStatusCode, host, textDetectionUri);

                String jsonResponse = EntityUtils.toString(response.getEntity());
                logger.debug(jsonResponse);
                // Pulls the message value out of the error JSON by text search, e.g. a body
                // containing "message": "API key not valid" yields API key not valid; with no such
                // key, keyIndex is -1, endIndex becomes -1 and the text is "HTTP status 403".
                int keyIndex = jsonResponse.indexOf("\"message\": \"");
                int beginIndex = keyIndex + "\"message\": \"".length();
                int endIndex = keyIndex < 0 ? -1 : jsonResponse.indexOf("\"", beginIndex + 1);
                String errorMessage = endIndex < 0 ? String.format("HTTP status %d", responseStatusCode)
                        : jsonResponse.substring(beginIndex, endIndex);
                throw new Exception(errorMessage);
            }
        } catch (Exception e) {
            String msg = String.format("Google OCR authentication error -> %s", e.getMessage());
            logger.error(msg, e);

            throw new OcrException(msg, e);
        } finally {
            // Closing the response returns its connection to the shared pool.
            if (response != null)
                response.close();
        }
    }

    public ExtractionData doOCR(NImage nImg, Object options) throws Exception {

        // options must be a GoogleOcrConfig, since doMultiOCR casts it.
        List<OcrWord> words = doMultiOCR(nImg, options);
        StringBuilder ocrBuilder = new StringBuilder();

        //Average of the word confidence scores
        float totalConfidence = 0.0F;

        Area ocrArea = new Area();

        for (OcrWord word : words) {
            // Word texts are appended as given, with no separator added here; the result is
            // trimmed afterwards.
            ocrBuilder.append(word.getAsString());

            totalConfidence += word.getConfidence();

            // The union of all word boxes gives the extent used for the result rectangle.
            ocrArea.add(new Area(word.getbBox()));
        }

        ExtractionData eData = new ExtractionData();

        // Mean word confidence, e.g. words at 0.9 and 0.7 give 0.8; no words give 0 instead of
        // dividing by zero.
        float ocrAvgConfidence = words.isEmpty() ? 0.0F : totalConfidence / words.size();

        eData.setValue(ocrBuilder.toString().trim());
        eData.setConfidence(ocrAvgConfidence);

        //eData bBox is calculated using OcrWords merged Area
        Rectangle2D.Double rect = new Rectangle2D.Double(ocrArea.getBounds2D().getX(), ocrArea.getBounds2D().getY(),
                ocrArea.getBounds2D().getWidth(), ocrArea.getBounds2D().getHeight());

        // With no words the merged area is empty, its bounds have zero size and null is stored
        // instead of a rectangle.
        eData.setRect(rect.isEmpty() ? null : rect);

        return eData;
    }

    public List<OcrWord> doMultiOCR(NImage nImg, Object options) {
        logger.debug("Google Vision multi-OCR starting");

        // Native bitmap and PNG buffer are registered here and freed in the finally block whether
        // recognition succeeds or throws.
        Freeable.Guard cleanup = Freeable.Guard.get();
        try {
            if (!initialized) {
                initialize();

                if (!isInitialized())
                    throw new RuntimeException("Initialization of Google Vision OCR engine failed.");
            }

            Freeable<Pointer> pointer = cleanup.add(FreeImageHelper.toFreeable(FreeImageHelper.fromNImage(nImg)));

            // Encodes the FreeImage bitmap as PNG into a buffer that makeRecognitionRequest
            // base64-encodes.
            Freeable<ByteBuffer> freeable = cleanup.add(FreeImageHelper.saveToByteBufferAsPng(pointer.getValue(), 0.0, 0.0));

            // Any other options type throws ClassCastException, which the catch below wraps in
            // OcrException.
            GoogleOcrConfig config = (GoogleOcrConfig) options;

            GVisionResponse result = makeRecognitionRequest(freeable.getValue(), config);

            List<OcrWord> recognizedWords = new ArrayList<>();
            FullTextAnnotation fullTextAnnotation;
            // A missing response array, annotation or page list means nothing was recognised and
            // yields an empty list instead of an error.
            if (result.responses != null && result.responses.length > 0 &&
                    (fullTextAnnotation = result.responses[0].fullTextAnnotation) != null &&
                    fullTextAnnotation.pages != null && fullTextAnnotation.pages.length > 0) {

                // One image must give exactly one page; more is reported as an error.
                if (fullTextAnnotation.pages.length > 1) {
                    throw new OcrException(String.format("Google vision detected more than page (%d) for single image OCR", fullTextAnnotation.pages.length));
                }

                Page gPage = fullTextAnnotation.pages[0];

                logger.debug("Google vision OCR successful");
                logger.debug("Recognized {} blocks", gPage.blocks.length);

                for (Block block : gPage.blocks) {
                    logger.trace("Recognized {} paragraphs", block.paragraphs.length);

                    for (Paragraph paragraph : block.paragraphs) {
                        logger.trace("Recognized {} words", paragraph.words.length);

                        for (Word word : paragraph.words) {
                            // Pixel bounds of the word's polygon, passed below together with the
                            // image size to set the word box.
                            Rectangle bounds = word.boundingBox.getBoundingBox();

                            OcrWord ocrWord = OcrWord.createOcrWordFromText(word.getWord());
                            ocrWord.setConfidence(word.getWordConfidence());
                            ocrWord.setbBoxPx(nImg.width, nImg.height, bounds.x, bounds.y, bounds.width, bounds.height);
                            recognizedWords.add(ocrWord);
                        }
                    }
                }
            } else {
                logger.debug("Google vision OCR unsuccessful");
                return Collections.emptyList();
            }

            return recognizedWords;

        } catch (Exception e) {
            String msg = String.format("Google vision OCR doMultiOCR error -> %s", e.getMessage());
            logger.error(msg, e);
            // OcrExceptions are rethrown unchanged so their message is not prefixed twice; other
            // exceptions are wrapped.
            throw !(e instanceof OcrException) ? new OcrException(msg, e) : (OcrException) e;
        } finally {
            cleanup.free();
        }
    }

    /**
     * This method handles the JSON request posted to Google vision API and parses the response
     * to objects. ByteBuffer is base64 encoded via Java built in encoder.
     *
     * @param buf    ByteBuffer to send to Google Vision API
     * @param config Google Vision client config
     * @return GVisionResponse object with the Google Vision API response
     * @throws IOException Exception if an error occurs during JSON request
     */
    public GVisionResponse makeRecognitionRequest(ByteBuffer buf, GoogleOcrConfig config) throws IOException {

        CloseableHttpResponse response = null;

        try {
            // The key travels in the query string of the URL, so no auth header is needed.
            HttpPost httpRequest = prepareHttpPost(config.getHost(), config.getKey(), textDetectionUri);

            // The PNG buffer is direct (no backing array): the bytes between position and limit are encoded.
            byte[] png = new byte[buf.remaining()];
            // Reading from a duplicate copies the bytes without moving the caller's buffer
            // position.
            buf.duplicate().get(png);
            String imgB64 = Base64.getEncoder().encodeToString(png);

            GVisionRequest request = new GVisionRequest();
            // Builds one request with one image and the single DOCUMENT_TEXT_DETECTION feature, so
            // the response's first entry holds the result.
            request.requests = new Request[]{new Request()};

            request.requests[0].features = new Feature[]{new Feature()};
            request.requests[0].features[0].type = FeatureType.DOCUMENT_TEXT_DETECTION;

            request.requests[0].image = new Image();
            request.requests[0].image.content = imgB64;

            // Genson writes public fields only and omits nulls, so unset DTO members are absent
            // from the JSON.
            httpRequest.setEntity(new StringEntity(genson.serialize(request)));

            response = closeableHttpClient.execute(httpRequest);

            HttpEntity responseEntity = response.getEntity();
            if (responseEntity == null) {
                throw new OcrException("Google OCR HTTP request error: Null response");
            }

            // The body is read before the status check so an error response's JSON can go into the
            // exception message.
            String jsonString = EntityUtils.toString(responseEntity);
            int responseStatusCode = response.getStatusLine().getStatusCode();

            // The check skips building the long string when tracing is off; the regex drops each
            // run of spaces and any newlines before it, collapsing indented JSON onto one line.
            if (sensitiveLogger.isTraceEnabled())
                sensitiveLogger.trace(String.format("Google OCR recognizePrintedText response is %d for host=%s, endpoint=%s, json=%s",
                        responseStatusCode, config.getHost(), textDetectionUri, jsonString.replaceAll("\\n* +", "")));

            // Only 200 counts as success here, stricter than the any-2xx rule in authenticate.
            if (responseStatusCode != HttpStatus.SC_OK) {
                throw new OcrException(String.format("Google OCR recognition request error: %s", jsonString));
            }

            return genson.deserialize(jsonString, GVisionResponse.class);

        } catch (Exception e) {
            String msg = String.format("Google OCR recognition request error: %s", e.getMessage());
            logger.error(msg, e);
            throw !(e instanceof OcrException) ? new OcrException(msg, e) : (OcrException) e;
        } finally {
            if (response != null)
                response.close();
        }
    }

    /**
     * This method take the host and key parameters and create a HttpPost object with basic params set
     *
     * @param host     Google Vision API host (no path)
     * @param key      Google Vision API key
     * @param endpoint Relative endpoint of the URI for the operation
     * @return Basic HttpPost object will be returned without body
     * @throws URISyntaxException If given URI is invalid
     */
    private HttpPost prepareHttpPost(String host, String key, String endpoint) throws URISyntaxException {
        String url = host + endpoint + "?" + apiKeyQueryParamName + "=" + key;

        URIBuilder builder = new URIBuilder(url);
        URI uri = builder.build();

        HttpPost request = new HttpPost(uri);

        request.setHeader(HttpHeaders.CONTENT_TYPE, "application/json; charset=utf-8");

        return request;
    }

    /**
     * OCR of one page image with the engine's settings: the recognised words, in response order,
     * go into lines (a word whose vertical centre leaves the current line's band starts a new
     * line) of one zone.
     */
    @Override
    public OcrPageInfo getPage(Resource pageRes) throws daltetec.extract.OcrException {
        // No source image hash is recorded on the page.
        return getPage(pageRes, null);
    }

    @Override
    public OcrPageInfo getPage(Resource pageRes, String imageHash) throws daltetec.extract.OcrException {
        NImage img;
        RenditionInfo ri;
        try {
            // Pixel size and DPI come from the file itself, then the image is decoded again into a
            // native NImage for recognition.
            ri = ImageUtils.getImageSize(pageRes.getAsFile());
            img = FreeImageHelper.toNImage(FreeImageHelper.imageToFIBmp(ImageIO.read(pageRes.getAsFile())), true);
        } catch (IOException e) {
            throw new daltetec.extract.OcrException(e);
        }
        List<OcrWord> words;
        try {
            words = doMultiOCR(img, config);
        } catch (OcrException e) {
            throw new daltetec.extract.OcrException(e.getMessage(), e);
        } finally {
            // The native image is freed as soon as recognition ends, successful or not.
            img.free();
        }
        OcrPage page = new OcrPage();
        // The page box spans the unit square while width, height and DPI hold the real image
        // measures.
        page.setbBox(new Rectangle2D.Double(0, 0, 1, 1));
        page.setWidth(ri.getWidth());
        page.setHeight(ri.getHeight());
        page.setDpiX(ri.getDpiX());
        page.setDpiY(ri.getDpiY());
        OcrZone zone = new OcrZone();
        page.add(zone);
        OcrLine line = null;
        Rectangle2D band = null;
        for (OcrWord word : words) {
            Rectangle2D b = word.getbBox();
            // A word starts a new line when its vertical centre falls outside the band of the
            // current line; e.g. a line with band y 100–120 takes a word centred at 112 and grows
            // to cover it, while a word centred at 150 opens a new line whose band is that word's
            // box.
            if (line == null || b.getCenterY() < band.getMinY() || b.getCenterY() > band.getMaxY()) {
                line = new OcrLine();
                zone.add(line);
                band = (Rectangle2D) b.clone();
            } else {
                band.add(b);
            }
            line.add(word);
            word.generateChildren();
        }
        // With no words the zone has no lines and the box, spacing and text attribute passes are
        // skipped.
        if (page.hasLines()) {
            page.determineBoxes(false);
            page.addMissingSpaces();
            page.determineTextAttrs();
        }
        page.setSourceImgHash(imageHash);
        // The supplier hands back the already-built page.
        return new OcrPageInfo(() -> page, 0d);
    }

    @Override
    public boolean hasDimensionLimitations() {
        return false;
    }

    @Override
    public RecognitionEngine getRecognitionEngine() {
        return RecognitionEngine.OCR_GOOGLE;
    }

    @Override
    public Dimension getMaxDimensions() {
        // No per-side size limit; pixel count and file size are the only caps.
        return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    @Override
    public Dimension getMinDimensions() {
        return new Dimension(0, 0);
    }

    @Override
    public boolean hasPixelLimitations() {
        // True so callers apply getMaxPixelCount.
        return true;
    }

    /**
     * Vision accepts up to 75 megapixels and 20 MB per image.
     */
    @Override
    public long getMaxPixelCount() {
        return 75_000_000L;
    }

    @Override
    public long getMaxFileSize() {
        // 20 × 1024 × 1024 − 1 = 20,971,519 bytes, the largest size accepted, one byte under 20
        // MiB.
        return 20L * 1024L * 1024L - 1L;
    }

    /**
     * The HTTP client is shared by all instances, so closing one engine leaves it open (see shutdown).
     */
    @Override
    public void close() {
    }
}
