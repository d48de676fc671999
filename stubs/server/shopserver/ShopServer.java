// Stand-in for the shop server, which can't be had: plain JDK HTTP server on localhost:8700,
// state in memory seeded from seed.json beside it, each call of the app computed from that state.
package shopserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class ShopServer {
    public static final int PORT = 8700;
    public static final int ERROR_TOKEN = 401;
    public static final int ERROR_PARAM = 1001;
    public static final int ERROR_NOT_FOUND = 1004;
    public static final int ERROR_BALANCE = 1005;
    public static final int ERROR_STATE = 1006;

    /** One server call: takes the request body, returns the reply's data or throws ApiError. */
    public interface Call {
        Object handle(JSONObject request) throws ApiError, JSONException;
    }

    public static class ApiError extends Exception {
        public final int code;

        public ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private static ShopServer running;

    /** The whole state; starts as seed.json. */
    public final JSONObject state;
    private final Map<String, Call> calls = new HashMap<>();
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final HttpServer http;
    private long nextId = 100000;

    /** Starts the server with fresh state, stopping one that runs already. */
    public static synchronized ShopServer start() throws IOException, JSONException {
        if (running != null) {
            running.stop();
        }
        running = new ShopServer();
        return running;
    }

    private ShopServer() throws IOException, JSONException {
        state = new JSONObject(read(ShopServer.class.getResourceAsStream("seed.json")));
        UserCalls.register(this);
        GoodsCalls.register(this);
        CartCalls.register(this);
        OrderCalls.register(this);
        MeCalls.register(this);
        AssetCalls.register(this);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        http.createContext("/api/", this::serve);
        http.createContext("/files/", this::serveFile);
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    public void register(String call, Call handler) {
        calls.put(call, handler);
    }

    public synchronized long newId() {
        return ++nextId;
    }

    /** Logs a user in and returns the new token. */
    public String newToken(String userId) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, userId);
        return token;
    }

    public void dropToken(String token) {
        tokens.remove(token);
    }

    /** Makes every token unknown, as when the server's logins expire. */
    public void expireTokens() {
        tokens.clear();
    }

    /** The user whose token the request carries; ERROR_TOKEN when the server doesn't know it. */
    public JSONObject user(JSONObject request) throws ApiError, JSONException {
        String userId = tokens.get(request.optString("token"));
        if (userId == null) {
            throw new ApiError(ERROR_TOKEN, "登录已过期，请重新登录");
        }
        return findById(state.getJSONArray("users"), userId);
    }

    /** The item of list whose "id" is id, or ERROR_NOT_FOUND. */
    public static JSONObject findById(JSONArray list, Object id) throws ApiError {
        for (int i = 0; i < list.length(); i++) {
            JSONObject item = list.optJSONObject(i);
            if (item != null && String.valueOf(id).equals(item.optString("id"))) {
                return item;
            }
        }
        throw new ApiError(ERROR_NOT_FOUND, "不存在");
    }

    /** Page `page` (from 1) of list: {"list":[..],"page":p,"total":n,"last_page":bool}. */
    public static JSONObject page(JSONArray list, int page, int pageSize) throws JSONException {
        page = Math.max(page, 1);
        pageSize = pageSize > 0 ? pageSize : 10;
        JSONArray items = new JSONArray();
        for (int i = (page - 1) * pageSize; i < list.length() && i < page * pageSize; i++) {
            items.put(list.get(i));
        }
        return new JSONObject().put("list", items).put("page", page).put("total", list.length())
                .put("last_page", page * pageSize >= list.length());
    }

    /**
     * Moves delta of coin ("kt" or "ybt") into the user's usable balance (a negative delta takes
     * it out, refused when the balance can't cover it) and records the movement as a trade record
     * of transactionType.
     */
    public JSONObject moveBalance(JSONObject user, String coin, double delta, int transactionType)
            throws ApiError, JSONException {
        JSONObject assets = user.getJSONObject("assets");
        double usable = assets.optDouble("normal_" + coin, 0);
        if (usable + delta < -1e-9) {
            throw new ApiError(ERROR_BALANCE, "余额不足");
        }
        assets.put("normal_" + coin, usable + delta);
        assets.put("total_" + coin, assets.optDouble("total_" + coin, 0) + delta);
        JSONObject record = new JSONObject().put("id", newId()).put("user_id", user.getString("id"))
                .put("type", "ybt".equals(coin) ? 0 : 1).put("transaction_type", transactionType)
                .put("amount", delta).put("lock_amount", 0).put("lock_type", 0).put("lock_time", 0)
                .put("create_time", System.currentTimeMillis() / 1000);
        state.getJSONArray("records").put(record);
        return record;
    }

    public String putFile(String name, byte[] content) {
        String stored = newId() + "_" + name;
        files.put(stored, content);
        return "http://localhost:" + PORT + "/files/" + stored;
    }

    private void serve(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/api/".length());
        JSONObject reply = new JSONObject();
        try {
            Call call = calls.get(name);
            try {
                if (call == null) {
                    throw new ApiError(ERROR_NOT_FOUND, "接口不存在: " + name);
                }
                JSONObject request = new JSONObject(read(exchange.getRequestBody()));
                Object data;
                synchronized (this) {
                    data = call.handle(request);
                }
                reply.put("code", 0).put("msg", "").put("data", data == null ? new JSONObject() : data);
            } catch (ApiError e) {
                reply.put("code", e.code).put("msg", e.getMessage());
            } catch (JSONException e) {
                reply.put("code", ERROR_PARAM).put("msg", "请求参数错误");
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        send(exchange, 200, reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void serveFile(HttpExchange exchange) throws IOException {
        byte[] content = files.get(exchange.getRequestURI().getPath().substring("/files/".length()));
        if (content == null) {
            send(exchange, 404, new byte[0]);
        } else {
            send(exchange, 200, content);
        }
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        for (int n; (n = in.read(chunk)) > 0; ) {
            buffer.write(chunk, 0, n);
        }
        in.close();
        return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
    }
}
