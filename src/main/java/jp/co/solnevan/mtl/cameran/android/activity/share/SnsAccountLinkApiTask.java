/*
 * Runs the SNS account link request through ApiBaseTask: its sendRequest hook passes the first
 * request DTO to CameranApiClient.getLinkId.
 */
package jp.co.solnevan.mtl.cameran.android.activity.share;

import android.content.Context;

import jp.co.solnevan.mtl.cameran.android.api.CameranApiClient;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsAccountsLinkDto;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiBaseTask;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.request.ApiRequestDto;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;

/**
 * Sns投稿のアカウントリンク処理を行うAPIタスクです。
 *
 */
class SnsAccountLinkApiTask extends ApiBaseTask {
    final SnsShareActivity activity;

    /**
     * コンストラクタ
     * @param activity Activity
     * @param context コンテキスト
     * @param callback コールバック
     */
    SnsAccountLinkApiTask(SnsShareActivity activity, Context context, Callback callback) {
        super(context, callback);
        this.activity = activity;
    }

    @Override
    protected ApiResponseDto sendRequest(ApiRequestDto[] params) {
        // The link response is returned typed as the base ApiResponseDto that ApiBaseTask works
        // with.
        return requestSnsAccountLink(params);
    }

    /**
     * SNSアカウントリンクのAPI呼び出しをします。
     * @param params リクエストパラメータ
     * @return ApiResponseSnsAccountsLinkDto
     */
    protected ApiResponseSnsAccountsLinkDto requestSnsAccountLink(ApiRequestDto... params) {
        // Only params[0] is sent and an empty array throws ArrayIndexOutOfBoundsException; unlike
        // AccountLinkTask, nothing here catches exceptions from getLinkId.
        return CameranApiClient.getLinkId(params[0]);
    }
}
