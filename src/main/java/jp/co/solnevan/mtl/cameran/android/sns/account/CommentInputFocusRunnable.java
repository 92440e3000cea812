/*
 * Scrolls the list to the adapter's item count, focuses the comment field and opens the soft
 * keyboard. FocusInputListener runs it 200 ms after a tap.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

class CommentInputFocusRunnable implements Runnable {
    CommentInputFocusRunnable(final FocusInputListener listener) {
        parent = listener;
    }

    @Override
    public void run() {
        parent.owner.mListView.setSelection(parent.owner.mCommentAdapter.getCount());
        parent.owner.mCommentEditText.requestFocus();
        parent.owner.showSoftKeyboard(parent.owner.mCommentEditText);
    }

    final FocusInputListener parent;
}
