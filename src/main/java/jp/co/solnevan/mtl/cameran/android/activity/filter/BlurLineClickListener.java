/*
 * Click handler for the line blur button. It logs an event, switches the renderer to blur type 2,
 * sets the three blur buttons' images so that only the line button is on, and asks the activity to
 * redraw.
 */
package jp.co.solnevan.mtl.cameran.android.activity.filter;

import android.view.View;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.config.EventCodes;
import jp.co.solnevan.mtl.cameran.android.util.EventTracker;

class BlurLineClickListener implements View.OnClickListener
{
    final FilterActivity activity;

    BlurLineClickListener(FilterActivity activity) {
        this.activity = activity;
    }

    /**
     * Blur mode 2 (line blur); only its button is shown in the on state.
     */
    @Override
    public void onClick(View v)
    {
        // The event option carries the same type the renderer receives, "2" here, so the log
        // matches the chosen mode.
        EventTracker.trackEventWithOptions(activity.getApplicationContext(), 4390,
                EventCodes.ofType("2"));

        activity.renderer.setFilterType( 2 );
        activity.blurOffView.setImageResource(R.drawable.c_edit_btn_off_off);
        activity.blurCircleView.setImageResource(R.drawable.c_edit_blur_btn_circle_off);
        activity.blurLineView.setImageResource(R.drawable.c_edit_blur_btn_horizon_on);
        activity.requestRender();
    }
}
