/*
 * FrameLayout that shows an image fetched from a URI, stacking an image view with a centered
 * progress view on top of it. show() is the entry point: it cancels any current load, tries the
 * process-wide ImageCache under a key built from the URI and maxImageWidth, and on a miss shows
 * the progress view and starts a WebImageTask through TaskExecutors. Loads end in showBitmap,
 * which sets the bitmap, optionally blending from the progress image, and hides the progress view.
 * The loaded and loadTask fields let onVisibilityChanged start a load when the view becomes
 * visible with nothing shown or pending.
 */
package calvizo.core.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.util.concurrent.RejectedExecutionException;

import calvizo.core.StyleableIds;
import calvizo.core.cache.CacheStore;
import calvizo.core.cache.CachedImage;
import calvizo.core.cache.ImageCache;
import calvizo.core.cache.MemoryCache;
import calvizo.core.task.BitmapProcessor;
import calvizo.core.task.TaskExecutors;
import calvizo.core.http.AttributeResolver;
import calvizo.core.http.DebugLog;
import calvizo.core.http.DisplayUtils;

@TargetApi(Build.VERSION_CODES.DONUT)
@SuppressWarnings({
        "deprecation", "unused"
})
public class WebImageView extends FrameLayout {
    // Process-wide cache created lazily by getImageLoader; volatile so the double-checked locking
    // there publishes a fully built instance to other threads.
    private static volatile ImageCache sharedImageLoader;
    private static final Object lock = new Object();
    ImageView imageView;
    View progressView;
    WebImageTask loadTask;
    String uri;
    // Passed as the processor of each WebImageTask that startLoad builds.
    BitmapProcessor imageCacheListener;
    BitmapListener loadListener;
    int progressVisibility;
    // Cache expiration handed to each WebImageTask, in milliseconds: 6 * 60 * 60 * 1000 =
    // 21,600,000, that is six hours.
    long maxAge = 6 * 60 * 60 * 1000L;
    // True once a bitmap has been shown or show() found no URI; cancelLoad resets it, and
    // onVisibilityChanged only calls show() while it is false.
    boolean loaded = false;
    private ImageCache imageLoader;
    @Deprecated
    Bitmap.CompressFormat compressFormat;
    @Deprecated
    int quality;
    // Width cap used both in the cache key and by the load task; during construction
    // applyMaxImageWidth limits it to the larger screen dimension.
    protected int maxImageWidth;
    @Deprecated
    protected int legacyMaxImageWidth;

    // Drawable resource shown when there is no URI or a load yields no bitmap; 0 means none, and
    // the image is cleared instead.
    int defaultImageId = 0;

    private DrawableBlender transitionListener;
    ErrorListener loadErrorListener;
    private WebImageViewListener viewHelper;
    // Set from attributes before the image view is built; createImageView checks extendable first,
    // so it wins over hasShadowImage.
    boolean extendable = false;
    boolean hasShadowImage = false;
    private boolean usePreferredConfig = true;

    // readAttributes is not called here, so this constructor always uses a plain ImageView and a
    // default ProgressBar, and fetches imageLoader itself since readAttributes normally sets it.
    public WebImageView(Context context) {
        super(context);
        imageView = new ImageView(context);
        imageLoader = getImageLoader(context);
        initViews(context);
    }

    public WebImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // readAttributes must run before createImageView, which picks the image view class from
        // the flags it sets, and initViews must run last because it lays out and adds that image
        // view.
        readAttributes(context, attrs);
        imageView = createImageView(context, attrs, 0);
        initViews(context);
    }

    public WebImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
        imageView = createImageView(context, attrs, defStyle);
        initViews(context);
    }

    // The unlocked read skips synchronization once the cache exists, and the second check inside
    // the lock stops two threads that both saw null from building two caches. The application
    // context is used so the shared cache does not hold the Activity that first asked for it.
    public static ImageCache getImageLoader(final Context context) {
        if (sharedImageLoader == null) {
            synchronized (lock) {
                if (sharedImageLoader == null) {
                    Context appCtx = context.getApplicationContext();
                    sharedImageLoader = new ImageCache(appCtx);
                }
            }
        }
        return sharedImageLoader;
    }

    protected ImageView createImageView(final Context context, final AttributeSet attrs, final int defStyle) {
        if (extendable)
            return new ZoomImageView(context, attrs, defStyle);
        if (hasShadowImage)
            return new ShadowImageView(context, attrs, defStyle);
        return new ImageView(context, attrs, defStyle);
    }

    // Builds a fresh task from the current loader, config flag, width cap, helper, processor and
    // expiration, then runs it on the URI; show() catches a RejectedExecutionException from this
    // call.
    protected void startLoad() {
        loadTask = (WebImageTask) new WebImageTask(imageLoader, usePreferredConfig, maxImageWidth, viewHelper)
                .setProcessor(imageCacheListener).setExpiration(maxAge);
        TaskExecutors.create(loadTask).execute(new String[] {uri});
    }

    // Each setting prefers the styled attribute from StyleableIds.WebImageView and, when that
    // index has no value, falls back to a plain attribute read with a null namespace; when attrs
    // is null only imageLoader is set and the field defaults stay.
    protected void readAttributes(final Context context, final AttributeSet attrs) {
        TypedArray a = null;
        imageLoader = getImageLoader(context);
        Resources resources = getResources();
        if (attrs != null) {
            try {
                a = context.obtainStyledAttributes(attrs, StyleableIds.WebImageView);
                if (a.hasValue(0))
                    extendable = a.getBoolean(0, false);
                else
                    extendable = attrs.getAttributeBooleanValue(null, "extendable", false);

                if (a.hasValue(6))
                    hasShadowImage = a.getBoolean(6, false);
                else
                    hasShadowImage = AttributeResolver.getBooleanAttr(resources, attrs, null, "hasShadowImage", false);

                if (a.hasValue(7))
                    maxImageWidth = a.getInt(7, maxImageWidth);
                else
                    maxImageWidth = attrs.getAttributeIntValue(null, "maxImageWidth", maxImageWidth);
                // legacyMaxImageWidth mirrors maxImageWidth here and in each other place that
                // changes it.
                legacyMaxImageWidth = maxImageWidth;
                if (a.hasValue(5))
                    usePreferredConfig = a.getBoolean(5, true);
                else
                    usePreferredConfig = attrs.getAttributeBooleanValue(null, "usePreferredConfig", usePreferredConfig);

                // A progress drawable replaces the default ProgressBar with a plain ImageView
                // showing it; with no drawable progressView stays null and initViews creates the
                // ProgressBar.
                if (a.hasValue(3)) {
                    Drawable d = a.getDrawable(3);
                    if (d != null) {
                        ImageView iv = new ImageView(context);
                        iv.setImageDrawable(d);
                        progressView = iv;
                    }
                } else {
                    int resId = attrs.getAttributeResourceValue(null, "progressResId", 0);
                    if (resId != 0) {
                        ImageView iv = new ImageView(context);
                        iv.setImageResource(resId);
                        progressView = iv;
                    }
                }
                // Plain attribute values other than "gone" or "visible", including a missing one,
                // make the progress view start INVISIBLE.
                if (a.hasValue(4))
                    progressVisibility = a.getInt(4, View.VISIBLE);
                else {
                    String p = attrs.getAttributeValue(null, "progressVisibility");
                    if ("gone".equals(p)) {
                        progressVisibility = View.GONE;
                    } else if ("visible".equals(p)) {
                        progressVisibility = View.VISIBLE;
                    } else {
                        progressVisibility = View.INVISIBLE;
                    }
                }

                // Styled value 1 selects PNG and any other value JPEG; the plain attribute selects
                // PNG only for the exact string "png".
                if (a.hasValue(1)) {
                    int typeCompressFormat = a.getInt(1, 0);
                    if ((typeCompressFormat == 1)) {
                        compressFormat = Bitmap.CompressFormat.PNG;
                    } else {
                        compressFormat = Bitmap.CompressFormat.JPEG;
                    }
                } else {
                    String compressFormatStr = attrs.getAttributeValue(null, "compressFormat");
                    if ("png".equals(compressFormatStr))
                        compressFormat = Bitmap.CompressFormat.PNG;
                    else
                        compressFormat = Bitmap.CompressFormat.JPEG;

                }

                // quality defaults to 100 when neither attribute form is present.
                if (a.hasValue(2)) {
                    quality = a.getInt(2, 100);
                } else
                    quality = attrs.getAttributeIntValue(null, "quality", 100);

            } finally {
                // Recycling in finally returns the TypedArray even if an attribute read throws.
                if (a != null) a.recycle();
            }
        }
    }

    // A null bitmap falls back to the default image and leaves loaded false, so a later change to
    // VISIBLE runs show() again. A blend from the progress image to the new bitmap is used only
    // when a transition listener is set, noTransition is false and a progress view exists; show()
    // passes true for cache hits so they appear without animation.
    void showBitmap(Bitmap bitmap, boolean noTransition) {
        if (bitmap == null) {
            showDefaultImage();
        } else {
            if (transitionListener != null && !noTransition && progressView != null) {
                Drawable progressDrawable;
                if (progressView instanceof ImageView) {
                    progressDrawable = ((ImageView) progressView).getDrawable();
                } else {
                    // Views other than ImageView, such as the default ProgressBar, have no
                    // drawable to hand over, so their drawing cache is snapshotted as a bitmap to
                    // blend from.
                    progressView.setDrawingCacheEnabled(true);
                    progressDrawable = new BitmapDrawable(getResources(), progressView.getDrawingCache());
                }
                // With no progress image to blend from, the bitmap is set directly.
                if (progressDrawable == null) {
                    imageView.setImageBitmap(bitmap);
                } else {
                    Drawable newDrawable = new BitmapDrawable(getContext().getResources(), bitmap);
                    Drawable transitionDrawable = transitionListener.blend(progressDrawable, newDrawable);
                    imageView.setImageDrawable(transitionDrawable);
                }

            } else {
                imageView.setImageBitmap(bitmap);
            }
            loaded = true;
        }
        // Clearing loadTask marks the load finished, which onVisibilityChanged checks before
        // starting another.
        loadTask = null;
        progressView.setVisibility(View.INVISIBLE);
    }

    // cancelLoad runs first, clearing the image and any pending task, so each call starts from an
    // empty view. With no URI the default image is shown and marked loaded, so visibility changes
    // do not retry.
    public void show() {
        cancelLoad();
        if (uri == null) {
            showDefaultImage();
            loaded = true;
            return;
        }
        if (DebugLog.isDebug())
            Log.d("r2core", "WebImageView#show uri:" + uri + " usePreferredConfig:" + Boolean.toString(usePreferredConfig));
        // The key is built from both the URI and maxImageWidth.
        String key = ImageCache.makeKey(uri, maxImageWidth);
        CachedImage cached = imageLoader.loadImage(key, usePreferredConfig);
        // On a hit the bitmap is shown without transition and the load listener, if set, is told
        // at once.
        if (cached != null) {
            showBitmap(cached.bitmap, true);
            loaded = true;
            if (loadListener != null)
                loadListener.onLoaded(cached.bitmap);
        } else {
            // The progress view is shown only on a cache miss; showBitmap hides it again when the
            // load ends.
            progressView.setVisibility(View.VISIBLE);
            try {
                startLoad();
            } catch (RejectedExecutionException e) {
                // the executor refused the task, so retry on a plain thread
                ImageLoadRetry retry = new ImageLoadRetry(this);
                try {
                    new Thread(retry).start();
                } catch (Exception e2) {
                    if (DebugLog.isDebug()) {
                        Log.w("r2core", "show image retry error", e2);
                    }
                }
            }
        }
    }

    // Caps image width at the larger of the real screen height and the screen width; a configured
    // positive maxImageWidth can only lower it. With a real height of 1920 and a width of 1080, an
    // attribute of 800 gives 800 and an unset value of 0 gives 1920.
    protected void applyMaxImageWidth(Context context) {
        int maxWidth = Math.max(DisplayUtils.getRealScreenHeight(context), DisplayUtils
                .getScreenWidth(context));
        if (maxImageWidth > 0) {
            maxWidth = Math.min(maxWidth, maxImageWidth);
        }
        maxImageWidth = maxWidth;
        legacyMaxImageWidth = maxWidth;
        if (DebugLog.isDebug()) {
            Log.d("r2core", "Max image width :" + maxImageWidth);
        }
    }

    // The progress view is hidden only when a default image was set; a missing resource clears the
    // image and is logged when DebugLog.isDebug() is true.
    protected void showDefaultImage() {
        if (defaultImageId == 0) {
            imageView.setImageBitmap(null);
        } else {
            try {
                imageView.setImageDrawable(getResources().getDrawable(defaultImageId));
                if (progressView.getVisibility() != View.INVISIBLE)
                    progressView.setVisibility(View.INVISIBLE);
            } catch (Resources.NotFoundException e) {
                imageView.setImageBitmap(null);
                if (DebugLog.isDebug()) {
                    Log.w("r2core", "showDefaultImage.NotFoundException", e);
                }
            }
        }
    }

    // The image view is added before the progress view, so the FrameLayout draws the progress view
    // on top, centered at its own size while the image fills the frame. viewHelper is passed to
    // every WebImageTask, and applyMaxImageWidth runs last so the attribute value read earlier
    // acts as a cap.
    protected void initViews(Context context) {
        if (progressView == null)
            progressView = new ProgressBar(context);
        progressView.setVisibility(progressVisibility);
        LayoutParams layout = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        layout.gravity = Gravity.CENTER;
        progressView.setLayoutParams(layout);
        LayoutParams layout2 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        imageView.setLayoutParams(layout2);
        addView(imageView);
        addView(progressView);

        viewHelper = new WebImageViewListener(this);

        applyMaxImageWidth(context);
    }

    // Clears the image and cancels any pending task, dropping the reference so onVisibilityChanged
    // may start a new load; loaded is reset even when nothing was running.
    protected void cancelLoad() {
        imageView.setImageBitmap(null);
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        loaded = false;
    }

    @Deprecated
    public CacheStore<Bitmap> getCache() {
        return new MemoryCache<Bitmap>();
    }

    public ImageView getImageView() {
        return imageView;
    }

    public int getMaxImageWidth() {
        return maxImageWidth;
    }

    public String getUri() {
        return uri;
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        // Starts a load only when the view turns VISIBLE, nothing is shown yet and no task is
        // pending, so repeated visibility changes do not restart a running load.
        if ((visibility == VISIBLE) && (!loaded) && (loadTask == null)) show();
    }

    public void setDefaultImageId(int defaultImageId) {
        this.defaultImageId = defaultImageId;
    }

    public void setImageCacheListener(BitmapProcessor listener) {
        imageCacheListener = listener;
    }

    // Delegates to setImageCacheListener, so the converter becomes the processor of the next task.
    @Deprecated
    public void setImageConverter(final LegacyWebImageView converter) {
        setImageCacheListener(converter);
    }

    // Milliseconds; read only when startLoad builds the next task.
    public void setMaxAge(long mills) {
        maxAge = mills;
    }

    // Bypasses the screen-size cap applied at construction; the value takes effect in the cache
    // key and task of the next show().
    public void setMaxImageWidth(int maxImageWidth) {
        this.maxImageWidth = maxImageWidth;
        legacyMaxImageWidth = maxImageWidth;
    }

    @Deprecated
    public void setOnErrorListener(ErrorListener l) {
        setOnLoadErrorListener(l);
    }

    public void setOnLoadErrorListener(ErrorListener l) {
        loadErrorListener = l;
    }

    public void setOnLoadListener(BitmapListener l) {
        loadListener = l;
    }

    public void setOnTransitionListener(DrawableBlender tl) {
        transitionListener = tl;
    }

    // Has no effect when a progress drawable attribute replaced the ProgressBar with an ImageView.
    public void setProgressDrawable(Drawable d) {
        if (progressView instanceof ProgressBar)
            ((ProgressBar) progressView).setProgressDrawable(d);
    }

    @Deprecated
    public void setTransitionListener(LegacyDrawableBlender tl) {
        transitionListener = tl;
    }

    // Stores the URI without loading it; show() loads it, and so does a change to VISIBLE while
    // nothing is loaded or pending.
    public void setUri(String uri) {
        this.uri = uri;
    }

}
