/*
 * Stand-in for the app's API server. The real backend can't be had: this small server on the
 * JDK's com.sun.net.httpserver, bound to 127.0.0.1, answers the paths of the app's
 * ApiConstants.Url in the JSON that the response DTOs read. It keeps in memory what the app sends
 * (accounts and their app tokens, posts with their photos and words, comments, likes, follows,
 * blocks, settings); what the app only reads (application JSON, notices, wallpapers, filters,
 * rewards) comes from stubs/api-server/data.json, where a string "enc:URL" is sent encrypted with
 * the app's own CipherUtils ("encl:URL" with its older ECB mode, which the filter DTOs decrypt) and
 * "{base}" stands for this server's URL; the filter packs that it names (/filters/NAME.zip) are the
 * zips in stubs/api-server/filters.
 *
 * Accounts keep an E-token and an ids token of their own: a sign-up or login that sends the
 * device's uuid gets them back encrypted as the app's TokenStore reads them (AES/CBC with the
 * first 16 characters of the key as key and IV, Base64: the E-token under the uuid, the ids token
 * under the E-token), and the mail requests' "verify" JSON goes both ways under the E-token.
 *
 * Start: main(port) or ApiServer.start(port); stop(). Tests may expire a token, deactivate an
 * account or make a path fail with an HTTP status, and read the last request of a path.
 */
package stub.api;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;

import jp.co.solnevan.mtl.cameran.common.android.bitmap.CipherUtils;

public class ApiServer {

    /** The port of the manifest's API_BASE_URL. */
    public static final int DEFAULT_PORT = 18080;

    /** The data file of what the app only reads. */
    public static final String DATA_FILE = "stubs/api-server/data.json";

    /** The image of every /static/ path of the data file (a 1x1 PNG). */
    static final byte[] PLACEHOLDER_PNG = java.util.Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR4nGNgYPj/HwADAgH/eL9GtQAAAABJRU5ErkJggg==");

    static final String ERR_APP_TOKEN_EXPIRE = "err.032";
    static final String ERR_APP_TOKEN_INVALID = "err.037";
    static final String ERR_UNACTIVATE = "err.045";
    static final String ERR_NOT_FOUND = "err.001";
    static final String ERR_LOGIN = "err.002";
    static final String ERR_EXISTS = "err.003";
    static final String ERR_ID_TAKEN = "err.005";

    /** One request as the server got it: its method, headers and parameters. */
    public static class Request {
        public final String method;
        public final String path;
        public final Map<String, String> headers = new HashMap<>();
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, byte[]> files = new LinkedHashMap<>();
        public String body;

        Request(String method, String path) {
            this.method = method;
            this.path = path;
        }

        public String param(String name) {
            return params.get(name);
        }

        public String header(String name) {
            return headers.get(name.toLowerCase());
        }

        int intParam(String name) {
            try {
                return Integer.parseInt(params.get(name));
            } catch (RuntimeException e) {
                return 0;
            }
        }
    }

    static class User {
        String identifier;
        String cameranId;
        String password;
        String displayName;
        String description = "";
        String email;
        String iconFile;
        String token;
        String idsToken;
        String eToken;
        String phoneNumber;
        /** the Twitter and Facebook accounts the app linked (signup or modify) */
        String twitterId;
        String facebookId;
        boolean active = true;
        int userType = 1;
        String mailMagazine = "0";
        int riddUserStatus;
        int riddEmailStatus;
        int riddQuestionnaireStatus;
        final Map<String, Integer> settings = new LinkedHashMap<>();
        final Set<String> follows = new LinkedHashSet<>();
        final Set<String> blocks = new LinkedHashSet<>();
    }

    static class Post {
        String identifier;
        String user;
        String text;
        String photo;
        int width;
        int height;
        long created;
        final Set<String> likes = new LinkedHashSet<>();
        final List<Comment> comments = new ArrayList<>();
        int views;
    }

    static class Comment {
        String identifier;
        String post;
        String user;
        String comment;
        final List<String> mentionUsers = new ArrayList<>();
        long created;
        final Set<String> likes = new LinkedHashSet<>();
    }

    static class News {
        int action;
        String from;
        String to;
        String post;
        long created;
    }

    interface Handler {
        JsonObject handle(Request request) throws ApiError;
    }

    /** An API error reply. */
    static class ApiError extends Exception {
        final String code;

        ApiError(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    private final HttpServer server;
    private final String base;
    private final JsonObject data;
    private final Map<String, Handler> handlers = new HashMap<>();

    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Set<String> expiredTokens = new LinkedHashSet<>();
    private final Map<String, String> renewedTokens = new HashMap<>();
    private final Map<String, String> deviceTokens = new HashMap<>();
    private final Map<String, Post> posts = new LinkedHashMap<>();
    private final Map<String, Comment> comments = new HashMap<>();
    private final Map<String, byte[]> photos = new HashMap<>();
    private final List<News> news = new ArrayList<>();
    private final Map<String, Integer> failures = new HashMap<>();
    private final Map<String, Request> lastRequests = new HashMap<>();
    private final List<JsonElement> logs = new ArrayList<>();
    private int nextId = 1;
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Set<String> ivrNumbers = new LinkedHashSet<>();
    private String lastSmsCode;

    private ApiServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        data = loadData();
        register();
        server.createContext("/", this::serve);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "api-stand-in");
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    /** Starts the server on 127.0.0.1 and the given port (0: a free port). */
    public static ApiServer start(int port) throws IOException {
        return new ApiServer(port);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        ApiServer running = start(port);
        System.out.println("API stand-in on " + running.getBaseUrl());
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getBaseUrl() {
        return base + "/";
    }

    // ---------------------------------------------------------------- test controls

    /** Makes requests with this app token fail with "err.037" until it is renewed. */
    public synchronized void expireToken(String token) {
        expiredTokens.add(token);
    }

    /** Makes the requests of this account fail with "err.045" until it is activated again. */
    public synchronized void deactivate(String userIdentifier) {
        users.get(userIdentifier).active = false;
    }

    /** Makes the next requests of a path fail with an HTTP status (times times). */
    public synchronized void failNext(String path, int httpStatus, int times) {
        failures.put(normalize(path), httpStatus * 1000 + times);
    }

    /** The last request of a path, or null. */
    public synchronized Request lastRequest(String path) {
        return lastRequests.get(normalize(path));
    }

    /** Sets one field of a data-file reply (e.g. the server's app version), for the tests. */
    public synchronized void setDataField(String path, String name, String value) {
        data.getAsJsonObject(normalize(path)).addProperty(name, value);
    }

    /** Sets one field of a data-file reply to a JSON value (an object, a list), for the tests. */
    public synchronized void setDataJson(String path, String name, String json) {
        data.getAsJsonObject(normalize(path)).add(name, JsonParser.parseString(json));
    }

    /** The code of the last SMS that the stand-in "sent" (what the phone would show). */
    public synchronized String lastSmsCode() {
        return lastSmsCode;
    }

    /** The current app token of an account. */
    public synchronized String tokenOf(String userIdentifier) {
        return users.get(userIdentifier).token;
    }

    // ---------------------------------------------------------------- HTTP

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String path = normalize(exchange.getRequestURI().getPath());
            Request request = new Request(exchange.getRequestMethod(), path);
            exchange.getRequestHeaders().forEach((k, v) -> request.headers.put(k.toLowerCase(), v.isEmpty() ? "" : v.get(0)));
            readParams(exchange, request);
            byte[] photo = null;
            int status = 200;
            String reply;
            synchronized (this) {
                lastRequests.put(path, request);
                Integer failure = failures.get(path);
                if (failure != null) {
                    status = failure / 1000;
                    if (failure % 1000 <= 1) {
                        failures.remove(path);
                    } else {
                        failures.put(path, failure - 1);
                    }
                }
                if (status != 200) {
                    reply = "{}";
                } else if (path.startsWith("/static/")) {
                    photo = PLACEHOLDER_PNG;
                    reply = null;
                } else if (path.startsWith("/filters/") && path.endsWith(".zip")) {
                    // a filter pack, from the filters folder beside the data file
                    File dir = new File(new File(System.getProperty("api.server.data", DATA_FILE)).getParentFile(), "filters");
                    File pack = new File(dir, new File(path).getName());
                    photo = pack.isFile() ? Files.readAllBytes(pack.toPath()) : null;
                    reply = null;
                    status = photo == null ? 404 : 200;
                } else if (path.startsWith("/photos/")) {
                    photo = photos.get(path.substring("/photos/".length()));
                    reply = null;
                    status = photo == null ? 404 : 200;
                } else {
                    reply = answer(request);
                    if (reply == null) {
                        status = 404;
                        reply = "{}";
                    }
                }
            }
            byte[] bytes = photo != null ? photo : (reply == null ? new byte[0] : reply.getBytes(StandardCharsets.UTF_8));
            exchange.getResponseHeaders().set("Content-Type", photo == null ? "application/json; charset=UTF-8"
                    : photo == PLACEHOLDER_PNG ? "image/png" : path.endsWith(".zip") ? "application/zip" : "image/jpeg");
            exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            if (bytes.length > 0) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    private String answer(Request request) {
        Handler handler = handlers.get(request.path);
        JsonObject reply;
        if (handler != null) {
            try {
                reply = handler.handle(request);
                if (!reply.has("status")) {
                    reply.addProperty("status", "1");
                }
            } catch (ApiError e) {
                reply = new JsonObject();
                reply.addProperty("status", "0");
                JsonObject error = new JsonObject();
                error.addProperty("code", e.code);
                error.addProperty("message", e.getMessage());
                error.addProperty("desc", e.getMessage());
                reply.add("error", error);
            }
            return reply.toString();
        }
        JsonElement fixed = data.get(request.path);
        if (fixed != null) {
            return resolve(fixed.deepCopy()).toString();
        }
        if (request.path.startsWith("/sds-api")) {
            return "{\"status\":\"1\"}";
        }
        return null;
    }

    static String normalize(String path) {
        while (path.length() > 1 && path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        return path;
    }

    private static void readParams(HttpExchange exchange, Request request) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            parseForm(query, request.params);
        }
        byte[] body = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (body.length == 0 || type == null) {
            return;
        }
        if (type.startsWith("multipart/form-data")) {
            parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), request);
        } else if (type.startsWith("application/json")) {
            request.body = new String(body, StandardCharsets.UTF_8);
        } else {
            parseForm(new String(body, StandardCharsets.UTF_8), request.params);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        int n;
        while ((n = in.read(b)) > 0) {
            out.write(b, 0, n);
        }
        return out.toByteArray();
    }

    private static void parseForm(String form, Map<String, String> params) {
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            params.put(key, value);
        }
    }

    private static void parseMultipart(byte[] body, String boundary, Request request) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2;
            int next = indexOf(body, delimiter, start);
            if (next < 0) {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            int contentStart = headerEnd + 4;
            int contentEnd = next - 2;
            String name = between(headers, "name=\"", "\"");
            byte[] content = java.util.Arrays.copyOfRange(body, contentStart, Math.max(contentStart, contentEnd));
            if (headers.contains("filename=\"")) {
                request.files.put(name, content);
                request.params.put(name, between(headers, "filename=\"", "\""));
            } else {
                request.params.put(name, new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String between(String s, String from, String to) {
        int a = s.indexOf(from);
        if (a < 0) {
            return null;
        }
        a += from.length();
        return s.substring(a, s.indexOf(to, a));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    // ---------------------------------------------------------------- data file

    private JsonObject loadData() throws IOException {
        File file = new File(System.getProperty("api.server.data", DATA_FILE));
        if (!file.isFile()) {
            return new JsonObject();
        }
        return JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** Puts this server's URL for "{base}" and encrypts "enc:" strings. */
    private JsonElement resolve(JsonElement e) {
        if (e.isJsonObject()) {
            JsonObject o = e.getAsJsonObject();
            for (String key : new ArrayList<>(o.keySet())) {
                o.add(key, resolve(o.get(key)));
            }
        } else if (e.isJsonArray()) {
            JsonArray a = e.getAsJsonArray();
            for (int i = 0; i < a.size(); i++) {
                a.set(i, resolve(a.get(i)));
            }
        } else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            String s = e.getAsString().replace("{base}", base);
            if (s.startsWith("enc:")) {
                s = CipherUtils.encrypt(s.substring(4));
            }
            if (s.startsWith("encl:")) {
                s = CipherUtils.encryptLegacy(s.substring(5));
            }
            return new JsonPrimitive(s);
        }
        return e;
    }

    // ---------------------------------------------------------------- state helpers

    private String newId(String prefix) {
        return prefix + (nextId++);
    }

    private static String now(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
    }

    /** The account of the request's app token; checks the token's state. */
    private User auth(Request request) throws ApiError {
        String token = request.param("token");
        if (token == null || !tokens.containsKey(token)) {
            throw new ApiError(ERR_APP_TOKEN_EXPIRE, "app token is not valid");
        }
        if (expiredTokens.contains(token)) {
            throw new ApiError(ERR_APP_TOKEN_INVALID, "app token has expired");
        }
        User user = users.get(tokens.get(token));
        if (!user.active) {
            throw new ApiError(ERR_UNACTIVATE, "account is not active");
        }
        return user;
    }

    private User userOrNull(Request request) {
        String token = request.param("token");
        String id = token == null ? null : tokens.get(token);
        return id == null ? null : users.get(id);
    }

    private User user(String identifier) throws ApiError {
        User user = identifier == null ? null : users.get(identifier);
        if (user == null) {
            throw new ApiError(ERR_NOT_FOUND, "no such user");
        }
        return user;
    }

    private Post post(String identifier) throws ApiError {
        Post post = identifier == null ? null : posts.get(identifier);
        if (post == null) {
            throw new ApiError(ERR_NOT_FOUND, "no such post");
        }
        return post;
    }

    /** Address books sent to /friends/add, by the hash of their owner's phone number. */
    private final Map<String, Set<String>> contactHashes = new HashMap<>();

    private static String sha256(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : java.security.MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private void issueToken(User user) {
        if (user.token != null) {
            tokens.remove(user.token);
        }
        user.token = UUID.randomUUID().toString();
        tokens.put(user.token, user.identifier);
    }

    private User createUser(Request r) {
        User user = new User();
        user.identifier = newId("");
        user.cameranId = r.param("cameranId") != null ? r.param("cameranId") : user.identifier;
        user.password = r.param("cameranPassword") != null ? r.param("cameranPassword") : r.param("password");
        user.displayName = r.param("displayName") != null ? r.param("displayName") : user.cameranId;
        user.email = r.param("email");
        user.phoneNumber = r.param("phoneNumber");
        user.twitterId = r.param("twitterId");
        user.facebookId = r.param("facebookId");
        user.idsToken = UUID.randomUUID().toString();
        user.eToken = UUID.randomUUID().toString();
        if (r.files.containsKey("iconFile")) {
            String id = newId("i") + ".jpg";
            photos.put(id, r.files.get("iconFile"));
            user.iconFile = base + "/photos/" + id;
        }
        user.settings.put("pushFollowType", 1);
        user.settings.put("pushLikeType", 1);
        user.settings.put("pushFriendType", 1);
        user.settings.put("pushCommentType", 1);
        user.settings.put("openCameranIdType", 1);
        users.put(user.identifier, user);
        issueToken(user);
        return user;
    }

    /** The reply of a sign-up or login, with the tokens encrypted for the device when it sent its uuid. */
    private JsonObject loginReply(User user, Request r) {
        JsonObject o = loginReply(user);
        String uuid = r.param("uuid");
        if (uuid != null && uuid.length() >= 16) {
            o.addProperty("emergencyToken", tokenCipher(true, "e," + user.eToken, uuid));
            o.addProperty("idsToken", tokenCipher(true, "i," + user.idsToken, user.eToken));
        }
        return o;
    }

    /** AES/CBC/PKCS5Padding with the key's first 16 characters as key and IV, Base64 text (the app's TokenCipher). */
    static String tokenCipher(boolean encrypt, String text, String key) {
        try {
            byte[] k = key.substring(0, 16).getBytes(StandardCharsets.UTF_8);
            javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(encrypt ? javax.crypto.Cipher.ENCRYPT_MODE : javax.crypto.Cipher.DECRYPT_MODE,
                    new javax.crypto.spec.SecretKeySpec(k, "AES"), new javax.crypto.spec.IvParameterSpec(k));
            if (encrypt) {
                return java.util.Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
            }
            return new String(cipher.doFinal(java.util.Base64.getMimeDecoder().decode(text)), StandardCharsets.UTF_8);
        } catch (java.security.GeneralSecurityException | RuntimeException e) {
            return null;
        }
    }

    /** The "verify" JSON of a mail request, decrypted with the account's E-token (empty when it can't be read). */
    private JsonObject verify(User user, Request r) {
        String text = user == null || r.param("verify") == null ? null : tokenCipher(false, r.param("verify"), user.eToken);
        try {
            return text == null ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    private JsonObject loginReply(User user) {
        JsonObject o = new JsonObject();
        o.addProperty("token", user.token);
        o.addProperty("identifier", user.identifier);
        o.addProperty("userId", user.cameranId);
        o.addProperty("idsToken", user.idsToken);
        o.addProperty("description", user.description);
        o.addProperty("iconFile", user.iconFile);
        o.addProperty("email", user.email);
        return o;
    }

    private JsonObject account(User user, User viewer) {
        JsonObject o = new JsonObject();
        o.addProperty("identifier", user.identifier);
        o.addProperty("cameranId", user.cameranId);
        o.addProperty("displayName", user.displayName);
        o.addProperty("description", user.description);
        o.addProperty("iconFile", user.iconFile);
        o.addProperty("iconFileFullsize", user.iconFile);
        o.addProperty("userType", user.userType);
        o.addProperty("follow", String.valueOf(viewer != null && viewer.follows.contains(user.identifier)));
        o.addProperty("block", String.valueOf(viewer != null && viewer.blocks.contains(user.identifier)));
        o.addProperty("followsCount", user.follows.size());
        o.addProperty("followerCount", followers(user).size());
        int photosCount = 0;
        int likePhotosCount = 0;
        for (Post p : posts.values()) {
            photosCount += p.user.equals(user.identifier) ? 1 : 0;
            likePhotosCount += p.likes.contains(user.identifier) ? 1 : 0;
        }
        o.addProperty("photosCount", photosCount);
        o.addProperty("likePhotosCount", likePhotosCount);
        return o;
    }

    private List<User> followers(User user) {
        List<User> result = new ArrayList<>();
        for (User u : users.values()) {
            if (u.follows.contains(user.identifier)) {
                result.add(u);
            }
        }
        return result;
    }

    private JsonObject postJson(Post p, User viewer) {
        JsonObject o = new JsonObject();
        o.addProperty("identifier", p.identifier);
        o.addProperty("created", now(p.created));
        JsonArray photoList = new JsonArray();
        photoList.add(base + "/photos/" + p.photo);
        o.add("photos", photoList);
        o.add("user", account(users.get(p.user), viewer));
        o.addProperty("text", p.text);
        o.addProperty("mentionText", p.text);
        o.add("mentionUsers", new JsonArray());
        o.addProperty("likeCount", p.likes.size());
        o.addProperty("commentsCount", p.comments.size());
        o.addProperty("viewCount", p.views);
        o.addProperty("myLike", String.valueOf(viewer != null && p.likes.contains(viewer.identifier)));
        o.addProperty("postWidth", p.width);
        o.addProperty("postHeight", p.height);
        o.addProperty("shareURL", base + "/p/" + p.identifier);
        return o;
    }

    private JsonArray postList(List<Post> list, User viewer, String after, int max) {
        List<Post> sorted = new ArrayList<>(list);
        Collections.reverse(sorted);
        JsonArray a = new JsonArray();
        boolean skipping = after != null && !"0".equals(after) && posts.containsKey(after);
        for (Post p : sorted) {
            if (skipping) {
                skipping = !p.identifier.equals(after);
                continue;
            }
            if (viewer != null && viewer.blocks.contains(p.user)) {
                continue;
            }
            a.add(postJson(p, viewer));
            if (a.size() >= max) {
                break;
            }
        }
        return a;
    }

    private JsonObject commentJson(Comment c, User viewer) {
        JsonObject o = new JsonObject();
        o.addProperty("identifier", c.identifier);
        o.addProperty("comment", c.comment);
        // the mentioned users, by whose names the app replaces the comment's mention tags
        JsonArray mentions = new JsonArray();
        for (String id : c.mentionUsers) {
            User u = users.get(id);
            if (u != null) {
                JsonObject m = new JsonObject();
                m.addProperty("identifier", u.identifier);
                m.addProperty("displayName", u.displayName);
                m.addProperty("textViewDisplayName", u.displayName);
                m.addProperty("editTextDisplayName", u.displayName);
                mentions.add(m);
            }
        }
        o.add("mentionUsers", mentions);
        o.add("user", account(users.get(c.user), viewer));
        o.addProperty("myLike", String.valueOf(viewer != null && c.likes.contains(viewer.identifier)));
        o.addProperty("likeCount", c.likes.size());
        o.addProperty("created", now(c.created));
        return o;
    }

    /** action as the news list reads it: 0 follow, 12 like, 13 comment. */
    private void addNews(int action, User from, String to, String post) {
        if (from.identifier.equals(to)) {
            return;
        }
        News n = new News();
        n.action = action;
        n.from = from.identifier;
        n.to = to;
        n.post = post;
        n.created = System.currentTimeMillis();
        news.add(n);
    }

    private static JsonObject ok() {
        return new JsonObject();
    }

    private static JsonObject with(String key, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(key, value);
        return o;
    }

    // ---------------------------------------------------------------- paths

    private void on(String path, Handler handler) {
        handlers.put(normalize(path), handler);
    }

    private void register() {
        // --- device login (the app's own, non-SNS APIs)
        Handler deviceLogin = r -> {
            String uuid = r.param("uuid");
            String token = deviceTokens.computeIfAbsent(uuid == null ? "" : uuid, k -> UUID.randomUUID().toString());
            JsonObject o = ok();
            o.addProperty("token", token);
            return o;
        };
        on("/users/loginA/v1", deviceLogin);
        on("/users/signupA/v1", deviceLogin);

        // --- app token
        on("/apptoken/renew/v1", r -> {
            User user = tokenOwner(r.param("idsToken"), r.param("userIdentifier"));
            String old = user.token;
            issueToken(user);
            expiredTokens.remove(old);
            renewedTokens.put(user.token, old);
            JsonObject o = ok();
            o.addProperty("newAppToken", user.token);
            return o;
        });
        on("/apptoken/complete/v1", r -> {
            renewedTokens.remove(r.param("appToken"));
            return ok();
        });
        on("/apptoken/redistribution/v1", r -> {
            User user = users.get(r.param("userIdentifier"));
            if (user == null) {
                throw new ApiError(ERR_NOT_FOUND, "no such user");
            }
            JsonObject o = ok();
            o.addProperty("token", user.token);
            return o;
        });

        // --- accounts
        on("/accounts/signup/v1", r -> {
            String cameranId = r.param("cameranId");
            if (cameranId != null) {
                for (User u : users.values()) {
                    if (cameranId.equals(u.cameranId)) {
                        throw new ApiError(ERR_EXISTS, "the id is taken");
                    }
                }
            }
            User user = createUser(r);
            JsonObject o = loginReply(user, r);
            if (!o.has("emergencyToken")) {
                o.addProperty("emergencyToken", UUID.randomUUID().toString());
            }
            return o;
        });
        on("/accounts/activate/v1", r -> {
            String id = tokens.get(r.param("token"));
            if (id == null) {
                throw new ApiError(ERR_APP_TOKEN_EXPIRE, "app token is not valid");
            }
            users.get(id).active = true;
            return ok();
        });
        on("/accounts/uniqueCheck/v1", r -> {
            String cameranId = r.param("cameranId");
            for (User u : users.values()) {
                if (cameranId != null && cameranId.equals(u.cameranId)) {
                    throw new ApiError(ERR_EXISTS, "the id is taken");
                }
            }
            return ok();
        });
        on("/accounts/idCheck/v1", handlers.get("/accounts/uniqueCheck/v1"));
        on("/accounts/modify/v1", r -> {
            User user = auth(r);
            if (r.param("displayName") != null) {
                user.displayName = r.param("displayName");
            }
            if (r.param("description") != null) {
                user.description = r.param("description");
            }
            if (r.param("cameranId") != null) {
                user.cameranId = r.param("cameranId");
            }
            if (r.param("cameranPassword") != null) {
                user.password = r.param("cameranPassword");
            }
            if (r.param("twitterId") != null) {
                user.twitterId = r.param("twitterId");
            }
            if (r.param("facebookId") != null) {
                user.facebookId = r.param("facebookId");
            }
            if (r.files.containsKey("iconFile")) {
                String id = newId("i") + ".jpg";
                photos.put(id, r.files.get("iconFile"));
                user.iconFile = base + "/photos/" + id;
            }
            return ok();
        });
        on("/accounts/get/v2", r -> {
            User viewer = auth(r);
            return with("account", account(user(r.param("id") != null ? r.param("id") : viewer.identifier), viewer));
        });
        on("/accounts/startup/v1", r -> {
            auth(r);
            return ok();
        });
        on("/accounts/reflesh/v1", r -> {
            User user = auth(r);
            users.remove(user.identifier);
            tokens.remove(user.token);
            posts.values().removeIf(p -> p.user.equals(user.identifier));
            return ok();
        });
        on("/accounts/getLinkid/v1", r -> {
            User user = auth(r);
            JsonObject o = ok();
            o.addProperty("displayName", user.displayName);
            o.addProperty("cameranId", user.cameranId);
            o.addProperty("twitterId", user.twitterId);
            o.addProperty("facebookId", user.facebookId);
            return o;
        });
        Handler release = r -> {
            auth(r);
            return ok();
        };
        on("/accounts/releaseFacebook/v1", release);
        on("/accounts/releaseTwitter/v1", release);
        on("/users/logout/v1", r -> {
            User user = auth(r);
            tokens.remove(user.token);
            user.token = null;
            return ok();
        });
        on("/verifyEmails/emailLogin/v1", r -> {
            String login = r.param("email");
            for (User u : users.values()) {
                if (login != null && (login.equals(u.email) || login.equals(u.cameranId))
                        && u.password != null && u.password.equals(r.param("password"))) {
                    issueToken(u);
                    return loginReply(u, r);
                }
            }
            throw new ApiError(ERR_LOGIN, "mail address or password is wrong");
        });
        Handler socialLogin = r -> {
            for (User u : users.values()) {
                if (u.phoneNumber != null && u.phoneNumber.equals(r.param("phoneNumber"))) {
                    issueToken(u);
                    return loginReply(u, r);
                }
            }
            throw new ApiError(ERR_LOGIN, "no account is linked");
        };
        on("/snsLogins/auth/facebook/v1", socialLogin);
        on("/snsLogins/auth/twitter/v1", socialLogin);
        on("/verifyEmails/getStatus/v1", r -> {
            User user = auth(r);
            JsonObject verify = new JsonObject();
            verify.addProperty("username", user.email);
            JsonObject o = ok();
            o.addProperty("verify", tokenCipher(true, verify.toString(), user.eToken));
            return o;
        });
        Handler mailDone = r -> {
            User user = userOrNull(r);
            if (user != null && r.param("email") != null) {
                user.email = r.param("email");
            }
            JsonObject o = ok();
            o.addProperty("result", "true");
            return o;
        };
        on("/verifyEmails/checkYourMail/v1", mailDone);
        on("/verifyEmails/auth/v1", r -> {
            // the account's own address (or ID) and password, asked again before a change
            User user = auth(r);
            JsonObject verify = verify(user, r);
            String name = verify.has("username") ? verify.get("username").getAsString() : "";
            String password = verify.has("password") ? verify.get("password").getAsString() : "";
            if (!(name.equals(user.email) || name.equals(user.cameranId)) || !password.equals(user.password)) {
                throw new ApiError(ERR_LOGIN, "mail address or password is wrong");
            }
            JsonObject o = ok();
            o.addProperty("result", "true");
            return o;
        });
        on("/verifyEmails/changeEmail/v1", mailDone);
        on("/verifyEmails/resetPassword/v1", mailDone);
        on("/verifyEmails/editYourPassword/v1", r -> {
            User user = auth(r);
            JsonObject verify = verify(user, r);
            if (!verify.has("password")) {
                throw new ApiError(ERR_LOGIN, "verify can't be read");
            }
            user.password = verify.get("password").getAsString();
            JsonObject o = ok();
            o.addProperty("result", "true");
            return o;
        });
        on("/sms/send", r -> {
            String authKey = UUID.randomUUID().toString();
            lastSmsCode = String.format("%04d", new java.util.Random().nextInt(10000));
            smsCodes.put(authKey, lastSmsCode);
            JsonObject o = ok();
            o.addProperty("authKey", authKey);
            return o;
        });
        on("/sms/auth", r -> {
            String code = smsCodes.get(r.param("authKey"));
            if (code == null || !code.equals(r.param("authCode"))) {
                throw new ApiError(ERR_LOGIN, "the code is wrong");
            }
            return ok();
        });
        on("/sms/status", r -> ok());
        on("/ivr/number", r -> {
            ivrNumbers.add(r.param("number"));
            JsonObject o = ok();
            o.addProperty("number", "0000000000");
            return o;
        });
        on("/ivr/auth", r -> {
            // the number "called" the stand-in's line once it has asked for it
            if (!ivrNumbers.contains(r.param("number"))) {
                throw new ApiError(ERR_LOGIN, "no call from the number");
            }
            return ok();
        });
        on("/userMetaInfo/v1", r -> {
            auth(r);
            return ok();
        });

        // --- settings
        on("/settings/get/v1", r -> {
            User user = auth(r);
            JsonObject s = new JsonObject();
            user.settings.forEach(s::addProperty);
            s.addProperty("cameranId", user.cameranId);
            return with("settings", s);
        });
        on("/settings/update/v2", r -> {
            User user = auth(r);
            for (String key : new ArrayList<>(user.settings.keySet())) {
                if (r.param(key) != null) {
                    user.settings.put(key, r.intParam(key));
                }
            }
            String cameranId = r.param("cameranId");
            if (cameranId != null) {
                for (User u : users.values()) {
                    if (u != user && cameranId.equals(u.cameranId)) {
                        throw new ApiError(ERR_ID_TAKEN, "the id is taken");
                    }
                }
                user.cameranId = cameranId;
            }
            return ok();
        });
        on("/devices/settingsA/v1", r -> ok());

        // --- timelines and posts
        on("/timelines/post/v2", r -> {
            User user = auth(r);
            if (!r.files.containsKey("photo")) {
                throw new ApiError("err.010", "no photo");
            }
            Post p = new Post();
            p.identifier = newId("p");
            p.user = user.identifier;
            p.text = r.param("text") != null ? r.param("text") : "";
            p.photo = p.identifier + ".jpg";
            p.width = r.intParam("photoWidth");
            p.height = r.intParam("photoHeight");
            p.created = System.currentTimeMillis();
            photos.put(p.photo, r.files.get("photo"));
            posts.put(p.identifier, p);
            JsonObject o = ok();
            o.addProperty("url", base + "/p/" + p.identifier);
            o.addProperty("imageUrl", base + "/photos/" + p.photo);
            return o;
        });
        on("/timelines/post/v1", r -> {
            User user = auth(r);
            Post p = post(r.param("postIdentifier"));
            if (!p.user.equals(user.identifier)) {
                throw new ApiError("err.011", "not your post");
            }
            posts.remove(p.identifier);
            return ok();
        });
        on("/timelines/feeds/v2", r -> {
            User viewer = auth(r);
            List<Post> list = new ArrayList<>();
            for (Post p : posts.values()) {
                if (p.user.equals(viewer.identifier) || viewer.follows.contains(p.user)) {
                    list.add(p);
                }
            }
            return with("posts", postList(list, viewer, r.param("identifier"), 10));
        });
        on("/timelines/getUserFeed/v2", r -> {
            User viewer = auth(r);
            User owner = user(r.param("id"));
            List<Post> list = new ArrayList<>();
            for (Post p : posts.values()) {
                if (p.user.equals(owner.identifier)) {
                    list.add(p);
                }
            }
            return with("userFeed", postList(list, viewer, r.param("identifier"), 10));
        });
        on("/timelines/feed/v2", r -> {
            User viewer = auth(r);
            Post p = post(r.param("identifier"));
            p.views++;
            JsonArray a = new JsonArray();
            a.add(postJson(p, viewer));
            return with("posts", a);
        });
        on("/trends/getPopularPosts/v2", r -> {
            User viewer = userOrNull(r);
            List<Post> list = new ArrayList<>(posts.values());
            list.sort((a, b) -> Integer.compare(a.likes.size(), b.likes.size()));
            return with("popularPosts", postList(list, viewer, null, 30));
        });
        on("/trends/getNewPosts/v2", r -> with("newPosts", postList(new ArrayList<>(posts.values()), userOrNull(r), r.param("identifier"), 30)));
        on("/likes/getLikePosts/v2", r -> {
            User viewer = auth(r);
            List<Post> list = new ArrayList<>();
            for (Post p : posts.values()) {
                if (p.likes.contains(viewer.identifier)) {
                    list.add(p);
                }
            }
            return with("likePosts", postList(list, viewer, r.param("identifier"), 30));
        });
        on("/hashtags/getPosts/v1", r -> {
            String tag = "#" + r.param("hashtag");
            List<Post> list = new ArrayList<>();
            for (Post p : posts.values()) {
                if (p.text.contains(tag)) {
                    list.add(p);
                }
            }
            JsonObject o = with("photos", postList(list, userOrNull(r), r.param("lastPostIdentifier"), 30));
            o.addProperty("hashtag", r.param("hashtag"));
            return o;
        });
        on("/report/v1", r -> {
            auth(r);
            post(r.param("postIdentifier"));
            return ok();
        });
        on("/posts/image/v1", r -> {
            String id = newId("s") + ".jpg";
            if (r.files.containsKey("photo")) {
                photos.put(id, r.files.get("photo"));
            }
            JsonObject o = ok();
            o.addProperty("url", base + "/s/" + id);
            o.addProperty("imageUrl", base + "/photos/" + id);
            return o;
        });

        // --- comments
        on("/comments/get/v2", r -> {
            User viewer = auth(r);
            Post p = post(r.param("id"));
            JsonArray a = new JsonArray();
            for (Comment c : p.comments) {
                a.add(commentJson(c, viewer));
            }
            return with("comments", a);
        });
        on("/comments/add/v2", r -> {
            User user = auth(r);
            Post p = post(r.param("postIdentifier"));
            Comment c = new Comment();
            c.identifier = newId("c");
            c.post = p.identifier;
            c.user = user.identifier;
            c.comment = r.param("comment");
            // mentionUserIds: {"mentionUsers":[{"identifier":ID}, ...]}
            if (r.param("mentionUserIds") != null) {
                for (JsonElement m : JsonParser.parseString(r.param("mentionUserIds")).getAsJsonObject().getAsJsonArray("mentionUsers")) {
                    c.mentionUsers.add(m.getAsJsonObject().get("identifier").getAsString());
                }
            }
            c.created = System.currentTimeMillis();
            p.comments.add(c);
            comments.put(c.identifier, c);
            addNews(13, user, p.user, p.identifier);
            return ok();
        });
        on("/comments/delete/v1", r -> {
            User user = auth(r);
            Comment c = comments.get(r.param("commentIdentifier"));
            if (c == null) {
                throw new ApiError(ERR_NOT_FOUND, "no such comment");
            }
            Post p = posts.get(c.post);
            if (!c.user.equals(user.identifier) && (p == null || !p.user.equals(user.identifier))) {
                throw new ApiError("err.011", "not your comment");
            }
            comments.remove(c.identifier);
            if (p != null) {
                p.comments.remove(c);
            }
            return ok();
        });
        on("/report/comment/v1", r -> {
            auth(r);
            return ok();
        });
        on("/comments/getUsers/v1", r -> {
            User viewer = auth(r);
            Post p = post(r.param("postIdentifier"));
            Set<String> ids = new LinkedHashSet<>();
            p.comments.forEach(c -> ids.add(c.user));
            return with("comments", accounts(ids, viewer));
        });
        on("/mentions/get/v1", r -> {
            User viewer = auth(r);
            JsonArray a = new JsonArray();
            String word = r.param("searchWord");
            for (String id : viewer.follows) {
                User u = users.get(id);
                if (u != null && (word == null || u.displayName.contains(word))) {
                    JsonObject o = new JsonObject();
                    o.addProperty("identifier", u.identifier);
                    o.addProperty("displayName", u.displayName);
                    o.addProperty("editTextDisplayName", u.displayName);
                    a.add(o);
                }
            }
            JsonObject o = with("mentionUserDtoList", a);
            o.addProperty("searchText", word);
            return o;
        });

        // --- likes
        on("/likes/add/v1", r -> like(r, true));
        on("/likes/delete/v1", r -> like(r, false));
        on("/likes/get/v1", r -> {
            User viewer = auth(r);
            return with("likes", accounts(post(r.param("postIdentifier")).likes, viewer));
        });
        on("/likes/getCommentLikes/v1", r -> {
            User viewer = auth(r);
            Comment c = comments.get(r.param("commentIdentifier"));
            if (c == null) {
                throw new ApiError(ERR_NOT_FOUND, "no such comment");
            }
            return with("likes", accounts(c.likes, viewer));
        });

        // --- follows and blocks
        on("/follows/follow/v2", r -> {
            User user = auth(r);
            User target = user(r.param("userIdentifier"));
            boolean first = user.follows.isEmpty();
            if (r.intParam("follow") == 1) {
                if (target.blocks.contains(user.identifier)) {
                    throw new ApiError("err.079", "blocked");
                }
                user.follows.add(target.identifier);
                addNews(0, user, target.identifier, null);
            } else {
                user.follows.remove(target.identifier);
                first = false;
            }
            JsonObject follows = new JsonObject();
            follows.addProperty("result", String.valueOf(user.follows.contains(target.identifier)));
            follows.addProperty("count", followers(target).size());
            follows.addProperty("userType", target.userType);
            JsonObject meta = new JsonObject();
            meta.addProperty("firstFollow", String.valueOf(first));
            JsonObject o = with("follows", follows);
            o.add("metaInfo", meta);
            return o;
        });
        on("/follows/bulkFollow/v1", r -> {
            User user = auth(r);
            String ids = r.param("userIdentifiers");
            if (ids != null) {
                for (String id : ids.split(",")) {
                    if (users.containsKey(id.trim())) {
                        user.follows.add(id.trim());
                    }
                }
            }
            return ok();
        });
        on("/follows/getUsers/v1", r -> {
            User viewer = auth(r);
            User owner = user(r.param("id") != null ? r.param("id") : viewer.identifier);
            Set<String> ids = new LinkedHashSet<>();
            if (r.intParam("mode") == 1) {
                followers(owner).forEach(u -> ids.add(u.identifier));
            } else {
                ids.addAll(owner.follows);
            }
            return with("users", accounts(ids, viewer));
        });
        on("/follows/getCandidateList/v1", r -> {
            User viewer = auth(r);
            Set<String> ids = new LinkedHashSet<>();
            for (User u : users.values()) {
                if (!u.identifier.equals(viewer.identifier) && !viewer.follows.contains(u.identifier)) {
                    ids.add(u.identifier);
                }
            }
            return with("candidates", accounts(ids, viewer));
        });
        on("/friends/suggestion/v1", r -> {
            User viewer = auth(r);
            Set<String> ids = new LinkedHashSet<>();
            for (User u : users.values()) {
                if (!u.identifier.equals(viewer.identifier) && !viewer.follows.contains(u.identifier)) {
                    ids.add(u.identifier);
                }
            }
            return with("friendsSuggestionList", accounts(ids, viewer));
        });
        Handler findByName = r -> {
            User viewer = auth(r);
            String name = r.param("displayName");
            Set<String> ids = new LinkedHashSet<>();
            for (User u : users.values()) {
                if (name != null && (u.displayName.contains(name) || name.equals(u.cameranId))) {
                    ids.add(u.identifier);
                }
            }
            JsonArray friends = accounts(ids, viewer);
            friends.forEach(f -> f.getAsJsonObject().addProperty("cameranUser", "true"));
            return with("friends", friends);
        };
        on("/friends/findByDisplayName/v1", findByName);
        on("/friends/findByPhoneNumber/v1", r -> {
            // users whose phone number (its digits, SHA-256) is among the hashes the viewer's address book sent
            User viewer = auth(r);
            Set<String> book = viewer.phoneNumber == null ? null : contactHashes.get(sha256(viewer.phoneNumber.replaceAll("\\D", "")));
            Set<String> ids = new LinkedHashSet<>();
            for (User u : users.values()) {
                if (u.phoneNumber != null && book != null && book.contains(sha256(u.phoneNumber.replaceAll("\\D", "")))) {
                    ids.add(u.identifier);
                }
            }
            // each match with the hash of its number that the address book sent, by which the app knows the contact
            JsonArray friends = accounts(ids, viewer);
            for (JsonElement f : friends) {
                String phone = users.get(f.getAsJsonObject().get("identifier").getAsString()).phoneNumber;
                f.getAsJsonObject().addProperty("phoneNumber", sha256(phone.replaceAll("\\D", "")));
                f.getAsJsonObject().addProperty("cameranUser", "true");
            }
            return with("friends", friends);
        });
        // the stand-in sees no Twitter or Facebook friendships: every other user who linked an account there counts as a friend
        on("/friends/findByTwitterId/v1", r -> snsFriends(auth(r), u -> u.twitterId));
        on("/friends/findByFacebookId/v1", r -> snsFriends(auth(r), u -> u.facebookId));
        on("/friends/add/v1", r -> {
            // sent without a token: the address book's hashes are kept under the sender's own number's hash
            if (r.param("myPhoneNumber") != null && r.param("friendsPhoneNumber") != null) {
                contactHashes.computeIfAbsent(r.param("myPhoneNumber"), k -> new LinkedHashSet<>())
                        .addAll(Arrays.asList(r.param("friendsPhoneNumber").split(",")));
            }
            return ok();
        });
        on("/blocks/add/v1", r -> block(r, true));
        on("/blocks/delete/v1", r -> block(r, false));

        // --- news
        on("/news/getNotifications/v4", r -> {
            User viewer = auth(r);
            int viewType = r.intParam("viewType");
            JsonArray a = new JsonArray();
            for (int i = news.size() - 1; i >= 0; i--) {
                News n = news.get(i);
                boolean mine = n.to.equals(viewer.identifier);
                boolean followed = viewer.follows.contains(n.from);
                if (viewType == 1 ? !followed : !mine) {
                    continue;
                }
                JsonObject o = new JsonObject();
                o.addProperty("notificationIdentifier", "n" + i);
                o.addProperty("action", n.action);
                o.addProperty("otherUsersCount", 0);
                o.addProperty("created", now(n.created));
                JsonObject from = account(users.get(n.from), viewer);
                from.addProperty("targetFile", users.get(n.from).iconFile);
                o.add("user", from);
                // a follow has no post: its list is empty, as the app reads it on every row
                JsonArray targets = new JsonArray();
                if (n.post != null && posts.containsKey(n.post)) {
                    JsonObject t = new JsonObject();
                    t.addProperty("identifier", n.post);
                    t.addProperty("targetFile", base + "/photos/" + posts.get(n.post).photo);
                    targets.add(t);
                }
                o.add("targetPosts", targets);
                o.addProperty("postsCount", targets.size());
                // whom it was done to: the following view names them
                JsonObject to = new JsonObject();
                to.addProperty("identifier", n.to);
                to.addProperty("displayName", users.get(n.to).displayName);
                o.add("targetUser", to);
                a.add(o);
            }
            return with("notifications", a);
        });

        // --- rewards: the user's own state
        on("/ridd/userStatus/v1", r -> {
            User user = auth(r);
            JsonObject o = ok();
            o.addProperty("userStatus", user.riddUserStatus);
            o.addProperty("emailStatus", user.riddEmailStatus);
            o.addProperty("questionnaireStatus", user.riddQuestionnaireStatus);
            return o;
        });
        on("/ridd/mailMagazineStatus/v1", r -> {
            User user = auth(r);
            if (r.param("cameranMmKbn") != null) {
                user.mailMagazine = r.param("cameranMmKbn");
            }
            JsonObject o = ok();
            o.addProperty("cameranMmKbn", user.mailMagazine);
            return o;
        });
        on("/ridd/questionnaire/add/v1", r -> {
            User user = auth(r);
            user.riddQuestionnaireStatus = 1;
            user.riddUserStatus = Math.max(user.riddUserStatus, 1);
            if (r.param("cameranMmKbn") != null) {
                user.mailMagazine = r.param("cameranMmKbn");
            }
            return ok();
        });
        on("/ridd/questionnaire/validate/v1", r -> {
            auth(r);
            return ok();
        });
        on("/ridd/email/register/v1", r -> {
            User user = auth(r);
            user.riddEmailStatus = 1;
            JsonObject o = ok();
            o.addProperty("valid", true);
            return o;
        });

        // --- logs
        Handler log = r -> {
            if (r.body != null) {
                logs.add(JsonParser.parseString(r.body));
            } else {
                logs.add(new Gson().toJsonTree(r.params));
            }
            return ok();
        };
        on("/stamps/v1", log);
        on("/pushes/delivered/v1", log);

        // --- SDS: crash reports are kept with the logs; A/B tests come from the data file
        on("/sds-api/report", r -> {
            log.handle(r);
            JsonObject results = new JsonObject();
            results.addProperty("status", "OK");
            return with("results", results);
        });
    }

    /** The user of an ids token (or of the user identifier when the ids token is unknown). */
    private User tokenOwner(String idsToken, String userIdentifier) throws ApiError {
        for (User u : users.values()) {
            if (u.idsToken != null && u.idsToken.equals(idsToken)) {
                return u;
            }
        }
        return user(userIdentifier);
    }

    private JsonObject snsFriends(User viewer, java.util.function.Function<User, String> linkedId) {
        Set<String> ids = new LinkedHashSet<>();
        for (User u : users.values()) {
            if (!u.identifier.equals(viewer.identifier) && linkedId.apply(u) != null) {
                ids.add(u.identifier);
            }
        }
        JsonArray friends = accounts(ids, viewer);
        friends.forEach(f -> f.getAsJsonObject().addProperty("cameranUser", "true"));
        return with("friends", friends);
    }

    private JsonArray accounts(Set<String> ids, User viewer) {
        JsonArray a = new JsonArray();
        for (String id : ids) {
            User u = users.get(id);
            if (u != null) {
                a.add(account(u, viewer));
            }
        }
        return a;
    }

    private JsonObject like(Request r, boolean add) throws ApiError {
        User user = auth(r);
        String commentId = r.param("commentIdentifier");
        Set<String> likes;
        String owner;
        String postId = r.param("postIdentifier");
        if (commentId != null && !"0".equals(commentId)) {
            Comment c = comments.get(commentId);
            if (c == null) {
                throw new ApiError(ERR_NOT_FOUND, "no such comment");
            }
            likes = c.likes;
            owner = c.user;
            postId = c.post;
        } else {
            Post p = post(postId);
            likes = p.likes;
            owner = p.user;
        }
        if (add) {
            if (likes.add(user.identifier)) {
                addNews(12, user, owner, postId);
            }
        } else {
            likes.remove(user.identifier);
        }
        JsonObject state = new JsonObject();
        state.addProperty("result", String.valueOf(likes.contains(user.identifier)));
        state.addProperty("count", likes.size());
        JsonObject o = with("likes", state);
        o.addProperty("postId", r.param("postIdentifier"));
        o.addProperty("commentId", commentId);
        return o;
    }

    private JsonObject block(Request r, boolean add) throws ApiError {
        User user = auth(r);
        User target = user(r.param("blockedUserIdentifier"));
        if (add) {
            user.blocks.add(target.identifier);
            user.follows.remove(target.identifier);
            target.follows.remove(user.identifier);
        } else {
            user.blocks.remove(target.identifier);
        }
        JsonObject u = new JsonObject();
        u.addProperty("identifier", target.identifier);
        u.addProperty("block", String.valueOf(add));
        return with("user", u);
    }

    /** What the app has sent to the log paths. */
    public synchronized List<JsonElement> getLogs() {
        return new ArrayList<>(logs);
    }
}
