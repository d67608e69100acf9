/*
 * Stand-in for the shop's API server (the real one is not available): a small working replacement on the
 * JDK HTTP server. Users are kept in memory (seeded from users.json), sessions by cookie, replies are JSON
 * objects ({"code":1,...} on success, else a "msg"; {"code":401,...} when a login is needed).
 * Requests arrive through the http proxy setting as absolute URIs, so routes are matched on the path only.
 * Each group of endpoints (UserApi, ProductApi, ShopApi, OrderApi) lives in its own file and registers its
 * routes with the server it is made with.
 */
package shopserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Type;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ShopServer {
    /** Whole numbers read into an Object come as Long (so they are written back without ".0"). */
    public static final Gson GSON = new GsonBuilder().disableHtmlEscaping()
            .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();
    public static final int PAGE_SIZE = 10;
    private static final String COOKIE = "PPXSID";

    /** Answers one request; see {@link Call} for its params, session and replies. */
    public interface Handler {
        void handle(Call call) throws Exception;
    }

    public static class User {
        public int id;
        public String phone, password, nick_name, head_icon, real_name;
        public int app_wx_id;
        public double wallet;
        /** Data the other APIs keep per user (addresses, orders, bills, messages...). */
        public final transient Map<String, Object> data = new ConcurrentHashMap<>();

        @SuppressWarnings("unchecked")
        public <T> T data(String key, Supplier<T> init) {
            return (T) data.computeIfAbsent(key, k -> init.get());
        }
    }

    public static class Session {
        public final String id = UUID.randomUUID().toString();
        public volatile User user;
        /** Data kept per session (e.g. an SMS code). */
        public final Map<String, Object> data = new ConcurrentHashMap<>();
    }

    public static class Upload {
        public final String fileName;
        public final byte[] bytes;

        Upload(String fileName, byte[] bytes) {
            this.fileName = fileName;
            this.bytes = bytes;
        }
    }

    public final List<User> users = new CopyOnWriteArrayList<>(Arrays.asList(ShopServer.<User[]>readJson("users.json", User[].class)));
    /** The SMS service stand-in: the last code sent to each phone (also logged), for tests to read. */
    public final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    private final Map<String, Handler> routes = new ConcurrentHashMap<>();
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private HttpServer server;
    private ExecutorService executor;

    public final OrderApi orders;

    public ShopServer() {
        new UserApi(this);
        new ProductApi(this);
        new ShopApi(this);
        orders = new OrderApi(this);
    }

    /** A path, or a prefix ending in "*" (the longest matching prefix wins), e.g. "/upload/*" to serve files. */
    public void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    /** A route answering, under the reply key, the page asked for of the logged-in user's list kept under the data key. */
    public void routeUserListPages(String path, String replyKey, String dataKey) {
        route(path, call -> {
            User user = call.needUser();
            if (user != null) {
                call.ok(replyKey, call.page(user.data(dataKey, CopyOnWriteArrayList::new)));
            }
        });
    }

    public ShopServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.start();
        log("listening on 127.0.0.1:" + port());
        return this;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public void log(String msg) {
        System.out.println("[shopserver] " + msg);
    }

    public User findUser(String phone) {
        return first(users, user -> phone != null && phone.equals(user.phone));
    }

    /** The first item that passes the test, or null. */
    public static <T> T first(Collection<T> items, Predicate<T> test) {
        for (T item : items) {
            if (test.test(item)) {
                return item;
            }
        }
        return null;
    }

    /** A JSON number as an int; anything else 0. */
    public static int number(Object value) {
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** Reads a JSON file shipped beside this class (package shopserver). */
    public static <T> T readJson(String name, Type type) {
        try (Reader reader = new InputStreamReader(ShopServer.class.getResourceAsStream(name), StandardCharsets.UTF_8)) {
            return GSON.fromJson(reader, type);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** An ordered map from key, value pairs. */
    public static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            Call call = new Call(exchange);
            Handler handler = routes.get(path);
            if (handler == null) {
                String best = "";
                for (String route : routes.keySet()) {
                    if (route.endsWith("*") && path.startsWith(route.substring(0, route.length() - 1))
                            && route.length() > best.length()) {
                        best = route;
                    }
                }
                handler = routes.get(best);
            }
            if (handler == null) {
                call.send(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else {
                handler.handle(call);
            }
            log(exchange.getRequestMethod() + " " + path + " " + call.params + " -> " + exchange.getResponseCode());
        } catch (Exception e) {
            log(exchange.getRequestMethod() + " " + path + " failed: " + e);
            e.printStackTrace(System.out);
            if (exchange.getResponseCode() == -1) {
                byte[] body = GSON.toJson(map("code", 0, "msg", String.valueOf(e))).getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(500, body.length);
                exchange.getResponseBody().write(body);
            }
        } finally {
            exchange.close();
        }
    }

    /** One request: its params (query, url-encoded form or multipart fields), uploaded files and session. */
    public class Call {
        public final HttpExchange exchange;
        public final Session session;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, Upload> files = new LinkedHashMap<>();

        Call(HttpExchange exchange) throws IOException {
            this.exchange = exchange;
            String sid = null;
            String cookie = exchange.getRequestHeaders().getFirst("Cookie");
            for (String part : cookie == null ? new String[0] : cookie.split(";")) {
                if (part.trim().startsWith(COOKIE + "=")) {
                    sid = part.trim().substring(COOKIE.length() + 1);
                }
            }
            Session session = sid == null ? null : sessions.get(sid);
            if (session == null) {
                session = new Session();
                sessions.put(session.id, session);
                exchange.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + session.id + "; Path=/");
            }
            this.session = session;
            parseQuery(exchange.getRequestURI().getRawQuery());
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            InputStream in = exchange.getRequestBody();
            byte[] buffer = new byte[8192];
            for (int len; (len = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, len);
            }
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data")) {
                parseMultipart(body.toByteArray(), type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
            } else {
                parseQuery(body.toString("UTF-8"));
            }
        }

        public String param(String name) {
            return params.get(name);
        }

        /** The logged-in user of this session, or null. */
        public User user() {
            return session.user;
        }

        /** The logged-in user; without one, answers {"code":401,...} and returns null (the handler then returns). */
        public User needUser() throws IOException {
            if (session.user == null) {
                reply(map("code", 401, "msg", "请先登录"));
            }
            return session.user;
        }

        /** Answers {"code":1, key: value, ...}. */
        public void ok(Object... keyValues) throws IOException {
            Map<String, Object> map = map("code", 1);
            map.putAll(map(keyValues));
            reply(map);
        }

        public void fail(String msg) throws IOException {
            reply(map("code", 0, "msg", msg));
        }

        public void reply(Object json) throws IOException {
            send(200, "application/json; charset=UTF-8", GSON.toJson(json).getBytes(StandardCharsets.UTF_8));
        }

        public void send(int status, String contentType, byte[] body) throws IOException {
            exchange.getResponseHeaders().set("Content-Type", contentType);
            exchange.sendResponseHeaders(status, body.length);
            exchange.getResponseBody().write(body);
        }

        /** Page "pageNumber" (from 1) of the list, PAGE_SIZE a page; past the end an empty list. */
        public <T> List<T> page(List<T> all) {
            String number = param("pageNumber");
            int from = (number == null || number.isEmpty() ? 0 : Integer.parseInt(number) - 1) * PAGE_SIZE;
            return from < 0 || from >= all.size() ? new ArrayList<T>()
                    : new ArrayList<>(all.subList(from, Math.min(all.size(), from + PAGE_SIZE)));
        }

        private void parseQuery(String query) throws IOException {
            for (String pair : query == null || query.isEmpty() ? new String[0] : query.split("&")) {
                int eq = pair.indexOf('=');
                params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }

        private void parseMultipart(byte[] body, String boundary) {
            String text = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : text.split(Pattern.quote("--" + boundary))) {
                int split = part.indexOf("\r\n\r\n");
                if (split < 0) {
                    continue;
                }
                String head = part.substring(0, split);
                byte[] content = part.substring(split + 4, part.length() - (part.endsWith("\r\n") ? 2 : 0))
                        .getBytes(StandardCharsets.ISO_8859_1);
                String name = attribute(head, "name"), fileName = attribute(head, "filename");
                if (fileName == null) {
                    params.put(name, new String(content, StandardCharsets.UTF_8));
                } else {
                    files.put(name, new Upload(fileName, content));
                }
            }
        }
    }

    private static String attribute(String head, String key) {
        Matcher matcher = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return matcher.find() ? matcher.group(1) : null;
    }

    /** Runs as its own process: port from the first argument (default 8080). */
    public static void main(String[] args) throws IOException {
        new ShopServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
    }
}
