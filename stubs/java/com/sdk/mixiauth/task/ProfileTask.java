// Stand-in for mixi's API SDK (sign-in service): reads a mixi profile
// (GET <api>/people/<endpoint>/@self) with the signed-in user's token from MixiAuth, refreshing
// the token first when it needs it. The API host is read from the system property "mixi.api.url"
// (by default mixi's).
package com.sdk.mixiauth.task;

import android.os.AsyncTask;

import com.f.mixiauth.MixiAuth;
import com.sdk.mixiauth.callback.RequestCallback;
import com.sdk.mixiauth.request.MixiRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ProfileTask extends AsyncTask<MixiRequest, Void, MixiRequest> {
    private static final int INVALID = -1;
    private final RequestCallback<MixiRequest> callback;
    private final MixiAuth auth;
    private int status;

    public ProfileTask(RequestCallback<MixiRequest> callback, MixiAuth auth) {
        this.callback = callback;
        this.auth = auth;
    }

    @Override
    protected MixiRequest doInBackground(MixiRequest... requests) {
        MixiRequest request = requests[0];
        if (auth.needsRefresh() && !auth.refresh()) {
            status = INVALID;
            return request;
        }
        String token = auth.getAccessToken();
        if (token == null || token.isEmpty()) {
            status = INVALID;
            return request;
        }
        String base = System.getProperty("mixi.api.url", "https://api.mixi-platform.com/2");
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(base + "/people/" + (request.endpoint == null ? "@me" : request.endpoint) + "/@self").openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setRequestProperty("Authorization", "OAuth " + token);
            status = connection.getResponseCode();
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            request.response.put("status", String.valueOf(status));
            request.response.put("body", in == null ? "" : read(in));
        } catch (IOException e) {
            status = 0;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return request;
    }

    @Override
    protected void onPostExecute(MixiRequest request) {
        if (status == INVALID || status == 401) {
            callback.onInvalid();
        } else if (status >= 200 && status < 300) {
            callback.onComplete(request);
        } else {
            callback.onError(request);
        }
    }

    private static String read(InputStream in) throws IOException {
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
}
