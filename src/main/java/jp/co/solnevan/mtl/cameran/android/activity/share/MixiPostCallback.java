/*
 * Handles the result of a mixi post, then always clears postMixi and calls postShare to continue
 * the share chain. Status 1 logs event 9030 with sns_id 2. Any other result shows an error
 * message. Status 3 also logs out of mixi, switches the mixi toggle off and removes mixi from the
 * stored list of last-used share targets.
 */
package jp.co.solnevan.mtl.cameran.android.activity.share;

import android.widget.ImageButton;

import java.util.LinkedHashMap;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.config.LogParam;
import jp.co.solnevan.mtl.cameran.android.config.SnsConstants;
import jp.co.solnevan.mtl.cameran.android.filters.UserInfoManager;
import jp.co.solnevan.mtl.cameran.android.util.EventTracker;
import jp.co.solnevan.mtl.cameran.android.util.UserLogHelper;
import jp.co.solnevan.mtl.cameran.android.util.ViewUtils;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.LayoutUtil;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import jp.co.solnevan.mtl.cameran.common.android.dto.SnsResponseShareDto;
import calvizo.core.exception.CoreException;

class MixiPostCallback implements Callback<SnsResponseShareDto> {

    final SnsShareActivity activity;

    MixiPostCallback(SnsShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(SnsResponseShareDto ret) {

        // As in the Facebook callback, a null result is handled as an ordinary failure.
        if (ret != null && ret.status == 1) {
            Logger.debug(SnsShareActivity.TAG, "mixi投稿成功");
            activity.returnToHome = true;
            LinkedHashMap<LogParam, String> parameter = UserLogHelper.getUserParams(activity.getApplicationContext());
            parameter.put(LogParam.sns_id, String.valueOf("2"));
            EventTracker.trackEventWithOptions(activity.getApplicationContext(), 9030, parameter);
        } else {
            Logger.debug(SnsShareActivity.TAG, "mixi投稿失敗");
            LayoutUtil.setContentLayout( activity.getApplicationContext(), R.string.msg_mixi_post_error);
            Logger.debug(SnsShareActivity.TAG, "mixi error:" + (ret == null ? "null" : String.valueOf(ret.status)));
            if (ret != null && ret.status == 3) {
                activity.snsManager.getMixiManager().logout();
                try {
                    // トグルボタンのフラグを OFFにしておく
                    ViewUtils.findViewOrThrow(activity, R.id.share_mixi_togglebutton).setTag(false);
                    // The tag is set to false just before onToggleClicked receives the same
                    // button. ShareToggleCallback sets it to true before the same call.
                    activity.onToggleClicked((ImageButton)ViewUtils.findViewOrThrow(activity, R.id.share_mixi_togglebutton));
                } catch (CoreException e) {
                    Logger.error(e);
                }

                // 投稿先から削除する
                String[] list = UserInfoManager.getInstance(activity.getApplicationContext())
                    .getSnsLatestToPost().split("/");
                // Rebuilds the slash-separated list without the entries equal to mixiName, adding
                // a slash after each kept item. For example, A/mixiName/B becomes A/B/, and a list
                // holding only mixiName becomes an empty string.
                StringBuilder delete = new StringBuilder();
                for (String item : list) {
                    // equals is an exact match, so only items identical to mixiName are dropped;
                    // one with surrounding spaces would be kept.
                    if (!item.equals(SnsConstants.mixiName)) {
                        delete.append(item + "/");
                    }
                }
                UserInfoManager.getInstance(activity.getApplicationContext()).setSnsLatestToPost(delete.toString());
            }
        }

        // Reached on every branch, including status 3, so the chain continues after a mixi
        // failure.
        activity.postMixi = false;
        try {
            activity.postShare();
        } catch (CoreException e) {
            Logger.error(e);
        }
    }

}
