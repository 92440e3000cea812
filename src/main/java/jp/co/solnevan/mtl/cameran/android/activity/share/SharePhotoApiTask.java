/*
 * Sends a photo share request through ApiBaseTask: its sendRequest hook forwards the first request
 * DTO to CameranApi.shareSnsPhoto and returns the response.
 */
package jp.co.solnevan.mtl.cameran.android.activity.share;

import android.content.Context;

import jp.co.solnevan.mtl.cameran.android.api.CameranApi;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestShareSnsPhotoDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseShareSnsPhotoDto;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiBaseTask;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.request.ApiRequestDto;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;

/**
 * シェアタスク
 *
 */
class SharePhotoApiTask extends ApiBaseTask {
    final SnsShareActivity activity;

    /**
     * コンストラクタ
     * @param activity Activity
     * @param context コンテキスト
     * @param callback コールバック
     */
    SharePhotoApiTask(SnsShareActivity activity, Context context, Callback callback) {
        super(context, callback);
        this.activity = activity;
    }

    @Override
    protected ApiResponseDto sendRequest(ApiRequestDto[] params) {
        // The array cast needs an array whose runtime type is ApiRequestShareSnsPhotoDto[]; a
        // plain ApiRequestDto[] throws ClassCastException even if its elements are share DTOs.
        return requestSharePhoto((ApiRequestShareSnsPhotoDto[])params);
    }

    /**
     * SNS投稿を行います。
     * @param dtos リクエストパラメータ
     * @return ApiResponseShareSnsPhotoDto 投稿結果
     */
    protected ApiResponseShareSnsPhotoDto requestSharePhoto(ApiRequestShareSnsPhotoDto... dtos) {
        // Only the first DTO is sent; an empty array throws ArrayIndexOutOfBoundsException.
        return CameranApi.shareSnsPhoto(dtos[0]);
    }
}
