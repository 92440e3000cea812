package jp.co.solnevan.mtl.cameran.android.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * ViewPager whose pages are moved by a {@link PageTransformer} as they scroll (the account rows'
 * icon pager). Paging itself is support-v4's ViewPager.
 */
public class TransformableViewPager extends ViewPager {

    public TransformableViewPager(Context context) {
        super(context);
    }

    public TransformableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * ページの移動に応じてtransformerを適用する. nullで解除.
     *
     * @param reverseDrawingOrder true: 後のページを先に描画する
     */
    public void setTransformer(boolean reverseDrawingOrder, final PageTransformer transformer) {
        if (transformer == null) {
            setPageTransformer(reverseDrawingOrder, null);
        } else {
            setPageTransformer(reverseDrawingOrder, new ViewPager.PageTransformer() {
                @Override
                public void transformPage(View page, float position) {
                    transformer.transformPage(page, position);
                }
            });
        }
    }

    /**
     * 指定のページを表示する.
     */
    public void setCurrentPage(int item, boolean smoothScroll) {
        setCurrentItem(item, smoothScroll);
    }
}
