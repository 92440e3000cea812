/*
 * Lets the user ask for a password-reset mail, either with no account id or from settings with
 * one. The address field is prefilled from an optional argument. The send button normalizes and
 * checks the address, then sends it with the device locale in a VerifyEmailCheckMailOtherTask that
 * needs no token. The reply goes to ForgotPasswordCallback, which clears resetTask so a new
 * request can be sent.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.util.Locale;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestVerifyEmailCheckMailDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseVerifyEmailCheckMailDto;
import jp.co.solnevan.mtl.cameran.android.task.api.VerifyEmailCheckMailOtherTask;
import jp.co.solnevan.mtl.cameran.android.util.EventTracker;
import jp.co.solnevan.mtl.cameran.android.util.MailUtils;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.LayoutUtil;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;

import calvizo.core.exception.CoreException;

public class ForgotPasswordFragment extends CommonFragment {

	private String mailAddress;
	private EditText mailAddressEdit;
	/**
	 * True when no account id exists at init time; it only keeps requestPasswordReset from
	 * tracking its event.
	 */
	private boolean isFromLogin;
	/**
	 * Non-null while a reset request is pending, which makes requestPasswordReset do nothing;
	 * ForgotPasswordCallback sets it back to null.
	 */
	VerifyEmailCheckMailOtherTask resetTask;
	private Callback<ApiResponseVerifyEmailCheckMailDto> resetCallback = new ForgotPasswordCallback(this);

	@Override
	protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.sns_setting_password_forget_fragment_layout, container, false);
		mailAddressEdit = ((EditText) rootView.findViewById(R.id.sns_settings_mail_address_edit));
		mailAddressEdit.setText(mailAddress);
		rootView.findViewById(R.id.sns_settings_forget_password_layout_back_button).setOnClickListener(this);
		rootView.findViewById(R.id.sns_settings_cancel_button).setOnClickListener(this);
		rootView.findViewById(R.id.sns_settings_send_mail_button).setOnClickListener(this);

		return rootView;
	}

	@Override
	protected void onInitView(Bundle savedInstanceState) throws CoreException {

		if (getArguments() != null) {//nullの場合もある
			Bundle args = getArguments();
			mailAddress = args.getString("mail_address");
		}

		// Fixed at init; onViewReady calls getAccountId() again rather than reading this flag.
		isFromLogin = getAccountId() == null ? true : false;
	}

	@Override
	protected void onViewReady(View view) {
		FragmentActivity activity = null;
		switch (view.getId()) {
		case R.id.sns_settings_forget_password_layout_back_button:
		case R.id.sns_settings_cancel_button: {
			try {
				// With an account id the screen closes through showErrorAndClose after tracking;
				// without one the whole activity finishes.
				if (getAccountId() != null) {
					EventTracker.trackEventWithOptions(getActivity(), 5110, null);
					showErrorAndClose();
				} else {
					requireActivity().finish();
				}
			} catch (CoreException e) {
				Logger.logError(e);
			}
		}
			break;
		case R.id.sns_settings_send_mail_button: {
			try {
				activity = requireActivity();
			} catch (Exception e) {
				Logger.logError(e);
			}
			String mailAddress = mailAddressEdit.getText().toString();
			// Normalized before both checks, so the checked value is the one sent; this local
			// shadows the mailAddress field, which keeps the argument value.
			mailAddress = MailUtils.normalizeAtSign(mailAddress);

			// Input errors are shown through LayoutUtil and stop here without a request.
			if (mailAddress.length() == 0) {
				LayoutUtil.setContentLayout(activity, R.string.msg_sns_resister_mail_address_alert_no_input);
				return;
			}
			if (!MailUtils.isValidEmail(mailAddress)) {
				LayoutUtil.setContentLayout(activity, R.string.msg_sns_resister_mail_address_alert_format_err);
				return;
			}
			try {
				requestPasswordReset(mailAddress);
			} catch (CoreException e) {
				Logger.logError(e);
			}

		}
			break;
		default:
			break;
		}
	}

	private void requestPasswordReset(String mailAddress) throws CoreException {
		if (resetTask == null) {
			if (!isFromLogin) {
				EventTracker.trackEventWithOptions(getActivity(), 5100, null);
			}
			hideHeaderProgress();
			ApiRequestVerifyEmailCheckMailDto req = new ApiRequestVerifyEmailCheckMailDto();
			req.email = mailAddress;
			// Locale.toString gives forms such as "en_US" or "ja_JP".
			req.locale = Locale.getDefault().toString();

			resetTask = new VerifyEmailCheckMailOtherTask(requireActivity(), resetCallback);
			// The task is told not to require a token, matching the case where getAccountId() is
			// null.
			resetTask.setTokenRequired(false);
			resetTask.start(req);
			addAsyncTask(resetTask);

		}
	}

}
