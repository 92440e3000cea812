/*
 * When the HSV popup closes, sets popupDismissing, sends a tracking event and switches the hsv_btn
 * icon to its off image. It then posts ResetHsvFlagTask to clear the flag 50 ms later. The flag is
 * therefore true for a short window after each dismiss.
 */
package jp.co.solnevan.mtl.cameran.android.activity.filter;

import android.widget.ImageView;
import android.widget.PopupWindow;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.util.EventTracker;

class HsvPopupDismissListener implements PopupWindow.OnDismissListener {

	final FilterActivity activity;

	HsvPopupDismissListener(FilterActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDismiss() {
		activity.popupDismissing = true;
		EventTracker.trackEventWithOptions(activity.getApplicationContext(), 4330, null);
		final ImageView btn = (ImageView) activity.findViewById(R.id.hsv_btn);
		btn.setImageResource(R.drawable.c_edit_icon_hsv_off);
		activity.handler.postDelayed(new ResetHsvFlagTask(this), 50);
	}

}
