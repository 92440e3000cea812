/*
 * Runs the registration-email API call in the background: RiddEmailRegistFragment builds one
 * request and starts this task, and ApiBaseTask routes the call through sendRequest. The result
 * then goes to the callback given at construction.
 */
package jp.co.solnevan.mtl.cameran.android.ridd.questionnaire;

import android.content.Context;

import jp.co.solnevan.mtl.cameran.android.api.CameranApiClient;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestRIDDGenerateEmailDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseRIDDGenerateEmailDto;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiBaseTask;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.request.ApiRequestDto;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;

class GenerateEmailApiTask extends ApiBaseTask {

  final RiddEmailRegistFragment owner;

  GenerateEmailApiTask(RiddEmailRegistFragment fragment, Context context,
      Callback<ApiResponseRIDDGenerateEmailDto> callback) {
    super(context, callback);
    owner = fragment;
  }

  @Override
  protected ApiResponseDto sendRequest(ApiRequestDto[] params) {
    // The cast works only because the caller passes an array created as
    // ApiRequestRIDDGenerateEmailDto[]; an array of the base request type would throw
    // ClassCastException here.
    return callGenerateEmailApi((ApiRequestRIDDGenerateEmailDto[]) params);
  }

  protected ApiResponseRIDDGenerateEmailDto callGenerateEmailApi(
      ApiRequestRIDDGenerateEmailDto... params) {
    // Only the first request is sent; an empty array would throw here.
    return CameranApiClient.generateRiddEmail(params[0]);
  }

}
