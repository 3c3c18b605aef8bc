package standin.box;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

/**
 * Stand-in for the Box API servers (api.box.com and upload.box.com), which can't be reached here.
 * It serves, over HTTPS on this machine, the part of the Box REST API that the project's Box code
 * calls: the JWT-bearer token exchange (the assertion's claims and RS256 signature are checked
 * against the configured public key), folder and file info, paged folder items, metadata
 * instances, content download and upload. The tree is read from a local folder at start and kept
 * in memory: every folder is a Box folder, every other file a Box file; a file
 * {@code <name>.metadata.json} beside a file holds that file's metadata instances as a JSON array
 * of objects with {@code $scope}, {@code $template} and the template's keys. An optional file
 * {@code .enterprise.json} in the tree's top folder lists the enterprise's users
 * ({@code id}, {@code name}) and metadata templates ({@code templateKey}, {@code displayName},
 * {@code fields}). Users, folders, versions, renames, deletions, metadata, cascade policies and
 * shared links made through the API are kept in memory.
 * The Box hosts are pointed at this machine by the JVM setting {@code jdk.net.hosts.file} (the file
 * {@code hosts} in this folder) and its certificate is trusted through {@code truststore.p12}.
 */
public class BoxApiStandIn {

    static final String METADATA_SUFFIX = ".metadata.json";
    static final String ENTERPRISE_FILE = ".enterprise.json";
    static final String AUDIENCE = "https://api.box.com/oauth2/token";

    public static class Item {
        public String id;
        public String type;
        public String name;
        public Item parent;
        public List<Item> children = new ArrayList<>();
        public byte[] content;
        public List<JsonObject> metadata = new ArrayList<>();
        public String etag = "0";
        public String sharedLink;
    }

    private final Map<String, Item> items = new ConcurrentHashMap<>();
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private final Set<String> usedJti = ConcurrentHashMap.newKeySet();
    private final PublicKey publicKey;
    private final String clientId;
    private final String clientSecret;
    private final List<JsonObject> users = new ArrayList<>();
    private final List<JsonObject> templates = new ArrayList<>();
    private final Set<String> cascadePolicies = ConcurrentHashMap.newKeySet();
    private long nextId = 1000;
    private HttpServer server;

    public BoxApiStandIn(File root, PublicKey publicKey, String clientId, String clientSecret) throws IOException {
        this.publicKey = publicKey;
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        Item rootItem = new Item();
        rootItem.id = "0";
        rootItem.type = "folder";
        rootItem.name = "All Files";
        items.put("0", rootItem);
        File enterprise = new File(root, ENTERPRISE_FILE);
        if (enterprise.isFile()) {
            JsonObject e = Json.parse(new String(Files.readAllBytes(enterprise.toPath()), StandardCharsets.UTF_8)).asObject();
            for (JsonValue u : e.get("users").asArray()) {
                users.add(u.asObject().add("type", "user"));
            }
            for (JsonValue t : e.get("templates").asArray()) {
                templates.add(t.asObject().add("type", "metadata_template").add("scope", "enterprise"));
            }
        }
        load(root, rootItem);
    }

    private void load(File dir, Item folder) throws IOException {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        java.util.Arrays.sort(files);
        for (File f : files) {
            if (f.getName().endsWith(METADATA_SUFFIX) || f.getName().startsWith(".")) {
                continue;
            }
            Item item = add(folder, f.isDirectory() ? "folder" : "file", f.getName());
            if (f.isDirectory()) {
                load(f, item);
            } else {
                item.content = Files.readAllBytes(f.toPath());
                File md = new File(dir, f.getName() + METADATA_SUFFIX);
                if (md.isFile()) {
                    for (JsonValue v : Json.parse(new String(Files.readAllBytes(md.toPath()), StandardCharsets.UTF_8)).asArray()) {
                        addMetadata(item, v.asObject());
                    }
                }
            }
        }
    }

    synchronized Item add(Item parent, String type, String name) {
        Item item = new Item();
        item.id = String.valueOf(nextId++);
        item.type = type;
        item.name = name;
        item.parent = parent;
        parent.children.add(item);
        items.put(item.id, item);
        return item;
    }

    private void addMetadata(Item item, JsonObject instance) {
        JsonObject md = new JsonObject();
        md.add("$id", UUID.randomUUID().toString());
        md.add("$parent", item.type + "_" + item.id);
        md.add("$scope", instance.getString("$scope", "enterprise"));
        md.add("$template", instance.getString("$template", "properties"));
        md.add("$type", instance.getString("$template", "properties") + "-" + item.id);
        md.add("$typeVersion", 0);
        md.add("$version", 0);
        md.add("$canEdit", true);
        for (JsonObject.Member m : instance) {
            if (!m.getName().startsWith("$")) {
                md.add(m.getName(), m.getValue());
            }
        }
        item.metadata.add(md);
    }

    /** Cascade policies made through the API, each as "folder id/scope/template key". */
    public Set<String> getCascadePolicies() {
        return cascadePolicies;
    }

    /** Deletes an item, so that later calls for it answer 404. */
    public void delete(String id) {
        Item item = items.remove(id);
        if (item != null && item.parent != null) {
            item.parent.children.remove(item);
        }
    }

    /** Finds an item by its path below the root, e.g. "Scans/In/a.pdf". */
    public Item find(String path) {
        Item cur = items.get("0");
        for (String part : path.split("/")) {
            Item next = null;
            for (Item c : cur.children) {
                if (c.name.equals(part)) {
                    next = c;
                }
            }
            if (next == null) {
                return null;
            }
            cur = next;
        }
        return cur;
    }

    public void start(int port, File keyStore, char[] password) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            ks.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        // answers go out at once (TCP_NODELAY), not about 40 ms late; read when the JDK's first server is made
        System.setProperty("sun.net.httpserver.nodelay", "true");
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server = https;
        server.createContext("/", this::handle);
        // daemon workers, so that a program that stops the stand-in can end
        server.setExecutor(Executors.newFixedThreadPool(8, r -> {
            Thread t = new Thread(r);
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> query = parseForm(ex.getRequestURI().getRawQuery());
            String method = ex.getRequestMethod();
            if (path.equals("/oauth2/token") && method.equals("POST")) {
                token(ex);
                return;
            }
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            if (auth == null || !auth.startsWith("Bearer ") || !tokens.contains(auth.substring(7))) {
                error(ex, 401, "unauthorized", "Invalid or missing access token");
                return;
            }
            String[] p = path.replaceAll("^/(api/)?2\\.0/", "").replaceAll("/$", "").split("/");
            JsonObject body;
            if (p[0].equals("files") && p.length == 2 && p[1].equals("content") && method.equals("POST")) {
                upload(ex, null);
            } else if (p[0].equals("users") && p.length == 1) {
                users(ex, method, query);
            } else if (p[0].equals("metadata_templates") && method.equals("GET")) {
                send(ex, 200, new JsonObject().add("entries", toArray(templates)).add("limit", 1000));
            } else if (p[0].equals("metadata_cascade_policies") && method.equals("POST")) {
                body = readJson(ex);
                String key = body.getString("folder_id", "") + "/" + body.getString("scope", "") + "/" + body.getString("templateKey", "");
                if (!items.containsKey(body.getString("folder_id", ""))) {
                    error(ex, 404, "not_found", "Folder not found");
                } else if (!cascadePolicies.add(key)) {
                    error(ex, 409, "conflict", "A cascade policy for this template exists on the folder");
                } else {
                    send(ex, 201, new JsonObject().add("type", "metadata_cascade_policy").add("id", UUID.randomUUID().toString())
                            .add("owner_enterprise", new JsonObject().add("id", "enterprise")).add("parent", new JsonObject().add("id", body.getString("folder_id", "")))
                            .add("scope", body.getString("scope", "")).add("templateKey", body.getString("templateKey", "")));
                }
            } else if (p[0].equals("folders") && p.length == 1 && method.equals("POST")) {
                body = readJson(ex);
                Item parent = items.get(body.get("parent").asObject().getString("id", ""));
                String name = body.getString("name", "");
                if (parent == null || !parent.type.equals("folder")) {
                    error(ex, 404, "not_found", "Parent folder not found");
                } else if (child(parent, name) != null) {
                    conflict(ex, new JsonArray().add(info(child(parent, name), false)));
                } else {
                    send(ex, 201, info(add(parent, "folder", name), true));
                }
            } else if (p.length >= 2 && (p[0].equals("folders") || p[0].equals("files"))) {
                Item item = items.get(p[1]);
                if (item == null || !item.type.equals(p[0].substring(0, p[0].length() - 1))) {
                    error(ex, 404, "not_found", "Not Found");
                } else if (p.length == 2 && method.equals("GET")) {
                    send(ex, 200, info(item, true));
                } else if (p.length == 3 && p[2].equals("items") && method.equals("GET")) {
                    send(ex, 200, page(item.children, query, true));
                } else if (p.length == 3 && p[2].equals("metadata") && method.equals("GET")) {
                    send(ex, 200, page(item.metadata, query, false));
                } else if (p.length == 3 && p[2].equals("content") && method.equals("GET")) {
                    // Box answers a content download with a 302 redirect to a download URL; here
                    // the bytes come straight back in a 200 answer.
                    ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
                    ex.sendResponseHeaders(200, item.content.length == 0 ? -1 : item.content.length);
                    try (OutputStream out = ex.getResponseBody()) {
                        out.write(item.content);
                    }
                } else if (p.length == 3 && p[2].equals("content") && method.equals("POST")) {
                    upload(ex, item);
                } else if (p.length == 5 && p[2].equals("metadata")) {
                    metadata(ex, method, item, p[3], p[4]);
                } else if (p.length == 2 && !etagMatches(ex, item)) {
                    error(ex, 412, "precondition_failed", "The resource has been modified");
                } else if (p.length == 2 && method.equals("DELETE")) {
                    // The item is removed at once, even a folder with contents and no
                    // recursive=true, which Box refuses; items below a removed folder stay in the
                    // map here, so they still answer by id.
                    delete(item.id);
                    ex.sendResponseHeaders(204, -1);
                } else if (p.length == 2 && method.equals("PUT")) {
                    body = readJson(ex);
                    if (body.get("name") != null) {
                        // A new name is not checked against the parent's other children here,
                        // while Box answers 409 item_name_in_use when the name is taken.
                        item.name = body.getString("name", item.name);
                        item.etag = String.valueOf(Integer.parseInt(item.etag) + 1);
                    }
                    JsonObject out = info(item, true);
                    // A body whose shared_link is JSON null still makes a new link, since
                    // minimal-json gives Json.NULL rather than null for it; Box removes the link
                    // in that case.
                    if (body.get("shared_link") != null) {
                        item.sharedLink = "https://api.box.com/shared/static/" + item.id + "-" + UUID.randomUUID() + "/" + item.name;
                    }
                    if (item.sharedLink != null) {
                        // Here url and download_url are the same and access is always open
                        // whatever the body asks; Box gives a separate download_url and keeps the
                        // requested access.
                        out.add("shared_link", new JsonObject().add("url", item.sharedLink).add("download_url", item.sharedLink).add("access", "open"));
                    }
                    send(ex, 200, out);
                } else {
                    error(ex, 405, "method_not_allowed", "Not served by the stand-in: " + method + " " + path);
                }
            } else {
                error(ex, 404, "not_found", "Not served by the stand-in: " + method + " " + path);
            }
        } catch (RuntimeException e) {
            error(ex, 400, "bad_request", String.valueOf(e.getMessage()));
        } finally {
            ex.close();
        }
    }

    private void users(HttpExchange ex, String method, Map<String, String> query) throws IOException {
        if (method.equals("POST")) {
            JsonObject body = readJson(ex);
            JsonObject user = new JsonObject().add("type", "user").add("id", String.valueOf(nextId++))
                    .add("name", body.getString("name", "")).add("login", "AppUser_" + nextId + "@boxdevedition.com");
            users.add(user);
            send(ex, 201, user);
            return;
        }
        String term = query.getOrDefault("filter_term", "").toLowerCase();
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject u : users) {
            if (u.getString("name", "").toLowerCase().startsWith(term) || u.getString("login", "").toLowerCase().startsWith(term)) {
                found.add(u);
            }
        }
        send(ex, 200, page(found, query, true));
    }

    private void metadata(HttpExchange ex, String method, Item item, String scope, String template) throws IOException {
        JsonObject existing = null;
        for (JsonObject md : item.metadata) {
            if (md.getString("$scope", "").equals(scope) && md.getString("$template", "").equals(template)) {
                existing = md;
            }
        }
        if (method.equals("GET")) {
            if (existing == null) {
                error(ex, 404, "instance_not_found", "Instance not found");
            } else {
                send(ex, 200, existing);
            }
        } else if (method.equals("POST")) {
            JsonObject body = readJson(ex);
            if (existing != null) {
                error(ex, 409, "tuple_already_exists", "Metadata instance already exists");
                return;
            }
            // The body's keys are not checked against the template's fields, as Box checks them.
            addMetadata(item, body.add("$scope", scope).add("$template", template));
            send(ex, 201, item.metadata.get(item.metadata.size() - 1));
        } else if (method.equals("PUT")) {
            JsonArray ops = Json.parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).asArray();
            if (existing == null) {
                error(ex, 404, "instance_not_found", "Instance not found");
                return;
            }
            for (JsonValue op : ops) {
                JsonObject o = op.asObject();
                String key = o.getString("path", "/").substring(1);
                // Every op other than remove writes value at path, so test, move and copy do not
                // act with their JSON Patch meaning that Box follows.
                if (o.getString("op", "").equals("remove")) {
                    existing.remove(key);
                } else {
                    existing.set(key, o.get("value"));
                }
            }
            existing.set("$version", existing.getInt("$version", 0) + 1);
            send(ex, 200, existing);
        } else {
            error(ex, 405, "method_not_allowed", "Not served by the stand-in");
        }
    }

    private static boolean etagMatches(HttpExchange ex, Item item) {
        String ifMatch = ex.getRequestHeaders().getFirst("If-Match");
        return ifMatch == null || ifMatch.equals(item.etag);
    }

    private static Item child(Item parent, String name) {
        for (Item c : parent.children) {
            if (c.name.equals(name)) {
                return c;
            }
        }
        return null;
    }

    private static JsonObject readJson(HttpExchange ex) throws IOException {
        return Json.parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).asObject();
    }

    private static JsonArray toArray(List<JsonObject> list) {
        JsonArray a = new JsonArray();
        for (JsonObject o : list) {
            a.add(o);
        }
        return a;
    }

    private static void conflict(HttpExchange ex, JsonValue conflicts) throws IOException {
        send(ex, 409, new JsonObject().add("type", "error").add("status", 409).add("code", "item_name_in_use")
                .add("message", "Item with the same name already exists")
                .add("context_info", new JsonObject().add("conflicts", conflicts)));
    }

    private void token(HttpExchange ex) throws IOException {
        Map<String, String> form = parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        if (!"urn:ietf:params:oauth:grant-type:jwt-bearer".equals(form.get("grant_type"))) {
            error(ex, 400, "unsupported_grant_type", "Grant type not supported");
            return;
        }
        if (!clientId.equals(form.get("client_id")) || !clientSecret.equals(form.get("client_secret"))) {
            error(ex, 400, "invalid_client", "The client credentials are invalid");
            return;
        }
        String reason = checkAssertion(form.get("assertion"));
        if (reason != null) {
            error(ex, 400, "invalid_grant", reason);
            return;
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        // Tokens stay in this set for the server's lifetime, so one keeps working after the 3600
        // seconds it reports in expires_in; Box refuses an access token once it has expired.
        tokens.add(token);
        JsonObject out = new JsonObject().add("access_token", token).add("expires_in", 3600)
                .add("token_type", "bearer").add("restricted_to", new JsonArray());
        send(ex, 200, out);
    }

    /** Returns why the JWT assertion is refused, or null when its signature and claims are valid. */
    String checkAssertion(String jwt) {
        if (jwt == null) {
            return "Missing assertion";
        }
        String[] parts = jwt.split("\\.");
        if (parts.length != 3) {
            return "Malformed assertion";
        }
        Base64.Decoder dec = Base64.getUrlDecoder();
        JsonObject header = Json.parse(new String(dec.decode(parts[0]), StandardCharsets.UTF_8)).asObject();
        JsonObject claims = Json.parse(new String(dec.decode(parts[1]), StandardCharsets.UTF_8)).asObject();
        if (!"RS256".equals(header.getString("alg", null))) {
            return "Algorithm not supported";
        }
        try {
            Signature sig = Signature.getInstance("SHA256withRSA");
            sig.initVerify(publicKey);
            sig.update((parts[0] + "." + parts[1]).getBytes(StandardCharsets.US_ASCII));
            if (!sig.verify(dec.decode(parts[2]))) {
                return "Signature verification error";
            }
        } catch (Exception e) {
            return "Signature verification error";
        }
        if (!clientId.equals(claims.getString("iss", null))) {
            return "Invalid issuer";
        }
        if (!AUDIENCE.equals(claims.getString("aud", null))) {
            return "Invalid audience";
        }
        if (claims.get("sub") == null || claims.get("box_sub_type") == null) {
            return "Missing subject";
        }
        long exp = claims.getLong("exp", 0);
        // Only an exp in the past is refused here; Box also refuses an assertion whose exp lies
        // more than 60 seconds ahead.
        if (exp * 1000 < System.currentTimeMillis()) {
            return "Please check the 'exp' claim.";
        }
        String jti = claims.getString("jti", null);
        if (jti == null || !usedJti.add(jti)) {
            return "A unique 'jti' value is required";
        }
        return null;
    }

    private void upload(HttpExchange ex, Item existing) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        byte[] body = ex.getRequestBody().readAllBytes();
        JsonObject attributes = null;
        byte[] content = null;
        // Parts are accepted in any order here; Box requires the attributes part to come before
        // the file part.
        for (byte[] part : split(body, boundary.getBytes(StandardCharsets.ISO_8859_1))) {
            int headEnd = indexOf(part, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), 0);
            if (headEnd < 0) {
                continue;
            }
            String head = new String(part, 0, headEnd, StandardCharsets.ISO_8859_1);
            byte[] data = java.util.Arrays.copyOfRange(part, headEnd + 4, part.length - 2);
            if (head.contains("name=\"attributes\"")) {
                attributes = Json.parse(new String(data, StandardCharsets.UTF_8)).asObject();
            } else if (head.contains("name=\"file\"") || head.contains("filename=")) {
                content = data;
            }
        }
        if (content == null) {
            error(ex, 400, "bad_request", "No file part");
            return;
        }
        Item item = existing;
        if (item == null) {
            if (attributes == null) {
                error(ex, 400, "bad_request", "No attributes part");
                return;
            }
            Item parent = items.get(attributes.get("parent").asObject().getString("id", ""));
            String name = attributes.getString("name", "");
            if (parent == null || !parent.type.equals("folder")) {
                error(ex, 404, "not_found", "Parent folder not found");
                return;
            }
            if (child(parent, name) != null) {
                conflict(ex, info(child(parent, name), false));
                return;
            }
            item = add(parent, "file", name);
        } else {
            // An If-Match header on a new version is not checked here, unlike Box, which answers
            // 412 when it does not match the file's etag.
            item.etag = String.valueOf(Integer.parseInt(item.etag) + 1);
        }
        item.content = content;
        send(ex, 201, new JsonObject().add("total_count", 1).add("entries", new JsonArray().add(info(item, true))));
    }

    private JsonObject info(Item item, boolean full) {
        JsonObject o = new JsonObject().add("type", item.type).add("id", item.id).add("etag", item.etag)
                .add("name", item.name);
        if (item.type.equals("file")) {
            o.add("sequence_id", item.etag).add("size", item.content == null ? 0 : item.content.length);
            o.add("file_version", new JsonObject().add("type", "file_version").add("id", item.id + "-" + item.etag));
        }
        if (full) {
            JsonArray path = new JsonArray();
            List<Item> chain = new ArrayList<>();
            for (Item p = item.parent; p != null; p = p.parent) {
                chain.add(0, p);
            }
            for (Item p : chain) {
                path.add(info(p, false));
            }
            o.add("path_collection", new JsonObject().add("total_count", chain.size()).add("entries", path));
            if (item.parent != null) {
                o.add("parent", info(item.parent, false));
            }
            if (item.type.equals("folder")) {
                o.add("item_collection", new JsonObject().add("total_count", item.children.size()).add("entries", new JsonArray()));
            }
        }
        return o;
    }

    /** Serves a list with offset paging (offset/limit, total_count) or marker paging (usemarker/marker). */
    private JsonObject page(List<?> list, Map<String, String> query, boolean asItems) {
        // No upper bound is put on limit here; Box caps it, at 1000 for folder items.
        int limit = Integer.parseInt(query.getOrDefault("limit", "100"));
        boolean marker = "true".equals(query.get("usemarker")) || !asItems;
        int offset = Integer.parseInt(query.getOrDefault(marker ? "marker" : "offset", "0").isEmpty() ? "0"
                : query.getOrDefault(marker ? "marker" : "offset", "0"));
        JsonArray entries = new JsonArray();
        List<?> copy = new ArrayList<>(list);
        for (int i = offset; i < copy.size() && i < offset + limit; i++) {
            Object o = copy.get(i);
            entries.add(o instanceof Item ? info((Item) o, false) : (JsonObject) o);
        }
        JsonObject out = new JsonObject().add("entries", entries).add("limit", limit);
        if (marker) {
            if (offset + limit < copy.size()) {
                out.add("next_marker", String.valueOf(offset + limit));
            }
        } else {
            out.add("total_count", copy.size()).add("offset", offset);
        }
        return out;
    }

    private static void send(HttpExchange ex, int status, JsonObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void error(HttpExchange ex, int status, String code, String message) throws IOException {
        send(ex, status, new JsonObject().add("type", "error").add("status", status).add("code", code)
                .add("message", message).add("error", code).add("error_description", message));
    }

    static Map<String, String> parseForm(String s) {
        Map<String, String> map = new HashMap<>();
        if (s != null && !s.isEmpty()) {
            for (String kv : s.split("&")) {
                int eq = kv.indexOf('=');
                String k = eq < 0 ? kv : kv.substring(0, eq);
                String v = eq < 0 ? "" : kv.substring(eq + 1);
                map.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    private static List<byte[]> split(byte[] body, byte[] boundary) {
        List<byte[]> parts = new ArrayList<>();
        int pos = indexOf(body, boundary, 0);
        while (pos >= 0) {
            int start = pos + boundary.length + 2;
            int next = indexOf(body, boundary, start);
            if (next < 0) {
                break;
            }
            parts.add(java.util.Arrays.copyOfRange(body, start, next));
            pos = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    public static PublicKey readPublicKey(File pem) throws Exception {
        String text = new String(Files.readAllBytes(pem.toPath()), StandardCharsets.US_ASCII)
                .replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
        return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(text)));
    }

    /**
     * Usage: BoxApiStandIn &lt;tree dir&gt; &lt;public key PEM&gt; &lt;client id&gt; &lt;client secret&gt; [port [keystore [password]]]
     */
    public static void main(String[] args) throws Exception {
        if (args.length < 4) {
            System.err.println("Usage: BoxApiStandIn <tree dir> <public key PEM> <client id> <client secret> [port [keystore.p12 [password]]]");
            System.exit(1);
        }
        int port = args.length > 4 ? Integer.parseInt(args[4]) : 443;
        File ks = new File(args.length > 5 ? args[5] : "stubs/standin/box/standin-box.p12");
        char[] pw = (args.length > 6 ? args[6] : "changeit").toCharArray();
        BoxApiStandIn standIn = new BoxApiStandIn(new File(args[0]), readPublicKey(new File(args[1])), args[2], args[3]);
        standIn.start(port, ks, pw);
        System.out.println("Box API stand-in serving " + standIn.items.size() + " items on https://127.0.0.1:" + standIn.getPort());
    }
}
