/*
 * API task that fetches notices. callApi narrows the generic request array to notice requests and
 * passes it to fetchNotice, which sends it through CameranApi.getNotices and returns the notice
 * response.
 */
package jp.co.solnevan.mtl.cameran.android.activity.sns;

import android.content.Context;

import jp.co.solnevan.mtl.cameran.android.api.CameranApi;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestNoticeDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseNoticeDto;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiBaseTask;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.request.ApiRequestDto;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;

class NoticeApiTask extends ApiBaseTask {
    final SnsHomeActivity home;

    NoticeApiTask(SnsHomeActivity home, Context context, Callback callback) {
        super(context, callback);
        this.home = home;
    }

    /**
     * Only the first request is sent; an empty array throws ArrayIndexOutOfBoundsException.
     */
    protected ApiResponseNoticeDto fetchNotice(ApiRequestNoticeDto... dtos) {
        return CameranApi.getNotices(dtos[0]);
    }

    @Override
    protected ApiResponseDto callApi(ApiRequestDto[] dtos) {
        // The array cast needs an array that was created as ApiRequestNoticeDto[]; an
        // ApiRequestDto[] that holds notice requests still throws ClassCastException.
        return fetchNotice((ApiRequestNoticeDto[]) dtos);
    }
}
