/*
 * Holds the guide popup's content view, anchor, label, layout params and anchor location. When
 * run, it only posts a PopupPositionRunnable to its handler, which reads these fields to dismiss
 * the popup and show it again at the computed spot.
 */
package jp.co.solnevan.mtl.cameran.android.activity.camera;

import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * ポップアップ表示処理を行う Runnable。
 */
class PopupShowRunnable implements Runnable {
    final CameraActivity activity;
    final Handler handler;
	final View contentView;
	final int[] location;
	final LinearLayout.LayoutParams params;
	final View anchorView;
	final TextView labelView;
    
    PopupShowRunnable(CameraActivity activity, Handler handler, View contentView,
			int[] location, LinearLayout.LayoutParams params, View anchorView, TextView labelView) {
        this.activity = activity;
		this.handler = handler;
		this.contentView = contentView;
		this.location = location;
		this.params = params;
		this.anchorView = anchorView;
		this.labelView = labelView;
	}

	@Override
    public void run() {
    	handler.post(new PopupPositionRunnable(this));
    }
}
