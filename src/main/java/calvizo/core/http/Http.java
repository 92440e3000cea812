/*
 * Fetches URLs over a shared Apache HttpClient. Every fetchString, fetchBytes, fetchTo and
 * download overload funnels into the five-argument fetchTo. That method builds the request through
 * an HttpPolicy, may serve or store GET bodies through the first matching CacheRule, and copies
 * the body to an output stream. The shared client is created lazily once, and each thread's last
 * status code is kept for getStatusCode.
 */
package calvizo.core.http;

import android.annotation.TargetApi;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;

import calvizo.core.exception.CoreException;
import calvizo.core.exception.StatusCodeException;

@TargetApi(4)
public class Http {
    private static final ArrayList<CacheRule> cacheRules = new ArrayList<CacheRule>();
    /**
     * Volatile so that the unlocked null check in getClient sees a client published by initClient.
     */
    private static volatile HttpClient client;
    /**
     * When the current thread has a client stored here, getClient returns it instead of the shared
     * one.
     */
    private static final ThreadLocal<HttpClient> threadClient = new ThreadLocal<HttpClient>();
    /**
     * Set to 0 at the start of each fetchTo, then to 200 on a cache hit, or to the response code
     * once a response arrives.
     */
    private static final ThreadLocal<Integer> statusCode = new ThreadLocal<Integer>();

    /**
     * Outside debug mode, cuts the URL at the first '?' for use in error messages, so a?k=v
     * becomes a.
     */
    static String stripQuery(String url) {
        if (!DebugLog.isDebug() && url != null) {
            int i = url.indexOf('?');
            if (i >= 0) url = url.substring(0, i);
        }
        return url;
    }

    public static String fetchString(String url, String encoding) throws CoreException {
        return fetchString(url, encoding, null);
    }

    public static String fetchString(String url, String encoding, HttpPolicy policy) throws CoreException {
        return fetchString(url, encoding, policy, false);
    }

    /**
     * The body is fully downloaded before decoding, so an unknown charset name fails only
     * afterwards, as a CoreException.
     */
    public static String fetchString(String url, String encoding, HttpPolicy policy, boolean ignoreCache) throws CoreException {
        byte[] body = fetchBytes(url, policy, ignoreCache);
        try {
            return new String(body, encoding);
        } catch (UnsupportedEncodingException e) {
            throw new CoreException("Unsupported encoding: " + encoding, e);
        }
    }

    /**
     * The unlocked null check avoids synchronizing after first use; initClient checks again under
     * the lock, so only one shared client is ever built.
     */
    public static HttpClient getClient() {
        HttpClient client = threadClient.get();
        if (client != null) {
            if (DebugLog.isDebug()) {
                Log.d("r2core", "Used httpClient in ThreadLocal.");
            }
        } else {
            if (Http.client == null) {
                initClient();
            }
            client = Http.client;
        }
        return client;
    }

    /**
     * Sets HTTP/1.1, a 7 s connect timeout and a 30 s read timeout, and follows redirects. The
     * thread-safe connection manager lets concurrent threads share this one client.
     */
    private static synchronized void initClient() {
        if (client == null) {
            BasicHttpParams params = new BasicHttpParams();
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, "UTF-8");
            HttpConnectionParams.setStaleCheckingEnabled(params, false);
            HttpConnectionParams.setConnectionTimeout(params, 7000);
            HttpConnectionParams.setSoTimeout(params, 30000);
            HttpConnectionParams.setSocketBufferSize(params, 8 * 1024);
            HttpConnectionParams.setTcpNoDelay(params, true);
            HttpClientParams.setRedirecting(params, true);

            SchemeRegistry schemeRegistry = new SchemeRegistry();
            schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
            schemeRegistry.register(new Scheme("https", sf, 443));

            ThreadSafeClientConnManager cm = new ThreadSafeClientConnManager(params, schemeRegistry);

            client = new DefaultHttpClient(cm, params);
        }
    }

    public static byte[] fetchBytes(String url) throws CoreException {
        return fetchBytes(url, null);
    }

    /**
     * The file is opened, and so truncated, before the request is made; on failure it keeps
     * whatever was written.
     */
    public static void download(final String url, final File dest) throws CoreException {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(dest);
            fetchTo(url, out);
        } catch (FileNotFoundException e) {
            throw new CoreException(e);
        } finally {
            IoUtils.closeQuietly(out);
        }
    }

    public static void fetchTo(String url, OutputStream out) throws CoreException {
        fetchTo(url, out, null);
    }

    public static void fetchTo(String url, OutputStream out, HttpPolicy policy) throws CoreException {
        fetchTo(url, out, policy, null);
    }

    static void fetchTo(String url, OutputStream out, HttpPolicy policy, final ProgressTracker progressTracker) throws CoreException {
        fetchTo(url, out, policy, progressTracker, false);
    }

    /**
     * A null policy means DefaultHttpPolicy. The cache is consulted only for GET requests with
     * ignoreCache false, and only 200 responses are stored.
     */
    static void fetchTo(String url, OutputStream out, HttpPolicy policy, final ProgressTracker progressTracker, boolean ignoreCache) throws CoreException {
        HttpUriRequest request = null;
        InputStream is = null;
        statusCode.set(0);

        if (policy == null) {
            policy = new DefaultHttpPolicy();
        }

        try {
            request = policy.createRequest(url);

            CacheRule rule1 = null;
            if (!ignoreCache && !cacheRules.isEmpty() && "GET".equals(request.getMethod())) {
                for (CacheRule rule : cacheRules) {
                    // matches requires the pattern to cover the whole URL, not just part of it;
                    // the first matching rule wins.
                    if (rule.urlPattern.matcher(url).matches()) {
                        rule1 = rule;
                        break;
                    }
                }
            }
            if (rule1 != null) {
                byte[] bytes = rule1.cacheStore.get(url);
                // A hit copies the stored bytes to out and returns without network access. If that
                // copy fails, the rule's entire store is cleared and the request falls through to
                // the network, though out may already hold part of the body.
                if (bytes != null) {
                    try {
                        is = new ByteArrayInputStream(bytes);
                        IoUtils.copy(is, out);
                        statusCode.set(200);
                        if (DebugLog.isDebug()) {
                            Log.d("r2core", "Request URL: Return from cache. url= " + url);
                        }
                        return;
                    } catch (Exception e) {
                        if (DebugLog.isDebug()) {
                            Log.w("r2core", e);
                        }
                        rule1.cacheStore.clear();
                    } finally {
                        IoUtils.closeQuietly(is);
                    }
                }
            }

            if (DebugLog.isDebug()) {
                Log.d("r2core", "Request URL: url= " + url);
            }

            HttpResponse response = getClient().execute(request);
            int code = response.getStatusLine().getStatusCode();
            statusCode.set(code);
            // The code is recorded before the success check, so getStatusCode still reports it
            // when this throws.
            if (!policy.isSuccess(response.getStatusLine())) {
                throw new StatusCodeException(url, code, response.getStatusLine().getReasonPhrase());
            }
            // Read before copying, so the tracker knows the total while it counts.
            if (progressTracker != null) {
                progressTracker.readContentLength(response);
            }
            is = policy.openStream(response);
            // Cached bodies are buffered whole in memory, replayed to out, then stored with the
            // rule's expiry, so an entry is written only after out has received every byte.
            if (rule1 != null && !ignoreCache && code == 200) {
                ByteArrayOutputStream saver = null;
                ByteArrayInputStream cachedIs = null;
                try {
                    saver = new ByteArrayOutputStream();
                    if (progressTracker == null) {
                        IoUtils.copy(is, saver);
                    } else {
                        progressTracker.copyStream(is, saver);
                    }
                    // Consuming the entity lets the connection manager reuse the connection.
                    response.getEntity().consumeContent();
                    byte[] bytes = saver.toByteArray();
                    cachedIs = new ByteArrayInputStream(bytes);
                    IoUtils.copy(cachedIs, out);
                    rule1.cacheStore.put(url, bytes, rule1.expiryMillis);
                } catch (Exception e) {
                    if (DebugLog.isDebug()) {
                        Log.w("r2core", e);
                    }
                    throw new CoreException("Failed to access " + stripQuery(url), e);
                } finally {
                    IoUtils.closeQuietly(saver);
                    IoUtils.closeQuietly(cachedIs);
                }
            } else {
                if (progressTracker == null) {
                    IoUtils.copy(is, out);
                } else {
                    progressTracker.copyStream(is, out);
                }
                response.getEntity().consumeContent();
            }
        } catch (CoreException e) {
            if (request != null) request.abort();
            throw e;
        } catch (ClientProtocolException e) {
            if (request != null) request.abort();
            throw new CoreException("Failed to access " + stripQuery(url), e);
        } catch (Exception e) {
            if (request != null) request.abort();
            throw new CoreException("Failed to access " + stripQuery(url), e);
        } finally {
            IoUtils.closeQuietly(is);
        }
    }

    public static byte[] fetchBytes(String url, HttpPolicy policy) throws CoreException {
        return fetchBytes(url, policy, false);
    }

    /**
     * Holds the whole body in memory, starting from a 4 KB buffer.
     */
    public static byte[] fetchBytes(String url, HttpPolicy policy, boolean ignoreCache) throws CoreException {
        ByteArrayOutputStream out = null;
        try {
            out = new ByteArrayOutputStream(4096);
            fetchTo(url, out, policy, null, ignoreCache);
            return out.toByteArray();
        } finally {
            IoUtils.closeQuietly(out);
        }
    }

    /**
     * The status code of this thread's last request; 0 when it failed before any response.
     */
    public static int getStatusCode() {
        // A thread that has never fetched has no value yet, so null maps to 0.
        Integer code = statusCode.get();
        return code == null ? 0 : code;
    }
}
