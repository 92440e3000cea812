// Stand-in for the Facebook Android SDK 3 (sign-in service): a Graph API request sent over HTTP.
// The Graph host is read from the system property "facebook.graph.url" (by default Facebook's);
// a request that can't reach it answers with a FacebookRequestError.
package com.facebook;

import android.os.Bundle;

import com.facebook.model.GraphObjects;
import com.facebook.model.GraphUser;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Builds a Graph request and, in run, sends it with HttpURLConnection. For GET the access token
 * and non-null parameters go in the query string, and for other methods they go in a form-encoded
 * body; a request with an attachment carries only the token in the URL and posts the parameters
 * and the file as multipart form data. A status of 400 or more, or a body with an "error" key,
 * gives a Response with a FacebookRequestError, and a body that is not a JSON object is wrapped
 * under "result". IO and JSON failures give an error with status -1, as does a missing session or
 * token. executeAndWait runs on the calling thread and then calls the callback, while executeAsync
 * creates and executes a RequestAsyncTask.
 */
public class Request {
    public interface Callback {
        void onCompleted(Response response);
    }

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    private final Session session;
    private final String graphPath;
    private final Bundle parameters;
    private final HttpMethod httpMethod;
    private Callback callback;
    private File attachment;

    public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.session = session;
        this.graphPath = graphPath;
        this.parameters = parameters != null ? new Bundle(parameters) : new Bundle();
        this.httpMethod = httpMethod != null ? httpMethod : HttpMethod.GET;
        this.callback = callback;
    }

    public Request(Session session, String graphPath) {
        this(session, graphPath, null, null, null);
    }

    public static Request newMeRequest(Session session, final GraphUserCallback callback) {
        return new Request(session, "me", null, HttpMethod.GET, callback == null ? null : new Callback() {
            @Override
            public void onCompleted(Response response) {
                GraphUser user = response.getGraphObject() instanceof GraphUser ? (GraphUser) response.getGraphObject() : null;
                callback.onCompleted(user, response);
            }
        });
    }

    public static Request newUploadPhotoRequest(Session session, File file, Callback callback) {
        Request request = new Request(session, "me/photos", null, HttpMethod.POST, callback);
        request.attachment = file;
        return request;
    }

    public static Request newUploadPhotoMessageRequest(Session session, File file, String message, Callback callback) {
        Request request = newUploadPhotoRequest(session, file, callback);
        if (message != null) {
            request.parameters.putString("message", message);
        }
        return request;
    }

    public final Bundle getParameters() {
        return parameters;
    }

    public final Session getSession() {
        return session;
    }

    public final String getGraphPath() {
        return graphPath;
    }

    public final HttpMethod getHttpMethod() {
        return httpMethod;
    }

    public final Callback getCallback() {
        return callback;
    }

    public final void setCallback(Callback callback) {
        this.callback = callback;
    }

    public final Response executeAndWait() {
        Response response = run();
        if (callback != null) {
            callback.onCompleted(response);
        }
        return response;
    }

    public final RequestAsyncTask executeAsync() {
        RequestAsyncTask task = new RequestAsyncTask(this);
        task.execute();
        return task;
    }

    Response run() {
        if (session == null || session.getAccessToken() == null) {
            return new Response(this, null, new FacebookRequestError(-1, FacebookRequestError.INVALID_ERROR_CODE, null,
                    "Session is not open", new FacebookException("Session is not open")));
        }
        HttpURLConnection connection = null;
        try {
            String base = System.getProperty("facebook.graph.url", "https://graph.facebook.com");
            StringBuilder query = new StringBuilder("access_token=").append(encode(session.getAccessToken()));
            for (String key : parameters.keySet()) {
                Object value = parameters.get(key);
                if (value != null && (httpMethod == HttpMethod.GET || attachment == null)) {
                    query.append('&').append(encode(key)).append('=').append(encode(String.valueOf(value)));
                }
            }
            String url = base + "/" + graphPath;
            if (httpMethod == HttpMethod.GET || attachment != null) {
                url += "?" + (attachment != null ? "access_token=" + encode(session.getAccessToken()) : query);
            }
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(60000);
            connection.setRequestMethod(httpMethod.name());
            if (httpMethod != HttpMethod.GET) {
                connection.setDoOutput(true);
                if (attachment != null) {
                    writeMultipart(connection);
                } else {
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(query.toString().getBytes(StandardCharsets.UTF_8));
                    }
                }
            }
            int status = connection.getResponseCode();
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            String body = in == null ? "" : readAll(in);
            JSONObject json = body.trim().startsWith("{") ? new JSONObject(body) : new JSONObject().put("result", body);
            if (status >= 400 || json.has("error")) {
                return new Response(this, null, FacebookRequestError.fromBody(status, json));
            }
            return new Response(this, new GraphObjects(json), null);
        } catch (IOException | JSONException e) {
            return new Response(this, null, new FacebookRequestError(-1, FacebookRequestError.INVALID_ERROR_CODE, null, e.getMessage(), e));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void writeMultipart(HttpURLConnection connection) throws IOException {
        String boundary = UUID.randomUUID().toString();
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        try (OutputStream out = connection.getOutputStream()) {
            for (String key : parameters.keySet()) {
                Object value = parameters.get(key);
                if (value == null) {
                    continue;
                }
                out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + key + "\"\r\n\r\n"
                        + value + "\r\n").getBytes(StandardCharsets.UTF_8));
            }
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"source\"; filename=\""
                    + attachment.getName() + "\"\r\nContent-Type: image/jpeg\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            try (InputStream in = new FileInputStream(attachment)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            }
            out.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        }
    }

    private static String encode(String s) throws IOException {
        return URLEncoder.encode(s, "UTF-8");
    }

    private static String readAll(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = input.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }

    @Override
    public String toString() {
        return "{Request: graphPath: " + graphPath + ", httpMethod: " + httpMethod + ", parameters: " + parameters + "}";
    }
}
