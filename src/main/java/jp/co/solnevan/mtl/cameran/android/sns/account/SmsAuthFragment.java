/*
 * Screen where the user types the SMS verification code. The send button hands the code to
 * SmsAuthRunnable on a new thread. The retry-SMS button asks LocaleRunnable to send a new SMS for
 * the stored phone number and locale, and the phone button opens PhoneAuthFragment instead.
 * Results come back through SmsAuthCallback and SmsAuthSendCallback, which read and change this
 * fragment's package-private fields such as codeInput, failCount and the buttons. A successful
 * PhoneAuthFragment result closes this screen with RESULT_OK, the same way a successful SMS check
 * does.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Locale;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.config.SendType;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsAuthSmsAuthDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsAuthSmsSendDto;
import jp.co.solnevan.mtl.cameran.android.filters.UserInfoManager;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiBaseTask;
import jp.co.solnevan.mtl.cameran.android.task.api.SnsAuthSmsSendTask;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.LayoutUtil;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;

import calvizo.core.exception.CoreException;
import calvizo.core.http.StringUtils;

public class SmsAuthFragment extends CommonFragment {

    static final String TAG = SmsAuthFragment.class.getSimpleName();
    
    /**
     * Package-private so SmsAuthCallback can disable these buttons when the screen locks.
     */
    Button sendButton, retrySmsButton;

    EditText codeInput;

    final Handler handler = new Handler();

    /**
     * While this is positive, requestSms shows a wait message with this number instead of sending.
     */
    int resendCountdown = 0;

    /**
     * SmsAuthCallback locks the screen once this is 3 or more.
     */
    int failCount = 0;

    Callback<ApiResponseDto> authCallback = new SmsAuthCallback(this);

    Callback<ApiResponseSnsAuthSmsSendDto> sendCallback = new SmsAuthSendCallback(this);

    /**
     * Cleared by the back and retry-SMS buttons.
     */
    boolean locked = false;

    SnsAuthSmsSendTask smsAuthTask;

    ApiBaseTask<ApiRequestSnsAuthSmsAuthDto, ApiResponseDto> smsAuthApi;

    private void initViews(View view, LayoutInflater inflater) {
        ((ImageView) view.findViewById(R.id.sns_account_back_button)).setOnClickListener(this);
        this.sendButton = (Button) view.findViewById(R.id.sns_account_auth_cert_send_button);
        this.sendButton.setOnClickListener(this);
        // Starts disabled; InputTextWatcher is given this fragment and reacts to the typed code.
        this.sendButton.setEnabled(false);
        this.codeInput = (EditText) view.findViewById(R.id.edit_text);
        // A number input type brings up a numeric keyboard for the code.
        this.codeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        this.codeInput.setHint(R.string.label_sns_account_auth_sms_auth_input_hint);
        this.codeInput.addTextChangedListener(new InputTextWatcher(this));
        retrySmsButton = (Button) view.findViewById(R.id.sns_account_auth_cert_retry_sms_button);
        retrySmsButton.setOnClickListener(this);
        Button retryPhoneButton = (Button) view.findViewById(R.id.sns_account_auth_cert_retry_phone_button);
        retryPhoneButton.setOnClickListener(this);
    }

    /**
     * SMS受信認証を開始する.
     * 
     * @param code 認証コード
     */
    private void sendSmsAuth(String code) {
        hideHeaderProgress();

        // A Handler made with no arguments binds to the calling thread's looper, so work posted to
        // it from the new thread runs back on this thread.
        Handler mHandler = new Handler();

        SmsAuthRunnable task = new SmsAuthRunnable(this, mHandler, code);
        Thread thread = new Thread(task);
        thread.start();
    }

    /**
     * 認証SMS送信処理.
     */
    private void requestSms(String countryCode, Locale locale) {
        // Example: with resendCountdown at 30 the wait message shows 30 and no SMS is requested;
        // the request starts only at 0 or below.
        if (resendCountdown > 0) {
            LayoutUtil.setContentLayoutByName(getActivity(), getStringSafe(R.string.label_sns_account_auth_sms_auth_wait_resend, resendCountdown));
            return;
        }

        hideHeaderProgress();

        Handler mHandler = new Handler();

        LocaleRunnable task = new LocaleRunnable(this, mHandler, countryCode, locale);
        Thread thread = new Thread(task);
        thread.start();
    }

    /**
     * 認証失敗画面.
     * 
     * @return ダイアログ
     */
    final Dialog createLockDialog() {
        // Returns null when building fails, after the screen has already been closed, so callers
        // get a null dialog in that case.
        Dialog dialog = null;
        try {
            dialog = new Dialog(requireActivity());
            // requestFeature has to come before setContentView, because Android rejects window
            // features requested after content is set.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cameran_dialog_single_button_layout);

            View titleTextView = dialog.findViewById(R.id.dialog_title);
            titleTextView.setVisibility(View.GONE);

            TextView messageTextView = (TextView) dialog.findViewById(R.id.dialog_message);
            messageTextView.setText(R.string.label_sns_account_auth_sms_auth_lock_resend_msg);

            Button button = (Button) dialog.findViewById(R.id.dialog_positive_btn);
            button.setText(R.string.label_ok);
            // The OK button dismisses the dialog through DialogDismissListener.
            button.setOnClickListener(new DialogDismissListener(this, dialog));
        } catch (CoreException e) {
            Logger.logException(e);
            showErrorAndClose();
            dialog = null;
        }
        return dialog;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sns_account_auth_cert_layout, container, false);
        this.initViews(view, inflater);
        return view;
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        // Only the SEND_AUTH_IVR request code with RESULT_OK closes the screen; any other result
        // leaves the user here.
        if (requestCode == SendType.SEND_AUTH_IVR.ordinal() && resultCode == Activity.RESULT_OK) {
            setRequestCode(Activity.RESULT_OK);
            showErrorAndClose();
        }
    }

    @Override
    protected void onInitView(Bundle savedInstanceState) {
    }

    @Override
    protected void onViewReady(View view) throws CoreException {
        // The keyboard is hidden before any click is handled, whichever view was tapped.
        this.hideKeyboard();
        final int id = view.getId();
        switch(id) {
        case R.id.sns_account_back_button:
            this.locked = false;
            showErrorAndClose();
            break;
        case R.id.sns_account_auth_cert_send_button:
            String code = this.codeInput.getText().toString();
            // An empty code shows the input hint as a message and sends nothing.
            if (StringUtils.isEmpty(code)) {
                LayoutUtil.setContentLayoutByName(requireActivity(),
                        getStringSafe(R.string.label_sns_account_auth_sms_auth_input_hint));
                return;
            }
            sendSmsAuth(code);
            break;
        case R.id.sns_account_auth_cert_retry_sms_button:
            if (this.locked) {
                this.locked = false;
            }
            UserInfoManager user = UserInfoManager.getInstance(requireActivity());
            // The phone number and locale come from UserInfoManager, so the resend uses the values
            // stored there.
            this.requestSms(user.getSnsSelfPhoneNo(), user.getLocaleByDisplayCountry());
            break;
        case R.id.sns_account_auth_cert_retry_phone_button:
            // The SEND_AUTH_IVR ordinal is the request code that onFragmentResult matches.
            this.pushFragmentForResult(new PhoneAuthFragment(), SendType.SEND_AUTH_IVR.ordinal());
            break;
        default:
            Logger.logWarning(TAG, "onClick unknown viewId:%d", id);
            break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The tab bar is shown again on pause and hidden in onResume, so it stays hidden only
        // while this screen is in front.
        super.showTabBar();
    }

    @Override
    public void onResume() {
        super.onResume();
        super.hideTabBar();
    }
}
