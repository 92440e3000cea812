// Stand-in for Twitter's OAuth 1.0a endpoints (sign-in service): a plain local server on
// 127.0.0.1 for twitter4j's request-token, authorize and access-token calls. start() runs it on a
// free port and points twitter4j at it (system properties twitter4j.oauth.*URL, read by every new
// ConfigurationBuilder). The authorize page asks for a screen name; approving it redirects to the
// app's callback with a verifier, which the access-token call trades for that user's token pair.
// Signatures are not checked.
package com.twitter.oauth.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public final class TwitterOAuthStandIn {
    private static final class Pending {
        String callback;
        String verifier;
        String screenName;
    }

    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Pending> requestTokens = new HashMap<String, Pending>();
    private final Map<String, Long> userIds = new HashMap<String, Long>();

    private TwitterOAuthStandIn(HttpServer server) {
        this.server = server;
    }

    /** Starts the endpoints on 127.0.0.1 and points twitter4j's OAuth URLs at them. */
    public static TwitterOAuthStandIn start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        TwitterOAuthStandIn standIn = new TwitterOAuthStandIn(server);
        server.createContext("/oauth/request_token", standIn::requestToken);
        server.createContext("/oauth/authorize", standIn::authorize);
        server.createContext("/oauth/authenticate", standIn::authorize);
        server.createContext("/oauth/access_token", standIn::accessToken);
        server.start();
        String base = standIn.baseUrl();
        System.setProperty("twitter4j.oauth.requestTokenURL", base + "/oauth/request_token");
        System.setProperty("twitter4j.oauth.authorizationURL", base + "/oauth/authorize");
        System.setProperty("twitter4j.oauth.authenticationURL", base + "/oauth/authenticate");
        System.setProperty("twitter4j.oauth.accessTokenURL", base + "/oauth/access_token");
        return standIn;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        System.clearProperty("twitter4j.oauth.requestTokenURL");
        System.clearProperty("twitter4j.oauth.authorizationURL");
        System.clearProperty("twitter4j.oauth.authenticationURL");
        System.clearProperty("twitter4j.oauth.accessTokenURL");
    }

    private String newToken() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    /**
     * The consumer key is not looked at, so any client gets a request token, while Twitter issues
     * request tokens only to registered apps.
     */
    private synchronized void requestToken(HttpExchange exchange) throws IOException {
        Map<String, String> oauth = oauthParams(exchange);
        // Only a missing or empty oauth_callback is refused; "oob" is taken as a URL and later
        // redirected to as "oob?oauth_token=...", where Twitter would show the user a PIN instead.
        String callback = oauth.get("oauth_callback");
        if (callback == null || callback.isEmpty()) {
            send(exchange, 401, "text/plain", "Callback URL not approved for this client application.");
            return;
        }
        Pending pending = new Pending();
        pending.callback = callback;
        String token = newToken();
        requestTokens.put(token, pending);
        send(exchange, 200, "application/x-www-form-urlencoded",
                "oauth_token=" + token + "&oauth_token_secret=" + newToken() + "&oauth_callback_confirmed=true");
    }

    private synchronized void authorize(HttpExchange exchange) throws IOException {
        Map<String, String> params = query(exchange.getRequestURI().getRawQuery());
        if ("POST".equals(exchange.getRequestMethod())) {
            params.putAll(query(read(exchange.getRequestBody())));
        }
        String token = params.get("oauth_token");
        Pending pending = token == null ? null : requestTokens.get(token);
        if (pending == null) {
            send(exchange, 403, "text/plain", "Invalid request token.");
            return;
        }
        String screenName = params.get("screen_name");
        if (screenName == null || screenName.trim().isEmpty()) {
            send(exchange, 200, "text/html; charset=utf-8", "<html><body><form method=\"post\">"
                    + "<input type=\"hidden\" name=\"oauth_token\" value=\"" + token + "\"/>"
                    + "<input name=\"screen_name\"/><input type=\"submit\" value=\"Authorize app\"/>"
                    + "</form></body></html>");
            return;
        }
        // Any screen name typed into the form is approved with no password or sign-in, unlike
        // Twitter, whose authorize page makes the user log in first.
        pending.screenName = screenName.trim();
        pending.verifier = newToken();
        String location = pending.callback + (pending.callback.contains("?") ? "&" : "?")
                + "oauth_token=" + token + "&oauth_verifier=" + pending.verifier;
        exchange.getResponseHeaders().set("Location", location);
        send(exchange, 302, "text/plain", "");
    }

    private synchronized void accessToken(HttpExchange exchange) throws IOException {
        Map<String, String> oauth = oauthParams(exchange);
        Pending pending = requestTokens.get(oauth.get("oauth_token"));
        if (pending == null || pending.verifier == null || !pending.verifier.equals(oauth.get("oauth_verifier"))) {
            send(exchange, 401, "text/plain", "Invalid request token or verifier.");
            return;
        }
        requestTokens.remove(oauth.get("oauth_token"));
        Long userId = userIds.get(pending.screenName);
        if (userId == null) {
            // User ids count up from 1 in the order screen names first finish the access-token
            // step, and last only while this object lives: a first screen name gets 1, a second
            // gets 2, and a repeat keeps its number; Twitter returns the account's real id.
            userId = (long) (userIds.size() + 1);
            userIds.put(pending.screenName, userId);
        }
        send(exchange, 200, "application/x-www-form-urlencoded",
                "oauth_token=" + userId + "-" + newToken() + "&oauth_token_secret=" + newToken()
                        + "&user_id=" + userId + "&screen_name=" + URLEncoder.encode(pending.screenName, "UTF-8"));
    }

    /** The oauth_* parameters from the Authorization header, the query and a form body. */
    private static Map<String, String> oauthParams(HttpExchange exchange) throws IOException {
        Map<String, String> params = query(exchange.getRequestURI().getRawQuery());
        String body = read(exchange.getRequestBody());
        if (!body.isEmpty()) {
            params.putAll(query(body));
        }
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        if (header != null && header.startsWith("OAuth ")) {
            for (String part : header.substring(6).split(",")) {
                int eq = part.indexOf('=');
                if (eq > 0) {
                    String value = part.substring(eq + 1).trim();
                    if (value.startsWith("\"") && value.endsWith("\"") && value.length() >= 2) {
                        value = value.substring(1, value.length() - 1);
                    }
                    params.put(part.substring(0, eq).trim(), URLDecoder.decode(value, "UTF-8"));
                }
            }
        }
        return params;
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        if (raw == null || raw.isEmpty()) {
            return params;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
        exchange.close();
    }
}
