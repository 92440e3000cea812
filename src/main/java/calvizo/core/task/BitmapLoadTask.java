/*
 * AsyncTask that loads an image for a URL at a given maximum width. It checks the ImageCache by
 * key, then the cached file, and only then downloads the bytes into that file. In the background,
 * loadBitmap returns an image only when loadImage finds one or the failure path builds one;
 * otherwise it returns null. onPostExecute then has deliverResult, on the UI thread, load the
 * image from the file and choose the callback. url (set by the base fetch), fromCache and error
 * are written in the background and read in deliverResult.
 */
package calvizo.core.task;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.File;
import java.io.InterruptedIOException;

import calvizo.core.cache.CachedImage;
import calvizo.core.cache.ImageCache;
import calvizo.core.exception.CoreException;
import calvizo.core.http.DebugLog;
import calvizo.core.http.FileUtils;
import calvizo.core.http.Http;

/**
 * Task for loading bitmap.
 */
public class BitmapLoadTask extends BaseLoadTask {

    /**
     * Format
     *
     * @deprecated This is ignored.
     */
    @Deprecated
    protected Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;

    /**
     * Quality
     *
     * @deprecated This is ignored.
     */
    @Deprecated
    protected int quality = 100;

    /**
     * Flag for using memory cache
     */
    protected boolean useMemory = true;

    /**
     * Max width
     */
    protected int maxWidth = 480;

    /**
     * Processor
     */
    protected BitmapProcessor processor;

    /**
     * Constructor
     */
    public BitmapLoadTask(ImageCache cache, int maxWidth, boolean useMemory,
                          SuccessCallback<CachedImage> successCallback,
                          ErrorCallback errorCallback,
                          ResultCallback<CachedImage> resultCallback) {
        super(cache);
        this.maxWidth = maxWidth;
        this.useMemory = useMemory;
        setSuccessCallback(successCallback);
        setErrorCallback(errorCallback);
        setResultCallback(resultCallback);
    }

    protected CachedImage loadBitmap(String url) {
        ImageCache imageCache = (ImageCache) cache;
        // The key depends on both the URL and maxWidth, while the file below is looked up by URL
        // alone.
        String key = ImageCache.makeKey(url, maxWidth);
        CachedImage image = imageCache.loadImage(key, useMemory);
        if (image != null) {
            fromCache = true;
        } else {
            File file = imageCache.getFile(url);
            // A file already on disk counts as cached; image stays null and deliverResult loads it
            // later.
            if (file.exists()) {
                fromCache = true;
            } else {
                byte[] bytes = null;
                try {
                    bytes = Http.fetchBytes(url);
                    // FileOutputStream cannot create missing directories, so the parent is made
                    // first.
                    if (!file.getParentFile().exists()) {
                        file.getParentFile().mkdirs();
                    }
                    FileUtils.writeBytes(bytes, file);
                    imageCache.put(url, file, this.expiration);
                } catch (CoreException e) {
                    this.error = e;
                    if (DebugLog.isDebug()) {
                        if (!(e.getCause() instanceof InterruptedException)
                                && !(e.getCause() instanceof InterruptedIOException)) {
                            Log.w("r2core", e);
                        }
                    }
                    // Reached only after a failure: if the download returned bytes but storing
                    // them failed, the image is built from those bytes; a failed download leaves
                    // it null.
                    image = (bytes == null) ? null : imageCache.putImage(key, bytes, useMemory);
                }
            }
        }
        return image;
    }

    /**
     * Returns null for any input, so decode yields no image for this task.
     */
    protected CachedImage decodeBitmap(byte[] bytes) {
        return null;
    }

    protected void deliverResult(CachedImage image) {
        if (image != null) {
            if (this.processor != null) {
                image.bitmap = this.processor.process(image.bitmap);
            }
            // When an image is already in hand, resultCallback takes precedence over
            // successCallback regardless of fromCache.
            if (this.resultCallback != null) {
                this.resultCallback.onResult(image);
            } else if (this.successCallback != null) {
                this.successCallback.onSuccess(image);
            }
        } else if ((this.errorCallback != null)
                || (this.processor != null)
                || (this.resultCallback != null)
                || (this.successCallback != null)) {
            // Nothing happens when no callback or processor is set; otherwise a missing file means
            // the load failed.
            ImageCache imageCache = (ImageCache) this.cache;
            if (!imageCache.hasFile(this.url)) {
                if (this.errorCallback != null) {
                    this.errorCallback.onError(this.url, this.error);
                }
            } else {
                if ((this.processor != null)
                        || (this.resultCallback != null)
                        || (this.successCallback != null)) {
                    String key = ImageCache.makeKey(this.url, this.maxWidth);
                    // Uses the same width-dependent key as loadBitmap.
                    CachedImage cachedImage = imageCache.loadImage(key, this.useMemory);
                    if (cachedImage == null) {
                        // The error is cleared, so the error callback receives a null exception in
                        // this case.
                        this.error = null;
                        if (this.errorCallback != null) {
                            this.errorCallback.onError(this.url, this.error);
                        }
                    } else {
                        if (this.processor != null) {
                            cachedImage.bitmap = this.processor.process(cachedImage.bitmap);
                        }
                        // Here resultCallback is used only for cached loads; fresh downloads go to
                        // successCallback, which also takes cached loads when no resultCallback is
                        // set.
                        if (this.fromCache && this.resultCallback != null) {
                            this.resultCallback.onResult(cachedImage);
                        } else if (this.successCallback != null) {
                            this.successCallback.onSuccess(cachedImage);
                        }
                    }
                }
            }
        }
    }

    public BitmapLoadTask setProcessor(BitmapProcessor processor) {
        this.processor = processor;
        if (this.processor != null) {
            // The adapter lets the cache decode bytes through processor.decodeScaled; a null
            // processor leaves the current decoder in place.
            ProcessorAdapter decoder = new ProcessorAdapter(processor);
            ((ImageCache) this.cache).setDecoder(decoder);
        }
        return this;
    }

    @Override
    protected CachedImage loadFromUrl(String url) {
        return loadBitmap(url);
    }

    @Override
    protected CachedImage decode(byte[] bytes) {
        return decodeBitmap(bytes);
    }

    @Override
    public Object clone() {
        // An AsyncTask runs only once, so a retry needs a new task with the same cache, width,
        // callbacks, processor and expiration.
        return new BitmapLoadTask((ImageCache)this.cache, this.maxWidth, this.useMemory,
                this.successCallback, this.errorCallback, this.resultCallback)
                .setProcessor(this.processor)
                .setExpiration(this.expiration);
    }

    @Override
    protected void onPostExecute(Object image) {
        // Runs on the UI thread; the raw superclass makes the parameter Object, so it is cast
        // back.
        this.deliverResult((CachedImage) image);
    }
}
