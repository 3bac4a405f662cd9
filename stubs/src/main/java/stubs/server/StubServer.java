// Stand-in for the app's own HTTP server (the com.hello.sandbox.Constant URLs), which cannot be had:
// a small working server on this machine's loopback address. It checks every request's sign the way
// the app computes it, serves the config and upgrade data from the files it ships
// (resources stubs/server/), stores posted feedback, activations, ad clicks and push tokens, keeps
// each guest's lock-password reset state, answers the ad switch from its setting, gives the market
// deep link for a package, answers the game-centre auth with a user id per open id, and serves the
// help, tutorial and feedback pages. Tests: StubServer.start(0).baseUrl(); command line: main [port].
package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

public final class StubServer {
    private static final String RES = "/stubs/server/";

    private final HttpServer http;
    private final Properties settings = new Properties();
    private final List<JsonObject> feedback = new CopyOnWriteArrayList<>();
    private final List<JsonObject> activations = new CopyOnWriteArrayList<>();
    private final List<String> adClicks = new CopyOnWriteArrayList<>();
    private final Map<String, List<String>> pushTokens = new ConcurrentHashMap<>();
    private final Set<String> resetRequested = ConcurrentHashMap.newKeySet();
    private final Map<String, String> gameUserIds = new ConcurrentHashMap<>();

    /** Starts on the loopback address; port 0 picks a free one. */
    public static StubServer start(int port) throws IOException {
        return new StubServer(port);
    }

    public static void main(String[] args) throws IOException {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8787);
        System.out.println("stub server at " + server.baseUrl());
    }

    private StubServer(int port) throws IOException {
        // settings.properties, each key overridable by the system property "stub.server.<key>"
        try (InputStream in = StubServer.class.getResourceAsStream(RES + "settings.properties")) {
            settings.load(in);
        }
        for (String key : settings.stringPropertyNames()) {
            settings.setProperty(key, System.getProperty("stub.server." + key, settings.getProperty(key)));
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        // Signs: SHA-256 of the texts the app builds, appId and secret first unless noted.
        signed("/config", "app_id", b -> s(b, "os") + s(b, "timestamp") + s(b, "version"),
                b -> resourceJson("config.json"));
        signed("/ad/show", "appId", b -> s(b, "id") + s(b, "timestamp"),
                b -> new JsonPrimitive(setting("ad_switch")));
        signed("/feedback/survey", "app_id", b -> s(b, "discuss") + s(b, "id") + s(b, "grade") + s(b, "gaid")
                + s(b, "language") + s(b, "selected") + s(b, "timestamp"), b -> {
            feedback.add(b);
            return new JsonPrimitive(true);
        });
        signed("/app/upgrade", "appId", b -> s(b, "versionCode") + s(b, "timestamp"),
                b -> resourceJson("upgrade.json"));
        signed("/secret/status", "appId", b -> s(b, "id") + s(b, "timestamp"),
                b -> new JsonPrimitive(resetRequested.contains(s(b, "id")) ? "needReset" : "normal"));
        signed("/secret/update", "appId", b -> s(b, "id") + s(b, "timestamp"), b -> {
            resetRequested.remove(s(b, "id"));
            return new JsonPrimitive("success");
        });
        signed("/market/deeplink", "appId", b -> s(b, "id") + s(b, "timestamp"),
                b -> new JsonPrimitive(String.format(setting("market_deeplink"), s(b, "id"))));
        // Push tokens: appId + uid + tokens as the app writes them + secret + time.
        route("/push/devices", ex -> {
            JsonObject b = body(ex);
            StringBuilder tokens = new StringBuilder("[");
            List<String> values = new ArrayList<>();
            for (JsonElement e : b.getAsJsonArray("tokens")) {
                JsonObject t = e.getAsJsonObject();
                tokens.append(tokens.length() > 1 ? "," : "").append("{\"service\":\"").append(s(t, "service"))
                        .append("\",\"token\":\"").append(s(t, "token")).append("\"}");
                values.add(s(t, "token"));
            }
            String text = s(b, "appId") + s(b, "uid") + tokens + "]" + setting("app_secret") + s(b, "time");
            if (!known(b, "appId") || !sha256(text).equals(s(b, "sign"))) {
                return reply(ex, 401, meta(401, "sign mismatch", null));
            }
            pushTokens.put(s(b, "uid"), values);
            return reply(ex, 200, meta(200, "ok", null));
        });
        // Activation: app_type + secret + event_time + uid; answers {"code":0}.
        route("/activation", ex -> {
            JsonObject b = body(ex);
            String text = s(b, "app_type") + setting("app_secret") + s(b, "event_time") + s(b, "uid");
            boolean ok = sha256(text).equals(s(b, "sign"));
            if (ok) {
                activations.add(b);
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("code", ok ? 0 : 401);
            return reply(ex, ok ? 200 : 401, answer);
        });
        route("/ads/", ex -> {
            adClicks.add(ex.getRequestURI().getPath() + "?" + ex.getRequestURI().getRawQuery());
            JsonObject answer = new JsonObject();
            answer.addProperty("code", 0);
            return reply(ex, 200, answer);
        });
        // Game centre: md5 of the plain parameters + phone + sign key; a user id per open id.
        route("/thiauthnew/", ex -> {
            Map<String, String> q = query(ex);
            String text = "channel=" + q.get("channel") + "&openid=" + q.get("openid") + "&time=" + q.get("time")
                    + "&nick=" + q.get("nick") + "&avatar=" + q.get("avatar") + "&sex=" + q.get("sex")
                    + "&phone=" + q.get("phone") + q.get("phone") + setting("game_sign_key");
            JsonObject answer = new JsonObject();
            boolean ok = setting("game_channel").equals(q.get("channel")) && hex("MD5", text).equals(q.get("sign"));
            answer.addProperty("result", ok ? 1 : 0);
            if (ok) {
                answer.addProperty("id", gameUserIds.computeIfAbsent(q.get("openid"),
                        k -> String.valueOf(100001 + gameUserIds.size())));
            }
            return reply(ex, 200, answer);
        });
        // Customer service marks a guest whose lock password may be reset.
        route("/admin/secret-reset", ex -> {
            resetRequested.add(query(ex).get("id"));
            return reply(ex, 200, meta(200, "ok", null));
        });
        route("/pages/", ex -> {
            String name = ex.getRequestURI().getPath().substring("/pages/".length());
            byte[] page = name.contains("/") ? null : resource("pages/" + name);
            if (page == null) {
                return send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
            String html = new String(page, StandardCharsets.UTF_8).replace("{base}", baseUrl());
            return send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        });
        http.start();
    }

    public String baseUrl() {
        return "http://" + http.getAddress().getAddress().getHostAddress() + ":" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public void setAdSwitch(boolean on) {
        settings.setProperty("ad_switch", on ? "yes" : "no");
    }

    public void requestPasswordReset(String guestId) {
        resetRequested.add(guestId);
    }

    public List<JsonObject> feedback() {
        return feedback;
    }

    public List<JsonObject> activations() {
        return activations;
    }

    public List<String> adClicks() {
        return adClicks;
    }

    public Map<String, List<String>> pushTokens() {
        return pushTokens;
    }

    private interface Handler {
        Void handle(HttpExchange ex) throws IOException;
    }

    private void route(String path, Handler handler) {
        http.createContext(path, ex -> {
            try {
                handler.handle(ex);
            } catch (RuntimeException e) {
                send(ex, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } finally {
                ex.close();
            }
        });
    }

    /**
     * A JSON POST from this app (its id under appIdKey) signed with SHA-256(appId + secret +
     * signText(body)); answers {meta, data}.
     */
    private void signed(String path, String appIdKey, Function<JsonObject, String> signText,
                        Function<JsonObject, JsonElement> data) {
        route(path, ex -> {
            JsonObject b = body(ex);
            String text = s(b, appIdKey) + setting("app_secret") + signText.apply(b);
            if (!known(b, appIdKey) || !sha256(text).equals(s(b, "sign"))) {
                return reply(ex, 401, meta(401, "sign mismatch", null));
            }
            return reply(ex, 200, meta(200, "ok", data.apply(b)));
        });
    }

    private boolean known(JsonObject b, String appIdKey) {
        return setting("app_id").equals(s(b, appIdKey));
    }

    private String setting(String key) {
        return settings.getProperty(key);
    }

    private static JsonObject meta(int code, String message, JsonElement data) {
        JsonObject meta = new JsonObject();
        meta.addProperty("code", code);
        meta.addProperty("message", message);
        JsonObject answer = new JsonObject();
        answer.add("meta", meta);
        answer.add("data", data);
        return answer;
    }

    /** A field as the app's string concatenation writes it ("null" when missing). */
    private static String s(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "null" : e.getAsString();
    }

    private static JsonObject body(HttpExchange ex) throws IOException {
        return JsonParser.parseString(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))
                .getAsJsonObject();
    }

    private static Map<String, String> query(HttpExchange ex) {
        Map<String, String> q = new LinkedHashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                q.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return q;
    }

    private JsonElement resourceJson(String name) {
        String text = new String(resource(name), StandardCharsets.UTF_8).replace("{base}", baseUrl());
        return JsonParser.parseString(text);
    }

    private static byte[] resource(String name) {
        try (InputStream in = StubServer.class.getResourceAsStream(RES + name)) {
            return in == null ? null : in.readAllBytes();
        } catch (IOException e) {
            return null;
        }
    }

    private static Void reply(HttpExchange ex, int status, JsonElement json) throws IOException {
        return send(ex, status, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static Void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
        return null;
    }

    private static String sha256(String text) {
        return hex("SHA-256", text);
    }

    private static String hex(String algorithm, String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
