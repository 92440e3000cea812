/*
 * Shows the password-change screen for an account and sends the new password to the server. The
 * screen shows the stored name and the mail address from the arguments. A click on the send button
 * checks the two password fields and opens a confirmation dialog, and only that dialog's positive
 * button starts the request. The request puts the address and password into JSON, encrypts it
 * through TokenStore, and runs it as a VerifyEmailCheckMailAltTask whose reply goes to
 * ChangePasswordCallback.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestVerifyEmailCheckMailDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseVerifyEmailCheckMailDto;
import jp.co.solnevan.mtl.cameran.android.task.api.VerifyEmailCheckMailAltTask;
import jp.co.solnevan.mtl.cameran.android.util.EventTracker;
import jp.co.solnevan.mtl.cameran.android.util.IconManager;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import jp.co.solnevan.mtl.cameran.common.android.prefs.TokenStore;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;

import calvizo.core.exception.CoreException;
import calvizo.core.http.StringUtils;
import calvizo.core.http.ToastUtils;
import calvizo.lib.json.core.JsonObject;

public class ChangePasswordFragment extends CommonFragment implements DialogCallback {

	private String mailAddress;
	private EditText passwordEdit, reconfirmEdit;
	/**
	 * Package-visible so ChangePasswordCallback can set it back to null; while it is non-null,
	 * requestPasswordChange sends nothing, so at most one change request is pending.
	 */
	VerifyEmailCheckMailAltTask verifyTask;
	/**
	 * Built once per fragment and handed to each VerifyEmailCheckMailAltTask this fragment starts.
	 */
	private Callback<ApiResponseVerifyEmailCheckMailDto> verifyCallback = new ChangePasswordCallback(this);

	@Override
	protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
			throws CoreException {
		View rootView = inflater.inflate(R.layout.sns_settings_change_password_fragment_layout, container, false);
		String userName = IconManager.getStoredIconId(requireActivity());

		((TextView) rootView.findViewById(R.id.sns_setting_change_password_user_name_text))
				.setText(getStringSafe(R.string.label_sns_setting_change_password_nickname_format, userName));
		((TextView) rootView.findViewById(R.id.sns_setting_change_password_mail_address_text))
				.setText(getStringSafe(R.string.label_sns_setting_change_password_mailaddress_format, mailAddress));
		passwordEdit = (EditText) rootView.findViewById(R.id.sns_settings_password_edit);
		reconfirmEdit = (EditText) rootView.findViewById(R.id.sns_settings_password_reconfirm_edit);

		rootView.findViewById(R.id.sns_settings_send_mail_button).setOnClickListener(this);
		rootView.findViewById(R.id.sns_settings_change_password_fragment_layout_back_button).setOnClickListener(this);

		return rootView;
	}

	@Override
	protected void onInitView(Bundle savedInstanceState) {

		// getArguments() is not null-checked here, so this screen must be opened with arguments.
		mailAddress = getArguments().getString("mail_address");

		EventTracker.trackEventWithOptions(getActivity(), 5170, null);
	}

	@Override
	protected void onViewReady(View view) throws CoreException {

		switch (view.getId()) {
		case R.id.sns_settings_send_mail_button: {
			String password = passwordEdit.getText().toString();
			String confirm = reconfirmEdit.getText().toString();

			// validateInput shows its own toast on failure, so returning is all that is needed
			// here.
			if (!validateInput(requireActivity(), password, confirm)) {
				return;
			}
			try {
				Bundle args = new Bundle();

				args.putString("message",
						getStringSafe(R.string.msg_confirm_change_password));
				// Dialog id 1 is the value onPositiveClick checks before sending; this fragment is
				// passed as the dialog's target so the click comes back here.
				args.putInt("dialog_id", 1);
				args.putInt("mode", 3);
				CameranDialogFragment.showWithTarget(requireFragmentManager(), this, args);

			} catch (CoreException e) {
				Logger.logError(e);
			}
		}
			break;
		case R.id.sns_settings_change_password_fragment_layout_back_button:
			showErrorAndClose();
			break;
		default:
			break;
		}
	}

	/**
	 * Checks run in order and stop at the first failure, each with its own toast: empty password,
	 * then the isValidPassword rule, then a mismatch with the confirmation. For example "abc123"
	 * with confirm "abc124" passes the first two checks and fails the third.
	 */
	public static boolean validateInput(Context context, String password, String confirmPassword) {
		if (password.length() == 0) {
			ToastUtils.showToast(context, R.string.msg_sns_change_password_alert_no_input);
			return false;
		}
		if (!isValidPassword(password)) {
			ToastUtils.showToast(context, R.string.msg_sns_reconfirm_mail_address_alert_size_err);
			return false;
		}
		if (!password.equals(confirmPassword)) {
			ToastUtils.showToast(context, R.string.msg_confirm_password);
			return false;
		}
		return true;
	}

	// 6〜20文字の英数字のみで、数字と英字を両方含む場合に有効
	public static boolean isValidPassword(String password) {
		// Worked cases: "abc12" fails the length check with 5, "abcdef" has no digit, "123456" has
		// no letter, "abc12!" has both but fails the last pattern because of "!", and "abc123"
		// passes every test.
		if (StringUtils.isEmpty(password)) {
			return false;
		}
		int length = password.length();
		if (length < 6 || length > 20) {
			return false;
		}
		if (!password.matches(".*[0-9].*")) {
			return false;
		}
		if (!password.matches(".*[a-zA-Z].*")) {
			return false;
		}
		if (!password.matches("[0-9a-zA-Z]+")) {
			return false;
		}
		return true;
	}

	private void requestPasswordChange(String password) throws CoreException {
		if (verifyTask == null) {
			EventTracker.trackEventWithOptions(getActivity(), 5180, null);
			hideHeaderProgress();
			// Milliseconds since the epoch, sent inside the encrypted JSON together with the
			// address and password.
			long timestamp = System.currentTimeMillis();
			JsonObject params = new JsonObject();
			params.put("timestamp", timestamp);
			params.put("username", mailAddress);
			params.put("password", password);
			params.put("type", "response");

			// パラメータはJSONにして暗号化した上で送信する
			ApiRequestVerifyEmailCheckMailDto req = new ApiRequestVerifyEmailCheckMailDto();
			TokenStore store = new TokenStore(requireActivity());
			// The account id and the ids token go in plain request fields; only the JSON with the
			// password is placed, encrypted, in verify.
			req.token = getAccountId();
			req.idsToken = store.buildIdsToken();
			req.verify = store.encryptWithEToken(params.toString());

			verifyTask = new VerifyEmailCheckMailAltTask(requireActivity(), verifyCallback);
			verifyTask.start(req);
			addAsyncTask(verifyTask);

		}
	}

	@Override
	public void onPositiveClick(int id) {
		// Only dialog 1, opened from the send button, triggers the request; the password is read
		// from the field again at this point, not reused from the value checked before the dialog.
		if (id == 1) {
			try {
				requestPasswordChange(passwordEdit.getText().toString());
			} catch (CoreException e) {
				Logger.logError(e);
			}
		}
	}

	/**
	 * The negative and cancel buttons leave the screen unchanged.
	 */
	@Override
	public void onNegativeClick(int id) {
	}

	@Override
	public void onCancelClick2(int id) {

	}
}
