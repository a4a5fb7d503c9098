// Stand-in for the SDK's server, written for this build (not the real one); see the class comment.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the SDK's server, written for this build: a JDK HttpServer on 127.0.0.1:18765 doing
 * the work on what the SDK sends. Its data comes from stubs/host/stubs/server/server-data.json
 * (path relative to the project root, the working directory). Prints one line a request.
 */
public class SdkServer implements HttpHandler {
    public static final int PORT = 18765;
    public static final String BASE = "http://127.0.0.1:" + PORT;
    private static final String DATA = "stubs/host/stubs/server/server-data.json";
    private static final String[] URL_KEYS = {"loginUrl", "payUrl", "logmonitorUrl", "adsUrl", "memberUrl", "helpUrl", "kernelUrl"};
    private static final List<String> REQUESTS = new CopyOnWriteArrayList<>();
    private static SdkServer sInstance;

    private final HttpServer mServer;
    private final JsonObject mData;
    private final Map<String, List<String>> mPackages = new HashMap<>();
    private final Set<String> mActivationGames = new HashSet<>();
    private final Set<String> mCodes = new HashSet<>();
    private final Map<String, JsonObject> mProducts = new HashMap<>();
    /** channelNo:openId -> user id, assigned in order of first login. */
    private final Map<String, String> mUserIds = new HashMap<>();
    /** game|channelNo:openId of activated accounts. */
    private final Set<String> mActivated = new HashSet<>();
    private int mOrderCount;

    private SdkServer() throws IOException {
        mData = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(DATA)), StandardCharsets.UTF_8)).getAsJsonObject();
        for (Map.Entry<String, JsonElement> e : mData.getAsJsonObject("packages").entrySet()) {
            mPackages.put(e.getKey(), strings(e.getValue().getAsJsonArray()));
        }
        mActivationGames.addAll(strings(mData.getAsJsonArray("activationGames")));
        mCodes.addAll(strings(mData.getAsJsonArray("activationCodes")));
        for (JsonElement p : mData.getAsJsonArray("products")) {
            mProducts.put(p.getAsJsonObject().get("productId").getAsString(), p.getAsJsonObject());
        }
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        mServer.createContext("/", this);
        mServer.start();
    }

    /** Starts the server once per JVM and returns it. */
    public static synchronized SdkServer start() {
        if (sInstance == null) {
            try {
                sInstance = new SdkServer();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return sInstance;
    }

    public static void setGameNeedsActivation(String game, boolean needs) {
        SdkServer s = start();
        synchronized (s) {
            if (needs) {
                s.mActivationGames.add(game);
            } else {
                s.mActivationGames.remove(game);
            }
        }
    }

    /** An empty list unregisters every package of the game. */
    public static void setPackages(String game, List<String> packages) {
        SdkServer s = start();
        synchronized (s) {
            s.mPackages.put(game, new ArrayList<>(packages));
        }
    }

    /** The printed lines of every request received in this JVM. */
    public static List<String> requests() {
        return new ArrayList<>(REQUESTS);
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String body = "GET".equals(ex.getRequestMethod()) ? ex.getRequestURI().getRawQuery()
                : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (body == null) {
            body = "";
        }
        String answer, shown, type = "application/json; charset=utf-8";
        int code = HttpURLConnection.HTTP_OK;
        synchronized (this) {
            JsonObject pages = mData.getAsJsonObject("pages");
            String page = path.startsWith("/page/") ? path.substring(6) : "";
            if (pages.has(page)) {
                String title = pages.get(page).getAsString();
                answer = "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                        + title + "</h1></body></html>";
                type = "text/html; charset=utf-8";
                shown = "page " + title;
            } else {
                JsonObject out;
                try {
                    out = route(path, body);
                } catch (RuntimeException e) {
                    code = HttpURLConnection.HTTP_BAD_REQUEST;
                    out = obj("status", "error", "msg", String.valueOf(e));
                }
                if (out == null) {
                    code = HttpURLConnection.HTTP_NOT_FOUND;
                    out = obj("status", "error", "msg", "not found");
                }
                answer = out.toString();
                shown = code != HttpURLConnection.HTTP_OK ? String.valueOf(code)
                        : out.has("status") ? "status " + out.get("status").getAsString() : "code " + out.get("code").getAsString();
            }
        }
        String line = "SERVER <- " + ex.getRequestMethod() + " " + path + (body.isEmpty() ? "" : " " + body) + " -> " + shown;
        REQUESTS.add(line);
        System.out.println(line);
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private JsonObject route(String path, String body) {
        switch (path) {
            case "/sdk/config":
                return config(form(body));
            case "/sdk/login":
                return login(form(body), null);
            case "/sdk/activate": {
                Map<String, String> f = form(body);
                return login(f, f.get("code") == null ? "" : f.get("code"));
            }
            case "/sdk/order":
                return order(form(body));
            case "/sdk/product":
                return product(body);
            case "/sdk/report":
            case "/log/event":
            case "/kernel/ping":
                return obj("status", 1);
            case "/ta/sync":
                JsonParser.parseString(body).getAsJsonObject();
                return obj("code", 0);
            case "/api/event_log/push":
                return adsPush(JsonParser.parseString(body).getAsJsonObject());
            default:
                return null;
        }
    }

    private JsonObject config(Map<String, String> f) {
        List<String> packages = mPackages.get(f.get("game"));
        if (packages == null || !packages.contains(f.get("packageName"))) {
            return obj("status", 2, "msg", "package not registered for game");
        }
        JsonObject data = new JsonObject();
        for (String key : URL_KEYS) {
            data.addProperty(key, BASE);
        }
        JsonObject out = obj("status", 1);
        out.add("data", data);
        return out;
    }

    /** Login, or activation first when code is not null. */
    private JsonObject login(Map<String, String> f, String code) {
        String token = f.get("access_token"), game = f.get("game");
        if (token == null || !token.startsWith("vivo-token:") || token.length() == 11) {
            return obj("status", 0, "msg", "token无效");
        }
        String account = f.get("channelNo") + ":" + token.substring(11);
        if (code != null) {
            if (!mCodes.remove(code)) {
                return obj("status", 0, "msg", "激活码无效");
            }
            mActivated.add(game + "|" + account);
        }
        if (mActivationGames.contains(game) && !mActivated.contains(game + "|" + account)) {
            return obj("status", 9, "msg", "account needs activation");
        }
        String userId = mUserIds.get(account);
        if (userId == null) {
            userId = "U" + (10001 + mUserIds.size());
            mUserIds.put(account, userId);
        }
        Map<String, String> user = new TreeMap<>();
        user.put("userId", userId);
        user.put("uid", userId);
        user.put("token", UUID.randomUUID().toString().replace("-", ""));
        user.put("userName", "玩家" + userId.substring(1));
        user.put("channelNo", f.get("channelNo"));
        user.put("game", game);
        user.put("isActivated", "1");
        user.put("timestamp", String.valueOf(System.currentTimeMillis()));
        user.put("sign", sign(user));
        JsonObject out = obj("status", 1, "msg", "ok");
        for (Map.Entry<String, String> e : user.entrySet()) {
            out.addProperty(e.getKey(), e.getValue());
        }
        out.addProperty("isActivated", 1);
        return out;
    }

    private JsonObject order(Map<String, String> f) {
        JsonObject product = mProducts.get(f.get("productId"));
        if (product == null) {
            return obj("status", 0, "msg", "商品不存在");
        }
        String game = f.get("game") == null ? "" : f.get("game");
        Map<String, String> order = new TreeMap<>();
        order.put("appId", mData.get("vivoAppId").getAsString());
        order.put("cpOrderNumber", game.toUpperCase() + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())
                + String.format("%04d", ++mOrderCount));
        order.put("orderAmount", product.get("price").getAsString());
        order.put("notifyUrl", mData.get("notifyUrl").getAsString());
        order.put("productName", product.get("productName").getAsString());
        order.put("productDesc", product.get("productDesc").getAsString());
        order.put("vivoSignature", sign(order));
        JsonObject out = obj("status", 1);
        for (Map.Entry<String, String> e : order.entrySet()) {
            out.addProperty(e.getKey(), e.getValue());
        }
        return out;
    }

    /** Asked as JSON {"productIds":[..]} (or a comma list) or as the form productIds=p1,p2. */
    private JsonObject product(String body) {
        String ids;
        if (body.trim().startsWith("{")) {
            JsonElement e = JsonParser.parseString(body).getAsJsonObject().get("productIds");
            ids = e == null ? "" : e.isJsonArray() ? String.join(",", strings(e.getAsJsonArray())) : e.getAsString();
        } else {
            ids = form(body).getOrDefault("productIds", "");
        }
        JsonArray list = new JsonArray();
        for (String id : ids.split(",")) {
            if (mProducts.containsKey(id.trim())) {
                list.add(mProducts.get(id.trim()));
            }
        }
        JsonObject out = obj("status", 1);
        out.add("data", list);
        return out;
    }

    /** Rebuilds the text AdsReportHelper signs and checks its HMAC-SHA1. */
    private JsonObject adsPush(JsonObject j) {
        String text = "eventName=" + text(j, "eventName") + "&eventType=" + text(j, "eventType")
                + "&gameCode=" + text(j, "gameCode") + "&gameType=" + text(j, "gameType");
        if (hmac("HmacSHA1", mData.get("adsSecret").getAsString(), text).equals(text(j, "sign"))) {
            return obj("status", "0", "message", "ok");
        }
        return obj("status", "1", "message", "sign error");
    }

    // Login and order signature: HMAC-SHA256 with orderSecret over the non-empty fields sorted by
    // name, joined as k1=v1&k2=v2, in lowercase hex.
    private String sign(Map<String, String> sorted) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : sorted.entrySet()) {
            if (e.getValue() != null && !e.getValue().isEmpty()) {
                sb.append(sb.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(e.getValue());
            }
        }
        return hmac("HmacSHA256", mData.get("orderSecret").getAsString(), sb.toString());
    }

    private static String hmac(String algorithm, String secret, String data) {
        try {
            Mac mac = Mac.getInstance(algorithm);
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), algorithm));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(data.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xFF));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> form(String body) {
        Map<String, String> map = new HashMap<>();
        for (String pair : body.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                map.put(decode(pair.substring(0, i)), decode(pair.substring(i + 1)));
            }
        }
        return map;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static String text(JsonObject j, String key) {
        JsonElement e = j.get(key);
        return e == null || e.isJsonNull() ? "null" : e.getAsString();
    }

    private static List<String> strings(JsonArray array) {
        List<String> list = new ArrayList<>();
        for (JsonElement e : array) {
            list.add(e.getAsString());
        }
        return list;
    }

    /** A JSON object from name, value pairs. */
    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            if (kv[i + 1] instanceof Number) {
                o.addProperty((String) kv[i], (Number) kv[i + 1]);
            } else {
                o.addProperty((String) kv[i], (String) kv[i + 1]);
            }
        }
        return o;
    }
}
