/*
 * Handles the settings load for the ID screen. It always hides progress, stores the result on the
 * fragment (even when null) and clears getSettingsTask. A status equal to SnsConstants.apiVersion
 * fills the views; anything else, including a null result, disables input and asks the user to
 * retry.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import jp.co.solnevan.mtl.cameran.android.config.SnsConstants;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsSettingsDto;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;

class SnsSettingsIdLoadListener implements Callback<ApiResponseSnsSettingsDto> {

    final SnsSettingsIdManagementFragment fragment;

    SnsSettingsIdLoadListener(SnsSettingsIdManagementFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResult(ApiResponseSnsSettingsDto result) {
        fragment.dismissProgress();
        fragment.settingsResponse = result;

        if (result != null && SnsConstants.apiVersion.equals(result.status)) {
            fragment.applySettingsToViews();
        } else {
            fragment.hideKeyboard();
            fragment.completionButton.setEnabled(false);
            fragment.cameranIdEditText.setEnabled(false);
            fragment.allowedSearchSwitch.setEnabled(false);
            fragment.showRetryToast();
        }
        fragment.getSettingsTask = null;
    }
}
