// Stand-in for the app's API server, which can't be had: a small in-memory HTTP server
// used by the Robolectric tests and by the start example (in-process, bound to 127.0.0.1).
package com.calmevex.uplus.stubs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class ApiServer {
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final Pattern PHONE = Pattern.compile("^1[0-9]{10}$");
    private static final String DEFAULT_DEBUG_CODE = "20200101";
    private static final String EXPIRED = "登录信息已过期";

    /** One request as received. */
    public static final class Recorded {
        public final String method, path, query /* raw, may be null */, body /* UTF-8, "" if none */;
        public final Map<String, String> headers; // keys lower-cased, first value

        Recorded(String method, String path, String query, String body, Map<String, String> headers) {
            this.method = method; this.path = path; this.query = query; this.body = body;
            this.headers = Collections.unmodifiableMap(headers);
        }

        public String header(String name) { return headers.get(name.toLowerCase()); }

        @Override public String toString() { return method + " " + path + (query == null ? "" : "?" + query); }
    }

    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> smsCodes = new ConcurrentHashMap<>();   // phone -> code
    private final Map<String, String> tokens = new ConcurrentHashMap<>();     // token -> phone
    private final Map<String, Integer> buyStatus = new ConcurrentHashMap<>(); // phone -> status
    private final List<Recorded> requests = Collections.synchronizedList(new ArrayList<>());
    private HttpServer server;
    private int buildId;
    private String buildVersion, remark, debugCode;
    private int forceUpdate;
    private byte[] apk;

    public ApiServer() { restoreDefaults(); }

    public synchronized void start() throws IOException {
        if (server != null) return;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public synchronized int getPort() { return server == null ? -1 : server.getAddress().getPort(); }

    public void setBuyStatus(String phone, int status) { buyStatus.put(phone, status); }

    public synchronized void setVersionInfo(int buildId, String buildVersion, int forceUpdate, String remark) {
        this.buildId = buildId; this.buildVersion = buildVersion; this.forceUpdate = forceUpdate; this.remark = remark;
    }

    public synchronized void setDebugCode(String code) { this.debugCode = code; }

    public String getSmsCode(String phone) { return smsCodes.get(phone); }

    public String issueToken(String phone) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, phone);
        return token;
    }

    public List<Recorded> getRequests() {
        synchronized (requests) { return new ArrayList<>(requests); }
    }

    public synchronized void reset() {
        smsCodes.clear(); tokens.clear(); buyStatus.clear(); requests.clear(); restoreDefaults();
    }

    public synchronized String apkPath() { return "/apk/uplus-" + buildVersion + ".apk"; }

    private synchronized void restoreDefaults() {
        buildId = 1; buildVersion = "1.0.0"; forceUpdate = 0; remark = ""; debugCode = DEFAULT_DEBUG_CODE;
    }

    // ---- request handling ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String body;
            try (InputStream in = ex.getRequestBody()) { body = new String(in.readAllBytes(), StandardCharsets.UTF_8); }
            Map<String, String> headers = new LinkedHashMap<>();
            ex.getRequestHeaders().forEach((k, v) -> {
                if (k != null && !v.isEmpty()) headers.putIfAbsent(k.toLowerCase(), v.get(0));
            });
            URI uri = ex.getRequestURI(); // absolute for proxy requests, relative otherwise: use only its parts
            Recorded rec = new Recorded(ex.getRequestMethod(), uri.getPath(), uri.getRawQuery(), body, headers);
            requests.add(rec);
            route(ex, rec);
        } finally {
            ex.close();
        }
    }

    private void route(HttpExchange ex, Recorded r) throws IOException {
        boolean get = "GET".equals(r.method), post = "POST".equals(r.method);
        String p = r.path == null ? "" : r.path;
        if (post && p.equals("/ac-common/ms-code")) {
            String phone = str(parseBody(r.body), "phone");
            if (phone == null || !PHONE.matcher(phone).matches()) { answer(ex, 101, "手机号格式错误", null); return; }
            String code = String.format("%06d", random.nextInt(1_000_000));
            smsCodes.put(phone, code);
            System.out.println("SMS to " + phone + ": " + code);
            answer(ex, 0, "success", null);
        } else if (post && p.equals("/ac-common/oauth/sms/stu")) {
            JsonObject b = parseBody(r.body);
            String phone = str(b, "phone"), code = str(b, "smsCode");
            String kept = phone == null ? null : smsCodes.get(phone);
            if (kept == null || !kept.equals(code)) { answer(ex, 401, "验证码错误", null); return; }
            answer(ex, 0, "success", tokenData(issueToken(phone), phone));
        } else if (get && p.equals("/ac-common/oauth/refresh")) {
            String old = r.header("access-token");
            String phone = old == null ? null : tokens.remove(old);
            if (phone == null) { answer(ex, 102, EXPIRED, null); return; }
            answer(ex, 0, "success", tokenData(issueToken(phone), phone));
        } else if (get && p.startsWith("/ac-qk/profile/")) {
            answer(ex, 0, "success", profile());
        } else if (get && p.equals("/ac-client/stu-course/qk/getQkStuCourseInfo")) {
            String phone = phoneOf(r);
            if (phone == null) { answer(ex, 102, EXPIRED, null); return; }
            JsonObject d = new JsonObject();
            d.addProperty("status", buyStatus.getOrDefault(phone, 0));
            answer(ex, 0, "success", d);
        } else if (get && p.equals("/ac-client/course-detail/vr/light")) {
            if (phoneOf(r) == null) { answer(ex, 102, EXPIRED, null); return; }
            JsonObject d = new JsonObject();
            d.add("courseDetailList", loadCourses());
            answer(ex, 0, "success", d);
        } else if (get && p.startsWith("/apk/") && p.endsWith(".apk")) {
            byte[] bytes = apkBytes();
            ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
            ex.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = ex.getResponseBody()) { out.write(bytes); }
        } else {
            ex.sendResponseHeaders(404, -1);
        }
    }

    private String phoneOf(Recorded r) {
        String token = r.header("access-token");
        return token == null ? null : tokens.get(token);
    }

    private static JsonObject tokenData(String token, String phone) {
        JsonObject d = new JsonObject();
        d.addProperty("accessToken", token);
        d.addProperty("phone", phone);
        return d;
    }

    private synchronized JsonObject profile() {
        JsonObject v = new JsonObject();
        v.addProperty("buildId", buildId);
        v.addProperty("buildVersion", buildVersion);
        v.addProperty("forceUpdate", forceUpdate);
        v.addProperty("remark", remark);
        v.addProperty("url", "http://127.0.0.1:" + getPort() + apkPath());
        JsonObject c = new JsonObject();
        c.addProperty("debugCode", debugCode);
        JsonObject d = new JsonObject();
        d.add("versionInfo", v);
        d.add("config", c);
        return d;
    }

    private static void answer(HttpExchange ex, int code, String message, JsonElement data) throws IOException {
        JsonObject o = new JsonObject();
        o.addProperty("errorCode", code);
        o.addProperty("errorMessage", message);
        o.add("data", data == null ? JsonNull.INSTANCE : data);
        byte[] bytes = GSON.toJson(o).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(bytes); }
    }

    private static JsonObject parseBody(String body) {
        try {
            JsonElement e = JsonParser.parseString(body);
            return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || !e.isJsonPrimitive() ? null : e.getAsString();
    }

    private static JsonArray loadCourses() throws IOException {
        try (InputStream in = ApiServer.class.getResourceAsStream("/courses.json")) {
            if (in == null) throw new IOException("resource /courses.json not found on the class path");
            JsonElement e = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            return e.getAsJsonObject().getAsJsonArray("courseDetailList");
        }
    }

    /** A small zip (about 64 KiB): a tiny manifest entry plus a stored (uncompressed) padding entry. */
    private synchronized byte[] apkBytes() throws IOException {
        if (apk != null) return apk;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bos)) {
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            zip.write("<manifest package=\"com.calmevex.uplus\"/>\n".getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
            byte[] pad = new byte[65536 - 512];
            for (int i = 0; i < pad.length; i++) pad[i] = (byte) (i * 31 + 7);
            CRC32 crc = new CRC32();
            crc.update(pad);
            ZipEntry stored = new ZipEntry("assets/padding.bin");
            stored.setMethod(ZipEntry.STORED);
            stored.setSize(pad.length);
            stored.setCompressedSize(pad.length);
            stored.setCrc(crc.getValue());
            zip.putNextEntry(stored);
            zip.write(pad);
            zip.closeEntry();
        }
        apk = bos.toByteArray();
        return apk;
    }
}
