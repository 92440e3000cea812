/*
 * Performs a social login whose endpoint is chosen by the snsType given at construction.
 * getContents compares snsType with SnsConstants.facebookName and twitterName and sends the first
 * request DTO to the matching ApiManageSns login call, returning its mail-address-login response.
 */
package jp.co.solnevan.mtl.cameran.android.task.api;

import android.content.Context;

import jp.co.solnevan.mtl.cameran.android.config.SnsConstants;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSocialLoginDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseMailAddressLoginDto;
import jp.co.solnevan.mtl.cameran.android.manager.api.ApiManageSns;
import jp.co.solnevan.mtl.cameran.common.android.activity.callback.AsyncTaskCallback;

/**
 * ソーシャルログイン API タスク
 */
public class ApiRequestSnsSocialLoginTask extends 
		ApiRequestCommonTask<ApiRequestSocialLoginDto, ApiResponseMailAddressLoginDto> {
	
	/**
	 * Fixed for the task's lifetime; it is the only input that decides which login endpoint is
	 * used.
	 */
	private String snsType;

	public ApiRequestSnsSocialLoginTask(Context context, String snsType, AsyncTaskCallback<ApiResponseMailAddressLoginDto> callback) {
		super(context, callback);
		this.snsType = snsType;
	}

	@Override
	protected ApiResponseMailAddressLoginDto getContents(ApiRequestSocialLoginDto... params) {
		if( SnsConstants.facebookName.equals(snsType)) {
			//----------- レスポンス取得
			return ApiManageSns.requestSocialFacebookLogin(params[0]);
		} else if(SnsConstants.twitterName.equals(snsType)) {
			//----------- レスポンス取得
			return ApiManageSns.requestSocialTwitterLogin(params[0]);
		}
		// Any other snsType, null included (equals is called on the constant), sends nothing and
		// yields null as the response.
		return null;
	}

}
