/*
 * Requests a verification SMS for a phone number. sendSmsAuth builds the request from the number
 * and locale, clears the token-required flag and starts the task with a one-element array. The
 * doRequest override narrows that array, and callSmsAuthSend passes its first element to
 * CameranApiClient.sendSmsAuth.
 */
package jp.co.solnevan.mtl.cameran.android.task.api;

import android.content.Context;

import java.util.Locale;

import jp.co.solnevan.mtl.cameran.android.api.CameranApiClient;
import jp.co.solnevan.mtl.cameran.android.contacts.ContactUtil;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsAuthSmsSendDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsAuthSmsSendDto;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.request.ApiRequestDto;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;

/**
 * SMSクライアント認証用のSMS発行のAPIをキックする非同期タスクです。
 *
 */
public class SnsAuthSmsSendTask extends ApiBaseTask {

    /**
     * コンストラクタです。
     * @param context コンテキスト
     * @param listener リスナー
     */
    public SnsAuthSmsSendTask(Context context, Callback listener) {
        super(context, listener);
    }

    /**
     * API呼び出しを行います。
     */
    protected ApiResponseSnsAuthSmsSendDto callSmsAuthSend(ApiRequestSnsAuthSmsSendDto... params) {
        return CameranApiClient.sendSmsAuth(params[0]);
    }

    /**
     * クライアント認証のためのSMS送信
     *
     * @param phoneNumber 電話番号
     * @param locale ロケール
     */
    public void sendSmsAuth(String phoneNumber, Locale locale) {
        ApiRequestSnsAuthSmsSendDto params = new ApiRequestSnsAuthSmsSendDto();
        // The locale goes to formatE164 before the null check below, so the number is formatted
        // even when no locale is given.
        params.number = ContactUtil.formatE164(phoneNumber, locale);
        // 言語の設定
        if(locale != null) {
            String language = locale.getLanguage();
            params.lang = language;
        }
        // Set before start so the flag is already in effect when the task begins.
        setTokenRequired(false);
        start(new ApiRequestSnsAuthSmsSendDto[]{params});
    }
    
    /**
     * API呼び出しを行います。
     */    
	@Override
	protected ApiResponseDto doRequest(ApiRequestDto[] params) {
		// The cast works because sendSmsAuth creates an ApiRequestSnsAuthSmsSendDto[]; an array
		// created as ApiRequestDto[] would throw ClassCastException.
		return callSmsAuthSend((ApiRequestSnsAuthSmsSendDto[])params);
	}
}
