/*
 * Fetches the SNS accounts for a given id. When the API result is missing or its status does not
 * equal SnsConstants.apiVersion, the locally cached accounts are substituted. The cache is used
 * only when the requested id equals the device's own unique id, so a request for another id never
 * receives the cached data. A cached result is marked by setting its status to
 * SnsConstants.snsJsonCacheKey, which lets callers tell it apart from a fresh response.
 */
package jp.co.solnevan.mtl.cameran.android.task.api;

import android.content.Context;

import jp.co.solnevan.mtl.cameran.android.api.CameranApiClient;
import jp.co.solnevan.mtl.cameran.android.config.SnsConstants;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsAccountsDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsAccountsDto;
import jp.co.solnevan.mtl.cameran.android.filters.UserInfoManager;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.request.ApiRequestDto;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;
import calvizo.core.exception.CoreException;

public class SnsAccountsTask extends ApiBaseTask<ApiRequestSnsAccountsDto, ApiResponseSnsAccountsDto> {

	public SnsAccountsTask(Context context, Callback listener) {
		super(context, listener);
	}

	@Override
	protected ApiResponseSnsAccountsDto sendRequest(ApiRequestSnsAccountsDto[] params) {
		return fetchSnsAccounts((ApiRequestSnsAccountsDto[])params);
	}

	@Override
	protected ApiResponseSnsAccountsDto handleResult(ApiResponseSnsAccountsDto result, ApiRequestSnsAccountsDto[] params) {
		return resolveSnsAccounts((ApiResponseSnsAccountsDto) result, (ApiRequestSnsAccountsDto[]) params);

	}

	public void requestSnsAccounts(String token, String id) {
		ApiRequestSnsAccountsDto param = new ApiRequestSnsAccountsDto();
		param.token = token;
		param.id = id;
		start(param);
	}

	protected ApiResponseSnsAccountsDto fetchSnsAccounts(ApiRequestSnsAccountsDto... params) {
		return CameranApiClient.fetchSnsAccounts(context, params[0]);
	}

	protected ApiResponseSnsAccountsDto resolveSnsAccounts(ApiResponseSnsAccountsDto result, ApiRequestSnsAccountsDto... params) {
		try {
			// APIの結果が正常に取得できない場合は、キャッシュから読み込み
			if( (result == null) || (result != null && ( !SnsConstants.apiVersion.equals(result.status) )) ){
				String id = UserInfoManager.getInstance(context).getUniqueId();
				// リクエスト時のIDとシステムIDが同じ場合
				if( params[0].id != null && (id != null && params[0].id.equals(id)) ){
					// If the cache is empty, the result becomes null even when the API returned
					// something.
					result = CameranApiClient.getCachedSnsAccounts(context);
					if(result != null){
						result.status = SnsConstants.snsJsonCacheKey;
					}
				}
			}
		} catch (CoreException e) {
			Logger.error(e);
		}

		return result;
	}

}
