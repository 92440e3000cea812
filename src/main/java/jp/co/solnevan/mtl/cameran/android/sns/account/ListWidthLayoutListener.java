/*
 * On each global layout pass, copies the list view's width into the adapter, but only while the
 * adapter exists and its stored width is still zero or negative, so a set width is not
 * overwritten.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import android.view.ViewTreeObserver;

class ListWidthLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    @Override
    public void onGlobalLayout() {
        if ((outerRef.mAdapter != null) && (outerRef.mAdapter.getListWidth() <= 0)) {
            outerRef.mAdapter.setListWidth(outerRef.listView.getWidth());
        }
    }

    final TimelineFragment outerRef;

    ListWidthLayoutListener(TimelineFragment fragment) {
        this.outerRef = fragment;
    }
}
