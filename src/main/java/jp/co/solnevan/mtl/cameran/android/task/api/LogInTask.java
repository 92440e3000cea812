/*
 * Sends a sign-up request carrying the device uuid, the locale and the push registration id, with
 * the base task's token requirement switched off for this call.
 */
package jp.co.solnevan.mtl.cameran.android.task.api;

import android.content.Context;

import jp.co.solnevan.mtl.cameran.android.api.CameranApi;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestLogInDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseLoginDto;
import jp.co.solnevan.mtl.cameran.android.gcm.GcmRegistrationHelper;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.request.ApiRequestDto;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;

public class LogInTask extends ApiBaseTask<ApiRequestLogInDto, ApiResponseLoginDto> {

	private Context context;

	public LogInTask(Context context, Callback listener) {
		super(context, listener);
		this.context = context;
	}

	@Override
	protected ApiResponseLoginDto sendRequest(ApiRequestLogInDto[] params) {
		return fetchLogIn((ApiRequestLogInDto[])params);
	}

    public void logIn(String uuid, String locale){
    	ApiRequestLogInDto param = new ApiRequestLogInDto();
    	param.uuid = uuid;
    	param.locale = locale;
    	// Without a context, the registration id is left unset rather than the call failing.
    	if(context != null) {
    		param.deviceToken = GcmRegistrationHelper.getRegistrationId(context);
    	}

        // Switched off before start so the base task treats this request as not needing a token;
        // fetchLogIn sets the same value again on the worker thread.
        this.setTokenRequired(false);
        start(param);
    }

	protected ApiResponseLoginDto fetchLogIn(ApiRequestLogInDto... params) {
		this.setTokenRequired(false);
		// Only the first parameter is sent, and it goes through CameranApi.signUp rather than
		// CameranApiClient.
		return CameranApi.signUp(params[0]);
	}

}
