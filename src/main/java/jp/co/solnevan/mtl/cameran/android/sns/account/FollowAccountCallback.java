/*
 * Confirms a follow from the timeline. It acts only when the account's follow flag equals the
 * false flag: the account identifier is set as a pending log parameter on the host activity, then
 * that activity toggles the follow. An account already marked as followed is left alone. The
 * adapter is refreshed in every case, including after a logged CoreException.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import java.util.LinkedHashMap;

import jp.co.solnevan.mtl.cameran.android.activity.sns.OnTabSelectedListener;
import jp.co.solnevan.mtl.cameran.android.activity.sns.activity.BaseSnsActivity;
import jp.co.solnevan.mtl.cameran.android.config.LogParam;
import jp.co.solnevan.mtl.cameran.android.config.SnsConstants;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsAccountsAccountDto;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

import calvizo.core.exception.CoreException;

class FollowAccountCallback implements OnTabSelectedListener {
    @Override
    public void onTabSelected(int tabPosition) {
        // OKならフォローを開始する
        try {
            // Follow処理未選択ならFollow開始
            if (SnsConstants.flagFalse.equals(account.follow)) {
                // UTログ送信用にユーザID
                LinkedHashMap<LogParam, String> params = new LinkedHashMap<LogParam, String>();
                // The host activity must be a BaseSnsActivity, since both calls below cast to it;
                // the log params are handed over before toggleFollow is called.
                params.put(LogParam.user_id, account.identifier);
                ((BaseSnsActivity)outerRef.requireActivity()).setPendingLogParams(params);
                ((BaseSnsActivity)outerRef.requireActivity()).toggleFollow(account, outerRef.mAdapter);

                Logger.info(TimelineFragment.TAG, "startFollowTask");

            }

        } catch (CoreException e) {
            Logger.error(e);
        }

        // Outside the try, so the list is redrawn even when starting the follow failed.
        outerRef.mAdapter.notifyDataSetChanged();
    }

    final ApiResponseSnsAccountsAccountDto account;
    /**
     * 親Fragmentへの参照
     */
    final TimelineFragment outerRef;

    /**
     * コンストラクタ
     */
    FollowAccountCallback(TimelineFragment owner, ApiResponseSnsAccountsAccountDto account) {
        this.outerRef = owner;
        this.account = account;
    }
}
