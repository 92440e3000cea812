/*
 * Screen where the user enters an email address. The address is sanitized and validated locally,
 * then sent in a check request whose payload is a JSON object encoded into a verify token. A
 * success response closes the hosting activity; a no-mail error shows a toast. The
 * from_change_device argument picks an alternate layout and adds stamps on back, cancel and send.
 * Only one check request runs at a time, and the progress indicator stays up from send until the
 * response.
 */
package jp.co.solnevan.mtl.cameran.android.fragment.sns;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.constants.k;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestVerifyEmailCheckMailDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseVerifyEmailCheckMailDto;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiRequestSnsCheckYourMailTask;
import jp.co.solnevan.mtl.cameran.android.util.MailUtil;
import jp.co.solnevan.mtl.cameran.common.android.activity.callback.AsyncTaskCallback;
import jp.co.solnevan.mtl.cameran.common.android.manager.info.CommonTokenInfoManager;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import jp.co.solnevan.mtl.cameran.common.android.util.ToastUtil;

import calvizo.lib.json.core.JsonObject;
import calvizo.core.exception.CoreException;
import calvizo.core.http.ToastUtils;

/**
 * SNSサインアップ：メールアドレス登録
 */
public class SnsSettingsRegisterMailAddressFragment extends CommonFragment implements View.OnKeyListener {
	/**機種変更画面からの遷移フラグのキー*/
	public static final String KEY_FROM_CHANGE_DEVICE = "from_change_device";

	/**
	 * Read from the arguments in onCreateViewExec; false when there are no arguments or the key is
	 * absent.
	 */
	boolean mFromChangeDevice;

	//サインアップメールチェックAPI用
	private static final String VALUE_TYPE = "response";
	private static final String KEY_TIMESTAMP = "timestamp";
	private static final String KEY_USERNAME = "username";
	private static final String KEY_PASSWORD = "password";
	private static final String KEY_TYPE = "type";

	ApiRequestSnsCheckYourMailTask mCheckMailTask;

	private EditText mailEdit;

	@SuppressWarnings("unused")
	public SnsSettingsRegisterMailAddressFragment() {
		super();
	}

	@Override
	protected void onCreateExec(Bundle savedInstanceState) {
		stampAsync(k.SETTING_ACCOUNT_DISPLAY_REGISTER_ADDRESS, true);
	}

	@Override
	protected View onCreateViewExec(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		mFromChangeDevice = false;
		if(getArguments() != null) {
			mFromChangeDevice = getArguments().getBoolean(KEY_FROM_CHANGE_DEVICE, false);
		}
		View root = null;
		if(mFromChangeDevice) {
			root = inflater.inflate(R.layout.sns_layout_settings_register_mail_for_changedevice, container, false);
		}else{
			root = inflater.inflate(R.layout.sns_layout_settings_register_mail, container, false);
		}

		init(root, inflater);

		// The root must be focusable in touch mode to receive the key events that reach onKey.
		root.setFocusableInTouchMode(true);
		root.setOnKeyListener(this);

		return root;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if(event.getAction() == KeyEvent.ACTION_DOWN) {
			if(keyCode == android.view.KeyEvent.KEYCODE_BACK ){
				//スタンプ
				if(mFromChangeDevice) {
					stampAsync(k.MODEL_CHANGE_BACK_BTN, true);
				}
			}
		}
		// Returning false lets the back key go on to its normal handling; this listener only
		// records a stamp.
		return false;
	}

	private void init(View v, LayoutInflater inflater) {

		//cancel btn
		v.findViewById(R.id.register_cancel_btn).setOnClickListener(this);

		//privacy policy
		v.findViewById(R.id.privacy_btn).setOnClickListener(this);

		//mail address
		v.findViewById(R.id.send_btn).setOnClickListener(this);

		//mailEdit.
		mailEdit = (EditText) v.findViewById(R.id.mail_address_et);
	}

	@Override
	protected void onClickExec(View v) {
		switch (v.getId()) {

			case R.id.send_btn: // send
				// 投稿メールアドレス取得
				android.support.v4.app.FragmentActivity activity = null;
				// If the activity is unavailable, the exception is logged and null is passed on to
				// the network check.
				try {
					activity = getActivityNotNull();
				} catch (Exception e) {
					Logger.logException(e);
				}

				// check network connect
				if (checkNetworkConnectedWithErrorMsg(activity)) {

					// Checked after sanitizing: an empty result gives the input-address toast, a
					// bad format gives the invalid-address toast, and otherwise the request is
					// sent.
					String mailAddress = MailUtil.sanitizeEmailAddress(mailEdit.getText().toString());
					if (mailAddress.length() == 0) {
						ToastUtil.showToast(activity, R.string.sns_error_input_mail_address);
					} else if (MailUtil.isVaildEmailAddress(mailAddress) == false) {
						// メールアドレス不備
						ToastUtil.showToast(activity, R.string.sns_error_invalid_mail_address);
					} else {
						try {
							// mail address is correct.
							if(mFromChangeDevice) {
								stampAsync(k.MODEL_CHANGE_COMPLETE_BTN, true);
							}
							//check your mail.
							startCheckYourMailTask(mailAddress);
						} catch (CoreException e) {
							Logger.logException(e);
						}
					}
				}
				break;

			case R.id.privacy_btn: // privacy policy
				nextFragment(new SnsPrivacyPolicyFragment());
				break;

			case R.id.register_cancel_btn: {
				//スタンプ
				try {
					if(mFromChangeDevice) {
						stampAsync(k.MODEL_CHANGE_BACK_BTN, true);
					}
					// Cancel closes the whole activity, not only this fragment.
					getActivityNotNull().finish();
				} catch (CoreException e) {
					Logger.logException(e);
				}
				break;
			}
		}
	}

	/**
	 * メール到達チェック
	 */
	private void startCheckYourMailTask(String mailaddress) throws CoreException {
		// One check request at AsyncTaskCallback time; mCheckMailTask is cleared in the callback.
		if (mCheckMailTask == null) {
			// スタンプ
			stampAsync(k.SETTING_ACCOUNT_REGISTER_ADDRESS_SEND_BTN);
			// プログレス表示開始
			showProgress();

			// TASK実行
			long timestamp = System.currentTimeMillis();

			// The payload holds the time, the address as username, a blank password and the type.
			// encodeEToken turns it into dto.verify, which travels with the app token and the ids
			// token.
			JsonObject param = new JsonObject();
			param.put(KEY_TIMESTAMP, timestamp);
			param.put(KEY_USERNAME, mailaddress);
			param.put(KEY_PASSWORD, "");
			param.put(KEY_TYPE, VALUE_TYPE);

			ApiRequestVerifyEmailCheckMailDto dto = new ApiRequestVerifyEmailCheckMailDto();
			CommonTokenInfoManager mTokenGenerator = new CommonTokenInfoManager(getActivityNotNull());
			dto.token = getAppToken();
			dto.idsToken = mTokenGenerator.getEncodedIdsToken();
			dto.verify = mTokenGenerator.encodeEToken(param.toString());
			dto.email = mailaddress;

			mCheckMailTask = new ApiRequestSnsCheckYourMailTask(getActivityNotNull(), mCheckMailCallback);
			mCheckMailTask.executeSafety(dto);
			addTask(mCheckMailTask);
		}
	}

	private AsyncTaskCallback<ApiResponseVerifyEmailCheckMailDto> mCheckMailCallback = new AsyncTaskCallback<ApiResponseVerifyEmailCheckMailDto>() {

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
			responseCheckMail(response);
		}

		/**異常終了*/
		@Override
		public void onError(ApiResponseVerifyEmailCheckMailDto response){
			/**処理終了(リスナ)*/
			responseCheckMail(response);
		}

		/**
		 * メールチェックタスク結果
		 **/
		void responseCheckMail(ApiResponseVerifyEmailCheckMailDto response) {
			/**レスポンス受信*/
			dismissProgress();

			// Cleared before the result is read, so a failed attempt can be sent again.
			mCheckMailTask = null;
			try {
				// On failure only ERROR_NOMAIL shows a message; other error codes leave the screen
				// unchanged.
				if (response.isSuccess()) {
					/**レスポンス結果が「成功」の場合*/
					getActivityNotNull().finish();
				} else {
					//メールが存在しない場合のエラー
					if(response.errorCode == ApiResponseVerifyEmailCheckMailDto.ERROR_NOMAIL){
						ToastUtils.showToast(getActivityNotNull(),R.string.sns_error_nomail);
					}
				}
			} catch (CoreException e) {
				Logger.logException(e);
			}
		}

	};
}
