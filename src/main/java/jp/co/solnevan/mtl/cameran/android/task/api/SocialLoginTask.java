/*
 * Logs in through the social network named by the loginType given at construction, using the
 * ApiBaseTask request flow.
 */
package jp.co.solnevan.mtl.cameran.android.task.api;

import android.content.Context;

import jp.co.solnevan.mtl.cameran.android.api.CameranApiClient;
import jp.co.solnevan.mtl.cameran.android.config.SnsConstants;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSocialLoginDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseMailAddressLoginDto;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.request.ApiRequestDto;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;

public class SocialLoginTask extends ApiBaseTask<ApiRequestSocialLoginDto, ApiResponseMailAddressLoginDto> {

	/**
	 * Compared against the SnsConstants names on each request to choose the login endpoint.
	 */
	private String loginType;

	public SocialLoginTask(Context context, String loginType, Callback<ApiResponseMailAddressLoginDto> listener) {
		super(context, listener);
		this.loginType = loginType;
	}

	@Override
	protected ApiResponseMailAddressLoginDto sendRequest(ApiRequestSocialLoginDto[] params) {
		return fetchSocialLogin((ApiRequestSocialLoginDto[])params);
	}

	protected ApiResponseMailAddressLoginDto fetchSocialLogin(ApiRequestSocialLoginDto... params) {
		// Facebook and Twitter are the only types handled; any other loginType sends no request
		// and yields a null response.
		if (SnsConstants.facebookName.equals(loginType)) {
			return CameranApiClient.loginWithFacebook(params[0]);
		} else if (SnsConstants.twitterName.equals(loginType)) {
			return CameranApiClient.loginWithTwitter(params[0]);
		}
		return null;
	}

}
