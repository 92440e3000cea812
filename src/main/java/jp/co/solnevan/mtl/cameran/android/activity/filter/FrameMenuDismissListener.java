/*
 * On frame popup dismissal, sets the shared popupDismissing flag, puts the frame button back to
 * its off icon, and schedules FrameMenuResetTask on the activity handler to clear the flag after
 * 50 ms.
 */
package jp.co.solnevan.mtl.cameran.android.activity.filter;

import android.widget.ImageView;
import android.widget.PopupWindow;

import jp.co.solnevan.mtl.cameran.android.R;

class FrameMenuDismissListener implements PopupWindow.OnDismissListener
{
    final FilterActivity activity;
    FrameMenuDismissListener(FilterActivity activity) { this.activity = activity; }

    @Override
    public void onDismiss() {
        activity.popupDismissing = true;
        ImageView imgv = (ImageView)activity.findViewById(R.id.frame_btn);
        imgv.setImageResource(R.drawable.c_edit_icon_frame_off);

        // 50ms後にフラグを戻す
        activity.handler.postDelayed(new FrameMenuResetTask(this), 50);
    }
}
