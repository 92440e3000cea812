/*
 * Lets the user set a new password for the account address passed in the arguments. The confirm
 * button validates both fields through checkPassword, which shows a toast for the first problem,
 * then asks for confirmation in an alert dialog tagged with DIALOG_ID_CHANGE_PASSWORD. Only a
 * positive click carrying that id starts the change request. The request encodes a JSON payload of
 * address, password, timestamp and type through the token manager, and mChangePasswordTask blocks
 * a second request until a callback clears it.
 */
package jp.co.solnevan.mtl.cameran.android.fragment.sns;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.constants.k;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestVerifyEmailCheckMailDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseVerifyEmailCheckMailDto;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiRequestSnsChangePasswordTask;
import jp.co.solnevan.mtl.cameran.android.util.SnsAccountUtil;
import jp.co.solnevan.mtl.cameran.common.android.activity.callback.AsyncTaskCallback;
import jp.co.solnevan.mtl.cameran.common.android.manager.info.CommonTokenInfoManager;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import calvizo.lib.json.core.JsonObject;
import calvizo.core.exception.CoreException;
import calvizo.core.http.StringUtils;
import calvizo.core.http.ToastUtils;

/**
 * 設定 > アカウント > パスワード変更
 */
public class SnsSettingChangePasswordFragment extends CommonFragment implements SnsAlertDialogFragment.OnDialogClickListener {

	// 認証情報用
	private static final String KEY_USERNAME = "username";
	private static final String KEY_PASSWORD = "password";
	private static final String KEY_TIMESTAMP = "timestamp";
	private static final String KEY_TYPE = "type";
	private static final String VALUE_TYPE = "response";

	// パスワード
	private EditText mPasswordEdit;
	// 再確認 パスワード
	private EditText mPasswordReconfirmEdit;
	/**
	 * Argument key for the account mail address, which is shown in the notice text and sent as the
	 * payload username.
	 */
	public static final String MAIL_ADDRESS = "mail_address";
	private String address;
	/**
	 * Identifies this screen's confirmation dialog in the listener callbacks;
	 * onDialogPositiveClick ignores any other id.
	 */
	private static final int DIALOG_ID_CHANGE_PASSWORD = 1;

	@Override
	protected void onClickExec(View view) {
		switch (view.getId()) {
		// 確定をクリック
		case R.id.btn_header_right:
			String password = mPasswordEdit.getText().toString();
			String password2 = mPasswordReconfirmEdit.getText().toString();
			if (!checkPassword(getActivityNotNull(), password, password2)) {
				// 入力エラーはcheckPassword内で通知済み
			} else {
				// 指定のパスワードに変更しますがよろしいですか？
				try {
					Bundle args = new Bundle();
					args.putString("message", getStringSafety(R.string.registered_messages_view2));
					args.putInt("dialog_id", DIALOG_ID_CHANGE_PASSWORD);
					// Dialog arguments: the message text, the id echoed back to the listener, and
					// mode 3 for SnsAlertDialogFragment to read.
					args.putInt("mode", 3);
					// Passes this fragment as the listener, so the dialog's buttons land in
					// onDialogPositiveClick and the two empty handlers below.
					SnsAlertDialogFragment.show(getSupportFragmentManagerNotNull(), this, args);
				} catch (CoreException e) {
					Logger.logException(e);
				}
			}
			break;
		// 戻る
		case 2131362547:
			// Reached from the view registered in onCreateViewExec under the same literal id.
			prevFragment();
			break;

		}
	}

	@Override
	protected void onCreateExec(Bundle savedInstanceState) {
		// Read once at creation; used for the notice text in the view and as the payload username.
		address = getArguments().getString(MAIL_ADDRESS);
		stampAsync(k.SETTING_ACCOUNT_DISPLAY_CHANGE_PASSWORD, true);
	}

	@Override
	protected View onCreateViewExec(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.sns_setting_change_password_fragment, container, false);

		// ユーザ名の設定
		String userName = SnsAccountUtil.getNickName(getActivityNotNull());
		((TextView) v.findViewById(R.id.user_name)).setText(getStringSafety(R.string.setting_passwd_change_title_name, userName));
		((TextView) v.findViewById(R.id.password_notifight)).setText(getStringSafety(R.string.setting_passwd_change_title_notice,
				address));
		mPasswordEdit = (EditText) v.findViewById(R.id.password_edit);
		mPasswordReconfirmEdit = (EditText) v.findViewById(R.id.password_edit2);

		v.findViewById(R.id.btn_header_right).setOnClickListener(this);
		v.findViewById(2131362547).setOnClickListener(this);
		return v;
	}

	/**
	 * パスワード変更タスク
	 */
	ApiRequestSnsChangePasswordTask mChangePasswordTask;

	private void startChangePasswordTask(String password) throws CoreException {
		// すでにタスクが実行されている場合は何もしない
		if (mChangePasswordTask != null) {
			// Returns while a request is in flight, so a second confirmation cannot start another
			// task or progress dialog.
			return;
		}
		// 計測
		stampAsync(k.SETTING_ACCOUNT_CHANGE_PASSWORD_CHANGE_BTN, true);

		this.showProgress();

		long current = System.currentTimeMillis();

		// パスワード変更
		JsonObject map = new JsonObject();
		map.put(KEY_TIMESTAMP, current);
		map.put(KEY_USERNAME, address);
		// The password travels only inside the encoded payload, never as a separate field of the
		// request object.
		map.put(KEY_PASSWORD, password);
		map.put(KEY_TYPE, VALUE_TYPE);

		ApiRequestVerifyEmailCheckMailDto dto = new ApiRequestVerifyEmailCheckMailDto();
		CommonTokenInfoManager encryptor = new CommonTokenInfoManager(getActivityNotNull());
		dto.token = getAppToken();
		dto.idsToken = encryptor.getEncodedIdsToken();
		dto.verify = encryptor.encodeEToken(map.toString());
		mChangePasswordTask = new ApiRequestSnsChangePasswordTask(getActivityNotNull(), mChangePasswordCallback);
		mChangePasswordTask.executeSafety(dto);
		this.addTask(mChangePasswordTask);
	}

	/**
	 * パスワード変更タスクのコールバック
	 */
	private AsyncTaskCallback<ApiResponseVerifyEmailCheckMailDto> mChangePasswordCallback = new AsyncTaskCallback<ApiResponseVerifyEmailCheckMailDto>() {
		@Override
		public void onSuccessPostExecute(String apiName, ApiResponseVerifyEmailCheckMailDto responseDto) {
			// Both callbacks reset the task and hide the progress; a failed change shows its error,
			// a successful one moves on to the completion screen.
			mChangePasswordTask = null;
			hideProgress();
			if (!showError(responseDto)) {
				nextFragment(new SnsChangedPasswordFragment());
			}
		}

		@Override
		public void onCancelExecute(String apiName) {
			mChangePasswordTask = null;
			hideProgress();
		}
	};

	/**
	 * Runs its checks in order and stops at the first failure, showing one toast: empty password,
	 * then format, then mismatch with the confirmation. For example, "abc123" with confirmation
	 * "abc124" passes the first two checks and fails the third. Returns true only when all three
	 * pass.
	 */
	public static boolean checkPassword(Context context, String password, String passwordCheck) {
		if (password.length() == 0) {
			ToastUtils.showToast(context, R.string.signup_info_check_alert_password0);
		} else if (!isValidPassword(password)) {
			ToastUtils.showToast(context, R.string.setting_Password_validate);
		} else if (!password.equals(passwordCheck)) {
			ToastUtils.showToast(context, R.string.registered_messages_view);
		} else {
			return true;
		}
		return false;
	}

	/**
	 * パスワードバリデーション 6文字から20文字/数字/英文字のみ
	 */
	public static boolean isValidPassword(String str) {
		// Null or empty input fails before any length check.
		if (StringUtils.isEmpty(str))
			return false;
		int len = str.length();
		// The length bounds are inclusive: 6 and 20 characters pass, 5 and 21 fail.
		if (len < 6)
			return false;
		if (len > 20)
			return false;
		// Requires at least one digit and at least one ASCII letter; the last pattern then allows
		// only ASCII letters and digits. For example, "abcdef" fails for lack of a digit, "abc12!"
		// fails the last pattern, and "abc123" passes.
		if (!str.matches(".*[0-9].*"))
			return false;
		if (!str.matches(".*[a-zA-Z].*"))
			return false;
		if (!str.matches("[0-9a-zA-Z]+"))
			return false;
		return true;
	}

	@Override
	public void onDialogPositiveClick(int dialogId) {
		// Only this screen's confirmation id starts the request; the password is read from the
		// field when the button is clicked.
		if (dialogId == DIALOG_ID_CHANGE_PASSWORD) {
			try {
				// パスワード送信処理が走る
				startChangePasswordTask(mPasswordEdit.getText().toString());
			} catch (CoreException e) {
				Logger.logException(e);
			}
		}
	}

	/**
	 * Negative and cancel need no action; the fields keep their text.
	 */
	@Override
	public void onDialogNegativeClick(int dialogId) {
	}

	@Override
	public void onDialogCancel(int dialogId) {
	}

}
