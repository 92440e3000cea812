/*
 * On click, selects the horizon blur mode only if activity.isIncentiveUnlocked(2) returns false;
 * otherwise the click has no effect.
 */
package jp.co.solnevan.mtl.cameran.android.activity.filter;

import android.view.View;

class OptionTwoClickListener implements View.OnClickListener
{
    final FilterActivity activity;
    OptionTwoClickListener(FilterActivity activity) {
        this.activity = activity;
    }

    @Override public void onClick(View v)
    {
        if(!activity.isIncentiveUnlocked(2)) {
            activity.selectBlurHorizon();
        }
    }
}
