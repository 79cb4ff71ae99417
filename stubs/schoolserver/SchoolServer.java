// Stand-in for the school server: a small HTTP server on this machine for the app's gateway, update check and web pages.
package schoolserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static schoolserver.Store.num;
import static schoolserver.Store.str;

/**
 * The app calls one gateway URL (hosts.properties primaryKey = .../gateway); the endpoint path travels in the
 * k12url header with k12code, k12token, k12app and k12av; params are the query string or the form body.
 * Replies are {"status", "msg", "data"}: HTTP 200 with data, 204 with no body, any other status a failure
 * whose msg the app shows; 403 when an endpoint's token is unknown or expired (the app then logs out).
 * "{base}" in a reply stands for this server's own address (the seed can't know the port).
 * Pages under /app/, /mobile/ and /home/ are plain HTML naming their path and query; GET /v1/public/getLast is the
 * update check (seed "update"; its url, relative to this server, is served as the package of that version); the chat's
 * WebSocket relay (ChatRelay) listens on a port of its own, named by im_server.
 * One request is handled at a time, under this object's lock.
 */
public class SchoolServer {

    /** What an endpoint needs in k12token: nothing, a cloud user token, or a school token. */
    enum Auth { NONE, USER, SCHOOL }

    interface Handler {
        Reply handle(Request request);
    }

    /** One call as the handlers see it. */
    static final class Request {
        String method, path, k12url, k12code, k12token, k12app, k12av, host, base, token;
        final Map<String, String> params = new LinkedHashMap<>();
        /** The params that were files (their value is the file name), with their contents. */
        final Map<String, byte[]> files = new HashMap<>();
        JsonObject account;     // the caller's cloud account, for Auth.USER
        Store.Session session;  // the caller's school identity, for Auth.SCHOOL

        String param(String name) {
            String v = params.get(name);
            return v == null ? "" : v.trim();
        }

        int intParam(String name) {
            try {
                return Integer.parseInt(param(name));
            } catch (NumberFormatException e) {
                return 0;
            }
        }
    }

    static final class Reply {
        final int status;
        final String msg;
        final JsonElement data;

        Reply(int status, String msg, JsonElement data) {
            this.status = status;
            this.msg = msg;
            this.data = data;
        }
    }

    static Reply ok(JsonElement data) {
        return new Reply(200, "成功", data);
    }

    static Reply noData(String msg) {
        return new Reply(204, msg, null);
    }

    static Reply fail(int status, String msg) {
        return new Reply(status, msg, null);
    }

    private static final class Route {
        final Auth auth;
        final Handler handler;

        Route(Auth auth, Handler handler) {
            this.auth = auth;
            this.handler = handler;
        }
    }

    private static final Gson GSON = new GsonBuilder().serializeNulls().create();
    private final Map<String, Route> routes = new HashMap<>();
    private final Map<String, Handler> paths = new HashMap<>();
    private final List<Map<String, Object>> received = new ArrayList<>();
    private final Random random = new Random();
    /** The uploaded files' contents by their path (/files/...). */
    private final Map<String, byte[]> uploaded = new HashMap<>();
    private Store store = Store.fromSeed();
    private HttpServer http;

    SchoolServer() {
        route("cloud/member/login_rsa", Auth.NONE, this::loginByPassword);
        route("cloud/send_vcode", Auth.NONE, this::sendCode);
        route("cloud/member/login_code", Auth.NONE, this::loginByCode);
        route("3in1/login/index_relation", Auth.USER, this::relationGroups);
        route("cloud/index_relation_list", Auth.USER, this::relationList);
        route("school/identity/login", Auth.USER, this::schoolIdentity);
        route("school_public/login_app", Auth.SCHOOL, this::loginApp);
        route("school_public/my_info", Auth.SCHOOL, this::myInfo);
        route("school_public/reg_jpush", Auth.SCHOOL, this::registerPush);
        route("school_public/logout_app", Auth.SCHOOL, this::logoutApp);
        route("school_public/school_info", Auth.SCHOOL, this::schoolInfo);
        Home.register(this);
        TeacherShell.register(this);
        Chat.register(this);
        Notices.register(this);
        TeacherLessons.register(this);
        TeacherRecords.register(this);
        ParentShell.register(this);
        ParentRecords.register(this);
        ParentStudy.register(this);
    }

    /** Sets the handler of one k12url; each feature adds its endpoints here. */
    void route(String k12url, Auth auth, Handler handler) {
        routes.put(k12url, new Route(auth, handler));
    }

    /** Sets the handler of one URL path outside the gateway (e.g. the chat server's "/im/..."); it checks its own token. */
    void path(String path, Handler handler) {
        paths.put(path, handler);
    }

    /** The handler routed so far for this k12url, or null. */
    Handler handler(String k12url) {
        Route route = routes.get(k12url);
        return route == null ? null : route.handler;
    }

    // ---- start, stop and the hooks tests read ----

    /** Starts on 127.0.0.1; port 0 takes any free port (see port()). */
    public static SchoolServer start(int port) {
        SchoolServer server = new SchoolServer();
        try {
            server.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.http.createContext("/", server::serve);
        server.http.start();
        return server;
    }

    public static void main(String[] args) throws InterruptedException {
        SchoolServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
        System.out.println("School server stand-in on " + server.baseUrl() + " (gateway " + server.baseUrl() + "gateway)");
        Thread.currentThread().join();
    }

    public void stop() {
        http.stop(0);
        Chat.stop(this);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    /** Every request so far: method, path, k12url, k12code, k12token, k12app, k12av, params (name → value), status. */
    public synchronized List<Map<String, Object>> received() {
        return new ArrayList<>(received);
    }

    /** The latest request with this k12url (or this path, e.g. "/v1/public/getLast"), or null. */
    public synchronized Map<String, Object> last(String k12url) {
        for (int i = received.size() - 1; i >= 0; i--) {
            Map<String, Object> r = received.get(i);
            if (k12url.equals(r.get("k12url")) || k12url.equals(r.get("path"))) {
                return r;
            }
        }
        return null;
    }

    public synchronized void clearReceived() {
        received.clear();
    }

    /** The verification code cloud/send_vcode last made for this mobile, or null. */
    public synchronized String lastCode(String mobile) {
        return store.codes.get(mobile);
    }

    /** login_mode of the update check: 1 makes the app's login screen ask for an SMS code. */
    public synchronized void setLoginMode(int mode) {
        store.data.getAsJsonObject("update").addProperty("login_mode", mode);
    }

    /** Forgets every issued token, so the next token-bearing call answers 403. */
    public synchronized void expireTokens() {
        store.userTokens.clear();
        store.schoolTokens.clear();
    }

    /** Back to the seed, with no tokens and an empty log. */
    public synchronized void reset() {
        store = Store.fromSeed();
        received.clear();
    }

    /** The live store; hold this server's lock (synchronized (server)) while reading or changing it. */
    public Store store() {
        return store;
    }

    // ---- HTTP ----

    private void serve(HttpExchange ex) throws IOException {
        try {
            Request r = read(ex);
            String type = "application/json; charset=utf-8";
            String body;
            int status;
            byte[] download = null;
            synchronized (this) {
                Reply reply;
                if (r.path.equals("/gateway")) {
                    reply = gateway(r);
                } else if (r.path.equals("/v1/public/getLast")) {
                    JsonObject update = store.data.getAsJsonObject("update").deepCopy();
                    if (!str(update, "url").isEmpty() && !str(update, "url").startsWith("http")) {
                        update.addProperty("url", r.base + str(update, "url"));
                    }
                    reply = ok(update);
                } else if (!str(store.data.getAsJsonObject("update"), "url").isEmpty()
                        && r.path.equals("/" + str(store.data.getAsJsonObject("update"), "url"))) {
                    // the package of the version the update check offers
                    log(r, 200);
                    type = "application/vnd.android.package-archive";
                    download = ("installable package of version " + str(store.data.getAsJsonObject("update"), "version"))
                            .getBytes(StandardCharsets.UTF_8);
                    reply = null;
                } else if (r.path.startsWith("/files/") && r.method.equals("GET") && storedFile(r.path) != null) {
                    // an uploaded file, or one of the seed's (stubs/schoolserver/files)
                    log(r, 200);
                    download = storedFile(r.path);
                    type = URLConnection.guessContentTypeFromName(r.path) != null ? URLConnection.guessContentTypeFromName(r.path) : "application/octet-stream";
                    reply = null;
                } else if (r.path.equals("/upload") || r.path.startsWith("/upload/")) {
                    // /upload/shard_upload: the teacher side uploads to User.file_up + "shard_upload".
                    reply = upload(r);
                } else if (r.path.startsWith("/entry/")) {
                    // An app of event 6: its url answers with the page to open.
                    JsonObject page = new JsonObject();
                    page.addProperty("url", r.base + "app" + r.path.substring("/entry".length()) + "/index");
                    reply = ok(page);
                } else if (paths.containsKey(r.path)) {
                    reply = paths.get(r.path).handle(r);
                } else if (r.path.startsWith("/app/") || r.path.startsWith("/mobile/") || r.path.startsWith("/home/")) {
                    reply = new Reply(200, "", null);
                    type = "text/html; charset=utf-8";
                } else {
                    reply = fail(404, "接口不存在: " + r.path);
                }
                if (reply == null) {
                    status = 200;
                    body = null;
                } else {
                    log(r, reply.status);
                    status = reply.status;
                    body = type.startsWith("text/html") ? page(r.path + (ex.getRequestURI().getQuery() == null ? "" : "?" + ex.getRequestURI().getQuery()))
                            : envelope(reply).replace("{base}", r.base);
                }
            }
            if (download != null) {
                ex.getResponseHeaders().set("Content-Type", type);
                ex.sendResponseHeaders(200, download.length);
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(download);
                }
                return;
            }
            if (status == 204) {
                ex.sendResponseHeaders(204, -1);
                return;
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            byte[] bytes = envelope(fail(500, "服务器错误: " + e)).getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(500, bytes.length);
            ex.getResponseBody().write(bytes);
        } finally {
            ex.close();
        }
    }

    private Reply gateway(Request r) {
        Route route = routes.get(r.k12url);
        if (route == null) {
            return fail(404, "接口不存在: " + r.k12url);
        }
        if (route.auth == Auth.USER && (r.account = store.userTokens.get(r.k12token)) == null
                || route.auth == Auth.SCHOOL && (r.session = store.schoolTokens.get(r.k12token)) == null) {
            return fail(403, "登录已失效，请重新登录");
        }
        return route.handler.handle(r);
    }

    private static String envelope(Reply reply) {
        JsonObject body = new JsonObject();
        body.addProperty("status", reply.status);
        body.addProperty("msg", reply.msg);
        body.add("data", reply.data == null ? JsonNull.INSTANCE : reply.data);
        return GSON.toJson(body);
    }

    private static String page(String path) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + path + "</title></head>"
                + "<body><h1>" + path + "</h1></body></html>";
    }

    private void log(Request r, int status) {
        Map<String, Object> entry = new LinkedHashMap<>();
        entry.put("method", r.method);
        entry.put("path", r.path);
        entry.put("k12url", r.k12url);
        entry.put("k12code", r.k12code);
        entry.put("k12token", r.k12token);
        entry.put("k12app", r.k12app);
        entry.put("k12av", r.k12av);
        entry.put("params", r.params);
        entry.put("status", status);
        received.add(entry);
    }

    private Request read(HttpExchange ex) throws IOException {
        Request r = new Request();
        r.method = ex.getRequestMethod();
        r.path = ex.getRequestURI().getPath();
        r.k12url = ex.getRequestHeaders().getFirst("k12url");
        if (r.k12url != null && r.k12url.startsWith("/")) {
            r.k12url = r.k12url.substring(1);
        }
        r.k12code = ex.getRequestHeaders().getFirst("k12code");
        r.k12token = ex.getRequestHeaders().getFirst("k12token");
        r.k12app = ex.getRequestHeaders().getFirst("k12app");
        r.k12av = ex.getRequestHeaders().getFirst("k12av");
        r.token = ex.getRequestHeaders().getFirst("token");
        String host = ex.getRequestHeaders().getFirst("Host");
        r.host = host != null ? host : "127.0.0.1:" + port();
        r.base = "http://" + r.host + "/";
        parseForm(ex.getRequestURI().getRawQuery(), r.params);
        byte[] body = readAll(ex.getRequestBody());
        String contentType = ex.getRequestHeaders().getFirst("Content-Type");
        if (contentType != null && contentType.startsWith("multipart/")) {
            parseMultipart(body, contentType, r);
        } else if (body.length > 0) {
            parseForm(new String(body, StandardCharsets.UTF_8), r.params);
        }
        return r;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void parseForm(String form, Map<String, String> params) throws UnsupportedEncodingException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            params.put(URLDecoder.decode(name, "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    /** Text fields by value; a file field by its file name. */
    private static void parseMultipart(byte[] body, String contentType, Request r) {
        String boundary = "--" + contentType.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("(?:^|[; ])name=\"([^\"]*)\"").matcher(split < 0 ? "" : part.substring(0, split));
            if (!name.find()) {
                continue;
            }
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(part.substring(0, split));
            String value = part.substring(split + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            boolean isFile = file.find();
            if (isFile) {
                r.files.put(name.group(1), value.getBytes(StandardCharsets.ISO_8859_1));
            }
            r.params.put(name.group(1), isFile ? file.group(1)
                    : new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
    }

    /** An uploaded file, or a seed's file (stubs/schoolserver/files/...), by its path; null if there is none. */
    private byte[] storedFile(String path) throws IOException {
        File seeded = new File(Store.seed().getAbsoluteFile().getParentFile(), path.substring(1));
        return uploaded.containsKey(path) ? uploaded.get(path) : seeded.isFile() ? Files.readAllBytes(seeded.toPath()) : null;
    }

    /** Letters and digits that start with a letter: the app reads school_token back from the data map's toString(). */
    private static String newToken() {
        return "tk" + UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * POST /upload: a multipart file (any field name) with the school token in the "token" header; answers
     * {"url", "name"}, the URL that the app then sends on; GET on that URL answers the file.
     */
    private Reply upload(Request r) {
        if (!store.schoolTokens.containsKey(r.token)) {
            return fail(403, "登录已失效，请重新登录");
        }
        for (Map.Entry<String, String> p : r.params.entrySet()) {
            if (r.files.containsKey(p.getKey())) {
                String path = "files/" + UUID.randomUUID().toString().replace("-", "") + "/" + p.getValue();
                uploaded.put("/" + path, r.files.get(p.getKey()));
                JsonObject file = new JsonObject();
                file.addProperty("url", r.base + path);
                file.addProperty("name", p.getValue());
                store.records("uploads").add(file);
                return ok(file.deepCopy());
            }
        }
        return fail(400, "没有上传文件");
    }

    // ---- sign-in ----

    /**
     * cloud/member/login_rsa (username, password). The password comes RSA-encrypted with the app's public key;
     * no private key is here, so a blob is accepted for any known account, and only a plain password is compared.
     */
    private Reply loginByPassword(Request r) {
        JsonObject account = store.account(r.param("username"));
        Reply refused = refuse(account);
        if (refused != null) {
            return refused;
        }
        String password = r.params.containsKey("password") ? r.params.get("password") : "";
        if (!isRsaBlob(password) && !password.equals(str(account, "password"))) {
            return fail(401, "密码错误");
        }
        return ok(signIn(account, r));
    }

    /** 1024-bit RSA in base64 is 172 characters; a typed password is far shorter. */
    private static boolean isRsaBlob(String password) {
        return password.length() >= 100 && password.matches("[A-Za-z0-9+/= \\r\\n]+");
    }

    private static Reply refuse(JsonObject account) {
        if (account == null) {
            return fail(401, "用户不存在");
        }
        if (account.has("locked")) {
            return fail(401, str(account, "locked"));
        }
        return null;
    }

    /** cloud/send_vcode (mobile, type): makes a 6-digit code for a registered mobile (see lastCode). */
    private Reply sendCode(Request r) {
        String mobile = r.param("mobile");
        if (store.find(store.list("accounts"), "mobile", mobile) == null) {
            return fail(404, "该手机号未注册");
        }
        store.codes.put(mobile, String.format("%06d", random.nextInt(1000000)));
        JsonObject data = new JsonObject();
        data.addProperty("mobile", mobile);
        return ok(data);
    }

    /** cloud/member/login_code (username = the mobile or user name, code). */
    private Reply loginByCode(Request r) {
        JsonObject account = store.account(r.param("username"));
        Reply refused = refuse(account);
        if (refused != null) {
            return refused;
        }
        String mobile = str(account, "mobile");
        if (!r.param("code").equals(store.codes.get(mobile))) {
            return fail(400, "验证码错误");
        }
        store.codes.remove(mobile);
        return ok(signIn(account, r));
    }

    /** Issues a cloud user token; the reply is the app's User. */
    private JsonObject signIn(JsonObject account, Request r) {
        String token = newToken();
        store.userTokens.put(token, account);
        JsonArray relations = account.getAsJsonArray("relations");
        JsonObject first = relations.size() > 0 ? relations.get(0).getAsJsonObject() : null;
        JsonObject person = first == null ? null : store.person(num(first, "user_id"));
        JsonObject user = new JsonObject();
        user.addProperty("kid", str(account, "kid"));
        user.addProperty("token", token);
        user.addProperty("username", str(account, "username"));
        user.addProperty("name", str(person, "name"));
        user.addProperty("user_id", num(person, "user_id"));
        user.addProperty("user_type", num(person, "user_type"));
        user.addProperty("mobile", str(account, "mobile"));
        user.addProperty("email", str(account, "email"));
        user.addProperty("file", r.base + "files/");
        user.addProperty("file_up", r.base + "upload/");
        JsonObject details = new JsonObject();
        details.addProperty("student_uid", first == null ? 0 : first.has("child_user_id") ? num(first, "child_user_id")
                : num(person, "user_type") == 0 ? num(person, "user_id") : 0);
        user.add("details", details);
        return user;
    }

    /** 3in1/login/index_relation: the account's relations grouped by user type (the app's RelationGetModel). */
    private Reply relationGroups(Request r) {
        JsonArray groups = new JsonArray();
        for (JsonElement e : r.account.getAsJsonArray("relations")) {
            JsonObject rel = e.getAsJsonObject();
            JsonObject person = store.person(num(rel, "user_id"));
            JsonObject group = store.find(groups, "type", num(person, "user_type"));
            if (group == null) {
                group = new JsonObject();
                group.addProperty("type", num(person, "user_type"));
                group.add("user", new JsonArray());
                groups.add(group);
            }
            JsonObject user = new JsonObject();
            user.addProperty("id", num(person, "user_id"));
            user.addProperty("name", str(person, "name"));
            user.addProperty("avatar", str(person, "avatar"));
            user.addProperty("school_code", str(store.school(), "school_code"));
            user.addProperty("school_name", str(store.school(), "school_name"));
            user.addProperty("status", num(rel, "status"));
            JsonObject child = rel.has("child_user_id") ? store.person(num(rel, "child_user_id")) : null;
            if (child != null) {
                JsonObject expand = new JsonObject();
                expand.addProperty("status", num(rel, "status"));
                expand.addProperty("aliases", str(rel, "aliases"));
                expand.addProperty("child_user_id", num(child, "user_id"));
                expand.addProperty("kid", store.kidOf(num(child, "user_id")));
                expand.addProperty("child_name", str(child, "name"));
                expand.addProperty("sex", str(child, "sex"));
                expand.addProperty("avatar", str(child, "avatar"));
                expand.addProperty("class_name", str(child.getAsJsonObject("details"), "class_name"));
                user.add("expand", expand);
            } else {
                user.add("expand", JsonNull.INSTANCE);
            }
            group.getAsJsonArray("user").add(user);
        }
        return Records.listOr(groups, "账号不存在");
    }

    /** cloud/index_relation_list: the account's relations as the app's RelationModel.ListEntity list. */
    private Reply relationList(Request r) {
        JsonArray list = new JsonArray();
        for (JsonElement e : r.account.getAsJsonArray("relations")) {
            JsonObject rel = e.getAsJsonObject();
            JsonObject person = store.person(num(rel, "user_id"));
            JsonObject child = rel.has("child_user_id") ? store.person(num(rel, "child_user_id")) : null;
            JsonObject entity = new JsonObject();
            entity.addProperty("school_name", str(store.school(), "school_name"));
            entity.addProperty("school_code", str(store.school(), "school_code"));
            entity.addProperty("status", num(rel, "status"));
            entity.addProperty("user_type", num(person, "user_type"));
            entity.addProperty("name", str(person, "name"));
            entity.addProperty("user_id", num(person, "user_id"));
            entity.addProperty("avatar", str(person, "avatar"));
            entity.addProperty("school_token", "");
            entity.addProperty("my_child", child != null ? 1 : 0);
            JsonObject childList = new JsonObject();
            childList.addProperty("status", child != null ? num(rel, "status") : 0);
            childList.addProperty("aliases", str(rel, "aliases"));
            childList.addProperty("user_id", num(child, "user_id"));
            childList.addProperty("kid", child != null ? store.kidOf(num(child, "user_id")) : "");
            childList.addProperty("name", str(child, "name"));
            childList.addProperty("sex", str(child, "sex"));
            childList.addProperty("avatar", str(child, "avatar"));
            childList.addProperty("class_name", child != null ? str(child.getAsJsonObject("details"), "class_name") : "");
            entity.add("child_list", childList);
            list.add(entity);
        }
        return Records.listOr(list, "账号不存在");
    }

    /** school/identity/login (type, user_id, school_code, child_user_id): a school token for one of the caller's relations. */
    private Reply schoolIdentity(Request r) {
        int userId = r.intParam("user_id");
        int childId = r.intParam("child_user_id");
        if (r.param("school_code").equals(str(store.school(), "school_code"))) {
            for (JsonElement e : r.account.getAsJsonArray("relations")) {
                JsonObject rel = e.getAsJsonObject();
                if (num(rel, "user_id") == userId && (childId == 0 || num(rel, "child_user_id") == childId)) {
                    Store.Session session = new Store.Session();
                    session.account = r.account;
                    session.relation = rel;
                    session.person = store.person(userId);
                    session.child = rel.has("child_user_id") ? store.person(num(rel, "child_user_id")) : null;
                    session.type = r.intParam("type");
                    String token = newToken();
                    store.schoolTokens.put(token, session);
                    JsonObject data = new JsonObject();
                    data.addProperty("school_token", token);
                    return ok(data);
                }
            }
        }
        return fail(400, "该身份不存在");
    }

    /** school_public/login_app: confirms the school token. */
    private Reply loginApp(Request r) {
        JsonObject data = new JsonObject();
        data.addProperty("user_id", num(r.session.person, "user_id"));
        data.addProperty("user_type", num(r.session.person, "user_type"));
        data.addProperty("school_code", str(store.school(), "school_code"));
        return ok(data);
    }

    /** school_public/my_info: the app's PersonalModel; a parent's details are the child's, with the parent's identity. */
    private Reply myInfo(Request r) {
        Store.Session s = r.session;
        JsonObject source = s.child != null ? s.child : s.person;
        JsonObject details = source.has("details") ? source.getAsJsonObject("details").deepCopy() : new JsonObject();
        if (s.child != null) {
            details.addProperty("identity", num(s.relation, "identity"));
            details.addProperty("mobile", str(s.account, "mobile"));
        }
        if (!details.has("name")) {
            details.addProperty("name", str(s.person, "name"));
        }
        JsonObject model = new JsonObject();
        model.addProperty("user_id", num(s.person, "user_id"));
        model.addProperty("user_type", num(s.person, "user_type"));
        model.addProperty("kid", str(s.account, "kid"));
        model.addProperty("school_code", str(store.school(), "school_code"));
        model.addProperty("school_name", str(store.school(), "school_name"));
        model.addProperty("stage", num(store.school(), "stage"));
        model.addProperty("im_url", r.base + "im");
        model.addProperty("im_server", Chat.socketUrl(this, r));
        model.addProperty("pdf_url", r.base + "pdf/");
        model.addProperty("preview_url", r.base + "preview/");
        model.addProperty("package_user", "1");  // "1": the home tab is shown (the school has the home package)
        model.add("details", details);
        return ok(model);
    }

    /** school_public/reg_jpush (registration_id, platform, type): kept in records "push". */
    private Reply registerPush(Request r) {
        JsonObject record = new JsonObject();
        record.addProperty("user_id", num(r.session.person, "user_id"));
        record.addProperty("registration_id", r.param("registration_id"));
        record.addProperty("platform", r.param("platform"));
        record.addProperty("type", r.param("type"));
        store.records("push").add(record);
        return ok(record.deepCopy());
    }

    /** school_public/logout_app: forgets the school tokens of this identity. */
    private Reply logoutApp(Request r) {
        final JsonObject relation = r.session.relation;
        store.schoolTokens.entrySet().removeIf(e -> e.getValue().relation == relation);
        return ok(new JsonObject());
    }

    /** school_public/school_info: the app's SchoolInfoModel, grades with their classes, and the caller's details. */
    private Reply schoolInfo(Request r) {
        JsonObject info = new JsonObject();
        info.addProperty("school_code", str(store.school(), "school_code"));
        info.addProperty("school_name", str(store.school(), "school_name"));
        info.addProperty("term_id", num(store.school(), "term_id"));
        info.addProperty("stage", num(store.school(), "stage"));
        info.addProperty("im_url", r.base + "im");
        info.addProperty("im_server", Chat.socketUrl(this, r));
        JsonArray grades = new JsonArray();
        for (JsonElement g : store.list("grades")) {
            JsonObject grade = g.getAsJsonObject().deepCopy();
            JsonArray classes = new JsonArray();
            for (JsonElement c : store.list("classes")) {
                if (num(c.getAsJsonObject(), "grade_id") == num(grade, "grade_id")) {
                    JsonObject item = new JsonObject();
                    item.addProperty("class_id", num(c.getAsJsonObject(), "class_id"));
                    item.addProperty("class_name", str(c.getAsJsonObject(), "class_name"));
                    classes.add(item);
                }
            }
            grade.add("class_list", classes);
            grades.add(grade);
        }
        info.add("grade_list", grades);
        info.add("activity_category", store.list("activity_category").deepCopy());
        // the student's home greets with these details
        JsonObject source = r.session.child != null ? r.session.child : r.session.person;
        info.add("details", source.has("details") ? source.getAsJsonObject("details").deepCopy() : new JsonObject());
        // the growth file's header begins with the student's number
        info.addProperty("student_no", str(source.getAsJsonObject("details"), "student_no"));
        return ok(info);
    }
}
