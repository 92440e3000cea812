/*
 * Runs one HTTP call on an AsyncTask and hands the parsed body to a callback on the main thread.
 * Builder methods set the method, parameters, headers, charsets and cache flag; onPreExecute then
 * requires a context, a TaskCallback and a ParseCallback. doInBackground builds the URL, picks an
 * HttpPolicy, wraps it to add headers, fetches the body through Http and parses it, recording
 * failures in mErrorCode instead of throwing. onPostExecute and onCancelled report to the
 * TaskCallback. Each of these phases exposes mContext through a thread-local that getContext
 * reads.
 */
package calvizo.core.ws;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ConnectTimeoutException;

import calvizo.core.exception.R2WebApiTaskException;
import calvizo.core.http.DebugLog;
import calvizo.core.http.Http;
import calvizo.core.http.HttpPolicy;
import calvizo.core.http.DefaultHttpPolicy;
import calvizo.core.http.PostHttpPolicy;
import calvizo.core.util.KeyValue;
import calvizo.core.http.StringUtils;
import calvizo.core.http.QueryBuilder;

/**
 * WebAPIを呼び出すタスクです。
 * Android v4 以上で使用できる。
 */
@SuppressWarnings("deprecation")
@TargetApi(android.os.Build.VERSION_CODES.DONUT)
public class WebApiTask<T> extends AsyncTask<String, Void, T> {    
    /**
     * タスクの結果を受け取るコールバックです。
     */
    public interface TaskCallback<T> {
        /**
         * 正常に終了した場合に呼び出されます。
         */
        void onSuccess(T result);

        /**
         * エラーの場合に呼び出されます。
         * @param errorCode エラー情報
         */
        void onError(int errorCode);

        /**
         * キャンセル時に呼び出されます。
         */
        void onCancelled();
    }

    /**
     * 取得した内容をパースするクラス。
     * <pre>
     * {@code
     * public class SomeParser implements ParseCallback<String> {
     *    int mErrorCode;
     * 
     *    @Override
     *    public String parse(String json) {
     *        // some json parse.
     *        return parsed;
     *    }
     * 
     *    @Override
     *    public int getErrorCode() {
     *        return mErrorCode;
     *    }
     * }
     * }
     * </pre>
     */
    public interface ParseCallback<T> {
        /**
         * 返って来たコンテンツをパースします。
         * @param json json
         */
        T parse(String json);

        /**
         * エラー情報を取得します。
         * @return エラー情報、エラーなしは 0
         */
        int getErrorCode();
    }

    /**
     * Passes every HttpPolicy call to the wrapped policy and adds each stored header to the
     * request it builds. A null or empty map leaves the request unchanged.
     */
    private static class OnHttpClientListenerWrapper implements HttpPolicy {
        HttpPolicy parent;
        Map<String, String> headers;

        OnHttpClientListenerWrapper(HttpPolicy parent, Map<String, String> headers) {
            this.parent = parent;
            this.headers = headers;
        }

        @Override
        public HttpUriRequest createRequest(String url) {
            HttpUriRequest base =  parent.createRequest(url);
            if (headers != null && !headers.isEmpty()) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    base.addHeader(entry.getKey(), entry.getValue());
                }
            }
            return base;
        }

        @Override
        public InputStream openStream(HttpResponse response) throws IOException {
            return parent.openStream(response);
        }

        @Override
        public boolean isSuccess(StatusLine status) {
            return parent.isSuccess(status);
        }
    }

    /** ネットワークエラー */
    public static final int ERROR_NETWORK = -101;
    /** 想定外のエラー */
    public static final int ERROR_UNKNOWN = -102;
    /** APIエラーの場合、原因はAPI側の設計による */
    public static final int ERROR_API = -103;
    /** パースエラーの場合 */
    public static final int ERROR_PARSE = -104;
    /** 正常にレスポンス、{@link ParseCallback#getErrorCode()}で判別 */
    public static final int ERROR_NOTHING = 0;
    public static final int ERROR_CONNECT_TIMEOUT = -105;

    /**
     * Holds a task's context only while its doInBackground, onPostExecute or onCancelled runs on
     * that thread. Each of those sets it first and removes it in finally.
     */
    protected static final ThreadLocal<Context> sLocalContext = new ThreadLocal<Context>();

    public static <T> WebApiTask<T> getInstance() {
        return new WebApiTask<T>();
    }

    /**
     * Returns null on any thread that is not inside one of those phases.
     */
    public static Context getContext() {
        return sLocalContext.get();
    }

    protected HttpPolicy mListener;
    /**
     * Compared by exact equals with "get". Any other value selects PostHttpPolicy when no policy
     * has been set.
     */
    protected String mMethod = "get";
    protected List<KeyValue<String, String>> mParams;
    protected Map<String, String> mHeaders;

    protected ParseCallback<T> mParser;
    protected TaskCallback<T> mCallback;
    protected Context mContext;
    /**
     * Stays ERROR_NOTHING (0) unless doInBackground records a failure, and onPostExecute checks it
     * before anything else.
     */
    protected int mErrorCode;
    protected String mResponseCharset = "UTF-8";

    protected String mUrlEncode = "UTF-8";
    protected boolean mIgnoreCache = false;

    public WebApiTask() {
    }

    public WebApiTask(Context context, TaskCallback<T> callback, ParseCallback<T> parser) {
        mContext = context;
        mCallback = callback;
        mParser = parser;
    }

    public WebApiTask<T> withTaskCallback(TaskCallback<T> mCallback) {
        this.mCallback = mCallback;
        return this;
    }

    public WebApiTask<T> withParser(ParseCallback<T> parser) {
        this.mParser = parser;
        return this;
    }

    public WebApiTask<T> withHttpClientListener(HttpPolicy listener) {
        mListener = listener;
        return this;
    }

    public WebApiTask<T> withContext(Context ctx) {
        mContext = ctx;
        return this;
    }

    public WebApiTask<T> addParam(String name, String value) {
        if (mParams == null) {
            mParams = new ArrayList<KeyValue<String, String>>();
        }
        mParams.add(new KeyValue<String, String>(name, value));
        return this;
    }

    public WebApiTask<T> addParams(List<KeyValue<String, String>> params) {
        if (mParams == null) {
            // With no list yet, the caller's list itself is kept, so later addParam calls append
            // to that same list.
            mParams = params;
        } else {
            mParams.addAll(params);
        }

        return this;
    }

    public WebApiTask<T> addHeader(String name, String value) {
        if (mHeaders == null) {
            mHeaders = new HashMap<String, String>();
        }
        mHeaders.put(name, value);
        return this;
    }

    public WebApiTask<T> withMethod(String method) {
        mMethod = method;
        return this;
    }

    public WebApiTask<T> withResponseCharset(String charset) {
        mResponseCharset = charset;
        return this;
    }

    public WebApiTask<T> withUrlEncode(String enc) {
        mUrlEncode = enc;
        return this;
    }

    public WebApiTask<T> withIgnoreCache(boolean ignoreCache) {
        mIgnoreCache = ignoreCache;
        return this;
    }

    @Override
    protected void onPreExecute() {
        // Throws before any background work starts when the context, the callback or the parser is
        // missing.
        if (mContext == null || mCallback == null || mParser == null) {
            if (DebugLog.isDebug()) {
                Log.w("r2core", "WebApiTask is not initialized. The instances of mContext, mCallback and mParser are required when using this class.");
            }

            throw new IllegalArgumentException("WebApiTask is not initialized. The instances of mContext, mCallback and mParser are required when using this class.");
        }
    }

    /**
     * バックグラウンド処理でAPI呼び出しを行うと同様にJSONをパースします。
     * @param uris uris[0]のみ使用
     */
    @Override
    protected T doInBackground(String... uris) {
        sLocalContext.set(mContext);

        // Only the first URL passed to execute is used.
        String url = uris[0];
		try {
            // GETで、params が入っているときは URLBuilder で構築する
		    if (mMethod.equals("get") && mParams != null && !mParams.isEmpty()) {
		        QueryBuilder sb = new QueryBuilder(url, mUrlEncode);
		        for (KeyValue<String, String> entry : mParams) {
		            sb.appendParam(entry.key, entry.value);
		        }
		        url = sb.build();
		    }

		    if (mListener == null) {
		        if (mMethod.equals("get")) {
		            mListener = new DefaultHttpPolicy();
		        } else {
		            // Non-GET requests send mParams through PostHttpPolicy. A policy set with
		            // withHttpClientListener replaces both defaults, and mParams is then not
		            // handed to it.
		            mListener = new PostHttpPolicy(mParams);
		        }
		    }

		    // Headers are applied through the wrapper around whichever policy was chosen.
		    String resultJson = Http.fetchString(url, mResponseCharset, new OnHttpClientListenerWrapper(mListener, mHeaders), mIgnoreCache);
		    // When StringUtils reports the body empty, the call is recorded as ERROR_NETWORK and
		    // the parser is not called.
		    if (StringUtils.isEmpty(resultJson)) {
		        mErrorCode = ERROR_NETWORK;
		        return null;
		    }

		    // Errors the parser detects are not thrown here. They surface later through
		    // getErrorCode in onPostExecute.
		    return mParser.parse(resultJson);
		} catch (R2WebApiTaskException e) {
            // WebApiTaskExceptionが発生した場合は、WebAPI呼び出しにおいて既知のエラーが発生したということ。
            mErrorCode = e.getErrorCode();
		} catch (Exception e) {
            // タイムアウト出た場合、特定のエラーを返す
            Throwable th = e.getCause();
            // Only a ConnectTimeoutException as the direct cause maps to ERROR_CONNECT_TIMEOUT.
            // One nested deeper, or thrown as the exception itself, counts as ERROR_UNKNOWN.
            if(th != null && th instanceof ConnectTimeoutException) {
                if (DebugLog.isDebug()) {
                    Log.w("r2core", "Connection timed out.", e);
                }
                mErrorCode = ERROR_CONNECT_TIMEOUT;
            } else {
                // 不明なエラーが発生した場合は、ERROR_UNKNOWNと判断する。
                mErrorCode = ERROR_UNKNOWN;
            }

            if (DebugLog.isDebug()) {
                Log.w("r2core", "WebApiTask error." , e);
            }
        } finally {
            // Cleared on every path, failures included, so the worker thread keeps no reference to
            // the context.
            sLocalContext.remove();
        }

        // Reached only after a caught exception. The null result is passed on, and onPostExecute
        // decides from mErrorCode.
        return null;
    }

    @Override
    protected void onPostExecute(T result) {
        sLocalContext.set(mContext);

        try {
            // Checks run in this order: transport error first, then the parser's own code, then
            // success. For example, a body that parses fine while getErrorCode returns -103 gives
            // onError(-103) and no onSuccess.
            if (mErrorCode != ERROR_NOTHING) {
                mCallback.onError(mErrorCode);
                return;
            }

            if (mParser.getErrorCode() != ERROR_NOTHING) {
                mCallback.onError(mParser.getErrorCode());
                return;
            }
            mCallback.onSuccess(result);
        } finally {
            sLocalContext.remove();
        }
    }

    @Override
    protected void onCancelled() {
        // Reports cancellation only to the TaskCallback, with the context available through
        // getContext during the call.
        sLocalContext.set(mContext);        

        try {
            super.onCancelled();
            mCallback.onCancelled();            
        } finally {
            sLocalContext.remove();
        }
    }

}
