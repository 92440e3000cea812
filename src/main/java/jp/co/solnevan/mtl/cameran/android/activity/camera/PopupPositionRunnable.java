/*
 * Positions the guide popup on the UI thread. It dismisses the popup, makes the content visible,
 * and shows it above the anchor view relative to the menu bar. It then schedules the activity's
 * guideRunnable for 4000 ms and records the time that AutoHideRunnable checks.
 */
package jp.co.solnevan.mtl.cameran.android.activity.camera;

import android.view.Gravity;
import android.view.View;

import jp.co.solnevan.mtl.cameran.android.R;
import calvizo.core.http.DisplayUtils;

/**
 * ポップアップ表示位置を反映する Runnable。
 */
class PopupPositionRunnable implements Runnable {
	final PopupShowRunnable outer;
	
	PopupPositionRunnable(PopupShowRunnable popupShowRunnable) {
		this.outer = popupShowRunnable;
	}
	
	@Override
	public void run() {

		// ポップアップを一旦閉じる
		outer.activity.guidePopup.dismiss();
		//表示
		outer.contentView.setVisibility(View.VISIBLE);
		
		// ポップアップを配置する
		int paddingH = DisplayUtils.dpToPx(outer.activity.getApplicationContext(), 25);
		View anchorBottom = outer.activity.findViewById(R.id.camera_menu_bar);
		// Anchor centre minus the left margin; for example, location[0] 300, leftMargin 40 and
		// width 100 give x = 310.
		int x = outer.location[0] - outer.params.leftMargin + (outer.anchorView.getWidth() / 2);
		// The popup is raised above the anchor's top by the larger of the anchor height and the
		// label height plus padding; for example, anchor 120 and label 60 + 50 give 1600 − 120 =
		// 1480.
		int y = outer.location[1] - Math.max(
				outer.anchorView.getHeight(), // アンカーの高さ
				outer.labelView.getHeight() + paddingH // textview の高さ + 余白
				);

		outer.activity.guidePopup.showAtLocation(anchorBottom, Gravity.NO_GRAVITY, x, y);

		// 4 秒後に自動で閉じる
		outer.activity.shutterHandler.postDelayed(outer.activity.guideRunnable, 4000);
		outer.activity.timestamp = System.currentTimeMillis();
	}
}
