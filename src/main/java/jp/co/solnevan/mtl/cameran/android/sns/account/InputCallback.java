/*
 * Connects the suggestion popup to the comment form. A picked suggestion is appended to
 * suggestList when that list exists. While suggestions are visible, the send button is disabled
 * and shown in gray. When they hide, it is enabled again with white text.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import android.graphics.Color;

import jp.co.solnevan.mtl.cameran.android.sns.adapter.InputSuggestItem;
import jp.co.solnevan.mtl.cameran.android.view.EffectSuggestListener;

class InputCallback implements EffectSuggestListener {
    InputCallback(final SnsCommentFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onSuggestionSelected(final InputSuggestItem item) {
        if (owner.suggestList != null) {
            owner.suggestList.add(item);
        }
    }

    @Override
    public void onSuggestionVisibilityChanged(boolean visible) {
        owner.mSendButton.setEnabled(!visible);
        owner.mSendButton.setTextColor(visible ? Color.GRAY : Color.WHITE);
    }

    final SnsCommentFragment owner;
}
