/*
 * Loads one HTTP resource through the support AsyncTaskLoader and packs the parsed value, the raw
 * body, the status code and any error into a LoadResult. Builder methods set parameters, headers,
 * charsets, an HttpPolicy and the parser before loading starts. loadInBackground catches
 * exceptions from fetching and parsing and turns them into error codes in the result. The last
 * delivered LoadResult is cached in mResult. onStartLoading hands it back at once and fetches only
 * when nothing is cached, and onReset drops it.
 */
package calvizo.core.ws;

import android.content.Context;
import android.os.Looper;
import android.support.v4.content.AsyncTaskLoader;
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
import calvizo.core.util.KeyValue;
import calvizo.core.http.StringUtils;
import calvizo.core.http.QueryBuilder;

/**
 * AsyncTaskLoader を経由して WebAPI からデータを取得するためのクラスです。
 * @see android.support.v4.content.AsyncTaskLoader
 */
public class WebApiTaskLoader<T> extends AsyncTaskLoader<WebApiTaskLoader.LoadResult<T>> {

    /** ネットワークエラー */
    public static final int ERROR_NETWORK = -101;
    /** 想定外のエラー */
    public static final int ERROR_UNKNOWN = -102;
    /** APIエラーの場合、原因はAPI側の設計による */
    public static final int ERROR_API = -103;
    /** パースエラーの場合 */
    public static final int ERROR_PARSE = -104;
    public static final int ERROR_NOTHING = 0;
    public static final int ERROR_CONNECT_TIMEOUT = -105;

    protected String mUri;
    protected HttpPolicy mListener;
    protected String mResponseCharset = "UTF-8";
    protected String mUrlEncode = "UTF-8";
    /**
     * When true, an empty body counts as success with a null result instead of ERROR_NETWORK.
     */
    protected boolean mAllowEmptyResponse;
    protected List<KeyValue<String,String>> mParams;
    protected Map<String,String> mHeaders;
    protected ParseCallback<T> mParseCallback;

    /**
     * Last LoadResult passed to deliverResult. It is kept across stop and start, so a restart can
     * deliver it again without a new fetch.
     */
    private LoadResult<T> mResult;

    protected Context mContext;

    /**
     * Outcome of one load. mErrorCode 0 (ERROR_NOTHING) means success, and mResult, mResultContent
     * and mStatusCode are set only when a non-empty body was fetched.
     */
    public static class LoadResult<T> {
        private T mResult;
        private int mErrorCode = 0;
        private int mStatusCode;
        private Exception mException;
        private String mResultContent;

        public int getErrorCode(){
            return mErrorCode;
        }
        
        public void setResultContent(String content){
            mResultContent = content;
        }

        public String getResultContent(){
            return mResultContent;
        }

        public void setErrorCode(int errorCode){
            this.mErrorCode = errorCode;
        }

        public Exception getException() {
            return mException;
        }

        public void setException(Exception exception) {
            this.mException = exception;
        }

        public T getResult() {
            return mResult;
        }

        public void setResult(T mData) {
            this.mResult = mData;
        }

        public boolean isSuccess() {
            return mErrorCode == ERROR_NOTHING;
        }
        
        public int getStatusCode() {
            return mStatusCode;
        }
        
        public void setStatusCode(int statusCode) {
            this.mStatusCode = statusCode;
        }
    }

    public interface ParseCallback<T> {
        /**
         * 返って来たコンテンツをパースします。
         * @param json json
         */
        public T parse(String json);

        /**
         * エラー情報を取得します。
         * @return エラー情報、エラーなしは 0
         */
        int getErrorCode();
    }

    public WebApiTaskLoader(Context context, String uri) {
        // Keeps only the application context, so the loader does not hold on to the Activity
        // passed in.
        super(context.getApplicationContext());
        mContext = context.getApplicationContext();
        mUri = uri;
    }

    public WebApiTaskLoader<T> addHeader(String name, String value){
         if(mHeaders == null){
            mHeaders = new HashMap<String, String>();
        }

        mHeaders.put(name, value);

        return this;
    }

    public WebApiTaskLoader<T> addParam(String name, String value) {
        if(mParams == null){
            mParams = new ArrayList<KeyValue<String, String>>();
        }

        mParams.add(new KeyValue<String, String>(name, value));

        return this;
    }

    public WebApiTaskLoader<T> addParams(List<KeyValue<String, String>> params) {
        if (mParams == null) {
            mParams = params;
        } else {
            mParams.addAll(params);
        }

        return this;
    }

    @Override
    protected void onForceLoad() {
        if (DebugLog.isDebug()) {
            Log.d("r2core", "WebApiTaskLoader.onForceLoad called");
        }
        super.onForceLoad();
    }

    @Override
    public LoadResult<T> loadInBackground() {

        if (DebugLog.isDebug()) {
            Log.d("r2core", "WebApiTaskLoader.loadInBackground called");
        }

        // A loader that has been reset makes no fetch, and the null returned here is dropped by
        // the isReset check in deliverResult.
        if (isReset()) {
            return null;
        }

        // Gives the worker thread a Looper if it has none. The check avoids the exception
        // Looper.prepare throws when called a second time on a thread.
        if(Looper.myLooper() == null){
            Looper.prepare();
        }
        LoadResult<T> loadResult = new LoadResult<T>();

        try {
            String uri = mUri;
            // params が入っているときは URLBuilder で構築する
            if (mParams != null && !mParams.isEmpty()) {
                // Unlike WebApiTask, parameters go into the query string whatever the method or
                // policy.
                QueryBuilder sb = new QueryBuilder(mUri, mUrlEncode);
                for (KeyValue<String, String> entry : mParams) {
                    sb.appendParam(entry.key, entry.value);
                }
                // Builds into a local, so mUri stays the base URI for every load.
                uri = sb.build();
            }

            // The default policy is stored and reused by later loads of this loader.
            if (mListener == null) {
                mListener = new DefaultHttpPolicy();
            }

           // Passes true where WebApiTask passes its ignore-cache flag, so this loader always
           // fetches with that flag set.
           String resultJson =  Http.fetchString(uri,
                    mResponseCharset,
                    new OnHttpClientListenerWrapper(mListener, mHeaders),
                    true);

            if (StringUtils.isEmpty(resultJson)) {
                // With mAllowEmptyResponse set, an empty body leaves the result at error 0, with
                // no content, no status code and no parsed value.
                if(!mAllowEmptyResponse) {
                    loadResult.setErrorCode(ERROR_NETWORK);
                }
            } else {
                // The status code is read from the Http class after fetchString returns.
                loadResult.setStatusCode(Http.getStatusCode());
                loadResult.setResultContent(resultJson);           
                loadResult.setResult(mParseCallback.parse(resultJson));
                // The parser's code overwrites the default 0, so a parser reporting -104 makes
                // isSuccess false even when a value was set. If no parser was given, the
                // NullPointerException falls into the generic catch and becomes ERROR_UNKNOWN.
                loadResult.setErrorCode(mParseCallback.getErrorCode());
            }
        } catch (R2WebApiTaskException e) {
            // WebApiTaskExceptionが発生した場合は、WebAPI呼び出しにおいて既知のエラーが発生したということ。
            loadResult.setErrorCode(e.getErrorCode());
            // Keeps the exception so callers can inspect it beyond the error code.
            loadResult.setException(e);
        } catch (Exception e) {
        
            // タイムアウト出た場合、特定のエラーを返す
            Throwable th = e.getCause();
            // Only a ConnectTimeoutException as the direct cause maps to ERROR_CONNECT_TIMEOUT.
            // Any other exception maps to ERROR_UNKNOWN.
            if(th != null && th instanceof ConnectTimeoutException) {
                if(DebugLog.isDebug()) {
                    Log.w("r2core", "WebApiTaskLoader connection timed out.", e);
                }
                loadResult.setErrorCode(ERROR_CONNECT_TIMEOUT);
            } else {

                if (DebugLog.isDebug()) {
                    Log.w("r2core", "WebApiTaskLoader error.", e);
                }
                // 不明なエラーが発生した場合は、ERROR_UNKNOWNと判断する。
                loadResult.setErrorCode(ERROR_UNKNOWN);
            }

            loadResult.setException(e);
        }

        // Always a non-null result here. Failures are expressed only through the error code and
        // the stored exception.
        return loadResult;
    }

    @Override
    protected void  onStartLoading() {
        if (DebugLog.isDebug()) {
            Log.d("r2core", "WebApiTaskLoader.onStartLoading called");
        }

        // A cached result is delivered again without a fetch. A new request is made only when
        // nothing is cached, as on the first start or after a reset.
        if (mResult != null){
            deliverResult(mResult);
        } else  {
            forceLoad();
        }

    }

    public WebApiTaskLoader<T> withHttpClientListener(HttpPolicy listener) {
        mListener = listener;
        return this;
    }

    public WebApiTaskLoader<T> withResponseCharset(String charset) {
        mResponseCharset = charset;
        return this;
    }

    public WebApiTaskLoader<T> withUrlEncode(String enc) {
        mUrlEncode = enc;
        return this;
    }

    public WebApiTaskLoader<T> setAllowEmptyResponse(boolean mAllowEmptyResponse) {
        this.mAllowEmptyResponse = mAllowEmptyResponse;
        return this;
    }

    public WebApiTaskLoader<T> withParser(ParseCallback<T> parseCallback){
        mParseCallback = parseCallback;
        return this;
    }

    /* (non-Javadoc)
     * @see android.support.v4.content.Loader#onReset()
     */
    @Override
    protected void onReset() {
        if (DebugLog.isDebug()) {
            Log.d("r2core", "WebApiTaskLoader.onReset called");
        }
        super.onReset();
        // Ensure the loader is stopped
        onStopLoading();

        // Clearing the cache makes the next start fetch again.
        mResult = null;
    }

    @Override
    protected void onStopLoading() {
        if (DebugLog.isDebug()) {
            Log.d("r2core", "WebApiTaskLoader.onStopLoading called");
        }
        // Stopping cancels any load in flight, while a cached result stays for the next start.
        cancelLoad();
    }

    /* (non-Javadoc)
     * @see android.support.v4.content.Loader#deliverResult(java.lang.Object)
     */
    @Override
    public void deliverResult(LoadResult<T> data) {
        if (DebugLog.isDebug()) {
            Log.d("r2core", "WebApiTaskLoader.deliverResult called");
        }
        // The Loader has been reset; ignore the result and invalidate the data.
        if (isReset()) {
            return;
        }

        // store this results
        mResult = data;
        // The result reaches the client only while the loader is started. Otherwise it waits in
        // mResult for the next onStartLoading.
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    /**
     * The same header-adding wrapper as in WebApiTask: every policy call goes to the wrapped
     * policy, and each header in the map is added to the built request.
     */
    private static class OnHttpClientListenerWrapper implements HttpPolicy {
        HttpPolicy parent;
        Map<String,String> headers;

        OnHttpClientListenerWrapper(HttpPolicy parent,Map<String,String> headers){
            this.parent = parent;
            this.headers = headers;
        }

        @Override
        public HttpUriRequest createRequest(String url) {
            HttpUriRequest base =  parent.createRequest(url);
            if(headers != null && !headers.isEmpty()) {
                for(Map.Entry<String,String> entry : headers.entrySet()){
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
}
