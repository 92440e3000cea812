package jp.co.solnevan.mtl.cameran.android.sns.account;

import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsFollowCandidateUserDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsFollowCandidateUserItemDto;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;

/**
 * Adds fetched candidates to the adapter and releases the in-flight guard on every outcome.
 */
class FollowCandidateCallback implements Callback<ApiResponseSnsFollowCandidateUserDto>{

	final SnsFollowCandidateFragment fragment;

	FollowCandidateCallback(SnsFollowCandidateFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onResult(ApiResponseSnsFollowCandidateUserDto response) {
		fragment.dismissProgress();
		// checkResponse returning false means the response is usable; candidateTask is cleared on
		// failure too, so loadCandidates can retry on this fragment.
		if (!fragment.checkResponse(response)) {
			for (ApiResponseSnsFollowCandidateUserItemDto item : response.candidates) {
				fragment.adapter.addCandidate(item);
			}
		}
		fragment.candidateTask = null;
	}
}
