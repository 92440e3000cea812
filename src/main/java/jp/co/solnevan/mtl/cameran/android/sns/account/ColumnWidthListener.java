/*
 * Global-layout listener that passes the trends list view's measured width to the adapter whenever
 * the adapter still reports no positive width.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import android.view.ViewTreeObserver;

class ColumnWidthListener implements ViewTreeObserver.OnGlobalLayoutListener
{
	final SnsTrendsNewFragment owner;
	
	ColumnWidthListener(SnsTrendsNewFragment owner)
	{
		this.owner = owner;
	}
	
    @Override
    public void onGlobalLayout() {
        if (owner.adapter != null) {
            // The width is zero before the first layout pass, so this check repeats on later
            // layouts until a positive width has been stored.
            if (owner.adapter.getListWidth() <= 0) {
                int width = owner.trendsListView.getWidth();
                owner.adapter.setListWidth(width);
            }
        }
    }
}
