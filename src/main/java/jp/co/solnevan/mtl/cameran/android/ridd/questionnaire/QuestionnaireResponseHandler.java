/*
 * Handles the questionnaire submit result: a failure ends the submission and reports it through
 * checkResponse, while success saves preferences, sends a tracking event and moves on to
 * subscribeProductItem.
 */
package jp.co.solnevan.mtl.cameran.android.ridd.questionnaire;

import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseRIDDQuestionnaireDto;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiBaseTask;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;

class QuestionnaireResponseHandler implements
  Callback<ApiResponseRIDDQuestionnaireDto> {

  final QuestionnaireReconfirmFragment owner;

  QuestionnaireResponseHandler(QuestionnaireReconfirmFragment fragment) {
    owner = fragment;
  }

  @Override
  public void onResult(ApiResponseRIDDQuestionnaireDto response) {
    if (!ApiBaseTask.isSuccess(response)) {
      owner.submitting = false;
      owner.dismissProgress();
      owner.checkResponse(response);
    } else {
      // Progress and submitting stay set on this path; SubscriptionResponseHandler clears both
      // when it gets its result.
      owner.savePreferences();
      owner.sendTrackingEvent(300130);
      owner.subscribeProductItem();
    }
  }

}
