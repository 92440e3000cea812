/*
 * Handles the login response that comes before a CAMERAN share: on success it stores the returned
 * token and starts the share upload through the activity, and on failure it hands the screen back
 * to the user.
 */
package jp.co.solnevan.mtl.cameran.android.activity.share;

import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseLoginDto;
import jp.co.solnevan.mtl.cameran.android.filters.TokenStore;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiBaseTask;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import jp.co.solnevan.mtl.cameran.common.android.exception.WrappedException;
import calvizo.core.exception.CoreException;

import org.json.JSONException;

class CameranLoginCallback implements Callback<ApiResponseLoginDto> {

    final SnsShareActivity activity;

    CameranLoginCallback(SnsShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(ApiResponseLoginDto result) {
        // incentiveTask is cleared before the result is examined, so both branches see it as null.
        activity.incentiveTask = null;
        if (ApiBaseTask.isSuccess(result)) {
            //トークン保持
            TokenStore.getInstance(activity).setToken(result.token);

            //アップロード開始
            try {
                // Exceptions from sendShare are only logged, and the buttons are not re-enabled on
                // this path.
                activity.sendShare();
            } catch (CoreException	 | WrappedException | JSONException e) {
                Logger.error(e);
            }
        } else {
            Logger.debug(SnsShareActivity.TAG, "CAMERANログイン失敗");
            activity.setButtonsEnabled(true);
            activity.showMessageDialog(16);

        }
    }
}
