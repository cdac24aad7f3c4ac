// Stand-in for the app's HTTP API (AppConfig's *ApiUrl + *EndpointPath): a loopback server with state seeded from catalogue.json.
package standin.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;

import apli.tv.yabadoo.classes.AppConfig;

/**
 * Answers every endpoint path of {@link AppConfig} that a task of the app calls: form-encoded POST
 * (multipart for the profile picture), JSON back, the HTTP status as the result.
 * The API lives under {@code http://127.0.0.1:<port>/crudAPI_mobile/}; images under {@code /media/}
 * (a small PNG of one colour computed from the path) and streams under {@code /stream/} (a few
 * bytes). What each endpoint does is in {@link Api}.
 *
 * <p>Billing: {@link #paid} is false, so every purchase, gift and package use answers 403 (no balance),
 * and every renewal and prepaid card 400 (status, msg), as the app reads their refusal. Only a test may
 * set it to true.
 */
public class Backend {

    public static final String API_PATH = "/crudAPI_mobile/";
    /** The seed data, relative to the repository root (the working directory of the build). */
    public static final String DATA_FILE = "stubs/backend/catalogue.json";

    /** False: every charge is refused (403; 400 for a renewal or a card). Nothing in the app or the start sets it. */
    public volatile boolean paid = false;
    /** When set (by a test only): the is_update of every start-up reply ("0" none, "1" forced, "2" optional). */
    public volatile String isUpdate;
    /** When not 0 (set by a test only): the HTTP status every start-up of a known user answers, e.g. 500 or 401. */
    public volatile int startStatus;
    /**
     * When not 0 (set by a test only): the HTTP status every purchase and gift answers instead of
     * charging, as the operator's billing does for a pending (202), already pending (405), failed
     * (410) charge, an active subscription (408) or a number of another operator (406).
     */
    public volatile int chargeStatus;
    /** When not 0 (set by a test only): how long every start-up of a known user takes to answer, in ms. */
    public volatile long startDelayMs;

    /** Every stream path fetched (/stream/...), in arrival order, for assertions. */
    public final List<String> streams = Collections.synchronizedList(new ArrayList<>());

    /** Every API call received, as "endpoint {form fields}" in arrival order, for assertions. */
    public final List<String> calls = Collections.synchronizedList(new ArrayList<>());

    final HttpServer http;
    final Api api;

    Backend(int port, File data) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        String text = new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8);
        try {
            api = new Api(this, new JSONObject(text.replace("{port}", String.valueOf(port()))));
        } catch (JSONException e) {
            throw new IOException("bad seed data " + data, e);
        }
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        }));
        http.start();
    }

    /** Starts on 127.0.0.1:port (0 = any free port) with the seed data of {@link #DATA_FILE}. */
    public static Backend start(int port) throws IOException {
        return new Backend(port, new File(DATA_FILE));
    }

    /** Starts the server and points the app at it ({@link #pointAppAt()}). */
    public static Backend startForApp(int port) throws IOException {
        Backend backend = start(port);
        backend.pointAppAt();
        return backend;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** http://127.0.0.1:port/ */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    /** The API base that every *ApiUrl of AppConfig is set to. */
    public String apiUrl() {
        return "http://127.0.0.1:" + port() + API_PATH;
    }

    /**
     * Sets every per-operator *ApiUrl of AppConfig (static, not final) to this server, before the
     * app copies the operator's value into its ApiUrlKey preference. The operators' image URLs and
     * the partner user-info URL are pointed here too, so the app reaches no other host; the chat
     * host, port and conference domain are pointed at {@link ChatServer}.
     */
    public void pointAppAt() {
        try {
            for (Field field : AppConfig.class.getDeclaredFields()) {
                int mod = field.getModifiers();
                if (!Modifier.isStatic(mod) || Modifier.isFinal(mod) || field.getType() != String.class) continue;
                String name = field.getName();
                field.setAccessible(true);
                if (name.endsWith("ApiUrl")) field.set(null, apiUrl());
                else if (name.endsWith("ProfileImageUrl")) field.set(null, baseUrl() + "media/profiles/");
                else if (name.endsWith("WelcomeImageUrl")) field.set(null, baseUrl() + "media/Ivy/ivy_welcome.png");
                else if (name.endsWith("ConferenceDomain")) field.set(null, "@" + ChatServer.CONFERENCE);
                else if (name.endsWith("Domain")) field.set(null, ChatServer.HOST);
                else if (name.endsWith("XmppPort")) field.set(null, String.valueOf(ChatServer.port()));
            }
            AppConfig.PartnerUserInfoUrl = apiUrl() + AppConfig.UserInfoEndpointPath;
            // The app turns Smack's global debug flag on and its own connections' debugger off. The
            // tests' chat clients take the flag up; Smack's default debugger is a Swing window, which
            // a headless JVM refuses, so theirs write to the console.
            System.setProperty("smack.debuggerClass", "org.jivesoftware.smack.debugger.ConsoleDebugger");
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    public void stop() {
        http.stop(0);
    }

    /** Lets the user-info endpoint know the number of a device, as an operator's header enrichment would. */
    public void enrich(String deviceId, String number) {
        synchronized (api) {
            try {
                api.data.getJSONObject("enriched_devices").put(deviceId, number);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Sets the page size of every list (items_interval; by a test only): start-up replies then carry the first page. */
    public void pageSize(int size) {
        synchronized (api) {
            try {
                api.data.getJSONObject("intervals").put("items_interval", String.valueOf(size));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The VOD packages on sale, as served (by a test only, to change them before the app loads them). */
    public JSONArray packages() {
        synchronized (api) {
            try {
                return api.data.getJSONArray("vod_packages");
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** One service of the catalogue, as served (by a test only, to change it before the app loads it). */
    public JSONObject service(String id) {
        synchronized (api) {
            return api.services.get(id);
        }
    }

    /** The live state of one live event (viewers, reports...), for assertions. */
    public JSONObject event(String id) {
        synchronized (api) {
            return api.events.get(id);
        }
    }

    /** The live state of one user (favourites, notifications, devices, orders...), for assertions. */
    public JSONObject user(String msisdn) {
        synchronized (api) {
            return api.users.get(msisdn);
        }
    }

    // ------------------------------------------------------------------ HTTP plumbing

    static final class Reply {
        final int code;
        final String body;

        Reply(int code, Object body) {
            this.code = code;
            this.body = body == null ? null : body.toString();
        }
    }

    void handle(HttpExchange ex) {
        int code = 200;
        String type;
        byte[] body;
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith(API_PATH)) {
                Map<String, String> form = new LinkedHashMap<>();
                Map<String, byte[]> files = new HashMap<>();
                parseQuery(ex.getRequestURI().getRawQuery(), form);
                byte[] request = readAll(ex.getRequestBody());
                String contentType = ex.getRequestHeaders().getFirst("Content-Type");
                if (contentType != null && contentType.startsWith("multipart/form-data")) {
                    parseMultipart(request, contentType.substring(contentType.indexOf("boundary=") + 9), form, files);
                } else {
                    parseQuery(new String(request, StandardCharsets.UTF_8), form);
                }
                Reply reply;
                calls.add(path.substring(API_PATH.length()) + " " + form);
                synchronized (api) {
                    reply = api.call(path.substring(API_PATH.length()), form, files);
                }
                code = reply.code;
                type = "application/json; charset=utf-8";
                body = reply.body == null ? null : reply.body.getBytes(StandardCharsets.UTF_8);
            } else if (path.startsWith("/media/")) {
                byte[] picture = api.picture(path);
                type = picture != null ? "image/jpeg" : "image/png";
                body = picture != null ? picture : Png.solid(16, 16, colour(path));
            } else if (path.startsWith("/stream/")) {
                streams.add(path);
                // A playlist (Api.hls) or a few bytes: the app's player stand-in only fetches the link.
                boolean playlist = path.endsWith(".m3u8");
                type = playlist ? "application/vnd.apple.mpegurl" : "application/octet-stream";
                body = (playlist ? api.hls(path) : "stand-in stream " + path).getBytes(StandardCharsets.UTF_8);
            } else {
                code = 404;
                type = "application/json";
                body = "{\"status\":\"Failed\",\"msg\":\"Not found\"}".getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            e.printStackTrace();
            code = 500;
            type = "application/json";
            body = ("{\"status\":\"Failed\",\"msg\":" + JSONObject.quote(String.valueOf(e)) + "}").getBytes(StandardCharsets.UTF_8);
        }
        try {
            send(ex, code, type, body);
        } catch (IOException e) {
            // the client went away
        } finally {
            ex.close();
        }
    }

    /** The colour of the image at this path (0xRRGGBB): the same path always, another path most likely another. */
    static int colour(String path) {
        CRC32 crc = new CRC32();
        crc.update(path.getBytes(StandardCharsets.UTF_8));
        return (int) crc.getValue() & 0xFFFFFF;
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        if (code == 204 || body == null) {
            ex.sendResponseHeaders(code, -1);
            return;
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    static void parseQuery(String query, Map<String, String> into) throws IOException {
        if (query == null || query.isEmpty()) return;
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    /** Parts are split on "--boundary"; a part with a filename goes to files, the others to form. */
    static void parseMultipart(byte[] body, String boundary, Map<String, String> form, Map<String, byte[]> files) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) continue;
            String headers = part.substring(0, headerEnd);
            String content = part.substring(headerEnd + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            if (!name.find()) continue;
            if (headers.contains("filename=")) {
                files.put(name.group(1), content.getBytes(StandardCharsets.ISO_8859_1));
            } else {
                form.put(name.group(1), new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    /** Runs the stand-in alone: {@code Backend [port]} (default 8080); prints the API URL. */
    public static void main(String[] args) throws Exception {
        Backend backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("stand-in backend: " + backend.apiUrl());
        Thread.currentThread().join();
    }
}
