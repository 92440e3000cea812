/*
 * Routes image-load outcomes into a WebImageView. Successful loads show the bitmap and then notify
 * the optional load listener. Failures show the default image and then notify the optional error
 * listener.
 */
package calvizo.core.view;

import calvizo.core.cache.CachedImage;
import calvizo.core.task.ErrorCallback;
import calvizo.core.task.ResultCallback;
import calvizo.core.task.SuccessCallback;

/**
 * 网络图片控件监听器
 */
class WebImageViewListener implements ResultCallback, ErrorCallback, SuccessCallback {
    final WebImageView view;

    WebImageViewListener(WebImageView view) {
        this.view = view;
    }

    @Override // calvizo.core.task.ResultCallback
    public void onResult(Object result) {
        // Results arriving through this path are shown with showBitmap's second argument set to
        // true; onSuccess passes false.
        deliverCachedResult((CachedImage) result);
    }

    @Override // calvizo.core.task.ErrorCallback
    public void onError(String url, Exception e) {
        // The default image is shown before the error listener runs, so the listener sees the view
        // already reset.
        this.view.showDefaultImage();
        if (this.view.loadErrorListener != null) {
            this.view.loadErrorListener.onError(url, e);
        }
    }

    public void deliverResult(CachedImage result) {
        this.view.showBitmap(result.bitmap, false);
        if (this.view.loadListener != null) {
            this.view.loadListener.onLoaded(result.bitmap);
        }
    }

    @Override // calvizo.core.task.SuccessCallback
    public void onSuccess(Object result) {
        deliverResult((CachedImage) result);
    }

    public void deliverCachedResult(CachedImage result) {
        this.view.showBitmap(result.bitmap, true);
        if (this.view.loadListener != null) {
            this.view.loadListener.onLoaded(result.bitmap);
        }
    }
}
