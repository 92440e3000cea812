/*
 * Handles the result of saving the ID settings. Success closes the screen through
 * showErrorAndClose, and failures are reported in one of three ways. It always hides progress
 * first and clears saveSettingsTask at the end, so saveSettings will accept another attempt.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import android.graphics.Rect;
import android.view.Gravity;
import android.widget.Toast;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.config.SnsConstants;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

import calvizo.core.exception.CoreException;

class SnsSettingsIdSaveListener implements Callback<ApiResponseDto> {

    final SnsSettingsIdManagementFragment fragment;

    SnsSettingsIdSaveListener(SnsSettingsIdManagementFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResult(ApiResponseDto result) {
        fragment.dismissProgress();
        if (result == null || !SnsConstants.apiVersion.equals(result.status)) {
            try {
                // Error code "err.005" shows a message containing the typed ID just below the
                // field. Any other error object goes to checkResponse. A null result, or one
                // without an error object, shows a long retry toast.
                if (result != null && result.error != null && "err.005".equals(result.error.code)) { //$NON-NLS-1$
                    String message = fragment.getStringSafe(R.string.msg_sns_server_err_005, fragment.getCameranIdText());
                    Rect rectangle = new Rect();
                    fragment.cameranIdEditText.getGlobalVisibleRect(rectangle);
                    fragment.cameranIdEditText.requestFocus();
                    fragment.showToast(fragment.requireActivity().getApplicationContext(), message, Gravity.TOP
                            | Gravity.CENTER_HORIZONTAL, 0, rectangle.bottom - fragment.topOffset);
                } else if (result != null && result.error != null) {
                    fragment.checkResponse(result);
                } else {
                    String title = fragment.getStringSafe(R.string.msg_try_again);

                    Toast toast = Toast.makeText(fragment.requireActivity(), title, Toast.LENGTH_LONG);
                    toast.show();
                }
            } catch (CoreException e) {
                // A CoreException thrown while reporting is only logged, and saveSettingsTask is
                // still cleared.
                Logger.logError(e);
            }
        } else {
            fragment.showErrorAndClose();
        }
        fragment.saveSettingsTask = null;
    }
}
