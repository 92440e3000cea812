/*
 * On a tap of the send control, reads the comment field's text and hides the soft keyboard using
 * the window token of the view given at construction. It then passes the text to postComment. JSON
 * and core failures are logged, and the adapter is redrawn either way.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import org.json.JSONException;

import jp.co.solnevan.mtl.cameran.android.activity.sns.OnTabSelectedListener;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

import calvizo.core.exception.CoreException;

class SendCommentListener implements OnTabSelectedListener {
    SendCommentListener(final SnsCommentFragment fragment, final View v) {
        owner = fragment;
        view = v;
    }

    @Override
    public void onTabSelected(final int index) {
        try {
            // 入力された文字列を取得
            final String text = owner.mCommentEditText.getText().toString();
            // IMを閉じる
            final Context activity = owner.requireActivity();
            final InputMethodManager manager = (InputMethodManager) activity.getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            // With HIDE_NOT_ALWAYS, a keyboard that was shown with SHOW_FORCED stays open.
            manager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            owner.postComment(text);
        } catch (JSONException | CoreException e) {
            Logger.log(e);
        }
        owner.mCommentAdapter.notifyDataSetChanged();
    }

    final SnsCommentFragment owner;
    final View view;
}
