/*
 * Loads the notification list for SnsNewsFragment as an ApiBaseTask: sendRequest fetches from the
 * API and handleResult processes the answer. When the answer is missing, or its status does not
 * equal SnsConstants.apiVersion, the cached notifications for the request's view type replace it,
 * with the cache key as status and any live error kept. A non-null result always leaves with a
 * non-null notification list, each user's follow flag copied into followStateOnRoad. The
 * fragment's progress display is dismissed on every result, cached or not.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import android.content.Context;

import java.util.ArrayList;

import jp.co.solnevan.mtl.cameran.android.api.CameranApiClient;
import jp.co.solnevan.mtl.cameran.android.config.SnsConstants;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsNotificationDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsNotificationsDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsNotificationsNotificationDto;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiBaseTask;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.request.ApiRequestDto;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;

import calvizo.core.exception.CoreException;

class NotificationsLoadTask extends ApiBaseTask {

    final SnsNewsFragment fragment;

    NotificationsLoadTask(SnsNewsFragment fragment, Context context, Callback callback) {
        super(context, callback);
        this.fragment = fragment;
    }

    protected ApiResponseSnsNotificationsDto processNotificationsResponse(ApiResponseSnsNotificationsDto result, ApiRequestSnsNotificationDto... param) {

        if (result == null || !SnsConstants.apiVersion.equals(result.status)) {
            try {
                // Only the first request parameter is read; an empty array would throw.
                ApiResponseSnsNotificationsDto cachedResponse = CameranApiClient.getCachedNotifications(fragment.requireActivity(), param[0].viewType);
                if (cachedResponse != null) {
                    // Replacing the status with the cache key marks the answer as cached.
                    cachedResponse.status = SnsConstants.snsJsonCacheKey;
                    // The live error is carried over onto the cached answer.
                    if (result != null && result.error != null) {
                        cachedResponse.error = result.error;
                    }
                    result = cachedResponse;
                }
            } catch (CoreException e) {
                Logger.error(e);
            }
        }

        // When there is no cache either, a null result is still null here and is returned as is.
        // A live answer and a cached one alike seed the rows' follow state.
        if (result != null) {
            if (result.notifications != null) {
                for (ApiResponseSnsNotificationsNotificationDto responseNotification : result.notifications) {
                    if (responseNotification.user != null) {
                        responseNotification.user.followStateOnRoad = responseNotification.user.follow;
                    }
                }
            } else {
                result.notifications = new ArrayList<ApiResponseSnsNotificationsNotificationDto>();
            }
        }

        // Errors from dismissing progress are swallowed so the result is still returned.
        try {
            fragment.dismissProgress();
        } catch (Exception e) {
        }
        return result;
    }

    protected ApiResponseSnsNotificationsDto requestNotifications(ApiRequestSnsNotificationDto... param) {
        ApiResponseSnsNotificationsDto response = null;
        // Failures are logged and yield null, which handleResult then tries to answer from the
        // cache.
        try {
            response = CameranApiClient.getNotifications(fragment.requireActivity(), param[0]);
        } catch (CoreException e) {
            Logger.error(e);
        }
        return response;
    }

    @Override
    protected ApiResponseDto handleResult(ApiResponseDto result, ApiRequestDto[] params) {
        return processNotificationsResponse((ApiResponseSnsNotificationsDto) result, (ApiRequestSnsNotificationDto[]) params);
    }

    @Override
    protected ApiResponseDto sendRequest(ApiRequestDto[] params) {
        return requestNotifications((ApiRequestSnsNotificationDto[]) params);
    }
}
