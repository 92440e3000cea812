/*
 * Runs when IconManager.loadIconAsync finishes. It ignores the Boolean result and reloads the
 * bitmap from IconManager's icon path into the fragment's iconBitmap. When that decode gives a
 * bitmap, it posts IconSetRunnable to the Handler passed in from AccountInfoCallback, so the view
 * is set on that handler's thread.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import android.os.Handler;

import jp.co.solnevan.mtl.cameran.android.activity.sns.SnsHomeActivity;
import jp.co.solnevan.mtl.cameran.android.util.IconManager;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.IoUtil;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import jp.co.solnevan.mtl.cameran.common.android.exception.WrappedException;

import calvizo.core.exception.CoreException;

class IconDownloadCallback implements Callback<Boolean> {
	final AccountInfoCallback f;
	final Handler handler;
	
	/**
	 * コンストラクタ
	 * @param f AccountInfoCallback
	 */
	IconDownloadCallback(AccountInfoCallback f, Handler handler) {
		this.f = f;
		this.handler = handler;
	}
	
	@Override
	public void onResult(Boolean result) {
		try {
			String iconPath = IconManager.getIconPath();
			// With a null path nothing changes; a decode that returns null overwrites iconBitmap
			// with null and posts nothing.
			if (iconPath != null) {
				f.f.iconBitmap = IoUtil.loadBitmap(iconPath);
				// アイコン画像があれば表示
				if (f.f.iconBitmap != null) {
					handler.post(new IconSetRunnable(this));
				}
			}
		} catch (CoreException e) {
			Logger.logException(e);
		} catch (WrappedException e) {
			Logger.logException(e);
			SnsHomeActivity.restartApp(f.f.getActivity());
		}
	}
	
}
