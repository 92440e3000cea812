/*
 * Supplies the token and error hooks that ApiAsyncTask calls around each API request, while
 * subclasses build and send their own requests. Tokens come either from redistribution in
 * getSavedToken or from renewal in requestToken; both use the user's unique id from
 * UserInfoManager and the IDS token stored in TokenStore, and saveToken writes a token into the
 * device settings. Server errors are sorted by three codes: err.032 means an auth error, err.037
 * an expired token and err.045 a retryable failure. Before a retry, shouldRetry activates the
 * account again. The hooks that call the server catch CoreException, log it and return null or
 * false instead of throwing.
 */
package jp.co.solnevan.mtl.cameran.android.task.api;

import android.content.Context;

import java.util.Calendar;
import java.util.Locale;

import jp.co.solnevan.mtl.cameran.android.api.CameranApiClient;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestAppTokenCompleteDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestAppTokenRenewDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestRedistributionDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsActivateDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseAppTokenRenewDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ResponseRedistributionDto;
import jp.co.solnevan.mtl.cameran.android.filters.UserInfoManager;
import jp.co.solnevan.mtl.cameran.android.gcm.GcmRegistrationHelper;
import jp.co.solnevan.mtl.cameran.android.util.DeviceUtil;
import jp.co.solnevan.mtl.cameran.common.android.api.task.ApiAsyncTask;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.StringUtil;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.request.ApiRequestDto;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;
import jp.co.solnevan.mtl.cameran.common.android.prefs.TokenStore;
import calvizo.core.exception.CoreException;

public abstract class ApiBaseTask<REQ extends ApiRequestDto, RES extends ApiResponseDto> extends ApiAsyncTask<REQ, RES> {

	protected Context context;

    public ApiBaseTask(Context context, Callback<RES> listener) {
		super(listener);
		this.context = context;
		// Initialises the static API client with this context each time a task is built, before
		// any of the CameranApiClient calls in this class are made.
		CameranApiClient.init(context);
	}

	/**
	 * Sends the IDS token and the user identifier to the renew endpoint and returns the new app
	 * token. A null response is turned into a CoreException, so callers handle a single failure
	 * path.
	 */
	private String renewAppToken(String idsToken, String tempUserId) throws CoreException {
		ApiRequestAppTokenRenewDto param = new ApiRequestAppTokenRenewDto();
		param.idsToken = idsToken;
		param.userIdentifier = tempUserId;

		final ApiResponseAppTokenRenewDto response = CameranApiClient.renewAppToken(param);
		if (response == null) {
			throw new CoreException("requestAppTokenRenew return null...");
		}
		return response.newAppToken;
	}

	@Override
	protected String requestToken() {
		// Stays null when any step throws, so the caller receives null rather than an exception.
		String token = null;
		try {
    		final UserInfoManager mInstance = UserInfoManager.getInstance(context);
        	final TokenStore store = TokenStore.loadFromPrefs(context);
			final String idsToken = store.buildIdsToken();
        	final String tempUserId = mInstance.getUniqueId();

    		token = renewAppToken(idsToken, tempUserId);

        } catch (CoreException e) {
        	Logger.error(e);
        }
		return token;
	}

	@Override
	protected void onProgress(int values){
		//通信エラーの表示。
		CameranApiClient.showServerError(context, values);
	}

	@Override
	protected boolean isAuthError(ApiResponseDto response) {
		return isErrorCode(response, "err.032");
	}

	@Override
	protected void onBeforeRequest(REQ... params) {}

	@Override
	protected String getSavedToken() {
		try {
			final ApiRequestRedistributionDto redistDto = new ApiRequestRedistributionDto();
			final UserInfoManager mInstance = UserInfoManager.getInstance(context);
			redistDto.userIdentifier = mInstance.getUniqueId();
			final Calendar cal = Calendar.getInstance();
			final TokenStore store = TokenStore.loadFromPrefs(context);
			final StringBuilder sb = new StringBuilder();
			// The stored IDS token and the current epoch milliseconds are joined as
			// "<idsToken>,<millis>" and then encrypted with the stored E token. For example, "abc"
			// at 1700000000000 becomes "abc,1700000000000" before encryption, so each request
			// carries the time it was built.
			sb.append(store.getIdsToken()).append(",").append(cal.getTimeInMillis());
			redistDto.idsToken = store.encryptWithEToken(sb.toString());

			ResponseRedistributionDto response = CameranApiClient.redistributeAppToken(redistDto);
			// A null response and a CoreException both fall through to the final return null.
			if (response != null) {
				return response.token;
			}
		} catch (CoreException e) {
			Logger.error(e);
		}
		return null;
	}

	@Override
	protected void saveToken(String token) {
		final UserInfoManager mInstance = UserInfoManager.getInstance(context);
		try {
			// A failed save is only logged, so the caller cannot tell whether the token was
			// stored.
			mInstance.setDeviceSettingE(token);
		} catch (CoreException e) {
			Logger.error(e);
			//トークンの保存に失敗。本ケースをどう扱うか
		}
	}

	@Override
	protected boolean isTokenExpired(ApiResponseDto response) {
		return isErrorCode(response, "err.037");
	}

	@Override
	protected void clearToken() {
		final UserInfoManager mInstance = UserInfoManager.getInstance(context);
    	final ApiRequestAppTokenCompleteDto param = new ApiRequestAppTokenCompleteDto();
    	try {
	        param.userIdentifier = mInstance.getUniqueId();
	        param.appToken = mInstance.getDeviceSettingA();
	        // The complete call is skipped when no app token is stored, so clearing with nothing
	        // saved sends no request.
	        if (!StringUtil.isEmpty(param.appToken)) {
	        	CameranApiClient.completeAppToken(param);
	        }
       } catch (CoreException e) {
        	//Token破棄APIの呼び出しに失敗。本ケースをどう扱うか
           Logger.error(e);
       }
	}

	@Override
	protected boolean isRetryable(ApiResponseDto response) {
		return isErrorCode(response, "err.045");
	}

	@Override
	protected boolean shouldRetry() {
		boolean isSuccess = false;
		try {
			final UserInfoManager mInstance = UserInfoManager.getInstance(context);
        	final TokenStore store = TokenStore.loadFromPrefs(context);

        	// If any input is missing (context, uuid, E token, IDS token or stored app token),
        	// this throws. The catch below turns that into a false return without contacting the
        	// server.
        	if (context == null || StringUtil.isEmpty(mInstance.getOrCreateUuid()) ||
        			StringUtil.isEmpty(store.getEToken()) || StringUtil.isEmpty(store.getIdsToken()) ||
        			StringUtil.isEmpty(mInstance.getDeviceSettingA())) {
        		throw new CoreException("any param is null");
        	}
        	final ApiRequestSnsActivateDto param = new ApiRequestSnsActivateDto();
        	param.uuid = mInstance.getOrCreateUuid();
        	param.locale = Locale.getDefault().toString();
        	param.deviceToken = GcmRegistrationHelper.getRegistrationId(context);
        	param.os = DeviceUtil.getOsVersionString();
        	// The IDS token is rebuilt from the stored IDS token and the values read from the E
        	// token. This differs from getSavedToken, which encrypts the IDS token together with a
        	// timestamp.
        	param.idsToken = TokenStore.createToken(store.getIdsToken(), TokenStore.readValues(store.getEToken()));
        	param.token = mInstance.getDeviceSettingA();
			// A retry is allowed only when the activation response counts as a success.
			isSuccess = isSuccess(CameranApiClient.activateAccount(param));

		} catch (CoreException e) {
			Logger.error(e);
		}
		return isSuccess;
	}

}
