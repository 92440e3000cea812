/*
 * Forwards the "keyStr" extra of a received intent to FilterActivity.refreshFilterView. onReceive
 * ignores a null intent and a missing or empty keyStr. Otherwise it logs the key and calls the
 * activity on the thread that delivers the broadcast.
 */
package jp.co.solnevan.mtl.cameran.android.activity.filter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

/**
 * keyStr を受け取りフィルター表示を更新するレシーバ
 */
public class FilterResultReceiver extends BroadcastReceiver {

	final FilterActivity activity;

	public FilterResultReceiver(FilterActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent != null) {
			final String keyStr = intent.getStringExtra("keyStr");
			if (!TextUtils.isEmpty(keyStr)) {
				Logger.log("onReceive keyStr=" + keyStr);
				activity.refreshFilterView(keyStr);
			}
		}
	}
}
