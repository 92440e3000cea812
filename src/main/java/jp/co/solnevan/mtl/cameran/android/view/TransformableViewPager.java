package jp.co.solnevan.mtl.cameran.android.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * Horizontal pager whose pages are moved by a {@link jp.co.solnevan.mtl.cameran.android.view.PageTransformer} as they slide.
 */
public class TransformableViewPager extends ViewPager {

    public TransformableViewPager(Context context) {
        super(context);
    }

    public TransformableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the transformer called for each visible page as the pages scroll.
     *
     * @param reverseDrawingOrder true to draw the last page first
     * @param transformer the transformer, or null for none
     */
    public void setTransformer(boolean reverseDrawingOrder, final jp.co.solnevan.mtl.cameran.android.view.PageTransformer transformer) {
        // The given transformer is wrapped in the support library's interface. Passing null clears
        // any transformer set before.
        setPageTransformer(reverseDrawingOrder, transformer == null ? null : new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                transformer.transformPage(page, position);
            }
        });
    }

    /**
     * Shows the page at the index.
     *
     * @param item the page index
     * @param smoothScroll true to scroll to it, false to jump
     */
    public void setCurrentPage(int item, boolean smoothScroll) {
        // The index goes straight to ViewPager, which clamps it to the adapter's page range.
        setCurrentItem(item, smoothScroll);
    }
}
