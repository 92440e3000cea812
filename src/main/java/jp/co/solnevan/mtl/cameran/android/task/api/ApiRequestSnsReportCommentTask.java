/*
 * Sends a report request for a single comment. execute puts the token, post identifier and comment
 * identifier into a fresh DTO and passes it to executeSafety, and getContents forwards the first
 * DTO to ApiManageSns.requestReportComment, with the result going to the callback.
 */
package jp.co.solnevan.mtl.cameran.android.task.api;

import android.content.Context;

import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsCommentReportDto;
import jp.co.solnevan.mtl.cameran.android.manager.api.ApiManageSns;
import jp.co.solnevan.mtl.cameran.common.android.activity.callback.AsyncTaskCallback;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;

public class ApiRequestSnsReportCommentTask extends
ApiRequestCommonTask<ApiRequestSnsCommentReportDto, ApiResponseDto> {

    public ApiRequestSnsReportCommentTask(Context context, AsyncTaskCallback<ApiResponseDto> callback) {
        super(context, callback);
    }

    public void execute(String token, String postIdentifier, String commentIdentifier) {

        //----------- Dto生成
        ApiRequestSnsCommentReportDto mParam = new ApiRequestSnsCommentReportDto();
        //パラメータを設定
        mParam.token = token;
        mParam.postIdentifier = postIdentifier;
        // Both identifiers are needed to name the comment; they and the token are sent exactly as
        // passed.
        mParam.commentIdentifier = commentIdentifier;

        //----------- Dto実行
        executeSafety(mParam);
    }

    /**
     * Only params[0] is read, in the background step.
     */
    @Override
    protected ApiResponseDto getContents(ApiRequestSnsCommentReportDto... params) {
        //----------- レスポンス取得
        return ApiManageSns.requestReportComment(params[0]);
    }

}
