/*
 * On tab selection, ignores tabIndex and sets pendingAction to 3 before calling onFilterApplied,
 * so the value is in place when it runs.
 */
package jp.co.solnevan.mtl.cameran.android.activity.filter;

import jp.co.solnevan.mtl.cameran.android.activity.sns.OnTabSelectedListener;

class SnsCancelListener implements OnTabSelectedListener {

    final FilterActivity activity;

    SnsCancelListener( FilterActivity activity ) { this.activity = activity; }

    @Override public void onTabSelected(int tabIndex) {
        activity.pendingAction = 3;
        activity.onFilterApplied();
    }
}
