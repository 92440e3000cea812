/*
 * Callback for the notice request. It stores the response on the home activity and saves its
 * badge, caches the notice list as JSON when the call succeeded, and then recounts unread notices.
 */
package jp.co.solnevan.mtl.cameran.android.activity.sns;

import jp.co.solnevan.mtl.cameran.android.api.CameranApi;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseNoticeDto;
import jp.co.solnevan.mtl.cameran.android.filters.UserInfoManager;
import jp.co.solnevan.mtl.cameran.android.util.ApiErrorHandler;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import calvizo.core.exception.CoreException;

class NoticeLoadCallback implements Callback<ApiResponseNoticeDto> {
    final SnsHomeActivity activity;

    NoticeLoadCallback(SnsHomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(ApiResponseNoticeDto dto) {
        // The response is stored and its badge saved before the success check, so a failed
        // response still replaces the previous one.
        activity.notice = dto;
        activity.saveNoticeBadge(dto);

        if (ApiErrorHandler.isSuccess(dto)) {
            String json = CameranApi.noticeItemsToJson(dto.itemList);
            UserInfoManager userInfo = UserInfoManager.getInstance(activity);
            // A null JSON result leaves the previously cached list in place.
            if (json != null) {
                userInfo.setNoticeList(json);
            }
        }

        try {
            // This runs after a failure as well as a success; a CoreException is only logged, so
            // the callback never throws it.
            activity.updateUnreadCount();
        } catch (CoreException e) {
            Logger.log(e);
        }
    }
}
