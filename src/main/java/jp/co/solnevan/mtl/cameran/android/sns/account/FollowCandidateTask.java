/*
 * Fetches the follow-candidate list for SnsFollowCandidateFragment. executeApi forwards the
 * request array to requestCandidates, which sends only its first element to
 * CameranApiClient.getFollowCandidates. The callback given at construction goes to ApiBaseTask; in
 * this package loadCandidates supplies FollowCandidateCallback.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import android.content.Context;

import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsFollowCandidateUserDto;
import jp.co.solnevan.mtl.cameran.android.api.CameranApiClient;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiBaseTask;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.request.ApiRequestDto;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;

/**
 * フォロー候補一覧を取得するAPIリクエストタスク
 */
class FollowCandidateTask extends ApiBaseTask {

	final SnsFollowCandidateFragment fragment;

	FollowCandidateTask(SnsFollowCandidateFragment fragment, Context context, Callback<ApiResponseSnsFollowCandidateUserDto> callback) {
		super(context, callback);
		this.fragment = fragment;
	}

	protected ApiResponseSnsFollowCandidateUserDto requestCandidates(ApiRequestDto... params) {
		// params[0] is the token-only ApiRequestDto built by loadCandidates; an empty array would
		// throw ArrayIndexOutOfBoundsException.
		return CameranApiClient.getFollowCandidates(params[0]);
	}

	@Override
	protected ApiResponseDto executeApi(ApiRequestDto[] params) {
		return requestCandidates(params);
	}

}
