package jp.co.solnevan.mtl.cameran.android.sns.account;

/**
 * Same steps as CommentInputFocusRunnable: scroll to the end, focus, and open the keyboard.
 */
class ReplyCommentFocusRunnable implements Runnable {
    ReplyCommentFocusRunnable(final ReplyCommentListener listener) {
        parent = listener;
    }

    @Override
    public void run() {
        // The list, adapter and input are read when this runs, after the posting delay, not when
        // it is created.
        parent.owner.mListView.setSelection(parent.owner.mCommentAdapter.getCount());
        parent.owner.mCommentEditText.requestFocus();
        parent.owner.showSoftKeyboard(parent.owner.mCommentEditText);
    }

    final ReplyCommentListener parent;
}
