/*
 * Deletes one post: execute copies the token and post identifier into a photo delete DTO and hands
 * it to executeSafety, and getContents later sends that DTO through
 * ApiManageSns.requestDeletePhoto and returns the ApiResponseDto.
 */
package jp.co.solnevan.mtl.cameran.android.task.api;

import android.content.Context;

import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsPhotoDeleteDto;
import jp.co.solnevan.mtl.cameran.android.manager.api.ApiManageSns;
import jp.co.solnevan.mtl.cameran.common.android.activity.callback.AsyncTaskCallback;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;

/**
 * 投稿削除タスク
 */
public class ApiRequestSnsDeletePhotoTask extends ApiRequestCommonTask<ApiRequestSnsPhotoDeleteDto, ApiResponseDto> {

    public ApiRequestSnsDeletePhotoTask(Context context, AsyncTaskCallback<ApiResponseDto> callback) {
        super(context, callback);
    }

    /**
     * Both strings are stored unchecked; a null token or identifier is sent as is.
     */
    public void execute(String token, String postIdentifier) {
        ApiRequestSnsPhotoDeleteDto param = new ApiRequestSnsPhotoDeleteDto();
        param.token = token;
        param.postIdentifier = postIdentifier;
        executeSafety(param);
    }

    @Override
    protected ApiResponseDto getContents(ApiRequestSnsPhotoDeleteDto... params) {
        // Reads only the DTO that execute passed, at params[0].
        return ApiManageSns.requestDeletePhoto(params[0]);
    }

}
