/*
 * Sends a report request for one post. execute builds a fresh DTO holding the token and post
 * identifier and passes it to executeSafety, and getContents sends the first DTO through
 * ApiManageSns.requestPostReport, with the response going to the constructor's callback.
 */
package jp.co.solnevan.mtl.cameran.android.task.api;

import android.content.Context;

import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsPostReportDto;
import jp.co.solnevan.mtl.cameran.android.manager.api.ApiManageSns;
import jp.co.solnevan.mtl.cameran.common.android.activity.callback.AsyncTaskCallback;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;

/**
 * Task that reports AsyncTaskCallback post; a new DTO is built per call, so tasks hold no request state.
 */
public class ApiRequestSnsPostReportTask extends
ApiRequestCommonTask<ApiRequestSnsPostReportDto, ApiResponseDto> {

    public ApiRequestSnsPostReportTask(Context context, AsyncTaskCallback<ApiResponseDto> callback) {
        super(context, callback);
    }

    public void execute(String token, String postIdentifier) {

        //----------- Dto生成
        ApiRequestSnsPostReportDto mParam = new ApiRequestSnsPostReportDto();
        //パラメータを設定
        mParam.token = token;
        // Both values are sent as given; unlike the account-edit task, there is no fallback to the
        // stored app token.
        mParam.postIdentifier = postIdentifier;

        //----------- Dto実行
        executeSafety(mParam);
    }

    /**
     * Runs in the background step, and only params[0] is read.
     */
    @Override
    protected ApiResponseDto getContents(ApiRequestSnsPostReportDto... params) {
        //----------- レスポンス取得
        return ApiManageSns.requestPostReport(params[0]);
    }

}
