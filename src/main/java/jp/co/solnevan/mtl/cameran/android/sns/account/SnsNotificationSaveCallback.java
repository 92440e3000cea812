/*
 * Receives the result of a notification-option save for the notification fragment. It always hides
 * the progress indicator first and clears the fragment's save-task field last. A save counts as
 * successful only when its status equals SnsConstants.apiVersion.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import jp.co.solnevan.mtl.cameran.android.config.SnsConstants;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;

/**
 * Handles the option save. On failure, any group that differs from its pending value is reverted
 * and redrawn; on success the new values are kept and become the pending values.
 */
class SnsNotificationSaveCallback implements Callback<ApiResponseDto> {

    final SnsNotificationSettingsFragment fragment;

    SnsNotificationSaveCallback(SnsNotificationSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResult(ApiResponseDto result) {
        this.fragment.dismissProgress();

        // A null result also counts as failure. onOptionSelected copies the old value into the
        // pending field just before it changes a group, so only that group differs here. For
        // example, if like moved from 0 to 2 with pending 0, it is set back to 0 and its checkmark
        // is redrawn.
        if (result == null || !SnsConstants.apiVersion.equals(result.status)) {
            if (this.fragment.likeOption != this.fragment.pendingLikeOption) {
                this.fragment.likeOption = this.fragment.pendingLikeOption;
                this.fragment.selectOption(this.fragment.likeOptionViews, this.fragment.likeOption);
            }
            if (this.fragment.commentOption != this.fragment.pendingCommentOption) {
                this.fragment.commentOption = this.fragment.pendingCommentOption;
                this.fragment.selectOption(this.fragment.commentOptionViews, this.fragment.commentOption);
            }
            if (this.fragment.followOption != this.fragment.pendingFollowOption) {
                this.fragment.followOption = this.fragment.pendingFollowOption;
                this.fragment.selectOption(this.fragment.followOptionViews, this.fragment.followOption);
            }
            this.fragment.showRetryToast();
        } else {
            this.fragment.pendingLikeOption = this.fragment.likeOption;
            this.fragment.pendingCommentOption = this.fragment.commentOption;
            this.fragment.pendingFollowOption = this.fragment.followOption;
        }
        // Clearing the task lets onOptionSelected accept the next tap.
        this.fragment.saveSettingsTask = null;
    }
}
