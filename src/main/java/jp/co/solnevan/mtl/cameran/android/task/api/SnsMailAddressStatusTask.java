/*
 * Fetches mail-address status through CameranApiClient.getMailAddressStatus. doRequest narrows the
 * request array, and invokeApi sends its first element. A CoreException from the client is logged
 * and becomes a null response, so the value doRequest returns can be null.
 */
package jp.co.solnevan.mtl.cameran.android.task.api;

import android.content.Context;

import jp.co.solnevan.mtl.cameran.android.api.CameranApiClient;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsMailAddressStatusDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsGetMailAddressStatusDto;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.request.ApiRequestDto;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import calvizo.core.exception.CoreException;

public class SnsMailAddressStatusTask extends ApiBaseTask {

	public SnsMailAddressStatusTask(Context context,
			Callback listener) {
		super(context, listener);
	}

	protected ApiResponseSnsGetMailAddressStatusDto invokeApi(
			ApiRequestSnsMailAddressStatusDto... params) {
		// Starts as null so that null is returned when the client throws CoreException.
		ApiResponseSnsGetMailAddressStatusDto response = null;
		try {
		response = CameranApiClient.getMailAddressStatus(params[0]);
		} catch(CoreException e) {
			Logger.logException(e);
		}
		return response;
	}

	@Override
	protected ApiResponseDto doRequest(ApiRequestDto[] params) {
		// The array's runtime type must be ApiRequestSnsMailAddressStatusDto[] or this cast throws
		// ClassCastException.
		return invokeApi((ApiRequestSnsMailAddressStatusDto[])params);
	}
}
