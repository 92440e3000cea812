/*
 * Background task that requests one page of the follow or follower list through
 * CameranApiClient.getFollowList. It uses the fragment's application context and the request
 * object built in loadFollowList, and delivers the response to the callback passed at
 * construction.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import android.content.Context;

import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsFollowListDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsFollowListDto;
import jp.co.solnevan.mtl.cameran.android.api.CameranApiClient;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiBaseTask;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;

class FollowListTask extends
		ApiBaseTask<ApiRequestSnsFollowListDto, 
			ApiResponseSnsFollowListDto> {

	final SnsUserListFragment owner;

	FollowListTask(SnsUserListFragment owner, Context context,
			Callback<ApiResponseSnsFollowListDto> callback) {

		super(context, callback);
		this.owner = owner;
	}

	@Override
	protected ApiResponseSnsFollowListDto doRequest(
			ApiRequestSnsFollowListDto... params) {

		// params[0] is the single request object that loadFollowList passes to start.
		return CameranApiClient.getFollowList(owner.getAppContext(),
						params[0]);
	}
	
}
