/*
 * Forwards adapter data notifications to its pager. Both onChanged and onInvalidated call
 * dataSetChanged, so an invalidation is handled the same way as an ordinary content change.
 */
package jp.co.solnevan.mtl.cameran.android.view;

import android.database.DataSetObserver;

    class PagerDataSetObserver extends DataSetObserver {
        final TransformableViewPager pager;
        
        PagerDataSetObserver(TransformableViewPager pager) {
            this.pager = pager;
        }
        
        @Override
        public void onChanged() {
            pager.dataSetChanged();
        }
        @Override
        public void onInvalidated() {
            pager.dataSetChanged();
        }
    }
