/*
 * Click handler for the circle blur button. It logs an event, switches the renderer to blur type
 * 1, sets the three blur buttons' images so that only the circle button is on, and asks the
 * activity to redraw.
 */
package jp.co.solnevan.mtl.cameran.android.activity.filter;

import android.view.View;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.config.EventCodes;
import jp.co.solnevan.mtl.cameran.android.util.EventTracker;

class BlurCircleClickListener implements View.OnClickListener
{
    final FilterActivity activity;

    BlurCircleClickListener(FilterActivity activity) {
        this.activity = activity;
    }

    /**
     * Blur mode 1 (circle blur); only its button is shown in the on state.
     */
    @Override
    public void onClick(View v)
    {
        // The event option carries the same type the renderer receives, "1" here, so the log
        // matches the chosen mode.
        EventTracker.trackEventWithOptions(activity.getApplicationContext(), 4390,
                EventCodes.ofType("1"));

        activity.renderer.setFilterType( 1 );
        activity.blurOffView.setImageResource(R.drawable.c_edit_btn_off_off);
        activity.blurCircleView.setImageResource(R.drawable.c_edit_blur_btn_circle_on);
        activity.blurLineView.setImageResource(R.drawable.c_edit_blur_btn_horizon_off);
        activity.requestRender();
    }
}
