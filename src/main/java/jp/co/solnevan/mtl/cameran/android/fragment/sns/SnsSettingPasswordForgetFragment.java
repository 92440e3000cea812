/*
 * Sends a password-reset mail to an address the user types, from either account settings or login.
 * onCreateExec fills the field from optional arguments and notes whether an app token exists; with
 * no token, the screen is treated as opened from login. The back controls pop the fragment when a
 * token exists and finish the activity otherwise. The send button applies the same sanitize and
 * validate checks as the address-change screen, then starts one reset request with the token check
 * turned off; a successful response opens SnsCheckMailFragment.
 */
package jp.co.solnevan.mtl.cameran.android.fragment.sns;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.util.Locale;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.constants.k;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestVerifyEmailCheckMailDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseVerifyEmailCheckMailDto;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiRequestSnsForgetPasswordTask;
import jp.co.solnevan.mtl.cameran.android.util.MailUtil;
import jp.co.solnevan.mtl.cameran.common.android.activity.callback.AsyncTaskCallback;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import jp.co.solnevan.mtl.cameran.common.android.util.ToastUtil;
import calvizo.core.exception.CoreException;

/**
 * 設定 > アカウント > パスワードを忘れた方
 */
public class SnsSettingPasswordForgetFragment extends CommonFragment {

    /**
     * Optional argument key for an address to put in the field in advance.
     */
    public static final String MAIL_ADDRESS = "mail_address";
    private String mMailAddress;
    /**
     * True when no app token existed at creation; it suppresses the resend stamp in
     * startForgetPasswordTask.
     */
    private boolean mFlgFromLogin;

	private EditText mMailAddressEdit;

	@Override
	protected void onClickExec(View view) {
		switch (view.getId()) {
		// パスワードを忘れた方が戻る
		case R.id.sns_setting_passwd_forget_close:
		case R.id.password_forget_return_btn:
			try {
				// The token is read again here rather than taken from mFlgFromLogin, so the choice
				// follows the token state at click time; with a token, the cancel is stamped and
				// the fragment pops.
				if(getAppToken() != null) {
					stampAsync(k.SETTING_ACCOUNT_FORGET_CANCEL_BTN, true);
					prevFragment();
				} else {
					//ログイン時のパスワードを忘れた方
					getActivityNotNull().finish();
				}
			} catch(CoreException e) {
				Logger.logException(e);
			}
			break;

		// 確定をクリック
		case R.id.btn_header_right:

			// Any Exception is caught here, not just CoreException; a failure leaves activity null
			// for the toasts below.
			android.support.v4.app.FragmentActivity activity = null;
			try {
				activity = getActivityNotNull();
			} catch (Exception e) {
				Logger.logException(e);
			}
			
			// メールアドレス入力チェック
			String mailAddress = MailUtil.sanitizeEmailAddress(mMailAddressEdit.getText().toString());
			// Sanitizing comes first, so input that sanitizes to nothing counts as empty and no
			// request is made.
			if (mailAddress.length() == 0) {
				ToastUtil.showToast(activity, R.string.setting_Mail_no_input);
				break;
			}

			if (!MailUtil.isVaildEmailAddress(mailAddress)) {
				// 不正な文字列が入力された場合は入力しなおしてもらう
				ToastUtil.showToast(activity, R.string.setting_Mail_not_draft);
			} else {
				// 正しいメールアドレスが入力された場合はメールを送信する
				try {
					startForgetPasswordTask(mailAddress);
				} catch (CoreException e) {
					Logger.logException(e);
				}
			}
			break;
		}
	}

	@Override
	protected void onCreateExec(Bundle savedInstanceState) {
	    Bundle args = getArguments();
	    // The arguments may be absent; mMailAddress then stays null and the field starts empty.
	    if(args != null) mMailAddress = args.getString(MAIL_ADDRESS);
	    // トークンが無ければログイン画面からの遷移
	    mFlgFromLogin = getAppToken() == null;
	}

	@Override
	protected View onCreateViewExec(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.sns_setting_password_forget_fragment, container, false);
        mMailAddressEdit = (EditText) v.findViewById(R.id.address_edit);
        mMailAddressEdit.setText(mMailAddress);
		v.findViewById(R.id.sns_setting_passwd_forget_close).setOnClickListener(this);
		v.findViewById(R.id.password_forget_return_btn).setOnClickListener(this);
		v.findViewById(R.id.btn_header_right).setOnClickListener(this);
		return v;
	}

    /**
     * パスワード再設定メール送信タスク
     */
    ApiRequestSnsForgetPasswordTask mForgetPasswordTask;

    /**
     * Unlike the settings requests, this one sends the plain address and the default locale
     * string, such as "ja_JP", and sets no token fields; an in-flight task makes it return at
     * once.
     */
    private void startForgetPasswordTask(String mail) {
        //すでにタスクが実行されている場合は何もしない
        if(mForgetPasswordTask != null) return;

        //計測
        if(!mFlgFromLogin) stampAsync(k.SETTING_ACCOUNT_FORGET_RESEND_BTN, true);

        showProgress();

        ApiRequestVerifyEmailCheckMailDto dto = new ApiRequestVerifyEmailCheckMailDto();
        dto.email  = mail;
        dto.locale = Locale.getDefault().toString();
        mForgetPasswordTask = new ApiRequestSnsForgetPasswordTask(getActivityNotNull(), mForgetPasswordCallback);
        // Turned off so the request can also run on the login path, where no app token exists.
        mForgetPasswordTask.setExecTokenCheck(false);
        mForgetPasswordTask.executeSafety(dto);
        this.addTask(mForgetPasswordTask);
    }

    private AsyncTaskCallback<ApiResponseVerifyEmailCheckMailDto> mForgetPasswordCallback = new AsyncTaskCallback<ApiResponseVerifyEmailCheckMailDto>() {
        @Override
        public void onSuccessPostExecute(String apiName, ApiResponseVerifyEmailCheckMailDto responseDto) {
            // Only a successful response moves on; on failure the screen stays, and the guard is
            // still cleared below.
            if(responseDto.isSuccess()) {
                try {
                    Fragment fragment = new SnsCheckMailFragment();
                    nextFragment(fragment);
                } catch (CoreException e) {
                    Logger.logException(e);
                }
            }
            // The guard and the progress are reset for both outcomes, so the user can send again.
            mForgetPasswordTask = null;
            hideProgress();
        }
        @Override
        public void onCancelExecute(String apiName) {
            mForgetPasswordTask = null;
            hideProgress();
        }
    };

}
