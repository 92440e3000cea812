package jp.co.solnevan.mtl.cameran.android.task.api;

import android.content.Context;

import jp.co.solnevan.mtl.cameran.android.config.SnsConstants;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsAccountsDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsAccountsDto;
import jp.co.solnevan.mtl.cameran.android.manager.UserInfoManager;
import jp.co.solnevan.mtl.cameran.android.manager.api.ApiManageSns;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

import calvizo.core.exception.CoreException;
import jp.co.solnevan.mtl.cameran.common.android.activity.callback.AsyncTaskCallback;

/**
 * アカウントのAPIリクエストタスク
 * 
 * 
 */
public class ApiRequestSnsAccountsTask extends ApiRequestCommonTask<ApiRequestSnsAccountsDto, ApiResponseSnsAccountsDto> {

	/**
	 * コンストラクタ
	 * @param context コンテキスト
	 * @param callback コールバック
	 */
	public ApiRequestSnsAccountsTask(
			Context context,
			AsyncTaskCallback<ApiResponseSnsAccountsDto> callback) {
		super(context, callback);
	}
	
	/**
	 * リクエスト実行
	 * @param token トークン
	 * @param id ID
	 */
	public void execute(String token, String id) {
		ApiRequestSnsAccountsDto dto = new ApiRequestSnsAccountsDto();
		dto.token = token;
		dto.id = id;
		executeSafety(dto);
	}

	/**
	 * コンテンツ取得
	 * @param req リクエスト
	 * @return コンテンツ
	 */
	@Override
	protected ApiResponseSnsAccountsDto getContents(ApiRequestSnsAccountsDto... req) {
		return ApiManageSns.requestSnsAccounts(mContext,req[0]);
	}

	/**
	 * コンテンツ取得完了
	 * @param req リクエスト
	 */
	@Override
	protected ApiResponseSnsAccountsDto onFinishGetContents(ApiResponseSnsAccountsDto response, ApiRequestSnsAccountsDto... req) {
		
		try {
			ApiResponseSnsAccountsDto result = response;
			if(response != null){
				// When the status is SnsConstants.apiVersion, the response is returned as is. Otherwise the cache is
				// tried for the user's own account only.
				if(SnsConstants.apiVersion.equals(response.status)){
					return result;
				}
			}
			UserInfoManager userInfoManager = UserInfoManager.getInstance(mContext);
			String myUserId = userInfoManager.getSignupId();
			// For another user's id, a failed or null response is passed through unchanged.
			if(req[0].id != null && myUserId != null && req[0].id.equals(myUserId)){
				result = ApiManageSns.getCacheMyAccountInfo(mContext);
				if(result != null){
					// The status SnsConstants.snsJsonCacheKey marks cached data. If there is no cache, result becomes null
					// even when the response was not null.
					result.status = SnsConstants.snsJsonCacheKey;
				}
			}
			return result;
		} catch (CoreException e) {
			Logger.logException(e);
		}
		// Reached only when UserInfoManager throws. The raw response is returned then.
		return response;
	}
}
