/*
 * Handles the bulk-follow result on the fragment: after dismissing progress, a true checkResponse
 * re-enables the next button and activity, otherwise sendFollowLog runs; bulkFollowTask is cleared
 * on both branches so another request can start.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;

class BulkFollowCallback implements Callback<ApiResponseDto>{

	final SnsFollowCandidateFragment fragment;

	BulkFollowCallback(SnsFollowCandidateFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onResult(ApiResponseDto response) {
		fragment.dismissProgress();
		if(fragment.checkResponse(response)){
			fragment.setNextButtonEnabled(true);
			fragment.setActivityFlag(true);
			fragment.bulkFollowTask = null;
		}else{
			fragment.sendFollowLog();
			fragment.bulkFollowTask = null;
		}
	}
}
