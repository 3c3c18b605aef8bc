/*
 * Stand-in for the Google Cloud services the Document AI engine calls, for local runs and tests
 * only: the OAuth token endpoint (JWT-bearer grant of a service account, the assertion's RS256
 * signature checked with the account's key made here), Document AI v1 over gRPC with TLS
 * (DocumentProcessorService ProcessDocument and BatchProcessDocuments, and the long-running
 * Operations service: GetOperation) and the Cloud Storage JSON API (bucket and object get and list,
 * multipart upload, media download, delete, batch delete). Submitted documents (images, PDF) are
 * read (DocPages) and their text recognised (PageText); the answer is a Document with text, pages,
 * lines and tokens, plus entities: fields found by patterns (extraction processors) or, for
 * splitting processors (LENDING, PROCUREMENT), one entity per document found, a page whose text
 * matches a start pattern beginning a new document. Batch output is written to the bucket as JSON
 * shards of two pages each.
 * <p>
 * The Google hosts are pointed at this machine by the JVM setting jdk.net.hosts.file
 * (box/hosts: documentai.googleapis.com on 127.0.0.2, storage and oauth2.googleapis.com on
 * 127.0.0.3), both servers listen on the same port, which the engine's host suffix setting
 * (".googleapis.com:PORT") names, and the certificate (google/standin-google.p12) is trusted through
 * box/truststore.p12.
 */
package standin;

import com.google.cloud.documentai.v1.BatchProcessMetadata;
import com.google.cloud.documentai.v1.BatchProcessRequest;
import com.google.cloud.documentai.v1.BatchProcessResponse;
import com.google.cloud.documentai.v1.BoundingPoly;
import com.google.cloud.documentai.v1.Document;
import com.google.cloud.documentai.v1.GcsDocument;
import com.google.cloud.documentai.v1.NormalizedVertex;
import com.google.cloud.documentai.v1.ProcessRequest;
import com.google.cloud.documentai.v1.ProcessResponse;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.longrunning.GetOperationRequest;
import com.google.longrunning.Operation;
import com.google.protobuf.Any;
import com.google.protobuf.util.JsonFormat;
import com.google.type.Money;

import io.grpc.Metadata;
import io.grpc.MethodDescriptor;
import io.grpc.Server;
import io.grpc.ServerCall;
import io.grpc.ServerCallHandler;
import io.grpc.ServerInterceptor;
import io.grpc.ServerInterceptors;
import io.grpc.ServerServiceDefinition;
import io.grpc.Status;
import io.grpc.StatusRuntimeException;
import io.grpc.TlsServerCredentials;
import io.grpc.netty.shaded.io.grpc.netty.NettyServerBuilder;
import io.grpc.protobuf.ProtoUtils;
import io.grpc.stub.ServerCalls;
import io.grpc.stub.StreamObserver;

import java.awt.Rectangle;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.Signature;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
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

import javax.net.ssl.KeyManagerFactory;

public class GoogleDocumentAIStandIn implements AutoCloseable {

    /** a field of an extraction processor: the value is group 1 of the first match in a line */
    public static class Field {
        final String type, kind;
        final Pattern pattern;

        /** @param kind text, date (MM/dd/yyyy in the text) or money */
        public Field(String type, String kind, String regex) {
            this.type = type;
            this.kind = kind;
            this.pattern = Pattern.compile(regex);
        }
    }

    /** a rule of a splitting processor: a page whose text matches starts a document of the type */
    public static class DocStart {
        final String docType;
        final Pattern pattern;

        public DocStart(String docType, String regex) {
            this.docType = docType;
            this.pattern = Pattern.compile(regex);
        }
    }

    static class Processor {
        boolean splitter;
        final List<Field> fields = new ArrayList<>();
        final List<DocStart> starts = new ArrayList<>();
    }

    static final String PROCESSOR_SERVICE = "google.cloud.documentai.v1.DocumentProcessorService";
    static final String OPERATIONS_SERVICE = "google.longrunning.Operations";
    static final int SHARD_PAGES = 2;

    private final Gson gson = new Gson();
    private final String projectId, clientEmail;
    private final KeyPair accountKey;
    private final IntFunction<List<String>> pageLines;
    private final Map<String, Processor> processors = new ConcurrentHashMap<>();
    private final Map<String, Long> tokens = new ConcurrentHashMap<>();
    private final Map<String, Operation> operations = new ConcurrentHashMap<>();
    /** bucket -> object name -> content */
    private final Map<String, Map<String, byte[]>> buckets = new ConcurrentHashMap<>();
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private PlainHttpServer http;
    private Server grpc;

    /**
     * @param pageLines the text lines of page n for the text layout, or null to recognise with tesseract
     */
    public GoogleDocumentAIStandIn(String projectId, String bucket, IntFunction<List<String>> pageLines) throws Exception {
        this.projectId = projectId;
        this.clientEmail = "engine@" + projectId + ".iam.gserviceaccount.com";
        this.pageLines = pageLines;
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        g.initialize(2048);
        this.accountKey = g.generateKeyPair();
        buckets.put(bucket, new ConcurrentHashMap<>());
    }

    public GoogleDocumentAIStandIn extractionProcessor(String id, List<Field> fields) {
        Processor p = new Processor();
        p.fields.addAll(fields);
        processors.put(id, p);
        return this;
    }

    public GoogleDocumentAIStandIn splitterProcessor(String id, List<DocStart> starts) {
        Processor p = new Processor();
        p.splitter = true;
        p.starts.addAll(starts);
        processors.put(id, p);
        return this;
    }

    public GoogleDocumentAIStandIn start() throws IOException {
        http = new PlainHttpServer(this::handle, InetAddress.getByName("127.0.0.3"), 0);
        KeyManagerFactory kmf;
        try {
            char[] pw = "changeit".toCharArray();
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(PlainHttpServer.KEYSTORE)) {
                ks.load(in, pw);
            }
            kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, pw);
        } catch (java.security.GeneralSecurityException e) {
            throw new IOException(e);
        }
        grpc = NettyServerBuilder.forAddress(new InetSocketAddress("127.0.0.2", http.port()),
                        TlsServerCredentials.newBuilder().keyManager(kmf.getKeyManagers()).build())
                .maxInboundMessageSize(40 << 20) // inline documents of up to 40 MB
                .addService(ServerInterceptors.intercept(processorService(), this.authCheck()))
                .addService(ServerInterceptors.intercept(operationsService(), this.authCheck()))
                .build().start();
        return this;
    }

    /** the engine's host suffix setting (docai_url_override) */
    public String urlOverride() {
        return ".googleapis.com:" + http.port();
    }

    /** the service account key file (JSON) whose token endpoint is this stand-in */
    public String serviceAccountJson() {
        JsonObject o = new JsonObject();
        o.addProperty("type", "service_account");
        o.addProperty("project_id", projectId);
        o.addProperty("private_key_id", "standin-key");
        o.addProperty("private_key", "-----BEGIN PRIVATE KEY-----\n"
                + Base64.getMimeEncoder(64, "\n".getBytes()).encodeToString(accountKey.getPrivate().getEncoded()) + "\n-----END PRIVATE KEY-----\n");
        o.addProperty("client_email", clientEmail);
        o.addProperty("client_id", "1");
        o.addProperty("token_uri", "https://oauth2.googleapis.com:" + http.port() + "/token");
        return gson.toJson(o);
    }

    /** names of the objects in the bucket */
    public List<String> objects(String bucket) {
        return new ArrayList<>(buckets.get(bucket).keySet());
    }

    @Override
    public void close() {
        grpc.shutdownNow();
        http.close();
        worker.shutdownNow();
    }

    // ---------------------------------------------------------------- OAuth and access tokens

    private boolean validToken(String authorization) {
        if (authorization == null || !authorization.startsWith("Bearer "))
            return false;
        Long exp = tokens.get(authorization.substring(7));
        return exp != null && exp > System.currentTimeMillis();
    }

    private PlainHttpServer.Response token(PlainHttpServer.Request r) throws IOException {
        Map<String, String> f = Http.query(new String(r.body, StandardCharsets.UTF_8));
        String jwt = f.get("assertion");
        if (!"urn:ietf:params:oauth:grant-type:jwt-bearer".equals(f.get("grant_type")) || jwt == null)
            return new PlainHttpServer.Response().json(400, "{\"error\":\"unsupported_grant_type\"}");
        String[] parts = jwt.split("\\.");
        try {
            Signature sig = Signature.getInstance("SHA256withRSA");
            sig.initVerify(accountKey.getPublic());
            sig.update((parts[0] + "." + parts[1]).getBytes(StandardCharsets.US_ASCII));
            JsonObject claims = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8)).getAsJsonObject();
            if (!sig.verify(Base64.getUrlDecoder().decode(parts[2])) || !clientEmail.equals(claims.get("iss").getAsString())
                    || claims.get("exp").getAsLong() * 1000 < System.currentTimeMillis())
                return new PlainHttpServer.Response().json(400, "{\"error\":\"invalid_grant\",\"error_description\":\"Invalid JWT Signature.\"}");
        } catch (java.security.GeneralSecurityException | RuntimeException e) {
            return new PlainHttpServer.Response().json(400, "{\"error\":\"invalid_grant\",\"error_description\":\"" + e + "\"}");
        }
        String t = "ya29." + UUID.randomUUID();
        tokens.put(t, System.currentTimeMillis() + 3600_000L);
        return new PlainHttpServer.Response().json(200, "{\"access_token\":\"" + t + "\",\"expires_in\":3600,\"token_type\":\"Bearer\"}");
    }

    private ServerInterceptor authCheck() {
        Metadata.Key<String> auth = Metadata.Key.of("authorization", Metadata.ASCII_STRING_MARSHALLER);
        return new ServerInterceptor() {
            @Override
            public <Q, A> ServerCall.Listener<Q> interceptCall(ServerCall<Q, A> call, Metadata headers, ServerCallHandler<Q, A> next) {
                if (!validToken(headers.get(auth))) {
                    call.close(Status.UNAUTHENTICATED.withDescription("Request had invalid authentication credentials."), new Metadata());
                    return new ServerCall.Listener<>() {
                    };
                }
                return next.startCall(call, headers);
            }
        };
    }

    // ---------------------------------------------------------------- Document AI over gRPC

    private static <Q extends com.google.protobuf.Message, A extends com.google.protobuf.Message> MethodDescriptor<Q, A> method(
            String service, String name, Q req, A resp) {
        return MethodDescriptor.<Q, A>newBuilder().setType(MethodDescriptor.MethodType.UNARY)
                .setFullMethodName(MethodDescriptor.generateFullMethodName(service, name))
                .setRequestMarshaller(ProtoUtils.marshaller(req)).setResponseMarshaller(ProtoUtils.marshaller(resp)).build();
    }

    private ServerServiceDefinition processorService() {
        return ServerServiceDefinition.builder(PROCESSOR_SERVICE)
                .addMethod(method(PROCESSOR_SERVICE, "ProcessDocument", ProcessRequest.getDefaultInstance(), ProcessResponse.getDefaultInstance()),
                        ServerCalls.asyncUnaryCall(this::process))
                .addMethod(method(PROCESSOR_SERVICE, "BatchProcessDocuments", BatchProcessRequest.getDefaultInstance(), Operation.getDefaultInstance()),
                        ServerCalls.asyncUnaryCall(this::batchProcess))
                .build();
    }

    private ServerServiceDefinition operationsService() {
        return ServerServiceDefinition.builder(OPERATIONS_SERVICE)
                .addMethod(method(OPERATIONS_SERVICE, "GetOperation", GetOperationRequest.getDefaultInstance(), Operation.getDefaultInstance()),
                        ServerCalls.asyncUnaryCall(this::getOperation))
                .build();
    }

    private Processor processor(String name) {
        Matcher m = Pattern.compile("projects/([^/]+)/locations/([^/]+)/processors/([^/:]+)").matcher(name);
        Processor p = m.matches() && m.group(1).equals(projectId) ? processors.get(m.group(3)) : null;
        if (p == null)
            throw Status.NOT_FOUND.withDescription("Processor " + name + " not found.").asRuntimeException();
        return p;
    }

    private static void checkMimeType(String mimeType) {
        if (!mimeType.equals("application/pdf") && !mimeType.startsWith("image/"))
            throw Status.INVALID_ARGUMENT.withDescription("Unsupported input file format: " + mimeType).asRuntimeException();
    }

    private void process(ProcessRequest req, StreamObserver<ProcessResponse> obs) {
        try {
            Processor p = processor(req.getName());
            checkMimeType(req.getInlineDocument().getMimeType());
            if (req.getInlineDocument().getContent().isEmpty())
                throw Status.INVALID_ARGUMENT.withDescription("Document content is empty.").asRuntimeException();
            List<Document> docs = analyze(p, req.getInlineDocument().getContent().toByteArray(), Integer.MAX_VALUE);
            obs.onNext(ProcessResponse.newBuilder().setDocument(docs.get(0)).build());
            obs.onCompleted();
        } catch (StatusRuntimeException e) {
            obs.onError(e);
        } catch (Exception e) {
            obs.onError(Status.INVALID_ARGUMENT.withDescription(String.valueOf(e.getMessage())).asRuntimeException());
        }
    }

    private void batchProcess(BatchProcessRequest req, StreamObserver<Operation> obs) {
        try {
            Processor p = processor(req.getName());
            String opName = req.getName().replaceFirst("/processors/.*", "/operations/") + UUID.randomUUID();
            BatchProcessMetadata.Builder md = BatchProcessMetadata.newBuilder().setState(BatchProcessMetadata.State.RUNNING);
            Operation op = Operation.newBuilder().setName(opName).setMetadata(Any.pack(md.build())).build();
            operations.put(opName, op);
            String outUri = req.getDocumentOutputConfig().getGcsOutputConfig().getGcsUri();
            String opId = opName.substring(opName.lastIndexOf('/') + 1);
            worker.submit(() -> {
                try {
                    for (GcsDocument in : req.getInputDocuments().getGcsDocuments().getDocumentsList()) {
                        checkMimeType(in.getMimeType());
                        byte[] content = read(in.getGcsUri());
                        List<Document> shards = analyze(p, content, SHARD_PAGES);
                        String base = in.getGcsUri().substring(in.getGcsUri().lastIndexOf('/') + 1);
                        for (int i = 0; i < shards.size(); i++)
                            write(outUri + "/" + opId + "/0/" + base + "-" + i + ".json", JsonFormat.printer().print(shards.get(i)).getBytes(StandardCharsets.UTF_8));
                        md.addIndividualProcessStatuses(BatchProcessMetadata.IndividualProcessStatus.newBuilder()
                                .setInputGcsSource(in.getGcsUri()).setOutputGcsDestination(outUri + "/" + opId + "/0"));
                    }
                    md.setState(BatchProcessMetadata.State.SUCCEEDED).setStateMessage("Processed");
                    operations.put(opName, op.toBuilder().setDone(true).setMetadata(Any.pack(md.build()))
                            .setResponse(Any.pack(BatchProcessResponse.getDefaultInstance())).build());
                } catch (Exception e) {
                    md.setState(BatchProcessMetadata.State.FAILED).setStateMessage(String.valueOf(e.getMessage()));
                    operations.put(opName, op.toBuilder().setDone(true).setMetadata(Any.pack(md.build()))
                            .setError(com.google.rpc.Status.newBuilder().setCode(3).setMessage(String.valueOf(e.getMessage()))).build());
                }
            });
            obs.onNext(op);
            obs.onCompleted();
        } catch (StatusRuntimeException e) {
            obs.onError(e);
        }
    }

    private void getOperation(GetOperationRequest req, StreamObserver<Operation> obs) {
        Operation op = operations.get(req.getName());
        if (op == null) {
            obs.onError(Status.NOT_FOUND.withDescription("Operation " + req.getName() + " not found.").asRuntimeException());
        } else {
            obs.onNext(op);
            obs.onCompleted();
        }
    }

    // ---------------------------------------------------------------- documents

    /** the Document of a file, in shards of at most shardPages pages */
    private List<Document> analyze(Processor proc, byte[] file, int shardPages) throws IOException {
        List<PageText.Page> pages = DocPages.read(file);
        for (int i = 0; i < pages.size(); i++)
            pages.get(i).lines = PageText.recognise(pages.get(i).image, pageLines == null ? null : pageLines.apply(i));
        // splitting: the documents found, as (type, first page, last page)
        List<Object[]> docs = new ArrayList<>();
        if (proc.splitter) {
            for (int i = 0; i < pages.size(); i++) {
                String text = pageText(pages.get(i));
                String type = null;
                for (DocStart s : proc.starts)
                    if (type == null && s.pattern.matcher(text).find())
                        type = s.docType;
                if (type != null || docs.isEmpty())
                    docs.add(new Object[]{type == null ? "other" : type, i, i});
                else
                    docs.get(docs.size() - 1)[2] = i;
            }
        }
        List<Document> shards = new ArrayList<>();
        int shardCount = (pages.size() + Math.min(shardPages, pages.size()) - 1) / Math.max(1, Math.min(shardPages, pages.size()));
        long textOffset = 0;
        for (int s = 0, first = 0; first < pages.size(); s++, first += shardPages) {
            int last = Math.min(pages.size(), first + shardPages) - 1;
            Document.Builder d = Document.newBuilder().setMimeType(DocPages.isPdf(file) ? "application/pdf" : "image/tiff");
            StringBuilder text = new StringBuilder();
            for (int i = first; i <= last; i++)
                d.addPages(page(pages.get(i), i + 1, text));
            d.setText(text.toString());
            if (shardPages != Integer.MAX_VALUE && pages.size() > 0)
                d.setShardInfo(Document.ShardInfo.newBuilder().setShardIndex(s).setShardCount(shardCount).setTextOffset(textOffset));
            textOffset += text.length();
            if (proc.splitter) {
                for (Object[] doc : docs) {
                    if ((int) doc[1] < first || (int) doc[1] > last)
                        continue;
                    Document.PageAnchor.Builder anchor = Document.PageAnchor.newBuilder();
                    for (int i = (int) doc[1]; i <= (int) doc[2]; i++)
                        anchor.addPageRefs(Document.PageAnchor.PageRef.newBuilder().setPage(i - first));
                    d.addEntities(Document.Entity.newBuilder().setType((String) doc[0]).setConfidence(0.9f).setPageAnchor(anchor));
                }
            } else {
                entities(proc, d, pages, first, last);
            }
            shards.add(d.build());
        }
        return shards;
    }

    private static String pageText(PageText.Page p) {
        StringBuilder sb = new StringBuilder();
        for (PageText.Line l : p.lines)
            sb.append(l.text()).append('\n');
        return sb.toString();
    }

    private static Document.Page page(PageText.Page p, int number, StringBuilder text) {
        int w = p.image.getWidth(), h = p.image.getHeight();
        Document.Page.Builder pb = Document.Page.newBuilder().setPageNumber(number)
                .setDimension(Document.Page.Dimension.newBuilder().setWidth(w).setHeight(h).setUnit("pixels"));
        int pageStart = text.length();
        for (PageText.Line l : p.lines) {
            int lineStart = text.length();
            for (int k = 0; k < l.words.size(); k++) {
                PageText.Word wd = l.words.get(k);
                int start = text.length();
                text.append(wd.text).append(k < l.words.size() - 1 ? " " : "\n");
                pb.addTokens(Document.Page.Token.newBuilder()
                        .setLayout(layout(start, text.length(), wd.box, w, h, wd.conf < 0 ? 0.98f : wd.conf / 100f))
                        .setDetectedBreak(Document.Page.Token.DetectedBreak.newBuilder().setType(k < l.words.size() - 1
                                ? Document.Page.Token.DetectedBreak.Type.SPACE : Document.Page.Token.DetectedBreak.Type.WIDE_SPACE)));
            }
            pb.addLines(Document.Page.Line.newBuilder().setLayout(layout(lineStart, text.length(), l.box, w, h, 0.98f)));
        }
        pb.setLayout(layout(pageStart, text.length(), new Rectangle(0, 0, w, h), w, h, 1f).toBuilder()
                .setOrientation(Document.Page.Layout.Orientation.PAGE_UP));
        return pb.build();
    }

    private static Document.Page.Layout layout(int start, int end, Rectangle r, int w, int h, float conf) {
        return Document.Page.Layout.newBuilder()
                .setTextAnchor(Document.TextAnchor.newBuilder().addTextSegments(
                        Document.TextAnchor.TextSegment.newBuilder().setStartIndex(start).setEndIndex(end)))
                .setBoundingPoly(poly(r, w, h)).setConfidence(conf).setOrientation(Document.Page.Layout.Orientation.PAGE_UP).build();
    }

    private static BoundingPoly poly(Rectangle r, int w, int h) {
        BoundingPoly.Builder b = BoundingPoly.newBuilder();
        double[][] pts = {{r.x, r.y}, {r.x + r.width, r.y}, {r.x + r.width, r.y + r.height}, {r.x, r.y + r.height}};
        for (double[] pt : pts)
            b.addNormalizedVertices(NormalizedVertex.newBuilder().setX((float) (pt[0] / w)).setY((float) (pt[1] / h)));
        return b.build();
    }

    /** the fields found in the shard's pages; several matches of a field give several entities */
    private static void entities(Processor proc, Document.Builder d, List<PageText.Page> pages, int first, int last) {
        for (Field f : proc.fields) {
            for (int i = first; i <= last; i++) {
                PageText.Page p = pages.get(i);
                for (PageText.Line l : p.lines) {
                    Matcher m = f.pattern.matcher(l.text());
                    if (!m.find())
                        continue;
                    Rectangle box = covered(l, m.start(1), m.end(1));
                    Document.Entity.Builder e = Document.Entity.newBuilder().setType(f.type).setMentionText(m.group(1)).setConfidence(0.95f)
                            .setPageAnchor(Document.PageAnchor.newBuilder().addPageRefs(Document.PageAnchor.PageRef.newBuilder()
                                    .setPage(i - first).setBoundingPoly(poly(box, p.image.getWidth(), p.image.getHeight()))));
                    Document.Entity.NormalizedValue.Builder nv = Document.Entity.NormalizedValue.newBuilder().setText(m.group(1));
                    if (f.kind.equals("date")) {
                        LocalDate dt = LocalDate.parse(m.group(1), DateTimeFormatter.ofPattern("MM/dd/yyyy"));
                        nv.setText(dt.toString()).setDateValue(com.google.type.Date.newBuilder().setYear(dt.getYear())
                                .setMonth(dt.getMonthValue()).setDay(dt.getDayOfMonth()));
                    } else if (f.kind.equals("money")) {
                        BigDecimal v = new BigDecimal(m.group(1).replaceAll("[^0-9.]", ""));
                        nv.setText(v.toPlainString()).setMoneyValue(Money.newBuilder().setCurrencyCode("USD").setUnits(v.longValue())
                                .setNanos(v.remainder(BigDecimal.ONE).movePointRight(9).intValue()));
                    }
                    e.setNormalizedValue(nv);
                    d.addEntities(e);
                }
            }
        }
    }

    /** the pixel box of the line's words overlapping [start, end) of its text */
    private static Rectangle covered(PageText.Line l, int start, int end) {
        Rectangle r = null;
        int pos = 0;
        for (PageText.Word w : l.words) {
            int s = pos, e = pos + w.text.length();
            if (e > start && s < end)
                r = r == null ? new Rectangle(w.box) : r.union(w.box);
            pos = e + 1;
        }
        return r == null ? new Rectangle(l.box) : r;
    }

    // ---------------------------------------------------------------- Cloud Storage

    private byte[] read(String gcsUri) throws IOException {
        String[] bo = gcsUri.substring(5).split("/", 2);
        byte[] b = buckets.getOrDefault(bo[0], Map.of()).get(bo[1]);
        if (b == null)
            throw new IOException("No such object: " + gcsUri);
        return b;
    }

    private void write(String gcsUri, byte[] data) {
        String[] bo = gcsUri.substring(5).split("/", 2);
        buckets.get(bo[0]).put(bo[1], data);
    }

    private JsonObject object(String bucket, String name, byte[] data) {
        JsonObject o = new JsonObject();
        o.addProperty("kind", "storage#object");
        o.addProperty("id", bucket + "/" + name + "/1");
        o.addProperty("name", name);
        o.addProperty("bucket", bucket);
        o.addProperty("generation", "1");
        o.addProperty("metageneration", "1");
        o.addProperty("size", String.valueOf(data.length));
        o.addProperty("contentType", "application/octet-stream");
        o.addProperty("timeCreated", "2024-01-01T00:00:00.000Z");
        o.addProperty("updated", "2024-01-01T00:00:00.000Z");
        return o;
    }

    private static PlainHttpServer.Response notFound(String what) {
        return new PlainHttpServer.Response().json(404, "{\"error\":{\"code\":404,\"message\":\"No such object: " + what + "\",\"errors\":[{\"reason\":\"notFound\",\"message\":\"No such object: " + what + "\"}]}}");
    }

    private PlainHttpServer.Response handle(PlainHttpServer.Request r) throws IOException {
        String path = r.uri.getRawPath();
        if (path.equals("/token") && r.method.equals("POST"))
            return token(r);
        // a batch carries the credentials in each of its requests
        if (path.equals("/batch/storage/v1") && r.method.equals("POST"))
            return batch(r);
        if (!validToken(r.headers.get("Authorization")))
            return new PlainHttpServer.Response().json(401, "{\"error\":{\"code\":401,\"message\":\"Invalid Credentials\"}}");
        Matcher m = Pattern.compile("(/upload|/download)?/storage/v1/b/([^/]+)(/o(/([^/]+))?)?").matcher(path);
        if (!m.matches())
            return notFound(path);
        String bucket = URLDecoder.decode(m.group(2), StandardCharsets.UTF_8);
        Map<String, byte[]> objects = buckets.get(bucket);
        if (objects == null)
            return new PlainHttpServer.Response().json(404, "{\"error\":{\"code\":404,\"message\":\"The specified bucket does not exist.\"}}");
        Map<String, String> q = Http.query(r.uri.getRawQuery());
        String name = m.group(5) == null ? null : URLDecoder.decode(m.group(5), StandardCharsets.UTF_8);
        if ("/upload".equals(m.group(1)) && r.method.equals("POST")) {
            List<Http.Part> parts = Http.multipart(r.headers.get("Content-Type"), r.body);
            JsonObject meta = JsonParser.parseString(parts.get(0).text()).getAsJsonObject();
            String n = meta.has("name") ? meta.get("name").getAsString() : q.get("name");
            objects.put(n, parts.get(1).data);
            return new PlainHttpServer.Response().json(200, gson.toJson(object(bucket, n, parts.get(1).data)));
        }
        if (m.group(3) == null && r.method.equals("GET")) {
            JsonObject b = new JsonObject();
            b.addProperty("kind", "storage#bucket");
            b.addProperty("id", bucket);
            b.addProperty("name", bucket);
            b.addProperty("location", "US");
            return new PlainHttpServer.Response().json(200, gson.toJson(b));
        }
        if (name == null && r.method.equals("GET")) {
            String prefix = q.getOrDefault("prefix", "");
            JsonArray items = new JsonArray();
            objects.keySet().stream().filter(k -> k.startsWith(prefix)).sorted()
                    .forEach(k -> items.add(object(bucket, k, objects.get(k))));
            JsonObject o = new JsonObject();
            o.addProperty("kind", "storage#objects");
            o.add("items", items);
            return new PlainHttpServer.Response().json(200, gson.toJson(o));
        }
        byte[] data = name == null ? null : objects.get(name);
        if (data == null)
            return notFound(bucket + "/" + name);
        if (r.method.equals("DELETE")) {
            objects.remove(name);
            PlainHttpServer.Response resp = new PlainHttpServer.Response();
            resp.status = 204;
            return resp;
        }
        if ("media".equals(q.get("alt"))) {
            PlainHttpServer.Response resp = new PlainHttpServer.Response();
            int from = 0;
            String range = r.headers.get("Range");
            if (range != null && range.startsWith("bytes=")) {
                from = Integer.parseInt(range.substring(6).split("-")[0]);
                resp.status = 206;
                resp.headers.put("Content-Range", "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
            }
            resp.headers.put("Content-Type", "application/octet-stream");
            resp.headers.put("x-goog-generation", "1");
            resp.body = java.util.Arrays.copyOfRange(data, Math.min(from, data.length), data.length);
            return resp;
        }
        return new PlainHttpServer.Response().json(200, gson.toJson(object(bucket, name, data)));
    }

    /** a batch of requests in a multipart/mixed body, each answered in turn */
    private PlainHttpServer.Response batch(PlainHttpServer.Request r) throws IOException {
        String boundary = "batch_" + UUID.randomUUID().toString().replace("-", "");
        StringBuilder out = new StringBuilder();
        for (Http.Part part : Http.multipart(r.headers.get("Content-Type"), r.body)) {
            String[] lines = part.text().split("\r\n");
            String[] first = lines[0].split(" ");
            PlainHttpServer.Request inner = new PlainHttpServer.Request();
            inner.method = first[0];
            inner.uri = java.net.URI.create(first[1].startsWith("http") ? first[1] : "https://storage" + first[1]);
            for (int i = 1; i < lines.length && !lines[i].isEmpty(); i++)
                inner.headers.put(lines[i].substring(0, lines[i].indexOf(':')).trim(), lines[i].substring(lines[i].indexOf(':') + 1).trim());
            inner.body = new byte[0];
            PlainHttpServer.Response resp = handle(inner);
            out.append("--").append(boundary).append("\r\nContent-Type: application/http\r\n");
            out.append("\r\nHTTP/1.1 ").append(resp.status).append(resp.status < 300 ? " OK" : " Error").append("\r\n");
            resp.headers.forEach((k, v) -> out.append(k).append(": ").append(v).append("\r\n"));
            out.append("Content-Length: ").append(resp.body.length).append("\r\n\r\n").append(new String(resp.body, StandardCharsets.UTF_8)).append("\r\n");
        }
        out.append("--").append(boundary).append("--\r\n");
        PlainHttpServer.Response resp = new PlainHttpServer.Response();
        resp.headers.put("Content-Type", "multipart/mixed; boundary=" + boundary);
        resp.body = out.toString().getBytes(StandardCharsets.UTF_8);
        return resp;
    }
}
