/*
 * Runs the SNS account uniqueness check through ApiBaseTask, typed for
 * ApiRequestSnsAccountUniqueCheckDto requests, and forwards the first request to
 * CameranApiClient.checkAccountUnique.
 */
package jp.co.solnevan.mtl.cameran.android.activity.share;

import android.content.Context;

import jp.co.solnevan.mtl.cameran.android.api.CameranApiClient;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsAccountUniqueCheckDto;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiBaseTask;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.request.ApiRequestDto;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;

/**
 * アカウントリンクにおける同一性チェックを行うAPIタスクです。
 *
 */
class UniqueCheckApiTask extends ApiBaseTask<ApiRequestSnsAccountUniqueCheckDto, ApiResponseDto> {
    final SnsShareActivity activity;

    UniqueCheckApiTask(SnsShareActivity activity, Context context, Callback callback) {
        super(context, callback);
        this.activity = activity;
    }

    @Override
    protected ApiResponseDto sendRequest(ApiRequestSnsAccountUniqueCheckDto[] params) {
        // The parameter is already typed as the check DTO array, so this cast cannot fail.
        return requestUniqueCheck((ApiRequestSnsAccountUniqueCheckDto[])params);
    }

    /**
     * SNSアカウントのユニークチェックを行います。
     * @param dtos リクエストパラメータ
     * @return ApiResponseDto チェック結果
     */
    protected ApiResponseDto requestUniqueCheck(ApiRequestSnsAccountUniqueCheckDto... dtos) {
        // Only dtos[0] is sent and an empty array throws ArrayIndexOutOfBoundsException; the
        // response is returned as the base ApiResponseDto.
        return CameranApiClient.checkAccountUnique(dtos[0]);
    }
}
