/*
 * Collects a password and its confirmation in the email registration flow, and submits them with
 * the stored email token. The next button stays disabled until PasswordTextWatcher sees both
 * fields non-blank. A tap then validates the pair with ChangePasswordFragment.validateInput and,
 * inside the registration activity, starts a RegisterEmailTask. The submitting flag blocks repeat
 * requests until RegisterEmailCallback clears it and routes failures to handleRegisterResponse.
 * The back button asks for confirmation, and a positive answer finishes the activity.
 */
package jp.co.solnevan.mtl.cameran.android.ridd.questionnaire;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestRIDDRegisterEmailDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseRIDDRegisterEmailDto;
import jp.co.solnevan.mtl.cameran.android.dto.ridd.RIDDEmailDto;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiBaseTask;
import jp.co.solnevan.mtl.cameran.android.sns.account.CameranDialogFragment;
import jp.co.solnevan.mtl.cameran.android.sns.account.ChangePasswordFragment;
import jp.co.solnevan.mtl.cameran.android.sns.account.DialogCallback;
import jp.co.solnevan.mtl.cameran.android.view.AgreementAndPrivacyPolicyTextView;
import jp.co.solnevan.mtl.cameran.android.view.StateColorChangeImageView;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;
import jp.co.solnevan.mtl.cameran.common.android.prefs.TokenStore;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import calvizo.core.exception.CoreException;

public class PasswordInputFragment extends RiddRegistBaseFragment implements DialogCallback {
	/** パスワード入力欄 */
	EditText passwordEdit;
	/** パスワード再確認入力欄 */
	EditText reconfirmEdit;
	/** 次へボタン */
	Button nextButton;

	/**
	 * Set true once a registration task starts, and reset by RegisterEmailCallback when the
	 * response arrives. While it is true, submitRegistration returns at once.
	 */
	boolean submitting;

	/** REST APIコールバック */
	private Callback<ApiResponseRIDDRegisterEmailDto> registerCallback = new RegisterEmailCallback(
			this);
	/**
	 * パスワード処理等を行うテキストウォッチャー
	 */
	private TextWatcher textWatcher = new PasswordTextWatcher(this);

	/**
	 * Runs checkResponse first, then acts on specific error codes. Code 138 pushes
	 * RiddEmailRegistFragment, while 144 and 145 call onFacebookOAuthSuccess, the same call made
	 * on success. Other codes, a null body or a null error get no further handling here.
	 */
	void handleRegisterResponse(ApiResponseRIDDRegisterEmailDto body) {
		checkResponse(body);
		if (body != null && body.error != null) {
			try {
				switch (getErrorCode(body.error)) {
				case 138: {
					RiddEmailRegistFragment fragment = new RiddEmailRegistFragment();
					pushFragmentWithAnimation(fragment, false);
					break;
				}
				case 144:
				case 145: {
					onFacebookOAuthSuccess();
					break;
				}
				}
			} catch (CoreException error2) {
				Logger.error(error2);
			}
		}
	}

	/**
	 * Builds the registration request from the account id, the stored email token, the token store
	 * and the typed password, then runs it asynchronously.
	 */
	private void submitRegistration() throws CoreException {
		if (submitting) {
			return;
		}

		RIDDEmailDto email = getEmailDto();
		// Without a stored email DTO there is no email token to send, so showErrorAndFinish is
		// called instead.
		if (email == null) {
			showErrorAndFinish();
			return;
		}

		ApiRequestRIDDRegisterEmailDto param = new ApiRequestRIDDRegisterEmailDto();

		FragmentActivity activity = requireActivity();
		param.token = getAccountId();
		param.emailToken = email.token;

		TokenStore store = TokenStore.loadFromPrefs(activity);
		// The idsToken field combines the stored IDS token with the app name that TokenStore
		// derives from the E token.
		param.idsToken = TokenStore.createToken(store.getIdsToken(),
				TokenStore.getAppName(store.getEToken()));
		param.password = passwordEdit.getText().toString();

		ApiBaseTask<ApiRequestRIDDRegisterEmailDto, ApiResponseRIDDRegisterEmailDto> task = new RegisterEmailTask(
				this, activity, registerCallback);
		// The task is handed to addAsyncTask before execute so the base fragment holds it while it
		// runs.
		addAsyncTask(task);
		task.execute(param);

		// The flag is set only after the task has started, so an exception thrown earlier leaves
		// it false and a retry stays possible.
		submitting = true;

		setHeaderVisible(false);
	}

	@SuppressLint("InflateParams")
	@Override
	protected View createContentView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {

		// Inflated without a parent; the base fragment decides where the returned view goes.
		View root = inflater.inflate(R.layout.sns_ridd_password_input_layout,
				null, false);

		((StateColorChangeImageView) root
				.findViewById(R.id.sns_ridd_password_input_back_button))
				.setOnClickListener(this);

		this.passwordEdit = (EditText) root
				.findViewById(R.id.sns_ridd_password_input_password_edittext);
		this.passwordEdit.addTextChangedListener(this.textWatcher);

		this.reconfirmEdit = (EditText) root
				.findViewById(R.id.sns_ridd_password_input_password_reconfirm_edittext);
		this.reconfirmEdit.addTextChangedListener(this.textWatcher);

		this.nextButton = (Button) root
				.findViewById(R.id.sns_ridd_password_input_next_button);
		nextButton.setOnClickListener(this);
		// Disabled at first; PasswordTextWatcher enables it once both fields hold non-blank text.
		nextButton.setEnabled(false);

		// 同意リンク処理
		AgreementAndPrivacyPolicyTextView agrrement = (AgreementAndPrivacyPolicyTextView) root
				.findViewById(R.id.sns_ridd_password_input_agreement_textview);
		agrrement.setFragment(this);

		// 説明文
		RIDDEmailDto email = getEmailDto();
		if (email != null) {
			// The two description views are shown only when email.extra is non-empty. Otherwise
			// they keep the visibility set in the layout.
			if (!TextUtils.isEmpty(email.extra)) {
				root.findViewById(
						R.id.sns_ridd_password_input_mail_desc1_textview)
						.setVisibility(View.VISIBLE);
				TextView desc2 = (TextView) root
						.findViewById(R.id.sns_ridd_password_input_mail_desc2_textview);
				desc2.setVisibility(View.VISIBLE);
				desc2.setText(email.extra);
			}
		}

		return root;
	}

	@Override
	protected void onInitView(Bundle savedInstanceState) {
		sendTrackingEvent(300070);
	}

	@Override
	protected void onViewReady(View v) throws CoreException {

		switch (v.getId()) {
		// The confirmation dialog is opened in mode 2 with this fragment as its target, so the
		// answer returns through onPositiveClick and onNegativeClick.
		case R.id.sns_ridd_password_input_back_button: {
			Bundle bundle = new Bundle();
			bundle.putString("message",
					getString(R.string.msg_ridd_not_regist_confirm_close));
			bundle.putInt("mode", 2);
			bundle.putString("label_posi",
					getString(R.string.msg_ridd_close));
			bundle.putString("label_nega",
					getString(R.string.msg_ridd_not_close));

			CameranDialogFragment.showWithTarget(requireFragmentManager(), this,
					bundle);
			break;
		}
		case R.id.sns_ridd_password_input_next_button: {

			String password = this.passwordEdit.getText().toString();
			String reconfirm = this.reconfirmEdit.getText().toString();
			// When validation fails nothing is submitted here, and the button stays enabled for
			// another try.
			if (ChangePasswordFragment.validateInput(requireActivity(),
					password, reconfirm)) {
				// RIDD登録開始
				sendTrackingEvent(300080);

				// Registration is submitted only when the hosting activity is the registration
				// activity; otherwise the tap only records the tracking event.
				if (isRiddRegistActivity(getActivity())) {
					submitRegistration();
				}
			}
			break;
		}
		}
	}

	@Override
	public void onPositiveClick(int requestCode) {

		// A positive answer to the close prompt finishes the whole activity, abandoning
		// registration.
		try {
			requireActivity().finish();
		} catch (CoreException e) {
			Logger.error(e);
		}
	}

	@Override
	public void onNegativeClick(int requestCode) {
	}

	@Override
	public void onCancelClick2(int requestCode) {
	}
}
