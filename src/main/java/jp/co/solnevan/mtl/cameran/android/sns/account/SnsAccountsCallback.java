/*
 * Handles the account info reply for TimelineFragment. validateResponse sorts each reply into an
 * accepted status or error handling. An accepted reply updates the owner's account and the
 * timeline adapter; a live reply also updates local icon data, caches and first-view tracking. The
 * tab is then loaded with the refresh flags given at construction, and mAccountsTask is cleared on
 * every path.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import java.util.LinkedHashMap;

import jp.co.solnevan.mtl.cameran.android.CameranApp;
import jp.co.solnevan.mtl.cameran.android.config.LogParam;
import jp.co.solnevan.mtl.cameran.android.config.SnsConstants;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsAccountsDto;
import jp.co.solnevan.mtl.cameran.android.util.EventTracker;
import jp.co.solnevan.mtl.cameran.android.util.IconManager;
import jp.co.solnevan.mtl.cameran.android.util.log.ActivityLogger;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

import calvizo.core.exception.CoreException;

class SnsAccountsCallback implements Callback<ApiResponseSnsAccountsDto> {
    final TimelineFragment owner;
    /**
     * Passed on unchanged to loadTab, together with notifyOnFinish.
     */
    final boolean refreshAfter;
    final boolean notifyOnFinish;

    SnsAccountsCallback(TimelineFragment owner, boolean refreshAfter, boolean notifyOnFinish) {
        this.owner = owner;
        this.refreshAfter = refreshAfter;
        this.notifyOnFinish = notifyOnFinish;
    }

    /**
     * Returns true only when the status equals apiVersion or snsJsonCacheKey. A null reply shows
     * the footer refresh, a reply with no error object closes the screen, and a reply with an
     * error goes to handleApiError.
     */
    private boolean validateResponse(ApiResponseSnsAccountsDto response) {
        boolean updated = false;
        if (response == null) {
            owner.dismissProgress();
            owner.mAdapter.showFooterRefresh();
        } else if (SnsConstants.apiVersion.equals(response.status) || SnsConstants.snsJsonCacheKey.equals(response.status)) {
            updated = true;
        } else if (response.error == null) {
            owner.dismissProgress();
            owner.showErrorAndClose();
        } else {
            owner.handleApiError(response.error);
            owner.mAdapter.showFooterRefresh();
        }
        return updated;
    }

    @Override
    public void onResult(ApiResponseSnsAccountsDto response) {
        Logger.logDebug(TimelineFragment.TAG, "getAccountsTaskCallBack");
        if (!validateResponse(response)) {
            owner.mAccountsTask = null;
            // This early return comes before the try block, so stopPullRefresh in the finally
            // block does not run on this path.
            return;
        }

        try {
            if (SnsConstants.apiVersion.equals(response.status)) {
                // For the user's own profile, values are stored locally and the icon is updated
                // only when an iconFile is present. Another user's account is cached instead.
                if (response.account.identifier.equals(owner.getUserId())) {
                    IconManager.setIconPath(owner.requireActivity(), response.account.displayName);
                    IconManager.setSavedName(owner.requireActivity(), response.account.description);

                    // 自分のアイコンのみ更新
                    if (response.account.iconFile != null) {
                        //アイコンを更新
                        IconManager.updateIcon(owner.requireActivity(), response.account.iconFile, 1);
                    }
                } else {
                    CameranApp.cacheAccount(response.account);
                }

                LinkedHashMap<LogParam, String> params = null;
                // params stays null when logged out or when viewing one's own profile. For another
                // user, user_type is "1" if the reply's follow equals flagTrue, and "0" otherwise.
                if (owner.userInfoManager.isLoggedIn() && !owner.userInfoManager.getUniqueId().equals(owner.targetId)) {
                    // 他人の場合のみ
                    params = new LinkedHashMap<LogParam, String>();
                    String userType = "0";
                    if (SnsConstants.flagTrue.equals(response.account.follow)) {
                        userType = "1";
                    }
                    params.put(LogParam.user_type, userType);
                }

                // The tracking event below is sent only when ActivityLogger has no record for
                // targetId.
                boolean logged = ActivityLogger.isTracked(owner.context, owner.targetId);

                // ユーザの初回表示時
                if (!logged) {
                    EventTracker.trackLeanplumAndLocalytics(owner.getActivity(), 202, params);
                }
                // 取得結果で更新
                owner.mAccount = response;
                // タイムライン用のアダプタに代入
                owner.mAdapter.setAccount(owner.mAccount);
                // 写真情報を取得
                owner.loadTab(refreshAfter, notifyOnFinish);
            } else if (SnsConstants.snsJsonCacheKey.equals(response.status)) {
                // 取得結果で更新
                owner.mAccount = response;
                // タイムライン用のアダプタに代入
                owner.mAdapter.setAccount(owner.mAccount);
                // 写真情報を取得
                owner.loadTab(refreshAfter, notifyOnFinish);
                // Only this branch dismisses progress here; the apiVersion branch does not.
                owner.dismissProgress();
            }

        } catch (CoreException e) {
            // A CoreException from the calls above is only logged. The finally block still stops
            // pull refresh and clears the task.
            Logger.logException(e);
        } finally {
            owner.stopPullRefresh();
            owner.mAccountsTask = null;
        }
    }
}
