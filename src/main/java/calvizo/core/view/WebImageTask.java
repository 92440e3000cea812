/*
 * Loads a cached or remote bitmap for a WebImageView and hands the result back through a
 * WebImageViewListener. The result is dropped when the view has since switched to another uri.
 */
package calvizo.core.view;

import calvizo.core.cache.CachedImage;
import calvizo.core.cache.ImageCache;
import calvizo.core.http.StringUtils;
import calvizo.core.task.BitmapLoadTask;

/**
 * 网络图片控件获取任务
 */
class WebImageTask extends BitmapLoadTask {
    WebImageTask(ImageCache imageCache, boolean scaleToFit, int maxDimension, WebImageViewListener listener) {
        // One listener serves as all three callbacks the base task takes.
        super(imageCache, maxDimension, scaleToFit, listener, listener, listener);
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverResult((CachedImage) result);
    }

    @Override // calvizo.core.task.BitmapLoadTask
    protected void deliverResult(CachedImage result) {
        // Only deliver if the view still shows the url this task loaded
        if (StringUtils.equal(((WebImageViewListener) this.successCallback).view.uri, this.url)) {
            super.deliverResult(result);
        }
    }
}
