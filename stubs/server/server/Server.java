// Stands in for the app's backend host: HTTP plumbing on 127.0.0.1 (request parsing, multipart, files, main).
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs an HTTP server on the loopback address: start binds the socket, builds a Backend from
 * seed.json in the directory named by the server.data property, and runs handlers on a cached pool
 * of daemon threads, so a running server does not keep the JVM alive by itself (main blocks by
 * joining its own thread). Each exchange goes through handle, which strips a trailing slash and
 * routes /images/ to PNG files on disk, /uploads/ and .mp4 files under /media/ to bytes from the
 * Backend, and the two checkout paths to an HTML page. Every other request goes to Backend.api,
 * which yields a 404 JSON reply when it returns null, and any exception gives a 500 JSON reply.
 * parse merges URL query pairs with a body read as multipart form data, a JSON object or
 * url-encoded pairs into a Req, whose p holds the fields and whose files holds the uploads. send
 * sends no body for HEAD requests.
 */
public final class Server {
    private static final String JSON = "application/json; charset=UTF-8";

    /** One request: body fields and query pairs in {@code p}, uploaded files. */
    public static final class Req {
        final JSONObject p = new JSONObject();
        final Map<String, Upload> files = new HashMap<>();

        String s(String key) {
            Object o = p.opt(key);
            return o == null || o == JSONObject.NULL ? "" : o.toString();
        }

        int skip() {
            try {
                return Math.max(0, Integer.parseInt(s("skip").trim()));
            } catch (NumberFormatException e) {
                return 0;
            }
        }
    }

    static final class Upload {
        final String filename;
        final byte[] bytes;

        Upload(String filename, byte[] bytes) {
            this.filename = filename;
            this.bytes = bytes;
        }
    }

    private final HttpServer http;
    private final ExecutorService pool;
    private final Backend backend;
    private final File images;

    private Server(HttpServer http, ExecutorService pool, Backend backend, File images) {
        this.http = http;
        this.pool = pool;
        this.backend = backend;
        this.images = images;
    }

    /** Starts a server on 127.0.0.1 (port 0 = any free port), data from system property server.data. */
    public static Server start(int port) {
        try {
            File data = new File(System.getProperty("server.data", "stubs/server"));
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            Backend backend = new Backend(new File(data, "seed.json"), "http://127.0.0.1:" + http.getAddress().getPort());
            ExecutorService pool = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            });
            Server server = new Server(http, pool, backend, new File(data, "images"));
            http.createContext("/", server::handle);
            http.setExecutor(pool);
            Thread starter = new Thread(http::start); // its dispatcher thread inherits the daemon flag
            starter.setDaemon(true);
            starter.start();
            starter.join();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public Backend backend() {
        return backend;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws InterruptedException {
        String port = args.length > 0 ? args[0] : System.getProperty("server.port", "8089");
        System.out.println(start(Integer.parseInt(port)).baseUrl());
        Thread.currentThread().join();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.length() > 1 && path.endsWith("/")) path = path.substring(0, path.length() - 1);
            String name = path.substring(path.lastIndexOf('/') + 1);
            byte[] bytes;
            if (path.startsWith("/images/") && name.matches("[\\w.-]+") && new File(images, name).isFile()) {
                send(ex, 200, "image/png", read(new FileInputStream(new File(images, name))));
            } else if (path.startsWith("/uploads/") && (bytes = backend.upload(name)) != null) {
                send(ex, 200, contentType(name), bytes);
            } else if (path.startsWith("/media/") && name.endsWith(".mp4")
                    && (bytes = backend.media(name.substring(0, name.length() - 4))) != null) {
                send(ex, 200, "video/mp4", bytes);
            } else if (path.equals("/paypal/checkout") || path.equals("/recurring/checkout")) {
                send(ex, 200, "text/html; charset=UTF-8", backend.checkoutPage(parse(ex)).getBytes(StandardCharsets.UTF_8));
            } else {
                JSONObject reply = backend.api(path, parse(ex));
                int status = reply == null ? 404 : 200;
                if (reply == null) reply = Backend.failure(404, "Not found: " + path);
                send(ex, status, JSON, reply.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, JSON, Backend.failure(500, "Server error").toString().getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static Req parse(HttpExchange ex) throws Exception {
        Req r = new Req();
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) form(query, r);
        byte[] body = read(ex.getRequestBody());
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (type.toLowerCase().startsWith("multipart/") && boundary.find()) {
            multipart(body, boundary.group(1), r);
        } else if (text.startsWith("{")) {
            JSONObject json = new JSONObject(text);
            for (java.util.Iterator<String> it = json.keys(); it.hasNext(); ) {
                String k = it.next();
                r.p.put(k, json.get(k));
            }
        } else if (!text.isEmpty()) {
            form(text, r);
        }
        return r;
    }

    private static void form(String query, Req r) throws Exception {
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            if (eq >= 0) r.p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    /** multipart/form-data: text parts go to r.p, file parts (with a filename and content) to r.files. */
    private static void multipart(byte[] body, String boundary, Req r) throws Exception {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0 || headEnd > next) break;
            int end = next >= 2 && body[next - 2] == '\r' ? next - 2 : next - 1;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, end));
            String name = attribute(head, "name"), filename = attribute(head, "filename");
            if (name != null && filename == null) r.p.put(name, new String(content, StandardCharsets.UTF_8));
            else if (name != null && content.length > 0) r.files.put(name, new Upload(filename, content));
            pos = next;
        }
    }

    private static String attribute(String head, String key) {
        Matcher m = Pattern.compile("(?i)(?:^|[;\\s])" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = from; i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static byte[] read(InputStream in) throws IOException {
        try (InputStream s = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = s.read(buf)) > 0; ) out.write(buf, 0, n);
            return out.toByteArray();
        }
    }

    private static String contentType(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".gif")) return "image/gif";
        if (n.endsWith(".webp")) return "image/webp";
        return "application/octet-stream";
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(status, head ? -1 : body.length);
        if (!head) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
