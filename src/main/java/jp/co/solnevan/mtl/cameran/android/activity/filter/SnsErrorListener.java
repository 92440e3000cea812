/*
 * Ignores the tab index: stores pendingAction 2, then calls onFilterApplied, which runs with that
 * value already set.
 */
package jp.co.solnevan.mtl.cameran.android.activity.filter;

import jp.co.solnevan.mtl.cameran.android.activity.sns.OnTabSelectedListener;

class SnsErrorListener implements OnTabSelectedListener {

    final FilterActivity activity;

    SnsErrorListener( FilterActivity activity ) { this.activity = activity; }

    @Override public void onTabSelected(int tabIndex) {
        activity.pendingAction = 2;
        activity.onFilterApplied();
    }
}
