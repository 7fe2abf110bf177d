/*
 * Stands in for the app's own REST back end, WeChat's OAuth endpoints, and the images
 * and pages the app opens: HTTPS on 127.0.0.1:443 and HTTP on 127.0.0.1:80, reached under the
 * code's own host names through stubs/server/hosts and the key store beside it.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class ApiServer {

    private static final Object LOCAL = new Object();
    private static final List<String> REQUESTS = Collections.synchronizedList(new ArrayList<String>());
    private static final Map<String, Map<String, String>> CALLS = Collections.synchronizedMap(new HashMap<String, Map<String, String>>());
    private static final List<Map<String, String>> HITS = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    private static final Map<String, byte[]> IMAGES = Collections.synchronizedMap(new HashMap<String, byte[]>());
    private static final byte[] GIF = {71, 73, 70, 56, 57, 97, 1, 0, 1, 0, -128, 0, 0, 0, 0, 0, -1, -1, -1, 33, -7, 4, 1, 0, 0, 0, 0,
            44, 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 68, 1, 0, 59};
    private static final byte[] MP4 = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '1'};
    private static volatile Backend backend;

    private ApiServer() {
    }

    /** Brings up both listeners once per JVM (later calls do nothing). */
    public static void start() {
        if (delegate("start") != LOCAL) {
            return;
        }
        synchronized (ApiServer.class) {
            if (backend != null) {
                return;
            }
            final Exception[] failure = new Exception[1];
            // Started from a daemon thread, so the listeners' dispatcher threads are daemons too.
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        File dir = dir();
                        Backend b = new Backend(dir);
                        KeyStore ks = KeyStore.getInstance("PKCS12");
                        try (FileInputStream in = new FileInputStream(new File(dir, "keystore.p12"))) {
                            ks.load(in, "changeit".toCharArray());
                        }
                        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                        kmf.init(ks, "changeit".toCharArray());
                        SSLContext ssl = SSLContext.getInstance("TLS");
                        ssl.init(kmf.getKeyManagers(), null, null);
                        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
                        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
                        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
                        backend = b;
                        for (HttpServer s : new HttpServer[]{https, http}) {
                            s.createContext("/", ApiServer::handle);
                            s.setExecutor(Executors.newCachedThreadPool(r -> {
                                Thread th = new Thread(r, "standin-http");
                                th.setDaemon(true);
                                return th;
                            }));
                            s.start();
                        }
                        System.out.println("[standin] API stand-in server up on 127.0.0.1:443 (https) and :80 (http), data " + dir);
                    } catch (Exception e) {
                        backend = null;
                        failure[0] = e;
                    }
                }
            }, "standin-start");
            t.setDaemon(true);
            t.start();
            try {
                t.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            if (failure[0] != null) {
                throw new IllegalStateException("API stand-in server failed to start", failure[0]);
            }
        }
    }

    /** Drops all state (accounts, tokens, likes, comments, uploads, hits) and reloads the seed data. */
    public static void reset() {
        if (delegate("reset") != LOCAL) {
            return;
        }
        start();
        try {
            Backend b = new Backend(dir());
            synchronized (ApiServer.class) {
                backend = b;
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        REQUESTS.clear();
        HITS.clear();
        CALLS.clear();
    }

    /** The last SMS code sent to this mobile, or null. */
    public static String lastSmsCode(String mobile) {
        Object r = delegate("lastSmsCode", mobile);
        if (r != LOCAL) {
            return (String) r;
        }
        Backend b = backend;
        if (b == null) {
            return null;
        }
        synchronized (b) {
            return b.lastCodes.get(mobile);
        }
    }

    /** Tracking hits (log/android.gif), each the map of its parameters, oldest first. */
    @SuppressWarnings("unchecked")
    public static List<Map<String, String>> hits() {
        Object r = delegate("hits");
        if (r != LOCAL) {
            return (List<Map<String, String>>) r;
        }
        synchronized (HITS) {
            return new ArrayList<>(HITS);
        }
    }

    /** Path and query of every request received, oldest first, e.g. "/app.php?m=Init&a=nav". */
    @SuppressWarnings("unchecked")
    public static List<String> requests() {
        Object r = delegate("requests");
        if (r != LOCAL) {
            return (List<String>) r;
        }
        synchronized (REQUESTS) {
            return new ArrayList<>(REQUESTS);
        }
    }

    /** Parameters of the last "m/a" API call (e.g. "Init/deviceRegister") plus its "User-Agent"; null when none came. */
    @SuppressWarnings("unchecked")
    public static Map<String, String> lastCall(String call) {
        Object r = delegate("lastCall", call);
        return r != LOCAL ? (Map<String, String>) r : CALLS.get(call);
    }

    /** Replaces a top-level key of the live seed data (e.g. "version", "startup", "init") with JSON text. */
    public static void setData(String key, String json) {
        if (delegate("setData", key, json) != LOCAL) {
            return;
        }
        start();
        try {
            synchronized (backend) {
                String t = json.trim();
                backend.data.put(key, t.startsWith("[") ? new org.json.JSONArray(t) : new org.json.JSONObject(t));
            }
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static void main(String[] args) throws Exception {
        start();
        Thread.currentThread().join();
    }

    /**
     * Robolectric loads test classes in its own class loaders; the state lives in the copy of this
     * class on the system class loader, so every caller in the JVM sees one server.
     */
    private static Object delegate(String name, Object... args) {
        ClassLoader sys = ClassLoader.getSystemClassLoader();
        if (ApiServer.class.getClassLoader() == sys) {
            return LOCAL;
        }
        Class<?> c;
        try {
            c = Class.forName(ApiServer.class.getName(), true, sys);
        } catch (ClassNotFoundException e) {
            return LOCAL;
        }
        try {
            for (Method m : c.getMethods()) {
                if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                    return m.invoke(null, args);
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return LOCAL;
    }

    private static File dir() {
        return new File(System.getProperty("standin.dir", "stubs/server"));
    }

    /** One parsed request: parameters from the query and from a form or multipart body. */
    static final class Req {
        String host = "", path = "";
        final Map<String, String> params = new LinkedHashMap<>();
        final Map<String, byte[]> files = new HashMap<>();

        String get(String k) {
            String v = params.get(k);
            return v == null ? "" : v;
        }
    }

    private static void handle(HttpExchange ex) {
        try {
            Req r = new Req();
            String host = ex.getRequestHeaders().getFirst("Host");
            r.host = host == null ? "" : host.replaceAll(":\\d+$", "");
            r.path = ex.getRequestURI().getRawPath();
            String query = ex.getRequestURI().getRawQuery();
            REQUESTS.add(r.path + (query == null ? "" : "?" + query));
            form(query, r);
            byte[] body = read(ex.getRequestBody());
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            Matcher bm = Pattern.compile("boundary=\"?([^\";]+)").matcher(ct == null ? "" : ct);
            if (ct != null && ct.startsWith("multipart/") && bm.find()) {
                multipart(body, bm.group(1), r);
            } else if (body.length > 0 && (ct == null || ct.contains("urlencoded") || ct.startsWith("text/plain"))) {
                form(new String(body, StandardCharsets.UTF_8), r);
            }
            String path = r.path;
            String lower = path.toLowerCase();
            Backend b = backend;
            if (path.endsWith(".php")) {
                String m = r.get("m"), a = r.get("a"), s = r.get("s");
                if (!s.isEmpty()) {
                    String[] parts = s.replaceAll("^/+", "").split("/");
                    m = parts[0];
                    a = parts.length > 1 ? parts[1] : "";
                }
                Map<String, String> call = new LinkedHashMap<>(r.params);
                call.put("User-Agent", String.valueOf(ex.getRequestHeaders().getFirst("User-Agent")));
                call.put("Scheme", ex instanceof HttpsExchange ? "https" : "http");
                CALLS.put(m + "/" + a, Collections.unmodifiableMap(call));
                String out;
                synchronized (b) {
                    out = b.api(m, a, r).toString();
                }
                send(ex, 200, "application/json; charset=utf-8", out.getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/log/android.gif")) {
                HITS.add(Collections.unmodifiableMap(new LinkedHashMap<>(r.params)));
                send(ex, 200, "image/gif", GIF);
            } else if (path.startsWith("/sns/")) {
                String out;
                synchronized (b) {
                    out = b.wechat(path, r).toString();
                }
                send(ex, 200, "application/json; charset=utf-8", out.getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/upload/")) {
                byte[] f;
                synchronized (b) {
                    f = b.files.get(path);
                }
                if (f == null) {
                    send(ex, 404, "text/html; charset=utf-8", page("404", path).getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, lower.endsWith(".mp4") ? "video/mp4" : "image/jpeg", f);
                }
            } else if (lower.matches(".*\\.(png|jpe?g|gif|webp|bmp)$")) {
                send(ex, 200, "image/png", image(r.host + path));
            } else if (lower.endsWith(".mp4") || lower.endsWith(".m3u8")) {
                send(ex, 200, "video/mp4", MP4);
            } else {
                String title;
                synchronized (b) {
                    title = b.pageTitle(path);
                }
                send(ex, 200, "text/html; charset=utf-8", page(title, r.host + path).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Throwable t) {
            t.printStackTrace();
            try {
                send(ex, 500, "text/plain", String.valueOf(t).getBytes(StandardCharsets.UTF_8));
            } catch (Exception ignored) {
                // the client went away
            }
        } finally {
            ex.close();
        }
    }

    private static byte[] read(java.io.InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[65536];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws java.io.IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
    }

    private static void form(String s, Req r) throws Exception {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) {
                r.params.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
            } else if (!kv.isEmpty()) {
                r.params.put(URLDecoder.decode(kv, "UTF-8"), "");
            }
        }
    }

    private static void multipart(byte[] body, String boundary, Req r) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        Pattern name = Pattern.compile("(?<![a-zA-Z])name=\"([^\"]*)\""), file = Pattern.compile("filename=\"([^\"]*)\"");
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 >= body.length || (body[start] == '-' && body[start + 1] == '-')) {
                break;
            }
            start += 2;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = headEnd < 0 ? -1 : indexOf(body, delim, headEnd + 4);
            if (next < 0) {
                break;
            }
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
            Matcher nm = name.matcher(head);
            if (nm.find()) {
                if (file.matcher(head).find()) {
                    r.files.put(nm.group(1), content);
                } else {
                    r.params.put(nm.group(1), new String(content, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) {
                if (a[i + j] != b[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static String page(String title, String where) {
        String t = title.replace("<", "&lt;");
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + t + "</title></head><body><h1>" + t + "</h1><p>" + where.replace("<", "&lt;") + "</p></body></html>";
    }

    /** A plain placeholder picture, its size picked from the path and its colour from the path's hash. */
    private static byte[] image(String key) throws Exception {
        byte[] cached = IMAGES.get(key);
        if (cached != null) {
            return cached;
        }
        String k = key.toLowerCase();
        int w = 640, h = 360;
        if (k.contains("avatar") || k.contains("logo") || k.contains("/wx/")) {
            w = h = 160;
        } else if (k.contains("/ad/")) {
            w = 720;
            h = 1280;
        } else if (k.contains("poster")) {
            w = 600;
            h = 900;
        }
        int c = 0x404040 | (key.hashCode() & 0x7f7f7f);
        int[] px = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                boolean inner = x > w / 4 && x < w * 3 / 4 && y > h / 4 && y < h * 3 / 4;
                px[y * w + x] = 0xff000000 | (inner ? (c + 0x303030) & 0xffffff : c);
            }
        }
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        img.setRGB(0, 0, w, h, px, 0, w);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        IMAGES.put(key, out.toByteArray());
        return out.toByteArray();
    }
}
