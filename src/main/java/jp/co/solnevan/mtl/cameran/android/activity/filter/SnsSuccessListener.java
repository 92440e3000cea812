/*
 * Whatever tab is chosen, records pendingAction 0 and then calls onFilterApplied on the activity.
 */
package jp.co.solnevan.mtl.cameran.android.activity.filter;

import jp.co.solnevan.mtl.cameran.android.activity.sns.OnTabSelectedListener;

class SnsSuccessListener implements OnTabSelectedListener {

    final FilterActivity activity;

    SnsSuccessListener( FilterActivity activity ) { this.activity = activity; }

    @Override public void onTabSelected(int tabIndex) {
        activity.pendingAction = 0;
        activity.onFilterApplied();
    }
}
