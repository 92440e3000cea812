/*
 * Handles the mail-address status response and sends the user to one of two screens. It first
 * clears the fragment's progress and task state. On success it decrypts the encrypted verify field
 * with TokenStore and parses it into a verify DTO. An empty username leads to the mail-address
 * setting activity, and any other username opens the device-change help page in a WebViewFragment.
 * Decrypt or parse failures show a default server-error toast, and unsuccessful responses go to
 * the fragment's checkResponse.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import java.util.Locale;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.activity.sns.activity.SnsMailAddressSettingFragmentActivity;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsGetMailAddressStatusDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsGetMailAddressVerifyDto;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiBaseTask;
import jp.co.solnevan.mtl.cameran.android.util.EventTracker;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import jp.co.solnevan.mtl.cameran.common.android.prefs.TokenStore;

import calvizo.core.exception.CoreException;
import calvizo.core.http.StringUtils;
import calvizo.core.http.ToastUtils;
import com.google.gson.JsonParseException;
import calvizo.lib.json.parser.JsonParser;

class MailAddressStatusCallback implements Callback<ApiResponseSnsGetMailAddressStatusDto> {

    final MoreMenuFragment fragment;

    MailAddressStatusCallback(MoreMenuFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResult(ApiResponseSnsGetMailAddressStatusDto result) {
        // Progress and mailStatusTask are cleared before any branch, so every outcome, including
        // failures, leaves the fragment ready to start a new status request.
        fragment.dismissProgress();
        fragment.mailStatusTask = null;
        if (ApiBaseTask.isSuccess(result)) {
            try {
                TokenStore tokenStore = new TokenStore(fragment.obtainActivity());
                // The verify payload arrives encrypted. It is decrypted with the stored EToken
                // before it can be parsed as JSON, and a failure in either step lands in the catch
                // below.
                String verifyJson = tokenStore.decryptWithEToken(result.verify);
                JsonParser jsonParser = new JsonParser();
                ApiResponseSnsGetMailAddressVerifyDto verify = jsonParser.parseJson(verifyJson,
                        ApiResponseSnsGetMailAddressVerifyDto.class);
                Logger.debug(MoreMenuFragment.TAG, "timestamp=%s username=%s type=%s",
                        verify.timestamp, verify.username, verify.type);
                // An empty username means no mail address is bound yet, so the user must set one
                // before changing device. The username extra therefore carries that empty value.
                if (StringUtils.isEmpty(verify.username)) {
                    // メールアドレス設定画面へ遷移
                    Intent intent = new Intent(fragment.obtainActivity(), SnsMailAddressSettingFragmentActivity.class);
                    intent.putExtra("user_mail_status_user_name", verify.username);
                    intent.putExtra("from_change_device_menu", true);
                    fragment.startActivitySafe(intent);
                    // The slide transition is applied to the parent activity, so this line relies
                    // on obtainActivity() having a parent.
                    fragment.obtainActivity().getParent().overridePendingTransition(R.anim.fragment_slide_right_enter,
                            R.anim.fragment_slide_left_exit);
                    EventTracker.trackEventWithOptions(fragment.getActivity(), 230010, null);
                } else {
                    // 端末変更方法の説明をWebViewで表示
                    Bundle bundle = new Bundle();
                    // The help page is localised through the locale query parameter, taken from
                    // the device language. For example, a Japanese device sends its language code
                    // "ja".
                    String url = "http://app.example/" + String.format("faq/android/answer/account.html?locale=%s", Locale.getDefault().getLanguage());
                    Logger.debug("url", url);
                    bundle.putString("key_url", url);
                    bundle.putString("key_title",
                            fragment.getString(R.string.how_to_bind_new_device_title));
                    Fragment webview = new WebViewFragment();
                    webview.setArguments(bundle);
                    fragment.pushFragment(webview);
                    EventTracker.trackEventWithOptions(fragment.getActivity(), 230060, null);
                }

            } catch (CoreException | JsonParseException e) {
                Logger.error(e);
                try {
                    ToastUtils.showToast(fragment.obtainActivity(),
                            fragment.getStringSafe(R.string.msg_sns_server_err_default, "err.000"));
                } catch (CoreException e1) {
                    Logger.error(e1);
                }
            }
        } else {
            // Non-success responses are handed to the fragment's shared response check rather than
            // handled here.
            fragment.checkResponse(result);
        }
    }

}
