/*
 * Collects a mail address to register with the account. The from_change_device argument chooses
 * between two layouts, and also adds extra tracking events on send, on the back button and on the
 * back key. The register button normalizes and validates the address, then sends it with
 * VerifyEmailCheckMailSecondTask. RegisterMailAddressCallback handles the reply and opens the
 * completion screen.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestVerifyEmailCheckMailDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseVerifyEmailCheckMailDto;
import jp.co.solnevan.mtl.cameran.android.task.api.VerifyEmailCheckMailSecondTask;
import jp.co.solnevan.mtl.cameran.android.util.EventTracker;
import jp.co.solnevan.mtl.cameran.android.util.MailUtils;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.LayoutUtil;
import jp.co.solnevan.mtl.cameran.common.android.prefs.TokenStore;

import calvizo.core.exception.CoreException;
import calvizo.lib.json.core.JsonObject;

public class RegisterMailAddressFragment extends CommonFragment implements View.OnKeyListener {

    private EditText emailEdit;

    /**
     * Set in createContentView from the arguments. RegisterMailAddressCallback and the handlers
     * here read it to decide whether to send the additional events.
     */
    boolean fromChangeDevice;

    private Callback<ApiResponseVerifyEmailCheckMailDto> verifyCallback = new RegisterMailAddressCallback(this);

    /**
     * Non-null while a request runs. requestVerify ignores further taps until the callback sets it
     * back to null.
     */
    VerifyEmailCheckMailSecondTask verifyTask;

    private void requestVerify(String mailAddress) throws CoreException {
        if (verifyTask == null) {
            EventTracker.trackEventWithOptions(getActivity(), 5210, null);

            hideHeaderProgress();
            // 現在の時間を取得
            long timestamp = System.currentTimeMillis();
            // 送信する項目をセット
            final JsonObject request = new JsonObject();
            request.put("timestamp", Long.valueOf(timestamp));
            request.put("username", mailAddress);
            // The password is sent as an empty string. This request carries only the address,
            // which also goes in plain form in requestDto.email alongside the encrypted payload.
            request.put("password", "");
            request.put("type", "response");

            // Request
            final ApiRequestVerifyEmailCheckMailDto requestDto = new ApiRequestVerifyEmailCheckMailDto();
            final TokenStore tokenStore = new TokenStore(requireActivity());
            requestDto.token = getAccountId();
            requestDto.idsToken = tokenStore.buildIdsToken();
            requestDto.verify = tokenStore.encryptWithEToken(request.toString());
            requestDto.email = mailAddress;

            verifyTask = new VerifyEmailCheckMailSecondTask(requireActivity(), verifyCallback);
            verifyTask.start(new ApiRequestVerifyEmailCheckMailDto[]{requestDto});
            addAsyncTask(verifyTask);
        }
    }

    private void bindViews(View v) {
        // Both layouts must contain these view IDs, because the same binding serves either one. A
        // missing ID would fail here with a null view.
        v.findViewById(R.id.sns_settings_register_mail_address_fragment_layout_back_button)
                .setOnClickListener(this);
        v.findViewById(R.id.sns_setting_register_mail_address_privacy_policy).setOnClickListener(this);
        v.findViewById(R.id.sns_setting_register_mail_address_btn).setOnClickListener(this);
        emailEdit = (EditText) v.findViewById(R.id.sns_settings_register_mail_address_edit);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reset before reading, so a missing Bundle means the standard layout.
        fromChangeDevice = false;

        if (getArguments() != null) {
            fromChangeDevice = getArguments().getBoolean("from_change_device", false);
        }
        View v;
        if (fromChangeDevice) {
            v = inflater.inflate(R.layout.sns_settings_register_mail_address_from_change_device, container, false);
        } else {
            v = inflater.inflate(R.layout.sns_settings_resgister_mail_address_fragment_layout, container, false);
        }
        bindViews(v);

        // フォーカスが自由にあたって、キーイベントをキャッチする
        v.setFocusableInTouchMode(true);
        // キーイベントをキャッチする
        v.setOnKeyListener(this);

        return v;
    }

    @Override
    protected void onInitView(Bundle savedInstanceState) {
        EventTracker.trackEventWithOptions(getActivity(), 5200, null);
    }

    @Override
    protected void onViewReady(View v) {
        switch (v.getId()) {
            // 戻る
            case R.id.sns_settings_register_mail_address_fragment_layout_back_button:
                // The back button finishes the whole activity rather than popping this fragment. A
                // CoreException from requireActivity is logged, and the screen stays open.
                try {
                    if (fromChangeDevice) {
                        EventTracker.trackEventWithOptions(getActivity(), 230030, null);
                    }
                    requireActivity().finish();
                } catch (CoreException e) {
                    Logger.logException(e);
                }
                break;
            // 登録
            case R.id.sns_setting_register_mail_address_btn:
                FragmentActivity activity = null;
                try {
                    activity = requireActivity();
                } catch (Exception e) {
                    Logger.logException(e);
                }
                if (!checkNetwork(activity)) {
                    break;
                }

                // メールアドレスが入力されているかたずねる
                String mailAddress = emailEdit.getText().toString();
                // The at sign is normalized before both the empty check and the format check, so
                // the address sent is the normalized one.
                mailAddress = MailUtils.normalizeAtSign(mailAddress);
                // An empty field stops here with a message. A non-empty but malformed address is
                // caught by isValidEmail below.
                if (mailAddress.length() == 0) {
                    LayoutUtil.setContentLayout(activity, R.string.msg_sns_resister_mail_address_alert_no_input);
                    break;
                }
                // 正しいメールアドレスか確認
                if (!MailUtils.isValidEmail(mailAddress)) {
                    // エラーメッセージ
                    LayoutUtil.setContentLayout(activity, R.string.msg_sns_resister_mail_address_alert_format_err);
                    break;
                }

                try {
                    if (fromChangeDevice) {
                        EventTracker.trackEventWithOptions(getActivity(), 230020, null);
                    }
                    // The extra event is sent before requestVerify, so it is recorded even when
                    // the request is ignored because one is already running.
                    requestVerify(mailAddress);
                } catch (CoreException e) {
                    Logger.logException(e);
                }
                break;

            //プライバシーポリシーボタン
            case R.id.sns_setting_register_mail_address_privacy_policy:
                pushFragment(new PrivacyPolicyFragment());
                break;

            default:
                break;
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // The event is counted only on ACTION_DOWN, so one back press records one event and not a
        // second one on key up.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // 戻るボタンの処理を行う。
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    if (fromChangeDevice) {
                        EventTracker.trackEventWithOptions(getActivity(), 230030, null);
                    }
                    break;
                default:
                    // 何もしない
                    break;
            }
        }
        // Returning false leaves the key unconsumed, so the back press still goes on to its normal
        // handling after the event is recorded.
        return false;
    }
}
