/*
 * After a settings save, starts the fragment's find-friends task on success and logs any
 * CoreException. On failure it shows the adapter's refresh state and a retry toast. It clears no
 * task field of the fragment.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import jp.co.solnevan.mtl.cameran.android.task.api.ApiBaseTask;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

import calvizo.core.exception.CoreException;

class SettingsSaveListener implements Callback<ApiResponseDto> {
    final SnsFindFriendsFragment owner;

    SettingsSaveListener(SnsFindFriendsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(ApiResponseDto result) {
        if (ApiBaseTask.isSuccess(result)) {
            try {
                owner.startFindFriendsTask();
            } catch (CoreException e) {
                Logger.error(e);
            }
        } else {
            // アクセス失敗
            owner.friendsAdapter.showRefresh();
            owner.showRetryToast();
        }
    }
}
