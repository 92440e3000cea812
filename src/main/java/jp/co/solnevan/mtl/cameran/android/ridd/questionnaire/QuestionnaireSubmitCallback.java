package jp.co.solnevan.mtl.cameran.android.ridd.questionnaire;

import android.os.Bundle;

import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseRIDDQuestionnaireDto;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiBaseTask;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;

/**
 * handles the result of the questionnaire request
 */
class QuestionnaireSubmitCallback implements Callback<ApiResponseRIDDQuestionnaireDto>
{
    /**
     * Handles the first questionnaire response: shows errors on failure, shows field errors when
     * present, and opens the confirmation screen otherwise.
     */
    final RiddQuestionnaireFragment owner;

    QuestionnaireSubmitCallback(RiddQuestionnaireFragment owner)
    {
        this.owner = owner;
    }

    @Override
    public void onResult(ApiResponseRIDDQuestionnaireDto a_data)
    {
        // the request is no longer in progress
        owner.submitting = false;

        // hide the progress
        owner.dismissProgress();

        // request failed
        if (!ApiBaseTask.isSuccess(a_data))
        {
            owner.checkResponse(a_data);
            // Error code 143 has an extra step after the normal error handling; -1 is the default
            // when no code can be read.
            if (owner.parseErrorCode(a_data, -1) == 143)
            {
                owner.onFacebookOAuthSuccess();
            }
        }
        else
        {
            // server-side validation errors
            if (owner.showValidationErrors(a_data))
            {
                // scroll to the top so the errors can be seen
                owner.scrollView.scrollTo(0, 0);
            }
            else
            {
                // go to the confirmation screen
                QuestionnaireReconfirmFragment fragment = new QuestionnaireReconfirmFragment();
                Bundle args = new Bundle();
                // The request that was validated is passed on, so the confirmation screen shows
                // and sends exactly this data.
                args.putParcelable("KEY_QUESTIONNAIRE_DATA", owner.questionnaireRequest);
                fragment.setArguments(args);
                owner.pushFragment(fragment);
            }
        }
    }
}
