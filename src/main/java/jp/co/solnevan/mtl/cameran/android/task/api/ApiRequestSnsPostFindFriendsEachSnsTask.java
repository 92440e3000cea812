/*
 * Fetches social friends for each SNS: the constructor passes context and callback to
 * ApiRequestCommonTask, and getContents hands the inherited context and the first request DTO to
 * ApiManageSns.requestPostFindFriendsEachSns, returning its response unchanged.
 */
package jp.co.solnevan.mtl.cameran.android.task.api;

import android.content.Context;

import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsPostFindFriendsDto;
import jp.co.solnevan.mtl.cameran.android.manager.api.ApiManageSns;
import jp.co.solnevan.mtl.cameran.common.android.activity.callback.AsyncTaskCallback;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.request.ApiRequestDto;

/**
 * 各SNSごとにソーシャル友達を取得します。※ＡＰＩコール
 */
public class ApiRequestSnsPostFindFriendsEachSnsTask extends
        ApiRequestCommonTask<ApiRequestDto, ApiResponseSnsPostFindFriendsDto> {

    /**
     * The parameter named mContext only goes to super here; this class declares no field of that
     * name.
     */
    public ApiRequestSnsPostFindFriendsEachSnsTask(Context mContext, AsyncTaskCallback<ApiResponseSnsPostFindFriendsDto> callback) {
        super(mContext, callback);
    }

    @Override
    protected ApiResponseSnsPostFindFriendsDto getContents(ApiRequestDto... params) {

        final ApiRequestDto param = params[0];

        // mContext in this method is the field inherited from ApiRequestCommonTask, not the
        // constructor parameter, and it is passed on without a null check.
        final ApiResponseSnsPostFindFriendsDto postFindFriendsDto = ApiManageSns.requestPostFindFriendsEachSns(mContext, param);

        return postFindFriendsDto;
    }
}
