/*
 * Stand-in for the Google Cloud Vision API (REST v1, images:annotate with DOCUMENT_TEXT_DETECTION),
 * for local runs and tests only. The API key is checked; each request's inline image is read and
 * its text recognised (PageText), and the answer is the full text annotation in the service's
 * shape: page, blocks (one per line), paragraphs, words and symbols with pixel bounding polygons and
 * confidences.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Rectangle;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.function.IntFunction;

/**
 * Binds an HTTP server to a free localhost port and sends every path to one handler; start must
 * run before url or close. Each text request takes the next value of a shared counter, so the n-th
 * image gets the n-th scripted lines.
 */
public class GoogleVisionStandIn implements AutoCloseable {

    private final Gson gson = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
    private final String apiKey;
    private final IntFunction<List<String>> pageLines;
    private HttpServer server;
    private int calls;

    /**
     * @param pageLines the text lines of the n-th image sent (from 0), or null to recognise with tesseract
     */
    public GoogleVisionStandIn(String apiKey, IntFunction<List<String>> pageLines) {
        this.apiKey = apiKey;
        this.pageLines = pageLines;
    }

    public GoogleVisionStandIn start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    /** the host setting of the engine (scheme and authority) */
    public String url() {
        return "http://localhost:" + server.getAddress().getPort();
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void error(HttpExchange ex, int code, String status, String message) throws IOException {
        JsonObject e = new JsonObject();
        e.addProperty("code", code);
        e.addProperty("message", message);
        e.addProperty("status", status);
        JsonObject o = new JsonObject();
        o.add("error", e);
        Http.json(ex, code, gson.toJson(o));
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            if (!"/v1/images:annotate".equals(ex.getRequestURI().getPath()) || !"POST".equals(ex.getRequestMethod())) {
                error(ex, 404, "NOT_FOUND", "Method not found.");
                return;
            }
            if (!apiKey.equals(Http.query(ex.getRequestURI().getRawQuery()).get("key"))) {
                error(ex, 400, "INVALID_ARGUMENT", "API key not valid. Please pass a valid API key.");
                return;
            }
            String body = new String(Http.body(ex), StandardCharsets.UTF_8);
            JsonObject out = new JsonObject();
            JsonArray responses = new JsonArray();
            out.add("responses", responses);
            if (!body.isBlank()) {
                for (JsonElement r : JsonParser.parseString(body).getAsJsonObject().getAsJsonArray("requests"))
                    responses.add(annotate(r.getAsJsonObject()));
            }
            Http.json(ex, 200, gson.toJson(out));
        } catch (RuntimeException e) {
            error(ex, 400, "INVALID_ARGUMENT", String.valueOf(e.getMessage()));
        }
    }

    private JsonObject annotate(JsonObject request) throws IOException {
        JsonObject res = new JsonObject();
        boolean text = false;
        for (JsonElement f : request.getAsJsonArray("features")) {
            String t = f.getAsJsonObject().get("type").getAsString();
            text |= t.equals("DOCUMENT_TEXT_DETECTION") || t.equals("TEXT_DETECTION");
        }
        // A request with no text feature gets an empty response here, while the real service
        // carries out other feature types such as label detection.
        if (!text)
            return res;
        // Only inline content is read, while the real service also accepts an image URI or a Cloud
        // Storage source.
        byte[] img = Base64.getDecoder().decode(request.getAsJsonObject("image").get("content").getAsString());
        PageText.Page page = PageText.readPages(img).get(0);
        List<PageText.Line> lines = PageText.recognise(page.image, pageLines == null ? null : pageLines.apply(calls++));
        JsonObject p = new JsonObject();
        p.addProperty("width", page.image.getWidth());
        p.addProperty("height", page.image.getHeight());
        JsonArray blocks = new JsonArray();
        StringBuilder all = new StringBuilder();
        float pageConf = 0;
        int words = 0;
        for (PageText.Line l : lines) {
            JsonArray ws = new JsonArray();
            for (PageText.Word w : l.words) {
                JsonArray symbols = new JsonArray();
                float conf = w.conf < 0 ? 0.98f : w.conf / 100f;
                for (int i = 0; i < w.text.length(); i++) {
                    JsonObject s = new JsonObject();
                    s.add("boundingBox", poly(w.chars.get(Math.min(i, w.chars.size() - 1))));
                    s.addProperty("text", w.text.substring(i, i + 1));
                    s.addProperty("confidence", conf);
                    symbols.add(s);
                }
                JsonObject wo = new JsonObject();
                wo.add("boundingBox", poly(w.box));
                wo.add("symbols", symbols);
                wo.addProperty("confidence", conf);
                ws.add(wo);
                pageConf += conf;
                words++;
            }
            JsonObject para = new JsonObject();
            para.add("boundingBox", poly(l.box));
            para.add("words", ws);
            JsonObject block = new JsonObject();
            block.addProperty("blockType", "TEXT");
            block.add("boundingBox", poly(l.box));
            JsonArray paras = new JsonArray();
            paras.add(para);
            block.add("paragraphs", paras);
            blocks.add(block);
            all.append(l.text()).append('\n');
        }
        p.add("blocks", blocks);
        p.addProperty("confidence", words == 0 ? 0 : pageConf / words);
        JsonArray pages = new JsonArray();
        pages.add(p);
        JsonObject fta = new JsonObject();
        fta.add("pages", pages);
        fta.addProperty("text", all.toString());
        // Only fullTextAnnotation is filled in, while the real service also returns
        // textAnnotations for text detection.
        res.add("fullTextAnnotation", fta);
        return res;
    }

    /** the four corners, clockwise from top left; zero coordinates left out as the service does */
    private static JsonObject poly(Rectangle r) {
        JsonArray v = new JsonArray();
        int[][] pts = {{r.x, r.y}, {r.x + r.width, r.y}, {r.x + r.width, r.y + r.height}, {r.x, r.y + r.height}};
        for (int[] pt : pts) {
            JsonObject o = new JsonObject();
            if (pt[0] != 0)
                o.addProperty("x", pt[0]);
            if (pt[1] != 0)
                o.addProperty("y", pt[1]);
            v.add(o);
        }
        JsonObject o = new JsonObject();
        o.add("vertices", v);
        return o;
    }
}
