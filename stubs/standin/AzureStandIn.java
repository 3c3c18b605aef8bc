/*
 * Stand-in for the Azure AI services that the Microsoft engines call, for local runs and tests
 * only, on one endpoint: Computer Vision Read 3.2 (POST vision/v3.2/read/analyze, then polling of
 * the Operation-Location) and Form Recognizer / Document Intelligence (POST
 * formrecognizer/documentModels/{model}:analyze, then polling of analyzeResults), the routes the
 * azure-ai-formrecognizer SDK uses. The subscription key is checked. Submitted images and PDFs are
 * read (DocPages), their text recognised (PageText) in a background worker, and the results answered
 * in each service's JSON shape: Read pages with lines and words (pixel boxes); analyze results with
 * content, pages, words, lines and spans, and for prebuilt-invoice a document whose fields are
 * found by patterns in the text (plus key-value pairs from "label: value" lines when asked for).
 * An image smaller than 50 x 50 pixels makes the operation fail, as the services report it.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.Rectangle;
import java.io.IOException;
import java.math.BigDecimal;
import java.time.Instant;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.IntFunction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Requests enter through handle, which checks the key header and routes by path and method. Each
 * POST stores a new Op under a random UUID in ops and queues its work on a single-thread executor,
 * so operations run one at a time in submission order; each GET looks up that Op and reports its
 * status, result or error. The work first turns the file into recognised pages through pages, then
 * read or analyze builds the JSON. For the invoice model, fields, items and key-value pairs are
 * matched against each line's words joined by single spaces, and covered, regions and spans map
 * those character offsets back to words, boxes and content offsets. url needs start to have run
 * first, since it reads the server's port.
 */
public class AzureStandIn implements AutoCloseable {

    /** a field of the invoice model: the value is group 1 of the first match in a line */
    public static class Field {
        final String name, type;
        final Pattern pattern;

        /** @param type string, date (MM/dd/yyyy in the text), number or currency */
        public Field(String name, String type, String regex) {
            this.name = name;
            this.type = type;
            this.pattern = Pattern.compile(regex);
        }
    }

    static class Op {
        volatile String status = "notStarted";
        volatile JsonObject result;
        volatile String error;
        final String created = Instant.now().toString();
    }

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final String key;
    private final IntFunction<List<String>> pageLines;
    private final List<Field> fields = new ArrayList<>();
    private Pattern itemPattern;
    private String[] itemNames, itemTypes;
    private final Map<String, Op> ops = new ConcurrentHashMap<>();
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private PlainHttpServer server;

    /**
     * @param pageLines the text lines of page n for the text layout, or null to recognise with tesseract
     */
    public AzureStandIn(String key, IntFunction<List<String>> pageLines) {
        this.key = key;
        this.pageLines = pageLines;
    }

    /** the invoice model's fields, and its Items rows: each match of itemRegex a row, group i its i-th column */
    public AzureStandIn invoiceModel(List<Field> fields, String itemRegex, String[] itemNames, String[] itemTypes) {
        this.fields.addAll(fields);
        this.itemPattern = Pattern.compile(itemRegex);
        this.itemNames = itemNames;
        this.itemTypes = itemTypes;
        return this;
    }

    public AzureStandIn start() throws IOException {
        server = new PlainHttpServer(this::handle);
        return this;
    }

    /** the endpoint (microsoft_host) */
    public String url() {
        return "https://localhost:" + server.port();
    }

    @Override
    public void close() {
        server.close();
        worker.shutdownNow();
    }

    private PlainHttpServer.Response error(int status, String code, String message) {
        JsonObject e = new JsonObject();
        e.addProperty("code", code);
        e.addProperty("message", message);
        JsonObject o = new JsonObject();
        o.add("error", e);
        return new PlainHttpServer.Response().json(status, gson.toJson(o));
    }

    private static PlainHttpServer.Response accepted(String operationLocation) {
        PlainHttpServer.Response r = new PlainHttpServer.Response();
        r.status = 202;
        r.headers.put("Operation-Location", operationLocation);
        return r;
    }

    private PlainHttpServer.Response handle(PlainHttpServer.Request ex) {
        if (!key.equals(ex.headers.get("Ocp-Apim-Subscription-Key"))) {
            return error(401, "401", "Access denied due to invalid subscription key or wrong API endpoint. Make sure to provide a valid key for an active subscription and use a correct regional API endpoint for your resource.");
        }
        String path = ex.uri.getPath(), method = ex.method;
        Matcher m;
        if (path.equals("/vision/v3.2/read/analyze") && method.equals("POST")) {
            // The body is always taken as the file's bytes, whereas the Read service also accepts
            // a JSON body naming a url; such a body would be read as a file here.
            byte[] body = ex.body;
            if (body.length == 0)
                return error(400, "InvalidImageSize", "Image must be at least 1 byte.");
            String id = submit(() -> read(body));
            return accepted(url() + "/vision/v3.2/read/analyzeResults/" + id);
        } else if ((m = Pattern.compile("/vision/v3.2/read/analyzeResults/([^/]+)").matcher(path)).matches() && method.equals("GET")) {
            Op op = ops.get(m.group(1));
            return op == null ? error(404, "NotFound", "Operation not found.") : status(op);
        } else if ((m = Pattern.compile("/formrecognizer/documentModels/([^/:]+):analyze").matcher(path)).matches() && method.equals("POST")) {
            String model = m.group(1);
            byte[] body = ex.body;
            if (!model.equals("prebuilt-read") && !model.equals("prebuilt-invoice") && !model.equals("prebuilt-layout"))
                return error(404, "ModelNotFound", "The requested model was not found.");
            if (body.length == 0)
                return error(400, "InvalidRequest", "Invalid request.");
            String q = String.valueOf(ex.uri.getQuery());
            boolean kv = q.contains("keyValuePairs");
            String id = submit(() -> analyze(model, body, kv));
            PlainHttpServer.Response r = accepted(url() + "/formrecognizer/documentModels/" + model + "/analyzeResults/" + id + "?api-version=2023-07-31");
            r.headers.put("apim-request-id", id);
            return r;
        } else if ((m = Pattern.compile("/formrecognizer/documentModels/([^/]+)/analyzeResults/([^/]+)").matcher(path)).matches() && method.equals("GET")) {
            Op op = ops.get(m.group(2));
            return op == null ? error(404, "NotFound", "Operation not found.") : status(op);
        }
        return error(404, "404", "Resource not found");
    }

    /** an operation's state, with its result or error */
    private PlainHttpServer.Response status(Op op) {
        JsonObject o = new JsonObject();
        o.addProperty("status", op.status);
        o.addProperty("createdDateTime", op.created);
        o.addProperty("lastUpdatedDateTime", Instant.now().toString());
        if (op.result != null)
            o.add("analyzeResult", op.result);
        if (op.error != null) {
            JsonObject e = new JsonObject();
            e.addProperty("code", "InvalidContent");
            e.addProperty("message", op.error);
            o.add("error", e);
        }
        return new PlainHttpServer.Response().json(200, gson.toJson(o));
    }

    interface Work {
        JsonObject run() throws Exception;
    }

    private String submit(Work work) {
        String id = UUID.randomUUID().toString();
        Op op = new Op();
        ops.put(id, op);
        worker.submit(() -> {
            op.status = "running";
            try {
                op.result = work.run();
                op.status = "succeeded";
            } catch (Exception e) {
                op.error = String.valueOf(e.getMessage());
                op.status = "failed";
            }
        });
        return id;
    }

    private List<PageText.Page> pages(byte[] file) throws IOException {
        List<PageText.Page> pages = DocPages.read(file);
        for (int i = 0; i < pages.size(); i++) {
            PageText.Page p = pages.get(i);
            if (p.image.getWidth() < 50 || p.image.getHeight() < 50)
                throw new IOException("The input image is too small: at least 50 x 50 pixels.");
            p.lines = PageText.recognise(p.image, pageLines == null ? null : pageLines.apply(i));
        }
        return pages;
    }

    // ---------------------------------------------------------------- Read 3.2

    private JsonObject read(byte[] file) throws IOException {
        JsonArray results = new JsonArray();
        List<PageText.Page> pages = pages(file);
        for (int i = 0; i < pages.size(); i++) {
            PageText.Page p = pages.get(i);
            JsonObject r = new JsonObject();
            r.addProperty("page", i + 1);
            // The angle is always reported as 0 here, whereas the Read service reports the
            // detected text angle of each page.
            r.addProperty("angle", 0);
            r.addProperty("width", p.image.getWidth());
            r.addProperty("height", p.image.getHeight());
            r.addProperty("unit", "pixel");
            JsonArray lines = new JsonArray();
            for (PageText.Line l : p.lines) {
                JsonObject lo = new JsonObject();
                lo.add("boundingBox", intBox(l.box));
                lo.addProperty("text", l.text());
                JsonArray words = new JsonArray();
                for (PageText.Word w : l.words) {
                    JsonObject wo = new JsonObject();
                    wo.add("boundingBox", intBox(w.box));
                    wo.addProperty("text", w.text);
                    wo.addProperty("confidence", conf(w));
                    words.add(wo);
                }
                lo.add("words", words);
                lines.add(lo);
            }
            r.add("lines", lines);
            results.add(r);
        }
        JsonObject ar = new JsonObject();
        ar.addProperty("version", "3.2.0");
        ar.addProperty("modelVersion", "2022-04-30");
        ar.add("readResults", results);
        return ar;
    }

    private static JsonArray intBox(Rectangle r) {
        JsonArray a = new JsonArray();
        for (int v : new int[]{r.x, r.y, r.x + r.width, r.y, r.x + r.width, r.y + r.height, r.x, r.y + r.height})
            a.add(v);
        return a;
    }

    private static double conf(PageText.Word w) {
        // A fixed 0.98 is given when the recogniser has no confidence (a negative value);
        // otherwise w.conf is divided by 100 and rounded to three places, e.g. 87.35 gives
        // Math.round(873.5) = 874, so 0.874, unlike the service, which computes its own
        // confidence.
        return w.conf < 0 ? 0.98 : Math.round(w.conf * 10) / 1000.0;
    }

    // ---------------------------------------------------------------- Form Recognizer

    /** a recognised word with its place in the content */
    private static class Placed {
        PageText.Word word;
        int page, offset;
        double scaleX, scaleY;
    }

    private JsonObject analyze(String model, byte[] file, boolean kv) throws IOException {
        boolean pdf = DocPages.isPdf(file);
        List<PageText.Page> pages = pages(file);
        StringBuilder content = new StringBuilder();
        JsonArray pagesJson = new JsonArray();
        List<List<Placed>> lineWords = new ArrayList<>();
        List<Integer> linePage = new ArrayList<>();
        for (int i = 0; i < pages.size(); i++) {
            PageText.Page p = pages.get(i);
            // PDF pages are measured in inches, images in pixels
            double sx = pdf ? 1 / p.dpiX : 1, sy = pdf ? 1 / p.dpiY : 1;
            int pageStart = content.length();
            JsonObject po = new JsonObject();
            po.addProperty("pageNumber", i + 1);
            po.addProperty("angle", 0);
            po.addProperty("width", pdf ? p.image.getWidth() / p.dpiX : p.image.getWidth());
            po.addProperty("height", pdf ? p.image.getHeight() / p.dpiY : p.image.getHeight());
            po.addProperty("unit", pdf ? "inch" : "pixel");
            JsonArray words = new JsonArray(), lines = new JsonArray();
            for (PageText.Line l : p.lines) {
                if (content.length() > 0)
                    content.append('\n');
                int lineStart = content.length();
                List<Placed> placed = new ArrayList<>();
                for (PageText.Word w : l.words) {
                    if (content.length() > lineStart)
                        content.append(' ');
                    Placed pw = new Placed();
                    pw.word = w;
                    pw.page = i + 1;
                    pw.offset = content.length();
                    pw.scaleX = sx;
                    pw.scaleY = sy;
                    placed.add(pw);
                    content.append(w.text);
                    JsonObject wo = new JsonObject();
                    wo.addProperty("content", w.text);
                    wo.add("polygon", polygon(w.box, sx, sy));
                    wo.addProperty("confidence", conf(w));
                    wo.add("span", span(pw.offset, w.text.length()));
                    words.add(wo);
                }
                JsonObject lo = new JsonObject();
                lo.addProperty("content", l.text());
                lo.add("polygon", polygon(l.box, sx, sy));
                JsonArray spans = new JsonArray();
                spans.add(span(lineStart, content.length() - lineStart));
                lo.add("spans", spans);
                lines.add(lo);
                lineWords.add(placed);
                linePage.add(i + 1);
            }
            po.add("words", words);
            po.add("lines", lines);
            JsonArray spans = new JsonArray();
            spans.add(span(pageStart, content.length() - pageStart));
            po.add("spans", spans);
            pagesJson.add(po);
        }
        JsonObject res = new JsonObject();
        res.addProperty("apiVersion", "2023-07-31");
        res.addProperty("modelId", model);
        res.addProperty("stringIndexType", "utf16CodeUnit");
        res.addProperty("content", content.toString());
        res.add("pages", pagesJson);
        if (model.equals("prebuilt-invoice")) {
            JsonObject fieldsJson = new JsonObject();
            for (Field f : fields) {
                // Fields come from the regexes given to invoiceModel, and the first line that
                // matches wins, unlike the service's trained model; each pattern sees one line at
                // a time, so a value split over two lines is never found.
                for (List<Placed> line : lineWords) {
                    Matcher m = f.pattern.matcher(text(line));
                    if (m.find()) {
                        fieldsJson.add(f.name, field(f.type, m.group(1), line, m.start(1), m.end(1)));
                        break;
                    }
                }
            }
            if (itemPattern != null) {
                JsonArray rows = new JsonArray();
                for (List<Placed> line : lineWords) {
                    Matcher m = itemPattern.matcher(text(line));
                    if (!m.find())
                        continue;
                    JsonObject cols = new JsonObject();
                    for (int g = 0; g < itemNames.length; g++)
                        cols.add(itemNames[g], field(itemTypes[g], m.group(g + 1), line, m.start(g + 1), m.end(g + 1)));
                    JsonObject row = new JsonObject();
                    row.addProperty("type", "object");
                    row.add("valueObject", cols);
                    row.addProperty("content", m.group());
                    row.add("boundingRegions", regions(line, m.start(), m.end()));
                    // Confidences are fixed here (0.95 for items and fields, 0.9 for key-value
                    // pairs), unlike the service, which computes them.
                    row.addProperty("confidence", 0.95);
                    rows.add(row);
                }
                JsonObject items = new JsonObject();
                items.addProperty("type", "array");
                items.add("valueArray", rows);
                fieldsJson.add("Items", items);
            }
            JsonObject doc = new JsonObject();
            doc.addProperty("docType", "invoice");
            doc.add("fields", fieldsJson);
            doc.addProperty("confidence", 1.0);
            JsonArray spans = new JsonArray();
            spans.add(span(0, content.length()));
            doc.add("spans", spans);
            JsonArray docs = new JsonArray();
            docs.add(doc);
            res.add("documents", docs);
            if (kv) {
                JsonArray pairs = new JsonArray();
                for (List<Placed> line : lineWords) {
                    String t = text(line);
                    int c = t.indexOf(": ");
                    if (c <= 0)
                        continue;
                    JsonObject pair = new JsonObject();
                    pair.add("key", element(line, 0, c));
                    pair.add("value", element(line, c + 2, t.length()));
                    pair.addProperty("confidence", 0.9);
                    pairs.add(pair);
                }
                res.add("keyValuePairs", pairs);
            }
        }
        return res;
    }

    private static String text(List<Placed> line) {
        StringBuilder sb = new StringBuilder();
        for (Placed p : line)
            sb.append(sb.length() > 0 ? " " : "").append(p.word.text);
        return sb.toString();
    }

    /** the words of the line overlapping [start, end) of its text */
    private static List<Placed> covered(List<Placed> line, int start, int end) {
        List<Placed> res = new ArrayList<>();
        int pos = 0;
        for (Placed p : line) {
            int s = pos, e = pos + p.word.text.length();
            if (e > start && s < end)
                res.add(p);
            pos = e + 1;
        }
        return res;
    }

    private static JsonArray regions(List<Placed> line, int start, int end) {
        List<Placed> ws = covered(line, start, end);
        Rectangle r = null;
        for (Placed p : ws)
            r = r == null ? new Rectangle(p.word.box) : r.union(p.word.box);
        JsonArray a = new JsonArray();
        if (r != null) {
            JsonObject br = new JsonObject();
            br.addProperty("pageNumber", ws.get(0).page);
            br.add("polygon", polygon(r, ws.get(0).scaleX, ws.get(0).scaleY));
            a.add(br);
        }
        return a;
    }

    private static JsonArray spans(List<Placed> line, int start, int end) {
        JsonArray a = new JsonArray();
        if (!line.isEmpty())
            a.add(span(line.get(0).offset + start, end - start));
        return a;
    }

    private static JsonObject element(List<Placed> line, int start, int end) {
        JsonObject o = new JsonObject();
        o.addProperty("content", text(line).substring(start, end));
        o.add("boundingRegions", regions(line, start, end));
        o.add("spans", spans(line, start, end));
        return o;
    }

    private static JsonObject field(String type, String value, List<Placed> line, int start, int end) {
        JsonObject o = element(line, start, end);
        o.addProperty("confidence", 0.95);
        switch (type) {
            case "date":
                o.addProperty("type", "date");
                o.addProperty("valueDate", LocalDate.parse(value, DateTimeFormatter.ofPattern("MM/dd/yyyy")).toString());
                break;
            case "number":
                o.addProperty("type", "number");
                o.addProperty("valueNumber", new BigDecimal(value.replace(",", "")));
                break;
            case "currency":
                JsonObject c = new JsonObject();
                String digits = value.replaceAll("[^0-9.\\-]", "");
                c.addProperty("amount", new BigDecimal(digits));
                if (value.contains("$")) {
                    c.addProperty("currencySymbol", "$");
                    c.addProperty("currencyCode", "USD");
                }
                o.addProperty("type", "currency");
                o.add("valueCurrency", c);
                break;
            default:
                o.addProperty("type", "string");
                o.addProperty("valueString", value);
        }
        return o;
    }

    private static JsonObject span(int offset, int length) {
        JsonObject o = new JsonObject();
        o.addProperty("offset", offset);
        o.addProperty("length", length);
        return o;
    }

    private static JsonArray polygon(Rectangle r, double sx, double sy) {
        JsonArray a = new JsonArray();
        double[] v = {r.x, r.y, r.x + r.width, r.y, r.x + r.width, r.y + r.height, r.x, r.y + r.height};
        for (int i = 0; i < v.length; i++)
            a.add(Math.round(v[i] * (i % 2 == 0 ? sx : sy) * 10000) / 10000.0);
        return a;
    }
}
