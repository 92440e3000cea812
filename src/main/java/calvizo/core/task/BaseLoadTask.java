package calvizo.core.task;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.text.format.DateUtils;
import android.util.Log;

import java.io.InterruptedIOException;

import calvizo.core.cache.CacheStore;
import calvizo.core.cache.MemoryCache;
import calvizo.core.exception.CoreException;
import calvizo.core.http.DebugLog;
import calvizo.core.http.Http;

/**
 * Base task for loading files from the internet.
 *
 * @param <Result> the type of the result
 */
@TargetApi(4)
public abstract class BaseLoadTask<Progress, Result> extends AsyncTask<String, Progress, Result> implements Cloneable {

    /**
     * Result cache
     */
    protected CacheStore<Result> cache;

    /**
     * Url
     */
    protected String url;

    /**
     * Error
     */
    protected Exception error;

    /**
     * Expiration of cache entry
     */
    protected long expiration = DateUtils.HOUR_IN_MILLIS * 6;

    /**
     * Success callback
     */
    protected SuccessCallback<Result> successCallback;

    /**
     * Error callback
     */
    protected ErrorCallback errorCallback;

    /**
     * Result callback
     */
    protected ResultCallback<Result> resultCallback;

    /**
     * Flag for loaded from cache
     */
    protected boolean fromCache = false;

    /**
     * Constructor
     */
    public BaseLoadTask(CacheStore<Result> cache) {
        // A null cache falls back to a new in-memory cache for this task only.
        if (cache == null) {
            this.cache = new MemoryCache<Result>();
        } else {
            this.cache = cache;
        }
    }

    /**
     * Only the first parameter is used as the URL, and no parameters at all throws an index
     * exception.
     */
    protected Result fetch(String... params) {
        this.url = params[0];
        return loadFromUrl(this.url);
    }

    /**
     * Sets expiration of cache entry.
     */
    public BaseLoadTask<Progress, Result> setExpiration(long expiration) {
        this.expiration = expiration;
        return this;
    }

    /**
     * Sets result callback.
     *
     * @param resultCallback the callback that receives the success/error results
     */
    public void setResultCallback(ResultCallback<Result> resultCallback) {
        this.resultCallback = resultCallback;
    }

    /**
     * Sets error callback.
     *
     * @param errorCallback the callback that receives the error results
     */
    public void setErrorCallback(ErrorCallback errorCallback) {
        this.errorCallback = errorCallback;
    }

    /**
     * Sets success callback.
     *
     * @param successCallback the callback that receives the success results
     */
    public void setSuccessCallback(SuccessCallback<Result> successCallback) {
        this.successCallback = successCallback;
    }

    /**
     * A cache hit sets fromCache. A decoded download is cached for expiration milliseconds, while
     * a null decode is not cached. A CoreException is stored in error and returns null.
     */
    protected Result loadFromUrl(String url) {
        Result result = this.cache.get(url);
        if (result != null) {
            this.fromCache = true;
        } else {
            try {
                result = decode(Http.fetchBytes(url));
                if (result != null) {
                    this.cache.put(url, result, this.expiration);
                }
            } catch (CoreException e) {
                this.error = e;
                if (DebugLog.isDebug()) {
                    // Cancellation interrupts are not logged.
                    if (!(e.getCause() instanceof InterruptedException)
                            && !(e.getCause() instanceof InterruptedIOException)) {
                        Log.w("r2core", e);
                    }
                }
                result = null;
            }
        }
        return result;
    }

    /**
     * Decode the bytes.
     */
    protected abstract Result decode(byte[] bytes);

    @Override
    protected Result doInBackground(String... params) {
        return fetch(params);
    }

    /**
     * Not supported here; subclasses override this to create a fresh task with the same settings.
     */
    @Override
    public Object clone() {
        // Subclasses must override this to give a new runnable task.
        throw new AssertionError("Not supported.");
    }
}
