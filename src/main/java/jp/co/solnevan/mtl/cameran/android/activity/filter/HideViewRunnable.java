/*
 * Hides the activity's blueValue view when it exists; a null view is skipped rather than touched.
 */
package jp.co.solnevan.mtl.cameran.android.activity.filter;

import android.view.View;

class HideViewRunnable implements Runnable
{
    final FilterActivity activity;
    HideViewRunnable(FilterActivity activity) { this.activity = activity; }

    @Override public void run() {
        if(activity.blueValue != null)
            activity.blueValue.setVisibility(View.INVISIBLE);
    }
}
