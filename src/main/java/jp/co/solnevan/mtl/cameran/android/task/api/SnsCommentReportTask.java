/*
 * Reports a comment to the server. reportComment builds an ApiRequestSnsCommentReportDto from the
 * token, post identifier and comment identifier, then hands it to executeSafety. callApi sends the
 * first request parameter to CameranApiClient.reportComment and returns the resulting
 * ApiResponseDto for the callback.
 */
package jp.co.solnevan.mtl.cameran.android.task.api;

import android.content.Context;

import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsCommentReportDto;
import jp.co.solnevan.mtl.cameran.android.api.CameranApiClient;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;

/**
 * コメントの通報
 * 
 */
public class SnsCommentReportTask
extends ApiBaseTask<ApiRequestSnsCommentReportDto, ApiResponseDto> {

    public SnsCommentReportTask(Context context, Callback<ApiResponseDto> _callback) {
        super(context, _callback);
    }

    @Override
    protected ApiResponseDto callApi(ApiRequestSnsCommentReportDto... param) {
        // Only param[0] is read, so any further requests passed in are ignored.
        return CameranApiClient.reportComment(param[0]);
    }

    public void reportComment(String token, String postIdentifier, String commentIdentifier) {
        // A fresh request is built on every call, so no state carries over between reports.
        final ApiRequestSnsCommentReportDto request = new ApiRequestSnsCommentReportDto();
        request.token = token;
        request.postIdentifier = postIdentifier;
        request.commentIdentifier = commentIdentifier;
        executeSafety(request);
    }
}
