/*
 * On click, selects the circle blur mode, but only when activity.isIncentiveUnlocked(1) returns
 * false; otherwise the click does nothing.
 */
package jp.co.solnevan.mtl.cameran.android.activity.filter;

import android.view.View;

class OptionOneClickListener implements View.OnClickListener
{
    final FilterActivity activity;
    OptionOneClickListener(FilterActivity activity) {
        this.activity = activity;
    }

    @Override public void onClick(View v)
    {
        if(!activity.isIncentiveUnlocked(1)) {
            activity.selectBlurCircle();
        }
    }
}
