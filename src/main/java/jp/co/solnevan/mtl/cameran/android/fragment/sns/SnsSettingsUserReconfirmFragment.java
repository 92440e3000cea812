/*
 * Re-authentication screen. The address is prefilled from the arguments, and the entered address
 * and password are encoded into a verify token and sent in an auth request. On success the entered
 * address is stored as the author email, and the change_type argument picks the next screen. That
 * is password change, address change (both through SnsSettingsChangePasswordFragment with
 * different modes) or the profile editor. Known error codes map to toasts, and mAuthTask keeps to
 * one auth request at a time.
 */
package jp.co.solnevan.mtl.cameran.android.fragment.sns;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.constants.k;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestVerifyEmailCheckMailDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseVerifyEmailCheckMailDto;
import jp.co.solnevan.mtl.cameran.android.manager.UserInfoManager;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiRequestSnsMailAddressAuthTask;
import jp.co.solnevan.mtl.cameran.common.android.activity.callback.AsyncTaskCallback;
import jp.co.solnevan.mtl.cameran.common.android.manager.info.CommonTokenInfoManager;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

import calvizo.lib.json.core.JsonObject;
import calvizo.core.exception.CoreException;
import calvizo.core.http.ToastUtils;

/**
 * SNSサインアップ：メールアドレス登録
 */
public class SnsSettingsUserReconfirmFragment extends CommonFragment {

	/**
	 * Argument key for the next step; its values are CHANGE_ADDRESS, CHANGE_PASSWORD or
	 * ACCOUNT_REFLESH.
	 */
	public static final String CHANGE_TYPE = "change_type";
	public static final int CHANGE_ADDRESS = 1;
	public static final int CHANGE_PASSWORD = 2;
	public static final int ACCOUNT_REFLESH = 3;

	public static final String MAIL_ADDRESS = "mail_address";

	/**
	 * Chosen next step. Any other value, such as 0 when the key is absent, means a successful
	 * login opens no next screen.
	 */
	int next;
	String mMailAddress;

	//サインアップメールタイプ
	private static final String KEY_TIMESTAMP = "timestamp";
	private static final String KEY_USERNAME = "username";
	private static final String KEY_PASSWORD = "password";
	private static final String KEY_TYPE = "type";

	private static final String VALUE_TYPE = "response";

	ApiRequestSnsMailAddressAuthTask mAuthTask;

	private EditText addressEdit;
	private EditText passwordEdit;

	@SuppressWarnings("unused")
	public SnsSettingsUserReconfirmFragment() {
		super();
	}

	@Override
	protected void onCreateExec(Bundle savedInstanceState) {

		// The caller must set arguments, because getArguments returning null would throw here.
		next = getArguments().getInt(CHANGE_TYPE);
		mMailAddress = getArguments().getString(MAIL_ADDRESS);

		//スタンプ
		stampAsync(k.SETTING_ACCOUNT_DISPLAY_RECONFIRM, true);
	}

	@Override
	protected View onCreateViewExec(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.sns_layout_settings_reconfirm, container, false);

		//nextbtn
		root.findViewById(R.id.login_btn).setOnClickListener(this);

		//prevbtn
		root.findViewById(R.id.reconfirm_cancel_btn).setOnClickListener(this);

		//password
		root.findViewById(R.id.forgotten_btn).setOnClickListener(this);

		addressEdit = (EditText) root.findViewById(R.id.account_address);
		// Prefills the address. The user may edit it, and the edited text is what is sent and
		// stored.
		addressEdit.setText(mMailAddress);

		passwordEdit = (EditText) root.findViewById(R.id.account_password);

		return root;
	}

	@Override
	protected void onClickExec(View v) {
		switch (v.getId()) {

			case R.id.login_btn: {
				String password = passwordEdit.getText().toString();
				String mailAddress = addressEdit.getText().toString();
				// The password is checked before the address, so with both empty only the password
				// toast shows.
				if (password.length() == 0) {
					try {
						ToastUtils.showToast(getActivityNotNull(), R.string.sns_error_empty_password);
					} catch (CoreException e) {
						Logger.logException(e);
					}
				} else if (mailAddress.length() == 0) {
					try {
						ToastUtils.showToast(getActivityNotNull(), R.string.sns_error_empty_mail_address);
					} catch (CoreException e) {
						Logger.logException(e);
					}
				} else {
					try {
						//mailaddress authentication.
						startMailAddressAuthTask(mailAddress, password);
					} catch (CoreException e) {
						Logger.logException(e);
					}
				}
				break;
			}

			case R.id.reconfirm_cancel_btn: // cancel
				prevFragment();
				break;

			case R.id.forgotten_btn: // paasword forget
				stampAsync(k.SETTING_ACCOUNT_RECONFIRM_FORGET_PASSWORD_BTN, true);
				Fragment fg = new SnsSettingPasswordForgetFragment();
				Bundle bundle = new Bundle();
				// Forwards the address from the arguments, not the text currently in the field.
				bundle.putString(MAIL_ADDRESS, mMailAddress);
				fg.setArguments(bundle);
				nextFragment(fg);
				break;
		}
	}

	/**
	 * auth mail address.
	 */
	private void startMailAddressAuthTask(String mailaddress, String password) throws CoreException {
		// Does nothing while a request is in flight; responseLogin clears mAuthTask.
		if (mAuthTask == null) {
			// プログレス表示開始
			showProgress();
			// TASK実行
			long timestamp = System.currentTimeMillis();

			// Same payload shape as the mail check but with the entered password, encoded into
			// dto.verify with encodeEToken.
			JsonObject param = new JsonObject();
			param.put(KEY_TIMESTAMP, timestamp);
			param.put(KEY_USERNAME, mailaddress);
			param.put(KEY_PASSWORD, password);
			param.put(KEY_TYPE, VALUE_TYPE);

			ApiRequestVerifyEmailCheckMailDto dto = new ApiRequestVerifyEmailCheckMailDto();
			CommonTokenInfoManager mTokenGenerator = new CommonTokenInfoManager(getActivityNotNull());
			dto.token = getAppToken();
			dto.idsToken = mTokenGenerator.getEncodedIdsToken();
			dto.verify = mTokenGenerator.encodeEToken(param.toString());

			mAuthTask = new ApiRequestSnsMailAddressAuthTask(getActivityNotNull(), mAuthCallback);
			mAuthTask.executeSafety(dto);
			addTask(mAuthTask);
		}
	}

	private AsyncTaskCallback<ApiResponseVerifyEmailCheckMailDto> mAuthCallback = new AsyncTaskCallback<ApiResponseVerifyEmailCheckMailDto>() {

		/**処理中*/
		@Override
		public boolean onProgress(ApiResponseVerifyEmailCheckMailDto response) {
			/**処理中のスキンを表示*/
			return true;
		}

		/**正常終了*/
		@Override
		public void onSuccess(ApiResponseVerifyEmailCheckMailDto response) {
			/**処理終了(リスナ)*/
			responseLogin(response);
		}

		/**異常終了*/
		@Override
		public void onError(ApiResponseVerifyEmailCheckMailDto response){
			/**処理終了(リスナ)*/
			responseLogin(response);
		}

		/**
		 ログインタスク結果
		 **/
		void responseLogin(ApiResponseVerifyEmailCheckMailDto response) {
			/**レスポンス受信*/
			dismissProgress();

			// Cleared first so failed attempts can be retried.
			mAuthTask = null;
			try {
				// On failure only ERROR_USERNAME, ERROR_NOMAIL and ERROR_NOTIFY_FAILED produce a
				// toast; other codes leave the screen unchanged.
				if (response.isSuccess()) {
					/**レスポンス結果が「成功」の場合*/
					UserInfoManager userInfoManager = UserInfoManager.getInstance(getActivityNotNull());
					// Stores the address as it is in the field when the response arrives.
					userInfoManager.setAuthorEmail(addressEdit.getText().toString());

					if (next == CHANGE_PASSWORD) {

						Fragment fg = new SnsSettingsChangePasswordFragment();
						Bundle bundle = new Bundle();
						// Both change paths open the same fragment, and MODE selects password or
						// address change.
						bundle.putInt(SnsSettingsChangePasswordFragment.MODE, SnsSettingsChangePasswordFragment.MODE_CHANGE_TO_PASSWORD);
						fg.setArguments(bundle);
						nextFragment(fg);

					} else if (next == CHANGE_ADDRESS) {

						Fragment fg = new SnsSettingsChangePasswordFragment();
						Bundle bundle = new Bundle();
						bundle.putInt(SnsSettingsChangePasswordFragment.MODE, SnsSettingsChangePasswordFragment.MODE_CHANGE_TO_ADDRESS);
						fg.setArguments(bundle);
						nextFragment(fg);

					} else if (next == ACCOUNT_REFLESH) {

						Fragment fg = new SnsSettingsProfileFragment();
						nextFragment(fg);
					}

				} else {
					//パスワード間違えの場合のエラー
					if (response.errorCode == ApiResponseVerifyEmailCheckMailDto.ERROR_USERNAME) {
						ToastUtils.showToast(getActivityNotNull(), R.string.sns_error_password);
					} else if (response.errorCode == ApiResponseVerifyEmailCheckMailDto.ERROR_NOMAIL) {
						//メールが存在しない場合のエラー
						ToastUtils.showToast(getActivityNotNull(), R.string.sns_error_nomail);
					} else if (response.errorCode == ApiResponseVerifyEmailCheckMailDto.ERROR_NOTIFY_FAILED) {
						ToastUtils.showToast(getActivityNotNull(), R.string.sns_error_notify_failed_msg);
					}
				}
			} catch (CoreException e) {
				Logger.logException(e);
			}
		}

	};
}
