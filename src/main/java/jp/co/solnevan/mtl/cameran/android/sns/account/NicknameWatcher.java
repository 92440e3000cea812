package jp.co.solnevan.mtl.cameran.android.sns.account;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

/**
 * Hides the attention note of the signup screen on every edit of the nickname.
 */
class NicknameWatcher implements TextWatcher {

    final SnsSignupFragment fragment;

    NicknameWatcher(SnsSignupFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Nothing happens while attentionView is null. Any edit, including a deletion, hides the
        // note, and nothing here shows it again.
        if (fragment.attentionView != null) {
            fragment.attentionView.setVisibility(View.GONE);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
