/*
 * Asks the user to confirm their identity with mail address and password before a change to
 * account settings. The arguments supply change_type and mail_address. The confirm button checks
 * both inputs and sends them, encrypted into one JSON payload, through
 * VerifyEmailCheckMailThirdTask. ReconfirmMailCallback handles the reply and uses changeType to
 * pick the next screen. The back button closes the screen, and the forgot-password link opens
 * ForgotPasswordFragment.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestVerifyEmailCheckMailDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseVerifyEmailCheckMailDto;
import jp.co.solnevan.mtl.cameran.android.task.api.VerifyEmailCheckMailThirdTask;
import jp.co.solnevan.mtl.cameran.android.util.EventTracker;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import jp.co.solnevan.mtl.cameran.common.android.prefs.TokenStore;

import calvizo.core.exception.CoreException;
import calvizo.core.http.ToastUtils;
import calvizo.lib.json.core.JsonObject;

public class ReconfirmMailFragment extends CommonFragment {

    private EditText mailEdit;
    private EditText passwordEdit;

    /**
     * Read from the change_type argument. ReconfirmMailCallback maps values 1, 2 and 3 to the next
     * screen.
     */
    int changeType;
    /**
     * Holds the address from the arguments. It prefills the mail field and is the value
     * ReconfirmMailCallback hands on to later screens, not the text the user typed.
     */
    String mailAddress;

    private Callback<ApiResponseVerifyEmailCheckMailDto> reconfirmCallback = new ReconfirmMailCallback(this);

    /**
     * Non-null while a request is running. requestReconfirm sends nothing until
     * ReconfirmMailCallback sets it back to null, so repeated taps send only one request.
     */
    VerifyEmailCheckMailThirdTask reconfirmTask;

    private void requestReconfirm(String mailAddress, String password) throws CoreException {
        if (reconfirmTask == null) {
            hideHeaderProgress();
            // 現在の時間を取得
            long timestamp = System.currentTimeMillis();
            // 送信する項目をセット
            final JsonObject request = new JsonObject();
            // The timestamp, credentials and type go into one JSON object, which is encrypted as a
            // whole into requestDto.verify. The password therefore appears in no other request
            // field.
            request.put("timestamp", Long.valueOf(timestamp));
            request.put("username", mailAddress);
            request.put("password", password);
            request.put("type", "response");

            // Request
            final ApiRequestVerifyEmailCheckMailDto requestDto = new ApiRequestVerifyEmailCheckMailDto();
            final TokenStore tokenStore = new TokenStore(requireActivity());
            requestDto.token = getAccountId();
            requestDto.idsToken = tokenStore.buildIdsToken();
            requestDto.verify = tokenStore.encryptWithEToken(request.toString());

            // Assigned before start, so the null check at the top of this method already sees a
            // running request.
            reconfirmTask = new VerifyEmailCheckMailThirdTask(requireActivity(), reconfirmCallback);
            reconfirmTask.start(new ApiRequestVerifyEmailCheckMailDto[]{requestDto});
            addAsyncTask(reconfirmTask);
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.sns_settings_user_mail_reconfirm_fragment_layout, container, false);
        v.findViewById(R.id.sns_settings_user_mail_confirm_button).setOnClickListener(this);
        v.findViewById(R.id.sns_settings_user_mail_reconfirm_fragment_layout_back_button).setOnClickListener(this);
        v.findViewById(R.id.sns_setting_user_mail_address_reconfirm_forget_password).setOnClickListener(this);
        mailEdit = (EditText) v.findViewById(R.id.sns_settings_user_mail_reconfirm_mail_address_edit);
        // Shows whatever mailAddress holds when the view is built. The field is prefilled only if
        // onInitView has already read the arguments.
        mailEdit.setText(mailAddress);
        passwordEdit = (EditText) v.findViewById(R.id.sns_settings_user_mail_reconfirm_mail_password_edit);

        return v;
    }

    @Override
    protected void onInitView(Bundle savedInstanceState) {
        changeType = getArguments().getInt("change_type");
        mailAddress = getArguments().getString("mail_address");
        EventTracker.trackEventWithOptions(getActivity(), 5080, null);
    }

    @Override
    protected void onViewReady(View v) {
        switch (v.getId()) {
            // 本人確認ボタン
            case R.id.sns_settings_user_mail_confirm_button:
                // The password is checked before the address, so when both fields are empty only
                // the password message appears.
                String password = passwordEdit.getText().toString();
                String mailAddress = mailEdit.getText().toString();
                FragmentActivity activity = getActivity();
                // Without an activity there is nowhere to show a toast, so the tap is ignored.
                if (activity == null) {
                    break;
                }
                // パスワードが入力されているかたずねる
                if (password.length() == 0) {
                    ToastUtils.showToast(activity, R.string.msg_sns_change_password_alert_no_input);
                    break;
                }

                // メールアドレスが入力されているかたずねる
                if (mailAddress.length() == 0) {
                    ToastUtils.showToast(activity, R.string.msg_sns_reconfirm_mail_address_alert_no_input);
                    break;
                }

                try {
                    // A CoreException from building or starting the request is only logged, and no
                    // message reaches the user.
                    requestReconfirm(mailAddress, password);
                } catch (CoreException e) {
                    Logger.logException(e);
                }
                break;

            // 戻るボタン
            case R.id.sns_settings_user_mail_reconfirm_fragment_layout_back_button:
                showErrorAndClose();
                break;

            case R.id.sns_setting_user_mail_address_reconfirm_forget_password:
                EventTracker.trackEventWithOptions(getActivity(), 5090, null);

                Fragment fragment = new ForgotPasswordFragment();
                Bundle bundle = new Bundle();
                // "this." is needed because the local mailAddress declared in the confirm case is
                // still in scope here. The value passed is the argument address, not the typed
                // one.
                bundle.putString("mail_address", this.mailAddress);
                fragment.setArguments(bundle);
                pushFragment(fragment);
                break;
            default:
                break;
        }
    }
}
