/*
 * Receives the broadcast sent when cached content finishes unpacking. If the intent carries a
 * non-empty "wallpaper" extra, it shows a completion toast naming it. It keeps the fragment it was
 * created with and uses that fragment's mContext and string resources for the toast.
 */
package jp.co.solnevan.mtl.cameran.android.fragment.sns;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import jp.co.solnevan.mtl.cameran.common.android.util.ToastUtil;

/**
 * キャッシュ展開完了Broadcastレシーバー
 */
public class SnsTimelinesFragment$UnzipCompleteBroadcastReceiver extends BroadcastReceiver {

    final SnsTimelinesFragment fragment;

    public SnsTimelinesFragment$UnzipCompleteBroadcastReceiver(SnsTimelinesFragment f) {
        super();
        fragment = f;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            // A null or empty name is ignored, so a broadcast without this extra shows no toast.
            final String displayName = intent.getStringExtra("wallpaper");
            //意味ある値を受け取った場合
            if (!TextUtils.isEmpty(displayName)) {
                Logger.verbose("onReceive displayName=" + displayName);

                //トースト表示
                ToastUtil.showToast(fragment.mContext, fragment.getString(R.string.aqua_bg_collection_video_download_completed, displayName));
            }
        }
    }
}
