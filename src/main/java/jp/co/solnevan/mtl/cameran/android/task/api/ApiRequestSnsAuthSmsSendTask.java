/*
 * Asks the server to send an SMS authentication message. The phone number is formatted for
 * out-of-country calling by ContactManager using the given locale. The language code is added only
 * when a locale is given, and the request runs through executeSafety without the AppToken check.
 */
package jp.co.solnevan.mtl.cameran.android.task.api;

import android.content.Context;

import java.util.Locale;

import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsAuthSmsSendDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsAuthSmsSendDto;
import jp.co.solnevan.mtl.cameran.android.manager.api.ApiManageSns;
import jp.co.solnevan.mtl.cameran.android.manager.contact.ContactManager;
import jp.co.solnevan.mtl.cameran.common.android.activity.callback.AsyncTaskCallback;

/**
 * SMS送信のAPIリクエストタスク
 * 
 * 
 */
public class ApiRequestSnsAuthSmsSendTask
        extends ApiRequestCommonTask<ApiRequestSnsAuthSmsSendDto, ApiResponseSnsAuthSmsSendDto> {

    /**
     * コンストラクタ
     * 
     * @param context
     *            コンテキスト
     * @param callback
     *            コールバック
     */
    public ApiRequestSnsAuthSmsSendTask(Context context,
            AsyncTaskCallback<ApiResponseSnsAuthSmsSendDto> callback) {
        super(context, callback);
    }

    /**
     * リクエスト実行
     * 
     * @param phoneNumber
     *            電話番号
     */
    public void execute(String phoneNumber, Locale locale) {
        ApiRequestSnsAuthSmsSendDto dto = new ApiRequestSnsAuthSmsSendDto();
        // The locale can be null here, and then lang below stays unset while the formatter still
        // receives the null locale.
        dto.number = ContactManager.formatOutOfCountryCallingNumber(phoneNumber, locale); // 国別用の番号フォーマット
        if (locale != null) {
            dto.lang = locale.getLanguage(); // 言語コードを追加
        }
        // APPTOKENチェックを外す
        setExecTokenCheck(false);

        // Only this one DTO is passed, and getContents reads it as req[0].
        executeSafety(dto);
    }

    /**
     * コンテンツ取得
     * 
     * @param req
     *            リクエスト
     * @return コンテンツ
     */
    @Override
    protected ApiResponseSnsAuthSmsSendDto getContents(ApiRequestSnsAuthSmsSendDto... req) {
        // Only the first element is sent, so any extra request elements are ignored.
        return ApiManageSns.requestSnsAuthSmsSend(req[0]);
    }

}
