/*
 * Handles the refresh API reply. On success it creates a DeleteAccountTask, registers it with the
 * fragment and runs it to clear local data. On failure it closes progress and shows a retry toast.
 * Afterwards it empties refreshTask.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import android.support.v4.app.FragmentActivity;

import jp.co.solnevan.mtl.cameran.android.task.api.ApiBaseTask;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;

import calvizo.core.exception.CoreException;

class RefreshResponseCallback implements Callback<ApiResponseDto> {
    final SnsAccountRefreshFragment fragment;

    RefreshResponseCallback(SnsAccountRefreshFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResult(ApiResponseDto apiResponseDto) {
        try {
            if (ApiBaseTask.isSuccess(apiResponseDto)) {
                // A non-null slot means a deletion was already started, so no second one begins.
                // This return also leaves refreshTask set.
                if (fragment.deleteAccountTask != null) {
                    return;
                }

                // ローカルアカウント削除処理
                FragmentActivity activity = fragment.requireActivity();

                // Passing this callback gives the task its route to the fragment for the
                // completion steps.
                fragment.deleteAccountTask = new DeleteAccountTask(this);
                fragment.addAsyncTask(fragment.deleteAccountTask);
                fragment.deleteAccountTask.execute(activity);
            } else {
                fragment.dismissProgress();
                // API: error
                fragment.showRetryToast();
            }
        } catch (CoreException e) {
            Logger.a(e);
        }
        // Reached after a failure, after a started deletion, or after a caught CoreException.
        fragment.refreshTask = null;
    }

}
