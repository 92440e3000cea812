/*
 * When the RGB popup closes, sets popupDismissing, logs event 4270 with no options, resets the RGB
 * button to its off icon, and posts RgbMenuResetTask to clear the flag after 50 ms.
 */
package jp.co.solnevan.mtl.cameran.android.activity.filter;

import android.widget.ImageView;
import android.widget.PopupWindow;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.util.EventTracker;

class RgbMenuDismissListener implements PopupWindow.OnDismissListener
{
    final FilterActivity activity;
    RgbMenuDismissListener(FilterActivity activity) { this.activity = activity; }

    @Override
    public void onDismiss() {
        // The blur and frame popups share this flag.
        activity.popupDismissing = true;

        EventTracker.trackEventWithOptions(activity.getApplicationContext(), 4270, null);

        ImageView imgv = (ImageView)activity.findViewById(R.id.rgb_btn);
        imgv.setImageResource(R.drawable.c_edit_icon_rgb_off);

        // 50ms後にフラグを戻す
        activity.handler.postDelayed(new RgbMenuResetTask(this), 50);
    }
}
