package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Replacement of the app's web backend for tests. Tests and the start command call
 * BackendServer.start(), then stop() when done.
 * It is a small HTTP server (JDK com.sun.net.httpserver) on 127.0.0.1 that serves the Host row,
 * the update notice, the guide picture, the version on offer and its update file, the logins,
 * the photo/video uploads and the WeChat prepaid orders, each answer computed from the request
 * and the files of its data folder (stubs/server/data, or the system property backend.data).
 * The app's URLs stay unchanged: start() sets the JVM's HTTP proxy properties
 * (http.proxyHost / http.proxyPort) to this server, so whatever host a URL names, the request
 * comes here and is served by its path.
 */
public final class BackendServer {
    private static final String JSON = "application/json; charset=utf-8";
    private static final String TEXT = "text/plain; charset=utf-8";

    private final HttpServer server;
    private final ExecutorService executor;
    private final File data;
    private final File uploads;
    private final String oldProxyHost;
    private final String oldProxyPort;
    private final SecureRandom random = new SecureRandom();

    private BackendServer() throws IOException {
        data = new File(System.getProperty("backend.data", "stubs/server/data")).getAbsoluteFile();
        uploads = Files.createTempDirectory("backend-uploads").toFile();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        oldProxyHost = System.getProperty("http.proxyHost");
        oldProxyPort = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyHost", InetAddress.getLoopbackAddress().getHostAddress());
        System.setProperty("http.proxyPort", String.valueOf(port()));
    }

    /** Starts serving on an ephemeral port of 127.0.0.1 and points the HTTP proxy properties at it. */
    public static BackendServer start() {
        try {
            return new BackendServer();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Stops serving and gives the proxy properties back their former values. */
    public void stop() {
        server.stop(0);
        executor.shutdownNow();
        restore("http.proxyHost", oldProxyHost);
        restore("http.proxyPort", oldProxyPort);
    }

    /** The folder of the stored uploads (a temp folder per server). */
    public File uploadsDir() {
        return uploads;
    }

    /** The data folder the answers come from. */
    public File dataDir() {
        return data;
    }

    /** Lowercase hex md5 of a file of the data folder, e.g. md5Of("update.apk"). */
    public String md5Of(String fileName) {
        return md5(read(fileName));
    }

    /** The version code on offer (data/version.json). */
    public int offeredVersion() {
        return ((Number) object("version.json").get("version")).intValue();
    }

    /** The sign of a prepaid order: md5 (uppercase hex) of its sorted key=value pairs, sign left out, and the key of data/pay.json. */
    public String paySign(Map<String, String> fields) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(fields).entrySet()) {
            if (!e.getKey().equals("sign")) sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
        }
        sb.append("key=").append(object("pay.json").get("key"));
        return md5(sb.toString().getBytes(StandardCharsets.UTF_8)).toUpperCase();
    }

    private static void restore(String key, String value) {
        if (value == null) System.clearProperty(key);
        else System.setProperty(key, value);
    }

    /** One request: its method, path, content type, body and parameters (query and form). */
    private static final class Req {
        String method, path, contentType;
        byte[] body;
        final Map<String, String> params = new HashMap<>();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            Req req = new Req();
            URI uri = ex.getRequestURI();
            req.method = ex.getRequestMethod();
            req.path = uri.getPath() == null ? "" : uri.getPath();
            req.contentType = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            req.body = ex.getRequestBody().readAllBytes();
            parseForm(uri.getRawQuery(), req.params);
            if (req.contentType.startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(req.body, StandardCharsets.UTF_8), req.params);
            }
            route(ex, req);
        } catch (RuntimeException e) {
            send(ex, 500, TEXT, ("server error: " + e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void route(HttpExchange ex, Req req) throws IOException {
        String p = req.path;
        Map<String, Object> version = object("version.json");
        Map<String, Object> guide = object("guide.json");
        // 图片和更新文件的地址: kdgFeaturesHost 的主机
        String files = URI.create((String) object("host.json").get("kdgFeaturesHost")).getRawAuthority();
        if (p.endsWith("/host/getHost.action")) {
            json(ex, object("host.json"));
        } else if (p.endsWith("/host/getupdateContext.action")) {
            json(ex, object("update-notice.json"));
        } else if (p.endsWith("android_ggtu_getGuidePicture.action")) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("festival", guide.get("festival"));
            m.put("clickUrl", guide.get("clickUrl"));
            m.put("url", "http://" + files + "/picture/" + guide.get("picture"));
            json(ex, m);
        } else if (p.endsWith("/picture/" + guide.get("picture"))) {
            send(ex, 200, "image/png", read((String) guide.get("picture")));
        } else if (p.endsWith("android_version_getVersion.action") || p.endsWith("appVersion/getMaxVersion.action")) {
            boolean flat = p.endsWith("android_version_getVersion.action")
                    && (req.method.equals("POST") || req.params.containsKey("versionCode"));
            json(ex, versionAnswer(version, files, flat));
        } else if (p.endsWith("kaodeguoAppDownload.action") || p.endsWith("/download/" + version.get("file"))) {
            send(ex, 200, "application/vnd.android.package-archive", read((String) version.get("file")));
        } else if (p.endsWith("android_user_appLogin2.action")) {
            Map<String, Object> u = find("users", "loginname", req.params.get("loginname"));
            if (u != null && u.get("passwd").equals(req.params.get("passwd"))) {
                json(ex, fields(u, "uid", "loginname"));
            } else {
                text(ex, 200, "null");
            }
        } else if (p.endsWith("android_user_androidReturnUid.action")) {
            Map<String, Object> u;
            if (req.params.get("openID") != null && !req.params.get("openID").isEmpty()) {
                u = find("openUsers", "openID", req.params.get("openID"));
            } else {
                u = find("users", "loginname", req.params.get("loginname"));
                if (u != null && !u.get("passwd").equals(req.params.get("passwd"))) u = null;
            }
            // 短于20个字符: 第三方登录只在回答少于20字符时读取uid
            if (u != null) json(ex, fields(u, "uid"));
            else text(ex, 200, "null");
        } else if (p.endsWith("android_user_appLogin.action")) {
            Map<String, Object> u = find("openUsers", "openID", req.params.get("openID"));
            if (u != null) json(ex, fields(u, "uid", "nickname"));
            else text(ex, 200, "null");
        } else if (p.endsWith("androidLoad_fromAnroidUploadProduction.action")) {
            upload(ex, req, "myProductionName");
        } else if (p.endsWith("androidUserVideo_andriodUploadUserVideo.action")) {
            upload(ex, req, "myVideoName");
        } else if (p.endsWith("android_wxpay_prepaid.action")) {
            json(ex, prepaidOrder(req));
        } else {
            text(ex, 404, "not found: " + p);
        }
    }

    /**
     * The version on offer. Nested form (updateapp.UpdateEntity): url without scheme, version a number.
     * Flat form (VersionUpdateHelper): version a string, url with scheme.
     * The md5 is that of the file served, all 32 hex digits.
     */
    private Map<String, Object> versionAnswer(Map<String, Object> v, String files, boolean flat) {
        String file = (String) v.get("file");
        String url = files + "/download/" + file;
        String log = String.join("；\r\n", strings(v.get("updateLog")));
        Map<String, Object> m = new LinkedHashMap<>();
        if (flat) {
            m.put("version", String.valueOf(v.get("version")));
            m.put("url", "http://" + url);
            m.put("md5", md5Of(file));
            m.put("updateLog", log);
            return m;
        }
        m.put("version", v.get("version"));
        m.put("fileName", v.get("fileName"));
        m.put("url", url);
        m.put("updateLog", log);
        m.put("md5", md5Of(file));
        Map<String, Object> outer = new LinkedHashMap<>();
        outer.put("version", m);
        return outer;
    }

    /** A prepaid order; a "commodity" that data/pay.json does not list gets a retcode error. */
    private Map<String, Object> prepaidOrder(Req req) {
        Map<String, Object> pay = object("pay.json");
        String commodity = req.params.get("commodity");
        if (commodity != null && !((Map<?, ?>) pay.get("commodities")).containsKey(commodity)) {
            Map<String, Object> err = new LinkedHashMap<>();
            err.put("retcode", -1);
            err.put("retmsg", "商品不存在: " + commodity);
            return err;
        }
        Map<String, String> order = new LinkedHashMap<>();
        order.put("appid", (String) pay.get("appid"));
        order.put("partnerid", (String) pay.get("partnerid"));
        order.put("prepayid", "wx" + randomHex(14));
        order.put("package", (String) pay.get("package"));
        order.put("noncestr", randomHex(16));
        order.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        order.put("sign", paySign(order));
        return new LinkedHashMap<>(order);
    }

    /** Stores the multipart "file" part in the uploads folder and tells its name and size. */
    private void upload(HttpExchange ex, Req req, String titleParam) throws IOException {
        Map<String, String> fields = new HashMap<>();
        String fileName = null;
        byte[] content = null;
        for (Object[] part : multipart(req)) {
            if ("file".equals(part[0]) && part[1] != null) {
                fileName = (String) part[1];
                content = (byte[]) part[2];
            } else {
                fields.put((String) part[0], new String((byte[]) part[2], StandardCharsets.UTF_8));
            }
        }
        if (fileName == null) {
            text(ex, 400, "上传失败: 没有文件");
            return;
        }
        String stored = store(fileName, content);
        String title = fields.get(titleParam);
        text(ex, 200, "上传成功: " + stored + " (" + content.length + " bytes)"
                + (title == null || title.isEmpty() ? "" : ", " + title));
    }

    private synchronized String store(String fileName, byte[] content) throws IOException {
        String base = fileName.substring(Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\')) + 1);
        if (base.isEmpty() || base.equals(".") || base.equals("..")) base = "upload";
        String name = base;
        for (int n = 2; new File(uploads, name).exists(); n++) name = n + "-" + base;
        Files.write(new File(uploads, name).toPath(), content, StandardOpenOption.CREATE_NEW);
        return name;
    }

    /** Parts of a multipart/form-data body as {name, filename or null, bytes}. */
    private static List<Object[]> multipart(Req req) {
        List<Object[]> parts = new ArrayList<>();
        int b = req.contentType.indexOf("boundary=");
        if (!req.contentType.startsWith("multipart/form-data") || b < 0) return parts;
        String boundary = req.contentType.substring(b + 9).split(";")[0].trim().replace("\"", "");
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] body = req.body;
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2; // CRLF
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), start);
            if (headersEnd < 0 || next < 0) break;
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            byte[] bytes = java.util.Arrays.copyOfRange(body, headersEnd + 4, next);
            parts.add(new Object[]{headerParam(headers, "name"), headerParam(headers, "filename"), bytes});
            pos = next + 2;
        }
        return parts;
    }

    private static String headerParam(String headers, String key) {
        for (String line : headers.split("\r\n")) {
            if (!line.toLowerCase().startsWith("content-disposition:")) continue;
            for (String item : line.split(";")) {
                item = item.trim();
                if (item.startsWith(key + "=")) {
                    String v = item.substring(key.length() + 1);
                    return v.startsWith("\"") && v.endsWith("\"") ? v.substring(1, v.length() - 1) : v;
                }
            }
        }
        return null;
    }

    private static int indexOf(byte[] a, byte[] what, int from) {
        outer:
        for (int i = from; i <= a.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (a[i + j] != what[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    private static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    /** The entry of a list of users.json whose field equals value, or null. */
    @SuppressWarnings("unchecked")
    private Map<String, Object> find(String list, String field, String value) {
        for (Object o : (List<Object>) object("users.json").get(list)) {
            Map<String, Object> u = (Map<String, Object>) o;
            if (value != null && value.equals(u.get(field))) return u;
        }
        return null;
    }

    private static Map<String, Object> fields(Map<String, Object> from, String... keys) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (String k : keys) m.put(k, from.get(k));
        return m;
    }

    private static List<String> strings(Object list) {
        List<String> out = new ArrayList<>();
        for (Object o : (List<?>) list) out.add(String.valueOf(o));
        return out;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> object(String fileName) {
        return (Map<String, Object>) Json.parse(new String(read(fileName), StandardCharsets.UTF_8));
    }

    private byte[] read(String fileName) {
        try {
            return Files.readAllBytes(new File(data, fileName).toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return hex(b);
    }

    private static String md5(byte[] bytes) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(bytes));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format("%02x", b & 0xff));
        return sb.toString();
    }

    private static void json(HttpExchange ex, Map<String, Object> m) throws IOException {
        send(ex, 200, JSON, Json.write(m).getBytes(StandardCharsets.UTF_8));
    }

    private static void text(HttpExchange ex, int code, String s) throws IOException {
        send(ex, code, TEXT, s.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
    }
}
