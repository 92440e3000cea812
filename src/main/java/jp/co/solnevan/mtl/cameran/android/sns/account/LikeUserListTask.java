/*
 * Background task that fetches one page of users who liked a post. It calls
 * CameranApiClient.getLikeUsers with the fragment's application context and the first request
 * parameter, then hands the response to the callback given at construction.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import android.content.Context;

import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestGetLikeUserDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsUserListDto;
import jp.co.solnevan.mtl.cameran.android.api.CameranApiClient;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiBaseTask;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;

class LikeUserListTask extends
		ApiBaseTask<ApiRequestGetLikeUserDto, 
			ApiResponseSnsUserListDto> {

	final SnsUserListFragment owner;

	LikeUserListTask(SnsUserListFragment owner, Context context,
			Callback<ApiResponseSnsUserListDto> callback) {

		super(context, callback);
		this.owner = owner;
		
	}

	@Override
	protected ApiResponseSnsUserListDto doRequest(
			ApiRequestGetLikeUserDto... params) {

		// The context sent with the request comes from owner rather than from the context passed
		// to super.
		return CameranApiClient
				.getLikeUsers(owner.getAppContext(), params[0]);
	}
}
