/*
 * Receives the notifications API result for SnsNewsFragment: it dismisses progress, reports
 * failures and replaces the adapter contents when the status is accepted. Finally it clears the
 * fragment's newsTask so another load can start.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import jp.co.solnevan.mtl.cameran.android.CameranApp;
import jp.co.solnevan.mtl.cameran.android.config.SnsConstants;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsNotificationsDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsNotificationsNotificationDto;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;

class SnsNewsResponseCallback implements Callback<ApiResponseSnsNotificationsDto> {
	final SnsNewsFragment owner;

    SnsNewsResponseCallback(SnsNewsFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onResult(ApiResponseSnsNotificationsDto response) {

        owner.dismissProgress();

        // A status other than SnsConstants.apiVersion is reported via handleApiError or a retry
        // toast; a snsJsonCacheKey status is reported here and still loaded below.
        if (response == null) {
            owner.showRetryToast();
        } else if (!SnsConstants.apiVersion.equals(response.status)) {
            if (response.error == null) {
                owner.showRetryToast();
            } else {
                owner.handleApiError(response.error);
            }
        }

        // Any earlier response is released and the adapter cleared before the new notifications
        // are cached and added, so the list holds only the new response.
        if (response != null && (SnsConstants.apiVersion.equals(response.status)
                || SnsConstants.snsJsonCacheKey.equals(response.status))) {

            if (owner.response != null) {
                owner.onLoginSuccess();

                owner.adapter.clear();
            }
            owner.response = response;

            for (ApiResponseSnsNotificationsNotificationDto v : response.notifications) {
                if (v.user != null) {
                    CameranApp.cacheAccount(v.user);
                }

                owner.adapter.add(v);
            }
            if (SnsConstants.snsJsonCacheKey.equals(response.status)) {
                owner.showRetryToast();
            }

        }

        // Cleared on every path, including null responses, so loadNews can start the next request.
        owner.newsTask = null;
    }
}
