/*
 * Downloads a URI into the file a FileCache assigns to it, working on the AsyncTask background
 * thread, and reports that file to listeners on the UI thread. getData reuses the file if it
 * already exists; otherwise it streams the HTTP body into the file. The nested policy remembers
 * the request it creates, so abort() can stop the connection from another thread. On failure or
 * abort the partial file is deleted and null is returned, which onPostExecute turns into an error
 * callback.
 */
package calvizo.core.task;

import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.apache.http.client.methods.HttpUriRequest;

import calvizo.core.cache.FileCache;
import calvizo.core.http.DebugLog;
import calvizo.core.http.Http;
import calvizo.core.http.DefaultHttpPolicy;
import calvizo.core.http.IoUtils;

public class DownloadFileTask extends DownloadTask<Integer, File> {

	/**
	 * Shared by the background fetch and abort(); holds the last request this task created.
	 */
	protected final OnGetRequestListenerImpl mOnGetRequestListenerImpl;

	public DownloadFileTask(FileCache<File> cache, OnLoadListener<File> onLoadListener) {
		this(cache, onLoadListener, null, null);
	}

	public DownloadFileTask(FileCache<File> cache, OnLoadListener<File> onLoadListener, OnLoadErrorListener onLoadErrorListener) {
		this(cache, onLoadListener, onLoadErrorListener, null);
	}

	public DownloadFileTask(FileCache<File> cache, OnLoadListener<File> onLoadListener, OnLoadErrorListener onLoadErrorListener, OnLoadCacheListener<File> onLoadCacheListener) {
		super(cache);

		setOnLoadListener(onLoadListener);
		setOnLoadErrorListener(onLoadErrorListener);
		setOnLoadCacheListener(onLoadCacheListener);

		mOnGetRequestListenerImpl = new OnGetRequestListenerImpl();
	}

	@Override
	protected File getData(String uri) {
		File file = null;
		FileOutputStream fos = null;
		BufferedOutputStream bos = null;

		// The only cache check here is whether the file exists; this method makes no expiry check.
		file = ((FileCache<File>) cache).getCacheFile(uri);
		if (file.exists()) {
			mFromCache = true;
			return file;
		} else {
			try {
				fos = new FileOutputStream(file);
				// A 4096-byte buffer batches the writes that fetchTo makes into the file.
				bos = new BufferedOutputStream(fos, 4096);

				Http.fetchTo(uri, bos, mOnGetRequestListenerImpl);

				if (DebugLog.isDebug()) {
					Log.d("r2core", "a movie file is downloaded. " + uri + " to " + file.getAbsolutePath());
				}
			} catch (Exception e) {
				// Kept so onPostExecute can pass it to the error listener.
				mException = e;
				file.delete();
				if (DebugLog.isDebug()) {
					Log.e("r2core", "Faild to download the movie file. " + uri + " to " + file.getAbsolutePath(), e);
				}
				return null;
			} finally {
				// The buffered stream is closed first so its pending bytes reach the file stream
				// before that stream closes.
				IoUtils.closeQuietly(bos);
				IoUtils.closeQuietly(fos);

				// drop the partial file of an aborted request
				if (mOnGetRequestListenerImpl.mHttpUriRequest != null) {
					// The finally block runs on every path, so a file left behind by an aborted
					// request is removed even when no exception reached the catch block.
					if (mOnGetRequestListenerImpl.mHttpUriRequest.isAborted() && file.exists()) {
						file.delete();
					}
				}
			}
		}

		// A fresh download is registered for maxAge, and the value returned is whatever the cache
		// hands back for the URI.
		cache.set(uri, file, maxAge);
		file = cache.get(uri);

		return file;
	}

	@Override
	protected void onPostExecute(File result) {
		if (result == null) {
			if (mOnLoadErrorListener != null) {
				mOnLoadErrorListener.onLoadError(mUri, mException);
			}
		} else {
			// A file that already existed goes to the cache listener if one is set, or else to
			// onLoad; a fresh download goes only to onLoad.
			if (mFromCache) {
				if (mOnLoadCacheListener != null) {
					mOnLoadCacheListener.onCacheLoad(result);
				} else if (mOnLoadListener != null) {
					mOnLoadListener.onLoad(result);
				}
			} else {
				if (mOnLoadListener != null) {
					mOnLoadListener.onLoad(result);
				}
			}
		}
	}

	@Override
	public Object clone() {
		// Only the cache, the load listener and maxAge carry over to the clone; the error and
		// cache listeners do not.
		return new DownloadFileTask((FileCache<File>)cache, mOnLoadListener).withMaxAge(maxAge);
	}

	@Override
	public DownloadFileTask withMaxAge(long maxAge) {
		this.maxAge = maxAge;
		return this;
	}

	@Override
	protected File getContent(byte[] bytes) {
		return null;
	}

	/**
	 * cancel marks the AsyncTask as cancelled, and abort then closes the live connection so a
	 * blocked transfer in getData ends; the value returned is cancel's result.
	 */
	public boolean abortAndCancel(boolean mayInterruptIfRunning) {
		boolean result = cancel(mayInterruptIfRunning);
		abort();
		return result;
	}

	protected void abort() {
		final HttpUriRequest httpUriRequest = mOnGetRequestListenerImpl.mHttpUriRequest;
		// Nothing happens before any request exists, and nothing happens a second time, so
		// repeated calls are harmless.
		if (httpUriRequest != null && !httpUriRequest.isAborted()) {
			httpUriRequest.abort();
			if (DebugLog.isDebug()) {
				Log.d("r2core", "Request is aborted. " + httpUriRequest.getURI().toString());
			}
		}
	}

	protected static class OnGetRequestListenerImpl extends DefaultHttpPolicy {

		private HttpUriRequest mHttpUriRequest;

		@Override
		public HttpUriRequest createRequest(String uri) {
			// Each created request is recorded before it is handed to the HTTP layer.
			mHttpUriRequest = super.createRequest(uri);
			return mHttpUriRequest;
		}
	}
}
