/*
 * Loads comment users through CameranApiClient.getCommentUsers for SnsUserListFragment, as an
 * ApiBaseTask that hands the response to the callback given at construction.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import android.content.Context;

import jp.co.solnevan.mtl.cameran.android.api.CameranApiClient;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestGetCommentUserDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsCommentUserListDto;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiBaseTask;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;

class SnsCommentUserListTask extends ApiBaseTask<ApiRequestGetCommentUserDto, ApiResponseSnsCommentUserListDto> {

    final SnsUserListFragment owner;

    SnsCommentUserListTask(SnsUserListFragment owner, Context context, Callback<ApiResponseSnsCommentUserListDto> callback) {
        super(context, callback);
        this.owner = owner;
    }

    /**
     * Only the first request DTO is used; extra ones are ignored, and calling with none throws
     * ArrayIndexOutOfBoundsException.
     */
    @Override
    protected ApiResponseSnsCommentUserListDto doRequest(ApiRequestGetCommentUserDto... params) {
        // API実行
        return CameranApiClient.getCommentUsers(params[0]);
    }
}
