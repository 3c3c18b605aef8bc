/*
 * Stand-in part (replaces the HTTPS front of the Azure and Google services): a minimal HTTP/1.1
 * server on this machine that, unlike the JDK's HttpServer, sends header names exactly as given (the
 * Microsoft OCR engine matches "Operation-Location" case-sensitively). One request per connection.
 * TLS with the stand-in certificate (google/standin-google.p12, for localhost and the Google API
 * hosts, trusted through box/truststore.p12).
 */
package standin;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Opens a TLS server socket with a PKCS12 key from a path relative to the working directory, by
 * default on loopback with a free port. A daemon pool accepts connections and serves each on its
 * own thread. Headers are read case-insensitively, and the body is read chunked or by
 * Content-Length, then gunzipped when gzip. A RuntimeException from the handler becomes a JSON
 * 500. The reply reason is "OK" below 300 and "Error" otherwise, followed by headers in insertion
 * order, Content-Length and Connection: close. Close stops the accept loop by closing the socket.
 */
final class PlainHttpServer implements AutoCloseable {

    static class Request {
        String method;
        URI uri;
        final Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        byte[] body;
    }

    static class Response {
        int status = 200;
        final Map<String, String> headers = new LinkedHashMap<>();
        byte[] body = new byte[0];

        Response json(int status, String json) {
            this.status = status;
            headers.put("Content-Type", "application/json; charset=utf-8");
            body = json.getBytes(StandardCharsets.UTF_8);
            return this;
        }
    }

    interface Handler {
        Response handle(Request r) throws IOException;
    }

    private final ServerSocket socket;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "standin-http");
        t.setDaemon(true);
        return t;
    });

    static final String KEYSTORE = "stubs/standin/google/standin-google.p12";

    /** TLS with the stand-in certificate */
    static SSLContext tls() throws IOException {
        try {
            char[] pw = "changeit".toCharArray();
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(KEYSTORE)) {
                ks.load(in, pw);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, pw);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            return ssl;
        } catch (java.security.GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    /** HTTPS on localhost, a free port */
    PlainHttpServer(Handler handler) throws IOException {
        this(handler, InetAddress.getLoopbackAddress(), 0);
    }

    PlainHttpServer(Handler handler, InetAddress address, int port) throws IOException {
        socket = tls().getServerSocketFactory().createServerSocket(port, 50, address);
        pool.submit(() -> {
            while (!socket.isClosed()) {
                try {
                    Socket s = socket.accept();
                    pool.submit(() -> serve(s, handler));
                } catch (IOException e) {
                    // closed
                }
            }
        });
    }

    int port() {
        return socket.getLocalPort();
    }

    private static void serve(Socket s, Handler handler) {
        try (s; InputStream in = new BufferedInputStream(s.getInputStream()); OutputStream out = s.getOutputStream()) {
            Request r = new Request();
            String[] first = line(in).split(" ");
            r.method = first[0];
            r.uri = URI.create(first[1]);
            for (String h; !(h = line(in)).isEmpty(); ) {
                int c = h.indexOf(':');
                r.headers.put(h.substring(0, c).trim(), h.substring(c + 1).trim());
            }
            if ("chunked".equalsIgnoreCase(r.headers.get("Transfer-Encoding"))) {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                for (int n; (n = Integer.parseInt(line(in).split(";")[0].trim(), 16)) > 0; line(in))
                    bos.write(in.readNBytes(n));
                line(in);
                r.body = bos.toByteArray();
            } else {
                r.body = in.readNBytes(Integer.parseInt(r.headers.getOrDefault("Content-Length", "0")));
            }
            if ("gzip".equalsIgnoreCase(r.headers.get("Content-Encoding")))
                r.body = new java.util.zip.GZIPInputStream(new java.io.ByteArrayInputStream(r.body)).readAllBytes();
            Response resp;
            try {
                resp = handler.handle(r);
            } catch (RuntimeException e) {
                resp = new Response().json(500, "{\"error\":{\"code\":\"InternalServerError\",\"message\":\"" + e + "\"}}");
            }
            StringBuilder sb = new StringBuilder("HTTP/1.1 ").append(resp.status).append(' ').append(resp.status < 300 ? "OK" : "Error").append("\r\n");
            resp.headers.forEach((k, v) -> sb.append(k).append(": ").append(v).append("\r\n"));
            sb.append("Content-Length: ").append(resp.body.length).append("\r\nConnection: close\r\n\r\n");
            out.write(sb.toString().getBytes(StandardCharsets.ISO_8859_1));
            out.write(resp.body);
            out.flush();
        } catch (IOException | RuntimeException e) {
            // connection dropped
        }
    }

    private static String line(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        for (int b; (b = in.read()) != -1 && b != '\n'; )
            if (b != '\r')
                bos.write(b);
        return bos.toString(StandardCharsets.ISO_8859_1);
    }

    @Override
    public void close() {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
        pool.shutdownNow();
    }
}
