// Stand-in for the app's server (what net.Net talks to), and for the website that About's button
// opens: every other GET gets one fixed page. Keeps its state in memory, loaded from
// stubs/server/seed.json at each start(); listens on the loopback address and port of the app's
// own setting, server_url in src/main/res/values/net.xml. Paths are relative to the project root.
// Mail it would send goes to an outbox (lastEmailCode); payment receipts are refused unless a
// test registered the order as paid (registerPaidReceipt).
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class StubServer {
    static final String NET_XML = "src/main/res/values/net.xml", SEED = "stubs/server/seed.json";
    static final int CHECKIN_POINT = 100, SHARE_POINT = 50;
    /** A 1x1 grey PNG, the answer for a seed image or any image not uploaded. */
    static final byte[] PLACEHOLDER = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAAAAAA6fptVAAAACklEQVR4nGNoAAAAggCBd81ytgAAAABJRU5ErkJggg==");

    public static class User {
        public int userId, gender, area, status, point, bonusPoint, cash, fbLikePoint, facebookShareCount;
        public String nickname, password, image = "", motto = "", countryCode;
        public boolean statusFlag, subStatusFlag, fbLikeCharged;
        public float latitude, longitude;
        public String lastCheckin, lastShare;
        public Set<String> verifiedEmails = new HashSet<>();
    }

    static class Post {
        int id, userId, type, category;
        String content = "", createdAt = "";
        List<String> images = new ArrayList<>();
    }

    static class Notice {
        int id;
        String title, content;
    }

    static class Seed {
        Map<String, Integer> products;
        List<User> users;
        List<Post> talks, moments;
        List<Notice> notices;
    }

    static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private static HttpServer server;
    private static String baseUrl;
    private static Seed data;
    private static final Map<String, byte[]> images = new HashMap<>();
    private static final Map<String, String> outbox = new HashMap<>();
    private static final Set<String> paidOrders = new HashSet<>(), usedOrders = new HashSet<>();
    /** Reports, refund requests and exits, as received. */
    public static final List<JsonObject> records = new ArrayList<>();
    private static final Gson gson = new Gson();
    private static final Random random = new Random();

    /** The server's URL from the app's setting, e.g. "http://127.0.0.1:18080/". */
    public static String url() {
        try {
            Matcher m = Pattern.compile("name=\"server_url\"[^>]*>([^<]+)<")
                    .matcher(new String(Files.readAllBytes(Paths.get(NET_XML)), StandardCharsets.UTF_8));
            if (!m.find()) throw new IllegalStateException("server_url missing in " + NET_XML);
            return m.group(1).trim();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Starts afresh from the seed; a server already running is stopped first. */
    public static void start() {
        stop();
        load();
    }

    private static synchronized void load() {
        try {
            baseUrl = url();
            data = gson.fromJson(new String(Files.readAllBytes(Paths.get(SEED)), StandardCharsets.UTF_8), Seed.class);
            images.clear();
            outbox.clear();
            paidOrders.clear();
            usedOrders.clear();
            records.clear();
            URI uri = URI.create(baseUrl);
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", uri.getPort()), 0);
            server.createContext("/", StubServer::handle);
            server.start();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void stop() {
        HttpServer old;
        synchronized (StubServer.class) {
            old = server;
            server = null;
        }
        // Outside the lock: stop waits for the request being handled, which may wait for the lock.
        if (old != null) old.stop(0);
    }

    /** The code last mailed to the address, or null. */
    public static synchronized String lastEmailCode(String email) {
        return outbox.get(email);
    }

    /** Marks a purchase's order id as paid, as the store would confirm it. Only tests call this. */
    public static synchronized void registerPaidReceipt(String orderId) {
        paidOrders.add(orderId);
    }

    public static synchronized User user(int userId) {
        for (User u : data.users) if (u.userId == userId) return u;
        return null;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        byte[] body;
        int status = 200;
        if (path.startsWith("images/")) {
            synchronized (StubServer.class) {
                body = images.getOrDefault(path.substring(7), PLACEHOLDER);
            }
        } else if (exchange.getRequestMethod().equals("GET")) {
            body = "<html><body>웹사이트</body></html>".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        } else {
            Map<String, Object> answer = new LinkedHashMap<>();
            try {
                JsonObject req = new JsonParser().parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
                synchronized (StubServer.class) {
                    answer.put("code", 0);
                    answer.put("message", "");
                    call(path, req, answer);
                }
            } catch (Fail f) {
                answer.clear();
                answer.put("code", f.code);
                answer.put("message", f.getMessage());
            } catch (RuntimeException e) {
                status = 500;
                answer.clear();
                answer.put("code", -500);
                answer.put("message", "서버 오류: " + e);
            }
            body = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        }
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static void call(String path, JsonObject req, Map<String, Object> a) {
        String today = LocalDate.now().toString();
        User me = user(num(req, "userId"));
        if (me == null && !path.equals("uploadImages")) throw new Fail(-10, "사용자 정보를 찾을 수 없습니다.");
        switch (path) {
            case "checkin":
                if (today.equals(me.lastCheckin)) throw new Fail(-1, "오늘은 이미 출석체크를 하셨습니다.");
                me.lastCheckin = today;
                me.point += CHECKIN_POINT;
                points(me, a);
                break;
            case "facebookShare":
                if (today.equals(me.lastShare)) throw new Fail(-1, "공유 포인트는 하루에 한 번만 받을 수 있습니다.");
                me.lastShare = today;
                me.point += SHARE_POINT;
                points(me, a);
                break;
            case "location":
                me.latitude = req.get("latitude").getAsFloat();
                me.longitude = req.get("longitude").getAsFloat();
                break;
            case "updateProfile":
                me.image = str(req, "imageUrl");
                a.put("user", userJson(me));
                break;
            case "uploadImages": {
                List<String> urls = new ArrayList<>();
                for (JsonElement e : req.getAsJsonArray("images")) {
                    String name = "up" + (images.size() + 1) + ".jpg";
                    images.put(name, Base64.getDecoder().decode(e.getAsString()));
                    urls.add(baseUrl + "images/" + name);
                }
                a.put("imageUrls", urls);
                break;
            }
            case "verifyReceipt": {
                Integer amount = data.products.get(str(req, "productId"));
                String orderId = str(req, "orderId");
                if (amount == null) throw new Fail(-20, "알 수 없는 상품입니다.");
                if (usedOrders.contains(orderId)) throw new Fail(-21, "이미 처리된 결제입니다.");
                if (!paidOrders.contains(orderId)) throw new Fail(-22, "결제 정보를 확인할 수 없습니다.");
                usedOrders.add(orderId);
                me.point += amount;
                a.put("point", me.point);
                a.put("amount", amount);
                break;
            }
            case "logExit":
                records.add(req);
                break;
            case "notices":
                a.put("notices", page(data.notices.stream().sorted(Comparator.comparingInt((Notice n) -> -n.id)), req));
                break;
            case "liveUsers": {
                int st = num(req, "status"), sex = num(req, "sex"), area = num(req, "area");
                Comparator<User> order = num(req, "sort") == 0
                        ? Comparator.comparingInt((User u) -> -u.point) : Comparator.comparingInt((User u) -> -u.userId);
                a.put("users", page(data.users.stream().filter(u -> u != me && (st == -1 || u.status == st)
                        && (sex == -1 || u.gender == sex) && (area == -1 || u.area == area)).sorted(order).map(StubServer::userJson), req));
                break;
            }
            case "neighbours": {
                int type = num(req, "type");
                String country = str(req, "countryCode");
                a.put("users", page(data.users.stream().filter(u -> u != me && (type == -1 || u.gender == type)
                        && (country.isEmpty() || u.countryCode.equalsIgnoreCase(country))).map(StubServer::userJson), req));
                break;
            }
            case "talks": {
                int type = num(req, "type");
                a.put("talks", page(newest(data.talks, t -> type == 0 || t.type == type), req));
                break;
            }
            case "deleteTalk":
                data.talks.remove(own(data.talks, num(req, "talkId"), me));
                break;
            case "moments": {
                int category = num(req, "category"), area = num(req, "area"), friend = num(req, "friend");
                List<String> friends = Arrays.asList(str(req, "friendIds").split(","));
                a.put("moments", page(newest(data.moments, m -> (category <= 0 || m.category == category)
                        && (area == 0 || (area == 1) == user(m.userId).countryCode.equals(me.countryCode))
                        && (friend != 1 || m.userId == me.userId)
                        && (friend != 2 || friends.contains(String.valueOf(m.userId)))), req));
                break;
            }
            case "moment":
                a.put("moment", postJson(find(data.moments, num(req, "momentId"))));
                break;
            case "deleteMoment":
                data.moments.remove(own(data.moments, num(req, "momentId"), me));
                break;
            case "readStatus": {
                List<Map<String, Object>> items = new ArrayList<>();
                for (String id : str(req, "targetIds").split(",")) {
                    User u = id.isEmpty() ? null : user(Integer.parseInt(id.trim()));
                    if (u == null) continue;
                    Map<String, Object> item = new LinkedHashMap<>();
                    item.put("userId", u.userId);
                    item.put("status", u.status);
                    item.put("statusFlag", u.statusFlag ? "Y" : "N");
                    item.put("subStatusFlag", u.subStatusFlag ? "Y" : "N");
                    items.add(item);
                }
                a.put("items", items);
                break;
            }
            case "myPoint":
                a.put("point", me.point);
                a.put("bonusPoint", me.bonusPoint);
                a.put("alreadyCharged", me.fbLikeCharged);
                break;
            case "report":
                if (user(num(req, "targetId")) == null) throw new Fail(-10, "사용자 정보를 찾을 수 없습니다.");
                records.add(req);
                break;
            case "emailVerify": {
                String email = str(req, "email");
                if (me.verifiedEmails.contains(email)) throw new Fail(100, "이미 인증된 이메일입니다.");
                outbox.put(email, String.format("%06d", random.nextInt(1000000)));
                break;
            }
            case "emailCode": {
                String email = str(req, "email");
                if (!str(req, "code").equals(outbox.get(email))) throw new Fail(-30, "인증번호가 올바르지 않습니다.");
                me.verifiedEmails.add(email);
                break;
            }
            case "giftRefund":
            case "paypalRefund":
                if (!me.verifiedEmails.contains(str(req, "email"))) throw new Fail(-31, "이메일 인증을 먼저 해 주세요.");
            case "bankRefund": {
                int amount = num(req, "amount");
                if (amount <= 0) throw new Fail(-32, "신청 금액을 선택해 주세요.");
                if (me.cash < amount) throw new Fail(-33, "캐시가 부족합니다.");
                me.cash -= amount;
                records.add(req);
                points(me, a);
                break;
            }
            default:
                throw new Fail(-404, "알 수 없는 요청입니다: " + path);
        }
    }

    private static int num(JsonObject req, String key) {
        JsonElement e = req.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }

    private static String str(JsonObject req, String key) {
        JsonElement e = req.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static void points(User u, Map<String, Object> a) {
        a.put("point", u.point);
        a.put("cash", u.cash);
    }

    private static <T> List<T> page(java.util.stream.Stream<T> items, JsonObject req) {
        return items.skip(num(req, "offset")).limit(num(req, "limit")).collect(Collectors.toList());
    }

    private static java.util.stream.Stream<Map<String, Object>> newest(List<Post> posts, Predicate<Post> filter) {
        return posts.stream().filter(filter).sorted(Comparator.comparingInt((Post p) -> -p.id)).map(StubServer::postJson);
    }

    private static Post find(List<Post> posts, int id) {
        for (Post p : posts) if (p.id == id) return p;
        throw new Fail(-3, "삭제되었거나 없는 글입니다.");
    }

    private static Post own(List<Post> posts, int id, User me) {
        Post p = find(posts, id);
        if (p.userId != me.userId) throw new Fail(-2, "본인이 쓴 글만 삭제할 수 있습니다.");
        return p;
    }

    private static String imageUrl(String image) {
        return image == null || image.isEmpty() || image.startsWith("http") ? (image == null ? "" : image) : baseUrl + image;
    }

    private static Map<String, Object> userJson(User u) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("userId", u.userId);
        m.put("nickname", u.nickname);
        m.put("imageUrl", imageUrl(u.image));
        m.put("gender", u.gender);
        m.put("countryCode", u.countryCode);
        m.put("countryName", new Locale("", u.countryCode).getDisplayCountry(Locale.KOREAN));
        m.put("motto", u.motto);
        m.put("status", u.status);
        m.put("statusFlag", u.statusFlag ? "Y" : "N");
        m.put("subStatusFlag", u.subStatusFlag ? "Y" : "N");
        return m;
    }

    private static Map<String, Object> postJson(Post p) {
        Map<String, Object> m = new LinkedHashMap<>();
        boolean talk = data.talks.contains(p);
        m.put(talk ? "talkId" : "id", p.id);
        m.put("user", userJson(user(p.userId)));
        m.put("content", p.content);
        m.put("imageUrls", p.images.stream().map(StubServer::imageUrl).collect(Collectors.toList()));
        m.put("createdAt", p.createdAt);
        return m;
    }
}
