/*
 * Stand-in for a Hyperscience server (API v5), for local runs and tests only: version, multipart
 * submissions (409 with the existing id for a repeated external id), submission state and the
 * transformed submission: the pages of the submitted image file with their text segments and
 * character boundaries, and document fields found by patterns, typed per data type. The text comes
 * from PageText.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Rectangle;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.IntFunction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves the v5 API on a free localhost port; a request without the header "Token " plus the
 * configured token gets 401. A POST to submissions parses the multipart body, answers 400 without
 * a non-empty document part, takes ids from 1001 upward, answers 201 at once and queues the file
 * on one worker thread. There the state moves from processing to complete or failed. Page ids are
 * the submission id times 1000 plus the page index. Fields are skipped when the metadata part
 * contains "FPT Only". Only the numeric-id transformed path adds the result to the state answer.
 */
public class HyperscienceStandIn implements AutoCloseable {

    /** a field of the layout: the value is group 1 of the first match in a line */
    public static class Field {
        final String name, dataType;
        final Pattern pattern;

        public Field(String name, String dataType, String regex) {
            this.name = name;
            this.dataType = dataType;
            this.pattern = Pattern.compile(regex);
        }
    }

    static class Submission {
        long id;
        String externalId;
        volatile String state = "submitted";
        Map<String, Object> result;
    }

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
    private final String token, version;
    private final List<Field> fields;
    private final IntFunction<List<String>> pageLines;
    private final Map<Long, Submission> submissions = new ConcurrentHashMap<>();
    private final Map<String, Submission> byExternalId = new ConcurrentHashMap<>();
    private final AtomicLong ids = new AtomicLong(1000);
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private HttpServer server;

    /**
     * @param pageLines the text lines of page n for the text layout, or null to recognise with tesseract
     */
    public HyperscienceStandIn(String token, String version, List<Field> fields, IntFunction<List<String>> pageLines) {
        this.token = token;
        this.version = version;
        this.fields = fields;
        this.pageLines = pageLines;
    }

    public HyperscienceStandIn start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    /** the base URL ending in "/" */
    public String url() {
        return "http://localhost:" + server.getAddress().getPort() + "/";
    }

    @Override
    public void close() {
        server.stop(0);
        worker.shutdownNow();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            if (!("Token " + token).equals(ex.getRequestHeaders().getFirst("Authorization"))) {
                Http.json(ex, 401, "{\"detail\": \"Invalid token.\"}");
                return;
            }
            String path = ex.getRequestURI().getPath();
            String[] seg = path.split("/");
            if (path.equals("/api/v5/version")) {
                Http.json(ex, 200, gson.toJson(Map.of("version", version)));
            } else if (path.equals("/api/v5/submissions") && "POST".equals(ex.getRequestMethod())) {
                submit(ex);
            } else if (seg.length == 6 && path.startsWith("/api/v5/submissions/external/")) {
                answer(ex, byExternalId.get(seg[5]), false);
            } else if (seg.length >= 5 && path.startsWith("/api/v5/submissions/") && seg[4].matches("\\d+")) {
                Submission s = submissions.get(Long.parseLong(seg[4]));
                answer(ex, s, seg.length == 6 && "transformed".equals(seg[5]));
            } else {
                Http.json(ex, 404, "{\"detail\": \"Not found.\"}");
            }
        } catch (RuntimeException e) {
            Http.json(ex, 500, gson.toJson(Map.of("detail", String.valueOf(e))));
        }
    }

    private void answer(HttpExchange ex, Submission s, boolean transformed) throws IOException {
        if (s == null) {
            Http.json(ex, 404, "{\"detail\": \"Not found.\"}");
            return;
        }
        Map<String, Object> m = new LinkedHashMap<>();
        if (transformed && s.result != null)
            m.putAll(s.result);
        m.put("submission_id", s.id);
        m.put("external_id", s.externalId);
        m.put("state", s.state);
        Http.json(ex, 200, gson.toJson(m));
    }

    private void submit(HttpExchange ex) throws IOException {
        List<Http.Part> parts = Http.multipart(ex.getRequestHeaders().getFirst("Content-Type"), Http.body(ex));
        Map<String, Http.Part> byName = new LinkedHashMap<>();
        parts.forEach(p -> byName.put(p.name, p));
        Http.Part doc = byName.get("document");
        if (doc == null || doc.data.length == 0) {
            Http.json(ex, 400, "{\"document\": [\"No file was submitted.\"]}");
            return;
        }
        String externalId = byName.containsKey("external_id") ? byName.get("external_id").text() : null;
        if (externalId != null) {
            Submission old = byExternalId.get(externalId);
            if (old != null) {
                Http.json(ex, 409, gson.toJson(Map.of("submission_id", old.id)));
                return;
            }
        }
        Http.Part meta = byName.get("metadata");
        boolean transcriptionOnly = meta != null && meta.text().contains("FPT Only");
        Submission s = new Submission();
        s.id = ids.incrementAndGet();
        s.externalId = externalId;
        submissions.put(s.id, s);
        if (externalId != null)
            byExternalId.put(externalId, s);
        s.state = "processing";
        worker.submit(() -> process(s, doc.data, transcriptionOnly));
        Http.json(ex, 201, gson.toJson(Map.of("submission_id", s.id)));
    }

    private void process(Submission s, byte[] file, boolean transcriptionOnly) {
        try {
            List<PageText.Page> pages = PageText.readPages(file);
            List<Object> pageList = new ArrayList<>(), docFields = new ArrayList<>();
            List<List<PageText.Line>> lines = new ArrayList<>();
            for (int i = 0; i < pages.size(); i++) {
                PageText.Page p = pages.get(i);
                lines.add(PageText.recognise(p.image, pageLines == null ? null : pageLines.apply(i)));
                pageList.add(page(s.id * 1000 + i, i, p, lines.get(i)));
            }
            if (!transcriptionOnly)
                for (Field f : fields)
                    docFields.add(field(s.id, f, pages, lines));
            Map<String, Object> doc = new LinkedHashMap<>();
            doc.put("pages", pageList);
            doc.put("document_fields", docFields);
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("documents", List.of(doc));
            r.put("unassigned_pages", List.of());
            s.result = r;
            s.state = "complete";
        } catch (Exception e) {
            s.result = Map.of("error", String.valueOf(e.getMessage()));
            s.state = "failed";
        }
    }

    private static Map<String, Object> page(long id, int idx, PageText.Page p, List<PageText.Line> lines) {
        double w = p.image.getWidth(), h = p.image.getHeight();
        List<Object> segments = new ArrayList<>();
        for (PageText.Line l : lines) {
            // boundaries: the left edge of every char of the text (the gap for a space), then the right edge
            List<Double> cb = new ArrayList<>();
            for (int k = 0; k < l.words.size(); k++) {
                PageText.Word wd = l.words.get(k);
                if (k > 0)
                    cb.add((l.words.get(k - 1).box.x + l.words.get(k - 1).box.width - l.box.x) / w);
                for (Rectangle c : wd.chars)
                    cb.add((c.x - l.box.x) / w);
            }
            cb.add(l.box.width / w);
            Map<String, Object> seg = new LinkedHashMap<>();
            seg.put("type", "text");
            seg.put("raw_text", l.text());
            seg.put("bounding_box", List.of(l.box.x / w, l.box.y / h, (l.box.x + l.box.width) / w, (l.box.y + l.box.height) / h));
            seg.put("char_boundaries", cb);
            segments.add(seg);
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", id);
        m.put("file_page_number", idx + 1);
        m.put("document_page_number", idx + 1);
        m.put("image_width", (int) w);
        m.put("image_height", (int) h);
        m.put("rotation_confidence", 1.0);
        m.put("rotation_class", 0);
        m.put("skew_angle", 0.0);
        m.put("segments", segments);
        return m;
    }

    private static final DateTimeFormatter[] DATES = {
            DateTimeFormatter.ofPattern("M/d/yyyy"), DateTimeFormatter.ofPattern("d.M.yyyy"), DateTimeFormatter.ofPattern("yyyy-MM-dd")};

    /** the transcription normalized as the data type asks, null when it is no such value */
    static String normalize(String dataType, String raw) {
        String s = raw.trim();
        if (dataType.startsWith("Number") || dataType.startsWith("Currency") || dataType.startsWith("Separated Currency")) {
            boolean commaDecimal = dataType.endsWith("X.XXX,XX") || dataType.endsWith("X.XXX XX");
            s = s.replaceAll("[^0-9.,-]", "");
            s = commaDecimal ? s.replace(".", "") : s.replace(",", "");
            return s.isEmpty() ? null : s;
        }
        if (dataType.startsWith("Date")) {
            for (DateTimeFormatter f : DATES) {
                try {
                    LocalDate d = LocalDate.parse(s, f);
                    return d.format(DateTimeFormatter.ofPattern(dataType.endsWith("DDMMYYYY") ? "dd/MM/yyyy"
                            : dataType.endsWith("MMYYYY") && !dataType.endsWith("MMDDYYYY") ? "MM/yyyy" : "MM/dd/yyyy"));
                } catch (RuntimeException ignored) {
                    // next format
                }
            }
            return null;
        }
        return s;
    }

    private static Map<String, Object> field(long subId, Field f, List<PageText.Page> pages, List<List<PageText.Line>> lines) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("name", f.name);
        m.put("output_name", null);
        m.put("field_definition_attributes", Map.of("data_type", f.dataType));
        m.put("exceptions", List.of());
        for (int i = 0; i < lines.size(); i++)
            for (PageText.Line l : lines.get(i)) {
                Matcher mt = f.pattern.matcher(l.text());
                if (!mt.find())
                    continue;
                String norm = normalize(f.dataType, mt.group(1));
                Rectangle r = null;
                int pos = 0;
                for (PageText.Word w : l.words) {
                    if (pos + w.text.length() > mt.start(1) && pos < mt.end(1))
                        r = r == null ? new Rectangle(w.box) : r.union(w.box);
                    pos += w.text.length() + 1;
                }
                double pw = pages.get(i).image.getWidth(), ph = pages.get(i).image.getHeight();
                m.put("page_id", subId * 1000 + i);
                m.put("field_image_url", String.format(java.util.Locale.ROOT,
                        "/api/v5/image/%d?start_x=%.6f&start_y=%.6f&end_x=%.6f&end_y=%.6f", subId * 1000 + i,
                        r.x / pw, r.y / ph, (r.x + r.width) / pw, (r.y + r.height) / ph));
                m.put("transcription", norm == null ? null : Map.of("raw", mt.group(1), "normalized", norm));
                if (norm == null)
                    m.put("exceptions", List.of("invalid_transcription"));
                return m;
            }
        m.put("page_id", subId * 1000);
        m.put("field_image_url", null);
        m.put("transcription", null);
        return m;
    }
}
