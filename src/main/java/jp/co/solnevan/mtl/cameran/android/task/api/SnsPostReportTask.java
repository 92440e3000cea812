/*
 * Reports a post. renewAppToken packs the token and post identifier into a new
 * ApiRequestSnsPostReportDto and passes it to executeSafety. callApi forwards the first parameter
 * to CameranApiClient.reportPost and returns its ApiResponseDto for the callback.
 */
package jp.co.solnevan.mtl.cameran.android.task.api;

import android.content.Context;

import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsPostReportDto;
import jp.co.solnevan.mtl.cameran.android.api.CameranApiClient;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;

/**
 * 投稿の通報
 * 
 */
public class SnsPostReportTask
extends ApiBaseTask<ApiRequestSnsPostReportDto, ApiResponseDto> {

    public SnsPostReportTask(Context context, Callback<ApiResponseDto> _callback) {
        super(context, _callback);
    }

    @Override
    protected ApiResponseDto callApi(ApiRequestSnsPostReportDto... param) {
        // Parameters after param[0] are ignored.
        return CameranApiClient.reportPost(param[0]);
    }

    public void renewAppToken(String token, String postIdentifier) {
        // Each call builds its own request, so calls share no state.
        final ApiRequestSnsPostReportDto request = new ApiRequestSnsPostReportDto();
        request.token = token;
        request.postIdentifier = postIdentifier;
        executeSafety(request);
    }
}
