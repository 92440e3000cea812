/*
 * Builds and sends an account-edit request. One DTO is created in the constructor, the optional
 * setters fill it (description, icon, hashed phone number, Facebook and Twitter details), and
 * execute then adds the token, device token, ids token, UUID, locale, OS and display name before
 * handing it to executeSafety. Because the setters write into the same DTO that execute sends,
 * they must be called before execute to have any effect. The background step getContents forwards
 * the first DTO to ApiManageSns.requestPostModifyAccount, and its result goes to the callback
 * given to the constructor.
 */
package jp.co.solnevan.mtl.cameran.android.task.api;

import android.content.Context;

import java.io.File;
import java.util.Locale;

import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsPostModifyAccountDto;
import jp.co.solnevan.mtl.cameran.android.manager.UserInfoManager;
import jp.co.solnevan.mtl.cameran.android.manager.api.ApiManageSns;
import jp.co.solnevan.mtl.cameran.android.manager.contact.ContactManager;
import jp.co.solnevan.mtl.cameran.android.manager.gcm.GCMManager;
import jp.co.solnevan.mtl.cameran.android.util.DeviceUtil;
import jp.co.solnevan.mtl.cameran.common.android.activity.callback.AsyncTaskCallback;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;
import jp.co.solnevan.mtl.cameran.common.android.manager.info.CommonTokenInfoManager;
import jp.co.solnevan.mtl.cameran.common.android.manager.info.FacebookInfoManager;
import jp.co.solnevan.mtl.cameran.common.android.manager.info.TwitterInfoManager;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

import lombok.SneakyThrows;
import calvizo.core.exception.CoreException;
import calvizo.core.http.StringUtils;

/**
 * アカウント編集 API リクエストタスク
 */
public class ApiRequestSnsPostModifyAccountTask extends
		ApiRequestCommonTask<ApiRequestSnsPostModifyAccountDto, ApiResponseDto> {

	/**
	 * Kept so execute and the setters can look up the per-app managers; every method here that
	 * reads it checks it for null first.
	 */
	private Context mContext;
	/**
	 * Single request DTO shared by the setters and execute; reusing the same task instance keeps
	 * fields set by earlier calls.
	 */
	ApiRequestSnsPostModifyAccountDto mParam;

	public ApiRequestSnsPostModifyAccountTask(Context context,
			AsyncTaskCallback<ApiResponseDto> callback) {
		super(context, callback);
		mContext = context;
		mParam = new ApiRequestSnsPostModifyAccountDto();
	}

	/**
	 * アカウント編集 API リクエストを実行<br/>
	 * コンストラクタで指定された Context から、以下の項目を自動的に設定します。<br/>
	 * <ul>
	 * 	<li>トークン —— UserInfoManager#getAppToken</li>
	 * 	<li>デバイストークン —— GCMManager#getRegistrationId</li>
	 * </ul>
	 */
	public void execute() {
		// Passes null for the token and device token, so both fall back to this device's stored
		// values and no display name is sent.
		execute(null, null, null);
	}

	/**
	 * アカウント編集 API リクエストを実行<br/>
	 * コンストラクタで指定された Context から、以下の項目を自動的に設定します。<br/>
	 * <ul>
	 * 	<li>トークン —— UserInfoManager#getAppToken</li>
	 * 	<li>デバイストークン —— GCMManager#getRegistrationId</li>
	 * </ul>
	 * @param displayName 表示名
	 */
	public void execute(String displayName) {
		execute(null, null, displayName);
	}
	
	/**
	 * アカウント編集 API リクエストを実行<br/>
	 * コンストラクタで指定された Context から、以下の項目を自動的に設定します。<br/>
	 * <ul>
	 * 	<li>UUID —— UserInfoManager#getUUID</li>
	 * 	<li>ロケール —— Locale#getDefault#toString</li>
	 * 	<li>OS —— DeviceUtil#getOSForAPI</li>
	 * </ul>
	 * @param token ユーザートークン（指定しない場合は自端末のもの）
	 * @param deviceToken デバイストークン（指定しない場合は自端末のもの）
	 * @param displayName 表示名
	 */
	@SneakyThrows
	public void execute(String token, String deviceToken, String displayName) {
		// A null Context becomes a CoreException; @SneakyThrows lets this checked exception leave
		// the method without a throws clause.
		if (mContext == null) {
			throw new CoreException("Context is null");
		}
		final UserInfoManager manager = UserInfoManager.getInstance(mContext);
		// A null or empty token falls back to the stored app token; a non-empty argument is sent
		// unchanged.
		if(StringUtils.isEmpty(token)) {
			token = manager.getAppToken();
		}
		if(StringUtils.isEmpty(deviceToken)) {
			deviceToken = GCMManager.getRegistrationId(mContext);
		}
		
		mParam.token = token;
		// The ids token always comes from CommonTokenInfoManager, so callers cannot override it.
		mParam.idsToken = CommonTokenInfoManager.getInstance(mContext).getEncodedIdsToken();
		mParam.uuid = manager.getUUID();
		mParam.locale = Locale.getDefault().toString();
		mParam.os = DeviceUtil.getOSForAPI();
		mParam.deviceToken = deviceToken;
		mParam.displayName = displayName;
		
		// If the device token is still empty after falling back to the registration ID, a warning
		// is logged and the stored registration ID is removed, but the request is still sent with
		// the empty value.
		if (StringUtils.isEmpty(deviceToken)) {
			Logger.warn(ApiRequestSnsPostModifyAccountTask.class.getSimpleName(), "account modify deviceToken is empty");
			GCMManager.removeRegistrationId(mContext);
		}
		
		executeSafety(mParam);
	}

	/**
	 * ユーザの自己紹介文をセット
	 * @param description 自己紹介文
	 */
	public void setDescription(String description) {
		mParam.description = description;
	}
	
	/**
	 * アイコンファイルを設定
	 * @param file アイコンとして設定したい画像ファイル
	 */
	public void setIconFile(File file) {
		// A null file leaves any icon path set earlier unchanged.
		if(file != null) {
			mParam.iconFile = file.getAbsolutePath();
		}
	}
	
	/**
	 * SHA-256 でハッシュ化した電話番号をセット
	 */
	public void setSelfPhoneNumber() {
		// Unlike the Facebook and Twitter setters, a null Context here only logs and returns,
		// which leaves phoneNumber unset.
		if (mContext == null) {
			Logger.info("Context is null");
			return;
		}

		UserInfoManager manager = UserInfoManager.getInstance(mContext);
		mParam.phoneNumber = ContactManager.getSHA256Hash(manager.getSelfPhoneNo());
	}
	
	/**
	 * 認証済みの場合、Facebookアカウントの情報をセット
	 * @throws CoreException Context が null の場合
	 */
	public void setFacebookInfo() throws CoreException {
		if (mContext == null) {
			throw new CoreException("Context is null");
		}
		FacebookInfoManager manager = FacebookInfoManager.getInstance(mContext);
		// Without a valid token the Facebook fields keep whatever they already held.
		if (manager.hasValidToken()) {
			mParam.facebookId = manager.getId();
			mParam.facebookName = manager.getScreenName();
			mParam.facebookToken = manager.getToken();
		}
	}
	
	/**
	 * 認証済みの場合、Twitterアカウントの情報をセット
	 * @throws CoreException Context が null の場合
	 */
	public void setTwitterInfo() throws CoreException {
		if (mContext == null) {
			throw new CoreException("Context is null");
		}
		TwitterInfoManager manager = TwitterInfoManager.getInstance(mContext);
		// Without a valid token the Twitter fields keep whatever they already held.
		if (manager.hasValidToken()) {
			mParam.twitterId = String.valueOf(manager.getScreenName());
			mParam.twitterName = manager.getUserImage();
			mParam.twitterScreenName = manager.getId();
			mParam.twitterToken = manager.getToken();
			mParam.twitterTokenSecret = manager.getTokenExpire();
		}
	}

	@Override
	protected ApiResponseDto getContents(ApiRequestSnsPostModifyAccountDto... params) {
		// Only params[0] is read; execute supplies the single shared DTO.
		return ApiManageSns.requestPostModifyAccount(params[0]);
	}

}
