package jp.co.solnevan.mtl.cameran.android.activity.setting.filtersort;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.h.a.b.a.b;
import com.h.a.b.f.a_2;

/**
 * Load listener for one thumbnail; it switches the view's visibility with the load state.
 */
class ThumbLoadListener implements a_2 {

    final FilterSortAdapter adapter;
    final ImageView thumbView;

    ThumbLoadListener(FilterSortAdapter adapter, ImageView thumbView) {
        this.adapter = adapter;
        this.thumbView = thumbView;
    }

    @Override
    public void b(String imageUri, View view) {
    }

    @Override
    public void a(String imageUri, View view) {
        // Hides the thumbnail while loading so a recycled row does not show its previous image.
        thumbView.setVisibility(View.INVISIBLE);
    }

    /**
     * On failure the view stays invisible.
     */
    @Override
    public void a(String imageUri, View view, b failReason) {
    }

    @Override
    public void a(String imageUri, View view, Bitmap bitmap) {
        // Shows the thumbnail again once the bitmap is set.
        thumbView.setVisibility(View.VISIBLE);
    }
}
