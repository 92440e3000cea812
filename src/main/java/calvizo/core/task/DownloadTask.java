/*
 * Base AsyncTask that loads one URI in the background and caches the result. Callers execute it
 * with the URI as the first parameter. doInBackground stores it in mUri and calls getData, which
 * checks the cache first; on a miss it fetches bytes, converts them with the subclass's
 * getContent, and caches non-null results for maxAge. mException and mFromCache are set during
 * that background work and read later by subclasses in onPostExecute, which this class leaves to
 * them. The with* setters return this so configuration can be chained.
 */
package calvizo.core.task;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.util.Log;

import java.io.InterruptedIOException;

import calvizo.core.cache.Cache;
import calvizo.core.cache.MemoryCache;
import calvizo.core.exception.R2SystemException;
import calvizo.core.http.DebugLog;
import calvizo.core.http.Http;

@TargetApi(4)
public abstract class DownloadTask<Progress, Result> extends AsyncTask<String, Progress, Result> implements Cloneable {

	/**
	 * 6 * 60 * 60 * 1000 = 21,600,000, which is six hours if the cache treats maxAge as
	 * milliseconds.
	 */
	private static final int DEFAULT_CACHE_MAX_AGE = 6 * 60 * 60 * 1000;

	protected OnLoadListener<Result> mOnLoadListener;
	protected OnLoadErrorListener mOnLoadErrorListener;
	protected OnLoadCacheListener<Result> mOnLoadCacheListener;
	protected Cache<Result> cache;
	protected long maxAge = DEFAULT_CACHE_MAX_AGE;
	/**
	 * Set when a fetch fails, and never reset, which fits AsyncTask allowing only one run per
	 * instance.
	 */
	protected Exception mException;
	protected String mUri;
	/**
	 * Set to true on a cache hit and read when choosing which listener to call.
	 */
	protected boolean mFromCache = false;

	public DownloadTask(Cache<Result> cache) {
		// A null argument is replaced by a new in-memory cache, so cache is never null.
		if (cache == null) {
			this.cache = new MemoryCache<Result>();
		} else {
			this.cache = cache;
		}
	}

	public void setOnLoadListener(OnLoadListener<Result> onLoadListener) {
		this.mOnLoadListener = onLoadListener;
	}

	public void setOnLoadErrorListener(OnLoadErrorListener onLoadErrorListener) {
		this.mOnLoadErrorListener = onLoadErrorListener;
	}

	public void setOnLoadCacheListener(OnLoadCacheListener<Result> onLoadCacheListener) {
		this.mOnLoadCacheListener = onLoadCacheListener;
	}

	public DownloadTask<Progress, Result> withOnLoadListener(OnLoadListener<Result> onLoadListener) {
		setOnLoadListener(onLoadListener);
		return this;
	}

	public DownloadTask<Progress, Result> withOnLoadErrorListener(OnLoadErrorListener onLoadErrorListener) {
		setOnLoadErrorListener(onLoadErrorListener);
		return this;
	}

	public DownloadTask<Progress, Result> withOnLoadCacheListener(OnLoadCacheListener<Result> onLoadCacheListener) {
		setOnLoadCacheListener(onLoadCacheListener);
		return this;
	}

	public DownloadTask<Progress, Result> withMaxAge(long maxAge) {
		this.maxAge = maxAge;
		return this;
	}

	@Override
	protected Result doInBackground(String... params) {
		// Only the first parameter is used; calling with no parameters throws
		// ArrayIndexOutOfBoundsException.
		mUri = params[0];
		return getData(mUri);
	}

	protected abstract Result getContent(byte[] bytes);

	protected Result getData(String uri) {
		Result result = null;

		result = cache.get(uri);
		if (result != null) {
			mFromCache = true;
		} else {
			byte[] bytes = null;
			try {
				bytes = Http.fetchBytes(uri);
				result = getContent(bytes);
				// A null conversion result is neither cached nor treated as an error; it is
				// returned with mException unchanged.
				if (result != null) {
					cache.set(uri, result, maxAge);
				}
			} catch (R2SystemException e) {
				mException = e;
				result = null;
				if (DebugLog.isDebug()) {
					// Failures caused by interruption, for example from cancel(true), are not
					// logged.
					if (!(e.getCause() instanceof InterruptedException)
							&& !(e.getCause() instanceof InterruptedIOException)) {
						Log.w("r2core", e);
					}
				}
			}
		}

		return result;
	}

	@Override
	public Object clone() {
		// Unsupported in the base class; subclasses override it to build a new task with the same
		// configuration, since a finished AsyncTask cannot be executed again.
		throw new AssertionError("Not supported.");
	}

	/**
	 * Receives a freshly loaded result.
	 */
	public interface OnLoadListener<T> {

		void onLoad(T result);
	}

	/**
	 * Receives a result taken from the cache.
	 */
	public interface OnLoadCacheListener<T> {

		void onCacheLoad(T result);
	}

	/**
	 * Receives the URI and the exception, which may be null, when loading fails.
	 */
	public interface OnLoadErrorListener {

		void onLoadError(String uri, Exception e);
	}
}
