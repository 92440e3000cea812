/*
 * Sends the bulk-follow request and, on success, broadcasts the followed ids. executeApi hands the
 * params to requestBulkFollow, which sends only the first element to CameranApiClient.bulkFollow.
 * onApiResult then checks the result and returns it unchanged. A result counts as success when its
 * status equals SnsConstants.apiVersion and the stored request has a non-empty userIdentifiers
 * string. On success it sends an intent with the ids to SnsFollowStateChangeBroadcastReceiver.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import android.content.Context;
import android.content.Intent;

import jp.co.solnevan.mtl.cameran.android.config.SnsConstants;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestBulkFollowDto;
import jp.co.solnevan.mtl.cameran.android.api.CameranApiClient;
import jp.co.solnevan.mtl.cameran.android.receiver.SnsFollowStateChangeBroadcastReceiver;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiBaseTask;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.request.ApiRequestDto;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;

import calvizo.core.exception.CoreException;
import calvizo.core.http.StringUtils;

/**
 * フォローを一括で設定するAPIリクエストタスク
 */
class BulkFollowTask extends ApiBaseTask<ApiRequestBulkFollowDto, ApiResponseDto> {

	/**
	 * Kept so onApiResult can read userIdentifiers; SnsFollowCandidateFragment passes the same dto
	 * to the constructor and to start, so it is also params[0].
	 */
	final ApiRequestBulkFollowDto request;

	final SnsFollowCandidateFragment fragment;

	BulkFollowTask
	(SnsFollowCandidateFragment fragment, Context context, Callback<ApiResponseDto> callback, ApiRequestBulkFollowDto dto) {
		super(context, callback);
		this.fragment = fragment;
		request = dto;
	}

	@Override
	protected ApiResponseDto onApiResult(ApiResponseDto result, ApiRequestBulkFollowDto... params) {
		// A null result, any other status or an empty id string skips the broadcast, but the
		// result is still returned.
		if(result != null && SnsConstants.apiVersion.equals(result.status)
				&& StringUtils.isNotEmpty(request.userIdentifiers)){
			try {
				// フォロー状態の変更を通知
				Intent intent = new Intent(fragment.requireActivity(), SnsFollowStateChangeBroadcastReceiver.class);
				intent.putExtra("ids", request.userIdentifiers);
				fragment.requireActivity().sendBroadcast(intent);
			} catch (CoreException e) {
				Logger.error(e);
			}
		}
		return result;
	}

	protected ApiResponseDto requestBulkFollow(ApiRequestBulkFollowDto... params) {
		// Only params[0] is sent; an empty array would throw ArrayIndexOutOfBoundsException.
		return CameranApiClient.bulkFollow(params[0]);
	}

	@Override
	protected ApiResponseDto executeApi(ApiRequestBulkFollowDto[] params) {
		return requestBulkFollow((ApiRequestBulkFollowDto[])params);
	}
}
