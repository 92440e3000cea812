/*
 * Runs the notice request for NoticeActivity in the background. The sendRequest override casts its
 * parameters to notice requests, and fetchNotices sends the first one through
 * CameranApi.getNotices. The context and listener are handed to ApiBaseTask.
 */
package jp.co.solnevan.mtl.cameran.android.activity.setting;

import android.content.Context;

import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestNoticeDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseNoticeDto;
import jp.co.solnevan.mtl.cameran.android.api.CameranApi;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiBaseTask;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.request.ApiRequestDto;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;

class NoticeFetchTask extends ApiBaseTask {
    final NoticeActivity activity;

    NoticeFetchTask(NoticeActivity activity, Context context, Callback listener) {
        super(context, listener);
        this.activity = activity;
    }

    protected ApiResponseNoticeDto fetchNotices(ApiRequestNoticeDto[] params) {
        // Only params[0] is used; an empty array throws ArrayIndexOutOfBoundsException.
        return CameranApi.getNotices(params[0]);
    }

    @Override
    protected ApiResponseDto sendRequest(ApiRequestDto[] params) {
        // The cast holds because requestNotices starts the task with an ApiRequestNoticeDto array.
        return fetchNotices((ApiRequestNoticeDto[]) params);
    }
}
