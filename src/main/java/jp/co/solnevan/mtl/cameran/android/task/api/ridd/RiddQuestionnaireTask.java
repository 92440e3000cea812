/*
 * Sends or checks the membership questionnaire, with one task class serving two endpoints chosen
 * by a flag fixed at construction. callApi gives the first request to validateRiddQuestionnaire
 * when the flag is true and to addRiddQuestionnaire when it is false. The questionnaire response
 * DTO then goes to the callback.
 */
package jp.co.solnevan.mtl.cameran.android.task.api.ridd;

import android.content.Context;

import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestRIDDQuestionnaireDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseRIDDQuestionnaireDto;
import jp.co.solnevan.mtl.cameran.android.api.CameranApiClient;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiBaseTask;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;

/**
 * 会員登録のアンケートの送信 or 検証
 * 
 */
public class RiddQuestionnaireTask
extends ApiBaseTask<ApiRequestRIDDQuestionnaireDto, ApiResponseRIDDQuestionnaireDto> {

    /**
     * アンケートの送信
     * true: validate
     * false: add
     */
    private boolean useDefaultEndpoint;

    /**
     * There is no setter for the flag, so each endpoint needs its own task instance.
     */
    public RiddQuestionnaireTask(Context context, Callback<ApiResponseRIDDQuestionnaireDto> _callback, boolean _useDefaultEndpoint) {
        super(context, _callback);
        useDefaultEndpoint = _useDefaultEndpoint;
    }

    @Override
    protected ApiResponseRIDDQuestionnaireDto callApi(ApiRequestRIDDQuestionnaireDto... param) {
        // true selects validation and false selects adding, as the field comment says, whatever
        // the field's name suggests.
        return useDefaultEndpoint ? 
                CameranApiClient.validateRiddQuestionnaire(param[0]) : CameranApiClient.addRiddQuestionnaire(param[0]);
    }
}
