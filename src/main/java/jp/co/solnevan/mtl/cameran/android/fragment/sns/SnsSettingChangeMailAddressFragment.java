/*
 * Lets the user request a change of the account mail address. onCreateExec keeps the current
 * address from the arguments and records a display stamp. The send button sanitizes the typed text
 * and rejects empty, malformed or unchanged input with a toast; otherwise it starts one change
 * request. The request carries the app token, an encoded ids token and an encoded JSON payload
 * holding the new address, an empty password, a timestamp and a fixed type. mChangeMailTask also
 * serves as an in-flight guard, which either callback clears while hiding the progress.
 */
package jp.co.solnevan.mtl.cameran.android.fragment.sns;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.constants.k;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestVerifyEmailCheckMailDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseVerifyEmailCheckMailDto;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiRequestSnsChangeMailTask;
import jp.co.solnevan.mtl.cameran.android.util.MailUtil;
import jp.co.solnevan.mtl.cameran.common.android.activity.callback.AsyncTaskCallback;
import jp.co.solnevan.mtl.cameran.common.android.manager.info.CommonTokenInfoManager;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import jp.co.solnevan.mtl.cameran.common.android.util.ToastUtil;
import calvizo.lib.json.core.JsonObject;
import calvizo.core.exception.CoreException;

/**
 * 設定 > アカウント > メールアドレス変更
 */
public class SnsSettingChangeMailAddressFragment extends CommonFragment {

	/**
	 * Argument key under which the caller passes the current address.
	 */
	public static final String MAIL_ADDRESS = "mail_address";
	
	// 認証情報用
	private static final String KEY_USERNAME = "username";
	/**
	 * JSON keys and the type value of the payload that is encoded into the verify field.
	 */
	private static final String KEY_PASSWORD = "password";
	private static final String KEY_TIMESTAMP = "timestamp";
	private static final String KEY_TYPE = "type";
	private static final String VALUE_TYPE = "response";

	// 現在のメールアドレス
	private String mOldMailAddress;

	// 新しいメールアドレス
	private EditText mAddressEdit;

    /**
     * メールアドレス変更タスク
     */
    ApiRequestSnsChangeMailTask mChangeMailTask;

	@Override
	protected void onClickExec(View view) {
		switch (view.getId()) {
		// 戻る
		case 2131362544:
			// Reached from the view registered in onCreateViewExec under the same literal id.
			prevFragment();
			break;

		// 送信をクリック
		case R.id.btn_header_right:
			// A CoreException here is logged and activity stays null for the toasts below.
			android.support.v4.app.FragmentActivity activity = null;
			try {
				activity = getActivityNotNull();
			} catch (CoreException e) {
				Logger.logException(e);
			}

			// メールアドレス入力チェック
			String mailAddress = MailUtil.sanitizeEmailAddress(mAddressEdit.getText().toString());
			// Sanitizing comes first, so input that sanitizes to nothing counts as empty; break
			// leaves the switch before any further checks.
			if (mailAddress.length() == 0) {
				ToastUtil.showToast(activity, R.string.setting_Mail_no_input);
				break;
			}

			if (!MailUtil.isVaildEmailAddress(mailAddress)) {
				// 不正な文字列が入力された場合は入力しなおしてもらう
				ToastUtil.showToast(activity, R.string.setting_Mail_not_draft);
			} else {
				// Exact String equality against the address from the arguments; if that address
				// was null, nothing matches and the request goes ahead.
				if (mailAddress.equals(mOldMailAddress)) {
					// 登録済みメールアドレスの場合、その旨のアラートを表示する
					ToastUtil.showToast(activity, R.string.registered_messages);
				} else {
					// 正しいメールアドレスが入力された場合は認証のメールを送信する
					try {
						startSendMailForChangeAddressTask(mailAddress);
					} catch (CoreException e) {
						Logger.logException(e);
					}
				}
			}
			break;
		}
	}

	@Override
	protected void onCreateExec(Bundle savedInstanceState) {
		// 現在のアドレスを取得
		mOldMailAddress = getArguments().getString(MAIL_ADDRESS);
		stampAsync(k.SETTING_ACCOUNT_DIAPLAY_CHANGE_ADDRESS, true);
	}

	@Override
	protected View onCreateViewExec(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.sns_setting_change_mail_address_fragment, container, false);

		v.findViewById(2131362544).setOnClickListener(this);
		v.findViewById(R.id.btn_header_right).setOnClickListener(this);
		mAddressEdit = (EditText) v.findViewById(R.id.address_edit);
		return v;
	}

	/**
	 * メールアドレス変更タスクの実行
	 */
	private void startSendMailForChangeAddressTask(String newAddress) throws CoreException {

		// すでにタスクが実行されている場合は何もしない
		if (mChangeMailTask != null) {
			// Returns while a request is in flight, so taps before a callback cannot start a
			// second task or show a second progress dialog.
			return;
		}
		// 計測
		stampAsync(k.SETTING_ACCOUNT_CHANGE_ADDRESS_SEND_BTN, true);

		// プログレス
		this.showProgress();

		// Current wall-clock milliseconds, stored under the payload's timestamp key.
		long current = System.currentTimeMillis();

		// メール用
		JsonObject map = new JsonObject();
		map.put(KEY_TIMESTAMP, current);
		map.put(KEY_USERNAME, newAddress);
		// For an address change the password entry is an empty string.
		map.put(KEY_PASSWORD, "");
		map.put(KEY_TYPE, VALUE_TYPE);

		ApiRequestVerifyEmailCheckMailDto dto = new ApiRequestVerifyEmailCheckMailDto();
		CommonTokenInfoManager encryptor = new CommonTokenInfoManager(getActivityNotNull());
		dto.token = getAppToken();
		dto.idsToken = encryptor.getEncodedIdsToken();
		// The payload's JSON text is encoded by the token manager into the verify field, alongside
		// the app token and the encoded ids token.
		dto.verify = encryptor.encodeEToken(map.toString());

		mChangeMailTask = new ApiRequestSnsChangeMailTask(getActivityNotNull(), mChangeMailCallback);
		// Started first, then handed to the base fragment through addTask.
		mChangeMailTask.executeSafety(dto);
		this.addTask(mChangeMailTask);
	}

	private AsyncTaskCallback<ApiResponseVerifyEmailCheckMailDto> mChangeMailCallback = new AsyncTaskCallback<ApiResponseVerifyEmailCheckMailDto>() {
		@Override
		public void onSuccessPostExecute(String apiName, ApiResponseVerifyEmailCheckMailDto responseDto) {
			// Both callbacks clear the guard and hide the progress, so another send is possible
			// afterwards.
			mChangeMailTask = null;
			hideProgress();
		}

		@Override
		public void onCancelExecute(String apiName) {
			mChangeMailTask = null;
			hideProgress();
		}
	};
}
