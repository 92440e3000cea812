/*
 * Applies the repair response. Each incentive the server reports with completeType 1 gets its auth
 * flag set if the flag is not already true, and is applied through
 * IncentiveManager.applyIncentive; other entries are only logged. Pref edits are batched in one
 * editor and applied after the loop, and then the repair listener hears of success or failure.
 * repairTask is cleared at the end, so IncentiveManager.requestRepair accepts a new request.
 */
package jp.co.solnevan.mtl.cameran.android.filters;

import android.content.SharedPreferences;

import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseIncentiveFilterDetailDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseIncentiveFilterDto;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiBaseTask;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

class RepairCallback implements Callback<ApiResponseIncentiveFilterDto> {
    final IncentiveManager owner;

    RepairCallback(IncentiveManager owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(ApiResponseIncentiveFilterDto dto) {
        if (ApiBaseTask.isSuccess(dto)) {
            if (owner.context == null) {
                return;
            }

            SharedPreferences prefs = owner.getPrefs();
            SharedPreferences.Editor editor = prefs.edit();

            for (ApiResponseIncentiveFilterDetailDto filter : dto.incentiveFiltersInfo) {
                // completeType 1 is the only value taken as authorized; any other value, say 0 or
                // 2, leaves the entry unauthorized.
                boolean isAuth = (filter.completeType == 1) ? true : false;

                // 中身が入っている場合は削除しない、値も書き換えない
                boolean isShown = prefs.getBoolean(IncentiveManager.KEY_INCENTIVE_AUTH + filter.incentiveIdentifier, false);

                // A flag that is already true is never rewritten and no flag is ever set to false,
                // so repair can only add authorizations.
                if (isAuth && !isShown) {
                    // trueならtrueを保存、falseなら何もしない ---> trueのみを保存
                    editor.putBoolean(IncentiveManager.KEY_INCENTIVE_AUTH + filter.incentiveIdentifier, isAuth);
                    Logger.warn(IncentiveManager.TAG, "RepairIncentive=%d [%s] -> [%s]", filter.incentiveIdentifier, isShown, isAuth);
                } else {
                    Logger.debug(IncentiveManager.TAG, "RepairIncentive=%d [%s] -> [%s]", filter.incentiveIdentifier, isShown, isAuth);
                }

                // applyIncentive runs for every completed entry, even when its flag was already
                // true.
                if (isAuth) {
                    this.owner.applyIncentive(filter.incentiveIdentifier);
                }
            }

            // apply() writes asynchronously; the prefs reads in the loop above see the values from
            // before this batch.
            editor.apply();
            if (this.owner.repairListener != null) {
                this.owner.repairListener.onFacebookOAuthSuccess();
            }

        } else {
            if (this.owner.repairListener != null) {
                this.owner.repairListener.onRepairError();
            }
            Logger.warn(IncentiveManager.TAG, "mRepairIncentiveTaskCallback error");
        }
        // Clearing this in both branches releases the guard in requestRepair.
        this.owner.repairTask = null;
    }
}
