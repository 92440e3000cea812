/*
 * Sends one liked-pictures request through CameranApiClient.getLikedPictures and returns the
 * response. LikePictureListFragment.loadPosts creates it, passes itself as both fragment and
 * callback, and starts it with a single request DTO.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import android.content.Context;

import jp.co.solnevan.mtl.cameran.android.api.CameranApiClient;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsLikePictureDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsLikePictureDto;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiBaseTask;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;

class LikePictureTask extends ApiBaseTask<ApiRequestSnsLikePictureDto, ApiResponseSnsLikePictureDto> {

    final LikePictureListFragment fragment;

    LikePictureTask(LikePictureListFragment fragment, Context context, Callback<ApiResponseSnsLikePictureDto> callback) {
        super(context, callback);
        this.fragment = fragment;
    }

    @Override
    protected ApiResponseSnsLikePictureDto doInBackground(ApiRequestSnsLikePictureDto... params) {
        // Only the first request is used; loadPosts always starts the task with exactly one.
        return CameranApiClient.getLikedPictures(params[0]);
    }
}
