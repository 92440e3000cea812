/*
 * Declares the callbacks a renderer uses to report progress, per-view and per-effect detail, frame
 * state flags, a finished Bitmap and completion to its listener.
 */
package jp.co.solnevan.mtl.cameran.android.view.listener;

import android.graphics.Bitmap;

import java.util.EventListener;

public interface RenderListener extends EventListener {
	/** 進捗を通知 */
	void onProgress(int index, String pattern, int progress);

	/** 進捗をより詳細に通知 */
	void onProgressDetail(int viewIndex, String viewName, int effectIndex, String effectName);

	void onBitmapReady(Bitmap bmp);

	/** フレームの状態通知 */
	void onStateChanged(boolean focusState, boolean parallaxState, boolean water);

	/** 終了を通知 */
	void onComplete();
}
