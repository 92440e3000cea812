/*
 * Orders child views for layout by their DecorLayoutParams: non-decor views come before decor
 * views, and within each group views sort by ascending childIndex.
 */
package jp.co.solnevan.mtl.cameran.android.view;

import android.view.View;

import java.util.Comparator;

/**
 * 引数指定の{@link View}で、{@link DecorLayoutParams}を基にした<br>
 * layout順序へのComparator
 *
 */
class ViewLayoutComparator implements Comparator<View> {
    /**
     * View同士の順序比較をする
     * @param lhs 比較されるView
     * @param rhs 比較されるView
     * @return 同等を0、大小関係をsign付き整数で
     */
    public int compareLayoutPosition(View lhs, View rhs) {
        // Both views must carry DecorLayoutParams, otherwise the cast throws ClassCastException.
        final DecorLayoutParams llp = (DecorLayoutParams)lhs.getLayoutParams();
        final DecorLayoutParams rlp = (DecorLayoutParams)rhs.getLayoutParams();
        if (llp.isDecor != rlp.isDecor) {
            return llp.isDecor ? 1 : -1;
        }
        // For example, childIndex 3 against 1 gives 2, placing lhs after rhs.
        return llp.childIndex - rlp.childIndex;
    }
    @Override
    public int compare(View lhs, View rhs) {
        return compareLayoutPosition(lhs, rhs);
    }
}
