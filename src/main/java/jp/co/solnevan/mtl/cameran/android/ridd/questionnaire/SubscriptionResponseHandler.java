/*
 * Handles the subscription result for the questionnaire reconfirm fragment. It always ends the
 * submission and the progress, then either reports the failure through checkResponse, or sends a
 * tracking event and pushes RiddSubscriptionFinishFragment.
 */
package jp.co.solnevan.mtl.cameran.android.ridd.questionnaire;

import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiBaseTask;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;

class SubscriptionResponseHandler implements
  Callback<ApiResponseDto> {

  final QuestionnaireReconfirmFragment owner;

  SubscriptionResponseHandler(QuestionnaireReconfirmFragment fragment) {
    owner = fragment;
  }

  @Override
  public void onResult(ApiResponseDto response) {
    // These are cleared before the outcome is checked, so both outcomes leave the reconfirm screen
    // ready for another submit.
    owner.submitting = false;
    owner.dismissProgress();
    if (!ApiBaseTask.isSuccess(response)) {
      // 失敗
      owner.checkResponse(response);
    } else {
      // 成功
      owner.sendTrackingEvent(300140);
      RiddSubscriptionFinishFragment fragment = new RiddSubscriptionFinishFragment();
      owner.pushFragment(fragment);
    }
  }

}
