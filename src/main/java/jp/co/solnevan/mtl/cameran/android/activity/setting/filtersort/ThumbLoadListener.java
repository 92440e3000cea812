/*
 * Switches a thumbnail's visibility around an ImageLoader load: the view is hidden when loading
 * starts and shown again when loading completes.
 */
package jp.co.solnevan.mtl.cameran.android.activity.setting.filtersort;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

class ThumbLoadListener implements ImageLoadingListener {

    final FilterSortAdapter adapter;
    final ImageView thumbView;

    ThumbLoadListener(FilterSortAdapter adapter, ImageView thumbView) {
        this.adapter = adapter;
        this.thumbView = thumbView;
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
        // If loading fails or is cancelled the thumbnail stays hidden, because those two callbacks
        // leave its visibility unchanged.
        thumbView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
        thumbView.setVisibility(View.VISIBLE);
    }
}
