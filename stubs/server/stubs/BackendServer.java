/*
 * Stand-in for the app's own backend (api.coderead.example, ApiRepository.BASE_URL), served by
 * StubServer. It does the work from the requests, state in memory:
 * - version check: latest version and announcement read from a data file (stubs/data/backend.json);
 * - device sign-in issues a token for the device id given; user info is read by that token;
 * - feedback is stored and counted; orders are kept per device, created unpaid, and only a test's
 *   own markPaid call pays one;
 * - as a licence server it always refuses: verifyVip answers "not VIP", no activation code is
 *   ever bound, the activation info of every device is inactive.
 * Replies are {"code":200,"message":...,"data":...}; other codes are errors.
 */
package stubs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

public class BackendServer implements HttpHandler {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Map<String, BigDecimal> PRICES = Map.of(
            "1", new BigDecimal("9.90"), "2", new BigDecimal("24.90"), "3", new BigDecimal("79.90"));
    private static final Map<String, String> PRODUCTS = Map.of("1", "VIP_MONTH", "2", "VIP_QUARTER", "3", "VIP_YEAR");

    private static String dataFile = "stubs/data/backend.json";
    private static final Map<String, String> tokens = new HashMap<>();          // token -> device id
    private static final List<String> devices = new ArrayList<>();              // signed-in devices
    private static final List<Map<String, String>> feedback = new ArrayList<>();
    private static final Map<String, Map<String, Object>> orders = new LinkedHashMap<>(); // orderNo ->
    private static final AtomicLong ids = new AtomicLong();

    /** Registers the backend with StubServer (starting it if needed). */
    public static void start() throws Exception {
        StubServer.register(new BackendServer(), "api.coderead.example");
    }

    /** Version data file to answer from, e.g. stubs/data/backend-forced.json. */
    public static synchronized void useData(String file) {
        dataFile = file;
    }

    public static synchronized void reset() {
        dataFile = "stubs/data/backend.json";
        tokens.clear();
        devices.clear();
        feedback.clear();
        orders.clear();
    }

    /** Feedback received so far: content, contact, deviceId, time. */
    public static synchronized List<Map<String, String>> feedback() {
        return new ArrayList<>(feedback);
    }

    /** Device id a token was issued for, or null. */
    public static synchronized String deviceOf(String token) {
        return tokens.get(token);
    }

    /** Orders of one device, newest first. */
    public static synchronized List<Map<String, Object>> orders(String deviceId) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> order : orders.values()) {
            if (deviceId.equals(order.get("deviceId"))) list.add(0, new LinkedHashMap<>(order));
        }
        return list;
    }

    /** Only tests call this: the billing service itself never pays an order. */
    public static synchronized void markPaid(String orderNo) {
        Map<String, Object> order = orders.get(orderNo);
        order.put("status", 1);
        order.put("payTime", now());
        order.put("activationCode", "CR-" + UUID.randomUUID().toString().substring(0, 8).toUpperCase());
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Object[] reply;
        synchronized (BackendServer.class) {
            reply = route(exchange.getRequestURI().getPath(), query(exchange), body(exchange),
                    deviceOfAuth(exchange.getRequestHeaders().getFirst("Authorization")));
        }
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("code", reply[0]);
        json.put("message", reply[1]);
        json.put("data", reply[2]);
        StubServer.send(exchange, 200, "application/json; charset=utf-8",
                GSON.toJson(json).getBytes(StandardCharsets.UTF_8));
    }

    /** Answers {code, message, data} for one request; device is the caller's by its token. */
    private static Object[] route(String path, Map<String, String> query, JsonObject body, String device) throws IOException {
        switch (path) {
            case "/api/app/version": {
                JsonObject info = JsonParser.parseString(Files.readString(Paths.get(dataFile))).getAsJsonObject();
                int current = Integer.parseInt(query.getOrDefault("versionCode", "0"));
                info.addProperty("needUpdate", info.get("versionCode").getAsInt() > current);
                return ok(info);
            }
            case "/api/auth/device-login": {
                String deviceId = text(body, "deviceId");
                if (deviceId.isEmpty()) return error(400, "设备ID不能为空");
                String token = UUID.randomUUID().toString();
                tokens.put(token, deviceId);
                if (!devices.contains(deviceId)) devices.add(deviceId);
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("token", token);
                data.put("deviceId", deviceId);
                data.put("isVip", false);
                return ok(data);
            }
            case "/api/user/info": {
                if (device == null) return error(401, "未登录");
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("id", devices.indexOf(device) + 1);
                data.put("nickname", "设备用户");
                data.put("imei", device);
                data.put("vipLevel", 0);
                return ok(data);
            }
            case "/api/vip/verify":
                return ok(false);
            case "/api/activation/info": {
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("status", 0);
                data.put("usedCount", 0);
                return ok(data);
            }
            case "/api/activation/bind":
                return error(404, "激活码无效");
            case "/api/activation/unbind":
                return error(400, "该设备未绑定激活码");
            case "/api/feedback": {
                String content = text(body, "content");
                if (content.trim().isEmpty()) return error(400, "反馈内容不能为空");
                Map<String, String> entry = new LinkedHashMap<>();
                entry.put("content", content);
                entry.put("contact", text(body, "contact"));
                entry.put("deviceId", device);
                entry.put("time", now());
                feedback.add(entry);
                return ok(null);
            }
            case "/api/order/create": {
                String deviceId = text(body, "deviceId").isEmpty() ? device : text(body, "deviceId");
                BigDecimal amount = PRICES.get(text(body, "productType"));
                if (deviceId == null) return error(401, "未登录");
                if (amount == null) return error(400, "商品类型无效");
                String orderNo = "CR" + System.currentTimeMillis() + ids.incrementAndGet();
                Map<String, Object> order = new LinkedHashMap<>();
                order.put("id", ids.get());
                order.put("orderNo", orderNo);
                order.put("deviceId", deviceId);
                order.put("productType", PRODUCTS.get(text(body, "productType")));
                order.put("amount", amount);
                order.put("status", 0);
                order.put("isRenewal", text(body, "localActivationCode").isEmpty() ? 0 : 1);
                order.put("createTime", now());
                orders.put(orderNo, order);
                Map<String, Object> data = new LinkedHashMap<>(order);
                data.put("alipayParams", "out_trade_no=" + orderNo + "&total_amount=" + amount
                        + "&subject=Coderead VIP " + order.get("productType"));
                return ok(data);
            }
            case "/api/order/verify": {
                Map<String, Object> order = orders.get(query.get("orderNo"));
                return order == null ? error(404, "订单不存在") : ok(new LinkedHashMap<>(order));
            }
            case "/api/order/my":
                if (device == null) return error(401, "未登录");
                return ok(orders(device));
            default:
                return error(404, "接口不存在: " + path);
        }
    }

    private static Object[] ok(Object data) {
        return new Object[]{200, "success", data};
    }

    private static Object[] error(int code, String message) {
        return new Object[]{code, message, null};
    }

    private static String deviceOfAuth(String header) {
        return header != null && header.startsWith("Bearer ") ? tokens.get(header.substring(7)) : null;
    }

    private static String text(JsonObject body, String key) {
        JsonElement value = body.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw == null) return query;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    private static JsonObject body(HttpExchange exchange) {
        JsonElement body = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8));
        return body.isJsonObject() ? body.getAsJsonObject() : new JsonObject();
    }
}
