/*
 * When the blur popup closes, raises the activity's shared popupDismissing flag, switches the blur
 * button to its off icon, and posts BlurMenuResetTask to clear the flag 50 ms later.
 */
package jp.co.solnevan.mtl.cameran.android.activity.filter;

import android.widget.ImageView;
import android.widget.PopupWindow;

import jp.co.solnevan.mtl.cameran.android.R;

class BlurMenuDismissListener implements PopupWindow.OnDismissListener
{
    final FilterActivity activity;
    BlurMenuDismissListener(FilterActivity activity) { this.activity = activity; }

    @Override
    public void onDismiss() {
        activity.popupDismissing = true;
        ImageView imgv = (ImageView)activity.findViewById(R.id.blur_btn);
        imgv.setImageResource(R.drawable.c_edit_icon_blur_off);

        // 50ms後にフラグを戻す
        activity.handler.postDelayed(new BlurMenuResetTask(this), 50);
    }
}
