/*
 * Broadcast receiver tied to a TimelineFragment. When an intent carries a non-empty "wallpaper"
 * extra, it logs the name and passes the fragment's download-done message, formatted with that
 * name, to LayoutUtil.setContentLayoutByName. A null intent or a missing or empty name is ignored.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.LayoutUtil;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

public class WallpaperDownloadReceiver extends BroadcastReceiver {
	final TimelineFragment owner;
	
	public WallpaperDownloadReceiver(TimelineFragment owner){
		this.owner = owner;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent != null) {
			String displayName = intent
					.getStringExtra("wallpaper");
			if (!TextUtils.isEmpty(displayName)) {
				Logger.log("onReceive displayName=" + displayName);
				LayoutUtil.setContentLayoutByName(
						owner.context,
						owner.getString(
								R.string.msg_reward_dialog_done_download_wallpaper_body,
								displayName));
			}
		}
	}
}
