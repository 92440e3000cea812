/*
 * Focus listener for the comment field of SnsCommentFragment. When the field loses focus, it
 * counts the text in Unicode code points and shows the invalid-comment message if the count is
 * above 3000.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import android.view.View;
import android.widget.EditText;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.LayoutUtil;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

import calvizo.core.exception.CoreException;

class CommentFocusListener implements View.OnFocusChangeListener{
    final SnsCommentFragment owner;
    CommentFocusListener(SnsCommentFragment owner){
        this.owner = owner;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if(!hasFocus) {
            String snsText = ((EditText) v).getText().toString();
            // Counting code points means a surrogate pair counts once. A text of exactly 3000
            // passes.
            if(snsText.codePointCount(0,snsText.length()) > 3000) {
                try {
                    // requireActivity can throw CoreException when the owner has no activity; it
                    // is logged and the message is skipped.
                    LayoutUtil.setContentLayout(owner.requireActivity(), R.string.msg_sns_comment_invalid);
                } catch (CoreException e) {
                    Logger.logException(e);
                }
            }
        }
    }
}
