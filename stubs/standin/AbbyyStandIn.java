/*
 * Stand-in for the ABBYY Vantage cloud service (public API v1), for local runs and tests only:
 * OAuth2 password grant, skill transactions (launch, status, result file download) and two kinds
 * of skills: an OCR skill answering the layout/content JSON of the recognised pages, and a
 * document (IDP) skill extracting fields by patterns from the recognised text. Pages, sizes and
 * resolution come from the submitted image file, the text from PageText.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Rectangle;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.IntFunction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AbbyyStandIn implements AutoCloseable {

    /** a field of a document skill: the value is group 1 of the first match in a line */
    public static class Field {
        final String name, type;
        final Pattern pattern;

        /** @param type String, Decimal or ISODate */
        public Field(String name, String type, String regex) {
            this.name = name;
            this.type = type;
            this.pattern = Pattern.compile(regex);
        }
    }

    /** a multi-valued concept of a document skill: each match is a row, group i the i-th sub field */
    public static class Table {
        final String name;
        final Pattern pattern;
        final String[] subNames, subTypes;

        public Table(String name, String regex, String[] subNames, String[] subTypes) {
            this.name = name;
            this.pattern = Pattern.compile(regex);
            this.subNames = subNames;
            this.subTypes = subTypes;
        }
    }

    static class Skill {
        boolean idp;
        List<Field> fields = new ArrayList<>();
        List<Table> tables = new ArrayList<>();
    }

    static class Tx {
        String id, skillId, status = "New", error;
        Map<String, String> files = new LinkedHashMap<>();
    }

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final String clientId, clientSecret, username, password;
    private final Map<String, Skill> skills = new ConcurrentHashMap<>();
    private final Map<String, Tx> txs = new ConcurrentHashMap<>();
    private final Map<String, Long> tokens = new ConcurrentHashMap<>();
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final IntFunction<List<String>> pageLines;
    private HttpServer server;

    /**
     * @param pageLines the text lines of page n for the text layout, or null to recognise with tesseract
     */
    public AbbyyStandIn(String clientId, String clientSecret, String username, String password, IntFunction<List<String>> pageLines) {
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.username = username;
        this.password = password;
        this.pageLines = pageLines;
    }

    public AbbyyStandIn ocrSkill(String skillId) {
        skills.put(skillId, new Skill());
        return this;
    }

    public AbbyyStandIn idpSkill(String skillId, List<Field> fields, List<Table> tables) {
        Skill s = new Skill();
        s.idp = true;
        s.fields.addAll(fields);
        s.tables.addAll(tables);
        skills.put(skillId, s);
        return this;
    }

    public AbbyyStandIn start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public String url() {
        return "http://localhost:" + server.getAddress().getPort();
    }

    @Override
    public void close() {
        server.stop(0);
        worker.shutdownNow();
    }

    private void problem(HttpExchange ex, int status, String error, String detail) throws IOException {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("status", status);
        m.put("error", error);
        m.put("detail", detail);
        m.put("title", error);
        Http.json(ex, status, gson.toJson(m));
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.matches("/auth2/([^/]+/)?connect/token") && "POST".equals(ex.getRequestMethod())) {
                token(ex);
                return;
            }
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            if (auth == null || !auth.startsWith("Bearer ") || !tokens.containsKey(auth.substring(7))
                    || tokens.get(auth.substring(7)) < System.currentTimeMillis()) {
                problem(ex, 401, "Unauthorized", "missing or expired access token");
                return;
            }
            String[] seg = path.split("/");
            if (path.equals("/api/publicapi/v1/transactions/launch") && "POST".equals(ex.getRequestMethod())) {
                launch(ex);
            } else if (seg.length == 6 && path.startsWith("/api/publicapi/v1/transactions/")) {
                Tx tx = txs.get(seg[5]);
                if (tx == null)
                    problem(ex, 404, "Not Found", "no transaction " + seg[5]);
                else
                    Http.json(ex, 200, gson.toJson(status(tx)));
            } else if (seg.length == 9 && path.startsWith("/api/publicapi/v1/transactions/") && "download".equals(seg[8])) {
                Tx tx = txs.get(seg[5]);
                String f = tx == null ? null : tx.files.get(seg[7]);
                if (f == null)
                    problem(ex, 404, "Not Found", "no file " + seg[7]);
                else
                    Http.json(ex, 200, f);
            } else {
                problem(ex, 404, "Not Found", path);
            }
        } catch (RuntimeException e) {
            problem(ex, 500, "Internal Server Error", String.valueOf(e));
        }
    }

    private void token(HttpExchange ex) throws IOException {
        Map<String, String> f = Http.query(new String(Http.body(ex), StandardCharsets.UTF_8));
        if (!"password".equals(f.get("grant_type")) || !clientId.equals(f.get("client_id")) || !clientSecret.equals(f.get("client_secret"))
                || !username.equals(f.get("username")) || !password.equals(f.get("password"))) {
            problem(ex, 400, "invalid_grant", "wrong client or user credentials");
            return;
        }
        String t = UUID.randomUUID().toString();
        tokens.put(t, System.currentTimeMillis() + 3600_000L);
        Http.json(ex, 200, gson.toJson(Map.of("access_token", t, "token_type", "Bearer", "expires_in", 3600)));
    }

    private void launch(HttpExchange ex) throws IOException {
        String skillId = Http.query(ex.getRequestURI().getRawQuery()).get("skillId");
        Skill skill = skillId == null ? null : skills.get(skillId);
        if (skill == null) {
            problem(ex, 404, "Not Found", "unknown skill " + skillId);
            return;
        }
        // Only the first multipart part named Files is processed here, and any further files in
        // the request are dropped, whereas the service takes every file sent with a launch.
        Http.Part file = Http.multipart(ex.getRequestHeaders().getFirst("Content-Type"), Http.body(ex)).stream()
                .filter(p -> "Files".equals(p.name)).findFirst().orElse(null);
        if (file == null) {
            problem(ex, 400, "Bad Request", "no file part 'Files'");
            return;
        }
        Tx tx = new Tx();
        tx.id = UUID.randomUUID().toString();
        tx.skillId = skillId;
        txs.put(tx.id, tx);
        worker.submit(() -> process(tx, skill, file.data));
        Http.json(ex, 200, gson.toJson(Map.of("transactionId", tx.id)));
    }

    private Map<String, Object> status(Tx tx) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", tx.id);
        m.put("status", tx.status);
        m.put("error", tx.error);
        List<Map<String, String>> files = new ArrayList<>();
        for (String id : tx.files.keySet())
            files.add(Map.of("fileId", id, "fileName", id + ".json", "type", "Json"));
        // Each transaction reports exactly one document here, with every result file under it,
        // whereas the service can split a transaction's files into several documents.
        m.put("documents", List.of(Map.of("id", tx.id + "-d0", "resultFiles", files)));
        return m;
    }

    private void process(Tx tx, Skill skill, byte[] file) {
        tx.status = "Processing";
        try {
            List<PageText.Page> pages = PageText.readPages(file);
            for (int i = 0; i < pages.size(); i++)
                pages.get(i).lines = PageText.recognise(pages.get(i).image, pageLines == null ? null : pageLines.apply(i));
            tx.files.put("ocr", gson.toJson(ocrJson(pages)));
            if (skill.idp)
                tx.files.put("data", gson.toJson(idpJson(tx, skill, pages)));
            tx.status = "Processed";
        } catch (Exception e) {
            tx.error = String.valueOf(e.getMessage());
            tx.status = "Failed";
        }
    }

    // ---------------------------------------------------------------- OCR skill result

    private static Map<String, Object> rect(Rectangle r) {
        return Map.of("l", r.x, "t", r.y, "r", r.x + r.width, "b", r.y + r.height);
    }

    private static Map<String, Object> ocrJson(List<PageText.Page> pages) {
        List<Object> paragraphs = new ArrayList<>(), layoutPages = new ArrayList<>();
        for (int pi = 0; pi < pages.size(); pi++) {
            PageText.Page p = pages.get(pi);
            List<Object> lines = new ArrayList<>(), refs = new ArrayList<>();
            String blockId = "p" + pi + "b0";
            Rectangle block = null;
            for (int li = 0; li < p.lines.size(); li++) {
                PageText.Line l = p.lines.get(li);
                // a gap of more than two line heights starts a new paragraph
                if (li == 0 || l.box.y - (p.lines.get(li - 1).box.y + p.lines.get(li - 1).box.height) > 2 * p.lines.get(li - 1).box.height)
                    refs.add(Map.of("blockId", blockId, "firstLine", li));
                List<Object> words = new ArrayList<>();
                for (PageText.Word w : l.words) {
                    List<Object> chars = new ArrayList<>();
                    // Every character takes its word's confidence here, whereas the service rates
                    // each recognised character on its own.
                    for (int c = 0; c < w.text.length(); c++)
                        chars.add(Map.of("text", w.text.substring(c, c + 1), "position", rect(w.chars.get(c)), "confidence", w.conf));
                    words.add(Map.of("position", rect(w.box), "confidence", w.conf, "chars", chars));
                }
                // The character parameters are fixed here (English, not bold, italic, small caps,
                // struck out or underlined, no font name), whereas the service recognises them
                // from the image.
                lines.add(Map.of("text", l.text(), "words", words,
                        "charParams", Map.of("lang", "en", "bold", false, "italic", false, "smallCaps", false,
                                "strikeout", false, "underlined", false, "fontName", "")));
                block = block == null ? new Rectangle(l.box) : block.union(l.box);
            }
            List<Object> texts = new ArrayList<>();
            if (block != null) {
                // Here the text block's confidence is always -1, and each page holds at most this
                // one block covering all of its lines, whereas the service lays out blocks and
                // their confidences from the recognised page.
                texts.add(Map.of("id", blockId, "confidence", -1, "position", rect(block), "lines", lines));
                // one paragraph per reference: the content lists where each begins
                for (Object r : refs)
                    paragraphs.add(Map.of("layoutReferences", List.of(r)));
            }
            // Pages are always reported as not rotated and without tables here, whatever the image
            // shows, whereas the service detects both.
            layoutPages.add(Map.of("rotated", "none", "width", p.image.getWidth(), "height", p.image.getHeight(),
                    "texts", texts, "tables", List.of()));
        }
        return Map.of("content", Map.of("paragraphs", paragraphs), "layout", Map.of("pages", layoutPages));
    }

    // ---------------------------------------------------------------- document skill result

    private static final DateTimeFormatter[] DATES = {
            DateTimeFormatter.ofPattern("M/d/yyyy"), DateTimeFormatter.ofPattern("d.M.yyyy"),
            DateTimeFormatter.ofPattern("yyyy-MM-dd"), DateTimeFormatter.ofPattern("d MMMM yyyy", java.util.Locale.ENGLISH)};

    /** the value as the skill's data type writes it, null when it is no such value */
    static String normalize(String type, String raw) {
        switch (type) {
            case "Decimal":
                String s = raw.replaceAll("[^0-9.,-]", "");
                // the last separator is the decimal mark
                int dot = Math.max(s.lastIndexOf('.'), s.lastIndexOf(','));
                if (dot >= 0 && s.length() - dot - 1 != 3)
                    s = s.substring(0, dot).replaceAll("[.,]", "") + "." + s.substring(dot + 1);
                else
                    s = s.replaceAll("[.,]", "");
                return s.isEmpty() ? null : s;
            case "ISODate":
                for (DateTimeFormatter f : DATES) {
                    try {
                        return LocalDate.parse(raw.trim(), f).toString();
                    } catch (RuntimeException ignored) {
                        // next format
                    }
                }
                return null;
            default:
                return raw.trim();
        }
    }

    /** the box of the words covering [from, to) of a line's text */
    private static Rectangle region(PageText.Line l, int from, int to) {
        Rectangle r = null;
        int pos = 0;
        for (PageText.Word w : l.words) {
            int end = pos + w.text.length();
            if (end > from && pos < to)
                r = r == null ? new Rectangle(w.box) : r.union(w.box);
            pos = end + 1;
        }
        return r;
    }

    private static List<Integer> suspicious(PageText.Line l, int from, int to) {
        List<Integer> s = new ArrayList<>();
        int pos = 0;
        for (PageText.Word w : l.words) {
            for (int c = 0; c < w.text.length(); c++)
                if (pos + c >= from && pos + c < to && w.conf >= 0 && w.conf < 60)
                    s.add(pos + c - from);
            pos += w.text.length() + 1;
        }
        return s;
    }

    private static Map<String, Object> value(String v, int page, PageText.Line l, Matcher m, int g) {
        Rectangle r = region(l, m.start(g), m.end(g));
        Map<String, Object> a = new LinkedHashMap<>();
        a.put("ImageRegions", List.of(Map.of("Page", "p" + page, "Rects", List.of(List.of(r.x, r.y, r.x + r.width, r.y + r.height)))));
        a.put("SuspiciousSymbols", suspicious(l, m.start(g), m.end(g)));
        return Map.of("Value", v, "Annotations", List.of(a));
    }

    private static Map<String, Object> def(String name, String type, int max, List<Object> fields) {
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("Name", name);
        d.put("Type", type);
        d.put("Cardinality", Map.of("Min", 0, "Max", max));
        if (fields != null)
            d.put("Fields", fields);
        return d;
    }

    private static Map<String, Object> idpJson(Tx tx, Skill skill, List<PageText.Page> pages) {
        List<Object> defs = new ArrayList<>(), values = new ArrayList<>();
        for (Field f : skill.fields) {
            defs.add(def(f.name, f.type, 1, null));
            found:
            for (int pi = 0; pi < pages.size(); pi++)
                for (PageText.Line l : pages.get(pi).lines) {
                    Matcher m = f.pattern.matcher(l.text());
                    String v;
                    if (m.find() && (v = normalize(f.type, m.group(1))) != null) {
                        values.add(Map.of("Name", f.name, "List", List.of(value(v, pi, l, m, 1))));
                        break found;
                    }
                }
        }
        for (Table t : skill.tables) {
            List<Object> subDefs = new ArrayList<>(), rows = new ArrayList<>();
            for (int i = 0; i < t.subNames.length; i++)
                subDefs.add(def(t.subNames[i], t.subTypes[i], 1, null));
            defs.add(def(t.name, "Concept", -1, subDefs));
            for (int pi = 0; pi < pages.size(); pi++)
                for (PageText.Line l : pages.get(pi).lines) {
                    Matcher m = t.pattern.matcher(l.text());
                    while (m.find()) {
                        List<Object> cells = new ArrayList<>();
                        for (int g = 1; g <= t.subNames.length; g++) {
                            String v = m.group(g) == null ? null : normalize(t.subTypes[g - 1], m.group(g));
                            if (v != null)
                                cells.add(Map.of("Name", t.subNames[g - 1], "List", List.of(value(v, pi, l, m, g))));
                        }
                        Rectangle r = region(l, m.start(), m.end());
                        rows.add(Map.of("Value", Map.of("Fields", cells), "Annotations", List.of(Map.of("ImageRegions",
                                List.of(Map.of("Page", "p" + pi, "Rects", List.of(List.of(r.x, r.y, r.x + r.width, r.y + r.height))))))));
                    }
                }
            if (!rows.isEmpty())
                values.add(Map.of("Name", t.name, "List", rows));
        }
        List<Object> pageList = new ArrayList<>();
        for (int pi = 0; pi < pages.size(); pi++) {
            PageText.Page p = pages.get(pi);
            pageList.add(Map.of("Id", "p" + pi, "SourceImagePageIndex", pi, "Width", p.image.getWidth(), "Height", p.image.getHeight(),
                    "ResolutionX", p.dpiX, "ResolutionY", p.dpiY));
        }
        Map<String, Object> root = new LinkedHashMap<>(def("Document", "Concept", 1, defs));
        Map<String, Object> doc = Map.of("Pages", pageList, "ExtractedData", Map.of(
                "DocumentDefinition", Map.of("RootConcept", root), "RootObject", Map.of("Fields", values)));
        return Map.of("Transaction", Map.of("Id", tx.id, "Documents", List.of(doc)));
    }
}
