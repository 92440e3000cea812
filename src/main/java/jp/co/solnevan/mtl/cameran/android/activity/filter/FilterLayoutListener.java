/*
 * Runs on each global layout pass of the tree it is registered with, logging the call and asking
 * the activity to show its edit guide.
 */
package jp.co.solnevan.mtl.cameran.android.activity.filter;

import android.view.ViewTreeObserver;

import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

/*
 * レイアウト完了時にガイド表示を実行
 */
class FilterLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final FilterActivity activity;
    FilterLayoutListener(FilterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGlobalLayout() {
        Logger.logTagged(FilterActivity.LOG_TAG, "onGlobalLayout");
        activity.showEditGuide();
    }
}
