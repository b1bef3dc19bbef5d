// Stand-in backend: stands in for the app's web backend (UrlUtility.BaseUrl) and Google's Places and Directions web services.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * A small HTTP server on loopback, JDK only. Start it from the project root with
 * {@code java -cp <classes> stubserver.StubServer [port]}, or in a test with {@code StubServer.start(0)}.
 * Every reply is 200 (the app treats any other status as an empty body), with the JSON its caller reads.
 */
public final class StubServer {

    /** One endpoint: gets the request, returns the reply object (written as JSON). */
    interface Api { Object call(Req r) throws Exception; }

    /** A request: path arguments after the route, parameters from the query, form or multipart body, uploaded files. */
    static final class Req {
        final Store s;
        final String[] args;
        final Map<String, String> params;
        final Map<String, String[]> fileNames = new HashMap<>();
        final Map<String, byte[]> files = new LinkedHashMap<>();
        final String base;

        Req(Store s, String[] args, Map<String, String> params, String base) {
            this.s = s; this.args = args; this.params = params; this.base = base;
        }

        /** The first non-empty parameter among the names, else "". */
        String p(String... names) {
            for (String n : names) {
                String v = params.get(n);
                if (v != null && !v.trim().isEmpty()) return v.trim();
            }
            return "";
        }

        String arg(int i) { return i < args.length ? args[i] : ""; }
    }

    public final Store store;
    private final HttpServer http;
    private final ExecutorService pool;
    private final Map<String, Api> routes = new HashMap<>();
    /** For tests: a route (e.g. "users/change_password") mapped to the body it answers instead, unhandled. */
    public final Map<String, String> brokenReplies = new java.util.concurrent.ConcurrentHashMap<>();

    private StubServer(Store store, int port) throws IOException {
        this.store = store;
        Users.register(routes);
        Rides.register(routes);
        Google.register(routes);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts on 127.0.0.1:port (0 picks a free port), seeded from the seed file. */
    public static StubServer start(int port) throws IOException {
        return new StubServer(Store.load(), port);
    }

    /** "http://127.0.0.1:PORT/", to put in UrlUtility.BaseUrl and UrlUtility.GoogleBaseUrl. */
    public String baseUrl() { return "http://127.0.0.1:" + http.getAddress().getPort() + "/"; }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The last 4-digit code texted to the user with this id or email (null if none). */
    public String lastCode(String userIdOrEmail) {
        synchronized (store) {
            Store.User u = store.user(userIdOrEmail) != null ? store.user(userIdOrEmail) : store.userByEmail(userIdOrEmail);
            return u == null ? null : store.lastCode(u.id);
        }
    }

    public static void main(String[] args) throws IOException {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("[stubserver] listening on " + s.baseUrl());
    }

    // ---- HTTP ---------------------------------------------------------------------------------

    private void handle(HttpExchange ex) throws IOException {
        byte[] out;
        String type = "application/json; charset=utf-8";
        int code = 200;
        try {
            String path = ex.getRequestURI().getPath().replaceAll("^/+", "");
            System.out.println("[stubserver] " + ex.getRequestMethod() + " /" + path);
            String clean = path.endsWith(".json") ? path.substring(0, path.length() - 5) : path;
            String[] seg = clean.split("/");
            int n = seg.length;
            while (n > 0 && !routes.containsKey(String.join("/", Arrays.copyOfRange(seg, 0, n)))) n--;
            if (n > 0) {
                String route = String.join("/", Arrays.copyOfRange(seg, 0, n));
                Api api = routes.get(route);
                String[] rest = Arrays.copyOfRange(seg, n, seg.length);
                Req r = new Req(store, rest, new LinkedHashMap<>(), "http://" + ex.getRequestHeaders().getFirst("Host") + "/");
                parseForm(ex.getRequestURI().getRawQuery(), r.params);
                readBody(ex, r);
                String broken = brokenReplies.get(route);
                Object reply = null;
                if (broken == null) synchronized (store) { reply = api.call(r); }
                out = (broken != null ? broken : Json.write(reply)).getBytes(StandardCharsets.UTF_8);
            } else {
                synchronized (store) { out = store.files.get(path); }
                if (out == null && store.seedImages.contains(path)) out = png(path);
                if (out != null) {
                    type = path.endsWith(".png") ? "image/png" : path.endsWith(".pdf") ? "application/pdf" : "image/jpeg";
                } else {
                    code = 404;
                    out = Json.write(Json.o("error", "no such endpoint: /" + path)).getBytes(StandardCharsets.UTF_8);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            code = 500;
            out = Json.write(Json.o("error", String.valueOf(e))).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static void readBody(HttpExchange ex, Req r) throws IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (ct.toLowerCase().startsWith("multipart/")) {
            parseMultipart(body, ct.replaceAll("(?i).*boundary=\"?([^\";]+)\"?.*", "$1"), r);
        } else if (body.length > 0) {
            parseForm(new String(body, StandardCharsets.UTF_8), r.params);
        }
    }

    /** key=value&... pairs, URL-decoded (the app may have decoded the URL already, so bad escapes stay as they are). */
    static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(decode(k), decode(v));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    /** multipart/form-data: text parts become parameters, parts with a filename become files. Empty parts are skipped. */
    private static void parseMultipart(byte[] body, String boundary, Req r) {
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0) continue;
            String headers = part.substring(0, head);
            String content = part.substring(head + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            String name = headers.replaceAll("(?is).*name=\"([^\"]*)\".*", "$1");
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (headers.toLowerCase().contains("filename=")) {
                String file = headers.replaceAll("(?is).*filename=\"([^\"]*)\".*", "$1");
                r.files.put(name, bytes);
                r.fileNames.put(name, new String[]{file});
            } else {
                r.params.put(name, new String(bytes, StandardCharsets.UTF_8).trim());
            }
        }
    }

    /** Keeps an uploaded file under dir and returns the path it is served back under. */
    static String keep(Req r, String dir, String partName) {
        String key = r.files.containsKey(partName) ? partName : r.files.keySet().stream().findFirst().orElse(null);
        if (key == null || r.files.get(key).length == 0) return null;
        String file = r.fileNames.get(key)[0].toLowerCase();
        String ext = file.matches(".*\\.(png|jpe?g|gif|pdf|webp)$") ? file.substring(file.lastIndexOf('.')) : ".jpg";
        String path = "uploads/" + dir + "/" + (r.s.files.size() + 1) + "-" + r.s.token(6) + ext;
        r.s.files.put(path, r.files.get(key));
        return path;
    }

    /** A 64x64 PNG in a colour taken from the path, for the images the seed file names (flags, photos). */
    static byte[] png(String seed) throws IOException {
        int w = 64, rgb = seed.hashCode() & 0x7f7f7f | 0x404040;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < w; y++) {
            raw.write(0);
            for (int x = 0; x < w; x++) {
                boolean frame = x < 4 || y < 4 || x >= w - 4 || y >= w - 4;
                int c = frame ? rgb >> 1 & 0x7f7f7f : rgb;
                raw.write(c >> 16);
                raw.write(c >> 8 & 0xff);
                raw.write(c & 0xff);
            }
        }
        Deflater d = new Deflater();
        d.setInput(raw.toByteArray());
        d.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!d.finished()) z.write(buf, 0, d.deflate(buf));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(png, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(w).put((byte) 8).put((byte) 2).put(new byte[3]).array());
        chunk(png, "IDAT", z.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(t);
        out.write(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
