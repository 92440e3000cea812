/*
 * Click handler for the second frame: logs the event with type "2", sets the renderer's
 * overlayType to 2, shows the frame 2 button on and the off, frame 1, 3 and 4 buttons off, then
 * flags the main image dirty and asks for a render.
 */
package jp.co.solnevan.mtl.cameran.android.activity.filter;

import android.view.View;
import android.widget.ImageView;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.config.EventCodes;
import jp.co.solnevan.mtl.cameran.android.util.EventTracker;

class FrameOption2ClickListener implements View.OnClickListener
{
    final FilterActivity activity;
    final ImageView offButton;
    final ImageView frame1Button;
    final ImageView frame2Button;
    final ImageView frame3Button;
    final ImageView frame4Button;

    /**
     * All five buttons are kept because selecting one option must switch the other four to their
     * off images.
     */
    FrameOption2ClickListener(FilterActivity activity,
                              ImageView offButton, ImageView frame1Button, ImageView frame2Button,
                              ImageView frame3Button, ImageView frame4Button) {
        this.activity = activity;
        this.offButton = offButton;
        this.frame1Button = frame1Button;
        this.frame2Button = frame2Button;
        this.frame3Button = frame3Button;
        this.frame4Button = frame4Button;
    }

    @Override
    public void onClick(View v)
    {
        EventTracker.trackEventWithOptions(activity.getApplicationContext(), 4420,
                EventCodes.ofType("2"));

        activity.renderer.overlayType = 2;
        offButton.setImageResource(R.drawable.c_edit_btn_off_off);
        frame1Button.setImageResource(R.drawable.c_edit_frame_btn_frame01_off);
        frame2Button.setImageResource(R.drawable.c_edit_frame_btn_frame02_on);
        frame3Button.setImageResource(R.drawable.c_edit_frame_btn_frame03_off);
        frame4Button.setImageResource(R.drawable.c_edit_frame_btn_frame04_off);

        // Set before requestRender so the next frame is drawn with overlay 2 rather than the
        // previous one.
        activity.mainImageDirty = true;
        activity.requestRender();
    }
}
