/*
 * Loads an image for a URI through an ImageCache that is keyed by the URI and a maximum width,
 * trying three sources in turn: a ready entry, an unexpired cache file, or a fresh download
 * written to that file. getData returns an entry only for a ready hit, or when a step after a
 * successful fetch fails. In the other cases it returns null, and onPostExecute, on the UI thread,
 * looks the entry up in the cache again and dispatches it to the listeners. ImageCacheListener
 * hooks into decoding before memory caching, through OnPreMemoryCacheListenerImpl set on the
 * shared cache, and can adjust bitmaps before they are shown.
 */
package calvizo.core.task;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.InterruptedIOException;

import calvizo.core.cache.FileCache;
import calvizo.core.cache.ImageCache;
import calvizo.core.exception.R2SystemException;
import calvizo.core.util.BitmapUtil;
import calvizo.core.http.DebugLog;
import calvizo.core.http.FileUtils;
import calvizo.core.http.Http;

public class DownloadImageTask extends DownloadTask<Integer, FileCache.BitmapCacheEntry> {

	protected static final boolean DEFAULT_USE_PREFFERED_CONFIG = true;
	protected static final int DEFAULT_IMAGE_QUALITY = 100;
	/**
	 * Default width, used both in the cache key and by ImageCacheListener when it picks a sample
	 * size.
	 */
	protected static final int DEFAULT_IMAGE_WIDTH = 480;

	protected ImageCacheListener mImageCacheListener;

	/**
	 * Read only by createBitmapCacheEntry.
	 */
	@Deprecated
	protected Bitmap.CompressFormat mCompressFormat = Bitmap.CompressFormat.JPEG;

	@Deprecated
	protected int mQuality = DEFAULT_IMAGE_QUALITY;
	protected boolean mUsePreferredConfig = DEFAULT_USE_PREFFERED_CONFIG;
	/**
	 * Part of the cache key, so one URI requested at two widths produces two separate entries.
	 */
	protected int mMaxImageWidth = DEFAULT_IMAGE_WIDTH;

	public DownloadImageTask(ImageCache cache, int imageMaxWidth, boolean usePreferredConfig, OnLoadListener<FileCache.BitmapCacheEntry> onLoadListener, OnLoadErrorListener onLoadErrorListener, OnLoadCacheListener<FileCache.BitmapCacheEntry> onLoadCacheListener) {
		super(cache);
		mMaxImageWidth = imageMaxWidth;
		mUsePreferredConfig = usePreferredConfig;

		setOnLoadListener(onLoadListener);
		setOnLoadErrorListener(onLoadErrorListener);
		setOnLoadCacheListener(onLoadCacheListener);
	}

	public DownloadImageTask(ImageCache cache) {
		this(cache, DEFAULT_IMAGE_WIDTH, DEFAULT_USE_PREFFERED_CONFIG, null, null, null);
	}

	@Override
	protected FileCache.BitmapCacheEntry getData(String uri) {
		final ImageCache imageCache = (ImageCache) cache;

		String key = ImageCache.createKey(uri, mMaxImageWidth);
		FileCache.BitmapCacheEntry bce = imageCache.get(key, mUsePreferredConfig);

		if (bce != null) {
			mFromCache = true;
			return bce;
		} else {
			byte[] bytes = null;
			// The file path is resolved before the freshness check so the download branch can
			// write to it.
			File file = imageCache.getCacheFile(uri);

			// a null result makes onPostExecute load the bitmap from the file cache
			if (imageCache.existsCacheFileNotExpired(uri)) {
				mFromCache = true;
				bce = null;
			} else {
				try {
					bytes = Http.fetchBytes(uri);
					// Missing parent directories are created first, so writeBytes has a directory
					// to write into.
					if (!file.getParentFile().exists()) {
						file.getParentFile().mkdirs();
					}
					FileUtils.writeBytes(bytes, file);
					imageCache.set(uri, file, maxAge);
					// Left null on purpose, so that the UI thread decodes the image from the file
					// just written.
					bce = null;
				} catch (R2SystemException e) {
					mException = e;
					if (DebugLog.isDebug()) {
						// Failures caused by interruption, such as during cancellation, are not
						// logged.
						if (!(e.getCause() instanceof InterruptedException)
								&& !(e.getCause() instanceof InterruptedIOException)) {
							Log.w("r2core", e);
						}
					}
					// bytes is non-null only when the fetch succeeded and a later step threw; the
					// downloaded data is then still turned into an in-memory entry.
					if (bytes == null) {
						bce = null;
					} else {
						bce = imageCache.createMemoryCache(key, bytes, mUsePreferredConfig);
					}
				}
			}
		}

		return bce;
	}

	@Override
	protected void onPostExecute(FileCache.BitmapCacheEntry result) {
		// A non-null result goes to the cache listener whenever one is set, whatever mFromCache
		// says, and falls back to onLoad otherwise.
		if (result != null) {
			if (mImageCacheListener != null) {
				result.mBitmap = mImageCacheListener.onPreShow(result.mBitmap);
			}

			if (mOnLoadCacheListener != null) {
				mOnLoadCacheListener.onCacheLoad(result);
			} else if (mOnLoadListener != null) {
				mOnLoadListener.onLoad(result);
			}
		} else {
			// With no listener at all, the cache is not read a second time.
			if (mOnLoadErrorListener != null || mImageCacheListener != null || mOnLoadCacheListener != null || mOnLoadListener != null) {

				final ImageCache imageCache = (ImageCache) cache;
				// With no valid cache file, the load is treated as failed, and the exception saved
				// in getData is passed on.
				if (!imageCache.existsCacheFileNotExpired(mUri)) {
					if (mOnLoadErrorListener != null) {
						mOnLoadErrorListener.onLoadError(mUri, mException);
					}
				} else if (mImageCacheListener != null || mOnLoadCacheListener != null || mOnLoadListener != null) {
					// The key is rebuilt from mUri, which doInBackground set, so it matches the
					// one getData used.
					String key = ImageCache.createKey(mUri, mMaxImageWidth);
					FileCache.BitmapCacheEntry bce = imageCache.get(key, mUsePreferredConfig);

					if (bce == null) {
						// The file exists but no entry could be produced from it, so the error
						// listener receives a null exception rather than a stale one.
						mException = null;
						if (mOnLoadErrorListener != null) {
							mOnLoadErrorListener.onLoadError(mUri, mException);
						}
					} else {
						if (mImageCacheListener != null) {
							bce.mBitmap = mImageCacheListener.onPreShow(bce.mBitmap);
						}
						// mFromCache is true when an unexpired file already existed; a file
						// written by this task goes only to onLoad.
						if (mFromCache) {
							if (mOnLoadCacheListener != null) {
								mOnLoadCacheListener.onCacheLoad(bce);
							} else if (mOnLoadListener != null) {
								mOnLoadListener.onLoad(bce);
							}
						} else {
							if (mOnLoadListener != null) {
								mOnLoadListener.onLoad(bce);
							}
						}
					}
				}
			}
		}
	}

	@Override
	protected FileCache.BitmapCacheEntry getContent(byte[] bytes) {
		return null;
	}

	@Deprecated
	protected FileCache.BitmapCacheEntry createBitmapCacheEntry(Bitmap bitmap) {
		// Wraps the bitmap together with the deprecated quality and format settings.
		FileCache.BitmapCacheEntry bce = new FileCache.BitmapCacheEntry();
		bce.mBitmap = bitmap;
		bce.mQuality = mQuality;
		bce.mCompressFormat = mCompressFormat;

		return bce;
	}

	@Override
	public Object clone() {
		// The clone copies width, config and all listeners, then reinstalls the image listener on
		// the shared cache; compress format and quality are not copied.
		return new DownloadImageTask((ImageCache)cache, mMaxImageWidth, mUsePreferredConfig, mOnLoadListener, mOnLoadErrorListener, mOnLoadCacheListener).withImageCacheListener(mImageCacheListener).withMaxAge(maxAge);
	}

	@Deprecated
	public DownloadImageTask withCompressFormat(Bitmap.CompressFormat compressFormat) {
		mCompressFormat = compressFormat;
		return this;
	}

	@Deprecated
	public DownloadImageTask withQuality(int quality) {
		mQuality = quality;
		return this;
	}

	public DownloadImageTask withImageCacheListener(ImageCacheListener imageCacheListener) {
		this.mImageCacheListener = imageCacheListener;

		// The hook is set on the cache object itself, so it also applies to other tasks sharing
		// that cache; a null listener leaves any earlier hook in place.
		if (mImageCacheListener != null) {
			OnPreMemoryCacheListenerImpl onPreMemoryCacheListener = new OnPreMemoryCacheListenerImpl(imageCacheListener);
			((ImageCache)cache).setOnPreMemoryCacheListener(onPreMemoryCacheListener);
		}
		return this;
	}

	public DownloadImageTask withUsePreferredConfig(boolean usePreferredConfig) {
		this.mUsePreferredConfig = usePreferredConfig;
		return this;
	}

	public DownloadImageTask withMaxImageWidth(int maxImageWidth) {
		this.mMaxImageWidth = maxImageWidth;
		return this;
	}

	public static class ImageCacheListener {

		/**
		 * Target width used to choose the decoding sample size.
		 */
		int mMaxImageWidth;

		public ImageCacheListener(int maxImageWidth) {
			this.mMaxImageWidth = maxImageWidth;
		}

		public Bitmap onPreCache(final byte[] bytes) {
			final BitmapFactory.Options options = new BitmapFactory.Options();
			// Lets older Android releases reclaim the bitmap's pixel memory.
			options.inPurgeable = true;
			// BitmapUtil chooses a sample size from the encoded bytes and the target width, so an
			// oversized image decodes at reduced size.
			options.inSampleSize = BitmapUtil.getWidthScaleDownSampleSize(bytes, mMaxImageWidth);
			return BitmapUtil.getBitmap(bytes, options);
		}

		/**
		 * Returns the bitmap unchanged; subclasses override this to alter it just before delivery.
		 */
		public Bitmap onPreShow(final Bitmap result) {
			return result;
		}
	}

	private static class OnPreMemoryCacheListenerImpl implements ImageCache.OnPreMemoryCacheListener {

		final ImageCacheListener mImageCacheListener;

		private OnPreMemoryCacheListenerImpl(ImageCacheListener imageCacheListener) {
			this.mImageCacheListener = imageCacheListener;
		}

		@Override
		public Bitmap onPreMemoryCache(byte[] data) {
			return mImageCacheListener.onPreCache(data);
		}
	}
}
