/*
 * Handles the SMS code verification response for SmsAuthFragment. A response whose status equals
 * SnsConstants.apiVersion marks phone authentication as done, sets RESULT_OK and closes the
 * screen. Any other response clears the code field and then either asks for a retry or, once
 * failures reach the limit, shows a lock dialog and disables input.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import android.app.Activity;
import android.app.Dialog;

import jp.co.solnevan.mtl.cameran.android.config.SnsConstants;
import jp.co.solnevan.mtl.cameran.android.filters.UserInfoManager;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;

import calvizo.core.exception.CoreException;

class SmsAuthCallback implements Callback<ApiResponseDto> {

    final SmsAuthFragment owner;

    SmsAuthCallback(SmsAuthFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(ApiResponseDto result) {
        try {
            // A null result counts as a failure and takes the else branch.
            if (result != null && SnsConstants.apiVersion.equals(result.status)) {
                UserInfoManager uim = UserInfoManager.getInstance(owner.requireActivity().getApplicationContext());
                uim.setSnsAuthPhoneNo(true);
                uim.setSnsAuthPhoneNoMethod(1);

                owner.dismissProgress();

                owner.setRequestCode(Activity.RESULT_OK);
                owner.showErrorAndClose();
            } else {
                owner.dismissProgress();
                owner.codeInput.setText("");
                // With failCount at 3 or more the screen locks; for example 3 locks it, while 2
                // only shows the retry toast.
                if (owner.failCount >= 3) {
                    // ダイアログ出して終了
                    final Dialog dialog = owner.createLockDialog();
                    owner.showDialogFragment(dialog, "lock_auth");
                    // Both enabled and focusable are cleared on each control, so locked controls
                    // can neither be tapped nor take keyboard focus.
                    owner.codeInput.setEnabled(false);
                    owner.codeInput.setFocusable(false);
                    owner.sendButton.setEnabled(false);
                    owner.sendButton.setFocusable(false);
                    owner.retrySmsButton.setEnabled(false);
                    owner.retrySmsButton.setFocusable(false);
                } else {
                    // リトライ
                    owner.showRetryToast();
                }
            }
        } catch (CoreException e) {
            Logger.logException(e);
        }
    }
}
