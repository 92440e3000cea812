/*
 * Click handler for the blur off option: logs the event, sets the renderer's filter type to 0, and
 * shows the off button as selected while the circle and line buttons show their off images.
 */
package jp.co.solnevan.mtl.cameran.android.activity.filter;

import android.view.View;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.config.EventCodes;
import jp.co.solnevan.mtl.cameran.android.util.EventTracker;

class BlurModeClickListener implements View.OnClickListener
{
    final FilterActivity activity;

    BlurModeClickListener(FilterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        EventTracker.trackEventWithOptions(activity.getApplicationContext(), 4390,
                EventCodes.ofType("0"));

        activity.renderer.setFilterType( 0 );
        activity.blurOffView.setImageResource(R.drawable.c_edit_btn_off_on);
        activity.blurCircleView.setImageResource(R.drawable.c_edit_blur_btn_circle_off);
        activity.blurLineView.setImageResource(R.drawable.c_edit_blur_btn_horizon_off);
        // Comes after the state and icon changes so the requested frame draws with filter type 0.
        activity.requestRender();
    }
}
