/*
 * Answers from memory rather than from a live backend: added points and suggestions last only
 * until reset reloads data.json. Every /img/ path, whatever its extension, gets a PNG of the same
 * 160×90 size.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Replacement for the app's backend (api.example) and update server (update.example), which can't
 * be had here. It answers the app's own paths on 127.0.0.1:80 from data.json beside it and from what
 * it is sent: distances are computed from the point asked for, posted points, scenic spots and
 * suggestions are kept, WeChat prepay fields are made from the order, images are drawn, and the
 * update APK is served with or without Range support. Runs point the host names at it through the
 * JDK's hosts file property (stubs/hosts).
 */
public class ReplacementServer {
    private static ReplacementServer instance;
    /** The data the answers are made from; a run may change it. */
    public volatile JsonObject data;
    /** Each request as "METHOD path?query [Range]", in order. */
    public final List<String> requests = new CopyOnWriteArrayList<String>();
    /** Kept suggestions. */
    public final List<String> suggestions = new CopyOnWriteArrayList<String>();
    /** Whether the APK download honours Range requests. */
    public volatile boolean acceptRanges = true;
    private final HttpServer server;

    private ReplacementServer() throws IOException {
        reset();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.createContext("/", this::handle);
        server.setExecutor(java.util.concurrent.Executors.newFixedThreadPool(8));
        server.start();
    }

    /** Starts the server once per JVM and returns it. */
    public static synchronized ReplacementServer start() throws IOException {
        if (instance == null) {
            instance = new ReplacementServer();
        }
        return instance;
    }

    /** Back to the shipped data, with nothing kept from earlier requests. */
    public void reset() throws IOException {
        try (InputStream in = ReplacementServer.class.getResourceAsStream("data.json")) {
            data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        requests.clear();
        suggestions.clear();
        acceptRanges = true;
    }

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("Replacement server on 127.0.0.1:80");
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getRawPath();
        String query = ex.getRequestURI().getRawQuery();
        String route = URLDecoder.decode(path, "UTF-8") + (query == null ? "" : "?" + URLDecoder.decode(query, "UTF-8"));
        String range = ex.getRequestHeaders().getFirst("Range");
        requests.add(ex.getRequestMethod() + " " + route + (range == null ? "" : " " + range));
        Map<String, String> form = parseForm(ex);
        try {
            if (path.startsWith("/img/")) {
                send(ex, 200, "image/png", image(path));
            } else if (path.startsWith("/download/")) {
                download(ex, range);
            } else {
                send(ex, 200, "application/json; charset=utf-8", answer(route, form).getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static Map<String, String> parseForm(HttpExchange ex) throws IOException {
        Map<String, String> form = new LinkedHashMap<String, String>();
        String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private String answer(String route, Map<String, String> form) throws IOException {
        Matcher m;
        if (route.equals("/wap.php?s=/index/start.html")) {
            return ok(data.get("ad"));
        } else if (route.equals("/ad/selad")) {
            JsonArray banners = data.getAsJsonArray("banners");
            if (banners.size() == 0) {
                return error("暂无广告");
            }
            JsonObject datas = data.getAsJsonObject("coupon").deepCopy();
            datas.add("banner_list", banners);
            return ok(datas);
        } else if (route.equals("/weather/todayweather")) {
            return ok(data.get("weather"));
        } else if (route.equals("/wap.php?s=/Coordinate/index.html")) {
            JsonObject datas = new JsonObject();
            datas.add("center", data.get("center"));
            return ok(datas);
        } else if ((m = Pattern.compile("/Coordinate/voice/latitude/([-\\d.]+)/longitude/([-\\d.]+)").matcher(route)).matches()) {
            return list(data.getAsJsonArray("scenic"), null, Double.parseDouble(m.group(1)), Double.parseDouble(m.group(2)));
        } else if (route.equals("/wap.php?s=/coordinate/voice.html")) {
            return list(data.getAsJsonArray("scenic"), null, Double.NaN, Double.NaN);
        } else if ((m = Pattern.compile("/wap.php\\?s=/Coordinate/getpoint/type/(\\w+)/latitude/([-\\d.]+)/longitude/([-\\d.]+)\\.html").matcher(route)).matches()) {
            return list(data.getAsJsonArray("points"), m.group(1), Double.parseDouble(m.group(2)), Double.parseDouble(m.group(3)));
        } else if (route.equals("/wap.php?s=/coordinate/add.html") || route.equals("/wap.php?s=/coordinate/addScenic.html")) {
            return addPoint(route.contains("addScenic"), form);
        } else if (route.equals("/act=seller_account&op=suggest_add")) {
            String suggest = form.get("suggest");
            if (suggest == null || suggest.trim().isEmpty()) {
                return error("建议不能为空");
            }
            suggestions.add(suggest);
            return ok(new JsonObject());
        } else if (route.equals("/api/wxpay_app")) {
            return prepay(form.get("order_sn"));
        } else if ((m = Pattern.compile("/order/(\\w+)").matcher(route)).matches()) {
            JsonObject order = findOrder(m.group(1));
            if (order == null) {
                JsonObject reply = new JsonObject();
                reply.addProperty("code", 400);
                reply.addProperty("datas", URLEncoder.encode("订单不存在", "UTF-8"));
                return reply.toString();
            }
            return ok(order);
        } else if (route.equals("/index.php?m=home&c=article&a=update_app")) {
            return update(form);
        }
        return error("无法处理的请求：" + route);
    }

    private static String ok(JsonElement datas) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 200);
        reply.add("datas", datas);
        return reply.toString();
    }

    private static String error(String text) throws IOException {
        JsonObject datas = new JsonObject();
        datas.addProperty("error", URLEncoder.encode(text, "UTF-8"));
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 400);
        reply.add("datas", datas);
        return reply.toString();
    }

    /** The items (of one type, when given), nearest first with their distance when a point is given. */
    private String list(JsonArray items, String type, final double lat, final double lng) {
        List<JsonObject> chosen = new ArrayList<JsonObject>();
        for (JsonElement e : items) {
            JsonObject item = e.getAsJsonObject();
            if (type != null && !type.equals(item.get("type").getAsString())) {
                continue;
            }
            JsonObject copy = item.deepCopy();
            if (!Double.isNaN(lat)) {
                copy.addProperty("distance", formatDistance(distance(lat, lng, item)));
            }
            chosen.add(copy);
        }
        if (!Double.isNaN(lat)) {
            Collections.sort(chosen, new Comparator<JsonObject>() {
                @Override
                public int compare(JsonObject a, JsonObject b) {
                    return Double.compare(distance(lat, lng, a), distance(lat, lng, b));
                }
            });
        }
        JsonObject datas = new JsonObject();
        datas.add("list", new Gson().toJsonTree(chosen));
        return ok(datas);
    }

    /** Great-circle distance in metres. */
    static double distance(double lat, double lng, JsonObject item) {
        double p1 = Math.toRadians(lat), p2 = Math.toRadians(item.get("latitude").getAsDouble());
        double dp = p2 - p1, dl = Math.toRadians(item.get("longitude").getAsDouble() - lng);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static String formatDistance(double metres) {
        return metres < 1000 ? Math.round(metres) + "m" : String.format(Locale.ROOT, "%.1fkm", metres / 1000);
    }

    private synchronized String addPoint(boolean scenic, Map<String, String> form) throws IOException {
        String title = form.get("title");
        double lat, lng;
        try {
            lat = Double.parseDouble(form.get("latitude"));
            lng = Double.parseDouble(form.get("longitude"));
        } catch (RuntimeException e) {
            return error("坐标不正确");
        }
        if (title == null || title.trim().isEmpty()) {
            return error("名称不能为空");
        }
        if (Math.abs(lat) > 90 || Math.abs(lng) > 180) {
            return error("坐标不正确");
        }
        JsonObject item = new JsonObject();
        if (scenic) {
            item.addProperty("scenic_name", title);
            item.addProperty("description", title);
        } else {
            String type = form.get("type");
            if (type == null || !type.matches("[12][1-4]")) {
                return error("类型不正确");
            }
            item.addProperty("type", type);
            item.addProperty("title", title);
            item.addProperty("intro", title);
            item.addProperty("description", title);
        }
        item.addProperty("latitude", lat);
        item.addProperty("longitude", lng);
        data.getAsJsonArray(scenic ? "scenic" : "points").add(item);
        return ok(item);
    }

    private JsonObject findOrder(String orderSn) {
        for (JsonElement e : data.getAsJsonArray("orders")) {
            if (e.getAsJsonObject().get("orderSn").getAsString().equals(orderSn)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** WeChat app-pay fields for a known order, signed with MD5 as WeChat's app API does. */
    private String prepay(String orderSn) throws IOException {
        JsonObject order = orderSn == null ? null : findOrder(orderSn);
        if (order == null) {
            return error("订单不存在");
        }
        JsonObject wx = data.getAsJsonObject("wechat");
        Map<String, String> fields = new java.util.TreeMap<String, String>();
        fields.put("appid", wx.get("appid").getAsString());
        fields.put("partnerid", wx.get("partnerid").getAsString());
        // Here the prepay id is derived from the order number and total, so one order always gets
        // the same id, whereas WeChat issues prepay ids from its own unified-order call; the nonce
        // and timestamp still change on each call.
        fields.put("prepayid", "wx" + md5(orderSn + order.get("totalprice").getAsString()).substring(0, 24));
        fields.put("noncestr", md5(orderSn + System.nanoTime()).substring(0, 16));
        fields.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        fields.put("package", "Sign=WXPay");
        StringBuilder toSign = new StringBuilder();
        for (Map.Entry<String, String> f : fields.entrySet()) {
            toSign.append(f.getKey()).append('=').append(f.getValue()).append('&');
        }
        toSign.append("key=").append(wx.get("key").getAsString());
        JsonObject datas = new Gson().toJsonTree(fields).getAsJsonObject();
        datas.addProperty("sign", md5(toSign.toString()).toUpperCase(Locale.ROOT));
        return ok(datas);
    }

    private String update(Map<String, String> form) throws IOException {
        JsonObject app = data.getAsJsonObject("app");
        int version;
        try {
            version = Integer.parseInt(form.get("version"));
        } catch (RuntimeException e) {
            return error("版本号不正确");
        }
        if (app.get("version").getAsInt() <= version) {
            return error("已是最新版本");
        }
        JsonObject datas = new JsonObject();
        datas.addProperty("down_url", "http://update.example/download/" + app.get("title").getAsString() + ".apk");
        datas.addProperty("content", app.get("version").getAsString());
        datas.addProperty("title", app.get("title").getAsString());
        return ok(datas);
    }

    /** The update file: bytes made from a seed in data.json, so a run can compare them. */
    public byte[] apkBytes() {
        JsonObject app = data.getAsJsonObject("app");
        byte[] bytes = new byte[app.get("size").getAsInt()];
        // The seeded bytes do not form a real package, so a download can be compared byte for byte
        // but not installed. A higher version in data.json also changes every byte, because the
        // version is the seed.
        new Random(app.get("version").getAsLong()).nextBytes(bytes);
        return bytes;
    }

    private void download(HttpExchange ex, String range) throws IOException {
        byte[] apk = apkBytes();
        Matcher m = range == null ? null : Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range);
        // Only a single "bytes=N-" or "bytes=N-M" range gets a partial answer. A suffix range such
        // as "bytes=-500", several ranges, or any request while acceptRanges is off gets the whole
        // file with 200. General HTTP servers answer a suffix range with its last bytes instead.
        // For example, with size 1000, "bytes=200-" gives 206, "Content-Range: bytes 200-999/1000"
        // and 800 bytes.
        if (!acceptRanges || m == null || !m.matches()) {
            send(ex, 200, "application/vnd.android.package-archive", apk);
            return;
        }
        int start = Integer.parseInt(m.group(1));
        int end = m.group(2).isEmpty() ? apk.length - 1 : Math.min(Integer.parseInt(m.group(2)), apk.length - 1);
        ex.getResponseHeaders().add("Accept-Ranges", "bytes");
        ex.getResponseHeaders().add("Content-Range", "bytes " + start + "-" + end + "/" + apk.length);
        byte[] part = new byte[end - start + 1];
        System.arraycopy(apk, start, part, 0, part.length);
        send(ex, 206, "application/vnd.android.package-archive", part);
    }

    /** A solid image whose colour comes from its name. */
    private static byte[] image(String path) throws IOException {
        BufferedImage img = new BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = img.getGraphics();
        g.setColor(new Color(Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.5f, 0.8f)));
        g.fillRect(0, 0, 160, 90);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }
}
