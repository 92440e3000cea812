/*
 * Background API task that releases an SNS link on the server, choosing the endpoint from the
 * provider fixed at construction and passing the response to its callback.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import android.content.Context;

import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsReleaseSnsDto;
import jp.co.solnevan.mtl.cameran.android.api.CameranApiClient;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiBaseTask;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;

class SnsReleaseTask extends ApiBaseTask<ApiRequestSnsReleaseSnsDto, ApiResponseDto> {
	final SnsLinkType provider;
	final SnsSettingsAccountMenuFragment fragment;

	SnsReleaseTask(SnsSettingsAccountMenuFragment fragment, Context context,
			Callback callback, SnsLinkType provider) {
		super(context, callback);
		this.fragment = fragment;
		this.provider = provider;
	}

	@Override
	protected ApiResponseDto doRequest(ApiRequestSnsReleaseSnsDto... params) {
		ApiResponseDto result = null;
		// Only facebook and twitter map to a call; any other SnsLinkType, or a null provider,
		// sends nothing and the callback receives null.
		if (SnsLinkType.facebook.equals(provider)) {
			result = CameranApiClient.releaseFacebook(params[0]);
		} else if (SnsLinkType.twitter.equals(provider)) {
			result = CameranApiClient.releaseTwitter(params[0]);
		}
		return result;
	}
}
