package jp.co.solnevan.mtl.cameran.android.util;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import android.view.View;

import com.filippudak.ProgressPieView.ProgressPieView;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import android.widget.ImageView;

import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsTimelinesPostsDto;

import java.io.File;

/**
 * Display options of the image loader and access to its disk cache.
 */
public final class ImageDisplayHelper {

    /** Corner radius (px) of rounded images such as account icons. */
    private static final int ROUND_RADIUS = 1000;

    private ImageDisplayHelper() {
    }

    /** Memory-cached options; cacheOnDisk also keeps the files on disk. */
    public static DisplayImageOptions createOptions(boolean cacheOnDisk) {
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(cacheOnDisk)
                .resetViewBeforeLoading(true)
                .build();
    }

    /** Options of the app's lists: cached in memory and on disk. */
    public static DisplayImageOptions createDefaultOptions() {
        return createOptions(true);
    }

    /** Options of round images (account icons). */
    public static DisplayImageOptions createRoundedOptions() {
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .resetViewBeforeLoading(true)
                .displayer(new RoundedBitmapDisplayer(ROUND_RADIUS))
                .build();
    }

    /** The disk-cached file of an image URL, or null when it isn't cached. */
    public static File getCachedFile(String url) {
        ImageLoader loader = ImageLoader.getInstance();
        if (url == null || !loader.isInited()) {
            return null;
        }
        DiskCache cache = loader.getDiskCache();
        File file = cache == null ? null : cache.get(url);
        return file != null && file.exists() ? file : null;
    }

    /** Height over width of a post's photo; 1 (square) when its size is unknown. */
    public static double getAspectRatio(ApiResponseSnsTimelinesPostsDto post) {
        if (post == null || post.postWidth <= 0 || post.postHeight <= 0) {
            return 1.0;
        }
        return (double) post.postHeight / post.postWidth;
    }

    /** The URL of a post's largest photo (the last of its photos), or null when it has none. */
    public static String getLastPhotoUrl(ApiResponseSnsTimelinesPostsDto post) {
        if (post == null || post.photos == null || post.photos.isEmpty()) {
            return null;
        }
        return post.photos.get(post.photos.size() - 1);
    }

    /**
     * Shows the large image in the view; while it loads, and if it fails, the small one stands in
     * when it is cached. The listener (may be null) hears of the large image.
     */
    public static void displayWithFallback(final String smallUrl, final ImageLoadingListener listener,
            String largeUrl, final DisplayImageOptions options, final ImageView view) {
        final ImageLoader loader = ImageLoader.getInstance();
        if (largeUrl == null) {
            loader.displayImage(smallUrl, view, options, listener);
            return;
        }
        // When the small image stands in, the view must not be cleared after the start callback.
        DisplayImageOptions largeOptions = options == null || getCachedFile(smallUrl) == null ? options
                : new DisplayImageOptions.Builder().cloneFrom(options).resetViewBeforeLoading(false).build();
        loader.displayImage(largeUrl, view, largeOptions, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View v) {
                File small = getCachedFile(smallUrl);
                if (small != null) {
                    // Set directly: a display call on the view would cancel the large image's load.
                    view.setImageBitmap(android.graphics.BitmapFactory.decodeFile(small.getPath()));
                }
                if (listener != null) {
                    listener.onLoadingStarted(imageUri, v);
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View v, FailReason failReason) {
                if (smallUrl != null) {
                    loader.displayImage(smallUrl, view, options);
                }
                if (listener != null) {
                    listener.onLoadingFailed(imageUri, v, failReason);
                }
            }

            @Override
            public void onLoadingComplete(String imageUri, View v, android.graphics.Bitmap image) {
                if (listener != null) {
                    listener.onLoadingComplete(imageUri, v, image);
                }
            }
        });
    }

    /**
     * Shows the image in the view with the given options (the default ones when null); the pie,
     * when given, shows the download's progress while the image loads.
     */
    public static void displayImage(String url, ImageView view, DisplayImageOptions options,
            final ProgressPieView progress) {
        DisplayImageOptions displayOptions = options == null ? createDefaultOptions() : options;
        if (progress == null) {
            ImageLoader.getInstance().displayImage(url, view, displayOptions);
            return;
        }
        ImageLoader.getInstance().displayImage(url, view, displayOptions, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View v) {
                progress.setProgress(0);
                progress.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View v, FailReason failReason) {
                progress.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingComplete(String imageUri, View v, android.graphics.Bitmap image) {
                progress.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View v) {
                progress.setVisibility(View.GONE);
            }
        }, new ImageLoadingProgressListener() {
            @Override
            public void onProgressUpdate(String imageUri, View v, int current, int total) {
                if (total > 0) {
                    progress.setProgress(current * progress.getMax() / total);
                }
            }
        });
    }
}
