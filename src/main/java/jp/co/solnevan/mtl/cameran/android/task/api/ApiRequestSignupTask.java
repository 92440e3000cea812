/*
 * Sends a sign-up request built from a UUID, a locale and, when a Context exists, the GCM
 * registration id. It runs through executeSafety with the AppToken check turned off, and
 * getContents hands the first DTO to ApiManagerCameran.requestSignup.
 */
package jp.co.solnevan.mtl.cameran.android.task.api;

import android.content.Context;

import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestLogInDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseLoginDto;
import jp.co.solnevan.mtl.cameran.android.manager.api.ApiManagerCameran;
import jp.co.solnevan.mtl.cameran.android.manager.gcm.GCMManager;
import jp.co.solnevan.mtl.cameran.common.android.activity.callback.AsyncTaskCallback;

/**
 * サインアップAPIリクエストタスク
 * 
 */
public class ApiRequestSignupTask extends ApiRequestCommonTask<ApiRequestLogInDto,ApiResponseLoginDto> {

	/**
	 * コンテキスト
	 */
	private Context mContext;
	
	/**
	 * コンストラクタ
	 * @param context コンテキスト
	 * @param callback 結果コールバック
	 */
	public ApiRequestSignupTask(
			Context context,
			AsyncTaskCallback<ApiResponseLoginDto> callback) {
		super(context, callback);
		mContext = context;
	}
	
	/**
	 * リクエストを実行する
	 * @param uuid UUID
	 * @param locale ロケール
	 */
	public void execute(String uuid, String locale) {
		ApiRequestLogInDto dto = new ApiRequestLogInDto();
		dto.uuid = uuid;
		dto.locale = locale;
		// Without a context the device token is left at the DTO's default.
		if(mContext != null){
			dto.deviceToken = GCMManager.getRegistrationId(mContext);
		}
		// The check is turned off before executeSafety starts the task.
		setExecTokenCheck(false);
		executeSafety(dto);
	}

	/**
	 * コンテンツ取得
	 * @param req リクエスト
	 * @return コンテンツ
	 */
	@Override
	protected ApiResponseLoginDto getContents(ApiRequestLogInDto... req) {
		// The check is turned off again in the background step, so it stays off even when the task
		// is started some other way than execute(uuid, locale).
		setExecTokenCheck(false);
		return ApiManagerCameran.requestSignup(req[0]);
	}

	

}
